// Stand-in for the host platform's com.talbero.orders.business.EqTypeTriplet: a plain shell holding only the members the module calls.
package com.talbero.orders.business;

public class EqTypeTriplet {

    public com.talbero.argo.business.atoms.EquipNominalHeightEnum getHeight() { return null; }

    public com.talbero.argo.business.reference.Group getIsoGroup() { return null; }

    public com.talbero.argo.business.atoms.EquipNominalLengthEnum getLength() { return null; }
}
