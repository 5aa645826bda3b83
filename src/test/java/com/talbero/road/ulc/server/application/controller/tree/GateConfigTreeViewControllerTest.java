/*
 * Drives the gate configuration tree screen with scripted steps and checks two things: the tree
 * the launcher prints, indented two spaces per level with each node's form id in brackets, and the
 * stages and transaction types in the store afterwards. Every test starts its own launcher, so
 * each begins from the shipped configuration. Tests that go on to use the gate screen or the gate
 * API first import line operators and, where needed, create a truck visit. Script steps name tree
 * nodes by slash-separated paths such as OPR/BASIC/ingate, and a create step adds the form id
 * after an equals sign.
 */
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

        // The path runs through the same names as the tree's levels: OPR, then the configuration
        // BASIC, then the stage.
        launcher.runScreen("ulc:gatetree", Arrays.asList("select:OPR/BASIC/ingate"));

        // Windows line endings are normalised, so the multi-line expected blocks match on any
        // platform.
        String printed = out.toString().replace("\r\n", "\n");
        // The six- and eight-space indents place ingate under BASIC and its types under ingate;
        // the types must also appear in the order DI, RM, IN.
        assertTrue(printed, printed.contains("    BASIC [ROD054]\n      ingate [ROD044]\n        DI [ROD046]\n        RM [ROD046]\n        IN [ROD056]\n"));
        assertTrue(printed, printed.contains("      appt [APT002]\n"));
        assertTrue(printed, printed.contains("      ift [IFT002]\n        DI [IFT004]\n"));
        assertTrue(printed, printed.contains("selected: OPR/BASIC/ingate (GateConfigStage) stageId=ingate stageDescription=ingate stageOrder=1"));
    }

    /**
     * The tree's node actions: a stage's edit form (filled from the stored stage) stores the change, a transaction type
     * created under a stage hangs below it and marks the configuration changed, and the validate action validates the
     * gate configuration.
     */
    public void testNodeFormsUpdateCreateAndValidate() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();

        // The script holds three forms, each with its own submit: update names a stage, create
        // names a parent stage and the new node's form, and validate names a configuration.
        launcher.runScreen("ulc:gatetree", Arrays.asList("update:OPR/BASIC/ingate", "set:stageDescription=Ingate-2", "click:submit",
                "create:OPR/BASIC/outgate=ROD046", "set:basetypeForm.dformId=RE", "set:trantypeOrder=3", "click:submit",
                "validate:OPR/BASIC", "click:submit"));

        String printed = out.toString().replace("\r\n", "\n");
        // The update form printed the stored values before the edit, which shows it was filled
        // from the stage.
        assertTrue(printed, printed.contains("form: stageId=ingate stageDescription=ingate stageOrder=1 stageType=IN"));
        // The new RE type is printed below DI under outgate, the parent named in its create step.
        assertTrue(printed, printed.contains("      outgate [ROD044]\n        DI [ROD046]\n        RE [ROD046]\n"));
        assertTrue(printed, printed.contains("dialog: informationMessage GATE_CONFIG_VALIDATION_IS_DONE"));
        // Each loop below keeps the last matching entity and leaves null when none matches.
        com.talbero.road.business.model.GateConfigStage ingate = null;
        com.talbero.road.business.model.GateStageTranType created = null;
        for (Object stage : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("GateConfigStage")) {
            ingate = "ingate".equals(((com.talbero.road.business.model.GateConfigStage) stage).getStageId())
                    ? (com.talbero.road.business.model.GateConfigStage) stage : ingate;
        }
        for (Object type : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("GateStageTranType")) {
            created = "RE".equals(((com.talbero.road.business.model.GateStageTranType) type).getBasetypeForm().getDformId())
                    ? (com.talbero.road.business.model.GateStageTranType) type : created;
        }
        assertEquals("Ingate-2", ingate.getStageDescription());
        // The stored type belongs to outgate, so the tree's parent became its stage.
        assertEquals("outgate", created.getTrantypeStage().getStageId());
        assertEquals(Integer.valueOf(3), created.getTrantypeOrder());
    }

    /**
     * A transaction type created in the tree is one of its stage's types from then on: the gate form of the stage
     * offers it, and validating the configuration checks its next stage.
     */
    public void testATypeCreatedInTheTreeIsOfferedAndValidated() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        launcher.importSnxFile(new java.io.File("examples/snx/line-operators.xml"));
        launcher.runRequestFile(new java.io.File("examples/gate/01-create-truck-visit.xml"));

        // The DE type is created with next stage yard; the validation run after it reports that
        // next stage as invalid.
        launcher.runScreen("ulc:gatetree", Arrays.asList("create:OPR/BASIC/ingate=ROD046", "set:basetypeForm.dformId=DE",
                "set:trantypeNextStageId=yard", "click:submit", "validate:OPR/BASIC", "click:submit"));
        // The gate screen for stage ingate at GATE1 with truck TRK001 needs the truck visit
        // created by the request above.
        launcher.runScreen("ulc:gate", Arrays.asList("GATE1", "ingate", "TRK001"));

        String printed = out.toString();
        assertTrue(printed, printed.contains("dialog: errorMessage NEXT_STAGE_ID__INVALID [yard]"));
        // The drop-down lists the select placeholder first, then the created DE type as choice 1.
        assertTrue(printed, printed.contains("ULCCarinaComboBox#transactionTypeDropdown \"*LABEL_SELECT | 1. atom.TranSubTypeEnum.DE.description"));
    }

    /**
     * A stage created in the tree takes a truck visit type, the appointment and vessel pre-advise stages a transaction
     * type, each stored with the type entered; the gate API still creates a truck visit and the new stage's gate form opens.
     */
    public void testTypesCreatedInTheTreeKeepTheirType() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        launcher.importSnxFile(new java.io.File("examples/snx/line-operators.xml"));

        // Order matters: the weigh stage must be submitted before its OUT type can be created
        // under the weigh path.
        launcher.runScreen("ulc:gatetree", Arrays.asList("create:OPR/BASIC=ROD044", "set:stageId=weigh", "set:stageType=IN", "click:submit",
                "create:OPR/BASIC/weigh=ROD056", "set:basetypeForm.dformId=OUT", "click:submit",
                "create:OPR/BASIC/appt=APT004", "set:basetypeForm.dformId=DE", "click:submit",
                "create:OPR/BASIC/preadvise=FORM_GATE_CONFIG_PADV_VSL_TRAN_STAGE", "set:basetypeForm.dformId=RE", "click:submit"));
        // The gate request runs after the tree changes, and its OK status shows that truck visit
        // creation still works with the added stage and types.
        String response = launcher.runRequestFile(new java.io.File("examples/gate/01-create-truck-visit.xml"));
        launcher.runScreen("ulc:gate", Arrays.asList("GATE1", "weigh", "TRK001"));

        String printed = out.toString().replace("\r\n", "\n");
        // The new weigh stage carries its creating form ROD044 and hangs under BASIC, with its OUT
        // type below it.
        assertTrue(printed, printed.contains("      weigh [ROD044]\n        OUT [ROD056]\n"));
        assertTrue(printed, printed.contains("      appt [APT002]\n        DE [APT004]\n"));
        assertTrue(printed, printed.contains("      preadvise [PRE002]\n        RE [FORM_GATE_CONFIG_PADV_VSL_TRAN_STAGE]\n"));
        assertTrue(response, response.contains("status=\"OK\""));
        // The gate screen for the new weigh stage builds its transaction entry pane.
        assertTrue(printed, printed.contains("ULCBorderLayoutPane#WEIGH TRAN_ENTRY"));
    }

    /** A stage created below a configuration node (here a rail pre-advise stage) belongs to that configuration. */
    public void testCreatedRailStageHangsBelowItsConfiguration() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();

        // Only the stage id is set; the stored stage type PREADVRAIL comes from creating it with
        // form PRE004.
        launcher.runScreen("ulc:gatetree", Arrays.asList("create:OPR/BASIC=PRE004", "set:stageId=railpa", "click:submit"));

        String printed = out.toString().replace("\r\n", "\n");
        assertTrue(printed, printed.contains("      railpa [PRE004]\n"));
        com.talbero.road.business.model.GateConfigStage rail = null;
        for (Object stage : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("GateConfigStage")) {
            rail = "railpa".equals(((com.talbero.road.business.model.GateConfigStage) stage).getStageId())
                    ? (com.talbero.road.business.model.GateConfigStage) stage : rail;
        }
        // The stage's gate config is BASIC, the node named in the create path.
        assertEquals("BASIC", rail.getStageGateConfig().getGateConfigId());
        assertEquals(com.talbero.road.business.atoms.GateStageTypeEnum.PREADVRAIL, rail.getStageType());
    }
}
