/*
 * Adds lookups to the gate appointment quota rule state: loading a rule by primary key, and
 * narrowing a general appointment quota rule to this gate subtype with the Hibernate API downcast,
 * so callers holding a base rule can reach the gate-specific fields.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.framework.persistence.HibernateApi;

import java.io.Serializable;

public class GateAppointmentQuotaRule
    extends com.talbero.road.business.appointment.model.GateAppointmentQuotaRuleHbr
{

    public static GateAppointmentQuotaRule resolveGapptQuotaRuleFromApptQuotaRule( AppointmentQuotaRule inApptQuotaRule )
        {
            // A null rule returns null without calling the downcast.
            return ( inApptQuotaRule != null )
                   ? (GateAppointmentQuotaRule)HibernateApi.getInstance()
                                                              .downcast( inApptQuotaRule, GateAppointmentQuotaRule.class )
                   : null;
        }


    public Object getAruleAppointmentsChildTableKey() {
    	return (getAruleGkey());
    }

    public static GateAppointmentQuotaRule hydrate(Serializable inPrimaryKey) {
		return (GateAppointmentQuotaRule) HibernateApi.getInstance().load(
				GateAppointmentQuotaRule.class, inPrimaryKey);
	}


}
