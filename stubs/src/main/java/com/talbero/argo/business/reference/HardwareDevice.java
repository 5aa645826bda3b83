// Stand-in for the host platform's com.talbero.argo.business.reference.HardwareDevice: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class HardwareDevice extends com.talbero.framework.persistence.HibernatingEntity {

    private java.lang.Long hwGkey;

    public java.io.Serializable getPrimaryKey() { return hwGkey; }

    public java.lang.Long getHwGkey() { return hwGkey; }

    protected void setHwGkey(java.lang.Long inHwGkey) { hwGkey = inHwGkey; }

    /**
     * @return the stored hardware device (printer, console...) with that id, or null
     */
    public static com.talbero.argo.business.reference.HardwareDevice findHardwareDeviceById(java.lang.String a0) {
        for (java.lang.Object entity : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("HardwareDevice")) {
            HardwareDevice hw = (HardwareDevice) entity;
            if (a0 != null && a0.equals(hw.getHwId())) {
                return hw;
            }
        }
        return null;
    }

    private java.lang.String hwLocation;

    public java.lang.String getHwLocation() { return hwLocation; }

    public void setHwLocation(java.lang.String a0) { hwLocation = a0; }

    private java.lang.String hwHostAddress;

    public java.lang.String getHwHostAddress() { return hwHostAddress; }

    public void setHwHostAddress(java.lang.String a0) { hwHostAddress = a0; }

    private com.talbero.framework.business.atoms.LifeCycleStateEnum hwLifeCycleState = com.talbero.framework.business.atoms.LifeCycleStateEnum.ACTIVE;

    public com.talbero.framework.business.atoms.LifeCycleStateEnum getLifeCycleState() { return hwLifeCycleState; }

    /** The field hwLifeCycleState (ArgoField.HW_LIFE_CYCLE_STATE). */
    public com.talbero.framework.business.atoms.LifeCycleStateEnum getHwLifeCycleState() { return hwLifeCycleState; }

    public void setHwLifeCycleState(com.talbero.framework.business.atoms.LifeCycleStateEnum a0) { hwLifeCycleState = a0; }

    public void setLifeCycleState(com.talbero.framework.business.atoms.LifeCycleStateEnum a0) { hwLifeCycleState = a0; }

    public void setHwComplex(com.talbero.argo.business.model.Complex a0) {}

    private java.lang.String hwId;

    public java.lang.String getHwId() { return hwId; }

    public void setHwId(java.lang.String a0) { hwId = a0; }
}
