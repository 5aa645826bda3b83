/*
 * Exercises the adaptor registered as the bean "updateAppointmentStateToUsed", which receives a
 * truck visit and a truck transaction carrying an appointment number. Each test builds these
 * objects, runs the adaptor, and checks the thread's message collector and the stored appointment
 * state. setUp first activates one trucking company. Tests that need a real appointment call
 * createAppointmentInfrastructure first, which builds a quota rule, a time slot and a gate with an
 * appointment configuration. They then call createAppointmentForSlot with that slot's gkey. The
 * RM/RE tests wrap their bodies in startHibernateAtYard1111/endHibernate, the DB tests run inside
 * a PersistenceTemplate callback, and the last test checks cancellation after a slot quota is cut.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DisplayModeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.argo.variform.DynaForm;
import com.talbero.argo.variform.DynaFormField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadField;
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
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * Tests for the UpdateAppointmentStateToUsed adaptor.
 */
public class UpdateAppointmentStateToUsedSaTestSuite extends BaseArgoTestCase {

	/** The Constant LOGGER. */
	private static final Logger LOGGER = Logger.getLogger(UpdateAppointmentStateToUsedSaTestSuite.class);

	/**
	 * Instantiates a new update appointment state to used sa test suite.
	 *
	 * @param inS the in s
	 */
	public UpdateAppointmentStateToUsedSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * Suite.
	 *
	 * @return the test
	 */
	public static Test suite() {
		// JUnit 3 builds the suite by reflection from every public void method whose name starts
		// with "test".
		return new TestSuite(UpdateAppointmentStateToUsedSaTestSuite.class);
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Runs before each test: createTruckingCompany opens and closes its own session, so the
		// company already exists and is active when the test opens its session.
		createTruckingCompany(_truckCoId1);
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Test no valid appointment id.
	 */
	public void testNoValidAppointmentId() {
		// The session opened here stays open until endHibernate below, because createTruckVisit
		// and createTruckTrans both look up the trucking company.
		startHibernateAtYard1111();
		TruckVisitDetails tv = createTruckVisit(_truckCoId1);

		// First of three cases: a null appointment number, followed by a non-numeric one ("A") and
		// a numeric one ("0") for which no appointment has been created.
		TruckTransaction trans = createTruckTrans(_truckCoId1, "Test1234", null, TranSubTypeEnum.RM);

		TransactionAndVisitHolder gateDao = new TransactionAndVisitHolder(tv, trans);

		// The adaptor comes from the bean registry, so it is the configured instance rather than a
		// fresh object, and the same instance is reused for all three executions.
		UpdateAppointmentStateToUsed adapter = (UpdateAppointmentStateToUsed) Roastery.getBean("updateAppointmentStateToUsed");
		adapter.execute(gateDao);
		// Messages are read from the parameters bound to the current thread, and they are fetched
		// again after each execute call.
		TransactionParms parms = TransactionParms.getBoundParms();
		MessageCollector collector = parms.getMessageCollector();
		assertFalse("no messages expected with null appointment id", collector.containsMessage());

		trans = createTruckTrans(_truckCoId1, "Test1234", "A", TranSubTypeEnum.RM);

		gateDao = new TransactionAndVisitHolder(tv, trans);

		adapter.execute(gateDao);
		parms = TransactionParms.getBoundParms();
		collector = parms.getMessageCollector();
		assertFalse("no messages expected with invalid appointment id", collector.containsMessage());

		trans = createTruckTrans(_truckCoId1, "Test1234", "0", TranSubTypeEnum.RM);

		gateDao = new TransactionAndVisitHolder(tv, trans);

		adapter.execute(gateDao);
		parms = TransactionParms.getBoundParms();
		collector = parms.getMessageCollector();
		assertFalse("no messages expected with non-existing appointment id", collector.containsMessage());
		endHibernate();
	}

	/**
	 * Test valid appointment id.
	 */

	public void testValidAppointmentId() {


		// The infrastructure and appointment 102 are created in sessions of their own, which close
		// before this test opens its session, so the adaptor looks up an appointment that already
		// exists.
		Serializable slotGkey = createAppointmentInfrastructure(TranSubTypeEnum.RE, GeneralTransactionTypeEnum.RF);
		createAppointmentForSlot(Long.valueOf(102), slotGkey, null, null, TruckerFriendlyTranSubTypeEnum.DOE);

		startHibernateAtYard1111();
		TruckVisitDetails tv = createTruckVisit(_truckCoId1);

		String transCtrId = "TRANS1234";
		// The appointment number travels as the string "102" in TRAN_APPOINTMENT_NBR and must
		// match the Long 102 used to create the appointment.
		TruckTransaction trans = createTruckTrans(_truckCoId1, transCtrId, "102", TranSubTypeEnum.RM);

		TransactionAndVisitHolder gateDao = new TransactionAndVisitHolder(tv, trans);

		UpdateAppointmentStateToUsed adapter = (UpdateAppointmentStateToUsed) Roastery.getBean("updateAppointmentStateToUsed");
		
		adapter.execute(gateDao);
		TransactionParms parms = TransactionParms.getBoundParms();
		MessageCollector collector = parms.getMessageCollector();
		assertFalse("no messages expected with 'created' state of appointment", collector.containsMessage());

		// The appointment is read again after execute, so the assertion sees the state the adaptor
		// left behind; CREATED is expected to become USED.
		GateAppointment appt = GateAppointment.findGateAppointment(Long.valueOf(102));
		assertEquals("Appointment state has not been updated", AppointmentStateEnum.USED, appt.getGapptState());

		endHibernate();
	}

	/**
	 * Test canceled appointment id.
	 *
	 * @throws BizViolation the biz violation
	 */
	 public void testCanceledAppointmentId()
		throws BizViolation {

		// Appointment number 100 is used only by this test, so cancelling it does not disturb the
		// other tests' appointments.
		Serializable slotGkey = createAppointmentInfrastructure(TranSubTypeEnum.RE, GeneralTransactionTypeEnum.RF);
		createAppointmentForSlot(Long.valueOf(100), slotGkey, null, null, TruckerFriendlyTranSubTypeEnum.DOE);

		startHibernateAtYard1111();

		GateAppointment appt = GateAppointment.findGateAppointment(Long.valueOf(100));
		assertNotNull("could not create appoinment", appt);

		// The appointment is cancelled in the same session before the adaptor runs, so the adaptor
		// sees a CANCEL state.
		appt.cancelAppointment(null);

		TruckVisitDetails tv = createTruckVisit(_truckCoId1);

		String transCtrId = "TRANS1234";

		TruckTransaction trans = createTruckTrans(_truckCoId1, transCtrId, "100", TranSubTypeEnum.RM);

		TransactionAndVisitHolder gateDao = new TransactionAndVisitHolder(tv, trans);

		UpdateAppointmentStateToUsed adapter = (UpdateAppointmentStateToUsed) Roastery.getBean("updateAppointmentStateToUsed");
		
		adapter.execute(gateDao);
		TransactionParms parms = TransactionParms.getBoundParms();
		MessageCollector collector = parms.getMessageCollector();

		// Only the outcome is asserted, not the reason: the adaptor must post no messages for a
		// cancelled appointment.
		assertFalse("no messages expected with 'created' state of appointment", collector.containsMessage());

		appt = GateAppointment.findGateAppointment(Long.valueOf(100));
		// The adaptor must leave a cancelled appointment as CANCEL rather than move it to USED.
		assertEquals("Appointment state has been updated", AppointmentStateEnum.CANCEL, appt.getGapptState());

		endHibernate();
	}
	 
	/**
	 * Test no valid appointment id DB.
	 */
	 public void testNoValidAppointmentIdDB() {
		 
		 // This DB variant repeats testNoValidAppointmentId with sub type DB, but the whole body
		 // runs inside one PersistenceTemplate transaction in the yard 1111 user context instead
		 // of start/endHibernate.
		 PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
         pt.invoke(new CarinaPersistenceCallback() {
             protected void doInTransaction() {
		TruckVisitDetails tv = createTruckVisit(_truckCoId1);

		TruckTransaction trans = createTruckTrans(_truckCoId1, "Test1234", null, TranSubTypeEnum.DB);

		TransactionAndVisitHolder gateDao = new TransactionAndVisitHolder(tv, trans);

		UpdateAppointmentStateToUsed adapter = (UpdateAppointmentStateToUsed) Roastery.getBean("updateAppointmentStateToUsed");
		adapter.execute(gateDao);
		// Inside the callback, the collector comes from MessageCollectorUtils instead of the bound
		// TransactionParms and is checked with the base-class helper.
		assertTrueResponseSuccess(MessageCollectorUtils.getMessageCollector());

		trans = createTruckTrans(_truckCoId1, "Test1234", "A", TranSubTypeEnum.DB);

		gateDao = new TransactionAndVisitHolder(tv, trans);

		adapter.execute(gateDao);
		assertTrueResponseSuccess(MessageCollectorUtils.getMessageCollector());

		trans = createTruckTrans(_truckCoId1, "Test1234", "0", TranSubTypeEnum.DB);

		gateDao = new TransactionAndVisitHolder(tv, trans);

		adapter.execute(gateDao);
             }});
	}

	/**
	 * Test valid appointment ID b.
	 */

	public void testValidAppointmentIDB() {


		// The infrastructure uses sub type DB and general type DB, and appointment 103 uses
		// trucker-friendly type DOB, so the slot, form and appointment all match a DB transaction.
		Serializable slotGkey = createAppointmentInfrastructure(TranSubTypeEnum.DB, GeneralTransactionTypeEnum.DB);
		createAppointmentForSlot(Long.valueOf(103), slotGkey, null, null, TruckerFriendlyTranSubTypeEnum.DOB);

		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
		TruckVisitDetails tv = createTruckVisit(_truckCoId1);

		String transCtrId = "TRANS1234";
		TruckTransaction trans = createTruckTrans(_truckCoId1, transCtrId, "103", TranSubTypeEnum.DB);

		TransactionAndVisitHolder gateDao = new TransactionAndVisitHolder(tv, trans);

		UpdateAppointmentStateToUsed adapter = (UpdateAppointmentStateToUsed) Roastery.getBean("updateAppointmentStateToUsed");
		adapter.execute(gateDao);
		assertTrueResponseSuccess(MessageCollectorUtils.getMessageCollector());

		GateAppointment appt = GateAppointment.findGateAppointment(Long.valueOf(103));
		// The lookup runs in the same transaction as the adaptor, so it sees the state change
		// before any commit.
		assertEquals("Appointment state has not been updated", AppointmentStateEnum.USED, appt.getGapptState());

            }});
	}

	/**
	 * Test canceled appointment id DB.
	 *
	 * @throws BizViolation the biz violation
	 */
	public void testCanceledAppointmentIdDB()
	throws BizViolation {

	// Appointment 101 is created and committed before the template transaction starts, so the
	// lookup inside the callback finds it.
	Serializable slotGkey = createAppointmentInfrastructure(TranSubTypeEnum.DB, GeneralTransactionTypeEnum.DB);
	createAppointmentForSlot(Long.valueOf(101), slotGkey, null, null, TruckerFriendlyTranSubTypeEnum.DOB);

	PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
    pt.invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {

		GateAppointment appt = GateAppointment.findGateAppointment(Long.valueOf(101));
		assertNotNull("could not create appoinment", appt);
		
		// Any exception from the cancel is swallowed here, so a failed cancel shows up only when
		// the state assertion below finds something other than CANCEL.
		try{
		appt.cancelAppointment(null);
		}
		catch(Exception e){
			// a failed cancel is checked by the state assertion below
		}

		TruckVisitDetails tv = createTruckVisit(_truckCoId1);

		String transCtrId = "TRANS1234";

		TruckTransaction trans = createTruckTrans(_truckCoId1, transCtrId, "101", TranSubTypeEnum.DB);

		TransactionAndVisitHolder gateDao = new TransactionAndVisitHolder(tv, trans);

		UpdateAppointmentStateToUsed adapter = (UpdateAppointmentStateToUsed) Roastery.getBean("updateAppointmentStateToUsed");
		adapter.execute(gateDao);
		
		// Besides posting no error messages, the adaptor must leave the cancelled state unchanged.
		assertTrueResponseSuccess(MessageCollectorUtils.getMessageCollector());

		appt = GateAppointment.findGateAppointment(Long.valueOf(101));
		assertEquals("Appointment state has been updated", AppointmentStateEnum.CANCEL, appt.getGapptState());

    }});
	}
	
    /**
     * Books two appointments in one slot while its receive-full quota is 2, lowers the quota to 0,
     * and then checks that both can still be cancelled.
     */
    public void testVerifyCancelAppointmentAfterReduceQuota()
	{
		Random idGen = new Random();
		String ctr1 = "RECV000001";
		String ctr2 = "RECV000002";
		// One-element arrays let the lambdas pass the unit gkeys back out, because locals captured
		// by a lambda must be effectively final.
		final Long[] unit1Gkey = new Long[1];
		final Long[] unit2Gkey = new Long[1];
		// Each invokeRunnable runs its lambda in a separate yard 1111 session, and throwIfError
		// rethrows any failure from it, so a failed step fails the test at that point.
		sessionForYard1111().invokeRunnable(() -> {
			UnitManager um = (UnitManager) Roastery.getBean("unitManager");
			CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			Container con1 = findOrCreateTestContainer(ctr1,"2200");
			assertNotNull(con1);
			Container con2 = findOrCreateTestContainer(ctr2,"2200");
			assertNotNull(con2);
			// Both units are preadvised as export FCL units on the generic truck and vessel
			// visits, which gives each appointment below a real unit to point at.
			UnitFacilityVisit ufv1 = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), con1.getEqIdFull(), con1.getEqEquipType(),
					UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null, someTruck, someVessel, DataSourceEnum.TESTING, null);
			assertNotNull(ufv1);
			Unit unit1 = ufv1.getUfvUnit();
			assertNotNull(unit1);
			// Only the gkey leaves the session; the unit is reloaded from it later with
			// Unit.hydrate.
			unit1Gkey[0] = unit1.getUnitGkey();
			UnitFacilityVisit ufv2 = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), con2.getEqIdFull(), con2.getEqEquipType(),
					UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null, someTruck, someVessel, DataSourceEnum.TESTING, null);
			assertNotNull(ufv2);
			Unit unit2 = ufv2.getUfvUnit();
			assertNotNull(unit2);
			unit2Gkey[0] = unit2.getUnitGkey();
		}
		).throwIfError();

		Serializable slotGkey = createAppointmentInfrastructure(TranSubTypeEnum.RE, GeneralTransactionTypeEnum.RF);

		// The slot is held in an array so that two later lambdas can each reload it into the same
		// variable.
		final AppointmentTimeSlot[] slot=new AppointmentTimeSlot[1]; 
		sessionForYard1111().invokeRunnable(() -> {
			// The slot is reloaded by gkey in this session, and its rule's receive-full quota is
			// set to 2, equal to the number of appointments booked next.
			slot[0] = (AppointmentTimeSlot)HibernateApi.getInstance().load(AppointmentTimeSlot.class,slotGkey);

			AppointmentQuotaRule quotaRule = slot[0].getAtslotQuotaRule();
			quotaRule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(2));
		}
		).throwIfError();

		// Each number is a random value from 0 to 9999. "%04d" pads it to four digits, and
		// Long.valueOf drops the padding again, so 42 becomes "0042" and then 42.
		Long apptNbr1 = Long.valueOf(String.format("%04d", idGen.nextInt(10000)));
		Long apptNbr2 = Long.valueOf(String.format("%04d", idGen.nextInt(10000)));

		// Unlike the other tests, these appointments carry container ids ctr1 and ctr2, the
		// containers behind the preadvised units.
		createAppointmentForSlot(apptNbr1,slotGkey, ctr1, null, TruckerFriendlyTranSubTypeEnum.DOE);
		createAppointmentForSlot(apptNbr2,slotGkey, ctr2, null, TruckerFriendlyTranSubTypeEnum.DOE);


		sessionForYard1111().invokeRunnable(() -> {

			GateAppointment appt1 = GateAppointment.findGateAppointment(apptNbr1);
			assertNotNull(appt1);

			// Each appointment is linked to the unit created for its container, using the gkey
			// saved in the first session.
			Unit unit1= Unit.hydrate(unit1Gkey[0]);
			appt1.setGapptUnit(unit1);

			GateAppointment appt2 = GateAppointment.findGateAppointment(apptNbr2);
			assertNotNull(appt2);

			Unit unit2 = Unit.hydrate(unit2Gkey[0]);
			appt2.setGapptUnit(unit2);
		}
		).throwIfError();

		// The quota is lowered to 0 in its own session after both appointments are booked, so two
		// bookings now exceed the slot's quota.
		sessionForYard1111().invokeRunnable(() -> {
					slot[0] = (AppointmentTimeSlot)HibernateApi.getInstance().load(AppointmentTimeSlot.class,slotGkey);
					AppointmentQuotaRule quotaRule = slot[0].getAtslotQuotaRule();
					quotaRule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(0));

				}
		).throwIfError();


		// Both appointments are cancelled in one session while the slot is over quota.
		sessionForYard1111().invokeRunnable(() -> {

			GateAppointment appt1 = GateAppointment.findGateAppointment(apptNbr1);
			assertNotNull(appt1);

			appt1.cancelAppointment(null);

			GateAppointment appt2 = GateAppointment.findGateAppointment(apptNbr2);
			assertNotNull(appt2);

			appt2.cancelAppointment(null);
		}
		).throwIfError();

		// A fresh session reads the stored states, and both appointments must be CANCEL.
		sessionForYard1111().invokeRunnable(() -> {

			GateAppointment appt1 = GateAppointment.findGateAppointment(apptNbr1);

			assertNotNull(appt1);

			assertEquals("Appointment1 state has been updated", AppointmentStateEnum.CANCEL, appt1.getGapptState());

			GateAppointment appt2 = GateAppointment.findGateAppointment(apptNbr2);

			assertNotNull(appt2);

			assertEquals("Appointment2 state has been updated", AppointmentStateEnum.CANCEL, appt2.getGapptState());
		}
		).throwIfError();


	}

	/**
	 * Creates the truck visit.
	 *
	 * @param inTruckCoId the in truck co id
	 * @return the truck visit details
	 */
	private TruckVisitDetails createTruckVisit(String inTruckCoId) {
		// The visit is built in memory and never saved; it only needs a trucking company, an OK
		// status and a gate to pass to the adaptor.
		TruckingCompany truckCo = TruckingCompany.findTruckingCompany(inTruckCoId);
		TruckVisitDetails tv = new TruckVisitDetails();
		tv.setTvdtlsTrkCompany(truckCo);
		tv.setTvdtlsStatus(TruckVisitStatusEnum.OK);

		// The gate id is the same literal as GATE_ID, the gate that
		// createAppointmentInfrastructure sets up.
		Gate gate = Gate.findGateById("T_RACM");
		tv.setTvdtlsGate(gate);
		return tv;

	}

	/**
	 * Creates the truck trans.
	 *
	 * @param inTruckCoId the in truck co id
	 * @param inContainerNbr the in container nbr
	 * @param inApptId the in appt id
	 * @param inTranSubTypeEnum the in tran sub type enum
	 * @return the truck transaction
	 */
	
	 private TruckTransaction createTruckTrans(String inTruckCoId, String inContainerNbr, String inApptId, TranSubTypeEnum inTranSubTypeEnum)
     {
         // The transaction is also never saved. The appointment number is stored exactly as given,
         // so null and non-numeric strings reach the adaptor unchanged.
         TruckingCompany truckCo = TruckingCompany.findTruckingCompany(inTruckCoId);
         TruckTransaction tran = new TruckTransaction();
         tran.setFieldValue(RoadField.TRAN_TRUCKING_COMPANY, truckCo);
         tran.setFieldValue(RoadField.TRAN_CTR_NBR, inContainerNbr);
         tran.setFieldValue(RoadField.TRAN_SUB_TYPE, inTranSubTypeEnum);
         tran.setFieldValue(RoadField.TRAN_APPOINTMENT_NBR, inApptId);
         return tran;
         }

	/**
	 * Creates the trucking company.
	 *
	 * @param inTruckCoId the in truck co id
	 */
	protected void createTruckingCompany(String inTruckCoId) {
		// Runs in its own session, so it must not be called while another session is open.
		LOGGER.info("*****  Create Trucking Company");

		startHibernateAtYard1111();
		// Find-or-create means setUp reuses the same company on every test instead of creating it
		// again.
		TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(inTruckCoId);
		trkc.setFieldValue(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);
		endHibernate();
	}

	/**
	 * Creates the appointment infrastructure.
	 *
	 * @param inTranSubTypeEnum the in tran sub type enum
	 * @param inGeneralTransactionTypeEnum the in general transaction type enum
	 * @return the serializable
	 */
	
	private Serializable createAppointmentInfrastructure(TranSubTypeEnum inTranSubTypeEnum, GeneralTransactionTypeEnum inGeneralTransactionTypeEnum)
    {
		startHibernateAtYard1111();
        // All calendars use the time zone of the yard 1111 test user, so the dates below mean
        // local yard times.
        Calendar calendar =  new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        // Effect range: midnight on 1 January 2007 to midnight on 29 January 2007. The end date
        // comes from the same calendar with only the day changed.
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

        Calendar time =  new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        // The rule's time-of-day window is anchored on 1 January 1970 and runs from 09:00 to
        // 11:00.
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

        Calendar requestedDate =  new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        requestedDate.set(Calendar.YEAR, 2007);
        requestedDate.set(Calendar.MONTH, Calendar.JANUARY);
        requestedDate.set(Calendar.DAY_OF_MONTH, 15);
        requestedDate.set(Calendar.HOUR_OF_DAY, 14);
        requestedDate.set(Calendar.MINUTE, 30);
        requestedDate.set(Calendar.MILLISECOND, 0);
        requestedDate.set(Calendar.SECOND, 0);

        // Both the rule set and the rule are found or created by RULE_SET_ID, so each test that
        // calls this method reuses them instead of duplicating them.
        AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "RejectAppointmentCtrI...");

        AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, RULE_SET_ID, "Created in GateAppointmentSaTestSuite", startTimeDate, endTimeDate, new Long(15), new Long(60), new Long(0), null);

        // The effect dates and the delivery-full quota of 10 are set after creation, and update
        // writes these changes through the Hibernate API.
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectStartDate);
        
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectEndDate);
        rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(10));
        Roastery.getHibernateApi().update(rule);
		rule.getAruleGkey();


        // The slot runs from 09:00 to 09:59 on 15 January 2007, inside both the rule's effect
        // range and its 09:00 to 11:00 window.
        Calendar expectedDate =  new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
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

        // The slot's general transaction type comes from the caller, for example RF for the
        // receive tests and DB for the delivery tests.
        AppointmentTimeSlot persistedSlot = AppointmentTimeSlot.createAppointmentTimeSlot(rule, expectedStartDate, inGeneralTransactionTypeEnum, expectedEndDate);

        endHibernate();
        
        // The rule set is looked up by id again in a new session before the gate with the
        // appointment gate configuration is found or created.
        startHibernateAtYard1111();

        quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
        Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, GATE_ID, GATE_ID, "RA_Test");
        // Only the gate's gkey is kept, because the next step runs in a third session and loads
        // the configuration from it.
        Long gateGkey = gate.getGateGkey();
        endHibernate();


        startHibernateAtYard1111();

        GateConfiguration gateConfig = Gate.findGateConfigForGateGkey(gateGkey);
        GateConfigAppointmentStage appointmentStage = gateConfig.getGateAppointmentStage();
        // The stage's transaction type is looked up by the key of the sub type passed in, so RE
        // and DB select different forms.
        GateStageTranType tranType = appointmentStage.getTranTypeById(inTranSubTypeEnum.getKey());

        DynaForm dynaForm = tranType.getBasetypeForm();

        // A required, editable field for the appointment's container id is added to that
        // transaction type's form and saved.
        DynaFormField tranField = new DynaFormField();
        tranField.setDfieldId( RoadApptsField.GAPPT_CTR_ID.getFieldId());
        tranField.setDfieldMode(DisplayModeEnum.EDITABLE);
        tranField.setDfieldRequired(Boolean.TRUE);
        tranField.setDfieldForm(dynaForm);

        _hibernateApi.save(tranField);


        endHibernate();
        // The slot gkey is the only link the callers keep; createAppointmentForSlot and the quota
        // test load the slot from it.
        return persistedSlot.getAtslotGkey();
    }	
        
 
	/**
	 * Creates the appointment for slot.
	 *
	 * @param inApptId the in appt id
	 * @param inSlotGkey the in slot gkey
	 * @param inContainerId the in container id
	 * @param inTruckingCompanyId the in trucking company id
	 * @param inTruckerFriendlyTranSubTypeEnum the in trucker friendly tran sub type enum
	 */
	private void createAppointmentForSlot(Long inApptId, Serializable inSlotGkey, String inContainerId, String inTruckingCompanyId, TruckerFriendlyTranSubTypeEnum inTruckerFriendlyTranSubTypeEnum)
    {
        // The gate GATE_ID and the slot must already exist, so createAppointmentInfrastructure has
        // to run first.
        startHibernateAtYard1111();
        Gate gate = Gate.findGateById(GATE_ID);
        AppointmentTimeSlot slot = (AppointmentTimeSlot)_hibernateApi.load(AppointmentTimeSlot.class,inSlotGkey);
        // Every caller in this class passes null for the trucking company id, so whatever this
        // lookup returns is stored on the appointment.
        TruckingCompany truckCo = TruckingCompany.findTruckingCompany(inTruckingCompanyId);

        // The appointment gets the caller's fixed number and the current time as its date. It is
        // then committed when this session ends, ready for later sessions to find by number.
        GateAppointment appointment = GateAppointment.createGateAppointment(inApptId, gate, new Date(), slot, inTruckerFriendlyTranSubTypeEnum);
        // The container id may be null, as it is in every test except
        // testVerifyCancelAppointmentAfterReduceQuota.
        appointment.setFieldValue(RoadApptsField.GAPPT_CTR_ID, inContainerId);
        appointment.setFieldValue(RoadApptsField.GAPPT_TRUCKING_COMPANY, truckCo);
        Roastery.getHibernateApi().update(appointment);

        endHibernate();
    }	

	/** The _truck co id1. */
	private String _truckCoId1 = "UPSUTRKC001";

	/** The Constant RULE_SET_ID. */
	private static final String RULE_SET_ID = "REJCET_APPT_CTR_MISSMATCH_TEST";

	/** The Constant GATE_ID. */
	private static final String GATE_ID = "T_RACM";

	/** The Constant APPT_STAGE_ID. */
	private static final String APPT_STAGE_ID = "T_RACM";
}
