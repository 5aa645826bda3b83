package com.talbero.road.zk.view;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.zk.view.ZPopupMenuButton;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * The ZK gate configuration screen ("--ui zk:gateConfigTree"): the tree of the shipped configuration, its actions, and
 * the add button set up for the selected node (a stage adds a transaction type or a truck visit type).
 */
public class GateConfigTreeAwareFormTest extends TestCase {

    public void testSelectedStageOffersItsAddCommands() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();

        GateConfigTreeAwareForm form = (GateConfigTreeAwareForm) launcher.runScreen("zk:gateConfigTree", Arrays.asList("change:tree=Stage ingate"));

        ZPopupMenuButton add = form.getAddButton();
        assertFalse(add.isDisabled());
        assertEquals(2, add.getCommandMap().size());
        String printed = out.toString();
        assertTrue(printed, printed.contains("Treeitem \"Stage ingate (selected)\""));
        assertTrue(printed, printed.contains("Menuitem \"ROD_ADD_TRUCK_VISIT\""));
        assertTrue(printed, printed.contains("Menuitem \"ROD_EXPORT_GATE_CONFIG_SNX\""));
    }
}
