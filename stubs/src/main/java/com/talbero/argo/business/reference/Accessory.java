// Stand-in for the host platform's com.talbero.argo.business.reference.Accessory: a stored accessory (the equipment of class ACCESSORY) holding only the members the module calls.
package com.talbero.argo.business.reference;

public class Accessory extends com.talbero.argo.business.reference.Equipment {

    /**
     * @return a new, stored accessory of that id and type
     * @throws com.talbero.framework.util.BizViolation when the id is blank
     */
    public static com.talbero.argo.business.reference.Accessory createAccessory(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.atoms.DataSourceEnum a2) throws com.talbero.framework.util.BizViolation {
        if (a0 == null || a0.trim().isEmpty()) {
            throw com.talbero.framework.util.BizViolation.create(com.talbero.argo.ArgoPropertyKeys.INVALID_CONAINTER_NUMBER, null,
                    com.talbero.argo.business.atoms.EquipClassEnum.ACCESSORY, a0);
        }
        return create(new Accessory(), a0, a1, com.talbero.argo.business.atoms.EquipClassEnum.ACCESSORY);
    }

    public static com.talbero.argo.business.reference.Accessory findAccessory(java.lang.String a0) { return findEquipment(a0, Accessory.class); }

    public static com.talbero.argo.business.reference.Accessory resolveAccFromEq(com.talbero.argo.business.reference.Equipment a0) { return a0 instanceof Accessory ? (Accessory) a0 : null; }

    public static com.talbero.argo.business.reference.Accessory findOrCreateAccessory(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.atoms.DataSourceEnum a2) throws com.talbero.framework.util.BizViolation { return null; }
}
