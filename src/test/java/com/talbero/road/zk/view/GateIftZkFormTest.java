package com.talbero.road.zk.view;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.zk.view.ZButton;
import com.talbero.framework.zk.view.ZPopupLov;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.presentation.controller.GateIFTFormController;
import com.talbero.road.zk.ZkCardPane;

import java.io.ByteArrayOutputStream;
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
        assertSame(form, controller.getGateUiProcessor());
        assertNotNull(GateZkFormTest.find(form, GateSubFormsZkFormPanel.class));
        ZButton validate = (ZButton) controller.getValidateUnitButton().getAdapterButton();
        assertNotNull(validate.getParent());
        assertEquals(controller.getValidateUnitButton().getLabel(), validate.getLabel());

        assertEquals("DI", ((ZPopupLov) form.getFellow("transactionTypeDropdown")).getSelectedItem().getValue());
        assertEquals(TranSubTypeEnum.DI, controller.getSelectedTransactionType());
        assertEquals(1, GateZkFormTest.find(form, ZkCardPane.class).getChildren().size());
    }
}
