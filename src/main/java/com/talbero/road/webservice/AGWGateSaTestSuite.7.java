package com.talbero.road.webservice;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import java.util.List;
import java.util.Set;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Gate web service tests. Each test gets its own key from getTestKey, builds its container ids
 * from that key, and clears transactions and units both before the run and in finally, so a failed
 * run leaves nothing behind for the next one.
 */
public class AGWGateSaTestSuite extends BaseGateWebservice2TestCase {

    public void testNonUniqueOrderItemsHazardsMismatch() throws BizViolation {
        // arrange
        Long testKey = getTestKey(30);
        String[] ctrIds = {getCtrId(testKey, 1)};
        clearTransactionsAndUnits(testKey, ctrIds);
        try {

            startHibernateWithUser(getUserContext());
            LineOperator line = LineOperator.findOrCreateLineOperator("NONU");
            line.getBzuGkey();
            // With this flag set on the line operator, the test expects the gate to reject a
            // transaction that gives no order item sequence (see the first submission below).
            line.setFieldValue(ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE, true);
            Booking bkg = createBooking(testKey, line);
            Long eqoGkey = bkg.getEqboGkey();

            // Removes the order items createBooking made, so the booking ends up with exactly the
            // two items built below. The entities are deleted and the collection is cleared, so
            // the set in this session no longer holds the deleted items.
            if (bkg.getEqboOrderItems() != null) {
                for (EquipmentOrderItem eqoi : bkg.getEqboOrderItems()) {
                    Roastery.getHibernateApi().delete(eqoi);
                }
                bkg.getEqboOrderItems().clear();
            }
            // Each step runs in its own session. Only gkeys are carried across, and every later
            // step reloads by gkey instead of reusing entities from a session that has ended.
            endHibernate();

            Long eqoi1Gkey = null;
            Long eqoi2Gkey = null;
            Long eqoi1HazGkey = null;
            Long eqoi2HazGkey = null;
            startHibernateWithUser(getUserContext());
            bkg = (Booking) Roastery.getHibernateApi().load(Booking.class, eqoGkey);
            // Both items use quantity 1 and type 2200, so they differ only in their hazards. That
            // keeps them non-unique while their attributes still differ.
            EquipmentOrderItem eqoi1 =
                    EquipmentOrderItem.createOrderItem(bkg, 1L, EquipType.findOrCreateEquipType("2200"));
            eqoi1.attachHazards(Hazards.createHazardsEntity());
            eqoi1Gkey = eqoi1.getEqboiGkey();
            eqoi1HazGkey = eqoi1.getEqoiHazards().getHzrdGkey();
            endHibernate();

            // add hazard items to hazards of order item 1
            startHibernateWithUser(getUserContext());
            eqoi1 = (EquipmentOrderItem) Roastery.getHibernateApi()
                                                     .load(EquipmentOrderItem.class, eqoi1Gkey);
            // Item 1 gets two hazard items. Item 2 gets only the first of them, so the two hazard
            // sets differ.
            HazardItem hazitm1 = HazardItem.createHazardItemEntity(eqoi1.getEqoiHazards(), ImdgClass.IMDG_11, "1100");
            HazardItem hazitm2 = HazardItem.createHazardItemEntity(eqoi1.getEqoiHazards(), ImdgClass.IMDG_22, "2201");
            eqoi1.getEqoiHazards().addHazardItem(hazitm1);
            eqoi1.getEqoiHazards().addHazardItem(hazitm2);
            endHibernate();

            startHibernateWithUser(getUserContext());
            Hazards hazEqoi1 = (Hazards) Roastery.getHibernateApi().load(Hazards.class, eqoi1HazGkey);
            // Reloading in a new session shows the hazard items were stored, not just added in
            // memory.
            assertEquals("# hazard items - eqoi#1", 2, hazEqoi1.getHzrdItems().size());
            endHibernate();

            startHibernateWithUser(getUserContext());
            bkg = (Booking) Roastery.getHibernateApi().load(Booking.class, eqoGkey);
            EquipmentOrderItem eqoi2 =
                    EquipmentOrderItem.createOrderItem(bkg, 1L, EquipType.findOrCreateEquipType("2200"));
            eqoi2.attachHazards(Hazards.createHazardsEntity());
            eqoi2Gkey = eqoi2.getEqboiGkey();
            eqoi2HazGkey = eqoi2.getEqoiHazards().getHzrdGkey();
            endHibernate();

            // add hazard items to hazards of order item 2
            startHibernateWithUser(getUserContext());
            eqoi2 = (EquipmentOrderItem) Roastery.getHibernateApi()
                                                     .load(EquipmentOrderItem.class, eqoi2Gkey);
            // Same class and number as hazitm1, so item 2's hazards are a strict subset of item
            // 1's.
            HazardItem hazitm11 = HazardItem.createHazardItemEntity(eqoi2.getEqoiHazards(), ImdgClass.IMDG_11, "1100");
            eqoi2.getEqoiHazards().addHazardItem(hazitm11);
            endHibernate();

            startHibernateWithUser(getUserContext());
            Hazards hazEqoi2 = (Hazards) Roastery.getHibernateApi().load(Hazards.class, eqoi2HazGkey);
            assertEquals("# hazard items - eqoi#2", 1, hazEqoi2.getHzrdItems().size());
            endHibernate();

            // act & assert
            //#1 create truck visit
            String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds,
                                                  createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            // If the tv-key attribute is missing, Long.valueOf throws before the assert is
            // reached.
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            // #2 create transactions
            // no sequence provided
            Element eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction"),
                                                                null);
            // No sequence is set yet, so the gate must stop on the missing sequence before it
            // compares items.
            assertHasMessage(eTransaction, RoadPropertyKeys.GATE__ORDER_ITEM_SEQUENCE_REQUIRED, MessageLevel.SEVERE);

            // set sequence
            startHibernateWithUser(getUserContext());
            bkg = (Booking) Roastery.getHibernateApi().load(Booking.class, eqoGkey);
            // Numbers the items 1 and 2 in the booking's iteration order. A Set does not fix that
            // order, so the checks below must hold whichever item gets which number.
            long seqNbr = 1;
            for (EquipmentOrderItem eqoi : (Set<EquipmentOrderItem>) bkg.getEqboOrderItems()) {
                eqoi.setFieldValue(OrdersField.EQOI_SEQ_NBR, seqNbr++);
            }
            endHibernate();

            // resubmit the transaction, order item attributes differ
            eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction"),
                                                                null);
            // With sequences in place, the failure changes from sequence required to order item
            // differences.
            assertHasMessage(eTransaction, RoadPropertyKeys.GATE__ORDER_ITEM_DIFFERENCES, MessageLevel.SEVERE);

            // The same message is sent again to show the difference is reported on every
            // submission, not only the first.
            eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction"),
                                                                null);
            assertHasMessage(eTransaction, RoadPropertyKeys.GATE__ORDER_ITEM_DIFFERENCES, MessageLevel.SEVERE);

            // extend hazard items of eqoi2
            startHibernateWithUser(getUserContext());
            // Item 2 gets a second hazard item, but with IMDG_12 and "1102" instead of IMDG_22 and
            // "2201". Both items now hold 2 hazard items, yet their contents still differ.
            Hazards hazEqoi21 = (Hazards) Roastery.getHibernateApi().load(Hazards.class, eqoi2HazGkey);
            hazEqoi21.addHazardItem(ImdgClass.IMDG_12, "1102");
            endHibernate();

            eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction"),
                                                                null);
            assertHasMessage(eTransaction, RoadPropertyKeys.GATE__ORDER_ITEM_DIFFERENCES, MessageLevel.SEVERE);

            // detach hazards from eqoi2
            startHibernateWithUser(getUserContext());
            EquipmentOrderItem eqoi21 =
                    (EquipmentOrderItem) Roastery.getHibernateApi()
                                                     .load(EquipmentOrderItem.class, eqoi2Gkey);
            // Unlinking the hazards leaves item 2 with none against item 1's two, which is still a
            // difference.
            eqoi21.setFieldValue(OrdersField.EQOI_HAZARDS, null);
            endHibernate();

            eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction"),
                                                                null);
            assertHasMessage(eTransaction, RoadPropertyKeys.GATE__ORDER_ITEM_DIFFERENCES, MessageLevel.SEVERE);

        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    public void testEqTypeFromPreadvice() throws BizViolation {
        Long testKey = getTestKey(31);
        String[] ctrIds = {getCtrId(testKey, 1)};
        EquipType type2200;
        clearTransactionsAndUnits(testKey, ctrIds);
        try {
            // Create an equipment receive order and pre-advise an empty container
            startHibernateWithUser(getUserContext());
            // Sets up an equipment receive order with one 2200 item and a preadvised empty storage
            // container for the same line.
            EquipmentReceiveOrder ero =
                    EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("AGW-" + testKey, LineOperator.findOrCreateLineOperator("MOL"), FreightKindEnum.MTY);
            type2200 = EquipType.findOrCreateEquipType("2200");
            EquipmentOrderItem.findOrCreateOrderItem(ero, 1000l, type2200);
            adviseContainer(ctrIds[0], type2200, "MOL", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
            endHibernate();

            // act & assert
            //#1 create truck visit
            String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds,
                                                  createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            // Uses submitTransaction, not the trouble variant, so this test expects the
            // transaction to be accepted.
            submitTransaction(getMessageXml(testKey, "submit-transaction"),
                                                                null);
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    public void testPreadviceOOGInspectedNonOOG() throws BizViolation {
        // arrange
        Long testKey = getTestKey(32);
        String[] ctrIds = {getCtrId(testKey, 1), getCtrId(testKey, 2)};
        final String lineId = "MOL";

        // clean up transactions, pregate, documents and units
        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        clearActiveUnits(ctrIds);
        endHibernate();

        // pre-advice container with OOG top
        startHibernateWithUser(getUserContext());
        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        Unit unit = adviseContainer(ctrIds[0], type2200, "MOL", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
        // The preadvice carries a top out-of-gauge value, and the inspection below records none.
        // This mismatch should raise GATE__OOG_PREADVICE.
        unit.setFieldValue(InventoryField.UNIT_OOG_TOP_CM, Long.valueOf(253));
        endHibernate();

        // act
        try {
            // create truck visit
            String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            // submit transactions using truck visit
            submitTransaction(getMessageXml(testKey, "submit-transaction"),
                                                                null);
            // stage done pregate
            stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));

            // create inspection
            startHibernateWithUser(getUserContext());
            RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
            inspection.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 1);
            inspection.setFieldValue(RoadField.INSP_EQTYP_ID, "22P1");
            inspection.setFieldValue(RoadField.INSP_SEAL_NBR1, "seal11");
            endHibernate();

            // change next stage of transaction to inspection
            startHibernateWithUser(getUserContext());
            // Moves the visit and every transaction to the inspection stage so that
            // stage-done@inspection applies. Setting the visit's stage inside the loop gives the
            // same result as setting it once.
            TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
            assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
            Set<TruckTransaction> tranSet = (Set<TruckTransaction>) tvdtls.getTvdtlsTruckTrans();
            for (TruckTransaction tran : tranSet) {
                tran.setTranNextStageId("inspection");
                tvdtls.setTvdtlsNextStageId("inspection");
            }
            endHibernate();

            // stage done inspection
            Element eStageDoneInspection = stageDoneTrouble(getMessageXml(testKey, "stage-done@inspection"));
            Element eTransactions1 = eStageDoneInspection.getChild("truck-transactions");
            List<Element> transactions = eTransactions1.getChildren("truck-transaction");
            // Only the first transaction is checked. The second container id is cleared but never
            // advised.
            assertTransactionStatusTrouble(transactions.get(0));
            assertHasMessage(transactions.get(0), RoadPropertyKeys.GATE__OOG_PREADVICE, MessageLevel.SEVERE);
        } finally {
            // teardown
            startHibernateWithUser(getUserContext());
            clearExistingTruckVisit(testKey);
            clearExistingTransactions(testKey);
            clearActiveUnits(ctrIds);
            endHibernate();
        }
    }

    public void testPreadviceNonOOGInspectedOOG() throws BizViolation {
        // arrange
        Long testKey = getTestKey(33);
        String[] ctrIds = {getCtrId(testKey, 1), getCtrId(testKey, 2)};
        final String lineId = "MOL";

        // clean up transactions, pregate, documents and units
        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        clearActiveUnits(ctrIds);
        endHibernate();

        // pre-advice container without OOG
        startHibernateWithUser(getUserContext());
        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        // Advised with no out-of-gauge values, the reverse of the previous test.
        adviseContainer(ctrIds[0], type2200, "MOL", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
        endHibernate();

        // act
        try {
            // create truck visit
            String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            // submit transactions using truck visit
            submitTransaction(getMessageXml(testKey, "submit-transaction"),
                                                                null);
            // stage done pregate
            stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));

            // create inspection - with back OOG
            startHibernateWithUser(getUserContext());
            RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
            inspection.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 1);
            inspection.setFieldValue(RoadField.INSP_EQTYP_ID, "22P1");
            inspection.setFieldValue(RoadField.INSP_SEAL_NBR1, "seal11");
            // Out-of-gauge back is first reported at inspection. The gate is expected to flag
            // GATE__NON_OOG_PREADVICE against the plain preadvice.
            inspection.setFieldValue(RoadField.INSP_OOG_BACK, 25.0);
            endHibernate();

            // change next stage of transaction to inspection
            startHibernateWithUser(getUserContext());
            // get returns null for an unknown key rather than throwing, so the assert makes that
            // failure readable.
            TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
            assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
            Set<TruckTransaction> tranSet = (Set<TruckTransaction>) tvdtls.getTvdtlsTruckTrans();
            for (TruckTransaction tran : tranSet) {
                tran.setTranNextStageId("inspection");
                tvdtls.setTvdtlsNextStageId("inspection");
            }
            endHibernate();

            // stage done inspection
            Element eStageDoneInspection = stageDoneTrouble(getMessageXml(testKey, "stage-done@inspection"));
            Element eTransactions1 = eStageDoneInspection.getChild("truck-transactions");
            List<Element> transactions = eTransactions1.getChildren("truck-transaction");
            assertTransactionStatusTrouble(transactions.get(0));
            assertHasMessage(transactions.get(0), RoadPropertyKeys.GATE__NON_OOG_PREADVICE, MessageLevel.SEVERE);
        } finally {
            // teardown
            startHibernateWithUser(getUserContext());
            clearExistingTruckVisit(testKey);
            clearExistingTransactions(testKey);
            clearActiveUnits(ctrIds);
            endHibernate();
        }
    }

    public void testPlacardedFlags() throws BizViolation {
        // arrange
        Long testKey = getTestKey(34);
        String[] ctrIds = {getCtrId(testKey, 1)};

        // clean up transactions, pregate, documents and units
        clearTransactionsAndUnits(testKey, ctrIds);
        try {
            startHibernateWithUser(getUserContext());
            createBookingForEquipmentType(testKey, "2200");
            endHibernate();

            // act & assert
            //#1 create truck visit
            String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds,
                                                  createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            // #2 create transactions
            submitTransaction(getMessageXml(testKey, "submit-transaction"),
                                                                null);

            // stage done pregate
            Element eStageDonePregate = stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));
            Namespace ns = eStageDonePregate.getNamespace();
            Element eTransactions = eStageDonePregate.getChild("truck-transactions");
            List<Element> transactions = (List<Element>) eTransactions.getChildren("truck-transaction");
            Element eDocument = transactions.get(0).getChild("documents", ns).getChild("document", ns);
            Element eTicket = getDocumentContent(eDocument);
            // Boolean.valueOf reads any text other than "true" (case ignored) as false, so
            // assertFalse also passes for empty text.
            Boolean isPlacarded = Boolean.valueOf(getTicketTransaction(eTicket).getChild("tranIsPlacarded", ns).getText());
            Boolean isPlacardedOk = Boolean.valueOf(getTicketTransaction(eTicket).getChild("tranIsPlacardedOk", ns).getText());
            // After pregate, with no inspection yet, both placard flags are expected false.
            assertFalse("isPlacarded", isPlacarded);
            assertFalse("isPlacardedOk", isPlacardedOk);

            // Skips the documentation stages so the next stage done is inspection.
            skipDocumentationStages(tvGkey);

            // create inspection with the booked equipment type
            startHibernateWithUser(getUserContext());
            RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
            inspection.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 1);
            // The inspection reports the booked type 2200. After it, tranIsPlacardedOk should turn
            // true while tranIsPlacarded stays false.
            inspection.setFieldValue(RoadField.INSP_EQTYP_ID, "2200");
            inspection.setFieldValue(RoadField.INSP_SEAL_NBR1, "seal11");
            endHibernate();

            // stage done inspection
            Element eStageDoneInspection = stageDoneOK(getMessageXml(testKey, "stage-done@inspection"));
            Namespace ns1 = eStageDoneInspection.getNamespace();
            Element eTransactions1 = eStageDoneInspection.getChild("truck-transactions");
            List<Element> transactions1 = (List<Element>) eTransactions1.getChildren("truck-transaction");
            Element eDocument1 = transactions1.get(0).getChild("documents", ns1).getChild("document", ns1);
            Element eTicket1 = getDocumentContent(eDocument1);
            Boolean isPlacarded1 = Boolean.valueOf(getTicketTransaction(eTicket1).getChild("tranIsPlacarded", ns1).getText());
            Boolean isPlacardedOk1 = Boolean.valueOf(getTicketTransaction(eTicket1).getChild("tranIsPlacardedOk", ns1).getText());
            assertFalse("isPlacarded", isPlacarded1);
            // Only the ok flag changes between pregate and inspection.
            assertTrue("isPlacardedOk", isPlacardedOk1);
        } finally {
            // teardown
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    public void testUnexpectedEquipmentAtInspection() throws BizViolation {
        // arrange
        Long testKey = getTestKey(36);
        // The test key as a string, used as the license on both inspections below.
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        // clean up transactions, pregate, documents and units
        clearTransactionsAndUnits(testKey, ctrIds);
        try {
            startHibernateWithUser(getUserContext());
            createBookingForEquipmentType(testKey, "2200");
            endHibernate();

            // act & assert
            // create truck visit
            Long tvGkey = createTruckVisit(testKey);

            // submit transactions using truck visit
            submitTransaction(getMessageXml(testKey, "submit-transaction"));

            // stage done pregate
            stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));

            skipDocumentationStages(tvGkey);

            // one inspection for the booked container, with equipment 2200
            startHibernateWithUser(getUserContext());
            // This inspection matches the booked container and type, and it carries a position and
            // a seal.
            RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
            inspection.setFieldValue(RoadField.INSP_EQTYP_ID, "2200");
            inspection.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 1);
            inspection.setFieldValue(RoadField.INSP_SEAL_NBR1, "seal-" + testKey);
            inspection.setFieldValue(RoadField.INSP_LICENSE, testId);
            endHibernate();

            // another one, has equipment 2200 but no booking
            startHibernateWithUser(getUserContext());
            // This second inspection uses a container id outside the booking but the same license
            // value as the first, with type 2200 and no position or seal.
            RoadInspection inspection1 = RoadInspection.findOrCreateRecentInspection("NONU" + testId, null, 0L);
            inspection1.setFieldValue(RoadField.INSP_EQTYP_ID, "2200");
            inspection1.setFieldValue(RoadField.INSP_LICENSE, testId);
            endHibernate();

            // stage done inspection
            Element eStageDoneInspection = stageDoneTrouble(getMessageXml(testKey, "stage-done@inspection"));
            Element eTruckVisit = eStageDoneInspection.getChild("truck-visit");
            // Unexpected equipment is reported on the truck-visit element, not on a transaction,
            // because this container has no transaction of its own.
            assertHasMessage(eTruckVisit, RoadPropertyKeys.GATE__UNEXPECTED_EQUIPMENT_INSPECTED, MessageLevel.SEVERE);

        } finally {
            //teardown
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }
}
