// Stand-in for the host platform's com.talbero.argo.business.reference.EqComponent: a stored equipment component (id, description, equipment class) holding only the members the module calls.
package com.talbero.argo.business.reference;

public class EqComponent extends com.talbero.framework.persistence.HibernatingEntity {

    private java.lang.Long eqcmpGkey;
    private java.lang.String eqcmpId;
    private java.lang.String eqcmpDescription;
    private com.talbero.argo.business.atoms.EquipClassEnum eqcmpEqClass;
    private com.talbero.framework.business.atoms.LifeCycleStateEnum eqcmpLifeCycleState = com.talbero.framework.business.atoms.LifeCycleStateEnum.ACTIVE;

    /**
     * @return the stored component of that id and equipment class, or null
     */
    public static com.talbero.argo.business.reference.EqComponent findEqComponent(java.lang.String a0, com.talbero.argo.business.atoms.EquipClassEnum a1) {
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("EqComponent")) {
            EqComponent component = (EqComponent) o;
            if (a0 != null && a0.equals(component.eqcmpId) && (a1 == null || a1.equals(component.eqcmpEqClass))) {
                return component;
            }
        }
        return null;
    }

    public java.lang.String getEqcmpDescription() { return eqcmpDescription; }

    public java.lang.String getEqcmpId() { return eqcmpId; }

    public java.lang.Long getEqcmpGkey() { return eqcmpGkey; }

    public void setEqcmpGkey(java.lang.Long a0) { eqcmpGkey = a0; }

    /**
     * @return the stored component of that id and class, else a new, stored one with that description
     */
    public static com.talbero.argo.business.reference.EqComponent findOrCreateEqComponent(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.atoms.EquipClassEnum a2) {
        EqComponent component = findEqComponent(a0, a2);
        if (component == null && a0 != null) {
            component = new EqComponent();
            component.eqcmpId = a0;
            component.eqcmpDescription = a1;
            component.eqcmpEqClass = a2;
            com.talbero.framework.persistence.HibernateApi.getInstance().save(component);
        }
        return component;
    }

    public java.io.Serializable getPrimaryKey() { return eqcmpGkey; }

    public void setLifeCycleState(com.talbero.framework.business.atoms.LifeCycleStateEnum a0) { eqcmpLifeCycleState = a0; }
}
