/*
 * Checks that recording a billable, auto-extractable event type against a gate appointment with an
 * empty field map yields a chargeable appointment event whose quantity is 1.0 and whose unit is
 * ITEMS. The event type is created in one transaction and the appointment through the API. The
 * event is recorded between two separate Hibernate sessions, and the result is then looked up by
 * appointment number and event type id.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.ServiceQuantityUnitEnum;
import com.talbero.argo.business.extract.ChargeableAppointmentEvent;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.services.ServicesField;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.io.Serializable;
import java.util.HashMap;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test class for Chargeable Appointment Event.
 *
 */

public class ChargeableAppointmentEventSaTestSuite extends BaseTruckVisitAppointmentTestCase {

	/**
	 * @param inS test name
	 */
	public ChargeableAppointmentEventSaTestSuite(String inS) {
		super(inS);
	}

	public static Test suite() {
		return new TestSuite(ChargeableAppointmentEventSaTestSuite.class);
	}

	public void testChargeableAppointmentEventDefaultQuantityAndQuantityUnit() {
		final String EVENT_TYPE_ID = ArgoTestUtil.getUniqueId("GAPE", 5);
		// The one-element array lets the anonymous callback pass the event type gkey out, since
		// captured locals must be effectively final.
		final Serializable[] evntTypGkey = new Serializable[1];
		try {
			setStorageCueCpx();

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					//Create event type
					EventType eventType = ServiceTestUtils.findOrCreateEventType(EVENT_TYPE_ID, EVENT_TYPE_ID, LogicalEntityEnum.GAPPT, null);
					eventType.setFieldValue(ServicesField.EVNTTYPE_IS_BUILT_IN_EVENT, true);
					eventType.setFieldValue(ServicesField.EVNTTYPE_IS_BILLABLE, true);
					eventType.setFieldValue(ServicesField.EVNTTYPE_IS_AUTO_EXTRACTABLE, true);

					evntTypGkey[0] = eventType.getEvnttypeGkey();
				}});

			GateAppointment gappt = createGateAppointmentViaApi();
			startHibernateAtYard1111();
			gappt = GateAppointment.hydrate(gappt.getGapptGkey());
			String apptNbr = String.valueOf(gappt.getApptNbr());
			assertNotNull(apptNbr);
			Serializable apptGkey = gappt.getGapptGkey();
			// The session is closed before recordServiceEvent runs, and a fresh one is opened
			// afterwards to query the result.
			endHibernate();
			
			// The empty map supplies no quantity or unit, which is why the defaults asserted below
			// apply.
			BizResponse rsp = recordServiceEvent(apptGkey, LogicalEntityEnum.GAPPT, EVENT_TYPE_ID, new HashMap());
			assertTrueResponseSuccess(rsp);

			startHibernateAtYard1111();
			ChargeableAppointmentEvent cae = findCaeByApptNbrAndEventType(apptNbr, EVENT_TYPE_ID);
			assertNotNull("ChargeableAppointmentEvent not found for "+ apptNbr+ " against event "+EVENT_TYPE_ID, cae);
			assertEquals("Quantity is not same as default qty cae ", Double.valueOf(1.0d), cae.getBexaQuantity());
			assertEquals("Quantity Unit is not same as default unit cae ", ServiceQuantityUnitEnum.ITEMS.getKey(), cae.getBexaQuantityUnit());

			endHibernate();
		} finally {
			// Placed in finally so the setting made by setStorageCueCpx is undone even when an
			// assertion fails.
			nullifyStorageCueCpx();
		}
	}

}
