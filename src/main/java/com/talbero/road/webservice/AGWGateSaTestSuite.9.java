package com.talbero.road.webservice;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.HazardItemPlacard;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import java.util.ArrayList;
import java.util.List;
import org.jdom.Element;
import org.jdom.Namespace;

public class AGWGateSaTestSuite extends BaseGateWebservice2TestCase
{

// --------------------------------------------------------------------------
	/**
	 * Tests order item matching when an order has Hazardous and Non-Hazardous equipment
	 *
	 * @throws com.talbero.framework.util.BizViolation if an error occurs
	 */
	public void test2SimilarOrderItemsHazAndNonHaz() throws BizViolation
	{
		final Long testKey = getTestKey(43);
		final String testId = String.valueOf(testKey);
		final String[] ctrIds = {getCtrId(testKey, 1), getCtrId(testKey, 2)};

		clearTransactionsAndUnits(testKey, ctrIds);
		try {
			startHibernateWithUser(getUserContext());

			LineOperator line = LineOperator.findOrCreateLineOperator("L" + testId);

			// The booking below gets two order items of the same type 2200. This line-operator
			// flag is set before the items exist, while the line is still in the first session.
			line.setFieldValue(ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE, true);

			// Clean up bookings and order items
			for (Booking bkg : Booking.findBookingsByNbr("AGW-" + testKey)) {
				// remove order items
				if (bkg.getEqboOrderItems() != null) {
					// Items are resolved to their concrete EquipmentOrderItem and deleted one by
					// one. Leftovers from an earlier run under the same booking number "AGW-" +
					// testKey would otherwise take part in order item matching.
					for (EqBaseOrderItem eqboi : bkg.getEqboOrderItems()) {
						EquipmentOrderItem eqoi = EquipmentOrderItem.resolveEqoiFromEqboi(eqboi);
						Roastery.getHibernateApi().delete(eqoi);
					}
				}
				bkg.getEqboOrderItems().clear();
				// now delete the order
				Roastery.getHibernateApi().delete(bkg);
			}

			// The session is closed so the deletes are committed before a booking with the same
			// number is created.
			endHibernate();
			startHibernateWithUser(getUserContext());

			// The line was loaded in the closed session and is refreshed into the new one before
			// use.
			Roastery.getHibernateApi().refresh(line);

			Booking bkg = createBooking(testKey, line);

			endHibernate();
			startHibernateWithUser(getUserContext());
			//find or create placard
			Placard reqdPlacard = Placard.findPlacard(ImdgClass.IMDG_14.getKey());
			// The placard is created only when absent, so reruns reuse the one left by an earlier
			// run.
			if(reqdPlacard == null){
				reqdPlacard = Placard.createPlacard(ImdgClass.IMDG_14.getKey(), "Explosives", 0.0);
			}
			endHibernate();
			startHibernateWithUser(getUserContext());
			//create equipment order items, one is hazard
			Roastery.getHibernateApi().refresh(line);
			// Both line and booking come from earlier sessions and must be refreshed before new
			// items are attached.
			Roastery.getHibernateApi().refresh(bkg);
			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			// Both items share type 2200 on one booking. The only difference built in below is
			// that eqoiHaz carries hazards and eqoiNonHaz does not.
			EquipmentOrderItem eqoiHaz = EquipmentOrderItem.createOrderItem(bkg, 1l, type2200, 1l);
			EquipmentOrderItem eqoiNonHaz = EquipmentOrderItem.createOrderItem(bkg, 1l, type2200, 2l);
			//create and attach a hazard to eqoiHaz
			Hazards haz = Hazards.createHazardsEntity();
			HazardItem hzrdi = haz.addHazardItem(ImdgClass.IMDG_14, "1450");
			// The hazard item is saved before a placard entity is created from it.
			Roastery.getHibernateApi().saveOrUpdate(hzrdi);
			HazardItemPlacard itemPlacard1 = HazardItemPlacard.createHazardItemPlacardEntity(hzrdi);
			itemPlacard1.setFieldValue(InventoryField.HZRDIP_DESCRIPTION, "Explosives");
			itemPlacard1.setFieldValue(InventoryField.HZRDIP_PLACARD, reqdPlacard);
			hzrdi.addPlacard(itemPlacard1);
			// Only eqoiHaz gets the hazards. eqoiNonHaz is left with none.
			eqoiHaz.setFieldValue(OrdersField.EQOI_HAZARDS, haz);
			// This commit must come before the web service calls so the gate sees the new items
			// and hazards.
			endHibernate();

			// Build and execute a pregate truck visit
			String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
			Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
			assertEquals("gate-response", eResponse.getName());

			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

			Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
			assertNotNull("tv-key is missing", tvGkey);

			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class,
																						  tvGkey);
			assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
			endHibernate();

			// Submit transactions - trouble expected on both eqpt, because no eqoi is assigned
			String submitTransaction1 = getMessageXml(testKey, "submit-transaction#1");
			// A null gkey submits a new transaction. With no order item assigned yet, exactly one
			// severe order-item-differences message is expected.
			Element eTran1 = submitTransactionWithTrouble(submitTransaction1, null);
			Namespace ns = eTran1.getNamespace();
			assertMessageCount(eTran1, 1);
			assertHasMessage(eTran1, RoadPropertyKeys.GATE__ORDER_ITEM_DIFFERENCES, MessageLevel.SEVERE);
			Element eTran1InfoDoc = eTran1.getChild("documents", ns).getChild("document", ns);
			Element eTran1InfoContent = getDocumentContent(eTran1InfoDoc);
			// With no order item linked, the ticket must report the transaction as non-hazardous.
			Boolean tran1IsHazard = Boolean.valueOf(getTicketTransaction(eTran1InfoContent).getChild("tranIsHazard",
																									 ns).getText());
			assertFalse("Tran #1 is hazardous", tran1IsHazard);

			String submitTransaction2 = getMessageXml(testKey, "submit-transaction#2");
			Element eTran2 = submitTransactionWithTrouble(submitTransaction2, null);
			assertMessageCount(eTran2, 1);
			assertHasMessage(eTran2, RoadPropertyKeys.GATE__ORDER_ITEM_DIFFERENCES, MessageLevel.SEVERE);
			Element eTran2InfoDoc = eTran2.getChild("documents", ns).getChild("document", ns);
			Element eTran2InfoContent = getDocumentContent(eTran2InfoDoc);
			Boolean tran2IsHazard = Boolean.valueOf(getTicketTransaction(eTran2InfoContent).getChild("tranIsHazard",
																									 ns).getText());
			assertFalse("Tran #2 is hazardous", tran2IsHazard);

			// The gkeys are kept so the resubmissions and order item assignment act on these same
			// transactions.
			Long tran1Gkey = getTranGkey(eTran1);
			Long tran2Gkey = getTranGkey(eTran2);

			// assign order items
			startHibernateWithUser(getUserContext());

			TruckTransaction tran1 = TruckTransaction.loadByGkey(tran1Gkey);
			// The order items were loaded in an earlier session and are refreshed before being
			// linked.
			Roastery.getHibernateApi().refresh(eqoiHaz);
			// Container 1 gets the hazardous item and container 2 the non-hazardous one. The
			// inspections below must match this pairing.
			tran1.setTranEqoItem(eqoiHaz);

			TruckTransaction tran2 = TruckTransaction.loadByGkey(tran2Gkey);
			Roastery.getHibernateApi().refresh(eqoiNonHaz);
			tran2.setTranEqoItem(eqoiNonHaz);

			endHibernate();

			// Resubmit transactions
			String submitTransaction1r = getMessageXml(testKey, "submit-transaction:resubmit");
			// Resubmitting with the existing gkey updates the transaction. With the item now set,
			// this call is expected to succeed.
			eTran1 = submitTransaction(submitTransaction1r, tran1Gkey);

			String submitTransaction2r = getMessageXml(testKey, "submit-transaction:resubmit");
			eTran2 = submitTransaction(submitTransaction2r, tran2Gkey);

			// Stage done for pregate
			String stageDone1 = getMessageXml(testKey, "stage-done@pregate");
			stageDoneOK(stageDone1);

			// The documentation stages are skipped so that inspection follows pregate directly.
			skipDocumentationStages(tvGkey);

			// Inspection: place the correct units on the correct slots
			startHibernateWithUser(getUserContext());
			// Container 1 carries the explosives placard that the hazard on eqoiHaz requires.
			// Container 2 gets no placard, matching eqoiNonHaz.
			RoadInspection inspection1 = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
			inspection1.setFieldValue(RoadField.INSP_EQTYP_ID, "2200");
			inspection1.setFieldValue(RoadField.INSP_SEAL_NBR1, "seal nbr 1");
			// Positions 1 and 3 are used because the other tests show that 1 with 1, or 1 with 2,
			// makes inspection stage-done report a position-on-truck conflict.
			inspection1.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 1);
			List<Placard> placards1 = new ArrayList<Placard>();
			placards1.add(reqdPlacard);
			inspection1.attachPlacards(placards1);
			RoadInspection inspection2 = RoadInspection.findOrCreateRecentInspection(ctrIds[1], null, 0L);
			inspection2.setFieldValue(RoadField.INSP_EQTYP_ID, "2200");
			inspection2.setFieldValue(RoadField.INSP_SEAL_NBR1, "seal nbr 1");
			inspection2.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 3);
			endHibernate();

			// Stage done Inspection
			String stageDone2 = getMessageXml(testKey, "stage-done@inspection");
			stageDoneOK(stageDone2);

		} finally {
			// Cleanup runs even when an assertion fails, so a rerun starts without this test's
			// transactions and units.
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}
	/**
	 * Exercise automatic inclusion of Trucking Company for each Transaction
	 * @throws com.talbero.framework.util.BizViolation
	 */
	public void testTruckingCompanyFromTransaction() throws BizViolation
	{
		final Long testKey = getTestKey(44);
		final String testId = String.valueOf(testKey);
		final String ctrId = getCtrId(testKey, 1);

		// Each test uses its own key (43 to 46), so its bookings, orders and containers never
		// collide with the others'.
		clearExistingGateTranDetails(getUserContext(), testKey, ctrId);
		try {
			startHibernateWithUser(getUserContext());

			LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");

			String trkcId = "TRKC-" + testId;
			// The id and name set here are exactly what the ticket must show.
			TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(trkcId);
			trkc.setFieldValue(ArgoRefField.BZU_NAME, "NAME-" +testId );

			EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("AGW-" + testId,
																							   msk, FreightKindEnum.MTY);
			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			EquipmentOrderItem.findOrCreateOrderItem(ero, Long.valueOf(1000), type2200);


			RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrId, null, 0L);
			// The note text is built from the test key with suffix .1, the same index used to
			// build ctrId.
			inspection.setFieldValue(RoadField.INSP_NOTES, "QAPOS#" + testKey + ".1");

			endHibernate();

			// Build and execute a pregate truck visit
			String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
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
			// The visit starts without a trucking company. It must show up in the ticket only
			// after the transaction is submitted.
			assertNull("Trucking Company", tvdtls.getTvdtlsTrkCompany());
			endHibernate();

			// Submit one transaction.
			String submitTransaction = getMessageXml(testKey, "submit-transaction");
			Element eResponse1 = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
			assertEquals("gate-response", eResponse1.getName());

			Element eSubmitTransactionResponse = eResponse1.getChild("submit-transaction-response");
			assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);

			Namespace ns = eSubmitTransactionResponse.getNamespace();

			// should have only one transaction
			Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
			List<Element> transactions = eTransactions.getChildren("truck-transaction");
			// Exactly one transaction is expected in the response.
			assertEquals("Transaction element count", 1, transactions.size());
			Element eTransaction = transactions.get(0);
			assertAttributeEquals(eTransaction, "status", "OK");

			// Check content of TicketMessage - it has the Truck Visit info
			Element eDocument = eTransaction.getChild("documents", ns).getChild("document", ns);
			Element eTicket = getDocumentContent(eDocument);
			Element eTicketTruckVisit = getTicketTruckVisit(eTicket);
			// The ticket's truck visit must carry the company id and name even though the visit
			// had none when it was created.
			Element eTruckingCoId = eTicketTruckVisit.getChild("tvdtlsTrkCompany", ns);
			Element eTruckingCoName = eTicketTruckVisit.getChild("tvdtlsTrkCompanyName", ns);
			assertNotNull("<tvdtlsTrkCompany>", eTruckingCoId);
			assertNotNull("<tvdtlsTrkCompanyName>", eTruckingCoName);
			assertEquals("TRKC-" + testId, eTruckingCoId.getText());
			assertEquals("NAME-" + testId, eTruckingCoName.getText());

		}
		finally {
			clearExistingGateTranDetails(getUserContext(), testKey, ctrId);
		}
	}

	/**
	 * A position on truck conflict reported at inspection stage-done is corrected by a new inspection.
	 * @throws com.talbero.framework.util.BizViolation
	 */
	public void testCorrectionOfPOTAtInspection() throws BizViolation
	{
		final Long testKey = getTestKey(45);
		final String testId = String.valueOf(testKey);
		final String[] ctrIds = getCtrIds(testKey, 2);

		// Cleanup runs in its own session before the try. Chassis profiles are cleared here but
		// not in finally.
		startHibernateWithUser(getUserContext());
		clearExistingTruckVisit(testKey);
		clearExistingTransactions(testKey);
		clearActiveUnits(ctrIds);
		clearChassisProfiles();
		endHibernate();

		try {
			startHibernateWithUser(getUserContext());

			LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");

			EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("AGW-" + testId,
																							   msk, FreightKindEnum.MTY);
			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			EquipmentOrderItem.findOrCreateOrderItem(ero, Long.valueOf(1000), type2200);

			// Inspection has been established
			RoadInspection inspection11 = RoadInspection.createInspection(ctrIds[0], null);
			// Both containers are placed at position 1 on purpose. The conflict must only surface
			// at inspection stage-done.
			inspection11.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 1);
			RoadInspection inspection21 = RoadInspection.createInspection(ctrIds[1], null);
			inspection21.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 1);
			endHibernate();

			// pre-gate: Build and execute a pregate truck visit
			createTruckVisit(testKey);

			// #1 place the containers with correct position on the truck
			String submitTransaction1 = getMessageXml(testKey, "pregate:do#1");
			Element eSubmitTransactionResponse = submitTransaction(submitTransaction1, null);
			Long tranGkey1 = getTranGkey(eSubmitTransactionResponse);
			startHibernateWithUser(getUserContext());
			TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey1);
			// Pregate takes position 1 from the inspection without reporting the conflict.
			assertEquals("Truck LocPosition", Integer.valueOf(1), tran.getTranCtrTruckPosition());
			endHibernate();

			// Place container 2 on truck position 1
			String submitTransaction2 = getMessageXml(testKey, "pregate:do#2");
			Element eSubmitTransactionResponse2 = submitTransaction(submitTransaction2, null);
			Long tranGkey2 = getTranGkey(eSubmitTransactionResponse2);
			startHibernateWithUser(getUserContext());
			TruckTransaction tran2 = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey2);
			assertEquals("Truck LocPosition", Integer.valueOf(1), tran2.getTranCtrTruckPosition());
			endHibernate();

			String stageDone1 = getMessageXml(testKey, "pregate:stage-done");
			stageDoneOK(stageDone1);

			// Inspection stage
			String submitTransactionInspection1 = getMessageXml(testKey, "inspection:submit-transaction");
			submitTransaction(submitTransactionInspection1, tranGkey1);
			String submitTransactionInspection2 = getMessageXml(testKey, "inspection:submit-transaction");
			submitTransaction(submitTransactionInspection2, tranGkey2);

			// Stage-done caught a problem
			String stageDoneInspection1 = getMessageXml(testKey, "inspection:stage-done");
			// The conflict is reported on the truck visit element, not on a transaction.
			Element eStageDoneInspection1 = stageDoneTrouble(stageDoneInspection1);
			Element eTruckVisitInspection1 = eStageDoneInspection1.getChild("truck-visit");
			assertHasMessage(eTruckVisitInspection1, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_INBOUND,
							 MessageLevel.SEVERE);

			// fix it by indicating correct truck position
			startHibernateWithUser(getUserContext());
			// A new inspection is created instead of editing inspection21. Position 3 no longer
			// clashes with container 1, so the next stage-done is expected to succeed.
			RoadInspection inspection22 = RoadInspection.createInspection(ctrIds[1], null);
			inspection22.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 3);
			endHibernate();

			// try again
			String stageDoneInspection2 = getMessageXml(testKey, "inspection:stage-done");
			stageDoneOK(stageDoneInspection2);

		} finally {
			startHibernateWithUser(getUserContext());
			clearExistingTruckVisit(testKey);
			clearExistingTransactions(testKey);
			clearActiveUnits(ctrIds);
			endHibernate();
		}
	}

	/**
	 * Two containers at truck positions 1 and 2.  Stage-done at inspection reports the position on truck
	 * as not available and both transactions end up in TROUBLE.
	 * @throws com.talbero.framework.util.BizViolation
	 */
	public void testPOTOverlap12() throws BizViolation
	{
		final Long testKey = getTestKey(46);
		final String testId = String.valueOf(testKey);
		final String[] ctrIds = getCtrIds(testKey, 2);

		startHibernateWithUser(getUserContext());
		clearExistingTruckVisit(testKey);
		clearExistingTransactions(testKey);
		clearActiveUnits(ctrIds);
		clearChassisProfiles();
		endHibernate();

		try {
			startHibernateWithUser(getUserContext());

			LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");

			EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("AGW-" + testId,
																							   msk, FreightKindEnum.MTY);
			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			EquipmentOrderItem.findOrCreateOrderItem(ero, Long.valueOf(1000), type2200);

			// Inspection has been established
			RoadInspection inspection11 = RoadInspection.createInspection(ctrIds[0], null);
			inspection11.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 1);
			RoadInspection inspection21 = RoadInspection.createInspection(ctrIds[1], null);
			// Adjacent positions 1 and 2 still conflict, unlike 1 and 3 in the other tests.
			inspection21.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 2);
			endHibernate();

			// pre-gate: Build and execute a pregate truck visit
			createTruckVisit(testKey);

			// #1 place the containers with correct position on the truck
			String submitTransaction1 = getMessageXml(testKey, "pregate:do#1");
			Element eSubmitTransactionResponse = submitTransaction(submitTransaction1, null);
			Long tranGkey1 = getTranGkey(eSubmitTransactionResponse);
			startHibernateWithUser(getUserContext());
			TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey1);
			assertEquals("Truck LocPosition", Integer.valueOf(1), tran.getTranCtrTruckPosition());
			endHibernate();

			// #2 place the second container on the truck
			String submitTransaction2 = getMessageXml(testKey, "pregate:do#2");
			Element eSubmitTransactionResponse2 = submitTransaction(submitTransaction2, null);
			Long tranGkey2 = getTranGkey(eSubmitTransactionResponse2);
			startHibernateWithUser(getUserContext());
			TruckTransaction tran2 = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey2);
			assertEquals("Truck LocPosition", Integer.valueOf(2), tran2.getTranCtrTruckPosition());
			endHibernate();

			String stageDone1 = getMessageXml(testKey, "pregate:stage-done");
			stageDoneOK(stageDone1);

			// Inspection stage
			String submitTransactionInspection1 = getMessageXml(testKey, "inspection:submit-transaction");
			submitTransaction(submitTransactionInspection1, tranGkey1);
			String submitTransactionInspection2 = getMessageXml(testKey, "inspection:submit-transaction");
			submitTransaction(submitTransactionInspection2, tranGkey2);

			// Stage-done caught a problem
			String stageDoneInspection1 = getMessageXml(testKey, "inspection:stage-done");
			Element eStageDoneInspection1 = stageDoneTrouble(stageDoneInspection1);
			Element eTruckVisitInspection1 = eStageDoneInspection1.getChild("truck-visit");
			assertHasMessage(eTruckVisitInspection1, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_INBOUND,
							 MessageLevel.SEVERE);

			// stage done again, still in trouble
			String stageDoneInspection2 = getMessageXml(testKey, "inspection:stage-done");
			// Repeating stage-done without any change must stay in trouble.
			Element eStageDoneInspection2 = stageDoneTrouble(stageDoneInspection2);
			assertHasMessage(eTruckVisitInspection1, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_INBOUND,
							 MessageLevel.SEVERE);

			startHibernateWithUser(getUserContext());
			TruckTransaction tran11 = TruckTransaction.loadByGkey(tranGkey1);
			// Both transactions end up in TROUBLE, not only the second container's.
			assertEquals("Transaction 1 status", "TROUBLE", tran11.getTranStatus().getKey());
			TruckTransaction tran22 = TruckTransaction.loadByGkey(tranGkey2);
			assertEquals("Transaction 2 status", "TROUBLE", tran22.getTranStatus().getKey());
			endHibernate();

			// the failed transactions also are in the returned ticket
			Element eTransactions = eStageDoneInspection2.getChild("truck-transactions");
			List transactions = eTransactions.getChildren("truck-transaction");

			// Both elements are checked for the same status and message, so the order in which the
			// ticket lists them does not matter.
			Element eTransaction1 = (Element) transactions.get(0);
			Element eTransaction2 = (Element) transactions.get(1);

			assertAttributeEquals(eTransaction1, "status", "TROUBLE");
			assertHasMessage(eTransaction1, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_INBOUND,
							 MessageLevel.SEVERE);

			assertAttributeEquals(eTransaction2, "status", "TROUBLE");
			assertHasMessage(eTransaction2, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_INBOUND,
							 MessageLevel.SEVERE);

		} finally {
			startHibernateWithUser(getUserContext());
			clearExistingTruckVisit(testKey);
			clearExistingTransactions(testKey);
			clearActiveUnits(ctrIds);
			endHibernate();
		}
	}
}
