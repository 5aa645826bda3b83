/*
 * JUnit 3 tests that send a truck through the appointment gate with process-truck web-service
 * requests and check how gate appointments and truck visits affect each other. Each test seeds a
 * driver, a truck and a trucking company keyed by its own number, usually books one or two gate
 * appointments, and adds a validation or transaction task to a stage handler. It then sends a
 * process-truck request and inspects the response or the stored records. Direct database reads and
 * writes sit between startHibernateWithUser and endHibernate, while createGateAppointment and
 * processTruck are called outside those brackets. The protected overrides give the base class the
 * message file, the prefix, the gate and a quota rule set whose daily rule spans the day.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.appointment.BaseAppointmentWebserviceTestCase;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.AppointmentTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Element;

public class ProcessTruckWithGateAppointmentSaTestSuite extends BaseAppointmentWebserviceTestCase {

  /**
   * Gate id that createGate finds or creates; the quota rule set is attached to this gate.
   */
  private static final String APPT_GATE_ID = "APPT GATE";
  /**
   * Configuration file passed with the gate id when the gate and its default stages are found or
   * created.
   */
  private static final String APPT_GATE_CONFIGURATION = "AppointmentCfg.xml";
  /**
   * Messages file name handed to the base class through getApiMessagesFilename.
   */
  private static final String API_MESSAGES = "ProcessTruck-messages.xml";
  private static final String PREFIX = "APPT";
  /**
   * Rule set id shared by createAppointmentQuotaRuleSet, clearAppointmentsForRule,
   * createAppointmentQuotaRule and createGate, so all of them act on the same set.
   */
  private static final String RULE_SET_ID = "BASEAPPTRULESET";
  /**
   * Rule id inside that set; appointments under it are cleared before the rule is found or created
   * again.
   */
  private static final String RULE_ID = "BASEAPPTRULE1";
  private static final String TVRULE_ID = "TruckVisitApptRule";
  /**
   * Stage id given to the handlers built by getGateConfigHandler and
   * getGateConfigHandlerForInstage, which every test here uses.
   */
  private static final String INSTAGE = "InStage";
  /**
   * Stage id used only by getGateConfigHandlerForOutstage.
   */
  private static final String OutStage = "OutStage";


  /**
   * JUnit 3 name constructor; TestSuite builds one instance per test method and passes the method
   * name through here to the base class.
   */
  public ProcessTruckWithGateAppointmentSaTestSuite(String inS) {
    super(inS);
  }

  /**
   * After the base setup, registers five document types in a session of their own and closes it,
   * so each test starts without an open session. Debug logging is then turned on for the base test
   * class's logger, not for this class's LOGGER.
   */
  @Override
  protected void setUp() throws Exception {
    super.setUp();
    startHibernateWithUser(getUserContext());
    DocumentType.findOrCreateDocumentType("TROUBLE", "Trouble Ticket", DocTypeUsageEnum.TROUBLE);
    DocumentType.findOrCreateDocumentType("DROPOFF", "Dropoff Ticket", DocTypeUsageEnum.ANY);
    DocumentType.findOrCreateDocumentType("PICKUP", "Pickup Ticket", DocTypeUsageEnum.ANY);
    DocumentType.findOrCreateDocumentType("INFO", "Info Ticket", DocTypeUsageEnum.ANY);
    DocumentType.findOrCreateDocumentType("EIR", "EIR", DocTypeUsageEnum.ANY);
    endHibernate();
    LogUtils.setLogLevel(BaseAppointmentWebserviceTestCase.class, Level.DEBUG);
  }

  @Override
  protected void tearDown() throws Exception {
    super.tearDown();
  }

  /**
   * Collects every public void test method of this class, following the JUnit 3 convention.
   */
  public static Test suite() {
    return new TestSuite(ProcessTruckWithGateAppointmentSaTestSuite.class);
  }

  /**
   * The test number is reused as the driver, truck and trucking company id, so the license
   * expected on both the appointment and the visit is the string form of 21410.
   */
  public void testReadGateAppointmentWithAValidAppointment() throws Exception {
    //This test is setting the driver, truck license nbr to be used in appointment and then getting
    // it verified in tv details after processing truck on gate

    Long testKey = 21410L;
    String testId = String.valueOf(testKey);

    //Apppointment details
    String[] ctrIds = getCtrIds(testKey, 1);
    // Units and transactions for the container ids are cleared before the test and again in the
    // finally block, so leftovers from an earlier run are removed first.
    clearTransactionsAndUnits(testKey, ctrIds);

    // Clear out all gate appointments so they don't get in the way
    clearGateAppointments(testKey);

    startHibernateWithUser(getUserContext());
    createDriver(testId, testId, testId, testId);
    createTruck(testId, testId, testId);
    TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(testId);
    assertNotNull(tc);
    endHibernate();
    //Create a Delivery appointment with truck license nbr.
    Date dateWithTime = getRequestedDateWithTime(2);
    // The helper returns the appointment number, used both to look the appointment up and to fill
    // the process-truck request.
    Long gapptNbr = createGateAppointment(testKey, dateWithTime, TruckerFriendlyTranSubTypeEnum.DOM, "create-appointment");

    startHibernateWithUser(getUserContext());
    GateAppointment gappt = getGateAppointment(gapptNbr);
    assertNotNull(gappt);
    // Checking the appointment before the gate step means a later failure points at the gate
    // processing, not at booking.
    assertEquals("Truck License should be set in the appointment", testId, gappt.getGapptTruckLicenseNbr());
    endHibernate();

    try {
      TestGateAppoinmentConfigHandler stageHandler = getGateConfigHandler();
      stageHandler.includeTruckVisitTask("ReadGateAppointment (validation)");
      // replaceFirst reads %apptNbr% as a regular expression; it has no special characters, so it
      // matches literally. The replacement is all digits and so carries no group references. Only
      // the first placeholder is filled.
      String processTruckReq = getMessageXml(testKey, "process-truck@InStage").replaceFirst("%apptNbr%", String.valueOf(gapptNbr));
      // processTruck receives the truck visit status the response must report, OK here.
      Element eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.OK);

      //Get a particular truck visit and verify it's property

      Element eTruckVisit = getTruckVisitElement(eProcessTruckResponse);
      // The visit gkey from the response links the web-service result to the stored
      // TruckVisitDetails read below.
      Long tvKey = getTvKey(eTruckVisit);


      startHibernateWithUser(getUserContext());
      // Reading in a fresh session means the check sees what processTruck stored.
      TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvKey);
      assertNotNull(tvdtls);
      assertEquals("Truck license in truck visit details should be same as the truck license in the gate appointment",
              testId, tvdtls.getTvdtlsTruckLicenseNbr());
      endHibernate();
    } finally {
      // Runs even when an assertion fails. Gate appointments are not removed here; they are
      // cleared at the start of a test.
      clearTransactionsAndUnits(testKey, ctrIds);
    }
  }

  /**
   * Unlike its neighbours, this test does not clear gate appointments first. Its process-truck
   * message is sent with no appointment number substituted.
   */
  public void testReadGateAppointmentWithoutGateAppointment() throws Exception {
    //This test is setting the driver, truck license nbr and then getting the same from
    // tv details

    Long testKey = 21411L;
    String testId = String.valueOf(testKey);

    String[] ctrIds = getCtrIds(testKey, 1);
    clearTransactionsAndUnits(testKey, ctrIds);

    startHibernateWithUser(getUserContext());
    createDriver(testId, testId, testId, testId);
    createTruck(testId, testId, testId);
    TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(testId);
    assertNotNull(tc);
    endHibernate();
    try {
      TestGateAppoinmentConfigHandler stageHandler = getGateConfigHandler();
      stageHandler.includeTruckVisitTask("ReadGateAppointment (validation)");
      String processTruckReq = getMessageXml(testKey, "process-truck@InStage");
      Element eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.OK);

      Element eTruckVisit = getTruckVisitElement(eProcessTruckResponse);
      Long tvKey = getTvKey(eTruckVisit);


      startHibernateWithUser(getUserContext());
      TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvKey);
      assertNotNull(tvdtls);
      assertEquals("Truck license in truck visit details should be same as the truck license in the gate appointment",
              testId, tvdtls.getTvdtlsTruckLicenseNbr());
      endHibernate();
    } finally {
      clearTransactionsAndUnits(testKey, ctrIds);
    }
  }

  /**
   * The appointment is submitted directly instead of through createGateAppointment. The DOM
   * handler drops RejectTruckLicenseRequired and adds the container creation tasks before the
   * submit.
   */
  public void testReadGateAppointmentWithAValidAppointmentWithoutTruckLicenseNbr() throws Exception {
    // This test will set driver and truck license nbr, then run a Delivery appointment with no
    // truck license nbr
    // It will verify the tv result with no truck license nbr.

    Long testKey = 21412L;
    String testId = String.valueOf(testKey);

    //Apppointment details
    String[] ctrIds = getCtrIds(testKey, 1);
    clearTransactionsAndUnits(testKey, ctrIds);

    // Clear out all gate appointments so they don't get in the way
    clearGateAppointments(testKey);

    startHibernateWithUser(getUserContext());
    createDriver(testId, testId, testId, testId);
    // The first argument is null here, where the other tests pass testId.
    createTruck(null, testId, testId);
    TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(testId);
    assertNotNull(tc);
    endHibernate();
    //Create a Delivery appointment with no truck license nbr.
    Date dateWithTime = getRequestedDateWithTime(2);
    TestGateAppoinmentConfigHandler apptHandler =
            new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
    apptHandler
            .excludeTaskForAppointment("RejectTruckLicenseRequired")
            .includeTaskForAppointment("CreateNewContainer")
            .includeTaskForAppointment("CreateContainerPreadvisedVisit");
    String dateStr = XmlUtil.format(dateWithTime);
    // The time string is the formatted date with its first 11 characters removed;
    // submitAppointmentWithTime receives both the Date and this string.
    String reqtime = dateStr.substring(11);
    // Unlike createGateAppointment, submitAppointmentWithTime runs inside an open session, which
    // stays open for the lookup below.
    startHibernateWithUser(getUserContext());
    String createAppointment = getMessageXml(testKey, "create-appointment");
    // getAppointmentNbr takes the number from the submit response; the null check guards the
    // lookup that follows.
    Long gapptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
    assertNotNull(gapptNbr);

    GateAppointment gappt = getGateAppointment(gapptNbr);
    assertNotNull(gappt);
    assertNull("Truck License should not be set in the appointment", gappt.getGapptTruckLicenseNbr());
    endHibernate();

    try {
      TestGateAppoinmentConfigHandler stageHandler = getGateConfigHandler();
      stageHandler.includeTruckVisitTask("ReadGateAppointment (validation)");
      String processTruckReq = getMessageXml(testKey, "process-truck@InStage").replaceFirst("%apptNbr%", String.valueOf(gapptNbr));
      Element eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.OK);

      Element eTruckVisit = getTruckVisitElement(eProcessTruckResponse);
      Long tvKey = getTvKey(eTruckVisit);


      startHibernateWithUser(getUserContext());
      TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvKey);
      assertNotNull(tvdtls);
      // The visit is expected to carry no license, matching the appointment.
      assertNull("Truck license should not be set in the truck visit details", tvdtls.getTvdtlsTruckLicenseNbr());
      endHibernate();
    } finally {
      clearTransactionsAndUnits(testKey, ctrIds);
    }
  }

  /**
   * Two appointments share one truck license, and both numbers are placed in a single request.
   */
  public void testReadGateAppointmentWithTwoAppointmentsWithSameLicNbr() throws Exception {
    //This test is setting the driver, truck license nbr and then an two Delivery appointment with the
    // truck nbr

    Long testKey = 21413L;
    String testId = String.valueOf(testKey);

    //Apppointment details
    String[] ctrIds = getCtrIds(testKey, 2);
    clearTransactionsAndUnits(testKey, ctrIds);

    // Clear out all gate appointments so they don't get in the way
    clearGateAppointments(testKey);

    startHibernateWithUser(getUserContext());
    createDriver(testId, testId, testId, testId);
    createTruck(testId, testId, testId);
    TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(testId);
    assertNotNull(tc);
    endHibernate();
    //Create a Delivery appointment with truck license nbr.
    Date dateWithTime = getRequestedDateWithTime(2);
    Long gapptNbr1 = createGateAppointment(testKey, dateWithTime, TruckerFriendlyTranSubTypeEnum.DOM, "create-appointment-1");
    Long gapptNbr2 = createGateAppointment(testKey, dateWithTime, TruckerFriendlyTranSubTypeEnum.DOM, "create-appointment-2");

    startHibernateWithUser(getUserContext());
    GateAppointment gappt1 = getGateAppointment(gapptNbr1);
    GateAppointment gappt2 = getGateAppointment(gapptNbr2);
    assertNotNull(gappt1);
    assertNotNull(gappt2);
    assertEquals("Truck License should be set in the appointment", testId, gappt1.getGapptTruckLicenseNbr());
    assertEquals("Truck License should be set in the appointment", testId, gappt2.getGapptTruckLicenseNbr());
    endHibernate();

    try {
      TestGateAppoinmentConfigHandler stageHandler = getGateConfigHandler();
      stageHandler.includeTruckVisitTask("ReadGateAppointment (validation)");
      // The chained replaceFirst calls fill placeholders in order. The first occurrence gets
      // gapptNbr1, and the next remaining one gets gapptNbr2. A message with a single placeholder
      // would carry only gapptNbr1.
      String processTruckReq = getMessageXml(testKey, "process-truck@InStage").
              replaceFirst("%apptNbr%", String.valueOf(gapptNbr1)).
              replaceFirst("%apptNbr%", String.valueOf(gapptNbr2));
      Element eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.OK);


      Element eTruckVisit = getTruckVisitElement(eProcessTruckResponse);
      Long tvKey = getTvKey(eTruckVisit);


      startHibernateWithUser(getUserContext());
      TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvKey);
      assertNotNull(tvdtls);
      // Both appointments hold the same license, so testId is expected on the visit whichever one
      // was read.
      assertEquals("Truck license in truck visit details should be same as the truck license in the gate appointment",
              testId, tvdtls.getTvdtlsTruckLicenseNbr());
      endHibernate();
    } finally {
      clearTransactionsAndUnits(testKey, ctrIds);
    }
  }

  /**
   * Negative case. No appointment exists for the truck, and RejectNoAppointmentForTruck is added
   * to the InStage truck-visit tasks.
   */
  public void testRejectNoAppointmentForTruckWithWithNoAppointment() throws Exception {
    //This test is setting the driver, truck license nbr and then doing truck visit for those ids

    Long testKey = 21414L;
    String testId = String.valueOf(testKey);

    //Apppointment details
    String[] ctrIds = getCtrIds(testKey, 1);
    clearTransactionsAndUnits(testKey, ctrIds);

    // Clear out all gate appointments so they don't get in the way
    clearGateAppointments(testKey);


    startHibernateWithUser(getUserContext());
    createDriver(testId, testId, testId, testId);
    createTruck(testId, testId, testId);
    // The trucking company id here is a fixed string instead of testId.
    TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("TC18803");
    assertNotNull(tc);
    endHibernate();

    try {
      TestGateAppoinmentConfigHandler stageHandler = getGateConfigHandler();
      stageHandler.includeTruckVisitTask("RejectNoAppointmentForTruck (validation)");
      String processTruckReq = getMessageXml(testKey, "process-truck@InStage");
      // This overload also names the expected message level, SEVERE; its last argument is null.
      Element eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.TROUBLE, MessageLevel.SEVERE, null);

      assertNotNull(eProcessTruckResponse);
      Element eTruckVisitElement = eProcessTruckResponse.getChild("truck-visit");
      assertNotNull(eTruckVisitElement);
      // The truck-visit child must carry GATE__APPT_NONE_FOR_TRUCK at SEVERE. Its actions element
      // must name TROUBLE_LANE both as overall-id and on its action child.
      assertHasMessage(eTruckVisitElement, RoadPropertyKeys.GATE__APPT_NONE_FOR_TRUCK, MessageLevel.SEVERE);
      Element eActions = assertHasElement(eTruckVisitElement, "actions");
      assertAttributeEquals(eActions, "overall-id", "TROUBLE_LANE");
      Element eAction = assertHasElement(eActions, "action");
      assertAttributeEquals(eAction, "id", "TROUBLE_LANE");
    } finally {
      clearTransactionsAndUnits(testKey, ctrIds);
    }
  }

  /**
   * Same validation task, but an appointment is booked for this truck. The request carries no
   * appointment number, and OK is expected instead of the TROUBLE result of the test above.
   */
  public void testRejectNoAppointmentForTruck() throws Exception {
    //This test is setting the driver, truck license nbr and an appointment with same license nbr

    Long testKey = 21415L;
    String testId = String.valueOf(testKey);

    //Apppointment details
    String[] ctrIds = getCtrIds(testKey, 1);
    clearTransactionsAndUnits(testKey, ctrIds);

    // Clear out all gate appointments so they don't get in the way
    clearGateAppointments(testKey);

    startHibernateWithUser(getUserContext());
    createDriver(testId, testId, testId, testId);
    createTruck(testId, testId, testId);
    // The fixed string equals testId here, so the company matches the driver and truck ids.
    TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("21415");
    assertNotNull(tc);
    endHibernate();
    //Create a Delivery appointment with truck license nbr.
    Date dateWithTime = getRequestedDateWithTime(2);
    Long gapptNbr = createGateAppointment(testKey, dateWithTime, TruckerFriendlyTranSubTypeEnum.DOM, "create-appointment");

    startHibernateWithUser(getUserContext());
    GateAppointment gappt = getGateAppointment(gapptNbr);
    assertNotNull(gappt);
    assertEquals("Truck License should be set in the appointment", testId, gappt.getGapptTruckLicenseNbr());
    endHibernate();

    try {
      TestGateAppoinmentConfigHandler stageHandler = getGateConfigHandler();
      stageHandler.includeTruckVisitTask("RejectNoAppointmentForTruck (validation)");
      String processTruckReq = getMessageXml(testKey, "process-truck@InStage");
      // Only the OK status handed to processTruck is checked; the response itself is discarded.
      processTruck(processTruckReq, TruckVisitStatusEnum.OK);
    } finally {
      clearTransactionsAndUnits(testKey, ctrIds);
    }
  }


  /**
   * First of the cancel tests for UpdateAppointmentStateToUsed. The task is added with no
   * parameters. Both appointments name the same container, and once the visit uses the first, the
   * second is expected to be cancelled.
   */
  public void testCancelOtherAppointmentForSameEquipmentParamNull() throws Exception {
      //This test is setting the driver, truck license nbr and two appointment  with same container id

      Long testKey = 21416L;
      String testId = String.valueOf(testKey);

      //Apppointment details
      String[] ctrIds = getCtrIds(testKey, 1);
      clearTransactionsAndUnits(testKey, ctrIds);

      // Clear out all gate appointments so they don't get in the way
      clearGateAppointments(testKey);

      startHibernateWithUser(getUserContext());
      createDriver(testId, testId, testId, testId);
      createTruck(testId, testId, testId);
      TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(testId);
      assertNotNull(tc);
      endHibernate();
      //Create a Delivery appointments with same container.
      Date dateWithTime = getRequestedDateWithTime(2);
      // Both appointments are booked for the same requested time.
      Long gapptNbr1 = createGateAppointment(testKey, dateWithTime, TruckerFriendlyTranSubTypeEnum.DOM, "create-appointment-1");
      Long gapptNbr2 = createGateAppointment(testKey, dateWithTime, TruckerFriendlyTranSubTypeEnum.DOM, "create-appointment-2");

      startHibernateWithUser(getUserContext());
      GateAppointment gappt1 = getGateAppointment(gapptNbr1);
      GateAppointment gappt2 = getGateAppointment(gapptNbr2);
      assertNotNull(gappt1);
      assertNotNull(gappt2);
      // Both must hold the one container id, the condition the cancel tests depend on.
      assertEquals("Container id should be set in the appointment", ctrIds[0], gappt1.getGapptCtrId());
      assertEquals("Container id should be set in the appointment", ctrIds[0], gappt2.getGapptCtrId());
      endHibernate();


      // Handler for the RM transaction sub type at InStage; includeTaskForTran adds the task
      // without a parameter map.
      TestGateAppoinmentConfigHandler stageHandler = getGateConfigHandlerForInstage(TranSubTypeEnum.RM);
      stageHandler.includeTaskForTran("UpdateAppointmentStateToUsed");
      String processTruckReq = getMessageXml(testKey, "process-truck@InStage").
              replaceFirst("%apptNbr%", String.valueOf(gapptNbr1));
      processTruck(processTruckReq, TruckVisitStatusEnum.OK);



      startHibernateWithUser(getUserContext());
      // Reloaded in a fresh session so the states written during processTruck are seen.
      gappt1 = getGateAppointment(gapptNbr1);
      gappt2 = getGateAppointment(gapptNbr2);
      // The appointment named in the request should become USED, and the other one on the same
      // container CANCEL.
      assertEquals("GateAppointment1 status should be updated to USED", AppointmentStateEnum.USED, gappt1.getGapptState());
      assertEquals("GateAppointment2 status should be updated to CANCEL", AppointmentStateEnum.CANCEL, gappt2.getGapptState());
      endHibernate();
    }


    /**
     * Same scenario with cancelOtherApptsForSameEquip set to Yes; the second appointment is still
     * expected to be cancelled.
     */
    public void testCancelOtherAppointmentForSameEquipmentParamYes() throws Exception {
        //This test is setting the driver, truck license nbr and then two appointment  with same container id

        Long testKey = 21417L;
        String testId = String.valueOf(testKey);

        //Apppointment details
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);

        // Clear out all gate appointments so they don't get in the way
        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(testId);
        assertNotNull(tc);
        endHibernate();
        //Create a Delivery appointments with same container.
        Date dateWithTime = getRequestedDateWithTime(2);
        Long gapptNbr1 = createGateAppointment(testKey, dateWithTime, TruckerFriendlyTranSubTypeEnum.DOM, "create-appointment-1");
        Long gapptNbr2 = createGateAppointment(testKey, dateWithTime, TruckerFriendlyTranSubTypeEnum.DOM, "create-appointment-2");

        startHibernateWithUser(getUserContext());
        GateAppointment gappt1 = getGateAppointment(gapptNbr1);
        GateAppointment gappt2 = getGateAppointment(gapptNbr2);
        assertNotNull(gappt1);
        assertNotNull(gappt2);
        assertEquals("Container id should be set in the appointment", ctrIds[0], gappt1.getGapptCtrId());
        assertEquals("Container id should be set in the appointment", ctrIds[0], gappt2.getGapptCtrId());
        endHibernate();

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("cancelOtherApptsForSameEquip", "Yes");
        TestGateAppoinmentConfigHandler stageHandler = getGateConfigHandlerForInstage(TranSubTypeEnum.RM);
        // The parameter map travels with the task name into the RM handler.
        stageHandler.includeTaskForTranWithParameters("UpdateAppointmentStateToUsed", paramMap);
        String processTruckReq = getMessageXml(testKey, "process-truck@InStage").
                replaceFirst("%apptNbr%", String.valueOf(gapptNbr1));
        processTruck(processTruckReq, TruckVisitStatusEnum.OK);



        startHibernateWithUser(getUserContext());
        gappt1 = getGateAppointment(gapptNbr1);
        gappt2 = getGateAppointment(gapptNbr2);
        assertEquals("GateAppointment1 status should be updated to USED", AppointmentStateEnum.USED, gappt1.getGapptState());
        assertEquals("GateAppointment2 status should be updated to CANCEL", AppointmentStateEnum.CANCEL, gappt2.getGapptState());
        endHibernate();
      }

    /**
     * Same scenario with cancelOtherApptsForSameEquip set to NO. The first appointment is still
     * marked USED, but the second is expected to stay CREATED.
     */
    public void testCancelOtherAppointmentForSameEquipmentParamNo() throws Exception {
        //This test is setting the driver, truck license nbr and then  two appointment  with same container id

        Long testKey = 21418L;
        String testId = String.valueOf(testKey);

        //Apppointment details
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);

        // Clear out all gate appointments so they don't get in the way
        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(testId);
        assertNotNull(tc);
        endHibernate();
        //Create a Delivery appointments with same container.
        Date dateWithTime = getRequestedDateWithTime(2);
        Long gapptNbr1 = createGateAppointment(testKey, dateWithTime, TruckerFriendlyTranSubTypeEnum.DOM, "create-appointment-1");
        Long gapptNbr2 = createGateAppointment(testKey, dateWithTime, TruckerFriendlyTranSubTypeEnum.DOM, "create-appointment-2");

        startHibernateWithUser(getUserContext());
        GateAppointment gappt1 = getGateAppointment(gapptNbr1);
        GateAppointment gappt2 = getGateAppointment(gapptNbr2);
        assertNotNull(gappt1);
        assertNotNull(gappt2);
        assertEquals("Container id should be set in the appointment", ctrIds[0], gappt1.getGapptCtrId());
        assertEquals("Container id should be set in the appointment", ctrIds[0], gappt2.getGapptCtrId());
        endHibernate();

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("cancelOtherApptsForSameEquip", "NO");
        TestGateAppoinmentConfigHandler stageHandler = getGateConfigHandlerForInstage(TranSubTypeEnum.RM);
        stageHandler.includeTaskForTranWithParameters("UpdateAppointmentStateToUsed", paramMap);
        String processTruckReq = getMessageXml(testKey, "process-truck@InStage").
                replaceFirst("%apptNbr%", String.valueOf(gapptNbr1));
        processTruck(processTruckReq, TruckVisitStatusEnum.OK);



        startHibernateWithUser(getUserContext());
        gappt1 = getGateAppointment(gapptNbr1);
        gappt2 = getGateAppointment(gapptNbr2);
        assertEquals("GateAppointment1 status should be updated to USED", AppointmentStateEnum.USED, gappt1.getGapptState());
        assertEquals("GateAppointment2 status should be updated to CANCEL", AppointmentStateEnum.CREATED, gappt2.getGapptState());
        endHibernate();
      }

    /**
     * Delivery variant using the DI sub type. Before booking, the equipment type, the container
     * and an IMPORT FCL yard unit are created in the same session as the driver and truck.
     */
    public void testCancelOtherDeliveryAppointmentForSameEquipmentParamNull() throws Exception {
        //This test is setting the driver, truck license nbr and then  two appointment  with same container id

        Long testKey = 21419L;
        String testId = String.valueOf(testKey);

        //Apppointment details
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);

        // Clear out all gate appointments so they don't get in the way
        clearGateAppointments(testKey);


        startHibernateWithUser(getUserContext());
        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(testId);
        assertNotNull(tc);

        EquipType.findOrCreateEquipType("2200");
        Container ctr = Container.findOrCreateContainer(ctrIds[0],DataSourceEnum.TESTING);
        assertNotNull(ctr);
        createYardUnit("testCancelOtherDeliveryAppointmentForSameEquipmentParamNull", testKey, ctrIds[0], "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
        endHibernate();
        //Create a Delivery appointments with same container.
        Date dateWithTime = getRequestedDateWithTime(2);

        //Create a Delivery appointment with truck license nbr.

        startHibernateWithUser(getUserContext());
        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11);
        // Both appointments use the same requested date and time string. They are submitted inside
        // one session and read back in a new one.
        String createAppointment1 = getMessageXml(testKey, "create-appointment-1");
        String createAppointment2 = getMessageXml(testKey, "create-appointment-2");
        Long gapptNbr1 = getAppointmentNbr(submitAppointmentWithTime(createAppointment1, dateWithTime, reqtime));
        Long gapptNbr2 = getAppointmentNbr(submitAppointmentWithTime(createAppointment2, dateWithTime, reqtime));
        assertNotNull(gapptNbr1);
        assertNotNull(gapptNbr2);
        endHibernate();

        startHibernateWithUser(getUserContext());
        GateAppointment gappt1 = getGateAppointment(gapptNbr1);
        GateAppointment gappt2 = getGateAppointment(gapptNbr2);
        assertNotNull(gappt1);
        assertNotNull(gappt2);
        assertEquals("Container id should be set in the appointment", ctrIds[0], gappt1.getGapptCtrId());
        assertEquals("Container id should be set in the appointment", ctrIds[0], gappt2.getGapptCtrId());
        endHibernate();

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("cancelOtherApptsForSameEquip", "");
        // DI sub type handler at InStage instead of RM, given the same task name.
        TestGateAppoinmentConfigHandler stageHandler = getGateConfigHandlerForInstage(TranSubTypeEnum.DI);
        stageHandler.includeTaskForTranWithParameters("UpdateAppointmentStateToUsed", paramMap);
        String processTruckReq = getMessageXml(testKey, "process-truck@InStage").
                replaceFirst("%apptNbr%", String.valueOf(gapptNbr1));
        processTruck(processTruckReq, TruckVisitStatusEnum.OK);



        startHibernateWithUser(getUserContext());
        gappt1 = getGateAppointment(gapptNbr1);
        gappt2 = getGateAppointment(gapptNbr2);



        // Same expectation as the RM test without parameters: USED for the first appointment,
        // CANCEL for the second.
        assertEquals("GateAppointment1 status should be updated to USED", AppointmentStateEnum.USED, gappt1.getGapptState());
        assertEquals("GateAppointment2 status should be updated to CANCEL", AppointmentStateEnum.CANCEL, gappt2.getGapptState());
        endHibernate();
    }

  /**
   * The seeding runs through a persistence callback instead of start and end calls. An appointment
   * is booked once through the helper. The same create-appointment message is then sent again with
   * RejectDriverNotProvided included, and the service is expected to answer with
   * GATE__DRIVER_REQUIRED.
   */
  public void testRejectDriverNotProvidedWithEmptyString() {
    Long testKey = 152735L;
    // Declared final so the anonymous callback below can read it.
    final String testId = String.valueOf(testKey);

    String[] ctrIds = getCtrIds(testKey, 1);
    clearTransactionsAndUnits(testKey, ctrIds);

    // Clear out all gate appointments so they don't get in the way
    clearGateAppointments(testKey);

    // doInTransaction runs the seeding inside the session returned by sessionForYard1111; the
    // outcome comes back as a MessageCollector.
    MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(testId);
        TestCase.assertNotNull(tc);
      }
    });

    // Fails unless the collector reports success, before any appointment is booked.
    TestUtils.assertTrueResponseSuccess(mc);
    //Create a Delivery appointment with truck license nbr.
    Date inRequestedDate = null;
    // The method declares no checked exceptions, so the ParseException from
    // getRequestedDateWithTime is caught here and reported through failOnException.
    try {
      inRequestedDate = getRequestedDateWithTime(2);
    } catch (ParseException inE) {
      failOnException("", inE);
    }
    // The returned appointment number is not used.
    createGateAppointment(testKey, inRequestedDate, TruckerFriendlyTranSubTypeEnum.DOM, "create-appointment");

    // New DOM handler that adds the container creation tasks and RejectDriverNotProvided ahead of
    // the submit below.
    TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
    apptHandler.includeTaskForAppointment("CreateNewContainer").
            includeTaskForAppointment("CreateContainerPreadvisedVisit").
            includeTaskForAppointment("RejectDriverNotProvided");
    String dateStr = XmlUtil.format(inRequestedDate);
    assertNotNull(dateStr);
    String inTime = dateStr.substring(11);//create appt message with this gateappt
    String xml = getMessageXml(testKey, "create-appointment");
    // String.replace swaps every literal occurrence, unlike the replaceFirst calls in the other
    // tests. %apptTime% gets the time string, and %apptDate% a yyyy-MM-dd date.
    xml = xml.replace("%apptTime%", inTime);
    // SimpleDateFormat is built without a timezone, so the date is formatted in the JVM default
    // timezone.
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    String date = df.format(inRequestedDate);
    xml = xml.replace("%apptDate%", date);
    LOGGER.debug("Request Xml " + xml);
    // Called with the user context, the scope ids, the raw XML, false and the expected message
    // key; the returned root element must be gate-response.
    Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, xml, false, RoadPropertyKeys.GATE__DRIVER_REQUIRED);
    assertEquals("gate-response", eResponse.getName());
  }


  /**
   * No stage ids are given; the base class receives null.
   */
  @Override
  protected List<String> getExpectedStageIds() {
    return null;
  }

  /**
   * Sets config settings
   */
  @Override
  protected void configSettings() throws BizViolation {
  }

  /**
   * Gets test message prefix.
   *
   * @return String
   */
  @Override
  protected String getPrefix() {
    // Returns the APPT prefix to the base class.
    return PREFIX;
  }

  /**
   * View messages xml filename.
   *
   * @return String
   */
  @Override
  protected String getApiMessagesFilename() {
    return API_MESSAGES;
  }

  /**
   * The rule set is found or created first, because createAppointmentQuotaRule looks it up by
   * RULE_SET_ID. Appointments under the rule are cleared before the rule is refreshed.
   */
  @Override
  protected void createAppointmentTimeSlots() {
    createAppointmentQuotaRuleSet();
    clearAppointmentsForRule(RULE_SET_ID, RULE_ID);
    createAppointmentQuotaRule();
  }

  /**
   * This method creates an appointment quota rule set.
   */
  protected void createAppointmentQuotaRuleSet() {
    AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "BaseApptSaTestSuite");
  }

  /**
   * This method creates a appointment quota rule.<br>
   */
  protected void createAppointmentQuotaRule() {
    // The rule is effective from ten days before now until twenty days after, a 30-day span around
    // the current time.
    Date currentDate = ArgoUtils.timeNow();
    Date effectiveStartDate = DateUtils.addDays(currentDate, -10);
    Date effectiveEndDate = DateUtils.addDays(currentDate, 20);
    // The calendar starts at the current instant in the thread user's timezone. Only the time
    // fields are overwritten, so its date stays today.
    Calendar calendar = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    calendar.set(Calendar.SECOND, 0);
    // startTime is midnight today; endTime below is 23:59:00 the same day, so the daily window
    // covers all but the last minute.
    Date startTime = calendar.getTime();
    calendar.set(Calendar.HOUR_OF_DAY, 23);
    calendar.set(Calendar.MINUTE, 59);
    calendar.set(Calendar.MILLISECOND, 0);
    calendar.set(Calendar.SECOND, 0);
    Date endTime = calendar.getTime();

    //Find appt quota rule set and create a appointment rule
    AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
    // The fields below are set after the find-or-create call, so a rule kept from an earlier run
    // is brought to the same values.
    AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, RULE_ID,
            "AppointmentWebserviceSaTestSuite", startTime, endTime,
            15L, 30L, 0L, null, AppointmentTypeEnum.CTR_APPT);
    // Daily start, daily end and effective start are filled only when empty, so a reused rule
    // keeps its earlier values for these. The effective end date is always moved to twenty days
    // ahead.
    if (rule.getAruleDailyStartTime() == null) {
      rule.setFieldValue(RoadApptsField.ARULE_DAILY_START_TIME, startTime);
    }
    if (rule.getAruleDailyEndTime() == null) {
      rule.setFieldValue(RoadApptsField.ARULE_DAILY_END_TIME, endTime);
    }
    // Slack of 15 minutes at each end and 30-minute slots; the window close hour is 0 and the open
    // hour is cleared.
    rule.setFieldValue(RoadApptsField.ARULE_START_SLACK_TIME_MIN, 15L);
    rule.setFieldValue(RoadApptsField.ARULE_END_SLACK_TIME_MIN, 15L);
    rule.setFieldValue(RoadApptsField.ARULE_SLOT_DURATION_MIN, 30L);
    rule.setFieldValue(RoadApptsField.ARULE_APPT_WINDOW_CLOSE_HOUR, 0L);
    rule.setFieldValue(RoadApptsField.ARULE_APPT_WINDOW_OPEN_HOUR, null);
    if (rule.getAruleEffectStartDate() == null) {
      rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectiveStartDate);
    }
    rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectiveEndDate);
    // The four ARULE quota fields each get 30. The Dlv20, Dlv40, DlvHaz and DlvOog quotas are
    // cleared, and the total is set to 200.
    rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(30));
    rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(30));
    rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, new Long(30));
    rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(30));
    // All seven weekdays are enabled, so the rule applies whatever day the tests run.
    rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_MONDAY, Boolean.TRUE);
    rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_TUESDAY, Boolean.TRUE);
    rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_WEDNESDAY, Boolean.TRUE);
    rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_THURSDAY, Boolean.TRUE);
    rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_FRIDAY, Boolean.TRUE);
    rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SATURDAY, Boolean.TRUE);
    rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SUNDAY, Boolean.TRUE);
    rule.setAruleDlv20Quota(null);
    rule.setAruleDlv40Quota(null);
    rule.setAruleDlvHazQuota(null);
    rule.setAruleDlvOogQuota(null);
    rule.setAruleTotalQuota(new Long(200));
    ((GateAppointmentQuotaRule)rule).setGaruleUseEntireDuration(false);
    ((GateAppointmentQuotaRule)rule).setGarulePriorityGroupMaxValue(false);

    // The casts above need the rule to be a GateAppointmentQuotaRule, or they throw
    // ClassCastException; update then writes the changed rule through the Hibernate API.
    Roastery.getHibernateApi().update(rule);
  }

  /**
   * Create a gate
   */
  @Override
  public void createGate() throws BizViolation {
    // Finds or creates the gate with its default stages from the configuration file, then attaches
    // the rule set. RULE_SET_ID must already exist for the lookup to return it.
    LOGGER.info("Create Appointment Stages and Gate");
    RoadTestDataManager rtm = RoadTestDataManager.getInstance();
    _gate = rtm.findOrCreateGateWithDefaultStages(APPT_GATE_ID, APPT_GATE_CONFIGURATION);
    AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
    _gate.updateGateApptRuleSet(ruleSet);
    assertNotNull(_gate);

  }
  /**
   * InStage handler with no transaction sub type; tests use it to add truck-visit tasks.
   */
  protected TestGateAppoinmentConfigHandler getGateConfigHandler(){
      return new TestGateAppoinmentConfigHandler(INSTAGE);
  }
  /**
   * InStage handler bound to one sub type; the cancel tests use it to add transaction tasks.
   */
  protected TestGateAppoinmentConfigHandler getGateConfigHandlerForInstage(TranSubTypeEnum inSubTypeEnum){
    return new TestGateAppoinmentConfigHandler(INSTAGE, inSubTypeEnum);
  }

  /**
   * OutStage counterpart of the sub type handler.
   */
  protected TestGateAppoinmentConfigHandler getGateConfigHandlerForOutstage(TranSubTypeEnum inSubTypeEnum){
    return new TestGateAppoinmentConfigHandler(OutStage, inSubTypeEnum);

  }

  /**
   * Declared last, but only instance methods use it, so it is initialised before any use.
   */
  private static final Logger LOGGER = Logger.getLogger(ProcessTruckWithGateAppointmentSaTestSuite.class);

}
