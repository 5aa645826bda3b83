package com.talbero.road;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.vessel.business.atoms.StowageSchemeEnum;
import com.talbero.vessel.business.atoms.VesselTypeEnum;
import com.talbero.vessel.business.operation.Vessel;
import com.talbero.vessel.business.operation.VesselClass;
import com.talbero.vessel.business.schedule.VesselVisitDetails;

import java.io.Serializable;
import org.apache.log4j.Logger;

/**
 * Gate transaction tests. Each step runs in its own session, opened with startHibernateAtYard1111
 * and closed with endHibernate, and entities are passed between sessions by key.
 */
public class RoadTransactionsSaTestSuite extends RoadBaseTestCase {

    private RoadFacade _roadFacade;
    private UserContext _user;

    private static final Logger LOGGER =
            Logger.getLogger(RoadTransactionsSaTestSuite.class.getName());

    /**
     * Submits an RE transaction for container CAPC0101011 against booking inBkgGkey, asserts no
     * SEVERE message, then sets the unit's newest visit here to S40_YARD at slot E02.2 and
     * completes the transaction and its truck visit. inUnit may be null, and then TRAN_UNIT is
     * left unset. Returns the unit gkey, or null when the transaction has no unit.
     */
    private Serializable performRE(TruckingCompany inTruckingCompany, Serializable inBkgGkey,
                                   TruckVisitDetails inTvd, Commodity inCmdy, Unit inUnit) throws Exception {
        Serializable unitGkey = null;

        // Opens its own session and closes it before returning, so callers must end theirs first,
        // as the test does before calling this helper and performDE.
        startHibernateAtYard1111();

        //ok, submit the RE transaction
        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TRAN_CTR_NBR, "CAPC0101011");
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");

        inTruckingCompany.getBzuGkey().toString();

        fields.setFieldChange(RoadField.TRAN_TRKC_ID, inTruckingCompany.getBzuId());
        fields.setFieldChange(RoadField.TRAN_CTR_OWNER, inTruckingCompany);
        fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
        fields.setFieldChange(RoadField.TRAN_EQO, inBkgGkey);
        fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
        fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, inTvd.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
        fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
        fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, inCmdy.getCmdyId());
        fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
        fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

        if (inUnit != null)
            fields.setFieldChange(RoadField.TRAN_UNIT, inUnit.getUnitGkey());

        BizRequest req = new BizRequest(_user);
        CrudOperation crud = new CrudOperation(null,
                1,
                "TruckTransaction",
                fields,
                null);
        req.addCrudOperation(crud);
        // Stage "office" and gate "MG" match the visits made by createTruckVisit("MG", "office"),
        // which the truck visit key above points to.
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
        req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

        BizResponse response = new BizResponse();
        _roadFacade.submitTransaction(req, response);

        displayResponse(response);

        Long tranGkey = (Long) response.getCreatedPrimaryKey();

        // The session is closed before the assertion, so a failed assertion does not leave it
        // open.
        endHibernate();
        assertFalse(
                "RE transaction failed",
                response.containsMessageLevel(MessageLevel.SEVERE));
        // The transaction is reloaded by its key in a new session rather than reused from the
        // submit session.
        startHibernateAtYard1111();

        //rectify the unit into the yard
        TruckTransaction transaction =
                (TruckTransaction) HibernateApi.getInstance().
                        load(TruckTransaction.class, tranGkey);
        Unit tranUnit = transaction.getTranUnit();

        // With no unit on the transaction, nothing is moved and the returned gkey stays null.
        if (tranUnit != null) {
            unitGkey = tranUnit.getUnitGkey();
            UnitFacilityVisit ufv = tranUnit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());

            RectifyParms parms = new RectifyParms();
            parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
            parms.setSlot("E02.2");

            UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
            unitMgr.rectifyUfv(ufv, parms);
        }

        transaction.setTranStatus(TranStatusEnum.COMPLETE);

        // Reloaded by gkey because inTvd was loaded in an earlier session.
        TruckVisitDetails tvDetails =
                (TruckVisitDetails) HibernateApi.getInstance().
                        load(TruckVisitDetails.class, inTvd.getCvdGkey());
        tvDetails.setTvdtlsStatus(TruckVisitStatusEnum.COMPLETE);

        //End Hibernate here..
        endHibernate();

        return (Serializable) unitGkey;
    }

    /**
     * Submits a DE transaction for the same container number as performRE, then sets the unit's
     * newest visit at this facility to S70_DEPARTED with no slot, and completes the transaction
     * and its truck visit. Returns the transaction's unit, or null if it has none.
     */
    private Unit performDE(TruckingCompany inTruckingCompany, TruckVisitDetails inTvd) throws Exception {
        Unit tranUnit = null;

        startHibernateAtYard1111();

        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, "CAPC0101011");
        fields.setFieldChange(RoadField.TRAN_NOTES, "QACTR#CAPC0101011");
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DE");
        fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
        fields.setFieldChange(RoadField.TRAN_TRKC_ID, inTruckingCompany.getBzuId());
        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, inTvd.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_CREATED, RoadBizUtil.getDate());
        fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

        BizRequest req = new BizRequest(_user);
        CrudOperation crud = new CrudOperation(null,
                1,
                "TruckTransaction",
                fields,
                null);
        req.addCrudOperation(crud);

        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
        req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

        BizResponse response = new BizResponse();
        _roadFacade.submitTransaction(req, response);

        displayResponse(response);

        Long tranGkey = (Long) response.getCreatedPrimaryKey();

        endHibernate();

        //rectify the unit out of the yard
        startHibernateAtYard1111();

        TruckTransaction transaction =
                (TruckTransaction) HibernateApi.getInstance().
                        load(TruckTransaction.class, tranGkey);
        tranUnit = transaction.getTranUnit();

        if (tranUnit != null) {
            UnitFacilityVisit ufv = tranUnit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());

            RectifyParms parms = new RectifyParms();
            parms.setUfvTransitState(UfvTransitStateEnum.S70_DEPARTED);

            UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
            unitMgr.rectifyUfv(ufv, parms);
        }

        transaction.setTranStatus(TranStatusEnum.COMPLETE);

        TruckVisitDetails tvDetails =
                (TruckVisitDetails) HibernateApi.getInstance().
                        load(TruckVisitDetails.class, inTvd.getCvdGkey());
        tvDetails.setTvdtlsStatus(TruckVisitStatusEnum.COMPLETE);

        endHibernate();

        return tranUnit;
    }

    /**
     * Test to verify that the Unit I/B Actual Operator is set when an RM transaction is created
     * with the trucking company at transaction level.
     */
    public void testVerifyIBActualOprOnUnitWithTrkcAtTranLevel() throws Exception {
        // Checks that an RM transaction fills the unit's inbound carrier operator when the
        // trucking company is given only on the transaction.
        Long tranGkey = null;
        String containerId = "MMAU536641";
        startHibernateAtYard1111();
        TruckingCompany tc = findOrcreateTruckingCompany();

        // Removes the unit, RM transactions and truck visits left by earlier runs of this
        // container and company.
        purgeUnit(containerId);
        cancelTransaction(containerId, TranSubTypeEnum.RM);
        cancelTruckVisitByTruckId(tc.getBzuId());

        // The visit has no trucking company, so the only source for it is TRAN_TRUCKING_COMPANY
        // below.
        TruckVisitDetails tvd = createTruckVisitWithoutTrkCompany("MG", "office");
        EquipType txnCtrType = findOrcreateTranCtrType();

        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TRAN_CTR_NBR, containerId);
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RM");
        // Given here by primary key, while performRE passes the company id in TRAN_TRKC_ID.
        fields.setFieldChange(RoadField.TRAN_TRUCKING_COMPANY, tc.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
        fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, txnCtrType.getEqtypId());
        fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
        fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
        fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

        BizRequest req = new BizRequest(_user);
        CrudOperation crud = new CrudOperation(null,
                1,
                "TruckTransaction",
                fields,
                null);
        req.addCrudOperation(crud);
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
        req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");
        BizResponse response = new BizResponse();
        _roadFacade.submitTransaction(req, response);

        displayResponse(response);

        tranGkey = (Long) response.getCreatedPrimaryKey();

        assertFalse("Failed to create RM truck transaction--severe messages encountered.",
                response.containsMessageLevel(MessageLevel.SEVERE));
        endHibernate();

        startHibernateAtYard1111();

        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        if (tran != null) {
            Unit unit = tran.getTranUnit();
            // Passes only when the inbound carrier visit's operator has an id.
            assertNotNull("Unit I/B Actual Operator is null ", unit.getInboundCv().getCarrierOperator().getBzuId());
        }
        endHibernate();
    }


    /**
     * Helper for creating a truck visit without Trk Company
     */
    private TruckVisitDetails createTruckVisitWithoutTrkCompany(String inGateId, String inNextStageId) throws Exception {
        LOGGER.info("****************** createTruckVisit() called with gateId=" + inGateId +
                ", nextStageId=" + inNextStageId);

        Gate gate = findGate();
        GateLane gateLane = findOrCreateGateLane();

        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, "LICNBR111");
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, "D2103546");
        fields.setFieldChange(RoadField.TVDTLS_ENTRY_LANE, gateLane.getPrimaryKey());
        fields.setFieldChange(RoadField.TVDTLS_EXIT_LANE, gateLane.getPrimaryKey());
        fields.setFieldChange(RoadField.TVDTLS_GATE, gate.getGateGkey());
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, "Bob");
        fields.setFieldChange(RoadField.TVDTLS_CREATED, getDate());
        fields.setFieldChange(RoadField.TVDTLS_CREATOR, _user.getUserId());
        fields.setFieldChange(ArgoField.CVD_DATA_SOURCE, DataSourceEnum.TESTING);


        BizRequest req = new BizRequest(_user);
        CrudOperation crud = new CrudOperation(null,
                1,
                "TruckVisitDetails",
                fields,
                null);
        req.addCrudOperation(crud);
        req.setParameter(RoadField.GATE_ID.getFieldId(), inGateId);
        req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), inNextStageId);

        BizResponse response = new BizResponse();
        _roadFacade.createTruckVisit(req, response);

        displayResponse(response);

        TruckVisitDetails tvd =
                (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class,
                        response.getCreatedPrimaryKey());

        return tvd;
    }

    /**
     * Verify the scenario: Tran RE cancelled after DE and RE again.
     */
    public void testVerifyRETranCancelledAfterCompleteDrayOutAndBack() throws Exception {
        String vslId = "MMVSL";
        String lloydsId = "MMYDX";
        String callSign = "MMALL";
        String vslClsId = "MMCLS";
        String vvId = "MMVV";
        String bkgNbr = "MMBK1";
        Booking bkg = null;
        Serializable bkgGkey = null;
        startHibernateAtYard1111();

        LineOperator line = LineOperator.findOrCreateLineOperator("MMLO");

        TruckingCompany tc = findOrcreateTruckingCompany();

        Commodity comm = Commodity.findOrCreateCommodity("ALUM");

        // Create vessel
        VesselClass vslClass = VesselClass.findOrCreateVesselClass(vslClsId, vslClsId, VesselTypeEnum.CELL);
        Vessel vsl = Vessel.findOrCreateVessel(vslId, lloydsId, callSign, vslId, vslClass, line, StowageSchemeEnum.UNKNOWN);
        CarrierItinerary crrItnry = CarrierItinerary.findOrCreateCarrierItinerary("testItern", null);
        RoutingPoint rPoint = ContextHelper.getThreadFacility().getFcyRoutingPoint();
        // Call 1 is this facility's own routing point and call 2 is LYT.
        crrItnry.addCarrierCall(rPoint.getPointId(), "1", new String[]{rPoint.getPointId()});
        crrItnry.addCarrierCall("LYT", "2", new String[]{"LYT"});
        VesselVisitDetails vvd = VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(), vvId, vsl,
                this.getVslService1(), crrItnry, "MIB", "MOB", "1");

        //Find pods
        RoutingPoint pod1 = getRoutingPoint1();
        RoutingPoint pod2 = getRoutingPoint2();

        // Only the key is kept, because the session ends below and the carrier visit is reloaded
        // from it later.
        Long cvGkey = vvd.getCvdCv().getCvGkey();
        EquipType eqipType = EquipType.findOrCreateEquipType("2200");

        endHibernate();

        // Clears units, RE and DE transactions and truck visits left by earlier runs, so that
        // reruns start from the same state.
        purgeUnit("CAPC0101011");
        cancelTransaction("CAPC0101011", TranSubTypeEnum.RE);
        cancelTransaction("CAPC0101011", TranSubTypeEnum.DE);
        cancelTruckVisitByTruckId(tc.getBzuId());

        startHibernateAtYard1111();
        CarrierVisit cv = (CarrierVisit) _hibernateApi.load(CarrierVisit.class, cvGkey);

        try {
            bkg = Booking.findOrCreateBooking(bkgNbr, line, cv, FreightKindEnum.FCL, pod1, pod2, null);
            assertNotNull("Booking not found", bkg);
            bkgGkey = bkg.getEqboGkey();
        } catch (BizViolation inBizViolation) {
            failOnException("While creating Booking", inBizViolation);
        }

        // One booking item of type 2200, the same type code the RE transactions send in
        // TRAN_CTR_TYPE_ID.
        EquipmentOrderItem eqoi = createBookingItem(bkg, eqipType, (long) 1);
        eqoi.getEqboiGkey();
        // Every transaction gets a fresh truck visit because performRE and performDE set the visit
        // they used to COMPLETE.
        TruckVisitDetails tvd1 = createTruckVisit("MG", "office");

        endHibernate();

        // No unit is passed, so the first RE leaves TRAN_UNIT unset.
        Serializable unitGkey = performRE(tc, bkgGkey, tvd1, comm, null);

        startHibernateAtYard1111();

        Unit unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
        // Marks the unit as drayed off site before the DE, which is the "dray out" part of the
        // scenario.
        unit.updateDrayStatus(DrayStatusEnum.OFFSITE);
        HibernateApi.getInstance().saveOrUpdate(unit);


        endHibernate();

        startHibernateAtYard1111();

        TruckVisitDetails tvd2 = createTruckVisit("MG", "office");

        endHibernate();

        // The returned unit was loaded in a session that is now closed; only its gkey is read
        // later, when the second RE is built.
        unit = performDE(tc, tvd2);

        startHibernateAtYard1111();

        TruckVisitDetails tvd3 = createTruckVisit("MG", "office");

        endHibernate();

        startHibernateAtYard1111();
        //ok, submit the RE transaction
        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TRAN_CTR_NBR, "CAPC0101011");
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
        tc.getBzuGkey().toString();
        fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
        fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
        fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
        fields.setFieldChange(RoadField.TRAN_EQO, bkgGkey);
        fields.setFieldChange(RoadField.TRAN_EQO, bkgGkey);
        fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
        fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd3.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
        fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
        fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm.getCmdyId());
        fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
        fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
        // The second RE is tied to the unit returned by the DE when there is one.
        if (unit != null)
            fields.setFieldChange(RoadField.TRAN_UNIT, unit.getUnitGkey());

        BizRequest req = new BizRequest(_user);
        CrudOperation crud = new CrudOperation(null,
                1,
                "TruckTransaction",
                fields,
                null);
        req.addCrudOperation(crud);
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
        req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

        BizResponse response = new BizResponse();
        _roadFacade.submitTransaction(req, response);

        displayResponse(response);

        Long tranGkey = (Long) response.getCreatedPrimaryKey();

        endHibernate();

        assertFalse(
                "RE transaction failed",
                response.containsMessageLevel(MessageLevel.SEVERE));

        startHibernateAtYard1111();
        TruckTransaction tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

        try {
            RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
            // Cancelled only when not already CANCEL, so the assertion below holds either way.
            if (tran != null && !tran.getTranStatus().equals(TranStatusEnum.CANCEL)) {
                rm.cancelTruckTransaction(tran);
            }
        } catch (BizViolation inBizViolation) {
            failOnException("Exception occurred on cancelling the transaction (testVerifyDrayStausAfterCancelDrayInTransaction)... "
                    , inBizViolation);
        }
        assertEquals("Transaction is expected to Cancel...", TranStatusEnum.CANCEL, tran.getTranStatus());

        endHibernate();
    }

}
