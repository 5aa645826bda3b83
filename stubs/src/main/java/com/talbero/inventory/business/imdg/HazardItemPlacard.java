// Stand-in for the host platform's com.talbero.inventory.business.imdg.HazardItemPlacard: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.imdg;

public class HazardItemPlacard {

    public static com.talbero.inventory.business.imdg.HazardItemPlacard createHazardItemPlacardEntity(com.talbero.inventory.business.imdg.HazardItem a0) { return null; }

    public java.lang.Object getHzrdipDescription() { return null; }

    public com.talbero.inventory.business.imdg.Placard getHzrdipPlacard() { return null; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, com.talbero.inventory.business.imdg.HazardItem a1) {}

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, com.talbero.inventory.business.imdg.Placard a1) {}

    public java.lang.Object setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.String a1) { return null; }
}
