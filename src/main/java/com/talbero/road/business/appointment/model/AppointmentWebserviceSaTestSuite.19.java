package com.talbero.road.business.appointment.model;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.UserArgoField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadField;
import com.talbero.road.business.appointment.BaseAppointmentWebserviceTestCase;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.AppointmentTypeEnum;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConsole;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckingCompany;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;

public class AppointmentWebserviceSaTestSuite extends BaseAppointmentWebserviceTestCase {
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String APPOINTMENT_TIME = "%apptTime%";
    private static final String APPOINTMENT_DATE = "%apptDate%";
    private static final String MSG_CREATE_TV_APPOINTMENT = "create-tv-appointment";
    private static final String ARGO_RESPONSE = "argo-response";
    private static final String GATE_RESPONSE = "gate-response";
    private static final String API_MESSAGES = "AppointmentTest-messages.xml";
    private static final String PREFIX = "APPT";
    private static final String RULE_SET_ID = "BASEAPPTRULESET";
    private static final String RULE_ID = "BASEAPPTRULE1";
    private static final String TVRULE_ID = "TruckVisitApptRule";
    private static final String APPT_GATE_ID = "APPT GATE";
    private static final String APPT_GATE_CONFIGURATION = "AppointmentCfg.xml";
    private static final Logger LOGGER = Logger.getLogger(AppointmentWebserviceSaTestSuite.class);
    private static final String MSC_LINE_ID = "MSC";
    private static final String APP_LINE_ID = "APP";
    private static final String TRUCKING_COMPANY_ID = "ACME";
    private static final String NIT_GATE_APPT_CONFIGURATION = "NitGateCfg.xml";
    private static final String NIT_APPT_GATE_ID = "NIT GATE";
    private static final String MSG_CREATE_APPOINTMENT = "create-appointment";
    private static final String RESPONSE_SUFFIX = "-response";
    private static final String APPOINTMENT_NBR = "appointment-nbr";

    protected Gate _nitGate;
    private GateLane _pregateLane1;
    private GateLane _outLane1;

	private String _console1 = "CON31";

	UnitManager _umgr = (UnitManager) Roastery.getBean("unitManager");
    UnitFinder _unitFinder = (UnitFinder)Roastery.getBean("unitFinder");
    protected OrdersFinder _ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");

	@Override
	protected String getPrefix() {
		return PREFIX;
	}

	@Override
	protected String getApiMessagesFilename() {
		return API_MESSAGES;
	}

	@Override
	protected void configSettings() {
	}

	/**
	 * Deletes every priority group on _gate together with the trucking-company links that point to
	 * it, each inside a user-scoped Hibernate session.
	 */
	private void clearAllPriorityGroups() {
		startHibernateWithUser(getUserContext());
		final Set<AppointmentPriorityGroup> apgSet =
				AppointmentPriorityGroup.findPriorityGroupsByGate(_gate);
		if (apgSet == null || apgSet.isEmpty()) {
			return;
		}
		for (final AppointmentPriorityGroup apg : apgSet) {
			// The TruckCoGatePriorityGroup rows referencing this group are deleted before the
			// group, so no link is left pointing at a removed group.
			DomainQuery dq = QueryUtils.createDomainQuery("TruckCoGatePriorityGroup")
				.addDqPredicate(PredicateFactory.eq(RoadApptsField.TGPGRP_PRIORITY_GROUP, apg.getApgrpGkey()));
			final List<TruckCoGatePriorityGroup> tcgpList =
					HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
			if (tcgpList != null && !tcgpList.isEmpty()) {
				for (final TruckCoGatePriorityGroup tcgp : tcgpList) {
					ArgoUtils.carefulDelete(tcgp);
				}
			}
			ArgoUtils.carefulDelete(apg);
		}
		endHibernate();
	}

    /**
     * Both ends of the slot are inclusive: in a slot from 08:00 to 08:30, a request at 08:00 or at
     * 08:30 counts as inside.
     */
    private boolean isWithinTimeSlot(Date inRequestedDate, AppointmentTimeSlot inSlot) {
        Date startDate = inSlot.getAtslotStartDate();
        Date endDate = inSlot.getAtslotEndDate();
        return inRequestedDate.equals(startDate) ||
                inRequestedDate.equals(endDate)   ||
                (inRequestedDate.after(startDate) &&
                 inRequestedDate.before(endDate));
    }

    /**
     * Purges every unit in the complex that uses this equipment, so a test can create a fresh unit
     * for it.
     */
    private void purgeUnit(Complex inComplex, Equipment inEq) {
        Collection unitList = getUnitFndr().findAllUnitsUsingEq(inComplex, inEq);
        for (Object anUnitList : unitList) {
            Unit unit = (Unit) anUnitList;
            getUnitMngr().purgeUnit(unit);
        }
    }

    private UnitManager getUnitMngr() {
        return (UnitManager)Roastery.getBean("unitManager");
    }

    private UnitFinder getUnitFndr() {
        return (UnitFinder)Roastery.getBean("unitFinder");
    }

	@Override
	protected List<String> getExpectedStageIds() {
		return null;
	}

	@Override
	protected void createAppointmentTimeSlots() {
		// The rule set must exist before the clears and creates, because the rule methods look it
		// up by RULE_SET_ID.
		createAppointmentQuotaRuleSet();
		clearAppointmentsForRule(RULE_SET_ID, RULE_ID);
		clearTruckVisitAppointmentsForRule(RULE_SET_ID, TVRULE_ID);

		createAppointmentQuotaRule();
		createTruckVisitAppointmentQuotaRule();
	}

	protected void createAppointmentQuotaRuleSet() {
		AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID,
				"BaseApptSaTestSuite");
	}

	protected void createAppointmentQuotaRule() {
		// Rule is effective from 10 days ago until 20 days from now
		final Date currentDate = ArgoUtils.timeNow();

		// The effective window runs from 10 days before now to 20 days after now, 30 days in all,
		// so any appointment date a test picks near today falls inside it.
		final Date effectiveStartDate = DateUtils.addDays(currentDate, -10);
		final Date effectiveEndDate = DateUtils.addDays(currentDate, 20);

		// The calendar starts at the current instant in the thread user's timezone; zeroing the
		// time fields gives today 00:00:00.000, and the next block gives today 23:59:00.000.
		GregorianCalendar calendar = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		final Date startTime = calendar.getTime();

		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		final Date endTime = calendar.getTime();

		AppointmentQuotaRuleSet quotaRuleSet =
				AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);

		AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet,
				RULE_ID, AppointmentWebserviceSaTestSuite.class.getSimpleName(),
				startTime, endTime, 15L, 30L, 0L, null, AppointmentTypeEnum.CTR_APPT);

		// Appointments already in the USED state are kept; every other appointment booked against
		// the rule is deleted so each run starts from an empty quota.
		for (Serializable gappt1 : rule.findAllAssociatedAppointments()) {
			GateAppointment gappt = (GateAppointment)HibernateApi.getInstance().load(GateAppointment.class, gappt1);
			if(!AppointmentStateEnum.USED.equals(gappt.getApptState())) {
				//delete the unused appointments of the rule
				Roastery.getHibernateApi().delete(gappt);
			}
		}
		// The deletes are flushed before the rule's fields change, so the rule update is written
		// after the appointment rows are gone.
		Roastery.getHibernateApi().flush();
		rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectiveStartDate);
		rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectiveEndDate);

		// Full, empty and chassis quotas are kept high
		rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(100));
		rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(100));
		rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, new Long(100));
		rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(100));
		rule.setFieldValue(RoadApptsField.ARULE_RCV_CHASSIS_QUOTA, new Long(100));

		// Cargo quotas stay at 30 while the full, empty and chassis quotas are 100, so cargo is
		// the first category a test can exhaust.
		rule.setFieldValue(RoadApptsField.ARULE_DLV_CARGO_QUOTA, new Long(30));
		rule.setFieldValue(RoadApptsField.ARULE_RCV_CARGO_QUOTA, new Long(30));

		rule.setAruleIncludesMonday(Boolean.TRUE);
		rule.setAruleIncludesTuesday(Boolean.TRUE);
		rule.setAruleIncludesTuesday(Boolean.TRUE);
		rule.setAruleIncludesWednesday(Boolean.TRUE);
		rule.setAruleIncludesThursday(Boolean.TRUE);
		rule.setAruleIncludesFriday(Boolean.TRUE);
		rule.setAruleIncludesSaturday(Boolean.TRUE);
		rule.setAruleIncludesSunday(Boolean.TRUE);

		rule.setAruleDlv20Quota(null);
		rule.setAruleDlv40Quota(null);
		rule.setAruleDlvHazQuota(null);
		rule.setAruleDlvOogQuota(null);

		rule.setAruleTotalQuota(new Long(400));

		((GateAppointmentQuotaRule)rule).setGaruleUseEntireDuration(false);
		((GateAppointmentQuotaRule)rule).setGarulePriorityGroupMaxValue(false);

		Roastery.getHibernateApi().update(rule);
	}

	private void createTruckVisitAppointmentQuotaRule() {
		final Date currentDate = ArgoUtils.timeNow();

		final Date effectiveStartDate = DateUtils.addDays(currentDate, -10);
		final Date effectiveEndDate = DateUtils.addDays(currentDate, 20);

		GregorianCalendar calendar = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		final Date startTime = calendar.getTime();

		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		final Date endTime = calendar.getTime();

		AppointmentQuotaRuleSet quotaRuleSet =
				AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);

		AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(
				quotaRuleSet.getArulesetGkey(), TVRULE_ID, AppointmentTypeEnum.TRUCK_VISIT_APPT);

		// A missing rule is created; an existing one keeps its USED appointments, and the rest are
		// deleted and flushed, as for the container rule.
		if (rule == null) {
			rule = AppointmentQuotaRule.createAppointmentQuotaRule(quotaRuleSet,
					TVRULE_ID,
					"TruckVisitAppointmentWebserviceSaTestSuite",
					startTime, endTime, 15L, 30L, 0L, null, AppointmentTypeEnum.TRUCK_VISIT_APPT);
		} else {
			// Delete the unused appointments associated to the existing rule
			final TruckVisitAppointmentQuotaRule tvapptRule =
					TruckVisitAppointmentQuotaRule.resolveTvaQuotoRuleFromApptQuotaRule(rule);

			for (Serializable tvappt1 : tvapptRule.findAllAssociatedAppointments()) {
                TruckVisitAppointment tvappt = (TruckVisitAppointment)HibernateApi.getInstance().load(TruckVisitAppointment.class, tvappt1);
                if(!AppointmentStateEnum.USED.equals(tvappt.getApptState())) {
					Roastery.getHibernateApi().delete(tvappt);
				}
			}
			Roastery.getHibernateApi().flush();
		}

		// The rule is resolved to its truck-visit form in both branches, so TVARULE_QUOTA below
		// can be set.
		rule = TruckVisitAppointmentQuotaRule.resolveTvaQuotoRuleFromApptQuotaRule(rule);

		rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectiveStartDate);
		rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectiveEndDate);

		// Full and empty quotas are 30 here and cargo is 100, the reverse of the container rule;
		// the overall truck-visit quota is set to 1000.
		rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(30));
		rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(30));
		rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, new Long(30));
		rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(30));

		rule.setFieldValue(RoadApptsField.ARULE_RCV_CARGO_QUOTA, new Long(100));
		rule.setFieldValue(RoadApptsField.ARULE_DLV_CARGO_QUOTA, new Long(100));

		rule.setAruleIncludesMonday(Boolean.TRUE);
		rule.setAruleIncludesTuesday(Boolean.TRUE);
		rule.setAruleIncludesTuesday(Boolean.TRUE);
		rule.setAruleIncludesWednesday(Boolean.TRUE);
		rule.setAruleIncludesThursday(Boolean.TRUE);
		rule.setAruleIncludesFriday(Boolean.TRUE);
		rule.setAruleIncludesSaturday(Boolean.TRUE);
		rule.setAruleIncludesSunday(Boolean.TRUE);

		rule.setFieldValue(RoadApptsField.TVARULE_QUOTA, new Long(1000));

		Roastery.getHibernateApi().update(rule);
	}

	@Override
	public void createGate() throws BizViolation {
		LOGGER.info("Create Appointment Stages and Gate");

		RoadTestDataManager rtm = RoadTestDataManager.getInstance();

		_gate = rtm.findOrCreateGateWithDefaultStages(APPT_GATE_ID, APPT_GATE_CONFIGURATION);

		// The rule set is looked up by id, so createAppointmentQuotaRuleSet must have run before
		// this method.
		final AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);

		_gate.updateGateApptRuleSet(ruleSet);
		assertNotNull(_gate);
	}

	private void createNITGate() {
		RoadTestDataManager rtm = RoadTestDataManager.getInstance();

		_nitGate = rtm.findOrCreateGateWithDefaultStages(NIT_APPT_GATE_ID, NIT_GATE_APPT_CONFIGURATION);

		final AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);

		_nitGate.setFieldValue(RoadField.GATE_APPT_RULE_SET, ruleSet);

		_pregateLane1 = rtm.findOrCreateGateLane(_nitGate, "1008", GateLaneClassEnum.IN);
		// Trucks entering through this pregate lane are not required to hold an appointment.
		_pregateLane1.setGatelnNeedsAppointment(false);

		_outLane1 = rtm.findOrCreateGateLane(_nitGate, "2011", GateLaneClassEnum.OUT);

		com.talbero.road.business.reference.Console cons = com.talbero.road.business.reference.Console.findOrCreateConsole(_console1);

		assertNotNull(cons);
		// The lane selection is cleared and the external console id is set to the console id, so
		// reruns start from the same console state.
		cons.updateHwLaneSelected(null);
		cons.updateHwconsoleIdExternal(_console1);
		GateConsole gc = GateConsole.findGateConsole(cons.getHwGkey(), _nitGate.getGateGkey());
		// A gate console is created only when none yet links this console to the NIT gate, so
		// repeated setup does not add duplicates.
		if (gc == null ) {
			gc = GateConsole.createGateConsole(cons, _nitGate);
		}
        ((ArgoUserContext)ContextHelper.getThreadUserContext()).setConsoleGkey(cons.getPrimaryKey());

        // Each document type gets its default layout, so tickets of that type can be produced
        // during gate processing.
        DocumentType trblDocType = DocumentType.findOrCreateDocumentType("TROUBLE", "Trouble Ticket",DocTypeUsageEnum.TROUBLE);
        trblDocType.setDefaultLayout();

        DocumentType dropoffDocType = DocumentType.findOrCreateDocumentType("DROPOFF", "Dropoff Ticket",DocTypeUsageEnum.ANY);
        dropoffDocType.setDefaultLayout();

        DocumentType pickupDocType = DocumentType.findOrCreateDocumentType("PICKUP", "Pickup Ticket",DocTypeUsageEnum.ANY);
        pickupDocType.setDefaultLayout();

        DocumentType infoDocType = DocumentType.findOrCreateDocumentType("INFO", "Info Ticket",DocTypeUsageEnum.ANY);
        infoDocType.setDefaultLayout();

        DocumentType rotDocType = DocumentType.findOrCreateDocumentType("ROT", "ROT Ticket",DocTypeUsageEnum.ANY);
        rotDocType.setDefaultLayout();

        DocumentType eirDocType = DocumentType.findOrCreateDocumentType("EIR", "EIR",DocTypeUsageEnum.ANY);
        eirDocType.setDefaultLayout();

		WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYard().getYrdGkey(), (long) 1);
	}

    /**
     * Creates the user at yard 1111, links it to the trucking company and assigns it to the role,
     * in that order, since the company link and the role both need the user to exist.
     */
    public UserContext createUser(final String inUserId,
                                  Serializable inRoleGkey,
                                  final TruckingCompany inTrck) {
        createUserAtYrd1111(inUserId);
		// The company link is written in its own yard-1111 transaction, so it is persisted before
		// the user context is authenticated.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                ArgoUser user = ArgoUser.findArgoUser(inUserId);
                user.setFieldValue(UserArgoField.ARGOUSER_COMPANY_BIZ_UNIT, inTrck);
            }
        });
        assignUserToRole(inUserId, inRoleGkey);

        // The returned context is scoped to yard 1111's scope coordinate.
        UserContext uc = getAuthenticatedUserContext(inUserId, inUserId, getTestUserContextAtYrd1111().getScopeCoordinate());

        return uc;
    }
}
