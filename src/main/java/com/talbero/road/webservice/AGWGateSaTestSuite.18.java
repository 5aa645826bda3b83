package com.talbero.road.webservice;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.ImportDeliveryOrder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import java.util.Date;
import java.util.List;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Gate web service scenarios. Each test derives its own key from getTestKey, and container ids,
 * truck visits and transactions are scoped by that key, so tests do not see each other's data.
 */
public class AGWGateSaTestSuite extends BaseGateWebservice2TestCase {


    /**
     * Drives one transaction through pregate, inspection, yard, outgate and confirmation. It
     * checks that confirmation completes the visit and that a repeated process-truck then finds no
     * active visit.
     */
    public void testProcessTruckWithTVRequiredAtLastStage() throws BizViolation {
        Long testKey = getTestKey(90);
        String testId = String.valueOf(testKey);
        String[] ctrIds = {getCtrId(testKey, 1)};

        // Leftover visits, transactions and units from an earlier run are removed in their own
        // session before setup starts.
        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        clearActiveUnits(ctrIds);
        endHibernate();
        try {
            startHibernateWithUser(getUserContext());

            LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");
            // The order and its 22P1 item use the same equipment type that the inspection below
            // records for the container.
            EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("AGW-" + testId, msk, FreightKindEnum.MTY);
            EquipType type22P1 = EquipType.findOrCreateEquipType("22P1");
            EquipmentOrderItem.findOrCreateOrderItem(ero, 1000L, type22P1);

            // Notes and truck position are stored as given. Direct data access is always closed
            // with endHibernate before any web service message is sent.
            RoadInspection inspection1 = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
            inspection1.setFieldValue(RoadField.INSP_EQTYP_ID, "22P1");
            inspection1.setFieldValue(RoadField.INSP_NOTES, "QAPOS#615.1;QAXAREA#L24;");
            inspection1.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 2);

            endHibernate();

            List<Element> msgs = getMessages(testId);


            // 1. Send create-truck-visit message

            String createTruckVisit = msgs.get(0).getText();
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            // If tv-key is missing, Long.valueOf throws NumberFormatException here, before the
            // truck visit lookup runs.
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));

            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().
                    get(TruckVisitDetails.class, tvGkey);
            assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
            endHibernate();
            // 2. Submit transaction at pregate.
            Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction@pregate"));

            // 3. Report stage-done at pregate.
            String stageDone = getMessageXml(testKey, "stage-done@pregate");
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);

            assertEquals("gate-response", eResponse.getName());
            Element eStageDoneResponse = eResponse.getChild("stage-done-response");
            assertNotNull("<stage-done-response>", eStageDoneResponse);
            eTruckVisit = eStageDoneResponse.getChild("truck-visit");
            assertNotNull("<truck-visit>", eTruckVisit);

            // 4. Submit transaction at Inspection.
            String submitTransactionAtInspection = getMessageXml(testKey, "submit-transaction@inspection");
            // This overload attaches the inspection submission to the transaction created at
            // pregate instead of creating a new one.
            submitTransaction(submitTransactionAtInspection,tranGkey);
            // 5. Report stage-done at Inspection.
            stageDone = getMessageXml(testKey, "stage-done@inspection");
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);
            assertEquals("gate-response", eResponse.getName());
            eStageDoneResponse = eResponse.getChild("stage-done-response");
            assertNotNull("<stage-done-response>", eStageDoneResponse);
            Element eTruckVisitStageDone = eStageDoneResponse.getChild("truck-visit");
            assertNotNull("<truck-visit>", eTruckVisitStageDone);
            // Inspection must end with status OK before the yard stage and outgate are run for the
            // same transaction.
            assertAttributeEquals(eTruckVisitStageDone, "status", "OK");

            submitYardStage(tranGkey, "1");

            // 6. Invoke process-truck at outgate.
            String processTruck = getMessageXml(testKey, "process-truck@outgate");
            Element processTruckResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
            assertEquals("gate-response", processTruckResponse.getName());
            Element eProcessTruckResponse = processTruckResponse.getChild("process-truck-response");
            assertNotNull("<process-truck-response>", eProcessTruckResponse);
            Element processTruckVisit = eProcessTruckResponse.getChild("truck-visit");
            assertNotNull("<truck-visit>", processTruckVisit);
            assertAttributeEquals(processTruckVisit, "status", "OK");

            // 7.  Invoke process-truck at Confirmation
            startHibernateAtYard1111();
            // Removes RejectTransactionNotConfirmed for RM transactions at confirmation before
            // that stage is invoked. The process-truck below is then expected to succeed and
            // complete the visit.
            RoadTestUtils.excludeTask(_gate, false, "confirmation", TranSubTypeEnum.RM, "RejectTransactionNotConfirmed");
            endHibernate();
            String processTruckAtConfirmation = getMessageXml(testKey, "process-truck@confirmation");
            invokeBasicWSOk(getUserContext(), _scopeIds, processTruckAtConfirmation);
            startHibernateWithUser(getUserContext());
            TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
            tvdtls = tran.getTranTruckVisit();
            assertEquals("Truck Visit Status", TruckVisitStatusEnum.COMPLETE, tvdtls.getTvdtlsStatus());
            endHibernate();

            // 8. Retry the process-truck.
            Element gateReponse = invokeBasicWS(getUserContext(), _scopeIds, processTruckAtConfirmation, MessageLevel.SEVERE, new PropertyKey[]{RoadPropertyKeys.GATE__NO_ACTIVE_TRUCK_VISIT_FOR_KEY});
            Element eProcessTruckNoTv = gateReponse.getChild("process-truck-response");
            Element eTvRepsonse = getTruckVisitElement(eProcessTruckNoTv);
            assertHasMessage(eTvRepsonse,RoadPropertyKeys.GATE__NO_ACTIVE_TRUCK_VISIT_FOR_KEY,MessageLevel.SEVERE);
        } finally {
            startHibernateWithUser(getUserContext());
            clearExistingTruckVisit(testKey);
            clearExistingTransactions(testKey);
            clearActiveUnits(ctrIds);
            endHibernate();
        }
    }
    /**
     * A transaction that ends in TROUBLE must still record the trucking company sent in the
     * message.
     */
    public void testTranTruckingCompanyForTrouble() throws BizViolation {
        Long testKey = getTestKey(91);
        String testId = String.valueOf(testKey);
        String ctrId = getCtrId(testKey, 1);
        String trkCompanyId = getTrkcId(testKey);

        // Clean up before the test
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);

        // Trucking company to be sent in the message
        TruckingCompany.findOrCreateTruckingCompany(trkCompanyId);

        // Create something to pickup
        LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
        // The line is flagged to use PIN numbers, and the unit gets a PIN in its routing below, so
        // PIN handling applies to this pickup.
        mol.setFieldValue(ArgoRefField.LINEOP_USE_PIN_NBR, Boolean.TRUE);
        // Any active unit with this id is purged first, so the yard-born unit created below is the
        // only active one.
        Unit unit = findActiveUnit(ctrId);
        if (unit != null) {
            unit.purge();
        }
        Container ctr = findOrCreateTestContainer(ctrId, "2200");
        UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, testId, "AGWGateSaTestSuite.testTranTruckingCompanyForTrouble");
        unit = ufv.getUfvUnit();
        // The pickup unit is an import FCL of line MOL.
        unit.updateCategory(UnitCategoryEnum.IMPORT);
        unit.updateFreightKind(FreightKindEnum.FCL);
        unit.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, mol);
        unit.getUnitRouting().setRtgPinNbr(String.valueOf(5199));
        endHibernate();

        List<Element> msgs = getMessages(testId);

        // 1. Send create-truck-visit message
        String createTruckVisit = msgs.get(0).getText();
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild(
            "create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        startHibernateWithUser(getUserContext());
        TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class,
            tvGkey);
        assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
        endHibernate();

        // 2. Send transaction
        String submitTransaction = msgs.get(1).getText();
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
        assertEquals("gate-response", eResponse.getName());
        Element eSubmitTransactionResponse = eResponse.getChild(
            "submit-transaction-response");
        assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
        Namespace ns = eSubmitTransactionResponse.getNamespace();
        Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        List<Element> transactions = (List<Element>) eTransactions.getChildren("truck-transaction");
        // Exactly one transaction must be returned for the single submitted message.
        assertEquals("Transaction element count", 1, transactions.size());
        Element eTransaction = transactions.get(0);
        assertAttributeEquals(eTransaction, "status", "TROUBLE");
        Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key",
                ns);
        assertNotNull(tranGkey);

        startHibernateWithUser(getUserContext());
        TruckTransaction truckTransaction = (TruckTransaction) Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);
        // The trucking company is read from the stored transaction, not from the response XML.
        assertNotNull(truckTransaction.getTranTruckingCompany());
        assertEquals(trkCompanyId, truckTransaction.getTranTruckingCompany().getBzuId());
        endHibernate();
    }

    /**
     * The routing in the submit-transaction response must carry OAK as pol and LAX as pod, taken
     * from the routing points set up here.
     */
    public void testTranWithRouting() throws BizViolation {
        Long testKey = getTestKey(92);
        String testId = String.valueOf(testKey);
        String ctrId = getCtrId(testKey, 1);
        String trkCompanyId = getTrkcId(testKey);

        String pod1 = "OAK";
        String pod1Unloc = "USOAK";
        String pod2 = "LAX";
        String pod2Unloc = "USLAX";

        // Set up the line, a vessel visit and the routing points
        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
        assertNotNull(line);
        // The vessel visit for MSC is created under testId, the same id used to fetch this test's
        // messages.
        CarrierVisit cv = createVesselVisitDetails(line, testId);
        assertNotNull(cv);
        RoutingPoint oak = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
        RoutingPoint lax = RoutingPoint.findOrCreateRoutingPoint("LAX", "USLAX");
        assertNotNull(oak);
        assertNotNull(lax);
        endHibernate();

        // Clean up before the test
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);

        // Trucking company to be sent in the message
        TruckingCompany.findOrCreateTruckingCompany(trkCompanyId);

        line.setFieldValue(ArgoRefField.LINEOP_USE_PIN_NBR, Boolean.TRUE);
        Unit unit = findActiveUnit(ctrId);
        if (unit != null) {
            unit.purge();
        }
        endHibernate();

        List<Element> msgs = getMessages(testId);

        // 1. Send create-truck-visit message
        String createTruckVisit = msgs.get(0).getText();
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild(
            "create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        startHibernateWithUser(getUserContext());
        TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class,
            tvGkey);
        assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
        endHibernate();

        // 2. Send transaction
        String submitTransaction = msgs.get(1).getText();
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
        assertEquals("gate-response", eResponse.getName());
        Element eSubmitTransactionResponse = eResponse.getChild(
            "submit-transaction-response");
        assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
        Namespace ns = eSubmitTransactionResponse.getNamespace();
        Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        List<Element> transactions = (List<Element>) eTransactions.getChildren("truck-transaction");
        assertEquals("Transaction element count", 1, transactions.size());
        Element eTransaction = transactions.get(0);
        assertAttributeEquals(eTransaction, "status", "OK");
        Element eRouting = eTransaction.getChild("container").getChild("routing");
        assertNotNull(eRouting);
        Attribute pol = eRouting.getAttribute("pol");
        Attribute pod = eRouting.getAttribute("pod");
        // Point ids are compared rather than UN/LOCODEs; the attributes must hold OAK and LAX.
        assertEquals(oak.getPointId(), pol.getValue());
        assertEquals(lax.getPointId(), pod.getValue());

        endHibernate();
    }

    /**
     * With a truck visit appointment, a pregate transaction that goes to TROUBLE must still move
     * both the truck visit appointment and the transaction's appointment to USED.
     */
    public void testUpdateAppointmentStateToUsedOnTrouble() {
        Long testKey = getTestKey(93);
        final String number = "IDO11";
        // These stay null until each appointment is created. The finally block passes them on as
        // they are.
        Long apptNbr = null;
        Long tvApptNbr = null;
        ImportDeliveryOrder ido = null;
        int nextday = 1;
        String ctrNbr = getCtrId(testKey, 1);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        Unit unitPrimary = findActiveUnit(ctrNbr);
        if (unitPrimary != null) {
            unitPrimary.purge();
        }
        endHibernate();

        // Create a container and its equivalent Ido that the user will use as their import container
        startHibernateWithUser(getUserContext());
        String trkcId = "TRKC-" + testKey;
        TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(trkcId);
        trkc.setBzuName("TRKC-" + testKey + " long name");
        try {
            findOrCreateTestContainer(ctrNbr, "2200");
            ScopedBizUnit lineOperator = LineOperator.findOrCreateLineOperator("MSC");
            ido = ImportDeliveryOrder.findOrCreate(lineOperator, number);
        } catch (BizViolation inBizViolation) {
            // A BizViolation during setup fails the test through failOnException instead of
            // propagating.
            failOnException(inBizViolation);
        }

        // Create a booking
        createBookingForEquipmentType(testKey, "2200", getLineId(testKey));

        // Enable UpdateAppointmentStateToUsed at pregate on submit and on trouble
        RoadTestUtils.includeTask(_gate, false, "pregate", TranSubTypeEnum.RE, "UpdateAppointmentStateToUsed", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
        // The task runs at both ON_SUBMIT and ON_TROUBLE timing. The seal check below sends this
        // RE transaction to TROUBLE, so the appointment checks at the end depend on the ON_TROUBLE
        // entry.
        RoadTestUtils.includeTask(_gate, false, "pregate", TranSubTypeEnum.RE, "UpdateAppointmentStateToUsed", (String[][]) null, GateTaskTimingEnum.ON_TROUBLE);
        // Include the seal check so that the transaction goes to trouble at pregate
        RoadTestUtils.includeTask(_gate, false, "pregate", TranSubTypeEnum.RE, "RejectContainerSeal2Required", (String[][]) null);
        endHibernate();
        try {

            Date apptDateWithTime = getDate(nextday, 9, 30, 0, 0).getTime();
            String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
            // Characters 0 to 9 become the date and characters from index 11 on become the time.
            // The character at index 10 is dropped, so the formatted value must have exactly one
            // separator there.
            String apptDate = apptDateWithTimeStr.substring(0, 10);
            String apptTime = apptDateWithTimeStr.substring(11);

            // Send create-appointment message
            String createAppointment = getMessageXml(testKey, "create-appointment").replace("%apptDate%", apptDate).replace("%apptTime%", apptTime);
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createAppointment);
            Element eAppointmentResponse = eResponse.getChild("create-appointment-response");
            apptNbr = assertAppointmentNbr(eAppointmentResponse);
            Element eImportDeliveryOrder = getImportDeliveryOrderElement(eAppointmentResponse);
            assertNotSame(eImportDeliveryOrder.getAttributeValue("ido-number"), number);

            // Send create-tv-appointment message
            String createTruckVisitAppointment = getMessageXml(testKey, "create-tv-appointment").replace("%apptNbr%", apptNbr.toString()).replace("%apptDate%", apptDate).replace("%apptTime%", apptTime);
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisitAppointment);

            eAppointmentResponse = eResponse.getChild("create-truck-visit-appointment-response");
            tvApptNbr = assertAppointmentNbr(eAppointmentResponse);

            // Invoke process-truck at pregate with the truck visit appointment
            String processTruckAtIngate = getMessageXml(testKey, "process-truck@pregate").replace("%tvApptNbr%", tvApptNbr.toString());
            // Both level and keys are passed as null, so the call itself does not require an OK
            // outcome. The transaction is expected to come back as TROUBLE, and that is asserted
            // afterwards.
            Element eGateResponse = invokeBasicWS(getUserContext(), _scopeIds, processTruckAtIngate, null, null);
            Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
            assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

            Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit");
            String vTvKey = eTruckVisit.getAttribute("tv-key").getValue();

            Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
            assertNotNull("truck-transactions", eTruckTransactions);
            Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
            assertNotNull("truck-transaction", eTruckTransaction);
            String tranStatus = eTruckTransaction.getAttribute("status").getValue();
            assertEquals("TROUBLE", tranStatus);
            String tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();
            startHibernateWithUser(getUserContext());
            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
            TruckVisitAppointment tva = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
            // The truck visit appointment is looked up by number and the transaction's appointment
            // is read through the transaction; both must be USED.
            assertTrue(AppointmentStateEnum.USED.equals(tva.getApptState()));
            assertNotNull(tran.getTranAppointment());
            assertTrue(AppointmentStateEnum.USED.equals(tran.getTranAppointment().getApptState()));
        } finally {

            // Appointments are cleared by the numbers captured above, which are still null if
            // their creation step did not run.
            startHibernateWithUser(getUserContext());
            clearExistingTruckVisit(testKey);
            clearExistingTransactions(testKey);
            clearAppointments(new Long[]{apptNbr});
            clearTVAppointment(tvApptNbr, testKey.toString());
            endHibernate();
        }


    }
}
