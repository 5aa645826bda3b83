// Stand-in for the host platform's com.talbero.argo.business.model.ArgoLockProvider: a plain shell holding only the members the module calls.
package com.talbero.argo.business.model;

public class ArgoLockProvider {

    public static void setLock(com.talbero.argo.business.atoms.LockTypeEnum a0, java.lang.String a1) throws com.talbero.framework.util.BizViolation {}

    public static void setLock(com.talbero.argo.business.atoms.LockTypeEnum a0, java.lang.String a1, java.lang.Long a2) throws com.talbero.framework.util.BizViolation {}
}
