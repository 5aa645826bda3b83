package com.talbero.road;

import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.cargo.CargoBizMetafield;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.cargo.web.CargoMobileGuiMetafield;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckVisitDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Truck-load tests for general cargo at the gate. Each test builds one bill of lading with one
 * item of quantity 100, manifests a lot for it, opens a truck visit with a DB transaction, and
 * loads lot quantities whose total is 100.
 */
public class RoadCargoTransactionsSaTestSuite extends RoadBaseTestCase {
    /**
     * YARD_POS "G" is also the discharge position used below, so loads from "G" name the position
     * the lot was discharged to.
     */
    private static String VES_POS = "112233";
    private static String YARD_POS = "G";

    /**
     * GEN_CARGO_ID is used both to create the gate and as the gate argument of the truck visit and
     * transaction calls, so these values must stay the same.
     */
    private static String GEN_CARGO_ID = "GENCARGO";
    private static String GEN_CARGO_CONFIG = "GenCargoGateConfiguration.xml";
    private RoadFacade _roadFacade;
    private UserContext _user;

    /**
     * Direct load: the manifested lot is never discharged, and the transaction is created with
     * Boolean.TRUE, unlike the other tests.
     */
    public void testTruckDirectLoadUi() throws BizViolation {
        BillOfLading bl = createBl(UnitCategoryEnum.IMPORT);
        BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100D);

        createGateGenCargo(GEN_CARGO_ID, GEN_CARGO_CONFIG);

        Serializable manifestedCargoLotGkey = manifestCargoLot(blItem.getPrimaryKey());
        TruckVisitDetails truckVisitDetails = createCargoTruckVisit(GEN_CARGO_ID, "yard");
        setBizTaskForBBK(TranSubTypeEnum.DB, GEN_CARGO_ID);
        createTruckTransactionBBK(blItem.getPrimaryKey(), bl.getPrimaryKey(), truckVisitDetails.getPrimaryKey(), 100D,
                                  truckVisitDetails.getTvdtlsTruckId(), TranSubTypeEnum.DB, Boolean.TRUE, "Ingate", "Ingate", GEN_CARGO_ID);

        Serializable loadEventTypeGkey = createEventType("CARGO_DISCH");
        Serializable deliverEventTypeGkey = createEventType("CARGO_DELIVER");
        FieldChanges fieldChanges = createFieldChanges(bl);
        // The work order gets two event types, CARGO_DISCH then CARGO_DELIVER.
        fieldChanges.setFieldChange(CargoBizMetafield.CARGO_LOT_EVNT_TYPE_ARRAY, new Serializable[]{loadEventTypeGkey, deliverEventTypeGkey});
        createOrUpdateWorkOrder(fieldChanges, manifestedCargoLotGkey);

        String vdGkey = InventoryCargoField.POS_LOC_GKEY != null ? InventoryCargoField.POS_LOC_GKEY.getFieldId() : null;
        String lotField = InventoryCargoField.LOT_GKEY != null ? InventoryCargoField.LOT_GKEY.getFieldId() : null;
        BizRequest req = new BizRequest(_user);
        req.setParameter(lotField, manifestedCargoLotGkey);
        req.setParameter(vdGkey, truckVisitDetails.getPrimaryKey());

        TestUtils.assertTrueResponseSuccess(cargoLotVan(req, 100D, true, YARD_POS));
        checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 100D);
        checkLoadedCargoLot(truckVisitDetails.getPrimaryKey(), blItem.getPrimaryKey());

        // checkWorkOrder receives the CARGO_DISCH key, which is held in loadEventTypeGkey.
        checkWorkOrder(loadEventTypeGkey, manifestedCargoLotGkey);

        // The lot key now comes from the truck's transaction, not from the manifest.
        Serializable tranGkey = getFirstTranGkeyForTv(truckVisitDetails.getPrimaryKey());
        Serializable cargoLotGkey = getFirstTransLotGkeyForTran(tranGkey);
        // Loading the lot that is already on the truck again must be rejected
        req.setParameter(InventoryCargoField.LOT_GKEY.getFieldId(), cargoLotGkey);
        BizResponse responseLocTypeCheck = cargoLotVan(req, 100D, true, YARD_POS);
        // The check matches text in the response's string form, so a change to the message wording
        // fails this test.
        assertTrue(responseLocTypeCheck.toString().contains("is already on truck"));
    }

    /**
     * Non-direct load: the lot is discharged to "G" first and the transaction is created with
     * Boolean.FALSE.
     */
    public void testTruckLoadUi() throws BizViolation {
        BillOfLading bl = createBl(UnitCategoryEnum.IMPORT);
        BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100D);
        createGateGenCargo(GEN_CARGO_ID, GEN_CARGO_CONFIG);
        Serializable manifestedCargoLotGkey = manifestCargoLot(blItem.getPrimaryKey());

        FieldChanges fieldChanges = createFieldChanges(bl);
        Serializable dischEventTypeGkey = createEventType("CARGO_DISCH");
        fieldChanges.setFieldChange(CargoBizMetafield.CARGO_LOT_EVNT_TYPE_ARRAY, new Serializable[]{dischEventTypeGkey});
        createOrUpdateWorkOrder(fieldChanges, manifestedCargoLotGkey);

        String dischargedCargoLotId = dischargeCargoLot(manifestedCargoLotGkey, "G", 100D);
        checkWorkOrder(dischEventTypeGkey, manifestedCargoLotGkey);

        TruckVisitDetails truckVisitDetails = createCargoTruckVisit(GEN_CARGO_ID, "yard");
        setBizTaskForBBK(TranSubTypeEnum.DB, GEN_CARGO_ID);
        createTruckTransactionBBK(blItem.getPrimaryKey(), bl.getPrimaryKey(), truckVisitDetails.getPrimaryKey(), 100D,
                truckVisitDetails.getTvdtlsTruckId(), TranSubTypeEnum.DB, Boolean.FALSE, "Ingate", "Ingate", GEN_CARGO_ID);

        String cvGkey = InventoryCargoField.POS_LOC_GKEY != null ? InventoryCargoField.POS_LOC_GKEY.getFieldId() : null;
        String lotField = InventoryCargoField.LOT_GKEY != null ? InventoryCargoField.LOT_GKEY.getFieldId() : null;
        BizRequest req = new BizRequest(_user);
        // A one-element holder lets the lambda return the lot, because captured locals must be
        // effectively final.
        final CargoLot[] cargoLot = new CargoLot[1];
        sessionForYard1111().invokeRunnable(() ->
                cargoLot[0] = CargoLot.findCargoLotById(dischargedCargoLotId)).throwIfError();
        req.setParameter(lotField, cargoLot[0].getPrimaryKey());
        req.setParameter(cvGkey, truckVisitDetails.getPrimaryKey());
        BizResponse bizres = CrudDelegate.executeBizRequest(req, "isTruckTranDirect");
        // The unboxing cast throws NullPointerException if the call returns no value.
        boolean isMoveDirect = (Boolean) bizres.getReturnValue();
        assertFalse(isMoveDirect);

        TestUtils.assertTrueResponseSuccess(cargoLotVan(req, 100D, true, YARD_POS));

        checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 100D);
        checkLoadedCargoLot(truckVisitDetails.getPrimaryKey(), blItem.getPrimaryKey());
    }

    /**
     * The whole discharged quantity of 100 is damaged, and the lot loaded is the one whose key
     * recordDamagesToLot returns, not the discharged lot.
     */
    public void testTruckDmgLotLoadUi() throws BizViolation {
        BillOfLading bl = createBl(UnitCategoryEnum.IMPORT);
        BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100D);
        createGateGenCargo(GEN_CARGO_ID, GEN_CARGO_CONFIG);

        Serializable manifestedCargoLotGkey = manifestCargoLot(blItem.getPrimaryKey());
        String dischargedCargoLotId = dischargeCargoLot(manifestedCargoLotGkey, "G", 100D);
        final Serializable[] cargoLotDischGkey = new Serializable[1];
        sessionForYard1111().invokeRunnable(() -> {
            final CargoLot cargoLot = CargoLot.findCargoLotById(dischargedCargoLotId);
            assertNotNull(cargoLot);
            cargoLotDischGkey[0] = cargoLot.getPrimaryKey();
        }).throwIfError();

        createOrFindTestDamageTypes();
        ValueHolder[] valueHolders = createOneDamageVao();
        // The damage quantity equals the full discharged quantity, 100.
        Serializable[] dmgLotGkey = {recordDamagesToLot(cargoLotDischGkey[0], valueHolders, 100D)};

        TruckVisitDetails truckVisitDetails = createCargoTruckVisit(GEN_CARGO_ID, "yard");
        setBizTaskForBBK(TranSubTypeEnum.DB, GEN_CARGO_ID);
        createTruckTransactionBBK(blItem.getPrimaryKey(), bl.getPrimaryKey(), truckVisitDetails.getPrimaryKey(), 100D,
                truckVisitDetails.getTvdtlsTruckId(), TranSubTypeEnum.DB, Boolean.FALSE, "Ingate", "Ingate", GEN_CARGO_ID);

        String cvGkey = InventoryCargoField.POS_LOC_GKEY != null ? InventoryCargoField.POS_LOC_GKEY.getFieldId() : null;
        String lotField = InventoryCargoField.LOT_GKEY != null ? InventoryCargoField.LOT_GKEY.getFieldId() : null;
        BizRequest req = new BizRequest(_user);
        req.setParameter(lotField, dmgLotGkey[0]);
        req.setParameter(cvGkey, truckVisitDetails.getPrimaryKey());

        TestUtils.assertTrueResponseSuccess(cargoLotVan(req, 100D, true, YARD_POS));

        final Long tranGkey = checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 100D);
        checkLoadedCargoLot(truckVisitDetails.getPrimaryKey(), blItem.getPrimaryKey());

        // The transaction is cancelled inside the yard session, and checkDbCancel runs after that
        // session has finished.
        sessionForYard1111().invokeRunnable(() -> {
            BizRequest bizRequest = new BizRequest(_user);
            bizRequest.setParameter(RoadField.TRAN_GKEY.toString(), new Long[]{tranGkey});
            boolean isPlanToYard = Boolean.TRUE.equals(bizRequest.getParameterValue(RoadBizMetafield.T_TRAN_PLAN_TO_YARD.toString()));
            List<Serializable> tranGKeyList = new ArrayList<Serializable>();
            BizResponse bizResponse = new BizResponse();
            _roadFacade.cancelTransactions(bizRequest, bizResponse);
        }).throwIfError();
        this.checkDbCancel(tranGkey);

    }

    /**
     * Two lots are discharged from one manifested lot, 80 to "G" and 20 to "CFS", and both are
     * loaded on one truck transaction.
     */
    public void testTruckTwoLotLoadUi() throws BizViolation {
        BillOfLading bl = createBl(UnitCategoryEnum.IMPORT);
        BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100D);
        createGateGenCargo(GEN_CARGO_ID, GEN_CARGO_CONFIG);

        Serializable manifestedCargoLotGkey = manifestCargoLot(blItem.getPrimaryKey());
        String dischargedCargoLotId = dischargeCargoLot(manifestedCargoLotGkey, "G", 80D);
        // Slot 0 holds the "G" lot and slot 1 holds the "CFS" lot.
        final Serializable[] cargoLotDischGkey = new Serializable[2];
        sessionForYard1111().invokeRunnable(() -> {
            final CargoLot cargoLot = CargoLot.findCargoLotById(dischargedCargoLotId);
            assertNotNull(cargoLot);
            cargoLotDischGkey[0] = cargoLot.getPrimaryKey();
        }).throwIfError();

        String dischargedCargoLotId1 = dischargeCargoLot(manifestedCargoLotGkey, "CFS", 20D);
        sessionForYard1111().invokeRunnable(() -> {
            final CargoLot cargoLot = CargoLot.findCargoLotById(dischargedCargoLotId1);
            assertNotNull(cargoLot);
            cargoLotDischGkey[1] = cargoLot.getPrimaryKey();
        }).throwIfError();

        TruckVisitDetails truckVisitDetails = createCargoTruckVisit(GEN_CARGO_ID, "yard");
        setBizTaskForBBK(TranSubTypeEnum.DB, GEN_CARGO_ID);
        createTruckTransactionBBK(blItem.getPrimaryKey(), bl.getPrimaryKey(), truckVisitDetails.getPrimaryKey(), 100D,
                truckVisitDetails.getTvdtlsTruckId(), TranSubTypeEnum.DB, Boolean.FALSE, "Ingate", "Ingate", GEN_CARGO_ID);

        String cvGkey = InventoryCargoField.POS_LOC_GKEY != null ? InventoryCargoField.POS_LOC_GKEY.getFieldId() : null;
        String lotField = InventoryCargoField.LOT_GKEY != null ? InventoryCargoField.LOT_GKEY.getFieldId() : null;
        BizRequest req1 = new BizRequest(_user);
        req1.setParameter(lotField, cargoLotDischGkey[0]);
        req1.setParameter(cvGkey, truckVisitDetails.getPrimaryKey());
        // Only the last load passes true. The first load passes false.
        TestUtils.assertTrueResponseSuccess(cargoLotVan(req1, 80D, false, YARD_POS));

        BizRequest req2 = new BizRequest(_user);
        req2.setParameter(lotField, cargoLotDischGkey[1]);
        req2.setParameter(cvGkey, truckVisitDetails.getPrimaryKey());
        // The position "CFS" matches where this lot was discharged.
        TestUtils.assertTrueResponseSuccess(cargoLotVan(req2, 20D, true, "CFS"));
        // The expected transaction quantity is 100, the sum 80 + 20.
        final Long tranGkey = checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 100D);
        checkLoadedCargoLot(truckVisitDetails.getPrimaryKey(), blItem.getPrimaryKey());
        sessionForYard1111().invokeRunnable(() -> {
            BizRequest bizRequest = new BizRequest(_user);
            bizRequest.setParameter(RoadField.TRAN_GKEY.toString(), new Long[]{tranGkey});
            boolean isPlanToYard = Boolean.TRUE.equals(bizRequest.getParameterValue(RoadBizMetafield.T_TRAN_PLAN_TO_YARD.toString()));
            List<Serializable> tranGKeyList = new ArrayList<Serializable>();
            BizResponse bizResponse = new BizResponse();
            _roadFacade.cancelTransactions(bizRequest, bizResponse);
        }).throwIfError();
        this.checkDbCancel(tranGkey);


    }

    /**
     * Like the two-lot test, except that the 20 lot at "CFS" is damaged before loading.
     */
    public void testTruckTwoDmgLotLoadUi() throws BizViolation {
        BillOfLading bl = createBl(UnitCategoryEnum.IMPORT);
        BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100D);
        createGateGenCargo(GEN_CARGO_ID, GEN_CARGO_CONFIG);

        Serializable manifestedCargoLotGkey = manifestCargoLot(blItem.getPrimaryKey());
        String dischargedCargoLotId = dischargeCargoLot(manifestedCargoLotGkey, "G", 80D);
        final Serializable[] cargoLotDischGkey = new Serializable[2];
        sessionForYard1111().invokeRunnable(() -> {
            final CargoLot cargoLot = CargoLot.findCargoLotById(dischargedCargoLotId);
            assertNotNull(cargoLot);
            cargoLotDischGkey[0] = cargoLot.getPrimaryKey();
        }).throwIfError();

        String dischargedCargoLotId1 = dischargeCargoLot(manifestedCargoLotGkey, "CFS", 20D);
        sessionForYard1111().invokeRunnable(() -> {
            final CargoLot cargoLot = CargoLot.findCargoLotById(dischargedCargoLotId1);
            assertNotNull(cargoLot);
            cargoLotDischGkey[1] = cargoLot.getPrimaryKey();
        }).throwIfError();

        createOrFindTestDamageTypes();
        ValueHolder[] valueHolders = createOneDamageVao();
        // Damage is recorded only on the "CFS" lot, over its full 20.
        Serializable[] dmgLotGkey = {recordDamagesToLot(cargoLotDischGkey[1], valueHolders, 20D)};

        TruckVisitDetails truckVisitDetails = createCargoTruckVisit(GEN_CARGO_ID, "yard");
        setBizTaskForBBK(TranSubTypeEnum.DB, GEN_CARGO_ID);
        createTruckTransactionBBK(blItem.getPrimaryKey(), bl.getPrimaryKey(), truckVisitDetails.getPrimaryKey(), 100D,
                truckVisitDetails.getTvdtlsTruckId(), TranSubTypeEnum.DB, Boolean.FALSE, "Ingate", "Ingate", GEN_CARGO_ID);

        String cvGkey = InventoryCargoField.POS_LOC_GKEY != null ? InventoryCargoField.POS_LOC_GKEY.getFieldId() : null;
        String lotField = InventoryCargoField.LOT_GKEY != null ? InventoryCargoField.LOT_GKEY.getFieldId() : null;
        BizRequest req1 = new BizRequest(_user);
        req1.setParameter(lotField, cargoLotDischGkey[0]);
        req1.setParameter(cvGkey, truckVisitDetails.getPrimaryKey());
        TestUtils.assertTrueResponseSuccess(cargoLotVan(req1, 80D, false, YARD_POS));

        BizRequest req2 = new BizRequest(_user);
        // The damaged lot's key replaces the second discharged lot.
        req2.setParameter(lotField, dmgLotGkey[0]);
        req2.setParameter(cvGkey, truckVisitDetails.getPrimaryKey());
        TestUtils.assertTrueResponseSuccess(cargoLotVan(req2, 20D, true, "CFS"));
        final Long tranGkey = checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 100D);
        sessionForYard1111().invokeRunnable(() -> {
            BizRequest bizRequest = new BizRequest(_user);
            bizRequest.setParameter(RoadField.TRAN_GKEY.toString(), new Long[]{tranGkey});
            boolean isPlanToYard = Boolean.TRUE.equals(bizRequest.getParameterValue(RoadBizMetafield.T_TRAN_PLAN_TO_YARD.toString()));
            List<Serializable> tranGKeyList = new ArrayList<Serializable>();
            BizResponse bizResponse = new BizResponse();
            _roadFacade.cancelTransactions(bizRequest, bizResponse);
        }).throwIfError();
        this.checkDbCancel(tranGkey);
    }

    /**
     * Sends an update of the given cargo lot, with the given quantity, through the given API.
     *
     * @throws BizViolation
     */
    private BizResponse cargoLotDevan(BizRequest inBizRequest, Double inQty, String inApi) throws BizViolation {

        // These arrays carry values into and out of the session lambda, because captured locals
        // must be effectively final.
        final Serializable[] carrierVisitGkey = new Serializable[1];
        final Serializable[] cargoLotGkey = new Serializable[1];
        cargoLotGkey[0] = (Serializable) inBizRequest.getParameterValue(InventoryCargoField.LOT_GKEY.getFieldId());
        sessionForYard1111().invokeRunnable(() -> {
            CargoLot cargoLot = CargoLot.hydrate(cargoLotGkey[0]);
            // If no lot is found, or it has no outbound visit, LOT_TO_VESSEL_VISIT is set to null.
            if (cargoLot != null) {
                carrierVisitGkey[0] = cargoLot.getOutboundCv() != null ? cargoLot.getOutboundCv().getPrimaryKey() : null;
            }
        }).throwIfError();

        FieldChanges fieldChanges = new FieldChanges();
        // The same quantity is set in both the move field and the lot quantity field.
        fieldChanges.setFieldChange(CargoBizMetafield.LOT_MOVE_QUANTITY, inQty);
        fieldChanges.setFieldChange(CargoBizMetafield.MC_CARGO_LOT_QUANTITY, inQty);
        fieldChanges.setFieldChange(CargoBizMetafield.IS_TRUCK_COMPLETE, Boolean.TRUE);

        // The vessel and yard positions are always the class constants. No position is taken from
        // the request.
        fieldChanges.setFieldChange(CargoBizMetafield.LOT_TO_VESSEL_POS_NAME, VES_POS);
        fieldChanges.setFieldChange(CargoBizMetafield.LOT_TO_YARD_POS_NAME, YARD_POS);

        fieldChanges.setFieldChange(CargoBizMetafield.LOT_TO_VESSEL_VISIT, carrierVisitGkey[0]);
        fieldChanges.setFieldChange(CargoMobileGuiMetafield.MC_CARGO_LOT_POSITION, YARD_POS);

        fieldChanges.setFieldChange(InventoryCargoField.LOT_GKEY, cargoLotGkey[0]);
        // Transaction and truck visit keys are copied from the request as given. If the request
        // lacks them, the value is null.
        fieldChanges.setFieldChange(CargoBizMetafield.LOT_TRAN_GKEY, inBizRequest.getParameterValue(CargoBizMetafield.LOT_TRAN_GKEY.getFieldId()));
        fieldChanges.setFieldChange(CargoBizMetafield.LOT_TV_GKEY, inBizRequest.getParameterValue(CargoBizMetafield.LOT_TV_GKEY.getFieldId()));

        // The mobile quantity field takes text. For example, 100D becomes "100.0", and a null
        // inQty becomes "null".
        fieldChanges.setFieldChange(CargoMobileGuiMetafield.MC_CARGO_LOT_QUANTITY, String.valueOf(inQty));

        BizRequest loadRequest = new BizRequest(_user);
        // The operation targets the CargoLot whose gkey was read from the request.
        CrudOperation crudOperation = new CrudOperation(null, 2,
                "CargoLot", fieldChanges, new Serializable[]{cargoLotGkey[0]});
        loadRequest.addCrudOperation(crudOperation);
        // The request is run under whatever API name the caller passes, and its response is
        // returned without being checked.
        BizResponse loadResponse = CrudDelegate.executeBizRequest(loadRequest, inApi);

        return loadResponse;
    }



}
