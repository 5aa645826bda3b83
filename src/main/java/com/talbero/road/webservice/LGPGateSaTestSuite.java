/*
 * JUnit 3 suite that configures an LGP gate through the shared web-service test base class and
 * drives trucks, appointments and truck visits through it. The gate gets eight stages, one inbound
 * lane and a quota rule set whose morning, day, evening and weekend rules exist in both
 * gate-appointment and truck-visit-appointment form. A typical test first builds reference data
 * and appointments, each batch in its own Hibernate unit of work, and carries entities between
 * batches by gkey. It then sends XML messages taken from LGP-messages.xml, selected by test key
 * and by a suffix that names a stage, such as process-truck@pre_in. Finally it asserts visit
 * status, transaction status, appointment state, recommended actions or message counts. Tests that
 * create appointments or transactions clear them both before running and in a finally block, so a
 * failed run does not leave data behind for the next one.
 */
package com.talbero.road.webservice;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.SimpleSavedQueryField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.PredicateParmEnum;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.query.business.SimpleSavedQuery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointmentQuotaRule;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckAction;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.security.business.user.BaseUser;
import com.talbero.vessel.business.schedule.VesselVisitDetails;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;

public class LGPGateSaTestSuite extends BaseGateWebservice2TestCase {
	
	/**
	 * Gate definition files, gate id and message file used by createGate and
	 * getApiMessagesFilename; the gate is built from both the normal and the internal
	 * configuration.
	 */
	private static final String GATE_CONFIG = "LGP.xml";
	private static final String GATE_CONFIG_INTERNAL = "LGP-INT.xml";
	private static final String GATE_ID = "LGPL_GATE";
	private static final String API_MESSAGES = "LGP-messages.xml";
	/**
	 * Stage ids of the gate, listed in order in getExpectedStageIds; tests also append them to
	 * message keys, as in process-truck@main_gate.
	 */
	private static final String APPOINTMENT = "appt";
	private static final String PRE_IN = "pre_in";
	private static final String MAIN_GATE = "main_gate";
	private static final String INBOUND_INSPECTION = "inbound-inspection";
	private static final String YARD = "yard";
	private static final String OUTBOUND = "outbound-inspection";
	private static final String PRE_OUT = "pre_out";
	private static final String MAIN_OUT = "main_out";
	private static final String PREFIX = "LGP";
	/**
	 * Ids of the quota rule set and its rules as created in createAppointmentTimeSlots; the
	 * appointment tests book against the two DAY rules.
	 */
	private static final String RULE_SET_ID = "LGP_RULE_SET";
	private static final String GAPPT_RULE_ID = "LGP_GAPPT_RULE";
	private static final String TVAPPT_RULE_ID = "LGP_TVAPPT_RULE";
	private static final String GAPPT_MORNING_RULE_ID = "LGP_MORNING_GAPPT_RULE";
	private static final String GAPPT_DAY_RULE_ID = "LGP_DAY_GAPPT_RULE";
	private static final String GAPPT_EVENING_RULE_ID = "LGP_EVENING_GAPPT_RULE";
	private static final String GAPPT_WEEKEND_RULE_ID = "LGP_WEEKEND_GAPPT_RULE";
	private static final String TVAPPT_MORNING_RULE_ID = "LGP_MORNING_TVAPPT_RULE";
	private static final String TVAPPT_DAY_RULE_ID = "LGP_DAY_TVAPPT_RULE";
	private static final String TVAPPT_EVENING_RULE_ID = "LGP_EVENING_TVAPPT_RULE";
	private static final String TVAPPT_WEEKEND_RULE_ID = "LGP_WEEKEND_TVAPPT_RULE";
	

	public LGPGateSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * TestSuite(Class) collects the public no-argument methods whose names begin with "test".
	 */
	public static Test suite() {
		return new TestSuite(LGPGateSaTestSuite.class);
	}

	/**
	 * Lets the suite run from the command line with the JUnit text runner.
	 */
	public static void main(String[] inArgs) {
		TestRunner.run(suite());
	}


	@Override
	protected void configSettings() {
    // Stores the ACTIVE_TRUCK_VISIT setting with value 360 at operator scope for the first
    // operator, inside its own Hibernate session.
    startHibernateWithUser(getUserContext());
    try {
      // Any failure to persist the setting fails the test with the full stack trace rather than
      // rethrowing it.
      _cp.persistConfigSetting(ContextHelper.getThreadUserContext(),
                               RoadConfig.ACTIVE_TRUCK_VISIT,
                               360, ArgoScope.OPERATOR, getOpr1().getOprGkey());
    } catch (Exception e) {
      fail(ExceptionUtils.getStackTrace(e));
    }
    endHibernate();
  }

	/**
	 * Runs the base-class configuration check, which can use the stage ids from
	 * getExpectedStageIds; an exception turns into a test failure that carries the stack trace.
	 */
	public void testConfiguration() {
		try {
			basicConfigurationValidation();
		} catch (Exception e) {
			fail(ExceptionUtils.getStackTrace(e));
		}
	}

  /**
   * Creates a truck visit appointment three days ahead with an unknown driver and truck
   * and expects exactly the two matching severe messages.
   */
  public void testAppointmentUnknownDriver() {
    // Only the trucking company is created, so the driver card id and truck license in the message
    // match nothing, which produces the two expected errors.
    Long testKey = getTestKey(1);
    startHibernateWithUser(getUserContext());
    TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
    endHibernate();
    
    // The date is formatted with SimpleDateFormat in the JVM default time zone and replaces the
    // %date% placeholder in the message template.
    Date daysAhead3 = DateUtils.addDays(new Date(), 3);
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    String daysAhead3yyyymmdd = df.format(daysAhead3);
    String createTvAppointment = getMessageXml(testKey, "create-tv-appointment").replace("%date%", daysAhead3yyyymmdd);
    // The call expects SEVERE level and lists the two property keys that may appear in the
    // response.
    Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, createTvAppointment, MessageLevel.SEVERE,
                                      new PropertyKey[] {RoadPropertyKeys.GATE__DRIVER_UNKNOWN_CARD_ID,
                                                         RoadPropertyKeys.GATE__TRUCK_LICENSE_UNKNOWN});
    // The message counts are read from the parent of the returned element, which wraps the whole
    // response.
    Element eArgoResponse = eResponse.getParentElement();
    assertMessageCount(eArgoResponse, RoadPropertyKeys.GATE__DRIVER_UNKNOWN_CARD_ID, 1);
    assertMessageCount(eArgoResponse, RoadPropertyKeys.GATE__TRUCK_LICENSE_UNKNOWN, 1);
    // A total of two means no message appears beyond the two checked above.
    assertMessageCount(eArgoResponse, 2);
  }
	
	/**
   * Submits the same transaction twice and checks that the recommended actions
   * are the same each time.
   */
  public void testActionCodesOnResubmit() throws BizViolation {

    // Test key 2 drives every generated id below, including container, driver, truck visit
    // appointment number and reference.
    Long testKey = getTestKey(2);
    String[] ctrIds = getCtrIds(testKey, 1);
    Date now = new Date();
    String driverId = getDriverId(testKey);
    Long tvapptNbr = testKey;
    String tan = getTvapptRef(testKey);
    // Gate appointment numbers are derived from the test key so they do not clash with the truck
    // visit appointment number; a key of 2 gives 201.
    Long gapptTCNbr = testKey * 100 + 1;
    // Clearing before the test removes leftovers from an earlier failed run, so findOrCreate calls
    // and appointment numbers start from a clean state.
    clearAppointments(gapptTCNbr);
    clearTVAppointment(tvapptNbr, tan);
    clearTransactionsAndUnits(testKey, ctrIds);
    
    startHibernateWithUser(getUserContext());
    TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
    // Both truck actions are ensured to exist before any transaction can recommend them.
    TruckAction.findOrCreate("INSPECTION_REQUIRED", 450, false);
    TruckAction.findOrCreate("INSPECT_DAMAGES", 410, false);
    endHibernate();
    
    try {
      // create test data
      startHibernateWithUser(getUserContext());
      // Container, line operator, trucking company, driver and truck are committed together before
      // appointments reference them.
      Container.findOrCreateContainer( ctrIds[0],"2200", DataSourceEnum.TESTING);
      LineOperator.findOrCreateLineOperator(getLineId(testKey));
      TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
      TruckDriver driver = TruckDriver.findOrCreate(getDriverName(testKey), null, driverId, null, null, null);
      Truck truck = Truck.findOrCreate(getTruckLicenseNbr(testKey), getTruckId(testKey), trkc, getTruckTagId(testKey), false);
      endHibernate();
      
      // create appointments and TVAPPT
      startHibernateWithUser(getUserContext());
      // The TC gate appointment and the truck visit appointment are created in one session; only
      // their gkeys leave it, because entities are reloaded in later sessions.
      GateAppointment gapptTC = createAppointment(gapptTCNbr, GAPPT_DAY_RULE_ID, TruckerFriendlyTranSubTypeEnum.TC, ctrIds[0], null, _gate, now, null);
      Long gapptTCGkey = gapptTC.getGapptGkey();
      TruckVisitAppointment tvappt = createTVAppointment(testKey, TVAPPT_DAY_RULE_ID, tan, _gate, now, driverId, null, trkc);
      Long tvapptGkey = tvappt.getTvapptGkey();
      endHibernate();
      
      // associate Gate Appointment to TV Appointment
      startHibernateWithUser(getUserContext());
      // Both appointments are reloaded by gkey, since objects from the closed session are not
      // reused.
      TruckVisitAppointment tvappt1 = TruckVisitAppointment.hydrate(tvapptGkey);
      GateAppointment gapptTC1 = GateAppointment.hydrate(gapptTCGkey);
      associateAppointments(tvappt1, gapptTC1);
      endHibernate();
      
      // check that the gate appointment is associated to the TV appointment
      startHibernateWithUser(getUserContext());
      TruckVisitAppointment tvappt2 = TruckVisitAppointment.hydrate(tvapptGkey);
      // A fresh session confirms that the association was persisted, not just held in memory.
      assertEquals("Associated Appointments", 1, tvappt2.getActiveAppointments().size());
      endHibernate();
      
      // createTruckVisit opens its own session and returns the gkey of the new visit, which is
      // then loaded and must be in OK status.
      Long tvdtlsGkey = createTruckVisit(testKey);
      
      startHibernateWithUser(getUserContext());
      TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvdtlsGkey);
      assertNotNull("Truck Visit Not Found", tvdtls);
      assertEquals("Truck Visit Status", TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
      endHibernate();
      
      // validate recommended actions for submit (NOT RESUBMITTING THEM), each time it restarts them | 1) TROUBLE_LANE 2) TROUBLE_LANE
      Element eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction"), null);
      // The same submit-transaction message is sent a second time and must again return
      // TROUBLE_LANE as the recommended action, so a resubmit does not change the actions.
      assertHasActions(eTransaction, "TROUBLE_LANE", new String[] {"TROUBLE_LANE"});
      Element eTransaction1 = submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction"), null);
      assertHasActions(eTransaction1, "TROUBLE_LANE", new String[] {"TROUBLE_LANE"});
      
    } finally {
      // Cleanup runs in the reverse order of creation: transactions and units, then gate
      // appointments, then the truck visit appointment.
      clearTransactionsAndUnits(testKey, ctrIds);
      clearAppointments(gapptTCNbr);
      clearTVAppointment(tvapptNbr, tan);
    }

  }
  
  /**
   * Checks the recommended actions returned by process-truck at the main gate.
   */
  public void testActionCodesOnWithAutoSubmitProcessTruck() throws BizViolation {

    // The flow matches the resubmit test, but the transaction enters through process-truck at the
    // pre_in and main_gate stages instead of a direct submit.
    Long testKey = getTestKey(3);
    String[] ctrIds = getCtrIds(testKey, 1);
    Date now = new Date();
    String driverId = getDriverId(testKey);
    Long tvapptNbr = testKey;
    String tan = getTvapptRef(testKey);
    Long gapptRENbr = testKey * 100 + 1;
    clearAppointments(gapptRENbr);
    clearTVAppointment(tvapptNbr, tan);
    clearTransactionsAndUnits(testKey, ctrIds);
    
    startHibernateWithUser(getUserContext());
    TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
    TruckAction.findOrCreate("INSPECTION_REQUIRED", 450, false);
    TruckAction.findOrCreate("INSPECT_DAMAGES", 410, false);
    endHibernate();
    
    try {
      // create test data
      startHibernateWithUser(getUserContext());
      LineOperator line = LineOperator.findOrCreateLineOperator(getLineId(testKey));
      Container ctr = Container.findOrCreateContainer(ctrIds[0], "2200", DataSourceEnum.TESTING);
      // Owner and operator of the container are both set to the line operator's gkey, tying the
      // container to the line used by the booking below.
      ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OWNER, line.getBzuGkey());  
      ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());
      TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
      TruckDriver driver = TruckDriver.findOrCreate(getDriverName(testKey), null, driverId, null, null, null);
      Truck truck = Truck.findOrCreate(getTruckLicenseNbr(testKey), getTruckId(testKey), trkc, getTruckTagId(testKey), false);
      VesselVisitDetails vvd = createVesselVisit(testKey);
      // A vessel visit and a booking for equipment type 2200 give the DOE appointment a valid
      // order number.
      EquipmentOrderItem eqoi = createBookingForEquipmentType(testKey, "2200", line.getBzuId(), vvd.getCvdCv());
      String bkgNbr = eqoi.getEqboiOrder().getEqboNbr();
      endHibernate();
      
      // create appointments and TVAPPT
      startHibernateWithUser(getUserContext());
      // The DOE appointment carries a reference built as "QAPOS#" plus the test key; a key of 3
      // gives QAPOS#3.
      GateAppointment gapptRE = createAppointment(gapptRENbr, GAPPT_DAY_RULE_ID, TruckerFriendlyTranSubTypeEnum.DOE, ctrIds[0], null, _gate, now, "QAPOS#"+String.valueOf(testKey));
      gapptRE.setGapptCtrSealNbr1("SEAL-"+String.valueOf(testKey));
      gapptRE.setGapptOrderNbr(bkgNbr);
      // The appointment is submitted after its seal and order number are set, so those values are
      // part of the submitted appointment.
      submitAppointmentOK(gapptRE);      
      Long gapptREGkey = gapptRE.getGapptGkey();
      endHibernate();
      
      startHibernateWithUser(getUserContext());
      TruckVisitAppointment tvappt = createTVAppointment(testKey, TVAPPT_DAY_RULE_ID, tan, _gate, now, driverId, null, trkc);
      Long tvapptGkey = tvappt.getTvapptGkey();
      endHibernate();
      
      // associate Gate Appointment to TV Appointment
      startHibernateWithUser(getUserContext());
      TruckVisitAppointment tvappt1 = TruckVisitAppointment.hydrate(tvapptGkey);
      GateAppointment gapptRE1 = GateAppointment.hydrate(gapptREGkey);
      associateAppointments(tvappt1, gapptRE1);
      endHibernate();
      
      // check that the gate appointment is associated to the TV appointment
      startHibernateWithUser(getUserContext());
      TruckVisitAppointment tvappt2 = TruckVisitAppointment.hydrate(tvapptGkey);
      assertEquals("Associated Appointments", 1, tvappt2.getActiveAppointments().size());
      endHibernate();
      
      // ingate
      Element eProcessTruckPreIn = processTruck(getMessageXml(testKey, "process-truck@"+PRE_IN), TruckVisitStatusEnum.OK);
      // The truck visit gkey comes from the pre_in response; stage-done for pre_in is sent before
      // the main_gate process-truck, following the stage order of the gate.
      Long tvdtlsGkey = getTvKey(getTruckVisitElement(eProcessTruckPreIn));
      stageDoneOK(getMessageXml(testKey, "stage-done@pre_in"));
      
      // maingate
      String[][] params = new String[][] {{"userMessageNbr", "10"}, {"messageLevel", "INFO"}};
      // At main_gate the first transaction of the response must list INSPECTION_REQUIRED and
      // INSPECT_DAMAGES among its actions.
      Element eProcessTruckMaingate = processTruck(getMessageXml(testKey, "process-truck@"+MAIN_GATE), TruckVisitStatusEnum.OK);
      Element eTransactions  = getTruckTransactionsElement(eProcessTruckMaingate);
      Element eTransaction   = getTruckTransactionElement(eTransactions, 0);
      assertHasActions(eTransaction, "INSPECTION_REQUIRED", new String[] {"INSPECTION_REQUIRED", "INSPECT_DAMAGES"});
      
    } finally {
      clearTransactionsAndUnits(testKey, ctrIds);
      clearAppointments(gapptRENbr);
      clearTVAppointment(tvapptNbr, tan);
    }

  }
  
  /**
   * test only for processTruck and stageDone
   */
  public void testProcessTruckOverrideErrors() throws BizViolation {

    // getTestKey(3) is also used by the previous test, so both build the same ids and rely on
    // clearing before and after each run.
    Long testKey = getTestKey(3);
    String[] ctrIds = getCtrIds(testKey, 1);
    Date now = new Date();
    // Values set inside the lambdas below are held in one-element arrays, because a lambda cannot
    // assign to a local variable of the enclosing method.
    final String[] bkgNbr = new String[1];
    String driverId = getDriverId(testKey);
    Long tvapptNbr = testKey;
    String tan = getTvapptRef(testKey);
    Long gapptRENbr = testKey * 100 + 1;
    final Long[] gapptREGkey = new Long[1];
    final Long[] tvapptGkey = new Long[1];
    clearAppointments(gapptRENbr);
    clearTVAppointment(tvapptNbr, tan);
    clearTransactionsAndUnits(testKey, ctrIds);
    
    // Each invokeRunnable block runs as its own unit of work, and throwIfError rethrows any
    // failure raised inside it, so setup errors stop the test.
    sessionForYard1111(getUserContext()).invokeRunnable(() -> {
        TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
        TruckAction.findOrCreate("INSPECTION_REQUIRED", 450, false);
        TruckAction.findOrCreate("INSPECT_DAMAGES", 410, false);
    }).throwIfError();
    
    try {
      // create test data
      sessionForYard1111(getUserContext()).invokeRunnable(() -> {
          // Reference data and booking are created as in the previous test; the booking number
          // leaves the lambda through bkgNbr[0].
          LineOperator line = LineOperator.findOrCreateLineOperator(getLineId(testKey));
          Container ctr = Container.findOrCreateContainer(ctrIds[0], "2200", DataSourceEnum.TESTING);
          ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OWNER, line.getBzuGkey());  
          ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());
          TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
          TruckDriver driver = TruckDriver.findOrCreate(getDriverName(testKey), null, driverId, null, null, null);
          Truck truck = Truck.findOrCreate(getTruckLicenseNbr(testKey), getTruckId(testKey), trkc, getTruckTagId(testKey), false);
          VesselVisitDetails vvd = createVesselVisit(testKey);
          EquipmentOrderItem eqoi = createBookingForEquipmentType(testKey, "2200", line.getBzuId(), vvd.getCvdCv());
          bkgNbr[0] = eqoi.getEqboiOrder().getEqboNbr();
      }).throwIfError();
      
      // create appointments and TVAPPT
      sessionForYard1111(getUserContext()).invokeRunnable(() -> {
          // The appointment reads the booking number from the previous block, so that block must
          // have run first.
          GateAppointment gapptRE = createAppointment(gapptRENbr, GAPPT_DAY_RULE_ID, TruckerFriendlyTranSubTypeEnum.DOE, ctrIds[0], null, _gate, now, "QAPOS#"+String.valueOf(testKey));
          gapptRE.setGapptCtrSealNbr1("SEAL-"+String.valueOf(testKey));
          gapptRE.setGapptOrderNbr(bkgNbr[0]);
          submitAppointmentOK(gapptRE);
          gapptREGkey[0] = gapptRE.getGapptGkey();
      }).throwIfError();
      
      // The trucking company is only looked up here; it was created in the first block of this
      // test.
      sessionForYard1111().invokeRunnable(() -> {
          TruckingCompany trkc = TruckingCompany.findTruckingCompany(getTrkcId(testKey));
          TruckVisitAppointment tvappt = createTVAppointment(testKey, TVAPPT_DAY_RULE_ID, tan, _gate, now, driverId, null, trkc);
          tvapptGkey[0] = tvappt.getTvapptGkey();
      }).throwIfError();

      // associate Gate Appointment to TV Appointment
      sessionForYard1111().invokeRunnable(() -> {
          // Both appointments are reloaded by the gkeys captured in the earlier blocks before they
          // are associated.
          TruckVisitAppointment tvappt = TruckVisitAppointment.hydrate(tvapptGkey[0]);
          GateAppointment gapptRE = GateAppointment.hydrate(gapptREGkey[0]);
          associateAppointments(tvappt, gapptRE);
      }).throwIfError();
      
      sessionForYard1111(getUserContext()).invokeRunnable(() -> {
          // Adds the RejectVGMWeightRequired task to the RE transactions of main_gate, run on
          // submit; the finally block removes it again so other tests see the gate unchanged.
          RoadTestUtils.includeTask(_gate, false, MAIN_GATE, TranSubTypeEnum.RE, "RejectVGMWeightRequired",(String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
          // check that the gate appointment is associated to the TV appointment
          TruckVisitAppointment tvappt = TruckVisitAppointment.hydrate(tvapptGkey[0]);
          assertEquals("Associated Appointments", 1, tvappt.getActiveAppointments().size());
      }).throwIfError();
      
      // ingate
      Element eProcessTruckPreIn = processTruck(getMessageXml(testKey, "process-truck@"+PRE_IN), TruckVisitStatusEnum.OK);
      // As before, pre_in is processed and closed with stage-done before main_gate is processed.
      Long tvdtlsGkey = getTvKey(getTruckVisitElement(eProcessTruckPreIn));
      stageDoneOK(getMessageXml(testKey, "stage-done@pre_in"));
      
      // main gate with override WS success
      String[][] params = new String[][] {{"userMessageNbr", "10"}, {"messageLevel", "INFO"}};
      // The override-errors message variant must still leave the visit OK and return both
      // inspection actions on the first transaction, even with the reject task included.
      Element eProcessTruckMaingate = processTruck(getMessageXml(testKey, "process-truck-override-errors@"+MAIN_GATE), TruckVisitStatusEnum.OK);
      Element eTransactions  = getTruckTransactionsElement(eProcessTruckMaingate);
      Element eTransaction   = getTruckTransactionElement(eTransactions, 0);
      assertHasActions(eTransaction, "INSPECTION_REQUIRED", new String[] {"INSPECTION_REQUIRED", "INSPECT_DAMAGES"});
      
    } finally {
      clearTransactionsAndUnits(testKey, ctrIds);
      clearAppointments(gapptRENbr);
      clearTVAppointment(tvapptNbr, tan);
      // Removing the task in finally keeps the gate setup the same whether the test passes or
      // fails.
      sessionForYard1111().invokeRunnable(() -> RoadTestUtils.excludeTask(_gate, false, MAIN_GATE, TranSubTypeEnum.RE, "RejectVGMWeightRequired")).throwIfError();
    }

  }

  /**
   * Processes a transaction associated with an Empty appointment (TC).
   * The transaction is of equipment that has an appointment stated.
   * The appointment is used, and the transaction finishes its workflow.
   */
  public void donottestProcessTruckWithTCWithAppointment() throws BizViolation {
    
    // Two containers are used: the first for a DOE appointment with a booking, the second for a TC
    // appointment.
    Long testKey = getTestKey(4);
    String[] ctrIds = getCtrIds(testKey, 2);
    Date now = new Date();
    String driverId = getDriverId(testKey);
    Long tvapptNbr = testKey;
    String tan = getTvapptRef(testKey);
    Long gapptRENbr = testKey * 100 + 1;
    // A key of 4 gives RE appointment 401 and TC appointment 402.
    Long gapptTCNbr = testKey * 100 + 2;
    clearAppointments(gapptRENbr);
    clearTVAppointment(tvapptNbr, tan);
    clearTransactionsAndUnits(testKey, ctrIds);
    
    try {
      startHibernateWithUser(getUserContext());
      LineOperator line = LineOperator.findOrCreateLineOperator(getLineId(testKey));
      Container ctr = Container.findOrCreateContainer(ctrIds[0], "2200", DataSourceEnum.TESTING);
      ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OWNER, line.getBzuGkey());  
      ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());
      TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
      TruckDriver driver = TruckDriver.findOrCreate(getDriverName(testKey), null, driverId, null, null, null);
      Truck truck = Truck.findOrCreate(getTruckLicenseNbr(testKey), getTruckId(testKey), trkc, getTruckTagId(testKey), false);
      VesselVisitDetails vvd = createVesselVisit(testKey);
      EquipmentOrderItem eqoi = createBookingForEquipmentType(testKey, "2200", line.getBzuId(), vvd.getCvdCv());
      String bkgNbr = eqoi.getEqboiOrder().getEqboNbr();
      endHibernate();
      
      startHibernateWithUser(getUserContext());
      GateAppointment gapptRE = createAppointment(gapptRENbr, GAPPT_DAY_RULE_ID, TruckerFriendlyTranSubTypeEnum.DOE, ctrIds[0], null, _gate, now, "QAPOS#"+String.valueOf(testKey));
      gapptRE.setGapptCtrSealNbr1("SEAL-"+String.valueOf(testKey));
      gapptRE.setGapptOrderNbr(bkgNbr);
      submitAppointmentOK(gapptRE);
      Long gapptREGkey = gapptRE.getGapptGkey();
      endHibernate();
      
      startHibernateWithUser(getUserContext());
      GateAppointment gapptTC = createAppointment(gapptTCNbr, GAPPT_DAY_RULE_ID, TruckerFriendlyTranSubTypeEnum.TC, ctrIds[1], null, _gate, now, null);
      submitAppointmentOK(gapptTC);
      Long gapptTCGkey = gapptTC.getGapptGkey();
      endHibernate();
      
      startHibernateWithUser(getUserContext());
      TruckVisitAppointment tvappt = createTVAppointment(testKey, TVAPPT_DAY_RULE_ID, tan, _gate, now, driverId, null, trkc);
      Long tvapptGkey = tvappt.getTvapptGkey();
      endHibernate();
      
      // associate Gate Appointment to TVappt
      startHibernateWithUser(getUserContext());
      TruckVisitAppointment tvappt1 = TruckVisitAppointment.hydrate(tvapptGkey);
      GateAppointment gapptRE1 = GateAppointment.hydrate(gapptREGkey);
      GateAppointment gapptTC1 = GateAppointment.hydrate(gapptTCGkey);
      // Both gate appointments are linked to one truck visit appointment in a single call, so two
      // active appointments are expected next.
      associateAppointments(tvappt1, gapptRE1, gapptTC1);
      endHibernate();
      
      // check that the 2 gate appointments are associated to the TV appointment
      startHibernateWithUser(getUserContext());
      TruckVisitAppointment tvappt2 = TruckVisitAppointment.hydrate(tvapptGkey);
      assertEquals("Associated Appointments", 2, tvappt2.getActiveAppointments().size());
      endHibernate();
      
      
      // ingate
      Element eProcessTruckNoTCPreIn = processTruck(getMessageXml(testKey, "process-truck#noTC@"+PRE_IN), TruckVisitStatusEnum.OK);
      // The pre_in message variant noTC is sent, yet the visit must still hold two transactions
      // and both appointments must turn USED.
      Long tvdtlsGkey = getTvKey(getTruckVisitElement(eProcessTruckNoTCPreIn));
      
      startHibernateWithUser(getUserContext());
      TruckVisitDetails tvdtls = TruckVisitDetails.findTVActiveByGkey(tvdtlsGkey);
      
      // findTVActiveByGkey loads the visit as active, unlike the findTruckVisitByGkey calls
      // elsewhere in the suite.
      assertEquals("# of transactions", 2, tvdtls.getTransactionCount());
      
      GateAppointment gapptRE2 = GateAppointment.hydrate(gapptREGkey);
      GateAppointment gapptTC2 = GateAppointment.hydrate(gapptTCGkey);
      assertEquals("RE Appointment State", AppointmentStateEnum.USED, gapptRE2.getApptState());
      assertEquals("TC Appointment State", AppointmentStateEnum.USED, gapptTC2.getApptState());
      
      endHibernate();
      
    } finally {
      clearTransactionsAndUnits(testKey, ctrIds);
      clearAppointments(gapptRENbr);
      clearTVAppointment(tvapptNbr, tan);
    }

  }
  
	/**
	 * Verifies the process of an internal truck. Cargo is OK, driver is internal so the 
	 * ingate occurs with a free transaction. After ingate, processTruck returns
	 * 2 transactions, both with status OK.
   */
	public void testInternalTruckInbound() throws BizViolation {
		// No appointments are involved, so only transactions and units need clearing.
		Long testKey = getTestKey(5);
		String[] ctrIds = getCtrIds(testKey, 1);
		Date now = new Date();
		String driverId = getDriverId(testKey);
		clearTransactionsAndUnits(testKey, ctrIds);
		
		try {
			startHibernateWithUser(getUserContext());
			Container.findOrCreateContainer(ctrIds[0], "2200", DataSourceEnum.TESTING);
			LineOperator.findOrCreateLineOperator(getLineId(testKey));
			TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
      TruckDriver driver = TruckDriver.findOrCreate(getDriverName(testKey), 
                                                    null, 
                                                    driverId,
                                                    null, null, null);
      // Marking the driver internal is what makes the ingate below end with a COMPLETE visit
      // rather than OK.
      driver.setDriverIsInternal(true);
      Truck truck = Truck.findOrCreate(getTruckLicenseNbr(testKey), 
                                                    getTruckId(testKey), 
                                                    trkc,
                                                    getTruckTagId(testKey), 
                                                    false);
      
		  endHibernate();

			// ingate
			Element eProcessTruckInternalDriver = processTruck(getMessageXml(testKey, "process-truck@"+PRE_IN), 
			                                                   TruckVisitStatusEnum.COMPLETE);
			// The visit status is checked twice, once as returned by processTruck and once as
			// loaded from the database.
			Long tvdtlsGkey = getTvKey(getTruckVisitElement(eProcessTruckInternalDriver));

			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvdtlsGkey);
			assertNotNull("Truck Visit Not Found", tvdtls);
			assertEquals("Truck Visit Status", TruckVisitStatusEnum.COMPLETE, tvdtls.getTvdtlsStatus());
			endHibernate();
			Element eTransactions  = getTruckTransactionsElement(eProcessTruckInternalDriver);
			// The response must hold exactly two transactions, and each is checked for OK status.
			assertTransactionCount(eTransactions, 2);
			Element eTran1 = getTruckTransactionElement(eTransactions, 0);
			Element eTran2 = getTruckTransactionElement(eTransactions, 1);
			assertTransactionStatusOK(eTran1, true);
			assertTransactionStatusOK(eTran2, true);
			
		} finally {
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}
	
	
	/**
   * This test emulates this usage:
   *   1st scenario, 2 appointments, 1 appointment used, the other blocked with trouble_pot
   *   2nd scenario, the truck is processed again with the POT supplied and both are OK
   * 
   * Creates 2 appointments of TC 
   * Creates a TVAppointment and associates the 2 previous appointments
   * Sends processTruck with the POT missing: 
   *    Verifies transactions are 
   *             1st ctrId with OK
   *             2nd ctrId with TROUBLE
   * Sends processTruck again with the POT and verifies all transactions are OK
   * and the truck visit moves to the main gate.
   */
  public void testAppointmentUsage2CtrsOneOKOneTroubleThenFixed() throws BizViolation {

    // Two TC gate appointments, one per container, are linked to one truck visit appointment.
    Long testKey = getTestKey(6);
    String[] ctrIds = getCtrIds(testKey, 2);
    Date now = new Date();
    String driverId = getDriverId(testKey);
    Long tvapptNbr = testKey;
    String tan = getTvapptRef(testKey);
    Long[] gapptTCNbrs = new Long[2];
    // A key of 6 gives appointment numbers 601 and 602, indexed in the same order as ctrIds.
    gapptTCNbrs[0] = testKey * 100 + 1;
    gapptTCNbrs[1] = testKey * 100 + 2;
    Long[] gapptTCGkeys = new Long[2];
    clearAppointments(gapptTCNbrs);
    clearTVAppointment(tvapptNbr, tan);
    clearTransactionsAndUnits(testKey, ctrIds);
    
    startHibernateWithUser(getUserContext());
    TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
    endHibernate();
    
    try {
      // create test data
      startHibernateWithUser(getUserContext());
      Container.findOrCreateContainer(ctrIds[0], "2200", DataSourceEnum.TESTING);
      LineOperator.findOrCreateLineOperator(getLineId(testKey));
      TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
      TruckDriver driver = TruckDriver.findOrCreate(getDriverName(testKey), null, driverId, null, null, null);
      Truck truck = Truck.findOrCreate(getTruckLicenseNbr(testKey), getTruckId(testKey), trkc, getTruckTagId(testKey), false);
      endHibernate();
      
      // create appointments and TVAPPT
      startHibernateWithUser(getUserContext());
      
      // Gkeys are stored by index so the association loop can reload each appointment with its
      // container.
      for (int i = 0; i < gapptTCNbrs.length; i++) {
        GateAppointment gapptTC = createAppointment(gapptTCNbrs[i], GAPPT_DAY_RULE_ID, TruckerFriendlyTranSubTypeEnum.TC, ctrIds[i], null, _gate, now, null);
        gapptTCGkeys[i] = gapptTC.getGapptGkey();
      }
      
      TruckVisitAppointment tvappt = createTVAppointment(testKey, TVAPPT_DAY_RULE_ID, tan, _gate, now, driverId, null, trkc);
      Long tvapptGkey = tvappt.getTvapptGkey();
      endHibernate();
      
      // associate both Gate Appointment to TVappt
      startHibernateWithUser(getUserContext());
      TruckVisitAppointment tvappt1 = TruckVisitAppointment.hydrate(tvapptGkey);
      for (int i = 0; i < gapptTCNbrs.length; i++) {
        GateAppointment gapptTC = GateAppointment.hydrate(gapptTCGkeys[i]);
        associateAppointments(tvappt1, gapptTC);
      }
      
      endHibernate();
      
      // check that TVappt
      startHibernateWithUser(getUserContext());
      TruckVisitAppointment tvappt2 = TruckVisitAppointment.hydrate(tvapptGkey);
      assertEquals("Associated Appointments", 2, tvappt2.getActiveAppointments().size());
      endHibernate();
      
      // ingate so that processTruck returns the transaction with appointment status
      Element eProcessTruckTrouble = processTruck(getMessageXml(testKey, "process-truck#POTmissing@ingate"), TruckVisitStatusEnum.TROUBLE);
      // The first pass, with the POT missing, must leave the visit in TROUBLE; its gkey is kept
      // for the checks that follow.
      Long tvdtlsGkey = getTvKey(getTruckVisitElement(eProcessTruckTrouble));
      
      startHibernateWithUser(getUserContext());
      TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvdtlsGkey);
      // Transactions are matched to containers by equipment number: the first container must be OK
      // with its appointment USED, the second in TROUBLE with its appointment still CREATED.
      for (TruckTransaction tran : tvdtls.getActiveTransactions()) {
        if (ctrIds[0].equals(tran.getEqNbr())) {
          assertEquals(tran.getEqNbr()+"Transaction Status", TranStatusEnum.OK.getKey(), tran.getTranStatus().getKey());
          GateAppointment gappt = tran.getTranAppointment();
          assertEquals(tran.getEqNbr()+"Appointment Status", AppointmentStateEnum.USED.getKey(), gappt.getGapptState().getKey());
        } else if (ctrIds[1].equals(tran.getEqNbr())) {
          assertEquals(tran.getEqNbr()+"Transaction Status", TranStatusEnum.TROUBLE.getKey(), tran.getTranStatus().getKey());
          GateAppointment gappt = tran.getTranAppointment();
          assertEquals(tran.getEqNbr()+"Appointment Status", AppointmentStateEnum.CREATED.getKey(), gappt.getGapptState().getKey());
        } else {
          // Any transaction for a container outside this test fails the test.
          fail("Unexpected eqNbr " + tran.getEqNbr());
        }
      }
      
      endHibernate();
      
      // process the truck again, now with the POT
      processTruck(getMessageXml(testKey, "process-truck#POTOK@ingate"), TruckVisitStatusEnum.OK);
      
      // After the resend with the POT, the visit must point to main_gate as its next stage and
      // every active transaction must be OK with a USED appointment.
      startHibernateWithUser(getUserContext());
      TruckVisitDetails tvdtls1 = TruckVisitDetails.findTruckVisitByGkey(tvdtlsGkey);
      assertEquals("Truck Visit Next Stage", MAIN_GATE, tvdtls1.getTvdtlsNextStageId());
      
      for (TruckTransaction tran : tvdtls1.getActiveTransactions()) {
          assertEquals(tran.getEqNbr()+"Transaction Status", TranStatusEnum.OK.getKey(), tran.getTranStatus().getKey());
          GateAppointment gappt = tran.getTranAppointment();
          assertEquals(tran.getEqNbr()+"Appointment Status", AppointmentStateEnum.USED.getKey(), gappt.getGapptState().getKey());
      }
      
      endHibernate();      
    
    } finally {
      clearTransactionsAndUnits(testKey, ctrIds);
      clearAppointments(gapptTCNbrs);
      clearTVAppointment(tvapptNbr, tan);
    }

  }

	
	/**
	 * Finds the dates of the next Monday, Friday, Saturday and Sunday
	 * in the facility time zone.
	 */
	public void testAppointmentRuleSelection() {
		// Builds a trucking company and a driver tied to it, then derives weekday dates; nothing
		// is sent to the gate here.
		Long testKey = getTestKey(7);
		startHibernateWithUser(getUserContext());
		TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
		TruckDriver driver = TruckDriver.findOrCreate(getDriverName(testKey), null, getDriverId(testKey), trkc, null, null);
		// Capture the different timestamps.
		Calendar cal = new GregorianCalendar(ContextHelper.getThreadFacility().getTimeZone());
		// Start with today at midnight
		cal.set(Calendar.HOUR_OF_DAY, 0);
		// The facility time zone is used, so midnight and weekday boundaries are the facility's,
		// not the JVM's.
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		Date dateMonday = null;
		Date dateFriday = null;
		Date dateSaturday = null;
		Date dateSunday = null;
		
		// Seven one-day steps from today cover each weekday exactly once, so each of the four
		// dates is set and always falls after today; starting on a Wednesday, Monday is five days
		// ahead.
		for (int i=0; i<7; i++) {
			cal.add(Calendar.DAY_OF_MONTH, 1);	// Move to next day
			// Tuesday, Wednesday and Thursday fall to the default branch and are not kept.
			switch (cal.get(Calendar.DAY_OF_WEEK)) {
				case Calendar.SUNDAY:
					dateSunday = cal.getTime();
					break;
				case Calendar.MONDAY:
					dateMonday = cal.getTime();
					break;
				case Calendar.FRIDAY:
					dateFriday = cal.getTime();
					break;
				case Calendar.SATURDAY:
					dateSaturday = cal.getTime();
					break;
				default:
					break;
			}
		}

		endHibernate();

	}
	/**
	 * Creates a truck visit appointment for the given date and time through the web service, then
	 * asserts which quota rule the assigned time slot belongs to.
	 */
	private void checkRuleForAppointment(Long inTestKey, Date inDate, String inHhmmss, String inRuleId) {
		Element eTVA = createTvAppointmentForDateTime(inTestKey, inDate, inHhmmss);
		// The appointment number is read as text from the response and parsed as a Long to load
		// the appointment.
		String apptNbr = eTVA.getChild("appointment-nbr").getText();
		startHibernateWithUser(getUserContext());
		TruckVisitAppointment tvappt = TruckVisitAppointment.findTruckVisitAppointment(Long.valueOf(apptNbr));
		// The rule is reached through the appointment's time slot, so it is the rule that actually
		// took the booking.
		AppointmentQuotaRule rule = tvappt.getTvapptTimeSlot().getAtslotQuotaRule();
		assertEquals("Rule Id", inRuleId, rule.getAruleId());
		endHibernate();

	}

	/**
	 * Fills the %date% and %time% placeholders of the create-tv-appointment template and returns
	 * the appointment response element.
	 */
	private Element createTvAppointmentForDateTime(Long inTestKey, Date inDate,	String inTime) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// The date string is formatted in the JVM default time zone.
		String yyyymmdd = df.format(inDate);
		String createTvAppointment = getMessageXml(inTestKey, "create-tv-appointment").replace("%date%", yyyymmdd).replace("%time%", inTime);
		// invokeBasicWSOk expects a successful response; the appointment element is a child of it.
		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTvAppointment);
		return eResponse.getChild("create-truck-visit-appointment-response");
	}

	@Override
	protected List<String> getExpectedStageIds() {
		// Stage ids in gate order, from the appointment stage through main_out.
		List<String> expectedStageIds = new ArrayList<String>();
		expectedStageIds.add(APPOINTMENT);
		expectedStageIds.add(PRE_IN);
		expectedStageIds.add(MAIN_GATE);
		expectedStageIds.add(INBOUND_INSPECTION);
		expectedStageIds.add(YARD);
		expectedStageIds.add(OUTBOUND);
		expectedStageIds.add(PRE_OUT);
		expectedStageIds.add(MAIN_OUT);

		return expectedStageIds;
	}

    /**
     * Builds a saved query over GateAppointment from the given predicate, owned by the current
     * thread's user; it is not saved here, so the caller saves it.
     */
    private SimpleSavedQuery createSimpleSavedQuery(String inQueryName, ValueHolder inTestPredicate) {
        SavedPredicate pred = new SavedPredicate(inTestPredicate);
        SimpleSavedQuery savedQuery = new SimpleSavedQuery();
        savedQuery.setName(inQueryName);
        savedQuery.setQueryPredicate(pred);
        savedQuery.setQueryEntityName("GateAppointment");
        // The owner is looked up from the user id of the thread's user context.
        BaseUser user = BaseUser.findBaseUser(ContextHelper.getThreadUserContext().getUserId());
        savedQuery.setQueryBuserGkey(user);
        
        return savedQuery;
    }
	@Override
	public void createGate() {

		// Filters are prepared before the gate is created.
		createFilters();
		RoadTestDataManager rtm = RoadTestDataManager.getInstance();
		// The gate is found or created with its default stages from both the normal and the
		// internal configuration files.
		_gate = rtm.findOrCreateGateWithDefaultStages(GATE_ID, GATE_CONFIG, GATE_CONFIG_INTERNAL);
		// The rule set is only looked up here; createAppointmentTimeSlots is the method that
		// creates it under RULE_SET_ID.
		AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
		_gate.setFieldValue(RoadField.GATE_APPT_RULE_SET, ruleSet);

		// One inbound lane, PGI01, is ensured on the gate.
		RoadTestDataManager.getInstance().findOrCreateGateLane(_gate, "PGI01", GateLaneClassEnum.IN);

	}
	private void createLanes() {
		
	}
	private void createFilters() {
	}
	
	/**
	 * Replaces any saved query named AUA with a new one that filters on tranUnitFlexString01 with
	 * the NULL verb.
	 */
	private void createAuaFilter() {
		String queryName = "AUA";
		DomainQuery dq = (DomainQuery) QueryUtils.createDomainQuery("SimpleSavedQuery").addDqPredicate(
                PredicateFactory.eq(SimpleSavedQueryField.QUERY_NAME, "AUA"));
        // A unique lookup by name is used, so the delete and flush below leave at most one query
        // named AUA once the new one is saved.
        SimpleSavedQuery query = (SimpleSavedQuery) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
        if( query != null) {
            Roastery.getHibernateApi().delete(query);
            Roastery.getHibernateApi().flush();
        }
        // The predicate takes no parameter value, so its value arguments are null and its
        // parameter kind is NO_PARM.
        ValueHolder auaNotNullPredicate = SavedPredicate.createPredicateValueHolder(MetafieldIdFactory.valueOf("tranUnitFlexString01"), PredicateVerbEnum.NULL, null, null, 1, false, PredicateParmEnum.NO_PARM, null, null);
  	  SimpleSavedQuery auaFilter = createSimpleSavedQuery("AUA", auaNotNullPredicate);
      HibernateApi.getInstance().save(auaFilter);
	}
	@Override
	protected void createAppointmentTimeSlots() {
		
		// Index 0 is used as today, index 1 as the date the rules apply from, and index 2 as the
		// date they apply to.
		Date[] startAndEndTimes = getRuleStartAndEndTimes();
		AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Rule set for " + getPrefix());
		Date ruleApplicableFrom = startAndEndTimes[1];
		Date ruleApplicableTo = startAndEndTimes[2];
		Date today = startAndEndTimes[0];
//		Create rules for normal week days (Monday - Friday)
		Calendar calTimeOnly = new GregorianCalendar(ContextHelper.getThreadFacility().getTimeZone());
		// Time-only calendar: all fields cleared, then hour and minute taken from the rule start
		calTimeOnly.clear();
		// Only the hour and minute of the apply-from time are copied into the cleared calendar, so
		// the daily times sit on the calendar's default date in the facility time zone.
		Calendar calRuleTime = new GregorianCalendar(ContextHelper.getThreadFacility().getTimeZone());
		calRuleTime.setTime(startAndEndTimes[1]);
		calTimeOnly.set(Calendar.HOUR_OF_DAY, calRuleTime.get(Calendar.HOUR_OF_DAY));
		calTimeOnly.set(Calendar.MINUTE, calRuleTime.get(Calendar.MINUTE));
		
		Date morningRuleStarts = calTimeOnly.getTime();
		// Morning lasts 6 hours, day 16 and evening 2, which together cover 24 hours from the
		// start time; a start of 00:00 gives 00:00 to 06:00, 06:00 to 22:00 and 22:00 to 24:00.
		calTimeOnly.add(Calendar.HOUR_OF_DAY, 6);
		Date morningRuleEnds = calTimeOnly.getTime();
		Date dayRuleStarts = morningRuleEnds;
		calTimeOnly.add(Calendar.HOUR_OF_DAY, 16);
		Date dayRuleEnds = calTimeOnly.getTime();
		Date eveningRuleStarts = dayRuleEnds;
		calTimeOnly.add(Calendar.HOUR_OF_DAY, 2);
		Date eveningRuleEnds = calTimeOnly.getTime();
		
		// The weekend window starts at the full apply-from date and time, not the time-only value,
		// and ends one day later.
		calTimeOnly.setTime(startAndEndTimes[1]);
		Date weekendRuleStarts = calTimeOnly.getTime();
		calTimeOnly.add(Calendar.DAY_OF_MONTH, 1);
		Date weekendRuleEnds = calTimeOnly.getTime();
		// Day flags run from Monday to Sunday; the first five mark weekdays and the last two mark
		// the weekend.
		boolean[] monToFri = new boolean[] {true, true, true, true, true, false, false};
		boolean[] satAndSun = new boolean[] {false, false, false, false, false, true, true};
		// GATE APPOINTMENT RULES
		
		AppointmentQuotaRule morningRule = createAppointmentQuotaRule(quotaRuleSet, GAPPT_MORNING_RULE_ID, ruleApplicableFrom, 
				ruleApplicableTo, monToFri, morningRuleStarts, morningRuleEnds, today);
		// Each weekday rule also gets its Saturday and Sunday flags cleared and its daily start
		// and end times set explicitly, and each gate rule has a truck visit rule twin with the
		// same window.
		morningRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SATURDAY, Boolean.FALSE);
		morningRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SUNDAY, Boolean.FALSE);
		morningRule.setFieldValue(RoadApptsField.ARULE_DAILY_START_TIME, morningRuleStarts);
		morningRule.setFieldValue(RoadApptsField.ARULE_DAILY_END_TIME, morningRuleEnds);
		TruckVisitAppointmentQuotaRule morningTvRule = createTVAppointmentQuotaRule(quotaRuleSet, TVAPPT_MORNING_RULE_ID, ruleApplicableFrom, 
				ruleApplicableTo, monToFri, morningRuleStarts, morningRuleEnds, today);
		morningTvRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SATURDAY, Boolean.FALSE);
		morningTvRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SUNDAY, Boolean.FALSE);
		morningTvRule.setFieldValue(RoadApptsField.ARULE_DAILY_START_TIME, morningRuleStarts);
		morningTvRule.setFieldValue(RoadApptsField.ARULE_DAILY_END_TIME, morningRuleEnds);
		AppointmentQuotaRule dayRule = createAppointmentQuotaRule(quotaRuleSet, GAPPT_DAY_RULE_ID, ruleApplicableFrom, 
				ruleApplicableTo, monToFri, dayRuleStarts, dayRuleEnds, today);
		dayRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SATURDAY, Boolean.FALSE);
		dayRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SUNDAY, Boolean.FALSE);
		dayRule.setFieldValue(RoadApptsField.ARULE_DAILY_START_TIME, dayRuleStarts);
		dayRule.setFieldValue(RoadApptsField.ARULE_DAILY_END_TIME, dayRuleEnds);
		TruckVisitAppointmentQuotaRule dayTvRule = createTVAppointmentQuotaRule(quotaRuleSet, TVAPPT_DAY_RULE_ID, ruleApplicableFrom, 
				ruleApplicableTo, monToFri, dayRuleStarts, dayRuleEnds, today);
		dayTvRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SATURDAY, Boolean.FALSE);
		dayTvRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SUNDAY, Boolean.FALSE);
		dayTvRule.setFieldValue(RoadApptsField.ARULE_DAILY_START_TIME, dayRuleStarts);
		dayTvRule.setFieldValue(RoadApptsField.ARULE_DAILY_END_TIME, dayRuleEnds);
		AppointmentQuotaRule eveningRule = createAppointmentQuotaRule(quotaRuleSet, GAPPT_EVENING_RULE_ID, ruleApplicableFrom, 
				ruleApplicableTo, monToFri, eveningRuleStarts, eveningRuleEnds, today);
		eveningRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SATURDAY, Boolean.FALSE);
		eveningRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SUNDAY, Boolean.FALSE);
		eveningRule.setFieldValue(RoadApptsField.ARULE_DAILY_START_TIME, eveningRuleStarts);
		eveningRule.setFieldValue(RoadApptsField.ARULE_DAILY_END_TIME, eveningRuleEnds);
		TruckVisitAppointmentQuotaRule eveningTvRule = createTVAppointmentQuotaRule(quotaRuleSet, TVAPPT_EVENING_RULE_ID, ruleApplicableFrom, 
				ruleApplicableTo, monToFri, eveningRuleStarts, eveningRuleEnds, today);
		eveningTvRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SATURDAY, Boolean.FALSE);
		eveningTvRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SUNDAY, Boolean.FALSE);
		eveningTvRule.setFieldValue(RoadApptsField.ARULE_DAILY_START_TIME, eveningRuleStarts);
		eveningTvRule.setFieldValue(RoadApptsField.ARULE_DAILY_END_TIME, eveningRuleEnds);

		// The weekend rules clear the Monday to Friday flags instead and use the one-day weekend
		// window.
		AppointmentQuotaRule weekendRule = createAppointmentQuotaRule(quotaRuleSet, GAPPT_WEEKEND_RULE_ID, ruleApplicableFrom, 
				ruleApplicableTo, satAndSun, weekendRuleStarts, weekendRuleEnds, today);
		weekendRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_MONDAY, Boolean.FALSE);
		weekendRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_TUESDAY, Boolean.FALSE);
		weekendRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_WEDNESDAY, Boolean.FALSE);
		weekendRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_THURSDAY, Boolean.FALSE);
		weekendRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_FRIDAY, Boolean.FALSE);
		weekendRule.setFieldValue(RoadApptsField.ARULE_DAILY_START_TIME, weekendRuleStarts);
		weekendRule.setFieldValue(RoadApptsField.ARULE_DAILY_END_TIME, weekendRuleEnds);
		TruckVisitAppointmentQuotaRule weekendTvRule = createTVAppointmentQuotaRule(quotaRuleSet, TVAPPT_WEEKEND_RULE_ID, ruleApplicableFrom, 
				ruleApplicableTo, satAndSun, weekendRuleStarts, weekendRuleEnds, today);
		weekendTvRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_MONDAY, Boolean.FALSE);
		weekendTvRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_TUESDAY, Boolean.FALSE);
		weekendTvRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_WEDNESDAY, Boolean.FALSE);
		weekendTvRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_THURSDAY, Boolean.FALSE);
		weekendTvRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_FRIDAY, Boolean.FALSE);
		weekendTvRule.setFieldValue(RoadApptsField.ARULE_DAILY_START_TIME, weekendRuleStarts);
		weekendTvRule.setFieldValue(RoadApptsField.ARULE_DAILY_END_TIME, weekendRuleEnds);

	}

	/**
	 * Names the message file from which getMessageXml reads the test messages.
	 */
	@Override
	protected String getApiMessagesFilename() {
		return API_MESSAGES;
	}

	/**
	 * The prefix also appears in the rule set description, "Rule set for LGP".
	 */
	@Override
	protected String getPrefix() {
		return PREFIX;
	}
	
	private static final Logger LOGGER = Logger.getLogger( LGPGateSaTestSuite.class );

}
