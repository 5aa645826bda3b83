package com.talbero.road.webservice;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.util.XmlUtil;
import com.talbero.community.bento.BentoNode;
import com.talbero.framework.LocalizationField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.localization.business.PersistentResource;
import com.talbero.framework.configuration.localization.business.PersistentResourceBundle;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.moves.MockEcHandler;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.road.RoadField;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.jdom.Element;
import org.jdom.Namespace;

public class AGWGateSaTestSuite extends BaseGateWebservice2TestCase {

		/**
		 * Saves each map entry as a PersistentResource of inBundle. Each one is also appended to
		 * the bundle's resource list, so the in-memory bundle holds it too. Keys and values must
		 * be Strings, or the casts throw ClassCastException. An empty map adds nothing.
		 */
		private void addMessages(Map inMap, PersistentResourceBundle inBundle) {
			List messages = inBundle.getCfgbundResources();
			for (Iterator iterator = inMap.keySet().iterator();
			     iterator.hasNext(); ) {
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


		////////// PIN NBR Test //////////

		public void testPinNbr() throws BizViolation {
			// The test key ties together this test's container id, the cleanup calls and the
			// message set returned by getMessages.
			Long testKey = getTestKey(5);
			String testId = String.valueOf(testKey);

			String ctrId = getCtrId(testKey, 1);

			startHibernateWithUser(getUserContext());

			// Transactions and the truck visit left by an earlier run with the same test key are
			// cleared so the create message starts fresh.
			clearExistingTransactions(testKey);
			clearExistingTruckVisit(testKey);

			LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
			// PIN checking is switched on for this line operator. The TROUBLE results for the
			// mismatched submissions below depend on it.
			mol.setFieldValue(ArgoRefField.LINEOP_USE_PIN_NBR, Boolean.TRUE);

			// Any active unit for this container is purged so that a new yard-born unit is created
			// on every run.
			Unit unit = findActiveUnit(ctrId);
			if (unit != null) {
				unit.purge();
			}

			Container ctr = findOrCreateTestContainer(ctrId, "2200");
			UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
			UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, testId, "AGWGateSaTestSuite.testDriverHazardCertification");
			unit = ufv.getUfvUnit();
			unit.updateCategory(UnitCategoryEnum.IMPORT);
			unit.updateFreightKind(FreightKindEnum.FCL);
			unit.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, mol);
			// Only the fourth message is expected to carry this PIN. The second and third carry a
			// different one and must be rejected.
			unit.getUnitRouting().setRtgPinNbr(String.valueOf(5199));
			// Setup ends here, before the web-service calls are made.
			endHibernate();

			//SEND MESSAGES
			//1. create
			//2. submit with wrong pin number
			//3. submit with wrong pin number
			//4. submit with correct pin number 5199

			List<Element> msgs = getMessages(testId);
			// The messages are used by index and in order: 0 creates the visit, 1 and 2 carry a
			// wrong PIN, and 3 carries the correct one.
			String createTruckVisit = msgs.get(0).getText();
			Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
			assertEquals("gate-response", eResponse.getName());
			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
			Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
			assertNotNull("tv-key is missing", tvGkey);
			// A new session is opened only to confirm that the returned tv-key loads a stored
			// truck visit.
			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
			assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
			endHibernate();

			String submitTransaction = msgs.get(1).getText();
			eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
			assertEquals("gate-response", eResponse.getName());
			Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
			assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
			eSubmitTransactionResponse.getNamespace();
			Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
			List<Element> transactions = eTransactions.getChildren("truck-transaction");
			assertEquals("Transaction element count", 1, transactions.size());
			Element eTransaction = transactions.get(0);
			assertAttributeEquals(eTransaction, "status", "TROUBLE");
			Element eMessages = eTransaction.getChild("messages");
			assertNotNull("<messages>", eMessages);
			Element eMessage = eMessages.getChild("message");
			assertNotNull("<message>", eMessage);
			String msgId = XmlUtil.getAttributeStringValue(eMessage, "message-id", eMessage.getNamespace());
			assertEquals("message-id", "gate.pin_nbr_mismatch", msgId);

			// A second wrong PIN is still rejected with the same message id, so a retry alone does
			// not get past the check.
			String submitTransaction1 = msgs.get(2).getText();
			eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction1);
			assertEquals("gate-response", eResponse.getName());
			Element eSubmitTransactionResponse1 = eResponse.getChild("submit-transaction-response");
			assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse1);
			eSubmitTransactionResponse1.getNamespace();
			Element eTransactions2 = eSubmitTransactionResponse1.getChild("truck-transactions");
			List<Element> transactions2 = eTransactions2.getChildren("truck-transaction");
			assertEquals("Transaction element count", 1, transactions2.size());
			Element eTransaction2 = transactions2.get(0);
			assertAttributeEquals(eTransaction2, "status", "TROUBLE");
			Element eMessages2 = eTransaction2.getChild("messages");
			assertNotNull("<messages>", eMessages2);
			Element eMessage2 = eMessages2.getChild("message");
			assertNotNull("<message>", eMessage2);
			String msgId2 = XmlUtil.getAttributeStringValue(eMessage2, "message-id", eMessage2.getNamespace());
			assertEquals("message-id", "gate.pin_nbr_mismatch", msgId2);

			String submitTransaction2 = msgs.get(3).getText();
			eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction2);
			assertEquals("gate-response", eResponse.getName());
			Element eSubmitTransactionResponse2 = eResponse.getChild("submit-transaction-response");
			assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse2);
			eSubmitTransactionResponse2.getNamespace();
			Element eTransactions3 = eSubmitTransactionResponse2.getChild("truck-transactions");
			List<Element> transactions3 = eTransactions3.getChildren("truck-transaction");
			assertEquals("Transaction element count", 1, transactions3.size());
			Element eTransaction3 = transactions3.get(0);
			// Only the submission with the matching PIN reaches OK.
			assertAttributeEquals(eTransaction3, "status", "OK");
		}

		////////// Damage Details Test //////////

		public void testDamageDetails()
				throws BizViolation {
			Long testKey = getTestKey(6);
			String testId = String.valueOf(testKey);
			String ctrId = getCtrId(testKey, 1);

			startHibernateWithUser(getUserContext());

			// Leftover truck visits and transactions for this key are cleared before the unit is
			// rebuilt.
			clearExistingTruckVisit(testKey);
			clearExistingTransactions(testKey);

			Unit unit = findActiveUnit(ctrId);
			if (unit != null) {
				unit.purge();
			}

			Container ctr = findOrCreateTestContainer(ctrId, "2200");
			UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");

			LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
			// The unit arrives on the generic truck visit and leaves on the generic vessel visit,
			// and the export category is set afterwards.
			UnitFacilityVisit ufv = umgr.createContainerizedUnit(
					"AGWGateSaTestSuite.testDamageDetails",
					ContextHelper.getThreadFacility(),
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
					ctr, "", "", mol);
			unit = ufv.getUfvUnit();
			unit.updateCategory(UnitCategoryEnum.EXPORT);
			unit.updateFreightKind(FreightKindEnum.FCL);

			RoutingPoint hkg = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
			LineOperator line = LineOperator.findOrCreateLineOperator("MOL");
			EquipType type2200 = EquipType.findOrCreateEquipType("2200");

			CarrierVisit vslVisit = CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(),
					LocTypeEnum.VESSEL);

			// The booking number is the test id. A booking is only created when none is found for
			// this number, line and vessel visit, so reruns reuse the existing booking and its
			// order item.
			String bkgNbr = testId;
			Booking bkg = Booking.findBookingByUniquenessCriteria(
					bkgNbr, line, vslVisit);
			if (bkg == null) {
				bkg = Booking.create(bkgNbr, line, vslVisit, FreightKindEnum.FCL,
						ContextHelper.getThreadFacility().getFcyRoutingPoint(), hkg, null);
				// A single order item of 1000 units of type 2200 is created with the booking.
				EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
			}
			endHibernate();

			//SEND MESSAGES
			//1. create
			//2. submit
			//3. request visit details

			List<Element> msgs = getMessages(testId);
			String createTruckVisit = msgs.get(0).getText();
			Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
			assertEquals("gate-response", eResponse.getName());
			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
			Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
			assertNotNull("tv-key is missing", tvGkey);
			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
			assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
			endHibernate();

			String submitTransaction = msgs.get(1).getText();
			eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
			assertEquals("gate-response", eResponse.getName());
			Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
			assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
			Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
			List<Element> transactions = eTransactions.getChildren("truck-transaction");
			assertEquals("Transaction count", 1, transactions.size());
			Element eTransaction = transactions.get(0);
			assertAttributeEquals(eTransaction, "status", "OK");

			//Capture tran gkey
			Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", eTransaction.getNamespace());

			//check truck visit details - No damages added yet
			String requestVisitDetails = msgs.get(2).getText();
			eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, requestVisitDetails);
			assertEquals("gate-response", eResponse.getName());
			Element eRequestVisitDetailsResponse = eResponse.getChild("request-visit-details-response");
			assertNotNull("<request-visit-details-response>", eRequestVisitDetailsResponse);
			Element eTruckTransactions = eRequestVisitDetailsResponse.getChild("truck-transactions");
			assertNotNull("<truck-transactions>", eTruckTransactions);
			Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
			assertNotNull("<truck-transaction>", eTruckTransaction);
			Element eContainer = eTruckTransaction.getChild("container");
			assertNotNull("<container>", eContainer);
			Element eDamages = eTruckTransaction.getChild("damages");
			// No damage has been added yet, so the response has no damages element.
			assertNull("<damages>", eDamages);

			//Now add damages
			startHibernateWithUser(getUserContext());
			TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);
			assertNotNull(tran);
			EquipDamageType hole = EquipDamageType.findOrCreateEquipDamageType("hole", "hole", EquipClassEnum.CONTAINER);
			EqComponent door = EqComponent.findOrCreateEqComponent("door", "door", EquipClassEnum.CONTAINER);
			// Damage is recorded on the unit's primary equipment first. It is then cloned onto the
			// transaction, so both the unit and the transaction hold a damage record.
			tran.getTranUnit().addDamageItem(tran.getTranUnit().getPrimaryEq(), hole, door, EqDamageSeverityEnum.MAJOR, null, null);
			tran.setTranCtrDmg(getDamagesClone(tran.getTranUnit().getUnitPrimaryUe(), tran));
			endHibernate();

			//check truck visit details - still no damages element expected
			eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, requestVisitDetails);
			assertEquals("gate-response", eResponse.getName());
			Element eRequestVisitDetailsResponse1 = eResponse.getChild("request-visit-details-response");
			assertNotNull("<request-visit-details-response>", eRequestVisitDetailsResponse1);
			Element eTruckTransactions1 = eRequestVisitDetailsResponse1.getChild("truck-transactions");
			assertNotNull("<truck-transactions>", eTruckTransactions1);
			Element eTruckTransaction1 = eTruckTransactions1.getChild("truck-transaction");
			assertNotNull("<truck-transaction>", eTruckTransaction1);

			Element eContainer1 = eTruckTransaction1.getChild("container");
			assertNotNull("<container>", eContainer1);
			Element eDamages1 = eTruckTransaction1.getChild("damages");
			assertNull("<damages>", eDamages1);

		}

		/**
		 * Returns null when inUe is null or has no damages. Otherwise it returns a copy of the
		 * unit's damages tied to inTran and saves it.
		 */
		private UnitEquipDamages getDamagesClone(final UnitEquipment inUe,
		                                         final TruckTransaction inTran)
		{
			UnitEquipDamages damages = null;
			if (inUe != null) {
				if (inUe != null) {
					if (inUe.getUeDamages() != null) {
						damages = inUe.getUeDamages().cloneDamages(inTran);
						Roastery.getHibernateApi().save(damages);
					}
				}
			}
			return damages;
		}

		////////// Bento Request Test //////////

		public void testBentoRequest() throws BizViolation {
			Long testKey = getTestKey(8);
			String testId = String.valueOf(testKey);
			String ctrId = getCtrId(testKey, 1);

			startHibernateWithUser(getUserContext());
			// Any gate data left by an earlier run with this key is removed before setup.
			clearExistingGateTranDetails(testKey, ctrId);

			// The Bento log is cleared so that getBentoRequest only sees requests sent by this
			// run.
			MockEcHandler.clearBentoRequestLog();
			endHibernate();

			try {

				startHibernateWithUser(getUserContext());

				LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");
				// The receive order number is built from the test id, so reruns find the same
				// order instead of creating another one.
				EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("AGW-" + testId, msk, FreightKindEnum.MTY);
				EquipType type2200 = EquipType.findOrCreateEquipType("2200");
				EquipmentOrderItem.findOrCreateOrderItem(ero, 1000L, type2200);

				// This inspection's truck position and door direction are what the Assign Position
				// request is checked against. Changing either value means changing the asserts at
				// the end of the test.
				RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrId, null, 0L);
				inspection.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 2);
				inspection.setFieldValue(RoadField.INSP_DOOR_DIRECTION, DoorDirectionEnum.FWD);

				endHibernate();

				//SEND MESSAGES
				//1. create
				//2. submit
				//3. stagedone
				//4. submit at inspection

				List<Element> msgs = getMessages(testId);
				String createTruckVisit = msgs.get(0).getText();
				Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
				assertEquals("gate-response", eResponse.getName());
				Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
				assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
				Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
				Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
				assertNotNull("tv-key is missing", tvGkey);
				startHibernateWithUser(getUserContext());
				TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
				assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
				endHibernate();

				// truck places order to receive an empty
				String submitTransaction = msgs.get(1).getText();
				Element eResponse1 = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
				assertEquals("gate-response", eResponse1.getName());
				Element eSubmitTransactionResponse = eResponse1.getChild("submit-transaction-response");
				assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
				Namespace ns = eSubmitTransactionResponse.getNamespace();
				Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
				List<Element> transactions = eTransactions.getChildren("truck-transaction");
				assertEquals("Transaction element count", 1, transactions.size());
				Element eTransaction = transactions.get(0);
				assertAttributeEquals(eTransaction, "status", "OK");
				Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

				String stageDone = msgs.get(2).getText();
				Element eResponse2 = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);
				assertEquals("gate-response", eResponse2.getName());
				Element eStageDoneResponse = eResponse2.getChild("stage-done-response");
				assertNotNull("<stage-done-response>", eStageDoneResponse);
				Element eTruckVisit1 = eStageDoneResponse.getChild("truck-visit");
				assertNotNull("<truck-visit>", eTruckVisit1);
				assertAttributeEquals(eTruckVisit1, "status", "OK");

				// truck arrives at inspection
				String submitTransactionAtInspection = getMessages(testId).get(3).getText();
				// The fourth message carries a %tranGkey% placeholder. It is replaced with the key
				// from the earlier submit response so the inspection submit acts on that same
				// transaction.
				submitTransactionAtInspection = submitTransactionAtInspection.replace("%tranGkey%", String.valueOf(tranGkey));
				Element eResponse3 = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionAtInspection);
				assertEquals("gate-response", eResponse3.getName());
				Element eSubmitTransactionResponse1 = eResponse3.getChild("submit-transaction-response");
				assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse1);
				Element eTransactions1 = eSubmitTransactionResponse1.getChild("truck-transactions");
				List<Element> transactions1 = eTransactions1.getChildren("truck-transaction");
				assertEquals("Transaction element count", 1, transactions1.size());
				Element eTransaction1 = transactions1.get(0);
				assertAttributeEquals(eTransaction1, "status", "OK");

				// The expected values "2" and "F" come from the inspection set up above: position
				// 2 and door direction FWD.
				BentoNode bento = getBentoRequest("Assign Position Request");
				assertBentoAttributeEquals(bento, "ctrTruckPosition", "2");
				assertBentoAttributeEquals(bento, "ctrDoorDirection", "F");

			}
			finally {
				// Cleanup is in finally so gate data and the Bento log are cleared even when an
				// assertion fails.
				startHibernateWithUser(getUserContext());
				clearExistingGateTranDetails(testKey, ctrId);
				MockEcHandler.clearBentoRequestLog();
				endHibernate();

			}
		}

		/**
		 * Returns the first logged Bento request whose name equals inName, in log order. If there
		 * is no match the test fails here, so callers never receive null. A null inName throws
		 * NullPointerException once the log has at least one entry.
		 */
		private BentoNode getBentoRequest(String inName) {
			Iterator<BentoNode> itr = MockEcHandler.getBentoRequestLog().iterator();
			BentoNode foundMsg = null;
			while (itr.hasNext() && foundMsg == null) {
				BentoNode msg = (BentoNode) itr.next();
				if (inName.equals(msg.getName())) {
					foundMsg = msg;
				}
			}
			assertNotNull("No bento message \"" + inName + "\" found", foundMsg);
			return foundMsg;
		}

	}
