package com.talbero.road.business.appointment.model;

import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TrkcStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckingCompany;

import java.io.Serializable;
import java.util.Date;

/**
 * Tests for truck visit appointments. These check how appointments are rejected or accepted
 * for unknown or banned trucking companies, unknown or missing drivers, and suspended drivers.
 */
public class TruckVisitAppointmentSaTestSuite extends BaseTruckVisitAppointmentTestCase {

	/**
	 * Checks RejectTruckingCompanyUnknown with a PUM gate appointment. The request is refused
	 * while the rule is on and no known company is given, accepted with the rule off, and accepted
	 * with the rule on once a known company is supplied.
	 */
	public void testRejectTruckingCompanyUnknownForTva() {
		// One-element arrays let the anonymous callbacks below store keys that the test reads
		// after the transaction ends.
		final Serializable[] gateApptGkey = new Serializable[1];
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM,
				getDate(3, 9, 30, 0, 0).getTime()));
		FieldChanges tvaFcs1 = getTruckVisitApptFcs(gateApptGkey);
		includeBusinessTask("RejectTruckingCompanyUnknown");
		BizResponse br = createTruckVisitAppointmentViaApi(tvaFcs1);
		assertResponseFailed(br, RoadPropertyKeys.GATE__TRUCKING_COMPANY_UNKNOWN);
		// accepted once the rule is disabled
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM,
				getDate(4, 9, 30, 0, 0).getTime()));
		// Each attempt uses a new gate appointment on a later day, and the truck visit date is
		// passed to match it.
		FieldChanges tvaFcs2 = getTruckVisitApptFcs(gateApptGkey, getDate(4, 9, 30, 0, 0).getTime());
		excludeBusinessTask("RejectTruckingCompanyUnknown");
		br = createTruckVisitAppointmentViaApi(tvaFcs2);
		assertTrueResponseSuccess(br);

		//set the truckingCompanyGkey with an active one
		final  Serializable[] trkcGkey = new Serializable[1];
		// The callback cannot assign this method's local variables, so the gkey is passed out
		// through the one-element array declared above.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// This is a find-or-create, so every test that asks for "RTCU" shares one record,
				// and the banned tests must leave its status OK for the others.
				TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("RTCU");
				trkcGkey[0] = trkc.getBzuGkey();
			}
		});
		// enable the rule again and use a known trucking company
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM,
				getDate(5, 9, 30, 0, 0).getTime()));
		FieldChanges tvaFcs3 = getTruckVisitApptFcs(gateApptGkey, getDate(5, 9, 30, 0, 0).getTime());
		// make sure to use a good truckingCompany
		includeBusinessTask("RejectTruckingCompanyUnknown");
		// With the rule on again, the known company's gkey is what lets this request pass.
		br = createTruckVisitAppointmentViaApi(getConfigurableTruckVisitApptFcs(tvaFcs3,
				trkcGkey[0], null, null, "NOTES", null));
		assertTrueResponseSuccess(br);
		// This turns the rule back off, so it stays excluded for the tests that follow.
		excludeBusinessTask("RejectTruckingCompanyUnknown");
	}

	/**
	 * Follows the same sequence as the PUM test, using a PUB gate appointment.
	 */
	public void testRejectTruckingCompanyUnknownForTvaPUB() {
		final Serializable[] gateApptGkey = new Serializable[1];
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUB,
				getDate(3, 9, 30, 0, 0).getTime()));
		FieldChanges tvaFcs1 = getTruckVisitApptFcs(gateApptGkey);
		includeBusinessTask("RejectTruckingCompanyUnknown");
		BizResponse br = createTruckVisitAppointmentViaApi(tvaFcs1);
		assertResponseFailed(br, RoadPropertyKeys.GATE__TRUCKING_COMPANY_UNKNOWN);
		// accepted once the rule is disabled
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUB,
				getDate(4, 9, 30, 0, 0).getTime()));
		FieldChanges tvaFcs2 = getTruckVisitApptFcs(gateApptGkey, getDate(4, 9, 30, 0, 0).getTime());
		excludeBusinessTask("RejectTruckingCompanyUnknown");
		br = createTruckVisitAppointmentViaApi(tvaFcs2);
		assertTrueResponseSuccess(br);

		//set the truckingCompanyGkey with an active one
		final  Serializable[] trkcGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("RTCU");
				trkcGkey[0] = trkc.getBzuGkey();
			}
		});
		// enable the rule again and use a known trucking company
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUB,
				getDate(5, 9, 30, 0, 0).getTime()));
		FieldChanges tvaFcs3 = getTruckVisitApptFcs(gateApptGkey, getDate(5, 9, 30, 0, 0).getTime());
		// make sure to use a good truckingCompany
		includeBusinessTask("RejectTruckingCompanyUnknown");
		br = createTruckVisitAppointmentViaApi(getConfigurableTruckVisitApptFcs(tvaFcs3,
				trkcGkey[0], null, null, "NOTES", null));
		assertTrueResponseSuccess(br);
		excludeBusinessTask("RejectTruckingCompanyUnknown");
	}

	/**
	 * Checks RejectDriverUnknown. An unknown driver card id is refused, then a request carrying a
	 * known driver's gkey is accepted.
	 */
	public void testRejectDriverUnknownForTva() {
		final Serializable[] gateApptGkey = new Serializable[1];
		final String driverCardId = "UNKNDRV";
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM,
				getDate(3, 9, 30, 0, 0).getTime()));
		final FieldChanges tvaFcs = getTruckVisitApptFcs(gateApptGkey);
		includeBusinessTask("RejectDriverUnknown");
		// rejected for an unknown driver card id
		tvaFcs.setFieldChange(RoadApptsField.TVAPPT_DRIVER_CARD_ID, driverCardId);
		BizResponse br = createTruckVisitAppointmentViaApi(tvaFcs);
		assertResponseFailed(br, RoadPropertyKeys.GATE__DRIVER_UNKNOWN_CARD_ID);
		// good if it has a valid driver
		final Serializable[] trkDriverGkey = new Serializable[1];
		final Serializable[] trkcGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("RTCU");
				trkcGkey[0] = trkc.getBzuGkey();
				// Find-or-create gives one "DN"/"DL" driver tied to "RTCU", shared by the driver
				// tests.
				TruckDriver trkdriver = TruckDriver.findOrCreate("DN", "DL", "DC", trkc, null,
						null);
				trkDriverGkey[0] = trkdriver.getDriverGkey();
			}
		});
		// These field changes are built from tvaFcs, which still carries the unknown card id set
		// above, with a known company and driver gkey added.
		br = createTruckVisitAppointmentViaApi(getConfigurableTruckVisitApptFcs(tvaFcs,
				trkcGkey[0], null, null, "NOTES", trkDriverGkey[0]));
		assertTrueResponseSuccess(br);
		excludeBusinessTask("RejectDriverUnknown");
	}

	/**
	 * Follows the same sequence as the PUM driver-unknown test, using a PUB gate appointment.
	 */
	public void testRejectDriverUnknownForTvaPUB() {
		final Serializable[] gateApptGkey = new Serializable[1];
		final String driverCardId = "UNKNDRV";
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUB,
				getDate(3, 9, 30, 0, 0).getTime()));
		final FieldChanges tvaFcs = getTruckVisitApptFcs(gateApptGkey);
		includeBusinessTask("RejectDriverUnknown");
		// rejected for an unknown driver card id
		tvaFcs.setFieldChange(RoadApptsField.TVAPPT_DRIVER_CARD_ID, driverCardId);
		BizResponse br = createTruckVisitAppointmentViaApi(tvaFcs);
		assertResponseFailed(br, RoadPropertyKeys.GATE__DRIVER_UNKNOWN_CARD_ID);
		// good if it has a valid driver
		final Serializable[] trkDriverGkey = new Serializable[1];
		final Serializable[] trkcGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("RTCU");
				trkcGkey[0] = trkc.getBzuGkey();
				TruckDriver trkdriver = TruckDriver.findOrCreate("DN", "DL", "DC", trkc, null,
						null);
				trkDriverGkey[0] = trkdriver.getDriverGkey();
			}
		});
		br = createTruckVisitAppointmentViaApi(getConfigurableTruckVisitApptFcs(tvaFcs,
				trkcGkey[0], null, null, "NOTES", trkDriverGkey[0]));
		assertTrueResponseSuccess(br);
		excludeBusinessTask("RejectDriverUnknown");
	}

	/**
	 * Checks RejectTruckingCompanyBanned against the shared "RTCU" company. A banned company is
	 * refused, and the same request passes once its status is back to OK.
	 */
	public void testRejectTruckingCompanyBanned() {
		final Serializable[] gateApptGkey = new Serializable[1];
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM,
				getDate(3, 9, 30, 0, 0).getTime()));
		// The rest of the test needs a real gate appointment, so it stops here if creation gave no
		// key.
		assertNotNull(gateApptGkey[0]);
		final FieldChanges basicFcs = getTruckVisitApptFcs(gateApptGkey);
		final Serializable[] trkcGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("RTCU");
				// This bans the shared "RTCU" company. The reset to OK further down undoes it, and
				// without that reset later tests that use "RTCU" would be refused.
				trkc.setFieldValue(RoadField.TRKC_STATUS, TrkcStatusEnum.BANNED);
				trkcGkey[0] = trkc.getBzuGkey();
			}
		});
		includeBusinessTask("RejectTruckingCompanyBanned");
		FieldChanges totalFcs = getConfigurableTruckVisitApptFcs(basicFcs, trkcGkey[0],
				null, null, "NOTES", null);
		BizResponse br = createTruckVisitAppointmentViaApi(totalFcs);
		assertResponseFailed(br, RoadPropertyKeys.GATE__TRKC_BANNED);
		// succeeds once the trucking company is OK again
		startHibernateAtYard1111();
		TruckingCompany trkc = (TruckingCompany) _hibernateApi.load(TruckingCompany.class,
				trkcGkey[0]);
		trkc.setFieldValue(RoadField.TRKC_STATUS, TrkcStatusEnum.OK);
		// Ending the session puts the status change in place before the next API call checks the
		// company.
		endHibernate();
		// The same totalFcs is resent, so the company status is the only difference from the
		// refused attempt.
		br = createTruckVisitAppointmentViaApi(totalFcs);
		assertTrueResponseSuccess(br);
		excludeBusinessTask("RejectTruckingCompanyBanned");
	}

	/**
	 * This is the PUB version of the banned test, with the reset done inside a callback instead of
	 * an open session.
	 */
	public void testRejectTruckingCompanyBannedPUB() {
		final Serializable[] gateApptGkey = new Serializable[1];
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUB,
				getDate(3, 9, 30, 0, 0).getTime()));
		assertNotNull(gateApptGkey[0]);
		final FieldChanges basicFcs = getTruckVisitApptFcs(gateApptGkey);
		final Serializable[] trkcGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("RTCU");
				trkc.setFieldValue(RoadField.TRKC_STATUS, TrkcStatusEnum.BANNED);
				trkcGkey[0] = trkc.getBzuGkey();
			}
		});
		includeBusinessTask("RejectTruckingCompanyBanned");
		FieldChanges totalFcs = getConfigurableTruckVisitApptFcs(basicFcs, trkcGkey[0], null,
				null, "NOTES", null);
		BizResponse br = createTruckVisitAppointmentViaApi(totalFcs);
		assertResponseFailed(br, RoadPropertyKeys.GATE__TRKC_BANNED);
		// succeeds once the trucking company is OK again
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// The field is qualified with the outer class because _hibernateApi belongs to the
				// test, not to the callback.
				TruckingCompany trkc = (TruckingCompany) TruckVisitAppointmentSaTestSuite.this._hibernateApi.load(TruckingCompany.class,
						trkcGkey[0]);
				trkc.setFieldValue(RoadField.TRKC_STATUS, TrkcStatusEnum.OK);
			}
		});
		br = createTruckVisitAppointmentViaApi(totalFcs);
		assertTrueResponseSuccess(br);
		excludeBusinessTask("RejectTruckingCompanyBanned");
	}

	/**
	 * Checks RejectDriverNotProvided. The base field changes carry no driver and are refused, and
	 * adding a driver gkey makes them pass.
	 */
	public void testRejectDriverNotProvided() {
		final Serializable[] gateApptGkey = new Serializable[1];
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM,
				getDate(3, 9, 30, 0, 0).getTime()));
		final FieldChanges tvaFcs = getTruckVisitApptFcs(gateApptGkey);
		includeBusinessTask("RejectDriverNotProvided");
		// rejected if no driver is provided
		BizResponse br = createTruckVisitAppointmentViaApi(tvaFcs);
		assertResponseFailed(br, RoadPropertyKeys.GATE__DRIVER_REQUIRED);
		// good if it has a valid driver
		final Serializable[] trkDriverGkey = new Serializable[1];
		final Serializable[] trkcGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("RTCU");
				trkcGkey[0] = trkc.getBzuGkey();
				TruckDriver trkdriver = TruckDriver.findOrCreate("DN", "DL", "DC", trkc, null,
						null);
				trkDriverGkey[0] = trkdriver.getDriverGkey();
			}
		});
		br = createTruckVisitAppointmentViaApi(getConfigurableTruckVisitApptFcs(tvaFcs,
				trkcGkey[0], null, null, "NOTES", trkDriverGkey[0]));
		assertTrueResponseSuccess(br);
		excludeBusinessTask("RejectDriverNotProvided");
	}

	/**
	 * Follows the same sequence as the PUM driver-required test, using a PUB gate appointment.
	 */
	public void testRejectDriverNotProvidedPUB() {
		final Serializable[] gateApptGkey = new Serializable[1];
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUB,
				getDate(3, 9, 30, 0, 0).getTime()));
		final FieldChanges tvaFcs = getTruckVisitApptFcs(gateApptGkey);
		includeBusinessTask("RejectDriverNotProvided");
		// rejected if no driver is provided
		BizResponse br = createTruckVisitAppointmentViaApi(tvaFcs);
		assertResponseFailed(br, RoadPropertyKeys.GATE__DRIVER_REQUIRED);
		// good if it has a valid driver
		final Serializable[] trkDriverGkey = new Serializable[1];
		final Serializable[] trkcGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("RTCU");
				trkcGkey[0] = trkc.getBzuGkey();
				TruckDriver trkdriver = TruckDriver.findOrCreate("DN", "DL", "DC", trkc, null,
						null);
				trkDriverGkey[0] = trkdriver.getDriverGkey();
			}
		});
		br = createTruckVisitAppointmentViaApi(getConfigurableTruckVisitApptFcs(tvaFcs,
				trkcGkey[0], null, null, "NOTES", trkDriverGkey[0]));
		assertTrueResponseSuccess(br);
		excludeBusinessTask("RejectDriverNotProvided");
	}

	/**
	 * Checks RejectDriverSuspended. A driver with a suspension date is refused, and the same
	 * request passes after the date is cleared.
	 */
	public void testRejectDriverSuspended() {
		final Serializable[] gateApptGkey = new Serializable[1];
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM,
				getDate(3, 9, 30, 0, 0).getTime()));
		final Serializable[] trkDriverGkey = new Serializable[1];
		final Serializable[] trkcGkey = new Serializable[1];
		Date banDate = getEffectiveDate(-1);
		startHibernateAtYard1111();
		// A unique company code here, and unique driver ids below, keep the suspension off the
		// shared "RTCU" company and the "DN"/"DL" driver that other tests use.
		TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(ArgoTestUtil
				.getUniqueId("RTCU", 4));
		trkcGkey[0] = trkc.getBzuGkey();
		String id1 = ArgoTestUtil.getUniqueId("DN", 4);
		String id2 = ArgoTestUtil.getUniqueId("DL", 4);
		TruckDriver trkdriver = TruckDriver.findOrCreate(id1, id2, "DC", trkc, null, null);
		trkdriver.setFieldValue(RoadField.DRIVER_SUSPENDED, banDate);
		_hibernateApi.save(trkdriver);
		trkDriverGkey[0] = trkdriver.getDriverGkey();
		// The session is ended before the API call so the suspended driver is in place when the
		// rule checks it.
		endHibernate();
		// Now, Driver has been set suspended
		FieldChanges tvaFcs = getTruckVisitApptFcs(gateApptGkey);
		includeBusinessTask("RejectDriverSuspended");
		BizResponse br = createTruckVisitAppointmentViaApi(getConfigurableTruckVisitApptFcs(tvaFcs,
				trkcGkey[0], null, null, "NOTES", trkDriverGkey[0]));
		assertResponseFailed(br, RoadPropertyKeys.GATE__DRIVER_SUSPENDED);
		startHibernateAtYard1111();
		trkdriver = (TruckDriver) _hibernateApi.load(TruckDriver.class, trkDriverGkey[0]);
		// Clearing the suspension date to null lifts the suspension, so the identical request
		// should now pass.
		trkdriver.setFieldValue(RoadField.DRIVER_SUSPENDED, null);
		endHibernate();
		br = createTruckVisitAppointmentViaApi(getConfigurableTruckVisitApptFcs(tvaFcs,
				trkcGkey[0], null, null, "NOTES", trkDriverGkey[0]));
		assertTrueResponseSuccess(br);
		excludeBusinessTask("RejectDriverSuspended");
	}

	/**
	 * This is the PUB version of the suspended test, with each database change made inside a
	 * callback.
	 */
	public void testRejectDriverSuspendedPUB() {
		final Serializable[] gateApptGkey = new Serializable[1];
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUB,
				getDate(3, 9, 30, 0, 0).getTime()));
		final Serializable[] trkDriverGkey = new Serializable[1];
		final Serializable[] trkcGkey = new Serializable[1];
		// Like the gkey arrays, these entity arrays let the callbacks assign values that outlive
		// them.
		final TruckingCompany[] trkc = new TruckingCompany[1];
		final TruckDriver[] trkdriver = new TruckDriver[1];

		final Date banDate = getEffectiveDate(-1);
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				trkc[0] = TruckingCompany.findOrCreateTruckingCompany(ArgoTestUtil
						.getUniqueId("RTCU", 4));
				trkcGkey[0] = trkc[0].getBzuGkey();
				String id1 = ArgoTestUtil.getUniqueId("DN", 4);
				String id2 = ArgoTestUtil.getUniqueId("DL", 4);
				trkdriver[0] = TruckDriver.findOrCreate(id1, id2, "DC", trkc[0], null, null);
				trkdriver[0].setFieldValue(RoadField.DRIVER_SUSPENDED, banDate);
				TruckVisitAppointmentSaTestSuite.this._hibernateApi.save(trkdriver[0]);
				trkDriverGkey[0] = trkdriver[0].getDriverGkey();
			}
		});

		// Now, Driver has been set suspended
		FieldChanges tvaFcs = getTruckVisitApptFcs(gateApptGkey);
		includeBusinessTask("RejectDriverSuspended");
		BizResponse br = createTruckVisitAppointmentViaApi(getConfigurableTruckVisitApptFcs(tvaFcs,
				trkcGkey[0], null, null, "NOTES", trkDriverGkey[0]));
		assertResponseFailed(br, RoadPropertyKeys.GATE__DRIVER_SUSPENDED);
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				trkdriver[0] = (TruckDriver) TruckVisitAppointmentSaTestSuite.this._hibernateApi.load(TruckDriver.class, trkDriverGkey[0]);
				trkdriver[0].setFieldValue(RoadField.DRIVER_SUSPENDED, null);
			}
		});
		br = createTruckVisitAppointmentViaApi(getConfigurableTruckVisitApptFcs(tvaFcs,
				trkcGkey[0], null, null, "NOTES", trkDriverGkey[0]));
		assertTrueResponseSuccess(br);
		excludeBusinessTask("RejectDriverSuspended");
	}


}
