/*
 * Runs JUnit 3 gate web-service tests against the AGW-M gate. Most of the tests check how a truck
 * transaction and its unit end up holding container damages at the outgate, and one test receives
 * an empty while an accessory with the container id exists. setUp stores operator-scope road
 * settings and chassis profiles, and createGate builds the gate, lanes, exchange areas, document
 * types and a work queue. Each damage or receive test clears its data, sets up units and task
 * attachments, then sends XML messages keyed by a numeric test key through pregate, inspection,
 * yard and outgate. Database work runs in separate persistence transactions, so values cross
 * between them through one-element arrays, and each finally block undoes that test's task
 * attachments. tearDown points the ecHandler bean back at xpsEcHandler after the base teardown.
 */
package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LaneStatusEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EntitySet;
import com.talbero.argo.business.reference.EntitySetUse;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.PickupAssignmentEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.portal.configuration.CachedGateStageVisitConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * 
 * extend the AGW tests built off AGW-M for SA-specific test cases
 *
 */
public class AGWGateExtendSaTestSuite extends BaseGateWebservice2TestCase {
    /**
     * AGW_GATE_ID and AGW_GATE_CONFIG are passed together to findOrCreateGateWithDefaultStages in
     * createGate, and AGW_GATE_ID also lets the static includeTask and excludeTask helpers look
     * the same gate up again by id, so changing one without the other points those calls at a
     * different gate.
     */
    private static final String AGW_GATE_CONFIG    = "AGW-M.xml";
    private static final String AGW_GATE_ID        = "AGW-M";
    /**
     * Returned by getApiMessagesFilename; every getMessageXml call in the tests names a message by
     * test key plus a message name such as create-truck-visit or stage-done@pregate.
     */
    private static final String API_MESSAGES       = "AGW-messages.xml";

    /**
     * Stage ids in the order getExpectedStageIds lists them; PREGATE, INSPECTION and YARD are also
     * passed straight to stage validation, configuration lookups and task attachment.
     */
    private static final String APPOINTMENT = "Appointment";
    private static final String PREGATE = "pregate";
    private static final String CUSTOMS = "customs";
    private static final String DPWACD = "DPWACD";
    private static final String INSPECTION = "inspection";
    private static final String LANE_SELECT = "lane-select";
    private static final String YARD = "yard";
    private static final String OUTGATE = "outgate";
    private static final String CONFIRMATION = "confirmation";
    
    /**
     * PREFIX is what getPrefix returns, and the three rule ids go to
     * createDefaultAppointmentTimeSlots; RULE_SET_ID is also looked up in createGate and stored on
     * the gate as its appointment rule set.
     */
    private static final String PREFIX = "AGW";
    private static final String RULE_SET_ID = "AGW_RULE_SET";
    private static final String GAPPT_RULE_ID = "AGW_GAPPT_RULE";
    private static final String TVAPPT_RULE_ID = "AGW_TVAPPT_RULE";
    private static final String TVAPPT_REF_PREFIX = "AGWTAN";
    
    
	/*
	 * (non-Javadoc)
	 * 
	 * @see junit.framework.TestCase#tearDown
	 */
	protected void tearDown() throws Exception {
		// The base teardown runs first, then the ecHandler bean is pointed back at the
		// xpsEcHandler bean, so a test that retargets the handler does not leave that target in
		// place for the tests that follow.
		super.tearDown();

		// Reset XPS confirmation handler target.
		IEcHandler ecHandler = (IEcHandler) Roastery.getBean("ecHandler");
		ecHandler.setTarget((IEcHandler) Roastery.getBean("xpsEcHandler"));
	}

    private static final Logger LOGGER = Logger.getLogger( AGWGateExtendSaTestSuite.class );
    /**
     * Fetched from the bean registry in setUp for each test, before the Hibernate session is
     * opened.
     */
    private RoadFacade _roadFacade;
    
    // Gate lane variables.
    private GateLane _inspectionLane1;
    /**
     * Filled in by createGate; the two pregate and two inspection lanes are in-lanes with
     * needs-appointment turned off, while a further closed lane, PX, is kept only as a local
     * there.
     */
    private GateLane _inspectionLane2;
    private GateLane _pregateLane1;
    private GateLane _pregateLane2;
    private GateLane _outLane1;
    
    /**
     * Exchange lanes L21A01, L24A01, L25A01 and PARK2.1, one each in areas L21, L24, L25 and
     * PARK2, assigned in createGate.
     */
    private ExchangeLane _l24Lane1;
    private ExchangeLane _l25Lane1;
    private ExchangeLane _l21Lane1;
    private ExchangeLane _park2Lane1;
    
    private String _console1 = "CON01";


    /**
     * JUnit 3 constructor; the name passed in selects which test method this instance runs.
     */
    public AGWGateExtendSaTestSuite( String inS )
    {
        super( inS );
    }

    /**
     * Building the suite from the class makes JUnit 3 create one instance per public test method
     * by reflection, with setUp and tearDown run around each one.
     */
    @SuppressWarnings( "unchecked" )
    public static Test suite()
    {
        return new TestSuite( AGWGateExtendSaTestSuite.class );
    }

    /**
     * Lets the suite run from the command line with the JUnit text runner.
     */
    public static void main( String[] inArgs )
    {
        TestRunner.run( suite() );
    }

    /**
     * Cancels truck visits.  Takes in the license number of the truck.
     *
     * @param inTestKey
     */
    private static void cancelTruckVisits(Long inTestKey)
    {
        // Marks each truck visit tied to the key that is not already cancelled as CANCEL, using
        // two queries: one matches the truck license number against the key's decimal string (key
        // 1004 matches license "1004"), the other matches the TVDTLS_GOS_TV_KEY field against the
        // key itself. It only changes loaded entities, so it has to run inside an open persistence
        // transaction for the new status to be stored; a visit matched by both queries is simply
        // set twice.
        DomainQuery dqLicenseNbr = QueryUtils.createDomainQuery("TruckVisitDetails")
            .addDqPredicate(PredicateFactory.eq(RoadField.TVDTLS_TRUCK_LICENSE_NBR, String.valueOf(inTestKey)))
            .addDqPredicate(PredicateFactory.ne(RoadField.TVDTLS_STATUS, TruckVisitStatusEnum.CANCEL));
        
        DomainQuery dqGosTvKey = QueryUtils.createDomainQuery("TruckVisitDetails")
            .addDqPredicate(PredicateFactory.eq(RoadField.TVDTLS_GOS_TV_KEY, inTestKey))
            .addDqPredicate(PredicateFactory.ne(RoadField.TVDTLS_STATUS, TruckVisitStatusEnum.CANCEL));
        
        // The query API hands back a raw list, hence the unchecked cast; because of the ne(CANCEL)
        // predicate a second call with the same key finds nothing left to change.
        for (final TruckVisitDetails tvdtls : (List<TruckVisitDetails>) HibernateApi.getInstance().findEntitiesByDomainQuery(dqLicenseNbr))
        {
            tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);
        }
        
        for (final TruckVisitDetails tvdtls : (List<TruckVisitDetails>) HibernateApi.getInstance().findEntitiesByDomainQuery(dqGosTvKey))
        {
            tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);
        }
    }

	/**
	 * @param inTestId
	 * @param inLine
	 * @param inCv
	 */
	private static BillOfLading findOrCreateBL( String inTestId, ScopedBizUnit inLine,
			CarrierVisit inCv, UnitCategoryEnum inUnitCategoryEnum ) {
		// Finds or creates the bill of lading keyed by the test id, for the given line, category
		// and carrier visit, tagged with the TESTING data source, and fails the calling test at
		// once if the result is null, so callers can use it without their own null check.
		final BillOfLading bl;
		bl = BillOfLading.findOrCreateBillOfLading( inTestId, inLine, inUnitCategoryEnum,
				inCv, DataSourceEnum.TESTING );
		assertNotNull( bl );
		return bl;
	}

	/**
	 * Include a task in configuration.
	 * 
	 * @param inGateId
	 * @param inTranType
	 * @param inStageId
	 * @param inTaskId
	 */
	private static void includeTask(
        String inGateId, TranSubTypeEnum inTranType, String inStageId, String inTaskId )
	{
        // Looks the gate up by id and attaches the task for this transaction type and stage with
        // no parameters; running the exclude first makes the call repeatable on a database where
        // an earlier run left the task attached.
        Gate gate = Gate.findGateById(inGateId, true);
		
		// remove any existing attachment first.
		RoadTestUtils.excludeTask( gate, false, inStageId, inTranType, inTaskId);
		RoadTestUtils.includeTask( gate, false, inStageId, inTranType, inTaskId, (String[][]) null);
	}

	/**
	 * Exclude a task from configuration.
	 * 
	 * @param inGateId
	 * @param inTranType
	 * @param inStageId
	 * @param inTaskId
	 */
	private static void excludeTask(
        String inGateId, TranSubTypeEnum inTranType, String inStageId, String inTaskId )
	{
	  // Same gate lookup as includeTask followed only by the detach; it takes a gate id rather
	  // than the _gate field, so it works from static code and from inside any transaction
	  // callback.
	  Gate gate = Gate.findGateById( inGateId, true);  
	  RoadTestUtils.excludeTask( gate, false, inStageId, inTranType, inTaskId);
	}

	
    /* (non-Javadoc)
     * @see com.talbero.road.webservice.BaseGateWebserviceTestCase#setUp()
     */
    protected void setUp() throws Exception
    {
        // The base setUp runs first; everything after it writes operator-scope settings and
        // chassis profiles inside one Hibernate session opened for the test user and closed by
        // endHibernate at the end.
        super.setUp();
        _roadFacade = (RoadFacade)Roastery.getBean("roadFacade");
        
        startHibernateWithUser(getUserContext());

        // The four settings below are scoped to the operator from getOpr1: an active truck visit
        // span of 1440 minutes, which is 24 × 60 or one day as the comment says, auto-cancel of
        // truck visits set to false, the string RESPONSE for the transaction response attachment
        // and GENERAL for transaction type interpretation.
        try
        {
            //Set the truck visit to 1 Day.
            //
            _cp.persistConfigSetting(
                                    ContextHelper.getThreadUserContext(),
                                    RoadConfig.ACTIVE_TRUCK_VISIT,
                                    1440,
                                    ArgoScope.OPERATOR,
                                    getOpr1().getOprGkey());

            //Set the autocancel to false.
            //
            _cp.persistConfigSetting(
                                    ContextHelper.getThreadUserContext(),
                                    RoadConfig.AUTO_CANCEL_TRUCK_VISIT,
                                    false,
                                    ArgoScope.OPERATOR,
                                    getOpr1().getOprGkey());

            //Transaction Response Attachment flag.
            _cp.persistConfigSetting(
                                    ContextHelper.getThreadUserContext(),
                                    RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT,
                                    "RESPONSE",
                                    ArgoScope.OPERATOR,
                                    getOpr1().getOprGkey());

            //Transaction type interpretation flag.
            //
            _cp.persistConfigSetting(
                                    ContextHelper.getThreadUserContext(),
                                    RoadConfig.TRANSACTION_TYPE_INTERPRETATION,
                                    "GENERAL",
                                    ArgoScope.OPERATOR,
                                    getOpr1().getOprGkey());
            
            //Create the 40" Chassis profile.
            //
            ChassisProfile chpro40 = ChassisProfile.findOrCreate("40", 2, null, null, null, null);
            // The 40 profile is looked up or created with 2 as its second argument, and center
            // pins are switched on afterwards either way, so a profile left by an earlier run ends
            // in the same state as a new one.
            chpro40.setChproHasCenterPins(true);

            //Create the 60" Chassis profile.
            //
            ChassisProfile chpro60 = ChassisProfile.findOrCreate("60", 3, null, null, null, null);
            // Same pattern for the 60 profile, created with 3 as its second argument.
            chpro60.setChproHasCenterPins(true);
            
        }
        catch (Exception e)
        {
            // Turns any exception from the writes into a JUnit failure whose message is the full
            // stack trace, so the test stops in setUp rather than running against partly written
            // settings.
            fail(ExceptionUtils.getStackTrace(e));
        }
        endHibernate();
    }
    
    /**
     * Checks that AGW-M stages and tasks are correct.
     */
    public void testConfiguration() {
        // The named booleans exist only so the long positional argument list of validateStage
        // reads clearly; JUnit assertion failures are Errors, not Exceptions, so they pass through
        // the catch below unchanged.
        try {
            boolean autoStageTrue = true;
            boolean autoStageFalse = false;
            boolean openBarrierOnTroubleTrue = true;
            boolean openBarrierOnTroubleFalse = false;
            boolean allowAnyStageTrue = true;
            boolean allowAnyStageFalse = false;
            boolean checkIfAllDoneTrue = true;
            boolean checkIfAllDoneFalse = false;
            boolean appointmentStageFalse = false;
            boolean appointmentStageTrue = true;
            boolean detectMoveCompletionFalse = false;
            boolean detectMoveCompletionTrue = true;
            String legIn = "in";
            String legOut = "out";

            // Runs the inherited configuration checks first, then the pregate stage and yard task
            // counts specific to this gate.
            basicConfigurationValidation();

            // Validate stages
            List<CachedGateStage> stages = _config.getAllStages();

            // Validate pregate stage
            CachedGateStage pregate = stages.get(1);
            // Position 1 of the configured stages is taken as pregate, matching
            // getExpectedStageIds where APPOINTMENT sits at 0; the stage is checked as not
            // automatic, on the in leg, with 5L, no pickup assignment, barrier opening on trouble,
            // any stage allowed, INSPECTION as the stage id argument, and the all-done,
            // appointment and move-completion flags off.
            validateStage(pregate, PREGATE, autoStageFalse, legIn, 5L, PickupAssignmentEnum.NONE,
                    openBarrierOnTroubleTrue, allowAnyStageTrue, INSPECTION, checkIfAllDoneFalse,
                    appointmentStageFalse, detectMoveCompletionFalse);

            // Validate yard stage
            CachedGateStageVisitConfiguration tvConfigYard = _config.getStageTruckVisitConfig(YARD);
            // The yard stage's truck visit configuration is read once per timing; the test expects
            // 3 pre-stage tasks, 1 on-submit task and 3 on-arrival tasks, so attaching or removing
            // a yard task in the gate configuration changes these expected counts.
            List<CachedGateTask> prerequisites = tvConfigYard.getAllTasks(GateTaskTimingEnum.PRE_STAGE);
            List<CachedGateTask> arrivalTasks = tvConfigYard.getAllTasks(GateTaskTimingEnum.ON_ARRIVAL);
            List<CachedGateTask> stageDoneTasks = tvConfigYard.getAllTasks(GateTaskTimingEnum.ON_SUBMIT);
            
            assertEquals("# of prerequisites", 3, prerequisites.size());
            assertEquals("# of stage-done tasks", 1, stageDoneTasks.size());
            assertEquals("# of arrival tasks", 3, arrivalTasks.size());
            
        } catch (Exception ex) {
            // Any other exception, from configuration lookup or from validation helpers, becomes a
            // failure carrying the full stack trace.
            fail(ExceptionUtils.getStackTrace(ex));
        }
    }
    
    /*
     * (non-Javadoc)
     * @see com.talbero.road.webservice.BaseGateWebserviceTestCase#getExpectedStageIds()
     */
    protected List<String> getExpectedStageIds() {
    	// Builds a fresh list of the nine stage ids in gate order, appointment first and
    	// confirmation last; testConfiguration likewise treats position 1 of the configured stages
    	// as pregate.
    	List<String> expectedStageIds = new ArrayList<String>();
    	
    	expectedStageIds.add(APPOINTMENT);
    	expectedStageIds.add(PREGATE);
    	expectedStageIds.add(DPWACD);
    	expectedStageIds.add(CUSTOMS);
    	expectedStageIds.add(INSPECTION);
    	expectedStageIds.add(LANE_SELECT);
    	expectedStageIds.add(YARD);
    	expectedStageIds.add(OUTGATE);
    	expectedStageIds.add(CONFIRMATION);
    	
    	return expectedStageIds;
    }
    
    /*
     *  This test case tests that unit damages will override container damages for a DI transaction.
     */
    public void testOverrideenContainerDamagesWithTranDamagesForDITran() throws Exception {
        // Key 1004 drives this whole test: the container id from getCtrId, the message variants
        // fetched by getMessageXml, and the truck visit, transactions and unit cleared before the
        // run.
        final Long testKey = 1004L;
        final String testId = String.valueOf(testKey);
        final String ctrId = getCtrId(testKey, 1);
        
        // One-element arrays carry values out of the anonymous callbacks, because locals captured
        // by an inner class must be effectively final and cannot be assigned inside it; the unit
        // key and damage type and component set in one transaction are read back in later ones.
        final Serializable[] unitGkey = new Serializable[1];
        final EquipDamageType[] unitDmgType = new EquipDamageType[1];
        final EqComponent[] unitDmgComp = new EqComponent[1];
        
        // Used as both the damage type id and the component id of the damage attached to the unit
        // after the yard stage; the outgate assertions compare against this same string.
        final String unitDmgCompTypeStr = "ABCD";
        
        try {

            // Cleanup runs in its own transaction and commits before setup starts, so data left by
            // an earlier run with key 1004 cannot collide with the unit and visit created next.
            MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    clearExistingTruckVisit(testKey);
                    clearExistingTransactions(testKey);
                    clearActiveUnit(ctrId);
                }
            });
            
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        // retainTranDamages is set to False on ReadUnitDamages; both tasks are
                        // attached to DI transactions at the outgate stage with ON_SUBMIT timing,
                        // ReadUnitDamages first, and the finally block detaches both again.
                        String[][] params = { {"retainTranDamages", "False"} };
                        RoadTestUtils.includeTask(_gate, false, "outgate", TranSubTypeEnum.DI, "ReadUnitDamages", params, GateTaskTimingEnum.ON_SUBMIT);
                        RoadTestUtils.includeTask(_gate, false, "outgate", TranSubTypeEnum.DI, "ApplyContainerDamages", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);

                        LineOperator mol = null;
                        Container ctr = null;
            
                        mol = LineOperator.findOrCreateLineOperator("MOL");
                        // The container is found or created with equipment type 2200, and a
                        // yard-born unit is then created for it in the current facility, labelled
                        // with the test id.
                        ctr = findOrCreateTestContainer(ctrId, "2200");
            
                        UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
            
                        // create yard born import
                        final UnitFacilityVisit ufv = umgr.createYardBornUnit(
                            ContextHelper.getThreadFacility(),
                            ctr,
                            testId,
                    "testOverrideenContainerDamagesWithTranDamagesForDITran");
            
                        // The new unit is made an FCL import, and its primary key is saved so
                        // later transactions can reload it with Unit.hydrate instead of holding an
                        // entity from a finished session.
                        final Unit unit = ufv.getUfvUnit();
                        unit.updateCategory(UnitCategoryEnum.IMPORT);
                        unit.updateFreightKind(FreightKindEnum.FCL);
                        unitGkey[0] = unit.getPrimaryKey();

                        //Create a couple of equipment damages types
                        //
                        EquipDamageType.findOrCreateEquipDamageType(testId, testId,
                            EquipClassEnum.CONTAINER);
                        // A damage type and component coded with the test id are also created
                        // here; this test never attaches them to the unit, and its assertions look
                        // only for the ABCD pair.
                        EqComponent.findOrCreateEqComponent(testId, testId,
                            EquipClassEnum.CONTAINER);
                
                        //Create component and damage.  Only need a single combo.
                        //
                        unitDmgType[0] = EquipDamageType.findOrCreateEquipDamageType(unitDmgCompTypeStr, unitDmgCompTypeStr,
                            EquipClassEnum.CONTAINER);
                        // The ABCD pair kept in the arrays is the one later attached to the unit;
                        // findOrCreate lets reruns reuse the same reference rows.
                        unitDmgComp[0] = EqComponent.findOrCreateEqComponent(unitDmgCompTypeStr, unitDmgCompTypeStr,
                            EquipClassEnum.CONTAINER);
                    } catch (BizViolation bve) {
                        // doInTransaction cannot throw the checked BizViolation, so it is wrapped
                        // in the unchecked BizFailure, which ends the callback with an error.
                        throw BizFailure.wrap(bve);
                    }
                }
            });
            
            //Create the truck visit.
            //
            String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            // The truck visit is created through the web service with the test user's context and
            // scope ids; the response root must be gate-response and contain a
            // create-truck-visit-response whose truck visit element carries the tv-key attribute
            // parsed below.
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
    
            //Validate response.
            //
            Element eCreateTruckVisitResponse =
                eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>",
                          eCreateTruckVisitResponse);
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            //Submit the transaction.
            //
            Long tranGkey = getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction@pregate:PUI"), null));

            //Execute the stage done at pregate stage.
            //
            stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));

            //Execute the stage done at inspection stage.
            //
            submitTransaction(getMessageXml(testKey, "submit-transaction@inspection:PUI"),
                              tranGkey);
            // Before this, the PUI transaction is submitted at pregate with no transaction key and
            // its key kept, and pregate is closed; the inspection submission passes that key so it
            // updates the same transaction, then inspection is closed and the yard stage submitted
            // with "1".
            stageDoneOK(getMessageXml(testKey, "stage-done@inspection"));
            
            //Execute the yard stage.
            //
            submitYardStage(tranGkey, "1");

            // update damage on the unit
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    // Damage is attached only after the yard stage and before outgate processing,
                    // so the unit carries the ABCD item when the outgate ON_SUBMIT tasks run; its
                    // severity is MAJOR, stamped with the current time and a null last argument.
                    final Unit unit = Unit.hydrate(unitGkey[0]);
                    // Attach damages to unit.
                    final UnitEquipDamages damages = new UnitEquipDamages();
                    damages.addDamageItem(unitDmgType[0], unitDmgComp[0],
                        EqDamageSeverityEnum.MAJOR,
                        TimeUtils.getCurrentTime(), null);
                    unit.attachDamages(damages);
                }
            });

            //Process truck for the outgate stage.
            //
            Element eProcessTruckOutgate =
                processTruck(getMessageXml(testKey, "process-truck@outgate"),
                             TruckVisitStatusEnum.OK);
            // The outgate process-truck call must report status OK; the truck-transaction element
            // is read from its response, while the checks that follow reload the transaction from
            // the database by tranGkey.
            Element eTransaction =
                eProcessTruckOutgate.getChild(
                    "truck-transactions").getChild("truck-transaction");

            // verify that tran contained it's own set of damages and can be found from DB
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                // Verification runs in a fresh transaction so it reads what outgate processing
                // committed; the transaction is fetched by its key through the Hibernate API.
                protected void doInTransaction() {
                    TruckTransaction tran = (TruckTransaction)Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);
                    UnitEquipDamages tranCtrDmg = tran.getTranCtrDmg();
                    assertNotNull("TruckTransaction Should contain the container damages ", tranCtrDmg);
                    // The owner gkey and entity name show that this damage set belongs to the
                    // TruckTransaction row with this key rather than to the unit.
                    assertEquals("Damage should point to this truck transaction entity ", tranGkey, tranCtrDmg.getDmgsOwnerEntityGkey());
                    assertEquals("Damage should point to this truck transaction ", "TruckTransaction", tranCtrDmg.getDmgsOwnerEntityName());
                    // With retainTranDamages False the transaction ends with exactly one damage
                    // item, and it must be the ABCD MAJOR item that was attached to the unit.
                    assertEquals("Damage should contain one damage item ", 1, tranCtrDmg.getDmgsItems().size());
                    
                    UnitEquipDamageItem item = (UnitEquipDamageItem)tranCtrDmg.getDmgsItems().get(0);
                    assertEquals("Damage Component should be ", unitDmgCompTypeStr, item.getDmgitemComponent().getEqcmpId());
                    assertEquals("Damage Type should be ", unitDmgCompTypeStr, item.getDmgitemType().getEqdmgtypId());
                    assertEquals("Damage Severity should be ", EqDamageSeverityEnum.MAJOR, item.getDmgitemSeverity());

                    // verify that tran's damages is overriden with unit damages
                    Unit unit = Unit.hydrate(unitGkey[0]);
                    // The unit's damages for this container are then fetched by container id; they
                    // must also hold only the one ABCD item, so unit and transaction agree.
                    UnitEquipDamages damages = null;
                    try {
                        damages = unit.getDamages(Equipment.findEquipment(ctrId));
                    } catch (BizViolation inBizViolation) {
                        // A BizViolation from the lookup fails the test through failOnException
                        // with its details, rather than surfacing later as a null damages
                        // assertion.
                        failOnException("", inBizViolation);
                    }
                    assertNotNull("Damage not added to unit", damages);
                    List<UnitEquipDamageItem> damageItem = damages.getDmgsItems();
                    assertNotNull("Damage item not added to damages", damageItem);
                    assertEquals("Damage item size is not 1", 1, damageItem.size());
                    assertEquals("Damage Component should be ", unitDmgCompTypeStr, damageItem.get(0).getDmgitemComponent().getEqcmpId());
                    assertEquals("Damage Type should be ", unitDmgCompTypeStr, damageItem.get(0).getDmgitemType().getEqdmgtypId());
                }
            });
            // Asserts success on the collector returned by the verification transaction, so errors
            // raised inside that callback fail the test here.
            assertTrueResponseSuccess(mc);
        } finally {
            // Detaches both DI outgate tasks whether the test passed or failed, so later tests run
            // against the gate without them.
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    RoadTestUtils.excludeTask(_gate, false, "outgate", TranSubTypeEnum.DI, "ApplyContainerDamages");
                    RoadTestUtils.excludeTask(_gate, false, "outgate", TranSubTypeEnum.DI, "ReadUnitDamages");
                }
            });
        }
        
    }

    /*
     *  This test case tests that unit damages will override container damages for a RE transaction.
     */
    public void testOverrideenContainerDamagesWithTranDamagesForRETran() throws Exception {
        // Same override scenario as key 1004 but for an RE transaction, with key 1005 and an
        // export unit tied to a booking instead of a yard-born import.
        final Long testKey = 1005L;
        final String testId = String.valueOf(testKey);
        final String ctrId = getCtrId(testKey, 1);
        
        final Serializable[] unitGkey = new Serializable[1];
        final EquipDamageType[] unitDmgType = new EquipDamageType[1];
        final EqComponent[] unitDmgComp = new EqComponent[1];
        final Serializable[] bkgGkey = new Serializable[1];
        
        // DCBA is the damage type and component code attached to the unit and expected at outgate.
        final String unitDmgCompTypeStr = "DCBA";
        
        try {
             // Clears the visit, transactions and active unit for key 1005 in a committed
             // transaction before setup.
             MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    clearExistingTruckVisit(testKey);
                    clearExistingTransactions(testKey);
                    clearActiveUnit(ctrId);
                }
            });
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    // Reference data for the booking: routing point HKG, line operator LGK,
                    // equipment type 2200 and the complex's generic vessel visit, each found or
                    // created so reruns reuse them.
                    RoutingPoint hkg = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");

                    LineOperator lgk = null;
                    Container ctr = null;
        
                    lgk = LineOperator.findOrCreateLineOperator("LGK");

                    EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                    
                    CarrierVisit vslVisit = CarrierVisit.findOrCreateGenericCv(
                            ContextHelper.getThreadComplex(), LocTypeEnum.VESSEL);

                                // the booking
                    String bkgNbr =
                                    "HAZ-" + testId;

                    // Booking HAZ-1005 is found or created for LGK on the generic vessel visit as
                    // FCL, with the facility's routing point and HKG as its two routing arguments;
                    // its key goes into bkgGkey and it gets one order item with 1000 and type
                    // 2200.
                    Booking bkg =
                                    Booking.findOrCreateBooking(
                                                    bkgNbr,
                                                    lgk,
                                                    vslVisit,
                                                    FreightKindEnum.FCL,
                                                    ContextHelper.getThreadFacility().getFcyRoutingPoint(),
                                                    hkg,
                                                    null);
                    bkgGkey[0] = bkg.getEqboGkey();
                                // booking item
                    EquipmentOrderItem eoItem =
                                    EquipmentOrderItem.findOrCreateOrderItem(
                                                    bkg,
                                                    Long.valueOf(1000),
                                                    type2200);

                    // Same two task attachments as the DI test but for RE transactions, again with
                    // retainTranDamages False.
                    String[][] params = { {"retainTranDamages", "False"} };
                    RoadTestUtils.includeTask(_gate, false, "outgate", TranSubTypeEnum.RE, "ReadUnitDamages", params, GateTaskTimingEnum.ON_SUBMIT);
                    RoadTestUtils.includeTask(_gate, false, "outgate", TranSubTypeEnum.RE, "ApplyContainerDamages", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
                    // The RejectScannedContainerNbrMismatch validation task is detached from
                    // outgate for this test, and the finally block attaches it again.
                    RoadTestUtils.excludeTask(_gate, false, "outgate" ,"RejectScannedContainerNbrMismatch (validation)", GateTaskTimingEnum.VALIDATION);
                    
                    ctr = findOrCreateTestContainer(ctrId, "2200");
                    
                    // Advised units already using this container are purged first, so units from
                    // earlier runs do not remain tied to it next to the one created below.
                    UnitFinder uf = (UnitFinder)Roastery.getBean("unitFinder");
                    Collection<Unit> units = uf.findAdvisedUnitsUsingEq(ContextHelper.getThreadComplex(), ctr);
                    for (Unit unit : units) {
                        unit.purge();
                    }
                                
                    // createContainerizedUnit builds the unit in the current facility with the
                    // complex's generic truck and vessel visits, two empty strings and LGK as
                    // line; the unit is then made an FCL export and its key saved for later
                    // transactions.
                    UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");

                                // create non rail inbound container unit
                    final UnitFacilityVisit ufv = umgr.createContainerizedUnit(
                                                                    "AGWGateExtendSaTestSuite.testOverrideenContainerDamagesWithTranDamagesForRETran",
                                                                    ContextHelper.getThreadFacility(),
                                                                    CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                                                                    CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                                                                    ctr,
                                                                    "",
                                                                    "",
                                                                    lgk);

                    final Unit unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);
                    unitGkey[0] = unit.getPrimaryKey();

                    //Create a couple of equipment damages types
                    //
                    EquipDamageType.findOrCreateEquipDamageType(testId, testId,
                        EquipClassEnum.CONTAINER);
                    // As in the DI test, the test-id damage type and component are created here
                    // but never attached.
                    EqComponent.findOrCreateEqComponent(testId, testId,
                        EquipClassEnum.CONTAINER);
                
                    //Create component and damage.  Only need a single combo.
                    //
                    unitDmgType[0] = EquipDamageType.findOrCreateEquipDamageType(unitDmgCompTypeStr, unitDmgCompTypeStr,
                        EquipClassEnum.CONTAINER);
                    unitDmgComp[0] = EqComponent.findOrCreateEqComponent(unitDmgCompTypeStr, unitDmgCompTypeStr,
                        EquipClassEnum.CONTAINER);
                } catch (BizViolation bve) {
                    // Checked BizViolation wrapped as the unchecked BizFailure, since the callback
                    // cannot declare it.
                    throw BizFailure.wrap(bve);
                }
                
            }
        });

        //Create the truck visit.
        //
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        // From here the flow mirrors the DI test, except that the pregate and inspection
        // submissions use the DOE message variants.
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());

        //Validate response.
        //
        Element eCreateTruckVisitResponse =
            eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>",
                      eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        //Submit the transaction.
        //
        Long tranGkey = getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction@pregate:DOE"), null));

        //Execute the stage done at pregate stage.
        //
        stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));

        //Execute the stage done at inspection stage.
        //
        submitTransaction(getMessageXml(testKey, "submit-transaction@inspection:DOE"),
                          tranGkey);
        stageDoneOK(getMessageXml(testKey, "stage-done@inspection"));
        
        //Execute the yard stage.
        //
        submitYardStage(tranGkey, "1");

        // update damage on the unit       
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // The DCBA damage is attached to the export unit between the yard stage and
                // outgate.
                final Unit unit = Unit.hydrate(unitGkey[0]);
                // Attach damages to unit.
                final UnitEquipDamages damages = new UnitEquipDamages();
                damages.addDamageItem(unitDmgType[0], unitDmgComp[0],
                    EqDamageSeverityEnum.MAJOR,
                    TimeUtils.getCurrentTime(), null);
                unit.attachDamages(damages);
            }
        });

        //Process truck for the outgate stage.
        //
        Element eProcessTruckOutgate =
            processTruck(getMessageXml(testKey, "process-truck@outgate"),
                         TruckVisitStatusEnum.OK);
        Element eTransaction =
            eProcessTruckOutgate.getChild(
                "truck-transactions").getChild("truck-transaction");

        // verify that tran contained it's own set of damages and can be found from DB
        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // The checks match the DI override case: one DCBA MAJOR item owned by this
                // transaction.
                TruckTransaction tran = (TruckTransaction)Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);
                UnitEquipDamages tranCtrDmg = tran.getTranCtrDmg();
                assertNotNull("TruckTransaction Should contain the container damages ", tranCtrDmg);
                assertEquals("Damage should point to this truck transaction entity ", tranGkey, tranCtrDmg.getDmgsOwnerEntityGkey());
                assertEquals("Damage should point to this truck transaction ", "TruckTransaction", tranCtrDmg.getDmgsOwnerEntityName());
                assertEquals("Damage should contain one damage item ", 1, tranCtrDmg.getDmgsItems().size());
                
                UnitEquipDamageItem item = (UnitEquipDamageItem)tranCtrDmg.getDmgsItems().get(0);
                assertEquals("Damage Component should be ", unitDmgCompTypeStr, item.getDmgitemComponent().getEqcmpId());
                assertEquals("Damage Type should be ", unitDmgCompTypeStr, item.getDmgitemType().getEqdmgtypId());
                assertEquals("Damage Severity should be ", EqDamageSeverityEnum.MAJOR, item.getDmgitemSeverity());

                // verify that tran's damages is overriden with unit damages
                Unit unit = Unit.hydrate(unitGkey[0]);
                UnitEquipDamages damages = null;
                try {
                    // The unit must end with the single DCBA item as well.
                    damages = unit.getDamages(Equipment.findEquipment(ctrId));
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
                assertNotNull("Damage not added to unit", damages);
                List<UnitEquipDamageItem> damageItem = damages.getDmgsItems();
                assertNotNull("Damage item not added to damages", damageItem);
                assertEquals("Damage item size is not 1", 1, damageItem.size());
                assertEquals("Damage Component should be ", unitDmgCompTypeStr, damageItem.get(0).getDmgitemComponent().getEqcmpId());
                assertEquals("Damage Type should be ", unitDmgCompTypeStr, damageItem.get(0).getDmgitemType().getEqdmgtypId());
            }
        });
        assertTrueResponseSuccess(mc);

    } finally {
        // Cleanup detaches both RE tasks and attaches the scanned container number validation task
        // again with no parameters at VALIDATION timing.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                RoadTestUtils.excludeTask(_gate, false, "outgate", TranSubTypeEnum.RE, "ReadUnitDamages");
                RoadTestUtils.excludeTask(_gate, false, "outgate", TranSubTypeEnum.RE, "ApplyContainerDamages");
                RoadTestUtils.includeTask(_gate, false, "outgate" ,"RejectScannedContainerNbrMismatch (validation)", (String[][]) null, GateTaskTimingEnum.VALIDATION);
            }
        });
    }


}

    /*
     *  This test case tests that unit damages are merged with the container damages for a DI transaction.
     */
    public void testMergeContainerDamagesWithTranDamagesForDITran() throws Exception {
        // Merge case for DI with key 1006: the flow of the 1004 test, except that ReadUnitDamages
        // gets retainTranDamages True and the assertions then expect two damage items.
        final Long testKey = 1006L;
        final String testId = String.valueOf(testKey);
        final String ctrId = getCtrId(testKey, 1);
        
        final Serializable[] unitGkey = new Serializable[1];
        final EquipDamageType[] unitDmgType = new EquipDamageType[1];
        final EqComponent[] unitDmgComp = new EqComponent[1];
        
        // DMG001 is the code attached to the unit and expected as the first damage item at
        // outgate.
        final String unitDmgCompTypeStr = "DMG001";
        
        try {
            MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    clearExistingTruckVisit(testKey);
                    clearExistingTransactions(testKey);
                    clearActiveUnit(ctrId);
                }
            });
            
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        // With retainTranDamages True the test expects two items on both the
                        // transaction and the unit instead of one.
                        String[][] params = { {"retainTranDamages", "True"} };
                        RoadTestUtils.includeTask(_gate, false, "outgate", TranSubTypeEnum.DI, "ReadUnitDamages", params, GateTaskTimingEnum.ON_SUBMIT);
                        RoadTestUtils.includeTask(_gate, false, "outgate", TranSubTypeEnum.DI, "ApplyContainerDamages", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);

                        LineOperator mol = null;
                        Container ctr = null;
            
                        mol = LineOperator.findOrCreateLineOperator("MOL");
                        ctr = findOrCreateTestContainer(ctrId, "2200");
            
                        UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
            
                        // create yard born import
                        final UnitFacilityVisit ufv = umgr.createYardBornUnit(
                            ContextHelper.getThreadFacility(),
                            ctr,
                            testId,
                    "testOverrideenContainerDamagesWithTranDamagesForDITran");
            
                        final Unit unit = ufv.getUfvUnit();
                        unit.updateCategory(UnitCategoryEnum.IMPORT);
                        unit.updateFreightKind(FreightKindEnum.FCL);
                        // Key saved so the damage and verification transactions can reload this
                        // FCL import unit.
                        unitGkey[0] = unit.getPrimaryKey();

                        //Create a couple of equipment damages types
                        //
                        EquipDamageType.findOrCreateEquipDamageType(testId, testId,
                            EquipClassEnum.CONTAINER);
                        EqComponent.findOrCreateEqComponent(testId, testId,
                            EquipClassEnum.CONTAINER);
                
                        //Create component and damage.  Only need a single combo.
                        //
                        unitDmgType[0] = EquipDamageType.findOrCreateEquipDamageType(unitDmgCompTypeStr, unitDmgCompTypeStr,
                            EquipClassEnum.CONTAINER);
                        unitDmgComp[0] = EqComponent.findOrCreateEqComponent(unitDmgCompTypeStr, unitDmgCompTypeStr,
                            EquipClassEnum.CONTAINER);
                    } catch (BizViolation bve) {
                        throw BizFailure.wrap(bve);
                    }
                }
            });
            
            //Create the truck visit.
            //
            String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
    
            //Validate response.
            //
            Element eCreateTruckVisitResponse =
                eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>",
                          eCreateTruckVisitResponse);
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            //Submit the transaction.
            //
            Long tranGkey = getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction@pregate:PUI"), null));

            //Execute the stage done at pregate stage.
            //
            stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));

            //Execute the stage done at inspection stage.
            //
            submitTransaction(getMessageXml(testKey, "submit-transaction@inspection:PUI"),
                              tranGkey);
            stageDoneOK(getMessageXml(testKey, "stage-done@inspection"));
            
            //Execute the yard stage.
            //
            submitYardStage(tranGkey, "1");

            // update damage on the unit
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    // Only the DMG001 item is attached in this callback; the second item counted
                    // at outgate does not come from here.
                    final Unit unit = Unit.hydrate(unitGkey[0]);
                    // Attach damages to unit.
                    final UnitEquipDamages damages = new UnitEquipDamages();
                    damages.addDamageItem(unitDmgType[0], unitDmgComp[0],
                        EqDamageSeverityEnum.MAJOR,
                        TimeUtils.getCurrentTime(), null);
                    unit.attachDamages(damages);
                }
            });

            //Process truck for the outgate stage.
            //
            Element eProcessTruckOutgate =
                processTruck(getMessageXml(testKey, "process-truck@outgate"),
                             TruckVisitStatusEnum.OK);
            Element eTransaction =
                eProcessTruckOutgate.getChild(
                    "truck-transactions").getChild("truck-transaction");

            // verify that tran contained it's own set of damages and can be found from DB
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    TruckTransaction tran = (TruckTransaction)Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);
                    UnitEquipDamages tranCtrDmg = tran.getTranCtrDmg();
                    assertNotNull("TruckTransaction Should contain the container damages ", tranCtrDmg);
                    assertEquals("Damage should point to this truck transaction entity ", tranGkey, tranCtrDmg.getDmgsOwnerEntityGkey());
                    assertEquals("Damage should point to this truck transaction ", "TruckTransaction", tranCtrDmg.getDmgsOwnerEntityName());
                    // Two items where the override tests expect one; item 0 must be the unit's
                    // DMG001 MAJOR damage, and item 1 is not inspected.
                    assertEquals("Damage should contain two damage item ", 2, tranCtrDmg.getDmgsItems().size());
                    
                    UnitEquipDamageItem item = (UnitEquipDamageItem)tranCtrDmg.getDmgsItems().get(0);
                    assertEquals("Damage Component should be ", unitDmgCompTypeStr, item.getDmgitemComponent().getEqcmpId());
                    assertEquals("Damage Type should be ", unitDmgCompTypeStr, item.getDmgitemType().getEqdmgtypId());
                    assertEquals("Damage Severity should be ", EqDamageSeverityEnum.MAJOR, item.getDmgitemSeverity());

                    // verify the unit's damages
                    Unit unit = Unit.hydrate(unitGkey[0]);
                    UnitEquipDamages damages = null;
                    try {
                        damages = unit.getDamages(Equipment.findEquipment(ctrId));
                    } catch (BizViolation inBizViolation) {
                        failOnException("", inBizViolation);
                    }
                    assertNotNull("Damage not added to unit", damages);
                    List<UnitEquipDamageItem> damageItem = damages.getDmgsItems();
                    assertNotNull("Damage item not added to damages", damageItem);
                    // The unit likewise ends with two damage items, with DMG001 first.
                    assertEquals("Damage item size is not 2", 2, damageItem.size());
                    assertEquals("Damage Component should be ", unitDmgCompTypeStr, damageItem.get(0).getDmgitemComponent().getEqcmpId());
                    assertEquals("Damage Type should be ", unitDmgCompTypeStr, damageItem.get(0).getDmgitemType().getEqdmgtypId());
                }
            });
            assertTrueResponseSuccess(mc);
        } finally {

            // Detaches both DI outgate tasks regardless of the test outcome.
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    RoadTestUtils.excludeTask(_gate, false, "outgate", TranSubTypeEnum.DI, "ApplyContainerDamages");
                    RoadTestUtils.excludeTask(_gate, false, "outgate", TranSubTypeEnum.DI, "ReadUnitDamages");
                }
            });
        }
        
    }

    /*
     *  This test case tests that unit damages are merged with the container damages for a RE transaction.
     */
    public void testMwegeContainerDamagesWithTranDamagesForRETran() throws Exception {
        // Merge case for RE with key 1007: the booking-based export setup of the 1005 test with
        // retainTranDamages True, expecting two damage items.
        final Long testKey = 1007L;
        final String testId = String.valueOf(testKey);
        final String ctrId = getCtrId(testKey, 1);
        
        final Serializable[] unitGkey = new Serializable[1];
        final EquipDamageType[] unitDmgType = new EquipDamageType[1];
        final EqComponent[] unitDmgComp = new EqComponent[1];
        final Serializable[] bkgGkey = new Serializable[1];
        
        // DMG002 is attached to the unit and must be item 0 at outgate.
        final String unitDmgCompTypeStr = "DMG002";
        
        try {
             MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    clearExistingTruckVisit(testKey);
                    clearExistingTransactions(testKey);
                    clearActiveUnit(ctrId);
                }
            });
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    
                    RoutingPoint hkg = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");

                    LineOperator lgk = null;
                    Container ctr = null;
        
                    lgk = LineOperator.findOrCreateLineOperator("LGK");

                    EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                    
                    CarrierVisit vslVisit = CarrierVisit.findOrCreateGenericCv(
                            ContextHelper.getThreadComplex(), LocTypeEnum.VESSEL);

                                // the booking
                    String bkgNbr =
                                    "HAZ-" + testId;

                    // Booking HAZ-1007, built the same way as the booking in the 1005 test.
                    Booking bkg =
                                    Booking.findOrCreateBooking(
                                                    bkgNbr,
                                                    lgk,
                                                    vslVisit,
                                                    FreightKindEnum.FCL,
                                                    ContextHelper.getThreadFacility().getFcyRoutingPoint(),
                                                    hkg,
                                                    null);
                    bkgGkey[0] = bkg.getEqboGkey();
                                // booking item
                    EquipmentOrderItem eoItem =
                                    EquipmentOrderItem.findOrCreateOrderItem(
                                                    bkg,
                                                    Long.valueOf(1000),
                                                    type2200);

                    // Same RE attachments as key 1005 except retainTranDamages True; the mismatch
                    // validation is again detached until the finally block.
                    String[][] params = { {"retainTranDamages", "True"} };
                    RoadTestUtils.includeTask(_gate, false, "outgate", TranSubTypeEnum.RE, "ReadUnitDamages", params, GateTaskTimingEnum.ON_SUBMIT);
                    RoadTestUtils.includeTask(_gate, false, "outgate", TranSubTypeEnum.RE, "ApplyContainerDamages", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
                    RoadTestUtils.excludeTask(_gate, false, "outgate" ,"RejectScannedContainerNbrMismatch (validation)", GateTaskTimingEnum.VALIDATION);
                    
                    ctr = findOrCreateTestContainer(ctrId, "2200");
                    
                    UnitFinder uf = (UnitFinder)Roastery.getBean("unitFinder");
                    Collection<Unit> units = uf.findAdvisedUnitsUsingEq(ContextHelper.getThreadComplex(), ctr);
                    // Purging advised units for the container keeps units from earlier runs from
                    // lingering next to the new one.
                    for (Unit unit : units) {
                        unit.purge();
                    }
                                
                    UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");

                                // create non rail inbound container unit
                    final UnitFacilityVisit ufv = umgr.createContainerizedUnit(
                                                                    "AGWGateExtendSaTestSuite.testOverrideenContainerDamagesWithTranDamagesForRETran",
                                                                    ContextHelper.getThreadFacility(),
                                                                    CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                                                                    CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                                                                    ctr,
                                                                    "",
                                                                    "",
                                                                    lgk);

                    final Unit unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);
                    unitGkey[0] = unit.getPrimaryKey();

                    //Create a couple of equipment damages types
                    //
                    EquipDamageType.findOrCreateEquipDamageType(testId, testId,
                        EquipClassEnum.CONTAINER);
                    EqComponent.findOrCreateEqComponent(testId, testId,
                        EquipClassEnum.CONTAINER);
                
                    //Create component and damage.  Only need a single combo.
                    //
                    unitDmgType[0] = EquipDamageType.findOrCreateEquipDamageType(unitDmgCompTypeStr, unitDmgCompTypeStr,
                        EquipClassEnum.CONTAINER);
                    unitDmgComp[0] = EqComponent.findOrCreateEqComponent(unitDmgCompTypeStr, unitDmgCompTypeStr,
                        EquipClassEnum.CONTAINER);
                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }
                
            }
        });

        //Create the truck visit.
        //
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());

        //Validate response.
        //
        Element eCreateTruckVisitResponse =
            eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>",
                      eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        //Submit the transaction.
        //
        Long tranGkey = getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction@pregate:DOE"), null));

        //Execute the stage done at pregate stage.
        //
        stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));

        //Execute the stage done at inspection stage.
        //
        submitTransaction(getMessageXml(testKey, "submit-transaction@inspection:DOE"),
                          tranGkey);
        stageDoneOK(getMessageXml(testKey, "stage-done@inspection"));
        
        //Execute the yard stage.
        //
        submitYardStage(tranGkey, "1");

        // update damage on the unit       
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                final Unit unit = Unit.hydrate(unitGkey[0]);
                // Attach damages to unit.
                final UnitEquipDamages damages = new UnitEquipDamages();
                damages.addDamageItem(unitDmgType[0], unitDmgComp[0],
                    EqDamageSeverityEnum.MAJOR,
                    TimeUtils.getCurrentTime(), null);
                unit.attachDamages(damages);
            }
        });

        //Process truck for the outgate stage.
        //
        Element eProcessTruckOutgate =
            processTruck(getMessageXml(testKey, "process-truck@outgate"),
                         TruckVisitStatusEnum.OK);
        Element eTransaction =
            eProcessTruckOutgate.getChild(
                "truck-transactions").getChild("truck-transaction");

        // verify that tran contained it's own set of damages and can be found from DB
        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckTransaction tran = (TruckTransaction)Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);
                UnitEquipDamages tranCtrDmg = tran.getTranCtrDmg();
                assertNotNull("TruckTransaction Should contain the container damages ", tranCtrDmg);
                assertEquals("Damage should point to this truck transaction entity ", tranGkey, tranCtrDmg.getDmgsOwnerEntityGkey());
                assertEquals("Damage should point to this truck transaction ", "TruckTransaction", tranCtrDmg.getDmgsOwnerEntityName());
                // Two items expected, item 0 being the DMG002 MAJOR damage; item 1 is not checked.
                assertEquals("Damage should contain two damage item ", 2, tranCtrDmg.getDmgsItems().size());
                
                UnitEquipDamageItem item = (UnitEquipDamageItem)tranCtrDmg.getDmgsItems().get(0);
                assertEquals("Damage Component should be ", unitDmgCompTypeStr, item.getDmgitemComponent().getEqcmpId());
                assertEquals("Damage Type should be ", unitDmgCompTypeStr, item.getDmgitemType().getEqdmgtypId());
                assertEquals("Damage Severity should be ", EqDamageSeverityEnum.MAJOR, item.getDmgitemSeverity());

                // verify the unit's damages
                Unit unit = Unit.hydrate(unitGkey[0]);
                UnitEquipDamages damages = null;
                try {
                    damages = unit.getDamages(Equipment.findEquipment(ctrId));
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
                assertNotNull("Damage not added to unit", damages);
                List<UnitEquipDamageItem> damageItem = damages.getDmgsItems();
                assertNotNull("Damage item not added to damages", damageItem);
                // The unit's damages also count two, with DMG002 first.
                assertEquals("Damage item size is not 2", 2, damageItem.size());
                assertEquals("Damage Component should be ", unitDmgCompTypeStr, damageItem.get(0).getDmgitemComponent().getEqcmpId());
                assertEquals("Damage Type should be ", unitDmgCompTypeStr, damageItem.get(0).getDmgitemType().getEqdmgtypId());
            }
        });
        assertTrueResponseSuccess(mc);

    } finally {
        // Restores the gate: both RE tasks detached and the mismatch validation attached again.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                RoadTestUtils.excludeTask(_gate, false, "outgate", TranSubTypeEnum.RE, "ReadUnitDamages");
                RoadTestUtils.excludeTask(_gate, false, "outgate", TranSubTypeEnum.RE, "ApplyContainerDamages");
                RoadTestUtils.includeTask(_gate, false, "outgate" ,"RejectScannedContainerNbrMismatch (validation)", (String[][]) null, GateTaskTimingEnum.VALIDATION);
            }
        });
    }

}


    /*
     *  This test case tests the container damages of a DI transaction when ReadUnitDamages is not attached.
     */
    public void testOverrideTranDamgToContainerDamages() throws Exception {
        // Key 1008 runs the DI outgate with ApplyContainerDamages attached for DI but no DI
        // ReadUnitDamages attachment, and expects the test-id coded damage rather than the DMG003
        // damage attached to the unit.
        final Long testKey = 1008L;
        final String testId = String.valueOf(testKey);
        final String ctrId = getCtrId(testKey, 1);
        
        final Serializable[] unitGkey = new Serializable[1];
        final EquipDamageType[] unitDmgType = new EquipDamageType[1];
        final EqComponent[] unitDmgComp = new EqComponent[1];
        
        // DMG003 is attached to the unit after the yard stage, but the assertions do not look for
        // it.
        final String unitDmgCompTypeStr = "DMG003";
        
        try {
            MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    clearExistingTruckVisit(testKey);
                    clearExistingTransactions(testKey);
                    clearActiveUnit(ctrId);
                }
            });
            
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        String[][] params = { {"retainTranDamages", "False"} };
                        // Detaches ReadUnitDamages for RE at outgate and attaches
                        // ApplyContainerDamages for DI with ON_SUBMIT timing; no DI
                        // ReadUnitDamages attachment is made in this test.
                        RoadTestUtils.excludeTask(_gate, false, "outgate", TranSubTypeEnum.RE, "ReadUnitDamages");
                        RoadTestUtils.includeTask(_gate, false, "outgate", TranSubTypeEnum.DI, "ApplyContainerDamages", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);

                        LineOperator mol = null;
                        Container ctr = null;
            
                        mol = LineOperator.findOrCreateLineOperator("MOL");
                        ctr = findOrCreateTestContainer(ctrId, "2200");
            
                        UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
            
                        // create yard born import
                        final UnitFacilityVisit ufv = umgr.createYardBornUnit(
                            ContextHelper.getThreadFacility(),
                            ctr,
                            testId,
                    "testOverrideenContainerDamagesWithTranDamagesForDITran");
            
                        final Unit unit = ufv.getUfvUnit();
                        unit.updateCategory(UnitCategoryEnum.IMPORT);
                        unit.updateFreightKind(FreightKindEnum.FCL);
                        unitGkey[0] = unit.getPrimaryKey();

                        //Create a couple of equipment damages types
                        //
                        EquipDamageType.findOrCreateEquipDamageType(testId, testId,
                            EquipClassEnum.CONTAINER);
                        // The damage type and component coded 1008 created here are the ones the
                        // assertions expect on both the transaction and the unit.
                        EqComponent.findOrCreateEqComponent(testId, testId,
                            EquipClassEnum.CONTAINER);
                
                        //Create component and damage.  Only need a single combo.
                        //
                        unitDmgType[0] = EquipDamageType.findOrCreateEquipDamageType(unitDmgCompTypeStr, unitDmgCompTypeStr,
                            EquipClassEnum.CONTAINER);
                        unitDmgComp[0] = EqComponent.findOrCreateEqComponent(unitDmgCompTypeStr, unitDmgCompTypeStr,
                            EquipClassEnum.CONTAINER);
                    } catch (BizViolation bve) {
                        throw BizFailure.wrap(bve);
                    }
                }
            });
            
            //Create the truck visit.
            //
            String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
    
            //Validate response.
            //
            Element eCreateTruckVisitResponse =
                eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>",
                          eCreateTruckVisitResponse);
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            //Submit the transaction.
            //
            Long tranGkey = getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction@pregate:PUI"), null));

            //Execute the stage done at pregate stage.
            //
            stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));

            //Execute the stage done at inspection stage.
            //
            submitTransaction(getMessageXml(testKey, "submit-transaction@inspection:PUI"),
                              tranGkey);
            stageDoneOK(getMessageXml(testKey, "stage-done@inspection"));
            
            //Execute the yard stage.
            //
            submitYardStage(tranGkey, "1");

            // update damage on the unit
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    // DMG003 is attached to the unit before outgate, as in the other damage tests.
                    final Unit unit = Unit.hydrate(unitGkey[0]);
                    // Attach damages to unit.
                    final UnitEquipDamages damages = new UnitEquipDamages();
                    damages.addDamageItem(unitDmgType[0], unitDmgComp[0],
                        EqDamageSeverityEnum.MAJOR,
                        TimeUtils.getCurrentTime(), null);
                    unit.attachDamages(damages);
                }
            });

            //Process truck for the outgate stage.
            //
            Element eProcessTruckOutgate =
                processTruck(getMessageXml(testKey, "process-truck@outgate"),
                             TruckVisitStatusEnum.OK);
            Element eTransaction =
                eProcessTruckOutgate.getChild(
                    "truck-transactions").getChild("truck-transaction");

            // verify that tran contained it's own set of damages and can be found from DB
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    TruckTransaction tran = (TruckTransaction)Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);
                    UnitEquipDamages tranCtrDmg = tran.getTranCtrDmg();
                    assertNotNull("TruckTransaction Should contain the container damages ", tranCtrDmg);
                    assertEquals("Damage should point to this truck transaction entity ", tranGkey, tranCtrDmg.getDmgsOwnerEntityGkey());
                    assertEquals("Damage should point to this truck transaction ", "TruckTransaction", tranCtrDmg.getDmgsOwnerEntityName());
                    // Exactly one item is expected on the transaction, and its component and type
                    // carry the test id 1008, not DMG003.
                    assertEquals("Damage should contain one damage item ", 1, tranCtrDmg.getDmgsItems().size());
                    
                    UnitEquipDamageItem item = (UnitEquipDamageItem)tranCtrDmg.getDmgsItems().get(0);
                    assertEquals("Damage Component should be ", testId, item.getDmgitemComponent().getEqcmpId());
                    assertEquals("Damage Type should be ", testId, item.getDmgitemType().getEqdmgtypId());
                    assertEquals("Damage Severity should be ", EqDamageSeverityEnum.MAJOR, item.getDmgitemSeverity());

                    // verify the unit's damages
                    Unit unit = Unit.hydrate(unitGkey[0]);
                    UnitEquipDamages damages = null;
                    try {
                        damages = unit.getDamages(Equipment.findEquipment(ctrId));
                    } catch (BizViolation inBizViolation) {
                        failOnException("", inBizViolation);
                    }
                    assertNotNull("Damage not added to unit", damages);
                    List<UnitEquipDamageItem> damageItem = damages.getDmgsItems();
                    assertNotNull("Damage item not added to damages", damageItem);
                    // The unit's damages must end with that same single 1008 item, so the DMG003
                    // item attached before outgate is not what remains on it.
                    assertEquals("Damage item size is not 1", 1, damageItem.size());
                    assertEquals("Damage Component should be ", testId, damageItem.get(0).getDmgitemComponent().getEqcmpId());
                    assertEquals("Damage Type should be ", testId, damageItem.get(0).getDmgitemType().getEqdmgtypId());
                }
            });
            assertTrueResponseSuccess(mc);
        } finally {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    // Only ApplyContainerDamages for DI is detached here, matching the one
                    // attachment this test made.
                    RoadTestUtils.excludeTask(_gate, false, "outgate", TranSubTypeEnum.DI, "ApplyContainerDamages");
                }
            });
        }
    }

	/**
	 * Converts a file path into a file URI.
	 * @param inPath
	 * @return String file URI to use with RoadTestUtils.loadGroovy
	 */
	private static String convertFiletoURI(String inPath) {
		// File.toURI makes a relative path absolute against the JVM working directory and adds the
		// file scheme, so ../extrafiles/AGW/RecordArrivalAtArea.groovy resolves to a file URI one
		// directory above wherever the tests are launched.
		File file = new File(inPath);
		return file.toURI().toString();
	}

	/**
	 *  This creates and initializes the test gate.
	 */
	public void createGate()
	{
		// Builds the AGW-M gate with default stages from its configuration file, then stores the
		// appointment quota rule set found by RULE_SET_ID in the gate's appointment rule set
		// field.
		RoadTestDataManager rtm = RoadTestDataManager.getInstance();
		_gate = rtm.findOrCreateGateWithDefaultStages(AGW_GATE_ID, AGW_GATE_CONFIG);
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
        _gate.setFieldValue(RoadField.GATE_APPT_RULE_SET, ruleSet);

        //Create the gate lanes.
        //
        _pregateLane1 = rtm.findOrCreateGateLane(_gate, "P1",GateLaneClassEnum.IN);
        _pregateLane1.setGatelnNeedsAppointment(false);
        _pregateLane2= rtm.findOrCreateGateLane(_gate, "P2",GateLaneClassEnum.IN);
        _pregateLane2.setGatelnNeedsAppointment(false);

        // PX is an in-lane set to CLOSED and not kept in a field.
        GateLane pClosed = rtm.findOrCreateGateLane(_gate, "PX",GateLaneClassEnum.IN);
        pClosed.setLaneStatus(LaneStatusEnum.CLOSED);
        // Inspection lanes I1 and I2, likewise in-lanes with no appointment requirement.
        _inspectionLane1 = rtm.findOrCreateGateLane(_gate, "I1",GateLaneClassEnum.IN);
        _inspectionLane1.setGatelnNeedsAppointment(false);
        _inspectionLane2 = rtm.findOrCreateGateLane(_gate, "I2",GateLaneClassEnum.IN);
        _inspectionLane2.setGatelnNeedsAppointment(false);
        

        //Create the exchange area and lane.
        //

        ExchangeArea l21 = ExchangeArea.findOrCreate("L21");
        ExchangeArea l22 = ExchangeArea.findOrCreate("L22");
        ExchangeArea l23 = ExchangeArea.findOrCreate("L23");
        ExchangeArea l24 = ExchangeArea.findOrCreate("L24");
        ExchangeArea l25 = ExchangeArea.findOrCreate("L25");

        ExchangeArea park1 = ExchangeArea.findOrCreate("PARK1");
        ExchangeArea park2 = ExchangeArea.findOrCreate("PARK2");
        
        //SEQ-NBR for exchange
        //
        l21.setXchareaTruckFlowSeqNbr(1);
        // Every exchange area gets truck flow sequence number 1: L21 through L25 as well as PARK1
        // and PARK2.
        l22.setXchareaTruckFlowSeqNbr(1);
        l23.setXchareaTruckFlowSeqNbr(1);
        l24.setXchareaTruckFlowSeqNbr(1);
        l25.setXchareaTruckFlowSeqNbr(1);
        
        park1.setXchareaTruckFlowSeqNbr(1);
        park2.setXchareaTruckFlowSeqNbr(1);
        
        
        // Lanes are created only in areas L21, L24, L25 and PARK2; L22, L23 and PARK1 stay without
        // a lane.
        _l21Lane1 = ExchangeLane.findOrCreate("L21A01",l21);
        _l24Lane1 = ExchangeLane.findOrCreate("L24A01",l24);
        _l25Lane1 = ExchangeLane.findOrCreate("L25A01",l25);
        _park2Lane1 = ExchangeLane.findOrCreate("PARK2.1",park2);

        // O1 is the single out-lane created for the gate here.
        _outLane1 = rtm.findOrCreateGateLane(_gate, "O1",GateLaneClassEnum.OUT);
        
        //Create the DOCUMENT Types.
        //
        DocumentType trblDocType = DocumentType.findOrCreateDocumentType("TROUBLE", "Trouble Ticket", DocTypeUsageEnum.TROUBLE);
        // Six document types are found or created, TROUBLE with trouble usage and DROPOFF, PICKUP,
        // INFO, ROT and EIR with any usage, each set to its default layout.
        trblDocType.setDefaultLayout();
        
        DocumentType dropoffDocType = DocumentType.findOrCreateDocumentType("DROPOFF", "Dropoff Ticket", DocTypeUsageEnum.ANY);
        dropoffDocType.setDefaultLayout();

        DocumentType pickupDocType = DocumentType.findOrCreateDocumentType("PICKUP", "Pickup Ticket", DocTypeUsageEnum.ANY);
        pickupDocType.setDefaultLayout();

        DocumentType infoDocType = DocumentType.findOrCreateDocumentType("INFO", "Info Ticket", DocTypeUsageEnum.ANY);
        infoDocType.setDefaultLayout();
        
        
        DocumentType rotDocType = DocumentType.findOrCreateDocumentType("ROT", "ROT Ticket", DocTypeUsageEnum.ANY);
        rotDocType.setDefaultLayout();

        DocumentType eirDocType = DocumentType.findOrCreateDocumentType("EIR", "EIR", DocTypeUsageEnum.ANY);
        eirDocType.setDefaultLayout();
        
        // A work queue is found or created for the thread yard's key with 1L as its second
        // argument.
        WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYard().getYrdGkey() , 1L);
        
        

	}
    
    
    /*
     *  Creates the default appointment time slots for the test rule set.
     */
    protected void createAppointmentTimeSlots() {
        // Passes the rule set id and both appointment rule ids to the base helper that creates
        // default time slots.
        createDefaultAppointmentTimeSlots(RULE_SET_ID,GAPPT_RULE_ID, TVAPPT_RULE_ID);
    }

    /*
     *  Configure the gate settings for the test.  
     *  At this time, lets not put any changes here
     */
    protected void configSettings()
    {
    }

    /*
     *  What is the name of the API message file?  
     *  Stay consistent and call it the prefix of the tests with the word messages appended
     */
    protected String getApiMessagesFilename()
    {
        return API_MESSAGES;
    }

    /*
     * The API expects an object prefix descriptor for each document.  
     * For this test, lets make up a prefix that relates to the test name.
     */
    protected String getPrefix()
    {
        return PREFIX;
    }
    /*
     *  Receives an empty whose id has both an accessory and a container.
     * 
     */
    public void testReceiveEmptyForSameIdWithAccAndCtr() {
        
        // Key 1010: submit-receive is sent while an accessory with id ctrIds[0] exists alongside a
        // container whose id is that value plus a trailing 1; with CreateNewAccessory attached for
        // RM at pregate, the transaction must be OK at pregate and then go through inspection,
        // yard and outgate.
        final Long testKey = 1010L;
        final String testId = String.valueOf(testKey);
        final String[] ctrIds = getCtrIds(testKey, 1);
        // Holds the Accessory entity set found before the swap so the finally block can put it
        // back; it is an array because the lambdas cannot assign a captured local.
        final EntitySet[] oldSet = { null };
        // Clears transactions and units for the key and ids before the run; the finally block does
        // the same again.
        clearTransactionsAndUnits(testKey, ctrIds);

        try {
            // Each invokeRunnable call is its own transaction, and throwIfError turns a failure
            // inside it into an exception that ends the test at that step.
            sessionForYard1111().invokeRunnable(() -> {
                EquipType.findOrCreateEquipType("GENN");
                EquipType.findOrCreateEquipType("2200");
                LineOperator.findOrCreateLineOperator("LINE-" + testId);
                TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);
                // ctrIds[0] + 1 is string concatenation, not arithmetic, so an id TEST1 would give
                // the container TEST11.
                Container.findOrCreateContainer(ctrIds[0] + 1, "2200", DataSourceEnum.TESTING);
            }).throwIfError();

            // The Accessory entity set use in the current scope is pointed at an entity set named
            // temp for the thread's operator, after the old set has been saved in oldSet.
            sessionForYard1111().invokeRunnable(() -> {
                // replace Accessory ES with new entity set
                UserContext userContext = ContextHelper.getThreadUserContext();
                EntitySetUse esu = EntitySetUse.lookupEntitySetUse("Accessory", userContext.getScopeCoordinate());
                oldSet[0] = esu.getEnstuEntitySet();
                Operator opr = ContextHelper.getThreadOperator();
                EntitySet toSet = EntitySet.findOrCreateEntitySet("temp", opr);
                esu.updateEnstuEntitySet(toSet);
            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                // FOR ACCESSORY
                DataSourceEnum datasource = ContextHelper.getThreadDataSource();
                // The thread data source is switched to SNX only while the accessory is created,
                // then set back to the value saved just before.
                ContextHelper.setThreadDataSource(DataSourceEnum.SNX);
                Accessory.findOrCreateAccessory(ctrIds[0], "GENN", DataSourceEnum.SNX);
                ContextHelper.setThreadDataSource(datasource);
            }).throwIfError();
            
            // The truck visit is created through the inherited helper before the task attachment
            // and the receive submission.
            createTruckVisit(testKey);
            // Attaches CreateNewAccessory to RM transactions at pregate through the static helper,
            // in its own transaction so it is committed before submit-receive is sent.
            sessionForYard1111().invokeRunnable(() -> includeTask(AGW_GATE_ID, TranSubTypeEnum.RM, PREGATE, "CreateNewAccessory")).throwIfError();

            // submit-receive starts a transaction with no key passed; its status must be OK and
            // its key non-null, since every later stage reuses that key.
            Element eTran = submitTransaction(getMessageXml(testKey, "submit-receive"), null);
            assertTransactionStatusOK(eTran, false);
            Long tranGkey = getTranGkey(eTran);
            assertNotNull(tranGkey);

            // Then pregate stage-done, the DOM inspection submission, inspection stage-done, the
            // yard stage and the outgate submission, all on the same transaction key.
            stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));
            submitTransaction(getMessageXml(testKey, "submit-transaction@inspection:DOM"), tranGkey);
            stageDoneOK(getMessageXml(testKey, "stage-done@inspection"));
            submitYardStage(tranGkey, "1");
            submitTransaction(getMessageXml(testKey, "submit-transaction@outgate"), tranGkey);

        } finally {
            // Clean up
            clearTransactionsAndUnits(testKey, ctrIds);
            // After the test data is cleared, the Accessory entity set use is given back the set
            // it had before the test.
            sessionForYard1111().invokeRunnable(() -> {
                // put ES back again
                UserContext userContext = ContextHelper.getThreadUserContext();
                EntitySetUse esu = EntitySetUse.lookupEntitySetUse("Accessory", userContext.getScopeCoordinate());
                esu.updateEnstuEntitySet(oldSet[0]);
            }).throwIfError();
            
            // Removes the active unit for the extra container created at the start, whose id has
            // the trailing 1.
            sessionForYard1111().invokeRunnable(() -> clearActiveUnit(ctrIds[0] + 1)).throwIfError();
        }
    }

    /*
     *  In the event you want to load groovy, please do that here.
     */
    public void loadGroovy()
    {
		// Clears stored groovy for all three names first, so only RecordArrivalAtArea is loaded
		// again, from the file under ../extrafiles/AGW; the other two stay cleared.
		clearAllGroovy("RecordArrivalAtArea");
		clearAllGroovy("GateCustomApiCreateAppointment");
        clearAllGroovy("GateWebservicePreInvokeInTx");
        
        // The load runs inside a Hibernate session opened for the test user and closed right after
        // it.
        startHibernateWithUser(getUserContext());

		RoadTestUtils.loadGroovy("RecordArrivalAtArea",
				convertFiletoURI("../extrafiles/AGW/RecordArrivalAtArea.groovy"));       

        endHibernate();


    }
	
}
