/*
 * Holds the persisted columns of one truck transaction stage as an abstract entity on top of
 * HibernatingEntity, with public getters and protected setters, so only subclasses in this package
 * or below can change state through these methods. Identity rests on ttstageGkey alone:
 * getPrimaryKey, equals and hashCode all read it through getTtstageGkey. Before a key is set, an
 * instance equals only itself and hashes by identity. Its hash code therefore changes once the key
 * is assigned.
 */
package com.talbero.road.business.model;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.road.business.atoms.TranStageStatusEnum;
import com.talbero.road.business.atoms.TranStageTypeEnum;

import java.io.Serializable;
import java.util.Date;

/**
 * Persistent fields of a truck transaction stage.
 */
public abstract class TruckTransactionStageHbr extends HibernatingEntity implements Serializable {

    /**
     * 	The primary key for this entity.
     */
	private Long ttstageGkey;
	
	/**
	 * Wrapper types such as Long, Boolean and Date let every one of these fields be null, so
	 * callers must check for null before unboxing.
	 */
	private Long ttstageSeq;
	private String ttstageId;
	private Date ttstageStart;
	private Date ttstageEnd;
	private TranStageStatusEnum ttstageStatus;	
	private TranStageTypeEnum ttstageType;
	private Date ttstageChanged;
	private String ttstageChanger;
	private Date ttstageCreated; 
	private String ttstageCreator;
	private Long ttstageOrder; 
	private Boolean ttstageHadTrouble;
	private Long ttstageQueueTime;
	private Long ttstageTroubleResolveTime;
	private TruckTransaction stageTransaction;
	

		
	/**
	 * Returns the same Long as getTtstageGkey, which is null until a key is assigned.
	 */
	public Serializable getPrimaryKey() {
            return getTtstageGkey();
    }

    /**
     * Equality is by primary key only, so the other fields play no part in the comparison.
     */
    public boolean equals(Object that) {
        if (this == that) {
            // this is the same instance
            return true;
        }

        Object primKey = getTtstageGkey();
		
        // Two distinct unkeyed instances are never equal, even when all their other fields match;
        // the same-instance case was already caught above.
        if (primKey == null) {
            // no primary key
            return false;
        }

        // Any subclass passes this check, so instances of two different subclasses with the same
        // key compare equal; a null argument returns false here.
        if (! (that instanceof TruckTransactionStageHbr)) {
            return false;
        }

        TruckTransactionStageHbr thatBean =  (TruckTransactionStageHbr) that;
		
        // Long.equals compares values, so two instances both keyed 42L are equal even when they
        // hold separate Long objects.
        return primKey.equals(thatBean.getTtstageGkey());
    }

    public int hashCode() {
		Object primaryKey = getTtstageGkey();
		// This matches equals: keyed instances hash by the key's value and unkeyed ones by
		// identity, so equal objects always share a hash code.
		return (primaryKey == null) ? System.identityHashCode(this) : primaryKey.hashCode();
	}
	
	public Long getTtstageGkey() {
		return ttstageGkey;
	}
	/**
	 * Setters are protected, so outside code can read these fields but cannot change them through
	 * this class.
	 */
	protected void setTtstageGkey(Long ttstageGkey) {
		this.ttstageGkey = ttstageGkey;
	}
	public Long getTtstageSeq() {
		return ttstageSeq;
	}
	protected void setTtstageSeq(Long ttstageSeq) {
		this.ttstageSeq = ttstageSeq;
	}
	public String getTtstageId() {
		return ttstageId;
	}
	protected void setTtstageId(String ttstageId) {
		this.ttstageId = ttstageId;
	}
	public Date getTtstageStart() {
		return ttstageStart;
	}
	protected void setTtstageStart(Date ttstageStart) {
		this.ttstageStart = ttstageStart;
	}
	public Date getTtstageEnd() {
		return ttstageEnd;
	}
	protected void setTtstageEnd(Date ttstageEnd) {
		this.ttstageEnd = ttstageEnd;
	}
	public TranStageStatusEnum getTtstageStatus() {
		return ttstageStatus;
	}
	protected void setTtstageStatus(TranStageStatusEnum ttstageStatus) {
		this.ttstageStatus = ttstageStatus;
	}
	public TranStageTypeEnum getTtstageType() {
		return ttstageType;
	}
	protected void setTtstageType(TranStageTypeEnum ttstageType) {
		this.ttstageType = ttstageType;
	}
	public Date getTtstageChanged() {
		return ttstageChanged;
	}
	protected void setTtstageChanged(Date ttstageChanged) {
		this.ttstageChanged = ttstageChanged;
	}
	public String getTtstageChanger() {
		return ttstageChanger;
	}
	protected void setTtstageChanger(String ttstageChanger) {
		this.ttstageChanger = ttstageChanger;
	}
	public Date getTtstageCreated() {
		return ttstageCreated;
	}
	protected void setTtstageCreated(Date ttstageCreated) {
		this.ttstageCreated = ttstageCreated;
	}
	public String getTtstageCreator() {
		return ttstageCreator;
	}
	protected void setTtstageCreator(String ttstageCreator) {
		this.ttstageCreator = ttstageCreator;
	}
	public Long getTtstageOrder() {
		return ttstageOrder;
	}
	protected void setTtstageOrder(Long ttstageOrder) {
		this.ttstageOrder = ttstageOrder;
	}
	public Boolean getTtstageHadTrouble() {
		return ttstageHadTrouble;
	}
	protected void setTtstageHadTrouble(Boolean ttstageHadTrouble) {
		this.ttstageHadTrouble = ttstageHadTrouble;
	}
	public Long getTtstageQueueTime() {
		return ttstageQueueTime;
	}
	protected void setTtstageQueueTime(Long ttstageQueueTime) {
		this.ttstageQueueTime = ttstageQueueTime;
	}
	public Long getTtstageTroubleResolveTime() {
		return ttstageTroubleResolveTime;
	}
	protected void setTtstageTroubleResolveTime(Long ttstageTroubleResolveTime) {
		this.ttstageTroubleResolveTime = ttstageTroubleResolveTime;
	}
	public TruckTransaction getStageTransaction() {
		return stageTransaction;
	}
	protected void setStageTransaction(TruckTransaction stageTransaction) {
		this.stageTransaction = stageTransaction;
	}
		
}
