// Stand-in for the host platform's com.talbero.argo.business.model.ScanSetBase: a plain shell holding only the members the module calls.
package com.talbero.argo.business.model;

public class ScanSetBase extends com.talbero.framework.persistence.HibernatingEntity {

    private java.lang.Long scanGkey;
    private java.lang.Long scanSetId;

    public java.io.Serializable getPrimaryKey() { return scanGkey; }

    public java.lang.Long getScanGkey() { return scanGkey; }

    protected void setScanGkey(java.lang.Long inScanGkey) { scanGkey = inScanGkey; }

    public java.lang.Long getScanSetId() { return scanSetId; }

    public void setScanSetId(java.lang.Long a0) { scanSetId = a0; }
}
