/*
 * Base test case for the main-gate scenarios. It loads a gate configuration and SNX documents from
 * classpath resources, strips custom code from customized tasks, and caches the resulting gate in
 * _maherGate. The inner builders then create truck visits and submit RM transactions through
 * RoadManager inside persistence callbacks. Fluent setters collect FieldChanges, and save() or
 * proceedToNextStage() submit them. A BizViolation is not rethrown: it is registered on the
 * message collector bound to the transaction, so tests read outcomes from getResponse() rather
 * than from exceptions. A truck visit must exist before a TestRM or TestRmIbInsp is built, because
 * their constructors read its key.
 */
package com.talbero.road.business;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateBizTask;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateStageTranType;
import com.talbero.road.business.model.GateStageTruckVisitType;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;
import com.talbero.road.portal.configuration.GateTasksMasterConfiguration;
import com.talbero.services.business.event.EventFieldChange;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses inherit the gate setup run in setUp plus helpers that build MAH/NYK reference data,
 * truck visits and transactions at yard 1111.
 */
@SuppressWarnings("unchecked")
public class BaseMaherTaskTestCase extends AbstractRoadBusinessTasksTestCase {

    /**
     * Null until the first getMaherMainGate call. It is then reassigned on every reload, including
     * inside AbstractTranType.save, so all builders share whichever gate instance was read last.
     */
    private Gate _maherGate;
    /**
     * Classpath resource names read by loadFileAsStringFromClasspath and importSnxFromFile during
     * the first gate setup.
     */
    private static final String MAHER_SNX_DOC_TYPES = "snxMatsonDocTypes.xml";
    private static final String MAHER_MAIN_GATE_CONFIG = "MAHER-MainGate.xml";
    private static final String MAHER_SNX_GATE = "snxMaherGate.xml";
    /**
     * Gate id used by Gate.findGateById after the gate SNX import, and by the GateConfigFactory
     * lookups in AbstractTranType.
     */
    private static final String MAHER_MAIN_GATE_ID = "MAIN-GATE";

    /**
     * Used both as a scoped business unit id with the LINEOP role and as a line operator id.
     */
    protected static final String MAH = "MAH";
    protected static final String NYK = "NYK";

    public BaseMaherTaskTestCase(String inS) {
        super(inS);
    }

    /**
     * Runs the gate setup before every test; after the first call on this instance,
     * getMaherMainGate only reloads the cached gate.
     */
    protected void setUp() throws Exception {
        super.setUp();
        getMaherMainGate();
    }

    protected Gate getMaherMainGate() {
        // once set up, only reload the cached gate
        if (_maherGate != null) {
            // Loads a fresh instance by key through _hibernateApi instead of reusing the object
            // read in an earlier, already ended session. This path opens no session of its own,
            // unlike the first-call path below.
            _maherGate = (Gate) _hibernateApi.load(Gate.class, _maherGate.getGateGkey());
            return _maherGate;
        }

        // First call only: configuration creation, the doc-type import and task stripping all run
        // in one transaction from sessionForYard1111.
        final PersistenceTemplate callScope = sessionForYard1111();

        callScope.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Built from the XML text of the classpath resource; the returned configuration is
                // the one whose tasks are stripped below.
                GateConfiguration cfg = GateConfiguration.createOrUpdateGateConfiguration(
                    loadFileAsStringFromClasspath(MAHER_MAIN_GATE_CONFIG));
                importSnxFromFile(MAHER_SNX_DOC_TYPES, getTestUserContextAtYrd1111());

                // strip custom code from customized tasks so the stock task implementations run
                Set stages = cfg.getActiveStages();
                // Limits the change marker to the first customized task found, rather than one
                // call per task. Tasks that are not customized are left untouched.
                boolean cfgChanged = false;
                for (Object stageObj : stages) {
                    GateConfigStage stage = (GateConfigStage) stageObj;
                    Set tranTypes = stage.getActiveTransactionTypes();
                    for (Object tranTypeObj : tranTypes) {
                        GateStageTranType tranType = (GateStageTranType) tranTypeObj;
                        Set tasks = tranType.getBasetypeBizTasks();
                        for (Object taskObj : tasks) {
                            GateBizTask task = (GateBizTask) taskObj;
                            if (task.gatetaskIsCustomized()) {
                                task.setBiztaskCustomCode(null);
                                if (!cfgChanged) {
                                    cfg.markChanged();
                                    cfgChanged = true;
                                }
                            }
                        }
                    }

                    // Reset before each stage's truck-visit tasks, so setGateConfigChanged runs on
                    // the first customized truck-visit task of every stage. The flag's value then
                    // carries into the next stage's transaction-type loop. Example: two stages,
                    // each with one customized transaction task and one customized truck-visit
                    // task. Stage 1 calls markChanged and then setGateConfigChanged. Stage 2 skips
                    // markChanged because the flag is still true, and then calls
                    // setGateConfigChanged again.
                    cfgChanged = false;
                    // Dereferenced without a null check, so every active stage is expected to have
                    // a truck-visit configuration.
                    GateStageTruckVisitType tvStage = stage.getStageTruckVisitConfiguration();
                    Set tasks = tvStage.getBasetypeBizTasks();
                    for (Object taskObj : tasks) {
                        GateBizTask task = (GateBizTask) taskObj;
                        if (task.gatetaskIsCustomized()) {
                            task.setBiztaskCustomCode(null);
                            if (!cfgChanged) {
                                cfg.setGateConfigChanged(RoadBizUtil.getDate());
                                cfgChanged = true;
                            }
                        }
                    }
                }
            }
        });

        // Runs after the configuration transaction has finished. The gate lookup and the exchange
        // area setup then happen in a separate session, opened here and ended before returning.
        importSnxFromFile(MAHER_SNX_GATE, getTestUserContextAtYrd1111());
        startHibernateAtYard1111();
        _maherGate = Gate.findGateById(MAHER_MAIN_GATE_ID);

        // Creates or reuses area MMGEX and links lanes MMGEX1 and MMGEX2 to it, inside the same
        // session that read the gate.
        ExchangeArea xcharea = ExchangeArea.findOrCreate("MMGEX");
        ExchangeLane.findOrCreate("MMGEX1", xcharea);
        ExchangeLane.findOrCreate("MMGEX2", xcharea);

        // The returned gate was read in the session that ends here. This is why later calls reload
        // it by key, here and in AbstractTranType.save.
        endHibernate();
        return _maherGate;
    }

    /**
     * Returns a BzU record hold NYK. Creates one new one if does not exist.
     *
     * @return Returns a BzU record hold NYK.
     */
    @Nullable
    protected ScopedBizUnit getNykBizUnit() {
        return findOrCreateTestScopedBizUnit(NYK, BizRoleEnum.LINEOP);
    }

    /**
     * Finds the NYK line operator, creating it if it does not exist.
     *
     * @return Returns the NYK line operator.
     */
    protected LineOperator getNykLine() {
        return LineOperator.findOrCreateLineOperator(NYK);
    }

    /**
     * Returns a BzU record hold MAH. Creates one new one if does not exist.
     *
     * @return Returns a BzU record hold MAH.
     */
    @Nullable
    protected ScopedBizUnit getMaherBizUnit() {
        return findOrCreateTestScopedBizUnit(MAH, BizRoleEnum.LINEOP);
    }

    /**
     * Finds the MAH line operator, creating it if it does not exist.
     *
     * @return Returns the MAH line operator.
     */
    protected LineOperator getMaherLine() {
        return LineOperator.findOrCreateLineOperator(MAH);
    }

    /**
     * Create a Trucking Company with a line agreement for the MAH line operator. Does nothing if already exists.
     * Must be called from _hibernateApi context.
     *
     * @param inTrkcId Trucking Company ID
     * @return Returns existing trucking company if found.
     */
    protected TruckingCompany createMaherTrkc(String inTrkcId) {
        // An existing company is returned as found, so no MAH line agreement is added to a company
        // created elsewhere without one.
        TruckingCompany trkc = TruckingCompany.findTruckingCompany(inTrkcId);
        if (trkc != null) {
            return trkc;
        }

        trkc = super.createTruckingCompany(inTrkcId);
        // Only newly created companies get the agreement, with the line operator found or created
        // by getMaherLine.
        trkc.addLineAgreement(getMaherLine(), false);
        return trkc;
    }

    /**
     * Set up the test for the RM initiator task.
     *
     * @param inDriverLicNbr Driver License number
     * @param inBatNbr       BAT number
     * @param inDriverName   Driver name
     * @param inTrkcId       Trucking company ID
     * @return Returns the RM test instance
     */
    protected TestRM getRM(String inDriverLicNbr, String inBatNbr, String inDriverName, String inTrkcId) {
        // The yard-1111 session becomes the scope for the TestRM's later save, proceed and cancel
        // calls.
        return getRM(inDriverLicNbr, inBatNbr, inDriverName, inTrkcId, sessionForYard1111());
    }

    protected TestRM getRM(String inDriverLicNbr, String inBatNbr, String inDriverName, String inTrkcId,
                           PersistenceTemplate inSessionForScope) {
        // The truck visit is created right away in a yard-1111 session. The session passed in is
        // only stored in TestRM for its later calls. The collector that invoke returns is ignored,
        // so a failed creation shows up only as a null truck visit.
        TruckVisitDetailsTran tvdtlsTran = new TruckVisitDetailsTran(inDriverLicNbr, inBatNbr, inDriverName, inTrkcId);
        sessionForYard1111().invoke(tvdtlsTran);

        // The TestRM constructor reads getTvdtls(). If createTruckVisit threw, that value is null
        // and the constructor fails with a NullPointerException on getCvdGkey().
        return new TestRM(tvdtlsTran, inSessionForScope);
    }

    /**
     * Set up the test for the RM terminal task.
     *
     * @param inTvdtlsTran Truck visit details transaction
     * @return Returns the test instance
     */
    protected TestRmIbInsp getRmIbInsp(TruckVisitDetailsTran inTvdtlsTran) {
        return getRmIbInsp(inTvdtlsTran, sessionForYard1111());
    }

    protected TestRmIbInsp getRmIbInsp(TruckVisitDetailsTran inTvdtlsTran, PersistenceTemplate inSessionForScope) {
        // Invoking the callback again runs doInTransaction a second time. createTruckVisit is
        // called anew and replaces _tvdtls, and that new visit is the one handed to TestRmIbInsp.
        // The trucking company is reused because createMaherTrkc returns the existing one.
        sessionForYard1111().invoke(inTvdtlsTran);
        return new TestRmIbInsp(inTvdtlsTran.getTvdtls(), inSessionForScope);
    }

    /**
     * Persistence call back class for saving the truck visit details entity
     */
    public class TruckVisitDetailsTran extends CarinaPersistenceCallback {
        private String _driverLicNbr;
        private String _batNbr;
        private String _driverName;
        private String _trkcId;
        private String _truckId;

        /**
         * Null until doInTransaction succeeds. If createTruckVisit throws, the field keeps its
         * previous value: null on the first run.
         */
        private TruckVisitDetails _tvdtls;

        /**
         * Private, so instances come from the outer class's getRM.
         */
        private TruckVisitDetailsTran(String inDriverLicNbr, String inBatNbr, String inDriverName, String inTrkcId) {
            _driverLicNbr = inDriverLicNbr;
            _batNbr = inBatNbr;
            _driverName = inDriverName;
            _trkcId = inTrkcId;

            // set the truck ID to the trucking company ID as well for ease of test coding.
            _truckId = _trkcId;
        }

        protected void doInTransaction() {
            // Looked up by bean name on each call, as in the other callbacks below.
            RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");

            // Makes sure the company exists, with the MAH agreement if newly created, before the
            // visit refers to its business unit key.
            TruckingCompany trkc = createMaherTrkc(_trkcId);
            FieldChanges changes = new FieldChanges();

            changes.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, _driverName);

            try {
                // The visit is created at the IB_Insp stage of the main gate, whereas TestRM later
                // submits at Inlanes. getMaherMainGate() runs inside this transaction with
                // _maherGate already set, so it takes the reload path. The driver name goes in
                // both as a field change and as an argument.
                _tvdtls = roadMgr.createTruckVisit(
                    getMaherMainGate().getGateId(),
                    "IB_Insp",
                    null, null, null,
                    _truckId, (String) null, null,
                    _trkcId, trkc.getBzuGkey(),
                    _driverName, _driverLicNbr,
                    null, _batNbr,
                    changes, GateClientTypeEnum.CLERK, null);
            } catch (BizViolation inBizViolation) {
                // The violation is registered on the collector bound to this transaction instead
                // of propagating, so invoke completes normally.
                MessageCollector mc = TransactionParms.getBoundParms().getMessageCollector();
                assert (mc != null);
                mc.registerExceptions(inBizViolation);
            }
        }

        private TruckVisitDetails getTvdtls() {
            return _tvdtls;
        }
    }

    /**
     * testing RM
     */
    protected class TestRM extends AbstractTranType {
        /**
         * Kept so a test can pass the same callback to getRmIbInsp.
         */
        TruckVisitDetailsTran _tran;

        /**
         * Sets up an RM transaction to be submitted at the Inlanes stage of the visit the callback
         * created.
         */
        private TestRM(TruckVisitDetailsTran inTvdtlsTran, PersistenceTemplate inSessionForScope) {
            super(inTvdtlsTran.getTvdtls(), "Inlanes", inSessionForScope);
            _tran = inTvdtlsTran;

            // Every RM transaction starts with these notes. None of the setters below touch
            // TRAN_NOTES, so the value is always sent.
            _changes.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
        }

        public TruckVisitDetailsTran getTruckVisitDetailsTran() {
            return _tran;
        }

        /**
         * Each setter only records a field change and returns this, so calls chain before save();
         * nothing reaches the database until save().
         */
        public TestRM setCtrNbr(String inCtrId) {
            _changes.setFieldChange(RoadField.TRAN_CTR_NBR, inCtrId);
            return this;
        }

        public TestRM setCtrAccNbr(String inCtrId) {
            _changes.setFieldChange(RoadField.TRAN_CTR_ACC_NBR, inCtrId);
            return this;
        }

        public TestRM setChsNbr(String inChsId) {
            _changes.setFieldChange(RoadField.TRAN_CHS_NBR, inChsId);
            return this;
        }

        /**
         * An owner's chassis is expressed as the owner flag plus the literal chassis number "OWN".
         */
        public TestRM setOwnChassis() {
            _changes.setFieldChange(RoadField.TRAN_CHS_IS_OWNERS, true);
            _changes.setFieldChange(RoadField.TRAN_CHS_NBR, "OWN");
            return this;
        }

        public TestRM setChsAccNbr(String inCtrId) {
            _changes.setFieldChange(RoadField.TRAN_CHS_ACC_NBR, inCtrId);
            return this;
        }

        public TestRM setDamageVao(ValueHolder[] inDamageVao) {
            _changes.setFieldChange(RoadBizMetafield.T_TRAN_CTR_DMG_VAO, inDamageVao);
            return this;
        }

        /**
         * Covariant override that keeps chains typed as TestRM; the cast holds because the
         * inherited save returns this.
         */
        @Override
        public TestRM save() {
            return (TestRM) super.save();
        }

        @Override
        TranSubTypeEnum getTranSubType() {
            return TranSubTypeEnum.RM;
        }
    }

    /**
     * testing RM at the inbound inspection stage
     */
    protected class TestRmIbInsp extends AbstractTranType {
        /**
         * Unlike TestRM, this is bound directly to an existing truck visit and submits at the
         * IB_Insp stage with no default notes.
         */
        private TestRmIbInsp(TruckVisitDetails inTvdtls, PersistenceTemplate inSessionForScope) {
            super(inTvdtls, "IB_Insp", inSessionForScope);
        }

        public TestRmIbInsp setCtrNbr(String inCtrId) {
            _changes.setFieldChange(RoadField.TRAN_CTR_NBR, inCtrId);
            return this;
        }

        public TestRmIbInsp setChsNbr(String inCtrId) {
            _changes.setFieldChange(RoadField.TRAN_CHS_NBR, inCtrId);
            return this;
        }

        public TestRmIbInsp setTranGkey(Long inTranGkey) {
            _changes.setFieldChange(RoadField.TRAN_GKEY, inTranGkey);
            return this;
        }

        public TestRmIbInsp setDamageVao(ValueHolder[] inDamageVao) {
            _changes.setFieldChange(RoadBizMetafield.T_TRAN_CTR_DMG_VAO, inDamageVao);
            return this;
        }

        /**
         * Same covariant cast as TestRM.save, keeping chains typed as TestRmIbInsp.
         */
        @Override
        public TestRmIbInsp save() {
            return (TestRmIbInsp) super.save();
        }

        @Override
        TranSubTypeEnum getTranSubType() {
            return TranSubTypeEnum.RM;
        }
    }

    /**
     * Abstract transaction type for easy testing.
     */
    protected abstract class AbstractTranType {
        /**
         * Stage name used both to pick the cached stage on save and as the stage argument of
         * proceedToNextStage.
         */
        private String _stage;
        private TruckVisitDetails _tvdtls;
        /**
         * Shared by every save on this instance and never cleared, so fields set before the first
         * save are sent again with later saves unless a setter overwrites them.
         */
        protected FieldChanges _changes;
        /**
         * Null until save or one of the cancel/close calls. save replaces it with the collector
         * from its own transaction, while the cancel/close methods append to it.
         */
        private MessageCollector _msgCollector;
        /**
         * One entry per save that did not throw, in submission order.
         */
        private List<TruckTransaction> _trans;
        /**
         * Session scope passed in by the outer builders; used for save, proceedToNextStage and
         * cancelTransaction-style work in this instance.
         */
        private PersistenceTemplate _sessionForScope;

        // careful, accessor of this method will be called during construction.
        abstract TranSubTypeEnum getTranSubType();

        /**
         * Seeds every transaction with the visit key and the sub type. getTransactionSubType calls
         * the abstract method here, during construction.
         */
        private AbstractTranType(TruckVisitDetails inTvdtls, String inStage, PersistenceTemplate inSessionForScope) {
            _tvdtls = inTvdtls;
            _changes = new FieldChanges();
            _changes.setFieldChange(RoadField.TRAN_TRUCK_VISIT, inTvdtls.getCvdGkey());
            _changes.setFieldChange(RoadField.TRAN_SUB_TYPE, getTransactionSubType());
            _stage = inStage;

            _trans = new ArrayList<TruckTransaction>();
            _sessionForScope = inSessionForScope;
        }

        public AbstractTranType save() {
            // Messages from an earlier save are dropped, because the collector returned here
            // replaces the field rather than being merged into it.
            _msgCollector = _sessionForScope.invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");

                        // Reloaded by key inside this transaction, updating the outer shared field
                        // as well.
                        _maherGate = Gate.findGateByGkey(_maherGate.getGateGkey());
                        CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(_maherGate, false, true);
                        CachedGateStage stage = config.getStage(_stage, true);
                        try {
                            PrintRequestList printRequests = new PrintRequestList();
                            // Only a successful submit is added to _trans. For example, a save
                            // that fails followed by one that succeeds leaves the second
                            // transaction at getTran(0).
                            TruckTransaction tran = roadMgr.submitTransaction(_maherGate, stage, null, null, _changes,
                                null, printRequests,  (TruckActionsHolder) null, GateClientTypeEnum.CLERK, null);
                            _trans.add(tran);
                        } catch (BizViolation inBizViolation) {
                            MessageCollector mc = TransactionParms.getBoundParms().getMessageCollector();
                            assert (mc != null);
                            mc.registerExceptions(inBizViolation);
                        }
                    }
                }
            );

            return this;
        }

        /**
         * Submits the whole truck visit using the same _stage as save. The stage name is never
         * advanced, so repeated calls submit at the same stage.
         */
        public void proceedToNextStage() {
            MessageCollector msgC = _sessionForScope.invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
                    try {
                        manager.submitTruckVisit(
                            ContextHelper.getThreadUserContext(),
                            _tvdtls.getCvdGkey(),
                            false,
                            _maherGate.getGateId(),
                            _stage,
                            null,
                            GateClientTypeEnum.CLERK,
                            null,
                            false,
                            null);

                    } catch (BizViolation inBizViolation) {
                        MessageCollector mc = TransactionParms.getBoundParms().getMessageCollector();
                        assert (mc != null);
                        mc.registerExceptions(inBizViolation);
                    }
                }

            });

            // The visit submission's messages are merged into the collector kept from the last
            // save.
            MessageCollectorUtils.appendMessages(_msgCollector, msgC);
        }

        public MessageCollector getResponse() {
            return _msgCollector;
        }

        /**
         * Opens and ends its own session. It checks the ON_SUBMIT tasks of this sub type's stage
         * configuration and asserts that the stage exists.
         */
        public boolean isTaskIncluded(String inTaskId) {
            startHibernateAtYard1111();
            CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(MAHER_MAIN_GATE_ID);
            CachedGateStageBaseConfiguration stageCfg = gateObj.getSubTypeStage(getTranSubType(), _stage);
            assert stageCfg != null;

            boolean isTaskIncluded = stageCfg.containsTask(inTaskId, GateTaskTimingEnum.ON_SUBMIT);
            endHibernate();
            return isTaskIncluded;
        }

        /**
         * Edits the ON_SUBMIT task list of the stage configuration that GateConfigFactory returns
         * for this sub type and stage, then returns this for chaining.
         */
        public AbstractTranType excludeTask(String inBizTask) {
            startHibernateAtYard1111();
            CachedGateStageBaseConfiguration stageConfig = getStageCfg();
            assert stageConfig != null;
            List bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);
            CachedGateTask taskToExclude = GateTasksMasterConfiguration.getTaskById(
                getTranSubType().getKey(), inBizTask, 1, false);

            // Copied into a set first because the stored task list is cleared below; the set keeps
            // the task order, and removing a task that is absent changes nothing.
            Set bizSet = new LinkedHashSet(bizTasks);
            bizSet.remove(taskToExclude);

            stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT).clear();
            stageConfig.setTasks(bizSet, GateTaskTimingEnum.ON_SUBMIT);
            endHibernate();
            return this;
        }

        /**
         * Removing the task first and then appending it moves it to the end. For example,
         * including B in [A, B, C] gives [A, C, B], and including D gives [A, B, C, D].
         */
        public AbstractTranType includeTask(String inBizTask) {
            startHibernateAtYard1111();
            CachedGateStageBaseConfiguration stageConfig = getStageCfg();
            assert stageConfig != null;
            List bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);
            CachedGateTask taskToInclude = GateTasksMasterConfiguration.getTaskById(
                getTranSubType().getKey(), inBizTask, 1, false);

            if (bizTasks.contains(taskToInclude)) {
                bizTasks.remove(taskToInclude);
            }

            bizTasks.add(taskToInclude);
            // The list passed is the same object returned by getTasks and already changed in place
            // above.
            stageConfig.setTasks(bizTasks, GateTaskTimingEnum.ON_SUBMIT);
            endHibernate();
            return this;
        }

        /**
         * Reloads the visit by key in a new session and keeps that instance in _tvdtls, so
         * getTvdtls afterwards returns the refreshed object.
         */
        public boolean hasTrouble() {
            startHibernateAtYard1111();
            _tvdtls = (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class, _tvdtls.getCvdGkey());
            boolean hasTrouble = _tvdtls.hasTroubleTransaction();
            endHibernate();
            return hasTrouble;
        }

        public TruckVisitDetails getTvdtls() {
            return _tvdtls;
        }

        @Nullable
        private CachedGateStageBaseConfiguration getStageCfg() {
            CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(MAHER_MAIN_GATE_ID);
            return gateObj.getSubTypeStage(getTranSubType(), _stage);
        }

        /**
         * Goes through the rodCancelTruckVisit business request under the test user context,
         * outside _sessionForScope. The first response becomes the collector; later responses are
         * appended to it.
         */
        public void cancelTruckVisit() {
            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
            Long tvGkey = _tvdtls.getCvdGkey();
            request.setParameter(ArgoField.CV_GKEY.toString(), tvGkey);

            BizResponse response = CrudDelegate.executeBizRequest(request, "rodCancelTruckVisit");
            if (_msgCollector == null) {
                _msgCollector = response;
            } else {
                MessageCollectorUtils.appendMessages(_msgCollector, response);
            }
        }

        /**
         * The key is sent as a one-element array; the response is merged like the other requests
         * here.
         */
        public void cancelTruckTransaction(TruckTransaction inTran) {
            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
            request.setParameter(RoadField.TRAN_GKEY.toString(), new Serializable[] {inTran.getTranGkey()});

            BizResponse response = CrudDelegate.executeBizRequest(request, "rodCancelTransactions");

            if (_msgCollector == null) {
                _msgCollector = response;
            } else {
                MessageCollectorUtils.appendMessages(_msgCollector, response);
            }
        }

        public void cancelTruckTransaction(TruckTransaction inTran, Long inCancelReasonGkey) {
            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
            request.setParameter(RoadField.TRAN_GKEY.toString(), new Serializable[] {inTran.getTranGkey()});
            // Same request as the single-argument overload, plus the cancel reason key under
            // CR_CODE.
            request.setParameter(RoadField.CR_CODE.toString(), inCancelReasonGkey);

            BizResponse response = CrudDelegate.executeBizRequest(request, "rodCancelTransactions");

            if (_msgCollector == null) {
                _msgCollector = response;
            } else {
                MessageCollectorUtils.appendMessages(_msgCollector, response);
            }
        }

        /**
         * Same pattern as cancelTruckTransaction, but with the rodCloseTransactions request.
         */
        public void closeTransaction(TruckTransaction inTran) {
            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
            request.setParameter(RoadField.TRAN_GKEY.toString(), new Serializable[] {inTran.getTranGkey()});

            BizResponse response = CrudDelegate.executeBizRequest(request, "rodCloseTransactions");

            if (_msgCollector == null) {
                _msgCollector = response;
            } else {
                MessageCollectorUtils.appendMessages(_msgCollector, response);
            }
        }


        /**
         * Index counts successful saves only; an index outside that range throws
         * IndexOutOfBoundsException.
         */
        public TruckTransaction getTran(int index) {
            return _trans.get(index);
        }

        /**
         * Final public entry to the package-private abstract method; this is what the constructor
         * uses.
         */
        public final TranSubTypeEnum getTransactionSubType() {
            return getTranSubType();
        }
    }

    @Nullable
    protected MessageCollector cancelTransaction(String inEqId, TranSubTypeEnum inTranSubType) {
        // Runs with a yard-1111 session; returns the collector from that transaction.
        return cancelTransaction(inEqId, inTranSubType, sessionForYard1111());
    }

    @Nullable
    protected MessageCollector cancelTransaction(final String inEqId,
                                                 final TranSubTypeEnum inTranSubType,
                                                 PersistenceTemplate inSessionForScope) {
        return inSessionForScope.invoke(
            new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    // Matches the equipment id against the assigned or entered chassis number and
                    // the assigned or entered container number.
                    Junction eqEqualsTranEq = PredicateFactory.disjunction().
                        add(PredicateFactory.eq(RoadField.TRAN_CHS_NBR_ASSIGNED, inEqId)).
                        add(PredicateFactory.eq(RoadField.TRAN_CHS_NBR, inEqId)).
                        add(PredicateFactory.eq(RoadField.TRAN_CTR_NBR_ASSIGNED, inEqId)).
                        add(PredicateFactory.eq(RoadField.TRAN_CTR_NBR, inEqId));

                    // Transactions already cancelled or closed are excluded, so only live ones of
                    // the given sub type are processed.
                    TranStatusEnum[] notActive = {TranStatusEnum.CANCEL, TranStatusEnum.CLOSED};

                    DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction").
                        addDqPredicate(eqEqualsTranEq).
                        addDqPredicate(PredicateFactory.eq(RoadField.TRAN_SUB_TYPE, inTranSubType)).
                        addDqPredicate(PredicateFactory.not(
                            PredicateFactory.in(RoadField.TRAN_STATUS, notActive)));


                    RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
                    List<TruckTransaction> trans = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

                    // With no matches, nothing runs and the collector is still returned. For each
                    // match, the visit's carrier visit is skipped to COMPLETE before cancelling. A
                    // failure is logged and registered, and the loop moves on to the remaining
                    // transactions.
                    for (TruckTransaction tran : trans) {
                        TruckVisitDetails tvd = tran.getTranTruckVisit();
                        tvd.getCvdCv().skipToPhase(CarrierVisitPhaseEnum.COMPLETE);

                        try {
                            manager.cancelTruckTransaction(tran);
                        } catch (BizViolation inBizViolation) {
                            LOGGER.error(inBizViolation);
                            MessageCollector mc = TransactionParms.getBoundParms().getMessageCollector();
                            assert (mc != null);
                            mc.registerExceptions(inBizViolation);
                        }
                    }
                }
            }
        );
    }

    /**
     * Compares each change's stored metafield id string with inFieldId.toString(). It returns at
     * the first match, and returns false for an empty set.
     */
    public boolean hasEventFieldChange(Set<EventFieldChange> inEventFieldChanges, MetafieldId inFieldId) {
        for (EventFieldChange ef : inEventFieldChanges) {
            if (ef.getEvntfcMetafieldId().equals(inFieldId.toString())) {
                return true;
            }
        }
        return false;
    }

    public void verifyEvntHasFieldChange(Set<EventFieldChange> inEventFieldChanges, MetafieldId inMetafieldId) {
        // The assertion message names the metafield that was not recorded.
        assertTrue(inMetafieldId + " not recorded", hasEventFieldChange(inEventFieldChanges, inMetafieldId));
    }

    /**
     * Used by cancelTransaction to log each violation before it is registered.
     */
    private static final Logger LOGGER = Logger.getLogger(com.talbero.road.business.BaseMaherTaskTestCase.class);

}
