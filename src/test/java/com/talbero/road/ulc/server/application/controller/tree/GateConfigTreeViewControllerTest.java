package com.talbero.road.ulc.server.application.controller.tree;

import com.talbero.framework.launch.HostLauncher;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * The ULC gate configuration tree opened through the launcher ("--ui ulc:gatetree"): its levels show the shipped
 * configuration (gate-config.xml), each stage under the node controller of its stage type, and selecting a stage
 * shows its properties.
 */
public class GateConfigTreeViewControllerTest extends TestCase {

    public void testTreeShowsTheConfigurationAndSelectsAStage() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();

        launcher.runScreen("ulc:gatetree", Arrays.asList("select:OPR/BASIC/ingate"));

        String printed = out.toString().replace("\r\n", "\n");
        assertTrue(printed, printed.contains("    BASIC [ROD054]\n      ingate [ROD044]\n        DI [ROD046]\n        RM [ROD046]\n        IN [ROD056]\n"));
        assertTrue(printed, printed.contains("      appt [APT002]\n"));
        assertTrue(printed, printed.contains("      ift [IFT002]\n        DI [IFT004]\n"));
        assertTrue(printed, printed.contains("selected: OPR/BASIC/ingate (GateConfigStage) stageId=ingate stageDescription=ingate stageOrder=1"));
    }
}
