package com.talbero.road;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.presentation.OrdersDelegate;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.services.business.rules.AutoUpdateField;
import com.talbero.services.business.rules.AutoUpdateRule;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.ServiceTestUtils;
import com.talbero.vessel.business.atoms.StowageSchemeEnum;
import com.talbero.vessel.business.atoms.VesselTypeEnum;
import com.talbero.vessel.business.operation.Vessel;
import com.talbero.vessel.business.operation.VesselClass;
import com.talbero.vessel.business.schedule.VesselVisitDetails;

import java.io.Serializable;

/**
 * Gate transaction tests that run in yard 1111 sessions.
 */
public class RoadTransactionsSaTestSuite extends RoadBaseTestCase {

    private RoadFacade _roadFacade;
    private UserContext _user;

    private Serializable _autoUpdateRuleGKey;
    private Serializable _tranGkey;

    /**
     * Checks that with an active auto update rule on UNIT_VGM_ASSIGNED, the unit's gross weight
     * stays at the VGM value of 30000 through the office and callup stages, even though each stage
     * also submits a gross weight of 19000.
     */
    public void testAutoUpdateRuleUnitGrossWeightShouldNotChangeThroughGateStages() throws BizViolation {

        final String ctrNbr = "SENT9700999";
        final String vslId = "MMVSL";
        final String lloydsId = "MMYDX";
        final String callSign = "MMALL";
        final String vslClsId = "MMCLS";
        final String vvId = "MMVV";
        final String bkgNbr = "S100";
        // Single element arrays let the lambdas below store results, since lambdas can only
        // capture effectively final locals.
        Booking[] bkg = {null};
        TruckingCompany[] tc = {null};
        Commodity[] comm = {null};
        TruckVisitDetails[] tvd = {null};

        Long[] tranGkey = {null};
        TruckTransaction[] tran = {null};

        Long[] bkgGkey = new Long[1];
        Long[] cvGkey = new Long[1];
        Long[] rpgkey = new Long[1];
        Long[] rpgkey2 = new Long[1];
        LineOperator[] line = new LineOperator[1];
        // The two weights differ so the assertions can tell which one reached the unit: 19000 is
        // the declared gross and 30000 is the verified gross.
        Double grossWeight = 19000d;
        Double vgmGrossWeight = 30000d;

        Serializable[] unitGkey = {null};
        Unit[] unit = {null};


        //Create an auto update rule with VGM Field copied to Unit Ufv field mapped
        sessionForYard1111().throwIfError().invokeRunnable(() -> {
            EventType eventType = EventType.updateOrCreateEventType(EventEnum.UNIT_VGM_ASSIGNED.getId(), EventEnum.UNIT_VGM_ASSIGNED.getDescription(), LogicalEntityEnum.UNIT, null);
            AutoUpdateRule autoUpdateRule = ServiceTestUtils.findOrCreateAutoUpdateRule("SEN_RL", eventType, null, null, null);
            assertNotNull(autoUpdateRule);

            // The rule is activated here because the gross weight assertions later in the test
            // depend on it.
            autoUpdateRule.setLifeCycleState(LifeCycleStateEnum.ACTIVE);

            // Ties the verified gross metafield to the unit's verified gross field, and the next
            // call fixes the gross weight source to VGM.
            AutoUpdateField autoUpdateField = ServiceTestUtils.createOrUpdateAutoUpdateField(autoUpdateRule, InventoryBizMetafield.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS_VALUES.getQualifiedId(), UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS.getQualifiedId());
            ServiceTestUtils.createOrUpdateAutoUpdateField(autoUpdateRule, UnitField.UNIT_GROSS_WEIGHT_SOURCE.getQualifiedId(), "VGM");
            assertNotNull(autoUpdateField);
            // The primary key is kept beyond this session so the rule can still be reached after
            // the session ends.
            _autoUpdateRuleGKey = autoUpdateRule.getPrimaryKey();
        });

        //Create the Tran entities
        sessionForYard1111().throwIfError().invokeRunnable(() -> {
            line[0] = LineOperator.findOrCreateLineOperator("MMLO");
            tc[0] = findOrcreateTruckingCompany();
            tvd[0] = createTruckVisit("MG", "office");
            comm[0] = Commodity.findOrCreateCommodity("ALUM");
            //create the Vessel Visit
            VesselClass vslClass = VesselClass.findOrCreateVesselClass(vslClsId,
                    vslClsId, VesselTypeEnum.CELL);
            Vessel vsl = Vessel.findOrCreateVessel(vslId, lloydsId, callSign, vslId, vslClass,
                    line[0], StowageSchemeEnum.UNKNOWN);
            //Create CarrierVisit
            CarrierItinerary crrItnry = CarrierItinerary.findOrCreateCarrierItinerary("testItern", null);
            // The itinerary calls at this facility's own routing point first and at LYT second.
            RoutingPoint rPoint = ContextHelper.getThreadFacility().getFcyRoutingPoint();
            crrItnry.addCarrierCall(rPoint.getPointId(), "1", new String[]{rPoint.getPointId()});
            crrItnry.addCarrierCall("LYT", "2", new String[]{"LYT"});
            VesselVisitDetails vvd = VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(),
                    vvId, vsl, getVslService1(), crrItnry, "UIB", "UOB", "1");

            RoutingPoint pod1 = getRoutingPoint1();
            RoutingPoint pod2 = getRoutingPoint2();
            cvGkey[0] = vvd.getCvdCv().getCvGkey();
            rpgkey[0] = rPoint.getPointGkey();
            // Plain keys are kept rather than entities because the preadvise below uses them
            // outside this session.
            rpgkey2[0] = pod2.getPointGkey();

            EquipType eqipType = EquipType.findOrCreateEquipType("2200");
            try {
                bkg[0] = Booking.findOrCreateBooking(bkgNbr, line[0], vvd.getCvdCv(),
                                                     FreightKindEnum.FCL, pod1, pod2, null);
                bkgGkey[0] = bkg[0].getEqboGkey();
            } catch (BizViolation inBizViolation) {
                // Without a booking there is nothing to preadvise against, so the test stops here.
                failOnException("While creating Booking", inBizViolation);
            }
            // The preadvise below is made against a booking item of equipment type 2200.
            createBookingItem(bkg[0], eqipType, 100L);

        });

        //Do gate preadvise
        FieldChanges input = getUserInputForExportPreadvise(ctrNbr, "2200", bkgNbr, cvGkey[0],
                line[0].getBzuId(), LocTypeEnum.TRUCK, new Double("19000"), rpgkey[0], rpgkey2[0]);
        // Runs outside the yard sessions through the delegate with the test user context, and it
        // must succeed or no preadvised unit will exist.
        BizResponse[] response = {OrdersDelegate.preadviseAgainstGateContainerForOrderItem(getTestUserContextAtYrd1111(), input)};
        assertFalse(response[0].hasRequestFailed());

        //Get the unit gkey created post gate preadvise
        sessionForYard1111().throwIfError().invokeRunnable(() -> {
            Container ctr = Container.findContainer(ctrNbr);
            // The unit only exists because the preadvise above created it. Its gkey is the handle
            // for reloading it in later sessions.
            UnitFacilityVisit ufv = getFndr().findPreadvisedUnit(ContextHelper.getThreadFacility(), ctr);
            assertNotNull("Preadvised UFV should not be NULL", ufv);
            unitGkey[0] = ufv.getUfvUnit().getUnitGkey();

        });

        //Checkin the truck
        FieldChanges[] fields = {new FieldChanges()};

        // Office stage: submits a new truck transaction carrying both the declared gross weight
        // and the VGM weight.
        sessionForYard1111().throwIfError().invokeRunnable(() -> {
            fields[0].setFieldChange(RoadField.TRAN_CTR_NBR, ctrNbr);
            fields[0].setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
            tc[0].getBzuGkey().toString();
            fields[0].setFieldChange(RoadField.TRAN_TRKC_ID, tc[0].getBzuId());
            fields[0].setFieldChange(RoadField.TRAN_CTR_OWNER, tc[0]);
            fields[0].setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
            fields[0].setFieldChange(RoadField.TRAN_EQO, bkgGkey[0]);
            fields[0].setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
            fields[0].setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
            fields[0].setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd[0].getPrimaryKey());


            fields[0].setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
            fields[0].setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, grossWeight);
            fields[0].setFieldChange(RoadField.TRAN_CTR_V_G_M_WEIGHT, vgmGrossWeight);

            fields[0].setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm[0].getCmdyId());
            fields[0].setFieldChange(RoadField.TRAN_CREATED, getDate());
            fields[0].setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

            BizRequest req = new BizRequest(_user);
            CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields[0], null);
            req.addCrudOperation(crud);
            // Stage and gate go in as request parameters, not as field changes on the transaction.
            req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
            req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");
            response[0] = new BizResponse();
            _roadFacade.submitTransaction(req, response[0]);
        });

        sessionForYard1111().invokeRunnable(() -> {
            //Get the PK of the created transaction
            _tranGkey = response[0].getCreatedPrimaryKey();

            tran[0] = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
            unit[0] = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey[0]);

            //Verify the Unit's Goods and Ctr Weight (Gross)
            assertNotNull(unit[0].getUnitGoodsAndCtrWtKg());
            assertNotNull(unit[0].getUnitGoodsAndCtrWtKgVerfiedGross());

            //The Unit's Gross weight and VGM weight should be same since we setup the auto update rule earlier
            assertEquals("The Unit's Gross weight and VGM weight should be same since we setup the auto update rule earlier", unit[0].getUnitGoodsAndCtrWtKg(), vgmGrossWeight);

        });

        //Proceed for the next gate transaction (callup stage)
        FieldChanges fcs = new FieldChanges();
        // Callup stage: resends the transaction fields with the gkey of the transaction already
        // created.
        sessionForYard1111().throwIfError().invokeRunnable(() -> {
            BizRequest req = new BizRequest(_user);
            fcs.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd[0].getPrimaryKey());
            fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
            req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "callup");
            req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");
            // Points this request at the transaction created in the office stage, which is why
            // that key had to be captured first.
            fcs.setFieldChange(RoadField.TRAN_GKEY, _tranGkey);
            fcs.setFieldChange(RoadField.TRAN_CTR_NBR, ctrNbr);
            tc[0].getBzuGkey().toString();
            fcs.setFieldChange(RoadField.TRAN_TRKC_ID, tc[0].getBzuId());
            fcs.setFieldChange(RoadField.TRAN_CTR_OWNER, tc[0]);
            fcs.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
            fcs.setFieldChange(RoadField.TRAN_EQO, bkgGkey[0]);
            fcs.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
            fcs.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
            fcs.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd[0].getPrimaryKey());


            fcs.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
            // The 19000 gross weight is sent again here, and the check after this stage expects it
            // not to replace the VGM value on the unit.
            fcs.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, grossWeight);
            fcs.setFieldChange(RoadField.TRAN_CTR_V_G_M_WEIGHT, vgmGrossWeight);

            fcs.setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm[0].getCmdyId());
            fcs.setFieldChange(RoadField.TRAN_CREATED, getDate());
            fcs.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

            CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
            req.addCrudOperation(crud);
            response[0] = new BizResponse();
            _roadFacade.submitTransaction(req, response[0]);

        });

        // The unit is reloaded in a new session so the check reads its state after the callup
        // stage.
        sessionForYard1111().invokeRunnable(() -> {
            //Verify the Unit's Goods and Ctr Weight (Gross)
            unit[0] = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey[0]);
            assertNotNull(unit[0].getUnitGoodsAndCtrWtKg());
            assertNotNull(unit[0].getUnitGoodsAndCtrWtKgVerfiedGross());

            //The Unit's Gross weight and VGM weight should be same since we setup the auto update rule earlier
            assertEquals("The Unit's Gross weight and VGM weight should be same since we setup the auto update rule earlier", unit[0].getUnitGoodsAndCtrWtKg(), vgmGrossWeight);

        });

        //Delete the auto update rule
        deleteAutoUpdateRule();
    }
}
