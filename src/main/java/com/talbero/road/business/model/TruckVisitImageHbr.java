/*
 * Holds the persisted state of a truck visit image: its external id and URL, capture time and
 * location, facility and owning truck visit. Each field has a getter, and every setter is
 * protected except those for the set id and subject. TruckVisitImage fills these fields through
 * the protected setters when it creates, looks up or places an image. Identity rests on the
 * generated gkey: getPrimaryKey, equals and hashCode all read it, and fall back to object identity
 * while it is null.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Lane;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

public abstract class TruckVisitImageHbr extends HibernatingEntity implements Serializable {

	public TruckVisitImageHbr() {
	}

	public Serializable getPrimaryKey() {
		return getTvimgGkey();
	}

	/**
	 * Identity. We use the gkey if available; otherwise, use default java identity.
	 */
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		// An instance without a gkey equals only itself, while two distinct instances that both
		// carry gkey 42 are equal even if they were loaded separately.
		Object id = getTvimgGkey();
		if (id == null) {
			return false;
		}
		if (!(other instanceof TruckVisitImageHbr)) {
			return false;
		}
		TruckVisitImageHbr that = (TruckVisitImageHbr) other;
		return id.equals(that.getTvimgGkey());
	}

	/**
	 * Returns the identity hash until a gkey is assigned and the gkey's hash afterwards, which
	 * keeps it in step with equals; the value therefore changes at the moment the gkey is set.
	 */
	public int hashCode() {
		Object id = getTvimgGkey();
		if (id == null) {
			return System.identityHashCode(this);
		}
		return id.hashCode();
	}

	private Long tvimgGkey;

	private String tvimgCreator;
	private Date tvimgCreated;
	private String tvimgChanger;
	private Date tvimgChanged;

	/**
	 * TruckVisitImage.findById looks this up together with the owning truck visit, or with a null
	 * owner when searching for an unowned image.
	 */
	private String tvimgId;
	/**
	 * TruckVisitImage.findOrCreate overwrites this with the latest URL, and the capture time with
	 * the latest value, on every call, even when the image already existed.
	 */
	private String tvimgUrl;

	/**
	 * Taken from the gate position's effective stage id.
	 */
	private String tvimgStageId;

	// Legacy lane and exchange area references, kept as raw keys
	private Long tvimgLaneDeprecated;
	private Long tvimgExchangeAreaDeprecated;

	private String tvimgSetId;
	private String tvimgSubject;

	private Date tvimgCaptured;

	/**
	 * Set at creation to the facility bound to the current thread.
	 */
	private Facility tvimgFacility;

	// Owning truck visit; null while the image is unowned
	private TruckVisitDetails tvimgTruckVisit;

	/**
	 * Gate, lane and exchange area are assigned together from one TruckGatePosition; the exchange
	 * area stays null when the position carries no exchange area id.
	 */
	private Gate tvimgGate;

	private Lane tvimgLane;

	private ExchangeArea tvimgExchangeAreaCaptured;

	public Long getTvimgGkey() {
		return tvimgGkey;
	}

	protected void setTvimgGkey(Long tvimgGkey) {
		this.tvimgGkey = tvimgGkey;
	}

	public String getTvimgCreator() {
		return tvimgCreator;
	}

	protected void setTvimgCreator(String tvimgCreator) {
		this.tvimgCreator = tvimgCreator;
	}

	public Date getTvimgCreated() {
		return tvimgCreated;
	}

	protected void setTvimgCreated(Date tvimgCreated) {
		this.tvimgCreated = tvimgCreated;
	}

	public String getTvimgChanger() {
		return tvimgChanger;
	}

	protected void setTvimgChanger(String tvimgChanger) {
		this.tvimgChanger = tvimgChanger;
	}

	public Date getTvimgChanged() {
		return tvimgChanged;
	}

	protected void setTvimgChanged(Date tvimgChanged) {
		this.tvimgChanged = tvimgChanged;
	}

	public String getTvimgId() {
		return tvimgId;
	}

	protected void setTvimgId(String tvimgId) {
		this.tvimgId = tvimgId;
	}

	public String getTvimgUrl() {
		return tvimgUrl;
	}

	protected void setTvimgUrl(String tvimgUrl) {
		this.tvimgUrl = tvimgUrl;
	}

	public String getTvimgStageId() {
		return tvimgStageId;
	}

	protected void setTvimgStageId(String tvimgStageId) {
		this.tvimgStageId = tvimgStageId;
	}

	public Long getTvimgLaneDeprecated() {
		return tvimgLaneDeprecated;
	}

	protected void setTvimgLaneDeprecated(Long tvimgLaneDeprecated) {
		this.tvimgLaneDeprecated = tvimgLaneDeprecated;
	}

	public Long getTvimgExchangeAreaDeprecated() {
		return tvimgExchangeAreaDeprecated;
	}

	protected void setTvimgExchangeAreaDeprecated(Long tvimgExchangeAreaDeprecated) {
		this.tvimgExchangeAreaDeprecated = tvimgExchangeAreaDeprecated;
	}

	public String getTvimgSetId() {
		return tvimgSetId;
	}

	/**
	 * Public, unlike most setters in this class, so code outside the entity hierarchy can assign
	 * the set id and subject.
	 */
	public void setTvimgSetId(String tvimgSetId) {
		this.tvimgSetId = tvimgSetId;
	}

	public String getTvimgSubject() {
		return tvimgSubject;
	}

	public void setTvimgSubject(String tvimgSubject) {
		this.tvimgSubject = tvimgSubject;
	}

	public Date getTvimgCaptured() {
		return tvimgCaptured;
	}

	protected void setTvimgCaptured(Date tvimgCaptured) {
		this.tvimgCaptured = tvimgCaptured;
	}

	public Facility getTvimgFacility() {
		return tvimgFacility;
	}

	protected void setTvimgFacility(Facility tvimgFacility) {
		this.tvimgFacility = tvimgFacility;
	}

	public TruckVisitDetails getTvimgTruckVisit() {
		return tvimgTruckVisit;
	}

	protected void setTvimgTruckVisit(TruckVisitDetails tvimgTruckVisit) {
		this.tvimgTruckVisit = tvimgTruckVisit;
	}

	public Gate getTvimgGate() {
		return tvimgGate;
	}

	protected void setTvimgGate(Gate tvimgGate) {
		this.tvimgGate = tvimgGate;
	}

	public Lane getTvimgLane() {
		return tvimgLane;
	}

	protected void setTvimgLane(Lane tvimgLane) {
		this.tvimgLane = tvimgLane;
	}

	public ExchangeArea getTvimgExchangeAreaCaptured() {
		return tvimgExchangeAreaCaptured;
	}

	protected void setTvimgExchangeAreaCaptured(ExchangeArea tvimgExchangeAreaCaptured) {
		this.tvimgExchangeAreaCaptured = tvimgExchangeAreaCaptured;
	}
}
