package com.talbero.road.business.appointment.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.Agent;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.appointment.UpdateAppointmentStateToUsed;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.services.ServicesField;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.HoldPermissionView;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.io.Serializable;
import org.hibernate.util.EqualsHelper;

public class TruckVisitAppointmentSaTestSuite extends BaseTruckVisitAppointmentTestCase {

	public void testHoldOrPermViewOnUnitForAssociatedGateAppt() {
		String ctrId = getUniqueId("AHPU", 7);
		final String eventId = getUniqueId("APT_HPV_EVNT", 3);
		final String flagTypeId = getUniqueId("APT_HPV", 4);
		final String serviceRuleId = getUniqueId("APT_HPV_SRVC_RLE", 4);
		final String hpvId = getUniqueId("HPV_ID", 4);
		// A one-element array lets the anonymous callback pass the unit key back out, since locals
		// captured by an inner class must be final. The same pattern is used for the other gkey
		// holders below.
		final Serializable[] unitGkey = new Serializable[1];

		// Each invoke runs in its own transaction. Later callbacks reload entities by gkey instead
		// of reusing objects from an earlier session.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S10_ADVISED);
					Unit unit = ufv.getUfvUnit();
					unit.updateLineOperator(getTestLineOp1());
					unit.updateCategory(UnitCategoryEnum.IMPORT);
					unitGkey[0] = unit.getUnitGkey();
					// Make sure the unit has a POD.
					Routing routing = unit.getUnitRouting();
					routing.setRtgPOD1(ContextHelper.getThreadFacility().getFcyRoutingPoint());
				} catch (BizViolation inBizViolation) {
					failOnException("",inBizViolation);
				}
			}
		});

		final Serializable[] hpvGkey = new Serializable[1];
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Reuses an existing view with this id, so the test only creates one when none is
				// found.
				HoldPermissionView hpv = HoldPermissionView.findHoldPermissionView(hpvId);
				if (hpv == null) {
				 hpv = HoldPermissionView.createHoldPermissionView(hpvId);
				}
				assertNotNull(hpv);
				hpvGkey[0] = hpv.getHpvGkey();
			}
		});
		assertTrueResponseSuccess(mc);

		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// The view is loaded by the gkey captured in the previous transaction, so the
				// committed instance is the one linked to the flag type.
				HoldPermissionView hpv = (HoldPermissionView) _hibernateApi.load(HoldPermissionView.class, hpvGkey[0]);
				assertNotNull(hpv);
				// This wires the hold chain: the flag type fires on the event type and reports
				// through the view, and a SIMPLE_HOLD rule binds the event to the flag.
				EventType testEventType = EventType.findOrCreateEventType(eventId, eventId, LogicalEntityEnum.UNIT, null);
				FlagType holdOrPermFlagType = ServiceTestUtils.findOrCreateFlagType(flagTypeId, "flag", true, LogicalEntityEnum.UNIT);
				holdOrPermFlagType.setFieldValue(ServicesField.FLGTYP_APPLY_EVENT_TYPE, testEventType);
				holdOrPermFlagType.setFieldValue(ServicesField.FLGTYP_HOLD_PERM_VIEW, hpv);
				ServiceTestUtils.findOrCreateServiceRule(serviceRuleId, ServiceRuleTypeEnum.SIMPLE_HOLD, null, null, testEventType, holdOrPermFlagType);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
					Unit unit = reloadUnit(unitGkey[0]);
					// The hold is applied in a later transaction than the rule setup, so the flag
					// type it names by id has already been committed.
					sm.applyHold(flagTypeId, unit, null, null, null);
				} catch (BizViolation inBizViolation) {
					failOnException("",inBizViolation);
				}
			}
		});
		assertTrueResponseSuccess(mc);

		// verify for gate appointment
		FieldChanges changes = getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM, getDate(3, 9, 30, 0, 0).getTime());
		changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId);
		// The appointment is created after the hold is in place, so the unit it resolves from the
		// container id should carry the applied hold or permission view.
		BizResponse br = createGateAppointmentViaApi(changes);
		assertTrueResponseSuccess(br);

		final Serializable[] gateApptGkey = new Serializable[1];
		gateApptGkey[0] = br.getCreatedPrimaryKey();
		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						GateAppointment gappt = (GateAppointment)_hibernateApi.load(GateAppointment.class, gateApptGkey[0]);
						assertNotNull(gappt);
						Unit gUnit = gappt.getGapptUnit();
						assertNotNull(gUnit);
						String gateUnitHpv = gUnit.getUnitAppliedHoldOrRequiredPermView();
						assertNotNull(gateUnitHpv);

						Unit unit = reloadUnit(unitGkey[0]);
						assertNotNull(unit);
						String unitHpv = unit.getUnitAppliedHoldOrRequiredPermView();
						assertNotNull(unitHpv);

						// Both values were asserted non-null above. This checks only that the
						// appointment's unit and the original unit report the same view string.
						assertTrue(EqualsHelper.equals(gateUnitHpv,unitHpv));
					}
				});

		// Only the flag type is removed here. The unit, view, event type and service rule stay.
		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						FlagType flag = FlagType.findFlagType(flagTypeId);
						ArgoUtils.carefulDelete(flag);
					}
				});
	}

	public void testCreateContainerPreadvisedVisitNPE() {
		// The container id is fixed rather than generated, so any units left by earlier runs are
		// purged first to leave the container with no active unit.
		final String ctrId = "CTRU2293301";

		// A gate appointment is made for a container that has no active unit yet.
		startHibernateAtYard1111();
		purgeUnitsByEqId(ctrId);
		endHibernate();

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Container ctr = findOrCreateTestCtr(ctrId, "2200", "MAT");
				assertNotNull(ctr);
			}
		});

		// Attempts to create an appointment for the container without providing a booking should fail.
		FieldChanges changes = getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, getDate(3, 9, 30, 0, 0).getTime());
		// The same field changes are reused for the second attempt, which differs only by the
		// order added below.
		changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId);
		BizResponse br = createGateAppointmentViaApi(changes);
		// A DOE appointment with no booking must be refused before any unit is created.
		assertResponseFailed(br, RoadPropertyKeys.GATE__BKG_REQUIRED);

		// The booking ID is BKG22933 and the voyage CV22933.
		final String bkgNbr = "BKG22933";
		final String cvId = "CV22933";

		final Serializable[] bkgGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Booking bkg = getBooking(bkgNbr, cvId);
				assertNotNull(bkg);
				bkgGkey[0] = bkg.getEqboGkey();
			}
		});

		// The booking is passed by gkey, not by number.
		changes.setFieldChange(RoadApptsField.GAPPT_ORDER, bkgGkey[0]);
		br = createGateAppointmentViaApi(changes);
		assertTrueResponseSuccess(br);

		// The appointment should have created a unit for the container.
		startHibernateAtYard1111();
		// A unit found by container id after the successful call shows the appointment created it.
		Unit unit = reloadUnitById(ctrId);
		assertNotNull(unit);
		endHibernate();
	}

	public void testCreateGateAppointmentAssociatingAgentsWithUnits() {

		final String ctrId = getUniqueId("GAAU", 7);

		// The booking ID is BKG22462 and the voyage GAAV09.
		final String bkgNbr = "BKG22462";
		final String cvId = "GAAV09";

		final String agentIdOne = getUniqueId("AG_ONE", 7);
		final String agentIdTwo = getUniqueId("AG_TWO", 7);

		// First delete the units and agents if they are already there.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Purging and deleting first gives both agents and the container a known starting
				// state before creation.
				purgeUnitsByEqId(ctrId);
				for (String agentId : new String[] {agentIdOne, agentIdTwo}) {
					Agent agent = (Agent)ScopedBizUnit.findScopedBizUnit(agentId, BizRoleEnum.AGENT);
					ArgoUtils.carefulDelete(agent);
		        }
			}
		});

		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				for (String agentId : new String[] {agentIdOne, agentIdTwo}) {
					// Each agent is created with its id also used as its name, which is what
					// findAgentByName relies on below.
					Agent.findOrCreateAgent(agentId, agentId);
		        }
			}
		});
		assertTrueResponseSuccess(mc);

		final Serializable[] bkgGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Booking bkg = getBooking(bkgNbr, cvId);
				assertNotNull(bkg);
				bkgGkey[0] = bkg.getEqboGkey();
			}
		});

		final Serializable[] eqTypeGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				EquipType eqType = EquipType.findOrCreateEquipType("2200");
				eqTypeGkey[0] = eqType.getEqtypGkey();
			}
		});

		// The agents are looked up in a bare session only to read their gkeys. The gkeys, not the
		// entities, go into the field changes.
		startHibernateAtYard1111();
		Agent agentOne = Agent.findAgentByName(agentIdOne);
		Agent agentTwo = Agent.findAgentByName(agentIdTwo);
		endHibernate();

		FieldChanges changes = getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, getDate(3, 9, 30, 0, 0).getTime());
		changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId);
		changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, eqTypeGkey[0]);
		// Agent one and agent two must keep their slots on both the unit and the appointment,
		// which is checked separately below.
		changes.setFieldChange(RoadApptsField.GAPPT_AGENT1, agentOne.getBzuGkey());
		changes.setFieldChange(RoadApptsField.GAPPT_AGENT2, agentTwo.getBzuGkey());
		changes.setFieldChange(RoadApptsField.GAPPT_ORDER, bkgGkey[0]);
		BizResponse br = createGateAppointmentViaApi(changes);
		assertTrueResponseSuccess(br);

		final Serializable[] gateApptGkey = new Serializable[1];
		gateApptGkey[0] = br.getCreatedPrimaryKey();

		// Verify the agents are on the unit and the gate appointment
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Unit unitToVerify = reloadUnitById(ctrId);
				Agent agent1 = Agent.findAgentByName(agentIdOne);
				Agent agent2 = Agent.findAgentByName(agentIdTwo);
		
				// Agents are reloaded in this transaction so the comparison uses instances from
				// the same session as the unit.
				assertTrue(EqualsHelper.equals(agent1, unitToVerify.getUnitAgent1()));
				assertTrue(EqualsHelper.equals(agent2, unitToVerify.getUnitAgent2()));
		
				GateAppointment gappt = (GateAppointment)_hibernateApi.load(GateAppointment.class, gateApptGkey[0]);
		
				assertTrue(EqualsHelper.equals(agent1, gappt.getGapptAgent1()));
				assertTrue(EqualsHelper.equals(agent2, gappt.getGapptAgent2()));
			}
		});
	}

	public void testLifeCycleEventOnAppointment() {
		final GateAppointment gappt = createGateAppointmentViaApi();
		// This appointment stands alone. A second truck visit appointment is created from the gate
		// appointment and is reached only through getGapptTruckVisitAppointment.
		final TruckVisitAppointment tva = createTruckVisitAppointmentViaApi();

		createTruckVisitAppointmentViaApi(getTruckVisitApptFcs(new Serializable[] { gappt.getGapptGkey() }));

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// hydrate refetches the appointment in this session because the object returned
				// above came from an earlier one.
				GateAppointment appt = GateAppointment.hydrate(gappt.getGapptGkey());
				assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.APPT_CREATE, appt));
				assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.TVAPPT_CREATE, TruckVisitAppointment.hydrate(tva.getTvapptGkey())));
				// This checks the truck visit appointment linked to the gate appointment, not the
				// standalone one held in tva.
				assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.TVAPPT_CREATE, appt.getGapptTruckVisitAppointment()));
			}
		});
	}

	public void testCancelGateAppointment() {
		GateAppointment gappt = createGateAppointmentViaApi();

		// Throughout these tests, the first flag is false when the key is a gate appointment and
		// true when it is a truck visit appointment.
		BizResponse response = executeAppointmentCancelRequest(false, gappt.getGapptGkey());
		assertTrueResponseSuccess(response);
		// The second flag is true after a cancel and false after a close.
		verifyActionAndEvent(false, true , gappt.getGapptGkey());
		// Canceling an appointment that has already been canceled should fail.
		response = executeAppointmentCancelRequest(false, gappt.getGapptGkey());
		assertResponseFailed(response, RoadApptsPropertyKeys.GATE__CANNOT_CANCEL_APPOINTMENT_STATUS);
	}

	public void testCloseGateAppointment() {
		GateAppointment gappt = createGateAppointmentViaApi();

		BizResponse response = executeAppointmentCloseRequest(false, gappt.getGapptGkey());
		assertTrueResponseSuccess(response);
		verifyActionAndEvent(false, false , gappt.getGapptGkey());
		// Closing an appointment that has already been closed should fail.
		response = executeAppointmentCloseRequest(false, gappt.getGapptGkey());
		assertResponseFailed(response, RoadApptsPropertyKeys.GATE__CANNOT_CLOSE_APPOINTMENT_STATUS);
	}

	public void testCancelAndCloseGApptAssociatedWithTva() {
		GateAppointment gappt = createGateAppointmentViaApi();

		createTruckVisitAppointmentViaApi(getTruckVisitApptFcs(new Serializable[] { gappt.getGapptGkey() }));
		BizResponse response1 = executeAppointmentCancelRequest(false, gappt.getGapptGkey());
		// Once the gate appointment belongs to a truck visit appointment, cancel is refused.
		assertResponseFailed(response1, RoadApptsPropertyKeys.CANNOT_CANCEL_APPT_ASSOCIATED_TO_TVAPPT);

		// The failed cancel leaves the appointment unchanged, so close is refused for the same
		// reason.
		response1 = executeAppointmentCloseRequest(false, gappt.getGapptGkey());
		assertResponseFailed(response1, RoadApptsPropertyKeys.CANNOT_CLOSE_APPT_ASSOCIATED_TO_TVAPPT);
	}

	/**
	 * Verify the scenario when a GateAppointment is marked as used
	 * GAPPT_STATE is USED
	 */
	public void testVerifyGateAppointmentUsedState() {
		String ctrId = getUniqueId("UASU", 7);
		final GateAppointment gappt = createGateAppointmentViaApi();
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				GateAppointment appt = GateAppointment.hydrate(gappt.getGapptGkey());
				// The adapter is looked up by bean name and runs inside this transaction.
				UpdateAppointmentStateToUsed adapter = (UpdateAppointmentStateToUsed)Roastery.getBean("updateAppointmentStateToUsed");
				// The unit data comes from the generated container id, not from the appointment
				// itself.
				adapter.execute(getDao(appt, ctrId));
			}
		});
		// A fresh transaction reads the state and event as committed by the adapter.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				GateAppointment appt = GateAppointment.hydrate(gappt.getGapptGkey());
				assertTrue("Appointment state has not been updated", AppointmentStateEnum.USED.equals(appt.getGapptState()));
				assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.APPT_USED, appt));
			}
		});
	}

	/**
	 * Verify the scenario when the GateAppointments of a TruckVisitAppointment are marked as used one by one
	 * GAPPT_STATE is USED for each appointment marked used
	 * The TruckVisitAppointment becomes USED only once all its gate appointments are used.
	 */
	public void testVerifyAppointmentUsedStateForGapptAndTva() {
		String ctrId = getUniqueId("UASU", 7);
		final GateAppointment gappt1 = createGateAppointmentViaApi();
		final GateAppointment gappt2 = createGateAppointmentViaApi();
		createTruckVisitAppointmentViaApi(getTruckVisitApptFcs(new Serializable[] { gappt1.getGapptGkey(), gappt2.getGapptGkey() }));
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				GateAppointment appt = GateAppointment.hydrate(gappt1.getGapptGkey());
				UpdateAppointmentStateToUsed adapter = (UpdateAppointmentStateToUsed)Roastery.getBean("updateAppointmentStateToUsed");
				adapter.execute(getDao(appt, ctrId));
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				GateAppointment appt1 = GateAppointment.hydrate(gappt1.getGapptGkey());
				assertTrue("Appointment state has not been updated", AppointmentStateEnum.USED.equals(appt1.getGapptState()));
				assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.APPT_USED, appt1));
				TruckVisitAppointment tva = appt1.getGapptTruckVisitAppointment();
				// With one of two gate appointments used, the truck visit appointment must not yet
				// be USED.
				assertFalse("Appointment state has been updated unexpectedly", AppointmentStateEnum.USED.equals(tva.getTvapptState()));
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				GateAppointment appt2 = GateAppointment.hydrate(gappt2.getGapptGkey());
				UpdateAppointmentStateToUsed adapter = (UpdateAppointmentStateToUsed)Roastery.getBean("updateAppointmentStateToUsed");
				adapter.execute(getDao(appt2, ctrId));
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				GateAppointment appt2 = GateAppointment.hydrate(gappt2.getGapptGkey());
				assertTrue("Appointment state has not been updated", AppointmentStateEnum.USED.equals(appt2.getGapptState()));
				assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.APPT_USED, appt2));
				TruckVisitAppointment tva = appt2.getGapptTruckVisitAppointment();
				assertTrue("Appointment state has not been updated", AppointmentStateEnum.USED.equals(tva.getTvapptState()));
				// Reaching USED must also record the truck visit appointment's own event, separate
				// from APPT_USED.
				assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.TVAPPT_USED, tva));
			}
		});
	}

	public void testCancelTruckVisitAppointment() {
		TruckVisitAppointment tva = createTruckVisitAppointmentViaApi();

		BizResponse response = executeAppointmentCancelRequest(true, tva.getTvapptGkey());
		assertTrueResponseSuccess(response);
		verifyActionAndEvent(true, true , tva.getTvapptGkey());
		// Canceling an appointment that has already been canceled should fail.
		response = executeAppointmentCancelRequest(true, tva.getTvapptGkey());
		// A second cancel of a truck visit appointment fails with the same key as for a gate
		// appointment.
		assertResponseFailed(response, RoadApptsPropertyKeys.GATE__CANNOT_CANCEL_APPOINTMENT_STATUS);
	}

	public void testCloseTruckVisitAppointment() {
		TruckVisitAppointment tva = createTruckVisitAppointmentViaApi();

		BizResponse response = executeAppointmentCloseRequest(true, tva.getTvapptGkey());
		assertTrueResponseSuccess(response);
		verifyActionAndEvent(true, false , tva.getTvapptGkey());
		// Closing an appointment that has already been closed should fail.
		response = executeAppointmentCloseRequest(true, tva.getTvapptGkey());
		assertResponseFailed(response, RoadApptsPropertyKeys.GATE__CANNOT_CLOSE_APPOINTMENT_STATUS);
	}
}
