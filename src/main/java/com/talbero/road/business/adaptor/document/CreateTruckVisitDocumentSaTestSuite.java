/*
 * Integration tests that drive a test gate through its message calls and then check the documents
 * and document messages that gate tasks store for truck visits and truck transactions. Each test
 * reserves a numeric key and uses it to build its driver, truck, trucking company and booking
 * inside a Hibernate session. It configures stage tasks through TestGateAppoinmentConfigHandler,
 * creates a truck visit, submits transactions and stage-done messages, and reopens a session to
 * load the stored Document. The XML in getDocData is parsed with JDOM and its docBody and Messages
 * elements are counted. Data tied to the key is cleared before each test and again in a finally
 * block.
 */
package com.talbero.road.business.adaptor.document;

import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.appointment.BaseAppointmentWebserviceTestCase;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Document;
import com.talbero.road.business.model.DocumentMessage;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

/**
 * The test methods are public, take no arguments and start with "test", and setUp, tearDown and
 * the string constructor follow the same JUnit 3 pattern. The overrides at the end supply the
 * stage list, container prefix, gate and message file that the base test case asks for.
 */
public class CreateTruckVisitDocumentSaTestSuite extends BaseAppointmentWebserviceTestCase {


	/**
	 * Name of the message file whose entries getMessageXml looks up by test key and entry name,
	 * such as "submit-transaction-RE" or "stage-done@yard". getApiMessagesFilename returns this
	 * name to the base class.
	 */
	private static final String API_MESSAGES = "TESTGATE-messages.xml";

	/**
	 * Prefix returned by getPrefix. The container ids come from getCtrIds in the base class, so
	 * the ids each test clears depend on this prefix.
	 */
	private static final String CTR_PREFIX = "TGCTR";
	/**
	 * Stage id strings used both for getExpectedStageIds and to pick which stage a config handler
	 * edits, so the two uses have to stay the same.
	 */
	private static final String INGATE = "ingate";
	private static final String YARD = "yard";
	private static final String OUTGATE = "outgate";




	/**
	 * Passes the test name straight to the base case; the class keeps no instance state of its
	 * own.
	 */
	public CreateTruckVisitDocumentSaTestSuite(String inS) {
		super(inS);
	}

	@Override
	protected void setUp() throws Exception {
		// The base setUp runs first, and only then is the DEBUG level applied to the base test
		// case's logger, so a level set during base setup is replaced.
		super.setUp();
		LogUtils.setLogLevel(BaseAppointmentWebserviceTestCase.class, Level.DEBUG);
	}

	@Override
	protected void tearDown() throws Exception {
		// Adds no cleanup of its own; each test removes its data in its own finally block instead.
		super.tearDown();
	}

	/**
	 * One RE and one RM transaction are submitted at ingate, stage done is posted, and the ROUTE
	 * document of the truck visit must have three content nodes in docBody.
	 */
	public void testCreateTruckVisitDocumentWithTwoTransactions() throws Exception {
		// The key 102 is used for the driver, truck, trucking company, booking and message
		// lookups. Every test has a different key, so the tests do not share rows.
		Long testKey = 102L;
		String testId = String.valueOf(testKey);
		// Asks for two container ids, one for each transaction this test submits.
		String[] ctrIds = getCtrIds(testKey, 2);

		// Clearing before the test as well as in finally removes anything a run that stopped early
		// left behind under the same key.
		clearTransactionsAndUnits(testKey, ctrIds);

		// Reference data is created inside a session that is closed again before any gate call, so
		// the gate calls run outside this session and see committed data.
		startHibernateWithUser(getUserContext());
		createDriver(testId, testId, testId, testId);

		createTruck(testId, testId, testId);
		TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(testId);
		assertNotNull(tc);
		EquipType type2200 = EquipType.findOrCreateEquipType("2200");
		LineOperator line = LineOperator.findOrCreateLineOperator("NYK");
		assertNotNull(line);
		Booking bkg = createBooking(testKey, line);
		// The booking gets an order item for type 2200 with quantity 100, so the RE and RM
		// transactions submitted later have an item to use.
		EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100), type2200);
		endHibernate();

		try {
			// The visit must exist before any submit-transaction message is sent; the returned
			// gkey is kept to load TruckVisitDetails after stage done.
			Long tvGkey = createTruckVisit(testKey);

			// Only the side effects are needed here, so the gkeys returned for the two
			// transactions are discarded.
			getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction-RE"), null));
			getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction-RM"), null));

			// The ROUTE document is read only after stage done, so the test expects it to exist
			// once stage done has completed.
			stageDoneOK(getMessageXml(testKey, "stage-done"));
			startHibernateWithUser(getUserContext());

			// A new session is opened so the visit is loaded as the gate calls left it.
			TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
			// findOrCreate returns the ROUTE type with ANY usage and creates it if missing, so the
			// lookup below always has a type to search by.
			DocumentType docType = DocumentType.findOrCreateDocumentType("ROUTE", "ROUTE", DocTypeUsageEnum.ANY);
			assertNotNull(tvdtls);
			assertNotNull(docType);
			// Only the most recent ROUTE document of the visit is checked; older ones from earlier
			// stages are not looked at.
			Document doc = Document.findLatestDocByType(tvdtls, docType);
			assertNotNull(doc);
			StringReader reader = new StringReader(doc.getDocData());

			SAXBuilder builder = new SAXBuilder();
			try {
				// The document data is parsed as XML. A malformed document raises JDOMException,
				// which is caught below.
				org.jdom.Document roadDocument = builder.build(reader);
				Element document = roadDocument.getRootElement();
				// The root element's namespace is reused for every child lookup, because getChild
				// with a namespace matches only elements in that namespace.
				Namespace ns = document.getNamespace();
				assertNotNull(document);
				Element docBody = document.getChild("docBody", ns);
				assertNotNull(docBody);
				assertNotNull(docBody.getContent());
				// getContent returns every content node of docBody, text as well as elements, so
				// the expected count also includes any whitespace text between elements.
				List<Element> elements = docBody.getContent();
				assertEquals(3, elements.size());
			} catch (JDOMException e) {
				// A parse failure is reported as the gate document-creation error; the
				// JDOMException itself is not passed on.
				throw BizViolation.create(RoadPropertyKeys.GATE__ERROR_CREATING_DOCUMENT, null);
			}

			endHibernate();

		} finally {
			// Runs whether the asserts pass or fail, so the next run under key 102 starts empty.
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}


	/**
	 * A single RM transaction is submitted and no stage done is posted, so this checks the DROPOFF
	 * document stored for the transaction itself. Its docBody must hold two content nodes.
	 */
	public void testTranDocument() throws Exception {
		Long testKey = 103L;
		String testId = String.valueOf(testKey);
		// One container id is enough because this test submits one transaction.
		String[] ctrIds = getCtrIds(testKey, 1);

		clearTransactionsAndUnits(testKey, ctrIds);

		startHibernateWithUser(getUserContext());
		createDriver(testId, testId, testId, testId);

		createTruck(testId, testId, testId);
		TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(testId);
		assertNotNull(tc);
		EquipType type2200 = EquipType.findOrCreateEquipType("2200");
		LineOperator line = LineOperator.findOrCreateLineOperator("NYK");
		assertNotNull(line);
		Booking bkg = createBooking(testKey, line);
		EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100), type2200);
		endHibernate();

		try {
			createTruckVisit(testKey);

			// The gkey is kept this time, because the document is looked up by transaction rather
			// than by visit.
			Long tranGkey1 = getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction-RM"), null));

			startHibernateWithUser(getUserContext());

			TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey1);
			// DROPOFF is found or created here, after the gate call, so the lookup below uses the
			// same type the gate stored its document under.
			DocumentType docType = DocumentType.findOrCreateDocumentType("DROPOFF", "DROPOFF", DocTypeUsageEnum.ANY);
			assertNotNull(tran);
			assertNotNull(docType);
			// The transaction is the owner in this lookup, unlike the visit-owned ROUTE lookups.
			Document doc = Document.findLatestDocByType(tran, docType);
			assertNotNull(doc);
			StringReader reader = new StringReader(doc.getDocData());

			SAXBuilder builder = new SAXBuilder();
			try {
				org.jdom.Document roadDocument = builder.build(reader);
				Element document = roadDocument.getRootElement();
				Namespace ns = document.getNamespace();
				assertNotNull(document);
				Element docBody = document.getChild("docBody", ns);
				assertNotNull(docBody);
				assertNotNull(docBody.getContent());
				List<Element> elements = docBody.getContent();
				// Two content nodes are expected here, against three for the two-transaction visit
				// document.
				assertEquals(2, elements.size());
			} catch (JDOMException e) {
				throw BizViolation.create(RoadPropertyKeys.GATE__ERROR_CREATING_DOCUMENT, null);
			}

			endHibernate();

		} finally {
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/**
	 * A CreateDocument task is set up with a document type named after the key, and the test
	 * checks that one message is stored for the RE transaction. That message must appear in the
	 * document's root Messages element and not inside trkTransaction.
	 */
	public void testPersistDocumentMessagesForTranDocument() throws Exception {
		Long testKey = 104L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 1);

		clearTransactionsAndUnits(testKey, ctrIds);

		startHibernateWithUser(getUserContext());
		createDriver(testId, testId, testId, testId);

		createTruck(testId, testId, testId);
		TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(testId);
		assertNotNull(tc);
		EquipType type2200 = EquipType.findOrCreateEquipType("2200");
		LineOperator line = LineOperator.findOrCreateLineOperator("NYK");
		assertNotNull(line);
		Booking bkg = createBooking(testKey, line);
		EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100), type2200);
		// The document type id and name are both "104", and the same string goes into the task's
		// docTypeId parameter below, so the document the task stores can be found through this
		// type.
		DocumentType docType = DocumentType.findOrCreateDocumentType(testId, testId, DocTypeUsageEnum.ANY);
		assertNotNull(docType);

		endHibernate();

		try {

			// Raw Map as the handler's parameter type; docTypeId is its only entry.
			Map params = new HashMap();
			params.put("docTypeId", testId);

			// Tasks are added for DOE transactions at ingate before the visit is created, so they
			// are in place when the RE transaction is submitted. The log task produces the message
			// and CreateDocument writes the document.
			TestGateAppoinmentConfigHandler stageHandler = new TestGateAppoinmentConfigHandler(INGATE, TruckerFriendlyTranSubTypeEnum.DOE);
			stageHandler.includeTaskForTran("LogOverDimensionMission")
					.includeTaskForTranWithParameters("CreateDocument", params);


			createTruckVisit(testKey);

			Long tranGkey1 = getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction-RE"), null));

			startHibernateWithUser(getUserContext());

			TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey1);
			// The transaction must be subtype RE with status OK, so the log task has recorded a
			// message without stopping the transaction.
			assertEquals("RE Transaction", TranSubTypeEnum.RE, tran.getTranSubType());
			assertEquals("Transaction Status", TranStatusEnum.OK, tran.getTranStatus());

			// Messages are looked up for the transaction's current stage, which is ingate at this
			// point; one message is expected, from the single log task.
			List<DocumentMessage> docMsgs = DocumentMessage.findByTransactionForStageId(tran, tran.getTranStageId());
			assertNotNull(docMsgs);
			assertFalse(docMsgs.isEmpty());
			assertEquals("Document messages should contain 1 message", 1, docMsgs.size());

			// Looked up under the key-named type created in setup, not under ROUTE or DROPOFF.
			Document doc = Document.findLatestDocByType(tran, docType);

			assertNotNull(doc);
			StringReader reader = new StringReader(doc.getDocData());

			SAXBuilder builder = new SAXBuilder();
			try {
				org.jdom.Document roadDocument = builder.build(reader);
				Element document = roadDocument.getRootElement();
				Namespace ns = document.getNamespace();
				assertNotNull(document);
				Element docBody = document.getChild("docBody", ns);
				assertNotNull(docBody);
				assertNotNull(docBody.getContent());

				Element tranElement = docBody.getChild("trkTransaction", ns);
				assertNotNull(tranElement);
				// The Messages child of trkTransaction is looked up without a namespace, and null
				// is required there.
				assertNull("Transaction document should not contain messages element inside trkTransaction element", tranElement.getChild("Messages"));

				// This Messages element is a direct child of the root element, not of docBody.
				Element Messages = document.getChild("Messages", ns);
				assertNotNull(Messages);
				List<Element> msgs = Messages.getChildren("Message", ns);
				// The one Message here matches the one DocumentMessage found above.
				assertEquals(1, msgs.size());
			} catch (JDOMException e) {
				throw BizViolation.create(RoadPropertyKeys.GATE__ERROR_CREATING_DOCUMENT, null);
			}

			endHibernate();

		} finally {
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}


	/**
	 * Configures a rejection together with a log task and an on-trouble CreateDocument, submits
	 * with trouble, and expects both the stored messages and the TROUBLE document to hold two
	 * entries.
	 */
	public void testPersistOnlyTroubleMessagesForTranDocument() throws Exception {
		Long testKey = 105L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 1);

		clearTransactionsAndUnits(testKey, ctrIds);

		startHibernateWithUser(getUserContext());
		createDriver(testId, testId, testId, testId);

		createTruck(testId, testId, testId);
		TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(testId);
		assertNotNull(tc);
		EquipType type2200 = EquipType.findOrCreateEquipType("2200");
		LineOperator line = LineOperator.findOrCreateLineOperator("NYK");
		assertNotNull(line);
		Booking bkg = createBooking(testKey, line);
		EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100), type2200);
		// TROUBLE usage, unlike the ANY usage of ROUTE and DROPOFF; the id passed to the task is
		// read back with getDoctypeId.
		DocumentType docType = DocumentType.findOrCreateDocumentType("TROUBLE", "TROUBLE", DocTypeUsageEnum.TROUBLE);
		assertNotNull(docType);

		endHibernate();

		try {

			Map params = new HashMap();
			params.put("docTypeId", docType.getDoctypeId());

			TestGateAppoinmentConfigHandler stageHandler = new TestGateAppoinmentConfigHandler(INGATE, TruckerFriendlyTranSubTypeEnum.DOE);
			// RejectDriverNotProvided sends the transaction into trouble. The on-trouble
			// CreateDocument then writes the TROUBLE document, which includes the log task's
			// message.
			stageHandler.includeTaskForTran("RejectDriverNotProvided")
					.includeTaskForTran("LogOverDimensionMission")
					.includeTaskForTranWithParameters("CreateDocument (on-trouble)", params);


			createTruckVisit(testKey);

			// submitTransactionWithTrouble is used because the rejection task sends this
			// submission into trouble.
			Long tranGkey = getTranGkey(submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction-RE"), null));

			startHibernateWithUser(getUserContext());

			TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);


			List<DocumentMessage> docMsgs = DocumentMessage.findByTransactionForStageId(tran, tran.getTranStageId());
			assertFalse(docMsgs.isEmpty());
			// Two messages are expected, one from the rejection and one from the log task,
			// although the message text says one.
			assertEquals("Document messages should contain 1 message", 2, docMsgs.size());

			Document doc = Document.findLatestDocByType(tran, docType);

			assertNotNull(doc);
			StringReader reader = new StringReader(doc.getDocData());

			SAXBuilder builder = new SAXBuilder();
			try {
				org.jdom.Document roadDocument = builder.build(reader);
				Element document = roadDocument.getRootElement();
				Namespace ns = document.getNamespace();
				assertNotNull(document);
				Element docBody = document.getChild("docBody", ns);
				assertNotNull(docBody);
				assertNotNull(docBody.getContent());

				Element tranElement = docBody.getChild("trkTransaction", ns);
				assertNotNull(tranElement);
				assertNull("Transaction element should not contain messages for a transaction document", tranElement.getChild("Messages"));

				Element Messages = document.getChild("Messages", ns);
				assertNotNull(Messages);
				List<Element> msgs = Messages.getChildren("Message", ns);
				// The root Messages element holds the same two messages that were counted as
				// DocumentMessage rows.
				assertEquals(2, msgs.size());
			} catch (JDOMException e) {
				throw BizViolation.create(RoadPropertyKeys.GATE__ERROR_CREATING_DOCUMENT, null);
			}

			endHibernate();

		} finally {
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}
	/**
	 * Submits one RE transaction with a log task, checks the one stored message at ingate, then
	 * posts stage done and checks that the visit's ROUTE document carries that message inside its
	 * trkTransaction element.
	 */
	public void testCreateTruckVisitDocumentCheckUserMessages() throws Exception {
		Long testKey = 106L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 1);

		clearTransactionsAndUnits(testKey, ctrIds);

		startHibernateWithUser(getUserContext());
		createDriver(testId, testId, testId, testId);

		createTruck(testId, testId, testId);
		TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(testId);
		assertNotNull(tc);
		EquipType type2200 = EquipType.findOrCreateEquipType("2200");
		LineOperator line = LineOperator.findOrCreateLineOperator("NYK");
		assertNotNull(line);
		Booking bkg = createBooking(testKey, line);
		EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100), type2200);
		endHibernate();

		try {
			// set the task config for tran
			TestGateAppoinmentConfigHandler stageHandler = new TestGateAppoinmentConfigHandler(INGATE, TruckerFriendlyTranSubTypeEnum.DOE);
			// Only the log task is added here, so the message count for the transaction is one.
			stageHandler.includeTaskForTran("LogOverDimensionMission");


			Long tvGkey = createTruckVisit(testKey);

			Long tranGkey1 = getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction-RE"), null));

			startHibernateWithUser(getUserContext());

			TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey1);

			// Checked before stage done, while getTranStageId still gives the ingate stage.
			List<DocumentMessage> docMsgs = DocumentMessage.findByTransactionForStageId(tran, tran.getTranStageId());
			assertNotNull(docMsgs);
			assertEquals("Doc msgs should contain one message for the transaction at ingate stage", 1, docMsgs.size());
			// The session is closed before stage done so the stage-done call runs outside it, and
			// a new session is opened afterward.
			endHibernate();

			stageDoneOK(getMessageXml(testKey, "stage-done"));
			startHibernateWithUser(getUserContext());

			TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
			DocumentType docType = DocumentType.findOrCreateDocumentType("ROUTE", "ROUTE", DocTypeUsageEnum.ANY);
			assertNotNull(tvdtls);
			assertNotNull(docType);
			Document doc = Document.findLatestDocByType(tvdtls, docType);
			assertNotNull(doc);
			StringReader reader = new StringReader(doc.getDocData());

			SAXBuilder builder = new SAXBuilder();
			try {
				org.jdom.Document roadDocument = builder.build(reader);
				Element document = roadDocument.getRootElement();
				Namespace ns = document.getNamespace();
				assertNotNull(document);
				Element docBody = document.getChild("docBody", ns);
				assertNotNull(docBody);
				assertNotNull(docBody.getContent());
				List<Element> elements = docBody.getContent();
				// Two content nodes for one transaction, against three when two transactions were
				// submitted.
				assertEquals(2, elements.size());

				Element tranElement = docBody.getChild("trkTransaction", ns);
				assertNotNull(tranElement);
				// In this visit document the user message is nested in trkTransaction, unlike the
				// transaction documents above where it sits at the root.
				Element Messages = tranElement.getChild("Messages", ns);
				assertNotNull(Messages);
				List<Element> msgs = Messages.getChildren("Message", ns);
				assertEquals(1, msgs.size());

				// The root also has a Messages element; only its presence is checked, not its
				// size.
				Element docMessages = document.getChild("Messages", ns);
				assertNotNull(docMessages);

			} catch (JDOMException e) {
				throw BizViolation.create(RoadPropertyKeys.GATE__ERROR_CREATING_DOCUMENT, null);
			}

			endHibernate();


		} finally {
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/**
	 * Runs two DOE transactions through ingate and then yard with the same two log tasks. It
	 * expects one message per transaction after ingate and two after yard, both as DocumentMessage
	 * rows and inside each trkTransaction of the ROUTE document.
	 */
	public void testCreateTruckVisitDocumentCheckUserMessagesAtMulipleStages() throws Exception {
		Long testKey = 108L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 1);

		clearTransactionsAndUnits(testKey, ctrIds);

		startHibernateWithUser(getUserContext());
		createDriver(testId, testId, testId, testId);

		createTruck(testId, testId, testId);
		TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(testId);
		assertNotNull(tc);
		EquipType type2200 = EquipType.findOrCreateEquipType("2200");
		LineOperator line = LineOperator.findOrCreateLineOperator("NYK");
		assertNotNull(line);
		Booking bkg = createBooking(testKey, line);
		EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100), type2200);
		endHibernate();

		try {
			// set the task config for tran
			TestGateAppoinmentConfigHandler stageHandler = new TestGateAppoinmentConfigHandler(INGATE, TruckerFriendlyTranSubTypeEnum.DOE);
			// Both tasks are added for DOE at ingate, yet one message per transaction is expected
			// below, so at ingate only one of the two tasks is expected to log for this data.
			stageHandler.includeTaskForTran("LogOverDimensionMission").includeTaskForTran("LogHazardMission");


			Long tvGkey = createTruckVisit(testKey);

			// The entries "submit-transaction-1" and "-2" hold the two transactions; both gkeys
			// are kept for the yard resubmissions.
			Long tranGkey1 = getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction-1"), null));
			Long tranGkey2 = getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction-2"), null));

			startHibernateWithUser(getUserContext());

			TruckTransaction tran1 = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey1);

			// Each transaction is read in its own session, so neither load depends on state cached
			// by the other.
			List<DocumentMessage> docMsgs = DocumentMessage.findByTransactionForStageId(tran1, tran1.getTranStageId());
			assertNotNull(docMsgs);
			assertEquals("Doc msgs should contain one message for the transaction at ingate stage", 1, docMsgs.size());
			endHibernate();

			startHibernateWithUser(getUserContext());
			TruckTransaction tran2 = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey2);

			List<DocumentMessage> docMsgs1 = DocumentMessage.findByTransactionForStageId(tran2, tran2.getTranStageId());
			assertNotNull(docMsgs1);
			assertEquals("Doc msgs should contain one message for the transaction at ingate stage", 1, docMsgs1.size());

			endHibernate();

			stageDoneOK(getMessageXml(testKey, "stage-done"));
			startHibernateWithUser(getUserContext());

			TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
			DocumentType docType = DocumentType.findOrCreateDocumentType("ROUTE", "ROUTE", DocTypeUsageEnum.ANY);
			assertNotNull(tvdtls);
			assertNotNull(docType);
			Document doc = Document.findLatestDocByType(tvdtls, docType);
			assertNotNull(doc);
			StringReader reader = new StringReader(doc.getDocData());

			SAXBuilder builder = new SAXBuilder();
			try {
				org.jdom.Document roadDocument = builder.build(reader);
				Element document = roadDocument.getRootElement();
				Namespace ns = document.getNamespace();
				assertNotNull(document);
				Element docBody = document.getChild("docBody", ns);
				assertNotNull(docBody);
				assertNotNull(docBody.getContent());
				List<Element> elements = docBody.getContent();
				// Three content nodes in docBody with two transactions, the same count as the
				// first test.
				assertEquals(3, elements.size());

				// each transaction element should contain 1 user message
				List<Element> tranElements = docBody.getChildren("trkTransaction");
				// Each trkTransaction child must hold exactly one Message after ingate. The
				// children are found by name without a namespace, so an empty list makes the loop
				// check nothing.
				for (Element tranElement : tranElements) {
					Element Messages = tranElement.getChild("Messages", ns);
					assertNotNull(Messages);
					List<Element> msgs = Messages.getChildren("Message", ns);
					assertEquals(1, msgs.size());

				}


			} catch (JDOMException e) {
				throw BizViolation.create(RoadPropertyKeys.GATE__ERROR_CREATING_DOCUMENT, null);
			}

			endHibernate();

			// The handler variable now points to a yard handler, and the same two tasks are added
			// for yard before the yard messages are posted.
			stageHandler = new TestGateAppoinmentConfigHandler(YARD, TruckerFriendlyTranSubTypeEnum.DOE);
			stageHandler.includeTaskForTran("LogOverDimensionMission").includeTaskForTran("LogHazardMission");

			//call ytf
			String ytfFile1 = getMessageXml(testKey, "submit-transaction-1@yard");
			// The "@yard" entries are the yard-stage versions of the two transactions.
			String ytfFile2 = getMessageXml(testKey, "submit-transaction-2@yard");

			// Passing the gkey from ingate makes this submission continue the existing transaction
			// rather than create a new one.
			submitTransaction(ytfFile1, tranGkey1);
			submitTransaction(ytfFile2, tranGkey2);


			startHibernateWithUser(getUserContext());

			TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey1);

			List<DocumentMessage> docMsgs2 = DocumentMessage.findByTransactionForStageId(tran, tran.getTranStageId());
			assertNotNull(docMsgs2);
			// The stage id is now yard, and two messages are expected at this stage.
			assertEquals("Doc msgs should contain two messages for the transaction at ingate stage", 2, docMsgs2.size());
			endHibernate();

			startHibernateWithUser(getUserContext());


			TruckTransaction tran3 = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey2);

			List<DocumentMessage> docMsgs3 = DocumentMessage.findByTransactionForStageId(tran3, tran3.getTranStageId());
			assertNotNull(docMsgs3);
			assertEquals("Doc msgs should contain two messages for the transaction at ingate stage", 2, docMsgs3.size());
			endHibernate();

			//Add CreateTruckVisitDocument task at Yard Stage
			Map params = new HashMap<String, String>();
			// docTypeId ROUTE matches the type looked up after the yard stage done.
			params.put("docTypeId", "ROUTE");
			stageHandler = new TestGateAppoinmentConfigHandler(YARD);
			// The ROUTE document is added as a visit-level task at yard and set before stage done
			// at yard, so the latest ROUTE document is the one made at yard, not the ingate one.
			stageHandler.includeTruckVisitTaskWithParams("CreateTruckVisitDocument", params);

			//call stage done
			stageDoneOK(getMessageXml(testKey, "stage-done@yard"));
			// The "stage-done@yard" entry closes the yard stage for the visit.
			startHibernateWithUser(getUserContext());

			TruckVisitDetails tvdtls1 = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
			DocumentType docType1 = DocumentType.findOrCreateDocumentType("ROUTE", "ROUTE", DocTypeUsageEnum.ANY);
			assertNotNull(tvdtls1);
			assertNotNull(docType1);
			// Latest ROUTE document, which after the yard stage done is expected to be the one
			// written at yard.
			Document doc1 = Document.findLatestDocByType(tvdtls1, docType1);
			assertNotNull(doc1);
			StringReader reader1 = new StringReader(doc1.getDocData());

			SAXBuilder builder1 = new SAXBuilder();
			try {
				org.jdom.Document roadDocument = builder1.build(reader1);
				Element document = roadDocument.getRootElement();
				Namespace ns = document.getNamespace();
				assertNotNull(document);
				Element docBody = document.getChild("docBody", ns);
				assertNotNull(docBody);
				assertNotNull(docBody.getContent());
				List<Element> elements = docBody.getContent();
				assertEquals(3, elements.size());

				// each transaction element should contain 2 user messages
				List<Element> tranElements = docBody.getChildren("trkTransaction");
				for (Element tranElement : tranElements) {
					Element Messages = tranElement.getChild("Messages", ns);
					assertNotNull(Messages);
					List<Element> msgs = Messages.getChildren("Message", ns);
					// Two Message elements per trkTransaction after yard, against one after
					// ingate.
					assertEquals(2, msgs.size());

				}


			} catch (JDOMException e) {
				throw BizViolation.create(RoadPropertyKeys.GATE__ERROR_CREATING_DOCUMENT, null);
			}

			endHibernate();

		} finally {
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}


	/**
	 * Adds a visit-level LogUserMessage and CreateTruckVisitDocument at ingate, and expects the
	 * ROUTE document's root Messages element to hold exactly one content node containing a
	 * Message.
	 */
	public void testCreateTruckVisitDocumentCheckUserMessagesAtTruckVisitLevel() throws Exception {
		Long testKey = 109L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 1);

		clearTransactionsAndUnits(testKey, ctrIds);

		startHibernateWithUser(getUserContext());
		createDriver(testId, testId, testId, testId);

		createTruck(testId, testId, testId);
		TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(testId);
		assertNotNull(tc);
		EquipType type2200 = EquipType.findOrCreateEquipType("2200");
		LineOperator line = LineOperator.findOrCreateLineOperator("NYK");
		assertNotNull(line);
		Booking bkg = createBooking(testKey, line);
		EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100), type2200);
		endHibernate();

		try {
			//log user message
			Map params = new HashMap<String, String>();
			// Parameters for the visit-level log task: level "info" and user message number "1".
			params.put("messageLevel", "info");
			params.put("userMessageNbr", "1");

			TestGateAppoinmentConfigHandler stageHandler = new TestGateAppoinmentConfigHandler(INGATE);

			stageHandler.includeTruckVisitTaskWithParams("LogUserMessage", params);

			//Add Task CreateTruckVisitDocument task
			params.clear();
			// The same map is cleared and filled with docTypeId for the second task.
			params.put("docTypeId", "ROUTE");

			// Both tasks are added to the same ingate handler, log task first, so the log entry is
			// added before the document task.
			stageHandler.includeTruckVisitTaskWithParams("CreateTruckVisitDocument", params);



			Long tvGkey = createTruckVisit(testKey);

			// One RE transaction is submitted before stage done, so the visit has a transaction
			// when its tasks run.
			getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction-RE"), null));

			stageDoneOK(getMessageXml(testKey, "stage-done"));
			startHibernateWithUser(getUserContext());

			TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
			DocumentType docType = DocumentType.findOrCreateDocumentType("ROUTE", "ROUTE", DocTypeUsageEnum.ANY);
			assertNotNull(tvdtls);
			assertNotNull(docType);
			Document doc = Document.findLatestDocByType(tvdtls, docType);
			assertNotNull(doc);
			StringReader reader = new StringReader(doc.getDocData());

			SAXBuilder builder = new SAXBuilder();
			try {
				org.jdom.Document roadDocument = builder.build(reader);
				Element document = roadDocument.getRootElement();
				Namespace ns = document.getNamespace();
				assertNotNull(document);

				Element docMessages = document.getChild("Messages", ns);
				assertNotNull(docMessages);
				assertNotNull(docMessages.getContent());
				// getContent counts all nodes, text included, so the expected one means the
				// Messages element holds a single node with no surrounding whitespace.
				List<Element> elements = docMessages.getContent();
				assertEquals(1, elements.size());

				// check the <Messages><Message></Message></Messages> element
				Element message = docMessages.getChild("Message", ns);
				assertNotNull(message);


			} catch (JDOMException e) {
				throw BizViolation.create(RoadPropertyKeys.GATE__ERROR_CREATING_DOCUMENT, null);
			}

			endHibernate();

		} finally {
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/**
	 * With no booking and no transaction, RejectTruckHasNoTransactions puts the visit into trouble
	 * at stage done, and its TROUBLE document must hold two child elements in the root Messages
	 * element.
	 */
	public void testCreateTroubleTruckVisitDocumentCheckUserMessages() throws Exception {
		Long testKey = 110L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 1);

		clearTransactionsAndUnits(testKey, ctrIds);

		startHibernateWithUser(getUserContext());
		createDriver(testId, testId, testId, testId);

		createTruck(testId, testId, testId);
		TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(testId);
		assertNotNull(tc);
		// Unlike the other tests, no equipment type, line or booking is set up, because this visit
		// never gets a transaction.
		endHibernate();

		try {
			//log user message
			Map params = new HashMap<String, String>();
			// Same log-task parameters as the previous test, level "info" and message number "1".
			params.put("messageLevel", "info");
			params.put("userMessageNbr", "1");

			TestGateAppoinmentConfigHandler stageHandler = new TestGateAppoinmentConfigHandler(INGATE);

			// A log task and a rejecting task at visit level, so the trouble document is expected
			// to hold two messages.
			stageHandler.includeTruckVisitTaskWithParams("LogUserMessage", params).includeTruckVisitTask("RejectTruckHasNoTransactions");

			Long tvGkey = createTruckVisit(testKey);


			// stageDoneTrouble is used in place of stageDoneOK because the rejecting task makes
			// this stage done end in trouble.
			stageDoneTrouble(getMessageXml(testKey, "stage-done"));
			startHibernateWithUser(getUserContext());

			TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
			// The document is expected under the TROUBLE type, although this test adds no document
			// task to the handler.
			DocumentType docType = DocumentType.findOrCreateDocumentType("TROUBLE", "TROUBLE", DocTypeUsageEnum.TROUBLE);
			assertNotNull(tvdtls);
			assertNotNull(docType);
			Document doc = Document.findLatestDocByType(tvdtls, docType);
			assertNotNull(doc);
			StringReader reader = new StringReader(doc.getDocData());

			SAXBuilder builder = new SAXBuilder();
			try {
				org.jdom.Document roadDocument = builder.build(reader);
				Element document = roadDocument.getRootElement();
				Namespace ns = document.getNamespace();
				assertNotNull(document);

				Element docMessages = document.getChild("Messages", ns);
				assertNotNull(docMessages);
				assertNotNull(docMessages.getContent());

				// getChildren with no arguments returns child elements in any namespace, so two
				// elements are expected whatever namespace they use.
				List<Element> elements = docMessages.getChildren();
				assertEquals(2, elements.size());


			} catch (JDOMException e) {
				throw BizViolation.create(RoadPropertyKeys.GATE__ERROR_CREATING_DOCUMENT, null);
			}

			endHibernate();


		} finally {
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/**
	 * Excludes the on-trouble create and print tasks for DOE transactions, forces trouble with a
	 * rejection, and expects no CTROUBLE document for the transaction.
	 */
	public void testTransactionNoTroubleDocumentWhileTaskExcluded() throws Exception {
		Long testKey = 111L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 1);

		clearTransactionsAndUnits(testKey, ctrIds);

		startHibernateWithUser(getUserContext());
		createDriver(testId, testId, testId, testId);

		createTruck(testId, testId, testId);
		TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(testId);
		assertNotNull(tc);

		EquipType type2200 = EquipType.findOrCreateEquipType("2200");
		LineOperator line = LineOperator.findOrCreateLineOperator("NYK");
		assertNotNull(line);
		Booking bkg = createBooking(testKey, line);
		EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100), type2200);
		// Created so the lookup has a type to search by; the test passes only if no document of
		// this type is linked to the transaction.
		DocumentType docType = DocumentType.findOrCreateDocumentType("CTROUBLE", "CTROUBLE", DocTypeUsageEnum.TROUBLE);
		assertNotNull(docType);
		endHibernate();

		try {

			TestGateAppoinmentConfigHandler stageHandler = new TestGateAppoinmentConfigHandler(INGATE, TruckerFriendlyTranSubTypeEnum.DOE);
			// Both on-trouble tasks are excluded with ON_TROUBLE timing before the rejection and
			// log tasks are added.
			stageHandler.excludeTaskForTran("CreateDocument (on-trouble)", GateTaskTimingEnum.ON_TROUBLE)
					.excludeTaskForTran("PrintDocument (on-trouble)",GateTaskTimingEnum.ON_TROUBLE)
					.includeTaskForTran("RejectDriverNotProvided")
					.includeTaskForTran("LogOverDimensionMission");


			createTruckVisit(testKey);

			Long tranGkey = getTranGkey(submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction-RE"), null));

			startHibernateWithUser(getUserContext());

			TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);

			Document doc = Document.findLatestDocByType(tran, docType);

			// A null result means no on-trouble document task ran for this transaction.
			assertNull("No Trouble document should be created for this transaction", doc);


			endHibernate();

		} finally {
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/**
	 * Mirrors the previous test but includes the on-trouble create and print tasks with the
	 * CTROUBLE type id, and expects the document to exist.
	 */
	public void testTransactionTroubleDocumentOnlyIfIncluded() throws Exception {
		Long testKey = 112L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 1);

		clearTransactionsAndUnits(testKey, ctrIds);

		startHibernateWithUser(getUserContext());
		createDriver(testId, testId, testId, testId);

		createTruck(testId, testId, testId);
		TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(testId);
		assertNotNull(tc);

		EquipType type2200 = EquipType.findOrCreateEquipType("2200");
		LineOperator line = LineOperator.findOrCreateLineOperator("NYK");
		assertNotNull(line);
		Booking bkg = createBooking(testKey, line);
		EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100), type2200);
		DocumentType docType = DocumentType.findOrCreateDocumentType("CTROUBLE", "CTROUBLE", DocTypeUsageEnum.TROUBLE);
		assertNotNull(docType);
		endHibernate();

		try {

			//add create doc task with on trouble earned only
			Map params = new HashMap<String, String>();
			// The id is read from the type object created in setup so the task and the lookup use
			// the same type.
			params.put("docTypeId", docType.getDoctypeId());


			TestGateAppoinmentConfigHandler stageHandler = new TestGateAppoinmentConfigHandler(INGATE, TruckerFriendlyTranSubTypeEnum.DOE);
			// includeTaskForTran takes ON_TROUBLE timing and the parameter map for both document
			// tasks; the rejection brings the transaction into trouble so they run.
			stageHandler.includeTaskForTran("RejectDriverNotProvided")
					.includeTaskForTran("LogOverDimensionMission")
					.includeTaskForTran("CreateDocument (on-trouble)",GateTaskTimingEnum.ON_TROUBLE , params)
					.includeTaskForTran("PrintDocument (on-trouble)",GateTaskTimingEnum.ON_TROUBLE, params);


			createTruckVisit(testKey);

			Long tranGkey = getTranGkey(submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction-RE"), null));

			startHibernateWithUser(getUserContext());

			TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);

			Document doc = Document.findLatestDocByType(tran, docType);

			// A document here, against none in the test that excludes these tasks, shows that the
			// document comes from the included tasks.
			assertNotNull("Trouble document should be created for this transaction", doc);


			endHibernate();

		} finally {
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/**
	 * With two transactions, one sent into trouble by a seal rejection and one submitted normally,
	 * a visit-level on-trouble CreateTruckVisitDocument must leave a CTROUBLE document on the
	 * visit after submitStageDone.
	 */
	public void testCreateTruckVisitTroubleDocumentWhilePostingSubmitStageDone() throws Exception {
		Long testKey = 115L;
		String testId = String.valueOf(testKey);
		// Two container ids, one for each of the RE1 and RE2 transactions.
		String[] ctrIds = getCtrIds(testKey, 2);

		clearTransactionsAndUnits(testKey, ctrIds);

		startHibernateWithUser(getUserContext());
		createDriver(testId, testId, testId, testId);

		createTruck(testId, testId, testId);
		TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(testId);
		assertNotNull(tc);

		EquipType type2200 = EquipType.findOrCreateEquipType("2200");
		LineOperator line = LineOperator.findOrCreateLineOperator("NYK");
		assertNotNull(line);
		Booking bkg = createBooking(testKey, line);
		EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100), type2200);
		DocumentType docType = DocumentType.findOrCreateDocumentType("CTROUBLE", "CTROUBLE", DocTypeUsageEnum.TROUBLE);
		assertNotNull(docType);
		endHibernate();

		try {

			Map params = new HashMap();
			params.put("docTypeId", docType.getDoctypeId());

			TestGateAppoinmentConfigHandler stageHandler = new TestGateAppoinmentConfigHandler(INGATE, TruckerFriendlyTranSubTypeEnum.DOE);
			// The transaction handler adds an on-trouble CreateDocument and excludes
			// PrintDocument, both with ON_TROUBLE timing.
			stageHandler.includeTaskForTran("RejectContainerSeal1Required")
					.includeTaskForTran("CreateDocument (on-trouble)",GateTaskTimingEnum.ON_TROUBLE, params)
					.excludeTaskForTran("PrintDocument (on-trouble)",GateTaskTimingEnum.ON_TROUBLE);

			// The variable is reassigned to an ingate handler with no subtype, used here for
			// visit-level tasks.
			stageHandler = new TestGateAppoinmentConfigHandler(INGATE);
			// The same params map, holding the CTROUBLE id, is passed to the visit-level
			// on-trouble document task.
			stageHandler.includeTruckVisitTaskWithParams("CreateTruckVisitDocument (on-trouble)", params);


			Long visitGkey = createTruckVisit(testKey);

			// RE1 is submitted with trouble because of the seal rejection; RE2 is submitted
			// normally.
			getTranGkey(submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction-RE1"), null));
			getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction-RE2"), null));

			// Stage done is posted through submitStageDone with both flags false instead of
			// stageDoneOK or stageDoneTrouble.
			submitStageDone(getMessageXml(testKey, "stage-done"), false, false);

			startHibernateWithUser(getUserContext());

			// The visit is loaded with a finder by gkey here, not with the session load used in
			// the other tests.
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(visitGkey);

			Document doc = Document.findLatestDocByType(tvdtls, docType);

			// Passes when a CTROUBLE document is linked to the visit itself, not only to the
			// troubled transaction.
			assertNotNull("Trouble document should be created for this truck visit", doc);


			endHibernate();
		} finally {
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	@Override
	protected List<String> getExpectedStageIds() {
		List<String> expectedStageIds = new ArrayList<String>();
		expectedStageIds.add(INGATE);
		expectedStageIds.add(YARD);
		expectedStageIds.add(OUTGATE);
		return expectedStageIds;
	}


	@Override
	protected String getPrefix() {
		return CTR_PREFIX;
	}

	@Override
	protected void configSettings() throws BizViolation {

	}

	@Override
	public void createGate() throws BizViolation {
		LOGGER.info("Create Test Gate");
		_gate = RoadTestUtils.findOrCreateTestGate();
		assertNotNull(_gate);

	}

	@Override
	protected void createAppointmentTimeSlots() {

	}

	@Override
	protected String getApiMessagesFilename() {
		return API_MESSAGES;
	}

	/**
	 * Returns a new ingate handler on each call; it holds no stage or subtype beyond ingate.
	 */
	protected TestGateAppoinmentConfigHandler getGateConfigHandler() {
		return new TestGateAppoinmentConfigHandler(INGATE);
	}


	/**
	 * Declared after its use in createGate, which is fine because static fields are set when the
	 * class loads, before any instance method runs.
	 */
	private static final Logger LOGGER = Logger.getLogger(CreateTruckVisitDocumentSaTestSuite.class);
}
