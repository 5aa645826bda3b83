package com.talbero.road.webservice;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.moves.EcHandler;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TruckActionEnum;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import java.util.List;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Gate web service tests. Each test takes its own key from getTestKey and removes that key's
 * transactions, units or truck visit both before the try and in finally, so a rerun starts from
 * the same state even after a failed run.
 */
public class AGWGateSaTestSuite extends BaseGateWebservice2TestCase {

	/**
	 * Test that gross weight from booking is carried on to truck transaction and gross weight on unit is updated.
	 * @throws BizViolation
	 */
	public void testGrossWeightUpdate() throws BizViolation {
		final Long testKey = getTestKey(37);
		final String testId = String.valueOf(testKey);
		final String[] ctrIds = getCtrIds(testKey, 2);
		clearTransactionsAndUnits(testKey, ctrIds);
		try {
			// Setup before driver's pre-gate document.
			startHibernateWithUser(getUserContext());
			String lineId = "MOL";
			EquipType eqt45G1 = EquipType.findOrCreateEquipType("45G1");
			EquipType eqt4500 = EquipType.findOrCreateEquipType("4500");
			eqt4500.getEqtypTareWeightKg();
			final EquipmentOrderItem eqoi = createBookingForEquipmentType(testKey, "4500");
			// 12080 kg on the order item is the value both the transaction and the unit are
			// expected to carry after submission.
			eqoi.setFieldValue(OrdersField.EQOI_GROSS_WEIGHT, 12080D);
			endHibernate();

			createTruckVisit(testKey);

			// Test:
			// Submit the transaction where the order item specifies gross weight.
			Element eTransaction = submitTransaction(getMessageXml(testKey, "submit-transaction#not-preadvised"), null);
			// Assert the resulting transaction has gross weight.
			startHibernateWithUser(getUserContext());
			Long tranGkey = getTranGkey(eTransaction);
			TruckTransaction tran = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
			assertEquals("transaction gross weight", Double.valueOf(12080.0), tran.getTranCtrGrossWeight());
			Unit unit = tran.getTranUnit();
			assertEquals("unit gross weight", Double.valueOf(12080.0), unit.getUnitGoodsAndCtrWtKg());
			endHibernate();

			// Clear current state so test can be repeated from preadvised container.
			startHibernateWithUser(getUserContext());
			// Removes the first transaction so the preadvised submission below is not matched
			// against it.
			clearExistingTransactions(testKey);
			endHibernate();

			// Setup before driver's pre-gate document.
			startHibernateWithUser(getUserContext());
			Unit unitTest = adviseContainer(ctrIds[1], eqt4500, "MOL", UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);
			// The preadvised unit starts at 8113 kg, but the assertions below still expect 12080,
			// so the booking item's gross weight must override the unit's own weight.
			unitTest.setFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG, 8113D);
			endHibernate();

			// Test:
			// Submit the driver's message where the unit specifies gross weight.
			eTransaction = submitTransaction(getMessageXml(testKey, "submit-transaction#preadvised"), null);
			// Assert the resulting transaction has gross weight.
			startHibernateWithUser(getUserContext());
			tranGkey = getTranGkey(eTransaction);
			tran = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
			assertEquals("transaction gross weight", Double.valueOf(12080.0), tran.getTranCtrGrossWeight());
			unit = tran.getTranUnit();
			assertEquals("unit gross weight", Double.valueOf(12080.0), unit.getUnitGoodsAndCtrWtKg());
			endHibernate();

		} finally {
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	public void testLaneClosed() throws BizViolation {
		final Long testKey = getTestKey(38);
		startHibernateWithUser(getUserContext());
		clearExistingTruckVisit(testKey);
		endHibernate();
		try {
			// Test:
			// create truck visit in a closed lane
			final String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
			// invokeBasicWS is used instead of invokeBasicWSOk because the response is expected to
			// carry a severe error.
			Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, createTruckVisit, false, null);
			// Messages are attached to the enclosing argo response, not to the gate element
			// returned.
			Element eArgoResponse = eResponse.getParentElement();
			assertHasMessage(eArgoResponse, ArgoPropertyKeys.LANE_STATUS_NOT_AVAILABLE, MessageLevel.SEVERE);
		} finally {
			// Cleanup runs in its own session in finally, so a failed assertion still leaves no
			// truck visit behind.
			startHibernateWithUser(getUserContext());
			clearExistingTruckVisit(testKey);
			endHibernate();
		}
	}

	public void test2SimilarOrderItemsPreadviseTally() throws BizViolation {
		final Long testKey = getTestKey(40);
		final String testId = String.valueOf(testKey);
		final String[] ctrIds = new String[] {getCtrId(testKey, 1), getCtrId(testKey, 2), getCtrId(testKey, 3)};
		clearTransactionsAndUnits(testKey, ctrIds);
		try {
			// Setup before create truck visit.
			startHibernateWithUser(getUserContext());
			LineOperator line = LineOperator.findOrCreateLineOperator("L" + testId);
			// The line must allow non-unique order items. Otherwise the two items below, with the
			// same booking and type 2200, could not both exist.
			line.setFieldValue(ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE, true);
			// Bookings left by an earlier run with this number are removed first. Their items are
			// deleted and the collection cleared before the booking itself is deleted.
			for (Booking bkg: Booking.findBookingsByNbr("AGW-" + testKey)) {
				if (bkg.getEqboOrderItems() != null) {
					for (EqBaseOrderItem eqboi : bkg.getEqboOrderItems()) {
						EquipmentOrderItem eoi = EquipmentOrderItem.resolveEqoiFromEqboi(eqboi);
						Roastery.getHibernateApi().delete(eoi);
					}
				}
				bkg.getEqboOrderItems().clear();
				Roastery.getHibernateApi().delete(bkg);
			}
			endHibernate();
			startHibernateWithUser(getUserContext());
			// Objects loaded in a previous session are refreshed in each new session before use,
			// so this one sees the committed not-unique flag.
			Roastery.getHibernateApi().refresh(line);
			Booking bkg = createBooking(testKey, line);
			endHibernate();
			startHibernateWithUser(getUserContext());
			Roastery.getHibernateApi().refresh(bkg);
			endHibernate();
			startHibernateWithUser(getUserContext());
			try {
				Roastery.getHibernateApi().refresh(line);
				Roastery.getHibernateApi().refresh(bkg);
				EquipType eqt2200 = EquipType.findOrCreateEquipType("2200");
				// Both items use type 2200 and differ only in the last argument. The unit is
				// assigned to the first one, so the preadvise tally must pick between two similar
				// items.
				EquipmentOrderItem eqoi1 = EquipmentOrderItem.createOrderItem(bkg, 2L, eqt2200, 1L);
				EquipmentOrderItem.createOrderItem(bkg, 2L, eqt2200, 2L);
				Container ctr = findOrCreateTestContainer(ctrIds[2], "2200");
				UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
				UnitFacilityVisit ufv = umgr.createContainerizedUnit("AGWGateSaTestSuite.test2SimilarOrderItemsPreadviseTally", 
						ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), ctr, "", "", line);
				Unit unit = ufv.getUfvUnit();
				unit.updateCategory(UnitCategoryEnum.EXPORT);
				unit.updateFreightKind(FreightKindEnum.FCL);
				unit.assignToOrder(eqoi1, ctr);	
				CarrierVisit genTV = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
				unit.adviseToFacility(ContextHelper.getThreadFacility(), 
						LocPosition.createTruckPosition(genTV, null, null), bkg.getEqoVesselVisit());
			} catch (BizViolation bve) {
				throw BizFailure.wrap(bve);
			}
			endHibernate();

			// Test: invoke create-truck-visit
			final String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
			Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

			// Assert tree structure.
			assertEquals("gate-response", eResponse.getName());
			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
			Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
			assertNotNull("tv-key is missing", tvGkey);

			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = (TruckVisitDetails)Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
			assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
			endHibernate();

			// TEST
			Element eTransaction;
			// Neither response is asserted. The test only requires that both submissions against
			// the similar items succeed.
			eTransaction = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));
			eTransaction = submitTransaction(getMessageXml(testKey, "submit-transaction#2"));

		} finally {
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	public void testXpsFailed() throws BizViolation {
		final Long testKey = getTestKey(41);
		final String testId = String.valueOf(testKey);
		final String[] ctrIds = new String[] {getCtrId(testKey, 1)};
		clearTransactionsAndUnits(testKey, ctrIds);
		// The handler target is replaced before any gate message is sent. The inspection stage
		// below is then expected to end in trouble with action RETRY_XPS.
		IEcHandler ecHandler = (IEcHandler)Roastery.getBean("ecHandler");
		ecHandler.setTarget(new EcHandler(null));
		try {
			// Setup before create truck visit.
			startHibernateWithUser(getUserContext());
			EquipType eqt2200 = EquipType.findOrCreateEquipType("2200");
			LineOperator lo = LineOperator.findOrCreateLineOperator("MOL");
			Booking bkg = createBooking(testKey, lo);
			// Order items created by createBooking are removed, so the single 100-unit 2200 item
			// added in the next session is the only one on the booking.
			if (bkg.getEqboOrderItems() != null) {
				for (EqBaseOrderItem eqboi : bkg.getEqboOrderItems()) {
					Roastery.getHibernateApi().delete(eqboi);
				}
				bkg.getEqboOrderItems().clear();
			}
			endHibernate();
			
			startHibernateWithUser(getUserContext());
			EquipmentOrderItem.findOrCreateOrderItem(bkg, 100L, eqt2200);
			endHibernate();

			// Test: invoke create-truck-visit
			final String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
			Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

			// Assert tree structure.
			assertEquals("gate-response", eResponse.getName());
			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
			Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
			assertNotNull("tv-key is missing", tvGkey);

			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = (TruckVisitDetails)Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
			assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
			endHibernate();

			// TEST
			Element eTransaction;
			eTransaction = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));

			stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));
			skipDocumentationStages(tvGkey);
			
			// Record the road inspection result for the container.
			startHibernateWithUser(getUserContext());
			// The inspection must exist before stage-done@inspection is sent, because that stage
			// reads the recorded type and seal.
			RoadInspection inspection1 = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
			inspection1.setFieldValue(RoadField.INSP_EQTYP_ID, "2200");
			inspection1.setFieldValue(RoadField.INSP_SEAL_NBR1, "seal nbr 1");

			endHibernate();

			Element eStageDoneInspection = stageDoneTrouble(getMessageXml(testKey, "stage-done@inspection"));
			Element eTruckVisit1 = eStageDoneInspection.getChild("truck-visit");
			Element eVisitMsgs = eTruckVisit1.getChild("messages");
			Element eTransaction1 = eStageDoneInspection.getChild("truck-transactions");
			Element eTransaction2 = eTransaction1.getChild("truck-transaction");
			Element eTransactionMsgs = eTransaction2.getChild("messages");



			// There should be no message on TV level
			if(eVisitMsgs != null && eVisitMsgs.getChildren() != null)
				assertEquals("Visit Level Messages Found" , 0, eVisitMsgs.getChildren().size());

			// There should be one message on Transaction level.
			assertEquals("Transaction-level messages found", 1, eTransactionMsgs.getChildren().size());

			assertEquals("Truck Visit failure action", TruckActionEnum.RETRY_XPS.getKey(), eTruckVisit1.getAttributeValue("action"));


		} finally {
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	public void testTruckingCoInDocuments() throws BizViolation {
		final Long testKey = getTestKey(42);
		final String testId = String.valueOf(testKey);
		final String[] ctrIds = new String[] {getCtrId(testKey, 1), getCtrId(testKey, 2)};
		clearTransactionsAndUnits(testKey, ctrIds);
		try {
			// Setup before create truck visit.
			startHibernateWithUser(getUserContext());
			final String trkcId = "TC-" + testKey;
			final String trkcName = "Trucking Company #" + testKey;
			TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(trkcId);
			// The name set here is what both tickets must show as tvdtlsTrkCompanyName.
			trkc.setFieldValue(ArgoRefField.BZU_NAME, trkcName);

			LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");
			EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("AGWERO-" + testId,
				msk, FreightKindEnum.MTY);
			EquipType eqt22P1 = EquipType.findOrCreateEquipType("22P1");
			EquipmentOrderItem eoi = EquipmentOrderItem.findOrCreateOrderItem(ero, 1000L, eqt22P1);

			// Two containers inspected at truck positions 1 and 3. Both use type 22P1 against the
			// 1000-unit empty receive order for MSK.
			RoadInspection inspection1 = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
			inspection1.setFieldValue(RoadField.INSP_EQTYP_ID, "22P1");
			inspection1.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 1);

			RoadInspection inspection2 = RoadInspection.findOrCreateRecentInspection(ctrIds[1], null, 0L);
			inspection2.setFieldValue(RoadField.INSP_EQTYP_ID, "22P1");
			inspection2.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 3);
			endHibernate();

			// Test
			final List<Element> msgs = getMessages(testId);
			// The first message for this test id is the create-truck-visit request.
			final String createTruckVisit = msgs.get(0).getText();
			final Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

			// Assert tree structure.
			assertEquals("gate-response", eResponse.getName());
			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
			Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
			assertNotNull("tv-key is missing", tvGkey);

			Element eTransaction = submitTransaction(getMessageXml(testKey, "submit-transaction.1@pregate"), null);
			Namespace ns = eTransaction.getNamespace();
			// Child lookups use the transaction's namespace. Looking up without it would find no
			// documents element.
			final Element eDocument = eTransaction.getChild("documents", ns).getChild("document", ns);
			final Element eTicket = getDocumentContent(eDocument);
			String tktDriverCardId = getTicketTruckVisit(eTicket).getChild("tvdtlsDriverCardId", ns).getText();
			String tktDriverLicenseNbr = getTicketTruckVisit(eTicket).getChild("tvdtlsDriverLicenseNbr", ns).getText();
			String tktTrkcId = getTicketTruckVisit(eTicket).getChild("tvdtlsTrkCompany", ns).getText();
			String tktTrkcName = getTicketTruckVisit(eTicket).getChild("tvdtlsTrkCompanyName", ns).getText();
			// Driver license and card id are both expected to equal the test key, as sent in the
			// create-truck-visit message.
			assertEquals("ticket driverLicenseNbr", String.valueOf(testKey), tktDriverLicenseNbr);
			assertEquals("ticket driverCardId", String.valueOf(testKey), tktDriverCardId);
			assertEquals("ticket tktTrkcId", trkcId, tktTrkcId);
			assertEquals("ticket tktTrkcName", trkcName, tktTrkcName);

			// TEST the ticket of the second transaction.
			Element eTransaction2 = submitTransaction(getMessageXml(testKey, "submit-transaction.2@pregate"), null);
			Namespace ns2 = eTransaction2.getNamespace();
			final Element eDocument2 = eTransaction2.getChild("documents", ns2).getChild("document", ns2);
			final Element eTicket2 = getDocumentContent(eDocument2);
			String tkt2DriverCardId = getTicketTruckVisit(eTicket2).getChild("tvdtlsDriverCardId", ns2).getText();
			String tkt2DriverLicenseNbr = getTicketTruckVisit(eTicket2).getChild("tvdtlsDriverLicenseNbr", ns2).getText();
			String tkt2TrkcId = getTicketTruckVisit(eTicket2).getChild("tvdtlsTrkCompany", ns2).getText();
			String tkt2TrkcName = getTicketTruckVisit(eTicket2).getChild("tvdtlsTrkCompanyName", ns2).getText();
			assertEquals("ticket driverLicenseNbr", String.valueOf(testKey), tkt2DriverLicenseNbr);
			assertEquals("ticket driverCardId", String.valueOf(testKey), tkt2DriverCardId);
			assertEquals("ticket tktTrkcId", trkcId, tkt2TrkcId);
			assertEquals("ticket tktTrkcName", trkcName, tkt2TrkcName);

			final String stageDone = getMessageXml(testKey, "stage-done@pregate");
			final Element eResponse2 = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);

			// Assert tree structure.
			assertEquals("gate-response", eResponse2.getName());
			Element eStageDoneResponse = eResponse2.getChild("stage-done-response");
			assertNotNull("<stage-done-response>", eStageDoneResponse);
			Element eTruckVisit2 = eStageDoneResponse.getChild("truck-visit");
			assertNotNull("<truck-visit>", eTruckVisit2);
			// After both transactions, the pregate stage must complete with status OK.
			assertAttributeEquals(eTruckVisit2, "status", "OK");

		} finally {
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

}
