// Stand-in for the host platform's com.talbero.inventory.business.units.EquipmentState: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class EquipmentState extends com.talbero.framework.persistence.HibernatingEntity implements com.talbero.argo.business.api.LogicalEntity {

    /**
     * @return the key; the stand-in keeps no equipment states
     */
    public java.io.Serializable getPrimaryKey() { return null; }

    /**
     * The equipment's operator becomes that one; none keeps the current one.
     */
    private static void upgradeOperator(com.talbero.argo.business.reference.Equipment inEq, com.talbero.argo.business.reference.ScopedBizUnit inOperator) {
        if (inEq != null && inOperator != null) {
            inEq.setEquipmentOperator(inOperator);
        }
    }

    public void decrementTripCount() {}

    public static com.talbero.inventory.business.units.EquipmentState findEquipmentState(com.talbero.argo.business.reference.Chassis a0, com.talbero.argo.business.model.Operator a1) { return null; }

    public static com.talbero.inventory.business.units.EquipmentState findEquipmentState(com.talbero.argo.business.reference.Equipment a0, com.talbero.argo.business.model.Operator a1) { return null; }

    public static com.talbero.inventory.business.units.EquipmentState findOrCreateEquipmentState(com.talbero.argo.business.reference.Equipment a0, com.talbero.argo.business.model.Operator a1, com.talbero.argo.business.reference.ScopedBizUnit a2) { return null; }

    public static com.talbero.argo.business.reference.ScopedBizUnit getEqOperator(com.talbero.argo.business.reference.Chassis a0) { return a0 == null ? null : a0.getEquipmentOperator(); }

    public static com.talbero.argo.business.reference.ScopedBizUnit getEqOperator(com.talbero.argo.business.reference.Container a0) { return a0 == null ? null : a0.getEquipmentOperator(); }

    public static com.talbero.argo.business.reference.ScopedBizUnit getEqOperator(com.talbero.argo.business.reference.Equipment a0) { return a0 == null ? null : a0.getEquipmentOperator(); }

    public static com.talbero.argo.business.reference.ScopedBizUnit getEqOwner(com.talbero.argo.business.reference.Equipment a0) { return a0 == null ? null : a0.getEquipmentOwner(); }

    public com.talbero.argo.business.reference.ScopedBizUnit getEqsEqOperator() { return null; }

    public com.talbero.argo.business.reference.ScopedBizUnit getEqsEqOwner() { return null; }

    public java.lang.Object getEqsEquipment() { return null; }

    public com.talbero.argo.business.reference.EquipGrade getEqsGradeID() { return null; }

    public java.lang.Long getEqsTripCount() { return null; }

    public void incrementTripCount() {}

    public void setTripCount(long a0) {}

    public static void upgradeEqOperator(com.talbero.argo.business.reference.Accessory a0, com.talbero.argo.business.reference.ScopedBizUnit a1, com.talbero.argo.business.atoms.DataSourceEnum a2) { upgradeOperator(a0, a1); }

    public static void upgradeEqOperator(com.talbero.argo.business.reference.Chassis a0, com.talbero.argo.business.reference.LineOperator a1, com.talbero.argo.business.atoms.DataSourceEnum a2) { upgradeOperator(a0, a1); }

    public static void upgradeEqOperator(com.talbero.argo.business.reference.Chassis a0, com.talbero.argo.business.reference.ScopedBizUnit a1, com.talbero.argo.business.atoms.DataSourceEnum a2) { upgradeOperator(a0, a1); }

    public static void upgradeEqOperator(com.talbero.argo.business.reference.Container a0, com.talbero.argo.business.reference.LineOperator a1, com.talbero.argo.business.atoms.DataSourceEnum a2) { upgradeOperator(a0, a1); }

    public static void upgradeEqOperator(com.talbero.argo.business.reference.Container a0, com.talbero.argo.business.reference.ScopedBizUnit a1, com.talbero.argo.business.atoms.DataSourceEnum a2) { upgradeOperator(a0, a1); }

    public static void upgradeEqOperator(com.talbero.argo.business.reference.Equipment a0, com.talbero.argo.business.reference.ScopedBizUnit a1, com.talbero.argo.business.atoms.DataSourceEnum a2) { upgradeOperator(a0, a1); }

    public static void upgradeEqOwner(com.talbero.argo.business.reference.Accessory a0, com.talbero.argo.business.reference.ScopedBizUnit a1, com.talbero.argo.business.atoms.DataSourceEnum a2) { if (a0 != null && a1 != null) { a0.setEquipmentOwner(a1); } }

    public static void upgradeEqOwner(com.talbero.argo.business.reference.Chassis a0, com.talbero.argo.business.reference.ScopedBizUnit a1, com.talbero.argo.business.atoms.DataSourceEnum a2) { if (a0 != null && a1 != null) { a0.setEquipmentOwner(a1); } }

    public static void upgradeEqOwner(com.talbero.argo.business.reference.Equipment a0, com.talbero.argo.business.reference.ScopedBizUnit a1, com.talbero.argo.business.atoms.DataSourceEnum a2) { if (a0 != null && a1 != null) { a0.setEquipmentOwner(a1); } }

    public void upgradeEquipmentOperator(com.talbero.argo.business.reference.ScopedBizUnit a0, com.talbero.argo.business.atoms.DataSourceEnum a1) {}

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.Object a1) {}

    public void upgradeEquipmentOwner(com.talbero.argo.business.reference.ScopedBizUnit a0, com.talbero.argo.business.atoms.DataSourceEnum a1) {}

    public void updateGradeID(com.talbero.argo.business.reference.EquipGrade a0) {}

    public static com.talbero.inventory.business.units.EquipmentState findOrCreateEquipmentState(com.talbero.argo.business.reference.Equipment a0, com.talbero.argo.business.model.Operator a1) { return null; }
}
