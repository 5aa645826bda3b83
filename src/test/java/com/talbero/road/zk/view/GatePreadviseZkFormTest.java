package com.talbero.road.zk.view;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.zk.view.ZButton;
import com.talbero.framework.zk.view.ZPopupLov;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.presentation.controller.GatePreadviseFormController;
import com.talbero.road.zk.ZkCardPane;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * The ZK pre-advise gate form opened through the launcher ("--ui zk:preadvise"): the transaction entry with its save
 * button, and the chosen transaction type's panel.
 */
public class GatePreadviseZkFormTest extends TestCase {

    public void testPreadviseFormShowsTheChosenTypesPanel() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        GatePreadviseZkForm form = (GatePreadviseZkForm) launcher.runScreen("zk:preadvise",
                Arrays.asList("change:transactionTypeDropdown=DI"));

        GatePreadviseFormController controller = (GatePreadviseFormController) form.getFormController();
        assertSame(form, controller.getGateUiProcessor());
        ZButton save = (ZButton) controller.getSaveTransactionButton().getAdapterButton();
        assertNotNull(save.getParent());
        assertEquals(3, ((ZPopupLov) form.getFellow("transactionTypeDropdown")).getItemCount());
        assertEquals(TranSubTypeEnum.DI, controller.getSelectedTransactionType());
        assertEquals(1, GateZkFormTest.find(form, ZkCardPane.class).getChildren().size());
    }
}
