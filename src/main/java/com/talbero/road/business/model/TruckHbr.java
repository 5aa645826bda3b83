/*
 * Holds the stored attributes of a truck record as private fields, each reached through a plain
 * getter and setter pair that copies the reference in or out with no checks, so nulls are accepted
 * everywhere. Identity rests on the Long truckGkey alone: getPrimaryKey hands it out, and equals
 * and hashCode compare and hash by it, falling back to object identity while it is null.
 * References to a trucking company, a driver, a scope set and two untyped sets link the truck to
 * other records. The class is abstract, so only a subclass can be created.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.reference.EntitySet;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.ReferenceEntity;
import com.talbero.road.business.atoms.TruckStatusEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

@SuppressWarnings("unused")
abstract public class TruckHbr  extends ReferenceEntity
        implements Serializable{


    /**
     * Surrogate key, null until assigned; while it is null, equals and hashCode treat each
     * instance as distinct.
     */
    private Long  truckGkey;
    private String  truckId;
    private String  truckLicenseNbr;
    private String  truckLicenseState;
    private Date  truckLicenseExpiration;
    private String  truckBatNbr;
    private String  truckAeiTagId;
    /**
     * Weights are boxed Doubles, so a getter may return null, and unboxing that null into a double
     * throws a NullPointerException.
     */
    private Double  truckTareWeight;
    private Double  truckSafeWeight;
    private TruckStatusEnum  truckStatus;
    private String  truckNotes;
    private Date  truckCreated;
    private String  truckCreator;
    private Date  truckChanged;
    private String  truckChanger;
    private LifeCycleStateEnum  truckLifeCycleState;
    /**
     * Boxed Boolean, so null is a third state apart from true and false; using it directly in an
     * if condition unboxes it and throws on null.
     */
    private Boolean  truckIsInternal;
    private EntitySet  truckScope;
    private TruckingCompany truckTrkCo;
    private TruckDriver truckDriver;
    /**
     * Raw Sets with no element type, so entries are unchecked and callers must cast what they
     * read.
     */
    private Set truckrkVisitDtls;
    private Set truckDrivers;
    
    /**
     * Returns the gkey boxed as Serializable, or null for a truck with no key yet.
     */
    public Serializable getPrimaryKey() {
        return getTruckGkey();
    }
      
    /**
     * Two trucks are equal when they share a non-null gkey, whatever their other fields hold. For
     * example, two instances with gkey 42 and different licence numbers compare equal. The
     * instanceof test accepts any subclass of TruckHbr.
     */
    public boolean equals(Object o){
        if(this == o){
            return true;
        }
    	Object objpk = getTruckGkey();
        // A keyless truck equals only itself, a case already handled by the reference check above.
        if (objpk == null) {
            return false;
        }
        if (!(o instanceof TruckHbr)) {
            return false;
        }
        TruckHbr that = (TruckHbr) o;
        return objpk.equals(that.getTruckGkey());
    }
    
    /**
     * Matches equals: keyed trucks hash by gkey, so equal keys give equal hashes, while a keyless
     * truck uses its identity hash. The value therefore differs before and after a gkey is set.
     */
    public int hashCode() {
        Object objpk = getTruckGkey();
        return (objpk == null) ? System.identityHashCode(this) : objpk.hashCode();
    } 

    public Long getTruckGkey(){
        return truckGkey;
    }
        
    public void setTruckGkey(Long truckGkey){
        this.truckGkey = truckGkey;
    }
    
    public String getTruckId(){
        return truckId;
    }
        
    public void setTruckId(String truckId){
        this.truckId = truckId;
    }
    
    public String getTruckLicenseNbr(){
        return truckLicenseNbr;
    }
        
    public void setTruckLicenseNbr(String truckLicenseNbr){
        this.truckLicenseNbr = truckLicenseNbr;
    }
    
    public String getTruckLicenseState(){
        return truckLicenseState;
    }
        
    public void setTruckLicenseState(String truckLicenseState){
        this.truckLicenseState = truckLicenseState;
    }
    
    public Date getTruckLicenseExpiration(){
        return truckLicenseExpiration;
    }
        
    public void setTruckLicenseExpiration(Date truckLicenseExpiration){
        this.truckLicenseExpiration = truckLicenseExpiration;
    }
    
    public String getTruckBatNbr(){
        return truckBatNbr;
    }
        
    public void setTruckBatNbr(String truckBatNbr){
        this.truckBatNbr = truckBatNbr;
    }
    
    public String getTruckAeiTagId(){
        return truckAeiTagId;
    }
        
    public void setTruckAeiTagId(String truckAeiTagId){
        this.truckAeiTagId = truckAeiTagId;
    }
    
    public Double getTruckTareWeight(){
        return truckTareWeight;
    }
        
    public void setTruckTareWeight(Double truckTareWeight){
        this.truckTareWeight = truckTareWeight;
    }
    
    public Double getTruckSafeWeight(){
        return truckSafeWeight;
    }
        
    public void setTruckSafeWeight(Double truckSafeWeight){
        this.truckSafeWeight = truckSafeWeight;
    }
    
    public TruckStatusEnum getTruckStatus(){
        return truckStatus;
    }
        
    public void setTruckStatus(TruckStatusEnum truckStatus){
        this.truckStatus = truckStatus;
    }
    
    public String getTruckNotes(){
        return truckNotes;
    }
        
    public void setTruckNotes(String truckNotes){
        this.truckNotes = truckNotes;
    }
    
    public Date getTruckCreated(){
        return truckCreated;
    }
        
    public void setTruckCreated(Date truckCreated){
        this.truckCreated = truckCreated;
    }
    
    public String getTruckCreator(){
        return truckCreator;
    }
        
    public void setTruckCreator(String truckCreator){
        this.truckCreator = truckCreator;
    }
    
    public Date getTruckChanged(){
        return truckChanged;
    }
        
    public void setTruckChanged(Date truckChanged){
        this.truckChanged = truckChanged;
    }
    
    public String getTruckChanger(){
        return truckChanger;
    }
        
    public void setTruckChanger(String truckChanger){
        this.truckChanger = truckChanger;
    }
    
    public LifeCycleStateEnum getTruckLifeCycleState(){
        return truckLifeCycleState;
    }
        
    public void setTruckLifeCycleState(LifeCycleStateEnum truckLifeCycleState){
        this.truckLifeCycleState = truckLifeCycleState;
    }
    
    public Boolean  getTruckIsInternal(){
        return truckIsInternal;
    }     
    
    public void setTruckIsInternal(Boolean truckIsInternal){
        this.truckIsInternal = truckIsInternal;
    }
    public EntitySet getTruckScope(){
        return truckScope;
    }
        
    public void setTruckScope(EntitySet truckScope){
        this.truckScope = truckScope;
    }
    public TruckingCompany getTruckTrkCo(){
        return truckTrkCo;
    }
        
    public void setTruckTrkCo(TruckingCompany truckTrkCo){
        this.truckTrkCo = truckTrkCo;
    }
    public TruckDriver getTruckDriver(){
        return truckDriver;
    }
        
    public void setTruckDriver(TruckDriver truckDriver){
        this.truckDriver = truckDriver;
    }
    /**
     * Returns the stored Set itself, not a copy, so changes made through it show up in this
     * entity.
     */
    public Set getTruckrkVisitDtls(){
        return truckrkVisitDtls;
    }
        
    public void setTruckrkVisitDtls(Set truckrkVisitDtls){
        this.truckrkVisitDtls = truckrkVisitDtls;
    }
        
    public Set getTruckDrivers(){
        return truckDrivers;
    }
        
    public void  setTruckDrivers(Set truckDrivers){
        this.truckDrivers = truckDrivers;
    }
}
