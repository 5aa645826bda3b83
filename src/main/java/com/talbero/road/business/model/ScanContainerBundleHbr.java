package com.talbero.road.business.model;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.units.UnitEquipDamages;

import java.io.Serializable;

/**
 * The Class ScanContainerBundleHbr.
 */
public abstract class ScanContainerBundleHbr extends HibernatingEntity implements Serializable {

    /**
     * The gkey serves both as the persistence key and as the identity used by equals and hashCode.
     */
    @Override
    public Serializable getPrimaryKey() {
        return getScanctrbundleGkey();
    }

    /**
     * @param that ScanContainerBundle
     */
    @Override
    public boolean equals(Object that) {
        // A bundle without a gkey is equal only to itself, so two unsaved bundles never match,
        // even with identical fields.
        if (this == that) {
            return true;
        }

        Object id = getScanctrbundleGkey();
        if (id == null) {
            return false;
        }

        // Any instance of this type or a subclass with the same gkey counts as equal.
        if (!(that instanceof ScanContainerBundleHbr)) {
            return false;
        }
        ScanContainerBundleHbr thatEntity = (ScanContainerBundleHbr) that;

        return id.equals(thatEntity.getScanctrbundleGkey());
    }

    /**
     * Returns a hash code based on this specific identifier.
     */
    @Override
    public int hashCode() {
        // Uses the identity hash until a gkey is assigned and the gkey's hash afterwards, so the
        // value changes when the bundle is saved.
        Object id = getScanctrbundleGkey();
        return (id == null) ? System.identityHashCode(this) : id.hashCode();
    }

    /** Primary key. */
    private Long scanctrbundleGkey;

    /** "Scanned Container Id" field. */
    private String scanctrbundleId;

    /** "Scanned Container Type" field. */
    private String scanctrbundleTypeId;

    /** Owning scanned container. */
    private ScanContainer scanctrbundleScanCtr;

    /** Container "Damages" field. */
    private UnitEquipDamages scanctrbundleDamage;

    /**
    * Returns this field's value.
    * @return the field's value (maybe null)
    */
    public Long getScanctrbundleGkey() {
        return scanctrbundleGkey;
    }

    /**
    * Updates this field with a new value.
    * @param inScanctrbundleGkey - The new value to set (may be null)
    */
    public void setScanctrbundleGkey(Long inScanctrbundleGkey) {
        scanctrbundleGkey = inScanctrbundleGkey;
    }

    /**
    * Returns this field's value.
    * @return the field's value (maybe null)
    */
    public String getScanctrbundleId() {
        return scanctrbundleId;
    }

    /**
    * Updates this field with a new value.
    * @param inScanctrbundleId - The new value to set (may be null)
    */
    public void setScanctrbundleId(String inScanctrbundleId) {
        scanctrbundleId = inScanctrbundleId;
    }

    /**
    * Returns this field's value.
    * @return the field's value (maybe null)
    */
    public String getScanctrbundleTypeId() {
        return scanctrbundleTypeId;
    }

    /**
    * Updates this field with a new value.
    * @param inScanctrbundleTypeId - The new value to set (may be null)
    */
    public void setScanctrbundleTypeId(String inScanctrbundleTypeId) {
        scanctrbundleTypeId = inScanctrbundleTypeId;
    }

    /**
     * Owning container; the bundle's link is set by createScanContainerBundle.
     */
    public ScanContainer getScanctrbundleScanCtr() {
        return scanctrbundleScanCtr;
    }

    /**
     * Sets only this side of the relation. The owner's bundle set is not changed here.
     */
    public void setScanctrbundleScanCtr(ScanContainer inScanctrbundleScanCtr) {
        this.scanctrbundleScanCtr = inScanctrbundleScanCtr;
    }

    /**
    * Returns this field's value.
    * @return the field's value (maybe null)
    */
    public UnitEquipDamages getScanctrbundleDamage() {
        // Damages are attached through ScanContainerBundle.attachDamages, which enforces the gkey
        // precondition.
        return scanctrbundleDamage;
    }

    /**
    * Updates this field with a new value.
    * @param inScanctrbundleDamage - The new value to set (may be null)
    */
    public void setScanctrbundleDamage(UnitEquipDamages inScanctrbundleDamage) {
        scanctrbundleDamage = inScanctrbundleDamage;
    }


}
