package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.atoms.MassUnitEnum;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TransactionPlacard;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * This test suite tests processing AGW transactions and Truck Visit Appointments through
 * the gate using the web service.
 */
public class AGWandGCSGateSaTestSuite extends BaseGateWebservice2TestCase {

    /**
     * Gate whose task configuration the tests change through RoadTestUtils.
     */
    private Gate _agwGate;
    private static final Logger LOGGER = Logger.getLogger(AGWandGCSGateSaTestSuite.class);

    /**
     * Processes a truck with a truck visit appointment and expects the transaction OK and both appointments USED.
     */
    public void testProcessSuccessTranWithApptViaProcessTruck() {
        // The test key selects the message files. As text, it also serves as the driver and truck
        // ids.
        final Long testKey = 832L;
        final String testId = String.valueOf(testKey);
        final LineOperator[] line = new LineOperator[1];
        final String[] ctrIds = getCtrIds(testKey, 1);
        Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Year-first text used for %date% in the messages, three days ahead so the appointment
        // lies in the future.
        String daysAhead3ddmmyyyy = df.format(daysAhead3);

        Long apptNbr = null;
        Long tvApptNbr = null;

        // Runs before the setup session, so it cannot remove what this test creates below.
        cleanupData(testKey, ctrIds);

        sessionForYard1111().invokeRunnable(() -> {
			CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			findOrCreateTestContainer(ctrIds[0], "2200");
			// Fails at once with NullPointerException if the session has no facility.
			CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(Objects.requireNonNull(ContextHelper.getThreadFacility()), "VV-832");
			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
			Booking bkg = Booking.findOrCreateBooking("AGW-832", LineOperator.findOrCreateLineOperator("MSC"), vv, FreightKindEnum.FCL, rp, null, null, UnitCategoryEnum.EXPORT);
			// Order item for 1000 units of type 2200 on booking AGW-832.
			EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1000), type2200);
			createDriver(testId, testId, testId, testId);
			createTruck(testId, testId, testId);

			// Task configuration for the RE transaction type on the pregate stage. The seal 1
			// check is what can send a transaction to TROUBLE.
			RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "RejectAppointmentAlreadyUsed", (String[][]) null);
			RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "RejectContainerSeal1Required", (String[][]) null);
			RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "UpdateAppointmentStateToUsed", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
			// UpdateAppointmentStateToUsed also runs on trouble. That is why both appointments are
			// USED even after a transaction ends in TROUBLE.
			RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "UpdateAppointmentStateToUsed", (String[][]) null, GateTaskTimingEnum.ON_TROUBLE);

			// Excluded so the appointments posted below are not rejected by this task.
			RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "RejectTruckingCompanyUnknown");
		}).throwIfError()
		;

		apptNbr = postAppointment(testKey, "create-appointment", daysAhead3ddmmyyyy, ctrIds[0]);
		String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment")
				.replace("%date%", daysAhead3ddmmyyyy)
				.replace("%apptNbr%", apptNbr.toString());

		Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisitAppointment);

		Element eCreateTVAppointmentResponse = assertHasElement(eResponseAppt, "create-truck-visit-appointment-response");

		Element eAppointmentNbr = assertHasElement(eCreateTVAppointmentResponse, "appointment-nbr");
		tvApptNbr = XmlUtil.getElementLongValue(eAppointmentNbr);
		// A Java assert only runs when assertions are enabled with -ea. Without it, a null here
		// passes silently and fails later on toString().
		assert(tvApptNbr != null);

        String processTruck = getMessageXml(testKey, "process-truck").replace("%tvApptNbr%", tvApptNbr.toString());

        // The truck visit must end OK. The transaction status is checked again from the response
        // and from the database.
        Element eProcessTruckResponse = processTruck(processTruck, TruckVisitStatusEnum.OK, null, null);

        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

        Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit");
        String tvKey = eTruckVisit.getAttribute("tv-key").getValue();
        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);

        String tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();
        // Copies for the lambda below. apptNbr and tvApptNbr are assigned after being declared, so
        // they are not effectively final and cannot be captured directly.
        Long finalApptNbr = apptNbr;
        Long finalTvApptNbr = tvApptNbr;

        sessionForYard1111().invokeRunnable(() -> {

            assertNotNull(tranGkey);
            TruckTransaction tran = TruckTransaction.hydrate(tranGkey);
            assertNotNull(tran);
            assertTrue(TranStatusEnum.OK.equals(tran.getTranStatus()));

            GateAppointment gappt = GateAppointment.findGateAppointment(finalApptNbr);
            assertNotNull(gappt);
            assertTrue(AppointmentStateEnum.USED.equals(gappt.getApptState()));

            TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(finalTvApptNbr);
            assertNotNull(tvAppt);
            assertTrue(AppointmentStateEnum.USED.equals(tvAppt.getApptState()));

		}).throwIfError();
    }


    /**
     * Processes a truck with the same truck visit appointment twice. The first message is expected
     * to leave the transaction in TROUBLE, and the second must bring that same transaction to OK
     * while both appointments stay USED.
     */
    public void testRectifyTroubleTranForUsedApptViaProcessTruck() {
        final Long testKey = 833L;
        final String testId = String.valueOf(testKey);
        final LineOperator[] line = new LineOperator[1];
        final String[] ctrIds = getCtrIds(testKey, 1);
        Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String daysAhead3ddmmyyyy = df.format(daysAhead3);

        Long apptNbr = null;
        Long tvApptNbr = null;

        cleanupData(testKey, ctrIds);

        sessionForYard1111().invokeRunnable(() -> {

			CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			findOrCreateTestContainer(ctrIds[0], "2200");
			CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(Objects.requireNonNull(ContextHelper.getThreadFacility()), "VV-833");
			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
			Booking bkg = Booking.findOrCreateBooking("AGW-833", LineOperator.findOrCreateLineOperator("MSC"), vv, FreightKindEnum.FCL, rp, null, null, UnitCategoryEnum.EXPORT);
			EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1000), type2200);
			createDriver(testId, testId, testId, testId);
			createTruck(testId, testId, testId);

			RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "RejectAppointmentAlreadyUsed", (String[][]) null);
			RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "RejectContainerSeal1Required", (String[][]) null);
			RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "UpdateAppointmentStateToUsed", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
			RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "UpdateAppointmentStateToUsed", (String[][]) null, GateTaskTimingEnum.ON_TROUBLE);

			RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "RejectTruckingCompanyUnknown");
		}).throwIfError()
		;

		apptNbr = postAppointment(testKey, "create-appointment", daysAhead3ddmmyyyy, ctrIds[0]);
		String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment")
				.replace("%date%", daysAhead3ddmmyyyy)
				.replace("%apptNbr%", apptNbr.toString());

		Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisitAppointment);

		Element eCreateTVAppointmentResponse = assertHasElement(eResponseAppt, "create-truck-visit-appointment-response");

		Element eAppointmentNbr = assertHasElement(eCreateTVAppointmentResponse, "appointment-nbr");
		tvApptNbr = XmlUtil.getElementLongValue(eAppointmentNbr);
		assert(tvApptNbr != null);

        String processTruck = getMessageXml(testKey, "process-truck1").replace("%tvApptNbr%", tvApptNbr.toString());

        PropertyKey[] errMsg = {
                RoadPropertyKeys.GATE__SEAL_1_REQUIRED
		};

        // This time the truck visit is expected to end in TROUBLE with a SEVERE message.
        Element eProcessTruckResponse = processTruck(processTruck, TruckVisitStatusEnum.TROUBLE, MessageLevel.SEVERE, null);

        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

        Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit");
        String tvKey = eTruckVisit.getAttribute("tv-key").getValue();
        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("TROUBLE", tranStatus);

        String tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();
        Long finalApptNbr = apptNbr;
        Long finalTvApptNbr = tvApptNbr;

        // Both appointments are expected to be USED at this point, before the transaction is
        // rectified.
        sessionForYard1111().invokeRunnable(() -> {

            assertNotNull(tranGkey);
            TruckTransaction tran = TruckTransaction.hydrate(tranGkey);
            assertNotNull(tran);
            assertTrue(TranStatusEnum.TROUBLE.equals(tran.getTranStatus()));

            GateAppointment gappt = GateAppointment.findGateAppointment(finalApptNbr);
            assertNotNull(gappt);
            assertTrue(AppointmentStateEnum.USED.equals(gappt.getApptState()));

            TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(finalTvApptNbr);
            assertNotNull(tvAppt);
            assertTrue(AppointmentStateEnum.USED.equals(tvAppt.getApptState()));

		}).throwIfError();

        // The second message must repair the existing transaction, not create a new one. The
        // checks below reuse tranGkey from the first response and expect it to be OK now, even
        // though the appointment was already USED and RejectAppointmentAlreadyUsed is included.
        processTruck = getMessageXml(testKey, "process-truck2").replace("%tvApptNbr%", tvApptNbr.toString());

        // The response is not checked; the result is verified from the database below.
        eProcessTruckResponse = processTruck(processTruck, TruckVisitStatusEnum.OK, null, null);

        sessionForYard1111().invokeRunnable(() -> {

            assertNotNull(tranGkey);
            TruckTransaction tran = TruckTransaction.hydrate(tranGkey);
            assertNotNull(tran);
            assertTrue(TranStatusEnum.OK.equals(tran.getTranStatus()));

            GateAppointment gappt = GateAppointment.findGateAppointment(finalApptNbr);
            assertNotNull(gappt);
            assertTrue(AppointmentStateEnum.USED.equals(gappt.getApptState()));

            TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(finalTvApptNbr);
            assertNotNull(tvAppt);
            assertTrue(AppointmentStateEnum.USED.equals(tvAppt.getApptState()));

		}).throwIfError();
    }

    /**
     * EQ information entered on the appointment does not match the information entered in the transaction
     * Creates an appointment with EQ information and then create a transaction using information different from
     * the appointment.
     */
    public void testVerifyContainerPropertiesForTranFromAppt() {
        final Long testKey = 834L;
        final String testId = String.valueOf(testKey);
        final String ctrId = getCtrId(testKey, 1);
        // Single-element holder so the lambda can pass the unit gkey out. A lambda cannot assign a
        // captured local.
        final Long[] unitGkey = new Long[1];
        String sealNo = "LGKSEAL1";
        String placard = "8";
        String eqType2220 = "2220";
        Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String daysAhead3ddmmyyyy = df.format(daysAhead3);
        Long appointmentNbr = null;
        // 28000 pounds converted to kilograms, about 12700.59 kg. This is the gross weight the
        // transaction is expected to carry.
        double tranGrossWeightInKg = UnitUtils.convertTo(28000.0, MassUnitEnum.POUNDS, MassUnitEnum.KILOGRAMS);

        sessionForYard1111().invokeRunnable(() -> {

			clearExistingTransactions(testKey);
			clearActiveUnit(ctrId);
		}).throwIfError()
		;

        sessionForYard1111().invokeRunnable(() -> {

			EquipType eq2200 = EquipType.findOrCreateEquipType("2200");
			EquipType eq2220 = EquipType.findOrCreateEquipType("2220");
			LineOperator lgk = LineOperator.findOrCreateLineOperator("LGK");
			CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			Placard placard1 = Placard.findPlacard(ImdgClass.IMDG_8.getKey());
			// The placard is created only when absent, so reruns reuse the existing one.
			if (placard1 == null) {
				placard1 = Placard.createPlacard(ImdgClass.IMDG_8.getKey(), "Explosives", 0.0);
			}
			final Facility fcy = ContextHelper.getThreadFacility();
			assertNotNull(fcy);
			CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.TRUCK);
			assertNotNull(ContextHelper.getThreadFacility());
			CarrierVisit.findOrCreateVesselVisit(fcy, "CVSID");
			createDriver(testId, testId, testId, testId);
			createTruck(testId, testId, testId);
			Container ctr = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
			Yard yrd = ContextHelper.getThreadYard();
			assertNotNull(yrd);
			// Storage empty unit in yard slot B1235.1, identified by its gkey in later sessions.
			Unit unit = InventoryTestUtils.createYardUnit(ctr, yrd, "B1235.1", ibCv, obCv);
			unit.updateCategory(UnitCategoryEnum.STORAGE);
			unit.updateFreightKind(FreightKindEnum.MTY);
			assertNotNull(unit);
			unitGkey[0] = unit.getUnitGkey();
			// The unit is empty and routed out on the generic vessel visit. This task is excluded
			// so the appointment for it is not rejected at the Appointment stage.
			RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectEmptyContainerDepartingByVessel");

		}).throwIfError()
		;

        sessionForYard1111().invokeRunnable(() -> {
			Unit unit = Unit.hydrate(unitGkey[0]);
			if (unit.getUnitRouting() != null) {
				// The pin equals testId, the same value put into %pinNbr% in the appointment and
				// transaction messages. It is only set when the unit has a routing.
				unit.getUnitRouting().setRtgPinNbr(testId);
			}
		}).throwIfError()
		;

        try {
            //Invoking Create Appointment WS.
            Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment")
                    .replace("%date%", daysAhead3ddmmyyyy).replace("%pinNbr%", (testId)));
            assertNotNull(eResponseAppt);
            Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
            assertNotNull(eAppointmentResponse);
            appointmentNbr = assertAppointmentNbr(eAppointmentResponse);
        } catch (Exception inException) {
            LOGGER.warn("Exception occurred while creating Appointment:" + inException);
        }
        assertNotNull(appointmentNbr);


        // create a truck visit appointment.
		String createTruckVisitAppointment = getMessageXml(testKey,"create-truck-visit-appointment")
				.replace("%date%", daysAhead3ddmmyyyy)
				.replace("%apptNbr%", appointmentNbr.toString());

		Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisitAppointment);

		Element eCreateTVAppointmentResponse = assertHasElement(eResponseAppt, "create-truck-visit-appointment-response");

		Element eAppointmentNbr = assertHasElement(eCreateTVAppointmentResponse, "appointment-nbr");
		Long tvapptNbr = XmlUtil.getElementLongValue(eAppointmentNbr);
		assert(tvapptNbr != null);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");

		// The truck visit is created before the transaction is submitted. Its response is not
		// examined beyond the OK check.
		invokeBasicWSOk(getUserContext(),_scopeIds, createTruckVisit);

        String submitTran = getMessageXml(testKey, "submit-transaction")
                .replace("%apptNbr%", appointmentNbr.toString()).replace("%pinNbr%", (testId));

        // The transaction key is kept so the stored transaction can be read back in a new session.
        Long tranGkey = postTransaction(testKey, submitTran, false, null);

        sessionForYard1111().invokeRunnable(() -> {

            TruckTransaction tran = TruckTransaction.hydrate(tranGkey);
            assertEquals("Transaction status is not OK", TranStatusEnum.OK, tran.getTranStatus());
            // The container was created as 2200, but the transaction must end up with type 2220.
            // The equipment values checked here must match 2220 and the seal and placard values
            // set above, not the container's 2200 type.
            assertEquals("Eq type Mismatched", eqType2220, tran.getTranEquipType().getEqtypId());
            assertEquals("Seal Mismatched", sealNo, tran.getTranSealNbr1());
            assertNotNull(tran.getTranPlacards());
            assertEquals("Placard not exist in transaction ", 1, tran.getTranPlacards().size());
            assertEquals("Placard Mismatched", ImdgClass.IMDG_8.getKey(), ((TransactionPlacard) tran.getTranPlacards().iterator().next()).getTranplacardPlacard().getNaturalKey());
            // Doubles are compared exactly, so the server must produce the very same value as this
            // conversion. Any rounding difference fails the test.
            assertEquals("Gross weight Mismatched", Double.valueOf(tranGrossWeightInKg), tran.getTranCtrGrossWeight());

		}).throwIfError();
    }

    /**
     * Creates a truck visit, moves its creation time, then cancels it through the web service. It
     * expects the returned visit to have status CANCEL.
     */
    public void testCancelTruckVisitWithoutCheckingSettingConfiguration() {
        final Long testKey = 835L;
        final String testId = String.valueOf(testKey);
        final String[] ctrIds = getCtrIds(testKey, 0);
        // Holder for the setting value read inside the lambda.
        final Object[] setting = new Object[1];

        sessionForYard1111().invokeRunnable(() -> {
			createDriver(testId, testId, testId, testId);
			createTruck(testId, testId, testId);
		}).throwIfError();

        cleanupData(testKey, ctrIds);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");

		Element eResponse = invokeBasicWSOk(getUserContext(),_scopeIds, createTruckVisit);

        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // update the creation time to make it cancelable
        sessionForYard1111().invokeRunnable(() -> {
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
			// Read inside the session so the same value is used for the shift just below.
			setting[0] = getSetting(RoadConfig.ACTIVE_TRUCK_VISIT);
			Date tvCreateddate = tvdtls.getTvdtlsCreated();
			// The setting's text must parse as an int, otherwise NumberFormatException stops the
			// test here.
			tvdtls.setTvdtlsCreated(DateUtils.addMinutes(tvCreateddate, Integer.parseInt(setting[0].toString())));
		}).throwIfError()
		;


        String cancelTruckVisit = getMessageXml(testKey, "cancel-truck-visit")
                .replace("%truckVisit_key%", tvGkey.toString());

		eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, cancelTruckVisit);

        assertEquals("gate-response", eResponse.getName());
        Element eCancelTruckVisitResponse = eResponse.getChild("cancel-truck-visit-response");
        assertNotNull("<cancel-truck-visit-response>", eCancelTruckVisitResponse);
        Element eCanceledTruckVisit = getTruckVisitElement(eCancelTruckVisitResponse);
        Namespace outNs = eCanceledTruckVisit.getNamespace();
        String tvStatus = XmlUtil.getAttributeStringValue(eCanceledTruckVisit, "status", outNs);
        // The status attribute is read in the namespace of the returned truck visit element.
        assertEquals("Truck visit status", "CANCEL", tvStatus);
    }
}
