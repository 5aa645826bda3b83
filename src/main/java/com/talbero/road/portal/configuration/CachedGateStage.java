/*
 * Holds the settings of one gate stage as loaded by the portal and answers questions about it. The
 * constructor takes every setting, and a few flags can be changed later through setters that
 * ignore a null Boolean. The leg string drives the stage-type predicates and the mapping to
 * GateStageTypeEnum. allowsStage checks a stage id against the stored set of allowed stages. A
 * predefined TROUBLE instance gives the settings of the trouble stage, and the static id helpers
 * compare ids against it and against fixed strings.
 */
package com.talbero.road.portal.configuration;

import com.talbero.argo.business.atoms.DisplayModeEnum;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.portal.GateConfigurationConstants;

import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"unchecked", "rawtypes", "unused"})
public class CachedGateStage implements GateConfigurationConstants {

	private String  _id;
	private boolean _checkIfAllDone;
	private String  _menuId;
	// Leg code such as "in", "out" or "appt"; every is...Stage predicate and getStageType read
	// only this value.
	private String  _leg;
	private Long    _order;
	private String  _pickupAssignment;
	@SuppressWarnings("UnusedDeclaration")
	private boolean _openBarrierOnTrouble;
	private boolean _isAutoStage;
	private boolean _isTranNotMandatory;
    private boolean _isTruckVisitRequired;
	private String  _allowStageId;
	private String  _nextStageIdNoTran;
	private boolean _allowAnyStage;
	private boolean _pollNextTruck;
	private Long    _pollTruckInterval;
	// Both time limits are nullable Integers counted in minutes, and this class never fills in a
	// default for null.
	private Integer _extraTimeMins;
	private Integer _allowedTimeMins;
    private boolean _supportsCallup;
    private boolean _isExcluded;
    private boolean _allowTransactionEdit;
    private boolean _exchangeLaneAssignmentBooth;
    private DisplayModeEnum _transactionDisplayMode;
    private String _apptsTabFilterId;
    private DisplayModeEnum _groupsTabDisplayMode;
    private String _cargoLotsFilterId;
	private boolean _autoPopulateInMultipleStages;
	
	// Raw set whose elements allowsStage casts to CachedGateStage, so callers must fill it only
	// with CachedGateStage objects; it may be null.
	private Set     _stagesAllowed;

	public static final String STAGE_ID__TROUBLE = "TROUBLE";
	public static final String STAGE_ID__YARD = "yard";
	public static final String STAGE_ID__CONFIRMATION = "confirmation";
	public static final String STAGE_ID__CHECK_DELIVERY = "CheckDelivery";

	// Only stores the arguments and checks nothing, so null ids, legs or sets are kept as given.
	// The argument inAppointmentTabDisplayMode goes into _transactionDisplayMode, which
	// getAppointmentTabDisplayMode returns.
	public CachedGateStage(String inId,
						   boolean inCheckIfAllDone,
						   String inMenuId,
						   String inLeg,
						   Long inOrder,
						   String inPickupAssignment,
						   boolean inOpenBarrierOnTrouble,
						   boolean inAutoStage,
						   boolean inIsTranNotMandatory,
						   boolean inTruckVisitRequired,
						   boolean inPollNextTruck,
						   Long inPollTruckInterval,
						   String inAllowStageId,
						   String inNextStageIdNoTran,
						   boolean inAllowAnyStage,
						   boolean inAllowTransactionEdit,
						   DisplayModeEnum inAppointmentTabDisplayMode,
						   String inApptsTabFilterId,
						   DisplayModeEnum inGroupsTabDisplayMode,
						   boolean inExchangeLaneAssignmentBooth,
						   String inCargoLotsFilterId,
						   Integer inExtraTimeMins,
						   Integer inAllowedTimeMins,
						   boolean inSupportsCallup,
						   boolean inIsExcluded,
						   boolean inAutoPopulateInMultipleStages,
						   Set inStagesAllowed) {

		_id = inId;
		_checkIfAllDone = inCheckIfAllDone;

		_menuId = inMenuId;
		_leg = inLeg;
		_order = inOrder;
		_pickupAssignment = inPickupAssignment;
		_openBarrierOnTrouble = inOpenBarrierOnTrouble;
		_isAutoStage = inAutoStage;
        _isTruckVisitRequired = inTruckVisitRequired;

		_allowAnyStage = inAllowAnyStage;
		_allowStageId = inAllowStageId;
		_nextStageIdNoTran = inNextStageIdNoTran;

		_pollNextTruck = inPollNextTruck;
		_pollTruckInterval = inPollTruckInterval;

		_extraTimeMins = inExtraTimeMins;
		_allowedTimeMins = inAllowedTimeMins;
		_allowTransactionEdit = inAllowTransactionEdit;
        _supportsCallup = inSupportsCallup;
        _isExcluded = inIsExcluded;
        _exchangeLaneAssignmentBooth = inExchangeLaneAssignmentBooth;
        _transactionDisplayMode = inAppointmentTabDisplayMode;
        _apptsTabFilterId = inApptsTabFilterId;
        _groupsTabDisplayMode = inGroupsTabDisplayMode;
        _cargoLotsFilterId = inCargoLotsFilterId;
		_autoPopulateInMultipleStages = inAutoPopulateInMultipleStages;
		
		_stagesAllowed = inStagesAllowed;

		_isTranNotMandatory = inIsTranNotMandatory;
	}

	public String getId() {
		return _id;
	}

	public boolean getCheckIfAllDone() {
		return (_checkIfAllDone);
	}

	public boolean supportsCallup() {
		return (_supportsCallup);
	}

    /**
     * @return whether stage is excluded or not
     */
	public boolean isExcluded() {
		return (_isExcluded);

	}
	public String getPickupAssignment() {
		return (_pickupAssignment);
	}

	public boolean openBarrierOnTrouble() {
		return (_openBarrierOnTrouble);
	}

	/**
	 * Whether a transaction is not mandatory for this stage.
	 */
	public boolean isTranNotMandatory() {
		return (_isTranNotMandatory);
	}

	/**
	 * Whether this stage is an automatic stage.
	 */
	public boolean isAutoStage() {
		return (_isAutoStage);
	}

    /**
     * Whether the TV is needed for this stage.
     */
    public boolean isTruckVisitRequired() {
        return (_isTruckVisitRequired);
    }

	/**
	 * Whether next truck polling is enabled for this stage.
	 */
	public boolean isPollNextTruckEnabled() {
		return (_pollNextTruck);
	}

	/**
	 * Next truck polling interval for this stage.
	 *
	 * @return The interval value
	 */
	public Long getPollNextTruckInterval() {
		return (_pollTruckInterval);
	}

	/**
	 * Extra time given to a truck for this stage.
	 *
	 * @return The Extra time given in minutes.
	 */
	public Integer getExtraTimeMins() {
		return _extraTimeMins;
	}

	/**
	 * Maximum allowed time for a truck for this stage.
	 *
	 * @return The maximum time allowed in minutes.
	 */
	public Integer getAllowedTimeMins() {
		return _allowedTimeMins;
	}

	/**
	 * @return The allow stage id
	 */
	public String getAllowStageId() {
		return _allowStageId;
	}

	/**
	 * @return Next stage id when there is no transaction
	 */
	public String getNextStageIdNoTran() {
		return _nextStageIdNoTran;
	}

	/**
	 * @return The allow any stage setting
	 */
	public boolean getAllowAnyStage() {
		return _allowAnyStage;
	}

    public DisplayModeEnum getAppointmentTabDisplayMode() {
        return _transactionDisplayMode;
    }

    public String getAppointmentsTabFilterId() {
        return _apptsTabFilterId;
    }

    public String getCargoLotsFilterId() {
        return _cargoLotsFilterId;
    }

    public DisplayModeEnum getGroupsTabDisplayMode() {
        return _groupsTabDisplayMode;
    }

	public Set getStagesAllowed() {
		return _stagesAllowed;
	}

	public String getMenuId() {
		return _menuId;
	}

	public String getLeg() {
		return _leg;
	}

	public Long getOrder() {
		return _order;
	}

	public void setMenuId(String inMenuId) {
		_menuId = inMenuId;
	}

	// A null argument leaves the current value unchanged, so a caller can pass an optional
	// override without first checking it for null. The next two setters follow the same rule.
	public void setTransactionEditAllowed(Boolean inSetting) {
        if(inSetting != null) {
            _allowTransactionEdit = inSetting;
        }
	}

    public void setExchangeLaneAssignmentBooth(Boolean inSetting) {
        if(inSetting != null) {
            _exchangeLaneAssignmentBooth = inSetting;
        }

    }

    public void setAllowAnyStage(Boolean inSetting) {
        if(inSetting != null) {
            _allowAnyStage = inSetting;
        }
    }

    // Autoboxes the primitive field, so the result is never null even though the return type is
    // Boolean.
    public Boolean isExchangeLaneAssignmentBooth() {
        return _exchangeLaneAssignmentBooth;
    }

    public Boolean isTransactionEditAllowed() {
        return _allowTransactionEdit;
    }

	// These checks are case-sensitive and return false for a null leg, so a leg of "IN" is not
	// treated as an in stage.
	public boolean isInStage() {
		return "in".equals(getLeg());
	}

	public boolean isAppointmentStage() {
		return "appt".equals(getLeg());
	}

	public boolean isPreadviseStageForRail() {
		return "preadvrail".equals(getLeg());
	}

	public boolean isPreadviseStageForVessel() {
		return "preadvves".equals(getLeg());
	}

	/**
	 * Is this stage the inter-facility transfer leg?
	 */
	public boolean isIFTStage() {
		return "ift".equals(getLeg());
	}

	public boolean isOutStage() {
		return "out".equals(getLeg());
	}

	public boolean isTrouble() {
		return isTrouble(_id);
	}

	// Compares against TROUBLE's id ("TROUBLE") with case-sensitive equals, so "trouble" gives
	// false and null gives false.
	public static boolean isTrouble(String inStageId) {
		return TROUBLE.getId().equals(inStageId);
	}

	public boolean isYard() {
		return isYard(_id);
	}

	// Case-sensitive like isTrouble, whereas isCheckDelivery below ignores case, so
	// "CHECKDELIVERY" matches that one but "YARD" does not match this one.
	public static boolean isYard(String inStageId) {
		return "yard".equals(inStageId);
	}

    public static boolean isCheckDelivery(String inStageId) {
        return "CheckDelivery".equalsIgnoreCase(inStageId);
    }

	// Returns null when the leg is null or not one of the seven known codes, for example for the
	// TROUBLE instance, whose leg is null.
	@Nullable
	public GateStageTypeEnum getStageType() {
		return getLeg2StageType(getLeg());
	}

    public boolean isAutoPopulateInMultipleStages() {
        return _autoPopulateInMultipleStages;
    }

    public void setAutoPopulateInMultipleStages(boolean inAutoPopulateInMultipleStages) {
        _autoPopulateInMultipleStages = inAutoPopulateInMultipleStages;
    }

	// Returns the first exact, case-sensitive match and null for anything else. For example,
	// "preadvrail" gives PREADVRAIL, "appttv" gives APPTTV, and "In" gives null.
	@Nullable
	@SuppressWarnings("ConstantConditions")
	public static GateStageTypeEnum getLeg2StageType(String inLeg) {
		GateStageTypeEnum stageType = null;
		if ("in".equals(inLeg)) {
			stageType = GateStageTypeEnum.IN;
		} else if ("out".equals(inLeg)) {
			stageType = GateStageTypeEnum.OUT;
		} else if ("appt".equals(inLeg)) {
			stageType = GateStageTypeEnum.APPT;
		} else if ("preadvrail".equals(inLeg)) {
			stageType = GateStageTypeEnum.PREADVRAIL;
		} else if ("preadvves".equals(inLeg)) {
			stageType = GateStageTypeEnum.PREADVVES;
		} else if ("appttv".equals(inLeg)) {
			stageType = GateStageTypeEnum.APPTTV;
		} else if ("ift".equals(inLeg)) {
			stageType = GateStageTypeEnum.IFT;
		}
		return stageType;
	}

	// Returns true only when a non-null id matches, ignoring case, the id of some element in the
	// stored set. A null id, a null set or an empty set all give false, and getAllowAnyStage is
	// not consulted here. For example, with a set holding the stage "yard", both "YARD" and "yard"
	// return true.
	public boolean allowsStage(String inStageId) {
		boolean allowed = false;
		if (inStageId != null) {
			//Check if stage is in objects list of gate stages allowed.
			Set<CachedGateStage> allowedStages = getStagesAllowed();
			if (allowedStages != null && !allowedStages.isEmpty()) {
				Iterator<CachedGateStage> allowedStagesItr = allowedStages.iterator();
				while (allowedStagesItr.hasNext()) {
					CachedGateStage gateStage = allowedStagesItr.next();
					// Breaks on the first match, because one hit is enough to decide the result.
					if (inStageId.equalsIgnoreCase(gateStage.getId())) {
						allowed = true;
						break;
					}
				}
			}
		}
		return allowed;
	}

	/*          The pre-defined instances of this class follow           */

    public static final CachedGateStage TROUBLE = new CachedGateStage(
			STAGE_ID__TROUBLE,
			false,
			null,
			null,
			null,
			null,
			false,
			false,
			false,
			false,
			false,
			null,
			null,
			null,
			true,
			false,
			DisplayModeEnum.NONE,
			null,
			DisplayModeEnum.NONE,
			false,
			null,
			null,
			null,
			false,
			true,
			false,
            null);
}
