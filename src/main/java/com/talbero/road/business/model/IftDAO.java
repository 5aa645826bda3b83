package com.talbero.road.business.model;

import com.talbero.argo.business.model.Facility;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.atoms.TranSubTypeEnum;

import java.io.Serializable;
import java.util.Date;

/**
 * Carries the data for one transfer between steps. The order item, facility and origin facility
 * are held only as gkeys and loaded again from them on each get. The order, visit, transaction and
 * gates are held as objects.
 */
public class IftDAO {
    private Serializable _eroItemGkey;
    private Serializable _facilityGkey;
    private EquipmentOrderItem _eroi;
    private Facility _facility;
    private EquipmentDeliveryOrder _edo;
    private TruckVisitDetails _tvdtls;
    private TruckTransaction _tran;
    /**
     * Independent of _destGate; setting one does not set the other.
     */
    private String _destGateId;
    private Date _apptDate;
    private TranSubTypeEnum _tranType;
    private Gate _destGate;
    private Serializable _originFacilityGkey;
    private Facility _originFacility;

    public IftDAO() {
    }

    /**
     * Get method to fetch EDO.
     * @return EquipmentDeliveryOrder
     */
    public EquipmentDeliveryOrder getEDO() {
        return _edo;
    }

    /**
     * Set method to set the EDO
     * @param inEdo
     */
    public void setEDO(EquipmentDeliveryOrder inEdo) {
        _edo = inEdo;
    }

    /**
     * Set method to set the ero item gkey
     * @param inEroGkey
     */
    public void setEroItemGkey(Serializable inEroGkey) {
        _eroItemGkey = inEroGkey;
    }

    /**
     * Get method to get the ero item gkey
     * @return Serializable
     */
    public Serializable getEroItemGkey() {
        return _eroItemGkey;
    }

    /**
     * Set method for the ero item
     * @param inEroi
     */
    public void setEroItem(EquipmentOrderItem inEroi) {
        // Keeps only the item's gkey, not the object. A null item throws NullPointerException.
        _eroItemGkey = inEroi.getEqboiGkey();
    }

    /**
     * Get method for the ero item
     * @return EquipmentOrderItem
     */
    public EquipmentOrderItem getEroItem() {
        // Loads again on every call from the stored gkey. _eroi only holds the result of the last
        // load, and setEroItemGkey changes what is loaded next.
        _eroi = (EquipmentOrderItem)HibernateApi.getInstance().load(EquipmentOrderItem.class, _eroItemGkey);
        return _eroi;
    }

    /**
     * Set method for the facility
     * @param inFacility
     */
	public void setFacility(Facility inFacility) {
        // Stores only the gkey. A null facility throws NullPointerException.
        _facilityGkey = inFacility.getFcyGkey();
    }

    /**
     * Get method for the facility
     * @return Facility
     */
    public Facility getFacility() {
        // Loaded by gkey on every call. setFacility and setFacilityGkey both feed this same key.
        _facility = (Facility) HibernateApi.getInstance().load(Facility.class,_facilityGkey);
        return _facility;
    }

    /**
     * Set method for the facility gkey
     * @param inFacilityGkey
     */
    public void setFacilityGkey(Serializable inFacilityGkey) {
        _facilityGkey = inFacilityGkey;
    }

    /**
     * Get method for the facility gkey
     * @return Serializable
     */
    public Serializable getFacilityGkey() {
        return _facilityGkey;
    }

    /**
     * TES Set method for the truck visit details
     * @param inTv
     */
    public void setTruckVisitDetails(TruckVisitDetails inTv) {
        _tvdtls = inTv;
    }

    /**
     * TES Get method for the truck visit details
     * @return TruckVisitDetails
     */
    public TruckVisitDetails getTruckVisitDetails() {
        return _tvdtls;
    }

    /**
     * TES Set method for the truck transaction
     * @param inTran
     */
    public void setTruckTransaction(TruckTransaction inTran) {
        _tran = inTran;
    }

    /**
     * TES Get method to get the TruckTransaction
     * @return TruckTransaction
     */
    public TruckTransaction getTruckTransaction() {
        return _tran;
    }

    /**
     * TES Set method for the desetination gate id
     * @param inGateId
     */
    public void setDestGateId(String inGateId) {
        _destGateId = inGateId;
    }

    /**
     * TES Get method for the destination gate id
     * @return String
     */
    public String getDestGateId() {
        return  _destGateId;
    }

    /**
     * Set method for the other origin facility gkey
     * @param inOriginFacilityGkey
     */
    public void setOriginFacilityGkey(Serializable inOriginFacilityGkey) {
        _originFacilityGkey = inOriginFacilityGkey;
    }

    /**
     * Get method for the origin facility gkey
     * @return Serializable
     */
    public Serializable getOriginFacilityGkey(){
        return _originFacilityGkey;
    }

    /**
     * Set method for the origin facility
     * @param inOriginFacility
     */
    public void setOriginFacility (Facility inOriginFacility) {
        // Like setFacility, this stores only the gkey and throws NullPointerException on a null
        // facility.
        _originFacilityGkey = inOriginFacility.getFcyGkey();
    }

    /**
     * Get method for the origin facility
     * @return Facility
     */
    public Facility getOriginFacility(){
        // Loaded by _originFacilityGkey on every call, whichever setter supplied the key.
        _originFacility = (Facility) HibernateApi.getInstance().load(Facility.class, _originFacilityGkey);
        return _originFacility;
    }

    /**
     * Set method for appointment date
     * @param inDate
     */
    public void setApptDate(Date inDate) {
        _apptDate = inDate;
    }

    /**
     * Get method to fetch appointment date
     * @return Date
     */
    public Date getApptDate() {
        return _apptDate;
    }

    /**
     * Set method for the transaction type
     * @param inTranType
     */
    public void setTranType(TranSubTypeEnum inTranType) {
        _tranType = inTranType;
    }

    /**
     * Get method for the transaction type
     * @return TranSubTypeEnum
     */
    public TranSubTypeEnum getTranType() {
        return _tranType;
    }
    
    /**
     * Set method for the destination gate
     * @param inGate
     */
    public void setDestGate(Gate inGate) {
        // Independent of the destination gate id; callers must set both if both are read.
        _destGate = inGate;
    }

    /**
     * get method for fetching the destination gate
     * @return Gate
     */
    public Gate getDestGate() {
        return _destGate;
    }
}
