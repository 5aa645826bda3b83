/*
 * Abstract test base that seeds yard data and drives gate business requests for truck visits and
 * truck transactions. setUp opens a yard-1111 Hibernate session, creates the DROPOFF and PICKUP
 * document types, the MSC line operator and one road setting, then ends that session. Tests
 * collect field values through the two fluent inner handlers. The handlers send BizRequests
 * through CrudDelegate to the named create, update, submit and stage requests. They keep the
 * returned primary keys so that later updates and stage moves target the same records. The task
 * helpers change the cached stage configuration of gate MG, so they must run before the submit
 * they are meant to affect.
 */
package com.talbero.road.business;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.Facility;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;
import com.talbero.road.portal.configuration.GateTasksMasterConfiguration;
import com.talbero.road.webservice.BaseGateWebservice2TestCase;

import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;

public abstract class BaseUpdateTruckVisitTestCase extends BaseGateWebservice2TestCase {

    /**
     * Routing point ids for the vessel itineraries built in getVesselVisit: RP001, RP005 and RP006
     * are used as call points, and RP002 and RP003 form the list passed with every call.
     */
    protected static final String RP001 = "HJH";
    protected static final String RP002 = "NYC"; //New York
    protected static final String RP003 = "BOS"; //Boston
    protected static final String RP004 = "AKL"; //Auckland
    protected static final String RP005 = "ADL"; //Adelaide
    protected static final String RP006 = "LAX"; //Los Angeles
    protected static final String RP007 = "KHH";

    private List<Element> _messageSetList;

    /**
     * Gate whose cached configuration getStageCfg reads when tasks are queried, included or
     * excluded.
     */
    protected static final String GATE_ID = "MG";
    /**
     * Line operator that setUp creates and that getVesselVisit passes as the vessel's line, so
     * vessel visits built in a test refer to a business unit that already exists.
     */
    private static final String LINE_ID = "MSC";

    public BaseUpdateTruckVisitTestCase(String inS) {
        super(inS);

    }

    @Override
    protected void setUp() throws Exception {
        // The parent setup runs first. The data below is then created inside one yard-1111
        // session, opened here and closed by endHibernate.
        super.setUp();
        this.startHibernateAtYard1111();
        createDocumentType();
        createLineOperator();
        // Applies the value "--" to this road setting for every subclass test, before any truck
        // visit is created.
        setSetting(RoadConfig.TRUCK_VISIT_DETAIL_TO_USE_AS_CARRIER_VISIT_ID, "--");
        this.endHibernate();
    }

        private void createDocumentType() {
            // Uses find-or-create for both types, with ANY usage, so running setUp again for each
            // test reuses existing records.
            DocumentType.findOrCreateDocumentType("DROPOFF", "DROPOFF", DocTypeUsageEnum.ANY);
            DocumentType.findOrCreateDocumentType("PICKUP", "PICKUP", DocTypeUsageEnum.ANY);
        }

        /**
         * Builds a test vessel visit at the thread's facility, with every identifier derived from
         * inCvId; for "VES1" the name becomes "VES1 Name" and the call sign "VES1_R". The facility
         * is read from the thread context, so callers need an active yard session.
         */
        protected CarrierVisit getVesselVisit(String inCvId) {
        final Facility facility = ContextHelper.getThreadFacility();
        final String currentPort = facility.getFcyRoutingPoint().getPointId();

        // - - - - -
        final String vesSrvc = inCvId;
        final String vesId = inCvId;
        final String vesName = inCvId + " Name";
        final String vesClass = inCvId;
        String lloydsId = inCvId + "_L";
        // Caps the Lloyds id at six characters: "VES1" gives "VES1_L" (6, kept), while "VESSEL"
        // gives "VESSEL_L", cut to "VESSEL".
        if (lloydsId.length() > 6) {
            lloydsId = lloydsId.substring(0,6);
        }
        final String callSign = inCvId + "_R";
        final String ibVoy = "101";
        final String obVoy = "101";
        // - - - - -

        final CarrierVisit cv = getVvFinder().createTestVesselVisit
            (facility, vesClass, vesSrvc, LINE_ID, inCvId, vesId, vesName, lloydsId, callSign, ibVoy, obVoy, null);

        //Create Rotations
        cv.getCvCvd().getCvdItinerary().addCarrierCall(RP001, "1", "H", new String[] { RP002, RP003 });
        // The itinerary is built in call order: HJH, then the facility's own port, then ADL, LAX
        // twice with different third arguments, and LYT. This places the current port after one
        // earlier call and before four later ones.
        cv.getCvCvd().getCvdItinerary().addCarrierCall(currentPort, "1", "L", new String[] { RP002, RP003 });
        cv.getCvCvd().getCvdItinerary().addCarrierCall(RP005, "1", "A", new String[] { RP002, RP003 });
        cv.getCvCvd().getCvdItinerary().addCarrierCall(RP006, "1", "B", new String[] { RP002, RP003 });
        cv.getCvCvd().getCvdItinerary().addCarrierCall(RP006, "1", "H", new String[] { RP002, RP003 });
        cv.getCvCvd().getCvdItinerary().addCarrierCall("LYT", "1", "H", new String[] { RP002, RP003 });

        return cv;
    }

    /**
     * Create line operator.
     */
    protected void createLineOperator() {
        // Registers LINE_ID with the LINEOP role, as find-or-create, so repeated setUp runs reuse
        // it.
        findOrCreateTestScopedBizUnit(LINE_ID, BizRoleEnum.LINEOP);
    }

    /**
     * Create Driver
     */
    protected void createDriver(String inDriverName, String inDriverLic, String inTruckingCompany) {
        // The trucking company is found or created by name first, so the driver can be linked to
        // it. The remaining driver attributes are passed as null.
        TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(inTruckingCompany);
        TruckDriver.findOrCreate(inDriverName, inDriverLic, null, tc, null, null);
    }

    /**
     * Cancel transaction.
     *
     * @param inEqId Equipment Id.
     * @param inTranSubType Tran Sub Type
     * @return Message collector
     */
    protected MessageCollector cancelTransaction(String inEqId, final TranSubTypeEnum inTranSubType) {
        // Runs the cancellation in the yard-1111 session and returns that session's message
        // collector, so callers can assert on any violations it recorded.
        return cancelTransaction(inEqId, inTranSubType, sessionForYard1111());
    }

    private MessageCollector cancelTransaction(final String inEqId, final TranSubTypeEnum inTranSubType, PersistenceTemplate inSessionForScope) {
        // Query and cancellation share one callback transaction, so the transactions found are the
        // same entities that are cancelled.
        return inSessionForScope.invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                // A transaction matches when inEqId equals any one of four fields: assigned or
                // actual chassis number, or assigned or actual container number.
                Junction eqEqualsTranEq =
                        PredicateFactory.disjunction().add(PredicateFactory.eq(RoadField.TRAN_CHS_NBR_ASSIGNED, inEqId))
                                .add(PredicateFactory.eq(RoadField.TRAN_CHS_NBR, inEqId))
                                .add(PredicateFactory.eq(RoadField.TRAN_CTR_NBR_ASSIGNED, inEqId))
                                .add(PredicateFactory.eq(RoadField.TRAN_CTR_NBR, inEqId));

                // Statuses treated as finished; transactions in these states are left out and are
                // never cancelled a second time.
                TranStatusEnum[] notActive = new TranStatusEnum[]{
                        TranStatusEnum.CANCEL,
                        TranStatusEnum.CLOSED
                };

                // All predicates must hold: the equipment match, the requested sub type, and a
                // status outside CANCEL and CLOSED.
                DomainQuery dq =
                        QueryUtils.createDomainQuery("TruckTransaction").addDqPredicate(eqEqualsTranEq).addDqPredicate(
                                PredicateFactory.eq(RoadField.TRAN_SUB_TYPE, inTranSubType)).addDqPredicate(
                                PredicateFactory.not(PredicateFactory.in(RoadField.TRAN_STATUS, notActive)));

                RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
                List<TruckTransaction> trans = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
                // An empty result cancels nothing and leaves the collector free of violations.
                for (TruckTransaction tran : trans) {
                    //Let's skip to the completion...
                    TruckVisitDetails tvd = tran.getTranTruckVisit();
                    // The owning visit's carrier visit is moved to the COMPLETE phase before each
                    // cancel. When several transactions share a visit, this call repeats for each
                    // of them.
                    tvd.getCvdCv().skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
                    try {
                        manager.cancelTruckTransaction(tran);
                    } catch (BizViolation inBizViolation) {
                        // A failed cancel is logged and registered in the bound message collector
                        // rather than thrown. The loop therefore goes on to the remaining
                        // transactions.
                        LOGGER.error(inBizViolation);
                        TransactionParms.getBoundParms().getMessageCollector().registerExceptions(inBizViolation);
                    }
                }
            }
        });
    }

    protected TestTruckVisitHandler getTestTruckVisitDetails() {
        // With no gkey, createTruckVisit on this handler creates a new visit and stores its key.
        return new TestTruckVisitHandler();
    }

    protected TestTruckVisitHandler getTestTruckVisitDetails(final Long inTvdtlsGkey) {
        // With a gkey, createTruckVisit on this handler updates that existing visit instead of
        // creating one.
        return new TestTruckVisitHandler(inTvdtlsGkey);
    }

    protected TestTruckTransactionHandler getTestRMTruckTransaction() {
        // RM and DM handlers from these two factories start at the "office" stage with no
        // transaction key.
        return new TestTruckTransactionHandler(TranSubTypeEnum.RM);
    }

    protected TestTruckTransactionHandler getTestDMTruckTransaction() {
        return new TestTruckTransactionHandler(TranSubTypeEnum.DM);
    }

    protected TestTruckTransactionHandler getTestDMTruckTransactionCallup(final Long inTranGkey) {
        // The callup and yard factories preset an existing transaction key, recorded both in the
        // handler and as a TRAN_GKEY field change, and select the stage by id.
        return new TestTruckTransactionHandler(inTranGkey, "callup", TranSubTypeEnum.DM);
    }

    protected TestTruckTransactionHandler getTestDMTruckTransactionYard(final Long inTranGkey) {
        return new TestTruckTransactionHandler(inTranGkey, "yard", TranSubTypeEnum.DM);
    }

    protected TestTruckTransactionHandler getTestRmTruckTransactionCallup(final Long inTranGkey) {
        return new TestTruckTransactionHandler(inTranGkey, "callup", TranSubTypeEnum.RM);
    }

    protected TestTruckTransactionHandler getTestRmTruckTransactionYard(final Long inTranGkey) {
        return new TestTruckTransactionHandler(inTranGkey, "yard", TranSubTypeEnum.RM);
    }

    private void displayResponse(BizResponse inResponse) {
        // Logged at warn level just before a failing assertion, so the full response shows in the
        // test log.
        LOGGER.warn(inResponse.toString());
    }

    /**
     * Fluent builder for truck-visit field changes. Whether _tvdtlsGkey is set decides whether
     * createTruckVisit creates or updates.
     */
    protected class TestTruckVisitHandler {
        private FieldChanges _truckVisitFieldChanges = new FieldChanges();
        /**
         * Null until supplied by the constructor or filled in by a successful create.
         */
        private Long _tvdtlsGkey;

        private TestTruckVisitHandler() {
        }

        private TestTruckVisitHandler(final Long inTvdtlsGkey) {
            _tvdtlsGkey = inTvdtlsGkey;
        }

        private void setFieldChange(MetafieldId inFieldId, Object inValue) {
            // Records only the new value; the prior value is passed as null.
            _truckVisitFieldChanges.setFieldChange(inFieldId, null, inValue);
        }

        protected TestTruckVisitHandler setDriverLicense(String inDriverLicNbr) {
            setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, inDriverLicNbr);
            return this;
        }

        protected TestTruckVisitHandler setTruckId(String inTruckId) {
            setFieldChange(RoadField.TVDTLS_TRUCK_ID, inTruckId);
            return this;
        }

        protected TestTruckVisitHandler setTruckingCompany(Long inTruckingCompanyGkey) {
            setFieldChange(RoadField.TVDTLS_TRK_COMPANY, inTruckingCompanyGkey);
            return this;
        }

        protected TestTruckVisitHandler setTruckLicNbr(String inTruckLicNbr) {
            setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, inTruckLicNbr);
            return this;
        }

        protected TestTruckVisitHandler setNextStageId(String inNextStageId) {
            setFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID, inNextStageId);
            return this;
        }

        protected TestTruckVisitHandler setDriverName(String inDriverName) {
            setFieldChange(RoadField.TVDTLS_DRIVER_NAME, inDriverName);
            return this;
        }

        protected TestTruckVisitHandler setDriverCardId(String inDriverCardId) {
            setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, inDriverCardId);
            return this;
        }

        protected TestTruckVisitHandler setBatNbr(String inBatNbr) {
            setFieldChange(RoadField.TVDTLS_BAT_NBR, inBatNbr);
            return this;
        }

        protected TestTruckVisitHandler setOutBatNbr(String inOutBatNbr) {
            setFieldChange(RoadField.TVDTLS_OUT_BAT_NBR, inOutBatNbr);
            return this;
        }

        protected TestTruckVisitHandler setScaleWeight(double inScaleWt) {
            // The double is autoboxed before it is stored as the field value.
            setFieldChange(RoadField.TVDTLS_SCALE_WEIGHT, inScaleWt);
            return this;
        }

        protected TestTruckVisitHandler setDriverIsHazardLicensed(boolean isLicensed) {
            setFieldChange(RoadField.TVDTLS_DRIVER_IS_HAZARD_LICENSED, isLicensed);
            return this;
        }

        protected TestTruckVisitHandler setEntryLane(Long inLane) {
            setFieldChange(RoadField.TVDTLS_ENTRY_LANE, inLane);
            return this;
        }

        protected TestTruckVisitHandler setExitLane(Long inLane) {
            setFieldChange(RoadField.TVDTLS_EXIT_LANE, inLane);
            return this;
        }

        protected Long getTruckVisitDetailsGkey() {
            // Returns null if the handler was built without a key and createTruckVisit has not yet
            // succeeded.
            return _tvdtlsGkey;
        }

        protected FieldChanges getTVFieldChanges() {
            return _truckVisitFieldChanges;
        }

        public void createTruckVisit() {
            // Every request runs as the yard-1111 test user and carries the gate id of the test's
            // _gate.
            BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
            req.setParameter(RoadField.GATE_ID.getFieldId(), _gate.getGateId());

            // Updating an Existing TV?
            if (_tvdtlsGkey != null) {
                // Existing visit: its key goes in as the CVD_GKEY parameter and the collected
                // changes go to rodUpdateTruckVisit.
                req.setParameter(ArgoField.CVD_GKEY.getFieldId(), _tvdtlsGkey);
                req.addCrudOperation(new CrudOperation(null, 1, "TruckVisitDetails", _truckVisitFieldChanges, null));
                BizResponse response = CrudDelegate.executeBizRequest(req, "rodUpdateTruckVisit");

                // The assertion inside this check always fails once reached. The branch exists so
                // the response is logged before the test stops.
                if (response.containsMessageLevel(MessageLevel.SEVERE)) {
                    displayResponse(response);
                    assertFalse("Error in updating truck visit",
                            response.containsMessageLevel(MessageLevel.SEVERE));
                }

            } else { // Creating a brand new TV...

                req.addCrudOperation(new CrudOperation(null, 1, "TruckVisitDetails", _truckVisitFieldChanges, null));

                // New visit: the same changes are sent to rodCreateTruckVisit with no CVD_GKEY
                // parameter.
                BizResponse response = CrudDelegate.executeBizRequest(req, "rodCreateTruckVisit");

                if (response.containsMessageLevel(MessageLevel.SEVERE)) {
                    displayResponse(response);
                    assertFalse("Error in creating truck visit",
                            response.containsMessageLevel(MessageLevel.SEVERE));
                }
                //Successful creation
                _tvdtlsGkey = (Long) response.getCreatedPrimaryKey();
            }
        }

        // Updating an Existing TV
        public void updateTruckVisit() {
            // Always sends an update with CRUD operation number 2, and expects _tvdtlsGkey to have
            // been set by the constructor or an earlier create. A severe message fails the test
            // after the response is logged.
            BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
            req.setParameter(ArgoField.CVD_GKEY.getFieldId(), _tvdtlsGkey);
            req.addCrudOperation(new CrudOperation(null, 2, "TruckVisitDetails", _truckVisitFieldChanges, null));
            BizResponse response = CrudDelegate.executeBizRequest(req, "rodUpdateTruckVisit");

            if (response.containsMessageLevel(MessageLevel.SEVERE)) {
                displayResponse(response);
                assertFalse("Error in updating truck visit",
                        response.containsMessageLevel(MessageLevel.SEVERE));
            }
        }
    }

    /**
     * Fluent builder and driver for one truck transaction. _tranSubType and _stageId pick both the
     * request's stage parameter and the cached stage configuration that the task helpers edit.
     */
    protected class TestTruckTransactionHandler {
        private FieldChanges _transactionFieldChanges = new FieldChanges();
        private Long _tranGkey;
        /**
         * Stage sent as TRAN_STAGE_ID on submit and used by getStageCfg. The proceed methods
         * overwrite it.
         */
        private String _stageId;
        private TranSubTypeEnum _tranSubType;

        private TestTruckTransactionHandler(TranSubTypeEnum inTranSubTypeEnum) {
            _tranSubType = inTranSubTypeEnum;
            // New transactions start at the "office" stage.
            _stageId = "office";
        }

        private TestTruckTransactionHandler(final Long inTranGkey, String inStageId, TranSubTypeEnum inSubTypeEnum) {
            _tranSubType = inSubTypeEnum;
            _stageId = inStageId;
            // Presets the key both locally and as a field change, so the submit targets that
            // existing transaction.
            setTranNbr(inTranGkey);
        }

        protected TestTruckTransactionHandler setTranNbr(Long inTranGkey) {
            _tranGkey = inTranGkey;
            // Keeps _tranGkey in step with the TRAN_GKEY value that is sent, so getTranGkey
            // reflects the key submitted.
            _transactionFieldChanges.setFieldChange(RoadField.TRAN_GKEY, inTranGkey);

            return this;
        }

        protected TestTruckTransactionHandler setContainer(String inCtrNbr) {
            _transactionFieldChanges.setFieldChange(RoadField.TRAN_CTR_NBR, inCtrNbr);
            return this;
        }

        protected TestTruckTransactionHandler setContainerAssigned(String inCtrNbr) {
            _transactionFieldChanges.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, inCtrNbr);
            return this;
        }

        protected TestTruckTransactionHandler setTranSubType(TranSubTypeEnum inSubType) {
            _transactionFieldChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, inSubType);
            return this;
        }

        protected TestTruckTransactionHandler setNotes() {
            // Writes a fixed note text.
            _transactionFieldChanges.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#110");
            return this;
        }

        public boolean isTaskIncluded(final String inTaskId) {
            // A one-element array carries the answer out of the anonymous callback, which can only
            // capture final locals.
            final Boolean [] isTaskIncluded = new Boolean [1];
            MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    CachedGateStageBaseConfiguration stageCfg = getStageCfg();
                    // Checks only ON_SUBMIT timing, and gives false when the gate has no
                    // configuration for this sub type and stage.
                    isTaskIncluded[0] = stageCfg != null && stageCfg.containsTask(inTaskId, GateTaskTimingEnum.ON_SUBMIT);
                }
            });
            // Fails the test if the session reported errors, before the flag is read.
            assertTrueResponseSuccess(mc);
            return isTaskIncluded[0];
        }

        protected TestTruckTransactionHandler setCtrType() {
            // Writes a fixed container type id.
            _transactionFieldChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
            return this;
        }

        protected TestTruckTransactionHandler setCtrOperator(Long inTranCtrOperator) {
            _transactionFieldChanges.setFieldChange(RoadField.TRAN_CTR_OPERATOR, inTranCtrOperator);
            return this;
        }

        protected TestTruckTransactionHandler setTruckVisitDetails(Long inTvdtlsGkey) {
            _transactionFieldChanges.setFieldChange(RoadField.TRAN_TRUCK_VISIT,inTvdtlsGkey);
            return this;
        }

        protected Long getTranGkey() {
            return _tranGkey;
        }

        public TestTruckTransactionHandler submitTransaction() {
            // Expects success. The null passes a null error-key array, which the success branch
            // never reads.
            return submitTransaction(true, null);
        }

        /**
         * Submits the collected changes to rodSubmitTransaction with the gate and the current
         * stage. When success is expected, any severe message fails the test. When failure is
         * expected, the test checks each given error key, or else only that some severe message
         * exists.
         */
        public TestTruckTransactionHandler submitTransaction(boolean inExpectSuccess, PropertyKey ... inExpectedErrorKeys) {
            BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
            req.setParameter(RoadField.GATE_ID.getFieldId(), _gate.getGateId());
            req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), _stageId);
            CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", _transactionFieldChanges, null);
            req.addCrudOperation(crud);
            BizResponse response = CrudDelegate.executeBizRequest(req, "rodSubmitTransaction");

            if (inExpectSuccess) {
                if (response.containsMessageLevel(MessageLevel.SEVERE)) {
                    displayResponse(response);
                    assertFalse("Error in creating transaction",
                            response.containsMessageLevel(MessageLevel.SEVERE));
                }
                //Successful creation
                _tranGkey = (Long) response.getCreatedPrimaryKey();
            } else {
                // A null or empty key list falls through to the generic severe-message check
                // below.
                if (inExpectedErrorKeys != null && inExpectedErrorKeys.length > 0) {
                    for (PropertyKey key : inExpectedErrorKeys) {
                        assertResponseFailed(response, key);
                    }
                } else {
                    assertTrue("Contains no error..",
                            response.containsMessageLevel(MessageLevel.SEVERE));
                }
            }
            return this;
        }

        /**
         * Needs _tranGkey, from a submit or a factory. The visit key is read in a short session
         * that is closed before the request is sent.
         */
        private void proceedToNextStage() {
            startHibernateAtYard1111();
            TruckTransaction tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, _tranGkey);
            Long truckVisitGkey = tran.getTranTruckVisit().getCvdGkey();
            endHibernate();

            BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
            FieldChanges fcs = new FieldChanges();
            // Only the visit key is sent; the transaction's own field changes are not included in
            // this request.
            fcs.setFieldChange(ArgoField.CVD_GKEY,truckVisitGkey);

            req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), _stageId);
            req.setParameter(RoadField.GATE_ID.getFieldId(),_gate.getGateId());
            CrudOperation crud = new CrudOperation(null,1, "TruckTransaction",fcs,null);
            req.addCrudOperation(crud);
            // Submits the whole truck visit at the current _stageId, and fails the test on any
            // severe message.
            BizResponse response = CrudDelegate.executeBizRequest(req, "rodSubmitTruckVisit");

            if (response.containsMessageLevel(MessageLevel.SEVERE)) {
                displayResponse(response);
                assertFalse("Error in submit stage transaction",
                        response.containsMessageLevel(MessageLevel.SEVERE));
            }
        }

        /**
         * Removes the task from the list returned for ON_SUBMIT. Unlike the two-argument overload,
         * this version does not write the list back with setTasks and does not check a message
         * collector.
         */
        public TestTruckTransactionHandler excludeTask(String inBizTask) {
            startHibernateAtYard1111();
            CachedGateStageBaseConfiguration stageConfig = getStageCfg();
            List bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);

            // The task is looked up by sub-type key and task id; the last two arguments are passed
            // as given here and below.
            CachedGateTask taskToExclude = GateTasksMasterConfiguration.getTaskById(_tranSubType.getKey(), inBizTask, 1, false);
            bizTasks.remove(taskToExclude);
            endHibernate();
            return this;
        }

        /**
         * Removes the task from the stage's list for the given timing and writes the list back. A
         * failed session fails the test.
         */
        public TestTruckTransactionHandler excludeTask(final String inBizTask, final GateTaskTimingEnum inTaskTiming) {
            MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    CachedGateStageBaseConfiguration stageConfig = getStageCfg();
                    List<CachedGateTask> bizTasks = stageConfig.getTasks(inTaskTiming);

                    CachedGateTask taskToExclude = GateTasksMasterConfiguration.getTaskById(_tranSubType.getKey(), inBizTask, 1, false);
                    bizTasks.remove(taskToExclude);
                    stageConfig.setTasks(bizTasks, inTaskTiming);
                }
            });
            assertTrueResponseSuccess(mc);
            return this;
        }

        /**
         * Any existing entry is removed before the add, so the task ends up last in the ON_SUBMIT
         * list. For example, [A, T, B] becomes [A, B, T], and [A, B] becomes [A, B, T].
         */
        public TestTruckTransactionHandler includeTask(final String inBizTask) {
            MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    CachedGateStageBaseConfiguration stageConfig = getStageCfg();
                    List bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);

                    CachedGateTask taskToInclude = GateTasksMasterConfiguration.getTaskById(_tranSubType.getKey(), inBizTask, 1, false);
                    if (bizTasks.contains(taskToInclude)) {
                        bizTasks.remove(taskToInclude);
                    }
                    bizTasks.add(taskToInclude);
                    stageConfig.setTasks(bizTasks, GateTaskTimingEnum.ON_SUBMIT);
                }
            });
            assertTrueResponseSuccess(mc);
            return this;
        }

        public void proceedToCallup() {
            // Submits the visit at the "office" stage. _stageId stays "office" afterwards, so
            // later task helpers target that stage.
            _stageId = "office";
            proceedToNextStage();
        }

        public void proceedToYard() {
            // Submits at "callup" and leaves _stageId set to it.
            _stageId = "callup";
            proceedToNextStage();
        }

        private CachedGateStageBaseConfiguration getStageCfg() {
            // Looks up by the fixed GATE_ID rather than _gate. The result can be null, which only
            // isTaskIncluded guards against.
            CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(GATE_ID);
            return gateObj.getSubTypeStage(_tranSubType, _stageId);
        }
    }

    /**
     * Shared by cancelTransaction and displayResponse.
     */
    private static final Logger LOGGER = Logger.getLogger(BaseUpdateTruckVisitTestCase.class);
}
