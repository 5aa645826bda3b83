package com.talbero.road.webservice;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InvField;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.reference.Console;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Gate web service scenarios run through the yard 1111 session. Each test first clears data left
 * under its own test key, so a rerun starts from the same state.
 */
public class AGWandGCSGateSaTestSuite extends BaseGateWebservice2TestCase {

    private static final Logger LOGGER = Logger.getLogger(AGWandGCSGateSaTestSuite.class);

    private Gate _agwGate;

    private String _console1 = "CON01";
    private GateLane _pregateLane1;


    /**
     * Troubling a pregate transaction while ClearTruckFromLane runs ON_TROUBLE must leave the
     * console with no lane selected, and the lane with no scan set and no truck visit.
     */
    public void testClearTruckFromLaneAtTrouble() throws BizViolation {
        final Long testKey = 803L;
        String testId = String.valueOf(testKey);
        final String[] ctrIds = getCtrIds(testKey, 2);

        // A one-slot array because the anonymous callback can only capture final locals. The
        // assert callback stores the console here.
        final Console[] cons = new Console[1];

        // ARRANGE
        // -- Pre-clean any data that may no longer be valid
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                clearExistingTruckVisit(testKey);
                clearExistingTransactions(testKey);
                clearActiveUnits(ctrIds);
            }
        });

        // ARRANGE
        // -- Create container and booking
        // -- Create lanes and consoles
        // -- Include ClearTruckFromLane task on trouble
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {

                Container ctr1 = null;
                try {
                    // getCtrIds asked for two ids, and only the second, index 1, is created as a
                    // container here.
                    ctr1 = Container.findOrCreateContainer(ctrIds[1], "4200", DataSourceEnum.TESTING);
                    ctr1.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
                    assertNotNull("contaainer not exist", ctr1);

                } catch (BizViolation inBizViolation) {
                    inBizViolation.printStackTrace();
                }

                EquipType type2200 = EquipType.findOrCreateEquipType("4200");
                Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MSK"));
                EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100L), type2200);

                createLanesAndConsoles(_agwGate);

                // Without this ON_TROUBLE task the lane and console assertions below would not
                // hold.
                RoadTestUtils.includeTask(_agwGate, false, "pregate", "ClearTruckFromLane", (String[][]) null, GateTaskTimingEnum.ON_TROUBLE);
            }
        });


        // ARRANGE
        // -- Create truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // ACT
        // -- Main process-truck request/response
        String processTruck = getMessageXml(testKey, "process-truck@pregate");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eResponse.getName());
        Element eProcessTruckResponse = eResponse.getChild("process-truck-response");
        Namespace ns = eProcessTruckResponse.getNamespace();
        assertNotNull("<process-truck-response>", eProcessTruckResponse);
        eTruckVisit = eProcessTruckResponse.getChild("truck-visit", ns);
        assertNotNull("<truck-visit> is missing", eTruckVisit);
        Attribute eTruckVisitKey = eTruckVisit.getAttribute("tv-key");
        assertNotNull("<process-truck-response> is missing", eTruckVisitKey);
        Long truckVisitGkey = new Long(eTruckVisitKey.getValue());

        // -- Point at the first transaction from process truck...
        Element eTransactions = eProcessTruckResponse.getChild("truck-transactions");
        List<Element> transactionElements = eTransactions.getChildren("truck-transaction");
        // get(0) throws if process-truck returned no transactions. Only the first one is troubled.
        Element eTransaction = transactionElements.get(0);
        Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

        // -- Process and trouble the first transaction
        String submitTransaction = getMessageXml(testKey, "submit-transaction@pregate").replace("%truckVisit_key%", tvGkey.toString());
        // Both placeholders in the template must be replaced before submitting, or the raw tokens
        // are sent.
        submitTransaction = submitTransaction.replace("%EQBKG_NBR%", "AGW");

        eResponse = submitTransactionWithTrouble(submitTransaction, null);

        // The transaction must already be submitted with trouble before it is moved to the trouble
        // state.
        proceedToTrouble(tranGkey, tvGkey);


        // ASSERT
        // -- Console has no lane selected and the lane holds no scan set or truck visit
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {

                cons[0] = Console.findConsole(_console1);
                assertNotNull(cons[0]);
                assertNull(cons[0].getHwLaneSelected());

                GateLane lane = GateLane.findGateLane(_pregateLane1.getLaneId(), _agwGate.getGateGkey());
                assertNotNull(lane);
                assertNull(lane.getLaneScanSet());
                assertNull(lane.getGatelnTruckVisit());


            }
        });

    }


    /**
     * Cancelling a transaction whose unit visit was retired before any in-gate event must finish
     * without error and set the visit back to S20_INBOUND.
     */
    public void testVerifyNPEWhenCancelTransaction() {
        final Long testKey = 804L;
        String testId = String.valueOf(testKey);
        String ctrId = getCtrId(testKey, 1);
        // One-slot arrays let the lambdas hand the booking and the visit key on to later sessions.
        final Booking[] bkg = new Booking[1];
        Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // The pattern is four-digit year, two-digit month and two-digit day, whatever the variable
        // name says. The date is three days ahead of now.
        String daysAhead3ddmmyyyy = df.format(daysAhead3);
        final Serializable[] ufvGkey = new Serializable[1];


        // ARRANGE
        sessionForYard1111().invokeRunnable(() -> {
            clearExistingTruckVisit(testKey);
            clearExistingTransactions(testKey);
            clearActiveUnit(ctrId);
        }).throwIfError();

        // ARRANGE
        sessionForYard1111().invokeRunnable(() -> {
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            LineOperator lineOp = LineOperator.findOrCreateLineOperator("MSK");
            bkg[0] = createBooking(testKey, lineOp);
            EquipmentOrderItem.findOrCreateOrderItem(bkg[0], Long.valueOf(100L), type2200);
            createDriver(testId, testId, testId, testId);
            createTruck(testId, testId, testId);
            RoadTestUtils.includeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "CreateNewContainer", (String[][]) null);
            RoadTestUtils.includeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "CreateContainerPreadvisedVisit", (String[][]) null);
            // Appointment creates the container and its preadvised visit. PlaceContainerOnTruck is
            // excluded at pregate for RE transactions.
            RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "PlaceContainerOnTruck");
        }).throwIfError();


        // ARRANGE
        try {
            Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment").replace("%date%", daysAhead3ddmmyyyy));
            assertNotNull(eResponseAppt);
            Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
            assertNotNull(eAppointmentResponse);
            assertAppointmentNbr(eAppointmentResponse);
        } catch (Exception inException) {
            LOGGER.warn("Exception occurred while creating Appointment:" + inException);
        }

        // ARRANGE :
        sessionForYard1111().invokeRunnable(() -> {
            Equipment eq = Equipment.findEquipment(ctrId);
            assertNotNull(eq);
            UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
            Unit unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), eq);
            assertNotNull(unit);

            LocalDate now = LocalDate.now();
            // java.sql.Date.valueOf gives midnight at the start of yesterday, so the unit's create
            // time moves back at least a day.
            Date onedayBefore = java.sql.Date.valueOf(now.minusDays(1));

            unit.setFieldValue(InvField.UNIT_CREATE_TIME, onedayBefore);

        }).throwIfError();


        // ARRANGE
        // -- Create truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // ARRANGE
        // -- Main submit-transaction request/response
        String submitTransaction = getMessageXml(testKey, "submit-transaction@pregate").replace("%truckVisit_key%", tvGkey.toString());
        // The booking number comes from the booking created in the arrange session, so that
        // session must have committed.
        submitTransaction = submitTransaction.replace("%EQBKG_NBR%", bkg[0].getEqboNbr());
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
        assertEquals("gate-response", eResponse.getName());
        Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
        assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);


        // ARRANGE
        // -- Fetch the transaction list and assert correct
        Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        List<Element> transactions = eTransactions.getChildren("truck-transaction");
        // Exactly one transaction is expected, and later steps use the first.
        assertEquals("Transaction count", 1, transactions.size());


        // ACT
        //-- Extract the first tran-key
        Element eTransaction = transactions.get(0);
        Namespace ns = eTransaction.getNamespace();
        final Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

        sessionForYard1111().invokeRunnable(() -> {
            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
            Unit tranUnit = tran.getTranUnit();
            assertNotNull(tranUnit);
            UnitFacilityVisit tranUfv = tran.getTranUfv();
            assertNotNull(tranUfv);
            ufvGkey[0] = tranUfv.getPrimaryKey();
            // The unit has no in-gate event yet; retire its visit
            ServicesManager servicesMgr = (ServicesManager) Roastery.getBean("servicesManager");
            // This is a precondition: the unit has no UNIT_IN_GATE event yet.
            IEvent event = servicesMgr.getMostRecentEvent(EventEnum.UNIT_IN_GATE, tranUnit);
            assertNull(event);

            RectifyParms parms = new RectifyParms();
            // Retiring the visit before the cancel sets up the state the cancel must handle. The
            // final assertion expects the cancel to return the visit to S20_INBOUND.
            parms.setUfvTransitState(UfvTransitStateEnum.S99_RETIRED);
            try {
                tranUfv.rectify(parms);
            } catch (BizViolation inBizViolation) {
                // A rectify failure is only printed. The visit then may not be retired, and the
                // final state check runs anyway.
                inBizViolation.printStackTrace();
            }

        }).throwIfError();


        // ACT - cancel the transaction
        sessionForYard1111().invokeRunnable(() -> {
            // The transaction is reloaded in a new session because the retire was committed in the
            // previous one.
            TruckTransaction transaction = TruckTransaction.hydrate(tranGkey);
            RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
            // throwIfError makes any exception raised by the cancel fail the test.
            roadManager.cancelTruckTransaction(transaction, null, false);

        }).throwIfError();

        // ASSERT - now truck transaction and ufv both should have updated status
        sessionForYard1111().invokeRunnable(() -> {

            TruckTransaction transaction = TruckTransaction.hydrate(tranGkey);
            assertNotNull(transaction);
            assertTrue("transaction status is not updated properly", TranStatusEnum.CANCEL.equals(transaction.getTranStatus()));

            // The key saved before the retire is used, since the transaction is not read back for
            // its visit here.
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            assertNotNull(ufv);
            assertTrue("UnitFacilityVisit status is not updated properly", UfvTransitStateEnum.S20_INBOUND.equals(ufv.getUfvTransitState()));

        }).throwIfError();

    }


}
