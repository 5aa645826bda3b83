package com.talbero.road.webservice;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.Lane;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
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
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.lanes.LaneScanUtil;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.presentation.RoadDelegate;
import java.util.Iterator;
import java.util.List;
import org.jdom.Element;

/**
 * Gate web service tests run through the base case helpers. Each test derives its own test key, so
 * its containers, orders and visits do not clash with other tests. Every test clears its own data
 * before or after running, so a rerun with the same key starts from nothing.
 */
public class AGWGateSaTestSuite extends BaseGateWebservice2TestCase {
	private ExchangeLane _l24Lane1;
			/**
			 * The booking item carries an IMDG hazard with one placard. Inspection must report a
			 * severe missing-placard message. Once the placard and the hazard items are removed
			 * from the transaction and its unit, the same inspection stage-done must pass and
			 * leave the unit without hazard items.
			 */
			public void testHazItemHazRemoved() throws BizViolation {
		 final Long testKey = getTestKey(47);
		 final String testId = String.valueOf(testKey);
		 final String[] ctrIds = new String[]{getCtrId(testKey, 1),
		         getCtrId(testKey, 1)};
		 clearTransactionsAndUnits(testKey, ctrIds);
		 try {
		     startHibernateWithUser(getUserContext());
		     LineOperator line = LineOperator.findOrCreateLineOperator(
		             "L" + testId);
		     line.setFieldValue(ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE,
		             Boolean.valueOf(true));
		     // Bookings left by an earlier run with this number are removed. Each order item is
		     // deleted before the collection is cleared and the booking itself is deleted, so the
		     // test always builds a fresh booking.
		     for (final Booking bkg : Booking.findBookingsByNbr(
		             "AGW-" + testKey)) {
		         if (bkg.getEqboOrderItems() != null) {
		             for (final EqBaseOrderItem eqboi : bkg.getEqboOrderItems()) {
		                 final EquipmentOrderItem
		                         eqoi = EquipmentOrderItem.resolveEqoiFromEqboi(eqboi);
		                 Roastery.getHibernateApi().delete(eqoi);
		             }
		         }
		         bkg.getEqboOrderItems().clear();
		         Roastery.getHibernateApi().delete(bkg);
		     }
		     endHibernate();
		     startHibernateWithUser(getUserContext());
		     // The line was loaded in an earlier session, so it is refreshed before the new
		     // session uses it.
		     Roastery.getHibernateApi().refresh(line);
		     Booking bkg = createBooking(testKey, line);
		     endHibernate();
		     startHibernateWithUser(getUserContext());
		     // The placard is looked up by class key and only created when absent, so reruns reuse
		     // one placard record.
		     Placard reqdPlacard = Placard.findPlacard(ImdgClass.IMDG_14.getKey());
		     if (reqdPlacard == null) {
		         reqdPlacard = Placard.createPlacard(ImdgClass.IMDG_14.getKey(), "Explosives", 0.00);
		     }
		     endHibernate();
		     startHibernateWithUser(getUserContext());
		     Roastery.getHibernateApi().refresh(line);
		     Roastery.getHibernateApi().refresh(bkg);
		     EquipType type2200 = EquipType.findOrCreateEquipType("2200");
		     EquipmentOrderItem eqoiHaz = EquipmentOrderItem.createOrderItem(bkg, Long.valueOf(1L), type2200,
		             Long.valueOf(1L));
		     Hazards haz = Hazards.createHazardsEntity();
		     HazardItem hzrdi = haz.addHazardItem(ImdgClass.IMDG_14, "1450");
		     // The hazard item is saved before a placard entity is built on it and added to it.
		     Roastery.getHibernateApi().saveOrUpdate(hzrdi);
		     HazardItemPlacard itemPlacard1 = HazardItemPlacard.createHazardItemPlacardEntity(hzrdi);
		     itemPlacard1.setFieldValue(InventoryField.HZRDIP_DESCRIPTION, "Explosives");
		     itemPlacard1.setFieldValue(InventoryField.HZRDIP_PLACARD, reqdPlacard);
		     hzrdi.addPlacard(itemPlacard1);
		     eqoiHaz.setFieldValue(OrdersField.EQOI_HAZARDS, haz);
		     endHibernate();
		     // The truck visit is created through the web service only after the order and hazards
		     // have been stored in a closed session.
		     String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		     Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		     assertEquals("gate-response", eResponse.getName());
		     Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		     assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		     Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		     Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		     assertNotNull("tv-key is missing", tvGkey);
		     startHibernateWithUser(getUserContext());
		     TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi()
		             .get(TruckVisitDetails.class, tvGkey);
		     assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
		     endHibernate();
		     Element eTran1 = submitTransaction(getMessageXml(testKey, "submit-transaction#1"), null);
		     final Long tranGkey = getTranGkey(eTran1);
		     stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));
		     // Documentation stages are skipped so the next stage-done runs at inspection.
		     this.skipDocumentationStages(tvGkey);
		     startHibernateWithUser(getUserContext());
		     // Equipment type 2200 matches the booking item, so the placard check is what produces
		     // the trouble.
		     RoadInspection inspection1 = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
		     inspection1.setFieldValue(RoadField.INSP_EQTYP_ID, "2200");
		     inspection1.setFieldValue(RoadField.INSP_SEAL_NBR1, "seal nbr 1");
		     inspection1.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 1);
		     endHibernate();
		     Element eStageDoneInspection = stageDoneTrouble(getMessageXml(testKey, "stage-done@inspection"));
		     // Asserting there is a TROUBLE message reporting about the missing
		     // hazardous placard.
		     Element eTransaction = eStageDoneInspection.getChild("truck-transactions")
		             .getChild("truck-transaction");
		     assertHasMessage(eTransaction, RoadPropertyKeys.GATE__PLACARD_NOT_PRESENT, MessageLevel.SEVERE);
		     startHibernateWithUser(getUserContext());
		     // The transaction and the unit each hold their own hazard items. Deleting the placard
		     // alone would leave them in place. Each item is deleted and also removed through its
		     // iterator, so the collection does not keep a deleted item. Removing through the
		     // iterator also avoids a ConcurrentModificationException.
		     Roastery.getHibernateApi().delete(itemPlacard1);
		     TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class,
		             tranGkey);
		     //Handle the hazard item properly.
		     for (java.util.Iterator<HazardItem> itr = tran.getTranHaz().getHazardItemsIterator(); itr.hasNext(); ) {
		         HazardItem tranHzrdi = (HazardItem) itr.next();
		         Roastery.getHibernateApi().delete(tranHzrdi);
		         itr.remove();
		     }
		     for (java.util.Iterator<HazardItem> itr1 = tran.getTranUnit().getUnitGoods().getGdsHazards().getHazardItemsIterator(); itr1.hasNext(); ) {
		         HazardItem unitHzrdi = (HazardItem) itr1.next();
		         Roastery.getHibernateApi().delete(unitHzrdi);
		         itr1.remove();
		     }
		     endHibernate();
		     // The same stage-done message as before is sent again, and this time it must succeed.
		     stageDoneOK(getMessageXml(testKey, "stage-done@inspection"));
		     startHibernateWithUser(getUserContext());
		     TruckTransaction tran1 = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class,
		             tranGkey);
		     // The unit counts as having no hazard items when the list is null or empty.
		     Hazards unitHazards = tran1.getTranUnit().getUnitGoods().getGdsHazards();
		     List<HazardItem> unitHzrdis = unitHazards.getHzrdItems();
		     //There should be no hazard item on this unit
		     assertTrue("Unit has hazard items", unitHzrdis == null || unitHzrdis.isEmpty());
		     endHibernate();
		 }
		 finally {
		     clearTransactionsAndUnits(testKey, ctrIds);
		 }

		}

	/**
	 * Two containers get truck positions 1 and 2 from inspections recorded before the visit
	 * exists. At inspection, both transactions must report a severe inbound position-not-available
	 * message. After a further inspection gives container 2 position 3, the same stage-done must
	 * pass.
	 */
	public void testPOTOverlap13tc() throws BizViolation {
	      final Long testKey = getTestKey(48);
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
	          // create an equipment receive order.
	          LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");
	          EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("AGW-" + testId,
	                  msk, FreightKindEnum.MTY);
	          EquipType type2200 = EquipType.findOrCreateEquipType("2200");
	          EquipmentOrderItem.findOrCreateOrderItem(ero, Long.valueOf(1000), type2200);

	          //Assume that all of the containers are put on the truck for EDI processing.
	          RoadInspection inspection11 = RoadInspection.createInspection(ctrIds[0], null);//POS for container 1 from EDI.
	          inspection11.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 1);
	          RoadInspection inspection21 = RoadInspection.createInspection(ctrIds[1], null);//POS for container 2 from EDI.
	          inspection21.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 2);
	          endHibernate();
	          createTruckVisit(testKey);

	          //Now call the transaction cycle for container 1
	          Element eTran1DO = submitTransaction(getMessageXml(testKey, "pregate:do#1"), null);
	          Long tranGkey1DO = getTranGkey(eTran1DO);
	          startHibernateWithUser(getUserContext());
	          TruckTransaction tran = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey1DO);
	          //Make sure that the inspection relevant informations are retrieved
	          assertEquals("Truck LocPosition", Integer.valueOf(1), tran.getTranCtrTruckPosition());

	          endHibernate();

	          //Do similar operations from container-2
	          Element eTran2DO = submitTransaction(getMessageXml(testKey, "pregate:do#2"), null);
	          Long tranGkey2DO = getTranGkey(eTran2DO);
	          startHibernateWithUser(getUserContext());
	          TruckTransaction tran1 = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey2DO);
	          //Make sure that the inspection relevant informations are retrieved
	          assertEquals("Truck LocPosition", Integer.valueOf(2), tran1.getTranCtrTruckPosition());
	          endHibernate();

	          stageDoneOK(getMessageXml(testKey, "pregate:stage-done"));

	         //Submit transactions at inspection
	          submitTransaction(getMessageXml(testKey, "inspection:submit-transaction"),
			                  tranGkey1DO);
	          submitTransaction(getMessageXml(testKey, "inspection:submit-transaction"),
			                  tranGkey2DO);



	         //Inspection stage-done
	          Element eStageDoneInspection1 = stageDoneTrouble(getMessageXml(testKey, "inspection:stage-done"));
	          Element eTruckVisitInspection1 = eStageDoneInspection1.getChild("truck-visit");
	          assertHasMessage(eTruckVisitInspection1, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_INBOUND,
	                  MessageLevel.SEVERE);

	         //Inspection stage-done again
	          Element eStageDoneInspection2 = stageDoneTrouble(getMessageXml(testKey, "inspection:stage-done"));
	          assertHasMessage(eTruckVisitInspection1, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_INBOUND,
	                  MessageLevel.SEVERE);

	          //both transactions should report the unavailable truck position.
	           Element eTransactions = eStageDoneInspection2.getChild("truck-transactions");
	           // The first two truck-transaction children are taken as container 1 and container
	           // 2. The response must hold at least two, or get(1) throws.
	           List transactions = eTransactions.getChildren("truck-transaction");
	           Element eTransaction1 = (Element)transactions.get(0);
	           Element eTransaction2 = (Element)transactions.get(1);

	           assertAttributeEquals(eTransaction1, "status", "TROUBLE");
	           assertHasMessage(eTransaction1, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_INBOUND,
	                  MessageLevel.SEVERE);
	           assertAttributeEquals(eTransaction2, "status", "TROUBLE");
	           assertHasMessage(eTransaction2, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_INBOUND,
	                  MessageLevel.SEVERE);

	          startHibernateWithUser(getUserContext());
	          // create a new inspection giving container 2 another position on the truck
	          RoadInspection inspection22 = RoadInspection.createInspection(ctrIds[1], null);//POS for container 2
	          inspection22.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 3);
	          endHibernate();

	          stageDoneOK(getMessageXml(testKey, "inspection:stage-done"));

	      }
	      finally {
	          // This cleanup runs even when an assert fails, so a later run with the same key
	          // starts clean.
	          startHibernateWithUser(getUserContext());
	          clearExistingTruckVisit(testKey);
	          clearExistingTransactions(testKey);
	          clearActiveUnits(ctrIds);
	          endHibernate();
	      }

	  }




	 /**
	  * Confirms arrival at the yard stage on an exchange lane and checks that
	  * the lane scan truck license stays unset.
	  *
	  * @throws com.talbero.framework.util.BizViolation
	  *                                 business problem
	  */
	 public void testConfirmArrivalGateLaneUpdate() throws BizViolation {

	     final Long testKey = getTestKey(49);
	     final String testId = String.valueOf(testKey);
	     final String[] ctrIds = new String[] { getCtrId(testKey, 1) };

	     startHibernateWithUser(getUserContext());
	     clearExistingTruckVisit(testKey);
	     clearExistingTransactions(testKey);
	     clearActiveUnits(ctrIds);
	     endHibernate();


	     try {
	         startHibernateWithUser(getUserContext());

	         ContextHelper.getThreadFacility()
	                 .getTimeZone();

	         // create an equipment receive order.
	         LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");
	         EquipmentReceiveOrder ero = EquipmentReceiveOrder
	                 .findOrCreateEquipmentReceiveOrder("AGW-" + testId,
	                         msk, FreightKindEnum.MTY);
	         // Type 22P1 must match the INSP_EQTYP_ID set on the inspection below.
	         EquipType type22P1 = EquipType.findOrCreateEquipType("22P1");
	         EquipmentOrderItem.findOrCreateOrderItem(ero, Long.valueOf(1000),
	                 type22P1);

	         // inspection record for the container
	         RoadInspection inspection1 = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null,	0L);
	         inspection1.setFieldValue(RoadField.INSP_EQTYP_ID, "22P1");
	         inspection1.setFieldValue(RoadField.INSP_NOTES, "QAPOS#615.1;QAXAREA#L24;");
	         inspection1.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 3);
	         endHibernate();


	         // The first message returned for this test id must be the create-truck-visit request.
	         List<Element> msgs = getMessages(testId);

	         // create-truck-visit
	         String createTruckVisit = msgs.get(0).getText();
	         Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds,
	                 createTruckVisit);

	         assertEquals("gate-response", eResponse.getName());
	         Element eCreateTruckVisitResponse = eResponse
	                 .getChild("create-truck-visit-response");
	         assertNotNull("<create-truck-visit-response>",
	                 eCreateTruckVisitResponse);

	         Element eTruckVisit = getTruckVisitElement(
	                 eCreateTruckVisitResponse);
	         Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue(
	                 "tv-key"));
	         assertNotNull("tv-key is missing", tvGkey);

	         startHibernateWithUser(getUserContext());
	         TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
	         assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
	         endHibernate();

	         // pregate

	         // submit-transaction @ first gate
	         Long tranGkey = submitTransaction(getMessageXml(testKey,
	                 "submit-transaction@pregate"));

	         // stage-done @ pregate
	         String stageDone = getMessageXml(testKey, "stage-done@pregate");
	         Element eResponse1 = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);

	         assertEquals("gate-response", eResponse1.getName());
	         Element eStageDoneResponse = eResponse1.getChild("stage-done-response");
	         assertNotNull("<stage-done-response>", eStageDoneResponse);
	         Element eTruckVisit1 = eStageDoneResponse.getChild("truck-visit");
	         assertNotNull("<truck-visit>", eTruckVisit1);
	         assertAttributeEquals(eTruckVisit1, "status", "OK");

	         // submit-transaction @ inspection
	         String submitTransactionAtInspection;
	         submitTransactionAtInspection = getMessageXml(testKey, "submit-transaction@inspection");
	         submitTransaction(submitTransactionAtInspection, tranGkey);

	         // stage-done @ inspection
	         String stageDone1 = getMessageXml(testKey, "stage-done@inspection");
	         Element eResponse2 = invokeBasicWSOk(getUserContext(), _scopeIds,
	                 stageDone1);

	         assertEquals("gate-response", eResponse2.getName());
	         Element eStageDoneResponse1 = eResponse2
	                 .getChild("stage-done-response");
	         assertNotNull("<stage-done-response>", eStageDoneResponse1);
	         Element eTruckVisit2 = eStageDoneResponse1
	                 .getChild("truck-visit");
	         assertNotNull("<truck-visit>", eTruckVisit2);
	         assertAttributeEquals(eTruckVisit2, "status", "OK");

			

	         // Arrival at the yard stage is confirmed through a CRUD biz request on the truck
	         // visit, not through the gate web service. The exchange lane comes from _l24Lane1,
	         // which must be set before this test runs, or getLaneGkey throws
	         // NullPointerException.
	         FieldChanges fields = new FieldChanges();
	         fields.setFieldChange(ArgoField.CVD_GKEY, tvGkey);
	         fields.setFieldChange(RoadBizMetafield.T_TRAN_EXCHANGE_AREA_ID, "AREA1");
	         fields.setFieldChange(RoadField.TVDTLS_EXCHANGE_LANE, _l24Lane1.getLaneGkey());
	         final BizRequest req = new BizRequest(getUserContext());
	         CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fields, null);
	            req.addCrudOperation(crud);
	         req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "yard");
	         req.setParameter(RoadField.GATE_ID.getFieldId(), _gate.getGateId());
	         RoadDelegate.executeBizRequest(req, "rodConfirmArrival");

	         startHibernateWithUser(getUserContext());
	         TruckVisitDetails tvdtls1 = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
	         
	         // The lane is found again by id inside the current session, not taken from the field
	         // object held across sessions.
	         Lane lane = Lane.findById(_l24Lane1.getLaneId());
	         assertNull("lane truck license should be null as lane scan set is not updated", LaneScanUtil.getLaneScanTruckLicenseNbr(lane));
	         
	         // The finally block clears visits, transactions and units but not lanes, so the truck
	         // is taken out of the lane here.
	         this.getLaneManager().clearTruckInLane(lane, tvdtls1);
	         endHibernate();

	     } finally {
	         startHibernateWithUser(getUserContext());
	         clearExistingTruckVisit(testKey);
	         clearExistingTransactions(testKey);
	         clearActiveUnits(ctrIds);
	         endHibernate();
	     }
	}

	 /**
	  * Reefer temperature and humidity set on the booking item must reach the pregate transaction
	  * and the reefer requirements of the unit's goods.
	  */
	 public void testReeferDetails() throws BizViolation {
	     final Long testKey = getTestKey(50);
	     String.valueOf(testKey);
	     final String[] ctrIds = getCtrIds(testKey, 1);
	     clearTransactionsAndUnits(testKey, ctrIds);
	     try {
	         startHibernateWithUser(getUserContext());
	         LineOperator msk = LineOperator.findOrCreateLineOperator(
	                 "MSK");

	         // create booking
	         EquipmentOrderItem eqoi = createBookingForEquipmentType(testKey, "22R0", msk.getBzuId());

	         // set reefer requirements on the booking item
	         eqoi.setFieldValue(OrdersField.EQOI_TEMP_REQUIRED, -5.4);
	         eqoi.setFieldValue(OrdersField.EQOI_HUMIDITY_REQUIRED, 12.3);

	         endHibernate();

	         createTruckVisit(testKey);

	         // pregate

	         // truck arrives with container for interchange
	         // submit transaction
	         Long tranGkey1 = getTranGkey(submitTransaction(getMessageXml(testKey, "pregate"), null));

	         startHibernateWithUser(getUserContext());

	         // check the properties have been copied to the tran, unit and gds rec
	         TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey1);
	         // These asserts compare Double objects with equals, so each value must arrive
	         // exactly. For example, -5.4 must be read back as -5.4 with no rounding. The unit's
	         // temperature getter ends in C, so the booking value is expected unchanged on that
	         // scale.
	         assertEquals(Double.valueOf(-5.4), tran.getTranTempRequired());
	         assertEquals(Double.valueOf(12.3), tran.getTranHumidityRequired());
	         assertEquals(Double.valueOf(-5.4D), tran.getTranUnit().getUnitGoods().getGdsReeferRqmnts().getRfreqTempRequiredC());
	         assertEquals(Double.valueOf(12.3D), tran.getTranUnit().getUnitGoods().getGdsReeferRqmnts().getRfreqHumidityPct());
	         endHibernate();

	     } finally {
	         clearTransactionsAndUnits(testKey, ctrIds);
	     }
	 }
	

}
