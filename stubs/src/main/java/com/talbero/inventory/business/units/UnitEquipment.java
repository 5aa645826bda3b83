// Stand-in for the host platform's com.talbero.inventory.business.units.UnitEquipment: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class UnitEquipment extends com.talbero.inventory.business.units.Unit {

    public void attachDamages(com.talbero.inventory.business.units.UnitEquipDamages a0) {}

    public com.talbero.inventory.business.units.EqBaseOrderItem getUeArrivalOrderItem() { return null; }

    public com.talbero.argo.business.reference.EquipCondition getUeConditionID() { return null; }

    public com.talbero.inventory.business.units.UnitEquipDamages getUeDamages() { return null; }

    public com.talbero.inventory.business.units.EqBaseOrderItem getUeDepartureOrderItem() { return null; }

    public com.talbero.argo.business.reference.ScopedBizUnit getUeEqOperator() { return null; }

    public java.lang.Object getUeEqRole() { return null; }

    public com.talbero.argo.business.reference.Equipment getUeEquipment() { return null; }

    public com.talbero.inventory.business.units.EquipmentState getUeEquipmentState() { return null; }

    public java.lang.Object getUeGkey() { return null; }

    public com.talbero.argo.business.reference.EquipGrade getUeGradeID() { return null; }

    public com.talbero.argo.business.reference.MnrStatus getUeMnrStatus() { return null; }

    public com.talbero.inventory.business.units.Unit getUeUnit() { return null; }

    public com.talbero.inventory.business.units.EqBaseOrderItem getUnitDepartureOrderItem() { return null; }

    public boolean hasNotBeenDetached() { return false; }

    public boolean isLiveUnit() { return false; }

    public com.talbero.inventory.business.units.Unit thisUnit() { return null; }

    public java.lang.Object getUeDamageSeverity() { return null; }
}
