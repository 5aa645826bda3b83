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

/**
 * Test suite for DCT Gate Sa.
 *
 */
public class DCTGateSaTestSuite extends BaseGateWebservice2TestCase {

    private static final String GATE_CONFIG = "DCT.xml";
    private static final String GATE_ID = "DCT";
    private static final String API_MESSAGES = "DCT-messages.xml";

    //Stage IDs
    private static final String APPOINTMENT_STAGE = "appointment";
    private static final String PRE_CHECK = "pre-check";
    private static final String INGATE = "ingate";
    private static final String ITZ_ENTRY = "itz";
    private static final String YARD = "yard";
    private static final String OUTGATE = "outgate";

    //Prefix
    private static final String PREFIX = "DCT";

    private ExchangeArea _xarea109;
    private ExchangeArea _xarea202;
    private ExchangeArea _xarea205;
    private ExchangeArea _xarea108;
    private ExchangeArea _xarea204A;
    private ExchangeArea _xarea109A;



    private GateLane _ingateLane1;
    private GateLane _ingateLane2;
    private GateLane _acheckLane1;
    private GateLane _acheckLane2;
    private GateLane _outgateLane1;
    private GateLane _outgateLane2;



    private ExchangeLane _area109Lane01;
    private ExchangeLane _area109Lane02;


    private ExchangeLane _area109Lane03;
    private ExchangeLane _area109Lane04;
    private ExchangeLane _area109Lane05;
    private ExchangeLane _area109Lane06;
    private ExchangeLane _area109Lane07;
    private ExchangeLane _area109Lane08;
    private ExchangeLane _area109Lane09;
    private ExchangeLane _area109Lane10;


    private ExchangeLane _area109Lane11;
    private ExchangeLane _area109Lane12;
    private ExchangeLane _area109Lane13;
    private ExchangeLane _area109Lane14;
    private ExchangeLane _area109Lane15;
    private ExchangeLane _area109Lane16;
    private ExchangeLane _area109Lane17;
    private ExchangeLane _area109Lane18;
    private ExchangeLane _area109Lane19;


    private ExchangeLane _area109Lane20;
    private ExchangeLane _area109Lane21;


    ////////area 202///////

    private ExchangeLane _area202Lane01;
    private ExchangeLane _area202Lane02;
    private ExchangeLane _area202Lane03;
    private ExchangeLane _area202Lane04;
    private ExchangeLane _area202Lane05;
    private ExchangeLane _area202Lane06;
    private ExchangeLane _area202Lane07;
    private ExchangeLane _area202Lane08;
    private ExchangeLane _area202Lane09;
    private ExchangeLane _area202Lane10;
    private ExchangeLane _area202Lane11;
    private ExchangeLane _area202Lane12;
    private ExchangeLane _area202Lane13;
    private ExchangeLane _area202Lane14;
    private ExchangeLane _area202Lane15;
    private ExchangeLane _area202Lane16;
    private ExchangeLane _area202Lane17;
    private ExchangeLane _area202Lane18;
    private ExchangeLane _area202Lane19;
    private ExchangeLane _area202Lane20;
    private ExchangeLane _area202Lane21;
    private ExchangeLane _area202Lane22;
    private ExchangeLane _area202Lane23;
    private ExchangeLane _area202Lane24;
    private ExchangeLane _area202Lane25;


    ///////area 205

    private ExchangeLane _area205Lane01;
    private ExchangeLane _area205Lane02;
    private ExchangeLane _area205Lane03;
    private ExchangeLane _area205Lane04;
    private ExchangeLane _area205Lane05;
    private ExchangeLane _area205Lane06;
    private ExchangeLane _area205Lane07;
    private ExchangeLane _area205Lane08;

    private ExchangeLane _area205Lane09;
    private ExchangeLane _area205Lane10;
    private ExchangeLane _area205Lane11;
    private ExchangeLane _area205Lane12;
    private ExchangeLane _area205Lane13;
    private ExchangeLane _area205Lane14;
    private ExchangeLane _area205Lane15;
    private ExchangeLane _area205Lane16;
    private ExchangeLane _area205Lane17;

    private ExchangeLane _area205Lane18;
    private ExchangeLane _area205Lane19;

    private ExchangeLane _area205Lane20;
    private ExchangeLane _area205Lane21;


    private ExchangeLane _area205Lane22;


    protected Long _gateGkey;
    private static final String RULE_SET_ID = "DCT_RULE_SET";

    public DCTGateSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * The suite is built from every public test method of this class, and main runs the same suite
     * in the text runner.
     */
    public static Test suite() {
        return new TestSuite(DCTGateSaTestSuite.class);
    }

    public static void main(String[] inArgs) {
        TestRunner.run(suite());
    }

    /**
     * The settings are saved inside their own Hibernate session and stored at facility scope under
     * the key of getFcy111, before the tests use them.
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
            // Any failure while saving becomes a test failure that carries the full stack trace.
            // fail throws, so endHibernate below is not reached in that case.
            fail(ExceptionUtils.getStackTrace(e));
        }

        endHibernate();
    }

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

            List<CachedGateStage> stages = _config.getAllStages();

            // This relies on getAllStages returning stages in configured order, with pre-check
            // first as in getExpectedStageIds. Only this first stage is checked field by field.
            CachedGateStage acheck = stages.get(0);
            // The arguments are positional and several share a type. The named flags above are
            // what tie each value to its parameter, and swapping two booleans would still compile.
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
            // Any exception, including one from basicConfigurationValidation, is reported with its
            // full stack trace rather than as a bare error.
            fail(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * The order here is the order the stages are expected in. testConfiguration takes index 0 of
     * the loaded stages as pre-check, so a stage added ahead of it means changing that lookup too.
     * No appointment stage is listed, which matches the false appointment flag passed for
     * pre-check.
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


}
