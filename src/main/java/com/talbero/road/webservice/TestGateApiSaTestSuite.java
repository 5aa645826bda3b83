/*
 * JUnit 3 tests that drive the gate web-service API and the road facade against one test gate,
 * then read the JDOM reply or the bound message collector to check transaction status, messages,
 * documents and copy counts. Most tests follow the same path: clear or build data in a Hibernate
 * session, attach gate tasks through includeTranTask or includeVisitTask, end the session, then
 * send request XML fetched by test key and message name. The private helpers find the gate by
 * GATE_ID, the same id the facade submits pass as the gate request parameter. setUp persists three
 * operator settings before every test. The overridden hooks give the base class its message file
 * name, prefix, gate and stage list.
 */
package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.atoms.DriverStatusEnum;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateConsole;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.reference.Console;
import com.talbero.road.extension.RoadExtensionTypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Suppresses deprecation warnings for every member of the class.
 */
@SuppressWarnings("deprecation")
public class TestGateApiSaTestSuite extends BaseGateWebservice2TestCase {

    /**
     * Returned by getApiMessagesFilename, the hook through which the base class gets this name;
     * the tests fetch their request XML with getMessageXml by test key and message name.
     */
    private static final String API_MESSAGES = "TESTGATE-messages.xml";
    /**
     * Returned by getPrefix to the base class.
     */
    private static final String CTR_PREFIX = "TGCTR";
    /**
     * Stage ids in the order getExpectedStageIds lists them; testListTransactionForTroubleTran
     * uses INGATE, while the other tests spell the same values as string literals, so changing a
     * constant here does not reach those tests.
     */
    private static final String INGATE = "ingate";
    private static final String YARD = "yard";
    private static final String OUTGATE = "outgate";
    /**
     * Gate id that every include and exclude helper uses to find the gate, and that the facade
     * submits set as the GATE_ID request parameter; donottestStopOnBadPositionMessageGateTask also
     * uses it as the gate configuration id.
     */
    private static final String GATE_ID = "TEST_GATE";
	/**
	 * Description passed with GATE_ID when the configuration test finds or creates the gate.
	 */
	private static final String GATE_ID_DESC = "Test Gate";

    /**
     * Name-based constructor in the JUnit 3 style, handing the test method name to the base class.
     */
    public TestGateApiSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Builds the suite by reflection over this class; JUnit 3 collects public void no-argument
     * methods whose names start with test, so donottestStopOnBadPositionMessageGateTask is not
     * included.
     */
    public static Test suite() {
        return new TestSuite(TestGateApiSaTestSuite.class);
    }

    /**
     * Runs the suite in the JUnit text runner when the class is started from the command line.
     */
    public static void main(String[] inArgs) {
        TestRunner.run(suite());
    }

    /**
     * Runs the base setup, then in its own Hibernate session persists three operator-scoped
     * settings: ACTIVE_TRUCK_VISIT as 1440 and AUTO_CANCEL_TRUCK_VISIT as false for the gkey of
     * getOpr1(), and TRUCK_TRANSACTION_RESPONSE_ATTACHMENT as RESPONSE for the operator key bound
     * to the thread.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();

        startHibernateWithUser(getUserContext());
        // Any exception while persisting fails the test, with the full stack trace as the failure
        // message, so a setup problem surfaces before the test body runs.
        try {
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.ACTIVE_TRUCK_VISIT, 1440, ArgoScope.OPERATOR, getOpr1().getOprGkey());
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(),RoadConfig.AUTO_CANCEL_TRUCK_VISIT, false, ArgoScope.OPERATOR, getOpr1().getOprGkey());
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(),RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT, "RESPONSE", ArgoScope.OPERATOR, ContextHelper.getThreadOperatorKey());
        } catch (Exception e) {
            fail(ExceptionUtils.getStackTrace(e));
        }
        // Reached only when all three settings were persisted, because fail throws and skips this
        // call.
        endHibernate();
    }

    /**
     * list-transactions for a deliver-empty transaction; checks the transaction, container and chassis attributes in the response
     */
    public void testListTransactionForTroubleTran() throws Exception {
        // Key 101 selects this test's request XML and builds its ids by concatenation, for example
        // truck licence and trucking company TG-101, container CTRU-101, chassis CHSU-101 and
        // order EDO101.
        Long testKey = 101L;
        String truckLic = "TG-" + testKey.toString();
        String truckingCo = "TG-" + testKey.toString();
        String ingateStageId = INGATE;
        String ctrNbr = "CTRU-" + testKey.toString();
        String chsNbr = "CHSU-" + testKey.toString();
        String eqType = "2200";
        String edoNbr = "EDO" + testKey.toString();
        String lineId = "APL";
        String yardSlotId = "Y54.1";
        Long tranGkey = null;
        // RejectDriverUnknown is attached below as an on-submit task for DM transactions at
        // ingate, and the visit carries driver licence UNKNDRV.
        String rejectDriverUnknown = "RejectDriverUnknown";
        String unknownDriverId = "UNKNDRV";
        String commId = "COMM1";

        startHibernateWithUser(getUserContext());

        // The gate must exist before includeTranTask runs, since that helper looks the gate up by
        // GATE_ID.
        RoadTestUtils.findOrCreateTestGate();
        includeTranTask(TranSubTypeEnum.DM, ingateStageId, rejectDriverUnknown, null, GateTaskTimingEnum.ON_SUBMIT);

        // The visit is created with ingate as its next stage and the unknown driver licence, for
        // truck licence TG-101 and trucking company TG-101.
        FieldChanges visitFieldChanges = new FieldChanges();
        visitFieldChanges.setFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID, ingateStageId);
        visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, unknownDriverId);
        TruckVisitDetails tvdtls = RoadTestUtils.createTruckVisit(truckLic, truckingCo, visitFieldChanges);

        // Several values set here are read back from the list reply below: owner id APL, commodity
        // COMM1, hazard flag false, placard flag false and chassis is-owners true.
        FieldChanges tranFieldChanges = new FieldChanges();
        tranFieldChanges.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctrNbr);
        tranFieldChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, eqType);
        tranFieldChanges.setFieldChange(RoadField.TRAN_STAGE_ID, ingateStageId);
        tranFieldChanges.setFieldChange(RoadField.TRAN_EQO_NBR, edoNbr);
        tranFieldChanges.setFieldChange(RoadField.TRAN_LINE_ID, lineId);
        tranFieldChanges.setFieldChange(RoadField.TRAN_CHS_NBR, chsNbr);
        tranFieldChanges.setFieldChange(RoadField.TRAN_CTR_OWNER_ID, lineId);
        tranFieldChanges.setFieldChange(RoadField.TRAN_CHS_IS_OWNERS, Boolean.TRUE);
        tranFieldChanges.setFieldChange(RoadField.TRAN_IS_HAZARD, Boolean.FALSE);
        tranFieldChanges.setFieldChange(RoadField.TRAN_IS_PLACARDED, Boolean.FALSE);
        tranFieldChanges.setFieldChange(RoadField.TRAN_COMMODITY_CODE, commId);

        // Creates the deliver-empty transaction at slot Y54.1; its gkey is the only value the list
        // request needs from the database.
        TruckTransaction tran = RoadTestUtils.createDeliverEmptyTruckTransaction(tvdtls, yardSlotId, tranFieldChanges);

        tranGkey = tran.getTranGkey();

        // The setup session is ended before the web-service call, which is then made outside it.
        endHibernate();

        // The %tranGkey% placeholder in the list-transactions XML is replaced with the new gkey;
        // String.valueOf would insert the text null if the gkey were null, so the transaction must
        // have been created with a key.
        String listTransactions = getMessageXml(testKey, "list-transactions").replace("%tranGkey%", String.valueOf(tranGkey));
        // invokeBasicWSOk returns the root element of the reply, which must be named
        // gate-response.
        Element eListResponse = invokeBasicWSOk(getUserContext(), _scopeIds, listTransactions);
        assertEquals("gate-response", eListResponse.getName());

        Element eListTransactionResponse = eListResponse.getChild("list-transactions-response");
        assertNotNull("<list-transactions-response>", eListTransactionResponse);
        Namespace ns = eListTransactionResponse.getNamespace();

        Element eTransactions = eListTransactionResponse.getChild("truck-transactions");
        // Exactly one truck-transaction must come back for the one gkey placed in the request;
        // zero or two fail here.
        List<Element> transactions = eTransactions.getChildren("truck-transaction");
        assertEquals("Transaction element count", 1, transactions.size());

        Element eTruckTransaction = transactions.get(0);
        assertNotNull("<truck-transaction>", eTruckTransaction);

        // Each namespace is read from the element itself and passed to XmlUtil, so attribute
        // lookups use the namespace the reply gives that element.
        Namespace tranNs = eTruckTransaction.getNamespace();
        // The transaction's is-hazard attribute must read false, matching the TRAN_IS_HAZARD value
        // set above.
        Boolean is_placarded = XmlUtil.getAttributeBooleanValue(eTruckTransaction, "is-hazard", tranNs);
        assertFalse("is-placarded should be false in response:", is_placarded);

        Element eContainer =  eTruckTransaction.getChild("container");
        assertNotNull("<container>", eContainer);

        Namespace ctrNs = eContainer.getNamespace();
        // Owner id and commodity id must come back as APL and COMM1, the TRAN_CTR_OWNER_ID and
        // TRAN_COMMODITY_CODE values set above.
        assertEquals("Owner ID not returned in response:", lineId, XmlUtil.getAttributeStringValue(eContainer, "owner-id", ctrNs));
        assertEquals("Commodity ID not returned in response:", commId, XmlUtil.getAttributeStringValue(eContainer, "commodity-id", ctrNs));
        // The container's is-placarded attribute must read false, matching TRAN_IS_PLACARDED.
        Boolean is_placarded_ctr = XmlUtil.getAttributeBooleanValue(eContainer, "is-placarded", ctrNs);
        assertFalse("is-placarded should be false in response:", is_placarded_ctr);

        Element eChassis =  eTruckTransaction.getChild("chassis");
        assertNotNull("<chassis>", eChassis);

        Namespace chsNs = eChassis.getNamespace();
        // The chassis is-owners attribute must read true, matching TRAN_CHS_IS_OWNERS set to
        // Boolean.TRUE.
        Boolean is_placarded_chs = XmlUtil.getAttributeBooleanValue(eChassis, "is-owners", chsNs);
        assertTrue("is-placarded should be false in response:", is_placarded_chs);
    }

/**
 *  Test for pickup of container with type different than EDO type (different scan type will cause reject at outgate)
 */
    public void testRejectContainerTypeFromScanAtOutgate() throws Exception {
        // Key 113 selects the record-scan XML; the container number is a fixed literal, and the
        // order number joins EDO, 113 and 111 into EDO113111.
        Long testKey = 113L;
        String truckLic = "TG-" + testKey.toString();
        String truckingCo = "TG-" + testKey.toString();
        String ingateStageId = "ingate";
        String yardStageId = "yard";
        String outgateStageId = "outgate";
        String ctrNbr = "CTRU11310111";
        String eqType = "2200";
        String edoNbr = "EDO" + testKey.toString() + "111";
        String lineId = "APL";
        String yardSlotId = "Y54.1";
        Long tranGkey = null;
        Long tvdtlsGkey = null;
        Gate testGate = null;
        // Stored on the visit through setTvdtlsGosTvKey right after the visit is created.
        Long gosTvKey= 11012011L;

        startHibernateWithUser(getUserContext());
        testGate = RoadTestUtils.findOrCreateTestGate();

        // An OUT-class lane OGL1 is found or created on the test gate before any outgate
        // processing.
        GateLane.findOrCreateLane("OGL1",GateLaneClassEnum.OUT,testGate);

        // Console TGCONID is found or created and given external id TGECONID; it is linked to the
        // test gate only when no gate console exists for that pair, so a rerun reuses the existing
        // link.
        Console con=Console.findOrCreateConsole("TGCONID");
        con.updateHwconsoleIdExternal("TGECONID");
        GateConsole gateCon = GateConsole.findGateConsole(con.getHwGkey(),testGate.getGateGkey());
        if(gateCon==null)
        	gateCon = GateConsole.createGateConsole(con, testGate);
        /*******INGATE AND YARD *********/
        FieldChanges visitFieldChanges = new FieldChanges();
        visitFieldChanges.setFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID, ingateStageId);

        TruckVisitDetails tvdtls = RoadTestUtils.createTruckVisit(truckLic, truckingCo, visitFieldChanges);
        tvdtls.setTvdtlsGosTvKey(gosTvKey);
        // The primary key is kept as a Long so later sessions can name the visit by key in the
        // yard and outgate field changes.
        tvdtlsGkey = (Long) tvdtls.getPrimaryKey();

        // The same field values are repeated for the yard and outgate requests, with TRAN_CTR_NBR
        // in place of TRAN_CTR_NBR_ASSIGNED, the stage changed and the transaction and visit keys
        // added.
        FieldChanges tranIngateFieldChanges = new FieldChanges();
        tranIngateFieldChanges.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctrNbr);
        tranIngateFieldChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, eqType);
        tranIngateFieldChanges.setFieldChange(RoadField.TRAN_STAGE_ID, ingateStageId);
        tranIngateFieldChanges.setFieldChange(RoadField.TRAN_EQO_NBR, edoNbr);
        tranIngateFieldChanges.setFieldChange(RoadField.TRAN_LINE_ID, lineId);
        tranIngateFieldChanges.setFieldChange(RoadField.TRAN_CTR_OWNER_ID, lineId);
        tranIngateFieldChanges.setFieldChange(RoadField.TRAN_CHS_IS_OWNERS, Boolean.TRUE);
        tranIngateFieldChanges.setFieldChange(RoadField.TRAN_IS_HAZARD, Boolean.FALSE);
        tranIngateFieldChanges.setFieldChange(RoadField.TRAN_IS_PLACARDED, Boolean.FALSE);
        TruckTransaction tran = RoadTestUtils.createDeliverEmptyTruckTransaction(tvdtls, yardSlotId, tranIngateFieldChanges);
        tranGkey = tran.getTranGkey();
        // Marks ingate done for this visit and transaction before the session ends.
        RoadTestUtils.submitStageDone(tvdtls, tran, ingateStageId);

        // The session is ended and a new one opened, so the yard submit runs in a separate session
        // and finds the transaction through TRAN_GKEY and TRAN_TRUCK_VISIT.
        endHibernate();
        startHibernateWithUser(getUserContext());        

        FieldChanges tranYardFieldChanges = new FieldChanges();
        tranYardFieldChanges.setFieldChange(RoadField.TRAN_GKEY, tranGkey);
        tranYardFieldChanges.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvdtlsGkey);
        tranYardFieldChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrNbr);
        tranYardFieldChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, eqType);
        tranYardFieldChanges.setFieldChange(RoadField.TRAN_STAGE_ID, yardStageId);
        tranYardFieldChanges.setFieldChange(RoadField.TRAN_EQO_NBR, edoNbr);
        tranYardFieldChanges.setFieldChange(RoadField.TRAN_LINE_ID, lineId);
        tranYardFieldChanges.setFieldChange(RoadField.TRAN_CTR_OWNER_ID, lineId);
        tranYardFieldChanges.setFieldChange(RoadField.TRAN_CHS_IS_OWNERS, Boolean.TRUE);
        tranYardFieldChanges.setFieldChange(RoadField.TRAN_IS_HAZARD, Boolean.FALSE);
        tranYardFieldChanges.setFieldChange(RoadField.TRAN_IS_PLACARDED, Boolean.FALSE);

        BizRequest req = new BizRequest(ContextHelper.getThreadUserContext());
        // The field changes are wrapped in one operation for the TruckTransaction entity and added
        // to a request built from the thread's user context.
        CrudOperation crud = new CrudOperation(null, 2, "TruckTransaction",tranYardFieldChanges, null);

        req.addCrudOperation(crud);
        // Stage and gate ids are also sent as request parameters beside the field changes, the
        // gate as GATE_ID.
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), yardStageId);
        req.setParameter(RoadField.GATE_ID.getFieldId(), GATE_ID);

        BizResponse response = new BizResponse();
        // The road facade is taken from the bean registry as roadFacade; the response it fills for
        // the yard step is not inspected.
        RoadFacade roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
        roadFacade.submitTransaction(req, response);
        // Yard is then marked done through the same helper used for ingate.
        RoadTestUtils.submitStageDone(tvdtls, tran, yardStageId);


        endHibernate();
        
//*******************OUTGATE**************************        
    	String recordScanXml1 = getMessageXml(testKey, "record-scan");
        // The record-scan request is sent after yard is done and before the outgate submit,
        // outside any session opened by this test.
        recordScan(recordScanXml1);

        startHibernateWithUser(getUserContext());        
        // RejectContainerTypeFromScan is attached only now, after ingate and yard were submitted,
        // so of the three submits only the outgate one can run it.
        includeTranTask(TranSubTypeEnum.DM, outgateStageId, "RejectContainerTypeFromScan", null, GateTaskTimingEnum.ON_SUBMIT);

        FieldChanges tranOutgateFieldChanges = new FieldChanges();
        tranOutgateFieldChanges.setFieldChange(RoadField.TRAN_GKEY, tranGkey);
        tranOutgateFieldChanges.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvdtlsGkey);
        tranOutgateFieldChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrNbr);
        tranOutgateFieldChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, eqType);
        tranOutgateFieldChanges.setFieldChange(RoadField.TRAN_STAGE_ID, outgateStageId);
        tranOutgateFieldChanges.setFieldChange(RoadField.TRAN_EQO_NBR, edoNbr);
        tranOutgateFieldChanges.setFieldChange(RoadField.TRAN_LINE_ID, lineId);
        tranOutgateFieldChanges.setFieldChange(RoadField.TRAN_CTR_OWNER_ID, lineId);
        tranOutgateFieldChanges.setFieldChange(RoadField.TRAN_CHS_IS_OWNERS, Boolean.TRUE);
        tranOutgateFieldChanges.setFieldChange(RoadField.TRAN_IS_HAZARD, Boolean.FALSE);
        tranOutgateFieldChanges.setFieldChange(RoadField.TRAN_IS_PLACARDED, Boolean.FALSE);


        // A new request and operation are built for outgate with the outgate field changes; the
        // yard objects are replaced, not reused.
        req = new BizRequest(ContextHelper.getThreadUserContext());
        crud = new CrudOperation(null, 2, "TruckTransaction",tranOutgateFieldChanges, null);

        req.addCrudOperation(crud);
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), outgateStageId);
        req.setParameter(RoadField.GATE_ID.getFieldId(), GATE_ID);

        // A fresh response is passed in, but the outcome is checked through the message collector
        // of the bound transaction parameters below.
        response = new BizResponse();
        roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
        roadFacade.submitTransaction(req, response);

        // The bound message collector must hold an error, and that error must include the
        // wrong-archetype scan key raised by RejectContainerTypeFromScan.
        assertTrue("Outgate submit with mismatched scan type should raise an error", TransactionParms.getBoundParms().getMessageCollector().hasError());
        if(TransactionParms.getBoundParms().getMessageCollector().hasError()){

            // The collector must contain the GATE__WRONG_EQ_ARCHETYPE_SCAN key, not just any
            // error.
            MessageCollector mc = TransactionParms.getBoundParms().getMessageCollector();
            assertTrue("Container and Scan Types are Not Equal",mc.containsMessage(RoadPropertyKeys.GATE__WRONG_EQ_ARCHETYPE_SCAN));

        }

        // Ended after the checks; a failed assertion above throws before this call.
        endHibernate();
    }


    public void testGateApiSTResponseIncludesTruckTransactionTroubleWarning() {
        // Key 116: RM transactions at ingate get two on-submit tasks, LogUserMessage with message
        // number 4 at WARNING level and RejectDriverBanned; the test expects a TROUBLE transaction
        // whose messages include a warning.
        Long testKey = 116L;
        Long tranGkey = null;
        String ingateStageId = "ingate";
        String taskId1 = "LogUserMessage";
        String taskId2 = "RejectDriverBanned";
        Gate testGate = null;
        // Each inner array is one parameter name and value pair handed to includeTranTask with the
        // task.
        String[][] params = new String[][] { { "userMessageNbr", "4" }, { "messageLevel", "WARNING" } };
        Integer FIRST_MSG = 0;
        Integer SECOND_MSG = 1;

        // Runs clearExistingTransactions and then clearExistingTruckVisit for this key inside one
        // persistence callback on sessionForYard1111, before any gate task or driver is set up.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
            }
        });

        startHibernateWithUser(getUserContext());
        testGate = RoadTestUtils.findOrCreateTestGate();
        // Both tasks are attached for the same subtype and stage, each through an exclude followed
        // by an include in includeTranTask.
        includeTranTask(TranSubTypeEnum.RM, ingateStageId, taskId1, params, GateTaskTimingEnum.ON_SUBMIT);

        includeTranTask(TranSubTypeEnum.RM, ingateStageId, taskId2, null, GateTaskTimingEnum.ON_SUBMIT);

        endHibernate();

        startHibernateWithUser(getUserContext());
        // Driver DN116 with DL116 and CI116 is found or created, set to BANNED and saved in its
        // own session, ended before any request is sent.
        TruckDriver trkDriver = TruckDriver.findOrCreate("DN" + testKey.toString(), "DL" + testKey.toString(),
                "CI" + testKey.toString(), null, null, null);
        trkDriver.setDriverStatus(DriverStatusEnum.BANNED);
        _hibernateApi.save(trkDriver);
        endHibernate();

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        // create-truck-visit must answer with gate-response holding create-truck-visit-response
        // before the transaction request is sent.
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        String submitTransaction = getMessageXml(testKey, "submit-transaction");
        // submit-transaction is the API path checked here; the next two tests repeat the same
        // setup for submit-multiple-transactions and process-truck.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);

        assertEquals("gate-response", eGateResponse.getName());
        Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        // JDOM getAttribute returns null when the attribute is absent, so a reply without status
        // ends the test with a NullPointerException instead of an assertion message.
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals(tranStatus, "TROUBLE");

        Element eMessages = eTruckTransaction.getChild("messages");
        assertNotNull("<Messages>", eMessages);
        List<Element> messages = eMessages.getChildren();
        // At least two messages are required, and a warning in either of the first two positions
        // passes, so the order in which the two tasks add their messages does not matter; for
        // example a non-warning followed by WARNING passes, and so does WARNING followed by a
        // non-warning.
        assertTrue(messages.size() > 1);
        Element message1 = messages.get(FIRST_MSG);
        String msgTypeStr1 = message1.getAttribute("message-severity").getValue();

        Element message2 = messages.get(SECOND_MSG);
        String msgTypeStr2 = message2.getAttribute("message-severity").getValue();

        assertTrue(MessageLevel.WARNING.getName().equals(msgTypeStr1) || MessageLevel.WARNING.getName().equals(msgTypeStr2));
    }

    public void testGateApiSMTResponseIncludesTruckTransactionTroubleWarning() {
        // Key 117: same tasks, banned driver and checks as the submit-transaction case, but the
        // request is submit-multiple-transactions.
        Long testKey = 117L;
        Long tranGkey = null;
        String ingateStageId = "ingate";

        String taskId1 = "LogUserMessage";
        String taskId2 = "RejectDriverBanned";
        Gate testGate = null;
        String[][] params = new String[][] { { "userMessageNbr", "4" }, { "messageLevel", "WARNING" } };
        Integer FIRST_MSG = 0;
        Integer SECOND_MSG = 1;

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
            }
        });

        startHibernateWithUser(getUserContext());
        testGate = RoadTestUtils.findOrCreateTestGate();
        includeTranTask(TranSubTypeEnum.RM, ingateStageId, taskId1, params, GateTaskTimingEnum.ON_SUBMIT);

        includeTranTask(TranSubTypeEnum.RM, ingateStageId, taskId2, null, GateTaskTimingEnum.ON_SUBMIT);

        endHibernate();

        startHibernateWithUser(getUserContext());
        TruckDriver trkDriver = TruckDriver.findOrCreate("DN" + testKey.toString(), "DL" + testKey.toString(),
                "CI" + testKey.toString(), null, null, null);
        trkDriver.setDriverStatus(DriverStatusEnum.BANNED);
        _hibernateApi.save(trkDriver);
        endHibernate();

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        String submitMultipleTransactions = getMessageXml(testKey, "submit-multiple-transactions");
        // The reply must carry submit-multiple-transactions-response in place of
        // submit-transaction-response.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitMultipleTransactions);

        assertEquals("gate-response", eGateResponse.getName());
        Element eSubmitMultipleTransactionsResponse = eGateResponse.getChild("submit-multiple-transactions-response");
        assertNotNull("SubmitMultipleTransactionsResponse", eSubmitMultipleTransactionsResponse);
        Element eTruckTransactions = eSubmitMultipleTransactionsResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        // getChild returns the first matching child, so only the first truck-transaction is
        // checked when several come back.
        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals(tranStatus, "TROUBLE");

        Element eMessages = eTruckTransaction.getChild("messages");
        assertNotNull("<Messages>", eMessages);
        List<Element> messages = eMessages.getChildren();
        // Same two-message rule as above: a warning in position 0 or 1 passes.
        assertTrue(messages.size() > 1);
        Element message1 = messages.get(FIRST_MSG);
        String msgTypeStr1 = message1.getAttribute("message-severity").getValue();

        Element message2 = messages.get(SECOND_MSG);
        String msgTypeStr2 = message2.getAttribute("message-severity").getValue();

        assertTrue(MessageLevel.WARNING.getName().equals(msgTypeStr1) || MessageLevel.WARNING.getName().equals(msgTypeStr2));
    }

    public void testGateApiPTResponseIncludesTruckTransactionTroubleWarning() {
        // Key 118: same tasks, banned driver and checks again, sent as process-truck.
        Long testKey = 118L;
        Long tranGkey = null;
        String ingateStageId = "ingate";
        String taskId1 = "LogUserMessage";
        String taskId2 = "RejectDriverBanned";
        Gate testGate = null;
        String[][] params = new String[][] { { "userMessageNbr", "4" }, { "messageLevel", "WARNING" } };

        Integer FIRST_MSG = 0;
        Integer SECOND_MSG = 1;

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
            }
        });

        startHibernateWithUser(getUserContext());
        testGate = RoadTestUtils.findOrCreateTestGate();
        includeTranTask(TranSubTypeEnum.RM, ingateStageId, taskId1, params, GateTaskTimingEnum.ON_SUBMIT);

        includeTranTask(TranSubTypeEnum.RM, ingateStageId, taskId2, null, GateTaskTimingEnum.ON_SUBMIT);

        endHibernate();

        startHibernateWithUser(getUserContext());
        TruckDriver trkDriver = TruckDriver.findOrCreate("DN" + testKey.toString(), "DL" + testKey.toString(),
                "CI" + testKey.toString(), null, null, null);
        trkDriver.setDriverStatus(DriverStatusEnum.BANNED);
        _hibernateApi.save(trkDriver);
        endHibernate();

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        String processTruck = getMessageXml(testKey, "process-truck");
        // The reply must carry process-truck-response, whose truck-transactions hold the checked
        // transaction.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);

        assertEquals("gate-response", eGateResponse.getName());
        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals(tranStatus, "TROUBLE");

        Element eMessages = eTruckTransaction.getChild("messages");
        assertNotNull("<Messages>", eMessages);
        List<Element> messages = eMessages.getChildren();
        // Same two-message rule: more than one message and a warning among the first two.
        assertTrue(messages.size() > 1);
        Element message1 = messages.get(FIRST_MSG);
        String msgTypeStr1 = message1.getAttribute("message-severity").getValue();

        Element message2 = messages.get(SECOND_MSG);
        String msgTypeStr2 = message2.getAttribute("message-severity").getValue();

        assertTrue(MessageLevel.WARNING.getName().equals(msgTypeStr1) || MessageLevel.WARNING.getName().equals(msgTypeStr2));
    }

    public void testGateApiOkTransactionDocumentResponseIncludesNoOfCopies() {
        // Key 119: PrintDocument is attached on submit with document type DROPOFF, 2 copies and no
        // print popup; no reject task is attached, and the transaction must be OK with one
        // document reporting no-of-copies 2.
        Long testKey = 119L;
        Long tranGkey = null;
        String ingateStageId = "ingate";
        Gate testGate = null;
        Integer FIRST_DOCUMENT = 0;
        String taskId = "PrintDocument";
        // Parameter pairs for PrintDocument: document type, copy count and popup flag.
        String[][] params = new String[][] { { "docTypeId", "DROPOFF" }, { "printNoOfCopies", "2" },
                { "displayPrintPopup", "FALSE" } };

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
            }
        });

        startHibernateWithUser(getUserContext());
        testGate = RoadTestUtils.findOrCreateTestGate();
        // Only the one print task is attached, with no driver change, so the test relies on no
        // other task turning the transaction to TROUBLE.
        includeTranTask(TranSubTypeEnum.RM, ingateStageId, taskId, params, GateTaskTimingEnum.ON_SUBMIT);

        endHibernate();

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        String submitTransaction = getMessageXml(testKey, "submit-transaction");
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);

        assertEquals("gate-response", eGateResponse.getName());
        Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);

        Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);

        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        // The status must be OK for this case, in contrast to the TROUBLE cases that attach a
        // reject task.
        assertEquals(tranStatus, "OK");

        Element eDocuments = eTruckTransaction.getChild("documents");
        assertNotNull("<Documents>", eDocuments);
        List<Element> documents = eDocuments.getChildren();
        // Exactly one document must be listed; zero or two fail before get(0) is reached.
        assertTrue(documents.size() == 1);
        Element document = documents.get(FIRST_DOCUMENT);

        // The count is compared as text, so the attribute must read exactly 2 as configured in
        // printNoOfCopies.
        String noOfCopies = document.getAttribute("no-of-copies").getValue();
        assertTrue("No of copies should be 2", "2".equals(noOfCopies));

    }

    public void testGateApiTroubleTransactionDocumentResponseIncludesNoOfCopies() {
        // Key 120: RejectDriverBanned on submit plus PrintDocument (on-trouble) with ON_TROUBLE
        // timing, document type TROUBLE and 5 copies; with a banned driver the transaction must be
        // TROUBLE and its single document must report 5 copies.
        Long testKey = 120L;
        Long tranGkey = null;
        String ingateStageId = "ingate";
        Gate testGate = null;
        Integer FIRST_DOCUMENT = 0;
        String taskId1 = "RejectDriverBanned";
        // The task id carries the (on-trouble) suffix and is attached with ON_TROUBLE timing
        // below.
        String taskId2 = "PrintDocument (on-trouble)";
        String[][] params = new String[][] { { "docTypeId", "TROUBLE" }, { "printNoOfCopies", "5" },
                { "displayPrintPopup", "FALSE" } };

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
            }
        });

        startHibernateWithUser(getUserContext());
        testGate = RoadTestUtils.findOrCreateTestGate();
        includeTranTask(TranSubTypeEnum.RM, ingateStageId, taskId1, null, GateTaskTimingEnum.ON_SUBMIT);
        // The print task is attached with ON_TROUBLE while the reject task uses ON_SUBMIT.
        includeTranTask(TranSubTypeEnum.RM, ingateStageId, taskId2, params, GateTaskTimingEnum.ON_TROUBLE);
        endHibernate();

        startHibernateWithUser(getUserContext());
        TruckDriver trkDriver = TruckDriver.findOrCreate("DN" + testKey.toString(), "DL" + testKey.toString(),
                "CI" + testKey.toString(), null, null, null);
        // The ban is saved in its own session before the requests, as in the other reject cases.
        trkDriver.setDriverStatus(DriverStatusEnum.BANNED);
        _hibernateApi.save(trkDriver);
        endHibernate();

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        String submitTransaction = getMessageXml(testKey, "submit-transaction");
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);

        assertEquals("gate-response", eGateResponse.getName());
        Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals(tranStatus, "TROUBLE");

        Element eDocuments = eTruckTransaction.getChild("documents");
        assertNotNull("<Documents>", eDocuments);
        List<Element> documents = eDocuments.getChildren();
        // One document only, from the on-trouble print task.
        assertTrue(documents.size() == 1);
        Element document = documents.get(FIRST_DOCUMENT);

        String noOfCopies = document.getAttribute("no-of-copies").getValue();
        // Worked case: printNoOfCopies 5 in the parameters is the value that must come back as the
        // text 5.
        assertTrue("No of copies should be 5", "5".equals(noOfCopies));

    }

    public void testGateApiOKTranVisitDocumentsResponseIncludesNoOfCopies() {
        // Key 121: PrintDocument is attached both as a transaction task (DROPOFF, 7 copies) and as
        // a visit task (ROUTE, 8 copies), both on submit; process-truck must return the visit
        // document with 8 copies and the transaction document with 7, so each count must appear on
        // its own level.
        Long testKey = 121L;
        Long tranGkey = null;
        String ingateStageId = "ingate";
        Gate testGate = null;
        Integer FIRST_DOCUMENT = 0;
        String taskId1 = "PrintDocument";
        String[][] params1 = new String[][] { { "docTypeId", "DROPOFF" }, { "printNoOfCopies", "7" },
                { "displayPrintPopup", "FALSE" } };

        String taskId2 = "PrintDocument";
        String[][] params2 = new String[][] { { "docTypeId", "ROUTE" }, { "printNoOfCopies", "8" },
                { "displayPrintPopup", "FALSE" } };

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
            }
        });

        startHibernateWithUser(getUserContext());
        testGate = RoadTestUtils.findOrCreateTestGate();
        includeTranTask(TranSubTypeEnum.RM, ingateStageId, taskId1, params1, GateTaskTimingEnum.ON_SUBMIT);
        // includeVisitTask takes the timing before the parameters, the reverse of includeTranTask.
        includeVisitTask(ingateStageId, taskId2, GateTaskTimingEnum.ON_SUBMIT, params2);

        endHibernate();

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        String processTruck = getMessageXml(testKey, "process-truck");
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);

        assertEquals("gate-response", eGateResponse.getName());
        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
        // The visit element sits directly under process-truck-response, beside truck-transactions.
        Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit");
        assertNotNull("truck-visit", eTruckVisit);

        Element eVisitDocuments = eTruckVisit.getChild("documents");
        assertNotNull("<Documents>", eVisitDocuments);
        List<Element> visitDocuments = eVisitDocuments.getChildren();
        // The visit must list exactly one document, and its count must be 8, the value given to
        // the visit task.
        assertTrue(visitDocuments.size() == 1);
        Element visitDocument = visitDocuments.get(FIRST_DOCUMENT);

        String visitDocNoOfCopies = visitDocument.getAttribute("no-of-copies").getValue();
        assertTrue("No of copies should be 8", "8".equals(visitDocNoOfCopies));

        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        // getChildren takes every child element; get(0) throws IndexOutOfBoundsException if
        // truck-transactions is empty.
        List<Element> truckTransactions = eTruckTransactions.getChildren();

        Element eTruckTransaction = truckTransactions.get(0);

        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals(tranStatus, "OK");

        Element eTranDocuments = eTruckTransaction.getChild("documents");
        assertNotNull("<Documents>", eTranDocuments);
        List<Element> tranDocuments = eTranDocuments.getChildren();
        assertTrue(tranDocuments.size() == 1);
        Element tranDocument = tranDocuments.get(FIRST_DOCUMENT);

        String tranDocNoOfCopies = tranDocument.getAttribute("no-of-copies").getValue();
        // The transaction document must show 7, the count given to the transaction task, not the
        // visit task's 8.
        assertTrue("No of copies should be 7", "7".equals(tranDocNoOfCopies));

    }

    public void testGateApiTroubleTranVisitDocumentsResponseIncludesNoOfCopies() {
        // Key 122: a banned driver plus four tasks, namely on-submit RejectDriverBanned, on-submit
        // DROPOFF print with 3 copies, on-trouble transaction TROUBLE print with 4 copies and
        // on-trouble visit TROUBLE print with 5 copies.
        Long testKey = 122L;
        Long tranGkey = null;
        String ingateStageId = "ingate";
        Gate testGate = null;
        Integer FIRST_DOCUMENT = 0;
        String taskId1 = "RejectDriverBanned";
        String taskId2 = "PrintDocument";
        String[][] params2 = new String[][] { { "docTypeId", "DROPOFF" }, { "printNoOfCopies", "3" },
                { "displayPrintPopup", "FALSE" } };

        String taskId3 = "PrintDocument (on-trouble)";
        String[][] params3 = new String[][] { { "docTypeId", "TROUBLE" }, { "printNoOfCopies", "4" },
                { "displayPrintPopup", "FALSE" } };

        String taskId4 = "PrintDocument (on-trouble)";
        String[][] params4 = new String[][] { { "docTypeId", "TROUBLE" }, { "printNoOfCopies", "5" },
                { "displayPrintPopup", "FALSE" } };

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
            }
        });

        startHibernateWithUser(getUserContext());
        testGate = RoadTestUtils.findOrCreateTestGate();

        includeTranTask(TranSubTypeEnum.RM, ingateStageId, taskId1, null, GateTaskTimingEnum.ON_SUBMIT);
        includeTranTask(TranSubTypeEnum.RM, ingateStageId, taskId2, params2, GateTaskTimingEnum.ON_SUBMIT);
        includeTranTask(TranSubTypeEnum.RM, ingateStageId, taskId3, params3, GateTaskTimingEnum.ON_TROUBLE);
        // The visit-level on-trouble print is the only visit task attached, so its 5 copies are
        // what the visit document must report.
        includeVisitTask(ingateStageId, taskId4, GateTaskTimingEnum.ON_TROUBLE, params4);

        endHibernate();

        startHibernateWithUser(getUserContext());
        TruckDriver trkDriver = TruckDriver.findOrCreate("DN" + testKey.toString(), "DL" + testKey.toString(),
                "CI" + testKey.toString(), null, null, null);
        trkDriver.setDriverStatus(DriverStatusEnum.BANNED);
        _hibernateApi.save(trkDriver);

        endHibernate();

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        String processTruck = getMessageXml(testKey, "process-truck");
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);

        assertEquals("gate-response", eGateResponse.getName());
        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

        Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit");
        assertNotNull("truck-visit", eTruckVisit);

        Element eVisitDocuments = eTruckVisit.getChild("documents");
        assertNotNull("<Documents>", eVisitDocuments);
        List<Element> visitDocuments = eVisitDocuments.getChildren();
        assertTrue(visitDocuments.size() == 1);
        Element visitDocument = visitDocuments.get(FIRST_DOCUMENT);

        String visitDocNoOfCopies = visitDocument.getAttribute("no-of-copies").getValue();
        // The visit must list exactly one document, with 5 copies.
        assertTrue("No of copies should be 5", "5".equals(visitDocNoOfCopies));

        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        List<Element> truckTransactions = eTruckTransactions.getChildren();

        Element eTruckTransaction = truckTransactions.get(0);
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        // The reject task must have made this transaction TROUBLE.
        assertEquals(tranStatus, "TROUBLE");

        Element eTranDocuments = eTruckTransaction.getChild("documents");
        assertNotNull("<Documents>", eTranDocuments);
        List<Element> tranDocuments = eTranDocuments.getChildren();
        // Exactly one transaction document is allowed, so besides the on-trouble print with 4
        // copies no other document, such as the on-submit DROPOFF print with 3, may be listed.
        assertTrue(tranDocuments.size() == 1);
        Element tranDocument = tranDocuments.get(FIRST_DOCUMENT);

        String tranDocNoOfCopies = tranDocument.getAttribute("no-of-copies").getValue();
        // Worked case: 3 was given to the on-submit DROPOFF print and 4 to the on-trouble print;
        // only 4 passes.
        assertTrue("No of copies should be 4", "4".equals(tranDocNoOfCopies));

    }

    public void testGateApiSubmitTransactionOverrideErrorsFalse() {
        // Key 123: only RejectDriverBanned is attached; with the banned driver the transaction
        // must be TROUBLE with exactly one message at SEVERE level.
        Long testKey = 123L;
        Long tranGkey = null;
        String ingateStageId = "ingate";

        String taskId = "RejectDriverBanned";
        Gate testGate = null;

        Integer FIRST_MSG = 0;

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
            }
        });

        startHibernateWithUser(getUserContext());
        testGate = RoadTestUtils.findOrCreateTestGate();
        includeTranTask(TranSubTypeEnum.RM, ingateStageId, taskId, null, GateTaskTimingEnum.ON_SUBMIT);

        endHibernate();

        startHibernateWithUser(getUserContext());
        TruckDriver trkDriver = TruckDriver.findOrCreate("DN" + testKey.toString(), "DL" + testKey.toString(),
                "CI" + testKey.toString(), null, null, null);
        trkDriver.setDriverStatus(DriverStatusEnum.BANNED);
        _hibernateApi.save(trkDriver);
        endHibernate();

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        String submitTransaction = getMessageXml(testKey, "submit-transaction");
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);

        assertEquals("gate-response", eGateResponse.getName());
        Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals(tranStatus, "TROUBLE");

        Element eMessages = eTruckTransaction.getChild("messages");
        assertNotNull("<Messages>", eMessages);
        List<Element> messages = eMessages.getChildren();
        // Exactly one message is required, unlike the warning tests that accept two or more.
        assertTrue(messages.size() == 1);
        Element message1 = messages.get(FIRST_MSG);
        String msgTypeStr1 = message1.getAttribute("message-severity").getValue();
        assertTrue(MessageLevel.SEVERE.getName().equals(msgTypeStr1));

    }

    public void testGateApiSubmitTransactionOverrideErrorsTrue() {
        // Key 124: the code matches the key-123 case step for step apart from the key, yet expects
        // status OK and no messages element; the different outcome rests only on what key 124
        // selects, namely its request XML and driver DN124.
        Long testKey = 124L;
        Long tranGkey = null;
        String ingateStageId = "ingate";
        String taskId = "RejectDriverBanned";
        Gate testGate = null;

        Integer FIRST_MSG = 0;

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
            }
        });

        startHibernateWithUser(getUserContext());
        testGate = RoadTestUtils.findOrCreateTestGate();
        includeTranTask(TranSubTypeEnum.RM, ingateStageId, taskId, null, GateTaskTimingEnum.ON_SUBMIT);

        endHibernate();

        startHibernateWithUser(getUserContext());
        TruckDriver trkDriver = TruckDriver.findOrCreate("DN" + testKey.toString(), "DL" + testKey.toString(),
                "CI" + testKey.toString(), null, null, null);
        trkDriver.setDriverStatus(DriverStatusEnum.BANNED);
        _hibernateApi.save(trkDriver);
        endHibernate();

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        String submitTransaction = getMessageXml(testKey, "submit-transaction");
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);

        assertEquals("gate-response", eGateResponse.getName());
        Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals(tranStatus, "OK");

        Element eMessages = eTruckTransaction.getChild("messages");
        // getChild returns null when no messages element exists, which is what assertNull
        // requires.
        assertNull("<Messages>", eMessages);

    }
/**
     * =======================================================================
     * Checks the gate task interceptor that stops on a truck arriving at the wrong exchange area
     * ==========================================================================
     **/
	public void donottestStopOnBadPositionMessageGateTask() {
        // Key 125; final locals so the anonymous callbacks can read them.
        final Long testKey = 125L;
        // A one-element array lets the lambda below store the configuration gkey, since locals
        // captured by a lambda must be effectively final.
        final Serializable[] gateConfigGkey = new Serializable[1];
        
        final String gateConfigId = GATE_ID;
        // The extension name is also the groovy file name under testdata/extension and the name
        // cleared in the finally block.
        final String codeExtnName = "GateInterceptorStopOnBadPositionMessage";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
            	clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
            }}
        );
        
        // The groovy file is loaded as a GATE_TASK_INTERCEPTOR extension in its own callback,
        // after the clean-up callback has run.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
            	RoadTestUtils.loadGroovyCodeExtension(codeExtnName,  RoadExtensionTypes.GATE_TASK_INTERCEPTOR, "testdata/extension/" + codeExtnName + ".groovy");
            }}
        );

        // The configuration XML is read from the classpath and must be found; the configuration is
        // found or created under GATE_ID with it, and throwIfError is called on the result of the
        // run.
        sessionForYard1111().invokeRunnable(() -> {
        	String xmlStr = loadFileAsStringFromClasspath("ACCEPT_MSG_CONFIG_Test.xml");
        	assertNotNull(xmlStr);
        	GateConfiguration gateConfig1 = GateConfiguration.findOrCreateGateConfigById(gateConfigId, xmlStr);
        	assertNotNull(gateConfig1);
        	gateConfigGkey[0] = gateConfig1.getGateConfigGkey();
        }).throwIfError();

        startHibernateWithUser(getUserContext());
        // The configuration is read back by id in a new session, and the gate GATE_ID is found or
        // created with that configuration.
        GateConfiguration gateConfig = GateConfiguration.findGateConfigurationById(gateConfigId);
        Gate.findOrCreateGateById(GATE_ID, GATE_ID_DESC, gateConfig);

        // We need to create Exchange areas and lanes for this test
        ExchangeArea xchArea = ExchangeArea.findOrCreate("KW");
        // Two areas with one lane each are found or created: KW21 in KW and EW17 in EW.
        ExchangeLane.findOrCreate("KW21", xchArea);
        ExchangeArea xchAreaDflt = ExchangeArea.findOrCreate("EW");
        ExchangeLane.findOrCreate("EW17", xchAreaDflt);

        endHibernate();

        startHibernateWithUser(getUserContext());
        TruckDriver trkDriver = TruckDriver.findOrCreate("DN" + testKey.toString(), "DL" + testKey.toString(),
                "CI" + testKey.toString(), null, null, null);
        // The driver is set to OK, unlike the reject tests, so no ban applies to this visit.
        trkDriver.setDriverStatus(DriverStatusEnum.OK);
        _hibernateApi.save(trkDriver);
        endHibernate();

        // Requests run inside try so that the extension is cleared whatever happens.
        try {
	        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
	        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
	        assertEquals("gate-response", eGateResponse.getName());
	        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
	        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);
	
	        // This case sends submit-transaction-RE instead of submit-transaction.
	        String submitTransaction = getMessageXml(testKey, "submit-transaction-RE");
	        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
	
	        assertEquals("gate-response", eGateResponse.getName());
	        Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
	        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
	
	        // Test correct lane event
	        String notifyArrCorrectLane = getMessageXml(testKey, "notify-arrival#1");
	        // The first notify-arrival message must be answered normally.
	        Element eNotifyArrCorrectResp = invokeBasicWSOk(getUserContext(), _scopeIds, notifyArrCorrectLane);
	        assertEquals("gate-response", eNotifyArrCorrectResp.getName());
	
	        // Test incorrect lane event
	        String notifyArrIncorrectLane = getMessageXml(testKey, "notify-arrival#2");
	        // The second notify-arrival message is sent through invokeBasicWS with false and the
	        // GATE__TRUCK_AT_WRONG_EXCHANGE_AREA key in place of the ok-only call.
	        invokeBasicWS(getUserContext(), _scopeIds, notifyArrIncorrectLane, false, RoadPropertyKeys.GATE__TRUCK_AT_WRONG_EXCHANGE_AREA);
        }
        finally {
        	// Clears the extension even when an assertion above fails, so the interceptor does not
        	// stay loaded for later tests.
        	clearCodeExtension(codeExtnName);
        }
	}


//*************Protected Method Section*****************//
    @Override
    protected String getPrefix() {
        // Gives the base class the prefix TGCTR.
        return CTR_PREFIX;
    }

    @Override
    public void createGate()
    {
    	// Sets the inherited _gate field to the test gate found or created by RoadTestUtils, the
    	// same call most tests make directly.
    	_gate = RoadTestUtils.findOrCreateTestGate();
    }
    
    @Override
    protected String getApiMessagesFilename() { return API_MESSAGES; }

    @Override
    protected List<String> getExpectedStageIds() {
        // Built new on each call in the order ingate, yard, outgate, so a caller that changes the
        // list does not affect the next call.
        List<String> expectedStageIds = new ArrayList<String>();
        expectedStageIds.add(INGATE);
        expectedStageIds.add(YARD);
        expectedStageIds.add(OUTGATE);
        return expectedStageIds;
    }

    @Override
    protected void configSettings() {
    }

    @Override
    protected void createAppointmentTimeSlots() {
    }

//*************Private Method section**********************//
    // ===========================
    // Helper Methods
    // ===========================
	private static void excludeTranTask(TranSubTypeEnum inTranType, String inStageId, String inTaskId) {
        // Finds the gate by GATE_ID with true as the second argument and calls excludeTask for one
        // transaction subtype, stage and task id, passing false as excludeTask's second argument
        // as every helper here does.
        Gate gate = Gate.findGateById(GATE_ID, true);
        RoadTestUtils.excludeTask(gate, false, inStageId, inTranType, inTaskId);
    }

	private static void excludeVisitTask(String inStageId, String inTaskId, GateTaskTimingEnum inGateTaskTiming) {
        // Visit-task form of the exclude: no transaction subtype, and the timing given instead.
        Gate gate = Gate.findGateById(GATE_ID, true);
        RoadTestUtils.excludeTask(gate, false, inStageId, inTaskId, inGateTaskTiming);
    }

	/**
	 * Finds the gate by GATE_ID, excludes the task and then includes it with the given parameters
	 * and timing, so each include is preceded by an exclude for the same gate, stage, subtype and
	 * task id. The tests call it inside an open Hibernate session and end that session before
	 * sending the requests that should run the task; params may be null when the task takes none.
	 */
	private static void includeTranTask(TranSubTypeEnum inTranType, String inStageId, String inTaskId, String[][] params, GateTaskTimingEnum inGateTaskTimingEnum) {
        Gate gate = Gate.findGateById(GATE_ID, true);
        RoadTestUtils.excludeTask(gate, false, inStageId, inTranType, inTaskId);
        RoadTestUtils.includeTask(gate, false, inStageId, inTranType, inTaskId, params, inGateTaskTimingEnum);
    }

    /**
     * Visit-task counterpart of includeTranTask: excludes and then includes the task for the stage
     * with the given timing and parameters, with no transaction subtype.
     */
    private static void includeVisitTask(String inStageId, String inTaskId, GateTaskTimingEnum inGateTaskTiming, String[][] params) {
        Gate gate = Gate.findGateById(GATE_ID, true);
        RoadTestUtils.excludeTask(gate, false, inStageId, inTaskId, inGateTaskTiming);
        RoadTestUtils.includeTask(gate, false, inStageId, inTaskId, params, inGateTaskTiming);
    }
}
