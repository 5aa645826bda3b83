/*
 * Holds the persisted fields of a chassis bundle as plain getters and setters, including its link
 * to the parent ScanChassis and its damages. Identity rests on the gkey, so equality and hash code
 * change once the gkey is assigned.
 */
package com.talbero.road.business.model;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.units.UnitEquipDamages;

import java.io.Serializable;

@SuppressWarnings({"EqualsWhichDoesntCheckParameterClass", "UnusedDeclaration"})
public abstract class ScanChassisBundleHbr extends HibernatingEntity implements Serializable {

	// The gkey also serves as the primary key.
	public Serializable getPrimaryKey() {
		return getScanchsbundleGkey();
	}

	// Two distinct objects are equal only when both carry the same non-null gkey, so an object
	// without a gkey equals only itself. The instanceof check also accepts any subclass.
	public boolean equals(Object other) {
		if (this == other)
			return true;
		Object id = getScanchsbundleGkey();
		if (id == null) {
			return false;
		}
		if (!(other instanceof ScanChassisBundleHbr))
			return false;
		ScanChassisBundleHbr that = (ScanChassisBundleHbr) other;
		return id.equals(that.getScanchsbundleGkey());
	}

	// Without a gkey the identity hash is used. When the gkey is set the hash changes, so a bundle
	// put into a hash set before that point stays filed under its old hash.
	public int hashCode() {
		Object id = getScanchsbundleGkey();
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}

	private java.lang.Long scanchsbundleGkey;

	public java.lang.Long getScanchsbundleGkey() {
		return scanchsbundleGkey;
	}

	public void setScanchsbundleGkey(java.lang.Long inScanchsbundleGkey) {
		scanchsbundleGkey = inScanchsbundleGkey;
	}

	private java.lang.String scanchsbundleId;

	/**
	 * getScanchsbundleId: Chassis Bundle ID
	 * Chassis Bundle ID
	 */
	public java.lang.String getScanchsbundleId() {
		return scanchsbundleId;
	}

	/**
	 * setScanchsbundleId: Chassis Bundle ID
	 * @param inScanchsbundleId Chassis Bundle ID
	 */
	public void setScanchsbundleId(java.lang.String inScanchsbundleId) {
		scanchsbundleId = inScanchsbundleId;
	}

	private java.lang.String scanchsbundleTypeId;

	public java.lang.String getScanchsbundleTypeId() {
		return scanchsbundleTypeId;
	}

	public void setScanchsbundleTypeId(java.lang.String inScanchsbundleTypeId) {
		scanchsbundleTypeId = inScanchsbundleTypeId;
	}

	// Back-reference to the owning chassis. createScanChassisBundle sets it at the same moment it
	// adds the bundle to the parent's set.
	private com.talbero.road.business.model.ScanChassis scanchsbundleScanChs;

	public com.talbero.road.business.model.ScanChassis getScanchsbundleScanChs() {
		return scanchsbundleScanChs;
	}

	public void setScanchsbundleScanChs(com.talbero.road.business.model.ScanChassis inScanchsbundleScanChs) {
		scanchsbundleScanChs = inScanchsbundleScanChs;
	}

	private com.talbero.inventory.business.units.UnitEquipDamages scanchsbundleDamage;

	/**
	 * getScanchsbundleDamage: Chassis Bundle damages
	 * Chassis Bundle damages
	 */
	public com.talbero.inventory.business.units.UnitEquipDamages getScanchsbundleDamage() {
		return scanchsbundleDamage;
	}

	/**
	 * setScanchsbundleDamage: Chassis Bundle damages
	 * @param inScanchsbundleDamage Chassis Bundle damages
	 */
	public void setScanchsbundleDamage(com.talbero.inventory.business.units.UnitEquipDamages inScanchsbundleDamage) {
		scanchsbundleDamage = inScanchsbundleDamage;
	}

}
