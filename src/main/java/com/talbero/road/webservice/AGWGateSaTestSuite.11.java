package com.talbero.road.webservice;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.InventoryCargoManager;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.ImportDeliveryOrder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.interchange.RejectNoExchangeArea;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import java.util.Collection;
import java.util.Date;
import org.jdom.Element;

public class AGWGateSaTestSuite extends BaseGateWebservice2TestCase {

    public void testPrecedenceOfPreadvices() throws BizViolation {
        // Container, line and order ids are all derived from this key. Each test uses a different
        // number so its data stays separate from the other tests.
        Long testKey = getTestKey(51);
        String[] ctrIds = {getCtrId(testKey, 1)};

        // Units and transactions for these ids are cleared both before the test and in finally.
        // Data left from an earlier failed run then cannot change the outcome.
        clearTransactionsAndUnits(testKey, ctrIds);

        try {
            startHibernateWithUser(getUserContext());
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            createBookingForEquipmentType(testKey, "2200");
            // Two advices are made for one container id, an inbound import and an export
            // preadvice. Both stay live, so the gate must choose between them.
            Unit importUnit = adviseContainer(ctrIds[0], type2200, "MOL", UnitCategoryEnum.IMPORT, FreightKindEnum.MTY, CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex()), DataSourceEnum.EDI_DCLT);
            Unit exportUnit = adviseContainer(ctrIds[0], type2200, "MOL", UnitCategoryEnum.EXPORT, FreightKindEnum.MTY, CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), DataSourceEnum.EDI_PREADVISE);
            assertNotNull("Import unit", importUnit);
            assertNotNull("Export unit", exportUnit);

            UnitFacilityVisit importUfv = importUnit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
            UnitFacilityVisit exportUfv = exportUnit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
            Long importUnitGkey = importUnit.getUnitGkey();
            Long exportUnitGkey = exportUnit.getUnitGkey();
            assertEquals("Import transit state", UfvTransitStateEnum.S20_INBOUND, importUfv.getUfvTransitState());
            assertEquals("Export transit state", UfvTransitStateEnum.S10_ADVISED, exportUfv.getUfvTransitState());
            // Setup runs in its own session, which is ended before the gate web service calls are
            // made. Checks are then done in a new session.
            endHibernate();

            startHibernateWithUser(getUserContext());
            UnitFinder unitFinder = (UnitFinder)Roastery.getBean("unitFinder");
            Container ctr = Container.findContainer(ctrIds[0]);
            Collection<Unit> units = unitFinder.findAllUnitsUsingEq(ContextHelper.getThreadComplex(), ctr);
            // Both advised units share the same Container, so the lookup by equipment must return
            // exactly two.
            assertEquals("Number of advised units", 2, units.size());
            endHibernate();

            createTruckVisit(testKey);
            Long tranGkey = getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction"), null));
            startHibernateWithUser(getUserContext());
            TruckTransaction tran = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
            assertNotNull("getTranUnit", tran.getTranUnit());
            // The export advice (EDI_PREADVISE, S10_ADVISED) must win over the import advice
            // (EDI_DCLT, S20_INBOUND) for the same container. The transaction has to bind to the
            // export unit.
            assertTrue("Pre-advised export not matched", tran.getTranUnit().getUnitGkey().equals(exportUnitGkey));
            endHibernate();
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    public void testTransshipDrayOff() throws BizViolation {
        Long testKey = getTestKey(52);
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);

        clearTransactionsAndUnits(testKey, ctrIds);
        try {

            startHibernateWithUser(getUserContext());
            LineOperator line = LineOperator.findOrCreateLineOperator("LINE-" + testId);
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);
            ImportDeliveryOrder ido = ImportDeliveryOrder.findOrCreate(line, "IDO-" + testId);

            int i=0;
            for (String ctrId : ctrIds) {
                Unit unit = findActiveUnit(ctrId);
                // Any active unit for this id is purged first, so the yard-born unit created below
                // is the only active unit for the container.
                if (unit != null) unit.purge();

                Container ctr = findOrCreateTestContainer(ctrId, "4200");
                UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
                UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, testId, "AGWGateSaTestSuite.testTransshipDrayOff");
                unit = ufv.getUfvUnit();
                // Category, freight kind and dray status are set after creation. This makes the
                // unit a full transship that is off-site, which the pickup flow relies on.
                unit.updateCategory(UnitCategoryEnum.TRANSSHIP);
                unit.updateFreightKind(FreightKindEnum.FCL);
                unit.updateDrayStatus(DrayStatusEnum.OFFSITE);
                ido.removeAllOtherUnits(unit);                                                                                   
                // 10 * 24 * 60 * 60 * 1000 is 864,000,000 ms, which is ten days. It fits in an
                // int, so the multiplication is exact before it is added to the current time.
                Date expiryDate = new Date(System.currentTimeMillis() + (10 * 24 * 60 * 60 * 1000));
                InventoryCargoManager icm = (InventoryCargoManager)Roastery.getBean("inventoryCargoManager");
                // The unit is assigned to the delivery order for this trucking company and
                // equipment type, with the ten-day expiry.
                icm.importDeliveryOrderAssign(unit.getUnitId(), ido.getIdoGkey(), trkc.getBzuGkey(),
                        unit.getUnitPrimaryUe().getUeEquipment().getEqEquipType().getEqtypGkey(), expiryDate);
            }            
            endHibernate();
            
            Long tvGkey = createTruckVisit(testKey);
            Element eTran = submitTransaction(getMessageXml(testKey, "submit-pickup"), null);
            Long tranGkey = getTranGkey(eTran);

            stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));

            stageDoneOK(getMessageXml(testKey, "stage-done@inspection"));

            submitYardStage(tranGkey, "1");

            // Outgate is followed by a confirmation submit and stage-done. Only after that full
            // sequence must the first visit read COMPLETE.
            processTruck(getMessageXml(testKey, "process-truck@outgate"), TruckVisitStatusEnum.OK);

            String submitTransactionAtConfirmation = getMessageXml(testKey, "submit-transaction@confirmation");
            submitTransaction(submitTransactionAtConfirmation, tranGkey, true);

            stageDoneOK(getMessageXml(testKey, "stage-done@confirmation"), true);

            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
            assertEquals("Truck Visit Status", TruckVisitStatusEnum.COMPLETE, tvdtls.getTvdtlsStatus());
            endHibernate();

            // The drop-off must run on a fresh truck visit, not the completed one.
            Long tvDropoffGkey = createTruckVisit(testKey);
            assertFalse("Old Truck Visit", tvDropoffGkey != null && tvDropoffGkey.equals(tvGkey));
            
            Element eTranDropoff = submitTransaction(getMessageXml(testKey, "submit-dropoff"), null);
            Long tranDropoffGkey = getTranGkey(eTranDropoff);
            
            // The drop-off must create its own transaction, not reuse the pickup transaction.
            assertFalse("Old Truck Visit", tranDropoffGkey != null && tranDropoffGkey.equals(tranGkey));

            stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));
            
            startHibernateWithUser(getUserContext());
            TruckTransaction tran = TruckTransaction.loadByGkey(tranDropoffGkey);
            // After pregate, the returning unit must keep the TRANSSHIP category.
            assertEquals("Unit category", UnitCategoryEnum.TRANSSHIP, tran.getTranUnit().getUnitCategory());
            endHibernate();
            
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    public void testUnexpectedEquipmentInspected() throws BizViolation {
        Long testKey = getTestKey(53);
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);

        clearTransactionsAndUnits(testKey, ctrIds);
        try {
            startHibernateWithUser(getUserContext());
            LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");
            EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("AGW-" + testId, msk, FreightKindEnum.MTY);
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            EquipmentOrderItem eroItem = EquipmentOrderItem.findOrCreateOrderItem(ero, Long.valueOf(1000L), type2200);
            EquipGrade grade = EquipGrade.findOrCreateEquipGrade("G-" + testId);

            String cscExpiry = "May08";
            String notes = "QAPOS#653.1;inspection";
            Integer posOnTruck = 2;
            DoorDirectionEnum doorDirection = DoorDirectionEnum.AFT;

            RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
            inspection.setFieldValue(RoadField.INSP_TARE_WT, 23115d);
            inspection.setFieldValue(RoadField.INSP_SAFE_WT, 25120d);
            inspection.setFieldValue(RoadField.INSP_EQ_GRADE, grade);
            inspection.setFieldValue(RoadField.INSP_CSC_DATE, cscExpiry);
            inspection.setFieldValue(RoadField.INSP_NOTES, notes);
            inspection.setFieldValue(RoadField.INSP_POS_ON_TRUCK, posOnTruck);
            inspection.setFieldValue(RoadField.INSP_DOOR_DIRECTION, doorDirection);

            String unexpectedEqId = "UNXP1230022";
            // This inspection is for an equipment id that no transaction carries. It is linked
            // only through the license set to testId, which is what makes it unexpected.
            RoadInspection inspection2 = RoadInspection.findOrCreateRecentInspection(unexpectedEqId, null, 0L);
            inspection2.setFieldValue(RoadField.INSP_LICENSE, testId);
            endHibernate();
            getMessages(testId);

            Long tvGkey = createTruckVisit(testKey);
            Long tranGkey = getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction@pregate"), null));

            startHibernateWithUser(getUserContext());
            TruckTransaction tran = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);

            // The inspection values recorded above (position 2, AFT, notes) are not expected on
            // the transaction after pregate. It carries position 3, FWD and no notes from the
            // submitted message instead.
            assertEquals("Truck LocPosition", Integer.valueOf(3), tran.getTranCtrTruckPosition());
            assertEquals("Door Direction", DoorDirectionEnum.FWD, tran.getTranCtrDoorDirection());
            assertNull("Notes", tran.getTranNotes());
            endHibernate();

            stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));
            submitTransaction(getMessageXml(testKey, "submit-transaction@inspection"), tranGkey);
            // The inspection stage must end in trouble rather than OK. The truck visit must carry
            // a SEVERE message whose text names the unexpected equipment id.
            Element eStageDone = stageDoneTrouble(getMessageXml(testKey, "stage-done@inspection"));
            Element eTruckVisit = eStageDone.getChild("truck-visit");
            assertHasMessage(eTruckVisit, RoadPropertyKeys.GATE__UNEXPECTED_EQUIPMENT_INSPECTED, MessageLevel.SEVERE);
            Element eMessage = getMessageElement(eTruckVisit, RoadPropertyKeys.GATE__UNEXPECTED_EQUIPMENT_INSPECTED, MessageLevel.SEVERE);
            String text = getMessageText(eMessage);
            assertTrue("Expected message to contain UNXP1230022", text.indexOf("UNXP1230022") > 0);
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    public void testCorrectionOfEquipTypeAtInspection() {
        Long testKey = getTestKey(54);
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 2);
        String eq2200 = "2200";

        clearTransactionsAndUnits(testKey, ctrIds);
        try {
            startHibernateWithUser(getUserContext());
            EquipType eqType2200 = EquipType.findOrCreateEquipType("2200");
            endHibernate();
           
            // create an IMPORT unit of type 2200
            try {
                startHibernateWithUser(getUserContext());
                Container ctr = findOrCreateTestContainer(ctrIds[0], "2200");
                UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
                UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, testId, "creating unit");
                Unit unit = ufv.getUfvUnit();
                unit.updateCategory(UnitCategoryEnum.IMPORT);
                unit.updateFreightKind(FreightKindEnum.FCL);
                endHibernate();
            } catch (BizViolation bve) {
                failOnException(bve);
            }
           
            String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            //Double checking Truck Visit
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);
            //Transaction with Position on Truck = PUI
            Long tranGkey2 = getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction@pregate:PUI"), null));
            //Transaction with Position on Truck = TC
            Long tranGkey1 = getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction@pregate:TC"), null));
            stageDoneOK(getMessageXml(testKey, "stage-done@pregate:PUI#TC"));

            //Checking positions on truck
            startHibernateWithUser(getUserContext());
            TruckTransaction tran1 = (TruckTransaction)_hibernateApi.load(TruckTransaction.class, tranGkey1);
            TruckTransaction tran2 = (TruckTransaction)_hibernateApi.load(TruckTransaction.class, tranGkey2);
            // After pregate, the TC transaction is at position 1 and the PUI transaction at
            // position 3.
            assertEquals("Truck LocPosition", Integer.valueOf(1), tran1.getTranCtrTruckPosition());
            assertEquals("Truck LocPosition", Integer.valueOf(3), tran2.getTranCtrTruckPosition());
            endHibernate();
            
            // create inspection with equip type and position on truck for the second container
            startHibernateWithUser(getUserContext());
            Integer posOnTruck = 1;
            
            // The inspection is recorded for the second container only, with type 2200 and truck
            // position 1. It must exist before the inspection-stage submits below.
            RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrIds[1], null, 0L);
            inspection.setFieldValue(RoadField.INSP_EQTYP_ID, "2200");
            inspection.setFieldValue(RoadField.INSP_POS_ON_TRUCK, posOnTruck);
            endHibernate();

            //Submitting transactions at inspection
            submitTransaction(getMessageXml(testKey, "submit-transaction@inspection:TC"), tranGkey1);
            submitTransaction(getMessageXml(testKey, "submit-transaction@inspection:PUI"), tranGkey2); 
            stageDoneOK(getMessageXml(testKey, "stage-done@inspection:PUI#TC"));


            startHibernateWithUser(getUserContext());

            TruckTransaction tran = (TruckTransaction)_hibernateApi.load(TruckTransaction.class, tranGkey1);
            // The TC transaction is expected to take the inspected type and position.
            assertEquals("Equipment Type changed", "2200", tran.getTranCtrTypeId());
            assertEquals("Truck LocPosition", posOnTruck, tran.getTranCtrTruckPosition());
            UnitEquipment ue = tran.getTranUnit().getUnitPrimaryUe();
            Equipment eq = ue.getUeEquipment();
            // The type correction must reach the unit's equipment itself, not only the transaction
            // field.
            assertEquals("Equipment Type from unit", eqType2200, eq.getEqEquipType());
            endHibernate();
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    public void testExchangeAreaValidationTasks() throws BizViolation {
        Long testKey = getTestKey(55);
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        String eq2200 = "2200";

        clearTransactionsAndUnits(testKey, ctrIds);
        try {
            startHibernateWithUser(getUserContext());
            EquipType.findOrCreateEquipType("2200");
            endHibernate();
            startHibernateWithUser(getUserContext());
            Container ctr = findOrCreateTestContainer(ctrIds[0], "2200");
            UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
            UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, testId, "creating unit");
            Unit unit = ufv.getUfvUnit();
            unit.updateCategory(UnitCategoryEnum.IMPORT);
            unit.updateFreightKind(FreightKindEnum.FCL);
            endHibernate();
            Long tvGkey = createTruckVisit(testKey);
            Long tranGkey = getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction@pregate"), null));
            stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));
            submitTransaction(getMessageXml(testKey, "submit-transaction@inspection"), tranGkey);

            startHibernateWithUser(getUserContext());
            TruckTransaction tran = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
            // After the inspection submit, the transaction carries the default exchange area
            // PARK2.
            assertEquals("Default Exchange Area", "PARK2", tran.getTranExchangeAreaId());
            endHibernate();
            //Check Transaction Exchange Area rejection if no EA is given
            startHibernateWithUser(getUserContext());
            TruckTransaction tran1 = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
            // The exchange area is cleared by hand so the rejection task has no area to find.
            tran1.setTranExchangeAreaId(null);
            TruckVisitDetails tvdtls = (TruckVisitDetails)Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
            // The task is run directly against the "inspection" stage holder, outside the web
            // service flow. Its message is read from the thread's message collector.
            TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(_gate, "inspection", tvdtls, tran1);
            new RejectNoExchangeArea().execute(tvTran);
            assertHasMessage(RoadBizUtil.getMessageCollector(), RoadPropertyKeys.GATE__NO_EXCHANGE_AREA, MessageLevel.SEVERE);
            endHibernate();
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }
}
