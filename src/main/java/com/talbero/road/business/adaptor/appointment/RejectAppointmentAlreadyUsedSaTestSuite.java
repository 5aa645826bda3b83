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
import com.talbero.road.business.appointment.model.AppointmentTestData;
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
 * Tests for RejectAppointmentAlreadyUsed.
 */
@SuppressWarnings("deprecation")
public class RejectAppointmentAlreadyUsedSaTestSuite extends BaseArgoTestCase
{
	/**
	 * Constructor.
	 * 
	 * @param inS the test name
	 */
	public RejectAppointmentAlreadyUsedSaTestSuite(String inS)
	{
		super(inS);
	}

	/**
	 * Returns a test suite.
	 * 
	 * @return a suite of tests to run
	 */
	public static Test suite()
	{
		return new TestSuite(RejectAppointmentAlreadyUsedSaTestSuite.class);
	}

	/**
	 * Create test trucking companies.
	 */
	@Override
    protected void setUp() throws Exception
	{
		// Each test gets the trucking company before it starts. createTruckingCompany opens and
		// ends its own session, so the company is committed before any test session starts.
		super.setUp();

		// Create a trucking company
		createTruckingCompany(_truckCoId1);
	}

	/**
	 * Do nothing.
	 */
	@Override
    protected void tearDown() throws Exception
	{
		super.tearDown();
	}

	/**
	 * Tests cases where the invoked adaptor should return without doing anything, because of invalid or non-existent appointment ids for the
	 * transaction.
	 */
	public void testNoValidAppointmentId()
	{
		startHibernateAtYard1111();
		AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
		// createTruckVisit looks the gate up by GATE_ID, so the gate and its appointment
		// configuration must exist before the visit is built.
		AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, GATE_ID, APPT_STAGE_ID, "RA_Test");

		// The visit is never saved. It only carries the trucking company and gate into the holder.
		TruckVisitDetails tv = createTruckVisit(_truckCoId1);

		// Request with null appointment id
		TruckTransaction trans = createTruckTrans(_truckCoId1, "Test1234", null);
		TransactionAndVisitHolder gateDao = new TransactionAndVisitHolder(tv, trans);
		RejectAppointmentAlreadyUsed adapter = (RejectAppointmentAlreadyUsed) Roastery.getBean("rejectAppointmentAlreadyUsed");
		adapter.execute(gateDao);
		TransactionParms parms = TransactionParms.getBoundParms();
		MessageCollector collector = parms.getMessageCollector();
		assertTrueResponseSuccess("no messages expected with null appointment id", collector);

		// Request with invalid appointment id
		trans = createTruckTrans(_truckCoId1, "Test1234", "A");
		gateDao = new TransactionAndVisitHolder(tv, trans);
		adapter.execute(gateDao);
		parms = TransactionParms.getBoundParms();
		collector = parms.getMessageCollector();
		assertTrueResponseSuccess("no messages expected with invalid appointment id", collector);

		// Request with non-existing appointment id
		trans = createTruckTrans(_truckCoId1, "Test1234", "0");
		gateDao = new TransactionAndVisitHolder(tv, trans);
		adapter.execute(gateDao);
		parms = TransactionParms.getBoundParms();
		collector = parms.getMessageCollector();
		assertTrueResponseSuccess("no messages expected with non-existing appointment id", collector);
		endHibernate();
	}

	/**
	 * First creates an appointment infrastructure and an appointment for it.
	 * Then with a TransactionAndVisitHolder built on top of a transaction that has that appointment, the method under test is invoked.
	 * No message must result while the appointment is created; once it is used, an alert message must result.
	 */
	public void testValidAppointmentId()
	{
		// The infrastructure and appointment are built and committed in their own sessions, so
		// appointment 121 is visible in the session opened below.
		Serializable slotGkey = createAppointmentInfrastructure();
		// No container id and no trucking company are set on this appointment.
		createAppointmentForSlot(121L, slotGkey, null, null);

		startHibernateAtYard1111();
		TruckVisitDetails tv = createTruckVisit(_truckCoId1);
		// Request with valid container id
		String transCtrId = "TRANS1234";
		// "121" matches the appointment number created above.
		TruckTransaction trans = createTruckTrans(_truckCoId1, transCtrId, "121");

		// Create holder with valid appointment id
		TransactionAndVisitHolder gateDao = new TransactionAndVisitHolder(tv, trans);
		RejectAppointmentAlreadyUsed adapter = (RejectAppointmentAlreadyUsed) Roastery.getBean("rejectAppointmentAlreadyUsed");
		adapter.execute(gateDao);
		TransactionParms parms = TransactionParms.getBoundParms();
		MessageCollector collector = parms.getMessageCollector();
		assertFalse("no messages expected with 'created' state of appointment", collector.containsMessage());

		//Update the state of appointment to used/checked-in
		GateAppointment appt = GateAppointment.findGateAppointment(Long.valueOf(121L));
		appt.setFieldValue(RoadApptsField.GAPPT_STATE, AppointmentStateEnum.USED);
		_hibernateApi.update(appt);

		adapter.execute(gateDao);
		// This reuses the collector fetched before the state change, so the alert must land in
		// that same collector.
		assertTrue("messages expected with 'used' state of appointment", collector.containsMessage());
		List messages = collector.getMessages();
		// Checking only the first message holds because the collector was asserted empty after the
		// first execute.
		UserMessage message = (UserMessage)messages.get(0);
		assertEquals("wrong message", RoadPropertyKeys.GATE__APPT_ALREADY_USED_BY_TRANSACTION, message.getMessageKey());
		
		endHibernate();
	}

	/**
	 * An appointment already used must be rejected when a transaction with a different container submits it.
	 */
	public void testAppointmentAlreadyUsedByTran() {

		// Single-element arrays let the anonymous Runnable assign these, since captured locals
		// must be final.
		final TruckVisitDetails[] tv = {null};
		final TruckTransaction[] tran = {null};

		// The whole scenario runs inside one session from sessionForYard1111, so no endHibernate
		// call follows.
		sessionForYard1111().invokeRunnable(new Runnable() {
			public void run() {
				AppointmentTestData data = new AppointmentTestData();
				GateAppointment gappt = data.createGappt(0, "SENR1234567", TranSubTypeEnum.RM);
				gappt = GateAppointment.hydrate(gappt.getPrimaryKey());
				AppointmentTestData.Stage stage = data.submitRM("TRK", gappt);
				tran[0] = stage.getTran();

				AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
				Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, GATE_ID, APPT_STAGE_ID, "RA_Test");

				gate.getGateGkey();

				TruckingCompany truckCo = TruckingCompany.findTruckingCompany(_truckCoId1);
				tv[0] = TruckVisitDetails.create(gate, truckCo, "TRK");

				TransactionAndVisitHolder gateDao = new TransactionAndVisitHolder(tv[0].getTvdtlsGate(), GATE_ID, tv[0], tran[0]);
				// The appointment is set on the holder directly rather than looked up from a
				// transaction appointment number.
				gateDao.setAppt(GateAppointment.findGateAppointment(gappt.getApptNbr()));

				//Update the state of appointment to used/checked-in
				GateAppointment appt = GateAppointment.findGateAppointment(gappt.getApptNbr());
				appt.setFieldValue(RoadApptsField.GAPPT_STATE, AppointmentStateEnum.USED);
				RejectAppointmentAlreadyUsed adapter = (RejectAppointmentAlreadyUsed) Roastery.getBean("rejectAppointmentAlreadyUsed");

				// This differs from the container "SENR1234567" given to the appointment, so the
				// transaction submits a used appointment for another container.
				gateDao.getTran().setTranCtrNbr("SENR7654321");
				_hibernateApi.update(gateDao.getTran());

				adapter.execute(gateDao);
				TransactionParms parms = TransactionParms.getBoundParms();
				MessageCollector collector = parms.getMessageCollector();
				// The check is by key, not position, so other messages may also be present.
				assertTrue("wrong message", collector.containsMessage(RoadPropertyKeys.GATE__APPT_ALREADY_USED_BY_TRANSACTION));
			}
		});
	}

	/**
	 * Creates a <code>TruckVisitDetails</code> instance.
	 * 
	 * @param inTruckCoId The id of the TruckingCompany in this truck visit
	 * @return The new <code>TruckVisitDetails</code> instance
	 */
	private TruckVisitDetails createTruckVisit(String inTruckCoId)
	{

		// Get the TrkingCompanyEntity
		TruckingCompany truckCo = TruckingCompany.findTruckingCompany(inTruckCoId);
		// Create a truckVisitDetails
		TruckVisitDetails tv = new TruckVisitDetails();
		tv.setTvdtlsTrkCompany(truckCo);
		tv.setTvdtlsStatus(TruckVisitStatusEnum.OK);

		// Get the gate where the visit happens
		Gate gate = Gate.findGateById(GATE_ID);
		tv.setTvdtlsGate(gate);
		return tv;
	}

	/**
	 * Creates a <code>TruckTransaction</code> instance.
	 * 
	 * @param inTruckCoId The id of the TruckingCompany in this transaction
	 * @param inContainerNbr The container number
	 * @param inApptId The appointment id number
	 * @return The new <code>TruckTransaction</code> instance
	 */
	private TruckTransaction createTruckTrans(String inTruckCoId, String inContainerNbr, String inApptId)
	{

		// Get the TrkingCompanyEntity
		TruckingCompany truckCo = TruckingCompany.findTruckingCompany(inTruckCoId);

		// Create a truckTransaction
		TruckTransaction tran = new TruckTransaction();
		// The appointment number is stored as a string and may be null or non-numeric. The tests
		// rely on both cases.
		tran.setFieldValue(RoadField.TRAN_TRUCKING_COMPANY, truckCo);
		tran.setFieldValue(RoadField.TRAN_CTR_NBR, inContainerNbr);
		tran.setFieldValue(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RM);
		tran.setFieldValue(RoadField.TRAN_APPOINTMENT_NBR, inApptId);
		return tran;
	}

	/**
	 * This runs in its own session and ends it, so it must not be called while a test session is
	 * open. The company is also made ACTIVE.
	 */
	protected void createTruckingCompany(String inTruckCoId)
	{
		LOGGER.info("*****  Create Trucking Company");
		//create Trucking Company into Hibernate
		startHibernateAtYard1111();
		TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(inTruckCoId);
		trkc.setFieldValue(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);
		endHibernate();
	}

	/**
	 * Builds the appointment infrastructure: an <code>AppointmentQuotaRuleSet</code> with an <code>AppointmentQuotaRule</code>,
	 * an <code>AppointmentTimeSlot</code> for that rule, and a gate with an appointment configuration.
	 *
	 * @return The gkey of the time slot, used by the calling test method to create an appointment for it.
	 */
	private Serializable createAppointmentInfrastructure()
	{

		startHibernateAtYard1111();

		// Dates use the yard user's time zone. The rule is effective from 2007-01-01 00:00 to
		// 2007-01-29 00:00.
		Calendar calendar = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
		calendar.set(Calendar.YEAR, 2007);
		calendar.set(Calendar.MONTH, 0);
		calendar.set(Calendar.DATE, 1);
		// A new GregorianCalendar holds the current time, so every time field is zeroed to get
		// midnight.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		Date effectStartDate = calendar.getTime();

		// Only the day changes, which gives 2007-01-29 00:00.
		calendar.set(Calendar.DATE, 29);
		Date effectEndDate = calendar.getTime();

		Calendar time = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
		// Rule times of day are built on 1970-01-01. The window here runs from 09:00 to 11:00.
		time.set(Calendar.YEAR, 1970);
		time.set(Calendar.MONTH, 0);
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
		requestedDate.set(Calendar.MONTH, 0);
		requestedDate.set(Calendar.DATE, 15);
		requestedDate.set(Calendar.HOUR_OF_DAY, 14);
		requestedDate.set(Calendar.MINUTE, 30);
		requestedDate.set(Calendar.MILLISECOND, 0);
		requestedDate.set(Calendar.SECOND, 0);

		// Find-or-create lets reruns reuse the same rule set and rule.
		AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "RejectAppointmentCtrI...");
		AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(
				quotaRuleSet,
				RULE_SET_ID,
				"Created in GateAppointmentSaTestSuite",
				startTimeDate, endTimeDate,
				new Long(15),
				new Long(60),
				new Long(0),
				null);

		// Update the rule fields
		rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectStartDate);
		rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectEndDate);
		rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(10));
		Roastery.getHibernateApi().update(rule);

		rule.getAruleGkey();

		// The slot runs from 2007-01-15 09:00 to 09:59. That is inside both the effect range and
		// the rule's 09:00 to 11:00 window.
		Calendar expectedDate = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
		expectedDate.set(Calendar.YEAR, 2007);
		expectedDate.set(Calendar.MONTH, 0);
		expectedDate.set(Calendar.DATE, 15);
		expectedDate.set(Calendar.HOUR_OF_DAY, 9);
		expectedDate.set(Calendar.MINUTE, 0);
		expectedDate.set(Calendar.MILLISECOND, 0);
		expectedDate.set(Calendar.SECOND, 0);
		Date expectedStartDate = expectedDate.getTime();
		expectedDate.set(Calendar.MINUTE, 59);
		Date expectedEndDate = expectedDate.getTime();

		AppointmentTimeSlot persistedSlot = AppointmentTimeSlot.createAppointmentTimeSlot(rule, expectedStartDate, GeneralTransactionTypeEnum.DF,
				expectedEndDate);

		// The session is ended and restarted so the rule and slot are committed before the gate
		// configuration is looked up.
		endHibernate();
		startHibernateAtYard1111();

		//Some test setup to add a required container id field to the RE TranType form
		quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
		Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, GATE_ID, APPT_STAGE_ID, "RA_Test");

		Long gateGkey = gate.getGateGkey();

		// Only the gkey is carried into the next session. The gate configuration is reloaded there
		// rather than reusing an entity from the closed session.
		endHibernate();
		startHibernateAtYard1111();
		
		GateConfiguration gateConfig = Gate.findGateConfigForGateGkey(gateGkey);
		GateConfigAppointmentStage appointmentStage = gateConfig.getGateAppointmentStage();
		GateStageTranType tranType = appointmentStage.getTranTypeById(TranSubTypeEnum.RE.getKey());
		DynaForm dynaForm = tranType.getBasetypeForm();

		// This adds a required, editable container id field to the RE transaction type form of the
		// appointment stage.
		DynaFormField tranField = new DynaFormField();
		tranField.setDfieldId(RoadApptsField.GAPPT_CTR_ID.getFieldId());
		tranField.setDfieldMode(DisplayModeEnum.EDITABLE);
		tranField.setDfieldRequired(Boolean.TRUE);
		tranField.setDfieldForm(dynaForm);
		_hibernateApi.save(tranField);

		endHibernate();
		// The slot gkey is read after the session ends. The test method uses it to load the slot
		// again.
		return persistedSlot.getAtslotGkey();
	}

	/**
	 * Creates an appointment for the time slot identified by the created infrastructure.
	 *
	 * @param inApptId The appointment number
	 * @param inSlotGkey The gkey of the slot
	 * @param inContainerId The container id
	 * @param inTruckingCompanyId The trucking company id
	 */
	private void createAppointmentForSlot(Long inApptId, Serializable inSlotGkey, String inContainerId, String inTruckingCompanyId)
	{

		startHibernateAtYard1111();
		Gate gate = Gate.findGateById(GATE_ID);
		AppointmentTimeSlot slot = (AppointmentTimeSlot) _hibernateApi.load(AppointmentTimeSlot.class, inSlotGkey);
		// The id may be null, since testValidAppointmentId passes null.
		TruckingCompany truckCo = TruckingCompany.findTruckingCompany(inTruckingCompanyId);
		// The requested date is the current time, not the slot date.
		GateAppointment appointment = GateAppointment.createGateAppointment(inApptId,
				gate,
				new Date(),
				slot,
				TruckerFriendlyTranSubTypeEnum.DOE);
		appointment.setFieldValue(RoadApptsField.GAPPT_CTR_ID, inContainerId);
		appointment.setFieldValue(RoadApptsField.GAPPT_TRUCKING_COMPANY, truckCo);
		Roastery.getHibernateApi().update(appointment);
		endHibernate();
	}

    private static final Logger LOGGER = Logger.getLogger(RejectAppointmentAlreadyUsedSaTestSuite.class);

	private String _truckCoId1 = "TAPPTRKC001";
	private final static String RULE_SET_ID = "REJCET_APPT_CTR_MISSMATCH_TEST";
	private final static String GATE_ID = "T_RACM";
	private final static String APPT_STAGE_ID = "T_RACM";
	private final static Long APPT_ID = new Long(222);
}
