package com.talbero.road.business.appointment.model;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.IncludeExcludeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateStageTranType;
import com.talbero.road.business.model.IGateTask;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

/**
 * TruckVisitAppointment related testcases.
 */

public class TruckVisitAppointmentSaTestSuite extends BaseTruckVisitAppointmentTestCase {

	public void testDeleteTVADisassociatesGAppt() {
		// Final arrays hold the keys so the anonymous callbacks below can read them, while the
		// elements can still be filled in after the array is created.
		final Serializable[] gateApptGkey = new Serializable[3];
		// create in out and oog gate appts
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM, getDate(3, 14, 30, 0, 0).getTime()));
		gateApptGkey[1] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOM, getDate(3, 15, 30, 0, 0).getTime()));
		gateApptGkey[2] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUC, getDate(3, 16, 30, 0, 0).getTime()));
		// create tva
		final Serializable[] tvApptGkey = new Serializable[1];
		tvApptGkey[0] = createTruckVisitAppointment(getTruckVisitApptFcs(null));
		// associate all three gappts to above tva
		for (Serializable aGateApptGkey : gateApptGkey) {
			assertTrueResponseSuccess(associateGateApptToTruckVisitApptViaApi(aGateApptGkey, tvApptGkey[0]));
		}
		// verify that all three are now hooked up with a tva
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			// Each invoke runs in its own transaction, so this load reads what the previous calls
			// stored rather than objects still held in memory.
			protected void doInTransaction() {
				TruckVisitAppointment truckVisitAppointment = (TruckVisitAppointment) _hibernateApi.load(TruckVisitAppointment.class, tvApptGkey[0]);
				for (Serializable aGateApptGkey : gateApptGkey) {
					GateAppointment gateAppointment = (GateAppointment) _hibernateApi.load(GateAppointment.class, aGateApptGkey);
					assertEquals(truckVisitAppointment, gateAppointment.getGapptTruckVisitAppointment());
				}
			}
		});
		// delete the tva
		_crudDelegate.requestDelete(getTestUserContextAtYrd1111(), "TruckVisitAppointment", tvApptGkey[0]);
		// now when i load the same gappts they should be there.which means the association is broken
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			// The truck visit appointment was deleted in a separate request, and every gate
			// appointment must still load, so deleting it does not cascade to them.
			protected void doInTransaction() {
				for (Serializable aGateApptGkey : gateApptGkey) {
					GateAppointment gateAppointment = (GateAppointment) _hibernateApi.load(GateAppointment.class, aGateApptGkey);
					assertNotNull(gateAppointment);
				}
			}
		});
	}

	/**
	 * The test methods in this suite carry the "test" prefix and this one does not, so a runner
	 * that picks up methods by that prefix skips it.
	 */
	public void donottestPopulateValidTvaByLicenseNbr() {
		// Delete previous TruckVisitAppointment to get fixed result
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Removes every truck visit appointment this finder returns, so that
				// findEarliestTva below can only match the appointments this method creates.
				List<TruckVisitAppointment> tvaList = TruckVisitAppointment.findTruckVisitAppointmentsForUser();
				if (tvaList != null && !tvaList.isEmpty()) {
					for (TruckVisitAppointment tva : tvaList) {
						ArgoUtils.carefulDelete(tva);
					}
				}
			}
		});
		// Both truck visit appointments share this license number, and findEarliestTva looks them
		// up by it.
		String trkLicenseId = "ARG0-18749";
		String notes = "ARGO-18749";
		final Serializable[] gateApptGkey = new Serializable[2];
		// create in out gate appts
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM, getDate(3, 14, 30, 0, 0).getTime()));
		gateApptGkey[1] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOM, getDate(3, 15, 30, 0, 0).getTime()));
		// create tva for 14.30
		Date tvaRequestedDate = getDate(3, 14, 30, 0, 0).getTime();
		FieldChanges tvaFcs = getTruckVisitApptFcs(new Serializable[] { gateApptGkey[0] }, tvaRequestedDate);
		BizResponse br = createTruckVisitAppointmentViaApi(getConfigurableTruckVisitApptFcs(tvaFcs, null, null, trkLicenseId, notes, null));
		assertTrueResponseSuccess(br);
		Serializable tvApptNbr1 = br.getReturnValue();
		// The finders below run outside a persistence callback, so a session is opened here and
		// closed by endHibernate.
		startHibernateAtYard1111();
		TruckVisitAppointment tva = TruckVisitAppointment.findTruckVisitAppointment((Long) tvApptNbr1);
		assert (tva != null) : "TruckVisitAppointment with Nbr " + tvApptNbr1 + " is null";
		// While it is the only appointment for this license number, it must also be the earliest
		// one.
		assertEquals(tva, TruckVisitAppointment.findEarliestTva(null, null, trkLicenseId, null));
		endHibernate();

		// create tva for 12.30
		Calendar newRequestedDate = getDate(3, 12, 30, 0, 0);
		tvaFcs = getTruckVisitApptFcs(new Serializable[] { gateApptGkey[1] }, newRequestedDate.getTime());
		// Sets the requested date again to 12:30, which is the value findEarliestTva has to rank
		// ahead of 14:30.
		tvaFcs.setFieldChange(RoadApptsField.TVAPPT_REQUESTED_DATE, newRequestedDate.getTime());
		br = createTruckVisitAppointmentViaApi(getConfigurableTruckVisitApptFcs(tvaFcs, null, null, trkLicenseId, notes, null));
		assertTrueResponseSuccess(br);
		Serializable tvApptNbr2 = br.getReturnValue();

		startHibernateAtYard1111();
		TruckVisitAppointment tva2 = TruckVisitAppointment.findTruckVisitAppointment((Long) tvApptNbr2);
		assert (tva2 != null) : "TruckVisitAppointment with Nbr " + tvApptNbr2 + " is null";
		assertEquals(tva2, TruckVisitAppointment.findEarliestTva(null, null, trkLicenseId, null));
		endHibernate();
	}

	public void testIncludeExcludeWithOldCfg() {
		String fileAsString = loadFileAsStringFromClasspath("TESTNIQA.xml");
		BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(RoadBizMetafield.GATE_CONFIGURATION_XML, fileAsString);
		CrudOperation crud = new CrudOperation(null, 1, "GateConfiguration", fcs, null);
		req.addCrudOperation(crud);
		// Imports the gate configuration XML through the named business request. The configuration
		// is only looked up once this import succeeds.
		BizResponse response = CrudDelegate.executeBizRequest(req, "rodImportGateConfiguration");
		assertTrueResponseSuccess(response);
		startHibernateAtYard1111();
		GateConfiguration cfg = GateConfiguration.findGateConfigurationById("NIQA");
		for (Object gateStage1 : cfg.getActiveStages()) {
			GateConfigStage gateStage = (GateConfigStage) gateStage1;
			if (gateStage.isOutStage()) {
				for (Object tranType1 : gateStage.getActiveTransactionTypes()) {
					GateStageTranType tranTypeDI = (GateStageTranType) tranType1;
					// Each active transaction type of an out stage must carry exactly this
					// configured task string from the imported file.
					assertEquals("PositionTruckVisit", tranTypeDI.getConfigBizTasks());
					for (Object cachedBizTask1 : tranTypeDI.getAllBizTasks()) {
						IGateTask bizTask = (IGateTask) cachedBizTask1;
						// System tasks are left out. Every other task of an out-stage transaction
						// type must read back as INCLUDE after the import.
						if (!bizTask.isSystemTask()) {
							ValueObject vao = convertBizTasksToValueHolder(bizTask);
							assertEquals(IncludeExcludeEnum.INCLUDE, vao.getFieldValue(RoadBizMetafield.BIZTASK_SELECT));

						}
					}
				}
			}
		}
		endHibernate();
	}

	/**
	 * Detaching a gate appointment from its truck visit appointment must empty the set and keep
	 * the gate appointment. The gate appointment must then be attachable to another truck visit
	 * appointment.
	 */
	public void testDetachApptFromTvaMustNotDeleteAppt() {
		// create 1 gappt and 1 tvappt
		final Serializable[] gateApptGkey = new Serializable[1];
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM, getDate(3, 9, 30, 0, 0).getTime()));
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				GateAppointment gappt = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkey[0]);
				assertNotNull(gappt);
			}
		});
		// create tva
		final Serializable[] tvApptGkey = new Serializable[2];
		// The second slot of the key array is filled later for the second truck visit appointment.
		tvApptGkey[0] = createTruckVisitAppointment(getTruckVisitApptFcs(null));
		// associate the gate appt
		BizResponse associateResp = associateGateApptToTruckVisitApptViaApi(gateApptGkey[0], tvApptGkey[0]);
		assertTrueResponseSuccess(associateResp);
		// disassociate
		BizResponse disassociateResponse = disassociateTruckVisitApptFromGateAppt(tvApptGkey[0], gateApptGkey);
		assertTrueResponseSuccess(disassociateResponse);
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				TruckVisitAppointment tva = (TruckVisitAppointment) _hibernateApi.load(TruckVisitAppointment.class, tvApptGkey[0]);
				Set<GateAppointment> gapptSet = tva.getTvapptGateApptSet();
				assertTrue(gapptSet.isEmpty());
				// gate appt must also exist
				GateAppointment gappt = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkey[0]);
				assertNotNull(gappt);
			}
		});
		// add that gappt to another tva
		tvApptGkey[1] = createTruckVisitAppointment(getTruckVisitApptFcs(null));
		// Attaching the same gate appointment to a second truck visit appointment succeeds only
		// because the detach left it both present and free.
		assertTrueResponseSuccess(associateGateApptToTruckVisitApptViaApi(gateApptGkey[0], tvApptGkey[1]));
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				TruckVisitAppointment tva = TruckVisitAppointment.hydrate(tvApptGkey[1]);
				GateAppointment gappt = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkey[0]);
				Set<GateAppointment> gapptSet = tva.getTvapptGateApptSet();
				for (GateAppointment tvaGappt : gapptSet) {
					assertTrue(ObjectUtils.equals(tvaGappt, gappt));
				}
			}
		});
	}

	public void testDisAssociateGateApptToTVAppt() {
		// create in out and oog gate appts
		final Serializable[] gateApptGkey = new Serializable[3];
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM, getDate(3, 9, 30, 0, 0).getTime()));
		gateApptGkey[1] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOM, getDate(3, 9, 30, 0, 0).getTime()));
		gateApptGkey[2] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUC, getDate(3, 9, 30, 0, 0).getTime()));
		final Serializable[] tvApptGkey = new Serializable[1];
		tvApptGkey[0] = createTruckVisitAppointment(getTruckVisitApptFcs(null));
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// The quota rule and the gate must load in this session before the three gate
				// appointments, all booked for the same 9:30 slot, are associated.
				AppointmentQuotaRule rule = (AppointmentQuotaRule) _hibernateApi.load(AppointmentQuotaRule.class, _gapptQuotaDayRule.getAruleGkey());
				assertNotNull(rule);
				Gate gate = (Gate) _hibernateApi.load(Gate.class, getGate().getGateGkey());
				assertNotNull(gate);
				GateAppointment gappt1 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkey[0]);
				assertNotNull(gappt1);
				GateAppointment gappt2 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkey[1]);
				assertNotNull(gappt2);
				GateAppointment gappt3 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkey[2]);
				assertNotNull(gappt3);
				TruckVisitAppointment tva = (TruckVisitAppointment) _hibernateApi.load(TruckVisitAppointment.class, tvApptGkey[0]);
				assertNotNull(tva);
				GateAppointment[] gappts = { gappt1, gappt2, gappt3 };
				try {
					// Associates through the domain model as a clerk. A BizViolation here fails
					// the test instead of propagating.
					tva.associateGateAppointments(gappts, GateClientTypeEnum.CLERK, null);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				TruckVisitAppointment truckVisitAppointment = (TruckVisitAppointment) _hibernateApi.load(TruckVisitAppointment.class, tvApptGkey[0]);
				for (Serializable aGateApptGkey : gateApptGkey) {
					GateAppointment gateAppointment = (GateAppointment) _hibernateApi.load(GateAppointment.class, aGateApptGkey);
					assertEquals(truckVisitAppointment, gateAppointment.getGapptTruckVisitAppointment());
				}
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				TruckVisitAppointment truckVisitAppointment = (TruckVisitAppointment) _hibernateApi.load(TruckVisitAppointment.class, tvApptGkey[0]);
				GateAppointment[] gappts = new GateAppointment[gateApptGkey.length];
				for (int i = 0; i < gateApptGkey.length; i++) {
					GateAppointment gateAppt = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, gateApptGkey[i]);
					gappts[i] = gateAppt;
				}
				try {
					// Disassociates directly on the domain object. The emptiness check runs in the
					// next transaction so it sees the committed state.
					truckVisitAppointment.disassociateGateAppointments(gappts);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				TruckVisitAppointment truckVisitAppointment = (TruckVisitAppointment) _hibernateApi.load(TruckVisitAppointment.class, tvApptGkey[0]);
				assertTrue(truckVisitAppointment.getTvapptGateApptSet().isEmpty());
			}
		});
	}

	/**
	 * Associations are made on the domain model as above, but this time the disassociation goes
	 * through the API request.
	 */
	public void testDisAssociateGateApptToTVApptViaApi() {
		final Serializable[] gateApptGkey = new Serializable[3];
		// create in out and oog gate appts
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM, getDate(3, 9, 30, 0, 0).getTime()));
		gateApptGkey[1] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOM, getDate(3, 10, 30, 0, 0).getTime()));
		gateApptGkey[2] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUC, getDate(3, 11, 30, 0, 0).getTime()));
		final Serializable[] tvApptGkey = new Serializable[1];
		// create tva
		tvApptGkey[0] = createTruckVisitAppointment(getTruckVisitApptFcs(null));
		// associate gate appointments to above truck visit appt
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				GateAppointment gappt1 = GateAppointment.hydrate(gateApptGkey[0]);
				GateAppointment gappt2 = GateAppointment.hydrate(gateApptGkey[1]);
				GateAppointment gappt3 = GateAppointment.hydrate(gateApptGkey[2]);
				TruckVisitAppointment tva = TruckVisitAppointment.hydrate(tvApptGkey[0]);
				GateAppointment[] gappts = { gappt1, gappt2, gappt3 };
				try {
					tva.associateGateAppointments(gappts, GateClientTypeEnum.CLERK, null);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		// verify associations
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				TruckVisitAppointment truckVisitAppointment = (TruckVisitAppointment) _hibernateApi.load(TruckVisitAppointment.class, tvApptGkey[0]);
				for (Serializable aGateApptGkey : gateApptGkey) {
					GateAppointment gateAppointment = (GateAppointment) _hibernateApi.load(GateAppointment.class, aGateApptGkey);
					assertEquals(truckVisitAppointment, gateAppointment.getGapptTruckVisitAppointment());
				}
			}
		});
		// disassociate gate appointments from the above truck visit appt via the API
		BizResponse response = disassociateTruckVisitApptFromGateAppt(tvApptGkey[0], gateApptGkey);
		assertTrueResponseSuccess(response);
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				TruckVisitAppointment truckVisitAppointment = (TruckVisitAppointment) _hibernateApi.load(TruckVisitAppointment.class, tvApptGkey[0]);
				assertTrue(truckVisitAppointment.getTvapptGateApptSet().isEmpty());
			}
		});

	}

}
