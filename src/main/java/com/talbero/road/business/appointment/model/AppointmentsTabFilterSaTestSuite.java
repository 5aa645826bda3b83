/*
 * A test suite that checks how the road appointments lookup (getAppointmentsWithinLateTolerance on
 * the road business facade) narrows gate appointments, first by query fields alone and then by a
 * named saved query. Each test clears earlier data for its numeric test key and creates the
 * drivers, trucks, trucking companies or containers it needs. It then submits gate and truck-visit
 * appointments from XML messages and, for the filter tests, saves a predicate tree as a
 * SimpleSavedQuery on GateAppointment. It then runs queries and asserts the count and the
 * appointment numbers returned. Each phase runs between startHibernateWithUser and endHibernate.
 * The helpers here that open their own session are called only between phases.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.SimpleSavedQueryField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.PredicateParmEnum;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.query.business.SimpleSavedQuery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.appointment.BaseAppointmentWebserviceTestCase;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.AppointmentTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.security.business.user.BaseUser;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The overridden hooks at the end of the class (message prefix, message file, time slots, gate and
 * settings) supply the fixture the base webservice test case builds on. The four test methods
 * depend on the quota rules and the gate those hooks create.
 */
public class AppointmentsTabFilterSaTestSuite extends BaseAppointmentWebserviceTestCase {

    public AppointmentsTabFilterSaTestSuite(String inS) {
        super(inS);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        // The facade is fetched from the portal context once per test; getAppointmentsList calls
        // it, so setUp must run before any query helper.
        _bizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
        LogUtils.setLogLevel(BaseAppointmentWebserviceTestCase.class, Level.DEBUG);
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    @Override
    protected List<String> getExpectedStageIds() {
        // Returns null, so this suite supplies no list of expected stage ids to the base class.
        return null;
    }

    /**
     * Five appointments share one driver, truck and time. The test expects no results without a
     * trucking company, four for the company whose id is the test key, and only the fifth for
     * "TC14041".
     */
    public void testFindAppointmentsWithoutFilterId() throws Exception {
        Long testKey = 14041L;
        String testId = String.valueOf(testKey);

        // Earlier appointments for this key are removed first; otherwise a rerun would leave extra
        // rows and break the exact counts asserted below.
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);

        // Master data is created in its own session, which ends before the appointment helpers
        // run.
        startHibernateWithUser(getUserContext());
        TruckingCompany.findOrCreateTruckingCompany(testId);
        TruckingCompany.findOrCreateTruckingCompany("TC14041");
        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        endHibernate();

        Date dateWithTime = getRequestedDateWithTime(2);
        Long[] gappts = new Long[5];
        gappts[0] = createGateAppointment(testKey, dateWithTime, TruckerFriendlyTranSubTypeEnum.DOM, "create-appointment-0");
        gappts[1] = createGateAppointment(testKey, dateWithTime, TruckerFriendlyTranSubTypeEnum.DOM, "create-appointment-1");
        gappts[2] = createGateAppointment(testKey, dateWithTime, TruckerFriendlyTranSubTypeEnum.DOM, "create-appointment-2");
        gappts[3] = createGateAppointment(testKey, dateWithTime, TruckerFriendlyTranSubTypeEnum.DOM, "create-appointment-3");
        // Kept apart from the array because the asserts below expect this appointment to belong to
        // "TC14041" rather than to the company named by the test key.
        Long gapptWithDifferentTrckCmp = createGateAppointment(testKey, dateWithTime, TruckerFriendlyTranSubTypeEnum.DOM, "create-appointment-4");

        startHibernateWithUser(getUserContext());

        // Only the gate id, driver card id, truck id and license go into the map; with no trucking
        // company and a null filter id the lookup is expected to give an empty list, not null.
        Map<MetafieldId, Object> queryFields = getQueryFieldsMap(testId, testId, testId, null, null);
        List<ValueObject> appointments = getAppointmentsList(queryFields, null);
        assertNotNull(appointments);
        assertTrue("No appointments should be returned", appointments.isEmpty());

        endHibernate();

        startHibernateWithUser(getUserContext());

        // The company is looked up inside the open session, and only its gkey is put into the
        // query map.
        TruckingCompany apptTruckingCompany = TruckingCompany.findTruckingCompany(testId);
        queryFields = getQueryFieldsMap(testId, testId, testId, null, apptTruckingCompany);
        appointments = getAppointmentsList(queryFields, null);
        assertNotNull(appointments);
        assertEquals("Four appointments should be returned", 4, appointments.size());

        List<Long> expectedApptList = Arrays.asList(gappts);
        // Every returned number must be one of the four array entries, and none may be the
        // appointment created for the other company.
        for (ValueObject apptVao : appointments) {
            Long apptNbr = apptVao.getFieldLongValue(RoadApptsField.GAPPT_NBR, 0L);
            assertTrue(expectedApptList.contains(apptNbr));
            assertNotSame(gapptWithDifferentTrckCmp, apptNbr);
        }

        endHibernate();

        startHibernateWithUser(getUserContext());

        // Same fields as before but with the other company, which should narrow the result to the
        // single fifth appointment.
        TruckingCompany differentTruckingCompany = TruckingCompany.findTruckingCompany("TC14041");
        queryFields = getQueryFieldsMap(testId, testId, testId, null, differentTruckingCompany);
        appointments = getAppointmentsList(queryFields, null);
        assertNotNull(appointments);
        assertEquals("Only one appointment should be returned", 1, appointments.size());
        Long apptNbr = appointments.get(0).getFieldLongValue(RoadApptsField.GAPPT_NBR, 0L);
        assertEquals(gapptWithDifferentTrckCmp, apptNbr);

        endHibernate();
    }

    /**
     * Two drivers exist, with card ids "14042" and "140421". With the driver-card filter, the test
     * expects three appointments for the first card and only the fourth appointment for the
     * second.
     */
    public void testFindAppointmentsDriverCardIdFilter() throws Exception {
        Long testKey = 14042L;
        String testId = String.valueOf(testKey);
        String filterId = "FILTERBYDRIVERCARDID";

        // The saved query is removed first, because the same filter name is saved again below.
        clearSavedQuery(filterId);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);

        startHibernateWithUser(getUserContext());
        createDriver(testId, testId, testId, testId);
        createDriver("140421", "140421", "140421", "140421");
        createTruck(testId, testId, testId);
        endHibernate();

        Date dateWithTime = getRequestedDateWithTime(2);
        Long[] gappts = new Long[5];
        gappts[0] = createGateAppointment(testKey, dateWithTime, TruckerFriendlyTranSubTypeEnum.DOM, "create-appointment-0");
        gappts[1] = createGateAppointment(testKey, dateWithTime, TruckerFriendlyTranSubTypeEnum.DOM, "create-appointment-1");
        gappts[2] = createGateAppointment(testKey, dateWithTime, TruckerFriendlyTranSubTypeEnum.DOM, "create-appointment-2");
        Long diffGateAppt = createGateAppointment(testKey, dateWithTime, TruckerFriendlyTranSubTypeEnum.DOM, "create-appointment-3");

        startHibernateWithUser(getUserContext());
        //construct a filter predicate which will filter the appointments based on the driver card id.
        ValueHolder driverCardIdPredicate = SavedPredicate.createPredicateValueHolder(MetafieldIdFactory.valueOf("gapptTruckDriver"), PredicateVerbEnum.EQ, null, null, 0, false, PredicateParmEnum.OPTIONAL_PARM, "driverCardId", null);
        // The root AND node has the driver leaf as its only child. The leaf carries no fixed value
        // and is marked OPTIONAL_PARM with the label "driverCardId". The test expects its value to
        // come from the driver card id in the query fields at lookup time.
        ValueHolder mainPredicate = SavedPredicate.createPredicateValueHolder(null,  PredicateVerbEnum.AND, null, null, 1, false, PredicateParmEnum.NO_PARM, null, new ValueHolder[] {driverCardIdPredicate});
        // The query is only built here, bound to GateAppointment and the current user; it is saved
        // on the next lines inside the same session.
        SimpleSavedQuery filterQuery = createSimpleSavedQuery(filterId, mainPredicate);
        assertNotNull(filterQuery);
        HibernateApi.getInstance().save(filterQuery);
        endHibernate();

        startHibernateWithUser(getUserContext());
        // The driver card id is the test key, so three of the four appointments are expected. The
        // test key is also passed in the truck-visit appointment number position.
        Map<MetafieldId, Object> queryFields = getQueryFieldsMap(testId, testId, testId, testKey, null);
        List<ValueObject> appointments = getAppointmentsList(queryFields, filterId);
        assertNotNull(appointments);
        assertEquals("Three appointments should be returned", 3, appointments.size());

        List<Long> expectedApptList = Arrays.asList(gappts);
        for (ValueObject apptVao : appointments) {
            Long apptNbr = apptVao.getFieldLongValue(RoadApptsField.GAPPT_NBR, 0L);
            assertTrue(expectedApptList.contains(apptNbr));
        }
        endHibernate();

        startHibernateWithUser(getUserContext());
        String differentDriverCardId = "140421";
        // Only the driver card id changes; the filter should now match just the appointment
        // expected to use driver "140421".
        queryFields = getQueryFieldsMap(differentDriverCardId, testId, testId, testKey, null);
        appointments = getAppointmentsList(queryFields, filterId);
        assertNotNull(appointments);
        assertEquals("Only one appointment should be returned", 1, appointments.size());
        Long apptNbr = appointments.get(0).getFieldLongValue(RoadApptsField.GAPPT_NBR, 0L);
        assertEquals(diffGateAppt, apptNbr);

        endHibernate();
    }

    /**
     * One pick-up (PUM) and three drop-off (DOM) appointments are created and the third drop-off
     * is cancelled. The drop-off filter, which also requires state CREATED, should then return two
     * appointments, and the pick-up filter only the PUM one.
     */
    public void testFindAppointmentsDriverCardIdAndTranTypeFilter() throws Exception {
        Long testKey = 14043L;
        String testId = String.valueOf(testKey);
        String dropOffFilterId = "DRIVERCARDIDANDDROPOFF";
        String pickupFilterId = "DRIVERCARDIDANDPICKUP";
        // One container id is derived from the test key for the unit the pick-up appointment is
        // created against.
        final String[] ctrIds = getCtrIds(testKey, 1);

        clearSavedQuery(dropOffFilterId);
        clearSavedQuery(pickupFilterId);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);

        startHibernateWithUser(getUserContext());
        // Units for that container are cleared first, so the yard unit below is created anew.
        clearAllUnits(ctrIds);
        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        endHibernate();

        // The container and an empty storage unit are created in a session for yard 1111, before
        // the pick-up appointment is submitted.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                findOrCreateTestCtr(ctrIds[0], "2200");
                createYardUnit("testFindAppointmentsDriverCardIdAndTranTypeFilter", null, ctrIds[0], "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
            }
        });

        Date dateWithTime = getRequestedDateWithTime(2);
        // Sized four but only the first three slots are filled; the pick-up appointment is held in
        // its own variable so it can be checked alone against the pick-up filter.
        Long[] gappts = new Long[4];
        Long pickUpAppt = createPickUpGateAppointment(testKey, dateWithTime, TruckerFriendlyTranSubTypeEnum.PUM, "create-appointment-0");
        gappts[0] = createGateAppointment(testKey, dateWithTime, TruckerFriendlyTranSubTypeEnum.DOM, "create-appointment-1");
        gappts[1]= createGateAppointment(testKey, dateWithTime, TruckerFriendlyTranSubTypeEnum.DOM, "create-appointment-2");
        gappts[2] = createGateAppointment(testKey, dateWithTime, TruckerFriendlyTranSubTypeEnum.DOM, "create-appointment-3");

        startHibernateWithUser(getUserContext());
        //construct a filter predicate which will filter the appointments based on the transaction type and driver card id.
        ValueHolder pickUpTranType = SavedPredicate.createPredicateValueHolder(MetafieldIdFactory.valueOf("gapptTranType"),
                PredicateVerbEnum.IN, pickups, pickUpsUIString, 0, false, PredicateParmEnum.NO_PARM, "gapptTranType", null);
        // The pick-up tree is AND(driver card, AND(tran type IN pickups)). The IN leaf has a fixed
        // value list and NO_PARM, so it needs nothing from the query fields.
        ValueHolder andPickups = SavedPredicate.createPredicateValueHolder(null,  PredicateVerbEnum.AND, null, null, 1, false, PredicateParmEnum.NO_PARM, null, new ValueHolder[] {pickUpTranType});
        ValueHolder driverCardIdPred1 = SavedPredicate.createPredicateValueHolder(MetafieldIdFactory.valueOf("gapptTruckDriver"), PredicateVerbEnum.EQ, null, null, 0, false, PredicateParmEnum.OPTIONAL_PARM, "driverCardId", null);
        ValueHolder driverCardAndPickupTranType = SavedPredicate.createPredicateValueHolder(null,  PredicateVerbEnum.AND, null, null, 1, false, PredicateParmEnum.NO_PARM, null, new ValueHolder[] {driverCardIdPred1, andPickups});
        // The drop-off IN leaf uses the four drop-off subtypes with their display string.
        ValueHolder dropOffTranType = SavedPredicate.createPredicateValueHolder(MetafieldIdFactory.valueOf("gapptTranType"),
                PredicateVerbEnum.IN, dropOffs, dropOffUIString, 0, false, PredicateParmEnum.NO_PARM, "gapptTranType", null);
        ValueHolder andDropOffs = SavedPredicate.createPredicateValueHolder(null,  PredicateVerbEnum.AND, null, null, 2, false, PredicateParmEnum.NO_PARM, null, new ValueHolder[] {dropOffTranType});
        ValueHolder driverCardIdPred2 = SavedPredicate.createPredicateValueHolder(MetafieldIdFactory.valueOf("gapptTruckDriver"), PredicateVerbEnum.EQ, null, null, 0, false, PredicateParmEnum.OPTIONAL_PARM, "driverCardId", null);
        // A fixed-value state leaf with NO_PARM: only appointments still in CREATED pass, which is
        // how the cancellation below changes the count.
        ValueHolder andState = SavedPredicate.createPredicateValueHolder(MetafieldIdFactory.valueOf("gapptState"), PredicateVerbEnum.EQ, AppointmentStateEnum.CREATED, "CREATED", 1, false, PredicateParmEnum.NO_PARM, "gapptState", null);
        // The drop-off tree is AND(driver card, state = CREATED, AND(tran type IN drop-offs)), so
        // all three conditions must hold.
        ValueHolder driverCardAndDropOffTranType = SavedPredicate.createPredicateValueHolder(null,  PredicateVerbEnum.AND, null, null, 1, false, PredicateParmEnum.NO_PARM, null, new ValueHolder[] {driverCardIdPred2, andState, andDropOffs});
        SimpleSavedQuery pickUpFilter = createSimpleSavedQuery(pickupFilterId, driverCardAndPickupTranType);
        SimpleSavedQuery dropOffFilter = createSimpleSavedQuery(dropOffFilterId, driverCardAndDropOffTranType);
        assertNotNull(pickUpFilter);
        assertNotNull(dropOffFilter);
        // Both filters are saved in one session that ends before any query uses them.
        HibernateApi.getInstance().save(pickUpFilter);
        HibernateApi.getInstance().save(dropOffFilter);
        endHibernate();

        startHibernateWithUser(getUserContext());
        // The third drop-off is cancelled in its own session before the queries run, so the state
        // leaf excludes it.
        GateAppointment gateAppt = GateAppointment.findGateAppointment(gappts[2]);
        assertNotNull(gateAppt);
        gateAppt.setGapptState(AppointmentStateEnum.CANCEL);
        endHibernate();

        startHibernateWithUser(getUserContext());
        // Trace: three DOM appointments match the drop-off list, one is now CANCEL, so two remain;
        // the PUM appointment fails the tran-type leaf.
        Map<MetafieldId, Object> queryFields = getQueryFieldsMap(testId, testId, testId, testKey, null);
        List<ValueObject> appointments = getAppointmentsList(queryFields, dropOffFilterId);
        assertNotNull(appointments);
        assertEquals("Two appointments should be returned", 2, appointments.size());

        // The unused fourth slot is null, which does not affect the contains check against real
        // appointment numbers.
        List<Long> expectedApptList = Arrays.asList(gappts);
        for (ValueObject apptVao : appointments) {
            Long apptNbr = apptVao.getFieldLongValue(RoadApptsField.GAPPT_NBR, 0L);
            assertTrue(expectedApptList.contains(apptNbr));
        }
        endHibernate();

        startHibernateWithUser(getUserContext());
        queryFields = getQueryFieldsMap(testId, testId, testId, testKey, null);
        // Same query fields, but the pick-up filter lets only the PUM appointment through.
        appointments = getAppointmentsList(queryFields, pickupFilterId);
        assertNotNull(appointments);
        assertEquals("Only one appointment should be returned", 1, appointments.size());
        Long apptNbr = appointments.get(0).getFieldLongValue(RoadApptsField.GAPPT_NBR, 0L);
        assertEquals(pickUpAppt, apptNbr);

        endHibernate();
    }


    /**
     * Two truck-visit appointments are built: the first wraps a PUM and a DOM appointment, the
     * second wraps three DOM appointment numbers. The filter's truck-visit number parameter is
     * REQUIRED_PARM, and the test expects an empty result when no number is sent.
     */
    public void testFindAppointmentsByTVApptFilter() throws Exception {
        Long testKey = 14044L;
        String testId = String.valueOf(testKey);
        String tvApptFilterId = "TVAPPTFILTERID";
        final String[] ctrIds = getCtrIds(testKey, 1);
        clearSavedQuery(tvApptFilterId);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrIds);
        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        endHibernate();

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                findOrCreateTestCtr(ctrIds[0], "2200");
                createYardUnit("testFindAppointmentsByTVApptFilter", null, ctrIds[0], "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
            }
        });

        Date dateWithTime = getRequestedDateWithTime(2);
        Long[] gappts = new Long[2];
        Long[] gappts1 = new Long[3];
        gappts[0] = createPickUpGateAppointment(testKey, dateWithTime, TruckerFriendlyTranSubTypeEnum.PUM, "create-appointment-0");
        gappts[1] = createGateAppointment(testKey, dateWithTime, TruckerFriendlyTranSubTypeEnum.DOM, "create-appointment-1");
        // The two gate appointment numbers are written into the truck-visit message in array
        // order.
        Long tvApptNbr1 = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-1", gappts);
        gappts1[0] = createGateAppointment(testKey, dateWithTime, TruckerFriendlyTranSubTypeEnum.DOM, "create-appointment-2");
        gappts1[1] = createGateAppointment(testKey, dateWithTime, TruckerFriendlyTranSubTypeEnum.DOM, "create-appointment-3");
        gappts1[2] = createGateAppointment(testKey, dateWithTime, TruckerFriendlyTranSubTypeEnum.DOM, "create-appointment-3");
        Long tvApptNbr2 = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-2", gappts1);

        startHibernateWithUser(getUserContext());
        //construct a filter predicate which will filter the appointments based on the truck visit appt number.
        ValueHolder tvApptNbrPred = SavedPredicate.createPredicateValueHolder(MetafieldIdFactory.valueOf("gapptTruckVisitAppointment.tvapptNbr"), PredicateVerbEnum.EQ, null, null, 0, false, PredicateParmEnum.REQUIRED_PARM, "tvApptNbr", null);
        // The leaf follows the path from the gate appointment to its truck visit's number, and is
        // marked REQUIRED_PARM with label "tvApptNbr".
        ValueHolder mainPredicate = SavedPredicate.createPredicateValueHolder(null,  PredicateVerbEnum.AND, null, null, 1, false, PredicateParmEnum.NO_PARM, null, new ValueHolder[] {tvApptNbrPred});
        SimpleSavedQuery tvApptFilter = createSimpleSavedQuery(tvApptFilterId, mainPredicate);
        assertNotNull(tvApptFilter);
        HibernateApi.getInstance().save(tvApptFilter);
        endHibernate();

        startHibernateWithUser(getUserContext());
        // No truck-visit number is in the map, so the required parameter is missing and the test
        // expects an empty list.
        Map<MetafieldId, Object> queryFields = getQueryFieldsMap(testId, testId, testId, null, null);
        List<ValueObject> appointments = getAppointmentsList(queryFields, tvApptFilterId);
        assertNotNull(appointments);
        assertTrue("No Appointments should be returned as we have not sent the tvApptNbr", appointments.isEmpty());
        endHibernate();

        startHibernateWithUser(getUserContext());
        // Only the gate id and the first truck-visit number are set, so the match rests on the
        // truck-visit link alone.
        queryFields = getQueryFieldsMap(null, null, null, tvApptNbr1, null);
        appointments = getAppointmentsList(queryFields, tvApptFilterId);
        assertNotNull(appointments);
        assertEquals("Two appointments should be returned", 2, appointments.size());

        List<Long> expectedApptList = Arrays.asList(gappts);
        for (ValueObject apptVao : appointments) {
            Long apptNbr = apptVao.getFieldLongValue(RoadApptsField.GAPPT_NBR, 0L);
            assertTrue(expectedApptList.contains(apptNbr));
        }
        endHibernate();

        startHibernateWithUser(getUserContext());
        // With the second truck-visit number and the test-key fields, the test expects two
        // appointments, each from gappts1.
        queryFields = getQueryFieldsMap(testId, testId, testId, tvApptNbr2, null);
        appointments = getAppointmentsList(queryFields, tvApptFilterId);
        assertNotNull(appointments);
        assertEquals("Two appointments should be returned", 2, appointments.size());

        expectedApptList = Arrays.asList(gappts1);
        for (ValueObject apptVao : appointments) {
            Long apptNbr = apptVao.getFieldLongValue(RoadApptsField.GAPPT_NBR, 0L);
            assertTrue(expectedApptList.contains(apptNbr));
        }

        endHibernate();
    }

    /**
     * Runs in its own session. It finds the saved query by name, limited to GateAppointment (the
     * entity name createSimpleSavedQuery sets). It deletes the predicates whose parent is the
     * query's root predicate, then the query itself. If no query matches, nothing is deleted; the
     * child domain query reaches only direct children of the root.
     */
    private void clearSavedQuery(String inFilterId) {
        startHibernateWithUser(getUserContext());
        DomainQuery dq = QueryUtils.createDomainQuery("SimpleSavedQuery").
                addDqPredicate(PredicateFactory.eq(SimpleSavedQueryField.QUERY_NAME, inFilterId)).
                addDqPredicate(PredicateFactory.eq(SimpleSavedQueryField.QUERY_ENTITY_NAME, GateAppointment.class.getSimpleName()));
        SimpleSavedQuery query = (SimpleSavedQuery) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
        if (query != null) {
            SavedPredicate predicate = query.getQueryPredicate();
            if (predicate != null) {
                DomainQuery predicateDq = QueryUtils.createDomainQuery("SavedPredicate").
                        addDqPredicate(PredicateFactory.eq(SimpleSavedQueryField.PRDCT_PARENT_PREDICATE, predicate.getPrdctGkey()));
                HibernateApi.getInstance().deleteByDomainQuery(predicateDq);
            }
            HibernateApi.getInstance().delete(query, Boolean.TRUE);
        }
        endHibernate();
    }

    /**
     * A new message collector is made per call and its messages are not read. A null filter id
     * runs the lookup with no saved query, as the first test does.
     */
    private List<ValueObject> getAppointmentsList(Map<MetafieldId, Object> inQueryFields, String inFilterId) {
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        return _bizFacade.getAppointmentsWithinLateTolerance(getUserContext(), mc, null, inQueryFields, inFilterId);
    }
    /**
     * The gate id is always set from _gate; every other criterion is added only when non-null, so
     * passing null omits it rather than matching null. The trucking company goes in as its gkey,
     * not as the entity.
     */
    private Map<MetafieldId, Object> getQueryFieldsMap(String inDriverCardId, String inTruckId, String inTruckLicense, Long inTVApptNumber, TruckingCompany inTruckingCompany) {
        Map<MetafieldId, Object> queryFields = new HashMap<MetafieldId, Object>();
        queryFields.put(RoadCompoundField.GATE_APPT_GATE_ID, _gate.getGateId());
        if (inDriverCardId != null) {
            queryFields.put(RoadCompoundField.GATE_APPT_DRIVER_CARD_ID, inDriverCardId);
        }
        if (inTruckId != null) {
            queryFields.put(RoadApptsField.GAPPT_TRUCK_ID, inTruckId);
        }
        if (inTruckLicense != null) {
            queryFields.put(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR, inTruckLicense);
        }
        if (inTruckingCompany != null) {
            queryFields.put(RoadApptsField.GAPPT_TRUCKING_COMPANY, inTruckingCompany.getBzuGkey());
        }
        if (inTVApptNumber != null) {
            queryFields.put(RoadCompoundField.GAPPT_APPT_TVA_NBR, inTVApptNumber);
        }
        return queryFields;
    }

    /**
     * The formatted date loses its first eleven characters, and the rest is passed as the
     * requested time. The message is loaded and submitted in a session of its own, so this must be
     * called outside any open session.
     */
    private Long createPickUpGateAppointment(Long inTestKey, Date inApptDate, TruckerFriendlyTranSubTypeEnum inSubTypeEnum, String inMessageId) {
        String dateStr = XmlUtil.format(inApptDate);
        String reqtime = dateStr.substring(11);

        startHibernateWithUser(getUserContext());
        String createAppointment = getMessageXml(inTestKey, inMessageId);
        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, inApptDate, reqtime));
        assertNotNull(apptNbr);
        endHibernate();
        return apptNbr;
    }

    /**
     * Each replaceFirst fills the next "%apptNbr%" placeholder, so the i-th array entry goes into
     * the i-th placeholder. A null array sends the template unchanged, and placeholders beyond the
     * array length stay as they are. The text is built before the session opens; only the
     * submission runs inside it.
     */
    private Long createTruckVisitAppointment(Long inTestKey, Date inApptDate, String inMessageId, Long[] inGappts) {
        String dateStr = XmlUtil.format(inApptDate);
        String reqtime = dateStr.substring(11);

        String truckVisitAppt = getMessageXml(inTestKey, inMessageId);
        if(inGappts != null) {
            for (Long inGappt : inGappts) {
                truckVisitAppt = truckVisitAppt.replaceFirst("%apptNbr%", String.valueOf(inGappt));
            }
        }

        startHibernateWithUser(getUserContext());
        Long tvApptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, inApptDate, reqtime));
        assertNotNull(tvApptNbr);
        endHibernate();
        return tvApptNbr;
    }

    /**
     * Wraps the predicate tree in a SavedPredicate and names the query. It binds the query to
     * GateAppointment and to the thread's current user, found by user id, so it must run inside an
     * open session. The caller saves the result.
     */
    private SimpleSavedQuery createSimpleSavedQuery(String inQueryName, ValueHolder inTestPredicate) {
        SavedPredicate pred = new SavedPredicate(inTestPredicate);

        SimpleSavedQuery savedQuery = new SimpleSavedQuery();
        savedQuery.setName(inQueryName);
        savedQuery.setQueryPredicate(pred);
        savedQuery.setQueryEntityName(GateAppointment.class.getSimpleName());

        BaseUser user = BaseUser.findBaseUser(ContextHelper.getThreadUserContext().getUserId());
        savedQuery.setQueryBuserGkey(user);
        return savedQuery;
    }

    @Override
    protected String getPrefix() {
        return PREFIX;
    }

    @Override
    protected String getApiMessagesFilename() {
        return API_MESSAGES;
    }

    /**
     * The rule set is created first because both rule helpers look it up by RULE_SET_ID.
     * Appointments booked against the rule are cleared before the gate and truck-visit rules are
     * found or created again.
     */
    @Override
    protected void createAppointmentTimeSlots() {
        this.createAppointmentQuotaRuleSet();
        // Clear any saved appointments.
        this.clearAppointmentsForRule(RULE_SET_ID, RULE_ID);
        this.clearTruckVisitAppointmentsForRule(RULE_SET_ID, RULE_ID);
        this.createAppointmentQuotaRule();
        this.createTruckVisitAppointentQuotaRule();
    }

    protected void createAppointmentQuotaRuleSet() {
        AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "BaseApptSaTestSuite");
    }

    /**
     * The rule is effective from ten days before now to twenty days after. Its slot spans 00:00 to
     * 23:59 today in the user's time zone, with receive and deliver quotas of 30 each, a total of
     * 200, and every weekday enabled. The casts require the rule returned for CTR_APPT to be a
     * GateAppointmentQuotaRule.
     */
    protected void createAppointmentQuotaRule() {
        Date currentDate = ArgoUtils.timeNow();
        Date effectiveStartDate = DateUtils.addDays(currentDate, -10);
        Date effectiveEndDate = DateUtils.addDays(currentDate, 20);

        // The calendar starts at the current moment in the user's time zone; setting hour, minute,
        // second and millisecond to zero keeps today's date at midnight.
        Calendar calendar = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.MILLISECOND, 00);
        calendar.set(Calendar.SECOND, 00);

        Date startTime = calendar.getTime();
        // getTime already returned a new Date for the start, so changing the same calendar to
        // 23:59:00 leaves startTime as it was.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.MILLISECOND, 00);
        calendar.set(Calendar.SECOND, 00);

        Date endTime = calendar.getTime();

        AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
        AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, RULE_ID, "AppointmentWebserviceSaTestSuite", startTime, endTime, new Long(15), new Long(30), new Long(0), null, AppointmentTypeEnum.CTR_APPT);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectiveStartDate);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectiveEndDate);
        rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(30));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(30));
        rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, new Long(30));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(30));
        rule.setAruleIncludesMonday(Boolean.TRUE);
        rule.setAruleIncludesTuesday(Boolean.TRUE);
        rule.setAruleIncludesTuesday(Boolean.TRUE);
        rule.setAruleIncludesWednesday(Boolean.TRUE);
        rule.setAruleIncludesThursday(Boolean.TRUE);
        rule.setAruleIncludesFriday(Boolean.TRUE);
        rule.setAruleIncludesSaturday(Boolean.TRUE);
        rule.setAruleIncludesSunday(Boolean.TRUE);
        rule.setAruleDlv20Quota(null);
        rule.setAruleDlv40Quota(null);
        rule.setAruleDlvHazQuota(null);
        rule.setAruleDlvOogQuota(null);
        rule.setAruleTotalQuota(new Long(200));
        ((GateAppointmentQuotaRule)rule).setGaruleUseEntireDuration(false);
        ((GateAppointmentQuotaRule)rule).setGarulePriorityGroupMaxValue(false);
        // The changed fields are written back through the Hibernate API after all setters have
        // run.
        Roastery.getHibernateApi().update(rule);
    }

    /**
     * Builds the truck-visit rule with the same dates, slot and quotas as the gate rule, plus a
     * truck-visit quota of 1000.
     */
    private void createTruckVisitAppointentQuotaRule() {
        Date currentDate = ArgoUtils.timeNow();
        Date effectiveStartDate = DateUtils.addDays(currentDate, -10);
        Date effectiveEndDate = DateUtils.addDays(currentDate, 20);

        Calendar calendar = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.MILLISECOND, 00);
        calendar.set(Calendar.SECOND, 00);

        Date startTime = calendar.getTime();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.MILLISECOND, 00);
        calendar.set(Calendar.SECOND, 00);

        Date endTime = calendar.getTime();

        AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);

        AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, TVRULE_ID, "AppointmentWebserviceSaTestSuite", startTime, endTime, new Long(15), new Long(30), new Long(0), null, AppointmentTypeEnum.TRUCK_VISIT_APPT);
        // The resolved object replaces rule, so every later setter and the update act on it rather
        // than on the first result.
        rule = TruckVisitAppointmentQuotaRule.resolveTvaQuotoRuleFromApptQuotaRule(rule);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectiveStartDate);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectiveEndDate);
        rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(30));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(30));
        rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, new Long(30));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(30));
        rule.setAruleIncludesMonday(Boolean.TRUE);
        rule.setAruleIncludesTuesday(Boolean.TRUE);
        rule.setAruleIncludesTuesday(Boolean.TRUE);
        rule.setAruleIncludesWednesday(Boolean.TRUE);
        rule.setAruleIncludesThursday(Boolean.TRUE);
        rule.setAruleIncludesFriday(Boolean.TRUE);
        rule.setAruleIncludesSaturday(Boolean.TRUE);
        rule.setAruleIncludesSunday(Boolean.TRUE);
        rule.setFieldValue(RoadApptsField.TVARULE_QUOTA, new Long(1000));
        Roastery.getHibernateApi().update(rule);

    }

    /**
     * Finds or creates the appointment gate with default stages from the gate configuration file
     * and attaches the rule set stored under RULE_SET_ID. getQueryFieldsMap later reads the gate
     * id from _gate.
     */
    @Override
    public void createGate() throws BizViolation {
        LOGGER.info("Create Appointment Stages and Gate");
        RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        _gate = rtm.findOrCreateGateWithDefaultStages(APPT_GATE_ID, APPT_GATE_CONFIGURATION);
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
        _gate.updateGateApptRuleSet(ruleSet);
        assertNotNull(_gate);
    }

    /**
     * Left empty: this suite adds no settings of its own.
     */
    @Override
    protected void configSettings() {
    }

    /**
     * Used as the fixed value list of the pick-up IN predicate; pickUpsUIString holds the same
     * four codes as display text.
     */
    private TruckerFriendlyTranSubTypeEnum[] pickups = new TruckerFriendlyTranSubTypeEnum[]{TruckerFriendlyTranSubTypeEnum.PUC, TruckerFriendlyTranSubTypeEnum.PUM, TruckerFriendlyTranSubTypeEnum.PUE, TruckerFriendlyTranSubTypeEnum.PUI};
    private TruckerFriendlyTranSubTypeEnum[] dropOffs = new TruckerFriendlyTranSubTypeEnum[]{TruckerFriendlyTranSubTypeEnum.DOC, TruckerFriendlyTranSubTypeEnum.DOM, TruckerFriendlyTranSubTypeEnum.DOE, TruckerFriendlyTranSubTypeEnum.DOI};
    private String pickUpsUIString = "[PUC,PUM,PUE,PUI]";
    private String dropOffUIString = "[DOC,DOM,DOE,DOI]";
    /**
     * Returned to the base class by getApiMessagesFilename and getPrefix.
     */
    private static final String API_MESSAGES = "AppointmentTest-messages.xml";
    private static final String PREFIX = "ATF";
    /**
     * One id shared by rule set creation, both rule lookups, the clearing step and the gate, so
     * all of them act on the same rule set.
     */
    private static final String RULE_SET_ID = "BASEAPPTRULESET";
    private static final String RULE_ID = "BASEAPPTRULE1";
    private static final String TVRULE_ID = "TruckVisitApptRule";
    private static final String APPT_GATE_ID = "APPT GATE";
    private static final String APPT_GATE_CONFIGURATION = "AppointmentCfg.xml";
    private static final Logger LOGGER = Logger.getLogger(AppointmentsTabFilterSaTestSuite.class);
    private static final String MSC_LINE_ID = "MSC";
    private static final String APP_LINE_ID = "APP";
    private static final String TRUCKING_COMPANY_ID = "ACME";


    /**
     * Set in setUp and used only by getAppointmentsList.
     */
    private IRoadBizFacade _bizFacade;
}
