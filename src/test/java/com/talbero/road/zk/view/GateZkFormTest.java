/*
 * Opens the ZK gate form on visits stored through the gate API. Tests cover the transactions
 * table, the type dropdown, the chosen type's panel, the CANCEL and TROUBLE answers to a refused
 * save, and auto-populated seal fields at outgate. Data is built with HostLauncher request files
 * or GateTaskTestSupport, the screen runs scripted steps, and the test then inspects the form's
 * components and stored entities. The static find searches a component tree depth-first and is
 * also used by the other ZK view tests in this package.
 */
package com.talbero.road.zk.view;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.zk.view.ZPopupLov;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.adaptor.GateTaskTestSupport;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.presentation.controller.GateFormController;
import com.talbero.road.zk.ZkCardPane;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Comboitem;

/**
 * The ZK gate form opened through the launcher ("--ui zk:gate") on a truck visit stored by the gate API: its
 * transactions table lists the visit's stored transactions, its type list holds the in-gate stage's types of the
 * stored gate configuration, and choosing a type shows that type's transaction panel.
 */
public class GateZkFormTest extends TestCase {

    /**
     * Checks that the form opened on a stored visit lists that visit's one transaction, offers the
     * in-gate types, and shows the RM panel once RM is chosen.
     */
    public void testGateFormShowsTheStoredVisitAndTheChosenTypesPanel() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out));
        launcher.start();
        launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));
        launcher.runRequestFile(new File("examples/gate/10-submit-transaction.xml"));
        // The visit is found by licence TRK001; get(0) requires at least one match and throws when
        // there is none.
        TruckVisitDetails visit = (TruckVisitDetails) HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("TruckVisitDetails")
                .addDqPredicate(PredicateFactory.eq(RoadField.TVDTLS_TRUCK_LICENSE_NBR, "TRK001"))).get(0);
        // Transactions are queried by the visit's primary key, the same key the screen is given
        // below.
        List stored = HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("TruckTransaction")
                .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_TRUCK_VISIT, visit.getPrimaryKey())));
        assertEquals(1, stored.size());

        // tranTvdtlsGkey opens the form on that visit; the change step then chooses RM.
        GateZkForm form = (GateZkForm) launcher.runScreen("zk:gate",
                Arrays.asList("tranTvdtlsGkey=" + visit.getPrimaryKey(), "change:transactionTypeDropdown=RM"));

        List<ValueHolder> rows = ((GateTransactionsZTable) find(form, GateTransactionsZTable.class)).getModel();
        assertEquals(1, rows.size());
        // The row is matched to the stored transaction by primary key, not by the values it shows.
        assertEquals(((TruckTransaction) stored.get(0)).getTranGkey(), rows.get(0).getEntityPrimaryKey());

        ZPopupLov dropdown = (ZPopupLov) form.getFellow("transactionTypeDropdown");
        List<Object> types = new ArrayList<Object>();
        for (Comboitem item : dropdown.getItems()) {
            types.add(item.getValue());
        }
        // The empty-panel key comes first, then the types RM and DI, in exactly this order.
        assertEquals(Arrays.asList(GateFormController.EMPTY_PANEL_KEY, "RM", "DI"), types);
        assertEquals("RM", dropdown.getSelectedItem().getValue());
        assertEquals(TranSubTypeEnum.RM, ((GateFormController) form.getFormController()).getSelectedTransactionType());
        ZkCardPane cards = (ZkCardPane) find(form, ZkCardPane.class);
        assertEquals(1, cards.getChildren().size());
        assertNotNull(find(cards, GateSubFormsZkFormPanel.class));
        // The launcher prints each step after a "==" prefix, which shows the change step ran.
        assertTrue(out.toString().contains("== change:transactionTypeDropdown=RM"));
    }

    /**
     * On the ZK gate form, a refused transaction (an RM without a container: GATE__CTR_REQUIRED) answered CANCEL stores
     * nothing and keeps the transaction on the form; saved again and answered TROUBLE, it is stored as a trouble
     * transaction and the visit goes to TROUBLE. The trouble stage opened on that transaction loads it.
     */
    public void testRefusedTransactionAnsweredTroubleIsStoredAsTrouble() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out));
        launcher.start();
        launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));

        // Each answer step must follow the save whose dialog it answers: CANCEL answers the first
        // refusal and TROUBLE answers the second.
        launcher.runScreen("zk:gate", Arrays.asList("change:tvdtlsTruckLicenseNbr=TRK001", "change:transactionTypeDropdown=RM",
                "click:SAVE_TRANSACTION", "answer:CANCEL", "click:SAVE_TRANSACTION", "answer:TROUBLE"));

        String printed = out.toString();
        assertTrue(printed, printed.contains("message dialog SEVERE GATE__CTR_REQUIRED"));
        // The slice runs from the CANCEL answer up to the second save, so it is the dump printed
        // after cancelling, which must still show RM as chosen.
        String cancelled = printed.substring(printed.indexOf("== answer:CANCEL"), printed.lastIndexOf("== click:SAVE_TRANSACTION"));
        assertTrue(cancelled, cancelled.contains("ZPopupLov#transactionTypeDropdown \"1. atom.TranSubTypeEnum.RM.description\""));
        List stored = HibernateApi.getInstance().findEntitiesByName("TruckTransaction");
        // Exactly one stored transaction: the cancelled save stored nothing, and only the TROUBLE
        // answer stored one.
        assertEquals(1, stored.size());
        assertEquals(TranStatusEnum.TROUBLE, ((TruckTransaction) stored.get(0)).getTranStatus());
        TruckVisitDetails visit = (TruckVisitDetails) HibernateApi.getInstance().findEntitiesByName("TruckVisitDetails").get(0);
        assertEquals(TruckVisitStatusEnum.TROUBLE, visit.getTvdtlsStatus());

        // The trouble stage opens with truckTranGkey set to the stored transaction's key, so the
        // form loads that transaction.
        GateZkForm trouble = (GateZkForm) launcher.runScreen("zk:gate",
                Arrays.asList("stageId=TROUBLE", "truckTranGkey=" + ((TruckTransaction) stored.get(0)).getTranGkey()));
        ZPopupLov dropdown = (ZPopupLov) trouble.getFellow("transactionTypeDropdown");
        // The whole output is the failure message; the conditional turns a missing selection into
        // a failed comparison instead of a NullPointerException.
        assertEquals(out.toString(), "RM", dropdown.getSelectedItem() == null ? null : dropdown.getSelectedItem().getValue());
    }

    /**
     * With AUTO_POPULATE_TRUCK_TRANSACTION_AT_GATE_FORM on, the ZK gate form at outgate loads the truck's delivery,
     * whose panel shows the assigned container and seals 1 and 4. The unit (rodPopulateUnitByCtrNbr) is sealed with
     * seal 4 only: its seal 4 lands in seal 4, and seal 1 stays empty.
     */
    public void testOutgateDeliveryPanelTakesTheUnitsSealsInTheirOwnFields() throws Exception {
        // GateTaskTestSupport builds this test's data instead of HostLauncher, and its output()
        // serves as the assertion message.
        GateTaskTestSupport gate = new GateTaskTestSupport();
        gate.createVisit("GATE1", "TRK-R", "31");
        // An RM at GATE1 first brings in CAIU2000001, the container that the DI at GSEAL names
        // below.
        gate.submit("GATE1", "ingate", "TRK-R", "31",
                "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\"><container eqid=\"CAIU2000001\" type=\"2200\"/></truck-transaction>");
        // The imported configuration SEAL-DI puts only the assigned container and seals 1 and 4 on
        // the DI outgate form, and gate GSEAL is tied to it.
        gate.importSnx("<snx><gateConfiguration name=\"SEAL-DI\"><gateStages>"
                + "<inStage id=\"ingate\" leg=\"in\" order=\"1\"><stagesAllowed/></inStage>"
                + "<outStage id=\"outgate\" leg=\"out\" order=\"2\"><stagesAllowed/></outStage></gateStages>"
                + "<gateStageSubTypes><gateStagesDI><inStage id=\"ingate\" leg=\"in\" nextStageId=\"outgate\"><bizTasks>"
                + "<bizTask name=\"ReadContainer\" include=\"true\"/><bizTask name=\"ReadUnitActive\" include=\"true\"/>"
                + "</bizTasks><uiForm/></inStage><outStage id=\"outgate\" leg=\"out\"><bizTasks/><uiForm>"
                + "<uiField fieldId=\"tranCtrNbrAssigned\" fieldDisplayMode=\"EDITABLE\" fieldRequired=\"false\"/>"
                + "<uiField fieldId=\"tranSealNbr1\" fieldDisplayMode=\"EDITABLE\" fieldRequired=\"false\"/>"
                + "<uiField fieldId=\"tranSealNbr4\" fieldDisplayMode=\"EDITABLE\" fieldRequired=\"false\"/>"
                + "</uiForm></outStage></gateStagesDI></gateStageSubTypes><gateStageTruckVisit>"
                + "<inStage id=\"ingate\" leg=\"in\"><bizTasks/><uiForm/></inStage>"
                + "<outStage id=\"outgate\" leg=\"out\"><bizTasks/><uiForm>"
                + "<uiField fieldId=\"tvdtlsTruckLicenseNbr\" fieldDisplayMode=\"EDITABLE\" fieldRequired=\"false\"/>"
                + "<uiField fieldId=\"tvdtlsTrkCompany\" fieldDisplayMode=\"EDITABLE\" fieldRequired=\"false\"/>"
                + "</uiForm></outStage></gateStageTruckVisit></gateConfiguration>"
                + "<gate id=\"GSEAL\" description=\"Gate GSEAL\" gate-config-id=\"SEAL-DI\">"
                + "<gate-lanes><gate-lane id=\"L1\" class=\"INOUT\" status=\"OPEN\"/></gate-lanes></gate></snx>");
        gate.createVisit("GSEAL", "TRK401", "4001");
        gate.submit("GSEAL", "ingate", "TRK401", "4001",
                "<truck-transaction tran-type=\"DI\" line-id=\"LINE1\"><container eqid=\"CAIU2000001\"/></truck-transaction>");
        // Ingate is marked done before the form opens at outgate.
        gate.stageDone("GSEAL", "ingate", "TRK401", "4001");
        // Only the fourth seal argument is set; the first three are null.
        GateTaskTestSupport.unit("CAIU2000001").updateSeals(null, null, null, "SL4", Boolean.TRUE);
        // The setting is on before the screen runs, so entering the licence loads the delivery.
        gate.setSetting("AUTO_POPULATE_TRUCK_TRANSACTION_AT_GATE_FORM", "true");

        GateZkForm form = (GateZkForm) gate.screen("zk:gate", "gateId=GSEAL", "stageId=outgate", "change:tvdtlsTruckLicenseNbr=TRK401");

        // The transaction fields belong to the current panel's own FormController, not to the gate
        // form's controller.
        FormController panel = ((GateFormController) form.getFormController()).getCurrentTransactionPanelFormController();
        assertEquals(gate.output(), "CAIU2000001", panel.getFormWidget(RoadField.TRAN_CTR_NBR_ASSIGNED).getValue());
        // Seal 1 stays empty: the unit's seal 4 is not copied into seal 1.
        assertNull(gate.output(), panel.getFormWidget(RoadField.TRAN_SEAL_NBR1).getValue());
        assertEquals(gate.output(), "SL4", panel.getFormWidget(RoadField.TRAN_SEAL_NBR4).getValue());
    }

    /**
     * Depth-first, pre-order search: the component itself is tested first, then each child's
     * subtree in child order. The first match in that order is returned, or null when nothing in
     * the tree is an instance of the type; for example, a match deep in the first child wins over
     * a direct match in the second child.
     */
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
