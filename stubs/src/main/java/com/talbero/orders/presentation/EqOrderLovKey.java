// Stand-in for the host platform's com.talbero.orders.presentation.EqOrderLovKey: a plain shell holding only the members the module calls.
package com.talbero.orders.presentation;

/** The key of a line's equipment orders, of some subtypes (all when none are given). */
public class EqOrderLovKey extends com.talbero.framework.presentation.lovs.key.AbstractLovKey {

    public EqOrderLovKey(java.io.Serializable a0, java.lang.String a1, com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum[] a2) {
        _lineGkey = a0;
        _lineId = a1;
        _subTypes = a2 == null ? null : a2.clone();
    }

    public java.lang.String getKey() { return "ordersLov.eqOrdersOfLine"; }

    public java.io.Serializable getLineGkey() { return _lineGkey; }

    public java.lang.String getLineId() { return _lineId; }

    public com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum[] getSubTypes() { return _subTypes == null ? null : _subTypes.clone(); }

    @Override
    public boolean equals(java.lang.Object inOther) {
        return super.equals(inOther) && java.util.Objects.equals(_lineGkey, ((EqOrderLovKey) inOther)._lineGkey)
                && java.util.Arrays.equals(_subTypes, ((EqOrderLovKey) inOther)._subTypes);
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(getKey(), _lineGkey); }

    private final java.io.Serializable _lineGkey;
    private final java.lang.String _lineId;
    private final com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum[] _subTypes;
}
