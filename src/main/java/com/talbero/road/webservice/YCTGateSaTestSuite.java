/*
 * Drives a truck gate web service through end-to-end scenarios at a terminal with a pregate, a
 * main gate and an import gate, checking truck visits, transactions, lane scans, images and unit
 * states. createGate builds the three gates, their lanes and ticket document types, and stores the
 * gate and lane gkeys in fields. setUp then gives each import lane a printer and splits yard
 * blocks between the import and main gate yards by block-id pattern. Most tests take a numeric
 * key, clear leftover transactions and units for it, send request messages chosen by that key and
 * a step label, and clear again in finally. Database work runs in
 * startHibernateWithUser/endHibernate pairs, and entities are mostly reloaded by gkey in each new
 * session.
 */
package com.talbero.road.webservice;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.Lane;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.N4EntityScoper;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.argo.util.PrintUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.PrinterDriverEnum;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.PickupAssignmentEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.lanes.LaneScanUtil;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.GateLanePrinter;
import com.talbero.road.business.model.GateYard;
import com.talbero.road.business.model.GateYardBlock;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.ScanChassis;
import com.talbero.road.business.model.ScanContainer;
import com.talbero.road.business.model.ScanSet;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckVisitImage;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.reference.Printer;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.vessel.business.atoms.StowageSchemeEnum;
import com.talbero.vessel.business.atoms.VesselTypeEnum;
import com.talbero.vessel.business.operation.Vessel;
import com.talbero.vessel.business.operation.VesselClass;
import com.talbero.vessel.business.schedule.VesselVisitDetails;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.Nullable;

/**
 * suite() builds a JUnit 3 TestSuite from this class, which collects each public no-argument void
 * method whose name starts with test. The two manualtest methods are therefore never run by
 * suite() or main and have to be called by hand.
 */
@SuppressWarnings("deprecation")
public class YCTGateSaTestSuite extends BaseGateWebservice2TestCase {

	/**
	 * JUnit 3 hands in the name of the test method to run, and it is passed to the base class
	 * unchanged.
	 */
	public YCTGateSaTestSuite(final String inS) {
		super(inS);
	}

    public static Test suite() {
        return new TestSuite(YCTGateSaTestSuite.class);
    }

    /**
     * Runs the whole suite with JUnit's text runner, which prints progress and failures to
     * standard output.
     */
    public static void main(String[] inArgs) {
        TestRunner.run(suite());
    }

    /**
     * Builds the shared fixtures before every test. It reads the lane and gate gkeys that
     * createGate stores in fields, so those fields must already be set; a null gkey would go
     * straight into loadLaneByPrimaryKey and findGateYard. The work is split over several sessions
     * in a fixed order: clear lane printers, create and link printers, find or create the two gate
     * yards, and only then add yard blocks.
     */
    protected void setUp() throws Exception {
        // Start with a user set to our test Yard and admin role
        setUp(getAdminUserContextAtYrd1131());

        // Start a transaction so we can get our work done below
        startHibernateWithUser(getUserContext());

        // Get rid of any lane printers that might linger from a prior test case
        clearLanePrinters(_importIn01Gkey);
        clearLanePrinters(_importIn02Gkey);
        clearLanePrinters(_importIn03Gkey);
        clearLanePrinters(_importOut01Gkey);
        clearLanePrinters(_importOut02Gkey);

        // End and restart so the clearLanePrinters will have been flushed
        endHibernate();
        // The restarted session sees the emptied printer sets, so the links created below are not
        // added beside links left by an earlier test.
        startHibernateWithUser(getUserContext());

        // Create printer entities and assign each to a lane
        Printer ptrImpIn01 = Printer.findOrCreatePrinter("IMPIN01");
        // Location, host address and driver are set on every run, not only when the printer is
        // created, so a printer that already exists by this name is brought back to the same
        // settings. Each printer gets its own file URL as host address.
        ptrImpIn01.setHwLocation("yct");
        ptrImpIn01.setHwHostAddress("file://yct-impin01.prt");
        ptrImpIn01.setPrtrDriver(PrinterDriverEnum.POSTSCRIPT);

        Printer ptrImpIn02 = Printer.findOrCreatePrinter("IMPIN02");
        ptrImpIn02.setHwLocation("yct");
        ptrImpIn02.setHwHostAddress("file://yct-impin02.prt");
        ptrImpIn02.setPrtrDriver(PrinterDriverEnum.POSTSCRIPT);

        Printer ptrImpIn03 = Printer.findOrCreatePrinter("IMPIN03");
        ptrImpIn03.setHwLocation("yct");
        ptrImpIn03.setHwHostAddress("file://yct-impin03.prt");
        ptrImpIn03.setPrtrDriver(PrinterDriverEnum.POSTSCRIPT);

        Printer ptrImpOut01 = Printer.findOrCreatePrinter("IMPOUT01");
        ptrImpOut01.setHwLocation("yct");
        ptrImpOut01.setHwHostAddress("file://yct-impout01.prt");
        ptrImpOut01.setPrtrDriver(PrinterDriverEnum.POSTSCRIPT);

        Printer ptrImpOut02 = Printer.findOrCreatePrinter("IMPOUT02");
        ptrImpOut02.setHwLocation("yct");
        ptrImpOut02.setHwHostAddress("file://yct-impout02.prt");
        ptrImpOut02.setPrtrDriver(PrinterDriverEnum.POSTSCRIPT);

        // Lanes are loaded again by the gkeys captured in createGate, because the lane objects
        // from that method belong to an earlier session. Each lane is then paired with the printer
        // of the matching name, IMP_IN-01 with IMPIN01 through IMP_OUT-02 with IMPOUT02.
        GateLane laneImportIn01 = GateLane.loadLaneByPrimaryKey(_importIn01Gkey);
        GateLane laneImportIn02 = GateLane.loadLaneByPrimaryKey(_importIn02Gkey);
        GateLane laneImportIn03 = GateLane.loadLaneByPrimaryKey(_importIn03Gkey);
        GateLane laneImportOut01 = GateLane.loadLaneByPrimaryKey(_importOut01Gkey);
        GateLane laneImportOut02 = GateLane.loadLaneByPrimaryKey(_importOut02Gkey);

        GateLanePrinter.createGateLanePrinter(laneImportIn01, ptrImpIn01, null);
        GateLanePrinter.createGateLanePrinter(laneImportIn02, ptrImpIn02, null);
        GateLanePrinter.createGateLanePrinter(laneImportIn03, ptrImpIn03, null);
        GateLanePrinter.createGateLanePrinter(laneImportOut01, ptrImpOut01, null);
        GateLanePrinter.createGateLanePrinter(laneImportOut02, ptrImpOut02, null);

        // Makes sure a work queue exists in the thread yard before any scenario runs; the returned
        // queue is not kept.
        WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYard().getYrdGkey(),1L);
        endHibernate();
        // The gate yard gkeys outlive the sessions that find or create them, so the last session
        // of setUp can load each GateYard again to attach blocks.
        Long yctImportYardGkey = null;
        // Create or refresh GateYard entity, assign to the thread yard
        startHibernateWithUser(getUserContext());
        Yard yrd = ContextHelper.getThreadYard();
        // A gate yard links the import gate to the thread yard. If one already exists, its blocks
        // are deleted so the patterns added at the end are not duplicated across runs; otherwise a
        // new one is created for the gate loaded by _gateYctImportGkey. Both branches leave
        // yctImportYardGkey set.
        GateYard yctImportYard = GateYard.findGateYard(yrd.getYrdGkey(), _gateYctImportGkey);
        if (yctImportYard != null) {
            yctImportYardGkey = yctImportYard.getGateyardGkey();
            clearYardBlocks(yctImportYardGkey);
        } else {
            yctImportYard = GateYard.createGateYard(Gate.findGateByGkey(_gateYctImportGkey), yrd);
            yctImportYardGkey = yctImportYard.getGateyardGkey();
        }
        endHibernate();

        Long yctMainYardGkey = null;
        // Create or refresh GateYard entity, assign to the thread yard
        startHibernateWithUser(getUserContext());
        Yard yrd1 = ContextHelper.getThreadYard();
        // The same find, clear or create step for the main gate, in its own session after the
        // import gate yard's session has ended.
        GateYard yctMainYard = GateYard.findGateYard(yrd1.getYrdGkey(), _gateYctMainGkey);
        if (yctMainYard != null) {
            yctMainYardGkey = yctMainYard.getGateyardGkey();
            clearYardBlocks(yctMainYardGkey);
        } else {
            yctMainYard = GateYard.createGateYard(Gate.findGateByGkey(_gateYctMainGkey), yrd1);
            yctMainYardGkey = yctMainYard.getGateyardGkey();
        }
        endHibernate();
        startHibernateWithUser(getUserContext());
        // Blocks are created only after both gate yards exist and any old blocks were deleted and
        // flushed. Read as regular expressions, A.* matches block ids starting with an uppercase A
        // and [^Aa].* matches ids whose first character is neither A nor a. So block AC goes to
        // the import gate yard and block 24 to the main one, while an empty id or one starting
        // with a lowercase a matches neither pattern.
        GateYardBlock.createGateYardBlock((GateYard) Roastery.getHibernateApi().load(GateYard.class,yctImportYardGkey), "A.*");
        GateYardBlock.createGateYardBlock((GateYard) Roastery.getHibernateApi().load(GateYard.class, yctMainYardGkey), "[^Aa].*");
        endHibernate();
    }


    /**
     * Deletes every GateYardBlock whose gate-yard field equals the given gkey, one entity at a
     * time, then flushes. setUp calls it only for a gate yard that already existed, never for one
     * it has just created.
     */
    private void clearYardBlocks(Long inGateyrdGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("GateYardBlock")
                .addDqPredicate(PredicateFactory.eq(RoadField.GATEBLK_GATE_YARD, inGateyrdGkey));

        for (GateYardBlock gateyrdblk : (List<GateYardBlock>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq)) {
            Roastery.getHibernateApi().delete(gateyrdblk);
        }
        // Flushing sends the deletes to the database inside this session, before endHibernate and
        // before setUp adds the replacement block patterns in a later session.
        Roastery.getHibernateApi().flush();
    }

    /**
     * Builds an admin UserContext scoped to one yard. Test scopes are initialised first, then a
     * session with the global user is opened for the user and bean lookups. The agwtest user is
     * found or created, so repeated calls reuse the same user. The session is ended before
     * returning, so the caller gets a context with no open session and must start its own.
     */
    public UserContext getAdminUserContextAtYrd1131() {

        // Gotta initialize scopes before we can ask for the user
        initializeTestScopes();

        // start temporary connection if not started
        startHibernateWithGlobalUser();

        // get user
        ArgoUser user = ArgoUser.findOrCreateArgoUser("agwtest", "agwtest", "agw", "test");

        // get UserContext
        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        // Scope coordinates are resolved through the entityScoper bean at the YARD level for the
        // yard returned by getYrd1131, and the context below is created for the admin role at
        // those coordinates.
        N4EntityScoper scoper = (N4EntityScoper) Roastery.getBeanFactory().getBean("entityScoper");
        ScopeCoordinates scopeCoordinates = scoper.getScopeCoordinates(
                ScopeEnum.YARD, getYrd1131().getYrdGkey()
        );
        UserContext userContext = contextProvider.createUserContext(user.getBuserGkey(), "admin", scopeCoordinates);
        endHibernate();
        return userContext;
    }


	/**
	 * Writes two settings through _cp in one session. Both calls pass the thread user context, the
	 * setting, its value, ArgoScope.OPERATOR and getOpr1's gkey, so they are stored at operator
	 * scope rather than for a single yard. endHibernate closes the session once both writes are
	 * done.
	 */
	protected void configSettings() {

        startHibernateWithUser(getUserContext());

        // Set active truck visit setting to 180
        _cp.persistConfigSetting(
                ContextHelper.getThreadUserContext(),
                RoadConfig.ACTIVE_TRUCK_VISIT,
                180,
                ArgoScope.OPERATOR,
                getOpr1().getOprGkey()
        );

        // Turn off auto-cancel of truck visits
        _cp.persistConfigSetting(
                ContextHelper.getThreadUserContext(),
                RoadConfig.AUTO_CANCEL_TRUCK_VISIT,
                false,
                ArgoScope.OPERATOR,
                getOpr1().getOprGkey()
        );

        endHibernate();
    }

    /**
     * Checks that the import gate's configuration, built from the gate records created in
     * createGate, has import-in as its first stage with the expected settings. The configuration
     * is fetched inside a session but its stages are read after endHibernate, so the test relies
     * on CachedGateConfiguration holding its stages without an open session.
     */
    public void testConfigurationImport() {
        startHibernateWithUser(getUserContext());
        Gate gate = Gate.findGateByGkey(_gateYctImportGkey);
        // The flag pair false, true is the same one used wherever this suite fetches a gate
        // configuration.
        CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(gate, false, true);
        endHibernate();

        try {
            // These locals only give names to the positional arguments of validateStage. Each
            // setting has a true and a false variable, so the call shows which value is meant in
            // each position.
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

            List<CachedGateStage> stages = config.getAllStages();
            // Only index 0 is checked. The first stage in configuration order must be import-in,
            // with leg in, the value 10, pickup assignment NONE, any stage allowed, an empty
            // string argument and every other flag false.
            CachedGateStage importIn = stages.get(0);
            validateStage(importIn,"import-in", autoStageFalse, "in", 10L, PickupAssignmentEnum.NONE, openBarrierOnTroubleFalse, allowAnyStageTrue, "", appointmentStageFalse, detectMoveCompletionFalse, checkIfAllDoneFalse);


        } catch (Exception e) {
            // A thrown exception becomes a test failure whose message is the full stack trace,
            // instead of being reported as a JUnit error.
            fail(ExceptionUtils.getStackTrace(e));
        }


    }

	// <truck-visit>
    //     <is-internal>true</is-internal>
	public void testInternalTruckAtImportInNoCtrs() {
        // An internal truck arrives with no containers (zero container ids for key 801). A
        // scale-weight scan is recorded before process-truck, and the visit, which must complete
        // in that one call, has to carry 8092.0 as its scale weight when reloaded.
        Long testKey = 801L;
        String testMsg = String.valueOf(testKey);
        // prep and proof environment
        String[] ctrIds = getCtrIds(testKey, 0);
        // Cleanup runs both before the try and in finally, so a run that failed midway cannot
        // leave transactions or units behind that change the result of the next run.
        clearTransactionsAndUnits(testKey, ctrIds);
        try {
            // create truck and trucking co
            startHibernateWithUser(getUserContext());
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            // The true argument is the one every internal-truck test here passes, and the
            // process-truck response is then expected to report is-internal as true.
            Truck truck = findOrCreateTruck(testKey, true);
            endHibernate();
            recordScan(getMessageXml(testKey, "record-scale-weight"));
            // processTruck is given the truck visit status the response must reach; COMPLETE here
            // means the visit ends within this single call.
            Element eProcessTruckResponse = processTruck(getMessageXml(testKey, "process-truck"), TruckVisitStatusEnum.COMPLETE);
            Element eTruckVisit = getTruckVisitElement(eProcessTruckResponse);
            assertAttributeEquals(eTruckVisit, "is-internal", "true");
            Long tvKey = getTvKey(eTruckVisit);
            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvKey);
            // The weight is read in a new session through the tv gkey taken from the response, so
            // the check covers what was persisted and not just the response text.
            assertEquals("scale weight", 8092.0D, tvdtls.getTvdtlsScaleWeight());
            endHibernate();
        } finally {
            // clean up for next test
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     * The trucking company and booking use key 802, while the container ids come from keys 8021
     * and 8022, two ids each. Both id sets are cleared before the test and again in finally.
     */
    public void testScansExpected() {
        Long testKey = 802L;
        String testMsg = String.valueOf(testKey);
        // prep and proof environment
        String[] ctrIds = getCtrIds(8021L, 2);
        clearTransactionsAndUnits(8021L, ctrIds);
        ctrIds = getCtrIds(8022L, 2);
        clearTransactionsAndUnits(8022L, ctrIds);
        try {
            // create trucking co and clear old bookings
            startHibernateWithUser(getUserContext());
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            // Bookings numbered YCT- plus the test key are deleted in their own session before the
            // new booking is created in the next one. This way the creation never meets a booking
            // left by an earlier run. The same step appears in the other booking tests.
            for (Booking bkg : Booking.findBookingsByNbr("YCT-"+testKey)) {
                Roastery.getHibernateApi().delete(bkg);
            }
            endHibernate();

            // now create the booking
            startHibernateWithUser(getUserContext());
            // Booking for equipment type 2200 on the line from getLineId, the same shape as in the
            // other booking tests.
            createBookingForEquipmentType(testKey, "2200", getLineId(testKey));
            endHibernate();

            createTruckVisit(testKey, "create-truck-visit#1");
            createTruckVisit(testKey, "create-truck-visit#2");
            String pregateStage = "pregate";

            // Three pregate transactions are submitted, labelled #1, #2.1 and #2.2, after two
            // truck visits were created. Stage-done at pregate is sent only for #2.
            Long tran1Pk = submitTransaction(getMessageXml(testKey, pregateStage + "#1"));
            Long tran2Pk = submitTransaction(getMessageXml(testKey, pregateStage + "#2.1"));
            Long tran3Pk = submitTransaction(getMessageXml(testKey, pregateStage + "#2.2"));
            stageDoneOK(getMessageXml(testKey, pregateStage + ":stage-done#2"));

            // Build the request element
            String requestScansExpectedImportIn = getMessageXml(testKey, "scans-expected#import-in");
            // The scans-expected request for import-in goes straight through invokeBasicWSOk. The
            // reply must be a gate-response that wraps a request-scans-expected-response.
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, requestScansExpectedImportIn);
            assertEquals("gate-response", eResponse.getName());
            Element eRequestScansExpectedImportInResponse = eResponse.getChild("request-scans-expected-response");
            assertNotNull("<request-scans-expected-response>", eRequestScansExpectedImportInResponse);
            checkScansExpectedResponse(eRequestScansExpectedImportInResponse);

        } finally {
            // clean up for next test
            ctrIds = getCtrIds(8021L, 2);
            clearTransactionsAndUnits(8021L, ctrIds);
            ctrIds = getCtrIds(8022L, 2);
            clearTransactionsAndUnits(8022L, ctrIds);
        }
    }
    /**
     * Requires exactly one scans-expected child, looked up in the response's own namespace, and it
     * must name stage import-in. Zero entries or two entries fail the count check before the stage
     * is looked at.
     */
    private void checkScansExpectedResponse(final Element inEResponse) {
        Namespace ns = inEResponse.getNamespace();
        List<Element> scansExpected = inEResponse.getChildren("scans-expected", ns);
        assertEquals("# of scans expected", 1, scansExpected.size());
        Element eScansExpected = scansExpected.get(0);
        assertAttributeEquals(eScansExpected, "stage-id", "import-in");
    }

    /**
     * Key 803. After pregate, an update-scale-weight message must come back as
     * update-truck-visit-response. The persisted scale weight, read in a new session by the gkey
     * returned when the visit was created, must then be 25139.0.
     */
    public void testScaleWeightUpdate() {
        Long testKey = 803L;
        // prep and proof environment
        String[] ctrIds = getCtrIds(803L, 1);
        clearTransactionsAndUnits(testKey, ctrIds);
        try {

            // create trucking co and clear old bookings
            startHibernateWithUser(getUserContext());
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            for (Booking bkg : Booking.findBookingsByNbr("YCT-"+testKey)) {
                Roastery.getHibernateApi().delete(bkg);
            }
            endHibernate();

            // now create the booking
            startHibernateWithUser(getUserContext());
            createBookingForEquipmentType(testKey, "2200", getLineId(testKey));
            endHibernate();

            Long tvKey = createTruckVisit(testKey, "create-truck-visit");

            String pregateStage = "pregate";

            submitTransaction(getMessageXml(testKey, "submit-transaction@" + pregateStage));

            stageDoneOK(getMessageXml(testKey, "stage-done@" + pregateStage));

            String updateScaleWeight = getMessageXml(testKey, "update-scale-weight");
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, updateScaleWeight);
            assertEquals("gate-response", eResponse.getName());
            Element eUpdateScaleWeightResponse = eResponse.getChild("update-truck-visit-response");
            assertNotNull("<update-truck-visit-response>", eUpdateScaleWeightResponse);
            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvKey);
            assertEquals("scale weight", 25139.0D, tvdtls.getTvdtlsScaleWeight());
            endHibernate();

        } finally {
            // clean up for next test
            clearTransactionsAndUnits(testKey, ctrIds);
        }

    }

    /**
     * Left out of suite() because of its name. Runs a single-container booking visit through
     * pregate and then process-truck at import-in, and expects the processed transaction's mission
     * attribute to be K42H.1. manualtestDirectPrint calls it first to set up the data for a
     * ticket.
     */
    public void manualtestApiN4TicketPrinting() {
        Long testKey = 804L;
        // prep and proof environment
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);
        try {

            // create trucking co and clear old bookings
            startHibernateWithUser(getUserContext());
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            for (Booking bkg : Booking.findBookingsByNbr("YCT-"+testKey)) {
                Roastery.getHibernateApi().delete(bkg);
            }
            endHibernate();

            // now create the booking
            startHibernateWithUser(getUserContext());
            createBookingForEquipmentType(testKey, "2200", getLineId(testKey));
            endHibernate();

            createTruckVisit(testKey, "create-truck-visit");

            // advance to IMPORT-IN gate
            String pregateStage = "pregate";

            submitTransaction(getMessageXml(testKey, "submit-transaction@" + pregateStage));
            stageDoneOK(getMessageXml(testKey, "stage-done@" + pregateStage));

            Element eProcessTruckResponse = processTruck(getMessageXml(testKey, "process-truck@import-in"), TruckVisitStatusEnum.OK);
            // Only the first truck-transaction child of truck-transactions is checked.
            Element eTransaction = eProcessTruckResponse.getChild("truck-transactions").getChild("truck-transaction");
            assertAttributeEquals(eTransaction, "mission", "K42H.1");
            }
        finally {
            // clean up for next test
            clearTransactionsAndUnits(testKey, ctrIds);
        }

    }



    /**
     * Runs the ticket-printing scenario, then sends the raw bytes of yct.prt from the working
     * directory to a PostScript printer share on the local machine, with a null queue name. It
     * needs that file and that share to be present.
     */
    public void manualtestDirectPrint() {
        // Set up the N4 data to print a ticket
        manualtestApiN4TicketPrinting();

        Long testKey = 805L;
        String prtAddress = "\\\\127.0.0.1\\PSPrinter";
        String prtQueueName = null;
        byte[] prtout = readBytesFromFile("yct.prt");

        PrintUtil.print(prtout, prtAddress, prtQueueName, 1);

    }


    /**
     * Key 806. Processing at import-in must end in TROUBLE with action SCAN_FAIL. The test checks
     * both the visit and the lane: the visit's entry lane is IMP_IN-01, and that lane shows
     * FAILURE while still holding this visit. Retrying the auto-gate on the lane with the last
     * argument true must then move the lane to SENT_TO_TROUBLE.
     */
    public void testSentToTroubleLaneTruckStatus(){
        Long testKey = 806L;
        // prep and proof environment
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);
        try {

            String laneIn01Id = "IMP_IN-01";
            // create trucking co and clear old bookings
            startHibernateWithUser(getUserContext());
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            for (Booking bkg : Booking.findBookingsByNbr("YCT-"+testKey)) {
                Roastery.getHibernateApi().delete(bkg);
            }
            endHibernate();

            // now create the booking
            startHibernateWithUser(getUserContext());
            createBookingForEquipmentType(testKey, "2200", getLineId(testKey));
            endHibernate();

            Long tvGkey = createTruckVisit(testKey, "create-truck-visit");

            String pregateStage = "pregate";

            submitTransaction(getMessageXml(testKey, "submit-transaction@" + pregateStage));

            stageDoneOK(getMessageXml(testKey, "stage-done@" + pregateStage));


            Element eProcessTruckResponse = processTruck(getMessageXml(testKey, "process-truck@import-in"), TruckVisitStatusEnum.TROUBLE);
            Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit");
            assertAttributeEquals(eTruckVisit, "action", "SCAN_FAIL");

            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
            assertNotNull("TV Lane is null", tvdtls.getTvdtlsEntryLane());
            assertEquals("Truck Visit Lane", laneIn01Id, tvdtls.getTvdtlsEntryLane().getLaneId());

            GateLane lane = GateLane.findGateLane(laneIn01Id, _gateYctImportGkey);

            // resolveFromCv turns the lane's carrier visit back into truck visit details, so the
            // gkey comparison proves the lane holds this test's truck visit and not another one.
            assertEquals("Lane Status", LaneTruckStatusEnum.FAILURE, lane.getLaneTruckStatus());
            assertNotNull("Lane Truck Visit", lane.getLaneCarrierVisit());
            assertEquals("Lane Truck Visit", tvGkey, TruckVisitDetails.resolveFromCv(lane.getLaneCarrierVisit()).getCvdGkey());
            endHibernate();

            startHibernateWithUser(getUserContext());
            GateLane lane1 = GateLane.findGateLane(laneIn01Id, _gateYctImportGkey);
            // The manager bean and the lane are taken inside a session, but retryAutoGate is
            // called after endHibernate with the user context and the lane gkey. The retry
            // therefore runs outside this test's session.
            RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
            endHibernate();

            List<UserMessage> msgs = new ArrayList<UserMessage>();
            roadMgr.retryAutoGate(getUserContext(), msgs, lane1.getLaneGkey(), true);


            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls1 = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
            assertNotNull("TV Lane is null", tvdtls1.getTvdtlsEntryLane());
            assertEquals("Truck Visit Lane", laneIn01Id, tvdtls1.getTvdtlsEntryLane().getLaneId());

            GateLane lane2 = GateLane.findGateLane(laneIn01Id, _gateYctImportGkey);
            // These are the same checks as before the retry, except for the lane status. FAILURE
            // must have become SENT_TO_TROUBLE, while the entry lane and the lane's truck visit
            // stay the same.
            assertEquals("Lane Status", LaneTruckStatusEnum.SENT_TO_TROUBLE, lane2.getLaneTruckStatus());
            assertNotNull("Lane Truck Visit", lane2.getLaneCarrierVisit());
            assertEquals("Lane Truck Visit", tvGkey, TruckVisitDetails.resolveFromCv(lane2.getLaneCarrierVisit()).getCvdGkey());
            endHibernate();


        } catch (BizViolation bve) {
            failOnException(bve);
        }
        finally {
             clearTransactionsAndUnits(testKey, ctrIds);
        }
    }


    /**
     * Key 807. A clerk submits the pickup at import-in through RoadManager instead of going
     * through the lane. A yard-born import FCL unit is placed at 130A07, the visit passes pregate,
     * and its next stage must then be import-in.
     */
    public void testArrivalForImportPickupManualScreen() throws BizViolation {
        Long testKey = 807L;
        // prep and proof environment
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);
        try {
            String laneIn01Id = "IMP_IN-01";
            startHibernateWithUser(getUserContext());
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            // Make sure we have the container we want to pickup repeatedly
            Container ctr = findOrCreateTestContainer(ctrIds[0], "2200");

            UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
            // Create a yard borne unit
            String slotId = "130A07";
            // The position is built from the slot string and only its slot is passed to
            // createYardBornUnit. The other yard-born units in this suite pass the slot string
            // directly.
            LocPosition pos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "130A07", null, EquipBasicLengthEnum.BASIC20, true);
            UnitFacilityVisit ufv = umgr.createYardBornUnit(
                    ContextHelper.getThreadFacility(),
                    ctr,
                    pos.getPosSlot(),
                    YCTGateSaTestSuite.class.getSimpleName() + ".testArrivalForImportPickup");
            Unit unit = ufv.getUfvUnit();

            // Set category and freight kind explicitly
            unit.updateCategory(UnitCategoryEnum.IMPORT);
            // Category and freight kind are set in the same session that created the unit, before
            // the session ends and the gate steps start.
            unit.updateFreightKind(FreightKindEnum.FCL);

            endHibernate();
            Long tvGkey = createTruckVisit(testKey, "create-truck-visit");
            Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction@pregate"));
            stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));

            startHibernateWithUser(getUserContext());

            Gate gateYctImport  = Gate.findGateByGkey(_gateYctImportGkey);
            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
            assertEquals("Truck Visit Next Stage", "import-in", tvdtls.getTvdtlsNextStageId());
            CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(gateYctImport, false, true);
            CachedGateStage importIn = config.getStage("import-in");
            // The only field change is TRAN_GKEY, set to the gkey returned by the pregate
            // submitTransaction above. The second FieldChanges and the print list stay empty.
            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(RoadField.TRAN_GKEY, tranGkey);
            RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
            TruckTransaction tran = roadMgr.submitTransaction(
                    gateYctImport,
                    importIn,
                    tvdtls,
                    false,
                    changes,
                    new FieldChanges(),
                    new PrintRequestList(),
                    (TruckActionsHolder) null,
                    GateClientTypeEnum.CLERK,
                    null
            );
            // With client type CLERK, the call returns the transaction itself. Its status must be
            // OK and its next stage must be yard, one step past import-in.
            assertEquals("Transaction Status", TranStatusEnum.OK, tran.getTranStatus());
            assertEquals("Transaction Next Stage", "yard", tran.getTranNextStageId());
            endHibernate();
        }  finally {
            // clean up for next test
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     * Key 808. A pickup reaches import-out, but the lane scan reports YCTU80811 where YCTU808.1 is
     * expected. The visit goes to TROUBLE with two severe messages, one for the missing id and one
     * for the unexpected id. Rewriting the first scanned container on IMP_OUT-01 to the expected
     * id and retrying with the last argument false must give no messages and a null action.
     */
    public void testOutgateScanCorrection() throws BizViolation {
        Long testKey = 808L;
        // prep and proof environment
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);
        try {

            // create trucking co
            startHibernateWithUser(getUserContext());
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            // Make sure we have the container we want to pickup repeatedly
            Container ctr = findOrCreateTestContainer(ctrIds[0], "2200");

            UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
            // Create a yard unit
            UnitFacilityVisit ufv = umgr.createYardBornUnit(
					ContextHelper.getThreadFacility(),
					ctr,
                    "130A08",
					YCTGateSaTestSuite.class.getSimpleName() + ".testOutgateScanCorrection");
            Unit unit = ufv.getUfvUnit();
            // Set category and freight kind explicitly
            unit.updateCategory(UnitCategoryEnum.IMPORT);
            unit.updateFreightKind(FreightKindEnum.FCL);

            endHibernate();

            Long tvGkey = createTruckVisit(testKey, "create-truck-visit");
            Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction@pregate"));
            stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));
            processTruck(getMessageXml(testKey, "process-truck@import-in"), TruckVisitStatusEnum.OK);
            stageDoneOK(getMessageXml(testKey, "stage-done@import-in"));
            // Passing tranGkey ties the yard-stage message to the transaction created at pregate.
            // After it, that transaction must be OK with next stage import-out before the truck
            // reaches the out lane.
            submitTransaction(getMessageXml(testKey, "submit-transaction@yard"), tranGkey);
            startHibernateWithUser(getUserContext());
            TruckTransaction tran = TruckTransaction.loadByGkey(tranGkey);
            assertEquals("Transaction Status", TranStatusEnum.OK, tran.getTranStatus());
            assertEquals("Transaction Next Stage ID", "import-out", tran.getTranNextStageId());
            endHibernate();
            Element eProcessTruck = processTruck(getMessageXml(testKey, "process-truck@import-out"), TruckVisitStatusEnum.TROUBLE);
            Element eTruckVisit = eProcessTruck.getChild("truck-visit");
            assertHasMessage(eTruckVisit, RoadPropertyKeys.EXPECTED_EQUIPMENT_NOT_SCANNED, MessageLevel.SEVERE);
            assertHasMessage(eTruckVisit, RoadPropertyKeys.UNEXPECTED_EQUIPMENT_SCANNED, MessageLevel.SEVERE);
            Element eMissingEquipment = getMessageElement(eTruckVisit, RoadPropertyKeys.EXPECTED_EQUIPMENT_NOT_SCANNED, MessageLevel.SEVERE);
            Element eUnexpectedEquipment = getMessageElement(eTruckVisit, RoadPropertyKeys.UNEXPECTED_EQUIPMENT_SCANNED, MessageLevel.SEVERE);
            // Message texts are checked with contains, so each message only has to mention the id
            // somewhere in its text.
            assertTrue("Expected Missing Equipment YCTU808.1", getMessageText(eMissingEquipment).contains("YCTU808.1"));
            assertTrue("Expected Unexpected Equipment YCTU80811", getMessageText(eUnexpectedEquipment).contains("YCTU80811"));

            startHibernateWithUser(getUserContext());
            GateLane importOut01 = GateLane.loadLaneByPrimaryKey(_importOut01Gkey);
            // The scan set is taken from the out lane's current state, and only the first
            // container its iterator returns is rewritten.
            ScanSet scan =  LaneScanUtil.getLaneScanSet(importOut01);

            ((ScanContainer)scan.getScanContainers().iterator().next()).setFieldValue(RoadField.SCANCTR_ID, "YCTU808.1");

            // The session that holds the corrected id ends before the retry. retryAutoGate only
            // receives the user context and the lane gkey, not the entities loaded here.
            endHibernate();
            List<UserMessage> msgs = new ArrayList<UserMessage>();
            String action = ((RoadManager) Roastery.getBean("roadManager")).retryAutoGate(getUserContext(), msgs, importOut01.getLaneGkey(), false);
            // Each collected message key is logged before failing, so the log shows which checks
            // the retry still raised.
            if (!msgs.isEmpty()) {
                for (UserMessage msg : msgs) {
                    LOGGER.error(msg.getMessageKey().getKey());
                }
                fail("Unexpected messages in message collector");
            }
            // A null action from retryAutoGate counts as success; a returned action name is put
            // into the failure message.
            assertNull("Unexpected Failure Action " + action, action);
        } finally {
            // clean up for next test
            clearTransactionsAndUnits(testKey, ctrIds);
        }

    }



    /**
     * Key 809. Builds a vessel visit for line LINE-809, books against it, and sends one truck with
     * a pickup and a dropoff. Stage-done at pregate must route the dropoff to YCT-MAIN and the
     * pickup to YCT-IMPORT, both in the response and on the stored transactions. The truck then
     * passes main-in, main-out and import-in, and after each step the carrier visit phase of the
     * truck visit must still be ARRIVED.
     */
    public void testTransactionGate() throws BizViolation {
        Long testKey = 809L;
        // prep and proof environment
        String[] ctrIds = getCtrIds(testKey, 2);
        clearTransactionsAndUnits(testKey, ctrIds);
        try {

            String lineId = "LINE-" + testKey;
            // create trucking co
            startHibernateWithUser(getUserContext());
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));

            LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
            line.getBzuGkey();

            CarrierItinerary itinerary;
            String itineraryId = "MSITN";
            String serviceId = "MSSRV11";
            String vesselClassId = "MSVSLCL";
            String vesselId1 = "MSNVES43";

            String cvId1 = "MSCV55";


            itinerary = CarrierItinerary.findOrCreateCarrierItinerary(itineraryId, null);
            itinerary.addCarrierCall("OAK", "1", "O", new String[]{"LYT", "LAX"});
            itinerary.addCarrierCall("LYT", "1", "L", new String[]{"LYT", "LAX"});
            itinerary.addCarrierCall("LAX", "1", "A", new String[]{"LYT", "LAX"});
            itinerary.addCarrierCall("KHH", "1", "K", new String[]{"LYT", "LAX"});
            itinerary.addCarrierCall("SIN", "1", "S", new String[]{"LYT", "LAX"});
            itinerary.addCarrierCall("HKG", "1", "H", new String[]{"LYT", "LAX"});

            CarrierService service = CarrierService.findOrCreateCarrierService(serviceId, serviceId, LocTypeEnum.VESSEL, itinerary);
            VesselClass vesselClass = VesselClass.findOrCreateVesselClass(vesselClassId, vesselClassId, VesselTypeEnum.CELL);
            Vessel vessel1 = Vessel.findOrCreateVessel(vesselId1, "MSLYD43", "MSRAD43", vesselId1, vesselClass, line, StowageSchemeEnum.UNKNOWN);
            VesselVisitDetails vvd = VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(), cvId1, vessel1, service, itinerary, "175", "175", "1");

            // The phase is first written directly as ARRIVED and then moved to WORKING through
            // safelyUpdateVisitPhase, so the checked update starts from a known phase whatever an
            // earlier run left. The ETA is set to the current time.
            vvd.getCvdCv().setFieldValue(ArgoField.CV_VISIT_PHASE, CarrierVisitPhaseEnum.ARRIVED);
            vvd.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
            vvd.setFieldValue(ArgoField.CVD_E_T_A, ArgoUtils.timeNow());

            // The carrier visit gkey is kept so the next sessions can load the carrier visit again
            // instead of using the entity from this session.
            Long cvGkey = vvd.getCvdCv().getCvGkey();



            endHibernate();

            startHibernateWithUser(getUserContext());
            CarrierVisit cv = (CarrierVisit) Roastery.getHibernateApi().load(CarrierVisit.class, cvGkey);
            // The booking is created against the carrier visit reloaded in this new session, with
            // the container type and line used elsewhere in the test.
            createBookingForEquipmentType(testKey, "2200",lineId, cv);

            // Make sure we have the container we want to pickup repeatedly
            Container ctr = findOrCreateTestContainer(ctrIds[0], "2200");

            UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
            // Create a yard unit
            UnitFacilityVisit ufv = umgr.createYardBornUnit(
                    ContextHelper.getThreadFacility(),
                    ctr,
                    "130A09",
                    YCTGateSaTestSuite.class.getSimpleName() + ".testOutgateScanCorrection");
            Unit unit = ufv.getUfvUnit();
            // Set category and freight kind explicitly
            unit.updateCategory(UnitCategoryEnum.IMPORT);
            unit.updateFreightKind(FreightKindEnum.FCL);

            endHibernate();


            startHibernateWithUser(getUserContext());

            CarrierVisit cv1 = (CarrierVisit) Roastery.getHibernateApi().load(CarrierVisit.class, cvGkey);
            LineOperator line1 = LineOperator.findLineOperatorById(lineId);

            // YCT-809 is the booking number that createBookingForEquipmentType produced for this
            // key. Looking it up by number, line and carrier visit, then comparing cv ids,
            // confirms the booking is tied to the vessel visit built above.
            Booking bkg = Booking.findBookingByUniquenessCriteria("YCT-809", line1, cv1);
            assertEquals("Booking Carrier Visit", cv1.getCvId(), bkg.getEqoVesselVisit().getCvId());

            endHibernate();


            Long tvGkey = createTruckVisit(testKey, "create-truck-visit");
            // The pickup is submitted before the dropoff. checkNextGate finds each transaction by
            // its tran-type, so the order of the elements in the response does not matter.
            Long tranPickupGkey = submitTransaction(getMessageXml(testKey, "submit-pickup@pregate"));
            Long tranDropoffGkey = submitTransaction(getMessageXml(testKey, "submit-dropoff@pregate"));
            Element eStageDoneResponse = stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));
            checkNextGate(eStageDoneResponse.getChild("truck-transactions").getChildren("truck-transaction"), "YCT-MAIN", "YCT-IMPORT");
            startHibernateWithUser(getUserContext());
            // The next gates stored on the transactions are read back by gkey and must match what
            // the stage-done response reported.
            TruckTransaction tranDropoff = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranDropoffGkey);
            assertEquals("Dropoff Gate", "YCT-MAIN", tranDropoff.getNextGate().getGateId());
            TruckTransaction tranPickup = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranPickupGkey);
            assertEquals("Pickup Gate", "YCT-IMPORT", tranPickup.getNextGate().getGateId());
            endHibernate();

            // After each of main-in, main-out and import-in, the visit is reloaded in a new
            // session and its phase is compared by enum key.
            processTruck(getMessageXml(testKey, "process-truck@main-in"), TruckVisitStatusEnum.OK);
            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
            assertEquals("Carrier Visit Phase (main-in)", CarrierVisitPhaseEnum.ARRIVED.getKey(), tvdtls.getCvdCv().getCvVisitPhase().getKey());
            endHibernate();

            processTruck(getMessageXml(testKey, "process-truck@main-out"), TruckVisitStatusEnum.OK);
            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls1 = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
            assertEquals("Carrier Visit Phase (main-out)", CarrierVisitPhaseEnum.ARRIVED.getKey(), tvdtls1.getCvdCv().getCvVisitPhase().getKey());
            endHibernate();

            // The same next-gate routing must still be reported in the import-in response.
            Element eProcessTruckResponse = processTruck(getMessageXml(testKey, "process-truck@import-in"), TruckVisitStatusEnum.OK);
            checkNextGate(eProcessTruckResponse.getChild("truck-transactions").getChildren("truck-transaction"), "YCT-MAIN", "YCT-IMPORT");

            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls2 = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
            assertEquals("Carrier Visit Phase (import-in)", CarrierVisitPhaseEnum.ARRIVED.getKey(), tvdtls2.getCvdCv().getCvVisitPhase().getKey());
            endHibernate();

            } finally {
                // clean up for next test
                clearTransactionsAndUnits(testKey, ctrIds);
            }
        }

        /**
         * Requires exactly two transaction elements and picks out the dropoff and the pickup by
         * their tran-type attribute, DOE and PUI; both must be found. A null expected gate id
         * means the gate-id attribute must be absent, so a caller can also check that no next gate
         * is set.
         */
        private void checkNextGate(List<Element> inTransactionElements, String inExpectedDropoffGateId, String inExpectedPickupGateId) {
            assertEquals("# of transaction elements", 2, inTransactionElements.size());
            Element eDropoff = null;
            Element ePickup = null;
            for (Element eTran : inTransactionElements) {
                if ("DOE".equals(eTran.getAttributeValue("tran-type"))) {
                    eDropoff = eTran;
                } else if ("PUI".equals(eTran.getAttributeValue("tran-type"))) {
                    ePickup = eTran;
                }
            }
            assertNotNull("No DOE transaction element", eDropoff);
            assertNotNull("No PUI transaction element", ePickup);

            if (inExpectedDropoffGateId != null)
                assertEquals("Dropoff next gate id", inExpectedDropoffGateId, eDropoff.getAttributeValue("gate-id"));
            else
                assertNull("Dropoff next gate id was expected to be null", eDropoff.getAttributeValue("gate-id"));

            if (inExpectedPickupGateId != null)
                assertEquals("Pickup next gate id", inExpectedPickupGateId, ePickup.getAttributeValue("gate-id"));
            else
                assertNull("Pickup next gate id was expected to be null", ePickup.getAttributeValue("gate-id"));
        }


    /**
     * Key 810. Two yard-born import units, at 131A01 and 240C10, both start in S40_YARD and get
     * one pickup each at pregate. The visit is then sent to YCT-MAIN with next stage INGATE. Only
     * pickup #2 is carried through main-in and main-out; afterwards its unit must be S70_DEPARTED
     * while the first unit is S50_ECOUT, not departed.
     */
    public void testDepartUnitMultiGate() throws BizViolation {
        Long testKey = 810L;
        // prep and proof environment
        String[] ctrIds = getCtrIds(testKey, 2);
        clearTransactionsAndUnits(testKey, ctrIds);
        try {
            UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
            startHibernateWithUser(getUserContext());
            String trkcId = "TRKC-" + testKey;
            TruckingCompany.findOrCreateTruckingCompany(trkcId);
            // Make sure we have the container we want to pickup repeatedly
            Container ctr1 = findOrCreateTestContainer(ctrIds[0], "2200");
            UnitFacilityVisit ufv1 = umgr.createYardBornUnit(
                    ContextHelper.getThreadFacility(),
                    ctr1,
                    "131A01",
                    YCTGateSaTestSuite.class.getSimpleName() + ".testDepartUnitMultiGate");
            Unit unit1 = ufv1.getUfvUnit();
            unit1.updateCategory(UnitCategoryEnum.IMPORT);
            unit1.updateFreightKind(FreightKindEnum.FCL);
            assertEquals("Unit Transit State", UfvTransitStateEnum.S40_YARD, ufv1.getUfvTransitState());
            // The visit gkeys are kept so both units can be reloaded after the gate steps and
            // their transit states read from the database.
            Long ufv1Gkey = ufv1.getUfvGkey();
            // Make sure we have the container we want to pickup repeatedly
            Container ctr2 = findOrCreateTestContainer(ctrIds[1], "2200");
            UnitFacilityVisit ufv2 = umgr.createYardBornUnit(
                    ContextHelper.getThreadFacility(),
                    ctr2,
                    "240C10",
                    YCTGateSaTestSuite.class.getSimpleName() + ".testDepartUnitMultiGate");
            Unit unit2 = ufv2.getUfvUnit();
            unit2.updateCategory(UnitCategoryEnum.IMPORT);
            unit2.updateFreightKind(FreightKindEnum.FCL);
            assertEquals("Unit Transit State", UfvTransitStateEnum.S40_YARD, ufv2.getUfvTransitState());
            Long ufv2Gkey = ufv2.getUfvGkey();
            endHibernate();
            Long tvGkey = createTruckVisit(testKey, "create-truck-visit");
            // add two pickups
            Long tranPickup1Gkey = submitTransaction(getMessageXml(testKey, "submit-pickup#1@pregate"));
            Long tranPickup2Gkey = submitTransaction(getMessageXml(testKey, "submit-pickup#2@pregate"));
            stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));

            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
            assertEquals("Next Gate Id", "YCT-MAIN", tvdtls.getTvdtlsGate().getGateId());
            assertEquals("Next Stage Id", "INGATE", tvdtls.getTvdtlsNextStageId());
            endHibernate();
            // notify-arrival is sent at main-in through the basic web service call before pickup
            // #2 is submitted at that gate.
            invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "notify-arrival@main-in"));
            submitTransaction(getMessageXml(testKey, "submit-pickup#2@main-in"), tranPickup2Gkey);
            stageDoneOK(getMessageXml(testKey, "stage-done@main-in"));
            submitTransaction(getMessageXml(testKey, "submit-pickup#2@main-out"), tranPickup2Gkey, true);
            stageDoneOK(getMessageXml(testKey, "stage-done@main-out"));

            startHibernateWithUser(getUserContext());
            UnitFacilityVisit ufv21 = (UnitFacilityVisit) Roastery.getHibernateApi().load(UnitFacilityVisit.class, ufv2Gkey);
            assertEquals("Unit Transit State", UfvTransitStateEnum.S70_DEPARTED, ufv21.getUfvTransitState());
            UnitFacilityVisit ufv11 = (UnitFacilityVisit) Roastery.getHibernateApi().load(UnitFacilityVisit.class, ufv1Gkey);
            assertEquals("Unit Transit State", UfvTransitStateEnum.S50_ECOUT, ufv11.getUfvTransitState());
            endHibernate();
        } finally {
                clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     * Key 811. At import-out, the scanned truck license does not match the visit, which gives
     * TROUBLE with a severe truck scan mismatch. Setting the lane scan set's truck license to 811,
     * the same digits as the key, and retrying with false must give no messages and a null action.
     */
    public void testOutgateTruckMismatchCtrMatch() throws BizViolation {
        Long testKey = 811L;

        // prep and proof environment
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);
        // Declared outside the try so the finally block can reload the transaction by it.
        Long tranGkey = null;
        try {

            // create trucking co
            startHibernateWithUser(getUserContext());
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            // Make sure we have the container we want to pickup repeatedly
            Container ctr = findOrCreateTestContainer(ctrIds[0], "2200");

            UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
            // Create a yard unit
            UnitFacilityVisit ufv = umgr.createYardBornUnit(
                    ContextHelper.getThreadFacility(),
                    ctr,
                    "131A03",
                    YCTGateSaTestSuite.class.getSimpleName() + ".testOutgateTruckMismatchCtrMatch");
            Unit unit = ufv.getUfvUnit();
            // Set category and freight kind explicitly
            unit.updateCategory(UnitCategoryEnum.IMPORT);
            unit.updateFreightKind(FreightKindEnum.FCL);

            endHibernate();

            Long tvGkey = createTruckVisit(testKey, "create-truck-visit");
            tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction@pregate"));
            stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));
            processTruck(getMessageXml(testKey, "process-truck@import-in"), TruckVisitStatusEnum.OK);
            stageDoneOK(getMessageXml(testKey, "stage-done@import-in"));
            submitTransaction(getMessageXml(testKey, "submit-transaction@yard"), tranGkey);
            Element eProcessTruck = processTruck(getMessageXml(testKey, "process-truck@import-out"), TruckVisitStatusEnum.TROUBLE);
            Element eTruckVisit = eProcessTruck.getChild("truck-visit");
            assertHasMessage(eTruckVisit, RoadPropertyKeys.GATE__TRUCK_SCAN_MISMATCH, MessageLevel.SEVERE);

            startHibernateWithUser(getUserContext());
            GateLane importOut01 = GateLane.loadLaneByPrimaryKey(_importOut01Gkey);
            ScanSet scans = LaneScanUtil.getLaneScanSet(importOut01);
            String licenseNbr = "811";
            // Only the truck license on the out lane's scan set is changed; the container scan is
            // left as it was.
            scans.setScanTruckLicenseNbr(licenseNbr);

            endHibernate();

            List<UserMessage> msgs = new ArrayList<UserMessage>();
            String action = ((RoadManager) Roastery.getBean("roadManager")).retryAutoGate(getUserContext(), msgs, _importOut01Gkey, false);
            if (!msgs.isEmpty()) {
                for (UserMessage msg : msgs) {
                    LOGGER.error(msg.getMessageKey().getKey());
                }
                fail("Unexpected messages in message collector");
            }
            assertNull("Unexpected Failure Action " + action, action);
        } finally {
            // These checks run in finally, after the try whether or not it succeeded. The
            // transaction is reloaded and refreshed so its state comes from the database and not
            // the session cache. Its truck visit must be COMPLETE with no next stage.
            startHibernateWithUser(getUserContext());
            TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
            Roastery.getHibernateApi().refresh(tran);
            TruckVisitDetails tvdtls = tran.getTranTruckVisit();
            assertNotNull("tranTruckVisit is null", tvdtls);
            assertEquals("Truck visit status is not complete", TruckVisitStatusEnum.COMPLETE, tvdtls.getTvdtlsStatus());
            assertNull("Next Stage of completed truck visit should be null", tvdtls.getTvdtlsNextStageId());
            endHibernate();
            // clean up for next test
            clearTransactionsAndUnits(testKey, ctrIds);
        }

    }


	/**
	 * Records a full scan on lane IMP_IN-02 in one session, corrects only the second container and
	 * chassis in a second session, and reads everything back in a third. Two containers and two
	 * chassis remain afterwards, so the correction overwrote the second entries rather than adding
	 * new ones. The first container, the first chassis and the truck and driver values must be
	 * unchanged.
	 */
	public void testScanCorrections() {
        startHibernateWithUser(getUserContext());

		GateLane lane = GateLane.loadLaneByPrimaryKey(_importIn02Gkey);
        clearScans();
        // The scan set key comes from the lane, and the scan set is attached to the lane before
        // any field is set. The read-back expects the key to be the lane gkey negated; for
        // example, lane gkey 57 gives scan set id -57.
        Long scanSetId = LaneScanUtil.determineScanSetKey(lane);
        ScanSet scan = ScanSet.findOrCreateScanSet(scanSetId);
        lane.setLaneScanSet(scan);

		// Original Scan
			LaneScanUtil.setLaneScanTruckLicenseNbr(lane ,"SCAN1");
        	LaneScanUtil.setLaneScanBatNbr(lane ,"S001");
        	LaneScanUtil.setLaneScanTruckId(lane ,"A6544");
        	LaneScanUtil.setLaneScanDriverLicenseNbr(lane ,"A77651");
        	LaneScanUtil.setLaneScanDriverCardId(lane ,"XH765");
        	LaneScanUtil.setLaneScanCtr1Id(lane ,"SCNU100000");
			LaneScanUtil.setLaneScanCtr2Id(lane ,"SCNU200000");
			LaneScanUtil.setLaneScanCtr1Type(lane ,"2200");
			LaneScanUtil.setLaneScanCtr2Type(lane ,"4200");
			// Through and x-ray flags are passed as the strings TRUE and FALSE and are read back
			// later as Boolean values.
			LaneScanUtil.setLaneScanCtr1IsThrough(lane ,"TRUE");
			LaneScanUtil.setLaneScanCtr2IsThrough(lane ,"FALSE");
			LaneScanUtil.setLaneScanCtr1IsXrayRequired(lane ,"TRUE");
			LaneScanUtil.setLaneScanCtr2IsXrayRequired(lane ,"FALSE");
			LaneScanUtil.setLaneScanChs1Id(lane ,"CHS1");
			LaneScanUtil.setLaneScanChs2Id(lane ,"CHS2");
        endHibernate();
		startHibernateWithUser(getUserContext());
		// A new session with a freshly loaded lane means the correction goes through the stored
		// scan set, not through the objects from the first session.
		GateLane lane1 = GateLane.loadLaneByPrimaryKey(_importIn02Gkey);
		// Scan Correction of the second container and chassis
		LaneScanUtil.setLaneScanCtr2Id(lane1 ,"SCNU220000");
		LaneScanUtil.setLaneScanCtr2Type(lane1 ,"22P1");
		LaneScanUtil.setLaneScanCtr2IsThrough(lane1 ,"TRUE");
		LaneScanUtil.setLaneScanCtr2IsXrayRequired(lane1 ,"TRUE");
		LaneScanUtil.setLaneScanChs2Id(lane1 ,"CHS22");
		endHibernate();
		startHibernateWithUser(getUserContext());
		GateLane lane2 = GateLane.loadLaneByPrimaryKey(_importIn02Gkey);

		ScanSet scans =  LaneScanUtil.getLaneScanSet(lane2);
		assertNotNull("ScanSet in Lane is null", scans);
		assertEquals("ScanSetId", Long.valueOf(-lane2.getLaneGkey()), scans.getScanSetId());

        assertNotNull("No scan set found", scans);
        // getScanContainersAsArray and getScanChassisAsArray are expected to keep the scan order:
        // index 0 holds the first container or chassis and index 1 the second.
        assertEquals("# of ctrs", 2, scans.getScanContainers().size());
        assertEquals("# of chs", 2, scans.getScanChassis().size());
        final ScanContainer[] scanCtrs = scans.getScanContainersAsArray();
        ScanChassis[] scanChs = scans.getScanChassisAsArray();

		assertEquals("SCAN1", LaneScanUtil.getLaneScanTruckLicenseNbr(lane2));
		assertEquals("S001", LaneScanUtil.getLaneScanBatNbr(lane2));
		assertEquals("A6544",LaneScanUtil.getLaneScanTruckId(lane2));
        assertEquals("A77651", scans.getScanDriverLicenseNbr());
        assertEquals("XH765", scans.getScanDriverCardId());
        // The stored container ids end with one more digit than the values that were set.
        // SCNU100000 is read back as SCNU1000000, and the corrected SCNU220000 as SCNU2200002.
        assertEquals("SCNU1000000", scanCtrs[0].getScanctrId());
        assertEquals("SCNU2200002", scanCtrs[1].getScanctrId());
        assertEquals("2200", scanCtrs[0].getScanctrTypeId());
        assertEquals("22P1", scanCtrs[1].getScanctrTypeId());
        assertEquals(Boolean.TRUE, scanCtrs[0].getScanctrIsThrough());
        assertEquals(Boolean.TRUE, scanCtrs[0].getScanctrIsXrayRequired());
        assertEquals("CHS1", scanChs[0].getScanchsId());
        assertEquals(Boolean.TRUE, scanCtrs [1].getScanctrIsThrough());
        assertEquals(Boolean.TRUE, scanCtrs[1].getScanctrIsXrayRequired());
        assertEquals("CHS22", scanChs[1].getScanchsId());

		endHibernate();

	}


    /**
     * Key 812. Repeats the clerk submission at import-in from the manual-screen test, then cancels
     * the submitted transaction through the road manager. Submitting, cancelling and the checks
     * all happen in one session, on the same truck visit object.
     */
    public void testCancelTransactionAfterProcessingAtImportIn() throws BizViolation {
        Long testKey = 812L;
        // prep and proof environment
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);
        try {

            // create trucking co
            startHibernateWithUser(getUserContext());
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            Container ctr = findOrCreateTestContainer(ctrIds[0], "2200");
            UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
            // Create a yard unit
            UnitFacilityVisit ufv = umgr.createYardBornUnit(
                                                            ContextHelper.getThreadFacility(),
                                                            ctr,
                                                "131A04",
                                                            YCTGateSaTestSuite.class.getSimpleName() + ".testCancelTransactionAfterProcessingAtImportIn");
            Unit unit = ufv.getUfvUnit();
            unit.updateCategory(UnitCategoryEnum.IMPORT);
            unit.updateFreightKind(FreightKindEnum.FCL);
            endHibernate();
            Long tvGkey = createTruckVisit(testKey, "create-truck-visit");
            Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction@pregate"));
            stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));
            startHibernateWithUser(getUserContext());
            Gate gateYctImport  = Gate.findGateByGkey(_gateYctImportGkey);
            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
            assertEquals("Truck Visit Next Stage", "import-in", tvdtls.getTvdtlsNextStageId());
            CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(gateYctImport, false, true);
            CachedGateStage importIn = config.getStage("import-in");
            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(RoadField.TRAN_GKEY, tranGkey);
            RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
            TruckTransaction tran = roadMgr.submitTransaction(
                    gateYctImport,
                    importIn,
                    tvdtls,
                    false,
                    changes,
                    new FieldChanges(),
                    new PrintRequestList(),
                    (TruckActionsHolder) null,
                    GateClientTypeEnum.CLERK,
                    null
            );
            assertEquals("Transaction Status", TranStatusEnum.OK, tran.getTranStatus());
            assertEquals("Transaction Next Stage", "yard", tran.getTranNextStageId());
            // Submitting at import-in moves the transaction to yard but leaves the visit's next
            // stage at import-in. This gives the baseline the cancel is compared against.
            assertEquals("TruckVisit Next Stage", "import-in", tvdtls.getTvdtlsNextStageId());

            // ACT
            roadMgr.cancelTruckTransaction(tran);

            // VERIFY
            // confirm that the truck visit's next stage id is still import-in
            assertEquals("TruckVisit Next Stage", "import-in", tvdtls.getTvdtlsNextStageId());
            endHibernate();

        }  finally {
            // clean up for next test
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }


    /**
     * An internal truck with a yard shift already underway: a work instruction for its unit has
     * the truck as carry CHE. Processing the truck must complete the visit in one call. The
     * reported transaction must have the instruction's position 131A03 as mission, the put CHE R08
     * as che-id and AC as block-id, and the stored transaction must keep 131A03 as its ticket
     * position.
     */
    public void testInternalTruckAtImportShiftInProgress() throws BizViolation {
        Long testKey = getTestKey(13);
        String testMsg = String.valueOf(testKey);
        // prep and proof environment
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);
        try {

            // create truck and trucking co
            startHibernateWithUser(getUserContext());
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            Truck truck = findOrCreateTruck(testKey, true);
            String truckCheId = truck.getTruckId();
            Container ctr = findOrCreateTestContainer(ctrIds[0], "2200");
            UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
            // Create a yard unit
            UnitFacilityVisit ufv = umgr.createYardBornUnit(
					ContextHelper.getThreadFacility(),
					ctr,
                    "241C03",
					YCTGateSaTestSuite.class.getSimpleName() + ".testInternalTruckAtImportShiftInProgress");
            Unit unit = ufv.getUfvUnit();
            unit.updateCategory(UnitCategoryEnum.IMPORT);
            unit.updateFreightKind(FreightKindEnum.FCL);
            UnitYardVisit uyv = ufv.getUyvForYard(ContextHelper.getThreadYard());
            // ensureWiList is called before getUyvWiList is used below, where the new instruction
            // is added.
            uyv.ensureWiList();
            // create hibernate entity for unit move
            WorkInstruction wi = new WorkInstruction();
            // The instruction is a YardShift in stage CARRY_UNDERWAY for this unit's yard visit,
            // with destination 131A03, and is not on the unit's own slot 241C03. Unlike the
            // unknown-transaction test, it is not saved explicitly; it is only added to the yard
            // visit's list.
            wi.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.YardShift);
            wi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.CARRY_UNDERWAY);
            wi.setFieldValue(MovesField.WI_UYV, uyv);
            wi.setFieldValue(MovesField.WI_FACILITY, ContextHelper.getThreadFacility());
            LocPosition pos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "131A03", null, EquipBasicLengthEnum.BASIC20, false);
            wi.setFieldValue(MovesField.WI_POSITION, pos);
            // Fetch CHE R01, carry CHE the truck's own id and put CHE R08. The gate response later
            // reports R08 as che-id, not the truck.
            wi.updateMvhsFetchCheId("R01");
            wi.updateMvhsCarryCheId(truckCheId);
            wi.updateMvhsPutCheId("R08");
            uyv.getUyvWiList().add(wi);
            endHibernate();

            Element eProcessTruckResponse = processTruck(getMessageXml(testKey, "process-truck"), TruckVisitStatusEnum.COMPLETE);
            Element eTruckVisit = getTruckVisitElement(eProcessTruckResponse);
            assertAttributeEquals(eTruckVisit, "is-internal", "true");
            Element eTransactions = assertHasElement(eProcessTruckResponse, "truck-transactions");
            Element eTransaction = assertHasElement(eTransactions, "truck-transaction");
            assertAttributeEquals(eTransaction, "mission", "131A03");
            assertAttributeEquals(eTransaction, "che-id", "R08");
            assertAttributeEquals(eTransaction, "block-id", "AC");
            // The transaction gkey comes from the response element, so the stored transaction can
            // be reloaded and compared with the attributes just checked.
            Long tranGkey = getTranGkey(eTransaction);
            startHibernateWithUser(getUserContext());
            TruckTransaction tran = TruckTransaction.loadByGkey(tranGkey);
            assertEquals("Mission on transaction", "131A03", tran.getTranCtrTicketPosId());
            endHibernate();

        }  finally {
            // clean up for next test
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }


    /**
     * An internal truck with no containers completes its visit in one process-truck call. The
     * reloaded visit must then hold exactly two images.
     */
    public void testScannedImages() {
        Long testKey = getTestKey(14);
        String testMsg = String.valueOf(testKey);
        // prep and proof environment
        String[] ctrIds = getCtrIds(testKey, 0);
        clearTransactionsAndUnits(testKey, ctrIds);
        try {

            // create truck and trucking co
            startHibernateWithUser(getUserContext());
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            Truck truck = findOrCreateTruck(testKey, true);
            endHibernate();
            Element eProcessTruckResponse = processTruck(getMessageXml(testKey, "process-truck"), TruckVisitStatusEnum.COMPLETE);
            Element eTruckVisit = getTruckVisitElement(eProcessTruckResponse);
            Long tvKey = getTvKey(eTruckVisit);
            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvKey);
            Set<TruckVisitImage> images = tvdtls.getTvdtlsImages();

            assertEquals("# of images", 2, images.size());

            endHibernate();
        } finally {
            // clean up for next test
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }


    /**
     * Image counts grow with the lanes the truck is processed in. After process-truck at
     * import-in, the visit holds 2 images. Then stage-done, the yard submission and process-truck
     * at import-out run, and together they must bring the count to 4.
     */
    public void testImagesIngateAndOutgate() throws BizViolation {
        Long testKey = getTestKey(15);
        String testMsg = String.valueOf(testKey);
        // prep and proof environment
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);
        Long tranGkey = null;
        try {

            // create trucking co
            startHibernateWithUser(getUserContext());
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            Container ctr = findOrCreateTestContainer(ctrIds[0], "2200");
            UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
            // Create a yard unit
            UnitFacilityVisit ufv = umgr.createYardBornUnit(
					ContextHelper.getThreadFacility(),
					ctr,
                    "131A05",
					YCTGateSaTestSuite.class.getSimpleName() + ".testImagesIngateAndOutgate");
            Unit unit = ufv.getUfvUnit();
            unit.updateCategory(UnitCategoryEnum.IMPORT);
            unit.updateFreightKind(FreightKindEnum.FCL);

            endHibernate();

            Long tvGkey = createTruckVisit(testKey, "create-truck-visit");
            tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction@pregate"));
            stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));
            Element eProcessTruckResponse = processTruck(getMessageXml(testKey, "process-truck@import-in"), TruckVisitStatusEnum.OK);
            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
            Set<TruckVisitImage> images = tvdtls.getTvdtlsImages();
            assertEquals("Nbr of Images", 2, images.size());
            endHibernate();
            stageDoneOK(getMessageXml(testKey, "stage-done@import-in"));
            submitTransaction(getMessageXml(testKey, "submit-transaction@yard"), tranGkey);
            Element eProcessTruckResponse1 = processTruck(getMessageXml(testKey, "process-truck@import-out"), TruckVisitStatusEnum.OK);
            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls1 = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
            Set<TruckVisitImage> images1 = tvdtls1.getTvdtlsImages();
            assertEquals("Nbr of Images", 4, images1.size());

            endHibernate();

        } finally {
            // clean up for next test
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }


    /**
     * Same internal truck setup as the shift-in-progress test, but no work instruction is added to
     * the unit's list. Processing must end in TROUBLE, and the transaction must carry the severe
     * no-move-for-truck-container message.
     */
    public void testInternalTruckAtImportNoShiftInProgress() throws BizViolation {
        Long testKey = getTestKey(16);
        String testMsg = String.valueOf(testKey);
        // prep and proof environment
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);
        try {

            // create truck and trucking co
            startHibernateWithUser(getUserContext());
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            Truck truck = findOrCreateTruck(testKey, true);
            String truckCheId = truck.getTruckId();
            Container ctr = findOrCreateTestContainer(ctrIds[0], "2200");
            UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
            // Create a yard unit
            UnitFacilityVisit ufv = umgr.createYardBornUnit(
					ContextHelper.getThreadFacility(),
					ctr,
                    "241C06",
					YCTGateSaTestSuite.class.getSimpleName() + ".testInternalTruckAtImportShiftInProgress");
            Unit unit = ufv.getUfvUnit();
            unit.updateCategory(UnitCategoryEnum.IMPORT);
            unit.updateFreightKind(FreightKindEnum.FCL);
            UnitYardVisit uyv = ufv.getUyvForYard(ContextHelper.getThreadYard());
            uyv.ensureWiList();
            endHibernate();

            Element eProcessTruckResponse = processTruck(getMessageXml(testKey, "process-truck"), TruckVisitStatusEnum.TROUBLE);
            Element eTruckVisit = getTruckVisitElement(eProcessTruckResponse);
            assertAttributeEquals(eTruckVisit, "is-internal", "true");
            Element eTransactions = assertHasElement(eProcessTruckResponse, "truck-transactions");
            Element eTransaction = assertHasElement(eTransactions, "truck-transaction");
            assertHasMessage(eTransaction, RoadPropertyKeys.GATE__NO_MOVE_FOR_TRUCK_CONTAINER, MessageLevel.SEVERE);
        } finally {
            // clean up for next test
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }


    /**
     * The internal truck's visit is created without a pregate transaction, and the transaction is
     * submitted straight at import-in. With an underway yard shift to 131A07 carried by this
     * truck, the returned transaction must name 131A07 as mission, R08 as che-id and AC as
     * block-id, and the stored transaction must keep 131A07.
     */
    public void testInternalTruckUnknownTransactionShiftInProgress() throws BizViolation {
        Long testKey = getTestKey(17);
        String testMsg = String.valueOf(testKey);
        // prep and proof environment
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);
        try {

            // create truck and trucking co
            startHibernateWithUser(getUserContext());
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            Truck truck = findOrCreateTruck(testKey, true);
            String truckCheId = truck.getTruckId();
            Container ctr = findOrCreateTestContainer(ctrIds[0], "2200");
            UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
            // Create a yard unit
            UnitFacilityVisit ufv = umgr.createYardBornUnit(
					ContextHelper.getThreadFacility(),
					ctr,
                    "241C07",
					YCTGateSaTestSuite.class.getSimpleName() + ".testInternalTruckUnknownTransactionShiftInProgress");
            Unit unit = ufv.getUfvUnit();
            unit.updateCategory(UnitCategoryEnum.IMPORT);
            unit.updateFreightKind(FreightKindEnum.FCL);
            UnitYardVisit uyv = ufv.getUyvForYard(ContextHelper.getThreadYard());
            uyv.ensureWiList();
            endHibernate();
            // create hibernate entity for unit move
            startHibernateWithUser(getUserContext());
            WorkInstruction wi = new WorkInstruction();
            wi.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.YardShift);
            wi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.CARRY_UNDERWAY);
            wi.setFieldValue(MovesField.WI_UYV, uyv);
            wi.setFieldValue(MovesField.WI_FACILITY, ContextHelper.getThreadFacility());
            LocPosition pos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "131A07", null, EquipBasicLengthEnum.BASIC20, false);
            wi.setFieldValue(MovesField.WI_POSITION, pos);
            // The instruction is saved explicitly so that its gkey exists; the gkey is read right
            // after save and used to reload the instruction in the next session.
            Roastery.getHibernateApi().save(wi);
            Long wiGkey = wi.getWiGkey();
            wi.updateMvhsFetchCheId("R01");
            wi.updateMvhsCarryCheId(truckCheId);
            wi.updateMvhsPutCheId("R08");
            uyv.getUyvWiList().add(wi);
            endHibernate();

            // Verify move is underway
            startHibernateWithUser(getUserContext());
            // Reloading in a fresh session confirms that move stage, carry CHE and yard visit were
            // persisted before the gate is asked about the truck.
            WorkInstruction wi1 = (WorkInstruction) Roastery.getHibernateApi().load(WorkInstruction.class, wiGkey);
            assertEquals("WI Move Stage", WiMoveStageEnum.CARRY_UNDERWAY, wi1.getWiMoveStage());
            assertEquals("WI Carry CHE ID", truckCheId, wi1.getWiMoveHistory().getMvhsCarryCheId());
            assertEquals("WI Unit", uyv, wi1.getWiUyv());
            endHibernate();

            createTruckVisit(testKey);
            // null is passed where other calls give a transaction gkey, as no pregate transaction
            // exists for this visit.
            Element eTransaction = submitTransaction(getMessageXml(testKey, "submit-transaction@import-in"), null, true);
            assertAttributeEquals(eTransaction, "mission", "131A07");
            assertAttributeEquals(eTransaction, "che-id", "R08");
            assertAttributeEquals(eTransaction, "block-id", "AC");
            Long tranGkey = getTranGkey(eTransaction);
            startHibernateWithUser(getUserContext());
            TruckTransaction tran = TruckTransaction.loadByGkey(tranGkey);
            assertEquals("Mission on transaction", "131A07", tran.getTranCtrTicketPosId());
            endHibernate();

        }  finally {
            // clean up for next test
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }


    /**
     * The same unknown-transaction submission at import-in, but without any work instruction. The
     * response must carry a severe no-move-for-truck message and an actions element whose
     * overall-id, and the id of the action checked under it, are both TROUBLE_LANE.
     */
    public void testInternalTruckUnknownTransactionNoShiftInProgress() throws BizViolation {
        Long testKey = getTestKey(18);
        String testMsg = String.valueOf(testKey);
        // prep and proof environment
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);
        try {
            // create truck and trucking co
            startHibernateWithUser(getUserContext());
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            Truck truck = findOrCreateTruck(testKey, true);
            String truckCheId = truck.getTruckId();
            Container ctr = findOrCreateTestContainer(ctrIds[0], "2200");
            UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
            // Create a yard unit
            UnitFacilityVisit ufv = umgr.createYardBornUnit(
					ContextHelper.getThreadFacility(),
					ctr,
                    "241C08",
					YCTGateSaTestSuite.class.getSimpleName() + ".testInternalTruckUnknownTransactionShiftInProgress");
            Unit unit = ufv.getUfvUnit();
            unit.updateCategory(UnitCategoryEnum.IMPORT);
            unit.updateFreightKind(FreightKindEnum.FCL);
            UnitYardVisit uyv = ufv.getUyvForYard(ContextHelper.getThreadYard());
            uyv.ensureWiList();
            endHibernate();
            createTruckVisit(testKey);
            Element eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction@import-in"), null);
            assertHasMessage(eTransaction, RoadPropertyKeys.GATE__NO_MOVE_FOR_TRUCK, MessageLevel.SEVERE);
            Element eActions = assertHasElement(eTransaction, "actions");
            assertAttributeEquals(eActions, "overall-id", "TROUBLE_LANE");
            Element eAction = assertHasElement(eActions, "action");
            assertAttributeEquals(eAction, "id", "TROUBLE_LANE");

        }  finally {
            // clean up for next test
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     * Three import units, at 131A01, 240C10 and 131A03, get one pickup each. After pregate,
     * pickups #1 and #3 must be routed to YCT-IMPORT and #2 to YCT-MAIN, and the truck visit's
     * gate must be YCT-IMPORT. Pickup #1 is then submitted at import-in and the stage is closed.
     */
    public void testVisitGateTwice() {
        Long testKey = getTestKey(19);
        // prep and proof environment
        String[] ctrIds = getCtrIds(testKey, 3);
        clearTransactionsAndUnits(testKey, ctrIds);
        try {

            UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
            startHibernateWithUser(getUserContext());
            String trkcId = "TRKC-" + testKey;
            TruckingCompany.findOrCreateTruckingCompany(trkcId);
            // Make sure we have the container we want to pickup repeatedly
            Container ctr1 = findOrCreateTestContainer(ctrIds[0], "2200");
            UnitFacilityVisit ufv1 = umgr.createYardBornUnit(
                    ContextHelper.getThreadFacility(),
                    ctr1,
                    "131A01",
                    YCTGateSaTestSuite.class.getSimpleName() + ".testVisitGateTwice");
            Unit unit1 = ufv1.getUfvUnit();
            unit1.updateCategory(UnitCategoryEnum.IMPORT);
            unit1.updateFreightKind(FreightKindEnum.FCL);
            assertEquals("Unit Transit State", UfvTransitStateEnum.S40_YARD, ufv1.getUfvTransitState());
            Long ufv1Gkey = ufv1.getUfvGkey();
            // Make sure we have the container we want to pickup repeatedly
            Container ctr2 = findOrCreateTestContainer(ctrIds[1], "2200");
            UnitFacilityVisit ufv2 = umgr.createYardBornUnit(
                    ContextHelper.getThreadFacility(),
                    ctr2,
                    "240C10",
                    YCTGateSaTestSuite.class.getSimpleName() + ".testVisitGateTwice");
            Unit unit2 = ufv2.getUfvUnit();
            unit2.updateCategory(UnitCategoryEnum.IMPORT);
            unit2.updateFreightKind(FreightKindEnum.FCL);
            assertEquals("Unit Transit State", UfvTransitStateEnum.S40_YARD, ufv2.getUfvTransitState());
            Long ufv2Gkey = ufv2.getUfvGkey();
            // Make sure we have the container we want to pickup repeatedly
            Container ctr3 = findOrCreateTestContainer(ctrIds[2], "2200");
            UnitFacilityVisit ufv3 = umgr.createYardBornUnit(
                    ContextHelper.getThreadFacility(),
                    ctr3,
                    "131A03",
                    YCTGateSaTestSuite.class.getSimpleName() + ".testVisitGateTwice");
            Unit unit3 = ufv3.getUfvUnit();
            unit3.updateCategory(UnitCategoryEnum.IMPORT);
            unit3.updateFreightKind(FreightKindEnum.FCL);
            assertEquals("Unit Transit State", UfvTransitStateEnum.S40_YARD, ufv3.getUfvTransitState());
            Long ufv3Gkey = ufv3.getUfvGkey();
            endHibernate();
            Long tvGkey = createTruckVisit(testKey, "create-truck-visit");
            // add three pickups
            Long tranPickup1Gkey = submitTransaction(getMessageXml(testKey, "submit-pickup#1@pregate"));
            Long tranPickup2Gkey = submitTransaction(getMessageXml(testKey, "submit-pickup#2@pregate"));
            Long tranPickup3Gkey = submitTransaction(getMessageXml(testKey, "submit-pickup#3@pregate"));
            stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));

            startHibernateWithUser(getUserContext());

            TruckTransaction pu1 = TruckTransaction.loadByGkey(tranPickup1Gkey);
            TruckTransaction pu2 = TruckTransaction.loadByGkey(tranPickup2Gkey);
            TruckTransaction pu3 = TruckTransaction.loadByGkey(tranPickup3Gkey);
            assertEquals("Transaction #1 - Next Gate Id", "YCT-IMPORT", pu1.getTranNextGateId());
            assertEquals("Transaction #2 - Next Gate Id", "YCT-MAIN", pu2.getTranNextGateId());
            assertEquals("Transaction #3 - Next Gate Id", "YCT-IMPORT", pu3.getTranNextGateId());
            endHibernate();

            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
            assertEquals("Next Gate Id", "YCT-IMPORT", tvdtls.getTvdtlsGate().getGateId());
            endHibernate();

            // Submit pickup #1 at import-in
            submitTransaction(getMessageXml(testKey, "submit-pickup#1@import-in"), tranPickup1Gkey);
            stageDoneOK(getMessageXml(testKey, "stage-done@import-in"));
        } catch (BizViolation bve) {
            // A BizViolation from any step becomes a test failure through failOnException; the
            // cleanup in finally still runs.
            failOnException(bve);
        } finally {
            // clean up for next test
            clearTransactionsAndUnits(testKey, ctrIds);
        }

    }

    /**
     * Reads a whole file, by a path taken relative to the working directory, into a buffer sized
     * from File.length() cast to int. An IOException is rethrown as a BizFailure, so callers don't
     * declare it. A missing file reports length 0, and opening the stream then throws
     * FileNotFoundException, which is wrapped the same way.
     */
    private static byte[] readBytesFromFile(final String inFilename) {

        File file = new File(inFilename);
        long length = file.length();
        byte[] bytes = new byte[(int) length];
        try {
            InputStream is = new FileInputStream(file);
            is.read(bytes);
            is.close();
            return bytes;
        } catch (IOException ioe) {
            throw BizFailure.wrap(ioe);
        }
    }
	@Nullable
	protected List<String> getExpectedStageIds() {
		return null;
	}

	/**
	 * Builds the shared gate data and stores gate and lane gkeys in fields for setUp and the
	 * tests. Gates are found or created with default stages from named XML files, the import gate
	 * from two files. Five lanes are attached to the import gate, and the ticket document types
	 * all get the same layout. It must run before setUp, which reads the stored gkeys.
	 */
	public void createGate() throws BizViolation {
		RoadTestDataManager rtm = RoadTestDataManager.getInstance();

		// The pregate gate is kept only in a local variable, for its sequence number; only the
		// main and import gates get gkey fields.
		Gate gateYctPregate = rtm.findOrCreateGateWithDefaultStages(YCT_PREGATE_ID, "yct-pregate.xml");
		Gate gateYctImport = rtm.findOrCreateGateWithDefaultStages(YCT_IMPORT_ID, "yct-import.xml", "yct-import-i.xml");
		_gateYctImportGkey = gateYctImport.getGateGkey();

		_gateYctMain = rtm.findOrCreateGateWithDefaultStages(YCT_MAIN_ID, "yct-main.xml");
		_gateYctMainGkey = _gateYctMain.getGateGkey();

		// The sequence values 1, 10 and 20 place pregate before main before import by that number.
		// After pregate, the tests expect dropoffs to go to YCT-MAIN and pickups to YCT-IMPORT.
		gateYctPregate.setFieldValue(RoadField.GATE_TRUCK_FLOW_SEQ_NBR, 1);
		_gateYctMain.setFieldValue(RoadField.GATE_TRUCK_FLOW_SEQ_NBR, 10);
		gateYctImport.setFieldValue(RoadField.GATE_TRUCK_FLOW_SEQ_NBR, 20);

		// IMP_IN-01 to IMP_IN-03 are class IN lanes, and IMP_OUT-01 and IMP_OUT-02 are class OUT.
		// Tests also look lanes up by these ids, such as IMP_IN-01 in the trouble-lane test.
		_importIn01 = GateLane.findOrCreateLane("IMP_IN-01", GateLaneClassEnum.IN, gateYctImport);
        _importIn01Gkey = _importIn01.getLaneGkey();
		GateLane importIn02 = GateLane.findOrCreateLane("IMP_IN-02", GateLaneClassEnum.IN, gateYctImport);
        _importIn02Gkey = importIn02.getLaneGkey();
		_importIn03 = GateLane.findOrCreateLane("IMP_IN-03", GateLaneClassEnum.IN, gateYctImport);
        _importIn03Gkey = _importIn03.getLaneGkey();

		GateLane importOut01 = GateLane.findOrCreateLane("IMP_OUT-01", GateLaneClassEnum.OUT, gateYctImport);
		GateLane importOut02 = GateLane.findOrCreateLane("IMP_OUT-02", GateLaneClassEnum.OUT, gateYctImport);
        _importOut01Gkey = importOut01.getLaneGkey();
        _importOut02Gkey = importOut02.getLaneGkey();

		// Assign a loop detector to the import in lanes
		_importIn01.setLaneHasLoopDetector(true);
		importIn02.setLaneHasLoopDetector(true);
		_importIn03.setLaneHasLoopDetector(true);

        // One layout file is loaded from the classpath and applied to every document type below.
        // TROUBLE is the only type with usage TROUBLE; all the others use ANY.
        String layout = ArgoUtils.loadClasspathFileAsString("PostscriptLabelDefaultLayout.xsl");
        DocumentType docTrbl = DocumentType.findOrCreateDocumentType("TROUBLE", "Trouble Ticket", DocTypeUsageEnum.TROUBLE);
        docTrbl.updateDoctypeLayout(layout);

        DocumentType docDropoff = DocumentType.findOrCreateDocumentType("DROPOFF", "Dropoff Ticket", DocTypeUsageEnum.ANY);
        docDropoff.updateDoctypeLayout(layout);
        DocumentType docPickup = DocumentType.findOrCreateDocumentType("PICKUP", "Pickup Ticket", DocTypeUsageEnum.ANY);
        docPickup.updateDoctypeLayout(layout);

        DocumentType docDropoffI = DocumentType.findOrCreateDocumentType("DROPOFF-I", "Dropoff Ticket Import Yard", DocTypeUsageEnum.ANY);
        docDropoffI.updateDoctypeLayout(layout);
        DocumentType docPickupI = DocumentType.findOrCreateDocumentType("PICKUP-I", "Pickup Ticket Import Yard", DocTypeUsageEnum.ANY);
        docPickupI.updateDoctypeLayout(layout);

        DocumentType docEir = DocumentType.findOrCreateDocumentType("EIR", "EIR", DocTypeUsageEnum.ANY);
        docEir.updateDoctypeLayout(layout);
        DocumentType docEirI = DocumentType.findOrCreateDocumentType("EIR-I", "EIR Import Yard", DocTypeUsageEnum.ANY);
        docEirI.updateDoctypeLayout(layout);

        DocumentType docSmDropoff = DocumentType.findOrCreateDocumentType("SMDROPOFF", "Dropoff Ticket", DocTypeUsageEnum.ANY);
        docSmDropoff.updateDoctypeLayout(layout);
        DocumentType docSmPickup = DocumentType.findOrCreateDocumentType("SMPICKUP", "Pickup Ticket", DocTypeUsageEnum.ANY);
        docSmPickup.updateDoctypeLayout(layout);
        DocumentType docSmEir = DocumentType.findOrCreateDocumentType("SMEIR", "EIR", DocTypeUsageEnum.ANY);
        docSmEir.updateDoctypeLayout(layout);
    }

    /**
     * Empties the printer set of the lane with the given gkey. A null set is replaced by a new
     * empty HashSet, and an existing set is cleared in place, so the lane keeps the same
     * collection object.
     */
    private void clearLanePrinters(final Long inLaneGkey) {
        GateLane lane = (GateLane) Lane.hydrate(inLaneGkey);
        if (lane.getLanePrinters() == null)
            lane.setLanePrinters(new HashSet<>());
        else
            lane.getLanePrinters().clear();
    }

	protected void createAppointmentTimeSlots() {

	}

	protected String getPrefix() {
		return PREFIX;
	}

    private static final String PREFIX = "YCT";
    private static final String IMPORT_IN = "import-in";
    private static final String IMPORT_OUT = "import-out";

    /**
     * Only these two lanes are held as entities, taken from the session in createGate; the others
     * are kept by gkey alone, and setUp and the tests reload lanes by gkey.
     */
    private GateLane _importIn01;
	private GateLane _importIn03;

    /**
     * Lane gkeys set by createGate and read by setUp and by tests that load lanes or their scan
     * sets in new sessions.
     */
    private Long _importIn01Gkey;
    private Long _importIn02Gkey;
    private Long _importIn03Gkey;
    private Long _importOut01Gkey;
    private Long _importOut02Gkey;

	/**
	 * Set by createGate. setUp uses both gkeys to find or create gate yards, and several tests
	 * load the import gate or its configuration by the first.
	 */
	private Long _gateYctImportGkey;
	private Long _gateYctMainGkey;
	private Gate _gateYctMain;

	/**
	 * Gate ids used when the gates are created. YCT-IMPORT and YCT-MAIN are also the next-gate ids
	 * the routing tests expect.
	 */
	private static final String YCT_PREGATE_ID = "YCT-PREGATE";
	private static final String YCT_IMPORT_ID = "YCT-IMPORT";
	private static final String YCT_MAIN_ID = "YCT-MAIN";

    /**
     * Used only to log the message keys left after an auto-gate retry, just before the test fails.
     */
    private static final Logger LOGGER = Logger.getLogger( YCTGateSaTestSuite.class );

}
