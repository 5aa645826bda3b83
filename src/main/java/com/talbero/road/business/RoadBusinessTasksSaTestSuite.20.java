package com.talbero.road.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LaneAssignmentSequenceEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.orders.presentation.OrdersDelegate;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.IGateTaskAdaptor;
import com.talbero.road.business.adaptor.container.ReadContainer;
import com.talbero.road.business.adaptor.goods.RejectCommodityNotMatchingBookingTemp;
import com.talbero.road.business.adaptor.interchange.RejectWrongExchangeLane;
import com.talbero.road.business.adaptor.order.RejectIfRailOrderUnknown;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.services.ServicesPropertyKeys;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.HoldPermissionView;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import junit.framework.TestCase;

/**
 * Tests for road business tasks. The tests set up gates, trucks, visits and
 * transactions, then run individual gate tasks and check their outcomes.
 */
public class RoadBusinessTasksSaTestSuite extends AbstractInventoryTestCase {

    /**
     * Checks that ReadContainer replaces the transaction's container type with the type of the
     * container record. The container is 4500 and the transaction starts as 2200, so only an
     * overwrite makes the assertion pass.
     */
    public void testReadContainerForOutgateStage() throws Exception {
        String ctrId = "RCU50565631";
        startHibernateAtYard1111();
        UnitFinder unitFinder = (UnitFinder)Roastery.getBean("unitFinder");
        UnitManager um = (UnitManager)Roastery.getBean("unitManager");
        Container ctr = findOrCreateTestContainer(ctrId, "4500");
        assertEquals("4500", ctr.getEqEquipType().getEqtypId());
        // The container is found or created, so a unit from an earlier run may still be attached.
        // It is purged so the delivery runs against the bare container.
        Unit oldUnit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
        if (oldUnit != null) {
            um.purgeUnit(oldUnit);
        }
        // Ends the session so the purge is finished before the gate objects are built in a fresh
        // session.
        endHibernate();
    	startHibernateAtYard1111();
    	Gate gt = createGate("MG", "MG Gate");
    	CachedGateConfiguration gateConfig = GateConfigFactory.getGateConfiguration("MG");
        TruckingCompany trkc = createTruckingCompany();
        Truck truck = createTruck(trkc);
        assertNotNull(truck);
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
        TruckTransaction tran = new TruckTransaction();
        tran.setTranTruckingCompany(tvdtls.getTvdtlsTrkCompany());
        tran.setTranSubType(TranSubTypeEnum.DM);
        tran.setTranCtrNbrAssigned(ctr.getEqIdFull());
        tran.setTranCtrNbr(ctr.getEqIdFull());
        tran.setTranStageId("yard");
        // This deliberately differs from the container's 4500. If it matched, the assertion could
        // not tell whether ReadContainer did anything.
        tran.setTranCtrTypeId("2200");
        dao.setConfig(gateConfig);
        dao.setTran(tran);
        dao.setTv(tvdtls);
        try {
            new ReadContainer().execute(dao);
            tran = dao.getTran();
            assertEquals("Tran Ctr Type id should be updated from container", "4500", tran.getTranCtrTypeId());
        } catch (Exception inEx) {
            failOnException("ReadContainer failed", inEx);
        }
        endHibernate();
    }

    /**
     * The booking item requires 10 and the truck reports 20. Because these differ, the task must
     * add the not-matching-temperature message.
     */
    public void testRejectCommodityNotMatchingBookingTemp() throws Exception {
        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        LineOperator lop = findOrCreateLineOperator();
        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(facility, "VESSEL");
        RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
        RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");
        Booking booking = null;
        try {
            booking = Booking.findOrCreateBooking("CMDBK", lop, cv,
                  FreightKindEnum.FCL, pol, pod, null);
        } catch (BizViolation inBv) {
            fail("Find or Create booking failed in testRejectCommodityNotMatchingBookingTemp " + inBv);
        }
        assertNotNull("Booking should not be null" + booking);
        EquipmentOrderItem eqoitem = EquipmentOrderItem.findOrCreateOrderItem(booking, new Long(10), EquipType.findOrCreateEquipType("42R0"));
        Long bkgItemGkey = eqoitem.getEqboiGkey();
        // Reloads the item by gkey and updates it, so the required temperature is stored before
        // the session ends.
        eqoitem = (EquipmentOrderItem)_hibernateApi.load(EquipmentOrderItem.class, bkgItemGkey);
        eqoitem.setFieldValue(OrdersField.EQOI_TEMP_REQUIRED, Double.valueOf(10));
        _hibernateApi.update(eqoitem);
        // Ends the session so the booking item's required temperature is already stored when the
        // gate session starts.
        endHibernate();

        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gt, tran.getTranStageId(), tvdtls, tran);
        // Observed 20 against required 10: any nonzero gap is enough for this check.
        dao.getTran().setTranTempObserved(20d);
        dao.getTran().setTranEqoItem(eqoitem);
        try {
            new RejectCommodityNotMatchingBookingTemp().execute(dao);
            assertTrue("RejectCommodityNotMatchingBookingTemp should fail",
                  RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__NOT_MATCHING_BOOKING_TEMP));
        } catch (Exception inException) {
            failOnException("RejectCommodityNotMatchingBookingTemp failed due to Exception ", inException);
        }
        endHibernate();

    }


    /**
     * No order numbered RAIL123 is created for line MAH. The task is expected to add the
     * order-not-found-for-line message rather than throw.
     */
    public void testRejectIfRailOrderUnknown() throws BizViolation {
        startHibernateAtYard1111();
        String railOrderNum = "RAIL123";
        Gate gt = createGate("MG", "MG Gate");
        LineOperator lo = LineOperator.findOrCreateLineOperator("MAH");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
        dao.getTran().setTranEqoNbr("RAIL123");
        dao.getTran().setTranLine(lo);
        new RejectIfRailOrderUnknown().execute(dao);
        assertTrue("RejectIfRailOrderUnknown should not fail",
              RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__ORDER_NOT_FOUND_FOR_LINE));
        endHibernate();
    }

    /**
     * No container inspection is put on the holder, so the task must abort the transaction.
     */
    public void testStopOnCtrInspectionNotFound() {
        try {
            startHibernateAtYard1111();
            Gate gt = createGate("MG", "MG Gate");
            TruckingCompany trkc = createTruckingCompany();
            TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
            TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
            IGateTaskAdaptor task = (IGateTaskAdaptor)Roastery.getBean("stopOnCtrInspectionNotFound");
            task.execute(dao);
            assertTrue("isAborted should be set to true", dao.isAborted());
        } catch (BizViolation inBizViolation) {
            fail("No BizViolation should be thrown here");
        } finally {
            endHibernate();
        }
    }

    public void testStopOnChsInspectionNotFound() {
        try {
            startHibernateAtYard1111();
            Gate gt = createGate("MG", "MG Gate");
            TruckingCompany trkc = createTruckingCompany();
            TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
            TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
            IGateTaskAdaptor task = (IGateTaskAdaptor)Roastery.getBean("stopOnChsInspectionNotFound");
            task.execute(dao);
            assertTrue("isAborted should be set to true", dao.isAborted());
        } catch (BizViolation inBizViolation) {
            fail("No BizViolation should be thrown here");
        } finally {
            endHibernate();
        }
    }

    /**
     * Uses the same task bean as the not-found test, but a container inspection is set first. The
     * task must then leave the transaction running.
     */
    public void testStopOnCtrInspectionInspectionAvailable() {
        Long testKey = 98765L;
        String testId = String.valueOf(testKey);
        try {
            startHibernateAtYard1111();
            Gate gt = createGate("MG", "MG Gate");
            TruckingCompany trkc = createTruckingCompany();
            TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
            TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
            IGateTaskAdaptor task = (IGateTaskAdaptor)Roastery.getBean("stopOnCtrInspectionNotFound");
            RoadInspection inspection = RoadInspection.createInspection(testId, null);
            dao.setCtrInspection(inspection);
            task.execute(dao);
            assertFalse("isAborted should be set to false", dao.isAborted());
        } catch (BizViolation inBizViolation) {
            fail("No BizViolation should be thrown here");
        } finally {
            endHibernate();
        }
    }

    /**
     * For a delivery with no chassis given, the task must link no chassis inspection to either the
     * holder or the transaction.
     */
    public void testWaitForChassisInspectionForDelivery() {
        TruckTransaction tran = null;
        try {
            startHibernateAtYard1111();
            Gate gt = createGate("MG", "MG Gate");
            TruckingCompany trkc = createTruckingCompany();
            TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
            TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
            tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM);
            IGateTaskAdaptor task = (IGateTaskAdaptor)Roastery.getBean("waitForChassisInspection");
            task.execute(dao);
            assertNull("Chassis inspection should be null in DAO", dao.getChsInspection());
            assertNull("Chassis inspection should be null in TruckTransaction", tran.getChsInspectionGkey());
        } catch (BizViolation inBizViolation) {
            fail("No BizViolation should be thrown here");
        } finally {
            // Runs even when an assertion fails, so the created transaction always ends up
            // cancelled before the session closes.
            if (tran != null) {
                tran.setTranStatus(TranStatusEnum.CANCEL);
            }
            endHibernate();
        }
    }

    /**
     * Runs the task twice: once with no chassis number, then with a chassis the trucker owns.
     * Neither case may produce a chassis inspection.
     */
    public void testWaitForChassisInspectionWithoutChassisAndOwnChassis() {
        Long testKey = 98766L;
        String testId = String.valueOf(testKey);
        TruckTransaction tran = null;
        try {
            startHibernateAtYard1111();
            Gate gt = createGate("MG", "MG Gate");
            TruckingCompany trkc = createTruckingCompany();
            TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
            TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
            tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
            assertNull("Chassis Number should be null in the transaction", tran.getTranChsNbr());
            IGateTaskAdaptor task = (IGateTaskAdaptor)Roastery.getBean("waitForChassisInspection");
            task.execute(dao);
            assertNull("Chassis inspection should be null in DAO", dao.getChsInspection());
            assertNull("Chassis inspection should be null in TruckTransaction", tran.getChsInspectionGkey());
            // The chassis number now matches the inspection id pattern, but the trucker-owned flag
            // must still keep the task from linking one.
            tran.setTranChsNbr(testId);
            tran.setTranChsIsOwners(Boolean.TRUE);
            task.execute(dao);
            assertNull("Chassis inspection should be null in DAO", dao.getChsInspection());
            assertNull("Chassis inspection should be null in TruckTransaction", tran.getChsInspectionGkey());
        } catch (BizViolation inBizViolation) {
            fail("No BizViolation should be thrown here");
        } finally {
            if (tran != null) {
                tran.setTranStatus(TranStatusEnum.CANCEL);
            }
            endHibernate();
        }
    }

    /**
     * The inspection is created and committed in its own session first, so the task can find it
     * from a later session.
     */
    public void testWaitForChassisInspectionInspectionAvailable() {
        Long testKey = 98767L;
        String testId = String.valueOf(testKey);
        TruckTransaction tran = null;
        startHibernateAtYard1111();
        RoadInspection inspection = RoadInspection.createInspection(testId, null);
        endHibernate();
        try {
            startHibernateAtYard1111();
            Gate gt = createGate("MG", "MG Gate");
            TruckingCompany trkc = createTruckingCompany();
            TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
            TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
            tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
            // Matches the id of the inspection created above. This is what lets the task link it
            // and copy its gkey onto the transaction.
            tran.setTranChsNbr(testId);
            // Replaces the holder's own transaction so the task reads the one carrying the chassis
            // number.
            dao.setTran(tran);
            IGateTaskAdaptor task = (IGateTaskAdaptor)Roastery.getBean("waitForChassisInspection");
            task.execute(dao);
            assertNotNull("Chassis inspection should be set in DAO", dao.getChsInspection());
            assertEquals("Chassis inspection gkey should be set in TruckTransaction", inspection.getInspGkey(), tran.getChsInspectionGkey());
        } catch (BizViolation inBizViolation) {
            fail("No BizViolation should be thrown here");
        } finally {
            if (tran != null) {
                tran.setTranStatus(TranStatusEnum.CANCEL);
            }
            endHibernate();
        }
   }

    /**
     * Sets up a hold-on-guardian rule on the ERO for unit receive, reserves a container against
     * that ERO, and holds the ERO. The rejectOrderHold task must then report that the hold
     * prevents the event.
     */
    public void testRejectOrderHold() {
        startHibernateAtYard1111();
        String eventId = "UNIT_RECEIVE";
        String serviceRuleId = "SRV_RULE_45996";
        String flagTypeId = "HOLD_45996";
        String cntr = "CNTU045996";
        String lineId = "LINE45996";
        String eroNbr = "ERO_45996";
        // A one-element array lets the anonymous callback hand the gkey out, since captured locals
        // cannot be reassigned.
        final Serializable[] hpvGkey = new Serializable[1];
        endHibernate();

        startHibernateAtYard1111();

        // Removes units left on this container by earlier runs, so the reservation below starts
        // from a clean container.
        purgeUnitsByEqId("CNTU045996");

        endHibernate();


        // Each callback commits on its own. The hold permission view therefore exists before the
        // next transaction loads it by gkey.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {

                HoldPermissionView hpv =  HoldPermissionView.findHoldPermissionView(flagTypeId);
                if (hpv == null) {
                    hpv = HoldPermissionView.createHoldPermissionView(flagTypeId);
                }
                assertNotNull(hpv);
                hpvGkey[0] = hpv.getHpvGkey();
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                HoldPermissionView hpv =   (HoldPermissionView) _hibernateApi.load(HoldPermissionView.class, hpvGkey[0]);
                assertNotNull(hpv);
                LogicalEntityEnum entityEnum = LogicalEntityEnum.UNIT;
                EventType testEventType = EventType.findOrCreateEventType(eventId, eventId, entityEnum, null);
                FlagType holdOrPermFlagType = ServiceTestUtils.findOrCreateFlagType(flagTypeId, "flag", true, LogicalEntityEnum.ERO);
                // The guardian is reached through UNIT_ARRIVAL_ORDER. As a result, a hold on the
                // ERO blocks UNIT_RECEIVE for a unit arriving on that order.
                ServiceTestUtils.findOrCreateServiceRule(serviceRuleId, ServiceRuleTypeEnum.HOLD_ON_GUARDIAN, null, UnitField.UNIT_ARRIVAL_ORDER, testEventType, holdOrPermFlagType);
            }
        });

        startHibernateAtYard1111();
        EquipmentReceiveOrder ero = null;
        Long eroGkey = null;
        try {
            LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
            ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(eroNbr, line, FreightKindEnum.MTY);
            assertNotNull("No EquipmentReceiveOrder (ERO) found", ero);
            eroGkey = ero.getEqboGkey();
        } catch (BizViolation inBizViolation) {
            fail("unable to create ERO" + inBizViolation);
        }
       try {
           // The container must exist before it can be reserved against the ERO item.
           Container.findOrCreateContainer(cntr, "2200", DataSourceEnum.TESTING);
       } catch (BizViolation inBizViolation) {
           fail("Unable to create Container to reserve against ERO");
       }
       // Ten 2200 slots, the same type as the container, so the reservation can match this item.
       EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(ero, new Long(10), EquipType.findOrCreateEquipType("2200"));
       _hibernateApi.saveOrUpdate(eqoi);
       Long eqoiGkey = eqoi.getEqboiGkey();
       endHibernate();


        // Called between sessions, because the delegate runs under its own user context.
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, cntr);
        BizResponse br = OrdersDelegate.assignPreAdvisedStorageEmpty(getTestUserContextAtYrd1111(), fcs, eqoiGkey);

        startHibernateAtYard1111();
        assertFalse("ERO - reserve empty failed",br.hasError());

        try {
            ero  = (EquipmentReceiveOrder)_hibernateApi.load(EquipmentReceiveOrder.class, eroGkey);
            ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
            // The hold goes on the ERO, not on the unit. Only the guardian rule can make it block
            // the receive.
            sm.applyHold(flagTypeId, ero, null,null,null);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        try {
            Gate gt = createGate("MG", "MG Gate");
            TruckingCompany trkc = createTruckingCompany();
            TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
            TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
            // A receive-empty transaction tied to the held ERO, its item and the reserved unit.
            TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RM);
            tran.setTranCtrNbr(cntr);
            tran.setTranEqo(ero);
            tran.setTranEqoItem(eqoi);
            Unit unit = reloadUnitById(cntr);
            tran.setTranUnit(unit);

            dao.setTran(tran);
            IGateTaskAdaptor task = (IGateTaskAdaptor)Roastery.getBean("rejectOrderHold");
            task.execute(dao);
            assertTrue("Hold on guardian failed to prevent unit receive ",
                  RoadBizUtil.getMessageCollector().containsMessage(ServicesPropertyKeys.HOLD_PREVENTS_EVENT_RECORDING));
        } catch (BizViolation inBizViolation) {
            fail("No BizViolation should be thrown here");
        }
        endHibernate();
    }

    /**
     * The truck is at lane index 3 while its appointment is index 2, which is one lane apart. With
     * tolerance 0 that must be rejected; with tolerance 1 it must pass.
     */
    public void testRejectWrongExchangeLane() throws Exception {
        cleanUpData();
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        // Everything runs in one transaction, so the changes to the exchange area and visit are
        // seen by both task runs.
        pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    Gate gt = createGate("MG", "MG Gate");
                    TruckingCompany trkc = createTruckingCompany();
                    TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
                    TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

                    ExchangeArea assignedEA = createExchangeArea("TZ");
                    tvdtls.setTvdtlsNextExchangeArea(assignedEA);
                    // The lanes are taken in ascending order, and indexes 2 and 3 are used. The
                    // area must therefore have at least four lanes.
                    List<ExchangeLane> allLanes = assignedEA.getOrderedLanes(LaneAssignmentSequenceEnum.ASC);

                    dao.getTran().setTranAppointedExchangeLane(allLanes.get(2));
                    dao.getTran().setTranExchangeAreaId(assignedEA.getXchareaId());
                    dao.getTran().setTranStageId("yard");
                    dao.getTran().setTranNextStageId("yard");

                    Set<TruckTransaction> tvdtlsTrans = new HashSet<TruckTransaction>();
                    tvdtlsTrans.add(dao.getTran());
                    tvdtls.setTvdtlsTruckTrans(tvdtlsTrans);
                    dao.setExchangeAreaId("TZ");
                    dao.setLane(allLanes.get(3));
                    // Tolerance 0 allows no lane other than the appointed one.
                    assignedEA.setXchareaLaneAssignmentTolerance(0);
                    new RejectWrongExchangeLane().execute(dao);
                    assertTrue("RejectWrongExchangeLane should fail",
                          RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRUCK_AT_WRONG_EXCHANGE_LANE));

                    dao.setExchangeAreaId("TZ");
                    dao.setLane(allLanes.get(3));
                    // Tolerance 1 allows a lane one position away, so index 3 is accepted for
                    // appointment 2.
                    assignedEA.setXchareaLaneAssignmentTolerance(1);
                    new RejectWrongExchangeLane().execute(dao);
                    MessageCollector msgCollector = RoadBizUtil.getMessageCollector();
                    // The collector is not reset between the two runs. A count of 1 means only the
                    // first run's rejection is there and the second run added none.
                    int errMsgCount = msgCollector.getMessageCount();
                    assertTrue("RejectWrongExchangeLane errors = 1", errMsgCount == 1);

                } catch (Exception inEx) {
                    failOnException("testRejectWrongExchangeLane failed", inEx);
                }
            }
        });
    }

}
