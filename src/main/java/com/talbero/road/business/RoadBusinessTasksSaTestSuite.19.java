package com.talbero.road.business;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.FrameworkConfig;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.carrier.RejectCarrierVisitDeparted;
import com.talbero.road.business.adaptor.carrier.RejectCarrierVisitPastCutoff;
import com.talbero.road.business.adaptor.container.ReadContainer;
import com.talbero.road.business.adaptor.truck.RejectTruckLicenseExpired;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.vessel.VesselField;
import com.talbero.vessel.VesselPropertyKeys;
import com.talbero.vessel.business.schedule.VesselVisitDetails;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Gate business task tests run at yard 1111. Each test builds its own gate, trucking company and
 * truck visit, then checks the message collector for the expected rejection key.
 */
public class RoadBusinessTasksSaTestSuite extends AbstractInventoryTestCase
{
	
	/**
	 * Receival against a booking whose vessel cargo cutoff has passed. It is rejected while the
	 * booking's cutoff override is off, and accepted once the override is on.
	 */
	public void testRejectCarrierVisitPastHazCutoff() throws BizViolation
	{
		final String ctrId = "PAVU04132A";
		final String bookingNbr = "PAV132A";
		final String cvId = "PAV132A";
		Booking bkg = null;
		Long cvdGkey = null;
		EquipmentOrderItem bkgItem = null;
		Calendar cal = Calendar.getInstance();
		// The cargo cutoff is one day before now, so any receival against this visit is past
		// cutoff.
		cal.add(Calendar.DATE, -1);
		Date cutOffDate = cal.getTime();
		cleanUpData();
		final UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		startHibernateAtYard1111();
		Container ctr = findOrCreateTestContainer(ctrId, "2200");
		// Purge any unit still attached to the container so the preadvise below starts from a
		// fresh unit instead of one left by an earlier run.
		Unit oldUnit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
		if (oldUnit != null)
			um.purgeUnit(oldUnit);
		// Commit the purge and setup in their own session before building the booking and unit.
		endHibernate();
		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		UnitFacilityVisit ufv = null;
		CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		LineOperator line = LineOperator.findOrCreateLineOperator("NYK");
		CarrierVisit cv = getVesselVisit(cvId, line.getBzuId());
		cvdGkey = cv.getCvGkey();
		VesselVisitDetails vvd = VesselVisitDetails.resolveVvdFromCv(cv);
		vvd.setFieldValue(VesselField.VVD_TIME_CARGO_CUTOFF, cutOffDate);
		
		RoutingPoint pod = RoutingPoint.resolveRoutingPointFromPortCode("XXZ");

		try
		{
			bkg = Booking.findOrCreateBooking(bookingNbr, line, cv, FreightKindEnum.FCL,
					ContextHelper.getThreadFacility().getFcyRoutingPoint(), pod, null);
			bkgItem = EquipmentOrderItem.findOrCreateOrderItem(bkg, new Long(20), EquipType.findOrCreateEquipType("2200"));
			// The override is off, so the first check must report PAST_CARGO_CUTOFF against the
			// cutoff set to yesterday.
			bkg.setIsOverrideCutoff(Boolean.FALSE);
		}	catch (BizViolation inBizViolation)
		{
			failOnException("Booking failed, exception thrown ", inBizViolation);
		}

		
		ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), ctr.getEqIdFull(),
				ctr.getEqEquipType(), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null, someTruck, cv,
				DataSourceEnum.TESTING, null);

		assertNotNull("UnitFacilityVisit not created ", ufv);

		Unit unit = ufv.getUfvUnit();
		assertNotNull("Unit not created ", unit);
		endHibernate();

		startHibernateAtYard1111();

		// Re-read the visit by key in the new session instead of reusing the object from the
		// closed one.
		CarrierVisit cvd = CarrierVisit.findCarrierVisitByGkey(cvdGkey);
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TruckTransaction tran = new TruckTransaction();
		tran.setTranTrkcId(tvdtls.getTvdtlsTrkCompany().getBzuId());
		tran.setTranTruckingCompany(tvdtls.getTvdtlsTrkCompany());
		tran.setTranSubType(TranSubTypeEnum.RE);
		tran.setTranUnit(null);
		tran.setTranContainer(ctr);
		tran.setTranCarrierVisit(cvd);
		tran.setTranEqo(bkg);
		tran.setTranEqoItem(bkgItem);
		tran.setTranEqoNbr(bookingNbr);
		tran.setTranLineId("NYK");
		tran.setTranCtrTypeId("2200");
		tran.setTranStageId("office");
		// The unit was cleared above. This final call leaves the preadvised unit on the
		// transaction.
		tran.setTranUnit(ufv.getUfvUnit());
		
		TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gt, "office", tvdtls, tran);
		new RejectCarrierVisitPastCutoff().execute(dao);
		assertTrue("RejectCarrierVisitPastCutoff Failed ", RoadBizUtil.getMessageCollector().containsMessage(
				VesselPropertyKeys.PAST_CARGO_CUTOFF));
		endHibernate();

		startHibernateAtYard1111();

						try
				{
					bkg = Booking.findBookingByUniquenessCriteria(bookingNbr, line, cv);
					// With the override on, the same past-cutoff booking must pass. The
					// assertFalse below relies on the first run's message no longer being in the
					// collector after the session restart.
					bkg.setIsOverrideCutoff(Boolean.TRUE);
				}	catch (BizViolation inBizViolation)
				{
					failOnException("Booking failed, exception thrown ", inBizViolation);
				}



				ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), ctr.getEqIdFull(),
						ctr.getEqEquipType(), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null, someTruck, cv,
						DataSourceEnum.TESTING, null);

				assertNotNull("UnitFacilityVisit not created ", ufv);

				unit = ufv.getUfvUnit();
				assertNotNull("Unit not created ", unit);
				endHibernate();

				startHibernateAtYard1111();

				cvd = CarrierVisit.findCarrierVisitByGkey(cvdGkey);
				tvdtls = createTv(trkc, gt, "NBR45");
				tran = new TruckTransaction();
				tran.setTranTrkcId(tvdtls.getTvdtlsTrkCompany().getBzuId());
				tran.setTranTruckingCompany(tvdtls.getTvdtlsTrkCompany());
				tran.setTranSubType(TranSubTypeEnum.RE);
				tran.setTranUnit(null);
				tran.setTranContainer(ctr);
				tran.setTranCarrierVisit(cvd);
				tran.setTranEqo(bkg);
				tran.setTranEqoItem(bkgItem);
				tran.setTranEqoNbr(bookingNbr);
				tran.setTranLineId("NYK");
				tran.setTranCtrTypeId("2200");
				tran.setTranStageId("office");
				tran.setTranUnit(ufv.getUfvUnit());

				dao = new TransactionAndVisitHolder(gt, "office", tvdtls, tran);
				new RejectCarrierVisitPastCutoff().execute(dao);
				assertFalse("RejectCarrierVisitPastCutoff Failed ", RoadBizUtil.getMessageCollector().containsMessage(
						VesselPropertyKeys.PAST_CARGO_CUTOFF));

			

		endHibernate();
	}
	
	/**
	 * The past-cutoff rejection also applies to an RI transaction for an import unit on a vessel
	 * whose cutoff has passed.
	 */
	public void testRejectCarrierVisitPastCutoffForRITran() throws BizViolation
	{
		final String cvId = "MSK152A";
		// Values are passed between the separate session lambdas through one-element arrays,
		// because lambdas can only capture effectively final locals.
		Serializable[] cvdGkey = {null};
		final String ctrId = "SENR5434567";
		final UnitFacilityVisit[] ufv = {null};
		final CarrierVisit[] cv = {null};
		final Container[] newCtr = {null};

		sessionForYard1111().invokeRunnable(() ->{
			LineOperator line = LineOperator.findOrCreateLineOperator("APL");
			cv[0] = getVesselVisit(cvId, line.getBzuId());
			cvdGkey[0] = cv[0].getCvGkey();
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -1);
			Date cutOffDate = cal.getTime();
			VesselVisitDetails vvd = VesselVisitDetails.resolveVvdFromCv(cv[0]);
			vvd.setFieldValue(VesselField.VVD_TIME_CARGO_CUTOFF, cutOffDate);
		});
		sessionForYard1111().invokeRunnable(() ->{
			UnitManager um = (UnitManager) Roastery.getBean("unitManager");
			CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			newCtr[0] = findOrCreateTestContainer(ctrId, "2200");
			ufv[0] = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr[0].getEqIdFull(),
					newCtr[0].getEqEquipType(), UnitCategoryEnum.IMPORT, FreightKindEnum.FCL, null, someTruck,
					cv[0], DataSourceEnum.TESTING, null);
			assertNotNull("UnitFacilityVisit not created ", ufv[0]);
			// An import unit marked DRAYIN, received as an RI transaction, must also be rejected
			// once the vessel's cargo cutoff has passed.
			ufv[0].getUfvUnit().setFieldValue(InventoryField.UNIT_DRAY_STATUS, DrayStatusEnum.DRAYIN);
		});

		sessionForYard1111().invokeRunnable(() ->{
			CarrierVisit cvd = CarrierVisit.findCarrierVisitByGkey(cvdGkey[0]);
			TruckingCompany trkc = createTruckingCompany();
			Gate gt = createGate("MG", "MG Gate");
			TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
			TruckTransaction tran = new TruckTransaction();
			tvdtls = createTv(trkc, gt, "NBR45");
			tran = new TruckTransaction();
			tran.setTranTrkcId(tvdtls.getTvdtlsTrkCompany().getBzuId());
			tran.setTranTruckingCompany(tvdtls.getTvdtlsTrkCompany());
			tran.setTranSubType(TranSubTypeEnum.RI);
			tran.setTranUnit(null);
			tran.setTranContainer(newCtr[0]);
			tran.setTranCarrierVisit(cvd);
			tran.setTranLineId("APL");
			tran.setTranCtrTypeId("2200");
			tran.setTranStageId("office");
			tran.setTranUnit(ufv[0].getUfvUnit());

			TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gt, "office", tvdtls, tran);
			dao = new TransactionAndVisitHolder(gt, "office", tvdtls, tran);
			new RejectCarrierVisitPastCutoff().execute(dao);
			assertTrue("RejectCarrierVisitPastCutoff Failed ", RoadBizUtil.getMessageCollector().containsMessage(
					VesselPropertyKeys.PAST_CARGO_CUTOFF));
		});
	}

	/**
	 * A departure rejection needs an actual departure time that has already passed, and its
	 * message shows the time in the configured display format.
	 */
	public void testRejectCarrierVisitDeparted() throws BizViolation
	{
	 final Object[] timeDisplayFormat = new Object[1];

		final String cvId = "DEPVESS";
		Long cvdGkey = null;
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1);
		Date aTd = cal.getTime();
		// The calendar was already moved back one day, so adding two days gives one day ahead of
		// now.
		cal.add(Calendar.DATE, 2);
		Date aTdFuture = cal.getTime();
		
		cleanUpData();
		sessionForYard1111().invokeRunnable(() -> {
			// Keep the current display format so it can be put back at the end, since the length
			// check below depends on "yy-MMM-dd".
			timeDisplayFormat[0] = getSetting(FrameworkConfig.DATE_TIME_DISPLAY_FORMAT);
			setSetting(FrameworkConfig.DATE_TIME_DISPLAY_FORMAT, "yy-MMM-dd");

		}).throwIfError();

		startHibernateAtYard1111();
		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		LineOperator line = LineOperator.findOrCreateLineOperator("NYK");
		CarrierVisit cv = getVesselVisit(cvId, line.getBzuId());
		cvdGkey = cv.getCvGkey();
		// A departed phase with a departure time still in the future must not be rejected. Only a
		// time already passed triggers GATE__CARRIER_DEPARTED.
		cv.setCvATD(aTdFuture);
		cv.setCvVisitPhase(CarrierVisitPhaseEnum.DEPARTED);
		endHibernate();
		startHibernateAtYard1111();

		CarrierVisit cvd = CarrierVisit.findCarrierVisitByGkey(cvdGkey);
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TruckTransaction tran = new TruckTransaction();
		tran.setTranTrkcId(tvdtls.getTvdtlsTrkCompany().getBzuId());
		tran.setTranTruckingCompany(tvdtls.getTvdtlsTrkCompany());
		tran.setTranSubType(TranSubTypeEnum.RE);
		tran.setTranCarrierVisit(cvd);
		tran.setTranLineId("NYK");
		tran.setTranStageId("office");

		TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gt, "office", tvdtls, tran);
		new RejectCarrierVisitDeparted().execute(dao);
		assertFalse("RejectCarrierVisitDeparted Should not Fail ", RoadBizUtil.getMessageCollector().containsMessage(
				RoadPropertyKeys.GATE__CARRIER_DEPARTED));

		// Moving the departure time to yesterday on the same visit and holder must now produce the
		// rejection.
		cvd.setCvATD(aTd);
		tran.setTranCarrierVisit(cvd);
		new RejectCarrierVisitDeparted().execute(dao);
		assertTrue("RejectCarrierVisitDeparted Failed ", RoadBizUtil.getMessageCollector().containsMessage(
				RoadPropertyKeys.GATE__CARRIER_DEPARTED));

		List<UserMessage> messages = RoadBizUtil.getMessageCollector().getMessages(MessageLevel.SEVERE);
		for (Iterator it = messages.iterator(); it.hasNext(); )
		{
			UserMessage um = (UserMessage) it.next();
			// With the "yy-MMM-dd" format set above and a three-letter month, every formatted time
			// is 2+1+3+1+2 = 9 characters long. So this checks that the second message parameter
			// was formatted with the current display setting.
			assertEquals(9, um.getParms()[1].toString().length());
		}

		// Put back the display format saved at the start so later tests see the original setting.
		setSetting(FrameworkConfig.DATE_TIME_DISPLAY_FORMAT, timeDisplayFormat[0]);

		endHibernate();
	}


	/**
	 * A licence expiring yesterday must be rejected with GATE__TRUCK_LIC_EXPIRED.
	 */
	public void testRejectTruckLicExpired(){
		cleanUpData();
		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -1);
		Date yesterday = cal.getTime();
	
		TruckingCompany trkc = createTruckingCompany();
		Truck truck = createTruck(trkc);
		assertNotNull(truck);
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
		tvdtls.setTvdtlsTruck(truck);
		try{
			truck.setTruckLicenseExpiration(yesterday);
			new RejectTruckLicenseExpired().execute(dao);
			assertTrue("RejectTruckLicenseExpired should fail because truck license is already expired", RoadBizUtil.getMessageCollector().containsMessage(
					RoadPropertyKeys.GATE__TRUCK_LIC_EXPIRED));
		}catch(Exception inEx){
			failOnException("RejectTruckLicenseExpired failed", inEx);
		}
		endHibernate();
	}
	/**
	 * With no expiration set, the truck must not be rejected.
	 */
	public void testRejectTruckLicExpiredWithNoTruckLicenseExpirationSet(){
		cleanUpData();
		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		
		TruckingCompany trkc = createTruckingCompany();
		Truck truck = createTruck(trkc);
		assertNotNull(truck);
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
		tvdtls.setTvdtlsTruck(truck);
		try{
			truck.setTruckLicenseExpiration(null);
			new RejectTruckLicenseExpired().execute(dao);
			assertTrue("RejectTruckLicenseExpired should not fail because truck license expiration is not set", !RoadBizUtil.getMessageCollector().containsMessage(
					RoadPropertyKeys.GATE__TRUCK_LIC_EXPIRED));
		}catch(Exception inEx){
			failOnException("RejectTruckLicenseExpired failed", inEx);
		}
		endHibernate();
	}
	/**
	 * An expiration one day ahead must not be rejected.
	 */
	public void testRejectTruckLicExpiredExpirationSetForTomorrow(){
		cleanUpData();
		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, +1);
		Date tomorrow = cal.getTime();
	
		TruckingCompany trkc = createTruckingCompany();
		Truck truck = createTruck(trkc);
		assertNotNull(truck);
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
		tvdtls.setTvdtlsTruck(truck);
		try{
			truck.setTruckLicenseExpiration(tomorrow);
			new RejectTruckLicenseExpired().execute(dao);
			assertTrue("RejectTruckLicenseExpired should not fail because truck license expiration is set for tommorrow", !RoadBizUtil.getMessageCollector().containsMessage(
					RoadPropertyKeys.GATE__TRUCK_LIC_EXPIRED));
		}catch(Exception inEx){
			failOnException("RejectTruckLicenseExpired failed", inEx);
		}
		endHibernate();
	}
	/**
	 * An expiration of the current moment must not be rejected either. Together with the tests
	 * above, only a date before today counts as expired.
	 */
	public void testRejectTruckLicExpiredExpirationSetForToday(){
		cleanUpData();
		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		
		Calendar cal = Calendar.getInstance();
		Date today = cal.getTime();
	
		TruckingCompany trkc = createTruckingCompany();
		Truck truck = createTruck(trkc);
		assertNotNull(truck);
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
		tvdtls.setTvdtlsTruck(truck);
		try{
			truck.setTruckLicenseExpiration(today);
			new RejectTruckLicenseExpired().execute(dao);
			assertTrue("RejectTruckLicenseExpired should not fail because truck license expiration is set for today", !RoadBizUtil.getMessageCollector().containsMessage(
					RoadPropertyKeys.GATE__TRUCK_LIC_EXPIRED));
		}catch(Exception inEx){
			failOnException("RejectTruckLicenseExpired failed", inEx);
		}
		endHibernate();
	}

	/**
	 * At the office stage, reading the container must not overwrite the container type already on
	 * the transaction.
	 */
	public void testReadContainerForIngateStage() throws Exception
	{
		final String ctrId = "RCU70302231";
		startHibernateAtYard1111();

		UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		// The container is created as a 4500 so that it mismatches the 2200 given on the
		// transaction below.
		Container ctr = findOrCreateTestContainer(ctrId, "4500");
		assertEquals("4500", ctr.getEqEquipType().getEqtypId());
		Unit oldUnit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
		if (oldUnit != null)
			um.purgeUnit(oldUnit);
		endHibernate();
		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		CachedGateConfiguration gateConfig =
				GateConfigFactory.getGateConfiguration("MG");
		TruckingCompany trkc = createTruckingCompany();
		Truck truck = createTruck(trkc);
		assertNotNull(truck);
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
		TruckTransaction tran = new TruckTransaction();
		tran.setTranTruckingCompany(tvdtls.getTvdtlsTrkCompany());
		tran.setTranSubType(TranSubTypeEnum.RE);
		tran.setTranCtrNbr(ctr.getEqIdFull());
		tran.setTranStageId("office");
		// The transaction's type (2200) deliberately differs from the container's type (4500,
		// checked above). ReadContainer must keep the transaction's value and not copy the
		// container's.
		tran.setTranCtrTypeId("2200");
		dao.setConfig(gateConfig);
		dao.setTran(tran);
		dao.setTv(tvdtls);

		try
		{
			new ReadContainer().execute(dao);
			tran = dao.getTran();
			assertEquals("Container type id should not be updated from container", "2200", tran.getTranCtrTypeId());
		}
		catch (Exception inEx)
		{
			failOnException("ReadContainer failed", inEx);
		}
		endHibernate();
	}
}
