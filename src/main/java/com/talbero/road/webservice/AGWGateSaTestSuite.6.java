package com.talbero.road.webservice;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.jdom.Element;

public class AGWGateSaTestSuite extends BaseGateWebservice2TestCase {

    public void testOogMismatch() throws BizViolation {
        Long testKey = getTestKey(27);
        String[] ctrIds = {getCtrId(testKey, 1), getCtrId(testKey, 2)};
        // This maps each container id to the SEVERE message key expected on its transaction.
        Map<String, PropertyKey> msg = new HashMap<String, PropertyKey>();
        msg.put(ctrIds[0],  RoadPropertyKeys.GATE__OOG_PREADVICE);
        msg.put(ctrIds[1],  RoadPropertyKeys.GATE__NON_OOG_PREADVICE);

        // Earlier runs with the same test key leave visits, transactions and units under the same
        // ids, so they are cleared before setup and again in finally.
        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        clearActiveUnits(ctrIds);
        endHibernate();

        startHibernateWithUser(getUserContext());
        Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));

        // Both items are on the same booking, with quantity 100 each but different equipment
        // types. Only the first is marked OOG.
        EquipmentOrderItem eqoiOog    = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100), EquipType.findOrCreateEquipType("22P1"));
        EquipmentOrderItem eqoiNonOog = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100), EquipType.findOrCreateEquipType("2260"));

        eqoiOog.setEqoiIsOog(Boolean.TRUE);
        eqoiOog.setFieldValue(OrdersField.EQOI_OOG_FRONT_CM, 124L);

        eqoiNonOog.setEqoiIsOog(Boolean.FALSE);
        endHibernate();


        try {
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
            endHibernate();

            // The two transactions are submitted against the same visit before pregate is closed.
            submitTransaction(getMessageXml(testKey, "submit-transaction#oog"), null);
            submitTransaction(getMessageXml(testKey, "submit-transaction#non-oog"), null);

            stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));

            startHibernateWithUser(getUserContext());

            // The first container's order item is OOG with a front of 124 cm. Its inspection
            // reports it as not OOG with every OOG dimension cleared, which should raise
            // GATE__OOG_PREADVICE.
            RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
            inspection.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 3);
            inspection.setFieldValue(RoadField.INSP_EQTYP_ID, "22P1");
            inspection.setFieldValue(RoadField.INSP_SEAL_NBR1, "seal11");
            inspection.setFieldValue(RoadField.INSP_IS_OOG, false);
            inspection.setFieldValue(RoadField.INSP_OOG_FRONT, null);
            inspection.setFieldValue(RoadField.INSP_OOG_BACK, null);
            inspection.setFieldValue(RoadField.INSP_OOG_LEFT, null);
            inspection.setFieldValue(RoadField.INSP_OOG_RIGHT, null);
            inspection.setFieldValue(RoadField.INSP_OOG_TOP, null);

            // The second container's order item is non-OOG, yet its inspection reports an OOG top.
            // This should raise GATE__NON_OOG_PREADVICE.
            RoadInspection inspection1 = RoadInspection.findOrCreateRecentInspection(ctrIds[1], null, 0L);
            inspection1.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 1);
            inspection1.setFieldValue(RoadField.INSP_EQTYP_ID, "22P2");
            inspection1.setFieldValue(RoadField.INSP_OOG_TOP, 1200.00);  //turning this on will make both unit have OOG mismatch.
            inspection1.setFieldValue(RoadField.INSP_SEAL_NBR1, "seal21");
            endHibernate();

            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls1 = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
            assertNotNull("No truck visit found with key " + tvGkey, tvdtls1);
            Set<TruckTransaction> tranSet = tvdtls1.getTvdtlsTruckTrans();

            // Both transactions and the visit are moved to the "inspection" stage so that the
            // stage-done@inspection message below applies to them.
            for (TruckTransaction tran : tranSet) {
                tran.setTranNextStageId("inspection");
                tvdtls1.setTvdtlsNextStageId("inspection");
            }
            endHibernate();

            // stageDoneTrouble expects the inspection stage to end in trouble. Each transaction is
            // then checked for trouble status and its own message.
            Element eStageDoneInspection = stageDoneTrouble(getMessageXml(testKey, "stage-done@inspection"));
            Element eTransactions = eStageDoneInspection.getChild("truck-transactions");
            List<Element> transactions = eTransactions.getChildren("truck-transaction");
            assertTransactionStatusTrouble(transactions.get(0));
            assertTransactionStatusTrouble(transactions.get(1));

            // Transactions are matched to their expected message by the container eqid, not by
            // position, so the order of transactions in the response does not matter.
            Element ctrElement = transactions.get(0).getChild("container");
            String ctr = ctrElement.getAttributeValue("eqid");
            assertHasMessage(transactions.get(0), msg.get(ctr), MessageLevel.SEVERE);
            ctrElement = transactions.get(1).getChild("container");
            ctr = ctrElement.getAttributeValue("eqid");
            assertHasMessage(transactions.get(1), msg.get(ctr), MessageLevel.SEVERE);
        } finally {
            startHibernateWithUser(getUserContext());
            clearExistingTruckVisit(testKey);
            clearExistingTransactions(testKey);
            clearActiveUnits(ctrIds);
            endHibernate();
        }
    }

    /**
     * One rule is checked per step. While the two items lack sequence numbers, SEQUENCE_REQUIRED
     * is expected. Once they have them and differ, ORDER_ITEM_DIFFERENCES is expected. When they
     * are equal but the line's flag is off, ORDER_ITEM_NOT_UNIQUE is expected. Finally, with the
     * flag on, the transaction succeeds.
     */
    public void testNonUniqueOrderItems() throws BizViolation {
        Long testKey = getTestKey(28);
        String[] ctrIds = {getCtrId(testKey, 1)};

        clearTransactionsAndUnits(testKey, ctrIds);

        try {
            startHibernateWithUser(getUserContext());
            LineOperator line = LineOperator.findOrCreateLineOperator("NONU");
            Long lineGkey = line.getBzuGkey();
            line.setFieldValue(ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE, true);
            Booking bkg = createBooking(testKey, line);
            Long eqoGkey = bkg.getEqboGkey();
            // This removes any order items the booking was created with, so only the two items
            // added below exist. The collection may be null.
            if (bkg.getEqboOrderItems() != null) {
                for (EquipmentOrderItem eqoi : bkg.getEqboOrderItems()) {
                    Roastery.getHibernateApi().delete(eqoi);
                }
                bkg.getEqboOrderItems().clear();
            }
            endHibernate();

            //add two EQOI with the same type but different OOG front values.
            startHibernateWithUser(getUserContext());

            // The booking is reloaded by key because the earlier instance belongs to the ended
            // session.
            Booking bkg1 = (Booking) Roastery.getHibernateApi().load(Booking.class, eqoGkey);

            // The two items differ only in the OOG front value, 124 and 125.
            EquipmentOrderItem eqoi1 = EquipmentOrderItem.createOrderItem(bkg1, Long.valueOf(1), EquipType.findOrCreateEquipType("22P1"));
            eqoi1.setEqoiIsOog(Boolean.TRUE);
            eqoi1.setFieldValue(OrdersField.EQOI_OOG_FRONT_CM, 124L);

            EquipmentOrderItem eqoi2 = EquipmentOrderItem.createOrderItem(bkg1, Long.valueOf(1), EquipType.findOrCreateEquipType("22P1"));
            eqoi2.setEqoiIsOog(Boolean.TRUE);
            eqoi2.setFieldValue(OrdersField.EQOI_OOG_FRONT_CM, 125L);


            endHibernate();

            //create truck visit
            String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

            assertEquals("gate-response", eResponse.getName());

            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);

            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            //submit-transaction
            Element eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction"), null);
            assertHasMessage(eTransaction, RoadPropertyKeys.GATE__ORDER_ITEM_SEQUENCE_REQUIRED, MessageLevel.SEVERE);

            //set order item sequence
            startHibernateWithUser(getUserContext());
            Booking bkg2 = (Booking) Roastery.getHibernateApi().load(Booking.class, eqoGkey);
            // Numbering starts at 1 and follows the collection's iteration order, so two items get
            // 1 and 2.
            long seqNbr = 1;
            for (EquipmentOrderItem eqoi : bkg2.getEqboOrderItems()) {
                eqoi.setFieldValue(OrdersField.EQOI_SEQ_NBR, Long.valueOf(seqNbr++));
            }
            endHibernate();
            sleep(60);

            eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction"), null);
            // With sequence numbers present, the remaining mismatch is the OOG front, 124 against
            // 125, which is reported as order item differences.
            assertHasMessage(eTransaction, RoadPropertyKeys.GATE__ORDER_ITEM_DIFFERENCES, MessageLevel.SEVERE);


            //set OOG value on order item - now they are almost all same
            startHibernateWithUser(getUserContext());

            Booking bkg3 = (Booking) Roastery.getHibernateApi().load(Booking.class, eqoGkey);

            // Setting both fronts to 125 removes the only difference between the two items.
            // Turning the line's not-unique flag off then makes the duplicates fail as not unique.
            for (EquipmentOrderItem eqoi : bkg3.getEqboOrderItems()) {
                eqoi.setFieldValue(OrdersField.EQOI_OOG_FRONT_CM, 125L);
            }

            LineOperator line1 = (LineOperator) Roastery.getHibernateApi().load(LineOperator.class, lineGkey);
            line1.setFieldValue(ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE, false);

            endHibernate();
            sleep(60);


            eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction"), null);

            assertHasMessage(eTransaction, RoadPropertyKeys.GATE__ORDER_ITEM_NOT_UNIQUE, MessageLevel.SEVERE);

            startHibernateWithUser(getUserContext());

            LineOperator line2 = (LineOperator) Roastery.getHibernateApi().load(LineOperator.class, lineGkey);
            // With the flag back on and the items identical, the transaction is expected to pass
            // without trouble.
            line2.setFieldValue(ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE, true);

            endHibernate();
            eTransaction = submitTransaction(getMessageXml(testKey, "submit-transaction"), null);

        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }


    /**
     * Hazards variant of the non-unique case. Both items share the type and identical hazard
     * items, so after sequencing the submit is expected to pass, with no differences message.
     */
    public void testNonUniqueOrderItemsHazardsOK() throws BizViolation {
        Long testKey = getTestKey(29);
        String[] ctrIds = {getCtrId(testKey, 1)};

        clearTransactionsAndUnits(testKey, ctrIds);

        try {
            // These are declared outside the sessions so the keys carry across them. Entities from
            // an ended session are never reused; they are always reloaded by key.
            Long eqoGkey = null;
            Long eqoi1Gkey = null;
            Long eqoi2Gkey = null;
            Long eqoi1HazGkey = null;
            Long eqoi2HazGkey = null;

            startHibernateWithUser(getUserContext());

            LineOperator line = LineOperator.findOrCreateLineOperator("NONU");
            line.getBzuGkey();
            line.setFieldValue(ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE, true);
            Booking bkg = createBooking(testKey, line);
            eqoGkey = bkg.getEqboGkey();
            if (bkg.getEqboOrderItems() != null) {
                for (EquipmentOrderItem eqoi : bkg.getEqboOrderItems()) {
                    Roastery.getHibernateApi().delete(eqoi);
                }
                bkg.getEqboOrderItems().clear();
            }
            endHibernate();

            //--------------------------------------------------------
            // add the first EQOI with two hazard items
            //--------------------------------------------------------
            startHibernateWithUser(getUserContext());

            Booking bkg1 = (Booking) Roastery.getHibernateApi().load(Booking.class, eqoGkey);

            // The hazards entity is attached and its keys captured in one session. The hazard
            // items are added in the next session to the reloaded item.
            EquipmentOrderItem eqoi1 = EquipmentOrderItem.createOrderItem(bkg1, Long.valueOf(1L), EquipType.findOrCreateEquipType("2200"));
            eqoi1.attachHazards(Hazards.createHazardsEntity());
            eqoi1Gkey = eqoi1.getEqboiGkey();
            eqoi1HazGkey = eqoi1.getEqoiHazards().getHzrdGkey();
            endHibernate();

            startHibernateWithUser(getUserContext());

            EquipmentOrderItem eqoi11 = (EquipmentOrderItem) Roastery.getHibernateApi().load(EquipmentOrderItem.class, eqoi1Gkey);
            HazardItem hazitm1 = HazardItem.createHazardItemEntity(eqoi11.getEqoiHazards(), ImdgClass.IMDG_11, "1100");
            HazardItem hazitm2 = HazardItem.createHazardItemEntity(eqoi11.getEqoiHazards(), ImdgClass.IMDG_22, "2201");
            eqoi11.getEqoiHazards().addHazardItem(hazitm1);
            eqoi11.getEqoiHazards().addHazardItem(hazitm2);


            endHibernate();

            startHibernateWithUser(getUserContext());

            // The hazard counts are re-read in a fresh session here, after the visit is created
            // and after sequencing. This confirms that none of those steps adds or drops hazard
            // items.
            Hazards hazEqoi1 = (Hazards) Roastery.getHibernateApi().load(Hazards.class, eqoi1HazGkey);
            assertEquals("# hazard items - eqoi#1", 2, hazEqoi1.getHzrdItems().size());

            endHibernate();

            //--------------------------------------------------------
            // add the second EQOI with the same type and hazard items
            //--------------------------------------------------------
            startHibernateWithUser(getUserContext());

            Booking bkg2 = (Booking) Roastery.getHibernateApi().load(Booking.class, eqoGkey);

            EquipmentOrderItem eqoi2 = EquipmentOrderItem.createOrderItem(bkg2, Long.valueOf(1L), EquipType.findOrCreateEquipType("2200"));
            eqoi2.attachHazards(Hazards.createHazardsEntity());
            eqoi2Gkey = eqoi2.getEqboiGkey();
            eqoi2HazGkey = eqoi2.getEqoiHazards().getHzrdGkey();
            endHibernate();

            startHibernateWithUser(getUserContext());

            EquipmentOrderItem eqoi21 = (EquipmentOrderItem) Roastery.getHibernateApi().load(EquipmentOrderItem.class, eqoi2Gkey);
            HazardItem hazitm11 = HazardItem.createHazardItemEntity(eqoi21.getEqoiHazards(), ImdgClass.IMDG_11, "1100");
            HazardItem hazitm21 = HazardItem.createHazardItemEntity(eqoi21.getEqoiHazards(), ImdgClass.IMDG_22, "2201");
            eqoi21.getEqoiHazards().addHazardItem(hazitm11);
            eqoi21.getEqoiHazards().addHazardItem(hazitm21);

            endHibernate();

            startHibernateWithUser(getUserContext());
            Hazards hazEqoi2 = (Hazards) Roastery.getHibernateApi().load(Hazards.class, eqoi2HazGkey);
            assertEquals("# hazard items - eqoi#2", 2, hazEqoi2.getHzrdItems().size());
            endHibernate();

            //----------------------------------------------------
            // create truck visit
            //----------------------------------------------------
            String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

            assertEquals("gate-response", eResponse.getName());

            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);

            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            startHibernateWithUser(getUserContext());

            Hazards hazEqoi11 = (Hazards) Roastery.getHibernateApi().load(Hazards.class, eqoi1HazGkey);
            Hazards hazEqoi21 = (Hazards) Roastery.getHibernateApi().load(Hazards.class, eqoi2HazGkey);
            assertEquals("# hazard items - eqoi#1", 2, hazEqoi11.getHzrdItems().size());
            assertEquals("# hazard items - eqoi#2", 2, hazEqoi21.getHzrdItems().size());
            endHibernate();
            //----------------------------------------------------
            // submit-transaction
            //----------------------------------------------------
            Element eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction"), null);
            assertHasMessage(eTransaction, RoadPropertyKeys.GATE__ORDER_ITEM_SEQUENCE_REQUIRED, MessageLevel.SEVERE);

            //----------------------------------------------------
            // set order item sequence
            //----------------------------------------------------
            startHibernateWithUser(getUserContext());
            Booking bkg3 = (Booking) Roastery.getHibernateApi().load(Booking.class, eqoGkey);
            long seqNbr = 1;
            for (EquipmentOrderItem eqoi : bkg3.getEqboOrderItems()) {
                eqoi.setFieldValue(OrdersField.EQOI_SEQ_NBR, Long.valueOf(seqNbr++));
            }
            endHibernate();

            //----------------------------------------------------
            // double-check hazards
            //----------------------------------------------------
            startHibernateWithUser(getUserContext());

            Hazards hazEqoi12 = (Hazards) Roastery.getHibernateApi().load(Hazards.class, eqoi1HazGkey);
            Hazards hazEqoi22 = (Hazards) Roastery.getHibernateApi().load(Hazards.class, eqoi2HazGkey);
            assertEquals("# hazard items - eqoi#1", 2, hazEqoi12.getHzrdItems().size());
            assertEquals("# hazard items - eqoi#2", 2, hazEqoi22.getHzrdItems().size());
            endHibernate();


            //----------------------------------------------------
            // submit-transaction
            //----------------------------------------------------
            eTransaction = submitTransaction(getMessageXml(testKey, "submit-transaction"), null);

        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

}
