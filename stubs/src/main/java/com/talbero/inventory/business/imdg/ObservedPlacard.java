// Stand-in for the host platform's com.talbero.inventory.business.imdg.ObservedPlacard: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.imdg;

public class ObservedPlacard {

    private com.talbero.inventory.business.imdg.Placard obsplacardPlacard;

    /**
     * Records that placard as observed on the unit.
     */
    public void attachPlacardToUnit(com.talbero.inventory.business.units.Unit a0, com.talbero.inventory.business.imdg.Placard a1) throws com.talbero.framework.util.BizViolation {
        obsplacardPlacard = a1;
        a0.getUnitObservedPlacards().add(this);
    }

    public static void createObservedPlacard(com.talbero.inventory.business.units.Unit a0, java.lang.String a1) {}

    public com.talbero.inventory.business.imdg.Placard getObsplacardPlacard() { return obsplacardPlacard; }
}
