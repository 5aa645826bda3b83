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
import com.talbero.framework.business.Roastery;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Gate webservice tests run against the yard session from sessionForYard1111(). Each test has a
 * numeric key that picks its message templates (getMessageXml), container ids and cleanup.
 * _agwGate is the gate whose business tasks the tests include or exclude.
 */
public class AGWandGCSGateSaTestSuite extends BaseGateWebservice2TestCase {

	private Gate _agwGate;
	private static final Logger LOGGER = Logger.getLogger(AGWandGCSGateSaTestSuite.class);

	/**
	 * Verify hazards at Out Gate for one hazardous import container.
	 */

	public void testVerifyHazardsAtOutgateForSameContainer() {
		// The key 826 also names this test's vessel visit, booking and line ("VV-826", "AGW-826",
		// "LINE-826"), so they stay apart from the other tests' data.
		Long testKey = 826l;
		String testId = String.valueOf(testKey);
		int numberOfCTRs = 1;
		final LineOperator[] line = new LineOperator[1];
		String[] ctrIds = getCtrIds(testKey, numberOfCTRs);

		// Clears data left by an earlier run for this key and these containers before setup, so
		// reruns start from the same state.
		cleanupData(testKey, ctrIds);

		// Setup runs in its own session. throwIfError rethrows any setup failure, so no gate
		// message is posted against partial data.
		sessionForYard1111().invokeRunnable(() -> {
			CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			assertNotNull(ContextHelper.getThreadYard());

			Hazards hzrds1 = new Hazards();
			hzrds1.addHazardItem(ImdgClass.IMDG_1, "A");
			Container ctr1 = findOrCreateTestContainer(ctrIds[0], "2200");
			Unit unit1 = InventoryTestUtils.createYardUnit(ctr1, ContextHelper.getThreadYard(), "B1234.1", ibCv, obCv);
			assertNotNull(unit1);
			// The unit must be IMPORT and carry hazards before the truck visit is created, because
			// the later hazard verification steps read them.
			unit1.updateCategory(UnitCategoryEnum.IMPORT);
			unit1.attachHazards(hzrds1);

			// requireNonNull fails here with a NullPointerException if the session has no
			// facility, rather than later inside the booking lookup.
			CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(Objects.requireNonNull(ContextHelper.getThreadFacility()), "VV-826");

			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
			Booking bkg = Booking.findOrCreateBooking("AGW-826", LineOperator.findOrCreateLineOperator("LINE-826"), vv, FreightKindEnum.FCL, rp, null, null, UnitCategoryEnum.EXPORT);
			EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

			// Turns off these two pregate DI tasks on _agwGate for this test, so pregate does not
			// stop on container selection or driver hazard approval.
			RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DI, "SelectImportContainer");
			RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DI, "RejectDriverNotApprovedForHazards");
		}).throwIfError();

		Long tvGkey = postCreateTv(testKey, "create-truck-visit");

		String submitTran = getMessageXml(testKey, "submit-transaction1");
		Long tranGkey = postTransaction(testKey, submitTran, true, "A");

		String stageDoneMsg = "stage-done1";
		postStageDone(testKey, stageDoneMsg);

		// Each later step is built from its template by putting the gkey returned by the previous
		// post in place of %tranGkey%. A stage-done message sits between them, so these posts must
		// keep this order.
		String quickCheck = getMessageXml(testKey, "submit-transaction2").replace("%tranGkey%", tranGkey.toString());
		// tranGkey is reassigned after every post, so each next step refers to the latest
		// transaction returned.
		tranGkey = postTransaction(testKey, quickCheck,true,"A");

		postStageDone(testKey, "stage-done2");

		String verifyHazmat = getMessageXml(testKey, "submit-transaction3").replace("%tranGkey%", tranGkey.toString());
		tranGkey = postTransaction(testKey, verifyHazmat, true,"A");

		String validateDriver = getMessageXml(testKey, "submit-transaction4").replace("%tranGkey%", tranGkey.toString());
		tranGkey = postTransaction(testKey, validateDriver, true,"A");
	}

	/**
	 * Verify hazards at Out Gate for two import containers with different hazards.
	 */

	public void testVerifyHazardsAtOutgateForDiffContainerHaveHaz() {
		Long testKey = 827l;
		String testId = String.valueOf(testKey);
		int numberOfCTRs = 2;
		final LineOperator[] line = new LineOperator[1];
		String[] ctrIds = getCtrIds(testKey, numberOfCTRs);

		cleanupData(testKey, ctrIds);
		sessionForYard1111().invokeRunnable(() -> {
			CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			assertNotNull(ContextHelper.getThreadYard());
			Hazards hzrds1 = new Hazards();
			hzrds1.addHazardItem(ImdgClass.IMDG_1, "A");
			Hazards hzrds2 = new Hazards();
			hzrds2.addHazardItem(ImdgClass.IMDG_2, "B");

			Container ctr1 = findOrCreateTestContainer(ctrIds[0], "2200");
			Container ctr2 = findOrCreateTestContainer(ctrIds[1], "2200");
			Unit unit1 = InventoryTestUtils.createYardUnit(ctr1, ContextHelper.getThreadYard(), "B1234.1", ibCv, obCv);
			assertNotNull(unit1);
			unit1.updateCategory(UnitCategoryEnum.IMPORT);
			unit1.attachHazards(hzrds1);
			// Differs from test 826 only by a second IMPORT container whose hazard is IMDG class 2
			// instead of class 1.
			Unit unit2 = InventoryTestUtils.createYardUnit(ctr2, ContextHelper.getThreadYard(), "B1234.3", ibCv, obCv);
			assertNotNull(unit2);
			unit2.updateCategory(UnitCategoryEnum.IMPORT);
			unit2.attachHazards(hzrds2);

			CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(Objects.requireNonNull(ContextHelper.getThreadFacility()), "VV-827");

			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
			Booking bkg = Booking.findOrCreateBooking("AGW-827", LineOperator.findOrCreateLineOperator("LINE-827"), vv, FreightKindEnum.FCL, rp, null, null, UnitCategoryEnum.EXPORT);
			EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

			RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DI, "SelectImportContainer");
			RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DI, "RejectDriverNotApprovedForHazards");
		}).throwIfError();

		Long tvGkey = postCreateTv(testKey, "create-truck-visit");

		String submitTran = getMessageXml(testKey, "submit-transaction1");
		Long tranGkey = postTransaction(testKey, submitTran, true, "A");

		String stageDoneMsg = "stage-done1";
		postStageDone(testKey, stageDoneMsg);

		String quickCheck = getMessageXml(testKey, "submit-transaction2").replace("%tranGkey%", tranGkey.toString());
		tranGkey = postTransaction(testKey, quickCheck,true,"A");

		postStageDone(testKey, "stage-done2");

		String verifyHazmat = getMessageXml(testKey, "submit-transaction3").replace("%tranGkey%", tranGkey.toString());
		tranGkey = postTransaction(testKey, verifyHazmat, true,"A");

		String validateDriver = getMessageXml(testKey, "submit-transaction4").replace("%tranGkey%", tranGkey.toString());
		// Only this final step expects "B". The earlier steps match test 826.
		tranGkey = postTransaction(testKey, validateDriver, true,"B");
	}

	/**
	 * Verify hazards at Out Gate for two import containers where only one has hazards.
	 */

	public void testVerifyHazardsAtOutgateForDiffContainerHaveNoHaz() {
		Long testKey = 828l;
		String testId = String.valueOf(testKey);
		int numberOfCTRs = 2;
		final LineOperator[] line = new LineOperator[1];
		String[] ctrIds = getCtrIds(testKey, numberOfCTRs);

		cleanupData(testKey, ctrIds);
		sessionForYard1111().invokeRunnable(() -> {
			CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			assertNotNull(ContextHelper.getThreadYard());
			Hazards hzrds1 = new Hazards();
			hzrds1.addHazardItem(ImdgClass.IMDG_1, "A");

			Container ctr1 = findOrCreateTestContainer(ctrIds[0], "2200");
			Container ctr2 = findOrCreateTestContainer(ctrIds[1], "2200");

			Unit unit1 = InventoryTestUtils.createYardUnit(ctr1, ContextHelper.getThreadYard(), "B1234.1", ibCv, obCv);
			assertNotNull(unit1);
			unit1.updateCategory(UnitCategoryEnum.IMPORT);
			unit1.attachHazards(hzrds1);
			// The second container gets no hazards, unlike test 827.
			Unit unit2 = InventoryTestUtils.createYardUnit(ctr2, ContextHelper.getThreadYard(), "B1232.1", ibCv, obCv);
			assertNotNull(unit2);
			unit2.updateCategory(UnitCategoryEnum.IMPORT);

			CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(Objects.requireNonNull(ContextHelper.getThreadFacility()), "VV-828");

			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
			Booking bkg = Booking.findOrCreateBooking("AGW-828", LineOperator.findOrCreateLineOperator("LINE-828"), vv, FreightKindEnum.FCL, rp, null, null, UnitCategoryEnum.EXPORT);
			EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

			RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DI, "SelectImportContainer");
			RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DI, "RejectDriverNotApprovedForHazards");
		}).throwIfError();

		Long tvGkey = postCreateTv(testKey, "create-truck-visit");

		String submitTran = getMessageXml(testKey, "submit-transaction1");
		Long tranGkey = postTransaction(testKey, submitTran, true, "A");

		String stageDoneMsg = "stage-done1";
		postStageDone(testKey, stageDoneMsg);

		String quickCheck = getMessageXml(testKey, "submit-transaction2").replace("%tranGkey%", tranGkey.toString());
		tranGkey = postTransaction(testKey, quickCheck,true,"A");

		postStageDone(testKey, "stage-done2");

		String verifyHazmat = getMessageXml(testKey, "submit-transaction3").replace("%tranGkey%", tranGkey.toString());
		tranGkey = postTransaction(testKey, verifyHazmat, true,"A");

		String validateDriver = getMessageXml(testKey, "submit-transaction4").replace("%tranGkey%", tranGkey.toString());
		// Here the final step is posted with false and no expected value, while tests 826 and 827
		// pass true with "A" or "B".
		tranGkey = postTransaction(testKey, validateDriver, false,null);
	}

	/**
	 * Verify the truck visit gets the truck's bat number and tag id.
	 */

	public void testVerifyTruckVisitHaveBatDetails() {
		Long testKey = 829l;
		String testId = String.valueOf(testKey);

		sessionForYard1111().invokeRunnable(() -> {
			// Removes a truck visit left for this key, so the visit created below is the one
			// checked.
			clearExistingTruckVisit(testKey);
		}).throwIfError();

		//Create Trucking Company and Truck with Bat Details
		sessionForYard1111().invokeRunnable(() -> {
			TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
			// The asserts below expect the first value ("200") as the visit's license number and
			// the second ("829") as its truck id. The setters run on every run, so a truck found
			// from an earlier run also gets bat number "300" and tag "400".
			Truck trk = Truck.findOrCreate("200", "829", null, null, null, null);
			trk.setTruckBatNbr("300");
			trk.setTruckAeiTagId("400");
		}).throwIfError();

		Long tvGkey = postCreateTv(testKey, "create-truck-visit");
		sessionForYard1111().invokeRunnable(() -> {
			// Reads the visit in a new session, so the check sees what the webservice call stored,
			// not what this thread set up.
			TruckVisitDetails tv = TruckVisitDetails.hydrate(tvGkey);
			assertNotNull(tv);
			//Verify TV in database.
			assertEquals("TV Truck Id mismatched", "829", tv.getTvdtlsTruckId());
			assertEquals("TV Truck License Nbr mismatched", "200", tv.getTvdtlsTruckLicenseNbr());
			assertEquals("TV Bat Nbr mismatched", "300", tv.getTvdtlsBatNbr());
			assertEquals("TV Tag Id mismatched", "400", tv.getTvdtlsTruckAeiTagId());
		}).throwIfError();
	}

	/**
	 * OOG - a unit preadvised for a booking with OOG order item gets the OOG info after the appointment is made.
	 *
	 * Expected Result:
	 *5, 6, 5, 6, 6
	 */
	public void testVerifyOOGInfoInheritFromBookingToUnit() {
		Long testKey = 830l;
		String testId = String.valueOf(testKey);
		String ctrId = getCtrId(testKey, 1);
		// One-element arrays let the setup lambda hand values out, since a lambda may only capture
		// effectively final locals.
		final Booking[] bkg = new Booking[1];
		final Long[] unitGkey = new Long[1];
		// Three days ahead, formatted as year-month-day. It replaces %date% in the appointment
		// templates.
		Date daysAhead3 = DateUtils.addDays(new Date(), 3);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String daysAhead3ddmmyyyy = df.format(daysAhead3);

		final Serializable[] ufvGkey = new Serializable[1];

		sessionForYard1111().invokeRunnable(() -> {
			clearExistingTransactions(testKey);
			clearActiveUnit(ctrId);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			LineOperator lineOp = LineOperator.findOrCreateLineOperator("MSK");
			Facility fcy = ContextHelper.getThreadFacility();
			CarrierVisit genTruck = CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.TRUCK);
			CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "CVSID");

			bkg[0] = createBooking(
					testKey,
					lineOp
			);

			EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg[0], 100L, type2200);
			eqoi.setEqoiIsOog(true);
			// These five sizes (back 5, front 6, left 5, right 6, top 6) match the expected result
			// in the method comment and the asserts after the appointment. Change all three
			// together.
			eqoi.setFieldValue(OrdersField.EQOI_OOG_BACK_CM, 5L);//5
			eqoi.setFieldValue(OrdersField.EQOI_OOG_FRONT_CM, 6L);//6
			eqoi.setFieldValue(OrdersField.EQOI_OOG_LEFT_CM, 5L);//5
			eqoi.setFieldValue(OrdersField.EQOI_OOG_RIGHT_CM, 6L);//6
			eqoi.setFieldValue(OrdersField.EQOI_OOG_TOP_CM, 6L);//6


			createDriver(testId, testId, testId, testId);
			Truck trk = createTruck(testId, testId, testId);

			UnitManager manager = (UnitManager) Roastery.getBean("unitManager");
			// Preadvised EXPORT unit that arrives by generic truck and leaves on vessel visit
			// "CVSID". Its gkey is kept so the unit can be reloaded after the appointment.
			UnitFacilityVisit ufv = manager.findOrCreatePreadvisedUnit(
					fcy,
					ctrId,
					type2200,
					UnitCategoryEnum.EXPORT,
					FreightKindEnum.FCL,
					lineOp,
					genTruck,
					cv,
					DataSourceEnum.TESTING,
					null,
					null
			);
			unitGkey[0] = ufv.getUfvUnit().getUnitGkey();

			// Turns on CreateContainerPreadvisedVisit for Appointment RE, the appointment step
			// this test relies on to give the preadvised unit the booking's OOG sizes.
			RoadTestUtils.includeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "CreateContainerPreadvisedVisit",
					(String[][]) null);
		}).throwIfError();

		// An exception here is only logged. The test outcome then rests on the OOG asserts below.
		try {
			String createAppt = getMessageXml(testKey, "create-appointment").replace("%date%",daysAhead3ddmmyyyy);
			Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, createAppt);
			assertNotNull(eResponseAppt);
			Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
			assertNotNull(eAppointmentResponse);
			assertAppointmentNbr(eAppointmentResponse);
		}
		catch(Exception inException){
			LOGGER.warn("Exception occurred while creating Appointment:"+ inException);
		}

		sessionForYard1111().invokeRunnable(() -> {
			Unit unit = Unit.hydrate(unitGkey[0]);
			assertEquals(Boolean.TRUE, unit.getUnitIsOog());
			assertEquals(5L, unit.getUnitOogBackCm().longValue());//5
			assertEquals(6L, unit.getUnitOogFrontCm().longValue());//6
			assertEquals(5L, unit.getUnitOogLeftCm().longValue());//5
			assertEquals(6L, unit.getUnitOogRightCm().longValue());//6
			assertEquals(6L, unit.getUnitOogTopCm().longValue());//6
		}).throwIfError();

	}

	/**
	 * Appointment - the pin number of the appointment is carried into the transaction created from it.
	 */
	public void testVerifyPinProcessedForTranFromAppt() {
		Long testKey = 831l;
		String testId = String.valueOf(testKey);
		String ctrId = getCtrId(testKey, 1);
		final Long[] unitGkey = new Long[1];
		Date daysAhead3 = DateUtils.addDays(new Date(), 3);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String daysAhead3ddmmyyyy = df.format(daysAhead3);

		// Stays null if appointment creation throws, since the catch only logs. The assertNotNull
		// below then fails the test.
		Long appointNbr = null;
		sessionForYard1111().invokeRunnable(() -> {
			clearExistingTransactions(testKey);
			clearActiveUnit(ctrId);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			LineOperator lineOp = LineOperator.findOrCreateLineOperator("MSK");
			CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			Facility fcy = ContextHelper.getThreadFacility();
			assertNotNull(fcy);
			CarrierVisit genTruck = CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.TRUCK);
			assertNotNull(ContextHelper.getThreadFacility());
			CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(fcy, "CVSID");

			createDriver(testId, testId, testId, testId);
			Truck trk = createTruck(testId, testId, testId);

			Container ctr = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
			Yard yrd = ContextHelper.getThreadYard();
			assertNotNull(yrd);
			Unit unit = InventoryTestUtils.createYardUnit(ctr, yrd,"B1235.1", ibCv, obCv);
			// An empty STORAGE unit whose outbound carrier is the generic vessel visit. That is
			// why RejectEmptyContainerDepartingByVessel is turned off for Appointment DM below.
			unit.updateCategory(UnitCategoryEnum.STORAGE);
			unit.updateFreightKind(FreightKindEnum.MTY);
			assertNotNull(unit);

			unitGkey[0] = unit.getUnitGkey();

			RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectEmptyContainerDepartingByVessel");
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			Unit unit = Unit.hydrate(unitGkey[0]);
			// The pin is set on the unit only when it already has routing. The messages below
			// still carry the pin either way.
			if (unit.getUnitRouting() != null) {
				unit.getUnitRouting().setRtgPinNbr(testId);
			}
		}).throwIfError();

		try {
			// The pin in the appointment, the unit routing and the transaction is the test id
			// "831". The final assert compares against that value.
			String createAppt = getMessageXml(testKey, "create-appointment").replace("%date%",daysAhead3ddmmyyyy).replace("%pinNbr%", testId);
			Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, createAppt);
			assertNotNull(eResponseAppt);
			Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
			assertNotNull(eAppointmentResponse);
			appointNbr = assertAppointmentNbr(eAppointmentResponse);
		}
		catch(Exception inException){
			LOGGER.warn("Exception occurred while creating Appointment:"+ inException);
		}
		assertNotNull(appointNbr);
		// The truck visit appointment refers to the container appointment number returned above.
		String createTVApp = getMessageXml(testKey, "create-truck-visit-appointment").replace("%date%", daysAhead3ddmmyyyy)
				.replace("%apptNbr%", appointNbr.toString());
		Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, createTVApp);
		Element eCreateTVAppointmentResponse = assertHasElement(eResponseAppt, "create-truck-visit-appointment-response");
		Element eAppointmentNbr = assertHasElement(eCreateTVAppointmentResponse, "appointment-nbr");
		Long tvapptNbr = XmlUtil.getElementLongValue(eAppointmentNbr);
		assert tvapptNbr != null;

		String createTV = getMessageXml(testKey, "create-truck-visit");
		invokeBasicWSOk(getUserContext(), _scopeIds, createTV);

		//Submit the transaction from the appointment
		String submitTran = getMessageXml(testKey, "submit-transaction").replace("%apptNbr%", appointNbr.toString()).replace("%pinNbr%", testId);
		// The transaction names both the appointment and the pin. The asserts then check it ended
		// OK and kept pin "831".
		Long tranGkey = postTransaction(testKey, submitTran, false, null);

		sessionForYard1111().invokeRunnable(() -> {
			TruckTransaction tran = TruckTransaction.hydrate(tranGkey);
            assertEquals("Transaction status is not OK", TranStatusEnum.OK, tran.getTranStatus());
			assertEquals("Pin Mismatched", testId, tran.getTranPinNbr());
		}).throwIfError();


	}


}
