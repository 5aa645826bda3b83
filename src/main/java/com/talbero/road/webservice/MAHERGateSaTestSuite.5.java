package com.talbero.road.webservice;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.BaseRoadTestCase;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.jdom.Element;

/**
 * Gate web-service tests. Each test uses its own test key (519 to 523), which selects its message
 * XML and prefixes its ids, so cleanup in one test only touches data built from that key.
 */
public class MAHERGateSaTestSuite extends BaseGateWebservice2TestCase {

    /**
     * Tests the chassis weights recorded on the transaction and on the chassis master record
     * when the chassis master has its own tare/safe weights.
     *
     * Uses test-key 519.
     */
    public void testSubmitTransactionWithChsWeightsFromMaster() throws BizViolation {
        final Long testKey = 519L;
        final String ctrId = getCtrId(testKey, 1);
        // For key 519 this gives "MHCU519.1"; the asserts at the end look the chassis up again by
        // this id.
        final String chsId = "MHCU" + testKey + ".1";

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
                EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                EquipType.findOrCreateEquipType("4230");
                LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");

                // Clear existing transactions, truck visit and units
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
                BaseRoadTestCase.clearAllUnits(ctrId);

                // Create/get the container and set the operator
                try {
                    Container ctr = findOrCreateTestContainer(ctrId, type2200.getEqtypId());
                    // The container operator is MOL, the same line used for the booking below.
                    ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, mol.getBzuGkey());

                    // Create/get the chassis and set its master weights
                    Chassis chs = findOrCreateTestChs(chsId);
                    Equipment chsEq = Equipment.findEquipment(chs.getEqIdFull());
                    // These master weights are what the asserts compare against: the master's tare
                    // is expected to end at 1000.0 instead of 2000.0, while its safe weight is
                    // expected to keep 35000.0.
                    chsEq.updateEqTareWtKg(2000.0);
                    chsEq.updateEqSafeWtKg(35000.0);

                    // Create the unit on the container
                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    // The unit is created as an export FCL container, set on the next lines,
                    // before the gate transaction is submitted.
                    UnitFacilityVisit ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionDamages",
                            ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                            CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), ctr, "", "", mol);
                    Unit unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);
                } catch (BizViolation bve) {
                    // Callback code cannot throw the checked BizViolation, so it is rethrown
                    // wrapped and aborts the setup transaction.
                    throw BizFailure.wrap(bve);
                }

                // Create booking
                Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                // Order item for 1000 of type 2200, the same type as the test container.
                EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
            }
        };

        // Run the setup in a transaction
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        // All setup above runs in one transaction here, before any web-service call is made.
        pt.invoke(cb);

        // Create the truck-visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        // Long.valueOf throws NumberFormatException if tv-key is missing, so that case fails here
        // rather than at the assert below.
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // Submit the transaction
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));

        // Check the chassis weights on the transaction and on the chassis
        startHibernateWithUser(getUserContext());
        // The loads and getters run between startHibernateWithUser and endHibernate, so every
        // assert reads within that open session.
        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        // The transaction is expected to hold 30000.0 and 1000.0, unlike the 35000.0 and 2000.0
        // written to the master in setup.
        assertEquals("tran chs safe weight", "30000.0", tran.getTranChsSafeWeight().toString());
        assertEquals("tran chs tare weight", "1000.0", tran.getTranChsTareWeight().toString());
        Equipment chsEq = Equipment.findEquipment(chsId);
        assertEquals(" chs safe weight", "35000.0", chsEq.getEqSafeWeightKg().toString());
        assertEquals(" chs tare weight", "1000.0", chsEq.getEqTareWeightKg().toString());
        endHibernate();
    }

    /**
     * Tests that the submitted transaction records the chassis as owner's.
     *
     * Uses test-key 520.
     */
    public void testSubmitTransactionWithChsIsOwner() throws BizViolation {
        final Long testKey = 520L;
        final String ctrId = getCtrId(testKey, 1);

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
                EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");

                // Clear existing transactions, truck visit and unit
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
                // Only the active unit for the container is purged here; the previous test clears
                // all units for its id instead.
                Unit unit = findActiveUnit(ctrId);
                if (unit != null) {
                    unit.purge();
                }

                // Create/get the container and set the operator
                try {
                    Container ctr = findOrCreateTestContainer(ctrId, type2200.getEqtypId());
                    ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, mol.getBzuGkey());

                    // Create the unit on the container
                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    UnitFacilityVisit ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionDamages",
                            ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                            CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), ctr, "", "", mol);
                    unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);
                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }

                // Create booking
                Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
            }
        };

        // Run the setup in a transaction
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        // Create the truck-visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // Submit the transaction
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));

        // Check the chassis-is-owner flag on the transaction
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        assertEquals("tran chs is owner", Boolean.TRUE, tran.getTranChsIsOwners());
        endHibernate();
    }

    /**
     * Tests the TRUCK_TRANSACTION_RESPONSE_ATTACHMENT can be set to change where the <truck-transactions>
     * should be located.
     *
     * Uses test-key 521.
     */
    public void testTransactionInResponsePlacement() throws BizViolation {
        final Long testKey = 521L;
        final String[] ctrIds = getCtrIds(testKey, 1);

        // Runs before the test as well as in finally, so leftovers from an earlier aborted run
        // cannot change the results.
        clearTransactionsAndUnits(testKey, ctrIds);

        // Run this whole thing in a try/finally to reset the TRUCK_TRANSACTION_RESPONSE_ATTACHMENT to "RESPONSE"
        try {
            startHibernateWithUser(getUserContext());
            TruckingCompany.findOrCreateTruckingCompany("TC" + testKey);
            endHibernate();

            // Create the truck-visit
            createTruckVisit(testKey);

            // Submit the transaction
            submitTransaction(getMessageXml(testKey, "submit-transaction#1"));

            // Set config param to RESPONSE
            startHibernateWithUser(getUserContext());
            // The setting is stored at OPERATOR scope, so other tests under the same operator see
            // it until the finally block resets it.
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT, "RESPONSE",
                    ArgoScope.OPERATOR, ContextHelper.getThreadOperatorKey());
            endHibernate();

            // Check the position is <response><truck-transactions>
            Element eRequestVisitDetailsResponse1 = requestVisitDetails(getMessageXml(testKey, "request-visit-details"), null, null);
            Element eTruckVisit = eRequestVisitDetailsResponse1.getChild("truck-visit");
            // With RESPONSE, <truck-transactions> is a sibling of <truck-visit> under the response
            // and is not nested inside it.
            Element eTransactions = eRequestVisitDetailsResponse1.getChild("truck-transactions");
            Element eTransactionsEmbedded = eTruckVisit.getChild("truck-transactions");
            assertNotNull("<truck-visit>", eTruckVisit);
            assertNotNull("<truck-transactions>", eTransactions);
            assertNull("<truck-transactions> (embedded)", eTransactionsEmbedded);

            // Set config param to TRUCK_VISIT
            startHibernateWithUser(getUserContext());
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT, "TRUCK_VISIT",
                    ArgoScope.OPERATOR, ContextHelper.getThreadOperatorKey());
            endHibernate();

            // Check the position is <truck-visit><truck-transactions>
            Element eRequestVisitDetailsResponse2 = requestVisitDetails(getMessageXml(testKey, "request-visit-details"), null, null);
            Element eTruckVisit1 = eRequestVisitDetailsResponse2.getChild("truck-visit");
            // With TRUCK_VISIT the placement is reversed: it is nested in <truck-visit> and absent
            // at the top level.
            Element eTransactions1 = eRequestVisitDetailsResponse2.getChild("truck-transactions");
            Element eTransactionsEmbedded1 = eTruckVisit1.getChild("truck-transactions");
            assertNotNull("<truck-visit>", eTruckVisit1);
            assertNull("<truck-transactions>", eTransactions1);
            assertNotNull("<truck-transactions> (embedded)", eTransactionsEmbedded1);

        } finally {
            // Runs even when an assert fails, so the next run starts without this key's
            // transactions or units.
            clearTransactionsAndUnits(testKey, ctrIds);

            // Make sure to reset TRUCK_TRANSACTION_RESPONSE_ATTACHMENT to "RESPONSE"
            startHibernateWithUser(getUserContext());
            // Restores RESPONSE, the placement the other tests expect.
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT, "RESPONSE",
                    ArgoScope.OPERATOR, ContextHelper.getThreadOperatorKey());
            endHibernate();
        }
    }

    /**
     * Tests the truck visit and transaction details returned by list-transactions.
     *
     * Uses test-key 522.
     */
    public void testDetailedResponse() throws BizViolation {
        final Long testKey = 522L;
        final String testId = String.valueOf(testKey);
        final String[] ctrIds = getCtrIds(testKey, 2);

        clearTransactionsAndUnits(testKey, ctrIds);

        try {
            // Set config param to TRUCK_VISIT
            startHibernateWithUser(getUserContext());
            // The list-transactions checks below look for <truck-transactions> inside
            // <truck-visit>, which needs this setting.
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT, "TRUCK_VISIT",
                    ArgoScope.OPERATOR, ContextHelper.getThreadOperatorKey());
            endHibernate();

            startHibernateWithUser(getUserContext());
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("TC" + testKey);
            trkc.setBzuName("Trucking Co " + testKey);
            LineOperator line = LineOperator.findOrCreateLineOperator("line" + testKey);
            line.setFieldValue(ArgoRefField.BZU_NAME, "ctr operator " + testKey);

            // The container operator is given a name so that operator-name can be returned on
            // <container>.
            Container ctr = findOrCreateTestContainer(ctrIds[0], "2200");
            ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());
            endHibernate();

            // Create the truck-visit
            createTruckVisit(testKey);

            // Submit two transactions
            Long tranGkey1 = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));
            Long tranGkey2 = submitTransaction(getMessageXml(testKey, "submit-transaction#2"));

            // List the first transaction and check the returned attributes and sub-elements
            Element eTranList = callWS("list-transactions", getMessageXml(testKey, "list-transactions#1").replace("%tranGkey%", String.valueOf(tranGkey1)));
            Element eTruckVisits = eTranList.getChild("truck-visits");
            assertNotNull("truck-visits", eTruckVisits);
            List<Element> truckVisitList = eTruckVisits.getChildren();
            assertEquals("# of truck visits", 1, truckVisitList.size());
            Element eTruckVisit = truckVisitList.get(0);
            Map<String, String> truckVisitAttributeMap = getAttributeMap(eTruckVisit);
            // The attribute counts are exact, so any attribute added to or removed from the
            // response breaks these asserts.
            assertEquals("# of <truck-visit> attributes", 4, truckVisitAttributeMap.size());
            assertTrue("attribute tv-key missing", truckVisitAttributeMap.containsKey("tv-key"));
            assertTrue("attribute gos-tv-key missing", truckVisitAttributeMap.containsKey("gos-tv-key"));
            assertTrue("attribute status missing", truckVisitAttributeMap.containsKey("status"));
            assertTrue("attribute entered missing", truckVisitAttributeMap.containsKey("entered"));
            assertEquals("# of truck-visit sub-elements", 2, eTruckVisit.getChildren().size());

            Element eTruckingCo = eTruckVisit.getChild("trucking-co");
            assertNotNull("<trucking-co>", eTruckingCo);
            Map<String, String> truckingCoAttributeMap = getAttributeMap(eTruckingCo);
            assertEquals("# of <truck-visit> attributes", 2, truckingCoAttributeMap.size());
            assertTrue("attribute id missing", truckingCoAttributeMap.containsKey("id"));
            assertTrue("attribute name missing", truckingCoAttributeMap.containsKey("name"));

            Element eTruckTransactions = eTruckVisit.getChild("truck-transactions");
            List<Element> truckTransactions = eTruckTransactions.getChildren();
            assertEquals("# of transactions", 1, truckTransactions.size());
            Element eTruckTransaction = truckTransactions.get(0);
            assertNotNull("<truck-transaction>", eTruckTransaction);
            Map<String, String> tranAttributeMap = getAttributeMap(eTruckTransaction);
            assertEquals("# of <truck-visit> attributes", 5, tranAttributeMap.size());
            assertTrue("attribute tran-nbr missing", tranAttributeMap.containsKey("tran-nbr"));
            assertTrue("attribute tran-type missing", tranAttributeMap.containsKey("tran-type"));
            assertTrue("attribute status missing", tranAttributeMap.containsKey("status"));

            List<Element> tranChildren = eTruckTransaction.getChildren();
            assertEquals("# of transaction sub-elements", 1, tranChildren.size());
            Element eContainer = eTruckTransaction.getChild("container");
            assertNotNull("<container>", eContainer);
            Map<String, String> ctrAttributeMap = getAttributeMap(eContainer);
            assertEquals("# of <container> attributes", 3, ctrAttributeMap.size());
            assertTrue("attribute eqid missing", ctrAttributeMap.containsKey("eqid"));
            assertTrue("attribute operator-id missing", ctrAttributeMap.containsKey("operator-id"));
            assertTrue("attribute operator-name missing", ctrAttributeMap.containsKey("operator-name"));

            // List with the second message and find this test's OK truck visit
            Element eTranList1 = callWS("list-transactions", getMessageXml(testKey, "list-transactions#2"));
            Element eTruckVisits1 = eTranList1.getChild("truck-visits");
            assertNotNull("truck-visits", eTruckVisits1);
            List<Element> truckVisitList1 = eTruckVisits1.getChildren();
            Element eTruckVisitOK = null;
            // The loop stops at the first visit with status OK and gos-tv-key equal to "522". If
            // none matches, eTruckVisitOK stays null and the getChild call after the loop throws
            // NullPointerException.
            for (Iterator<Element> itr = truckVisitList1.iterator(); itr.hasNext() && eTruckVisitOK == null;) {
                Element eTruckVisit1 = itr.next();
                if ("OK".equals(eTruckVisit1.getAttributeValue("status")) && testId.equals(eTruckVisit1.getAttributeValue("gos-tv-key"))) {
                    eTruckVisitOK = eTruckVisit1;
                }
            }

            // Both submitted transactions are expected under this one visit.
            Element eTruckTransactions1 = eTruckVisitOK.getChild("truck-transactions");
            List<Element> truckTransactions1 = eTruckTransactions1.getChildren();
            assertEquals("# of transactions", 2, truckTransactions1.size());


            // Make tran#2 older than tran#1
            startHibernateWithUser(getUserContext());
            TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey2);
            // This sets the creation time of tran#2 to epoch zero. The rerun below then expects
            // one transaction instead of two, so the list-transactions#2 request must leave out a
            // transaction created that early.
            tran.setTranCreated(new Date(0L)); // The beginning of time
            // Ends the session so the changed creation time is visible to the web-service call.
            endHibernate();

            // rerun the detailed list
            Element eTranList2 = callWS("list-transactions", getMessageXml(testKey, "list-transactions#2"));
            Element eTruckVisits2 = eTranList2.getChild("truck-visits");
            assertNotNull("truck-visits", eTruckVisits2);
            List<Element> truckVisitList2 = eTruckVisits2.getChildren();
            Element eTruckVisitOK1 = null;
            for (Iterator<Element> itr = truckVisitList2.iterator(); itr.hasNext() && eTruckVisitOK1 == null;) {
                Element eTruckVisit1 = itr.next();
                if ("OK".equals(eTruckVisit1.getAttributeValue("status")) && testId.equals(eTruckVisit1.getAttributeValue("gos-tv-key"))) {
                    eTruckVisitOK1 = eTruckVisit1;
                }
            }

            Element eTruckTransactions2 = eTruckVisitOK1.getChild("truck-transactions");
            List<Element> truckTransactions2 = eTruckTransactions2.getChildren();
            assertEquals("# of transactions", 1, truckTransactions2.size());

        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     * Test that if the chassis is not in Carina, it is created with the specified
     * chassis owner and operator.
     *
     * Uses test-key 523.
     */
    public void testCreateNewChassisWithSpecifiedChsOwnerAndOperator() throws BizViolation {
        final Long testKey = 523L;
        final String ctrId = getCtrId(testKey, 1);

        // For key 523 the chassis id is "CHSUM523"; it is purged in setup so the submission has to
        // create it.
        final String chsId = "CHSUM" + testKey;

        final String lineId = "MAH" + testKey;
        final String chsOwner = "MAO" + testKey;
        // Owner and operator use the same id, "MAO523", so the two lookups below resolve to the
        // same line operator.
        final String chsOperator = "MAO" + testKey;

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany.findOrCreateTruckingCompany("TC" + testKey);

                // Clear existing transactions, truck visit, unit and chassis
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
                Unit unit = findActiveUnit(ctrId);
                if (unit != null) {
                    unit.purge();
                }
                // If equipment with this id already existed, the submission would use it instead
                // of creating the chassis with the requested owner and operator.
                Equipment eq = Equipment.findEquipment(chsId);
                if (eq != null) {
                    eq.purge();
                }

                LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
                LineOperator.findOrCreateLineOperator(chsOwner);
                LineOperator.findOrCreateLineOperator(chsOperator);

                EquipType type2200 = EquipType.findOrCreateEquipType("2200");

                // Create booking for the line
                Booking bkg = createBooking(testKey, line);
                EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
            }
        };

        // Run the setup in a transaction
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        // Create the truck-visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // Submit the transaction
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));

        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        // Status must be OK; the chassis checks below only make sense for a completed transaction.
        assertEquals("tran-status", "OK", tran.getTranStatus().getName());

        Unit unit = tran.getTranUnit();
        // The chassis is reached as the carriage unit of the container's unit, so the container
        // unit has to be mounted on it.
        Unit chsUnit = unit.getCarriageUnit();
        assertNotNull(chsUnit);
        Equipment chsEq = chsUnit.getPrimaryEq();
        assertNotNull(chsEq);
        assertNotNull(chsEq.getEquipmentOperator());
        assertEquals(chsOperator, chsEq.getEquipmentOperatorId());
        assertNotNull(chsEq.getEquipmentOwner());
        assertEquals(chsOwner, chsEq.getEquipmentOperatorId());
        endHibernate();
    }

}
