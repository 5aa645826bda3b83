/*
 * Integration tests for the appointment manager and gate appointment manager beans, run against a
 * yard-scoped Hibernate context. Each test builds its fixtures through findOrCreate helpers in one
 * startHibernateAtYard1111/endHibernate pair: a quota rule set, rules, time slots, and a gate with
 * an appointment gate config. It then reopens a session and calls the manager bean fetched from
 * Roastery. Keys captured as Serializable or Long carry entities across sessions, and objects are
 * reloaded by key in each new one. tearDown, with deleteTestGateApptStage, removes the appointment
 * stage, the appointments recorded in _apptGkey and the rule set, in that order.
 */
package com.talbero.road.business.appointment;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.argo.variform.DynaForm;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.appointment.api.AbstractGeneralTransactionTypeEnum;
import com.talbero.road.business.appointment.api.AbstractTruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.appointment.api.IAppointmentManager;
import com.talbero.road.business.appointment.api.IGateAppointmentManager;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.GateConfigAppointmentStage;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateStageTranType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Unit test for AppointmentManagerImpl.
 */
@SuppressWarnings("unchecked")
public class AppointmentManagerImplSaTestSuite extends BaseArgoTestCase {

	/**
	 * Passes the test method name to the base test case, which runs that single method.
	 */
	public AppointmentManagerImplSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Builds the suite by reflection over this class, so every public no-arg method whose name
     * starts with "test" runs as its own case with its own tearDown.
     */
    public static Test suite() {
        return new TestSuite(AppointmentManagerImplSaTestSuite.class);
    }

    /**
     * Cleans up after the base tearDown in three phases, each in its own session. The gate's
     * appointment stage goes first, because that helper also clears the gate's rule-set link. Then
     * the recorded appointments go, then the rule set.
     */
    @Override
	protected void tearDown() throws Exception {
        //remove any created test data
    	super.tearDown();

    	// Must run with no session open, since the helper starts and ends its own sessions.
    	deleteTestGateApptStage(GATE_ID);

        //Delete the created appointments
        GateAppointment appt = null;
        startHibernateAtYard1111();
        // A gkey is non-null only when the test that ran created an appointment; a null key means
        // there is nothing to delete.
        if(_apptGkey != null) {
        	appt = (GateAppointment)_hibernateApi.load(GateAppointment.class, _apptGkey);
            if (appt != null) 
            	ArgoUtils.carefulDelete(appt);        
        }
        if(_apptGkey2 != null) {
        	appt = (GateAppointment)_hibernateApi.load(GateAppointment.class, _apptGkey2);
            if (appt != null) 
            	ArgoUtils.carefulDelete(appt);        
        }
        endHibernate();

        //delete quota rule set
        startHibernateAtYard1111();
        // Looked up by the shared id rather than a gkey, so the rule set is removed no matter
        // which test created it. Null means none exists.
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
        if (ruleSet != null) 
            ArgoUtils.carefulDelete(ruleSet);
        endHibernate();
    }

    /**
     * Two rules split each day: 00:00 to 13:00 allows 1 DLV full per slot, and 13:00 to 23:59
     * allows 10. Both are effective from 2007-01-01 on all weekdays. With no bookings, the day two
     * days ahead gives 24 open slots. Booking one appointment in the 12:00–12:59 slot fills that
     * slot's quota of 1, so the count drops to 23. Passing that slot's key as the fifth argument
     * counts it again, giving 24.
     */
    public void testGetOpenTimeSlotsForDate() {
    	startHibernateAtYard1111();
    	
    	//retrieve current date/time with GMT timezone
    	Calendar nowDate = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
    	
    	//set up for dates
        Calendar calendar = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        // Effective start is midnight local on 2007-01-01, so both rules already apply to any date
        // this test requests.
        calendar.set(Calendar.YEAR, 2007);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        Date effectStartDate = calendar.getTime();

        Calendar time = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        // The date part is fixed at 1970-01-01, so the two rules differ only in their hour and
        // minute bounds.
        time.set(Calendar.YEAR, 1970);
        time.set(Calendar.MONTH, Calendar.JANUARY);
        time.set(Calendar.DAY_OF_MONTH, 1);
        time.set(Calendar.HOUR_OF_DAY, 00);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.MILLISECOND, 0);
        time.set(Calendar.SECOND, 0);
        Date ruleStartTimeDate = time.getTime();
        // The same calendar is reused, so 13:00 ends rule 1 here and becomes rule 2's start below.
        time.set(Calendar.HOUR_OF_DAY, 13);
        time.set(Calendar.MINUTE, 0);
        Date ruleEndTimeDate = time.getTime();
        
        //create rule set and two rules
        AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Created in GateAppointmentSaTestSuite");
        AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, RULE_ID_1, 
        		"Created in GateAppointmentSaTestSuite", ruleStartTimeDate, ruleEndTimeDate, new Long(15), new Long(60), new Long(0), null);
        
        // These fields are set after findOrCreate, so they also overwrite values left on a rule
        // found from an earlier run.
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectStartDate);
        rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(1)); //1 per time slot for the first rule
        // Sets all seven weekday flags, so the requested date matches whatever weekday it falls
        // on.
        setRuleForAllDays(rule);
        // The field values changed above are pushed through an explicit update call.
        Roastery.getHibernateApi().update(rule);
        rule.getAruleGkey();
        
        //second rule
        ruleStartTimeDate = ruleEndTimeDate;
        time.set(Calendar.HOUR_OF_DAY, 23);
        time.set(Calendar.MINUTE, 59);
        ruleEndTimeDate = time.getTime();
        AppointmentQuotaRule rule2 = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, RULE_ID_2, 
        		"Created in GateAppointmentSaTestSuite", ruleStartTimeDate, ruleEndTimeDate, new Long(15), new Long(60), new Long(0), null);
        
        rule2.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectStartDate);
        rule2.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(10)); //10 per time slot for second rule
        setRuleForAllDays(rule2);
        Roastery.getHibernateApi().update(rule2);
        rule2.getAruleGkey();

        // Ends the unit of work holding the rules before the slot is created in a fresh session.
        endHibernate();
    	startHibernateAtYard1111();
    	
    	//set requested date to 14:30, two days from now
    	Calendar requestedDateCal = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
    	requestedDateCal.set(Calendar.YEAR, nowDate.get(Calendar.YEAR));
    	requestedDateCal.set(Calendar.MONTH, nowDate.get(Calendar.MONTH));
    	requestedDateCal.set(Calendar.DAY_OF_MONTH, nowDate.get(Calendar.DAY_OF_MONTH));
    	requestedDateCal.set(Calendar.HOUR_OF_DAY, 14);
    	requestedDateCal.set(Calendar.MINUTE, 30);
    	requestedDateCal.set(Calendar.MILLISECOND, 0);
    	requestedDateCal.set(Calendar.SECOND, 0);
    	// The add comes after the day is set, so Calendar rolls the month. For example, the 31st
    	// plus 2 gives the 2nd of the next month.
    	requestedDateCal.add(Calendar.DAY_OF_MONTH, 2);
    	Date requestedDate = requestedDateCal.getTime();
    	
    	//create time slot
    	//time slot matches quota condition.  So its start date is the time slot beginning
        requestedDateCal.set(Calendar.HOUR_OF_DAY, 12);
        requestedDateCal.set(Calendar.MINUTE, 0);
        Date slotStartDate = requestedDateCal.getTime();
        
        //time slot ends one minute before the next time slot
        requestedDateCal.set(Calendar.HOUR_OF_DAY, 12);
        requestedDateCal.set(Calendar.MINUTE, 59);
        Date slotEndDate = requestedDateCal.getTime();
        
    	// DE is mapped twice. The general type goes on the slot, the trucker-friendly type goes on
    	// the appointment, and its internal subtype is passed to the query.
    	GeneralTransactionTypeEnum requestedGeneralTT = AbstractGeneralTransactionTypeEnum.mapInternalTransTypeToGeneralTransactionType(TranSubTypeEnum.DE);
    	TruckerFriendlyTranSubTypeEnum requestedTruckerTT = AbstractTruckerFriendlyTranSubTypeEnum.getTruckerFriendlyTranSubTypeEnum(TranSubTypeEnum.DE);
        AppointmentTimeSlot persistedSlot = AppointmentTimeSlot.createAppointmentTimeSlot(rule, slotStartDate, requestedGeneralTT, slotEndDate);
        Serializable slotKey1 = persistedSlot.getAtslotGkey();
        
        endHibernate();
    	startHibernateAtYard1111();
    	
    	//find or create a gate with an appointment gate config using the quota rule set
    	quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
        // The gate's appointment config points at the quota rule set. It is reloaded by id because
        // the earlier session has ended.
        Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, 
        		GATE_ID, APPT_STAGE_ID, "AppointmentQuotaRuleSaTestSuite");
        // Only the gkey is kept, because the Gate object belongs to the session closed just below.
        Long gateGkey = gate.getGateGkey();
    	endHibernate();
    	startHibernateAtYard1111();
    	
        // The manager is fetched by bean name, so the call runs through the configured bean rather
        // than a direct instance.
        IAppointmentManager apptMgr = (IAppointmentManager)Roastery.getBean("appointmentManager");
        
        Map openSlots = null;
        try {
    		openSlots = apptMgr.getOpenTimeSlotsForDate(gateGkey, requestedTruckerTT.getInternalTranSubTypeEnum(), requestedDate, false, null, null);
    		assertNotNull("slots map is null but should not be", openSlots);
    		// The failure message ties this count to daylight saving, so a clock change on the
    		// requested day can alter the expected 24.
    		assertEquals("Wrong amount of open slots found with no appointments made yet (if failing: is there a daylight saving day coming up in 2 days?)", 24, openSlots.size());
    	} catch (Exception e) {
    		fail("No exception expected; "+CarinaUtils.unwrap(e));
    	}
        
        // The gate and slot are reloaded in the current session before the appointment references
        // them.
        gate = Gate.findGateById(GATE_ID);
        persistedSlot = (AppointmentTimeSlot)Roastery.getHibernateApi().load(AppointmentTimeSlot.class, slotKey1);
		GateAppointment appointment = GateAppointment.createGateAppointment(APPT_ID, gate, requestedDate, persistedSlot, requestedTruckerTT);
    	// Recorded so tearDown can delete this appointment even if a later assertion fails.
    	_apptGkey = appointment.getGapptGkey();
    	
        endHibernate();
    	startHibernateAtYard1111();
    	
        try {
    		openSlots = apptMgr.getOpenTimeSlotsForDate(gateGkey, requestedTruckerTT.getInternalTranSubTypeEnum(), requestedDate, false, null, null);
    		assertNotNull("slots map is null but should not be", openSlots);
    		// With no slot key passed, the booked 12:00 slot counts as full (quota 1, one
    		// appointment), leaving 23.
    		assertEquals("Wrong amount of open slots found with one appointments made yet, no gkey provided (if failing: is there a daylight saving day coming up in 2 days?)", 23, openSlots.size());
    	} catch (Exception e) {
    		fail("No exception expected; "+CarinaUtils.unwrap(e));
    	}
        
        try {
    		// Passing slotKey1 lets the already-booked slot count as open again, so the total
    		// returns to 24.
    		openSlots = apptMgr.getOpenTimeSlotsForDate(gateGkey, requestedTruckerTT.getInternalTranSubTypeEnum(), requestedDate, false, slotKey1, null);
    		assertNotNull("slots map is null but should not be", openSlots);
    		assertEquals("Wrong amount of open slots found with one appointments made yet, including made slot (if failing: is there a daylight saving day coming up in 2 days)", 24, openSlots.size());
    	} catch (Exception e) {
    		fail("No exception expected; "+CarinaUtils.unwrap(e));
    	}
        
        // test for days beyond alotted appointment time
        requestedDateCal.add(Calendar.DAY_OF_MONTH, -4);
        try {
    		openSlots = apptMgr.getOpenTimeSlotsForDate(gateGkey, requestedTruckerTT.getInternalTranSubTypeEnum(), requestedDateCal.getTime(), 	false, slotKey1, null);
    		assertNotNull("slots map is null but should not be", openSlots);
    		assertEquals("Wrong amount of open slots found with one appointments made yet, including made slot", 1, openSlots.size());
    	} catch (Exception e) {
    		fail("No exception expected; "+CarinaUtils.unwrap(e));
    	}
        
    	endHibernate();
    }
    
    /**
     * Only sets the seven include-day flags; the caller must still update the rule to persist
     * them.
     */
    private void setRuleForAllDays(AppointmentQuotaRule inRule2) {
        inRule2.setFieldValue(RoadApptsField.ARULE_INCLUDES_MONDAY, Boolean.TRUE);
        inRule2.setFieldValue(RoadApptsField.ARULE_INCLUDES_TUESDAY, Boolean.TRUE);
        inRule2.setFieldValue(RoadApptsField.ARULE_INCLUDES_WEDNESDAY, Boolean.TRUE);
        inRule2.setFieldValue(RoadApptsField.ARULE_INCLUDES_THURSDAY, Boolean.TRUE);
        inRule2.setFieldValue(RoadApptsField.ARULE_INCLUDES_FRIDAY, Boolean.TRUE);
        inRule2.setFieldValue(RoadApptsField.ARULE_INCLUDES_SATURDAY, Boolean.TRUE);
        inRule2.setFieldValue(RoadApptsField.ARULE_INCLUDES_SUNDAY, Boolean.TRUE);
	}

    /**
     * One all-day rule and one slot are created, and the slot's times are rewritten between calls
     * to validateAppointmentTime. With the slot in January 2007, the key is TIME_PASSED. With it
     * next year, the key is TIME_NOT_YET_REACHED. Three windows around the current time are
     * expected to pass: now ±30 minutes, a window that ended 5 minutes ago, and one that starts in
     * 5 minutes. The last two rely on slack around the slot, as the inline comments describe.
     */
    public void testValidateAppointmentTime() {
    	startHibernateAtYard1111();
    	
    	//set up for dates
        Calendar calendar = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        calendar.set(Calendar.YEAR, 2007);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        Date effectStartDate = calendar.getTime();

        Calendar time = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        time.set(Calendar.YEAR, 1970);
        time.set(Calendar.MONTH, Calendar.JANUARY);
        time.set(Calendar.DAY_OF_MONTH, 1);
        time.set(Calendar.HOUR_OF_DAY, 00);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.MILLISECOND, 0);
        time.set(Calendar.SECOND, 0);
        Date ruleStartTimeDate = time.getTime();
        time.set(Calendar.HOUR_OF_DAY, 23);
        time.set(Calendar.MINUTE, 59);
        Date ruleEndTimeDate = time.getTime();

        // This is the appointment's requested time, 14:30 GMT on 15 Jan 2007. It stays in the past
        // for the whole test, while only the slot's times are rewritten later.
        Calendar requestedDate = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        requestedDate.set(Calendar.YEAR, 2007);
        requestedDate.set(Calendar.MONTH, Calendar.JANUARY);
        requestedDate.set(Calendar.DAY_OF_MONTH, 15);
        requestedDate.set(Calendar.HOUR_OF_DAY, 14);
        requestedDate.set(Calendar.MINUTE, 30);
        requestedDate.set(Calendar.MILLISECOND, 0);
        requestedDate.set(Calendar.SECOND, 0);
        Date requestedOld = requestedDate.getTime();

        AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Created in GateAppointmentSaTestSuite");
        AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, RULE_ID_1, "Created in GateAppointmentSaTestSuite", 
        		ruleStartTimeDate, ruleEndTimeDate, new Long(15), new Long(60), new Long(0), null);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectStartDate);
        rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(10));
        Roastery.getHibernateApi().update(rule);
        rule.getAruleGkey();
        
        //expected slot on 15 January 2007 from 09:00 to 09:59 GMT
        Calendar expectedDate = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        expectedDate.set(Calendar.YEAR, 2007);
        expectedDate.set(Calendar.MONTH, Calendar.JANUARY);
        expectedDate.set(Calendar.DAY_OF_MONTH, 15);
        expectedDate.set(Calendar.HOUR_OF_DAY, 9);
        expectedDate.set(Calendar.MINUTE, 0);
        expectedDate.set(Calendar.MILLISECOND, 0);
        expectedDate.set(Calendar.SECOND, 0);
        
        //time slot matches quota condition.  So its start date is the time slot beginning
        Date expectedStartDate = expectedDate.getTime();
        // The same calendar is mutated, so the start date must be read before the minute is set to
        // 59.
        expectedDate.set(Calendar.MINUTE, 59);
        Date expectedEndDate = expectedDate.getTime();
        
        endHibernate();
    	startHibernateAtYard1111();
    	
    	//create time slot
    	GeneralTransactionTypeEnum requestedGeneralTT = AbstractGeneralTransactionTypeEnum.mapInternalTransTypeToGeneralTransactionType(TranSubTypeEnum.DE);
    	TruckerFriendlyTranSubTypeEnum requestedTruckerTT = AbstractTruckerFriendlyTranSubTypeEnum.getTruckerFriendlyTranSubTypeEnum(TranSubTypeEnum.DE);
        AppointmentTimeSlot persistedSlot = AppointmentTimeSlot.createAppointmentTimeSlot(rule, expectedStartDate, requestedGeneralTT, expectedEndDate);
        Serializable slotKey1 = persistedSlot.getAtslotGkey();
        
        endHibernate();
    	startHibernateAtYard1111();
    	
    	//find or create the gate and make an appointment in the time slot
    	quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
        Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, GATE_ID, APPT_STAGE_ID, "AppointmentQuotaRuleSaTestSuite");
        persistedSlot = (AppointmentTimeSlot)Roastery.getHibernateApi().load(AppointmentTimeSlot.class, slotKey1);
        // The appointment is created under APPT_ID, which is the key validateAppointmentTime uses
        // below.
        GateAppointment appointment = GateAppointment.createGateAppointment(APPT_ID, gate, requestedOld, persistedSlot, requestedTruckerTT);
		// Recorded for tearDown.
		_apptGkey = appointment.getGapptGkey();
        
    	endHibernate();
    	startHibernateAtYard1111();

    	//now make sure time validation works at various different times
        IGateAppointmentManager gateApptMgr = (IGateAppointmentManager)Roastery.getBean("gateAppointmentManager");
        try {
        	// Looks the appointment up by its id, not its gkey, in the fresh session opened above.
        	gateApptMgr.validateAppointmentTime(APPT_ID);
            fail("Violation expected since appointment has long passed");
        } catch (BizViolation inBizViolation) {
            assertEquals("Wrong message for biz violation", RoadApptsPropertyKeys.ERROR_APPOINTMENT_TIME_PASSED, inBizViolation.getMessageKey());
        }
        
        //update appt time to later time in future
        Calendar nowDate = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        // Next calendar year, so the slot lies entirely in the future whatever today's date is.
        int futureYear = nowDate.get(Calendar.YEAR)+1;
        expectedDate.set(Calendar.YEAR, futureYear);
        Date expectedFutureStartDate = expectedDate.getTime();
        expectedDate.set(Calendar.MINUTE, 59);
        Date expectedFutureEndDate = expectedDate.getTime();
        persistedSlot = (AppointmentTimeSlot)Roastery.getHibernateApi().load(AppointmentTimeSlot.class, slotKey1);
        persistedSlot.setFieldValue(RoadApptsField.ATSLOT_START_DATE, expectedFutureStartDate);
        persistedSlot.setFieldValue(RoadApptsField.ATSLOT_END_DATE, expectedFutureEndDate);
        // The slot's times are rewritten in place; the appointment keeps referencing the same slot
        // row.
        _hibernateApi.update(persistedSlot);
        
        endHibernate();
    	startHibernateAtYard1111();

        try {
        	gateApptMgr.validateAppointmentTime(APPT_ID);
            fail("Violation expected since appointment time has not yet been reached");
        } catch (BizViolation inBizViolation) {
            assertEquals("Wrong message for biz violation", RoadApptsPropertyKeys.ERROR_APPOINTMENT_TIME_NOT_YET_REACHED, inBizViolation.getMessageKey());
        }
        
        //update appt time to time right now - half hour on each side.  half hour slack will be used
        Date expectedNowStartDate = new Date(nowDate.getTimeInMillis() - (30*MILLIS_PER_MINUTE));
        Date expectedNowEndDate = new Date(nowDate.getTimeInMillis() + (30*MILLIS_PER_MINUTE));
        persistedSlot = (AppointmentTimeSlot)Roastery.getHibernateApi().load(AppointmentTimeSlot.class, slotKey1);
        persistedSlot.setFieldValue(RoadApptsField.ATSLOT_START_DATE, expectedNowStartDate);
        persistedSlot.setFieldValue(RoadApptsField.ATSLOT_END_DATE, expectedNowEndDate);
        _hibernateApi.update(persistedSlot);
        
        endHibernate();
    	startHibernateAtYard1111();

        try {
        	gateApptMgr.validateAppointmentTime(APPT_ID);
        } catch (Exception e) {
            fail("No exception expected since appointment time is for now; "+e);
        }
        
        //update appt time to time right now and slack time - 10 minutes will not be slack.  Use last 5 minutes
        expectedNowStartDate = new Date(nowDate.getTimeInMillis() - (65*MILLIS_PER_MINUTE));
        expectedNowEndDate = new Date(nowDate.getTimeInMillis() - (5*MILLIS_PER_MINUTE));
        persistedSlot = (AppointmentTimeSlot)Roastery.getHibernateApi().load(AppointmentTimeSlot.class, slotKey1);
        persistedSlot.setFieldValue(RoadApptsField.ATSLOT_START_DATE, expectedNowStartDate);
        persistedSlot.setFieldValue(RoadApptsField.ATSLOT_END_DATE, expectedNowEndDate);
        _hibernateApi.update(persistedSlot);
        
        endHibernate();
    	startHibernateAtYard1111();

        try {
        	gateApptMgr.validateAppointmentTime(APPT_ID);
        } catch (Exception e) {
            fail("No exception expected since appointment time is for now when slack is included; "+e);
        }
        
        //update appt time to time right now and slack time - 10 minutes will not be slack.  Use first 5 minutes
        expectedNowStartDate = new Date(nowDate.getTimeInMillis() + (5*MILLIS_PER_MINUTE));
        expectedNowEndDate = new Date(nowDate.getTimeInMillis() + (65*MILLIS_PER_MINUTE));
        persistedSlot = (AppointmentTimeSlot)Roastery.getHibernateApi().load(AppointmentTimeSlot.class, slotKey1);
        persistedSlot.setFieldValue(RoadApptsField.ATSLOT_START_DATE, expectedNowStartDate);
        persistedSlot.setFieldValue(RoadApptsField.ATSLOT_END_DATE, expectedNowEndDate);
        _hibernateApi.update(persistedSlot);
        
        endHibernate();
    	startHibernateAtYard1111();

        try {
        	gateApptMgr.validateAppointmentTime(APPT_ID);
        } catch (Exception e) {
            fail("No exception expected since appointment time is for now when slack is included; "+e);
        }
        
        endHibernate();
    }
    
    /**
     * Checks four gate states in turn. An unknown gkey and a gate without a config both give
     * ERROR_GATE_HAS_NO_GATE_CONFIGURATION. A gate with the test config returns the stage with
     * APPT_STAGE_ID. After the stage is deleted, ERROR_GATE_HAS_NO_APPOINTMENT_CONFIG is raised.
     */
    public void testGetAppointmentStageConfigByGate() {
    	startHibernateAtYard1111();
    	IAppointmentManager apptMgr = (IAppointmentManager)Roastery.getBean("appointmentManager");

    	//try a gate id that isn't found first
        try {
        	// -1 stands for a gkey with no gate row, and the expected key is the same one used for
        	// a gate that lacks a config.
        	apptMgr.getAppointmentStageConfigByGate(new Long(-1));
        	fail("exception expected for testGetAppointmentStageConfigByGate on non-existing gate");
        } catch (BizViolation bv) {
            assertEquals("Expected error key is missing for testGetAppointmentStageConfigByGate", RoadApptsPropertyKeys.ERROR_GATE_HAS_NO_GATE_CONFIGURATION, bv.getMessageKey());
        }

    	
    	//now try a gate that does not have a config
    	Gate gate = Gate.findOrCreateGateById(GATE_ID, "AppointmentManagerImplSaTestSuite", null);
    	// Kept so the later sessions can query by gkey after this one ends.
    	Serializable gateGkey = gate.getGateGkey();
    	
    	endHibernate();
    	startHibernateAtYard1111();
        try {
        	apptMgr.getAppointmentStageConfigByGate(gateGkey);
        	fail("exception expected for testGetAppointmentStageConfigByGate on gate without config");
        } catch (BizViolation bv) {
            assertEquals("Expected error key is missing for testGetAppointmentStageConfigByGate on gate without config", RoadApptsPropertyKeys.ERROR_GATE_HAS_NO_GATE_CONFIGURATION, bv.getMessageKey());
        }

    	
    	AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Created in GateAppointmentSaTestSuite");
        // Adds the appointment config to the same gate, so gateGkey stays valid for the next call.
        AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, GATE_ID, APPT_STAGE_ID, "AppointmentQuotaRuleSaTestSuite");
    	endHibernate();
    	startHibernateAtYard1111();

        try {
        	GateConfigAppointmentStage apptStage = apptMgr.getAppointmentStageConfigByGate(gateGkey);
        	assertNotNull("config is null but should not be", apptStage);
        	assertEquals("Wrong appt stage id", APPT_STAGE_ID, apptStage.getStageId());
        } catch (Exception e) {
            fail("No exception expected for testGetAppointmentStageConfigByGate on gate with config; "+CarinaUtils.getStackTrace(e));
        }

    	// The session is closed first because deleteTestGateApptStage opens and closes its own.
    	endHibernate();
		deleteTestGateApptStage(GATE_ID);
    	startHibernateAtYard1111();
    	
        try {
        	apptMgr.getAppointmentStageConfigByGate(gateGkey);
        	fail("exception expected for testGetAppointmentStageConfigByGate on gate without an appt stage in config");
        } catch (BizViolation bv) {
            assertEquals("Expected error key is missing for testGetAppointmentStageConfigByGate on gate without an appt stage in config", RoadApptsPropertyKeys.ERROR_GATE_HAS_NO_APPOINTMENT_CONFIG, bv.getMessageKey());
        }

        
        endHibernate();
    }
    
    /**
     * Uses the config built by AppointmentTestUtils. DC is expected to return a stage transaction
     * type whose base-type form id is "DC". TC is expected to raise
     * ERROR_GATE_HAS_NO_APPOINTMENT_CONFIG_FOR_TRANS_TYPE.
     */
    public void testGetAppointmentGateStageTranType() {
    	startHibernateAtYard1111();
    	IAppointmentManager apptMgr = (IAppointmentManager)Roastery.getBean("appointmentManager");

    	AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Created in GateAppointmentSaTestSuite");
    	AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, GATE_ID, APPT_STAGE_ID, "AppointmentQuotaRuleSaTestSuite");
        Gate gate1 = Gate.findGateById(GATE_ID);
    	Serializable gateGkey = gate1.getGateGkey();

    	endHibernate();
    	startHibernateAtYard1111();

        //try an existing trans type
        try {
        	GateStageTranType stageTT = apptMgr.getAppointmentGateStageTranType(gateGkey, TranSubTypeEnum.DC);
        	assertNotNull("stageTT is null but should not be", stageTT);
        	assertEquals("Wrong stage TT", "DC", stageTT.getBasetypeForm().getDformId());
        } catch (Exception e) {
            fail("No exception expected for testGetAppointmentGateStageTranType with existing transaction type; "+CarinaUtils.getStackTrace(e));
        }

        try {
        	apptMgr.getAppointmentGateStageTranType(gateGkey, TranSubTypeEnum.TC);
        	fail("exception expected for testGetAppointmentGateStageTranType on gate with not supported Transaction Type");
        } catch (BizViolation bv) {
            assertEquals("Expected error key is missing for testGetAppointmentGateStageTranType on gate with not supported Transaction Type", RoadApptsPropertyKeys.ERROR_GATE_HAS_NO_APPOINTMENT_CONFIG_FOR_TRANS_TYPE, bv.getMessageKey());
        }

        endHibernate();
    }
    
    /**
     * With no exclusion, the only gate using the rule set is returned as a one-element array.
     * Excluding that gate's gkey yields null, not an empty array.
     */
    public void testGetAdditionalGateIdsUsingAppointmentRuleSet() {
    	startHibernateAtYard1111();
    	IAppointmentManager apptMgr = (IAppointmentManager)Roastery.getBean("appointmentManager");

    	AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Created in GateAppointmentSaTestSuite");
    	// Captured before the session ends so the manager can be queried by key in the next
    	// session.
    	Long ruleSetGkey = quotaRuleSet.getArulesetGkey();
    	AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, GATE_ID, APPT_STAGE_ID, "AppointmentQuotaRuleSaTestSuite");
        Gate gate1 = Gate.findGateById(GATE_ID);
    	Serializable gateGkey = gate1.getGateGkey();

    	endHibernate();
    	startHibernateAtYard1111();

        //try the rule set gkey - should return our gate
        String[] gateIds = apptMgr.getAdditionalGateIdsUsingAppointmentRuleSet(ruleSetGkey, null);
        assertNotNull("Returned gateid array should not be null", gateIds);
        assertEquals("One id expected", 1, gateIds.length);
        assertEquals("Wrong gate id", GATE_ID, gateIds[0]);

        //try the rule set gkey with an excluded gate id - should not return our gate
        gateIds = apptMgr.getAdditionalGateIdsUsingAppointmentRuleSet(ruleSetGkey, gateGkey);
        // Null, not an empty array, is what the manager returns when the only matching gate is
        // excluded.
        assertNull("Returned gateid array should be null", gateIds);

        endHibernate();
    }

    /**
     * Fixed ids are shared by all tests and tearDown. The findOrCreate helpers reuse rows left
     * with these ids, so a failed cleanup still lets later runs proceed.
     */
    private static final String RULE_SET_ID = "AMGR_TEST";
    private static final String RULE_ID_1 = "AMGR1_TEST";
    private static final String RULE_ID_2 = "GAP1_TEST2";
    private static final String GATE_ID = "GAP_GATE";
    private static final String APPT_STAGE_ID = "GAP_TEST";
    /**
     * The appointment number that validateAppointmentTime looks up, distinct from the generated
     * gkey.
     */
    private static final Long APPT_ID = new Long(333);
    /**
     * 60 s × 1000 ms; used to offset slot windows from the current time.
     */
    private static final int MILLIS_PER_MINUTE = 60000;

    /**
     * Set by any test that creates an appointment and read by tearDown to delete it; null means
     * nothing to delete.
     */
    private Serializable _apptGkey;
    private Serializable _apptGkey2;

    /**
     * Runs three sessions in order. The first unlinks the gate from its rule set, detaches the
     * appointment stage from the config's stage set, and collects the stage gkey and its forms'
     * gkeys. The second deletes the stage. The third deletes the forms. Only keys cross session
     * boundaries, and entities are refetched in each. It opens its own sessions, so callers must
     * not have one open.
     */
    private void deleteTestGateApptStage(String inGateId) {
    	// Turned off for the whole cleanup and restored in finally, even if a step throws.
    	HibernateApi.getInstance().setObsoletableDeleteEnabled(false);
    	try {
    		startHibernateAtYard1111();
    		Gate gate = Gate.findGateById(inGateId);
    		List formGkeys = new ArrayList();
    		Serializable apptStageGkey = null;
    		if (gate != null) {
    			// disassociate gate from apptruleset
    			gate.updateGateApptRuleSet(null);
    			GateConfiguration gateConfig = gate.getGateConfig();
    			if (gateConfig != null) {
    				Set allStages = gateConfig.getGateConfigStages();

    				GateConfigAppointmentStage appointmentStage = gateConfig.getGateAppointmentStage();
    				//first remove it from the other collection it's in, then delete it
    				allStages.remove(appointmentStage);
    				if (appointmentStage != null) {
    					apptStageGkey = appointmentStage.getStageGkey();
    					Set transactions = appointmentStage.getStageTransactions();
    					// Form keys are gathered now because the forms are deleted last, after the
    					// stage that references them is gone.
    					for (Iterator iterator = transactions.iterator(); iterator.hasNext();) {
    						GateStageTranType tranType = (GateStageTranType) iterator.next();
    						DynaForm form = tranType.getBasetypeForm();
    						Serializable formGkey = form.getDformGkey();
    						formGkeys.add(formGkey);
    					}
    				}
    			}
    		}
    		endHibernate();

    		startHibernateAtYard1111();
    		if(apptStageGkey != null) {
    			// Hibernate get returns null for a missing row, so a stage already removed is
    			// skipped instead of failing.
    			GateConfigAppointmentStage apptStage = (GateConfigAppointmentStage)_hibernateApi.get(GateConfigAppointmentStage.class, apptStageGkey);
    			if (apptStage != null) {
    					ArgoUtils.carefulDelete(apptStage);
    			}
    		}

    		endHibernate();

    		startHibernateAtYard1111();
    		// Runs zero times when the gate, config or stage was absent, since formGkeys then
    		// stays empty.
    		for (int i = 0; i < formGkeys.size(); i++) {
    			Serializable gkey = (Serializable) formGkeys.get(i);
    			DynaForm form = (DynaForm) _hibernateApi.load(DynaForm.class, gkey);
    			ArgoUtils.carefulDelete(form);
    		}

    		endHibernate();    		
    	}finally {
    		// Restores the setting even when a delete fails, so other tests see the normal
    		// behaviour.
    		HibernateApi.getInstance().setObsoletableDeleteEnabled(true);
		}
    }

}
