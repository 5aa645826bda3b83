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

    /**
     * The tree's actions open their forms and run their requests: validate opens the configuration's validate form
     * (ROD093), whose Save validates it; an add command opens the stage form, whose Save stores the stage (shown once the
     * tree is refreshed); export offers the configuration's SNX.
     */
    public void testActionsValidateAddAStageAndExport() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();

        launcher.runScreen("zk:gateConfigTree", Arrays.asList("change:tree=Gate Configuration BASIC", "click:ROD_VALIDATE_GATE_CONFIG", "click:SAVE",
                "click:ROD_ADD_GATE_STAGE", "change:stageId=weigh", "change:stageType=IN", "click:SAVE", "click:ROD_REFRESH_GATE_CONFIG_VIEW",
                "change:tree=Gate Configuration BASIC", "click:ROD_EXPORT_GATE_CONFIG_SNX"));

        String printed = out.toString();
        assertTrue(printed, printed.contains("  ZForm \"Validate Gate Configuration\"") && printed.contains("Textbox \"BASIC\""));
        assertTrue(printed, printed.contains("  status GATE_CONFIG_VALIDATION_IS_DONE"));
        assertTrue(printed, printed.contains("  ZForm \"Stage\""));
        assertTrue(printed, printed.contains("Treeitem \"Stage weigh\""));
        com.talbero.road.business.model.GateConfigStage stage = null;
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("GateConfigStage")) {
            stage = "weigh".equals(((com.talbero.road.business.model.GateConfigStage) o).getStageId()) ? (com.talbero.road.business.model.GateConfigStage) o : stage;
        }
        assertNotNull(printed, stage);
        assertEquals("BASIC", stage.getStageGateConfig().getGateConfigId());
        assertTrue(printed, printed.contains("xml exported <?xml version=\"1.0\" encoding=\"UTF-8\"?><snx><gateConfiguration name=\"BASIC\""));
    }
}
