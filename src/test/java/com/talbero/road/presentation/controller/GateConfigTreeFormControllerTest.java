package com.talbero.road.presentation.controller;

import com.talbero.framework.launch.HostLauncher;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

/**
 * The gate configuration tree opens through the launcher ("--ui variform:GateConfigTree"): its nodes come from the
 * shipped configuration, each stage with the form of its stage type.
 */
public class GateConfigTreeFormControllerTest extends TestCase {

    public void testTreeShowsTheStoredConfiguration() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        List<String> shown = (List<String>) launcher.runScreen("variform:GateConfigTree", Collections.<String>emptyList());
        assertTrue(shown.toString(), shown.get(0).startsWith("Operator "));
        assertTrue(shown.toString(), shown.contains("  Gate Configuration BASIC (ROD054)"));
        assertTrue(shown.toString(), shown.contains("    Stage ingate (ROD044)"));
        assertTrue(shown.toString(), shown.contains("      Transaction Type DI (ROD046)"));
        assertTrue(shown.toString(), shown.contains("    Appt appt (APT002)"));
        assertTrue(shown.toString(), shown.contains("      Truck Visit Type APPTTV (FORM_GATE_CONFIG_APPT_TRUCK_VISIT_STAGE)"));
    }
}
