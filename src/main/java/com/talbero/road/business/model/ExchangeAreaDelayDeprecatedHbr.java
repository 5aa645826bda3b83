/*
 * Holds the persistent columns of an exchange-area delay: the key, the delay value, created and
 * changed audit stamps, and the origin gate stage, origin exchange area and destination exchange
 * area. Unlike DocumentMessageHbr, its setters are public. Equality and hashing follow the key.
 */
package com.talbero.road.business.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("unused")
public abstract class ExchangeAreaDelayDeprecatedHbr extends HibernatingEntity implements Serializable {

	@Override
	public Serializable getPrimaryKey() {
		return getXchdlyGkey();
	}

	/**
	 * Two instances are equal only when both carry the same non-null key, and an instance without
	 * a key equals only itself.
	 */
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		Object id = getXchdlyGkey();
		if (id == null) {
			return false;
		}
		if (!(other instanceof ExchangeAreaDelayDeprecatedHbr)) {
			return false;
		}
		ExchangeAreaDelayDeprecatedHbr that = (ExchangeAreaDelayDeprecatedHbr)other;
		return id.equals(that.getXchdlyGkey());
	}

	/**
	 * The hash switches from the identity hash to the key's hash once the key is set, so an
	 * instance should not sit in a hash collection across that change.
	 */
	public int hashCode() {
		Object id = getXchdlyGkey();
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}

	/**
	 * pk
	 */
	private Long	 xchdlyGkey;
	public Long getXchdlyGkey() {
		return this.xchdlyGkey;
	}


	public void setXchdlyGkey(Long xchdlyGkey) {
		this.xchdlyGkey = xchdlyGkey;
	}


	private Long	 xchdlyDelay;
	/**
	 * Starts at 0 from the ExchangeAreaDelayDeprecated constructor rather than null.
	 */
	public Long getXchdlyDelay() {
		return this.xchdlyDelay;
	}


	public void setXchdlyDelay(Long xchdlyDelay) {
		this.xchdlyDelay = xchdlyDelay;
	}


	/**
	 * Created User & Date
	 */
	private Date	 xchdlyCreated;
	public Date getXchdlyCreated() {
		return this.xchdlyCreated;
	}


	public void setXchdlyCreated(Date xchdlyCreated) {
		this.xchdlyCreated = xchdlyCreated;
	}


	private String	 xchdlyCreator;
	public String getXchdlyCreator() {
		return this.xchdlyCreator;
	}


	public void setXchdlyCreator(String xchdlyCreator) {
		this.xchdlyCreator = xchdlyCreator;
	}


	private Date	 xchdlyChanged;
	public Date getXchdlyChanged() {
		return this.xchdlyChanged;
	}


	public void setXchdlyChanged(Date xchdlyChanged) {
		this.xchdlyChanged = xchdlyChanged;
	}


	private String	 xchdlyChanger;
	public String getXchdlyChanger() {
		return this.xchdlyChanger;
	}


	public void setXchdlyChanger(String xchdlyChanger) {
		this.xchdlyChanger = xchdlyChanger;
	}


	/**
	 * Origin Gate Stage and origin Exchange Area may not both be set.
	 */
	private GateConfigStage	 xchdlyFromGateStage;
	/**
	 * ExchangeAreaDelayDeprecated.validateChanges adds a violation when this field and
	 * xchdlyFromXcharea are both set.
	 */
	public GateConfigStage getXchdlyFromGateStage() {
		return this.xchdlyFromGateStage;
	}


	public void setXchdlyFromGateStage(GateConfigStage xchdlyFromGateStage) {
		this.xchdlyFromGateStage = xchdlyFromGateStage;
	}


	private GateExchangeAreaDeprecated	 xchdlyFromXcharea;
	public GateExchangeAreaDeprecated getXchdlyFromXcharea() {
		return this.xchdlyFromXcharea;
	}


	public void setXchdlyFromXcharea(GateExchangeAreaDeprecated xchdlyFromXcharea) {
		this.xchdlyFromXcharea = xchdlyFromXcharea;
	}


	private GateExchangeAreaDeprecated	 xchdlyToXcharea;
	/**
	 * The finders in ExchangeAreaDelayDeprecated match on this area's gkey, and validateChanges
	 * skips its own checks when it is null.
	 */
	public GateExchangeAreaDeprecated getXchdlyToXcharea() {
		return this.xchdlyToXcharea;
	}


	public void setXchdlyToXcharea(GateExchangeAreaDeprecated xchdlyToXcharea) {
		this.xchdlyToXcharea = xchdlyToXcharea;
	}


}
