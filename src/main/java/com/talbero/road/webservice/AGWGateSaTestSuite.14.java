package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.OrderPurpose;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.TransactionPlacard;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;
import org.apache.commons.lang.time.DateUtils;
import org.jdom.Element;
import org.jdom.Namespace;

public class AGWGateSaTestSuite extends BaseGateWebservice2TestCase {

    /**
     * Runs a pregate transaction and then process-truck at the ingate, and checks that placard,
     * container damage and OOG values from the messages are stored on the truck transaction.
     */
    public void testProcessTruckWithOOGDamageAndPlacardsForDITranTypeAtInstageTypes() throws Exception {
        // The test key drives the container id, the message lookup and the damage type and
        // component ids, so every record this test creates is tied to it.
        Long testKey = getTestKey(69);

        //
        // Remove any left-over data
        //
        String testId = String.valueOf(testKey);
        String ctrId = getCtrId(testKey, 1);

        // Removes gate data left by an earlier run with the same key before any setup, so the
        // assertions see only this run.
        clearExistingGateTranDetails(getUserContext(), testKey, ctrId);

        //
        // Setup
        //
        startHibernateWithUser(getUserContext());

        LineOperator mol = null;
        Container ctr = null;

        // carrier "MOL"
        mol = LineOperator.findOrCreateLineOperator("MOL");

        // 20ft container
         ctr = findOrCreateTestContainer(ctrId, "2200");

        UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
        // A yard-born unit puts the container in the yard before the gate flow starts.
        UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(),
                ctr, testId, "AGWGateSaTestSuite.testProcessTruckWithOOGDamageAndPlacardsForDITranType");

        Unit unit = ufv.getUfvUnit();
        unit.updateCategory(UnitCategoryEnum.IMPORT);
        unit.updateFreightKind(FreightKindEnum.FCL);

        // Find-or-create keeps reruns from making a second IMDG_41 placard; the lookup at the
        // assertions must return this same record.
        Placard placard = Placard.findPlacard(ImdgClass.IMDG_41.getKey());
        if (placard == null) {
            placard = Placard.createPlacard(ImdgClass.IMDG_41.getKey(), ImdgClass.IMDG_41.getKey(), 0.0);
        }

        // Damage type and equipment component
        EquipDamageType.findOrCreateEquipDamageType(testId, testId, EquipClassEnum.CONTAINER);
        // Damage type and component ids equal testId, and the assertions on the damage item
        // compare against that value.
        EqComponent.findOrCreateEqComponent(testId, testId, EquipClassEnum.CONTAINER);

        // Let's commit this data, so we know all the kinks are ironed out, before webservice testing
        endHibernate();

        //
        // Process Truck
        //

        // CREATE truck-visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());

        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing",tvGkey);


        //DI at the pregate
        Long tranGkey = getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction@pregate:PUI"), null));

        //Done At the Pregate.
        stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));

        //Process Truck at the Inbound Stage
        Element eProcessTruckIngate = processTruck(getMessageXml(testKey, "process-truck"), TruckVisitStatusEnum.OK);
        // A response without truck-transactions fails here with a NullPointerException.
        eProcessTruckIngate.getChild("truck-transactions").getChild("truck-transaction");

        // A new session reads the state the web service committed.
        startHibernateWithUser(getUserContext());

        TruckTransaction tran = (TruckTransaction)Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);
        assertEquals("Transaction status is not ok", TranStatusEnum.OK, tran.getTranStatus());

        Set<TransactionPlacard> tranPlacards = tran.getTranPlacards();
        // Exactly one placard is required; the iterator below takes that single element.
        assertEquals("One placard should be set to the transaction ", 1, tranPlacards.size());
        Placard placard1 = Placard.findPlacard(ImdgClass.IMDG_41.getKey());
        TransactionPlacard tranPlacard = tranPlacards.iterator().next();
        assertEquals("TransactionPlacard should refer to this transaction", tran, tranPlacard.getTranplacardTran());
        assertEquals("TransactionPlacard should refer to the placard", placard1, tranPlacard.getTranplacardPlacard());


        UnitEquipDamages tranCtrDmg = tran.getTranCtrDmg();
        assertNotNull("TruckTransaction Should contain the container damages ", tranCtrDmg);
        // Damages are owned by the truck transaction, matched by its gkey and by the entity name
        // "TruckTransaction".
        assertEquals("Damage should point to this truck transaction entity ", tranGkey, tranCtrDmg.getDmgsOwnerEntityGkey());
        assertEquals("Damage should point to this truck transaction ", "TruckTransaction", tranCtrDmg.getDmgsOwnerEntityName());
        assertEquals("Damage should contain one damage item ", 1, tranCtrDmg.getDmgsItems().size());
        // Index 0 is the only item, given the size check above.
        UnitEquipDamageItem item = (UnitEquipDamageItem) tranCtrDmg.getDmgsItems().get(0);
        assertEquals("Damage Component should be ", testId, item.getDmgitemComponent().getEqcmpId());
        assertEquals("Damage Type should be ", testId, item.getDmgitemType().getEqdmgtypId());
        assertEquals("Damage Quantity should be set ", new Long(1), item.getDmgitemQuantity());
        assertEquals("Damage Severity should be ", EqDamageSeverityEnum.MAJOR, item.getDmgitemSeverity());

        //OOG dimensions
        assertEquals("OOG Back should be ", new Long(2), tran.getTranOogBack());
        // These OOG values must match the ones in the process-truck message.
        assertEquals("OOG Front should be ", new Long(1), tran.getTranOogFront());
        assertEquals("OOG Left should be ", new Long(2), tran.getTranOogLeft());
        assertEquals("OOG Right should be ", new Long(7), tran.getTranOogRight());

        endHibernate();
    }

    /**
     * Same as the ingate test, but the transaction passes pregate, inspection and the yard stage
     * before process-truck at the outgate, and chassis damage and seal numbers are checked as
     * well.
     */
    public void testProcessTruckWithOOGDamageAndPlacardsForDITranTypeAtOutstageTypes() throws Exception {
                Long testKey = getTestKey(70);

        //
        // Remove any left-over data
        //
        String testId = String.valueOf(testKey);
        String ctrId = getCtrId(testKey, 1);


        clearExistingGateTranDetails(getUserContext(), testKey, ctrId);

        //
        // Setup
        //
        startHibernateWithUser(getUserContext());

        LineOperator mol = null;
        Container ctr = null;

        // carrier "MOL"
        mol = LineOperator.findOrCreateLineOperator("MOL");

        // 20ft container
         ctr = findOrCreateTestContainer(ctrId, "2200");

        UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(),
                ctr, testId, "testProcessTruckWithOOGDamageAndPlacardsForDITranTypeAtOutstageTypes");

        Unit unit = ufv.getUfvUnit();
        unit.updateCategory(UnitCategoryEnum.IMPORT);
        unit.updateFreightKind(FreightKindEnum.FCL);

        Placard placard = Placard.findPlacard(ImdgClass.IMDG_41.getKey());
        if (placard == null) {
            placard = Placard.createPlacard(ImdgClass.IMDG_41.getKey(), ImdgClass.IMDG_41.getKey(), 0.0);
        }

        // Damage type and equipment component
        EquipDamageType.findOrCreateEquipDamageType(testId, testId, EquipClassEnum.CONTAINER);
        EqComponent.findOrCreateEqComponent(testId, testId, EquipClassEnum.CONTAINER);

        // Chassis Damages
        EquipDamageType.findOrCreateEquipDamageType("CHS"+testId, "CHS" + testId, EquipClassEnum.CHASSIS);
        // Chassis ids carry a "CHS" prefix, so they differ from the container damage ids made from
        // the same testId.
        EqComponent.findOrCreateEqComponent("CHS" + testId, "CHS" + testId, EquipClassEnum.CHASSIS);

        // Let's commit this data, so we know all the kinks are ironed out, before webservice testing
        endHibernate();

        //
        // Process Truck
        //

        // CREATE truck-visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());

        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing",tvGkey);


        //DI at the pregate
        Long tranGkey = getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction@pregate:PUI"), null));

        //Done At the Pregate.
        stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));


        //PUI at the inspection
        submitTransaction(getMessageXml(testKey, "submit-transaction@inspection:PUI"), tranGkey);

        //Done At the Inspection.
         stageDoneOK(getMessageXml(testKey, "stage-done@inspection"));


        //Yard Instruction
        submitYardStage(tranGkey, "1");


        //Process Truck at the Outgate
        Element eProcessTruckOutgate = processTruck(getMessageXml(testKey, "process-truck@outgate"), TruckVisitStatusEnum.OK);
        // Stage order matters: the outgate call comes after pregate, inspection and the yard
        // instruction for this same transaction key.
        eProcessTruckOutgate.getChild("truck-transactions").getChild("truck-transaction");

        startHibernateWithUser(getUserContext());

        TruckTransaction tran = (TruckTransaction)Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);
        assertEquals("Transaction status is not ok", TranStatusEnum.OK, tran.getTranStatus());

        Set<TransactionPlacard> tranPlacards = tran.getTranPlacards();
        assertEquals("One placard should be set to the transaction ", 1, tranPlacards.size());
        Placard placard1 = Placard.findPlacard(ImdgClass.IMDG_41.getKey());
        TransactionPlacard tranPlacard = tranPlacards.iterator().next();
        assertEquals("TransactionPlacard should refer to this transaction", tran, tranPlacard.getTranplacardTran());
        assertEquals("TransactionPlacard should refer to the placard", placard1, tranPlacard.getTranplacardPlacard());


        UnitEquipDamages tranCtrDmg = tran.getTranCtrDmg();
        assertNotNull("TruckTransaction Should contain the container damages ", tranCtrDmg);
        assertEquals("Damage should point to this truck transaction entity ", tranGkey, tranCtrDmg.getDmgsOwnerEntityGkey());
        assertEquals("Damage should point to this truck transaction ", "TruckTransaction", tranCtrDmg.getDmgsOwnerEntityName());
        assertEquals("Damage should contain one damage item ", 1, tranCtrDmg.getDmgsItems().size());
        UnitEquipDamageItem item = (UnitEquipDamageItem) tranCtrDmg.getDmgsItems().get(0);
        assertEquals("Damage Component should be ", testId, item.getDmgitemComponent().getEqcmpId());
        assertEquals("Damage Type should be ", testId, item.getDmgitemType().getEqdmgtypId());
        assertEquals("Damage Quantity should be set ", new Long(1), item.getDmgitemQuantity());
        assertEquals("Damage Severity should be ", EqDamageSeverityEnum.MAJOR, item.getDmgitemSeverity());


        // Chassis damage is held apart from container damage, and it is owned by the same truck
        // transaction.
        UnitEquipDamages tranChsDmg = tran.getTranChsDmg();
        assertNotNull("TruckTransaction Should contain the chassis damages ", tranChsDmg);
        assertEquals("Damage should point to this truck transaction entity ", tranGkey, tranChsDmg.getDmgsOwnerEntityGkey());
        assertEquals("Damage should point to this truck transaction ", "TruckTransaction", tranChsDmg.getDmgsOwnerEntityName());
        assertEquals("Damage should contain one damage item ", 1, tranChsDmg.getDmgsItems().size());
        item = (UnitEquipDamageItem) tranChsDmg.getDmgsItems().get(0);
        assertEquals("Damage Component should be ", "CHS" + testId, item.getDmgitemComponent().getEqcmpId());
        assertEquals("Damage Type should be ", "CHS"+testId, item.getDmgitemType().getEqdmgtypId());
        assertEquals("Damage Quantity should be set ", new Long(1), item.getDmgitemQuantity());
        assertEquals("Damage Severity should be ", EqDamageSeverityEnum.MAJOR, item.getDmgitemSeverity());

        //OOG dimensions
        assertEquals("OOG Back should be ", new Long(2), tran.getTranOogBack());
        assertEquals("OOG Front should be ", new Long(1), tran.getTranOogFront());
        assertEquals("OOG Left should be ", new Long(2), tran.getTranOogLeft());
        assertEquals("OOG Right should be ", new Long(7), tran.getTranOogRight());

        //Seal Numbers
        assertEquals("Seal Nbr 1 should be ", "SEAL1",tran.getTranSealNbr1());
        // The four seal numbers must match the values sent in the messages.
        assertEquals("Seal Nbr 2 should be ", "SEAL2",tran.getTranSealNbr2());
        assertEquals("Seal Nbr 3 should be ", "SEAL3",tran.getTranSealNbr3());
        assertEquals("Seal Nbr 4 should be ", "SEAL4",tran.getTranSealNbr4());

        endHibernate();
    }

    /**
     * Removing the hazard information from an unit test.
     * 
     * @throws BizViolation
     */
    public void testRemoveHazardFromUnit() throws BizViolation {
        Long testKey = getTestKey(71);

        // Implementation Note: testKey is used to create the following identifiers:
        String testId = String.valueOf(testKey); // booking number and message lookup
        // One container id is derived from the key, and the finally block cleans up only that
        // first id.
        String[] ctrIds = getCtrIds(testKey, 1); // container id

        //
        // Remove any old data from a previous test run
        //
        clearTransactionsAndUnits(testKey, ctrIds);

        // Cleanup runs in finally, so a failing assertion still removes the units and
        // transactions.
        try {

            //
            // Setup
            //
            startHibernateWithUser(getUserContext());

            // Routing point, line and equipment type are find-or-create, so reruns reuse the
            // existing records.
            RoutingPoint hkg = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
            LineOperator msc = LineOperator.findOrCreateLineOperator("MSC");
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            CarrierVisit vslVisit = CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(),
                    LocTypeEnum.VESSEL);
            
            // Booking for export container
            String bkgNbr = "HAZ-" + testId;
            Booking bkg = Booking.findOrCreateBooking(
                bkgNbr, msc, vslVisit, FreightKindEnum.FCL,
                ContextHelper.getThreadFacility().getFcyRoutingPoint(),
                hkg, null);

            bkg.getEqboGkey();
            
            // Booking Order Item
            EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
            
            // Hazards associated with the Booking Order Item 
            Hazards haz = Hazards.createHazardsEntity(); 
            // The hazard record is attached to the order item before its item is added, which
            // links the hazards to the booking item.
            eqoi.attachHazards(haz);
            HazardItem imdg1 = haz.addHazardItem(ImdgClass.IMDG_1, "10");
            // The hazard item is saved before endHibernate commits, so the booking hazard already
            // exists when the gate web service reads it.
            Roastery.getHibernateApi().saveOrUpdate(imdg1);
            endHibernate();

            //
            // Messages are put in the message file in the order of processing
            //
            List<Element> msgs = getMessages(testId);
            // The messages are read in file order, and each i++ consumes the next one.
            int i = 0;

            //
            // "create-truck-visit"
            //
            String createTruckVisit = msgs.get(i++).getText();
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());

            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

            // Retrieve the visit using the tv-key
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class,
                    tvGkey);
            assertNotNull("No truck visit found with key " + tvGkey, tvdtls);

            endHibernate();

            //
            // "submit-multiple-transactions" (one transaction)
            //
            String submitMultipleTransaction = msgs.get(i++).getText();
            Element eResponse1 = invokeBasicWSOk(getUserContext(), _scopeIds, submitMultipleTransaction);
            assertEquals("gate-response", eResponse1.getName());

            Element eSubmitMultipleTransactionResponse = eResponse1
                    .getChild("submit-multiple-transactions-response");
            assertNotNull("<submit-multiple-transactions-response>", eSubmitMultipleTransactionResponse);
            Namespace ns = eSubmitMultipleTransactionResponse.getNamespace();
            Element eTransactions = eSubmitMultipleTransactionResponse.getChild("truck-transactions");
            List<Element> transactions = eTransactions.getChildren("truck-transaction");
            // One transaction is expected, because the message holds a single transaction.
            assertEquals("Transaction element count", 1, transactions.size());
            Element eTransaction = transactions.get(0);
            assertAttributeEquals(eTransaction, "status", "OK");

            // The tran-key is read in the response element's namespace.
            Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

            // Move the transaction and the visit to the "inspection" stage
            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls1 = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class,
                    tvGkey);
            assertNotNull("No truck visit found with key " + tvGkey, tvdtls1);
            TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().get(TruckTransaction.class,
                    tranGkey);
            assertNotNull("No truck transaction found with key " + tranGkey, tran);
            // Both the transaction and the visit are moved to "inspection" directly, with no
            // stage-done message, so the next submission is accepted at that stage.
            tran.setTranNextStageId("inspection");
            tvdtls1.setTvdtlsNextStageId("inspection");
            endHibernate();
            
            //
            // Submit the transaction at the inspection stage
            //
            msgs = getMessages(testId);
            // Messages are reloaded and read from index 2, the third message in the file; the
            // first two were consumed above.
            i = 2;
            String submitTransactionAtInspection = msgs.get(i++).getText();
            // The transaction key exists only after the submission above, so the message carries a
            // %tranGkey% placeholder that is filled in here.
            submitTransactionAtInspection = submitTransactionAtInspection.replace("%tranGkey%", String.valueOf(tranGkey));
            Element eResponse2 = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionAtInspection);
            assertEquals("gate-response", eResponse2.getName());

            Element eSubmitTransactionResponse = eResponse2
                    .getChild("submit-multiple-transactions-response");
            assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);

            Element eTransactions1 = eSubmitTransactionResponse.getChild("truck-transactions");

            List<Element> transactions1 = eTransactions1.getChildren("truck-transaction");
            assertEquals("Transaction element count", 1, transactions1.size());
            Element eTransaction1 = transactions1.get(0);
            Element eContainer = eTransaction1.getChild("container");
            Element eHazards = eContainer.getChild("hazards");
            assertNotNull("Hazards is Null" + eHazards);
            // The booking item carries an IMDG_1 hazard, and the inspection submission is expected
            // to end in TROUBLE with exactly one message.
            assertAttributeEquals(eTransaction1, "status", "TROUBLE");
            assertMessageCount(eTransaction1, 1);

        } finally {
            //
            // Clean up the transactions and units that were entered.
            //

            clearTransactionsAndUnits(testKey, new String[] { ctrIds[0] });
        }
    }

    /**
     * The process-truck message names a lane the gate does not know, and the call is expected to
     * report GATE__LANE_UNKNOWN.
     */
    public void testUnknownLaneId() throws BizViolation {
        Long testKey = getTestKey(76);

        //
        // Remove any old data from a previous test run
        //
        startHibernateWithUser(getUserContext());
        // Visits and transactions for this key are removed both before and after the call, so
        // reruns with the same key do not collide.
        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        endHibernate();

        try {
            PropertyKey[] inExpectedMsgs = {RoadPropertyKeys.GATE__LANE_UNKNOWN};

            invokeBasicWS(getUserContext(),
                    _scopeIds,
                    getMessageXml(testKey, "process-truck"),
                    false,
                    inExpectedMsgs);


        } finally {
            //
            // Clean up the truck visit and transactions that were entered.
            //

            startHibernateWithUser(getUserContext());
            clearExistingTruckVisit(testKey);
            clearExistingTransactions(testKey);
            endHibernate();
        }
    }

    /**
     * An equipment delivery order given the BARGE purpose must not be selected by an appointment
     * that asks for a different purpose; the request is expected to fail at SEVERE with
     * GATE__ORDER_NOT_FOUND.
     */
    public void testEDOSelectionNonMatchingOrderPurpose() {
        Long testKey = getTestKey(72);

        String[] ctrIds = {getCtrId(testKey, 1)};

        // Three days from today in yyyy-MM-dd form, put in place of %date%, so the requested
        // appointment date stays ahead of the day the test runs.
        Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String daysAhead3ddmmyyyy = df.format(daysAhead3);

        //
        // Remove any old data from a previous test run
        //
        startHibernateAtYard1111();
        // A failed earlier run can leave BARGE set on an order with the same number, so the
        // purpose is cleared before setup as well as in the finally block.
        clearEqoOrderPurpose(testKey);
        endHibernate();

        try {
            //
            // Setup
            //
            startHibernateWithUser(getUserContext());
            // SPECIAL is created as well, so a purpose other than BARGE exists in the reference
            // data.
            OrderPurpose.findOrCreateOrderPurpose("SPECIAL", "Special Purpose");
            OrderPurpose barge = OrderPurpose.findOrCreateOrderPurpose("BARGE", "Barge");

            LineOperator line = LineOperator.findOrCreateLineOperator(getLineId(testKey));
            EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(testKey, line);
            edo.setFieldValue(OrdersField.EQO_ORDER_PURPOSE, barge);
            
            endHibernate();


            //
            // "create-appointment#w-order-purpose" with order purpose
            //
            String createAppointmentWithOrderPurpose = getMessageXml(testKey, "create-appointment#w-order-purpose").replace("%date%",
                    daysAhead3ddmmyyyy);
            invokeBasicWS(getUserContext(), _scopeIds, createAppointmentWithOrderPurpose, MessageLevel.SEVERE, new PropertyKey[] {RoadPropertyKeys.GATE__ORDER_NOT_FOUND});
        } finally {
            //
            // Clear the order purpose of the equipment orders.
            //

            startHibernateAtYard1111();
            clearEqoOrderPurpose(testKey);
            endHibernate();
        }
    }

    /**
     * Sets the order purpose of every equipment order numbered getPrefix() + "-" + test key back
     * to null; for key 72 that is "<prefix>-72". The orders themselves are kept, and if none
     * match, nothing changes.
     */
    private void clearEqoOrderPurpose(Long inTestKey) {
        String eqoNbr = getPrefix() + "-" + String.valueOf(inTestKey);
        DomainQuery dq = QueryUtils.createDomainQuery("EquipmentOrder")
                .addDqPredicate(PredicateFactory.eq(InventoryField.EQBO_NBR, eqoNbr));
        for (EquipmentOrder eqo : (List<EquipmentOrder>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq)) {
            eqo.setFieldValue(OrdersField.EQO_ORDER_PURPOSE, null);
        }
    }
}
