/*
 * Exercises the rejectAppointmentForDifferentCtr gate task, fetched from the Roastery bean
 * registry, against truck transactions built in a test yard session. setUp first commits a
 * trucking company. It then commits the appointment infrastructure: a quota rule set and rule, one
 * time slot, and a gate whose appointment stage form gets a container field. It keeps the slot
 * gkey for tests that create appointments. Each test wraps a truck visit and a transaction in a
 * TransactionAndVisitHolder, runs the adapter, and reads the MessageCollector of the bound
 * TransactionParms to assert whether a message was raised. createTruckingCompany,
 * createAppointmentInfrastructure and createAppointmentForSlot each open and end their own
 * Hibernate session, so they are called outside a test's session; createTruckVisit and
 * createTruckTrans run inside the caller's session.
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
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateStageTranType;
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
 * Tests the message set for appointments whose container id differs from the transaction's container id
 *
 */
public class RejectAppointmentForDifferentCtrSaTestSuite extends BaseArgoTestCase {

    public RejectAppointmentForDifferentCtrSaTestSuite(final String inS) {super(inS);}

    /**
     * JUnit 3 entry point that collects every public test method of this class into a suite.
     */
    public static Test suite() {return (new TestSuite(RejectAppointmentForDifferentCtrSaTestSuite.class));

    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // The company must be committed first, because createTruckVisit and createTruckTrans only
        // look it up by _truckCoId1 and never create it.
        createTruckingCompany(_truckCoId1);
        //create our common test objects
        _slotGkey = createAppointmentInfrastructure();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public void testNoValidAppointmentId() {
        // The visit and all three transactions of this test are built inside this one session.
        startHibernateAtYard1111();

        //create a dao object for this test
        TruckVisitDetails tv = createTruckVisit(_truckCoId1);
        TruckTransaction trans = createTruckTrans(tv, _truckCoId1, "Test1234", null);

        TransactionAndVisitHolder gateDao = new TransactionAndVisitHolder( tv, trans );
        // The adapter is obtained from the bean registry by id rather than constructed, so it runs
        // with whatever wiring the registry gives it.
        RejectAppointmentForDifferentCtr adapter = (RejectAppointmentForDifferentCtr)Roastery.getBean("rejectAppointmentForDifferentCtr");

        // verify that no validation is done with null appointment id
        adapter.execute( gateDao );
        // The adapter's output is read back from the collector of the transaction parms bound to
        // the current context, not from the holder.
        TransactionParms parms = TransactionParms.getBoundParms();
        MessageCollector collector = parms.getMessageCollector();
        assertFalse("no messages expected with null appointment id", collector.containsMessage());

        // no messages expected if invalid appointment nbr entered
        trans = createTruckTrans( tv, _truckCoId1, "Test1234", "A");
        // A fresh holder is built because each holder wraps one transaction; the old holder still
        // refers to the transaction with no appointment number. A non-numeric number such as "A"
        // is expected to be ignored rather than reported.
        gateDao = new TransactionAndVisitHolder( tv, trans );
        adapter.execute(gateDao);
        parms = TransactionParms.getBoundParms();
        collector = parms.getMessageCollector();
        assertFalse("no messages expected with invalid appointment id", collector.containsMessage());

        // no messages expected if 0 appt nbr enetered
        trans = createTruckTrans(tv, _truckCoId1, "Test1234", "0");
        // Zero as the appointment number is likewise expected to count as no appointment, so no
        // container comparison is reported.
        gateDao = new TransactionAndVisitHolder( tv, trans );
        adapter.execute(gateDao);
        parms = TransactionParms.getBoundParms();
        collector = parms.getMessageCollector();
        assertFalse("no messages expected with null appointment id", collector.containsMessage());


        endHibernate();
    }

    public void testValidAppointmentId() {
        // The appointment and the transaction get different container ids on purpose, APPT123
        // versus TRANS1234, so the first run must raise the mismatch message.
        String apptCtrId = "APPT123";
        Long apptId = new Long(1001);
        // create an appointment, but do not pass in a trucking company
        createAppointmentForSlot(apptId, _slotGkey, apptCtrId, null);

        // createAppointmentForSlot commits in its own session, so this session starts only
        // afterwards, with appointment 1001 already persisted.
        startHibernateAtYard1111();

        //create a dao object for this test
        TruckVisitDetails tv = createTruckVisit(_truckCoId1);
        String transCtrId = "TRANS1234";
        // The appointment number travels on the transaction as a string, so 1001 is passed as
        // "1001".
        TruckTransaction trans = createTruckTrans(tv, _truckCoId1, transCtrId, apptId.toString());


        TransactionAndVisitHolder gateDao = new TransactionAndVisitHolder( tv, trans );
        RejectAppointmentForDifferentCtr adapter = (RejectAppointmentForDifferentCtr)Roastery.getBean("rejectAppointmentForDifferentCtr");

        adapter.execute(gateDao);
        TransactionParms parms = TransactionParms.getBoundParms();
        MessageCollector collector = parms.getMessageCollector();
        assertTrue("messages expected with appointment for different ctr id", collector.containsMessage());
        List messages = collector.getMessages();
        // Only the first collected message is checked, and its key must be the container-mismatch
        // key.
        UserMessage message = (UserMessage)messages.get(0);
        assertEquals("wrong message", RoadPropertyKeys.GATE__APPT_CTR_ID_DIFFERS_FROM_TRANS_CTR_ID, message.getMessageKey() );
        endHibernate();

        // now update the appointment with a container id that matches the transaction
        startHibernateAtYard1111();
        // In the new session the appointment is loaded again by its number rather than reusing an
        // object from the ended session.
        GateAppointment appt = GateAppointment.findGateAppointment(apptId);
        // With the appointment's container id set to TRANS1234, both ids are equal and no message
        // is expected.
        appt.setFieldValue( RoadApptsField.GAPPT_CTR_ID,  transCtrId);
        adapter.execute( gateDao );
        parms = TransactionParms.getBoundParms();
        collector = parms.getMessageCollector();
        assertFalse("no messages expected with same ctr ids", collector.containsMessage()  );

        // now update the appointment with a null container id, the transaction keeps its container id
        appt = GateAppointment.findGateAppointment(apptId);
        // With a null container id on the appointment there is nothing to compare, so no message
        // is expected even though the transaction still carries TRANS1234.
        appt.setFieldValue( RoadApptsField.GAPPT_CTR_ID,  null );
        _hibernateApi.update(appt);
        adapter.execute( gateDao );
        parms = TransactionParms.getBoundParms();
        collector = parms.getMessageCollector();
        assertFalse("no messages expected with appt no ctr id, transaction ctr id", collector.containsMessage()  );

        // remove ctr id from transaction
        trans.setTranCtrNbr( null );
        // The transaction's container number was just cleared, so both ids are now null; the
        // holder is rebuilt around the changed transaction.
        gateDao = new TransactionAndVisitHolder( tv, trans );
        adapter.execute( gateDao );
        parms = TransactionParms.getBoundParms();
        collector = parms.getMessageCollector();
        assertFalse("no messages expected with null ctr id in appointment and null ctr id in transaction ", collector.containsMessage()  );

        // now transaction with no ctr id, but appt has ctr id
        appt.setFieldValue( RoadApptsField.GAPPT_CTR_ID,  apptCtrId );
        // Restoring APPT123 while the transaction has no container id checks that the rule needs
        // both ids present: only two non-null, differing ids give a message.
        _hibernateApi.update(appt);
        adapter.execute( gateDao );
        parms = TransactionParms.getBoundParms();
        collector = parms.getMessageCollector();
        assertFalse("no messages expected with appt has ctr id, transaction has no ctr id", collector.containsMessage()  );


        endHibernate();
    }

    /**
     * Utility method to create a truck visit with the specified trucking company
     */
    private TruckVisitDetails createTruckVisit( String inTruckCoId ) {
        // The visit gets the company found by id, status OK and the gate GATE_ID built in setUp,
        // and is saved in the caller's session.
        TruckingCompany truckCo = TruckingCompany.findTruckingCompany(inTruckCoId);
        TruckVisitDetails tv = new TruckVisitDetails();
        tv.setTvdtlsTrkCompany(truckCo);
        tv.setTvdtlsStatus( TruckVisitStatusEnum.OK );
        Gate gate = Gate.findGateById(GATE_ID);
        tv.setTvdtlsGate(gate);
        Roastery.getHibernateApi().save(tv);
        return tv;
    }

    /**
     * Create a truck transaction with the specified truck company id, container id and gate appt id
     */
    private TruckTransaction createTruckTrans( TruckVisitDetails inTv, String inTruckCoId, String inContainerNbr, String inApptId) {
        TruckingCompany truckCo = TruckingCompany.findTruckingCompany(inTruckCoId);
        // Every transaction is created with sub type RM; only the company, container number and
        // appointment number vary between calls.
        TruckTransaction tran = TruckTransaction.create(inTv, TranSubTypeEnum.RM);
        tran.setFieldValue(RoadField.TRAN_TRUCKING_COMPANY, truckCo);
        tran.setFieldValue(RoadField.TRAN_CTR_NBR, inContainerNbr);
        // A null inApptId leaves the transaction without an appointment number, which is the first
        // case checked by testNoValidAppointmentId.
        tran.setFieldValue(RoadField.TRAN_APPOINTMENT_NBR, inApptId);
        return tran;
    }

    /**
     * Create a truckingCompany for later use
     * @param inTruckCoId Desired trucker ID
     */
    protected void createTruckingCompany(final String inTruckCoId){
        LOGGER.info("*****  Create Trucking Company");
        // The company is committed at endHibernate, so later sessions in setUp and the tests can
        // find it by id.
        startHibernateAtYard1111();
        final TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(inTruckCoId);
        // The life cycle state is set to ACTIVE whether the company was found or newly created.
        trkc.setFieldValue(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);
        endHibernate();
    }

    /**
     * Creates all of the infrastructure that is needed for creating and processing an appointment:
     * a quota rule set and rule, a time slot, and a gate with an appointment gate configuration.
     *
     * @return the gkey of the created time slot
     */
    private Serializable createAppointmentInfrastructure() {
        startHibernateAtYard1111();
        //use the same time zone so that timezoned dates can be used in analysis if needed
        Calendar calendar = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        // The rule's effect range runs from 1 January 2007 00:00 to 29 January 2007 00:00 in the
        // yard user's time zone; the same calendar is reused with only the day changed for the end
        // date.
        calendar.set(Calendar.YEAR, 2007);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        Date effectStartDate = calendar.getTime();

        calendar.set(Calendar.DAY_OF_MONTH, 29);
        Date effectEndDate = calendar.getTime();

        //Have to initiate calendar for 1/1/1970 because effect ranges are stored as time only values.
        Calendar time = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        // The daily window of the rule is 09:00 to 11:00, built on 1 January 1970 in the same time
        // zone.
        time.set(Calendar.YEAR, 1970);
        time.set(Calendar.MONTH, Calendar.JANUARY);
        time.set(Calendar.DAY_OF_MONTH, 1);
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
        requestedDate.set(Calendar.DAY_OF_MONTH, 15);
        requestedDate.set(Calendar.HOUR_OF_DAY, 14);
        requestedDate.set(Calendar.MINUTE, 30);
        requestedDate.set(Calendar.MILLISECOND, 0);
        requestedDate.set(Calendar.SECOND, 0);

        AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "RejectAppointmentCtrI...");
        final AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet,
          RULE_SET_ID, "Created in GateAppointmentSaTestSuite", startTimeDate, endTimeDate,
            new Long(15), new Long(60), new Long(0), null);

        // The effect dates and the delivery-full quota of 10 are set after findOrCreate, so they
        // also apply to a rule that already existed, and the update writes them back.
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectStartDate);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectEndDate);
        rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(10));
        Roastery.getHibernateApi().update(rule);
        //TODO: return value is unused
        rule.getAruleGkey();


        Calendar expectedDate = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        // The slot covers 15 January 2007 from 09:00 to 09:59, inside both the rule's effect range
        // and its 09:00 to 11:00 window.
        expectedDate.set(Calendar.YEAR, 2007);
        expectedDate.set(Calendar.MONTH, Calendar.JANUARY);
        expectedDate.set(Calendar.DAY_OF_MONTH, 15);
        expectedDate.set(Calendar.HOUR_OF_DAY, 9);
        expectedDate.set(Calendar.MINUTE, 0);
        expectedDate.set(Calendar.MILLISECOND, 0);
        expectedDate.set(Calendar.SECOND, 0);
        Date expectedStartDate = expectedDate.getTime();

        expectedDate.set(Calendar.MINUTE, 59);
        Date expectedEndDate = expectedDate.getTime();


        // *  =====TIME SLOT ==========
        final AppointmentTimeSlot persistedSlot = AppointmentTimeSlot.createAppointmentTimeSlot(rule, expectedStartDate, GeneralTransactionTypeEnum.DF, expectedEndDate);

        // Ending the session commits the rule set, the rule and the slot before the gate is built
        // on that rule set in a new session.
        endHibernate();

        startHibernateAtYard1111();

        // The rule set is reloaded by RULE_SET_ID in the new session instead of reusing the
        // instance from the ended one.
        quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
        final Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, GATE_ID, APPT_STAGE_ID, "RA_Test");
        // Only the gate gkey is carried into the next session, where the gate configuration is
        // fetched again.
        final Long gateGkey = gate.getGateGkey();
        endHibernate();

        startHibernateAtYard1111();
        //Pull gate config for gate that was created above.
        final GateConfiguration gateConfig = Gate.findGateConfigForGateGkey(gateGkey);
        final GateConfigAppointmentStage appointmentStage = gateConfig.getGateAppointmentStage();

       // now add the container number field as editable for the APPT_STAGE_ID and tran type RE
        final GateStageTranType tranType = appointmentStage.getTranTypeById(TranSubTypeEnum.RE.getKey());
        final DynaForm dynaForm = tranType.getBasetypeForm();
        final DynaFormField tranField = new DynaFormField();
        // The new form field is keyed by the appointment container id field, marked editable and
        // required, and attached to the base form of the RE transaction type before it is saved.
        tranField.setDfieldId( RoadApptsField.GAPPT_CTR_ID.getFieldId());
        tranField.setDfieldMode( DisplayModeEnum.EDITABLE);
        tranField.setDfieldRequired(Boolean.TRUE);
        tranField.setDfieldForm( dynaForm );
        _hibernateApi.save(tranField);

        endHibernate();
        // The slot gkey is read after the session has ended; setUp keeps it in _slotGkey for
        // createAppointmentForSlot.
        return( persistedSlot.getAtslotGkey() );
    }

    /**
     * Utility method to create an appointment with the specified truck company id, container id
     */
    private void createAppointmentForSlot(Long inApptId, Serializable inSlotGkey, String inContainerId, TruckingCompany inTruckingCompany) {
        startHibernateAtYard1111();
        final Gate gate = Gate.findGateById(GATE_ID);

        // The slot is loaded by the gkey kept from setUp, since this helper runs in a session of
        // its own.
        AppointmentTimeSlot slot = (AppointmentTimeSlot)_hibernateApi.load(AppointmentTimeSlot.class, inSlotGkey);
        // The appointment gets the given number, the gate from setUp, the current time and sub
        // type DOE. Its container id and trucking company are set afterwards, so a null company
        // leaves the appointment without one.
        GateAppointment appointment = GateAppointment.createGateAppointment(inApptId,  gate, new Date(), slot, TruckerFriendlyTranSubTypeEnum.DOE);
        appointment.setFieldValue( RoadApptsField.GAPPT_CTR_ID, inContainerId);
        appointment.setFieldValue(RoadApptsField.GAPPT_TRUCKING_COMPANY, inTruckingCompany);
        Roastery.getHibernateApi().update(appointment);
        endHibernate();
    }

    private static final Logger LOGGER = Logger.getLogger(RejectAppointmentForDifferentCtrSaTestSuite.class);

    private Serializable _slotGkey;
    /**
     * Id of the trucking company created in setUp and used for every visit and transaction in the
     * tests.
     */
    private String _truckCoId1 = "TAPPTRKC001";

    /**
     * Ids of the quota rule set and rule, the gate and the gate's appointment stage built by
     * createAppointmentInfrastructure and looked up again by createTruckVisit and
     * createAppointmentForSlot.
     */
    private static final String RULE_SET_ID = "REJCET_APPT_CTR_MISSMATCH_TEST";
    private static final String GATE_ID = "T_RACM";
    private static final String APPT_STAGE_ID = "appointment";
    private static final Long APPT_ID =  new Long(222);


}
