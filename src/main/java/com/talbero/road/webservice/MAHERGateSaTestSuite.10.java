package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.model.TruckingCompanyLine;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.jdom.Element;

/**
 * Gate web service tests. Each test takes a numeric test key that picks its request messages and
 * derives its ids: container or chassis id, trucking company "BOB-<key>", booking.
 */
public class MAHERGateSaTestSuite extends BaseGateWebservice2TestCase {

    /**
     * The "list transactions" WS call ("list-transactions")
     *
     * Verifies that additional fields are returned in "list-transactions"
     * request for
     *   - reefer fields (mapped to container)
     *   - equipment order fields (mapped to container)
     *   - properties added to container
     *
     * @throws BizViolation
     */
    public void testListTransactionsAdditionalFields() throws BizViolation {
        // Key 544 selects this test's message set. Container and trucking company ids are derived
        // from it.
        Long testKey = 544L;
        final String ctrId = getCtrId(testKey, 1);
        Long tranGkey = null;
        Element eTruckVisit = null;

        // One transaction deletes the leftovers of an earlier run under this key and then builds
        // the data: an EXPORT FCL container unit for MOL, a MOL booking with a 4230 order item
        // (quantity 1000), and grade SEG1.
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
                // A unit still active for this container from an earlier run is purged before a
                // new unit is created for it.
                Unit unit = findActiveUnit(ctrId);
                if (unit != null) {
                    unit.purge();
                }

                try {
                    Container ctr = findOrCreateTestContainer(ctrId, "2200");
                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                    UnitFacilityVisit ufv = umgr.createContainerizedUnit(
                            "MAHERGateSaTestSuite.testListTransactionsAdditionalFields",
                            ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                            CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), ctr, "", "", mol);

                    unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);

                    EquipType type4230 = EquipType.findOrCreateEquipType("4230");

                    Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                    EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1000), type4230);
                    EquipGrade.findOrCreateEquipGrade("SEG1");

                } catch (BizViolation bve) {
                    // doInTransaction declares no checked exceptions, so the BizViolation is
                    // wrapped in an unchecked BizFailure.
                    throw BizFailure.wrap(bve);
                }
            }
        };
        // The setup commits here, before any web service call, so those calls can read the data.
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        try {
            // The attachment setting is written in its own session, which ends before the web
            // service calls.
            startHibernateWithUser(getUserContext());

            // With TRUCK_VISIT the responses should carry the truck visit. The finally block sets
            // "RESPONSE" back whether or not the asserts pass, so later tests do not inherit this
            // value.
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT, "TRUCK_VISIT", ArgoScope.OPERATOR, ContextHelper.getThreadOperatorKey());

            endHibernate();

            // create truck visit
            String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            // do gate check
            tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction"));
            assertNotNull("tran key is missing", tranGkey);

            // callWS runs inside this session, which ends after the asserts.
            startHibernateWithUser(getUserContext());

            // call list transactions ws
            Element eTranList = callWS("list-transactions", getMessageXml(testKey, "list-transactions").replace("%tranGkey%",
                    String.valueOf(tranGkey)));
            Element eTruckVisits = eTranList.getChild("truck-visits");
            assertNotNull("truck-visits", eTruckVisits);
            List<Element> truckVisitList = eTruckVisits.getChildren();
            assertEquals("# of truck visits", 1, truckVisitList.size());
            eTruckVisit = truckVisitList.get(0);

            // get truck transaction
            Element eTruckTransactions = eTruckVisit.getChild("truck-transactions");
            List<Element> truckTransactionList = eTruckTransactions.getChildren();
            assertEquals("# of truck transactions", 1, truckTransactionList.size());
            Element eTruckTransaction = truckTransactionList.get(0);


            // get container
            Element eContainer = eTruckTransaction.getChild("container");
            // Only presence of these attributes is checked, not their values.
            Map<String, String> containerAttributeMap = getAttributeMap(eContainer);
            assertTrue("Container Id is not missing", containerAttributeMap.containsKey("eqid"));
            assertTrue("Equipment Operator id is not missing", containerAttributeMap.containsKey("operator-id"));
            assertTrue("Container grade not missing", containerAttributeMap.containsKey("grade-id"));
            assertTrue("Container unit flex string 5 not missing", containerAttributeMap.containsKey("unit-flex-string-5"));
            assertTrue("Container unit flex string 11 not missing", containerAttributeMap.containsKey("unit-flex-string-11"));
            assertTrue("Container ufv flex string 1 not missing", containerAttributeMap.containsKey("ufv-flex-string-1"));
            assertTrue("Container ufv flex string 9 not missing", containerAttributeMap.containsKey("ufv-flex-string-9"));
            assertTrue("Container ufv flex date 2 not missing", containerAttributeMap.containsKey("ufv-flex-date-2"));
            assertTrue("Container ufv flex date 4 not missing", containerAttributeMap.containsKey("ufv-flex-date-4"));

            Element eReeferDetails = eContainer.getChild("reefer-details");
            Element eTempRequired = eReeferDetails.getChild("temp-required");
            Element eTempObserved = eReeferDetails.getChild("temp-observed");
            Element eTempSetting = eReeferDetails.getChild("temp-setting");
            // Temperatures are compared as text, so a change in number formatting ("1" instead of
            // "1.0") fails the test.
            assertEquals("Temp required is", "1.0", eTempRequired.getText());
            assertEquals("Temp observed is", "2.0", eTempObserved.getText());
            assertEquals("Temp setting is", "3.0", eTempSetting.getText());

            endHibernate();
        } finally {
            // Runs even after a failed assert so the setting goes back to "RESPONSE".
            startHibernateWithUser(getUserContext());
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT, "RESPONSE", ArgoScope.OPERATOR, ContextHelper.getThreadOperatorKey());
            endHibernate();
        }
    }

    /**
     * Check gate processing when lane is invalid
     * @throws BizViolation
     */
    public void testIngateWithBadLaneId() throws BizViolation {
        Long testKey = getTestKey(45);
        // No container ids are involved, so cleanup covers only what is found by the test key.
        final String[] ctrIds = new String[]{};
        clearTransactionsAndUnits(testKey, ctrIds); // get clean environment
        try {
            createTruckVisit(testKey);
            // The lane in this stage-done message must be rejected with a SEVERE
            // GATE__LANE_UNKNOWN message. Any other outcome fails the test.
            callGateApi("stage-done", getMessageXml(testKey, "stage-done@IngateInsp-badLaneId"),
                        MessageLevel.SEVERE, new PropertyKey[]{RoadPropertyKeys.GATE__LANE_UNKNOWN});
        } finally {
            // Cleans up again so a failure does not leave a visit behind for the next run.
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     * Records chassis damage when processing a truck at outgate and verifies
     * the damage stored on the transaction.
     *
     * @throws BizViolation
     */
    public void testProcessTruckWithChassisDamagesAtOutStageTypes() throws BizViolation {

        // These locals are final because the anonymous callback reads them. testId is "546", the
        // id the damage asserts at the end expect.
        final Long testKey = 546L;
        final String testId = String.valueOf(testKey);
        final String chsId = getChsId(testKey, 1);

        // remove chassis transactions, truck visit and unit
        startHibernateWithUser(getUserContext());
        clearExistingChassisTransactions(testKey);
        clearExistingTruckVisit(testKey);
        clearActiveUnit(chsId);
        endHibernate();

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Damage type and component are created for the CHASSIS class under id testId. The
                // final asserts expect both ids on the recorded damage item.
                EquipDamageType.findOrCreateEquipDamageType(testId, testId, EquipClassEnum.CHASSIS);
                EqComponent.findOrCreateEqComponent(testId, testId, EquipClassEnum.CHASSIS);
                TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);

                try {
                    Chassis chs = Chassis.findOrCreateChassis(chsId, "CH40", DataSourceEnum.TESTING);
                    LocPosition yardPos = LocPosition.createYardPosition(getYrd1111(), "DC", null, null, false);
                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");

                    TruckingCompanyLine.findOrCreateTruckingCompanyLineAgreement(mol, tc);

                    // The chassis is made a yard-born unit at a yard position, then set to STORAGE
                    // and operator MOL.
                    UnitFacilityVisit ufv = umgr.createYardBornUnit(
                            chs, yardPos, "MAHERGateSaTestSuite.testProcessTruckWithChassisDamagesAtOutStageTypes");

                    Unit unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.STORAGE);
                    unit.updateLineOperator(mol);
                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }
            }
        };
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        // create truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // prevent ingate from validating chassis not at facility
        excludeTask(TranSubTypeEnum.DC, "Ingate", "RejectChassisNotAtFacility");
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction"));
        // stage truck without reject override
        stageDoneOK(getMessageXml(testKey, "stage-done@Ingate"));

        startHibernateWithUser(getUserContext());
        // After ingate the transaction must still be OK. The visit is only completed at outgate.
        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        assertEquals("Transaction status should be ", TranStatusEnum.OK, tran.getTranStatus());
        endHibernate();

        // prevent outgate from validating chassis not at facility
        excludeTask(TranSubTypeEnum.DC, "Outgate", "RejectChassisNotAtFacility");
        // process-truck must bring the visit to COMPLETE and, as checked below, the transaction
        // too.
        processTruck(getMessageXml(testKey, "process-truck"), TruckVisitStatusEnum.COMPLETE);

        startHibernateWithUser(getUserContext());
        TruckTransaction tran1 = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        assertEquals("Transaction status should be ", TranStatusEnum.COMPLETE, tran1.getTranStatus());

        // check the chassis damages
        UnitEquipDamages damages = tran1.getTranChsDmg();
        // Only the first damage item is checked.
        UnitEquipDamageItem damageItem = (UnitEquipDamageItem) damages.getDmgsItems().get(0);

        assertEquals("type", testId, damageItem.getDmgitemType().getEqdmgtypId());
        assertEquals("component-id", testId, damageItem.getDmgitemComponent().getEqcmpId());
        assertEquals("location", "TOP", damageItem.getDmgitemLocation());
        // Compared through toString: quantity prints as "1", while length, width and depth print
        // with a fraction ("1.0").
        assertEquals("quantity", "1", damageItem.getDmgitemQuantity().toString());
        assertEquals("length", "1.0", damageItem.getDmgitemLength().toString());
        assertEquals("width", "1.0", damageItem.getDmgitemWidth().toString());
        assertEquals("depth", "1.0", damageItem.getDmgitemDepth().toString());
        assertEquals("severity", EqDamageSeverityEnum.MINOR, damageItem.getDmgitemSeverity());
        assertEquals("description", "Minor Damage", damageItem.getDmgitemDescription());

        endHibernate();
    }

    /**
     * The "list transactions" WS call ("list-transactions")
     *
     * Verifies that different types of documents are returned in "list-transactions"
     * request
     *
     * @throws BizViolation
     */
    public void testListTransactionsVisitTranDocumentsResponse() throws BizViolation {
        // Key 547 selects this test's message set and container id.
        Long testKey = 547L;
        final String ctrId = getCtrId(testKey, 1);
        Long tranGkey = null;
        Element eTruckVisit = null;

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
                Unit unit = findActiveUnit(ctrId);
                if (unit != null) {
                    unit.purge();
                }

                try {
                    Container ctr = findOrCreateTestContainer(ctrId, "2200");
                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                    UnitFacilityVisit ufv = umgr.createContainerizedUnit(
                            "MAHERGateSaTestSuite.testListTransactionsVisitTranDocumentsResponse",
                            ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                            CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), ctr, "", "", mol);

                    unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);

                    EquipType type4230 = EquipType.findOrCreateEquipType("4230");

                    Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                    EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1000), type4230);

                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }
            }
        };
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        try {
            startHibernateWithUser(getUserContext());

            // Same switch to TRUCK_VISIT as in the first test. The finally block sets "RESPONSE"
            // back.
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT, "TRUCK_VISIT", ArgoScope.OPERATOR, ContextHelper.getThreadOperatorKey());

            endHibernate();

            // submit visit document during "create-truck-visit" API call
            Map<String, String> paramMap1 = new HashMap<String, String>();
            paramMap1.put("docTypeId", "DROPOFF");
            // The task fires ON_SUBMIT, so it has to be in place before create-truck-visit runs.
            // Otherwise the visit gets no DROPOFF document.
            includeTruckVisitTask("IngateInsp", "CreateTruckVisitDocument", GateTaskTimingEnum.ON_SUBMIT, paramMap1);

            // create truck visit with document
            String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            // submit tran document during "submit-transaction" API call
            Map<String, String> paramMap3 = new HashMap<String, String>();
            paramMap3.put("docTypeId", "DROPOFF");
            // Included for RE at IngateInsp before the IngateInsp submit, so that call creates a
            // DROPOFF document on the transaction.
            includeTask(TranSubTypeEnum.RE, "IngateInsp", "CreateDocument", paramMap3);

            // do gate check
            tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction@IngateInsp"));
            assertNotNull("tran key is missing", tranGkey);

            // "stage-done" API call at IngateInsp
            String stageDoneIngateInsp = getMessageXml(testKey, "stage-done@IngateInsp");
            // Only success is required here. The response is not inspected.
            invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneIngateInsp);

            // The line check is excluded before the ingate submit that would run it.
            excludeTask(TranSubTypeEnum.RE, "Ingate", "RejectContainerCannotBeUsedByLine");
            // tranGkey is replaced by the key from the ingate submit. All three list requests use
            // this key.
            tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction@Ingate"));
            assertNotNull("tran key is missing", tranGkey);

            // "stage-done" API call at Ingate
            String stageDoneIngate = getMessageXml(testKey, "stage-done@Ingate");
            invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneIngate);

            startHibernateWithUser(getUserContext());

            // call list transactions ws - test 1
            Element eTranList = callWS("list-transactions", getMessageXml(testKey, "list-transactions#1").replace("%tranGkey%",
                    String.valueOf(tranGkey)));
            Element eTruckVisits = eTranList.getChild("truck-visits");
            assertNotNull("truck-visits", eTruckVisits);
            List<Element> truckVisitList = eTruckVisits.getChildren();
            assertEquals("# of truck visits", 1, truckVisitList.size());
            eTruckVisit = truckVisitList.get(0);
            Element eTvDocs = eTruckVisit.getChild("documents");
            List<Element> tvDocsList = eTvDocs.getChildren();
            // Request #1 must return exactly one visit document and one transaction document.
            assertEquals("# of truck visit documents", 1, tvDocsList.size());

            // get truck transaction
            Element eTruckTransactions = eTruckVisit.getChild("truck-transactions");
            List<Element> truckTransactionList = eTruckTransactions.getChildren();
            assertEquals("# of truck transactions", 1, truckTransactionList.size());
            Element eTruckTransaction = truckTransactionList.get(0);
            Element eTranDocs = eTruckTransaction.getChild("documents");
            List<Element> tranDocsList = eTranDocs.getChildren();
            assertEquals("# of tran documents", 1, tranDocsList.size());

            // Each list request runs in a fresh session.
            endHibernate();
            startHibernateWithUser(getUserContext());

            // call list transactions ws - test 2
            Element eTranList1 = callWS("list-transactions", getMessageXml(testKey, "list-transactions#2").replace("%tranGkey%",
                    String.valueOf(tranGkey)));
            Element eTruckVisits1 = eTranList1.getChild("truck-visits");
            assertNotNull("truck-visits", eTruckVisits1);
            List<Element> truckVisitList1 = eTruckVisits1.getChildren();
            assertEquals("# of truck visits", 1, truckVisitList1.size());
            eTruckVisit = truckVisitList1.get(0);
            Element eTvDocs1 = eTruckVisit.getChild("documents");
            List<Element> tvDocsList1 = eTvDocs1.getChildren();
            // The visit document count stays at one for requests #2 and #3.
            assertEquals("# of truck visit documents", 1, tvDocsList1.size());

            // get truck transaction
            Element eTruckTransactions1 = eTruckVisit.getChild("truck-transactions");
            List<Element> truckTransactionList1 = eTruckTransactions1.getChildren();
            assertEquals("# of truck transactions", 1, truckTransactionList1.size());
            Element eTruckTransaction1 = truckTransactionList1.get(0);
            Element eTranDocs1 = eTruckTransaction1.getChild("documents");
            List<Element> tranDocsList1 = eTranDocs1.getChildren();
            // Requests #2 and #3 must return three transaction documents, against one for request
            // #1.
            assertEquals("# of tran documents", 3, tranDocsList1.size());

            endHibernate();
            startHibernateWithUser(getUserContext());

            // call list transactions ws - test 3
            Element eTranList2 = callWS("list-transactions", getMessageXml(testKey, "list-transactions#3").replace("%tranGkey%",
                    String.valueOf(tranGkey)));
            Element eTruckVisits2 = eTranList2.getChild("truck-visits");
            assertNotNull("truck-visits", eTruckVisits2);
            List<Element> truckVisitList2 = eTruckVisits2.getChildren();
            assertEquals("# of truck visits", 1, truckVisitList2.size());
            eTruckVisit = truckVisitList2.get(0);
            Element eTvDocs2 = eTruckVisit.getChild("documents");
            List<Element> tvDocsList2 = eTvDocs2.getChildren();
            assertEquals("# of truck visit documents", 1, tvDocsList2.size());

            // get truck transaction
            Element eTruckTransactions2 = eTruckVisit.getChild("truck-transactions");
            List<Element> truckTransactionList2 = eTruckTransactions2.getChildren();
            assertEquals("# of truck transactions", 1, truckTransactionList2.size());
            Element eTruckTransaction2 = truckTransactionList2.get(0);
            Element eTranDocs2 = eTruckTransaction2.getChild("documents");
            List<Element> tranDocsList2 = eTranDocs2.getChildren();
            assertEquals("# of tran documents", 3, tranDocsList2.size());

            endHibernate();
        } finally {
            startHibernateWithUser(getUserContext());
            // Runs even after a failed assert so the setting goes back to "RESPONSE".
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT, "RESPONSE", ArgoScope.OPERATOR, ContextHelper.getThreadOperatorKey());
            endHibernate();
        }
    }
}
