// Stand-in for the host platform's com.talbero.argo.business.reference.EquipType: a stored equipment type (id, class; length, height and ISO group read from its ISO code) holding only the members the module calls.
package com.talbero.argo.business.reference;

public class EquipType extends com.talbero.framework.persistence.HibernatingEntity {

    /** The id of the type of equipment whose type is not known. */
    private static final java.lang.String UNKNOWN_ID = "UNKN";

    private java.lang.Long eqtypGkey;
    private java.lang.String eqtypId;
    private com.talbero.argo.business.atoms.EquipClassEnum eqtypClass = com.talbero.argo.business.atoms.EquipClassEnum.CONTAINER;
    private java.lang.String eqtypDescription;
    private java.lang.Double eqtypTareWeightKg;
    /** The type's own length and height in millimetres, where it was stored with them (else its nominal ones apply). */
    private java.lang.Long eqtypLengthMm;
    private java.lang.Long eqtypHeightMm;
    private com.talbero.framework.business.atoms.LifeCycleStateEnum eqtypLifeCycleState = com.talbero.framework.business.atoms.LifeCycleStateEnum.ACTIVE;


    public static com.talbero.argo.business.reference.EquipType findEquipArcheType(java.lang.Object a0, java.lang.Object a1, java.lang.Object a2, com.talbero.argo.business.atoms.EquipClassEnum a3) { return null; }

    public static com.talbero.argo.business.reference.EquipType findEquipType(com.talbero.argo.business.atoms.EquipNominalHeightEnum a0, com.talbero.argo.business.atoms.EquipIsoGroupEnum a1, com.talbero.argo.business.atoms.EquipNominalLengthEnum a2, com.talbero.argo.business.atoms.EquipClassEnum a3) { return null; }

    /**
     * @return the stored type of that id, or null
     */
    public static com.talbero.argo.business.reference.EquipType findEquipType(java.lang.String a0) {
        if (a0 == null) {
            return null;
        }
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("EquipType")) {
            EquipType type = (EquipType) o;
            if (a0.equals(type.eqtypId)) {
                return type;
            }
        }
        return null;
    }

    public static com.talbero.argo.business.reference.EquipType findOrCreateEquipType(java.lang.String a0) {
        EquipType type = findEquipType(a0);
        return type != null ? type : createEquipType(a0);
    }

    public boolean fits20() { return false; }

    public boolean fits24() { return false; }

    public boolean fits30() { return false; }

    public boolean fits40() { return false; }

    public boolean fits45() { return false; }

    public boolean fits48() { return false; }

    public boolean fits53() { return false; }

    public com.talbero.argo.business.reference.EquipType getEqtypArchetype() { return null; }

    /**
     * @return the basic length read from an ISO size-type code's first character ('2' 20 feet, '4' 40 feet), else null
     */
    public com.talbero.xpscache.business.atoms.EquipBasicLengthEnum getEqtypBasicLength() {
        if (eqtypId == null || eqtypId.isEmpty()) {
            return null;
        }
        char size = eqtypId.charAt(0);
        return size == '2' ? com.talbero.xpscache.business.atoms.EquipBasicLengthEnum.BASIC20
                : size == '4' ? com.talbero.xpscache.business.atoms.EquipBasicLengthEnum.BASIC40 : null;
    }

    public com.talbero.argo.business.atoms.EquipClassEnum getEqtypClass() { return eqtypClass; }

    public void setEqtypClass(com.talbero.argo.business.atoms.EquipClassEnum a0) { eqtypClass = a0; }

    public java.lang.String getEqtypDescription() { return eqtypDescription; }

    public java.lang.Long getEqtypGkey() { return eqtypGkey; }

    public void setEqtypGkey(java.lang.Long a0) { eqtypGkey = a0; }

    public java.lang.String getEqtypId() { return eqtypId; }

    /**
     * @return the ISO group read from a size-type code's type character ('G' or an old code's '0'/'1' GP, 'R' or
     * '3'/'4' RE, 'V' VH); CH for a chassis type; else null
     */
    public com.talbero.argo.business.atoms.EquipIsoGroupEnum getEqtypIsoGroup() {
        if (isChassis()) {
            return com.talbero.argo.business.atoms.EquipIsoGroupEnum.CH;
        }
        char type = isoChar(2);
        return type == 'G' || type == '0' || type == '1' ? com.talbero.argo.business.atoms.EquipIsoGroupEnum.GP
                : type == 'R' || type == '3' || type == '4' ? com.talbero.argo.business.atoms.EquipIsoGroupEnum.RE
                : type == 'V' ? com.talbero.argo.business.atoms.EquipIsoGroupEnum.VH : null;
    }

    /**
     * @return the character at that place of the id (an ISO size-type code), or a blank
     */
    private char isoChar(int inIndex) {
        return eqtypId != null && eqtypId.length() > inIndex ? Character.toUpperCase(eqtypId.charAt(inIndex)) : ' ';
    }

    public java.lang.Long getEqtypMilliTeus() { return null; }

    /**
     * @return the nominal height read from a size-type code's second character ('0' 8 feet, '2' 8'6", '5' 9'6", '9' 4
     * feet), NOMNA for another code
     */
    public com.talbero.argo.business.atoms.EquipNominalHeightEnum getEqtypNominalHeight() {
        char height = isoChar(1);
        return height == '0' ? com.talbero.argo.business.atoms.EquipNominalHeightEnum.NOM80
                : height == '2' ? com.talbero.argo.business.atoms.EquipNominalHeightEnum.NOM86
                : height == '5' ? com.talbero.argo.business.atoms.EquipNominalHeightEnum.NOM96
                : height == '9' ? com.talbero.argo.business.atoms.EquipNominalHeightEnum.NOM40 : com.talbero.argo.business.atoms.EquipNominalHeightEnum.NOMNA;
    }

    /**
     * @return the nominal length read from a size-type code's first character ('2' 20 feet, '4' 40 feet, 'L' 45
     * feet), a chassis type's from the feet its id names (CH40), else null
     */
    public com.talbero.argo.business.atoms.EquipNominalLengthEnum getEqtypNominalLength() {
        if (isChassis()) {
            java.util.regex.Matcher feet = java.util.regex.Pattern.compile("\\d\\d").matcher(eqtypId == null ? "" : eqtypId);
            return feet.find() ? com.talbero.argo.business.atoms.EquipNominalLengthEnum.getEnum("NOM" + feet.group()) : null;
        }
        char size = isoChar(0);
        return size == '2' ? com.talbero.argo.business.atoms.EquipNominalLengthEnum.NOM20
                : size == '4' ? com.talbero.argo.business.atoms.EquipNominalLengthEnum.NOM40
                : size == 'L' ? com.talbero.argo.business.atoms.EquipNominalLengthEnum.NOM45 : null;
    }

    public java.lang.Double getEqtypSafeWeightKg() { return null; }

    public java.lang.Object getEqtypTareWeightKg() { return eqtypTareWeightKg; }

    public java.lang.Object getLifeCycleState() { return eqtypLifeCycleState; }

    public java.lang.Double getTareWeightKg() { return eqtypTareWeightKg; }

    public static com.talbero.argo.business.reference.EquipType getUnknownEquipType() { return findOrCreateEquipType(UNKNOWN_ID); }

    public boolean isChassis() { return com.talbero.argo.business.atoms.EquipClassEnum.CHASSIS.equals(eqtypClass); }

    public boolean isOogOk() { return false; }

    public boolean isTemperatureControlled() { return false; }

    public boolean isUnknownType() { return UNKNOWN_ID.equals(eqtypId); }

    /**
     * @return a new, stored container type of that id
     */
    public static com.talbero.argo.business.reference.EquipType createEquipType(java.lang.String a0) {
        EquipType type = new EquipType();
        type.eqtypId = a0;
        com.talbero.framework.persistence.HibernateApi.getInstance().save(type);
        return type;
    }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, com.talbero.argo.business.atoms.EquipNominalHeightEnum a1) {}

    public static com.talbero.argo.business.reference.EquipType updateOrCreateNonStandardType(java.lang.String a0, java.lang.String a1) { return null; }

    public void setTareKg(double a0) { eqtypTareWeightKg = a0; }

    public static com.talbero.argo.business.reference.EquipType createEquipType(java.lang.String a0, com.talbero.argo.business.atoms.EquipClassEnum a1) { return null; }

    public static EquipType hydrate(java.io.Serializable a0) { return (EquipType) com.talbero.framework.persistence.HibernateApi.getInstance().get(EquipType.class, a0); }

    public java.io.Serializable getPrimaryKey() { return eqtypGkey; }

    public void setLengthMm(int a0) { eqtypLengthMm = (long) a0; }

    public java.lang.Long getEqtypLengthMm() { return eqtypLengthMm; }

    public java.lang.Long getEqtypHeightMm() { return eqtypHeightMm; }

    public void setLifeCycleState(com.talbero.framework.business.atoms.LifeCycleStateEnum a0) { eqtypLifeCycleState = a0; }
}
