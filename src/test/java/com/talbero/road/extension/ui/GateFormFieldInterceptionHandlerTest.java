/*
 * Imports the line operators and the form field interceptor, opens the ZK gate form of gate GFF,
 * picks transaction type RM and types a lowercase line id. It then checks the interceptor's
 * upper-cased answer in the current transaction panel's widget and in the printed screen.
 */
package com.talbero.road.extension.ui;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.road.RoadField;
import com.talbero.road.presentation.controller.GateFormController;
import com.talbero.road.zk.view.GateZkForm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * The ZK gate form of gate GFF ("--ui zk:gate gateId=GFF") shows the receive-empty panel's configured fields; a change
 * of the line id runs the stored CustomGateFormFieldInterceptor, and the terminal's UpperCaseLineFormFieldInterceptor
 * answers the typed "line1" as "LINE1", which the panel's line id widget then holds.
 */
public class GateFormFieldInterceptionHandlerTest extends TestCase {

    public void testLineIdChangeRunsTheTerminalsInterceptor() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        launcher.importSnxFile(new File("examples/snx/line-operators.xml"));
        launcher.importSnxFile(new File("examples/extensions/form-field-interceptor.xml"));

        GateZkForm form = (GateZkForm) launcher.runScreen("zk:gate",
                Arrays.asList("gateId=GFF", "change:transactionTypeDropdown=RM", "change:tranLineId=line1"));

        GateFormController controller = (GateFormController) form.getFormController();
        assertEquals(out.toString(), "LINE1",
                controller.getCurrentTransactionPanelFormController().getFormWidget(RoadField.TRAN_LINE_ID).getValue());
        // The printed textbox shows the widget was rendered with the new value, not only given it
        // in the controller.
        assertTrue(out.toString(), out.toString().contains("Textbox \"LINE1\""));
    }
}
