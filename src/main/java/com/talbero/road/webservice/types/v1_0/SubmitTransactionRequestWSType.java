/*
 * Bundles a gate id, stage id, numeric truck visit id, transaction type string and a nested truck
 * transaction request into one serializable bean, filled by the five-argument constructor or by
 * setters. equals requires every field to match, comparing the primitive visit id with == and the
 * others by value, with two nulls counting as equal. hashCode adds each field's hash to 1 and
 * always includes the visit id. Both methods are synchronized and guard against reentry on the
 * same instance.
 */
package com.talbero.road.webservice.types.v1_0;

import java.io.Serializable;

public class SubmitTransactionRequestWSType  implements Serializable {
    private String gateId;

    private String stageId;

    /**
     * Primitive long, so it cannot be null and is 0 until set; a visit id of 0 therefore looks the
     * same as an unset one.
     */
    private long truckVisitId;

    private String tranWSType;

    /**
     * Nested request object; equals and hashCode delegate to its own methods.
     */
    private TruckTransactionRequestWSType truckTransaction;

    /**
     * Leaves the object fields null and truckVisitId at 0.
     */
    public SubmitTransactionRequestWSType() {
    }

    /**
     * Arguments follow field order; gateId and stageId are both strings, so swapping them compiles
     * but stores each in the other's field.
     */
    public SubmitTransactionRequestWSType(
           String gateId,
           String stageId,
           long truckVisitId,
           String tranWSType,
           TruckTransactionRequestWSType truckTransaction) {
           this.gateId = gateId;
           this.stageId = stageId;
           this.truckVisitId = truckVisitId;
           this.tranWSType = tranWSType;
           this.truckTransaction = truckTransaction;
    }


    /**
     * Gets the gateId value for this SubmitTransactionRequestWSType.
     * 
     * @return gateId
     */
    public String getGateId() {
        return gateId;
    }


    /**
     * Sets the gateId value for this SubmitTransactionRequestWSType.
     * 
     * @param gateId
     */
    public void setGateId(String gateId) {
        this.gateId = gateId;
    }


    /**
     * Gets the stageId value for this SubmitTransactionRequestWSType.
     * 
     * @return stageId
     */
    public String getStageId() {
        return stageId;
    }


    /**
     * Sets the stageId value for this SubmitTransactionRequestWSType.
     * 
     * @param stageId
     */
    public void setStageId(String stageId) {
        this.stageId = stageId;
    }


    public long getTruckVisitId() {
        return truckVisitId;
    }


    public void setTruckVisitId(long truckVisitId) {
        this.truckVisitId = truckVisitId;
    }


    /**
     * Gets the tranWSType value for this SubmitTransactionRequestWSType.
     * 
     * @return tranWSType
     */
    public String getTranWSType() {
        return tranWSType;
    }


    /**
     * Sets the tranWSType value for this SubmitTransactionRequestWSType.
     * 
     * @param tranWSType
     */
    public void setTranWSType(String tranWSType) {
        this.tranWSType = tranWSType;
    }


    /**
     * Gets the truckTransaction value for this SubmitTransactionRequestWSType.
     * 
     * @return truckTransaction
     */
    public TruckTransactionRequestWSType getTruckTransaction() {
        return truckTransaction;
    }


    /**
     * Sets the truckTransaction value for this SubmitTransactionRequestWSType.
     * 
     * @param truckTransaction
     */
    public void setTruckTransaction(TruckTransactionRequestWSType truckTransaction) {
        this.truckTransaction = truckTransaction;
    }

    private Object __equalsCalc = null;
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof SubmitTransactionRequestWSType)) return false;
        SubmitTransactionRequestWSType other = (SubmitTransactionRequestWSType) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // When a nested comparison leads back here, the answer is true only for the same object
        // already under comparison.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // The primitive truckVisitId is compared with ==, so 5 against 5 matches while 5 against 0
        // fails; every other field uses null-aware equals.
        _equals = true && 
            ((gateId==null && other.getGateId()==null) || 
             (gateId!=null &&
              gateId.equals(other.getGateId()))) &&
            ((stageId==null && other.getStageId()==null) || 
             (stageId!=null &&
              stageId.equals(other.getStageId()))) &&
            truckVisitId == other.getTruckVisitId() && 
            ((tranWSType==null && other.getTranWSType()==null) || 
             (tranWSType!=null &&
              tranWSType.equals(other.getTranWSType()))) &&
            ((truckTransaction==null && other.getTruckTransaction()==null) || 
             (truckTransaction!=null &&
              truckTransaction.equals(other.getTruckTransaction())));
        __equalsCalc = null;
        return _equals;
    }

    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        // Returns 0 for a reentrant call made while this instance's hash is still being computed.
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // Example: gateId "a", truckVisitId 42 and the rest null give 1 + 97 + 42 = 140.
        int _hashCode = 1;
        if (getGateId() != null) {
            _hashCode += getGateId().hashCode();
        }
        if (getStageId() != null) {
            _hashCode += getStageId().hashCode();
        }
        // Added unconditionally, since a primitive is never null; Long hashing folds the high 32
        // bits into the low 32, so 42 adds 42 and 2^32 adds 1.
        _hashCode += new Long(getTruckVisitId()).hashCode();
        if (getTranWSType() != null) {
            _hashCode += getTranWSType().hashCode();
        }
        if (getTruckTransaction() != null) {
            _hashCode += getTruckTransaction().hashCode();
        }
        // Cleared so later calls compute the hash again.
        __hashCodeCalc = false;
        return _hashCode;
    }

}
