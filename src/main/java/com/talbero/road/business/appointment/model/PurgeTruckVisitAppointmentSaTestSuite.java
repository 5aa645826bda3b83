/*
 * Builds a truck visit appointment for a purge test by delegating to a truck visit appointment
 * test suite instance. A gate appointment is created first and its key is passed to the helper,
 * which creates the truck visit appointment through the API.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.purge.AbstractPurgeManagerTestCase;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class PurgeTruckVisitAppointmentSaTestSuite extends AbstractPurgeManagerTestCase {

	public PurgeTruckVisitAppointmentSaTestSuite(String inName) {
		super(inName);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// The helper is a plain field, not a test run by the framework, so its setup is called
		// here before buildTestEntity uses it.
		_tvaHelper.setUp();
	}

	@Override
	public Serializable buildTestEntity() {
		final Serializable[] gateApptGkey = new Serializable[1];
		gateApptGkey[0] = _tvaHelper.createGateAppointment(_tvaHelper.getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM, getDate(3, 14, 30, 0, 0).getTime()));
		BizResponse response = _tvaHelper.createTruckVisitAppointmentViaApi(_tvaHelper.getTruckVisitApptFcs(gateApptGkey));
		assertTrueResponseSuccess(response);
		// The response must carry a value object named TruckVisitAppointment; its primary key
		// matches getEntityClass.
		ValueObject tvaVao = response.getValueObject("TruckVisitAppointment");
		assertNotNull(tvaVao);
		return tvaVao.getEntityPrimaryKey();
	}

	@Override
	@NotNull
	public Class getEntityClass() {
		return TruckVisitAppointment.class;
	}

	@Override
	@NotNull
	public UserContext getUserContext() {
		return getTestUserContextAtYrd1111();
	}

	private TruckVisitAppointmentSaTestSuite _tvaHelper = new TruckVisitAppointmentSaTestSuite("PurgeTruckVisitAppointmentSaTestSuite");
}
