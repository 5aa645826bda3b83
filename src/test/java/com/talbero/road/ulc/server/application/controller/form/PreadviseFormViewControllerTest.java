/*
 * Drives the ULC preadvise form through HostLauncher scripts in a single test. A first run at
 * GATE1's ingate stage checks the transaction type list and the card shown after a choice. The
 * test then stores a gate transaction with container type 2200, resets the buffer, and runs the
 * preadvise stage. There it checks that the save prints no dialog, creates the container with that
 * type, clears the form and advises a unit found through the unit finder.
 */
package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.argo.business.reference.Container;
import com.talbero.framework.launch.HostLauncher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * The ULC preadvise form opened through the launcher ("--ui ulc:preadvise"): at stage ingate of gate GATE1 its transaction
 * type list holds the types the shipped gate configuration processes there, and choosing one shows that type's panel;
 * at the preadvise stage the empty (RM) panel has the stage's fields, and saving runs the stage's tasks, which create
 * the container (of the type a gate transaction stored before) and its advised unit.
 */
public class PreadviseFormViewControllerTest extends TestCase {

    public void testTypeListFollowsTheConfigurationAndSaveCreatesTheContainer() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();

        // The arguments are gate, stage and "PREADVVES", then the steps; type 2 is DI in the list
        // checked below.
        Object root = launcher.runScreen("ulc:preadvise", Arrays.asList("GATE1", "ingate", "PREADVVES", "select:transactionTypeDropdown=2"));

        assertNotNull(root);
        String printed = out.toString();
        // The output is split at the first select marker into the dump as opened and the dump
        // after DI is chosen.
        String opened = printed.substring(printed.indexOf("== ulc:preadvise"), printed.indexOf("== select:"));
        String selected = printed.substring(printed.indexOf("== select:"));
        // "*" marks the list's current entry: LABEL_SELECT when the form opens, then the DI entry
        // once chosen.
        assertTrue(opened, opened.contains("ULCCarinaComboBox#transactionTypeDropdown \"*LABEL_SELECT | 1. atom.TranSubTypeEnum.RM.description | 2. atom.TranSubTypeEnum.DI.description\""));
        assertTrue(opened, opened.contains("ULCBoxPane#DI (card not shown)"));
        assertTrue(selected, selected.contains("*2. atom.TranSubTypeEnum.DI.description"));
        assertTrue(selected, selected.contains("ULCBoxPane#RM (card not shown)"));
        assertFalse(selected, selected.contains("ULCBoxPane#DI (card not shown)"));

        // a gate transaction stores the container type 2200
        launcher.runHostOption(new String[]{"--snx-import", "examples/snx/line-operators.xml"}, 0);
        launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));
        launcher.runRequestFile(new File("examples/gate/10-submit-transaction.xml"));
        // The reset keeps indexOf from finding the first run's markers in the second run's output.
        out.reset();
        // The preadvise stage's RM panel takes the container id and its type as "EquipType:2200",
        // then saves.
        launcher.runScreen("ulc:preadvise", Arrays.asList("GATE1", "preadvise", "PREADVVES", "select:transactionTypeDropdown=1",
                "set:unitPrimaryEqIdFull=MSCU1234566", "set:unitPrimaryEqtype=EquipType:2200", "click:SAVE_TRANSACTION"));

        printed = out.toString();
        // At this stage the list holds only the RM type, shown as chosen.
        assertTrue(printed, printed.contains("LABEL_SELECT | *1. atom.TranSubTypeEnum.RM.description\""));
        String saved = printed.substring(printed.indexOf("== click:SAVE_TRANSACTION"));
        // A save that went through prints no dialog and logs the created container.
        assertFalse(saved, saved.contains("dialog:"));
        assertTrue(saved, saved.contains("created Container"));
        // the form is ready for the next unit
        assertTrue(saved, saved.contains("RM panel: unitPrimaryEqIdFull=null"));
        Container ctr = Container.findContainer("MSCU1234566");
        assertNotNull(printed, ctr);
        // The container was stored with the 2200 type typed on the form.
        assertEquals("2200", ctr.getEqEquipType().getEqtypId());
        // and the stage's CreateContainerPreadvisedVisit advises its unit
        com.talbero.inventory.business.units.UnitFacilityVisit ufv = ((com.talbero.inventory.business.api.UnitFinder) com.talbero.framework.business.Roastery
                .getBean("unitFinder")).findPreadvisedUnit(com.talbero.argo.ContextHelper.getThreadFacility(), ctr);
        // Id, visit state and transit state are joined into one string, so a failure shows all
        // three.
        assertEquals("MSCU1234566 ADVISED S10_ADVISED", ufv.getUfvUnit().getUnitId() + " " + ufv.getUfvUnit().getUnitVisitState().getKey() + " " + ufv.getUfvTransitState().getKey());
    }
}
