// Stand-in for the host platform's com.talbero.argo.business.reference.HardwareDevice: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class HardwareDevice extends com.talbero.framework.persistence.HibernatingEntity {

    private java.lang.Long hwGkey;

    public java.io.Serializable getPrimaryKey() { return hwGkey; }

    public java.lang.Long getHwGkey() { return hwGkey; }

    protected void setHwGkey(java.lang.Long inHwGkey) { hwGkey = inHwGkey; }

    public static java.lang.Object findHardwareDeviceById(java.lang.String a0) { return null; }

    public void setHwComplex(com.talbero.argo.business.model.Complex a0) {}

    private java.lang.String hwId;

    public java.lang.String getHwId() { return hwId; }

    public void setHwId(java.lang.String a0) { hwId = a0; }
}
