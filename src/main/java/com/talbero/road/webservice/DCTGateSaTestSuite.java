/*
 * Runs a JUnit 3 suite against one gate, driving trucks through pre-check, ingate, the yard stage,
 * exchange-area swipes and outgate, partly with XML web-service messages built from named
 * templates and partly with direct calls on visits, transactions and lanes. createGate builds the
 * gate, six exchange areas with lane-assignment orders and truck-flow numbers, gate lanes, 68
 * exchange lanes and document types. configSettings stores facility settings. Each test takes its
 * truck id, container ids and messages from one numeric test key, and clears lanes, transactions
 * and units before starting and again in finally. Each direct entity access runs in its own
 * startHibernateWithUser/endHibernate session.
 */
package com.talbero.road.webservice;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.portal.configuration.CachedGateStage;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.commons.lang.exception.ExceptionUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.business.adaptor.interchange.AssignExchangeLane;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import org.apache.log4j.Logger;
import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.TruckingCompany;
import java.util.Calendar;
import java.util.Date;
import org.jdom.Element;
import org.jdom.Namespace;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TruckActionEnum;
import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.model.Document;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.inventory.business.moves.WorkInstruction;
import java.util.GregorianCalendar;
import com.talbero.argo.business.atoms.LaneAssignmentSequenceEnum;
import com.talbero.argo.business.atoms.LaneStatusEnum;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.model.RoadTestDataManager;

/**
 * Test suite for DCT Gate Sa.
 *
 */
public class DCTGateSaTestSuite extends BaseGateWebservice2TestCase {

    /**
     * Gate id, configuration file and message file names; createGate, getPrefix and
     * getApiMessagesFilename repeat the same literals rather than reading these constants, so
     * renaming means changing both places.
     */
    private static final String GATE_CONFIG = "DCT.xml";
    private static final String GATE_ID = "DCT";
    private static final String API_MESSAGES = "DCT-messages.xml";

    //Stage IDs
    private static final String APPOINTMENT_STAGE = "appointment";
    /**
     * Stage ids as the gate configuration names them; getExpectedStageIds returns five of them in
     * pipeline order, pre-check through outgate, and the appointment id declared just above is not
     * among those five.
     */
    private static final String PRE_CHECK = "pre-check";
    private static final String INGATE = "ingate";
    private static final String ITZ_ENTRY = "itz";
    private static final String YARD = "yard";
    private static final String OUTGATE = "outgate";

    //Prefix
    private static final String PREFIX = "DCT";

    /**
     * Exchange areas filled in by createGate; each gets a lane-assignment order and a truck-flow
     * number there, and only 109, 202 and 205 are given exchange lanes.
     */
    private ExchangeArea _xarea109, _xarea202, _xarea205, _xarea108, _xarea204A, _xarea109A;
    /**
     * Pre-check lanes PRE.01 and PRE.02 and ingate lanes IN.01 and IN.02, all of class IN and set
     * not to need an appointment; testTruckVisitFailureActionAndLaneTruckStatus looks PRE.01 up
     * again by name.
     */
    private GateLane _ingateLane1, _ingateLane2, _acheckLane1, _acheckLane2;
    /**
     * Outgate lanes OUT.01 and OUT.02, created through the test data manager instead of
     * GateLane.findOrCreateLane like the IN lanes.
     */
    private GateLane _outgateLane1, _outgateLane2;
    /**
     * The 21 lanes of area 109, numbered 01 to 21; with 21 lanes, testExchangeLaneAssignment
     * expects its 22nd area-109 assignment to add one severe message.
     */
    private ExchangeLane _area109Lane01, _area109Lane02,_area109Lane03,_area109Lane04,_area109Lane05,
                         _area109Lane06, _area109Lane07, _area109Lane08, _area109Lane09, _area109Lane10,
                         _area109Lane11, _area109Lane12, _area109Lane13, _area109Lane14, _area109Lane15,
                         _area109Lane16, _area109Lane17, _area109Lane18, _area109Lane19, _area109Lane20, _area109Lane21;
    /**
     * The 25 lanes of area 202, which assigns in ascending order; the tests expect the 13 odd
     * lanes 01 to 25 to be handed out first, then the 12 even lanes 02 to 24.
     */
    private ExchangeLane _area202Lane01, _area202Lane02,_area202Lane03,_area202Lane04,_area202Lane05,
                         _area202Lane06, _area202Lane07, _area202Lane08, _area202Lane09, _area202Lane10,
                         _area202Lane11, _area202Lane12, _area202Lane13, _area202Lane14, _area202Lane15,
                         _area202Lane16, _area202Lane17, _area202Lane18, _area202Lane19, _area202Lane20,
                         _area202Lane21, _area202Lane22, _area202Lane23, _area202Lane24, _area202Lane25;
    /**
     * The 22 lanes of area 205, which assigns in descending order; the tests expect the 11 even
     * lanes 22 down to 02 first, then the 11 odd lanes 21 down to 01.
     */
    private ExchangeLane _area205Lane01, _area205Lane02,_area205Lane03,_area205Lane04,_area205Lane05,
                         _area205Lane06, _area205Lane07, _area205Lane08, _area205Lane09, _area205Lane10,
                         _area205Lane11, _area205Lane12, _area205Lane13, _area205Lane14, _area205Lane15,
                         _area205Lane16, _area205Lane17, _area205Lane18, _area205Lane19, _area205Lane20,
                         _area205Lane21, _area205Lane22;


    protected Long _gateGkey;
    private static final String RULE_SET_ID = "DCT_RULE_SET";

    /**
     * JUnit 3 constructor; the name given selects which test method this TestCase instance runs.
     */
    public DCTGateSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Builds the suite by reflection over this class; JUnit 3 takes each public no-argument void
     * method whose name starts with test.
     */
    public static Test suite() {
        return new TestSuite(DCTGateSaTestSuite.class);
    }

    /**
     * Runs the whole suite from the command line through the JUnit text runner.
     */
    public static void main(String[] inArgs) {
        TestRunner.run(suite());
    }

    /**
     * Stores, inside one session, the facility-scope settings these tests run under, for the
     * facility returned by getFcy111. The values are literals: 360 for the active-truck-visit
     * setting, automatic cancel of truck visits off, truck id unique on, and "RETURN_CONTAINER" as
     * the unit action on cancel, the setting in force when testReturnPickupToYardOnCancellation
     * cancels a pickup and then checks that the unit is back in the yard.
     */
    @Override
    protected void configSettings() {
        startHibernateWithUser(getUserContext());

        //Save in configuration setting needed for this test
        try {
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.ACTIVE_TRUCK_VISIT, 360, ArgoScope.FACILITY,
                                     this.getFcy111().getFcyGkey());
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT, false, ArgoScope.FACILITY,
                                     this.getFcy111().getFcyGkey());
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_ID_IS_UNIQUE, true, ArgoScope.FACILITY,
                                     this.getFcy111().getFcyGkey());
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.UNIT_ACTION_ON_CANCEL, "RETURN_CONTAINER", ArgoScope.FACILITY,
                                     this.getFcy111().getFcyGkey());


        } catch (Exception e) {
            // Any failure while storing a setting becomes a test failure carrying the full stack
            // trace.
            fail(ExceptionUtils.getStackTrace(e));
        }

        endHibernate();
    }

    /**
     * Checks the loaded gate configuration: the base validation first, then the first stage
     * against the settings expected for pre-check. The named constants label each positional
     * argument to validateStage; only the false variants and the "in" leg are passed here,
     * together with 1L, null and an empty string in the positions validateStage defines.
     */
    public void testConfiguration() {
        try {

            //Setting up expected behavior for each stage
            final boolean autoStageTrue = true;
            final boolean autoStageFalse = false;
            final boolean openBarrierOnTroubleTrue = true;
            final boolean openBarrierOnTroubleFalse = false;
            final boolean allowAnyStageTrue = true;
            final boolean allowAnyStageFalse = false;
            final boolean checkIfAllDoneTrue = true;
            final boolean checkIfAllDoneFalse = false;
            final boolean appointmentStageFalse = false;
            final boolean appointmentStageTrue = true;
            final boolean detectMoveCompletionFalse = false;
            final boolean detectMoveCompletionTrue = true;
            final String legIn = "in";
            final String legOut = "out";


            basicConfigurationValidation();

            // Index 0 is expected to be pre-check, the first id getExpectedStageIds lists.
            List<CachedGateStage> stages = _config.getAllStages();

            CachedGateStage acheck = stages.get(0);
            validateStage(acheck,
                          PRE_CHECK,
                          autoStageFalse,
                          legIn,
                          1L,
                          null,
                          openBarrierOnTroubleFalse,
                          allowAnyStageFalse,
                          "",
                          checkIfAllDoneFalse,
                          appointmentStageFalse,
                          detectMoveCompletionFalse
            );

        } catch (Exception e) {
            // Any exception, including one raised by basicConfigurationValidation, fails the test
            // with its stack trace.
            fail(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Overrides the hook that names the expected stage ids; returns a new list of five ids in
     * order: pre-check, ingate, itz, yard, outgate.
     */
    @Override
    protected List<String> getExpectedStageIds(){
        List<String> expectedStageIds = new ArrayList<String>();
        expectedStageIds.add(PRE_CHECK);
        expectedStageIds.add(INGATE);
        expectedStageIds.add(ITZ_ENTRY);
        expectedStageIds.add(YARD);
        expectedStageIds.add(OUTGATE);
        return expectedStageIds;
    }

	/**
	 * Logger used only by testExchangeLaneAssignment, to force the keys of collected messages into
	 * the log before it asserts on them.
	 */
	private static final Logger LOGGER = Logger.getLogger(DCTGateSaTestSuite.class);

	/**
	 * Drives AssignExchangeLane directly inside one session, with no web-service calls, across the
	 * three areas that have lanes. One truck and 69 visits are created (22 for 109, 25 for 202, 22
	 * for 205), each with one transaction headed for the yard, and the assignments then run in
	 * order. Because area 109 is random, only the severe-message count is checked there: none
	 * after 21 assignments and one after the 22nd. For 202 and 205 the exact lane of every
	 * transaction is asserted right after its assignment.
	 */
	public void testExchangeLaneAssignment() throws BizViolation {
		// Key 901 gives truck id "Z0901", the container id used by the cleanup calls, and the
		// visit numbers of the form T901<area>.<nn>.
		Long testKey = 901L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 1);

		// Lanes are cleared before the run because the assertions expect every lane to start free:
		// the first 202 transaction must land in 202.01 and the first 205 one in 205.22.
		clearExchangeLanes();
		clearTransactionsAndUnits(testKey, ctrIds);

		/** Create transactions in three exchange areas
		* Area 109 uses random lane assignment; its 22nd transaction is expected to fail
		* Area 202 assigns lanes in ascending sequence
		* Area 205 assigns lanes in descending sequence
		*/

		try {
			// Everything below runs in this single session; nothing is reloaded, so each
			// transaction's lane is read straight from the object in memory.
			startHibernateWithUser(getUserContext()); //start hibernate session
			//Create Truck
			String truckId = "Z0" + testId;
			// Makes sure a truck record exists for this key before any visit is created.
			Truck.findOrCreate(testId, truckId, null, null, null, null);
			//Create visits
			TruckVisitDetails tv10901 = TruckVisitDetails.create(_gate, null, "T901109.01");
			TruckVisitDetails tv10902 = TruckVisitDetails.create(_gate, null, "T901109.02");
			TruckVisitDetails tv10903 = TruckVisitDetails.create(_gate, null, "T901109.03");
			TruckVisitDetails tv10904 = TruckVisitDetails.create(_gate, null, "T901109.04");
			TruckVisitDetails tv10905 = TruckVisitDetails.create(_gate, null, "T901109.05");
			TruckVisitDetails tv10906 = TruckVisitDetails.create(_gate, null, "T901109.06");
			TruckVisitDetails tv10907 = TruckVisitDetails.create(_gate, null, "T901109.07");
			TruckVisitDetails tv10908 = TruckVisitDetails.create(_gate, null, "T901109.08");
			TruckVisitDetails tv10909 = TruckVisitDetails.create(_gate, null, "T901109.09");
			TruckVisitDetails tv10910 = TruckVisitDetails.create(_gate, null, "T901109.10");
			TruckVisitDetails tv10911 = TruckVisitDetails.create(_gate, null, "T901109.11");
			TruckVisitDetails tv10912 = TruckVisitDetails.create(_gate, null, "T901109.12");
			TruckVisitDetails tv10913 = TruckVisitDetails.create(_gate, null, "T901109.13");
			TruckVisitDetails tv10914 = TruckVisitDetails.create(_gate, null, "T901109.14");
			TruckVisitDetails tv10915 = TruckVisitDetails.create(_gate, null, "T901109.15");
			TruckVisitDetails tv10916 = TruckVisitDetails.create(_gate, null, "T901109.16");
			TruckVisitDetails tv10917 = TruckVisitDetails.create(_gate, null, "T901109.17");
			TruckVisitDetails tv10918 = TruckVisitDetails.create(_gate, null, "T901109.18");
			TruckVisitDetails tv10919 = TruckVisitDetails.create(_gate, null, "T901109.19");
			TruckVisitDetails tv10920 = TruckVisitDetails.create(_gate, null, "T901109.20");
			TruckVisitDetails tv10921 = TruckVisitDetails.create(_gate, null, "T901109.21");
			TruckVisitDetails tv10922 = TruckVisitDetails.create(_gate, null, "T901109.22");
			TruckVisitDetails tv20201 = TruckVisitDetails.create(_gate, null, "T901202.01");
			TruckVisitDetails tv20202 = TruckVisitDetails.create(_gate, null, "T901202.02");
			TruckVisitDetails tv20203 = TruckVisitDetails.create(_gate, null, "T901202.03");
			TruckVisitDetails tv20204 = TruckVisitDetails.create(_gate, null, "T901202.04");
			TruckVisitDetails tv20205 = TruckVisitDetails.create(_gate, null, "T901202.05");
			TruckVisitDetails tv20206 = TruckVisitDetails.create(_gate, null, "T901202.06");
			TruckVisitDetails tv20207 = TruckVisitDetails.create(_gate, null, "T901202.07");
			TruckVisitDetails tv20208 = TruckVisitDetails.create(_gate, null, "T901202.08");
			TruckVisitDetails tv20209 = TruckVisitDetails.create(_gate, null, "T901202.09");
			TruckVisitDetails tv20210 = TruckVisitDetails.create(_gate, null, "T901202.10");
			TruckVisitDetails tv20211 = TruckVisitDetails.create(_gate, null, "T901202.11");
			TruckVisitDetails tv20212 = TruckVisitDetails.create(_gate, null, "T901202.12");
			TruckVisitDetails tv20213 = TruckVisitDetails.create(_gate, null, "T901202.13");
			TruckVisitDetails tv20214 = TruckVisitDetails.create(_gate, null, "T901202.14");
			TruckVisitDetails tv20215 = TruckVisitDetails.create(_gate, null, "T901202.15");
			TruckVisitDetails tv20216 = TruckVisitDetails.create(_gate, null, "T901202.16");
			TruckVisitDetails tv20217 = TruckVisitDetails.create(_gate, null, "T901202.17");
			TruckVisitDetails tv20218 = TruckVisitDetails.create(_gate, null, "T901202.18");
			TruckVisitDetails tv20219 = TruckVisitDetails.create(_gate, null, "T901202.19");
			TruckVisitDetails tv20220 = TruckVisitDetails.create(_gate, null, "T901202.20");
			TruckVisitDetails tv20221 = TruckVisitDetails.create(_gate, null, "T901202.21");
			TruckVisitDetails tv20222 = TruckVisitDetails.create(_gate, null, "T901202.22");
			TruckVisitDetails tv20223 = TruckVisitDetails.create(_gate, null, "T901202.23");
			TruckVisitDetails tv20224 = TruckVisitDetails.create(_gate, null, "T901202.24");
			TruckVisitDetails tv20225 = TruckVisitDetails.create(_gate, null, "T901202.25");
			TruckVisitDetails tv20501 = TruckVisitDetails.create(_gate, null, "T901205.01");
			TruckVisitDetails tv20502 = TruckVisitDetails.create(_gate, null, "T901205.02");
			TruckVisitDetails tv20503 = TruckVisitDetails.create(_gate, null, "T901205.03");
			TruckVisitDetails tv20504 = TruckVisitDetails.create(_gate, null, "T901205.04");
			TruckVisitDetails tv20505 = TruckVisitDetails.create(_gate, null, "T901205.05");
			TruckVisitDetails tv20506 = TruckVisitDetails.create(_gate, null, "T901205.06");
			TruckVisitDetails tv20507 = TruckVisitDetails.create(_gate, null, "T901205.07");
			TruckVisitDetails tv20508 = TruckVisitDetails.create(_gate, null, "T901205.08");
			TruckVisitDetails tv20509 = TruckVisitDetails.create(_gate, null, "T901205.09");
			TruckVisitDetails tv20510 = TruckVisitDetails.create(_gate, null, "T901205.10");
			TruckVisitDetails tv20511 = TruckVisitDetails.create(_gate, null, "T901205.11");
			TruckVisitDetails tv20512 = TruckVisitDetails.create(_gate, null, "T901205.12");
			TruckVisitDetails tv20513 = TruckVisitDetails.create(_gate, null, "T901205.13");
			TruckVisitDetails tv20514 = TruckVisitDetails.create(_gate, null, "T901205.14");
			TruckVisitDetails tv20515 = TruckVisitDetails.create(_gate, null, "T901205.15");
			TruckVisitDetails tv20516 = TruckVisitDetails.create(_gate, null, "T901205.16");
			TruckVisitDetails tv20517 = TruckVisitDetails.create(_gate, null, "T901205.17");
			TruckVisitDetails tv20518 = TruckVisitDetails.create(_gate, null, "T901205.18");
			TruckVisitDetails tv20519 = TruckVisitDetails.create(_gate, null, "T901205.19");
			TruckVisitDetails tv20520 = TruckVisitDetails.create(_gate, null, "T901205.20");
			TruckVisitDetails tv20521 = TruckVisitDetails.create(_gate, null, "T901205.21");
			TruckVisitDetails tv20522 = TruckVisitDetails.create(_gate, null, "T901205.22");

			// Every visit is set to the yard stage, the same stage id each
			// TransactionAndVisitHolder below is built with.
			tv10901.setTvdtlsNextStageId("yard"); //advance to yard
			tv10902.setTvdtlsNextStageId("yard"); //advance to yard
			tv10903.setTvdtlsNextStageId("yard"); //advance to yard
			tv10904.setTvdtlsNextStageId("yard"); //advance to yard
			tv10905.setTvdtlsNextStageId("yard"); //advance to yard
			tv10906.setTvdtlsNextStageId("yard"); //advance to yard
			tv10907.setTvdtlsNextStageId("yard"); //advance to yard
			tv10908.setTvdtlsNextStageId("yard"); //advance to yard
			tv10909.setTvdtlsNextStageId("yard"); //advance to yard
			tv10910.setTvdtlsNextStageId("yard"); //advance to yard
			tv10911.setTvdtlsNextStageId("yard"); //advance to yard
			tv10912.setTvdtlsNextStageId("yard"); //advance to yard
			tv10913.setTvdtlsNextStageId("yard"); //advance to yard
			tv10914.setTvdtlsNextStageId("yard"); //advance to yard
			tv10915.setTvdtlsNextStageId("yard"); //advance to yard
			tv10916.setTvdtlsNextStageId("yard"); //advance to yard
			tv10917.setTvdtlsNextStageId("yard"); //advance to yard
			tv10918.setTvdtlsNextStageId("yard"); //advance to yard
			tv10919.setTvdtlsNextStageId("yard"); //advance to yard
			tv10920.setTvdtlsNextStageId("yard"); //advance to yard
			tv10921.setTvdtlsNextStageId("yard"); //advance to yard
			tv10922.setTvdtlsNextStageId("yard"); //advance to yard
			tv20201.setTvdtlsNextStageId("yard"); //advance to yard
			tv20202.setTvdtlsNextStageId("yard"); //advance to yard
			tv20203.setTvdtlsNextStageId("yard"); //advance to yard
			tv20204.setTvdtlsNextStageId("yard"); //advance to yard
			tv20205.setTvdtlsNextStageId("yard"); //advance to yard
			tv20206.setTvdtlsNextStageId("yard"); //advance to yard
			tv20207.setTvdtlsNextStageId("yard"); //advance to yard
			tv20208.setTvdtlsNextStageId("yard"); //advance to yard
			tv20209.setTvdtlsNextStageId("yard"); //advance to yard
			tv20210.setTvdtlsNextStageId("yard"); //advance to yard
			tv20211.setTvdtlsNextStageId("yard"); //advance to yard
			tv20212.setTvdtlsNextStageId("yard"); //advance to yard
			tv20213.setTvdtlsNextStageId("yard"); //advance to yard
			tv20214.setTvdtlsNextStageId("yard"); //advance to yard
			tv20215.setTvdtlsNextStageId("yard"); //advance to yard
			tv20216.setTvdtlsNextStageId("yard"); //advance to yard
			tv20217.setTvdtlsNextStageId("yard"); //advance to yard
			tv20218.setTvdtlsNextStageId("yard"); //advance to yard
			tv20219.setTvdtlsNextStageId("yard"); //advance to yard
			tv20220.setTvdtlsNextStageId("yard"); //advance to yard
			tv20221.setTvdtlsNextStageId("yard"); //advance to yard
			tv20222.setTvdtlsNextStageId("yard"); //advance to yard
			tv20223.setTvdtlsNextStageId("yard"); //advance to yard
			tv20224.setTvdtlsNextStageId("yard"); //advance to yard
			tv20225.setTvdtlsNextStageId("yard"); //advance to yard
			tv20501.setTvdtlsNextStageId("yard"); //advance to yard
			tv20502.setTvdtlsNextStageId("yard"); //advance to yard
			tv20503.setTvdtlsNextStageId("yard"); //advance to yard
			tv20504.setTvdtlsNextStageId("yard"); //advance to yard
			tv20505.setTvdtlsNextStageId("yard"); //advance to yard
			tv20506.setTvdtlsNextStageId("yard"); //advance to yard
			tv20507.setTvdtlsNextStageId("yard"); //advance to yard
			tv20508.setTvdtlsNextStageId("yard"); //advance to yard
			tv20509.setTvdtlsNextStageId("yard"); //advance to yard
			tv20510.setTvdtlsNextStageId("yard"); //advance to yard
			tv20511.setTvdtlsNextStageId("yard"); //advance to yard
			tv20512.setTvdtlsNextStageId("yard"); //advance to yard
			tv20513.setTvdtlsNextStageId("yard"); //advance to yard
			tv20514.setTvdtlsNextStageId("yard"); //advance to yard
			tv20515.setTvdtlsNextStageId("yard"); //advance to yard
			tv20516.setTvdtlsNextStageId("yard"); //advance to yard
			tv20517.setTvdtlsNextStageId("yard"); //advance to yard
			tv20518.setTvdtlsNextStageId("yard"); //advance to yard
			tv20519.setTvdtlsNextStageId("yard"); //advance to yard
			tv20520.setTvdtlsNextStageId("yard"); //advance to yard
			tv20521.setTvdtlsNextStageId("yard"); //advance to yard
			tv20522.setTvdtlsNextStageId("yard"); //advance to yard

			//Create transactions
			TruckTransaction tran10901 = TruckTransaction.create(tv10901, TranSubTypeEnum.RM);
			TruckTransaction tran10902 = TruckTransaction.create(tv10902, TranSubTypeEnum.RM);
			TruckTransaction tran10903 = TruckTransaction.create(tv10903, TranSubTypeEnum.RM);
			TruckTransaction tran10904 = TruckTransaction.create(tv10904, TranSubTypeEnum.RM);
			TruckTransaction tran10905 = TruckTransaction.create(tv10905, TranSubTypeEnum.RM);
			TruckTransaction tran10906 = TruckTransaction.create(tv10906, TranSubTypeEnum.RM);
			TruckTransaction tran10907 = TruckTransaction.create(tv10907, TranSubTypeEnum.RM);
			TruckTransaction tran10908 = TruckTransaction.create(tv10908, TranSubTypeEnum.RM);
			TruckTransaction tran10909 = TruckTransaction.create(tv10909, TranSubTypeEnum.RM);
			TruckTransaction tran10910 = TruckTransaction.create(tv10910, TranSubTypeEnum.RM);
			TruckTransaction tran10911 = TruckTransaction.create(tv10911, TranSubTypeEnum.RM);
			TruckTransaction tran10912 = TruckTransaction.create(tv10912, TranSubTypeEnum.RM);
			TruckTransaction tran10913 = TruckTransaction.create(tv10913, TranSubTypeEnum.RM);
			TruckTransaction tran10914 = TruckTransaction.create(tv10914, TranSubTypeEnum.RM);
			TruckTransaction tran10915 = TruckTransaction.create(tv10915, TranSubTypeEnum.RM);
			TruckTransaction tran10916 = TruckTransaction.create(tv10916, TranSubTypeEnum.RM);
			TruckTransaction tran10917 = TruckTransaction.create(tv10917, TranSubTypeEnum.RM);
			TruckTransaction tran10918 = TruckTransaction.create(tv10918, TranSubTypeEnum.RM);
			TruckTransaction tran10919 = TruckTransaction.create(tv10919, TranSubTypeEnum.RM);
			TruckTransaction tran10920 = TruckTransaction.create(tv10920, TranSubTypeEnum.RM);
			TruckTransaction tran10921 = TruckTransaction.create(tv10921, TranSubTypeEnum.RM);
			TruckTransaction tran10922 = TruckTransaction.create(tv10922, TranSubTypeEnum.RM); //exceeds lane cap
			// The trailing notes from here on name the lane each transaction is expected to get;
			// ascending order in 202 runs through the odd lanes 01 to 25 first and then the even
			// lanes 02 to 24, and the assertions further down check the same sequence.
			TruckTransaction tran20201 = TruckTransaction.create(tv20201, TranSubTypeEnum.RM); //lane 01
			TruckTransaction tran20202 = TruckTransaction.create(tv20202, TranSubTypeEnum.RM); //lane 03
			TruckTransaction tran20203 = TruckTransaction.create(tv20203, TranSubTypeEnum.RM); //lane 05
			TruckTransaction tran20204 = TruckTransaction.create(tv20204, TranSubTypeEnum.RM); //lane 07
			TruckTransaction tran20205 = TruckTransaction.create(tv20205, TranSubTypeEnum.RM); //lane 09
			TruckTransaction tran20206 = TruckTransaction.create(tv20206, TranSubTypeEnum.RM); //lane 11
			TruckTransaction tran20207 = TruckTransaction.create(tv20207, TranSubTypeEnum.RM); //lane 13
			TruckTransaction tran20208 = TruckTransaction.create(tv20208, TranSubTypeEnum.RM); //lane 15
			TruckTransaction tran20209 = TruckTransaction.create(tv20209, TranSubTypeEnum.RM); //lane 17
			TruckTransaction tran20210 = TruckTransaction.create(tv20210, TranSubTypeEnum.RM); //lane 19
			TruckTransaction tran20211 = TruckTransaction.create(tv20211, TranSubTypeEnum.RM); //lane 21
			TruckTransaction tran20212 = TruckTransaction.create(tv20212, TranSubTypeEnum.RM); //lane 23
			TruckTransaction tran20213 = TruckTransaction.create(tv20213, TranSubTypeEnum.RM); //lane 25
			TruckTransaction tran20214 = TruckTransaction.create(tv20214, TranSubTypeEnum.RM); //lane 02
			TruckTransaction tran20215 = TruckTransaction.create(tv20215, TranSubTypeEnum.RM); //lane 04
			TruckTransaction tran20216 = TruckTransaction.create(tv20216, TranSubTypeEnum.RM); //lane 06
			TruckTransaction tran20217 = TruckTransaction.create(tv20217, TranSubTypeEnum.RM); //lane 08
			TruckTransaction tran20218 = TruckTransaction.create(tv20218, TranSubTypeEnum.RM); //lane 10
			TruckTransaction tran20219 = TruckTransaction.create(tv20219, TranSubTypeEnum.RM); //lane 12
			TruckTransaction tran20220 = TruckTransaction.create(tv20220, TranSubTypeEnum.RM); //lane 14
			TruckTransaction tran20221 = TruckTransaction.create(tv20221, TranSubTypeEnum.RM); //lane 16
			TruckTransaction tran20222 = TruckTransaction.create(tv20222, TranSubTypeEnum.RM); //lane 18
			TruckTransaction tran20223 = TruckTransaction.create(tv20223, TranSubTypeEnum.RM); //lane 20
			TruckTransaction tran20224 = TruckTransaction.create(tv20224, TranSubTypeEnum.RM); //lane 22
			TruckTransaction tran20225 = TruckTransaction.create(tv20225, TranSubTypeEnum.RM); //lane 24
			// Descending order in 205 runs through the even lanes 22 down to 02 and then the odd
			// lanes 21 down to 01; 22 transactions fill all 22 lanes exactly.
			TruckTransaction tran20501 = TruckTransaction.create(tv20501, TranSubTypeEnum.RM); //lane 22
			TruckTransaction tran20502 = TruckTransaction.create(tv20502, TranSubTypeEnum.RM); //lane 20
			TruckTransaction tran20503 = TruckTransaction.create(tv20503, TranSubTypeEnum.RM); //lane 18
			TruckTransaction tran20504 = TruckTransaction.create(tv20504, TranSubTypeEnum.RM); //lane 16
			TruckTransaction tran20505 = TruckTransaction.create(tv20505, TranSubTypeEnum.RM); //lane 14
			TruckTransaction tran20506 = TruckTransaction.create(tv20506, TranSubTypeEnum.RM); //lane 12
			TruckTransaction tran20507 = TruckTransaction.create(tv20507, TranSubTypeEnum.RM); //lane 10
			TruckTransaction tran20508 = TruckTransaction.create(tv20508, TranSubTypeEnum.RM); //lane 08
			TruckTransaction tran20509 = TruckTransaction.create(tv20509, TranSubTypeEnum.RM); //lane 06
			TruckTransaction tran20510 = TruckTransaction.create(tv20510, TranSubTypeEnum.RM); //lane 04
			TruckTransaction tran20511 = TruckTransaction.create(tv20511, TranSubTypeEnum.RM); //lane 02
			TruckTransaction tran20512 = TruckTransaction.create(tv20512, TranSubTypeEnum.RM); //lane 21
			TruckTransaction tran20513 = TruckTransaction.create(tv20513, TranSubTypeEnum.RM); //lane 19
			TruckTransaction tran20514 = TruckTransaction.create(tv20514, TranSubTypeEnum.RM); //lane 17
			TruckTransaction tran20515 = TruckTransaction.create(tv20515, TranSubTypeEnum.RM); //lane 15
			TruckTransaction tran20516 = TruckTransaction.create(tv20516, TranSubTypeEnum.RM); //lane 13
			TruckTransaction tran20517 = TruckTransaction.create(tv20517, TranSubTypeEnum.RM); //lane 11
			TruckTransaction tran20518 = TruckTransaction.create(tv20518, TranSubTypeEnum.RM); //lane 09
			TruckTransaction tran20519 = TruckTransaction.create(tv20519, TranSubTypeEnum.RM); //lane 07
			TruckTransaction tran20520 = TruckTransaction.create(tv20520, TranSubTypeEnum.RM); //lane 05
			TruckTransaction tran20521 = TruckTransaction.create(tv20521, TranSubTypeEnum.RM); //lane 03
			TruckTransaction tran20522 = TruckTransaction.create(tv20522, TranSubTypeEnum.RM); //lane 01

			// Each transaction is the first in its visit (sequence 1), names its exchange area by
			// the id used in createGate, and heads to the yard; only the area id differs between
			// the three groups.
			tran10901.setTranSeqNbr(1);tran10901.setTranExchangeAreaId("109");tran10901.setTranNextStageId("yard"); //exchange area
			tran10902.setTranSeqNbr(1);tran10902.setTranExchangeAreaId("109");tran10902.setTranNextStageId("yard"); //exchange area
			tran10903.setTranSeqNbr(1);tran10903.setTranExchangeAreaId("109");tran10903.setTranNextStageId("yard"); //exchange area
			tran10904.setTranSeqNbr(1);tran10904.setTranExchangeAreaId("109");tran10904.setTranNextStageId("yard"); //exchange area
			tran10905.setTranSeqNbr(1);tran10905.setTranExchangeAreaId("109");tran10905.setTranNextStageId("yard"); //exchange area
			tran10906.setTranSeqNbr(1);tran10906.setTranExchangeAreaId("109");tran10906.setTranNextStageId("yard"); //exchange area
			tran10907.setTranSeqNbr(1);tran10907.setTranExchangeAreaId("109");tran10907.setTranNextStageId("yard"); //exchange area
			tran10908.setTranSeqNbr(1);tran10908.setTranExchangeAreaId("109");tran10908.setTranNextStageId("yard"); //exchange area
			tran10909.setTranSeqNbr(1);tran10909.setTranExchangeAreaId("109");tran10909.setTranNextStageId("yard"); //exchange area
			tran10910.setTranSeqNbr(1);tran10910.setTranExchangeAreaId("109");tran10910.setTranNextStageId("yard"); //exchange area
			tran10911.setTranSeqNbr(1);tran10911.setTranExchangeAreaId("109");tran10911.setTranNextStageId("yard"); //exchange area
			tran10912.setTranSeqNbr(1);tran10912.setTranExchangeAreaId("109");tran10912.setTranNextStageId("yard"); //exchange area
			tran10913.setTranSeqNbr(1);tran10913.setTranExchangeAreaId("109");tran10913.setTranNextStageId("yard"); //exchange area
			tran10914.setTranSeqNbr(1);tran10914.setTranExchangeAreaId("109");tran10914.setTranNextStageId("yard"); //exchange area
			tran10915.setTranSeqNbr(1);tran10915.setTranExchangeAreaId("109");tran10915.setTranNextStageId("yard"); //exchange area
			tran10916.setTranSeqNbr(1);tran10916.setTranExchangeAreaId("109");tran10916.setTranNextStageId("yard"); //exchange area
			tran10917.setTranSeqNbr(1);tran10917.setTranExchangeAreaId("109");tran10917.setTranNextStageId("yard"); //exchange area
			tran10918.setTranSeqNbr(1);tran10918.setTranExchangeAreaId("109");tran10918.setTranNextStageId("yard"); //exchange area
			tran10919.setTranSeqNbr(1);tran10919.setTranExchangeAreaId("109");tran10919.setTranNextStageId("yard"); //exchange area
			tran10920.setTranSeqNbr(1);tran10920.setTranExchangeAreaId("109");tran10920.setTranNextStageId("yard"); //exchange area
			tran10921.setTranSeqNbr(1);tran10921.setTranExchangeAreaId("109");tran10921.setTranNextStageId("yard"); //exchange area
			tran10922.setTranSeqNbr(1);tran10922.setTranExchangeAreaId("109");tran10922.setTranNextStageId("yard"); //exchange area
			tran20201.setTranSeqNbr(1);tran20201.setTranExchangeAreaId("202");tran20201.setTranNextStageId("yard"); //exchange area
			tran20202.setTranSeqNbr(1);tran20202.setTranExchangeAreaId("202");tran20202.setTranNextStageId("yard"); //exchange area
			tran20203.setTranSeqNbr(1);tran20203.setTranExchangeAreaId("202");tran20203.setTranNextStageId("yard"); //exchange area
			tran20204.setTranSeqNbr(1);tran20204.setTranExchangeAreaId("202");tran20204.setTranNextStageId("yard"); //exchange area
			tran20205.setTranSeqNbr(1);tran20205.setTranExchangeAreaId("202");tran20205.setTranNextStageId("yard"); //exchange area
			tran20206.setTranSeqNbr(1);tran20206.setTranExchangeAreaId("202");tran20206.setTranNextStageId("yard"); //exchange area
			tran20207.setTranSeqNbr(1);tran20207.setTranExchangeAreaId("202");tran20207.setTranNextStageId("yard"); //exchange area
			tran20208.setTranSeqNbr(1);tran20208.setTranExchangeAreaId("202");tran20208.setTranNextStageId("yard"); //exchange area
			tran20209.setTranSeqNbr(1);tran20209.setTranExchangeAreaId("202");tran20209.setTranNextStageId("yard"); //exchange area
			tran20210.setTranSeqNbr(1);tran20210.setTranExchangeAreaId("202");tran20210.setTranNextStageId("yard"); //exchange area
			tran20211.setTranSeqNbr(1);tran20211.setTranExchangeAreaId("202");tran20211.setTranNextStageId("yard"); //exchange area
			tran20212.setTranSeqNbr(1);tran20212.setTranExchangeAreaId("202");tran20212.setTranNextStageId("yard"); //exchange area
			tran20213.setTranSeqNbr(1);tran20213.setTranExchangeAreaId("202");tran20213.setTranNextStageId("yard"); //exchange area
			tran20214.setTranSeqNbr(1);tran20214.setTranExchangeAreaId("202");tran20214.setTranNextStageId("yard"); //exchange area
			tran20215.setTranSeqNbr(1);tran20215.setTranExchangeAreaId("202");tran20215.setTranNextStageId("yard"); //exchange area
			tran20216.setTranSeqNbr(1);tran20216.setTranExchangeAreaId("202");tran20216.setTranNextStageId("yard"); //exchange area
			tran20217.setTranSeqNbr(1);tran20217.setTranExchangeAreaId("202");tran20217.setTranNextStageId("yard"); //exchange area
			tran20218.setTranSeqNbr(1);tran20218.setTranExchangeAreaId("202");tran20218.setTranNextStageId("yard"); //exchange area
			tran20219.setTranSeqNbr(1);tran20219.setTranExchangeAreaId("202");tran20219.setTranNextStageId("yard"); //exchange area
			tran20220.setTranSeqNbr(1);tran20220.setTranExchangeAreaId("202");tran20220.setTranNextStageId("yard"); //exchange area
			tran20221.setTranSeqNbr(1);tran20221.setTranExchangeAreaId("202");tran20221.setTranNextStageId("yard"); //exchange area
			tran20222.setTranSeqNbr(1);tran20222.setTranExchangeAreaId("202");tran20222.setTranNextStageId("yard"); //exchange area
			tran20223.setTranSeqNbr(1);tran20223.setTranExchangeAreaId("202");tran20223.setTranNextStageId("yard"); //exchange area
			tran20224.setTranSeqNbr(1);tran20224.setTranExchangeAreaId("202");tran20224.setTranNextStageId("yard"); //exchange area
			tran20225.setTranSeqNbr(1);tran20225.setTranExchangeAreaId("202");tran20225.setTranNextStageId("yard"); //exchange area
			tran20501.setTranSeqNbr(1);tran20501.setTranExchangeAreaId("205");tran20501.setTranNextStageId("yard"); //exchange area
			tran20502.setTranSeqNbr(1);tran20502.setTranExchangeAreaId("205");tran20502.setTranNextStageId("yard"); //exchange area
			tran20503.setTranSeqNbr(1);tran20503.setTranExchangeAreaId("205");tran20503.setTranNextStageId("yard"); //exchange area
			tran20504.setTranSeqNbr(1);tran20504.setTranExchangeAreaId("205");tran20504.setTranNextStageId("yard"); //exchange area
			tran20505.setTranSeqNbr(1);tran20505.setTranExchangeAreaId("205");tran20505.setTranNextStageId("yard"); //exchange area
			tran20506.setTranSeqNbr(1);tran20506.setTranExchangeAreaId("205");tran20506.setTranNextStageId("yard"); //exchange area
			tran20507.setTranSeqNbr(1);tran20507.setTranExchangeAreaId("205");tran20507.setTranNextStageId("yard"); //exchange area
			tran20508.setTranSeqNbr(1);tran20508.setTranExchangeAreaId("205");tran20508.setTranNextStageId("yard"); //exchange area
			tran20509.setTranSeqNbr(1);tran20509.setTranExchangeAreaId("205");tran20509.setTranNextStageId("yard"); //exchange area
			tran20510.setTranSeqNbr(1);tran20510.setTranExchangeAreaId("205");tran20510.setTranNextStageId("yard"); //exchange area
			tran20511.setTranSeqNbr(1);tran20511.setTranExchangeAreaId("205");tran20511.setTranNextStageId("yard"); //exchange area
			tran20512.setTranSeqNbr(1);tran20512.setTranExchangeAreaId("205");tran20512.setTranNextStageId("yard"); //exchange area
			tran20513.setTranSeqNbr(1);tran20513.setTranExchangeAreaId("205");tran20513.setTranNextStageId("yard"); //exchange area
			tran20514.setTranSeqNbr(1);tran20514.setTranExchangeAreaId("205");tran20514.setTranNextStageId("yard"); //exchange area
			tran20515.setTranSeqNbr(1);tran20515.setTranExchangeAreaId("205");tran20515.setTranNextStageId("yard"); //exchange area
			tran20516.setTranSeqNbr(1);tran20516.setTranExchangeAreaId("205");tran20516.setTranNextStageId("yard"); //exchange area
			tran20517.setTranSeqNbr(1);tran20517.setTranExchangeAreaId("205");tran20517.setTranNextStageId("yard"); //exchange area
			tran20518.setTranSeqNbr(1);tran20518.setTranExchangeAreaId("205");tran20518.setTranNextStageId("yard"); //exchange area
			tran20519.setTranSeqNbr(1);tran20519.setTranExchangeAreaId("205");tran20519.setTranNextStageId("yard"); //exchange area
			tran20520.setTranSeqNbr(1);tran20520.setTranExchangeAreaId("205");tran20520.setTranNextStageId("yard"); //exchange area
			tran20521.setTranSeqNbr(1);tran20521.setTranExchangeAreaId("205");tran20521.setTranNextStageId("yard"); //exchange area
			tran20522.setTranSeqNbr(1);tran20522.setTranExchangeAreaId("205");tran20522.setTranNextStageId("yard"); //exchange area

			// Runs only after each transaction's area id and next stage are set above, so the
			// visit's exchange-area data is built from those values.
			tran10901.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10902.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10903.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10904.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10905.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10906.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10907.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10908.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10909.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10910.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10911.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10912.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10913.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10914.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10915.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10916.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10917.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10918.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10919.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10920.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10921.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10922.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20201.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20202.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20203.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20204.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20205.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20206.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20207.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20208.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20209.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20210.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20211.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20212.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20213.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20214.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20215.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20216.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20217.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20218.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20219.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20220.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20221.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20222.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20223.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20224.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20225.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20501.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20502.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20503.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20504.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20505.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20506.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20507.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20508.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20509.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20510.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20511.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20512.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20513.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20514.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20515.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20516.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20517.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20518.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20519.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20520.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20521.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20522.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)

			// Each holder pairs _gate and the yard stage with one visit, with null as the fourth
			// argument; these holders, not the transactions, are what AssignExchangeLane.execute
			// receives below.
			TransactionAndVisitHolder tvtran10901 = new TransactionAndVisitHolder(_gate, "yard", tv10901, null);
			TransactionAndVisitHolder tvtran10902 = new TransactionAndVisitHolder(_gate, "yard", tv10902, null);
			TransactionAndVisitHolder tvtran10903 = new TransactionAndVisitHolder(_gate, "yard", tv10903, null);
			TransactionAndVisitHolder tvtran10904 = new TransactionAndVisitHolder(_gate, "yard", tv10904, null);
			TransactionAndVisitHolder tvtran10905 = new TransactionAndVisitHolder(_gate, "yard", tv10905, null);
			TransactionAndVisitHolder tvtran10906 = new TransactionAndVisitHolder(_gate, "yard", tv10906, null);
			TransactionAndVisitHolder tvtran10907 = new TransactionAndVisitHolder(_gate, "yard", tv10907, null);
			TransactionAndVisitHolder tvtran10908 = new TransactionAndVisitHolder(_gate, "yard", tv10908, null);
			TransactionAndVisitHolder tvtran10909 = new TransactionAndVisitHolder(_gate, "yard", tv10909, null);
			TransactionAndVisitHolder tvtran10910 = new TransactionAndVisitHolder(_gate, "yard", tv10910, null);
			TransactionAndVisitHolder tvtran10911 = new TransactionAndVisitHolder(_gate, "yard", tv10911, null);
			TransactionAndVisitHolder tvtran10912 = new TransactionAndVisitHolder(_gate, "yard", tv10912, null);
			TransactionAndVisitHolder tvtran10913 = new TransactionAndVisitHolder(_gate, "yard", tv10913, null);
			TransactionAndVisitHolder tvtran10914 = new TransactionAndVisitHolder(_gate, "yard", tv10914, null);
			TransactionAndVisitHolder tvtran10915 = new TransactionAndVisitHolder(_gate, "yard", tv10915, null);
			TransactionAndVisitHolder tvtran10916 = new TransactionAndVisitHolder(_gate, "yard", tv10916, null);
			TransactionAndVisitHolder tvtran10917 = new TransactionAndVisitHolder(_gate, "yard", tv10917, null);
			TransactionAndVisitHolder tvtran10918 = new TransactionAndVisitHolder(_gate, "yard", tv10918, null);
			TransactionAndVisitHolder tvtran10919 = new TransactionAndVisitHolder(_gate, "yard", tv10919, null);
			TransactionAndVisitHolder tvtran10920 = new TransactionAndVisitHolder(_gate, "yard", tv10920, null);
			TransactionAndVisitHolder tvtran10921 = new TransactionAndVisitHolder(_gate, "yard", tv10921, null);
			TransactionAndVisitHolder tvtran10922 = new TransactionAndVisitHolder(_gate, "yard", tv10922, null);
			TransactionAndVisitHolder tvtran20201 = new TransactionAndVisitHolder(_gate, "yard", tv20201, null);
			TransactionAndVisitHolder tvtran20202 = new TransactionAndVisitHolder(_gate, "yard", tv20202, null);
			TransactionAndVisitHolder tvtran20203 = new TransactionAndVisitHolder(_gate, "yard", tv20203, null);
			TransactionAndVisitHolder tvtran20204 = new TransactionAndVisitHolder(_gate, "yard", tv20204, null);
			TransactionAndVisitHolder tvtran20205 = new TransactionAndVisitHolder(_gate, "yard", tv20205, null);
			TransactionAndVisitHolder tvtran20206 = new TransactionAndVisitHolder(_gate, "yard", tv20206, null);
			TransactionAndVisitHolder tvtran20207 = new TransactionAndVisitHolder(_gate, "yard", tv20207, null);
			TransactionAndVisitHolder tvtran20208 = new TransactionAndVisitHolder(_gate, "yard", tv20208, null);
			TransactionAndVisitHolder tvtran20209 = new TransactionAndVisitHolder(_gate, "yard", tv20209, null);
			TransactionAndVisitHolder tvtran20210 = new TransactionAndVisitHolder(_gate, "yard", tv20210, null);
			TransactionAndVisitHolder tvtran20211 = new TransactionAndVisitHolder(_gate, "yard", tv20211, null);
			TransactionAndVisitHolder tvtran20212 = new TransactionAndVisitHolder(_gate, "yard", tv20212, null);
			TransactionAndVisitHolder tvtran20213 = new TransactionAndVisitHolder(_gate, "yard", tv20213, null);
			TransactionAndVisitHolder tvtran20214 = new TransactionAndVisitHolder(_gate, "yard", tv20214, null);
			TransactionAndVisitHolder tvtran20215 = new TransactionAndVisitHolder(_gate, "yard", tv20215, null);
			TransactionAndVisitHolder tvtran20216 = new TransactionAndVisitHolder(_gate, "yard", tv20216, null);
			TransactionAndVisitHolder tvtran20217 = new TransactionAndVisitHolder(_gate, "yard", tv20217, null);
			TransactionAndVisitHolder tvtran20218 = new TransactionAndVisitHolder(_gate, "yard", tv20218, null);
			TransactionAndVisitHolder tvtran20219 = new TransactionAndVisitHolder(_gate, "yard", tv20219, null);
			TransactionAndVisitHolder tvtran20220 = new TransactionAndVisitHolder(_gate, "yard", tv20220, null);
			TransactionAndVisitHolder tvtran20221 = new TransactionAndVisitHolder(_gate, "yard", tv20221, null);
			TransactionAndVisitHolder tvtran20222 = new TransactionAndVisitHolder(_gate, "yard", tv20222, null);
			TransactionAndVisitHolder tvtran20223 = new TransactionAndVisitHolder(_gate, "yard", tv20223, null);
			TransactionAndVisitHolder tvtran20224 = new TransactionAndVisitHolder(_gate, "yard", tv20224, null);
			TransactionAndVisitHolder tvtran20225 = new TransactionAndVisitHolder(_gate, "yard", tv20225, null);
			TransactionAndVisitHolder tvtran20501 = new TransactionAndVisitHolder(_gate, "yard", tv20501, null);
			TransactionAndVisitHolder tvtran20502 = new TransactionAndVisitHolder(_gate, "yard", tv20502, null);
			TransactionAndVisitHolder tvtran20503 = new TransactionAndVisitHolder(_gate, "yard", tv20503, null);
			TransactionAndVisitHolder tvtran20504 = new TransactionAndVisitHolder(_gate, "yard", tv20504, null);
			TransactionAndVisitHolder tvtran20505 = new TransactionAndVisitHolder(_gate, "yard", tv20505, null);
			TransactionAndVisitHolder tvtran20506 = new TransactionAndVisitHolder(_gate, "yard", tv20506, null);
			TransactionAndVisitHolder tvtran20507 = new TransactionAndVisitHolder(_gate, "yard", tv20507, null);
			TransactionAndVisitHolder tvtran20508 = new TransactionAndVisitHolder(_gate, "yard", tv20508, null);
			TransactionAndVisitHolder tvtran20509 = new TransactionAndVisitHolder(_gate, "yard", tv20509, null);
			TransactionAndVisitHolder tvtran20510 = new TransactionAndVisitHolder(_gate, "yard", tv20510, null);
			TransactionAndVisitHolder tvtran20511 = new TransactionAndVisitHolder(_gate, "yard", tv20511, null);
			TransactionAndVisitHolder tvtran20512 = new TransactionAndVisitHolder(_gate, "yard", tv20512, null);
			TransactionAndVisitHolder tvtran20513 = new TransactionAndVisitHolder(_gate, "yard", tv20513, null);
			TransactionAndVisitHolder tvtran20514 = new TransactionAndVisitHolder(_gate, "yard", tv20514, null);
			TransactionAndVisitHolder tvtran20515 = new TransactionAndVisitHolder(_gate, "yard", tv20515, null);
			TransactionAndVisitHolder tvtran20516 = new TransactionAndVisitHolder(_gate, "yard", tv20516, null);
			TransactionAndVisitHolder tvtran20517 = new TransactionAndVisitHolder(_gate, "yard", tv20517, null);
			TransactionAndVisitHolder tvtran20518 = new TransactionAndVisitHolder(_gate, "yard", tv20518, null);
			TransactionAndVisitHolder tvtran20519 = new TransactionAndVisitHolder(_gate, "yard", tv20519, null);
			TransactionAndVisitHolder tvtran20520 = new TransactionAndVisitHolder(_gate, "yard", tv20520, null);
			TransactionAndVisitHolder tvtran20521 = new TransactionAndVisitHolder(_gate, "yard", tv20521, null);
			TransactionAndVisitHolder tvtran20522 = new TransactionAndVisitHolder(_gate, "yard", tv20522, null);

			//set random lane assignment
			tvtran10901.put("assignmentSequence", "random"); //random
			tvtran10902.put("assignmentSequence", "random"); //random
			tvtran10903.put("assignmentSequence", "random"); //random
			tvtran10904.put("assignmentSequence", "random"); //random
			tvtran10905.put("assignmentSequence", "random"); //random
			tvtran10906.put("assignmentSequence", "random"); //random
			tvtran10907.put("assignmentSequence", "random"); //random
			tvtran10908.put("assignmentSequence", "random"); //random
			tvtran10909.put("assignmentSequence", "random"); //random
			tvtran10910.put("assignmentSequence", "random"); //random
			tvtran10911.put("assignmentSequence", "random"); //random
			tvtran10912.put("assignmentSequence", "random"); //random
			tvtran10913.put("assignmentSequence", "random"); //random
			tvtran10914.put("assignmentSequence", "random"); //random
			tvtran10915.put("assignmentSequence", "random"); //random
			tvtran10916.put("assignmentSequence", "random"); //random
			tvtran10917.put("assignmentSequence", "random"); //random
			tvtran10918.put("assignmentSequence", "random"); //random
			tvtran10919.put("assignmentSequence", "random"); //random
			tvtran10920.put("assignmentSequence", "random"); //random
			tvtran10921.put("assignmentSequence", "random"); //random
			tvtran10922.put("assignmentSequence", "random"); //random

			// The per-holder assignmentSequence values agree with the orders createGate gives the
			// areas: random for 109, asc for 202, desc for 205.
			tvtran20201.put("assignmentSequence", "asc"); //ascending
			tvtran20202.put("assignmentSequence", "asc"); //ascending
			tvtran20203.put("assignmentSequence", "asc"); //ascending
			tvtran20204.put("assignmentSequence", "asc"); //ascending
			tvtran20205.put("assignmentSequence", "asc"); //ascending
			tvtran20206.put("assignmentSequence", "asc"); //ascending
			tvtran20207.put("assignmentSequence", "asc"); //ascending
			tvtran20208.put("assignmentSequence", "asc"); //ascending
			tvtran20209.put("assignmentSequence", "asc"); //ascending
			tvtran20210.put("assignmentSequence", "asc"); //ascending
			tvtran20211.put("assignmentSequence", "asc"); //ascending
			tvtran20212.put("assignmentSequence", "asc"); //ascending
			tvtran20213.put("assignmentSequence", "asc"); //ascending
			tvtran20214.put("assignmentSequence", "asc"); //ascending
			tvtran20215.put("assignmentSequence", "asc"); //ascending
			tvtran20216.put("assignmentSequence", "asc"); //ascending
			tvtran20217.put("assignmentSequence", "asc"); //ascending
			tvtran20218.put("assignmentSequence", "asc"); //ascending
			tvtran20219.put("assignmentSequence", "asc"); //ascending
			tvtran20220.put("assignmentSequence", "asc"); //ascending
			tvtran20221.put("assignmentSequence", "asc"); //ascending
			tvtran20222.put("assignmentSequence", "asc"); //ascending
			tvtran20223.put("assignmentSequence", "asc"); //ascending
			tvtran20224.put("assignmentSequence", "asc"); //ascending
			tvtran20225.put("assignmentSequence", "asc"); //ascending

			tvtran20501.put("assignmentSequence", "desc"); //descending
			tvtran20502.put("assignmentSequence", "desc"); //descending
			tvtran20503.put("assignmentSequence", "desc"); //descending
			tvtran20504.put("assignmentSequence", "desc"); //descending
			tvtran20505.put("assignmentSequence", "desc"); //descending
			tvtran20506.put("assignmentSequence", "desc"); //descending
			tvtran20507.put("assignmentSequence", "desc"); //descending
			tvtran20508.put("assignmentSequence", "desc"); //descending
			tvtran20509.put("assignmentSequence", "desc"); //descending
			tvtran20510.put("assignmentSequence", "desc"); //descending
			tvtran20511.put("assignmentSequence", "desc"); //descending
			tvtran20512.put("assignmentSequence", "desc"); //descending
			tvtran20513.put("assignmentSequence", "desc"); //descending
			tvtran20514.put("assignmentSequence", "desc"); //descending
			tvtran20515.put("assignmentSequence", "desc"); //descending
			tvtran20516.put("assignmentSequence", "desc"); //descending
			tvtran20517.put("assignmentSequence", "desc"); //descending
			tvtran20518.put("assignmentSequence", "desc"); //descending
			tvtran20519.put("assignmentSequence", "desc"); //descending
			tvtran20520.put("assignmentSequence", "desc"); //descending
			tvtran20521.put("assignmentSequence", "desc"); //descending
			tvtran20522.put("assignmentSequence", "desc"); //descending


			//Execute Exchange lane assignments
			AssignExchangeLane mAssign = new AssignExchangeLane();
			// Area 109 first: any of its 21 lanes may be taken by each of these 21 assignments, so
			// only the message collector is checked afterwards, not lane names.
			mAssign.execute(tvtran10901, null);
			mAssign.execute(tvtran10902, null);
			mAssign.execute(tvtran10903, null);
			mAssign.execute(tvtran10904, null);
			mAssign.execute(tvtran10905, null);
			mAssign.execute(tvtran10906, null);
			mAssign.execute(tvtran10907, null);
			mAssign.execute(tvtran10908, null);
			mAssign.execute(tvtran10909, null);
			mAssign.execute(tvtran10910, null);
			mAssign.execute(tvtran10911, null);
			mAssign.execute(tvtran10912, null);
			mAssign.execute(tvtran10913, null);
			mAssign.execute(tvtran10914, null);
			mAssign.execute(tvtran10915, null);
			mAssign.execute(tvtran10916, null);
			mAssign.execute(tvtran10917, null);
			mAssign.execute(tvtran10918, null);
			mAssign.execute(tvtran10919, null);
			mAssign.execute(tvtran10920, null);
			mAssign.execute(tvtran10921, null);

			// Before asserting, the keys of all collected messages are forced into the log at info
			// level, so a failing assertion below can be traced to the messages behind it.
			if (RoadBizUtil.getMessageCollector().hasError()) {
				for (UserMessage um : RoadBizUtil.getMessageCollector().getMessages()) {
					LogUtils.forceLogAtInfo(LOGGER, um.getMessageKey());
				}
			}
			// The collector counts severe messages across every execution in this session; zero
			// after 21 executions means each one found a free 109 lane.
			assertEquals("Unexpected errors in area 109", 0, RoadBizUtil.getMessageCollector().getMessageCount(MessageLevel.SEVERE));

			// The collector still holds its earlier state, so the expected count of 1 means this
			// 22nd execution added exactly one severe message.
			mAssign.execute(tvtran10922, null); //ERROR expected, lane at capacity already
			assertEquals("Missing expected lane assignment error in area 109", 1, RoadBizUtil.getMessageCollector().getMessageCount(MessageLevel.SEVERE));

			// Each execution is followed at once by a check on its own transaction, so a mismatch
			// points at the exact step where the order differs; the lanes are read through
			// getLaneDescription, the "202.nn" names set in createGate.
			mAssign.execute(tvtran20201, null);
			assertEquals("Lane assignment mismatch", "202.01", tran20201.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20202, null);
			assertEquals("Lane assignment mismatch", "202.03", tran20202.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20203, null);
			assertEquals("Lane assignment mismatch", "202.05", tran20203.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20204, null);
			assertEquals("Lane assignment mismatch", "202.07", tran20204.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20205, null);
			assertEquals("Lane assignment mismatch", "202.09", tran20205.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20206, null);
			assertEquals("Lane assignment mismatch", "202.11", tran20206.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20207, null);
			assertEquals("Lane assignment mismatch", "202.13", tran20207.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20208, null);
			assertEquals("Lane assignment mismatch", "202.15", tran20208.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20209, null);
			assertEquals("Lane assignment mismatch", "202.17", tran20209.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20210, null);
			assertEquals("Lane assignment mismatch", "202.19", tran20210.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20211, null);
			assertEquals("Lane assignment mismatch", "202.21", tran20211.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20212, null);
			assertEquals("Lane assignment mismatch", "202.23", tran20212.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20213, null);
			assertEquals("Lane assignment mismatch", "202.25", tran20213.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20214, null);
			// Once the thirteenth transaction has taken 202.25, the last odd lane, the order
			// continues with the even lanes from 202.02 upward.
			assertEquals("Lane assignment mismatch", "202.02", tran20214.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20215, null);
			assertEquals("Lane assignment mismatch", "202.04", tran20215.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20216, null);
			assertEquals("Lane assignment mismatch", "202.06", tran20216.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20217, null);
			assertEquals("Lane assignment mismatch", "202.08", tran20217.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20218, null);
			assertEquals("Lane assignment mismatch", "202.10", tran20218.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20219, null);
			assertEquals("Lane assignment mismatch", "202.12", tran20219.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20220, null);
			assertEquals("Lane assignment mismatch", "202.14", tran20220.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20221, null);
			assertEquals("Lane assignment mismatch", "202.16", tran20221.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20222, null);
			assertEquals("Lane assignment mismatch", "202.18", tran20222.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20223, null);
			assertEquals("Lane assignment mismatch", "202.20", tran20223.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20224, null);
			assertEquals("Lane assignment mismatch", "202.22", tran20224.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20225, null);
			assertEquals("Lane assignment mismatch", "202.24", tran20225.getTranExchangeLane().getLaneDescription());

			// Area 205 starts untouched because all earlier assignments went to 109 and 202; the
			// first transaction takes 205.22, the highest even lane.
			mAssign.execute(tvtran20501, null);
			assertEquals("Lane assignment mismatch", "205.22", tran20501.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20502, null);
			assertEquals("Lane assignment mismatch", "205.20", tran20502.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20503, null);
			assertEquals("Lane assignment mismatch", "205.18", tran20503.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20504, null);
			assertEquals("Lane assignment mismatch", "205.16", tran20504.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20505, null);
			assertEquals("Lane assignment mismatch", "205.14", tran20505.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20506, null);
			assertEquals("Lane assignment mismatch", "205.12", tran20506.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20507, null);
			assertEquals("Lane assignment mismatch", "205.10", tran20507.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20508, null);
			assertEquals("Lane assignment mismatch", "205.08", tran20508.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20509, null);
			assertEquals("Lane assignment mismatch", "205.06", tran20509.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20510, null);
			assertEquals("Lane assignment mismatch", "205.04", tran20510.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20511, null);
			assertEquals("Lane assignment mismatch", "205.02", tran20511.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20512, null);
			// With even lanes 22 down to 02 all taken, the twelfth transaction starts the odd
			// lanes at 205.21; the last one takes 205.01 and fills the area.
			assertEquals("Lane assignment mismatch", "205.21", tran20512.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20513, null);
			assertEquals("Lane assignment mismatch", "205.19", tran20513.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20514, null);
			assertEquals("Lane assignment mismatch", "205.17", tran20514.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20515, null);
			assertEquals("Lane assignment mismatch", "205.15", tran20515.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20516, null);
			assertEquals("Lane assignment mismatch", "205.13", tran20516.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20517, null);
			assertEquals("Lane assignment mismatch", "205.11", tran20517.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20518, null);
			assertEquals("Lane assignment mismatch", "205.09", tran20518.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20519, null);
			assertEquals("Lane assignment mismatch", "205.07", tran20519.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20520, null);
			assertEquals("Lane assignment mismatch", "205.05", tran20520.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20521, null);
			assertEquals("Lane assignment mismatch", "205.03", tran20521.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20522, null);
			assertEquals("Lane assignment mismatch", "205.01", tran20522.getTranExchangeLane().getLaneDescription());

			// Print current lane assignments for reference
			printLanes();

			// The session is closed here on the success path; the finally block repeats the
			// cleanup made before the try whether or not an assertion failed.
			endHibernate();
		} finally {
			clearExchangeLanes();
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/**
	 * Runs assignment repeatedly on one visit holding six transactions in three areas, expecting
	 * lanes to be given one area group at a time. Transactions 01 and 02 (area 109) share a lane
	 * first; once both are handled and sent on to outgate, 03 gets 205.22; then 04 and 05 share
	 * 202.01; finally 06 gets a 109 lane of its own. Each run must keep the lanes of earlier runs.
	 * Area 109 is random, so its lanes are captured from the transactions rather than written as
	 * literals.
	 */
	private void doNotTestMultipleAreaAssignment() {
		Long    					testKey    = 902L;
		String	                    testId     = String.valueOf(testKey);
		// Only one container id is derived; no units are created here, and the id is only passed
		// to the cleanup calls.
		String[]                    ctrIds     = getCtrIds(testKey, 1);
		clearTransactionsAndUnits(testKey, ctrIds);
		clearExchangeLanes();
		try {
			startHibernateWithUser(getUserContext());

			// #0 - Sets up the truck and visit
			final String truckId = "Z0" + testId;
			Truck.findOrCreate(testId, truckId, null, null, null, null);
			// A single visit carries all six transactions, unlike testExchangeLaneAssignment,
			// which uses one visit per transaction.
			TruckVisitDetails tvdtls = TruckVisitDetails.create(_gate, null, "T902");
			tvdtls.setNextStageId("yard");

			TruckTransaction tran01 = TruckTransaction.create(tvdtls, TranSubTypeEnum.RM);
			TruckTransaction tran02 = TruckTransaction.create(tvdtls, TranSubTypeEnum.RM);
			TruckTransaction tran03 = TruckTransaction.create(tvdtls, TranSubTypeEnum.RM);
			TruckTransaction tran04 = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM);
			TruckTransaction tran05 = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM);
			TruckTransaction tran06 = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM);

			// Sequence numbers 1 to 6 order the transactions; the neighbours that share an area
			// (01 and 02 in 109, 04 and 05 in 202) are the pairs expected to share a lane.
			tran01.setTranSeqNbr(1);
			tran01.setTranExchangeAreaId("109");
			tran01.setTranNextStageId("yard");
			tran02.setTranSeqNbr(2);
			tran02.setTranExchangeAreaId("109");
			tran02.setTranNextStageId("yard");
			tran03.setTranSeqNbr(3);
			tran03.setTranExchangeAreaId("205");
			tran03.setTranNextStageId("yard");
			tran04.setTranSeqNbr(4);
			tran04.setTranExchangeAreaId("202");
			tran04.setTranNextStageId("yard");
			tran05.setTranSeqNbr(5);
			tran05.setTranExchangeAreaId("202");
			tran05.setTranNextStageId("yard");
			tran06.setTranSeqNbr(6);
			tran06.setTranExchangeAreaId("109");
			tran06.setTranNextStageId("yard");
			// Runs after all six transactions are set up, and again after each batch of changes
			// below, so the visit reflects the current areas and stages before every assignment.
			tvdtls.maintainExchangeArea();

			TransactionAndVisitHolder tvtran = new TransactionAndVisitHolder(_gate, "yard", tvdtls, null);
			AssignExchangeLane assign = new AssignExchangeLane();
			// On each run only the first group of transactions without a lane is expected to get
			// one; on this first run that is the two area-109 transactions.
			assign.execute(tvtran,"");

			assertNotNull("No exchange Lane at 109", tran01.getTranExchangeLane());
			// Captured instead of hard-coded because area 109 assigns at random.
			String lane109Idv1 = tran01.getTranExchangeLane().getLaneId();

			printLanes();
			assertEquals("Exchange Lane", lane109Idv1, getExchangeLaneId(tran01.getTranExchangeLane()));
			assertEquals("Exchange Lane", lane109Idv1, getExchangeLaneId(tran02.getTranExchangeLane()));
			// getExchangeLaneId turns an absent lane into "", so these assertions mean "no lane
			// yet" for transactions 03 to 06.
			assertEquals("Exchange Lane", "", getExchangeLaneId(tran03.getTranExchangeLane()));
			assertEquals("Exchange Lane", "", getExchangeLaneId(tran04.getTranExchangeLane()));
			assertEquals("Exchange Lane", "", getExchangeLaneId(tran05.getTranExchangeLane()));
			assertEquals("Exchange Lane", "", getExchangeLaneId(tran06.getTranExchangeLane()));


			// Transactions 01 and 02 are marked handled and moved on to outgate before the next
			// run; the assertions that follow expect only then that the 205 transaction gets its
			// lane.
			tran01.setTranNextStageId("outgate");
			tran01.setTranHandled(new java.util.Date());

			tran02.setTranNextStageId("outgate");
			tran02.setTranHandled(new java.util.Date());
			tvdtls.maintainExchangeArea();
			assign.execute(tvtran,"");
			printLanes();

			assertEquals("Exchange Lane", lane109Idv1, getExchangeLaneId(tran01.getTranExchangeLane()));
			assertEquals("Exchange Lane", lane109Idv1, getExchangeLaneId(tran02.getTranExchangeLane()));

			// Area 205 assigns highest first, so its first lane is 205.22 of its 22.
			assertEquals("Exchange Lane", "205.22", getExchangeLaneId(tran03.getTranExchangeLane()));
			assertEquals("Exchange Lane", "", getExchangeLaneId(tran04.getTranExchangeLane()));
			assertEquals("Exchange Lane", "", getExchangeLaneId(tran05.getTranExchangeLane()));
			assertEquals("Exchange Lane", "", getExchangeLaneId(tran06.getTranExchangeLane()));

			tran03.setTranNextStageId("outgate");
			tran03.setTranHandled(new java.util.Date());
			tvdtls.maintainExchangeArea();
			assign.execute(tvtran,"");
			printLanes();

			assertEquals("Exchange Lane", lane109Idv1, getExchangeLaneId(tran01.getTranExchangeLane()));
			assertEquals("Exchange Lane", lane109Idv1, getExchangeLaneId(tran02.getTranExchangeLane()));

			assertEquals("Exchange Lane", "205.22", getExchangeLaneId(tran03.getTranExchangeLane()));
			// Transactions 04 and 05 sit next to each other in area 202 and are expected to share
			// its first ascending lane, 202.01.
			assertEquals("Exchange Lane", "202.01", getExchangeLaneId(tran04.getTranExchangeLane()));
			assertEquals("Exchange Lane", "202.01", getExchangeLaneId(tran05.getTranExchangeLane()));
			assertEquals("Exchange Lane", "", getExchangeLaneId(tran06.getTranExchangeLane()));

			tran04.setTranNextStageId("outgate");
			tran04.setTranHandled(new java.util.Date());
			tran05.setTranNextStageId("outgate");
			tran05.setTranHandled(new java.util.Date());
			tvdtls.maintainExchangeArea();
			assign.execute(tvtran,"");

			// The second visit to area 109 gets a lane captured the same way as the first; the
			// test does not require it to differ from the first 109 lane.
			assertNotNull("No exchange Lane at 109 #6", tran06.getTranExchangeLane());
			String lane109Idv2 = tran06.getTranExchangeLane().getLaneId();
			printLanes();

			assertEquals("Exchange Lane", lane109Idv1, getExchangeLaneId(tran01.getTranExchangeLane()));
			assertEquals("Exchange Lane", lane109Idv1, getExchangeLaneId(tran02.getTranExchangeLane()));

			assertEquals("Exchange Lane", "205.22", getExchangeLaneId(tran03.getTranExchangeLane()));
			assertEquals("Exchange Lane", "202.01", getExchangeLaneId(tran04.getTranExchangeLane()));
			assertEquals("Exchange Lane", "202.01", getExchangeLaneId(tran05.getTranExchangeLane()));
			assertEquals("Exchange Lane", lane109Idv2, getExchangeLaneId(tran06.getTranExchangeLane()));

			endHibernate();
		} finally {
			clearExchangeLanes();
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/**
	 * Follows one truck with three dropoffs through pre-check and ingate, then through a series of
	 * swipes (notify-arrival messages) at exchange areas and single lanes. It expects swipes at
	 * the wrong area or lane to be rejected with the visit unchanged, and a swipe at a lane of the
	 * expected area to occupy that lane and free the one held before. The next area is expected to
	 * move from 205 to 202 after the first handled dropoff. Repeated swipes at 109 must keep the
	 * lane already allocated, and a swipe after all dropoffs are handled must be rejected. The
	 * step numbers in the comments skip #6.
	 */
	public void testSwipeAtExchangeArea() throws BizViolation{
		Long    					testKey    = 903L;
		String	                    testId     = String.valueOf(testKey);
		// Three container ids, one for each dropoff submitted below.
		String[]                    ctrIds     = getCtrIds(testKey, 3);
		clearTransactionsAndUnits(testKey, ctrIds);
		clearExchangeLanes();
		try {
			// Master data is created in a session of its own and closed by endHibernate before the
			// truck visit is created through the web call, following the pattern of the other
			// tests here.
			startHibernateWithUser(getUserContext());

			// #0 - Sets up the truck, trucking company and booking
			final String truckId = "Z0" + testId;
			Truck.findOrCreate(testId, truckId, null, null, null, null);
			TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);
			createBookingForEquipmentType(testKey, "2200");

			endHibernate();

			// #1 - Creates Truck Visit
			Long tvGkey = createTruckVisit(testKey);
			// The three dropoffs are submitted in order; their gkeys later drive the yard stage
			// for each one and reload the third transaction.
			Long tranGkey1 = submitTransaction(getMessageXml(testKey, "submit-dropoff#1"));
			Long tranGkey2 = submitTransaction(getMessageXml(testKey, "submit-dropoff#2"));
			Long tranGkey3 = submitTransaction(getMessageXml(testKey, "submit-dropoff#3"));
			submitStageDone(getMessageXml(testKey, "stage-done@pre-check"), true, false);

			// #2 - Tests process-truck
			Element eProcessTruck = processTruck(getMessageXml(testKey, "process-truck@ingate"),
	        TruckVisitStatusEnum.OK);

			// The ingate response names 205 as the first exchange area, in line with 205 having
			// the lowest truck-flow number (4) among the areas with lanes in createGate.
			Element eTruckVisit = getTruckVisitElement(eProcessTruck);
			assertAttributeEquals(eTruckVisit, "next-exchange-area-id", "205");


			// #3 - Tests notify-arrival at the wrong exchange area
			startHibernateWithUser(getUserContext());
			// Baseline read of the visit before the wrong-area swipe: status OK, no truck action,
			// and a GOS key equal to the test key; the same three checks after the swipe show that
			// it changed none of them.
			TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
			assertEquals("tvdtls.status", TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
			assertNull("tvdtls.truckAction", tvdtls.getTvdtlsTruckAction());
			assertEquals("tvdtls.gosTvKey", testKey, tvdtls.getTvdtlsGosTvKey());
			endHibernate();

			String notifyArrival109 = getMessageXml(testKey, "notify-arrival@109");
			// Sent with false and the wrong-exchange-area key, the form these tests use for swipes
			// expected to be rejected with that key; area 109 is wrong here because the visit's
			// next area is 205.
			invokeBasicWS(getUserContext(), _scopeIds, notifyArrival109, false,
			              RoadPropertyKeys.GATE__TRUCK_AT_WRONG_EXCHANGE_AREA);

			startHibernateWithUser(getUserContext());
			tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
			assertEquals("tvdtls.status", TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
			assertNull("tvdtls.truckAction", tvdtls.getTvdtlsTruckAction());
			assertEquals("tvdtls.gosTvKey", testKey, tvdtls.getTvdtlsGosTvKey());
			endHibernate();

			// #4 - Tests notify-arrival at wrong specific lane
			java.util.Calendar cal = new java.util.GregorianCalendar();
			cal.set(java.util.Calendar.MILLISECOND, 0); // one minute before now, without milliseconds
			cal.add(Calendar.MINUTE, -1);
			// timeOfSwipe is taken before the swipe is sent, so any time the swipe records must
			// not be earlier; the extra minute keeps the check independent of exact clock
			// alignment.
			Date timeOfSwipe = cal.getTime();
			String notifyArrival109Yard03  = getMessageXml(testKey, "notify-arrival@109-yard-03");
			invokeBasicWS(getUserContext(), _scopeIds, notifyArrival109Yard03, false,
			              RoadPropertyKeys.GATE__TRUCK_AT_WRONG_EXCHANGE_AREA);

			startHibernateWithUser(getUserContext());
			tvdtls = (TruckVisitDetails) Roastery
					.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
			assertEquals("tvdtls.status", TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
			assertNull("tvdtls.truckAction", tvdtls.getTvdtlsTruckAction());
			assertEquals("tvdtls.gosTvKey", testKey, tvdtls.getTvdtlsGosTvKey());

			// A swipe at a lane in the wrong area leaves the visit with no exchange lane.
			assertNull("tvdtls.exchangeLane", tvdtls.getTvdtlsExchangeLane());

			ExchangeLane lane10903 = ExchangeLane.findById("109.03");
			assertNotNull("Unable to find lane 109.03", lane10903);
			// The lane records both an assignment time and a cleared time yet stays EMPTY with no
			// visit, so the truck's presence is logged without it occupying the lane;
			// testSwipeAtWrongExchangeAreaInALaneWithLoopDetector shows the other outcome, with
			// the visit kept in the lane.
			assertEquals("Lane status", LaneTruckStatusEnum.EMPTY, lane10903.getLaneTruckStatus());
			assertNull("Lane Truck Visit", lane10903.getLaneCarrierVisit());
			assertTrue("The truck's presence wasn't registered in the lane",
			           lane10903.getLaneAssignmentTime() != null &&
			           !lane10903.getLaneAssignmentTime().before(timeOfSwipe));
			assertTrue("The lane clearance time wasn't set",
			           lane10903.getLaneClearedTime() != null &&
			           !lane10903.getLaneClearedTime().before(timeOfSwipe));
			endHibernate();

			// #5 - Tests notify-arrival at lane 205.05 and 205.06 (we send a swipe that clears 205.05 and
			// occupies 205.06 later in the test).
			String notifyArrival205Yard5 = getMessageXml(testKey, "notify-arrival@205-yard-05");
			// A swipe at 205.05 is in the expected area and succeeds; the response gives both
			// forms of the lane's identity, id "20505" and name "205.05", as passed to
			// findOrCreateExchangeLane in createGate.
			Element eNotifyArrivalYard2055 = invokeBasicWSOk(getUserContext(), _scopeIds, notifyArrival205Yard5);

			Element eNotifyArrivalResponse = eNotifyArrivalYard2055.getChild("notify-arrival-response");
			Element truckVisit = eNotifyArrivalResponse.getChild("truck-visit");
			String xchlnId = XmlUtil.getAttributeStringValue(truckVisit, "exchange-lane-id", Namespace.NO_NAMESPACE);
			String xchlnName = XmlUtil.getAttributeStringValue(truckVisit, "exchange-lane-name", Namespace.NO_NAMESPACE);
			assertEquals("Exchange Lane Id", "20505", xchlnId);
			assertEquals("Exchange Lane Name", "205.05", xchlnName);

			// Verifies the user message too
			eNotifyArrivalResponse = eNotifyArrivalYard2055.getChild("notify-arrival-response");
			// The truck-visit element of this response is expected to carry user message 10 at
			// INFO level.
			eTruckVisit = getTruckVisitElement(eNotifyArrivalResponse);
			assertHasMessage(
					eTruckVisit, RoadPropertyKeys.GATE__USER_MESSAGE_10, MessageLevel.INFO);

			startHibernateWithUser(getUserContext());

			// Read in a fresh session: lane 205.05 now holds this visit in WAITING status.
			ExchangeLane lane20505 = ExchangeLane.findById("205.05");
			assertNotNull("No Truck Visit in lane 205.05", lane20505.getLaneCarrierVisit());
			assertEquals("Lane 205.05 Truck Visit mismatch", tvGkey,
			             TruckVisitDetails.resolveFromCv(lane20505.getLaneCarrierVisit()).getCvdGkey());
			assertEquals("Lane 205.05 status", LaneTruckStatusEnum.WAITING, lane20505.getLaneTruckStatus());
			endHibernate();

			// #5b - Tests notify-arrival at lane 205.06
			String notifyArrival205Yard6 = getMessageXml(testKey, "notify-arrival@205-yard-06");
			// A second swipe, at 205.06, moves the truck: the new lane is expected to hold the
			// visit in WAITING while 205.05 goes back to EMPTY with no visit.
			invokeBasicWSOk(getUserContext(), _scopeIds, notifyArrival205Yard6);

			startHibernateWithUser(getUserContext());

			ExchangeLane lane20506 = ExchangeLane.findById("205.06");
			assertNotNull("No Truck Visit in lane 205.06", lane20506.getLaneCarrierVisit());
			assertEquals("Lane 205.06 Truck Visit mismatch", tvGkey,
			             TruckVisitDetails.resolveFromCv(lane20506.getLaneCarrierVisit()).getCvdGkey());
			assertEquals("Lane 205.06 status", LaneTruckStatusEnum.WAITING, lane20506.getLaneTruckStatus());
			ExchangeLane lane205051 = ExchangeLane.findById("205.05");
			assertNull("Truck Visit still in lane 205.05", TruckVisitDetails.resolveFromCv(lane205051.getLaneCarrierVisit()));
			assertEquals("Lane 205.05 status", LaneTruckStatusEnum.EMPTY, lane205051.getLaneTruckStatus());
			endHibernate();

			// #7 - Tests stage-done at pre-yard
			// This makes the first drop transaction being handled.
			submitYardStage(tranGkey1, testId + "001");
			// After the first dropoff is handled at the yard, the visit's next area is expected to
			// be 202, the area with the next truck-flow number (5), while the truck still sits in
			// 205.06 in WAITING.
			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls2 = (TruckVisitDetails) Roastery
					.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
			ExchangeArea area = tvdtls2.getTvdtlsNextExchangeArea();
			String areaId = area.getXchareaId();
			assertEquals("Next Exchange Area","202",areaId);
			ExchangeLane lane205061 = ExchangeLane.findById("205.06");
			assertNotNull("Truck Visit still in lane 205.05", lane205061.getLaneCarrierVisit());
			assertEquals("Lane 205.06 status", LaneTruckStatusEnum.WAITING, lane205061.getLaneTruckStatus());
			endHibernate();

			// #7b - Trucks leaves lane, arrives at yard
			String notifyArrival205Yard  = getMessageXml(testKey, "notify-arrival@205-yard");
			// With 202 now next, a swipe at the general 205 yard point is rejected as the wrong
			// area.
			invokeBasicWS(getUserContext(), _scopeIds, notifyArrival205Yard, false,RoadPropertyKeys.GATE__TRUCK_AT_WRONG_EXCHANGE_AREA);

			// #8 - Tests stage-done at yard
			// This makes the second drop transaction being handled.
			submitYardStage(tranGkey2, testId + "002");

			// #9 - Tests notify-arrival at lane 109. Truck has another drop transaction at this lane.

			String notifyArrival109itz = getMessageXml(testKey, "notify-arrival@109");
			// After the second dropoff is handled, a swipe at 109 is accepted, and the assertions
			// below expect a 109 lane allocated to the third transaction and holding that
			// transaction's visit.
			invokeBasicWSOk(getUserContext(), _scopeIds, notifyArrival109itz);

			startHibernateWithUser(getUserContext());

			TruckTransaction tran3 = (TruckTransaction) Roastery
					.getHibernateApi().load(TruckTransaction.class, tranGkey3);
			ExchangeLane lane109 = tran3.getTranExchangeLane();
			assertNotNull("No Lane Assigned at 109", tran3.getTranExchangeLane());
			// The allocated lane id is kept to check that the repeat swipes below leave the
			// allocation alone.
			String lane109Id = lane109.getLaneId();
			// Compared through the status key "ALLOCATED" instead of an enum constant, unlike the
			// other lane status checks in this class.
			assertEquals("Lane Status","ALLOCATED", lane109.getLaneTruckStatus().getKey());
			assertNotNull("Lane Truck Visit is null", lane109.getLaneCarrierVisit());
			assertEquals("Lane Truck Visit", tran3.getTranTruckVisit(),
			             TruckVisitDetails.resolveFromCv(lane109.getLaneCarrierVisit()));

			endHibernate();

			// #9a posts a second swipe, we should keep the same lane

			invokeBasicWSOk(getUserContext(), _scopeIds, notifyArrival109itz);

			// Each repeat swipe is followed by a fresh session and a reload of the third
			// transaction, so the assertion reads what the web call stored.
			startHibernateWithUser(getUserContext());

			TruckTransaction tran31 = (TruckTransaction) Roastery
					.getHibernateApi().load(TruckTransaction.class, tranGkey3);
			
			// Same lane expected after the second swipe: a repeated swipe must not reallocate.
			assertEquals("Lane Assigned 2nd swipe", lane109Id, tran31.getTranExchangeLane().getLaneId());
			
			endHibernate();
			
			// #9b posts a third swipe, we should keep the same lane
			
			invokeBasicWSOk(getUserContext(), _scopeIds, notifyArrival109itz);

			startHibernateWithUser(getUserContext());

			TruckTransaction tran32 = (TruckTransaction) Roastery
					.getHibernateApi().load(TruckTransaction.class, tranGkey3);
			
			// Third swipe, same expectation as the second.
			assertEquals("Lane Assigned 3rd swipe", lane109Id, tran32.getTranExchangeLane().getLaneId());
			endHibernate();


			// #10 - Tests stage-done at yard
			// This makes the third drop transaction being handled.
			submitYardStage(tranGkey3, testId + "003");


			// #11 - We are at the yard. Truck will try to go to exchange area 109 but the transactions are completed.

			String notifyArrival109Yard  = getMessageXml(testKey, "notify-arrival@109-yard");
			// With all three dropoffs handled, the truck is no longer expected at this stage; the
			// rejection key here is the not-expected-at-stage key, not the wrong-area key used
			// earlier.
			invokeBasicWS(getUserContext(), _scopeIds, notifyArrival109Yard, false,
	                                               RoadPropertyKeys.GATE__TRUCK_NOT_EXPECTED_AT_STAGE);

		} finally {
			clearExchangeLanes();
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/**
	 * Uses the fixed trucking company id "NOT-IN-DB", which the create-truck-visit message places
	 * in flex string 3. The expected message depends on earlier runs: on a database where that
	 * company never existed, the dropoff gets the UNKNOWN message; once a run has created the
	 * company at its end, the next run deletes it first and expects the DEPRECATED message.
	 * Finally the company is created, set ACTIVE, and the same dropoff is submitted again through
	 * submitTransaction.
	 */
	public void testUnknownTruckingCo() throws BizViolation {
		Long testKey = 904L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 3);

		// Cleanup from prior runs
		clearTransactionsAndUnits(testKey, ctrIds);
		clearExchangeLanes();
		try {
			// Cleanup data before test
			String trkcIdIndicated = "NOT-IN-DB";
			String trkcIdUnknown = "UNKNOWN";
			startHibernateWithUser(getUserContext());
			String truckId = "Z0" + testId;
			Truck.findOrCreate(testId, truckId, null, null, null, null);
			// Records whether a company left over from an earlier run was deleted, which selects
			// the message expected below.
			boolean trkcDeleted = false;
			// Looked up by the literal and not by trkcIdIndicated, so the two strings must stay
			// equal.
			TruckingCompany trkcIndicated = TruckingCompany.findTruckingCompany("NOT-IN-DB");
			if (trkcIndicated != null) {
				Roastery.getHibernateApi().delete(trkcIndicated);
				trkcDeleted = true;
			}
			// Create trkc-unknown if not done yet
			TruckingCompany.findOrCreateTruckingCompany("UNKNOWN");
			createBookingForEquipmentType(testKey, "2200");
			endHibernate();
			Long tvGkey = createTruckVisit(testKey);

			// Trucking company assignment
			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
			// The id from the message is kept in flex string 3 even though no company with that id
			// exists.
			assertEquals("Trucking Co Id from flex string 3", "NOT-IN-DB", tvdtls.getTvdtlsFlexString03());
			endHibernate();

			// submit transaction triggers UNKNOWN Trucking Co assignment because trucking co doesn't exist
			Element eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-dropoff#1"), null);
			// Worked case: first run on a clean database, trkcDeleted is false and UNKNOWN is
			// expected; every later run deletes the company created at the end of the one before
			// and expects DEPRECATED.
			if (trkcDeleted) {
				assertHasMessage(eTransaction, RoadPropertyKeys.GATE__TRUCKING_COMPANY_DEPRECATED, MessageLevel.SEVERE);
			} else {
				assertHasMessage(eTransaction, RoadPropertyKeys.GATE__TRUCKING_COMPANY_UNKNOWN, MessageLevel.SEVERE);
			}


			// Now create the expected trucking co
			startHibernateWithUser(getUserContext());
			// Created and set ACTIVE in a session of its own, closed before the dropoff is
			// submitted again.
			TruckingCompany trkcCreated = TruckingCompany.findOrCreateTruckingCompany("NOT-IN-DB");
			trkcCreated.setBzuLifeCycleState(LifeCycleStateEnum.ACTIVE);
			endHibernate();
			
			
			// submit transaction again, now that the trucking co exists
			submitTransaction(getMessageXml(testKey, "submit-dropoff#1"), null);

		} finally {
			clearExchangeLanes();
			clearTransactionsAndUnits(testKey, ctrIds);
		}

	}

	/** Driver ignores ingate trouble.
	 */
	public void testDriverIgnoresIngateTrouble() {
		// Ingate ends in trouble with the placard key and a TROUBLE_LANE action while the next
		// area is still 205; the driver then swipes at 205 anyway. The test expects a severe
		// not-expected-at-stage message and a GOTO action on that response, and the stored visit
		// still in TROUBLE with TROUBLE_LANE afterwards.
		Long testKey = 905L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 1);

		// Cleanup from prior runs
		clearTransactionsAndUnits(testKey, ctrIds);
		clearExchangeLanes();
		try {
			startHibernateWithUser(getUserContext());
			String truckId = "Z0" + testId;
			Truck truck = Truck.findOrCreate(testId, truckId, null, null, null, null);
			// Writes the truck id field with the "Z0" value, which differs from the plain test-key
			// string given to findOrCreate as its first argument.
			truck.setFieldValue(RoadField.TRUCK_ID,truckId);
			TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);
			createBookingForEquipmentType(testKey, "2200");
			endHibernate();

			Long tvGkey = createTruckVisit(testKey);
			// submit transaction to simulate pre-gate
			submitTransaction(getMessageXml(testKey, "submit-dropoff#1"));
			submitStageDone(getMessageXml(testKey, "stage-done@pre-check"), true, false);

			// Processing at ingate is expected to end in trouble
			Element eProcessTruck = processTruck(getMessageXml(testKey, "process-truck@ingate"), TruckVisitStatusEnum.TROUBLE);
			// The placard message is expected at severe level on the first truck-transaction child
			// of the response, not on the visit.
			assertHasMessage(eProcessTruck.getChild("truck-transactions").getChild("truck-transaction"), RoadPropertyKeys.GATE__PLACARD_OBSERVED_ON_CTR, MessageLevel.SEVERE);

			Element eTruckVisit = getTruckVisitElement(eProcessTruck);
			assertAttributeEquals(eTruckVisit, "next-exchange-area-id", "205");
			// The action is expected on both the response root and its truck-visit element,
			// reading TROUBLE_LANE in both.
			assertAttributeEquals(eProcessTruck, "action", "TROUBLE_LANE"); // trouble at ingate moves truck to 205
			assertAttributeEquals(eTruckVisit, "action", "TROUBLE_LANE");

			// Driver goes to 205 and gets trouble report again
			String notifyArrival205 = getMessageXml(testKey, "notify-arrival@205");
			// callGateApi receives the expected level and key; the root action of this response is
			// GOTO while the visit's own action stays TROUBLE_LANE.
			Element eNotifyArrival = callGateApi("notify-arrival", notifyArrival205, MessageLevel.SEVERE, new PropertyKey[]{RoadPropertyKeys.GATE__TRUCK_NOT_EXPECTED_AT_STAGE});
			assertAttributeEquals(eNotifyArrival, "action", "GOTO");
			eTruckVisit = getTruckVisitElement(eNotifyArrival);
			assertAttributeEquals(eTruckVisit, "action", "TROUBLE_LANE");

			// Check statuses
			startHibernateWithUser(getUserContext());
			// Reloaded in a fresh session to confirm that the stored visit, not just the response,
			// still shows the trouble and the TROUBLE_LANE action.
			TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
			assertEquals("tvdtls.status", TruckVisitStatusEnum.TROUBLE, tvdtls.getTvdtlsStatus());
			assertTrue("tvdtls.failureAction",tvdtls.hasTruckAction(TruckActionEnum.TROUBLE_LANE));
			assertEquals("tvdtls.gosTvKey", testKey, tvdtls.getTvdtlsGosTvKey());
			endHibernate();

		} finally {
			clearExchangeLanes();
			clearTransactionsAndUnits(testKey, ctrIds);
		}

	}

	/**
	 * This test covers the ISO difference at ingate, validated against the EquipType table
	 */
	public void testIsoMismatchAtIngate() throws BizViolation {
		// Submits three dropoffs and expects ingate to end the visit in trouble: dropoff 1 passes
		// and moves on to the yard, while dropoffs 2 and 3 fail on equipment type and stay at
		// ingate. Which types are scanned comes from the ingate message template, not from this
		// code.
		Long testKey = 907L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 3);

		// Cleanup from prior runs
		clearTransactionsAndUnits(testKey, ctrIds);
		clearExchangeLanes();
		try {
			// Hardcoded ISO types avoids dependency on user-edited test data
			startHibernateWithUser(getUserContext());
			// Makes sure both ISO codes exist as equipment types before ingate runs.
			EquipType.findOrCreateEquipType("4300");
			EquipType.findOrCreateEquipType("4500");

			String truckId = "Z0" + testId;
			Truck.findOrCreate(testId, truckId, null, null, null, null);
			TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);
			createBookingForEquipmentType(testKey, "2200");
			endHibernate();

			Long tvGkey = createTruckVisit(testKey);
			// submit transaction to simulate pre-gate
			Long tranGkey1 = submitTransaction(getMessageXml(testKey, "submit-dropoff#1"));
			Long tranGkey2 = submitTransaction(getMessageXml(testKey, "submit-dropoff#2"));
			Long tranGkey3 = submitTransaction(getMessageXml(testKey, "submit-dropoff#3"));
			submitStageDone(getMessageXml(testKey, "stage-done@pre-check"), true, false);

			// Processing at ingate is expected to end in trouble
			Element eProcessTruck = processTruck(getMessageXml(testKey, "process-truck@ingate"), TruckVisitStatusEnum.TROUBLE);

			// Check statuses
			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
			assertEquals("tvdtls.status", TruckVisitStatusEnum.TROUBLE, tvdtls.getTvdtlsStatus());
			TruckTransaction tran1 = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey1);
			// Transaction 1 is expected OK at ingate with yard next; transactions 2 and 3 are
			// TROUBLE with ingate as both their stage and next stage.
			assertEquals("tran#1.status", TranStatusEnum.OK, tran1.getTranStatus());
			assertEquals("tran#1.stageId", "ingate", tran1.getTranStageId());
			assertEquals("tran#1.nextStageId", "yard", tran1.getTranNextStageId());
			TruckTransaction tran2 = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey2);
			assertEquals("tran#2.status", TranStatusEnum.TROUBLE, tran2.getTranStatus());
			assertEquals("tran#2.stageId", "ingate", tran2.getTranStageId());
			assertEquals("tran#2.nextStageId", "ingate", tran2.getTranNextStageId());
			TruckTransaction tran3 = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey3);
			assertEquals("tran#3.status", TranStatusEnum.TROUBLE, tran3.getTranStatus());
			assertEquals("tran#3.stageId", "ingate", tran3.getTranStageId());
			assertEquals("tran#3.nextStageId", "ingate", tran3.getTranNextStageId());
			endHibernate();
			// Order the transactions of the process-truck-response by container index
			Element eTransactions = eProcessTruck.getChild("truck-transactions");
			// Response order is not relied on: each transaction is placed by the number after the
			// last dot of its container eqid, so an eqid ending ".2" goes to index 1.
			Element[] eTransactionsOrdered = new Element[3];
			List<Element> eTransactionList = eTransactions.getChildren("truck-transaction");
			assertEquals("# transactions in process-truck-response", 3, eTransactionList.size());
			for (Element eTransaction : eTransactionList) {
				Element eContainer = eTransaction.getChild("container");
				String eqid = XmlUtil.getAttributeStringValue(eContainer, "eqid", eContainer.getNamespace());
				// Index is the eqid suffix minus one: an eqid ending ".3" gives "3", so index 2.
				// An eqid with no dot uses the whole string, a non-numeric suffix throws
				// NumberFormatException, and a suffix outside 1 to 3 falls outside the
				// three-element array.
				int eqIndex = Integer.valueOf(eqid.substring(eqid.lastIndexOf(".") + 1)) - 1;
				eTransactionsOrdered[eqIndex] = eTransaction;
			}

			Element eTransaction1 = eTransactionsOrdered[0];
			assertAttributeEquals(eTransaction1, "status", "OK");

			Element eTransaction2 = eTransactionsOrdered[1];
			assertAttributeEquals(eTransaction2, "status", "TROUBLE");
			Element eWrongArcheTypeMsg = getMessageElement(eTransaction2,
					RoadPropertyKeys.GATE__WRONG_EQ_ARCHETYPE_SCAN, MessageLevel.SEVERE);
			Element eUnknownTypeMsg = getMessageElement(eTransaction2,
					RoadPropertyKeys.GATE__EQ_TYPE_SCAN_UNKNOWN, MessageLevel.SEVERE);
			// Either message key is accepted for a failing transaction, so both are looked up and
			// the test fails only when neither is present.
			assertTrue("Missing one of messages [" + RoadPropertyKeys.GATE__WRONG_EQ_ARCHETYPE_SCAN.getKey()
					+ ", " + RoadPropertyKeys.GATE__EQ_TYPE_SCAN_UNKNOWN.getKey() + "]",
					(eWrongArcheTypeMsg != null || eUnknownTypeMsg != null));
			Element eTransaction3 = eTransactionsOrdered[2];
			assertAttributeEquals(eTransaction3, "status", "TROUBLE");
			Element eWrongArcheTypeMsg1 = getMessageElement(eTransaction3,
					RoadPropertyKeys.GATE__WRONG_EQ_ARCHETYPE_SCAN, MessageLevel.SEVERE);
			Element eUnknownTypeMsg1 = getMessageElement(eTransaction3,
					RoadPropertyKeys.GATE__EQ_TYPE_SCAN_UNKNOWN, MessageLevel.SEVERE);
			assertTrue("Missing one of messages [" + RoadPropertyKeys.GATE__WRONG_EQ_ARCHETYPE_SCAN.getKey()
					+ ", " + RoadPropertyKeys.GATE__EQ_TYPE_SCAN_UNKNOWN.getKey() + "]",
					(eWrongArcheTypeMsg1 != null || eUnknownTypeMsg1 != null));
		} finally {
			clearExchangeLanes();
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/** Submitting a truck visit with a trucking company but the trucking company does not exist
	 * should result in a trouble at pre-gate.
	 */
	public void testTruckingCoNotInDb() throws BizViolation {
		// Creates a truck visit naming a trucking company id that cannot exist yet, then expects
		// the visit to keep the id with no company linked, and the dropoff to raise a severe
		// unknown-company message whose text contains the id.
		Long testKey = 909L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 3);

		// Cleanup from prior runs
		clearTransactionsAndUnits(testKey, ctrIds);
		clearExchangeLanes();
		try {
			// Unique trucking co id that must not exist yet
			String trkcIdIndicated = "TRKC-" + String.valueOf(System.currentTimeMillis());
			startHibernateWithUser(getUserContext());
			String truckId = "Z0" + testId;

			TruckingCompany trkcIndicated = TruckingCompany.findTruckingCompany(trkcIdIndicated);
			if (trkcIndicated != null) {
				fail("Trucking co " + trkcIndicated.getBzuId() + " exists");
			}

			createBookingForEquipmentType(testKey, "2200");
			endHibernate();
			// The template carries a %trkcId% placeholder; String.replace swaps every occurrence
			// for the generated id before the message is sent through the String overload of
			// createTruckVisit.
			String reqCreateTruckVisit = getMessageXml(testKey, "create-truck-visit")
					.replace("%trkcId%", trkcIdIndicated);
			Long tvGkey = createTruckVisit(reqCreateTruckVisit);
			// No trucking company in truck visit because it doesn't exist yet
			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
			// No company is linked because none exists; the raw id is kept in a separate field of
			// the visit.
			assertNull("Trucking Co in truck visit", tvdtls.getTvdtlsTrkCompany());
			// Trucking co id is kept in the truck visit
			assertEquals("Trucking Co Id", trkcIdIndicated, tvdtls.getTvdtlsTruckingCoId());
			endHibernate();

			// Now submit transaction
			// submit transaction triggers trouble because trucking co is indicated in truck visit but does not exist
			Element eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-dropoff#1"), null);
			assertHasMessage(eTransaction, RoadPropertyKeys.GATE__TRUCKING_COMPANY_UNKNOWN, MessageLevel.SEVERE);
			// The transaction gkey is read from the trouble response so the stored transaction can
			// be reloaded.
			Long tranGkey = getTranGkey(eTransaction);
			startHibernateWithUser(getUserContext());
			TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
			assertNull("Transaction trucking co is not null", tran.getTranTruckingCompany());
			assertEquals("Transaction trucking co id", trkcIdIndicated, tran.getTranTruckVisit().getTvdtlsTruckingCoId());
			endHibernate();
			// The message text must contain the generated id.
			String msgText = getMessageText(getMessageElement(eTransaction, RoadPropertyKeys.GATE__TRUCKING_COMPANY_UNKNOWN, MessageLevel.SEVERE));
			assertTrue(msgText.contains(trkcIdIndicated));
		} finally {
			clearExchangeLanes();
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/** If a trucking company ID is present in both truck and truck visit, but they differ,
	 *  PreCheck fails with an error explaining the problem.
	 */
	public void testTruckingCoNotMatchingTruck() throws BizViolation {
		Long testKey = 910L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 3);

		// Cleanup from prior runs
		clearTransactionsAndUnits(testKey, ctrIds);
		clearExchangeLanes();
		try {
			startHibernateWithUser(getUserContext());
			String truckId = "Z0" + testId;
			// The truck record is tied to TRKC-TRUCK while the visit is created for TRKC-<key>;
			// the assertion on the visit confirms it took the latter, so truck and visit disagree
			// when the dropoff is submitted.
			TruckingCompany trkcTruck = TruckingCompany.findOrCreateTruckingCompany("TRKC-TRUCK");
			Truck.findOrCreate(testId, truckId, null, null, null, trkcTruck);
			TruckingCompany trkcIndicated = TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);
			createBookingForEquipmentType(testKey, "2200");
			endHibernate();
			Long tvGkey = createTruckVisit(testKey);
			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
			assertEquals("Trucking Co in truck visit", trkcIndicated, tvdtls.getTvdtlsTrkCompany());
			endHibernate();
			Element eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-dropoff#1"), null);
			assertHasMessage(eTransaction, RoadPropertyKeys.GATE__TRUCKING_COMPANY_MISMATCH, MessageLevel.SEVERE);
		} finally {
			clearExchangeLanes();
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/** If lane is configured to read 'Barcode' and container scan strategy is 'No Ctr Nbr',
	 *  DCT does not populate 'process-truck' request with container ID.
	 *  That ID should be retrieved by control code from truck transaction.
	 */
	public void testScanNoCtrNbr() throws BizViolation {
		// getTestKey(11) is also the key of testTrkCoNotMatchingTruckRecordTrkCo; the cleanup at
		// the start and in finally keeps the two tests from seeing each other's data.
		Long testKey = getTestKey(11);
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 3);

		// Cleanup from prior runs
		clearTransactionsAndUnits(testKey, ctrIds);
		clearExchangeLanes();
		try {
			startHibernateWithUser(getUserContext());
			String truckId = "Z0" + testId;
			Truck.findOrCreate(testId, truckId, null, null, null, null);
			TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);

			createBookingForEquipmentType(testKey, "2200");

			endHibernate();
			Long tvGkey = createTruckVisit(testKey);
			// submit transaction to simulate pre-gate
			submitTransaction(getMessageXml(testKey, "submit-dropoff#1"));
			submitStageDone(getMessageXml(testKey, "stage-done@pre-check"), true, false);

			// For this test, the process-truck request does not contain container ID (lane scan strategy is 'No Ctr Nbr')
			// SCAN__FAIL action is expected on the truck visit afterwards.
			processTruck(getMessageXml(testKey, "process-truck@ingate"), TruckVisitStatusEnum.TROUBLE);
			// Check statuses
			startHibernateWithUser(getUserContext());
			// SCAN_FAIL is looked for among the visit's truck actions instead of being compared as
			// its only action.
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
			assertTrue("TV Failure Action", tvdtls.hasTruckAction(TruckActionEnum.SCAN_FAIL));
			endHibernate();
		} finally {
			clearExchangeLanes();
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}


	/**
	 * This test checks if returning a pickup to yard works when cancelling
	 */
	public void testReturnPickupToYardOnCancellation() {
		// Runs the cancel scenario twice with the same key: first with a yard move recorded before
		// the pickup, then without one. Both times the cancelled unit is expected back in the
		// yard, at the slot named after the test key where it started. Each run has its own
		// try/finally, so the cleanup between them gives the second run a clean start.
		final Long testKey = getTestKey(13);
		final String slotId = String.valueOf(testKey);
		final String[] ctrIds = getCtrIds(testKey, 1);
		try {
			Long ufvGkey = returnPickupToYardOnCancellation(testKey, ctrIds, slotId, true);

			startHibernateWithUser(getUserContext());
			UnitFacilityVisit ufv = (UnitFacilityVisit) Roastery.getHibernateApi().load(UnitFacilityVisit.class, ufvGkey);
			assertEquals("LocType", LocTypeEnum.YARD, ufv.getUfvLastKnownPosition().getPosLocType());
			assertEquals("Position", slotId, ufv.getUfvLastKnownPosition().getPosSlot());
			endHibernate();
		} catch (BizViolation bve) {
			// A BizViolation raised by the scenario is reported through failOnException instead of
			// being declared by the test.
			failOnException(bve);
		} finally {
			clearExchangeLanes();
			clearTransactionsAndUnits(testKey, ctrIds);
		}


		// Same check without generating a yard move
		try {
			// Same key as the first run, so this run depends on the finally block above having
			// cleared the first run's data; the helper also clears at its start.
			Long ufvGkey = returnPickupToYardOnCancellation(testKey, ctrIds, slotId, false);

			startHibernateWithUser(getUserContext());
			UnitFacilityVisit ufv = (UnitFacilityVisit) Roastery.getHibernateApi().load(UnitFacilityVisit.class, ufvGkey);
			assertEquals("LocType", LocTypeEnum.YARD, ufv.getUfvLastKnownPosition().getPosLocType());
			assertEquals("Position", slotId, ufv.getUfvLastKnownPosition().getPosSlot());
			endHibernate();

		} catch (BizViolation bve) {
			failOnException(bve);
		} finally {
			clearExchangeLanes();
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}


  /**
   * Creates an import container in the yard, optionally records a yard move to its current yard position,
   * processes a pickup for it through the ingate and the yard stage so the unit is on the truck, and then
   * cancels the pickup transaction.
   * @param inTestKey
   * @param inCtrIds
   * @param inSlotId
   * @param inGenerateYardMove whether to move the unit to its last yard position before the pickup
   * @return the gkey of the unit facility visit of the picked up container
   */

  private Long returnPickupToYardOnCancellation(Long inTestKey, String[] inCtrIds, String inSlotId, boolean inGenerateYardMove) throws BizViolation {
    // Define variable keys to reduce typos.
    String testId = String.valueOf(inTestKey);
    // The truck id "Z0"+key is also the location id the unit must show once it is on the truck.
    String truckId = "Z0" + testId;

    // Clears first, so the helper can be called twice in a row with the same key.
    clearTransactionsAndUnits(inTestKey, inCtrIds);
    clearExchangeLanes();
    startHibernateWithUser(getUserContext());
    // Create an Master Truck with the desired truck license number if it doesn't exist.  Do this before everything
    // else, so it exists when the truck visit is processed.
    Truck.findOrCreate(testId, truckId, null, null, null, null);
    TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);

    // The unit starts in the yard at inSlotId, checked both as its last yard position and, further
    // down, as its last known position.
    UnitFacilityVisit ufv = createYardImport(inCtrIds[0], inSlotId);
    assertEquals("Last Yard Position", inSlotId, ufv.getLastYardPosition().getPosSlot());

    // Optionally make a yard move to the unit's last yard position.
    if (inGenerateYardMove)
      ufv.getUfvUnit().move(ufv.getLastYardPosition());

    // The unit facility visit gkey is kept because the object is reloaded in later sessions and
    // returned to the caller.
    Long ufvGkey = ufv.getUfvGkey();

    assertEquals("LocType", LocTypeEnum.YARD, ufv.getUfvLastKnownPosition().getPosLocType());
    assertEquals("Position", inSlotId, ufv.getUfvLastKnownPosition().getPosSlot());

    // The line operator owns the container and the delivery order; the order item's quantity of
    // 999999999 is set far above the single pickup made here.
    LineOperator line = LineOperator.findOrCreateLineOperator(getLineId(inTestKey));
    EquipType type2200 = EquipType.findOrCreateEquipType("2200");
    Container ctr1 = findOrCreateTestContainer(inCtrIds[0], "2200", line.getBzuGkey());
    // Ownership is set to the same line operator the container was created with.
    ctr1.setFieldValue(ArgoBizMetafield.EQUIPMENT_OWNER, line.getBzuGkey());

    EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(inTestKey, line);
    EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(edo, 10L, type2200);
    eqoi.setFieldValue(OrdersField.EQOI_QTY, 999999999L);
    endHibernate();

    Long tvGkey = createTruckVisit(inTestKey);
    startHibernateWithUser(getUserContext()); // Exclude the order rejection tasks for DM pickups at pre-check.
    RoadTestUtils.excludeTask(_gate, false, "pre-check", TranSubTypeEnum.DM,
                              "RejectOrderNotFound");
    RoadTestUtils.excludeTask(_gate, false, "pre-check", TranSubTypeEnum.DM,
                              "RejectOrderItemRequiredForDispatch");
    endHibernate();
    // Only this pickup's gkey is kept; it drives the yard stage and the cancellation below.
    Long tranGkey1 = submitTransaction(getMessageXml(inTestKey, "submit-pickup#1"));


    submitStageDone(getMessageXml(inTestKey, "stage-done@pre-check"), true, false);

    // Ingate is expected to leave the visit OK with 205 as the next area; the reload below
    // confirms the stored state.
    Element eProcessTruck = processTruck(getMessageXml(inTestKey, "process-truck@ingate"), TruckVisitStatusEnum.OK);
    Element eTruckVisit = getTruckVisitElement(eProcessTruck);
    assertAttributeEquals(eTruckVisit, "next-exchange-area-id", "205");


    startHibernateWithUser(getUserContext()); // Begin new session to catch database updates

    TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi()
            .load(TruckVisitDetails.class, tvGkey);
    assertEquals("tvdtls.status", TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
    assertNull("tvdtls.truckAction", tvdtls.getTvdtlsTruckAction());
    assertEquals("tvdtls.gosTvKey", inTestKey, tvdtls.getTvdtlsGosTvKey());

    endHibernate();

    // Complete the yard stage for pickup #1; this places the unit on the truck

    submitYardStage(tranGkey1, "1");

    startHibernateWithUser(getUserContext()); // Begin new session to detect database changes

    UnitFacilityVisit ufv1 = (UnitFacilityVisit) Roastery.getHibernateApi().load(UnitFacilityVisit.class, ufvGkey);
    // After the yard stage the unit is on the truck: location type TRUCK, location id the truck
    // id, and slot "1", the position passed to submitYardStage.
    assertEquals("LocType", LocTypeEnum.TRUCK, ufv1.getUfvLastKnownPosition().getPosLocType());
    assertEquals("Truck", truckId, ufv1.getUfvLastKnownPosition().getPosLocId());
    assertEquals("POT", "1", ufv1.getUfvLastKnownPosition().getPosSlot());
    // The last yard position is compared with inSlotId only when a yard move was made and a
    // position is still recorded; in every other case it must be null, for example after a pickup
    // made without a yard move.
    if (inGenerateYardMove && ufv1.getLastYardPosition() != null ) {
      assertEquals("Last Yard Position", inSlotId, ufv1.getLastYardPosition().getPosSlot());
    }
    else {
      assertNull("Last Yard Position", ufv1.getLastYardPosition());
    }
    endHibernate();

    startHibernateWithUser(getUserContext());
    // Cancel the pickup transaction
    RoadFacade roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
    BizRequest req = new BizRequest(getUserContext());
    req.setParameter(RoadField.TRAN_GKEY.toString(), new Long[]{tranGkey1});
    BizResponse resp = new BizResponse();
    roadFacade.cancelTransactions(req, resp);
    endHibernate();
    // Returns the unit facility visit gkey so the caller can reload it in a new session and check
    // where the cancellation left the unit.
    return ufvGkey;
    
  }

  /**
   * Empty pickup through the ingate, then the other empty container is loaded onto the truck and given
   * in the yard stage, and the truck is processed at the outgate.
   */
  public void testOutgateScansWithEmptySubstitution() throws BizViolation {
    // The helper creates the first unit at slot .1 and moves it to .2, and the second the other
    // way round. Here the second unit is loaded onto the truck and its container number given at
    // the yard stage, and outgate is then expected to end the visit COMPLETE.
    Long testKey = getTestKey(14);
    String[] ctrIds = getCtrIds(testKey, 2);
    String slotId = String.valueOf(testKey);
    // Sized to the two container ids and filled by processEmptyPickupThroughIngate; tranGkeys
    // holds the single pickup gkey.
    Long[] unitGkeys = new Long[ctrIds.length];
    Long[] ufvGkeys = new Long[ctrIds.length];
    Long[] tranGkeys = new Long[1];
    clearExchangeLanes();
    clearTransactionsAndUnits(testKey, ctrIds);

    try {

      Long tvGkey = processEmptyPickupThroughIngate(testKey, tranGkeys, ctrIds, unitGkeys, ufvGkeys, slotId);
      // Load the second unit onto the truck, then complete the transaction at the outgate.
      loadUnitToTruck(tvGkey, unitGkeys[1]);
      submitYardStage(tranGkeys[0], "1", "DCTU914.2");
      processTruck(getMessageXml(testKey, "process-truck@outgate"), TruckVisitStatusEnum.COMPLETE);
    } finally {
      clearExchangeLanes();
      clearTransactionsAndUnits(testKey, ctrIds);
    }
  }

  /**
   * Empty pickup through the ingate and yard stage, then the pickup is submitted at the outgate and the
   * transaction and unit position are checked.
   */
  public void testReturnSwappedContainerToLastYardPosition() throws BizViolation {
    Long testKey = getTestKey(15);
    String[] ctrIds = getCtrIds(testKey, 2);
    String slotId = String.valueOf(testKey);
    Long[] unitGkeys = new Long[ctrIds.length];
    Long[] ufvGkeys = new Long[ctrIds.length];
    Long[] tranGkeys = new Long[1];
    clearExchangeLanes();
    clearTransactionsAndUnits(testKey, ctrIds);
    // Reset the delivery order before the test.

    startHibernateWithUser(getUserContext());
    // The delivery order for this key is reset before the test and again in finally, so each run
    // starts from the same order state.
    LineOperator line = LineOperator.findOrCreateLineOperator(getLineId(testKey));
    EquipmentOrder eqo = findEquipmentDeliveryOrder(testKey, line);
    resetOrder(eqo);
    endHibernate();


    try {

      // The unit loaded here is the first one, which the helper moved from slot .1 to slot .2.
      Long tvGkey = processEmptyPickupThroughIngate(testKey, tranGkeys, ctrIds, unitGkeys, ufvGkeys, slotId);
      // Load the first unit onto the truck, then complete the transaction at the outgate.
      loadUnitToTruck(tvGkey, unitGkeys[0]); // load container 1
      submitYardStage(tranGkeys[0], "1");

    startHibernateWithUser(getUserContext());
    TruckTransaction tran = TruckTransaction.loadByGkey(tranGkeys[0]);
    tran.getTranUnit().findCurrentPosition();
    // The yard stage must leave the unit on the truck before the outgate submission.
    assertEquals("Unit not on truck", LocTypeEnum.TRUCK, tran.getTranUnit().findCurrentPosition().getPosLocType());
    endHibernate();

      // Submits the pickup at outgate against the same transaction gkey; the reload that follows
      // checks which container the transaction now names and where the first unit was put.
      submitTransaction(getMessageXml(testKey, "submit-pickup@outgate"), tranGkeys[0], true);
    startHibernateWithUser(getUserContext());
    TruckTransaction tran1 = TruckTransaction.loadByGkey(tranGkeys[0]);
    assertEquals("tranCtrNbr", "DCTU915.2", tran1.getTranCtrNbr()); // assert that we got the alternate container id

      Unit unit = (Unit) Roastery.getHibernateApi().load(Unit.class, unitGkeys[0]);
      // The first unit is expected at the slot ending ".2", the yard position the helper moved it
      // to.
      assertEquals("Unit position for DCTU915.1", "915.2", unit.findCurrentPosition().getPosSlot());
    endHibernate();

    } finally {
      // Cleanup, then the order reset, run even when an assertion failed.
      clearExchangeLanes();
      clearTransactionsAndUnits(testKey, ctrIds);
      startHibernateWithUser(getUserContext());
      LineOperator line1 = LineOperator.findOrCreateLineOperator(getLineId(testKey));
      EquipmentOrder eqo1 = findEquipmentDeliveryOrder(testKey, line1);
      resetOrder(eqo1);
      endHibernate();
    }

  }

  /**
   * Test that Lane Truck Status is set to TROUBLE when truck visit's trouble action is
   * TROUBLE_LANE. Test that the lane's error message is cleared when the truck visit trouble documents are resolved.
   */
  public void testTruckVisitFailureActionAndLaneTruckStatus() {
    // Set up key identifiers for this test.
    Long testKey = getTestKey(16);
    String testId = String.valueOf(testKey);
    String[] ctrIds = getCtrIds(testKey, 1);
    clearTransactionsAndUnits(testKey, ctrIds);
    clearExchangeLanes();

    // The task is removed before being included, so the test starts from a known task list; the
    // finally block removes it again.
    startHibernateWithUser(getUserContext());
    RoadTestUtils.excludeTask(_gate, false, "pre-check", "LogUserMessage", GateTaskTimingEnum.ON_SUBMIT);
    endHibernate();

    try {
      // Include the LogUserMessage task at pre-check
      startHibernateWithUser(getUserContext());
      // These parameters make the pre-check task log user message 1 at ERROR level on submit; its
      // text, "Gate user message 1", is later expected as the visit's first error message.
      String[][] parameters = new String[][]{
              {"messageLevel", "ERROR"},
              {"userMessageNbr", "1"}
      };
      RoadTestUtils.includeTask(_gate, false, "pre-check", "LogUserMessage", parameters, GateTaskTimingEnum.ON_SUBMIT);
      endHibernate();

      // Create Master Truck with given Truck License Number for test.  This must exist
      // before the truck visit is processed.
      startHibernateWithUser(getUserContext());
      String truckId = "Z0" + testId;
      Truck.findOrCreate(testId, truckId, null, null, null, null);
      TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);

      // Setup a booking for the test.
      createBookingForEquipmentType(testKey, "2200");
      endHibernate();

      // Needed to act on the dropoff
      Long tvGkey = createTruckVisit(testKey);

      submitTransaction(getMessageXml(testKey, "submit-dropoff"));
      // The stage-done response is expected to show the visit in TROUBLE with the TROUBLE_LANE
      // action.
      Element eStageDone = submitStageDone(getMessageXml(testKey, "stage-done"), false, false);
      Element eTruckVisit = getTruckVisitElement(eStageDone);
      assertAttributeEquals(eTruckVisit, "status", "TROUBLE");
      assertAttributeEquals(eTruckVisit, "action", "TROUBLE_LANE");

      startHibernateWithUser(getUserContext());
      com.talbero.road.business.model.TruckVisitDetails tvdtls = com.talbero.road.business.model.TruckVisitDetails.findTruckVisitByGkey(tvGkey);
      assertEquals("TV Status", TruckVisitStatusEnum.TROUBLE, tvdtls.getTvdtlsStatus());
      assertTrue("TV Failure Action", tvdtls.hasTruckAction(TruckActionEnum.TROUBLE_LANE));
      // The pre-check lane is found by name and gate gkey; it is expected to hold this visit with
      // lane status TROUBLE.
      GateLane lane = GateLane.findGateLane("PRE.01", _gate.getGateGkey());
      assertEquals("Truck Visit in Lane", tvdtls, com.talbero.road.business.model.TruckVisitDetails.resolveFromCv(lane.getLaneCarrierVisit()));
      assertEquals("Lane Status", LaneTruckStatusEnum.TROUBLE, lane.getLaneTruckStatus());
      assertEquals("Lane Error Message", "Gate user message 1", com.talbero.road.business.model.TruckVisitDetails.resolveFromCv(lane.getLaneCarrierVisit()).getTvdtlsFirstErrorMessage());

      //Resolve Trouble Docs
      for (Document doc : Document.findTroubleDocumentsByTruckVisit(tvdtls))
        doc.setFieldValue(RoadField.DOC_STAGE_ID, "ingate");

      // Moving each trouble document to the ingate stage counts as resolving it here; afterwards
      // the visit is expected to report no first error message, within the same session.
      assertNull("Lane Error Message", com.talbero.road.business.model.TruckVisitDetails.resolveFromCv(lane.getLaneCarrierVisit()).getTvdtlsFirstErrorMessage());

      endHibernate();

    } finally {
      clearExchangeLanes();
      clearTransactionsAndUnits(testKey, ctrIds);
      // remove task
      startHibernateWithUser(getUserContext());
      RoadTestUtils.excludeTask(_gate, false, "pre-check", "LogUserMessage", GateTaskTimingEnum.ON_SUBMIT);
      endHibernate();
    }
  }

  /**
   * Includes, for one transaction subtype at pre-check, the task that compares the visit's
   * trucking company with the truck record's, with validateForNullTruckingCompany set to True. The
   * truck is created without a trucking company while the visit names TRKC-<key>, and the dropoff
   * is then expected to fail with a severe truck-record mismatch message. The task is removed
   * again in finally.
   */
  public void testTrkCoNotMatchingTruckRecordTrkCo() throws BizViolation {
    Long testKey = getTestKey(11);
    String testId = String.valueOf(testKey);
    String[] ctrIds = getCtrIds(testKey, 3);
    clearTransactionsAndUnits(testKey, ctrIds);
    clearExchangeLanes();


    try {
      // Each setup block runs in a session supplied by sessionForYard1111, and its outcome is
      // checked with throwIfError before the next step.
      sessionForYard1111().invokeRunnable(() -> {
        String[][] params = new String[][]{
                {"validateForNullTruckingCompany", "True"}
        };
        // include the task in pre-check
        RoadTestUtils.includeTask(_gate,
                false,
                "pre-check",
                TranSubTypeEnum.RE,
                "RejectTruckingCompanyNotMatchingTruckRecord",
                params,
                GateTaskTimingEnum.ON_SUBMIT);

      }).throwIfError();

      sessionForYard1111().invokeRunnable(() -> {

        // Create a Truck with the given Truck License Number for the test.  This must exist
        // before the truck visit is processed.
        String truckId = "Z0" + testId;
        Truck.findOrCreate(testId, truckId, null, null, null, null);
        TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);

        // Setup a booking for the test.
        createBookingForEquipmentType(testKey, "2200");

      }).throwIfError();

      // The truck visit is created only after both blocks have finished, so the included task and
      // the new master data are already in place.
      createTruckVisit(testKey);

      Element eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-dropoff#1"), null);
      assertHasMessage(eTransaction, RoadPropertyKeys.GATE__TRUCK_RECORD_TRUCKING_COMPANY_MISMATCH, MessageLevel.SEVERE);

    } finally {
      clearExchangeLanes();
      clearTransactionsAndUnits(testKey, ctrIds);
      // remove task
      startHibernateWithUser(getUserContext());
      RoadTestUtils.excludeTask(_gate, false, "pre-check", TranSubTypeEnum.RE,
                                "RejectTruckingCompanyNotMatchingTruckRecord");
      endHibernate();
    }
  }



  //############################## Private methods ##############################

  private Long processEmptyPickupThroughIngate(
          Long inTestKey, Long[] inTranGkeys, String [] inCtrIds,
          Long[] inUnitGkeys, Long[] inUfvGkeys,
          String inBaseSlotId) throws BizViolation {

     // Define variable keys to reduce typos.
    String testId = String.valueOf(inTestKey);
    // Sets up two empty containers of type 2200 in swapped yard slots, a delivery order for their
    // line, and a truck visit whose single pickup passes pre-check and ingate. It returns the
    // visit gkey and fills the caller's arrays: indexes 0 and 1 of inUnitGkeys and inUfvGkeys, and
    // index 0 of inTranGkeys, so the arrays must be at least that long and inCtrIds must hold two
    // ids. The truck id uses the prefix "T-", unlike the "Z0" trucks of the other tests.
    String truckId = "T-" + testId;

    startHibernateWithUser(getUserContext());
    // Create an Master Truck with the desired truck license number if it doesn't exist.  Do this before everything
    // else, so it exists when the truck visit is processed.
    Truck.findOrCreate(testId, truckId, null, null, null, null);
    TruckingCompany.findOrCreateTruckingCompany(getTrkcId(inTestKey));
    LineOperator line = LineOperator.findOrCreateLineOperator(getLineId(inTestKey));
    EquipType type2200 = EquipType.findOrCreateEquipType("2200");
    findOrCreateTestContainer(inCtrIds[0], "2200", line.getBzuGkey());
    findOrCreateTestContainer(inCtrIds[1], "2200", line.getBzuGkey());
    EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(inTestKey, line);
    EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(edo, 10L, type2200);
    eqoi.setFieldValue(OrdersField.EQOI_QTY, 999999999L);
    // Slots are the base id plus ".1" and ".2"; a base of "915" gives "915.1" and "915.2".
    String slotId1 = inBaseSlotId + ".1";
    String slotId2 = inBaseSlotId + ".2";
    // Both yard positions are built first so each unit can be moved into the slot the other one
    // starts in.
    LocPosition yardPos1 = LocPosition.createYardPosition(ContextHelper.getThreadYard(), slotId1, null, EquipBasicLengthEnum.BASIC20, false);
    LocPosition yardPos2 = LocPosition.createYardPosition(ContextHelper.getThreadYard(), slotId2, null, EquipBasicLengthEnum.BASIC20, false);

    UnitFacilityVisit ufv = createYardEmpty(inCtrIds[0], "2200", slotId1);
    assertEquals("Last Yard Position", slotId1, ufv.getLastYardPosition().getPosSlot());

    // Move the first unit to the second slot.
    ufv.getUfvUnit().move(yardPos2);
    inUnitGkeys[0] = ufv.getUfvUnit().getUnitGkey();
    inUfvGkeys[0] = ufv.getUfvGkey();
    // The first unit was created at .1 and now shows .2 as its last known position; the second
    // unit mirrors this and ends at .1.
    assertEquals("LocType", LocTypeEnum.YARD, ufv.getUfvLastKnownPosition().getPosLocType());
    assertEquals("Position", slotId2, ufv.getUfvLastKnownPosition().getPosSlot());

    UnitFacilityVisit ufv1 = createYardEmpty(inCtrIds[1], "2200", slotId2);
    assertEquals("Last Yard Position", slotId2, ufv1.getLastYardPosition().getPosSlot());

    // Move the second unit to the first slot.
    ufv1.getUfvUnit().move(yardPos1);
    inUnitGkeys[1] = ufv1.getUfvUnit().getUnitGkey();
    inUfvGkeys[1] = ufv1.getUfvGkey();
    assertEquals("LocType", LocTypeEnum.YARD, ufv1.getUfvLastKnownPosition().getPosLocType());
    assertEquals("Position", slotId1, ufv1.getUfvLastKnownPosition().getPosSlot());

    endHibernate();

    Long tvGkey = createTruckVisit(inTestKey);
      // The pickup gkey goes back to the caller through inTranGkeys[0].
      inTranGkeys[0] = submitTransaction(getMessageXml(inTestKey, "submit-pickup#1"));


    submitStageDone(getMessageXml(inTestKey, "stage-done@pre-check"), true, false);

    Element eProcessTruck = processTruck(getMessageXml(inTestKey, "process-truck@ingate"), TruckVisitStatusEnum.OK);
    getTruckVisitElement(eProcessTruck);


    startHibernateWithUser(getUserContext()); // Begin new session to catch database updates

    TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi()
            .load(TruckVisitDetails.class, tvGkey);
    assertEquals("tvdtls.status", TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
    assertNull("tvdtls.truckAction", tvdtls.getTvdtlsTruckAction());
    assertEquals("tvdtls.gosTvKey", inTestKey, tvdtls.getTvdtlsGosTvKey());

    endHibernate();
    return tvGkey;
  }
	
	/**
	 * Expects the trouble ticket document type to follow the gate configuration. With the default
	 * setup the first trouble document is of type TROUBLE; once the gate config points to a new
	 * TROUBLE-2 type, submitting the same dropoff again is expected to produce a document of that
	 * type. resetTroubleDocs runs before and in finally, so neither the new type nor the config
	 * change outlives this test.
	 */
	public void testDefinableTroubleTickets() {
		Long testKey = getTestKey(17);
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 3);

		clearTransactionsAndUnits(testKey, ctrIds);
		clearExchangeLanes();
		resetTroubleDocs();

		try {
			String trkcIdIndicated = "NOT-IN-DB";
			String trkcIdUnknown = "UNKNOWN";

			startHibernateWithUser(getUserContext());

			String truckId = "Z0" + testId;
			Truck.findOrCreate(testId, truckId, null, null, null, null);
			boolean trkcDeleted = false;
			// The "NOT-IN-DB" company is deleted if present, so the dropoff raises trouble, as in
			// testUnknownTruckingCo.
			TruckingCompany trkcIndicated = TruckingCompany.findTruckingCompany("NOT-IN-DB");
			if (trkcIndicated != null) {
				Roastery.getHibernateApi().delete(trkcIndicated);
				trkcDeleted = true;
			}
			TruckingCompany.findOrCreateTruckingCompany(trkcIdUnknown);

			createBookingForEquipmentType(testKey, "2200");
			endHibernate();

			Long tvGkey = createTruckVisit(testKey);

			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
			assertEquals("Trucking Co Id from flex string 3", "NOT-IN-DB", tvdtls.getTvdtlsFlexString03());
			endHibernate();

			String messageRequest = getMessageXml(testKey, "submit-dropoff#1");
			Element eTransaction = submitTransactionWithTrouble(messageRequest, null);

			Long tranGkey = getTranGkey(eTransaction);

			startHibernateWithUser(getUserContext());
			// Takes the most recent document of the transaction; the first trouble is expected to
			// use the TROUBLE type left in place by resetTroubleDocs.
			Document doc = Document.findLatestDocumentForTransaction(TruckTransaction.loadByGkey(tranGkey));
			assertNotNull("Transaction Document", doc);
			assertEquals("Document Type", "TROUBLE", doc.getDocDocType().getDoctypeId());
			endHibernate();

			startHibernateWithUser(getUserContext());

			// _gate and its config were loaded in an earlier session, so both are refreshed from
			// the database into this session before being changed.
			Roastery.getHibernateApi().refresh(_gate);
			Roastery.getHibernateApi().refresh(_gate.getGateConfig());

			DocumentType trbl2 = DocumentType.findOrCreateDocumentType("TROUBLE-2", "Trouble Ticket #2", DocTypeUsageEnum.TROUBLE);
			_gate.getGateConfig().setGateConfigTroubleDocType(trbl2);
			endHibernate();

			// Submitted again with the existing transaction gkey, so the new document belongs to
			// the same transaction and becomes its latest one.
			eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-dropoff#1"), tranGkey);

			startHibernateWithUser(getUserContext());
			Document doc1 = Document.findLatestDocumentForTransaction(TruckTransaction.loadByGkey(tranGkey));
			assertNotNull("Transaction Document", doc1);
			assertEquals("Document Type", "TROUBLE-2", doc1.getDocDocType().getDoctypeId());
			endHibernate();
		} finally {
			clearExchangeLanes();
			clearTransactionsAndUnits(testKey, ctrIds);
			resetTroubleDocs();
		}
	}

	/**
	 * Brings a dropoff through ingate, checks that it has one planned gate work instruction,
	 * closes the transaction and the visit, and then cancels both in a later session. Cancelling
	 * the transaction alone is expected to leave the closed visit CLOSED; cancelling the visit
	 * then moves it to CANCEL while the transaction stays CANCEL.
	 */
	public void testCancelClosedVisit() throws BizViolation {
		Long testKey = 918L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 3);

		clearTransactionsAndUnits(testKey, ctrIds);
		clearExchangeLanes();

		try {
			startHibernateWithUser(getUserContext());

			String truckId = "Z0" + testId;
			Truck.findOrCreate(testId, truckId, null, null, null, null);
			TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);

			createBookingForEquipmentType(testKey, "2200");
			endHibernate();

			Long tvGkey = createTruckVisit(testKey);

			Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-dropoff#1"));

			submitStageDone(getMessageXml(testKey, "stage-done@pre-check"), true, false);

			Element eProcessTruck = processTruck(getMessageXml(testKey, "process-truck@ingate"), TruckVisitStatusEnum.OK);
			Element eTruckVisit = getTruckVisitElement(eProcessTruck);

			startHibernateWithUser(getUserContext());
			// Exactly one gate work instruction is expected for the dropoff, still in the PLANNED
			// stage.
			List<WorkInstruction> wis = WorkInstruction.findGateMovesForTruckTransaction(tranGkey);
			assertEquals("WI count", 1, wis.size());
			WorkInstruction wi = wis.get(0);
			assertEquals("WI Move Stage", WiMoveStageEnum.PLANNED, wi.getWiMoveStage());
			endHibernate();

			startHibernateWithUser(getUserContext());
			TruckTransaction tran = TruckTransaction.loadByGkey(tranGkey);
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);

			// The transaction is closed before the visit, and both new statuses are checked before
			// the session ends.
			tran.close();
			tvdtls.close();

			assertEquals("tvdtls.status", TruckVisitStatusEnum.CLOSED, tvdtls.getTvdtlsStatus());
			assertEquals("tran.status", TranStatusEnum.CLOSED, tran.getTranStatus());

			endHibernate();

			// A new session reloads both objects, so the cancel calls act on the stored CLOSED
			// state.
			startHibernateWithUser(getUserContext());
			TruckTransaction tran1 = TruckTransaction.loadByGkey(tranGkey);
			TruckVisitDetails tvdtls1 = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
			tran1.cancelTransaction();
			assertEquals("tvdtls.status", TruckVisitStatusEnum.CLOSED, tvdtls1.getTvdtlsStatus());
			assertEquals("tran.status", TranStatusEnum.CANCEL, tran1.getTranStatus());
			tvdtls1.cancelTruckVisit();
			assertEquals("tvdtls.status", TruckVisitStatusEnum.CANCEL, tvdtls1.getTvdtlsStatus());
			assertEquals("tran.status", TranStatusEnum.CANCEL, tran1.getTranStatus());
			endHibernate();
		} finally {
			clearExchangeLanes();
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/**
	 * Repeats the wrong-lane swipe at 109.03 from testSwipeAtExchangeArea with that lane's loop
	 * detector switched on. Here the lane is expected to keep the visit with status CHECKS_FAILED
	 * instead of going back to EMPTY, while the visit itself stays OK with no exchange lane. The
	 * finally block switches the detector off again before cleanup; createGate does not touch that
	 * flag.
	 */
	public void testSwipeAtWrongExchangeAreaInALaneWithLoopDetector() throws BizViolation {
		Long testKey = 919L;
		String testId = String.valueOf(testKey);

		String[] ctrIds = getCtrIds(testKey, 1);

		clearTransactionsAndUnits(testKey, ctrIds);
		clearExchangeLanes();

		try {
			startHibernateWithUser(getUserContext());

			String truckId = "Z0" + testId;
			TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);
			// The truck is linked to its trucking company, unlike in testSwipeAtExchangeArea.
			Truck.findOrCreate(testId, truckId, null, null, null, trkc);

			createBookingForEquipmentType(testKey, "2200");

			ExchangeLane lane10903 = ExchangeLane.findById("109.03");
			assertNotNull("Unable to find lane 109.03", lane10903);
			// Set inside the setup session, so the change is stored before the web calls.
			lane10903.setLaneHasLoopDetector(Boolean.TRUE);

			endHibernate();

			Long tvGkey = createTruckVisit(testKey);

			submitTransaction(getMessageXml(testKey, "submit-dropoff#1"));

			submitStageDone(getMessageXml(testKey, "stage-done@pre-check"), true, false);

			Element eProcessTruck = processTruck(getMessageXml(testKey, "process-truck@ingate"), TruckVisitStatusEnum.OK);

			Element eTruckVisit = getTruckVisitElement(eProcessTruck);

			assertAttributeEquals(eTruckVisit, "next-exchange-area-id", "205");

			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = (TruckVisitDetails)Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
			assertEquals("tvdtls.status", TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
			assertNull("tvdtls.truckAction", tvdtls.getTvdtlsTruckAction());
			assertEquals("tvdtls.gosTvKey", testKey, tvdtls.getTvdtlsGosTvKey());
			endHibernate();

			Calendar cal = new GregorianCalendar();
			cal.set(Calendar.MILLISECOND, 0);
			cal.add(Calendar.MINUTE, -1);
			Date timeOfSwipe = cal.getTime();

			String notifyArrival109Yard03 = getMessageXml(testKey, "notify-arrival@109-yard-03");
			invokeBasicWS(
					getUserContext(),
					_scopeIds,
					notifyArrival109Yard03,
					false,
					RoadPropertyKeys.GATE__TRUCK_AT_WRONG_EXCHANGE_AREA);

			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls1 = (TruckVisitDetails)Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
			assertEquals("tvdtls.status", TruckVisitStatusEnum.OK, tvdtls1.getTvdtlsStatus());
			assertNull("tvdtls.truckAction", tvdtls1.getTvdtlsTruckAction());
			assertEquals("tvdtls.gosTvKey", testKey, tvdtls1.getTvdtlsGosTvKey());
			assertNull("tvdtls.exchangeLane", tvdtls1.getTvdtlsExchangeLane());

			lane10903 = ExchangeLane.findById("109.03");
			assertNotNull("Unable to find lane 109.03", lane10903);
			assertEquals("Lane status", LaneTruckStatusEnum.CHECKS_FAILED, lane10903.getLaneTruckStatus());
			assertNotNull("Lane Truck Visit", lane10903.getLaneCarrierVisit());
 			assertEquals("Truck visit is not in the lane ", tvdtls1, TruckVisitDetails.resolveFromCv(lane10903.getLaneCarrierVisit()));
			// Unlike the case without a loop detector, only the assignment time is asserted here.
			assertTrue("The truck's presence wasn't registered in the lane", lane10903.getLaneAssignmentTime() != null && !lane10903.getLaneAssignmentTime().before(timeOfSwipe));

			endHibernate();
		} finally {
			// Runs even when an assertion above failed, so later tests find 109.03 with its loop
			// detector off.
			startHibernateWithUser(getUserContext());
			ExchangeLane lane10903 = ExchangeLane.findById("109.03");
			assertNotNull("Unable to find lane 109.03", lane10903);
			lane10903.setLaneHasLoopDetector(Boolean.FALSE);
			endHibernate();

			clearExchangeLanes();
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/**
	 * Two trucks with separate visits each bring a dropoff through ingate to area 205, with the
	 * RejectExchangeLaneIfAlreadyOccupied task included at the yard pre-stage. Truck 1 takes
	 * 205.05; truck 2's swipe at 205.05 is expected to be rejected as already occupied, and its
	 * swipe at 205.06 then succeeds, leaving each lane WAITING with its own visit.
	 */
	public void testRejectExchangeLaneAlreadyOccupied() throws BizViolation {
		Long testKey = 920L;
		String testId = String.valueOf(testKey);

		String[] ctrIds = getCtrIds(testKey, 2);

		try {
			startHibernateWithUser(getUserContext());

			String truckId1 = "Z0" + testId;
			String truckId2 = "Z1" + testId;
			// Two separate trucks, "Z0"+key and "Z1"+key, each given its id string as the first
			// two arguments, so the two visits belong to different trucks.
			Truck.findOrCreate(truckId1, truckId1, null, null, null, null);
			Truck.findOrCreate(truckId2, truckId2, null, null, null, null);
			TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);

			createBookingForEquipmentType(testKey, "2200", "MOL");

			// Included in the setup session at PRE_STAGE timing of the yard stage with no
			// parameters, before either visit exists.
			RoadTestUtils.includeTask(
					_gate,
					false,
					"yard",
					"RejectExchangeLaneIfAlreadyOccupied (pre-stage)",
					(String[][])null,
					GateTaskTimingEnum.PRE_STAGE);

			endHibernate();

			// Separate create-truck-visit messages #1 and #2 give two visits; the numbered
			// dropoff, stage-done and process-truck messages are sent for them in the same order.
			Long tvGkey1 = createTruckVisit(getMessageXml(testKey, "create-truck-visit#1"));
			Long tvGkey2 = createTruckVisit(getMessageXml(testKey, "create-truck-visit#2"));

			submitTransaction(getMessageXml(testKey, "submit-dropoff#1"));
			submitTransaction(getMessageXml(testKey, "submit-dropoff#2"));

			submitStageDone(getMessageXml(testKey, "stage-done#1@pre-check"), true, false);
			submitStageDone(getMessageXml(testKey, "stage-done#2@pre-check"), true, false);

			Element eProcessTruck1 = processTruck(getMessageXml(testKey, "process-truck#1@ingate"), TruckVisitStatusEnum.OK);
			Element eProcessTruck2 = processTruck(getMessageXml(testKey, "process-truck#2@ingate"), TruckVisitStatusEnum.OK);

			assertAttributeEquals(getTruckVisitElement(eProcessTruck1), "next-exchange-area-id", "205");
			assertAttributeEquals(getTruckVisitElement(eProcessTruck2), "next-exchange-area-id", "205");

			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls1 = (TruckVisitDetails)Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey1);
			assertEquals("tvdtls.status", TruckVisitStatusEnum.OK, tvdtls1.getTvdtlsStatus());
			TruckVisitDetails tvdtls2 = (TruckVisitDetails)Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey2);
			assertEquals("tvdtls.status", TruckVisitStatusEnum.OK, tvdtls2.getTvdtlsStatus());
			endHibernate();

			String notifyArrival205Yard5 = getMessageXml(testKey, "notify-arrival#1@205-yard-05");
			Element eNotifyArrivalYard2055 = invokeBasicWSOk(getUserContext(), _scopeIds, notifyArrival205Yard5);
			Element eNotifyArrivalResponse = eNotifyArrivalYard2055.getChild("notify-arrival-response");
			Element eTruckVisit = getTruckVisitElement(eNotifyArrivalResponse);
			assertHasMessage(eTruckVisit, RoadPropertyKeys.GATE__USER_MESSAGE_10, MessageLevel.INFO);

			startHibernateWithUser(getUserContext());
			ExchangeLane lane20505 = ExchangeLane.findById("205.05");
			assertNotNull("No Truck Visit in lane 205.05", lane20505.getLaneCarrierVisit());
			assertEquals("Lane 205.05 Truck Visit mismatch",
						 tvGkey1, TruckVisitDetails.resolveFromCv(lane20505.getLaneCarrierVisit()).getCvdGkey());
			assertEquals("Lane 205.05 status", LaneTruckStatusEnum.WAITING, lane20505.getLaneTruckStatus());
			endHibernate();

			// Truck 2 swipes at the same lane 205.05 while truck 1 is still WAITING there.
			String notifyArrival205Yard = getMessageXml(testKey, "notify-arrival#2@205-yard-05");
			invokeBasicWS(
					getUserContext(),
					_scopeIds,
					notifyArrival205Yard,
					false,
					RoadPropertyKeys.GATE__EXCHANGE_LANE_ALREADY_OCCUPIED);

			// This swipe at 205.06 is truck 2's: the check below expects that lane to hold the
			// second visit even though the message name carries no #2.
			notifyArrival205Yard5 = getMessageXml(testKey, "notify-arrival@205-yard-06");
			eNotifyArrivalYard2055 = invokeBasicWSOk(getUserContext(), _scopeIds, notifyArrival205Yard5);
			eNotifyArrivalResponse = eNotifyArrivalYard2055.getChild("notify-arrival-response");
			eTruckVisit = getTruckVisitElement(eNotifyArrivalResponse);
			assertHasMessage(eTruckVisit, RoadPropertyKeys.GATE__USER_MESSAGE_10, MessageLevel.INFO);

			startHibernateWithUser(getUserContext());

			ExchangeLane lane20506 = ExchangeLane.findById("205.06");
			assertNotNull("No Truck Visit in lane 205.06", lane20506.getLaneCarrierVisit());
			assertEquals("Lane 205.06 Truck Visit mismatch",
						 tvGkey2, TruckVisitDetails.resolveFromCv(lane20506.getLaneCarrierVisit()).getCvdGkey());
			assertEquals("Lane 205.06 status", LaneTruckStatusEnum.WAITING, lane20506.getLaneTruckStatus());
			endHibernate();
		} finally {
			clearExchangeLanes();
			clearTransactionsAndUnits(testKey, ctrIds);

			startHibernateWithUser(getUserContext());
			// Clears any visit still tied to either truck id, in a session of its own.
			clearExistingTruckVisit("Z0" + testKey);
			clearExistingTruckVisit("Z1" + testKey);
			endHibernate();
		}
	}

	/**
	 * Restores the default trouble ticket setup in one session: deletes every trouble document
	 * type, recreates "TROUBLE" with the default layout and clears the gate config's trouble
	 * document type. Because the type is deleted first, TROUBLE comes back with the description
	 * "Default Trouble Ticket", not the "Trouble Ticket" given in createGate.
	 */
	private void resetTroubleDocs() {
		startHibernateWithUser(getUserContext());
		for (DocumentType doctype : DocumentType.findTroubleTypes()) {
			Roastery.getHibernateApi().delete(doctype);
		}

		DocumentType docTypeTrbl = DocumentType.findOrCreateDocumentType("TROUBLE", "Default Trouble Ticket", DocTypeUsageEnum.TROUBLE);
		docTypeTrbl.setDefaultLayout();
		// With no trouble type on the gate config, testDefinableTroubleTickets expects the first
		// trouble document to be of type TROUBLE.
		_gate.getGateConfig().setGateConfigTroubleDocType(null);

		endHibernate();
	}

	/**
	 * Returns the lane id, or "" when no lane is given, so assertEquals can compare "no lane" as a
	 * plain string: a transaction without a lane yields "".
	 */
	private static String getExchangeLaneId(ExchangeLane inLane) {
		return inLane != null ? inLane.getLaneId() : "";
	}

	/**
	 * Walks every exchange lane and resolves the truck license of the visit in it, using "--" for
	 * a lane with no visit.
	 */
	private void printLanes() {
		for (ExchangeLane lane : ExchangeLane.findAllExchangeLanes()) {
			String trklic;

			if (lane.getLaneCarrierVisit() == null) {
				trklic = "--";
			} else {
				// resolveFromCv is called only when the lane has a carrier visit, so an empty lane
				// never reaches it.
				trklic = TruckVisitDetails.resolveFromCv(lane.getLaneCarrierVisit()).getTvdtlsTruckLicenseNbr();
			}

		}
	}


    // Sets up the gate, its exchange areas, gate lanes, exchange lanes and document types.
    @Override
    public void createGate() {

        // The gate and its default stages come from the test data manager, using the same id and
        // configuration file as the constants at the top of the class.
        RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        _gate = rtm.findOrCreateGateWithDefaultStages("DCT", "DCT.xml");
        // Every area gets an assignment order: RAND for 109, 109A, 108 and 204A, ASC for 202 and
        // DESC for 205; the lane tests assert exact lanes only in the two ordered areas.
        _xarea109 = ExchangeArea.findOrCreate("109");
        _xarea109.setXchareaLaneAssignmentSequence(LaneAssignmentSequenceEnum.RAND);
        _xarea202 = ExchangeArea.findOrCreate("202");
        _xarea202.setXchareaLaneAssignmentSequence(LaneAssignmentSequenceEnum.ASC);
        _xarea205 = ExchangeArea.findOrCreate("205");
        _xarea205.setXchareaLaneAssignmentSequence(LaneAssignmentSequenceEnum.DESC);
        _xarea109A = ExchangeArea.findOrCreate("109A");
        _xarea109A.setXchareaLaneAssignmentSequence(LaneAssignmentSequenceEnum.RAND);
        _xarea108 = ExchangeArea.findOrCreate("108");
        _xarea108.setXchareaLaneAssignmentSequence(LaneAssignmentSequenceEnum.RAND);
        _xarea204A = ExchangeArea.findOrCreate("204A");
        _xarea204A.setXchareaLaneAssignmentSequence(LaneAssignmentSequenceEnum.RAND);

        // Truck-flow numbers run 108, 204A, 109A, 205, 202, 109 from 1 to 6; among the areas with
        // lanes, testSwipeAtExchangeArea sees the visit's next area go 205, then 202, then 109,
        // the same order.
        _xarea108.setXchareaTruckFlowSeqNbr(1);
        _xarea204A.setXchareaTruckFlowSeqNbr(2);
        _xarea109A.setXchareaTruckFlowSeqNbr(3);
        _xarea205.setXchareaTruckFlowSeqNbr(4);
        _xarea202.setXchareaTruckFlowSeqNbr(5);
        _xarea109.setXchareaTruckFlowSeqNbr(6);

        // Pre-check and ingate lanes are of class IN and do not need an appointment;
        // createAppointmentTimeSlots below creates no slots.
        _acheckLane1 = GateLane.findOrCreateLane("PRE.01", GateLaneClassEnum.IN, _gate);
        _acheckLane1.setGatelnNeedsAppointment(false);
        _acheckLane2 = GateLane.findOrCreateLane("PRE.02", GateLaneClassEnum.IN, _gate);
        _acheckLane2.setGatelnNeedsAppointment(false);

        _ingateLane1 = GateLane.findOrCreateLane("IN.01", GateLaneClassEnum.IN, _gate);
        _ingateLane1.setGatelnNeedsAppointment(false);
        _ingateLane2 = GateLane.findOrCreateLane("IN.02", GateLaneClassEnum.IN, _gate);
        _ingateLane2.setGatelnNeedsAppointment(false);

        // Each exchange lane gets an id without a dot ("10901") and a description with one
        // ("109.01"); the lane-assignment assertions read the description, and the notify-arrival
        // response reports both.
        _area109Lane01 = findOrCreateExchangeLane(_xarea109, "10901", "109.01");
        _area109Lane02 = findOrCreateExchangeLane(_xarea109, "10902", "109.02");
        _area109Lane03 = findOrCreateExchangeLane(_xarea109, "10903", "109.03");
        _area109Lane04 = findOrCreateExchangeLane(_xarea109, "10904", "109.04");
        _area109Lane05 = findOrCreateExchangeLane(_xarea109, "10905", "109.05");
        _area109Lane06 = findOrCreateExchangeLane(_xarea109, "10906", "109.06");
        _area109Lane07 = findOrCreateExchangeLane(_xarea109, "10907", "109.07");
        _area109Lane08 = findOrCreateExchangeLane(_xarea109, "10908", "109.08");

        _area109Lane09 = findOrCreateExchangeLane(_xarea109, "10909", "109.09");
        _area109Lane10 = findOrCreateExchangeLane(_xarea109, "10910", "109.10");
        _area109Lane11 = findOrCreateExchangeLane(_xarea109, "10911", "109.11");
        _area109Lane12 = findOrCreateExchangeLane(_xarea109, "10912", "109.12");
        _area109Lane13 = findOrCreateExchangeLane(_xarea109, "10913", "109.13");
        _area109Lane14 = findOrCreateExchangeLane(_xarea109, "10914", "109.14");
        _area109Lane15 = findOrCreateExchangeLane(_xarea109, "10915", "109.15");
        _area109Lane16 = findOrCreateExchangeLane(_xarea109, "10916", "109.16");
        _area109Lane17 = findOrCreateExchangeLane(_xarea109, "10917", "109.17");
        _area109Lane18 = findOrCreateExchangeLane(_xarea109, "10918", "109.18");
        _area109Lane19 = findOrCreateExchangeLane(_xarea109, "10919", "109.19");
        _area109Lane20 = findOrCreateExchangeLane(_xarea109, "10920", "109.20");
        _area109Lane21 = findOrCreateExchangeLane(_xarea109, "10921", "109.21");

        _area202Lane01 = findOrCreateExchangeLane(_xarea202, "20201", "202.01");
        _area202Lane02 = findOrCreateExchangeLane(_xarea202, "20202", "202.02");
        _area202Lane03 = findOrCreateExchangeLane(_xarea202, "20203", "202.03");
        _area202Lane04 = findOrCreateExchangeLane(_xarea202, "20204", "202.04");
        _area202Lane05 = findOrCreateExchangeLane(_xarea202, "20205", "202.05");
        _area202Lane06 = findOrCreateExchangeLane(_xarea202, "20206", "202.06");
        _area202Lane07 = findOrCreateExchangeLane(_xarea202, "20207", "202.07");
        _area202Lane08 = findOrCreateExchangeLane(_xarea202, "20208", "202.08");
        _area202Lane09 = findOrCreateExchangeLane(_xarea202, "20209", "202.09");
        _area202Lane10 = findOrCreateExchangeLane(_xarea202, "20210", "202.10");
        _area202Lane11 = findOrCreateExchangeLane(_xarea202, "20211", "202.11");
        _area202Lane12 = findOrCreateExchangeLane(_xarea202, "20212", "202.12");
        _area202Lane13 = findOrCreateExchangeLane(_xarea202, "20213", "202.13");
        _area202Lane14 = findOrCreateExchangeLane(_xarea202, "20214", "202.14");
        _area202Lane15 = findOrCreateExchangeLane(_xarea202, "20215", "202.15");
        _area202Lane16 = findOrCreateExchangeLane(_xarea202, "20216", "202.16");
        _area202Lane17 = findOrCreateExchangeLane(_xarea202, "20217", "202.17");
        _area202Lane18 = findOrCreateExchangeLane(_xarea202, "20218", "202.18");
        _area202Lane19 = findOrCreateExchangeLane(_xarea202, "20219", "202.19");
        _area202Lane20 = findOrCreateExchangeLane(_xarea202, "20220", "202.20");
        _area202Lane21 = findOrCreateExchangeLane(_xarea202, "20221", "202.21");
        _area202Lane22 = findOrCreateExchangeLane(_xarea202, "20222", "202.22");
        _area202Lane23 = findOrCreateExchangeLane(_xarea202, "20223", "202.23");
        _area202Lane24 = findOrCreateExchangeLane(_xarea202, "20224", "202.24");
        _area202Lane25 = findOrCreateExchangeLane(_xarea202, "20225", "202.25");

        _area205Lane01 = findOrCreateExchangeLane(_xarea205, "20501", "205.01");
        _area205Lane02 = findOrCreateExchangeLane(_xarea205, "20502", "205.02");
        _area205Lane03 = findOrCreateExchangeLane(_xarea205, "20503", "205.03");
        _area205Lane04 = findOrCreateExchangeLane(_xarea205, "20504", "205.04");
        _area205Lane05 = findOrCreateExchangeLane(_xarea205, "20505", "205.05");
        _area205Lane06 = findOrCreateExchangeLane(_xarea205, "20506", "205.06");
        _area205Lane07 = findOrCreateExchangeLane(_xarea205, "20507", "205.07");
        _area205Lane08 = findOrCreateExchangeLane(_xarea205, "20508", "205.08");
        _area205Lane09 = findOrCreateExchangeLane(_xarea205, "20509", "205.09");
        _area205Lane10 = findOrCreateExchangeLane(_xarea205, "20510", "205.10");
        _area205Lane11 = findOrCreateExchangeLane(_xarea205, "20511", "205.11");
        _area205Lane12 = findOrCreateExchangeLane(_xarea205, "20512", "205.12");
        _area205Lane13 = findOrCreateExchangeLane(_xarea205, "20513", "205.13");
        _area205Lane14 = findOrCreateExchangeLane(_xarea205, "20514", "205.14");
        _area205Lane15 = findOrCreateExchangeLane(_xarea205, "20515", "205.15");
        _area205Lane16 = findOrCreateExchangeLane(_xarea205, "20516", "205.16");
        _area205Lane17 = findOrCreateExchangeLane(_xarea205, "20517", "205.17");
        _area205Lane18 = findOrCreateExchangeLane(_xarea205, "20518", "205.18");
        _area205Lane19 = findOrCreateExchangeLane(_xarea205, "20519", "205.19");
        _area205Lane20 = findOrCreateExchangeLane(_xarea205, "20520", "205.20");
        _area205Lane21 = findOrCreateExchangeLane(_xarea205, "20521", "205.21");
        _area205Lane22 = findOrCreateExchangeLane(_xarea205, "20522", "205.22");


        // All 68 lanes are opened on every setup, so a lane left closed by an earlier run is open
        // again.
        _area109Lane01.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane02.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane03.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane04.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane05.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane06.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane07.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane08.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane09.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane10.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane11.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane12.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane13.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane14.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane15.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane16.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane17.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane18.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane19.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane20.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane21.setLaneStatus(LaneStatusEnum.OPEN);

        _area202Lane01.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane02.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane03.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane04.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane05.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane06.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane07.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane08.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane09.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane10.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane11.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane12.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane13.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane14.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane15.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane16.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane17.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane18.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane19.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane20.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane21.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane22.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane23.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane24.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane25.setLaneStatus(LaneStatusEnum.OPEN);

        _area205Lane01.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane02.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane03.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane04.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane05.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane06.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane07.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane08.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane09.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane10.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane11.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane12.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane13.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane14.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane15.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane16.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane17.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane18.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane19.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane20.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane21.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane22.setLaneStatus(LaneStatusEnum.OPEN);

        // Any truck left in a lane is cleared, so assignment starts with every lane free; the
        // ascending and descending assertions expect exactly that.
        getLaneManager().clearAnyTruckFromLane(_area109Lane01);
        getLaneManager().clearAnyTruckFromLane(_area109Lane02);
        getLaneManager().clearAnyTruckFromLane(_area109Lane03);
        getLaneManager().clearAnyTruckFromLane(_area109Lane04);
        getLaneManager().clearAnyTruckFromLane(_area109Lane05);
        getLaneManager().clearAnyTruckFromLane(_area109Lane06);
        getLaneManager().clearAnyTruckFromLane(_area109Lane07);
        getLaneManager().clearAnyTruckFromLane(_area109Lane08);
        getLaneManager().clearAnyTruckFromLane(_area109Lane09);
        getLaneManager().clearAnyTruckFromLane(_area109Lane10);
        getLaneManager().clearAnyTruckFromLane(_area109Lane11);
        getLaneManager().clearAnyTruckFromLane(_area109Lane12);
        getLaneManager().clearAnyTruckFromLane(_area109Lane13);
        getLaneManager().clearAnyTruckFromLane(_area109Lane14);
        getLaneManager().clearAnyTruckFromLane(_area109Lane15);
        getLaneManager().clearAnyTruckFromLane(_area109Lane16);
        getLaneManager().clearAnyTruckFromLane(_area109Lane17);
        getLaneManager().clearAnyTruckFromLane(_area109Lane18);
        getLaneManager().clearAnyTruckFromLane(_area109Lane19);
        getLaneManager().clearAnyTruckFromLane(_area109Lane20);
        getLaneManager().clearAnyTruckFromLane(_area109Lane21);
        getLaneManager().clearAnyTruckFromLane(_area202Lane01);
        getLaneManager().clearAnyTruckFromLane(_area202Lane02);
        getLaneManager().clearAnyTruckFromLane(_area202Lane03);
        getLaneManager().clearAnyTruckFromLane(_area202Lane04);
        getLaneManager().clearAnyTruckFromLane(_area202Lane05);
        getLaneManager().clearAnyTruckFromLane(_area202Lane06);
        getLaneManager().clearAnyTruckFromLane(_area202Lane07);
        getLaneManager().clearAnyTruckFromLane(_area202Lane08);
        getLaneManager().clearAnyTruckFromLane(_area202Lane09);
        getLaneManager().clearAnyTruckFromLane(_area202Lane10);
        getLaneManager().clearAnyTruckFromLane(_area202Lane11);
        getLaneManager().clearAnyTruckFromLane(_area202Lane12);
        getLaneManager().clearAnyTruckFromLane(_area202Lane13);
        getLaneManager().clearAnyTruckFromLane(_area202Lane14);
        getLaneManager().clearAnyTruckFromLane(_area202Lane15);
        getLaneManager().clearAnyTruckFromLane(_area202Lane16);
        getLaneManager().clearAnyTruckFromLane(_area202Lane17);
        getLaneManager().clearAnyTruckFromLane(_area202Lane18);
        getLaneManager().clearAnyTruckFromLane(_area202Lane19);
        getLaneManager().clearAnyTruckFromLane(_area202Lane20);
        getLaneManager().clearAnyTruckFromLane(_area202Lane21);
        getLaneManager().clearAnyTruckFromLane(_area202Lane22);
        getLaneManager().clearAnyTruckFromLane(_area202Lane23);
        getLaneManager().clearAnyTruckFromLane(_area202Lane24);
        getLaneManager().clearAnyTruckFromLane(_area202Lane25);
        getLaneManager().clearAnyTruckFromLane(_area205Lane01);
        getLaneManager().clearAnyTruckFromLane(_area205Lane02);
        getLaneManager().clearAnyTruckFromLane(_area205Lane03);
        getLaneManager().clearAnyTruckFromLane(_area205Lane04);
        getLaneManager().clearAnyTruckFromLane(_area205Lane05);
        getLaneManager().clearAnyTruckFromLane(_area205Lane06);
        getLaneManager().clearAnyTruckFromLane(_area205Lane07);
        getLaneManager().clearAnyTruckFromLane(_area205Lane08);
        getLaneManager().clearAnyTruckFromLane(_area205Lane09);
        getLaneManager().clearAnyTruckFromLane(_area205Lane10);
        getLaneManager().clearAnyTruckFromLane(_area205Lane11);
        getLaneManager().clearAnyTruckFromLane(_area205Lane12);
        getLaneManager().clearAnyTruckFromLane(_area205Lane13);
        getLaneManager().clearAnyTruckFromLane(_area205Lane14);
        getLaneManager().clearAnyTruckFromLane(_area205Lane15);
        getLaneManager().clearAnyTruckFromLane(_area205Lane16);
        getLaneManager().clearAnyTruckFromLane(_area205Lane17);
        getLaneManager().clearAnyTruckFromLane(_area205Lane18);
        getLaneManager().clearAnyTruckFromLane(_area205Lane19);
        getLaneManager().clearAnyTruckFromLane(_area205Lane20);
        getLaneManager().clearAnyTruckFromLane(_area205Lane21);
        getLaneManager().clearAnyTruckFromLane(_area205Lane22);

        // Outgate lanes are created through the test data manager with class OUT.
        _outgateLane1 = rtm.findOrCreateGateLane(_gate, "OUT.01", GateLaneClassEnum.OUT);
        _outgateLane2 = rtm.findOrCreateGateLane(_gate, "OUT.02", GateLaneClassEnum.OUT);

        // Document types are created by id, description and usage; TROUBLE is the only one here
        // with TROUBLE usage.
        findOrCreateDocumentType("TROUBLE", "Trouble Ticket", DocTypeUsageEnum.TROUBLE);
        findOrCreateDocumentType("DROPOFF", "Dropoff Ticket", DocTypeUsageEnum.ANY);
        findOrCreateDocumentType("DCT_RE", "Dropoff Ticket", DocTypeUsageEnum.ANY);
        findOrCreateDocumentType("DCT_RM", "Dropoff Ticket", DocTypeUsageEnum.ANY);
        findOrCreateDocumentType("DCT_RI", "Dropoff Ticket", DocTypeUsageEnum.ANY);
        findOrCreateDocumentType("PICKUP", "Pickup Ticket", DocTypeUsageEnum.ANY);
        findOrCreateDocumentType("DCT_DE", "Pickup Ticket", DocTypeUsageEnum.ANY);
        findOrCreateDocumentType("DCT_DM", "Pickup Ticket", DocTypeUsageEnum.ANY);
        findOrCreateDocumentType("DCT_DI", "Pickup Ticket", DocTypeUsageEnum.ANY);
        findOrCreateDocumentType("INFO", "Info Ticket", DocTypeUsageEnum.ANY);
        findOrCreateDocumentType("ROT", "ROT Ticket", DocTypeUsageEnum.ANY);
        findOrCreateDocumentType("EIR", "EIR", DocTypeUsageEnum.ANY);
        findOrCreateDocumentType("DCT_EIR", "DCT_EIR", DocTypeUsageEnum.ANY);
        findOrCreateDocumentType("TRT", "Routing Ticket", DocTypeUsageEnum.ANY);
        findOrCreateDocumentType("LANE", "Lane Assignment", DocTypeUsageEnum.ANY);
        // Makes sure a work queue exists for the current thread's yard, with the literal 1 as the
        // second argument.
        WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYard().getYrdGkey(), Long.valueOf(1));
    }

  /**
   * Override returning the same literal as PREFIX.
   */
  @Override
  protected String getPrefix() {
    return "DCT";
  }

  /**
   * Override returning the same file name as API_MESSAGES.
   */
  @Override
  protected String getApiMessagesFilename() {
    return "DCT-messages.xml";
  }

  /**
   * Overridden with an empty body, so this gate gets no appointment time slots; its gate lanes are
   * set not to need appointments.
   */
  @Override
  protected void createAppointmentTimeSlots() {
    /* do not create any appointment time slots */
  }


  /**
   * Finds or creates the lane by id in the given area and writes its description on every call, so
   * a description changed by an earlier run is set back.
   */
  private static ExchangeLane findOrCreateExchangeLane (ExchangeArea inXcharea, String inLaneId, String inLaneName) {
    ExchangeLane xchln = ExchangeLane.findOrCreate(inLaneId, inXcharea);
    xchln.setLaneDescription(inLaneName);
    return xchln;
  }
}
