package com.talbero.road.business;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.container.RejectContainerOverBookingWeightTolerance;
import com.talbero.road.business.adaptor.container.RejectContainerRequired;
import com.talbero.road.business.adaptor.container.RejectContainerReserved;
import com.talbero.road.business.adaptor.container.RejectContainerTypeFromScan;
import com.talbero.road.business.adaptor.container.RejectCtrHazardsNotMatchingBookingHazard;
import com.talbero.road.business.adaptor.container.UpdateContainerTypeFromScan;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.ScanContainer;
import com.talbero.road.business.model.ScanSet;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.configuration.CachedGateConfiguration;

/**
 * Tests for gate container tasks. Each test builds gate "MG", a trucking company and a truck
 * visit, runs one task on a TransactionAndVisitHolder, and checks whether the task's message key
 * was added to the message collector. A BizViolation thrown by a task fails the test; rejection
 * shows only as a collected message.
 */
public class RoadBusinessTasksSaTestSuite extends AbstractInventoryTestCase {

	// Tests RejectContainerRequired

	public void testRejectContainerRequired() {
		// Test the task RejectContainerRequired

		// Clean up the data, for the sanity of test cases
		cleanUpData();

		startHibernateAtYard1111();
		// createGate(id, description)
		Gate gt = createGate("MG", "MG Gate");
		// Create a dummy trucking company
		TruckingCompany trkc = createTruckingCompany();
		// Create truck visit in the gate
		TruckVisitDetails tvdls = createTv(trkc, gt, "NBR45");

		String newCtr = "MSN2222222";

		TransactionAndVisitHolder dao1 = createGateDao(gt, tvdls);

		// New container is entered in the gate.
		dao1.getTran().setTranCtrNbr(newCtr);
		try {
			new RejectContainerRequired().execute(dao1);
			assertFalse("RejectContainerRequired should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_REQUIRED));
		} catch (BizViolation inBizViolation) {
			failOnException("RejectContainerRequired failed due to Exception ", inBizViolation);
		}

		// Wrong case (no container number entered)
		// It should fail
		String officeStageId = "office";
		TransactionAndVisitHolder dao3 = createGateDao(gt, tvdls);
		// Failing case: a DE transaction at the office stage with no container number must add
		// GATE__CTR_REQUIRED.
		dao3.getTran().setTranStageId(officeStageId);
		dao3.getTran().setTranSubType(TranSubTypeEnum.DE);
		try {
			new RejectContainerRequired().execute(dao3);
			assertTrue("RejectContainerRequired should fail here", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_REQUIRED));
		} catch (BizViolation inBizViolation) {
			failOnException("RejectContainerRequired failed due to Exception ", inBizViolation);
		}

		// end the session
		endHibernate();

	}

	// Tests RejectContainerOverBookingWeightTolerance
	public void testRejectContainerOverBookingWeightTolerance() {

		// Clean up the data, for the sanity of test cases
		cleanUpData();

		startHibernateAtYard1111();
		// createGate(id, description)
		Gate gt = createGate("MG", "MG Gate");
		// Create a dummy trucking company
		TruckingCompany trkc = createTruckingCompany();
		// Create truck visit in the gate
		TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;

		String newCtrId = "MSN4141414";
		// Case one: gross 8000 kg exceeds advised 7000 kg by 1000 kg, inside the 2000 tolerance,
		// so no message is expected.
		Double grossWt1 = 8000.0;
		Double advisedWt1 = 7000.0;
		String toleranceWt = "2000";

		// Case two: gross 6000 kg against advised 9000 kg differs by 3000 kg, beyond the 2000
		// tolerance, so the message is expected.
		Double grossWt2 = 6000.0;
		Double advisedWt2 = 9000.0;

		TransactionAndVisitHolder inHolder = createGateDao(gt, tvds);

		// generic truck and vessel visits - valid carriers
		CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

		// expecting no failure.
		try {

			Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
			// create Equip with intended ctrId

			ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr.getEqIdFull(),
			                                    newCtr.getEqEquipType(),
					UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null, someTruck, someVessel, DataSourceEnum.TESTING,
					null);

			assertNotNull("UnitFacilityVisit not created ", ufv);

			ufv.getUfvUnit().updateGoodsAndCtrWtKgAdvised(advisedWt1);
			ufv.getUfvUnit().updateGoodsAndCtrWtKg(grossWt1);

			inHolder.getTran().setTranUnit(ufv.getUfvUnit());
			// The tolerance reaches the task as a string under the "bookingWeightTolerance" key of
			// the holder.
			inHolder.put("bookingWeightTolerance", toleranceWt);

			new RejectContainerOverBookingWeightTolerance().execute(inHolder);

			assertFalse("RejectContainerOverBookingWeightTolerance should not fail here", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CONTAINER_GROSS_WEIGHT_OVER_BOOKING_TOLERANCE));
		} catch (BizViolation inBizViolation) {
			failOnException("RejectContainerOverBookingWeightTolerance Failed", inBizViolation);
		}

		try {

			assertNotNull("UnitFacilityVisit not created ", ufv);

			// The tran already points at this unit, so changing its weights is enough for the
			// second run; the holder is reused unchanged.
			ufv.getUfvUnit().updateGoodsAndCtrWtKgAdvised(advisedWt2);
			ufv.getUfvUnit().updateGoodsAndCtrWtKg(grossWt2);

			new RejectContainerOverBookingWeightTolerance().execute(inHolder);

			assertTrue("RejectContainerOverBookingWeightTolerance should fail now", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CONTAINER_GROSS_WEIGHT_OVER_BOOKING_TOLERANCE));
		} catch (BizViolation inBizViolation) {
			failOnException("RejectContainerOverBookingWeightTolerance Failed", inBizViolation);
		}

		// clean up Equip
		assertNotNull("UnitFacilityVisit not created ", ufv);
		// The unit is purged before the session ends, so the id can be used again by later runs.
		um.purgeUnit(ufv.getUfvUnit());

		// end the session
		endHibernate();

	}

	// Tests RejectContainerTypeFromScan
	public void testRejectContainerTypeFromScan() {
		String newCtrId = "MSNA9999999";
		// Units with this id are cleared before and after the test, so leftovers from an earlier
		// run cannot change the outcome and the id can be reused.
		clearUnits(new String[]{newCtrId});

		try {
			startHibernateAtYard1111();
			// createGate(id, description)
			Gate gt = createGate("MG", "MG Gate");
			// Create a dummy trucking company
			TruckingCompany trkc = createTruckingCompany();
			// Create truck visit in the gate
			TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");

			UnitManager um = (UnitManager) Roastery.getBean("unitManager");

			// The scan first reports the unit's own type, 2200, for the passing case; 4200 is used
			// later for the failing case.
			String newCtrType = "2200";
			String diffCtrType = "4200";

			UnitFacilityVisit ufv = null;

			// GateLane
			String laneId = "IN.7";
			Container newCtr = null;

			TransactionAndVisitHolder iHolder = createGateDao(gt, tvdtls);

			CachedGateConfiguration gc = tvdtls.getGateConfiguration();
			// Each scan test puts the transaction at the first stage of the gate configuration
			// before the task runs.
			iHolder.getTran().setTranStageId(gc.getFirstStage(null).getId());

			// Creating scan data to store into GateLane and Scan container Obj
			ScanSet scan = ScanSet.create(System.currentTimeMillis());
			ScanContainer scanctr = scan.addScannedContainer();
			scanctr.setFieldValue(RoadField.SCANCTR_ID, "MSNA9999999");
			scanctr.setFieldValue(RoadField.SCANCTR_TYPE_ID, newCtrType);

			try {
				newCtr = findOrCreateTestContainer(newCtrId, newCtrType);

				ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), newCtr, null, null);
				assertNotNull("UnitFacilityVisit failed to create ", ufv);

				iHolder.getTran().setTranUnit(ufv.getUfvUnit());
				iHolder.getTran().setTranCtrNbr("MSNA9999999");
				iHolder.setLane(GateLane.findOrCreateLane(laneId, GateLaneClassEnum.IN, gt));

				// Scan container data is set to Gate Lane Scanset
				iHolder.getLane().setLaneScanSet(scan);

				new RejectContainerTypeFromScan().execute(iHolder);

				assertFalse("RejectContainerTypeFromScan should not fail ", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__WRONG_EQ_ARCHETYPE_SCAN));

			} catch (BizViolation inBizViolation) {
				failOnException("RejectContainerTypeFromScan failed ", inBizViolation);

			}

			iHolder.getTran().setTranCtrNbr("MSNA9999999");
			// Only the scanned type changes between the two runs; the second run relies on the
			// lane's scan set still holding this scanctr, now reporting 4200 against the unit's
			// 2200.
			scanctr.setFieldValue(RoadField.SCANCTR_TYPE_ID, diffCtrType);

			try {

				new RejectContainerTypeFromScan().execute(iHolder);
				assertTrue("RejectContainerTypeFromScan should fail here", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__WRONG_EQ_ARCHETYPE_SCAN));

			} catch (BizViolation inBizViolation) {
				failOnException("RejectContainerTypeFromScan failed ", inBizViolation);
			} finally {

				assertNotNull("UnitFacilityVisit failed to create ", ufv);
				// The unit is purged in the finally block while the session is still open, so it
				// is removed even when an assertion fails.
				um.purgeUnit(ufv.getUfvUnit());
			}

			endHibernate();

		} finally {
			clearUnits(new String[]{newCtrId});
		}
	}

	// Tests UpdateContainerTypeFromScan
	public void testUpdateContainerTypeFromScan() {

		String newCtrId = "SENT000003";

		// Units with this id are cleared before the test and again in the finally block, even when
		// the session throws.
		clearUnits(new String[]{newCtrId});

		try {
			// The whole scenario runs inside one yard session; throwIfError makes errors raised
			// inside the runnable surface as test failures.
			sessionForYard1111().throwIfError().invokeRunnable(() -> {
                // createGate(id, description)
                Gate gt = createGate("MG", "MG Gate");
                // Create a dummy trucking company
                TruckingCompany trkc = createTruckingCompany();
                // Create truck visit in the gate
                TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");

                UnitManager um = (UnitManager) Roastery.getBean("unitManager");

                String newCtrType = "2200";
                String updateCtrType = "2210";

                UnitFacilityVisit ufv = null;

                // GateLane
                String laneId = "IN.7";
                Container newCtr = null;

                TransactionAndVisitHolder iHolder = createGateDao(gt, tvdtls);

                CachedGateConfiguration gc = tvdtls.getGateConfiguration();
                iHolder.getTran().setTranStageId(gc.getFirstStage(null).getId());

                // Creating scan data to store into GateLane and Scan container Obj
                ScanSet scan = ScanSet.create(System.currentTimeMillis());
                ScanContainer scanctr = scan.addScannedContainer();
                scanctr.setFieldValue(RoadField.SCANCTR_ID, "SENT000003");
                scanctr.setFieldValue(RoadField.SCANCTR_TYPE_ID, updateCtrType);

                try {
                    newCtr = findOrCreateTestContainer(newCtrId, newCtrType);

                    ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), newCtr, null, null);
                    assertNotNull("UnitFacilityVisit failed to create ", ufv);

                    iHolder.getTran().setTranContainer(newCtr);
                    iHolder.getTran().setTranCtrNbr("SENT000003");
                    iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
                    iHolder.getTran().setTranStageId("yard");
                    iHolder.getTran().setTranCtrTypeId(updateCtrType);
                    iHolder.setLane(GateLane.findOrCreateLane(laneId, GateLaneClassEnum.OUT, gt));
                    // Scan container data is set to Gate Lane Scanset
                    iHolder.getLane().setLaneScanSet(scan);
                    new UpdateContainerTypeFromScan().execute(iHolder);
                    // The expected value is the scanned type 2210, while the container itself was
                    // created as 2200.
                    assertEquals("Tran Ctr Type id should be updated from container", "2210", iHolder.getTran().getTranCtrTypeId());
                } catch (BizViolation inBizViolation) {
                    failOnException("RejectContainerTypeFromScan failed ", inBizViolation);
                    // Returning after a failure still runs the finally block, so the unit is
                    // purged either way.
                    return;
                } finally {
                    assertNotNull("UnitFacilityVisit failed to create ", ufv);
                    um.purgeUnit(ufv.getUfvUnit());
                }
            });
		} finally {
			clearUnits(new String[]{newCtrId});
		}
	}

	// Tests RejectContainerReserved
	public void testRejectContainerReserved() {

		// Clean up the data, for the sanity of test cases
		cleanUpData();

		startHibernateAtYard1111();
		// createGate(id, description)
		Gate gt = createGate("MG", "MG Gate");
		// Create a dummy trucking company
		TruckingCompany trkc = createTruckingCompany();
		// Create truck visit in the gate
		TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

		String newCtrId = "MSN1212121";
		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;

		CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

		String bookingNbr1 = "BKG_MSN1";
		String bookingNbr2 = "BKG_MSN2";

		LineOperator line = LineOperator.findOrCreateLineOperator("NYK");
		CarrierVisit inVv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(),
		                                                         "TESTVV123");
		RoutingPoint pod = RoutingPoint.resolveRoutingPointFromPortCode("XXZ");

		EquipType equipType = EquipType.findEquipType("2200");

		// expecting no failure
		try {

			Booking bkg1 = Booking.findOrCreateBooking(bookingNbr1,
					line,
			                                           inVv,
			                                           FreightKindEnum.FCL,
			                                           ContextHelper.getThreadFacility().getFcyRoutingPoint(),
					pod,
					null);
			EquipmentOrderItem bkgItem1 = EquipmentOrderItem.findOrCreateOrderItem(bkg1, new Long(99L), equipType);

			// create a new Container with intended ctrId
			Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
			// create Equip with intended ctrId
			ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr.getEqIdFull(), newCtr.getEqEquipType(),
					UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null, someTruck, someVessel,
					DataSourceEnum.TESTING, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);

			ufv.getUfvUnit().assignToOrder(bkgItem1, ufv.getUfvUnit().getPrimaryEq());

			// bkg2 is looked up with bookingNbr1, the same number the unit was just reserved
			// against, so the transaction's order item and the unit's reservation share one
			// booking number and no reservation message is expected.
			Booking bkg2 = Booking.findOrCreateBooking(bookingNbr1,
					line,
			                                           inVv,
			                                           FreightKindEnum.FCL,
			                                           ContextHelper.getThreadFacility().getFcyRoutingPoint(),
					pod,
					null);
			EquipmentOrderItem bkgItem2 = EquipmentOrderItem.findOrCreateOrderItem(bkg2, new Long(99L), equipType);

			TransactionAndVisitHolder inHolder = createGateDao(gt, tvds);

			inHolder.getTran().setTranEqoItem(bkgItem2);
			inHolder.getTran().setTranUnit(ufv.getUfvUnit());

			new RejectContainerReserved().execute(inHolder);
			assertFalse("RejectContainerReserved should not fail ", RoadBizUtil.getMessageCollector().containsMessage(OrdersPropertyKeys.ERRKEY__TRYING_TO_RESERVE_EQ_ALREADY_RESERVED_FOR_ANOTHER_ORDER));

		} catch (BizViolation inBizViolation) {
			failOnException("RejectContainerReserved failed ", inBizViolation);
		}

		// check with a different booking and expect failure
		try {

			Booking bkg1 = Booking.findOrCreateBooking(bookingNbr1,
					line,
			                                           inVv,
			                                           FreightKindEnum.FCL,
			                                           ContextHelper.getThreadFacility().getFcyRoutingPoint(),
					pod,
					null);
			EquipmentOrderItem bkgItem1 = EquipmentOrderItem.findOrCreateOrderItem(bkg1, new Long(99L), equipType);

			// create a new Container with intended ctrId
			Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
			// create Equip with intended ctrId
			ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr.getEqIdFull(), newCtr.getEqEquipType(),
					UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null, someTruck, someVessel,
					DataSourceEnum.TESTING, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);

			ufv.getUfvUnit().assignToOrder(bkgItem1, ufv.getUfvUnit().getPrimaryEq());

			// bookingNbr2 differs from the booking the unit is reserved for, which is what makes
			// this the failing case.
			Booking bkg2 = Booking.findOrCreateBooking(bookingNbr2,
					line,
			                                           inVv,
			                                           FreightKindEnum.FCL,
			                                           ContextHelper.getThreadFacility().getFcyRoutingPoint(),
					pod,
					null);
			EquipmentOrderItem bkgItem2 = EquipmentOrderItem.findOrCreateOrderItem(bkg2, new Long(99L), equipType);

			TransactionAndVisitHolder inHolder = createGateDao(gt, tvds);

			inHolder.getTran().setTranEqoItem(bkgItem2);
			inHolder.getTran().setTranUnit(ufv.getUfvUnit());

			new RejectContainerReserved().execute(inHolder);
			assertTrue("RejectContainerReserved should fail now ", RoadBizUtil.getMessageCollector().containsMessage(OrdersPropertyKeys.ERRKEY__TRYING_TO_RESERVE_EQ_ALREADY_RESERVED_FOR_ANOTHER_ORDER));

		} catch (BizViolation inBizViolation) {
			failOnException("RejectContainerReserved failed ", inBizViolation);
		}

		// clean up Equip
		assertNotNull("UnitFacilityVisit not created ", ufv);
		um.purgeUnit(ufv.getUfvUnit());
		// end the session
		endHibernate();
	}

	//Tests RejectCtrHazardsNotMatchingBookingHazard
	public void testRejectCtrHazardsNotMatchingBookingHazard() {

		// Clean up the data, for the sanity of test cases
		cleanUpData();

		Booking bkg1 = null;
		Booking bkg2 = null;

		startHibernateAtYard1111();
		// createGate(id, description)
		Gate gt = createGate("MG", "MG Gate");
		// Create a dummy trucking company
		TruckingCompany trkc = createTruckingCompany();
		// Create truck visit in the gate
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");

		String bookingNbr1 = "BKG_MSN3";
		String bookingNbr2 = "BKG_MSN4";

		LineOperator line = LineOperator.findOrCreateLineOperator("NYK");
		CarrierVisit inVv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(),
		                                                         "TESTVV123");
		RoutingPoint pod = RoutingPoint.resolveRoutingPointFromPortCode("XXZ");

		try {

			bkg1 = Booking.findOrCreateBooking(bookingNbr1,
					line,
			                                   inVv,
			                                   FreightKindEnum.FCL,
			                                   ContextHelper.getThreadFacility().getFcyRoutingPoint(),
					pod,
					null);

			bkg2 = Booking.findOrCreateBooking(bookingNbr2,
					line,
			                                   inVv,
			                                   FreightKindEnum.FCL,
			                                   ContextHelper.getThreadFacility().getFcyRoutingPoint(),
					pod,
					null);

		} catch (BizViolation inBizViolation) {
			failOnException("Booking failed, exception thrown ", inBizViolation);
		}

		// end the session
		endHibernate();

		// New session
		startHibernateAtYard1111();

		try {

			Hazards bkgHrd = Hazards.createHazardsEntity();
			// The booking carries classes 22, 32 and 42; the transaction below carries only 22, a
			// subset of these, so no mismatch message is expected.
			bkgHrd.addHazardItem(ImdgClass.IMDG_22, "66");
			bkgHrd.addHazardItem(ImdgClass.IMDG_32, "16");
			bkgHrd.addHazardItem(ImdgClass.IMDG_42, "26");

			// bkg1 was created in the session that ended above, so it is loaded again by its gkey
			// to attach hazards to an instance of the current session. If booking creation failed,
			// bkg1 is still null here.
			Booking book1 = (Booking) HibernateApi.getInstance().load(Booking.class, bkg1.getEqboGkey());
			book1.attachHazards(bkgHrd);

			// POSITIVE: Expected not to fail case
			TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

			Hazards tranHrd = Hazards.createHazardsEntity();
			tranHrd.addHazardItem(ImdgClass.IMDG_22, "66");
			dao.getTran().setTranHaz(tranHrd);
			dao.getTran().setTranEqo(book1);

			new RejectCtrHazardsNotMatchingBookingHazard().execute(dao);

			// Nothing should happen, no exceptions and bizviolations
			//No message should be in message collector
			assertFalse("RejectCtrHazardsNotMatchingBookingHazard should not fail ", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__HAZARD_ITEM_MISMATCH));
		} catch (BizViolation inBizViolation) {
			failOnException("RejectCtrHazardsNotMatchingBookingHazard failed ", inBizViolation);
		}

		// NEGATIVE: Expected to fail case
		try {

			Hazards bkgHrd = Hazards.createHazardsEntity();
			bkgHrd.addHazardItem(ImdgClass.IMDG_22, "66");
			bkgHrd.addHazardItem(ImdgClass.IMDG_32, "16");
			bkgHrd.addHazardItem(ImdgClass.IMDG_42, "26");

			Booking book2 = (Booking) HibernateApi.getInstance().load(Booking.class, bkg2.getEqboGkey());
			book2.attachHazards(bkgHrd);

			TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

			// Class 52 is not among the booking's hazards, so this transaction should raise the
			// mismatch message.
			Hazards tranHrd = Hazards.createHazardsEntity();
			tranHrd.addHazardItem(ImdgClass.IMDG_22, "66");
			tranHrd.addHazardItem(ImdgClass.IMDG_52, "46");
			dao.getTran().setTranHaz(tranHrd);
			dao.getTran().setTranEqo(book2);

			new RejectCtrHazardsNotMatchingBookingHazard().execute(dao);
			assertTrue("RejectCtrHazardsNotMatchingBookingHazard should fail now ", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__HAZARD_ITEM_MISMATCH));

		} catch (BizViolation inBizViolation) {
			failOnException("RejectCtrHazardsNotMatchingBookingHazard failed ", inBizViolation);
		}

		endHibernate();

	}

}
