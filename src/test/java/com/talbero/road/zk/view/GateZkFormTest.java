package com.talbero.road.zk.view;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.zk.view.ZPopupLov;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.presentation.controller.GateFormController;
import com.talbero.road.zk.ZkCardPane;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Comboitem;

/**
 * The ZK gate form opened through the launcher ("--ui zk:gate"): its transaction type list holds the types of the
 * stored gate configuration's in-gate stage, and choosing one shows that type's transaction panel.
 */
public class GateZkFormTest extends TestCase {

    public void testChoosingATransactionTypeShowsItsPanel() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out));
        launcher.start();
        GateZkForm form = (GateZkForm) launcher.runScreen("zk:gate", Arrays.asList("change:transactionTypeDropdown=RM"));

        ZPopupLov dropdown = (ZPopupLov) form.getFellow("transactionTypeDropdown");
        List<Object> types = new ArrayList<Object>();
        for (Comboitem item : dropdown.getItems()) {
            types.add(item.getValue());
        }
        assertEquals(Arrays.asList(GateFormController.EMPTY_PANEL_KEY, "RM", "DI"), types);
        assertEquals("RM", dropdown.getSelectedItem().getValue());
        assertEquals(TranSubTypeEnum.RM, ((GateFormController) form.getFormController()).getSelectedTransactionType());

        ZkCardPane cards = (ZkCardPane) find(form, ZkCardPane.class);
        assertEquals(1, cards.getChildren().size());
        assertNotNull(find(cards, GateSubFormsZkFormPanel.class));
        assertNotNull(find(form, GateTransactionsZTable.class));
        assertTrue(out.toString().contains("== change:transactionTypeDropdown=RM"));
    }

    static Component find(Component inComponent, Class inType) {
        if (inType.isInstance(inComponent)) {
            return inComponent;
        }
        for (Component child : inComponent.getChildren()) {
            Component found = find(child, inType);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
