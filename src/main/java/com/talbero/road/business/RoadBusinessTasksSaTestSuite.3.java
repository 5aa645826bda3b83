package com.talbero.road.business;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.goods.RejectCommodityDryCargoInReefer;
import com.talbero.road.business.adaptor.goods.RejectCommodityForEmpty;
import com.talbero.road.business.adaptor.goods.RejectCommodityHazRequired;
import com.talbero.road.business.adaptor.goods.RejectCommodityRequired;
import com.talbero.road.business.adaptor.goods.RejectCommodityTempOutOfRange;
import com.talbero.road.business.adaptor.goods.RejectCommodityTempRequired;
import com.talbero.road.business.adaptor.goods.RejectCommodityVentIncorrect;
import com.talbero.road.business.adaptor.goods.RejectCommodityVentRequired;
import com.talbero.road.business.adaptor.order.RejectEqGradeNotMatchingBooking;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Tests for road business tasks, such as the commodity and equipment-grade rejection rules
 * checked against booking, container and transaction data.
 */
public class RoadBusinessTasksSaTestSuite extends AbstractInventoryTestCase {
    /**
     * The commodity vent (1.0) and the required vent (2.0) must differ so the vent-incorrect rule
     * has a mismatch to report.
     */
    private static double VENT_PCT = 1.0;
    private static double VENT_REQ = 2.0;





    /**
     * Books one 2200 item graded FOOD, links it to a yard-born unit, then expects a dry-empty
     * transaction graded GEN to be rejected against the booking.
     */
    public void testRejectEqGradeNotMatchingBooking() {
        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        LineOperator lop = findOrCreateLineOperator();

        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(facility, "VESSEL");
        RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
        RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");

        Booking booking = null;
        try {
            booking = Booking.findOrCreateBooking("BK100", lop, cv, FreightKindEnum.FCL, pol, pod, null);
        } catch (BizViolation inBv) {
            fail("Find or Create booking failed in testRejectEqGradeNotMatchingBooking " + inBv);
        }
        assertNotNull("Booking should not be null", booking);
        booking.getEqboGkey();

        // Item quantity is 10 and the type is 2200, the same type as the test container and the
        // transaction.
        EquipmentOrderItem eqoitem = EquipmentOrderItem.findOrCreateOrderItem(booking, new Long(10), EquipType.findOrCreateEquipType("2200"));
        Long bkgItemGkey = eqoitem.getEqboiGkey();
        // Loads the order item again by its gkey before setting its grade, so the FOOD grade is
        // set and updated on the loaded instance.
        eqoitem = (EquipmentOrderItem)_hibernateApi.load(EquipmentOrderItem.class, bkgItemGkey);
        eqoitem.setFieldValue(OrdersField.EQOI_EQ_GRADE, EquipGrade.findOrCreateEquipGrade("FOOD"));
        _hibernateApi.update(eqoitem);

        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
        Container ctr = null;
        try {
            ctr = findOrCreateTestContainer("RATU23410912", "2200");
        } catch (BizViolation inBv) {
            fail("Find or Create Ctr failed in testRejectEqGradeNotMatchingBooking " + inBv);
        }

        // Clean up existing container
        UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
        // Purges any unit still active for this container so the yard-born unit below can be
        // created.
        Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        if (unit != null) {
            unit.purge();
        }

        UnitFacilityVisit ufv = null;
        try {
            ufv = unitMgr.createYardBornUnit(facility, ctr, "1001L.1", "testRejectEqGradeNotMatchingBooking");
        } catch (BizViolation inBv) {
            fail("YardBornUnit creation fails in testRejectEqGradeNotMatchingBooking " + inBv);
        }
        assertNotNull(ufv);

        unit = ufv.getUfvUnit();
        assertNotNull(unit);

        unit.setUeOrderItem(eqoitem);
        // Loads the unit again after linking the order item, and sets its grade to FOOD on that
        // loaded instance.
        unit = (Unit) _hibernateApi.load(Unit.class ,unit.getUnitGkey());

        unit.updateGradeID(EquipGrade.findOrCreateEquipGrade("FOOD"));
        _hibernateApi.update(unit);

        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        assertNotNull(tvdtls);
        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM);
        assertNotNull(tran);

        TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, tran);
        tvTran.getTran().setTranCtrNbr("RATU23410912");
        tvTran.getTran().setTranCtrOperator(lop);
        tvTran.getTran().setTranCtrFreightKind(FreightKindEnum.MTY);
        tvTran.getTran().setTranCtrTypeId("2200");
        tvTran.getTran().setTranUnit(unit);
        // Closes the setup session so the rule runs in a fresh session.
        endHibernate();

        startHibernateAtYard1111();
        // Fail
        tvTran.getTran().setTranEqGrade(EquipGrade.findOrCreateEquipGrade("GEN"));
        // After the session restart the order item is loaded again, rather than reusing the
        // instance from the closed session.
        eqoitem = (EquipmentOrderItem)_hibernateApi.load(EquipmentOrderItem.class, bkgItemGkey);
        tvTran.getTran().setTranEqoItem(eqoitem);
        try {
            new RejectEqGradeNotMatchingBooking().execute(tvTran);
        } catch(Exception bizviolation) {
            assertException(bizviolation, RoadPropertyKeys.ERRKEY__UE_EQUIP_GRADE_INVALID);
        }
        
        if (unit != null) {
            unitMgr.purgeUnit(unit);
        }

        endHibernate();
    }

    /**
     * RejectCommodityDryCargoInReefer
     */

    public void testRejectCommodityDryCargoInReefer() {
        // Clears earlier test data before the session starts, so found-or-created records start
        // from a known state.
        cleanUpData();
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

        Commodity tranCommodity = Commodity.findOrCreateCommodity("TESTTRANCOM");
        EquipType eqType = EquipType.findOrCreateEquipType("2200");
        // Marking type 2200 as temperature controlled makes the container created from it count as
        // a reefer.
        eqType.setFieldValue(ArgoRefField.EQTYP_IS_TEMPERATURE_CONTROLLED, true);
        Container tranCtr = null;
        try {
            tranCtr = Container.findOrCreateContainer("CABU0987654", eqType.getEqtypId(), DataSourceEnum.TESTING);
        } catch (BizViolation inBv) {
            fail("Find or create container failed in testRejectCommodityDryCargoInReefer " + inBv);
        }

        // dry cargo.
        tranCommodity.setFieldValue(ArgoRefField.CMDY_TEMP_MAX, null);
        // With no minimum, maximum or ideal temperature, the commodity counts as dry cargo.
        tranCommodity.setFieldValue(ArgoRefField.CMDY_TEMP_MIN, null);
        tranCommodity.setFieldValue(ArgoRefField.CMDY_TEMP_IDEAL, null);
        dao.getTran().setTranCommodity(tranCommodity);
        dao.getTran().setTranContainer(tranCtr);
        (new RejectCommodityDryCargoInReefer()).execute(dao);
        // These rules report through the message collector, so the test checks for the message key
        // rather than catching an exception.
        assertTrue("RejectCommodity should fail, because reefer has a non-refrigerated commodity",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__REEFER_WITH_DRY_CARGO));

        endHibernate();
    }


    /**
     * RejectCommodityForEmpty
     */

    public void testRejectCommodityForEmpty() {
        cleanUpData();
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

        Commodity tranCommodity = Commodity.findOrCreateCommodity("TESTTRANCOM");
        dao.getTran().setTranCommodity(tranCommodity);
        // An empty (MTY) transaction that still gives a commodity and a commodity code should be
        // rejected.
        dao.getTran().setTranCtrFreightKind(FreightKindEnum.MTY);
        dao.getTran().setTranCommodityCode(tranCommodity.getCmdyId());

        (new RejectCommodityForEmpty()).execute(dao);
        assertTrue("RejectCommodity should fail because Container should not be empty",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__COMMODITY_FOR_EMPTY));

        endHibernate();

    }

    /**
     * RejectCommodityHazRequired
     */

    public void testRejectCommodityHazRequired() {
        cleanUpData();
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

        Commodity tranCommodity = Commodity.findOrCreateCommodity("TESTTRANCOM");
        // The commodity is marked hazard-validated and has a UN number, while the transaction has
        // no hazard, so a hazard is required.
        tranCommodity.updateHazValidated(true);
        tranCommodity.setFieldValue(ArgoRefField.CMDY_UN_NBR, "cnb1");
        dao.getTran().setTranCommodity(tranCommodity);
        dao.getTran().setTranHaz(null);
        (new RejectCommodityHazRequired()).execute(dao);
        assertTrue("RejectCommodity should fail, because commodity hazard required for transaction",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__COMMODITY_HAZ_REQUIRED));

        // Clears the UN number on the same commodity so the second run reports the missing UN
        // number; the assertion checks only that the key is present.
        dao.getTran().getTranCommodity().setFieldValue(ArgoRefField.CMDY_UN_NBR, null);
        (new RejectCommodityHazRequired()).execute(dao);
        assertTrue("RejectCommodity should fail, because commodity hazard Un number required for transaction",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__COMMODITY_HAZ_UN_NUMBER_REQUIRED));

        endHibernate();
    }


    /**
     * RejectCommodityRequired
     */


    public void testRejectCommodityRequired() {
        cleanUpData();
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

        dao.getTran().setTranCommodity(null);
        dao.getTran().setTranCommodityCode(null);
        // A full (FCL) transaction with neither a commodity nor a commodity code should be
        // rejected.
        dao.getTran().setTranCtrFreightKind(FreightKindEnum.FCL);
        (new RejectCommodityRequired()).execute(dao);
        assertTrue("RejectCommodity should fail, because commodity is not entered",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__COMMODITY_REQUIRED));
        endHibernate();
    }

    /**
     * RejectCommodityTempOutOfRange
     */

    public void testRejectCommodityTempOutOfRange() {
        cleanUpData();
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

        Commodity tranCommodity = createCommodity();

        // too low.
        tranCommodity.setFieldValue(ArgoRefField.CMDY_TEMP_MIN, 20.0);
        // Valid range is 20.0 to 90.4, and the range check is switched on.
        tranCommodity.setFieldValue(ArgoRefField.CMDY_TEMP_MAX, 90.4);
        tranCommodity.setFieldValue(ArgoRefField.CMDY_TEMP_RANGE_VALIDATED, true);
        dao.getTran().setTranCommodity(tranCommodity);
        // 10.0 is below the 20.0 minimum.
        dao.getTran().setTranTempRequired(10.0);
        (new RejectCommodityTempOutOfRange()).execute(dao);
        assertTrue("RejectCommodity should fail, because temperature is low for commodity",
                RoadBizUtil.getMessageCollector().containsMessage(ArgoPropertyKeys.TEMP_TOO_LOW_FOR_COMMODITY));

        // too high.
        dao.getTran().setTranTempRequired(100.0);
        (new RejectCommodityTempOutOfRange()).execute(dao);
        // The required temperature of 100.0 is above the 90.4 maximum.
        assertTrue("RejectCommodity should fail, because temperature is high for commodity",
                RoadBizUtil.getMessageCollector().containsMessage(ArgoPropertyKeys.TEMP_TOO_HIGH_FOR_COMMODITY));

        endHibernate();

    }

    /**
     * RejectCommodityTempRequired
     */


    public void testRejectCommodityTempRequired() {
        cleanUpData();
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

        Commodity tranCommodity = createCommodity();

        // Not ideal
        tranCommodity.setFieldValue(ArgoRefField.CMDY_IS_NON_REEFER, false);
        tranCommodity.setFieldValue(ArgoRefField.CMDY_TEMP_RANGE_VALIDATED, true);
        tranCommodity.setFieldValue(ArgoRefField.CMDY_TEMP_VALIDATED, true);
        tranCommodity.setFieldValue(ArgoRefField.CMDY_TEMP_MIN, 20.0);
        tranCommodity.setFieldValue(ArgoRefField.CMDY_TEMP_MAX, 90.4);
        // The ideal is 45.4 and the range is 20.0 to 90.4.
        tranCommodity.setFieldValue(ArgoRefField.CMDY_TEMP_IDEAL, 45.4);
        dao.getTran().setTranCommodity(tranCommodity);
        // 55.4 lies inside the range but differs from the ideal 45.4, so it is reported as not
        // ideal.
        dao.getTran().setTranTempRequired(55.4);
        (new RejectCommodityTempRequired()).execute(dao);
        assertTrue("RejectCommodity should fail, because temperature is not ideal for commodity",
                RoadBizUtil.getMessageCollector().containsMessage(ArgoPropertyKeys.TEMP_NOT_IDEAL_TEMP_FOR_COMMODITY));


        // A non-reefer commodity with no temperatures, but a transaction asking for 1.0, is
        // reported as temperature not required.
        tranCommodity.setFieldValue(ArgoRefField.CMDY_IS_NON_REEFER, true);
        dao.getTran().getTranCommodity().setFieldValue(ArgoRefField.CMDY_TEMP_MIN, null);
        dao.getTran().getTranCommodity().setFieldValue(ArgoRefField.CMDY_TEMP_MAX, null);
        dao.getTran().getTranCommodity().setFieldValue(ArgoRefField.CMDY_TEMP_IDEAL, null);
        dao.getTran().setTranTempRequired(1.0);
        (new RejectCommodityTempRequired()).execute(dao);
        assertTrue("RejectCommodity should fail, because temperature is not required for commodity",
                RoadBizUtil.getMessageCollector().containsMessage(ArgoPropertyKeys.TEMP_NOT_REQUIRED_FOR_COMMODITY));

        // Restores a reefer commodity with a range; the ideal stays null from the previous step.
        tranCommodity.setFieldValue(ArgoRefField.CMDY_IS_NON_REEFER, false);
        tranCommodity.setFieldValue(ArgoRefField.CMDY_TEMP_RANGE_VALIDATED, true);
        tranCommodity.setFieldValue(ArgoRefField.CMDY_TEMP_VALIDATED, true);
        tranCommodity.setFieldValue(ArgoRefField.CMDY_TEMP_MIN, 20.0);
        tranCommodity.setFieldValue(ArgoRefField.CMDY_TEMP_MAX, 90.4);
        // With no required temperature on the transaction, this case is reported as temperature
        // required.
        dao.getTran().setTranTempRequired(null);
        dao.getTran().setTranCommodity(tranCommodity);
        (new RejectCommodityTempRequired()).execute(dao);
        assertTrue("RejectCommodity should fail, because temperature is required for commodity",
                RoadBizUtil.getMessageCollector().containsMessage(ArgoPropertyKeys.TEMP_REQUIRED_FOR_COMMODITY));
        endHibernate();

    }

    /**
     * RejectCommodityVentIncorrect
     */

    public void testRejectCommodityVentIncorrect() {
        cleanUpData();
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

        Commodity tranCommodity = createCommodity();
        tranCommodity.setFieldValue(ArgoRefField.CMDY_VENT_PCT, VENT_PCT);
        dao.getTran().setTranCommodity(tranCommodity);
        // Required vent 2.0 against the commodity's 1.0 gives the mismatch.
        dao.getTran().setTranVentRequired(VENT_REQ);

        (new RejectCommodityVentIncorrect()).execute(dao);
        assertTrue("RejectCommodity should fail, because commodity vent is wrong",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__COMMODITY_VENT_REQUIRED_WRONG));
        endHibernate();
    }

    /**
     * RejectCommodityVentRequired
     */

    public void testRejectCommodityVentRequired() {
        cleanUpData();
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

        Commodity tranCommodity = createCommodity();
        tranCommodity.setFieldValue(ArgoRefField.CMDY_VENT_PCT, VENT_PCT);
        dao.getTran().setTranCommodity(tranCommodity);
        // The commodity has a vent of 1.0 but the transaction gives none, so a vent setting is
        // required.
        dao.getTran().setTranVentRequired(null);

        (new RejectCommodityVentRequired()).execute(dao);
        assertTrue("RejectCommodity should fail, because commodity doesn't have vent",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__COMMODITY_VENT_REQUIRED_SETTING_NULL));
        endHibernate();
    }




}
