/*
 * Tests ClearExchangeLaneIfAllDone.isClearingNeeded against truck visits built in memory. setUp
 * loads a gate configuration from an XML file and gives the shared holder that configuration and
 * its yard stage. It also gives the holder a truck visit whose only entry is the current
 * transaction. Each test then adds more transactions to the visit's list and changes the current
 * transaction's stage, exchange area, sequence number or subtype. It then asserts whether the lane
 * must be cleared. The tests depend on setUp running first, since they read the holder, its
 * current transaction and its visit without creating them.
 */
package com.talbero.road.business.adaptor.interchange;

import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.argo.util.XmlUtil;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateConfigurationBuilder;
import com.talbero.road.portal.configuration.CachedGateStage;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Tests when ClearExchangeLaneIfAllDone decides that the exchange lane has to be cleared.
 */
public class ClearExchangeLaneIfAllDoneSaTestSuite extends BaseArgoTestCase {

  /**
   * Gate configuration read by getCachedGateConfiguration; it has to define a stage with
   * YARD_STAGE_ID, because setUp looks that stage up and makes it the holder's stage.
   */
  private static final String TEST_GATE_CONFIG_FILENAME = "testdata/test_gate_config.xml";
  /**
   * Stage ids placed on transactions; they are compared with the stages of the loaded
   * configuration, so they have to match ids in that file.
   */
  private static final String LANE_STAGE_ID = "Strad-LaneAs";
  private static final String YARD_STAGE_ID = "yard";
  private static final String OUT_GATE_STAGE_ID = "Strad-Outgat";
  /**
   * Exchange area ids are plain strings set on transactions; the tests only care whether two
   * transactions share the same one.
   */
  private static final String EXCHANGE_AREA_A = "A";
  private static final String EXCHANGE_AREA_B = "B";
  /**
   * Object under test; setUp creates a new one.
   */
  private ClearExchangeLaneIfAllDone _testObject;
  /**
   * Holds the configuration, the yard stage, the current transaction and the truck visit; tests
   * change its contents in place.
   */
  private TransactionAndVisitHolder _testHolder;

    public ClearExchangeLaneIfAllDoneSaTestSuite(String inName) {
        super(inName);
    }

  /**
   * Nothing is added here, so the visit holds only the setUp transaction (key 1, lane stage,
   * status OK, subtype RM, no area), and clearing is expected.
   */
  public void testClearingIsNeededForSingleTransaction() throws Exception {
    assertTrue("Clearing is needed.", _testObject.isClearingNeeded(_testHolder));
  }

  /**
   * The variable is reused for each new transaction, and each one is added before the next
   * assignment. The lane transaction is COMPLETE, the other two are OK at yard and out gate, none
   * has an area, and clearing is still expected.
   */
  public void testClearingIsNeededForMultipleTransactions() throws Exception {
    TruckTransaction clearingIsNeededTransaction = null;
    clearingIsNeededTransaction = createTruckTransaction(2L, LANE_STAGE_ID, TranStatusEnum.COMPLETE);
    _testHolder.getTv().getTvdtlsTruckTrans().add(clearingIsNeededTransaction);
    clearingIsNeededTransaction = createTruckTransaction(3L, YARD_STAGE_ID, TranStatusEnum.OK);
    _testHolder.getTv().getTvdtlsTruckTrans().add(clearingIsNeededTransaction);
    clearingIsNeededTransaction = createTruckTransaction(4L, OUT_GATE_STAGE_ID, TranStatusEnum.OK);
    _testHolder.getTv().getTvdtlsTruckTrans().add(clearingIsNeededTransaction);

    assertTrue("Clearing is needed.", _testObject.isClearingNeeded(_testHolder));
  }

  /**
   * testing situation when truck already staged at area, but on lane
   */
  public void testClearingIsNeededForMultipleTransactionsWithExchangeArea() throws Exception {
    TruckTransaction currentTran = _testHolder.getTran();
    currentTran.setTranExchangeAreaId(EXCHANGE_AREA_A);   // Main transaction was staged and proceed to lane
    // Transaction 2 waits at the lane with no area. The yard and out gate ones get area A after
    // add, which relies on the visit keeping the added object rather than a copy.
    TruckTransaction clearingIsNeededTransaction = createTruckTransaction(2L, LANE_STAGE_ID, TranStatusEnum.OK);
    _testHolder.getTv().getTvdtlsTruckTrans().add(clearingIsNeededTransaction);
    clearingIsNeededTransaction = createTruckTransaction(3L, YARD_STAGE_ID, TranStatusEnum.OK);
    _testHolder.getTv().getTvdtlsTruckTrans().add(clearingIsNeededTransaction);
    clearingIsNeededTransaction.setTranExchangeAreaId(EXCHANGE_AREA_A);
    clearingIsNeededTransaction = createTruckTransaction(4L, OUT_GATE_STAGE_ID, TranStatusEnum.OK);
    _testHolder.getTv().getTvdtlsTruckTrans().add(clearingIsNeededTransaction);
    clearingIsNeededTransaction.setTranExchangeAreaId(EXCHANGE_AREA_A);

    assertTrue("Clearing is needed.", _testObject.isClearingNeeded(_testHolder));
  }

  public void testClearingIsNotNeeded() throws Exception {
    // Unlike the multiple-transaction case above, this second lane transaction is OK rather than
    // COMPLETE, and with it in the visit no clearing is expected.
    TruckTransaction clearingIsNotNeededTransaction = createTruckTransaction(2L, LANE_STAGE_ID, TranStatusEnum.OK);
    _testHolder.getTv().getTvdtlsTruckTrans().add(clearingIsNotNeededTransaction);
    assertFalse("Clearing is not needed.", _testObject.isClearingNeeded(_testHolder));
  }

  /**
   * testing situation when truck already staged at area, but on lane
   */
  public void testClearingIsNotNeededWithExchangeArea() throws Exception {
    TruckTransaction currentTran = _testHolder.getTran();
    currentTran.setTranExchangeAreaId(EXCHANGE_AREA_A);   // Main transaction was staged and proceed to lane
    // Here the current transaction and the waiting lane transaction share area A, and clearing is
    // still not expected.
    TruckTransaction clearingIsNotNeededTransaction = createTruckTransaction(2L, LANE_STAGE_ID, TranStatusEnum.OK);
    clearingIsNotNeededTransaction.setTranExchangeAreaId(EXCHANGE_AREA_A);
    _testHolder.getTv().getTvdtlsTruckTrans().add(clearingIsNotNeededTransaction);
    assertFalse("Clearing is not needed.", _testObject.isClearingNeeded(_testHolder));
  }

  /**
   * Current transaction at the yard stage with an exchange area, a later transaction on the lane for the same area
   * and another one at the out gate: the lane is not cleared.
   */
  public void testNotClearingMultipleTransactionsWithExchangeAreaAndTroughTran() throws Exception {
    TruckTransaction currentTran = _testHolder.getTran();
    // The current transaction is moved to the yard stage, which is also the holder's stage, and
    // gets area A.
    currentTran.setTranStageId(YARD_STAGE_ID);
    currentTran.setTranExchangeAreaId(EXCHANGE_AREA_A);

    // Transaction 2 (subtype DI) waits at the lane for the same area A, which is set after add.
    // Transaction 3 (subtype TC) is at the out gate with no area, and the expected result is
    // false.
    TruckTransaction clearingIsNeededTransaction = createTruckTransaction(2L, LANE_STAGE_ID, TranStatusEnum.OK);
    clearingIsNeededTransaction.setTranSubType(TranSubTypeEnum.DI);
    _testHolder.getTv().getTvdtlsTruckTrans().add(clearingIsNeededTransaction);
    clearingIsNeededTransaction.setTranExchangeAreaId(EXCHANGE_AREA_A);
    clearingIsNeededTransaction = createTruckTransaction(3L, OUT_GATE_STAGE_ID, TranStatusEnum.OK);
    clearingIsNeededTransaction.setTranSubType(TranSubTypeEnum.TC);
    _testHolder.getTv().getTvdtlsTruckTrans().add(clearingIsNeededTransaction);

    assertFalse("Clearing is needed.", _testObject.isClearingNeeded(_testHolder));
  }

  /**
   * Multiple transactions where lane should not be cleared
   *
   * @throws Exception
   */
  public void testMultipleTransactionsWhereLaneShouldNotBeCleared() throws Exception {
    TruckTransaction otherTransaction = null;
    // The holder is used as a key/value store. With this flag set to yes, sequence numbers take
    // part: the current transaction is number 2 at the yard for area B, and number 3 still waits
    // at the lane for area B.
    _testHolder.put("considerTranSeq", "yes");     // One transaction at a time
    otherTransaction = createTruckTransaction(2L, YARD_STAGE_ID, TranStatusEnum.OK);
    otherTransaction.setTranSeqNbr(1);
    otherTransaction.setTranSubType(TranSubTypeEnum.RM);
    otherTransaction.setTranExchangeAreaId(EXCHANGE_AREA_A);
    _testHolder.getTv().getTvdtlsTruckTrans().add(otherTransaction);

    TruckTransaction currentTran = _testHolder.getTran();
    currentTran.setTranSeqNbr(2);
    currentTran.setTranSubType(TranSubTypeEnum.DM);
    currentTran.setTranStageId(YARD_STAGE_ID);
    currentTran.setTranExchangeAreaId(EXCHANGE_AREA_B);

    otherTransaction = createTruckTransaction(3L, LANE_STAGE_ID, TranStatusEnum.OK);
    otherTransaction.setTranSeqNbr(3);
    otherTransaction.setTranSubType(TranSubTypeEnum.DM);
    otherTransaction.setTranExchangeAreaId(EXCHANGE_AREA_B);
    _testHolder.getTv().getTvdtlsTruckTrans().add(otherTransaction);

    assertFalse("Clearing not needed", _testObject.isClearingNeeded(_testHolder));

    // Runs only if the assertion above passed; a failing assertion leaves the flag at yes in this
    // holder.
    _testHolder.put("considerTranSeq", "no");     // One transaction at a time, ignore sequence
  }

  /**
   * Multiple transactions where lane should be cleared 1. Main transaction at yard, another at lane
   *
   * @throws Exception
   */
  public void testMultipleTransactionsWhereLaneShouldBeCleared1() throws Exception {
    TruckTransaction otherTransaction = null;
    // Current transaction is number 1 (RM) at the yard for area A. The two DM transactions after
    // it wait at the lane, number 2 for area B and number 3 for area A. No sequence flag is set,
    // and clearing is expected.
    TruckTransaction currentTran = _testHolder.getTran();
    currentTran.setTranSeqNbr(1);
    currentTran.setTranSubType(TranSubTypeEnum.RM);
    currentTran.setTranStageId(YARD_STAGE_ID);
    currentTran.setTranExchangeAreaId(EXCHANGE_AREA_A);

    otherTransaction = createTruckTransaction(2L, LANE_STAGE_ID, TranStatusEnum.OK);
    otherTransaction.setTranSeqNbr(2);
    otherTransaction.setTranSubType(TranSubTypeEnum.DM);
    otherTransaction.setTranExchangeAreaId(EXCHANGE_AREA_B);
    _testHolder.getTv().getTvdtlsTruckTrans().add(otherTransaction);

    otherTransaction = createTruckTransaction(3L, LANE_STAGE_ID, TranStatusEnum.OK);
    otherTransaction.setTranSeqNbr(3);
    otherTransaction.setTranSubType(TranSubTypeEnum.DM);
    otherTransaction.setTranExchangeAreaId(EXCHANGE_AREA_A);
    _testHolder.getTv().getTvdtlsTruckTrans().add(otherTransaction);

    assertTrue("Clearing is needed", _testObject.isClearingNeeded(_testHolder));
  }

  /**
   * Multiple transactions where lane should be cleared 2. Main transaction and others at yard
   *
   * @throws Exception
   */
  public void testMultipleTransactionsWhereLaneShouldBeCleared2() throws Exception {
    TruckTransaction otherTransaction = null;
    // Both other transactions are already at the yard: number 1 RM for area A, number 2 DM for
    // area B. The current transaction is number 3 DM, also at the yard for area B.
    otherTransaction = createTruckTransaction(2L, YARD_STAGE_ID, TranStatusEnum.OK);
    otherTransaction.setTranSeqNbr(1);
    otherTransaction.setTranSubType(TranSubTypeEnum.RM);
    otherTransaction.setTranExchangeAreaId(EXCHANGE_AREA_A);
    _testHolder.getTv().getTvdtlsTruckTrans().add(otherTransaction);

    otherTransaction = createTruckTransaction(3L, YARD_STAGE_ID, TranStatusEnum.OK);
    otherTransaction.setTranSeqNbr(2);
    otherTransaction.setTranSubType(TranSubTypeEnum.DM);
    otherTransaction.setTranExchangeAreaId(EXCHANGE_AREA_B);
    _testHolder.getTv().getTvdtlsTruckTrans().add(otherTransaction);

    TruckTransaction currentTran = _testHolder.getTran();
    currentTran.setTranSeqNbr(3);
    currentTran.setTranSubType(TranSubTypeEnum.DM);
    currentTran.setTranStageId(YARD_STAGE_ID);
    currentTran.setTranExchangeAreaId(EXCHANGE_AREA_B);

    assertTrue("Clearing is needed", _testObject.isClearingNeeded(_testHolder));

  }

  /**
   * Test clear lane in case where the transaction at yard stage is for different exchange area.
   */
  public void testClearLaneTranAtYardStageDifferentExchangeArea() throws Exception {
    // The earlier transaction, number 1, is at the yard for area B, while the current number 2 is
    // at the yard for area A; the areas differ and clearing is expected.
    TruckTransaction clearingIsNeededTransaction = createTruckTransaction(2L, YARD_STAGE_ID, TranStatusEnum.OK);
    clearingIsNeededTransaction.setTranSeqNbr(1);
    clearingIsNeededTransaction.setTranSubType(TranSubTypeEnum.RM);
    clearingIsNeededTransaction.setTranExchangeAreaId(EXCHANGE_AREA_B);
    _testHolder.getTv().getTvdtlsTruckTrans().add(clearingIsNeededTransaction);

    TruckTransaction currentTran = _testHolder.getTran();
    currentTran.setTranSeqNbr(2);
    currentTran.setTranSubType(TranSubTypeEnum.DM);
    currentTran.setTranStageId(YARD_STAGE_ID);
    currentTran.setTranExchangeAreaId(EXCHANGE_AREA_A);

    assertTrue("Clearing is needed", _testObject.isClearingNeeded(_testHolder));
  }

  /**
   * Test clear lane in case where the transaction at yard stage is for same exchange area.
   */
  public void testClearLaneAllTranAtYardStageForSameExchangeArea() throws Exception {
    TruckTransaction clearingIsNeededTransaction = null;
    // Both transactions are at the yard for area A, the current RM as number 1 and a DM as number
    // 2.
    TruckTransaction currentTran = _testHolder.getTran();
    currentTran.setTranSeqNbr(1);
    currentTran.setTranSubType(TranSubTypeEnum.RM);
    currentTran.setTranStageId(YARD_STAGE_ID);
    currentTran.setTranExchangeAreaId(EXCHANGE_AREA_A);

    clearingIsNeededTransaction = createTruckTransaction(2L, YARD_STAGE_ID, TranStatusEnum.OK);
    clearingIsNeededTransaction.setTranSeqNbr(2);
    clearingIsNeededTransaction.setTranSubType(TranSubTypeEnum.DM);
    clearingIsNeededTransaction.setTranExchangeAreaId(EXCHANGE_AREA_A);
    _testHolder.getTv().getTvdtlsTruckTrans().add(clearingIsNeededTransaction);

    assertTrue("Clearing is needed", _testObject.isClearingNeeded(_testHolder));
  }

  /**
   * Test verify lane clear when 2 DM transactions of same truck are present, current one first in sequence.
   * @throws Exception
   */
  public void testVerifyLaneClearForTwoDeliveryTranOfTruckWithSeqAsc() throws Exception {
    TruckTransaction clearingIsNeededTransaction = null;
    // The flag is set to no explicitly. Two DM transactions sit at the yard for area A, with the
    // current one first in sequence.
    _testHolder.put("considerTranSeq", "no");
    TruckTransaction currentTran = _testHolder.getTran();
    currentTran.setTranSeqNbr(1);
    currentTran.setTranSubType(TranSubTypeEnum.DM);
    currentTran.setTranStageId(YARD_STAGE_ID);
    currentTran.setTranExchangeAreaId(EXCHANGE_AREA_A);

    clearingIsNeededTransaction = createTruckTransaction(2L, YARD_STAGE_ID, TranStatusEnum.OK);
    clearingIsNeededTransaction.setTranSeqNbr(2);
    clearingIsNeededTransaction.setTranSubType(TranSubTypeEnum.DM);
    clearingIsNeededTransaction.setTranExchangeAreaId(EXCHANGE_AREA_A);
    _testHolder.getTv().getTvdtlsTruckTrans().add(clearingIsNeededTransaction);

    assertTrue("Clearing is needed", _testObject.isClearingNeeded(_testHolder));
  }

  /**
   * Test verify lane clear when 2 DM transactions of same truck are present, current one second in sequence.
   * @throws Exception
   */
  public void testVerifyLaneClearForTwoDeliveryTranOfTruckWithSeqDesc() throws Exception {
    TruckTransaction clearingIsNeededTransaction = null;
    // Mirror of the previous test: the current transaction (key 1) is number 2 and the added one
    // (key 2) is number 1. Clearing is expected both ways, so the order of the two does not change
    // the outcome.
    _testHolder.put("considerTranSeq", "no");
    TruckTransaction currentTran = _testHolder.getTran();
    currentTran.setTranSeqNbr(2);
    currentTran.setTranSubType(TranSubTypeEnum.DM);
    currentTran.setTranStageId(YARD_STAGE_ID);
    currentTran.setTranExchangeAreaId(EXCHANGE_AREA_A);

    clearingIsNeededTransaction = createTruckTransaction(2L, YARD_STAGE_ID, TranStatusEnum.OK);
    clearingIsNeededTransaction.setTranSeqNbr(1);
    clearingIsNeededTransaction.setTranSubType(TranSubTypeEnum.DM);
    clearingIsNeededTransaction.setTranExchangeAreaId(EXCHANGE_AREA_A);
    _testHolder.getTv().getTvdtlsTruckTrans().add(clearingIsNeededTransaction);

    assertTrue("Clearing is needed", _testObject.isClearingNeeded(_testHolder));
  }
  /**
   * Builds the object under test and the shared holder. The configuration is loaded between
   * startHibernateAtYard1111 and endHibernate, so only building it runs inside that session; the
   * rest of setUp and the tests run after endHibernate.
   */
  @Override
  protected void setUp() throws Exception {
    _testObject = new ClearExchangeLaneIfAllDone();
    _testHolder = new TransactionAndVisitHolder();
    startHibernateAtYard1111();
    CachedGateConfiguration gateConfig = getCachedGateConfiguration();
    endHibernate();
    CachedGateStage gateStage = gateConfig.getStage(YARD_STAGE_ID);
    _testHolder.setConfig(gateConfig);
    _testHolder.setStage(gateStage);

    // The same TruckTransaction object becomes both the holder's current transaction and the first
    // entry of the visit. Setters called on getTran() in a test therefore also change that entry
    // of the visit.
    TruckVisitDetails tvd = new TruckVisitDetails();
    TruckTransaction currentTran = createTruckTransaction(1L, LANE_STAGE_ID, TranStatusEnum.OK);
    tvd.getTvdtlsTruckTrans().add(currentTran);
    _testHolder.setTran(currentTran);
    _testHolder.setTv(tvd);
  }

  /**
   * Loads the XML file with XmlUtil and hands its root element to CachedGateConfigurationBuilder;
   * any exception from loading or building propagates out of setUp.
   */
  private CachedGateConfiguration getCachedGateConfiguration() throws Exception {
    Document configDoc = XmlUtil.load(TEST_GATE_CONFIG_FILENAME);
    Element configRoot = configDoc.getRootElement();
    return CachedGateConfigurationBuilder.build(configRoot);
  }

  /**
   * Creates the mock truck transaction.
   *
   * @param inGkey      the in gkey
   * @param inStageId   the in stage id
   * @param inStatus    the in status
   * @return the truck transaction
   */
  private TruckTransaction createTruckTransaction(Long inGkey, String inStageId, TranStatusEnum inStatus) {
    // Each transaction created here gets subtype RM and no sequence number or exchange area; tests
    // set those themselves where a case needs them.
    TruckTransaction tran = new TruckTransaction();
    tran.setTranGkey(inGkey);
    tran.setTranStageId(inStageId);
    tran.setTranStatus(inStatus);
    tran.setTranSubType(TranSubTypeEnum.RM);
    return tran;
  }
}
