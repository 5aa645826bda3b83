// Stand-in for the host platform's ArgoConfig constants: the configuration settings that the road module names.
package com.talbero.argo;

import com.talbero.framework.configuration.BooleanConfig;
import com.talbero.framework.configuration.CodedConfig;
import com.talbero.framework.configuration.IntegerConfig;
import com.talbero.framework.configuration.LongConfig;
import com.talbero.framework.configuration.StringConfig;

/**
 * The ArgoConfig settings; each is read from the settings store, falling back to its default.
 */
public final class ArgoConfig {

    private ArgoConfig() {
    }

    public static final BooleanConfig APPOINTMENT_CREATE_ON_ERROR = new BooleanConfig("APPOINTMENT_CREATE_ON_ERROR", false);
    public static final BooleanConfig ARCHIVE_CARGO_SERVICE_ORDER_PRIOR_TO_PURGE = new BooleanConfig("ARCHIVE_CARGO_SERVICE_ORDER_PRIOR_TO_PURGE", false);
    public static final BooleanConfig ARCHIVE_EDOS_PRIOR_TO_PURGE = new BooleanConfig("ARCHIVE_EDOS_PRIOR_TO_PURGE", false);
    public static final BooleanConfig ARCHIVE_GATE_APPOINTMENTS_PRIOR_TO_PURGE = new BooleanConfig("ARCHIVE_GATE_APPOINTMENTS_PRIOR_TO_PURGE", false);
    public static final CodedConfig ARCHIVE_PURGE_BASED_ON_DATE = new CodedConfig("ARCHIVE_PURGE_BASED_ON_DATE", null);
    public static final BooleanConfig ARCHIVE_ROAD_INSPECTION_PRIOR_TO_PURGE = new BooleanConfig("ARCHIVE_ROAD_INSPECTION_PRIOR_TO_PURGE", false);
    public static final BooleanConfig ARCHIVE_TRUCK_TRANSACTIONS_PRIOR_TO_PURGE = new BooleanConfig("ARCHIVE_TRUCK_TRANSACTIONS_PRIOR_TO_PURGE", false);
    public static final BooleanConfig ARCHIVE_TRUCK_VISITS_PRIOR_TO_PURGE = new BooleanConfig("ARCHIVE_TRUCK_VISITS_PRIOR_TO_PURGE", false);
    public static final BooleanConfig ARCHIVE_UNITS_PRIOR_TO_PURGE = new BooleanConfig("ARCHIVE_UNITS_PRIOR_TO_PURGE", false);
    public static final BooleanConfig CHECK_DIGIT_CORRECTION = new BooleanConfig("CHECK_DIGIT_CORRECTION", false);
    public static final BooleanConfig CHECK_EQUIPMENTTYPE_EQUIVALENT = new BooleanConfig("CHECK_EQUIPMENTTYPE_EQUIVALENT", false);
    public static final StringConfig CUSTOMIZE_DELETE_EVENT_HISTORY_OF_UNIT = new StringConfig("CUSTOMIZE_DELETE_EVENT_HISTORY_OF_UNIT", null);
    public static final BooleanConfig DISPLAY_ORDER_ITEM_WIDGET = new BooleanConfig("DISPLAY_ORDER_ITEM_WIDGET", false);
    public static final BooleanConfig DROPOFF_EMPTY_APPT_ALLOW_DOMESTIC_BKG = new BooleanConfig("DROPOFF_EMPTY_APPT_ALLOW_DOMESTIC_BKG", false);
    public static final BooleanConfig HAZARD_MATCH = new BooleanConfig("HAZARD_MATCH", false);
    public static final BooleanConfig HAZARD_TRACKING = new BooleanConfig("HAZARD_TRACKING", false);
    public static final BooleanConfig MOBILE_STOP_PREPOPULATE_ISO = new BooleanConfig("MOBILE_STOP_PREPOPULATE_ISO", false);
    public static final BooleanConfig MOBILE_STOP_PREPOPULATE_SEALS = new BooleanConfig("MOBILE_STOP_PREPOPULATE_SEALS", false);
    public static final IntegerConfig NUMBER_OF_DIGIT_TO_ENTER_FOR_SEARCH_UNIT = new IntegerConfig("NUMBER_OF_DIGIT_TO_ENTER_FOR_SEARCH_UNIT", 4);
    public static final LongConfig PURGE_ARCHIVED_CARGO_SERVICE_ORDER_DAYS_TO_RETAIN = new LongConfig("PURGE_ARCHIVED_CARGO_SERVICE_ORDER_DAYS_TO_RETAIN", 30L);
    public static final LongConfig PURGE_ARCHIVED_CHG_APPT_EVENT_DAYS_TO_RETAIN = new LongConfig("PURGE_ARCHIVED_CHG_APPT_EVENT_DAYS_TO_RETAIN", 30L);
    public static final LongConfig PURGE_ARCHIVED_GATE_APPOINTMENTS_DAYS_TO_RETAIN = new LongConfig("PURGE_ARCHIVED_GATE_APPOINTMENTS_DAYS_TO_RETAIN", 30L);
    public static final LongConfig PURGE_ARCHIVED_ROAD_INSPECTION_DAYS_TO_RETAIN = new LongConfig("PURGE_ARCHIVED_ROAD_INSPECTION_DAYS_TO_RETAIN", 30L);
    public static final LongConfig PURGE_ARCHIVED_SERVICE_ORDER_DAYS_TO_RETAIN = new LongConfig("PURGE_ARCHIVED_SERVICE_ORDER_DAYS_TO_RETAIN", 30L);
    public static final LongConfig PURGE_ARCHIVED_TRUCK_TRANSACTION_DAYS_TO_RETAIN = new LongConfig("PURGE_ARCHIVED_TRUCK_TRANSACTION_DAYS_TO_RETAIN", 30L);
    public static final LongConfig PURGE_ARCHIVED_TRUCK_VISITS_DAYS_TO_RETAIN = new LongConfig("PURGE_ARCHIVED_TRUCK_VISITS_DAYS_TO_RETAIN", 30L);
    public static final LongConfig PURGE_CARGO_SERVICE_ORDER_DAYS_TO_RETAIN = new LongConfig("PURGE_CARGO_SERVICE_ORDER_DAYS_TO_RETAIN", 30L);
    public static final LongConfig PURGE_CHG_APPT_EVENT_DAYS_TO_RETAIN = new LongConfig("PURGE_CHG_APPT_EVENT_DAYS_TO_RETAIN", 30L);
    public static final LongConfig PURGE_EQUIP_DELIVERY_ORDERS_DAYS_TO_RETAIN = new LongConfig("PURGE_EQUIP_DELIVERY_ORDERS_DAYS_TO_RETAIN", 30L);
    public static final LongConfig PURGE_EXECUTION_THREADS = new LongConfig("PURGE_EXECUTION_THREADS", 1L);
    public static final LongConfig PURGE_GATE_APPOINTMENTS = new LongConfig("PURGE_GATE_APPOINTMENTS", 30L);
    public static final LongConfig PURGE_MAX_SIZE_IN_RETURN_QUERY = new LongConfig("PURGE_MAX_SIZE_IN_RETURN_QUERY", 1000L);
    public static final LongConfig PURGE_ROAD_INSPECTION_DAYS_TO_RETAIN = new LongConfig("PURGE_ROAD_INSPECTION_DAYS_TO_RETAIN", 30L);
    public static final LongConfig PURGE_ROAD_TRUCK_VISIT_STATS_DAYS_TO_RETAIN = new LongConfig("PURGE_ROAD_TRUCK_VISIT_STATS_DAYS_TO_RETAIN", 30L);
    public static final LongConfig PURGE_SCAN_SETS_DAYS_TO_RETAIN = new LongConfig("PURGE_SCAN_SETS_DAYS_TO_RETAIN", 30L);
    public static final LongConfig PURGE_TRUCK_TRANSACTION_DAYS_TO_RETAIN = new LongConfig("PURGE_TRUCK_TRANSACTION_DAYS_TO_RETAIN", 30L);
    public static final LongConfig PURGE_TRUCK_VISITS_DAYS_TO_RETAIN = new LongConfig("PURGE_TRUCK_VISITS_DAYS_TO_RETAIN", 30L);
    public static final BooleanConfig SHIPPER_CONSIGNEE_USING_NAME = new BooleanConfig("SHIPPER_CONSIGNEE_USING_NAME", false);
    public static final BooleanConfig SP_VALIDATE_EQ_TYPE = new BooleanConfig("SP_VALIDATE_EQ_TYPE", false);
    public static final CodedConfig UNIT_DETERMINATION_FOR_INBOUND_ACTIVITY = new CodedConfig("UNIT_DETERMINATION_FOR_INBOUND_ACTIVITY", null);
    public static final BooleanConfig UPDATE_UNIT_IN_YARD = new BooleanConfig("UPDATE_UNIT_IN_YARD", false);
    public static final BooleanConfig WS_LOG_GOS = new BooleanConfig("WS_LOG_GOS", false);
}
