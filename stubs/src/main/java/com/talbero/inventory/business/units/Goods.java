// Stand-in for the host platform's com.talbero.inventory.business.units.Goods: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class Goods extends com.talbero.inventory.business.units.GoodsBase {

    public com.talbero.inventory.business.imdg.Hazards ensureGdsHazards() { return null; }

    public com.talbero.argo.business.reference.Commodity getGdsCommodity() { return null; }

    public com.talbero.inventory.business.imdg.Hazards getGdsHazards() { return null; }

    public java.lang.Boolean getGdsIsHazardous() { return null; }

    public com.talbero.inventory.business.units.ReeferRqmnts getGdsReeferRqmnts() { return null; }

    public boolean isManifested() { return false; }

    public void setGoodsHazardVao(com.talbero.framework.util.ValueHolder[] a0) {}

    public void setGoodsHazardVao(java.lang.Object a0) {}

    public java.util.Set<com.talbero.inventory.business.units.GoodsDeclaration> getGdsDeclaration() { return null; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.String a1) {}

    public java.lang.Object getGdsGkey() { return null; }
}
