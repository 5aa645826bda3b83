/*
 * Opens the ZK IFT gate form through HostLauncher and checks how the form and its
 * GateIFTFormController are tied together. A second test then runs a scripted unit validation and
 * reads the stored unit back. Printed output goes into a buffer that is never read, so the
 * assertions rely only on the returned form, its controller, and stored entities.
 */
package com.talbero.road.zk.view;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.zk.view.ZButton;
import com.talbero.framework.zk.view.ZPopupLov;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.presentation.controller.GateIFTFormController;
import com.talbero.road.zk.ZkCardPane;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * The ZK IFT gate form opened through the launcher ("--ui zk:ift"): the unit search pane, the unit details with the
 * validate button, and the chosen transaction type's panel.
 */
public class GateIftZkFormTest extends TestCase {

    public void testIftFormShowsTheUnitPanesAndTheChosenType() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        GateIftZkForm form = (GateIftZkForm) launcher.runScreen("zk:ift", Arrays.asList("change:transactionTypeDropdown=DI"));

        GateIFTFormController controller = (GateIFTFormController) form.getFormController();
        // The controller's gate UI processor must be this form, so calls the controller makes back
        // to the UI reach it.
        assertSame(form, controller.getGateUiProcessor());
        assertNotNull(GateZkFormTest.find(form, GateSubFormsZkFormPanel.class));
        // The controller's validate button is unwrapped to its ZK ZButton; a parent shows that it
        // was placed in the form, and its label must match the controller's button.
        ZButton validate = (ZButton) controller.getValidateUnitButton().getAdapterButton();
        assertNotNull(validate.getParent());
        assertEquals(controller.getValidateUnitButton().getLabel(), validate.getLabel());

        assertEquals("DI", ((ZPopupLov) form.getFellow("transactionTypeDropdown")).getSelectedItem().getValue());
        assertEquals(TranSubTypeEnum.DI, controller.getSelectedTransactionType());
        // Only one card is present, because choosing DI shows that type's panel alone.
        assertEquals(1, GateZkFormTest.find(form, ZkCardPane.class).getChildren().size());
    }

    /**
     * At gate GATE1's stage ift, the unit of a received import is validated and transferred: the unit panel's inbound
     * carrier reaches the validation as the carrier visit's key, and the destination entered is stored on the unit.
     */
    public void testValidatesAndAppliesTheTransferOfAReceivedImport() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        launcher.importSnxFile(new File("examples/snx/line-operators.xml"));
        launcher.importSnxFile(new File("examples/ift/import-gate.xml"));
        // The visit is created before the import is received, so the unit exists before the IFT
        // screen validates it.
        launcher.runRequestFile(new File("examples/ift/01-create-truck-visit.xml"));
        launcher.runRequestFile(new File("examples/ift/02-receive-import.xml"));

        // stageId picks the stage; the destination is typed before VALIDATE_UNIT is clicked, so
        // the validation carries it to the unit.
        launcher.runScreen("zk:ift", Arrays.asList("stageId=ift", "change:unitId=IMPU1000001", "change:unitGdsDestination=ICD-EAST",
                "click:VALIDATE_UNIT"));

        // All units are scanned and the last one with the id is kept; if none matches, unit stays
        // null and the final assertion fails with a NullPointerException.
        Unit unit = null;
        for (Object stored : HibernateApi.getInstance().findEntitiesByName("Unit")) {
            unit = "IMPU1000001".equals(((Unit) stored).getUnitId()) ? (Unit) stored : unit;
        }
        assertEquals("ICD-EAST", unit.getUnitGoods().getGdsDestination());
    }
}
