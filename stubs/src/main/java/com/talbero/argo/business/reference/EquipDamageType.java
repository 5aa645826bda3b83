// Stand-in for the host platform's com.talbero.argo.business.reference.EquipDamageType: a stored damage type (id, description, equipment class) holding only the members the module calls.
package com.talbero.argo.business.reference;

public class EquipDamageType extends com.talbero.framework.persistence.HibernatingEntity {

    private java.lang.Long eqdmgtypGkey;
    private java.lang.String eqdmgtypId;
    private java.lang.String eqdmgtypDescription;
    private com.talbero.argo.business.atoms.EquipClassEnum eqdmgtypEqClass;
    private com.talbero.framework.business.atoms.LifeCycleStateEnum eqdmgtypLifeCycleState = com.talbero.framework.business.atoms.LifeCycleStateEnum.ACTIVE;

    /**
     * @return the stored type of that id and equipment class, or null
     */
    public static com.talbero.argo.business.reference.EquipDamageType findEquipDamageType(java.lang.String a0, com.talbero.argo.business.atoms.EquipClassEnum a1) {
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("EquipDamageType")) {
            EquipDamageType type = (EquipDamageType) o;
            if (a0 != null && a0.equals(type.eqdmgtypId) && (a1 == null || a1.equals(type.eqdmgtypEqClass))) {
                return type;
            }
        }
        return null;
    }

    /**
     * @return the stored type of that id and class, else a new, stored one with that description
     */
    public static com.talbero.argo.business.reference.EquipDamageType findOrCreateEquipDamageType(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.atoms.EquipClassEnum a2) {
        EquipDamageType type = findEquipDamageType(a0, a2);
        if (type == null && a0 != null) {
            type = new EquipDamageType();
            type.eqdmgtypId = a0;
            type.eqdmgtypDescription = a1;
            type.eqdmgtypEqClass = a2;
            com.talbero.framework.persistence.HibernateApi.getInstance().save(type);
        }
        return type;
    }

    public java.lang.Object getEqdmgtypDescription() { return eqdmgtypDescription; }

    public com.talbero.argo.business.atoms.EquipClassEnum getEqdmgtypEqClass() { return eqdmgtypEqClass; }

    public java.io.Serializable getEqdmgtypGkey() { return eqdmgtypGkey; }

    public void setEqdmgtypGkey(java.lang.Long a0) { eqdmgtypGkey = a0; }

    public java.lang.String getEqdmgtypId() { return eqdmgtypId; }

    public java.io.Serializable getPrimaryKey() { return eqdmgtypGkey; }

    public void setLifeCycleState(com.talbero.framework.business.atoms.LifeCycleStateEnum a0) { eqdmgtypLifeCycleState = a0; }
}
