// Stand-in for the host platform's com.talbero.inventory.business.units.UnitEquipment: a stored piece of equipment of a unit, in its role there, holding only the members the module calls.
package com.talbero.inventory.business.units;

public class UnitEquipment extends com.talbero.inventory.business.units.Unit {

    private java.lang.Long ueGkey;
    private com.talbero.inventory.business.units.Unit ueUnit;
    private com.talbero.argo.business.reference.Equipment ueEquipment;
    private com.talbero.inventory.business.atoms.EqUnitRoleEnum ueEqRole;
    private java.util.Date ueDetachTime;
    private com.talbero.inventory.business.units.EqBaseOrderItem ueArrivalOrderItem;
    private com.talbero.inventory.business.units.EqBaseOrderItem ueDepartureOrderItem;
    private com.talbero.inventory.business.units.UnitEquipDamages ueDamages;

    protected UnitEquipment() {
    }

    /**
     * The equipment in that role on the unit.
     */
    public UnitEquipment(com.talbero.inventory.business.units.Unit inUnit, com.talbero.argo.business.reference.Equipment inEq,
                         com.talbero.inventory.business.atoms.EqUnitRoleEnum inRole) {
        ueUnit = inUnit;
        ueEquipment = inEq;
        ueEqRole = inRole;
    }

    public java.io.Serializable getPrimaryKey() { return ueGkey; }

    /**
     * @return whether the equipment is a chassis
     */
    public boolean isChassis() { return ueEquipment instanceof com.talbero.argo.business.reference.Chassis; }

    /**
     * @return whether the equipment is a container
     */
    public boolean isContainer() { return ueEquipment instanceof com.talbero.argo.business.reference.Container; }

    public void setUeGkey(java.lang.Long a0) { ueGkey = a0; }

    /**
     * Takes the equipment off its unit (now).
     */
    public void detachFromUnit() {
        if (ueDetachTime == null) {
            ueDetachTime = new java.util.Date();
        }
    }

    public java.util.Date getUeDetachTime() { return ueDetachTime; }

    public void setUeDepartureOrderItem(com.talbero.inventory.business.units.EqBaseOrderItem a0) { ueDepartureOrderItem = a0; }

    public void setUeArrivalOrderItem(com.talbero.inventory.business.units.EqBaseOrderItem a0) { ueArrivalOrderItem = a0; }


    public void attachDamages(com.talbero.inventory.business.units.UnitEquipDamages a0) { ueDamages = a0; }

    public com.talbero.inventory.business.units.EqBaseOrderItem getUeArrivalOrderItem() { return ueArrivalOrderItem; }

    public com.talbero.argo.business.reference.EquipCondition getUeConditionID() { return null; }

    public com.talbero.inventory.business.units.UnitEquipDamages getUeDamages() { return ueDamages; }

    public com.talbero.inventory.business.units.EqBaseOrderItem getUeDepartureOrderItem() { return ueDepartureOrderItem; }

    public com.talbero.argo.business.reference.ScopedBizUnit getUeEqOperator() { return ueEquipment == null ? null : ueEquipment.getEquipmentOperator(); }

    public java.lang.Object getUeEqRole() { return ueEqRole; }

    public com.talbero.argo.business.reference.Equipment getUeEquipment() { return ueEquipment; }

    public com.talbero.inventory.business.units.EquipmentState getUeEquipmentState() { return null; }

    public java.lang.Long getUeGkey() { return ueGkey; }

    public com.talbero.argo.business.reference.EquipGrade getUeGradeID() { return null; }

    public com.talbero.argo.business.reference.MnrStatus getUeMnrStatus() { return null; }

    public com.talbero.inventory.business.units.Unit getUeUnit() { return ueUnit; }

    public com.talbero.inventory.business.units.EqBaseOrderItem getUnitDepartureOrderItem() { return ueDepartureOrderItem; }

    public boolean hasNotBeenDetached() { return ueDetachTime == null; }

    public boolean isLiveUnit() { return ueUnit != null && ueUnit.isLiveUnit(); }

    public com.talbero.inventory.business.units.Unit thisUnit() { return ueUnit; }

    public java.lang.Object getUeDamageSeverity() { return null; }
}
