// Stand-in for the host platform's com.talbero.inventory.business.imdg.HazardousGoods: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.imdg;

public class HazardousGoods {

    public static com.talbero.inventory.business.imdg.HazardousGoods createOrUpdateHazardousGoods(java.lang.String a0, java.lang.String a1, java.lang.Object a2, com.talbero.inventory.business.imdg.Placard a3, boolean a4) { return null; }
}
