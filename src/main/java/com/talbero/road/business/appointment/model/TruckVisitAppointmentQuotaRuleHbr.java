/*
 * Abstract layer that adds truck-visit columns to AppointmentQuotaRule: a quota, an overage, a
 * tolerance, two Boolean flags and two rule enums. Getters are public and setters protected.
 * TruckVisitAppointmentQuotaRule builds its behaviour on these values. It returns the quota for
 * any transaction type, and it decides from the update-times rule and the end-time flag whether
 * appointments inherit slot times.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.road.business.atoms.CombineGapptRuleEnum;
import com.talbero.road.business.atoms.UpdateGapptTimesRuleEnum;

import java.io.Serializable;

/**
 *  This is class representing TruckVisitAppointmentQuotaRule entity.
 */

public abstract class TruckVisitAppointmentQuotaRuleHbr
        extends AppointmentQuotaRule implements Serializable {

    /**
     * getQuotaForTransactionType returns this value unchanged whatever transaction type it is
     * given.
     */
    private Long tvaruleQuota;
    /**
     * The subclass treats null the same as false, both in allowExtendSlotEndTime and in
     * doAppointmentsInheritTVATimeSlots.
     */
    private Boolean tvaruleIsTimeEndGapptEndTime;
    /**
     * When this is SAMESTARTTIME and the end-time flag is not TRUE, the subclass treats
     * appointments as inheriting slot times. In that case a change to start or end slack minutes
     * is copied onto every slot of the rule's CREATED appointments.
     */
    private UpdateGapptTimesRuleEnum tvaruleUpdateGapptTimesRule;
    private Long tvaruleOverage;
    /**
     * Null means no combine rule. The test suite sets SAMEDAY here and then resets it to null.
     */
    private CombineGapptRuleEnum tvaruleCombineGapptRule;
    private Long tvaruleToleranceMin;
    private Boolean tvarulePriorityGroupMaxTrucks;

    /**
     *  Returns property tvaruleQuota
     */
    public Long getTvaruleQuota() {
        return tvaruleQuota;
    }

    protected void setTvaruleQuota(Long tvaruleQuota) {
        this.tvaruleQuota = tvaruleQuota;
    }

    /**
     *  Returns property tvaruleIsTimeEndGapptEndTime
     */
    public Boolean getTvaruleIsTimeEndGapptEndTime() {
        return tvaruleIsTimeEndGapptEndTime;
    }

    protected void setTvaruleIsTimeEndGapptEndTime(Boolean tvaruleIsTimeEndGapptEndTime) {
        this.tvaruleIsTimeEndGapptEndTime = tvaruleIsTimeEndGapptEndTime;
    }

    /**
     *  Returns property tvaruleUpdateGapptTimesRule
     */
    public UpdateGapptTimesRuleEnum getTvaruleUpdateGapptTimesRule() {
        return tvaruleUpdateGapptTimesRule;
    }

    protected void setTvaruleUpdateGapptTimesRule(UpdateGapptTimesRuleEnum tvaruleUpdateGapptTimesRule) {
        this.tvaruleUpdateGapptTimesRule = tvaruleUpdateGapptTimesRule;
    }

    /**
     *  Returns property tvaruleOverage
     */
    public Long getTvaruleOverage() {
        return tvaruleOverage;
    }

    protected void setTvaruleOverage(Long tvaruleOverage) {
        this.tvaruleOverage = tvaruleOverage;
    }

    /**
     *  Returns property tvaruleCombineGapptRule
     */
    public CombineGapptRuleEnum getTvaruleCombineGapptRule() {
        return tvaruleCombineGapptRule;
    }

    protected void setTvaruleCombineGapptRule(CombineGapptRuleEnum tvaruleCombineGapptRule) {
        this.tvaruleCombineGapptRule = tvaruleCombineGapptRule;
    }

    /**
     *  Returns property tvaruleToleranceMin
     */
    public Long getTvaruleToleranceMin() {
        return tvaruleToleranceMin;
    }

    protected void setTvaruleToleranceMin(Long tvaruleToleranceMin) {
        this.tvaruleToleranceMin = tvaruleToleranceMin;
    }

    /**
     *  Returns property tvarulePriorityGroupMaxTrucks
     */
    public Boolean getTvarulePriorityGroupMaxTrucks() {
        return tvarulePriorityGroupMaxTrucks;
    }

    protected void setTvarulePriorityGroupMaxTrucks(Boolean tvarulePriorityGroupMaxTrucks) {
        this.tvarulePriorityGroupMaxTrucks = tvarulePriorityGroupMaxTrucks;
    }



}
