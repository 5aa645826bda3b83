/*
 * JUnit tests that call the road facade or submit requests through the CRUD delegate, then check
 * what comes back or what is saved. Each test builds its reference data (trucking companies,
 * drivers, gates, units) in its own session and closes it. It then calls a facade method or
 * submits a request, and reads the result back in a new session, so the checks see committed
 * state. setUp fills the facade and yard user context fields before each test. The two chassis
 * tests share the private helpers that build the truck visit and RC transaction requests, and
 * those helpers name the same gate and stage the tests configure.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadField;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;

import java.io.Serializable;

import junit.framework.Test;
import junit.framework.TestSuite;

public class RoadFacadeSaTestSuite extends RoadBaseTestCase {
	
	/**
	 * Config file for the gate that the chassis tests find or create. The helpers later refer to
	 * that gate by its id, so the id and this file must stay in step.
	 */
	private static final String MAHER_AUX_CONFIG = "Maher-AUX.xml";
	/**
	 * Facade bean looked up again in setUp before every test.
	 */
	private RoadFacade _roadFacade;
	/**
	 * Yard user context for facade requests and for the transaction helper. The truck visit helper
	 * gets its own context instead.
	 */
	private UserContext _user;
	
	public RoadFacadeSaTestSuite(String inS) {
		super(inS);
	}
	
	/**
	 * Builds a suite from every public test method of this class for JUnit 3 runners.
	 */
	public static Test suite() {
		return new TestSuite(RoadFacadeSaTestSuite.class);
	}
	
    /**
     * Sets up the road facade and the user context for the tests.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // Looks the facade up by bean name. The cast fails during setup if that bean is not a
        // RoadFacade.
        _roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
        _user = getTestUserContextAtYrd1111();        
    }

    /**
     * Tears down the tests.
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Tests that the facade finds the trucking company of a driver by the driver card id.
     *
     * @throws BizViolation
     */
	public void testPopulateTruckCompanyDriver() throws BizViolation {
		
		final String driverCardId = "DRVCRD1";
		final String truckingCoId = "TRKCO1";        

		// Opens the session that the find-or-create calls, the facade call and the asserts below
		// all run in.
		startHibernateAtYard1111();

		// Find-or-create keeps reruns from adding duplicate company, driver and link rows. The
		// driver is keyed by the same card id the request uses below.
		TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("truckingCoId");
		TruckDriver driver = TruckDriver.findOrCreate("DRVCRD1", "DRVCRD1", "DRVCRD1", trkc, null, null);
		TruckCompanyDriver.findOrCreateTruckCompanyDriver(trkc , driver);

		//create business request
		BizRequest req = new BizRequest(_user);
		// The driver card id is the only lookup key the facade receives.
		req.setParameter(RoadField.TVDTLS_DRIVER_CARD_ID.getFieldId(), "DRVCRD1");

		// The crud operation names the entity the facade is asked to query. It carries no field
		// changes.
		CrudOperation crud = new CrudOperation(null,5,"TruckCompanyDriver",null,null);
		req.addCrudOperation(crud);
		
		//execute businessrequest for populateTruckCompanyDrvier method on facade 

		BizResponse response = new BizResponse();
		_roadFacade.populateTruckCompanyDriver(req, response);
		
		//get response from facade
		QueryResult queryResult = response.getQueryResult();
		// Exactly one row is expected, and its company field must hold the company's gkey rather
		// than an id string.
		assertEquals("Result Count: ", 1, queryResult.getTotalResultCount());
		ValueHolder vao = queryResult.getValueHolder(0);
		assertNotNull("Trucking Company Should not be null", vao.getFieldValue(RoadField.TRKCDRV_TRK_CO));
		assertEquals("Trucking Company Mismatch: ",trkc.getBzuGkey(),vao.getFieldValue(RoadField.TRKCDRV_TRK_CO));
		endHibernate();
    }

    /**
     * Tests that the facade loads the stage in which a DI transaction sent to trouble was.
     *
     * @throws BizViolation
     */
	public void testLoadFirstTruckTransactionStageInTrouble() throws BizViolation {
		
		final String ctrId = "CTRU7281A";
		final String truckId = "TRAN7281A";
		final String truck = "ACME";
		String currentStageId = "office";
		String nextStageId = "callup";

		startHibernateAtYard1111();
		// Turns off the unknown-driver rejection at the office stage, in its own closed session,
		// before any visit exists.
		RoadTestUtils.excludeTask(getGate(), false, currentStageId, "RejectDriverUnknown", GateTaskTimingEnum.ON_SUBMIT);
		endHibernate();
				
		startHibernateAtYard1111();		
		createTruck(truckId);
		TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(truck);
		// Removes the container and any DI tran left by an earlier run, so the new unit and tran
		// start clean.
		purgeUnit(ctrId);
        cancelTransaction(ctrId, TranSubTypeEnum.DI);
        
        // Looks for an existing visit for this truck and company. If one is found it is cancelled
        // so the new visit does not collide with it.
        TruckVisitDetails cancelTvd = TruckVisitDetails.findTruckVisitByTruckIdAndTruckingCompany(truckId, trkc.getBzuGkey(), 1);
        if (cancelTvd != null) {
            cancelTrkVisit(cancelTvd);
        }
        endHibernate();
		        
		startHibernateAtYard1111();		
        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        // The visit starts at the office stage, the same stage whose DI settings are changed
        // below.
        TestTruckVisitHandler tvh = trVisit01.setTruckId(truckId).setTruckingCompany(trkc.getBzuGkey()).setNextStageId(currentStageId);
        endHibernate();
        
        // Called after the session is closed. The visit gkey is then read from trVisit01 in the
        // next session.
        tvh.createTruckVisit();

		startHibernateAtYard1111();
		Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
		assertNotNull(truckVisitGkey);
		TruckVisitDetails tvd01 = TruckVisitDetails.findTruckVisitByGkey(truckVisitGkey);
		Gate gate = tvd01.getTvdtlsGate();

		// set the tran stage to proceed in trouble
		if (gate != null) {
			GateConfiguration gateConfig = gate.getGateConfig();
			sleep(60);
			if (gateConfig != null) {
				// Each lookup may return null. The proceed-in-trouble flag is set only when the
				// gate, its config, the office stage and that stage's DI tran type all exist.
				GateConfigStage gateConfigStage = gateConfig.getStageById(currentStageId);
				if (gateConfigStage != null) {
					GateStageTranType tranType = gateConfigStage.getTranTypeById(TranSubTypeEnum.DI.getKey());
					if (tranType != null) {
						nextStageId = tranType.getTrantypeNextStageId();
						tranType.setTrantypeProceedIfTrouble(true);
						// Flags the config as changed before it is saved below.
						gateConfig.markChanged();
					}
				}
                // Saved whenever the config exists, even if the stage or tran type was not found.
                HibernateApi.getInstance().saveOrUpdate(gateConfig);
			}
		}
		endHibernate();
		
		startHibernateAtYard1111();
		// create unit
		try {
			TruckVisitDetails tvd = TruckVisitDetails.findTruckVisitByGkey(truckVisitGkey);
			CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			// The equipment type is flagged as temperature controlled, to match the temperature
			// the DI tran sets below.
			EquipType eqType = EquipType.findOrCreateEquipType("4230");
			eqType.setFieldValue(ArgoRefField.EQTYP_IS_TEMPERATURE_CONTROLLED, true);
			Container ctr = findOrCreateTestContainer(ctrId, eqType.getEqtypId());

			// Places an import unit in the yard, linked to the generic vessel visit and to the
			// truck visit's carrier visit. Any exception fails the test with its message.
			Unit unit1 = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", someVessel, tvd.getCvdCv());
			unit1.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
		} catch(BizViolation e) {
			fail("Exception encountered while reservation: " + e.getMessage());
		} catch(Exception ex) {
			fail("Exception encountered while reservation: " + ex.getMessage());
		}
		endHibernate();
		
		startHibernateAtYard1111();
		// create the DI tran
		TestTruckTransactionHandler diTran = getTestDITruckTransaction();
		// Includes on this tran the task that was excluded at gate level above.
		diTran.includeTask("RejectDriverUnknown");
		// The chain fills in the DI tran and then submits it so that it goes to trouble at its
		// current stage, the office stage.
		diTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DI)
			.setContainer(ctrId).setTempRequired(10d).setContainerAssigned(ctrId).setNotes().submitTransactionSendToTrouble();

		Long tranGkey01 = diTran.getTranGkey();
		assertNotNull(tranGkey01);		
		endHibernate();
		
		startHibernateAtYard1111();
		BizRequest req = new BizRequest(_user);
		req.setParameter(RoadField.TRAN_GKEY.getFieldId(), tranGkey01);
		// Only the gkey identifies the tran; the tran number is passed as null.
		req.setParameter(RoadField.TRAN_NBR.getFieldId(), null);
		
		BizResponse response = new BizResponse();
		_roadFacade.loadFirstTruckTransactionStageInTrouble(req, response);
			
		// The asserts run only when the response carries a TruckTransactionStage value object. In
		// that case its stage id must equal the office stage where the tran went to trouble.
		ValueObject vao = response.getValueObject("TruckTransactionStage");
		if (vao != null) {
			String stageId = (String) vao.getFieldValue(RoadField.TTSTAGE_ID);
			assertNotNull("Tran Stage Should not be null", stageId);
			assertEquals("Tran Stage Mismatch: ",currentStageId,stageId);
		}

		endHibernate();
    }

    /**
     * Creates a new bare chassis on the fly with an RC tran, then cancels the tran
     * and checks that the advised chassis is no longer linked to it.
     * 
     * @throws Exception
     */
    public void testPurgeNewlyCreatedAdvisedChassisOnTranCancel() throws Exception {
    	final String chsId = "CHSU219876"; 
    	final String trkLic = "EKY298";
    	final String lineID = "MAT";
    	// Single-element arrays let the lambdas below pass gkeys out to later steps, because
    	// locals captured by a lambda must be effectively final.
    	final Serializable[] laneGkey = new Serializable[1];
    	final Serializable[] gateGkey = new Serializable[1];
    	final Serializable[] truckingCompanyGkey = new Serializable[1];
    	final Serializable[] lineGkey = new Serializable[1];
    	final Serializable[] ufvGkey = new Serializable[1];  
    	final Long[] tranGkey = new Long[1];
        

    	// initial housekeeping
    	sessionForYard1111().invokeRunnable(() -> {
            // Housekeeping and reference setup share one session. throwIfError rethrows any
            // failure from inside it, so the test stops before it creates the visit.
            purgeUnit(chsId);
            cancelTransaction(chsId, TranSubTypeEnum.RC);

		
    		// setup line operator and trucking co
			LineOperator lineOperator = LineOperator.findOrCreateLineOperator(lineID);
			lineGkey[0] = lineOperator.getBzuGkey();

			TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("AKTR");
			truckingCompanyGkey[0] = tc.getBzuGkey();

			// setup gate 
	        RoadTestDataManager rtm = RoadTestDataManager.getInstance();
	        Gate gate = rtm.findOrCreateGateWithDefaultStages("MAHER-AUX", MAHER_AUX_CONFIG);
			assertNotNull(gate);
			gateGkey[0] = gate.getGateGkey();

	
			// include the create bare chassis visit
	        RoadTestUtils.includeTask(gate, false, "IngateInsp", TranSubTypeEnum.RC, "CreateBareChassisVisit", (String[][]) null);

			// setup lane
	        GateLane gateLane = GateLane.findOrCreateLane("INL1", GateLaneClassEnum.IN, gate);			
			laneGkey[0] = gateLane.getLaneGkey();
		}).throwIfError();

		// create visit
    	BizResponse tvResponse = createTruckVisit(trkLic, gateGkey[0], truckingCompanyGkey[0]);
    	assertNotNull(tvResponse.getCreatedPrimaryKey());
    	
    	// create the inspection tran
    	BizResponse inspResponse = createTruckTransaction(chsId, lineGkey[0], truckingCompanyGkey[0], tvResponse.getCreatedPrimaryKey());    
    	// Kept as a Long because the loads by TruckTransaction.class below use it as the key.
    	tranGkey[0] = (Long) inspResponse.getCreatedPrimaryKey();
    	assertFalse("Failed to create RC truck transaction--severe messages encountered.",inspResponse.containsMessageLevel(MessageLevel.SEVERE));

    	// now validate tran and unit
        sessionForYard1111().invokeRunnable(() -> {
            // A new session reloads the tran, so the asserts see what the submit committed: a unit
            // visit for the chassis in ADVISED state.
            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
            assertNotNull(tran.getTranUfv());
            assertEquals(chsId, tran.getTranUfv().getUfvUnit().getUnitId());
            assertEquals(UnitVisitStateEnum.ADVISED, tran.getTranUfv().getUfvVisitState());
            
            // and now cancel the tran, to get rid of the chassis
            cancelTransaction(tranGkey[0]);
        }).throwIfError();

        // now validate tran and unit
        sessionForYard1111().invokeRunnable(() -> {
            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
            // The last session checks the committed cancel: the tran status is CANCEL and the tran
            // has no unit visit left.
            assertTrue(TranStatusEnum.CANCEL.equals(tran.getTranStatus()));
            assertNull(tran.getTranUfv());
        }).throwIfError();     
    }

    /**
     * Copies the code from the one above, and makes the unit go to ACTIVE, instead of ADVISED, status.
     *  
     * @throws Exception
     */
    public void testPurgeNewlyCreatedActiveChassisOnTranCancel() throws Exception {
    	// These chassis, truck and line values differ from the advised-chassis test's values,
    	// which keeps the two tests' data apart.
    	final String chsId = "CHSU297383"; 
    	final String trkLic = "NKYK298";
    	final String lineID = "POPEYE";
    	final Serializable[] laneGkey = new Serializable[1];
    	final Serializable[] gateGkey = new Serializable[1];
    	final Serializable[] truckingCompanyGkey = new Serializable[1];
    	final Serializable[] lineGkey = new Serializable[1];
    	final Serializable[] ufvGkey = new Serializable[1];  
    	final Long[] tranGkey = new Long[1];
        

    	// initial housekeeping
        sessionForYard1111().invokeRunnable(() -> {
            purgeUnit(chsId);
            cancelTransaction(chsId, TranSubTypeEnum.RC);

            
            // setup line operator and trucking co
            LineOperator lineOperator = LineOperator.findOrCreateLineOperator(lineID);
            lineGkey[0] = lineOperator.getBzuGkey();

            TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("CNPTC");
            truckingCompanyGkey[0] = tc.getBzuGkey();

            // setup gate 
            RoadTestDataManager rtm = RoadTestDataManager.getInstance();
            Gate gate = rtm.findOrCreateGateWithDefaultStages("MAHER-AUX", MAHER_AUX_CONFIG);
            assertNotNull(gate);
            gateGkey[0] = gate.getGateGkey();

    
            // include the bare chassis tasks
	        RoadTestUtils.includeTask(gate, false, "IngateInsp", TranSubTypeEnum.RC, "CreateBareChassisVisit", (String[][]) null);
	        // These two tasks are included at the same stage as the create task. The asserts below
	        // then expect the unit visit ACTIVE after submit, where the one-task test expects
	        // ADVISED.
	        RoadTestUtils.includeTask(gate, false, "IngateInsp", TranSubTypeEnum.RC, "PlaceBareChassisOnTruck", (String[][]) null);
	        RoadTestUtils.includeTask(gate, false, "IngateInsp", TranSubTypeEnum.RC, "PlaceUnitIntoYard", (String[][]) null);

            // setup lane
            GateLane gateLane = GateLane.findOrCreateLane("INL1", GateLaneClassEnum.IN, gate);			
            laneGkey[0] = gateLane.getLaneGkey();
        }).throwIfError();

		// create visit
        BizResponse tvResponse = createTruckVisit(trkLic, gateGkey[0], truckingCompanyGkey[0]);
    	assertNotNull(tvResponse.getCreatedPrimaryKey());
    	
    	// create the inspection tran
        BizResponse inspResponse = createTruckTransaction(chsId, lineGkey[0], truckingCompanyGkey[0], tvResponse.getCreatedPrimaryKey());    
    	// Here the created key is asserted before it is cast and stored.
    	assertNotNull(inspResponse.getCreatedPrimaryKey());
    	
    	tranGkey[0] = (Long) inspResponse.getCreatedPrimaryKey();
    	assertFalse("Failed to create RC truck transaction--severe messages encountered.",inspResponse.containsMessageLevel(MessageLevel.SEVERE));

    	// now validate tran and unit
        sessionForYard1111().invokeRunnable(() -> {
            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
            assertNotNull(tran.getTranUfv());
            assertEquals(UnitVisitStateEnum.ACTIVE, tran.getTranUfv().getUfvVisitState());
            assertEquals(chsId, tran.getTranUfv().getUfvUnit().getUnitId());
            
            // and now cancel the tran, to get rid of the chassis
            cancelTransaction(tranGkey[0]);
        }).throwIfError(); 
     
        // now validate tran and unit
        sessionForYard1111().invokeRunnable(() -> {
            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
            assertTrue(TranStatusEnum.CANCEL.equals(tran.getTranStatus()));
            // Cancelling must clear the tran's unit visit link here too, even though the unit
            // reached ACTIVE.
            assertNull(tran.getTranUfv());
        }).throwIfError();
     
    }
    
	/**
	 * Builds a create request for a truck visit at the given gate and company, submits it, and
	 * returns the raw response for the caller to check. The license string is also used as the
	 * driver license and the driver name.
	 */
	private BizResponse createTruckVisit(String inTrkLicense, Serializable inGateGkey, Serializable inTruckingCompanyGkey)
			throws BizViolation {
		// now create a visit
        FieldChanges tvFields = new FieldChanges();
        tvFields.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, inTrkLicense);
        tvFields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, inTrkLicense);
        tvFields.setFieldChange(RoadField.TVDTLS_GATE, inGateGkey); 
        tvFields.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, inTrkLicense); 
        tvFields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, inTruckingCompanyGkey);
        
        // create business request
        BizRequest tvReq = new BizRequest(getTestUserContextAtYrd1111());
        CrudOperation tvCrud = new CrudOperation(null, 1, "TruckVisitDetails", tvFields, null); 
        tvReq.addCrudOperation(tvCrud);
        // The gate id and next stage parameters must name the gate and stage the tests configured,
        // or the included tasks would not apply to this visit.
        tvReq.setParameter(RoadField.GATE_ID.getFieldId(), "MAHER-AUX");
        tvReq.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), "IngateInsp");        
        // execute businessrequest for rodCreateTruckVisit method on facade
        return CrudDelegate.executeBizRequest(tvReq, "rodCreateTruckVisit");
	}
	
	/**
	 * Builds an RC transaction for a chassis on the given visit, with the trucking company as
	 * chassis owner, submits it and returns the response unchecked. Callers check for SEVERE
	 * messages and read the created key.
	 */
	private BizResponse createTruckTransaction(String inChassisId, Serializable inLineGkey, Serializable inTCGkey, Serializable inTvdGkey) {
		// create the inspection tran
        FieldChanges inspFields = new FieldChanges();
	    inspFields.setFieldChange(RoadField.TRAN_CHS_NBR, inChassisId);
	    inspFields.setFieldChange(RoadField.TRAN_LINE, inLineGkey);
	    inspFields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RC");
	    inspFields.setFieldChange(RoadField.TRAN_CHS_OWNER, inTCGkey);
	    inspFields.setFieldChange(RoadField.TRAN_CHS_TYPE_ID, "C40");
	    inspFields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, inTvdGkey);

	    BizRequest inspReq = new BizRequest(_user);
	    CrudOperation inspCrud = new CrudOperation(null, 1, "TruckTransaction", inspFields, null);
	    inspReq.addCrudOperation(inspCrud);
	    // The stage parameter places the tran at IngateInsp, where the tests included the bare
	    // chassis tasks.
	    inspReq.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "IngateInsp");
	    inspReq.setParameter(RoadField.GATE_ID.getFieldId(), "MAHER-AUX" );
	    return CrudDelegate.executeBizRequest(inspReq, "rodSubmitTransaction");
	}

}
