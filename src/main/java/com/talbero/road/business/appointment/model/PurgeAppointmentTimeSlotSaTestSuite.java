/*
 * Purge test for appointment time slots. It builds a gate appointment and a truck visit
 * appointment that both point at one slot, and returns that slot's key as the purge candidate. It
 * also supplies the entity class and user context that the purge test base requires. Appointment
 * setup and creation are borrowed from a truck visit appointment test instance held in a field.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.purge.AbstractPurgeManagerTestCase;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class PurgeAppointmentTimeSlotSaTestSuite extends AbstractPurgeManagerTestCase {

	public PurgeAppointmentTimeSlotSaTestSuite(String inName) {
		super(inName);
	}

	protected void setUp() throws Exception {
		super.setUp();
		// The helper suite is not run by JUnit here, so its setUp must be called by hand after the
		// base setup and before any entity is built.
		_tvaHelper.setUp();
	}

	@Override
	public Serializable buildTestEntity() {
		// The gate appointment key is kept in an array because getTruckVisitApptFcs takes it in
		// that form.
		final Serializable[] gateApptGkey = new Serializable[1];
		Serializable apptTimeSlotGkey = null; //- return value
		gateApptGkey[0] = _tvaHelper.createGateAppointment(_tvaHelper.getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM, getDate(3, 14, 30, 0, 0).getTime()));
		BizResponse response = _tvaHelper.createTruckVisitAppointmentViaApi(_tvaHelper.getTruckVisitApptFcs(gateApptGkey));
		assertTrueResponseSuccess(response);
		ValueObject tvaVao = response.getValueObject("TruckVisitAppointment");
		assertNotNull(tvaVao);
		startHibernateAtYard1111();
		GateAppointment gateAppointment = GateAppointment.hydrate(gateApptGkey[0]);
		AppointmentTimeSlot aptTimeSlot = gateAppointment.getGapptTimeSlot();
		// The slot is set as the gate appointment's original slot and, below, as the truck visit's
		// slot, so it is referenced from several places when the purge runs.
		gateAppointment.setGapptOriginalTimeSlot(aptTimeSlot);
		apptTimeSlotGkey = aptTimeSlot.getPrimaryKey();
		//-- make the truck visit appointment reference our purge candidate
		TruckVisitAppointment tva = TruckVisitAppointment.hydrate(tvaVao.getEntityPrimaryKey());
		tva.setTvapptTimeSlot(aptTimeSlot);
		endHibernate();
		return apptTimeSlotGkey;
	}

	@NotNull
	public Class getEntityClass() {
		return AppointmentTimeSlot.class;
	}

	@NotNull
	public UserContext getUserContext() {
		return getTestUserContextAtYrd1111();
	}

	/**
	 * The helper is created when this test is constructed; the string passed to it is only its
	 * test name.
	 */
	private TruckVisitAppointmentSaTestSuite _tvaHelper = new TruckVisitAppointmentSaTestSuite("PurgeTruckVisitAppointmentSaTestSuite");

}
