/*
 * Abstract base for the record joining one CargoLot to one TruckTransaction with a quantity, plus
 * creation and change stamps. Every setter is protected, so outside code changes the quantity only
 * through the subclass's setCargoLotQuantity and sets the links only through its static helpers.
 * Equality and hashing use the Long key, with object identity standing in until the key is set.
 */
package com.talbero.road.business.model;

import com.talbero.cargo.business.model.CargoLot;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("unused")
abstract public class TruckTransactionCargoLotHbr  extends HibernatingEntity
        implements Serializable{


    private Long  trancargolotGkey;
    /**
     * Boxed Double; createOrUpdate passes its quantity straight through, so null can be stored.
     */
    private Double  trancargolotQuantity;
    private Date  trancargolotChanged;
    private String  trancargolotChanger;
    private Date  trancargolotCreated;
    private String  trancargolotCreator;
    /**
     * The subclass's lookups read both links without null checks and call methods on the lot
     * directly.
     */
    private CargoLot trancargolotCargoLot;
    private TruckTransaction trancargolotTransaction;
    public Serializable getPrimaryKey() {
        return getTrancargolotGkey();
    }
      
    /**
     * Records with the same non-null key are equal, while unkeyed records are equal only to
     * themselves. So two new records for the same lot both stay in a HashSet.
     */
    public boolean equals(Object o){
        if(this == o){
            return true;
        }
    	Object objpk = getTrancargolotGkey();
        if (objpk == null) {
            return false;
        }
        if (!(o instanceof TruckTransactionCargoLotHbr)) {
            return false;
        }
        TruckTransactionCargoLotHbr that = (TruckTransactionCargoLotHbr) o;
        return objpk.equals(that.getTrancargolotGkey());
    }
    
    /**
     * Keyed records hash by key and unkeyed ones by identity, which keeps the hash consistent with
     * equals.
     */
    public int hashCode() {
        Object objpk = getTrancargolotGkey();
        return (objpk == null) ? System.identityHashCode(this) : objpk.hashCode();
    } 

    public Long getTrancargolotGkey(){
        return trancargolotGkey;
    }
        
    protected void setTrancargolotGkey(Long trancargolotGkey){
        this.trancargolotGkey = trancargolotGkey;
    }
    
    public Double getTrancargolotQuantity(){
        return trancargolotQuantity;
    }
        
    protected void setTrancargolotQuantity(Double trancargolotQuantity){
        this.trancargolotQuantity = trancargolotQuantity;
    }
    
    public Date getTrancargolotChanged(){
        return trancargolotChanged;
    }
        
    protected void setTrancargolotChanged(Date trancargolotChanged){
        this.trancargolotChanged = trancargolotChanged;
    }
    
    public String getTrancargolotChanger(){
        return trancargolotChanger;
    }
        
    protected void setTrancargolotChanger(String trancargolotChanger){
        this.trancargolotChanger = trancargolotChanger;
    }
    
    public Date getTrancargolotCreated(){
        return trancargolotCreated;
    }
        
    protected void setTrancargolotCreated(Date trancargolotCreated){
        this.trancargolotCreated = trancargolotCreated;
    }
    
    public String getTrancargolotCreator(){
        return trancargolotCreator;
    }
        
    protected void setTrancargolotCreator(String trancargolotCreator){
        this.trancargolotCreator = trancargolotCreator;
    }
    public CargoLot getTrancargolotCargoLot(){
        return trancargolotCargoLot;
    }
        
    protected void setTrancargolotCargoLot(CargoLot trancargolotCargoLot){
        this.trancargolotCargoLot = trancargolotCargoLot;
    }
    public TruckTransaction getTrancargolotTransaction(){
        return trancargolotTransaction;
    }
        
    protected void setTrancargolotTransaction(TruckTransaction trancargolotTransaction){
        this.trancargolotTransaction = trancargolotTransaction;
    }
}
