/*
 * JUnit-style suite on BaseArgoTestCase that drives gate appointments and truck visit appointments
 * through the road module and checks the results. It covers association rules, using, cancelling,
 * reviving and reusing appointments, chargeable event extraction, configured gate tasks, and how
 * an appointment's number, slot start time and trucking company are copied onto units and their
 * facility visits and cleared again. Each test works in yard-scoped Hibernate sessions, either
 * through startHibernateAtYard1111/endHibernate pairs or through
 * sessionForYard1111().invokeRunnable blocks. Entities are reloaded by primary key whenever a new
 * session starts. Quota rules, settings and task lists changed by a test are usually restored in
 * finally blocks. The private helpers at the end build receive appointments, cancel or delete them
 * through biz requests, and compare the facility visit fields with the appointment.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.UserArgoField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.KeySetOwnerEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.extract.ChargeableAppointmentEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.argo.util.BatchResult;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.web.InventoryGuiMetafield;
import com.talbero.orders.OrdersBizMetafield;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.unit.AssignTruckingCompanyToUnit;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.appointment.IAppointmentFacade;
import com.talbero.road.business.appointment.api.IAppointmentManager;
import com.talbero.road.business.appointment.api.TimeSlotBean;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.CombineGapptRuleEnum;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.atoms.UpdateGapptTimesRuleEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.time.DateUtils;
import org.jetbrains.annotations.Nullable;

/**
 * This includes test cases regarding Appointment module
 */

public class AppointmentUnitSaTestSuite extends BaseArgoTestCase {

	/**
	 * Hands the test name to the base test case; the suite keeps no per-instance state of its own,
	 * so every test builds its fixtures from scratch through AppointmentTestData.
	 */
	public AppointmentUnitSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * Creates customized gates and stages.
	 */
	@Override
	public void setUp() throws Exception {
		// The base setup has to run first, before a yard session is opened and configuration is
		// written against the facility and operator fixtures.
		super.setUp();

		startHibernateAtYard1111();

		// The config provider comes from the Roastery bean registry by name; if the bean has
		// another type, the cast fails with a ClassCastException before any setting is written.
		ConfigProvider cp = (ConfigProvider)Roastery.getBean("configProvider");
		// Turns APPT_TIME_ON_TV_ATTACH off at facility scope for the test facility. The
		// cancelledAppointment helper reads this same setting, and because it is off there, that
		// helper also calls updateApptNbrAndDate after each cancel.
		cp.persistConfigSetting(
				getTestUserContextAtYrd1111(),
				RoadConfig.APPT_TIME_ON_TV_ATTACH,
				false,
				ArgoScope.FACILITY,
				getFcy111().getFcyGkey()
		);

		// Turns AUTO_CANCEL_TRUCK_VISIT off at operator scope, using the thread's current user
		// context rather than the yard test context used just above.
		cp.persistConfigSetting(
				ContextHelper.getThreadUserContext(),
				RoadConfig.AUTO_CANCEL_TRUCK_VISIT,
				false,
				ArgoScope.OPERATOR,
				getOpr1().getOprGkey()
		);

		// Walks every sub type returned by getEnumList and configures the APPT stage for each one
		// on a single AppointmentTestData. Tests that later include or exclude tasks for one sub
		// type build on this baseline.
		List<TranSubTypeEnum> tranSubTypeEnums = TranSubTypeEnum.getEnumList();
		AppointmentTestData data = new AppointmentTestData();
		for (TranSubTypeEnum tranSubTypeEnum : tranSubTypeEnums) {
			data.setUpConfig(GateStageTypeEnum.APPT, tranSubTypeEnum);
		}
		// The session is closed here, so each test opens its own and nothing from setup stays
		// attached to a test's session.
		endHibernate();
	}

//------specific test cases---------------------------------------------------------------------------

	/**
	 * Tests that closed appointments can not be associated.
	 */
	public void testAssociateClosedGappt() {
		// The requested date is one day ahead, and setRequestedDate is called before any create
		// call, so the appointments are built for that day's slots.
		Date nextDay = getEffectiveDate(1);

		startHibernateAtYard1111();

		AppointmentTestData data = new AppointmentTestData();
		data.setRequestedDate(nextDay);
		GateAppointment gappt = data.createGappt(0, TranSubTypeEnum.DC);
		try {
			// closeAppointment declares BizViolation; failOnException turns an unexpected one into
			// a test failure that carries the exception.
			gappt.closeAppointment("By Test");
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertEquals(AppointmentStateEnum.CLOSED, gappt.getApptState());

		TruckVisitAppointment tva = data.createTva();
		try {
			// A closed appointment has to make associateGateAppointments throw a BizViolation. The
			// fail call runs only if nothing is thrown, and the JUnit error it raises is not a
			// BizViolation, so the catch below does not swallow it.
			tva.associateGateAppointments(new GateAppointment[]{gappt}, GateClientTypeEnum.CLERK, null);
			fail("Allows associating closed appointments");
		} catch (BizViolation inBizViolation) {
			assertException(inBizViolation, RoadApptsPropertyKeys.CANNOT_ASSOCIATE_APPT_INVALID_STATE);
		}
		endHibernate();
	}

	/**
	 * Tests that used appointments can not be associated.
	 */
	public void testAssociateUsedAppt() {
		// getUniqueId adds the last five digits of the current millisecond count to the prefix, so
		// repeated runs normally get a fresh container id.
		String ctrId = getUniqueId("TATU87", 5);
		Date nextDay = getEffectiveDate(1);

		startHibernateAtYard1111();

		AppointmentTestData data = new AppointmentTestData();
		data.setRequestedDate(nextDay);
		GateAppointment gappt = data.createGappt(0, ctrId, TranSubTypeEnum.RM);

		// The session boundary persists the new appointment; the instance from the closed session
		// is then replaced by hydrate on its primary key before it is used.
		endHibernate();
		startHibernateAtYard1111();

		gappt = GateAppointment.hydrate(gappt.getPrimaryKey());
		// Submitting an RM stage for the appointment with license "LAA1" uses it, and the state
		// check after the next reload expects USED.
		assertTrue(data.submitRM("LAA1", gappt).isSubmitOk());

		endHibernate();
		startHibernateAtYard1111();

		gappt = GateAppointment.hydrate(gappt.getPrimaryKey());
		assertEquals(AppointmentStateEnum.USED, gappt.getGapptState());

		TruckVisitAppointment tva = data.createTva();
		try {
			tva.associateGateAppointments(new GateAppointment[]{gappt}, GateClientTypeEnum.CLERK, null);
			fail("Allows associating used appointments");
		} catch (BizViolation inBizViolation) {
			assertException(inBizViolation, RoadApptsPropertyKeys.CANNOT_ASSOCIATE_APPT_INVALID_STATE);
		}
		endHibernate();
	}

	/**
	 * Tests that appointments for different gates can not be associated.
	 */
	public void testAssociateApptOfDifferentGates() {
		Date nextDay = getEffectiveDate(1);

		startHibernateAtYard1111();

		AppointmentTestData data = new AppointmentTestData();
		data.setRequestedDate(nextDay);
		// The tv appointment is built with gate id "X", while tranData below keeps its default
		// gate. The assertFalse on the two gates makes sure the rejection can only come from the
		// gate mismatch.
		data._gateId = "X";

		TruckVisitAppointment tva = data.createTva();
		AppointmentTestData tranData = new AppointmentTestData();
		tranData.setRequestedDate(nextDay);
		GateAppointment gappt = tranData.createGappt(TranSubTypeEnum.DC);
		assertFalse(gappt.getGapptGate().equals(tva.getTvapptGate()));

		try {
			tva.associateGateAppointments(new GateAppointment[]{gappt}, GateClientTypeEnum.CLERK, null);
			fail("Allows asscoiating appointment for gate " + gappt.getGapptGate().getGateId()
					+ " to tv appointment for gate " + tva.getTvapptGate().getGateId());
		} catch (BizViolation inBizViolation) {
			assertException(inBizViolation, RoadApptsPropertyKeys.GATE__ERROR_CANNOT_ASSOCIATE_APPOINTMENT_DIFFERENT_GATE);
		}
		endHibernate();
	}

	/**
	 * Tests which appointment states allow association.
	 */
	public void testInvalidStatesForAssociation() {
		// A pure state check with no session needed. Of the six states listed, only CREATED is
		// accepted for association.
		assertTrue(TruckVisitAppointment.isStateOkForAssociation(AppointmentStateEnum.CREATED));
		assertFalse(TruckVisitAppointment.isStateOkForAssociation(AppointmentStateEnum.CANCEL));
		assertFalse(TruckVisitAppointment.isStateOkForAssociation(AppointmentStateEnum.CLOSED));
		assertFalse(TruckVisitAppointment.isStateOkForAssociation(AppointmentStateEnum.USED));
		assertFalse(TruckVisitAppointment.isStateOkForAssociation(AppointmentStateEnum.USEDLATE));
		assertFalse(TruckVisitAppointment.isStateOkForAssociation(AppointmentStateEnum.EXPIRED));
	}

	/**
	 * Tests that appointments for different quota rules can not be associated,
	 * if tv appt has combine rule=SAMERULE.
	 */
	public void testCombineRuleSameRule() {
		Date nextDay = getEffectiveDate(1);

		startHibernateAtYard1111();

		AppointmentTestData data1 = new AppointmentTestData();
		data1.setRequestedDate(nextDay);
		TruckVisitAppointment tva = data1.createTva();

		// The combine rule is set on the tv appointment's own quota rule object, so the change is
		// visible to every appointment that shares that rule until it is reset below.
		tva.getQuotaRule().setTvaruleCombineGapptRule(CombineGapptRuleEnum.SAMERULE);

		// Slots are looked up for two tran rule ids so that the two RE appointments fall under
		// different quota rules while the RC one shares the first rule.
		TimeSlotBean[] rcSlots = data1.slots(data1._tranRuleId1, TranSubTypeEnum.RC);
		TimeSlotBean[] reSlots1 = data1.slots(data1._tranRuleId1, TranSubTypeEnum.RE);
		TimeSlotBean[] reSlots2 = data1.slots(data1._tranRuleId2, TranSubTypeEnum.RE);

		// If any of the three slot lists is empty, the association check is skipped and the test
		// ends after resetting the rule, without asserting anything.
		if (rcSlots.length > 0 && reSlots1.length > 0 && reSlots2.length > 0) {
			GateAppointment gappt1 = data1.createGappt(rcSlots[0], TranSubTypeEnum.RC);
			GateAppointment gappt2 = data1.createGappt(reSlots1[0], TranSubTypeEnum.RE);
			GateAppointment gappt3 = data1.createGappt(reSlots2[0], TranSubTypeEnum.RE);

			try {
				tva.associateGateAppointments(new GateAppointment[]{gappt1, gappt2, gappt3}, GateClientTypeEnum.CLERK, null);
				fail("Allows associating appointments of different quota rules");
			} catch (BizViolation inBizViolation) {
				assertException(inBizViolation, RoadApptsPropertyKeys.CANNOT_COMBINE_TRAN_NOT_SAMERULE);
			}
		}
		// Clears the combine rule so later tests do not inherit SAMERULE on the shared quota rule.
		tva.getQuotaRule().setTvaruleCombineGapptRule(null);
		endHibernate();
	}

	/**
	 * Tests that appointments that do not fall within +- time tolerance can not be associated,
	 * if tv appt has combine rule=TOLERANCE.
	 */
	public void testCombineRuleTolerance() {
		AppointmentTestData data = new AppointmentTestData();
		data.setRequestedDate(getEffectiveDate(1));

		startHibernateAtYard1111();

		// The tv appointment is created through the createTva overload that takes a number, and
		// its quota rule is switched to TOLERANCE for this test only.
		TruckVisitAppointment tva = data.createTva(3);
		tva.getQuotaRule().setTvaruleCombineGapptRule(CombineGapptRuleEnum.TOLERANCE);

		try {
			// The RE slot is found relative to the tv appointment's slot start, and assertNotNull
			// stops the test before any tolerance math if no such slot exists.
			TimeSlotBean tranSlot = data.earlySlotTo(tva.getSlotStartDate(), TranSubTypeEnum.RE);
			assertNotNull(tranSlot);

			// The tolerance is set to exactly the measured start-time difference, so this first
			// association tests the boundary. For example, if the difference is 60, a tolerance of
			// 60 must be accepted and 59 must be rejected.
			long timeDiff = data.diffInStartTime(tranSlot, tva.getTimeSlotBean());
			tva.getQuotaRule().setTvaruleToleranceMin(timeDiff);

			GateAppointment gappt = data.createGappt(tranSlot, TranSubTypeEnum.RE);
			try {
				tva.associateGateAppointments(new GateAppointment[]{gappt}, GateClientTypeEnum.CLERK, null);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}

			// Lowering the tolerance by one below the measured difference has to make a second
			// appointment in the same slot fail with CANNOT_COMBINE_TRAN_NOT_WITHIN_TOLERANCE.
			tva.getQuotaRule().setTvaruleToleranceMin(timeDiff - 1);
			GateAppointment gappt1 = data.createGappt(tranSlot, TranSubTypeEnum.RE);
			try {
				tva.associateGateAppointments(new GateAppointment[]{gappt1}, GateClientTypeEnum.CLERK, null);
				fail("Allows associating an appointment which has exceeded the tolerance " +
						"Appt slot[" + gappt1.getTimeSlotBean() +
						"] tva slot [" + tva.getTimeSlotBean() + "]"
				);
			} catch (BizViolation inBizViolation) {
				assertException(inBizViolation, RoadApptsPropertyKeys.CANNOT_COMBINE_TRAN_NOT_WITHIN_TOLERANCE);
			}
		} finally {
			// Both the combine rule and the tolerance are reset in finally, so a failed assertion
			// does not leave TOLERANCE on the shared quota rule.
			tva.getQuotaRule().setTvaruleCombineGapptRule(null);
			tva.getQuotaRule().setTvaruleToleranceMin(null);
		}
		endHibernate();
	}

	/**
	 * Tests that it is not possible to associate the same appointment multiple times
	 * to tv appointment.
	 */
	public void testDuplicateAssociation() {
		Date nextDay = getEffectiveDate(1);

		startHibernateAtYard1111();

		AppointmentTestData data = new AppointmentTestData();
		data.setRequestedDate(nextDay);

		TruckVisitAppointment tva = data.createTva();
		GateAppointment gappt = data.createGappt(TranSubTypeEnum.RC);
		try {
			// The same appointment is passed twice in one call. The call may throw
			// GAPPT_ALREADY_ASSOCIATED_TO_TVAPPT; if it does not, the association simply
			// continues.
			tva.associateGateAppointments(new GateAppointment[]{gappt, gappt}, GateClientTypeEnum.CLERK, null);
		} catch (BizViolation inBizViolation) {
			assertEquals(inBizViolation.getMessageKey().getKey(),
					RoadApptsPropertyKeys.GAPPT_ALREADY_ASSOCIATED_TO_TVAPPT.getKey()
			);
		}
		// Either way, the tv appointment's set has to hold the appointment only once.
		assertEquals(1, tva.getTvapptGateApptSet().size());

		endHibernate();
	}

	/**
	 * Checks that with UpdateGapptTimesRuleEnum.CONSECUTIVE on the tv rule, associating,
	 * disassociating and then moving an appointment to a standard slot leaves
	 * getGapptOriginalTimeSlot null throughout.
	 */
	public void testUpdateTimeSlotToStandardSlot() {
		Date nextDay = getEffectiveDate(1);

		startHibernateAtYard1111();

		AppointmentTestData data = new AppointmentTestData();
		data.setRequestedDate(nextDay);
		TruckVisitAppointmentQuotaRule tvaRule = data.getTvRule();

		try {
			tvaRule.setTvaruleUpdateGapptTimesRule(UpdateGapptTimesRuleEnum.CONSECUTIVE);

			// The appointment starts in a slot other than the first, so moving it to data.slot(0,
			// RE) below is a real change of slot.
			GateAppointment gappt = data.createGappt(2, TranSubTypeEnum.RE);

			TruckVisitAppointment tva = data.createTva();
			try {
				tva.associateGateAppointments(new GateAppointment[]{gappt}, GateClientTypeEnum.CLERK, null);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}

			try {
				gappt.disassociateTva();
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}

			// After disassociation there must be no saved original slot, so the later
			// updateTimeSlot starts from a null original.
			assertNull(gappt.getGapptOriginalTimeSlot());

			// update to standard slot
			try {
				// The false flag is passed through unchanged to updateTimeSlot; the check after it
				// only requires that the original slot stays null.
				gappt.updateTimeSlot(data.slot(0, TranSubTypeEnum.RE), false);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}

			// original time slot should not have changed
			assertNull(gappt.getGapptOriginalTimeSlot());

		} finally {
			// Resets the update rule in finally because the tv quota rule is shared with other
			// tests.
			tvaRule.setTvaruleUpdateGapptTimesRule(null);
		}

		endHibernate();
	}

	/**
	 * This tests whether extraction of Chargeable appointment events works as expected.
	 * It does the following:
	 * -finds or creates the billable event types
	 * -creates some appts and tv appts and records events for them
	 * -associates the appts to the tv appt, more events are triggered
	 * -does extraction of chargeable event for the tv appt
	 * - checks the results and batch ids
	 */
	public void testChargeableAppEventExtraction() {
		Date nextDay = getEffectiveDate(1);

		startHibernateAtYard1111();
		// Both appointment event types are looked up with identical arguments, and so are both tv
		// appointment types, using findOrCreate so reruns reuse existing billable types. Counts
		// below are per recorded event, not per distinct type.
		EventType apptEventType1 = EventType.findOrCreateBillableEventType("APUNTTEST", "APUNTTEST", LogicalEntityEnum.GAPPT, null);
		EventType apptEventType2 = EventType.findOrCreateBillableEventType("APUNTTEST", "APUNTTEST", LogicalEntityEnum.GAPPT, null);

		EventType tvapptEventType1 = EventType.findOrCreateBillableEventType("TAPUNTTEST", "TAPUNTTEST", LogicalEntityEnum.TAPPT, null);
		EventType tvapptEventType2 = EventType.findOrCreateBillableEventType("TAPUNTTEST", "TAPUNTTEST", LogicalEntityEnum.TAPPT, null);

		AppointmentTestData data = new AppointmentTestData();
		data.setRequestedDate(nextDay);

        // Fixture creation.
		TruckVisitAppointment tva = data.createTva();
		GateAppointment gappt1 = data.createGappt(TranSubTypeEnum.RE);
		GateAppointment gappt2 = data.createGappt(TranSubTypeEnum.RE);

		//Lets try an extract without any triggered events
		assertEquals(BatchResult.EMPTY, tva.extractChargeableEvents(null, null));
		assertEquals(BatchResult.EMPTY, tva.extractChargeableEvents(null, 1L));

		// See if extraction works when only one event is triggered for gappt1
		IEvent gappt1Event = gappt1.recordEvent(apptEventType1, null, null, null);
		// One recorded event on gappt1 gives an extract count of 1 with a generated batch id. The
		// queued ChargeableAppointmentEvent found by that event's gkey has to carry the same batch
		// id.
		BatchResult result = gappt1.extractChargeableEvents(null, null);

		assertNotNull(result.getBatchId());
		assertEquals(1, result.getExtractCount());

		List<ChargeableAppointmentEvent> caeList = ChargeableAppointmentEvent.
				findExistingQueuedEvents((Long)gappt1Event.getEventGKey());
		assertEquals(1, caeList.size());
		ChargeableAppointmentEvent cae = caeList.get(0);
		assertEquals(result.getBatchId(), cae.getBexaBatchId());

		//Try again, nothing new should be extracted
		result = gappt1.extractChargeableEvents(null, null);
		assertEquals(BatchResult.EMPTY, result);

		// Next, try associating to a tv appt, this results in more events being triggered
		try {
			tva.associateGateAppointments(new GateAppointment[]{gappt1, gappt2}, GateClientTypeEnum.CLERK, null);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		//Also, create a ChargeableAppointmentEvent of a TVAPPT_* type
		IEvent tvaEvent1 = tva.recordEvent(tvapptEventType1, null, "Created by AppointmentUnitSaTestSuite", null);

		// Do extraction to see if things work well
		// for custom batch id
		result = tva.extractChargeableEvents(null, 2L);
		assertEquals(1, result.getExtractCount());
		assertEquals(new Long(2L), result.getBatchId());
		caeList = ChargeableAppointmentEvent.findExistingQueuedEvents((Long)tvaEvent1.getEventGKey());
		assertEquals(1, caeList.size());
		cae = caeList.get(0);
		assertEquals(result.getBatchId(), cae.getBexaBatchId());

		// Now trigger some more events, for the tv appt and for each of the two appts
		tva.recordEvent(tvapptEventType1, null, "Created by AppointmentUnitSaTestSuite", null);
		tva.recordEvent(tvapptEventType2, null, "Created by AppointmentUnitSaTestSuite", null);
		gappt1.recordEvent(apptEventType1, null, "Created by AppointmentUnitSaTestSuite", null);
		gappt2.recordEvent(apptEventType1, null, "Created by AppointmentUnitSaTestSuite", null);
		gappt2.recordEvent(apptEventType2, null, "Created by AppointmentUnitSaTestSuite", null);

		// Do a batch extract and see if things are correct
		result = tva.extractChargeableEvents(null, null);
		assertEquals(5, result.getExtractCount());

		//Extra test for case where association happens after first extract
		// Create a new appointment, trigger some event on it and associate it with TVAPPT
		GateAppointment gappt3 = data.createGappt(TranSubTypeEnum.RE);
		tva.recordEvent(tvapptEventType2, null, null, null);
		try {
			tva.associateGateAppointments(new GateAppointment[]{gappt3}, GateClientTypeEnum.CLERK, null);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// This should pick up an event extract for gappt3 and do an extract of that
		result = gappt3.extractChargeableEvents(null, null);
		assertEquals(1, result.getExtractCount());
		endHibernate();
	}

	/**
	 * tests that creation of two appointments with same appt number fails
	 */
	public void testApptNbrUniqueness() {
		Date nextDay = getEffectiveDate(1);
		// This test runs inside a PersistenceTemplate callback instead of start/end calls, so the
		// whole scenario is one unit of work under the yard test context.
		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					AppointmentTestData data = new AppointmentTestData();
					data.setRequestedDate(nextDay);
					GateAppointment gappt1 = data.createGappt(TranSubTypeEnum.DI);
					// The flush makes the first appointment persistent before its number is read,
					// so getApptNbr returns the stored value.
					flushHibernate();
					Long nbr = gappt1.getApptNbr();

					data.setRequestedDate(nextDay);
					GateAppointment gappt2 = data.createGappt(TranSubTypeEnum.DE);
					// Overwriting the second appointment's number with the first one's and
					// flushing triggers the natural key check. The catch expects
					// CRUD__DUPLICATE_NATURAL_KEY; a fail() above it raises a JUnit error, not an
					// Exception, so that catch does not swallow it.
					gappt2.setGapptNbr(nbr);
					flushHibernate();

					fail("Allows duplicate appointment numbers!");
				} catch (Exception e) {
					assertException(e, FrameworkPropertyKeys.CRUD__DUPLICATE_NATURAL_KEY);
				}
			}
		});
	}

	/**
	 * Tests whether a tv appointment detects that its trucking company is on a priority group.
	 */
	public void testIsTruckingCompanyOnPriorityGroup() {
		Date nextDay = getEffectiveDate(1);

		startHibernateAtYard1111();

		AppointmentTestData data = new AppointmentTestData();
		data.setRequestedDate(nextDay);

		// The trucking company id is derived from the data's _keyId, so the priority group and the
		// tv appointment created afterwards refer to the same company.
		data._trckCo = data._keyId + "_CO";
		data.createTrckcoPriorityGroup();
		// The flush writes the priority group before the tv appointment is created and queried
		// against it.
		flushHibernate();

		TruckVisitAppointment tva = data.createTva();
		assertTrue(tva.isTruckingCompanyOnPriorityGroup());

		endHibernate();
	}

	/**
	 * Tests AppointmentPriorityGroup.findPriorityGroup(Gate, TruckingCompany) and
	 * AppointmentPriorityGroup.findPriorityGroupsByGate(Gate).
	 */
	public void testFindPriorityGroupByGate() {

		startHibernateAtYard1111();

		AppointmentTestData data1 = new AppointmentTestData();
		data1._trckCo = "T1";
		AppointmentTestData data2 = new AppointmentTestData();
		data2._trckCo = "T2";
		AppointmentTestData data3 = new AppointmentTestData();
		data3._trckCo = "T3";

		// Each of the three data objects creates a priority group for its own trucking company
		// (T1, T2, T3), and all three lookups below use the gate taken from the first data object.
		data1.createTrckcoPriorityGroup();
		data2.createTrckcoPriorityGroup();
		data3.createTrckcoPriorityGroup();

		Gate gate = data1.getGate();

		AppointmentPriorityGroup apg1 = AppointmentPriorityGroup.findPriorityGroup(gate, data1.getTruckingCompany());
		AppointmentPriorityGroup apg2 = AppointmentPriorityGroup.findPriorityGroup(gate, data2.getTruckingCompany());
		AppointmentPriorityGroup apg3 = AppointmentPriorityGroup.findPriorityGroup(gate, data3.getTruckingCompany());

		assertNotNull(apg1);
		assertNotNull(apg2);
		assertNotNull(apg3);

		Set<AppointmentPriorityGroup> apgSet = AppointmentPriorityGroup.findPriorityGroupsByGate(gate);
		// The set has exactly one element yet has to contain apg1, apg2 and apg3. The assertions
		// therefore require all three lookups to return groups that are equal under the set's
		// equality.
		assertEquals(1, apgSet.size());
		assertTrue(apgSet.contains(apg1));
		assertTrue(apgSet.contains(apg2));
		assertTrue(apgSet.contains(apg3));

		endHibernate();
	}

	/**
	 * Tests whether AppointmentPriorityGroup.isGuaranteeExpired() correctly judges
	 * whether the guarantee has expired for a given slot start date.
	 */
	public void testIsGuaranteeExpired() {
		startHibernateAtYard1111();

		AppointmentTestData data = new AppointmentTestData();
		data._pgId = "X";
		AppointmentPriorityGroup apg = data.getPriorityGroup();
		// The guarantee expiration is set to 1 on the priority group, read here as hours before
		// slot start, and cleared again at the end.
		Long guranteeExpitesHrBeforeSlotStart = 1L; // guarantee expires one hour before slot start
		apg.setApgrpGuaranteeExpiration(guranteeExpitesHrBeforeSlotStart);

		// slot starts one hour and one minute from now: guarantee not yet expired
		Calendar cal = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
		// The calendar starts at the current time in the thread user's time zone. Adding one hour
		// and one minute puts the slot 61 minutes ahead, which is one minute outside the one-hour
		// window, so the guarantee is not yet expired.
		cal.add(Calendar.HOUR_OF_DAY, guranteeExpitesHrBeforeSlotStart.intValue());  // hour
		cal.add(Calendar.MINUTE, 1); // minute
		Date slotStartsHrMinuteBeforeFromNow = cal.getTime();
		assertFalse(apg.isGuaranteeExpired(slotStartsHrMinuteBeforeFromNow));

		// slot starts exactly one hour from now: guarantee expired
		cal = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
		// A fresh calendar moved exactly one hour ahead puts the slot start right at the window
		// edge. The assertion expects that boundary to count as expired.
		cal.add(Calendar.HOUR_OF_DAY, guranteeExpitesHrBeforeSlotStart.intValue()); // hour
		Date slotStartsHrBeforeFromNow = cal.getTime();
		assertTrue(apg.isGuaranteeExpired(slotStartsHrBeforeFromNow));

		apg.setApgrpGuaranteeExpiration(null);

		endHibernate();
	}

	/**
	 * Tests whether the truck visit appointment specific tasks are executed correctly
	 */
	public void testTvaTaskExecution() {
		Date nextDay = getEffectiveDate(1);

		startHibernateAtYard1111();
		AppointmentTestData data = new AppointmentTestData();
		data.setRequestedDate(nextDay);

		// setUpConfig returns a builder whose include adds the named task to the APPTTV stage. The
		// session is then closed and reopened so the new task list is stored before the tv
		// appointment is created.
		data.setUpConfig(GateStageTypeEnum.APPTTV)
				.include("RejectDriverNotProvided");

		endHibernate();
		startHibernateAtYard1111();

		try {
			// this task rejects if driver is not set
			TruckVisitAppointment tva = data.createTva();

			// driver is not set yet... check if it gets rejected
			data.submit(tva);
			assertResponseFailed(
					RoadBizUtil.getMessageCollector(),
					RoadPropertyKeys.GATE__DRIVER_REQUIRED
			);

			endHibernate();
			startHibernateAtYard1111();
			tva = TruckVisitAppointment.hydrate(tva.getPrimaryKey());
			// In a new session the tva is reloaded by key and given a driver from
			// TruckDriver.findOrCreate, so reruns reuse the same driver and the second submit has
			// to succeed.
			tva.setTvapptTruckDriver(TruckDriver.findOrCreate("T_appt", "T_appt", "T_appt", null, null, null));

			// driver is set now, the submit should succeed
			data.submit(tva);
			assertTrueResponseSuccess(
					RoadBizUtil.getMessageCollector()
			);

		} finally {
			// The task is excluded in finally, so the APPTTV stage goes back to its baseline even
			// when an assertion fails.
			data.setUpConfig(GateStageTypeEnum.APPTTV)
					.exclude("RejectDriverNotProvided");
		}

		endHibernate();
	}

	/**
	 * Tests whether the gate appointment specific tasks are executed correctly
	 */
	public void testGapptTaskExecution() {
		Date nextDay = getEffectiveDate(1);

		startHibernateAtYard1111();

		String ctrId = getUniqueId("GTEU67", 5);

		AppointmentTestData data = new AppointmentTestData();
		data.setRequestedDate(nextDay);
		// Three tasks for the RE sub type are included as one comma-separated string. The session
		// restart afterwards stores them before containers and units are built.
		data.includeGapptTaks(TranSubTypeEnum.RE, "ReadContainer,ReadUnitPreadvised,RejectCommodityHazRequired");

		endHibernate();
		startHibernateAtYard1111();

		Container ctr = null;
		try {
			ctr = data.findOrCreateTestContainer(ctrId, "2200");
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// The commodity is marked as hazard-validated and given a UN number, and it is placed on
		// the preadvised unit's goods. This is the state the hazard task is expected to reject
		// against when the appointment has no order.
		Commodity cmdy = Commodity.findOrCreateCommodity("TGTA");
		cmdy.updateHazValidated(true);
		cmdy.setFieldValue(ArgoRefField.CMDY_UN_NBR, "UN01");

		Unit unit = null;
		try {
			unit = data.findOrCreatePreadvisedRoadUnit(ctr);
			GoodsBase goods = unit.getUnitGoods();
			goods.setCommodity(cmdy);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		endHibernate();
		startHibernateAtYard1111();

		// test.. first time the ctr and commodity does not match.
		// so the CommodityHazRequired policy should reject.
		GateAppointment gappt = data.createTransientGappt(TranSubTypeEnum.RE);
		gappt.setGapptCtrId(ctrId);
		IAppointmentManager am =
				(IAppointmentManager)Roastery.getBean("appointmentManager");
		try {
			// In this suite the second argument of submitGateAppointment is true for a newly built
			// appointment and false when an existing one is resubmitted, with the third argument
			// carrying the container id it had before.
			am.submitGateAppointment(gappt, true, null, false, GateClientTypeEnum.CLERK);
			assertResponseFailed(
					RoadBizUtil.getMessageCollector(),
					RoadPropertyKeys.GATE__COMMODITY_HAZ_REQUIRED
			);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		endHibernate();
		startHibernateAtYard1111();
		data._bkgNbr = "TGT_BKG";
		// A booking with a hazards entity attached is set as the appointment's order, and with it
		// the same container now passes the task chain.
		Booking bkg = data.createBooking();
		bkg.attachHazards(Hazards.createHazardsEntity());

		gappt = data.createTransientGappt(TranSubTypeEnum.RE);
		gappt.setGapptCtrId(ctrId);
		gappt.setGapptOrder(bkg);
		try {
			am.submitGateAppointment(gappt, true, null, false, GateClientTypeEnum.CLERK);
			assertTrueResponseSuccess(
					RoadBizUtil.getMessageCollector()
			);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		endHibernate();
	}

	/**
	 * Tests the functionality around use of the standard appointments.
	 */
	public void testUseAppointment() {
		String ctrId1 = getUniqueId("TUAU11", 5);
		String ctrId2 = getUniqueId("TUAU21", 5);
		// getDate builds the requested time from the arguments given here, and the three RM
		// appointments are all created in slot 0 of that day.
		Date nextDay = getDate(1, 9, 0, 0, 0).getTime();

		startHibernateAtYard1111();

		AppointmentTestData data = new AppointmentTestData();
		data.setRequestedDate(nextDay);

		// gappt1Ctr1 and gappt2Ctr1 share the same ctr, so using one cancels the other
		GateAppointment gappt1Ctr1 = data.createGappt(0, ctrId1, TranSubTypeEnum.RM);
		GateAppointment gappt2     = data.createGappt(0, ctrId2, TranSubTypeEnum.RM);
		GateAppointment gappt2Ctr1 = data.createGappt(0, ctrId1, TranSubTypeEnum.RM);
		TruckVisitAppointment tva = data.createTva();

		AppointmentQuotaRule rule1 = gappt1Ctr1.getQuotaRule();
		AppointmentQuotaRule rule2 = gappt2.getQuotaRule();
		AppointmentQuotaRule tvaRule = tva.getQuotaRule();

		// The peak hour flag is set on the quota rules of gappt1Ctr1, gappt2 and the tva, which is
		// why the PEAK_HRS variants of the used events are expected below. The flags are cleared
		// in finally.
		rule1.setAruleIsPeakHour(true);
		rule2.setAruleIsPeakHour(true);
		tvaRule.setAruleIsPeakHour(true);

		try {
			try {
				tva.associateGateAppointments(new GateAppointment[]{gappt1Ctr1, gappt2}, GateClientTypeEnum.CLERK, null);

				assertNotNull(tva.getTvapptGateApptSet());
				assertEquals(2, tva.getTvapptGateApptSet().size());

				assertTrueResponseSuccess(
						RoadBizUtil.getMessageCollector()
				);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}

			//----------------------//
			// use gappt1Ctr1 and gappt2
			assertTrue(data.submitRM("TUA1", gappt1Ctr1).isSubmitOk());
			assertTrue(data.submitRM("TUA2", gappt2).isSubmitOk());

			assertEquals(AppointmentStateEnum.USED, gappt1Ctr1.getGapptState());
			assertEquals(AppointmentStateEnum.USED, gappt2.getGapptState());

			assertEquals(AppointmentStateEnum.USED, tva.getTvapptState());

			// appt found with the container is canceled
			assertEquals(AppointmentStateEnum.CANCEL, gappt2Ctr1.getGapptState());

			assertTrue (data.hasEventTypeBeenRecorded(EventEnum.APPT_USED, gappt1Ctr1));
			assertTrue (data.hasEventTypeBeenRecorded(EventEnum.APPT_USED, gappt2));
			assertTrue (data.hasEventTypeBeenRecorded(EventEnum.TVAPPT_USED, tva));

			assertTrue (data.hasEventTypeBeenRecorded(EventEnum.APPT_USED_PEAK_HRS, gappt1Ctr1));
			assertTrue (data.hasEventTypeBeenRecorded(EventEnum.APPT_USED_PEAK_HRS, gappt2));
			assertTrue (data.hasEventTypeBeenRecorded(EventEnum.TVAPPT_USED_PEAK_HRS, tva));
		} finally {
			rule1.setAruleIsPeakHour(false);
			rule2.setAruleIsPeakHour(false);
			tvaRule.setAruleIsPeakHour(false);
		}

		endHibernate();
	}

	/**
	 * Tests the functionality around use of the truck visit appointments:
	 * the truck visit appointment is used once all its remaining appointments are used.
	 */
	public void testUseTva() {
		String ctrId1 = getUniqueId("TUAU11", 5);
		Date nextDay = getEffectiveDate(1);

		startHibernateAtYard1111();

		AppointmentTestData data = new AppointmentTestData();
		data.setRequestedDate(nextDay);

		// gappt2 and gappt3 share container ctrId1 while gappt1 has none, and all three are
		// associated to the same tv appointment.
		GateAppointment gappt1 = data.createGappt(TranSubTypeEnum.RE);
		GateAppointment gappt2 = data.createGappt(0, ctrId1, TranSubTypeEnum.RE);
		GateAppointment gappt3 = data.createGappt(0, ctrId1, TranSubTypeEnum.RE);
		TruckVisitAppointment tva = data.createTva();

		data.associateGateAppointments(tva, new GateAppointment[]{gappt1, gappt2, gappt3});

		//----------------------//
		// use gappt2
		data.use(gappt2);
		assertTrue(gappt2.isUsed());
		assertTrue(gappt3.isCanceled()); // canceled due to same ctr
		assertFalse(tva.isUsed());

		//----------------------//
		// use gappt1
		data.use(gappt1);
		assertTrue(tva .isUsed());
		endHibernate();
	}

	/**
	 * Tests that when the delivery appointments are created, the unit of the matching UFV
	 * gets assigned to the appointment.
	 */
	public void testDeliveryUnitAssignment() {
		String ctrId = getUniqueId("TDUU71", 5);
		Date nextDay = getEffectiveDate(1);

		startHibernateAtYard1111();

		AppointmentTestData data = new AppointmentTestData();
		data.setRequestedDate(nextDay);
		UnitFacilityVisit ufv = null;
		try {
			// The yard visit is created as an import in state S40_YARD, and the session restart
			// stores it before the delivery appointment looks it up by container id.
			ufv = data.makeUfv(ctrId, UfvTransitStateEnum.S40_YARD,UnitCategoryEnum.IMPORT);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		endHibernate();
		startHibernateAtYard1111();

		GateAppointment gappt = data.createGappt(0, ctrId, TranSubTypeEnum.DI);
		data.submit(gappt);

		// The visit is reloaded after submission. The appointment must point to the visit's unit
		// and must have taken over the unit category IMPORT.
		ufv = (UnitFacilityVisit) UnitFacilityVisit.hydrate(ufv.getPrimaryKey());
		assertEquals(ufv.getUfvUnit(), gappt.getGapptUnit());
		assertEquals("Unit Category is not updated in Appointment ", UnitCategoryEnum.IMPORT, gappt.getGapptUnitCategory());
		endHibernate();
	}

	/**
	 * Tests whether the truck transaction dispatch level specific tasks are executed correctly
	 */
	public void testDispatchTaskExecution() {
		Date nextDay = getEffectiveDate(1);

		startHibernateAtYard1111();

		AppointmentTestData data = new AppointmentTestData();
		data.setRequestedDate(nextDay);

		try {
			// A RejectContainerRequired dispatch task is added to the RE sub type under its key,
			// and it is removed again in finally.
			data.setUpConfig(GateStageTypeEnum.APPT, TranSubTypeEnum.RE)
					.includeDispatch(TranSubTypeEnum.RE.getKey(), "RejectContainerRequired");

			// create tva. However, do not submit.
			TruckVisitAppointment tva = data.createTva();

			// RE appointment that will be associated without any container id
			GateAppointment gappt = data.createGappt(TranSubTypeEnum.RE);
			// Associating an RE appointment without a container does not throw. The rejection
			// shows up as GATE__CTR_REQUIRED in the message collector, and a BizViolation here
			// would fail the test.
			tva.associateGateAppointments(new GateAppointment[]{gappt}, GateClientTypeEnum.CLERK, null);

			assertResponseFailed(
					RoadBizUtil.getMessageCollector(),
					RoadPropertyKeys.GATE__CTR_REQUIRED
			);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		} finally {
			data.setUpConfig(GateStageTypeEnum.APPT, TranSubTypeEnum.RE)
					.excludeDispatch(TranSubTypeEnum.RE.getKey(), "RejectContainerRequired");
		}
		endHibernate();
	}

	/**
	 * Tests that appointment creation is rejected once the receival full quota is reached
	 */
	public void testValidateQty() {
		// The quota check runs inside a PersistenceTemplate callback with the yard test context.
		// The helper does both creations and the rejection in that one unit of work.
		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());

		pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				verifyRcvFullQuotaReached(RoadApptsField.ARULE_RCV_FULL_QUOTA, TranSubTypeEnum.RE);
			}
		});
	}


	/**
	 * Tests that an appointment submitted through the biz request API is created
	 * while the receival full quota still has room for it.
	 */

	public void testValidateQtyrequestFromFacade() {
		startHibernateAtYard1111();
		String ctrId = getUniqueId("VQFU12", 5);

		AppointmentTestData data = new AppointmentTestData();
		// The RE stage gets the tasks that create a new container and a preadvised visit, so the
		// biz request below can create an appointment for a container id that does not exist yet.
		data.setUpConfig(GateStageTypeEnum.APPT, TranSubTypeEnum.RE)
				.include(TranSubTypeEnum.RE.getKey(), "CreateNewContainer,CreateContainerPreadvisedVisit");

		// The date is four days ahead. 1000 * 60 * 60 * 24 * 4 is 345,600,000 ms; this int product
		// stays within range up to 24 days.
		data._requestedDate = new Date(ArgoUtils.timeNowMillis() + 1000 * 60 * 60 * 24 * 4);
		AppointmentTimeSlot slot = data.slot(0, TranSubTypeEnum.RE);
		AppointmentQuotaRule quotaRule = slot.getAtslotQuotaRule();
		Long originalFullQuota = quotaRule.getAruleRcvFullQuota();
		// Setting the full quota to the slot's current receive count plus one leaves room for
		// exactly one more. For example, with 3 receivals the quota becomes 4.
		quotaRule.setAruleRcvFullQuota(slot.getRcvCount() + 1);
		FieldChanges changes = data.getGapptFcs(slot.getTimeSlotBean(), ctrId, TranSubTypeEnum.RE);

		// The session is ended before the biz request, so the request runs outside it with the
		// field changes collected above.
		endHibernate();
		try {
			BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
			req.setParameter(RoadApptsField.GAPPT_GKEY.getFieldId(), null);
			CrudOperation crud = new CrudOperation(null, 2, "GateAppointment",
					changes, null);
			req.addCrudOperation(crud);

			BizResponse response = CrudDelegate.executeBizRequest(req, "rodApptSubmitGateAppointment");
			assertTrueResponseSuccess(response);
		} finally{
			startHibernateAtYard1111();
			// The finally block opens a new session and reloads the quota rule by primary key,
			// because the earlier instance belonged to the closed session. It then puts the
			// original full quota back.
			quotaRule = (AppointmentQuotaRule) HibernateApi.getInstance().load(
					AppointmentQuotaRule.class, quotaRule.getPrimaryKey());
			quotaRule.setAruleRcvFullQuota(originalFullQuota);
			endHibernate();
		}

	}

	/**
	 * tests that canceled appointments are reused automatically upon similar searches
	 */
	public void testCanceledAppointmentReuse() 
	{
		// One-element arrays hold every value the lambdas assign. A lambda may only capture
		// effectively final locals, so it writes through the array element instead of reassigning
		// a variable.
		final String[] trckCo1 = new String[1];
		final String[] trckCo2 = new String[1];
		trckCo1[0] = "TCA1";
		trckCo2[0] = "TCA2";
		final AppointmentTestData[] data = new AppointmentTestData[1];
		final AppointmentTestData data0 = new AppointmentTestData();
		Date nextDay = getEffectiveDate(1);
		data0.setRequestedDate(nextDay);
		data[0]=data0;
		final GateAppointment[] gappt10 = new GateAppointment[1];
		final GateAppointment[] gappt11 = new GateAppointment[1];
		final GateAppointment[] gappt12 = new GateAppointment[1];
		final GateAppointment[] gappt21 = new GateAppointment[1];
		final GateAppointment[] oldestCanclAppt0 = new GateAppointment[1];
		final GateAppointment[] gappt = new GateAppointment[1];
		final GateAppointment[] gapptt1 = new GateAppointment[1];
		final GateAppointment[] resusedCanceledAppt0 = new GateAppointment[1];
		final GateAppointment [] reusedCanceledAppt = new GateAppointment[1];
		final GateAppointment[] reusedCanceledAppt1 = new GateAppointment[1];
		final GateAppointment[] unusedCanceledAppt1 = new GateAppointment[1];

        //===Create===
        sessionForYard1111().invokeRunnable(() -> {
	        // gappt10 keeps the data's default trucking company. gappt11 and gappt12 use TCA1 and
	        // gappt21 uses TCA2, so later lookups by slot and company can tell them apart.
	        gappt10[0] = data[0].createGappt(TranSubTypeEnum.RE);
	        data[0]._trckCo = trckCo1[0];
	        gappt11[0] = data[0].createGappt(TranSubTypeEnum.RE);
	        gappt12[0] = data[0].createGappt(TranSubTypeEnum.RE);
	        data[0]._trckCo = trckCo2[0];
	        gappt21[0] = data[0].createGappt(TranSubTypeEnum.RE);
	        assertFalse(gappt11[0].getGapptTruckingCompany().equals(gappt21[0].getGapptTruckingCompany()));

            // The cancels are back-dated 16, 14, 12 and 12 days through dateBefore, which gives
            // each cancelled appointment a different age for the oldest-cancelled lookups that
            // follow.
            data[0].cancel(gappt10[0], dateBefore(16));
            data[0].cancel(gappt11[0], dateBefore(14));
            data[0].cancel(gappt12[0], dateBefore(12));
            data[0].cancel(gappt21[0], dateBefore(12));
			}).throwIfError();

            //===Check===
        sessionForYard1111().invokeRunnable(() -> {
        	// The second session starts with a fresh AppointmentTestData for the same day, and all
        	// four cancelled appointments are reloaded by key before they are checked.
        	data[0] = new AppointmentTestData();
        	data[0].setRequestedDate(nextDay);

            gappt11[0] = GateAppointment.hydrate(gappt11[0].getPrimaryKey());
            gappt12[0] = GateAppointment.hydrate(gappt12[0].getPrimaryKey());
            gappt10[0] = GateAppointment.hydrate(gappt10[0].getPrimaryKey());
            gappt21[0] = GateAppointment.hydrate(gappt21[0].getPrimaryKey());

            assertFalse (gappt11[0].isReused());
            assertFalse (gappt12[0].isReused());
            assertFalse (gappt10[0].isReused());
            assertFalse (gappt21[0].isReused());

            // For gappt11's slot and trucking company, the oldest cancelled appointment must match
            // both, be CANCEL and not yet be reused. Creating gapptt1 in that slot for that
            // company afterwards is expected to take it over.
            oldestCanclAppt0[0] = gappt11[0].getTimeSlot().findOldestCanceledGateAppointment(gappt11[0].getTruckingCompany());
            assert oldestCanclAppt0 != null;
            assertNotNull (oldestCanclAppt0[0].getTruckingCompany());
            assertEquals  (gappt11[0].getTimeSlot(), oldestCanclAppt0[0].getTimeSlot());
            assertEquals (gappt11[0].getTruckingCompany(), oldestCanclAppt0[0].getTruckingCompany());
            assertEquals (AppointmentStateEnum.CANCEL, oldestCanclAppt0[0].getApptState());
            assertFalse (oldestCanclAppt0[0].isReused());
            gapptt1[0] = data[0].createGappt(gappt11[0].getTimeSlot(),  TranSubTypeEnum.RE, gappt11[0].getTruckingCompany());
        }).throwIfError();

        //===Check / Recreate again===
        sessionForYard1111().invokeRunnable(() -> {
            oldestCanclAppt0[0] = GateAppointment.hydrate(oldestCanclAppt0[0].getPrimaryKey());
            // After the new appointment was created, the cancelled one it found has to report
            // isReused in the next session.
            assertTrue (oldestCanclAppt0[0].isReused());

            // Each block looks up the oldest cancelled appointment first and creates the new one
            // second. The reuse flag is checked on the instance found before creation, so creation
            // marks the existing cancelled record.
            GateAppointment oldestCanclAppt1 = gappt12[0].getTimeSlot().findOldestCanceledGateAppointment(gappt12[0].getTruckingCompany());
            data[0].createGappt(gappt12[0].getTimeSlot(),   TranSubTypeEnum.RE, gappt12[0].getTruckingCompany());
            assert oldestCanclAppt1 != null;
            assertTrue (oldestCanclAppt1.isReused());

            GateAppointment oldestCanclAppt3 = gappt10[0].getTimeSlot().findOldestCanceledGateAppointment(gappt10[0].getTruckingCompany());
            data[0].createGappt(gappt10[0].getTimeSlot(),   TranSubTypeEnum.RE, gappt10[0].getTruckingCompany());
            assert oldestCanclAppt3 != null;
            assertTrue (oldestCanclAppt3.isReused());

            // For gappt21 (TCA2), the cancelled appointment is still unused at lookup time, and
            // the new appointment created for it is kept in gappt[0] for the cancel step.
            GateAppointment oldestCanclAppt2 = gappt21[0].getTimeSlot().findOldestCanceledGateAppointment(gappt21[0].getTruckingCompany());
            assertNotNull (oldestCanclAppt2);
            assertFalse (oldestCanclAppt2.isReused());
            gappt[0] = data[0].createGappt(gappt21[0].getTimeSlot(),   TranSubTypeEnum.RE, gappt21[0].getTruckingCompany());
        }).throwIfError();

        //===Cancel===
        sessionForYard1111().invokeRunnable(() -> {
            gappt[0] = GateAppointment.hydrate(gappt[0].getPrimaryKey());
            // findOldestCanceledReusedAppointment returns the cancelled record taken over by
            // gappt[0]. Cancelling gappt[0] is then expected to release that record.
            resusedCanceledAppt0[0] = gappt[0].getTimeSlot().findOldestCanceledReusedAppointment(gappt[0].getTruckingCompany());

            assertTrue (resusedCanceledAppt0[0].isReused());
            data[0].cancel(gappt[0]);
        }).throwIfError();

        //===Check===
        sessionForYard1111().invokeRunnable(() -> {
            resusedCanceledAppt0[0] = GateAppointment.hydrate(resusedCanceledAppt0[0].getPrimaryKey());
            // After its reusing appointment was cancelled, the record no longer reports isReused.
            assertFalse (resusedCanceledAppt0[0].isReused());
        }).throwIfError();

        //===Change trucking company===
        sessionForYard1111().invokeRunnable(() -> {
            gapptt1[0] = GateAppointment.hydrate(gapptt1[0].getPrimaryKey());
            // gapptt1 still holds a reused cancelled record under TCA1, and TCA2 still has an
            // unused cancelled one in the same slot. Moving gapptt1 to TCA2 is expected to swap
            // which of them is reused.
            reusedCanceledAppt[0] = gapptt1[0].getTimeSlot().findOldestCanceledReusedAppointment(gapptt1[0].getTruckingCompany());
            assertTrue (reusedCanceledAppt[0].isReused());

            TruckingCompany newTrckCo = TruckingCompany.findOrCreateTruckingCompany(trckCo2[0]);
            unusedCanceledAppt1[0] = gapptt1[0].getTimeSlot().findOldestCanceledGateAppointment(newTrckCo);
            assert unusedCanceledAppt1 != null;
            assertFalse(unusedCanceledAppt1[0].isReused());

            gapptt1[0].setTruckingCompany(TruckingCompany.findOrCreateTruckingCompany(trckCo2[0]));
        }).throwIfError();

        //===Check===
        sessionForYard1111().invokeRunnable(() -> {
            reusedCanceledAppt[0] = GateAppointment.hydrate(reusedCanceledAppt[0].getPrimaryKey());
            unusedCanceledAppt1[0] = GateAppointment.hydrate(unusedCanceledAppt1[0].getPrimaryKey());
            // After the trucking company change, the TCA1 record is released and the TCA2 record
            // is taken over.
            assertFalse (reusedCanceledAppt[0].isReused());
            assertTrue (unusedCanceledAppt1[0].isReused());
        }).throwIfError();

    }	

	/**
	 * Verifies that creating an appointment when the quota is reached fails
	 * @param inQuotaField the quota field
	 * @param inTranSubTypeEnum the tran sub type
	 */
	private void verifyRcvFullQuotaReached(MetafieldId inQuotaField, TranSubTypeEnum inTranSubTypeEnum) {
		// The quota field is passed as a MetafieldId, so the rule is read through getFieldLong and
		// written through setFieldValue rather than through named accessors.
		AppointmentTestData data = new AppointmentTestData();

		// four days from now
		data._requestedDate = new Date(ArgoUtils.timeNowMillis() + 1000 * 60 * 60 * 24 * 4);
		AppointmentTimeSlot slot = data.slot(0, inTranSubTypeEnum);
		AppointmentQuotaRule quotaRule = slot.getAtslotQuotaRule();

		Long originalFullQuota = (Long)quotaRule.getFieldLong(inQuotaField);
		// Full quota equals the current receive count plus one, so exactly one creation fits. For
		// example, with 5 receivals the quota becomes 6, the first appointment takes the sixth
		// place, and the second has to fail with ERROR_SLOT_QUOTA_REACHED.
		quotaRule.setFieldValue(inQuotaField, slot.getRcvCount() + 1);

		data.createGappt(slot.getTimeSlotBean(), "TEST1234001", inTranSubTypeEnum);
		// The flush stores the first appointment so the slot's count includes it when the second
		// creation checks the quota.
		flushHibernate();

		try {
			// should fail since the recv full quota reached
			data.createGappt(slot.getTimeSlotBean(), "TEST1234001", inTranSubTypeEnum);
			fail("Quota reached for " +
					inQuotaField +
					"[" +
					inTranSubTypeEnum +
					"] but still Allowed to create appointment!"
			);
		} catch (Exception e) {
			assertException(e, RoadApptsPropertyKeys.ERROR_SLOT_QUOTA_REACHED);
		} finally {
			// The original value is put back through setAruleRcvFullQuota in finally, whether or
			// not the rejection happened.
			quotaRule.setAruleRcvFullQuota(originalFullQuota);
		}
	}

	public void testReviveUsedAppointment() throws BizViolation {
		Date nextDay = getEffectiveDate(1);
		startHibernateAtYard1111();
		AppointmentTestData data = new AppointmentTestData();
		data.setRequestedDate(nextDay);

		String ctrId = getUniqueId("RUAU11", 5);
		String licenseNbr = "TRUA";
		GateAppointment gappt = data.createGappt(0, ctrId, TranSubTypeEnum.RM);

		//Submit and use appointment
		AppointmentTestData.Stage stage = data.submitRM(licenseNbr, gappt);
		assertTrue(stage.isSubmitOk());

		TruckTransaction tran = stage.getTran();
		assertTrue(gappt.isUsed());

		///Cancel transaction, this should revive the gappt
		tran.cancelTransaction();
		assertFalse(gappt.isUsed());
		assertEquals(AppointmentStateEnum.CREATED, gappt.getApptState());

		//Cancel the appointment
		data.cancel(gappt);
		assertTrue(gappt.isCanceled());
		//Try reviving it, nothing should happen
		gappt.reviveUsedAppointment();
		assertTrue(gappt.isCanceled());
		endHibernate();
	}

	public void testRetainApptStateAsUsedForTroubleCompleteTrans() throws BizViolation {
		Date nextDay = getEffectiveDate(2);
		startHibernateAtYard1111();
		AppointmentTestData data = new AppointmentTestData();
		data.setRequestedDate(nextDay);

		String ctrId = getUniqueId("RUAU11", 5);
		String licenseNbr = "TRUA";
		GateAppointment gappt = data.createGappt(0, ctrId, TranSubTypeEnum.RM);

		//Submit and use appointment
		AppointmentTestData.Stage stage = data.submitRM(licenseNbr, gappt);
		assertTrue(stage.isSubmitOk());

		stage.getTran();
		assertTrue(gappt.isUsed());

		//Submit another RM which will put the transaction into TROUBLE status
		String ctrIdOne = getUniqueId("RSRU25", 5);
		// A second RM submit with another container against the same, already used appointment is
		// expected to put the new transaction in TROUBLE status.
		AppointmentTestData.Stage stage1 = data.submitRM("RSIU", ctrIdOne, gappt);
		TruckTransaction tran1 = stage1.getTran();
		assertEquals(TranStatusEnum.TROUBLE, tran1.getTranStatus());
		
		endHibernate();
		startHibernateAtYard1111();
		// The transaction is reloaded by gkey in a new session before it is cancelled. The
		// appointment, reloaded afterwards, must still be USED, because the TROUBLE transaction
		// never took it over.
		tran1 = TruckTransaction.loadByGkey(tran1.getPrimaryKey());
		tran1.cancelTransaction();

		//Canceling the TROUBLE transaction should keep the appointment USED
		gappt = GateAppointment.hydrate(gappt.getPrimaryKey());
		assertEquals(AppointmentStateEnum.USED, gappt.getApptState());

		endHibernate();
	}

	public void testSlotTimings() {
		Date nextDay = getEffectiveDate(1);
		startHibernateAtYard1111();
		AppointmentTestData data = new AppointmentTestData();
		data.setRequestedDate(nextDay);
		AppointmentTimeSlot slot = data.slot(0);

		// One millisecond past the slot end counts as too late, and one millisecond before the
		// start counts as too early.
		Date lateTime = new Date(slot.getAtslotEndDate().getTime() + 1);
		Date earlyTime = new Date(slot.getAtslotStartDate().getTime() - 1);

		assertTrue(slot.isTooLate(lateTime));
		assertTrue(slot.isTooEarly(earlyTime));
		try {
			// With one-minute end and start slack times, the same instants also count as late and
			// early. The slacks are reset to 0 in finally because the quota rule is shared.
			slot.getAtslotQuotaRule().setAruleEndSlackTimeMin(1L);
			slot.getAtslotQuotaRule().setAruleStartSlackTimeMin(1L);
			assertTrue(slot.isLate(lateTime));
			assertTrue(slot.isEarly(earlyTime));
		} finally {
			slot.getAtslotQuotaRule().setAruleEndSlackTimeMin(0L);
			slot.getAtslotQuotaRule().setAruleStartSlackTimeMin(0L);
		}
		endHibernate();
	}

	public void testIsReceival() {
		Date nextDay = getEffectiveDate(1);
		startHibernateAtYard1111();
		AppointmentTestData data = new AppointmentTestData();
		data.setRequestedDate(nextDay);
		GateAppointment gappt;

		// Each appointment here is built with createTransientGappt and only checked through the
		// predicate. The four sub types listed are all expected to count as receivals.
		gappt = data.createTransientGappt(TranSubTypeEnum.RE);
		assertTrue(gappt.isReceival());
		gappt = data.createTransientGappt(TranSubTypeEnum.RM);
		assertTrue(gappt.isReceival());
		gappt = data.createTransientGappt(TranSubTypeEnum.RI);
		assertTrue(gappt.isReceival());
		gappt = data.createTransientGappt(TranSubTypeEnum.RC);
		assertTrue(gappt.isReceival());
		endHibernate();
	}

	public void testIsCtr() {
		Date nextDay = getEffectiveDate(1);
		startHibernateAtYard1111();
		AppointmentTestData data = new AppointmentTestData();
		data.setRequestedDate(nextDay);
		GateAppointment gappt;

		// The seven sub types listed are all expected to be container appointments.
		gappt = data.createTransientGappt(TranSubTypeEnum.RE);
		assertTrue(gappt.isContainer());
		gappt = data.createTransientGappt(TranSubTypeEnum.RM);
		assertTrue(gappt.isContainer());
		gappt = data.createTransientGappt(TranSubTypeEnum.RI);
		assertTrue(gappt.isContainer());
		gappt = data.createTransientGappt(TranSubTypeEnum.DE);
		assertTrue(gappt.isContainer());
		gappt = data.createTransientGappt(TranSubTypeEnum.DM);
		assertTrue(gappt.isContainer());
		gappt = data.createTransientGappt(TranSubTypeEnum.DI);
		assertTrue(gappt.isContainer());
		gappt = data.createTransientGappt(TranSubTypeEnum.TC);
		assertTrue(gappt.isContainer());
		endHibernate();
	}

	public void testIs40ft() {
		Date nextDay = getEffectiveDate(1);
		startHibernateAtYard1111();
		AppointmentTestData data = new AppointmentTestData();
		data.setRequestedDate(nextDay);
		GateAppointment gappt = data.createTransientGappt(TranSubTypeEnum.RE);

		// The equip type is found or created by its code, and the test expects the appointment to
		// report is40ft once it has this type.
		EquipType eqtyp = EquipType.findOrCreateEquipType("4200");
		gappt.setGapptCtrEquipType(eqtyp);
		assertTrue(gappt.is40ft());
		endHibernate();
	}

	public void testIs20ft() {
		Date nextDay = getEffectiveDate(1);
		startHibernateAtYard1111();
		AppointmentTestData data = new AppointmentTestData();
		data.setRequestedDate(nextDay);
		GateAppointment gappt = data.createTransientGappt(TranSubTypeEnum.RE);

		// Same pattern as the previous test, with a code for which is20ft is expected.
		EquipType eqtyp = EquipType.findOrCreateEquipType("2200");
		gappt.setGapptCtrEquipType(eqtyp);
		assertTrue(gappt.is20ft());

		endHibernate();
	}

	public void testIsHazardous() {
		Date nextDay = getEffectiveDate(1);
		startHibernateAtYard1111();
		AppointmentTestData data = new AppointmentTestData();
		data.setRequestedDate(nextDay);
		Unit unit = null;
		try {
			// The advised visit's unit gets a hazards entity with one IMDG class 1 item, which is
			// enough for the appointment to report itself hazardous through the unit.
			UnitFacilityVisit ufv = data.makeUfv("TIFU1234001", UfvTransitStateEnum.S10_ADVISED);
			unit = ufv.getUfvUnit();
			Hazards haz = Hazards.createHazardsEntity();
			haz.addHazardItem(ImdgClass.IMDG_1, "UDNG");
			unit.attachHazards(haz);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		GateAppointment gappt = data.createTransientGappt(0, TranSubTypeEnum.RE);

		// test by unit
		gappt.setGapptUnit(unit);
		assertTrue(gappt.isHazardous());
		// With the unit removed and no order or order item set yet, the appointment is not
		// hazardous.
		gappt.setGapptUnit(null);
		assertFalse(gappt.isHazardous());

		// test by booking
		Booking bkg = data.createBooking();
		Hazards haz = Hazards.createHazardsEntity();
		haz.addHazardItem(ImdgClass.IMDG_1, "UDNG");
		bkg.attachHazards(haz);
		gappt.setGapptOrder(bkg);
		assertTrue(gappt.isHazardous());

		// test by eqoi instead of bkg
		gappt.setGapptOrder(null);

		// The order is cleared first, so the hazard can only come from the order item. The item is
		// found or created under the same booking for quantity 12 of the "2200" type.
		EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 12L, EquipType.findOrCreateEquipType("2200"));
		Hazards haz1 = Hazards.createHazardsEntity();
		haz1.addHazardItem(ImdgClass.IMDG_1, "UDNG");
		eqoi.attachHazards(haz1);
		gappt.setGapptOrderItem(eqoi);
		assertTrue(gappt.isHazardous());
		endHibernate();
	}

	public void testIsForOogUnit() {
		Date nextDay = getEffectiveDate(1);
		startHibernateAtYard1111();
		AppointmentTestData data = new AppointmentTestData();
		data.setRequestedDate(nextDay);
		GateAppointment gappt = data.createTransientGappt(0, TranSubTypeEnum.RE);

		// test by equip type
		EquipType eqtyp = EquipType.findOrCreateEquipType("22U0");
		// This precondition makes sure that isOog comes from the equip type; the type is cleared
		// again before the unit check.
		assertTrue(eqtyp.isOogOk());
		gappt.setGapptCtrEquipType(eqtyp);
		assertTrue(gappt.isOog());
		gappt.setGapptCtrEquipType(null);

		// test by unit
		try {
			UnitFacilityVisit ufv = data.makeUfv("TIFU1234001", UfvTransitStateEnum.S10_ADVISED);
			Unit unit = ufv.getUfvUnit();
			// Passing 1 as the first OOG dimension and zeros for the rest gives the unit an OOG
			// dimension, and through the unit the appointment reports OOG.
			unit.updateOog(1L, 0L, 0L, 0L, 0L);
			gappt.setGapptUnit(unit);
			assertTrue(gappt.isOog());
			gappt.setGapptUnit(null);

			// test by booking order item
			Booking bkg = data.createBooking();
			// The order item reuses the OOG-capable equip type, and the flag is set on the item
			// itself. Neither the unit nor the appointment's equip type is set at this point.
			EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 12L, eqtyp);
			gappt.setGapptOrderItem(eqoi);
			eqoi.setEqoiIsOog(true);
			assertTrue(gappt.isOog());
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		endHibernate();
	}

	public void testIsForReeferUnit() {
		final String ctrId = getUniqueId("IFRU78", 5);
		final Date nextDay = getEffectiveDate(1);

		// The two checks run in separate callbacks, so each one works in its own session.
		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						try {
							final AppointmentTestData data = new AppointmentTestData();
							data.setRequestedDate(nextDay);
							GateAppointment gappt = data.createTransientGappt(TranSubTypeEnum.RE);

							// test by unit
							UnitFacilityVisit ufv = data.makeUfv(ctrId, UfvTransitStateEnum.S10_ADVISED);
							Unit unit = ufv.getUfvUnit();
							// Marking the unit as requiring power is what makes the appointment a
							// reefer when the unit is set.
							unit.updateRequiresPower(true);
							gappt.setGapptUnit(unit);

							assertTrue(gappt.isReefer());

						} catch (BizViolation inBizViolation) {
							failOnException("", inBizViolation);
						}
					}
				}
		);

		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						final AppointmentTestData data = new AppointmentTestData();
						data.setRequestedDate(nextDay);
						GateAppointment gappt = data.createTransientGappt(TranSubTypeEnum.RE);

						// test by equip type
						EquipType eqtyp = EquipType.findOrCreateEquipType("4231");
						// The precondition makes sure the equip type is temperature controlled
						// before the appointment's reefer result is checked against it.
						assertTrue(eqtyp.isTemperatureControlled());
						gappt.setGapptCtrEquipType(eqtyp);
						assertTrue(gappt.isReefer());
						gappt.setGapptCtrEquipType(null);

						// test by booking
						Booking bkg = data.createBooking();
						EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 12L, eqtyp);
						// A required temperature of 2 on the order item is enough for the
						// appointment to count as a reefer through that item.
						eqoi.updateRequiredTemp(2d);
						gappt.setGapptOrderItem(eqoi);
						assertTrue(gappt.isReefer());
						gappt.setGapptOrderItem(null);
					}
				}
		);
	}

	public void testRejectTvaIfNoTransactions() {
		AppointmentTestData data = new AppointmentTestData();
		data.setRequestedDate(getEffectiveDate(1));

		try {
			startHibernateAtYard1111();
			// The policy is added to the APPTTV stage within the same session that then creates
			// and submits the tv appointment.
			data.setUpConfig(GateStageTypeEnum.APPTTV)
					.include("RejectTvaIfNotAssociatedToTransactions");

			// create tva. However, do not submit.
			TruckVisitAppointment tva = data.createTva();

			try {
				// it has no transactions associated
				tva.submit(new GateAppointment[]{}, GateClientTypeEnum.CLERK, null);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}

			assertResponseFailed(
					"Should have failed as RejectTvaIfNotAssociated"+
							"ToTransactions is included and there are no transactions associated",
					RoadBizUtil.getMessageCollector(),
					RoadPropertyKeys.GATE__TV_APPT_HAS_NO_TRANS
			);

			endHibernate();
			startHibernateAtYard1111();
			tva = TruckVisitAppointment.hydrate(tva.getPrimaryKey());

			// now associate appointment
			GateAppointment gappt = data.createGappt(0, TranSubTypeEnum.RE);
			// Once an RE appointment is associated and the session is restarted, a second submit
			// of the reloaded tva has to succeed under the same policy.
			data.associateGateAppointments(tva, new GateAppointment[]{gappt});

			endHibernate();
			startHibernateAtYard1111();
			tva = TruckVisitAppointment.hydrate(tva.getPrimaryKey());
			try {
				tva.submit(new GateAppointment[]{}, GateClientTypeEnum.CLERK, null);
				assertTrueResponseSuccess(
						RoadBizUtil.getMessageCollector()
				);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}

			endHibernate();
		} finally {
			// The finally block opens its own session, excludes the policy, and checks that a
			// fresh tv appointment with no appointments now submits cleanly, which shows the
			// policy is gone.
			startHibernateAtYard1111();
			data.setUpConfig(GateStageTypeEnum.APPTTV)
					.exclude("RejectTvaIfNotAssociatedToTransactions");

			TruckVisitAppointment tva = data.createTva();
			data.submit(tva);
			assertTrueResponseSuccess(
					RoadBizUtil.getMessageCollector()
			);

			endHibernate();
		}
	}

	/**
	 * Tests that the unit created by a transaction of a tv appointment is removed when the
	 * transaction is canceled.
	 */
	public void donottestCancelTranWithTvApp() {

		String ctrId = getUniqueId("CTWU78", 5);
		AppointmentTestData data = new AppointmentTestData();
		data.setRequestedDate(getDate(1, 9, 0, 0, 0).getTime());
		data.setTruckingCompany("Test");

		// Only a single container based appointment is created
        startHibernateAtYard1111();
		// Only one RM appointment is associated, so the request below is expected to create
		// exactly one transaction.
		GateAppointment gappt = data.createGappt(0,  ctrId, TranSubTypeEnum.RM);
		TruckVisitAppointment tva = data.createTva();
        Long tvaNbr = tva.getTvapptNbr();
        data.associateGateAppointments(tva, new GateAppointment[]{gappt});
        endHibernate();

        // The request names the gate, the stage and the tv appointment number. The biz API
        // rodCreateTruckTransactionsForTruckVisitAppointment builds the transactions from the
        // tva's appointments.
        BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
        req.setParameter(RoadField.GATE_ID.toString(), data._gateId);
        req.setParameter(RoadField.STAGE_ID.toString(), data._gateStageId);
        req.setParameter(RoadField.TVDTLS_TV_APPOINTMENT_NBR.toString(), tvaNbr);

        //Automatically create container based transactions for the truck visit appointment
        BizResponse response = CrudDelegate.executeBizRequest(req, "rodCreateTruckTransactionsForTruckVisitAppointment");
        assertTrueResponseSuccess(response);


		startHibernateAtYard1111();
		tva = TruckVisitAppointment.hydrate(tva.getPrimaryKey());
		// The truck visit is found by the tva's number, and it must hold exactly one active
		// DROPOFF transaction.
		TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByTvApptNbr(tva.getApptNbr());

        assertNotNull(tvdtls);
		Set<TruckTransaction> trans = tvdtls.getActiveTransactions(TransactionClassEnum.DROPOFF);
		assertNotNull(trans);
        assertEquals(1, trans.size());

        TruckTransaction tran = trans.iterator().next();

        // Set tran created timestamp back 20 seconds.
        tran.setTranCreated(dateBeforeSecs(tran.getTranCreated(), 20));

		endHibernate();
        startHibernateAtYard1111();

        tran = TruckTransaction.loadByGkey(tran.getPrimaryKey());

		Unit unit = null;
		try {

            // Create the RM stages and submit the transaction
            data.createRMStage();
            assertTrue(data.submitTran(tran));
			unit = tran.getTranUnit();
            assertNotNull(unit);

		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();



		startHibernateAtYard1111();

		RoadManager rm = (RoadManager)Roastery.getBean("roadManager");
		tran = TruckTransaction.loadByGkey(tran.getPrimaryKey());

		try {
			// The cancel goes through the RoadManager bean. After a new session, loading the unit
			// by key must return null.
			rm.cancelTruckTransaction(tran);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		endHibernate();
		startHibernateAtYard1111();

		assertNull(HibernateApi.getInstance().get(Unit.class, unit.getPrimaryKey()));

		endHibernate();
	}


	// Check whether UFV Delivery Time Appnmnt is correctly updated for exchanged Appointment
	public void testGapptUnitUfvApptTimeUpdate()
	{
		// The container ids are fixed strings. The last block therefore cancels the appointment
		// and purges any active unit the finder still returns for them, so a later run can create
		// them again.
		String ctrId1 = "SMPU12060111";
		String ctrId2 = "SMPU12060211";

		AppointmentTestData data = new AppointmentTestData();
		data.setRequestedDate(getEffectiveDate(1));

		startHibernateAtYard1111();
		UnitFacilityVisit ufv1 = null;
		UnitFacilityVisit ufv2 = null;

		Unit ufv1Unit = null;
		Unit ufv2Unit = null;

		try
		{
			/*create ufvs for both containers*/
			ufv1 = data.makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD,UnitCategoryEnum.IMPORT);
			ufv2 = data.makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD,UnitCategoryEnum.IMPORT);
		}
		catch (BizViolation inBizViolation)
		{
			failOnException("", inBizViolation);
		}

		//check if ufv1 delivery time appt is null
		assertNull("UFV1 delivery time appt is null", ufv1.getUfvDlvTimeAppntmnt());

		endHibernate();
		startHibernateAtYard1111();

		/*Now Create delivery appointment of container1*/
		GateAppointment gappt = data.createGappt(0, ctrId1, TranSubTypeEnum.DI);
		// Submitting a delivery appointment for the first container sets that visit's delivery
		// appointment time, which is read after a reload.
		data.submit(gappt);

		ufv1 = (UnitFacilityVisit) UnitFacilityVisit.hydrate(ufv1.getPrimaryKey());

		//check if ufv1 delivery time appt is not null
		assertNotNull("UFV1 delivery appt time is not null", ufv1.getUfvDlvTimeAppntmnt());

		IAppointmentManager appMgr = (IAppointmentManager)Roastery.getBean("appointmentManager");

		//change container Id of delivery appointment to container2
		try {
			// The container id is changed first, then the appointment is resubmitted in update
			// mode with the old id. The delivery time moves to the second visit and is cleared on
			// the first.
			gappt.updateGapptContainerId(ctrId2);
			appMgr.submitGateAppointment(gappt,false, ctrId1, false, GateClientTypeEnum.CLERK);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		ufv2 = (UnitFacilityVisit) UnitFacilityVisit.hydrate(ufv2.getPrimaryKey());

		//check of ufv2 delivery time appt is not null
		assertNotNull("UFV2 delivery appt time is not null", ufv2.getUfvDlvTimeAppntmnt());

		ufv1 = (UnitFacilityVisit) UnitFacilityVisit.hydrate(ufv1.getPrimaryKey());
		//check if ufv1 delivery time appt is null
		assertNull("UFV1 delivery appt time is null", ufv1.getUfvDlvTimeAppntmnt());

		endHibernate();

		startHibernateAtYard1111();

		data.cancel(gappt);

		UnitFinder uf = (UnitFinder)Roastery.getBean("unitFinder");
		Container ctr1 = Container.findContainer(ctrId1);
		Container ctr2 = Container.findContainer(ctrId2);
		// The finder searches within complex 11. A missing container or a missing active unit is
		// skipped through the null checks, so cleanup does not fail on a partial earlier run.
		if(ctr1!=null)
		{
			ufv1Unit = uf.findActiveUnit(getCpx11(), ctr1);
		}
		if(ctr2!=null)
		{
			ufv2Unit = uf.findActiveUnit(getCpx11(), ctr2);
		}
		if(ufv1Unit!=null)
		{
			ufv1Unit.purge();
		}
		if(ufv2Unit!=null)
		{
			ufv2Unit.purge();
		}

		endHibernate();
	}

	/**
	 * Test to verify whether the appointment modification is rejected for used one.
	 *
	 */
	public void testRejectWhenModifyUsedAppointment() {

		String ctrId = getUniqueId("CTWU79", 5);
		String licenseNbr = "TRUA";
		AppointmentTestData data = new AppointmentTestData();
		data.setRequestedDate(getDate(1, 9, 0, 0, 0).getTime());
		data.setTruckingCompany("Test");

		startHibernateAtYard1111();
		GateAppointment gappt = data.createGappt(0,  ctrId, TranSubTypeEnum.RM);
		Long apptGkey = gappt.getGapptGkey();

		//Submit and use appointment
		AppointmentTestData.Stage stage = data.submitRM(licenseNbr, gappt);
		assertTrue(stage.isSubmitOk());
		stage.getTran();
		assertTrue(gappt.isUsed());
		// Modify field changes.
		FieldChanges fieldChanges = new FieldChanges();
		fieldChanges.setFieldChange(RoadApptsField.GAPPT_CTR_GROSS_WEIGHT, "22000");

		endHibernate();

		BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
		req.setParameter(RoadApptsField.GAPPT_GKEY.getFieldId(), apptGkey);
		CrudOperation crud = new CrudOperation(null, 2, "GateAppointment",
				fieldChanges, null);
		req.addCrudOperation(crud);
		BizResponse response = CrudDelegate.executeBizRequest(req, "rodApptSubmitGateAppointment");
		assertTrue(response.containsMessage(RoadApptsPropertyKeys.GATE__CANNOT_UPDATE_APPOINTMENT_STATUS));

	}

    public void testAppointmentCreationDontAffectedContainerOperator() {

        final String testKey = "SEN07";
        final String ctrId = ArgoTestUtil.getUniqueId(testKey);
        final String ctrType = "2200";

        final Equipment[] ctr = {null};
        final UnitFacilityVisit[] ufv = {null};

        AppointmentTestData data = new AppointmentTestData();
        data.setRequestedDate(getDate(1, 9, 0, 0, 0).getTime());
        data.setTruckingCompany("Test");

        sessionForYard1111().invokeRunnable(() -> {
            // create line operator
            ScopedBizUnit lineop = createLineOperator("MSC");
            assertNotNull(lineop);

            //create container
            ctr[0] = Container.findOrCreateContainer(ctrId, ctrType, DataSourceEnum.TESTING);
            // The container's operator is set to the "MSC" line operator through its gkey and
            // saved explicitly.
            ctr[0].setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, lineop.getBzuGkey());
            HibernateApi.getInstance().saveOrUpdate(ctr[0]);
        });

		sessionForYard1111().invokeRunnable(() -> {

			ScopedBizUnit lineop = createLineOperator("APL");

			// create UfV with cont
			ufv[0] = data.makeUfv(ctr[0].getEqIdFull(), UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.IMPORT);
			// The unit gets a different line operator ("APL") than the container's operator.
			ufv[0].getUfvUnit().updateLineOperator(lineop);
		});

        sessionForYard1111().invokeRunnable(() -> {
            // create Appt
            GateAppointment gappt = data.createGappt(0,  ctr[0].getEqIdFull(), TranSubTypeEnum.DI);
            data.submit(gappt);

            ufv[0] = (UnitFacilityVisit) UnitFacilityVisit.hydrate(ufv[0].getPrimaryKey());
            assertEquals(ufv[0].getUfvUnit(), gappt.getGapptUnit());

            //ASSERT Line Operator and Container Operator are not same
            assertFalse(ufv[0].getUfvUnit().getUnitLineOperator().equals(ufv[0].getUfvUnit().getUeEqOperator()));

        }).throwIfError();

    }

	/**
	 * Scenario:- Appointments with one trucking company for two units
	 * 	->Cancel the appointments.
	 * 	->Verify whether the trucking company got cleared on the units
	 *
	 */
	public void testCancelAppointmentAndVerifyUfvTruckingCompany() {
		//Default field initialization
		final Long[] apptNbr1 = new Long[1];
		final Long[] apptNbr2 = new Long[1];
		final String trkcId = "TRKC1";
		final LineOperator[] line = new LineOperator[1];
		final String testKey1 = "SEN07";
		final String testKey2 = "SEN08";
		final String ctrId1 = ArgoTestUtil.getUniqueId(testKey1);
		final String ctrId2 = ArgoTestUtil.getUniqueId(testKey2);

		// Store unit gkeys
		final Long[] unit1Gkey = new Long[1];
		final Long[] unit2Gkey = new Long[1];

		final Date nextDay = getEffectiveDate(1);
		final AppointmentTestData[] data = new AppointmentTestData[1];

		// Prepare test data
		sessionForYard1111().invokeRunnable(() -> {
			// Both units use the complex's generic truck visit inbound and the generic vessel
			// visit outbound. Only their category and freight kind differ.
			final CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			final CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			line[0] = LineOperator.findOrCreateLineOperator("MSK");

			// Container1 with import unit in Yard
			Container ctr1 = findOrCreateTestContainer(ctrId1, "2200", line[0].getBzuGkey());
			assertNotNull(ctr1);
			Unit unit1 = InventoryTestUtils.createYardUnit(ctr1, ContextHelper.getThreadYard(), "B1234.1", ibCv, obCv);
			assertNotNull(unit1);

			unit1Gkey[0] = unit1.getUnitGkey();

			unit1.updateFreightKind(FreightKindEnum.FCL);
			unit1.updateCategory(UnitCategoryEnum.IMPORT);

			// Container 2 with storage unit in yard
			Container ctr2 = findOrCreateTestContainer(ctrId2, "2200", line[0].getBzuGkey());
			assertNotNull(ctr2);
			Unit unit2 = InventoryTestUtils.createYardUnit(ctr2, ContextHelper.getThreadYard(), "B1234.2", ibCv, obCv);
			assertNotNull(unit2);

			unit2Gkey[0] = unit2.getUnitGkey();

			unit2.updateCategory(UnitCategoryEnum.STORAGE);
			unit2.updateFreightKind(FreightKindEnum.MTY);
     	}).throwIfError();

		// Prepare data for appointments - Dummy entries to fix slots
		sessionForYard1111().invokeRunnable(() -> {
			// The data object is created in its own session, apart from the units, before the
			// appointments are built.
			data[0] = new AppointmentTestData();
			data[0].setRequestedDate(nextDay);
		}).throwIfError();

		//Create appointments and validate the trucking company on unit
		sessionForYard1111().invokeRunnable(() -> {
			TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany(trkcId);

			// Create appointment for container 1
			GateAppointment gappt1 = data[0].createTransientGappt(TranSubTypeEnum.DI);

			assertNotNull(gappt1);
			// The number is read before and again after submission. The value stored after submit
			// is the one used to find the appointment in later sessions.
			apptNbr1[0] = gappt1.getGapptNbr();

			gappt1.setGapptCtrId(ctrId1);
			// The appointment carries the trucking company, and submitting it is expected to copy
			// that company onto the unit's routing.
			gappt1.setGapptTruckingCompany(truckingCompany);

			IAppointmentManager am = (IAppointmentManager)Roastery.getBean("appointmentManager");
			try {
				am.submitGateAppointment(gappt1,true, null, false, GateClientTypeEnum.CLERK);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			assertNotNull(gappt1);
			apptNbr1[0] = gappt1.getGapptNbr();

			// Create second appointment
			GateAppointment gappt2 = data[0].createTransientGappt(TranSubTypeEnum.DM);

			assertNotNull(gappt2);
			apptNbr2[0] = gappt2.getGapptNbr();

			gappt2.setGapptCtrId(ctrId2);
			gappt2.setGapptTruckingCompany(truckingCompany);

			try {
				am.submitGateAppointment(gappt2,true, null, false, GateClientTypeEnum.CLERK);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			assertNotNull(gappt2);
			apptNbr2[0] = gappt2.getGapptNbr();
		}).throwIfError();

		// Verifying whether the Trucking Company is properly applied
		sessionForYard1111().invokeRunnable(() -> {
			Unit unit1 = Unit.hydrate(unit1Gkey[0]);
			assertNotNull(unit1);
			assertNotNull(unit1.getUnitRouting());
			assertNotNull(unit1.getUnitRouting().getRtgTruckingCompany());
			assertNotNull(unit1.getUnitRouting().getRtgTruckingCompany().getBzuId());
			assertEquals("Trucking Company is not updated", trkcId, unit1.getUnitRouting().getRtgTruckingCompany().getBzuId());

			Unit unit2 = Unit.hydrate(unit2Gkey[0]);
			assertNotNull(unit2);
			assertNotNull(unit2.getUnitRouting());
			assertNotNull(unit2.getUnitRouting().getRtgTruckingCompany());
			assertNotNull(unit2.getUnitRouting().getRtgTruckingCompany().getBzuId());
			assertEquals("Trucking Company is not updated", trkcId, unit2.getUnitRouting().getRtgTruckingCompany().getBzuId());

        }).throwIfError();

		// Cancel the first appointment
		sessionForYard1111().invokeRunnable(() -> {
			// Each cancel runs in its own session through cancelAppointmentBizRequest, and the
			// unit is only checked after both cancels have run.
			GateAppointment appt1 = GateAppointment.findGateAppointment(apptNbr1[0]);
			assertNotNull("appointment 1 is null", appt1);
			cancelAppointmentBizRequest(appt1);
		}).throwIfError();

		// Cancel the second appointment
		sessionForYard1111().invokeRunnable(() -> {
			GateAppointment appt2 = GateAppointment.findGateAppointment(apptNbr2[0]);
			assertNotNull("appoinment 2 is null", appt2);
			cancelAppointmentBizRequest(appt2);
		}).throwIfError();

		// Verify the unit trucking company information.
		sessionForYard1111().invokeRunnable(() -> {
			Unit unit1 = Unit.hydrate(unit1Gkey[0]);
			assertNotNull(unit1);
			assertNotNull(unit1.getUnitRouting());
			// After cancellation, the routing trucking company of both units is cleared.
			assertNull(unit1.getUnitRouting().getRtgTruckingCompany());

			Unit unit2 = Unit.hydrate(unit2Gkey[0]);
			assertNotNull(unit2);
			assertNotNull(unit2.getUnitRouting());
			assertNull(unit2.getUnitRouting().getRtgTruckingCompany());
        }).throwIfError();
	}

	private void cancelAppointmentBizRequest(GateAppointment inGateAppointment) {

		// The request carries the appointment gkey both as a field change and as the operation's
		// primary key, and it sets the container id field to null. Callers check the result by
		// reloading entities, not through this response.
		Long gapptGkey = inGateAppointment.getGapptGkey();

		// Add field change of container Id to null before update
		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, null);
		changes.setFieldChange(RoadApptsField.GAPPT_GKEY, gapptGkey);

		final BizRequest req = new BizRequest(ContextHelper.getThreadUserContext());
		final CrudOperation crud = new CrudOperation(gapptGkey, 2, "GateAppointment", changes, null);
		crud.setPrimaryKeys(new Serializable[]{gapptGkey});
		req.addCrudOperation(crud);
		final BizResponse response = new BizResponse();

		IAppointmentFacade apptFacade;
		try {
			// The facade bean is looked up by name. It fills the given response, and any
			// BizViolation it throws is turned into a test failure.
			apptFacade = (IAppointmentFacade) Roastery.getBean("appointmentFacade");
			apptFacade.cancelAppointment(req, response);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
	}

	/**
	 * Test to cancel trucking company user own appointment to verify the changes in unit trucking company
	 */
	public void testCancelOwnAppointmentByTruckingCompanyUser() {
		final String TRK_COMP_USER_ID = "captrkcompany";
		final String TRK_COMP_USER_PASS = "CapTrkCompany1@3";
		final String TRK_COMP_ID = "RMK_TCOMP";
		final ArgoUser[] _argoUser = new ArgoUser[1];
		final TruckingCompany[] _truckingCompanies = new TruckingCompany[1];
		final LineOperator[] lineOps = new LineOperator[1];
		final String CTR_ID = "RMKU12121212";
		final Long[] unit1Gkey = new Long[1];
		final Date nextDay = getEffectiveDate(1);
		final AppointmentTestData[] data = new AppointmentTestData[1];
		final Long[] apptNbr1 = new Long[1];

		// We need user context for invoking create appointment API.
		// We'll create one user with Trucking company role now
		sessionForYard1111().invokeRunnable(() -> {

			// The user is found or created by uid, scoped to operator, complex, facility and yard,
			// and its list choice is set to USER. Its broadest allowed scope must be set before a
			// context can be authenticated for it.
			_argoUser[0] = ArgoUser.findOrCreateArgoUser(TRK_COMP_USER_ID, TRK_COMP_USER_PASS, TRK_COMP_USER_ID, TRK_COMP_USER_ID);
			assertNotNull("Unable to create User with id: " + TRK_COMP_USER_ID, _argoUser[0]);
			assertEquals("USER is not matched", TRK_COMP_USER_ID, _argoUser[0].getBuserUid());
			_argoUser[0].setScope(getOpr1().getId(), getCpx11().getId(), getFcy111().getId(), getYrd1111().getId());
			assertNotNull(UserArgoField.ARGOUSER_MY_LIST_CHOICE);
			_argoUser[0].setFieldValue(UserArgoField.ARGOUSER_MY_LIST_CHOICE, KeySetOwnerEnum.USER);
			assertNotNull("User Scope is not set", _argoUser[0].getBroadestAllowedScope());
		}).throwIfError();

		// The authenticated context is built outside any session from the user's credentials and
		// broadest scope. Later sessions pass it to run as this user.
		final UserContext truckCompanyUser = getAuthenticatedUserContext(TRK_COMP_USER_ID, TRK_COMP_USER_PASS, _argoUser[0].getBroadestAllowedScope());
		assertNotNull("UserContext for test user not found !", truckCompanyUser);
		assertEquals(TRK_COMP_USER_ID, truckCompanyUser.getUserId());

		// Create trucking company for the User
		sessionForYard1111().invokeRunnable(() -> {
			//load user
			_argoUser[0] = (ArgoUser) _hibernateApi.load(ArgoUser.class, _argoUser[0].getBuserGkey());
			assertNotNull(_argoUser[0]);

			_truckingCompanies[0] = TruckingCompany.findOrCreateTruckingCompany(TRK_COMP_ID);
			assertNotNull("Trucking Company is not created !", _truckingCompanies[0]);
			assertEquals("Trucking Company ID not matched ", TRK_COMP_ID, _truckingCompanies[0].getBzuId());

			assertNotNull(UserArgoField.ARGOUSER_COMPANY_BIZ_UNIT);
			// The user is linked to the trucking company by storing the company's gkey in
			// ARGOUSER_COMPANY_BIZ_UNIT. The next session reloads the user to check that the link
			// was kept.
			_argoUser[0].setFieldValue(UserArgoField.ARGOUSER_COMPANY_BIZ_UNIT, _truckingCompanies[0].getBzuGkey());
		}).throwIfError();

		// Verify the updated value in user
		sessionForYard1111().invokeRunnable(() -> {
			_argoUser[0] = (ArgoUser) _hibernateApi.load(ArgoUser.class, _argoUser[0].getBuserGkey());
			assertNotNull(_argoUser[0]);
			assertEquals(TRK_COMP_ID, _argoUser[0].getArgouserCompanyBizUnit().getBzuId());
		}).throwIfError();

		// Create unit for appointment search based on container Id
		sessionForYard1111().invokeRunnable(() -> {
			final CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			final CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			lineOps[0] = LineOperator.findOrCreateLineOperator("MSK");

			// Container1 with import unit in Yard
			Container ctr1 = findOrCreateTestContainer(CTR_ID, "2200", lineOps[0].getBzuGkey());
			assertNotNull(ctr1);
			Yard threadYard = ContextHelper.getThreadYard();
			assertNotNull("Yard is NULL", threadYard);
			Unit unit1 = InventoryTestUtils.createYardUnit(ctr1, threadYard, "B1234.4", ibCv, obCv);
			assertNotNull(unit1);
			unit1Gkey[0] = unit1.getUnitGkey();

			unit1.updateFreightKind(FreightKindEnum.FCL);
			unit1.updateCategory(UnitCategoryEnum.IMPORT);

	    }).throwIfError();

		// Prepare data for appointments - Dummy entries to fix slots
		sessionForYard1111().invokeRunnable(() -> {
			data[0] = new AppointmentTestData();
			data[0].setRequestedDate(nextDay);
	    }).throwIfError();

		//Create appointments and validate the trucking company on unit
		sessionForYard1111(truckCompanyUser).invokeRunnable(() -> {
			//load trucking company
			_truckingCompanies[0] = (TruckingCompany) _hibernateApi.load(TruckingCompany.class, _truckingCompanies[0].getBzuGkey());
			// Create appointment for Container with trucking company user
			GateAppointment gappt1 = data[0].createTransientGappt(TranSubTypeEnum.DI);

			assertNotNull(gappt1);
			apptNbr1[0] = gappt1.getGapptNbr();

			gappt1.setGapptCtrId(CTR_ID);
			gappt1.setGapptTruckingCompany(_truckingCompanies[0]);

			IAppointmentManager am = (IAppointmentManager)Roastery.getBean("appointmentManager");
			try {
				am.submitGateAppointment(gappt1,true, null, false, GateClientTypeEnum.CLERK);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			assertNotNull(gappt1);
			apptNbr1[0] = gappt1.getGapptNbr();
        }).throwIfError();

		// Verifying whether the Trucking Company is properly applied
		sessionForYard1111().invokeRunnable(() -> {
			Unit unit1 = Unit.hydrate(unit1Gkey[0]);
			assertNotNull(unit1);
			assertNotNull(unit1.getUnitRouting());
			assertNotNull(unit1.getUnitRouting().getRtgTruckingCompany());
			assertNotNull(unit1.getUnitRouting().getRtgTruckingCompany().getBzuId());
			assertEquals("Trucking Company is not updated", TRK_COMP_ID, unit1.getUnitRouting().getRtgTruckingCompany().getBzuId());
        }).throwIfError();

		// Cancel the appointment by Trucking Company user
		sessionForYard1111(truckCompanyUser).invokeRunnable(() -> {
			// The cancel also runs as the trucking company user, and the unit's trucking company
			// still has to be cleared afterwards.
			GateAppointment appt1 = GateAppointment.findGateAppointment(apptNbr1[0]);
			assertNotNull("Appointment is null", appt1);
			cancelAppointmentBizRequest(appt1);
		}).throwIfError();

		// Verify the unit trucking company should be cleared.
		sessionForYard1111().invokeRunnable(() -> {
			Unit unit1 = Unit.hydrate(unit1Gkey[0]);
			assertNotNull(unit1);
			assertNotNull(unit1.getUnitRouting());
			assertNull(unit1.getUnitRouting().getRtgTruckingCompany());
		}).throwIfError();

		// Clear unit
		sessionForYard1111().invokeRunnable(() -> {
			Unit unit = Unit.hydrate(unit1Gkey[0]);
			// The unit is purged so the fixed container id can be used again on the next run.
			unit.purge();
		}).throwIfError();
	}

	/**
	 * Test to create appointment by trucking company user for an unit which has different trucking company
	 */
	public void testCreateAppmtByTrkCompUserButUnitWithDiffTrkCompany() {
		final String trkCompUserId = "captrkcompany";
		final String trkCompUserPass = "CapTrkCompany1@3";
		final String apptTrkCompId = "RMK_TCOMP";
		final String unitTrkCompId = "UNIT_TCOMP";
		final String lineId = "SAMPLE_LINES";
		final ArgoUser[] argoUser = new ArgoUser[1];
		final TruckingCompany[] truckingCompanies = new TruckingCompany[2];
		final LineOperator[] lineOps = new LineOperator[1];
		final String ctrId = "RMKU1224122412";
		final Long[] unit1Gkey = new Long[1];
		final Date nextDay = getEffectiveDate(1);
		final AppointmentTestData[] data = new AppointmentTestData[1];
		final Long[] apptNbr1 = new Long[1];

		//Purge the unit if exists by previous run
		sessionForYard1111().invokeRunnable(() -> {

			// A storage unit left active by a previous run of this test is purged first, because
			// the container id is fixed.
			Equipment equipment = Equipment.findEquipment("RMKU1224122412");
			UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
			if (equipment != null) {
				Unit activeUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), equipment, UnitCategoryEnum.STORAGE);
				if (activeUnit != null) {
					activeUnit.purge();
				}
			}
		}).throwIfError();

		// We need user context for invoking create appointment API.
		// We'll create one user with Trucking company role now
		sessionForYard1111().invokeRunnable(() -> {

			argoUser[0] = ArgoUser.findOrCreateArgoUser(trkCompUserId, trkCompUserPass, trkCompUserId, trkCompUserId);
			assertNotNull("Unable to create User with id: " + trkCompUserId, argoUser[0]);
			assertEquals("USER is not matched", trkCompUserId, argoUser[0].getBuserUid());
			argoUser[0].setScope(getOpr1().getId(), getCpx11().getId(), getFcy111().getId(), getYrd1111().getId());
			assertNotNull(UserArgoField.ARGOUSER_MY_LIST_CHOICE);
			argoUser[0].setFieldValue(UserArgoField.ARGOUSER_MY_LIST_CHOICE, KeySetOwnerEnum.USER);
			assertNotNull("User Scope is not set", argoUser[0].getBroadestAllowedScope());
		}).throwIfError();

		final UserContext truckCompanyUser = getAuthenticatedUserContext(trkCompUserId, trkCompUserPass, argoUser[0].getBroadestAllowedScope());
		assertNotNull("UserContext for test user not found !", truckCompanyUser);
		assertEquals(trkCompUserId, truckCompanyUser.getUserId());

		// Create trucking company for the User
		sessionForYard1111().invokeRunnable(() -> {

			//load user
			argoUser[0] = (ArgoUser) _hibernateApi.load(ArgoUser.class, argoUser[0].getBuserGkey());
			assertNotNull(argoUser[0]);

			truckingCompanies[0] = TruckingCompany.findOrCreateTruckingCompany(apptTrkCompId);
			assertNotNull("Trucking Company is not created !", truckingCompanies[0]);
			assertEquals("Trucking Company ID not matched ", apptTrkCompId, truckingCompanies[0].getBzuId());

			assertNotNull(UserArgoField.ARGOUSER_COMPANY_BIZ_UNIT);
			argoUser[0].setFieldValue(UserArgoField.ARGOUSER_COMPANY_BIZ_UNIT, truckingCompanies[0].getBzuGkey());

			truckingCompanies[1] = TruckingCompany.findOrCreateTruckingCompany(unitTrkCompId);
			assertNotNull("Trucking Company is not created !", truckingCompanies[1]);
			assertEquals("Trucking Company ID not matched ", unitTrkCompId, truckingCompanies[1].getBzuId());
	    }).throwIfError();

		// Verify the updated value in user
		sessionForYard1111().invokeRunnable(() -> {

			argoUser[0] = (ArgoUser) _hibernateApi.load(ArgoUser.class, argoUser[0].getBuserGkey());
			assertNotNull(argoUser[0]);
			assertEquals(apptTrkCompId, argoUser[0].getArgouserCompanyBizUnit().getBzuId());
	    }).throwIfError();

		// Create unit for appointment search based on container Id
		sessionForYard1111().invokeRunnable(() -> {
			final CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			final CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			lineOps[0] = LineOperator.findOrCreateLineOperator(lineId);

			// Container1 with storage unit in Yard
			Container ctr1 = findOrCreateTestContainer(ctrId, "2200", lineOps[0].getBzuGkey());
			assertNotNull(ctr1);
			Yard threadYard = ContextHelper.getThreadYard();
			assertNotNull("Yard is NULL", threadYard);
			Unit unit1 = InventoryTestUtils.createYardUnit(ctr1, threadYard, "B1234.4", ibCv, obCv);
			assertNotNull(unit1);
			unit1Gkey[0] = unit1.getUnitGkey();

			unit1.updateFreightKind(FreightKindEnum.MTY);
			unit1.updateCategory(UnitCategoryEnum.STORAGE);

			// The unit starts with UNIT_TCOMP, a different company from the user's RMK_TCOMP,
			// before the user tries to create an appointment.
			unit1.setUnitRtgTruckingCompany(truckingCompanies[1]);

        }).throwIfError();

		// Prepare data for appointments - Dummy entries to fix slots
		sessionForYard1111().invokeRunnable(() -> {
			data[0] = new AppointmentTestData();
			data[0].setRequestedDate(nextDay);
        }).throwIfError();

		//Create appointment and validate the trucking company on unit
		//Truck Company User from one trucking company trying to
		//create appointment for a Unit with different Trucking Company

		sessionForYard1111(truckCompanyUser).invokeRunnable(() -> {
			//load trucking company
			truckingCompanies[0] = (TruckingCompany) _hibernateApi.load(TruckingCompany.class, truckingCompanies[0].getBzuGkey());
			// Create appointment for container with trucking company user
			GateAppointment gappt1 = data[0].createTransientGappt(TranSubTypeEnum.DM);

			assertNotNull(gappt1);
			apptNbr1[0] = gappt1.getGapptNbr();

			gappt1.setGapptCtrId(ctrId);
			gappt1.setGapptTruckingCompany(truckingCompanies[0]);

			IAppointmentManager am = (IAppointmentManager)Roastery.getBean("appointmentManager");
			try {
				// As the trucking company user, submission has to fail with a BizFailure carrying
				// INSTANCE_SECURITY_NOT_VISIBLE. Other exceptions fail the test. The BizFailure
				// catch comes first so it takes precedence, and fail() raises a JUnit error that
				// neither catch handles.
				am.submitGateAppointment(gappt1,true, null, false, GateClientTypeEnum.CLERK);
				fail("Appointment creation must be rejected for a unit with a different trucking company");
			} catch (BizFailure inFailure) {
				//Appointment creation is rejected due to trucking company user try to update the unit by the reference of truck company of Unit
				assertException(inFailure, ArgoPropertyKeys.INSTANCE_SECURITY_NOT_VISIBLE);
			} catch (Exception inException) {
				failOnException("Appointment Creation failed due to: ", inException);
			} // End try-catch
        }).throwIfError();

		// Now set up the AssignTruckingCompanyToUnit policy / task - in the
		// context of a privileged role.
		sessionForYard1111().invokeRunnable(() -> data[0].setUpConfig(GateStageTypeEnum.APPT, TranSubTypeEnum.DM)
				.include(AssignTruckingCompanyToUnit.class.getSimpleName())).throwIfError();

		sessionForYard1111(truckCompanyUser).invokeRunnable(() -> {
			//load trucking company
			truckingCompanies[0] = (TruckingCompany) _hibernateApi.load(TruckingCompany.class, truckingCompanies[0].getBzuGkey());
			// Create appointment for container with trucking company user
			GateAppointment gappt1 = data[0].createTransientGappt(TranSubTypeEnum.DM);

			assertNotNull(gappt1);
			apptNbr1[0] = gappt1.getGapptNbr();

			gappt1.setGapptCtrId(ctrId);
			gappt1.setGapptTruckingCompany(truckingCompanies[0]);

			IAppointmentManager am = (IAppointmentManager)Roastery.getBean("appointmentManager");
			try {
				am.submitGateAppointment(gappt1,true, null, false, GateClientTypeEnum.CLERK);
			} catch (Exception inException) {
				failOnException("Appointment Creation failed due to: ", inException);
			} // End try-catch
        }).throwIfError();

		// Verifying whether the Trucking Company is updated by appointment
		sessionForYard1111().invokeRunnable(() -> {
			Unit unit1 = Unit.hydrate(unit1Gkey[0]);
			assertNotNull(unit1);
			assertNotNull(unit1.getUnitRouting());
			assertNotNull(unit1.getUnitRouting().getRtgTruckingCompany());
			assertNotNull(unit1.getUnitRouting().getRtgTruckingCompany().getBzuId());
			assertEquals("Trucking Company must be updated by appointment", apptTrkCompId, unit1.getUnitRouting().getRtgTruckingCompany().getBzuId());
		}).throwIfError();

		// Clear unit
		sessionForYard1111().invokeRunnable(() -> {
			Unit unit = Unit.hydrate(unit1Gkey[0]);
			unit.purge();
		}).throwIfError();

		// Clear Line Operator
		sessionForYard1111().invokeRunnable(() -> {
			// The line operator is deleted only if it is found, and the task is then excluded
			// again so DM goes back to its baseline.
			LineOperator lineOp = LineOperator.findLineOperatorById(lineId);
			if (lineOp != null){
				ArgoUtils.carefulDelete(lineOp);
			}
		}).throwIfError();

		// Now remove the AssignTruckingCompanyToUnit policy / task
		sessionForYard1111().invokeRunnable(() -> data[0].setUpConfig(GateStageTypeEnum.APPT, TranSubTypeEnum.DM)
				.exclude(AssignTruckingCompanyToUnit.class.getSimpleName())).throwIfError();
    }

	/**
	 * This test checks that once the UFV delivery appointment time is nullified,
	 * it stays null after the expire appointments job runs.
	 */
	public void testGapptUnitUfvDeliveryApptTimeNullifyAndExpire() {
		String ctrId1 = "SENR12060117";
		final UnitFacilityVisit[] ufv = {null };
		final GateAppointment[] gappt = {null };

		AppointmentTestData data = new AppointmentTestData();
		data.setRequestedDate(getEffectiveDate(1));

		sessionForYard1111().invokeRunnable(() -> {
			try
			{
				// create ufvs for container
				ufv[0] = data.makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD,UnitCategoryEnum.IMPORT);
			}
			catch (BizViolation inBizViolation)
			{
				failOnException("", inBizViolation);
			}
		});

		sessionForYard1111().invokeRunnable(() -> {
			// Now Create delivery appointment of container1
			gappt[0] = data.createGappt(0, ctrId1, TranSubTypeEnum.DI);
			data.submit(gappt[0]);

			ufv[0] = (UnitFacilityVisit) UnitFacilityVisit.hydrate(ufv[0].getPrimaryKey());

			// check if ufv1 delivery time appt is not null
			assertNotNull("UFV1 delivery appt time is not null", ufv[0].getUfvDlvTimeAppntmnt());
		});

		// Now Nullify UFV delivery appointment time
		sessionForYard1111().invokeRunnable(() -> {
			ufv[0] = (UnitFacilityVisit) UnitFacilityVisit.hydrate(ufv[0].getPrimaryKey());
			ufv[0].updateDeliveryAppointmentTime(null);
		});

		// call to auto expire Job Class
		sessionForYard1111().invokeRunnable(() -> {
			IAppointmentManager am = (IAppointmentManager) Roastery.getBean("appointmentManager");
			// The expire job runs against an appointment for the next day. It stays CREATED, and
			// the cleared delivery time must still be null afterwards.
			am.expireLateAppointments();
		});

		// check gappt status and UFV delivery time appointment
		sessionForYard1111().invokeRunnable(() -> {
			gappt[0] = (GateAppointment) GateAppointment.hydrate(gappt[0].getPrimaryKey());
			ufv[0] = (UnitFacilityVisit) UnitFacilityVisit.hydrate(ufv[0].getPrimaryKey());
			assertTrue(AppointmentStateEnum.CREATED.equals(gappt[0].getApptState()));
			assertNull("UFV delivery appt time is should be null after AUTO EXPIRE APPT JOB Since we have already nullify the APPT TIME", ufv[0].getUfvDlvTimeAppntmnt());
		}).throwIfError();
	}

	/**Whenever a Appointment is created with a container preadvisd,
	 * The Unit associated with Appointment should have an audit entry with necesary details
	 */
	public void testRecordEventForAppointmentCreation()
	{
		final Long[] apptNbr = new Long[1];
		final LineOperator[] line = new LineOperator[1];
		final String testKey = "DHII987654";
		final String ctrId = ArgoTestUtil.getUniqueId(testKey);
		final Long[] unitGkey = new Long[1];

		final Date nextDay = getEffectiveDate(1);
		final AppointmentTestData[] data = new AppointmentTestData[1];
		final Unit[] unit = new Unit[1];

		// Prepare test data
		sessionForYard1111().invokeRunnable(() -> {
			final CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			final CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			line[0] = LineOperator.findOrCreateLineOperator("DHI");

			// Container with import unit in Yard
			Container ctr = findOrCreateTestContainer(ctrId, "2200", line[0].getBzuGkey());
			assertNotNull(ctr);
			unit[0] = InventoryTestUtils.createYardUnit(ctr, ContextHelper.getThreadYard(), "B5678.1", ibCv, obCv);
			assertNotNull(unit[0]);
			unitGkey[0] = unit[0].getUnitGkey();

			unit[0].updateFreightKind(FreightKindEnum.FCL);
			unit[0].updateCategory(UnitCategoryEnum.IMPORT);

		}).throwIfError();

		// Prepare data for appointments - Dummy entries to fix slots
		sessionForYard1111().invokeRunnable(() -> {
			data[0] = new AppointmentTestData();
			data[0].setRequestedDate(nextDay);
		}).throwIfError();

		//Create appointment
		sessionForYard1111().invokeRunnable(() -> {

			// Create appointment for container
			GateAppointment gappt = data[0].createTransientGappt(TranSubTypeEnum.DI);

			assertNotNull(gappt);
			apptNbr[0] = gappt.getGapptNbr();

			gappt.setGapptCtrId(ctrId);

			IAppointmentManager am = (IAppointmentManager)Roastery.getBean("appointmentManager");
			try {
				// No trucking company is set here, so the unit update that is checked comes only
				// from the appointment number and time.
				am.submitGateAppointment(gappt, true, null, false, GateClientTypeEnum.CLERK);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			assertNotNull(gappt);

		}).throwIfError();

		//Now Check for Audit Field Changes are done as expected
		sessionForYard1111().invokeRunnable(() -> {

			// Get Services Manager to check the events recorded for the unit
			final ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");

			// The most recent UNIT_PROPERTY_UPDATE event must have a facility id and a note
			// mentioning appointment details.
			assertTrue(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_PROPERTY_UPDATE, unit[0]));
			IEvent activeUnitEvent = sm.getMostRecentEvent(EventEnum.UNIT_PROPERTY_UPDATE, unit[0]);

			assertNotNull(activeUnitEvent);
			assertNotNull(activeUnitEvent.getEventFacilityId());
			assertTrue(activeUnitEvent.getEventNote().contains("Appointment details inserted"));

			// Each field change is a ValueObject whose first value is the field id. The ids are
			// collected in order, so the check fixes both which fields changed and their order:
			// delivery time first, appointment number second.
			List changes = activeUnitEvent.getEventFieldChanges();
			List fcs = new ArrayList();
			Iterator fcIt = changes.iterator();
			while (fcIt.hasNext()) {
				ValueObject fc = (ValueObject)fcIt.next();
				fcs.add(fc.getFieldValue(0));
			}
			//Checking the Gate Appointment details for Unit
			assertEquals(InventoryField.UFV_DLV_TIME_APPNTMNT, fcs.get(0));
			assertEquals(InventoryField.UFV_GAPPT_NBR, fcs.get(1));
		}).throwIfError();
	}

	/**
	 * Tests that an appointment for a unit which already has the same trucking company records no
	 * trucking company update event, and that canceling it keeps the unit's trucking company.
	 */
	public void testByApplyingUnitTruckingCompanyBeforeAppointment() {
		final Long[] apptNbr = new Long[1];
		final String truckingCompanyId1 = "TRKCO1";
		final TruckingCompany[] truckingCompany = new TruckingCompany[1];
		final LineOperator[] line = new LineOperator[1];
		final String testKey = "CONT01";
		final String ctrId = ArgoTestUtil.getUniqueId(testKey);
		final Long[] unitGkey = new Long[1];
		final Date nextDay = getEffectiveDate(1);
		final AppointmentTestData[] data = new AppointmentTestData[1];

		// Prepare test data, the unit gets the trucking company before the appointment
		sessionForYard1111().invokeRunnable(() -> {
			final CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			final CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			truckingCompany[0] = TruckingCompany.findOrCreateTruckingCompany(truckingCompanyId1);
			line[0] = LineOperator.findOrCreateLineOperator("NAV");

			Container ctr = findOrCreateTestContainer(ctrId, "2200", line[0].getBzuGkey());
			assertNotNull(ctr);
			Unit unit = InventoryTestUtils.createYardUnit(ctr, ContextHelper.getThreadYard(), "B5678.1", ibCv, obCv);
			assertNotNull(unit);
			unitGkey[0] = unit.getUnitGkey();

			unit.updateFreightKind(FreightKindEnum.FCL);
			unit.updateCategory(UnitCategoryEnum.IMPORT);
			// The unit already has TRKCO1 before any appointment exists, so the appointment below
			// brings the same company.
			unit.getUnitRouting().setRtgTruckingCompany(truckingCompany[0]);
		}).throwIfError();

		// Prepare data for appointments - Dummy entries to fix slots
		sessionForYard1111().invokeRunnable(() -> {
			data[0] = new AppointmentTestData();
			data[0].setRequestedDate(nextDay);
		}).throwIfError();

		// Create appointment with the same trucking company
		sessionForYard1111().invokeRunnable(() -> {
			GateAppointment gappt = data[0].createTransientGappt(TranSubTypeEnum.DI);

			assertNotNull(gappt);
			apptNbr[0] = gappt.getGapptNbr();

			gappt.setGapptCtrId(ctrId);
			gappt.setGapptTruckingCompany(truckingCompany[0]);

			IAppointmentManager am = (IAppointmentManager)Roastery.getBean("appointmentManager");
			try {
				am.submitGateAppointment(gappt, true, null, false, GateClientTypeEnum.CLERK);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			assertNotNull(gappt);
			apptNbr[0] = gappt.getGapptNbr();
		}).throwIfError();

		// Trucking company stays, no trucking company update event recorded for the appointment
		sessionForYard1111().invokeRunnable(() -> {
			Unit unit1 = Unit.hydrate(unitGkey[0]);
			assertNotNull(unit1);
			assertNotNull(unit1.getUnitRouting());
			assertNotNull(unit1.getUnitRouting().getRtgTruckingCompany());
			assertNotNull(unit1.getUnitRouting().getRtgTruckingCompany().getBzuId());
			assertEquals("Trucking Company is not updated", truckingCompanyId1, unit1.getUnitRouting().getRtgTruckingCompany().getBzuId());

			ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
			GateAppointment appt = GateAppointment.findGateAppointment(apptNbr[0]);
			// Because the company did not change, no UNIT_TRK_CO_APPT_UPDATE event is recorded for
			// the appointment, and the cancel afterwards leaves the unit's company in place.
			assertFalse(srvcMgr.hasEventTypeBeenRecorded(EventEnum.UNIT_TRK_CO_APPT_UPDATE, appt));
		}).throwIfError();

		// Cancel the appointment
		sessionForYard1111().invokeRunnable(() -> {
			GateAppointment appt = GateAppointment.findGateAppointment(apptNbr[0]);
			assertNotNull("appointment is null", appt);
			cancelAppointmentBizRequest(appt);
		}).throwIfError();

		// The unit keeps its own trucking company
		sessionForYard1111().invokeRunnable(() -> {
			Unit unit1 = Unit.hydrate(unitGkey[0]);
			assertNotNull(unit1);
			assertNotNull(unit1.getUnitRouting());
			assertNotNull(unit1.getUnitRouting().getRtgTruckingCompany());
			assertTrue(unit1.getUnitRouting().getRtgTruckingCompany().getBzuId().equals(truckingCompanyId1));
		}).throwIfError();
	}

	/**
	 * Tests that an appointment for a unit without trucking company applies its trucking company
	 * with an update event, and that canceling it clears the unit's trucking company again.
	 */
	public void testByNullifyingUnitTruckingCompanyBeforeAppointment() {
		final Long[] apptNbr = new Long[1];
		final String truckingCompanyId1 = "TRKCO1";
		final TruckingCompany[] truckingCompany = new TruckingCompany[1];
		final LineOperator[] line = new LineOperator[1];
		final String testKey = "CONT01";
		final String ctrId = ArgoTestUtil.getUniqueId(testKey);
		final Long[] unitGkey = new Long[1];
		final Date nextDay = getEffectiveDate(1);
		final AppointmentTestData[] data = new AppointmentTestData[1];

		// Prepare test data, the unit has no trucking company
		sessionForYard1111().invokeRunnable(() -> {
			final CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			final CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			truckingCompany[0] = TruckingCompany.findOrCreateTruckingCompany(truckingCompanyId1);
			line[0] = LineOperator.findOrCreateLineOperator("NAV");

			Container ctr = findOrCreateTestContainer(ctrId, "2200", line[0].getBzuGkey());
			assertNotNull(ctr);
			Unit unit = InventoryTestUtils.createYardUnit(ctr, ContextHelper.getThreadYard(), "B5678.1", ibCv, obCv);
			assertNotNull(unit);
			unitGkey[0] = unit.getUnitGkey();

			unit.updateFreightKind(FreightKindEnum.FCL);
			unit.updateCategory(UnitCategoryEnum.IMPORT);
			// Here the unit starts without a trucking company, in contrast to the previous test.
			unit.getUnitRouting().setRtgTruckingCompany(null);
		}).throwIfError();

		// Prepare data for appointments - Dummy entries to fix slots
		sessionForYard1111().invokeRunnable(() -> {
			data[0] = new AppointmentTestData();
			data[0].setRequestedDate(nextDay);
		}).throwIfError();

		// Create appointment with a trucking company
		sessionForYard1111().invokeRunnable(() -> {
			GateAppointment gappt = data[0].createTransientGappt(TranSubTypeEnum.DI);

			assertNotNull(gappt);
			apptNbr[0] = gappt.getGapptNbr();

			gappt.setGapptCtrId(ctrId);
			gappt.setGapptTruckingCompany(truckingCompany[0]);

			IAppointmentManager am = (IAppointmentManager)Roastery.getBean("appointmentManager");
			try {
				am.submitGateAppointment(gappt, true, null, false, GateClientTypeEnum.CLERK);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			assertNotNull(gappt);
			apptNbr[0] = gappt.getGapptNbr();
		}).throwIfError();

		// Trucking company applied, update event recorded for the appointment
		sessionForYard1111().invokeRunnable(() -> {
			Unit unit1 = Unit.hydrate(unitGkey[0]);
			assertNotNull(unit1);
			assertNotNull(unit1.getUnitRouting());
			assertNotNull(unit1.getUnitRouting().getRtgTruckingCompany());
			assertNotNull(unit1.getUnitRouting().getRtgTruckingCompany().getBzuId());
			assertEquals("Trucking Company is not updated", truckingCompanyId1, unit1.getUnitRouting().getRtgTruckingCompany().getBzuId());

			ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
			GateAppointment appt = GateAppointment.findGateAppointment(apptNbr[0]);
			// This time the appointment sets the company, so the update event is recorded, and
			// cancelling removes the company again.
			assertTrue(srvcMgr.hasEventTypeBeenRecorded(EventEnum.UNIT_TRK_CO_APPT_UPDATE, appt));
		}).throwIfError();

		// Cancel the appointment
		sessionForYard1111().invokeRunnable(() -> {
			GateAppointment appt = GateAppointment.findGateAppointment(apptNbr[0]);
			assertNotNull("appointment is null", appt);
			cancelAppointmentBizRequest(appt);
		}).throwIfError();

		// The trucking company is cleared again
		sessionForYard1111().invokeRunnable(() -> {
			Unit unit1 = Unit.hydrate(unitGkey[0]);
			assertNotNull(unit1);
			assertNotNull(unit1.getUnitRouting());
			assertNull(unit1.getUnitRouting().getRtgTruckingCompany());
		}).throwIfError();
	}

	public void testVerifyApptDetailsForReceiveUnitHaveAdvisedUfv() {
		Date nextDay = getEffectiveDate(1);
		AppointmentTestData[] data = new AppointmentTestData[1];
		String ctrId = getUniqueId("MTEST", 5);

		createDataForAppointment(data, nextDay);
		// The visit is an inbound export, and the appointment details are expected on it right
		// after creation.
		Long ufvGkey = createUnitUfvForReceive(data, ctrId, UfvTransitStateEnum.S20_INBOUND, UnitCategoryEnum.EXPORT);
		Long apptGkey = createAppointmentForReceive(data, ctrId, true, null);
		assertApptNbrAndDateDetailsInUnit(ufvGkey, apptGkey);
	}

	public void testVerifyApptDetailsForReceiveUnitHaveNoAdvisedUfv() {
		Date nextDay = getEffectiveDate(1);
		AppointmentTestData[] data = new AppointmentTestData[1];
		final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
		String ctrId = getUniqueId("MTEST", 5);
		UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");

		createDataForAppointment(data, nextDay);
		Long apptGkey = createAppointmentForReceive(data, ctrId, true, null);

		// the appointment creates the unit
		sessionForYard1111().invokeRunnable(() -> {
			// If no equipment exists, the runnable returns early and ufv[0] stays null, so the
			// gkey call after it throws a NullPointerException. Otherwise the active unit's visit
			// is the one created by the appointment.
			Equipment eq = Equipment.findEquipment(ctrId);
			if (eq == null) {
				return;
			}
			Unit unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
			assertNotNull(unit);
			ufv[0] = unit.getUnitActiveUfvNowActive();
			assertNotNull(ufv[0]);
		}).throwIfError();

		assertApptNbrAndDateDetailsInUnit(ufv[0].getUfvGkey(), apptGkey);
	}

	public void testVerifyApptDetailsAfterCancelAppointmentForReceiveUnitHaveAdvisedUfv() {
		Date nextDay = getEffectiveDate(1);
		AppointmentTestData[] data = new AppointmentTestData[1];
		String ctrId = getUniqueId("MTEST", 5);

		createDataForAppointment(data, nextDay);
		Long ufvGkey = createUnitUfvForReceive(data, ctrId, UfvTransitStateEnum.S20_INBOUND, UnitCategoryEnum.EXPORT);
		Long apptGkey = createAppointmentForReceive(data, ctrId, true, null);
		assertApptNbrAndDateDetailsInUnit(ufvGkey, apptGkey);

		// After the cancel, both the appointment number and the delivery time on the visit are
		// null.
		cancelledAppointment(apptGkey);

		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
			assertNull("Appointment number is not nullified", ufv.getUfvGapptNbr());
			assertNull("Appointment Date is not nullified", ufv.getUfvDlvTimeAppntmnt());
		}).throwIfError();
	}

	public void testVerifyApptDetailsAfterCancelAppointmentForReceiveUnitHaveNoAdvisedUfv() {
		Date nextDay = getEffectiveDate(1);
		AppointmentTestData[] data = new AppointmentTestData[1];
		String ctrId = getUniqueId("MTEST", 5);
		final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
		final Long[] ufvGkey = new Long[1];
		UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");

		createDataForAppointment(data, nextDay);
		Long apptGkey = createAppointmentForReceive(data, ctrId, true, null);

		// the appointment creates the unit
		sessionForYard1111().invokeRunnable(() -> {
			Equipment eq = Equipment.findEquipment(ctrId);
			if (eq == null) {
				return;
			}
			Unit unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
			assertNotNull(unit);
			ufv[0] = unit.getUnitActiveUfvNowActive();
			assertNotNull(ufv[0]);
			ufvGkey[0] = ufv[0].getUfvGkey();
		}).throwIfError();

		assertApptNbrAndDateDetailsInUnit(ufvGkey[0], apptGkey);

		cancelledAppointment(apptGkey);

		// the unit created by the appointment is purged on cancel
		sessionForYard1111().invokeRunnable(() -> {
			// The unit created by the appointment is purged by the cancel, so get by gkey returns
			// null. A deleted unit is not read as a cleared one.
			ufv[0] = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, ufvGkey[0]);
			assertTrue("unit not purged", ufv[0] == null);
		}).throwIfError();
	}

	public void testVerifyApptDetailsAfterDeleteAppointmentForReceiveUnitHaveAdvisedUfv() {
		Date nextDay = getEffectiveDate(1);
		AppointmentTestData[] data = new AppointmentTestData[1];
		String ctrId = getUniqueId("MTEST", 5);

		createDataForAppointment(data, nextDay);
		Long ufvGkey = createUnitUfvForReceive(data, ctrId, UfvTransitStateEnum.S20_INBOUND, UnitCategoryEnum.EXPORT);
		Long apptGkey = createAppointmentForReceive(data, ctrId, true, null);
		assertApptNbrAndDateDetailsInUnit(ufvGkey, apptGkey);

		// Deleting the appointment through the biz API clears the visit fields just as a cancel
		// does.
		deleteAppointmentBizRequest(apptGkey);

		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
			assertNull("Appointment number is not nullified", ufv.getUfvGapptNbr());
			assertNull("Appointment Date is not nullified", ufv.getUfvDlvTimeAppntmnt());
		}).throwIfError();
	}

	public void testVerifyApptDetailsonUnitWithMultipleApptsForSameUnit() {
		Date nextDay = getEffectiveDate(1);
		Date nextDay1 = getEffectiveDate(2);
		Date nextDay2 = getEffectiveDate(3);
		AppointmentTestData[] data = new AppointmentTestData[1];
		String ctrId = getUniqueId("MTEST", 5);

		createDataForAppointment(data, nextDay);
		Long ufvGkey = createUnitUfvForReceive(data, ctrId, UfvTransitStateEnum.S20_INBOUND, UnitCategoryEnum.EXPORT);
		// Each new appointment, for days one, two and three, replaces the details on the visit, so
		// the newest one is shown each time.
		Long appt1Gkey = createAppointmentForReceive(data, ctrId, true, null);
		assertApptNbrAndDateDetailsInUnit(ufvGkey, appt1Gkey);

		createDataForAppointment(data, nextDay1);
		Long appt2Gkey = createAppointmentForReceive(data, ctrId, true, null);
		assertApptNbrAndDateDetailsInUnit(ufvGkey, appt2Gkey);

		createDataForAppointment(data, nextDay2);
		Long appt3Gkey = createAppointmentForReceive(data, ctrId, true, null);
		assertApptNbrAndDateDetailsInUnit(ufvGkey, appt3Gkey);
	}

	public void testVerifyApptDetailsonUnitWithMultipleApptsGetsCancelForSameUnit() {
		Date nextDay = getEffectiveDate(1);
		Date nextDay1 = getEffectiveDate(2);
		Date nextDay2 = getEffectiveDate(3);
		AppointmentTestData[] data = new AppointmentTestData[1];
		String ctrId = getUniqueId("MTEST", 5);

		createDataForAppointment(data, nextDay);
		Long ufvGkey = createUnitUfvForReceive(data, ctrId, UfvTransitStateEnum.S20_INBOUND, UnitCategoryEnum.EXPORT);
		Long appt1Gkey = createAppointmentForReceive(data, ctrId, true, null);
		assertApptNbrAndDateDetailsInUnit(ufvGkey, appt1Gkey);

		createDataForAppointment(data, nextDay1);
		Long appt2Gkey = createAppointmentForReceive(data, ctrId, true, null);
		assertApptNbrAndDateDetailsInUnit(ufvGkey, appt2Gkey);

		createDataForAppointment(data, nextDay2);
		Long appt3Gkey = createAppointmentForReceive(data, ctrId, true, null);
		assertApptNbrAndDateDetailsInUnit(ufvGkey, appt3Gkey);

		// the unit falls back to the remaining appointments
		cancelledAppointment(appt3Gkey);
		assertApptNbrAndDateDetailsInUnit(ufvGkey, appt1Gkey);

		cancelledAppointment(appt1Gkey);
		assertApptNbrAndDateDetailsInUnit(ufvGkey, appt2Gkey);

		cancelledAppointment(appt2Gkey);

		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
			assertNull("Appointment number is not nullified", ufv.getUfvGapptNbr());
			assertNull("Appointment Date is not nullified", ufv.getUfvDlvTimeAppntmnt());
		}).throwIfError();
	}

	public void testVerifyApptDetailsonUnitWithMultipleApptsGetsDeleteForSameUnit() {
		Date nextDay = getEffectiveDate(1);
		Date nextDay1 = getEffectiveDate(2);
		Date nextDay2 = getEffectiveDate(3);
		AppointmentTestData[] data = new AppointmentTestData[1];
		String ctrId = getUniqueId("MTEST", 5);

		createDataForAppointment(data, nextDay);
		Long ufvGkey = createUnitUfvForReceive(data, ctrId, UfvTransitStateEnum.S20_INBOUND, UnitCategoryEnum.EXPORT);
		Long appt1Gkey = createAppointmentForReceive(data, ctrId, true, null);
		assertApptNbrAndDateDetailsInUnit(ufvGkey, appt1Gkey);

		createDataForAppointment(data, nextDay1);
		Long appt2Gkey = createAppointmentForReceive(data, ctrId, true, null);
		assertApptNbrAndDateDetailsInUnit(ufvGkey, appt2Gkey);

		createDataForAppointment(data, nextDay2);
		Long appt3Gkey = createAppointmentForReceive(data, ctrId, true, null);
		assertApptNbrAndDateDetailsInUnit(ufvGkey, appt3Gkey);

		// the unit falls back to the remaining appointments
		deleteAppointmentBizRequest(appt3Gkey);
		assertApptNbrAndDateDetailsInUnit(ufvGkey, appt1Gkey);

		deleteAppointmentBizRequest(appt1Gkey);
		assertApptNbrAndDateDetailsInUnit(ufvGkey, appt2Gkey);

		deleteAppointmentBizRequest(appt2Gkey);

		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
			assertNull("Appointment number is not nullified", ufv.getUfvGapptNbr());
			assertNull("Appointment Date is not nullified", ufv.getUfvDlvTimeAppntmnt());
		}).throwIfError();
	}

	public void testVerifyApptDetailsForActiveUfv() {
		Date nextDay = getEffectiveDate(1);
		AppointmentTestData[] data = new AppointmentTestData[1];
		String ctrId = getUniqueId("MTEST", 5);

		createDataForAppointment(data, nextDay);
		Long ufv1Gkey = createUnitUfvForReceive(data, ctrId, UfvTransitStateEnum.S20_INBOUND, UnitCategoryEnum.EXPORT);
		// Two visits are created for one container, an inbound export and an advised storage one.
		// Only the inbound one receives the appointment details.
		Long ufv2Gkey = createUnitUfvForReceive(data, ctrId, UfvTransitStateEnum.S10_ADVISED, UnitCategoryEnum.STORAGE);
		Long apptGkey = createAppointmentForReceive(data, ctrId, true, null);
		assertApptNbrAndDateDetailsInUnit(ufv1Gkey, apptGkey);

		// the advised ufv gets no appointment details
		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufv2Gkey);
			assertNull("Appointment number is not nullified", ufv.getUfvGapptNbr());
			assertNull("Appointment Date is not nullified", ufv.getUfvDlvTimeAppntmnt());
		}).throwIfError();
	}

	public void testVerifyApptDetailsForAdvisedUfv() {
		Date nextDay = getEffectiveDate(1);
		AppointmentTestData[] data = new AppointmentTestData[1];
		String ctrId = getUniqueId("MTEST", 5);

		createDataForAppointment(data, nextDay);
		// With only an advised visit present, the appointment leaves its number and time unset.
		Long ufvGkey = createUnitUfvForReceive(data, ctrId, UfvTransitStateEnum.S10_ADVISED, UnitCategoryEnum.EXPORT);
		createAppointmentForReceive(data, ctrId, true, null);

		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
			assertNull("Appointment number is not nullified", ufv.getUfvGapptNbr());
			assertNull("Appointment Date is not nullified", ufv.getUfvDlvTimeAppntmnt());
		}).throwIfError();
	}

	public void testVerifyApptDetailsByModifyContainerInAppointment() {
		Date nextDay = getEffectiveDate(1);
		AppointmentTestData[] data = new AppointmentTestData[1];
		String ctrId1 = getUniqueId("MTSTA", 5);
		String ctrId2 = getUniqueId("MTSTB", 5);

		createDataForAppointment(data, nextDay);
		Long ufv1Gkey = createUnitUfvForReceive(data, ctrId1, UfvTransitStateEnum.S20_INBOUND, UnitCategoryEnum.EXPORT);
		Long ufv2Gkey = createUnitUfvForReceive(data, ctrId2, UfvTransitStateEnum.S20_INBOUND, UnitCategoryEnum.EXPORT);
		Long apptGkey = createAppointmentForReceive(data, ctrId1, true, null);
		assertApptNbrAndDateDetailsInUnit(ufv1Gkey, apptGkey);

		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufv2Gkey);
			assertNull("Appointment number is not nullified", ufv.getUfvGapptNbr());
			assertNull("Appointment Date is not nullified", ufv.getUfvDlvTimeAppntmnt());
		}).throwIfError();

		// move the appointment to container 2
		apptGkey = createAppointmentForReceive(data, ctrId2, false, apptGkey);
		assertApptNbrAndDateDetailsInUnit(ufv2Gkey, apptGkey);

		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufv1Gkey);
			assertNull("Appointment number is not nullified", ufv.getUfvGapptNbr());
			assertNull("Appointment Date is not nullified", ufv.getUfvDlvTimeAppntmnt());
		}).throwIfError();
	}

	public void testVerifyApptDetailsByModifyDateTimeInAppointment() {
		Date nextDay = getEffectiveDate(1);
		Date nextDay1 = getEffectiveDate(2);
		AppointmentTestData[] data = new AppointmentTestData[1];
		String ctrId = getUniqueId("MTEST", 5);
		final Long[] ruleGkey = {null};

		createDataForAppointment(data, nextDay);

		// take the first quota rule of the rule set
		sessionForYard1111().invokeRunnable(() -> {
			// The rule gkey is whichever quota rule the set's iterator yields first. If the set is
			// empty, the gkey stays null.
			Set rules = data[0].getRuleSet().getArulesetQuotaRules();
			Iterator ruleIt = rules.iterator();
			if (ruleIt.hasNext()) {
				AppointmentQuotaRule rule = (AppointmentQuotaRule) ruleIt.next();
				ruleGkey[0] = rule.getAruleGkey();
			}
		}).throwIfError();

		Long ufvGkey = createUnitUfvForReceive(data, ctrId, UfvTransitStateEnum.S20_INBOUND, UnitCategoryEnum.EXPORT);
		Long appt1Gkey = createAppointmentForReceive(data, ctrId, true, null);
		assertApptNbrAndDateDetailsInUnit(ufvGkey, appt1Gkey);

		// The update request moves the appointment to the next day under that rule. The visit must
		// then show the appointment whose key the response returns.
		Long appt2Gkey = updateAppointmentForReceive(appt1Gkey, ruleGkey[0], nextDay1, ctrId);
		assertApptNbrAndDateDetailsInUnit(ufvGkey, appt2Gkey);
	}

	/**
	 * Tests that the appointment details are cleared from the unit when the appointment expires.
	 */
	public void testForUnitApptNbrForExpiredAppt() {
		final Long[] apptNbr = new Long[1];
		final Long[] apptGkey = new Long[1];
		final String truckingCompanyId1 = "TRKCO5";
		final TruckingCompany[] truckingCompany = new TruckingCompany[1];
		final LineOperator[] line = new LineOperator[1];
		final String testKey = "CONT05";
		final String ctrId = ArgoTestUtil.getUniqueId(testKey);
		final Long[] unitGkey = new Long[1];
		// The appointment is for today, and the expiry below is applied by hand instead of waiting
		// for time to pass.
		final Date today = getEffectiveDate(0);
		final AppointmentTestData[] data = new AppointmentTestData[1];

		// Prepare test data
		sessionForYard1111().invokeRunnable(() -> {
			final CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			final CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			truckingCompany[0] = TruckingCompany.findOrCreateTruckingCompany(truckingCompanyId1);
			line[0] = LineOperator.findOrCreateLineOperator("NAV");

			Container ctr = findOrCreateTestContainer(ctrId, "2200", line[0].getBzuGkey());
			assertNotNull(ctr);
			Unit unit = InventoryTestUtils.createYardUnit(ctr, ContextHelper.getThreadYard(), "B2345.1", ibCv, obCv);
			assertNotNull(unit);
			unitGkey[0] = unit.getUnitGkey();

			unit.updateFreightKind(FreightKindEnum.FCL);
			unit.updateCategory(UnitCategoryEnum.IMPORT);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			data[0] = new AppointmentTestData();
			data[0].setRequestedDate(today);
		}).throwIfError();

		// Create appointment
		sessionForYard1111().invokeRunnable(() -> {
			GateAppointment gappt = data[0].createTransientGappt(TranSubTypeEnum.DI);

			assertNotNull(gappt);
			apptNbr[0] = gappt.getGapptNbr();

			gappt.setGapptCtrId(ctrId);
			gappt.setGapptTruckingCompany(truckingCompany[0]);

			IAppointmentManager am = (IAppointmentManager)Roastery.getBean("appointmentManager");
			try {
				am.submitGateAppointment(gappt, true, null, false, GateClientTypeEnum.CLERK);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			assertNotNull(gappt);
			apptNbr[0] = gappt.getGapptNbr();
		}).throwIfError();

		// Appointment details are on the unit
		sessionForYard1111().invokeRunnable(() -> {
			Unit unit1 = Unit.hydrate(unitGkey[0]);
			assertNotNull(unit1);
			assertNotNull(unit1.getUnitActiveUfvNowActive());
			assertNotNull(unit1.getUnitActiveUfvNowActive().getUfvDlvTimeAppntmnt());
			assertNotNull(unit1.getUnitActiveUfvNowActive().getUfvGapptNbr());
			assertEquals("Appointment number is not associated with the Unit", apptNbr[0],
					unit1.getUnitActiveUfvNowActive().getUfvGapptNbr());
		}).throwIfError();

		// Expire the appointment
		sessionForYard1111().invokeRunnable(() -> {
			GateAppointment appt = GateAppointment.findGateAppointment(apptNbr[0]);
			assertNotNull("appointment is null", appt);
			// The state is set to EXPIRED and an APPT_EXPIRE event is recorded directly. The next
			// session calls updateApptNbrAndDate with "EXPIRED" to clear the visit details.
			appt.setGapptState(AppointmentStateEnum.EXPIRED);
			appt.recordEvent(EventEnum.APPT_EXPIRE, null, null, null);
			apptGkey[0] = appt.getGapptGkey();
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			IAppointmentManager appMgr = (IAppointmentManager) Roastery.getBean("appointmentManager");
			appMgr.updateApptNbrAndDate(apptGkey[0], null, false, "EXPIRED");
		}).throwIfError();

		// Appointment details are cleared from the unit
		sessionForYard1111().invokeRunnable(() -> {
			GateAppointment appt = GateAppointment.findGateAppointment(apptNbr[0]);
			assertEquals("Appointment is not Expired", AppointmentStateEnum.EXPIRED, appt.getGapptState());

			Unit unit1 = Unit.hydrate(unitGkey[0]);
			assertNotNull(unit1);
			assertNotNull(unit1.getUnitActiveUfvNowActive());
			assertNull(unit1.getUnitActiveUfvNowActive().getUfvDlvTimeAppntmnt());
			assertNull(unit1.getUnitActiveUfvNowActive().getUfvGapptNbr());
		}).throwIfError();
	}

	/**
	 * Tests that the appointment number and trucking company are cleared from the unit when the
	 * appointment expires, and that a new appointment applies its own values.
	 */
	public void testForUnitApptNbrAndTrckCpnyForExpiredAppt() {
		final Long[] apptNbr = new Long[2];
		final Long[] apptGkey = new Long[1];
		final String truckingCompanyId1 = "TRKCO5";
		final String truckingCompanyId2 = "TRKCO6";
		final TruckingCompany[] truckingCompany = new TruckingCompany[2];
		final LineOperator[] line = new LineOperator[1];
		final String testKey = "CONT05";
		final String ctrId = ArgoTestUtil.getUniqueId(testKey);
		final Long[] unitGkey = new Long[1];
		final Date today = getEffectiveDate(0);
		final Date nextDay = getEffectiveDate(1);
		final AppointmentTestData[] data = new AppointmentTestData[2];

		// Prepare test data
		sessionForYard1111().invokeRunnable(() -> {
			final CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			final CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			truckingCompany[0] = TruckingCompany.findOrCreateTruckingCompany(truckingCompanyId1);
			truckingCompany[1] = TruckingCompany.findOrCreateTruckingCompany(truckingCompanyId2);
			line[0] = LineOperator.findOrCreateLineOperator("NAV");

			Container ctr = findOrCreateTestContainer(ctrId, "2200", line[0].getBzuGkey());
			assertNotNull(ctr);
			Unit unit = InventoryTestUtils.createYardUnit(ctr, ContextHelper.getThreadYard(), "B2345.1", ibCv, obCv);
			assertNotNull(unit);
			unitGkey[0] = unit.getUnitGkey();

			unit.updateFreightKind(FreightKindEnum.FCL);
			unit.updateCategory(UnitCategoryEnum.IMPORT);
			// The unit starts with no trucking company, so the first appointment's TRKCO5 is the
			// only value that can show up on the routing.
			unit.getUnitRouting().setRtgTruckingCompany(null);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			data[0] = new AppointmentTestData();
			data[0].setRequestedDate(today);
		}).throwIfError();

		// Create first appointment
		sessionForYard1111().invokeRunnable(() -> {
			GateAppointment gappt = data[0].createTransientGappt(TranSubTypeEnum.DI);

			assertNotNull(gappt);
			apptNbr[0] = gappt.getGapptNbr();

			gappt.setGapptCtrId(ctrId);
			gappt.setGapptTruckingCompany(truckingCompany[0]);

			IAppointmentManager am = (IAppointmentManager)Roastery.getBean("appointmentManager");
			try {
				am.submitGateAppointment(gappt, true, null, false, GateClientTypeEnum.CLERK);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			assertNotNull(gappt);
			apptNbr[0] = gappt.getGapptNbr();
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			Unit unit1 = Unit.hydrate(unitGkey[0]);
			assertNotNull(unit1);
			assertNotNull(unit1.getUnitActiveUfvNowActive());
			assertNotNull(unit1.getUnitRouting());
			assertNotNull(unit1.getUnitRouting().getRtgTruckingCompany());
			assertNotNull(unit1.getUnitRouting().getRtgTruckingCompany().getBzuId());
			assertEquals("Trucking Company is not updated", truckingCompanyId1,
					unit1.getUnitRouting().getRtgTruckingCompany().getBzuId());
			assertEquals("Appointment number is not associated with the Unit", apptNbr[0],
					unit1.getUnitActiveUfvNowActive().getUfvGapptNbr());
		}).throwIfError();

		// Expire the first appointment
		sessionForYard1111().invokeRunnable(() -> {
			GateAppointment appt = GateAppointment.findGateAppointment(apptNbr[0]);
			assertNotNull("appointment is null", appt);
			appt.setGapptState(AppointmentStateEnum.EXPIRED);
			appt.recordEvent(EventEnum.APPT_EXPIRE, null, null, null);
			apptGkey[0] = appt.getGapptGkey();
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			IAppointmentManager appMgr = (IAppointmentManager) Roastery.getBean("appointmentManager");
			appMgr.updateApptNbrAndDate(apptGkey[0], null, false, "EXPIRED");
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			GateAppointment appt = GateAppointment.findGateAppointment(apptNbr[0]);
			assertEquals("Appointment is not Expired", AppointmentStateEnum.EXPIRED, appt.getGapptState());

			Unit unit1 = Unit.hydrate(unitGkey[0]);
			assertNotNull(unit1);
			assertNotNull(unit1.getUnitRouting());
			// Expiring the first appointment clears the trucking company and the appointment
			// number from the unit.
			assertNull(unit1.getUnitRouting().getRtgTruckingCompany());
			assertNotNull(unit1.getUnitActiveUfvNowActive());
			assertNull(unit1.getUnitActiveUfvNowActive().getUfvGapptNbr());
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			data[1] = new AppointmentTestData();
			data[1].setRequestedDate(nextDay);
		}).throwIfError();

		// Create second appointment with the other trucking company
		sessionForYard1111().invokeRunnable(() -> {
			GateAppointment gappt = data[1].createTransientGappt(TranSubTypeEnum.DI);

			assertNotNull(gappt);
			apptNbr[1] = gappt.getGapptNbr();

			gappt.setGapptCtrId(ctrId);
			// A second appointment for the next day with TRKCO6 must then set its own company and
			// number on the same unit.
			gappt.setGapptTruckingCompany(truckingCompany[1]);

			IAppointmentManager am = (IAppointmentManager)Roastery.getBean("appointmentManager");
			try {
				am.submitGateAppointment(gappt, true, null, false, GateClientTypeEnum.CLERK);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			assertNotNull(gappt);
			apptNbr[1] = gappt.getGapptNbr();
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			Unit unit1 = Unit.hydrate(unitGkey[0]);
			assertNotNull(unit1);
			assertNotNull(unit1.getUnitActiveUfvNowActive());
			assertNotNull(unit1.getUnitRouting());
			assertNotNull(unit1.getUnitRouting().getRtgTruckingCompany());
			assertNotNull(unit1.getUnitRouting().getRtgTruckingCompany().getBzuId());
			assertEquals("Trucking Company is not updated", truckingCompanyId2,
					unit1.getUnitRouting().getRtgTruckingCompany().getBzuId());
			assertEquals("Appointment number is not associated with the Unit", apptNbr[1],
					unit1.getUnitActiveUfvNowActive().getUfvGapptNbr());
		}).throwIfError();
	}

	private void createDataForAppointment(AppointmentTestData[] inAppointmentTestData, Date inNextDay) {
		// The data object is replaced with a new requested date on each call. The RE stage gets
		// the container-creating tasks again every time, so appointments for unknown containers
		// can create them.
		sessionForYard1111().invokeRunnable(() -> {
			inAppointmentTestData[0] = new AppointmentTestData();
			inAppointmentTestData[0].setRequestedDate(inNextDay);
			inAppointmentTestData[0].setUpConfig(GateStageTypeEnum.APPT, TranSubTypeEnum.RE)
					.include(TranSubTypeEnum.RE.getKey(), "CreateNewContainer,CreateContainerPreadvisedVisit");
		}).throwIfError();
	}

	private Long createUnitUfvForReceive(AppointmentTestData[] inAppointmentTestData, String inCtrId,
			UfvTransitStateEnum inUfvTransitStateEnum, UnitCategoryEnum inCategoryEnum) {
		final UnitFacilityVisit[] ufv = {null};
		sessionForYard1111().invokeRunnable(() -> {
			try {
				// The visit is created in the given state, and its unit's category is then set.
				ufv[0] = inAppointmentTestData[0].makeUfv(inCtrId, inUfvTransitStateEnum);
				ufv[0].getUfvUnit().updateCategory(inCategoryEnum);

				// unit created two hours ago
				Date now = new Date();
				// The unit creation time is set two hours back. For example, if now is 10:00, the
				// stored time is 08:00.
				Date twoHrsBefore = DateUtils.addHours(now, -2);
				ufv[0].getUfvUnit().setFieldValue(InventoryGuiMetafield.UNIT_CREATE_TIME, twoHrsBefore);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
		}).throwIfError();
		// Returns the visit gkey, or null if creation failed and failOnException had not already
		// stopped the test.
		return ufv[0] != null ? ufv[0].getUfvGkey() : null;
	}

	/**
	 * Creates a receive appointment for the container, or, when inMode is false and an appointment
	 * gkey is given, updates that appointment to the container.
	 */
	private Long createAppointmentForReceive(AppointmentTestData[] inAppointmentTestData, String inCtrId,
			boolean inMode, Long inApptGkey) {
		final GateAppointment[] gappt = new GateAppointment[1];
		final String[] oldCtrId = {null};
		sessionForYard1111().invokeRunnable(() -> {
			// An existing appointment is loaded only when a gkey is given and inMode is false. In
			// every other case a new transient RE appointment is built.
			if (inApptGkey != null && !inMode) {
				gappt[0] = GateAppointment.hydrate(inApptGkey);
				oldCtrId[0] = gappt[0].getGapptCtrId();
			} else {
				gappt[0] = inAppointmentTestData[0].createTransientGappt(TranSubTypeEnum.RE);
			}
			gappt[0].setGapptCtrId(inCtrId);

			// A booking numbered "TGT_BKG" is created on each call and set as the order before
			// submission.
			inAppointmentTestData[0]._bkgNbr = "TGT_BKG";
			Booking bkg = inAppointmentTestData[0].createBooking();
			gappt[0].setGapptOrder(bkg);

			IAppointmentManager am = (IAppointmentManager)Roastery.getBean("appointmentManager");
			try {
				// oldCtrId is null for new appointments and holds the previous container id on
				// update. A failed response is caught by the message collector check.
				am.submitGateAppointment(gappt[0], inMode, oldCtrId[0], false, GateClientTypeEnum.CLERK);
				assertTrueResponseSuccess(RoadBizUtil.getMessageCollector());
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
		}).throwIfError();
		return gappt[0] != null ? gappt[0].getGapptGkey() : null;
	}

	/**
	 * Tests that the preadvised unit is retained on appointment cancel when the
	 * RETAIN_UNIT_ON_CANCEL_APPOINTMENT setting is on.
	 */
	public void testUnitPurgeOnAppointmentCancelControlBySettings() {
		final String vvId = ArgoTestUtil.getUniqueId("SEN", 4);
		final String ctrId = ArgoTestUtil.getUniqueId("SENU", 7);
		final CarrierVisit[] cv = {null};
		final RoutingPoint[] rp = {null};
		final Facility[] facility = {null};
		final RoutingPoint[] fcyRp = {null};
		final GateAppointment[] gappt = {null};

		AppointmentTestData data = new AppointmentTestData();
		data.setRequestedDate(getEffectiveDate(1));

		final UnitFacilityVisit[] ufv = {null};
		final Serializable[] ufvGkey = {null};
		final Date[] unitCreateTime = {null};

		sessionForYard1111().invokeRunnable(() -> {
			Yard yard = ContextHelper.getThreadYard();
			assertNotNull(yard);
			facility[0] = yard.getYrdFacility();
			// The vessel visit id is unique per run, and the line "POPEYE" is the same one the
			// preadvise input uses.
			cv[0] = createTestVesselVisit(vvId, "POPEYE");
		});

		sessionForYard1111().invokeRunnable(() -> {
			rp[0] = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
			fcyRp[0] = facility[0].getFcyRoutingPoint();
			assertNotNull("Vessel visit creation failed", cv[0]);
		});

		// preadvise the export unit
		FieldChanges input = getBaseUserInputForExportPreadvise(ctrId, cv[0], rp[0]);
		// The export unit is preadvised through the biz API ordPreadviseExport, and the visit gkey
		// comes from the query result of the response.
		BizResponse response = submit(input, "ordPreadviseExport", getTestUserContextAtYrd1111());
		assertTrueResponseSuccess(response);
		ufvGkey[0] = extractUfvGkeyFromResponse(response);

		sessionForYard1111().invokeRunnable(() -> {
			gappt[0] = data.createGappt(0, ctrId, TranSubTypeEnum.RE);
			ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
			unitCreateTime[0] = ufv[0].getUfvUnit().getUnitCreateTime();
			assertNotNull("UFV not created - aborting test!", ufv[0]);
		});

		// The retain setting is switched on in a complex-scoped session and switched off again in
		// finally, so other tests still see units purged on cancel.
		sessionForCpx11().invokeRunnable(() -> setSetting(RoadConfig.RETAIN_UNIT_ON_CANCEL_APPOINTMENT, Boolean.TRUE))
				.throwIfError();
		try {

		// cancel the appointment of the unit
		sessionForYard1111().invokeRunnable(() -> {
			GateAppointment appt = GateAppointment.findGateAppointment(gappt[0].getApptNbr());
			assertNotNull("appointment is null", appt);
			// Before cancelling, the appointment is tied to the preadvised unit and its creation
			// time is set to the unit's creation time. The visit has to survive the cancel under
			// the setting.
			appt.setGapptUnit(ufv[0].getUfvUnit());
			appt.setGapptCreated(unitCreateTime[0]);
			cancelAppointmentBizRequest(appt);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
			assertNotNull("UFV is purged even though setting is TRUE - aborting test!", ufv[0]);
		}).throwIfError();
		} finally {
			sessionForCpx11().invokeRunnable(() -> setSetting(RoadConfig.RETAIN_UNIT_ON_CANCEL_APPOINTMENT, Boolean.FALSE))
					.throwIfError();
		}
	}

	private FieldChanges getBaseUserInputForExportPreadvise(String inEqId, CarrierVisit inOBCarrierVisit,
			RoutingPoint inPod1) {
		FieldChanges input = new FieldChanges();
		final RoutingPoint[] fcyRp = {null};
		final EquipType[] et = {null};
		final ScopedBizUnit[] line = {null};
		final Facility[] facility = {null};

		sessionForYard1111().invokeRunnable(() -> {
			// The equip type, the line operator and the facility routing point are read in a
			// session. The field changes that follow only need their gkeys.
			et[0] = EquipType.findOrCreateEquipType("2200");
			line[0] = findOrCreateTestScopedBizUnit("POPEYE", BizRoleEnum.LINEOP);
			assertNotNull(line);
			facility[0] = ContextHelper.getThreadFacility();
			assertNotNull(facility[0]);
			fcyRp[0] = facility[0].getFcyRoutingPoint();
		});

		input.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, inEqId);
		input.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, et[0].getEqtypGkey());
		input.setFieldChange(UnitField.UNIT_LINE_OPERATOR, line[0].getBzuGkey());
		input.setFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG, 5555.0);
		// The carrier mode is TRUCK with no carrier id. The outbound vessel visit, the facility's
		// routing point as POL and the given POD1 complete the routing.
		input.setFieldChange(InventoryBizMetafield.PREADV_CARRIER_MODE, LocTypeEnum.TRUCK);
		input.setFieldChange(InventoryBizMetafield.PREADV_CARRIER_ID, null);
		input.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
		input.setFieldChange(OrdersBizMetafield.UNIT_EQO_VESSEL_VISIT, inOBCarrierVisit.getCvGkey());
		input.setFieldChange(UnitField.UNIT_RTG_POL, fcyRp[0].getPointGkey());
		input.setFieldChange(UnitField.UNIT_RTG_POD1, inPod1.getPointGkey());
		return input;
	}

	public BizResponse submit(FieldChanges inInput, String inApiName, UserContext inUserContext) {
		BizRequest request = new BizRequest(inUserContext);
		// The operation has no key and an empty entity name; the API name given by the caller
		// picks the handler.
		CrudOperation crudOperation = new CrudOperation(null, 1, "", inInput, null);
		request.addCrudOperation(crudOperation);
		return CrudDelegate.executeBizRequest(request, inApiName);
	}

	public Serializable extractUfvGkeyFromResponse(BizResponse inBizResponse) {
		Serializable ufvGkey = null;
		QueryResult queryResult = inBizResponse.getQueryResult();
		// the ufv gkey of the last row is taken
		for (int row = queryResult.getFirstResult(); row <= queryResult.getLastResult(); row++) {
			ufvGkey = (Serializable) queryResult.getValue(row, InventoryField.UFV_GKEY);
		}
		assertNotNull(ufvGkey);
		return ufvGkey;
	}

	private Long updateAppointmentForReceive(Long inApptGkey, Long inRuleGkey, Date inNextDay, String inCtrId) {
		FieldChanges updateChanges = new FieldChanges();
		// The rule, the slot start date and the container id go in as field changes. The gkey goes
		// in both as the operation key and as a request parameter.
		updateChanges.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, inRuleGkey);
		updateChanges.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, inNextDay);
		updateChanges.setFieldChange(RoadApptsField.GAPPT_CTR_ID, inCtrId);

		BizRequest updateReq = new BizRequest(getTestUserContextAtYrd1111());
		CrudOperation updateCrud = new CrudOperation(null, 2, "GateAppointment", updateChanges, null);
		updateCrud.setKey(inApptGkey);
		updateReq.setParameter(RoadApptsField.GAPPT_GKEY.getFieldId(), inApptGkey);
		updateReq.addCrudOperation(updateCrud);

		BizResponse updateApptResp = CrudDelegate.executeBizRequest(updateReq, "rodApptSubmitGateAppointment");
		assertTrueResponseSuccess(updateApptResp.getMessageCollector());
		// The created primary key from the response is returned as the appointment's key for the
		// callers' checks.
		return (Long) updateApptResp.getCreatedPrimaryKey();
	}

	private void assertApptNbrAndDateDetailsInUnit(Long inUfvGkey, Long inApptGkey) {
		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
			GateAppointment gappt = GateAppointment.hydrate(inApptGkey);
			// The visit must hold the appointment's number, and its delivery time must equal the
			// start of the appointment's time slot.
			assertEquals("Appointment number is not matched for Unit", ufv.getUfvGapptNbr(), gappt.getApptNbr());
			assertEquals("Appointment Date is not matched for Unit", ufv.getUfvDlvTimeAppntmnt(),
					gappt.getTimeSlot().getAtslotStartDate());
		}).throwIfError();
	}

	private void cancelledAppointment(Long inApptGkey) {
		sessionForYard1111().invokeRunnable(() -> {
			IAppointmentManager appMgr = (IAppointmentManager) Roastery.getBean("appointmentManager");
			GateAppointment gappt = GateAppointment.hydrate(inApptGkey);
			gappt.cancelAppointment("Cancelled");
			// setUp turns APPT_TIME_ON_TV_ATTACH off for the test facility, so under that setup
			// this branch runs and clears the appointment details from the unit with "CANCELED".
			if (!RoadConfig.APPT_TIME_ON_TV_ATTACH.isOn(ContextHelper.getThreadUserContext())) {
				appMgr.updateApptNbrAndDate(gappt.getGapptGkey(), null, false, "CANCELED");
			}
		}).throwIfError();
	}

	private void deleteAppointmentBizRequest(Long inApptGkey) {
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		request.setParameter(RoadApptsField.GAPPT_GKEY.toString(), inApptGkey);
		// Deletion goes through the biz API rodDeleteGateAppointment with only the gkey parameter,
		// and the response's message collector must report success.
		BizResponse response = CrudDelegate.executeBizRequest(request, "rodDeleteGateAppointment");
		assertTrueResponseSuccess(response.getMessageCollector());
	}

    @Nullable
    public ScopedBizUnit createLineOperator(String inLineOperator) {
        // The @Nullable annotation tells callers that the returned unit may be null. The caller in
        // this suite checks it with assertNotNull.
        return findOrCreateTestScopedBizUnit(inLineOperator, BizRoleEnum.LINEOP);
    }

    @Override
    public String getUniqueId(String inCtrId, int inOffset) {
        // Appends the last inOffset digits of the current millisecond count. For example, if the
        // count ends in 98765, "TATU87" with offset 5 becomes "TATU8798765". inOffset must not
        // exceed the number of digits, or substring throws. Two calls in the same millisecond with
        // one prefix give the same id.
        String strToApnd = String.valueOf(System.currentTimeMillis());
        return inCtrId + strToApnd.substring(strToApnd.length() - inOffset, strToApnd.length());//Add last digits of the current time.
    }

    private Date dateBefore(int inDays) {
        // The 1000L makes the product long, so large day counts do not overflow int. For example,
        // dateBefore(16) subtracts 16 * 86,400,000 = 1,382,400,000 ms, while 25 days in int
        // arithmetic would already exceed 2,147,483,647.
        return new Date(ArgoUtils.timeNowMillis() - inDays * 1000L * 60 * 60 * 24);
    }

    private Date dateBefore(Date inDate, int inDays) {
        // Same day arithmetic as above, counted back from a given date instead of from
        // ArgoUtils.timeNowMillis().
        return new Date(inDate.getTime() - inDays * 1000L * 60 * 60 * 24);
    }

    private Date dateBeforeHrs(int inHrs) {
        // Each hour is 3,600,000 ms, again in long arithmetic.
        return new Date(ArgoUtils.timeNowMillis() - inHrs * 1000L * 60 * 60);
    }

    private Date dateBeforeHrs(Date inDate, int inHrs) {
        return new Date(inDate.getTime() - inHrs * 1000L * 60 * 60);
    }

    private Date dateBeforeMins(Date inDate, int inMins) {
        // Each minute is 60,000 ms; for example, 5 minutes back is 300,000 ms earlier.
        return new Date(inDate.getTime() - inMins * 1000L * 60);
    }

    private Date dateBeforeSecs(Date inDate, int inSecs) {
        // Each second is 1,000 ms; 20 seconds back, as used for the transaction creation time, is
        // 20,000 ms earlier.
        return new Date(inDate.getTime() - inSecs * 1000L);
    }

    private Date dateAfter(int inDays) {
        // Moves forward from now by whole days, using the same 86,400,000 ms day in long
        // arithmetic as dateBefore.
        return new Date(ArgoUtils.timeNowMillis() + inDays * 1000L * 60 * 60 * 24);
    }

}
