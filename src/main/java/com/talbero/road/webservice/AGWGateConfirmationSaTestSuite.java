/*
 * Drives a gate's truck-transaction confirmation step end to end through the basic web service,
 * then checks the XML replies and the persisted records. Each test clears records left by earlier
 * runs, creates units in the yard in its own Hibernate session, then sends sample request texts
 * taken by position from a message file loaded in setUp. Web service calls run outside the test's
 * own sessions, because each call opens and ends a session of its own to get an authenticated user
 * context. Setup steps reopen a session to move the truck visit and its transaction to a later
 * stage before the final request is sent. Cleanup in finally blocks cancels truck visits and
 * transactions and purges units, keyed by the test key.
 */
package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.N4EntityScoper;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.ArgoWebServicesFacade;
import com.talbero.argo.webservice.IArgoWebService;
import com.talbero.argo.webservice.types.v1_0.MessageType;
import com.talbero.argo.webservice.types.v1_0.ResponseType;
import com.talbero.argo.webservice.types.v1_0.ScopeCoordinateIdsWsType;
import com.talbero.community.bento.BentoNode;
import com.talbero.framework.LocalizationField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.configuration.localization.business.PersistentResource;
import com.talbero.framework.configuration.localization.business.PersistentResourceBundle;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.internationalization.ITranslationContext;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.moves.MockEcHandler;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestConstants;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.security.test.AuthenticationUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jetbrains.annotations.Nullable;
import org.springframework.core.NestedRuntimeException;

/**
 * A JUnit 3 test case: each public void method whose name starts with test runs on its own, with
 * setUp run before it; the stage, gate and scope constants come from the two implemented
 * interfaces.
 */
public class AGWGateConfirmationSaTestSuite extends BaseArgoTestCase implements RoadTestConstants, GateConfigurationParameterConstants {
    /**
     * Gate id and config file used by createGate to find or create the gate with default stages;
     * the message file holds the sample request sets that getMessages and getMessageXml read.
     */
    private static final String AGW_GATE_CONFIG = "AGW-M.xml";
    private static final String AGW_GATE_ID = "AGW-M";
    private static final String AGW_MESSAGES = "AGW-messages.xml";

    private static final String APPOINTMENT_STAGE = "appointment";
    private static final String PREGATE = "pregate";
    private static final String CUSTOMS = "customs";
    private static final String DPWACD = "DPWACD";
    private static final String INSPECTION = "inspection";
    private static final String YARD = "yard";
    /**
     * OUTGATE and CONFIRMATION are the stage ids that setupConfirmationTests writes onto the truck
     * visit and transaction so the next submit is handled at the confirmation stage.
     */
    private static final String OUTGATE = "outgate";
    private static final String CONFIRMATION = "confirmation";

    /**
     * Prefix of every test container id; getCtrId appends the test key and an index, and
     * findTransactionsForTestKey matches on the same prefix, so the two must stay in step.
     */
    private static final String CTR_PREFIX = "AGWU";
    /**
     * Gate configuration loaded in setUp from the gate created there; built without hitting a
     * cache, per the false/true flags passed to the factory.
     */
    private CachedGateConfiguration _config;
    private Gate _gate;
    private GateLane _inspectionLane1;
    private GateLane _inspectionLane2;
    private GateLane _pregateLane1;
    private GateLane _pregateLane2;
    private GateLane _outLane1;
    private ExchangeArea _l21;
    private ExchangeArea _l24;
    private ExchangeArea _l25;
    private ExchangeLane _l24Lane1;
    private ExchangeLane _l25Lane1;
    private ExchangeLane _l21Lane1;
    private WorkQueue _wq;
    ConfigProvider _cp;
    private Long _pickup502Gkey;
    private AppointmentTimeSlot _slotRM;
    private AppointmentTimeSlot _slotDM;
    private Calendar _appointmentTime;
    /**
     * The sample-set elements of the message file, filled in setUp and searched by id in
     * getMessages and getMessageXml; it is rebuilt before every test.
     */
    private List<Element> _messageSetList;
    private static final String RULE_SET_ID = "AGW_RULE_SET";


    public AGWGateConfirmationSaTestSuite(String inS)
    {
        super(inS);
    }


    /**
     * Builds the suite by reflection over this class, so only methods named test... are added.
     */
    public static Test suite()
    {
        return new TestSuite(AGWGateConfirmationSaTestSuite.class);
    }


    /**
     * Runs the suite with the text-mode JUnit runner outside any build tool.
     */
    public static void main(String[] inArgs)
    {
        junit.textui.TestRunner.run(suite());
    }


    /**
     * Runs before each test: opens a session, builds the gate and its lanes, loads the gate
     * configuration and message samples, sets two road config settings, then ends the session. Any
     * exception turns into a test failure that carries its stack trace.
     */
    @Override
    protected void setUp() throws Exception
    {
        super.setUp();

        startHibernateAtYard1111();

        try
        {
            createGate();
            // The gate must exist first, since the configuration is read from the gate record just
            // created or found.
            _config = GateConfigFactory.getGateConfiguration(_gate, false, true);
            Document dMessages = XmlUtil.load(AGW_MESSAGES);
            Element eRoot = dMessages.getRootElement();
            _messageSetList = new ArrayList<Element>();
            // Only direct children named sample-set are kept; getMessages relies on each having an
            // id attribute equal to a test key such as 602.
            _messageSetList.addAll(eRoot.getChildren("sample-set"));

            _cp = (ConfigProvider) Roastery.getBean("configProvider");
            // Stores 1440 for the active-truck-visit setting at operator scope for OPR1, so every
            // test starts from the same value whatever an earlier run left.
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.ACTIVE_TRUCK_VISIT, 1440, ArgoScope.OPERATOR, getOpr1().getOprGkey());
            // Clears the response-attachment setting so responses are built without whatever an
            // earlier run may have set.
            _cp.clearConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT);
        }
        catch (Exception e)
        {
            fail(ExceptionUtils.getStackTrace(e));
        }

        // Reached only when no exception occurred, since fail throws; the session opened above is
        // then ended.
        endHibernate();
    }

    /**
     * Brings one truck visit with one transaction to the point where the next submit is a
     * confirmation, and returns that transaction's key. For test key 602 it uses container
     * AGWU602.1 and the first three samples of set 602, in order: create visit, submit
     * transaction, stage done.
     */
    private Long setupConfirmationTests(Long inTestKey) throws BizViolation {
        String testId = String.valueOf(inTestKey);
        String ctrId = getCtrId(inTestKey, 1);
        startHibernateAtYard1111();
        // Leftovers are cleared in a separate session that is ended before creation starts, so
        // cancels and purges are written before new records with the same ids appear.
        clearExistingTruckVisit(inTestKey);
        clearExistingTransactions(inTestKey);
        clearActiveUnit(ctrId);
        endHibernate();

        startHibernateAtYard1111();
        Container ctr = findOrCreateTestContainer(ctrId, "2200");
        UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
        // The unit is born in the yard of the thread's facility; the test id is passed along with
        // a text label naming the test.
        UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, testId, "AGWGateSaTestSuite.testDriverConfirmation");
        Unit unit = ufv.getUfvUnit();
        unit.updateCategory(UnitCategoryEnum.STORAGE);
        // An empty storage unit, so the submitted transaction is expected to come back OK rather
        // than TROUBLE.
        unit.updateFreightKind(FreightKindEnum.MTY);
        endHibernate();

        // create-truck-visit
        List<Element> msgs = getMessages(testId);
        String createTruckVisit = msgs.get(0).getText();
        // Called outside any session opened here, since invokeBasicWS opens and ends a session of
        // its own to build the user context.
        Element eResponse = invokeBasicWS(createTruckVisit, true);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        // Long.valueOf throws on a missing attribute rather than returning null, so a missing
        // tv-key surfaces as an exception before the assert.
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // submit-transaction
        String submitTransaction = msgs.get(1).getText();
        Element eResponse1 = invokeBasicWS(submitTransaction, true);
        assertEquals("gate-response", eResponse1.getName());
        Element eSubmitTransactionResponse = eResponse1.getChild("submit-transaction-response");
        assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
        Namespace ns = eSubmitTransactionResponse.getNamespace();
        Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        List<Element> transactions = eTransactions.getChildren("truck-transaction");
        assertEquals("Transaction element count", 1, transactions.size());
        Element eTransaction = transactions.get(0);
        assertAttributeEquals(eTransaction, "status", "OK");
        // The key is read with the response namespace; it is later put in place of the %tranGkey%
        // placeholder in the confirmation samples.
        Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

        // stage-done end of outgate
        String stageDone = msgs.get(2).getText();
        Element eResponse2 = invokeBasicWS(stageDone, true);
        assertEquals("gate-response", eResponse2.getName());
        Element eStageDoneResponse = eResponse2.getChild("stage-done-response");
        assertNotNull("<stage-done-response>", eStageDoneResponse);
        Element eTruckVisit1 = eStageDoneResponse.getChild("truck-visit");
        assertNotNull("<truck-visit>", eTruckVisit1);
        assertAttributeEquals(eTruckVisit1, "status", "OK");

        startHibernateAtYard1111();
        // Loads the visit by the key from the create response and checks that the submit made
        // exactly one transaction before changing stages.
        TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
        assertEquals("Transaction count", 1, tvdtls.getTransactionCount());
        // Sets the visit's next stage to confirmation and the transaction's current and next
        // stages to outgate and confirmation; these changes are written when the session ends,
        // before the caller sends its confirmation request.
        tvdtls.setTvdtlsNextStageId(CONFIRMATION);
        TruckTransaction tran = (TruckTransaction)tvdtls.getTvdtlsTruckTrans().iterator().next();
        tran.setTranStageId(OUTGATE);
        tran.setTranNextStageId(CONFIRMATION);
        endHibernate();

        return tranGkey;
    }

    /**
     * Sample 3 of set 602 is a submit where the driver gives no confirmation; the single
     * transaction in the reply must have status TROUBLE.
     */
    public void testDriverOmittedConfirmation() throws BizViolation {
        Long testKey = 602L;
        try {
            Long tranGkey = setupConfirmationTests(testKey);

            // driver omitted confirmation
            String submitTransactionNotConfirmed = getMessages("602").get(3).getText().replace("%tranGkey%", String.valueOf(tranGkey));
            Element eResponse = invokeBasicWS(submitTransactionNotConfirmed, true);
            assertEquals("gate-response", eResponse.getName());
            Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
            assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
            Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
            List<Element> transactions = eTransactions.getChildren("truck-transaction");
            assertEquals("Transaction element count", 1, transactions.size());
            Element eTransaction = transactions.get(0);
            assertAttributeEquals(eTransaction, "status", "TROUBLE");
        } finally {
            startHibernateAtYard1111();
            clearExistingTruckVisit(testKey);
            clearExistingTransactions(testKey);
            clearActiveUnit(getCtrId(testKey, 1));
            endHibernate();
        }
    }

    /**
     * Same setup as the omitted case but sends sample 4 of set 602, a rejected confirmation, which
     * must also give TROUBLE.
     */
    public void testDriverRejectedConfirmation() throws BizViolation {
        Long testKey = 602L;
        try {
            Long tranGkey = setupConfirmationTests(testKey);

            // driver rejected confirmation
            String submitTransactionRejected = getMessages("602").get(4).getText().replace("%tranGkey%", String.valueOf(tranGkey));
            Element eResponse = invokeBasicWS(submitTransactionRejected, true);
            assertEquals("gate-response", eResponse.getName());
            Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
            assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
            Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
            List<Element> transactions = eTransactions.getChildren("truck-transaction");
            assertEquals("Transaction element count", 1, transactions.size());
            Element eTransaction = transactions.get(0);
            assertAttributeEquals(eTransaction, "status", "TROUBLE");
        } finally {
            startHibernateAtYard1111();
            clearExistingTruckVisit(testKey);
            clearExistingTransactions(testKey);
            clearActiveUnit(getCtrId(testKey, 1));
            endHibernate();
        }
    }

    /**
     * Sends sample 5 of set 602, a confirmed delivery, for which the transaction must reach
     * COMPLETE.
     */
    public void testDriverConfirmed() throws BizViolation {
        Long testKey = 602L;
        try {
            Long tranGkey = setupConfirmationTests(testKey);

            // driver confirmed
            String submitTransactionConfirmed = getMessages("602").get(5).getText().replace("%tranGkey%", String.valueOf(tranGkey));
            Element eResponse = invokeBasicWS(submitTransactionConfirmed, true);
            assertEquals("gate-response", eResponse.getName());
            Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
            assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
            Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
            List<Element> transactions = eTransactions.getChildren("truck-transaction");
            assertEquals("Transaction element count", 1, transactions.size());
            Element eTransaction = transactions.get(0);
            assertAttributeEquals(eTransaction, "status", "COMPLETE");
        } finally {
            startHibernateAtYard1111();
            clearExistingTruckVisit(testKey);
            clearExistingTransactions(testKey);
            clearActiveUnit(getCtrId(testKey, 1));
            endHibernate();
        }
    }

    /**
     * Checks that a pregate confirmation naming a second container moves the transaction onto that
     * container. Two full import units, AGWU694.1 and AGWU694.2, are created in the yard; the
     * pickup takes the first, then a confirmation built from sample 2 of set 694 names the second.
     */
    public void donottestContainerSubstitution() throws BizViolation {
        Long testKey = 694L;
        String testId = String.valueOf(testKey);

        try {
            //Clear leftovers of earlier runs
            String ctrId1 = getCtrId(testKey, 1);
            String ctrId2 = getCtrId(testKey, 2);
            startHibernateAtYard1111();
            clearExistingTruckVisit(testKey);
            clearExistingTransactions(testKey);
            clearActiveUnit(ctrId1);
            clearActiveUnit(ctrId2);
            endHibernate();

            startHibernateAtYard1111();
            // Adds the ConfirmDelivery task to the pregate stage for DI transactions, run on
            // submit, in its own session so it is written before any request is sent.
            RoadTestUtils.includeTask(_gate, false, PREGATE, TranSubTypeEnum.DI, "ConfirmDelivery", null, GateTaskTimingEnum.ON_SUBMIT);
            endHibernate();

            startHibernateAtYard1111();
            //Create 2 containers and yard
            Container ctr1 = findOrCreateTestContainer(ctrId1, "2200");
            // The unit manager bean is fetched once here and reused in later sessions to create
            // the second unit and to look up visits.
            UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
            UnitFacilityVisit ufv1 = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr1, testId, "AGWGateSaTestSuite.testContainerSubstitution");
            Unit unit1 = ufv1.getUfvUnit();
            unit1.updateCategory(UnitCategoryEnum.IMPORT);
            unit1.updateFreightKind(FreightKindEnum.FCL);
            endHibernate();

            startHibernateAtYard1111();
            Container ctr2 = findOrCreateTestContainer(ctrId2, "2200");
            UnitFacilityVisit ufv2 = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr2, testId, "AGWGateSaTestSuite.testContainerSubstitution");
            Unit unit2 = ufv2.getUfvUnit();
            unit2.updateCategory(UnitCategoryEnum.IMPORT);
            unit2.updateFreightKind(FreightKindEnum.FCL);
            endHibernate();

            List<Element> msgs = getMessages("694");

            //Create truck visit
            String createTruckVisit = msgs.get(0).getText();
            Element eResponse = invokeBasicWS(createTruckVisit, true);
            assertEquals("gate-response", eResponse.getName());
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            //Create Pickup transaction
            String submitTransaction = msgs.get(1).getText();
            eResponse = invokeBasicWS(submitTransaction, true);
            assertEquals("gate-response", eResponse.getName());
            Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
            assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
            Namespace ns = eSubmitTransactionResponse.getNamespace();
            Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
            List<Element> transactions = eTransactions.getChildren("truck-transaction");
            assertEquals("Transaction element count", 1, transactions.size());
            Element eTransaction = transactions.get(0);
            assertAttributeEquals(eTransaction, "status", "OK");
            Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
            // Both transaction key and number are kept because the confirmation sample has
            // placeholders for each.
            Long tranNbr = XmlUtil.getAttributeLongValue(eTransaction, "tran-nbr", ns);

            //Verify the units on the transaction
            startHibernateAtYard1111();
            ufv1 = umgr.findActiveUfvForUnitDigits(ctrId1);
            ufv2 = umgr.findActiveUfvForUnitDigits(ctrId2);
            // After the pickup the first unit must be in transit state S50_ECOUT and the second
            // still S40_YARD, and the transaction must point at the first unit.
            assertEquals("UFV:" + ufv1, UfvTransitStateEnum.S50_ECOUT, ufv1.getUfvTransitState());
            assertEquals("UFV:" + ufv2, UfvTransitStateEnum.S40_YARD, ufv2.getUfvTransitState());
            TruckTransaction trkTrans = (TruckTransaction)Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);
            assertEquals(ufv1.getUfvUnit(), trkTrans.getTranUnit());
            endHibernate();

            startHibernateAtYard1111();
            // The task is included a second time, in a fresh session, before the confirmation is
            // sent.
            RoadTestUtils.includeTask(_gate, false, PREGATE, TranSubTypeEnum.DI, "ConfirmDelivery", null, GateTaskTimingEnum.ON_SUBMIT);
            endHibernate();

            //Submit pregate driver confirmation (with ctr2, not ctr1)
            String submitTransaction2 = msgs.get(2).getText().replace("%tranGkey%", String.valueOf(tranGkey));
            // Both placeholders are filled, for example %tranGkey% with the key read above and
            // %tranNbr% with the transaction number.
            submitTransaction2 = submitTransaction2.replace("%tranNbr%", String.valueOf(tranNbr));
            eResponse = invokeBasicWS(submitTransaction2, true);
            assertEquals("gate-response", eResponse.getName());
            eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
            assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
            eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
            transactions = eTransactions.getChildren("truck-transaction");
            assertEquals("Transaction element count", 1, transactions.size());
            eTransaction = transactions.get(0);
            assertAttributeEquals(eTransaction, "status", "OK");

            //Verify transaction and units reflect change to ctr2
            startHibernateAtYard1111();
            ufv1 = umgr.findActiveUfvForUnitDigits(ctrId1);
            ufv2 = umgr.findActiveUfvForUnitDigits(ctrId2);
            // The states must have swapped: the first unit back to S40_YARD, the second at
            // S50_ECOUT, and the transaction's unit is now the second one.
            assertEquals(UfvTransitStateEnum.S40_YARD, ufv1.getUfvTransitState());
            assertEquals(UfvTransitStateEnum.S50_ECOUT, ufv2.getUfvTransitState());
            trkTrans = (TruckTransaction)Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);
            assertEquals(ufv2.getUfvUnit(), trkTrans.getTranUnit());
            endHibernate();
        } finally {
            startHibernateAtYard1111();
            clearExistingTruckVisit(testKey);
            clearExistingTransactions(testKey);
            // Both containers of this test are purged, matching the two created above.
            clearActiveUnit(getCtrId(testKey, 1));
            clearActiveUnit(getCtrId(testKey, 2));
            endHibernate();
        }

    }


    /**
     * Creates one persistent resource per map entry, keyed by the map key with the map value as
     * its localized value, saves each through the session and adds it to the bundle's resource
     * list. Needs an open session; an empty map adds nothing.
     */
    private void addMessages(Map inMap, PersistentResourceBundle inBundle)
    {
        List messages = inBundle.getCfgbundResources();
        for (Iterator iterator = inMap.keySet().iterator(); iterator.hasNext();)
        {
            String propertykey = (String) iterator.next();
            String value = (String) inMap.get(propertykey);
            PersistentResource msg = new PersistentResource();
            msg.setCfgbundle(inBundle);
            msg.setCfgrsrcPropertyKey(propertykey);
            msg.setFieldValue(LocalizationField.CFGRSRC_VALUE, value);
            _hibernateApi.save(msg);
            messages.add(msg);
        }
    }

    /**
     * Returns the sample elements of the set whose id equals inSetId, in document order; callers
     * pick samples by index, so reordering samples in the file changes what each test sends. If
     * several sets share an id the last one wins, and a missing set fails the test.
     */
    private List<Element> getMessages(String inSetId) {
        Element eMessageSet = null;
        for (Element eSet : _messageSetList) {
            if (inSetId.equals(eSet.getAttributeValue("id"))) {
                eMessageSet = eSet;
            }
        }
        assertNotNull("Message set " + inSetId + " not found", eMessageSet);
        return eMessageSet.getChildren("sample");
    }

    /**
     * Finds one sample by set id and sample id, for example set 602 and a sample id attribute; the
     * set is matched as in getMessages and, among samples, the last match wins. Fails the test if
     * either is missing.
     */
    private String getMessageXml(Long inTestKey, String inMessageId) {
        String setId = String.valueOf(inTestKey);
        Element eMessageSet = null;
        for (Element eSet : _messageSetList) {
            if (setId.equals(eSet.getAttributeValue("id"))) {
                eMessageSet = eSet;
            }
        }
        assertNotNull("Message set " + setId + " not found", eMessageSet);
        String xml = null;
        for (Element eMessage : (List<Element>) eMessageSet.getChildren("sample")) {
            if (inMessageId.equals(XmlUtil.getAttributeStringValue(eMessage, "id", eMessage.getNamespace()))) {
                xml = eMessage.getText();
            }
        }
        assertNotNull("Message id=\"" + inMessageId + "\" not found in set " + setId, xml);
        return xml;
    }

    /**
     * Returns the first request named inName in the mock handler's request log; the loop stops at
     * the first match. Fails the test when none is logged.
     */
    private BentoNode getBentoRequest(String inName) {
        BentoNode foundMsg = null;
        Iterator<BentoNode> itr = MockEcHandler.getBentoRequestLog().iterator();
        while(itr.hasNext() && foundMsg == null) {
            BentoNode msg = itr.next();
            if (inName.equals(msg.getName())) {
                foundMsg = msg;
            }
        }
        assertNotNull("No bento message \"" + inName + "\" found", foundMsg);
        return foundMsg;
    }

    /**
     * Any exception thrown while reading the attribute is turned into a test failure with the full
     * stack trace instead of propagating.
     */
    private void assertBentoAttribute(BentoNode inNode, String inAttributeName, String inExpectedValue) {
        try {
            assertEquals("Bento " + inAttributeName, inExpectedValue, inNode.getString(inAttributeName));
        } catch (Exception e) {
            failOnException(e);
        }
    }

    /**
     * Opens its own session, then finds or creates an empty equipment receive order named AGW-
     * plus the test key, for example AGW-602, for the given line, with one item for each equipment
     * type id, each created with 1000L.
     */
    private void createERO(Long inTestKey, String inLineId, String[] inEqTypeIds) throws BizViolation {
        startHibernateAtYard1111();
        LineOperator line = LineOperator.findOrCreateLineOperator(inLineId);
        EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("AGW-" + inTestKey, line, FreightKindEnum.MTY);
        for (String eqTypeId : inEqTypeIds) {
            EquipType type = EquipType.findOrCreateEquipType(eqTypeId);
            EquipmentOrderItem.findOrCreateOrderItem(ero, 1000L, type);
        }
        endHibernate();
    }

    /**
     * Creates inCount empty storage units in the yard, AGWU<key>.1 to AGWU<key>.inCount; with key
     * 694 and count 2 that is AGWU694.1 and AGWU694.2. Any active unit with the same id is purged
     * first. Opens no session, so the caller must hold one; a count of zero or less creates
     * nothing.
     */
    private void createEmptiesForPickup(Long inTestKey, int inCount) throws BizViolation {
        for (int i = 1; i <= inCount; ++i) {
            String ctrId = getCtrId(inTestKey, i);
            Unit unit = findActiveUnit(ctrId);
            if (unit != null) {
                unit.purge();
            }
            Container ctr = findOrCreateTestContainer(ctrId, "2200");
            UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
            // The last argument is the class's simple name, taken as the text after the final dot
            // of the full name.
            UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, String.valueOf(inTestKey), getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1));
            unit = ufv.getUfvUnit();
            unit.updateCategory(UnitCategoryEnum.STORAGE);
            unit.updateFreightKind(FreightKindEnum.MTY);
        }
    }

    /**
     * Builds the test container id, for example key 602 and index 1 give AGWU602.1.
     */
    private String getCtrId(Long inTestKey, int inIdx) {
        return CTR_PREFIX + inTestKey + "." + inIdx;
    }

    private void assertChildCount(Element inElement, int inExpectedCount) {
        assertEquals(inElement.getName() + " child count", inExpectedCount, inElement.getChildren().size());
    }

    private Element getRequiredChild(Element inOfElement, String inChildName) {
        Element eChild = inOfElement.getChild(inChildName);
        assertNotNull("<" + inChildName + ">", eChild);
        return eChild;
    }

    /**
     * Cancels active truck visits found either by a gate key equal to the test key or by a truck
     * licence equal to the key as text. Needs an open session; the status change is written when
     * that session ends.
     */
    private void clearExistingTruckVisit(Long inTestKey) {
        for (TruckVisitDetails tvdtls : (List<TruckVisitDetails>) TruckVisitDetails.findTVActiveByGosTvKey(inTestKey)) {
            tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);
        }
        for (TruckVisitDetails tvdtls : (List<TruckVisitDetails>) TruckVisitDetails.findTVActiveByTruckLicenseNbr(String.valueOf(inTestKey))) {
            tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);
        }
    }

    /**
     * Cancels every still-open transaction whose container matches the test key; a transaction
     * whose cancel raises a violation is left as it is and the loop goes on.
     */
    private void clearExistingTransactions(Long inTestKey) {
        List<TruckTransaction> duplicates = findTransactionsForTestKey(inTestKey);
        for (TruckTransaction dup : duplicates) {
            try {
                dup.cancelTransaction();
            } catch (BizViolation violation) {
            }
        }
    }

    /**
     * Matches transactions whose container number or assigned container number is like
     * AGWU<key>.%, for example AGWU602.% for key 602, and whose status is none of CANCEL, CLOSED
     * or COMPLETE.
     */
    private List<TruckTransaction> findTransactionsForTestKey(Long inTestKey) {
        TranStatusEnum[] notActive = {TranStatusEnum.CANCEL, TranStatusEnum.CLOSED, TranStatusEnum.COMPLETE};
        Disjunction ctrNbrOrRequested = (Disjunction) PredicateFactory.disjunction()
                .add(PredicateFactory.like(RoadField.TRAN_CTR_NBR, CTR_PREFIX + inTestKey + ".%"))
                .add(PredicateFactory.like(RoadField.TRAN_CTR_NBR_ASSIGNED, CTR_PREFIX + inTestKey + ".%"))
                ;
        DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
                .addDqPredicate(ctrNbrOrRequested)
                .addDqPredicate(PredicateFactory.not(PredicateFactory.in(RoadField.TRAN_STATUS, notActive)));
        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }


    /**
     * Returns null when no container has that id or when the unit finder finds no active unit for
     * it in the thread's complex.
     */
    @Nullable
    private Unit findActiveUnit(String inUnitId) {
        Unit unit = null;
        Container ctr = Container.findContainer(inUnitId);
        if (ctr != null) {
            UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
            unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        }
        return unit;
    }

    /**
     * Purges the active unit for the id if one exists; missing containers or units are simply
     * skipped.
     */
    private void clearActiveUnit(String inUnitId) {
        Unit unit = findActiveUnit(inUnitId);
        if (unit != null) {
            unit.purge();
        }
    }

    /**
     * Looks up the child in the parent's own namespace, since the response elements are
     * namespaced, and fails the test when it is absent.
     */
    private Element getTruckVisitElement(Element inEParent) {
        Namespace ns = inEParent.getNamespace();
        Element eTruckVisit = inEParent.getChild("truck-visit", ns);
        assertNotNull("<truck-visit> is missing", eTruckVisit);
        return eTruckVisit;
    }

    /**
     * Requires a messages child and at least one message whose message-id attribute equals
     * inMessageId; every message is checked, so duplicates do not matter.
     */
    private void assertHasMessage(Element inElement, String inMessageId) {
        Namespace ns = inElement.getNamespace();
        Element eMessages = inElement.getChild("messages", ns);
        assertNotNull("<" + inElement.getName() + "> contains no <messages> element", eMessages);
        boolean foundMsg = false;
        for (Element eMsg : (List<Element>) eMessages.getChildren("message", ns)) {
            String msgId = XmlUtil.getAttributeStringValue(eMsg, "message-id", ns);
            if (inMessageId.equals(msgId)) {
                foundMsg = true;
            }
        }
        assertTrue("Message with id " + inMessageId + " not found in <" + inElement.getName() + ">", foundMsg);
    }

    /**
     * For a positive count the messages element must exist and hold exactly that many; for zero or
     * less a missing messages element passes, and a present one must be empty.
     */
    private void assertMessageCount(Element inElement, int inExpectedCount) {
        Namespace ns = inElement.getNamespace();
        Element eMessages = inElement.getChild("messages", ns);
        if (inExpectedCount > 0) {
            assertNotNull("<" + inElement.getName() + "> contains no <messages> element", eMessages);
            assertEquals("Message Count", inExpectedCount, eMessages.getChildren("message", ns).size());
        } else if (eMessages != null) {
            assertEquals("Message Count", 0, eMessages.getChildren("message", ns).size());
        }
    }

    /**
     * A message counts when its key matches and either no level is given or its severity equals
     * the level. The assertion runs only when a level is given.
     */
    private void assertHasMessage(MessageCollector inMc, PropertyKey inMessageKey, MessageLevel inLevel) {
        boolean hasMessage = false;
        for (UserMessage msg : inMc.getMessages()) {
            if (msg.getMessageKey().equals(inMessageKey)) {
                if (inLevel == null || inLevel.equals(msg.getSeverity())) {
                    hasMessage = true;
                }
            }
        }
        if (inLevel != null) {
            assertTrue("Missing expected message" + inMessageKey.getKey() + " (" + inLevel.getName() + ")", hasMessage);

        }
    }

    /**
     * Collects every SEVERE message from the road message collector, translates each with the
     * thread user's translation context and fails with all texts joined by newlines; with no
     * severe messages nothing happens.
     */
    private void failOnError() {
        ITranslationContext translator = TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext());
        List errors = RoadBizUtil.getMessageCollector().getMessages(MessageLevel.SEVERE);
        StringBuffer msgs = null;
        for (Iterator itr = errors.iterator(); itr.hasNext(); ) {
            MetafieldUserMessage msg = (MetafieldUserMessage)itr.next();
            String text = translator.getMessageTranslator().getMessage(msg.getMessageKey(), msg.getParms());
            if (msgs == null) {
                msgs = new StringBuffer(text);
            } else {
                msgs.append('\n').append(text);
            }
        }
        if (msgs != null) {
            fail(msgs.toString());
        }
    }

    /**
     * A NestedRuntimeException is unwrapped one level so the failure shows the cause's stack
     * trace; anything else is reported as is.
     */
    private void failOnException(Exception inException) {
        // handle wrapped exceptions
        if (inException instanceof NestedRuntimeException) {
            fail(ExceptionUtils.getFullStackTrace(((NestedRuntimeException)inException).getCause()));
        } else {
            fail(ExceptionUtils.getFullStackTrace(inException));
        }
    }

    /**
     * Sends the request through a facade built for a freshly authenticated admin at YRD1111, with
     * scope OPR1/CPX11/FCY111/YRD1111. The root status must be "0" when success is expected and
     * "3" otherwise. The gate-response child is then serialized and parsed again against the
     * response schema, so the returned element is a validated copy.
     */
    private Element invokeBasicWS(String inRequestXml, boolean inExpectSuccess) {
        IArgoWebService ws = new ArgoWebServicesFacade(getAdminUserContextAtYrd1111());
        String xmlResponse = ws.basicInvoke(getScopeCoordinateIds(), inRequestXml);
        Document dResponse = XmlUtil.parse(xmlResponse);
        assertNotNull(dResponse);
        Element eResponseRoot = dResponse.getRootElement();
        String status = eResponseRoot.getAttributeValue("status");
        if (inExpectSuccess) {
            assertEquals("Response status", "0", status);
        } else {
            assertEquals("Response status", "3", status);
        }
        Element eGateResponse = eResponseRoot.getChild("gate-response", XmlUtil.ARGO_NAMESPACE);
        Element eValidatedGateResponse = parseResponse(XmlUtil.toString(eGateResponse, true));
        return eValidatedGateResponse;
    }


    /**
     * Parses against GateWebserviceResponse.xsd from the classpath; a JDOMException fails the test
     * with the XML text and the stack trace.
     */
    private Element parseResponse(String inXmlResponse) {
        assertNotNull(inXmlResponse);
        String schemaPath = XmlUtil.getSchemaFromClasspath("GateWebserviceResponse.xsd");
        Document doc = null;
        try {
            doc = XmlUtil.parse(inXmlResponse, schemaPath, XmlUtil.ARGO_NAMESPACE);
            LOGGER.error(XmlUtil.toString(doc, true));
        } catch (JDOMException jdome) {
            fail("\n" + inXmlResponse + "\n\n" + ExceptionUtils.getStackTrace(jdome));
        }
        assertNotNull(doc);
        return doc.getRootElement();
    }

    /**
     * Returns the text of the first message in the response's collector, or null when the array is
     * null or empty.
     */
    @Nullable
    private String get1stMessage(ResponseType inResponse) {
        MessageType[] msgs = inResponse.getMessageCollector().getMessages();
        return (msgs != null && msgs.length > 0) ? msgs[0].getMessage() : null;
    }

    /**
     * Fixed scope ids for operator, complex, facility and yard; getScopeCoordinateIds joins them
     * with slashes.
     */
    public ScopeCoordinateIdsWsType getScopeCoordinates() {
        ScopeCoordinateIdsWsType scopeCoordinates = new ScopeCoordinateIdsWsType();
        scopeCoordinates.setOperatorId("OPR1");
        scopeCoordinates.setComplexId("CPX11");
        scopeCoordinates.setFacilityId("FCY111");
        scopeCoordinates.setYardId("YRD1111");
        return scopeCoordinates;
    }

    /**
     * Opens and ends its own session with the global user, finds or creates the user agwtest,
     * takes the scope coordinates of yard YRD1111 by its key and returns a context authenticated
     * as that user at that scope.
     */
    @Override
    public UserContext getAdminUserContextAtYrd1111() {
        initializeTestScopes();
        startHibernateWithGlobalUser();
        ArgoUser.findOrCreateArgoUser("agwtest", "agwtest", "agw", "test");
        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        N4EntityScoper scoper = (N4EntityScoper) Roastery.getBeanFactory().getBean("entityScoper");
        ScopeCoordinates scopeCoordinates = scoper.getScopeCoordinates(ScopeEnum.YARD, getYrd1111().getYrdGkey());
        UserContext userContext = AuthenticationUtils.getAuthenticatedUserContext("agwtest", "agwtest", scopeCoordinates);
        endHibernate();
        return userContext;
    }

    /**
     * Gives OPR1/CPX11/FCY111/YRD1111, the form passed to basicInvoke.
     */
    public String getScopeCoordinateIds() {
        ScopeCoordinateIdsWsType coords = getScopeCoordinates();
        return coords.getOperatorId() + "/" + coords.getComplexId() + "/" + coords.getFacilityId() + "/" + coords.getYardId();
    }

    /**
     * Finds or creates the test gate with in-lanes P1, P2, I1 and I2, none needing an appointment,
     * and out-lane O1, plus three exchange areas each with one lane, five document types, a work
     * queue for the thread's yard and area PARK2 with truck flow sequence 1. Needs an open
     * session, as setUp provides.
     */
    public void createGate()
    {
        RoadTestDataManager rtm = RoadTestDataManager.getInstance();

        _gate = rtm.findOrCreateGateWithDefaultStages(AGW_GATE_ID, AGW_GATE_CONFIG);

        _pregateLane1 = rtm.findOrCreateGateLane(_gate, "P1", GateLaneClassEnum.IN);
        _pregateLane1.setGatelnNeedsAppointment(false);

        _pregateLane2 = rtm.findOrCreateGateLane(_gate, "P2", GateLaneClassEnum.IN);
        _pregateLane2.setGatelnNeedsAppointment(false);

        _inspectionLane1 = rtm.findOrCreateGateLane(_gate, "I1", GateLaneClassEnum.IN);
        _inspectionLane1.setGatelnNeedsAppointment(false);

        _inspectionLane2 = rtm.findOrCreateGateLane(_gate, "I2", GateLaneClassEnum.IN);
        _inspectionLane2.setGatelnNeedsAppointment(false);

        _l21 =  ExchangeArea.findOrCreate("L21");
        _l24 =  ExchangeArea.findOrCreate("L24");
        _l25 =  ExchangeArea.findOrCreate("L25");

        _l21Lane1 = ExchangeLane.findOrCreate("L21A01", _l21);
        _l24Lane1 = ExchangeLane.findOrCreate("L24A01", _l24);
        _l25Lane1 = ExchangeLane.findOrCreate("L25A01", _l25);

        _outLane1 = rtm.findOrCreateGateLane(_gate, "O1", GateLaneClassEnum.OUT);

        DocumentType.findOrCreateDocumentType("TROUBLE", "Trouble Ticket", DocTypeUsageEnum.TROUBLE);
        DocumentType.findOrCreateDocumentType("DROPOFF", "Dropoff Ticket", DocTypeUsageEnum.ANY);
        DocumentType.findOrCreateDocumentType("PICKUP", "Pickup Ticket", DocTypeUsageEnum.ANY);
        DocumentType.findOrCreateDocumentType("INFO", "Info Ticket", DocTypeUsageEnum.ANY);
        DocumentType.findOrCreateDocumentType("EIR", "EIR", DocTypeUsageEnum.ANY);

        _wq = WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYard().getYrdGkey(), 1L);

        ExchangeArea park2 = ExchangeArea.findOrCreate("PARK2");
        park2.setXchareaTruckFlowSeqNbr(1);
    }


    /**
     * Builds a gate/lane id, for example AGW-M/P1 for lane P1 of gate AGW-M.
     */
    private static String getLaneId(GateLane inLane)
    {
        return inLane.getGatelnGate().getGateId() + "/" + inLane.getLaneId();
    }

    /**
     * Flushes the current session, then invokes an empty callback through a persistence template
     * bound to the thread's user context.
     */
    protected void commit()
    {
        Roastery.getHibernateApi().flush();
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback()
        {
            protected void doInTransaction()
            {


            }
        };

        PersistenceTemplate pt = new PersistenceTemplate(ContextHelper.getThreadUserContext());
        pt.invoke(cb);
    }


    private static final Logger LOGGER = Logger.getLogger(AGWGateConfirmationSaTestSuite.class);
}
