/*
 * Holds the road settings as static final config objects, each built from a key string equal to
 * its field name and a default value. The four config types fix what a stored value is read as:
 * LongConfig for numbers, BooleanConfig for flags, and StringConfig and CodedConfig for their own
 * kinds of value. Every default is set here once, when the class is initialized.
 */
package com.talbero.road;

import com.talbero.framework.configuration.BooleanConfig;
import com.talbero.framework.configuration.CodedConfig;
import com.talbero.framework.configuration.LongConfig;
import com.talbero.framework.configuration.StringConfig;

/**
 * The RoadConfig settings; each is read from the settings store, falling back to its default.
 */
public final class RoadConfig {

    /**
     * Private and empty, so the class cannot be instantiated; together with final, this leaves the
     * static fields as the only way in.
     */
    private RoadConfig() {
    }

    /**
     * The first argument is the key looked up in the settings store and must stay equal to the
     * stored key. The second is the default, here 1440, which is what a read yields when nothing
     * is stored for ACTIVE_TRUCK_VISIT.
     */
    public static final LongConfig ACTIVE_TRUCK_VISIT = new LongConfig("ACTIVE_TRUCK_VISIT", 1440L);
    /**
     * Every CodedConfig and StringConfig in this class has a null default, so reading one of them,
     * such as ADVISE_UNIT_MECHANISM, while it is unset has only null to fall back to.
     */
    public static final CodedConfig ADVISE_UNIT_MECHANISM = new CodedConfig("ADVISE_UNIT_MECHANISM", null);
    /**
     * Every BooleanConfig here defaults to false, so each flag reads false until true is stored
     * for its key.
     */
    public static final BooleanConfig ALLOW_MULTIPLE_TRUCKS = new BooleanConfig("ALLOW_MULTIPLE_TRUCKS", false);
    public static final BooleanConfig ALLOW_UPDATE_TRUCK_VISIT_FOR_SAVED_TRANSACTIONS = new BooleanConfig("ALLOW_UPDATE_TRUCK_VISIT_FOR_SAVED_TRANSACTIONS", false);
    public static final BooleanConfig APPT_DISCOVERY = new BooleanConfig("APPT_DISCOVERY", false);
    public static final BooleanConfig APPT_TIME_ON_TV_ATTACH = new BooleanConfig("APPT_TIME_ON_TV_ATTACH", false);
    /**
     * All five settings whose keys end in FREQUENCY_IN_MINUTES share the default 60; changing one
     * default leaves the others at 60.
     */
    public static final LongConfig AUTO_CANCELED_NOT_REUSED_APPOINTMENT_JOB_FREQUENCY_IN_MINUTES = new LongConfig("AUTO_CANCELED_NOT_REUSED_APPOINTMENT_JOB_FREQUENCY_IN_MINUTES", 60L);
    public static final BooleanConfig AUTO_CANCEL_TRUCK_VISIT = new BooleanConfig("AUTO_CANCEL_TRUCK_VISIT", false);
    public static final LongConfig AUTO_CLOSE_TRUCK_VISIT_JOB_FREQUENCY_IN_MINUTES = new LongConfig("AUTO_CLOSE_TRUCK_VISIT_JOB_FREQUENCY_IN_MINUTES", 60L);
    public static final LongConfig AUTO_EXPIRE_APPOINTMENT_JOB_FREQUENCY_IN_MINUTES = new LongConfig("AUTO_EXPIRE_APPOINTMENT_JOB_FREQUENCY_IN_MINUTES", 60L);
    public static final LongConfig AUTO_LATE_APPOINTMENT_JOB_FREQUENCY_IN_MINUTES = new LongConfig("AUTO_LATE_APPOINTMENT_JOB_FREQUENCY_IN_MINUTES", 60L);
    public static final BooleanConfig AUTO_POPULATE_TRUCK_TRANSACTION_AT_GATE_FORM = new BooleanConfig("AUTO_POPULATE_TRUCK_TRANSACTION_AT_GATE_FORM", false);
    public static final BooleanConfig AUTO_PREFILL_BY_MARRIAGE = new BooleanConfig("AUTO_PREFILL_BY_MARRIAGE", false);
    public static final LongConfig BILLING_EXTRACT_FREQUENCY_IN_MINUTES = new LongConfig("BILLING_EXTRACT_FREQUENCY_IN_MINUTES", 60L);
    public static final StringConfig BILLING_EXTRACT_MAP = new StringConfig("BILLING_EXTRACT_MAP", null);
    public static final BooleanConfig CARGO_BL_LOV_FILTER = new BooleanConfig("CARGO_BL_LOV_FILTER", false);
    public static final StringConfig CHECK_DELIVERY_GATE_ID = new StringConfig("CHECK_DELIVERY_GATE_ID", null);
    public static final LongConfig CLLUP_INTERVAL = new LongConfig("CLLUP_INTERVAL", 30L);
    public static final CodedConfig DEFAULT_ACCESSORY_ATTACHMENT = new CodedConfig("DEFAULT_ACCESSORY_ATTACHMENT", null);
    public static final BooleanConfig DEFAULT_CHS_IS_OWNERS = new BooleanConfig("DEFAULT_CHS_IS_OWNERS", false);
    /**
     * Its default of 0 is the only zero default in the class; every other LongConfig starts above
     * zero.
     */
    public static final LongConfig DELETE_PREAD_UNIT_AFTER_TRAN_CANCEL_TIME = new LongConfig("DELETE_PREAD_UNIT_AFTER_TRAN_CANCEL_TIME", 0L);
    public static final BooleanConfig GATE_FORM_AUTOMATE_CURSOR_POSITION = new BooleanConfig("GATE_FORM_AUTOMATE_CURSOR_POSITION", false);
    public static final LongConfig GATE_FORM_FIELD_WIDTH = new LongConfig("GATE_FORM_FIELD_WIDTH", 100L);
    public static final CodedConfig GATE_TRANSACTION_FORM_HOT_KEY = new CodedConfig("GATE_TRANSACTION_FORM_HOT_KEY", null);
    public static final BooleanConfig GOS_OUTBOUND_ENABLED = new BooleanConfig("GOS_OUTBOUND_ENABLED", false);
    public static final BooleanConfig GOS_OUTBOUND_GATE_ARM = new BooleanConfig("GOS_OUTBOUND_GATE_ARM", false);
    public static final BooleanConfig GOS_PRINTER_SELECTION_MANUAL = new BooleanConfig("GOS_PRINTER_SELECTION_MANUAL", false);
    public static final CodedConfig GOS_PRINT_DOCUMENT_FORMAT = new CodedConfig("GOS_PRINT_DOCUMENT_FORMAT", null);
    /**
     * GOS_WS_PASSWORD, GOS_WS_URL and GOS_WS_USERNAME are separate StringConfig settings, each
     * reading null until a value is stored for its key.
     */
    public static final StringConfig GOS_WS_PASSWORD = new StringConfig("GOS_WS_PASSWORD", null);
    public static final StringConfig GOS_WS_URL = new StringConfig("GOS_WS_URL", null);
    public static final StringConfig GOS_WS_USERNAME = new StringConfig("GOS_WS_USERNAME", null);
    public static final BooleanConfig HIDE_CANCEL_SUSPEND_STAGE_BUTTON = new BooleanConfig("HIDE_CANCEL_SUSPEND_STAGE_BUTTON", false);
    public static final StringConfig IFT_GATE_ID = new StringConfig("IFT_GATE_ID", null);
    public static final StringConfig IMAGE_URL = new StringConfig("IMAGE_URL", null);
    public static final StringConfig IMAGE_URL_2 = new StringConfig("IMAGE_URL_2", null);
    public static final LongConfig IMAGE_URL_TIMEOUT_SECS = new LongConfig("IMAGE_URL_TIMEOUT_SECS", 30L);
    public static final LongConfig INSP_AGE_MINUTES = new LongConfig("INSP_AGE_MINUTES", 60L);
    public static final LongConfig MONITOR_REFRESH = new LongConfig("MONITOR_REFRESH", 30L);
    public static final CodedConfig NULLIFY_FIELD_RECORD_SCAN_ATTRIBUTE_NULL = new CodedConfig("NULLIFY_FIELD_RECORD_SCAN_ATTRIBUTE_NULL", null);
    /**
     * At 5, this is the smallest non-zero default among the LongConfig settings.
     */
    public static final LongConfig POLLING_INTERVAL = new LongConfig("POLLING_INTERVAL", 5L);
    public static final BooleanConfig POPULATE_OWN_CHASSIS_NBR_AT_OUTGATE = new BooleanConfig("POPULATE_OWN_CHASSIS_NBR_AT_OUTGATE", false);
    public static final BooleanConfig RETAIN_FLEX_FIELDS_AT_PREADVISE_GATE = new BooleanConfig("RETAIN_FLEX_FIELDS_AT_PREADVISE_GATE", false);
    public static final BooleanConfig RETAIN_INVALID_TRUCK_DETAILS = new BooleanConfig("RETAIN_INVALID_TRUCK_DETAILS", false);
    public static final BooleanConfig RETAIN_UNIT_ON_CANCEL_APPOINTMENT = new BooleanConfig("RETAIN_UNIT_ON_CANCEL_APPOINTMENT", false);
    public static final CodedConfig SELECT_EQUIPMENT_REQUEST_CONSIDER_ARCH_ISO = new CodedConfig("SELECT_EQUIPMENT_REQUEST_CONSIDER_ARCH_ISO", null);
    /**
     * Although the name reads like a switch, this is a StringConfig, so its stored value is text
     * rather than a flag, and it defaults to null.
     */
    public static final StringConfig SUPPRESS_MISMATCH_EQUIPMENT_WARNING = new StringConfig("SUPPRESS_MISMATCH_EQUIPMENT_WARNING", null);
    public static final BooleanConfig TICKET_PRINTING_ENABLED = new BooleanConfig("TICKET_PRINTING_ENABLED", false);
    /**
     * Kept apart from the TICKET_PRINTING_ENABLED flag: the two are different keys with different
     * types, one a boolean defaulting to false and this one text defaulting to null.
     */
    public static final StringConfig TICKET_PRINTING_MODE = new StringConfig("TICKET_PRINTING_MODE", null);
    public static final CodedConfig TRANSACTION_TYPE_INTERPRETATION = new CodedConfig("TRANSACTION_TYPE_INTERPRETATION", null);
    public static final BooleanConfig TRUCK_ID_IS_UNIQUE = new BooleanConfig("TRUCK_ID_IS_UNIQUE", false);
    public static final CodedConfig TRUCK_TRANSACTION_RESPONSE_ATTACHMENT = new CodedConfig("TRUCK_TRANSACTION_RESPONSE_ATTACHMENT", null);
    public static final CodedConfig TRUCK_VISIT_DETAIL_TO_USE_AS_CARRIER_VISIT_ID = new CodedConfig("TRUCK_VISIT_DETAIL_TO_USE_AS_CARRIER_VISIT_ID", null);
    public static final CodedConfig TRUCK_VISIT_IDENTIFIER_FIELD_ID = new CodedConfig("TRUCK_VISIT_IDENTIFIER_FIELD_ID", null);
    public static final LongConfig TRUCK_VISIT_TIMING_CHECK_INTERVAL = new LongConfig("TRUCK_VISIT_TIMING_CHECK_INTERVAL", 60L);
    public static final CodedConfig UNIT_ACTION_ON_CANCEL = new CodedConfig("UNIT_ACTION_ON_CANCEL", null);
    public static final LongConfig YARD_SERVICE_TIME = new LongConfig("YARD_SERVICE_TIME", 120L);
}
