/*
 * Tests purging truck drivers through the generic CRUD purge request, and storing and validating
 * driver flex fields. Each test runs in yard 1111 and follows one pattern: open a Hibernate
 * session, create fixtures, end the session, then reopen a session to check them. The purge
 * request is then sent through CrudDelegate with no session open, and the test asserts success or
 * specific error keys. A final session confirms what was or was not removed. The private helpers
 * create drivers, truck visits and gates inside whatever session the caller has open.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.extension.business.Extension;
import com.talbero.extension.business.ExtensionInjection;
import com.talbero.framework.ExtensionPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.appointment.model.AppointmentTestData;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;

import java.io.Serializable;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.log4j.Level;

/**
 * JUnit 3 style test case whose fixtures and sessions come from BaseArgoTestCase; each public void
 * test method runs on its own instance.
 */
public class TruckDriverSaTestSuite extends BaseArgoTestCase {
    /**
     * Constructor which calls the super constructor with inS
     *
     * @param inS The test name
     */
    public TruckDriverSaTestSuite(String inS) {
        // JUnit uses this name to pick which test method an instance runs, so the reflective suite
        // needs this constructor.
        super(inS);
    }

    public static Test suite() {
        // TestSuite(Class) builds one instance per public test method through the String
        // constructor above.
        return new TestSuite(TruckDriverSaTestSuite.class);
    }

    /**
     * @throws Exception All exceptions are passed on.
     * @see TestCase#setUp()
     */
    @Override
    protected void setUp() throws Exception {

        // The base fixture must be ready before a yard session can be opened.
        super.setUp();
        // Hibernate setup
        startHibernateAtYard1111();
        // Gate "MG" must exist because createTruckVisit only looks gates up by id and never
        // creates them; ending the session commits it before any test runs.
        findOrCreateGate("MG");
        endHibernate();

        // Framework logging is quieted to WARN for the test body; tearDown sets it to ERROR
        // afterwards.
        LogUtils.setFrameworkLogLevel(Level.WARN);

    }

    /**
     * @throws Exception All exceptions are passed on.
     * @see TestCase#tearDown()
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();

        LogUtils.setFrameworkLogLevel(Level.ERROR);
    }

    /**
     * Purge driver whiles its truck company driver exists
     */
    public void testPurgeDriverWhileTRKCsExist() {

        // Fixtures are created in their own session and committed by endHibernate, so the later
        // purge request, run outside this session, can see them.
        startHibernateAtYard1111();

        TruckDriver driver1 = findOrCreateTestDriver("Driver001", "Driver001");
        TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("TRKC001");
        TruckCompanyDriver.findOrCreateTruckCompanyDriver(trkc, driver1);
        endHibernate();

        // Verify that we have the truck drivers we created
        startHibernateAtYard1111();
        // The link is read back in a fresh session, which proves it was persisted and not just
        // held in the ended session.
        List<TruckCompanyDriver> truckDrivers = TruckCompanyDriver.findTruckCompanyDriverByDriver(driver1);
        // get(0) throws IndexOutOfBoundsException on an empty list, so an unpersisted link fails
        // here before the null check is reached.
        assertNotNull(truckDrivers.get(0));

        TruckCompanyDriver trkcDriver = truckDrivers.get(0);

        assertTrue(trkcDriver.getTrkcdrvDriver().getDriverLicenseNbr().equals(driver1.getDriverLicenseNbr()));

        //Now delete truck drivers
        endHibernate();

        // The request is built and executed after endHibernate, with the global test user context,
        // so it runs apart from the test's own session.
        BizRequest deleteUser = new BizRequest(getTestUserContextGlobal());
        // The operation targets the "TruckDriver" entity; the Serializable array carries the gkeys
        // of the drivers to purge, and more than one may be given.
        CrudOperation crud =
                new CrudOperation
                        (
                                null
                                , 3
                                , "TruckDriver"
                                , null
                                , new Serializable[]{driver1.getDriverGkey()}
                        );

        deleteUser.addCrudOperation(crud);
        // "argPurgeEntities" names the operation the delegate runs for this request.
        BizResponse response = CrudDelegate.executeBizRequest(deleteUser, "argPurgeEntities");
        assertTrueResponseSuccess(response);

        startHibernateAtYard1111();
        List<TruckCompanyDriver> truckDrivers2 = TruckCompanyDriver.findTruckCompanyDriverByDriver(driver1);
        // With no visits or appointments referencing the driver, the purge is expected to succeed
        // and also remove its trucking company links, leaving zero rows.
        assertEquals("truck company drivers were not deleted", truckDrivers2.size(), 0);

        endHibernate();

    }

    /**
     * Purge driver whiles its truck visit exists
     */
    public void testPurgeDriverWhileTruckVisitDetailsExist() {

        // driver2 is tied to a truck visit and driver1 only to a trucking company; both are purged
        // in one request below.
        startHibernateAtYard1111();

        TruckDriver driver1 = findOrCreateTestDriver("Driver004", "Driver004");
        TruckDriver driver2 = findOrCreateTestDriver("Driver003", "Driver003");
        TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("TRKC002");
        Truck truck = Truck.findOrCreate("TRUCK001", "TRUCK001", null, null, null, trkc);
        // Example: a visit for truck TRUCK001, BAT number Bat001, at gate MG, driven by driver2.
        TruckVisitDetails tvdls = createTruckVisit(truck.getTruckLicenseNbr(), "Bat001", driver2, "MG");
        // The gkey is kept because tvdls belongs to the ended session; later sessions reload the
        // visit by this key.
        Long tvGkey = tvdls.getCvdGkey();
        TruckCompanyDriver.findOrCreateTruckCompanyDriver(trkc, driver1);
        endHibernate();

        // Verify that we have the truck drivers we created
        startHibernateAtYard1111();

        assertNotNull(TruckCompanyDriver.findTruckCompanyDriver(trkc, driver1));

        assertNotNull(tvdls);
        tvdls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
        assertEquals(tvdls.getTvdtlsDriver().getDriverLicenseNbr(), driver2.getDriverLicenseNbr());

        //Now delete truck drivers whiles a truck visit of one of them exists
        endHibernate();

        BizRequest deleteUser = new BizRequest(getTestUserContextGlobal());
        CrudOperation crud =
                new CrudOperation
                        (
                                null
                                , 3
                                , "TruckDriver"
                                , null
                                , new Serializable[]{driver1.getDriverGkey(), driver2.getDriverGkey()}
                        );

        deleteUser.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(deleteUser, "argPurgeEntities");

        // The whole request is expected to fail with the truck-visit error even though driver1 has
        // no visit; the checks below confirm driver1 also survived.
        assertResponseFailed(response, RoadPropertyKeys.ERRKEY__TRYING_TO_DELETE_DRIVER_WITH_TRUCK_VISIT_EXIST);

        startHibernateAtYard1111();

        // driver1's company link must still exist, so the failed request left its rows unchanged.
        List<TruckCompanyDriver> truckDrivers = TruckCompanyDriver.findTruckCompanyDriverByDriver(driver1);
        assertTrue("", truckDrivers.size() > 0);
        TruckCompanyDriver trkcDriver = truckDrivers.get(0);
        assertEquals(trkcDriver.getTrkcdrvDriver().getDriverLicenseNbr(), driver1.getDriverLicenseNbr());
       // Validate drivers are not deleted
        assertNotNull(TruckDriver.findDriverByLicNbr(driver1.getDriverLicenseNbr()));
        assertNotNull(TruckDriver.findDriverByLicNbr(driver2.getDriverLicenseNbr()));
        // Ensure nothing else was deleted or changed
        tvdls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
        assertEquals(tvdls.getTvdtlsDriver().getDriverLicenseNbr(), driver2.getDriverLicenseNbr());

        endHibernate();

    }

    /**
     * Purge driver whiles its transaction appointment exists
     */
    public void testPurgeDriverWhileTransactionAppointmentsExist() {

        AppointmentTestData data = new AppointmentTestData();
        // The requested date is set before the appointment is created from this test data.
        data.setRequestedDate(getDate(1, 9, 0, 0, 0).getTime());

        startHibernateAtYard1111();

        GateAppointment gappt = data.createGappt(TranSubTypeEnum.RE);
        assertNotNull(gappt);

        // The gkey is saved so the appointment can be rehydrated in later sessions.
        Serializable gapptGkey = gappt.getGapptGkey();
        TruckDriver driver1 = findOrCreateTestDriver("Driver005", "Driver005");

        // The driver is attached while the creating session is still open; the link is checked
        // only after endHibernate and rehydration in a new session.
        gappt.setGapptTruckDriver(driver1);
        endHibernate();

        // Verify that we have the truck drivers we created
        startHibernateAtYard1111();

        gappt = GateAppointment.hydrate(gapptGkey);

        assertNotNull(gappt);
        assertEquals(gappt.getGapptTruckDriver().getDriverLicenseNbr(), driver1.getDriverLicenseNbr());

        //Now delete truck driver whiles its transaction appointment exists
        endHibernate();

        BizRequest deleteUser = new BizRequest(getTestUserContextGlobal());
        CrudOperation crud =
                new CrudOperation
                        (
                                null
                                , 3
                                , "TruckDriver"
                                , null
                                , new Serializable[]{driver1.getDriverGkey()}
                        );

        deleteUser.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(deleteUser, "argPurgeEntities");

        // The failure must carry the transaction-appointment key specifically, not just any error.
        assertResponseFailed(response, RoadPropertyKeys.ERRKEY__TRYING_TO_DELETE_DRIVER_WITH_TRANSACTION_APPOINTMENT_EXIST);

        startHibernateAtYard1111();

        assertNotNull(TruckDriver.findDriverByLicNbr(driver1.getDriverLicenseNbr()));

        gappt = GateAppointment.hydrate(gapptGkey);

        assertNotNull(gappt);
        assertEquals(gappt.getGapptTruckDriver().getDriverLicenseNbr(), driver1.getDriverLicenseNbr());

        endHibernate();

    }

    /**
     * Purge driver whiles its truck visit appointment exists
     */
    public void testPurgeDriverWhileTruckVisitAppointmentsExist() {

        AppointmentTestData data = new AppointmentTestData();
        data.setRequestedDate(getDate(1, 9, 0, 0, 0).getTime());

        startHibernateAtYard1111();

        // Truck visit appointment built from the same kind of test data as the gate appointment
        // test.
        TruckVisitAppointment tvappt = data.createTva();
        assertNotNull(tvappt);
        Serializable tvapptGkey = tvappt.getTvapptGkey();
        TruckDriver driver1 = findOrCreateTestDriver("Driver006", "Driver006");

        // The setter here is setTruckDriver while the check reads getTvapptTruckDriver; both refer
        // to the same driver link in the assertions.
        tvappt.setTruckDriver(driver1);
        endHibernate();

        // Verify that we have the truck drivers we created
        startHibernateAtYard1111();

        tvappt = TruckVisitAppointment.hydrate(tvapptGkey);
        assertNotNull(tvappt);
        assertEquals(tvappt.getTvapptTruckDriver().getDriverLicenseNbr(), driver1.getDriverLicenseNbr());

        //Now delete truck driver whiles its truck visit appointment exists
        endHibernate();

        BizRequest deleteUser = new BizRequest(getTestUserContextGlobal());
        CrudOperation crud =
                new CrudOperation
                        (
                                null
                                , 3
                                , "TruckDriver"
                                , null
                                , new Serializable[]{driver1.getDriverGkey()}
                        );

        deleteUser.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(deleteUser, "argPurgeEntities");

        // A truck visit appointment alone is expected to block the purge with its own error key.
        assertResponseFailed(response, RoadPropertyKeys.ERRKEY__TRYING_TO_DELETE_DRIVER_WITH_TRUCK_VISIT_APPOINTMENT_EXIST);

        startHibernateAtYard1111();

        assertNotNull(TruckDriver.findDriverByLicNbr(driver1.getDriverLicenseNbr()));

        tvappt = TruckVisitAppointment.hydrate(tvapptGkey);
        assertNotNull(tvappt);
        assertEquals(tvappt.getTvapptTruckDriver().getDriverLicenseNbr(), driver1.getDriverLicenseNbr());

        endHibernate();

    }

    /**
     * Purge driver whiles its truck visit, transaction appointment and truck visit appointment exist
     */
    public void testPurgeDriverWhileTruckVisitsGapptsAndTvapptsExist() {
        // Combines all three blockers on one driver; the response is expected to carry every
        // matching error key, not only the first found.
        AppointmentTestData data = new AppointmentTestData();
        data.setRequestedDate(getDate(1, 9, 0, 0, 0).getTime());

        startHibernateAtYard1111();

        TruckVisitAppointment tvappt = data.createTva();
        assertNotNull(tvappt);
        Serializable tvapptGkey = tvappt.getTvapptGkey();

        GateAppointment gappt = data.createGappt(TranSubTypeEnum.RE);
        assertNotNull(gappt);
        Serializable gapptGkey = gappt.getGapptGkey();

        // findOrCreate reuses TRKC001 if an earlier test made it, so test order does not matter.
        TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("TRKC001");
        assertNotNull(trkc);

        TruckDriver driver1 = findOrCreateTestDriver("Driver007", "Driver007");

        tvappt.setTruckDriver(driver1);
        gappt.setTruckDriver(driver1);
        TruckCompanyDriver.findOrCreateTruckCompanyDriver(trkc, driver1);

        // TRUCK001 is also used by another test; createTruckVisit calls purgeCarrierVisit on the
        // license before creating a visit.
        Truck truck = Truck.findOrCreate("TRUCK001", "TRUCK001", null, null, null, trkc);
        TruckVisitDetails tvdls = createTruckVisit(truck.getTruckLicenseNbr(), "Bat001", driver1, "MG");
        Long tvGkey = tvdls.getCvdGkey();

        endHibernate();

        startHibernateAtYard1111();

        // Both appointments are rehydrated by their saved gkeys, since the objects from the ended
        // session are stale.
        tvappt = TruckVisitAppointment.hydrate(tvapptGkey);
        gappt = GateAppointment.hydrate(gapptGkey);
        assertNotNull(TruckCompanyDriver.findTruckCompanyDriver(trkc, driver1));

        assertNotNull(tvappt);
        assertNotNull(gappt);
        assertEquals(tvappt.getTvapptTruckDriver().getDriverLicenseNbr(), driver1.getDriverLicenseNbr());
        assertEquals(gappt.getGapptTruckDriver().getDriverLicenseNbr(), driver1.getDriverLicenseNbr());

        tvdls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
        assertNotNull(tvdls);
        assertEquals(tvdls.getTvdtlsDriver().getDriverLicenseNbr(), driver1.getDriverLicenseNbr());
        //Now delete truck driver whiles its appointments and truck visit exist
        endHibernate();

        BizRequest deleteUser = new BizRequest(getTestUserContextGlobal());
        CrudOperation crud =
                new CrudOperation
                        (
                                null
                                , 3
                                , "TruckDriver"
                                , null
                                , new Serializable[]{driver1.getDriverGkey()}
                        );

        deleteUser.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(deleteUser, "argPurgeEntities");

        // All three assertions run on the same response, so it must list the truck visit
        // appointment, truck visit and transaction appointment keys together.
        assertResponseFailed(response, RoadPropertyKeys.ERRKEY__TRYING_TO_DELETE_DRIVER_WITH_TRUCK_VISIT_APPOINTMENT_EXIST);
        assertResponseFailed(response, RoadPropertyKeys.ERRKEY__TRYING_TO_DELETE_DRIVER_WITH_TRUCK_VISIT_EXIST);
        assertResponseFailed(response,RoadPropertyKeys.ERRKEY__TRYING_TO_DELETE_DRIVER_WITH_TRANSACTION_APPOINTMENT_EXIST);

        startHibernateAtYard1111();

        //validate that nothing was deleted or changed
        assertNotNull(TruckDriver.findDriverByLicNbr(driver1.getDriverLicenseNbr()));

        tvappt = TruckVisitAppointment.hydrate(tvapptGkey);
        assertNotNull(tvappt);
        assertEquals(tvappt.getTvapptTruckDriver().getDriverLicenseNbr(), driver1.getDriverLicenseNbr());

        gappt = GateAppointment.hydrate(gapptGkey);
        assertNotNull(gappt);
        assertEquals(gappt.getGapptTruckDriver().getDriverLicenseNbr(), driver1.getDriverLicenseNbr());

        tvdls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
        assertEquals(tvdls.getTvdtlsDriver().getDriverLicenseNbr(), driver1.getDriverLicenseNbr());

        List<TruckCompanyDriver> truckDrivers = TruckCompanyDriver.findTruckCompanyDriverByDriver(driver1);
        // Exactly one company link is expected, the one created above.
        assertEquals("truck company drivers were not deleted", truckDrivers.size(), 1);
        endHibernate();

    }


    /**
     * Two drivers with different license numbers get identical values in all four flex strings,
     * each saved in its own session, with no validation extension installed.
     */
    public void testUpdateDriverFlexFields() {
        final String DRI_LIC_NBR1 = "DRILIC01";
        final String DRI_LIC_NBR2 = "DRILIC02";

        startHibernateAtYard1111();

        TruckDriver driver1 = TruckDriver.findOrCreate("TDNAME", "DRILIC01", null, null, null, null);
        driver1.setDriverFlexString01("TDRI01ALT01");
        driver1.setDriverFlexString02("TDRI01ALT02");
        driver1.setDriverFlexString03("TDRI01SEC01");
        driver1.setDriverFlexString04("TDRI01SEC02");

        endHibernate();

        startHibernateAtYard1111();

        TruckDriver driver2 = TruckDriver.findOrCreate("TDNAME", "DRILIC02", null, null, null, null);
        driver2.setDriverFlexString01("TDRI01ALT01");
        driver2.setDriverFlexString02("TDRI01ALT02");
        driver2.setDriverFlexString03("TDRI01SEC01");
        driver2.setDriverFlexString04("TDRI01SEC02");

        endHibernate();


        // The check runs inside a CarinaPersistenceCallback transaction rather than a
        // startHibernateAtYard1111/endHibernate pair; assertion failures thrown inside
        // doInTransaction still fail the test.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                // Drivers are found by license number, the only distinct key between the two.
                TruckDriver driver1 = TruckDriver.findDriverByLicNbr(DRI_LIC_NBR1);

                assertNotNull(driver1);
                assertEquals("Flex field 1 is updated wrongly ", "TDRI01ALT01", driver1.getDriverFlexString01());
                assertEquals("Flex field 2 is updated wrongly ", "TDRI01ALT02", driver1.getDriverFlexString02());
                assertEquals("Flex field 3 is updated wrongly ", "TDRI01SEC01", driver1.getDriverFlexString03());
                assertEquals("Flex field 4 is updated wrongly ", "TDRI01SEC02", driver1.getDriverFlexString04());

                TruckDriver driver2 = TruckDriver.findDriverByLicNbr(DRI_LIC_NBR2);

                assertEquals("Flex field 1 is updated wrongly ", "TDRI01ALT01", driver2.getDriverFlexString01());
                assertEquals("Flex field 2 is updated wrongly ", "TDRI01ALT02", driver2.getDriverFlexString02());
                assertEquals("Flex field 3 is updated wrongly ", "TDRI01SEC01", driver2.getDriverFlexString03());
                assertEquals("Flex field 4 is updated wrongly ", "TDRI01SEC02", driver2.getDriverFlexString04());

                assertNotNull(driver2);


            }
        });
    }

    /**
     * driver1 is saved with its flex values before any extension exists, so its duplicates are not
     * checked; the validation below applies only to later creates.
     */
    public void testValidateUniquenessDriverFlexFields() {
        final String DRI_LIC_NBR1 = "DRILIC03";
        final String DRI_LIC_NBR2 = "DRILIC04";

        startHibernateAtYard1111();

        TruckDriver driver1 = TruckDriver.findOrCreate("TDNAME", "DRILIC03", null, null, null, null);
        driver1.setDriverFlexString01("TDRI01ALT01");
        driver1.setDriverFlexString02("TDRI01ALT02");
        driver1.setDriverFlexString03("TDRI01SEC01");
        driver1.setDriverFlexString04("TDRI01SEC02");

        endHibernate();

        startHibernateAtYard1111();

        // Reload confirms all four flex values were stored before the extension is imported.
        driver1 = TruckDriver.findDriverByLicNbr(DRI_LIC_NBR1);

        assertNotNull(driver1);
        assertEquals("Flex field 1 is updated wrongly ", "TDRI01ALT01", driver1.getDriverFlexString01());
        assertEquals("Flex field 2 is updated wrongly ", "TDRI01ALT02", driver1.getDriverFlexString02());
        assertEquals("Flex field 3 is updated wrongly ", "TDRI01SEC01", driver1.getDriverFlexString03());
        assertEquals("Flex field 4 is updated wrongly ", "TDRI01SEC02", driver1.getDriverFlexString04());

        endHibernate();

        // The SNX import defines the extension named ValidateUniquenessOfDriverFlexFields.
        UserContext uc = getTestUserContextAtYrd1111();
        importSnxFromFile("ValidateUniquenessOfDriverFlexFields.xml", uc);
        startHibernateAtYard1111();
        // The lookup scope holds only the level-1 coordinate taken from the yard user context.
        ScopeCoordinates scopeCoordinates = new ScopeCoordinates(new Serializable[]{uc.getScopeCoordinate().getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_1)});

        Extension extension = Extension.findExtension("ValidateUniquenessOfDriverFlexFields", scopeCoordinates);
        assertNotNull(extension);
        endHibernate();

        // The second import adds a trigger binding the extension to TruckDriver entity lifecycle
        // interception, found below under that type and entity name.
        importSnxFromFile("ExtensionTriggerForDriverFlexFields.xml", getTestUserContextAtYrd1111());
        startHibernateAtYard1111();
        ExtensionInjection trigger = ExtensionInjection.findExtensionTrigger(scopeCoordinates,"ENTITY_LIFECYCLE_INTERCEPTION","TruckDriver");
        assertNotNull(trigger);
        endHibernate();

        // A new driver, DRILIC04, reuses driver1's flex string 01 value and is expected to be
        // rejected by the extension-generated lifecycle validation.
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RoadField.DRIVER_NAME, "TDNAME02");
        fcs.setFieldChange(RoadField.DRIVER_LICENSE_NBR, "DRILIC04");
        fcs.setFieldChange(RoadField.DRIVER_FLEX_STRING01, "TDRI01ALT01");

        BizResponse br = _delegate.requestCreate(getTestUserContextAtYrd1111(), "TruckDriver", null, fcs);
        assertResponseFailed(br, ExtensionPropertyKeys.ERROR_CODE_EXTENSION_GENERATED_VALIDATION_ENTITY_LC);

        // The same FieldChanges object is reused; removing flex 01 and setting flex 02 makes the
        // second create clash only on flex 02, so each field is tested on its own.
        fcs.removeFieldChange(RoadField.DRIVER_FLEX_STRING01);

        fcs.setFieldChange(RoadField.DRIVER_FLEX_STRING02, "TDRI01ALT02");
        br =
                _delegate.requestCreate
                        (
                                getTestUserContextAtYrd1111()
                                , "TruckDriver"
                                , null
                                , fcs
                        );

        assertResponseFailed(br, ExtensionPropertyKeys.ERROR_CODE_EXTENSION_GENERATED_VALIDATION_ENTITY_LC);


        startHibernateAtYard1111();
        // Only the trigger is deleted, so later driver creates are not intercepted; the imported
        // extension itself is left in place.
        ArgoUtils.carefulDelete(trigger);
        endHibernate();

    }


    //----------------------------------------------------

    private TruckDriver findOrCreateTestDriver(String inDriverName,
                                               String inLicenseNbr) {
        // Creates or finds a driver from its name and license number; every other argument is
        // null.
        return TruckDriver.findOrCreate(inDriverName, inLicenseNbr, null, null, null, null);
    }

    /**
     * Must be called inside an open session, and the gate must already exist, as setUp ensures for
     * "MG".
     */
    private TruckVisitDetails createTruckVisit(String inTruckLicNbr,
                                               String inBatNbr,
                                               TruckDriver inDriver,
                                               String inGatId) {

        // Create the truck visit.
        Gate gate = findGate(inGatId);

        // Any existing carrier visit for this truck license is purged first, so a fresh visit can
        // be created on repeated runs.
        purgeCarrierVisit(inTruckLicNbr);
        TruckVisitDetails visit = TruckVisitDetails.createTestVisit(inTruckLicNbr, gate);
        // The visit gets status OK, creation time now and the given BAT number.
        visit.setTvdtlsStatus(TruckVisitStatusEnum.OK);
        visit.setTvdtlsCreated(ArgoUtils.timeNow());
        visit.setTvdtlsBatNbr(inBatNbr);
        // The driver's card id and license number are copied onto the visit as well as the driver
        // reference itself.
        visit.setTvdtlsDriverCardId(inDriver.getDriverCardId());
        visit.setTvdtlsDriverLicenseNbr(inDriver.getDriverLicenseNbr());
        visit.setTvdtlsDriver(inDriver);

        return visit;
    }

    private Gate findGate(String inGateId) {
        // Returns whatever Gate.findGateById gives; unlike findOrCreateGate it creates nothing.
        return Gate.findGateById(inGateId);
    }

    protected Gate findOrCreateGate(String inGateId) {
        // The road manager is taken from the Roastery bean registry under the name "roadManager".
        RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
        return roadManager.findOrCreateGate(inGateId);
    }

    /**
     * Delegate set up once per test instance and used by the create requests in
     * testValidateUniquenessDriverFlexFields.
     */
    CrudBizDelegate _delegate = CrudDelegate.getBizDelegate();
}
