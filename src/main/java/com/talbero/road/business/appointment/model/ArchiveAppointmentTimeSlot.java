/*
 * Archived copy of an appointment time slot that keeps its quota rule only as a key and id, stamps
 * the archive time when archived, and finds the archive row made from a given live slot. The
 * appointment archives call that lookup before cloning, so appointments that use one slot can
 * share one archived slot.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.road.RoadArchiveApptsField;

import java.io.Serializable;
import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * Archived copy of an appointment time slot.
 */
public class ArchiveAppointmentTimeSlot extends ArchiveAppointmentTimeSlotHbr implements IArchiveLifeCycle {

    public ArchiveAppointmentTimeSlot() {
        super();
    }

    /**
     * A null rule leaves both quota-rule fields unchanged; otherwise the rule's key and id are
     * copied instead of a reference to the rule.
     */
    public void setArAtslotQuotaRule(AppointmentQuotaRule inAtslotQuotaRule) {
        if(inAtslotQuotaRule != null) {
            super.setArAtslotQuotaRuleGkey(inAtslotQuotaRule.getAruleGkey());
            super.setArAtslotQuotaRuleId(inAtslotQuotaRule.getAruleId());
        }
    }

    public void onArchive(HibernatingEntity inEntity) {
        // The argument is not read; only the current time is stored.
        setArAtslotArchiveDate(new Date());
    }

    @Nullable
    public static ArchiveAppointmentTimeSlot findArchiveAppointmentTimeSlot(Serializable inOriginalGkey) {
        // Sorting by this row's own key ascending means that when several archive rows share one
        // original key, the one with the lowest key is returned.
        DomainQuery dq = QueryUtils.createDomainQuery("ArchiveAppointmentTimeSlot")
                .addDqPredicate(PredicateFactory.eq(RoadArchiveApptsField.AR_ATSLOT_ORIGINAL_GKEY, inOriginalGkey))
                .addDqOrdering(Ordering.asc(RoadArchiveApptsField.AR_ATSLOT_GKEY));
        Serializable[] apptTimeSlotsGKeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
        // A null or empty key array means no archive exists yet, and null tells callers to create
        // one.
        if(apptTimeSlotsGKeys != null && apptTimeSlotsGKeys.length > 0) {
            return (ArchiveAppointmentTimeSlot) HibernateApi.getInstance().load(ArchiveAppointmentTimeSlot.class, apptTimeSlotsGKeys[0]);
        }

        return null;
    }
}
