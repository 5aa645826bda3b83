// Stand-in for the host platform's com.talbero.argo.presentation.util.ArgoUserActions: a plain shell holding only the members the module calls.
package com.talbero.argo.presentation.util;

public class ArgoUserActions {

    public static java.lang.Object ARG_PURGE;

    public static java.lang.Object ORD_INSPECT_EDO;

    public static java.lang.Object ORD_INSPECT_ELO;

    public static java.lang.Object ORD_INSPECT_EXPORT_BOOKING;

    public static java.lang.Object ORD_INSPECT_RAIL_ORDER;

    public static java.lang.Object ROD_ADD_APPT_STAGE_TRAN_TYPE;

    public static java.lang.Object ROD_ADD_GATE_STAGE_TRAN_TYPE;

    public static java.lang.Object ROD_ADD_IFT_STAGE_TRAN_TYPE;

    public static java.lang.Object ROD_ADD_PADV_RAIL_STAGE;

    public static java.lang.Object ROD_ADD_PADV_VSL_STAGE_TRAN_TYPE;

    public static java.lang.Object ROD_ADD_TRAN_TYPE;

    public static com.talbero.framework.presentation.util.UserAction ROD_CANCEL_APPOINTMENT;

    public static java.lang.Object ROD_CANCEL_APPOINTMENT_EVENT;

    public static java.lang.Object ROD_CANCEL_TRANSACTION;

    public static java.lang.Object ROD_CANCEL_TRUCK_VISIT;

    public static com.talbero.framework.presentation.util.UserAction ROD_CANCEL_TRUCK_VISIT_APPOINTMENT;

    public static com.talbero.framework.presentation.util.UserAction ROD_CLOSE_APPOINTMENT;

    public static java.lang.Object ROD_CLOSE_TRANSACTION;

    public static java.lang.Object ROD_CLOSE_TRUCK_VISIT;

    public static com.talbero.framework.presentation.util.UserAction ROD_CLOSE_TRUCK_VISIT_APPOINTMENT;

    public static java.lang.Object ROD_CORRECT_APPOINTMENT_EVENT_ATTRIBUTES;

    public static java.lang.Object ROD_CORRECT_APPOINTMENT_EVENT_FLEX_FIELD;

    public static java.lang.Object ROD_CORRECT_UNIT_EVENT_ATTRIBUTES;

    public static java.lang.Object ROD_EXCLUDE_DISPATCH_BIZ_TASK;

    public static java.lang.Object ROD_EXPORT_GATE_TRANSACTION_DOCUMENTS;

    public static java.lang.Object ROD_FETCH_NEXT_TRUCK;

    public static java.lang.Object ROD_INCLUDE_DISPATCH_BIZ_TASK;

    public static java.lang.Object ROD_INSPECT_ARCHIVED_TRUCK_TRANSACTION;

    public static java.lang.Object ROD_INSPECT_ARCHIVED_TRUCK_VISIT;

    public static java.lang.Object ROD_INSPECT_GATE_APPOINTMENT;

    public static java.lang.Object ROD_INSPECT_TRUCK_TRANSACTION;

    public static java.lang.Object ROD_INSPECT_TRUCK_VISIT;

    public static java.lang.Object ROD_INSPECT_TRUCK_VISIT_APPOINTMENT;

    public static java.lang.Object ROD_OPEN_GATE_STAGE;

    public static java.lang.Object ROD_PRIORITIZE_TV;

    public static java.lang.Object ROD_PULL_FORWARD;

    public static java.lang.Object ROD_QUERY_UNIT_CHARGES;

    public static java.lang.Object ROD_RECORD_EVENT_ON_TRUCK;

    public static java.lang.Object ROD_REPRINT_TRANSACTION;

    public static java.lang.Object ROD_RESOLVE_TROUBLE;

    public static java.lang.Object ROD_RESOLVE_TRUCK_VISIT_TROUBLE;

    public static java.lang.Object ROD_SAVE_VIEW;

    public static java.lang.Object ROD_SEND_TO_TROUBLE;

    public static java.lang.Object ROD_START_STOP_POLLING;

    public static java.lang.Object ROD_VIEW_IMAGES;
}
