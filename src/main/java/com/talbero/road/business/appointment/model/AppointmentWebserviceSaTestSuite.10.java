package com.talbero.road.business.appointment.model;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reference.Shipper;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.appointment.BaseAppointmentWebserviceTestCase;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.vessel.business.schedule.VesselVisitDetails;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Junits for appointment webservices
 * 
 */
public class AppointmentWebserviceSaTestSuite extends BaseAppointmentWebserviceTestCase {
	  /**
	   * Creates a drop-off-export appointment with no booking. A message with an invalid vessel
	   * visit id must be rejected. A valid message must then copy the vessel visit, all four
	   * discharge ports, the load port, origin, destination, shipper and consignee onto the
	   * appointment. The appointment finder must return exactly that one appointment for the
	   * visit.
	   */
	  public void testCreateREApptWithoutBooking() throws Exception{
		  Long testKey =16672L;
		  	String testId = String.valueOf(testKey);
			String ctrId = "APPT" + testKey + ".1";
			String pod1 = "HKG";
			String pod1Unloc="CN"+pod1;
			String pod2 = "ADL";
			String pod2Unloc="CN"+pod2;
			String optionalPod1="PT1";
			String optionalPod1Unloc="AU"+optionalPod1;
			String optionalPod2="PT2";
			String optionalPod2Unloc="AU"+optionalPod2;

			String shipperId = "SH" + testId;
			String consigneeId = "CN" + testId;

			// Units for the container id are cleared inside a session that is ended before
			// clearGateAppointments runs. A new session is then opened for the setup data.
			startHibernateWithUser(getUserContext());
			clearAllUnits(ctrId);
			endHibernate();
			clearGateAppointments(testKey);
			startHibernateWithUser(getUserContext());

			LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
			assertNotNull(line);
			TruckDriver driver = createDriver(testId, testId, testId, testId);
			assertNotNull(driver);

			CarrierVisit cv = createVesselVisitDetails(line, testId);
			assertNotNull(cv);
			Long cvGkey = cv.getCvGkey();

            RoutingPoint hkg = RoutingPoint.findOrCreateRoutingPoint(pod1, pod1Unloc);
            RoutingPoint adl = RoutingPoint.findOrCreateRoutingPoint(pod2, pod2Unloc);
            RoutingPoint opt1 = RoutingPoint.findOrCreateRoutingPoint(optionalPod1, optionalPod1Unloc);
            RoutingPoint opt2 = RoutingPoint.findOrCreateRoutingPoint(optionalPod2, optionalPod2Unloc);

            assertNotNull(hkg);
            assertNotNull(adl);
            assertNotNull(opt1);
            assertNotNull(opt2);
			ScopedBizUnit shipper = Shipper.findOrCreateShipper(shipperId,
					shipperId);
			ScopedBizUnit consignee = Shipper.findOrCreateShipper(consigneeId,
					consigneeId);
			assertNotNull(shipper);
			assertNotNull(consignee);
			// Setup data is created in its own session, which ends before the handler is
			// configured and any message is submitted.
			endHibernate();

			// The DOE tasks are set before any submission in this test, so both the rejected and
			// the accepted appointment run under them.
			TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
			apptHandler.includeTaskForAppointment("CreateNewContainer")
			.includeTaskForAppointment("CreateContainerPreadvisedVisit");

			Date dateWithTime = getRequestedDateWithTime(2);
			String dateStr = XmlUtil.format(dateWithTime);
			// substring(11) drops the first 11 characters. For a value shaped like
			// yyyy-MM-ddTHH:mm:ss, that leaves HH:mm:ss, which is passed as the requested time.
			String reqtime = dateStr.substring(11);

			startHibernateWithUser(getUserContext());
			// This message is expected to fail vessel visit validation, so it must not produce an
			// appointment.
			String createAppointment = getMessageXml(testKey, "create-appt-invalid-vessel-id");
			submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime,
					RoadPropertyKeys.GATE__INVALID_VESSEL_VISIT_ID);
			endHibernate();

			startHibernateWithUser(getUserContext());
			// References from the earlier session are looked up again, so the equality checks
			// below compare entities loaded in this session.
			String pol = ContextHelper.getThreadFacility().getFcyRoutingPoint().getPointId();
            hkg = RoutingPoint.findRoutingPoint(pod1);
            adl = RoutingPoint.findRoutingPoint(pod2);
            opt1 = RoutingPoint.findRoutingPoint(optionalPod1);
            opt2 = RoutingPoint.findRoutingPoint(optionalPod2);

			shipper = Shipper.findShipper(shipperId);
			consignee = Shipper.findShipper(consigneeId);
			assertNotNull(hkg);
			assertNotNull(adl);
			assertNotNull(opt1);
			assertNotNull(opt2);
			assertNotNull(shipper);
			assertNotNull(consignee);

			createAppointment = getMessageXml(testKey, "create-appt");
			// replaceFirst substitutes only the first %pol% placeholder, using the facility's
			// routing point id.
			createAppointment = createAppointment.replaceFirst("%pol%", pol);
			Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));

			assertNotNull(apptNbr);
			GateAppointment appt = getGateAppointment(apptNbr);
			assertEquals("Appointment tran type should be drop off export", TruckerFriendlyTranSubTypeEnum.DOE,
					appt.getGapptTranType());

			// The vessel visit is rehydrated by gkey in this session before it is compared with
			// the appointment's visit.
			cv = (CarrierVisit) CarrierVisit.hydrate(cvGkey);
			assertEquals("Vessel visit should be set in the appointment", cv, appt.getGapptVesselVisit());
			assertEquals("Port of Discharge1 should be set in the appointment", hkg, appt.getGapptPod1());
			assertEquals("Port of Discharge2 should be set in the appointment", adl, appt.getGapptPod2());
			assertEquals("Optional Port of Discharge1 should be set in the appointment", opt1, appt.getGapptPod1Optional());
			assertEquals("Optional Port of Discharge2 should be set in the appointment", opt2, appt.getGapptPod2Optional());
			assertEquals("Port of loading should be set in the appointment", ContextHelper.getThreadFacility()
					.getFcyRoutingPoint(), appt.getGapptPol());
			assertEquals("Origin should be set in the appointment", "OAKLAND", appt.getGapptOrigin());
			assertEquals("Destination should be set in the appointment", "India", appt.getGapptDestination());
			assertEquals("Shipper should be set in the appointment", shipper, appt.getGapptShipper());
			assertEquals("Consignee should be set in the appointment", consignee, appt.getGapptConsignee());
			endHibernate();

			startHibernateWithUser(getUserContext());
			cv = (CarrierVisit) CarrierVisit.hydrate(cvGkey);
			VesselVisitDetails vvd = VesselVisitDetails.resolveVvdFromCv(cv);

			AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
			// Passing null for the other two arguments is expected to give the whole result for
			// the vessel visit. One result means the rejected submission left nothing behind.
			List<GateAppointment> appts = af.findAppointmentsForVesselVisit(vvd, null, null);
			assertFalse(appts.isEmpty());
			assertEquals("One appointment should be returned", 1, appts.size());
			endHibernate();
	  }

      /**
       * Each message carries one invalid value: load port, discharge port, shipper or consignee.
       * Each must be rejected with its matching error key. All four run in one session with the
       * same requested time.
       */
      public void testCreateApptWithoutBookingInvalidValues() throws Exception {
            Long testKey = 16673L;
          String testId = String.valueOf(testKey);

        clearGateAppointments(testKey);
        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
        assertNotNull(line);

        CarrierVisit cv = createVesselVisitDetails(line, testId);
        assertNotNull(cv);
        endHibernate();

          Date dateWithTime = getRequestedDateWithTime(2);
          String dateStr = XmlUtil.format(dateWithTime);
          String reqtime = dateStr.substring(11);

        startHibernateWithUser(getUserContext());
        String createAppointment = getMessageXml(testKey, "create-appt-invalid-POL");
        submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime,
            ArgoPropertyKeys.ROUTING_POINT_NOT_FOUND);

        createAppointment = getMessageXml(testKey, "create-appt-invalid-POD");
        submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime,
            ArgoPropertyKeys.ROUTING_POINT_NOT_FOUND);

        createAppointment = getMessageXml(testKey, "create-appt-invalid-shipper");
        submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime,
            RoadPropertyKeys.GATE__ERROR_UNKNOWN_SHIPPER);

       createAppointment = getMessageXml(testKey, "create-appt-invalid-consignee");
        submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime,
            RoadPropertyKeys.GATE__ERROR_UNKNOWN_CONSIGNEE);


        endHibernate();
    }

      /**
       * An appointment, and then a truck visit appointment, are created on the default path. An
       * update that changes the gate must be rejected with GATE__CANNOT_UPDATE_APPT_GATE. The
       * extra gate and the appointment are removed at the end.
       */
      public void testUpdateAppointmentGate() throws Exception {

            Long testKey = 16675L;
          String testId = String.valueOf(testKey);
          String ctrId = "APPT" + testKey + ".1";


        clearGateAppointments(testKey);
          clearTruckVisitAppointments(testKey);

        startHibernateWithUser(getUserContext());

        RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        // A second gate, with default stages and the base quota rule set, gives the update
        // messages a different gate to move to.
        Gate anotherGate = rtm.findOrCreateGateWithDefaultStages("DIFF_GATE", "AppointmentCfg.xml");
          AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("BASEAPPTRULESET");
          anotherGate.updateGateApptRuleSet(ruleSet);
          assertNotNull(anotherGate);

        // Only the gkey is kept, because the gate is looked up again in a later session for
        // cleanup.
        Long gateGkey = anotherGate.getGateGkey();

        clearAllUnits(ctrId);

        endHibernate();
        startHibernateWithUser(getUserContext());

        LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
        assertNotNull(line);
        TruckDriver driver = createDriver(testId, testId, testId, testId);
        assertNotNull(driver);

        endHibernate();

        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
        apptHandler.includeTaskForAppointment("CreateNewContainer")
            .includeTaskForAppointment("CreateContainerPreadvisedVisit");

          Date dateWithTime = getRequestedDateWithTime(1);
          String dateStr = XmlUtil.format(dateWithTime);
          String reqtime = dateStr.substring(11);

        startHibernateWithUser(getUserContext());
        String createAppointment = getMessageXml(testKey, "create-appointment");
        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
        assertNotNull(apptNbr);
        GateAppointment appt = getGateAppointment(apptNbr);
         assertNotNull(appt);

        String updateAppointment = getMessageXml(testKey, "update-appointment");
        // The update targets the appointment just created, through the %apptNbr% placeholder.
        updateAppointment = updateAppointment.replaceFirst("%apptNbr%", String.valueOf(apptNbr));
        submitAppointmentWithErrorMessage(updateAppointment, dateWithTime, reqtime,
            RoadApptsPropertyKeys.GATE__CANNOT_UPDATE_APPT_GATE);

        endHibernate();

        startHibernateWithUser(getUserContext());

        String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, dateWithTime, reqtime));
        assertNotNull(tvApptNbr);

        String updateTvAppointment = getMessageXml(testKey, "update-tv-appointment");
        // The truck visit update is bound to the new truck visit appointment number through
        // %tvApptNbr%.
        updateTvAppointment = updateTvAppointment.replaceFirst("%tvApptNbr%", String.valueOf(tvApptNbr));
        submitAppointmentWithErrorMessage(updateTvAppointment, dateWithTime, reqtime,
            RoadApptsPropertyKeys.GATE__CANNOT_UPDATE_APPT_GATE);

        endHibernate();
        startHibernateWithUser(getUserContext());

        appt = getGateAppointment(apptNbr);
        assertNotNull(appt);

        // The appointment is deleted only when it is not in the USED state.
        if (!AppointmentStateEnum.USED.equals(appt.getApptState())) {
            HibernateApi.getInstance().delete(appt, true);
        }

        anotherGate = Gate.findGateByGkey(gateGkey);
        assertNotNull(anotherGate);
        // The current obsoletable-delete flag is saved and turned off while the gate is deleted.
        // It is restored right after, so later work in this session sees the old setting.
        boolean oldValue = _hibernateApi.getObsoletableDeleteEnabled();
        _hibernateApi.setObsoletableDeleteEnabled(false);
        // The gate's config and yard links are cleared before carefulDelete removes the gate.
        anotherGate.setFieldValue(RoadField.GATE_CONFIG, null);
        Set yardSet = anotherGate.getGateYards();
        if (yardSet != null){
            yardSet.clear();
        }
        ArgoUtils.carefulDelete(anotherGate);
        _hibernateApi.setObsoletableDeleteEnabled(oldValue);

        endHibernate();

    }


	/**
	 * Creates an appointment against a booking, then updates it with a message carrying no
	 * booking. The update must clear the order and replace the vessel visit, both discharge ports,
	 * the shipper and the consignee. The load port stays the facility's routing point.
	 */
	public void testCreateRETranWithBookingUpdateWithoutBooking() throws Exception {

		Long testKey = 16674L;
		String testId = String.valueOf(testKey);
		String ctrId = "APPT" + testKey + ".1";

		String podOne = "HKG";
		String podOneUnLoc = "CN" + podOne;
		// Both discharge ports use HKG, so hkg and adl resolve to the same routing point. POD1 and
		// POD2 are both expected to equal it.
		String podTwo = "HKG";
		String podTwoUnloc = "CN" + podTwo;

		String shipperStringId = "SH" + testId;
		String consigneeStringId = "CN" + testId;

		startHibernateWithUser(getUserContext());

		clearAllUnits(ctrId);
		endHibernate();

            clearGateAppointments(testKey);
            startHibernateWithUser(getUserContext());

            LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
            assertNotNull(line);
            TruckDriver driver = createDriver(testId, testId, testId, testId);
            assertNotNull(driver);

            Booking bkg = null;

            RoutingPoint hkg = RoutingPoint.findOrCreateRoutingPoint(podOne, podOneUnLoc);
            RoutingPoint adl = RoutingPoint.findOrCreateRoutingPoint(podTwo, podTwoUnloc);

            assertNotNull(hkg);
            assertNotNull(adl);

            // The booking is tied to the complex's generic vessel visit. The update later moves
            // the appointment to a separate visit created by createVesselVisitDetails.
            CarrierVisit vslVisit = CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(),
					LocTypeEnum.VESSEL);
			assertNotNull(vslVisit);

			Long vslVisitGkey = vslVisit.getCvGkey();
            ScopedBizUnit shipper = Shipper.findOrCreateShipper(shipperStringId, shipperStringId);
            ScopedBizUnit consignee = Shipper.findOrCreateShipper(consigneeStringId, consigneeStringId);
            assertNotNull(shipper);
            assertNotNull(consignee);

            // The booking number is prefix + "-" + testKey. An existing booking with the same line
            // and visit is reused instead of being created again.
            String bkgNbr = getPrefix() + "-" + String.valueOf(testKey);
            try {
                bkg = Booking.findBookingByUniquenessCriteria(bkgNbr, line, vslVisit);
                if (bkg == null) {
                    bkg = Booking.create(bkgNbr, line, vslVisit, FreightKindEnum.FCL,
						ContextHelper.getThreadFacility().getFcyRoutingPoint(), hkg, adl);
                }
            } catch (BizViolation bve) {
				failOnException(bve);
			}
			assertNotNull(bkg);
			// Shipper and consignee are set on the booking by id. The appointment is then expected
			// to carry the same shipper and consignee.
			bkg.updateShipperAndConsigneeId(shipperStringId, consigneeStringId);

			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			// Adds an order item of type 2200 with quantity 1000 to the booking. The
			// SelectOrderItemForRcvCtr task is included below.
			EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1000), type2200);

		endHibernate();

		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
		apptHandler.includeTaskForAppointment("CreateNewContainer")
				.includeTaskForAppointment("SelectOrderItemForRcvCtr")
				.includeTaskForAppointment("CreateContainerPreadvisedVisit");

        Date dateWithTime = getRequestedDateWithTime(2);
        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11);

        startHibernateWithUser(getUserContext());

		String createAppointment = getMessageXml(testKey, "create-appt-with-booking");

        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
		assertNotNull(apptNbr);
		GateAppointment appt = getGateAppointment(apptNbr);
		assertEquals("Appointment tran type should be drop off export", TruckerFriendlyTranSubTypeEnum.DOE,
				appt.getGapptTranType());
		assertNotNull("Appointment should refer to the booking", appt.getGapptOrder());

        hkg = RoutingPoint.findRoutingPoint(podOne);
        adl = RoutingPoint.findRoutingPoint(podTwo);
        shipper = Shipper.findShipper(shipperStringId);
        consignee = Shipper.findShipper(consigneeStringId);

		assertEquals("Port of Discharge1 should be set in the appointment", hkg, appt.getGapptPod1());
		assertEquals("Port of Discharge2 should be set in the appointment", adl, appt.getGapptPod2());
		assertEquals("Port of loading should be set in the appointment", ContextHelper.getThreadFacility()
                .getFcyRoutingPoint(), appt.getGapptPol());
		vslVisit = (CarrierVisit) CarrierVisit.hydrate(vslVisitGkey);
		assertEquals("Vessel visit should be set in the appointment", vslVisit, appt.getGapptVesselVisit());
		assertEquals("Shipper should be set in the appointment", shipper, appt.getGapptShipper());
		assertEquals("Consignee should be set in the appointment", consignee, appt.getGapptConsignee());
		endHibernate();

		startHibernateWithUser(getUserContext());

		// The ".1" suffix makes the update's shipper and consignee differ from those set at
		// creation, so the assertions show the values were replaced.
		String shipperString1 = shipperStringId + ".1";
		String consigneeString1 = consigneeStringId + ".1";

		String newPod1 = "CHN";
		String newPod1Unloc = "TN" + newPod1;
		String newPod2 = "CHM";
		String newPod2Unloc = "TN" + newPod2;

		// A new vessel visit for the update, distinct from the generic visit on the booking.
		CarrierVisit cv = createVesselVisitDetails(line, testId);
		assertNotNull(cv);
		Long cvGkey = cv.getCvGkey();

		RoutingPoint podOne1 = RoutingPoint.findOrCreateRoutingPoint(newPod1, newPod1Unloc);
		RoutingPoint podtwo2 = RoutingPoint.findOrCreateRoutingPoint(newPod2, newPod2Unloc);

		assertNotNull(podOne1);
		assertNotNull(podtwo2);
        ScopedBizUnit shipper1 = Shipper.findOrCreateShipper(shipperString1, shipperString1);
		ScopedBizUnit consignee1 = Shipper.findOrCreateShipper(consigneeString1, consigneeString1);
		assertNotNull(shipper1);
		assertNotNull(consignee1);
		String pol = ContextHelper.getThreadFacility().getFcyRoutingPoint().getPointId();

		String updateAppointment = getMessageXml(testKey, "update-appt");
		updateAppointment = updateAppointment.replaceFirst("%pol%", pol);
		// Both placeholders are filled before submission: %pol% with the facility point id and
		// %apptNbr% with the appointment being updated.
		updateAppointment = updateAppointment.replaceFirst("%apptNbr%", String.valueOf(apptNbr));

		// apptNbr is reassigned from the update response, and the checks below read the
		// appointment by that number.
		apptNbr = getAppointmentNbr(updateAppointment(updateAppointment, dateWithTime, reqtime));

		assertNotNull(apptNbr);
		appt = getGateAppointment(apptNbr);

		cv = (CarrierVisit) CarrierVisit.hydrate(cvGkey);

		// The update message has no booking, so the appointment's order must now be null.
		assertNull("Booking information should be removed from the appointment", appt.getGapptOrder());
		assertEquals("Vessel visit should be set in the appointment", cv, appt.getGapptVesselVisit());
		assertEquals("Port of Discharge1 should be set in the appointment", podOne1, appt.getGapptPod1());
		assertEquals("Port of Discharge2 should be set in the appointment", podtwo2, appt.getGapptPod2());
			assertEquals("Port of loading should be set in the appointment", ContextHelper.getThreadFacility()
					.getFcyRoutingPoint(), appt.getGapptPol());
			assertEquals("Shipper should be set in the appointment", shipper1, appt.getGapptShipper());
			assertEquals("Consignee should be set in the appointment", consignee1, appt.getGapptConsignee());

			endHibernate();
		}
}
