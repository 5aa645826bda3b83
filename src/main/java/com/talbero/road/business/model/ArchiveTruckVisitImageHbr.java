/*
 * Holds the stored columns of an archived truck visit image record as plain fields with getters
 * and setters, for a Hibernate-backed subclass to extend. Identity rests only on the key
 * arTvimgGkey. getPrimaryKey returns it, and equals and hashCode compare and hash it. Until that
 * key is set, an instance equals only itself and hashes by identity, so two unsaved instances are
 * never equal. The facility and the archived truck visit are held as object references beside the
 * scalar fields, and neither takes part in equality.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.model.Facility;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

/**
 *
 * This is a hibernate backed object.
 */

public abstract class ArchiveTruckVisitImageHbr extends HibernatingEntity implements Serializable {

	public Serializable getPrimaryKey() {
		return getArTvimgGkey();
	}
	
	/**
	 * Two instances are equal only when this one has a non-null key and the other is an
	 * ArchiveTruckVisitImageHbr whose key equals it. For example, two objects with key 42 are
	 * equal even if every other field differs. The instanceof check accepts any subclass, so
	 * subclass instances also compare by key alone.
	 */
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		// Reading the key before the type check means an unsaved instance returns false for any
		// other object, whatever its type.
		Object id = getArTvimgGkey();
		if (id == null) {
			return false;
		}
		if (!(other instanceof ArchiveTruckVisitImageHbr)) {
			return false;
		}
		ArchiveTruckVisitImageHbr that = (ArchiveTruckVisitImageHbr)other;
		return id.equals(that.getArTvimgGkey());
	}
	
	/**
	 * Kept consistent with equals: a saved instance hashes by its key, an unsaved one by identity.
	 * The hash therefore changes once a key is assigned, so an instance added to a hash-based set
	 * before its key is set may not be found there afterwards.
	 */
	public int hashCode() {
		Object id = getArTvimgGkey();
		return (id == null) ? System.identityHashCode(this) : id.hashCode();
	}

	public Long getArTvimgGkey() {
		return arTvimgGkey;
	}

	public void setArTvimgGkey(Long tvimgGkey) {
		this.arTvimgGkey = tvimgGkey;
	}

	public String getArTvimgCreator() {
		return arTvimgCreator;
	}

	public void setArTvimgCreator(String tvimgCreator) {
		this.arTvimgCreator = tvimgCreator;
	}

	public Date getArTvimgCreated() {
		return arTvimgCreated;
	}

	public void setArTvimgCreated(Date tvimgCreated) {
		this.arTvimgCreated = tvimgCreated;
	}

	public String getArTvimgChanger() {
		return arTvimgChanger;
	}

	public void setArTvimgChanger(String tvimgChanger) {
		this.arTvimgChanger = tvimgChanger;
	}

	public Date getArTvimgChanged() {
		return arTvimgChanged;
	}

	public void setArTvimgChanged(Date tvimgChanged) {
		this.arTvimgChanged = tvimgChanged;
	}

	public String getArTvimgId() {
		return arTvimgId;
	}

	public void setArTvimgId(String tvimgId) {
		this.arTvimgId = tvimgId;
	}

	public String getArTvimgUrl() {
		return arTvimgUrl;
	}

	public void setArTvimgUrl(String tvimgUrl) {
		this.arTvimgUrl = tvimgUrl;
	}

	public String getArTvimgGateId() {
		return arTvimgGateId;
	}

	public void setArTvimgGateId(String tvimgGateId) {
		this.arTvimgGateId = tvimgGateId;
	}

	public String getArTvimgStageId() {
		return arTvimgStageId;
	}

	public void setArTvimgStageId(String tvimgStageId) {
		this.arTvimgStageId = tvimgStageId;
	}

	public String getArTvimgLaneId() {
		return arTvimgLaneId;
	}

	public void setArTvimgLaneId(String tvimgLaneId) {
		this.arTvimgLaneId = tvimgLaneId;
	}

	public String getArTvimgExchangeAreaId() {
		return arTvimgExchangeAreaId;
	}

	public void setArTvimgExchangeAreaId(String tvimgExchangeAreaId) {
		this.arTvimgExchangeAreaId = tvimgExchangeAreaId;
	}

	public String getArTvimgSetId() {
		return arTvimgSetId;
	}

	public void setArTvimgSetId(String tvimgSetId) {
		this.arTvimgSetId = tvimgSetId;
	}

	public String getArTvimgSubject() {
		return arTvimgSubject;
	}

	public void setArTvimgSubject(String tvimgSubject) {
		this.arTvimgSubject = tvimgSubject;
	}

	public Date getArTvimgCaptured() {
		return arTvimgCaptured;
	}

	public void setArTvimgCaptured(Date tvimgCaptured) {
		this.arTvimgCaptured = tvimgCaptured;
	}

	/**
	 * Separate from arTvimgGkey; equals, hashCode and getPrimaryKey ignore it.
	 */
	public Long getArTvimgOriginalGkey() {
		return arTvimgOriginalGkey;
	}

	public void setArTvimgOriginalGkey(Long tvimgOriginalGkey) {
		this.arTvimgOriginalGkey = tvimgOriginalGkey;
	}

	public Date getArTvimgArchiveDate() {
		return arTvimgArchiveDate;
	}

	public void setArTvimgArchiveDate(Date tvimgArchiveDate) {
		this.arTvimgArchiveDate = tvimgArchiveDate;
	}

	public Facility getArTvimgFacility() {
		return arTvimgFacility;
	}

	public void setArTvimgFacility(Facility tvimgFacility) {
		this.arTvimgFacility = tvimgFacility;
	}

	public ArchiveTruckVisitDetails getArTvimgArTruckVisit() {
		return arTvimgArTruckVisit;
	}

	public void setArTvimgArTruckVisit(ArchiveTruckVisitDetails tvimgArTruckVisit) {
		this.arTvimgArTruckVisit = tvimgArTruckVisit;
	}

	/**
	 * The only field read by getPrimaryKey, equals and hashCode; it stays null until
	 * setArTvimgGkey assigns it.
	 */
	private Long 					arTvimgGkey;
	private String					arTvimgCreator;
	private Date					arTvimgCreated;
	private String					arTvimgChanger;
	private Date					arTvimgChanged;
	private String					arTvimgId;
	private String					arTvimgUrl;
	private String					arTvimgGateId;
	private String					arTvimgStageId;
	private String					arTvimgLaneId;
	private String					arTvimgExchangeAreaId;
	private String					arTvimgSetId;
	private String					arTvimgSubject;
	private Date					arTvimgCaptured;
	private Long					arTvimgOriginalGkey;
	private Date					arTvimgArchiveDate;
	/**
	 * Stored as object references, so each setter keeps the given object as is rather than a key.
	 */
	private Facility				arTvimgFacility;
	private ArchiveTruckVisitDetails			arTvimgArTruckVisit;
}
