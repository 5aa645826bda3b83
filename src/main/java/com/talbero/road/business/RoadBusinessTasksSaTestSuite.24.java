package com.talbero.road.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.PoolManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.bundle.DetachAllEquipmentFromBundle;
import com.talbero.road.business.adaptor.goods.RejectCommodityNotMatchingBookingTemp;
import com.talbero.road.business.adaptor.order.RejectOrderHold;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionBundle;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.services.ServicesPropertyKeys;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.HoldPermissionView;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Tests for gate business tasks. Each test builds its data across separate yard sessions, then
 * runs one task against a TransactionAndVisitHolder.
 */
public class RoadBusinessTasksSaTestSuite extends AbstractInventoryTestCase {

    /**
     * Bundles one payload container onto a master unit, then runs DetachAllEquipmentFromBundle.
     * The master must stay on the transaction with a payload count of 0.
     */
    public void testDetachAllEquipmentFromBundle() {
        cleanUpData();

        final String primaryCtrId = "LGKU0236335";
        final String bundleCtrId = "LGKU1236335";
        // Lambdas can only capture effectively final locals, so these one-element arrays carry
        // gkeys and entities from one session to the next.
        final Serializable[] primaryCtrGkey = new Serializable[1];
        final Serializable[] bundleCtrGkey = new Serializable[1];
        final Serializable[] tranGkey = new Serializable[1];
        final Serializable[] tvGkey = new Serializable[1];
        final EquipType[] txnCtrType = new EquipType[1];
        final ScopedBizUnit[] line = new ScopedBizUnit[1];
        final Serializable[] edoGkey = new Serializable[1];
        final Long[] cvdkey = new Long[1];
        final Long[] eqoiGkey = new Long[1];
        final String edoNbr = "LGKEDO11";
        final String lineOp = "MSC";

        sessionForYard1111().invokeRunnable(() -> {

            // Purging both ids first lets reruns start from a clean state.
            purgeUnitsByEqId(primaryCtrId);
            purgeUnitsByEqId(bundleCtrId);

        }).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            txnCtrType[0] = EquipType.findOrCreateEquipType("2200");
            line[0] = findOrCreateTestScopedBizUnit(lineOp, BizRoleEnum.LINEOP);
            assertNotNull(line[0]);
            Container masterCtr = findOrCreateTestCtr(primaryCtrId, "2200", lineOp);
            Container payloadCtr = findOrCreateTestCtr(bundleCtrId, "2200", lineOp);

            CarrierVisit truck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            // Both units are empty storage units of the same line operator, in neighbouring slots.
            Unit unit = createYardUnit(masterCtr, ContextHelper.getThreadYard(), "A12.2", truck, truck);
            assertNotNull(unit);
            unit.setFieldValue(UnitField.UNIT_CATEGORY, UnitCategoryEnum.STORAGE);
            unit.setFieldValue(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
            unit.setFieldValue(UnitField.UNIT_LINE_OPERATOR, line[0].getBzuGkey());
            primaryCtrGkey[0] = unit.getUnitGkey();

            unit = createYardUnit(payloadCtr, ContextHelper.getThreadYard(), "A12.1", truck, truck);
            assertNotNull(unit);
            unit.setFieldValue(UnitField.UNIT_CATEGORY, UnitCategoryEnum.STORAGE);
            unit.setFieldValue(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
            unit.setFieldValue(UnitField.UNIT_LINE_OPERATOR, line[0].getBzuGkey());
            bundleCtrGkey[0] = unit.getUnitGkey();

        }).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            // Each session reloads the unit by gkey rather than reusing an object from an earlier
            // session.
            Unit unit = Unit.hydrate(primaryCtrGkey[0]);
            assertNotNull(unit);
            Container container = Container.findContainer(bundleCtrId);
            unit.attachPayload(container);
        }).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            Unit unit = Unit.hydrate(primaryCtrGkey[0]);
            assertNotNull(unit);
            // Precondition checked in a fresh session: the bundle must be persisted before the
            // task runs, or the later count of 0 would prove nothing.
            assertEquals("Unit is not bundled ", 1, unit.getPayloadCount());
        }).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            Unit unit = Unit.hydrate(primaryCtrGkey[0]);
            Gate gt = createGate("MG", "MG Gate");
            TruckingCompany trkc = createTruckingCompany();
            TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
            TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM);
            tranGkey[0] = tran.getTranGkey();
            tran.setTranUnit(unit);
            TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);
            dao.setCtrOrChsSelectedByXps(true);

            Set tranBundle = new HashSet();
            // The bundle entry names the payload container attached above, so the task has
            // something to detach.
            TruckTransactionBundle bundle = TruckTransactionBundle.create(tran, bundleCtrId);
            tranBundle.add(bundle);
            dao.getTran().setTranBundle(tranBundle);

            // The stage comes from gate configuration "MG", the same id as the gate created above.
            CachedGateStage officeStage = getCachedGateStage("office");
            dao.setStage(officeStage);
            new DetachAllEquipmentFromBundle().execute(dao);

        }).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            TruckTransaction tran1 = TruckTransaction.hydrate(tranGkey[0]);
            assertNotNull(tran1);
            Unit masterUnit = Unit.hydrate(primaryCtrGkey[0]);
            assertNotNull(masterUnit);
            Unit tranUnit = tran1.getTranUnit();
            assertNotNull(tranUnit);
            // Detaching must leave the master unit, not the payload, as the transaction's unit.
            assertEquals("Master container not detached and assigned to tran : ", masterUnit, tranUnit);
            assertEquals("Unit is not unbundled ", 0, masterUnit.getPayloadCount());
        }).throwIfError();
    }

    /**
     * This method will test that the task is able to detect errors if discrepancy occurs due to the observed
     * temperature not matching the temperature required on the booking item. If the temperature does not match
     * then the task records an error message.
     */

    public void testValidateRejectCommodityNotMatchingBookingTemp() {

        String vesselId = "dhivsl";
        String truckLicNbr = "T1234";
        String lineId = "DHII";
        String eqoNbr = "DHI001";

        final Gate[] gt = new Gate[1];
        final Serializable[] bkgItemGkey = new Serializable[1];
        final TruckingCompany[] trkc = new TruckingCompany[1];
        final TruckTransaction[] tran = new TruckTransaction[1];
        final TruckVisitDetails[] tvdtls = new TruckVisitDetails[1];
        final EquipmentOrderItem[] eqoitem = new EquipmentOrderItem[1];
        final TransactionAndVisitHolder[] dao = new TransactionAndVisitHolder[1];

        sessionForYard1111().invokeRunnable(() -> {

            VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");

            LineOperator lo = LineOperator.findOrCreateLineOperator("DHII");
            RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
            RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");
            CarrierService service = findOrCreateVesselService("DHIS", "Disch List Test", new String[]{"SGSIN", "USOAK", "NZAKL", "NZLYT", "CNHKG", "USLAX"});

            CarrierVisit cv = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(), "DHITTST3", service.getSrvcId(), "DHII", "DHI003", "DHITV3", "DHI GERMANY", "DHITV3", "DHITV4", "DHIT244", "DHIT244", null);

            // Booking "DHI001" with one 42R0 item of quantity 10. Its required temperature of 10.0
            // is the value the two checks below compare against.
            Booking booking = Booking.findOrCreateBooking("DHI001", lo, cv, FreightKindEnum.FCL, pol, pod, null);
            assertNotNull("Booking should not be null", booking);

            eqoitem[0] = EquipmentOrderItem.findOrCreateOrderItem(booking, new Long(10), EquipType.findOrCreateEquipType("42R0"));

            bkgItemGkey[0] = eqoitem[0].getEqboiGkey();
            // The item is loaded again by gkey before the required temperature is set. That
            // instance is the one both transactions below point at.
            eqoitem[0] = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class, bkgItemGkey[0]);
            eqoitem[0].setFieldValue(OrdersField.EQOI_TEMP_REQUIRED, 10.0);
        }).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {

            gt[0] = createGate("MG", "MG Gate");
            trkc[0] = createTruckingCompany();
            tvdtls[0] = createTv(trkc[0], gt[0], truckLicNbr);
            tran[0] = TruckTransaction.create(tvdtls[0], TranSubTypeEnum.RE);
            dao[0] = new TransactionAndVisitHolder(gt[0], tran[0].getTranStageId(), tvdtls[0], tran[0]);
            // Observed 20.0 against a required 10.0 is a mismatch, so the task must record
            // GATE__NOT_MATCHING_BOOKING_TEMP.
            dao[0].getTran().setTranTempObserved(20.0);
            dao[0].getTran().setTranEqoItem(eqoitem[0]);

            new RejectCommodityNotMatchingBookingTemp().execute(dao[0]);
            assertTrue(
                    "RejectCommodityNotMatchingBookingTemp should fail",
                    RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__NOT_MATCHING_BOOKING_TEMP));
            // Resetting the collector keeps this message from satisfying or breaking the next
            // check.
            RoadBizUtil.resetMessageCollector();
        });

        sessionForYard1111().invokeRunnable(() -> {
            // A fresh RE transaction on the same truck visit, so the matching case carries no
            // state from the mismatch case.
            tran[0] = TruckTransaction.create(tvdtls[0], TranSubTypeEnum.RE);
            dao[0] = new TransactionAndVisitHolder(gt[0], tran[0].getTranStageId(), tvdtls[0], tran[0]);
            // Observed 10.0 equals the required 10.0, so no temperature message may be recorded.
            dao[0].getTran().setTranTempObserved(10.0);
            dao[0].getTran().setTranEqoItem(eqoitem[0]);

            new RejectCommodityNotMatchingBookingTemp().execute(dao[0]);
            assertFalse(
                    "RejectCommodityNotMatchingBookingTemp should fail",
                    RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__NOT_MATCHING_BOOKING_TEMP));
            RoadBizUtil.resetMessageCollector();
        }).throwIfError();
    }

    // ------------------------------------------------------------
    //        EDO Tests
    // ------------------------------------------------------------

    /**
     * If there is a Hold, don't allow the gate to proceed.
     */
    public void testRejectOrderHoldOfEmptyContainerWhichIsNotReservedWithEDO() {
        // Ids carry a shared suffix so this test's flag, rule, order and unit don't collide with
        // other data.
        String edoNo = "LGKEDO242063";

        String eventId = "UNIT_DELIVER";
        String serviceRuleId = "SRV_RULE_242063";
        String flagTypeId = "HOLD_242063";
        String unitId = "LGKU0242063";
        String lineId = "LGK";

        // We purged unit records to get a repeatable, predictable start for our tests.
        final Serializable[] hpvGkey = new Serializable[1];
        final Serializable[] edoGkey = new Serializable[1];
        final Serializable[] edoItemGkey = new Serializable[1];
        ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");

        // The unit is purged in its own session before any hold or order setup.
        sessionForYard1111().invokeRunnable(() -> purgeUnitsByEqId(unitId)).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            HoldPermissionView hpv = HoldPermissionView.findHoldPermissionView(flagTypeId);
            // Find-or-create lets reruns reuse the view left by an earlier run.
            if (hpv == null) {
                hpv = HoldPermissionView.createHoldPermissionView(flagTypeId);
            }
            assertNotNull(hpv);
            hpvGkey[0] = hpv.getHpvGkey();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            HoldPermissionView hpv = (HoldPermissionView)
                    _hibernateApi.load(HoldPermissionView.class, hpvGkey[0]);
            assertNotNull(hpv);

            LogicalEntityEnum entityEnum = LogicalEntityEnum.UNIT;
            EventType testEventType = EventType.findOrCreateEventType(eventId, eventId, entityEnum, null);

            // Hold that actually stops a container from being delivered out.
            FlagType holdOrPermFlagType =
                    ServiceTestUtils.findOrCreateFlagType(flagTypeId, "flag", true, LogicalEntityEnum.DO);

            // HOLD_ON_GUARDIAN on UNIT_DEPARTURE_ORDER blocks UNIT_DELIVER for a unit whose
            // departure order carries the hold.
            ServiceTestUtils.findOrCreateServiceRule(
                    serviceRuleId, ServiceRuleTypeEnum.HOLD_ON_GUARDIAN, null,
                    UnitField.UNIT_DEPARTURE_ORDER, testEventType, holdOrPermFlagType);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            try {
                Yard yard = ContextHelper.getThreadYard();
                Facility facility = yard.getYrdFacility();
                LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
                CarrierVisit.findOrCreateVesselVisit(facility, "VESSEL");
                RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
                RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");

                // Create a EDO.

                EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo(
                        edoNo, line, null, null);

                edoGkey[0] = edo.getEqboGkey();

                // Set edo.IgnoreHolds to False.

                edo.setFieldValue(OrdersField.EQO_IGNORE_HOLDS, false);

                EquipmentOrderItem orderItem = EquipmentOrderItem
                        .findOrCreateOrderItem(edo, Long.valueOf(100), EquipType.findOrCreateEquipType("2200"));

                edoItemGkey[0] = orderItem.getEqboiGkey();
                try {
                    // The EDO has ignore-holds set to false, so this hold counts. If the hold
                    // cannot be applied, the test fails here instead of at the later assertion.
                    sm.applyHold(flagTypeId, edo, null, "ref", null);
                } catch (BizViolation inBizViolation) {
                    fail("problem when trying to add flag" + inBizViolation);
                }

                UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");

                String eqId = unitId;

                Container ctr = null;
                try {
                    ctr = findOrCreateTestContainer(eqId, "2000");
                } catch (BizViolation inBv) {
                    fail("Find or Create Ctr failed in testRejectEqGradeNotMatchingBookingWithEmptyEdo " + inBv);
                }

                // Doing a purge mainly to clean up left-over units from previous
                // runs of this test case
                UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
                // Any active unit left for this container is purged so createYardBornUnit does not
                // meet an existing one.
                Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
                if (unit != null) {
                    unit.purge();
                }

                UnitFacilityVisit ufv = null;
                try {
                    ufv = unitMgr.createYardBornUnit(facility, ctr, "1001L.1", "testRejectEqGradeNotMatchingBookingWithEmptyEdo");
                } catch (BizViolation inBv) {
                    fail("YardBornUnit creation fails in testRejectEqGradeNotMatchingBookingWithEmptyEdo " + inBv);
                }
                assertNotNull(ufv);
                unit = ufv.getUfvUnit();
                assertNotNull(unit);
                // Grade FOOD is set on the unit, then written with update so the change is stored
                // in this session.
                unit.updateGradeID(EquipGrade.findOrCreateEquipGrade("FOOD"));

                _hibernateApi.update(unit);

                Gate gt = createGate("MG", "MG Gate");
                TruckingCompany trkc = createTruckingCompany();
                TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
                assertNotNull(tvdtls);
                TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM);
                assertNotNull(tran);

                TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, tran);
                assertNotNull(tvTran);
                assertNotNull(tvTran.getTran());
                // The transaction's container number, operator, freight kind and type id are set
                // to match the yard unit created above.
                tvTran.getTran().setTranCtrNbr(eqId);
                tvTran.getTran().setTranCtrOperator(line);
                tvTran.getTran().setTranCtrFreightKind(FreightKindEnum.MTY);
                tvTran.getTran().setTranCtrTypeId("2000");

                tvTran.getTran().setTranUnit(unit);

                // Both the EDO and its item are set, so RejectOrderHold can reach the held order
                // from the transaction.
                tvTran.getTran().setTranEqoItem(orderItem);
                tvTran.getTran().setTranEqo(edo);

                new RejectOrderHold().execute(tvTran);
                assertTrue("EDO has hold.",
                        RoadBizUtil.getMessageCollector().containsMessage(
                                ServicesPropertyKeys.HOLD_PREVENTS_EVENT_RECORDING));
                // Resetting keeps the hold message from leaking into later checks in the same
                // thread.
                RoadBizUtil.resetMessageCollector();

                // clean up
                unitMgr.purgeUnit(unit);
            } catch (BizViolation inBizViolation) {
                // Any BizViolation not caught by the inner handlers fails the test with this
                // message.
                failOnException("Error on processing", inBizViolation);
            }
        });
    }

    private PoolManager getPoolMngr() {
        Object bean = Roastery.getBean("poolManager");
        return (PoolManager) bean;
    }

    private EventManager em() {
        return (EventManager) Roastery.getBean("eventManager");
    }

    /**
     * The gate id is fixed to "MG", matching the gate the tests create. Only the stage id varies.
     */
    private CachedGateStage getCachedGateStage(String inStageId) {

        CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration("MG");

        CachedGateStage stageCfg = gateObj.getStage(inStageId);

        return stageCfg;
    }

    /**
     * Create a truck transaction for the given trucking company, container number and appointment number.
     */
    private TruckTransaction createTruckTrans(String inTruckCoId, String inContainerNbr, String inApptId) {

        TruckingCompany truckCo = TruckingCompany.findTruckingCompany(inTruckCoId);

        TruckTransaction tran = new TruckTransaction();

        tran.setFieldValue(RoadField.TRAN_TRUCKING_COMPANY, truckCo);
        tran.setFieldValue(RoadField.TRAN_CTR_NBR, inContainerNbr);
        tran.setFieldValue(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RM);
        tran.setFieldValue(RoadField.TRAN_APPOINTMENT_NBR, inApptId);

        return tran;
    }

}
