package com.talbero.road.business.model;

import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.road.business.atoms.TrkcStatusEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * 
 * Represents a trucking company who looks after operations of trucks.
 */
public abstract class TruckingCompanyHbr extends ScopedBizUnit implements Serializable {


	// ------------------- Instance Members --------------------

	private TrkcStatusEnum  trkcStatus;
	private String          trkcDocMedium;
	private Date            trkcInsuranceExpiration;
	/**
	 * Boxed Boolean, so besides true and false the value may be null; check for null before
	 * unboxing it.
	 */
	private Boolean         trkcIsExamSiteCarrier;
	private Date            trkcExamAuthExpiration;
	private Boolean         trkcIsSeizedCargoCarrier;
	private Date            trkcSeizedCargoAuthExpiration;
	private String          trkcRefId;
	private EquipmentDeliveryOrder trkcDefaultEdo;
	/**
	 * These are raw sets, so the compiler does not check their element types and every element
	 * must be cast by the reader; trkcDrivers names its element type (the company's driver links).
	 */
	private Set             trkcTrkVisitDtls;
	private Set<TruckCompanyDriver> trkcDrivers;
	private Set             trkcTrucks;
	private Set             trkcLines;

	// ------------------------ Properties ---------------------

	/**
	 * Gets the TrkcStatus status.
	 */
	public TrkcStatusEnum getTrkcStatus() {
		return trkcStatus;
	}

	/**
	 * The setters are protected, so code in other packages can read these fields but not assign
	 * them.
	 */
	protected void setTrkcStatus(final TrkcStatusEnum inStatus) {
		trkcStatus = inStatus;
	}

	public String getTrkcDocMedium() {
		return trkcDocMedium;
	}

	protected void setTrkcDocMedium(String inMedium) {
		trkcDocMedium = inMedium;
	}

	/**
	 * This returns the stored Date instance itself, so changing the returned object changes this
	 * company's value.
	 */
	public Date getTrkcInsuranceExpiration() {
		return trkcInsuranceExpiration;
	}

	protected void setTrkcInsuranceExpiration(Date inInsuranceExp) {
		trkcInsuranceExpiration = inInsuranceExp;
	}

	public Boolean getTrkcIsExamSiteCarrier() {
		return trkcIsExamSiteCarrier;
	}

	protected void setTrkcIsExamSiteCarrier(Boolean inExamSiteCarrier) {
		trkcIsExamSiteCarrier = inExamSiteCarrier;
	}

	public Date getTrkcExamAuthExpiration() {
		return trkcExamAuthExpiration;
	}

	protected void setTrkcExamAuthExpiration(Date inExamAuthExp) {
		trkcExamAuthExpiration = inExamAuthExp;
	}

	public Boolean getTrkcIsSeizedCargoCarrier() {
		return trkcIsSeizedCargoCarrier;
	}

	protected void setTrkcIsSeizedCargoCarrier(Boolean inSeizedCargoCarrier) {
		trkcIsSeizedCargoCarrier = inSeizedCargoCarrier;
	}

	public Date getTrkcSeizedCargoAuthExpiration() {
		return trkcSeizedCargoAuthExpiration;
	}

	protected void setTrkcSeizedCargoAuthExpiration(Date inSeizedCargoAuthExp) {
		trkcSeizedCargoAuthExpiration = inSeizedCargoAuthExp;
	}

	/**
	 * Gets the trkcRefId.
	 * @return the trkcRefId
	 */
	public String getTrkcRefId() {
		return trkcRefId;
	}

	/**
	 * Sets the trkcRefId.
	 * @param trkcRefId the trkcRefId to set
	 */
	protected void setTrkcRefId(String trkcRefId) {
		this.trkcRefId = trkcRefId;
	}

	/**
	 * Gets the default EDO of this trucking company.
	 * @return the default EDO
	 */
	public EquipmentDeliveryOrder getTrkcDefaultEdo() {
		return trkcDefaultEdo;
	}

	protected void setTrkcDefaultEdo(EquipmentDeliveryOrder inDefaultEdo) {
		this.trkcDefaultEdo = inDefaultEdo;
	}

	public Set getTrkcTrkVisitDtls() {
		// This returns the stored set itself, so adding or removing elements through it changes
		// this company's collection.
		return trkcTrkVisitDtls;
	}

	protected void setTrkcTrkVisitDtls(Set inTrkVisitDtls) {
		this.trkcTrkVisitDtls = inTrkVisitDtls;
	}

	public Set getTrkcDrivers() {
		return trkcDrivers;
	}

	protected void setTrkcDrivers(Set inDrivers) {
		this.trkcDrivers = inDrivers;
	}

	public Set getTrkcTrucks() {
		return trkcTrucks;
	}

	protected void setTrkcTrucks(Set inTrucks) {
		this.trkcTrucks = inTrucks;
	}

	public Set getTrkcLines() {
		return trkcLines;
	}

	protected void setTrkcLines(Set inLines) {
		this.trkcLines = inLines;
	}
}
