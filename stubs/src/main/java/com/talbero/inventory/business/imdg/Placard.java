// Stand-in for the host platform's com.talbero.inventory.business.imdg.Placard: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.imdg;

public class Placard {

    public static java.lang.Object createPlacard(java.lang.String a0, java.lang.String a1, double a2) { return null; }

    public static com.talbero.inventory.business.imdg.Placard findPlacard(java.lang.String a0) { return null; }

    public java.lang.Object getPlacardFurtherExplanation() { return null; }

    public boolean getPlacardGkey() { return false; }

    public java.lang.Object getPlacardMinWtKg() { return null; }

    public java.lang.String getPlacardText() { return null; }

    public java.lang.Object getValueObject() { return null; }

    public static com.talbero.inventory.business.imdg.Placard hydrate(java.io.Serializable a0) { return null; }
}
