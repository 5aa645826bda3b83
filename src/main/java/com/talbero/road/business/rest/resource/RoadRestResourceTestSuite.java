/*
 * Runs integration tests against two road query REST endpoints on a local server and checks the
 * XML they return. setUp builds an inventory test case with test scopes and an admin role, then
 * creates a trucking company, a gate, a truck visit carrying chassis profile "REST" and a
 * transaction, keeping their keys in fields, and then a chassis equipment type and chassis. Each
 * test sends those keys or the chassis number with fixed scope ids as query parameters and the
 * header x-user-id set to admin. It parses the body and asserts the root element name and one
 * child's id attribute.
 */
package com.talbero.road.business.rest.resource;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BaseConfigurationProperties;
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
import java.util.logging.Logger;

import javax.ws.rs.core.MediaType;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class tests the REST API for road chassis profile
 */
public class RoadRestResourceTestSuite extends BaseArgoTestCase {
    public RoadRestResourceTestSuite(final String inS) {
        super(inS);
    }

    @Override
    public void setUp() throws Exception {
        // Truck data is created before chassis data, and each helper opens and closes its own
        // Hibernate session at yard 1111.
        _argoTestCase = new BaseInventoryTestCase("RoadRestResourceWebTestSuite");
        _argoTestCase.initializeTestScopes();
        _argoTestCase.createAndAssignAdminRole();
        createTruckData();
        createChassisData();
    }

    /**
     * This test validates whether chassis profile details are returned as expected
     */
    public void testGetChassisProfile(){

        String theMethodPath = "roadQuery/chassisProfile";
        final Map<String, String> queryParams = new HashMap();
        // _tvGkey and _tranGkey are filled by createTruckData; if either stayed null, toString
        // here would throw before any request is sent.
        queryParams.put("tvGkey", _tvGkey.toString());
        queryParams.put("tranGkey", _tranGkey.toString());
        // The same four fixed scope ids are sent by both tests in this class.
        queryParams.put("operatorId", "OPR1");
        queryParams.put("complexId", "CPX11");
        queryParams.put("facilityId", "FCY111");
        queryParams.put("yardId", "YRD1111");

        String configProperties = "ConfigurationProperties";
        final BaseConfigurationProperties BC = (BaseConfigurationProperties) Roastery.getBean(configProperties);
        // The server must be listening on localhost at the port from the ConfigurationProperties
        // bean, under the apex/rest path.
        String baseUrl = "http://localhost:" + BC.getPort() + "/apex/rest/";
        WebResource webr = RESTUtils.prepareWebResource(baseUrl, theMethodPath);
        // prepareGetData attaches the query map to the resource, so the assertion only checks that
        // the request builder exists, not that the server answered.
        webr = RESTUtils.prepareGetData(webr, queryParams);
        assertNotNull(webr);

        try {
            // Asks for XML and names the caller through the x-user-id header; get(String.class)
            // returns the whole body as text.
            final String response = webr.accept(MediaType.APPLICATION_XML_TYPE).header("x-user-id", "admin").get(String.class);
            assertNotNull("REST response should not be null.", response);
            final Document xmlResponse = XmlUtil.parse(response);
            Element rootElement = xmlResponse.getRootElement();
            assertNotNull("Root element should not be null.", rootElement);
            assertEquals("Root element should be chassisDetails", rootElement.getName(), "chassisDetails");
            Element chassisProfileElement = rootElement.getChild("chassisProfile");
            assertNotNull("chassisProfile element should not be null.", chassisProfileElement);
            // If the id attribute is missing, getAttribute returns null and getValue throws, which
            // the catch below reports as a failure.
            String id = chassisProfileElement.getAttribute("id").getValue();
            assertNotNull("Chassis Profile ID should not be null.", id);
            // "REST" is the chassis profile id that createTruckVisit attaches to the truck visit.
            assertEquals("Chassis Profile ID should be REST", id, "REST");
        } catch (Exception e) {
            // Client, HTTP and parse exceptions become a test failure carrying their message;
            // assertion failures are Errors rather than Exceptions, so they pass through this
            // catch unchanged.
            fail(e.getMessage());
        }
    }

    /**
     * This test validates whether chassis details are returned as expected
     */
    public void testGetChassisDetails() {

        String theMethodPath = "roadQuery/chassisDetails";
        final Map<String, String> queryParams = new HashMap();
        // The chassis number is the one createChassisData registers, so this test depends on that
        // setup step succeeding.
        queryParams.put("chsNbr", TEST_CHS_ID);
        queryParams.put("operatorId", "OPR1");
        queryParams.put("complexId", "CPX11");
        queryParams.put("facilityId", "FCY111");
        queryParams.put("yardId", "YRD1111");

        String configProperties = "ConfigurationProperties";
        final BaseConfigurationProperties BC = (BaseConfigurationProperties) Roastery.getBean(configProperties);
        String baseUrl = "http://localhost:" + BC.getPort() + "/apex/rest/";
        WebResource webr = RESTUtils.prepareWebResource(baseUrl, theMethodPath);
        webr = RESTUtils.prepareGetData(webr, queryParams);
        assertNotNull(webr);

        try {
            final String response = webr.accept(MediaType.APPLICATION_XML_TYPE).header("x-user-id", "admin").get(String.class);
            assertNotNull("REST response should not be null.", response);
            final Document xmlResponse = XmlUtil.parse(response);
            Element rootElement = xmlResponse.getRootElement();
            assertNotNull("Root element should not be null.", rootElement);
            // Both endpoints return chassisDetails as the root; only the child element and its id
            // differ.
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
     * Create truck data for test
     */
    private void createTruckData() {
        // Everything saved from here until endHibernate is done inside one session opened at yard
        // 1111.
        startHibernateAtYard1111();
        // Create Trucking Company
        TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("AKTR");
        RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        //Create Gate
        Gate gate = rtm.findOrCreateGateWithDefaultStages("MG", "LpcMainGateConfiguration.xml");
        //Create Start and End date
        Calendar startDate = Calendar.getInstance();
        startDate.add(Calendar.HOUR, -2);
        Calendar endTime = Calendar.getInstance();
        //Create Truck Visit
        TruckVisitDetails tvdtls = this.createTruckVisit(trkc, gate, "REST", "office");
        // A null visit leaves the key null, which makes testGetChassisProfile fail when it builds
        // its query.
        _tvGkey =  tvdtls != null ? tvdtls.getCvdGkey() : null;
        //Create Tran
        TruckTransaction tran = this.createTran( tvdtls, gate, "office", "callup");
        _tranGkey = tran != null ? tran.getTranGkey() : null;

        endHibernate();
    }

    /**
     * Create chassis data for test
     */
    private void createChassisData() {
        // The equipment type must be saved before the chassis, because the chassis is created by
        // naming the type id "CH40".
        startHibernateAtYard1111();

        try {
            // The type is marked as a chassis class in ISO group CH, fitting 20 and with basic
            // length 20.
            EquipType chsEqType = EquipType.findOrCreateEquipType("CH40");
            chsEqType.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
            chsEqType.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
            chsEqType.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.CH);
            chsEqType.setFieldValue(ArgoRefField.EQTYP_BASIC_LENGTH, EquipBasicLengthEnum.BASIC20);
            HibernateApi.getInstance().save(chsEqType);
            // Creates or finds chassis RESTCHS1 of type CH40, tagged as test data; a BizViolation
            // from this block is caught and setup continues.
            Chassis.findOrCreateChassis(TEST_CHS_ID, "CH40", DataSourceEnum.TESTING);
        } catch (BizViolation bv) {

        }
         
        endHibernate();
    }

    /**
     * Create transaction
     *
     * @param inTv
     * @param inGate
     * @param inStageId
     * @param inNextStageId
     * @return
     */
    private TruckTransaction createTran(TruckVisitDetails inTv, Gate inGate, String inStageId, String inNextStageId) {
        // Facility, complex and operator are read from the thread context, so this must be called
        // while a session like the one createTruckData opens is active.
        LOGGER.info("*****  Create Transaction ");
        //Creating Transaction
        TruckTransaction tran = new TruckTransaction();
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
     * Create truck visit
     *
     * @param inTrkc
     * @param inTruckLicenseNbr
     * @param inNextStageId
     * @return
     */
    private TruckVisitDetails createTruckVisit(TruckingCompany inTrkc, Gate inGate, String inTruckLicenseNbr, String inNextStageId) {

        LOGGER.info("*****  Create Truck Visit");
        //Create Chassis Profile
        ChassisProfile chassisProfile = ChassisProfile.findOrCreate("REST", 2, 2, 2, 1, null);
        List<TruckVisitDetails> tvList = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_LICENSE_NBR,
                inTruckLicenseNbr, TruckVisitStatusGroupEnum.IN_PROGRESS);
        // Takes the first in-progress visit with this license number if one exists, otherwise
        // creates a new one at the given gate for the trucking company.
        TruckVisitDetails tv = tvList != null && tvList.size() > 0 ? tvList.get(0) : TruckVisitDetails.create(inGate, inTrkc, inTruckLicenseNbr);
        tv.setTvdtlsNextStageId(inNextStageId);
        tv.setTvdtlsChassisProfile(chassisProfile);
        // A fresh stats record is built on every call, and the set assigned below replaces
        // whatever stats a reused visit had.
        TruckVisitStats tvStats = TruckVisitStats.createTruckVisitStats(tv);
        TruckVisitStage tvStage = tvStats.findOrCreateStageById(inNextStageId);
        // The stage is saved first, then the stats and finally the visit that references them.
        HibernateApi.getInstance().save(tvStage);
        Set<TruckVisitStats> tvStatsSet = new HashSet();
        tvStatsSet.add(tvStats);
        tv.setTvdtlsStats(tvStatsSet);
        HibernateApi.getInstance().save(tvStats);
        HibernateApi.getInstance().save(tv);
        return tv;
    }

    /**
     * Builds a JUnit 3 suite from every public test method of this class; main runs it with the
     * text runner.
     */
    public static Test suite() {
        return (new TestSuite(RoadRestResourceTestSuite.class));
    }

    public static void main(String[] args) {
        TestRunner.run(suite());
    }

    /**
     * Gives setUp a concrete test case over AbstractInventoryTestCase so its scope and admin-role
     * helpers can be called.
     */
    private static class BaseInventoryTestCase extends AbstractInventoryTestCase {
        public BaseInventoryTestCase(final String inS) {
            super(inS);
        }
    }

    private static final Logger LOGGER = Logger.getLogger(RoadRestResourceTestSuite.class.getName());
    protected BaseInventoryTestCase _argoTestCase;
    private static final String REST_BEAN_PACKAGE = "com.talbero.road.rest.beans";
    /**
     * Chassis number shared by createChassisData and testGetChassisDetails.
     */
    private final String TEST_CHS_ID = "RESTCHS1";
    private Long _tvGkey;
    private Long _tranGkey;
}
