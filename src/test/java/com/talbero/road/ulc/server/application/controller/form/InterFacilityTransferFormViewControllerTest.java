package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.framework.launch.HostLauncher;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * The ULC inter-facility transfer (IFT) form opened through the launcher ("--ui ulc:ift") at stage ingate of gate GATE1: its transaction
 * type list holds the types the shipped gate configuration processes there, and choosing one shows that type's panel.
 */
public class InterFacilityTransferFormViewControllerTest extends TestCase {

    public void testTypeListFollowsTheConfigurationAndShowsTheChosenPanel() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();

        Object root = launcher.runScreen("ulc:ift", Arrays.asList("GATE1", "ingate", "IFT", "select:transactionTypeDropdown=2"));

        assertNotNull(root);
        String printed = out.toString();
        String opened = printed.substring(printed.indexOf("== ulc:ift"), printed.indexOf("== select:"));
        String selected = printed.substring(printed.indexOf("== select:"));
        assertTrue(opened, opened.contains("ULCCarinaComboBox#transactionTypeDropdown \"*LABEL_SELECT | 1. atom.TranSubTypeEnum.RM.description | 2. atom.TranSubTypeEnum.DI.description\""));
        assertTrue(opened, opened.contains("ULCBoxPane#DI (card not shown)"));
        assertTrue(selected, selected.contains("*2. atom.TranSubTypeEnum.DI.description"));
        assertTrue(selected, selected.contains("ULCBoxPane#RM (card not shown)"));
        assertFalse(selected, selected.contains("ULCBoxPane#DI (card not shown)"));
    }
}
