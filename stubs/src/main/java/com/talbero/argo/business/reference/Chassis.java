// Stand-in for the host platform's com.talbero.argo.business.reference.Chassis: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class Chassis extends com.talbero.argo.business.reference.Equipment {

    public static com.talbero.argo.business.reference.Chassis findChassis(java.lang.String a0) { return null; }

    public static java.lang.String findFullIdOrPadCheckDigit(java.lang.String a0) { return null; }

    public com.talbero.argo.business.reference.EquipType getEqEquipType() { return null; }

    public java.lang.Object getEqGkey() { return null; }

    public java.lang.String getEqIdFull() { return null; }

    public java.lang.Object getEqSafeWeightKg() { return null; }

    public java.lang.Object getEqTareWeightKg() { return null; }

    public boolean getEquipmentOperator() { return false; }

    public java.lang.Object getValueObject() { return null; }
}
