/*
 * Base for cargo load and unload gate tests. setUp finds or creates a cargo gate with default
 * stages from a gate configuration file and registers it for the test. The helpers then drive the
 * inherited gate workflow calls to create a truck visit and RB or DB transactions at the ingate
 * stage, and return each generated gkey after asserting it is non-null. Task-inclusion helpers add
 * comma-separated task names to the gate configuration for a stage inside their own Hibernate
 * session. Cargo-lot helpers wrap CargoManager calls, report any BizViolation through
 * failOnException and assert where a lot sits; subclasses supply the container id prefix.
 */
package com.talbero.road.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.cargo.business.api.CargoManager;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.MoveInfoBean;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Abstract base class for cargo load/unload test cases. This class is extended from AbstractRoadTestCase
 *
 */
public abstract class AbstractTruckLoadUnloadCargoTestCase extends AbstractRoadTestCase {
    public AbstractTruckLoadUnloadCargoTestCase(String inS) {
        super(inS);
    }

    /* (non-Javadoc)
      * @see com.talbero.road.business.AbstractRoadTestCase#setUp()
      */
    @Override
    protected void setUp() throws Exception {
        // super.setUp must run first; createGate then fills the inherited _gate, so the order of
        // these calls matters for setGate.
        super.setUp();
        createGate();
        assertNotNull(_gate);
        setGate(_gate);
    }




    /* (non-Javadoc)
      * @see com.talbero.road.business.AbstractRoadTestCase#createGate()
      */
    @Override
    public void createGate() throws BizViolation {
        // The lookup runs in its own session started at yard 1111 and ended before returning, so
        // the gate is committed before any test step uses it.
        startHibernateAtYard1111();
        // create appointment stages and gate
        LOGGER.info("Create Appointment Stages and Gate");
        final RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        // Find-or-create lets every test's setUp reuse the same CARGO_GATE instead of failing on a
        // duplicate.
        _gate = rtm.findOrCreateGateWithDefaultStages(GATE_ID, GATE_CONFIGURATION);
        assertNotNull(_gate);
        endHibernate();
    }


    /**
     * Creates a truck visit at the ingate stage, using the test id as truck license and trucking company id,
     * and returns the truck visit gkey
     */
    protected Long createTruckVisitAtIngateStage(String inTestId) {
        // The calls must follow this order: start the visit, choose the stage, set its data, then
        // create. The test id serves as both license and company id, e.g. "T01" gives license
        // "T01" and trucking company "T01".
        startNewTruckVisit();
        setStageId(INGATE);
        setTruckLicense(inTestId);
        setTruckingCompanyId(inTestId);
        createTruckVisit();
        final Long tvGkey = getTruckVisitGkey();
        assertNotNull(tvGkey);
        return tvGkey;
    }


    protected Long createRBTransactionAtIngateStage(Long inBLGkey, Long inBLItemGkey, Double inMoveQuantity) {
        // Defaults to no cargo unit id and a non-direct transaction.
        return createRBTransactionAtIngateStage(inBLGkey, inBLItemGkey, null, inMoveQuantity, new Boolean(false));
    }

    protected Long createRBTransactionAtIngateStage(Long inBLGkey, Long inBLItemGkey, Double inMoveQuantity, Boolean inIsDirect) {
        return createRBTransactionAtIngateStage(inBLGkey, inBLItemGkey, null, inMoveQuantity, inIsDirect);
    }

    protected Long createRBTransactionForIdentifiedCargo(Long inBLGkey, Long inBLItemGkey, String inCargoUnitId) {
        // Identified cargo is always moved as a quantity of 1, non-direct, with the given cargo
        // unit id.
        return createRBTransactionAtIngateStage(inBLGkey, inBLItemGkey, inCargoUnitId, Double.valueOf(1), new Boolean(false));
    }

    private Long createRBTransactionAtIngateStage(Long inBLGkey, Long inBLItemGkey, String inCargoUnitId, Double inQty, Boolean inIsDirect) {
        // The RB task configuration for ingate is changed before the transaction starts. Each
        // inclusion commits in its own session.
        includeTranTasksForIngateStage(TranSubTypeEnum.RB, "CreateBreakbulkUnit,PlaceBreakBulkOnTruck");
        // inIsDirect is unboxed here, so it must not be null; a direct transaction additionally
        // gets UnloadBreakBulkCargoFromTruck.
        if (inIsDirect) {
            //only for direct transactions
            includeTranTasksForIngateStage(TranSubTypeEnum.RB, "UnloadBreakBulkCargoFromTruck");
        }
        // The BL, item, cargo unit and quantity are set after the start, and the gkey can only be
        // read after saveTransaction.
        startRBTransaction(inIsDirect);
        setBL(inBLGkey);
        setBLItem(inBLItemGkey);
        setCargoUnitId(inCargoUnitId);
        setQuantity(inQty);
        saveTransaction();
        final Long tranGkey = getTranGkey();
        assertNotNull(tranGkey);
        return tranGkey;
    }

    /**
     * Creates the DBTransaction and returns tranGkey
     *
     * @param inBLGkey
     * @param inBLItemGkey
     * @return tranGkey
     */
    protected Long createDBTransactionAtIngateStageWithBL(Long inBLGkey, Long inBLItemGkey) {
        // BL-only variant with no cargo unit id.
        return createDBTransactionAtIngateStageWithBL(inBLGkey, inBLItemGkey, null);
    }

    protected Long createDBTransactionAtIngateStageWithBL(Long inBLGkey, Long inBLItemGkey, String inCargoUnitId) {
        // BL-only path: the delivery order keys are passed as null.
        return createDBTransactionAtIngateStageWithDOAndBL(inBLGkey, inBLItemGkey, null, null, inCargoUnitId);
    }

    /**
     * Creates the DBTransaction and returns tranGkey
     *
     * @param inOrderGkey
     * @param inOrderItemGkey
     * @return tranGkey
     */
    private Long createDBTransactionAtIngateStageWithDO(Long inOrderGkey, Long inOrderItemGkey, String inCargoUnitId) {
        // Delivery-order-only path: the BL keys are passed as null.
        return createDBTransactionAtIngateStageWithDOAndBL(null, null, inOrderGkey, inOrderItemGkey, inCargoUnitId);
    }

    protected Long createDBTransactionAtIngateStageWithDOAndBL(Long inBLGkey, Long inBLItemGkey, Long inDOGkey, Long inDOItemGkey, String inCargoUnitId) {
        // Defaults to a non-direct transaction.
        return createDBTransactionAtIngateStageWithDOAndBL(inBLGkey, inBLItemGkey, inDOGkey, inDOItemGkey, inCargoUnitId, new Boolean(false));
    }

    protected Long createDBTransactionAtIngateStageWithDOAndBL(Long inBLGkey, Long inBLItemGkey, Long inDOGkey, Long inDOItemGkey, String inCargoUnitId, Boolean inIsDirect) {
        // Unlike the RB path, no tasks are included here; the direct flag is set on the started
        // transaction instead of choosing tasks.
        startDBTransaction();
        setDeliveryOrder(inDOGkey);
        setDeliverOrderItem(inDOItemGkey);
        setBL(inBLGkey);
        setBLItem(inBLItemGkey);
        setCargoUnitId(inCargoUnitId);
        setIsDirect(inIsDirect);
        saveTransaction();
        Long tranGkey = getTranGkey();
        assertNotNull(tranGkey);
        return tranGkey;
    }


    /**
     * Get Container Id by appending prefix to test id
     */
    protected String getCtrId(String inTestId) {
        // e.g. prefix "CTR" and test id "T01" give "CTRT01".
        return getPrefix() + inTestId;
    }

    private void includeTruckVisitTasksForIngateStage(String inTasks) {
        includeTruckVisitTasks(INGATE, inTasks);
    }

    protected void includeTruckVisitTasksForYardStage(String inTasks) {
        includeTruckVisitTasks(YARD, inTasks);
    }

    private void includeTruckVisitTasksForOutgateStage(String inTasks) {
        includeTruckVisitTasks(OUTGATE, inTasks);
    }

    private void includeTranTasksForIngateStage(TranSubTypeEnum inTranSubType, String inTasks) {
        includeTranTasks(INGATE, inTranSubType, inTasks);
    }

    protected void includeTranTasksForYardStage(TranSubTypeEnum inTranSubType, String inTasks) {
        includeTranTasks(YARD, inTranSubType, inTasks);
    }

    private void includeTranTasksForOutgateStage(TranSubTypeEnum inTranSubType, String inTasks) {
        includeTranTasks(OUTGATE, inTranSubType, inTasks);
    }


    /**
     * StringUtils.split on ',' drops empty tokens, so "A,,B" yields [A, B]. The config handler is
     * chosen by gate, stage and transaction sub type, and the change is committed when the session
     * ends.
     */
    private void includeTranTasks(String inStage, TranSubTypeEnum inTranSubType, String inTasks) {
        startHibernateAtYard1111();
        String[] inTaskArray = StringUtils.split(inTasks, ',');
        final TestGateConfigHandler gch = TestGateConfigHandler.getTestGateConfigHandler(_gate, inStage, inTranSubType);
        gch.includeTasksForTran(inTaskArray);
        endHibernate();
    }

    /**
     * Same as includeTranTasks but for truck-visit tasks of a stage, with no sub type.
     */
    private void includeTruckVisitTasks(String inStage, String inTasks) {
        startHibernateAtYard1111();
        String[] inTaskArray = StringUtils.split(inTasks, ',');
        final TestGateConfigHandler gch = TestGateConfigHandler.getTestGateConfigHandler(_gate, inStage);
        gch.includeTruckVisitTasks(inTaskArray);
        endHibernate();
    }

    protected CargoLot createDefaultCargoLot(BlItem inItem) {
        // An existing default lot for the item is reused; a new one is initialized only when none
        // exists.
        CargoLot lot = CargoLot.findDefaultCargoLot(inItem);

        if (lot == null) {
            try {
                lot = cm.initializeCargoLotForBlItem(inItem);
                assertNotNull(lot);
            } catch (BizViolation inBizViolation) {
                // If initialization fails, the violation is reported and lot is still null when
                // returned.
                failOnException("", inBizViolation);
            }
        }
        return lot;
    }

    protected CargoLot manifestCargoLotOnVessel(String inCvId, CargoLot inLot) {
        CargoLot lot = inLot;
        try {
            // The carrier visit id is passed as both of the first two arguments, and the whole lot
            // quantity is manifested.
            lot = cm.manifestCargoLotOnVessel(inCvId, inCvId, inLot, inLot.getLotQuantity());
            assertNotNull(lot);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        return lot;
    }

    protected CargoLot manifestCargoLotInContainer(Unit inUnit, CargoLot inLot) {
        CargoLot lot = inLot;
        try {
            // The whole lot quantity is manifested into the unit.
            lot = cm.manifestCargoLotInContainer(inUnit, inLot, inLot.getLotQuantity());
            assertNotNull(lot);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        return lot;
    }

    protected void dischargeContainerFromVessel(UnitFacilityVisit inUfv, VisitDetails inVisitDetails, String inYardPosition) {
        try {
            // A default move info bean stamped with the current time is used for the discharge
            // into the given yard position.
            MoveInfoBean mib = MoveInfoBean.createDefaultMoveInfoBean(null, new Date());
            getMngr().dischargeUnitFromInboundVisit(inUfv, inVisitDetails, mib, inYardPosition, null);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
    }

    protected CargoLot unloadLotFromVessel(CargoLot inLot, String inYardPos, Double inQty) {
        CargoLot lot = inLot;
        try {
            // The position is built in the thread's yard with a 20-foot basic length. If the
            // discharge throws, the lot passed in is returned unchanged.
            LocPosition pos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), inYardPos, null, EquipBasicLengthEnum.BASIC20, false);
            lot = cm.dischargeCargoLot(pos, inLot, inQty);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        return lot;
    }

    protected CargoLot identifyCargoLot(CargoLot inLot, String inLotId) {
        CargoLot lot = inLot;
        try {
            // Only the lot id is supplied; the remaining four arguments are null.
            lot = cm.identifyQuantifiedCargo(inLot, inLotId, null, null, null, null);
            assertNotNull(lot);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        return lot;
    }

    protected CargoLot stripCargLot(CargoLot inLot, String inCargoLotPosition, Double inQty, Boolean inIsContainerEmpty) {
        CargoLot lot = inLot;
        try {
            // Unlike the discharge position, no equipment length is given here.
            LocPosition pos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), inCargoLotPosition, null, null, false);
            // The empty-container flag is passed through, so the caller decides whether stripping
            // leaves the container empty.
            lot = cm.stripCargoLot(pos, inLot, inQty, inIsContainerEmpty, null);
            assertNotNull(lot);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        return lot;
    }

    /**
     * The test id doubles as the vessel visit id. e.g. for 10.0 at yard position "A1", the default
     * lot is manifested on vessel inTestId, then 10.0 is discharged to "A1" and the lot is
     * asserted to be in the yard.
     */
    protected CargoLot manifestAndUnloadToYard(BlItem inItem, String inTestId, String inYardPos, Double inQty) {
        CargoLot lot = createDefaultCargoLot(inItem);

        lot = manifestCargoLotOnVessel(inTestId, lot);

        lot = unloadLotFromVessel(lot, inYardPos, inQty);
        assertLotInYard(lot);
        return lot;
    }

    protected static void assertLotOnTruck(CargoLot inLot) {
        // The position is checked for null first so that a missing position fails with a clear
        // assertion before isTruckPosition is called.
        LocPosition pos = inLot.getLotPosition();
        assertNotNull(pos);
        assertTrue("Cargo Lot is not on truck", pos.isTruckPosition());
    }

    protected static void assertLotInYard(CargoLot inLot) {
        // Same null check as assertLotOnTruck, then the yard-position test.
        LocPosition pos = inLot.getLotPosition();
        assertNotNull(pos);
        assertTrue("Cargo Lot is not in yard location", pos.isYardPosition());
    }


    protected abstract String getPrefix();

    /**
     * Fetched once at class load and shared by every cargo helper.
     */
    private static final CargoManager cm = (CargoManager) Roastery.getBean("cargoManager");

    private static final String GATE_ID = "CARGO_GATE";

    private static final String GATE_CONFIGURATION = "CargoGate.xml";

    /**
     * Stage names passed to setStageId and to TestGateConfigHandler when selecting which stage's
     * configuration to change.
     */
    protected static final String INGATE = "ingate";
    protected static final String YARD = "yard";
    protected static final String OUTGATE = "outgate";


    private static final Logger LOGGER = Logger.getLogger(AbstractTruckLoadUnloadCargoTestCase.class);
}
