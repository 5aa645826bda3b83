/*
 * Drives the ZK gate configuration tree screen through HostLauncher with scripted steps, then
 * checks the returned form, the text the launcher prints, and stored entities read back through
 * HibernateApi. Each test builds its own launcher over a byte buffer, starts it, and passes
 * runScreen a list of "change:" and "click:" steps. The steps run in the listed order, and later
 * steps act on forms that earlier steps opened, so reordering them changes what gets clicked.
 * Assertions search the printed component dump as text, passing the whole dump as the failure
 * message.
 */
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

    /**
     * Selecting the stage node must enable the add button with two commands, print that tree item
     * marked as selected, and show the truck visit add item and the SNX export item in the printed
     * menu.
     */
    public void testSelectedStageOffersItsAddCommands() throws Exception {
        // Everything the launcher prints goes into this buffer, which the assertions read back as
        // one string.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();

        // The single step selects a tree item by its shown label; runScreen returns the screen's
        // form, which is cast here to reach its add button.
        GateConfigTreeAwareForm form = (GateConfigTreeAwareForm) launcher.runScreen("zk:gateConfigTree", Arrays.asList("change:tree=Stage ingate"));

        ZPopupMenuButton add = form.getAddButton();
        assertFalse(add.isDisabled());
        // Two entries, because a stage can add a transaction type or a truck visit type.
        assertEquals(2, add.getCommandMap().size());
        String printed = out.toString();
        // The printed dump is the assertion message, so a failure shows the whole screen as
        // printed.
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

        // The order is needed: validate's Save acts on the validate form just opened, and the
        // stage fields are set before the stage form's Save. The tree must then be refreshed and
        // BASIC selected again before the new stage is printed and export has a node to act on.
        launcher.runScreen("zk:gateConfigTree", Arrays.asList("change:tree=Gate Configuration BASIC", "click:ROD_VALIDATE_GATE_CONFIG", "click:SAVE",
                "click:ROD_ADD_GATE_STAGE", "change:stageId=weigh", "change:stageType=IN", "click:SAVE", "click:ROD_REFRESH_GATE_CONFIG_VIEW",
                "change:tree=Gate Configuration BASIC", "click:ROD_EXPORT_GATE_CONFIG_SNX"));

        String printed = out.toString();
        assertTrue(printed, printed.contains("  ZForm \"Validate Gate Configuration\"") && printed.contains("Textbox \"BASIC\""));
        assertTrue(printed, printed.contains("  status GATE_CONFIG_VALIDATION_IS_DONE"));
        assertTrue(printed, printed.contains("  ZForm \"Stage\""));
        assertTrue(printed, printed.contains("Treeitem \"Stage weigh\""));
        // Every stored GateConfigStage is scanned and the last one whose stage id is weigh is
        // kept; stage stays null when none matches, which the next assertion reports with the
        // dump.
        com.talbero.road.business.model.GateConfigStage stage = null;
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("GateConfigStage")) {
            stage = "weigh".equals(((com.talbero.road.business.model.GateConfigStage) o).getStageId()) ? (com.talbero.road.business.model.GateConfigStage) o : stage;
        }
        assertNotNull(printed, stage);
        // The new stage belongs to the configuration that was selected when the add command was
        // clicked.
        assertEquals("BASIC", stage.getStageGateConfig().getGateConfigId());
        // Export prints the SNX text it produced, which must open with the BASIC configuration
        // element.
        assertTrue(printed, printed.contains("xml exported <?xml version=\"1.0\" encoding=\"UTF-8\"?><snx><gateConfiguration name=\"BASIC\""));
    }

    /** Export with no tree node selected sends no export and answers the select-a-configuration message. */
    public void testExportWithNoNodeSelectedAsksForAConfiguration() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();

        // No change:tree step comes first, so nothing is selected when export is clicked.
        launcher.runScreen("zk:gateConfigTree", Arrays.asList("click:ROD_EXPORT_GATE_CONFIG"));

        String printed = out.toString();
        assertTrue(printed, printed.contains("message dialog SEVERE GATE__SELECT_GATE_CONFIG_NODE"));
        // The absence of the exported text shows the export did not run after the message.
        assertFalse(printed, printed.contains("xml exported"));
    }

    /**
     * A truck visit type added under a new stage and a transaction type under the IFT stage are stored with the type
     * entered; a second of that type is refused with the module's message. The gate API still creates a truck visit and
     * the new stage's gate form opens.
     */
    public void testTypesAddedKeepTheirTypeAndADuplicateIsRefused() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        launcher.importSnxFile(new java.io.File("examples/snx/line-operators.xml"));

        // The script adds stage dock under BASIC, then refreshes and selects it to add truck visit
        // type OUT. It then selects the IFT node and saves transaction type RE twice; the second
        // Save is the duplicate that the message dialog must refuse. The last refresh reprints the
        // tree for the nesting checks below.
        launcher.runScreen("zk:gateConfigTree", Arrays.asList("change:tree=Gate Configuration BASIC", "click:ROD_ADD_GATE_STAGE",
                "change:stageId=dock", "change:stageType=OUT", "click:SAVE", "click:ROD_REFRESH_GATE_CONFIG_VIEW",
                "change:tree=Stage dock", "click:ROD_ADD_TRUCK_VISIT", "change:basetypeForm.dformId=OUT", "click:SAVE",
                "change:tree=IFT ift", "click:ROD_ADD_TRAN_TYPE", "change:basetypeForm.dformId=RE", "click:SAVE",
                "click:ROD_ADD_TRAN_TYPE", "change:basetypeForm.dformId=RE", "click:SAVE", "click:ROD_REFRESH_GATE_CONFIG_VIEW"));
        // The gate API request runs after the screen, so it sees the configuration as the screen
        // left it; its response text must hold an OK status.
        String response = launcher.runRequestFile(new java.io.File("examples/gate/01-create-truck-visit.xml"));
        // Opening the gate form at the new stage dock shows that a stage added through the tree is
        // usable by the gate screen.
        launcher.runScreen("zk:gate", Arrays.asList("gateId=GATE1", "stageId=dock"));

        // Windows line ends are folded to a single newline, so the multi-line checks match on any
        // platform.
        String printed = out.toString().replace("\r\n", "\n");
        // The expected text includes the newline and indentation, so the type must be printed as
        // the line directly under its stage, one level deeper.
        assertTrue(printed, printed.contains("Treeitem \"Stage dock\"\n              Treeitem \"Truck Visit Type OUT\"\n"));
        assertTrue(printed, printed.contains("Treeitem \"IFT Transaction Type DI\"\n              Treeitem \"IFT Transaction Type RE\"\n"));
        // The refusal carries its parameters, the type RE and the stage id ift, in brackets.
        assertTrue(printed, printed.contains("message dialog SEVERE GATE__TRAN_TYPE_ALREADY_EXIST_FOR_STAGE [RE, ift]"));
        assertTrue(response, response.contains("status=\"OK\""));
        assertTrue(printed, printed.contains("Caption \"DOCK TRAN_ENTRY\""));
    }
}
