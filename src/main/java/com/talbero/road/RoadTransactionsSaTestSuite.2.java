package com.talbero.road;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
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
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.presentation.OrdersDelegate;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.vessel.business.atoms.StowageSchemeEnum;
import com.talbero.vessel.business.atoms.VesselTypeEnum;
import com.talbero.vessel.business.operation.Vessel;
import com.talbero.vessel.business.operation.VesselClass;
import com.talbero.vessel.business.schedule.VesselVisitDetails;

import java.io.Serializable;

/**
 * Gate-transaction tests. Each test runs its steps in separate persistence sessions, ending one
 * before starting the next, so every step sees what the step before it committed.
 */
public class RoadTransactionsSaTestSuite extends RoadBaseTestCase {

    private RoadFacade _roadFacade;
    private UserContext _user;


    /*
     * Creates a receive-export truck transaction with a container and a chassis, dismounts the chassis,
     * cancels the transaction and checks that neither the container unit nor the chassis unit stays active.
     */
    public void testCancelRETruckTransactionWithDismountedChassis() throws Exception {
        String truckLic = "T12053";
        String truckingCo = "T12053";
        String ingateStageId = "ingate";
        String laneId = "LN1";
        String ctrNbr = "CTRU12055";
        String chsNbr = "CHSU12055";
        String eqType = "2200";
        String chsType = "CH20";
        String lineId = "APL";
        String drvLic = "DRV1";
        String drvCardId = "DRV1";
        String drvName = "DRV1";
        String bkgNbr = "BKG12053";
        Long tranGkey = null;

        // The lane and the receive-export ingate tasks are set up under the test user, then
        // committed before the chassis is created in the yard-scoped session.
        startHibernateWithUser(_user);
        Gate gate = RoadTestUtils.findOrCreateTestGate();
        GateLane.findOrCreateLane(laneId, GateLaneClassEnum.IN, gate);
        includeTask(TranSubTypeEnum.RE, ingateStageId, "CreateNewDriver");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "CreateNewTruck");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "CreateNewContainer");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "CreateNewChassis");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "CreateOrderIfUnknown");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "CreateOrderItemIfUnknown");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "AssignTrkcToDriver");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "AdjustTally");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "CreateContainerVisit");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "PlaceContainerOnTruck");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "PlaceTestUnitIntoYard");
        endHibernate();
        // The chassis record exists before the transaction names it, so the chassis number in the
        // transaction refers to known equipment.
        startHibernateAtYard1111();
        //Create a Chassis that is used in a transaction.
        Chassis.findOrCreateChassis(chsNbr, chsType, DataSourceEnum.TESTING);

        endHibernate();
        startHibernateWithUser(_user);

        FieldChanges visitFieldChanges = new FieldChanges();
        visitFieldChanges.setFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID, ingateStageId);
        visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, drvLic);
        visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, drvName);
        visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, drvCardId);

        // The visit's next stage is the same "ingate" stage the tasks were included for, so the
        // transaction runs those tasks.
        TruckVisitDetails tv = RoadTestUtils.createTruckVisit(truckLic, truckingCo, visitFieldChanges);
        //Load the truck and container into the yard.  There are no appointments involved.
        // There are no rules involved.
        FieldChanges tranFieldChangesRcv = new FieldChanges();
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_CTR_NBR, ctrNbr);
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, eqType);
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_CHS_NBR, chsNbr);
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_CHS_TYPE_ID, chsType);
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_CHS_OWNER_ID, lineId);

        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_STAGE_ID, ingateStageId);
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_LINE_ID, lineId);
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_EQO_NBR, bkgNbr);
        TruckTransaction tran = RoadTestUtils.createReceiveExportTruckTransaction(tv, tranFieldChangesRcv);

        // Only the key is kept across sessions; the transaction is reloaded by key in each later
        // session rather than reusing the instance from this one.
        tranGkey = tran.getTranGkey();
        endHibernate();
        // With no key, everything below is skipped and the test ends without any assertion.
        if (tranGkey != null) {
            startHibernateWithUser(_user);
            TruckTransaction transaction = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
            Unit tranUnit = transaction.getTranUnit();
            // With no unit on the transaction, the yard placement and dismount are skipped and
            // only the post-cancel checks run.
            if (tranUnit != null) {
                //Rectify Unit to S40_YARD stage for EXPECTED transaction
                if (!tranUnit.isUnitInYard()) {
                    // The unit is forced into the yard only when it is not already there. This
                    // uses its newest visit at the thread's facility, placed at a fixed slot.
                    UnitFacilityVisit ufv = tranUnit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
                    RectifyParms parms = new RectifyParms();
                    parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
                    parms.setSlot("E02.2");
                    UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
                    unitMgr.rectifyUfv(ufv, parms);
                }
                //Dismount the chassis (so they are on separate units, to mimic a 1C1C transaction).
                tranUnit.dismount();
                //Validate that the dismounted chassis was found.
                Chassis chs = Chassis.findChassis(chsNbr);
                // After the dismount the chassis must have its own active unit, separate from the
                // container's unit. The cancel below is expected to remove both.
                UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
                Unit chsUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), chs);
                assertNotNull("Chassis should not be null", chsUnit);
                assertNotSame("Main unit should be different than chassis unit", tranUnit, chsUnit);
            }
            // The yard placement and dismount are committed first, so the cancel works on the
            // persisted two-unit state.
            endHibernate();
            startHibernateAtYard1111();
            TruckTransaction tran2 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
            RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
            roadMgr.cancelTruckTransaction(tran2, null, false);
            //Validate that the cancel has deleted all units (the main unit, and the chassis unit).
            UnitFinder unitFinder2 = (UnitFinder) Roastery.getBean("unitFinder");
            Container ctr2 = Container.findContainer(ctrNbr);
            Unit mainUnit2 = unitFinder2.findActiveUnit(ContextHelper.getThreadComplex(), ctr2);
            Chassis chs2 = Chassis.findChassis(chsNbr);
            // If the chassis record no longer exists, only the container unit is checked.
            if (chs2 != null) {
                Unit chsUnit2 = unitFinder2.findActiveUnit(ContextHelper.getThreadComplex(), chs2);
                assertNull("Chassis unit should be null", chsUnit2);
            }
            // The container must have no active unit left after the cancel.
            assertNull("Container unit should be null", mainUnit2);
            endHibernate();
        }

    }

    /*
     * Creates a receive-export truck transaction with a container and a chassis, leaves the chassis mounted,
     * cancels the transaction and checks that neither the container unit nor the chassis unit stays active.
     */
    public void testCancelRETruckTransactionWithMountedChassis() throws Exception {
        String truckLic = "T12056";
        String truckingCo = "T12056";
        String ingateStageId = "ingate";
        String laneId = "LN1";
        String ctrNbr = "CTRU12056";
        String chsNbr = "CHSU12056";
        String eqType = "2200";
        String chsType = "CH20";
        String lineId = "APL";
        String drvLic = "DRV12";
        String drvCardId = "DRV12";
        String drvName = "DRV12";
        String bkgNbr = "BKG12054";
        Long tranGkey = null;

        startHibernateWithUser(_user);
        Gate gate = RoadTestUtils.findOrCreateTestGate();
        GateLane.findOrCreateLane(laneId, GateLaneClassEnum.IN, gate);
        includeTask(TranSubTypeEnum.RE, ingateStageId, "CreateNewDriver");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "CreateNewTruck");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "CreateNewContainer");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "CreateNewChassis");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "CreateOrderIfUnknown");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "CreateOrderItemIfUnknown");

        includeTask(TranSubTypeEnum.RE, ingateStageId, "AssignTrkcToDriver");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "AdjustTally");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "CreateContainerVisit");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "PlaceContainerOnTruck");

        includeTask(TranSubTypeEnum.RE, ingateStageId, "PlaceTestUnitIntoYard");
        endHibernate();
        startHibernateAtYard1111();
        //Create a Chassis that is used in a transaction.
        Chassis.findOrCreateChassis(chsNbr, chsType, DataSourceEnum.TESTING);

        endHibernate();
        startHibernateWithUser(_user);

        FieldChanges visitFieldChanges = new FieldChanges();
        visitFieldChanges.setFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID, ingateStageId);
        visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, drvLic);
        visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, drvName);
        visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, drvCardId);

        TruckVisitDetails tv = RoadTestUtils.createTruckVisit(truckLic, truckingCo, visitFieldChanges);
        //Load the truck and container into the yard.  There are no appointments involved.
        // There are no rules involved.
        FieldChanges tranFieldChangesRcv = new FieldChanges();
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_CTR_NBR, ctrNbr);
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, eqType);
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_CHS_NBR, chsNbr);
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_CHS_TYPE_ID, chsType);
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_CHS_OWNER_ID, lineId);

        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_STAGE_ID, ingateStageId);
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_LINE_ID, lineId);
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_EQO_NBR, bkgNbr);
        TruckTransaction tran = RoadTestUtils.createReceiveExportTruckTransaction(tv, tranFieldChangesRcv);

        tranGkey = tran.getTranGkey();
        endHibernate();
        if (tranGkey != null) {
            startHibernateWithUser(_user);
            TruckTransaction transaction = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
            Unit tranUnit = transaction.getTranUnit();
            // Same flow as the dismounted case, but the chassis is never dismounted.
            if (tranUnit != null) {
                 //Rectify Unit to S40_YARD stage for EXPECTED transaction
                if (!tranUnit.isUnitInYard()) {
                    UnitFacilityVisit ufv = tranUnit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
                    RectifyParms parms = new RectifyParms();
                    parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
                    parms.setSlot("E01.2");
                    UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
                    unitMgr.rectifyUfv(ufv, parms);
                }
                //Validate that the chassis unit was found.
                Chassis chs = Chassis.findChassis(chsNbr);
                // Even while mounted, the chassis is expected to be found as an active unit
                // distinct from the transaction's unit.
                UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
                Unit chsUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), chs);
                assertNotNull("Chassis should not be null", chsUnit);
                assertNotSame("Main unit should be different than chassis unit", tranUnit, chsUnit);
            }
            endHibernate();
            startHibernateAtYard1111();
            TruckTransaction tran2 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
            RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
            // After this cancel both the container unit and the chassis unit must be gone, as in
            // the dismounted case.
            roadMgr.cancelTruckTransaction(tran2, null, false);
            //Validate that the cancel has deleted all units (the main unit, and the chassis unit)
            UnitFinder unitFinder2 = (UnitFinder) Roastery.getBean("unitFinder");
            Container ctr2 = Container.findContainer(ctrNbr);
            Unit mainUnit2 = unitFinder2.findActiveUnit(ContextHelper.getThreadComplex(), ctr2);
            Chassis chs2 = Chassis.findChassis(chsNbr);
            if (chs2 != null) {
                Unit chsUnit2 = unitFinder2.findActiveUnit(ContextHelper.getThreadComplex(), chs2);
                assertNull("Chassis unit should be null",chsUnit2);
            }
            assertNull("Container unit should be null", mainUnit2);
            endHibernate();
        }
    }

    /*
     * Preadvises a container against one booking, then submits a receive-export transaction against
     * another booking and checks that a unit roll event is recorded for the unit.
     */
    public void testRecordUnitRollForChangedBooking() throws  Exception {
        startHibernateAtYard1111();
        LineOperator line = LineOperator.findOrCreateLineOperator("MMLO");
        TruckingCompany tc = findOrcreateTruckingCompany();
        TruckVisitDetails tvd = createTruckVisit("MG", "office");
        Commodity comm = Commodity.findOrCreateCommodity("ALUM");

        String vslId = "MMVSL";
        String lloydsId = "MMYDX";
        String callSign = "MMALL";
        String vslClsId = "MMCLS";
        String vvId = "MMVV";
        String bkgNbr = "MMBK1";
        String bkgNbr2  	 = "MMBK2";
        String ctrNbr = "37494CNT1";
        Booking bkg2 = null;
        VesselClass vslClass = VesselClass.findOrCreateVesselClass(vslClsId, vslClsId, VesselTypeEnum.CELL);
        Vessel vsl = Vessel.findOrCreateVessel(vslId, lloydsId, callSign, vslId, vslClass, line, StowageSchemeEnum.UNKNOWN);
        CarrierItinerary crrItnry = CarrierItinerary.findOrCreateCarrierItinerary("testItern", null);
        RoutingPoint rPoint = ContextHelper.getThreadFacility().getFcyRoutingPoint();
        // The itinerary calls first at this facility's own routing point and then at "LYT".
        crrItnry.addCarrierCall(rPoint.getPointId(), "1", new String[]{rPoint.getPointId()});
        crrItnry.addCarrierCall("LYT", "2", new String[]{"LYT"}); 
        VesselVisitDetails vvd = VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(),
                                                                                   vvId,
                                                                                   vsl,
                                                                                   getVslService1(),
                                                                                   crrItnry,
                                                                                   "UIB",
                                                                                   "UOB",
                                                                                   "1");
        RoutingPoint pod1 = getRoutingPoint1();
        RoutingPoint pod2 = getRoutingPoint2();
        // Keys are read while the session is open, because the entities are not used again after
        // it ends.
        Long cvGkey = vvd.getCvdCv().getCvGkey();
        Long rpgkey = rPoint.getPointGkey();
        Long rpgkey2= pod2.getPointGkey();
        EquipType eqipType = EquipType.findOrCreateEquipType("2200");
        // The session is closed before the delegate call, which takes its own user context and is
        // not tied to this session.
        endHibernate(); 
        // The container is preadvised against the first booking, "MMBK1". It is preadvised on the
        // vessel visit created above, with the facility as one routing point and the second
        // routing point's key as the other.
        FieldChanges input = getUserInputForExportPreadvise(ctrNbr, "2200", bkgNbr, cvGkey,
                                                            line.getBzuId(),
                                                            LocTypeEnum.TRUCK,
                                                            new Double("9000"),
                                                            rpgkey,
                                                            rpgkey2);


        BizResponse res = OrdersDelegate.preadviseAgainstGateContainerForOrderItem(getTestUserContextAtYrd1111(), input);
        // The rest of the test needs the preadvise to have succeeded.
        assertFalse(res.hasRequestFailed());
        startHibernateAtYard1111();
        CarrierVisit cv = (CarrierVisit) _hibernateApi.load(CarrierVisit.class, cvGkey);
        try {
           // The second booking is on the same vessel visit as the first. Only the booking
           // differs, not the voyage.
           bkg2 = Booking.findOrCreateBooking(bkgNbr2, line, cv, FreightKindEnum.FCL, pod1, pod2, null);
           assertNotNull("Booking not found", bkg2);
        }
        catch (BizViolation inBizViolation) {
          // A violation while creating the booking fails the test here instead of leaving bkg2
          // null for later steps.
          failOnException("While creating Booking", inBizViolation);
        }
        // The item uses the same "2200" type as the preadvised container, so the container can be
        // received against this booking.
        createBookingItem(bkg2, eqipType, 99L);
        // The booking key is kept as a Serializable because it is passed as the TRAN_EQO field
        // value after the session ends.
        Serializable bkggkey2 = bkg2.getEqboGkey();
        endHibernate();
        startHibernateAtYard1111();
        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TRAN_CTR_NBR, ctrNbr);
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
        tc.getBzuGkey().toString();
        fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
        fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
        fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
        // The transaction names "MMBK2", not the preadvised "MMBK1". This booking change is what
        // the unit roll assertion depends on.
        fields.setFieldChange(RoadField.TRAN_EQO, (bkggkey2));
        fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
        fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");

        // Since we set gross weight in the request, the new container being created will have the weight.
        fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
        fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm.getCmdyId());
        fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
        // This uses the same _user the request is built with below.
        fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

        BizRequest req = new BizRequest(_user);
        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
        req.addCrudOperation(crud);

        // Stage "office" and gate "MG" match the truck visit created at the start of this test.
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
        req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

        res = new BizResponse();
        _roadFacade.submitTransaction(req, res);
        // The cast assumes the submit created a transaction. If it did not, the load below
        // receives a null key.
        Long tranGkey = (Long) res.getCreatedPrimaryKey();
        displayResponse(res);
        endHibernate();
        startHibernateAtYard1111();        
        TruckTransaction tranTwo = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);        
        Unit unit = tranTwo.getTranUnit();
        // A UNIT_ROLL event must have been recorded against the unit the transaction ended up
        // with.
        assertTrue("Unit Roll Event is not recorded",getServiceManager().
                hasEventTypeBeenRecorded(getEvnttyp(EventEnum.UNIT_ROLL),unit));              
        endHibernate();

    }



}
