package com.talbero.road.business;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.PropertyGroupEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.PropertySource;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.PoolManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.pools.Pool;
import com.talbero.inventory.business.pools.PoolMember;
import com.talbero.inventory.business.pools.PoolMemberEquipType;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.IGateTaskAdaptor;
import com.talbero.road.business.adaptor.chassis.RejectChassisCannotBeUsedByLine;
import com.talbero.road.business.adaptor.container.CreateContainerVisit;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RoadBusinessTasksSaTestSuite extends AbstractInventoryTestCase {

	public void testStopBkgUpdateRuleRestrictUpdatingBkgCvToUnit() throws BizViolation {
		final String LINE_OP_ID = "MMLO";
		final String VISIT_ID1 = "MREVV1";
		final String VISIT_ID2 = "MREVV2";
		// One-element arrays let the lambdas, which only capture effectively final locals, pass
		// values from one session to the next.
		final Long[] BOOKING_GKEY = new Long[1];
		final String BOOKING_NBR = "BK177515";
		final String CTR_ID = ArgoTestUtil.getUniqueId("MSAU", 6);
		final Booking[] BOOKING = {null};
		final Unit[] UNIT = new Unit[1];
		final Container[] CONTAINER = new Container[1];
		final LineOperator[] LINE_OP = new LineOperator[1];
		final CarrierVisit[] CARRIER_VISIT = new CarrierVisit[2];
		final Long[] CARRIER_VISIT_GKEY = new Long[2];

        // The booking number is fixed, so leftovers from an earlier run are purged first. The
        // container id is unique for each run.
        sessionForYard1111().invokeRunnable(() -> purgeUnitsByEqId(CTR_ID)).throwIfError();
		sessionForYard1111().invokeRunnable(() -> purgeBooking(BOOKING_NBR)).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			LINE_OP[0] = LineOperator.findOrCreateLineOperator(LINE_OP_ID);
			assertNotNull("Line Operator not found", LINE_OP[0]);
			// Both stop flags are set on the line that owns the unit and the booking. The test
			// expects the booking's vessel visit not to replace the unit's outbound visit.
			LINE_OP[0].setFieldValue(ArgoRefField.LINEOP_STOP_RTG_UPDATES, true);
			LINE_OP[0].setFieldValue(ArgoRefField.LINEOP_STOP_BKG_UPDATES, true);

			CONTAINER[0] = Container.findOrCreateContainer(CTR_ID, "2200", DataSourceEnum.TESTING);
			assertNotNull("Container not found", CONTAINER[0]);
			
			CARRIER_VISIT[0] = createTestVesselVisit(VISIT_ID1, LINE_OP_ID);
			assertNotNull("Carrier visit not found", CARRIER_VISIT[0]);
			// Gkeys are kept so the later session can reload these visits instead of reusing
			// objects from this session.
			CARRIER_VISIT_GKEY[0] = CARRIER_VISIT[0].getCvGkey();

			CARRIER_VISIT[1] = createTestVesselVisit(VISIT_ID2, LINE_OP_ID);
			assertNotNull("Carrier visit not found", CARRIER_VISIT[1]);
			CARRIER_VISIT_GKEY[1] = CARRIER_VISIT[1].getCvGkey();

			createUnit(CTR_ID, UfvTransitStateEnum.S20_INBOUND, FreightKindEnum.FCL, UnitCategoryEnum.EXPORT);
			UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
			UNIT[0] = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), CONTAINER[0]);
			assertNotNull("Unit is not found", UNIT[0]);
			UNIT[0].updateLineOperator(LINE_OP[0]);

			// The unit's declared outbound visit is the first visit, while the booking below uses
			// the second, so any copy of the booking's visit onto the unit would show up in the
			// final assertions.
			UNIT[0].setFieldValue(UnitField.UNIT_DECLARED_OB_CV, CARRIER_VISIT[0]);

			PropertySource propertySource = PropertySource.findPropertySource("Unit", UNIT[0].getUnitGkey(),
					PropertyGroupEnum.ROUTING);
			assertNotNull(propertySource);
			// Marks the unit's routing group as coming from EDI_LDLT. The property source must
			// already exist, which the assertion just above checks.
			PropertySource.updateDataSource(UNIT[0], PropertyGroupEnum.ROUTING, DataSourceEnum.EDI_LDLT,
					ContextHelper.getThreadUserId());

			RoutingPoint pod1 = getRoutingPoint1();
			RoutingPoint pod2 = getRoutingPoint2();
			EquipType eqipType = EquipType.findOrCreateEquipType("2200");

			try {
				BOOKING[0] = Booking.findOrCreateBooking(BOOKING_NBR, LINE_OP[0], CARRIER_VISIT[1],
						FreightKindEnum.FCL, pod1, pod2, null);
				BOOKING_GKEY[0] = BOOKING[0].getEqboGkey();
			} catch (BizViolation inBizViolation) {
				failOnException("While creating Booking", inBizViolation);
			}
			// One item of 100 for type 2200, the same type as the container.
			createBookingItem(BOOKING[0], eqipType, 100L);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
			// A new session, so the visit, container, unit and booking are looked up again by id
			// or gkey.
			CarrierVisit carrierVisit = CarrierVisit.hydrate(CARRIER_VISIT_GKEY[0]);
			CONTAINER[0] = Container.findOrCreateContainer(CTR_ID, "2200", DataSourceEnum.TESTING);
			assertNotNull("Container not found", CONTAINER[0]);
			UNIT[0] = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), CONTAINER[0]);
			LineOperator lineOp = LineOperator.findLineOperatorById(LINE_OP_ID);
			assertNotNull(lineOp);
			assertNotNull("Carrier Visit is not found", carrierVisit);

			CarrierVisit unitCarrierVisit = CarrierVisit.hydrate(CARRIER_VISIT_GKEY[0]);
			CarrierVisit bkgCarrierVisit = CarrierVisit.hydrate(CARRIER_VISIT_GKEY[1]);

			Booking booking = (Booking) _hibernateApi.load(Booking.class, BOOKING_GKEY[0]);
			assertNotNull("Booking is not found", booking);
			assertNotNull("Carrier Visit is not found", booking.getEqoVesselVisit());
			assertEquals("Carrier Visit is not found", bkgCarrierVisit.getCvId(), booking.getEqoVesselVisit().getCvId());

			Gate gt = createGate("MG", "MG Gate");
			TruckingCompany trkc = createTruckingCompany();
			TranSubTypeEnum subType = TranSubTypeEnum.RE;
			TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
			assertNotNull(tvdtls);

			TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
			dao.getTran().setTranSubType(subType);
			dao.getTran().setTranContainer(CONTAINER[0]);
			dao.getTran().setTranLineId(LINE_OP_ID);
			// The transaction carries the first visit, while its order (the booking) carries the
			// second.
			dao.getTran().setTranCarrierVisit(carrierVisit);
			dao.getTran().setTranUnit(UNIT[0]);
			dao.getTran().setTranEqo(booking);
			dao.getTran().setTranCtrOperator(lineOp);
			dao.getTran().setTranStageId("office");

			new CreateContainerVisit().execute(dao);

			UNIT[0] = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), CONTAINER[0]);
			// After CreateContainerVisit runs, the unit's outbound visit must still be the first
			// visit, not the booking's.
			assertEquals("Carrier Visit is not found", unitCarrierVisit.getCvId(), UNIT[0].getOutboundCv().getCvId());
			assertNotSame("Stop Booking Update doesn't applied", bkgCarrierVisit.getCvId(), UNIT[0].getOutboundCv().getCvId());
		}).throwIfError();
	}

	public void testPoolForObsoleteEqTypeMember() {

	    final String POOL_ID = "TESTPOOL";
	    final String POOL_DESC = "Test Pool Data";
	    final String LINE_OP_1 = "APF";
	    final String LINE_OP_2 = "BGL";
	    final String LINE_OP_3 = "CGT";
	    final String LINE_OP_4 = "DOZ";
	    final String LINE_OP_5 = "EFR";
	    final String CHASSIS_ID = "TESTCHAS01";
	    final String TRIK_CO = "NAVTRUC";
	    final String EQPTYPE_ID = "CHC3";

	    sessionForYard1111().invokeRunnable(() -> {
			// Turned off only for this cleanup and turned back on at the end of the same block.
			HibernateApi.getInstance().setObsoletableDeleteEnabled(false);
			Chassis chassis = Chassis.findChassis(CHASSIS_ID);
			if (chassis != null) {
				HibernateApi.getInstance().delete(chassis);
			}
			PoolManager manager = getPoolMngr();
			Pool pool = Pool.findPool(POOL_ID);
			if (pool != null) {
				  manager.purgePool(pool);
			}
			HibernateApi.getInstance().setObsoletableDeleteEnabled(true);
	    }).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			LineOperator lineOp1 = LineOperator.findOrCreateLineOperator(LINE_OP_1);
			LineOperator lineOp2 = LineOperator.findOrCreateLineOperator(LINE_OP_2);
			LineOperator lineOp3 = LineOperator.findOrCreateLineOperator(LINE_OP_3);
			LineOperator lineOp4 = LineOperator.findOrCreateLineOperator(LINE_OP_4);
			LineOperator lineOp5 = LineOperator.findOrCreateLineOperator(LINE_OP_5);

			try {

				EquipType eqTypeChs;
				Serializable poolGkey = null;
				Gate gt = createGate("MG", "MG Gate");
				TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany(TRIK_CO);
				TruckVisitDetails tvdtls = createTv(truckingCompany, gt, "NBR45");
				TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
				dao.getTran().setTranTruckingCompany(truckingCompany);

				eqTypeChs = EquipType.findEquipType(EQPTYPE_ID);

				if (eqTypeChs == null) {
					eqTypeChs = EquipType.createEquipType(EQPTYPE_ID, EquipClassEnum.CHASSIS);
				}

				Chassis chs = Chassis.findOrCreateChassis(CHASSIS_ID, EQPTYPE_ID, DataSourceEnum.TESTING);
				// Makes EFR the chassis operator.
				EquipmentState.upgradeEqOperator(chs, lineOp5, DataSourceEnum.TESTING);
				dao.getTran().setTranChassis(chs);

				Pool pool = Pool.findOrCreatePool(POOL_ID, POOL_DESC);

				assertNotNull(pool);
				poolGkey = pool.getPoolGkey();

				PoolMember lineOp1Mem = PoolMember.findOrCreatePoolMember(pool, lineOp1, null);
				assertNotNull(lineOp1Mem);

				PoolMember lineOp2Mem = PoolMember.findOrCreatePoolMember(pool, lineOp2, null);
				assertNotNull(lineOp2Mem);

				PoolMember lineOp3Mem = PoolMember.findOrCreatePoolMember(pool, lineOp3, null);
				assertNotNull(lineOp3Mem);

				PoolMember lineOp4Mem = PoolMember.findOrCreatePoolMember(pool, lineOp4, null);
				assertNotNull(lineOp4Mem);

				PoolMember lineOp5Mem = PoolMember.findOrCreatePoolMember(pool, lineOp5, null);
				assertNotNull(lineOp5Mem);

				// Only the CGT and EFR members get the 40 ft CH 8'6" type. The chassis operator is
				// EFR, and the transaction line set below is CGT.
				PoolMemberEquipType.findOrCreatePoolMemberEquipType(lineOp3Mem, EquipNominalLengthEnum.NOM40,
						EquipIsoGroupEnum.CH, EquipNominalHeightEnum.NOM86);

				PoolMemberEquipType.findOrCreatePoolMemberEquipType(lineOp5Mem,
						EquipNominalLengthEnum.NOM40, EquipIsoGroupEnum.CH, EquipNominalHeightEnum.NOM86);

				dao.getTran().setTranLine(lineOp3);
				new RejectChassisCannotBeUsedByLine().execute(dao);

				assertFalse("RejectChassisCannotBeUsedByLine should not fail, because the owning line is trying to use it's chassis",
						RoadBizUtil.getMessageCollector().containsMessage(InventoryPropertyKeys.POOL__USER_UNAUTHORIZED));

				// Reloads the pool by its gkey to read its member set.
				Pool poolData = Pool.hydrate(poolGkey);
				Set poolMembers = poolData.getPoolMembers();
				Iterator poolMbrItr = poolMembers.iterator();

				// Marks the BGL and DOZ members obsolete; neither has an equipment type entry. The
				// second run checks that obsolete members do not cause a rejection. The hard-coded
				// ids must stay equal to LINE_OP_2 and LINE_OP_4.
				while (poolMbrItr.hasNext()) {
					PoolMember poolMember = (PoolMember) poolMbrItr.next();
					if ((poolMember.getPoolmbrEqOper().getBzuId().equals("BGL")) ||
							(poolMember.getPoolmbrEqOper().getBzuId().equals("DOZ"))) {
						poolMember.setLifeCycleState(LifeCycleStateEnum.OBSOLETE);

					}
				}

				// The collector was checked to be free of the unauthorized message after the first
				// run, so a hit here comes from this run.
				new RejectChassisCannotBeUsedByLine().execute(dao);
				assertFalse("RejectChassisCannotBeUsedByLine should not fail, because a different line is trying to use chassis",
						RoadBizUtil.getMessageCollector().containsMessage(InventoryPropertyKeys.POOL__USER_UNAUTHORIZED));

			} catch (BizViolation inBizViolation) {
				failOnException("Error on processing", inBizViolation);
			}
		}).throwIfError();
	}

	/**
	 * Checks that a container substitution with a mismatched group or BL number is rejected,
	 * depending on the gate parameters validateNullBLNbrForCntr and validateNullGrpIDForCntr.
	 * 
	 * @throws BizViolation
	 */
	public void testRejectContainerSubstitutionNotMatchingGroupOrBlWithParam() throws BizViolation {

        sessionForYard1111().invokeRunnable(() -> {
            // With 1010, the license is "1010", the slots are "1010.1" and "1010.2", and the
            // containers are "RUYU1010.1" and "WQER1010.2".
            Long testKey                       = 1010L;
            String licenseNbr                  = String.valueOf(testKey);
            String slot                        = testKey + ".1";
            String slotAssigned                = testKey + ".2";
            String ctrId                       = "RUYU" + testKey + ".1";
            String ctrIdRequested              = "WQER" + testKey + ".2";
            Map<Object, Object> gateParamMap = new HashMap<>();
            // creating storage unit
            Gate gate                          = createGate("MG", "");
            TruckVisitDetails tvdtls           = TruckVisitDetails.create(gate, null, licenseNbr);
            TruckTransaction tran              = TruckTransaction.create(tvdtls, TranSubTypeEnum.DI);
            TransactionAndVisitHolder tvTran   = new TransactionAndVisitHolder(tvdtls, tran);

            Container ctr                      = Container.findOrCreateContainer((ctrId), "2200", DataSourceEnum.TESTING);
            Container ctrAssigned              = Container.findOrCreateContainer((ctrIdRequested), "2200", DataSourceEnum.TESTING);
            UnitFinder uf                      = (UnitFinder) Roastery.getBean("unitFinder");
            Unit unit                          = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
            // Find-or-create lets a rerun reuse a unit left in the yard by an earlier run.
            if (unit == null) {
                UnitManager umgr               = (UnitManager) Roastery.getBean("unitManager");
                UnitFacilityVisit ufv          = umgr.createYardBornUnit(ContextHelper.getThreadFacility(),
                        ctr, slot, "RoadBusinessTasksSatTestSuite.testRejectContainerSubstitutionNotMatchingGroupOrBl");
                unit                           = ufv.getUfvUnit();
            }
            // The stored unit gets BL "BL1" and group "G1". The transaction below sends the same
            // values, and this test sets neither on the assigned container's unit.
            unit.getUnitGoods().setFieldValue(InventoryField.GDS_BL_NBR, "BL1");
            Group unitGroup = Group.findOrCreateGroup("G1");
            unit.getUnitRouting().setRtgGroup(unitGroup);

            Unit unitAssigned                  = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctrAssigned);
            if (unitAssigned == null) {
                createUnitInYard(ctrIdRequested, UnitCategoryEnum.IMPORT, FreightKindEnum.MTY);
            }

            //
            // Test if group is different
            IGateTaskAdaptor adaptor           = (IGateTaskAdaptor)  Roastery.getBean("rejectContainerSubstitutionNotMatchingGroupOrBL");

            tran.setTranCtrNbr(ctrId);
            tran.setTranUnit(unit);
            tran.setTranBlNbr("BL1");
            tran.setTranGroupId("G1");
            tran.setTranCtrNbrAssigned(ctrIdRequested);

            //Set gate parameters such validateNullGrpIDForCntr = true
            gateParamMap.put("validateNullBLNbrForCntr", "false");
            gateParamMap.put("validateNullGrpIDForCntr", "true");
            // The same map is added again later after its values change, so each run reads the
            // flags set just before it.
            tvTran.addOtherFields(gateParamMap);

            adaptor.execute(tvTran);
            assertTrue("Missing expected error for mismatched Group", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__SUBSTITUTE_CTR_NOT_MATCHING_GROUP));
            // Cleared so the BL check reads only messages from its own run.
            RoadBizUtil.resetMessageCollector();
            //
            // Test if BL is different
            tran.setTranCtrNbr(ctrId);
            tran.setTranUnit(unit);
            // With a null BL and validateNullBLNbrForCntr true, a BL mismatch is expected.
            tran.setTranBlNbr(null);
            tran.setTranGroupId("G1");
            tran.setTranCtrNbrAssigned(ctrIdRequested);
            //Set gate parameters validateNullBLNbrForCntr = true
            gateParamMap.put("validateNullBLNbrForCntr", "true");
            gateParamMap.put("validateNullGrpIDForCntr", "false");
            tvTran.addOtherFields(gateParamMap);

            adaptor.execute(tvTran);
            assertTrue("Missing expected error for mismatched BL Number", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__SUBSTITUTE_CTR_NOT_MATCHING_BL));
            RoadBizUtil.resetMessageCollector();
            // purge everything.
            purgeUnitsByEqId(ctrId);
            purgeUnitsByEqId(ctrIdRequested);
        }).throwIfError();
	}

}
