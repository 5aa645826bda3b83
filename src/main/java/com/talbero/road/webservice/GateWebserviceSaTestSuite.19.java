package com.talbero.road.webservice;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusGroupEnum;
import com.talbero.road.business.model.RoadTestConstants;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;

import java.io.Serializable;
import java.util.List;
import junit.framework.TestCase;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.jdom.Element;

/**
 * Gate web-service tests run against yard 1111. Each test first clears the visits, transactions
 * and equipment it uses, so it can be rerun on the same data.
 */
public class GateWebserviceSaTestSuite extends BaseGateWebservice2TestCase implements RoadTestConstants,
		IGateWebserviceTestHelper {

	/**
	 * An export unit is already in the yard for the container. A process-truck naming only the
	 * truck and that container must leave the gate transaction with subtype UK.
	 */
	public void testProcessTruckWhenExportYardUnitAlreadyPresent() {
		final String ctrReceive = "SENT1234120";
		final String truckId = "SENTRK";
		final String licNo = "STRK";
		final String laneId = "IN01";

		//Check for existing TruckVisit for input truck and clear/delete it.
		sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Cleanup runs in its own transaction, which is finished before setup starts, so
				// the container, truck and unit below are always created from scratch.
				clearExistingTransactions(ctrReceive);
				List<TruckVisitDetails> tvs = TruckVisitDetails.findTruckVisitByTruckId(truckId, 1);
				for (TruckVisitDetails tvdtls : tvs) {
					clearTruckVisit(tvdtls);
				}
				deleteUnitsForContainer(ctrReceive);
			}
		});

		sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				//Create Container
				Container ctr = null;
				try {
					// Any BizViolation while creating the container or the yard-born unit fails
					// the test with the full stack trace, rather than going on with a null.
					ctr = Container.findOrCreateContainer(ctrReceive, "2200", DataSourceEnum.TESTING);

				} catch (BizViolation inBizViolation) {
					TestCase.fail(ExceptionUtils.getFullStackTrace(inBizViolation));
				}
				// Create TruckingCompany
				TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("SECTRUCO");
				TestCase.assertNotNull("TruckingCompany not found", trkc);
				//Create Truck
				Truck.findOrCreate(licNo, licNo, null, null, null, null);
				UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
				UnitFacilityVisit ufv = null;
				try {
					//Create Yard born Unit
					ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "PTOG", GateWebserviceSaTestSuite.class.getSimpleName());

				} catch (BizViolation inBizViolation) {
					TestCase.fail(ExceptionUtils.getFullStackTrace(inBizViolation));
				}

				//Update Unit category
				ufv.getUfvUnit().updateCategory(UnitCategoryEnum.EXPORT);
			}
		});
		try {
			// The message has no transaction type, only the truck license and the container id.
			// The subtype is left for the gate to decide.
			String xml = "<gate>" +
					"<process-truck scan-status=\"0\" scan-set-id=\"140765429\">" +
					"<gate-id>ONE</gate-id>" +
					"<stage-id>INGATE</stage-id>" +
					"<lane-id>IN.1</lane-id>" +
					"<truck license-nbr=\"" + licNo + "\"/>" +
					"<equipment>" +
					"<container eqid=\"" + ctrReceive + "\"/>" +
					"</equipment>" +
					"<timestamp>2018-06-05T17:49:22</timestamp>" +
					"</process-truck>" +
					"</gate>";

			//send process-truck message
			invokeArgoWS(xml, true);
		} catch (Exception e) {
			// Any exception from the call fails the test here, so the check below always runs
			// after a completed call.
			fail(ExceptionUtils.getFullStackTrace(e));
		}

		sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				//Check transaction for unknown subtype
				List<TruckTransaction> truckTran = findTransactionsByCtrNbr(ctrReceive);
				TestCase.assertNotNull("TruckTransaction not found", truckTran);
				// An empty list passes the null check above and then fails here with an exception,
				// not an assertion message.
				TruckTransaction tran = truckTran.get(0);
				TestCase.assertTrue("Gate transaction sub type should be UNKNOWN ",
						TranSubTypeEnum.UK.equals(tran.getTranSubType())
				);
			}
		});
	}

	/**
	 * The container is created with type "1509", but both the submit and the process-truck
	 * messages send type "0310". Each path must answer TROUBLE with an UNKNOWN_EQTYPE message.
	 */
	public void testValidateEqTypeOnContainerUsingApi() {
		final String tc = "testCmpy";
		final String ctr = "test18092018";
		final String eq = "1509";
		final String gTvKey = "123";
		final String trkLicenseNbr = "test456";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Clears earlier transactions, visits for the license, units and the equipment
				// type. This way the type is recreated below, and the visit key "123" is not
				// already taken.
				clearExistingTransactions(ctr);
				List<TruckVisitDetails> tvs = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_LICENSE_NBR,
						trkLicenseNbr, TruckVisitStatusGroupEnum.ALL);
				for (TruckVisitDetails tvdtls : tvs) {
					clearTruckVisit(tvdtls);
				}
				//Remove pre-existing equipment units
				InventoryTestUtils.purgeEquipment(ctr);
				//purge equipment type
				InventoryTestUtils.purgeEqType(eq);
			}
		});

		//import SNX file for Gate
		importSnxFromFile("Gwsgateconfig.xml", getTestUserContextAtYrd1111());
		importSnxFromFile("gwsgate.xml", getTestUserContextAtYrd1111());

		// Create equipment type
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// The type the container is stored with. It must exist before
				// findOrCreateContainer below uses it.
				EquipType.findOrCreateEquipType(eq);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					// A BizViolation here is only printed and the test goes on; the web-service
					// checks then decide the outcome.
					Container.findOrCreateContainer(ctr, eq, DataSourceEnum.TESTING);
				} catch (BizViolation inBizViolation) {
					inBizViolation.printStackTrace();
				}
				// Create TruckingCompany
				TruckingCompany.findOrCreateTruckingCompany(tc);
			}
		});

		// create truck visit
		String xmlCreateTruckVisit = "<gate>\n" +
				"  <create-truck-visit>\n" +
				"    <gate-id>GWS</gate-id>\n" +
				"    <stage-id>Ingate</stage-id>\n" +
				"    <lane-id></lane-id>\n" +
				"    <truck trucking-co-id=\"" + tc + "\" license-nbr=\"" + trkLicenseNbr + "\"/>\n" +
				"    <truck-visit gos-tv-key=\"" + gTvKey + "\" />\n" +
				"    <timestamp>2017-01-14T23:57:46</timestamp>\n" +
				"  </create-truck-visit>\n" +
				"</gate>";
		// Must run before the submit below, which refers to this visit only through the same
		// gos-tv-key.
		Long tvGkey = createTruckVisit(xmlCreateTruckVisit);
		assertNotNull(tvGkey);

		// Register transaction
		String xmlSubmitTransIngate = "<gate> \n" +
				"<submit-multiple-transactions> \n" +
				"<gate-id>GWS</gate-id> \n" +
				"<stage-id>Ingate</stage-id> \n" +
				"<truck-visit gos-tv-key=\"" + gTvKey + "\" /> \n" +
				"<truck-transactions> \n" +
				"<truck-transaction tran-type=\"RM\"> \n" +
				"<container eqid=\"" + ctr + "\" type=\"0310\" /> \n" +
				"</truck-transaction> \n" +
				"</truck-transactions> \n" +
				"</submit-multiple-transactions> \n" +
				"</gate> ";
		Element eTrans = invokeBasicWS(xmlSubmitTransIngate);

		// Check truck transaction
		Element eSubmitTransactionResponse = eTrans.getChild("submit-multiple-transactions-response");
		assertNotNull("submit-multiple-transactions-response", eSubmitTransactionResponse);
		Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		List<Element> transactions = eTransactions.getChildren("truck-transaction");
		assertEquals("Transaction count", 1, transactions.size());
		Element eTransaction = transactions.get(0);
		// The transaction is kept but marked TROUBLE; the reason is looked for in its messages.
		assertAttributeEquals(eTransaction, "status", "TROUBLE");
		Element eMsgs = eTransaction.getChild("messages");
		assertNotNull("<messages>", eMsgs);
		List<Element> errmsgs = eMsgs.getChildren("message");
		boolean invalidPlacardsPresent = false;
		// Any one message with the UNKNOWN_EQTYPE key is enough. Other messages and their order
		// are ignored.
		for (Element errMsg : errmsgs) {
			if (ArgoPropertyKeys.UNKNOWN_EQTYPE.getKey().equals(errMsg.getAttributeValue("message-id"))) {
				invalidPlacardsPresent = true;
			}
		}
		assertTrue("Expected message " + ArgoPropertyKeys.UNKNOWN_EQTYPE.getKey(), invalidPlacardsPresent);

		// Same license and container as the submit above, again with type "0310".
		String processTruckXML = "<gate>" +
				"<process-truck>" +
				"<gate-id>GWS</gate-id>" +
				"<stage-id>Ingate</stage-id>" +
				"<truck license-nbr=\"" + trkLicenseNbr + "\"/>" +
				"<equipment>" +
				"<container eqid=\"" + ctr + "\" type=\"0310\" />" +
				"</equipment>" +
				"<timestamp>2011-01-25T10:25:12</timestamp>" +
				"</process-truck>" +
				"</gate>";

		Element eResponse = invokeBasicWS(processTruckXML);
		Element eProcessTruckResponse = eResponse.getChild("process-truck-response");
		assertNotNull("process-truck-response", eProcessTruckResponse);
		Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		List<Element> truckTransactions = eTruckTransactions.getChildren("truck-transaction");
		assertEquals("Transaction count", 1, truckTransactions.size());
		Element eTruckTransaction = truckTransactions.get(0);
		assertAttributeEquals(eTruckTransaction, "status", "TROUBLE");
		Element eMessage = eTruckTransaction.getChild("messages");
		assertNotNull("<messages>", eMessage);
		List<Element> errMessages = eMessage.getChildren("message");
		boolean invalidPlacardsPresents = false;
		for (Element errMsg : errMessages) {
			if (ArgoPropertyKeys.UNKNOWN_EQTYPE.getKey().equals(errMsg.getAttributeValue("message-id"))) {
				invalidPlacardsPresents = true;
			}
		}
		assertTrue("Expected message " + ArgoPropertyKeys.UNKNOWN_EQTYPE.getKey(), invalidPlacardsPresents);
	}

	/**
	 * The chassis version of the container test. The submit path uses chassis chs, truck
	 * trkLicenseNbr and visit key "456". The process-truck path uses chs1, trkLicenseNbr1 and key
	 * "789", so the two paths never share a chassis or visit.
	 */
	public void testValidateEqTypeOnChassisUsingApi() {
		final String tc = "test1Cmpy";
		final String tc1 = "test2Cmpy";
		final String chs = "test20180918";
		final String chs1 = "test20180919";
		final String eq = "CH12";
		final String gTvKey = "456";
		final String gTvKey1 = "789";
		final Serializable[] chEq = new Serializable[1];
		final String trkLicenseNbr = "test10";
		final String trkLicenseNbr1 = "test11";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Both chassis and both licenses are cleared, because each path has its own pair.
				clearExistingTransactions(chs);
				clearExistingTransactions(chs1);
				List<TruckVisitDetails> tvs = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_LICENSE_NBR,
						trkLicenseNbr, TruckVisitStatusGroupEnum.ALL);
				for (TruckVisitDetails tvdtls : tvs) {
					clearTruckVisit(tvdtls);
				}
				List<TruckVisitDetails> tvs1 = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_LICENSE_NBR,
						trkLicenseNbr1, TruckVisitStatusGroupEnum.ALL);
				for (TruckVisitDetails tvdtls : tvs1) {
					clearTruckVisit(tvdtls);
				}
				//Remove pre-existing equipment units
				InventoryTestUtils.purgeEquipment(chs);
				InventoryTestUtils.purgeEquipment(chs1);
				//purge equipment type
				InventoryTestUtils.purgeEqType(eq);
			}
		});

		//import SNX file for Gate
		importSnxFromFile("Gwsgateconfig.xml", getTestUserContextAtYrd1111());
		importSnxFromFile("gwsgate.xml", getTestUserContextAtYrd1111());

		// Create equipment type
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// The type is purged above, so it is normally created here with class CHASSIS. It
				// is created only when the find returns null.
				EquipType chs12 = EquipType.findEquipType(eq);
				if (chs12 == null) {
					chs12 = EquipType.createEquipType(eq, EquipClassEnum.CHASSIS);
				}
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					// Both chassis are stored with type "CH12", while the messages send type
					// "1809".
					Chassis.findOrCreateChassis(chs, eq, DataSourceEnum.TESTING);
					Chassis.findOrCreateChassis(chs1, eq, DataSourceEnum.TESTING);
				} catch (BizViolation inBizViolation) {
					inBizViolation.printStackTrace();
				}
				// Create TruckingCompany
				TruckingCompany.findOrCreateTruckingCompany(tc);
			}
		});

		// create truck visit
		String xmlCreateTruckVisit = "<gate>\n" +
				"  <create-truck-visit>\n" +
				"    <gate-id>GWS</gate-id>\n" +
				"    <stage-id>Ingate</stage-id>\n" +
				"    <lane-id></lane-id>\n" +
				"    <truck trucking-co-id=\"" + tc + "\" license-nbr=\"" + trkLicenseNbr + "\"/>\n" +
				"    <truck-visit gos-tv-key=\"" + gTvKey + "\" />\n" +
				"    <timestamp>2017-01-14T23:57:46</timestamp>\n" +
				"  </create-truck-visit>\n" +
				"</gate>";
		// The visit must exist before the submit, which finds it by gos-tv-key "456".
		Long tvGkey = createTruckVisit(xmlCreateTruckVisit);
		assertNotNull(tvGkey);

		// Register transaction
		String xmlSubmitTransIngate = "<gate> \n" +
				"<submit-multiple-transactions> \n" +
				"<gate-id>GWS</gate-id> \n" +
				"<stage-id>Ingate</stage-id> \n" +
				"<truck-visit gos-tv-key=\"" + gTvKey + "\" /> \n" +
				"<truck-transactions> \n" +
				"<truck-transaction tran-type=\"RC\"> \n" +
				"<chassis eqid=\"" + chs + "\" type=\"1809\" /> \n" +
				"</truck-transaction> \n" +
				"</truck-transactions> \n" +
				"</submit-multiple-transactions> \n" +
				"</gate> ";
		Element eTrans = invokeBasicWS(xmlSubmitTransIngate);

		// Check truck transaction
		Element eSubmitTransactionResponse = eTrans.getChild("submit-multiple-transactions-response");
		assertNotNull("submit-multiple-transactions-response", eSubmitTransactionResponse);
		Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		List<Element> transactions = eTransactions.getChildren("truck-transaction");
		assertEquals("Transaction count", 1, transactions.size());
		Element eTransaction = transactions.get(0);
		assertAttributeEquals(eTransaction, "status", "TROUBLE");
		Element eMsgs = eTransaction.getChild("messages");
		assertNotNull("<messages>", eMsgs);
		List<Element> errmsgs = eMsgs.getChildren("message");
		boolean invalidPlacardsPresent = false;
		for (Element errMsg : errmsgs) {
			if (ArgoPropertyKeys.UNKNOWN_EQTYPE.getKey().equals(errMsg.getAttributeValue("message-id"))) {
				invalidPlacardsPresent = true;
			}
		}
		assertTrue("Expected message " + ArgoPropertyKeys.UNKNOWN_EQTYPE.getKey(), invalidPlacardsPresent);

		// create truck visit
		String xmlCreateTruckVisit1 = "<gate>\n" +
				"  <create-truck-visit>\n" +
				"    <gate-id>GWS</gate-id>\n" +
				"    <stage-id>Ingate</stage-id>\n" +
				"    <lane-id></lane-id>\n" +
				"    <truck trucking-co-id=\"" + tc1 + "\" license-nbr=\"" + trkLicenseNbr1 + "\"/>\n" +
				"    <truck-visit gos-tv-key=\"" + gTvKey1 + "\" />\n" +
				"    <timestamp>2017-01-14T23:57:46</timestamp>\n" +
				"  </create-truck-visit>\n" +
				"</gate>";
		// A second visit on its own truck and key, which the process-truck for chs1 is sent
		// against.
		Long tvGkey1 = createTruckVisit(xmlCreateTruckVisit1);
		assertNotNull(tvGkey1);

		// Process truck
		String processTruckXML = "<gate>" +
				"<process-truck>" +
				"<gate-id>GWS</gate-id>" +
				"<stage-id>Ingate</stage-id>" +
				"<truck license-nbr=\"" + trkLicenseNbr1 + "\"/>" +
				"<equipment>" +
				"<chassis eqid=\"" + chs1 + "\" type=\"1809\" />" +
				"</equipment>" +
				"<timestamp>2011-01-25T10:25:12</timestamp>" +
				"</process-truck>" +
				"</gate>";

		Element eResponse = invokeBasicWS(processTruckXML);
		Element eProcessTruckResponse = eResponse.getChild("process-truck-response");
		assertNotNull("process-truck-response", eProcessTruckResponse);
		Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		List<Element> truckTransactions = eTruckTransactions.getChildren("truck-transaction");
		assertEquals("Transaction count", 1, truckTransactions.size());
		Element eTruckTransaction = truckTransactions.get(0);
		assertAttributeEquals(eTruckTransaction, "status", "TROUBLE");
		Element eMessage = eTruckTransaction.getChild("messages");
		assertNotNull("<messages>", eMessage);
		List<Element> errMessages = eMessage.getChildren("message");
		boolean invalidPlacardsPresents = false;
		for (Element errMsg : errMessages) {
			if (ArgoPropertyKeys.UNKNOWN_EQTYPE.getKey().equals(errMsg.getAttributeValue("message-id"))) {
				invalidPlacardsPresents = true;
			}
		}
		assertTrue("Expected message " + ArgoPropertyKeys.UNKNOWN_EQTYPE.getKey(), invalidPlacardsPresents);
	}
}
