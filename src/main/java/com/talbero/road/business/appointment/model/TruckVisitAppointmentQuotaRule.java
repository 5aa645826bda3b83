package com.talbero.road.business.appointment.model;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.UpdateGapptTimesRuleEnum;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 *  This is class representing TruckVisitAppointmentQuotaRule entity.
 */

public class TruckVisitAppointmentQuotaRule extends TruckVisitAppointmentQuotaRuleHbr {

    /**
     * Public entry to the setter, which is protected in the superclass.
     */
    public void updateTvaruleUpdateGapptTimesRule(UpdateGapptTimesRuleEnum inTimesRule) {
        setTvaruleUpdateGapptTimesRule(inTimesRule);
    }

    public Long getQuotaForTransactionType(GeneralTransactionTypeEnum inTransactionType) {
        return (getTvaruleQuota());

    }

    /**
     * Uses the framework downcast instead of a plain Java cast, because the argument can be a
     * proxy typed as the base rule class.
     */
    public static TruckVisitAppointmentQuotaRule resolveTvaQuotoRuleFromApptQuotaRule(AppointmentQuotaRule inApptRule) {
        return ((TruckVisitAppointmentQuotaRule) HibernateApi.getInstance().downcast(inApptRule,
                                      TruckVisitAppointmentQuotaRule.class));
    }


    /**
     * Narrows the lookup to rules of this entity name.
     */
    public static AppointmentQuotaRule findAppointmentQuotaRuleById(Serializable inRuleSetGkey, String inRuleId) {
        return findAppointmentQuotaRuleById(inRuleSetGkey,  inRuleId, "TruckVisitAppointmentQuotaRule");
    }


    /*
     * Key by which child and connection tables reference this rule (aruleGkey)
     */
    public Object getTvaruleAppointmentsChildTableKey() {
        return getAruleGkey();  // key from superclass
    }


    /**
     * The cast assumes the key belongs to a rule of this type.
     */
    public static TruckVisitAppointmentQuotaRule hydrate(Serializable inPrimaryKey) {
        return ((TruckVisitAppointmentQuotaRule)
            HibernateApi.getInstance().load(TruckVisitAppointmentQuotaRule.class, inPrimaryKey));
    }


    /**
     * Find all associated appointments.
     *
     * @return Serializable[]
     */
    public Serializable[] findAllAssociatedAppointments() {
        // Returns appointment keys, not entities, in the order the query sets.
        return
            Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(getQueryForAllAssociatedAppointments());
    }

    /**
     * Find all associated appointments by primary key.
     *
     * @return Serializable[]
     */
    private Serializable[] findAllAssociatedAppointmentPrimaryKeys() {
        return
            Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(getQueryForAllAssociatedAppointments());
    }


           /**
     * Return query to find all associated appointments.
     *
     * @return DomainQuery with all associated appointments.
     */
    private DomainQuery getQueryForAllAssociatedAppointments() {
        // Compound path from the appointment, through its time slot, to the slot's quota rule.
        MetafieldId quotaRuleMfid =
            MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.TVAPPT_TIME_SLOT,
                                                      RoadApptsField.ATSLOT_QUOTA_RULE);

        MetafieldId startDateMfid =
            MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.TVAPPT_TIME_SLOT,
                                                      RoadApptsField.ATSLOT_START_DATE);

        // Only appointments in state CREATED are matched. Results are ordered by slot start date,
        // latest first.
        return
            QueryUtils.createDomainQuery("TruckVisitAppointment")
            .addDqPredicate(PredicateFactory.eq(quotaRuleMfid, getAruleGkey()))
            .addDqPredicate(PredicateFactory.eq(RoadApptsField.TVAPPT_STATE,
                                                AppointmentStateEnum.CREATED))
            .addDqOrdering(Ordering.desc(startDateMfid));
    }

    /**
     * Return allow extend end time
     * 
     * @return boolean
     */
    public boolean allowExtendSlotEndTime() {
        // A null flag counts as false.
        return (getTvaruleIsTimeEndGapptEndTime() != null && getTvaruleIsTimeEndGapptEndTime()); 
    }

    /**
     * Set allow extend end time
     * 
     * @param inAllowExtendSlotEndTime - Allow extend time slot end time
     */
    public void extendSlotEndTime(boolean inAllowExtendSlotEndTime) {
        setTvaruleIsTimeEndGapptEndTime(inAllowExtendSlotEndTime);
    }

    /*
     * Override superclass validate changes to update the slack mins of associated slots
     */
    public BizViolation validateChanges(FieldChanges inChanges) {
        final BizViolation bv = super.validateChanges(inChanges);

        // Slots are updated only when the superclass validation raised no violation, and only when
        // a slack time field changed.
        if (bv == null) {
            if ((inChanges.hasFieldChange(RoadApptsField.ARULE_START_SLACK_TIME_MIN)
                || inChanges.hasFieldChange(RoadApptsField.ARULE_END_SLACK_TIME_MIN))) {
                // If appointments inherit the slot start and end times, and there is
                // a slack time change, then associated appointments must have their
                // times adjusted
                if (doAppointmentsInheritTVATimeSlots()) {
                    // The set collapses slots shared by several gate appointments, so each slot is
                    // updated once.
                    Set<AppointmentTimeSlot> slots = new HashSet<AppointmentTimeSlot>();
                    // Slots are gathered from the gate appointments that belong to the matched
                    // truck visit appointments.
                    Serializable[] apptKeys = findAllAssociatedAppointmentPrimaryKeys();
                    // With no matching appointments the set stays empty and nothing is updated,
                    // but the flush below still runs.
                    if (apptKeys != null && apptKeys.length > 0) {
                        for (GateAppointment gappt : GateAppointment.findGateAppointmentsForTruckVisitAppointments(apptKeys)) {
                            slots.add(gappt.getGapptTimeSlot());
                        }
                    }
    
                    // update all slot slack mins to new rule setting
                    for (AppointmentTimeSlot slot : slots) {
                        slot.setAtslotStartSlackTimeMin(getAruleStartSlackTimeMin());
                        slot.setAtslotEndSlackTimeMin(getAruleEndSlackTimeMin());
                    }
        
                    // Writes the slot changes out now, during validation, so later queries in the
                    // same transaction see them.
                    Roastery.getHibernateApi().flush();
                }
            }
        }

        return bv;
    }

    /**
     * Helper to determine if appointments inherit blocked time slot start/end times
     * 
     * @return boolean 
     */
    public boolean doAppointmentsInheritTVATimeSlots() {
        // Inheritance holds only with SAMESTARTTIME and an end-time flag that is not TRUE. For
        // example, SAMESTARTTIME with a null flag gives true, while SAMESTARTTIME with TRUE, or
        // any other rule, gives false.
        boolean doInherit = false;
        
        if (UpdateGapptTimesRuleEnum.SAMESTARTTIME.equals(getTvaruleUpdateGapptTimesRule())
            && !Boolean.TRUE.equals(getTvaruleIsTimeEndGapptEndTime())) {
            doInherit = true;      
        }
        return doInherit;
    }

}
