// Stand-in for the host platform's com.talbero.orders.presentation.EqOrderLovKey: a plain shell holding only the members the module calls.
package com.talbero.orders.presentation;

public class EqOrderLovKey {

    public EqOrderLovKey(java.io.Serializable a0, java.lang.String a1, com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum[] a2) {
        }

    public EqOrderLovKey(java.io.Serializable a0, java.lang.String a1, java.lang.Object a2) {
        }
}
