package com.talbero.road.webservice;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

public class AGWGateSaTestSuite extends BaseGateWebservice2TestCase {

    public void testCancellationOfBundledEquipment() throws BizViolation {
        final Long testKey = getTestKey(14);
        final String testId = String.valueOf(testKey);
        final String[] ctrIds = {getCtrId(testKey, 1), getCtrId(testKey, 2), getCtrId(testKey, 3)};

        clearTransactionsAndUnits(testKey, ctrIds);
        try {
            startHibernateWithUser(getUserContext());
            // Clear chassis profiles
            clearChassisProfiles();

            // Data prep: order items and inspection
            LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");
            EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("AGWERO-" + testId, msk,
                    FreightKindEnum.MTY);
            EquipType type22P1 = EquipType.findOrCreateEquipType("22P1");
            EquipmentOrderItem.findOrCreateOrderItem(ero, 1000L, type22P1);

            RoadInspection inspection1 = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
            inspection1.setFieldValue(RoadField.INSP_EQTYP_ID, "22P1");

            RoadInspection inspection2 = RoadInspection.findOrCreateRecentInspection(ctrIds[1], null, 0L);
            inspection2.setFieldValue(RoadField.INSP_EQTYP_ID, "22P1");
            inspection2.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 2);

            RoadInspection inspection3 = RoadInspection.findOrCreateRecentInspection(ctrIds[2], null, 0L);
            inspection3.setFieldValue(RoadField.INSP_EQTYP_ID, "22P1");

            Map<String, ValueHolder[]> bundles = new HashMap<String, ValueHolder[]>();
            bundles.put(ctrIds[0], null);
            bundles.put(ctrIds[2], null);
            inspection2.setFieldValue(RoadField.INSP_BUNDLES, bundles);
            endHibernate();

            List<Element> msgs = getMessages(testId);

            String createTruckVisit = msgs.get(0).getText();
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            submitTransaction(getMessageXml(testKey, "submit-transaction.1@pregate"));
            submitTransaction(getMessageXml(testKey, "submit-transaction.2@pregate"));
            submitTransaction(getMessageXml(testKey, "submit-transaction.3@pregate"));

            // Stage Done
            String stageDone = getMessageXml(testKey, "stage-done@pregate");
            Element eResponse1 = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);
            assertEquals("gate-response", eResponse1.getName());
            Element eStageDoneResponse = eResponse1.getChild("stage-done-response");
            assertNotNull("<stage-done-response>", eStageDoneResponse);
            Element eTruckVisit1 = eStageDoneResponse.getChild("truck-visit");
            assertNotNull("<truck-visit>", eTruckVisit1);
            assertAttributeEquals(eTruckVisit1, "status", "OK");

            // Need to skip the Documentation stages to get to Inspection stage:
            skipDocumentationStages(tvGkey);
            
            // Stage Done at inspection
            stageDone = getMessageXml(testKey, "stage-done@inspection");
            Element eResponse2 = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);
            assertEquals("gate-response", eResponse2.getName());
            Element eStageDoneResponse1 = eResponse2.getChild("stage-done-response");
            assertNotNull("<stage-done-response>", eStageDoneResponse1);
            Element eTruckVisit2 = eStageDoneResponse1.getChild("truck-visit");
            assertNotNull("<truck-visit>", eTruckVisit2);
            assertAttributeEquals(eTruckVisit2, "status", "OK");

            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
            assertNotNull("No truck visit found with key " + tvGkey, tvdtls);

            Set<TruckTransaction> transactions = tvdtls.getActiveTransactions();
            assertEquals("# of active transactions", 1, transactions.size());
            final Long tranGkey = (transactions.iterator().next()).getTranGkey();
            endHibernate();

            // Check location to be a truck and position to be 2
            startHibernateWithUser(getUserContext());
            TruckTransaction tran = TruckTransaction.loadByGkey(tranGkey);
            Unit unit = tran.getTranUnit();
            UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
            LocPosition currentPos = ufv.getUfvLastKnownPosition();
            assertEquals("Loc Type", LocTypeEnum.TRUCK, currentPos.getPosLocType());
            assertEquals("Loc Id", "614", currentPos.getPosLocId());
            assertEquals("Slot", "2", currentPos.getPosSlot());
            endHibernate();

            String nextStageId = submitYardStage(tranGkey, "CQ4L148");
            assertEquals("Truck Visit Next Stage", "outgate", nextStageId);
            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls1 = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
            assertEquals("Truck Visit Next Stage", "outgate", tvdtls1.getTvdtlsNextStageId());
            endHibernate();

            // Check location to be a YARD and position to be CQ4L148
            startHibernateWithUser(getUserContext());
            TruckTransaction tran1 = TruckTransaction.loadByGkey(tranGkey);
            Unit unit1 = tran1.getTranUnit();
            UnitFacilityVisit ufv1 = unit1.getUnitActiveUfvNowActive();
            LocPosition currentPos1 = ufv1.getUfvLastKnownPosition();
            assertEquals("Loc Type", LocTypeEnum.YARD, currentPos1.getPosLocType());
            assertEquals("Loc Id", "YRD1111", currentPos1.getPosLocId());
            assertEquals("Slot", "CQ4L148", currentPos1.getPosSlot());
            endHibernate();

            // Process Truck
            Element eResponse3 = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "process-truck"));
            assertEquals("gate-response", eResponse3.getName());
            Element eProcessTruckResponse = eResponse3.getChild("process-truck-response");
            assertNotNull("<process-truck-response>", eProcessTruckResponse);
            Element eTruckVisit3 = eProcessTruckResponse.getChild("truck-visit");
            assertNotNull("<truck-visit>", eTruckVisit3);
            assertAttributeEquals(eTruckVisit3, "status", "OK");
            assertAttributeEquals(eTruckVisit3, "next-stage-id", "confirmation");
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    public void testYardCompletionTime() throws BizViolation {
        final Long testKey = getTestKey(15);
        final String testId = String.valueOf(testKey);
        final String[] ctrIds = {getCtrId(testKey, 1)};
        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        clearActiveUnits(ctrIds);
        endHibernate();
        try {
            // Data prep: order items and inspection
            startHibernateWithUser(getUserContext());
            TimeZone tz = ContextHelper.getThreadFacility().getTimeZone();

            LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");
            EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("AGW-" + testId, msk,
                    FreightKindEnum.MTY);

            EquipType type22P1 = EquipType.findOrCreateEquipType("22P1");
            EquipmentOrderItem.findOrCreateOrderItem(ero, 1000L, type22P1);

            RoadInspection inspection1 = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
            inspection1.setFieldValue(RoadField.INSP_EQTYP_ID, "22P1");
            inspection1.setFieldValue(RoadField.INSP_NOTES, "QAPOS#615.1;QAXAREA#L24;");
            inspection1.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 2);
            endHibernate();

            // With pre-gate stage's message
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

            // Stage Done
            Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction@pregate"));

            String stageDone = getMessageXml(testKey, "stage-done@pregate");
            Element eResponse1 = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);
            assertEquals("gate-response", eResponse1.getName());
            Element eStageDoneResponse = eResponse1.getChild("stage-done-response");
            assertNotNull("<stage-done-response>", eStageDoneResponse);
            Element eTruckVisit1 = eStageDoneResponse.getChild("truck-visit");
            assertNotNull("<truck-visit>", eTruckVisit1);
            assertAttributeEquals(eTruckVisit1, "status", "OK");

            // Stage Done at inspection
            String submitTransactionAtInspection = getMessageXml(testKey, "submit-transaction@inspection");
            submitTransaction(submitTransactionAtInspection, tranGkey);
            String stageDone1 = getMessageXml(testKey, "stage-done@inspection");
            Element eResponse2 = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone1);
            assertEquals("gate-response", eResponse2.getName());
            Element eStageDoneResponse1 = eResponse2.getChild("stage-done-response");
            assertNotNull("<stage-done-response>", eStageDoneResponse1);
            Element eTruckVisit2 = eStageDoneResponse1.getChild("truck-visit");
            assertNotNull("<truck-visit>", eTruckVisit2);
            assertAttributeEquals(eTruckVisit2, "status", "OK");

            submitYardStage(tranGkey, "1");
            String processTruck = getMessageXml(testKey, "process-truck@outgate");
            Element eResponse3 = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
            assertEquals("gate-response", eResponse3.getName());
            Element eProcessTruckResponse = eResponse3.getChild("process-truck-response");
            assertNotNull("<process-truck-response>", eProcessTruckResponse);
            Element eTruckVisit3 = eProcessTruckResponse.getChild("truck-visit");
            assertNotNull("<truck-visit>", eTruckVisit3);
            assertAttributeEquals(eTruckVisit3, "status", "OK");

            String submitTransactionAtConfirmation = getMessageXml(testKey, "submit-transaction@confirmation");
            Element eTransaction = submitTransaction(submitTransactionAtConfirmation, tranGkey, true);

            Element eDocuments = eTransaction.getChild("documents");
            assertNotNull("<documents>", eDocuments);
            Element eDocument = eDocuments.getChild("document");
            assertNotNull("<document>", eDocument);
            String content = eDocument.getChildText("content");
            Document dEir = XmlUtil.parse(content);
            assertNotNull("No EIR", dEir);
            Element eEirDoc = dEir.getRootElement();
            Namespace docNs = eEirDoc.getNamespace();
            Element eEirBody = eEirDoc.getChild("docBody", docNs);
            Element eEirTruckVisit = eEirBody.getChild("truckVisit", docNs);
            Element eYardCompletionTime = eEirTruckVisit.getChild("tvdtlsYardCompletionTime");
            Date yardCompletionTime = XmlUtil.toDate(eYardCompletionTime.getText(), tz);
            assertNotNull("yardCompletionTime", yardCompletionTime);

            stageDoneOK(getMessageXml(testKey, "stage-done@confirmation"), true);

            startHibernateWithUser(getUserContext());
            TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
            TruckVisitDetails tvdtls1 = tran.getTranTruckVisit();
            assertEquals("Truck Visit Status", TruckVisitStatusEnum.COMPLETE, tvdtls1.getTvdtlsStatus());
            assertEquals("has-documents", Boolean.FALSE, tran.getTranHasDocuments());
            endHibernate();
        } finally {
            startHibernateWithUser(getUserContext());
            clearExistingTruckVisit(testKey);
            clearExistingTransactions(testKey);
            clearActiveUnits(ctrIds);
            endHibernate();
        }
    }

    public void testTruckPositions20FA() throws BizViolation {
        Long testKey = getTestKey(16);
        String testId = String.valueOf(testKey);
        String[] ctrIds = {getCtrId(testKey, 1), getCtrId(testKey, 2), getCtrId(testKey, 3), getCtrId(testKey, 4)};

        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        clearChassisProfiles();
        for (String ctrId : ctrIds) {
            Unit unit = findActiveUnit(ctrId);
            if (unit != null) {
                unit.purge();
            }
            Container ctr = findOrCreateTestContainer(ctrId, "2200");
            UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
            UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, testId, "AGWGateSaTestSuite.testTruckPositions20");
            unit = ufv.getUfvUnit();
            unit.updateCategory(UnitCategoryEnum.STORAGE);
            unit.updateFreightKind(FreightKindEnum.MTY);
        }
        endHibernate();

        // With pre-gate stage's message
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        submitTransaction(getMessageXml(testKey, "submit-transaction:20F"), null);
        Long tranGkey2 = getTranGkey(submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction:20F-2"), null));
        startHibernateWithUser(getUserContext());
        TruckTransaction tran2 = TruckTransaction.loadByGkey(tranGkey2);
        tran2.cancelTransaction();
        endHibernate();

        Long tranGkey3 = getTranGkey(submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction:20M"), null));
        startHibernateWithUser(getUserContext());
        TruckTransaction tran3 = TruckTransaction.loadByGkey(tranGkey3);
        tran3.cancelTransaction();
        endHibernate();

        submitTransaction(getMessageXml(testKey, "submit-transaction:20A"), null);
    }

    public void testTruckPositions20M() throws BizViolation {
        Long testKey = getTestKey(17);
        String testId = String.valueOf(testKey);
        String[] ctrIds = {getCtrId(testKey, 1), getCtrId(testKey, 2), getCtrId(testKey, 3)};

        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        clearChassisProfiles();
        for (String ctrId : ctrIds) {
            Unit unit = findActiveUnit(ctrId);
            if (unit != null) {
                unit.purge();
            }
            Container ctr = findOrCreateTestContainer(ctrId, "2200");
            UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
            UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, testId, "AGWGateSaTestSuite.testTruckPositions20M");
            unit = ufv.getUfvUnit();
            unit.updateCategory(UnitCategoryEnum.STORAGE);
            unit.updateFreightKind(FreightKindEnum.MTY);
        }
        endHibernate();

        // With pre-gate stage's message
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        submitTransaction(getMessageXml(testKey, "submit-transaction:20M"), null);
        Long tranGkey2 = getTranGkey(submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction:20F"), null));
        startHibernateWithUser(getUserContext());
        TruckTransaction tran2 = TruckTransaction.loadByGkey(tranGkey2);
        tran2.cancelTransaction();
        endHibernate();

        Long tranGkey3 = getTranGkey(submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction:20A"), null));
        startHibernateWithUser(getUserContext());
        TruckTransaction tran3 = TruckTransaction.loadByGkey(tranGkey3);
        tran3.cancelTransaction();
        endHibernate();
    }
}
