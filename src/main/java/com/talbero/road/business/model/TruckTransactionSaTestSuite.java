/*
 * Integration test for TruckTransaction.findLatestTruckTransactionByCtrNbr, run against live
 * persistence sessions. setUp builds a yard-scoped context for a test user and stores three road
 * config settings at operator scope; tearDown clears the same three settings. The inner fixture
 * class first deletes earlier data for its container numbers. It then creates one transaction for
 * every pairing of truck visit status and transaction status, in each of three container-number
 * shapes, and keys each by a case id. Each check recreates one case so that it is the newest, runs
 * the finder with the given status filters and compares the case id of the result.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.N4EntityScoper;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.business.api.IConfigSettingUtils;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Some testing for the TruckTransaction model
 */
public class TruckTransactionSaTestSuite extends BaseArgoTestCase {
    /**
     * Config provider bean looked up in setUp; configSettings writes through it, so it must be
     * assigned before that call.
     */
    protected ConfigProvider _cp;

    /**
     * Yard-scoped user context for every session this suite opens; setUp assigns it before
     * configSettings, which needs it.
     */
    private UserContext _user;

    /**
     * Base for test keys; the only test uses base plus one, 1701, which seeds the container
     * numbers, gate id and transaction counter of its fixture.
     */
    private static final int TEST_KEY_BASE = 1700;

    private static final String PREFIX = "TT";

    public TruckTransactionSaTestSuite(String inS) {
        super(inS);
    }

    public static Test suite() {
        return new TestSuite(TruckTransactionSaTestSuite.class);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        _user = getAdminUserContextAtYrd1111();
        _cp = (ConfigProvider) Roastery.getBean("configProvider");
        // Runs only after _user and _cp are assigned, because configSettings reads both.
        configSettings();
        LogUtils.setFrameworkLogLevel(Level.WARN);
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        LogUtils.setFrameworkLogLevel(Level.ERROR);
        // Clears exactly the three settings configSettings stored, so the next test starts without
        // them.
        IConfigSettingUtils.clearConfigSettings(new PersistenceTemplate(_user), new Config[] {
                RoadConfig.ACTIVE_TRUCK_VISIT,
                RoadConfig.AUTO_CANCEL_TRUCK_VISIT,
                RoadConfig.TRUCK_ID_IS_UNIQUE
        });
    }

    public void testFindLatestTransactionsByCtrNbr() {
        int testKey = TEST_KEY_BASE+1;
        // Builds the whole fixture up front, with three transactions per status pair, all for
        // container TTU1701.1. Each check below makes its first argument the newest transaction
        // before querying. A case id is the visit status key, the transaction status key and NBR,
        // ASSIGNED or OTHER, joined by colons.
        FindLatestTransactionsByCtrNbrTest test = new FindLatestTransactionsByCtrNbrTest(TEST_KEY_BASE+1);
        // Valid transactions may be considered, or only completed ones
        test.checkLatestTransaction("OK:OK:ASSIGNED", TruckVisitDetails.ACTIVE_STATUSES, TruckTransaction.ACTIVE_STATUSES, "OK:OK:ASSIGNED");
        // If definitely assigned
        test.checkLatestTransaction("OK:OK:NBR", TruckVisitDetails.ACTIVE_STATUSES, TruckTransaction.ACTIVE_STATUSES, "OK:OK:NBR");
        // Definitely-assigned is preferred to another newer
        test.checkLatestTransaction("OK:OK:OTHER", TruckVisitDetails.ACTIVE_STATUSES, TruckTransaction.ACTIVE_STATUSES, "OK:OK:NBR");
        // Other is ignored
        test.checkLatestTransaction("OK:OK:ASSIGNED", TruckVisitDetails.ACTIVE_STATUSES, TruckTransaction.ACTIVE_STATUSES, "OK:OK:ASSIGNED");
        // Even though the Definitely Assigned by TV status is in a closed visit
        test.checkLatestTransaction("CLOSED:OK:NBR", TruckVisitDetails.ACTIVE_STATUSES, TruckTransaction.ACTIVE_STATUSES, "OK:OK:ASSIGNED");
        // But both are in active visits
        test.checkLatestTransaction("TROUBLE:TROUBLE:NBR", TruckVisitDetails.ACTIVE_STATUSES, TruckTransaction.ACTIVE_STATUSES, "TROUBLE:TROUBLE:NBR");
        // This is going to compare 2 transactions in ACTIVE visits, the one having a COMPLETE status but this is active for a TRAN status in ACTIVE
        test.checkLatestTransaction("COMPLETE:COMPLETE:NBR", TruckVisitDetails.ACTIVE_STATUSES, TruckTransaction.ACTIVE_STATUSES, "TROUBLE:TROUBLE:NBR");
        // Only Completed TV+Transaction pairs considered
        test.checkLatestTransaction("COMPLETE:COMPLETE:NBR", TruckVisitDetails.ACTIVE_COMPLETE_STATUSES, TruckTransaction.ACTIVE_COMPLETE_STATUSES, "COMPLETE:COMPLETE:NBR");
    }

    /**
     * Fixture for one test key: owns the case-id-to-transaction map and a running counter, so
     * every visit and transaction it creates gets a fresh number.
     */
    private class FindLatestTransactionsByCtrNbrTest {
        private FindLatestTransactionsByCtrNbrTest(int inTestKey) {
            // For key 1701 this gives case container TTU1701.1, OTHER container TTU1701.2 and a
            // counter starting at 1701000, so the first record created is numbered 1701001.
            _testId = String.valueOf(inTestKey);
            _ctrNbr = "TTU" + _testId + ".1";
            _otherCtrNbr = "TTU" + _testId + ".2";
            _tranCtr = inTestKey*1000;

            // Delete existing CONT
            startHibernateWithUser(_user);
            // Cleanup runs in its own session and removes transactions carrying the case container
            // as either number, so leftovers from an earlier run cannot be returned by the
            // latest-transaction query.
            DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction").addDqPredicate(PredicateFactory.eq(RoadField.TRAN_CTR_NBR, _ctrNbr));
            for (TruckTransaction tran : (List<TruckTransaction>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
                Roastery.getHibernateApi().delete(tran);
            }
            dq = QueryUtils.createDomainQuery("TruckTransaction").addDqPredicate(PredicateFactory.eq(RoadField.TRAN_CTR_NBR_ASSIGNED, _ctrNbr));
            for (TruckTransaction tran : (List<TruckTransaction>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
                Roastery.getHibernateApi().delete(tran);
            }
            // Visits are matched by license prefix testId plus 0, here 17010%; counter values from
            // 1701001 onward, passed to createTestVisit as strings, begin with those same digits.
            dq = QueryUtils.createDomainQuery("TruckVisitDetails").addDqPredicate(PredicateFactory.like(RoadField.TVDTLS_TRUCK_LICENSE_NBR, _testId + "0%"));
            for (TruckVisitDetails tvdtls : (List<TruckVisitDetails>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
                Roastery.getHibernateApi().delete(tvdtls);
            }
            // One gate is shared by every visit created below.
            Gate gate = Gate.findOrCreateGateById(_testId, _testId, null);
            endHibernate();

            // Fixture creation starts a second session once the cleanup session has ended.
            startHibernateWithUser(_user);
            // Main transactions
            for (TruckVisitStatusEnum tvStatus : (List<TruckVisitStatusEnum>) TruckVisitStatusEnum.getEnumList()) {
                for (TranStatusEnum tranStatus : (List<TranStatusEnum>) TranStatusEnum.getEnumList()) {
                    // Populate a TV+Tran and save for transaction case ID
                    _tranCtr++;
                    // NBR case: only the plain container number is set on the transaction.
                    TruckVisitDetails tvdtls = TruckVisitDetails.createTestVisit(String.valueOf(_tranCtr), gate);
                    tvdtls.setTvdtlsStatus(tvStatus);
                    TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.UK, _tranCtr);
                    tran.setTranStatus(tranStatus);
                    tran.setTranCtrNbr(_ctrNbr);
                    _transactions.put(getTranCaseId(tran), tran);
                    // Flushing each record and pausing a millisecond gives the transactions
                    // distinct create times in creation order.
                    flushAndSleep1();

                    // Create TV+Tran+TranCtrAssigned
                    _tranCtr++;
                    // ASSIGNED case: only the assigned number is set, so getTranCaseId sees a
                    // blank plain number.
                    TruckVisitDetails tvdtls1 = TruckVisitDetails.createTestVisit(String.valueOf(_tranCtr), gate);
                    tvdtls1.setTvdtlsStatus(tvStatus);
                    TruckTransaction tran1 = TruckTransaction.create(tvdtls1, TranSubTypeEnum.UK, _tranCtr);
                    tran1.setTranStatus(tranStatus);
                    tran1.setTranCtrNbrAssigned(_ctrNbr);
                    _transactions.put(getTranCaseId(tran1), tran1);
                    flushAndSleep1();

                    // Lastly create TV+Tran+TranCtrAssigned+TranCtrNbr
                    _tranCtr++;
                    // OTHER case: the assigned number is the case container but the plain number
                    // is TTU1701.2, which getTranCaseId classifies as OTHER.
                    TruckVisitDetails tvdtls2 = TruckVisitDetails.createTestVisit(String.valueOf(_tranCtr), gate);
                    tvdtls2.setTvdtlsStatus(tvStatus);
                    TruckTransaction tran2 = TruckTransaction.create(tvdtls2, TranSubTypeEnum.UK, _tranCtr);
                    tran2.setTranStatus(tranStatus);
                    tran2.setTranCtrNbrAssigned(_ctrNbr);
                    tran2.setTranCtrNbr(_otherCtrNbr);
                    _transactions.put(getTranCaseId(tran2), tran2);
                    flushAndSleep1();
                }
            }
            endHibernate();
        }

        /**
         * inCaseId must be a key in the map, since makeLatest reads its transaction. The finder
         * runs in a fresh session after makeLatest has persisted the recreated row. For example,
         * after OK:OK:OTHER is made newest, the expected result is still OK:OK:NBR.
         */
        public void checkLatestTransaction(String inCaseId, TruckVisitStatusEnum[] inTvStatuses, TranStatusEnum[] inTranStatuses, String inExpectedLatestId) {
            // Move desired case to latest
            makeLatest(inCaseId);

            startHibernateWithUser(_user);
            TruckTransaction foundLatestTran = TruckTransaction.findLatestTruckTransactionByCtrNbr(_ctrNbr, inTvStatuses, inTranStatuses);
            assertEquals("Transaction", inExpectedLatestId, getTranCaseId(foundLatestTran));
            endHibernate();
        }

        /**
         * Checks the plain number first: a transaction whose plain number is the case container is
         * NBR even if its assigned number also matches. ASSIGNED needs the assigned number to
         * match and the plain number blank. Anything else, such as assigned TTU1701.1 with plain
         * TTU1701.2, is OTHER.
         */
        private String getTranCaseId(TruckTransaction inTran) {
            StringBuilder caseId = new StringBuilder("");
            caseId.append(inTran.getTranTruckVisit().getTvdtlsStatus().getKey()).append(":");
            caseId.append(inTran.getTranStatus().getKey()).append(":");
            if (_ctrNbr.equals(inTran.getTranCtrNbr())) {
                caseId.append("NBR");
            }
            else if (_ctrNbr.equals(inTran.getTranCtrNbrAssigned()) && StringUtils.isBlank(inTran.getTranCtrNbr())) {
                caseId.append("ASSIGNED");
            }
            else {
                caseId.append("OTHER");
            }
            return caseId.toString();
        }

        // Transaction-cases may used different order for identical attributes; the N4 model uses create-time to sort
        private TruckTransaction makeLatest(String inCaseId) {
            // Wait so the recreated transaction gets a later create timestamp
            try {
                // Two seconds far exceeds the one-millisecond spacing of the fixture, so the
                // recreated row is newer than every other case.
                Thread.sleep(2000);
            }
            catch (InterruptedException inte) {
                LOGGER.error(inte);
            }

            startHibernateWithUser(_user);
            // Its attributes are copied before the delete; the visit object is reused in the next
            // session.
            TruckTransaction tran = _transactions.get(inCaseId);

            // Recreate entity with desired order
            TranStatusEnum tranStatus = tran.getTranStatus();
            String ctrNbr = tran.getTranCtrNbr();
            String ctrNbrAssigned = tran.getTranCtrNbrAssigned();
            // The result is discarded; the call only touches the visit's gate while this session
            // is still open.
            tran.getTranTruckVisit().getTvdtlsGate();
            TruckVisitDetails tvdtls = tran.getTranTruckVisit();
            TranSubTypeEnum subType = tran.getTranSubType();
            Roastery.getHibernateApi().delete(tran);
            endHibernate();

            startHibernateWithUser(_user);
            _tranCtr++;
            // The new transaction takes the next counter value and the same visit, subtype, status
            // and both container numbers, so its case id equals inCaseId.
            TruckTransaction newTran = TruckTransaction.create(tvdtls, subType, _tranCtr);
            newTran.setTranStatus(tranStatus);
            newTran.setTranCtrNbr(ctrNbr);
            newTran.setTranCtrNbrAssigned(ctrNbrAssigned);
            endHibernate();  // persist

            // Store new tran case
            _transactions.put(getTranCaseId(newTran), newTran);
            try {
                Thread.sleep(1);
            }
            catch (InterruptedException inte) {
                LOGGER.error(inte);
            }
            return newTran;
        }


        private void flushAndSleep1() {
            // Writes the pending entities of the current session before the next record is built.
            Roastery.getHibernateApi().flush();
            try {
                Thread.sleep(1);
            }
            catch (InterruptedException inte) {
                LOGGER.error(inte);
            }
        }

        /**
         * Keyed by case id: one entry per status pair and shape, with entries replaced by
         * makeLatest.
         */
        private Map<String, TruckTransaction> _transactions = new HashMap<String, TruckTransaction>();
        private String _ctrNbr;
        private String _otherCtrNbr;
        private String _testId;
        /**
         * Running number for created visits and transactions; it is incremented before each use.
         */
        private long _tranCtr;
    }

    @Override
    public UserContext getAdminUserContextAtYrd1111() {
        initializeTestScopes();
        startHibernateWithGlobalUser();
        ArgoUser user = ArgoUser.findOrCreateArgoUser("roadtest", "roadtest", "road", "test");
        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        N4EntityScoper scoper = (N4EntityScoper)Roastery.getBeanFactory().getBean("entityScoper");
        ScopeCoordinates scopeCoordinates = scoper.getScopeCoordinates(ScopeEnum.YARD, getYrd1111().getYrdGkey());
        UserContext userContext = contextProvider.createUserContext(user.getBuserGkey(), "roadtest", scopeCoordinates);
        endHibernate();
        return userContext;
    }

    /**
     * Stores an active-visit value of 360, auto cancel off and unique truck ids on, all at
     * operator scope for getOpr1. Any exception fails the test with its stack trace.
     */
    protected void configSettings() {
        startHibernateWithUser(_user);

        try {
            _cp.persistConfigSetting(_user, RoadConfig.ACTIVE_TRUCK_VISIT, 360, ArgoScope.OPERATOR, getOpr1().getOprGkey());
            _cp.persistConfigSetting(_user, RoadConfig.AUTO_CANCEL_TRUCK_VISIT, false, ArgoScope.OPERATOR, getOpr1().getOprGkey());
            _cp.persistConfigSetting(_user, RoadConfig.TRUCK_ID_IS_UNIQUE, true, ArgoScope.OPERATOR, getOpr1().getOprGkey());
        }
        catch (Exception e) {
            fail(ExceptionUtils.getStackTrace(e));
        }
        endHibernate();
    }

    /**
     * Logs interrupted sleeps in the fixture.
     */
    private static final Logger LOGGER = Logger.getLogger(TruckTransactionSaTestSuite.class);

}
