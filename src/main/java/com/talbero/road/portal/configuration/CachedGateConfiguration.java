package com.talbero.road.portal.configuration;

import com.google.common.base.Preconditions;
import com.talbero.argo.business.atoms.DisplayModeEnum;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the stage and sub type configuration for one gate, keyed by _id. Lookups resolve stage ids
 * and compare stage orders. Getters hand out the live lists, not copies.
 */
public class CachedGateConfiguration {
	//Input parameters
	private String _id;

	public CachedGateConfiguration(String inId) {
		// Only the id is set. Every list and map starts empty until populated.
		_id = inId;
	}

	//The following lists need to be populated....

	//List of CachedGateStageTranTypeConfiguration instances representing
	//each stage of a given transaction order.
	private List<CachedGateStageTranTypeConfiguration> _subTypeStages = new ArrayList<>();

	//List of CachedGateStage instances representing the in stages
	private List<CachedGateStage> _inStages = new ArrayList<>();

	//List of CachedGateStage instances representing the out stages
	private List<CachedGateStage> _outStages = new ArrayList<>();

	//List of all CachedGateStage instances for this facility.
	//The first element should be the in stage and the last element
	//should be the 'out' stage.
	private List<CachedGateStage> _allStages = new ArrayList<>();

	//List of CachedGateStage instances representing the appointment stages
	private List<CachedGateStage> _apptStages = new ArrayList<>();

	//List of CachedGateStage instances representing Truck visit appointment stages
	private List<CachedGateStage> _tvApptStages = new ArrayList<>();

	//List of CachedGateStage instances representing preadvised vessel stages
	private List<CachedGateStage> _preadvVesStages = new ArrayList<>();

	//List of CachedGateStage instances representing preadvised rail stages
	private List<CachedGateStage> _preadvRailStages = new ArrayList<>();

	//List of CachedGateStage instances representing an interchange check out stages
	private List<CachedGateStage> _iftStages = new ArrayList<>();

	//List of all in stage Ids for easy look up.
	private List<String> _inStageIds = new ArrayList<>();

	//List of all out stage Ids for easy look up.
	private List<String> _outStageIds = new ArrayList<>();

	//List of CachedAppointment stage ids
	private List<String> _apptStageIds = new ArrayList<>();

	//List of Preadvised vessel stage ids
	private List<String> _preadvVesStageIds = new ArrayList<>();

	//List of Preadvised rail stage ids
	private List<String> _preadvRailStageIds = new ArrayList<>();

	//List of CachedInterchangeFlowType stages
	private List<String> _iftStageIds = new ArrayList<>();

	//List of all stage ids for easy look up.
	//The first element should be the in stage id and the last element
	//should be the 'out' stage id.
	private List<String> _allStageIds = new ArrayList<>();

	//Map of all stages for this transaction order keyed by stage id. The TreeSet values will be sorted by order
	private Map<String, TreeSet<CachedGateStageTranTypeConfiguration>> _stagesAndSubTypes = new HashMap<>();
	//List of all the subTypes levels supported for this transaction.
	private Set _subTypes = new LinkedHashSet();

	//Truck visit stages keyed by stage id.
	private Map<String, CachedGateStageVisitConfiguration> _stageTruckVisitConfigs = new HashMap<>();

	public String getId() {
		return _id;
	}

	public List<CachedGateStage> getInStages() {
		return _inStages;
	}

	public List<CachedGateStage> getApptStages() {
		return _apptStages;
	}

	//The gate may only have one appointment stage, so provide an easy way to get that
	//single stage
	public CachedGateStage getAppointmentStage() {
		if (_apptStages == null || _apptStages.isEmpty()) {
			return null;
		}
		// Only the first appointment stage is returned when several are configured.
		return _apptStages.get(0);
	}

	//For convenience, a method to just get the id of the appointment stage.
	///Returns null if there is no appointment stage configured.
	public String getAppointmentStageId() {
		return getAppointmentStage() != null ? getAppointmentStage().getId() : null;
	}

	public List<CachedGateStage> getPreadvVesStages() {
		return _preadvVesStages;
	}

	public List<CachedGateStage> getPreadvRailStages() {
		return _preadvRailStages;
	}

	public List<String> getApptStageIds() {
		return _apptStageIds;
	}

	public List<String> getPreadvVesStageIds() {
		return _preadvVesStageIds;
	}

	public List<String> getPreadvRailStageIds() {
		return _preadvRailStageIds;
	}

	public List<CachedGateStage> getIFTStages() {
		return _iftStages;
	}

	public List<String> getIFTStageIds() {
		return _iftStageIds;
	}

	public List<CachedGateStage> getOutStages() {
		return _outStages;
	}

	/**
	 * Get the in and out stages for the facility
	 */
	public List<CachedGateStage> getFacilityStages() {
		// A new list is built on each call, keeping _allStages order.
		List<CachedGateStage> stages = new ArrayList<CachedGateStage>();
		for (CachedGateStage stage : _allStages) {
			if (stage.isInStage() || stage.isOutStage()) {
				stages.add(stage);
			}
		}
		return stages;
	}

	/**
	 * Get the entire set of stages configured for the gate
	 */
	public List<CachedGateStage> getAllStages() {
		return _allStages;
	}

	/**
	 * Get the gate stages supporting callups. The input stage has callup enabled but actually triggers
	 * callups for the next stage returned in the list.
	 */
	public List<CachedGateStage> getCallupStages() {
		List<CachedGateStage> callupStages = new ArrayList<CachedGateStage>();
		for (CachedGateStage stage : getAllStages()) {
			if (stage.supportsCallup()) {
				callupStages.add(stage);
			}
		}
		return callupStages;
	}

	/**
	 * Get the list of CachedGateStages between (and including) the from and to stage ids
	 * The complexity of this call is such that it isn't recommended to use it in tight loops.
	 *
	 * @param inFromStageId The from stage Id
	 * @param inToStageId   The to stage Id
	 * @return List of CachedGateStages
	 */
	public List<CachedGateStage> getStages(String inFromStageId, String inToStageId) {
		List<CachedGateStage> stagesFromTo = new ArrayList<CachedGateStage>();
		for (CachedGateStage stage : getFacilityStages()) {
			// Both bounds are inclusive. Only in and out stages are returned, in _allStages order.
			// An unknown id raises BizFailure from getRequiredStage.
			if (isStageAtOrAfter(stage.getId(), inFromStageId) && !isStageAfter(stage.getId(), inToStageId)) {
				stagesFromTo.add(stage);
			}
		}
		return stagesFromTo;
	}

	public void setAllStages(List<CachedGateStage> inAllStages) {
		// The caller's list is stored itself, so later changes by the caller are seen here. Id
		// lists are not rebuilt from it.
		_allStages = inAllStages;
	}

	public List<String> getInStageIds() {
		return _inStageIds;
	}

	public List<String> getOutStageIds() {
		return _outStageIds;
	}

	public List<String> getAllStageIds() {
		return _allStageIds;
	}

	public Map<String, TreeSet<CachedGateStageTranTypeConfiguration>> getStagesAndSubTypes() {
		return _stagesAndSubTypes;
	}

	public void setStagesAndSubTypes(Map<String, TreeSet<CachedGateStageTranTypeConfiguration>> inStagesAndSubTypes) {
		// The map is stored as given. Its sets are expected to use ORDER_COMPARATOR, which the
		// ordering checks in getTranTypesForStage rely on.
		_stagesAndSubTypes = inStagesAndSubTypes;
	}

	/**
	 * Get the truck visit stage configurations
	 */
	public List<CachedGateStageVisitConfiguration> getStageTruckVisitConfigs() {
		List<CachedGateStageVisitConfiguration> stageTruckVisitConfigs = new ArrayList<CachedGateStageVisitConfiguration>();
		// A fresh list is returned on each call. Its order follows HashMap iteration, not
		// configuration order.
		stageTruckVisitConfigs.addAll(_stageTruckVisitConfigs.values());
		return stageTruckVisitConfigs;
	}

	public void setTruckVisitStages(List<CachedGateStageVisitConfiguration> inStageTruckVisitConfigs) {
		// Clears first, so this replaces the whole configuration. Entries are keyed by id, and a
		// later entry with a duplicate id overwrites an earlier one.
		_stageTruckVisitConfigs.clear();
		for (CachedGateStageVisitConfiguration stageTruckVisitConfig : inStageTruckVisitConfigs) {
			_stageTruckVisitConfigs.put(stageTruckVisitConfig.getId(), stageTruckVisitConfig);
		}
	}

	public CachedGateStageVisitConfiguration getStageTruckVisitConfig(String inStageId) {
		return _stageTruckVisitConfigs.get(inStageId);
	}

	public Set getSubTypes() {
		return _subTypes;
	}

	public TreeSet<CachedGateStageTranTypeConfiguration> getSubTypes(String inStageId) {
		// Returns null for a stage id missing from the map, for instance before
		// createStagesAndSubTypes has run.
		return _stagesAndSubTypes.get(inStageId);
	}

	/**
	 * Returns the entire list of stages for all transaction types, whereas getSubTypeStages(inTT) and
	 * getGateSubTypeStages(inTT) only return the stages of a single transaction type
	 *
	 * @return List<CachedGateStageTranTypeConfiguration>
	 */
	public List<CachedGateStageTranTypeConfiguration> getSubTypeStages() {
		return _subTypeStages;
	}

	/**
	 * Check if the stage is an appointment or In stage.
	 *
	 * @param inStageId stage id
	 * @return true if the stage exists and is an appointment or In stage, else false
	 */
	public boolean isInStage(String inStageId) {
		CachedGateStage stage = getStage(inStageId);
		// Appointment stages count as in stages here.
		return stage != null && (stage.isAppointmentStage() || stage.isInStage());
	}

	/**
	 * Check if the stage is an Out stage.
	 *
	 * @param inStageId stage id
	 * @return true if the stage exists and is an Out stage, else false
	 */
	public boolean isOutStage(String inStageId) {
		CachedGateStage stage = getStage(inStageId);
		return stage != null && stage.isOutStage();
	}

	public boolean isAutoStage(String inStageId) {
		CachedGateStage stage = getStage(inStageId);
		return stage != null && stage.isAutoStage();
	}

	public boolean isTranNotMandatory(String inStageId) {
		CachedGateStage stage = getStage(inStageId);
		return stage != null && stage.isTranNotMandatory();
	}

	public boolean isTruckVisitRequired(String inStageId) {
		CachedGateStage stage = getStage(inStageId);
		return stage != null && stage.isTruckVisitRequired();
	}

	/**
	 * Values for the inIsRequired arguments of the find methods.
	 */
	public static final boolean REQUIRED = true;
	public static final boolean OPTIONAL = false;

	/**
	 * Find truck visit task based on timing and bean id
	 *
	 * @param inBeanId    task identifier
	 * @param inOccurrence -1 for last occurrence
	 * @param inIsRequired if required an exception will be thrown if not found
	 * @return CachedGateTask
	 */

	@Nullable
	public CachedGateTask findTruckVisitTask(String inBeanId, GateTaskTimingEnum inTaskTiming, int inOccurrence, boolean inIsRequired)
			throws BizViolation {
		List<CachedGateTask> tasks = new ArrayList<CachedGateTask>();
		CachedGateTask taskFound = null;
		// Stage configs come from HashMap values, so the order of collected matches follows the
		// map's iteration, not stage order.
		for (CachedGateStageVisitConfiguration stageTvConfig : getStageTruckVisitConfigs()) {
			List<CachedGateTask> gateTasks = stageTvConfig.getTasks(inTaskTiming);
			for (CachedGateTask task : gateTasks) {
				if (inBeanId.equals(task.getBeanId())) {
					tasks.add(task);
				}
			}
		}
		if (tasks.isEmpty()) {
			if (inIsRequired) {
				throw BizViolation.create(RoadPropertyKeys.GATE__MISSING_TASK, null, inBeanId, "");
			}
		} else {
			// -1 selects the last match. Other values are zero-based indexes into the matches,
			// collected stage config by stage config. Example: with 3 matches, 1 gives the second,
			// and 3 gives null, or a violation tagged ":3" when required.
			if (inOccurrence == -1) {
				taskFound = tasks.get(tasks.size() - 1);
			}
			// Otherwise, get the requested occurrence from the list.
			else if (inOccurrence < tasks.size()) {
				taskFound = tasks.get(inOccurrence);
			}

			// Throw exception if one is required but not found.
			else if (inIsRequired) {
				throw BizViolation.create(RoadPropertyKeys.GATE__MISSING_TASK, null, inBeanId, ":" + inOccurrence);
			}
		}

		return taskFound;

	}

	/**
	 * Find a task corresponding to a particular transaction type
	 *
	 * @param inSubType    Transaction Sub Type
	 * @param inBeanId    task identifier
	 * @param inOccurrence -1 for last occurrence
	 * @param inIsRequired if required an exception will be thrown if not found
	 * @return CachedGateTask
	 */
	@Nullable
	public CachedGateTask findTranTypeTask(TranSubTypeEnum inSubType, String inBeanId, GateTaskTimingEnum inTaskTiming, int inOccurrence, boolean inIsRequired)
			throws BizViolation {
		List<CachedGateTask> tasks = new ArrayList<CachedGateTask>();
		CachedGateTask taskFound = null;

		// Appointment stages are searched as well as gate stages, in _subTypeStages order.
		for (CachedGateStageTranTypeConfiguration stageTranType : getSubTypeStages(inSubType.getKey())) {
			List<CachedGateTask> gateTasks = stageTranType.getTasks(inTaskTiming);
			for (CachedGateTask task : gateTasks) {
				if (inBeanId.equals(task.getBeanId())) {
					tasks.add(task);
				}
			}
		}

		if (tasks.isEmpty()) {
			if (inIsRequired) {
				throw BizViolation.create(RoadPropertyKeys.GATE__MISSING_TASK, null, inBeanId, "");
			}
		} else {
			if (inOccurrence == -1) {
				taskFound = tasks.get(tasks.size() - 1);
			}
			// Otherwise, get the requested occurrence from the list.
			else if (inOccurrence < tasks.size()) {
				taskFound = tasks.get(inOccurrence);
			}

			// Throw exception if one is required but not found.
			else if (inIsRequired) {
				throw BizViolation.create(RoadPropertyKeys.GATE__MISSING_TASK, null, inBeanId, ":" + inOccurrence);
			}
		}

		return taskFound;
	}


	/**
	 * Selectors for the private getSubTypeStages. GATE_STAGES drops configurations not marked as
	 * gate stages.
	 */
	public static final int GATE_STAGES = 0;
	public static final int GATE_AND_APPOINTMENT_STAGES = 1;

	public List<CachedGateStageTranTypeConfiguration> getSubTypeStages(String inSubType) {
		return getSubTypeStages(inSubType, GATE_AND_APPOINTMENT_STAGES);
	}
	public List<CachedGateStageTranTypeConfiguration> getGateSubTypeStages(String inSubType) {
		return getSubTypeStages(inSubType, GATE_STAGES);
	}

	private List<CachedGateStageTranTypeConfiguration> getSubTypeStages(String inTransactionType, int inIncludeStages) {
		List<CachedGateStageTranTypeConfiguration> subTypeStages = new ArrayList<CachedGateStageTranTypeConfiguration>();
		Iterator<CachedGateStageTranTypeConfiguration> itr = _subTypeStages.iterator();
		while (itr.hasNext()) {
			CachedGateStageTranTypeConfiguration subTypeStage = itr.next();

			// An empty or null transaction type matches every sub type. GATE_STAGES further limits
			// the result to configurations marked as gate stages.
			if ((subTypeStage.getSubTypeId().equals(inTransactionType) || StringUtils.isEmpty(inTransactionType))
					&& (inIncludeStages == GATE_AND_APPOINTMENT_STAGES || (inIncludeStages == GATE_STAGES && subTypeStage.isGateStage()))) {
				subTypeStages.add(subTypeStage);
			}
		}

		return subTypeStages;
	}

	/**
	 * Get all transaction subTypes associated with a given gate stage
	 * @param inStageId stage id
	 */
	@Nullable
	public List<CachedGateStageTranTypeConfiguration> getStageSubTypes(String inStageId) {

		//Get all transaction types which use the given stage id.
		if (inStageId == null) return null;

		List<CachedGateStageTranTypeConfiguration> stagesubTypes = new ArrayList<CachedGateStageTranTypeConfiguration>();

		for (int i = 0; i < _subTypeStages.size(); i++) {
			CachedGateStageTranTypeConfiguration ttStage = _subTypeStages.get(i);
			if (inStageId.equals(ttStage.getStage().getId()))
				stagesubTypes.add(ttStage);
		}

		return stagesubTypes;

	}

	/**
	 * Is stage Id 1 before stage Id 2
	 *
	 * @param inStageId1 stage id
	 * @param inStageId2 stage id
	 */
	public boolean isStageBefore(String inStageId1, String inStageId2) {
		//The two stages need to be valid this transaction types stages for this check to make sense...
		return !isStageAtOrAfter(inStageId1, inStageId2);
	}

	/**
	 * Is stage Id 1 after stage Id 2
	 *
	 * @param inStageId1 stage id
	 * @param inStageId2 stage id
	 */
	public boolean isStageAfter(String inStageId1, String inStageId2) {
		Long order1;
		Long order2;

		// TROUBLE has no place in the stage sequence, so it is compared as if it held the order of
		// the first in stage.
		if (isTroubleStage(inStageId1)) {
			order1 = getFirstStageOrder();
			order2 = getRequiredStage(inStageId2).getOrder();
		} else if (isTroubleStage(inStageId2)) {
			order1 = getRequiredStage(inStageId1).getOrder();
			order2 = getFirstStageOrder();
		} else {
			order1 = getRequiredStage(inStageId1).getOrder();
			order2 = getRequiredStage(inStageId2).getOrder();
		}

		return order1.compareTo(order2) > 0;
	}


	/**
	 * Is stage Id 1 at or after stage Id 2
	 *
	 * @param inStageId1 stage id
	 * @param inStageId2 stage id
	 */
	public boolean isStageAtOrAfter(String inStageId1, String inStageId2) {
		if (inStageId1 == null) {
			throw new IllegalArgumentException("inStageId1 cannot be null.");
		} else if (inStageId2 == null) {
			throw new IllegalArgumentException("inStageId2 cannot be null.");
		}

		// Equal ids short-circuit to true with a case-sensitive check. Ids that differ only in
		// case still go through the order comparison, because getStage matches ignoring case.
		return inStageId1.equals(inStageId2) ? true : isStageAfter(inStageId1, inStageId2);
	}

	/**
	 * Get stage based on the stage ID
	 * @param inStageId stage id
	 */
	@Nullable
	public CachedGateStage getStage(String inStageId) {
		CachedGateStage gateStage = null;

		// Trouble ids resolve to the shared TROUBLE instance and are never searched in the stage
		// list.
		if (CachedGateStage.isTrouble(inStageId)) {
			gateStage = CachedGateStage.TROUBLE;
		} else {
			// The loop does not stop at a match, so if two ids differ only in case, the later
			// stage wins.
			for (int i = 0; i < getAllStages().size(); i++) {
				CachedGateStage stage = getAllStages().get(i);
				if (stage.getId().equalsIgnoreCase(inStageId)) {
					gateStage = stage;
				}
			}
		}

		return gateStage;
	}

	/**
	 * Get stage based on the stage ID
	 * @param inStageId stage id
	 * @throws BizFailure Is thrown when stage is not found. Guaranteed to not return null.
	 * @return CachedGateStage based on the stage ID.
	 */
	public CachedGateStage getRequiredStage(String inStageId) {
		CachedGateStage stage = getStage(inStageId);
		if (stage == null) {
			// The message carries both the missing stage id and this configuration's id.
			throw BizFailure.create(RoadPropertyKeys.GATE__STAGE_UNKNOWN, null, inStageId, getId());
		}
		return stage;
	}

	/**
	 * Get stage based on the stage ID
	 * @param inStageId stage id
	 * @param inRequired Determines if the stage must exist or not
	 * @throws BizFailure If inRequired == true and the stage with inStageId does not exist
	 */
	@Nullable
	@Deprecated //use appropriate getRequiredStage(), getStage() respectively instead
	public CachedGateStage getStage(String inStageId, boolean inRequired) {
		if (inRequired) {
			return getRequiredStage(inStageId);
		}
		return getStage(inStageId);
	}

	/**
	 * Get order of  stage based on the stage ID
	 * @param inStageId stage id
	 * @return Long representing order
	 */
	@Nullable
	public Long getStageOrder(String inStageId) {
		CachedGateStage stage = getStage(inStageId);
		return stage != null ? stage.getOrder() : null;
	}

	//Following located methods have been added to support SubType stages....

	//Get the stage for the given transaction type and stage-id.
	//If this transaction type does not use the given stage, return null.
	@Nullable
	public CachedGateStageTranTypeConfiguration getSubTypeStage(String inTransactionTypeId, String inStageId) {


		CachedGateStageTranTypeConfiguration stage = null;

		Iterator itr = _subTypeStages.iterator();
		while (itr.hasNext() && stage == null) {
			CachedGateStageTranTypeConfiguration subTypeStage = (CachedGateStageTranTypeConfiguration) itr.next();

			// The search stops at the first configuration matching both sub type and stage id. A
			// null stage id never matches.
			if (subTypeStage.getSubTypeId().equals(inTransactionTypeId)) {


				if (inStageId != null && inStageId.equals(subTypeStage.getId())) {
					stage = subTypeStage;
				}
			}
		}

		return stage;
	}

	//Get the stage for the given transaction type and stage-id.
	//If this transaction type does not use the given stage, return null.
	@Nullable
	public CachedGateStageTranTypeConfiguration getSubTypeStage(TranSubTypeEnum inTransactionType, String inStageId) {

		return getSubTypeStage(inTransactionType.getKey(), inStageId);
	}


	//Returns true if the given SubType stage is the set as the first
	//stage for the given transaction type.
	private boolean isFirstStageForSubType(String inSubType, String inStageId) {
		boolean isFirst = false;

		CachedGateStageTranTypeConfiguration stage = getSubTypeStage(inSubType, inStageId);
		// The first stage is taken from gate stages only. The stage being checked may also be an
		// appointment stage of the sub type.
		CachedGateStageTranTypeConfiguration firstStage = getFirstStageForSubType(inSubType);
		if (stage != null && firstStage != null) {

			Long order = stage.getStage().getOrder();
			Long orderOfFirstStage = firstStage.getStage().getOrder();

			if (order != null) {
				// Orders are compared, not stage identity, so any stage sharing the lowest order
				// counts as first. A stage without an order is never first.
				isFirst = order.equals(orderOfFirstStage);
			}
		}

		return (isFirst);
	}


	private boolean isAddAllowedForSubType(String inSubType, String inStageId) {
		boolean isAddAllowed = false;


		CachedGateStageTranTypeConfiguration stage = getSubTypeStage(inSubType, inStageId);
		if (stage != null) {
			isAddAllowed = stage.isAddAllowed();
		}


		return (isAddAllowed);
	}


	private boolean isProceedIfTroubleForSubType(String inSubType, String inStageId) {
		boolean isProceedIfTrouble = false;

		CachedGateStageTranTypeConfiguration stage = getSubTypeStage(inSubType, inStageId);
		if (stage != null) {
			isProceedIfTrouble = stage.isProceedIfTrouble();
		}
		return (isProceedIfTrouble);
	}


	//Returns true if the given stage is the first stage of the give
	//transaction type or adding the transaction is allowed there. Return false
	//otherwise, including if the transaction type does not use this stage at all.
	public boolean canTransactionStartAtStage(String inSubType, String inStageId) {
		return isFirstStageForSubType(inSubType, inStageId) || isAddAllowedForSubType(inSubType, inStageId);
	}

	//Returns true if the given transaction type may proceed to the next stage
	//from the given stage while in trouble. Return false otherwise, including if the
	//transaction type does not use this stage at all.
	public boolean canTransactionProceedToNextStageIfTrouble(String inSubType, String inStageId) {
		return isProceedIfTroubleForSubType(inSubType, inStageId);
	}

	//Returns the first stage defined for the given transaction type.
	//This is the stage with the lowest order.
	@Nullable
	public CachedGateStageTranTypeConfiguration getFirstStageForSubType(TranSubTypeEnum inSubType) {
		return getFirstStageForSubType(inSubType.getKey());
	}

	//Returns the first stage defined for the given transaction type.
	//This is the stage with the lowest order.
	@Nullable
	public CachedGateStageTranTypeConfiguration getFirstStageForSubType(String inSubType)
	{
		CachedGateStageTranTypeConfiguration firstStage = null;
		Long minOrder = null;

		// Loop thru each stage & check for lowest order.
		//If there are two stages with the same order, treat the first one as
		//first. This isn't really an error condition that we can check for up
		// front anyway.
		for (CachedGateStageTranTypeConfiguration subTypeStage : getGateSubTypeStages(inSubType)) {
			Long order = subTypeStage.getStage().getOrder();

			// The first candidate always seeds the result. A candidate with a null order is
			// replaced by the next one because minOrder stays null. The strict < keeps the earlier
			// stage on ties. Example: orders 20, 10, 10 select the second entry.
			if (minOrder == null || (order != null && order < minOrder)) {
				firstStage = subTypeStage;
				minOrder = order;
			}
		}
		return firstStage;
	}

	//Return the list of transaction types that can begin at the given stage.
	//Return an empty list if there aren't any.
	public List<String> getTranTypesStartingAtStage(String inStageId) {
		List<String> startingTypes = new ArrayList<String>();

		//Check each transaction type.
		Iterator itr = getSubTypes().iterator();
		while (itr.hasNext()) {
			String subType = (String) itr.next();

			if (canTransactionStartAtStage(subType, inStageId)) {
				startingTypes.add(subType);
			}
		}

		return startingTypes;
	}

	public List<String> getTranTypesForStage(String inStageId) {
		List<String> startingTypes = new ArrayList<String>();
		if (isUseDefaultSubTypeOrdering(inStageId)) {
			// Default ordering follows the insertion order of _subTypes, a LinkedHashSet.
			return getTranTypesStartingAtStage(inStageId);
		}
		//Check each transaction type as a sub type is order dependent if the order for one sub type does exist they all have to.
		getSubTypes(inStageId).forEach(subType -> {
			if (canTransactionStartAtStage(subType.getSubType().getKey(), inStageId)) {
				startingTypes.add(subType.getSubType().getKey());
			}
		});
		return startingTypes;
	}

	/**
	 * The comparator puts null orders last. So if the first entry of the sorted set has no order,
	 * none of them do, and the sub type's own order cannot be used. A missing or empty set also
	 * falls back to the default ordering.
	 */
	private boolean isUseDefaultSubTypeOrdering(String inStageId) {
		TreeSet<CachedGateStageTranTypeConfiguration> subTypes = getSubTypes(inStageId);
		if (subTypes != null && !subTypes.isEmpty()) {
			CachedGateStageTranTypeConfiguration subType = subTypes.first();
			if (subType.getOrder() == null)
				return true;
			return false;
		}
		return true;
	}

	//Returns a list of transaction types that are allowed to process
	//a given stage.
	public List getTranTypesProcessedAtStage(String inStageId) {
		List processedTypes = new ArrayList();

		//Check each transaction type for this stage id.
		Iterator itr = getSubTypes().iterator();
		while (itr.hasNext()) {
			String tranType = (String) itr.next();


			CachedGateStageTranTypeConfiguration stage = getSubTypeStage(tranType, inStageId);

			if (stage != null) {
				processedTypes.add(tranType);
			}
		}

		return processedTypes;
	}

	//Returns a list of transaction types that are allowed to process
	//a given stage.
	public List<TranSubTypeEnum> getTranSubTypesProcessedAtStage(String inStageId) {
		List<TranSubTypeEnum> processedTypes = new ArrayList<TranSubTypeEnum>();

		for (Object o : getSubTypes()) {
			String tranTypeKey = (String) o;

			CachedGateStageTranTypeConfiguration stage = getSubTypeStage(tranTypeKey, inStageId);
			TranSubTypeEnum tranType = TranSubTypeEnum.getEnum(tranTypeKey);

			if (stage != null) {
				processedTypes.add(tranType);
			}
		}

		return processedTypes;
	}

	/**
	 * Returns the next stage defined for a given stage id for the
	 * given transaction type. Returns null if there isn't a next
	 * stage defined.
	 * NOTE: this will not return the next stage if that stage is
	 * AllowTransactionEdit = true and/or ExchangeLaneAssignmentBooth = true
	 **/
	@Nullable
	public CachedGateStageTranTypeConfiguration getNextSubTypeStage(String inTransactionType, String inStageId) {
		CachedGateStageTranTypeConfiguration nextStage = null;

		CachedGateStageTranTypeConfiguration thisStage = getSubTypeStage(inTransactionType, inStageId);

		if (thisStage != null) {
			//If a specific "next stage" is defined for the stage,return that one.
			String nextStageId = thisStage.getNextStageId();
			if (nextStageId != null) {
				// This is called only to raise BizFailure when the configured next stage does not
				// exist. The sub type lookup after it may still return null if this sub type does
				// not use that stage.
				getRequiredStage(nextStageId);
				nextStage = getSubTypeStage(inTransactionType, nextStageId);
			}

			//Otherwise, return the next stage defined for this transaction
			else {
				nextStage = getNextSubTypeStage(thisStage, thisStage.getStage().getOrder());
			}
		}
		// A next stage that allows transaction edit or is an exchange lane booth is reported as no
		// next stage. The search does not move on to the stage after it.
		if (nextStage != null && (nextStage.getAllowTransactionEdit() || nextStage.getExchangeLaneAssignmentBooth()))
			nextStage = null;
		return nextStage;
	}

	//Helper method used by getNextSubTypeStage.
	//Given an order, find the next stage for this transaction type.
	//If there are no more stages for this transaction type, return null.
	@Nullable
	private CachedGateStageTranTypeConfiguration getNextSubTypeStage(CachedGateStageTranTypeConfiguration inCurrentStage, Long inOrder) {
		CachedGateStageTranTypeConfiguration nextStage = null;

		// A stage without an order starts from -1, so the first non-excluded stage with order 0 or
		// more can follow it.
		int currentOrder = -1;
		if (inOrder != null) {
			currentOrder = inOrder.intValue();
		}
		Long nextStageOrder = null;

		List<CachedGateStageTranTypeConfiguration> stages = getGateSubTypeStages(inCurrentStage.getSubTypeId());
		Iterator<CachedGateStageTranTypeConfiguration> itr = stages.iterator();
		while (itr.hasNext()) {
			CachedGateStageTranTypeConfiguration ttStage = itr.next();

			CachedGateStage stage = ttStage.getStage();
			//If this is an excluded stage, then skip over it!
			if (!stage.isExcluded()) {
				Long order = stage.getOrder();
				// This picks the smallest order strictly greater than the current one. Example:
				// current order 20, candidates 10, 30, 40, giving 30. Orders are compared as int
				// here.
				if (order != null && order.intValue() > currentOrder && (nextStageOrder == null || nextStageOrder.compareTo(order) > 0)) {
					nextStageOrder = order;
					nextStage = ttStage;
				}
			}

		}

		return nextStage;
	}

	//Returns the next stage defined for a given stage id for the
	//given transaction type. Returns null if there isn't a next
	//stage defined.
	@Nullable
	public String getNextStageId(String inTransactionType, String inStageId) {
		CachedGateStageTranTypeConfiguration nextStage = getNextSubTypeStage(inTransactionType, inStageId);
		return nextStage == null ? null : nextStage.getId();
	}

	//Return true if the given stage has the lowest order
	//defined across all stages.
	public boolean isFirstGateStage(String inStageId) {
		CachedGateStage checkStage = getStage(inStageId);
		Long checkStageOrder = null;
		if (checkStage != null) {
			checkStageOrder = checkStage.getOrder();
		}

		Long firstStageOrder = getFirstStageOrder();
		// This only returns true when the first in stage has no order, so the check cannot be
		// made.
		if (firstStageOrder == null) {
			return true;
		}

		return checkStageOrder != null && checkStageOrder.longValue() == firstStageOrder.longValue();
	}

	//Return true if the given stage has the highest order
	//defined across all stages.
	public boolean isLastGateStage(String inStageId) {

		CachedGateStage lastStage = null;
		for (CachedGateStage stage : getFacilityStages()) {
			// The highest order among in and out stages wins, and ties keep the earlier stage. Any
			// stage holding that order matches. An unknown id gives a null order and so false. A
			// stage without an order is skipped.
			if (stage.getOrder() != null && (lastStage == null || lastStage.getOrder() < stage.getOrder())) {
				lastStage = stage;
			}
		}
		return lastStage == null ? false : lastStage.getOrder().equals(getStageOrder(inStageId));
	}

	//Finds the smallest stage order.
	private Long getFirstStageOrder() {
		return getFirstStage(null).getOrder();
	}

	//Finds the First Stage in the System.
	@Nullable
	public CachedGateStage getFirstStage(String inLeg) {
		CachedGateStage firstStage = null;

		// Loop through each stage & check for lowest order.
		Iterator itr = _inStages.iterator();
		while (itr.hasNext()) {
			CachedGateStage stage = (CachedGateStage) itr.next();

			// && binds tighter than ||. With a null leg every in stage qualifies, yard stages
			// included. With a leg given, only non-yard stages of that leg qualify.
			if (inLeg == null || inLeg.equals(stage.getLeg()) && !stage.isYard()) {
				Long order = stage.getOrder();
				// Only _inStages are searched. The strict < keeps the earlier stage on equal
				// orders. A stage without an order is only picked if it is the first candidate.
				if (firstStage == null || (order != null && order < firstStage.getOrder())) {
					firstStage = stage;
				}
			}
		}

		return firstStage;
	}

	//Returns true if inStageId is a trouble stage identifier.
	public boolean isTroubleStage(String inStageId) {
		// This is an exact, case-sensitive match, unlike the case-insensitive lookup in getStage.
		return "TROUBLE".equals(inStageId);
	}

	public CachedGateStage getYardStage() {
		// The lookup ignores case, so any stage whose id matches "yard" in any case is returned.
		return getStage("yard");
	}

	public CachedGateStage findLastStageBeforeYardForSubType(TranSubTypeEnum inSubType) {

		CachedGateStage yardStage = getStage("yard");
		if (yardStage == null) {
			return null;
		}
		Long yardStageOrder = yardStage.getOrder();
		if (yardStageOrder == null) {
			return null;
		}
		CachedGateStage lastStage = null;
		Long maxOrder = null;

		List<CachedGateStageTranTypeConfiguration> subTypeStages = getGateSubTypeStages(inSubType.getKey());
		for (CachedGateStageTranTypeConfiguration subTypeStage : subTypeStages) {
			// Stages that allow transaction edit or are exchange lane booths are never chosen.
			// Among the rest, the highest order strictly below the yard stage is kept.
			if (subTypeStage.getAllowTransactionEdit() || subTypeStage.getExchangeLaneAssignmentBooth()) {
				continue;
			}
			Long order = subTypeStage.getStage().getOrder();
			if (order != null && order < yardStageOrder && (maxOrder == null || order > maxOrder)) {
				lastStage = subTypeStage.getStage();
				maxOrder = order;
			}
		}
		return lastStage;
	}

	public boolean isAppointmentTabRequired(String inStageId) {
		CachedGateStage stage = getStage(inStageId);
		if (stage != null && (DisplayModeEnum.VIEW_ONLY.equals(stage.getAppointmentTabDisplayMode()) || DisplayModeEnum.EDITABLE.equals(stage.getAppointmentTabDisplayMode()))) {
			return true;
		}
		return false;
	}

	@Nullable
	public DisplayModeEnum getAppointmentTabDisplayMode(String inStageId) {
		CachedGateStage stage = getStage(inStageId);
		return stage != null ? stage.getAppointmentTabDisplayMode() : null;
	}

	public boolean isGroupsTabRequired(String inStageId) {
		CachedGateStage stage = getStage(inStageId);
		if (stage != null && (DisplayModeEnum.VIEW_ONLY.equals(stage.getGroupsTabDisplayMode()) || DisplayModeEnum.EDITABLE.equals(stage.getGroupsTabDisplayMode()))) {
			return true;
		}
		return false;
	}


	@Nullable
	public DisplayModeEnum getGroupsTabDisplayMode(String inStageId) {
		CachedGateStage stage = getStage(inStageId);
		return stage != null ? stage.getGroupsTabDisplayMode() : null;
	}

	@Nullable
	public String getAppointmentsTabFilterId(String inStageId) {
		CachedGateStage stage = getStage(inStageId);
		return stage != null ? stage.getAppointmentsTabFilterId() : null;
	}

	@Nullable
	public String getCargoLotsFilterId(String inStageId) {
		CachedGateStage stage = getStage(inStageId);
		return stage != null ? stage.getCargoLotsFilterId() : null;
	}

	/**
	 * Is multi stage trouble enabled
	 * @return true if setting is enabled in at least one subtype otherwise false
	 **/
	public boolean isMultiStageTroubleEnabled() {
		Boolean enabled = false;
		List<CachedGateStageTranTypeConfiguration> subTypeStages = getSubTypeStages();
		for (CachedGateStageTranTypeConfiguration subTypeStage : subTypeStages) {
			if (subTypeStage.isProceedIfTrouble()) {
				// The first sub type stage with proceed-if-trouble is enough to answer true.
				enabled = true;
				break;
			}
		}
		return enabled;
	}

	/**
	 * Get the next Stage
	 * @param inStageId stage id
	 * @return CachedGateStage
	 ***/
	@Nullable
	public CachedGateStage getNextStage(String inStageId) {
		CachedGateStage nextStage = null;
		CachedGateStage thisStage = getStage(inStageId);
		// A missing order counts as 0 for both this stage and the candidates.
		Long stageOrder = thisStage.getOrder() != null ? thisStage.getOrder() : 0;

		for (CachedGateStage stage : getAllStages()) {
			if (stage.isExcluded()) {
				continue;
			}
			Long order = stage.getOrder() != null ? stage.getOrder() : 0;
			// The first later stage in list order is returned, not the smallest later order. This
			// depends on _allStages being kept in ascending order.
			if (order > stageOrder) {
				nextStage = stage;
				break;
			}
		}

		return nextStage;
	}

	/**
	 * Creates an empty, order sorted set of sub types for each stage
	 */
	public void createStagesAndSubTypes() {
		for (CachedGateStage stage : getAllStages()) {
			// Replaces any set already held for each stage id with an empty one, so this is run
			// before the sets are filled.
			_stagesAndSubTypes.put(stage.getId(), new TreeSet<CachedGateStageTranTypeConfiguration>(ORDER_COMPARATOR));
		}
	}

	/**
	 * Null orders sort after all set orders, and equal orders fall back to the sub type. The
	 * tie-break matters because a TreeSet drops any entry that compares as 0 to one already held.
	 * Without it, two sub types sharing an order would collapse to one. Example: (10,B), (null,C),
	 * (10,A) sort as A, B, C.
	 */
	private static final Comparator ORDER_COMPARATOR = new Comparator<CachedGateStageTranTypeConfiguration>() {
		@Override
		public int compare(@NotNull CachedGateStageTranTypeConfiguration inTranType, @NotNull CachedGateStageTranTypeConfiguration inTranTypeToCompare) {
			// Passing a null entry raises IllegalArgumentException with the message below, rather
			// than a NullPointerException from deeper in the comparison.
			Preconditions.checkArgument(inTranType != null && inTranTypeToCompare != null, COMPARATOR_DOESNT_HANDLE_NULL_PARAMETERS);
			if (inTranType.getOrder() == null && inTranTypeToCompare.getOrder() == null) {
				return inTranType.getSubType().compareTo(inTranTypeToCompare.getSubType());
			} else if (inTranType.getOrder() == null) {
				return 1;
			} else if (inTranTypeToCompare.getOrder() == null) {
				return -1;
			} else {
				int result = inTranType.getOrder().compareTo(inTranTypeToCompare.getOrder());
				if (result == 0) {
					return inTranType.getSubType().compareTo(inTranTypeToCompare.getSubType());
				}
				return result;
			}
		}
	};

	private static final String COMPARATOR_DOESNT_HANDLE_NULL_PARAMETERS = "comparator doesn't handle nulls";
}
