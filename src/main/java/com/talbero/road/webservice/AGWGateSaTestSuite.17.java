package com.talbero.road.webservice;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import java.util.Date;
import java.util.List;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;

public class AGWGateSaTestSuite extends BaseGateWebservice2TestCase {

    /**
     * Cancelling a transaction with auto cancel of the truck visit enabled reverts the
     * truck visit appointment state from USED to CREATED.
     */
    public void testRevertTvApptStateOnCancel() {

        // The test key feeds every container id, trucking company id and message template below,
        // so ids from other tests using other keys do not collide with these.
        final Long testKey = getTestKey(89);
        Long apptNbr = null;
        Long tvApptNbr = null;
        final int nextday = 1;

        final String ctrNbr = getCtrId(testKey, 1);

        // Cleanup
        startHibernateWithUser(getUserContext());

        // Leftovers from an earlier run with the same key are removed in their own session and
        // committed before any setup starts.
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        Unit unitPrimary = findActiveUnit(ctrNbr);
        if (unitPrimary != null) {
            unitPrimary.purge();
        }
        endHibernate();

        startHibernateWithUser(getUserContext());
        final String trkcId = "TRKC-" + testKey;
        final TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(trkcId);
        trkc.setBzuName("TRKC-" + testKey + " long name");

        try {
            findOrCreateTestContainer(ctrNbr, "2200");
        } catch (BizViolation inBizViolation) {
            failOnException(inBizViolation);
        }
        EquipmentOrderItem bkgi = createBookingForEquipmentType(testKey, "2200", getLineId(testKey));
        EquipmentOrder.resolveEqoFromEqbo(bkgi.getEqboiOrder());
        // The RE pregate task that marks the truck visit appointment USED must be included, both
        // plainly and with ON_SUBMIT timing. Without it the USED check before the cancel fails.
        RoadTestUtils.includeTask(_gate, false, "pregate", TranSubTypeEnum.RE, "UpdateAppointmentStateToUsed", (String[][]) null);
        RoadTestUtils.includeTask(_gate, false, "pregate", "UpdateAppointmentStateToUsed", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        try {
            // Create appointment
            final Date apptDateWithTime = getDate(nextday, 9, 30, 0, 0).getTime();
            final String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
            // The first ten characters of the formatted value become the date and everything after
            // index 10 becomes the time. The character at index 10 is dropped as the separator.
            final String apptDate = apptDateWithTimeStr.substring(0, 10);
            final String apptTime = apptDateWithTimeStr.substring(11);
            final String createAppointment = getMessageXml(testKey, "create-appointment").replace("%apptDate%", apptDate).replace("%apptTime%", apptTime);
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createAppointment);
            Element eAppointmentResponse = eResponse.getChild("create-appointment-response");

            apptNbr = assertAppointmentNbr(eAppointmentResponse);

             /* -  Create truck visit appointment */
            final String createTruckVisitAppointment = getMessageXml(testKey, "create-tv-appointment")
                    .replace("%apptNbr%", apptNbr.toString())
                    .replace("%apptDate%", apptDate)
                    .replace("%apptTime%", apptTime);
            // The truck visit appointment is tied to the appointment just created through
            // %apptNbr%, and it uses the same date and time.
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisitAppointment);
            eAppointmentResponse = eResponse.getChild("create-truck-visit-appointment-response");
            tvApptNbr = assertAppointmentNbr(eAppointmentResponse);

            // In-Gate the transaction
            final String processTruckAtIngate = getMessageXml(testKey, "process-truck@pregate").replace("%tvApptNbr%", tvApptNbr.toString());
            Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruckAtIngate);
            assertEquals("gate-response", eGateResponse.getName());
            Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
            assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
            Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit");
            String tvGkey = eTruckVisit.getAttribute("tv-key").getValue();
            Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
            assertNotNull("truck-transactions", eTruckTransactions);

            Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
            assertNotNull("truck-transaction", eTruckTransaction);

            String tranStatus = eTruckTransaction.getAttribute("status").getValue();
            assertEquals("OK", tranStatus);

            String tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();

            // Enable auto cancel of the truck visit
            startHibernateWithUser(getUserContext());

            ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
            // Auto cancel is persisted at operator scope before the cancel. With it on, cancelling
            // the only transaction is expected to revert the appointment.
            cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT, true, ArgoScope.OPERATOR, getOpr1().getOprGkey());

            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));

            TruckVisitAppointment tva = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
            // This precondition proves pregate consumed the appointment. Without it, the CREATED
            // check after the cancel would prove nothing.
            assertTrue(AppointmentStateEnum.USED.equals(tva.getApptState()));

            RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
            try {
                rm.cancelTruckTransaction(tran, null, false);
            } catch (BizViolation inBizViolation) {
                failOnException(inBizViolation);
            }
            // The cancel is committed here, and the state is read back in a fresh session so the
            // assertion sees persisted data.
            endHibernate();

            startHibernateAtYard1111();
            // Check if the value of appointment has been reverted
            tva = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
            assertTrue(AppointmentStateEnum.CREATED.equals(tva.getApptState()));
            endHibernate();

            // In-Gate the transaction
            eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruckAtIngate);
            assertEquals("gate-response", eGateResponse.getName());
            eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
            assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
            eTruckVisit = eProcessTruckResponse.getChild("truck-visit");
            tvGkey = eTruckVisit.getAttribute("tv-key").getValue();
            eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
            assertNotNull("truck-transactions", eTruckTransactions);

            eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
            assertNotNull("truck-transaction", eTruckTransaction);

            tranStatus = eTruckTransaction.getAttribute("status").getValue();
            assertEquals("OK", tranStatus);

            // The key of the new transaction is kept so that the second cancel acts on it and not
            // on the one already cancelled.
            tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();

            // Disable auto cancel of the truck visit
            startHibernateWithUser(getUserContext());

            cp = (ConfigProvider) Roastery.getBean("configProvider");
            // Auto cancel is switched off again so this setting does not carry into other tests
            // run under the same operator.
            cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT, false, ArgoScope.OPERATOR, getOpr1().getOprGkey());

            tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));

            tva = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
            assertTrue(AppointmentStateEnum.USED.equals(tva.getApptState()));

            try {
                // With auto cancel off, the truck visit is cancelled explicitly after its
                // transaction. That leaves nothing open for the cleanup.
                rm.cancelTruckTransaction(tran, null, false);
                TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(Long.valueOf(tvGkey));
                assertNotNull(tvdtls);
                tvdtls.cancelTruckVisit();
            } catch (BizViolation inBizViolation) {
                failOnException("",inBizViolation);
            }
            endHibernate();
        } finally {
            // apptNbr or tvApptNbr may still be null here if the test failed before the matching
            // appointment was created.
            startHibernateWithUser(getUserContext());
            clearExistingTruckVisit(testKey);
            clearExistingTransactions(testKey);
            clearAppointments(new Long[]{apptNbr});
            clearTVAppointment(tvApptNbr, testKey.toString());
            endHibernate();
        }

    }

    /**
     * Test Process Truck at Out Gate with Setting with TVFinder.
     */
    public void testProcessTruckAtOutGateWithTVFindSetting() throws BizViolation {
        final Long testKey = getTestKey(87);
        final String testId = String.valueOf(testKey);
        final String[] ctrIds = getCtrIds(testKey, 1);
        final String[] chsIds = new String[]{getChsId(testKey, 1)};
        String eroNbr = null;

        startHibernateWithUser(getUserContext());

        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        clearActiveUnits(ctrIds);

        endHibernate();

        startHibernateWithUser(getUserContext());

        // The truck visit is identified by truck tag. The out-gate message therefore has to find
        // the visit created below through that field, and the last assertion checks this.
        setSetting(RoadConfig.TRUCK_VISIT_IDENTIFIER_FIELD_ID, "TRUCK_TAG_ID");

        Container ctr = Container.findOrCreateContainer(ctrIds[0], "4200", DataSourceEnum.TESTING);
        ctr.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
        assertNotNull("contaainer not exist", ctr);

        LineOperator mskLine = LineOperator.findOrCreateLineOperator("MSK");
        EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(testKey, mskLine);
        assertNotNull(edo);
        eroNbr = edo.getEqboNbr();

        EquipType type4200 = EquipType.findOrCreateEquipType("2200");
        EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(edo, 1000L, type4200);

        // Create a yard unit for the container & assign it to the order item
        UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
        // A yard unit for the container is assigned to the order item, so the DM transaction set
        // up later has a unit on that order to deliver.
        UnitFacilityVisit ufv = umgr.createYardBornUnit(
                ContextHelper.getThreadFacility(), ctr,testId, "AGWGateSaTestSuite.testDriverHazardCertification");
        Unit unit = ufv.getUfvUnit();
        unit.assignToOrder(eqoi, unit.getPrimaryEq());

        // Empty selection at pregate is left out because the container, chassis and order are
        // written straight onto the transaction below.
        RoadTestUtils.excludeTask(_gate, false, "pregate", TranSubTypeEnum.DM, "SelectEmptyContainer");
        // The out-gate scanned-number check is left out so that the container set on the
        // transaction directly is not rejected.
        RoadTestUtils.excludeTask(_gate,
                false,
                "outgate",
                "RejectScannedContainerNbrMismatch (validation)",
                GateTaskTimingEnum.VALIDATION);

        endHibernate();

        // Verify that the truck-visit can be created with transactions.
        final String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        // This key is the expected result of the out-gate lookup at the end.
        final Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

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
        // The value is parsed only to make the test fail with NumberFormatException when tv-key is
        // not numeric. The result is discarded.
        new Long(eTruckVisitKey.getValue());

        Element eTransactions = eProcessTruckResponse.getChild("truck-transactions");
        List<Element> transactionElements = eTransactions.getChildren("truck-transaction");
        // Only the first transaction is used. An empty list fails here with
        // IndexOutOfBoundsException.
        Element eTransaction = transactionElements.get(0);
        Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
        startHibernateAtYard1111();

        // The transaction is turned into a finished DM delivery and pointed at the outgate. This
        // skips the pregate tasks the test does not exercise.
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        tran.setTranSubType(TranSubTypeEnum.DM);
        tran.setTranCtrNbr(ctrIds[0]);
        tran.setTranChsNbr(chsIds[0]);
        tran.setTranCtrTruckPosition(2);
        tran.setTranCtrGrossWeight(25000.00);
        tran.setTranEqo(edo);
        tran.setTranEqoItem(eqoi);
        tran.setTranNotes("QAPOS#123");
        tran.setTranNextStageId("outgate");
        tran.setTranStatus(TranStatusEnum.OK);
        HibernateApi.getInstance().saveOrUpdate(tran);

        TruckVisitDetails truckVisitDetails = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        // The visit's next stage has to match the transaction's. Otherwise the out-gate message
        // does not find the visit at the outgate stage.
        truckVisitDetails.setNextStageId("outgate");

        endHibernate();

        processTruck = getMessageXml(testKey, "process-truck@outgate");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eResponse.getName());
        eProcessTruckResponse = eResponse.getChild("process-truck-response");
        assertNotNull("<process-truck-response>", eProcessTruckResponse);
        eTruckVisit = eProcessTruckResponse.getChild("truck-visit", ns);
        assertNotNull("<truck-visit> is missing", eTruckVisit);
        eTruckVisitKey = eTruckVisit.getAttribute("tv-key");
        assertNotNull("<process-truck-response> is missing", eTruckVisitKey);

        // Expect the out-gate truck visit to be the one created before.
        assertEquals(tvGkey, Long.valueOf(eTruckVisit.getAttributeValue("tv-key")));
    }

    /**
     * Test a generated seal nbr is stored in Unit at pregate and cleared at inspection
     */
    public void testSealUpdate() throws BizViolation {
        final Long testKey = getTestKey(88);
        final String testId = String.valueOf(testKey);
        final String[] ctrIds = getCtrIds(testKey, 1);
        String eroNbr = null;

        startHibernateWithUser(getUserContext());

        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        clearActiveUnits(ctrIds);

        endHibernate();

        startHibernateWithUser(getUserContext());

        Container ctr1 = Container.findOrCreateContainer(ctrIds[0], "4200", DataSourceEnum.TESTING);
        ctr1.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
        assertNotNull("container not exist", ctr1);

        LineOperator mskLine = LineOperator.findOrCreateLineOperator("MSK");
        Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("POPEYE"));

        EquipType type4200 = EquipType.findOrCreateEquipType("4200");
        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type4200);

        // ApplyContainerSeals runs on RE submit at both stages. At pregate it stores a seal number
        // on the unit, and at inspection it is expected to clear it.
        RoadTestUtils.includeTask(_gate, false, "pregate", TranSubTypeEnum.RE, "ApplyContainerSeals", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
        RoadTestUtils.includeTask(_gate, false, "inspection", TranSubTypeEnum.RE, "ApplyContainerSeals", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);

        endHibernate();

        final String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        final Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // The submit message is bound to the visit just created through its tv-key.
        String submitTransaction = getMessageXml(testKey, "submit-transaction@pregate").replace("%truckVisit_key%", tvGkey.toString());
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
        assertEquals("gate-response", eResponse.getName());
        Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
        assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
        Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        List<Element> transactions = eTransactions.getChildren("truck-transaction");
        // Exactly one transaction is expected. The seal checks read the unit of that transaction
        // only.
        assertEquals("Transaction element count", 1, transactions.size());
        Element eTransaction = transactions.get(0);
        assertAttributeEquals(eTransaction, "status", "OK");
        Namespace ns = eTransaction.getNamespace();
        Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
        // A new session is opened so the unit is read as the web-service call left it.
        startHibernateAtYard1111();

        // Check if Unit is sealed
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        Unit tranUnit = tran.getTranUnit();
        assertNotNull(tranUnit.getUnitSealNbr1());
        assertTrue(tranUnit.getUnitIsCtrSealed());
        endHibernate();

        // Complete the PRE GATE stage
        String stageDone = getMessageXml(testKey, "stage-done@pregate").replace("%truckVisit_key%", tvGkey.toString());
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);

        // Submit an INSPECTION GATE and check the seal nbr 1 of Unit which will be null
        submitTransaction = getMessageXml(testKey, "submit-transaction@inspection").replace("%truckVisit_key%", tvGkey.toString());
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);

        // The unit is reloaded in a fresh session after the inspection submit so the cleared seal
        // is seen.
        startHibernateAtYard1111();

        // Check that Unit is no longer sealed
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        tranUnit = tran.getTranUnit();
        assertNull(tranUnit.getUnitSealNbr1());
        assertFalse(tranUnit.getUnitIsCtrSealed());

        endHibernate();
    }
}
