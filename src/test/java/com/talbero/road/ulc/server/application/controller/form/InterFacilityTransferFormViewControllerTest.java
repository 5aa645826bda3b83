/*
 * Drives the ULC inter-facility transfer form through HostLauncher scripts in a single test. The
 * first run only opens the form at GATE1's ingate stage and switches transaction type, checking
 * the printed dump before and after the switch. It then stores an import unit in the yard through
 * SNX imports and request files, resets the buffer, and runs the form at the ift stage, where it
 * checks the DI panel fill, the validation and the unit line printed.
 */
package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.framework.launch.HostLauncher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * The ULC inter-facility transfer (IFT) form opened through the launcher ("--ui ulc:ift") at stage ingate of gate GATE1: its transaction
 * type list holds the types the shipped gate configuration processes there, and choosing one shows that type's panel;
 * at stage ift an import unit in the yard (received through gate GIMP, examples/ift) fills the DI panel with its
 * inbound carrier when its type is chosen, and validating applies the transfer (task ApplyIFTChangesToUnit) to the unit.
 */
public class InterFacilityTransferFormViewControllerTest extends TestCase {

    public void testTypeListFollowsTheConfigurationAndValidatingAppliesTheTransfer() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();

        // The arguments are gate, stage and "IFT", then the steps; type 2 is DI in the list
        // checked below.
        Object root = launcher.runScreen("ulc:ift", Arrays.asList("GATE1", "ingate", "IFT", "select:transactionTypeDropdown=2"));

        assertNotNull(root);
        String printed = out.toString();
        // The output is split at the first select marker into the dump as opened and the dump
        // after DI is chosen.
        String opened = printed.substring(printed.indexOf("== ulc:ift"), printed.indexOf("== select:"));
        String selected = printed.substring(printed.indexOf("== select:"));
        // "*" marks the list's current entry: LABEL_SELECT when the form opens, then the DI entry
        // once chosen.
        assertTrue(opened, opened.contains("ULCCarinaComboBox#transactionTypeDropdown \"*LABEL_SELECT | 1. atom.TranSubTypeEnum.RM.description | 2. atom.TranSubTypeEnum.DI.description\""));
        // When the form opens the DI card is hidden; after the choice the RM card is hidden and
        // the DI card is shown.
        assertTrue(opened, opened.contains("ULCBoxPane#DI (card not shown)"));
        assertTrue(selected, selected.contains("*2. atom.TranSubTypeEnum.DI.description"));
        assertTrue(selected, selected.contains("ULCBoxPane#RM (card not shown)"));
        assertFalse(selected, selected.contains("ULCBoxPane#DI (card not shown)"));

        // an import container comes in by truck at gate GIMP and is placed into the yard
        launcher.runHostOption(new String[]{"--snx-import", "examples/snx/line-operators.xml"}, 0);
        launcher.runHostOption(new String[]{"--snx-import", "examples/ift/import-gate.xml"}, 0);
        launcher.runRequestFile(new File("examples/ift/01-create-truck-visit.xml"));
        launcher.runRequestFile(new File("examples/ift/02-receive-import.xml"));
        // The reset keeps indexOf from finding the first run's markers in the second run's output.
        out.reset();
        // The unit id is set before the type is chosen, so choosing DI can fill the panel from
        // that unit.
        launcher.runScreen("ulc:ift", Arrays.asList("GATE1", "ift", "IFT", "set:unitId=IMPU1000001", "select:transactionTypeDropdown=1",
                "set:unitGdsDestination=ICD-NORTH", "click:VALIDATE_UNIT"));

        printed = out.toString();
        selected = printed.substring(printed.indexOf("== select:"), printed.indexOf("== set:unitGdsDestination"));
        // The inbound carrier is filled as a number of any length, while the destination is still
        // empty until the next step.
        assertTrue(selected, selected.matches("(?s).*DI panel: ufvActualIbCv=\\d+ unitGdsDestination=null.*"));
        String validated = printed.substring(printed.indexOf("== click:VALIDATE_UNIT"));
        assertFalse(validated, validated.contains("dialog:"));
        assertTrue(validated, validated.contains("ULCLabel \"IFT_VALIDATION_SUCCESS\""));
        // the form is ready for the next unit
        assertTrue(validated, validated.contains("DI panel: ufvActualIbCv=null unitGdsDestination=null"));
        // The unit now carries the destination typed on the form and is still an import with its
        // inbound carrier.
        assertTrue(validated, validated.contains("unit IMPU1000001: category=IMPRT freightKind=null inboundCarrier=DRV101 group=null destination=ICD-NORTH"));
    }
}
