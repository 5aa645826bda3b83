package com.talbero.road.business;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEventExtractManager;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckVisitStatusGroupEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Gate, stowplan and CrudDelegate requests run outside any open session, so each test ends its
 * Hibernate session before such a request and opens a new one afterwards to read what it changed.
 */
public class MatsonTasksSaTestSuite extends BaseMatsonTaskTestCase {

	/**
	 * A container stowplanned inbound on a vessel visit has no yard position, yet the hatch clerk
	 * must be able to attach a yard-born chassis to it; any BizViolation fails the test.
	 */
	public void testNoWiAttachChsToUnitNotInYrdAllowVesselDsch() {
		final String ctrId = getUniqueId("ESWU", 7);
		final String chsId = getUniqueId("ESSU", 7);
		final String eqTypeId = "2000";
		final String carrierVisitId = getUniqueId("NWI", 5);

		// Runs in its own transaction so the container and the chassis unit exist before the
		// vessel visit and stowplan refer to them.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					findOrCreateTestContainer(ctrId, eqTypeId);
					Chassis chs = findOrCreateTestChs(chsId);
					getMngr().createYardBornUnit(ContextHelper.getThreadFacility(), chs, "DB", "14139");
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		startHibernateAtYard1111();

		CarrierVisit cv = createTestVesselVisit(carrierVisitId, "MAT");
		// Puts the unit on an inbound vessel visit rather than in the yard, which is the case this
		// test covers.
		cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

		FieldChanges changes = getVesselStowplanFieldChanges(cv, ctrId, "MAT", "123456", "HJH", "OAK");

		endHibernate();

		BizResponse stowResp = stowPlanContainer(changes);

		assertTrueResponseSuccess(stowResp);

		final Serializable[] unitGkey = new Serializable[1];
		final Serializable[] uyvGkey = new Serializable[1];

		startHibernateAtYard1111();

		Unit ctrUnit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
		assertNotNull(ctrUnit);
		unitGkey[0] = ctrUnit.getUnitGkey();

		UnitFacilityVisit ufv = ctrUnit.getUnitActiveUfvNowActive();
		assertNotNull(ufv);
		UnitYardVisit uyv = ufv.getUyvForYard(getYrd1111());

		uyvGkey[0] = uyv.getUyvGkey();
		try {
			// The attach must not throw, even though the container unit has no yard placement.
			getMngr().hatchClerkAttachEquipment(ctrUnit, chsId, EqUnitRoleEnum.CARRIAGE, null);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		endHibernate();
	}

	/**
	 * A unit drayed out against one booking and drayed back in against a booking on a second
	 * vessel visit must end up with the second visit as its intended outbound carrier.
	 */
	public void testDrayOutAndBackNewVesselChange() throws Exception {
		// These ids are fixed rather than unique, so leftover truck visits and units from earlier
		// runs are cleared here and again in the finally block.
		final String ctrId = "ESWU0042581";
		final String cvId1 = "4258x";
		final String cvId2 = "4258y";
		final Date cvETA1 = getDate(3, 2, 30, 0, 0).getTime();
		final Date cvETA2 = getDate(4, 2, 30, 0, 0).getTime();

		Booking bkg1 = null;
		Booking bkg2 = null;

		EquipmentOrderItem eqoi1 = null;
		EquipmentOrderItem eqoi2 = null;

		EquipType equipType = null;

		String bkgId1 = "BKG4258x";
		String bkgId2 = "BKG4258y";

		String lineId = "L42581";

		String drvName = "DRVDN";
		String drvLNbr = "DRVDN";
		String batNbr = "B934";

		String trkcId = "T42581";

		Container ctr = null;

		TestDE de = null;
		TestRE re = null;

		TruckTransaction tran = null;

		startHibernateAtYard1111();
		// Only in-progress visits of this truck id are found; visits left under other truck ids
		// are not cancelled here.
		List<TruckVisitDetails> tvisits = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_ID, trkcId, TruckVisitStatusGroupEnum.IN_PROGRESS);

		// Cancel all active truck visits.
		for (TruckVisitDetails tvdtls : tvisits) {
			for (TruckTransaction tran1 : tvdtls.getActiveTransactions()) {
				tran1.setTranStatus(TranStatusEnum.CANCEL);
			}
			tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);
		}

		// Purge all units matching the unique container ids.
		purgeUnitsByEqId("ESWU0042581");

		endHibernate();

		try {

			startHibernateAtYard1111();

			// Created and committed in its own session before the vessel visits and bookings that
			// refer to line "L42581" by id.
			LineOperator lineOp = LineOperator.findOrCreateLineOperator("L42581");

			endHibernate();

			startHibernateAtYard1111();

			VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
			CarrierVisit cv1 = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(), "4258x", getVslService1().getSrvcId(), "L42581", "4258x", "4258x", "4258x", "4258x", "4258x", "20", "20", cvETA1);
			CarrierVisit cv2 = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(), "4258y", getVslService1().getSrvcId(), "L42581", "4258y", "4258y", "4258y", "4258y", "4258y", "15", "15", cvETA2);

			RoutingPoint rp1 = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
			RoutingPoint rp2 = RoutingPoint.findOrCreateRoutingPoint("DUR", "ZADUR");

			bkg1 = Booking.findOrCreateBooking("BKG4258x", lineOp, cv1, FreightKindEnum.FCL, rp1, rp2, null, UnitCategoryEnum.EXPORT);
			assertNotNull("Booking not found", bkg1);

			equipType = EquipType.findOrCreateEquipType("2200");
			// Quantity 99 of type 2200, the same type as the container, so the booking can take
			// the unit.
			eqoi1 = EquipmentOrderItem.findOrCreateOrderItem(bkg1, (long) 99, equipType);

			bkg2 = Booking.findOrCreateBooking("BKG4258y", lineOp, cv2, FreightKindEnum.FCL, rp1, rp2, null, UnitCategoryEnum.EXPORT);
			assertNotNull("Booking not found", bkg2);
			eqoi2 = EquipmentOrderItem.findOrCreateOrderItem(bkg2, (long) 99, equipType);

			ctr = Container.findOrCreateContainer("ESWU0042581", "2200", DataSourceEnum.TESTING);
			EquipmentState eqs = EquipmentState.findOrCreateEquipmentState(ctr, ContextHelper.getThreadOperator());
			eqs.upgradeEquipmentOperator(lineOp, DataSourceEnum.TESTING);
			eqs.upgradeEquipmentOwner(lineOp, DataSourceEnum.TESTING);

			try {

				// The unit starts in the yard as an export that is offsite for dray, which is the
				// state the dray-out expects.
				UnitFacilityVisit ufv = makeUfv("ESWU0042581", UfvTransitStateEnum.S40_YARD);
				Unit unit = ufv.getUfvUnit();
				unit.updateCategory(UnitCategoryEnum.EXPORT);
				unit.updateDrayStatus(DrayStatusEnum.OFFSITE);
				Routing routing = new Routing();
				routing.setRtgDeclaredCv(cv1.getCvCvd().getCvdCv());

			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}

			endHibernate();

			de = getDE(drvLNbr, batNbr, drvName, trkcId);
			// After the dray-out the unit has a completed departed visit and a new advised visit
			// at the same facility, as checked below.
			de.setCtrNbr("ESWU0042581").includeTask("PrintDocument").save();

			assertTrueResponseSuccess(de.getResponse());

			de.proceedToNextStage();
			assertTrueResponseSuccess(de.getResponse());

			startHibernateAtYard1111();
			Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer("ESWU0042581"));
			assertNotNull(unit);
			final UnitFacilityVisit depUfv = unit.getUfvForFacilityCompletedOnly(ContextHelper.getThreadFacility());
			assert(depUfv != null);
			assertEquals(UfvTransitStateEnum.S70_DEPARTED, depUfv.getUfvTransitState());
			UnitFacilityVisit liveUfv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
			assert(liveUfv != null);
			assertEquals(UfvTransitStateEnum.S10_ADVISED, liveUfv.getUfvTransitState());
			endHibernate();

			drvName = "DBDN3";
			drvLNbr = "DBLN3";
			batNbr = "DBO4";
			trkcId = "DBKCO";
			final String seal1 = "15";
			final String seal2 = null;
			final String seal3 = null;
			final String intAdj=null;

			re = getRE(drvLNbr, batNbr, drvName, trkcId);

			// The dray-back carries the second booking; that booking's visit is what the intended
			// outbound carrier is compared with below.
			re.setCtrNbr("ESWU0042581").setOwnChassis().setGrossWt(GROSS_WEIGHT).setSealValues(seal1, seal2, seal3, intAdj).setBkg(bkg2).save().proceedToNextStage();
			assertTrueResponseSuccess(re.getResponse());

			startHibernateAtYard1111();
			tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, re.getTranGkey(0));
			Unit tranUnit = tran.getTranUnit();
			UnitFacilityVisit newufv = tranUnit.getUnitActiveUfvNowActive();

			// Should now be the visit of the second booking, not the first one the unit was
			// declared against.
			CarrierVisit latestCv = newufv.getUfvIntendedObCv();

			assertEquals("Ufv's Intended CV mismatch.....", cv2, latestCv);

			endHibernate();

		} finally {
			// trkcId holds "DBKCO" once it has been reassigned above, so cleanup cancels visits of
			// whichever truck was used last.
			startHibernateAtYard1111();

			tvisits = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_ID, trkcId, TruckVisitStatusGroupEnum.IN_PROGRESS);

			// Cancel all active truck visits.
			for (TruckVisitDetails tvdtls : tvisits) {
				for (TruckTransaction tran1 : tvdtls.getActiveTransactions()) {
					tran1.setTranStatus(TranStatusEnum.CANCEL);
				}
				tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);
			}

			// Purge all units matching the unique container ids.
			purgeUnitsByEqId("ESWU0042581");

			endHibernate();
		}

	}

	/**
	 * The REEFER chargeable event must point at the unit's active facility visit both before the
	 * dray-out and after the dray-back creates a new visit.
	 */
	public void testReeferEventCreationForDrayOutAndBackScenario() throws BizViolation {
		final String ctrId = getUniqueId("RAIU", 7);
		final String dest = "D1";
		final String seal1 = "S1";
		final String chsId = getUniqueId("OLCH", 7);
		final double grossWt = 6788.0;
		final String newChsId = getUniqueId("NWCH", 7);
		final String cvId = "BILRFVE";
		final String reeferType = "23R1";

		startHibernateAtFcy111();
		// Reefer billing events are created only while this setting is on; the finally block
		// resets it to null.
		setSetting(InventoryConfig.BILLING_CREATE_REEFER, Boolean.TRUE);
		endHibernate();

		// Paired with nullifyStorageCueFcy in the finally block.
		setStorageCueFcy();
		try {
			startHibernateAtYard1111();
			final Yard yard = ContextHelper.getThreadYard();
			final Facility facility = yard.getYrdFacility();
			final Complex complex = facility.getFcyComplex();
			ContextHelper.getThreadUserContext();
			Unit unit = null;
			Serializable unitGkey = null;
			try {
				CarrierVisit ibCv = CarrierVisit.findOrCreateVesselVisit(facility, "BILRFVE");
				Equipment reeferEq = findOrCreateTestContainer(ctrId, "23R1");
				unit = createYardUnit(reeferEq, yard, "B123.1", ibCv, CarrierVisit.getGenericTruckVisit(complex));
				unit.updateCategory(UnitCategoryEnum.IMPORT);
				unit.updateDrayStatus(DrayStatusEnum.OFFSITE);
				unit.updateRequiresPower(Boolean.TRUE);
				Chassis chs = findOrCreateTestChs(chsId);
				unit.attachCarriage(chs);
			} catch (BizViolation bv) {
				failOnException("", bv);
			}

			endHibernate();

			// The unplugged reading goes through CrudDelegate after the session has ended.
			FieldChanges changes = new FieldChanges();
			// unit stays null if creating it above threw.
			if (unit != null) {
				changes.setFieldChange(UnitField.RFREC_UNIT, unit.getUnitGkey());
			}
			changes.setFieldChange(UnitField.RFREC_TIME, new Date());
			changes.setFieldChange(UnitField.RFREC_RETURN_TMP, new Double(1.0));
			changes.setFieldChange(UnitField.RFREC_IS_POWERED, Boolean.FALSE);
			BizResponse response = CrudDelegate.requestCreate(this.getTestUserContextAtYrd1111(), "ReeferRecord", null, changes);

			assertTrueResponseSuccess(response);
			// Plugging back on
			startHibernateAtYard1111();

			unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
			// Plugging back on after the unplugged record is what should create the REEFER event.
			unit.updateOnPowerStatus(Boolean.TRUE, Boolean.TRUE, Boolean.TRUE);

			ChargeableUnitEvent cue = UnitEventExtractManager.findExistingChargeableUnitReeferEvent(facility, unit.getPrimaryEq(),
			                                                                                        ChargeableUnitEventTypeEnum.REEFER, unit);
			assertNotNull("REEFER event record in ChargeableUnitEvent is not created", cue);
			assertEquals("Ufv of the reefer event is not the active Ufv of unit", unit.getUnitActiveUfvNowActive().getUfvGkey(), cue.getBexuUfvGkey());

			// plugging off
			unit.updateOnPowerStatus(Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);

			endHibernate();

			// Clears earlier dray transactions for this container so the new dray-out and dray-in
			// start fresh.
			cancelTransaction(ctrId, TranSubTypeEnum.DE);
			cancelTransaction(ctrId, TranSubTypeEnum.RI);
			// DRAYOUT and DRAYBACK
			String drvName = "RFADN";
			String drvLNbr = "RFALN";
			String batNbr = "RF934";
			String trkcId = "RFACO";

			BaseMatsonTaskTestCase.TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);
			de.setCtrNbr(ctrId).includeTask("PrintDocument").save();
			assertTrueResponseSuccess(de.getResponse());

			de.proceedToNextStage();
			assertTrueResponseSuccess(de.getResponse());

			startHibernateAtYard1111();
			unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
			assertNotNull(unit);
			final UnitFacilityVisit depUfv = unit.getUfvForFacilityCompletedOnly(ContextHelper.getThreadFacility());
			assertNotNull(depUfv);
			assertEquals(UfvTransitStateEnum.S70_DEPARTED, depUfv.getUfvTransitState());
			UnitFacilityVisit liveUfv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
			assertNotNull(liveUfv);
			assertEquals(UfvTransitStateEnum.S10_ADVISED, liveUfv.getUfvTransitState());
			// The dray-in brings the container back on a different chassis.
			findOrCreateTestChs(newChsId);
			endHibernate();

			TestRI newRI = getRI(drvLNbr, batNbr, drvName, trkcId);

			// Disable all tasks except the following
			newRI.includeTask("RecordUnitDrayIn").
					includeTask("AttachChsAcc").
					includeTask("ApplyPodDestinationToRouting").
					includeTask("ApplyContainerSeals").
					includeTask("ApplyContainerHazards").
					includeTask("ApplyReeferDetails").
					includeTask("ApplyOogDetails").
					includeTask("PlaceUnitIntoYard").
					excludeTask("RejectReeferDetailsNotRequired");

			newRI.setCtrNbr(ctrId).setChsNbr(newChsId).setSealNbr1("S1").save().proceedToNextStage();
			assertTrueResponseSuccess(newRI.getResponse());

			// check reefer details
			startHibernateAtYard1111();
			unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
			ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
			assertTrue(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_DRAY_IN, unit));
			// Marked as needing power again on the new visit before the next unplugged reading.
			unit.updateRequiresPower(Boolean.TRUE);

			endHibernate();

			changes = new FieldChanges();
			if (unit != null) {
				changes.setFieldChange(UnitField.RFREC_UNIT, unit.getUnitGkey());
			}
			changes.setFieldChange(UnitField.RFREC_TIME, new Date());
			changes.setFieldChange(UnitField.RFREC_RETURN_TMP, new Double(2.0));
			changes.setFieldChange(UnitField.RFREC_IS_POWERED, Boolean.FALSE);			
			response = CrudDelegate.requestCreate(this.getTestUserContextAtYrd1111(), "ReeferRecord", null, changes);

			assertTrueResponseSuccess(response);
			// Now plugging the reefer back on
			startHibernateAtYard1111();
			unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));

			// Read before plugging on, so the event is compared with the visit created by the
			// dray-in and not with the departed one.
			UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
			unit.updateOnPowerStatus(Boolean.TRUE, Boolean.TRUE, Boolean.TRUE);
			cue = UnitEventExtractManager.findExistingChargeableUnitReeferEvent(facility, unit.getPrimaryEq(),
			                                                                    ChargeableUnitEventTypeEnum.REEFER, unit);
			assertNotNull("REEFER event record in ChargeableUnitEvent is not created", cue);
			assertEquals("Ufv of the reefer event is not the active UFV", ufv.getUfvGkey(), cue.getBexuUfvGkey());

		} finally {
			// A session may still be open if an assertion failed inside one, so it is ended before
			// the cleanup session starts.
			endHibernate();
			startHibernateAtFcy111();
			setSetting(InventoryConfig.BILLING_CREATE_REEFER, null);
			endHibernate();
			nullifyStorageCueFcy();
		}

	}

	/**
	 * A receive-export gate transaction with rail tanks set to BOTH must keep that value on the
	 * stored transaction.
	 */
	public void testRailTanksInRE() {
		final String ctrId = getUniqueId("TRTU", 7);
		final String bookingNbr = getUniqueId("BKB", 5);
		final String carrierVisitId = getUniqueId("VRB", 5);

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Removes units from earlier runs before the container is set up again.
				purgeUnitsByEqId(ctrId);

				Container ctr = findOrCreateTestCtr(ctrId, "2200");
				assert (ctr != null) : "Unfortunately container is null";

				ScopedBizUnit matBizUnit = getMatBizUnit();
				assert (matBizUnit != null);

				// The operator is set by gkey to the MAT business unit.
				ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, matBizUnit.getBzuGkey());
			}
		});

		startHibernateAtYard1111();

		// Type 2200, the same as the container, despite the variable name.
		EquipType eqType2000 = EquipType.findOrCreateEquipType("2200");

		Booking bkg = getBooking(bookingNbr, carrierVisitId);

		assertNotNull(bkg);

		EquipmentOrderItem.findOrCreateOrderItem(bkg, (long) 9, eqType2000);

		endHibernate();

		// Cancels any earlier receive-export transaction for this container so the new one can be
		// created.
		cancelTransaction(ctrId, TranSubTypeEnum.RE);

		String drvName = getUniqueId("BND", 5);
		String drvLNbr = getUniqueId("BNL", 5);
		String batNbr = getUniqueId("BB", 2);
		String trkcId = getUniqueId("BNTC", 5);

		TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);

		re.setCtrNbr(ctrId).setOwnChassis().setGrossWt(GROSS_WEIGHT).setSealValues("S IN", null, null, null).setBkg(bkg).setRailTank(TankRailTypeEnum.BOTH).save().proceedToNextStage();

		assertTrueResponseSuccess(re.getResponse());
		startHibernateAtYard1111();
		Serializable tranGkey = re.getTranGkey(0);

		TruckTransaction tran = TruckTransaction.hydrate(tranGkey);
		assertEquals(TankRailTypeEnum.BOTH, tran.getTranTankRails());

		endHibernate();
	}

}
