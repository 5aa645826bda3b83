/*
 * Static helpers for gate tests that set up a test gate and its gate configuration, create
 * reference data, truck visits and truck transactions, and drive them through the road facade. The
 * configuration helpers fetch a configuration from GateConfigFactory, edit its stage or task
 * lists, and write the lists back through setters. The visit and transaction builders follow one
 * pattern: read selected values from the caller's FieldChanges, find or create the entities those
 * values point to, and build a BizRequest with one CrudOperation and the TEST_GATE_ID gate
 * parameter. They then call the RoadFacade bean and fetch the created entity by the key in the
 * BizResponse. Several builders first cancel active visits or transactions for the same license or
 * container number, and the remaining helpers load Groovy code, build pools and damages, and
 * forward appointment queries.
 */
package com.talbero.road.business;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DigitalAssetTypeEnum;
import com.talbero.argo.business.atoms.DisplayModeEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Lane;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reports.DigitalAsset;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.extension.business.Extension;
import com.talbero.extension.type.IExtensionTypeId;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.ExtensionLanguageEnum;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.metafields.entity.EntityIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.JoinType;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.pools.Pool;
import com.talbero.inventory.business.pools.PoolMember;
import com.talbero.inventory.business.pools.PoolMemberEqClass;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.LaneManager;
import com.talbero.road.business.appointment.api.TimeSlotBean;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.portal.appointment.AppointmentDelegate;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageTranTypeConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;
import com.talbero.road.portal.configuration.GateTasksMasterConfiguration;
import com.talbero.spatial.BinField;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * All members are static and the class holds no state of its own; anything shared between calls
 * lives in the gate configuration, the persistence session and the thread's user context that the
 * methods read.
 */
public class RoadTestUtils {


    private static final String CODE_EXTENSION_LOCATION = "testdata/extension";

    /**
     * Gate id used by the id-based GateConfigFactory lookups in addGateStage and addTranType, by
     * Gate.findGateById in the visit builders, and as the GATE_ID request parameter of every
     * facade call here.
     */
    public static final String TEST_GATE_ID = "TEST_GATE";

    public static final String INGATE = "ingate";
	public static final String YARD = "yard";
	public static final String OUTGATE = "outgate";


	/**
	 * Configuration file name handed to RoadTestDataManager together with TEST_GATE_ID for the
	 * find-or-create of the test gate.
	 */
	public static final String TEST_GATE_CONFIG_FILENAME = "TestGate.xml";

	/**
	 * Finds the test gate, or creates it with its default stages.
	 */
    public static Gate findOrCreateTestGate() {
		LOGGER.info("FindOrCreate Test Gate");
		RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        // findOrCreateTruckVisit and createTruckVisit look the gate up again by TEST_GATE_ID and
        // read its key, so they depend on this gate existing.
        return rtm.findOrCreateGateWithDefaultStages(TEST_GATE_ID, TEST_GATE_CONFIG_FILENAME);
	}


    /**
     * Include an on-submit task into a particular gate, stage and tran type combination
     *
     * @param inTranType
     * @param inTaskId
     */
    public static CachedGateTask includeTask(Gate inGate, boolean inInternalTruck, String inStageId, TranSubTypeEnum inTranType, String inTaskId, String[][] inParameters) {
        // Delegates with ON_SUBMIT timing; the returned task is null when the master configuration
        // has no task with inTaskId for this tran type.
        return includeTask(inGate, inInternalTruck, inStageId, inTranType, inTaskId, inParameters, GateTaskTimingEnum.ON_SUBMIT);
    }


    /**
     * Include a task into a particular gate, staging, and tran type combination
     *
     * @param inTranType
     * @param inTaskId
     * @param inGateTaskTimingEnum
     */
    public static CachedGateTask includeTask(Gate inGate, boolean inInternalTruck, String inStageId, TranSubTypeEnum inTranType, String inTaskId, String[][] inParameters, GateTaskTimingEnum inGateTaskTimingEnum) {

        // Stays null when the master lookup finds nothing; the stage's list is then written back
        // unchanged and null is returned.
        CachedGateTask task = null;

        //Copy task to be added from master config.
        CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(inGate, inInternalTruck, true);
        // The stage and tran type pair must already be configured, for example by addTranType,
        // because the result is used without a null check.
        CachedGateStageBaseConfiguration stageConfig = gateObj.getSubTypeStage(inTranType, inStageId);
        // The list is edited and then passed back through setTasks, so the change takes effect
        // whether or not getTasks returned the live list.
        List<CachedGateTask> bizTasks = stageConfig.getTasks(inGateTaskTimingEnum);
        // Master tasks are looked up by the tran type key; the last argument is false here and
        // true in includeApptTask, which is the only difference between the two methods.
        CachedGateTask masterTask = GateTasksMasterConfiguration.getTaskById(inTranType.getKey(), inTaskId, 1, false);

        if (masterTask != null) {
            // Parameters are set on the clone rather than on the master entry returned by
            // getTaskById.
            task = cloneTask(masterTask, inParameters);
            // Marked included before it joins the list; the truck visit overload of includeTask
            // does not set this flag.
            task.setTaskIsIncluded(true);
            bizTasks.add(task);
        }

        // Written back for the same timing that was read, so tasks listed under other timings are
        // left alone.
        stageConfig.setTasks(bizTasks, inGateTaskTimingEnum);

        return task;
    }


    /**
     * Include an appointment task into a particular gate, staging, and tran type combination
     *
     * @param inTranType
     * @param inTaskId
     * @param inGateTaskTimingEnum
     */
    public static CachedGateTask includeApptTask(Gate inGate, boolean inInternalTruck, String inStageId, TranSubTypeEnum inTranType, String inTaskId, String[][] inParameters, GateTaskTimingEnum inGateTaskTimingEnum) {

        CachedGateTask task = null;

        //Copy task to be added from master config.
        CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(inGate, inInternalTruck, true);
        CachedGateStageBaseConfiguration stageConfig = gateObj.getSubTypeStage(inTranType, inStageId);
        List<CachedGateTask> bizTasks = stageConfig.getTasks(inGateTaskTimingEnum);
        // Same steps as the tran type includeTask, except that true is passed as the last argument
        // of the master lookup.
        CachedGateTask masterTask = GateTasksMasterConfiguration.getTaskById(inTranType.getKey(), inTaskId, 1, true);

        if (masterTask != null) {
            task = cloneTask(masterTask, inParameters);
            task.setTaskIsIncluded(true);
            bizTasks.add(task);
        }

        stageConfig.setTasks(bizTasks, inGateTaskTimingEnum);

        return task;
    }


    /**
     * Include a task into the truck visit configuration of a particular gate and stage
     *
     * @param inStageId
     * @param inTaskId
     * @param inTaskTiming
     */
    public static void includeTask(Gate inGate, boolean inInternalTruck, String inStageId, String inTaskId, String[][] inParameters, GateTaskTimingEnum inTaskTiming) {

        //Copy task to be added from master config.
        CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(inGate, inInternalTruck, true);
        // Uses the stage's truck visit configuration instead of a tran type specific one; there is
        // no null check, so the stage must have such a configuration.
        CachedGateStageBaseConfiguration stageConfig = gateObj.getStageTruckVisitConfig(inStageId);
        List<CachedGateTask> bizTasks = stageConfig.getTasks(inTaskTiming);
        // The master lookup key here is the stage's leg, not a tran type key.
        CachedGateTask masterTask = GateTasksMasterConfiguration.getTaskById(stageConfig.getStage().getLeg(), inTaskId, 1, false);

        if (masterTask != null) {
            // The clone is added without setTaskIsIncluded and is not returned, unlike the tran
            // type overloads.
            bizTasks.add(cloneTask(masterTask, inParameters));
        }

        stageConfig.setTasks(bizTasks, inTaskTiming);

    }


    /**
     * Copies a master task and applies name/value pairs. Each inner array is read as {name,
     * value}, so it needs at least two elements and any further elements are ignored. Example:
     * {{"limit","5"},{"mode","A"}} calls setParameter("limit","5") and then
     * setParameter("mode","A") on the copy.
     */
    public static CachedGateTask cloneTask(CachedGateTask inMasterTask, String[][] inParameters) {

        try {

            CachedGateTask task = (CachedGateTask) inMasterTask.clone();

            // A null array leaves the copy's parameters as they were cloned.
            if (inParameters != null) {
                for (String[] param : inParameters) {
                    task.setParameter(param[0], param[1]);
                }
            }
            return task;

        } catch (CloneNotSupportedException cnse) {
            // The checked CloneNotSupportedException is wrapped, which lets the include methods be
            // called without handling it.
            throw BizFailure.wrap(cnse);
        }
    }

    /**
     * Exclude a task from the truck visit configuration of a particular gate and stage
     *
     * @param inTaskId
     * @param inTaskTiming
     */
    public static void excludeTask(Gate inGate, boolean inInternalTruck, String inStageId, String inTaskId, GateTaskTimingEnum inTaskTiming) {

        CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(inGate, inInternalTruck, true);
        CachedGateStageBaseConfiguration stageTvConfig = gateObj.getStageTruckVisitConfig(inStageId);

        // A stage without a truck visit configuration is skipped, so excluding a task from such a
        // stage does nothing.
        if (stageTvConfig != null) {
            List<CachedGateTask> bizTasks = stageTvConfig.getTasks(inTaskTiming);
            // Removes every task whose id matches ignoring case, then writes the list back for the
            // same timing.
            removeTask(bizTasks, inTaskId);
            stageTvConfig.setTasks(bizTasks, inTaskTiming);
        }
    }


    /**
     * Exclude an on-submit task from a particular gate, stage and tran type combination
     *
     * @param inTranType
     * @param inTaskId
     */
    public static void excludeTask(Gate inGate, boolean inInternalTruck, String inStageId, TranSubTypeEnum inTranType, String inTaskId) {

        CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(inGate, inInternalTruck, true);
        CachedGateStageBaseConfiguration stageConfig = gateObj.getSubTypeStage(inTranType, inStageId);

        // Only the ON_SUBMIT list is edited; unlike the truck visit overload there is no null
        // check, so the tran type must already be configured at this stage.
        List bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);
        removeTask(bizTasks, inTaskId);
        stageConfig.setTasks(bizTasks, GateTaskTimingEnum.ON_SUBMIT);

    }

    private static void removeTask(Collection<CachedGateTask> inTasks, String inTaskId) {

        // The match ignores case, so "CheckX" also removes "CHECKX". All matching entries are
        // removed, not only the first, and inTaskId must be non-null because equalsIgnoreCase is
        // called on it.
        inTasks.removeIf(task -> inTaskId.equalsIgnoreCase(task.getId()));

    }


    /**
     * Add a gate stage our test level unit gate
     *
     * @param inId
     * @param inLeg
     * @param inOrder
     */
    public static void addGateStage(String inId, String inLeg, Long inOrder) {
        // An empty map makes every stage attribute take the default set in the four-argument
        // overload.
        Map attributeMap = new HashMap<>();
        addGateStage(inId, inLeg, inOrder, attributeMap);
    }


    /**
     * Add a gate stage our test level
     *
     * @param inStageId
     * @param inLeg
     * @param inOrder
     * @param inAttributes - a Map of attributes and their values, keyed by names such as "CheckIfAllDone" or "MenuId"
     */
    public static void addGateStage(String inStageId, String inLeg, Long inOrder, Map inAttributes) {

        // Defaults are used when a key is missing or maps to null. Present values are cast, so
        // each key needs the exact type: Boolean flags, String ids, a Long for "PollTruckInterval"
        // and Integers for "ExtraTime" and "TimeAllowed". For example, 30 stored as an Integer
        // under "PollTruckInterval" throws ClassCastException.
        boolean checkIfAllDone = false;
        String menuId = null;
        String pickupAssignment = null;
        boolean openBarrierOnTrouble = false;
        boolean autoStage = false;
        boolean isTranNotMandatory = false;
        boolean truckVisitRequired = false;
        boolean pollNextTruck = false;
        Long pollTruckInterval = null;
        String allowStageId = null;
        String nextStageIdNoTran = null;
        boolean allowAnyStage = false;
        boolean allowTransactionEdit = false;
        // appointmentTabDisplayMode, apptsTabFilterId, groupsTabDisplayMode and cargoLotsFilterId
        // are never read from the map, so they always reach the constructor as null.
        DisplayModeEnum appointmentTabDisplayMode = null;
        String apptsTabFilterId = null;
        DisplayModeEnum groupsTabDisplayMode = null;
        boolean exchangeLaneAssignmentBooth = false;
        String cargoLotsFilterId = null;
        Integer extraTimeMins = null;
        Integer timeAllowedMins = null;
        boolean supportsCallup = false;
        boolean isExcluded = false;

        // A null map is treated like an empty one.
        if (inAttributes != null) {

            if (inAttributes.get("CheckIfAllDone") != null) {
                checkIfAllDone = (Boolean) inAttributes.get("CheckIfAllDone");
            }

            if (inAttributes.get("SupportsCallup") != null) {
                supportsCallup = (Boolean) inAttributes.get("SupportsCallup");
            }

            if (inAttributes.get("MenuId") != null) {
                menuId = (String) inAttributes.get("MenuId");
            }

            if (inAttributes.get("PickupAssignment") != null) {
                pickupAssignment = (String) inAttributes.get("PickupAssignment");
            }

            if (inAttributes.get("OpenBarrierOnTrouble") != null) {
                openBarrierOnTrouble = (Boolean) inAttributes.get("OpenBarrierOnTrouble");
            }

            if (inAttributes.get("AutoStage") != null) {
                autoStage = (Boolean) inAttributes.get("AutoStage");
            }

            if (inAttributes.get("isTranNotMandatory") != null) {
                isTranNotMandatory = (Boolean) inAttributes.get("isTranNotMandatory");
            }

            if (inAttributes.get("TruckVisitRequired") != null) {
                truckVisitRequired = (Boolean) inAttributes.get("TruckVisitRequired");
            }

            if (inAttributes.get("PollNextTruck") != null) {
                pollNextTruck = (Boolean) inAttributes.get("PollNextTruck");
            }

            if (inAttributes.get("PollTruckInterval") != null) {
                pollTruckInterval = (Long) inAttributes.get("PollTruckInterval");
            }

            if (inAttributes.get("AllowStageId") != null) {
                allowStageId = (String) inAttributes.get("AllowStageId");
            }

            if (inAttributes.get("NextStageIdNoTran") != null) {
                nextStageIdNoTran = (String) inAttributes.get("NextStageIdNoTran");
            }

            if (inAttributes.get("AllowAnyStage") != null) {
                allowAnyStage = (Boolean) inAttributes.get("AllowAnyStage");
            }

            if (inAttributes.get("AllowTransactionEdit") != null) {
                allowTransactionEdit = (Boolean) inAttributes.get("AllowTransactionEdit");
            }

            if (inAttributes.get("ExchangeLaneAssignmentBooth") != null) {
                exchangeLaneAssignmentBooth = (Boolean) inAttributes.get("ExchangeLaneAssignmentBooth");
            }

            if (inAttributes.get("ExtraTime") != null) {
                extraTimeMins = (Integer) inAttributes.get("ExtraTime");
            }

            if (inAttributes.get("TimeAllowed") != null) {
                timeAllowedMins = (Integer) inAttributes.get("TimeAllowed");
            }

            if (inAttributes.get("SupportsCallup") != null) {
                supportsCallup = (Boolean) inAttributes.get("SupportsCallup");
            }

            if (inAttributes.get("IsExcluded") != null) {
                isExcluded = (Boolean) inAttributes.get("IsExcluded");
            }

        }

        //If not already added add it now
        CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(TEST_GATE_ID);
        // Only the test gate's configuration is touched here, fetched by TEST_GATE_ID rather than
        // from a Gate argument.
        List<CachedGateStage> stages = gateObj.getAllStages();

        Iterator stageItr = stages.iterator();
        boolean alreadyAdded = false;

        // Ids are compared case-sensitively. When a stage with inStageId already exists it is kept
        // as is, and the inLeg, inOrder and attributes of this call are dropped.
        while (stageItr.hasNext()) {
            CachedGateStage stage = (CachedGateStage) stageItr.next();
            String stageId = stage.getId();

            if (stageId.equals(inStageId)) {
                alreadyAdded = true;
                break;
            }
        }

        if (!alreadyAdded) {
            // The new stage carries the collected attributes plus inLeg and inOrder, and is
            // appended to the end of the list.
            CachedGateStage newStage = new CachedGateStage(inStageId, checkIfAllDone, menuId, inLeg, inOrder,
                    pickupAssignment, openBarrierOnTrouble, autoStage, isTranNotMandatory,
                    truckVisitRequired, pollNextTruck, pollTruckInterval, allowStageId,
                    nextStageIdNoTran, allowAnyStage, allowTransactionEdit, appointmentTabDisplayMode,
                    apptsTabFilterId, groupsTabDisplayMode, exchangeLaneAssignmentBooth, cargoLotsFilterId,
                    extraTimeMins, timeAllowedMins, supportsCallup, isExcluded, true, null);

            stages.add(newStage);
        }

        // The list is set back even when nothing was added.
        gateObj.setAllStages(stages);

    }


    /**
     * Add a transaction type to an existing stage in our test level
     *
     * @param inStageId
     * @param inTranType
     */
    public static void addTranType(String inStageId, TranSubTypeEnum inTranType) {
        // Empty task sets and attribute map: the new configuration starts with no tasks at any
        // timing and with default attributes.
        Set<CachedGateTask> bizTasks = new HashSet<>();
        Set<CachedGateTask> prerequisites = new HashSet<>();
        Set<CachedGateTask> arrivalTasks = new HashSet<>();
        Map attributeMap = new HashMap<>();

        addTranType(inStageId, inTranType, bizTasks, prerequisites, arrivalTasks, attributeMap);
    }

    /**
     * Add a transaction type to an existing stage in our test level
     *
     * @param inStageId
     * @param inTranType
     * @param inBizTasks
     * @param inPrerequisites
     * @param inArrivalTasks
     * @param inAttributes
     */
    public static void addTranType(String inStageId, TranSubTypeEnum inTranType, Set inBizTasks, Set inPrerequisites, Set inArrivalTasks, Map inAttributes) {

        // A null stage id or tran type makes the call a no-op.
        if (inStageId != null && inTranType != null) {

            // String attributes default to null and flags to false. "PollScaleInterval" must be a
            // Long and the flags Booleans, or the casts below throw ClassCastException.
            String resolvedTroubleRequeued = null;
            String okStatus = null;
            String troubleStatus = null;
            String nextStageId = null;
            boolean addAllowed = false;
            boolean pollScale = false;
            boolean prepopulateInspInfo = false;
            Long pollScaleInterval = null;
            boolean autoSubmit = false;
            boolean proceedIfTrouble = false;
            String troubleStageId = null;
            String resolvedTroubleStatus = null;
            String resolvedTroubleStageId = null;

            if (inAttributes != null) {

                if (inAttributes.get("ResolvedTroubleRequeued") != null) {
                    resolvedTroubleRequeued = (String) inAttributes.get("ResolvedTroubleRequeued");
                }

                if (inAttributes.get("OkStatus") != null) {
                    okStatus = (String) inAttributes.get("OkStatus");
                }

                if (inAttributes.get("TroubleStatus") != null) {
                    troubleStatus = (String) inAttributes.get("TroubleStatus");
                }

                if (inAttributes.get("NextStageId") != null) {
                    nextStageId = (String) inAttributes.get("NextStageId");
                }

                if (inAttributes.get("TroubleStageId") != null) {
                    troubleStageId = (String) inAttributes.get("TroubleStageId");
                }

                if (inAttributes.get("ResolvedTroubleStatus") != null) {
                    resolvedTroubleStatus = (String) inAttributes.get("ResolvedTroubleStatus");
                }

                if (inAttributes.get("ResolvedTroubleStageId") != null) {
                    resolvedTroubleStageId = (String) inAttributes.get("ResolvedTroubleStageId");
                }

                if (inAttributes.get("AddAllowed") != null) {
                    addAllowed = (Boolean) inAttributes.get("AddAllowed");
                }

                if (inAttributes.get("PollScale") != null) {
                    pollScale = (Boolean) inAttributes.get("PollScale");
                }

                if (inAttributes.get("PrepopulateInspInfo") != null) {
                    prepopulateInspInfo = (Boolean) inAttributes.get("PrepopulateInspInfo");
                }

                if (inAttributes.get("AutoSubmit") != null) {
                    autoSubmit = (Boolean) inAttributes.get("AutoSubmit");
                }

                if (inAttributes.get("ProceedIfTrouble") != null) {
                    proceedIfTrouble = (Boolean) inAttributes.get("ProceedIfTrouble");
                }

                if (inAttributes.get("PollScaleInterval") != null) {
                    pollScaleInterval = (Long) inAttributes.get("PollScaleInterval");
                }

            }

            CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(TEST_GATE_ID);
            // The stage object is fetched so the new configuration can be bound to it;
            // addGateStage for inStageId supplies that stage.
            CachedGateStage stage = gateObj.getStage(inStageId);
            CachedGateStageBaseConfiguration stageConfig = gateObj.getSubTypeStage(inTranType, inStageId);

            // Only a missing stage and tran type pair is created. An existing pair is left exactly
            // as it is, and this call's attributes and task sets are ignored.
            if (stageConfig == null) {
                CachedGateStageTranTypeConfiguration stageTt = new CachedGateStageTranTypeConfiguration(stage, inTranType);
                // The configuration's id is the id of the stage it belongs to.
                stageTt.setId(inStageId);
                stageTt.setOkStatus(okStatus);
                stageTt.setTroubleStatus(troubleStatus);
                stageTt.setNextStageId(nextStageId);
                stageTt.setAddAllowed(addAllowed);
                stageTt.setPollScale(pollScale);
                stageTt.setPrepopulateInspInfo(prepopulateInspInfo);
                stageTt.setPollScaleInterval(pollScaleInterval);
                stageTt.setAutoSubmit(autoSubmit);
                stageTt.setProceedIfTrouble(proceedIfTrouble);
                stageTt.setTroubleStageId(troubleStageId);
                stageTt.setResolvedTroubleStatus(resolvedTroubleStatus);
                stageTt.setResolvedTroubleStageId(resolvedTroubleStageId);
                stageTt.setResolvedTroubleRequeued(resolvedTroubleRequeued);

                // Each set goes to its own timing: inBizTasks to ON_SUBMIT, inPrerequisites to
                // PRE_STAGE and inArrivalTasks to ON_ARRIVAL.
                stageTt.setTasks(inBizTasks, GateTaskTimingEnum.ON_SUBMIT);
                stageTt.setTasks(inPrerequisites, GateTaskTimingEnum.PRE_STAGE);
                stageTt.setTasks(inArrivalTasks, GateTaskTimingEnum.ON_ARRIVAL);

                // Registers the tran type key and the new configuration through the collections
                // the gate's getters return, so those collections must accept additions.
                gateObj.getSubTypes().add(inTranType.getKey());
                gateObj.getSubTypeStages().add(stageTt);
            }
        }
    }


    /**
     * This method is like createTruckVisit() except it returns the active truck visit if one already exists
     * instead of cancelling it
     */
    public static TruckVisitDetails findOrCreateTruckVisit(String inTruckLicense, String inTruckingCompany, FieldChanges inFieldChanges) throws Exception {

        LOGGER.info("****************** createTruckVisit() called with truckLicense=" + inTruckLicense +
                ", TruckingCompany=" + inTruckingCompany);

        // Without a license nothing is looked up or created, and null is returned.
        if (inTruckLicense == null) {
            return null;
        }

        // An active visit matched by findTruckVisit is returned as it is; inFieldChanges and
        // inTruckingCompany are then not used.
        TruckVisitDetails existingTruckVisit = findTruckVisit(inTruckLicense);
        if (existingTruckVisit != null) {
            return existingTruckVisit;
        }

        String driverLicenseNbr = null;
        String driverName = null;
        String driverCardId = null;
        String truckId = null;
        String nextStageId = null;
        Long exchangeLane = null;

        // Only six values are taken from inFieldChanges, and any other field in it is ignored.
        // Each value is cast, so TVDTLS_EXCHANGE_LANE must hold a Long.
        if (inFieldChanges != null) {

            if (inFieldChanges.hasFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR)) {
                driverLicenseNbr = (String) inFieldChanges.getFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TVDTLS_DRIVER_NAME)) {
                driverName = (String) inFieldChanges.getFieldChange(RoadField.TVDTLS_DRIVER_NAME).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID)) {
                driverCardId = (String) inFieldChanges.getFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID)) {
                nextStageId = (String) inFieldChanges.getFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TVDTLS_TRUCK_ID)) {
                truckId = (String) inFieldChanges.getFieldChange(RoadField.TVDTLS_TRUCK_ID).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TVDTLS_EXCHANGE_LANE)) {
                exchangeLane = (Long) inFieldChanges.getFieldChange(RoadField.TVDTLS_EXCHANGE_LANE).getNewValue();
            }

        }

        // Without a trucking company argument the visit is assigned company "TESTTC", which is
        // found or created like any other id.
        if (inTruckingCompany == null) {
            inTruckingCompany = "TESTTC";
        }

        TruckingCompany tc = findOrcreateTruckingCompany(inTruckingCompany);

        Gate gate = Gate.findGateById(TEST_GATE_ID);
        // The same lane, GATE_LANE_ID of class INOUT, is used as both the entry lane and the exit
        // lane.
        GateLane gateLane = findOrCreateGateLane(gate);

        FieldChanges fields = new FieldChanges();

        fields.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, inTruckLicense);
        fields.setFieldChange(RoadField.TVDTLS_TRUCK_ID, truckId);
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, driverLicenseNbr);
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, driverCardId);
        fields.setFieldChange(RoadField.TVDTLS_ENTRY_LANE, gateLane.getPrimaryKey());
        fields.setFieldChange(RoadField.TVDTLS_EXIT_LANE, gateLane.getPrimaryKey());
        fields.setFieldChange(RoadField.TVDTLS_GATE, gate.getGateGkey());
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, driverName);
        // Creation time and creator come from the clock and from the thread's user context, not
        // from the caller.
        fields.setFieldChange(RoadField.TVDTLS_CREATED, getDate());
        fields.setFieldChange(RoadField.TVDTLS_CREATOR, ContextHelper.getThreadUserContext().getUserId());
        fields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, tc.getBzuGkey());
        // Marks the visit's data source as TESTING.
        fields.setFieldChange(ArgoField.CVD_DATA_SOURCE, DataSourceEnum.TESTING);
        fields.setFieldChange(RoadField.TVDTLS_EXCHANGE_LANE, exchangeLane);

        BizRequest req = new BizRequest(ContextHelper.getThreadUserContext());
        // A single create operation for a TruckVisitDetails built from the fields above.
        CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fields, null);
        req.addCrudOperation(crud);
        // Gate id and next stage go as request parameters, not as entity fields; nextStageId stays
        // null unless inFieldChanges carried TVDTLS_NEXT_STAGE_ID.
        req.setParameter(RoadField.GATE_ID.getFieldId(), TEST_GATE_ID);
        req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), nextStageId);

        BizResponse response = new BizResponse();
        RoadFacade roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
        // The facade fills the response, and the created key it reports is used to fetch the new
        // visit.
        roadFacade.createTruckVisit(req, response);
        return (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, response.getCreatedPrimaryKey());
    }


    /**
     * Searches visits with TVDTLS_TRUCK_LICENSE_NBR and TVDTLS_TRUCK_ID both given the same value.
     * It returns the first one in result order whose isActive is true, or null when none is
     * active.
     */
    @Nullable
    public static TruckVisitDetails findTruckVisit(String inTruckIdOrLicenseNbr) {
        TruckVisitDetails activeTruckVisit = null;
        MetafieldId[] fields = new MetafieldId[]{RoadField.TVDTLS_TRUCK_LICENSE_NBR, RoadField.TVDTLS_TRUCK_ID};
        Object[] values = new Object[]{inTruckIdOrLicenseNbr, inTruckIdOrLicenseNbr};
        for (TruckVisitDetails tvdtls : TruckVisitDetails.findTruckVisitsByFields(fields, values, 1)) {
            if (tvdtls.isActive()) {
                activeTruckVisit = tvdtls;
                break;
            }
        }
        return activeTruckVisit;
    }


    /**
     * Create a truck visit for the given parameters. Cancel existing visit if exists as default.
     *
     * @param inTruckLicense
     * @param inTruckingCompany
     * @param inFieldChanges
     */
    public static TruckVisitDetails createTruckVisit(String inTruckLicense, String inTruckingCompany, FieldChanges inFieldChanges) throws Exception {
        // Same flow as findOrCreateTruckVisit, except that active visits for the license are
        // cancelled first and TVDTLS_EXCHANGE_LANE is neither read nor set.
        LOGGER.info("****************** createTruckVisit() called with truckLicense=" + inTruckLicense +
                ", TruckingCompany=" + inTruckingCompany);

        if (inTruckLicense == null) {
            return null;
        }

        // Cancels active visits matched by this value, along with their active transactions, and
        // flushes, so the new visit is not created next to an older active one.
        cancelTruckVisit(inTruckLicense);

        String driverLicenseNbr = null;
        String driverName = null;
        String driverCardId = null;
        String truckId = null;
        String nextStageId = null;

        if (inFieldChanges != null) {

            if (inFieldChanges.hasFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR)) {
                driverLicenseNbr = (String) inFieldChanges.getFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TVDTLS_DRIVER_NAME)) {
                driverName = (String) inFieldChanges.getFieldChange(RoadField.TVDTLS_DRIVER_NAME).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID)) {
                driverCardId = (String) inFieldChanges.getFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID)) {
                nextStageId = (String) inFieldChanges.getFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TVDTLS_TRUCK_ID)) {
                truckId = (String) inFieldChanges.getFieldChange(RoadField.TVDTLS_TRUCK_ID).getNewValue();
            }

        }

        if (inTruckingCompany == null) {
            inTruckingCompany = "TESTTC";
        }
        TruckingCompany tc = findOrcreateTruckingCompany(inTruckingCompany);

        Gate gate = Gate.findGateById(TEST_GATE_ID);
        GateLane gateLane = findOrCreateGateLane(gate);

        FieldChanges fields = new FieldChanges();

        fields.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, inTruckLicense);
        fields.setFieldChange(RoadField.TVDTLS_TRUCK_ID, truckId);
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, driverLicenseNbr);
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, driverCardId);
        fields.setFieldChange(RoadField.TVDTLS_ENTRY_LANE, gateLane.getPrimaryKey());
        fields.setFieldChange(RoadField.TVDTLS_EXIT_LANE, gateLane.getPrimaryKey());
        fields.setFieldChange(RoadField.TVDTLS_GATE, gate.getGateGkey());
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, driverName);
        fields.setFieldChange(RoadField.TVDTLS_CREATED, getDate());
        fields.setFieldChange(RoadField.TVDTLS_CREATOR, ContextHelper.getThreadUserContext().getUserId());
        fields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, tc.getBzuGkey());
        fields.setFieldChange(ArgoField.CVD_DATA_SOURCE, DataSourceEnum.TESTING);

        BizRequest req = new BizRequest(ContextHelper.getThreadUserContext());
        CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fields, null);
        req.addCrudOperation(crud);
        req.setParameter(RoadField.GATE_ID.getFieldId(), TEST_GATE_ID);
        req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), nextStageId);

        BizResponse response = new BizResponse();
        RoadFacade roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
        roadFacade.createTruckVisit(req, response);
        return (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, response.getCreatedPrimaryKey());
    }

    /**
     * Calls directly into the RoadFacade to submit a stage on the given transaction
     *
     * @param inTvdtls
     */
    public static void submitStageDone(TruckVisitDetails inTvdtls, TruckTransaction inTran, String inStageId) throws Exception {

        // The visit key goes into both TRAN_TRUCK_VISIT and CVD_GKEY, and TRAN_GKEY selects the
        // transaction the stage is submitted for.
        BizRequest req = new BizRequest(ContextHelper.getThreadUserContext());
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RoadField.TRAN_TRUCK_VISIT, inTvdtls.getPrimaryKey());
        fcs.setFieldChange(ArgoField.CVD_GKEY, inTvdtls.getPrimaryKey());
        fcs.setFieldChange(RoadField.TRAN_GKEY, inTran.getTranGkey());

        // The stage to submit is passed as a request parameter alongside the test gate id.
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), inStageId);
        req.setParameter(RoadField.GATE_ID.getFieldId(), TEST_GATE_ID);

        CrudOperation crud = new CrudOperation(null, 2, "TruckTransaction", fcs, null);
        req.addCrudOperation(crud);

        BizResponse response = new BizResponse();

        RoadFacade roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
        // The response is not inspected, so any result the facade reports only in the response is
        // not seen by the caller.
        roadFacade.submitTruckVisit(req, response);
    }


    /**
     * Calls directly into the RoadFacade to confirm arrival of the truck visit at the given stage
     *
     * @param inTvdtls
     */
    public static void confirmArrival(TruckVisitDetails inTvdtls, String inStageId, FieldChanges inFieldChanges) throws Exception {
        // Caller fields are copied first and CVD_GKEY is then set to the visit key. No transaction
        // key is sent, so the request addresses the whole visit at inStageId.
        BizRequest req = new BizRequest(ContextHelper.getThreadUserContext());
        FieldChanges fcs = new FieldChanges();
        fcs.addFieldChanges(inFieldChanges);
        fcs.setFieldChange(ArgoField.CVD_GKEY, inTvdtls.getPrimaryKey());

        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), inStageId);
        req.setParameter(RoadField.GATE_ID.getFieldId(), TEST_GATE_ID);

        CrudOperation crud = new CrudOperation(null, 2, "TruckTransaction", fcs, null);
        req.addCrudOperation(crud);

        BizResponse response = new BizResponse();
        RoadFacade roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
        // As in submitStageDone, the response is discarded.
        roadFacade.confirmArrival(req, response);

    }


    /**
     * Create a DeliverImport transaction based on input and submit it through the RoadFacade
     *
     * @param inTvdtls
     * @param inYardSlot
     * @param inFieldChanges
     */

    public static TruckTransaction createDeliverImportTruckTransaction(TruckVisitDetails inTvdtls, String inYardSlot, FieldChanges inFieldChanges) throws Exception {
        // Values pulled from inFieldChanges include the assigned container number, container type,
        // stage, group and line; the remaining fields travel to the facade unchanged.
        String ctrNbr = null;
        String chsNbr = null;
        String eqType = null;
        String stageId = null;
        String groupId = null;
        String lineId = null;

        if (inFieldChanges != null) {

            if (inFieldChanges.hasFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED)) {
                ctrNbr = (String) inFieldChanges.getFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TRAN_CHS_NBR)) {
                chsNbr = (String) inFieldChanges.getFieldChange(RoadField.TRAN_CHS_NBR).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TRAN_CTR_TYPE_ID)) {
                eqType = (String) inFieldChanges.getFieldChange(RoadField.TRAN_CTR_TYPE_ID).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TRAN_STAGE_ID)) {
                stageId = (String) inFieldChanges.getFieldChange(RoadField.TRAN_STAGE_ID).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TRAN_GROUP_ID)) {
                groupId = (String) inFieldChanges.getFieldChange(RoadField.TRAN_GROUP_ID).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TRAN_LINE_ID)) {
                lineId = (String) inFieldChanges.getFieldChange(RoadField.TRAN_LINE_ID).getNewValue();
            }
        }

        // Active transactions already referencing this container number, as either tranCtrNbr or
        // tranCtrNbrAssigned, are cancelled before the new one is created.
        if (ctrNbr != null) {
            cancelTruckTransactions(ctrNbr);
        }

        // The complex's generic vessel visit serves as the unit's inbound carrier.
        CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

        // Returns null when the number or the type is missing; otherwise the type and then the
        // container are found or created.
        Container ctr = findOrCreateTestContainer(ctrNbr, eqType);

        // A yard unit is built only when a slot is given; without a slot no unit is created or
        // changed.
        if (inYardSlot != null) {
            // The truck visit's carrier visit becomes the unit's outbound carrier.
            Unit unit = createYardUnit(ctr, ContextHelper.getThreadYard(), inYardSlot, someVessel, inTvdtls.getCvdCv());
            unit.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
            UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
            // Last free day is set to the current time on the active facility visit.
            ufv.setFieldValue(InventoryField.UFV_LAST_FREE_DAY, ArgoUtils.timeNow());

            // The routing group is applied only when findOrCreateGroup returns one.
            Group unitGroup = Group.findOrCreateGroup(groupId);
            if (unitGroup != null) {
                unit.getUnitRouting().setRtgGroup(unitGroup);
            }

            // The line operator is set only when TRAN_LINE_ID was given.
            if (lineId != null) {
                ScopedBizUnit line = LineOperator.findOrCreateLineOperator(lineId);
                unit.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, line);
            }

            HibernateApi.getInstance().save(unit);
        }

        // Note prefix marking the container. For container ABCU1234567 and caller notes "late",
        // the stored notes become "QACTR#ABCU1234567;late".
        String testCtrKey = "QACTR#" + ctrNbr + ";";

        // This branch rewrites the caller's own inFieldChanges, so passing the same object to a
        // second call prefixes again, giving "QACTR#ABCU1234567;QACTR#ABCU1234567;late".
        if (inFieldChanges.hasFieldChange(RoadField.TRAN_NOTES)) {
            String newValue = testCtrKey + (String) inFieldChanges.getFieldChange(RoadField.TRAN_NOTES).getNewValue();
            // The old note is removed before the combined note is set.
            inFieldChanges.removeFieldChange(RoadField.TRAN_NOTES);
            inFieldChanges.setFieldChange(RoadField.TRAN_NOTES, newValue);
        } else {
            inFieldChanges.setFieldChange(RoadField.TRAN_NOTES, testCtrKey);
        }

        FieldChanges fields = new FieldChanges();

        // Caller fields are copied first; sub type "DI", visit, creation time and creator are set
        // after them.
        fields.addFieldChanges(inFieldChanges);
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DI");
        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, inTvdtls.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
        fields.setFieldChange(RoadField.TRAN_CREATOR, ContextHelper.getThreadUserContext().getUserId());

        BizRequest req = new BizRequest(ContextHelper.getThreadUserContext());
        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
        req.addCrudOperation(crud);
        // The caller's TRAN_STAGE_ID is passed both inside the copied fields and as a request
        // parameter.
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), stageId);
        req.setParameter(RoadField.GATE_ID.getFieldId(), TEST_GATE_ID);

        BizResponse response = new BizResponse();
        RoadFacade roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
        roadFacade.submitTransaction(req, response);
        Long tranGkey = (Long) response.getCreatedPrimaryKey();

        // Flushes pending saves, including the unit changes above, before the created transaction
        // is loaded by key.
        HibernateApi.getInstance().flush();

        return (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
    }


    /**
     * Create a DeliverEmpty transaction
     *
     * @param inTvdtls
     * @param inYardSlot
     * @param inFieldChanges
     */
    public static TruckTransaction createDeliverEmptyTruckTransaction(TruckVisitDetails inTvdtls, String inYardSlot, FieldChanges inFieldChanges) throws Exception {
        // Reads assigned container number, container type, stage, order number, line and commodity
        // code from inFieldChanges.
        String ctrNbr = null;
        String ctrType = null;
        String stageId = null;
        String edoNbr = null;
        String lineId = null;
        String commodityId = null;

        if (inFieldChanges != null) {

            if (inFieldChanges.hasFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED)) {
                ctrNbr = (String) inFieldChanges.getFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TRAN_CTR_TYPE_ID)) {
                ctrType = (String) inFieldChanges.getFieldChange(RoadField.TRAN_CTR_TYPE_ID).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TRAN_STAGE_ID)) {
                stageId = (String) inFieldChanges.getFieldChange(RoadField.TRAN_STAGE_ID).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TRAN_EQO_NBR)) {
                edoNbr = (String) inFieldChanges.getFieldChange(RoadField.TRAN_EQO_NBR).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TRAN_LINE_ID)) {
                lineId = (String) inFieldChanges.getFieldChange(RoadField.TRAN_LINE_ID).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TRAN_COMMODITY_CODE)) {
                commodityId = (String) inFieldChanges.getFieldChange(RoadField.TRAN_COMMODITY_CODE).getNewValue();
            }
        }

        if (ctrNbr != null) {
            cancelTruckTransactions(ctrNbr);
        }

        CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

        // Type and line are found or created here so the order item and the unit can refer to
        // them.
        EquipType eqType = findOrcreateEqType(ctrType);
        ScopedBizUnit line = LineOperator.findOrCreateLineOperator(lineId);

        Container ctr = findOrCreateTestContainer(ctrNbr, ctrType);

        // Unlike the DeliverImport builder, a unit is always created here, in STORAGE category and
        // with the line set; createYardUnit drops a slot the yard does not accept.
        Unit unit = createYardUnit(ctr, ContextHelper.getThreadYard(), inYardSlot, someVessel, inTvdtls.getCvdCv());
        unit.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, line);
        unit.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.STORAGE);
        HibernateApi.getInstance().save(unit);

        // An equipment delivery order numbered edoNbr for the line gets an order item for eqType,
        // and both are saved or updated so their keys exist for the fields below.
        EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo(edoNbr, line, null, null);
        EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(edo, new Long(100L), eqType);

        HibernateApi.getInstance().saveOrUpdate(edo);
        HibernateApi.getInstance().saveOrUpdate(eqoi);

        // The commodity is created only when a code was given; the transaction gets no key for it,
        // only the TRAN_COMMODITY_CODE carried in the copied fields.
        if (commodityId != null) {
            Commodity comm = Commodity.findOrCreateCommodity(commodityId);
            HibernateApi.getInstance().saveOrUpdate(comm);
        }


        FieldChanges fields = new FieldChanges();

        fields.addFieldChanges(inFieldChanges);
        // Sub type "DM"; the order and its item are linked to the transaction by key.
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DM");
        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, inTvdtls.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
        fields.setFieldChange(RoadField.TRAN_EQO, edo.getEqboGkey());
        fields.setFieldChange(RoadField.TRAN_EQO_ITEM, eqoi.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_CREATOR, ContextHelper.getThreadUserContext().getUserId());
        // Unlike the DeliverImport builder, the note has no trailing semicolon, for example
        // "QACTR#ABCU1234567".
        fields.setFieldChange(RoadField.TRAN_NOTES, "QACTR#" + ctrNbr);

        BizRequest req = new BizRequest(ContextHelper.getThreadUserContext());
        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
        req.addCrudOperation(crud);
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), stageId);
        req.setParameter(RoadField.GATE_ID.getFieldId(), TEST_GATE_ID);

        BizResponse response = new BizResponse();
        RoadFacade roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
        roadFacade.submitTransaction(req, response);
        Long tranGkey = (Long) response.getCreatedPrimaryKey();

        return (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

    }

    /**
     * Create a DeliverBreakBulk transaction
     *
     * @param inTvdtls
     * @param inFieldChanges
     */
    public static TruckTransaction createDeliverBreakBulkTruckTransaction(TruckVisitDetails inTvdtls, FieldChanges inFieldChanges) throws Exception {
        // Reads bill of lading number, stage and line; no container is handled and no earlier
        // transactions are cancelled.
        String blNbr = null;
        String stageId = null;
        String lineId = null;

        if (inFieldChanges != null) {

            if (inFieldChanges.hasFieldChange(RoadField.TRAN_BL_NBR)) {
                blNbr = (String) inFieldChanges.getFieldChange(RoadField.TRAN_BL_NBR).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TRAN_STAGE_ID)) {
                stageId = (String) inFieldChanges.getFieldChange(RoadField.TRAN_STAGE_ID).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TRAN_LINE_ID)) {
                lineId = (String) inFieldChanges.getFieldChange(RoadField.TRAN_LINE_ID).getNewValue();
            }
        }

        CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
        ScopedBizUnit line = LineOperator.findOrCreateLineOperator(lineId);

        // The bill of lading is found or created for the line in IMPORT category, against the
        // generic vessel visit and with data source TESTING.
        BillOfLading bl = BillOfLading.findOrCreateBillOfLading(blNbr, line, UnitCategoryEnum.IMPORT, someVessel, DataSourceEnum.TESTING);
        if (bl != null) {
            HibernateApi.getInstance().saveOrUpdate(bl);
        }

        FieldChanges fields = new FieldChanges();

        fields.addFieldChanges(inFieldChanges);
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DB");
        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, inTvdtls.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
        // The transaction links to the bill by key, and the note carries the bill number after
        // "QACTR#", for example "QACTR#BL100".
        fields.setFieldChange(RoadField.TRAN_BL, bl.getBlGkey());
        fields.setFieldChange(RoadField.TRAN_CREATOR, ContextHelper.getThreadUserContext().getUserId());
        fields.setFieldChange(RoadField.TRAN_NOTES, "QACTR#" + blNbr);

        BizRequest req = new BizRequest(ContextHelper.getThreadUserContext());
        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
        req.addCrudOperation(crud);
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), stageId);
        req.setParameter(RoadField.GATE_ID.getFieldId(), TEST_GATE_ID);

        BizResponse response = new BizResponse();
        RoadFacade roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
        roadFacade.submitTransaction(req, response);
        Long tranGkey = (Long) response.getCreatedPrimaryKey();

        return (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

    }

    /**
     * Create ReceiveExport transaction
     *
     * @param inTvdtls
     * @param inFieldChanges
     */
    public static TruckTransaction createReceiveExportTruckTransaction(TruckVisitDetails inTvdtls, FieldChanges inFieldChanges) throws Exception {
        // Reads container number, container type, chassis type, stage, booking number and line
        // from inFieldChanges.
        String ctrNbr = null;
        String ctrType = null;
        String stageId = null;
        String bkgNbr = null;
        String lineId = null;
        String chsTypeId = null;

        if (inFieldChanges != null) {

            if (inFieldChanges.hasFieldChange(RoadField.TRAN_CTR_NBR)) {
                ctrNbr = (String) inFieldChanges.getFieldChange(RoadField.TRAN_CTR_NBR).getNewValue();
            }

            // When both container number fields are present, the assigned number read here
            // replaces the TRAN_CTR_NBR value.
            if (inFieldChanges.hasFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED)) {
                ctrNbr = (String) inFieldChanges.getFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TRAN_CTR_TYPE_ID)) {
                ctrType = (String) inFieldChanges.getFieldChange(RoadField.TRAN_CTR_TYPE_ID).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TRAN_CHS_TYPE_ID)) {
                chsTypeId = (String) inFieldChanges.getFieldChange(RoadField.TRAN_CHS_TYPE_ID).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TRAN_STAGE_ID)) {
                stageId = (String) inFieldChanges.getFieldChange(RoadField.TRAN_STAGE_ID).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TRAN_EQO_NBR)) {
                bkgNbr = (String) inFieldChanges.getFieldChange(RoadField.TRAN_EQO_NBR).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TRAN_LINE_ID)) {
                lineId = (String) inFieldChanges.getFieldChange(RoadField.TRAN_LINE_ID).getNewValue();
            }
        }

        if (ctrNbr != null) {
            cancelTruckTransactions(ctrNbr);
        }

        // The container type is always found or created; a chassis type only when TRAN_CHS_TYPE_ID
        // was given.
        EquipType eqType = findOrcreateEqType(ctrType);

        EquipType chsType = null;
        if (chsTypeId != null) {
            chsType = findOrCreateChsType(chsTypeId);
        }
        // Every transaction built here points at the facility's vessel visit "TESTVSL1" through
        // find-or-create, together with a routing point found or created the same way.
        CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "TESTVSL1");

        RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
        Booking bkg = null;
        EquipmentOrderItem eqoi = null;

        // Booking and order item exist only when a line id is given. The booking is found or
        // created under bkgNbr for that line, vessel visit and routing point, as FCL and EXPORT.
        if (lineId != null) {
            ScopedBizUnit line = LineOperator.findOrCreateLineOperator(lineId);
            bkg = Booking.findOrCreateBooking(bkgNbr, line, vv, FreightKindEnum.FCL, rp, null, null, UnitCategoryEnum.EXPORT);
            eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, new Long(100L), eqType);

            HibernateApi.getInstance().saveOrUpdate(bkg);
            HibernateApi.getInstance().saveOrUpdate(eqoi);
        }

        FieldChanges fields = new FieldChanges();

        fields.addFieldChanges(inFieldChanges);
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");

        // Unless the caller set it, the trucking company id is the key of the visit's company as a
        // string, or null when the visit has no company.
        if (!fields.hasFieldChange(RoadField.TRAN_TRKC_ID)) {
            String trkcId = inTvdtls.getTvdtlsTrkCompany() != null ? inTvdtls.getTvdtlsTrkCompany().getBzuGkey().toString() : null;
            fields.setFieldChange(RoadField.TRAN_TRKC_ID, trkcId);
        }

        // the booking exists only when a line was given
        if (bkgNbr != null && bkg != null) {
            fields.setFieldChange(RoadField.TRAN_EQO, bkg.getEqboGkey());
        }

        // The item key is set whenever an item was created, even when bkgNbr was null.
        if (eqoi != null) {
            fields.setFieldChange(RoadField.TRAN_EQO_ITEM, eqoi.getPrimaryKey());
        }

        // The caller's notes are kept; otherwise the fixed note "QAPOS#123" is used.
        if (!fields.hasFieldChange(RoadField.TRAN_NOTES)) {
            fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
        }

        // The transaction is tied to the vessel visit and to the truck visit.
        fields.setFieldChange(RoadField.TRAN_CARRIER_VISIT, vv.getCvGkey());
        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, inTvdtls.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
        fields.setFieldChange(RoadField.TRAN_CREATOR, ContextHelper.getThreadUserContext().getUserId());

        BizRequest req = new BizRequest(ContextHelper.getThreadUserContext());
        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
        req.addCrudOperation(crud);
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), stageId);
        req.setParameter(RoadField.GATE_ID.getFieldId(), TEST_GATE_ID);

        BizResponse response = new BizResponse();
        RoadFacade roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
        roadFacade.submitTransaction(req, response);
        Long tranGkey = (Long) response.getCreatedPrimaryKey();

        return (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

    }


    /**
     * Builds and submits a transaction with sub type "RM". It reads the plain container number
     * (not the assigned one), type, stage and line, and cancels earlier transactions for that
     * container. It then makes sure the type and line exist and writes number, type and line back
     * into the fields explicitly.
     */
    public static TruckTransaction createReceiveEmptyTruckTransaction(TruckVisitDetails inTvdtls, FieldChanges inFieldChanges) throws Exception {
        String ctrNbr = null;
        String ctrType = null;
        String stageId = null;
        String bkgNbr = null;
        String lineId = null;

        if (inFieldChanges != null) {

            if (inFieldChanges.hasFieldChange(RoadField.TRAN_CTR_NBR)) {
                ctrNbr = (String) inFieldChanges.getFieldChange(RoadField.TRAN_CTR_NBR).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TRAN_CTR_TYPE_ID)) {
                ctrType = (String) inFieldChanges.getFieldChange(RoadField.TRAN_CTR_TYPE_ID).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TRAN_STAGE_ID)) {
                stageId = (String) inFieldChanges.getFieldChange(RoadField.TRAN_STAGE_ID).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TRAN_EQO_NBR)) {
                bkgNbr = (String) inFieldChanges.getFieldChange(RoadField.TRAN_EQO_NBR).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TRAN_LINE_ID)) {
                lineId = (String) inFieldChanges.getFieldChange(RoadField.TRAN_LINE_ID).getNewValue();
            }
        }

        if (ctrNbr != null) {
            cancelTruckTransactions(ctrNbr);
        }

        // Type and line are created only as reference data; the transaction refers to them through
        // the id strings.
        findOrcreateEqType(ctrType);
        LineOperator.findOrCreateLineOperator(lineId);

        FieldChanges fields = new FieldChanges();

        fields.addFieldChanges(inFieldChanges);
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RM");

        if (!fields.hasFieldChange(RoadField.TRAN_TRKC_ID)) {
            String trkcId = inTvdtls.getTvdtlsTrkCompany() != null ? inTvdtls.getTvdtlsTrkCompany().getBzuGkey().toString() : null;
            fields.setFieldChange(RoadField.TRAN_TRKC_ID, trkcId);
        }

        if (!fields.hasFieldChange(RoadField.TRAN_NOTES)) {
            fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
        }

        // These are set after the copy, so a value the caller did not supply is written as null.
        fields.setFieldChange(RoadField.TRAN_CTR_NBR, ctrNbr);
        fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, ctrType);
        fields.setFieldChange(RoadField.TRAN_LINE_ID, lineId);

        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, inTvdtls.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
        fields.setFieldChange(RoadField.TRAN_CREATOR, ContextHelper.getThreadUserContext().getUserId());

        BizRequest req = new BizRequest(ContextHelper.getThreadUserContext());
        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
        req.addCrudOperation(crud);
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), stageId);
        req.setParameter(RoadField.GATE_ID.getFieldId(), TEST_GATE_ID);

        BizResponse response = new BizResponse();
        RoadFacade roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
        roadFacade.submitTransaction(req, response);
        Long tranGkey = (Long) response.getCreatedPrimaryKey();

        return (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

    }


    /**
     * Same flow as createReceiveEmptyTruckTransaction, but with sub type "TC" and without reading
     * an order number.
     */
    public static TruckTransaction createThroughTruckTransaction(TruckVisitDetails inTvdtls, FieldChanges inFieldChanges) throws Exception {
        String ctrNbr = null;
        String ctrType = null;
        String stageId = null;
        String lineId = null;

        if (inFieldChanges != null) {

            if (inFieldChanges.hasFieldChange(RoadField.TRAN_CTR_NBR)) {
                ctrNbr = (String) inFieldChanges.getFieldChange(RoadField.TRAN_CTR_NBR).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TRAN_CTR_TYPE_ID)) {
                ctrType = (String) inFieldChanges.getFieldChange(RoadField.TRAN_CTR_TYPE_ID).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TRAN_STAGE_ID)) {
                stageId = (String) inFieldChanges.getFieldChange(RoadField.TRAN_STAGE_ID).getNewValue();
            }

            if (inFieldChanges.hasFieldChange(RoadField.TRAN_LINE_ID)) {
                lineId = (String) inFieldChanges.getFieldChange(RoadField.TRAN_LINE_ID).getNewValue();
            }
        }

        if (ctrNbr != null) {
            cancelTruckTransactions(ctrNbr);
        }

        findOrcreateEqType(ctrType);
        LineOperator.findOrCreateLineOperator(lineId);

        FieldChanges fields = new FieldChanges();

        fields.addFieldChanges(inFieldChanges);
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "TC");

        // The company id is filled in only when the caller gave none and a visit is present.
        if (!fields.hasFieldChange(RoadField.TRAN_TRKC_ID) && inTvdtls != null) {
            String trkcId = inTvdtls.getTvdtlsTrkCompany() != null ? inTvdtls.getTvdtlsTrkCompany().getBzuGkey().toString() : null;
            fields.setFieldChange(RoadField.TRAN_TRKC_ID, trkcId);
        }

        if (!fields.hasFieldChange(RoadField.TRAN_NOTES)) {
            fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
        }

        fields.setFieldChange(RoadField.TRAN_CTR_NBR, ctrNbr);
        fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, ctrType);
        fields.setFieldChange(RoadField.TRAN_LINE_ID, lineId);

        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, inTvdtls.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
        fields.setFieldChange(RoadField.TRAN_CREATOR, ContextHelper.getThreadUserContext().getUserId());

        BizRequest req = new BizRequest(ContextHelper.getThreadUserContext());
        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
        req.addCrudOperation(crud);
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), stageId);
        req.setParameter(RoadField.GATE_ID.getFieldId(), TEST_GATE_ID);

        BizResponse response = new BizResponse();
        RoadFacade roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
        roadFacade.submitTransaction(req, response);
        Long tranGkey = (Long) response.getCreatedPrimaryKey();

        return (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

    }

    /**
     * Cancels each active visit found for the license or truck id value. Active transactions on it
     * are cancelled and lose their order and order item links, then the visit is cancelled unless
     * its status is already CANCEL.
     */
    private static void cancelTruckVisit(String inTruckIdOrLicenseNbr) throws BizViolation {

        MetafieldId[] fields = new MetafieldId[]{RoadField.TVDTLS_TRUCK_LICENSE_NBR, RoadField.TVDTLS_TRUCK_ID};
        Object[] values = new Object[]{inTruckIdOrLicenseNbr, inTruckIdOrLicenseNbr};
        for (TruckVisitDetails tvdtls : TruckVisitDetails.findTruckVisitsByFields(fields, values, 1)) {

            if (tvdtls.isActive()) {

                if (tvdtls.getTvdtlsTruckTrans() != null) {

                    Set<TruckTransaction> trans = tvdtls.getTvdtlsTruckTrans();
                    Iterator tranItr = trans.iterator();

                    while (tranItr.hasNext()) {
                        TruckTransaction tran = (TruckTransaction) tranItr.next();

                        if (tran.isActive()) {
                            tran.cancelTransaction();
                            tran.setTranEqoItem(null);
                            tran.setTranEqo(null);
                        }
                    }
                }

                if (!tvdtls.getTvdtlsStatus().equals(TruckVisitStatusEnum.CANCEL)) {
                    tvdtls.cancelTruckVisit();
                }
            }
        }
        // One flush after the loop writes all cancellations before the caller creates a new visit.
        HibernateApi.getInstance().flush();
    }

    /**
     * NOTE: this is utility method for cancel the transactions associated with a container number. Be sure the container number
     * is unique otherwise it may cancel transactions for more that desired.
     */
    public static void cancelTruckTransactions(String inCtrNbr) {

        // Matches either container number field of the transaction; see
        // findTransactionsForContainer.
        List<TruckTransaction> transactions = findTransactionsForContainer(inCtrNbr);
        cancelTruckTransactions(transactions);

    }

    /**
     * Cancels transactions whose container position's bin has inAbnGkey among its ancestor bins,
     * as resolved by getTruckTransactionsReferencingYardBinsDq.
     */
    public static void cancelTruckTransactionsReferencingBin(Serializable inAbnGkey) {
        DomainQuery ttBindq = getTruckTransactionsReferencingYardBinsDq(Arrays.asList(inAbnGkey));
        List<TruckTransaction> transactions = HibernateApi.getInstance().findEntitiesByDomainQuery(ttBindq);
        cancelTruckTransactions(transactions);
    }

    /**
     * returns the transactions referencing the given container either as tranCtrNbr or tranCtrNbrAssigned.
     */
    public static List<TruckTransaction> findTransactionsForContainer(String inCtrNbr) {
        // A transaction matches when either field matches; inCtrNbr is passed to
        // PredicateFactory.like unchanged.
        Disjunction ctrNbrOrRequested = (Disjunction) PredicateFactory.disjunction()
                .add(PredicateFactory.like(RoadField.TRAN_CTR_NBR, inCtrNbr))
                .add(PredicateFactory.like(RoadField.TRAN_CTR_NBR_ASSIGNED, inCtrNbr));
        DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
                .addDqPredicate(ctrNbrOrRequested);
        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

    /*
     * Clears the truck of each transaction for the given container from the lane(s) it occupies.
     */
    public static void clearTruckFromLane(String inCtrNbr) {
        // For each matching transaction, every lane occupied by its visit's carrier visit is
        // cleared of that visit through the lane manager. Each transaction must have a truck
        // visit, since getTranTruckVisit is dereferenced.
        List<TruckTransaction> transactions = findTransactionsForContainer(inCtrNbr);
        for (TruckTransaction tran : transactions) {
            TruckVisitDetails tvdtls = tran.getTranTruckVisit();

            for (Lane lane : Lane.findAllLanesByOccupyingCarrier(tvdtls.getCvdCv(), null)) {
                getLaneManager().clearTruckInLane(lane, tvdtls);
            }
        }
    }


    /**
     * iterates each given transaction to first clear the container from the tran
     * then cancel the transaction.
     */
    public static void cancelTruckTransactions(List<TruckTransaction> inTransactions) {
        // Transactions that are inactive or have no truck visit are left untouched.
        LOGGER.debug("cancel truck transactions " + inTransactions);

        for (TruckTransaction tran : inTransactions) {

            if (tran.isActive() && tran.getTranTruckVisit() != null) {
                try {
                    // Container and container position are cleared before cancelTransaction, and
                    // the visit's position is cleared afterwards when it has one.
                    tran.setTranContainer(null);
                    tran.updateCtrPosition(null);
                    tran.cancelTransaction();
                    if (tran.getTranTruckVisit().getTvdtlsPosition() != null) {
                        tran.getTranTruckVisit().setTvdtlsPosition(null);
                    }
                } catch (BizViolation bve) {
                    // When cancelTransaction raises BizViolation, a warning is logged and the
                    // status is forced to CANCEL, so the loop goes on with the next transaction.
                    LOGGER.warn("Exception while cancelling " + tran + ": " + bve.getLocalizedMessage());
                    tran.setTranStatus(TranStatusEnum.CANCEL);
                }
                // Order item and order are cleared on both the success path and the failure path.
                tran.setTranEqoItem(null);
                tran.setTranEqo(null);
            }

        }
    }

    /**
     * Builds a query for transactions whose container position's bin has any of inOwningBinGkeys
     * as an ancestor bin. The path runs from transaction to container position, to bin, to the bin
     * ancestor set. That set is joined with a left outer join under the alias
     * abnBinAncestorSetAlias, and the IN predicate is placed on the ancestor bin field of the
     * aliased entity.
     */
    public static DomainQuery getTruckTransactionsReferencingYardBinsDq(List<Serializable> inOwningBinGkeys) {
        String abnBinAncestorSetAlias = "abnBinAncestorSetAlias";
        EntityId banEntityId = EntityIdFactory.valueOf("BinAncestor", abnBinAncestorSetAlias);
        MetafieldId entityAwareBanAncestorBin = MetafieldIdFactory.getEntityAwareMetafieldId(banEntityId, BinField.BAN_ANCESTOR_BIN);

        MetafieldId tranCtrPositionBin = MetafieldIdFactory.getCompoundMetafieldId(
                RoadField.TRAN_CTR_POSITION,
                ArgoField.POS_BIN);
        MetafieldId abnUfvBinAncestorSet = MetafieldIdFactory.getCompoundMetafieldId(tranCtrPositionBin, BinField.ABN_BIN_ANCESTOR_SET);

        return QueryUtils.createDomainQuery("TruckTransaction")
                .addDqJoin(PredicateFactory.createJoin(JoinType.LEFT_OUTER_JOIN, abnUfvBinAncestorSet, abnBinAncestorSetAlias))
                .addDqPredicate(PredicateFactory.in(entityAwareBanAncestorBin, inOwningBinGkeys));
    }

    private static TruckingCompany findOrcreateTruckingCompany(String inTruckingCompany) {

        return TruckingCompany.findOrCreateTruckingCompany(inTruckingCompany);

    }

    /**
     * Finds or creates lane GATE_LANE_ID of class INOUT on the gate; both visit builders use it
     * for the entry and exit lanes.
     */
    private static GateLane findOrCreateGateLane(Gate inGate) {

        return GateLane.findOrCreateLane(GATE_LANE_ID, GateLaneClassEnum.INOUT, inGate);

    }

    /**
     * Current time from the default Calendar, the same instant new Date() would give.
     */
    private static Date getDate() {
        Calendar cal = Calendar.getInstance();
        return cal.getTime();
    }

    /**
     * Returns null when either argument is null. Otherwise the equipment type is found or created
     * first, so the container can be found or created with that type id and data source TESTING.
     */
    private static Container findOrCreateTestContainer(String inCtrNbr, String inEqTypeId) throws BizViolation {

        if (inCtrNbr == null || inEqTypeId == null) {
            return null;
        }

        findOrcreateEqType(inEqTypeId);
        return Container.findOrCreateContainer(inCtrNbr, inEqTypeId, DataSourceEnum.TESTING);
    }

    /**
     * Creates a yard-born unit for the equipment in the yard's facility. Any active unit for that
     * equipment in the facility's complex is purged before the new one is created. The arrival
     * position is set at inIbCv and the outbound carrier at inObCv, and the unit of the new
     * facility visit is returned.
     */
    public static Unit createYardUnit(Equipment inPrimaryEq, Yard inYard, String inYardSlot, CarrierVisit inIbCv, CarrierVisit inObCv) throws BizViolation {
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        UnitManager unitManager = (UnitManager) Roastery.getBean("unitManager");

        Facility facility = inYard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        Unit unit = unitFinder.findActiveUnit(complex, inPrimaryEq);
        if (unit != null) {
            unitManager.purgeUnit(unit);
        }
        // A slot name the yard rejects is replaced by null before the unit is created.
        if (!inYard.isValidSlotName(inYardSlot)) {
            inYardSlot = null;
        }
        UnitFacilityVisit ufv = unitManager.createYardBornUnit(facility, inPrimaryEq, inYardSlot, "test");
        ufv.updateArrivePosition(LocPosition.createLocPosition(inIbCv, null, null));
        ufv.updateObCv(inObCv);
        return ufv.getUfvUnit();
    }

    private static EquipType findOrcreateEqType(String inEqType) {
        return EquipType.findOrCreateEquipType(inEqType);
    }

    private static EquipType findOrCreateChsType(String inChsType) {

        EquipType equipType = EquipType.findEquipType(inChsType);
        if (equipType == null) {
            // A missing type is created with class CHASSIS.
            EquipType.createEquipType(inChsType, EquipClassEnum.CHASSIS);
        }
        return equipType;
    }

    /**
     * Loads a Groovy file from the classpath and creates or updates an extension with its content.
     * A null name gives inExtensionName + ".groovy", "rules" gives "rules.groovy", and
     * "rules.groovy" is kept as is. The extension is stored at the parent of the thread user's
     * scope coordinate.
     */
    public static Extension loadGroovyCodeExtension(String inExtensionName, IExtensionTypeId inExtensionTypeId, String inFilename) {
        String groovyFilename;
        if (inFilename == null) groovyFilename = inExtensionName + ".groovy";
        else if (inFilename.endsWith(".groovy")) groovyFilename = inFilename;
        else groovyFilename = inFilename + ".groovy";

        String groovyContent = ArgoUtils.loadClasspathFileAsString(groovyFilename);

        // Content bytes come from String.getBytes(), which uses the platform default charset.
        Extension ext = Extension.createOrUpdateAtGivenScope(
                inExtensionName,
                ExtensionLanguageEnum.GROOVY,
                inExtensionTypeId.getTypeId(),
                groovyContent.getBytes(),
                ContextHelper.getThreadUserContext().getScopeCoordinate().getParentCoordinate());

        return ext;
    }

    public static void loadTestGroovy(String inGroovyClassId) {
        // Prefixes testdata/, so "MyRule" reads "testdata/MyRule.groovy".
        loadGroovy(inGroovyClassId, "testdata/" + inGroovyClassId + ".groovy");
    }

    public static void loadGroovy(String inGroovyClassId) {
        // The file name comes from the class id, so "MyRule" reads "MyRule.groovy".
        loadGroovy(inGroovyClassId, null);
    }

    /**
     * Replaces the GROOVY digital asset with id inGroovyClassId by a new one holding the file's
     * content; the file name follows the same rules as loadGroovyCodeExtension.
     */
    public static void loadGroovy(String inGroovyClassId, @Nullable String inFilename) {
        String groovyFilename;
        if (inFilename == null) groovyFilename = inGroovyClassId + ".groovy";
        else if (inFilename.endsWith(".groovy")) groovyFilename = inFilename;
        else groovyFilename = inFilename + ".groovy";

        // The file is read before the old asset is deleted.
        String groovyScript = ArgoUtils.loadClasspathFileAsString(groovyFilename);
        DigitalAsset groovyClass = DigitalAsset.findGroovyClass(inGroovyClassId);

        if (groovyClass != null) {
            // The flush writes the delete before the replacement asset with the same id is created
            // and saved.
            Roastery.getHibernateApi().delete(groovyClass);
            Roastery.getHibernateApi().flush();
        }

        // The class id is passed as both identifying arguments of the new asset.
        groovyClass = DigitalAsset.createDigitalAsset(DigitalAssetTypeEnum.GROOVY, inGroovyClassId, inGroovyClassId, groovyScript.getBytes());
        Roastery.getHibernateApi().save(groovyClass);
    }

    /**
     * Finds or creates pool inPoolId, passing the id for both arguments, with the two line
     * operators as members. Each member is given the CONTAINER equipment class, and a pool found
     * in OBSOLETE state is set back to ACTIVE.
     */
    public static void createEquipmentPool(String inPoolId, String inLineOp1, String inLineOp2) {

        ScopedBizUnit scopeOper1 = LineOperator.findOrCreateLineOperator(inLineOp1);
        ScopedBizUnit scopeOper2 = LineOperator.findOrCreateLineOperator(inLineOp2);
        Pool pool = Pool.findOrCreatePool(inPoolId, inPoolId);
        PoolMember poolMember1 = PoolMember.findOrCreatePoolMember(pool, scopeOper1, null);
        PoolMember poolMember2 = PoolMember.findOrCreatePoolMember(pool, scopeOper2, null);
        PoolMemberEqClass.findOrCreatePoolMemberEqClass(poolMember1, EquipClassEnum.CONTAINER);
        PoolMemberEqClass.findOrCreatePoolMemberEqClass(poolMember2, EquipClassEnum.CONTAINER);

        if (LifeCycleStateEnum.OBSOLETE.equals(pool.getLifeCycleState())) {
            pool.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
        }
    }

    public static void purgeEquipmentPoolById(String inPoolId) {

        // A missing pool is ignored, and delete failures are logged as errors rather than
        // rethrown.
        Pool pool = Pool.findPool(inPoolId);
        if (pool != null) {
            try {
                ArgoUtils.carefulDelete(pool);
            } catch (Exception inExceptin) {
                LOGGER.error("Exception occured while delteing Pool" + inExceptin);
            }
        }
    }


    /**
     * Builds a UnitEquipDamages with two items on one damage type and one component, one MAJOR and
     * one MINOR, both timestamped now. Type and component ids come from ArgoTestUtil.getUniqueId
     * with the FLOOR and SCRATCH prefixes.
     */
    public static UnitEquipDamages getDamages() {
        EquipDamageType dmgType = EquipDamageType.findOrCreateEquipDamageType(ArgoTestUtil.getUniqueId(FLOOR, 5), FLOOR, null);
        EqComponent component = EqComponent.findOrCreateEqComponent(ArgoTestUtil.getUniqueId(SCRATCH, 5), SCRATCH, null);
        UnitEquipDamages damages = new UnitEquipDamages();
        // The damages object is saved before any items are added.
        Roastery.getHibernateApi().save(damages);
        damages.addDamageItem(dmgType,
                component,
                EqDamageSeverityEnum.MAJOR,
                TimeUtils.getCurrentTime(),
                null);
        damages.addDamageItem(dmgType,
                component,
                EqDamageSeverityEnum.MINOR,
                TimeUtils.getCurrentTime(),
                null);
        return damages;
    }


    /**
     * Forwards all arguments unchanged to AppointmentDelegate.getTimeslotOpenings.
     */
    public static Map<Date, TimeSlotBean> getTimeslotOpenings(UserContext inUserContext, Date inRequestedDate, Serializable inGateGkey,
                                                              TruckerFriendlyTranSubTypeEnum inTranType, Serializable inPrimarySlotGkey) {
        return AppointmentDelegate.getTimeslotOpenings(inUserContext, inRequestedDate, inGateGkey, inTranType, inPrimarySlotGkey);
    }


    /**
     * Fetched from Roastery on each call; clearTruckFromLane calls it once per occupied lane.
     */
    private static LaneManager getLaneManager() {
        return (LaneManager) Roastery.getBean("laneManager");
    }

    private final static Logger LOGGER = Logger.getLogger(RoadTestUtils.class);
    /**
     * Lane id used by findOrCreateGateLane for every visit's entry and exit lane.
     */
    private static final String GATE_LANE_ID = "INL1";
    /**
     * Serves as both the id prefix and a creation argument for the component and the damage type
     * built in getDamages.
     */
    private static final String SCRATCH = "SCRATCH";
    private static final String FLOOR = "FLOOR";


}
