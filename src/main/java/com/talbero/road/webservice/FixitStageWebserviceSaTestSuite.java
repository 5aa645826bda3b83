/*
 * Gate web-service tests that drive one truck transaction per test through a gate whose messages
 * are named for office, callup, yard and fixit stages, then reload the transaction to check its
 * status, stage ids, damages, out-of-gauge values and placards. Each test takes its own numeric
 * key, from 161 to 164, which feeds the message lookup and the container id. Each test also clears
 * data for that container before starting and again in a finally block, and finds or creates a
 * driver keyed by the same number. Reference data that later requests need, such as bookings,
 * damage components, damage types and placards, is set up in its own
 * startHibernateWithUser/endHibernate bracket before the request that uses it. Every web-service
 * call runs outside a bracket, and each check reloads the transaction inside a fresh one.
 * createGate and the other overrides fill the base class's hooks for the gate, prefix and message
 * file.
 */
package com.talbero.road.webservice;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TransactionPlacard;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;

import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jetbrains.annotations.Nullable;

/**
 * Extends the gate web-service test base; the tests share its _gate field, set in createGate, and
 * its _scopeIds field, passed to every invokeBasicWSOk call.
 */
public class FixitStageWebserviceSaTestSuite extends BaseGateWebservice2TestCase {
    /**
     * Used only by createGate, to log that the gate is being created.
     */
    private static final Logger LOGGER = Logger.getLogger(FixitStageWebserviceSaTestSuite.class);
    /**
     * Returned by getPrefix. In the first two tests it is also joined with the test key to name
     * the damage component and damage type, e.g. "FXT" + 161 gives "FXT161".
     */
    private static final String CTR_PREFIX = "FXT";
    /**
     * Message resource name handed back by getApiMessagesFilename for this suite's request
     * messages.
     */
    private static final String API_MESSAGES = "FixitStageTestSuite-messages.xml";
    /**
     * Passed together with FIXIT_GATE_ID when createGate finds or builds the gate with its default
     * stages.
     */
    private static final String FIXIT_GATE_CONFIGURATION = "FixitGate.xml";
    private static final String FIXIT_GATE_ID = "FIXIT GATE";

    /**
     * Constructor
     *
     * @param testS Test Name
     */
    public FixitStageWebserviceSaTestSuite(String testS) {
        super(testS);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * Checks that a fixit submission against a transaction already completed at the yard still
     * records container damage. The transaction and its truck visit must stay COMPLETE, the stage
     * id must stay "yard", and no next stage may appear. The unchecked suppression covers the raw
     * List from JDOM getChildren being assigned to List<Element>.
     */
    @SuppressWarnings("unchecked")
    public void testUpdDamagesAfterTranCompletion() throws BizViolation {
        // Key 161 selects this test's messages and container id; the other tests use 162 to 164.
        Long testKey = 161L;
        String testId = String.valueOf(testKey);
        String ctrId = getCtrId(testKey, 1);
        String[] ctrIds = {ctrId};

        String createTruckVisit;
        Element eResponse, eCreateTruckVisitResponse, eTruckVisit, eTransaction;
        Element eStageDoneOffice, eStageDoneCallup;
        List<Element> transactions;
        Element eTransactions, eTransactions1;
        List<Element> transactions1;
        Element eTransaction1;

        TruckTransaction tran;
        TruckVisitDetails tvdtls;
        Long tranGkey, tvGkey;
        // Clearing here and again in finally keeps data for this container from carrying over
        // between runs, even when an assertion fails midway.
        clearTransactionsAndUnits(testKey, ctrIds);
        // The driver is found or created with the test id as each identifying value; createDriver
        // opens and closes its own bracket, so it runs before this test opens one.
        createDriver(testId);
        try {
            // Start Hibernate
            startHibernateWithUser(getUserContext());
            // The booking for equipment type "2200" and the trucking company are set up, and the
            // bracket closed, before any request refers to them.
            createBookingForEquipmentType(testKey, "2200");
            TruckingCompany.findOrCreateTruckingCompany("ACME");
            endHibernate();

            // Create Truck Visit
            createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            // Runs outside any Hibernate bracket. The response must be a gate-response holding a
            // create-truck-visit-response whose truck visit carries a tv-key.
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            // A missing tv-key makes Long.valueOf throw NumberFormatException here, so the test
            // ends as an error before the assertion runs.
            tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            // Submit Create Tran from Office
            tranGkey = getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction@office"), null));

            // Stage Done from Office
            eStageDoneOffice = stageDoneOK(getMessageXml(testKey, "stage-done@office"));
            eStageDoneOffice.getNamespace();
            // The stage-done response lists truck transactions. Only the first one is checked,
            // since this test submits a single transaction, and it must report status OK.
            eTransactions = eStageDoneOffice.getChild("truck-transactions");
            transactions = eTransactions.getChildren("truck-transaction");
            eTransaction = transactions.get(0);
            assertAttributeEquals(eTransaction, "status", "OK");

            // Check tran status - should be OK now
            startHibernateWithUser(getUserContext());
            // Loaded in a fresh bracket after the stage-done call, so the status read is the one
            // stored by the web service.
            tran = loadTransaction(tranGkey);
            assertNotNull(tran);
            assertEquals("Transaction status is not OK", TranStatusEnum.OK, tran.getTranStatus());
            endHibernate();

            // Submit transaction from callup
            submitTransaction(getMessageXml(testKey, "submit-transaction@callup"), tranGkey);

            // Stage Done from callup
            eStageDoneCallup = stageDoneOK(getMessageXml(testKey, "stage-done@callup"));
            eStageDoneCallup.getNamespace();
            // The callup stage-done must also leave the single transaction OK, before the yard
            // submission completes it.
            eTransactions1 = eStageDoneCallup.getChild("truck-transactions");
            transactions1 = eTransactions1.getChildren("truck-transaction");
            eTransaction1 = transactions1.get(0);
            assertAttributeEquals(eTransaction1, "status", "OK");

            // Check tran status - should be OK now
            startHibernateWithUser(getUserContext());
            tran = loadTransaction(tranGkey);
            assertNotNull(tran);
            assertEquals("Transaction status is not ok", TranStatusEnum.OK, tran.getTranStatus());
            endHibernate();

            // Submit transaction from Yard
            submitTransaction(getMessageXml(testKey, "submit-transaction@yard"), tranGkey, true);

            // Check tran status - should be complete now
            startHibernateWithUser(getUserContext());
            // After the yard submit, passed true as its third argument, the transaction must read
            // COMPLETE.
            tran = loadTransaction(tranGkey);
            assertNotNull(tran);
            assertEquals("Transaction status is not complete", TranStatusEnum.COMPLETE, tran.getTranStatus());
            endHibernate();

            // Submitting from office after completion is expected to fail: no active truck visit is found.
            submitTransactionWithErrorMessage(getMessageXml(testKey, "submit-complete-transaction@office"),
                                              tranGkey, RoadPropertyKeys.GATE__NO_ACTIVE_TRUCK_VISIT_FOR_KEY);

            // Create the damage component and damage type used by the fixit message
            startHibernateWithUser(getUserContext());
            // Ids here are "FXT" + 161 = "FXT161", for the CONTAINER equipment class; they are set
            // up only after the completed-transaction checks and just before the fixit submit.
            EqComponent.findOrCreateEqComponent(CTR_PREFIX + testKey, CTR_PREFIX + testKey, EquipClassEnum.CONTAINER);
            EquipDamageType.findOrCreateEquipDamageType(CTR_PREFIX + testKey, CTR_PREFIX + testKey,
                                                        EquipClassEnum.CONTAINER);
            endHibernate();

            // Submit transaction from fixit
            submitTransaction(getMessageXml(testKey, "submit-transaction@fixit"), tranGkey, true);

            // After fixit the transaction must keep its COMPLETE status, its stage id "yard" and a
            // null next stage. This shows the fixit submission did not reopen the flow.
            startHibernateWithUser(getUserContext());
            tran = loadTransaction(tranGkey);
            assertNotNull(tran);
            assertEquals("Transaction status is not complete", TranStatusEnum.COMPLETE, tran.getTranStatus());
            assertEquals("yard", tran.getTranStageId());
            assertNull(tran.getTranNextStageId());
            // Damage must appear both on the transaction and on the unit, looked up against the
            // unit's primary equipment.
            UnitEquipDamages tranCtrDamage = tran.getTranCtrDmg();
            assertNotNull(tranCtrDamage);
            Unit unit = tran.getTranUnit();
            Equipment container = unit.getPrimaryEq();
            UnitEquipDamages unitDamages = unit.getDamages(container);
            assertNotNull(unitDamages);
            // The truck visit must also stay COMPLETE with a null next stage.
            tvdtls = tran.getTranTruckVisit();
            assertNotNull(tvdtls);
            assertEquals("TruckVisit status is not complete", TruckVisitStatusEnum.COMPLETE, tvdtls.getTvdtlsStatus());
            assertNull(tvdtls.getTvdtlsNextStageId());
            endHibernate();

        } finally {
            // Runs whether the test passes or fails, removing the transactions and units for key
            // 161.
            clearTransactionsAndUnits(testKey, ctrIds);
        }

    }

    /**
     * Runs fixit right after the office stage and checks that it records damage on the transaction
     * and the unit without moving the transaction on. Status, stage id and next-stage id of the
     * transaction, and the truck visit's next stage, must match the values captured before fixit.
     * The flow then continues through callup and yard to COMPLETE, and a later office submit
     * fails.
     */
    @SuppressWarnings("unchecked")
    public void testUpdDamagesAfterFirstStage() throws BizViolation {
        Long testKey = 162L;
        String testId = String.valueOf(testKey);
        String ctrId = getCtrId(testKey, 1);
        String[] ctrIds = {ctrId};
        clearTransactionsAndUnits(testKey, ctrIds);
        createDriver(testId);

        String createTruckVisit;
        Element eResponse, eCreateTruckVisitResponse, eTruckVisit, eTransaction, eTransaction1;
        Element eStageDoneOffice, eStageDoneCallup;
        List<Element> transactions, transactions1;
        Element eTransactions, eTransactions1;

        TruckTransaction tran;
        TruckVisitDetails tvdtls;
        Long tranGkey, tvGkey;
        String tranStageBeforeFixit, tranNextStageBeforeFixit, truckVisitNextStageBeforeFixit;
        String truckVisitNextStageAfterFixit, tranStageAfterFixit, tranNextStageAfterFixit;

        try {
            // Start Hibernate
            startHibernateWithUser(getUserContext());
            createBookingForEquipmentType(testKey, "2200");
            endHibernate();

            // Create Truck Visit
            createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            // Submit Create Tran
            tranGkey = getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction@office"), null));

            // Stage Done
            eStageDoneOffice = stageDoneOK(getMessageXml(testKey, "stage-done@office"));
            eStageDoneOffice.getNamespace();
            eTransactions = eStageDoneOffice.getChild("truck-transactions");
            transactions = eTransactions.getChildren("truck-transaction");
            eTransaction = transactions.get(0);
            assertAttributeEquals(eTransaction, "status", "OK");

            // Store the Transaction Stage, Transaction Next Stage, Truck Visit NextStage in variables
            // to compare it with next stage after FIXIT stage done
            startHibernateWithUser(getUserContext());
            // This snapshot is taken while the transaction is OK after the office stage. The ids
            // may be null; assertEquals treats two nulls as equal, so the later comparison still
            // holds in that case.
            tran = loadTransaction(tranGkey);
            assertNotNull(tran);
            assertEquals("Transaction status is not OK", TranStatusEnum.OK, tran.getTranStatus());
            tranStageBeforeFixit = tran.getTranStageId();
            tranNextStageBeforeFixit = tran.getTranNextStageId();
            tvdtls = tran.getTranTruckVisit();
            assertNotNull(tvdtls);
            truckVisitNextStageBeforeFixit = tvdtls.getTvdtlsNextStageId();
            endHibernate();

            // Create the damage component and damage type used by the fixit message
            startHibernateWithUser(getUserContext());
            // Same id pattern as the first test, here "FXT162".
            EqComponent.findOrCreateEqComponent(CTR_PREFIX + testKey, CTR_PREFIX + testKey, EquipClassEnum.CONTAINER);
            EquipDamageType.findOrCreateEquipDamageType(CTR_PREFIX + testKey, CTR_PREFIX + testKey,
                                                        EquipClassEnum.CONTAINER);
            endHibernate();

            // Submit transaction from fixit
            submitTransaction(getMessageXml(testKey, "submit-transaction@fixit"), tranGkey, false);

            // The fixit submit above passes false, and the transaction must still be OK
            // afterwards. Compare the yard submits, which pass true and are followed by COMPLETE.
            startHibernateWithUser(getUserContext());
            // Tran status after the Fixit stage
            tran = loadTransaction(tranGkey);
            // getTranTruckVisit and the stage getters run before assertNotNull(tran), so a null
            // transaction would surface as a NullPointerException rather than an assertion
            // failure.
            tvdtls = tran.getTranTruckVisit();
            tranStageAfterFixit = tran.getTranStageId();
            tranNextStageAfterFixit = tran.getTranNextStageId();
            truckVisitNextStageAfterFixit = tvdtls.getTvdtlsNextStageId();
            assertNotNull(tran);
            assertEquals("Transaction status in not ok", TranStatusEnum.OK, tran.getTranStatus());

            // Equal stage and next-stage ids show the fixit submission did not advance the
            // transaction.
            assertEquals("Transaction Stage is not same as before fixit stage", tranStageBeforeFixit,
                         tranStageAfterFixit);
            assertEquals("Transaction Next Stage is not same as before fixit stage", tranNextStageBeforeFixit,
                         tranNextStageAfterFixit);

            // Truck Transaction Containers and Unit Damages after fixit stage
            UnitEquipDamages tranCtrDamage = tran.getTranCtrDmg();
            assertNotNull(tranCtrDamage);
            Unit unit = tran.getTranUnit();
            Equipment container = unit.getPrimaryEq();
            UnitEquipDamages unitDamages = unit.getDamages(container);
            assertNotNull(unitDamages);

            // Truck Visit status after Fix it stage
            assertNotNull(tvdtls);
            // The truck visit must still be OK, with its next stage unchanged by fixit.
            assertEquals("TruckVisit status is not Ok", TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
            assertEquals("TruckVisit Next Stage is not same as before fixit stage", truckVisitNextStageBeforeFixit,
                         truckVisitNextStageAfterFixit);
            endHibernate();

            // Submit transaction from callup
            submitTransaction(getMessageXml(testKey, "submit-transaction@callup"), tranGkey);

            // Stage Done
            eStageDoneCallup = stageDoneOK(getMessageXml(testKey, "stage-done@callup"));
            eStageDoneCallup.getNamespace();
            // After fixit the normal flow still works: the callup stage-done leaves the
            // transaction OK.
            eTransactions1 = eStageDoneCallup.getChild("truck-transactions");
            transactions1 = eTransactions1.getChildren("truck-transaction");
            eTransaction1 = transactions1.get(0);
            assertAttributeEquals(eTransaction1, "status", "OK");

            // Check tran status - should be OK now
            startHibernateWithUser(getUserContext());
            tran = loadTransaction(tranGkey);
            assertNotNull(tran);
            assertEquals("Transaction status is not ok", TranStatusEnum.OK, tran.getTranStatus());
            endHibernate();

            // Submit transaction from yard
            submitTransaction(getMessageXml(testKey, "submit-transaction@yard"), tranGkey, true);

            // Check tran status - should be complete now
            startHibernateWithUser(getUserContext());

            // The yard submit then completes the transaction, showing fixit left it able to
            // finish.
            tran = loadTransaction(tranGkey);
            assertNotNull(tran);
            assertEquals("Transaction status is not complete", TranStatusEnum.COMPLETE, tran.getTranStatus());
            endHibernate();

            // Submitting from office after completion is expected to fail: no active truck visit is found.
            submitTransactionWithErrorMessage(getMessageXml(testKey, "submit-complete-transaction@office"),
                                              tranGkey, RoadPropertyKeys.GATE__NO_ACTIVE_TRUCK_VISIT_FOR_KEY);
        } finally {
            // Removes the transactions and units for key 162 whether the test passes or fails.
            clearTransactionsAndUnits(testKey, ctrIds);
        }

    }

    /**
     * Checks fixit against a transaction in TROUBLE. After a truck visit is created without a
     * driver license, the office submit leaves the transaction in TROUBLE. Fixit must leave the
     * status and stage ids as they were, and leave the truck visit in TROUBLE. A second office
     * submit followed by stage-done then brings it to OK. Unlike the other tests, this one
     * declares no checked exception.
     */
    @SuppressWarnings("unchecked")
    public void testFixTroubleTranAfterFirstStage() {
        Long testKey = 163L;
        String testId = String.valueOf(testKey);
        String ctrId = getCtrId(testKey, 1);
        String[] ctrIds = {ctrId};
        clearTransactionsAndUnits(testKey, ctrIds);
        createDriver(testId);

        String createTruckVisit;
        Element eResponse, eCreateTruckVisitResponse, eTruckVisit, eTransaction;
        Element eStageDoneOffice;
        List<Element> transactions;
        Element eTransactions;
        TruckTransaction tran;
        TruckVisitDetails tvdtls;
        Long tranGkey, tvGkey;
        String tranStageBeforeFixit, tranNextStageBeforeFixit, truckVisitNextStageBeforeFixit;
        String truckVisitNextStageAfterFixit, tranStageAfterFixit, tranNextStageAfterFixit;

        try {
            // Start Hibernate
            startHibernateWithUser(getUserContext());
            createBookingForEquipmentType(testKey, "2200");
            endHibernate();

            // Create Truck Visit without driver license
            createTruckVisit = getMessageXml(testKey, "create-truck-visit-without-driver-license");
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            // Submit Create Tran
            tranGkey = getTranGkey(submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction@office"),
                                                                null));

            // Store the Transaction Stage, Transaction Next Stage, Truck Visit NextStage in variables
            // to compare it with next stage after FIXIT stage done
            startHibernateWithUser(getUserContext());
            // TROUBLE is expected right after the office submit. The stage ids captured here are
            // compared after fixit.
            tran = loadTransaction(tranGkey);
            assertNotNull(tran);
            assertEquals("Transaction status is not trouble", TranStatusEnum.TROUBLE, tran.getTranStatus());
            tranStageBeforeFixit = tran.getTranStageId();
            tranNextStageBeforeFixit = tran.getTranNextStageId();
            tvdtls = tran.getTranTruckVisit();
            assertNotNull(tvdtls);
            truckVisitNextStageBeforeFixit = tvdtls.getTvdtlsNextStageId();
            endHibernate();

            // Create Truck Visit
            createTruckVisit = getMessageXml(testKey, "create-truck-visit-with-driver-license");
            // A second truck visit, this time with a driver license, is created before the fixit
            // submit.
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

            // Submit transaction from fixit
            submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction@fixit"), tranGkey);

            // Fixit must not clear the trouble: the transaction and the truck visit both remain
            // TROUBLE, with unchanged stage ids.
            startHibernateWithUser(getUserContext());
            tran = loadTransaction(tranGkey);
            tvdtls = tran.getTranTruckVisit();
            tranStageAfterFixit = tran.getTranStageId();
            tranNextStageAfterFixit = tran.getTranNextStageId();
            truckVisitNextStageAfterFixit = tvdtls.getTvdtlsNextStageId();
            assertNotNull(tran);
            assertEquals("Transaction status in not Trouble", TranStatusEnum.TROUBLE, tran.getTranStatus());
            assertEquals("Transaction Stage is not same as before fixit stage", tranStageBeforeFixit,
                         tranStageAfterFixit);
            assertEquals("Transaction Next Stage is not same as before fixit stage", tranNextStageBeforeFixit,
                         tranNextStageAfterFixit);

            assertNotNull(tvdtls);
            assertEquals("TruckVisit status is not Ok", TruckVisitStatusEnum.TROUBLE, tvdtls.getTvdtlsStatus());
            assertEquals("TruckVisit Next Stage is not same as before fixit stage", truckVisitNextStageBeforeFixit,
                         truckVisitNextStageAfterFixit);
            endHibernate();

            // Submit transaction
            submitTransaction(getMessageXml(testKey, "submit-transaction@office-2"), tranGkey);

            // Stage Done
            eStageDoneOffice = stageDoneOK(getMessageXml(testKey, "stage-done@office"));
            // The office-2 submit followed by office stage-done is the step after which the
            // transaction must read OK.
            eStageDoneOffice.getNamespace();
            eTransactions = eStageDoneOffice.getChild("truck-transactions");
            transactions = eTransactions.getChildren("truck-transaction");
            eTransaction = transactions.get(0);
            assertAttributeEquals(eTransaction, "status", "OK");

            // Check tran status - should be OK now
            startHibernateWithUser(getUserContext());
            tran = loadTransaction(tranGkey);
            assertNotNull(tran);
            assertEquals("Transaction status is not OK", TranStatusEnum.OK, tran.getTranStatus());
            endHibernate();
        } finally {
            // Removes the transactions and units for key 163 whether the test passes or fails.
            clearTransactionsAndUnits(testKey, ctrIds);
        }

    }

    /**
     * Follows out-of-gauge values, container damage and placards from the office stage through a
     * process-truck call at callup. After office, OOG left is 2 and right is 7, with one damage
     * item. After callup, front 1 and back 2 are also set, a second damage item is present, and
     * there is one IMDG_41 placard.
     */
    @SuppressWarnings("unchecked")
    public void testOOGDamageAndPlacardsInProcessTruck() throws BizViolation {
        Long testKey = 164L;
        String testId = String.valueOf(testKey);
        String ctrId = getCtrId(testKey, 1);
        String[] ctrIds = {ctrId};
        clearTransactionsAndUnits(testKey, ctrIds);
        createDriver(testId);

        String createTruckVisit;
        Element eResponse, eCreateTruckVisitResponse, eTruckVisit, eTransaction;
        Element eStageDoneOffice;
        List<Element> transactions;
        Element eTransactions;

        TruckTransaction tran, tran1;
        Long tranGkey, tvGkey;
        UnitEquipDamageItem item1, item2;
        Set<TransactionPlacard> tranPlacards;

        try {
            // Start Hibernate
            startHibernateWithUser(getUserContext());
            createBookingForEquipmentType(testKey, "2200");
            TruckingCompany.findOrCreateTruckingCompany("ACME");

            // Here the damage type and component ids are the bare test id "164", without
            // CTR_PREFIX. These are the ids later asserted on each damage item.
            EquipDamageType.findOrCreateEquipDamageType(testId, testId, EquipClassEnum.CONTAINER);
            EqComponent.findOrCreateEqComponent(testId, testId, EquipClassEnum.CONTAINER);
            // The IMDG_41 placard is looked up first and created only when absent, with the class
            // key as the first two arguments.
            Placard placard = Placard.findPlacard(ImdgClass.IMDG_41.getKey());
            if (placard == null) {
                placard = Placard.createPlacard(ImdgClass.IMDG_41.getKey(), ImdgClass.IMDG_41.getKey(), 0.0);
            }
            endHibernate();

            // Create Truck Visit
            createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            // Submit Create Tran
            tranGkey = getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction@office"), null));

            // Stage Done from Office
            eStageDoneOffice = stageDoneOK(getMessageXml(testKey, "stage-done@office"));
            eStageDoneOffice.getNamespace();
            eTransactions = eStageDoneOffice.getChild("truck-transactions");
            transactions = eTransactions.getChildren("truck-transaction");
            eTransaction = transactions.get(0);
            assertAttributeEquals(eTransaction, "status", "OK");

            // Check tran status - should be OK now, and records the OOG values, and damages
            // Verify the OOG and Damage information after office transaction
            startHibernateWithUser(getUserContext());
            // After the office stage only left and right OOG are checked, 2 and 7.
            tran = loadTransaction(tranGkey);
            assertNotNull(tran);
            assertEquals("Transaction status is not OK", TranStatusEnum.OK, tran.getTranStatus());

            assertEquals("OOG Left should be ", new Long(2l), tran.getTranOogLeft());
            assertEquals("OOG Right should be ", new Long(7l), tran.getTranOogRight());

            UnitEquipDamages tranCtrDmg = tran.getTranCtrDmg();
            assertNotNull("TruckTransaction Should contain the container damages ", tranCtrDmg);
            // The damage record's owner is the transaction itself, identified by its gkey and by
            // the entity name "TruckTransaction".
            assertEquals("Damage should point to this truck transaction entity ", tranGkey,
                         tranCtrDmg.getDmgsOwnerEntityGkey());
            assertEquals("Damage should point to this truck transaction ", "TruckTransaction",
                         tranCtrDmg.getDmgsOwnerEntityName());
            assertEquals("Damage should contain one damage item ", 1, tranCtrDmg.getDmgsItems().size());
            // Exactly one item so far: quantity 1, MAJOR, with component and type ids both "164".
            item1 = (UnitEquipDamageItem)tranCtrDmg.getDmgsItems().get(0);
            assertEquals("Damage Component should be ", testId, item1.getDmgitemComponent().getEqcmpId());
            assertEquals("Damage Type should be ", testId, item1.getDmgitemType().getEqdmgtypId());
            assertEquals("Damage Quantity should be set ", new Long(1l), item1.getDmgitemQuantity());
            assertEquals("Damage Severity should be ", EqDamageSeverityEnum.MAJOR, item1.getDmgitemSeverity());

            endHibernate();

            // Process truck at callup
            processTruck(getMessageXml(testKey, "process-truck@callup"), TruckVisitStatusEnum.OK);

            // Check tran status - should be OK now, and records the OOG values, and damages
            // Verify the OOG and Damage information after callup
            startHibernateWithUser(getUserContext());
            // tran1 is loaded in a new bracket after process-truck, so it reflects what that call
            // stored rather than the instance read after the office stage.
            tran1 = loadTransaction(tranGkey);
            assertNotNull(tran1);
            assertEquals("Transaction status is not ok", TranStatusEnum.OK, tran1.getTranStatus());

            // After callup all four OOG sides are set: back 2 and front 1, with left 2 and right 7
            // unchanged from the office stage.
            assertEquals("OOG Back should be ", new Long(2l), tran1.getTranOogBack());
            assertEquals("OOG Front should be ", new Long(1l), tran1.getTranOogFront());
            assertEquals("OOG Left should be ", new Long(2l), tran1.getTranOogLeft());
            assertEquals("OOG Right should be ", new Long(7l), tran1.getTranOogRight());

            // The owner is still this transaction's gkey and entity name after callup.
            UnitEquipDamages tranCtrDmg1 = tran1.getTranCtrDmg();
            assertNotNull("TruckTransaction Should contain the container damages ", tranCtrDmg1);
            assertEquals("Damage should point to this truck transaction entity ", tranGkey,
                         tranCtrDmg1.getDmgsOwnerEntityGkey());
            assertEquals("Damage should point to this truck transaction ", "TruckTransaction",
                         tranCtrDmg1.getDmgsOwnerEntityName());
            // Two items now, read by position, so the checks depend on list order. Index 0 has
            // quantity 1 and index 1 has quantity 2; both are MAJOR, on component and type "164".
            assertEquals("Damage should contain two damage items ", 2, tranCtrDmg1.getDmgsItems().size());
            item2 = (UnitEquipDamageItem)tranCtrDmg1.getDmgsItems().get(0);
            assertEquals("Damage Component should be ", testId, item2.getDmgitemComponent().getEqcmpId());
            assertEquals("Damage Type should be ", testId, item2.getDmgitemType().getEqdmgtypId());
            assertEquals("Damage Quantity should be set ", new Long(1l), item2.getDmgitemQuantity());
            assertEquals("Damage Severity should be ", EqDamageSeverityEnum.MAJOR, item2.getDmgitemSeverity());
            item2 = (UnitEquipDamageItem)tranCtrDmg1.getDmgsItems().get(1);
            assertEquals("Damage Component should be ", testId, item2.getDmgitemComponent().getEqcmpId());
            assertEquals("Damage Type should be ", testId, item2.getDmgitemType().getEqdmgtypId());
            assertEquals("Damage Quantity should be set ", new Long(2l), item2.getDmgitemQuantity());
            assertEquals("Damage Severity should be ", EqDamageSeverityEnum.MAJOR, item2.getDmgitemSeverity());

            // Exactly one TransactionPlacard must exist, linking tran1 to the IMDG_41 placard. The
            // placard is looked up again inside this bracket for the equality check.
            tranPlacards = tran1.getTranPlacards();
            assertEquals("One placard should be set to the transaction ", 1, tranPlacards.size());
            placard = Placard.findPlacard(ImdgClass.IMDG_41.getKey());
            TransactionPlacard tranPlacard = tranPlacards.iterator().next();
            assertEquals("TransactionPlacard should refer to this transaction", tran1,tranPlacard.getTranplacardTran());
            assertEquals("TransactionPlacard should refer to the placard", placard, tranPlacard.getTranplacardPlacard());
            endHibernate();
        } finally {
            // Removes the transactions and units for key 164 whether the test passes or fails.
            clearTransactionsAndUnits(testKey, ctrIds);
        }

    }

    /**
     * Finds or creates a truck driver, passing the given string as each of the first three values
     * and null for the remaining three. It opens and closes its own bracket, and the tests call it
     * before opening theirs.
     */
    private void createDriver(String inDriverDetails) {
        startHibernateWithUser(getUserContext());
        TruckDriver.findOrCreate(inDriverDetails, inDriverDetails, inDriverDetails, null, null, null);
        endHibernate();
    }

    /**
     * Returns null for a null gkey without querying; otherwise loads the TruckTransaction through
     * HibernateApi. Every caller here invokes it inside a start/end bracket.
     */
    @Nullable
    private TruckTransaction loadTransaction(Long inTranGkey) {
        TruckTransaction tran = null;
        if (inTranGkey != null) {
            tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, inTranGkey);
        }
        return tran;
    }

    /**
     * Null means this suite supplies no expected stage-id list.
     */
    @Override
    @Nullable
    protected List<String> getExpectedStageIds() {
        return null;
    }

    /**
     * Gives the base class the same "FXT" prefix used for the damage ids in the first two tests.
     */
    @Override
    protected String getPrefix() {
        return CTR_PREFIX;
    }

    /**
     * Left empty: this suite configures no extra settings.
     */
    @Override
    protected void configSettings() {

    }

    @Override
    protected String getApiMessagesFilename() {
        return API_MESSAGES;
    }

    /**
     * Builds the gate the tests run through: "FIXIT GATE" from FixitGate.xml with default stages,
     * plus exchange area "FXT" with three lanes in it. The find-or-create calls let repeated setup
     * reuse existing records, and the final assertion fails if no gate came back.
     */
    @Override
    public void createGate() {
        LOGGER.info("Create Gate");
        RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        _gate = rtm.findOrCreateGateWithDefaultStages(FIXIT_GATE_ID, FIXIT_GATE_CONFIGURATION);
        ExchangeArea xcharea = ExchangeArea.findOrCreate("FXT");
        ExchangeLane.findOrCreate("FXT61-1", xcharea);
        ExchangeLane.findOrCreate("FXT62-1", xcharea);
        ExchangeLane.findOrCreate("FXT63-1", xcharea);
        assertNotNull(_gate);

    }

    /**
     * No appointment time slots are created for these tests.
     */
    @Override
    protected void createAppointmentTimeSlots() {
    }
}
