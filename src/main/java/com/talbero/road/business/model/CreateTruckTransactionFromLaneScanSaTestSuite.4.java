package com.talbero.road.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.reference.Console;
import com.talbero.road.webservice.BaseGateWebservice2TestCase;
import java.util.List;
import java.util.Set;

/**
 * Each test uses its own numeric key (55524 to 55529), which is passed to every helper that builds
 * container and chassis ids, message files, the truck and the truck visit.
 */
public class CreateTruckTransactionFromLaneScanSaTestSuite extends BaseGateWebservice2TestCase {

	/**
	 * Two containers and two chassis pass the office and callup stages; after a record scan at the yard stage,
	 * creating the transaction from the lane scan keeps the truck visit and the chassis details of both transactions.
	 * @throws Exception
	 */
	public void testRecordScanContainerMultipleChassisWithChassisDetailsAtSecondStage() throws Exception {
		// The string form of the key is also the truck license and the trucking company id looked
		// up after the scan.
		Long testKey = new Long(55524);
		String testId = String.valueOf(testKey);

		String ctrId1 = getCtrId(testKey, 1);
		String chsId1 = getChsId(testKey, 1);
		String ctrId2 = getCtrId(testKey, 2);
		String chsId2 = getChsId(testKey, 2);

		// Cleanup runs in its own session, closed before setup opens a new one, so setup starts
		// with the units, transactions and visit of earlier runs removed.
		startHibernateWithUser(getUserContext());

		// Clean up the lanes
		clearLanes();
		// Leftover units, transactions or visits under this key would change the transaction
		// counts asserted at the end.
		clearAllUnits(ctrId1);
		clearAllUnits(ctrId2);
		clearExistingTransactions(testKey);
		clearExistingTruckVisit(testKey);

		endHibernate();

		startHibernateWithUser(getUserContext());

		// Create a Truck with the given license
		createTruck(testId, testId, testId);

		// Create a Booking for the unit
		createBookingForEquipmentType(testKey, "2200");

		// Create containers and chassis in the yard
		createYardUnit("testRecordScanContainerOnChassisAtSecondStage", testKey, ctrId1, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
		createYardUnit("testRecordScanContainerOnChassisAtSecondStage", testKey, ctrId2, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);

		createYardChassisUnit("testRecordScanContainerOnChassisAtSecondStage", testKey, chsId1, UnitCategoryEnum.STORAGE);
		createYardChassisUnit("testRecordScanContainerOnChassisAtSecondStage", testKey, chsId2, UnitCategoryEnum.STORAGE);

		// The test session is closed before the gate calls and reopened only to inspect the
		// result.
		endHibernate();

		// Create the Truck Visit
		Long tvGkey = createTruckVisit(testKey);

		// Submit the transactions at the office stage
		Long tranGkey1 = submitTransaction(getMessageXml(testKey, "submit-transaction-1@office"));
		// Each office submission returns its own gkey, needed to address the same transaction at
		// callup and to load it after the scan.
		Long tranGkey2 = submitTransaction(getMessageXml(testKey, "submit-transaction-2@office"));

		// Gate Clerk is done at the Gate
		stageDoneOK(getMessageXml(testKey, "stage-done@office"));

		// Passing the office gkey makes the callup submission act on the existing transaction, so
		// the visit still holds exactly two transactions afterwards.
		submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey1);
		submitTransaction(getMessageXml(testKey, "submit-transaction-2@callup"), tranGkey2);

		stageDoneOK(getMessageXml(testKey, "stage-done@callup"));

		// The scan is recorded only after both stages are done, so the visit's transactions are
		// already past callup when it arrives.
		String recordScanXml = getMessageXml(testKey, "record-scan@yard");
		recordScan(recordScanXml);

		startHibernateWithUser(getUserContext());

		Console cons = Console.findConsole("SC1");
		assertNotNull(cons);

		TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
		assertNotNull(comp);

		// Create Truck Transaction from Lane scan
		ValueObject tvdtlsVao = createTransactionFromLaneScan("yard", cons.getHwLaneSelected().getLaneGkey(), null);

		assertNotNull(tvdtlsVao);
		// Equal gkeys show the lane scan was resolved to the visit created above rather than to a
		// new one.
		assertEquals("The same truck visit should be returned", tvGkey, tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));

		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);

		assertNotNull(tvdtls);

		Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
		// Both transactions must still belong to the visit after the lane scan.
		assertEquals("One transaction should be in the tvdtls", 2, tranSet.size());

		TruckTransaction tran1 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);
		TruckTransaction tran2 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey2);


		// Check if the chassis numbers and type are set correctly in the transaction
		assertEquals("Chassis number should be set in the transaction", chsId1,tran1.getTranChsNbr());
		assertEquals("Chassis number should be set in the transaction", chsId2,tran2.getTranChsNbr());
		// Only the first transaction's chassis type is checked.
		assertEquals("Chassis Type should be set in the transaction", "CH40", tran1.getTranChsTypeId());
		endHibernate();
	}

	/**
	 * A record scan with two equipments, followed by creating the transaction from the lane scan at the office
	 * stage, leaves two active transactions of unknown sub type at that stage.
	 * @throws Exception
	 */
	public void testRecordScanWithTwoEquipments() throws Exception {
		Long testKey = new Long(55525);
		String testId = String.valueOf(testKey);

		String ctrId1 = getCtrId(testKey, 1);
		String ctrId2 = getCtrId(testKey, 2);

		startHibernateWithUser(getUserContext());

		// Clean up units, truck visits and transactions
		clearAllUnits(ctrId1);
		clearAllUnits(ctrId2);
		clearExistingTruckVisit(testKey);
		clearExistingTransactions(testKey);

		endHibernate();

		startHibernateWithUser(getUserContext());

		// Create a Truck with the given license
		createTruck(testId, testId, testId);

		endHibernate();

		// Load the record scan xml file
		String recordScanXml = getMessageXml(testKey, "record-scan");

		// Create the Truck Visit
		Long tvGkey = createTruckVisit(testKey);

		// Call the API for record scan
		recordScan(recordScanXml);

		startHibernateWithUser(getUserContext());

		Console cons = Console.findConsole("SC1");
		assertNotNull(cons);

		TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
		assertNotNull(comp);

		// The stage id passed here is the one each resulting transaction is expected to carry.
		ValueObject tvdtlsVao = createTransactionFromLaneScan("office", cons.getHwLaneSelected().getLaneGkey(), null);

		assertNotNull(tvdtlsVao);

		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);

		assertNotNull(tvdtls);

		// Only active transactions are counted here, unlike the other tests, which read the
		// visit's full transaction set.
		Set<TruckTransaction> tranSet = tvdtls.getActiveTransactions();
		assertEquals("One transaction should be in the tvdtls", 2, tranSet.size());
		for(TruckTransaction tran : tranSet) {
			// Nothing was submitted for these transactions, so each is expected to carry the
			// unknown sub type.
			assertEquals("Transaction sub type should be unknown", TranSubTypeEnum.UK, tran.getTranSubType());
			assertEquals("Stage Id should be set in the transaction", "office", tran.getTranStageId());
		}
		endHibernate();
	}

    /**
     * A single chassis scanned at the yard stage is matched to the DC transaction, which stays at the callup stage
     * and gets the chassis number and type.
     *
     * @throws Exception
     */
    public void testRecordScanSingleChassisAtOutGate() throws Exception {
            Long testKey = new Long(55526);
            String testId = String.valueOf(testKey);

            String chsId1 = getChsId(testKey, 1);

            startHibernateWithUser(getUserContext());

            // Clean up the lanes
            clearLanes();
            clearAllUnits(chsId1);
            clearExistingTransactions(testKey);
            clearExistingTruckVisit(testKey);

            endHibernate();

            startHibernateWithUser(getUserContext());

            // Create a Truck with the given license
            createTruck(testId, testId, testId);

            // Create an equipment delivery order with a chassis item
            LineOperator lineOp = LineOperator.findOrCreateLineOperator("MOL");
            // The CH40 item matches the chassis type asserted on the DC transaction at the end.
            EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(testKey, lineOp);
            EquipmentOrderItem.findOrCreateOrderItem(edo, 100L, EquipType.findOrCreateEquipType("CH40"));

            // Create Yard Chassis Unit
            createYardChassisUnit("testRecordScanSingleChassisAtOutGate", testKey, chsId1, UnitCategoryEnum.STORAGE);

            endHibernate();

            // Create the Truck Visit
            Long tvGkey = createTruckVisit(testKey);

            // Submit a transaction at the office stage
            Long tranGkey1 = submitTransaction(getMessageXml(testKey, "submit-transaction-1@office"));

            // Gate Clerk is done at the Gate
            stageDoneOK(getMessageXml(testKey, "stage-done@office"));

            submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey1);

            stageDoneOK(getMessageXml(testKey, "stage-done@callup"));

            String recordScanXml = getMessageXml(testKey, "record-scan@yard");
            recordScan(recordScanXml);

            startHibernateWithUser(getUserContext());

            Console cons = Console.findConsole("SC1");
            assertNotNull(cons);

            TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
            assertNotNull(comp);

            // Create Truck Transaction from Lane scan
            ValueObject tvdtlsVao = createTransactionFromLaneScan("yard", cons.getHwLaneSelected().getLaneGkey(), null);

            assertNotNull(tvdtlsVao);
            assertEquals("The same truck visit should be returned", tvGkey, tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));

            TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);

            assertNotNull(tvdtls);

            Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
            // The scan must not add a transaction to the visit.
            assertEquals("One transaction should be in the tvdtls", 1, tranSet.size());

            TruckTransaction tran1 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);

            // The transaction should be a DC at the callup stage
            assertEquals("Transaction type should be DC",TranSubTypeEnum.DC,tran1.getTranSubType());
            // Recording the scan at the yard does not move the transaction past callup.
            assertEquals("Transaction Stage should be callup","callup",tran1.getTranStageId());

            // Check if the chassis number and type are set correctly in the transaction
            assertEquals("Chassis number should be set in the transaction", chsId1,tran1.getTranChsNbr());
            assertEquals("Chassis Type should be set in the transaction", "CH40", tran1.getTranChsTypeId());
            endHibernate();
    }

     /**
      * Two DC transactions whose chassis do not match the scan. The lane scan call passes
      * DIFFERENT_EQUIPMENT_SCANNED. The result must still name the same truck, trucking company
      * and visit, count as a valid scan, and leave both transactions without a chassis number.
      */
     public void testRecordScanMisMatchesForTwoDCTran() throws Exception {
        Long testKey = new Long(55527);
        String testId = String.valueOf(testKey);

        String chsId1 = getCtrId(testKey, 1);
        String chsId2 = getCtrId(testKey, 2);

        startHibernateWithUser(getUserContext());

        // Clean up the lanes
        clearLanes();
        clearAllUnits(chsId1);
        clearAllUnits(chsId2);
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);

        endHibernate();

        startHibernateWithUser(getUserContext());

        // Create a Truck with the given license
        createTruck(testId, testId, testId);

        // Create an equipment delivery order with a chassis item
        LineOperator lineOp = LineOperator.findOrCreateLineOperator("MOL");
        EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(testKey, lineOp);
        EquipmentOrderItem.findOrCreateOrderItem(edo, 100L, EquipType.findOrCreateEquipType("CH40"));

        // Create Yard Chassis Unit
        createYardChassisUnit("testRecordScanMisMatchesForTwoDCTran", testKey, chsId1, UnitCategoryEnum.STORAGE);

        createYardChassisUnit("testRecordScanMisMatchesForTwoDCTran", testKey, chsId2, UnitCategoryEnum.STORAGE);

        endHibernate();

        // Create the Truck Visit
        Long tvGkey = createTruckVisit(testKey);

        // Submit the transactions at the office stage
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction-1@office"));

        Long tran1Gkey = submitTransaction(getMessageXml(testKey, "submit-transaction-2@office"));
        // Gate Clerk is done at the Gate
        stageDoneOK(getMessageXml(testKey, "stage-done@office"));

        submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey);

        submitTransaction(getMessageXml(testKey, "submit-transaction-2@callup"), tran1Gkey);

        stageDoneOK(getMessageXml(testKey, "stage-done@callup"));

        String recordScanXml = getMessageXml(testKey, "record-scan@yard");
        recordScan(recordScanXml);

        startHibernateWithUser(getUserContext());

        Console cons = Console.findConsole("SC1");
        assertNotNull(cons);

        TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
        assertNotNull(comp);

        // Create Truck Transaction from Lane scan
        ValueObject tvdtlsVao = createTransactionFromLaneScan("yard", cons.getHwLaneSelected().getLaneGkey(), null, RoadPropertyKeys.DIFFERENT_EQUIPMENT_SCANNED);

        assertNotNull(tvdtlsVao);

        assertEquals("Truck Id should be present", testId, tvdtlsVao.getFieldAsString(RoadField.TVDTLS_TRUCK_ID));

        assertEquals("Trucking Company should be present", comp.getPrimaryKey(), tvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY));
        // The cast unboxes the flag, so a missing IS_VALID_SCAN value fails with a
        // NullPointerException rather than an assertion failure.
        assertTrue("The scan should be a valid scan", (Boolean)tvdtlsVao.getFieldValue(RoadBizMetafield.IS_VALID_SCAN));

        assertEquals("The same truck visit should be returned", tvGkey, tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));

        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);

        assertNotNull(tvdtls);

        Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
        assertEquals("Two transactions should be in the tvdtls", 2, tranSet.size());

        for(TruckTransaction tran : tranSet) {
           // Neither transaction keeps the chassis number entered for it.
           assertNull("Chassis numbers should be updated to null", tran.getTranChsNbr());
        }
        endHibernate();
    }

         /**
          * One DC transaction with two chassis in the yard. After a mismatching scan the visit
          * keeps its single transaction, which must end with the second chassis and type CH40.
          */
         public void testRecordScanOneChassisMismatchesAtOutgate() throws Exception {
            Long testKey = new Long(55528);
            String testId = String.valueOf(testKey);

            String chsId1 = getChsId(testKey, 1);
            String chsId2 = getChsId(testKey, 2);

            startHibernateWithUser(getUserContext());

            // Clean up the lanes
            clearLanes();
            clearAllUnits(chsId1);
            clearAllUnits(chsId2);
            clearExistingTransactions(testKey);
            clearExistingTruckVisit(testKey);

            endHibernate();

            startHibernateWithUser(getUserContext());

            // Create a Truck with the given license
            createTruck(testId, testId, testId);

            // Create an equipment delivery order with a chassis item
            LineOperator lineOp = LineOperator.findOrCreateLineOperator("MOL");
            EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(testKey, lineOp);
            EquipmentOrderItem.findOrCreateOrderItem(edo, 100L, EquipType.findOrCreateEquipType("CH40"));

            // Create Yard Chassis Unit
            createYardChassisUnit("testRecordScanSingleChassisAtOutGate", testKey, chsId1, UnitCategoryEnum.STORAGE);

            createYardChassisUnit("testRecordScanSingleChassisAtOutGate", testKey, chsId2, UnitCategoryEnum.STORAGE);

            endHibernate();

            // Create the Truck Visit
            Long tvGkey = createTruckVisit(testKey);

            // Submit a transaction at the office stage
            Long tranGkey1 = submitTransaction(getMessageXml(testKey, "submit-transaction-1@office"));

            // Gate Clerk is done at the Gate
            stageDoneOK(getMessageXml(testKey, "stage-done@office"));

            submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey1);

            stageDoneOK(getMessageXml(testKey, "stage-done@callup"));

            String recordScanXml = getMessageXml(testKey, "record-scan@yard");
            recordScan(recordScanXml);

            startHibernateWithUser(getUserContext());

            Console cons = Console.findConsole("SC1");
            assertNotNull(cons);

            TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
            assertNotNull(comp);

            // Create Truck Transaction from Lane scan
            ValueObject tvdtlsVao = createTransactionFromLaneScan("yard", cons.getHwLaneSelected().getLaneGkey(), null, RoadPropertyKeys.DIFFERENT_EQUIPMENT_SCANNED );

            assertNotNull(tvdtlsVao);
            assertEquals("The same truck visit should be returned", tvGkey, tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));

            TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);

            assertNotNull(tvdtls);

            Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
            assertEquals("One transaction should be in the tvdtls", 1, tranSet.size());

            TruckTransaction tran1 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);

            assertEquals("Transaction type should be DC",TranSubTypeEnum.DC,tran1.getTranSubType() );

            // Check if the chassis number and type are set correctly in the transaction
            assertEquals("Chassis number should be set in the transaction", chsId2,tran1.getTranChsNbr());
            assertEquals("Chassis Type should be set in the transaction", "CH40", tran1.getTranChsTypeId());
            endHibernate();
        }

        /**
         * Two DC transactions where only one chassis mismatches the scan. The mismatched
         * transaction takes the scanned chassis id and its damage. The other keeps the chassis
         * entered for it.
         */
        public void testRecordScanOneMisMatchInTwoDCTran() throws Exception {
                   Long testKey = new Long(55529);
                   String testId = String.valueOf(testKey);

                   String chsId = getChsId(testKey, 1);
                   String chsId2 = getChsId(testKey, 2);

                   startHibernateWithUser(getUserContext());

                   // Clean up the lanes
                   clearLanes();
                   clearAllUnits(chsId);
                   clearAllUnits(chsId2);
                   clearExistingTransactions(testKey);
                   clearExistingTruckVisit(testKey);

                   endHibernate();

                   startHibernateWithUser(getUserContext());

                   // Create a Truck with the given license
                   createTruck(testId, testId, testId);

                   // Create a Booking for the unit
                   createBookingForEquipmentType(testKey, "2200");

                   // Damages
                   EquipDamageType damageType = EquipDamageType.findOrCreateEquipDamageType(testId, testId, EquipClassEnum.CHASSIS);
                   EqComponent damageComp = EqComponent.findOrCreateEqComponent(testId, testId, EquipClassEnum.CHASSIS);

                   // Create yard chassis units
                   createYardChassisUnit("testRecordScanOneMisMatchInTwoDCTran", testKey, chsId, UnitCategoryEnum.STORAGE);

                   createYardChassisUnit("testRecordScanOneMisMatchInTwoDCTran", testKey, chsId2, UnitCategoryEnum.STORAGE);

                   endHibernate();

                   // Create the Truck Visit
                   Long tvGkey = createTruckVisit(testKey);

                   // Submit the transactions at the office stage
                   Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction-1@office"));

                   Long tran1Gkey = submitTransaction(getMessageXml(testKey, "submit-transaction-2@office"));
                   // Gate Clerk is done at the Gate
                   stageDoneOK(getMessageXml(testKey, "stage-done@office"));

                   submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey);

                   submitTransaction(getMessageXml(testKey, "submit-transaction-2@callup"), tran1Gkey);

                   stageDoneOK(getMessageXml(testKey, "stage-done@callup"));

                   // Unlike the other tests, the session is opened before the scan is recorded and
                   // stays open through the lane scan call.
                   startHibernateWithUser(getUserContext());

                   String recordScanXml = getMessageXml(testKey, "record-scan@yard");
                   recordScan(recordScanXml);

                   Console cons = Console.findConsole("SC1");
                   assertNotNull(cons);

                   TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
                   assertNotNull(comp);

                   // Create Truck Transaction from Lane scan
                   ValueObject tvdtlsVao = createTransactionFromLaneScan("yard", cons.getHwLaneSelected().getLaneGkey(), null, RoadPropertyKeys.DIFFERENT_EQUIPMENT_SCANNED);

                   assertNotNull(tvdtlsVao);

                       // Reopening the session before loading makes the loads read stored state
                       // rather than entities already held by the session used for the scan.
                       endHibernate();
                       startHibernateWithUser(getUserContext());
                    TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);

                    TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

                    TruckTransaction tran1 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tran1Gkey);

                   assertNotNull(tvdtls);

                   Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
                   assertEquals("Two transactions should be in the tvdtls", 2, tranSet.size());


                   // The expected ids are literals rather than getChsId results. The first
                   // transaction carries the scanned id, while the second keeps the id entered for
                   // it.
                   assertEquals("Chassis number in the mismatched transaction should be the scanned one", "CHS56529.1",tran.getTranChsNbr());

                   assertEquals("Chassis number in the other transaction should be the same as entered one",  "CHS55529.2",tran1.getTranChsNbr());

                   UnitEquipDamages tranChsDmg = tran.getTranChsDmg();
                   assertNotNull("Chassis Damages should not be null", tranChsDmg);

                   List<UnitEquipDamageItem> items = tranChsDmg.getDmgsItems();
                   // Exactly one damage item is expected, and the loop then checks every field of
                   // it.
                   assertEquals("Damage Items should not be empty", 1, items.size());

                   for (UnitEquipDamageItem item : items) {
                       assertEquals("Damage component should be ", damageComp, item.getDmgitemComponent());
                       assertEquals("Damage type should be ", damageType, item.getDmgitemType());
                       assertEquals("Damage quantity should be ", new Long(1L), item.getDmgitemQuantity());
                       assertEquals("Damage Severity should be ", EqDamageSeverityEnum.MAJOR, item.getDmgitemSeverity());
                       assertEquals("Damage Length should be ", 1.0d, item.getDmgitemLength());
                       assertEquals("Damage Width should be ", 1.0d, item.getDmgitemWidth());
                       assertEquals("Damage Depth should be ", 1.0d, item.getDmgitemDepth());
                   }

                   endHibernate();
        }

}
