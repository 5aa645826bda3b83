package com.talbero.road.presentation.controller;

import com.talbero.framework.launch.HostLauncher;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateStageTranType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

/**
 * The gate configuration tree opens through the launcher ("--ui variform:GateConfigTree"): its nodes come from the
 * shipped configuration, each stage with the form of its stage type. A node's edit ("--ui variform:GateConfigTree LABEL")
 * opens that form on the node's entity; its values are printed, and "set:" and "submit" change the entity.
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

        // the tree's validate action: the configuration's validate form (ROD093), submitted, validates it
        Object config = ((com.talbero.road.business.model.GateConfiguration) HibernateApi.getInstance().findEntitiesByName("GateConfiguration").get(0)).getPrimaryKey();
        shown = (List<String>) launcher.runScreen("variform:form:ROD093", Arrays.asList(config.toString(), "submit"));
        assertEquals("form ROD093 UPDATE (ValidateGateConfigFormController) on [" + config + "]", shown.get(0));
        assertTrue(shown.toString(), shown.contains("  gateConfigId = BASIC") && shown.contains("form ROD093 submitted"));
    }

    /** A configuration's delete (its context menu, confirmed) goes through rodDeleteGateConfiguration; one a gate uses is refused. */
    public void testDeleteRemovesAnUnusedConfigurationAndRefusesAUsedOne() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        launcher.importSnxFile(new File("examples/snx/gate-config-unused.xml"));

        List<String> shown = (List<String>) launcher.runScreen("variform:GateConfigTree", Arrays.asList("Gate Configuration BASIC", "menu:LABEL_ACTION_DELETE"));
        assertTrue(shown.toString(), shown.contains("dialog errorMessage \"GATE_CONFIG_HAS_REFERENCE_GATES\" [ok]"));
        shown = (List<String>) launcher.runScreen("variform:GateConfigTree", Arrays.asList("Gate Configuration SPARE", "menu:LABEL_ACTION_DELETE"));
        assertTrue(shown.toString(), shown.contains("answered YES"));

        List<String> ids = new ArrayList<String>();
        for (Object config : HibernateApi.getInstance().findEntitiesByName("GateConfiguration")) {
            ids.add(((GateConfiguration) config).getGateConfigId());
        }
        assertEquals(Arrays.asList("BASIC"), ids);
        assertNull(findKey("GateConfigStage", "entry"));
    }

    public void testStageFormsOpenOnTheNodesEntity() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        List<String> shown = (List<String>) launcher.runScreen("variform:GateConfigTree", Arrays.asList("Stage ingate"));
        int form = shown.indexOf("form ROD044 UPDATE (GateConfigurationBaseFormController) on [" + findKey("GateConfigStage", "ingate") + "]");
        assertTrue(shown.toString(), form > 0);
        assertEquals("  stageId = ingate", shown.get(form + 1));
        assertTrue(shown.toString(), shown.contains("  stageType = IN"));

        shown = (List<String>) launcher.runScreen("variform:GateConfigTree", Arrays.asList("Transaction Type DI", "set:trantypeAutoSubmit=true", "submit"));
        assertTrue(shown.toString(), shown.contains("form ROD046 submitted"));
        String opened = null;
        for (String line : shown) {
            opened = line.startsWith("form ROD046 UPDATE") ? line.substring(line.indexOf('[') + 1, line.indexOf(']')) : opened;
        }
        GateStageTranType tranType = (GateStageTranType) HibernateApi.getInstance().get(GateStageTranType.class, Long.valueOf(opened));
        assertEquals(Boolean.TRUE, tranType.getTrantypeAutoSubmit());
    }

    /**
     * The configuration's rules: a stage takes one transaction type per form and one truck visit type (a second is refused,
     * nothing stored), and its validate form (ROD093) reports a next stage that is unknown or not after its own stage.
     */
    public void testRefusesDuplicateTypesAndReportsBadNextStages() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        int tranTypes = HibernateApi.getInstance().findEntitiesByName("GateStageTranType").size();
        List<String> shown = (List<String>) launcher.runScreen("variform:GateConfigTree", Arrays.asList("Stage ingate", "menu:Add Transaction Type",
                "set:basetypeForm.dformId=DI", "submit"));
        assertTrue(shown.toString(), shown.contains("message SEVERE GATE__TRAN_TYPE_ALREADY_EXIST_FOR_STAGE [DI, ingate]"));
        assertEquals(tranTypes, HibernateApi.getInstance().findEntitiesByName("GateStageTranType").size());
        int tvTypes = HibernateApi.getInstance().findEntitiesByName("GateStageTruckVisitType").size();
        shown = (List<String>) launcher.runScreen("variform:GateConfigTree", Arrays.asList("Appt appt", "menu:ROD_ADD_TRUCK_VISIT", "submit"));
        assertTrue(shown.toString(), shown.contains("message SEVERE GATE__TVTYPE_ALREADY_EXIST_FOR_STAGE [appt]"));
        assertEquals(tvTypes, HibernateApi.getInstance().findEntitiesByName("GateStageTruckVisitType").size());

        // ingate (order 1) sends DI back to itself and RM to a stage that does not exist
        launcher.runScreen("variform:GateConfigTree", Arrays.asList("Transaction Type DI", "set:trantypeNextStageId=ingate", "submit"));
        launcher.runScreen("variform:GateConfigTree", Arrays.asList("Transaction Type RM", "set:trantypeNextStageId=nowhere", "submit"));
        Object config = ((com.talbero.road.business.model.GateConfiguration) HibernateApi.getInstance().findEntitiesByName("GateConfiguration").get(0)).getPrimaryKey();
        shown = (List<String>) launcher.runScreen("variform:form:ROD093", Arrays.asList(config.toString(), "submit"));
        assertTrue(shown.toString(), shown.contains("message dialog SEVERE NEXT_STAGE_ID__ILLEGAL [ingate, ingate]"));
        assertTrue(shown.toString(), shown.contains("message dialog SEVERE NEXT_STAGE_ID__INVALID [nowhere]"));
    }

    /**
     * A rail pre-advise stage: its add command stores a rail pre-advise stage with the id entered, a transaction type is
     * added under it, and the tree still opens, the type shown with its rail pre-advise form.
     */
    public void testRailPreadviseStageAndItsTransactionType() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        List<String> shown = (List<String>) launcher.runScreen("variform:GateConfigTree", Arrays.asList("Gate Configuration BASIC",
                "menu:ROD_ADD_PADV_RAIL_STAGE", "set:stageId=railpa", "submit"));
        assertTrue(shown.toString(), shown.contains("form PRE004 submitted"));
        com.talbero.road.business.model.GateConfigStage stage = (com.talbero.road.business.model.GateConfigStage)
                HibernateApi.getInstance().get(com.talbero.road.business.model.GateConfigStage.class, (java.io.Serializable) findKey("GateConfigStage", "railpa"));
        assertEquals(com.talbero.road.business.atoms.GateStageTypeEnum.PREADVRAIL, stage.getStageType());

        shown = (List<String>) launcher.runScreen("variform:GateConfigTree", Arrays.asList("Pre-advise railpa", "menu:Add Transaction Type",
                "set:basetypeForm.dformId=RE", "submit"));
        assertTrue(shown.toString(), shown.contains("form FORM_GATE_CONFIG_PADV_RAIL_TRAN_STAGE submitted"));
        shown = (List<String>) launcher.runScreen("variform:GateConfigTree", Collections.<String>emptyList());
        int node = shown.indexOf("    Pre-advise railpa (PRE004)");
        assertTrue(shown.toString(), node > 0);
        assertEquals("      Pre-advise Transaction Type RE (FORM_GATE_CONFIG_PADV_RAIL_TRAN_STAGE)", shown.get(node + 1));
    }

    /**
     * A truck visit type added under a new stage and a transaction type under the IFT stage are stored with the type
     * entered (the tree names it); the gate API still creates a truck visit at that gate and the new stage's gate form opens.
     */
    public void testTypesAddedInTheTreeKeepTheirType() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        launcher.importSnxFile(new File("examples/snx/line-operators.xml"));
        launcher.runScreen("variform:GateConfigTree", Arrays.asList("Gate Configuration BASIC", "menu:ROD_ADD_GATE_STAGE",
                "set:stageId=scale", "set:stageType=IN", "submit"));
        launcher.runScreen("variform:GateConfigTree", Arrays.asList("Stage scale", "menu:ROD_ADD_TRUCK_VISIT", "set:basetypeForm.dformId=IN", "submit"));
        launcher.runScreen("variform:GateConfigTree", Arrays.asList("IFT ift", "menu:Add Transaction Type", "set:basetypeForm.dformId=RE", "submit"));

        List<String> shown = (List<String>) launcher.runScreen("variform:GateConfigTree", Collections.<String>emptyList());
        assertEquals(shown.toString(), "      Truck Visit Type IN (ROD056)", shown.get(shown.indexOf("    Stage scale (ROD044)") + 1));
        assertTrue(shown.toString(), shown.contains("      IFT Transaction Type RE (IFT004)"));
        String response = launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));
        assertTrue(response, response.contains("status=\"OK\""));
        shown = (List<String>) launcher.runScreen("variform:LaunchGateForm", Arrays.asList("GATE1", "scale"));
        assertTrue(shown.toString(), shown.contains("form FORM_TRUCK_VISIT \"GATE1: scale\" CREATE (GateFormController)"));
    }

    /** The tree's search finds a stage whose id holds a square bracket below the root it starts from. */
    public void testSearchFindsANodeNamedWithABracket() throws Exception {
        com.talbero.framework.presentation.ui.ITreeNode found = findAfterAddingStage("lane[1]", "lane[1]");
        assertNotNull(found);
        assertEquals("Stage lane[1]", found.getLabel());
    }

    /** The tree's search takes text that is no valid pattern, such as an open parenthesis, as plain text. */
    public void testSearchFindsANodeByTextWithAParenthesis() throws Exception {
        com.talbero.framework.presentation.ui.ITreeNode found = findAfterAddingStage("lane(1)", "lane(");
        assertNotNull(found);
        assertEquals("Stage lane(1)", found.getLabel());
    }

    /** Adds an in-gate stage of that id to configuration BASIC from the tree, then searches the rebuilt tree for the text. */
    private static com.talbero.framework.presentation.ui.ITreeNode findAfterAddingStage(String inStageId, String inText) throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        launcher.runScreen("variform:GateConfigTree", Arrays.asList("Gate Configuration BASIC", "menu:ROD_ADD_GATE_STAGE",
                "set:stageId=" + inStageId, "set:stageType=IN", "submit"));
        com.talbero.framework.presentation.ui.ITreeNode root = new GateConfigTreeFormController().buildTree();
        return ((com.talbero.road.presentation.GateConfigTreeNode) root).find(inText);
    }

    private static Object findKey(String inEntityName, String inStageId) {
        for (Object stage : HibernateApi.getInstance().findEntitiesByName(inEntityName)) {
            if (inStageId.equals(((com.talbero.road.business.model.GateConfigStage) stage).getStageId())) {
                return ((com.talbero.road.business.model.GateConfigStage) stage).getPrimaryKey();
            }
        }
        return null;
    }
}
