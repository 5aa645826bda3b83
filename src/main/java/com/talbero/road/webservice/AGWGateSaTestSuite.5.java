package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import java.util.HashMap;
import java.util.Map;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Gate web service tests. They set up containers, units, bookings and truck visits,
 * submit transactions over the web service, then check the responses and the resulting records.
 */
public class AGWGateSaTestSuite extends BaseGateWebservice2TestCase {

    /*
     * Submit 40' and 20' transactions on one truck visit and cancel those that
     * go to trouble.
     */
    public void testTruckPositions40() throws BizViolation {
        Long testKey = getTestKey(18);
        String testId = String.valueOf(testKey);
        // The same id appears at indexes 2 and 3, so the loop below handles that container twice:
        // on the second pass the unit made on the first pass is found active and purged, then
        // created again.
        String ctrIds[] = new String[] {getCtrId(testKey, 1), getCtrId(testKey, 2), getCtrId(testKey, 3), getCtrId(testKey, 3), getCtrId(testKey, 4)};

        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        clearChassisProfiles();

        int i = 0;
        for (String ctrId : ctrIds) {
            Unit unit = findActiveUnit(ctrId);
            if (unit != null) {
                // Purges any active unit left from an earlier run so a new yard-born unit can be
                // created for the same container.
                unit.purge();
            }
            Container ctr;
            // Post-increment makes only the first two entries (i = 0 and 1) use equipment type
            // "4200". Every later entry uses "2200".
            if (i++ < 2) {
                ctr = findOrCreateTestContainer(ctrId, "4200");
            } else {
                ctr = findOrCreateTestContainer(ctrId, "2200");
            }
            UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
            UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr,
                testId
                , "AGWGateSaTestSuite.testTruckPositions40");
            unit = ufv.getUfvUnit();
            unit.updateCategory(UnitCategoryEnum.STORAGE); 
            unit.updateFreightKind(FreightKindEnum.MTY);
        }
        // Ends the session so the units created above are persisted before the web service is
        // invoked.
        endHibernate();

        // Step 1: create-truck-visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        final Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        final Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        final Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        final Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);
        // Each transaction expected to go to trouble is cancelled in its own session before the
        // next one is submitted. Only the 40F transaction is left uncancelled on the visit.
        Long tranGkey1 = getTranGkey(submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction:40A"),
                null));
            startHibernateWithUser(getUserContext());
            TruckTransaction tran1 = TruckTransaction.loadByGkey(tranGkey1);
            tran1.cancelTransaction();
        endHibernate();
        // Submitted through the non-trouble path. Its key is not kept because this transaction is
        // never cancelled.
        submitTransaction(getMessageXml(testKey, "submit-transaction:40F"),null);
        final Long tranGkey = getTranGkey(submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction:20A"),
            null));
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = TruckTransaction.loadByGkey(tranGkey);
        tran.cancelTransaction();
        endHibernate();
        final Long tranGkey2 = getTranGkey(submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction:20M"),
            null));
        startHibernateWithUser(getUserContext());
        TruckTransaction tran2 = TruckTransaction.loadByGkey(tranGkey2);
        tran2.cancelTransaction();
        endHibernate();
        final Long tranGkey3 = getTranGkey(submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction:20F"),
            null));
        startHibernateWithUser(getUserContext());
        TruckTransaction tran3 = TruckTransaction.loadByGkey(tranGkey3);
        tran3.cancelTransaction();

        endHibernate();
    }

    /*
     * Submit two transactions on one truck visit, skip the documentation stages and make
     * sure both transactions go to trouble at the inspection stage.
     */
    public void test2TransactionTrouble() throws BizViolation {
        Long testKey = getTestKey(21);
        String testId = String.valueOf(testKey);
        String ctrIds[] = new String[] {getCtrId(testKey, 1), getCtrId(testKey, 2)};

        // Step 0: clear the test key
        clearTransactionsAndUnits(testKey, ctrIds);

        // Cleanup sits in finally, so a failed assertion still removes the transactions and units
        // for this key.
        try {

            // Step 0.5: create the operator and the 2 units and the order
            startHibernateWithUser(getUserContext());

            LineOperator line = LineOperator.findOrCreateLineOperator("L" + testId);
            for (String ctrId : ctrIds) {
                try {
                    Container ctr = findOrCreateTestContainer(ctrId, "2200");
                    UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
                    UnitFacilityVisit ufv = umgr.createContainerizedUnit(
                        "AGWGateSaTestSuite.test2TransactionTrouble", ContextHelper.getThreadFacility(),
                        CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                        CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                        ctr,
                        "", "", line);
                    Unit unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.EXPORT); 
                    unit.updateFreightKind(FreightKindEnum.FCL);
                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }
            }
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
            EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
            endHibernate();
    
            // Step 1: create-truck-visit
            String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            final Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            final Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            final Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            final Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = (TruckVisitDetails)Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
            assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
            endHibernate();
    
            // Step 2: add two data transactions
            final Long tranGkey1 = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));
            final Long tranGkey2 = submitTransaction(getMessageXml(testKey, "submit-transaction#2"));
            
            // Step 3: make the stage complete
            stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));
            // Skips the documentation stages so the next stage-done message goes to inspection.
            skipDocumentationStages(tvGkey);
            
            startHibernateWithUser(getUserContext());
            
            RoadInspection inspection1 = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0);
            inspection1.setFieldValue(RoadField.INSP_EQTYP_ID, "2200");
            inspection1.setFieldValue(RoadField.INSP_OOG_BACK, 150d);
            inspection1.setFieldValue(RoadField.INSP_SEAL_NBR1, "seal nbr 1");
    
            RoadInspection inspection2 = RoadInspection.findOrCreateRecentInspection(ctrIds[1], null, 0);
            inspection2.setFieldValue(RoadField.INSP_EQTYP_ID, "2200");
            inspection2.setFieldValue(RoadField.INSP_OOG_BACK, 150d);
            inspection2.setFieldValue(RoadField.INSP_SEAL_NBR1, "seal nbr 1");
            
            endHibernate();       
            // Inspection is expected to end in trouble. Each transaction's status is then checked
            // separately below.
            stageDoneTrouble(getMessageXml(testKey, "stage-done@inspection"));
            
            startHibernateWithUser(getUserContext());
            TruckTransaction tran1 = TruckTransaction.findTruckTransactionByGkey(tranGkey1);
            assertEquals(ctrIds[0] + " status", TranStatusEnum.TROUBLE, tran1.getTranStatus());
            
            TruckTransaction tran2 = TruckTransaction.findTruckTransactionByGkey(tranGkey2);
            assertEquals(ctrIds[1] + " status", TranStatusEnum.TROUBLE, tran2.getTranStatus());
            endHibernate();
            
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     * Moves the truck visit and its active transactions past the documentation stages straight to
     * "inspection". Transactions are changed only when the visit itself is at a documentation
     * stage; otherwise nothing is touched. Runs in its own session, committed by endHibernate
     * before the caller sends the next stage-done.
     */
    private void skipDocumentationStages(Long inTvGkey) {
        startHibernateWithUser(getUserContext());
        TruckVisitDetails tvdtls = (TruckVisitDetails)Roastery.getHibernateApi().get(TruckVisitDetails.class, inTvGkey);
        if (isDocumentationStage(tvdtls.getTvdtlsNextStageId())) {
            tvdtls.setTvdtlsNextStageId("inspection");
            for (TruckTransaction tran : tvdtls.getActiveTransactions()) {
                if (isDocumentationStage(tran.getTranNextStageId())) {
                    tran.setTranNextStageId("inspection");
                }
            }
        }
        endHibernate();
    }

    /**
     * Only these two stage ids count as documentation stages. A null id returns false because
     * equals is called on the literal.
     */
    private boolean isDocumentationStage(String inStageId) {
        return "customs".equals(inStageId) || "DPWACD".equals(inStageId); 
    }
    
    /*
     * Make sure the submitted transactions update the truck, driver and trucking company
     * details of the truck visit.
     */
    public void testTruckDetailsUpdate() throws BizViolation {
        Long testKey = getTestKey(22);
        String testId = String.valueOf(testKey);
        final String ctrIds[] = new String[] {getCtrId(testKey, 1), getCtrId(testKey, 2)}; 
        // A final copy, so the anonymous callback below can capture the key.
        final Long testKey2 = testKey;
        
        // Step 0: clear the test key
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                clearExistingTruckVisit(testKey2);
                clearExistingTransactions(testKey2);
                // Creates the trucking company whose id "BOB-<key>" the final assertion expects on
                // the truck visit.
                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey2);
                for (String ctrId : ctrIds) {
                    Unit unit = findActiveUnit(ctrId);
                    if (unit != null) {
                        unit.purge();
                    }
                    
                    try {
                        Container ctr = findOrCreateTestContainer(ctrId, "2200");
                        UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
                        LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                        UnitFacilityVisit ufv = umgr.createContainerizedUnit(
                            "AGWGateSaTestSuite.test2TransactionTrouble", ContextHelper.getThreadFacility(),
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                            CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                            ctr,
                            "", "", mol);
                        unit = ufv.getUfvUnit();
                        unit.updateCategory(UnitCategoryEnum.EXPORT);
                        unit.updateFreightKind(FreightKindEnum.FCL);
                    } catch (BizViolation bve) {
                        // doInTransaction cannot throw the checked BizViolation, so it is wrapped
                        // in the unchecked BizFailure.
                        throw BizFailure.wrap(bve);
                    }
                }
                EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                Booking bkg = createBooking(testKey2, LineOperator.findOrCreateLineOperator("MOL"));
                EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);                
            }
        };
        
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);
        
        // Step 1: create truck visit
        final String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        final Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        final Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        final Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        final Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        startHibernateWithUser(getUserContext());
        TruckVisitDetails tvdtls = (TruckVisitDetails)Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
        assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
        endHibernate();
        
        // Step 2: add two data transactions
        submitTransaction(getMessageXml(testKey, "submit-transaction#1"));
        submitTransaction(getMessageXml(testKey, "submit-transaction#2"));
        
        // Step 3: check fields
        startHibernateWithUser(getUserContext());
        // Hibernate load, unlike get, returns a proxy and fails only when a field is read if the
        // row is missing.
        TruckVisitDetails tvdtls1 = 
                (TruckVisitDetails)Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
        // These values must come from the submitted transactions. The visit was created before
        // them, so a match shows the submissions updated it.
        assertEquals("truck license", "T622", tvdtls1.getTvdtlsTruckLicenseNbr());
        assertEquals("driver license", "D622", tvdtls1.getTvdtlsDriverLicenseNbr());
        assertEquals("trucking company", "BOB-" + testKey, tvdtls1.getTvdtlsTrkCompany().getBzuId());
        endHibernate();
    }

    /*
     * When no order can be found, make sure the failure information for the transactions says that
     * what is wrong with it. 
     */
    public void testDOFNoOrder() throws BizViolation {
        Long testKey = getTestKey(23);
        String testId = String.valueOf(testKey);
        final String ctrIds[] = new String[] {getCtrId(testKey, 1), getCtrId(testKey, 2)}; 
        final Long testKey2 = testKey;
        
        // Step 0: clear the test key
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                clearExistingTruckVisit(testKey2);
                clearExistingTransactions(testKey2);
                // No booking or order is created here, so the transaction submitted below cannot
                // find an order.
                for (String ctrId : ctrIds) {
                    Unit unit = findActiveUnit(ctrId);
                    if (unit != null) {
                        unit.purge();
                    }
                }
            }
        };
        
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);
        
        // Step 1: create-truck-visit
        final String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        final Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        final Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        final Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        final Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);
        
        startHibernateWithUser(getUserContext());
        TruckVisitDetails tvdtls = (TruckVisitDetails)Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
        assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
        endHibernate();
        
        // Step 2: add a data transaction
        Element eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction#1"), null);
        // The only message expected is the severe order-not-found one, and it routes the
        // transaction to the trouble desk.
        assertAttributeEquals(eTransaction, "action", "TROUBLE_DESK");
        assertHasMessage(eTransaction, RoadPropertyKeys.GATE__ORDER_NOT_FOUND, MessageLevel.SEVERE);
        assertMessageCount(eTransaction, 1);
    }
    
    
    /*
     * One booking contains both oog and non-oog order items. A transaction should be
     * interpreted as oog for an oog equipment and not for a non-oog equipment.
     */
    public void testPartOog() throws BizViolation {
        Long testKey = getTestKey(24);
        String testId = String.valueOf(testKey);
        String[] ctrIds = new String[] {getCtrId(testKey, 1), getCtrId(testKey, 2)};
        
        // Clears leftovers from a previous run before the booking is created.
        clearTransactionsAndUnits(testKey, ctrIds);

        // Step 0.5: create the booking and its order items
        startHibernateWithUser(getUserContext());
        Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
        // One booking carries two items of 100 each: 22P1 is flagged oog and 22R1 is not. Each
        // submitted transaction must pick up the flag of the item matching its own type.
        EquipmentOrderItem eqoiOog = EquipmentOrderItem.findOrCreateOrderItem(bkg, 100L, EquipType.findOrCreateEquipType("22P1"));
        EquipmentOrderItem eqoiNonOog = EquipmentOrderItem.findOrCreateOrderItem(bkg, 100L, EquipType.findOrCreateEquipType("22R1"));
        eqoiOog.setEqoiIsOog(true);
        eqoiNonOog.setEqoiIsOog(false);
        endHibernate();

        try {
            // Step 1: create-truck-visit
            String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            final Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            final Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            final Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            final Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);
    
            // Step 2: submit the oog and non-oog transactions
            Element eTransactionOog = submitTransaction(getMessageXml(testKey, "submit-transaction#oog"), null);
            Element eTransactionNonOog = submitTransaction(getMessageXml(testKey, "submit-transaction#non-oog"), null);
            
            // Step 3: check whether the transactions are oog or not
            Namespace ns = eTransactionOog.getNamespace();
            // JDOM getChild returns null when the child is absent, so a response without documents
            // fails here with a NullPointerException, not an assertion message.
            Element eDocumentOog = eTransactionOog.getChild("documents", ns).getChild("document", ns);
            Element eTicketOog = getDocumentContent(eDocumentOog);
            // Boolean.valueOf(String) yields true only for "true" in any case. Missing text, an
            // empty string or any other word all read as false.
            Boolean oogIsOog = Boolean.valueOf(getTicketTransaction(eTicketOog).getChild("tranIsOog", ns).getText());
            assertTrue("OOG is false for 22P1 OOG", oogIsOog);
    
            Element eDocumentNonOog = eTransactionNonOog.getChild("documents", ns).getChild("document", ns);
            Element eTicketNonOog = getDocumentContent(eDocumentNonOog);
            Boolean nonoogIsOog = Boolean.valueOf(getTicketTransaction(eTicketNonOog).getChild("tranIsOog", ns).getText());
            assertFalse("OOG is true for 22R1 non-OOG", nonoogIsOog);
            
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }
    
    /**
     * Three transactions share one truck visit. At inspection the second container is bundled with
     * the first and the third, and the inspection stage is expected to complete without trouble.
     */
    public void testBundledAtInspection() throws BizViolation {
        Long testKey = getTestKey(25);
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 3);

        clearTransactionsAndUnits(testKey, ctrIds);

        try {
            // Step 0.5: create the booking
            startHibernateWithUser(getUserContext());
            createBookingForEquipmentType(testKey, "22P1");
            endHibernate();
            
            // Step 1: create a truck visit
            Long tvGkey = createTruckVisit(testKey);
    
            // Step 2: submit the 3 transactions
            submitTransaction(getMessageXml(testKey, "submit-transaction#1"));
            submitTransaction(getMessageXml(testKey, "submit-transaction#2"));
            submitTransaction(getMessageXml(testKey, "submit-transaction#3")); 
                    
            // Step 3: make the stage complete
            stageDoneOK(getMessageXml(testKey, "stage-done#pregate"));
            // Skips the documentation stages so the inspection data set below is what the next
            // stage-done processes.
            skipDocumentationStages(tvGkey);
            
            startHibernateWithUser(getUserContext());
            
            RoadInspection inspection1 = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0);
            inspection1.setFieldValue(RoadField.INSP_SEAL_NBR1, testId + "1");
            inspection1.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 3);
    
            RoadInspection inspection2 = RoadInspection.findOrCreateRecentInspection(ctrIds[1], null, 0);
            inspection2.setFieldValue(RoadField.INSP_SEAL_NBR1, testId + "2");
            inspection2.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 3);
            // Keys are the ids of the containers bundled with the second one, here the first and
            // the third. The values are left null.
            Map<String, ValueHolder[]> bundles = new HashMap<String, ValueHolder[]>();
            bundles.put(ctrIds[0], null);
            bundles.put(ctrIds[2], null);
            // The bundle is recorded only on the second container's inspection. The first and
            // third inspections carry no bundle entry.
            inspection2.setFieldValue(RoadField.INSP_BUNDLES, bundles);

            RoadInspection inspection3 = RoadInspection.findOrCreateRecentInspection(ctrIds[2], null, 0);
            inspection3.setFieldValue(RoadField.INSP_SEAL_NBR1, testId + "3");
            
            endHibernate();       
            stageDoneOK(getMessageXml(testKey, "stage-done#inspection"));
            
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }
    

}
