// Stand-in for the host platform's com.talbero.argo.business.reference.Equipment: a stored piece of equipment (id, class, type, operator, owner, state) holding only the members the module calls.
package com.talbero.argo.business.reference;

public class Equipment extends com.talbero.framework.persistence.HibernatingEntity {

    private java.lang.Long eqGkey;
    private java.lang.String eqIdFull;
    private com.talbero.argo.business.atoms.EquipClassEnum eqClass;
    private com.talbero.argo.business.reference.EquipType eqEquipType;
    private com.talbero.argo.business.atoms.EquipMaterialEnum eqMaterial;
    private com.talbero.argo.business.reference.ScopedBizUnit eqOperator;
    private com.talbero.argo.business.reference.ScopedBizUnit eqOwner;
    private java.lang.Double eqTareWeightKg;
    private java.lang.Double eqSafeWeightKg;
    private java.lang.String eqCscExpiration;
    private java.util.Date eqBuildDate;
    /** New equipment is active. */
    private com.talbero.framework.business.atoms.LifeCycleStateEnum eqLifeCycleState = com.talbero.framework.business.atoms.LifeCycleStateEnum.ACTIVE;

    /**
     * @return the stored equipment of that full id, of any class, or null
     */
    public static com.talbero.argo.business.reference.Equipment findEquipment(java.lang.String a0) {
        return findEquipment(a0, Equipment.class);
    }

    /**
     * @return the stored equipment of that class and full id (ids compare without case), or null
     */
    protected static <T extends Equipment> T findEquipment(java.lang.String inId, java.lang.Class<T> inClass) {
        if (inId == null) {
            return null;
        }
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName(inClass.getSimpleName())) {
            Equipment eq = (Equipment) o;
            if (inId.equalsIgnoreCase(eq.eqIdFull)) {
                return inClass.cast(eq);
            }
        }
        return null;
    }

    /**
     * Fills a new piece of equipment (id in upper case, class, the type of that id, made for that class when
     * unknown) and stores it.
     */
    protected static <T extends Equipment> T create(T inEq, java.lang.String inId, java.lang.String inTypeId,
                                                    com.talbero.argo.business.atoms.EquipClassEnum inClass) {
        Equipment eq = inEq;
        eq.eqIdFull = inId.trim().toUpperCase();
        eq.eqClass = inClass;
        if (inTypeId != null) {
            eq.eqEquipType = com.talbero.argo.business.reference.EquipType.findEquipType(inTypeId);
            if (eq.eqEquipType == null) {
                eq.eqEquipType = com.talbero.argo.business.reference.EquipType.createEquipType(inTypeId);
                eq.eqEquipType.setEqtypClass(inClass);
            }
        }
        com.talbero.framework.persistence.HibernateApi.getInstance().save(eq);
        return inEq;
    }

    public java.io.Serializable getPrimaryKey() { return eqGkey; }

    public java.lang.Long getEqGkey() { return eqGkey; }

    public void setEqGkey(java.lang.Long a0) { eqGkey = a0; }

    public com.talbero.argo.business.atoms.EquipClassEnum getEqClass() { return eqClass; }

    public java.lang.String getEqCscExpiration() { return eqCscExpiration; }

    public com.talbero.argo.business.reference.EquipType getEqEquipType() { return eqEquipType; }

    /**
     * @return the height of the equipment's type in millimetres: the one it was stored with, else its nominal height
     * (rounded), null where it has none
     */
    public java.lang.Long getEqHeightMm() {
        if (eqEquipType != null && eqEquipType.getEqtypHeightMm() != null) {
            return eqEquipType.getEqtypHeightMm();
        }
        com.talbero.argo.business.atoms.EquipNominalHeightEnum height = eqEquipType == null ? null : eqEquipType.getEqtypNominalHeight();
        double mm = height == null ? 0.0 : height.getValueInUnits(com.talbero.framework.business.atoms.LengthUnitEnum.MILLIMETERS);
        return mm > 0.0 ? java.lang.Long.valueOf(java.lang.Math.round(mm)) : null;
    }

    public java.lang.String getEqIdFull() { return eqIdFull; }

    public void setEqIdFull(java.lang.String a0) { eqIdFull = a0; }

    /**
     * @return the owner's prefix: the letters the id starts with
     */
    public java.lang.String getEqIdPrefix() {
        if (eqIdFull == null) {
            return null;
        }
        int i = 0;
        while (i < eqIdFull.length() && Character.isLetter(eqIdFull.charAt(i))) {
            i++;
        }
        return eqIdFull.substring(0, i);
    }

    public com.talbero.argo.business.reference.Group getEqIsoGroup() { return null; }

    /**
     * @return the values of the equipment's properties, with its sizes (EQ_LENGTH_MM, EQ_HEIGHT_MM)
     */
    @Override
    public com.talbero.framework.util.ValueObject getValueObject() {
        com.talbero.framework.util.ValueObject vao = super.getValueObject();
        vao.setFieldValue(com.talbero.argo.ArgoRefField.EQ_LENGTH_MM, getEqLengthMm());
        vao.setFieldValue(com.talbero.argo.ArgoRefField.EQ_HEIGHT_MM, getEqHeightMm());
        return vao;
    }

    /**
     * @return the length of the equipment's type in millimetres: the one it was stored with, else its nominal length
     * (rounded), null where it has none
     */
    public java.lang.Long getEqLengthMm() {
        if (eqEquipType != null && eqEquipType.getEqtypLengthMm() != null) {
            return eqEquipType.getEqtypLengthMm();
        }
        com.talbero.argo.business.atoms.EquipNominalLengthEnum length = eqEquipType == null ? null : eqEquipType.getEqtypNominalLength();
        return length == null ? null : java.lang.Long.valueOf(java.lang.Math.round(length.getValueInUnits(com.talbero.framework.business.atoms.LengthUnitEnum.MILLIMETERS)));
    }

    public com.talbero.argo.business.atoms.EquipMaterialEnum getEqMaterial() { return eqMaterial; }

    public java.lang.Double getEqSafeWeightKg() { return eqSafeWeightKg; }

    public java.lang.Double getEqTareWeightKg() { return eqTareWeightKg; }

    public com.talbero.argo.business.reference.ScopedBizUnit getEquipmentOperator() { return eqOperator; }

    /**
     * Sets the operator (EquipmentState.upgradeEqOperator).
     */
    public void setEquipmentOperator(com.talbero.argo.business.reference.ScopedBizUnit a0) { eqOperator = a0; }

    public java.lang.Object getEquipmentOperatorId() { return eqOperator == null ? null : eqOperator.getBzuId(); }

    public com.talbero.argo.business.reference.ScopedBizUnit getEquipmentOwner() { return eqOwner; }

    public java.lang.Object getEquipmentOwnerId() { return eqOwner == null ? null : eqOwner.getBzuId(); }

    /**
     * Sets the owner (EquipmentState.upgradeEqOwner).
     */
    public void setEquipmentOwner(com.talbero.argo.business.reference.ScopedBizUnit a0) { eqOwner = a0; }

    public com.talbero.framework.util.ValueObject getValueObject(com.talbero.framework.metafields.MetafieldIdList a0) { return super.getValueObject(a0); }

    /**
     * Sets the type of that id (made when unknown); a null id keeps the type.
     */
    public void upgradeEqType(java.lang.String a0, com.talbero.argo.business.atoms.DataSourceEnum a1) {
        if (a0 != null) {
            eqEquipType = com.talbero.argo.business.reference.EquipType.findOrCreateEquipType(a0);
        }
    }

    public void upgradeEqCsc(java.lang.String a0, com.talbero.argo.business.atoms.DataSourceEnum a1) { eqCscExpiration = a0; }

    public void upgradeEqBuildDate(java.util.Date a0, com.talbero.argo.business.atoms.DataSourceEnum a1) { eqBuildDate = a0; }

    public java.util.Date getEqBuildDate() { return eqBuildDate; }

    public void upgradeEqTareWeight(java.lang.Double a0, com.talbero.argo.business.atoms.DataSourceEnum a1) {
        if (a0 != null) {
            eqTareWeightKg = a0;
        }
    }

    public java.lang.Object getEqStrengthCode() { return null; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.Long a1) { super.setFieldValue(a0, a1); }

    public void updateEqTareWtKg(double a0) { eqTareWeightKg = a0; }

    public void updateEqSafeWtKg(double a0) { eqSafeWeightKg = a0; }

    public com.talbero.framework.business.atoms.LifeCycleStateEnum getLifeCycleState() { return eqLifeCycleState; }

    public void setLifeCycleState(com.talbero.framework.business.atoms.LifeCycleStateEnum a0) { eqLifeCycleState = a0; }

    public java.lang.Object getEqLifeCycleState() { return eqLifeCycleState; }

    public void purge() { com.talbero.framework.persistence.HibernateApi.getInstance().delete(this); }
}
