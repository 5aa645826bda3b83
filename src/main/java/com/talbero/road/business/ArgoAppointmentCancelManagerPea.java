/*
 * Cancels gate appointments still in the CREATED state for the given unit gkeys, searching across
 * all scopes. A gate appointment that belongs to a truck visit appointment is first detached from
 * it. That truck visit appointment is cancelled too when it has no active appointments left, and
 * then the gate appointment itself is cancelled.
 */
package com.talbero.road.business;

import com.talbero.argo.business.api.ArgoAppointmentCancelManager;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;

import java.util.List;

/**
 * This PEA allow to cancel gate appointments
 *
 */
public class ArgoAppointmentCancelManagerPea extends BaseSessionPea implements ArgoAppointmentCancelManager {
	/**
	 * Every appointment cancelled here, gate or truck visit, is given this fixed reason.
	 */
	private static final String CANCEL_REASON = "Vessel has been diverted";

	@Override
	public void cancelGateAppointments(Long[] inUnitGkeys) throws BizViolation {
		DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
				.addDqPredicate(PredicateFactory.in(RoadApptsField.GAPPT_UNIT, inUnitGkeys))
				.addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_STATE, AppointmentStateEnum.CREATED));
		// Scoping is turned off so appointments outside the caller's current scope are found as
		// well.
		dq.setScopingEnabled(false);
		List<GateAppointment> appointmentList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		for (GateAppointment appt : appointmentList) {
			TruckVisitAppointment tva = appt.getGapptTruckVisitAppointment();
			if (tva != null) {
				// Detaching first means the emptiness check below looks at the truck visit
				// appointment after this gate appointment has left it.
				appt.disassociateTva();
				if (tva.getActiveAppointments().isEmpty()) {
					tva.cancelAppointment(CANCEL_REASON);
				}
			}
			appt.cancelAppointment(CANCEL_REASON);
		}
	}
}
