// Stand-in for the host platform's com.talbero.inventory.business.imdg.HazardItemPlacard: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.imdg;

public class HazardItemPlacard {

    public java.lang.Object getHzrdipDescription() { return null; }

    public com.talbero.inventory.business.imdg.Placard getHzrdipPlacard() { return null; }
}
