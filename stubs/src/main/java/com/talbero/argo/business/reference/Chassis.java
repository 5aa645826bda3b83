// Stand-in for the host platform's com.talbero.argo.business.reference.Chassis: a stored chassis (the equipment of class CHASSIS) holding only the members the module calls.
package com.talbero.argo.business.reference;

public class Chassis extends com.talbero.argo.business.reference.Equipment {

    /**
     * @return a new, stored chassis of that id and type
     * @throws com.talbero.framework.util.BizViolation when the id is blank
     */
    public static com.talbero.argo.business.reference.Chassis createChassis(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.atoms.DataSourceEnum a2) throws com.talbero.framework.util.BizViolation {
        if (a0 == null || a0.trim().isEmpty()) {
            throw com.talbero.framework.util.BizViolation.create(com.talbero.argo.ArgoPropertyKeys.INVALID_CONAINTER_NUMBER, null,
                    com.talbero.argo.business.atoms.EquipClassEnum.CHASSIS, a0);
        }
        return create(new Chassis(), a0, a1, com.talbero.argo.business.atoms.EquipClassEnum.CHASSIS);
    }

    public static com.talbero.argo.business.reference.Chassis findChassis(java.lang.String a0) { return findEquipment(a0, Chassis.class); }

    /**
     * @return the full id of the stored chassis of that id, else the id as given
     */
    public static java.lang.String findFullIdOrPadCheckDigit(java.lang.String a0) {
        Chassis chs = findChassis(a0);
        return chs != null ? chs.getEqIdFull() : a0;
    }

    public static com.talbero.argo.business.reference.Chassis findOrCreateChassis(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.atoms.DataSourceEnum a2) throws com.talbero.framework.util.BizViolation {
        Chassis chs = findChassis(a0);
        return chs != null ? chs : createChassis(a0, a1, a2);
    }
}
