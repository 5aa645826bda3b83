/*
 * Runs one truck visit through the gate's ingate, yard, area-exit and outgate stages to check that
 * tasks with AREA_DONE timing report their user message when an exchange area's transactions
 * finish a stage. The test first adds a LogUserMessage task to the yard and to area-exit, then
 * creates the visit and four transactions split over exchange areas 1 and 2, and moves each
 * transaction through the two stages. Every helper opens and closes its own Hibernate session, so
 * entities are reloaded by gkey each time rather than held across calls. The added tasks are
 * removed and the test data cleared in a finally block.
 */
package com.talbero.road.business.workflow;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.BaseRoadTestCase;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * State shared by the helpers is _gate plus inherited fields set in setUp; each test method builds
 * its own transactions and tasks.
 */
public class AreaDoneWorkflowSaTestSuite extends BaseRoadTestCase {
  /**
   * Filled by createGate; setUp reads the gate configuration only when this is non-null.
   */
  protected Gate _gate;
  /**
   * Used both as the test data prefix returned by getPrefix and inside the trucking company id.
   */
  private static final String PREFIX = "WKF-AD";
  private static final String GATE_ID = "WKF-AD";
  /**
   * These stage ids must match the stages created by findOrCreateGateWithDefaultStages, since
   * configs are looked up by them.
   */
  private static final String STAGE_INGATE = "ingate";
  private static final String STAGE_YARD = "yard";
  private static final String STAGE_AREA_EXIT = "area-exit";
  private static final String STAGE_OUTGATE = "outgate";
  private static final String TRKC_ID = "TRKC-" + PREFIX;

  public AreaDoneWorkflowSaTestSuite(String inS) {
    super(inS);
  }

  /**
   * Builds the suite from every public test method of this class by reflection.
   */
  public static Test suite() {
    return new TestSuite(AreaDoneWorkflowSaTestSuite.class);
  }

  public static void main(String[] inArgs) {
    junit.textui.TestRunner.run(suite());
  }

  @Override
  protected String getPrefix() {
    return PREFIX;
  }

  @Override
  protected void setUp() throws Exception {
    // The parent setup runs first so the user context and Hibernate helpers exist before the
    // session below is opened.
    super.setUp();
    startHibernateWithUser(getUserContext());
    try {
      _scopeIds = getScopeCoordinateIds(ContextHelper.getThreadUserContext());
      createGate();
      if (_gate != null) {
        // The configuration is loaded here so it reflects the gate just found or created.
        _config = GateConfigFactory.getGateConfiguration(_gate, false, true);
      }
      TruckingCompany.findOrCreateTruckingCompany(TRKC_ID);
    }
    catch (BizFailure bfe) {
      // A BizFailure is rethrown as is, while any other exception is turned into a test failure.
      throw bfe;
    }
    catch (Exception e) {
      failOnException("", e);
    }
    endHibernate();
  }

  /**
   * Finds or creates the gate and exchange areas 1 to 5, so the area ids given to transactions at
   * ingate refer to existing areas.
   */
  public void createGate() {
    RoadTestDataManager rtm = RoadTestDataManager.getInstance();
    _gate = rtm.findOrCreateGateWithDefaultStages(GATE_ID, getGateConfigFilename());
    ExchangeArea.findOrCreate("1");
    ExchangeArea.findOrCreate("2");
    ExchangeArea.findOrCreate("3");
    ExchangeArea.findOrCreate("4");
    ExchangeArea.findOrCreate("5");
  }

  /**
   * The test key seeds both the container ids and the ids put on the truck visit, so reruns clear
   * and reuse the same data.
   */
  public void testAreaDone() {
    long testKey = getTestKey(1);
    String testId = String.valueOf(testKey);
    final RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
    // Six container ids and gkey slots are prepared, and indices 0 to 3 are the ones submitted
    // below.
    final int transactionCount = 6;
    String ctrIds[] = getCtrIds(testKey, transactionCount);
    Long tranGkeys[] = new Long[transactionCount];
    // Clearing first removes transactions and units left by an earlier run with the same key.
    clearTransactionsAndUnits(testKey, ctrIds);

    try {
      startHibernateWithUser(getUserContext());
      String parameters1[][] = new String[][]{
              {"messageLevel", "INFO"},
              {"userMessageNbr", "1"}
      };
      // The yard task logs user message 1 at INFO level when the yard work for an area is done.
      RoadTestUtils.includeTask(_gate, false, STAGE_YARD, "LogUserMessage (area-done)", parameters1, GateTaskTimingEnum.AREA_DONE);
      String parameters2[][] = new String[][]{
              {"messageLevel", "INFO"},
              {"userMessageNbr", "2"}
      };
      // The area-exit task logs user message 2, so each stage's message can be told apart.
      RoadTestUtils.includeTask(_gate, false, STAGE_AREA_EXIT, "LogUserMessage (area-done)", parameters2, GateTaskTimingEnum.AREA_DONE);
      CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(_gate, false, true);
      // the get calls force a refresh so the above tasks are used
      gateObj.getStageTruckVisitConfig(STAGE_YARD);
      gateObj.getStageTruckVisitConfig(STAGE_AREA_EXIT);
      endHibernate();

      // Ingate lane
      startHibernateAtYard1111();

      // Submit to Ingate
      TruckVisitDetails tvdtls = roadMgr.createTruckVisit(
              _gate.getGateId(), STAGE_INGATE, null, null, (Long) null, testId, (String) null, testId, TRKC_ID, null, null, null, null, testId, null, GateClientTypeEnum.CLERK, null);
      // Only the gkey is kept, because the visit entity belongs to the session closed just below.
      Long tvdtlsGkey = tvdtls.getCvdGkey();
      // Get ingate's stage
      GateConfigStage stage = GateConfigStage.findGateConfigStage(STAGE_INGATE, tvdtls.getPersistedGateConfiguration(), _gate);

      endHibernate();

      // four transactions submitted at ingate
      submitTransactionAtIngate(testKey, tvdtlsGkey, "1", ctrIds, tranGkeys, 0, STAGE_YARD);
      // Indices 0 and 1 go to exchange area 1 and indices 2 and 3 to area 2, giving two pairs.
      submitTransactionAtIngate(testKey, tvdtlsGkey, "1", ctrIds, tranGkeys, 1, STAGE_YARD);
      submitTransactionAtIngate(testKey, tvdtlsGkey, "2", ctrIds, tranGkeys, 2, STAGE_YARD);
      submitTransactionAtIngate(testKey, tvdtlsGkey, "2", ctrIds, tranGkeys, 3, STAGE_YARD);

      // Move to yard.
      startHibernateAtYard1111();
      TruckVisitDetails tvdtls2 = TruckVisitDetails.findTVActiveByGkey(tvdtlsGkey);
      // Submitting the visit at ingate moves it on, so its next stage should now be the yard.
      roadMgr.submitTruckVisit(tvdtls2, false, _gate, STAGE_INGATE, null, GateClientTypeEnum.AUTOGATE, null, false, false, null);

      assertEquals("Truck Visit Status", TruckVisitStatusEnum.OK, tvdtls2.getTvdtlsStatus());
      assertEquals("Truck Visit Next Stage", STAGE_YARD, tvdtls2.getTvdtlsNextStageId());

      endHibernate();

      // Per area, the first transaction expects nothing checked and the second expects message 1,
      // which is the point where both transactions of that area have passed the yard.
      submitTransaction(tvdtlsGkey, tranGkeys[0], STAGE_YARD, STAGE_AREA_EXIT, null, null);
      // Passing an expected list also asserts the exact message count, so a second area-done
      // message here would fail.
      submitTransaction(tvdtlsGkey, tranGkeys[1], STAGE_YARD, STAGE_AREA_EXIT, new PropertyKey[]{RoadPropertyKeys.GATE__USER_MESSAGE_1}, new MessageLevel[]{MessageLevel.INFO});
      submitTransaction(tvdtlsGkey, tranGkeys[2], STAGE_YARD, STAGE_AREA_EXIT, null, null);
      submitTransaction(tvdtlsGkey, tranGkeys[3], STAGE_YARD, STAGE_AREA_EXIT, new PropertyKey[]{RoadPropertyKeys.GATE__USER_MESSAGE_1}, new MessageLevel[]{MessageLevel.INFO});


      startHibernateAtYard1111();
      TruckVisitDetails tvdtls5 = TruckVisitDetails.findTVActiveByGkey(tvdtlsGkey);

      assertEquals("Truck Visit Status", TruckVisitStatusEnum.OK, tvdtls5.getTvdtlsStatus());
      // With all four transactions done at the yard, the visit itself advances to area-exit.
      assertEquals("Truck Visit Next Stage", STAGE_AREA_EXIT, tvdtls5.getTvdtlsNextStageId());

      endHibernate();

      // The same pattern repeats at area-exit, with message 2 expected on the second transaction
      // of each area.
      submitTransaction(tvdtlsGkey, tranGkeys[0], STAGE_AREA_EXIT, STAGE_OUTGATE, null, null);
      submitTransaction(tvdtlsGkey, tranGkeys[1], STAGE_AREA_EXIT, STAGE_OUTGATE, new PropertyKey[]{RoadPropertyKeys.GATE__USER_MESSAGE_2}, new MessageLevel[]{MessageLevel.INFO});
      submitTransaction(tvdtlsGkey, tranGkeys[2], STAGE_AREA_EXIT, STAGE_OUTGATE, null, null);
      submitTransaction(tvdtlsGkey, tranGkeys[3], STAGE_AREA_EXIT, STAGE_OUTGATE, new PropertyKey[]{RoadPropertyKeys.GATE__USER_MESSAGE_2}, new MessageLevel[]{MessageLevel.INFO});

      startHibernateAtYard1111();
      TruckVisitDetails tvdtls6 = TruckVisitDetails.findTVActiveByGkey(tvdtlsGkey);

      assertEquals("Truck Visit Status", TruckVisitStatusEnum.OK, tvdtls6.getTvdtlsStatus());
      // After area-exit completes for every transaction, the visit's next stage is outgate.
      assertEquals("Truck Visit Next Stage", STAGE_OUTGATE, tvdtls6.getTvdtlsNextStageId());

      endHibernate();

    }
    catch (BizViolation bve) {
      failOnException("", bve);
    }
    catch (BizFailure bfe) {
      failOnException("", bfe);
    }
    finally {
      // Runs even when an assertion fails, so the added area-done tasks never stay on the shared
      // gate for other tests.
      startHibernateAtYard1111();
      RoadTestUtils.excludeTask(_gate, false, STAGE_YARD, "LogUserMessage (area-done)", GateTaskTimingEnum.AREA_DONE);
      RoadTestUtils.excludeTask(_gate, false, STAGE_AREA_EXIT, "LogUserMessage (area-done)", GateTaskTimingEnum.AREA_DONE);
      endHibernate();
      clearTransactionsAndUnits(testKey, ctrIds);
    }
  }

  /**
   * Creates a new transaction at ingate from field changes, asserts it succeeded and routes to
   * inNextStageId, and stores its gkey in inTranGkeys[inIdx].
   */
  private void submitTransactionAtIngate(Long inTestKey, Long inTvdtlsGkey, String inExchangeAreaId, String[] inCtrIds, Long[] inTranGkeys, int inIdx, String inNextStageId) throws BizViolation {
    startHibernateAtYard1111();
    int tranIdx = 0;
    final RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
    final CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(_gate, false, true);
    final CachedGateStage stage = config.getStage(STAGE_INGATE);
    TruckVisitDetails tvdtls = TruckVisitDetails.findTVActiveByGkey(inTvdtlsGkey);
    final FieldChanges fcs = new FieldChanges();
    fcs.setFieldChange(RoadField.TRAN_CTR_NBR, inCtrIds[inIdx]);
    fcs.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#" + String.valueOf(inTestKey));
    fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, "RM");
    fcs.setFieldChange(RoadField.TRAN_TRKC_ID, TRKC_ID);
    fcs.setFieldChange(RoadField.TRAN_TRUCK_VISIT, inTvdtlsGkey);
    fcs.setFieldChange(RoadField.TRAN_EXCHANGE_AREA_ID, inExchangeAreaId);
    // Sequence numbers are inIdx plus one, so indices 0 to 3 become 1 to 4.
    fcs.setFieldChange(RoadField.TRAN_SEQ_NBR, inIdx + 1);

    final TruckTransaction tran = roadMgr.submitTransaction(_gate, stage, tvdtls, false, fcs, null, null, (TruckActionsHolder) null, GateClientTypeEnum.AUTOGATE, null);
    assertTransactionOK(tran);
    assertEquals("Transaction Next Stage", inNextStageId, tran.getTranNextStageId());
    // The caller's array is filled in place; later submits find the transaction only through this
    // gkey.
    inTranGkeys[inIdx] = tran.getTranGkey();
    endHibernate();
  }

  /**
   * Submits every gkey in inTranGkeys to the same stage with the same expected messages and
   * levels.
   */
  private void submitTransactions(Long inTvdtlsGkey, Long[] inTranGkeys, String inStageId, String inNextStageId, PropertyKey[] inExpectedMsgs, MessageLevel[] inMsgLevels) throws BizViolation {
    for (Long tranGkey : inTranGkeys) {
      submitTransaction(inTvdtlsGkey, tranGkey, inStageId, inNextStageId, inExpectedMsgs, inMsgLevels);
    }
  }

  /**
   * Submits an existing transaction, identified only by its gkey, at inStageId and checks the
   * result and the messages collected in this session.
   */
  private void submitTransaction(Long inTvdtlsGkey, Long inTranGkey, String inStageId, String inNextStageId, PropertyKey[] inExpectedMsgs, MessageLevel[] inMsgLevels) throws BizViolation {
    startHibernateAtYard1111();
    final RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
    final CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(_gate, false, true);
    final CachedGateStage stage = config.getStage(inStageId);
    final FieldChanges fcs = new FieldChanges();
    fcs.setFieldChange(RoadField.TRAN_GKEY, inTranGkey);
    roadMgr.submitTransaction(_gate, stage, TruckVisitDetails.findTruckVisitByGkey(inTvdtlsGkey), false, fcs, null, null, (TruckActionsHolder) null, GateClientTypeEnum.AUTOGATE, null);

    // The transaction is reloaded by gkey because the submit call's return value is not kept.
    final TruckTransaction tran = TruckTransaction.loadByGkey(inTranGkey);
    assertTransactionOK(tran);
    assertEquals("Transaction Next Stage", inNextStageId, tran.getTranNextStageId());
    // The collector is bound to the current session, so it holds only messages from this submit.
    MessageCollector mc = RoadBizUtil.getMessageCollector();
    if (inExpectedMsgs != null) {
      // With messages expected, the count must match exactly; a null list skips both this and the
      // presence checks.
      assertEquals("Message Count", inExpectedMsgs.length, mc.getMessageCount());
    }
    logMessages();
    if (inExpectedMsgs != null) {
      for (int i = 0; i < inExpectedMsgs.length; i++) {
        // inMsgLevels is read at the same index, so it needs at least as many entries as
        // inExpectedMsgs.
        assertHasMessage(mc, inExpectedMsgs[i], inMsgLevels[i]);
      }
    }
    endHibernate();
  }

  /**
   * Writes the key of every collected message at INFO, raising the logger level briefly so the
   * keys print whatever level is configured.
   */
  protected void logMessages() {
    Level logLevel = LOGGER.getLevel();
    try {
      LOGGER.setLevel(Level.INFO);
      for (UserMessage um : RoadBizUtil.getMessageCollector().getMessages()) {
        LOGGER.info(um.getMessageKey().getKey());
      }
    }
    finally {
      // Restoring in finally puts back the earlier level, and a null level from getLevel makes
      // log4j inherit from the parent again.
      LOGGER.setLevel(logLevel);
    }
  }


  private static final Logger LOGGER = Logger.getLogger(AreaDoneWorkflowSaTestSuite.class);
}
