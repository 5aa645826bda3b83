/*
 * Standalone tests for importing trucking companies through SNX. The main test clears leftover
 * ALOHA data and creates the agents, driver, groups, three line operators and an equipment
 * delivery order in one session. It then imports an XML file and checks the company, its contact
 * details and its three line agreements in a fresh session. Finally it clears the data again. The
 * other tests build random TruckingCompany entities and pass them to the base class's SNX
 * round-trip checks, keyed by business unit id. Each test opens and closes its own Hibernate
 * sessions, because the import helper must run with no session open.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.reference.Agent;
import com.talbero.argo.business.reference.ContactInfo;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.MasterBizUnit;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.argo.test.RandomEntity;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.reference.business.locale.RefCountry;
import com.talbero.reference.business.locale.RefState;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TrkcStatusEnum;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;

public class SnxTruckingCompanySaTestSuite extends BaseArgoTestCase implements SnxTruckingCompanyBase {

    public SnxTruckingCompanySaTestSuite(String inS) {
        super(inS);
    }

    /**
     * JUnit 3 builds the suite by reflection from the public methods whose names start with
     * "test".
     */
    public static Test suite() {
        return new TestSuite(SnxTruckingCompanySaTestSuite.class);
    }


    @Override
    protected void setUp() throws Exception {
        // The framework log level is lowered to WARN for each test, and tearDown sets it back to
        // ERROR.
        super.setUp();
        LogUtils.setFrameworkLogLevel(Level.WARN);
    }


    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        LogUtils.setFrameworkLogLevel(Level.ERROR);
    }

    public void testSnxTruckingCompanyImport()
        throws BizViolation {

        // Purging first stops ALOHA records left by an earlier failed run from affecting the
        // import and the assertions.
        purgeTestData();

        // Reference data is created and the session is closed before the import starts, so it
        // exists when importSnxFromFile runs under the facility user context.
        startHibernateAtYard1111();
        Agent.findOrCreateAgent("AGN");
        TruckDriver.findOrCreate("DNAME1", "123", null, null, null, null);
        Group.findOrCreateGroup("HOT");
        Group.findOrCreateGroup("GRID3");
        LineOperator.findOrCreateLineOperator(LINE_APL);
        LineOperator.findOrCreateLineOperator(LINE_MAT);
        LineOperator.findOrCreateLineOperator(LINE_NYK);

        ScopedBizUnit bzu = ScopedBizUnit.findScopedBizUnit(LINE_APL, BizRoleEnum.LINEOP);
        EquipmentDeliveryOrder eqdo = EquipmentDeliveryOrder.findEquipmentDeliveryOrder("E01", bzu);
        // The order is created only when absent, so repeated runs do not try to add E01 for APL
        // twice.
        if (eqdo == null) {
            EquipmentDeliveryOrder.create("E01", bzu, null, null);
        }

        endHibernate();
        importSnxFromFile("snxTestTruckingCompany01.xml", getTestUserContextAtFcy111());

        // A new session is opened at the same facility as the import, so the checks read the
        // imported rows from the database.
        startHibernateAtFcy111();

        // Expected expiration dates below are built in the complex's time zone, so the checks
        // match how the import stored them.
        TimeZone tz = ContextHelper.getThreadComplex().getTimeZone();

        TruckingCompany trkc = TruckingCompany.findTruckingCompany("ALOHA");
        assertNotNull(trkc);
        assertEquals("Aloha Trucking Ltd.", trkc.getBzuName());
        assertEquals("OOO", trkc.getBzuBic());
        assertEquals("IIUU", trkc.getBzuScac());
        assertEquals(TrkcStatusEnum.OK, trkc.getTrkcStatus());

        ContactInfo contact = trkc.getBzuCtct();
        assertNotNull(contact);
        assertEquals("1 Kialoa Place", contact.getCtctAddressLine1());
        assertEquals("Honolulu", contact.getCtctCity());
        assertEquals(RefCountry.findCountry("US"), contact.getCtctCountry());
        assertEquals("888888", contact.getCtctMailCode());
        assertEquals("808-345-2222", contact.getCtctTel());

        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        df.setTimeZone(ContextHelper.getThreadComplex().getTimeZone());

        // The agreement is looked up by the scoped business unit of line role, not by the
        // LineOperator instance.
        TruckingCompanyLine trkcApl = trkc.getLineAgreement(ScopedBizUnit.findScopedBizUnit(LINE_APL, BizRoleEnum.LINEOP));
        assertNotNull(trkcApl);
        assertEquals(LINE_APL, trkcApl.getTrkclineLine().getBzuId());
        assertEquals(TrkcStatusEnum.BANNED, trkcApl.getTrkclineStatus());
        // The expected date is compared to the whole timestamp, including a zero time of day, in
        // the complex time zone.
        assertTimestamp("wrong date for agreement expiration", 2007, 11, 15, 0, 0, 0, tz, trkcApl.getTrkclineExpirationDate());

        TruckingCompanyLine trkcMat = trkc.getLineAgreement(ScopedBizUnit.findScopedBizUnit(LINE_MAT, BizRoleEnum.LINEOP));
        assertNotNull(trkcMat);
        assertEquals(LINE_MAT, trkcMat.getTrkclineLine().getBzuId());
        assertEquals(TrkcStatusEnum.OK, trkcMat.getTrkclineStatus());
        assertTimestamp("wrong date for agreement expiration", 2007, 11, 4, 0, 0, 0, tz, trkcMat.getTrkclineExpirationDate());

        TruckingCompanyLine trkcNyk = trkc.getLineAgreement(ScopedBizUnit.findScopedBizUnit(LINE_NYK, BizRoleEnum.LINEOP));
        assertNotNull(trkcNyk);
        assertEquals(LINE_NYK, trkcNyk.getTrkclineLine().getBzuId());
        // No expiration date is checked for the NYK agreement, only its status.
        assertEquals(TrkcStatusEnum.RCVONLY, trkcNyk.getTrkclineStatus());

        endHibernate();
        // Cleanup runs only when every assertion passed; a failure leaves the imported data for
        // the next run's opening purge.
        purgeTestData();
    }

    private static final String LINE_APL = "APL";
    private static final String LINE_MAT = "MAT";
    private static final String LINE_NYK = "NYK";

    /**
     * Creates the master business unit in the line operator role before the scoped line operator,
     * and returns the scoped unit.
     */
    public ScopedBizUnit createLine(String inLineId) {
        MasterBizUnit.findOrCreateBizUnit(inLineId, BizRoleEnum.LINEOP, null);
        return LineOperator.findOrCreateLineOperator(inLineId);
    }

    public void testSnxTruckingCompanyWithMinProperties() {
        startHibernateAtYard1111();
        // RandomEntity supplies a TruckingCompany with only its required fields filled in.
        Entity entity = new RandomEntity().getEntityWithMinChanges("TruckingCompany");
        TruckingCompany trkc = (TruckingCompany)entity;
        assertNotNull(trkc);
        // The predicate picks the company out by business unit id, which the base check uses to
        // find the record after the round trip.
        PredicateIntf predicate = PredicateFactory.conjunction().add(
            PredicateFactory.eq(ArgoRefField.BZU_ID, trkc.getBzuId()));
        verifySnxImportWithMinProperties(entity, predicate);
        endHibernate();

    }

    /**
     * The name does not start with "test", so suite() does not run this method.
     */
    public void donottestSnxTruckingCompanyWithAllProperties() {
        startHibernateAtYard1111();

        TruckingCompany defTkc = TruckingCompany.findOrCreateTruckingCompany("SNXTCO");
        TruckDriver drv1 = TruckDriver.findOrCreate("SNXDN01", "SNXLN01", null, null, null, null);
        TruckDriver drv2 = TruckDriver.findOrCreate("SNXDN02", "SNXAB01", null, null, null, null);

        // Both trucks are tied to their driver and to the default company SNXTCO.
        Truck t1 = Truck.findOrCreate("SNXTL01", "SNXT01", null, null, drv1, defTkc);
        Truck t2 = Truck.findOrCreate("SNXTL02", "SNXT02", null, null, drv2, defTkc);

        endHibernate();

        // The first session was closed, so the drivers are loaded again by gkey to get instances
        // bound to the new session.
        startHibernateAtYard1111();

        drv1 = (TruckDriver)_hibernateApi.load(TruckDriver.class, drv1.getDriverGkey());
        drv2 = (TruckDriver)_hibernateApi.load(TruckDriver.class, drv2.getDriverGkey());

        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(ArgoRefField.CTCT_COUNTRY, RefCountry.findCountry("US"));
        changes.setFieldChange(ArgoRefField.CTCT_STATE, RefState.findState("US", "CA"));
        changes.setFieldChange(ArgoRefField.GRP_DESCRIPTION, "description");

        // Both role fields are fixed to HAULIER, so the random company is built as a trucking
        // company.
        changes.setFieldChange(ArgoRefField.BIZU_ROLE, BizRoleEnum.HAULIER);
        changes.setFieldChange(ArgoRefField.BZU_ROLE, BizRoleEnum.HAULIER);
        changes.setFieldChange(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.CASH);

        changes.setFieldChange(RoadField.TRKC_TRUCK_DRIVER, drv1);
        // The driver and truck collections are given as arrays of gkeys rather than entity
        // objects.
        changes.setFieldChange(RoadField.TRKC_DRIVERS, new Serializable[]{drv1.getDriverGkey(), drv2.getDriverGkey()});
        changes.setFieldChange(RoadField.TRKC_TRUCKS, new Serializable[]{t1.getTruckGkey(), t2.getTruckGkey()});

        // Fields set to RandomEntity.NULL_VALUE are left empty instead of getting random values.
        changes.setFieldChange(RoadField.TRKC_TRK_VISIT_DTLS, RandomEntity.NULL_VALUE);

        changes.setFieldChange(RoadField.TRKC_INSURANCE_EXPIRATION, RandomEntity.NULL_VALUE);
        changes.setFieldChange(RoadField.TRKC_EXAM_AUTH_EXPIRATION, RandomEntity.NULL_VALUE);
        changes.setFieldChange(RoadField.TRKC_SEIZED_CARGO_AUTH_EXPIRATION, RandomEntity.NULL_VALUE);

        changes.setFieldChange(RoadField.TRKCLINE_EXPIRATION_DATE, RandomEntity.NULL_VALUE);
        changes.setFieldChange(RoadField.TRKCLINE_CREDIT_EXPIRATION_DATE, RandomEntity.NULL_VALUE);
        changes.setFieldChange(RoadField.TRKCLINE_INSURANCE_EXPIRATION_DATE, RandomEntity.NULL_VALUE);

        try {
            // The order lookup can throw BizViolation, which this method does not declare, so a
            // failure is turned into a test failure.
            changes.setFieldChange(RoadField.TRKC_DEFAULT_EDO, EquipmentDeliveryOrder.findOrCreateEdo("SNXEDO01", getTestLineOp1(), null, null));
        }
        catch (BizViolation inBizViolation) {
            failOnException("edo creation failed!", inBizViolation);
        }

        // The flag passed with the changes and getEntityWithMaxChanges fill in every other field
        // with generated values.
        Entity entity = new RandomEntity(changes, true).getEntityWithMaxChanges("TruckingCompany");

        TruckingCompany trkc = (TruckingCompany)entity;
        String trkcId = trkc.getBzuId();
        endHibernate();

        startHibernateAtYard1111();
        // The company is fetched again by id in a fresh session, so the check reads the saved
        // state rather than the object just built.
        trkc = TruckingCompany.findTruckingCompany(trkcId);
        assertNotNull(trkc);

        PredicateIntf predicate = PredicateFactory.conjunction().add(
            PredicateFactory.eq(ArgoRefField.BZU_ID, trkc.getBzuId()));
        verifySnxImportWithAllProperties(trkc, predicate);

        endHibernate();

    }

    /**
     * Removes the ALOHA company and its agreements with APL, MAT and NYK if they exist. It leaves
     * the line operators, agent, driver, groups and order in place.
     */
    private void purgeTestData() {
        startHibernateAtFcy111();

        LineOperator apl = LineOperator.findLineOperatorById(LINE_APL);
        LineOperator mat = LineOperator.findLineOperatorById(LINE_MAT);
        LineOperator nyk = LineOperator.findLineOperatorById(LINE_NYK);

        TruckingCompany trkc = TruckingCompany.findTruckingCompany("ALOHA");
        if (trkc != null) {
            // Each agreement is deleted before the company it refers to; a line that is not found
            // gives a null operator and, in turn, a null agreement that is skipped.
            TruckingCompanyLine trkcApl = trkc.getLineAgreement(apl);
            if (trkcApl != null) {
                HibernateApi.getInstance().delete(trkcApl);
            }
            TruckingCompanyLine trkcMat = trkc.getLineAgreement(mat);
            if (trkcMat != null) {
                HibernateApi.getInstance().delete(trkcMat);
            }
            TruckingCompanyLine trkcNyk = trkc.getLineAgreement(nyk);
            if (trkcNyk != null) {
                HibernateApi.getInstance().delete(trkcNyk);
            }
            HibernateApi.getInstance().delete(trkc);
        }

        endHibernate();
    }


}
