/*
 * Exercises two road query REST endpoints through an embedded REST tester, using truck and chassis
 * records that setUp persists before each test. setUp builds the tester for the road resources
 * package, then creates a truck visit with a linked chassis profile and transaction, and a chassis
 * of a configured chassis equipment type, each inside its own Hibernate session. The generated
 * visit and transaction keys are kept in fields and sent as query parameters. Each test parses the
 * XML reply with JDOM and checks the root element and the id attribute of one child element.
 */
package com.talbero.road.business.rest.resource;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.test.RestTester;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.rest.RESTUtils;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusGroupEnum;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckVisitStage;
import com.talbero.road.business.model.TruckVisitStats;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.sun.jersey.api.client.WebResource;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.core.MediaType;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

public class RoadRestResourceSaTestSuite extends AbstractInventoryTestCase {

    public RoadRestResourceSaTestSuite(String inS) {
        super(inS);
    }

    @Override
    public void setUp() throws Exception {
        super.setUp();
        // The tester is built for ROAD_REST_PACKAGE so it serves the resources in that package; it
        // must be set up before any test calls resource().
        _tester = new RestTester(new String[]{ROAD_REST_PACKAGE});
        _tester.setUp();
        // Scopes and the admin role are set up before any data is created, and the requests later
        // run as user admin; the truck data must exist before the tests read _tvGkey and
        // _tranGkey.
        initializeTestScopes();
        createAndAssignAdminRole();
        createTruckData();
        createChassisData();
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
        _tester.tearDown();
    }

    /**
     * Requests the chassis profile for the visit and transaction created in setUp and expects a
     * chassisDetails root whose chassisProfile child has id REST, the id given to
     * ChassisProfile.findOrCreate in createTruckVisit.
     */
    public void testGetChassisProfile() {

        String theMethodPath = "roadQuery/chassisProfile";

        Map<String,String> queryParams = new HashMap<String, String>();
        // Both keys are set by createTruckData, and toString() here needs them to be non-null.
        queryParams.put("tvGkey", _tvGkey.toString());
        queryParams.put("tranGkey", _tranGkey.toString());
        // These scope ids name the operator, complex, facility and yard that the request runs
        // under.
        queryParams.put("operatorId", "OPR1");
        queryParams.put("complexId", "CPX11");
        queryParams.put("facilityId", "FCY111");
        queryParams.put("yardId", "YRD1111");

        WebResource webr = _tester.resource().path(theMethodPath);
        // The returned WebResource replaces webr, so the accept, header and get calls below use
        // the one that carries the parameters.
        webr = RESTUtils.prepareGetData(webr, queryParams);
        assertNotNull(webr);

        try {

            // Get response from request
            String response = webr.accept(MediaType.APPLICATION_XML_TYPE).header("x-user-id", "admin").get(String.class);
            assertNotNull("REST response should not be null.", response);

            // Load xml into JDOM
            Document xmlResponse = XmlUtil.parse(response);
            Element rootElement = xmlResponse.getRootElement();
            assertNotNull("Root element should not be null.", rootElement);
            assertEquals("Root element should be chassisDetails", rootElement.getName(), "chassisDetails");

            Element chassisProfileElement = rootElement.getChild("chassisProfile");
            assertNotNull("chassisProfile element should not be null.", chassisProfileElement);

            // JDOM's getAttribute returns null when id is absent, so a missing attribute surfaces
            // as an exception caught below rather than as this assertion.
            String id = chassisProfileElement.getAttribute("id").getValue();
            assertNotNull("Chassis Profile ID should not be null.", id);
            assertEquals("Chassis Profile ID should be REST", id, "REST");

        } catch (Exception e) {
            // Any exception, including Jersey's error for a non-success HTTP status and XML parse
            // failures, becomes a test failure carrying its message.
            fail(e.getMessage());
        }
    }


    /**
     * Looks up the chassis by number TEST_CHS_ID, created in createChassisData, and expects the
     * same chassisDetails root with a chassis child whose id equals that number.
     */
    public void testGetChassisDetails() {

        String theMethodPath = "roadQuery/chassisDetails";

        Map<String,String> queryParams = new HashMap<String, String>();
        queryParams.put("chsNbr", TEST_CHS_ID);
        queryParams.put("operatorId", "OPR1");
        queryParams.put("complexId", "CPX11");
        queryParams.put("facilityId", "FCY111");
        queryParams.put("yardId", "YRD1111");

        WebResource webr = _tester.resource().path(theMethodPath);
        webr = RESTUtils.prepareGetData(webr, queryParams);
        assertNotNull(webr);

        try {

            // Get response from request
            String response = webr.accept(MediaType.APPLICATION_XML_TYPE).header("x-user-id", "admin").get(String.class);
            assertNotNull("REST response should not be null.", response);

            // Load xml into JDOM
            Document xmlResponse = XmlUtil.parse(response);
            Element rootElement = xmlResponse.getRootElement();
            assertNotNull("Root element should not be null.", rootElement);
            assertEquals("Root element should be chassisDetails", rootElement.getName(), "chassisDetails");

            Element chassisElement = rootElement.getChild("chassis");
            assertNotNull("chassis element should not be null.", chassisElement);

            String id = chassisElement.getAttribute("id").getValue();
            assertNotNull("Chassis ID should not be null.", id);
            assertEquals("Chassis ID should be REST", id, TEST_CHS_ID);

        } catch (Exception e) {
            fail(e.getMessage());
        }
    }


    /**
     * Persists a trucking company, gate MG, a truck visit and one transaction inside a session
     * opened by startHibernateAtYard1111 and closed by endHibernate, then keeps the visit and
     * transaction keys for the tests.
     */
    private void createTruckData() {
        startHibernateAtYard1111();

        TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("AKTR");

        RoadTestDataManager rtm = RoadTestDataManager.getInstance();

        // Gate MG is found or created with default stages from the named configuration file and is
        // passed to both the visit and transaction builders.
        Gate gate = rtm.findOrCreateGateWithDefaultStages("MG", "LpcMainGateConfiguration.xml");
        Calendar startDate = Calendar.getInstance();
        startDate.add(Calendar.HOUR, -2);
        Calendar endDate = Calendar.getInstance();

        //Create Truck Visit
        TruckVisitDetails tvdtls = createTruckVisit(trkc, gate, "REST", "office");
        // The ternary leaves the key null when no visit was returned.
        _tvGkey = tvdtls != null ? tvdtls.getCvdGkey() : null;

        //Create Transaction
        TruckTransaction tran = createTran(tvdtls, gate, "office", "callup");
        _tranGkey = tran != null ? tran.getTranGkey() : null;

        endHibernate();
    }

    /**
     * Configures equipment type CH40 as a CHASSIS-class, 20-foot, CH ISO group type and saves it
     * before creating chassis TEST_CHS_ID of that type.
     */
    private void createChassisData() {
        startHibernateAtYard1111();

        try {
            EquipType chsEqType = EquipType.findOrCreateEquipType("CH40");
            chsEqType.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
            chsEqType.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
            chsEqType.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.CH);
            chsEqType.setFieldValue(ArgoRefField.EQTYP_BASIC_LENGTH, EquipBasicLengthEnum.BASIC20);
            HibernateApi.getInstance().save(chsEqType);
            Chassis.findOrCreateChassis(TEST_CHS_ID, "CH40", DataSourceEnum.TESTING);
        } catch (BizViolation bv) {
            // fail throws, so a business violation from either call also skips endHibernate below.
            fail(bv.getMessage());
        }
        endHibernate();
    }


    /**
     * Builds a transaction of sub-type RM with status OK on the given visit, copies facility,
     * complex and operator from the current thread's context, and saves it.
     */
    private TruckTransaction createTran(TruckVisitDetails inTv, Gate inGate, String inStageId, String inNextStageId) {
        LOGGER.info("*****  Create Transaction ");
        final TruckTransaction tran = new TruckTransaction();
        tran.setTranTruckVisit(inTv);
        tran.setTranSubType(TranSubTypeEnum.RM);
        tran.setTranStageId(inStageId);
        tran.setTranNextStageId(inNextStageId);
        tran.setTranStatus(TranStatusEnum.OK);
        tran.setTranFacility(ContextHelper.getThreadFacility());
        tran.setTranComplex(ContextHelper.getThreadComplex());
        tran.setTranOperator(ContextHelper.getThreadOperator());
        HibernateApi.getInstance().save(tran);
        return tran;
    }


    /**
     * Reuses the first in-progress visit with the given license number if one exists, otherwise
     * creates one at the gate for the trucking company, so repeated setUp runs share a visit
     * rather than adding another.
     */
    private TruckVisitDetails createTruckVisit(TruckingCompany inTrkc, Gate inGate, String inTruckLicenseNbr, String inNextStageId) {
        LOGGER.info("*****  Create Truck Visit");
        // Testing for profile id REST is what lets testGetChassisProfile expect that id back.
        final ChassisProfile chassisProfile = ChassisProfile.findOrCreate("REST", 2, 2, 2, 1, null);

        List<TruckVisitDetails> tvList = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_LICENSE_NBR, inTruckLicenseNbr, TruckVisitStatusGroupEnum.IN_PROGRESS);

        final TruckVisitDetails tv = tvList != null && !tvList.isEmpty() ? tvList.get(0) : TruckVisitDetails.create(inGate, inTrkc, inTruckLicenseNbr);
        tv.setTvdtlsNextStageId(inNextStageId);
        tv.setTvdtlsChassisProfile(chassisProfile);
        // A new stats record is created on every call, even for a reused visit; its stage for
        // inNextStageId at this gate is found or created and saved first.
        TruckVisitStats tvStats = TruckVisitStats.createTruckVisitStats(tv);
        TruckVisitStage tvStage = tvStats.findOrCreateStageById(inGate, inNextStageId);
        HibernateApi.getInstance().save(tvStage);

        Set<TruckVisitStats> tvStatsSet = new HashSet();
        tvStatsSet.add(tvStats);

        // The visit's stats set is replaced by a set holding only the new stats, then the stats
        // and the visit are saved in that order.
        tv.setTvdtlsStats(tvStatsSet);
        HibernateApi.getInstance().save(tvStats);
        HibernateApi.getInstance().save(tv);
        return tv;
    }

    /**
     * suite and main let the class run under the JUnit 3 text runner.
     */
    public static Test suite() {
        return new TestSuite(RoadRestResourceSaTestSuite.class);
    }

    public static void main(String[] inArgs) {
        TestRunner.run(suite());
    }

    private static final Logger LOGGER = Logger.getLogger(RoadRestResourceSaTestSuite.class);
    private static final String REST_BEAN_PACKAGE = "com.talbero.road.rest.beans";
    private static final String ROAD_REST_PACKAGE = "com.talbero.road.rest.resources";
    /**
     * Chassis number created in createChassisData and queried in testGetChassisDetails.
     */
    private static final String TEST_CHS_ID = "RESTCHS1";
    private RestTester _tester;

    /**
     * Keys of the visit and transaction from createTruckData, sent as the tvGkey and tranGkey
     * query parameters.
     */
    private Long _tvGkey;
    private Long _tranGkey;
}
