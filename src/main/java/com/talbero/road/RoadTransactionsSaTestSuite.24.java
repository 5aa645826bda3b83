package com.talbero.road;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.PreadviseSaTestSuite;
import com.talbero.orders.business.eqorders.BasePreadviseTestCase;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.vessel.business.atoms.StowageSchemeEnum;
import com.talbero.vessel.business.operation.Vessel;
import com.talbero.vessel.business.operation.VesselClass;
import com.talbero.vessel.business.schedule.VesselVisitDetails;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.Calendar;

public class RoadTransactionsSaTestSuite extends RoadBaseTestCase {

    /**
     * Used only as a helper to create the booking in the first test.
     */
    private BasePreadviseTestCase _preadviseTestCase = new PreadviseSaTestSuite() {
    };
    /**
     * Gate used by the position test. The history test uses gate "DBGT" instead.
     */
    private static final String GATE_ID = "MG";
    private RoadFacade _roadFacade;
    private UserContext _user;

    /**
     * Checks that the UNIT_IN_GATE event of a received export unit is still recorded
     * after the unit is rectified to inbound.
     */
    public void testHistoryGateInEventDeletedForExportUnit() {
        final String ctrId1 = "LAKG2977683";
        final String chsprofileId = "FrthFeet";
        final String stageId = "pregate";
        final String bkgNbr = "BKG298";
        final String visitId = "VVK876";
        final String lineId = "KNS29";
        final String tcId = "TC200";
        final String cmdyId = "ALUM";
        final String truckId = "TRKID";
        // One-element arrays let the callbacks and lambdas below store results in an enclosing
        // local, which must itself stay final. Each slot is filled in one transaction and read in
        // a later one.
        final Serializable[] eqoiGkey = new Serializable[1];
        final Serializable[] chsprofileGkey = new Serializable[1];
        final Serializable[] trkCmpGkey = new Serializable[1];
        final Serializable[] tvdGkey = new Serializable[1];
        // The runtime type is Long[], so storing anything other than a Long in this slot throws
        // ArrayStoreException, although the declared type is Serializable[].
        final Serializable[] bkgGkey = new Long[1];
        final Serializable[] gateGkey = new Serializable[1];
        final Object[] deleteHistoryOldSetting = new Object[]{null};
        // Remember the old setting and clean up data left from earlier runs
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // The current value is saved before it is overwritten so that the finally block
                // can put it back. A null here is restored as null.
                deleteHistoryOldSetting[0] = getSetting(ArgoConfig.CUSTOMIZE_DELETE_EVENT_HISTORY_OF_UNIT);
                // Leftovers from an earlier run (unit, receive-export transaction, truck visit)
                // are removed in their own transaction before any new data is created.
                purgeUnit(ctrId1);
                cancelTransaction(ctrId1, TranSubTypeEnum.RE);
                cancelTruckVisitByTruckId(truckId);
            }
        });
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // This XML marks events with delete="False", so rectifying the unit keeps its
                // history. The UNIT_IN_GATE assertion below depends on this value being in force.
                setSetting(ArgoConfig.CUSTOMIZE_DELETE_EVENT_HISTORY_OF_UNIT, getXMLString());
                RoadTestDataManager rtm = RoadTestDataManager.getInstance();
                Gate gate = rtm.findOrCreateGateWithDefaultStages("DBGT", "DBGT.xml");
                gateGkey[0] = gate.getGateGkey();
                TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(tcId);
                trkCmpGkey[0] = tc.getBzuGkey();
                EquipType equipType = EquipType.findOrCreateEquipType("4200");
                Commodity.findOrCreateCommodity(cmdyId);
                Booking bkg = _preadviseTestCase.createBooking(bkgNbr, visitId, lineId);
                bkgGkey[0] = bkg.getEqboGkey();
                EquipmentOrderItem eqoi = createBookingItem(bkg, equipType, 5L);
                eqoiGkey[0] = eqoi.getPrimaryKey();
                ChassisProfile profile = ChassisProfile.findOrCreate(chsprofileId,
                        2, null, null, null, null);
                chsprofileGkey[0] = profile.getChproGkey();
                // The unit is created as an EXPORT unit in S20_INBOUND with the same container id,
                // line and type "4200" that the RE transaction below submits.
                createUnit(ctrId1, "4200", UfvTransitStateEnum.S20_INBOUND, FreightKindEnum.FCL, UnitCategoryEnum.EXPORT, lineId);
            }

        });
        // The setting is changed for the whole yard. The try/finally restores it even when the
        // gate steps or the assertion fail.
        try {

            FieldChanges truckVisitChanges = new FieldChanges();
            truckVisitChanges.setFieldChange(RoadField.TVDTLS_TRUCK_ID, truckId);
            truckVisitChanges.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, "TLRN200");
            truckVisitChanges.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, "DRVN");
            truckVisitChanges.setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, "DRVN");
            truckVisitChanges.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, trkCmpGkey[0]);
            truckVisitChanges.setFieldChange(RoadField.TVDTLS_GATE, gateGkey[0]);
            truckVisitChanges.setFieldChange(RoadField.TVDTLS_CHASSIS_PROFILE, chsprofileGkey[0]);

            final BizRequest tvdReq = new BizRequest(_user);
            final BizResponse tvdResp = new BizResponse();
            CrudOperation crudVisit = new CrudOperation(null, 1, "TruckVisitDetails", truckVisitChanges, null);
            tvdReq.addCrudOperation(crudVisit);
            tvdReq.setParameter(RoadField.GATE_ID.getFieldId(), "DBGT");
            tvdReq.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), stageId);

            sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        _roadFacade.createTruckVisit(tvdReq, tvdResp);
                    } catch (BizViolation inBizViolation) {
                        failOnException("Exceptions raised while creating truck visit !", inBizViolation);
                    }
                    displayResponse(tvdResp);
                    // The created truck visit key links the gate transaction to this visit at
                    // TRAN_TRUCK_VISIT.
                    tvdGkey[0] = tvdResp.getCreatedPrimaryKey();
                }
            });

            FieldChanges tranOneChanges = new FieldChanges();
            tranOneChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId1);
            tranOneChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RE);
            tranOneChanges.setFieldChange(RoadField.TRAN_CTR_OWNER_ID, lineId);
            tranOneChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "4200");
            tranOneChanges.setFieldChange(RoadField.TRAN_EQO, bkgGkey[0]);
            tranOneChanges.setFieldChange(RoadField.TRAN_EQO_ITEM, eqoiGkey[0]);
            tranOneChanges.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvdGkey[0]);
            tranOneChanges.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
            // Here the gross weight is passed as a String, while the position test passes a
            // Double.
            tranOneChanges.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "33882");
            tranOneChanges.setFieldChange(RoadField.TRAN_COMMODITY_CODE, cmdyId);


            final BizRequest tranOneReq = new BizRequest(_user);
            CrudOperation tranOneCrudOp = new CrudOperation(null, 1, "TruckTransaction", tranOneChanges, null);
            final BizResponse tranOneResp = new BizResponse();
            tranOneReq.setParameter(RoadField.GATE_ID.getFieldId(), "DBGT");
            tranOneReq.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), stageId);
            tranOneReq.addCrudOperation(tranOneCrudOp);

            sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        _roadFacade.submitTransaction(tranOneReq, tranOneResp);
                        // The assertion sits inside the try, but an AssertionError is not a
                        // BizViolation, so the catch below does not intercept it.
                        assertTrueResponseSuccess("Unexpected exception occured when creating service rule", tranOneResp);
                    } catch (BizViolation inViolation) {
                        failOnException("Unexpected exception raised while doing first gate transaction !",
                                inViolation);
                    }

                }
            });

            sessionForYard1111().invokeRunnable(() -> {
                UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
                com.talbero.argo.business.reference.Equipment unitEquipment = com.talbero.argo.business.reference.Equipment.findEquipment(ctrId1);
                Unit unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), unitEquipment);
                UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
                RectifyParms parms = new RectifyParms();

                // Rectify the unit back to inbound
                UfvTransitStateEnum priorStage = ufv.getUfvTransitState();
                UfvTransitStateEnum transitState = UfvTransitStateEnum.S20_INBOUND;
                RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
                rm.handleUfvRectify(ufv, priorStage, transitState);
                UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
                parms.setUfvTransitState(transitState);
                unitMgr.rectifyUfv(ufv, parms);
            }).throwIfError();

            // A new session looks the unit up again, so the check sees what the rectify session
            // committed.
            sessionForYard1111().invokeRunnable(() -> {
                UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
                com.talbero.argo.business.reference.Equipment unitEquipment = com.talbero.argo.business.reference.Equipment.findEquipment(ctrId1);
                Unit unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), unitEquipment);

                // Assertion: after rectify the UNIT_IN_GATE event is still recorded.
                assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.UNIT_IN_GATE, unit));
            }).throwIfError();

        } finally {
            // This session does not call throwIfError, so a failure while restoring the setting is
            // not thrown from here. An assertion error from the try block stays the one reported.
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    setSetting(ArgoConfig.CUSTOMIZE_DELETE_EVENT_HISTORY_OF_UNIT, deleteHistoryOldSetting[0]);
                }
            });
        }
    }

    /**
     * The bean is looked up again on every call.
     */
    private ServicesManager sm() {
        return (ServicesManager) Roastery.getBean("servicesManager");
    }


    /**
     * Returns an events element with delete="False" and no child entries.
     */
    private static String getXMLString() {
        final String eventXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "    <events delete=\"False\">\n" +
                "    </events>";

        return eventXml;

    }


    /**
     * Checks that the yard position sent with a receive-export transaction becomes the unit's
     * current position.
     */
    public void testReadContainerPositionForReceiveExport() {
        final Long[] bkgGkey = {null};
        final Serializable[] eqoiGkey = {null};


        final String vsl = "MATV";
        final String vslId = "MATV01";
        final String bkgNbr = "MATBKG100";
        UnitFacilityVisit ufv1 = null;
        final String newCtrId = "MATU100101";
        final String srvId = "SRV01";
        final String driverName = "DRIVER";
        final String driverLnNumber = "DLN1010";
        final EquipmentOrderItem[] item = {null};
        Unit unit1 = null;
        final Gate[] gt = new Gate[1];
        final TruckingCompany[] trkc = new TruckingCompany[1];
        final TruckVisitDetails[] tvdtls = new TruckVisitDetails[1];
        final TruckDriver[] drv = new TruckDriver[1];
        final EquipType[] eqType = new EquipType[1];
        final TruckTransaction[] truckTranRE1 = {null};
        final Booking[] booking = new Booking[1];
        final CarrierVisit[] cv1 = new CarrierVisit[1];
        final RoutingPoint[] pol = new RoutingPoint[1];
        final RoutingPoint[] pod = new RoutingPoint[1];
        final LocPosition[] pos = new LocPosition[1];
        final Long[] tranGkeyRE1 = {null};

        sessionForYard1111().invokeRunnable(() -> {
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            LineOperator lop = LineOperator.findOrCreateLineOperator("NYK");
            pod[0] = RoutingPoint.findOrCreateRoutingPoint("002", "NZ002");
            CarrierService cs = CarrierService.findOrCreateCarrierService(srvId, "Service Name", LocTypeEnum.VESSEL, getCarrierItinerary1());
            VesselClass vesClass = VesselClass.findOrCreateUnknownVesselClass();
            Vessel ves = Vessel.findOrCreateVessel(vsl, "MATLI", "MATCS1", "MAT Vessel", vesClass,
                    lop, StowageSchemeEnum.ISO);
            cv1[0] = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), vslId);
            pol[0] = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
            VesselVisitDetails.findOrCreateVesselVisitDetails(getFcy111(), vslId, ves, cs, getCarrierItinerary1(), "600", "600", "1");

            eqType[0] = EquipType.findOrCreateEquipType("2200");
            try {
                booking[0] = Booking.findOrCreateBooking(bkgNbr, lop, cv1[0], FreightKindEnum.FCL, pol[0], pod[0], null);
            } catch (BizViolation inBv) {
                fail("Find or Create booking failed " + inBv);
            }
            assertNotNull("Booking should not be null", booking[0]);
            bkgGkey[0] = booking[0].getEqboGkey();

            // The order item has a quantity of 100 for type "2200"; the test receives only one
            // container against it.
            item[0] = EquipmentOrderItem.findOrCreateOrderItem(booking[0], new Long(100), eqType[0]);
            eqoiGkey[0] = item[0].getPrimaryKey();

        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            gt[0] = createGate(GATE_ID, GATE_ID);
            trkc[0] = findOrcreateTruckingCompany();
            tvdtls[0] = createTv(trkc[0], gt[0], "NBR45");
            drv[0] = TruckDriver.findOrCreate(driverName, driverLnNumber, null, null, null, null);
            tvdtls[0].setTvdtlsDriver(drv[0]);
            final String rePosSlot = "MTX";

            // These office-stage tasks for RE are excluded on this gate, so the submission at
            // "office" does not run them.
            RoadTestUtils.excludeTask(gt[0], false, "office", TranSubTypeEnum.RE, "CreateDocument (on-trouble)");
            RoadTestUtils.excludeTask(gt[0], false, "office", TranSubTypeEnum.RE, "CreateDocument");
            RoadTestUtils.excludeTask(gt[0], false, "office", TranSubTypeEnum.RE, "RejectDischargePointNotInRotation");

            // Slot "MTX" with a 20-foot basic length. The same object is sent as TRAN_CTR_POSITION
            // and compared with the unit's position later.
            pos[0] = LocPosition.createYardPosition(ContextHelper.getThreadYard(), rePosSlot, null, EquipBasicLengthEnum.BASIC20, false);

        }).throwIfError();


        sessionForYard1111().invokeRunnable(() -> {
            FieldChanges fields = new FieldChanges();
            fields.setFieldChange(RoadField.TRAN_CTR_NBR, newCtrId);
            fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
            fields.setFieldChange(RoadField.TRAN_TRKC_ID, trkc[0].getBzuId());
            fields.setFieldChange(RoadField.TRAN_CTR_OWNER, trkc[0]);
            fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, eqType[0].getEqtypId());
            fields.setFieldChange(RoadField.TRAN_EQO, booking[0].getEqboGkey());
            fields.setFieldChange(RoadField.TRAN_EQO_ITEM, item[0].getPrimaryKey());
            fields.setFieldChange(RoadField.TRAN_STATUS, "office");
            // The notes carry the same slot name as rePosSlot.
            fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#" + "MTX");

            fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvdtls[0].getPrimaryKey());
            fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "SealM");
            fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, Double.valueOf(29000.0));
            fields.setFieldChange(RoadField.TRAN_CARRIER_VISIT, cv1[0]);
            fields.setFieldChange(RoadField.TRAN_LOAD_POINT, pol[0]);
            fields.setFieldChange(RoadField.TRAN_DISCHARGE_POINT1, pod[0]);
            fields.setFieldChange(RoadField.TRAN_CTR_POSITION, pos[0]);

            fields.setFieldChange(RoadField.TRAN_CREATED, Calendar.getInstance().getTime());

            fields.setFieldChange(RoadField.TRAN_CREATOR, getTestUserContextAtYrd1111().getUserId());
            Commodity comm = Commodity.findOrCreateCommodity("ALUM");
            fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm.getCmdyId());
            final RoadFacade roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
            final BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
            final CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
            req.addCrudOperation(crud);
            req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
            req.setParameter(RoadField.GATE_ID.getFieldId(), GATE_ID);
            final BizResponse response = new BizResponse();
            roadFacade.submitTransaction(req, response);
            // The cast assumes the created key is a Long. It is null when no transaction was
            // created, and the next assertion catches that.
            tranGkeyRE1[0] = (Long) response.getCreatedPrimaryKey();
            assertNotNull("Receive Export Failed " + response, tranGkeyRE1[0]);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
            com.talbero.argo.business.reference.Equipment unitEquipment = com.talbero.argo.business.reference.Equipment.findEquipment(newCtrId);
            Unit unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), unitEquipment);
            LocPosition unitPos = (LocPosition) unit.getField(UnitField.UNIT_CURRENT_POSITION);
            // The position read from the unit must equal the LocPosition submitted with the
            // transaction.
            assertEquals("Slot Position Updated in Equipment", unitPos, pos[0]);

            truckTranRE1[0] = TruckTransaction.hydrate(tranGkeyRE1[0]);
            assertNotNull(tranGkeyRE1[0]);
            // The transaction is cancelled after the check. The history test instead cleans up
            // before it starts.
            cancelTransaction(truckTranRE1[0]);
        }).throwIfError();
    }
}
