/*
 * Tests the exchange-area statistics that MaintainAreaStats maintains. The test builds a gate with
 * default stages and exchange areas, then creates ten truck visits and submits one ingate
 * transaction each, splitting them between areas 1 and 2. It moves the visits between stages by
 * rewriting their next-stage ids, toggles trouble status, and cancels or closes transactions.
 * After each step it checks the staged and queued counts on each area. Every step opens and ends
 * its own Hibernate session, so each read sees the writes of the step before it; _gate and _config
 * are shared by all helpers.
 */
package com.talbero.road.business.adaptor.staging;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.BaseRoadTestCase;
import com.talbero.road.RoadField;
import com.talbero.road.business.adaptor.interchange.MaintainAreaStats;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;

import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class MaintainAreaStatsSaTestSuite extends BaseRoadTestCase {
    /**
     * Filled by createGate during setUp; the gate configuration is loaded only when this is
     * non-null.
     */
    protected Gate _gate;

    /**
     * Serves as the test prefix and, through GATE_ID, as the id of the gate the test creates or
     * reuses.
     */
    private static final String PREFIX                = "AREA-STATS";
    private static final String GATE_ID               = PREFIX;
    /**
     * Stage ids must match the stages in the gate configuration file; the test asserts that "yard"
     * is the exchange-area stage and that "staging-2" is the last staging stage before it.
     */
    private static final String STAGE_INGATE          = "ingate";
    private static final String STAGE_STAGING         = "staging";
    private static final String STAGE_INSPECTION      = "inspection";
    private static final String STAGE_STAGING2        = "staging-2";
    private static final String STAGE_YARD_ENTRY      = "yard-entry";
    private static final String STAGE_YARD = "yard";
    private static final String STAGE_AREA_EXIT       = "area-exit";
    private static final String STAGE_STAGING3        = "staging-3";
    private static final String STAGE_OUTGATE         = "outgate";
    /**
     * Created in setUp and passed on every truck visit and transaction, so the trucking company
     * must exist before any visit is created.
     */
    private static final String TRKC_ID               = "TRKC-AREA-STATS";

    /**
     * JUnit passes the name of the test method to run.
     */
    public MaintainAreaStatsSaTestSuite(String inS)
    {
        super(inS);
    }

    /**
     * Builds the suite by reflection from every public test method of this class.
     */
    public static Test suite()
    {
        return new TestSuite(MaintainAreaStatsSaTestSuite.class);
    }

    public static void main(String[] inArgs)
    {
        TestRunner.run(suite());
    }

    protected String getPrefix()
    {
        return PREFIX;
    }

    /**
     * Order matters: the session is started before scope ids are read and the gate is created, the
     * config is built from the gate, and the session is ended last; a BizFailure propagates
     * unchanged while any other exception fails the test with its stack.
     */
    protected void setUp()throws Exception
    {
        super.setUp();

        startHibernateWithUser(getUserContext());
        try
        {
            _scopeIds = getScopeCoordinateIds(ContextHelper.getThreadUserContext());

            createGate();
            if(_gate!= null)
            {
                _config = GateConfigFactory.getGateConfiguration(_gate, false, true);
            }
            
            //Create Trucking Company
            TruckingCompany.findOrCreateTruckingCompany(TRKC_ID);
        }
        catch (BizFailure bfe)
        {
            throw bfe;
        }
        catch (Exception e)
        {
            failOnException("", e);
        }
        endHibernate();
    }

    /**
     * Exchange areas 1 to 5 must exist because transactions reference them by id; the test places
     * trucks only in 1 and 2 and uses 3 as an area that must stay empty.
     */
    public void createGate()
    {
        RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        _gate = rtm.findOrCreateGateWithDefaultStages(GATE_ID, getGateConfigFilename());

        ExchangeArea.findOrCreate("1");
        ExchangeArea.findOrCreate("2");
        ExchangeArea.findOrCreate("3");
        ExchangeArea.findOrCreate("4");
        ExchangeArea.findOrCreate("5");
    }

    public void testCallupStages() throws BizViolation
    {
        // Keys 1 to 10 go through getTestKey, and each key yields a string id for the visit plus
        // one container id for its single transaction.
        int testKeyBase = 1;
        int keyCount = 10;
        long[] testKeys = new long[10];
        String[] testIds = new String[10];
        String[][] ctrIds = new String[10][1];
        for (int i = 0; i < 10; i++)
        {
            testKeys[i] = getTestKey(testKeyBase + i);
            testIds[i] = String.valueOf(testKeys[i]);
            ctrIds[i] = getCtrIds(testKeys[i], 1);
        }

        // Removes leftovers from earlier runs with the same keys, so the new visits and
        // transactions do not collide.
        for (int i = 0; i < 10; i++)
        {
            clearTransactionsAndUnits(testKeys[i], ctrIds[i]);
        }


        // tranGkeys[i][0] is filled by submitTransactionAtIngate and later used to cancel or close
        // the transactions of visits 0 and 3.
        Long[] tvdtlsGkeys = new Long[10];
        Long[][] tranGkeys = new Long[10][1];

        // Subclass that exposes protected MaintainAreaStats lookups, so the stage layout can be
        // checked before any counts.
        final MaintainAreaStatsTester statsTester = new MaintainAreaStatsTester();

        List<CachedGateStage> callupStages = _config.getCallupStages();
        assertEquals("# of callup stages", 3, callupStages.size());
        CachedGateStage xchareaStage = statsTester.getXchareaStage();
        assertNotNull("Exchange Area Stage is null", xchareaStage);
        assertEquals("Exchange Area Stage", STAGE_YARD, xchareaStage.getId());
        CachedGateStage lastStageBeforeArea = statsTester.getLastStagingStageBeforeXcharea(xchareaStage);
        assertNotNull("Last staging stage before area", lastStageBeforeArea);
        assertEquals("Last staging stage before area", STAGE_STAGING2, lastStageBeforeArea.getId());

        // Clears every active visit in the facility so that the area counts reflect only this
        // test's ten trucks.
        startHibernateAtYard1111();
        //== clear any other active truck visits in the 1111 facility.
        final DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitDetails");
        dq.addDqPredicate(PredicateFactory.in(RoadField.TVDTLS_STATUS, TruckVisitDetails.ACTIVE_STATUSES));
        dq.addDqPredicate(PredicateFactory.eq(RoadCompoundField.TVDTLS_CV_FACILITY, ContextHelper.getThreadFacility().getFcyGkey()));
        for (final Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(dq))
        {
            final TruckVisitDetails tvdtls = (TruckVisitDetails) o;
            clearTruckVisit(tvdtls);
        }
        endHibernate();

        try
        {
            //==============================================================================
            //start up new truck visits and submit their transactions. trucks go to first
            //available staging stage.
            RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
            startHibernateAtYard1111();
            // All visits are created in one session at the ingate stage, with the test id filling
            // several identifier slots; only the gkeys are kept because later steps reload visits
            // in fresh sessions.
            for (int i = 0; i < 10; i++)
            {
                TruckVisitDetails tvdtls = roadMgr.createTruckVisit(
                        _gate.getGateId(), STAGE_INGATE,
                        null, null, null, testIds[i],
                        (String) null, testIds[i],
                        TRKC_ID, null, null, null,
                        null, testIds[i], null, GateClientTypeEnum.CLERK,
                        null);
                tvdtlsGkeys[i] = tvdtls.getCvdGkey();
            }
            endHibernate();

            // Visits 0 to 5 go to area 1 and visits 6 to 9 to area 2; each submission must route
            // the truck to the first staging stage.
            for (int i = 0; i < tvdtlsGkeys.length; i++)
            {
                if (i < 6)
                {
                    submitTransactionAtIngate(testKeys[i], tvdtlsGkeys[i], "1", ctrIds[i], tranGkeys[i], 0, STAGE_STAGING);
                }
                else
                {
                    submitTransactionAtIngate(testKeys[i], tvdtlsGkeys[i], "2", ctrIds[i], tranGkeys[i], 0, STAGE_STAGING);
                }
            }
            startHibernateAtYard1111();
            // Confirms that the area chosen on the transaction was copied to the visit as its next
            // exchange area.
            for (int i = 0; i < tvdtlsGkeys.length; i++)
            {
                TruckVisitDetails tvdtls = assertActiveTruckVisit(tvdtlsGkeys[i]);
                String nextAreaId;
                if (i < 6)
                {
                    nextAreaId = "1";
                }
                else
                {
                    nextAreaId = "2";
                }
                assertEquals("Next Exchange Area", nextAreaId, tvdtls.getTvdtlsNextExchangeAreaId());
            }
            endHibernate();



            //== check the counts are right.
            checkAreaStats(true, 6, null, 4, null);

            //== move two trucks in each via callup to inspection, leaving 4 in staging.
            moveToStage(tvdtlsGkeys[0], STAGE_INSPECTION);
            moveToStage(tvdtlsGkeys[1], STAGE_INSPECTION);
            moveToStage(tvdtlsGkeys[2], STAGE_STAGING2);
            moveToStage(tvdtlsGkeys[3], STAGE_STAGING2);

            //== set up additional trucks in staging and queue
            moveToStage(tvdtlsGkeys[6], STAGE_STAGING);
            moveToStage(tvdtlsGkeys[7], STAGE_STAGING);
            moveToStage(tvdtlsGkeys[8], STAGE_STAGING2);
            moveToStage(tvdtlsGkeys[9], STAGE_STAGING2);

            checkAreaStats(true, 6, null, 4, null);

            //== move 2 trucks from each area into their staging area, one delayed and one not
            moveToStage(tvdtlsGkeys[0], STAGE_YARD_ENTRY);
            moveToStage(tvdtlsGkeys[1], STAGE_YARD);

            moveToStage(tvdtlsGkeys[2], STAGE_STAGING2);
            moveToStage(tvdtlsGkeys[3], STAGE_STAGING2);


            //== take a couple from staging back to callup to simulate turn back/alternate area.
            moveToStage(tvdtlsGkeys[4], STAGE_STAGING);
            moveToStage(tvdtlsGkeys[5], STAGE_STAGING);

            moveToStage(tvdtlsGkeys[6], STAGE_YARD_ENTRY);
            moveToStage(tvdtlsGkeys[7], STAGE_STAGING);

            //== move two more from staging area one into the yard and another into the queue.
            moveToStage(tvdtlsGkeys[8], STAGE_YARD_ENTRY);
            moveToStage(tvdtlsGkeys[9], STAGE_YARD_ENTRY);

            // Yard-entry and yard count as queued. Area 1 has 0 and 1 queued and 2 to 5 staged,
            // giving 4/2. Area 2 has 7 staged and 6, 8 and 9 queued, giving 1/3.
            checkAreaStats(true, 4, 2, 1, 3);

            //== trouble a truck
            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = TruckVisitDetails.findTVActiveByGkey(tvdtlsGkeys[3]);
            tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.TROUBLE);
            endHibernate();

            checkAreaStats(true, 3, 2, 1, 3);

            moveToStage(tvdtlsGkeys[0], STAGE_YARD_ENTRY);
            moveToStage(tvdtlsGkeys[1], STAGE_STAGING3);
            moveToStage(tvdtlsGkeys[2], STAGE_OUTGATE);

            //== take a couple from staging back to callup to simulate turn back/alternate area.
            moveToStage(tvdtlsGkeys[3], STAGE_STAGING2);
            moveToStage(tvdtlsGkeys[4], STAGE_STAGING);
            moveToStage(tvdtlsGkeys[5], STAGE_STAGING);

            moveToStage(tvdtlsGkeys[6], STAGE_STAGING3);
            moveToStage(tvdtlsGkeys[7], STAGE_STAGING);

            //== move two more from staging area one into the yard and another into the queue.
            moveToStage(tvdtlsGkeys[8], STAGE_OUTGATE);
            moveToStage(tvdtlsGkeys[9], STAGE_YARD);

            // Staging-3 and outgate count as neither staged nor queued. Area 1 has 4 and 5 staged
            // (3 is still in trouble) and 0 queued, giving 2/1. Area 2 has 7 staged and 9 in the
            // yard queue, giving 1/1.
            checkAreaStats(true, 2, 1, 1, 1);

            //== untrouble truck

            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls1 = TruckVisitDetails.findTVActiveByGkey(tvdtlsGkeys[3]);
            tvdtls1.setTvdtlsStatus(TruckVisitStatusEnum.OK);
            endHibernate();

            checkAreaStats(true, 3, 1, 1, 1);


            //== cancel one transaction and close another
            startHibernateWithUser(getUserContext());
            TruckTransaction tran0 = TruckTransaction.loadByGkey(tranGkeys[0][0]);
            tran0.cancelTransaction();
            TruckTransaction tran3 = TruckTransaction.loadByGkey(tranGkeys[3][0]);
            tran3.close();
            endHibernate();

            checkAreaStats(false, 2, null, 1, 1);           
        }
        finally
        {
            // Runs even when an assertion fails, so later runs start without these transactions
            // and units.
            for(int i = 0; i < 10; i++)
            {
                clearTransactionsAndUnits(testKeys[i], ctrIds[i]);
            }
        }
    }

    /**
     * A non-static inner class, so it can read the test's _config; it raises protected
     * MaintainAreaStats methods to public and passes the config in for the caller.
     */
    private class MaintainAreaStatsTester extends MaintainAreaStats
    {
        public CachedGateStage getXchareaStage()
        {
            return super.getXchareaStage(_config);
        }

        public CachedGateStage getLastStagingStageBeforeXcharea(CachedGateStage inXchareaStage)
        {
            return super.getLastStagingStageBeforeXcharea(_config, inXchareaStage);
        }

        /**
         * Only delegates to the superclass, but the public override makes the method callable from
         * the test.
         */
        @Override
        public Map<Gate, Set<TruckVisitDetails>> getOtherTrucksInYard(TruckVisitDetails inTvdtls)
        {
            return super.getOtherTrucksInYard(inTvdtls);
        }
    }

    /**
     * Sets the next stage on the visit and on every active transaction in the same session; it
     * does not run any gate workflow, so the new position is seen only when the stats are
     * recalculated.
     */
    private void moveToStage(Long inTvdtlsGkey, String inStageId)
    {
        startHibernateWithUser(getUserContext());
        final TruckVisitDetails tvdtls = TruckVisitDetails.findTVActiveByGkey(inTvdtlsGkey);
        for (final TruckTransaction tran : tvdtls.getActiveTransactions())
        {
            tran.setTranNextStageId(inStageId);
        }
        tvdtls.setTvdtlsNextStageId(inStageId);
        endHibernate();
    }

    /**
     * When inRecalculate is set, the stats are rebuilt in a separate session before the read. A
     * null expected count means the area field itself must be null. Area 3 never receives trucks,
     * so both of its counts must always be null.
     */
    private void checkAreaStats(boolean inRecalculate, Integer inXch1StagingCount, Integer inXch1QueueCount,
                                Integer inXch2StagingCount, Integer inXch2QueueCount)
    {
        if (inRecalculate)
        {
            startHibernateWithUser(getUserContext());
            new MaintainAreaStats().execute(_config);
            endHibernate();
        }

        startHibernateWithUser(getUserContext());
        ExchangeArea xch1 = ExchangeArea.findById("1");
        ExchangeArea xch2 = ExchangeArea.findById("2");
        ExchangeArea xch3 = ExchangeArea.findById("3");

        assertEquals("Trucks in staging for 1", inXch1StagingCount, xch1.getXchareaTrucksStaged());
        assertEquals("Trucks in staging for 2", inXch2StagingCount, xch2.getXchareaTrucksStaged());
        assertNull("Trucks in staging for 3", xch3.getXchareaTrucksStaged());

        assertEquals("Trucks in queue for 1", inXch1QueueCount, xch1.getXchareaTrucksQueued());
        assertEquals("Trucks in queue for 2", inXch2QueueCount, xch2.getXchareaTrucksQueued());
        assertNull("Trucks in queue for 3", xch3.getXchareaTrucksQueued());
        endHibernate();
    }

    /**
     * Submits a new transaction at the ingate stage as an autogate client and asserts that it is
     * OK and routed to inNextStageId. inIdx picks the container, sets the sequence number to
     * inIdx+1, and chooses the slot of inTranGkeys that receives the new gkey.
     */
    private void submitTransactionAtIngate(Long inTestKey, Long inTvdtlsGkey, String inExchangeAreaId,
                                           String[] inCtrIds, Long[] inTranGkeys, int inIdx, String inNextStageId)
        throws BizViolation
    {
        startHibernateAtYard1111();
        final int tranIdx = 0;
        RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
        CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(_gate, false, true);
        CachedGateStage stage = config.getStage(STAGE_INGATE);

        TruckVisitDetails tvdtls = TruckVisitDetails.findTVActiveByGkey(inTvdtlsGkey);
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RoadField.TRAN_CTR_NBR, inCtrIds[inIdx]);
        fcs.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#" + String.valueOf(inTestKey));
        fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, "RM");
        fcs.setFieldChange(RoadField.TRAN_TRKC_ID, TRKC_ID);
        fcs.setFieldChange(RoadField.TRAN_TRUCK_VISIT, inTvdtlsGkey);
        fcs.setFieldChange(RoadField.TRAN_EXCHANGE_AREA_ID, inExchangeAreaId);
        fcs.setFieldChange(RoadField.TRAN_SEQ_NBR, inIdx + 1);

        TruckTransaction tran = roadMgr.submitTransaction(_gate, stage, tvdtls, false,
                                                          fcs, null, null,
                                                          (TruckActionsHolder) null, GateClientTypeEnum.AUTOGATE, null);
        assertTransactionOK(tran);
        assertEquals("Transaction Next Stage", inNextStageId, tran.getTranNextStageId());

        inTranGkeys[inIdx] = tran.getTranGkey();
        endHibernate();
    }

    /**
     * Resubmits each given transaction in turn, with the same expected stage and messages for all
     * of them.
     */
    private void submitTransactions(Long inTvdtlsGkey, Long[] inTranGkeys, String inStageId, String inNextStageId,
                                    PropertyKey[] inExpectedMsgs, MessageLevel[] inMsgLevels)
        throws BizViolation
    {
        for (Long tranGkey : inTranGkeys)
        {
            submitTransaction(inTvdtlsGkey, tranGkey, inStageId, inNextStageId, inExpectedMsgs, inMsgLevels);
        }
    }

    /**
     * Resubmits an existing transaction by gkey at inStageId, then reloads it to check its
     * persisted state. The message count is checked only when inExpectedMsgs is non-null, and
     * inMsgLevels is read in step with it, so it must be at least as long.
     */
    private void submitTransaction(Long inTvdtlsGkey, Long inTranGkey, String inStageId, String inNextStageId,
                                   PropertyKey[] inExpectedMsgs, MessageLevel[] inMsgLevels)
        throws BizViolation
    {
        startHibernateAtYard1111();
        RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
        CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(_gate, false, true);
        CachedGateStage stage = config.getStage(inStageId);

        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RoadField.TRAN_GKEY, inTranGkey);

        TruckTransaction tran = roadMgr.submitTransaction(_gate, stage,
                                                          TruckVisitDetails.findTruckVisitByGkey(inTvdtlsGkey), false,
                                                          fcs, null, null,
                                                          (TruckActionsHolder) null, GateClientTypeEnum.AUTOGATE, null);
        tran = TruckTransaction.loadByGkey(inTranGkey);
        assertTransactionOK(tran);
        assertEquals("Transaction Next Stage", inNextStageId, tran.getTranNextStageId());
        MessageCollector mc = RoadBizUtil.getMessageCollector();
        if (inExpectedMsgs != null)
        {
            assertEquals("Message Count", inExpectedMsgs.length, mc.getMessageCount());
        }
        logMessages();
        if (inExpectedMsgs != null)
        {
            for (int i = 0; i < inExpectedMsgs.length; i++)
            {
                assertHasMessage(mc, inExpectedMsgs[i], inMsgLevels[i]);
            }
        }
        endHibernate();
    }
    private static final Logger LOGGER = Logger.getLogger(MaintainAreaStatsSaTestSuite.class);
    /**
     * Forces INFO so that the message keys are logged whatever level is configured, then restores
     * the previous level in finally; a level that was unset comes back as null, and the logger
     * inherits again.
     */
    protected void logMessages()
    {
        Level logLevel = LOGGER.getLevel();
        try
        {
            LOGGER.setLevel(Level.INFO);
            for (UserMessage um : RoadBizUtil.getMessageCollector().getMessages())
            {
                LOGGER.info(um.getMessageKey().getKey());
            }
        }
        finally
        {
            LOGGER.setLevel(logLevel);
        }
    }

}
