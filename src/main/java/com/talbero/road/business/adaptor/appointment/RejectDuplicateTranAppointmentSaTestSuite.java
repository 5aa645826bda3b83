/*
 * Tests the gate task adaptor looked up as the bean "rejectDuplicateTranAppointment" by running it
 * twice against appointments for one container. The first run has only one appointment for the
 * container and must leave no DUPLICATE_APPT message. The second run follows a second appointment
 * for the same container and must leave one. setUp creates the trucking company.
 * createAppointmentInfrastructure builds the quota rule, time slot, gate and appointment form, and
 * must run before any appointment or truck visit is built, because those look up the gate by
 * GATE_ID and load the slot by its key. Each helper opens and ends its own Hibernate session at
 * yard 1111, so every one reloads what it needs by id or key.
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
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadField;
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

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 *  testing RejectDuplicateTranAppointment class
 *
 *
 */
public class RejectDuplicateTranAppointmentSaTestSuite
        extends BaseArgoTestCase
{
    /**
     * Passes the test name to the JUnit base class, which uses it to pick the test method to run.
     */
    public RejectDuplicateTranAppointmentSaTestSuite(String inS)
    {
        super(inS);
    }

    /**
     * JUnit 3 reflection collects each public method whose name begins with "test" into the suite.
     */
    public static Test suite()
    {
        return (new TestSuite(RejectDuplicateTranAppointmentSaTestSuite.class));
    }

    @Override
    protected void setUp()
            throws Exception
    {
        // The base setup runs first; the trucking company is then committed in its own session, so
        // later sessions can find it by _truckCoId1.
        super.setUp();

        // Create the trucking company used by the test
        createTruckingCompany(_truckCoId1);
    }


    @Override
    protected void tearDown()
            throws Exception
    {
        // Adds no cleanup of its own; the data created by this suite is left to the base class.
        super.tearDown();
    }

    /*
    * Test class RejectDuplicateTranAppointment
    */
    public void testRejectDuplicateTranAppointment()
    {
        // The transaction and both appointments carry this one container number; the second check
        // expects a duplicate only because the numbers match.
        String transCtrId = "TRANS1234";
        // Create gate and gate config
        Serializable slotGkey = createAppointmentInfrastructure();

        // Create gate appointment 1
        Long appointmentId1 = new Long(131);
        // A null trucking company id is passed, so the appointment gets whatever
        // findTruckingCompany(null) returns.
        createAppointmentForSlot(appointmentId1, slotGkey, transCtrId, null);

        // create gate transaction for appt 1; should pass RejectDuplicateTranAppointment
        startHibernateAtYard1111();
        // The visit and transaction are built in memory only; the visit takes its gate from
        // GATE_ID, which the infrastructure step has already created.
        TruckVisitDetails tv = createTruckVisit(_truckCoId1);
        TruckTransaction tran = createTruckTrans(_truckCoId1, transCtrId, "131");
        tran.setTranTruckVisit(tv);
        // The holder carries the visit's gate, the stage id "DUPAPP", the visit and the
        // transaction; the appointment the adaptor checks is the one set on the holder next.
        TransactionAndVisitHolder gateDao = new TransactionAndVisitHolder(tv.getTvdtlsGate(), "DUPAPP", tv, tran);
        gateDao.setAppt(GateAppointment.findGateAppointment(appointmentId1));

        // The adaptor is taken from the bean container rather than constructed, so it gets the
        // same wiring it has at runtime.
        RejectDuplicateTranAppointment adapter = (RejectDuplicateTranAppointment)Roastery.getBean("rejectDuplicateTranAppointment");

        // execute returns nothing; any rejection is appended to the message collector of the bound
        // TransactionParms, which the test reads back.
        adapter.execute(gateDao);

        // verify no duplicate appointment was reported
        TransactionParms parms = TransactionParms.getBoundParms();
        MessageCollector collector = parms.getMessageCollector();

        assertFalse("RejectDuplicateTranAppointment shouldn't fail", collector.containsMessage(RoadApptsPropertyKeys.DUPLICATE_APPT));

        // Ends this session before appointment 140 is created, because createAppointmentForSlot
        // opens its own session.
        endHibernate();

        // Create appointment 2 for the same container; should fail RejectDuplicateTranAppointment
        Long appointmentId2 = new Long(140);
        // Uses the same slot and the same container as appointment 131, which stays in place, so
        // two appointments now exist for one container.
        createAppointmentForSlot(appointmentId2, slotGkey, transCtrId, null);
        startHibernateAtYard1111();
        // Reuses the same holder with the same visit and transaction; only the appointment
        // changes, so the one difference between the runs is that a second appointment exists.
        gateDao.setAppt(GateAppointment.findGateAppointment(appointmentId2));
        adapter.execute(gateDao);
        // Parms are read again after the new session starts, so the collector checked is the one
        // bound for this second run.
        parms = TransactionParms.getBoundParms();
        collector = parms.getMessageCollector();
        assertTrue("RejectDuplicateTranAppointment should fail", collector.containsMessage(RoadApptsPropertyKeys.DUPLICATE_APPT));

        endHibernate();
    }

    /**
     * Creates a truck visit for the trucking company at the test gate.
     */
    private TruckVisitDetails createTruckVisit(String inTruckCoId)
    {
        // The visit is never saved; its status is set to OK and its gate is looked up by GATE_ID.
        TruckingCompany truckCo = TruckingCompany.findTruckingCompany(inTruckCoId);
        TruckVisitDetails tv = new TruckVisitDetails();
        tv.setTvdtlsTrkCompany(truckCo);
        tv.setTvdtlsStatus(TruckVisitStatusEnum.OK);  //Mark Visit as ok.

        Gate gate = Gate.findGateById(GATE_ID);

        tv.setTvdtlsGate(gate);

        return tv;
    }

    /**
     * Create empty truck transaction.
     */
    private TruckTransaction createTruckTrans(String inTruckCoId, String inContainerNbr, String inApptId)
    {
        // The sub-type RE matches the transaction type whose form receives the CTR ID field in the
        // infrastructure step.
        TruckingCompany truckCo = TruckingCompany.findTruckingCompany(inTruckCoId);
        TruckTransaction tran = new TruckTransaction();

        tran.setFieldValue(RoadField.TRAN_TRUCKING_COMPANY, truckCo);
        tran.setFieldValue(RoadField.TRAN_CTR_NBR, inContainerNbr);
        tran.setFieldValue(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RE);

        return tran;
    }


  /**
   * Creates a trucking company.
   */
  protected void createTruckingCompany(String inTruckCoId)
  {
      // Runs in its own session so the company is committed and active before the test body
      // starts.
      LOGGER.info("*****  Create Trucking Company");

      startHibernateAtYard1111();
      // Create trucking company
      TruckingCompany trkc =
          TruckingCompany.findOrCreateTruckingCompany(inTruckCoId);
      // The company's life cycle state is set to ACTIVE before the session ends.
      trkc.setFieldValue(ArgoRefField.BZU_LIFE_CYCLE_STATE,LifeCycleStateEnum.ACTIVE);
      endHibernate();
  }

    /**
     * Creates the quota rule, a time slot from 9:00 to 9:59 on January 15th, 2007, the gate with its
     * appointment configuration, and adds the required CTR ID field.
     *
     * @return Serializable  GKey of the created time slot
     */
    private Serializable createAppointmentInfrastructure()
    {
        // The rule is effective from 1 January 2007 00:00 to 29 January 2007 00:00, so the slot on
        // 15 January falls inside that range.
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
        // Only the day changes here; year, month and zeroed time stay as set above, giving 29
        // January 00:00.
        calendar.set(Calendar.DATE, 29);

        Date effectEndDate = calendar.getTime();

        // Time 9:00
        //
        Calendar time = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        // The date part is fixed at 1 January 1970, so these values carry only a time of day: 9:00
        // for the rule's start time.
        time.set(Calendar.YEAR, 1970);
        time.set(Calendar.MONTH, Calendar.JANUARY);
        time.set(Calendar.DATE, 1);
        time.set(Calendar.HOUR_OF_DAY, 9);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.MILLISECOND, 0);
        time.set(Calendar.SECOND, 0);
        Date startTimeDate = time.getTime();

        // Time 11:00
        //
        time.set(Calendar.HOUR_OF_DAY, 11);
        Date endTimeDate = time.getTime();

        calendar = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        calendar.set(Calendar.YEAR, 2007);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DATE, 15);
        calendar.set(Calendar.HOUR_OF_DAY, 14);
        calendar.set(Calendar.MINUTE, 30);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);

        // Create the quota rule
        AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "RejectAppointmentCtrI...");

        // RULE_SET_ID serves both as the rule set id and as the rule id.
        AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet,
                                                                                          RULE_SET_ID,
                                                                                          "Created in GateAppointmentSaTestSuite",
                                                                                          startTimeDate,
                                                                                          endTimeDate,
                                                                                          new Long(15),
                                                                                          new Long(60),
                                                                                          new Long(0),
                                                                                          null);
        // Set rule effective start/end dates
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectStartDate);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectEndDate);
        // DELIVERY constraints
        rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(10));
        // Writes the effective dates and the delivery full quota of 10 back through the Hibernate
        // API.
        Roastery.getHibernateApi().update(rule);
        rule.getAruleGkey();

        // Create an appointment time slot
        Calendar expectedDate = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        expectedDate.set(Calendar.YEAR, 2007);
        expectedDate.set(Calendar.MONTH, Calendar.JANUARY);
        expectedDate.set(Calendar.DATE, 15);
        expectedDate.set(Calendar.HOUR_OF_DAY, 9);
        expectedDate.set(Calendar.MINUTE, 0);
        expectedDate.set(Calendar.MILLISECOND, 0);
        expectedDate.set(Calendar.SECOND, 0);

        Date expectedStartDate = expectedDate.getTime();

        // Only the minutes change, so the slot runs from 9:00 to 9:59 on 15 January 2007.
        expectedDate.set(Calendar.MINUTE, 59);

        Date expectedEndDate = expectedDate.getTime();

        // The slot is created under the rule for general transaction type DF.
        AppointmentTimeSlot persistedSlot = AppointmentTimeSlot.createAppointmentTimeSlot(rule, expectedStartDate, GeneralTransactionTypeEnum.DF, expectedEndDate);

        // Ends the session so the rule set, rule and slot are committed before the next session
        // looks the rule set up by id.
        endHibernate();

        // Create a gate and gate appointment configuration (NOTE: done without using the batch or mapping)
        //
        startHibernateAtYard1111();
        // The rule set is fetched again by id because the instance from the previous session
        // belongs to a closed session.
        quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
        Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, GATE_ID, APPT_STAGE_ID,
                                                                            "RA_Test");

        // Only the gate key is kept, so the next session can reload the gate configuration by key.
        Long gateGkey = gate.getGateGkey();

        endHibernate();

        // Find the appointment gate configuration stage and add an appointment type field (NOTE: done without using the batch or mapping)
        //
        startHibernateAtYard1111();
        GateConfiguration gateConfig = Gate.findGateConfigForGateGkey(gateGkey);
        GateConfigAppointmentStage appointmentStage = gateConfig.getGateAppointmentStage();
        // The transaction type is picked by the key of sub-type RE, the same sub-type set on the
        // test transaction.
        GateStageTranType tranType = appointmentStage.getTranTypeById(TranSubTypeEnum.RE.getKey());
        DynaForm dynaForm = tranType.getBasetypeForm();

        // Add the CTR ID field
        //
        DynaFormField tranField = new DynaFormField();

        // Adds the container id field to that type's base form as editable and required.
        tranField.setDfieldId(RoadApptsField.GAPPT_CTR_ID.getFieldId());
        tranField.setDfieldMode(DisplayModeEnum.EDITABLE);
        tranField.setDfieldRequired(Boolean.TRUE);
        tranField.setDfieldForm(dynaForm);
        _hibernateApi.save(tranField);
        endHibernate();

        // Returns the slot key rather than the entity, so callers can load the slot in their own
        // sessions.
        return persistedSlot.getAtslotGkey();
    }

    /**
     * Creates a gate appointment for the container in the given time slot.
     */
    private void createAppointmentForSlot(Long inApptId, Serializable inSlotGkey, String inContainerId, String inTruckingCompanyId)
    {
        startHibernateAtYard1111();

        Gate gate = Gate.findGateById(GATE_ID);
        // The slot is loaded by key inside this session, because the key came from a session that
        // has already ended.
        AppointmentTimeSlot slot = (AppointmentTimeSlot)_hibernateApi.load(AppointmentTimeSlot.class, inSlotGkey);
        TruckingCompany truckCo = TruckingCompany.findTruckingCompany(inTruckingCompanyId);
        // The appointment is created at the test gate in the given slot, with the current time as
        // its date and sub-type DOE.
        GateAppointment appointment = GateAppointment.createGateAppointment(inApptId, gate, new Date(), slot, TruckerFriendlyTranSubTypeEnum.DOE);

        appointment.setFieldValue(RoadApptsField.GAPPT_CTR_ID, inContainerId);
        appointment.setFieldValue(RoadApptsField.GAPPT_TRUCKING_COMPANY, truckCo);

        // The container id and trucking company set above are persisted before the session ends.
        Roastery.getHibernateApi().update(appointment);
        endHibernate();
    }

    // - Fields
    private static final Logger LOGGER = Logger.getLogger(RejectDuplicateTranAppointmentSaTestSuite.class);

    /**
     * The company created in setUp and used for the visit and the transaction.
     */
    private String _truckCoId1 = "DUPAPP001";

    /**
     * Used as both the quota rule set id and the rule id.
     */
    private static final String RULE_SET_ID = "REJCET_DUP_TRAN_APPT";
    private static final String GATE_ID = "DUPAPP";
    private static final String APPT_STAGE_ID = "DUPAPP";
    private static final Long APPT_ID1 = new Long(111);
    private static final Long APPT_ID2 = new Long(222);
}
