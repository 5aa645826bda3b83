/*
 * Exercises gate appointment creation, update and validation end to end. Each test builds a quota
 * rule set and rule, finds or creates a gate with an appointment stage, and submits appointments
 * through the CRUD delegate, the appointment facade or a named business request. It then reloads
 * the entities in a fresh persistence session to assert on slot, unit, order, agent and state.
 * Test data is keyed by fixed ids in static constants, so repeated runs find and reuse what
 * earlier runs left. Keys recorded in instance fields are removed by tearDown; other tests clean
 * up in finally blocks or helper purges.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.UserArgoField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DisplayModeEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.Agent;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.argo.variform.DynaForm;
import com.talbero.argo.variform.DynaFormField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.orders.presentation.OrdersDelegate;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadField;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.appointment.AppointmentTestUtils;
import com.talbero.road.business.appointment.IAppointmentFacade;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.appointment.api.IAppointmentManager;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.QuotaRuleTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateStageTranType;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.security.authorization.IPrivilege;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.hibernate.util.EqualsHelper;

import static com.talbero.road.RoadApptsField.ARULE_DLV_CARGO_QUOTA;
import static com.talbero.road.RoadApptsField.ARULE_DLV_FULL_QUOTA;
import static com.talbero.road.RoadApptsField.ARULE_DLV_MTY_QUOTA;
import static com.talbero.road.RoadApptsField.ARULE_EFFECT_END_DATE;
import static com.talbero.road.RoadApptsField.ARULE_EFFECT_START_DATE;
import static com.talbero.road.RoadApptsField.ARULE_INCLUDES_FRIDAY;
import static com.talbero.road.RoadApptsField.ARULE_INCLUDES_MONDAY;
import static com.talbero.road.RoadApptsField.ARULE_INCLUDES_SATURDAY;
import static com.talbero.road.RoadApptsField.ARULE_INCLUDES_SUNDAY;
import static com.talbero.road.RoadApptsField.ARULE_INCLUDES_THURSDAY;
import static com.talbero.road.RoadApptsField.ARULE_INCLUDES_TUESDAY;
import static com.talbero.road.RoadApptsField.ARULE_INCLUDES_WEDNESDAY;
import static com.talbero.road.RoadApptsField.ARULE_RCV_CARGO_QUOTA;
import static com.talbero.road.RoadApptsField.ARULE_RCV_FULL_QUOTA;
import static com.talbero.road.RoadApptsField.ARULE_RCV_MTY_QUOTA;
import static com.talbero.road.RoadApptsField.ARULE_RULE_TYPE;
import static com.talbero.road.RoadApptsField.ARULE_TOTAL_QUOTA;

/**
 * JUnit 3 test case. setUp caches the appointment facade and the yard user context before each
 * test, and tearDown removes the data created under the suite's shared ids afterwards. JUnit 3
 * builds a separate instance for every test method, so the key fields below start out null for
 * each test and only carry what that one test recorded.
 */
public class GateAppointmentSaTestSuite extends BaseArgoTestCase {
	/**
	 * Takes the name of the test method that the JUnit 3 runner will invoke on this instance.
	 */
	public GateAppointmentSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * TestSuite built from a class collects the public void methods whose names begin with test,
	 * creating one instance of this class per method.
	 */
	public static Test suite() {
		return new TestSuite(GateAppointmentSaTestSuite.class);
	}

	/**
	 * Runs the base setup before reading any bean. The facade and user context are kept in fields
	 * for the tests that call submitGateAppointment directly with a BizRequest built on _user.
	 */
	protected void setUp() throws Exception {
		super.setUp();
		_apptFacade = (IAppointmentFacade) Roastery.getBean("appointmentFacade");
		_user = getTestUserContextAtYrd1111();
	}

	/**
	 * Deletes the shared-id test data in four sessions, each closed before the next opens. First
	 * the gate is detached from its rule set and the appointment stage's form keys are gathered.
	 * Then the appointments and the stage are deleted, then the rule set, equipment type, order
	 * and trucking company, and last the forms. Obsoletable deletion is switched off for the whole
	 * run and switched back on in finally, even when a step throws.
	 */
	protected void tearDown() throws Exception {
		super.tearDown();
		// Switched off before any delete is issued, so every carefulDelete and delete below runs
		// with obsoletable deletion disabled.
		HibernateApi.getInstance().setObsoletableDeleteEnabled(false);
		try {
			startHibernateAtYard1111();
			Gate gate = Gate.findGateById(GATE_ID);
			// Form keys are kept as keys, not entities, because the forms are loaded again and
			// deleted only in the last session, after this one has closed.
			List<Serializable> formGkeys = new ArrayList<>();
			Serializable apptStageGkey = null;

			if (gate != null) {
				// Clearing the gate's rule set reference here means the rule set deleted in the
				// third session is no longer pointed at by this gate.
				gate.updateGateApptRuleSet(null);

				GateConfiguration gateConfig = gate.getGateConfig();
				if (gateConfig != null) {
					// The appointment stage is taken out of the configuration's stage set before
					// its transactions are read. Its key is saved so the stage entity itself can
					// be fetched and deleted in the next session.
					Set allStages = gateConfig.getGateConfigStages();
					GateConfigAppointmentStage appointmentStage = gateConfig.getGateAppointmentStage();
					allStages.remove(appointmentStage);
					if (appointmentStage != null) {
						apptStageGkey = appointmentStage.getStageGkey();
						Set transactions = appointmentStage.getStageTransactions();
						// Every transaction type of the appointment stage has a base form; each
						// form key is collected for deletion at the end.
						for (Object transaction : transactions) {
							GateStageTranType tranType = (GateStageTranType) transaction;
							DynaForm form = tranType.getBasetypeForm();
							Serializable formGkey = form.getDformGkey();
							formGkeys.add(formGkey);
						}
					}
				}
			}

			// Closing and reopening the session separates the detach and stage removal from the
			// deletes that follow.
			endHibernate();
			startHibernateAtYard1111();

			GateAppointment appt = null;

			// A key is null when the test never created that appointment. When a key is set, the
			// loaded entity is still checked for null before carefulDelete is called. The same
			// pattern repeats for the second and third keys.
			if (_apptGkey != null) {
				appt = (GateAppointment) _hibernateApi.load(GateAppointment.class, _apptGkey);
				if (appt != null) {
					ArgoUtils.carefulDelete(appt);
				}
			}

			if (_apptGkey2 != null) {
				appt = (GateAppointment) _hibernateApi.load(GateAppointment.class, _apptGkey2);
				if (appt != null) {
					ArgoUtils.carefulDelete(appt);
				}
			}
			if (_apptGkey3 != null) {
				appt = (GateAppointment) _hibernateApi.load(GateAppointment.class, _apptGkey3);
				if (appt != null) {
					ArgoUtils.carefulDelete(appt);
				}
			}

			// The stage is fetched with get by the key saved in the first session and deleted only
			// if it is found.
			if (apptStageGkey != null) {
				GateConfigAppointmentStage apptStage = (GateConfigAppointmentStage) _hibernateApi.get(GateConfigAppointmentStage.class, apptStageGkey);
				if (apptStage != null){
					ArgoUtils.carefulDelete(apptStage);
				}
			}

			endHibernate();

			startHibernateAtYard1111();

			// The rule set is looked up by the shared fixed id, so a rule set left by any test
			// that used RULE_SET_ID is removed here.
			AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);

			if (ruleSet != null) {
				AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSet.getArulesetGkey(),RULE_ID_1);
				// Any gate still referencing the rule set is found by query, cleared, saved and
				// flushed, so that reference is written out before the rule set itself is deleted.
				Gate ruleGate = findGateByRuleSet(ruleSet);
				if (ruleGate != null) {
					ruleGate.updateGateApptRuleSet(null);
					_hibernateApi.save(ruleGate);
					_hibernateApi.flush();
				}
				ArgoUtils.carefulDelete(ruleSet);
			}

			// The equipment type, order and trucking company are removed only when present.
			// _orderGkey is null when no test created an order, or when
			// testOrderReferenceByAppointments has already deleted its booking and cleared the
			// key.
			EquipType equipType = EquipType.findEquipType(EQTYP_ID);
			if (equipType != null) {
				ArgoUtils.carefulDelete(equipType);
			}

			if (_orderGkey != null) {
				Object order = _hibernateApi.load(EquipmentOrder.class, _orderGkey);
				ArgoUtils.carefulDelete(order);
			}

			TruckingCompany truckComp = TruckingCompany.findTruckingCompany(TRUCKING_COMPANY_ID);
			if (truckComp != null) {
				ArgoUtils.carefulDelete(truckComp);
			}


			endHibernate();

			startHibernateAtYard1111();

			// Forms go last, in their own session, after the stage whose transaction types pointed
			// at them has been deleted in an earlier session.
			for (int i = 0; i < formGkeys.size(); i++) {
				Serializable gkey = formGkeys.get(i);
				DynaForm form = (DynaForm) _hibernateApi.load(DynaForm.class, gkey);
				ArgoUtils.carefulDelete(form);
			}

			endHibernate();

		} finally {
			// Restores obsoletable deletion whatever happened above, so later tests run with the
			// normal setting.
			HibernateApi.getInstance().setObsoletableDeleteEnabled(true);
		}
	}

	/**
	 * Builds a domain query on Gate filtered by the appointment rule set field equal to the rule
	 * set's key. getUniqueEntityByDomainQuery is used, so the query expects at most one gate to
	 * hold a given rule set.
	 */
	private Gate findGateByRuleSet(AppointmentQuotaRuleSet inRuleSet){
		DomainQuery dq = QueryUtils.createDomainQuery("Gate").addDqPredicate(
				PredicateFactory.eq(RoadField.GATE_APPT_RULE_SET, inRuleSet.getArulesetGkey()));
		return (Gate)HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
	}


	/**
	 * Creates three appointments in the same time slot: the first two by rule and slot dates,
	 * the third by the slot gkey of the first one.
	 */
	public void testCreateApptNewSlot() {
		// All of the setup below runs in one session that is closed before the first create
		// request.
		startHibernateAtYard1111();

        // Effective range of the rule: 2007-01-01 00:00 to 2007-01-29 00:00 in the yard user's
        // time zone. The end date is taken from the same calendar after changing only DATE from 1
        // to 29.
        Calendar calendar = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
		calendar.set(Calendar.YEAR, 2007);
		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		Date effectStartDate = calendar.getTime();
		calendar.set(Calendar.DATE, 29);
		Date effectEndDate = calendar.getTime();

		// Rule start and end times are built on 1970-01-01, at 09:00 and 11:00; only the hour
		// differs between them.
		Calendar time = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
		time.set(Calendar.YEAR, 1970);
		time.set(Calendar.MONTH, Calendar.JANUARY);
		time.set(Calendar.DATE, 1);
		time.set(Calendar.HOUR_OF_DAY, 9);
		time.set(Calendar.MINUTE, 0);
		time.set(Calendar.MILLISECOND, 0);
		time.set(Calendar.SECOND, 0);
		Date startTimeDate = time.getTime();
		time.set(Calendar.HOUR_OF_DAY, 11);
		Date endTimeDate = time.getTime();

		// Requested date 2007-01-15 14:30, which lies inside the effective range set above.
		Calendar requestedDate = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
		requestedDate.set(Calendar.YEAR, 2007);
		requestedDate.set(Calendar.MONTH, Calendar.JANUARY);
		requestedDate.set(Calendar.DATE, 15);
		requestedDate.set(Calendar.HOUR_OF_DAY, 14);
		requestedDate.set(Calendar.MINUTE, 30);
		requestedDate.set(Calendar.MILLISECOND, 0);
		requestedDate.set(Calendar.SECOND, 0);

		// findOrCreate reuses a rule set and rule left by an earlier run with the same ids.
		// Effective dates and the full-delivery quota of 10 are set afterwards, so a reused rule
		// gets the same values as a fresh one. The update call persists these field changes.
		AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Created in GateAppointmentSaTestSuite");
		AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, RULE_ID_1, "Created in GateAppointmentSaTestSuite", startTimeDate, endTimeDate,new Long(15), new Long(60), new Long (0), null);
		rule.setFieldValue(ARULE_EFFECT_START_DATE, effectStartDate);
		rule.setFieldValue(ARULE_EFFECT_END_DATE, effectEndDate);
		rule.setFieldValue(ARULE_DLV_FULL_QUOTA, new Long(10));
		Roastery.getHibernateApi().update(rule);
		// The rule key is sent with the create request and later compared with the rule of the
		// slot the appointment lands in.
		Serializable ruleGkey = rule.getAruleGkey();

		// The slot the appointment is expected to occupy: 2007-01-15 09:00 to 09:59. These dates
		// are both sent in the request and asserted on the stored slot.
		Calendar expectedDate = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
		expectedDate.set(Calendar.YEAR, 2007);
		expectedDate.set(Calendar.MONTH, Calendar.JANUARY);
		expectedDate.set(Calendar.DATE, 15);
		expectedDate.set(Calendar.HOUR_OF_DAY, 9);
		expectedDate.set(Calendar.MINUTE, 0);
		expectedDate.set(Calendar.MILLISECOND, 0);
		expectedDate.set(Calendar.SECOND, 0);
		Date expectedStartDate = expectedDate.getTime();
		expectedDate.set(Calendar.MINUTE, 59);
		Date expectedEndDate = expectedDate.getTime();

		endHibernate();

		startHibernateAtYard1111();

		quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
		// Finds or creates the GAP_GATE gate with an appointment stage and attaches the freshly
		// reloaded rule set. Only the gate key leaves the session, for use in the request.
		Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, GATE_ID, APPT_STAGE_ID,THIS_TEST_NAME);
		Long gateGkey2 = gate.getGateGkey();

		// The session is closed before the delegate call, and the request carries only keys and
		// plain values, not entities from this session.
		endHibernate();

		// Gate, PUE transaction, requested date, rule key and slot start and end make up the
		// request. The three metafields ask the create to find or build the slot from the rule and
		// the dates.
		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(RoadApptsField.GAPPT_GATE, gateGkey2);
		changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.PUE);
		changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, requestedDate.getTime());
		changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, ruleGkey);
		changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, expectedStartDate);
		changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, expectedEndDate);
		// A null key makes requestCreate create a new GateAppointment from the field changes.
		BizResponse br = _delegate.requestCreate(getTestUserContextAtYrd1111(), "GateAppointment", null, changes);
		assertTrueResponseSuccess("No exception expected", br);

		// Recorded so tearDown deletes the appointment whether or not the later assertions pass.
		_apptGkey = br.getCreatedPrimaryKey();

		// confirm the appointment has been created properly
		startHibernateAtYard1111();

		// Reloaded in a new session, so the assertions see what the create stored rather than
		// anything cached by the setup session.
		GateAppointment appointment = (GateAppointment) _hibernateApi.load(GateAppointment.class, _apptGkey);
		Long apptNbr = appointment.getGapptNbr();
		assertNotNull("No appointment id", apptNbr);
		assertEquals("Wrong gate", gateGkey2, appointment.getGapptGate().getGateGkey());
		AppointmentTimeSlot slot = appointment.getGapptTimeSlot();
		Serializable slotGkey = slot.getAtslotGkey();
		assertNotNull("No slot associated", slot);
		assertEquals("Wrong slot start time", expectedStartDate, slot.getAtslotStartDate());
		assertEquals("Wrong slot end time", expectedEndDate, slot.getAtslotEndDate());
		assertEquals("Wrong slot rule", ruleGkey, slot.getAtslotQuotaRule().getAruleGkey());
		// A PUE appointment is expected to land in a slot whose general transaction type is DF.
		assertEquals("Wrong slot transtype", GeneralTransactionTypeEnum.DF, slot.getAtslotTransactionType());

		endHibernate();

		// The same change set is sent again. The second appointment must land in the very same
		// slot, with the same slot key, and get a higher appointment number than the first.
		br = _delegate.requestCreate(getTestUserContextAtYrd1111(), "GateAppointment", null, changes);
		assertTrueResponseSuccess("No exception expected", br);

		_apptGkey2 = br.getCreatedPrimaryKey();

		// confirm the appointment has been created properly
		startHibernateAtYard1111();

		appointment = (GateAppointment) _hibernateApi.load(GateAppointment.class, _apptGkey2);
		Long apptNbr2 = appointment.getGapptNbr();
		assertNotNull("No appointment id", apptNbr2);
		assertTrue("appointment id is not bigger than previous one", apptNbr < apptNbr2);
		assertEquals("Wrong gate", gateGkey2, appointment.getGapptGate().getGateGkey());
		slot = appointment.getGapptTimeSlot();
		assertEquals("Wrong slot gkey", slotGkey, slot.getAtslotGkey());

		endHibernate();

		// The rule key and slot dates are cleared and the slot key is given instead, so the third
		// create must find the slot directly by its key. It must land in that slot with a number
		// above the second appointment's.
		changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, null);
		changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, null);
		changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, null);
		changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey);
		br = _delegate.requestCreate(getTestUserContextAtYrd1111(), "GateAppointment", null, changes);
		assertTrueResponseSuccess("No exception expected", br);

		_apptGkey3 = br.getCreatedPrimaryKey();

		// confirm the appointment has been created properly
		startHibernateAtYard1111();

		appointment = (GateAppointment) _hibernateApi.load(GateAppointment.class, _apptGkey3);
		Long apptNbr3 = appointment.getGapptNbr();
		assertNotNull("No appointment id", apptNbr3);
		assertTrue("appointment id is not bigger than previous one", apptNbr2 < apptNbr3);
		assertEquals("Wrong gate", gateGkey2, appointment.getGapptGate().getGateGkey());
		slot = appointment.getGapptTimeSlot();
		assertEquals("Wrong slot gkey", slotGkey, slot.getAtslotGkey());

		endHibernate();
	}

	/**
	 * Runs the same three-appointment flow as testCreateApptNewSlot for a PUB appointment, with
	 * every persistence step inside sessionForYard1111 callbacks. Single-element final arrays
	 * carry values out of the anonymous callbacks, because a Java inner class can only capture
	 * effectively final locals; it can still write into their elements.
	 */
	public void testCreateApptNewSlotPUB() {
		final AppointmentQuotaRuleSet[] quotaRuleSet = new AppointmentQuotaRuleSet[1];
		final Calendar[] requestedDate = new Calendar[1];
		final Serializable[] ruleGkey = new Serializable[1];
		final Date[] expectedStartDate = new Date[1];
		final Date[] expectedEndDate = new Date[1];
		final Serializable[] gateGkey = new Serializable[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Calendar calendar = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
				calendar.set(Calendar.YEAR, 2007);
				calendar.set(Calendar.MONTH, Calendar.JANUARY);
				calendar.set(Calendar.DATE, 1);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				calendar.set(Calendar.SECOND, 0);
				Date effectStartDate = calendar.getTime();
				calendar.set(Calendar.DATE, 29);
				Date effectEndDate = calendar.getTime();

				Calendar time = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
				time.set(Calendar.YEAR, 1970);
				time.set(Calendar.MONTH, Calendar.JANUARY);
				time.set(Calendar.DATE, 1);
				time.set(Calendar.HOUR_OF_DAY, 9);
				time.set(Calendar.MINUTE, 0);
				time.set(Calendar.MILLISECOND, 0);
				time.set(Calendar.SECOND, 0);
				Date startTimeDate = time.getTime();
				time.set(Calendar.HOUR_OF_DAY, 11);
				Date endTimeDate = time.getTime();

				// The requested date is stored in the holder array so it can be read after the
				// callback returns.
				requestedDate[0] = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
				requestedDate[0].set(Calendar.YEAR, 2007);
				requestedDate[0].set(Calendar.MONTH, Calendar.JANUARY);
				requestedDate[0].set(Calendar.DATE, 15);
				requestedDate[0].set(Calendar.HOUR_OF_DAY, 14);
				requestedDate[0].set(Calendar.MINUTE, 30);
				requestedDate[0].set(Calendar.MILLISECOND, 0);
				requestedDate[0].set(Calendar.SECOND, 0);

				quotaRuleSet[0] = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Created in GateAppointmentSaTestSuite");
				AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet[0], RULE_ID_1, "Created in GateAppointmentSaTestSuite", startTimeDate, endTimeDate,new Long(15), new Long(60), new Long (0), null);
				rule.setFieldValue(ARULE_EFFECT_START_DATE, effectStartDate);
				rule.setFieldValue(ARULE_EFFECT_END_DATE, effectEndDate);
				// Sets the cargo delivery quota to 10 rather than the full one. The slot created
				// for the PUB appointment below is asserted to be DB.
				rule.setFieldValue(ARULE_DLV_CARGO_QUOTA, new Long(10));
				Roastery.getHibernateApi().update(rule);
				ruleGkey[0] = rule.getAruleGkey();

				Calendar expectedDate = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
				expectedDate.set(Calendar.YEAR, 2007);
				expectedDate.set(Calendar.MONTH, Calendar.JANUARY);
				expectedDate.set(Calendar.DATE, 15);
				expectedDate.set(Calendar.HOUR_OF_DAY, 9);
				expectedDate.set(Calendar.MINUTE, 0);
				expectedDate.set(Calendar.MILLISECOND, 0);
				expectedDate.set(Calendar.SECOND, 0);
				expectedStartDate[0] = expectedDate.getTime();
				expectedDate.set(Calendar.MINUTE, 59);
				expectedEndDate[0] = expectedDate.getTime();
			}
		});
		// A second callback sets up the gate, so it reads the rule set through a new lookup rather
		// than the entity from the first callback.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				quotaRuleSet[0] = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
				Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet[0], GATE_ID, APPT_STAGE_ID,THIS_TEST_NAME);
				gateGkey[0] = gate.getGateGkey();
			}
		});



		// Built outside any callback from the values the callbacks stored in the holder arrays.
		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(RoadApptsField.GAPPT_GATE, gateGkey[0]);
		changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.PUB);
		changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, requestedDate[0].getTime());
		changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, ruleGkey[0]);
		changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, expectedStartDate[0]);
		changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, expectedEndDate[0]);
		BizResponse br = _delegate.requestCreate(getTestUserContextAtYrd1111(), "GateAppointment", null, changes);
		assertTrueResponseSuccess("No exception expected", br);

		_apptGkey = br.getCreatedPrimaryKey();

		final GateAppointment[] appointment = new GateAppointment[1];
		final Long[] apptNbr = new Long[1];
		final AppointmentTimeSlot[] slot = new AppointmentTimeSlot[1];
		final Serializable[] slotGkey = new Serializable[1];

		// The appointment, its number and its slot key are captured in arrays so the later
		// callbacks can compare the second and third appointments against them.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				appointment[0] = (GateAppointment) _hibernateApi.load(GateAppointment.class, _apptGkey);
				apptNbr[0] = appointment[0].getGapptNbr();
				assertNotNull("No appointment id", apptNbr[0]);
				assertEquals("Wrong gate", gateGkey[0], appointment[0].getGapptGate().getGateGkey());
				slot[0] = appointment[0].getGapptTimeSlot();
				slotGkey[0] = slot[0].getAtslotGkey();
				assertNotNull("No slot associated", slot[0]);
				assertEquals("Wrong slot start time", expectedStartDate[0], slot[0].getAtslotStartDate());
				assertEquals("Wrong slot end time", expectedEndDate[0], slot[0].getAtslotEndDate());
				assertEquals("Wrong slot rule", ruleGkey[0], slot[0].getAtslotQuotaRule().getAruleGkey());
				// A PUB appointment is expected to land in a DB slot.
				assertEquals("Wrong slot transtype", GeneralTransactionTypeEnum.DB, slot[0].getAtslotTransactionType());
			}
		});

		// Resubmits identical changes; the second appointment must share the first one's slot key
		// and have a higher number.
		br = _delegate.requestCreate(getTestUserContextAtYrd1111(), "GateAppointment", null, changes);
		assertTrueResponseSuccess("No exception expected", br);

		_apptGkey2 = br.getCreatedPrimaryKey();

		final Long[] apptNbr2 = new Long[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				appointment[0] = (GateAppointment) _hibernateApi.load(GateAppointment.class, _apptGkey2);
				apptNbr2[0] = appointment[0].getGapptNbr();
				assertNotNull("No appointment id", apptNbr2[0]);
				assertTrue("appointment id is not bigger than previous one", apptNbr[0] < apptNbr2[0]);
				assertEquals("Wrong gate", gateGkey[0], appointment[0].getGapptGate().getGateGkey());
				slot[0] = appointment[0].getGapptTimeSlot();
				assertEquals("Wrong slot gkey", slotGkey[0], slot[0].getAtslotGkey());
			}
		});

		// Switches from rule-and-dates to a direct slot key for the third create, which must reuse
		// the same slot.
		changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, null);
		changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, null);
		changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, null);
		changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[0]);
		br = _delegate.requestCreate(getTestUserContextAtYrd1111(), "GateAppointment", null, changes);
		assertTrueResponseSuccess("No exception expected", br);

		_apptGkey3 = br.getCreatedPrimaryKey();

		// confirm the appointment has been created properly
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				appointment[0] = (GateAppointment) _hibernateApi.load(GateAppointment.class, _apptGkey3);
				Long apptNbr3 = appointment[0].getGapptNbr();
				assertNotNull("No appointment id", apptNbr3);
				assertTrue("appointment id is not bigger than previous one", apptNbr2[0] < apptNbr3);
				assertEquals("Wrong gate", gateGkey[0], appointment[0].getGapptGate().getGateGkey());
				slot[0] = appointment[0].getGapptTimeSlot();
				assertEquals("Wrong slot gkey", slotGkey[0], slot[0].getAtslotGkey());
			}
		});
    }

	/**
	 * Runs the same flow for a DOB appointment, whose slot is asserted to be RB. The rule gets a
	 * cargo receive quota of 10. The gate comes from getApptGateGkey, built from the classpath
	 * configuration with the suite rule set attached, instead of the GAP_GATE gate.
	 */
	public void testCreateApptNewSlotDOB() {

		final Calendar[] requestedDate = new Calendar[1];

		final Serializable[] ruleGkey = new Serializable[1];
		final Date[] expectedStartDate = new Date[1];
		final Date[] expectedEndDate = new Date[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Calendar calendar = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
				calendar.set(Calendar.YEAR, 2007);
				calendar.set(Calendar.MONTH, Calendar.JANUARY);
				calendar.set(Calendar.DATE, 1);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				calendar.set(Calendar.SECOND, 0);
				Date effectStartDate = calendar.getTime();
				calendar.set(Calendar.DATE, 29);
				Date effectEndDate = calendar.getTime();

				Calendar time = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
				time.set(Calendar.YEAR, 1970);
				time.set(Calendar.MONTH, Calendar.JANUARY);
				time.set(Calendar.DATE, 1);
				time.set(Calendar.HOUR_OF_DAY, 9);
				time.set(Calendar.MINUTE, 0);
				time.set(Calendar.MILLISECOND, 0);
				time.set(Calendar.SECOND, 0);
				Date startTimeDate = time.getTime();
				time.set(Calendar.HOUR_OF_DAY, 11);
				Date endTimeDate = time.getTime();

				requestedDate[0] = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
				requestedDate[0].set(Calendar.YEAR, 2007);
				requestedDate[0].set(Calendar.MONTH, Calendar.JANUARY);
				requestedDate[0].set(Calendar.DATE, 15);
				requestedDate[0].set(Calendar.HOUR_OF_DAY, 14);
				requestedDate[0].set(Calendar.MINUTE, 30);
				requestedDate[0].set(Calendar.MILLISECOND, 0);
				requestedDate[0].set(Calendar.SECOND, 0);

				AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Created in GateAppointmentSaTestSuite");
				AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, RULE_ID_1, "Created in GateAppointmentSaTestSuite", startTimeDate, endTimeDate,new Long(15), new Long(60), new Long (0), null);
				rule.setFieldValue(ARULE_EFFECT_START_DATE, effectStartDate);
				rule.setFieldValue(ARULE_EFFECT_END_DATE, effectEndDate);
				// Cargo receive quota of 10, the quota side that this drop-off appointment draws
				// on.
				rule.setFieldValue(ARULE_RCV_CARGO_QUOTA, new Long(10));
				Roastery.getHibernateApi().update(rule);
				ruleGkey[0] = rule.getAruleGkey();

				Calendar expectedDate = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
				expectedDate.set(Calendar.YEAR, 2007);
				expectedDate.set(Calendar.MONTH, Calendar.JANUARY);
				expectedDate.set(Calendar.DATE, 15);
				expectedDate.set(Calendar.HOUR_OF_DAY, 9);
				expectedDate.set(Calendar.MINUTE, 0);
				expectedDate.set(Calendar.MILLISECOND, 0);
				expectedDate.set(Calendar.SECOND, 0);
				expectedStartDate[0] = expectedDate.getTime();
				expectedDate.set(Calendar.MINUTE, 59);
				expectedEndDate[0] = expectedDate.getTime();

			}
		});
		// getApptGateGkey opens its own session callback and returns the key as Serializable. It
		// is cast to Long here because the assertions compare it with getGateGkey, which returns a
		// Long.
		final Long[] gateGkey = new Long[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				gateGkey[0] = (Long)getApptGateGkey();
			}
		});

		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(RoadApptsField.GAPPT_GATE, gateGkey[0]);
		changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.DOB);
		changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, requestedDate[0].getTime());
		changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, ruleGkey[0]);
		changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, expectedStartDate[0]);
		changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, expectedEndDate[0]);
		BizResponse br = _delegate.requestCreate(getTestUserContextAtYrd1111(), "GateAppointment", null, changes);
		assertTrueResponseSuccess("No exception expected", br);

		_apptGkey = br.getCreatedPrimaryKey();

		// confirm the appointment has been created properly
		final GateAppointment[] appointment = new GateAppointment[1];
		final Long[] apptNbr = new Long[1];
		final AppointmentTimeSlot[] slot = new AppointmentTimeSlot[1];
		final Serializable[] slotGkey = new Serializable[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				appointment[0] = (GateAppointment) _hibernateApi.load(GateAppointment.class, _apptGkey);
				apptNbr[0] = appointment[0].getGapptNbr();
				assertNotNull("No appointment id", apptNbr[0]);
				assertEquals("Wrong gate", gateGkey[0], appointment[0].getGapptGate().getGateGkey());
				slot[0] = appointment[0].getGapptTimeSlot();
				slotGkey[0] = slot[0].getAtslotGkey();
				assertNotNull("No slot associated", slot[0]);
				assertEquals("Wrong slot start time", expectedStartDate[0], slot[0].getAtslotStartDate());
				assertEquals("Wrong slot end time", expectedEndDate[0], slot[0].getAtslotEndDate());
				assertEquals("Wrong slot rule", ruleGkey[0], slot[0].getAtslotQuotaRule().getAruleGkey());
				// A DOB appointment is expected to land in an RB slot.
				assertEquals("Wrong slot transtype", GeneralTransactionTypeEnum.RB, slot[0].getAtslotTransactionType());
			}
		});


		// Second identical create; it must reuse the first slot and get a higher number.
		br = _delegate.requestCreate(getTestUserContextAtYrd1111(), "GateAppointment", null, changes);
		assertTrueResponseSuccess("No exception expected", br);

		_apptGkey2 = br.getCreatedPrimaryKey();

		final Long[] apptNbr2 = new Long[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				appointment[0] = (GateAppointment) _hibernateApi.load(GateAppointment.class, _apptGkey2);
				apptNbr2[0] = appointment[0].getGapptNbr();
				assertNotNull("No appointment id", apptNbr2[0]);
				assertTrue("appointment id is not bigger than previous one", apptNbr[0] < apptNbr2[0]);
				assertEquals("Wrong gate", gateGkey[0], appointment[0].getGapptGate().getGateGkey());
				slot[0] = appointment[0].getGapptTimeSlot();
				assertEquals("Wrong slot gkey", slotGkey[0], slot[0].getAtslotGkey());
			}
		});

		// Third create by slot key only, expected to land in the same slot as the first two.
		changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, null);
		changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, null);
		changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, null);
		changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[0]);
		br = _delegate.requestCreate(getTestUserContextAtYrd1111(), "GateAppointment", null, changes);
		assertTrueResponseSuccess("No exception expected", br);

		_apptGkey3 = br.getCreatedPrimaryKey();

		// confirm the appointment has been created properly
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				appointment[0] = (GateAppointment) _hibernateApi.load(GateAppointment.class, _apptGkey3);
				Long apptNbr3 = appointment[0].getGapptNbr();
				assertNotNull("No appointment id", apptNbr3);
				assertTrue("appointment id is not bigger than previous one", apptNbr2[0] < apptNbr3);
				assertEquals("Wrong gate", gateGkey[0], appointment[0].getGapptGate().getGateGkey());
				slot[0] = appointment[0].getGapptTimeSlot();
				assertEquals("Wrong slot gkey", slotGkey[0], slot[0].getAtslotGkey());
			}
		});

    }

	/**
	 * Checks which configurable appointment fields a create keeps, depending on the fields of the
	 * DE transaction form on the gate's appointment stage. With no form fields, every configurable
	 * field must come back null. With only the line operator field on the form, only the line
	 * operator is kept. Once every configurable field is added as editable and required, all of
	 * them are kept.
	 */
	public void donottestCreateApptClearFields() {
		startHibernateAtYard1111();

        Calendar calendar = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
		calendar.set(Calendar.YEAR, 2007);
		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		Date effectStartDate = calendar.getTime();
		calendar.set(Calendar.DATE, 29);
		Date effectEndDate = calendar.getTime();

		Calendar time = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
		time.set(Calendar.YEAR, 1970);
		time.set(Calendar.MONTH, Calendar.JANUARY);
		time.set(Calendar.DATE, 1);
		time.set(Calendar.HOUR_OF_DAY, 9);
		time.set(Calendar.MINUTE, 0);
		time.set(Calendar.MILLISECOND, 0);
		time.set(Calendar.SECOND, 0);
		Date startTimeDate = time.getTime();
		time.set(Calendar.HOUR_OF_DAY, 11);
		Date endTimeDate = time.getTime();

		Calendar requestedDate = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
		requestedDate.set(Calendar.YEAR, 2007);
		requestedDate.set(Calendar.MONTH, Calendar.JANUARY);
		requestedDate.set(Calendar.DATE, 15);
		requestedDate.set(Calendar.HOUR_OF_DAY, 14);
		requestedDate.set(Calendar.MINUTE, 30);
		requestedDate.set(Calendar.MILLISECOND, 0);
		requestedDate.set(Calendar.SECOND, 0);

		AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Created in GateAppointmentSaTestSuite");
		AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, RULE_ID_1, "Created in GateAppointmentSaTestSuite", startTimeDate, endTimeDate,new Long(15), new Long(60), new Long (0), null);
		rule.setFieldValue(ARULE_EFFECT_START_DATE, effectStartDate);
		rule.setFieldValue(ARULE_EFFECT_END_DATE, effectEndDate);
		rule.setFieldValue(ARULE_DLV_FULL_QUOTA, new Long(10));
		Roastery.getHibernateApi().update(rule);
		Serializable ruleGkey = rule.getAruleGkey();

		Calendar expectedDate = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
		expectedDate.set(Calendar.YEAR, 2007);
		expectedDate.set(Calendar.MONTH, Calendar.JANUARY);
		expectedDate.set(Calendar.DATE, 15);
		expectedDate.set(Calendar.HOUR_OF_DAY, 9);
		expectedDate.set(Calendar.MINUTE, 0);
		expectedDate.set(Calendar.MILLISECOND, 0);
		expectedDate.set(Calendar.SECOND, 0);
		Date expectedStartDate = expectedDate.getTime();
		expectedDate.set(Calendar.MINUTE, 59);
		Date expectedEndDate = expectedDate.getTime();

		// The order is created in this setup session. Its key goes into _orderGkey so tearDown
		// deletes it.
		EquipmentOrder order = createTestOrderWithItem();
		_orderGkey = order.getEqboGkey();

		endHibernate();

		startHibernateAtYard1111();

		quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
		Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, GATE_ID, APPT_STAGE_ID,THIS_TEST_NAME);
		Long gateGkey2 = gate.getGateGkey();

		// eqo and eqboi
		order = (EquipmentOrder)_hibernateApi.load(EquipmentOrder.class, _orderGkey);
		Set items = order.getEqboOrderItems();
		// createTestOrderWithItem adds exactly one item, so the first element of the item set is
		// that item.
		EqBaseOrderItem item = (EqBaseOrderItem) items.iterator().next();
		Serializable itemGkey = item.getEqboiGkey();


		// The equipment type and trucking company use the fixed ids that tearDown looks up and
		// deletes.
		EquipType equipType = EquipType.findOrCreateEquipType(EQTYP_ID);
		TruckingCompany truckingComp = TruckingCompany.findOrCreateTruckingCompany(TRUCKING_COMPANY_ID);

		UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");

		Unit unit = null;
		try {
			// Creates the container and an incoming road unit for it on the generic truck visit. A
			// BizViolation here turns into a test failure, so unit is non-null afterwards.
			Container ctr = Container.findOrCreateContainer("GAP_TEST", "2200", DataSourceEnum.TESTING);
			UnitFacilityVisit ufv = unitMgr.findOrCreateIncomingRoadUnit(getFcy111(), CarrierVisit.getGenericTruckVisit(getCpx11()), ctr);
			unit = ufv.getUfvUnit();
		} catch (BizViolation inBizViolation) {
			fail("could not create test container or unit");
		}

		// Only the line operator's key is kept, because the session closes before the request is
		// built.
		ScopedBizUnit testLineOp1 = getTestLineOp1();
		Serializable lineOpGkey = (testLineOp1).getBzuGkey();


		endHibernate();

		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(RoadApptsField.GAPPT_GATE, gateGkey2);
		changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.PUE);
		changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, requestedDate.getTime());
		changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, ruleGkey);
		changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, expectedStartDate);
		changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, expectedEndDate);

		// set non standard fields - so that the template has them
		changes.setFieldChange(RoadApptsField.GAPPT_CHASSIS_ACCESSORY_ID,"CHASSIS_ACC");
		changes.setFieldChange(RoadApptsField.GAPPT_CTR_ACCESSORY_ID, "CTR_ACC");
		// The equipment types are passed as the entity loaded in the closed session, while the
		// line operator, order, item, trucking company and unit are passed as keys.
		changes.setFieldChange(RoadApptsField.GAPPT_CHASSIS_EQUIP_TYPE, equipType);
		changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, equipType);
		changes.setFieldChange(RoadApptsField.GAPPT_CHASSIS_ID, "CHASSIS");
		changes.setFieldChange(RoadApptsField.GAPPT_CTR_GROSS_WEIGHT, new Double(23456));
		changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, "CONTAINER");
		changes.setFieldChange(RoadApptsField.GAPPT_CTR_SEAL_NBR1, "1");
		changes.setFieldChange(RoadApptsField.GAPPT_CTR_SEAL_NBR2, "2");
		changes.setFieldChange(RoadApptsField.GAPPT_CTR_SEAL_NBR3, "3");
		changes.setFieldChange(RoadApptsField.GAPPT_CTR_SEAL_NBR4, "4");
		changes.setFieldChange(RoadApptsField.GAPPT_FREIGHT_KIND, FreightKindEnum.BBK);
		changes.setFieldChange(RoadApptsField.GAPPT_LINE_OPERATOR, lineOpGkey);
		changes.setFieldChange(RoadApptsField.GAPPT_ORDER, _orderGkey);
		changes.setFieldChange(RoadApptsField.GAPPT_ORDER_ITEM, itemGkey);
		changes.setFieldChange(RoadApptsField.GAPPT_TRUCKING_COMPANY, truckingComp.getBzuGkey());
		changes.setFieldChange(RoadApptsField.GAPPT_UNIT, unit.getUnitGkey());
		changes.setFieldChange(RoadApptsField.GAPPT_IMPORT_RELEASE_NBR, "123");
		changes.setFieldChange(RoadApptsField.GAPPT_NOTES, "TEST");


		BizResponse br = _delegate.requestCreate(getTestUserContextAtYrd1111(), "GateAppointment", null, changes);
		assertTrueResponseSuccess("No exception expected", br);

		_apptGkey = br.getCreatedPrimaryKey();

		// confirm the appointment has been created properly
		startHibernateAtYard1111();

		GateAppointment appointment = (GateAppointment) _hibernateApi.load(GateAppointment.class, _apptGkey);
		Long apptNbr = appointment.getGapptNbr();
		assertNotNull("No appointment id", apptNbr);
		assertEquals("Wrong gate", gateGkey2, appointment.getGapptGate().getGateGkey());
		AppointmentTimeSlot slot = appointment.getGapptTimeSlot();
		Serializable slotGkey = slot.getAtslotGkey();
		assertNotNull("No slot associated", slot);
		assertEquals("Wrong slot start time", expectedStartDate, slot.getAtslotStartDate());
		assertEquals("Wrong slot end time", expectedEndDate, slot.getAtslotEndDate());
		assertEquals("Wrong slot rule", ruleGkey, slot.getAtslotQuotaRule().getAruleGkey());
		assertEquals("Wrong slot transtype", GeneralTransactionTypeEnum.DF, slot.getAtslotTransactionType());

		// The manager supplies the list of appointment fields that form configuration can switch
		// on, and the loops below check every one of them.
		IAppointmentManager apptMgr = (IAppointmentManager) Roastery.getBean("appointmentManager");
		MetafieldIdList dynamicFields = apptMgr.getConfigurableAppointmentFields();

		// have to check the fields to see whether they were stored
		for (int i = 0; i < dynamicFields.getSize(); i++) {
			// With the DE form holding no fields yet, every configurable field of the first
			// appointment must read back null, even though the changes carried a value for each.
			MetafieldId id = dynamicFields.get(i);
			assertNull("Field is not null: " + id.getFieldId(), appointment.getField(id));
		}

		// The DE transaction form on the gate's appointment stage. The fields added to it decide
		// what the next creates keep, and tearDown deletes this form by key.
		GateConfiguration gateConfig = Gate.findGateConfigForGateGkey(gateGkey2);
		GateConfigAppointmentStage appointmentStage = gateConfig.getGateAppointmentStage();
		GateStageTranType tranType = appointmentStage.getTranTypeById(TranSubTypeEnum.DE.getKey());
		DynaForm dynaForm = tranType.getBasetypeForm();

		// add lineoperator to dynaform - only field that should work
		DynaFormField tranField = new DynaFormField();
		// Adds the line operator as an editable, required form field and saves it before the
		// session closes, so the next create sees it.
		tranField.setDfieldId(RoadApptsField.GAPPT_LINE_OPERATOR.getFieldId());
		tranField.setDfieldMode(DisplayModeEnum.EDITABLE);
		tranField.setDfieldRequired(Boolean.TRUE);
		tranField.setDfieldForm(dynaForm);
		_hibernateApi.save(tranField);

		endHibernate();

		// Second create with the same changes, after the form has gained the line operator field.
		br = _delegate.requestCreate(getTestUserContextAtYrd1111(), "GateAppointment", null, changes);
		assertTrueResponseSuccess("No exception expected", br);

		_apptGkey2 = br.getCreatedPrimaryKey();

		// confirm the appointment has been created properly
		startHibernateAtYard1111();

		appointment = (GateAppointment) _hibernateApi.load(GateAppointment.class, _apptGkey2);
		Long apptNbr2 = appointment.getGapptNbr();
		assertNotNull("No appointment id", apptNbr2);
		assertEquals("Wrong gate", gateGkey2, appointment.getGapptGate().getGateGkey());
		slot = appointment.getGapptTimeSlot();
		slotGkey = slot.getAtslotGkey();
		assertNotNull("No slot associated", slot);
		assertEquals("Wrong slot start time", expectedStartDate, slot.getAtslotStartDate());
		assertEquals("Wrong slot end time", expectedEndDate, slot.getAtslotEndDate());
		assertEquals("Wrong slot rule", ruleGkey, slot.getAtslotQuotaRule().getAruleGkey());
		assertEquals("Wrong slot transtype", GeneralTransactionTypeEnum.DF, slot.getAtslotTransactionType());

		// have to check the fields to see whether they were stored
		for (int i = 0; i < dynamicFields.getSize(); i++) {
			MetafieldId id = dynamicFields.get(i);
			// Only the line operator may be stored now. It comes back as a business unit whose key
			// must equal the key that was submitted.
			if (!RoadApptsField.GAPPT_LINE_OPERATOR.equals(id)) {
				assertNull("Field is not null: " + id.getFieldId(), appointment.getField(id));
			} else {
				assertEquals("Wrong line operator for dynaform with lop field", lineOpGkey, ((ScopedBizUnit) appointment.getField(id)).getBzuGkey());
			}
		}

		// Adds every configurable field to the same form as editable and required, so the third
		// create must keep a non-null value for each of them.
		for (int i = 0; i < dynamicFields.getSize(); i++) {
			MetafieldId id = dynamicFields.get(i);

			// add the field as editable and required
			tranField = new DynaFormField();
			tranField.setDfieldId(id.getFieldId());
			tranField.setDfieldMode(DisplayModeEnum.EDITABLE);
			tranField.setDfieldRequired(Boolean.TRUE);
			tranField.setDfieldForm(dynaForm);
			_hibernateApi.save(tranField);
		}

		endHibernate();

		// Third create with unchanged field values; only the form configuration has changed since
		// the last one.
		br = _delegate.requestCreate(getTestUserContextAtYrd1111(), "GateAppointment", null, changes);
		assertTrueResponseSuccess("No exception expected", br);

		_apptGkey3 = br.getCreatedPrimaryKey();

		// confirm the appointment has been created properly
		startHibernateAtYard1111();

		appointment = (GateAppointment) _hibernateApi.load(GateAppointment.class, _apptGkey3);
		Long apptNbr3 = appointment.getGapptNbr();
		assertNotNull("No appointment id", apptNbr3);
		assertEquals("Wrong gate", gateGkey2, appointment.getGapptGate().getGateGkey());
		slot = appointment.getGapptTimeSlot();
		slotGkey = slot.getAtslotGkey();
		assertNotNull("No slot associated", slot);
		assertEquals("Wrong slot start time", expectedStartDate, slot.getAtslotStartDate());
		assertEquals("Wrong slot end time", expectedEndDate, slot.getAtslotEndDate());
		assertEquals("Wrong slot rule", ruleGkey, slot.getAtslotQuotaRule().getAruleGkey());
		assertEquals("Wrong slot transtype", GeneralTransactionTypeEnum.DF, slot.getAtslotTransactionType());

		// have to check the fields to see whether they were stored
		for (int i = 0; i < dynamicFields.getSize(); i++) {
			MetafieldId id = dynamicFields.get(i);
			assertNotNull("Field should not be null: " + id.getFieldId(), appointment.getField(id));
		}


		endHibernate();

    }

	/**
	 * Sets the full-delivery quota of the rule to 1. The first PUE appointment fills the 09:00
	 * slot, and a second identical request must fail with ERROR_SLOT_QUOTA_REACHED at SEVERE
	 * level. An edit of the first appointment must still succeed, so the quota check does not
	 * block changes to an appointment that already holds its place.
	 */
	public void testValidateSlotQuotaReached() {
		startHibernateAtYard1111();

        Calendar calendar = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
		calendar.set(Calendar.YEAR, 2007);
		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		Date effectStartDate = calendar.getTime();
		calendar.set(Calendar.DATE, 29);
		Date effectEndDate = calendar.getTime();

		Calendar time = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
		time.set(Calendar.YEAR, 1970);
		time.set(Calendar.MONTH, Calendar.JANUARY);
		time.set(Calendar.DATE, 1);
		time.set(Calendar.HOUR_OF_DAY, 9);
		time.set(Calendar.MINUTE, 0);
		time.set(Calendar.MILLISECOND, 0);
		time.set(Calendar.SECOND, 0);
		Date startTimeDate = time.getTime();
		time.set(Calendar.HOUR_OF_DAY, 11);
		Date endTimeDate = time.getTime();

		Calendar requestedDate = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
		requestedDate.set(Calendar.YEAR, 2007);
		requestedDate.set(Calendar.MONTH, Calendar.JANUARY);
		requestedDate.set(Calendar.DATE, 15);
		requestedDate.set(Calendar.HOUR_OF_DAY, 14);
		requestedDate.set(Calendar.MINUTE, 30);
		requestedDate.set(Calendar.MILLISECOND, 0);
		requestedDate.set(Calendar.SECOND, 0);

		AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Created in GateAppointmentSaTestSuite");
		AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, RULE_ID_1, "Created in GateAppointmentSaTestSuite", startTimeDate, endTimeDate,new Long(15), new Long(60), new Long (0), null);
		rule.setFieldValue(ARULE_EFFECT_START_DATE, effectStartDate);
		rule.setFieldValue(ARULE_EFFECT_END_DATE, effectEndDate);
		// Quota of 1: one appointment fills the slot, which is exactly what the second request
		// runs into.
		rule.setFieldValue(ARULE_DLV_FULL_QUOTA, new Long(1));
		Roastery.getHibernateApi().update(rule);
		Serializable ruleGkey = rule.getAruleGkey();

		Calendar expectedDate = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
		expectedDate.set(Calendar.YEAR, 2007);
		expectedDate.set(Calendar.MONTH, Calendar.JANUARY);
		expectedDate.set(Calendar.DATE, 15);
		expectedDate.set(Calendar.HOUR_OF_DAY, 9);
		expectedDate.set(Calendar.MINUTE, 0);
		expectedDate.set(Calendar.MILLISECOND, 0);
		expectedDate.set(Calendar.SECOND, 0);
		Date expectedStartDate = expectedDate.getTime();
		expectedDate.set(Calendar.MINUTE, 59);
		Date expectedEndDate = expectedDate.getTime();

		endHibernate();

		startHibernateAtYard1111();

		quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
		Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, GATE_ID, APPT_STAGE_ID,THIS_TEST_NAME);
		Long gateGkey2 = gate.getGateGkey();

		endHibernate();

		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(RoadApptsField.GAPPT_GATE, gateGkey2);
		changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.PUE);
		changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, requestedDate.getTime());
		changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, ruleGkey);
		changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, expectedStartDate);
		changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, expectedEndDate);
		BizResponse br = _delegate.requestCreate(getTestUserContextAtYrd1111(), "GateAppointment", null, changes);
		assertTrueResponseSuccess("No exception expected", br);

		_apptGkey = br.getCreatedPrimaryKey();

		// Same changes as the first create; with the quota already used, this response is expected
		// to hold the quota error.
		br = _delegate.requestCreate(getTestUserContextAtYrd1111(), "GateAppointment", null, changes);

		assertTrue("Exception expected due to reached quota",
		           br.containsMessageLevel(MessageLevel.SEVERE));

		assertResponseFailed(br, RoadApptsPropertyKeys.ERROR_SLOT_QUOTA_REACHED);

		// The key from the failed response is still recorded, so tearDown removes an appointment
		// if one was created after all.
		_apptGkey2 = br.getCreatedPrimaryKey();

		// try update of field of created appointment
		startHibernateAtYard1111();

		GateAppointment appointment = (GateAppointment) _hibernateApi.load(GateAppointment.class, _apptGkey);

		// Changes only the first seal number directly on the entity and updates it, without going
		// through the delegate. Any exception fails the test.
		appointment.setFieldValue(RoadApptsField.GAPPT_CTR_SEAL_NBR1,"1");
		try {
			_hibernateApi.update(appointment);
		} catch (Exception e) {
			fail("no exception expected when updating a field of an existing appointment" + e.toString());
		}

		endHibernate();
	}

		/**
         * Tries to create a third specific appointment while quota should be 2 (2 items already exist for that)
         */
	public void testValidateTotalSlotQuotaReached() {

		final Long[] gateGkey = new Long[]{null};
		final String user1 = "USER12";
		final String user2 = "USER22";
		final UserContext[] userContext = new UserContext[]{null, null};
		final Serializable[] roleGkey = new Serializable[]{null};
		final TruckingCompany[] company = new TruckingCompany[]{null,null};
		// Year, month and day are read from the calendar returned by getDate(0,0,0,0), and the
		// requested date and slot dates below are built from them.
		final Calendar currentDate = getDate(0,0,0,0);
		final int year = currentDate.get(Calendar.YEAR);
		final int month = currentDate.get(Calendar.MONTH);
		final int day = currentDate.get(Calendar.DAY_OF_MONTH);
		final Date requestedDate = getDate(day,20,30,0,0).getTime();

		final Date startTimeDate = getDate(1970,0,1,20,0,0);
		final Date endTimeDate = getDate(year + 1, month, 15,20,59,0);

		final Serializable[] ruleGkey = {null};

		// Four holder slots are reserved for appointment keys, and the finally block walks all of
		// them.
		final Serializable[] apptGkey = new Serializable[4];
		final String ctrId = "NIVU121212";
		final Long[] lineGkey = new Long[1];
		final AppointmentQuotaRule[] rules = new AppointmentQuotaRule[]{null};
		final Long[] slotGkey = new Long[]{null,null,null};

		try {
			sessionForYard1111().invokeRunnable(()->{
				final Date effectStartDate = getDate(year, Calendar.JANUARY, 1,0,0,0);
				final Date effectEndDate = getDate(year + 1, Calendar.JANUARY, 1,0,0,0);
				AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Created in GateAppointmentSaTestSuite");
				AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, RULE_ID_1, "Created in GateAppointmentSaTestSuite", startTimeDate, endTimeDate,new Long(15), new Long(60), new Long (0), null);
				// The rule covers every weekday and is of DATE type. It is effective from 1
				// January of the current year to 1 January of the next.
				rule.setFieldValue(ARULE_INCLUDES_MONDAY, Boolean.TRUE);
				rule.setFieldValue(ARULE_INCLUDES_TUESDAY, Boolean.TRUE);
				rule.setFieldValue(ARULE_INCLUDES_WEDNESDAY, Boolean.TRUE);
				rule.setFieldValue(ARULE_INCLUDES_THURSDAY, Boolean.TRUE);
				rule.setFieldValue(ARULE_INCLUDES_FRIDAY, Boolean.TRUE);
				rule.setFieldValue(ARULE_INCLUDES_SATURDAY, Boolean.TRUE);
				rule.setFieldValue(ARULE_INCLUDES_SUNDAY, Boolean.TRUE);
				rule.setFieldValue(ARULE_RULE_TYPE, QuotaRuleTypeEnum.DATE);

				rule.setFieldValue(ARULE_EFFECT_START_DATE, effectStartDate);
				rule.setFieldValue(ARULE_EFFECT_END_DATE, effectEndDate);
				// Per-type quotas: empty delivery 3, full receive 1, empty receive 3, with a total
				// of 2. The empty-delivery quota alone would allow more appointments, so the third
				// request below can only be refused by the total.
				rule.setFieldValue(ARULE_DLV_MTY_QUOTA, new Long(3));
				rule.setFieldValue(ARULE_RCV_FULL_QUOTA, new Long(1));
				rule.setFieldValue(ARULE_RCV_MTY_QUOTA, new Long(3));
				rule.setFieldValue(ARULE_TOTAL_QUOTA, new Long(2));
				Roastery.getHibernateApi().update(rule);
				ruleGkey[0] = rule.getAruleGkey();
				rules[0] = rule;
			}).throwIfError();

			sessionForYard1111().invokeRunnable(()->{
				AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
				Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, GATE_ID, APPT_STAGE_ID, THIS_TEST_NAME);
				gateGkey[0] = gate.getGateGkey();
				assertNotNull("gate is null", gateGkey[0]);
				company[0] = TruckingCompany.findOrCreateTruckingCompany("ATOC1");
				assertNotNull("Trucking company atoc should not be null", company[0]);
				company[1] = TruckingCompany.findOrCreateTruckingCompany("GTOC1");
				assertNotNull("Trucking company gtoc should not be null", company[1]);
			}).throwIfError();

			// A role with add, delete, edit and view appointment privileges. Both users get it,
			// each tied to a different trucking company.
			roleGkey[0] = createRoleAndPrivilegs("REGISTER", new IPrivilege[]{ArgoPrivs.APPOINTMENT_ADD, ArgoPrivs.APPOINTMENT_DELETE, ArgoPrivs.APPOINTMENT_EDIT, ArgoPrivs.APPOINTMENT_VIEW});
			assertNotNull("Role should not be null", roleGkey[0]);

			userContext[0] = createUser(user1, roleGkey[0], company[0]);
			userContext[1] = createUser(user2, roleGkey[0], company[1]);

			// Confirms the first user and its company link were stored before that user submits
			// anything.
			sessionForYard1111().invokeRunnable(() -> {
				// check the user and its company can be read
				ArgoUser user = ArgoUser.findArgoUser(user1);
				assertNotNull("User should not be null", user);
				assertNotNull("Comapny should not be null", user.getArgouserCompanyBizUnit());
			}).throwIfError();

			Date expectedStartDate = getDate(year, month, day, 20, 0, 0);
			Date expectedEndDate = getDate(year, month, day, 20, 59, 0);

			// Both slots are created up front for the same start and end: DM for the empty pickups
			// and RF for the drop-off. The requests then refer to them by key.
			sessionForYard1111().invokeRunnable(() -> {
				//Create a delivery slot and a receival slot.
				AppointmentTimeSlot slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.DM, expectedEndDate);
				slotGkey[0] = slot.getAtslotGkey();
				slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.RF, expectedEndDate);
				slotGkey[1] = slot.getAtslotGkey();
			}).throwIfError();

			// First appointment: PUM by the first user for the first company, in the DM slot given
			// by key. The rule and slot-date metafields are null so only the slot key decides the
			// slot.
			FieldChanges changes = new FieldChanges();
			changes.setFieldChange(RoadApptsField.GAPPT_GATE, gateGkey[0]);
			changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.PUM);
			changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, requestedDate);
			changes.setFieldChange(RoadApptsField.GAPPT_TRUCKING_COMPANY, company[0]);
			changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, null);
			changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, null);
			changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, null);
			changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[0]);

			//Create appointment
			BizResponse br = _delegate.requestCreate(userContext[0], "GateAppointment", null, changes);
			assertTrueResponseSuccess("No exception expected", br);
			apptGkey[0] = (Serializable) br.getCreatedPrimaryKey();

			// The NIV line and the container are created before the DOE request that names them.
			sessionForYard1111().invokeRunnable(()->{
				LineOperator niv = LineOperator.findOrCreateLineOperator(LINE_NIV);
				lineGkey[0] = niv.getBzuGkey();
				findOrCreateTestContainer(ctrId, EQTYP_2200);
			}).throwIfError();

			// The same change set is reused for the second appointment: DOE with the container,
			// line and second company, in the RF slot, submitted by the second user.
			changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.DOE);
			changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId);
			changes.setFieldChange(RoadApptsField.GAPPT_LINE_OPERATOR, lineGkey[0]);
			changes.setFieldChange(RoadApptsField.GAPPT_TRUCKING_COMPANY, company[1]);
			changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[1]);

			//Create appointment
			br = _delegate.requestCreate(userContext[1], "GateAppointment", null, changes);
			assertTrueResponseSuccess("No exception expected", br);
			apptGkey[1] = (Serializable)br.getCreatedPrimaryKey();

			// A fresh change set identical to the first request. With one DM and one RF
			// appointment already using the total quota of 2, the DM slot still has two of its own
			// 3 left, so the refusal must come from the total:
			// ERROR_TOTAL_APPOINTMENT_QUOTA_REACHED.
			changes = new FieldChanges();
			changes.setFieldChange(RoadApptsField.GAPPT_GATE, gateGkey[0]);
			changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.PUM);
			changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, requestedDate);
			changes.setFieldChange(RoadApptsField.GAPPT_TRUCKING_COMPANY, company[0]);
			changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, null);
			changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, null);
			changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, null);
			changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[0]);

			//Create appointment
			br = _delegate.requestCreate(userContext[0], "GateAppointment", null, changes);
			// Stored before the assertions so the finally block deletes it if the create went
			// through.
			apptGkey[2] = (Serializable)br.getCreatedPrimaryKey();

			assertTrue("Exception expected due to reached quota",
			           br.containsMessageLevel(MessageLevel.SEVERE));

			assertResponseFailed(br, RoadApptsPropertyKeys.ERROR_TOTAL_APPOINTMENT_QUOTA_REACHED);
		} finally {
			// Runs in its own session whether or not the assertions passed, deleting every
			// appointment whose key was recorded in the holder array.
			sessionForYard1111().invokeRunnable(() -> {
				for (Serializable gkey : apptGkey) {
					GateAppointment gAppt = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, gkey);
					if (gAppt != null) {
						_hibernateApi.delete(gAppt, true);
					}
				}
			}).throwIfError();

		}
	}

	/**
	 * Checks when an appointment gets linked to a unit for its container. An export unit
	 * preadvised and still inbound is linked to a DOE appointment. A yard export unit is not
	 * linked, and a yard import unit is linked to a PUI appointment. Changing the container id
	 * moves the link to the new container's unit, and clearing the id removes the link. Each step
	 * runs in its own session and purges what it created.
	 */
	public void testUnitReferenceInGateAppt() {

		final String ctrId = "MAHU8473012";
		final String newCtrId = "NEWU3234445";
		final String carrierId = "VES009";
		final String ruleSetId = "MAHRULESET999";
		final String ruleId = "MAHRULEID999";

		startHibernateAtYard1111();

		// Shared helpers give an effective range of 2009-01-01 to 2009-01-29, a rule window of
		// 09:00 to 11:00, a request at 2009-01-15 14:30 and an expected slot of 09:00 to 09:59
		// that day.
		Calendar calendar = getCalForEffectStartDate();
		Date effectStartDate = calendar.getTime();
		calendar.set(Calendar.DATE, 29);
		Date effectEndDate = calendar.getTime();

		Calendar time = getCalForStartDate();
		Date startTimeDate = time.getTime();
		time.set(Calendar.HOUR_OF_DAY, 11);
		Date endTimeDate = time.getTime();

		Calendar requestedDate = getCalForRequestedDate();

		Calendar expectedDate = getCalForExpectedDate();
		Date expectedStartDate = expectedDate.getTime();
		expectedDate.set(Calendar.MINUTE, 59);
		Date expectedEndDate = expectedDate.getTime();

		endHibernate();

		startHibernateAtYard1111();

		// Its own rule set and rule ids, with full receive and full delivery quotas of 3 each, so
		// the three appointments below fit.
		AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(ruleSetId, "Created in GateAppointmentSaTestSuite");
		AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, ruleId, "Created in GateAppointmentSaTestSuite", startTimeDate, endTimeDate,Long.valueOf(15), Long.valueOf(60), Long.valueOf(0), null);
		rule.setFieldValue(ARULE_EFFECT_START_DATE, effectStartDate);
		rule.setFieldValue(ARULE_EFFECT_END_DATE, effectEndDate);
		rule.setFieldValue(ARULE_RCV_FULL_QUOTA, new Long(3));
		rule.setFieldValue(ARULE_DLV_FULL_QUOTA, new Long(3));

		Roastery.getHibernateApi().update(rule);
		Serializable ruleGkey = rule.getAruleGkey();

		endHibernate();

		startHibernateAtYard1111();

		quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
		Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, GATE_ID, APPT_STAGE_ID,THIS_TEST_NAME);
		Long gateGkey = gate.getGateGkey();

		endHibernate();

		startHibernateAtYard1111();

		// Units left by earlier runs for either container are purged first, so only units made in
		// this test can be linked.
		purgeUnits(ctrId, ContextHelper.getThreadComplex());
		purgeUnits(newCtrId, ContextHelper.getThreadComplex());

		endHibernate();

		startHibernateAtYard1111();

		// need vessel and equip type and line
		final UnitManager unitMgr = (UnitManager)Roastery.getBean("unitManager");
		Facility fcy = ContextHelper.getThreadFacility();
		Complex cpx = fcy.getFcyComplex();
		// Vessel visit, equipment type and line are created here and reloaded by key in the next
		// session before use.
		CarrierVisit obCv = CarrierVisit.findOrCreateVesselVisit(fcy, carrierId);
		Long obCvGkey = obCv.getCvGkey();
		EquipType eqType = EquipType.findOrCreateEquipType("2000");
		ScopedBizUnit lop = LineOperator.findOrCreateLineOperator(LINE_MAH);

		endHibernate();

		Long unit1Gkey = null;

		startHibernateAtYard1111();

		try {
			fcy = ContextHelper.getThreadFacility();
			cpx = fcy.getFcyComplex();
			// Entities from the previous session are rehydrated or reloaded by primary key before
			// being passed to the unit manager.
			obCv = (CarrierVisit)CarrierVisit.hydrate(obCv.getPrimaryKey());

			eqType = (EquipType) HibernateApi.getInstance().load(EquipType.class, eqType.getPrimaryKey());
			lop = (ScopedBizUnit) ScopedBizUnit.hydrate(lop.getPrimaryKey());
			// An export FCL unit preadvised on the generic truck visit inbound and the vessel
			// visit outbound. It must be in the S20_INBOUND transit state and active.
			UnitFacilityVisit ufv = unitMgr.findOrCreatePreadvisedUnit(fcy, ctrId, eqType, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, lop, CarrierVisit.getGenericTruckVisit(cpx), obCv, DataSourceEnum.TESTING, null);
			assertNotNull(ufv);
			assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv.getUfvTransitState());

			Unit unit = ufv.getUfvUnit();
			assertEquals(UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());

			unit1Gkey = unit.getUnitGkey();

		} catch (BizViolation inBizViolation) {
			fail("could not create test container or unit");
		}

		endHibernate();

		startHibernateAtYard1111();

		// DOE appointment for the container, with the rule and slot dates from the helpers.
		FieldChanges changes = constructGateAppointmentFcs(gateGkey, ctrId, TruckerFriendlyTranSubTypeEnum.DOE, requestedDate.getTime(), ruleGkey, expectedStartDate, expectedEndDate);

		// The facade takes the request and fills the response passed in. A BizViolation it throws
		// fails the test.
		BizRequest req = new BizRequest(_user);
		CrudOperation crud = new CrudOperation( null, 1, "GateAppointment",changes,null);
		req.addCrudOperation(crud);
		BizResponse response = new BizResponse();

		try {
			_apptFacade.submitGateAppointment(req, response);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertTrueResponseSuccess("No exception expected", response);

		Serializable dropOffApptGkey = response.getCreatedPrimaryKey();

		endHibernate();

		startHibernateAtYard1111();

		GateAppointment gAppt = (GateAppointment) _hibernateApi.load(GateAppointment.class, dropOffApptGkey);

		Unit unit1 = null;

		unit1 = Unit.hydrate(unit1Gkey);
		// The created appointment must reference the preadvised unit.
		assertEquals(unit1, gAppt.getGapptUnit());

		// clean up
		purgeAppointmentAndUnit(unit1Gkey, gAppt.getGapptNbr());

		endHibernate();

		// create a yard unit with export category

		Long unit2Gkey = null;

		startHibernateAtYard1111();

		try {
			fcy = ContextHelper.getThreadFacility();
			// A yard-born unit for the same container at position E01A.3 with the vessel visit
			// outbound. It is set active, must be in S40_YARD, and its category is set to export.
			Equipment equip = Container.findOrCreateContainer(ctrId, DataSourceEnum.TESTING);
			UnitFacilityVisit ufv = unitMgr.createYardBornUnit(fcy, equip, "E01A.3", null);
			assertNotNull(ufv);

			obCvGkey = obCv.getCvGkey();
			ufv.setUfvObCv(obCvGkey);
			ufv.setFieldValue(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE);
			_hibernateApi.saveOrUpdate(ufv);
			assertEquals(UfvTransitStateEnum.S40_YARD, ufv.getUfvTransitState());

			Unit unit = ufv.getUfvUnit();
			assertEquals(UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());

			unit.setFieldValue(UnitField.UNIT_CATEGORY,UnitCategoryEnum.EXPORT);
			unit2Gkey = unit.getUnitGkey();

		} catch (BizViolation inBizViolation) {
			fail("could not create test container or unit");
		}

		endHibernate();

		startHibernateAtYard1111();

		FieldChanges changes1 = constructGateAppointmentFcs(gateGkey, ctrId, TruckerFriendlyTranSubTypeEnum.DOE, requestedDate.getTime(), ruleGkey, expectedStartDate, expectedEndDate);

		BizRequest req1 = new BizRequest(_user);
		CrudOperation crud1 = new CrudOperation(null, 1, "GateAppointment",changes1,null);
		req1.addCrudOperation(crud1);
		BizResponse response1 = new BizResponse();

		try {
			_apptFacade.submitGateAppointment(req1, response1);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertTrueResponseSuccess("No exception expected", response1);

		dropOffApptGkey = response1.getCreatedPrimaryKey();

		endHibernate();

		startHibernateAtYard1111();

		gAppt = (GateAppointment) _hibernateApi.load(GateAppointment.class, dropOffApptGkey);

		// A DOE appointment for a container whose export unit is already in the yard must have no
		// unit.
		assertNull(gAppt.getGapptUnit());

		// clean up
		purgeAppointmentAndUnit(unit2Gkey, gAppt.getGapptNbr());

		endHibernate();

		// create another unit - import yard unit

		Long unit3Gkey = null;

		startHibernateAtYard1111();

		try {
			fcy = ContextHelper.getThreadFacility();
			Equipment equip = Container.findOrCreateContainer(ctrId, DataSourceEnum.TESTING);
			// An import yard unit for the same container at position E01B.4. Its actual inbound
			// visit is the vessel visit, loaded by the key saved earlier.
			UnitFacilityVisit ufv = unitMgr.createYardBornUnit(fcy, equip, "E01B.4", null);
			assertNotNull(ufv);

			CarrierVisit ibCv = (CarrierVisit) _hibernateApi.load(CarrierVisit.class, obCvGkey);

			ufv.setFieldValue(UnitField.UFV_ACTUAL_IB_CV, ibCv);
			ufv.setFieldValue(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE);
			_hibernateApi.saveOrUpdate(ufv);
			assertEquals(UfvTransitStateEnum.S40_YARD, ufv.getUfvTransitState());

			Unit unit = ufv.getUfvUnit();
			assertEquals(UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());

			unit.setFieldValue(UnitField.UNIT_CATEGORY,UnitCategoryEnum.IMPORT);
			unit3Gkey = unit.getUnitGkey();

		} catch (BizViolation inBizViolation) {
			fail("could not create test container or unit");
		}

		endHibernate();

		startHibernateAtYard1111();

		FieldChanges changes2 = constructGateAppointmentFcs(gateGkey, ctrId, TruckerFriendlyTranSubTypeEnum.PUI, requestedDate.getTime(), ruleGkey, expectedStartDate, expectedEndDate);

		BizRequest req2 = new BizRequest(_user);
		CrudOperation crud2 = new CrudOperation(null, 1, "GateAppointment",changes2,null);
		req2.addCrudOperation(crud2);
		BizResponse response2 = new BizResponse();

		try {
			_apptFacade.submitGateAppointment(req2, response2);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertTrueResponseSuccess("No exception expected", response2);

		Serializable pickUpApptGkey = response2.getCreatedPrimaryKey();

		endHibernate();

		startHibernateAtYard1111();

		GateAppointment gAppt2 = (GateAppointment) _hibernateApi.load(GateAppointment.class, pickUpApptGkey);
		Unit unit3 = null;

		unit3 = Unit.hydrate(unit3Gkey);
		// A PUI appointment must link to the import yard unit.
		assertEquals(unit3, gAppt2.getGapptUnit());

		endHibernate();

		// create another import yard unit with a new container and attach it to the appointment

		Long unit4Gkey = null;

		startHibernateAtYard1111();

		try {
			fcy = ContextHelper.getThreadFacility();
			// A second import yard unit, for the new container at position E01C.2. The pickup
			// appointment is later pointed at this container.
			Equipment equip = Container.findOrCreateContainer(newCtrId, DataSourceEnum.TESTING);
			UnitFacilityVisit ufv = unitMgr.createYardBornUnit(fcy, equip, "E01C.2", null);
			assertNotNull(ufv);

			CarrierVisit ibCv = (CarrierVisit) _hibernateApi.load(CarrierVisit.class, obCvGkey);

			ufv.setFieldValue(UnitField.UFV_ACTUAL_IB_CV, ibCv);
			ufv.setFieldValue(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE);
			_hibernateApi.saveOrUpdate(ufv);
			assertEquals(UfvTransitStateEnum.S40_YARD, ufv.getUfvTransitState());

			Unit unit = ufv.getUfvUnit();
			assertEquals(UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());

			unit.setFieldValue(UnitField.UNIT_CATEGORY,UnitCategoryEnum.IMPORT);
			unit4Gkey = unit.getUnitGkey();

		} catch (BizViolation inBizViolation) {
			fail("could not create test container or unit");
		}

		endHibernate();

		startHibernateAtYard1111();

		// The update changes only the container id. The appointment key goes both into the CRUD
		// operation and into the GAPPT_GKEY request parameter.
		FieldChanges changes3 = new FieldChanges();
		changes3.setFieldChange(RoadApptsField.GAPPT_CTR_ID, newCtrId);

		BizRequest req3 = new BizRequest(_user);
		CrudOperation crud3 = new CrudOperation(pickUpApptGkey,2,"GateAppointment",changes3,null);
		req3.addCrudOperation(crud3);
		req3.setParameter(RoadApptsField.GAPPT_GKEY.getFieldId(), pickUpApptGkey);
		BizResponse response3 = new BizResponse();

		try {
			_apptFacade.submitGateAppointment(req3, response3);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertTrueResponseSuccess("No exception expected", response3);

		endHibernate();

		startHibernateAtYard1111();

		GateAppointment gAppt3 = (GateAppointment) _hibernateApi.load(GateAppointment.class, pickUpApptGkey);
		Unit unit4 = Unit.hydrate(unit4Gkey);

		assertNotNull(unit4);
		// After the id change, the appointment must reference the new container's unit.
		assertEquals(unit4, gAppt3.getGapptUnit());

		endHibernate();

		// Clear the ID and Verify Unit disassociate

		FieldChanges changes4 = new FieldChanges();
		// A null container id is sent as the only change.
		changes4.setFieldChange(RoadApptsField.GAPPT_CTR_ID, null);

		startHibernateAtYard1111();

		final BizRequest req4 = new BizRequest(_user);
		final CrudOperation crud4 = new CrudOperation(pickUpApptGkey,2,"GateAppointment",changes4,null);
		req4.addCrudOperation(crud4);
		req4.setParameter(RoadApptsField.GAPPT_GKEY.getFieldId(), pickUpApptGkey);
		BizResponse response4 = new BizResponse();

		try {
			_apptFacade.submitGateAppointment(req4, response4);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertTrueResponseSuccess("No exception expected", response4);

		endHibernate();

		startHibernateAtYard1111();

		GateAppointment gAppt4 = (GateAppointment) _hibernateApi.load(GateAppointment.class, pickUpApptGkey);

		// With the container id cleared, the appointment must have no unit.
		assertNull(gAppt4.getGapptUnit());

		// clean up
		purgeAppointmentAndUnit(unit4Gkey, gAppt4.getGapptNbr());

		endHibernate();

	}

	/**
	 * Checks that a transship unit changed to export absorbs the unit that a DOE appointment built
	 * for the same container. Gate tasks on the RE transaction create a container and a preadvised
	 * visit on submit, giving the appointment its own unit. After the category change only one
	 * unit remains, it carries that unit's inbound visit and position, and the appointment points
	 * at the original unit's key.
	 */
	public void testMergeMeaselyUnitIbVisitToExportUnit() {

		final String ctrId = "MSAU1273631";
		final String carrierId = "VES009";
		final String ruleSetId = "MAHRULESET999";
		final String ruleId = "MAHRULEID999";
		final String bkg = "BKG12947";
		final Long[] ufvGkey = new Long[1];

		Long gateGkey = null;

		// Cleaning up the unit if it was used in earlier test executions.
		startHibernateAtYard1111();
		// Units left by earlier runs are purged first, because the final assertion counts units
		// for this container.
		purgeUnits(ctrId ,ContextHelper.getThreadComplex());
		endHibernate();

		startHibernateAtYard1111();

		Calendar calendar = getCalForEffectStartDate();
		Date effectStartDate = calendar.getTime();
		calendar.set(Calendar.DATE, 29);
		Date effectEndDate = calendar.getTime();

		Calendar time = getCalForStartDate();
		Date startTimeDate = time.getTime();
		time.set(Calendar.HOUR_OF_DAY, 11);
		Date endTimeDate = time.getTime();

		Calendar requestedDate = getCalForRequestedDate();

		Calendar expectedDate = getCalForExpectedDate();
		Date expectedStartDate = expectedDate.getTime();
		expectedDate.set(Calendar.MINUTE, 59);
		Date expectedEndDate = expectedDate.getTime();

		endHibernate();

		startHibernateAtYard1111();

		// Its own rule set and rule with full receive and delivery quotas of 30.
		AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(ruleSetId, "Created in GateAppointmentSaTestSuite");
		AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, ruleId, "Created in GateAppointmentSaTestSuite", startTimeDate, endTimeDate,Long.valueOf(15), Long.valueOf(60), Long.valueOf(0), null);
		rule.setFieldValue(ARULE_EFFECT_START_DATE, effectStartDate);
		rule.setFieldValue(ARULE_EFFECT_END_DATE, effectEndDate);
		rule.setFieldValue(ARULE_RCV_FULL_QUOTA, new Long(30));
		rule.setFieldValue(ARULE_DLV_FULL_QUOTA, new Long(30));

		Roastery.getHibernateApi().update(rule);
		Serializable ruleGkey = rule.getAruleGkey();

		endHibernate();

		startHibernateAtYard1111();

		quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
		Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, GATE_ID, APPT_STAGE_ID,THIS_TEST_NAME);
		gateGkey = gate.getGateGkey();
		endHibernate();

		startHibernateAtYard1111();
		gate  = (Gate)HibernateApi.getInstance().load(Gate.class,gateGkey);
		// Adds the container-creation and preadvised-visit tasks to the RE transaction of the
		// appointment stage, both run on submit.
		RoadTestUtils.includeApptTask(gate, false, APPT_STAGE_ID, TranSubTypeEnum.RE, "CreateNewContainer", (String[][])null, GateTaskTimingEnum.ON_SUBMIT);
		RoadTestUtils.includeApptTask(gate, false, APPT_STAGE_ID, TranSubTypeEnum.RE, "CreateContainerPreadvisedVisit", (String[][])null, GateTaskTimingEnum.ON_SUBMIT);
		gateGkey = gate.getGateGkey();
		endHibernate();

		startHibernateAtYard1111();

		UnitManager unitMgr = (UnitManager)Roastery.getBean("unitManager");
		Facility fcy = ContextHelper.getThreadFacility();
		assertNotNull(fcy);

		Complex cpx = fcy.getFcyComplex();
		CarrierVisit obCv = CarrierVisit.findOrCreateVesselVisit(fcy, carrierId);
		obCv.getCvGkey();
		EquipType eqType = EquipType.findOrCreateEquipType("2000");
		ScopedBizUnit lop = LineOperator.findOrCreateLineOperator(LINE_MAH);

		endHibernate();

		Long unit1Gkey = null;

		startHibernateAtYard1111();

		try {
			fcy = ContextHelper.getThreadFacility();
			assertNotNull(fcy);
			cpx = fcy.getFcyComplex();
			obCv = (CarrierVisit)CarrierVisit.hydrate(obCv.getPrimaryKey());

			eqType = (EquipType) HibernateApi.getInstance().load(EquipType.class, eqType.getPrimaryKey());
			lop = (ScopedBizUnit) ScopedBizUnit.hydrate(lop.getPrimaryKey());
			// A transship FCL unit preadvised on the generic vessel visit inbound and the vessel
			// visit outbound. Its visit key is saved for the later category change.
			UnitFacilityVisit ufv = unitMgr.findOrCreatePreadvisedUnit(fcy, ctrId, eqType, UnitCategoryEnum.TRANSSHIP, FreightKindEnum.FCL, lop,CarrierVisit.getGenericVesselVisit(cpx), obCv, DataSourceEnum.TESTING, null);
			assertNotNull(ufv);
			assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv.getUfvTransitState());

			ufvGkey[0] = ufv.getUfvGkey();
			Unit unit = ufv.getUfvUnit();
			assertEquals(UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());

			unit1Gkey = unit.getUnitGkey();

		} catch (BizViolation inBizViolation) {
			fail("could not create test container or unit");
		}

		endHibernate();

		// need booking, equipment line is available
		final Serializable[] bkgGkey = new Serializable[1];
		final Serializable[] eqTypeGkey = new Serializable[1];
		startHibernateAtYard1111();

		try {
			// A booking for the line and vessel visit, from the facility's routing point to
			// getRoutingPoint3, with an item of 99 for the equipment type.
			Booking booking =  Booking.findOrCreateBooking(bkg, lop, obCv, FreightKindEnum.FCL, obCv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), null);
			bkgGkey[0] = booking.getEqboGkey();
			findOrCreateEquipmentOrderItem(booking, 99L, eqType);
			assertNotNull("Booking not found", bkg);
		} catch (BizViolation inBizViolation) {
			failOnException("While creating Booking", inBizViolation);
		}

		endHibernate();

		startHibernateAtYard1111();

		// DOE appointment for the container with the equipment type and the booking as its order.
		FieldChanges changes = constructGateAppointmentFcs(gateGkey, ctrId, TruckerFriendlyTranSubTypeEnum.DOE, requestedDate.getTime(), ruleGkey, expectedStartDate, expectedEndDate);
		changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, eqType.getEqtypGkey());
		changes.setFieldChange(RoadApptsField.GAPPT_ORDER,bkgGkey[0]);

		BizRequest req = new BizRequest(_user);
		CrudOperation crud = new CrudOperation(null, 1, "GateAppointment",changes,null);
		req.addCrudOperation(crud);
		BizResponse response = new BizResponse();

		try {
			_apptFacade.submitGateAppointment(req, response);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Serializable dropOffApptGkey = response.getCreatedPrimaryKey();

		endHibernate();

		Unit unit = null;
		CarrierVisit measelyIbVisit = null;
		String measelyUnitPos = null;
		Long apptNbr = null;
		startHibernateAtYard1111();
		GateAppointment gAppt = (GateAppointment) _hibernateApi.load(GateAppointment.class, dropOffApptGkey);
		unit = Unit.hydrate(unit1Gkey);
		Unit apptUnit = gAppt.getGapptUnit();
		assertNotNull("apptUnit is not created", apptUnit);
		// The appointment must have a unit that is a different object from the transship unit. Its
		// inbound visit and last known position are saved for comparison after the merge.
		assertNotSame("Unit is not created for the appointment", unit, apptUnit);

		UnitFacilityVisit apptUfv = apptUnit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
		assertNotNull("apptUfv is null", apptUfv);
		measelyIbVisit = apptUfv.getUfvActualIbCv();
		assertNotNull(measelyIbVisit);
		final Serializable measelyIBVisitGkey = measelyIbVisit.getCvGkey();
		measelyUnitPos = apptUfv.getUfvLastKnownPosition().getPosName();
		apptNbr = gAppt.getGapptNbr();
		endHibernate();

		// change the transship unit's category to export, then check the measely unit is merged into it
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		// The category change is sent to the invUpdateRouting business request, with the transship
		// visit key array as the operation's last argument.
		FieldChanges changes1 = new FieldChanges();
		changes1.setFieldChange(UnitField.UFV_CATEGORY, UnitCategoryEnum.EXPORT);
		CrudOperation crud1 = new CrudOperation(null, 1, "UnitFacilityVisit", changes1, ufvGkey);
		request.addCrudOperation(crud1);
		BizResponse response1 = CrudDelegate.executeBizRequest(request, "invUpdateRouting");
		assertTrueResponseSuccess(response1);

		startHibernateAtYard1111();
		Container container = Container.findContainer(ctrId);
		assertNotNull("Container is not found", container);
		Collection units = getUnitFndr().findAllUnitsUsingEq(ContextHelper.getThreadComplex(), container);
		assertNotNull("Unit is not found", units);
		// Exactly one unit may remain for the container after the merge.
		assertEquals("Measely unit is not purged", 1, units.size());
		Unit exportUnit = getUnitFndr().findActiveUnit(ContextHelper.getThreadComplex(), container, UnitCategoryEnum.EXPORT);
		assertNotNull("Export unit is not found after Merging", exportUnit);

		// Verify the Measely unit values are associated with export unit
		measelyIbVisit = (CarrierVisit) CarrierVisit.hydrate(measelyIBVisitGkey);
		// The remaining export unit's active visit must carry the inbound visit and position taken
		// from the appointment's unit.
		assertEquals("Measely unit Ib visit is not updated to the Active Export unit", measelyIbVisit, exportUnit.getUnitActiveUfvNowActive().getUfvActualIbCv());
		assertEquals("Measely unit Ib visit is not updated to the Active Tranship unit", measelyUnitPos, exportUnit.getUnitActiveUfvNowActive().getUfvLastKnownPosition().getPosName());

		// Verify the appointment references merged default Export unit id
		gAppt = (GateAppointment) _hibernateApi.load(GateAppointment.class, dropOffApptGkey);
		apptUnit = gAppt.getGapptUnit();
		// The appointment now references the original transship unit's key, which became the
		// export unit.
		assertEquals("Merged unit Gkey is not assigned to appointment", unit1Gkey, apptUnit.getUnitGkey());

		// clean up
		purgeAppointmentAndUnit(unit1Gkey, apptNbr);
		endHibernate();
	}

	/**
	 * Creates an empty-receive order for a line with one item, reserves the container for that
	 * item, and submits a DOM appointment naming the order number and item. The stored appointment
	 * must carry the order and its line, even though no line operator was submitted. Intermediate
	 * values leave the callbacks through a string-keyed result map.
	 */
	public void testCreateGateAppointmentRMWithERO() {
		final String ctrId = "GAERO1590153";
		final String lineId = "APL";
		final String eroNbr = "GAERO";
		final String trkId = "TRK105";
		final String ruleSetId = "GARS99";
		final String ruleId = "GAR999";
		final Map<String, Object> resultMap = new HashMap<>();
		// Removes any appointment for the container and purges its units before anything is
		// created.
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				GateAppointment gAppt = GateAppointment.findGateAppointmentByCtrNbr(ctrId);
				if (gAppt != null) {
					_hibernateApi.delete(gAppt, true);
				}
				InventoryTestUtils.purgeUnitsByEqId(ctrId, getCpx11());
			}
		});

		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
				// Earlier orders with the same number and line are deleted before a new one is
				// created. The line goes into the result map so later steps can use it.
				purgeERO(eroNbr, line);

				resultMap.put("LINE_OP", line);
			}
		});

		assertTrueResponseSuccess(mc);
		final LineOperator line = (LineOperator) resultMap.get("LINE_OP");

		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Long eroGkey = null;

				try {
					// An MTY receive order with an item of 10 for the 2200 type. The order is
					// reloaded by key before the item is added, and every key needed later goes
					// into the map.
					EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(eroNbr, line, FreightKindEnum.MTY);
					assertNotNull(ero);
					eroGkey = ero.getEqboGkey();
					TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(trkId);
					EquipType eqType = EquipType.findOrCreateEquipType(EQTYP_2200);
					ero = (EquipmentReceiveOrder) _hibernateApi.load(EquipmentReceiveOrder.class, eroGkey);
					EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(ero, new Long(10), eqType);

					resultMap.put("EQBO_GKEY", eroGkey);
					resultMap.put("EQOI_GKEY", eqoi.getEqboiGkey());
					resultMap.put("EQ_TYPE_GKEY", eqType.getEqtypGkey());
					resultMap.put("TRCUKING_COMPANY_GKEY", tc.getBzuGkey());

				} catch (BizViolation inBizViolation) {
					fail("unable to create ERO" + inBizViolation);
				}
			}
		});

		assertTrueResponseSuccess(mc);

		final Long eqboGkey = (Long) resultMap.get("EQBO_GKEY");
		final Long eqoiGkey = (Long) resultMap.get("EQOI_GKEY");
		final Long eqTypeGkey = (Long) resultMap.get("EQ_TYPE_GKEY");
		final Long tcGkey = (Long) resultMap.get("TRCUKING_COMPANY_GKEY");

        // reserve the container for the ERO item by container number
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
        // The reservation is requested twice and only the second response is checked. It must hold
        // no message that the equipment type and substitution type do not match.
        BizResponse br = OrdersDelegate.assignPreAdvisedStorageEmpty(getTestUserContextAtYrd1111(), fcs, eqoiGkey);
        br = OrdersDelegate.assignPreAdvisedStorageEmpty(getTestUserContextAtYrd1111(), fcs, eqoiGkey);

        // no type mismatch message expected, the equipment type matches the ERO item
        assertFalse("ERO - reserve empty should not fail, equip length, height and iso matches",
                br.containsMessage(OrdersPropertyKeys.ERRKEY__EQO_TYPE_AND_SUBSTITUTION_TYPE_DO_NOT_MATCH));

		Calendar calendar = getCalForEffectStartDate();
		Date effectStartDate = calendar.getTime();
		calendar.set(Calendar.DATE, 29);
		Date effectEndDate = calendar.getTime();

		Calendar time = getCalForStartDate();
		Date startTimeDate = time.getTime();
		time.set(Calendar.HOUR_OF_DAY, 11);
		Date endTimeDate = time.getTime();

		Calendar requestedDate = getCalForRequestedDate();

		Calendar expectedDate = getCalForExpectedDate();
		Date expectedStartDate = expectedDate.getTime();
		expectedDate.set(Calendar.MINUTE, 59);
		Date expectedEndDate = expectedDate.getTime();

		// Its own rule set and rule, with an empty-receive quota of 3. The rule key leaves the
		// callback through the result map.
		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(ruleSetId, "Created in GateAppointmentSaTestSuite");
				AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, ruleId, "Created in GateAppointmentSaTestSuite", startTimeDate, endTimeDate, Long.valueOf(15), Long.valueOf(60), Long.valueOf(0), null);
				rule.setFieldValue(ARULE_EFFECT_START_DATE, effectStartDate);
				rule.setFieldValue(ARULE_EFFECT_END_DATE, effectEndDate);
				rule.setFieldValue(ARULE_RCV_MTY_QUOTA, new Long(3));
				resultMap.put("RULE_GKEY", rule.getAruleGkey());
			}
		});

		assertTrueResponseSuccess(mc);

		final Serializable ruleGkey = (Serializable) resultMap.get("RULE_GKEY");
		// DOM appointment on the gate from the classpath configuration, with the equipment type,
		// the order number through the GAPPT_EQO_NBR metafield, the item key and the trucking
		// company.
		FieldChanges fieldChanges = constructGateAppointmentFcs(getApptGateGkey(), ctrId, TruckerFriendlyTranSubTypeEnum.DOM, requestedDate.getTime(), ruleGkey, expectedStartDate, expectedEndDate);

		fieldChanges.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, eqTypeGkey);
		fieldChanges.setFieldChange(RoadApptsBizMetafield.GAPPT_EQO_NBR, eroNbr);
		fieldChanges.setFieldChange(RoadApptsField.GAPPT_ORDER_ITEM, eqoiGkey);
		fieldChanges.setFieldChange(RoadApptsField.GAPPT_TRUCKING_COMPANY, tcGkey);

		final BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
		final CrudOperation crud = new CrudOperation(null, 2, "GateAppointment", fieldChanges, null);
		req.addCrudOperation(crud);
		// The response of the rodApptSubmitGateAppointment request is not inspected; the outcome
		// is checked by finding the appointment by container number.
		CrudDelegate.executeBizRequest(req, "rodApptSubmitGateAppointment");
		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				GateAppointment gAppt = GateAppointment.findGateAppointmentByCtrNbr(ctrId);
				assertNotNull("Appointment is null", gAppt);
				assertNotNull("LineOperator not set", gAppt.getGapptLineOperator());
				assertNotNull("ERO not set", gAppt.getGapptOrder());
				// The order key must equal the created order's, and the line operator key must
				// equal the line's, showing the line was taken from the order.
				assertEquals(eqboGkey, gAppt.getGapptOrder().getEqboGkey());
				assertEquals(line.getBzuGkey(), gAppt.getGapptLineOperator().getBzuGkey());
			}
		});

		assertTrueResponseSuccess(mc);
	}

	/**
	 * Submits a DOE appointment that names two agents and checks that the unit created for the
	 * container and the appointment both carry those agents. It then updates the notes and the VGM
	 * weight through the same business request and checks the stored values and that create and
	 * update events were recorded for the appointment.
	 */
	public void testCreateGateAppointmentAssociatingAgentsWithUnits() {
		final String ctrId = "GAAU2264222";
		final String cvId = "GAV091";
		final String rleSetId = "GAAURLESET99";
		final String ruleId = "GAAURULEID999";

		final String bkgNbr = "BG22462";
		final String eqTypId = EQTYP_2200;

		startHibernateAtYard1111();

		Calendar calendar = getCalForEffectStartDate();
		Date effectStartDate = calendar.getTime();
		calendar.set(Calendar.DATE, 29);
		Date effectEndDate = calendar.getTime();

		Calendar time = getCalForStartDate();
		Date startTimeDate = time.getTime();
		time.set(Calendar.HOUR_OF_DAY, 11);
		Date endTimeDate = time.getTime();

		Calendar requestedDate = getCalForRequestedDate();

		Calendar expectedDate = getCalForExpectedDate();
		Date expectedStartDate = expectedDate.getTime();
		expectedDate.set(Calendar.MINUTE, 59);
		Date expectedEndDate = expectedDate.getTime();

		endHibernate();

		// Concatenation gives the agent ids AGENT_ONE_22642 and AGENT_TWO_22642, used both for
		// lookup by name and as the id and name on creation.
		final String agentIdOne = "AGENT_ONE_" + 22642;
		final String agentIdTwo = "AGENT_TWO_" + 22642;

		// clean up the unit and agents left by earlier runs
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnits(ctrId, ContextHelper.getThreadComplex());

				// Agents from an earlier run are deleted by name, so the ones created below are
				// fresh.
				for (String agentId : new String[]{agentIdOne, agentIdTwo}) {
					Agent agent = Agent.findAgentByName(agentId);
					ArgoUtils.carefulDelete(agent);
				}
			}
		});

		final Serializable dropOffApptGkey[] = new Serializable[1];

		startHibernateAtYard1111();

		AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(rleSetId, "Created in GateAppointmentSaTestSuite");
		AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, ruleId, "Created in GateAppointmentSaTestSuite", startTimeDate, endTimeDate, Long.valueOf(15), Long.valueOf(60), Long.valueOf(0), null);
		rule.setFieldValue(ARULE_EFFECT_START_DATE, effectStartDate);
		rule.setFieldValue(ARULE_EFFECT_END_DATE, effectEndDate);
		rule.setFieldValue(ARULE_RCV_FULL_QUOTA, new Long(3));
		rule.setFieldValue(ARULE_DLV_FULL_QUOTA, new Long(3));

		Roastery.getHibernateApi().update(rule);
		Serializable ruleGkey = rule.getAruleGkey();

		endHibernate();

		final Serializable bkgGkey[] = new Serializable[1];
		final Serializable eqTypeGkey[] = new Serializable[1];
		final Serializable agentOneGkey[] = new Serializable[1];
		final Serializable agentTwoGkey[] = new Serializable[1];

		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					EquipType eqType = EquipType.findOrCreateEquipType(EQTYP_2200);
					eqTypeGkey[0] = eqType.getEqtypGkey();
					Facility fcy = ContextHelper.getThreadFacility();
					CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(fcy, cvId);
					ScopedBizUnit lop = LineOperator.findOrCreateLineOperator(LINE_MAH);

					// A booking for the line and vessel visit, from the facility's routing point
					// to getRoutingPoint3. Its key becomes the appointment's order.
					Booking bkg = Booking.findOrCreateBooking(bkgNbr, lop, cv, FreightKindEnum.FCL, cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), null);
					assertNotNull(bkg);
					bkgGkey[0] = bkg.getEqboGkey();
					Agent agentOne = Agent.findOrCreateAgent(agentIdOne, agentIdOne);
					agentOneGkey[0] = agentOne.getBzuGkey();
					Agent agentTwo = Agent.findOrCreateAgent(agentIdTwo, agentIdTwo);
					agentTwoGkey[0] = agentTwo.getBzuGkey();

				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		assertTrueResponseSuccess(mc);
		// DOE appointment with the equipment type, both agents and the booking.
		FieldChanges changes = constructGateAppointmentFcs(getApptGateGkey(), ctrId, TruckerFriendlyTranSubTypeEnum.DOE, requestedDate.getTime(), ruleGkey, expectedStartDate, expectedEndDate);
		changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, eqTypeGkey[0]);
		changes.setFieldChange(RoadApptsField.GAPPT_AGENT1, agentOneGkey[0]);
		changes.setFieldChange(RoadApptsField.GAPPT_AGENT2, agentTwoGkey[0]);

		changes.setFieldChange(RoadApptsField.GAPPT_ORDER, bkgGkey[0]);

		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		CrudOperation crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
		request.addCrudOperation(crud);
		BizResponse response = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
		assertTrueResponseSuccess("No exception expected", response);
		dropOffApptGkey[0] = response.getCreatedPrimaryKey();

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {

				// The unit found for the container must carry the same agents as the appointment.
				// EqualsHelper.equals compares while allowing null on either side.
				Unit unitToVerify = reloadUnitById(ctrId);
				Agent agent1 = Agent.findAgentByName(agentIdOne);

				Agent agent2 = Agent.findAgentByName(agentIdTwo);

				assertTrue(EqualsHelper.equals(agent1, unitToVerify.getUnitAgent1()));
				assertTrue(EqualsHelper.equals(agent2, unitToVerify.getUnitAgent2()));
				GateAppointment gappt = GateAppointment.hydrate(dropOffApptGkey[0]);
				assertTrue(EqualsHelper.equals(agent1, gappt.getGapptAgent1()));
				assertTrue(EqualsHelper.equals(agent2, gappt.getGapptAgent2()));
			}
		});

		// The update resends the rule and slot dates and changes the notes and VGM weight to
		// 25000.
		FieldChanges updateChanges = new FieldChanges();
		updateChanges.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, ruleGkey);
		updateChanges.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, expectedStartDate);
		updateChanges.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, expectedEndDate);
		updateChanges.setFieldChange(RoadApptsField.GAPPT_NOTES, "Updated");
		updateChanges.setFieldChange(RoadApptsField.GAPPT_CTR_V_G_M_WEIGHT, 25000D);
		request = new BizRequest(getTestUserContextAtYrd1111());
		crud = new CrudOperation(null, 2, "GateAppointment", updateChanges, null);
		// The appointment key is set both on the operation and as the GAPPT_GKEY request
		// parameter.
		crud.setKey(dropOffApptGkey[0]);
		request.setParameter(RoadApptsField.GAPPT_GKEY.getFieldId(), dropOffApptGkey[0]);
		request.addCrudOperation(crud);
		CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
		// Reads the appointment back and requires both the APPT_CREATE and the APPT_UPDATE events
		// to have been recorded against it.
		sessionForYard1111().throwIfError().invokeRunnable(() -> {
			GateAppointment gappt = GateAppointment.hydrate(dropOffApptGkey[0]);
			assertNotNull(gappt);
			assertEquals(gappt.getGapptNotes(), "Updated");
			assertEquals(gappt.getGapptCtrVGMWeight(), 25000D);
			ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
			assertTrue(sm.hasEventTypeBeenRecorded(EventEnum.APPT_CREATE, gappt));
			assertTrue(sm.hasEventTypeBeenRecorded(EventEnum.APPT_UPDATE, gappt));
		});
	}

	/**
	 * Creates a booking and a DOE appointment that refers to it. Deleting the booking must then
	 * fail with CANNOT_DELETE_ORDER_HAS_APPOINTMENT. Once the appointment is deleted, the booking
	 * delete must succeed. _orderGkey is cleared at the end so tearDown does not try to load the
	 * deleted booking.
	 */
	public void testOrderReferenceByAppointments() {

		final String ctrId = "ESWU0033131";
		final String carrierId = "ESW0001";
		final String ruleSetId = "ESWRULESET995";
		final String ruleId = "ESWRULEID995";
		final String lineId = "L308";
		final String trkId = "TRK105";
		final String vcId = "VAN5";

		Booking bkg = null;
		EquipmentOrderItem eqoi1 = null;
		startHibernateAtYard1111();

		Calendar calendar = getCalForEffectStartDate();
		Date effectStartDate = calendar.getTime();
		calendar.set(Calendar.DATE, 29);
		Date effectEndDate = calendar.getTime();

		Calendar time = getCalForStartDate();
		Date startTimeDate = time.getTime();
		time.set(Calendar.HOUR_OF_DAY, 11);
		Date endTimeDate = time.getTime();

		Calendar requestedDate = getCalForRequestedDate();

		Calendar expectedDate = getCalForExpectedDate();
		Date expectedStartDate = expectedDate.getTime();
		expectedDate.set(Calendar.MINUTE, 59);
		Date expectedEndDate = expectedDate.getTime();

		endHibernate();

		startHibernateAtYard1111();
		// Create Booking
		try {
			LineOperator lineOp = LineOperator.findOrCreateLineOperator(lineId);
			assertNotNull("Line Operator Not Found", lineOp);
			VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
			// Itinerary and vessel service are found or created under the id GAT-T1, and the
			// vessel visit is created on that service.
			CarrierItinerary itinerary = getCarrierItinerary("GAT-T1");
			CarrierService service = getVslService("GAT-T1", "GAT-T1", itinerary);
			TruckingCompany.findOrCreateTruckingCompany(trkId);
			EquipType txnCtrType1 = EquipType.findOrCreateEquipType("22G1");
			CarrierVisit cv = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(), vcId, service.getSrvcId(),
			                                            lineId, "VE-104", "VE-104", "G-TES4", "LE-104", "CE-104", "24",
			                                            "24",
			                                            null);
			assertNotNull("CarrierVisit not found", cv);
			RoutingPoint rp1 = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
			RoutingPoint rp2 = RoutingPoint.findOrCreateRoutingPoint("DUR", "ZADUR");
			bkg = Booking.findOrCreateBooking("BKG-104", lineOp, cv, FreightKindEnum.FCL, rp1, rp2, null);
			// Recorded right away so tearDown deletes the booking if the test fails before its own
			// delete.
			_orderGkey = bkg.getEqboGkey();
			assertNotNull("Booking not found", bkg);
			// Adds an item of 6 for the 22G1 type, or reuses the booking's item of that type if
			// one exists.
			eqoi1 = findOrCreateEquipmentOrderItem(bkg, 6L, txnCtrType1);
		} catch (Exception e) {
			fail("test case failed due to exception" + e.getMessage());
		}
		endHibernate();

		startHibernateAtYard1111();

		AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(ruleSetId, "Created in GateAppointmentSaTestSuite");
		AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, ruleId, "Created in GateAppointmentSaTestSuite", startTimeDate, endTimeDate, Long.valueOf(15), Long.valueOf(60), Long.valueOf(0), null);
		rule.setFieldValue(ARULE_EFFECT_START_DATE, effectStartDate);
		rule.setFieldValue(ARULE_EFFECT_END_DATE, effectEndDate);
		rule.setFieldValue(ARULE_RCV_FULL_QUOTA, new Long(10));
		rule.setFieldValue(ARULE_DLV_FULL_QUOTA, new Long(10));

		Roastery.getHibernateApi().update(rule);
		Serializable ruleGkey = rule.getAruleGkey();

		endHibernate();

		startHibernateAtYard1111();

		quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
		Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, GATE_ID, APPT_STAGE_ID,THIS_TEST_NAME);
		Long gateGkey = gate.getGateGkey();

		endHibernate();

		startHibernateAtYard1111();

		purgeUnits(ctrId, ContextHelper.getThreadComplex());

		endHibernate();

		startHibernateAtYard1111();

		FieldChanges changes = constructGateAppointmentFcs(gateGkey, ctrId, TruckerFriendlyTranSubTypeEnum.DOE, requestedDate.getTime(), ruleGkey, expectedStartDate, expectedEndDate);
		// The booking key becomes the appointment's order.
		changes.setFieldChange(RoadApptsField.GAPPT_ORDER, bkg.getPrimaryKey());

		BizRequest req = new BizRequest(_user);
		CrudOperation crud = new CrudOperation( null, 1, "GateAppointment",changes,null);
		req.addCrudOperation(crud);
		BizResponse response = new BizResponse();

		try {
			_apptFacade.submitGateAppointment(req, response);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertTrueResponseSuccess("No exception expected", response);

		Serializable dropOffApptGkey = response.getCreatedPrimaryKey();

		// Read in the same session as the submit; the order number on the appointment must match
		// the booking's.
		GateAppointment gAppt = (GateAppointment) _hibernateApi.load(GateAppointment.class, dropOffApptGkey);
		String orderNbr = gAppt.getGapptOrder().getEqboNbr();
		assertEquals("Order is not attached to the Appointment", orderNbr, bkg.getEqboNbr());
		endHibernate();


		// try to delete the order and it should fail as it is referenced by an appointment
		MessageCollector mc = new PersistenceTemplate(getTestUserContextAtYrd1111())
				.invoke(new CarinaPersistenceCallback() {
					@Override
                    protected void doInTransaction() {
						// Each delete runs in its own persistence template with the yard user
						// context, so its failure comes back in the message collector instead of
						// as an exception in the test.
						Booking bkg =  (Booking)_hibernateApi.load(Booking.class, _orderGkey);
						HibernateApi.getInstance().delete(bkg,true);
					}
				});

		assertResponseFailed(mc, OrdersPropertyKeys.CANNOT_DELETE_ORDER_HAS_APPOINTMENT);

		// Delete the Appointment and delete the Order
		mc = new PersistenceTemplate(getTestUserContextAtYrd1111())
				.invoke(new CarinaPersistenceCallback() {
					@Override
                    protected void doInTransaction() {
						// With the appointment gone, the booking no longer has a referencing
						// appointment.
						GateAppointment gappt =  (GateAppointment)_hibernateApi.load(GateAppointment.class, dropOffApptGkey);
						HibernateApi.getInstance().delete(gappt);
					}
				});

		assertTrueResponseSuccess(mc);

		mc = new PersistenceTemplate(getTestUserContextAtYrd1111())
				.invoke(new CarinaPersistenceCallback() {
					@Override
                    protected void doInTransaction() {
						Booking bkg =  (Booking)_hibernateApi.load(Booking.class, _orderGkey);
						HibernateApi.getInstance().delete(bkg,true);
					}
				});

		assertTrueResponseSuccess(mc);

		// Cleared because the booking is already deleted, and tearDown loads the order by this key
		// when it is non-null.
		_orderGkey = null;
    	}

	/**
	 * Creates a DOE appointment that produces a unit for the container. Only when that unit exists
	 * and is not yet in the yard does the test move it to the yard, cancel the appointment, and
	 * require an active unit still to exist for its primary equipment. When the unit is absent or
	 * already in the yard, nothing more is asserted.
	 */
	public void testVerifyUnitInYardNotPurgedAfterAppointmentCanceled() throws Exception {

		final String ctrId = "MMAU4756001";
		final String cvId = "GAV091";
		final String rleSetId = "MMAURLESET99";
		final String ruleId = "MMAURULEID999";

		final String bkgNbr = "MMBK475601";
		final String eqTypId = EQTYP_2200;

		startHibernateAtYard1111();

		Calendar calendar = getCalForEffectStartDate();
		Date effectStartDate = calendar.getTime();
		calendar.set(Calendar.DATE, 29);
		Date effectEndDate = calendar.getTime();

		Calendar time = getCalForStartDate();
		Date startTimeDate = time.getTime();
		time.set(Calendar.HOUR_OF_DAY, 11);
		Date endTimeDate = time.getTime();

		Calendar requestedDate = getCalForRequestedDate();

		Calendar expectedDate = getCalForExpectedDate();
		Date expectedStartDate = expectedDate.getTime();
		expectedDate.set(Calendar.MINUTE, 59);
		Date expectedEndDate = expectedDate.getTime();

		endHibernate();

		// clean up the unit left by earlier runs
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Units from earlier runs are purged first, so reloadUnitById finds the one
				// created by this appointment.
				purgeUnits(ctrId, ContextHelper.getThreadComplex());
			}
		});

		final Serializable dropOffApptGkey[] = new Serializable[1];

		startHibernateAtYard1111();

		AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(rleSetId, "Created in GateAppointmentSaTestSuite");
		AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, ruleId, "Created in GateAppointmentSaTestSuite", startTimeDate, endTimeDate, Long.valueOf(15), Long.valueOf(60), Long.valueOf(0), null);
		rule.setFieldValue(ARULE_EFFECT_START_DATE, effectStartDate);
		rule.setFieldValue(ARULE_EFFECT_END_DATE, effectEndDate);
		rule.setFieldValue(ARULE_RCV_FULL_QUOTA, new Long(15));
		rule.setFieldValue(ARULE_DLV_FULL_QUOTA, new Long(15));

		Roastery.getHibernateApi().update(rule);
		Serializable ruleGkey = rule.getAruleGkey();

		endHibernate();

		final Serializable bkgGkey[] = new Serializable[1];
		final Serializable eqTypeGkey[] = new Serializable[1];

		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					EquipType eqType = EquipType.findOrCreateEquipType(EQTYP_2200);
					eqTypeGkey[0] = eqType.getEqtypGkey();
					Facility fcy = ContextHelper.getThreadFacility();
					CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(fcy, cvId);
					ScopedBizUnit lop = LineOperator.findOrCreateLineOperator(LINE_MAH);

					// A booking with an item of 99 for the 2200 type, used as the appointment's
					// order.
					Booking bkg = Booking.findOrCreateBooking(bkgNbr, lop, cv, FreightKindEnum.FCL, cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), null);
					bkgGkey[0] = bkg.getEqboGkey();
					findOrCreateEquipmentOrderItem(bkg, 99L, eqType);
					assertNotNull("Booking not found", bkg);
				} catch (BizViolation inBizViolation) {
					failOnException("While creating Booking", inBizViolation);
				}
			}
		});

		assertTrueResponseSuccess(mc);

		FieldChanges changes = constructGateAppointmentFcs(getApptGateGkey(), ctrId, TruckerFriendlyTranSubTypeEnum.DOE, requestedDate.getTime(), ruleGkey, expectedStartDate, expectedEndDate);
		changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, eqTypeGkey[0]);
		changes.setFieldChange(RoadApptsField.GAPPT_ORDER, bkgGkey[0]);

		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		CrudOperation crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
		request.addCrudOperation(crud);
		BizResponse response = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
		assertTrueResponseSuccess("No exception expected", response);
		dropOffApptGkey[0] = response.getCreatedPrimaryKey();

		startHibernateAtYard1111();
		Unit unitToVerify = reloadUnitById(ctrId);

		if (unitToVerify != null && !unitToVerify.isUnitInYard()) {
			// Mark unit inyard
			UnitFacilityVisit ufv = unitToVerify.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
			RectifyParms parms = new RectifyParms();
			parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
			UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
			unitMgr.rectifyUfv(ufv, parms);

			// Cancel the gate appointment
			GateAppointment gappt = GateAppointment.hydrate(dropOffApptGkey[0]);
			// Cancels with the text CANCELED. The active-unit lookup that follows runs in the same
			// session.
			gappt.cancelAppointment("CANCELED");

			// Verify the unit object not purged after appointment canceled
			UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
			Unit apptUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), unitToVerify.getPrimaryEq());
			assertNotNull("Yard Unit is purged on canceling appointment ", apptUnit);
		}
		endHibernate();
	}

	/**
	 * Sets up a DM slot that starts an hour before the current time and ends ten minutes before
	 * it. A priority group links the trucking company to the gate. After a PUM appointment in that
	 * slot, expireLateAppointments runs, and the appointment must have a state that is not
	 * EXPIRED.
	 */
	public void testAppointmentExpiryBasedOnApptPriorityGrpSlackTime() {
		final Long[] gateGkey = new Long[]{null};
		final UserContext[] userContext = new UserContext[]{null, null};
		final Serializable[] roleGkey = new Serializable[]{null};
		final TruckingCompany[] company = new TruckingCompany[]{null, null};

		final Calendar currentDate = getDate(0, 0, 0, 0);
		// Hour and minute come from Calendar.getInstance, in the JVM default time zone, while
		// year, month and day come from getDate.
		final Calendar currentDateWithTime = Calendar.getInstance();

		final int year = currentDate.get(Calendar.YEAR);
		final int month = currentDate.get(Calendar.MONTH);
		final int day = currentDate.get(Calendar.DAY_OF_MONTH);
		final int hour = currentDateWithTime.get(Calendar.HOUR_OF_DAY);
		final int minute = currentDateWithTime.get(Calendar.MINUTE);

		final Date requestedDate = getDate(day, 20, 30, 0, 0).getTime();

		// The rule runs from one hour before the current hour and minute to ten minutes before
		// them. Example: at 14:25 the rule spans 13:25 to 14:15.
		final Date startTimeDate = getDate(1970, Calendar.JANUARY, 1, hour - 1, minute, 0);
		final Date endTimeDate = getDate(year + 1, month, 15, hour, minute - 10, 0);

		final Serializable[] ruleGkey = {null};

		final Serializable[] apptGkey = new Serializable[4];
		final String ctrId = "LGKU014060";
		final Long[] lineGkey = new Long[1];
		final AppointmentQuotaRule[] rules = new AppointmentQuotaRule[]{null};
		final Long[] slotGkey = new Long[]{null, null, null};
		final String[] apgName = new String[]{"LGKAGP"};
		final String truckingCompany1 = "TC00100";

		try {
			sessionForYard1111().invokeRunnable(() -> {
				final Date effectStartDate = getDate(year, Calendar.JANUARY, 1, 0, 0, 0);
				final Date effectEndDate = getDate(year + 1, Calendar.JANUARY, 1, 0, 0, 0);
				AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Created in GateAppointmentSaTestSuite");
				AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, RULE_ID_1, "Created in GateAppointmentSaTestSuite", startTimeDate, endTimeDate, new Long(10), new Long(60), new Long(0), null);
				rule.setFieldValue(ARULE_INCLUDES_MONDAY, Boolean.TRUE);
				rule.setFieldValue(ARULE_INCLUDES_TUESDAY, Boolean.TRUE);
				rule.setFieldValue(ARULE_INCLUDES_WEDNESDAY, Boolean.TRUE);
				rule.setFieldValue(ARULE_INCLUDES_THURSDAY, Boolean.TRUE);
				rule.setFieldValue(ARULE_INCLUDES_FRIDAY, Boolean.TRUE);
				rule.setFieldValue(ARULE_INCLUDES_SATURDAY, Boolean.TRUE);
				rule.setFieldValue(ARULE_INCLUDES_SUNDAY, Boolean.TRUE);
				rule.setFieldValue(ARULE_RULE_TYPE, QuotaRuleTypeEnum.DATE);

				rule.setFieldValue(ARULE_EFFECT_START_DATE, effectStartDate);
				rule.setFieldValue(ARULE_EFFECT_END_DATE, effectEndDate);
				// Per-type quotas of 3, 1 and 3 with a total of 2. Only one appointment is created
				// here, so no quota is reached.
				rule.setFieldValue(ARULE_DLV_MTY_QUOTA, new Long(3));
				rule.setFieldValue(ARULE_RCV_FULL_QUOTA, new Long(1));
				rule.setFieldValue(ARULE_RCV_MTY_QUOTA, new Long(3));
				rule.setFieldValue(ARULE_TOTAL_QUOTA, new Long(2));
				Roastery.getHibernateApi().update(rule);
				ruleGkey[0] = rule.getAruleGkey();
				rules[0] = rule;
			}).throwIfError();

			sessionForYard1111().invokeRunnable(() -> {
				AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
				Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, GATE_ID, APPT_STAGE_ID, THIS_TEST_NAME);
				gateGkey[0] = gate.getGateGkey();
				assertNotNull("gate is null", gateGkey[0]);
				company[0] = TruckingCompany.findOrCreateTruckingCompany(truckingCompany1);
				assertNotNull("Trucking company atoc should not be null", company[0]);
			}).throwIfError();

			//Create appointment priority group
			sessionForYard1111().invokeRunnable(() -> {
				// Priority group values: guarantee 50, guarantee expiration 5, late tolerance 20.
				// It is saved and tied to the trucking company and the gate.
				AppointmentPriorityGroup apg = AppointmentPriorityGroup.findOrCreatePriorityGroup(apgName[0]);
				apg.setApgrpGuarantee(50L);
				apg.setApgrpGuaranteeExpiration(5L);
				apg.setApgrpLateTolerance(20L);
				HibernateApi.getInstance().saveOrUpdate(apg);

				Gate gate = Gate.hydrate(gateGkey[0]);
				TruckCoGatePriorityGroup tcGpg = TruckCoGatePriorityGroup.findOrCreateTruckCoGatePriorityGroup(apg, company[0], gate);
				assertNotNull(tcGpg);

			}).throwIfError();

			// Reads the same minute as before from the same calendar, so the slot matches the
			// rule's window.
			int min = currentDateWithTime.get(Calendar.MINUTE);
			final Date expectedStartDate = getDate(year, month, day, hour - 1, min, 0);
			final Date expectedEndDate = getDate(year, month, day, hour, min - 10, 0);

			sessionForYard1111().invokeRunnable(() -> {
				// With the 14:25 example, the DM slot spans 13:25 to 14:15 today and ended ten
				// minutes before the test read the clock.
				AppointmentTimeSlot slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.DM, expectedEndDate);
				slotGkey[0] = slot.getAtslotGkey();
			}).throwIfError();
			FieldChanges changes = new FieldChanges();
			changes.setFieldChange(RoadApptsField.GAPPT_GATE, gateGkey[0]);
			changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.PUM);
			changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, requestedDate);
			changes.setFieldChange(RoadApptsField.GAPPT_TRUCKING_COMPANY, company[0]);
			changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, null);
			changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, null);
			changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, null);
			changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[0]);

			//Create appointment
			BizResponse br = _delegate.requestCreate(getTestUserContextAtYrd1111(), "GateAppointment", null, changes);
			assertTrueResponseSuccess("No exception expected", br);
			apptGkey[0] = (Serializable) br.getCreatedPrimaryKey();

			// Expiry runs in its own session after the create, and the state is read back in a
			// third session.
			sessionForYard1111().invokeRunnable(() -> {
				IAppointmentManager apptMgr = (IAppointmentManager) Roastery.getBean("appointmentManager");
				apptMgr.expireLateAppointments();
			}).throwIfError();

			sessionForYard1111().invokeRunnable(() -> {
				GateAppointment appt = GateAppointment.hydrate(apptGkey[0]);
				assertNotNull(appt.getApptState());
				// An enum constant is a single instance, so assertNotSame here fails exactly when
				// the state is EXPIRED.
				assertNotSame(AppointmentStateEnum.EXPIRED, appt.getApptState());
			}).throwIfError();
		} finally {
			// Deletes every appointment key recorded in the holder array, whatever the outcome of
			// the assertions.
			sessionForYard1111().invokeRunnable(() -> {
				for (Serializable gkey : apptGkey) {
					GateAppointment gAppt = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, gkey);
					if (gAppt != null) {
						_hibernateApi.delete(gAppt, true);
					}
				}
			}).throwIfError();
		}
	}

	/**
	 * Test case to check the appointment for same slot but different tran type can be created twice
	 */
	public void testValidateTotalSlotCountReached() {
		// Total quota of 2 with per-type quotas of 10. A PUM appointment goes in a DM slot and a
		// PUE appointment in a DF slot at the same time. Moving the second appointment into the DM
		// slot is an update, not a third appointment, and must succeed.
		final Long[] gateGkey = new Long[]{null};
		final TruckingCompany[] company = new TruckingCompany[]{null};
		final Calendar currentDate = getDate(0, 0, 0, 0);
		final int year = currentDate.get(Calendar.YEAR);
		final int month = currentDate.get(Calendar.MONTH);
		final int day = currentDate.get(Calendar.DAY_OF_MONTH);
		final Date requestedDate = getDate(day, 22, 30, 0, 0).getTime();

		final Date startTimeDate = getDate(1970, 0, 1, 22, 0, 0);
		final Date endTimeDate = getDate(year + 1, month, 15, 22, 59, 0);

		final Serializable[] ruleGkey = {null};

		final Serializable[] apptGkey = new Serializable[4];
		final String ctrId = "LAKS121212";
		final Long[] lineGkey = new Long[1];
		final AppointmentQuotaRule[] rules = new AppointmentQuotaRule[]{null};
		final Long[] slotGkey = new Long[]{null, null};
		final Unit[] unit = new Unit[]{null};

		final UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");

		try {
			sessionForYard1111().invokeRunnable(() -> {
				final Date effectStartDate = getDate(year, 0, 1, 0, 0, 0);
				final Date effectEndDate = getDate(year + 1, 0, 1, 0, 0, 0);
				AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Created in GateAppointmentSaTestSuite");
				AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, RULE_ID_1, "Created in GateAppointmentSaTestSuite", startTimeDate, endTimeDate, new Long(15), new Long(60), new Long(0), null);
				rule.setFieldValue(ARULE_INCLUDES_MONDAY, Boolean.TRUE);
				rule.setFieldValue(ARULE_INCLUDES_TUESDAY, Boolean.TRUE);
				rule.setFieldValue(ARULE_INCLUDES_WEDNESDAY, Boolean.TRUE);
				rule.setFieldValue(ARULE_INCLUDES_THURSDAY, Boolean.TRUE);
				rule.setFieldValue(ARULE_INCLUDES_FRIDAY, Boolean.TRUE);
				rule.setFieldValue(ARULE_INCLUDES_SATURDAY, Boolean.TRUE);
				rule.setFieldValue(ARULE_INCLUDES_SUNDAY, Boolean.TRUE);
				rule.setFieldValue(ARULE_RULE_TYPE, QuotaRuleTypeEnum.DATE);

				rule.setFieldValue(ARULE_EFFECT_START_DATE, effectStartDate);
				rule.setFieldValue(ARULE_EFFECT_END_DATE, effectEndDate);
				// Every per-type quota is 10, so only the total of 2 could limit these
				// appointments.
				rule.setFieldValue(ARULE_DLV_MTY_QUOTA, new Long(10));
				rule.setFieldValue(ARULE_RCV_FULL_QUOTA, new Long(10));
				rule.setFieldValue(ARULE_RCV_MTY_QUOTA, new Long(10));
				rule.setFieldValue(ARULE_DLV_FULL_QUOTA, new Long(10));
				rule.setFieldValue(ARULE_TOTAL_QUOTA, new Long(2));
				Roastery.getHibernateApi().update(rule);
				ruleGkey[0] = rule.getAruleGkey();
				rules[0] = rule;
			}).throwIfError();

			sessionForYard1111().invokeRunnable(() -> {
				AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
				Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, GATE_ID, APPT_STAGE_ID, THIS_TEST_NAME);
				gateGkey[0] = gate.getGateGkey();
				assertNotNull("gate is null", gateGkey[0]);
				company[0] = TruckingCompany.findOrCreateTruckingCompany("LAKS1");
				assertNotNull("Trucking company atoc should not be null", company[0]);
			}).throwIfError();

			// Both slots span 22:00 to 22:59 today, and the requested date is built with the same
			// hour.
			final Date expectedStartDate = getDate(year, month, day, 22, 0, 0);
			final Date expectedEndDate = getDate(year, month, day, 22, 59, 0);

			//Create a DM slot and a DF slot for the same time.
			sessionForYard1111().invokeRunnable(() -> {
				AppointmentTimeSlot slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.DM, expectedEndDate);
				slotGkey[0] = slot.getAtslotGkey();
				slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.DF, expectedEndDate);
				slotGkey[1] = slot.getAtslotGkey();
			}).throwIfError();

			FieldChanges changes = new FieldChanges();
			changes.setFieldChange(RoadApptsField.GAPPT_GATE, gateGkey[0]);
			changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.PUM);
			changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, requestedDate);
			changes.setFieldChange(RoadApptsField.GAPPT_TRUCKING_COMPANY, company[0]);
			changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, null);
			changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, null);
			changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, null);
			changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[0]);

			//Create appointment
			BizResponse br = _delegate.requestCreate(getTestUserContextAtYrd1111(), "GateAppointment", null, changes);
			assertTrueResponseSuccess("No exception expected", br);
			apptGkey[0] = (Serializable) br.getCreatedPrimaryKey();

			// Creates the LAK line and an incoming road unit for the container; the unit is
			// attached to the second appointment in the update below.
			sessionForYard1111().invokeRunnable(() -> {
				//Create a unit
				LineOperator lineOp = LineOperator.findOrCreateLineOperator(LINE_LAK);
				lineGkey[0] = lineOp.getBzuGkey();
				Container ctr = findOrCreateTestContainer(ctrId, EQTYP_2200);
				UnitFacilityVisit ufv = unitMgr.findOrCreateIncomingRoadUnit(getFcy111(), CarrierVisit.getGenericTruckVisit(getCpx11()), ctr);
				unit[0] = ufv.getUfvUnit();
			}).throwIfError();

			//Create appointment with different tran type
			changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.PUE);
			changes.setFieldChange(RoadApptsField.GAPPT_LINE_OPERATOR, lineGkey[0]);
			changes.setFieldChange(RoadApptsField.GAPPT_TRUCKING_COMPANY, company[0]);
			changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[1]);

			//Create appointment
			br = _delegate.requestCreate(getTestUserContextAtYrd1111(), "GateAppointment", null, changes);
			assertTrueResponseSuccess("No exception expected", br);
			apptGkey[1] = (Serializable) br.getCreatedPrimaryKey();

			//Update container id, unit and slot of the second appointment.
			changes = new FieldChanges();
			changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId);
			changes.setFieldChange(RoadApptsField.GAPPT_UNIT, unit[0].getUnitGkey());
			changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, requestedDate);
			changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[0]);
			br = _delegate.requestUpdate(getTestUserContextAtYrd1111(), "GateAppointment", apptGkey[1], changes);
			assertTrueResponseSuccess("No exception expected", br);
		} finally {
			sessionForYard1111().invokeRunnable(() -> {
				for (Serializable gkey : apptGkey) {
					GateAppointment gAppt = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, gkey);
					if (gAppt != null) {
						_hibernateApi.delete(gAppt, true);
					}
				}
			}).throwIfError();
		}
	}

    /**
     * Returns a new calendar on each call, so callers may change fields such as DATE without
     * affecting each other. Value: 2009-01-01 00:00 in the yard user's time zone.
     */
    public Calendar getCalForEffectStartDate() {
		Calendar calendar = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
		calendar.set(Calendar.YEAR, 2009);
		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar;
	}

	/**
	 * 1970-01-01 09:00 in the yard user's time zone. Callers set the hour to 11 to get the rule's
	 * end time.
	 */
	public Calendar getCalForStartDate() {
		Calendar calendar = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
		calendar.set(Calendar.YEAR, 1970);
		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 9);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar;
	}

	/**
	 * 2009-01-15 14:30, inside the 2009-01-01 to 2009-01-29 effective range.
	 */
	public Calendar getCalForRequestedDate() {
		Calendar calendar = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
		calendar.set(Calendar.YEAR, 2009);
		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		calendar.set(Calendar.DATE, 15);
		calendar.set(Calendar.HOUR_OF_DAY, 14);
		calendar.set(Calendar.MINUTE, 30);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar;
	}

	/**
	 * 2009-01-15 09:00. Callers set the minute to 59 to get the slot end of 09:59.
	 */
	public Calendar getCalForExpectedDate() {
		Calendar calendar = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
		calendar.set(Calendar.YEAR, 2009);
		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		calendar.set(Calendar.DATE, 15);
		calendar.set(Calendar.HOUR_OF_DAY, 9);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar;
	}

	/**
	 * Looks up the equipment by id and returns the unit attached to it in the thread's complex.
	 */
	public Unit reloadUnitById(String inPrimaryEqId) {
		UnitFinder uf = (UnitFinder)Roastery.getBean("unitFinder");
		Equipment eq = Equipment.findEquipment(inPrimaryEqId);
		return uf.findAttachedUnit(ContextHelper.getThreadComplex(), eq);
	}

	/**
	 * Builds the gate from the GATE_APPT_CONFIGURATION classpath file, with the gate id written
	 * into the XML, finds or creates the configuration and gate under APPT_GATE_ID, and attaches
	 * whatever rule set is stored under RULE_SET_ID at that moment. The gate key leaves the
	 * callback through a holder array, and a failure in the callback fails the test.
	 */
	private Serializable getApptGateGkey() {
		final Serializable[] gateGkey = new Serializable[1];
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback(){
			protected void doInTransaction() {
				String xmlStr = loadFileAsStringFromClasspath(GATE_APPT_CONFIGURATION);
				// The assert statement only checks when the JVM runs with assertions enabled.
				assert (xmlStr != null);
				// replaceFirst reads its first argument as a regular expression; TV_APPT_GATE has
				// no special characters, so the first literal occurrence is replaced.
				xmlStr = xmlStr.replaceFirst("TV_APPT_GATE", APPT_GATE_ID);
				GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(
						APPT_GATE_ID, xmlStr );
				Gate tvApptGate = Gate.findOrCreateGateById(APPT_GATE_ID, APPT_GATE_ID, gateConfig);
				AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
				tvApptGate.updateGateApptRuleSet(ruleSet);
				gateGkey[0] = tvApptGate.getGateGkey();

			}
		});
		assertTrueResponseSuccess(mc);
		return gateGkey[0];
	}

	/**
	 * Builds the seven changes common to most creates here: gate, transaction type, requested
	 * date, container id, rule key and slot start and end. Callers add order, equipment type,
	 * agents and so on to the returned object.
	 */
	private FieldChanges constructGateAppointmentFcs(Serializable inGateGkey,String inCtrId,
			TruckerFriendlyTranSubTypeEnum inTruckerFriendlyTranSubTypeEnum,Date inRequestedDate,
			Serializable inRuleGkey,Date inExpectedStartDate,Date inExpectedEndDate) {
		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(RoadApptsField.GAPPT_GATE, inGateGkey);
		changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, inTruckerFriendlyTranSubTypeEnum);
		changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, inRequestedDate);
		changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, inCtrId);
		changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, inRuleGkey);
		changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, inExpectedStartDate);
		changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, inExpectedEndDate);
		return changes;
	}

	/**
	 * Deletes every appointment that references the unit, then purges the unit. After that it
	 * deletes the appointment with the given number if it still exists, which covers an
	 * appointment no longer linked to the unit. Either argument may be null, and that part is then
	 * skipped.
	 */
	private void purgeAppointmentAndUnit(Long inUnitGkey,Long inGapptNbr) {

		Unit unit = Unit.hydrate(inUnitGkey);
		if (null != unit) {

			AppointmentFinder af =(AppointmentFinder)Roastery.getBean("appointmentFinder");
			List<GateAppointment> apptList = af.findAppointmentsByUnit(unit) ;

			for (GateAppointment appt : apptList) {
				Long apptId = appt.getGapptNbr();
				_hibernateApi.delete(appt, true);
				LOGGER.info("Gate appointment " + apptId.toString() + "deleted.");
			}

			UnitManager unitMgr = (UnitManager)Roastery.getBean("unitManager");
			unitMgr.purgeUnit(unit);
		}

		if (null != inGapptNbr) {
			GateAppointment gAppt = GateAppointment.findGateAppointment(inGapptNbr);
			if (null != gAppt) {
				_hibernateApi.delete(gAppt, true);
				LOGGER.info("Gate appointment " + inGapptNbr.toString() + "deleted.");
			}
		}
	}

	/**
	 * Purges every unit in the complex that uses the equipment. Nothing happens when no equipment
	 * has the id.
	 */
	public void purgeUnits(String inEqId, Complex inComplex) {
		Equipment equip = Equipment.findEquipment(inEqId);
		if (equip != null) {
			UnitFinder unitFinder = (UnitFinder)Roastery.getBean("unitFinder");
			UnitManager unitMgr = (UnitManager)Roastery.getBean("unitManager");
			Collection<Unit> units = unitFinder.findAllUnitsUsingEq(inComplex, equip);
			for (Unit unit : units) {
				unitMgr.purgeUnit(unit);
			}
		}
	}

	/**
	 * Creates the GAP_TEST order for the first test line with a single item of 10, nominal length
	 * 20, ISO group RE and nominal height 40. Callers rely on there being exactly one item.
	 */
	public EquipmentOrder createTestOrderWithItem() {
		EquipmentOrder order =  EquipmentOrder.createOrder("GAP_TEST", getTestLineOp1(), null, null, null, null, FreightKindEnum.FCL);
		EquipmentOrderItem.create(order, new Long(10), EquipNominalLengthEnum.NOM20, EquipIsoGroupEnum.RE, EquipNominalHeightEnum.NOM40 );
		return order;
	}

	/**
	 * Returns the existing itinerary with the id unchanged. Otherwise it creates one with six
	 * calls in the order LAX, LAX, OAK, DUR, SIN, HKG, each naming its own point twice in the
	 * array, and saves it.
	 */
	protected CarrierItinerary getCarrierItinerary(String inId) {
		CarrierItinerary itinerary = CarrierItinerary.findCarrierItinerary(inId);
		if (itinerary == null) {
			itinerary = CarrierItinerary.createCarrierItinerary(inId, null);

			RoutingPoint p = RoutingPoint.findOrCreateRoutingPoint("LAX", "USLAX");
			itinerary.addCarrierCall(p.getPointId(), "1", "0", new String[]{p.getPointId(), p.getPointId()});
			p = RoutingPoint.findOrCreateRoutingPoint("LAX", "USLAX");
			itinerary.addCarrierCall(p.getPointId(), "1", "0", new String[]{p.getPointId(), p.getPointId()});
			p = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
			itinerary.addCarrierCall(p.getPointId(), "1", "0", new String[]{p.getPointId(), p.getPointId()});
			p = RoutingPoint.findOrCreateRoutingPoint("DUR", "ZADUR");
			itinerary.addCarrierCall(p.getPointId(), "1", "0", new String[]{p.getPointId(), p.getPointId()});
			p = RoutingPoint.findOrCreateRoutingPoint("SIN", "SGSIN");
			itinerary.addCarrierCall(p.getPointId(), "1", "0", new String[]{p.getPointId(), p.getPointId()});
			p = RoutingPoint.findOrCreateRoutingPoint("HKG", "HKHKG");
			itinerary.addCarrierCall(p.getPointId(), "1", "0", new String[]{p.getPointId(), p.getPointId()});
			_hibernateApi.saveOrUpdate(itinerary);
		}
		return itinerary;
	}

	/**
	 * Returns the existing service with the id, ignoring the other arguments, or creates a VESSEL
	 * service on the given itinerary.
	 */
	protected CarrierService getVslService(String inServiceId, String inServiceName, CarrierItinerary inItinerary) {
		CarrierService service = CarrierService.findCarrierService(inServiceId);
		if (service == null) {
			service = CarrierService.createCarrierService(inServiceId, inServiceName,
			                                              LocTypeEnum.VESSEL, inItinerary);
		}
		return service;
	}

    /**
     * Reuses the booking's item for the equipment type when one exists. The quantity is used only
     * when a new item is created.
     */
    private EquipmentOrderItem findOrCreateEquipmentOrderItem(Booking inBooking, Long inQuantity, EquipType inEqType) {
        EquipmentOrderItem eqoi = getOrdersFndr().findEqoItemByEqType(inBooking, inEqType);
        if (eqoi == null) {
            eqoi = EquipmentOrderItem.createOrderItem(inBooking,  inQuantity, inEqType);
        }
        return eqoi;
    }

	private OrdersFinder getOrdersFndr() {
		Object bean = Roastery.getBean("ordersFinder");
		return (OrdersFinder)bean;
	}

	/**
	 * Deletes every order the finder returns for the number and line. Each result is cast to
	 * EquipmentReceiveOrder before the delete.
	 */
	private void purgeERO(String inEroId, ScopedBizUnit inLine) {

		OrdersFinder ordersFinder = (OrdersFinder)Roastery.getBean("ordersFinder");
		List bkglst = ordersFinder.findEquipmentOrderByNbrAndLine(inEroId, inLine);
		Iterator itr = bkglst.iterator();
		while (itr.hasNext()) {
			EquipmentReceiveOrder ero = (EquipmentReceiveOrder)itr.next();
			if (ero != null) {
				ArgoUtils.carefulDelete(ero);
			}
		}
	}

	private UnitFinder getUnitFndr() {
		Object bean = Roastery.getBean("unitFinder");
		return (UnitFinder)bean;
	}

	/**
	 * Creates the user, sets its company business unit to the trucking company in a separate
	 * session, assigns the role, and returns an authenticated context at the yard user's scope.
	 * The user id is passed as both of the first two arguments.
	 */
	private UserContext createUser(final String inUserId, Serializable inRoleGkey, final TruckingCompany inTrck) {
		createUserAtYrd1111(inUserId);
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				ArgoUser user = ArgoUser.findArgoUser(inUserId);
				user.setFieldValue(UserArgoField.ARGOUSER_COMPANY_BIZ_UNIT, inTrck);
			}
		});


		assignUserToRole(inUserId, inRoleGkey);

		return getAuthenticatedUserContext(inUserId, inUserId, getTestUserContextAtYrd1111().getScopeCoordinate());
	}

	/**
	 * Delegate for requestCreate and requestUpdate. A null key on requestCreate makes a new
	 * appointment.
	 */
	private CrudBizDelegate _delegate = CrudDelegate.getBizDelegate();
	/**
	 * Shared ids: tearDown deletes the rule set, gate link, trucking company and equipment type by
	 * these values, so any test using them relies on that cleanup.
	 */
	private static final String RULE_SET_ID = "GAP_TEST";
	private static final String RULE_ID_1 = "GAP1_TEST";
	private static final String GATE_ID = "GAP_GATE";
	/**
	 * Id of the appointment stage that findOrCreateGateWithApptGateConfig and includeApptTask use
	 * on the test gate.
	 */
	private static final String APPT_STAGE_ID = "appointment";
	private static final String THIS_TEST_NAME = "GateAppointmentSaTestSuite";
	private static final String TRUCKING_COMPANY_ID = "GAP_TEST";
	/**
	 * Classpath resource read by getApptGateGkey; the first TV_APPT_GATE in its text becomes
	 * APPT_GATE_ID.
	 */
	private static final String GATE_APPT_CONFIGURATION = "TruckVisitApptGateCfg.xml";
	/**
	 * The gate built from the file under this id is found again by later calls instead of being
	 * deleted by tearDown.
	 */
	private static final String APPT_GATE_ID = "APPT_GATE";
	private static final String EQTYP_2200 = "2200";
	private static final String LINE_NIV = "NIV";
	private static final String LINE_LAK = "LAK";
	private static final Logger LOGGER = Logger.getLogger(GateAppointmentSaTestSuite.class);
	/**
	 * Keys of up to three appointments made by one test; tearDown deletes whichever are set.
	 */
	private Serializable _apptGkey;
	private Serializable _apptGkey2;
	private Serializable _apptGkey3;
	private static final String EQTYP_ID = "GAP_T";
	/**
	 * Order key deleted by tearDown when non-null; a test that deletes its own order sets it back
	 * to null.
	 */
	private Serializable _orderGkey;
	private static final String LINE_MAH = "MAH";
	/**
	 * Yard user context from setUp, used to build the BizRequests sent straight to the appointment
	 * facade.
	 */
	private UserContext _user;
	private IAppointmentFacade _apptFacade;
}
