// Stand-in for the host platform's com.talbero.orders.business.eqorders.EquipmentOrderItem: a plain shell holding only the members the module calls.
package com.talbero.orders.business.eqorders;

public class EquipmentOrderItem {

    public com.talbero.argo.business.reference.EquipType findEquipType() { return null; }

    public static java.lang.Object findOrCreateOrderItem(com.talbero.orders.business.eqorders.EquipmentReceiveOrder a0, java.lang.Long a1, com.talbero.argo.business.reference.EquipType a2) { return null; }

    public java.io.Serializable getEqboiGkey() { return null; }

    public com.talbero.inventory.business.units.EqBaseOrder getEqboiOrder() { return null; }

    public boolean getEqoiAccType() { return false; }

    public java.lang.Object getEqoiCommodity() { return null; }

    public boolean getEqoiEqCondition() { return false; }

    public boolean getEqoiEqGrade() { return false; }

    public com.talbero.argo.business.atoms.EquipNominalHeightEnum getEqoiEqHeight() { return null; }

    public com.talbero.argo.business.reference.Group getEqoiEqIsoGroup() { return null; }

    public boolean getEqoiEqMaterial() { return false; }

    public com.talbero.argo.business.atoms.EquipNominalLengthEnum getEqoiEqSize() { return null; }

    public boolean getEqoiFtr() { return false; }

    public java.lang.Object getEqoiGrossWeight() { return null; }

    public boolean getEqoiIsOog() { return false; }

    public java.lang.Object getEqoiQty() { return null; }

    public boolean getEqoiReceiveLimit() { return false; }

    public com.talbero.framework.util.ValueHolder getEqoiReeferVao() { return null; }

    public boolean getEqoiSampleEquipType() { return false; }

    public java.lang.String getEqoiSerialRanges() { return null; }

    public java.lang.Object getEqoiTally() { return null; }

    public boolean getEqoiTallyLimit() { return false; }

    public java.lang.Object getEqoiTallyReceive() { return null; }

    public boolean getEqoiTempRequired() { return false; }

    public java.lang.Object getPrimaryKey() { return null; }

    public com.talbero.inventory.business.units.ReeferRqmnts getReeferRqmnts() { return null; }

    public java.lang.Object hasReeferRequirements() { return null; }

    public boolean isHazardous() { return false; }

    public static com.talbero.orders.business.eqorders.EquipmentOrderItem resolveEqoiFromEqboi(com.talbero.inventory.business.units.EqBaseOrderItem a0) { return null; }

    public void validateUnitEquipmentConformsToOrderItem(com.talbero.inventory.business.units.UnitEquipment a0, com.talbero.orders.business.atoms.EqTypeGroupKindEnum a1) {}
}
