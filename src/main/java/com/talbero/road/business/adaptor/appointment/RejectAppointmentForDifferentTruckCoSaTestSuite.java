/*
 * Exercises three gate-task adaptors, fetched from the bean registry, against truck transactions
 * that carry an appointment number: the truck company check, the truck license number check and
 * the driver card check. After each run it asserts whether the message collector bound to the
 * current TransactionParms holds a message. setUp creates the trucking companies first, each
 * inside its own Hibernate session. Appointment tests then build a quota rule, a persisted time
 * slot and a gate configuration, and create an appointment on that slot. Only after that do they
 * open the session that runs the checks, changing one appointment or visit field between runs to
 * cover matching, differing and empty values.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.DisplayModeEnum;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.argo.variform.DynaForm;
import com.talbero.argo.variform.DynaFormField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.appointment.AppointmentTestUtils;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.GateConfigAppointmentStage;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateStageTranType;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * Unit test for the RejectAppointmentForDifferentTruckCo GateTask adaptor.
 *
 */
public class RejectAppointmentForDifferentTruckCoSaTestSuite extends BaseArgoTestCase {

    /**
     * Passes the test name to the base case, as JUnit 3 needs when the suite below builds one
     * instance per test method.
     */
    public RejectAppointmentForDifferentTruckCoSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Builds a JUnit 3 suite from every public test method of this class by reflection.
     */
    public static Test suite() {
        return new TestSuite(RejectAppointmentForDifferentTruckCoSaTestSuite.class);
    }

    /**
     * The three trucking companies are needed by every test, because createTruckTrans,
     * createTruckVisit and createAppointmentForSlot only look them up with findTruckingCompany.
     */
    protected void setUp() throws Exception {
        super.setUp();

        createTruckingCompany(_truckCoId1);
        createTruckingCompany(_truckCoId2);
        createTruckingCompany(_truckCoId3);
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Runs the truck company check for one truck visit and three transactions whose appointment
     * numbers are null, "A" and "0", none of which this suite creates as an appointment, and
     * expects no message after each run.
     */
    public void testNoValidAppointmentId() {

        startHibernateAtYard1111();

        // Create a truck visit
        TruckVisitDetails tv = TruckVisitDetails.create(Gate.findGateById(GATE_ID), TruckingCompany.findTruckingCompany(_truckCoId1), "T-001");
        _tvdGkey = tv.getCvdGkey();

        // Create a transaction which references an uninitialized appointment id
        TruckTransaction trans = createTruckTrans(_truckCoId1, "Test1234", null);

        // The holder pairs the visit and the transaction and is the only input the adaptor
        // receives.
        TransactionAndVisitHolder gateDao = new TransactionAndVisitHolder(tv, trans);

        // Looked up by bean id; the cast fails at once if the registry returns a bean of another
        // class.
        RejectAppointmentForDifferentTruckCo adapter = (RejectAppointmentForDifferentTruckCo)
                Roastery.getBean("rejectAppointmentForDifferentTruckCo");

        adapter.execute(gateDao);

        //check that no messages are collected in the TransactionParms
        TransactionParms parms = TransactionParms.getBoundParms();
        MessageCollector collector = parms.getMessageCollector();

        assertFalse("no messages expected with null appointment id", collector.containsMessage());

        // Test with bad appointment id
        trans = createTruckTrans(_truckCoId1, "Test1234", "A");

        // A new holder is built because the transaction object itself was replaced by
        // createTruckTrans.
        gateDao = new TransactionAndVisitHolder(tv, trans);

        adapter.execute(gateDao);

        //check that no messages are collected in the TransactionParms
        parms = TransactionParms.getBoundParms();
        collector = parms.getMessageCollector();

        assertFalse("no messages expected with invalid appointment id", collector.containsMessage());

        // Test with uninitialized appointment id
        trans = createTruckTrans(_truckCoId1, "Test1234", "0");

        gateDao = new TransactionAndVisitHolder(tv, trans);

        adapter.execute(gateDao);

        //check that no messages are collected in the TransactionParms
        parms = TransactionParms.getBoundParms();
        collector = parms.getMessageCollector();

        assertFalse("no messages expected with null appointment id", collector.containsMessage());

        endHibernate();
    }

    /**
     * Creates appointment 115 for the second trucking company, then runs the check for a
     * transaction of the first company and expects the company mismatch message. In a fresh
     * session it then expects no message for four cases: same company on both; appointment without
     * a company; neither with a company; and appointment with a company but transaction without
     * one.
     */
    public void testValidAppointmentId() {
        // Now check that we warn on appointments for different trucking company

        Serializable slotGkey = createAppointmentInfrastructure();

        // Create an appointment for truckcoid2
        createAppointmentForSlot(115L, slotGkey, null, _truckCoId2);

        startHibernateAtYard1111();

        // Create a truck visit for truck company 1
        TruckVisitDetails tv = TruckVisitDetails.create(Gate.findGateById(GATE_ID), TruckingCompany.findTruckingCompany(_truckCoId1), "T-002");
        _tvdGkey = tv.getCvdGkey();

        // Used only as the transaction's container number; the check compares companies, not
        // containers.
        String transCtrId = "TRANS1234";

        // Create a transaction which references the appointment
        TruckTransaction trans = createTruckTrans(_truckCoId1, transCtrId, "115");

        TransactionAndVisitHolder gateDao = new TransactionAndVisitHolder(tv, trans);

        RejectAppointmentForDifferentTruckCo adapter = (RejectAppointmentForDifferentTruckCo)
                Roastery.getBean("rejectAppointmentForDifferentTruckCo");

        adapter.execute(gateDao);

        //check that a message is collected in the TransactionParms
        TransactionParms parms = TransactionParms.getBoundParms();
        MessageCollector collector = parms.getMessageCollector();

        assertTrue("messages expected with appointment for different trucking company", collector.containsMessage());

        // Only the first collected message is checked, so any further messages would not fail the
        // test.
        List messages = collector.getMessages();
        UserMessage message = (UserMessage) messages.get(0);

        assertEquals("wrong message", RoadPropertyKeys.GATE__APPT_TRUCK_CO_DIFFERS_FROM_TRANS_TRUCK_CO, message.getMessageKey());
        endHibernate();

        // A new session is opened before the appointment is changed, so the appointment is
        // reloaded here rather than reused from the session that raised the message.
        startHibernateAtYard1111();
        // now check whem appointments match.
        // This clumsy bit of code tries to force the appointment to have the truck co of the truck
        GateAppointment appt = GateAppointment.findGateAppointment(Long.valueOf(115L));
        TruckingCompany truckCo = TruckingCompany.findTruckingCompany(_truckCoId1);
        // The appointment now has the first company, the same as the transaction; no update call
        // is made before the next run.
        appt.setFieldValue(RoadApptsField.GAPPT_TRUCKING_COMPANY, truckCo);

        // gateDao still holds the transaction and visit built in the previous session.
        adapter.execute(gateDao);

        parms = TransactionParms.getBoundParms();
        collector = parms.getMessageCollector();

        assertFalse("no messages expected with same trucking companies", collector.containsMessage());

        appt = GateAppointment.findGateAppointment(Long.valueOf(115L));

        appt.setFieldValue(RoadApptsField.GAPPT_TRUCKING_COMPANY, null);

        // The cleared company is written with update before the next run.
        _hibernateApi.update(appt);

        adapter.execute(gateDao);

        parms = TransactionParms.getBoundParms();
        collector = parms.getMessageCollector();

        assertFalse("no messages expected with appt no trucking company, transaction trucking company",
                collector.containsMessage());

        // Clearing the transaction's company covers the case where neither side has a company; a
        // new holder then wraps the changed transaction.
        trans.setTranTruckingCompany(null);

        gateDao = new TransactionAndVisitHolder(tv, trans);

        adapter.execute(gateDao);

        parms = TransactionParms.getBoundParms();
        collector = parms.getMessageCollector();

        assertFalse("no messages expected with null trucking company in appointment and null trucking company in transaction ",
                collector.containsMessage());

        // The appointment gets its company back while the transaction keeps none, covering the
        // one-sided case in the other direction.
        appt.setFieldValue(RoadApptsField.GAPPT_TRUCKING_COMPANY, truckCo);

        _hibernateApi.update(appt);

        adapter.execute(gateDao);

        parms = TransactionParms.getBoundParms();
        collector = parms.getMessageCollector();

        assertFalse("no messages expected with appt has trucking company, transaction has no trucking company",
                collector.containsMessage());

        endHibernate();
    }

    /**
     * Appointment 105 receives license _truckCoLic1 ("TTRKCLIC1") from createAppointmentForSlot,
     * and the visit is created with _truckCoLic2 ("TTRKCLIC2"), so the first run must report a
     * license mismatch. Later runs set the appointment to the visit's license, then clear it, then
     * clear the visit's license too, and expect no message each time.
     */
    public void testRejectAppointmentForDifferentTruckLicenseNbr() {

        // Now check that we warn on appointments for different truckLicenseNbr
        Serializable slotGkey = createAppointmentInfrastructure();

        // Create an appointment for _truckCoId1
        createAppointmentForSlot(105L, slotGkey, null, _truckCoId1);
        startHibernateAtYard1111();

        TruckVisitDetails tvd = createTruckVisit(_truckCoId1, _truckCoLic2);
        
        assertNotNull(tvd);

        _tvdGkey = tvd.getCvdGkey();

        assertNotNull(_tvdGkey);

        // Despite its name this value is passed as the container number; the license that is
        // compared comes from the truck visit.
        String transLicNbr = "TRANSLICNBR1234";

        // Create a transaction which references the appointment
        TruckTransaction trans = createTruckTrans(_truckCoId1, transLicNbr, "105");
        // The adaptor reads the visit license through the transaction's truck visit, not through
        // the holder's visit, so the transaction must point at this visit.
        trans.setTranTruckVisit(tvd);
        TransactionAndVisitHolder gateDao = new TransactionAndVisitHolder(tvd, trans);

        RejectAppointmentForDifferentTruckLicenseNbr adapter = (RejectAppointmentForDifferentTruckLicenseNbr)
                Roastery.getBean(RejectAppointmentForDifferentTruckLicenseNbr.BEAN_ID);

        adapter.execute(gateDao);

        //check that one message is collected in the TransactionParms
        TransactionParms parms = TransactionParms.getBoundParms();
        MessageCollector collector = parms.getMessageCollector();

        assertTrue("messages expected with appointment for different trucking company License", collector.containsMessage());

        List messages = collector.getMessages();
        UserMessage message = (UserMessage) messages.get(0);

        assertEquals("wrong message", RoadPropertyKeys.GATE__APPT_TRUCK_LICENSE_NBR_MISMATCH, message.getMessageKey());
        endHibernate();

        startHibernateAtYard1111();
        // now check whem appointments match.
        // This clumsy bit of code tries to force the appointment to have the truck LicenseNbr of the truck
        GateAppointment appt = GateAppointment.findGateAppointment(Long.valueOf(105L));
        // Setting the appointment to "TTRKCLIC2", the same value as the visit, turns the mismatch
        // into a match.
        appt.setFieldValue(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR, _truckCoLic2);

        adapter.execute(gateDao);

        parms = TransactionParms.getBoundParms();
        collector = parms.getMessageCollector();

        assertFalse("no messages expected with same Truck License Nbr", collector.containsMessage());

        appt = GateAppointment.findGateAppointment(Long.valueOf(105L));

        // With the appointment's license null the adaptor skips the comparison whatever the visit
        // holds.
        appt.setFieldValue(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR, null);

        _hibernateApi.update(appt);

        adapter.execute(gateDao);

        parms = TransactionParms.getBoundParms();
        collector = parms.getMessageCollector();

        assertFalse("no messages expected with appt no Truck License Number", collector.containsMessage());

        // Clears the visit's license as well; the transaction is pointed at the changed visit and
        // put back into the same holder.
        tvd.setTvdtlsTruckLicenseNbr(null);

        trans.setTranTruckVisit(tvd);

        gateDao.setTran(trans);

        adapter.execute(gateDao);

        parms = TransactionParms.getBoundParms();
        collector = parms.getMessageCollector();

        assertFalse("no messages expected with null truck License nbr in appointment and null truck License nbr in truck visit ",
                collector.containsMessage());

        endHibernate();
    }

    /**
     * Gives the truck visit driver card TV_DRIVER_CARD_ID. A first run with an appointment driver
     * holding the same card expects no message. A second run, in a new session with a driver
     * holding APPT_DRIVER_CARD_ID, expects the driver card mismatch message.
     */
    public void testRejectAppointmentForDifferentDriver() {

        GateAppointment appt = null;
        TruckDriver truckDriver = null;

        // Now check that we warn on appointments with a different driver card
        Serializable slotGkey = createAppointmentInfrastructure();

        // Create an appointment for _truckCoId3
        createAppointmentForSlot(114L, slotGkey, null, _truckCoId3);
        startHibernateAtYard1111();

        TruckVisitDetails tvd = createTruckVisit(_truckCoId3, _truckCoLic3);

        assertNotNull(tvd);

        // The card is set and written with update before the transaction is built from this visit.
        tvd.setTvdtlsDriverCardId(TV_DRIVER_CARD_ID);
        _hibernateApi.update(tvd);

        _tvdGkey = tvd.getCvdGkey();
        assertNotNull(_tvdGkey);

        String ctrNbr = "APLU12150110";

        // Create a transaction which references the appointment Nbr
        TruckTransaction trans = createTruckTrans(_truckCoId3, ctrNbr, "114");
        trans.setTranTruckVisit(tvd);
        TransactionAndVisitHolder gateDao = new TransactionAndVisitHolder(tvd, trans);

        RejectAppointmentForDifferentDriver adapter = (RejectAppointmentForDifferentDriver)
                Roastery.getBean("rejectAppointmentForDifferentDriver");

        // now check when appointments matches.
        appt = GateAppointment.findGateAppointment(Long.valueOf(114L));
        // findOrCreate is called with the visit's card id, so the appointment's driver carries the
        // same card as the visit.
        truckDriver = TruckDriver.findOrCreate("TRUCK DRIVER", "TDLICNBR", TV_DRIVER_CARD_ID, null, null, null);
        appt.setGapptTruckDriver(truckDriver);
        _hibernateApi.update(appt);

        adapter.execute(gateDao);

        //check that no message is collected in the TransactionParms
        TransactionParms parms = TransactionParms.getBoundParms();
        MessageCollector collector = parms.getMessageCollector();

        assertFalse("Message not expected with appointment for different driver", collector.containsMessage());

        // The session is restarted before the appointment is reloaded and given a different
        // driver.
        endHibernate();
        startHibernateAtYard1111();

        appt = GateAppointment.findGateAppointment(Long.valueOf(114L));
        // A different name, license and card from the first driver, so the card comparison must
        // now fail.
        truckDriver = TruckDriver.findOrCreate("TRUCK DRIVER1", "TDLICNBR1", APPT_DRIVER_CARD_ID, null, null, null);
        appt.setGapptTruckDriver(truckDriver);
        _hibernateApi.update(appt);
        adapter.execute(gateDao);

        //check that one message is collected in the TransactionParms
        parms = TransactionParms.getBoundParms();
        collector = parms.getMessageCollector();

        assertTrue("Message expected with appointment for different driver", collector.containsMessage());

        List messages = collector.getMessages();
        UserMessage message = (UserMessage) messages.get(0);

        // The assertion text says "Right message", but it checks the driver card mismatch key.
        assertEquals("Right message", RoadPropertyKeys.GATE__APPT_DRIVER_CARD_MISMATCH, message.getMessageKey());
        endHibernate();

    }

    /**
     * Saves a truck visit for the given company whose license number is inInTruckCoLic, status OK,
     * at the suite's gate; the caller must already have a session open, because the save happens
     * in it.
     */
    private TruckVisitDetails createTruckVisit(String inTruckCoId, String inTruckCoLic) {
        TruckingCompany truckCo = TruckingCompany.findTruckingCompany(inTruckCoId);
        Gate gate = Gate.findGateById(GATE_ID);
        TruckVisitDetails tv = TruckVisitDetails.createTestVisit(inTruckCoLic, gate);
        tv.setTvdtlsTrkCompany(truckCo);
        tv.setTvdtlsTruckId("TESTT");
        tv.setTvdtlsTruckLicenseNbr(inTruckCoLic);
        tv.setTvdtlsStatus(TruckVisitStatusEnum.OK);
        tv.setTvdtlsGate(gate);
        _hibernateApi.save(tv);
        return tv;
    }

    /**
     * Builds a transaction for the given company with sub type RM and the appointment number as a
     * string, which may be null. Nothing here saves it; tests only hand it to the adaptors through
     * a holder.
     */
    private TruckTransaction createTruckTrans(String inTruckCoId, String inContainerNbr, String inApptId) {
        TruckingCompany truckCo = TruckingCompany.findTruckingCompany(inTruckCoId);
        TruckTransaction tran = new TruckTransaction();
        tran.setFieldValue(RoadField.TRAN_TRUCKING_COMPANY, truckCo);
        tran.setFieldValue(RoadField.TRAN_CTR_NBR, inContainerNbr);
        tran.setFieldValue(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RM);
        tran.setFieldValue(RoadField.TRAN_APPOINTMENT_NBR, inApptId);
        return tran;
    }

    /**
     * Finds or creates the company and marks it ACTIVE, all within a session this method opens and
     * ends itself.
     */
    protected void createTruckingCompany(String inTruckCoId) {
        LOGGER.info("*****  Create Trucking Company");
        startHibernateAtYard1111();
        TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(inTruckCoId);
        trkc.setFieldValue(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);
        endHibernate();
    }

    /**
     * Works in three consecutive sessions. The first creates the quota rule set and a rule
     * effective 1 to 29 January 2007 with a 09:00 to 11:00 pattern, and a time slot for 15 January
     * 2007 from 09:00 to 09:59 for type DF. The second finds or creates the gate with an
     * appointment gate configuration for that rule set. The third adds an editable, required
     * container id field to the RE transaction type's base form. It returns the slot key so
     * callers can reload the slot in their own session.
     */
    private Serializable createAppointmentInfrastructure() {

        startHibernateAtYard1111();

        Calendar calendar = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        // Calendar.MONTH is zero based, so 0 is January; the rule becomes effective at midnight on
        // 1 January 2007.
        calendar.set(Calendar.YEAR, 2007);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);

        // effective start date of quota rule should be 01 Jan 2007
        Date effectStartDate = calendar.getTime();
        // Only the day changes, so the effective end is midnight on 29 January 2007.
        calendar.set(Calendar.DAY_OF_MONTH, 29);
        Date effectEndDate = calendar.getTime();

        Calendar time = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        // These fields carry the pattern's start of 09:00 in the yard's time zone.
        time.set(Calendar.YEAR, 1970);
        time.set(Calendar.MONTH, 0);
        time.set(Calendar.DAY_OF_MONTH, 1);
        time.set(Calendar.HOUR_OF_DAY, 9);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.MILLISECOND, 0);
        time.set(Calendar.SECOND, 0);

        Date startTimeDate = time.getTime();
        // pattern end time should be 11:00
        time.set(Calendar.HOUR_OF_DAY, 11);
        Date endTimeDate = time.getTime();

        Calendar requestedDate = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        requestedDate.set(Calendar.YEAR, 2007);
        requestedDate.set(Calendar.MONTH, 0); // Jan 15, 2007, 2:30 pm, Monday.
        requestedDate.set(Calendar.DAY_OF_MONTH, 15);
        requestedDate.set(Calendar.HOUR_OF_DAY, 14);
        requestedDate.set(Calendar.MINUTE, 30);
        requestedDate.set(Calendar.MILLISECOND, 0);
        requestedDate.set(Calendar.SECOND, 0);

        AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(
            RULE_SET_ID, "RejectAppointmentCtrI...");

        // create quota rule
        AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet,
                RULE_SET_ID,
            "Created in GateAppointmentSaTestSuite",
            startTimeDate, endTimeDate, new Long(15), new Long(60), new Long(0), null);

        // set rule's effective from and to date
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectStartDate);
        // The effective range is set after creation and then written with update.
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectEndDate);
        rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(10));
        Roastery.getHibernateApi().update(rule);

        rule.getAruleGkey();

        Calendar expectedDate = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        expectedDate.set(Calendar.YEAR, 2007);
        expectedDate.set(Calendar.MONTH, 0); // Jan 15, 2007, 9:00 am, Monday.
        expectedDate.set(Calendar.DAY_OF_MONTH, 15);
        expectedDate.set(Calendar.HOUR_OF_DAY, 9);
        expectedDate.set(Calendar.MINUTE, 0);
        expectedDate.set(Calendar.MILLISECOND, 0);
        expectedDate.set(Calendar.SECOND, 0);

        Date expectedStartDate = expectedDate.getTime();
        // The slot runs from 09:00 to 09:59 on 15 January 2007, which lies inside the rule's
        // effective range and its 09:00 to 11:00 pattern.
        expectedDate.set(Calendar.MINUTE, 59);
        Date expectedEndDate = expectedDate.getTime();

        /**
         * Create a persisted time slot for the appointments of the tests.
         */
        AppointmentTimeSlot persistedSlot = AppointmentTimeSlot.createAppointmentTimeSlot(
            rule,
            expectedStartDate,
            GeneralTransactionTypeEnum.DF,
            expectedEndDate);

        // The session is ended, and a new one started, before the rule set is looked up again by
        // id.
        endHibernate();
        startHibernateAtYard1111();

        // create gate configs
        quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
        // The gate id and appointment stage id are shared with the tests, which find the same gate
        // through GATE_ID.
        Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, GATE_ID, APPT_STAGE_ID, "RA_Test");
        Long gateGkey = gate.getGateGkey();

        endHibernate();
        startHibernateAtYard1111();

        // create gate dynaform patterns for appt used in our test.
        GateConfiguration gateConfig = Gate.findGateConfigForGateGkey(gateGkey);
        GateConfigAppointmentStage appointmentStage = gateConfig.getGateAppointmentStage();
        GateStageTranType tranType = appointmentStage.getTranTypeById(TranSubTypeEnum.RE.getKey());
        DynaForm dynaForm = tranType.getBasetypeForm();

        // The new field is tied to the RE base form through setDfieldForm and saved on its own.
        DynaFormField tranField = new DynaFormField();
        tranField.setDfieldId(RoadApptsField.GAPPT_CTR_ID.getFieldId());
        tranField.setDfieldMode(DisplayModeEnum.EDITABLE);
        tranField.setDfieldRequired(Boolean.TRUE);
        tranField.setDfieldForm(dynaForm);
        _hibernateApi.save(tranField);

        endHibernate();

        // Only the key leaves this method, because the slot object belongs to a session that has
        // just ended.
        return persistedSlot.getAtslotGkey();
    }

    /**
     * In a first session, any existing appointment with this number is deleted unless its state is
     * USED, so reruns start from a fresh appointment. A second session then creates the
     * appointment on the reloaded slot for the suite's gate, the current date and sub type DOE,
     * and sets its container id, trucking company and license.
     */
    private void createAppointmentForSlot(Long inApptId,
                                          Serializable inSlotGkey,
                                          String inContainerId,
                                          String inTruckingCompanyId) {

        // make sure we don't have an unused id
        startHibernateAtYard1111();
        GateAppointment oldAppt = GateAppointment.findGateAppointment(inApptId);
        if (oldAppt != null && !AppointmentStateEnum.USED.equals(oldAppt.getApptState())) {
            Roastery.getHibernateApi().delete(oldAppt);
        }
        endHibernate();

        startHibernateAtYard1111();

        Gate gate = Gate.findGateById(GATE_ID);
        // The slot is loaded by key in this session, since the object created in
        // createAppointmentInfrastructure belongs to an ended session.
        AppointmentTimeSlot slot = (AppointmentTimeSlot) _hibernateApi.load(AppointmentTimeSlot.class, inSlotGkey);
        TruckingCompany truckCo = TruckingCompany.findTruckingCompany(inTruckingCompanyId);

        GateAppointment appointment = GateAppointment.createGateAppointment(inApptId, gate, new Date(), slot, TruckerFriendlyTranSubTypeEnum.DOE);
        appointment.setFieldValue(RoadApptsField.GAPPT_CTR_ID, inContainerId);
        appointment.setFieldValue(RoadApptsField.GAPPT_TRUCKING_COMPANY, truckCo);
        // Every appointment gets _truckCoLic1; the license test depends on this differing from the
        // visit's _truckCoLic2.
        appointment.setFieldValue(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR, _truckCoLic1);

        Roastery.getHibernateApi().update(appointment);

        endHibernate();
    }

    private static final Logger LOGGER = Logger.getLogger(RejectAppointmentForDifferentTruckCoSaTestSuite.class);

    /**
     * Ids of the trucking companies created in setUp before each test.
     */
    private String _truckCoId1 = "RAFDTTRKC001";
    private String _truckCoId2 = "RAFDTTRKC002";
    private String _truckCoId3 = "TRKC121610";

    private static final String RULE_SET_ID = "REJCET_APPT_CTR_MISSMATCH_TEST";
    private static final String GATE_ID = "T_RACM";
    private static final String APPT_STAGE_ID = "appointment";

    private static final Long APPT_ID = new Long(222);
    private static final Long APPT_ID_2 = new Long(223);
    private static final Long APPT_ID_3 = new Long(2224);
    /**
     * Set by each test to the key of the truck visit it created.
     */
    private Long _tvdGkey = null;
    /**
     * _truckCoLic1 is written into every appointment, _truckCoLic2 is the visit license in the
     * license test, and _truckCoLic3 is the visit license in the driver test.
     */
    private String _truckCoLic1 = "TTRKCLIC1";
    private String _truckCoLic2 = "TTRKCLIC2";
    private String _truckCoLic3 = "TLIC121610";
    /**
     * Card on the truck visit; the appointment's driver gets this card first and
     * APPT_DRIVER_CARD_ID second.
     */
    private static final String TV_DRIVER_CARD_ID ="TVDC121610";
    private static final String APPT_DRIVER_CARD_ID ="GAPPT121610";
}
