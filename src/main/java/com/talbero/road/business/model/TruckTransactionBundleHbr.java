/*
 * Abstract base for a transaction bundle record: a Long key, a number string, the owning
 * TruckTransaction, an EquipType and a UnitEquipDamages reference. Setters are protected, so
 * values are written only from subclasses, as TruckTransactionBundle does when it creates a bundle
 * and attaches damages. Equality and hashing follow the key.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.units.UnitEquipDamages;

import java.io.Serializable;

@SuppressWarnings("unused")
abstract public class TruckTransactionBundleHbr  extends HibernatingEntity
        implements Serializable{


    private Long  tranbundleGkey;
    private String  tranbundleNbr;
    private TruckTransaction tranbundleTran;
    private EquipType tranbundleEquipType;
    private UnitEquipDamages tranbundleDmg;
    /**
     * Returns the key as Serializable, or null before one is assigned. The subclass treats a null
     * key as not yet persisted: it saves first, and attachDamages refuses to link damages back.
     */
    public Serializable getPrimaryKey() {
        return getTranbundleGkey();
    }
      
    public boolean equals(Object o){
        if(this == o){
            return true;
        }
    	Object objpk = getTranbundleGkey();
        if (objpk == null) {
            return false;
        }
        if (!(o instanceof TruckTransactionBundleHbr)) {
            return false;
        }
        TruckTransactionBundleHbr that = (TruckTransactionBundleHbr) o;
        return objpk.equals(that.getTranbundleGkey());
    }
    
    /**
     * Uses the identity hash while the key is null and the key's hash afterwards, so the value
     * changes once a key is set.
     */
    public int hashCode() {
        Object objpk = getTranbundleGkey();
        return (objpk == null) ? System.identityHashCode(this) : objpk.hashCode();
    } 

    public Long getTranbundleGkey(){
        return tranbundleGkey;
    }
        
    protected void setTranbundleGkey(Long tranbundleGkey){
        this.tranbundleGkey = tranbundleGkey;
    }
    
    public String getTranbundleNbr(){
        return tranbundleNbr;
    }
        
    protected void setTranbundleNbr(String tranbundleNbr){
        this.tranbundleNbr = tranbundleNbr;
    }
    public TruckTransaction getTranbundleTran(){
        return tranbundleTran;
    }
        
    protected void setTranbundleTran(TruckTransaction tranbundleTran){
        this.tranbundleTran = tranbundleTran;
    }
    public EquipType getTranbundleEquipType(){
        return tranbundleEquipType;
    }
        
    protected void setTranbundleEquipType(EquipType tranbundleEquipType){
        this.tranbundleEquipType = tranbundleEquipType;
    }
    public UnitEquipDamages getTranbundleDmg(){
        return tranbundleDmg;
    }
        
    protected void setTranbundleDmg(UnitEquipDamages tranbundleDmg){
        this.tranbundleDmg = tranbundleDmg;
    }
}
