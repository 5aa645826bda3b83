/*
 * Holds the persisted fields of an appointment time slot: its date, start and end, transaction
 * type, slack values, audit fields and owning quota rule, with identity taken from the surrogate
 * key atslotGkey. equals and hashCode go by that key once it is assigned and fall back to object
 * identity before that. The three appointment counts are plain stored values while the slot has no
 * key. Once it has one, each count getter runs a count query over gate or truck visit appointments
 * linked to the slot in five appointment states, and the total adds the two counts.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;

import java.io.Serializable;
import java.util.Date;

public abstract class AppointmentTimeSlotHbr extends HibernatingEntity implements Serializable {

    /**
     * Provides the primary key of this entity.
     *
     * @return Serializable - the surrogate key.
     */
    @Override
    public Serializable getPrimaryKey() {
        // The primary key is the surrogate key, so it is null until one is assigned.
        return getAtslotGkey();
    }

    /**
     * Provides boolean equality check results.
     *
     * @param other  Object - the other object to test equality with.
     * @return boolean - true if this entity is a copy of other, false if not.
     */
    @Override
    public boolean equals(final Object other) {

        if (this == other) {
            return true;
        }

        // A slot without a key equals only itself, through the check above, so two unsaved slots
        // are never equal even when all their fields match.
        Object id = getAtslotGkey();
        if (id == null) {
            return false;
        }

        // instanceof also accepts subclasses, so slots of different concrete subclasses that share
        // a key compare equal.
        if (!(other instanceof AppointmentTimeSlotHbr)) {
            return false;
        }

        AppointmentTimeSlotHbr that = (AppointmentTimeSlotHbr) other;
        return id.equals(that.getAtslotGkey());
    }


    /**
     * Provides a hash code based on the primary key, or the identity hash code if there is none yet.
     *
     * @return int - the hash code.
     */
    @Override
    public int hashCode() {

        Object id = getAtslotGkey();
        // Before a key exists the identity hash is used, so an object's hash code changes when its
        // key is assigned.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    public Long getAtslotGkey() {
        return atslotGkey;
    }

    protected void setAtslotGkey(Long atslotGkey) {
        this.atslotGkey = atslotGkey;
    }

    public Date getAtslotDate() {
        return atslotDate;
    }

    protected void setAtslotDate(Date atslotDate) {
        this.atslotDate = atslotDate;
    }

    public Date getAtslotStartDate() {
        return atslotStartDate;
    }

    protected void setAtslotStartDate(Date atslotStartDate) {
        this.atslotStartDate = atslotStartDate;
    }

    public Date getAtslotEndDate() {
        return atslotEndDate;
    }

    protected void setAtslotEndDate(Date atslotEndDate) {
        this.atslotEndDate = atslotEndDate;
    }

    public GeneralTransactionTypeEnum getAtslotTransactionType() {
        return atslotTransactionType;
    }

    protected void setAtslotTransactionType(GeneralTransactionTypeEnum atslotTransactionType) {
        this.atslotTransactionType = atslotTransactionType;
    }

    public Long getAtslotStartSlackTimeMin() {
        return atslotStartSlackTimeMin;
    }

    protected void setAtslotStartSlackTimeMin(Long atslotStartSlackTimeMin) {
        this.atslotStartSlackTimeMin = atslotStartSlackTimeMin;
    }

    public Long getAtslotEndSlackTimeMin() {
        return atslotEndSlackTimeMin;
    }

    protected void setAtslotEndSlackTimeMin(Long atslotEndSlackTimeMin) {
        this.atslotEndSlackTimeMin = atslotEndSlackTimeMin;
    }

    /**
     * The slot's counts are derived, as the host's persistence reads them: the appointments of the stored slot in
     * the states getApptCount() counts (a slot not yet stored has the counts set on it).
     */
    public Long getAtslotAppointmentCount() {
        return getAtslotGkey() == null ? atslotAppointmentCount : countAppointments("GateAppointment", RoadApptsField.GAPPT_TIME_SLOT, RoadApptsField.GAPPT_STATE);
    }

    /**
     * The value set here is returned only while the slot has no key; once it has one, the getter
     * runs a query instead.
     */
    protected void setAtslotAppointmentCount(Long atslotAppointmentCount) {
        this.atslotAppointmentCount = atslotAppointmentCount;
    }

    public Long getAtslotTvAppointmentCount() {
        return getAtslotGkey() == null ? atslotTvAppointmentCount : countAppointments("TruckVisitAppointment", RoadApptsField.TVAPPT_TIME_SLOT, RoadApptsField.TVAPPT_STATE);
    }

    protected void setAtslotTvAppointmentCount(Long atslotTvAppointmentCount) {
        this.atslotTvAppointmentCount = atslotTvAppointmentCount;
    }

    public Long getAtslotTotalAppointmentCount() {
        // For a stored slot the total is the sum of two fresh queries, for example 3 gate
        // appointments plus 2 truck visit appointments gives 5; the stored total is then ignored.
        return getAtslotGkey() == null ? atslotTotalAppointmentCount : getAtslotAppointmentCount() + getAtslotTvAppointmentCount();
    }

    /**
     * Counts rows of the named entity whose slot field equals this slot's key and whose state is
     * CREATED, EXPIRED, LATE, USED or USEDLATE; rows in any other state are left out. It is
     * reached only through the getters when the key is non-null.
     */
    private Long countAppointments(String inEntityName, MetafieldId inSlotField, MetafieldId inStateField) {
        DomainQuery dq = QueryUtils.createDomainQuery(inEntityName)
                .addDqPredicate(PredicateFactory.eq(inSlotField, getAtslotGkey()))
                .addDqPredicate(PredicateFactory.in(inStateField, AppointmentStateEnum.CREATED, AppointmentStateEnum.EXPIRED,
                        AppointmentStateEnum.LATE, AppointmentStateEnum.USED, AppointmentStateEnum.USEDLATE));
        // The query's instance-security check is bypassed, so the count is not narrowed by what
        // the current user may see.
        dq.setBypassInstanceSecurity(true);
        // The count is cast to long and boxed into the Long the count getters return.
        return (long) HibernateApi.getInstance().findCountByDomainQuery(dq);
    }

    protected void setAtslotTotalAppointmentCount(Long atslotTotalAppointmentCount) {
        this.atslotTotalAppointmentCount = atslotTotalAppointmentCount;
    }

    public Date getAtslotCreated() {
        return atslotCreated;
    }

    protected void setAtslotCreated(Date atslotCreated) {
        this.atslotCreated = atslotCreated;
    }

    public String getAtslotCreator() {
        return atslotCreator;
    }

    protected void setAtslotCreator(String atslotCreator) {
        this.atslotCreator = atslotCreator;
    }

    public Date getAtslotChanged() {
        return atslotChanged;
    }

    protected void setAtslotChanged(Date atslotChanged) {
        this.atslotChanged = atslotChanged;
    }

    public String getAtslotChanger() {
        return atslotChanger;
    }

    protected void setAtslotChanger(String atslotChanger) {
        this.atslotChanger = atslotChanger;
    }

    public AppointmentQuotaRule getAtslotQuotaRule() {
        return atslotQuotaRule;
    }

    protected void setAtslotQuotaRule(AppointmentQuotaRule atslotQuotaRule) {
        this.atslotQuotaRule = atslotQuotaRule;
    }

    /**
     *  The surrogate key in persistent store.
     */
    private Long atslotGkey;
    private Date atslotDate;
    private Date atslotStartDate;
    private Date atslotEndDate;
    private GeneralTransactionTypeEnum atslotTransactionType;
    private Long atslotStartSlackTimeMin;
    private Long atslotEndSlackTimeMin;
    /**
     * The three stored counts are read only before the slot has a key; after that the getters
     * compute them by query.
     */
    private Long atslotAppointmentCount;
    private Long atslotTvAppointmentCount;
    private Long atslotTotalAppointmentCount;
    private Date atslotCreated;
    private String atslotCreator;
    private Date atslotChanged;
    private String atslotChanger;
    private AppointmentQuotaRule atslotQuotaRule;

    }
