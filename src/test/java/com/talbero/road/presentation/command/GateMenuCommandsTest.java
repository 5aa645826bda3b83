/*
 * Opens the gate form and the gate configuration tree through runScreen and checks their printed
 * lines. It then uses two tree context menus: one only opens the appointment truck visit stage
 * form. The other fills and submits a new stage "yard" of type IN under configuration BASIC, which
 * is then looked up among the stored stages.
 */
package com.talbero.road.presentation.command;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.model.GateConfigStage;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

/**
 * The gate menu commands run through the launcher: "--ui variform:LaunchGateForm GATE STAGE" opens a gate's stage form,
 * "LaunchGateConfigTreeForm" the gate configuration screen with its tree, and a tree node's context menu
 * ("GateConfigTree NODE menu:LABEL") opens the add form of a stage, or of an appointment stage's truck visit type,
 * under the node; its submit adds the stage to the configuration.
 */
public class GateMenuCommandsTest extends TestCase {

    public void testGateFormConfigScreenAndAddMenus() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        List<String> shown = (List<String>) launcher.runScreen("variform:LaunchGateForm", Arrays.asList("GATE1", "ingate"));
        assertEquals("form FORM_TRUCK_VISIT \"GATE1: ingate\" CREATE (GateFormController)", shown.get(0));
        // Field lines are indented two spaces as "name = value"; the license is null because this
        // test created no visit.
        assertTrue(shown.toString(), shown.contains("  tvdtlsTruckLicenseNbr = null"));

        shown = (List<String>) launcher.runScreen("variform:LaunchGateConfigTreeForm", Collections.<String>emptyList());
        assertEquals("form FORM_GATE_CONFIG_VIEW_ONLY_PANE CREATE (GateConfigTreeFormController)", shown.get(0));
        // Tree lines are indented by depth; the stage line shows its id and ROD044, the form whose
        // submit is checked below.
        assertTrue(shown.toString(), shown.contains("      Stage ingate (ROD044)"));

        shown = (List<String>) launcher.runScreen("variform:GateConfigTree", Arrays.asList("Appt appt", "menu:ROD_ADD_TRUCK_VISIT"));
        assertTrue(shown.toString(), shown.contains("form FORM_GATE_CONFIG_APPT_TRUCK_VISIT_STAGE CREATE (GateConfigStageTypeFormController)"));

        shown = (List<String>) launcher.runScreen("variform:GateConfigTree", Arrays.asList("Gate Configuration BASIC", "menu:ROD_ADD_GATE_STAGE",
                "set:stageId=yard", "set:stageType=IN", "submit"));
        // The printed menu of the configuration node lists the stage-adding items and the delete
        // action.
        assertTrue(shown.toString(), shown.contains("menu [null, ROD_ADD_GATE_STAGE, ROD_ADD_APPT_STAGE, ROD_ADD_PADV_VSL_STAGE, ROD_ADD_PADV_RAIL_STAGE, ROD_ADD_IFT_STAGE, LABEL_ACTION_DELETE]"));
        assertTrue(shown.toString(), shown.contains("form ROD044 submitted"));
        GateConfigStage added = null;
        // Scans every stored stage and keeps the last one with id "yard", so the check below does
        // not depend on the store's order.
        for (Object stage : HibernateApi.getInstance().findEntitiesByName("GateConfigStage")) {
            added = "yard".equals(((GateConfigStage) stage).getStageId()) ? (GateConfigStage) stage : added;
        }
        assertEquals("BASIC", added.getStageGateConfig().getGateConfigId());
    }
}
