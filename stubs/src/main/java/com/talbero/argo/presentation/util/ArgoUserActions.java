// Stand-in for the host platform's com.talbero.argo.presentation.util.ArgoUserActions: a plain shell holding only the members the module calls.
package com.talbero.argo.presentation.util;

/**
 * Holds one UserAction constant per action, each built from a string identical to its own field
 * name.
 */
public class ArgoUserActions {

    public static final com.talbero.framework.presentation.util.UserAction ARG_PURGE = new com.talbero.framework.presentation.util.UserAction("ARG_PURGE");

    public static final com.talbero.framework.presentation.util.UserAction ORD_INSPECT_EDO = new com.talbero.framework.presentation.util.UserAction("ORD_INSPECT_EDO");

    public static final com.talbero.framework.presentation.util.UserAction ORD_INSPECT_ELO = new com.talbero.framework.presentation.util.UserAction("ORD_INSPECT_ELO");

    public static final com.talbero.framework.presentation.util.UserAction ORD_INSPECT_EXPORT_BOOKING = new com.talbero.framework.presentation.util.UserAction("ORD_INSPECT_EXPORT_BOOKING");

    public static final com.talbero.framework.presentation.util.UserAction ORD_INSPECT_RAIL_ORDER = new com.talbero.framework.presentation.util.UserAction("ORD_INSPECT_RAIL_ORDER");

    public static final com.talbero.framework.presentation.util.UserAction ROD_ADD_APPT_STAGE_TRAN_TYPE = new com.talbero.framework.presentation.util.UserAction("ROD_ADD_APPT_STAGE_TRAN_TYPE");

    public static final com.talbero.framework.presentation.util.UserAction ROD_ADD_GATE_STAGE_TRAN_TYPE = new com.talbero.framework.presentation.util.UserAction("ROD_ADD_GATE_STAGE_TRAN_TYPE");

    public static final com.talbero.framework.presentation.util.UserAction ROD_ADD_IFT_STAGE_TRAN_TYPE = new com.talbero.framework.presentation.util.UserAction("ROD_ADD_IFT_STAGE_TRAN_TYPE");

    public static final com.talbero.framework.presentation.util.UserAction ROD_ADD_PADV_RAIL_STAGE = new com.talbero.framework.presentation.util.UserAction("ROD_ADD_PADV_RAIL_STAGE");

    public static final com.talbero.framework.presentation.util.UserAction ROD_ADD_PADV_VSL_STAGE_TRAN_TYPE = new com.talbero.framework.presentation.util.UserAction("ROD_ADD_PADV_VSL_STAGE_TRAN_TYPE");

    public static final com.talbero.framework.presentation.util.UserAction ROD_ADD_TRAN_TYPE = new com.talbero.framework.presentation.util.UserAction("ROD_ADD_TRAN_TYPE");

    public static final com.talbero.framework.presentation.util.UserAction ROD_CANCEL_APPOINTMENT = new com.talbero.framework.presentation.util.UserAction("ROD_CANCEL_APPOINTMENT");

    public static final com.talbero.framework.presentation.util.UserAction ROD_CANCEL_APPOINTMENT_EVENT = new com.talbero.framework.presentation.util.UserAction("ROD_CANCEL_APPOINTMENT_EVENT");

    public static final com.talbero.framework.presentation.util.UserAction ROD_CANCEL_TRANSACTION = new com.talbero.framework.presentation.util.UserAction("ROD_CANCEL_TRANSACTION");

    public static final com.talbero.framework.presentation.util.UserAction ROD_CANCEL_TRUCK_VISIT = new com.talbero.framework.presentation.util.UserAction("ROD_CANCEL_TRUCK_VISIT");

    public static final com.talbero.framework.presentation.util.UserAction ROD_CANCEL_TRUCK_VISIT_APPOINTMENT = new com.talbero.framework.presentation.util.UserAction("ROD_CANCEL_TRUCK_VISIT_APPOINTMENT");

    public static final com.talbero.framework.presentation.util.UserAction ROD_CLOSE_APPOINTMENT = new com.talbero.framework.presentation.util.UserAction("ROD_CLOSE_APPOINTMENT");

    public static final com.talbero.framework.presentation.util.UserAction ROD_CLOSE_TRANSACTION = new com.talbero.framework.presentation.util.UserAction("ROD_CLOSE_TRANSACTION");

    public static final com.talbero.framework.presentation.util.UserAction ROD_CLOSE_TRUCK_VISIT = new com.talbero.framework.presentation.util.UserAction("ROD_CLOSE_TRUCK_VISIT");

    public static final com.talbero.framework.presentation.util.UserAction ROD_CLOSE_TRUCK_VISIT_APPOINTMENT = new com.talbero.framework.presentation.util.UserAction("ROD_CLOSE_TRUCK_VISIT_APPOINTMENT");

    public static final com.talbero.framework.presentation.util.UserAction ROD_CORRECT_APPOINTMENT_EVENT_ATTRIBUTES = new com.talbero.framework.presentation.util.UserAction("ROD_CORRECT_APPOINTMENT_EVENT_ATTRIBUTES");

    public static final com.talbero.framework.presentation.util.UserAction ROD_CORRECT_APPOINTMENT_EVENT_FLEX_FIELD = new com.talbero.framework.presentation.util.UserAction("ROD_CORRECT_APPOINTMENT_EVENT_FLEX_FIELD");

    public static final com.talbero.framework.presentation.util.UserAction ROD_CORRECT_UNIT_EVENT_ATTRIBUTES = new com.talbero.framework.presentation.util.UserAction("ROD_CORRECT_UNIT_EVENT_ATTRIBUTES");

    public static final com.talbero.framework.presentation.util.UserAction ROD_EXCLUDE_DISPATCH_BIZ_TASK = new com.talbero.framework.presentation.util.UserAction("ROD_EXCLUDE_DISPATCH_BIZ_TASK");

    public static final com.talbero.framework.presentation.util.UserAction ROD_EXPORT_GATE_TRANSACTION_DOCUMENTS = new com.talbero.framework.presentation.util.UserAction("ROD_EXPORT_GATE_TRANSACTION_DOCUMENTS");

    public static final com.talbero.framework.presentation.util.UserAction ROD_FETCH_NEXT_TRUCK = new com.talbero.framework.presentation.util.UserAction("ROD_FETCH_NEXT_TRUCK");

    public static final com.talbero.framework.presentation.util.UserAction ROD_INCLUDE_DISPATCH_BIZ_TASK = new com.talbero.framework.presentation.util.UserAction("ROD_INCLUDE_DISPATCH_BIZ_TASK");

    public static final com.talbero.framework.presentation.util.UserAction ROD_INSPECT_ARCHIVED_TRUCK_TRANSACTION = new com.talbero.framework.presentation.util.UserAction("ROD_INSPECT_ARCHIVED_TRUCK_TRANSACTION");

    public static final com.talbero.framework.presentation.util.UserAction ROD_INSPECT_ARCHIVED_TRUCK_VISIT = new com.talbero.framework.presentation.util.UserAction("ROD_INSPECT_ARCHIVED_TRUCK_VISIT");

    public static final com.talbero.framework.presentation.util.UserAction ROD_INSPECT_GATE_APPOINTMENT = new com.talbero.framework.presentation.util.UserAction("ROD_INSPECT_GATE_APPOINTMENT");

    public static final com.talbero.framework.presentation.util.UserAction ROD_INSPECT_TRUCK_TRANSACTION = new com.talbero.framework.presentation.util.UserAction("ROD_INSPECT_TRUCK_TRANSACTION");

    public static final com.talbero.framework.presentation.util.UserAction ROD_INSPECT_TRUCK_VISIT = new com.talbero.framework.presentation.util.UserAction("ROD_INSPECT_TRUCK_VISIT");

    public static final com.talbero.framework.presentation.util.UserAction ROD_INSPECT_TRUCK_VISIT_APPOINTMENT = new com.talbero.framework.presentation.util.UserAction("ROD_INSPECT_TRUCK_VISIT_APPOINTMENT");

    public static final com.talbero.framework.presentation.util.UserAction ROD_OPEN_GATE_STAGE = new com.talbero.framework.presentation.util.UserAction("ROD_OPEN_GATE_STAGE");

    public static final com.talbero.framework.presentation.util.UserAction ROD_PRIORITIZE_TV = new com.talbero.framework.presentation.util.UserAction("ROD_PRIORITIZE_TV");

    public static final com.talbero.framework.presentation.util.UserAction ROD_PULL_FORWARD = new com.talbero.framework.presentation.util.UserAction("ROD_PULL_FORWARD");

    public static final com.talbero.framework.presentation.util.UserAction ROD_QUERY_UNIT_CHARGES = new com.talbero.framework.presentation.util.UserAction("ROD_QUERY_UNIT_CHARGES");

    public static final com.talbero.framework.presentation.util.UserAction ROD_RECORD_EVENT_ON_TRUCK = new com.talbero.framework.presentation.util.UserAction("ROD_RECORD_EVENT_ON_TRUCK");

    public static final com.talbero.framework.presentation.util.UserAction ROD_REPRINT_TRANSACTION = new com.talbero.framework.presentation.util.UserAction("ROD_REPRINT_TRANSACTION");

    public static final com.talbero.framework.presentation.util.UserAction ROD_RESOLVE_TROUBLE = new com.talbero.framework.presentation.util.UserAction("ROD_RESOLVE_TROUBLE");

    public static final com.talbero.framework.presentation.util.UserAction ROD_RESOLVE_TRUCK_VISIT_TROUBLE = new com.talbero.framework.presentation.util.UserAction("ROD_RESOLVE_TRUCK_VISIT_TROUBLE");

    public static final com.talbero.framework.presentation.util.UserAction ROD_SAVE_VIEW = new com.talbero.framework.presentation.util.UserAction("ROD_SAVE_VIEW");

    public static final com.talbero.framework.presentation.util.UserAction ROD_SEND_TO_TROUBLE = new com.talbero.framework.presentation.util.UserAction("ROD_SEND_TO_TROUBLE");

    public static final com.talbero.framework.presentation.util.UserAction ROD_START_STOP_POLLING = new com.talbero.framework.presentation.util.UserAction("ROD_START_STOP_POLLING");

    public static final com.talbero.framework.presentation.util.UserAction ROD_VIEW_IMAGES = new com.talbero.framework.presentation.util.UserAction("ROD_VIEW_IMAGES");

    public static final com.talbero.framework.presentation.util.UserAction ROD_EXPORT_GATE_CONFIG = new com.talbero.framework.presentation.util.UserAction("ROD_EXPORT_GATE_CONFIG");

    public static final com.talbero.framework.presentation.util.UserAction ROD_EXPORT_GATE_CONFIG_SNX = new com.talbero.framework.presentation.util.UserAction("ROD_EXPORT_GATE_CONFIG_SNX");

    public static final com.talbero.framework.presentation.util.UserAction ROD_IMPORT_GATE_CONFIG = new com.talbero.framework.presentation.util.UserAction("ROD_IMPORT_GATE_CONFIG");

    public static final com.talbero.framework.presentation.util.UserAction ROD_REFRESH_GATE_CONFIG_VIEW = new com.talbero.framework.presentation.util.UserAction("ROD_REFRESH_GATE_CONFIG_VIEW");

    public static final com.talbero.framework.presentation.util.UserAction ROD_VALIDATE_GATE_CONFIG = new com.talbero.framework.presentation.util.UserAction("ROD_VALIDATE_GATE_CONFIG");

    public static final com.talbero.framework.presentation.util.UserAction ROD_INSPECT_MULTIPLE_CONTAINER = new com.talbero.framework.presentation.util.UserAction("ROD_INSPECT_MULTIPLE_CONTAINER");
}
