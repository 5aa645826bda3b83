// Stand-in for the host platform's com.talbero.argo.business.reference.Accessory: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class Accessory {

    public com.talbero.argo.business.reference.EquipType getEqEquipType() { return null; }

    public java.lang.String getEqIdFull() { return null; }

    public static java.lang.Object resolveAccFromEq(com.talbero.argo.business.reference.Equipment a0) { return null; }
}
