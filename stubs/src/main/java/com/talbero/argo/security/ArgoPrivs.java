// Stand-in for the host platform's com.talbero.argo.security.ArgoPrivs: a plain shell holding only the members the module calls.
package com.talbero.argo.security;

public class ArgoPrivs {

    public static java.lang.Object INSPECT_EXPORT_BOOKING;

    public static final com.talbero.security.authorization.IPrivilege GATE_BIZ_TASK_GROOVY = com.talbero.security.authorization.PrivilegeFactory.valueOf("GATE_BIZ_TASK_GROOVY");

    public static final com.talbero.security.authorization.IPrivilege ROAD_VALIDATE_GATE_CONFIGURATION = com.talbero.security.authorization.PrivilegeFactory.valueOf("ROAD_VALIDATE_GATE_CONFIGURATION");

    public static java.lang.Object ORGANIZATIONS_ADD;

    public static java.lang.Object ORGANIZATIONS_VIEW;

    public static java.lang.Object DENY_UNIT_IFT_CHANGE;

    public static java.lang.Object TRUCK_TRANSACTION_CANCEL_COMPLETE;

    public static java.lang.Object APPOINTMENT_ADD;

    public static java.lang.Object APPOINTMENT_DELETE;

    public static java.lang.Object APPOINTMENT_EDIT;

    public static java.lang.Object APPOINTMENT_VIEW;

    public static java.lang.Object PREADVISE_EXPORT;
}
