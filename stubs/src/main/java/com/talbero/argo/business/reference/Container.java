// Stand-in for the host platform's com.talbero.argo.business.reference.Container: a stored container (the equipment of class CONTAINER) holding only the members the module calls.
package com.talbero.argo.business.reference;

public class Container extends com.talbero.argo.business.reference.Equipment {

    public static com.talbero.argo.business.reference.Container findContainer(java.lang.Object a0) { return a0 == null ? null : findContainer(a0.toString()); }

    /**
     * @return the stored container of that number (the full id, or the id without its check digit), or null
     */
    public static com.talbero.argo.business.reference.Container findContainer(java.lang.String a0) {
        Container ctr = findContainerByFullId(a0);
        if (ctr == null && a0 != null) {
            for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("Container")) {
                Container stored = (Container) o;
                java.lang.String id = stored.getEqIdFull();
                if (id != null && id.length() == a0.length() + 1 && id.regionMatches(true, 0, a0, 0, a0.length())) {
                    return stored;
                }
            }
        }
        return ctr;
    }

    public static com.talbero.argo.business.reference.Container findContainerByFullId(java.lang.String a0) { return findEquipment(a0, Container.class); }

    /**
     * @return the full id of the stored container of that number, else the number as given
     */
    public static java.lang.String findFullIdOrPadCheckDigit(java.lang.String a0) {
        Container ctr = findContainer(a0);
        return ctr != null ? ctr.getEqIdFull() : a0;
    }

    /**
     * @return the stored container of that number, else a new, stored one of that number and type
     * @throws com.talbero.framework.util.BizViolation when the text is no container number
     */
    public static com.talbero.argo.business.reference.Container findOrCreateContainer(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.atoms.DataSourceEnum a2) throws com.talbero.framework.util.BizViolation {
        Container ctr = findContainer(a0);
        if (ctr != null) {
            return ctr;
        }
        if (!isContainerIdValid(a0)) {
            throw com.talbero.framework.util.BizViolation.create(com.talbero.argo.ArgoPropertyKeys.INVALID_CONAINTER_NUMBER, null,
                    com.talbero.argo.business.atoms.EquipClassEnum.CONTAINER, a0);
        }
        return create(new Container(), a0, a1, com.talbero.argo.business.atoms.EquipClassEnum.CONTAINER);
    }

    /**
     * @return the container's own tare weight, else its type's
     */
    public java.lang.Double getBestTareWeightKq() {
        if (getEqTareWeightKg() != null) {
            return getEqTareWeightKg();
        }
        return getEqEquipType() == null ? null : getEqEquipType().getTareWeightKg();
    }

    /**
     * @return the stored containers whose full id is that number (empty when none)
     */
    public static java.util.List getContainersByCtrNbrOnly(java.lang.String a0) {
        java.util.List<Container> containers = new java.util.ArrayList<Container>();
        for (Object entity : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("Container")) {
            Container ctr = (Container) entity;
            if (a0 != null && a0.equals(ctr.getEqIdFull())) {
                containers.add(ctr);
            }
        }
        return containers;
    }

    public java.lang.Object getEqTankRails() { return null; }

    /**
     * @return whether the text can be a container number: 4 to 12 letters and digits, starting with a letter
     */
    public static boolean isContainerIdValid(java.lang.String a0) {
        return a0 != null && a0.matches("[A-Za-z][A-Za-z0-9]{3,11}");
    }

    public boolean isSafeWeightUpdateAllowed() { return false; }

    public boolean isTareWeightUpdateAllowed() { return false; }

    public static java.lang.String padCheckDigit(java.lang.String a0) { return findFullIdOrPadCheckDigit(a0); }

    public static com.talbero.argo.business.reference.Container resolveCtrFromEq(java.lang.Object a0) { return a0 instanceof Container ? (Container) a0 : null; }

    public static Container hydrate(java.io.Serializable a0) { return (Container) com.talbero.framework.persistence.HibernateApi.getInstance().get(Container.class, a0); }

    public static com.talbero.argo.business.reference.Container findOrCreateContainer(java.lang.String a0, com.talbero.argo.business.atoms.DataSourceEnum a1) throws com.talbero.framework.util.BizViolation { return findOrCreateContainer(a0, null, a1); }
}
