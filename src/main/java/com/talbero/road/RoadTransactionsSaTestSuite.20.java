package com.talbero.road;
import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitEventExtractor;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.vessel.business.atoms.StowageSchemeEnum;
import com.talbero.vessel.business.atoms.VesselTypeEnum;
import com.talbero.vessel.business.operation.Vessel;
import com.talbero.vessel.business.operation.VesselClass;
import com.talbero.vessel.business.schedule.VesselVisitDetails;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Checks that cancelling a road truck transaction removes the QUEUED UNIT_IN_GATE chargeable unit
 * event that was extracted for the transaction's unit. Each phase runs in its own Hibernate
 * session, so later phases re-find entities by key or id rather than reusing objects from a closed
 * session.
 */
public class RoadTransactionsSaTestSuite extends RoadBaseTestCase {
    private RoadFacade _roadFacade;
    private UserContext _user;

    /**
     * Here the unit is preadvised before the gate transaction is submitted, so the transaction
     * attaches to an existing unit.
     */
    public void testCanceltransactionDeleteCUE() throws Exception {
        final String ctrId = "APLU063745";
        EquipmentOrderItem eqoi = null;
        Booking bkg = null;
        // The vessel, class, visit, itinerary and booking ids are shared with the second test, so
        // whichever test runs second reuses these records through the find-or-create calls. Only
        // the container id differs between the tests.
        String vslId = "VSL63745";
        String lloydsId = "VSL63745";
        String callSign = "VSL63745";
        String vslClsId = "VSL63745";
        String vvId = "VV_63745";

        // The purge runs in its own session, ahead of any setup, so a unit left by an earlier run
        // cannot be picked up by the find-or-create calls below.
        startHibernateAtYard1111();

        // Purge the unit if it exists before the test
        purgeUnit(ctrId);
        endHibernate();

        startHibernateAtYard1111();
        findOrCreateTestContainer(ctrId, "2016");
        Unit unit = findOrCreatePreadvisedRoadUnit(Equipment.findEquipment(ctrId));
        // Moves the unit's create time back by 1,000,000 ms, which is 1,000 s or about 16 min 40
        // s, so the unit dates from before the transaction submitted below.
        unit.setFieldValue(InventoryField.UNIT_CREATE_TIME, new Date(unit.getUnitCreateTime().getTime() - 1000000));
        endHibernate();

        //create some truck transaction and cancel the transaction this will delete CUE
        startHibernateAtYard1111();
        final TruckingCompany tc = findOrcreateTruckingCompany();
        final TruckVisitDetails tvd = createTruckVisit("MG", "office1");

        final EquipType txnCtrType = findOrcreateTranCtrType();
        final Commodity comm = Commodity.findOrCreateCommodity("ALUM");
        final ScopedBizUnit line = LineOperator.findOrCreateLineOperator("APL");

        VesselClass vslClass = VesselClass.findOrCreateVesselClass(vslClsId, vslClsId, VesselTypeEnum.CELL);
        Vessel vsl = Vessel.findOrCreateVessel(vslId, lloydsId, callSign, vslId, vslClass, line, StowageSchemeEnum.UNKNOWN);
        CarrierItinerary crrItnry = CarrierItinerary.findOrCreateCarrierItinerary("Itern_63745", null);
        RoutingPoint rPoint = ContextHelper.getThreadFacility().getFcyRoutingPoint();
        crrItnry.addCarrierCall(rPoint.getPointId(), "1", new String[]{rPoint.getPointId()});
        crrItnry.addCarrierCall("LYT", "2", new String[]{"LYT"});
        VesselVisitDetails vvd = VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(),
                vvId, vsl, getVslService1(), crrItnry, "MIB", "MOB", "1");
        RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
        bkg = Booking.findOrCreateBooking("BKG_63745", line, vvd.getCvdCv(), FreightKindEnum.FCL, rp, null,
                null, UnitCategoryEnum.EXPORT);
        HibernateApi.getInstance().saveOrUpdate(bkg);
        // The quantity 100 and equipment type here must match the call in the next session, or
        // that call will not find this same order item.
        eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 100l, txnCtrType);
        HibernateApi.getInstance().saveOrUpdate(eqoi);
        endHibernate();

        //create fieldchanges
        startHibernateAtYard1111();
        FieldChanges fields = new FieldChanges();
        // Fetches the order item again because the object from the previous session cannot be used
        // once that session has ended.
        eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 100l, txnCtrType);
        fields.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId);
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
        tc.getBzuGkey().toString();
        fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
        fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
        fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, txnCtrType.getEqtypId());
        fields.setFieldChange(RoadField.TRAN_EQO, bkg.getEqboGkey());
        fields.setFieldChange(RoadField.TRAN_EQO_ITEM, eqoi.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
        fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
        fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
        fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm.getCmdyId());

        fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
        fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
        fields.setFieldChange(RoadField.TRAN_DISCHARGE_POINT1, getRoutingPoint1());

        //Now Submit this
        BizRequest req = new BizRequest(_user);
        // operation type 1: create
        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
        req.addCrudOperation(crud);

        // The stage and gate parameters travel on the request, not in the field changes. Gate "MG"
        // is the same gate the truck visit was created with.
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
        req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

        BizResponse response = new BizResponse();
        // The response object outlives this session, and the created transaction key is read from
        // it later.
        _roadFacade.submitTransaction(req, response);
        displayResponse(response);
        endHibernate();
        startHibernateAtYard1111();

        Container ctr = Container.findContainer(ctrId);
        assertNotNull("Container is null..", ctr);

        // The unit is looked up at complex scope through its container, not through the
        // transaction.
        unit = getUnitFndr().findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
        assertNotNull("Unit is null..", unit);

        // extract unit events for testing
        UnitEventExtractor eventExtractor = (UnitEventExtractor) Roastery.getBean("unitEventExtractor");
        UnitFacilityVisit ufv = unit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
        // The events must be extracted before the query below, which expects exactly one event to
        // exist already.
        eventExtractor.extractUnitEvents(new Serializable[]{ufv.getUfvGkey()});

        // The filters on facility, container, QUEUED status and this visit's key keep events from
        // other units or runs out of the count. A second matching event would fail the size check.
        DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EVENT_TYPE, "UNIT_IN_GATE"))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_FACILITY, ContextHelper.getThreadFacility().getFcyGkey()))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EQ_ID, ctrId))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_STATUS, "QUEUED"))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, ufv.getUfvGkey()));
        List chargeableUnit = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        assertNotNull("ChargeableUnitEvent is null", chargeableUnit);
        assertTrue("Record not found in ChargeableUnitEvent Table", chargeableUnit.size() == 1);

        endHibernate();
        startHibernateAtYard1111();
        // The key comes from the submit response, so the transaction is loaded fresh in this new
        // session.
        Long tranGkey = (Long) response.getCreatedPrimaryKey();

        assertNotNull(tranGkey);
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

        try {
            RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
            // Cancels only when the transaction is not already cancelled, so the status assertion
            // below holds either way.
            if (tran != null && !tran.getTranStatus().equals(TranStatusEnum.CANCEL)) {
                rm.cancelTruckTransaction(tran);
            }
        } catch (BizViolation inBizViolation) {
            // Turns a business violation raised by the cancel into a test failure instead of an
            // error.
            failOnException("Exception occurred on cancelling the transaction (testCanceltransactionDeleteCUE)... ", inBizViolation);
        }
        assertEquals("Transaction is expected to Cancel...", TranStatusEnum.CANCEL, tran.getTranStatus());
        endHibernate();
        startHibernateAtYard1111();

        // Repeats the earlier query. Only the visit's key is reused from the earlier session, not
        // the visit object itself.
        dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EVENT_TYPE, "UNIT_IN_GATE"))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_FACILITY, ContextHelper.getThreadFacility().getFcyGkey()))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EQ_ID, ctrId))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_STATUS, "QUEUED"))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, ufv.getUfvGkey()));

        chargeableUnit = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

        // The query filters on QUEUED, so the assertion passes whether the cancel deletes the
        // event or moves it off QUEUED status.
        assertTrue("ChargeableUnitEvent is not deleted on cancel of gate transaction", chargeableUnit.isEmpty());
        endHibernate();
    }

    /**
     * Same flow as the first test, but no unit is created before the submit. The unit checked
     * below can only come from submitting the transaction itself.
     */
    public void testCanceltransactionDeleteCUEIfUnitNotExist() throws Exception {
        final String ctrId = "APLU163745";
        EquipmentOrderItem eqoi = null;
        Booking bkg = null;
        String vslId = "VSL63745";
        String lloydsId = "VSL63745";
        String callSign = "VSL63745";
        String vslClsId = "VSL63745";
        String vvId = "VV_63745";

        // The purge runs in its own session so that no unit for this container exists when the
        // transaction is submitted.
        startHibernateAtYard1111();

        // Purge the unit if it exists before the test
        purgeUnit(ctrId);
        endHibernate();

        //create some truck transaction and cancel the transaction this will delete CUE
        startHibernateAtYard1111();
        final TruckingCompany tc = findOrcreateTruckingCompany();
        final TruckVisitDetails tvd = createTruckVisit("MG", "office1");

        final EquipType txnCtrType = findOrcreateTranCtrType();
        final Commodity comm = Commodity.findOrCreateCommodity("ALUM");
        final ScopedBizUnit line = LineOperator.findOrCreateLineOperator("APL");


        VesselClass vslClass = VesselClass.findOrCreateVesselClass(vslClsId, vslClsId, VesselTypeEnum.CELL);
        Vessel vsl = Vessel.findOrCreateVessel(vslId, lloydsId, callSign, vslId, vslClass, line, StowageSchemeEnum.UNKNOWN);
        CarrierItinerary crrItnry = CarrierItinerary.findOrCreateCarrierItinerary("Itern_63745", null);
        RoutingPoint rPoint = ContextHelper.getThreadFacility().getFcyRoutingPoint();
        crrItnry.addCarrierCall(rPoint.getPointId(), "1", new String[]{rPoint.getPointId()});
        crrItnry.addCarrierCall("LYT", "2", new String[]{"LYT"});
        VesselVisitDetails vvd = VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(),
                vvId, vsl, getVslService1(), crrItnry, "MIB", "MOB", "1");
        RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
        bkg = Booking.findOrCreateBooking("BKG_63745", line, vvd.getCvdCv(), FreightKindEnum.FCL, rp, null,
                null, UnitCategoryEnum.EXPORT);
        HibernateApi.getInstance().saveOrUpdate(bkg);
        eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 100l, txnCtrType);
        HibernateApi.getInstance().saveOrUpdate(eqoi);
        endHibernate();

        //create fieldchanges
        startHibernateAtYard1111();
        FieldChanges fields = new FieldChanges();
        // Fetches the order item from the previous session again, using the same booking, quantity
        // and type.
        eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 100l, txnCtrType);

        fields.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId);
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
        tc.getBzuGkey().toString();
        fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
        fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
        fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, txnCtrType.getEqtypId());
        fields.setFieldChange(RoadField.TRAN_EQO, bkg.getEqboGkey());
        fields.setFieldChange(RoadField.TRAN_EQO_ITEM, eqoi.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
        fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());

        fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
        fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
        fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm.getCmdyId());

        fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
        fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
        fields.setFieldChange(RoadField.TRAN_DISCHARGE_POINT1, getRoutingPoint1());

        //Now Submit this
        BizRequest req = new BizRequest(_user);
        // operation type 1: create
        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
        req.addCrudOperation(crud);

        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
        req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

        BizResponse response = new BizResponse();
        // The created key is later read from this response in a new session.
        _roadFacade.submitTransaction(req, response);
        displayResponse(response);
        endHibernate();
        startHibernateAtYard1111();

        Container ctr = Container.findContainer(ctrId);
        assertNotNull("Container is null..", ctr);

        Unit unit = getUnitFndr().findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
        // Since no unit was created beforehand, this asserts that submitting the transaction
        // created the unit.
        assertNotNull("Unit is null..", unit);

        // extract unit events for testing
        UnitEventExtractor eventExtractor = (UnitEventExtractor) Roastery.getBean("unitEventExtractor");
        UnitFacilityVisit ufv = unit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
        // Extraction must come before the query, which expects exactly one queued event.
        eventExtractor.extractUnitEvents(new Serializable[]{ufv.getUfvGkey()});

        DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EVENT_TYPE, "UNIT_IN_GATE"))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_FACILITY, ContextHelper.getThreadFacility().getFcyGkey()))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EQ_ID, ctrId))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_STATUS, "QUEUED"))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, ufv.getUfvGkey()));
        List chargeableUnit = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        assertNotNull("ChargeableUnitEvent is null", chargeableUnit);
        // Exactly one event is required, so duplicates from an earlier run would fail here. The
        // purge at the start is what prevents that.
        assertTrue("Record not found in ChargeableUnitEvent Table", chargeableUnit.size() == 1);

        endHibernate();
        startHibernateAtYard1111();
        Long tranGkey = (Long) response.getCreatedPrimaryKey();

        assertNotNull(tranGkey);
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

        try {
            RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
            // Skips the cancel when the transaction is already cancelled, so the following
            // assertion still applies.
            if (tran != null && !tran.getTranStatus().equals(TranStatusEnum.CANCEL)) {
                rm.cancelTruckTransaction(tran);
            }
        } catch (BizViolation inBizViolation) {
            failOnException("Exception occurred on cancelling the transaction (testCanceltransactionDeleteCUE)... ", inBizViolation);
        }
        assertEquals("Transaction is expected to Cancel...", TranStatusEnum.CANCEL, tran.getTranStatus());
        endHibernate();
        startHibernateAtYard1111();

        dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EVENT_TYPE, "UNIT_IN_GATE"))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_FACILITY, ContextHelper.getThreadFacility().getFcyGkey()))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EQ_ID, ctrId))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_STATUS, "QUEUED"))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, ufv.getUfvGkey()));

        chargeableUnit = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        // Filtering on QUEUED means an event that the cancel moved to another status also counts
        // as gone.
        assertTrue("ChargeableUnitEvent is not deleted on cancel of gate transaction", chargeableUnit.isEmpty());
        endHibernate();
    }

}
