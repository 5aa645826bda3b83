// Stand-in for the host platform's com.talbero.argo.security.ArgoPrivs: a plain shell holding only the members the module calls.
package com.talbero.argo.security;

public class ArgoPrivs {

    public static final com.talbero.security.authorization.IPrivilege INSPECT_EXPORT_BOOKING = com.talbero.security.authorization.PrivilegeFactory.valueOf("INSPECT_EXPORT_BOOKING");

    public static final com.talbero.security.authorization.IPrivilege GATE_BIZ_TASK_GROOVY = com.talbero.security.authorization.PrivilegeFactory.valueOf("GATE_BIZ_TASK_GROOVY");

    public static final com.talbero.security.authorization.IPrivilege ROAD_VALIDATE_GATE_CONFIGURATION = com.talbero.security.authorization.PrivilegeFactory.valueOf("ROAD_VALIDATE_GATE_CONFIGURATION");

    public static final com.talbero.security.authorization.IPrivilege ORGANIZATIONS_ADD = com.talbero.security.authorization.PrivilegeFactory.valueOf("ORGANIZATIONS_ADD");

    public static final com.talbero.security.authorization.IPrivilege ORGANIZATIONS_VIEW = com.talbero.security.authorization.PrivilegeFactory.valueOf("ORGANIZATIONS_VIEW");

    public static final com.talbero.security.authorization.IPrivilege DENY_UNIT_IFT_CHANGE = com.talbero.security.authorization.PrivilegeFactory.valueOf("DENY_UNIT_IFT_CHANGE");

    public static final com.talbero.security.authorization.IPrivilege TRUCK_TRANSACTION_CANCEL_COMPLETE = com.talbero.security.authorization.PrivilegeFactory.valueOf("TRUCK_TRANSACTION_CANCEL_COMPLETE");

    public static final com.talbero.security.authorization.IPrivilege APPOINTMENT_ADD = com.talbero.security.authorization.PrivilegeFactory.valueOf("APPOINTMENT_ADD");

    public static final com.talbero.security.authorization.IPrivilege APPOINTMENT_DELETE = com.talbero.security.authorization.PrivilegeFactory.valueOf("APPOINTMENT_DELETE");

    public static final com.talbero.security.authorization.IPrivilege APPOINTMENT_EDIT = com.talbero.security.authorization.PrivilegeFactory.valueOf("APPOINTMENT_EDIT");

    public static final com.talbero.security.authorization.IPrivilege APPOINTMENT_VIEW = com.talbero.security.authorization.PrivilegeFactory.valueOf("APPOINTMENT_VIEW");

    public static final com.talbero.security.authorization.IPrivilege PREADVISE_EXPORT = com.talbero.security.authorization.PrivilegeFactory.valueOf("PREADVISE_EXPORT");
}
