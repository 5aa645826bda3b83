// Stand-in for the host platform's com.talbero.argo.business.model.ScanSetBase: a plain shell holding only the members the module calls.
package com.talbero.argo.business.model;

public class ScanSetBase {

    public void applyFieldChanges(com.talbero.framework.portal.FieldChanges a0) {}

    public java.lang.Long getScanSetId() { return null; }

    public com.talbero.framework.util.ValueObject getValueObject() { return null; }

    public void setScanSetId(java.lang.Long a0) {}
}
