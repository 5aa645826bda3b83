// Stand-in for the host platform's com.talbero.inventory.business.imdg.Placard: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.imdg;

public class Placard extends com.talbero.framework.persistence.HibernatingEntity {

    private java.lang.Long placardGkey;

    private java.lang.String placardText;

    public java.io.Serializable getPrimaryKey() { return placardGkey; }

    /**
     * @return a new, stored placard of that text
     */
    public static com.talbero.inventory.business.imdg.Placard createPlacard(java.lang.String a0, java.lang.String a1, java.lang.Number a2) {
        Placard placard = new Placard();
        placard.placardText = a0;
        com.talbero.framework.persistence.HibernateApi.getInstance().save(placard);
        return placard;
    }

    /**
     * @return the stored placard of that text, or null
     */
    public static com.talbero.inventory.business.imdg.Placard findPlacard(java.lang.String a0) {
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("Placard")) {
            if (a0 != null && a0.equals(((Placard) o).placardText)) {
                return (Placard) o;
            }
        }
        return null;
    }

    public java.lang.Object getPlacardFurtherExplanation() { return null; }

    public java.lang.Long getPlacardGkey() { return placardGkey; }

    protected void setPlacardGkey(java.lang.Long inPlacardGkey) { placardGkey = inPlacardGkey; }

    public java.lang.Object getPlacardMinWtKg() { return null; }

    public java.lang.String getPlacardText() { return placardText; }

    public void setPlacardText(java.lang.String inPlacardText) { placardText = inPlacardText; }

    public static com.talbero.inventory.business.imdg.Placard hydrate(java.io.Serializable a0) { return (Placard) com.talbero.framework.persistence.HibernateApi.getInstance().get(Placard.class, a0); }

    public java.lang.Object getNaturalKey() { return null; }
}
