// Stand-in for the host platform's com.talbero.argo.business.reference.Commodity: a stored commodity (id, description, UN number) holding only the members the module calls.
package com.talbero.argo.business.reference;

public class Commodity extends com.talbero.framework.persistence.HibernatingEntity {

    private java.lang.Long cmdyGkey;
    private java.lang.String cmdyId;
    private java.lang.String cmdyDescription;
    private java.lang.String cmdyUnNbr;

    public java.io.Serializable getPrimaryKey() { return cmdyGkey; }

    public void setCmdyGkey(java.lang.Long a0) { cmdyGkey = a0; }

    /**
     * @return the stored commodity of that id, or null
     */
    public static com.talbero.argo.business.reference.Commodity findCommodity(java.lang.String a0) {
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("Commodity")) {
            if (a0 != null && a0.equals(((Commodity) o).cmdyId)) {
                return (Commodity) o;
            }
        }
        return null;
    }

    public java.lang.Long getCmdyGkey() { return cmdyGkey; }

    public java.lang.String getCmdyId() { return cmdyId; }

    public java.lang.Object getCmdyTempMax() { return null; }

    public java.lang.Object getCmdyTempMin() { return null; }

    public java.lang.String getCmdyUnNbr() { return cmdyUnNbr; }

    public java.lang.Object getCmdyVentPct() { return null; }

    public java.lang.Object getLifeCycleState() { return null; }

    public java.lang.Object isHazValidated() { return null; }

    public boolean isTemperatureControlled() { return false; }

    public void validateTempOutOfRange(java.lang.Double a0) throws com.talbero.framework.util.BizViolation {}

    public void validateTempRequired(java.lang.Double a0) throws com.talbero.framework.util.BizViolation {}

    public static com.talbero.argo.business.reference.Commodity findOrCreateCommodity(java.lang.String a0) { return findOrCreateCommodity(a0, null, null); }

    /**
     * @return the stored commodity of that id, else a new, stored one of that id, description and UN number
     */
    public static com.talbero.argo.business.reference.Commodity findOrCreateCommodity(java.lang.String a0, java.lang.String a1, java.lang.String a2) {
        Commodity cmdy = findCommodity(a0);
        if (cmdy == null) {
            cmdy = new Commodity();
            cmdy.cmdyId = a0;
            cmdy.cmdyDescription = a1;
            cmdy.cmdyUnNbr = a2;
            com.talbero.framework.persistence.HibernateApi.getInstance().save(cmdy);
        }
        return cmdy;
    }

    public void updateHazValidated(boolean a0) {}

    public java.lang.Object getCmdyDescription() { return cmdyDescription; }

    public static void createCommodity(java.lang.String a0) { findOrCreateCommodity(a0); }
}
