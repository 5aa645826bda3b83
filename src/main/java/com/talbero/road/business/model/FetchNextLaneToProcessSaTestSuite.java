package com.talbero.road.business.model;

import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.Lane;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.reference.Console;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.webservice.BaseGateWebservice2TestCase;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * Tests for fetching the next gate lane to process after record scans.
 */
@SuppressWarnings("deprecation")
public class FetchNextLaneToProcessSaTestSuite extends BaseGateWebservice2TestCase{
  private static final Logger LOGGER = Logger.getLogger(FetchNextLaneToProcessSaTestSuite.class);

  /**
   * Two gates with different configurations, so lane selection can be tested within one gate and
   * across gates.
   */
  private static final String GATE_ID_1 = "AGW GATE";
  private static final String GATE_CONFIG_1 = "AGW-M.xml";
  private static final String GATE_ID_2 = "APPT GATE";
  private static final String GATE_CONFIG_2 = "AppointmentCfg.xml";
  private static final String PREFIX = "FNL";
  private static final String API_MESSAGES = "RecordScan-messages.xml";
  private static final String SCAN_LANE_ID_1 = "L1";
  private static final String SCAN_LANE_ID_2 = "L2";
  private static final String SCAN_LANE_ID_3 = "L3";
  private static final String SCAN_LANE_ID_4 = "L4";
  /**
   * These two ids become exchange lanes under the shared exchange area "EX", not gate lanes.
   */
  private static final String SCAN_LANE_ID_5 = "EXL1";
  private static final String SCAN_LANE_ID_6 = "EXL2";
  private static final String SCAN_LANE_ID_7 = "L7";
  private static final String SCAN_CONSOLE_1 = "C1";
  private static final String SCAN_CONSOLE_2 = "C2";
  private static final String SCAN_CONSOLE_3 = "C3";
  private static final String SCAN_CONSOLE_4 = "C4";
  private static final String SCAN_CONSOLE_5 = "C5";
  private static final String SCAN_CONSOLE_6 = "C6";

  private IRoadBizFacade _roadBizFacade;
  private Gate _gate1;
  private Gate _gate2;

  public FetchNextLaneToProcessSaTestSuite(String inS) {
    super(inS);
  }

  public static Test suite() {
    return new TestSuite(FetchNextLaneToProcessSaTestSuite.class);
  }

  /**
   * Verify that if record scans are not posted, then no lane is picked up to process.
   */
  public void testNoTrucksAtLane() {
    // Nothing has been scanned since setUp() cleared the lanes, so the facade must return null.
    Long laneGkey = getNextLaneToProcess(getTestUserContextAtFcy111());
    assertNull("No Lane should be returned as no record scans are posted", laneGkey);
  }

  /**
   * Verify that if a single record scan is posted, then single lane is picked up.
   * Also verify the details of the lane picked up.
   * Ensure that when all the lanes are in 'PROCESSING' status, no lane can be selected.
   */
  public void testTruckAtOneLane() {
    // Each test has its own key, used for the trucking company id and for the message lookups, so
    // data from different tests does not collide.
    long testKey = 97800;
    // Lane ids start with the first four characters of the gate id: "AGW GATE" and "L1" give "AGW
    // L1".
    String laneId = prefixGateId(_gate1.getGateId(), SCAN_LANE_ID_1);

    // Create a new trucking company for inbound
    startHibernateAtFcy111();
    // Created before the truck visit and the scan messages that use the same test key.
    TruckingCompany.findOrCreateTruckingCompany(String.valueOf(testKey));
    endHibernate();

    // Create a truck visit
    Long tvGkey = createTruckVisit(testKey);

    // Post record scan
    String xmlData = getMessageXml(testKey, "record-scan");
    // The scan places the truck visit in the lane, which the assertions below expect
    // getLaneToProcess to return.
    recordScan(xmlData);

    // ------------------------------ getLaneToProcess ------------------------------------
    // Get first lane that requires processing.
    Long laneGkey = getNextLaneToProcess(getTestUserContextAtFcy111());
    assertNotNull("Lane should be returned", laneGkey);
    
    startHibernateAtFcy111();
    GateLane lane = GateLane.loadLaneByPrimaryKey(laneGkey);
    assertNotNull(lane);
    assertEquals("Expected lane should be ", laneId, lane.getLaneId());
    assertNotNull("Truck visit should be associated to the lane ", lane.getLaneCarrierVisit());
    assertEquals("Lane's truck visit should be", tvGkey,
                 TruckVisitDetails.resolveFromCv(lane.getLaneCarrierVisit()).getCvdGkey());
    endHibernate();
    // ------------------------------------------------------------------------------------

    // Mark lane as processing
    startHibernateAtFcy111();
    lane = GateLane.loadLaneByPrimaryKey(laneGkey);
    assertNotNull(lane);
    // A lane in PROCESSING status is no longer offered; with the only occupied lane marked, the
    // next call returns null.
    lane.setLaneTruckStatus(LaneTruckStatusEnum.PROCESSING);
    endHibernate();

    // No more lanes to be processed
    laneGkey = getNextLaneToProcess(getTestUserContextAtFcy111());
    assertNull("No Lane should be returned", laneGkey);
  }

  /**
   * Verify that if a same truck is scanned twice at two different lanes of same gate, then first scan is picked to process.
   * Also verify the details of the lane picked up.
   * Ensure both the lanes are checked to find the next lane to be processed.
   * Ensure that when all the lanes are in 'PROCESSING' status, no lane can be selected.
   */
  public void testTruckAtTwoLanesForSameGate() {

    long testKey = 97801;
    String laneId1 = prefixGateId(_gate1.getGateId(), SCAN_LANE_ID_1);
    String laneId2 = prefixGateId(_gate1.getGateId(), SCAN_LANE_ID_2);

    // Create a new trucking company for inbound
    startHibernateAtFcy111();
    TruckingCompany.findOrCreateTruckingCompany(String.valueOf(testKey));
    endHibernate();

    // Create a truck visit for L1
    Long tvGkey1 = createTruckVisit(testKey, "create-truck-visit-1");

    // Post record scan for L1
    String xmlData = getMessageXml(testKey, "record-scan-1");
    // L1 is scanned before L2, and the test expects the earlier scan to be returned first.
    recordScan(xmlData);
    
    // Create a truck visit for L2
    Long tvGkey2 = createTruckVisit(testKey, "create-truck-visit-2");

    // Post record scan for L2
    xmlData = getMessageXml(testKey, "record-scan-2");
    recordScan(xmlData);

    // ------------------------------ getLaneToProcess ------------------------------------
    // Get first lane that requires processing.
    Long laneGkey1 = getNextLaneToProcess(getTestUserContextAtFcy111());
    assertNotNull("Lane should be returned", laneGkey1);

    startHibernateAtFcy111();
    GateLane lane1 = GateLane.loadLaneByPrimaryKey(laneGkey1);
    assertNotNull(lane1);
    assertEquals("Expected lane should be ", laneId1, lane1.getLaneId());
    assertNotNull("Truck visit should be associated to the lane ", lane1.getLaneCarrierVisit());
    assertEquals("Lane's truck visit should be", tvGkey1,
                 TruckVisitDetails.resolveFromCv(lane1.getLaneCarrierVisit()).getCvdGkey());
    endHibernate();
    // ------------------------------------------------------------------------------------

    // Mark lane L1 as processing
    startHibernateAtFcy111();
    // L2 already holds a truck but is only expected once L1 is in PROCESSING.
    updateLaneTruckStatus(laneGkey1, LaneTruckStatusEnum.PROCESSING);
    endHibernate();
    
    // ------------------------------ getLaneToProcess ------------------------------------
    // Now the first lane to be processed is L2
    Long laneGkey2 = getNextLaneToProcess(getTestUserContextAtFcy111());
    assertNotNull("Lane should be returned", laneGkey2);

    startHibernateAtFcy111();
    GateLane lane2 = GateLane.loadLaneByPrimaryKey(laneGkey2);
    assertNotNull(lane2);
    assertEquals("Expected lane should be ", laneId2, lane2.getLaneId());
    assertNotNull("Truck visit should be associated to the lane ", lane2.getLaneCarrierVisit());
    assertEquals("Lane's truck visit should be", tvGkey2,
                 TruckVisitDetails.resolveFromCv(lane2.getLaneCarrierVisit()).getCvdGkey());
    endHibernate();
    // ------------------------------------------------------------------------------------

    // Mark lane L2 as processing
    startHibernateAtFcy111();
    updateLaneTruckStatus(laneGkey2, LaneTruckStatusEnum.PROCESSING);
    endHibernate();

    // No more lanes to be processed
    Long laneGkey = getNextLaneToProcess(getTestUserContextAtFcy111());
    assertNull("No Lane should be returned", laneGkey);
  }


  /**
   * Verify that if a same truck is scanned twice at lanes of two different gates, then first scan is picked to process.
   * Also verify the details of the lane picked up.
   * Ensure both the lanes are checked to find the next lane to be processed.
   * Ensure that when all the lanes are in 'PROCESSING' status, no lane can be selected.
   */
  public void testTruckAtTwoLanesForDifferentGate() {

    long testKey = 97802;
    String laneId1 = prefixGateId(_gate1.getGateId(), SCAN_LANE_ID_1);
    // Same lane suffix on the second gate, which gives the distinct id "APPTL1".
    String laneId2 = prefixGateId(_gate2.getGateId(), SCAN_LANE_ID_1);

    // Create a new trucking company for inbound
    startHibernateAtFcy111();
    TruckingCompany.findOrCreateTruckingCompany(String.valueOf(testKey));
    endHibernate();

    // Create a truck visit for L1
    Long tvGkey1 = createTruckVisit(testKey, "create-truck-visit-1");

    // Post record scan for L1
    String xmlData = getMessageXml(testKey, "record-scan-1");
    recordScan(xmlData);

    // Pause between the scans at the two gates; the assertions below rely on the gate 1 scan being
    // the earlier one.
    sleep(1);
    
    // Create a truck visit for L2
    Long tvGkey2 = createTruckVisit(testKey, "create-truck-visit-2");

    // Post record scan for L2
    xmlData = getMessageXml(testKey, "record-scan-2");
    recordScan(xmlData);

    // ------------------------------ getLaneToProcess ------------------------------------
    // Get first lane that requires processing.
    Long laneGkey1 = getNextLaneToProcess(getTestUserContextAtFcy111());
    assertNotNull("Lane should be returned", laneGkey1);

    startHibernateAtFcy111();
    GateLane lane1 = GateLane.loadLaneByPrimaryKey(laneGkey1);
    assertNotNull(lane1);
    assertEquals("Expected lane should be ", laneId1, lane1.getLaneId());
    assertNotNull("Truck visit should be associated to the lane ", lane1.getLaneCarrierVisit());
    assertEquals("Lane's truck visit should be", tvGkey1,
                 TruckVisitDetails.resolveFromCv(lane1.getLaneCarrierVisit()).getCvdGkey());
    endHibernate();
    // ------------------------------------------------------------------------------------

    // Mark lane L1 as processing
    startHibernateAtFcy111();
    updateLaneTruckStatus(laneGkey1, LaneTruckStatusEnum.PROCESSING);
    endHibernate();
    
    // ------------------------------ getLaneToProcess ------------------------------------
    // Now the first lane to be processed is L2
    Long laneGkey2 = getNextLaneToProcess(getTestUserContextAtFcy111());
    assertNotNull("Lane should be returned", laneGkey2);

    startHibernateAtFcy111();
    GateLane lane2 = GateLane.loadLaneByPrimaryKey(laneGkey2);
    assertNotNull(lane2);
    assertEquals("Expected lane should be ", laneId2, lane2.getLaneId());
    assertNotNull("Truck visit should be associated to the lane ", lane2.getLaneCarrierVisit());
    assertEquals("Lane's truck visit should be", tvGkey2,
                 TruckVisitDetails.resolveFromCv(lane2.getLaneCarrierVisit()).getCvdGkey());
    endHibernate();
    // ------------------------------------------------------------------------------------

    // Mark lane L2 as processing
    startHibernateAtFcy111();
    updateLaneTruckStatus(laneGkey2, LaneTruckStatusEnum.PROCESSING);
    endHibernate();

    // No more lanes to be processed
    Long laneGkey = getNextLaneToProcess(getTestUserContextAtFcy111());
    assertNull("No Lane should be returned", laneGkey);
  }

  @Override
  protected void setUp() throws Exception {
    // super.setUp() must come first: the lines below read _gate1 and _gate2, which are only
    // assigned in createGate().
    super.setUp();
    _roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");

    // Lanes and consoles are find-or-create, so running setUp before every test reuses the
    // existing rows.
    startHibernateAtYard1111();
    createLanesAndConsoles(_gate1);
    createLanesAndConsoles(_gate2);

    // Document types are find-or-create as well; only TROUBLE has a restricted usage.
    DocumentType.findOrCreateDocumentType("PICKUP", "Pick Up", DocTypeUsageEnum.ANY);
    DocumentType.findOrCreateDocumentType("DROPOFF", "Drop Off", DocTypeUsageEnum.ANY);
    DocumentType.findOrCreateDocumentType("TROUBLE", "Trouble", DocTypeUsageEnum.TROUBLE);
    DocumentType.findOrCreateDocumentType("EIR", "EIR", DocTypeUsageEnum.ANY);
      
    endHibernate();

    // Lanes could be set to PROCESSING if a previous test case fails to reset their values.
    clearAllLanes();
  }

  @SuppressWarnings(value = "unchecked")
  private void clearAllLanes() {
    startHibernateAtCpx11();
    // Clear any truck from every lane
    DomainQuery dq = QueryUtils.createDomainQuery("Lane");
    // The query on the base Lane entity has no filter, so gate lanes and exchange lanes of both
    // gates are all cleared.
    for (Lane lane : (List<Lane>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq)) {
      getLaneManager().clearAnyTruckFromLane(lane);
    }
    endHibernate();
  }

  /**
   * Opens and ends its own session around the status change.
   */
  private void updateLaneTruckStatus(Long inLaneGkey, LaneTruckStatusEnum inLaneTruckStatus) {
    startHibernateAtFcy111();
    GateLane lane = GateLane.loadLaneByPrimaryKey(inLaneGkey);
    assertNotNull(lane);
    lane.setLaneTruckStatus(inLaneTruckStatus);
    endHibernate();
  }

  /**
   * Get next lane to process.
   *
   * @param inUserContext current user context.
   * @return Gate lane gkey.
   */
  private Long getNextLaneToProcess(UserContext inUserContext) {
    // With no filter, every gate lane of both gates is a candidate, which lets the cross-gate test
    // see the second gate.
    DomainQuery dq = QueryUtils.createDomainQuery("GateLane");
    return getNextLaneToProcess(inUserContext, dq);
  }

  private Long getNextLaneToProcess(UserContext inUserContext, DomainQuery inDq) {
    // A fresh collector per call; these tests never inspect its messages.
    MessageCollector mc = MessageCollectorFactory.createMessageCollector();
    return _roadBizFacade.getLaneToProcess(inUserContext, mc, inDq);
  }

  /**
   * Creates two IN lanes, two OUT lanes, two exchange lanes and four consoles for the gate, one
   * console per IN or OUT lane. Every step is find-or-create or guarded, so repeated calls add
   * nothing new.
   */
  private void createLanesAndConsoles(Gate inGate) {
    String gateId = inGate.getGateId();

    // Create 2 inbound, 2 outbound and 2 exchange lanes
    GateLane lane1 = GateLane.findOrCreateLane(prefixGateId(gateId, SCAN_LANE_ID_1), GateLaneClassEnum.IN, inGate);
    GateLane lane2 = GateLane.findOrCreateLane(prefixGateId(gateId, SCAN_LANE_ID_2), GateLaneClassEnum.IN, inGate);
    GateLane lane3 = GateLane.findOrCreateLane(prefixGateId(gateId, SCAN_LANE_ID_3), GateLaneClassEnum.OUT, inGate);
    GateLane lane4 = GateLane.findOrCreateLane(prefixGateId(gateId, SCAN_LANE_ID_4), GateLaneClassEnum.OUT, inGate);

    // Both gates share the one exchange area "EX"; the call for the second gate finds the area
    // created for the first.
    ExchangeArea xcharea = ExchangeArea.findOrCreate("EX");
    ExchangeLane exLane1 = ExchangeLane.findOrCreate(prefixGateId(gateId, SCAN_LANE_ID_5), xcharea);
    ExchangeLane exLane2 = ExchangeLane.findOrCreate(prefixGateId(gateId, SCAN_LANE_ID_6), xcharea);

    assertNotNull(lane1);
    assertNotNull(lane2);
    assertNotNull(lane3);
    assertNotNull(lane4);
    assertNotNull(exLane1);
    assertNotNull(exLane2);

    // Create 4 consoles and associate to different lanes, both inbound and outbound
    Console cons1 = Console.findOrCreateConsole(prefixGateId(gateId, SCAN_CONSOLE_1));
    Console cons2 = Console.findOrCreateConsole(prefixGateId(gateId, SCAN_CONSOLE_2));
    Console cons3 = Console.findOrCreateConsole(prefixGateId(gateId, SCAN_CONSOLE_3));
    Console cons4 = Console.findOrCreateConsole(prefixGateId(gateId, SCAN_CONSOLE_4));

    assertNotNull(cons1);
    assertNotNull(cons2);
    assertNotNull(cons3);
    assertNotNull(cons4);

    // Each console gets one selected lane and its prefixed id as external id; exchange lanes get
    // no console.
    cons1.updateHwLaneSelected(lane1);
    cons1.updateHwconsoleIdExternal(prefixGateId(gateId, SCAN_CONSOLE_1));
    cons2.updateHwLaneSelected(lane2);
    cons2.updateHwconsoleIdExternal(prefixGateId(gateId, SCAN_CONSOLE_2));

    cons3.updateHwLaneSelected(lane3);
    cons3.updateHwconsoleIdExternal(prefixGateId(gateId, SCAN_CONSOLE_3));
    cons4.updateHwLaneSelected(lane4);
    cons4.updateHwconsoleIdExternal(prefixGateId(gateId, SCAN_CONSOLE_4));

    // Gate-console links are created only when missing, so a later setUp does not duplicate them.
    GateConsole gc1 = GateConsole.findGateConsole(cons1.getHwGkey(), inGate.getGateGkey());
    GateConsole gc2 = GateConsole.findGateConsole(cons2.getHwGkey(), inGate.getGateGkey());
    GateConsole gc3 = GateConsole.findGateConsole(cons3.getHwGkey(), inGate.getGateGkey());
    GateConsole gc4 = GateConsole.findGateConsole(cons4.getHwGkey(), inGate.getGateGkey());

    if (gc1 == null) {
      GateConsole.createGateConsole(cons1, inGate);
    }
    if (gc2 == null) {
      GateConsole.createGateConsole(cons2, inGate);
    }
    if (gc3 == null) {
      GateConsole.createGateConsole(cons3, inGate);
    }
    if (gc4 == null) {
      GateConsole.createGateConsole(cons4, inGate);
    }
  }

  private String prefixGateId(String inPrefix, String inToBePrefixed) {
    // The gate id must have at least four characters, or subSequence throws. For example, "APPT
    // GATE" and "L1" give "APPTL1".
    return (inPrefix.subSequence(0, 4)) + inToBePrefixed;
  }

  //------------------------- SETUP ------------------------------------------------
  @Override
  protected List<String> getExpectedStageIds() {
    return null;
  }

  @Override
  protected String getPrefix() {
    return PREFIX;
  }

  @Override
  protected String getApiMessagesFilename() {
    return API_MESSAGES;
  }

  @Override
  protected void configSettings() throws BizViolation {
  }

  @Override
  public void createGate() throws BizViolation {
    LOGGER.info("Create Gates");
    RoadTestDataManager rtm = RoadTestDataManager.getInstance();
    _gate1 = rtm.findOrCreateGateWithDefaultStages(GATE_ID_1, GATE_CONFIG_1);
    _gate2 = rtm.findOrCreateGateWithDefaultStages(GATE_ID_2, GATE_CONFIG_2);
    // The inherited _gate points at gate 1; gate 2 is reached only through _gate2.
    _gate = _gate1;
    assertNotNull(_gate1);
    assertNotNull(_gate2);
  }

  /**
   * Appointment data is not used in this suite.
   */
  @Override
  protected void createAppointmentTimeSlots() {
  }
}
