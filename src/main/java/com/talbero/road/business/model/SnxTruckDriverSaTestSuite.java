/*
 * JUnit 3 tests for the truck driver SNX importer. One test imports three driver files in a row
 * and checks the created driver, the updated fields and the trucking company links. Two tests
 * export a random driver, purge it, re-import the XML and compare the result. One imports a driver
 * file and checks the stored id. Each test opens and ends Hibernate sessions around setup and
 * assertions, and runs imports between those sessions.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.reference.MasterBizUnit;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.argo.test.RandomEntity;
import com.talbero.argo.test.SnxTestCase;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.DriverStatusEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Element;

public class SnxTruckDriverSaTestSuite extends BaseArgoTestCase {

    public SnxTruckDriverSaTestSuite(String inS) {
        super(inS);
    }

    public static Test suite() {
        return new TestSuite(SnxTruckDriverSaTestSuite.class);
    }

    /**
     * Framework logging is raised to WARN for the test and set to ERROR in tearDown.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        LogUtils.setFrameworkLogLevel(Level.WARN);
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        LogUtils.setFrameworkLogLevel(Level.ERROR);
    }

    /**
     * The three files build on each other. The first creates a driver by license number. The
     * second updates that same driver's fields. The third creates driver "002" with links to TC01
     * and TC02.
     */
    public void testSnxTruckDriverImport() {

        final org.jdom.Document snxDocument = loadDocumentFromClasspath("snxTestTruckDriver01.xml");
        final Element element = snxDocument.getRootElement().getChild("truck-driver");
        // The license number is read from the same file that is imported next, so the lookups
        // match whatever the file holds.
        final String driverLicenseNbr = element.getAttributeValue("license-nbr", element.getNamespace());
        LogUtils.forceLogAtInfo(LOGGER, "importing: " + driverLicenseNbr);
        final String truckLicNbr = "T01";
        final String trkcTc01 = "TC01";
        final String trkcTc02 = "TC02";
        // Reference data is created first so the import can resolve it: haulier business units
        // TC01 and TC02, their trucking companies, and truck T01 owned by TC02.
        startHibernateAtFcy111();
        MasterBizUnit.findOrCreateBizUnit(trkcTc01, BizRoleEnum.HAULIER, null);
        MasterBizUnit.findOrCreateBizUnit(trkcTc02, BizRoleEnum.HAULIER, null);
        TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(trkcTc02);
        TruckingCompany.findOrCreateTruckingCompany(trkcTc01);
        Truck.findOrCreate(truckLicNbr, null, null, null, null, trkc);
        // The session ends before the import, which runs with a test user context at the same
        // facility.
        endHibernate();

        importSnxFromFile("snxTestTruckDriver01.xml", getTestUserContextAtFcy111());

        startHibernateAtFcy111();
        TruckDriver truckDriver = TruckDriver.findDriverByLicNbr(driverLicenseNbr);
        assertNotNull("TruckDriver is null!", truckDriver);
        assertEquals("wrong value for name", "TESTDRIVER", truckDriver.getDriverName());
        endHibernate();

        importSnxFromFile("snxTestTruckDriver02.xml", getTestUserContextAtFcy111());
        startHibernateAtFcy111();
        // Expected dates are built in the thread complex's time zone, so stored dates compare
        // against local calendar dates.
        final TimeZone tz = ContextHelper.getThreadComplex().getTimeZone();
        TruckDriver truckDriver1 = TruckDriver.findDriverByLicNbr(driverLicenseNbr);
        assertNotNull("TruckDriver is null!", truckDriver1);
        assertEquals("wrong value for name", "TESTDRIVER", truckDriver1.getDriverName());
        assertEquals("wrong value for license nbr", driverLicenseNbr, truckDriver1.getDriverLicenseNbr());
        assertEquals("wrong value for card id", "C01", truckDriver1.getDriverCardId());
        assertDate("wrong value for card expiration", 2003, 2, 3, tz, truckDriver1.getDriverCardExpiration());
        assertEquals("wrong value for bat nbr", "B001", truckDriver1.getDriverBatNbr());
        assertEquals("wrong value for license state", "LST", truckDriver1.getDriverLicenseState());
        assertEquals("wrong value for email address", "driver@mail.example", truckDriver1.getDriverEmailAddress());
        assertDate("wrong value for birth date", 1975, 1, 3, tz, truckDriver1.getDriverBirthDate());
        assertDate("wrong value for suspended", 2003, 2, 3, tz, truckDriver1.getDriverSuspended());
        assertEquals("wrong value for driver status", DriverStatusEnum.RCVONLY, truckDriver1.getDriverStatus());
        assertEquals("wrong value for truck  id", "T01", truckDriver1.getDriverTruck().getTruckLicenseNbr());
        // TC02 is expected because the second file references it, and it is also the owner of
        // truck T01.
        assertEquals("wrong value for truck co", "TC02", truckDriver1.getDriverTrkCo().getBzuId());
        endHibernate();

        importSnxFromFile("snxTestTruckDriver03.xml", getTestUserContextAtFcy111());

        startHibernateAtFcy111();
        final TimeZone tz1 = ContextHelper.getThreadComplex().getTimeZone();
        // "002" is the license number of the driver defined in the third file.
        TruckDriver truckDriver2 = TruckDriver.findDriverByLicNbr("002");
        assertNotNull("TruckDriver is null!", truckDriver2);
        assertEquals("DRIVER002", truckDriver2.getDriverName());
        TruckingCompany tc01 = TruckingCompany.findTruckingCompany("TC01");
        TruckingCompany tc02 = TruckingCompany.findTruckingCompany("TC02");
        // The query selects the company and agreement expiration of every link for this driver, so
        // there is one row per linked company.
        DomainQuery dq = QueryUtils.createDomainQuery("TruckCompanyDriver")
                .addDqField(RoadField.TRKCDRV_TRK_CO)
                .addDqField(RoadField.TRKC_DRIVER_EXPIRATION)
                .addDqPredicate(PredicateFactory.eq(RoadField.TRKCDRV_DRIVER, truckDriver2.getDriverGkey()));
        QueryResult result = _hibernateApi.findValuesByDomainQuery(dq);
        Set trkcoSet = new HashSet();
        // Each row's company key is loaded as a TruckingCompany for the set. Each row's agreement
        // expiration must also be the same expected date.
        for (int i = 0; i < result.getTotalResultCount(); i++) {
            final TruckingCompany trkco = (TruckingCompany) _hibernateApi.load(TruckingCompany.class, (Serializable) result.getValue(i, RoadField.TRKCDRV_TRK_CO));
            trkcoSet.add(trkco);
            assertDate("wrong value for Truck Driver Agreement", 2003, 2, 3, tz1, (Date) result.getValue(i, RoadField.TRKC_DRIVER_EXPIRATION));
        }
        // Both companies must be present, which shows that every trucking-company child became a
        // link.
        assertTrue(trkcoSet.contains(tc01));
        assertTrue(trkcoSet.contains(tc02));
        endHibernate();
    }

    /**
     * A driver is built with only the minimum fields, with card id pinned to SNXTDC01. The import
     * check then finds it again by that card id.
     */
    public void testSnxTruckDriverWithMinProperties() {
        startHibernateAtYard1111();

        FieldChanges defChanges = new FieldChanges();
        defChanges.setFieldChange(RoadField.DRIVER_CARD_ID, "SNXTDC01");

        Entity entity = new RandomEntity(defChanges).getEntityWithMinChanges("TruckDriver");

        TruckDriver drv = (TruckDriver) entity;
        assertNotNull(drv);

        PredicateIntf predicate = PredicateFactory.conjunction().add(PredicateFactory.eq(RoadField.DRIVER_CARD_ID, drv.getDriverCardId()));

        verifySnxImportWithMinProperties(entity, predicate);
        endHibernate();
    }

    /**
     * A driver is built with the maximum fields. The card id is random, so separate runs do not
     * collide. Relations, sets, id, internal flag, CHE logon and the two dates are forced to
     * RandomEntity.NULL_VALUE instead of random values.
     */
    public void testSnxTruckDriverWithAllProperties() {
        startHibernateAtYard1111();
        FieldChanges defChanges = new FieldChanges();
        defChanges.setFieldChange(RoadField.DRIVER_CARD_ID, RandomEntity.getRandomStr());
        defChanges.setFieldChange(RoadField.DRIVER_STATUS, DriverStatusEnum.OK);
        defChanges.setFieldChange(RoadField.DRIVER_TRUCK, RandomEntity.NULL_VALUE);
        defChanges.setFieldChange(RoadField.DRIVER_TRK_CO, RandomEntity.NULL_VALUE);
        defChanges.setFieldChange(RoadField.DRIVER_TRK_VISIT_DTLS, RandomEntity.NULL_VALUE);
        defChanges.setFieldChange(RoadField.TRUCKS, RandomEntity.NULL_VALUE);
        defChanges.setFieldChange(RoadField.DRIVER_TRK_CO_SET, RandomEntity.NULL_VALUE);
        defChanges.setFieldChange(RoadField.DRIVER_ID, RandomEntity.NULL_VALUE);
        defChanges.setFieldChange(RoadField.DRIVER_IS_INTERNAL, RandomEntity.NULL_VALUE);
        defChanges.setFieldChange(RoadField.DRIVER_CHE_LOGON_ID, RandomEntity.NULL_VALUE);
        defChanges.setFieldChange(RoadField.DRIVER_BIRTH_DATE, RandomEntity.NULL_VALUE);
        defChanges.setFieldChange(RoadField.DRIVER_SUSPENDED , RandomEntity.NULL_VALUE);
        Entity entity = new RandomEntity(defChanges).getEntityWithMaxChanges("TruckDriver");

        TruckDriver drv = (TruckDriver) entity;
        String cardId = drv.getDriverCardId();
        TruckingCompany trkc1 = TruckingCompany.findOrCreateTruckingCompany("HTKC05");
        TruckingCompany trkc2 = TruckingCompany.findOrCreateTruckingCompany("HTKC06");

        // Two company links are created, so the exported driver carries trucking companies through
        // the round trip.
        TruckCompanyDriver.findOrCreateTruckCompanyDriver(trkc1, drv);
        TruckCompanyDriver.findOrCreateTruckCompanyDriver(trkc2, drv);
        endHibernate();

        startHibernateAtYard1111();
        // The driver is reloaded in a new session by card id. The purge callback and export then
        // use this instance.
        final TruckDriver drv1 = TruckDriver.findDriverByCardId(cardId);
        assertNotNull(drv1);

        // The links are deleted before the driver because they refer to it through TRKCDRV_DRIVER.
        // Obsoletable delete is turned off during the purge, and the previous setting is put back
        // afterwards.
        CarinaPersistenceCallback purgeCallback = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                boolean oldValue = _hibernateApi.getObsoletableDeleteEnabled();
                _hibernateApi.setObsoletableDeleteEnabled(false);
                DomainQuery dq = QueryUtils.createDomainQuery("TruckCompanyDriver")
                        .addDqPredicate(PredicateFactory.eq(RoadField.TRKCDRV_DRIVER, drv1.getDriverGkey()));
                List trkcdrvList = _hibernateApi.findEntitiesByDomainQuery(dq);
                Iterator itr = trkcdrvList.iterator();
                while (itr.hasNext()) {
                    TruckCompanyDriver trkcdrv = (TruckCompanyDriver) itr.next();
                    ArgoUtils.carefulDelete(trkcdrv);
                }
                ArgoUtils.carefulDelete(drv1);
                _hibernateApi.setObsoletableDeleteEnabled(oldValue);
            }
        };

        PredicateIntf predicate = PredicateFactory.conjunction().add(PredicateFactory.eq(RoadField.DRIVER_CARD_ID, drv1.getDriverCardId()));
        verifySnxImport(drv1, predicate, true, purgeCallback);
        endHibernate();
    }

    /**
     * Round-trip check. It snapshots the entity's values and exports the entity by primary key to
     * an XML string. It then runs the purge in its own session, imports the string, and loads the
     * single entity matching the predicate. When asked, it compares the loaded entity's values
     * with the snapshot.
     */
    public void verifySnxImport(final Entity inEntity, final PredicateIntf inPredicate, final boolean inAssertPropertyEquals,
                                final CarinaPersistenceCallback inPurgeCallback) {
        // The snapshot must be taken before the purge, because the purge deletes the entity it is
        // taken from.
        ValueObject oldVao = SnxTestCase.getEntityValueObject(inEntity);

        startHibernateAtYard1111();
        final String xml = getSnxExportAsString(inEntity.getEntityName(), new Serializable[]{inEntity.getPrimaryKey()});
        endHibernate();

        // The purge runs after the export and before the import. The import therefore has to
        // recreate the entity instead of updating it.
        sessionForYard1111().invoke(inPurgeCallback);

        importSnxStringElement(xml);

        startHibernateAtYard1111();

        // The domain query needs the entity name that HiberCache maps from the entity's class
        // name.
        String entityName = HiberCache.getEntityNameFromClassName(inEntity.getEntityName());
        DomainQuery dq = QueryUtils.createDomainQuery(entityName)
                .addDqPredicate(inPredicate);

        // The predicate must match exactly one entity after the import, so the key it uses has to
        // be unique.
        Entity entity = _hibernateApi.getUniqueEntityByDomainQuery(dq);

        if (inAssertPropertyEquals) {
            SNX_TEST_CASE.assertSnxPropertyEquals(entityName, oldVao, SnxTestCase.getEntityValueObject(entity));
        }
        endHibernate();
    }

    /**
     * Any driver already stored under this licence number is deleted first, so the import below
     * has to create it.
     */
    public void testSnxTruckDriver() {
        String licenceNumber = "543211234567890";

        sessionForYard1111().invokeRunnable(() ->
                {
                    TruckDriver checkForTruckDriver = TruckDriver.findDriverByLicNbr(licenceNumber);
                    if (checkForTruckDriver != null) {
                        ArgoUtils.carefulDelete(checkForTruckDriver);
                    }
                }
        ).throwIfError();

        org.jdom.Document snxDocument = loadDocumentFromClasspath("snxTestTruckDriver.xml");
        MessageCollector mc = importSnxElement(snxDocument, getTestUserContextAtFcy111());
        // The import must report success before the driver is looked up.
        assertTrueResponseSuccess(mc);
        final Element element = snxDocument.getRootElement().getChild("truck-driver");
        final String driverLicenseNbr = element.getAttributeValue("license-nbr", element.getNamespace());

        sessionForYard1111().invokeRunnable(() -> {
            TruckDriver truckDriver = TruckDriver.findDriverByLicNbr(driverLicenseNbr);
            assertNotNull("TruckDriver is not imported properly", truckDriver);
            // After the import, the driver's id must be 27 characters long.
            assertEquals(27, truckDriver.getDriverId().length());
        }).throwIfError();
    }

    /**
     * The logger is used to report which license number the sequential import test is importing.
     */
    private static final Logger LOGGER = Logger.getLogger(SnxTruckDriverSaTestSuite.class);
}
