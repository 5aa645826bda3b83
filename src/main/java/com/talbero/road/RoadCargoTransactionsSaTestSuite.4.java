package com.talbero.road;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.cargo.CargoBizMetafield;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.cargo.business.model.CargoLotBulk;
import com.talbero.cargo.business.model.CargoLotIdentified;
import com.talbero.cargo.business.model.PackageType;
import com.talbero.cargo.business.model.ProductType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.presentation.RoadDelegate;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Gate tests for general-cargo transactions run at yard 1111: BL and cargo lot setup, manifest,
 * discharge, and truck transaction submission.
 */
public class RoadCargoTransactionsSaTestSuite extends RoadBaseTestCase {

    /**
     * Not final: the flex-field test switches it to "GENCARGO" and restores it in its finally
     * block, so other tests in the suite keep seeing "CARGOGATE".
     */
    private static String GATE_ID = "CARGOGATE";
    private RoadFacade _roadFacade;
    private UserContext _user;
    private TruckVisitDetails _tvd;
    private TruckTransaction _tTran;
    private TruckTransaction _tTran2;
    private static final Logger LOGGER = Logger.getLogger(RoadCargoTransactionsSaTestSuite.class.getName());

    /*
    Test to copy specific flex field on Transaction to Unit after completion
     */
    public void testGateTransactionFlexFieldCopiedToUnit() throws Exception {
        String gateConfigFile = "GenCargoGateConfiguration.xml";
        String gateName = "GENCARGO";
        String unitId = null;
        String flexStr = "LGKFLEXTEST";
        String blId = ArgoTestUtil.getUniqueId("DOBL", 4);
        CargoLot crgLot = null;
        BillOfLading bl = null;
        BlItem blItem = null;
        Long tranGkey = null;
        String oldGateConfigName = null;
        Gate cargoGate = null;
        Long lotGkey = null;
        String cvId = ArgoTestUtil.getUniqueId("ASKVV", 3);
        Serializable truckVisitGkey = null;
        Serializable cargoSOGkey = null;
        // One generated id serves as truck, license and driver values for the visit.
        String trkId = getUniqueId("LGT", 3);
        try {
            startHibernateAtYard1111();
            oldGateConfigName = GATE_ID;
            GATE_ID = "GENCARGO";
            String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
            assert xmlStr != null;
            GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(GATE_ID, xmlStr);
            assertNotNull("GateConfiguration not found", gateConfig);
            cargoGate = Gate.findOrCreateGateById(GATE_ID, GATE_ID, gateConfig);
            assertNotNull("Gate not found", cargoGate);
            TruckingCompany tc = findOrcreateTruckingCompany();
            ScopedBizUnit lp = LineOperator.findOrCreateLineOperator("LGK");
            VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
            CarrierVisit cv = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(), "TOS", getVslService1().getSrvcId(), "LGK", cvId, cvId, cvId, cvId, cvId, cvId, cvId, null);
            assertNotNull("CarrierVisit not found", cv);
            // The visit is moved to INBOUND and arrived before the BL, lot and manifest are built
            // against it.
            cv.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
            cv.arriveToFacility(null);
            ProductType prdt = ProductType.findOrCreateProductType("WHEAT", "Wheat grains", "GR007");
            bl = BillOfLading.findOrCreateBillOfLading(blId, lp, UnitCategoryEnum.IMPORT, cv, DataSourceEnum.TESTING);
            FieldChanges fc = new FieldChanges();
            // 05D is the decimal double 5.0, not octal. It matches the lot quantity of 5 and the
            // move quantities below.
            fc.setFieldChange(InventoryCargoField.BLITEM_QUANTITY, null, 05D);
            fc.setFieldChange(InventoryCargoField.BLITEM_PRODUCT_TYPE, prdt);
            blItem = BlItem.createBlItem(bl, Commodity.findOrCreateCommodity("GRAINS"), PackageType.findOrCreatePackageType("PALATTE", "Palette Package"), false, fc);
            // The BL item is committed in its own session. The lot is then created against it in a
            // fresh one.
            endHibernate();

            startHibernateAtYard1111();
            // The BL item is passed as both arguments with quantity 5, the full BL item quantity.
            crgLot = CargoLotBulk.createCargoLot(blItem, blItem, 5D, true);
            lotGkey = crgLot.getLotGkey();
            endHibernate();

            //Manifest the lot.
            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(CargoBizMetafield.LOT_MANIFEST_TO_VESSEL_ID, cv.getCvGkey());
            changes.setFieldChange(CargoBizMetafield.LOT_MANIFEST_TO_VESSEL_SLOT, "121212");
            changes.setFieldChange(CargoBizMetafield.LOT_MOVE_QUANTITY, 5D);
            UserContext testUser = getTestUserContextAtYrd1111();
            BizRequest request = new BizRequest(testUser);
            CrudOperation crud = new CrudOperation(null, 2, "CargoLot", changes, null);
            // This array is reused for the discharge. Its single slot is overwritten with the
            // vessel lot's key, and later the yard lot's key. If no lot matches, it keeps the
            // originally created lot's key.
            Serializable[] primaryKeys = new Serializable[]{lotGkey};
            crud.setPrimaryKeys(primaryKeys);
            request.addCrudOperation(crud);
            // Runs between sessions, as the delegate call does its own persistence.
            BizResponse response = CrudDelegate.executeBizRequest(request, "cargoLotManifestVessel");
            assertTrueResponseSuccess(response);

            startHibernateAtYard1111();
            // The original lot is replaced by position-specific lots. If several are on the
            // vessel, the last one in list order wins. If none are, unitId stays null.
            List cargoLotList = findIdCargoLotsByPosition(blItem);
            if (!cargoLotList.isEmpty()) {
                for (int i = 0; i < cargoLotList.size(); i++) {
                    CargoLot cargoLot = (CargoLot) cargoLotList.get(i);
                    if (LocTypeEnum.VESSEL.equals(cargoLot.getLocType())) {
                        primaryKeys[0] = cargoLot.getPrimaryKey();
                        unitId = cargoLot.getLotGoods().getGdsUnit().getUnitId();
                    }
                }
            }
            endHibernate();
            //Discharge the lot.
            changes = new FieldChanges();
            changes.setFieldChange(CargoBizMetafield.LOT_TO_YARD_POS_NAME, "DB95");
            changes.setFieldChange(CargoBizMetafield.LOT_MOVE_QUANTITY, 5D);
            request = new BizRequest(testUser);
            crud = new CrudOperation(null, 2, "CargoLot", changes, null);
            crud.setPrimaryKeys(primaryKeys);
            request.addCrudOperation(crud);
            response = CrudDelegate.executeBizRequest(request, "cargoLotDischarge");
            assertTrueResponseSuccess(response);

            startHibernateAtYard1111();
            // The unit id comes from the lot now in the yard. The gate transaction and the final
            // lookup both depend on it.
            cargoLotList = findIdCargoLotsByPosition(blItem);
            if (!cargoLotList.isEmpty()) {
                for (int i = 0; i < cargoLotList.size(); i++) {
                    CargoLot cargoLot = (CargoLot) cargoLotList.get(i);
                    if (LocTypeEnum.YARD.equals(cargoLot.getLocType())) {
                        primaryKeys[0] = cargoLot.getPrimaryKey();
                        unitId = cargoLot.getLotGoods().getGdsUnit().getUnitId();
                    }
                }
            }
            endHibernate();

            //Create Truck Visit for Gate Transaction
            startHibernateAtYard1111();
            TruckVisitDetails tvd = createTruckVisit(trkId, trkId, trkId, trkId);
            truckVisitGkey = tvd.getPrimaryKey();
            FieldChanges fields = new FieldChanges();
            fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DB");
            fields.setFieldChange(RoadField.TRAN_UNIT_ID, unitId);
            fields.setFieldChange(RoadField.TRAN_BL, bl.getBlGkey());
            fields.setFieldChange(RoadField.TRAN_BL_ITEM, blItem.getBlitemGkey());
            fields.setFieldChange(RoadField.TRAN_BL_ITEM_QTY, 5D);
            String tcVal = tc.getBzuGkey().toString();
            fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
            fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
            fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, truckVisitGkey);
            fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
            fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
            // The value is set on the transaction, not the unit. The assertion on the unit's flex
            // string 09 only passes if the ApplyFlexFieldsToUnit task copies it across, and the
            // literal must stay equal to the one asserted.
            fields.setFieldChange(InventoryField.UNIT_FLEX_STRING09, "LGKFLEXTEST");
            BizRequest req = new BizRequest(_user);
            crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
            req.addCrudOperation(crud);
            // Stage "Ingate" and gate "GENCARGO" must match the stage and gate used in the task
            // include/exclude calls below.
            req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "Ingate");
            req.setParameter(RoadField.GATE_ID.getFieldId(), "GENCARGO");

            // Task setup must happen before the submit. It adds ApplyFlexFieldsToUnit to Ingate DB
            // transactions on this gate and removes CreateDocument from them.
            RoadTestUtils.includeTask(cargoGate, false, "Ingate", TranSubTypeEnum.DB, "ApplyFlexFieldsToUnit", null);
            RoadTestUtils.excludeTask(cargoGate, false, "Ingate", TranSubTypeEnum.DB, "CreateDocument");

            response = new BizResponse();
            _roadFacade.submitTransaction(req, response);
            tranGkey = (Long) response.getCreatedPrimaryKey();
            displayResponse(response);

            startHibernateAtYard1111();
            // Load the cargo lot and validate the flex field on its unit
            UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");

            // The lot is looked up by the unit id captured from the yard lot, so this fails if the
            // discharge produced no yard lot.
            CargoLot lot = CargoLot.findCargoLotById(unitId);
            assertNotNull(lot);
            Unit unit = lot.getLotGoods().getGdsUnit();
            assertEquals("The flex field is not updated to Unit ", "LGKFLEXTEST", unit.getUnitFlexString09());
            endHibernate();
        } finally {
            //Restore the gate id.
            GATE_ID = oldGateConfigName;
        }
    }

    /**
     * Returns the non-default lots whose inbound BL item is the given one. The list may be empty.
     */
    private List findIdCargoLotsByPosition(BlItem inInboundBlItem) {
        DomainQuery dq = QueryUtils.createDomainQuery("CargoLot")
                .addDqPredicate(PredicateFactory.eq(InventoryCargoField.LOT_BLITEM_INBOUND, inInboundBlItem.getBlitemGkey()))
                .addDqPredicate(PredicateFactory.eq(InventoryCargoField.LOT_IS_DEFAULT_LOT, false));
        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

    /**
     * Does nothing when no identified lot exists for this BL item and unit id.
     */
    private void purgeBlCargoLot(BlItem inBlItem, String inUnitId) {
        CargoLotIdentified lot = CargoLotIdentified.findCargoLot(inBlItem, inUnitId);
        if (lot != null) {
            lot.purge();
        }
    }

    /**
     * Reloads _tran2 by key in a yard session and cancels it unless it is already cancelled. Any
     * exception is ignored, so this never fails the caller. _tTran is overwritten with the loaded
     * transaction.
     */
    public void cancelTransaction() {
        sessionForYard1111().invokeRunnable(() -> {
            RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
            try {
                _tTran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, _tTran2.getTranGkey());
                if (_tTran != null && !_tTran.getTranStatus().equals(TranStatusEnum.CANCEL)) {
                    rm.cancelTruckTransaction(_tTran);
                }
            } catch (Exception e) {
            }
        });
    }

    /**
     * Runs in the caller's session. A transaction already in CANCEL is left alone. A BizViolation
     * from the cancel fails the test.
     */
    public void cancelTransaction(TruckTransaction inTran) {
        RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
        if (inTran != null && !inTran.getTranStatus().equals(TranStatusEnum.CANCEL)) {
            try {
                rm.cancelTruckTransaction(inTran);
            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }
        }
    }

    /**
     * Needs _tvd and _user set beforehand. It expects the submit to report exactly one SEVERE
     * message.
     */
    public void failTransaction() {
        TruckingCompany tc = findOrcreateTruckingCompany();
        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RM");
        fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
        fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
        fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, _tvd.getCvdGkey());
        fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
        fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
        fields.setFieldChange(MetafieldIdFactory.valueOf("tranCtrDmgFlag"), Boolean.FALSE);
        fields.setFieldChange(MetafieldIdFactory.valueOf("tranBundle"), Boolean.FALSE);
        BizRequest req = new BizRequest(_user);
        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
        req.addCrudOperation(crud);
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
        req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

        BizResponse response = RoadDelegate.executeBizRequest(req, "rodSubmitTransaction");
        displayResponse(response);
        assertEquals("The error Count doesnt match.", response.getMessageCount(MessageLevel.SEVERE), 1);
    }

    /**
     * test new DI transaction
     *
     * @throws Exception
     */
    public void notestCreateDITruckTransaction() throws Exception {
        TruckVisitDetails tvd = createTruckVisit(GATE_ID, "office");
        CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
        Container ctr = findOrCreateTestContainer("NAVD1231221", "2200");
        // The import unit sits in the yard at Y54.1 with last free day set to now. Its routing
        // group ICD is what the transaction's group id is checked against.
        Unit unit1 = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", someVessel, tvd.getCvdCv());
        unit1.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
        UnitFacilityVisit ufv = unit1.getUnitActiveUfvNowActive();
        ufv.setFieldValue(InventoryField.UFV_LAST_FREE_DAY, ArgoUtils.timeNow());

        Group unitGroup = Group.findOrCreateGroup("ICD");
        assertNotNull("Group not created ", unitGroup);
        unit1.getUnitRouting().setRtgGroup(unitGroup);

        HibernateApi.getInstance().save(unit1);

        Container ctnr = Container.findContainer("NAVD1231221");
        assertNotNull("unable to find the container ", ctnr);
        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, "NAVD1231221");
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DI");
        fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
        fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
        fields.setFieldChange(RoadField.TRAN_NOTES, "QACTR#NAVD1231221");

        BizRequest req = new BizRequest(_user);
        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
        req.addCrudOperation(crud);
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
        req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

        BizResponse response = new BizResponse();
        _roadFacade.submitTransaction(req, response);
        displayResponse(response);

        assertFalse("Failed to create DI truck transaction--severe messages encountered.", response.containsMessageLevel(MessageLevel.SEVERE));
        final Long tranGkey = (Long) response.getCreatedPrimaryKey();
        // The check uses a fresh yard session so the transaction is read back as stored.
        sessionForYard1111().invokeRunnable(() -> {
            TruckTransaction truckTran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class,
                    tranGkey);
            assertNotNull("Gate Transaction GroupID is not found", truckTran.getTranGroupId());
        });
    }

    /**
     * Uses the current user's time zone and the Argo clock. DAY_OF_YEAR rolls across the year
     * boundary, so 1 January gives 31 December of the year before.
     */
    public static Date yesterday() {
        TimeZone timeZone = ContextHelper.getThreadUserContext().getTimeZone();
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(ArgoUtils.timeNowMillis());
        calendar.add(Calendar.DAY_OF_YEAR, -1);

        return calendar.getTime();
    }

    //create a truck visit
    private TruckVisitDetails createTruckVisit(String inGateId, String inNextStageId) throws Exception {
        LOGGER.info("****************** createTruckVisit() called with gateId=" + inGateId + ", nextStageId=" + inNextStageId);

        TruckingCompany tc = findOrcreateTruckingCompany();
        Gate gate = findGate();
        GateLane gateLane = findOrCreateGateLane();
        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, "LICNBR111");
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, "D2103546");
        // One lane serves as both entry and exit lane.
        fields.setFieldChange(RoadField.TVDTLS_ENTRY_LANE, gateLane.getPrimaryKey());
        fields.setFieldChange(RoadField.TVDTLS_EXIT_LANE, gateLane.getPrimaryKey());
        fields.setFieldChange(RoadField.TVDTLS_GATE, gate.getGateGkey());
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, "Bob");
        fields.setFieldChange(RoadField.TVDTLS_CREATED, getDate());
        fields.setFieldChange(RoadField.TVDTLS_CREATOR, _user.getUserId());
        fields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, tc.getBzuGkey());
        fields.setFieldChange(ArgoField.CVD_DATA_SOURCE, DataSourceEnum.TESTING);
        BizRequest req = new BizRequest(_user);
        CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fields, null);
        req.addCrudOperation(crud);
        req.setParameter(RoadField.GATE_ID.getFieldId(), inGateId);
        req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), inNextStageId);

        BizResponse response = new BizResponse();
        _roadFacade.createTruckVisit(req, response);
        displayResponse(response);
        // Hibernate get returns null when no row has that key, so callers can get null back if
        // creation failed.
        TruckVisitDetails tvd = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, response.getCreatedPrimaryKey());

        return tvd;
    }

    //display the response messages
    private void displayResponse(BizResponse inResponse) {
        // Logged at warn so the response shows up under stricter log levels.
        LOGGER.warn(inResponse.toString());
    }

    /**
     * Uses the JVM default time zone and the system clock, unlike yesterday().
     */
    public static Date getDate() {
        Calendar cal = Calendar.getInstance();
        return cal.getTime();
    }

}
