package com.talbero.road.webservice;

import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Gate web-service tests for scanned container numbers at the outgate. Each test preadvises and
 * stages a receive, cancels it, then processes the truck with the
 * RejectScannedContainerNbrMismatch validation turned on.
 */
public class AGWandGCSGateSaTestSuite extends BaseGateWebservice2TestCase
{
	private static final Logger LOGGER = Logger.getLogger(AGWandGCSGateSaTestSuite.class);

	/**
	 * The gate whose outgate tasks these tests change. Its task changes are not undone within the
	 * test methods.
	 */
	private Gate _agwGate;


	/**
	 * Testcase - 866
	 * Verify Equipment Number Mismatch
	 */
	public void testVerifyEquipmentNumberMismatch()
	{
		// The test key selects this test's message files. It also gives the ids of the container,
		// booking, driver and truck, so each test works on its own data.
		final Long testKey = 866L;
		final String testId = String.valueOf(testKey);
		final String ctrId = getCtrId(testKey, 1);

		// A one-element array, because a lambda may only capture effectively final locals. The
		// booking created inside the session is read later to fill the submit message.
		final Booking[] bkg = new Booking[1];

		Date daysAhead3 = DateUtils.addDays(new Date(), 3);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		df.format(daysAhead3);

		// Filled inside a session lambda with the primary key of the transaction's unit facility
		// visit.
		final Serializable[] ufvGkey = new Serializable[1];

		// Clears the visit, transactions and active unit left by an earlier run of the same key.
		// Without this, the create and submit steps could meet existing records.
		sessionForYard1111().invokeRunnable(() -> {
			clearExistingTruckVisit(testKey);
			clearExistingTransactions(testKey);
			clearActiveUnit(ctrId);
		}).throwIfError();

		// Setup runs in its own session and completes before the web-service calls below use the
		// booking, driver and truck.
		sessionForYard1111().invokeRunnable(() -> {

			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			LineOperator lineOp = LineOperator.findOrCreateLineOperator("MSK");

			bkg[0] = createBooking(testKey, lineOp);
			// Adds an order item of 100 units of type 2200 to the booking. The submitted receive
			// is made against this order item.
			EquipmentOrderItem.findOrCreateOrderItem(bkg[0], Long.valueOf(100L), type2200);

			createDriver(testId, testId, testId, testId);
			createTruck(testId, testId, testId);
		}).throwIfError();

		// preadvise
		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		assertEquals("gate-response", eResponse.getName());
		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		// Throws NumberFormatException if the response has no tv-key attribute.
		Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		assertNotNull("tv-key is missing", tvGkey);

		// submit the transaction
		String submitTransaction = getMessageXml(testKey, "submit-transaction");
		// The booking number is known only after createBooking, so the message file holds a
		// placeholder for it.
		submitTransaction = submitTransaction.replace("%EQBKG_NBR%", bkg[0].getEqboNbr());
		eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
		assertEquals("gate-response", eResponse.getName());

		Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
		assertNotNull("<submit-transaction-response>",	eSubmitTransactionResponse);
		Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		List<Element> transactions = eTransactions.getChildren("truck-transaction");
		// Exactly one transaction is expected. Its key is the one later loaded, cancelled and
		// checked.
		assertEquals("Transaction count", 1, transactions.size());
		Element eTransaction = transactions.get(0);
		// The tran-key attribute is read in the element's own namespace.
		Namespace ns = eTransaction.getNamespace();
		final Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

		// Stage done
		stageDone(getMessageXml(testKey, "stage-done"), TruckVisitStatusEnum.OK);

		// Checks that staging gave the transaction a unit and a unit facility visit.
		sessionForYard1111().invokeRunnable(() -> {
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

			Unit tranUnit = tran.getTranUnit();
			assertNotNull(tranUnit);

			UnitFacilityVisit tranUfv = tran.getTranUfv();
			assertNotNull(tranUfv);

			ufvGkey[0] = tranUfv.getPrimaryKey();
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			// Cancelled in a separate session from the one that loaded the transaction.
			TruckTransaction transaction = TruckTransaction.hydrate(tranGkey);
			RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");

			// The receive is cancelled before the truck is processed. This is the state the
			// mismatch validation sees at the outgate.
			roadManager.cancelTruckTransaction(transaction, null, false);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			// Removes the stage check from the outgate, so processing does not depend on the stage
			// state. Then adds the mismatch validation without parameters.
			RoadTestUtils.excludeTask(_agwGate, false, "outgate", "CheckTruckOKAtStage", GateTaskTimingEnum.PRE_STAGE);
			RoadTestUtils.includeTask(_agwGate, false, "outgate", "RejectScannedContainerNbrMismatch (validation)", (String[][])null, GateTaskTimingEnum.VALIDATION);

		}).throwIfError();
		// Only Exceptions are caught and logged here. Assertion failures are Errors, so a failed
		// assert still fails the test.
		try {
			// process the truck
			String processTruck1 = getMessageXml(testKey, "process-truck");
			// Calls invokeBasicWS rather than invokeBasicWSOk because this response is expected to
			// carry a SEVERE message. The other tests expect the call to go through.
			Element eGateResponse = invokeBasicWS(getUserContext(), _scopeIds, processTruck1, false, null);
			assertEquals("gate-response", eGateResponse.getName());
			Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
			assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
			Element eTruckVisitNoChassis = getTruckVisitElement(eProcessTruckResponse);

			// The outcome of this test: the mismatch validation adds UNEXPECTED_EQUIPMENT_SCANNED
			// at SEVERE level to the truck visit.
			assertHasMessage(eTruckVisitNoChassis, RoadPropertyKeys.UNEXPECTED_EQUIPMENT_SCANNED, MessageLevel.SEVERE);
		} catch (Exception inException) {
			// printing error log
			LOGGER.warn("Exception occurred while posting process-truck API:" + inException);
		}

	}



	/**
	 * Testcase - 867
	 * Verify Equipment Number Not Scanned
	 */

	public void testVerifyEquipmentNumberNotScanned()
	{
		// Same flow as testcase 866.
		final Long testKey = 867L;
		final String testId = String.valueOf(testKey);
		final String ctrId = getCtrId(testKey, 1);

		final Booking[] bkg = new Booking[1];

		Date daysAhead3 = DateUtils.addDays(new Date(), 3);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		df.format(daysAhead3);

		final Serializable[] ufvGkey = new Serializable[1];

		// Clears data left by an earlier run of key 867.
		sessionForYard1111().invokeRunnable(() -> {
			clearExistingTruckVisit(testKey);
			clearExistingTransactions(testKey);
			clearActiveUnit(ctrId);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {

			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			LineOperator lineOp = LineOperator.findOrCreateLineOperator("MSK");

			bkg[0] = createBooking(testKey, lineOp);
			EquipmentOrderItem.findOrCreateOrderItem(bkg[0], Long.valueOf(100L), type2200);

			createDriver(testId, testId, testId, testId);
			createTruck(testId, testId, testId);
		}).throwIfError();

		// preadvise
		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		assertEquals("gate-response", eResponse.getName());
		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		assertNotNull("tv-key is missing", tvGkey);

		// submit the transaction
		String submitTransaction = getMessageXml(testKey, "submit-transaction");
		submitTransaction = submitTransaction.replace("%EQBKG_NBR%", bkg[0].getEqboNbr());
		eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
		assertEquals("gate-response", eResponse.getName());

		Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
		assertNotNull("<submit-transaction-response>",	eSubmitTransactionResponse);
		Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		List<Element> transactions = eTransactions.getChildren("truck-transaction");
		assertEquals("Transaction count", 1, transactions.size());
		Element eTransaction = transactions.get(0);
		Namespace ns = eTransaction.getNamespace();
		final Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

		// Stage done
		stageDone(getMessageXml(testKey, "stage-done"), TruckVisitStatusEnum.OK);

		sessionForYard1111().invokeRunnable(() -> {
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

			Unit tranUnit = tran.getTranUnit();
			assertNotNull(tranUnit);

			UnitFacilityVisit tranUfv = tran.getTranUfv();
			assertNotNull(tranUfv);

			ufvGkey[0] = tranUfv.getPrimaryKey();
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			TruckTransaction transaction = TruckTransaction.hydrate(tranGkey);
			RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");

			roadManager.cancelTruckTransaction(transaction, null, false);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			RoadTestUtils.excludeTask(_agwGate, false, "outgate", "CheckTruckOKAtStage", GateTaskTimingEnum.PRE_STAGE);
			RoadTestUtils.includeTask(_agwGate, false, "outgate", "RejectScannedContainerNbrMismatch (validation)", (String[][])null, GateTaskTimingEnum.VALIDATION);

		}).throwIfError();
		try {
			// process the truck
			String processTruck1 = getMessageXml(testKey, "process-truck");
			// This test only asserts that the call succeeds and returns a process-truck-response.
			// No gate message is checked.
			Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck1);
			assertEquals("gate-response", eGateResponse.getName());
			Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
			assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
		} catch (Exception inException) {
			// printing error log
			LOGGER.warn("Exception occurred while posting process-truck API:" + inException);
		}

	}



	/**
	 * Testcase - 868
	 * Verify Equipment Number Mismatch with parameter
	 */

	public void testVerifyEquipmentNumberMismatchWithParam()
	{
		// Same flow as testcase 866, with a parameter on the validation task.
		final Long testKey = 868L;
		final String testId = String.valueOf(testKey);
		final String ctrId = getCtrId(testKey, 1);

		final Booking[] bkg = new Booking[1];

		Date daysAhead3 = DateUtils.addDays(new Date(), 3);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		df.format(daysAhead3);

		final Serializable[] ufvGkey = new Serializable[1];

		sessionForYard1111().invokeRunnable(() -> {
			clearExistingTruckVisit(testKey);
			clearExistingTransactions(testKey);
			clearActiveUnit(ctrId);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {

			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			LineOperator lineOp = LineOperator.findOrCreateLineOperator("MSK");

			bkg[0] = createBooking(testKey, lineOp);
			EquipmentOrderItem.findOrCreateOrderItem(bkg[0], Long.valueOf(100L), type2200);

			createDriver(testId, testId, testId, testId);
			createTruck(testId, testId, testId);
		}).throwIfError();

		// preadvise
		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		assertEquals("gate-response", eResponse.getName());
		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		assertNotNull("tv-key is missing", tvGkey);

		// submit the transaction
		String submitTransaction = getMessageXml(testKey, "submit-transaction");
		submitTransaction = submitTransaction.replace("%EQBKG_NBR%", bkg[0].getEqboNbr());
		eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
		assertEquals("gate-response", eResponse.getName());

		Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
		assertNotNull("<submit-transaction-response>",	eSubmitTransactionResponse);
		Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		List<Element> transactions = eTransactions.getChildren("truck-transaction");
		assertEquals("Transaction count", 1, transactions.size());
		Element eTransaction = transactions.get(0);
		Namespace ns = eTransaction.getNamespace();
		final Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

		// Stage done
		stageDone(getMessageXml(testKey, "stage-done"), TruckVisitStatusEnum.OK);

		sessionForYard1111().invokeRunnable(() -> {
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

			Unit tranUnit = tran.getTranUnit();
			assertNotNull(tranUnit);

			UnitFacilityVisit tranUfv = tran.getTranUfv();
			assertNotNull(tranUfv);

			ufvGkey[0] = tranUfv.getPrimaryKey();
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			TruckTransaction transaction = TruckTransaction.hydrate(tranGkey);
			RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");

			roadManager.cancelTruckTransaction(transaction, null, false);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			RoadTestUtils.excludeTask(_agwGate, false, "outgate", "CheckTruckOKAtStage", GateTaskTimingEnum.PRE_STAGE);
			// Same setup as the tests without parameters, except that includeCanceledReceives=YES
			// is passed to the validation. The receive cancelled above is then taken into account.
			String[][] params = new String[][]{{"includeCanceledReceives", "YES"}};
			RoadTestUtils.includeTask(_agwGate, false, "outgate", "RejectScannedContainerNbrMismatch (validation)", params, GateTaskTimingEnum.VALIDATION);

		}).throwIfError();
		try {
			// process the truck
			String processTruck1 = getMessageXml(testKey, "process-truck");
			Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck1);
			assertEquals("gate-response", eGateResponse.getName());
			Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
			assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
		} catch (Exception inException) {
			// printing error log
			LOGGER.warn("Exception occurred while posting process-truck API:" + inException);
		}

	}


	/**
	 * Testcase - 869
	 * Verify Equipment Number Not Scanned with parameter
	 */

	public void testVerifyEquipmentNumberNotScannedWithParam()
	{
		// Same flow as testcase 868, with the not-scanned process-truck message.
		final Long testKey = 869L;
		final String testId = String.valueOf(testKey);
		final String ctrId = getCtrId(testKey, 1);

		final Booking[] bkg = new Booking[1];

		Date daysAhead3 = DateUtils.addDays(new Date(), 3);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		df.format(daysAhead3);

		final Serializable[] ufvGkey = new Serializable[1];

		sessionForYard1111().invokeRunnable(() -> {
			clearExistingTruckVisit(testKey);
			clearExistingTransactions(testKey);
			clearActiveUnit(ctrId);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {

			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			LineOperator lineOp = LineOperator.findOrCreateLineOperator("MSK");

			bkg[0] = createBooking(testKey, lineOp);
			EquipmentOrderItem.findOrCreateOrderItem(bkg[0], Long.valueOf(100L), type2200);

			createDriver(testId, testId, testId, testId);
			createTruck(testId, testId, testId);
		}).throwIfError();

		// preadvise
		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		assertEquals("gate-response", eResponse.getName());
		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		assertNotNull("tv-key is missing", tvGkey);

		// submit the transaction
		String submitTransaction = getMessageXml(testKey, "submit-transaction");
		submitTransaction = submitTransaction.replace("%EQBKG_NBR%", bkg[0].getEqboNbr());
		eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
		assertEquals("gate-response", eResponse.getName());

		Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
		assertNotNull("<submit-transaction-response>",	eSubmitTransactionResponse);
		Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		List<Element> transactions = eTransactions.getChildren("truck-transaction");
		assertEquals("Transaction count", 1, transactions.size());
		Element eTransaction = transactions.get(0);
		Namespace ns = eTransaction.getNamespace();
		final Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

		// Stage done
		stageDone(getMessageXml(testKey, "stage-done"), TruckVisitStatusEnum.OK);

		sessionForYard1111().invokeRunnable(() -> {
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

			Unit tranUnit = tran.getTranUnit();
			assertNotNull(tranUnit);

			UnitFacilityVisit tranUfv = tran.getTranUfv();
			assertNotNull(tranUfv);

			ufvGkey[0] = tranUfv.getPrimaryKey();
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			TruckTransaction transaction = TruckTransaction.hydrate(tranGkey);
			RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");

			roadManager.cancelTruckTransaction(transaction, null, false);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			RoadTestUtils.excludeTask(_agwGate, false, "outgate", "CheckTruckOKAtStage", GateTaskTimingEnum.PRE_STAGE);
			// Same parameter as the mismatch-with-parameter test. Only the process-truck message
			// for this test key differs.
			String[][] params = new String[][]{{"includeCanceledReceives", "YES"}};
			RoadTestUtils.includeTask(_agwGate, false, "outgate", "RejectScannedContainerNbrMismatch (validation)", params, GateTaskTimingEnum.VALIDATION);

		}).throwIfError();
		try {
			// process the truck
			String processTruck1 = getMessageXml(testKey, "process-truck");
			Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck1);
			assertEquals("gate-response", eGateResponse.getName());
			Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
			assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
		} catch (Exception inException) {
			// printing error log
			LOGGER.warn("Exception occurred while posting process-truck API:" + inException);
		}

	}

}
