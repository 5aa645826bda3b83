package com.talbero.road.business;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LinePortRule;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.SerialRangeSet;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.IGateTaskAdaptor;
import com.talbero.road.business.adaptor.container.RejectContainerNotDrayIn;
import com.talbero.road.business.adaptor.container.RejectContainerNotDrayOff;
import com.talbero.road.business.adaptor.unit.RejectUnitNotPreadvised;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.io.Serializable;

/**
 * Integration tests for gate task adaptors. Each test clears data, opens a session with
 * startHibernateAtYard1111, runs one adaptor on a TransactionAndVisitHolder and checks the message
 * collector for a specific property key. Every test must end with endHibernate.
 */
public class RoadBusinessTasksSaTestSuite extends AbstractInventoryTestCase {

	// ///////////////
	//
	// IMPORT UNITS (DRAY IN)
	//
	//  1) No container number on the transaction: not rejected
	//  2) A container without a unit: rejected
	//  3) A unit with dray status DRAYIN: not rejected
	//  4) A unit without dray status: rejected
	//
	// ///////////////

	public void testRejectContainerNotDrayIn() {
		// clean up existing data in the database
		cleanUpData();

		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");

		// Create truck company.
		TruckingCompany trkc = createTruckingCompany();

		// Create truck visit.
		TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

		// Create a truck transaction
		TransactionAndVisitHolder inHolder = createGateDao(gt, tvds);

		UnitManager um = (UnitManager) Roastery.getBean("unitManager");

		UnitFacilityVisit ufv = null;

		// Generic truck and vessel visits used as the units' carriers
		CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

		// Each case uses its own container number so that a unit left by one case cannot be found
		// by the next.
		final String newCtrId1 = "MNAIC444444";
		final String newCtrId2 = "MNAIC555555";
		final String newCtrId3 = "MNAIC666666";

		// No container number on the transaction
		inHolder.getTran().setTranCtrNbr(null);
		// Without a container number there is nothing to look up, so GATE__DRAYIN_NOT_FOUND is
		// expected to be absent.
		new RejectContainerNotDrayIn().execute(inHolder);
		assertFalse("RejectContainerNotDrayIn should not fail here ",
				RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__DRAYIN_NOT_FOUND));

		// -------------------------------------------------------------
		// Container without a unit
		try {

			// The container exists, but no unit is put on the transaction, so the reject key is
			// expected.
			findOrCreateTestContainer(newCtrId1, "2200");
			inHolder.getTran().setTranCtrNbr(newCtrId1);

			new RejectContainerNotDrayIn().execute(inHolder);
			assertTrue("RejectContainerNotDrayIn should fail here ",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__DRAYIN_NOT_FOUND));
		}
		catch (BizViolation inBizViolation) {

			failOnException("RejectContainerNotDrayIn failed ", inBizViolation);
		}

		// -------------------------------------------------------------
		// Unit with dray status DRAYIN
		try {

			Container newCtr2 = findOrCreateTestContainer(newCtrId2, "2200");

			// Preadvised unit record
			ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
					newCtr2.getEqIdFull(),
					newCtr2.getEqEquipType(),
					UnitCategoryEnum.IMPORT,
					FreightKindEnum.FCL,
					null,
					someTruck,
					someVessel,
					DataSourceEnum.TESTING, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);

			// Set the dray status of the unit
			ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_DRAY_STATUS, DrayStatusEnum.DRAYIN);

			// Add the unit to the truck transaction
			inHolder.getTran().setTranUnit(ufv.getUfvUnit());

			// From this case on, the expected key is UNITS__NOT_DRAYIN rather than
			// GATE__DRAYIN_NOT_FOUND, because the transaction now carries a unit.
			new RejectContainerNotDrayIn().execute(inHolder);
			assertFalse("RejectContainerNotDrayIn should not fail ",
					RoadBizUtil.getMessageCollector().containsMessage(InventoryPropertyKeys.UNITS__NOT_DRAYIN));
		}
		catch (BizViolation inBizViolation) {

			failOnException("RejectContainerNotDrayIn failed ", inBizViolation);
		}
		finally {

			// ufv is asserted before purgeUnit so the purge is never called on null. Each case's
			// unit is purged so the database does not keep it.
			assertNotNull("UnitFacilityVisit not created ", ufv);
			// Fix the DB by removing the unit
			um.purgeUnit(ufv.getUfvUnit());
		}

		// -------------------------------------------------------------
		// Unit without dray status
		try {

			Container newCtr3 = findOrCreateTestContainer(newCtrId3, "2200");

			// Preadvised unit record
			ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
					newCtr3.getEqIdFull(),
					newCtr3.getEqEquipType(),
					UnitCategoryEnum.IMPORT,
					FreightKindEnum.FCL,
					null,
					someTruck,
					someVessel,
					DataSourceEnum.TESTING, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);

			// Add the unit to the truck transaction
			inHolder.getTran().setTranUnit(ufv.getUfvUnit());

			// The same check as the case above, but no dray status was set, so UNITS__NOT_DRAYIN
			// is expected. Keep this case after the DRAYIN one: both run in the same session, and
			// the earlier case expects this key to be absent.
			new RejectContainerNotDrayIn().execute(inHolder);
			assertTrue("RejectContainerNotDrayIn should fail here ",
					RoadBizUtil.getMessageCollector().containsMessage(InventoryPropertyKeys.UNITS__NOT_DRAYIN));
		}
		catch (BizViolation inBizViolation) {

			failOnException("RejectContainerNotDrayIn failed ", inBizViolation);
		}
		finally {

			assertNotNull("UnitFacilityVisit not created ", ufv);
			// Fix the DB by removing the unit
			um.purgeUnit(ufv.getUfvUnit());
		}

		endHibernate();
	}

	// ///////////////
	//
	// EXPORT UNITS (BOOKINGS)
	//
	//  1) A unit with dray status FORWARD: not rejected
	//  2) A transaction with vessel and booking that the unit lacks: rejected
	//  3) A transaction with a booking but no vessel: rejected
	//  4) A transaction with a vessel but no booking: rejected
	//
	// ///////////////

	public void testRejectContainerNotDrayOff() {
		// clean up existing data in the database
		cleanUpData();

		// Declared before the session so the bookings are still reachable after the endHibernate
		// below. They are reloaded by gkey in the next session.
		Booking bkg1 = null;
		Booking bkg2 = null;

		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");

		// Create truck company.
		TruckingCompany trkc = createTruckingCompany();

		// Create truck visit.
		TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

		// Create three truck transactions
		TransactionAndVisitHolder inHolder = createGateDao(gt, tvds);

		// Cases 2b and 2c each get their own transaction, so the vessel and booking set on
		// inHolder in case 2a do not carry over.
		TransactionAndVisitHolder inHolder2 = createGateDao(gt, tvds);

		TransactionAndVisitHolder inHolder3 = createGateDao(gt, tvds);

		UnitManager um = (UnitManager) Roastery.getBean("unitManager");

		UnitFacilityVisit ufv = null;

		// Generic truck and vessel visits used as the units' carriers
		CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

		final String bookingNbr1 = "BKG_MSN5";
		final String bookingNbr2 = "BKG_MSN6";

		LineOperator tline;
		tline = LineOperator.findOrCreateLineOperator("NYK");

		// Vessel visit and discharge port shared by both bookings
		CarrierVisit specVessel = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(),
				"MNAICVV111");
		RoutingPoint tpod = RoutingPoint.resolveRoutingPointFromPortCode("XXZ");

		try {

			bkg1 = Booking.findOrCreateBooking(bookingNbr1,
					tline,
					specVessel,
					FreightKindEnum.FCL,
					ContextHelper.getThreadFacility().getFcyRoutingPoint(), tpod, null);
			bkg2 = Booking.findOrCreateBooking(bookingNbr2,
					tline,
					specVessel,
					FreightKindEnum.FCL,
					ContextHelper.getThreadFacility().getFcyRoutingPoint(), tpod, null);
		}
		catch (BizViolation inBizViolation) {

			failOnException("Booking failed on exception thrown ", inBizViolation);
		}

		// Commit the bookings and start a new session
		endHibernate();

		// New session. The bookings were committed by the endHibernate above, and the Booking
		// objects from the old session are only used for their gkeys.
		startHibernateAtYard1111();

		// Container numbers for the units
		final String newCtrId1 = "MNAIC777777";
		final String newCtrId2 = "MNAIC888888";
		final String newCtrId3 = "MNAIC999999";
		final String newCtrId4 = "MNAIC000000";

		// -------------------------------------------------------------
		// Unit Test 1: unit with dray status FORWARD - no reject
		try {

			Container newCtr1 = findOrCreateTestContainer(newCtrId1, "2200");

			// Preadvised unit record
			ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
					newCtr1.getEqIdFull(),
					newCtr1.getEqEquipType(),
					UnitCategoryEnum.EXPORT,
					FreightKindEnum.FCL,
					null,
					someTruck,
					someVessel,
					DataSourceEnum.TESTING, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);

			// Set the dray status of the unit
			ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_DRAY_STATUS, DrayStatusEnum.FORWARD);

			// Add the unit to the truck transaction
			inHolder.getTran().setTranUnit(ufv.getUfvUnit());

			// Run the handler
			new RejectContainerNotDrayOff().execute(inHolder);
			assertFalse("RejectContainerNotDrayOff should not fail ",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_NOT_DRAYOFF));
		}
		catch (BizViolation inBizViolation) {

			failOnException("RejectContainerNotDrayOff failed ", inBizViolation);
		}
		finally {

			assertNotNull("UnitFacilityVisit not created ", ufv);
			// Fix the DB by removing the unit
			um.purgeUnit(ufv.getUfvUnit());
		}

		// -------------------------------------------------------------
		// Unit Test 2a:  Unit Vessel and Booking Checks
		// Transaction has vessel and booking that the unit lacks - reject

		try {

			// Set the vessel and booking on the transaction.
			inHolder.getTran().setTranCarrierVisit(specVessel);
			// Loading by gkey gives the Booking in the current session, not the instance from the
			// closed session.
			Booking eqo1 = (Booking) HibernateApi.getInstance().load(Booking.class, bkg1.getEqboGkey());
			inHolder.getTran().setTranEqo(eqo1);

			// The unit is preadvised on the generic vessel, not specVessel, and carries no
			// booking. This is the mismatch the handler should report as
			// GATE__CTR_BKG_VSL_NOT_DRAYOFF.
			Container newCtr2 = findOrCreateTestContainer(newCtrId2, "2200");

			// Preadvised unit record
			ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
					newCtr2.getEqIdFull(),
					newCtr2.getEqEquipType(),
					UnitCategoryEnum.EXPORT,
					FreightKindEnum.FCL,
					null,
					someTruck,
					someVessel,
					DataSourceEnum.TESTING, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);

			// Add the unit to the truck transaction
			inHolder.getTran().setTranUnit(ufv.getUfvUnit());

			// Run the handler
			new RejectContainerNotDrayOff().execute(inHolder);
			assertTrue("RejectContainerNotDrayOff should not fail ",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_BKG_VSL_NOT_DRAYOFF));
		}
		catch (BizViolation inBizViolation) {

			failOnException("RejectContainerNotDrayOff failed ", inBizViolation);
		}
		finally {

			assertNotNull("UnitFacilityVisit not created ", ufv);
			// Fix the DB by removing the unit
			um.purgeUnit(ufv.getUfvUnit());
		}

		// -------------------------------------------------------------
		// Unit Test 2b:  Unit Vessel and Booking Checks
		// Transaction has a booking but no vessel - reject

		try {

			// Clear the vessel and set the booking on the transaction.
			inHolder2.getTran().setTranCarrierVisit(null);
			Booking eqo2 = (Booking) HibernateApi.getInstance().load(Booking.class, bkg2.getEqboGkey());
			inHolder2.getTran().setTranEqo(eqo2);

			Container newCtr3 = findOrCreateTestContainer(newCtrId3, "2200");

			// Preadvised unit record
			ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
					newCtr3.getEqIdFull(),
					newCtr3.getEqEquipType(),
					UnitCategoryEnum.EXPORT,
					FreightKindEnum.FCL,
					null,
					someTruck,
					someVessel,
					DataSourceEnum.TESTING, null);
			// Clear the unit's active visit and mark the visit active
			ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_ACTIVE_UFV, null);
			// This runs before the unit goes on the transaction, so the handler sees the unit with
			// no active visit set and this visit in state ACTIVE.
			ufv.setFieldValue(InventoryField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE);
			assertNotNull("UnitFacilityVisit not created ", ufv);

			// Add the unit to the truck transaction
			inHolder2.getTran().setTranUnit(ufv.getUfvUnit());

			// Run the handler
			new RejectContainerNotDrayOff().execute(inHolder2);
			assertTrue("RejectContainerNotDrayOff should not fail ",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_BKG_NOT_DRAYOFF));
		}
		catch (BizViolation inBizViolation) {

			failOnException("RejectContainerNotDrayOff failed ", inBizViolation);
		}
		finally {

			assertNotNull("UnitFacilityVisit not created ", ufv);
			// Fix the DB by removing the unit
			um.purgeUnit(ufv.getUfvUnit());
		}

		// -------------------------------------------------------------
		// Unit Test 2c:  Unit Vessel and Booking Checks
		// Transaction has a vessel but no booking - reject
		try {
			// Vessel set with an explicit null booking; the expected key is
			// GATE__CTR_VSL_NOT_DRAYOFF.
			inHolder3.getTran().setTranCarrierVisit(specVessel);
			Booking eqo3 = null;
			inHolder3.getTran().setTranEqo(eqo3);

			Container newCtr4 = findOrCreateTestContainer(newCtrId4, "2200");

			// Preadvised unit record
			ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
					newCtr4.getEqIdFull(),
					newCtr4.getEqEquipType(),
					UnitCategoryEnum.EXPORT,
					FreightKindEnum.FCL,
					null,
					someTruck,
					someVessel,
					DataSourceEnum.TESTING, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);

			// Add the unit to the truck transaction
			inHolder3.getTran().setTranUnit(ufv.getUfvUnit());

			// Run the handler
			new RejectContainerNotDrayOff().execute(inHolder3);
			assertTrue("RejectContainerNotDrayOff should not fail ",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_VSL_NOT_DRAYOFF));
		}
		catch (BizViolation inBizViolation) {

			failOnException("RejectContainerNotDrayOff failed ", inBizViolation);
		}
		finally {

			assertNotNull("UnitFacilityVisit not created ", ufv);
			// Fix the DB by removing the unit
			um.purgeUnit(ufv.getUfvUnit());
		}

		endHibernate();
	}

	// ///////////////
	//
	// PORT RESTRICTIONS
	//
	// Tests two things:
	// 1) A port rule restricting a container range: a container inside the range is rejected.
	// 2) A port rule allowing only a container range: a container outside the range is rejected.
	//
	// ///////////////

	public void testRejectContainerNotAllowedForPort() {
		cleanUpData();

		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");

		// Create truck company.
		TruckingCompany trkc = createTruckingCompany();

		// Create truck visit.
		TruckVisitDetails tvds = TruckVisitDetails.create(gt, trkc, "NBR45");

		// Create a truck transaction
		TruckTransaction ttran = TruckTransaction.create(tvds, TranSubTypeEnum.DE);
		// The adaptor reads the transaction from this holder. ttran is changed directly below, and
		// the holder sees those changes.
		TransactionAndVisitHolder tvHolder = new TransactionAndVisitHolder(tvds, ttran);

		// Get the adaptor from Roastery
		IGateTaskAdaptor adaptor = (IGateTaskAdaptor) Roastery.getBean("rejectContainerNotAllowedForPort");

		// Container ranges for the port restriction
		final String ranges = "APLU 1111111-9999999, MNAI 5555555-7777777";

		LineOperator operator = findOrCreateLineOperator();
		RoutingPoint dischargePort = RoutingPoint.findOrCreateRoutingPoint("FRC", "12121");

		// The set is parsed from comma-separated "prefix start-end" entries. MNAI6666666 falls in
		// MNAI 5555555-7777777. XLZY4234433 matches neither prefix, so it lies outside both
		// ranges.
		SerialRangeSet rangeCtr = new SerialRangeSet(ranges);

		// Begin the test run
		LinePortRule portRestrict = null;

		// Office stage id
		final String officeStageId = "office";

		// Within the listed range of containers
		final String ctrInRange = "MNAI6666666";

		// Outside the listed range of containers
		final String ctrOutRange = "XLZY4234433";

		try {

			// Create a port restriction with a range that contains the container's intended name
			portRestrict = LinePortRule.findOrCreateLinePortRule(operator, dischargePort, rangeCtr, false);
			// The discharge port and line must match the rule's operator and port, or the rule
			// does not apply to this transaction.
			ttran.setTranDischargePoint1(dischargePort);
			ttran.setTranLine(operator);
			ttran.setTranStageId(officeStageId);
			ttran.setTranCtrNbrAssigned(ctrInRange);

			adaptor.execute(tvHolder);
			assertTrue("RejectContainerNotAllowedForPort should fail here ",
					RoadBizUtil.getMessageCollector().containsMessage(ArgoPropertyKeys.PODRULE_IN_RANGE));
		}
		catch (BizViolation inBizViolation) {

			failOnException("RejectContainerNotAllowedForPort failed on exception ", inBizViolation);
		}
		finally {

			assertNotNull("Port Restriction failed to create ", portRestrict);
			// The rule is purged so it does not stay in the database next to the rule created in
			// the second case.
			portRestrict.purge();
		}

		try {

			// Create a port restriction to specify allowed containers but the container outside of range
			// fails validation
			portRestrict = LinePortRule.findOrCreateLinePortRule(operator, dischargePort, rangeCtr, true);
			// ttran is reused, so every field the adaptor reads is set again; only the assigned
			// container number changes.
			ttran.setTranDischargePoint1(dischargePort);
			ttran.setTranLine(operator);
			ttran.setTranStageId(officeStageId);
			ttran.setTranCtrNbrAssigned(ctrOutRange);

			adaptor.execute(tvHolder);
			assertTrue("RejectContainerNotAllowedForPort should fail here ",
					RoadBizUtil.getMessageCollector().containsMessage(ArgoPropertyKeys.PODRULE_NOT_IN_RANGE));
		}
		catch (BizViolation inBizViolation) {

			failOnException("RejectContainerNotAllowedForPort failed on exception ", inBizViolation);
		}
		finally {

			assertNotNull("Port Restriction failed to create ", portRestrict);
			portRestrict.purge();
		}

		endHibernate();
	}


	// ///////////////
	//
	// UNIT NOT PREADVISED
	//
	// ///////////////

	public void testRejectUnitNotPreadvised() throws Exception {
		cleanUpData();
		startHibernateAtYard1111();

		final String ctrId = "APLU9718912";

		final String unitId1 = ctrId;
		final String unitId2 = "APLU8718912";
		final String eqtype = "2200";
		// Removes units left from earlier runs for both ids. Otherwise findOrCreatePreadvisedUnit
		// could find an old unit, and the isNewlyCreated check below would fail.
		clearAllUnits(new String[]{unitId1, unitId2});

		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();

		Gate gt = createGate("MG", "MG Gate");
		LineOperator lo = findOrCreateLineOperator();
		TruckingCompany trkc = createTruckingCompany();
		EquipType eqType = EquipType.findOrCreateEquipType(eqtype);
		// Container that gets no preadvised unit
		Container.findOrCreateContainer(unitId2, eqType.getEqtypId(), DataSourceEnum.TESTING);
		Container preadvisedContainer = findOrCreateTestContainer(unitId1, eqtype);

		endHibernate();
		cleanUpData();
		startHibernateAtYard1111();

		yard = ContextHelper.getThreadYard();
		facility = yard.getYrdFacility();
		UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
		UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");

		eqType = EquipType.findOrCreateEquipType(eqtype);
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");

		// Create preadvised container and unit
		preadvisedContainer = findOrCreateTestContainer(unitId1, eqtype);
		lo = findOrCreateLineOperator();

		UnitFacilityVisit ufv = unitMgr.findOrCreatePreadvisedUnit(facility,
				preadvisedContainer.getEqIdFull(),
				preadvisedContainer.getEqEquipType(),
				UnitCategoryEnum.STORAGE,
				FreightKindEnum.MTY,
				getTestLineOp1(),
				CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
				CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
				DataSourceEnum.TESTING, null);


		Unit unit = ufv.getUfvUnit();
		// The gkey is kept so the same unit can be loaded again in the next session.
		Serializable unitGkey = unit.getUnitGkey();
		unit.getUnitPrimaryUe();
		// The first check depends on this unit being newly created in the current session.
		assertTrue("ufv already exists", ufv.isNewlyCreated());
		TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

		// Add the new unit and its container to the transaction
		dao.getTran().setTranUnit(unit);
		dao.getTran().setTranContainer(preadvisedContainer);
		// A unit created in this same session is expected to be rejected as not preadvised.
		new RejectUnitNotPreadvised().execute(dao);
		assertTrue("RejectUnitNotPreadvised should fail",
				RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__UNIT_NOT_PREADVISED));

		// Restart the session and reload the unit
		endHibernate();
		// The check below expects GATE__UNIT_NOT_PREADVISED to be absent, so the reject recorded
		// above must not carry past this restart.
		startHibernateAtYard1111();
		preadvisedContainer = findOrCreateTestContainer(unitId1, eqtype);
		Container ctr2 = findOrCreateTestContainer(unitId2, eqtype);
		dao = createGateDao(gt, tvdtls);

		// Add the reloaded unit and its container to the transaction
		unit = (Unit) _hibernateApi.load(Unit.class, unitGkey);
		dao.getTran().setTranUnit(unit);
		dao.getTran().setTranContainer(preadvisedContainer);
		// Test should pass, no reject
		new RejectUnitNotPreadvised().execute(dao);
		assertFalse("RejectUnitNotPreadvised should NOT fail",
				RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__UNIT_NOT_PREADVISED));
		// Test should fail, reject here based on a container without a preadvised unit
		dao.getTran().setTranContainer(ctr2);
		// A null unit with a container that has no preadvised unit must again give
		// GATE__UNIT_NOT_PREADVISED. This runs after the passing case, so a message from that case
		// cannot satisfy this check.
		dao.getTran().setTranUnit(null); // simulate Unit not Found
		new RejectUnitNotPreadvised().execute(dao);
		assertTrue("RejectUnitNotPreadvised should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__UNIT_NOT_PREADVISED));

		endHibernate();

	}
}
