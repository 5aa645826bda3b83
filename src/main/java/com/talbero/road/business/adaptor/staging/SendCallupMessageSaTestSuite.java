package com.talbero.road.business.adaptor.staging;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.util.XmlUtil;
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
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Class to unit test SendCallupMessage class.
 *
 */
public class SendCallupMessageSaTestSuite extends BaseRoadTestCase {

  //------------------------------------------------------------------------------------------------------
  // CONSTRUCTOR
  //------------------------------------------------------------------------------------------------------

  /**
   * Constructor.
   *
   * @param inS name
   */
  public SendCallupMessageSaTestSuite(final String inS) {
    super(inS);
  }

  //------------------------------------------------------------------------------------------------------
  // STANDARD TEST METHODS
  //------------------------------------------------------------------------------------------------------
  public static Test suite() {
    return new TestSuite(SendCallupMessageSaTestSuite.class);
  }

  public static void main(String[] inArgs) {
    TestRunner.run(suite());
  }

  //------------------------------------------------------------------------------------------------------
  // OVERRIDDEN STANDARD TEST METHODS
  //------------------------------------------------------------------------------------------------------

  /**
   * @see com.talbero.road.BaseRoadTestCase#getPrefix()
   */
  @Override
  protected String getPrefix() {
    return PREFIX;
  }

  //------------------------------------------------------------------------------------------------------
  // OVERRIDDEN STANDARD FIXTURE METHODS
  //------------------------------------------------------------------------------------------------------
  @Override
  protected void setUp() throws Exception {
    // Fixture data is created in one session, and the session is ended at the end of setUp so each
    // test step can open its own.
    super.setUp();

    // Start hibernate with user context
    startHibernateWithUser(getUserContext());

    try {
      // Save scope ids for later use
      _scopeIds = getScopeCoordinateIds(ContextHelper.getThreadUserContext());

      // Create the gate and its exchange areas
      createGate();

      // Save the configuration of the gate just created.
      if (_gate != null) {
        // Reads the configuration only when the gate exists; otherwise the saved configuration is
        // not set.
        _config = GateConfigFactory.getGateConfiguration(_gate, false, true);
      }

      // Create a trucking company
      TruckingCompany.findOrCreateTruckingCompany(TRKC_ID);

    } catch (BizFailure bfe) {
      // A BizFailure is rethrown as is; any other exception fails the test through
      // failOnException.
      throw bfe;
    } catch (Exception e) {
      failOnException("", e);
    }
    endHibernate();
  }

  //------------------------------------------------------------------------------------------------------
  // PRIVATE FINAL DATA MEMBERS
  //------------------------------------------------------------------------------------------------------

  private static final Logger LOGGER = Logger.getLogger(SendCallupMessageSaTestSuite.class);

  //------------------------------------------------------------------------------------------------------
  // PROTECTED DATA MEMBERS
  //------------------------------------------------------------------------------------------------------
  // Gate Created for our test
  protected Gate _gate;

  //------------------------------------------------------------------------------------------------------
  // PRIVATE FINAL DATA MEMBERS
  //------------------------------------------------------------------------------------------------------
  private static final String PREFIX = "CALL-MSG";
  private static final String GATE_ID = "CALL-MSG";
  private static final String STAGE_INGATE = "ingate";
  private static final String STAGE_STAGING = "staging";
  private static final String STAGE_YARD_ENTRY = "yard-entry";
  private static final String STAGE_YARD = "yard";
  private static final String STAGE_AREA_EXIT = "area-exit";
  private static final String STAGE_OUTGATE = "outgate";
  private static final String TRKC_ID = "TRKC-CALL-MSG";

  //------------------------------------------------------------------------------------------------------
  // CREATE THE GATE CONFIGURATION FOR TESTING
  //------------------------------------------------------------------------------------------------------

  public void createGate() {
    // Create the requested gate
    RoadTestDataManager rtm = RoadTestDataManager.getInstance();
    // Find-or-create lets repeated runs reuse the gate with the same id instead of failing on a
    // duplicate.
    _gate = rtm.findOrCreateGateWithDefaultStages(GATE_ID, getGateConfigFilename());

    // Exchange areas "1" to "5" must exist because transactions refer to area ids "1" and "2".
    ExchangeArea.findOrCreate("1");
    ExchangeArea.findOrCreate("2");
    ExchangeArea.findOrCreate("3");
    ExchangeArea.findOrCreate("4");
    ExchangeArea.findOrCreate("5");
  }

  //------------------------------------------------------------------------------------------------------
  // THE TEST CASES
  //------------------------------------------------------------------------------------------------------

  /**
   * Verifies that the callup message only contains the transactions still waiting for the next stage.
   */
  public void testCallupMessageContent() {
    long testKey = getTestKey(1);
    String testId = String.valueOf(testKey);
    RoadManager roadMgr = (RoadManager)Roastery.getBean("roadManager");
    // Sets the size of both ctrIds and tranGkeys; tranGkeys[i] is filled when transaction i is
    // submitted at ingate.
    int transactionCount = 5;
    String[] ctrIds = getCtrIds(testKey, transactionCount);
    Long[] tranGkeys = new Long[transactionCount];

    // Clear anything left over... (Using try/finally so we can be sure.)
    clearTransactionsAndUnits(Long.valueOf(testKey), ctrIds);
    // Leftover data is cleared before the try and again in finally, so a failed run does not
    // affect the next one.
    try {
      // Create the truck visit
      startHibernateAtYard1111();
      TruckVisitDetails tvdtls = roadMgr.createTruckVisit(_gate.getGateId(),
                                                          STAGE_INGATE,
                                                          null, // Opt1
                                                          null, // Opt2
                                                          null, // Opt3
                                                          testId, // Truck License
                                                          (String) null, // Truck Licence State
                                                          testId, // Main License
                                                          TRKC_ID,
                                                          null, // Appt Nbr
                                                          null, // Gate Position
                                                          null, // Mobile Device ID
                                                          null, // Operator
                                                          testId, // Pass Document
                                                          null, // Truck Type
                                                          GateClientTypeEnum.CLERK, // Client type
                                                          null); // Barcode Supplement
      // Only the gkey is kept across steps, because each step runs in a new session and reloads
      // the visit by key.
      Long tvdtlsGkey = tvdtls.getCvdGkey();

      // Set the current Stage - otherwise submitTransactions() fails.
      GateConfigStage.findGateConfigStage(STAGE_INGATE,
                                          tvdtls.getPersistedGateConfiguration(),
                                          _gate);

      // The session ends here because each submit helper starts and ends its own session.
      endHibernate();

      // Create ingate transactions manually so that all transactions have tranNextStageId values set.
      submitTransactionAtIngate(testKey, tvdtlsGkey, "1", ctrIds, tranGkeys, 0, STAGE_STAGING);
      // Index i writes tranGkeys[i] and sets sequence number i + 1; every ingate submit must
      // report staging as the next stage.
      submitTransactionAtIngate(testKey, tvdtlsGkey, "1", ctrIds, tranGkeys, 1, STAGE_STAGING);
      submitTransactionAtIngate(testKey, tvdtlsGkey, "1", ctrIds, tranGkeys, 2, STAGE_STAGING);

      // Change the area on the 4th transaction before submitting
      submitTransactionAtIngate(testKey, tvdtlsGkey, "2", ctrIds, tranGkeys, 3, STAGE_STAGING);
      submitTransactionAtIngate(testKey, tvdtlsGkey, "1", ctrIds, tranGkeys, 4, STAGE_STAGING);

      // Submit the visit at the ingate stage, and verify things move into staging
      startHibernateAtYard1111();
      TruckVisitDetails tvdtls1 = TruckVisitDetails.findTVActiveByGkey(tvdtlsGkey);
      // The visit is submitted at ingate after all five transactions exist, so each one already
      // has a next stage set.
      roadMgr.submitTruckVisit(tvdtls1, false, _gate, STAGE_INGATE, null, GateClientTypeEnum.AUTOGATE, null, false, false, null);

      // Verify next stage is the staging stage
      assertEquals("Truck Visit Status", TruckVisitStatusEnum.OK, tvdtls1.getTvdtlsStatus());
      assertEquals("Truck Visit Next Stage", STAGE_STAGING, tvdtls1.getTvdtlsNextStageId());

      endHibernate();

      // Move all the transactions from staging to yard-entry
      for (int i = 0; i < transactionCount; i++) {
        // Each transaction moves alone; the helper asserts that its next stage becomes yard-entry.
        submitTransaction(tvdtlsGkey, tranGkeys[i], STAGE_STAGING, STAGE_YARD_ENTRY, null, null);
      }
      // Move the second transaction on to the yard stage
      submitTransaction(tvdtlsGkey, tranGkeys[1], STAGE_YARD_ENTRY, STAGE_YARD, null, null);

      // A new session is needed to see the visit state left by the per-transaction submits.
      startHibernateAtYard1111();

      TruckVisitDetails tvdtls2 = TruckVisitDetails.findTVActiveByGkey(tvdtlsGkey);

      // The stage lookups below use the configuration saved with the visit.
      CachedGateConfiguration config = tvdtls2.getGateConfiguration();

      // Manually update the visit's next stage id
      tvdtls2.setTvdtlsNextStageId(tvdtls2.getNextStageIdFromTransactions(config.getStage(STAGE_STAGING)));

      // In the TruckVisitDetails instance, verify the next stage was updated properly. This takes into account
      // transactions that may have made it to the next stage (yard-entry) already.
      assertEquals("Truck Visit Next Stage", STAGE_YARD_ENTRY, tvdtls2.getTvdtlsNextStageId());

      TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(_gate, STAGE_STAGING, tvdtls2, null);

      // Build the callup message
      SendCallupMessage callm = new SendCallupMessage();
      // Builds the message body only; nothing is sent, so no interceptor lookup happens.
      String msg = callm.getMessageContentAsString(tvTran);

      Document dCallup = XmlUtil.parse(msg);
      Element eCallup = dCallup.getRootElement();

      assertEquals("Root Element", "truck-callup", eCallup.getName());
      assertHasElement(eCallup, "truck-visit");

      Element eTruckTransactions = assertHasElement(eCallup, "truck-transactions");
      List<Element> eTransactionList = eTruckTransactions.getChildren("truck-transaction");
      // Five transactions were submitted, but the message is expected to list three.
      assertEquals("# of truck-transaction elements expected", 3, eTransactionList.size());

      // The tran-key order must match tranGkeys[0] to tranGkeys[2].
      for (int i = 0; i < 3; i++) {
        Element eTransaction = eTransactionList.get(i);
        assertAttributeEquals(eTransaction, "tran-key", String.valueOf(tranGkeys[i]));
      }

      endHibernate();

    } catch (BizViolation bve) {
      failOnException("", bve);
    } catch (BizFailure bfe) {
      failOnException("", bfe);
    } finally {
      // Runs even when an assertion fails, so units and transactions keyed by this test key are
      // always removed.
      clearTransactionsAndUnits(Long.valueOf(testKey), ctrIds);
    }
  }

  //------------------------------------------------------------------------------------------------------
  // PRIVATE HELPER METHODS
  //------------------------------------------------------------------------------------------------------
  private void submitTransactionAtIngate(final Long inTestKey, final Long inTvdtlsGkey, final String inExchangeAreaId,
                                         final String[] inCtrIds, Long[] inTranGkeys, final int inIdx,
                                         final String inNextStageId) throws BizViolation {
    // Submit transactions from ingate to staging stage
    startHibernateAtYard1111();

    int tranIdx = 0;
    RoadManager roadMgr = (RoadManager)Roastery.getBean("roadManager");
    CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(_gate, false, true); // No Wip records, Use Cache
    CachedGateStage stage = config.getStage(STAGE_INGATE);
    TruckVisitDetails tvdtls = TruckVisitDetails.findTVActiveByGkey(inTvdtlsGkey);

    // Add the Exchange Area
    FieldChanges fcs = new FieldChanges();
    // Each index gets its own container, taken from the ids made for this test key.
    fcs.setFieldChange(RoadField.TRAN_CTR_NBR, inCtrIds[inIdx]);
    // The notes carry the test key; for key 1001 they read "QAPOS#1001".
    fcs.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#" + String.valueOf(inTestKey));
    fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, "RM");
    fcs.setFieldChange(RoadField.TRAN_TRKC_ID, TRKC_ID);
    fcs.setFieldChange(RoadField.TRAN_TRUCK_VISIT, inTvdtlsGkey);
    fcs.setFieldChange(RoadField.TRAN_EXCHANGE_AREA_ID, inExchangeAreaId);
    // The sequence number is one-based: index 0 gets 1 and index 4 gets 5.
    fcs.setFieldChange(RoadField.TRAN_SEQ_NBR, inIdx + 1);
    TruckTransaction tran = roadMgr.submitTransaction(_gate, // Gate
                                                      stage, // Current stage
                                                      tvdtls, // Truck Visit
                                                      Boolean.FALSE, // Is Simplified UI
                                                      fcs, // Field Changes
                                                      null, // Digitised License
                                                      null, // Optical Character
                                                      (TruckActionsHolder) null, // Truck Action Holder
                                                      GateClientTypeEnum.AUTOGATE, // Client type
                                                      null); // Client session Id
    // Verify transaction is still OK
    assertTransactionOK(tran);

    assertEquals("Transaction Next Stage", inNextStageId, tran.getTranNextStageId());

    // Writes into the caller's array, which later steps use to find this transaction again.
    inTranGkeys[inIdx] = tran.getTranGkey();

    endHibernate();
  }

  /**
   * Submits each gkey in array order with the same expectations; the first failed assertion stops
   * the loop.
   */
  private void submitTransactions(final Long inTvdtlsGkey,
                                  final Long[] inTranGkeys,
                                  final String inStageId,
                                  final String inNextStageId,
                                  final PropertyKey[] inExpectedMsgs,
                                  final MessageLevel[] inMsgLevels) throws BizViolation {
    // Submit transactions
    for (Long tranGkey : inTranGkeys) {
      submitTransaction(inTvdtlsGkey, tranGkey, inStageId, inNextStageId, inExpectedMsgs, inMsgLevels);
    }
  }

  private void submitTransaction(final Long inTvdtlsGkey,
                                 final Long inTranGkey,
                                 final String inStageId,
                                 final String inNextStageId,
                                 final PropertyKey[] inExpectedMsgs,
                                 final MessageLevel[] inMsgLevels) throws BizViolation {
    // Submit the transaction at the given stage
    startHibernateAtYard1111();

    RoadManager roadMgr = (RoadManager)Roastery.getBean("roadManager");
    CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(_gate, false, true); // No Wip records, Use Cache
    CachedGateStage stage = config.getStage(inStageId);

    FieldChanges fcs = new FieldChanges();
    // Only the gkey is given, naming a transaction that already exists; no other field is changed.
    fcs.setFieldChange(RoadField.TRAN_GKEY, inTranGkey);

    roadMgr.submitTransaction(_gate, // Gate
                              stage, // Current stage
                              TruckVisitDetails.findTruckVisitByGkey(inTvdtlsGkey), // Truck Visit
                              Boolean.FALSE, // Is Simplified UI
                              fcs, // Field Changes
                              null, // Digitised License
                              null, // Optical Character
                              (TruckActionsHolder) null, // Truck Action Holder
                              GateClientTypeEnum.AUTOGATE, // Client type
                              null); // Client session Id

    // Reloaded by gkey so the assertions see the state left after the submit.
    TruckTransaction tran = TruckTransaction.loadByGkey(inTranGkey);

    assertTransactionOK(tran);

    assertEquals("Transaction Next Stage", inNextStageId, tran.getTranNextStageId());

    MessageCollector mc = RoadBizUtil.getMessageCollector();

    // The message count is checked only when expected messages are passed; inMsgLevels must be at
    // least as long as inExpectedMsgs.
    if (inExpectedMsgs != null) {
      assertEquals("Message Count", inExpectedMsgs.length, mc.getMessageCount());
    }
    // Messages are logged before the per-key checks, so they are visible even when a check fails.
    logMessages();

    if (inExpectedMsgs != null) {
      for (int i = 0; i < inExpectedMsgs.length; i++) {
        assertHasMessage(mc, inExpectedMsgs[i], inMsgLevels[i]);
      }
    }
    endHibernate();
  }

  protected void logMessages() {
    // In log4j getLevel can be null when the level is inherited, and restoring null brings back
    // inheritance.
    Level logLevel = LOGGER.getLevel();
    try {
      LOGGER.setLevel(Level.INFO);
      for (UserMessage um : RoadBizUtil.getMessageCollector().getMessages()) {
        LOGGER.info(um.getMessageKey().getKey());
      }
    } finally {
      LOGGER.setLevel(logLevel);
    }
  }
}
