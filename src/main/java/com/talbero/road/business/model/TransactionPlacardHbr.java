package com.talbero.road.business.model;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.imdg.Placard;

import java.io.Serializable;

/**
 * For storage the placard related information for a transaction using API Entity.
 *
 */
public abstract class TransactionPlacardHbr extends HibernatingEntity implements Serializable {

	/**
	 * getPrimaryKey
	 *
	 * @return Serializable
	 */
	@Override
	public Serializable getPrimaryKey() {
		// The primary key is the gkey, which stays null until one is assigned.
		return getTranplacardGkey();
	}

	/**
	 * to check for the equality of the object
	 *
	 * @param inObject
	 * @return boolean
	 */
	public boolean equals(final Object inObject) {
		// Identity comes first, so an entity without a gkey is still equal to itself.
		if(this == inObject) {
			return true;
		}
		Object id = getTranplacardGkey();
		// Two entities without a gkey are never equal, even if all their other fields match.
		if(id == null) {
			return false;
		}
		// Uses instanceof, so a subclass instance with the same gkey compares equal.
		if (!(inObject instanceof TransactionPlacardHbr)) {
			return false;
		}
		TransactionPlacardHbr that = (TransactionPlacardHbr) inObject;
		return id.equals(that.getTranplacardGkey());
	}

	/**
	 * hash code
	 *
	 * @return
	 */
	public int hashCode() {
		Object id = getTranplacardGkey();
		// The hash changes once a gkey is assigned, so an unsaved instance placed in a hash set
		// cannot be found there after it gets its gkey.
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}

	/**
	 *
	 * @return Long
	 */
	public Long getTranplacardGkey() {
		return _tranplacardGkey;
	}

	/**
	 * Set Tranplacard gkey as primary key
	 *
	 * @param inGkey
	 */
	protected void setTranplacardGkey(Long inGkey) {
		_tranplacardGkey = inGkey;
	}

	/**
	 * Truck transaction related to tran placard
	 *
	 * @return TruckTransaction
	 */
	public TruckTransaction getTranplacardTran() {
		return _tranplacardTran;
	}

	/**
	 * Set Truck Transaction
	 *
	 * @param inTruckTran
	 */
	protected void setTranplacardTran(TruckTransaction inTruckTran) {
		_tranplacardTran = inTruckTran;
	}

	/**
	 * Return Placard
	 * @return Placard
	 */
	public Placard getTranplacardPlacard() {
		return _tranplacardPlacard;
	}

	/**
	 * setTranplacardPlacard
	 * @param inPlacard
	 */
	protected void setTranplacardPlacard(Placard inPlacard) {
		_tranplacardPlacard = inPlacard;
	}

	/** Primary Key id*/
	private Long _tranplacardGkey;

	/** {@link TruckTransaction }*/
	private TruckTransaction _tranplacardTran;

	/** Placard*/
	private Placard _tranplacardPlacard;
}
