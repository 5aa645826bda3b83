// Stand-in for the host platform's com.talbero.inventory.business.imdg.HazardItem: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.imdg;

public class HazardItem extends com.talbero.framework.persistence.HibernatingEntity {

    private com.talbero.inventory.business.imdg.ImdgClass hzrdiImdgClass;
    private java.lang.String hzrdiUNnum;

    /**
     * @return a new item of the same class and UN number (belonging to no hazards yet)
     */
    public java.lang.Object deepClone() {
        HazardItem copy = new HazardItem();
        copy.hzrdiImdgClass = hzrdiImdgClass;
        copy.hzrdiUNnum = hzrdiUNnum;
        return copy;
    }

    public java.util.List<com.talbero.inventory.business.imdg.Placard> getAllPlacards() { return null; }

    public java.lang.Object getHzrdiDcLgRef() { return null; }

    public java.lang.Object getHzrdiDeckRestrictions() { return null; }

    public java.lang.Object getHzrdiEMSNumber() { return null; }

    public java.lang.Object getHzrdiERGNumber() { return null; }

    public java.lang.Object getHzrdiEmergencyTelephone() { return null; }

    public java.lang.Object getHzrdiExplosiveClass() { return null; }

    public java.lang.Double getHzrdiFlashPoint() { return null; }

    public java.lang.Long getHzrdiGkey() { return null; }

    public java.lang.Object getHzrdiHazIdUpper() { return null; }

    public com.talbero.inventory.business.imdg.ImdgClass getHzrdiImdgClass() { return hzrdiImdgClass; }

    public com.talbero.framework.util.AtomizedEnum getHzrdiImdgCode() { return null; }

    public java.lang.Object getHzrdiInhalationZone() { return null; }

    public java.lang.Object getHzrdiLtdQty() { return null; }

    public java.lang.Object getHzrdiMFAG() { return null; }

    public java.lang.Object getHzrdiMarinePollutants() { return null; }

    public java.lang.Object getHzrdiMoveMethod() { return null; }

    public com.talbero.framework.util.AtomizedEnum getHzrdiNbrType() { return null; }

    public java.lang.Object getHzrdiNotes() { return null; }

    public java.lang.Object getHzrdiPackageType() { return null; }

    public com.talbero.inventory.business.atoms.HazardPackingGroupEnum getHzrdiPackingGroup() { return null; }

    public java.lang.Object getHzrdiPageNumber() { return null; }

    public java.util.Set getHzrdiPlacardSet() { return null; }

    public java.lang.Object getHzrdiPlannerRef() { return null; }

    public java.lang.Object getHzrdiProperName() { return null; }

    public java.lang.Long getHzrdiQuantity() { return null; }

    public com.talbero.inventory.business.imdg.ImdgClass getHzrdiSecondaryIMO1() { return null; }

    public com.talbero.inventory.business.imdg.ImdgClass getHzrdiSecondaryIMO2() { return null; }

    public java.lang.Object getHzrdiSeq() { return null; }

    public java.lang.Object getHzrdiSubstanceLower() { return null; }

    public java.lang.Object getHzrdiTechName() { return null; }

    public java.lang.String getHzrdiUNnum() { return hzrdiUNnum; }

    public java.lang.Double getHzrdiWeight() { return null; }


    public void updateHzrdiUNnum(java.lang.Object a0) { hzrdiUNnum = a0 == null ? null : a0.toString(); }


    public void addPlacard(com.talbero.inventory.business.imdg.HazardItemPlacard a0) {}

    /**
     * @return a new item of that class and UN number, added to the hazards
     */
    public static com.talbero.inventory.business.imdg.HazardItem createHazardItemEntity(com.talbero.inventory.business.imdg.Hazards a0, com.talbero.inventory.business.imdg.ImdgClass a1, java.lang.String a2) {
        HazardItem item = new HazardItem();
        item.hzrdiImdgClass = a1;
        item.hzrdiUNnum = a2;
        a0.addHazardItem(item);
        return item;
    }

    public java.io.Serializable getPrimaryKey() { return getHzrdiGkey(); }
}
