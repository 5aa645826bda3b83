/*
 * Checks that a fixed list of forms opens by id through the launcher and prints the expected
 * header and first field. Each call to runScreen returns the printed lines of one screen run, so
 * the assertions only inspect text. A started HostLauncher with its console output discarded
 * serves every form in turn. After the list, two more checks show that a view-only form prints a
 * stored entity and that a table the module opens by id is available.
 */
package com.talbero.road.presentation.controller;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

/**
 * The forms the module opens by id ship with it: each opens through the launcher ("--ui variform:form:ID") with the
 * controller and fields its callers use.
 */
public class FormsOpenedByIdTest extends TestCase {

    /**
     * The loop checks every row of the table against the same two assertions, so adding a form
     * only needs a new row.
     */
    public void testEachFormOpensWithItsControllerAndFields() throws Exception {
        // The print stream writes into a buffer that is never read, so launcher messages stay out
        // of the test output.
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        // Each row holds the form id, the simple name of the controller it must open with, and its
        // first field name, or null when the form prints no fields.
        String[][] forms = {
                {"ROD_TRAN_CANCEL_FORM", "CancelTranFormController", "crCodes"},
                {"ROD_TRAN_STAGE_FOR_TROUBLE_FORM", "FormController", "tranStageForTroubleTable"},
                {"ROD102", "FormController", "tranBlNbr"},
                {"FORM_DOESNT_REQUIRE", "FormController", null},
                {"PRE004", "GateConfigurationBaseFormController", "stageId"},
                {"PRE006", "GateConfigStageTypeFormController", "basetypeForm.dformId"},
                {"FORM_GATE_CONFIG_PADV_RAIL_TRAN_STAGE", "GateConfigStageTypeFormController", "basetypeForm.dformId"},
                {"ROD_FORM_MULTI_FACILITY_BUTTON_FORM", "MultiFacilityFormController", null},
                {"FORM_GATE_CONFIG_VIEW_ONLY", "FormController", "gateConfigId"},
                {"FORM_GATE_CONFIG_STAGE_VIEW_ONLY", "FormController", "stageId"},
                {"FORM_GATE_CONFIG_STAGE_TRAN_TYPE_VIEW_ONLY", "FormController", "basetypeForm.dformId"},
                {"FORM_GATE_CONFIG_STAGE_TRUCK_TYPE_VIEW_ONLY", "FormController", "basetypeForm.dformId"},
        };
        for (String[] form : forms) {
            // The first printed line is the form header, such as "form ROD102 ...
            // (FormController)", and each later line is one field.
            List<String> shown = (List<String>) launcher.runScreen("variform:form:" + form[0], Collections.<String>emptyList());
            assertTrue(shown.toString(), shown.get(0).startsWith("form " + form[0] + " ") && shown.get(0).contains("(" + form[1] + ")"));
            // A null third column requires the header alone, size 1; otherwise the second line
            // must be two spaces, the field name and " = ".
            assertTrue(form[0] + " " + shown, form[2] == null ? shown.size() == 1 : shown.get(1).startsWith("  " + form[2] + " = "));
        }
        // a view-only form shows the stored entity
        Object operator = ((com.talbero.framework.persistence.Entity) HibernateApi.getInstance().findEntitiesByName("Operator").get(0)).getPrimaryKey();
        // The operator's primary key goes in as the one argument, so the form opens on that stored
        // row and prints its values.
        List<String> shown = (List<String>) launcher.runScreen("variform:form:FORM_GATE_CONFIG_OPERATOR_VIEW_ONLY", Arrays.asList(operator.toString()));
        assertEquals(shown.toString(), "  oprId = OPR", shown.get(1));
        // A table id can be checked the same way; the assertion fails only if the output reports
        // the table as not shipped.
        shown = (List<String>) launcher.runScreen("variform:table:DUPLICATE_BL_TABLE", Collections.<String>emptyList());
        assertFalse(shown.toString(), shown.contains("table DUPLICATE_BL_TABLE is not shipped"));
    }
}
