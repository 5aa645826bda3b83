package com.talbero.road.webservice;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.jdom.Element;

public class MAHERGateSaTestSuite extends BaseGateWebservice2TestCase {

	/**
     * Checks that a new chassis gets the given chassis operator as its operator and owner
     */
    public void testCreateNewChassisWithSpecifiedChsOperator() throws BizViolation {
        final Long testKey = 524L;

        final String ctrId = getCtrId(testKey, 1);
        final String lineId = "MAH" + testKey;
        final String chsId = "CHSUM" + testKey;
        final String chsOperator = "MAO" + testKey;

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany.findOrCreateTruckingCompany("TC" + testKey);
                
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);

                Unit unit1 = findActiveUnit(ctrId);
                if (unit1 != null) {
                    unit1.purge();
                }

                Equipment eq = Equipment.findEquipment(chsId);
                if (eq != null) {
                	eq.purge();
                }
                
                LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
                
                LineOperator.findOrCreateLineOperator(chsOperator);
                
                EquipType  type2200  = EquipType.findOrCreateEquipType("2200");
                
                Booking bkg = createBooking(testKey, line);
                EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
            }
        };
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        // Create truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // Submit transaction
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));
        
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction)
                Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        assertEquals("tran-status", "OK", tran.getTranStatus().getName());
        Unit unit = tran.getTranUnit();
        UnitEquipment chsEq = unit.getUnitCarriageUe();
        assertNotNull(chsEq);
        Equipment eq = chsEq.getUeEquipment();
        assertNotNull(eq);
        assertNotNull(eq.getEquipmentOperator());
        assertEquals(chsOperator, eq.getEquipmentOperator().getBzuId());
        assertNotNull(eq.getEquipmentOwner());
        assertEquals(chsOperator, eq.getEquipmentOwner().getBzuId());
        endHibernate();
    }

    /**
     * Checks that a new chassis gets the transaction's line as its operator and owner
     */
    public void testCreateNewChassisWithTranLine() throws BizViolation {
        final Long testKey = 525L;

        final String ctrId = getCtrId(testKey, 1);
        final String lineId = "MAH" + testKey;
        final String chsId = "CHSUM" + testKey;

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany.findOrCreateTruckingCompany("TC" + testKey);
                
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);

                Unit unit1 = findActiveUnit(ctrId);
                if (unit1 != null) {
                    unit1.purge();
                }

                Equipment eq = Equipment.findEquipment(chsId);
                if (eq != null) {
                	eq.purge();
                }
                
                LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
                
                EquipType  type2200  = EquipType.findOrCreateEquipType("2200");
                
                Booking bkg = createBooking(testKey, line);
                EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
            }
        };
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        // Create truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // Submit transaction
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));
        
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction)
                Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        assertEquals("tran-status", "OK", tran.getTranStatus().getName());
        Unit unit = tran.getTranUnit();
        UnitEquipment chsEq = unit.getUnitCarriageUe();
        assertNotNull(chsEq);
        Equipment eq = chsEq.getUeEquipment();
        assertNotNull(eq);
        assertNotNull(eq.getEquipmentOperator());
        assertEquals(lineId, eq.getEquipmentOperator().getBzuId());
        assertNotNull(eq.getEquipmentOwner());
        assertEquals(lineId, eq.getEquipmentOwner().getBzuId());
        endHibernate();
    }

    /**
     * Checks that a new chassis gets the given chassis owner as its operator and owner
     */
    public void testCreateNewChassisWithSpecifiedChsOwner() throws BizViolation {
        final Long testKey = 526L;

        final String ctrId = getCtrId(testKey, 1);
        final String lineId = "MAH" + testKey;
        final String chsId = "CHSUM" + testKey;
        final String chsOwner = "MAO" + testKey;

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany.findOrCreateTruckingCompany("TC" + testKey);
                
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);

                Unit unit1 = findActiveUnit(ctrId);
                if (unit1 != null) {
                    unit1.purge();
                }

                Equipment eq = Equipment.findEquipment(chsId);
                if (eq != null) {
                	eq.purge();
                }
                
                LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
                
                LineOperator.findOrCreateLineOperator(chsOwner);
                
                EquipType  type2200  = EquipType.findOrCreateEquipType("2200");
                
                Booking bkg = createBooking(testKey, line);
                EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
            }
        };
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        // Create truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // Submit transaction
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));
        
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction)
                Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        assertEquals("tran-status", "OK", tran.getTranStatus().getName());
        Unit unit = tran.getTranUnit();
        UnitEquipment chsEq = unit.getUnitCarriageUe();
        assertNotNull(chsEq);
        Equipment eq = chsEq.getUeEquipment();
        assertNotNull(eq);
        assertNotNull(eq.getEquipmentOperator());
        assertEquals(chsOwner, eq.getEquipmentOperator().getBzuId());
        assertNotNull(eq.getEquipmentOwner());
        assertEquals(chsOwner, eq.getEquipmentOwner().getBzuId());
        endHibernate();
    }

    

    /**
     * Tests response with documents only
     */
    public void testDocumentsOnlyResponse() throws BizViolation {
        final Long testKey = 527L;
        String.valueOf(testKey);

        final String[] ctrIds = getCtrIds(testKey, 2);

        clearTransactionsAndUnits(testKey, ctrIds);

        try {
            startHibernateWithUser(getUserContext());
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), 
                    RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT, 
                    "TRUCK_VISIT", ArgoScope.OPERATOR, ContextHelper.getThreadOperatorKey());
            endHibernate();

            startHibernateWithUser(getUserContext());
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("TC" + testKey);
            trkc.setBzuName("Trucking Co " + testKey);
            LineOperator line = LineOperator.findOrCreateLineOperator("line" + testKey);
            line.setFieldValue(ArgoRefField.BZU_NAME, "ctr operator " + testKey);
            Container ctr = findOrCreateTestContainer(ctrIds[0], "2200");
            ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());
            endHibernate();

            // Create truck visit
            Long tvGkey = createTruckVisit(testKey);

            // Submit transactions
            Long tranGkey1 = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));
            
            Long tranGkey2 = submitTransaction(getMessageXml(testKey, "submit-transaction#2"));

            // Complete Stage OK
            stageDoneOK(getMessageXml(testKey, "stage-done@IngateInsp"));
            
            // Submit transactions at ingate
            submitTransaction(getMessageXml(testKey, "submit-transaction#1@Ingate"), tranGkey1);
            
            submitTransaction(getMessageXml(testKey, "submit-transaction#2@Ingate"), tranGkey2);

            // Invoke list-transactions
            Element eTranList = callWS("list-transactions", 
                    getMessageXml(testKey, "list-transactions#1").
                            replace("%tranGkey%", String.valueOf(tranGkey1)));
            Element eTruckVisits = eTranList.getChild("truck-visits");
            assertNotNull("truck-visits", eTruckVisits);
            List<Element> truckVisitList = eTruckVisits.getChildren();
            assertEquals("# of truck visits", 1, truckVisitList.size());
            Element eTruckVisit = truckVisitList.get(0);
            Map<String, String> truckVisitAttributeMap = getAttributeMap(eTruckVisit);
            assertEquals("# of <truck-visit> attributes", 2, truckVisitAttributeMap.size());
            assertTrue("attribute tv-key missing", truckVisitAttributeMap.containsKey("tv-key"));
            assertTrue("attribute gos-tv-key missing", truckVisitAttributeMap.containsKey("gos-tv-key"));
            assertEquals("# of truck-visit sub-elements", 1, eTruckVisit.getChildren().size());
            Element eTruckTransactions = eTruckVisit.getChild("truck-transactions");
            List<Element> truckTransactions = eTruckTransactions.getChildren();
            assertEquals("# of transactions", 1, truckTransactions.size());
            Element eTruckTransaction = truckTransactions.get(0);
            assertNotNull("<truck-transaction>", eTruckTransaction);
            Map<String, String> tranAttributeMap = getAttributeMap(eTruckTransaction);
            assertEquals("# of <truck-visit> attributes", 4, tranAttributeMap.size());
            assertTrue("attribute tran-nbr missing", tranAttributeMap.containsKey("tran-nbr"));
            List<Element> tranChildren = eTruckTransaction.getChildren();
            assertEquals("# of transaction sub-elements", 1, tranChildren.size());
            Element eDocuments = eTruckTransaction.getChild("documents");
            assertNotNull("<documents>", eDocuments);
            List<Element> docsChildren = eDocuments.getChildren();
            assertEquals("# of documents sub-elements", 1, docsChildren.size());
            Element eDocument = eDocuments.getChild("document");
            assertNotNull("<document>", eDocument);
            List<Element> docChildren = eDocument.getChildren();
            assertEquals("# of document sub-elements", 1, docChildren.size());
            Element eContent = eDocument.getChild("content");
            assertNotNull("<content>", eContent);

            Element eTranList1 = callWS("list-transactions", getMessageXml(testKey, "list-transactions#2"));
            Element eTruckVisits1 = eTranList1.getChild("truck-visits");
            assertNotNull("truck-visits", eTruckVisits1);
            List<Element> truckVisitList1 = eTruckVisits1.getChildren();
            Element eThisTruckVisit = null;
            for (Iterator<Element> itr = truckVisitList1.iterator(); itr.hasNext() && eThisTruckVisit == null; ) {
                Element eTruckVisit1 = itr.next();
                if (String.valueOf(tvGkey).equals(eTruckVisit1.getAttributeValue("tv-key"))) {
                    eThisTruckVisit = eTruckVisit1;
                }
            }
            Element eTruckTransactions1 = eThisTruckVisit.getChild("truck-transactions");
            List<Element> truckTransactions1 = eTruckTransactions1.getChildren();
            assertEquals("# of transactions", 2, truckTransactions1.size());

            startHibernateWithUser(getUserContext());
            TruckTransaction tran = (TruckTransaction)
                    Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey2);    
            tran.setTranCreated(new Date(0));
            endHibernate();

            Element eTranList2 = callWS("list-transactions", getMessageXml(testKey, "list-transactions#2"));
            Element eTruckVisits2 = eTranList2.getChild("truck-visits");
            assertNotNull("truck-visits", eTruckVisits2);
            List<Element> truckVisitList2 = eTruckVisits2.getChildren();
            Element eThisTruckVisit1 = null;
            for (Iterator<Element> itr = truckVisitList2.iterator(); itr.hasNext() && eThisTruckVisit1 == null; ) {
                Element eTruckVisit1 = itr.next();
                if (String.valueOf(tvGkey).equals(eTruckVisit1.getAttributeValue("tv-key"))) {
                    eThisTruckVisit1 = eTruckVisit1;
                }
            }
            Element eTruckTransactions2 = eThisTruckVisit1.getChild("truck-transactions");
            List<Element> truckTransactions2 = eTruckTransactions2.getChildren();
            assertEquals("# of transactions", 1, truckTransactions2.size());

            Element eTranList3 = callWS("list-transactions", getMessageXml(testKey, "list-transactions#3"));
            Element eTruckVisits3 = eTranList3.getChild("truck-visits");
            assertNotNull("truck-visits", eTruckVisits3);
            List<Element> truckVisitList3 = eTruckVisits3.getChildren();
            Element eThisTruckVisit2 = null;
            for (Iterator<Element> itr = truckVisitList3.iterator(); itr.hasNext() && eThisTruckVisit2 == null; ) {
                Element eTruckVisit1 = itr.next();
                if (String.valueOf(tvGkey).equals(eTruckVisit1.getAttributeValue("tv-key"))) {
                    eThisTruckVisit2 = eTruckVisit1;
                }
            }
            Element eTruckTransactions3 = eThisTruckVisit2.getChild("truck-transactions");
            List<Element> truckTransactions3 = eTruckTransactions3.getChildren();
            assertEquals("# of transactions", 2, truckTransactions3.size());

            Element eTranList4 = callWS("list-transactions", 
                    getMessageXml(testKey, "list-transactions#4").
                            replace("%tvGkey%", String.valueOf(tvGkey)));
            Element eTruckVisits4 = eTranList4.getChild("truck-visits");
            assertNotNull("truck-visits", eTruckVisits4);
            List<Element> truckVisitList4 = eTruckVisits4.getChildren();
            assertEquals("# of truck visits", 1, truckVisitList4.size());
            Element eThisTruckVisit3 = truckVisitList4.get(0);
            Element eTruckTransactions4 = eThisTruckVisit3.getChild("truck-transactions");
            List<Element> truckTransactions4 = eTruckTransactions4.getChildren();
            assertEquals("# of transactions", 2, truckTransactions4.size());
            
            Element eTranList5 = callWS("list-transactions", getMessageXml(testKey, "list-transactions#5"));
            Element eTruckVisits5 = eTranList5.getChild("truck-visits");
            assertNotNull("truck-visits", eTruckVisits5);
            List<Element> truckVisitList5 = eTruckVisits5.getChildren();
            Element eThisTruckVisit4 = null;
            for (Iterator<Element> itr = truckVisitList5.iterator(); itr.hasNext() && eThisTruckVisit4 == null; ) {
                Element eTruckVisit1 = itr.next();
                if (String.valueOf(tvGkey).equals(eTruckVisit1.getAttributeValue("tv-key"))) {
                    eThisTruckVisit4 = eTruckVisit1;
                }
            }
            Element eTruckTransactions5 = eThisTruckVisit4.getChild("truck-transactions");
            List<Element> truckTransactions5 = eTruckTransactions5.getChildren();
            assertEquals("# of transactions", 2, truckTransactions5.size());

            Element eTranList6 = callWS("list-transactions", 
                    getMessageXml(testKey, "list-transactions#6").
                            replace("%tranGkey%", String.valueOf(tranGkey1)).
                            replace("%docType%", "DROPOFF"));
            Element eTruckVisits6 = eTranList6.getChild("truck-visits");
            assertNotNull("truck-visits", eTruckVisits6);
            List<Element> truckVisitList6 = eTruckVisits6.getChildren();
            assertEquals("# of truck visits", 1, truckVisitList6.size());
            Element eTruckVisit1 = truckVisitList6.get(0);
            assertEquals("# of truck-visit sub-elements", 1, eTruckVisit1.getChildren().size());
            Element eTruckTransactions6 = eTruckVisit1.getChild("truck-transactions");
            List<Element> truckTransactions6 = eTruckTransactions6.getChildren();
            assertEquals("# of transactions", 1, truckTransactions6.size());
            
            Element eTranList7 = callWS("list-transactions", 
                    getMessageXml(testKey, "list-transactions#6").
                            replace("%tranGkey%", String.valueOf(tranGkey1)).
                            replace("%docType%", "DUMMY123x"));
            Element eTruckVisits7 = eTranList7.getChild("truck-visits");
            assertNotNull("truck-visits", eTruckVisits7);
            List<Element> truckVisitList7 = eTruckVisits7.getChildren();
            assertEquals("# of truck visits", 0, truckVisitList7.size());
    
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    
}
