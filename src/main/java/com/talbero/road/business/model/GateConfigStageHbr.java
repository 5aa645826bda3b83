package com.talbero.road.business.model;

import com.talbero.argo.business.atoms.DisplayModeEnum;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.road.business.atoms.GateStageTypeEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * Persistent state of one stage within a gate configuration. Identity rests on the stage gkey
 * alone, so two stages with equal gkeys compare equal whatever their other fields hold.
 */
public abstract class GateConfigStageHbr extends HibernatingEntity implements Serializable {

	/**
	 * Surrogate key, null until set; equals, hashCode and getPrimaryKey all read it.
	 */
	private Long stageGkey;
	private Long stageOrder;
	private String stageId;
	private String stageDescription;
	private String stageMenuId;
	private GateStageTypeEnum stageType;
	/**
	 * The Boolean flags have no initializer, so each stays null until set; unboxing one to boolean
	 * before then throws NullPointerException.
	 */
	private Boolean stageIsAutoStage;
	private Boolean stageIsTruckVisitRequired;
	private Boolean stagePollNextTruck;
	private Long stagePollTruckInterval;
	private Boolean stageCheckIfAllDone;
	private Boolean stageAllowTransactionEdit;
	private String stageAllowStageId;
	private Boolean stageAllowAnyStage;
	private Boolean stageAutoPopulateInAllowedStages;
	private String stageNextStageIdNoTran;
	private String stagePickupAssignment;
	private Boolean stageOpenBarrierOnTrouble;
	/**
	 * Tab settings are DisplayModeEnum values rather than Boolean flags, so they can hold more
	 * than on and off.
	 */
	private DisplayModeEnum stageIncludeAppointmentsTab;
	private String stageAppointmentsTabFilter;
	private String stageCargoLotsFilter;
	private DisplayModeEnum stageIncludeGroupsTab;
	/**
	 * The audit fields have plain setters; nothing in this class fills them in.
	 */
	private Date stageCreated;
	private String stageCreator;
	private Date stageChanged;
	private String stageChanger;
	private LifeCycleStateEnum stageLifeCycleState;
	private Boolean stageExchangeLaneAssignmentBooth;
	private Boolean stageIsVisibleInCap;
	/**
	 * Both minute counts are Integer and start null, not zero as a primitive would.
	 */
	private Integer stageExtraTimeMins;
	private Integer stageAllowedTimeMins;
	private Boolean stageSupportsCallup;
	private Boolean stageIsExcluded;
	private Boolean stageIsTranNotMandatory;
	private GateConfiguration stageGateConfig;
	/**
	 * Raw sets have no element type checked at compile time, so readers must cast each element
	 * themselves.
	 */
	private Set stageTransactions;
	private Set stageStagesAllowed;
	private Set stageStagesAllowedFrom;


	/**
	 * Returns the gkey, so this is null for a stage whose key has not been set yet.
	 */
	public Serializable getPrimaryKey() {
		return getStageGkey();
	}

	/**
	 * @param other the target object to compare
	 * @return if these two objects have same pk, then return true; otherwise return false
	 */
	@Override
	public boolean equals(Object other) {
		// The same instance is equal to itself even while its gkey is still null.
		if (this == other) {
			return true;
		}
		Object id = getStageGkey();
		// Without a gkey an instance equals only itself, so two distinct unsaved stages are never
		// equal, even with identical fields.
		if (id == null) {
			return false;
		}
		// Also rejects null. The check is against this base class, so instances of any subclass
		// with the same gkey compare equal.
		if (!(other instanceof GateConfigStageHbr)) {
			return false;
		}
		GateConfigStageHbr that = (GateConfigStageHbr) other;
		return id.equals(that.getStageGkey());
	}

	/**
	 * This methods should create a new hashcode by using entity primary key. Primary key is unique according to
	 * <CODE>equals</CODE> method.
	 *
	 * @return new hash code of entity
	 */
	@Override
	public int hashCode() {
		Object id = getStageGkey();
		// Falls back to the identity hash while the gkey is null, which matches equals treating
		// such an instance as equal only to itself. Once the gkey is set the hash changes, so an
		// instance added to a hash-based set before then will not be found there afterwards.
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}


	/**
	 * @return GKEY
	 */
	public Long getStageGkey() {
		return stageGkey;
	}

	/**
	 * GKEY
	 *
	 * @param stageGkey
	 */
	public void setStageGkey(Long stageGkey) {
		this.stageGkey = stageGkey;
	}

	/**
	 * @return order
	 */
	public Long getStageOrder() {
		return stageOrder;
	}

	/**
	 * order
	 *
	 * @param stageOrder
	 */
	public void setStageOrder(Long stageOrder) {
		this.stageOrder = stageOrder;
	}

	/**
	 * @return Stage ID
	 */
	public String getStageId() {
		return stageId;
	}

	/**
	 * Stage ID
	 *
	 * @param stageId
	 */
	public void setStageId(String stageId) {
		this.stageId = stageId;
	}

	/**
	 * @return Description
	 */
	public String getStageDescription() {
		return stageDescription;
	}

	/**
	 * Description
	 *
	 * @param stageDescription
	 */
	public void setStageDescription(String stageDescription) {
		this.stageDescription = stageDescription;
	}

	/**
	 * @return Menu ID
	 */
	public String getStageMenuId() {
		return stageMenuId;
	}

	/**
	 * Menu ID
	 *
	 * @param stageMenuId
	 */
	public void setStageMenuId(String stageMenuId) {
		this.stageMenuId = stageMenuId;
	}

	/**
	 * @return Stage Type
	 */
	public GateStageTypeEnum getStageType() {
		return stageType;
	}

	/**
	 * Stage Type
	 *
	 * @param stageType
	 */
	public void setStageType(GateStageTypeEnum stageType) {
		this.stageType = stageType;
	}

	/**
	 * @return Is Auto Stage
	 */
	public Boolean getStageIsAutoStage() {
		return stageIsAutoStage;
	}

	/**
	 * Is Auto Stage
	 *
	 * @param stageIsAutoStage
	 */
	public void setStageIsAutoStage(Boolean stageIsAutoStage) {
		this.stageIsAutoStage = stageIsAutoStage;
	}

	/**
	 * @return Enter Visit Id
	 */
	public Boolean getStageIsTruckVisitRequired() {
		return stageIsTruckVisitRequired;
	}

	/**
	 * Enter Visit Id
	 *
	 * @param stageIsTruckVisitRequired
	 */
	public void setStageIsTruckVisitRequired(Boolean stageIsTruckVisitRequired) {
		this.stageIsTruckVisitRequired = stageIsTruckVisitRequired;
	}

	/**
	 * @return Poll Next Truck
	 */
	public Boolean getStagePollNextTruck() {
		return stagePollNextTruck;
	}

	/**
	 * Poll Next Truck
	 *
	 * @param stagePollNextTruck
	 */
	public void setStagePollNextTruck(Boolean stagePollNextTruck) {
		this.stagePollNextTruck = stagePollNextTruck;
	}

	/**
	 * @return Poll Interval
	 */
	public Long getStagePollTruckInterval() {
		return stagePollTruckInterval;
	}

	/**
	 * Poll Interval
	 *
	 * @param stagePollTruckInterval
	 */
	public void setStagePollTruckInterval(Long stagePollTruckInterval) {
		this.stagePollTruckInterval = stagePollTruckInterval;
	}

	/**
	 * @return Check If All Done
	 */
	public Boolean getStageCheckIfAllDone() {
		return stageCheckIfAllDone;
	}

	/**
	 * Check If All Done
	 *
	 * @param stageCheckIfAllDone
	 */
	public void setStageCheckIfAllDone(Boolean stageCheckIfAllDone) {
		this.stageCheckIfAllDone = stageCheckIfAllDone;
	}

	/**
	 * @return Allow Transaction Edit
	 */
	public Boolean getStageAllowTransactionEdit() {
		return stageAllowTransactionEdit;
	}

	/**
	 * Allow Transaction Edit
	 *
	 * @param stageAllowTransactionEdit
	 */
	public void setStageAllowTransactionEdit(Boolean stageAllowTransactionEdit) {
		this.stageAllowTransactionEdit = stageAllowTransactionEdit;
	}

	/**
	 * @return Allowed Stage Id
	 */
	public String getStageAllowStageId() {
		return stageAllowStageId;
	}

	/**
	 * Allowed Stage Id
	 *
	 * @param stageAllowStageId
	 */
	public void setStageAllowStageId(String stageAllowStageId) {
		this.stageAllowStageId = stageAllowStageId;
	}

	/**
	 * @return Allow Any Stage
	 */
	public Boolean getStageAllowAnyStage() {
		return stageAllowAnyStage;
	}

	/**
	 * Allow Any Stage
	 *
	 * @param stageAllowAnyStage
	 */
	public void setStageAllowAnyStage(Boolean stageAllowAnyStage) {
		this.stageAllowAnyStage = stageAllowAnyStage;
	}

	/**
	 * @return Auto Populate In Allowed Stages
	 */
	public Boolean getStageAutoPopulateInAllowedStages() {
		return stageAutoPopulateInAllowedStages;
	}

	/**
	 * Auto Populate In Allowed Stages
	 *
	 * @param stageAutoPopulateInAllowedStages
	 */
	public void setStageAutoPopulateInAllowedStages(Boolean stageAutoPopulateInAllowedStages) {
		this.stageAutoPopulateInAllowedStages = stageAutoPopulateInAllowedStages;
	}

	/**
	 * @return Next Stage Id If No Transactions
	 */
	public String getStageNextStageIdNoTran() {
		return stageNextStageIdNoTran;
	}

	/**
	 * Next Stage Id If No Transactions
	 *
	 * @param stageNextStageIdNoTran
	 */
	public void setStageNextStageIdNoTran(String stageNextStageIdNoTran) {
		this.stageNextStageIdNoTran = stageNextStageIdNoTran;
	}

	/**
	 * @return Pickup Assignment
	 */
	public String getStagePickupAssignment() {
		return stagePickupAssignment;
	}

	/**
	 * Pickup Assignment
	 *
	 * @param stagePickupAssignment
	 */
	public void setStagePickupAssignment(String stagePickupAssignment) {
		this.stagePickupAssignment = stagePickupAssignment;
	}

	/**
	 * @return Open Barrier on Trouble
	 */
	public Boolean getStageOpenBarrierOnTrouble() {
		return stageOpenBarrierOnTrouble;
	}

	/**
	 * Open Barrier on Trouble
	 *
	 * @param stageOpenBarrierOnTrouble
	 */
	public void setStageOpenBarrierOnTrouble(Boolean stageOpenBarrierOnTrouble) {
		this.stageOpenBarrierOnTrouble = stageOpenBarrierOnTrouble;
	}

	/**
	 * @return Include Appointments Tab
	 */
	public DisplayModeEnum getStageIncludeAppointmentsTab() {
		return stageIncludeAppointmentsTab;
	}

	/**
	 * Include Appointments Tab
	 *
	 * @param stageIncludeAppointmentsTab
	 */
	public void setStageIncludeAppointmentsTab(DisplayModeEnum stageIncludeAppointmentsTab) {
		this.stageIncludeAppointmentsTab = stageIncludeAppointmentsTab;
	}

	/**
	 * @return Appointments Filter
	 */
	public String getStageAppointmentsTabFilter() {
		return stageAppointmentsTabFilter;
	}

	/**
	 * Appointments Filter
	 *
	 * @param stageAppointmentsTabFilter
	 */
	public void setStageAppointmentsTabFilter(String stageAppointmentsTabFilter) {
		this.stageAppointmentsTabFilter = stageAppointmentsTabFilter;
	}

	/**
	 * @return Cargo Lots Filter
	 */
	public String getStageCargoLotsFilter() {
		return stageCargoLotsFilter;
	}

	/**
	 * Cargo Lots Filter
	 *
	 * @param stageCargoLotsFilter
	 */
	public void setStageCargoLotsFilter(String stageCargoLotsFilter) {
		this.stageCargoLotsFilter = stageCargoLotsFilter;
	}

	/**
	 * @return Include Groups Tab
	 */
	public DisplayModeEnum getStageIncludeGroupsTab() {
		return stageIncludeGroupsTab;
	}

	/**
	 * Include Groups Tab
	 *
	 * @param stageIncludeGroupsTab
	 */
	public void setStageIncludeGroupsTab(DisplayModeEnum stageIncludeGroupsTab) {
		this.stageIncludeGroupsTab = stageIncludeGroupsTab;
	}

	/**
	 * @return CREATED
	 */
	public Date getStageCreated() {
		return stageCreated;
	}

	/**
	 * CREATED
	 *
	 * @param stageCreated
	 */
	public void setStageCreated(Date stageCreated) {
		this.stageCreated = stageCreated;
	}

	/**
	 * @return CREATOR
	 */
	public String getStageCreator() {
		return stageCreator;
	}

	/**
	 * CREATOR
	 *
	 * @param stageCreator
	 */
	public void setStageCreator(String stageCreator) {
		this.stageCreator = stageCreator;
	}

	/**
	 * @return CHANGED
	 */
	public Date getStageChanged() {
		return stageChanged;
	}

	/**
	 * CHANGED
	 *
	 * @param stageChanged
	 */
	public void setStageChanged(Date stageChanged) {
		this.stageChanged = stageChanged;
	}

	/**
	 * @return CHANGER
	 */
	public String getStageChanger() {
		return stageChanger;
	}

	/**
	 * CHANGER
	 *
	 * @param stageChanger
	 */
	public void setStageChanger(String stageChanger) {
		this.stageChanger = stageChanger;
	}

	/**
	 * @return LIFECYCLESTATE
	 */
	public LifeCycleStateEnum getStageLifeCycleState() {
		return stageLifeCycleState;
	}

	/**
	 * LIFECYCLESTATE
	 *
	 * @param stageLifeCycleState
	 */
	public void setStageLifeCycleState(LifeCycleStateEnum stageLifeCycleState) {
		this.stageLifeCycleState = stageLifeCycleState;
	}

	/**
	 * @return Exchange Lane Assignment
	 */
	public Boolean getStageExchangeLaneAssignmentBooth() {
		return stageExchangeLaneAssignmentBooth;
	}

	/**
	 * Exchange Lane Assignment
	 *
	 * @param stageExchangeLaneAssignmentBooth
	 */
	public void setStageExchangeLaneAssignmentBooth(Boolean stageExchangeLaneAssignmentBooth) {
		this.stageExchangeLaneAssignmentBooth = stageExchangeLaneAssignmentBooth;
	}

	/**
	 * @return Is Visible On Cap
	 */
	public Boolean getStageIsVisibleInCap() {
		return stageIsVisibleInCap;
	}

	/**
	 * Is Visible On Cap
	 *
	 * @param stageIsVisibleInCap
	 */
	public void setStageIsVisibleInCap(Boolean stageIsVisibleInCap) {
		this.stageIsVisibleInCap = stageIsVisibleInCap;
	}

	/**
	 * @return Extra Time (Minutes)
	 */
	public Integer getStageExtraTimeMins() {
		return stageExtraTimeMins;
	}

	/**
	 * Extra Time (Minutes)
	 *
	 * @param stageExtraTimeMins
	 */
	public void setStageExtraTimeMins(Integer stageExtraTimeMins) {
		this.stageExtraTimeMins = stageExtraTimeMins;
	}

	/**
	 * @return Allowed Time (Minutes)
	 */
	public Integer getStageAllowedTimeMins() {
		return stageAllowedTimeMins;
	}

	/**
	 * Allowed Time (Minutes)
	 *
	 * @param stageAllowedTimeMins
	 */
	public void setStageAllowedTimeMins(Integer stageAllowedTimeMins) {
		this.stageAllowedTimeMins = stageAllowedTimeMins;
	}

	/**
	 * @return Supports Call Up
	 */
	public Boolean getStageSupportsCallup() {
		return stageSupportsCallup;
	}

	/**
	 * Supports Call Up
	 *
	 * @param stageSupportsCallup
	 */
	public void setStageSupportsCallup(Boolean stageSupportsCallup) {
		this.stageSupportsCallup = stageSupportsCallup;
	}

	/**
	 * @return Is Excluded
	 */
	public Boolean getStageIsExcluded() {
		return stageIsExcluded;
	}

	/**
	 * Is Excluded
	 *
	 * @param stageIsExcluded
	 */
	public void setStageIsExcluded(Boolean stageIsExcluded) {
		this.stageIsExcluded = stageIsExcluded;
	}

	/**
	 * @return Transactions Not Mandatory
	 */
	public Boolean getStageIsTranNotMandatory() {
		return stageIsTranNotMandatory;
	}

	/**
	 * Transactions Not Mandatory
	 *
	 * @param stageIsTranNotMandatory
	 */
	public void setStageIsTranNotMandatory(Boolean stageIsTranNotMandatory) {
		this.stageIsTranNotMandatory = stageIsTranNotMandatory;
	}

	/**
	 * @return Gate Config
	 */
	public GateConfiguration getStageGateConfig() {
		return stageGateConfig;
	}

	/**
	 * Gate Config
	 *
	 * @param stageGateConfig
	 */
	public void setStageGateConfig(GateConfiguration stageGateConfig) {
		this.stageGateConfig = stageGateConfig;
	}

	/**
	 * @return Transactions
	 */
	public Set getStageTransactions() {
		// Returns the held set itself, not a copy, so adding or removing through it changes this
		// stage's transactions.
		return stageTransactions;
	}


	/**
	 * Transactions
	 *
	 * @param stageTransactions
	 */
	public void setStageTransactions(Set stageTransactions) {
		// Keeps the given set by reference, so later changes made through the caller's handle show
		// up here too.
		this.stageTransactions = stageTransactions;
	}

	/**
	 * @return Stages Allowed
	 */
	public Set getStageStagesAllowed() {
		// Returns the held set, not a copy; edits through it change this stage's allowed stages.
		return stageStagesAllowed;
	}


	/**
	 * Stages Allowed
	 *
	 * @param stageStagesAllowed
	 */
	public void setStageStagesAllowed(Set stageStagesAllowed) {
		this.stageStagesAllowed = stageStagesAllowed;
	}

	/**
	 * @return Stages Allowed From
	 */
	public Set getStageStagesAllowedFrom() {
		// Returns the held set, not a copy; edits through it change the stages this one is allowed
		// from.
		return stageStagesAllowedFrom;
	}


	/**
	 * Stages Allowed From
	 *
	 * @param stageStagesAllowedFrom
	 */
	public void setStageStagesAllowedFrom(Set stageStagesAllowedFrom) {
		this.stageStagesAllowedFrom = stageStagesAllowedFrom;
	}


}
