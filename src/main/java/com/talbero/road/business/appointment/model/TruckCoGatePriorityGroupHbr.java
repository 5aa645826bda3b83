/*
 * Abstract persistent entity that links an AppointmentPriorityGroup, a Gate and a ScopedBizUnit,
 * and records who created and last changed the link and when. Its identity rests only on
 * tgpgrpGkey: getPrimaryKey returns it, equals compares it, and hashCode hashes it. Every setter
 * is protected, so only subclasses and classes in this package can assign fields, while every
 * getter is public.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.road.business.model.Gate;

import java.io.Serializable;

/**
 *  This is class representing TruckCoGatePriorityGroup entity.
 */

public abstract class TruckCoGatePriorityGroupHbr
    extends com.talbero.framework.persistence.HibernatingEntity
    implements java.io.Serializable
{

    /**
     * Returns the key as the persistent identity; it is null until a key has been set through
     * setTgpgrpGkey.
     */
    public Serializable getPrimaryKey() {
        return getTgpgrpGkey();
    }


    /**
     * Two objects are equal only if they are the same object, or this one has a non-null key equal
     * to the other's key. An object with a null key equals only itself. The instanceof check
     * accepts any subclass, so two subclass instances with the same key compare equal.
     */
    public boolean equals(Object obj) {
        if (this==obj) {
            return true;
        }
        Object primaryKey = getTgpgrpGkey();
        if (primaryKey == null) {
            return false;
        }
        if (!(obj instanceof TruckCoGatePriorityGroupHbr)) {
            return false;
        }
        TruckCoGatePriorityGroupHbr that = (TruckCoGatePriorityGroupHbr)obj;
        return primaryKey.equals(that.getTgpgrpGkey());
     }


    /**
     * Uses the identity hash while the key is null and the key's hash after that, so the hash
     * changes when a key is assigned. An object added to a hash-based collection before then may
     * not be found by a lookup afterwards.
     */
    public int hashCode() {
        Object primaryKey = getTgpgrpGkey();
        return ((primaryKey == null) ?
                System.identityHashCode(this) : primaryKey.hashCode());
    }


    /**
     * The single field that equals, hashCode and getPrimaryKey depend on.
     */
    private Long tgpgrpGkey;
    private java.util.Date tgpgrpCreated;
    private String tgpgrpCreator;
    private java.util.Date tgpgrpChanged;
    private String tgpgrpChanger;
    private AppointmentPriorityGroup tgpgrpPriorityGroup;
    private Gate tgpgrpGate;
    private com.talbero.argo.business.reference.ScopedBizUnit tgpgrpTruckingCompany;

    
    public Long getTgpgrpGkey() {
        return tgpgrpGkey;
    }
    protected void setTgpgrpGkey(Long nbr) {
        this.tgpgrpGkey = nbr;
    }
    
    public java.util.Date getTgpgrpCreated() {
        return tgpgrpCreated;
    }
    protected void setTgpgrpCreated(java.util.Date val) {
        this.tgpgrpCreated = val;
    }
    
    public String getTgpgrpCreator() {
        return tgpgrpCreator;
    }
    protected void setTgpgrpCreator(String val) {
        this.tgpgrpCreator = val;
    }
    
    public java.util.Date getTgpgrpChanged() {
        return tgpgrpChanged;
    }
    protected void setTgpgrpChanged(java.util.Date val) {
        this.tgpgrpChanged = val;
    }
    
    public String getTgpgrpChanger() {
        return tgpgrpChanger;
    }
    protected void setTgpgrpChanger(String val) {
        this.tgpgrpChanger = val;
    }
    
    public AppointmentPriorityGroup getTgpgrpPriorityGroup() {
        return tgpgrpPriorityGroup;
    }
    protected void setTgpgrpPriorityGroup(AppointmentPriorityGroup val) {
        this.tgpgrpPriorityGroup = val;
    }
    
    public Gate getTgpgrpGate() {
        return tgpgrpGate;
    }
    protected void setTgpgrpGate(Gate val) {
        this.tgpgrpGate = val;
    }
    
    public com.talbero.argo.business.reference.ScopedBizUnit getTgpgrpTruckingCompany() {
        return tgpgrpTruckingCompany;
    }
    protected void setTgpgrpTruckingCompany(com.talbero.argo.business.reference.ScopedBizUnit val) {
        this.tgpgrpTruckingCompany = val;
    }
    
    

}
