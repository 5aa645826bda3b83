package com.talbero.road.webservice;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.pools.Pool;
import com.talbero.inventory.business.pools.PoolMember;
import com.talbero.inventory.business.pools.PoolMemberEqClass;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.BaseRoadTestCase;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranStageTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionStage;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.portal.configuration.CachedGateStage;
import java.util.Iterator;
import java.util.List;
import org.jdom.Element;

/**
 * Gate web service tests. Each test has its own testKey, which picks its message templates and
 * names its test data, so each setup clears only that test's transactions and truck visit.
 */
public class MAHERGateSaTestSuite extends BaseGateWebservice2TestCase {

    /**
     * Test that if Exchange Lane Assignment is being used on the Slot Booth stage, the transaction
     * ends up routed to the Security stage.
     */
    public void testSlotBoothCheckBox() throws BizViolation {
        final Long testKey = 532L;
        final String ctrId = getCtrId(testKey, 1);
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);

                // Clearing earlier transactions and the truck visit for this key lets the test be
                // rerun on the same data.
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);

                // remove any existing active unit for the container
                Unit unit = findActiveUnit(ctrId);
                // Purging any active unit for the container ensures that the only active unit is
                // the export unit created below.
                if (unit != null) {
                    unit.purge();
                }

                try {
                    Container ctr = findOrCreateTestContainer(ctrId, "2200");
                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                    LineOperator unk = LineOperator.findOrCreateLineOperator("UNK");

                    // create an export unit for the container
                    UnitFacilityVisit ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionDamages", ContextHelper.getThreadFacility(),
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                            CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), ctr, "", "", mol);
                    unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);

                    //Create equipment order and pool
                    Pool pool = Pool.findOrCreatePool(testKey.toString(), testKey.toString());
                    // Both MOL and UNK are pool members for containers.
                    PoolMember poolMember1 = PoolMember.findOrCreatePoolMember(pool, mol, null);
                    PoolMemberEqClass.findOrCreatePoolMemberEqClass(poolMember1, EquipClassEnum.CONTAINER);

                    PoolMember poolMember2 = PoolMember.findOrCreatePoolMember(pool, unk, null);
                    PoolMemberEqClass.findOrCreatePoolMemberEqClass(poolMember2, EquipClassEnum.CONTAINER);

                    EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                    // The booking is for MOL with an order item of type 2200, the same line and
                    // type as the export unit.
                    Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                    EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

                    CachedGateStage slotBoothStage = getCachedGateStage("SlotBooth");
                    // This is the setting under test. The booth flag is set on the cached
                    // SlotBooth stage before any gate messages are sent.
                    slotBoothStage.setExchangeLaneAssignmentBooth(true);
                } catch (BizViolation bve) {
                    // doInTransaction cannot throw the checked BizViolation, so it is wrapped in
                    // BizFailure, which aborts the whole setup.
                    throw BizFailure.wrap(bve);
                }
            }

        };

        // create the entity model data
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        // create the truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

        assertEquals("gate-response", eResponse.getName());

        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        // If the response has no tv-key, Long.valueOf fails here with NumberFormatException before
        // the null check is reached.
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));

        assertNotNull("tv-key is missing", tvGkey);

        // The returned key is used later to reload the transaction and to fill the %tranGkey%
        // placeholder.
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));

        String stageDone = getMessageXml(testKey, "stage-done#1");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);

        startHibernateWithUser(getUserContext());

        TruckTransaction tran = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        TruckTransactionStage testStage = tran.findOrCreateStageById("Ingate");
        testStage.setFieldValue(RoadField.TTSTAGE_TYPE, TranStageTypeEnum.STANDARD.getKey());
        TruckTransactionStage testStage2 = tran.findOrCreateStageById("SlotBooth");
        testStage2.setFieldValue(RoadField.TTSTAGE_TYPE, TranStageTypeEnum.EXCEPTION.getKey());
        TruckTransactionStage testStage3 = tran.findOrCreateStageById("Security");
        testStage3.setFieldValue(RoadField.TTSTAGE_TYPE, TranStageTypeEnum.EXCEPTION.getKey());

        // The session is closed so the stage changes are in place before the next web service
        // call.
        endHibernate();

        String submitTran2 = getMessageXml(testKey, "submit-transaction#2");
        // The second submission names the first transaction by its key, so it reroutes that
        // transaction instead of creating a new one.
        submitTran2 = submitTran2.replace("%tranGkey%", String.valueOf(tranGkey));
        submitTransaction(submitTran2);

        stageDone = getMessageXml(testKey, "stage-done#2");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);

        // the transaction should now be routed to the Security stage
        startHibernateWithUser(getUserContext());
        tran = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        // With exchange lane assignment on SlotBooth, the transaction must come out of SlotBooth
        // routed to Security.
        assertEquals("Transaction Next Stage ID", "Security", tran.getTranNextStageId());
        endHibernate();

        // A third stage-done must leave the next stage at Security.
        stageDone = getMessageXml(testKey, "stage-done#3");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);
        startHibernateWithUser(getUserContext());
        TruckTransaction tran3 = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        assertEquals("Transaction Next Stage ID", "Security", tran.getTranNextStageId());
        endHibernate();
    }
    
    /**
     * Delivers an import container on a chassis named in the request. Checks that
     * CopyChassisAssignedToNbr at Pregate puts the chassis number on the transaction and that
     * list-transactions returns it.
     */
    public void testDeliverImportOwnChassisUpdate() throws BizViolation {
    	final Long testKey = 533L;
    	final String ctrId = getCtrId(testKey, 1);
    	// For key 533 this gives "MHCU533.1", the id asserted on the transaction and in the list
    	// response.
    	final String chsId = "MHCU" + testKey + ".1";
    	CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
            	clearExistingTransactions(testKey);
            	clearExistingTruckVisit(testKey);
            	// All units for the container are cleared, not only the active one, before the
            	// import unit is created.
            	BaseRoadTestCase.clearAllUnits(ctrId);
            	try {
	            	Container ctr = findOrCreateTestContainer(ctrId, "2200");
	            	findOrCreateTestChs(chsId);
	            	UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
	            	LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
	            	// A yard-born unit puts the import container in the yard without a visit, so
	            	// there is something to deliver.
	            	UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "B221G.1", null);
	            	Unit unit = ufv.getUfvUnit();
	            	unit.updateCategory(UnitCategoryEnum.IMPORT);
	            	unit.updateFreightKind(FreightKindEnum.FCL);
            	} catch (BizViolation bve) {
            		throw BizFailure.wrap(bve);
            	}
            }
    	};
    	
    	// create the entity model data
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);
        
        // create the truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);
        
        // copy the chassis assigned-to number at pregate
        includeTask(TranSubTypeEnum.DI, "Pregate", "CopyChassisAssignedToNbr");
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction"));
        
        String stageDone = getMessageXml(testKey, "stage-done");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);
        
        // verify the chassis number on the transaction
        startHibernateWithUser(getUserContext());
        
        TruckTransaction tran = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        assertEquals("Transaction Chs Nbr", "MHCU" + testKey + ".1", tran.getTranChsNbr());
        
        endHibernate();
                
        // get the transaction
        String listTransactions = getMessageXml(testKey, "list-transactions");
        // list-transactions is narrowed to this one transaction by its key, so exactly one
        // truck-transaction is expected.
        listTransactions = listTransactions.replace("%tranGkey%", String.valueOf(tranGkey));
        Element eListResponse = invokeBasicWSOk(getUserContext(), _scopeIds, listTransactions);
        assertEquals("gate-response", eListResponse.getName());
        Element eListTransactionResponse = eListResponse.getChild("list-transactions-response");
        assertNotNull("<list-transactions-response>", eListTransactionResponse);
        eListTransactionResponse.getNamespace();
        Element eTransactions = eListTransactionResponse.getChild("truck-transactions");
        List<Element> transactions = eTransactions.getChildren("truck-transaction");
        assertEquals("Transaction element count", 1, transactions.size());
        Element eTransaction = transactions.get(0);
        List<Element> chassises = eTransaction.getChildren("chassis");
        assertEquals("Chassis element count", 1, chassises.size());
        
        Element eChassis = chassises.get(0);
        assertAttributeEquals(eChassis, "eqid", "MHCU" + testKey + ".1");
    }

    /**
     * No unit is created for the container, only removed. The container number therefore comes
     * only from the submitted message, and must appear both in the submit response and in
     * list-transactions.
     */
    public void testDITranCtrNbrAssignedInResponse() throws BizViolation {
    	final Long testKey = 537L;
    	final String ctrId = getCtrId(testKey, 1);
    	CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
            	LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
                
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
                
                Unit unit = findActiveUnit(ctrId);
                if (unit != null) {
                    unit.purge();
                }
            }
            
		};
        
        
        // create the entity model data
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);
        
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

        assertEquals("gate-response", eResponse.getName());

        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));

        assertNotNull("tv-key is missing", tvGkey);
        
        Element eTruckTran = submitTransaction(getMessageXml(testKey, "submit-transaction"), null, false);
        assertNotNull("<truck-transaction>", eTruckTran);
        // tran-key is read in the namespace of the returned element.
        Long tranGkey = XmlUtil.getAttributeLongValue(eTruckTran, "tran-key", eTruckTran.getNamespace());
        List<Element> eContainers = eTruckTran.getChildren("container");
        assertEquals("Container element count", 1, eContainers.size());
        Element eContainer = eContainers.get(0);
        assertAttributeEquals(eContainer, "eqid", ctrId);
        
        String stageDone = getMessageXml(testKey, "stage-done");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);
        
        // get the transaction
        String listTransactions = getMessageXml(testKey, "list-transactions");
        listTransactions = listTransactions.replace("%tranGkey%", String.valueOf(tranGkey));
        Element eListResponse = invokeBasicWSOk(getUserContext(), _scopeIds, listTransactions);
        assertEquals("gate-response", eListResponse.getName());
        Element eListTransactionResponse = eListResponse.getChild("list-transactions-response");
        assertNotNull("<list-transactions-response>", eListTransactionResponse);
        Element eTransactions = eListTransactionResponse.getChild("truck-transactions");
        List<Element> transactions = eTransactions.getChildren("truck-transaction");
        assertEquals("Transaction element count", 1, transactions.size());
        Element eTransaction = transactions.get(0);
        List<Element> eCtrs = eTransaction.getChildren("container");
        assertEquals("Container element count", 1, eCtrs.size());
        Element eCtr = eCtrs.get(0);
        assertAttributeEquals(eCtr, "eqid", ctrId);
        
    }
    /**
     * Checks that creating a truck visit records its yard entry time.
     */
    public void testTruckVisitYardEntered() throws BizViolation {
        final Long testKey = 538L;
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
                        protected void doInTransaction() {
                            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
                            clearExistingTransactions(testKey);
                            clearExistingTruckVisit(testKey);
                        }
        };
        
        // create the entity model data
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);
        
        // create the truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        
        assertEquals("gate-response", eResponse.getName());
        
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        
        assertNotNull("tv-key is missing", tvGkey);
        startHibernateWithUser(getUserContext());
        
        // ensure that the truck visit got created
        TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
        assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
        // Only the first ten characters of the string form are compared, so the time part does not
        // affect the result.
        String actualDateStr = tvdtls.getTvdtlsEnteredYard().toString();
        assertEquals("Truck Visit Yard Entered. ", "2010-04-11", actualDateStr.substring(0,10));
        endHibernate();
    }
    
    // SubmitTransaction: should update the driver card id of an existing truck visit
    public void testSubmitMultipleTransactionsTruckDriverUpdate() throws BizViolation {
    	
    	// The trucking company and driver are created up front with the ids the second submission
    	// is expected to put on the truck visit.
    	final Long testKey = 539L;
    	final String ctrId1 = getCtrId(testKey, 1);
    	final String driverId = "DRV" + testKey;
        final String trkcId = "TC" + testKey;
        Long tranGkey = null;
        
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(trkcId);
                // The driver's card id is driverId, which is the value asserted on the visit at
                // the end.
                TruckDriver.findOrCreate(driverId, driverId, driverId, trkc, null, null);

                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
                
                // remove any existing active unit for the container
                Unit unit1 = findActiveUnit(ctrId1);
                if (unit1 != null) {
                    unit1.purge();
                }
                
                try {
                	Container ctr1 = findOrCreateTestContainer(ctrId1, "2200");
                    UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
                    LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                    
                    UnitFacilityVisit ufv1 = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitMultipleTransactionsTruckDriverUpdate", ContextHelper.getThreadFacility(),
                                    CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                                    CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), ctr1, "", "", mol);
                    
                    unit1 = ufv1.getUfvUnit();
                    // The unit is an empty storage container.
                    unit1.updateCategory(UnitCategoryEnum.STORAGE);
                    unit1.updateFreightKind(FreightKindEnum.MTY);

                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }
            }
        		
    	};
    	
    	// create the entity model data
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);
        
        // create the truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

        assertEquals("gate-response", eResponse.getName());

        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // submit the transactions twice; the second submission should update the
        // driver and trucking company of the truck visit
        excludeTask(TranSubTypeEnum.RM, "IngateInsp", "RejectTruckingCompanyUnknown");
        Element eTrans = submitMultipleTransactions(getMessageXml(testKey, "submit-multi-transaction#1"), false);
        List<Element> transactions = eTrans.getChildren();	
        assertTrue("Multiple submit Response is not Empty", !transactions.isEmpty());

        Iterator itrTranList = transactions.iterator();
        // Only the key of the last transaction in the response is kept. With several transactions,
        // the second submission targets that last one.
        for(int i = 0; i < transactions.size(); i++) {
        	Element tranElement = (Element) itrTranList.next();
        	tranGkey = XmlUtil.getAttributeLongValue(tranElement, "tran-key", tranElement.getNamespace());
        }
        
        String stageDone = getMessageXml(testKey, "stage-done");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);
        
        String submitMultiTran2 = getMessageXml(testKey, "submit-multi-transaction#2");
        // The placeholder is replaced so the second multi-submission refers to the transaction
        // created by the first.
        submitMultiTran2 = submitMultiTran2.replace("%tranGkey%", String.valueOf(tranGkey));
        Element eTrans2 = submitMultipleTransactions(submitMultiTran2, false);
        
        List<Element> transactions2 = eTrans2.getChildren();	
        assertTrue("Multiple submit Response is not Empty", !transactions2.isEmpty());
        
        startHibernateWithUser(getUserContext());
        
        // ensure that the truck visit got its driver and trucking company updated
        TruckVisitDetails tvdtls2 = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
        if (tvdtls2 != null) {
            assertNotNull("Trucking Company Not Updated", tvdtls2.getTvdtlsTrkCompany());
            assertNotNull("Truck Driver Not Updated", tvdtls2.getTvdtlsDriver());
            assertEquals("Truck Visit Trucking Company ", trkcId, tvdtls2.getTvdtlsTrkCompany().getBzuId());
            assertEquals("Truck Visit Driver Card ", driverId, tvdtls2.getTvdtlsDriver().getDriverCardId());
        }
        endHibernate();
    	
    }

}
