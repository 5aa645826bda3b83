package com.talbero.road.webservice;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.MassUnitEnum;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.BaseRoadTestCase;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranStageTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionStage;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import java.util.Iterator;
import java.util.List;
import org.jdom.Element;
import org.jdom.Namespace;

public class MAHERGateSaTestSuite extends BaseGateWebservice2TestCase {

    /**
     * Check that a transaction with damages provided for a chassis gets a severe message
     *
     * @throws BizViolation
     */
    public void testRejectChassisDamaged() throws BizViolation {
        final Long testKey = 528L;
        final String ctrId = getCtrId(testKey, 1);
        // The chassis id carries the test key, so each test gets its own chassis.
        final String chsId = "MHRCU" + testKey;

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Setup the staff
                EquipDamageType.findOrCreateEquipDamageType("C" + testKey, "Test Chs Damage", EquipClassEnum.CHASSIS);
                EqComponent.findOrCreateEqComponent("CC" + testKey, "Test CHS Comp", EquipClassEnum.CHASSIS);

                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
                // Transactions for this key are cleared before the truck visit, the same order
                // used in every test here, so a rerun starts with no leftovers.
                clearExistingTransactions(testKey); // Purge all transactions and visits related to this test key
                clearExistingTruckVisit(testKey);

                // Verify that no containers exists in the complex with this ctrId;
                Unit unit = findActiveUnit(ctrId);
                // Any active unit left by an earlier run is purged, so the gate sees only the unit
                // this test sets up.
                if (unit != null) {
                    unit.purge();
                }

                try {
                    // Find/create the container and chassis for the test
                    findOrCreateTestContainer(ctrId, "2200");
                    // Find/create the expected chassis
                    findOrCreateTestChs(chsId);

                } catch (BizViolation bve) {
                    // BizViolation is checked and doInTransaction cannot throw it, so it is
                    // wrapped in the unchecked BizFailure, which aborts the callback.
                    throw BizFailure.wrap(bve);
                }

                // Create the booking
                EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                // Add the item for the booking
                EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L /*qty*/, type2200);
            }
        };
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        // Create the truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

        // The root must be gate-response with a create-truck-visit-response child before the visit
        // element is read.
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);

        // If tv-key is absent, Long.valueOf throws NumberFormatException here, before the assert
        // below is reached.
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // This should not fail. Rather it should give a severe message
        Element eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction#1"), null);
        assertNotNull(eTransaction);
        Long tranGkey = getTranGkey(eTransaction);
        // Check for the severe message
        assertHasMessage(eTransaction, RoadPropertyKeys.GATE_CHS_IS_DAMAGED, MessageLevel.SEVERE);
        // Check that the transaction saved the damage details entered even though it rejected the transaction.
        startHibernateWithUser(getUserContext());
        // Hibernate load returns a proxy, so a missing transaction surfaces as an exception on
        // first access rather than as null.
        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        UnitEquipDamages damages = tran.getTranChsDmg();
        assertNotNull(damages);
        // Only the first damage item is checked. An empty list fails here with
        // IndexOutOfBoundsException.
        UnitEquipDamageItem damageItem = (UnitEquipDamageItem) damages.getDmgsItems().get(0);
        assertEquals("type", "C" + testKey, damageItem.getDmgitemType().getEqdmgtypId());
        assertEquals("component-id", "CC" + testKey, damageItem.getDmgitemComponent().getEqcmpId());
        assertEquals("location", "TOP", damageItem.getDmgitemLocation());
        // Values are compared as strings, so quantity must print as "1" and the dimensions as
        // "1.0".
        assertEquals("quantity", "1", damageItem.getDmgitemQuantity().toString());
        assertEquals("length", "1.0", damageItem.getDmgitemLength().toString());
        assertEquals("width", "1.0", damageItem.getDmgitemWidth().toString());
        assertEquals("depth", "1.0", damageItem.getDmgitemDepth().toString());
        assertEquals("severity", EqDamageSeverityEnum.MAJOR, damageItem.getDmgitemSeverity());
        assertEquals("description", "MAJOR Damage", damageItem.getDmgitemDescription());
        endHibernate();
    }

    /**
     * Test an import delivery transaction which removes a container from the complex
     *
     * @throws BizViolation
     */
    public void testDeliverImportOutGateUpdate() throws BizViolation {
        final Long testKey = 529L;
        final String ctrId = getCtrId(testKey, 1);
        final String chsId = "MHCU" + testKey + ".1";

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
                clearExistingTransactions(testKey); // Purge all transactions and visits related to this test key
                clearExistingTruckVisit(testKey);
                // All units for the container are cleared, not only the active one as in the other
                // tests.
                clearAllUnits(ctrId); //verify the previous test units are cleaned up

                try {
                    Container ctr = findOrCreateTestContainer(ctrId, "2200");
                    // Find/create the expected chassis
                    findOrCreateTestChs(chsId);

                    // Create yard born unit
                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    LineOperator.findOrCreateLineOperator("MOL");
                    // A yard-born unit puts the container in the yard, ready to be delivered out
                    // through the gate as an IMPORT FCL unit.
                    UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(),
                            ctr, "B221G.1", null);
                    Unit unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.IMPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);
                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }
            }
        };
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        // Create the truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);

        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // submit the full delivery transaction, which should remove it from the complex
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));
        // Each stage-done moves the visit on before the next transaction is submitted. The fourth
        // submit has no stage-done after it.
        String stageDone = getMessageXml(testKey, "stage-done#1");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);

        submitTransaction(getMessageXml(testKey, "submit-transaction#2"));
        String stageDone2 = getMessageXml(testKey, "stage-done#2");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDone2);

        submitTransaction(getMessageXml(testKey, "submit-transaction#3"));
        String stageDone3 = getMessageXml(testKey, "stage-done#3");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDone3);

        submitTransaction(getMessageXml(testKey, "submit-transaction#4"));

        // Verify the container number on the transaction
        startHibernateWithUser(getUserContext());

        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);

        // Once the later stages are done, transaction #1 must still carry the container number.
        assertEquals("Transaction Ctr Nbr",ctrId, tran.getTranCtrNbr());

        endHibernate();
    }

    /**
     * Test a normal delivery transaction with the grossWeight unit of measure in the transaction different then the
     * grossWeight unit of measure in the yard for the container.
     * Verify that the transaction is updated with the weight value provided converted to the correct units
     */
    public void testWeightUnitUpdate() throws BizViolation {
        final Long testKey = 530L;
        final String ctrId = getCtrId(testKey, 1);

        // gross set on gate transaction
        final double ttGrossWeightInLbs = 35000;
        // Only this converted gate weight is asserted. The transaction is expected to store the
        // weight in kilograms, whatever unit the message uses.
        final double ttGrossWeightInKg = UnitUtils.convertTo(ttGrossWeightInLbs, MassUnitEnum.POUNDS, MassUnitEnum.KILOGRAMS);
        // tare and gross set on the container (both are in pounds)
        final double cntrTareWeightInLbs = 45000;
        final double cntrTareWeightInKg = UnitUtils.convertTo(cntrTareWeightInLbs, MassUnitEnum.POUNDS, MassUnitEnum.KILOGRAMS);
        final double cntrGrossWeightInLbs = 40000;
        final double cntrGrossWeightInKg = UnitUtils.convertTo(cntrGrossWeightInLbs, MassUnitEnum.POUNDS, MassUnitEnum.KILOGRAMS);

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            // Setup the vessel and create the container
            protected void doInTransaction() {
                // These ids use a fixed 1, not the test key, so they give "T1" and "DC1" and are
                // shared by any test that creates them.
                EquipDamageType.findOrCreateEquipDamageType("T" + 1, "Test Damage", EquipClassEnum.CONTAINER);
                EqComponent.findOrCreateEqComponent("DC" + 1, "Test Comp", EquipClassEnum.CONTAINER);
                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
                clearExistingTransactions(testKey); // Purge all transactions and visits related to this test key
                clearExistingTruckVisit(testKey);

                // Verify that no containers exists in the complex with this ctrId;
                Unit unit = findActiveUnit(ctrId);
                if (unit != null) {
                    unit.purge();
                }

                try {
                    // Find/create the container for the test
                    Container ctr = findOrCreateTestContainer(ctrId, "2200");
                    // Create the container
                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                    // The unit is created with the generic truck and vessel visits and then marked
                    // EXPORT FCL. This is the state the messages for this key expect.
                    UnitFacilityVisit ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionDamages", ContextHelper.getThreadFacility(),
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                            ctr, "", "", mol);
                    unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);
                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }

                // Create the booking
                EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L /*qty*/, type2200);
            }
        };
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        // Create the truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);

        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // verify the truck visit exists
        startHibernateWithUser(getUserContext());

        // get returns null for a missing row, which lets the assert report the key.
        TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
        assertNotNull("No truck visit found with key " + tvGkey, tvdtls);

        endHibernate();
        // perform normal transactions for a container received from the yard
        // the transaction sets the ttGrossWeight field
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));

        // Verify the transaction gross weight in kilograms
        startHibernateWithUser(getUserContext());

        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        // Both sides are scaled by 1e10 and rounded, so the weights must agree to ten decimal
        // places. For example, 35000 lb is about 15875.73 kg, and 15875.73 × 1e10 ≈ 1.6e14 still
        // fits in a long.
        assertEquals("transaction gross weight", Math.round(ttGrossWeightInKg * 10000000000d), Math.round(tran.getTranCtrGrossWeight() * 10000000000d));

        endHibernate();
    }

    /**
     * Test to call service to get stage details of a truck transaction
     *
     * @throws BizViolation
     */
    public void testRequestStageDetails() throws BizViolation {
        final Long testKey = 531L;
        final String ctrId = getCtrId(testKey, 1);

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
                clearExistingTransactions(testKey); // Purge all transactions and visits related to this test key
                clearExistingTruckVisit(testKey);

                // Verify that no containers exists in the complex with this ctrId;
                Unit unit = findActiveUnit(ctrId);
                if (unit != null) {
                    unit.purge();
                }

                try {
                    // Find/create the container for the test
                    Container ctr = findOrCreateTestContainer(ctrId, "2200");
                    // Create the container
                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                    UnitFacilityVisit ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testRequestStageDetails", ContextHelper.getThreadFacility(),
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                            ctr, "", "", mol);
                    unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);
                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }

                // Create the booking
                EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L /*qty*/, type2200);
            }
        };
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        // Create the truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);

        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        // Stages are found or created by id and given types here, so the stage-details response
        // can be checked against known STANDARD and EXCEPTION values.
        TruckTransactionStage testStage1 = tran.findOrCreateStageById("Ingate");
        testStage1.setFieldValue(RoadField.TTSTAGE_TYPE,TranStageTypeEnum.STANDARD);
        TruckTransactionStage testStage2 = tran.findOrCreateStageById("ChsVerify");
        testStage2.setFieldValue(RoadField.TTSTAGE_TYPE,TranStageTypeEnum.EXCEPTION);
        TruckTransactionStage testStage3 = tran.findOrCreateStageById("Security");
        testStage3.setFieldValue(RoadField.TTSTAGE_TYPE,TranStageTypeEnum.STANDARD);
        // The stage types are set in their own session, which ends before the stage-details
        // request is sent.
        endHibernate();
        // A fresh session is opened for the stage-details request and closed at the end of the
        // test.
        startHibernateWithUser(getUserContext());
        // request stage details of above transaction
        String requestStageDetails = getMessageXml(testKey, "request-stage-details");
        // The transaction gkey exists only after submit-transaction#1, so the request template
        // carries a %tranGkey% placeholder that is filled in here.
        requestStageDetails = requestStageDetails.replace("%tranGkey%",String.valueOf(tranGkey));
        Element eApiResponse = invokeBasicWSOk(getUserContext(), _scopeIds, requestStageDetails);

        Element eRequestStageDetailsResponse = eApiResponse.getChild("request-stage-details-response");
        assertNotNull("<request-stage-details-response>", eRequestStageDetailsResponse);
        // JDOM getChild(name) without a namespace matches only un-namespaced elements, so the
        // children are looked up in the response's own namespace.
        Namespace ns = eRequestStageDetailsResponse.getNamespace();
        // Verify that we have the lists for both gate and transaction stages
        Element eGateStages = eRequestStageDetailsResponse.getChild("gate-stages",ns);
        assertNotNull(" <gate-stages> is missing", eGateStages);
        Element eTransactionStages = eRequestStageDetailsResponse.getChild("transaction-stages",ns);
        assertNotNull(" <transaction-stages> is missing", eTransactionStages);

        List<Element> transactionStages = eTransactionStages.getChildren();
        Iterator itrTransactionStages = transactionStages.iterator();
        // The loop is bounded by the list size and advances the iterator once per pass, so both
        // walk the same elements.
        for (int i = 0; i < transactionStages.size(); i++) {
            Element transactionStageElement = (Element) itrTransactionStages.next();
            String stageType = XmlUtil.getAttributeStringValue(transactionStageElement,"type", transactionStageElement.getNamespace());
            String stageId = XmlUtil.getAttributeStringValue(transactionStageElement,"id", transactionStageElement.getNamespace());

            assertNotNull(" Stage type is missing",stageType);
            assertNotNull(" Stage id is missing",stageId);

            // Stages with any other id are checked only for a non-null id and type.
            if ("Ingate".equals(stageId) ||
                    "Security".equals(stageId)) {
                assertEquals ("stage type ",TranStageTypeEnum.STANDARD.getKey(), stageType);
            } else if ("ChsVerify".equals(stageId)) {
                assertEquals ("stage type ",TranStageTypeEnum.EXCEPTION.getKey(), stageType);
            }
        }
        
        endHibernate();
    }
}
