/*
 * Holds the two gate-specific Boolean flags that a gate appointment quota rule adds to the base
 * appointment quota rule, with public getters and protected setters.
 */
package com.talbero.road.business.appointment.model;

import java.io.Serializable;

@SuppressWarnings("deprecation")
public abstract class GateAppointmentQuotaRuleHbr extends AppointmentQuotaRule implements Serializable
{

    /**
     * Both flags are boxed Booleans, so they can be null as well as true or false, and callers
     * must handle the unset case.
     */
    private java.lang.Boolean garuleUseEntireDuration;

    private java.lang.Boolean garulePriorityGroupMaxValue;

    public java.lang.Boolean getGaruleUseEntireDuration()
    {
        return garuleUseEntireDuration;
    }

    protected void setGaruleUseEntireDuration(java.lang.Boolean inGaruleUseEntireDuration)
    {
        garuleUseEntireDuration = inGaruleUseEntireDuration;
    }

    public java.lang.Boolean getGarulePriorityGroupMaxValue()
    {
        return garulePriorityGroupMaxValue;
    }

    protected void setGarulePriorityGroupMaxValue(java.lang.Boolean inGarulePriorityGroupMaxValue)
    {
        garulePriorityGroupMaxValue = inGarulePriorityGroupMaxValue;
    }

}
