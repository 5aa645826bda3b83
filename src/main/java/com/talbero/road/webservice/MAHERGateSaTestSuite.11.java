package com.talbero.road.webservice;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.web.ArgoGuiMetafield;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.imdg.ObservedPlacard;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.ReeferRqmnts;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.TransactionPlacard;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.model.TruckingCompanyLine;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.jdom.Element;

/**
 * Gate web service tests for receive-chassis, dray-in and placard flows. Each test uses its own
 * fixed test key, and the ids, trucking company names and message XML are derived from it. Reruns
 * then reuse or clear the same rows.
 */
public class MAHERGateSaTestSuite extends BaseGateWebservice2TestCase {

    public void testProcessTruckForReceiveChassis() throws BizViolation {

        Long testKey = 548L;
        final String tkey = String.valueOf(testKey);
        final String chsId = getChsId(testKey, 1);

        // Clear Keys
        startHibernateWithUser(getUserContext());
        // Old transactions, the old truck visit and any active unit for this chassis are removed
        // first. This way process-truck starts from no earlier gate state for key 548.
        clearExistingChassisTransactions(testKey);
        clearExistingTruckVisit(testKey);
        clearActiveUnit(chsId);
        // The clearing session is closed before the callback below runs in its own transaction
        // through PersistenceTemplate.
        endHibernate();

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // The name is built from the test key, giving "BOB-548" here. findOrCreate lets
                // reruns reuse the existing row.
                TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);

                try {
                    Chassis.findOrCreateChassis(chsId, "CH40", DataSourceEnum.TESTING);
                    LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                    // Links the trucking company to line MOL through a trucking company line
                    // agreement.
                    TruckingCompanyLine.findOrCreateTruckingCompanyLineAgreement(mol, tc);

                } catch (BizViolation bve) {
                    // doInTransaction cannot declare the checked BizViolation, so it is rethrown
                    // wrapped as an unchecked BizFailure.
                    throw BizFailure.wrap(bve);
                }
            }
        };

        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        // processTruck is called expecting the truck visit to end in status OK.
        Element eTransactions = processTruck(getMessageXml(testKey, "process-truck"), TruckVisitStatusEnum.OK);

        // The response is read as truck-transactions then truck-transaction. Each step yields null
        // when the parent element is absent.
        Element eTransaction =
                (eTransactions != null) ? eTransactions.getChild("truck-transactions") : null;

        Element eTran =
                (eTransaction != null) ? eTransaction.getChild("truck-transaction") : null;

        String TranType = null;
        if (eTran.getAttribute("tran-type") != null) {
            TranType = eTran.getAttributeValue("tran-type");
        }

        assertNotNull("TranType should not be null in response:", TranType);
        // A receive-chassis transaction is reported with the trucker-friendly key of DOC.
        assertEquals("TranType should be Receive Chassis:", TruckerFriendlyTranSubTypeEnum.DOC.getKey(), TranType);

        String status = "";

    }
    
    // test dray with unknown unit
    public void testDrayInUnknownUnit() throws BizViolation {

        Long testKey = getTestKey(49);
        String[] unitId = getCtrIds(testKey, 1);
        // Clearing runs both before the test and in the finally block below. A failed submit
        // therefore does not leave transactions or units behind for the next run.
        clearTransactionsAndUnits(testKey, unitId);
        
        try {
            startHibernateWithUser(getUserContext());
            TruckingCompany tkrco = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            // Only the container reference is created, with no unit. This makes the dray-in refer
            // to an equipment id the yard has no unit for.
            Container ctr = Container.findOrCreateContainer(unitId[0], "2200", DataSourceEnum.TESTING);   
            // Ends the session opened above before the gate calls run.
            endHibernate();
            
         // Action 1) Create a Dray-in with unknown container
            createTruckVisit(testKey);
            submitTransaction(getMessageXml(testKey, "submit-transaction#DrayIn") );

        } finally {
            clearTransactionsAndUnits(testKey, unitId);
        }         
    }
    
    // Dray - for Placards
    public void testSubmitTransactionPlacards() throws BizViolation {

    	Long testKey = 550L;
    	final String ctrId = getCtrId(testKey, 1);

    	CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
    		protected void doInTransaction() {
    			TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
    			// create a new container with category and freight kind to make booking flow
    			
    			clearExistingTransactions(testKey);
    			clearExistingTruckVisit(testKey);
    			// Any active unit for the container is purged so createContainerizedUnit below
    			// builds a fresh one.
    			Unit unit = findActiveUnit(ctrId);
                if(unit != null){
                    unit.purge();
                }
                
                try {   
                        //Create container with category and freight kind
	    				Container ctr = findOrCreateTestContainer(ctrId, "2200");
	        	        UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");

	        	        LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");    	        
	        	        UnitFacilityVisit ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionPlacards", ContextHelper.getThreadFacility(),
	        	        		CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
	        					CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), ctr, "", "", mol);
	        	        
	        	        unit = ufv.getUfvUnit();        	      
	        	        unit.updateCategory(UnitCategoryEnum.STORAGE);
	        	        unit.updateFreightKind(FreightKindEnum.MTY);
    			} catch (BizViolation bve) {
    				throw BizFailure.wrap(bve);
    			}
    	        // Select 3 Placards in IMDG
    			Placard plc1 = Placard.findPlacard("1.1");
    			if(plc1 == null){
    			Placard.createPlacard("1.1", "Placard 1.1", null);
    			}
    			Placard plc2 = Placard.findPlacard("1.2");
    			if(plc2 == null){
    			Placard.createPlacard("1.2", "Placard 1.2", null);
    			}
    			Placard plc3 = Placard.findPlacard("1.3");
    			if(plc3 == null){
    			Placard.createPlacard("1.3", "Placard 1.3", null);
    			}
    		}
    	};

    	PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
    	pt.invoke(cb);

    	// 1) Create a truck and truck visit details.
    	String createTruckVisit = getMessageXml(testKey, "create-truck-visit");

    	// The root of the response must be gate-response holding a create-truck-visit-response.
    	Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

    	assertEquals("gate-response", eResponse.getName());

    	Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
    	assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

    	Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);

    	Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
    	assertNotNull("tv-key is missing", tvGkey);

    	// Add task For Dray
    	includeTask(TranSubTypeEnum.RM, "IngateInsp", "ApplyObservedPlacardsToUnit");

    	// 2) Dray - Submit transaction
    	Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction"));

        // The session stays open until the placard sets have been iterated, because both
        // collections are read from the loaded entities.
        startHibernateWithUser(getUserContext());
    	TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey); 

    	//Check Transaction Has Placards Selected in the UI//
    	Set tranPlacards = tran.getTranPlacards();
    	// Exactly three placards are expected, so a duplicate or a missing placard fails here.
    	assertEquals("3 Placards applied to transaction",3,tranPlacards.size());
    	
    	Iterator tranPlacrdsItr = tranPlacards.iterator();
    	while(tranPlacrdsItr.hasNext()){
    		TransactionPlacard tranPlacard = (TransactionPlacard)tranPlacrdsItr.next();
    		assertTrue("Transaction Placards applied are 1.1/1.2/1.3",tranPlacard.getTranplacardPlacard().getPlacardText().equals("1.1") || tranPlacard.getTranplacardPlacard().getPlacardText().equals("1.2") || tranPlacard.getTranplacardPlacard().getPlacardText().equals("1.3"));
    	}
    	
    	//Check If the tranPlacards are applied to the unit
    	Unit tranUnit = tran.getTranUnit();
    	assertNotNull("Unit is created",tranUnit);
    	
    	// Each observed placard must be one of 1.1, 1.2 or 1.3. An empty set passes this loop.
    	Set tranUnitPlacards = tranUnit.getUnitObservedPlacards();
    	Iterator tranUnitPlacardsItr = tranUnitPlacards.iterator();
    	while(tranUnitPlacardsItr.hasNext()){
    		ObservedPlacard tranUnitObservedPlacard = (ObservedPlacard)tranUnitPlacardsItr.next();
    		assertTrue("Transaction Unit Observed Placards applied are 1.1/1.2/1.3",tranUnitObservedPlacard.getObsplacardPlacard().getPlacardText().equals("1.1") || tranUnitObservedPlacard.getObsplacardPlacard().getPlacardText().equals("1.2") || tranUnitObservedPlacard.getObsplacardPlacard().getPlacardText().equals("1.3"));
    	}
        endHibernate();

    }
    
  // Dray - for Placards
    public void testSubmitMultipleTransactionsPlacards() throws BizViolation {

    	Long testKey = 551L;
    	final String ctrId1 = getCtrId(testKey, 1);
    	final String ctrId2 = getCtrId(testKey, 2);

    	// There is room for exactly two transaction keys. A response with more than two children
    	// would throw ArrayIndexOutOfBoundsException in the loop below.
    	final Long[] tranGkeys = new Long[2];
    	
    	CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
    		protected void doInTransaction() {
    			TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
    			// create a new container with category and freight kind to make booking flow
    			
    			clearExistingTransactions(testKey);
    			clearExistingTruckVisit(testKey);
    			Unit unit = findActiveUnit(ctrId1);
                if(unit != null){
                    unit.purge();
                }
                // Both containers are purged so each transaction gets a newly created unit.
                Unit unit2 = findActiveUnit(ctrId2);
                if(unit2 != null){
                    unit2.purge();
                }
                
                try {   
                        //Create container with category and freight kind
	    				Container ctr1 = findOrCreateTestContainer(ctrId1, "2200");
	    				Container ctr2 = findOrCreateTestContainer(ctrId2, "2200");
	        	        UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");

	        	        LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");    	        
	        	        UnitFacilityVisit ufv1 = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionPlacards", ContextHelper.getThreadFacility(),
	        	        		CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
	        					CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), ctr1, "", "", mol);
	        	        
	        	        UnitFacilityVisit ufv2 = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionPlacards", ContextHelper.getThreadFacility(),
	        	        		CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
	        					CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), ctr2, "", "", mol);
	        	        
	        	        // Only the second unit is switched to storage and empty. The first keeps
	        	        // what createContainerizedUnit gave it.
	        	        unit2 = ufv2.getUfvUnit();        	      
	        	        unit2.updateCategory(UnitCategoryEnum.STORAGE);
	        	        unit2.updateFreightKind(FreightKindEnum.MTY);
    			} catch (BizViolation bve) {
    				throw BizFailure.wrap(bve);
    			}
    	        // Select 4 Placards in IMDG
    			Placard plc1 = Placard.findPlacard("1.1");
    			if(plc1 == null){
    			Placard.createPlacard("1.1", "Placard 1.1", null);
    			}
    			Placard plc2 = Placard.findPlacard("1.2");
    			if(plc2 == null){
    			Placard.createPlacard("1.2", "Placard 1.2", null);
    			}
    			Placard plc3 = Placard.findPlacard("1.3");
    			if(plc3 == null){
    			Placard.createPlacard("1.3", "Placard 1.3", null);
    			}
    			Placard plc4 = Placard.findPlacard("1.4");
    			if(plc4 == null){
    			Placard.createPlacard("1.4", "Placard 1.4", null);
    			}
    		}
    	};

    	PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
    	pt.invoke(cb);

    	// 1) Create a truck and truck visit details.
    	String createTruckVisit = getMessageXml(testKey, "create-truck-visit");

    	Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

    	assertEquals("gate-response", eResponse.getName());

    	Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
    	assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

    	Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);

    	Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
    	assertNotNull("tv-key is missing", tvGkey);

    	// Add task For Dray
    	includeTask(TranSubTypeEnum.RM, "IngateInsp", "ApplyObservedPlacardsToUnit");

    	// 2) Dray - Submit multiple transactions
    	Element eTrans = submitMultipleTransactions(getMessageXml(testKey, "submit-multiple-transactions"), false);
    	
    	List<Element> transactions = eTrans.getChildren(); 

    	assertFalse("Multiple submit Response is Empty",transactions.isEmpty());
    	
    	// To get the Multiple Transactions Gkeys
        Iterator itrTranList = transactions.iterator();
        // The index and the iterator advance together, so slot i holds the tran-key of the i-th
        // child.
        for (int i = 0; i < transactions.size(); i++) {
        	Element tranElement = (Element) itrTranList.next();
        	tranGkeys[i] = XmlUtil.getAttributeLongValue(tranElement,"tran-key",tranElement.getNamespace());
        }
        for (int i = 0; i < tranGkeys.length; i++) {
            // A new session is opened for each transaction and closed at the end of the same
            // iteration.
            startHibernateWithUser(getUserContext());
            Long tranGkey = tranGkeys[i];

            TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey); 
            if(tran != null){
            	// Placards are checked by container number: the first container expects 1.1/1.2,
            	// and the second expects 1.3/1.4. A transaction matching neither is not checked.
            	if(ctrId1.equals(tran.getTranCtrNbr())){
    				
    		    	//Check Transaction Has Placards Selected in the UI//
    		    	Set tranPlacards = tran.getTranPlacards();
    		    	assertEquals("2 Placards applied to transaction",2,tranPlacards.size());
    		    	
    		    	Iterator tranPlacrdsItr = tranPlacards.iterator();
    		    	while(tranPlacrdsItr.hasNext()){
    		    		TransactionPlacard tranPlacard = (TransactionPlacard)tranPlacrdsItr.next();
    		    		assertTrue("Transaction Placards applied are 1.1/1.2",tranPlacard.getTranplacardPlacard().getPlacardText().equals("1.1") || tranPlacard.getTranplacardPlacard().getPlacardText().equals("1.2"));
    		    	}
    		    	
    		    	//Check If the tranPlacards are applied to the unit
    		    	Unit tranUnit = tran.getTranUnit();
    		    	assertNotNull("Unit is created",tranUnit);
    		    	
    		    	Set tranUnitPlacards = tranUnit.getUnitObservedPlacards();
    		    	Iterator tranUnitPlacardsItr = tranUnitPlacards.iterator();
    		    	while(tranUnitPlacardsItr.hasNext()){
    		    		ObservedPlacard tranUnitObservedPlacard = (ObservedPlacard)tranUnitPlacardsItr.next();
    		    		assertTrue("Transaction Unit Observed Placards applied are 1.1/1.2",tranUnitObservedPlacard.getObsplacardPlacard().getPlacardText().equals("1.1") || tranUnitObservedPlacard.getObsplacardPlacard().getPlacardText().equals("1.2"));
    		    	}
            	}else if(ctrId2.equals(tran.getTranCtrNbr())) {
            		//Check Transaction Has Placards Selected in the UI//
    		    	Set tranPlacards = tran.getTranPlacards();
    		    	assertEquals("2 Placards applied to transaction",2,tranPlacards.size());
    		    	
    		    	Iterator tranPlacrdsItr = tranPlacards.iterator();
    		    	while(tranPlacrdsItr.hasNext()){
    		    		TransactionPlacard tranPlacard = (TransactionPlacard)tranPlacrdsItr.next();
    		    		assertTrue("Transaction Placards applied are 1.3/1.4",tranPlacard.getTranplacardPlacard().getPlacardText().equals("1.3") || tranPlacard.getTranplacardPlacard().getPlacardText().equals("1.4"));
    		    	}
    		    	
    		    	//Check If the tranPlacards are applied to the unit
    		    	Unit tranUnit = tran.getTranUnit();
    		    	assertNotNull("Unit is created",tranUnit);
    		    	
    		    	Set tranUnitPlacards = tranUnit.getUnitObservedPlacards();
    		    	Iterator tranUnitPlacardsItr = tranUnitPlacards.iterator();
    		    	while(tranUnitPlacardsItr.hasNext()){
    		    		ObservedPlacard tranUnitObservedPlacard = (ObservedPlacard)tranUnitPlacardsItr.next();
    		    		assertTrue("Transaction Unit Observed Placards applied are 1.3/1.4",tranUnitObservedPlacard.getObsplacardPlacard().getPlacardText().equals("1.3") || tranUnitObservedPlacard.getObsplacardPlacard().getPlacardText().equals("1.4"));
    		    	}
            		
            	}
            	
            }
            
            endHibernate();

        }
    }
    
    // Receive and dray-in reefer spec details to be retained - verify the added fields in dray-in spec related entities
    public void testVerifyReeferRetainedForDrayInTran() {

        Long testKey = 553L;
        String ctrId1 = getCtrId(testKey, 1);
        // Single-element final arrays let the lambdas hand the created keys back to the test body.
        final Long[] ufvGkey1 = new Long[1];

        final String tkey = String.valueOf(testKey);
        final Long[] tranGkeys = new Long[1];

        // throwIfError rethrows any failure raised inside the session instead of dropping it.
        sessionForYard1111().invokeRunnable(
                () -> {clearExistingTransactions(testKey);
                clearActiveUnit(ctrId1);
                }).throwIfError();

        sessionForYard1111()
                .invokeRunnable(() -> {
                    try {

                        // Create entities for the booking rule to match.
                        TruckingCompany tkrco =
                                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
                        LineOperator line = LineOperator.findOrCreateLineOperator("APL");
                        EquipType type22R1 = EquipType.findOrCreateEquipType("22R1");
                        // Marks type 22R1 as temperature controlled so the unit built on it
                        // carries reefer requirements.
                        type22R1.setFieldValue(ArgoGuiMetafield.EQTYP_IS_TEMPERATURE_CONTROLLED, Boolean.TRUE);

                        CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
                        CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
                        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");

                        CarrierVisit obCv = CarrierVisit.findOrCreateVesselVisit(
                                ContextHelper.getThreadFacility(), "VSLV");


                        // The preadvised import FCL unit arrives on the generic vessel visit, with
                        // VSLV as its outbound visit.
                        UnitFacilityVisit ufv1 = unitMgr.findOrCreatePreadvisedUnit(
                                ContextHelper.getThreadFacility(), ctrId1, type22R1, UnitCategoryEnum.IMPORT,
                                FreightKindEnum.FCL, line, someVessel, obCv, DataSourceEnum.TESTING,
                                null);
                        // The visit state is forced to ADVISED so the unit stays a preadvice until
                        // the gate receives it.
                        ufv1.setFieldValue(InventoryField.UFV_VISIT_STATE, UnitVisitStateEnum.ADVISED);
                        ufv1.getUfvUnit().updateWantPowered(true);
                        ufv1.getUfvUnit().updateRequiresPower(Boolean.TRUE);
                        // The DRAYIN dray status is what the dray-in transaction is expected to
                        // match against.
                        ufv1.getUfvUnit().updateDrayStatus(DrayStatusEnum.DRAYIN);

                        // Set preadvised unit's goods
                        GoodsBase unitGoods = ufv1.getUfvUnit().ensureGoods();
                        ReeferRqmnts rqmnts = new ReeferRqmnts();
                        // 15.0 °C is the value checked after the gate transaction at the end of
                        // the test.
                        rqmnts.setRfreqTempRequiredC(15.0d);
                        unitGoods.setGdsReeferRqmnts(rqmnts);

                        // Only the primary key leaves this session. The unit is hydrated again
                        // later in a fresh one.
                        ufvGkey1[0] = (Long) ufv1.getPrimaryKey();

                    } catch (BizViolation bviv) {

                    }
                }).throwIfError();

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");

        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // Add task For Dray
        includeTask(TranSubTypeEnum.RI, "IngateInsp", "ReadReeferDetails");
        includeTask(TranSubTypeEnum.RI, "IngateInsp", "ApplyReeferDetails");

        // Booking rule matches and assigns preadvised container. This preadvice is supposed to contain GOODS with REEFER RQMNTS
        Element eTrans = submitMultipleTransactions(
                getMessageXml(testKey, "submit-multi-tran"), false);

        sessionForYard1111().invokeRunnable(
                () -> {
                    // The unit is reloaded in a new session after the gate calls. This shows the
                    // stored state, not objects cached from the setup session.
                    UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1[0]);
                    assertNotNull(ufv1);
                    Unit unit = ufv1.getUfvUnit();
                    assertNotNull(unit);
                    GoodsBase goods = unit.ensureGoods();
                    assertNotNull("Unit Goods is null", goods);
                    ReeferRqmnts reeferRqmnts = goods.getGdsReeferRqmnts();
                    assertNotNull("Reefer details is not updated", reeferRqmnts);
                    assertNotNull("Temp requires is null", reeferRqmnts.getRfreqTempRequiredC());
                    // The required temperature must still equal the 15.0 set on the preadvice.
                    assertEquals("Temp requires is not updated", Double.valueOf(15.0d), reeferRqmnts.getRfreqTempRequiredC());
                }).throwIfError();

    }

    /**
     * Prefix returned to the base test case for this suite.
     */
    @Override
    protected String getPrefix() {
        return "MHR";
    }
}
