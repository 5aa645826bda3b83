// Stand-in for the host platform's com.talbero.argo.business.reference.Container: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class Container extends com.talbero.argo.business.reference.Equipment {

    public static com.talbero.argo.business.reference.Container findContainer(java.lang.Object a0) { return null; }

    public static com.talbero.argo.business.reference.Container findContainer(java.lang.String a0) { return null; }

    public static com.talbero.argo.business.reference.Container findContainerByFullId(java.lang.String a0) { return null; }

    public static java.lang.String findFullIdOrPadCheckDigit(java.lang.String a0) { return null; }

    public static com.talbero.argo.business.reference.Container findOrCreateContainer(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.atoms.DataSourceEnum a2) throws com.talbero.framework.util.BizViolation { return null; }

    public java.lang.Double getBestTareWeightKq() { return null; }

    /**
     * @return the stored containers whose full id is that number (empty when none)
     */
    public static java.util.List getContainersByCtrNbrOnly(java.lang.String a0) {
        java.util.List<Container> containers = new java.util.ArrayList<Container>();
        for (Object entity : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("Container")) {
            Container ctr = (Container) entity;
            if (a0 != null && a0.equals(ctr.getEqIdFull())) {
                containers.add(ctr);
            }
        }
        return containers;
    }

    public com.talbero.argo.business.reference.EquipType getEqEquipType() { return null; }

    public java.lang.Long getEqHeightMm() { return null; }

    public java.lang.String getEqIdFull() { return null; }

    public com.talbero.argo.business.reference.Group getEqIsoGroup() { return null; }

    public java.lang.Long getEqLengthMm() { return null; }

    public java.lang.Double getEqSafeWeightKg() { return null; }

    public java.lang.Object getEqTankRails() { return null; }

    public java.lang.Double getEqTareWeightKg() { return null; }

    public com.talbero.argo.business.reference.ScopedBizUnit getEquipmentOperator() { return null; }

    public java.lang.Object getLifeCycleState() { return null; }

    public static boolean isContainerIdValid(java.lang.String a0) { return false; }

    public boolean isSafeWeightUpdateAllowed() { return false; }

    public boolean isTareWeightUpdateAllowed() { return false; }

    public static java.lang.String padCheckDigit(java.lang.String a0) { return null; }

    public static com.talbero.argo.business.reference.Container resolveCtrFromEq(java.lang.Object a0) { return null; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, com.talbero.argo.business.atoms.EquipMaterialEnum a1) {}

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, com.talbero.argo.business.atoms.TankRailTypeEnum a1) {}

    public void upgradeEqBuildDate(java.util.Date a0, com.talbero.argo.business.atoms.DataSourceEnum a1) {}

    public void upgradeEqCsc(java.lang.String a0, com.talbero.argo.business.atoms.DataSourceEnum a1) {}

    public void upgradeEqTareWeight(java.lang.Double a0, com.talbero.argo.business.atoms.DataSourceEnum a1) {}

    public void upgradeEqType(java.lang.String a0, com.talbero.argo.business.atoms.DataSourceEnum a1) {}

    public void purge() {}

    public java.lang.Object getEqGkey() { return null; }

    public com.talbero.argo.business.reference.Container hydrate(java.lang.Long a0) { return null; }

    public void updateEqSafeWtKg(double a0) {}

    public void updateEqTareWtKg(double a0) {}

    public void setLifeCycleState(com.talbero.framework.business.atoms.LifeCycleStateEnum a0) {}
}
