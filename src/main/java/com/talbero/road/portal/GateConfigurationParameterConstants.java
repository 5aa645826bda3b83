package com.talbero.road.portal;

/**
 * Keys naming gate task parameters. The string value is the key, and the constant name is only the
 * Java handle. Several keys differ from their constant names, so search by the string.
 */
public interface GateConfigurationParameterConstants {

    // ----------------------------------------------------------
    // Printing Actions
    // ----------------------------------------------------------

    // A Doc Type PKey or Id
    String TASK_PARAMETER_DOC_TYPE_ID = "docTypeId";

    // Add to the number of copies specified
    String TASK_PARAMETER_NO_OF_COPIES = "printNoOfCopies";

    // Docs will display to Windows' Print Dialog
    String TASK_PARAMETER_DISPLAY_PRINT_POPUP = "displayPrintPopup";

    // Intended for use in a fileDoc condition : verify and use this file location
    String TASK_PARAMETER_FILE_LOCATION   = "fileLocation";
    
    //Intended for use in a fileDoc condition : Hybrid, FTP, FileSystem or WebService
    String TASK_PARAMETER_DOC_MEDIUM = "docMedium";

    // ----------------------------------------------------------
    // Truck Position Actions
    // ----------------------------------------------------------

    // A key or ID of a Location
    String TASK_PARAMETER_TRUCK_POSITION = "truckPosition";

    // ----------------------------------------------------------
    // Docs Actions
    // ----------------------------------------------------------
    String TASK_PARAMETER_REJECT_GROUP = "rejectGroup";

    // ----------------------------------------------------------
    // Work Queue Assignment Actions
    // ----------------------------------------------------------

    String TASK_PARAMETER_ALLOW_MW           = "allowMenWorking";
    String TASK_PARAMETER_WORK_QUEUE         = "workQueue";
    String TASK_PARAMETER_DEFAULT_POSITION_ID = "defaultPositionId";

    // ----------------------------------------------------------
    //  Slot Actions
    // ----------------------------------------------------------

    // Force flagged TOSEquipment to be assigned to a general slot or slot offset
    String TASK_PARAMETER_FAILED_TO_DECK      = "failedToDeckSlot";

    // ----------------------------------------------------------
    // Inspection Actions
    // ----------------------------------------------------------

    // Set Inspection to be verified if it is not older than the number of
    // minutes specified.
    String TASK_PARAMETER_CTR_INSPECTION_AGE= "ctrInspectionAgeMins";
    /**
     * The chassis counterpart of the container inspection age above, also in minutes according to
     * the key.
     */
    String TASK_PARAMETER_CHS_INSPECTION_AGE= "chsInspectionAgeMins";

    String TASK_PARAMETER_TOLERANCE_KG = "toleranceKg";

    String TASK_PARAMETER_DMG_SEVERITY = "dmgSeverity";

    String TASK_PARAMETER_YARD_SLOT         = "yardSlot";
    String TASK_PARAMETER_USE_LAST_YARD_SLOT= "useLastYardSlot";

    // ----------------------------------------------------------
    // Message Display Actions
    // ----------------------------------------------------------

    // just use the field ID for field related messages
    String TASK_PARAMETER_FIELD_ID        = "fieldId";

    // Alternative to an explicit msg-parameter for user messages or key to
    // predefined message
    String TASK_PARAMETER_USER_MESSAGE_NBR= "userMessageNbr";
    String TASK_PARAMETER_MESSAGE_LEVEL   = "messageLevel";

    // ----------------------------------------------------------
    // Conditional Execution Settings
    // ----------------------------------------------------------

    String TASK_PARAMETER_COMPARISON_OPERATOR = "comparisonOperator";
    String TASK_PARAMETER_IGNORE_THROUGH  = "ignoreThrough";
    String TASK_PARAMETER_IS_CHASSIS      = "isChassis";
    String TASK_PARAMETER_TO_FROM_WHEELED_AREAS  = "toFromWheeledAreas";
    String TASK_PARAMETER_VALUE = "value";
    String TASK_PARAMETER_STORAGE_GRACE_HOURS = "graceHours";
    
    /**
     * A second condition using the same trio as fieldId, comparisonOperator and value, each
     * prefixed with "and".
     */
    String TASK_PARAMETER_AND_FIELD_ID = "andFieldId";
    String TASK_PARAMETER_AND_COMPARISON_OPERATOR = "andComparisonOperator";
    String TASK_PARAMETER_AND_VALUE = "andValue";

    // ----------------------------------------------------
    // Other Parameter Settings
    // ----------------------------------------------------
    String TASK_PARAMETER_UPDATE_UNIT_GROSS_WT = "updateUnitGrossWt";
    String TASK_PARAMETER_MAX_TERMINAL_WEIGHT = "maxTerminalWeight";
    String TASK_PARAMETER_BOOKING_WEIGHT_TOLERANCE = "bookingWeightTolerance";
    String TASK_PARAMETER_MINUTES_BEFORE = "minutesBefore";
    /**
     * These four are parameter values, not parameter names: the message levels, all in lower case.
     */
    String TASK_PARAMETER_MSG_LEVEL_SEVERE  = "severe";
    String TASK_PARAMETER_MSG_LEVEL_ERROR   = "error";
    String TASK_PARAMETER_MSG_LEVEL_WARNING = "warning";
    String TASK_PARAMETER_MSG_LEVEL_INFO    = "info";
    String TASK_PARAMETER_EVENT_ID = "eventId";
    String TASK_PARAMETER_ALLOW_LIFT_OVER = "allowLiftOver";
    /**
     * The key ends in a percent sign, and configuration must spell it with the % included.
     */
    String TASK_PARAMETER_OOG_TOLERANCE_PC= "oogTolerance%";
    
    String TASK_PARAMETER_INCLUDE_COVERT_HOLDS = "includeCovertHolds";

    String TASK_PARAMETER_ATTACH_PAYLOAD_TO_EDO_AND_INCREASE_TALLY = "attachPayloadToEDOAndIncreaseTally";

    // ----------------------------------------------------------
    // Other Parameter Settings
    // ----------------------------------------------------------

    String TASK_PARAMETER_NOT_SET = "";
    /**
     * This is a separate not-set marker from TASK_PARAMETER_NOT_SET. The two strings differ, so
     * testing for one does not detect the other.
     */
    String TASK_PARAMETER_NOT_SET_DEPRECATED      = "?";

    /*
     * Parameter which takes priority on execution
     */
    String TASK_PARAMETER_PRECEDENCE              = "precedence";
    
    String TASK_PARAMETER_NEXT_STAGE_ID           = "nextStageId";

    String TASK_PARAMETER_ACTIVATE_BY_EXCHANGE_AREA = "activateByExchangeArea";

    String TASK_PARAMETER_EXCHANGE_AREA_ID = "exchangeAreaId";

    String TASK_PARAMETER_NEXT_AREA_SEQUENCE = "nextAreaSequence";

    /**
     * Upper bound for TASK_PARAMETER_GATE_N_ID: substituting 1 through 5 for {0} gives gate1Id to
     * gate5Id.
     */
    int       TASK_PARAMETER_GATE_N_ID__COUNT     = 5;
    // Part of the 1 through n lane assignment at a Gate
    String TASK_PARAMETER_GATE_N_ID = "gate{0}Id";

    String TASK_PARAMETER_CHECK_PREADVICE ="checkPreadvice";
    String TASK_PARAMETER_RECHECK_ORDER ="recheckOrder";
    String TASK_PARAMETER_TRIP_WARN_COUNT ="tripWarnCount";
    String  TASK_PARAMETER_TRIP_REJECT_COUNT = "tripRejectCount";

    String TASK_PARAMETER_INCLUDE_MINOR_DAMAGE = "includeMinorDamage";

//    Used for Transaction Damages checks
    String TASK_PARAMETER_CHECK_TRANSACTION_DAMAGE ="checkTransactionDamages";

//    Used for EQ Damages checks
    String TASK_PARAMETER_CHECK_EQUIPMENT_DAMAGE ="checkEquipmentDamages";

    // ----------------------------------------------------------
    // Work Queue Assignment Actions
    // ----------------------------------------------------------
    // Direction for the assignment to a path or extended query defining the path membership
    String TASK_PARAMETER_ASSIGNMENT_SCHEME = "assignmentScheme";

    /**
     * These are parameter values rather than keys, and they start with a capital letter, unlike
     * the keys.
     */
    String TASK_PARAMETER_VALUE_ASSIGN_ALL = "AssignAll";
    String TASK_PARAMETER_VALUE_ASSIGN_NEXT = "AssignNext";

    String TASK_PARAMETER_EXECUTE_IF = "executeIf";
    String TASK_PARAMETER_VALUE_ALWAYS  = "Always";
    /**
     * The value is "IsLastBeforeYard", not the constant's shorter name.
     */
    String TASK_PARAMETER_VALUE_IS_BEFORE_YARD  = "IsLastBeforeYard";


    // ----------------------------------------------------------
    // Inspection Actions
    // ----------------------------------------------------------

    // equipment inspection action
    String TASK_PARAMETER_CHECK_REEFERS_UNPLUGGED = "checkReefersUnplugged";
    
    String TASK_PARAMETER_MAX_IFT_TRANSPORT_TIME = "maxIftTransportTime";
    
    String TASK_PARAMETER_ASSIGNMENT_SEQUENCE = "assignmentSequence";

    
    //get yard block id
    String TASK_PARAMETER_YARD_BLOCK_ID = "yardBlockId";

    String TASK_PARAMETER_USE_TRAN_HAZARD_FLAG = "useTranHazardFlag";
    
    String TASK_PARAMETER_DEFAULT_TRUCK_TARE_WT = "defaultTruckTareWt";
    
      String TASK_PARAMETER_DEFAULT_CHASSIS_TARE_WT = "defaultChassisTareWt"; 
      
      //This parameter is used to get the length tolerance value to be used while comparing oog details of tran equipment.
      String TASK_PARAMETER_LENGTH_TOLERANCE = "lengthTolerance"; 
    
      String TASK_PARAMETER_DEFAULT_CHASSIS_PROFILE_ID = "defaultChassisProfileId";
      
    String TASK_PARAMETER_CANCEL_OTHER_APPTS_FOR_SAME_EQUIP = "cancelOtherApptsForSameEquip";
    
    /**
     * This is distinct from both not-set markers, so "--" is not caught by a comparison against
     * either of them.
     */
    String TASK_PARAMETER_NULL_VALUE = "--";
    
    String TASK_PARAMETER_STAGING_ID = "stagingId";
    String TASK_PARAMETER_PERFORM_CHECK = "performCheck";

    String TASK_PARAMETER_IS_CHS_INSPECTION_REQD_FOR_CNTR_ON_CHS = "isChsInspectionReqdForCntrOnChs";
    String TASK_PARAMETER_OOG_COMPARE_DETAILS = "oogCompareDetails";
    /**
     * The key is "oogValidateOogDetailsNow", which differs from the constant name.
     */
    String TASK_PARAMETER_OOG_VALIDATE_DETAILS = "oogValidateOogDetailsNow";

    String TASK_PARAMETER_DRIVER_CARD_ID_SEARCH_ORDER = "driverCardSearchOrder";
    /**
     * Search-order keys for the driver card, truck id and truck license. The driver card key has
     * no "Id", although its constant name does.
     */
    String TASK_PARAMETER_TRUCK_ID_SEARCH_ORDER = "truckIdSearchOrder";
    String TASK_PARAMETER_TRUCK_LICENSE_SEARCH_ORDER = "truckLicenseSearchOrder";
    
    String TASK_PARAMETER_MATCH_RANDOMLY_FOR_UNMATCHED_CTRS = "matchRandomlyForUnmatchedCtrs";
    
    String TASK_PARAMETER_COMPARE_SCANS_TO = "compareScansTo";
    /**
     * These are values of compareScansTo. They are named with a double underscore after the key's
     * constant, as GATE_N_ID__COUNT is.
     */
    String TASK_PARAMETER_COMPARE_SCANS_TO__APPOINTMENTS = "appointments";
    String TASK_PARAMETER_COMPARE_SCANS_TO__TRANSACTIONS = "transactions";

    String TASK_PARAMETER_DETACH_REMOVED_BUNDLES = "detachRemovedBundles";
    String TASK_PARAMETER_SET_CATEGORY_AS_EXPORT_ON_CREATING_BOOKING = "setCategoryAsExportOnCreatingBooking";
    /**
     * The key is "mergeRequiredWithEqDamages"; the constant's IS prefix and REQD do not appear in
     * the string.
     */
    String TASK_PARAMETER_IS_MERGE_REQD_WITH_EQ_DAMAGES = "mergeRequiredWithEqDamages";

    String TASK_PARAMETER_VALIDATE_CTR_GROSS_WEIGHT = "validateCtrGrossWeight";

//    Executes the Gate action at the transaction's visit level instead of the flex level.
    String TASK_PARAMETER_EXECUTE_AT_TV_LEVEL = "executeAtTVLevel";
    /**
     * Kilograms according to the key name, and separate from the plain toleranceKg key.
     */
    String TASK_PARAMETER_TOLERANCE_VGM_KG    = "toleranceVGMKg";

    //Set if truck's master is to be updated at the start of the visit.
    String TASK_PARAMETER_UPDATE_MASTER_TRUCK_DETAILS    = "isUpdateMasterTruckDetails";

    //This Flag should be used in CTOS mode to enable's empty edo validation
    String TASK_PARAMETER_CHECK_EMPTY_EDO_FLAG    = "checkEmptyEdoFlag";

    String TASK_PARAMETER_MEASURED_UNIT = "measuredUnit";

//    This Flag should be used in conjunction with yard block field during plans calculations
    String TASK_PARAMETER_DONT_PICK_CTR_YARD_PLANS    = "dontPickCtrYardPlans";

    String TASK_PARAMETER_RETAIN_TRAN_DAMAGES = "retainTranDamages";

    String TASK_PARAMETER_RECORD_SEAL_EVENT = "recordSealEvent";
    
    String TASK_PARAMETER_DONT_SHOW_ERROR_IF_FACILITY_MISMATCH = "dontShowErrorIfFacilityMismatch";

//    This param should be used to enable the functionality of transaction to visit details in scope Bookings mode
    String TASK_PARAMETER_USE_GEN_TRUCK_AS_OBVISIT = "useGenTruckAsObVisit";
    String TASK_PARAMETER_SET_EXCH_AREA_IF_NOT_NULL = "setExchangeAreaIfNotNull";

    String TASK_PARAMETER_VALIDATE_TRAN_ISO_TYPE = "validateTranISOType";
    String TASK_PARAMETER_IGNORE_AVAILABLE_CTR_ERRORS = "ignoreAvailableCtrErrors";
    /**
     * Both keys end in "ForCntr", which the constant names leave out.
     */
    String TASK_PARAMETER_VALIDATE_NULL_BL_NBR = "validateNullBLNbrForCntr";
    String TASK_PARAMETER_VALIDATE_NULL_GROUP_ID = "validateNullGrpIDForCntr";
    
    String TASK_PARAMETER_USE_APPOINTMENT_REQUESTED_DATE = "useAppointmentRequestedDate";

    //Advance tran based on TV's yard block. 
    String TASK_PARAMETER_ADVANCE_TRAN_FROM_YARD_BLOCK = "advanceTranFromYardBlock";
    
    String TASK_PARAMETER_IS_FLIP_REQUIRED = "isFlipRequired";
    String TASK_PARAMETER_ALLOW_DECREMENT_FOR_EDO = "allowDecrementForEDO";
    String TASK_PARAMETER_CONSIDER_TRAN_SEQ = "considerTranSeq";
    String TASK_PARAMETER_CHECK_AVAILABLE_QTY_FOR_APPT = "checkAvailableQtyForAppt";
    String TASK_PARAMETER_VALIDATE_FOR_NULL_TRUCKING_COMPANY = "validateForNullTruckingCompany";

//    Restricts empties in a booking that don't belong to the booking's outbound orders.
    String TASK_PARAMETER_RESTRICT_TALLY_OUT_INCREMENT_FOR_NEW_EXPORT_CONTAINER_IN_BOOKING = "restrictTallyOutIncrementForNewExportContainerInBooking";
    
    String TASK_PARAMETER_UPDATE_GROSSWT_FROM_ORDER_ITEM = "updateGrossWtFromOrderItem";

    // Order Validation on appointments.
    String TASK_PARAMETER_VALIDATE_ORDER_DETAILS = "validateOrderDetails";

    String TASK_PARAMETER_VALIDATE_TSTATE_ECOUT = "validateTstateECOut";

    /**
     * The key spells "Canceled" with one l while the constant uses CANCELLED, and configuration
     * must use the key's spelling.
     */
    String TASK_PARAMETER_INCLUDE_CANCELLED_RECEIVES = "includeCanceledReceives";

}
