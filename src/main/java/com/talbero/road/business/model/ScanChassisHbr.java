package com.talbero.road.business.model;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.units.UnitEquipDamages;

import java.io.Serializable;
import java.util.Set;

@SuppressWarnings({"EqualsWhichDoesntCheckParameterClass", "UnusedDeclaration"})
public abstract class ScanChassisHbr extends HibernatingEntity implements Serializable {

	// The gkey serves as the primary key.
	public Serializable getPrimaryKey() {
		return getScanchsGkey();
	}

	// Equality is by gkey only. An unsaved chassis with a null gkey equals only itself.
	public boolean equals(Object other) {
		if (this == other)
			return true;
		Object id = getScanchsGkey();
		if (id == null) {
			return false;
		}
		if (!(other instanceof ScanChassisHbr))
			return false;
		ScanChassisHbr that = (ScanChassisHbr) other;
		return id.equals(that.getScanchsGkey());
	}

	// Uses the identity hash until a gkey is set, then the gkey hash. The hash changes when the
	// gkey is first assigned, so a hash set holding this object before save keeps it under the old
	// hash.
	public int hashCode() {
		Object id = getScanchsGkey();
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}

	// Null until saved; ScanChassis treats null as not yet persisted and saves or throws on that
	// basis.
	private java.lang.Long scanchsGkey;

	public java.lang.Long getScanchsGkey() {
		return scanchsGkey;
	}

	public void setScanchsGkey(java.lang.Long inScanchsGkey) {
		scanchsGkey = inScanchsGkey;
	}

	// A 1-based position in the scan set. createOrUpdateScanChassis matches holder i to sequence i
	// + 1.
	private java.lang.Integer scanchsSeqNbr;

	/**
	 * getScanchsSeqNbr: Sequence number allocated for chassis scanned as part of a scanset
	 * Sequence number allocated for chassis scanned as part of a scanset
	 */
	public java.lang.Integer getScanchsSeqNbr() {
		return scanchsSeqNbr;
	}

	/**
	 * setScanchsSeqNbr: Sequence number allocated for chassis scanned as part of a scanset
	 * @param inScanchsSeqNbr Sequence number allocated for chassis scanned as part of a scanset
	 */
	public void setScanchsSeqNbr(java.lang.Integer inScanchsSeqNbr) {
		scanchsSeqNbr = inScanchsSeqNbr;
	}

	// ScanChassisIterator calls equals on this value, so it must not be null when any scanned
	// container carries a chassis id.
	private java.lang.String scanchsId;

	/**
	 * getScanchsId: Chassis ID
	 * Chassis ID
	 */
	public java.lang.String getScanchsId() {
		return scanchsId;
	}

	/**
	 * setScanchsId: Chassis ID
	 * @param inScanchsId Chassis ID
	 */
	public void setScanchsId(java.lang.String inScanchsId) {
		scanchsId = inScanchsId;
	}

	private java.lang.String scanchsTypeId;

	public java.lang.String getScanchsTypeId() {
		return scanchsTypeId;
	}

	public void setScanchsTypeId(java.lang.String inScanchsTypeId) {
		scanchsTypeId = inScanchsTypeId;
	}

	private java.lang.String scanchsAccId;

	/**
	 * getScanchsAccId: Chassis Accessories ID
	 * Chassis Accessories ID
	 */
	public java.lang.String getScanchsAccId() {
		return scanchsAccId;
	}

	/**
	 * setScanchsAccId: Chassis Accessories ID
	 * @param inScanchsAccId Chassis Accessories ID
	 */
	public void setScanchsAccId(java.lang.String inScanchsAccId) {
		scanchsAccId = inScanchsAccId;
	}

	private java.lang.String scanchsAccType;

	/**
	 * getScanchsAccType: Chassis Accessory Type
	 * Chassis Accessory Type
	 */
	public java.lang.String getScanchsAccType() {
		return scanchsAccType;
	}

	/**
	 * setScanchsAccType: Chassis Accessory Type
	 * @param inScanchsAccType Chassis Accessory Type
	 */
	public void setScanchsAccType(java.lang.String inScanchsAccType) {
		scanchsAccType = inScanchsAccType;
	}

	private java.lang.String scanchsNotes;

	/**
	 * getScanchsNotes: Notes about chassis
	 * Notes about chassis
	 */
	public java.lang.String getScanchsNotes() {
		return scanchsNotes;
	}

	/**
	 * setScanchsNotes: Notes about chassis
	 * @param inScanchsNotes Notes about chassis
	 */
	public void setScanchsNotes(java.lang.String inScanchsNotes) {
		scanchsNotes = inScanchsNotes;
	}

	private java.lang.Boolean scanchsIsChsOwners;

	/**
	 * getScanchsIsChsOwners: Belongs to Chassis Owners?
	 * Belongs to Chassis Owners?
	 */
	public java.lang.Boolean getScanchsIsChsOwners() {
		return scanchsIsChsOwners;
	}

	/**
	 * setScanchsIsChsOwners: Belongs to Chassis Owners?
	 * @param inScanchsIsChsOwners Belongs to Chassis Owners?
	 */
	public void setScanchsIsChsOwners(java.lang.Boolean inScanchsIsChsOwners) {
		scanchsIsChsOwners = inScanchsIsChsOwners;
	}

	// Owning scan set. ScanChassis.create also adds this chassis to the scan set's collection.
	private com.talbero.road.business.model.ScanSet scanchsScanSet;

	public com.talbero.road.business.model.ScanSet getScanchsScanSet() {
		return scanchsScanSet;
	}

	public void setScanchsScanSet(com.talbero.road.business.model.ScanSet inScanchsScanSet) {
		scanchsScanSet = inScanchsScanSet;
	}

	// ScanChassis.attachDamages wraps this setter with a persistence check; calling it directly
	// skips that check.
	private com.talbero.inventory.business.units.UnitEquipDamages scanchsDamage;

	/**
	 * getScanchsDamage: Chassis damages
	 * Chassis damages
	 */
	public com.talbero.inventory.business.units.UnitEquipDamages getScanchsDamage() {
		return scanchsDamage;
	}

	/**
	 * setScanchsDamage: Chassis damages
	 * @param inScanchsDamage Chassis damages
	 */
	public void setScanchsDamage(com.talbero.inventory.business.units.UnitEquipDamages inScanchsDamage) {
		scanchsDamage = inScanchsDamage;
	}

	// Raw set of ScanChassisBundle. ScanChassis.create starts it as an empty HashSet.
	private java.util.Set scanChassisBundles;

	public java.util.Set getScanChassisBundles() {
		return scanChassisBundles;
	}

	public void setScanChassisBundles(java.util.Set inScanChassisBundles) {
		scanChassisBundles = inScanChassisBundles;
	}

}
