package com.talbero.road.business;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BulkUnitEnum;
import com.talbero.argo.business.atoms.CalendarTypeEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.calendar.ArgoCalendar;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.cargo.business.api.CargoManager;
import com.talbero.cargo.business.atoms.CargoDamageSeverityEnum;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoDamage;
import com.talbero.cargo.business.model.CargoDamageType;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.cargo.business.model.CargoLotBulk;
import com.talbero.cargo.business.model.PackageType;
import com.talbero.cargo.business.model.ProductType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.FieldValue;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.StorageRule;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.serviceorders.CargoServiceOrder;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.breakbulk.ApplyCargoDamages;
import com.talbero.road.business.adaptor.breakbulk.LoadBreakBulkCargoOnTruck;
import com.talbero.road.business.adaptor.breakbulk.RejectCargoRequestedNotAtFacility;
import com.talbero.road.business.adaptor.breakbulk.RejectCargoRequestedNotFound;
import com.talbero.road.business.adaptor.breakbulk.RejectCargoRequestedNotInYard;
import com.talbero.road.business.adaptor.breakbulk.UnloadBreakBulkCargoFromTruck;
import com.talbero.road.business.adaptor.container.RejectContainerLineStorageOwed;
import com.talbero.road.business.adaptor.container.RejectContainerStorageOwed;
import com.talbero.road.business.adaptor.container.RejectWrongGate;
import com.talbero.road.business.adaptor.document.LogCargoPickupMission;
import com.talbero.road.business.adaptor.transaction.RejectDuplicateTransaction;
import com.talbero.road.business.adaptor.unit.CreateBreakbulkUnit;
import com.talbero.road.business.adaptor.unit.RejectPinNbrMismatch;
import com.talbero.road.business.adaptor.unit.RejectPinNbrNotAssigned;
import com.talbero.road.business.adaptor.unit.RejectPinNbrNotEntered;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.vessel.business.atoms.StowageSchemeEnum;
import com.talbero.vessel.business.atoms.VesselTypeEnum;
import com.talbero.vessel.business.operation.Vessel;
import com.talbero.vessel.business.operation.VesselClass;
import com.talbero.vessel.business.schedule.VesselVisitDetails;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * This class contains the implementation of the Junit tests for testing the BreakBulk Business Tasks
 *
 */

public class RoadBreakBulkBusinessTasksSaTestSuite extends BaseArgoTestCase {
    /**
     * Constructor is required to invoke its super class.
     *
     * @param inS a unique name of this test class.
     */
    public RoadBreakBulkBusinessTasksSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Collect all test cases in this TestSuite.
     * This is a requirement for a Junit Test.
     */
    public static Test suite() {
        // JUnit 3 collects every public no-argument method whose name starts with "test".
        return new TestSuite(com.talbero.road.business.RoadBreakBulkBusinessTasksSaTestSuite.class);
    }

    /**
     * Initializes test data and contexts, and hence this method is
     * invoked at the beginning of the test.
     */
    @Override
    protected void setUp() throws Exception {
        // The base setUp runs first. Everything created below is done as the yard 1111 test user.
        super.setUp();
        _user = getTestUserContextAtYrd1111();
        startHibernateWithUser(_user);

        // Create test vessel visit and cargo damage type
        _vesselVisit = createTestVesselVisit(CV_ID, "POPEYE");

        // The damage type is looked up first, so repeated runs reuse the same active "DMG1" type.
        _cargoDamageType = findCargoDamageType();
        if(_cargoDamageType == null){
            _cargoDamageType = createCargoDamageType();
        }

        // Ending the session commits the vessel visit, so each test can reach it from sessions of
        // its own.
        endHibernate();

    }

    /**
     * Cleans up caches, sessions, and other states that potentially might
     * affect other tests in this TestSuite. For safety, this is called at
     * the end of the test.
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Test Condition: The requested BlItem has its cargo lot in a yard of another facility.
     * Expected output: The cargo lot in the current yard passes; the cargo lot in the other yard returns an error.
     */
    public void testCargoRequestedNotAtFacility() {
        cleanUpData();
        // Create a BlItem to picked up
        BillOfLading bl = null;
        BlItem blItem = null;
        CargoLotBulk cargoLotBulk = null;
        // Create BL, BLItem
        startHibernateAtYard1111();
        bl = createBl(BL_NBR);
        blItem = createBlItem(bl);
        // purge cargo lots from this BlItem
        purgeCargoLots(blItem);
        // Create a cargo lot in the yard
        cargoLotBulk = createCargoLotBulkInYard(blItem, "B221G.1");
        Gate gt = createGate(GATE_ID, "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR, TRKC_ID);
        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DB);
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);
        // Set Bl and BlItem in to tran
        dao.getTran().setTranBl(bl);
        dao.getTran().setTranBlItem(blItem);
        // Execute the RejectCargoRequestedNotAtFacility rule. It should pass
        try {
            new RejectCargoRequestedNotAtFacility().execute(dao);
            // The passing case runs first. The later check only asserts that the message is
            // present.
            assertFalse("RejectCargoRequestedNotAtFacility should Fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CARGO_REQUESTED_NOT_AT_THE_FACILITY));
        } catch (BizViolation inBizViolation) {
            failOnException("RejectCargoRequestedNotAtFacility failed due to Exception ", inBizViolation);
        }
        endHibernate();
        // Now create the Cargo Lot in Yard 1121
        startHibernateAtYard1121();

        // Create BL, BLItem
        bl = createBl(BL_NBR);
        blItem = createBlItem(bl);
        // purge cargo lots from this BlItem
        purgeCargoLots(blItem);
        // This BlItem's lot is created while yard 1121 is the thread yard. Checking it from yard
        // 1111 below should raise the not-at-facility message.
        cargoLotBulk = createCargoLotBulkInYard(blItem, "B221G.1");
        endHibernate();

        // Back to Yard 1111
        startHibernateAtYard1111();
        //Set Bl and BlItem in to tran
        dao.getTran().setTranBl(bl);
        // The transaction and holder were built in the yard 1111 session above and are reused
        // here, with only the BL and BlItem swapped.
        dao.getTran().setTranBlItem(blItem);
        try {
            new RejectCargoRequestedNotAtFacility().execute(dao);
            assertTrue("RejectCargoRequestedNotAtFacility should not Fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CARGO_REQUESTED_NOT_AT_THE_FACILITY));
        } catch (BizViolation inBizViolation) {
            failOnException("RejectCargoRequestedNotAtFacility failed due to Exception ", inBizViolation);
        }
        endHibernate();
    }


    /**
     * Test Condition: The requested BlItem has its cargo lot on a vessel instead of in the yard.
     * Expected output: The cargo lot in the yard passes; the cargo lot on the vessel returns an error.
     */
    public void testCargoRequestedNotInYard() {
        cleanUpData();
        // Create a BlItem to picked up
        BillOfLading bl = null;
        BlItem blItem = null;
        CargoLotBulk cargoLotBulk = null;
        // Create BL, BLItem
        startHibernateAtYard1111();
        bl = createBl(BL_NBR);
        blItem = createBlItem(bl);
        // purge cargo lots from this BlItem
        purgeCargoLots(blItem);
        // Create a cargo lot with Bulk quantity , 100.0 in yard
        cargoLotBulk = createCargoLotBulkInYard(blItem, "B221G.1");
        cargoLotBulk.updateLotQuantity(LOT_QUANTITY);
        Gate gt = createGate(GATE_ID, "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR, TRKC_ID);
        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DB);
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);
        // Set Bl and BlItem in to tran
        dao.getTran().setTranBl(bl);
        dao.getTran().setTranBlItem(blItem);
        // Execute the RejectCargoRequestedNotInYard rule. It should pass
        try {
            new RejectCargoRequestedNotInYard().execute(dao);
            // The lot is in the current yard, so no not-in-yard message is expected. This check
            // has to run before the vessel case adds the message.
            assertFalse("RejectCargoRequestedNotInYard should Fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CARGO_REQUESTED_NOT_IN_THE_YARD));
        } catch (BizViolation inBizViolation) {
            failOnException("RejectCargoRequestedNotInYard failed due to Exception ", inBizViolation);
        }
        endHibernate();
        // Now create the Cargo Lot on vessel
        startHibernateAtYard1111();
        // Create BL, BLItem
        bl = createBl(BL_NBR);
        blItem = createBlItem(bl);
        // purge cargo lots from this BlItem
        purgeCargoLots(blItem);
        // The lot sits on the generic vessel visit at slot "V221G.2", not in a yard, so the
        // not-in-yard message is expected.
        cargoLotBulk = createCargoLotBulkOnVessel(blItem);
        cargoLotBulk.updateLotQuantity(LOT_QUANTITY);

        //Set Bl and BlItem in to tran
        dao.getTran().setTranBl(bl);
        dao.getTran().setTranBlItem(blItem);
        try {
            new RejectCargoRequestedNotInYard().execute(dao);
            assertTrue("RejectCargoRequestedNotInYard should not Fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CARGO_REQUESTED_NOT_IN_THE_YARD));
        } catch (BizViolation inBizViolation) {
            failOnException("RejectCargoRequestedNotInYard failed due to Exception ", inBizViolation);
        }
        endHibernate();
    }

    /**
     * Test Condition: The requested BlItem has no cargo lots.
     * Expected output: An error is returned.
     */
    public void testCargoRequestedDoesNotExist() {
        cleanUpData();
        // Create a BlItem to picked up
        BillOfLading bl = null;
        BlItem blItem = null;
        CargoLotBulk cargoLotBulk = null;
        // Create BL, BLItem
        startHibernateAtYard1111();
        bl = createBl(BL_NBR);
        blItem = createBlItem(bl);
        // purge cargo lots from this BlItem
        purgeCargoLots(blItem);
        // Do not create a cargo lot.
        Gate gt = createGate(GATE_ID, "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR, TRKC_ID);
        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DB);
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);
        // Set Bl and BlItem in to tran
        dao.getTran().setTranBl(bl);
        dao.getTran().setTranBlItem(blItem);
        // Execute the RejectCargoRequestedNotFound rule. It should pass
        try {
            new RejectCargoRequestedNotFound().execute(dao);
            assertTrue("RejectCargoRequestedNotFound should not Fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CARGO_ITEM_REQUESTED_QTY_NOT_FOUND));
        } catch (BizViolation inBizViolation) {
            failOnException("RejectCargoRequestedNotFound failed due to Exception ", inBizViolation);
        }

    }

    /**
     * Test Condition: A BlItem request gate attempts to move more quantity than available.
     * Expected output: If requested quantity moved for a BLItem is more than is
     * actually available at a facility, reject the truck transaction and add error
     * message to message collector
     */
    public void testCargoRequestedNotFoundByQty() {
        cleanUpData();
        // Create a BlItem to picked up
        BillOfLading bl = null;
        BlItem blItem = null;
        CargoLotBulk cargoLotBulk = null;
        // Create BL, BLItem
        String defaultCargoLotId = null;
        String vesselSlot = "V2";
        // Builds the BL and BlItem with a default lot of 100.0. The steps below manifest all 100.0
        // on the vessel at slot "V2" and discharge all 100.0 to yard position "E01.1". That 100.0
        // in the yard is the quantity the requested amounts are measured against.
        CargoLot defaultLot = createBlBlItemForVessel(BL_NBR5,  UnitCategoryEnum.IMPORT,100.0);
        defaultCargoLotId = defaultLot != null ? defaultLot.getLotId() : null;
        startHibernateAtYard1111();
        CargoManager cargoManager = (CargoManager)Roastery.getBean("cargoManager");

        // The BlItem is reloaded by gkey because createBlBlItemForVessel ended its own session.
        blItem = (BlItem)HibernateApi.getInstance().load(BlItem.class,_blItemGkey);
        CargoLot defaultCargoLot = CargoLot.findIdentifiedCargoLotById(defaultCargoLotId);
        bl = blItem.getBlitemBl();
        if(defaultCargoLot == null){
            try {
                defaultCargoLot = cargoManager.initializeCargoLotForBlItem(blItem);
            } catch (BizViolation inBizViolation) {
                failOnException("Default Cargo Lot could not be created:", inBizViolation);
            }
        }

        CargoLot manifestedLot = null;
        try {
            // Manifests the full 100.0 on the test vessel visit. The quantity must not exceed what
            // the default lot holds.
            manifestedLot = cargoManager.manifestCargoLotOnVessel(_vesselVisit.getCvId(),vesselSlot,defaultCargoLot,100.00);
        } catch (BizViolation inBizViolation) {
            failOnException("Cargo Lot could not be manifested:", inBizViolation);
        }
        LocPosition yardPos = null;
        Yard yard = ContextHelper.getThreadYard();
        try {
            yardPos = LocPosition.createYardPosition(yard, "E01.1", null, EquipBasicLengthEnum.BASIC20, true);
        }
        catch (BizViolation bv) {
            failOnException("Could not create yard position", bv);
        }

        CargoLot unloadToLot = null;
        try {
            // Discharging the full 100.0 leaves the BlItem's cargo in the yard, which is where the
            // quantity rule looks.
            unloadToLot = cargoManager.dischargeCargoLot(yardPos, manifestedLot,100.00);
        } catch (BizViolation inBizViolation) {
            failOnException("Cargo Lot could not be manifested:", inBizViolation);
        }


        Gate gt = createGate(GATE_ID, "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR, TRKC_ID);
        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DB);
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);
        // Set Bl and BlItem in to tran
        dao.getTran().setTranBl(bl);
        dao.getTran().setTranBlItem(blItem);
        dao.getTran().setTranBlItemQtyMoved(BL_QUANTITY_LESS);
        // Execute the RejectCargoRequestedNotFound rule. It should pass
        try {
            // The order matters. The collector is only ever checked for the message's presence, so
            // this passing case has to run before the failing one. Here 50.0 is requested against
            // the 100.0 discharged into the yard.
            new RejectCargoRequestedNotFound().execute(dao);
            assertFalse("RejectCargoRequestedNotFound should Fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CARGO_ITEM_REQUESTED_QTY_NOT_FOUND));
        } catch (BizViolation inBizViolation) {
            failOnException("RejectCargoRequestedNotFound failed due to Exception ", inBizViolation);
        }

        // 150.0 requested against 100.0 available in the yard, so the rule should now add the
        // not-found message.
        dao.getTran().setTranBlItemQtyMoved(BL_QUANTITY_MORE);
        // Execute the RejectCargoRequestedNotFound rule. It should not pass
        try {
            new RejectCargoRequestedNotFound().execute(dao);
            assertTrue("RejectCargoRequestedNotFound should not Fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CARGO_ITEM_REQUESTED_QTY_NOT_FOUND));
        } catch (BizViolation inBizViolation) {
            failOnException("RejectCargoRequestedNotFound failed due to Exception ", inBizViolation);
        }

        endHibernate();

    }

    /**
     * Test Condition: The cargo pickup mission logs an info message on the user message collector
     * that lists the locations of the cargo lots of the BlItem.
     */
    public void testCargoPickupMissionStatement() {
        cleanUpData();
        // Create a BlItem to picked up
        BillOfLading bl = null;
        BlItem blItem = null;
        CargoLotBulk cargoLotBulk1 = null;
        CargoLotBulk cargoLotBulk2 = null;
        CargoLotBulk cargoLotBulk3 = null;
        String cargoLotLocStr1 = "B221G.1";
        String cargoLotLocStr2 = "B221G.2";
        String cargoLotLocStr3 = "B221G.3";
        String usrInfoMsgStr = null;
        String combinedCrgLocListStr = null;
        // Create BL, BLItem
        startHibernateAtYard1111();
        bl = createBl(BL_NBR);
        blItem = createBlItem(bl);
        // purge cargo lots from this BlItem
        purgeCargoLots(blItem);
        // Now Create 3 Cargo Lots in Yard 1111
        cargoLotBulk1 = createCargoLotBulkInYard(blItem, cargoLotLocStr1);
        if (cargoLotBulk1 != null) {
            cargoLotBulk1.updateLotQuantity(LOT_QUANTITY);
            HibernateApi.getInstance().saveOrUpdate(cargoLotBulk1);
        }

        cargoLotBulk2 = createCargoLotBulkInYard(blItem, cargoLotLocStr2);
        if (cargoLotBulk2 != null) {
            cargoLotBulk2.updateLotQuantity(LOT_QUANTITY);
            HibernateApi.getInstance().saveOrUpdate(cargoLotBulk2);
        }

        cargoLotBulk3 = createCargoLotBulkInYard(blItem, cargoLotLocStr3);
        if (cargoLotBulk3 != null) {
            cargoLotBulk3.updateLotQuantity(LOT_QUANTITY);
            HibernateApi.getInstance().saveOrUpdate(cargoLotBulk3);
        }

        // The list is expected in creation order, joined with ", ".
        combinedCrgLocListStr = cargoLotLocStr1 + ", " + cargoLotLocStr2 + ", " + cargoLotLocStr3;

        Gate gt = createGate(GATE_ID, "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR, TRKC_ID);
        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DB);
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);
        // Set Bl and BlItem in to tran
        dao.getTran().setTranBl(bl);
        dao.getTran().setTranBlItem(blItem);
        // The pickup mission is expected to list the locations of all three lots of this BlItem.
        new LogCargoPickupMission().execute(dao);
        assertTrue("LogCargoPickupMission should not Fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__MISSION_CARGO_PICKUP));

        // Validate user message collector information
        MessageCollector mc = RoadBizUtil.getMessageCollector();

        // Only the first INFO message is read, so the mission statement has to be the first INFO
        // message in the collector. If no INFO message is present, usrInfoMsgStr stays null and
        // the substring call below throws. The substring takes characters 30 to 54, which is 55 -
        // 30 = 25 characters. That matches the length of "B221G.1, B221G.2, B221G.3" (7 + 2 + 7 +
        // 2 + 7 = 25). The cut only lines up while the message text before the list stays exactly
        // 30 characters long.
        List infoMessages = mc.getMessages(MessageLevel.INFO);
        Iterator msgItr = infoMessages.iterator();
        if (msgItr.hasNext()) {
            UserMessage infoMsg = (UserMessage)msgItr.next();
            usrInfoMsgStr = infoMsg.toString();
        }

        // Get the cargo lot location list from the returned message, characters 30 to 54
        String missionCrgLocListStr = usrInfoMsgStr.substring(30, 55);

        // For a test case having 3 items, combinedCrgLocListStr "B221G.1, B221G.2, B221G.3"
        assertEquals("Comparing cargo lot locations list", missionCrgLocListStr, combinedCrgLocListStr);

        endHibernate();
    }


    /**
     * Test Condition: Outbound cargo lots of the BlItem reside in a yard other than the one of the transaction's gate.
     * Expected output: Cargo lots in the gate's yard pass; cargo lots in another yard return an error.
     */
    public void testOutboundCargoRequestedAtWrongGate() {
        cleanUpData();
        // Create a BlItem to picked up
        BillOfLading bl = null;
        BillOfLading bl2 = null;
        BlItem blItem = null;
        BlItem blItem2 = null;
        CargoLotBulk cargoLotBulk1 = null;
        CargoLotBulk cargoLotBulk2 = null;
        CargoLotBulk cargoLotBulk3 = null;
        // Scenario 1 Create a BL and associates Bl Item Cargo Lots
        // In yard 1121
        startHibernateAtYard1121();
        // create a gate
        Gate gt = createGate(GATE_ID, "MG Gate");
        endHibernate();

        startHibernateAtYard1121();

        // Create a gate;
        gt = createGate(GATE_ID, "MG Gate");

        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR, TRKC_ID);
        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DB);
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);

        // Create the Bill Of Lading with a cargo lot in 3 different locations with some slot position

        bl = createBl(BL_NBR);
        blItem = createBlItem(bl);
        // purge cargo lots from this BlItem
        purgeCargoLots(blItem);
        // Now Create 3 Cargo Lots in Yard 1121
        cargoLotBulk1 = createCargoLotBulkInYard(blItem, "B221G.1");
        if (cargoLotBulk1 != null) {
            cargoLotBulk1.updateLotQuantity(LOT_QUANTITY);
            HibernateApi.getInstance().saveOrUpdate(cargoLotBulk1);
        }

        cargoLotBulk2 = createCargoLotBulkInYard(blItem, "B221G.2");
        if (cargoLotBulk2 != null) {
            cargoLotBulk2.updateLotQuantity(LOT_QUANTITY);
            HibernateApi.getInstance().saveOrUpdate(cargoLotBulk2);
        }

        cargoLotBulk3 = createCargoLotBulkInYard(blItem, "B221G.3");
        if (cargoLotBulk3 != null) {
            cargoLotBulk3.updateLotQuantity(LOT_QUANTITY);
            HibernateApi.getInstance().saveOrUpdate(cargoLotBulk3);
        }

        //Set bl and blItem to the tran

        dao.getTran().setTranBl(bl);
        dao.getTran().setTranBlItem(blItem);

        // Gate and lots are both in yard 1121, so no not-in-yard-for-gate message is expected.
        new RejectWrongGate().execute(dao);
        assertFalse("RejectWrongGate should Fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CARGOLOT_NOT_IN_YARD_FOR_GATE));
        endHibernate();

        // Scenario 2 Create a BL and associates Bl Item Cargo Lots
        // In yard 1131
        startHibernateAtYard1131();

        // Create the Bill Of Lading with a cargo lot in 3 different locations with some slot position

        bl2 = createBl(BL_NBR2);
        blItem2 = createBlItem(bl2);
        // purge cargo lots from this BlItem
        purgeCargoLots(blItem2);
        // Create three CargoLots
        cargoLotBulk1 = createCargoLotBulkInYard(blItem2, "B221G.1");
        // Same three slot names as scenario 1, but these lots are created while yard 1131 is the
        // thread yard, so they belong to that yard.
        if (cargoLotBulk1 != null) {
            cargoLotBulk1.updateLotQuantity(LOT_QUANTITY);
            HibernateApi.getInstance().saveOrUpdate(cargoLotBulk1);
        }

        cargoLotBulk2 = createCargoLotBulkInYard(blItem2, "B221G.2");
        if (cargoLotBulk2 != null) {
            cargoLotBulk2.updateLotQuantity(LOT_QUANTITY);
            HibernateApi.getInstance().saveOrUpdate(cargoLotBulk2);
        }

        cargoLotBulk3 = createCargoLotBulkInYard(blItem2, "B221G.3");
        if (cargoLotBulk3 != null) {
            cargoLotBulk3.updateLotQuantity(LOT_QUANTITY);
            HibernateApi.getInstance().saveOrUpdate(cargoLotBulk3);
        }

        endHibernate();

        //Execute a Transaction and RejectWrongGate rule from yard 1121, second scenario.
        startHibernateAtYard1121();

        // Create a gate;
        gt = createGate(GATE_ID, "MG Gate");

        trkc = createTruckingCompany();
        tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR, TRKC_ID);
        tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DB);
        dao = new TransactionAndVisitHolder(tvdtls, tran);

        //Set bl and blItem to the tran

        dao.getTran().setTranBl(bl2);
        dao.getTran().setTranBlItem(blItem2);

        // All three lots of BL_NBR2 were created in yard 1131, but the transaction's gate is in
        // yard 1121.
        new RejectWrongGate().execute(dao);

        assertTrue("RejectWrongGate should not Fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CARGOLOT_NOT_IN_YARD_FOR_GATE));
        endHibernate();
    }

    /**
     * Test Condition: Inbound cargo lots of the BlItem are on the transaction truck, with the BL on vessel visits
     * created in different yards.
     * Expected output: The BL of the vessel visit created in the gate's yard passes; the other one returns an error.
     */
    public void testInboundCargoAtWrongGate() {
        cleanUpData();
        // Create a BlItem to picked up
        BillOfLading bl = null;
        BillOfLading bl2 = null;
        BlItem blItem = null;
        BlItem blItem2 = null;
        CargoLotBulk cargoLotBulk1 = null;
        Long cvGkey = null;
        // Scenario 1 Create a BL and associates Bl Item Cargo Lots
        // Inbound cargo. So it must be on a truck. Create the Bill Of Lading with a cargo lot on some truck site
        startHibernateAtYard1121();
        // create a gate
        Gate gt = createGate(GATE_ID, "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR, TRKC_ID);
        // A receive transaction, with the BL's cargo already on the truck rather than in the yard.
        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RB);
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);
        // Create a vessel visit
        VesselVisitDetails vvDetails2 = createVesselVisit("GCVFC2", "GCVLFC2", "GCVITFC2", "CSFC2", "GCVVFCY2");
        CarrierVisit cv2 = vvDetails2.getCvdCv();
        bl = createBl(BL_NBR4, cv2);
        blItem = createBlItem(bl);
        // purge cargo lots from this BlItem
        purgeCargoLots(blItem);
        cargoLotBulk1 = createCargoLotBulkOnTruck(blItem, tvdtls);
        if (cargoLotBulk1 != null) {
            cargoLotBulk1.updateLotQuantity(LOT_QUANTITY);
            HibernateApi.getInstance().saveOrUpdate(cargoLotBulk1);
        }

        //Set bl and blItem to the tran

        dao.getTran().setTranBl(bl);
        dao.getTran().setTranBlItem(blItem);

        // The BL's vessel visit was created in the same yard as the gate, so no wrong-gate message
        // is expected.
        new RejectWrongGate().execute(dao);
        assertFalse("RejectWrongGate should Fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__WRONG_GATE_FOR_CARGO));
        endHibernate();

        // Create another vessel visit in yard 1131
        startHibernateAtYard1131();
        // This vessel visit belongs to the facility of yard 1131, unlike the visit of the 1121
        // gate used below. That difference is what the wrong-gate check is expected to catch.
        VesselVisitDetails vvDetails3 = createVesselVisit("GCVFC3", "GCVLFC3", "GCVITFC3", "CSFC3", "GCVVFCY3");
        CarrierVisit cv3 = vvDetails3.getCvdCv();
        // Only the gkey survives the session switch. The carrier visit is reloaded from it in the
        // yard 1121 session below.
        cvGkey = cv3.getCvGkey(); //Store the Cv Gkey for indirect vessel visit association to the Bl.
        endHibernate();

        startHibernateAtYard1121();

        // Create a gate;
        gt = createGate(GATE_ID, "MG Gate");

        trkc = createTruckingCompany();
        tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR, TRKC_ID);
        tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RB);
        dao = new TransactionAndVisitHolder(tvdtls, tran);
        // Get the CarrierVisit from its gkey, because we closed previous hibernate session and opened a new one
        CarrierVisit cVisit = (CarrierVisit)HibernateApi.getInstance().load(CarrierVisit.class,cvGkey);

        bl2 = createBl(BL_NBR3, cVisit);
        blItem2 = createBlItem(bl2);
        // purge cargo lots from this BlItem
        purgeCargoLots(blItem2);
        cargoLotBulk1 = createCargoLotBulkOnTruck(blItem2, tvdtls);
        if (cargoLotBulk1 != null) {
            cargoLotBulk1.updateLotQuantity(LOT_QUANTITY);
            HibernateApi.getInstance().saveOrUpdate(cargoLotBulk1);
        }

        //Set bl and blItem to the tran

        dao.getTran().setTranBl(bl2);
        dao.getTran().setTranBlItem(blItem2);

        // The BL's vessel visit belongs to yard 1131's facility while the gate is in yard 1121, so
        // the rule should add the wrong-gate message.
        new RejectWrongGate().execute(dao);

        assertTrue("RejectWrongGate should not Fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__WRONG_GATE_FOR_CARGO));
        endHibernate();
    }

    /**
     * Test Condition: A breakbulk unit is created for a transaction only when both the BlItem and its quantity are set.
     */
    public void testCreateBreakbulkUnit() {
        cleanUpData();
        // Create a BlItem to picked up
        BillOfLading bl = null;
        BlItem blItem = null;
        String blNbr = "EXPBL1";
        String vesselSlot = "V1";

        // Create BL, BLItem associate cargo lots to the Bl Item
        String defaultCargoLotId = null;
        CargoLot defaultLot = createBlBlItemForVessel(blNbr,  UnitCategoryEnum.EXPORT,100.0);
        defaultCargoLotId = defaultLot != null ? defaultLot.getLotId() : null;
        startHibernateAtYard1111();
        CargoManager cargoManager = (CargoManager)Roastery.getBean("cargoManager");
        blItem = (BlItem)HibernateApi.getInstance().load(BlItem.class,_blItemGkey);
        bl = blItem.getBlitemBl();
        if (defaultLot == null) {
            try {
                defaultLot = cargoManager.initializeCargoLotForBlItem(blItem);
            } catch (BizViolation inBizViolation) {
                failOnException("Default Cargo Lot could not be created:", inBizViolation);
            }
        }
        // Create a Gate and transaction, do not set BlItem.
        Gate gt = createGate(GATE_ID, "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR, TRKC_ID);
        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RB);
        // This holder constructor also takes the gate and the transaction's stage id, which the
        // breakbulk rules in these tests are given.
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gt,tran.getTranStageId(),tvdtls,tran);
        dao.getTran().setTranBl(bl);
        //Rule should give error, because no blItem in the transaction
        try {
            // Each of the three runs adds one more required input: first no BlItem, then a BlItem
            // without quantity, then a quantity. The unit is expected only on the last run.
            new CreateBreakbulkUnit().execute(dao);
            assertTrue("CreateCreakbulkUnit should Fail becasue no nl item specified", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__BL_ITEM_REQUIRED_TO_CREATE_UNIT));
        } catch (BizViolation inBizViolation) {
            failOnException("LoadBreakBulkCargoOnTruck failed due to Exception ", inBizViolation);
        }

        endHibernate();

        startHibernateAtYard1111();
        //Create a new holder for the transaction, pass the blItem into the transaction
        dao = new TransactionAndVisitHolder(gt,tran.getTranStageId(),tvdtls,tran);
        dao.getTran().setTranBl(bl);
        dao.getTran().setTranBlItem(blItem);

        try {
            new CreateBreakbulkUnit().execute(dao);
            assertTrue("CreateCreakbulkUnit should Fail because bl item qty not specified", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__BL_ITEM_QTY_REQUIRED_TO_CREATE_UNIT));
        } catch (BizViolation inBizViolation) {
            failOnException("CreateCreakbulkUnit failed due to Exception ", inBizViolation);
        }

        endHibernate();
        // Set qty to 100.0 in the tran and see

        startHibernateAtYard1111();
        // Supplying 100.0 is the last missing input, so this run should attach a unit to the
        // transaction.
        dao.getTran().setTranBlItemQty(100.00);

        try {
            new CreateBreakbulkUnit().execute(dao);
            assertTrue("CreateCreakbulkUnit should be created ",dao.getTran().getTranUnit() != null );
        } catch (BizViolation inBizViolation) {
            failOnException("CreateCreakbulkUnit failed due to Exception ", inBizViolation);
        }
        endHibernate();
    }


    /**
     * Test Condition: When the BlItem is loaded on the transaction truck, the cargo lot needs to be associated with the transaction truck.

     */
    public void testLoadBreakbulkCargoOnTruck() {
        cleanUpData();
        // Create a BlItem to picked up
        BillOfLading bl = null;
        BlItem blItem = null;
        String blNbr = "IMPBL1";
        String vesselSlot = "V1";

        // Create BL, BLItem associate cargo lots to the Bl Item
        String defaultCargoLotId = null;
        CargoLot defaultLot = createBlBlItemForVessel(blNbr,  UnitCategoryEnum.IMPORT,100.0);
        defaultCargoLotId = defaultLot != null ? defaultLot.getLotId() : null;
        startHibernateAtYard1111();
        CargoManager cargoManager = (CargoManager)Roastery.getBean("cargoManager");
        blItem = (BlItem)HibernateApi.getInstance().load(BlItem.class,_blItemGkey);
        CargoLot defaultCargoLot = CargoLot.findIdentifiedCargoLotById(defaultCargoLotId);
        bl = blItem.getBlitemBl();
        if(defaultCargoLot == null){
            try {
                defaultCargoLot = cargoManager.initializeCargoLotForBlItem(blItem);
            } catch (BizViolation inBizViolation) {
                failOnException("Default Cargo Lot could not be created:", inBizViolation);
            }
        }

        CargoLot manifestedLot = null;
        try {
            manifestedLot = cargoManager.manifestCargoLotOnVessel(_vesselVisit.getCvId(),vesselSlot,defaultCargoLot,100.00);
        } catch (BizViolation inBizViolation) {
            failOnException("Cargo Lot could not be manifested:", inBizViolation);
        }
        LocPosition yardPos = null;
        Yard yard = ContextHelper.getThreadYard();
        try {
            yardPos = LocPosition.createYardPosition(yard, "E01.1", null, EquipBasicLengthEnum.BASIC20, true);
        }
        catch (BizViolation bv) {
            failOnException("Could not create yard position", bv);
        }

        CargoLot unloadToLot = null;
        try {
            unloadToLot = cargoManager.dischargeCargoLot(yardPos, manifestedLot, 100.00);
        } catch (BizViolation inBizViolation) {
            failOnException("Cargo Lot could not be manifested:", inBizViolation);
        }
        // create a gate, truck company and transaction
        Gate gt = createGate(GATE_ID, "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR, TRKC_ID);
        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DB);
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gt,tran.getTranStageId(),tvdtls,tran);

        //SET BLITEM to the tran

        dao.getTran().setTranBl(bl);
        dao.getTran().setTranBlItem(blItem);

        // The rule reads the lots to move from this key. Here it is the single yard lot, moved
        // with its full quantity.
        dao.put(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO,prepareCargoLotsForLoad(unloadToLot));

        try {
            new LoadBreakBulkCargoOnTruck().execute(dao);
        } catch (BizViolation inBizViolation) {
            failOnException("LoadBreakBulkCargoOnTruck failed due to Exception ", inBizViolation);
        }

        CarrierVisit tranCv = tvdtls.getCvdCv();
        Boolean truckLotCreated = false;
        // The truck position has no slot, so it matches any lot placed on this truck visit's
        // carrier visit.
        LocPosition truckPos = LocPosition.createLocPosition(tranCv,null,null);
        if(blItem.getBlitemLots() != null && !blItem.getBlitemLots().isEmpty()){
            Set<CargoLot> blLots = blItem.getBlitemLots();
            for(CargoLot lot : blLots){
                // The load is expected to create a lot of this BlItem at the truck's position.
                if(lot.getLotPosition().equals(truckPos)){
                    truckLotCreated = true;
                    break;
                }
            }
        }

        assertTrue("lot on this truck position should be created ", truckLotCreated);

        endHibernate();
    }


    /**
     * Verify the transaction is updated with the unit and ufv flex values and the seal number
     * after the cargo is loaded on the truck */
    public void testTransactionWhenLoadBreakbulkCargoOnTruck() {
        cleanUpData();
        // Create a BlItem to picked up
        BillOfLading bl = null;
        BlItem blItem = null;
        String blNbr = "IMPBL1";
        String vesselSlot = "V1";

        // Create BL, BLItem associate cargo lots to the Bl Item
        String defaultCargoLotId = null;
        CargoLot defaultLot = createBlBlItemForVessel(blNbr, UnitCategoryEnum.IMPORT, 100.0);
        defaultCargoLotId = defaultLot != null ? defaultLot.getLotId() : null;
        startHibernateAtYard1111();
        CargoManager cargoManager = (CargoManager) Roastery.getBean("cargoManager");
        blItem = (BlItem) HibernateApi.getInstance().load(BlItem.class, _blItemGkey);
        CargoLot defaultCargoLot = CargoLot.findIdentifiedCargoLotById(defaultCargoLotId);
        bl = blItem.getBlitemBl();
        if (defaultCargoLot == null) {
            try {
                defaultCargoLot = cargoManager.initializeCargoLotForBlItem(blItem);
            } catch (BizViolation inBizViolation) {
                failOnException("Default Cargo Lot could not be created:", inBizViolation);
            }
        }

        CargoLot manifestedLot = null;
        try {
            manifestedLot = cargoManager.manifestCargoLotOnVessel(_vesselVisit.getCvId(), vesselSlot, defaultCargoLot, 100.00);
        } catch (BizViolation inBizViolation) {
            failOnException("Cargo Lot could not be manifested:", inBizViolation);
        }
        LocPosition yardPos = null;
        Yard yard = ContextHelper.getThreadYard();
        try {
            yardPos = LocPosition.createYardPosition(yard, "E01.1", null, EquipBasicLengthEnum.BASIC20, true);
        } catch (BizViolation bv) {
            failOnException("Could not create yard position", bv);
        }

        CargoLot unloadToLot = null;
        try {
            unloadToLot = cargoManager.dischargeCargoLot(yardPos, manifestedLot, 100.00);
        } catch (BizViolation inBizViolation) {
            failOnException("Cargo Lot could not be manifested:", inBizViolation);
        }

        assertNotNull("Carglot is null", unloadToLot);
        assertNotNull("CargoLot Goods is null", unloadToLot.getLotGoods());

        Unit unit = unloadToLot.getLotGoods().getGdsUnit();

        assertNotNull("Unit is null,", unit);
        // The flex values and seal number go onto the unit and its active UFV before the load. The
        // load is then expected to copy them onto the transaction, which the asserts below
        // compare.
        FieldChanges inFieldChanges = new FieldChanges();
        inFieldChanges.setFieldChange(InventoryField.UNIT_FLEX_STRING05, "CONTADO");
        inFieldChanges.setFieldChange(InventoryField.UNIT_SEAL_NBR4, "CCC");
        unit.applyFieldChanges(inFieldChanges);

        // Only the UFV active now is updated. The load is expected to copy its flex value.
        UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();

        assertNotNull("Unit UFV is null,", ufv);

        inFieldChanges = new FieldChanges();
        inFieldChanges.setFieldChange(InventoryField.UFV_FLEX_STRING01, "AAA");
        ufv.applyFieldChanges(inFieldChanges);

        // create a gate, truck company and transaction
        Gate gt = createGate(GATE_ID, "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR, TRKC_ID);
        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DB);
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gt, tran.getTranStageId(), tvdtls, tran);

        //SET BLITEM to the tran

        dao.getTran().setTranBl(bl);
        dao.getTran().setTranBlItem(blItem);

        dao.put(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO, prepareCargoLotsForLoad(unloadToLot));

        try {
            new LoadBreakBulkCargoOnTruck().execute(dao);
        } catch (BizViolation inBizViolation) {
            failOnException("LoadBreakBulkCargoOnTruck failed due to Exception ", inBizViolation);
        }

        assertNotNull("transaction is null,", tran);
        // Each pair compares the value set on the unit or UFV before the load with the copy on the
        // transaction.
        assertEquals("no value for Tran Unit Flex Field05", unit.getUnitFlexString05(),
                tran.getTranUnitFlexString05());
        assertEquals("no value for Tran Ufv Flex Field01", ufv.getUfvFlexString01(),
                tran.getTranUfvFlexString01());
        assertEquals("no value for Tran Unit Seal Number 4", unit.getUnitSealNbr4(),
                tran.getTranSealNbr4());

        endHibernate();

    }


    /**
     * Test Condition: When the BlItem is unloaded from the transaction truck, the cargo lot needs to be removed from the truck and associated with the yard location,
     * specified on the transaction.
     * Expected result: A cargo lot of the BlItem is created at the yard position E03.1.
     */
    public void testUnLoadBreakbulkCargoFromTruck() {
        cleanUpData();
        // Create a BlItem to picked up
        BillOfLading bl = null;
        BlItem blItem = null;
        String blNbr = "EXPBL1";
        String vesselSlot = "V1";

        // Create BL, BLItem associate cargo lots to the Bl Item
        String defaultCargoLotId = null;
        CargoLot defaultLot = createBlBlItemForVessel(blNbr,  UnitCategoryEnum.EXPORT,100.0);
        defaultCargoLotId = defaultLot != null ? defaultLot.getLotId() : null;
        startHibernateAtYard1111();
        CargoManager cargoManager = (CargoManager)Roastery.getBean("cargoManager");
        blItem = (BlItem)HibernateApi.getInstance().load(BlItem.class,_blItemGkey);
        bl = blItem.getBlitemBl();
        if (defaultLot == null) {
            try {
                defaultLot = cargoManager.initializeCargoLotForBlItem(blItem);
            } catch (BizViolation inBizViolation) {
                failOnException("Default Cargo Lot could not be created:", inBizViolation);
            }
        }

        // create a gate, truck company and transaction
        Gate gt = createGate(GATE_ID, "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR, TRKC_ID);
        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RB);
        CargoLot manifestedLot = null;
        try {
            // The unload needs a lot already on the truck. This places 100.0 of the BlItem at the
            // truck visit's position, under the transaction's unit id.
            manifestedLot = cargoManager.manifestBlItemOnTruck(LocPosition.createLocPosition(tvdtls.getCvdCv(),null,null),blItem,tran.getTranUnitId(),100.00);
        } catch (BizViolation inBizViolation) {
            failOnException("Cargo Lot could not be manifested:", inBizViolation);
        }
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gt,tran.getTranStageId(),tvdtls,tran);

        //SET BLITEM to the tran

        dao.getTran().setTranBl(bl);
        dao.getTran().setTranBlItem(blItem);

        dao.put(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO,prepareCargoLotsForUnLoad(manifestedLot));

        try {
            new UnloadBreakBulkCargoFromTruck().execute(dao);
        } catch (BizViolation inBizViolation) {
            failOnException("LoadBreakBulkCargoOnTruck failed due to Exception ", inBizViolation);
        }

        Boolean yardLotCreated = false;
        try{
            // Must name the same yard slot as the move built in prepareCargoLotsForUnLoad.
            LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(),"E03.1",null, null, Boolean.TRUE);
            if(blItem.getBlitemLots() != null && !blItem.getBlitemLots().isEmpty()){
                Set<CargoLot> blLots = blItem.getBlitemLots();
                for(CargoLot lot : blLots){
                    if(lot.getLotPosition().equals(yardPos)){
                        yardLotCreated = true;
                        break;
                    }
                }
            }
        }catch (BizViolation inBizViolation) {
            failOnException("LoadBreakBulkCargoOnTruck failed due to Exception ", inBizViolation);
        }


        assertTrue("Lot should be created on yard position", yardLotCreated);

        endHibernate();
    }

    /**
     *  Test Condition: A cargo damage is recorded against a delivery transaction after the cargo is loaded on the truck.
     *  Expected Results: Applying the cargo damages links the cargo damage to a cargo lot.
     */
    public void donottestApplyCargoDamages() {
        cleanUpData();
        // Create a BlItem to picked up
        BillOfLading bl = null;
        BlItem blItem = null;
        String blNbr = "IMPBL2";
        String vesselSlot = "V2";

        // Create BL, BLItem associate cargo lots to the Bl Item
        String defaultCargoLotId = null;
        CargoLot defaultLot = createBlBlItemForVessel(blNbr,  UnitCategoryEnum.IMPORT,100.0);
        defaultCargoLotId = defaultLot != null ? defaultLot.getLotId() : null;
        startHibernateAtYard1111();
        CargoManager cargoManager = (CargoManager)Roastery.getBean("cargoManager");

        blItem = (BlItem)HibernateApi.getInstance().load(BlItem.class,_blItemGkey);
        CargoLot defaultCargoLot = CargoLot.findIdentifiedCargoLotById(defaultCargoLotId);
        bl = blItem.getBlitemBl();
        if(defaultCargoLot == null){
            try {
                defaultCargoLot = cargoManager.initializeCargoLotForBlItem(blItem);
            } catch (BizViolation inBizViolation) {
                failOnException("Default Cargo Lot could not be created:", inBizViolation);
            }
        }

        CargoLot manifestedLot = null;
        try {
            manifestedLot = cargoManager.manifestCargoLotOnVessel(_vesselVisit.getCvId(),vesselSlot,defaultCargoLot,100.00);
        } catch (BizViolation inBizViolation) {
            failOnException("Cargo Lot could not be manifested:", inBizViolation);
        }
        LocPosition yardPos = null;
        Yard yard = ContextHelper.getThreadYard();
        try {
            yardPos = LocPosition.createYardPosition(yard, "E02.1", null, EquipBasicLengthEnum.BASIC20, true);
        }
        catch (BizViolation bv) {
            failOnException("Could not create yard position", bv);
        }

        CargoLot unloadToLot = null;
        try {
            unloadToLot = cargoManager.dischargeCargoLot(yardPos, manifestedLot,100.00);
        } catch (BizViolation inBizViolation) {
            failOnException("Cargo Lot could not be manifested:", inBizViolation);
        }

        // create a gate, truck company and transaction
        Gate gt = createGate(GATE_ID, "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR, TRKC_ID);
        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DB);
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gt,tran.getTranStageId(),tvdtls,tran);

        //SET BLITEM to the tran

        dao.getTran().setTranBl(bl);
        dao.getTran().setTranBlItem(blItem);

        dao.put(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO,prepareCargoLotsForLoad(unloadToLot));

        try {
            new LoadBreakBulkCargoOnTruck().execute(dao);
        } catch (BizViolation inBizViolation) {
            failOnException("LoadBreakBulkCargoOnTruck failed due to Exception ", inBizViolation);
        }


        CargoDamage crgDmg = new CargoDamage();
        ValueObject crgDmgVao = crgDmg.getValueObject();
        crgDmgVao.setFieldIfNotPresentOrNull(InventoryCargoField.CRGDMG_DMGS, _cargoDamageType.getCrgdmgtypGkey());
        crgDmgVao.setFieldIfNotPresentOrNull(InventoryCargoField.CRGDMG_SEVERITY, CargoDamageSeverityEnum.MAJOR);
        crgDmgVao.setFieldIfNotPresentOrNull(InventoryCargoField.CRGDMG_QUANTITY, 1.0);
        crgDmgVao.setFieldIfNotPresentOrNull(InventoryCargoField.CRGDMG_TRAN_GKEY, tran.getTranGkey());
        CargoDamage tranCrgDmg = null;
        try {
            tranCrgDmg = CargoDamage.createOrUpdateCargoDamage(crgDmgVao,null);
        } catch (BizViolation inBizViolation) {
            fail("BizViolation: " +inBizViolation.getMessage());
        }

        Set<CargoDamage> tranCrgDmgs = new HashSet<>();
        tranCrgDmgs.add(tranCrgDmg);
        tran.setTranCrgDmg(tranCrgDmgs);

        TransactionAndVisitHolder dao2 = new TransactionAndVisitHolder(gt,tran.getTranStageId(),tvdtls,tran);

        //SET BLITEM to the tran

        dao2.getTran().setTranBl(bl);
        dao2.getTran().setTranBlItem(blItem);


        try {
            new ApplyCargoDamages().execute(dao);
        } catch (BizViolation inBizViolation) {
            failOnException("ApplyCargoDamages failed due to Exception ", inBizViolation);
        }

        Boolean lotUpdated = (tranCrgDmg.getCrgdmgCrgLot() != null);

        assertTrue("Lot updated on cargo damage", lotUpdated);

        endHibernate();
    }
    /**
     *  Test Condition: A cargo damage is recorded against a receive transaction after the cargo is unloaded from the truck.
     *  Expected Results: Applying the cargo damages links the cargo damage to a cargo lot.
     */
    public void testApplyCargoDamagesRB() {

        cleanUpData();
        // Create a BlItem to picked up
        BillOfLading bl = null;
        BlItem blItem = null;
        String blNbr = "EXPBL5";

        // Create BL, BLItem associate cargo lots to the Bl Item
        createBlBlItemForVessel(blNbr,  UnitCategoryEnum.EXPORT,100.0);
        startHibernateAtYard1111();
        CargoManager cargoManager = (CargoManager)Roastery.getBean("cargoManager");
        blItem = (BlItem)HibernateApi.getInstance().load(BlItem.class,_blItemGkey);
        bl = blItem.getBlitemBl();
        //create Gate
        Gate gt = createGate(GATE_ID, "MG Gate");

        // Yard position field change for the unloaded cargo
        FieldChange gateYardPosField = new FieldChange(RoadBizMetafield.TRAN_BL_ITEM_YARD_POS, "E02.2");

        // create truck company and transaction
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR, TRKC_ID);
        // A receive transaction. It moves 10.0 of the 100.0 manifested on the truck below, to yard
        // position "E02.2".
        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RB);

        // Set the moved quantity of the BL Item on the transaction
        tran.setTranBlItemQtyMoved(10.0);

        // Manifestation of BlItem on the truck is required before the unload is done.
        try {
            // The unload below needs the BlItem manifested on the truck first.
            cargoManager.manifestBlItemOnTruck(LocPosition.createLocPosition(tvdtls.getCvdCv(),null,null),blItem,tran.getTranUnitId(),100.00);
        } catch (BizViolation inBizViolation) {
            failOnException("Cargo Lot could not be manifested:", inBizViolation);
        }
        //Create the transaction holder for the unload from truck
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gt,tran.getTranStageId(),tvdtls,tran);

        //SET BLITEM to the tran

        dao.getTran().setTranBl(bl);
        dao.getTran().setTranBlItem(blItem);

        // The unload reads the target yard position from this key.
        dao.put(RoadBizMetafield.TRAN_BL_ITEM_YARD_POS, gateYardPosField);

        // Do the unload from Truck before applying the cargo damages.

        try {
            new UnloadBreakBulkCargoFromTruck().execute(dao);
        } catch (BizViolation inBizViolation) {
            failOnException("UnloadBreakBulkCargoFromTruck failed due to Exception ", inBizViolation);
        }

        // The damage record carries the damage type, MAJOR severity, a quantity of 1.0 and the
        // transaction gkey. ApplyCargoDamages is then expected to fill in its cargo lot.
        // setFieldIfNotPresentOrNull leaves any value already present in the value object.
        CargoDamage crgDmg = new CargoDamage();
        ValueObject crgDmgVao = crgDmg.getValueObject();
        crgDmgVao.setFieldIfNotPresentOrNull(InventoryCargoField.CRGDMG_DMGS, _cargoDamageType.getCrgdmgtypGkey());
        crgDmgVao.setFieldIfNotPresentOrNull(InventoryCargoField.CRGDMG_SEVERITY, CargoDamageSeverityEnum.MAJOR);
        crgDmgVao.setFieldIfNotPresentOrNull(InventoryCargoField.CRGDMG_QUANTITY, 1.0);
        crgDmgVao.setFieldIfNotPresentOrNull(InventoryCargoField.CRGDMG_TRAN_GKEY, tran.getTranGkey());
        CargoDamage tranCrgDmg = null;
        try {
            tranCrgDmg = CargoDamage.createOrUpdateCargoDamage(crgDmgVao,null);
        } catch (BizViolation inBizViolation) {
            fail("BizViolation: " +inBizViolation.getMessage());
        }

        Set<CargoDamage> tranCrgDmgs = new HashSet<>();
        tranCrgDmgs.add(tranCrgDmg);
        tran.setTranCrgDmg(tranCrgDmgs);

        TransactionAndVisitHolder dao2 = new TransactionAndVisitHolder(gt,tran.getTranStageId(),tvdtls,tran);

        //SET BLITEM to the tran
        dao2.getTran().setTranBl(bl);
        dao2.getTran().setTranBlItem(blItem);

        dao2.put(RoadBizMetafield.TRAN_BL_ITEM_YARD_POS, gateYardPosField);
        try {
            new ApplyCargoDamages().execute(dao);
        } catch (BizViolation inBizViolation) {
            failOnException("ApplyCargoDamages failed due to Exception ", inBizViolation);
        }

        Boolean lotUpdated = (tranCrgDmg.getCrgdmgCrgLot() != null);

        assertTrue("Lot updated on cargo damage", lotUpdated);
        endHibernate();
    }

    /**
     * Test Condition: A second transaction is created for the same truck visit and BlItem as an existing OK transaction.
     * Expected output: The duplicate transaction returns an error.
     */
    public void testRejectDuplicateBreakBulkTransaction() {
        cleanUpData();
        // Create a BlItem to picked up
        BillOfLading bl = null;
        BlItem blItem = null;
        String blNbr = "IMPBL1";
        String vesselSlot = "V1";

        // Create BL, BLItem associate cargo lots to the Bl Item
        String defaultCargoLotId = null;
        Serializable tvdGkey = null;
        CargoLot defaultLot = createBlBlItemForVessel(blNbr,  UnitCategoryEnum.IMPORT,100.0);
        defaultCargoLotId = defaultLot != null ? defaultLot.getLotId() : null;
        startHibernateAtYard1111();
        CargoManager cargoManager = (CargoManager)Roastery.getBean("cargoManager");

        blItem = (BlItem)HibernateApi.getInstance().load(BlItem.class,_blItemGkey);
        CargoLot defaultCargoLot = CargoLot.findIdentifiedCargoLotById(defaultCargoLotId);
        bl = blItem.getBlitemBl();
        if(defaultCargoLot == null){
            try {
                defaultCargoLot = cargoManager.initializeCargoLotForBlItem(blItem);
            } catch (BizViolation inBizViolation) {
                failOnException("Default Cargo Lot could not be created:", inBizViolation);
            }
        }

        CargoLot manifestedLot = null;
        try {
            manifestedLot = cargoManager.manifestCargoLotOnVessel(_vesselVisit.getCvId(),vesselSlot,defaultCargoLot,100.00);
        } catch (BizViolation inBizViolation) {
            failOnException("Cargo Lot could not be manifested:", inBizViolation);
        }
        LocPosition yardPos = null;
        Yard yard = ContextHelper.getThreadYard();
        try {
            yardPos = LocPosition.createYardPosition(yard, "E01.1", null, EquipBasicLengthEnum.BASIC20, true);
        }
        catch (BizViolation bv) {
            failOnException("Could not create yard position", bv);
        }

        CargoLot unloadToLot = null;
        try {
            unloadToLot = cargoManager.dischargeCargoLot(yardPos, manifestedLot,100.00);
        } catch (BizViolation inBizViolation) {
            failOnException("Cargo Lot could not be manifested:", inBizViolation);
        }

        // create a gate, truck company and transaction
        Gate gt = createGate(GATE_ID, "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR, TRKC_ID);
        tvdGkey = tvdtls.getPrimaryKey();

        // Saved with the same BlItem as the transaction created later on this visit.
        TruckTransaction tran1 = TruckTransaction.create(tvdtls, TranSubTypeEnum.DB);
        // Set the BlItem and Bl on the first transaction
        tran1.setTranBl(bl);
        tran1.setTranBlItem(blItem);
        tran1.setTranStatus(TranStatusEnum.OK);
        // The first transaction is saved with status OK and committed by ending the session. A
        // query run in the new session can then see it as the existing transaction for this truck
        // visit and BlItem.
        HibernateApi.getInstance().save(tran1);

        endHibernate();
        startHibernateAtYard1111();

        // Reloads the truck visit by gkey because the entity loaded in the previous session
        // belongs to a closed session.
        TruckVisitDetails tvd = (TruckVisitDetails)HibernateApi.getInstance().get(TruckVisitDetails.class,tvdGkey);
        // Create a second DB transaction on the same truck visit
        TruckTransaction tran = TruckTransaction.create(tvd, TranSubTypeEnum.DB);
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gt,tran.getTranStageId(),tvdtls,tran);
        // SET BLITEM to the tran
        dao.getTran().setTranBl(bl);
        dao.getTran().setTranBlItem(blItem);
        try {
            // The second DB transaction has the same truck visit, BL and BlItem as the committed
            // OK one, so the duplicate message is expected.
            new RejectDuplicateTransaction().execute(dao);
            assertTrue("RejectDuplicateTransaction should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__DUPLICATE_TRANSACTION));
        } catch (Exception inException) {
            failOnException("RejectDuplicateTransaction failed due to Exception ", inException);
        }

        endHibernate();
    }

    /**
     * Test Condition: A PIN number is set on the BL and compared to the PIN number entered on the transaction.
     * Expected output: A mismatching PIN returns an error; the BL's PIN passes.
     */
    public void testRejectPinNbrMismatchBL() {
        cleanUpData();
        // Create a BlItem to picked up
        BillOfLading bl = null;
        BlItem blItem = null;
        String blNbr = "PINBL1";
        String vesselSlot = "V1";

        // Create BL, BLItem associate cargo lots to the Bl Item
        String defaultCargoLotId = null;
        Serializable tvdGkey = null;
        CargoLot defaultLot = createBlBlItemForVessel(blNbr,  UnitCategoryEnum.IMPORT,100.0);
        defaultCargoLotId = defaultLot != null ? defaultLot.getLotId() : null;
        startHibernateAtYard1111();
        CargoManager cargoManager = (CargoManager)Roastery.getBean("cargoManager");

        blItem = (BlItem)HibernateApi.getInstance().load(BlItem.class,_blItemGkey);
        CargoLot defaultCargoLot = CargoLot.findIdentifiedCargoLotById(defaultCargoLotId);
        bl = blItem.getBlitemBl();
        // Gives this BL the PIN the passing case enters later on.
        bl.setFieldValue(InventoryCargoField.BL_PIN,"PINBL");

        if(defaultCargoLot == null){
            try {
                defaultCargoLot = cargoManager.initializeCargoLotForBlItem(blItem);
            } catch (BizViolation inBizViolation) {
                failOnException("Default Cargo Lot could not be created:", inBizViolation);
            }
        }

        CargoLot manifestedLot = null;
        try {
            manifestedLot = cargoManager.manifestCargoLotOnVessel(_vesselVisit.getCvId(),vesselSlot,defaultCargoLot,100.00);
        } catch (BizViolation inBizViolation) {
            failOnException("Cargo Lot could not be manifested:", inBizViolation);
        }
        LocPosition yardPos = null;
        Yard yard = ContextHelper.getThreadYard();
        try {
            yardPos = LocPosition.createYardPosition(yard, "E01.1", null, EquipBasicLengthEnum.BASIC20, true);
        }
        catch (BizViolation bv) {
            failOnException("Could not create yard position", bv);
        }

        CargoLot unloadToLot = null;
        try {
            unloadToLot = cargoManager.dischargeCargoLot(yardPos, manifestedLot,100.00);
        } catch (BizViolation inBizViolation) {
            failOnException("Cargo Lot could not be manifested:", inBizViolation);
        }

        // create a gate, truck company and transaction
        Gate gt = createGate(GATE_ID, "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR, TRKC_ID);
        tvdGkey = tvdtls.getPrimaryKey();

        TruckTransaction tran1 = TruckTransaction.create(tvdtls, TranSubTypeEnum.DB);
        // Set the BlItem and Bl on the first transaction
        tran1.setTranBl(bl);
        tran1.setTranBlItem(blItem);
        tran1.setTranStatus(TranStatusEnum.OK);
        HibernateApi.getInstance().save(tran1);

        endHibernate();
        startHibernateAtYard1111();

        TruckVisitDetails tvd = (TruckVisitDetails)HibernateApi.getInstance().get(TruckVisitDetails.class,tvdGkey);
        // Create a second DB transaction on the same truck visit
        TruckTransaction tran = TruckTransaction.create(tvd, TranSubTypeEnum.DB);
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gt,tran.getTranStageId(),tvdtls,tran);
        // SET BLITEM to the tran
        dao.getTran().setTranBl(bl);
        dao.getTran().setTranBlItem(blItem);
        // Set the PIN Nbr
        dao.getTran().setTranPinNbr("PINTRAN");
        // "PINTRAN" differs from the BL's "PINBL", so a mismatch message is expected.
        try {
            new RejectPinNbrMismatch().execute(dao);
            assertTrue("RejectPinNbrMismatch should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__PIN_NBR_MISMATCH));
        } catch (Exception inException) {
            failOnException("RejectPinNbrMismatch failed due to Exception ", inException);
        }

        // The collector still holds the mismatch message from the run above. Without this removal,
        // the assertFalse below would find that old message and fail even when the PIN matches.
        RoadBizUtil.removeMessageFromMessageCollector(RoadPropertyKeys.GATE__PIN_NBR_MISMATCH);
        // Pass the correct pin Nbr from the Tran and try again
        dao.getTran().setTranPinNbr("PINBL");
        try {
            new RejectPinNbrMismatch().execute(dao);
            assertFalse("RejectPinNbrMismatch should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__PIN_NBR_MISMATCH));
        } catch (Exception inException) {
            failOnException("RejectPinNbrMismatch failed due to Exception ", inException);
        }

        endHibernate();
    }

    /**
     * Test Condition: PIN numbers are set on the BL and on the cargo delivery order, and the transaction uses the delivery order.
     * Expected output: A mismatching PIN returns an error; the delivery order's PIN passes.
     */
    public void testRejectPinNbrMismatchDO() {
        cleanUpData();
        // Create a BlItem to picked up
        BillOfLading bl = null;
        BlItem blItem = null;
        String blNbr = "PINDOBL1";
        String doNbr = "PINDO1";
        String vesselSlot = "V1";

        // Create BL, BLItem associate cargo lots to the Bl Item
        String defaultCargoLotId = null;
        Serializable tvdGkey = null;
        CargoLot defaultLot = createBlBlItemForVessel(blNbr, UnitCategoryEnum.IMPORT,100.0);
        defaultCargoLotId = defaultLot != null ? defaultLot.getLotId() : null;
        startHibernateAtYard1111();
        CargoManager cargoManager = (CargoManager)Roastery.getBean("cargoManager");

        blItem = (BlItem)HibernateApi.getInstance().load(BlItem.class,_blItemGkey);
        CargoLot defaultCargoLot = CargoLot.findIdentifiedCargoLotById(defaultCargoLotId);
        bl = blItem.getBlitemBl();
        bl.setFieldValue(InventoryCargoField.BL_PIN, "PINBL");

        CargoServiceOrder crgDo = CargoServiceOrder.findCargoServiceOrder(doNbr);
        if(crgDo == null){
            // The order is bound to the BL's carrier visit and to the truck location type.
            crgDo = CargoServiceOrder.createCargoServiceOrder(getTestLineOp1(),"PINDO1",LocTypeEnum.TRUCK,bl.getBlCarrierVisit(),null,null);
            // The PIN is only set when the order is created here. An order already found under
            // "PINDO1" keeps whatever PIN it has, and the passing check below expects "PINDO".
            crgDo.setFieldValue(OrdersField.CRGSO_PIN, "PINDO");
        }

        if(defaultCargoLot == null){
            try {
                defaultCargoLot = cargoManager.initializeCargoLotForBlItem(blItem);
            } catch (BizViolation inBizViolation) {
                failOnException("Default Cargo Lot could not be created:", inBizViolation);
            }
        }

        CargoLot manifestedLot = null;
        try {
            manifestedLot = cargoManager.manifestCargoLotOnVessel(_vesselVisit.getCvId(),vesselSlot,defaultCargoLot,100.00);
        } catch (BizViolation inBizViolation) {
            failOnException("Cargo Lot could not be manifested:", inBizViolation);
        }
        LocPosition yardPos = null;
        Yard yard = ContextHelper.getThreadYard();
        try {
            yardPos = LocPosition.createYardPosition(yard, "E01.1", null, EquipBasicLengthEnum.BASIC20, true);
        }
        catch (BizViolation bv) {
            failOnException("Could not create yard position", bv);
        }

        CargoLot unloadToLot = null;
        try {
            unloadToLot = cargoManager.dischargeCargoLot(yardPos, manifestedLot,100.00);
        } catch (BizViolation inBizViolation) {
            failOnException("Cargo Lot could not be manifested:", inBizViolation);
        }

        // create a gate, truck company and transaction
        Gate gt = createGate(GATE_ID, "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR, TRKC_ID);
        tvdGkey = tvdtls.getPrimaryKey();

        TruckTransaction tran1 = TruckTransaction.create(tvdtls, TranSubTypeEnum.DB);
        // Set the BlItem and Bl on the first transaction
        tran1.setTranBl(bl);
        tran1.setTranBlItem(blItem);
        tran1.setTranStatus(TranStatusEnum.OK);
        HibernateApi.getInstance().save(tran1);

        endHibernate();
        startHibernateAtYard1111();

        TruckVisitDetails tvd = (TruckVisitDetails)HibernateApi.getInstance().get(TruckVisitDetails.class,tvdGkey);
        // Create a second DB transaction on the same truck visit
        TruckTransaction tran = TruckTransaction.create(tvd, TranSubTypeEnum.DB);
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gt,tran.getTranStageId(),tvdtls,tran);
        // SET DO
        dao.getTran().setTranCargoServiceOrder(crgDo);
        // SET BLITEM to the tran
        dao.getTran().setTranBl(bl);
        dao.getTran().setTranBlItem(blItem);
        // Set the PIN Nbr
        dao.getTran().setTranPinNbr("PINTRAN");
        try {
            new RejectPinNbrMismatch().execute(dao);
            assertTrue("RejectPinNbrMismatch should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__PIN_NBR_MISMATCH));
        } catch (Exception inException) {
            failOnException("RejectPinNbrMismatch failed due to Exception ", inException);
        }

        // Clears the mismatch message from the first run, so the next assertFalse only sees what
        // the second run adds.
        RoadBizUtil.removeMessageFromMessageCollector(RoadPropertyKeys.GATE__PIN_NBR_MISMATCH);
        // Pass the correct pin Nbr from the Tran and try again
        dao.getTran().setTranPinNbr("PINDO");
        // The BL carries "PINBL" and the delivery order carries "PINDO", and this check expects
        // "PINDO" to pass. So with an order set on the transaction, the order's PIN is the one
        // compared, not the BL's.
        try {
            new RejectPinNbrMismatch().execute(dao);
            assertFalse("RejectPinNbrMismatch should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__PIN_NBR_MISMATCH));
        } catch (Exception inException) {
            failOnException("RejectPinNbrMismatch failed due to Exception ", inException);
        }

        endHibernate();
    }


    /**
     * Test Condition: A PIN number is entered on the transaction, but no PIN number was assigned to the BL.
     * Expected output: An error is returned.
     */
    public void testRejectPinNbrNotAssigned() {
        cleanUpData();
        // Create a BlItem to picked up
        BillOfLading bl = null;
        BlItem blItem = null;
        String blNbr = "PINBL2";
        String vesselSlot = "V1";

        // Create BL, BLItem associate cargo lots to the Bl Item
        String defaultCargoLotId = null;
        Serializable tvdGkey = null;
        CargoLot defaultLot = createBlBlItemForVessel(blNbr,  UnitCategoryEnum.IMPORT,100.0);
        defaultCargoLotId = defaultLot != null ? defaultLot.getLotId() : null;
        startHibernateAtYard1111();
        CargoManager cargoManager = (CargoManager)Roastery.getBean("cargoManager");

        blItem = (BlItem)HibernateApi.getInstance().load(BlItem.class,_blItemGkey);
        CargoLot defaultCargoLot = CargoLot.findIdentifiedCargoLotById(defaultCargoLotId);
        // No PIN is set on this BL, so the PIN entered on the transaction has nothing assigned to
        // compare with.
        bl = blItem.getBlitemBl();

        if(defaultCargoLot == null){
            try {
                defaultCargoLot = cargoManager.initializeCargoLotForBlItem(blItem);
            } catch (BizViolation inBizViolation) {
                failOnException("Default Cargo Lot could not be created:", inBizViolation);
            }
        }

        CargoLot manifestedLot = null;
        try {
            manifestedLot = cargoManager.manifestCargoLotOnVessel(_vesselVisit.getCvId(),vesselSlot,defaultCargoLot,100.00);
        } catch (BizViolation inBizViolation) {
            failOnException("Cargo Lot could not be manifested:", inBizViolation);
        }
        LocPosition yardPos = null;
        Yard yard = ContextHelper.getThreadYard();
        try {
            yardPos = LocPosition.createYardPosition(yard, "E01.1", null, EquipBasicLengthEnum.BASIC20, true);
        }
        catch (BizViolation bv) {
            failOnException("Could not create yard position", bv);
        }

        CargoLot unloadToLot = null;
        try {
            unloadToLot = cargoManager.dischargeCargoLot(yardPos, manifestedLot,100.00);
        } catch (BizViolation inBizViolation) {
            failOnException("Cargo Lot could not be manifested:", inBizViolation);
        }

        // create a gate, truck company and transaction
        Gate gt = createGate(GATE_ID, "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR, TRKC_ID);
        tvdGkey = tvdtls.getPrimaryKey();

        TruckTransaction tran1 = TruckTransaction.create(tvdtls, TranSubTypeEnum.DB);
        // Set the BlItem and Bl on the first transaction
        tran1.setTranBl(bl);
        tran1.setTranBlItem(blItem);
        tran1.setTranStatus(TranStatusEnum.OK);
        HibernateApi.getInstance().save(tran1);

        endHibernate();
        startHibernateAtYard1111();

        TruckVisitDetails tvd = (TruckVisitDetails)HibernateApi.getInstance().get(TruckVisitDetails.class,tvdGkey);
        // Create a second DB transaction on the same truck visit
        TruckTransaction tran = TruckTransaction.create(tvd, TranSubTypeEnum.DB);
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gt,tran.getTranStageId(),tvdtls,tran);
        // SET BLITEM to the tran
        dao.getTran().setTranBl(bl);
        dao.getTran().setTranBlItem(blItem);
        // Set the PIN Nbr
        dao.getTran().setTranPinNbr("PINTRAN");
        try {
            new RejectPinNbrNotAssigned().execute(dao);
            assertTrue("RejectPinNbrNotAssigned should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__BREAKBULK_PIN_NBR_NOT_ASSIGNED));
        } catch (Exception inException) {
            failOnException("RejectPinNbrNotAssigned failed due to Exception ", inException);
        }

        endHibernate();
    }

    /**
     * Test Condition: No PIN number is entered on the transaction.
     * Expected output: An error is returned.
     */
    public void testRejectPinNbrNotEntered() {
        cleanUpData();
        // Create a BlItem to picked up
        BillOfLading bl = null;
        BlItem blItem = null;
        String blNbr = "PINBL3";
        String vesselSlot = "V1";

        // Create BL, BLItem associate cargo lots to the Bl Item
        String defaultCargoLotId = null;
        Serializable tvdGkey = null;
        CargoLot defaultLot = createBlBlItemForVessel(blNbr,  UnitCategoryEnum.IMPORT,100.0);
        defaultCargoLotId = defaultLot != null ? defaultLot.getLotId() : null;
        startHibernateAtYard1111();
        CargoManager cargoManager = (CargoManager)Roastery.getBean("cargoManager");

        blItem = (BlItem)HibernateApi.getInstance().load(BlItem.class,_blItemGkey);
        CargoLot defaultCargoLot = CargoLot.findIdentifiedCargoLotById(defaultCargoLotId);
        bl = blItem.getBlitemBl();

        if(defaultCargoLot == null){
            try {
                defaultCargoLot = cargoManager.initializeCargoLotForBlItem(blItem);
            } catch (BizViolation inBizViolation) {
                failOnException("Default Cargo Lot could not be created:", inBizViolation);
            }
        }

        CargoLot manifestedLot = null;
        try {
            manifestedLot = cargoManager.manifestCargoLotOnVessel(_vesselVisit.getCvId(),vesselSlot,defaultCargoLot,100.00);
        } catch (BizViolation inBizViolation) {
            failOnException("Cargo Lot could not be manifested:", inBizViolation);
        }
        LocPosition yardPos = null;
        Yard yard = ContextHelper.getThreadYard();
        try {
            yardPos = LocPosition.createYardPosition(yard, "E01.1", null, EquipBasicLengthEnum.BASIC20, true);
        }
        catch (BizViolation bv) {
            failOnException("Could not create yard position", bv);
        }

        CargoLot unloadToLot = null;
        try {
            unloadToLot = cargoManager.dischargeCargoLot(yardPos, manifestedLot,100.00);
        } catch (BizViolation inBizViolation) {
            failOnException("Cargo Lot could not be manifested:", inBizViolation);
        }

        // create a gate, truck company and transaction
        Gate gt = createGate(GATE_ID, "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR, TRKC_ID);
        tvdGkey = tvdtls.getPrimaryKey();

        TruckTransaction tran1 = TruckTransaction.create(tvdtls, TranSubTypeEnum.DB);
        // Set the BlItem and Bl on the first transaction
        tran1.setTranBl(bl);
        tran1.setTranBlItem(blItem);
        tran1.setTranStatus(TranStatusEnum.OK);
        HibernateApi.getInstance().save(tran1);

        endHibernate();
        startHibernateAtYard1111();

        TruckVisitDetails tvd = (TruckVisitDetails)HibernateApi.getInstance().get(TruckVisitDetails.class,tvdGkey);
        // Create a second DB transaction on the same truck visit
        TruckTransaction tran = TruckTransaction.create(tvd, TranSubTypeEnum.DB);
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gt,tran.getTranStageId(),tvdtls,tran);
        // SET BLITEM to the tran
        dao.getTran().setTranBl(bl);
        dao.getTran().setTranBlItem(blItem);
        // No PIN is set on this transaction, so the not-entered message is expected.
        try {
            new RejectPinNbrNotEntered().execute(dao);
            assertTrue("RejectPinNbrNotEntered should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__PIN_NBR_NOT_ENTERED));
        } catch (Exception inException) {
            failOnException("RejectPinNbrNotEntered failed due to Exception ", inException);
        }

        endHibernate();
    }

    /**
     * Test Condition: The unit of the cargo lot entered the yard 10 days ago and the line operator has a storage rule with 1 free day.
     * Expected output: The delivery transaction returns a demurrage past last free day error.
     */
    public void testRejectStorageOwedForDeliverCargo() {
        cleanUpData();

        Serializable tvdGkey = null;
        BillOfLading bl = null;
        BlItem blItem = null;
        String blNbr = "PINBL4";
        String vesselSlot = "V1";
        Unit unit = null;

        // Create BL, BLItem associate cargo lots to the Bl Item
        String defaultCargoLotId = null;
        UnitManager unitMgr = (UnitManager)Roastery.getBean("unitManager");

        CargoLot defaultLot = createBlBlItemForVessel(blNbr,  UnitCategoryEnum.IMPORT,100.0);
        defaultCargoLotId = defaultLot != null ? defaultLot.getLotId() : null;
        startHibernateAtYard1111();
        CargoManager cargoManager = (CargoManager)Roastery.getBean("cargoManager");

        blItem = (BlItem)HibernateApi.getInstance().load(BlItem.class,_blItemGkey);
        CargoLot defaultCargoLot = CargoLot.findIdentifiedCargoLotById(defaultCargoLotId);
        bl = blItem.getBlitemBl();

        if(defaultCargoLot == null){
            try {
                defaultCargoLot = cargoManager.initializeCargoLotForBlItem(blItem);
            } catch (BizViolation inBizViolation) {
                failOnException("Default Cargo Lot could not be created:", inBizViolation);
            }
        }

        CargoLot manifestedLot = null;
        try {
            manifestedLot = cargoManager.manifestCargoLotOnVessel(_vesselVisit.getCvId(),vesselSlot,defaultCargoLot,100.00);
        } catch (BizViolation inBizViolation) {
            failOnException("Cargo Lot could not be manifested:", inBizViolation);
        }
        LocPosition yardPos = null;
        Yard yard = ContextHelper.getThreadYard();
        try {
            yardPos = LocPosition.createYardPosition(yard, "E01.1", null, EquipBasicLengthEnum.BASIC20, true);
        }
        catch (BizViolation bv) {
            failOnException("Could not create yard position", bv);
        }

        CargoLot unloadToLot = null;
        try {
            unloadToLot = cargoManager.dischargeCargoLot(yardPos, manifestedLot,100.00);
        } catch (BizViolation inBizViolation) {
            failOnException("Cargo Lot could not be manifested:", inBizViolation);
        }

        try{
            // Looks up the active UFV using the discharged lot's id as the unit id.
            UnitFacilityVisit ufv = unitMgr.findActiveUfvForUnitDigits(unloadToLot.getLotId());

            Calendar calendar = Calendar.getInstance();
            // Moves the unit's time in back 10 days. With the 1 free day given to the rule below,
            // the unit is 9 days past its free period, so the delivery should hit the
            // demurrage-past-last-free-day message.
            calendar.add(Calendar.DATE,-10);

            Date ufvTimeIn = calendar.getTime();
            ufv.updateUfvTimeIn(ufvTimeIn);

            if(ufv != null){
                unit = ufv.getUfvUnit();
            }
        } catch (BizViolation inBizViolation) {
            failOnException("No Active UFV for the CargoLot is found:" ,inBizViolation);
        }

        // A null third argument attaches "stRule1" as the line operator's storage rule with 1 free
        // day. The rule is keyed on this unit's id.
        updateLineOrStroageRuleToLineOperator(unit, "stRule1", null);


        // create a gate, truck company and transaction
        Gate gt = createGate(GATE_ID, "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR, TRKC_ID);

        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DB);

        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gt,tran.getTranStageId(),tvdtls,tran);
        // SET BLITEM to the tran
        dao.getTran().setTranBl(bl);
        dao.getTran().setTranBlItem(blItem);

        // The storage rules match on the unit id, so the transaction must carry the unit the rule
        // was keyed on.
        dao.getTran().setTranUnit(unit);

        try {
            // The unit has been in the yard for 10 days with 1 free day, so the past-last-free-day
            // message is expected.
            new RejectContainerStorageOwed().execute(dao);
            assertTrue("RejectContainerStorageOwed should fail", RoadBizUtil.getMessageCollector().containsMessage(InventoryPropertyKeys.DEMURRAGE_PAST_LFD));
        } catch (Exception inException) {
            failOnException("RejectContainer StorageOwed failed due to Exception ", inException);
        }

        endHibernate();
    }


    /**
     * Test Condition: The unit of the cargo lot entered the yard 10 days ago and the line operator has a line storage rule with 1 free day.
     * Expected output: The delivery transaction returns a demurrage past last free day error.
     */
    public void testRejectLineStorageOwedForDeliverCargo() {
        cleanUpData();

        Serializable tvdGkey = null;
        BillOfLading bl = null;
        BlItem blItem = null;
        String blNbr = "PINBL5";
        String vesselSlot = "V1";
        Unit unit = null;

        // Create BL, BLItem associate cargo lots to the Bl Item
        String defaultCargoLotId = null;
        UnitManager unitMgr = (UnitManager)Roastery.getBean("unitManager");

        CargoLot defaultLot = createBlBlItemForVessel(blNbr,  UnitCategoryEnum.IMPORT,100.0);
        defaultCargoLotId = defaultLot != null ? defaultLot.getLotId() : null;
        startHibernateAtYard1111();
        CargoManager cargoManager = (CargoManager)Roastery.getBean("cargoManager");

        blItem = (BlItem)HibernateApi.getInstance().load(BlItem.class,_blItemGkey);
        CargoLot defaultCargoLot = CargoLot.findIdentifiedCargoLotById(defaultCargoLotId);
        bl = blItem.getBlitemBl();

        if(defaultCargoLot == null){
            try {
                defaultCargoLot = cargoManager.initializeCargoLotForBlItem(blItem);
            } catch (BizViolation inBizViolation) {
                failOnException("Default Cargo Lot could not be created:", inBizViolation);
            }
        }

        CargoLot manifestedLot = null;
        try {
            manifestedLot = cargoManager.manifestCargoLotOnVessel(_vesselVisit.getCvId(),vesselSlot,defaultCargoLot,100.00);
        } catch (BizViolation inBizViolation) {
            failOnException("Cargo Lot could not be manifested:", inBizViolation);
        }
        LocPosition yardPos = null;
        Yard yard = ContextHelper.getThreadYard();
        try {
            yardPos = LocPosition.createYardPosition(yard, "E01.1", null, EquipBasicLengthEnum.BASIC20, true);
        }
        catch (BizViolation bv) {
            failOnException("Could not create yard position", bv);
        }

        CargoLot unloadToLot = null;
        try {
            unloadToLot = cargoManager.dischargeCargoLot(yardPos, manifestedLot,100.00);
        } catch (BizViolation inBizViolation) {
            failOnException("Cargo Lot could not be manifested:", inBizViolation);
        }

        try{
            UnitFacilityVisit ufv = unitMgr.findActiveUfvForUnitDigits(unloadToLot.getLotId());

            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE,-10);

            Date ufvTimeIn = calendar.getTime();
            ufv.updateUfvTimeIn(ufvTimeIn);

            if(ufv != null){
                unit = ufv.getUfvUnit();
            }
        } catch (BizViolation inBizViolation) {
            failOnException("No Active UFV for the CargoLot is found:" ,inBizViolation);
        }

        // A non-null third argument attaches the rule as a line storage rule rather than a storage
        // rule. Only null versus non-null matters; the string's text is never read.
        updateLineOrStroageRuleToLineOperator(unit, "stRule2", "LineStorage");


        // create a gate, truck company and transaction
        Gate gt = createGate(GATE_ID, "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR, TRKC_ID);

        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DB);

        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gt,tran.getTranStageId(),tvdtls,tran);
        // SET BLITEM to the tran
        dao.getTran().setTranBl(bl);
        dao.getTran().setTranBlItem(blItem);

        dao.getTran().setTranUnit(unit);

        try {
            // Same 10 days against 1 free day, this time through the line storage rule.
            new RejectContainerLineStorageOwed().execute(dao);
            assertTrue("RejectContainerLineStorageOwed should fail", RoadBizUtil.getMessageCollector().containsMessage(InventoryPropertyKeys.DEMURRAGE_PAST_LFD));
        } catch (Exception inException) {
            failOnException("RejectContainer StorageOwed failed due to Exception ", inException);
        }

        endHibernate();
    }

    /**
     * Creates a storage rule and assigns it to the test line operator, as a line storage rule
     * when inLineStorage is set, otherwise as a storage rule.
     */
    private void updateLineOrStroageRuleToLineOperator(Unit inUnit, String inRuleId, String inLineStorage){

        ArgoCalendar calendar;
        StorageRule storageRule;
        // Calendar and rule both use find-or-create under inRuleId, so a rerun reuses them rather
        // than making duplicates.
        calendar = ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.STORAGE,inRuleId,"Test Storage Calendar",false);
        storageRule = StorageRule.findOrCreateStorageRule(inRuleId, Boolean.TRUE,Boolean.TRUE,Boolean.TRUE,Boolean.TRUE,
                YARD_IN, YARD_OUT, calendar);
        assertNotNull(storageRule);

        // The rule is attached to the same line operator that the test BLs are created under.
        LineOperator lineOperator = LineOperator.findOrCreateLineOperator(getTestLineOp1().getBzuId());
        lineOperator.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);

        // Maps this unit's id to the rule with 1 free day. Any unit whose time in is 2 or more
        // days back is past its last free day.
        ValueHolder storageRuleDto = createRule("ufvUnit.unitId", inUnit.getUnitId() , inRuleId, storageRule.getSruleGkey(), 1, null, inLineStorage);

        // Storage and line storage rules are held in separate slots on the line operator. The slot
        // chosen here must agree with the key chosen in createRule for the same inLineStorage.
        if(inLineStorage == null){
            lineOperator.setLineStorageRuleDto(storageRuleDto);
        } else {
            lineOperator.setLineLineStorageRuleDto(storageRuleDto);
        }
    }

    /**
     * Builds one entity-mapping predicate that reads "metafield EQ inValue", not negated. Its
     * mapped values are the rule key (gkey, with the rule id as display text) and the free-day
     * count (with its string form as display text). A null inLineStorage selects the storage-rule
     * key, anything else the line-storage-rule key. inSibling is chained as the next predicate;
     * null ends the chain. For example, ("ufvUnit.unitId", unit id, "stRule1", gkey, 1, null,
     * null) maps that one unit to stRule1 with 1 free day.
     */
    public ValueHolder createRule(String inMetafieldId, Object inValue, String inSruleId, Long inSruleGkey, int inAmountOfFreeDays, ValueHolder inSibling, String inLineStorage) {
        ValueObject vao = new ValueObject("EntityMappingPredicate");

        FieldValue fv1 = null;
        if(null == inLineStorage){
            fv1 = new FieldValue(InventoryBizMetafield.STORAGE_RULE_TABLE_KEY, inSruleGkey, inSruleId);
        }else {
            fv1 = new FieldValue(InventoryBizMetafield.LINE_STORAGE_RULE_TABLE_KEY, inSruleGkey, inSruleId);
        }

        FieldValue fv2 = new FieldValue(InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE, inAmountOfFreeDays, String.valueOf(inAmountOfFreeDays));

        FieldValue[] fv = {fv1, fv2};

        vao.setFieldValue(ArgoField.EMAPP_METAFIELD, MetafieldIdFactory.valueOf(inMetafieldId));
        vao.setFieldValue(ArgoField.EMAPP_VERB, PredicateVerbEnum.EQ);
        vao.setFieldValue(ArgoField.EMAPP_VALUE, inValue);
        vao.setFieldValue(ArgoField.EMAPP_NEGATED, Boolean.FALSE);
        vao.setFieldValue(ArgoField.EMAPP_UI_VALUE, "ui value");
        vao.setFieldValue(ArgoField.EMAPP_NEXT_PREDICATE, inSibling);
        vao.setFieldValue(ArgoField.EMAPP_SUB_PREDICATE, null);
        vao.setFieldValue(ArgoBizMetafield.EMAPP_MAPPED_VALUES, fv);
        return vao;
    }

    /**
     * Returns an array with exactly one element. When inYardLot is null, that element stays null.
     * The move quantity is the lot's whole quantity, unless the value object already has one;
     * setFieldIfNotPresentOrNull keeps an existing value.
     */
    private ValueHolder[] prepareCargoLotsForLoad(CargoLot inYardLot){

        ValueHolder[] lotValueHolder = new ValueHolder[1];

        if(inYardLot !=null){
            ValueObject lotObject = inYardLot.getValueObject();
            lotObject.setFieldIfNotPresentOrNull(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY,inYardLot.getLotQuantity());
            lotValueHolder[0]= lotObject;
        }

        return lotValueHolder;
    }

    /**
     * Describes one move of 100.0 to yard position "E03.1" and nests it under the lot. The unload
     * test looks for a lot at "E03.1", and 100.0 equals what the test manifests on the truck. When
     * inYardLot is null, the single array element stays null.
     */
    private ValueHolder[] prepareCargoLotsForUnLoad(CargoLot inYardLot){

        ValueObject posQtyValueObject = new ValueObject(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_VAO.getFieldId());
        posQtyValueObject.setFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_POSITION,"E03.1");
        posQtyValueObject.setFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY,100.00);

        ValueHolder[] moveValueHolder = new ValueHolder[1];
        moveValueHolder[0]=  posQtyValueObject;

        ValueHolder[] lotValueHolder = new ValueHolder[1];

        if(inYardLot !=null){
            ValueObject lotObject = inYardLot.getValueObject();
            lotObject.setFieldIfNotPresentOrNull(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY,inYardLot.getLotQuantity());
            lotObject.setFieldIfNotPresentOrNull(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_VAO,moveValueHolder);
            lotValueHolder[0]= lotObject;
        }
        return lotValueHolder;
    }

    /**
     * Creates the BL in its own session, then commits it before creating the BlItem through the
     * "cargoCreateBillOfLadingItem" request. That request runs outside the test session, so only
     * the BL gkey is passed to it. The new BlItem's gkey is left in _blItemGkey, and callers must
     * reload the item by that gkey in their own session. The returned default lot comes from a
     * session that has already ended, so callers only read its lot id.
     */
    public CargoLot createBlBlItemForVessel(String inBlNbr, UnitCategoryEnum inBlCategory, Double inDefaultQty) {
        // Create a BlItem to picked up
        BillOfLading bl = null;
        startHibernateAtYard1111();
        bl = BillOfLading.findOrCreateBillOfLading(inBlNbr,getTestLineOp1(),inBlCategory,_vesselVisit,DataSourceEnum.TESTING);
        assertNotNull("BillOfLading could NOT be created!", bl);
        Serializable blGKey = bl.getBlGkey();
        endHibernate();

        //Create BLItem using CrudOperation
        BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
        // The BL is identified by gkey because the entity's session ended above.
        req.setParameter(InventoryCargoField.BL_GKEY.getFieldId(), blGKey);

        FieldChanges changes = createFieldChangesForBlItem(inDefaultQty);
        CrudOperation crud = new CrudOperation(null, 1, "BlItem", changes, null);
        req.addCrudOperation(crud);

        BizResponse response = CrudDelegate.executeBizRequest(req,"cargoCreateBillOfLadingItem");
        assertTrueResponseSuccess(response);
        ValueObject vo = response.getValueObject("BlItem");
        assertNotNull("BlItem ValueObject is Null!", vo);

        // Every test that builds its BL through this method reads this field right after, so it
        // must be set before the method returns.
        _blItemGkey = vo.getFieldAsString(InventoryCargoField.BLITEM_GKEY);
        LOGGER.info("Created BlItem:" + _blItemGkey.toString());


        //Verify Default Cargo Lot is generated
        startHibernateAtYard1111();
        CargoLot defaultLot = CargoLot.findDefaultCargoLot(_blItemGkey);
        assertNotNull("Default Lot was not be created!", defaultLot);
        LOGGER.info("Created Default Cargo Lot:" + defaultLot.getLotId());
        //ASSERT THE QUANTITY OF THE CREATED LOT
        assertEquals("Quantity of Default Lot is not matching BlItem's quantity!", inDefaultQty, Double.valueOf(defaultLot.getQuantity()));
        // The lot has been checked against inDefaultQty: with 100.0 passed in, the default lot
        // must hold exactly 100.0.
        endHibernate();
        return defaultLot;
    }


    /**
     * Looks up or creates commodity, product type and package type in a short session of its own.
     * After that session ends, only their gkeys are read.
     */
    private FieldChanges createFieldChangesForBlItem(Double inDefaultQty) {

        startHibernateAtYard1111();
        Commodity commodity = Commodity.findOrCreateCommodity("FOOD");
        ProductType productType = ProductType.findOrCreateProductType("FRUITS", "FRUITS", "FRUITS");
        PackageType packageType = PackageType.findOrCreatePackageType("BOX", "BOX");
        endHibernate();

        FieldChanges changes = new FieldChanges();

        // The item number is "BLI" plus a random 0 to 998, so item numbers are not fixed between
        // runs.
        changes.setFieldChange(InventoryCargoField.BLITEM_NBR, "BLI"+new Random().nextInt(999));
        changes.setFieldChange(InventoryCargoField.BLITEM_COMMODITY, commodity.getCmdyGkey());
        changes.setFieldChange(InventoryCargoField.BLITEM_PRODUCT_TYPE, productType.getProdtypeGkey());
        changes.setFieldChange(InventoryCargoField.BLITEM_QUANTITY, inDefaultQty);
        changes.setFieldChange(InventoryCargoField.BLITEM_PACKAGE_TYPE, packageType.getPkgtypeGkey());
        // The item is created as non-bulk.
        changes.setFieldChange(InventoryCargoField.BLITEM_IS_BULK, Boolean.valueOf(false));

        return changes;
    }

    /**
     * Only a visit still in CREATED is advanced to ARRIVED. A visit found in a later phase is
     * returned unchanged.
     */
    @Override
    public CarrierVisit createTestVesselVisit(String inCvId, String inLineId) {

        CarrierVisit cv = super.createTestVesselVisit(inCvId,inLineId);

        if(CarrierVisitPhaseEnum.CREATED.equals(cv.getCvVisitPhase())){
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
        }

        return cv;

    }

    /**
     * Matches on the id and on ACTIVE state only. With several matches, the first is used; with
     * none, null is returned.
     */
    @Nullable
    private CargoDamageType findCargoDamageType() {
        CargoDamageType dmgType = null;
        DomainQuery dq = QueryUtils.createDomainQuery("CargoDamageType")
                .addDqPredicate(PredicateFactory.eq(InventoryCargoField.CRGDMGTYP_ID,CRG_DMG_TYPE))
                .addDqPredicate(PredicateFactory.eq(InventoryCargoField.CRGDMGTYP_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));
        List<CargoDamageType> crgDmgTypes = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        if(!crgDmgTypes.isEmpty()){
            dmgType = crgDmgTypes.get(0);
        }
        return dmgType;
    }

    private CargoDamageType createCargoDamageType() {
        CargoDamageType dmgType = new CargoDamageType();
        dmgType.setFieldValue(InventoryCargoField.CRGDMGTYP_ID, CRG_DMG_TYPE);
        dmgType.setFieldValue(InventoryCargoField.CRGDMGTYP_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);
        dmgType.setFieldValue(InventoryCargoField.CRGDMGTYP_DESCRIPTION, CRG_DMG_TYPE);
        HibernateApi.getInstance().save(dmgType);
        return dmgType;
    }

    /**
     * Hook for per-test data clean-up; currently does nothing.
     */
    private void cleanUpData() {
    }

    /**
     * Creates a Gate with the given parameters, if the Gate does not exists already in the system.
     *
     * @param inGateId          a Gate ID
     * @param inGateDescription a Gate description
     * @return a new Gate entity retrieved from DB
     */
    protected Gate createGate(String inGateId, String inGateDescription) {
        LOGGER.info("Create Gate");

        RoadManager roadManager = (RoadManager)Roastery.getBean("roadManager");
        // Find-or-create, so every call with "MG" in the same scope returns the same gate.
        return roadManager.findOrCreateGate(inGateId);
    }

    /**
     * Creates a Truck Visit Details for a given Truck Company with the given parameters.
     *
     * @param inTrkc            a Trucking Company
     * @param inGate            a Gate
     * @param inTruckLicenseNbr a Truck License number
     * @param inTruckId         a valid Truck ID
     * @return a new Truck Visit Details for a set of given parameters
     */
    protected TruckVisitDetails createTv(TruckingCompany inTrkc, Gate inGate, String inTruckLicenseNbr, String inTruckId) {
        LOGGER.info("Create Truck Visit");
        // The truck visit gets an actual arrival time of the current date before it is saved.
        TruckVisitDetails tv = TruckVisitDetails.create(inGate, inTrkc, inTruckLicenseNbr);
        tv.setTvdtlsTruckId(inTruckId);
        tv.getCvdCv().setFieldValue(ArgoField.CV_A_T_A, RoadBizUtil.getDate());
        HibernateApi.getInstance().save(tv);
        return tv;
    }

    /**
     * Creates a TruckingCompany with the given parameters, if the TruckingCompany does not exists already in the system.
     *
     * @return a new TruckingCompany entity retrieved from DB
     */
    protected TruckingCompany createTruckingCompany() {
        LOGGER.info("Create Trucking Company");
        // Reuses the company "ACV" when it exists and marks it ACTIVE either way.
        TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(TRKC_ID);
        trkc.setFieldValue(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);
        return trkc;
    }


    /**
     * Always files the BL as IMPORT, under line "APL", on the generic vessel visit of the current
     * complex. BL_NBR is used from several yards, so the find-or-create depends on which yard
     * session is open.
     */
    protected BillOfLading createBl(String inBlNbr) {

        LOGGER.info("Create Bill Of Lading");

        CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper
                .getThreadComplex());

        ScopedBizUnit line = LineOperator.findOrCreateLineOperator(LINE_ID);
        BillOfLading bl = BillOfLading.findOrCreateBillOfLading(inBlNbr, line, UnitCategoryEnum.IMPORT, someVessel,DataSourceEnum.TESTING);

        if (bl != null) {
            HibernateApi.getInstance().saveOrUpdate(bl);
        }
        return bl;
    }

    /**
     * Same as createBl(String), but the BL is tied to the given carrier visit. The wrong-gate
     * tests rely on that visit's facility.
     */
    protected BillOfLading createBl(String inBlNbr, CarrierVisit inCv) {

        LOGGER.info("Create Bill Of Lading");

        ScopedBizUnit line = LineOperator.findOrCreateLineOperator(LINE_ID);
        BillOfLading bl = BillOfLading.findOrCreateBillOfLading(inBlNbr, line, UnitCategoryEnum.IMPORT, inCv,DataSourceEnum.TESTING);

        if (bl != null) {
            HibernateApi.getInstance().saveOrUpdate(bl);
        }
        return bl;
    }

    protected BlItem createBlItem(BillOfLading inBl) {
        LOGGER.info("Create Bill Of Lading Item");

        Commodity blCommodity = Commodity.findOrCreateCommodity(COMMODITY_ID);
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(new FieldChange(InventoryCargoField.BLITEM_BULK_UNIT, BulkUnitEnum.GALLONS));

        // An existing item for this BL and commodity is reused. The GALLONS bulk unit only applies
        // when a new item is created. Because items are reused, tests purge the item's lots right
        // after this call.
        BlItem blItem = BlItem.findBlItem(inBl,blCommodity,null,Boolean.valueOf(true));

        if(blItem == null){
            blItem = BlItem.createBlItem(inBl, blCommodity ,null, true ,changes);
        }

        if (blItem != null) {
            HibernateApi.getInstance().saveOrUpdate(blItem);
        }

        return blItem;
    }

    protected CargoLotBulk createCargoLotBulkInYard(BlItem inBlItem, String inPosSlot) {
        LOGGER.info("Create Bill Item Cargo Lot In Yard");
        Yard yard = ContextHelper.getThreadYard();
        LocPosition cargoLotPos = LocPosition.createLocPosition(yard, inPosSlot, null);
        CargoLotBulk cargoLotBulk = CargoLotBulk.findOrCreateCargoLot(inBlItem, inBlItem,cargoLotPos);

        if(cargoLotBulk != null){
            // findOrCreateCargoLot may return a lot that already exists. Updating the position
            // makes sure the returned lot sits at inPosSlot.
            cargoLotBulk.updateLotPosition(cargoLotPos);
            HibernateApi.getInstance().saveOrUpdate(cargoLotBulk);
        }
        return cargoLotBulk;
    }

    protected CargoLotBulk createCargoLotBulkOnVessel(BlItem inBlItem) {
        LOGGER.info("Create Bill Item Cargo Lot On Vessel");
        CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper
                .getThreadComplex());
        // All lots made here go to the same slot, "V221G.2", on the complex's generic vessel
        // visit.
        LocPosition cargoLotPos = LocPosition.createLocPosition(someVessel,"V221G.2",null);
        CargoLotBulk cargoLotBulk = CargoLotBulk.findOrCreateCargoLot(inBlItem, inBlItem,cargoLotPos);

        if(cargoLotBulk != null){
            // A lot found rather than created is moved to the vessel slot.
            cargoLotBulk.updateLotPosition(cargoLotPos);
            HibernateApi.getInstance().saveOrUpdate(cargoLotBulk);
        }
        return cargoLotBulk;
    }

    protected CargoLotBulk createCargoLotBulkOnTruck(BlItem inBlItem, TruckVisitDetails inTvDtls ) {
        LOGGER.info("Create Bill Item Cargo Lot On Truck");
        // No slot is given, so the lot sits on the truck visit as a whole.
        LocPosition truckPos = LocPosition.createLocPosition(inTvDtls.getCvdCv(), null, null);
        CargoLotBulk cargoLotBulk = CargoLotBulk.findOrCreateCargoLot(inBlItem, inBlItem,truckPos);

        if(cargoLotBulk != null){
            // A lot found rather than created is moved onto this truck visit.
            cargoLotBulk.updateLotPosition(truckPos);
            HibernateApi.getInstance().saveOrUpdate(cargoLotBulk);
        }
        return cargoLotBulk;
    }

    /**
     * Deletes every lot of the BlItem, so each test starts from the lots it creates itself. An
     * item with no lots is left unchanged.
     */
    private void purgeCargoLots(BlItem inBlItem) {

        List blItemCargoLots = inBlItem.getCargoLotsForBlItem();
        Iterator blItemCargoLotsItr = blItemCargoLots.iterator();

        while (blItemCargoLotsItr.hasNext()) {
            CargoLot cargoLot = (CargoLot) blItemCargoLotsItr.next();
            Roastery.getHibernateApi().delete(cargoLot);
        }
    }

    /**
     * The visit is created in the facility of the current thread yard. Which yard session is open
     * when this is called decides the facility the BL's visit belongs to.
     */
    private VesselVisitDetails createVesselVisit(String inVslId, String inLloydId, String inCItineraryId, String inCServiceId
            , String inVesVisitId) {

        CarrierItinerary ci = null;
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();

        ScopedBizUnit line = LineOperator.findOrCreateLineOperator(LINE_ID);
        Vessel vessel = Vessel.findOrCreateVessel(inVslId, inLloydId, null,
                "Testing Vessel", VesselClass.findOrCreateVesselClass("GCVCLS",
                        "Testin Vessel Class", VesselTypeEnum.BULK), line,
                StowageSchemeEnum.UNKNOWN);

        ci = CarrierItinerary.findOrCreateCarrierItinerary(inCItineraryId, null);
        RoutingPoint rPoint = (ContextHelper.getThreadFacility()).getFcyRoutingPoint();
        // The itinerary calls at the current facility's routing point first and at "LYT" second.
        ci.addCarrierCall(rPoint.getPointId(), "1", new String[]{rPoint.getPointId()});
        ci.addCarrierCall("LYT", "2", new String[]{"LYT"});

        CarrierService cService = CarrierService.findOrCreateCarrierService(inCServiceId, "Testing Service", LocTypeEnum.VESSEL, ci);

        return VesselVisitDetails.findOrCreateVesselVisitDetails(facility, inVesVisitId, vessel, cService, ci, "101", "101", "1");
    }


    /**
     * To store logging information on each test case.
     */
    private static final Logger LOGGER = Logger.getLogger(com.talbero.road.business.RoadBreakBulkBusinessTasksSaTestSuite.class);

    /**
     * Testing Trucking Company ID
     */
    private static final String TRKC_ID = "ACV";

    /**
     * Testing UserContext ID
     */
    private UserContext _user;

    /**
     * Testing Gate ID
     */
    private static final String GATE_ID = "MG";

    private static final String TRUCK_LIC_NBR = "NBR45";

    /**
     * Testing ScopedBizUnit ID of a carrier line.
     */
    private static final String LINE_ID = "APL";

    private static final String BL_NBR = "TESTBL08241001";

    private static final String BL_NBR2 = "TESTBL10051001";

    private static final String BL_NBR3 = "TESTBL10071001";

    private static final String BL_NBR4 = "TESTBL10071002";

    private static final String BL_NBR5 = "TESTBL10071003";
    private static final String COMMODITY_ID = "ALUM";

    /**
     * 100.0 matches the quantity manifested and discharged in the tests. The requested quantities
     * below are measured against it.
     */
    private static final Double LOT_QUANTITY = 100.00;
    /**
     * More than the 100.0 in the yard, so the not-found check should fail.
     */
    private static final Double BL_QUANTITY_MORE = 150.00;
    /**
     * Less than the 100.0 in the yard, so the not-found check should pass.
     */
    private static final Double BL_QUANTITY_LESS = 50.00;
    private CarrierVisit _vesselVisit;
    /**
     * Set by createBlBlItemForVessel. It holds the gkey of the most recently created BlItem and is
     * overwritten on each call.
     */
    private Serializable _blItemGkey;
    private CargoDamageType _cargoDamageType;

    private static final String RP001 = "HJH";
    private static final String RP002 = "NYC";
    private static final String RP003 = "BOS";
    private static final String RP004 = "AKL";
    private static final String RP005 = "ADL";
    private static final String RP006 = "LAX";
    private static final String RP007 = "KHH";

    private static final String CV_ID = "CVSL";

    private static final String CRG_DMG_TYPE = "DMG1";

    public static final String YARD_IN = "YARD_IN";
    public static final String YARD_OUT = "YARD_OUT";

}
