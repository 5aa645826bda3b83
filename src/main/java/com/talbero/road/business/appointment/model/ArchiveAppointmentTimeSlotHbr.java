package com.talbero.road.business.appointment.model;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;

import java.io.Serializable;
import java.util.Date;

/**
 * Persistent fields of the archived appointment time slot.
 */
public abstract class ArchiveAppointmentTimeSlotHbr extends HibernatingEntity implements Serializable {

    /**
     * Primary key of the archive row. It also drives equals and hashCode below.
     */
    private Long                        arAtslotGkey;
    /**
     * Gkey of the live time slot this row was copied from. findArchiveAppointmentTimeSlot matches
     * on this value to reuse an existing copy.
     */
    private Long                        arAtslotOriginalGkey;
    private Date                        arAtslotArchiveDate;
    /**
     * The quota rule is kept as plain gkey and id values rather than as an association. Both are
     * set together by setArAtslotQuotaRule.
     */
    private Long                        arAtslotQuotaRuleGkey;
    private String                      arAtslotQuotaRuleId;
    private Date                        arAtslotDate;
    private Date                        arAtslotStartDate;
    private Date                        arAtslotEndDate;
    private GeneralTransactionTypeEnum  arAtslotTransactionType;
    private Long                        arAtslotStartSlackTimeMin;
    private Long                        arAtslotEndSlackTimeMin;
    private Long                        arAtslotAppointmentCount;
    private Long                        arAtslotTvAppointmentCount;
    private Long                        arAtslotTotalAppointmentCount;

    /**
     * Audit fields of the archived row.
     */
    private Date                        arAtslotCreated;
    private String                      arAtslotCreator;
    private Date                        arAtslotChanged;
    private String                      arAtslotChanger;

    public ArchiveAppointmentTimeSlotHbr() {
    }
    
    /**
     * Returns the ID for the object.
     */ 
    public Serializable getPrimaryKey() {
        // The gkey is the primary key, so this is null until one is assigned.
        return getArAtslotGkey();
    }

    /**
     * Returns true if the ID values are equal. In the case where the ID is
     * null, returns true only if they are the same instance.
     */ 
    public boolean equals(Object other) {
        // The same instance is always equal, even before a gkey exists.
        if (this == other) return true;
        
        Object id = getArAtslotGkey();
        // With no gkey yet, only the same instance can be equal, and that case was handled above.
        // Two unsaved copies are never equal.
        if (id == null) return false;
        
        // instanceof also accepts subclasses, so an ArchiveAppointmentTimeSlot compares equal to
        // any other instance of this hierarchy with the same gkey.
        if (!(other instanceof ArchiveAppointmentTimeSlotHbr)) return false;
        ArchiveAppointmentTimeSlotHbr that = (ArchiveAppointmentTimeSlotHbr) other;
        // Only the gkey is compared; all other fields are ignored. A non-null gkey never equals a
        // null one.
        return id.equals(that.getArAtslotGkey());
    }
    
    /**
     * Returns a hash of the object's ID.
     */
    public int hashCode() {
        Object id = getArAtslotGkey();
        // Before a gkey is set, this falls back to the identity hash, which matches equals. The
        // hash changes once the gkey is assigned, so put instances into hash-based collections
        // only after that.
        return (id == null ? System.identityHashCode(this) : id.hashCode());
    }


    /**
     * Getter for property 'arAtslotGkey'.
     *
     * @return Value for property 'arAtslotGkey'.
     */
    public Long getArAtslotGkey() {
        return arAtslotGkey;
    }

    /**
     * Setter for property 'arAtslotGkey'.
     *
     * @param inArAtslotGkey Value for property 'arAtslotGkey'.
     */
    public void setArAtslotGkey(Long inArAtslotGkey) {
        // Changing the gkey changes both equals and hashCode for this instance.
        this.arAtslotGkey = inArAtslotGkey;
    }

    /**
     * Getter for property 'arAtslotOriginalGkey'.
     *
     * @return Value for property 'arAtslotOriginalGkey'.
     */
    public Long getArAtslotOriginalGkey() {
        return arAtslotOriginalGkey;
    }

    /**
     * Setter for property 'arAtslotOriginalGkey'.
     *
     * @param inArAtslotOriginalGkey Value for property 'arAtslotOriginalGkey'.
     */
    public void setArAtslotOriginalGkey(Long inArAtslotOriginalGkey) {
        // Lookups for an existing archived slot match on this value. It should hold the live
        // slot's gkey.
        this.arAtslotOriginalGkey = inArAtslotOriginalGkey;
    }

    /**
     * Getter for property 'arAtslotArchiveDate'.
     *
     * @return Value for property 'arAtslotArchiveDate'.
     */
    public Date getArAtslotArchiveDate() {
        return arAtslotArchiveDate;
    }

    /**
     * Setter for property 'arAtslotArchiveDate'.
     *
     * @param inArAtslotArchiveDate Value for property 'arAtslotArchiveDate'.
     */
    public void setArAtslotArchiveDate(Date inArAtslotArchiveDate) {
        // Set to the current time by onArchive in the subclass.
        this.arAtslotArchiveDate = inArAtslotArchiveDate;
    }

    /**
     * Getter for property 'arAtslotQuotaRuleGkey'.
     *
     * @return Value for property 'arAtslotQuotaRuleGkey'.
     */
    public Long getArAtslotQuotaRuleGkey() {
        return arAtslotQuotaRuleGkey;
    }

    /**
     * Setter for property 'arAtslotQuotaRuleGkey'.
     *
     * @param inArAtslotQuotaRuleGkey Value for property 'arAtslotQuotaRuleGkey'.
     */
    public void setArAtslotQuotaRuleGkey(Long inArAtslotQuotaRuleGkey) {
        // Written together with the rule id by setArAtslotQuotaRule. Setting one alone can leave
        // the pair inconsistent.
        this.arAtslotQuotaRuleGkey = inArAtslotQuotaRuleGkey;
    }

    /**
     * Getter for property 'arAtslotQuotaRuleId'.
     *
     * @return Value for property 'arAtslotQuotaRuleId'.
     */
    public String getArAtslotQuotaRuleId() {
        return arAtslotQuotaRuleId;
    }

    /**
     * Setter for property 'arAtslotQuotaRuleId'.
     *
     * @param inArAtslotQuotaRuleId Value for property 'arAtslotQuotaRuleId'.
     */
    public void setArAtslotQuotaRuleId(String inArAtslotQuotaRuleId) {
        this.arAtslotQuotaRuleId = inArAtslotQuotaRuleId;
    }

    /**
     * Getter for property 'arAtslotDate'.
     *
     * @return Value for property 'arAtslotDate'.
     */
    public Date getArAtslotDate() {
        return arAtslotDate;
    }

    /**
     * Setter for property 'arAtslotDate'.
     *
     * @param inArAtslotDate Value for property 'arAtslotDate'.
     */
    public void setArAtslotDate(Date inArAtslotDate) {
        this.arAtslotDate = inArAtslotDate;
    }

    /**
     * Getter for property 'arAtslotStartDate'.
     *
     * @return Value for property 'arAtslotStartDate'.
     */
    public Date getArAtslotStartDate() {
        return arAtslotStartDate;
    }

    /**
     * Setter for property 'arAtslotStartDate'.
     *
     * @param inArAtslotStartDate Value for property 'arAtslotStartDate'.
     */
    public void setArAtslotStartDate(Date inArAtslotStartDate) {
        this.arAtslotStartDate = inArAtslotStartDate;
    }

    /**
     * Getter for property 'arAtslotEndDate'.
     *
     * @return Value for property 'arAtslotEndDate'.
     */
    public Date getArAtslotEndDate() {
        return arAtslotEndDate;
    }

    /**
     * Setter for property 'arAtslotEndDate'.
     *
     * @param inArAtslotEndDate Value for property 'arAtslotEndDate'.
     */
    public void setArAtslotEndDate(Date inArAtslotEndDate) {
        this.arAtslotEndDate = inArAtslotEndDate;
    }

    /**
     * Getter for property 'arAtslotTransactionType'.
     *
     * @return Value for property 'arAtslotTransactionType'.
     */
    public GeneralTransactionTypeEnum getArAtslotTransactionType() {
        return arAtslotTransactionType;
    }

    /**
     * Setter for property 'arAtslotTransactionType'.
     *
     * @param inArAtslotTransactionType Value for property 'arAtslotTransactionType'.
     */
    public void setArAtslotTransactionType(GeneralTransactionTypeEnum inArAtslotTransactionType) {
        this.arAtslotTransactionType = inArAtslotTransactionType;
    }

    /**
     * Getter for property 'arAtslotStartSlackTimeMin'.
     *
     * @return Value for property 'arAtslotStartSlackTimeMin'.
     */
    public Long getArAtslotStartSlackTimeMin() {
        return arAtslotStartSlackTimeMin;
    }

    /**
     * Setter for property 'arAtslotStartSlackTimeMin'.
     *
     * @param inArAtslotStartSlackTimeMin Value for property 'arAtslotStartSlackTimeMin'.
     */
    public void setArAtslotStartSlackTimeMin(Long inArAtslotStartSlackTimeMin) {
        this.arAtslotStartSlackTimeMin = inArAtslotStartSlackTimeMin;
    }

    /**
     * Getter for property 'arAtslotEndSlackTimeMin'.
     *
     * @return Value for property 'arAtslotEndSlackTimeMin'.
     */
    public Long getArAtslotEndSlackTimeMin() {
        return arAtslotEndSlackTimeMin;
    }

    /**
     * Setter for property 'arAtslotEndSlackTimeMin'.
     *
     * @param inArAtslotEndSlackTimeMin Value for property 'arAtslotEndSlackTimeMin'.
     */
    public void setArAtslotEndSlackTimeMin(Long inArAtslotEndSlackTimeMin) {
        this.arAtslotEndSlackTimeMin = inArAtslotEndSlackTimeMin;
    }

    /**
     * Getter for property 'arAtslotAppointmentCount'.
     *
     * @return Value for property 'arAtslotAppointmentCount'.
     */
    public Long getArAtslotAppointmentCount() {
        return arAtslotAppointmentCount;
    }

    /**
     * Setter for property 'arAtslotAppointmentCount'.
     *
     * @param inArAtslotAppointmentCount Value for property 'arAtslotAppointmentCount'.
     */
    public void setArAtslotAppointmentCount(Long inArAtslotAppointmentCount) {
        this.arAtslotAppointmentCount = inArAtslotAppointmentCount;
    }

    /**
     * Getter for property 'arAtslotTvAppointmentCount'.
     *
     * @return Value for property 'arAtslotTvAppointmentCount'.
     */
    public Long getArAtslotTvAppointmentCount() {
        return arAtslotTvAppointmentCount;
    }

    /**
     * Setter for property 'arAtslotTvAppointmentCount'.
     *
     * @param inArAtslotTvAppointmentCount Value for property 'arAtslotTvAppointmentCount'.
     */
    public void setArAtslotTvAppointmentCount(Long inArAtslotTvAppointmentCount) {
        this.arAtslotTvAppointmentCount = inArAtslotTvAppointmentCount;
    }

    /**
     * Getter for property 'arAtslotTotalAppointmentCount'.
     *
     * @return Value for property 'arAtslotTotalAppointmentCount'.
     */
    public Long getArAtslotTotalAppointmentCount() {
        return arAtslotTotalAppointmentCount;
    }

    /**
     * Setter for property 'arAtslotTotalAppointmentCount'.
     *
     * @param inArAtslotTotalAppointmentCount Value for property 'arAtslotTotalAppointmentCount'.
     */
    public void setArAtslotTotalAppointmentCount(Long inArAtslotTotalAppointmentCount) {
        this.arAtslotTotalAppointmentCount = inArAtslotTotalAppointmentCount;
    }

    /**
     * Getter for property 'arAtslotCreated'.
     *
     * @return Value for property 'arAtslotCreated'.
     */
    public Date getArAtslotCreated() {
        return arAtslotCreated;
    }

    /**
     * Setter for property 'arAtslotCreated'.
     *
     * @param inArAtslotCreated Value for property 'arAtslotCreated'.
     */
    public void setArAtslotCreated(Date inArAtslotCreated) {
        this.arAtslotCreated = inArAtslotCreated;
    }

    /**
     * Getter for property 'arAtslotCreator'.
     *
     * @return Value for property 'arAtslotCreator'.
     */
    public String getArAtslotCreator() {
        return arAtslotCreator;
    }

    /**
     * Setter for property 'arAtslotCreator'.
     *
     * @param inArAtslotCreator Value for property 'arAtslotCreator'.
     */
    public void setArAtslotCreator(String inArAtslotCreator) {
        this.arAtslotCreator = inArAtslotCreator;
    }

    /**
     * Getter for property 'arAtslotChanged'.
     *
     * @return Value for property 'arAtslotChanged'.
     */
    public Date getArAtslotChanged() {
        return arAtslotChanged;
    }

    /**
     * Setter for property 'arAtslotChanged'.
     *
     * @param inArAtslotChanged Value for property 'arAtslotChanged'.
     */
    public void setArAtslotChanged(Date inArAtslotChanged) {
        this.arAtslotChanged = inArAtslotChanged;
    }

    /**
     * Getter for property 'arAtslotChanger'.
     *
     * @return Value for property 'arAtslotChanger'.
     */
    public String getArAtslotChanger() {
        return arAtslotChanger;
    }

    /**
     * Setter for property 'arAtslotChanger'.
     *
     * @param inArAtslotChanger Value for property 'arAtslotChanger'.
     */
    public void setArAtslotChanger(String inArAtslotChanger) {
        this.arAtslotChanger = inArAtslotChanger;
    }
}
