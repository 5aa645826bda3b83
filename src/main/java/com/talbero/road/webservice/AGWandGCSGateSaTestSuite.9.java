package com.talbero.road.webservice;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import org.apache.commons.lang.time.DateUtils;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Gate web service tests run against the gate held in _agwGate. Each test uses its own testKey
 * (821 to 825) to pick its message XML and to derive its trucking company, driver, truck and
 * container ids.
 */
@SuppressWarnings({"OverlyLongMethod", "MethodCanBeVariableArityMethod", "UnnecessaryLocalVariable", "unused"})
public class AGWandGCSGateSaTestSuite extends BaseGateWebservice2TestCase {

    private Gate _agwGate;

    public void testVerifyCtrPickBasedOnSizeGroupHeight() {
        final Long testKey = 821L;
        final String testId = String.valueOf(testKey);
        final LineOperator[] line = new LineOperator[1];
        final EquipmentDeliveryOrder[] edo = new EquipmentDeliveryOrder[1];
        final String ctrId = "TEST1231237";
        // Clears any active unit left on this container id so the pick below starts from a single
        // fresh yard unit.
        sessionForYard1111().invokeRunnable(() -> clearActiveUnit("TEST1231237")).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
            Truck.findOrCreate(testId, testId, null, null, null, null);
            assertNotNull("Gate Not found", _agwGate);
            line[0] = LineOperator.findOrCreateLineOperator("MSK");
            EquipType.findOrCreateEquipType("2200");
            edo[0] = createEquipmentDeliveryOrder(testKey, line[0]);
            // Two order items differ only in length (20 and 40, both GP and 86 height). The
            // assertions at the end expect the transaction to get an order item and the 2200
            // container, which is the only container created here.
            EquipmentOrderItem.findOrCreateOrderItem(edo[0], 100L, EquipNominalLengthEnum.NOM20, EquipIsoGroupEnum.GP, EquipNominalHeightEnum.NOM86);
            EquipmentOrderItem.findOrCreateOrderItem(edo[0], 100L, EquipNominalLengthEnum.NOM40, EquipIsoGroupEnum.GP, EquipNominalHeightEnum.NOM86);
            final Equipment ctr1 = InventoryTestUtils.createContainer(ctrId, "2200");
            InventoryTestUtils.createInYardUfv(ctr1, "K13.2");
        }).throwIfError();
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        String submitTransaction = getMessageXml(testKey, "submit-transaction");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
        assertEquals("gate-response", eResponse.getName());
        Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
        assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
        Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        List<Element> transactions = eTransactions.getChildren("truck-transaction");
        // Exactly one transaction is expected; get(0) below relies on that count.
        assertEquals("Transaction count", 1, transactions.size());
        Element eTransaction = transactions.get(0);
        Namespace ns = eTransaction.getNamespace();
        Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
        // Entities are reloaded by key in a new session, because only keys come back from the web
        // service response.
        sessionForYard1111().invokeRunnable(() -> {
            final TruckTransaction transaction = TruckTransaction.hydrate(tranGkey);
            assertNotNull(transaction.getTranEqoItem());
            assertEquals("2200", transaction.getTranCtrTypeId());
        }).throwIfError();
    }

    // Reuses the carrier service named after the line, or creates it, then creates a test vessel
    // visit, marks it arrived and adds a call at OAK. Only the gkey is returned, so callers can
    // hydrate the visit in their own session.
    private Long createCarrierVisit(String inLineId, String inVesId1, String inVcId) {
        // A one-element array lets the lambda hand back the key, since captured locals must be
        // effectively final.
        final Long[] cvGkey = new Long[1];
        //create carrier visit
        sessionForYard1111().invokeRunnable(() -> {
            final CarrierService[] service = {CarrierService.findCarrierService(inLineId)};
            if (service[0] == null) {
                service[0] = CarrierService.createCarrierService(inLineId, inLineId, LocTypeEnum.VESSEL, getCarrierItinerary1());
            }
            //create V1
            final VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
            final CarrierVisit cv = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(),
                    inVcId, service[0].getSrvcId(), inLineId, inVesId1, inVesId1, inVesId1, inVesId1, inVesId1, inLineId + "29", inLineId + "30", null);
            assertNotNull("CarrierVisit not found", cv);
            cv.arriveToFacility(ArgoUtils.timeNow());
            final VisitDetails visitDetails1 = cv.getCvCvd();
            assertNotNull("Vessel visit details is null", visitDetails1);
            visitDetails1.getCvdItinerary().addCarrierCall("OAK", "1", "O", new String[]{"LYT", "LAX", "SIN", "HKG"});
            cvGkey[0] = cv.getCvGkey();
        }).throwIfError();
        return cvGkey[0];
    }

    public void testRejectAppointmentForHazTranWithNoBkgHaz() {
        final Long testKey = 822L;
        final String testId = String.valueOf(testKey);
        final LineOperator[] line = new LineOperator[1];
        final String[] ctrIds = getCtrIds(testKey, 1);
        final Booking[] bkg = new Booking[]{null};
        // The appointment date is three days after the run time, so it stays in the future. The
        // format is yyyy-MM-dd, and it replaces %date% in the request.
        final Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        final String daysAhead3ddmmyyyy = df.format(daysAhead3);

        sessionForYard1111().invokeRunnable(() -> clearActiveUnits(ctrIds)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
            Truck.findOrCreate(testId, testId, null, null, null, null);
            assertNotNull("Gate Not found", _agwGate);
            line[0] = LineOperator.findOrCreateLineOperator("MSK");
            InventoryTestUtils.createContainer(ctrIds[0], "2200");
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            bkg[0] = createBooking(testKey, line[0]);
            EquipmentOrderItem.findOrCreateOrderItem(bkg[0], 100L, type2200);
            //Ensure pregate appt tasks:
            RoadTestUtils.includeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "CreateNewContainer", (String[][]) null);
            RoadTestUtils.includeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "CreateContainerPreadvisedVisit", (String[][]) null);
            RoadTestUtils.includeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "RejectTranNotMatchingNonHazardBooking", (String[][]) null);

        }).throwIfError();
        String createApp = getMessageXml(testKey, "create-appointment")
                .replace("%date%",daysAhead3ddmmyyyy);
        invokeBasicWS(getUserContext(), _scopeIds, createApp, MessageLevel.SEVERE, new PropertyKey[]{RoadPropertyKeys.GATE__NON_HAZARD_BOOKING});
    }

    public void testVerifyApptIsoType() {
        final Long testKey = 823L;
        final String testId = String.valueOf(testKey);
        final String lineId = "MSC";
        final String cvId = "MSKD";
        final String vcId = "MVD";
        final LineOperator[] line = new LineOperator[1];
        // Only ctrIds[0] and ctrIds[2] get container records below. Appointment 2 uses ctrIds[1]
        // and is expected to end up with no equipment type, while appointments 1 and 3 take 2200
        // from their containers.
        final String[] ctrIds = getCtrIds(testKey, 3);
        final Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        final String daysAhead3ddmmyyyy = df.format(daysAhead3);
        Long apptNbr1 = null, apptNbr2 = null, apptNbr3 = null;
        final String trkcId = testId;

        sessionForYard1111().invokeRunnable(() -> clearActiveUnits(ctrIds)).throwIfError();
        try {
            // These literals match lineId and cvId above.
            final Long cvGkey = createCarrierVisit("MSC", "MSKD", vcId);
            sessionForYard1111().invokeRunnable(() -> {
                final TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany(trkcId);
                Truck.findOrCreate(testId, testId, truckingCompany, testId, false);
                final CarrierVisit ibCv = CarrierVisit.hydrate(cvGkey);
                assertNotNull("Inbound not found", ibCv);
                CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
                line[0] = LineOperator.findOrCreateLineOperator("MSC");
                final Container ctr1 = findOrCreateTestContainer(ctrIds[0], "2200", line[0].getBzuGkey());
                assertNotNull(ctr1);
                final Container ctr2 = findOrCreateTestContainer(ctrIds[2], "2200", line[0].getBzuGkey());
                assertNotNull(ctr2);
                EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
                final Booking bkg = Booking.findOrCreateBooking("APPT-823", LineOperator.findOrCreateLineOperator("MSC"), ibCv, FreightKindEnum.FCL, rp, null, null, UnitCategoryEnum.EXPORT);
                EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
                //Exclude these task so our tran doesn't fail
                RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "SelectOrderItem");
                RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "RejectOrderItemRequiredForRcv");
            }).throwIfError();

            apptNbr1 = postAppointment(testKey, "create-appointment1", daysAhead3ddmmyyyy, ctrIds[0]);
            // apptNbr1 is reassigned after its declaration, so the lambda needs an effectively
            // final copy.
            final Long finalAppointmentNbr = apptNbr1;
            sessionForYard1111().invokeRunnable(() -> {
                GateAppointment appt1 = GateAppointment.findGateAppointment(finalAppointmentNbr);
                assertNotNull(appt1);
                assertNotNull(appt1.getGapptCtrEquipType());
                assertEquals("Iso type mismatch", "2200", appt1.getGapptCtrEquipType().getEqtypId());
            }).throwIfError();

            apptNbr2 = postAppointment(testKey, "create-appointment2", daysAhead3ddmmyyyy, ctrIds[1]);
            final Long finalAppointmentNbr2 = apptNbr2;
            sessionForYard1111().invokeRunnable(() -> {
                GateAppointment appt2 = GateAppointment.findGateAppointment(finalAppointmentNbr2);
                assertNotNull(appt2);
                assertNull(appt2.getGapptCtrEquipType());
            }).throwIfError();

            apptNbr3 = postAppointment(testKey, "create-appointment3", daysAhead3ddmmyyyy, ctrIds[2]);
            final Long finalAppointmentNbr3 = apptNbr3;
            sessionForYard1111().invokeRunnable(() -> {
                GateAppointment appt3 = GateAppointment.findGateAppointment(finalAppointmentNbr3);
                assertNotNull(appt3);
                assertNotNull(appt3.getGapptCtrEquipType());
                assertEquals("Iso type mismatch", "2200", appt3.getGapptCtrEquipType().getEqtypId());
            }).throwIfError();
        } finally {
            clearAppointments(new Long[]{apptNbr1});
            clearAppointments(new Long[]{apptNbr2});
            clearAppointments(new Long[]{apptNbr3});
        }
    }

    public void testProcessTroubleTranForUsedAppt() {
        final Long testKey = 824L;
        final String testId = String.valueOf(testKey);
        final LineOperator[] line = new LineOperator[1];
        final String[] ctrIds = getCtrIds(testKey, 1);
        final Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        final String daysAhead3ddmmyyyy = df.format(daysAhead3);
        Long apptNbr1 = null;
        // This holds the primary key as a Serializable, which is what getPrimaryKey returns, so
        // the second submission can reference the first transaction.
        final Serializable[] tranGkey = new Serializable[]{null};
        cleanupData(testKey, ctrIds);
        sessionForYard1111().invokeRunnable(() -> {
            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
            findOrCreateTestContainer(ctrIds[0], "2200");
            CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(Objects.requireNonNull(ContextHelper.getThreadFacility()), "VV-824");
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
            final Booking bkg = Booking.findOrCreateBooking("AGW-824", LineOperator.findOrCreateLineOperator("MSC"), vv, FreightKindEnum.FCL, rp, null, null, UnitCategoryEnum.EXPORT);
            EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
            //create driver and truck
            createDriver(testId, testId, testId, testId);
            createTruck(testId, testId, testId);
            // UpdateAppointmentStateToUsed is included both ON_SUBMIT and ON_TROUBLE. The first
            // submission is expected to end in TROUBLE with the appointment already USED.
            RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "RejectAppointmentAlreadyUsed", (String[][]) null);
            RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "RejectContainerSeal1Required", (String[][]) null);
            RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "UpdateAppointmentStateToUsed", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
            RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "UpdateAppointmentStateToUsed", (String[][]) null, GateTaskTimingEnum.ON_TROUBLE);
            //Exclude these task so our tran doesn't fail
            RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "RejectTruckingCompanyUnknown");
        }).throwIfError();
        // The appointment number and the truck visit key are substituted into the request
        // placeholders, so both must exist before the transaction is submitted.
        apptNbr1 = postAppointment(testKey, "create-appointment", daysAhead3ddmmyyyy, ctrIds[0]);
        final Long tvKey = postCreateTv(testKey, "create-truck-visit");
        String submitTran = getMessageXml(testKey, "submit-transaction1");
        submitTran = submitTran.replace("%tv-key%", tvKey.toString()).replace("%apptNbr%", apptNbr1.toString());
        final Long finalTranGkey = submitTransaction(testKey, submitTran);
        final Long finalApptNbr1 = apptNbr1;
        sessionForYard1111().invokeRunnable(() -> {
            assertNotNull(finalTranGkey);
            final TruckTransaction tran = TruckTransaction.hydrate(finalTranGkey);
            assertNotNull(tran);
            tranGkey[0] = tran.getPrimaryKey();
            // Both the TROUBLE status and the USED state must hold after the same submission.
            assertTrue(TranStatusEnum.TROUBLE.equals(tran.getTranStatus()));
            final GateAppointment gappt = GateAppointment.findGateAppointment(finalApptNbr1);
            assertNotNull(gappt);
            assertTrue(AppointmentStateEnum.USED.equals(gappt.getApptState()));
        }).throwIfError();
        // The second request references the trouble transaction by %tran-key%. It is expected to
        // finish OK even though the appointment is USED and RejectAppointmentAlreadyUsed is
        // included.
        submitTran = getMessageXml(testKey, "submit-transaction2");
        submitTran = submitTran.replace("%tv-key%", tvKey.toString()).replace("%tran-key%", tranGkey[0].toString());
        final Long finalTranGkey1 = submitTransaction(testKey, submitTran);
        sessionForYard1111().invokeRunnable(() -> {
            assertNotNull(finalTranGkey1);
            // The second submission may return a different key, so the transaction is loaded by
            // that returned key.
            final TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, finalTranGkey1);
            assertNotNull(tran);
            assertTrue(TranStatusEnum.OK.equals(tran.getTranStatus()));
        }).throwIfError();
    }

    public void testVerifyDomesticEmptyCtrForDelivery() {
        final Long testKey = 825L;
        final String testId = String.valueOf(testKey);
        final LineOperator[] line = new LineOperator[1];
        final String[] ctrIds = getCtrIds(testKey, 1);
        // Removes data left from earlier runs for this key before the setup recreates it.
        cleanupData(testKey, ctrIds);
        sessionForYard1111().invokeRunnable(() -> {
            final CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            final CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
            final Container ctr1 = findOrCreateTestContainer(ctrIds[0], "2200");
            final Unit unit1 = InventoryTestUtils.createYardUnit(ctr1, ContextHelper.getThreadYard(), "B1234.1", ibCv, obCv);
            assertNotNull(unit1);
            // A yard unit that is DOMESTIC and MTY, paired with an MTY export booking, is what
            // RejectContainerNotEmpty checks on this delivery. The test expects the transaction to
            // pass that check.
            unit1.updateCategory(UnitCategoryEnum.DOMESTIC);
            unit1.updateFreightKind(FreightKindEnum.MTY);

            final CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(Objects.requireNonNull(ContextHelper.getThreadFacility()), "VV-822");
            final EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            final RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
            final Booking bkg = Booking.findOrCreateBooking("AGW-825", LineOperator.findOrCreateLineOperator("LINE-825"), vv, FreightKindEnum.MTY, rp, null, null, UnitCategoryEnum.EXPORT);
            EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000l, type2200);
            //Exclude these task so our tran doesn't fail
            RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DM, "SelectEmptyContainer");
            RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DM, "RejectDriverNotApprovedForHazards");
            //Ensure pregate appt tasks:
            RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.DM, "RejectContainerNotEmpty", (String[][]) null);
        }).throwIfError();
        postCreateTv(testKey, "create-truck-visit");
        String submitTran = getMessageXml(testKey, "submit-transaction");
        final Long finalTranGkey = submitTransaction(testKey, submitTran);
        sessionForYard1111().invokeRunnable(() -> {
            assertNotNull(finalTranGkey);
            final TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, finalTranGkey);
            assertNotNull(tran);
            assertTrue(TranStatusEnum.OK.equals(tran.getTranStatus()));
        }).throwIfError();
    }

}
