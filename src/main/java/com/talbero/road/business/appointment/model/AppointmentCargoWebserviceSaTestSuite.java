/*
 * JUnit suite that drives cargo appointment creation through the appointment web-service path and
 * checks that each request is either rejected with a specific property key or yields an
 * appointment number. createAppointmentTimeSlots prepares one rule set holding a container rule
 * and a truck visit rule, removing appointments already tied to them, and createGate links the
 * appointment gate to that same rule set by id. Each test builds its fixtures (bills of lading
 * with items, breakbulk units, a cargo service order and its items), each in a separate
 * sessionForYard1111 callback. It then loads sample XML messages by test key and sample id, fills
 * in the TRAN_TYPE, TESTBL and DONBR placeholders, and submits them. Within a test the order of
 * fixture creation and submissions matters, because later submissions expect different outcomes
 * from the data added before them.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.util.XmlUtil;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoLotIdentified;
import com.talbero.cargo.business.model.PackageType;
import com.talbero.cargo.business.model.ProductType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.serviceorders.CargoServiceOrder;
import com.talbero.orders.business.serviceorders.CargoServiceOrderItem;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.appointment.BaseAppointmentWebserviceTestCase;
import com.talbero.road.business.atoms.AppointmentTypeEnum;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.util.StringUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import junit.framework.TestCase;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Junit Test cases for Appointment Gate Services
 */
public class AppointmentCargoWebserviceSaTestSuite extends BaseAppointmentWebserviceTestCase {
    /**
     * Resource name returned by getApiMessagesFilename; getMessageXml reads the sample requests
     * keyed by test key and sample id from it.
     */
    private static final String API_MESSAGES = "AppointmentTest-messages.xml";

    private static final String PREFIX = "APPT";

    /**
     * Ids shared by the rule setup methods, the clear calls in createAppointmentTimeSlots and
     * createGate, so each of them addresses the same rule set and rules.
     */
    private static final String RULE_SET_ID = "BASEAPPTRULESET";
    private static final String RULE_ID = "BASEAPPTRULE1";
    private static final String TVRULE_ID = "TruckVisitApptRule";

    /**
     * Gate id and configuration file passed to findOrCreateGateWithDefaultStages in createGate.
     */
    private static final String APPT_GATE_ID = "APPT GATE";
    private static final String APPT_GATE_CONFIGURATION = "AppointmentCfg.xml";
    private static final Logger LOGGER = Logger.getLogger(AppointmentCargoWebserviceSaTestSuite.class);
    /**
     * MSC_LINE_ID is the line operator for the cargo service order and for most bills created
     * here.
     */
    private static final String MSC_LINE_ID = "MSC";
    private static final String APP_LINE_ID = "APP";
    private static final String TRUCKING_COMPANY_ID = "ACME";
    /**
     * Beans resolved when the instance is built; the callbacks in createBkbUnit and purgeBbkUnit
     * use _umgr and _unitFinder, while purgeUnit fetches the beans again through getUnitMngr and
     * getUnitFndr.
     */
    protected OrdersFinder _ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");
    UnitManager _umgr = (UnitManager) Roastery.getBean("unitManager");
    UnitFinder _unitFinder = (UnitFinder) Roastery.getBean("unitFinder");

    public AppointmentCargoWebserviceSaTestSuite(final String name) {
        super(name);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // Raises the base test case class's log level to DEBUG for each test, after the base setUp
        // has run.
        LogUtils.setLogLevel(BaseAppointmentWebserviceTestCase.class, Level.DEBUG);
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Inclusive on both ends: for a slot from 08:00 to 09:00, a requested 08:00 or 09:00 matches
     * through equals, 08:30 through the after/before pair, and 09:01 does not match.
     */
    private boolean isWithinTimeSlot(Date inRequestedDate, AppointmentTimeSlot inSlot) {
        final Date startDate = inSlot.getAtslotStartDate();
        final Date endDate = inSlot.getAtslotEndDate();

        return (inRequestedDate.equals(startDate) || inRequestedDate.equals(endDate))
                || (inRequestedDate.after(startDate) && inRequestedDate.before(endDate));
    }

    /**
     * Purges each unit the finder returns for the equipment in the complex; an empty collection
     * leaves the loop with nothing to do.
     */
    private void purgeUnit(final Complex inComplex, final Equipment inEq) {
        final Collection unitList = getUnitFndr().findAllUnitsUsingEq(inComplex, inEq);
        for (final Object unitOb : unitList) {
            final Unit unit = (Unit) unitOb;
            getUnitMngr().purgeUnit(unit);
        }
    }

    private UnitManager getUnitMngr() {
        return (UnitManager) Roastery.getBean("unitManager");
    }

    private UnitFinder getUnitFndr() {
        return (UnitFinder) Roastery.getBean("unitFinder");
    }

    @Override
    protected List<String> getExpectedStageIds() {
        return null;
    }

    @Override
    protected String getPrefix() {
        return PREFIX;
    }

    @Override
    protected String getApiMessagesFilename() {
        return API_MESSAGES;
    }

    @Override
    protected void createAppointmentTimeSlots() {
        createAppointmentQuotaRuleSet();
        clearAppointmentsForRule(RULE_SET_ID, RULE_ID);
        clearTruckVisitAppointmentsForRule(RULE_SET_ID, TVRULE_ID);
        createAppointmentQuotaRule();
        createTruckVisitAppointmentQuotaRule();
    }

    protected void createAppointmentQuotaRuleSet() {
        // Finds the set by id or creates it with this description, so repeated runs reuse one set.
        AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "BaseApptSaTestSuite");
    }

    protected void createAppointmentQuotaRule() {

        // Effective window runs from ten days before to twenty days after the current time, thirty
        // days in all.
        final Date currentDate = ArgoUtils.timeNow();
        final Date effectiveStartDate = DateUtils.addDays(currentDate, -10);
        final Date effectiveEndDate = DateUtils.addDays(currentDate, 20);

        // Calendar in the thread user's time zone starting at the current instant; set changes
        // only the named fields. So a run at 14:37:12.345 gives a start of 00:00:00.000 today and
        // an end of 23:59:00.000 today.
        final Calendar calendar = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);

        final Date startTime = calendar.getTime();

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);

        final Date endTime = calendar.getTime();

        final AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
        // Reuses the rule if it already exists. Every appointment associated with it is then
        // loaded and deleted, and the flush sends those deletes to the database before the quota
        // fields are overwritten.
        AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, RULE_ID, "AppointmentWebserviceSaTestSuite",
                                                                                          startTime, endTime, 15L, 30L, 0L, null, AppointmentTypeEnum.CTR_APPT);
        for (Serializable gapptGkey : rule.findAllAssociatedAppointments()) {
            GateAppointment gappt = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, gapptGkey);
            Roastery.getHibernateApi().delete(gappt);
        }
        Roastery.getHibernateApi().flush();
        // Container quotas are set to 100 each, cargo receive and deliver quotas to 30, and the
        // total to 400. The 20-foot, 40-foot, hazardous and out-of-gauge delivery quotas are set
        // to null.
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectiveStartDate);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectiveEndDate);
        rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(100));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(100));
        rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, new Long(100));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(100));
        rule.setFieldValue(RoadApptsField.ARULE_RCV_CHASSIS_QUOTA, new Long(100));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_CARGO_QUOTA, new Long(30));
        rule.setFieldValue(RoadApptsField.ARULE_RCV_CARGO_QUOTA, new Long(30));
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
        rule.setAruleTotalQuota(new Long(400));
        ((GateAppointmentQuotaRule) rule).setGaruleUseEntireDuration(false);
        ((GateAppointmentQuotaRule) rule).setGarulePriorityGroupMaxValue(false);
        Roastery.getHibernateApi().update(rule);
    }

    private void createTruckVisitAppointmentQuotaRule() {
        final Date currentDate = ArgoUtils.timeNow();
        final Date effectiveStartDate = DateUtils.addDays(currentDate, -10);
        final Date effectiveEndDate = DateUtils.addDays(currentDate, 20);

        final Calendar calendar = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);

        final Date startTime = calendar.getTime();

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);

        final Date endTime = calendar.getTime();

        final AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
        // Unlike the container rule, this one is looked up first. A newly created rule is not
        // searched for appointments; only an existing rule has its truck visit appointments
        // loaded, deleted and flushed.
        AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(quotaRuleSet.getArulesetGkey(), TVRULE_ID, AppointmentTypeEnum.TRUCK_VISIT_APPT);
        if (rule == null) {
            rule = AppointmentQuotaRule.createAppointmentQuotaRule(quotaRuleSet, TVRULE_ID, "TruckVisitAppointmentWebserviceSaTestSuite", startTime, endTime, 15L, 30L, 0L, null,
                                                                    AppointmentTypeEnum.TRUCK_VISIT_APPT);
        } else {
            final TruckVisitAppointmentQuotaRule tvapptRule = TruckVisitAppointmentQuotaRule.resolveTvaQuotoRuleFromApptQuotaRule(rule);
            for (Serializable tvapptGkey : tvapptRule.findAllAssociatedAppointments()) {
                TruckVisitAppointment tvappt = (TruckVisitAppointment) HibernateApi.getInstance().load(TruckVisitAppointment.class, tvapptGkey);
                Roastery.getHibernateApi().delete(tvappt);
            }
            Roastery.getHibernateApi().flush();
        }
        // Resolved to the truck visit rule type before the fields are set, so the TVARULE_QUOTA
        // field below is written on that type.
        rule = TruckVisitAppointmentQuotaRule.resolveTvaQuotoRuleFromApptQuotaRule(rule);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectiveStartDate);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectiveEndDate);
        // The container quotas are 30 and the cargo quotas 100, the reverse of the container rule,
        // and the truck visit quota is 1000.
        rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(30));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(30));
        rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, new Long(30));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(30));
        rule.setFieldValue(RoadApptsField.ARULE_RCV_CARGO_QUOTA, new Long(100));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_CARGO_QUOTA, new Long(100));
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
     * Covers the "DOB" transaction type. Three requests must fail with the listed keys, and then
     * one with no delivery order number must succeed.
     */
    public void testValidateCreateRBAppointment() {
        final Long testKey = 16702L;
        final String tranType = "DOB";
        String.valueOf(testKey);
        clearGateAppointments(testKey);
        final String blNbr = getUniqueId("RBBL", 3);
        try {
            // The same bill number is created under two lines, MSC and APL, so the number alone
            // matches two bills.
            createBlAndBlItem(blNbr, MSC_LINE_ID);
            createBlAndBlItem(blNbr, "APL");
            final Date date = getDate(2);
            Date dateWithTime = null;
            // A ParseException is only logged, leaving dateWithTime null for the format call
            // below.
            try {
                dateWithTime = getRequestedDateWithTime(1);
            } catch (final ParseException e) {
                LOGGER.error(e);
            }
            final String dateStr = XmlUtil.format(dateWithTime);
            // Characters from index 11 on are taken as the requested time. For a value laid out as
            // a ten-character date, a separator, then the time, that leaves just the time.
            final String reqTime = dateStr.substring(11);
            submitAppointment(testKey, date, reqTime, "create-appointment-2", RoadApptsPropertyKeys.BL_ITEM_SEQUENCE_NOT_FOUND, tranType, blNbr);
            submitAppointment(testKey, date, reqTime, "create-appointment-3", RoadApptsPropertyKeys.INVALID_LINE, tranType, blNbr);
            submitAppointment(testKey, date, reqTime, "create-appointment-RB6", RoadApptsPropertyKeys.LINE_NULL_FOR_DUPLICATE_BL, tranType, blNbr);
            // With a null delivery order number the DONBR placeholder is left as it is in the
            // message.
            submitAppointmentWithDo(testKey, date, reqTime, "create-appointment-RB1", null, tranType, blNbr);
        } catch (Exception ex) {
            // Only Exceptions are turned into a failure with their message; AssertionFailedError
            // is an Error, so failed assertions inside the block pass through unchanged.
            fail("Exception encountered Appointment Creation: " + ex.getMessage());
        }
    }

    /**
     * Covers the "PUB" transaction type with a cargo service order. The expected keys shift as
     * data is added. With no order item yet, NO_SERVICE_ORDER_ITEM is expected. After the item for
     * DBBU000001, the unit, line and bill checks fail in turn, and then sample 1 succeeds. After a
     * second item for DBBU000003, the same sample fails with DUPLICATE_SERVICE_ORDER_ITEM.
     */
    public void testValidateCreateDBAppointment() {
        final Long testKey = 16702L;
        final String tranType = "PUB";
        String.valueOf(testKey);
        clearGateAppointments(testKey);
        try {
            // Removes the breakbulk units left by earlier runs so createBkbUnit can create them
            // again.
            purgeBbkUnit("DBBU000001");
            purgeBbkUnit("DBBU000002");
            purgeBbkUnit("DBBU000003");
            final String blNbr = getUniqueId("DBBL", 3);
            // Only the MSC bill's key is kept; the service order items below are built on that
            // bill's first item.
            final Serializable blGkey = createBlAndBlItem(blNbr, MSC_LINE_ID);
            createBlAndBlItem(blNbr, "APL");
            final CargoServiceOrder cargoServiceOrder = createCargoServiceOrder();
            final Date date = getDate(2);
            Date dateWithTime = null;
            try {
                dateWithTime = getRequestedDateWithTime(1);
            } catch (final ParseException e) {
                LOGGER.error(e);
            }
            final String dateStr = XmlUtil.format(dateWithTime);
            final String reqTime = dateStr.substring(11);
            // DBBU000002 exists in the yard but is never attached to a service order item.
            createBkbUnit("DBBU000002");
            submitAppointmentWithDo(testKey, date, reqTime, "create-appointment-5", cargoServiceOrder.getSrvoNbr(), OrdersPropertyKeys.NO_SERVICE_ORDER_ITEM, tranType, blNbr);
            createDoItemWithCargoLot(cargoServiceOrder, blGkey, "DBBU000001");
            submitAppointment(testKey, date, reqTime, "create-appointment-1",
                              RoadApptsPropertyKeys.INVALID_DELIVERY_ORDER_NUMBER, tranType, blNbr);
            submitAppointment(testKey, date, reqTime, "create-appointment-2",
                              RoadApptsPropertyKeys.BL_ITEM_SEQUENCE_NOT_FOUND, tranType, blNbr);
            submitAppointment(testKey, date, reqTime, "create-appointment-3", RoadApptsPropertyKeys.INVALID_LINE, tranType, blNbr);
            submitAppointmentWithDo(testKey, date, reqTime, "create-appointment-5", cargoServiceOrder.getSrvoNbr(),
                                    RoadApptsPropertyKeys.ENTERED_UNIT_NOTMATCH_WITH_SRVORDITEM, tranType, blNbr);
            submitAppointmentWithDo(testKey, date, reqTime, "create-appointment-6", cargoServiceOrder.getSrvoNbr(), RoadApptsPropertyKeys.LINE_NULL_FOR_DUPLICATE_BL, tranType, blNbr);
            // Calls findOrCreateBillOfLading again with the same number and line, and adds one
            // more BlItem to the bill it returns.
            createBlAndBlItem(blNbr, MSC_LINE_ID);
            submitAppointmentWithDo(testKey, date, reqTime, "create-appointment-7", cargoServiceOrder.getSrvoNbr(), OrdersPropertyKeys.SRV_ORD_ITEM_NOT_FOUND_FOR_ENTERED_BL_ITEM, tranType, blNbr);
            createBlAndBlItem("TESTBL2", MSC_LINE_ID);
            submitAppointmentWithDo(testKey, date, reqTime, "create-appointment-8", cargoServiceOrder.getSrvoNbr(), OrdersPropertyKeys.SRV_ORD_ITEM_NOT_FOUND_FOR_ENTERED_BL, tranType, blNbr);
            // Overload without a key: the submission must succeed and return a non-null
            // appointment number.
            submitAppointmentWithDo(testKey, date, reqTime, "create-appointment-1", cargoServiceOrder.getSrvoNbr(), tranType, blNbr);
            createDoItemWithCargoLot(cargoServiceOrder, blGkey, "DBBU000003");
            // The same sample as the successful submission above, now after a second order item
            // was added on the same bill.
            submitAppointmentWithDo(testKey, date, reqTime, "create-appointment-1", cargoServiceOrder.getSrvoNbr(), OrdersPropertyKeys.DUPLICATE_SERVICE_ORDER_ITEM, tranType, blNbr);
        } catch (Exception ex) {
            fail("Exception encountered Appointment Creation: " + ex.getMessage());
        }
    }

    /**
     * Fills in the placeholders and submits inside one callback, asserting that the response
     * carries an appointment number. The single-element array holds that number, because the
     * anonymous class can't assign a local variable.
     */
    private void submitAppointmentWithDo(Long inTestKey, final Date inDate, final String inReqTime, final String inTestSampleId, final String inDoNbr, final String inTranType, final String inBlNbr) {
        final Long[] apptNbr = {null};
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // String.replace changes every occurrence, so each TRAN_TYPE and TESTBL in the
                // sample is filled in.
                String createAppointment = getMessageXml(inTestKey, inTestSampleId);
                createAppointment = createAppointment.replace("TRAN_TYPE", inTranType);
                // The DONBR placeholder is filled in only when a delivery order number is given;
                // otherwise it stays in the message.
                if(!StringUtil.isEmpty(inDoNbr)) {
                    createAppointment = createAppointment.replace("DONBR", inDoNbr);
                }
                createAppointment = createAppointment.replace("TESTBL", inBlNbr);
                apptNbr[0] = getAppointmentNbr(submitAppointmentWithTime(createAppointment, inDate, inReqTime));
                assertNotNull(apptNbr[0]);
            }
        });
    }

    /**
     * Same placeholder filling as the success overload, but the message goes to
     * submitAppointmentWithErrorMessage with the property key the response is expected to carry.
     */
    private void submitAppointmentWithDo(Long inTestKey, final Date inDate, final String inReqTime, final String inTestSampleId, final String inDoNbr, final PropertyKey inPropertyKey, final String inTranType, final String inBlNbr) {
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                String createAppointment = getMessageXml(inTestKey, inTestSampleId);
                createAppointment = createAppointment.replace("TRAN_TYPE", inTranType);
                createAppointment = createAppointment.replace("TESTBL", inBlNbr);
                if(!StringUtil.isEmpty(inDoNbr)) {
                    createAppointment = createAppointment.replace("DONBR", inDoNbr);
                }
                submitAppointmentWithErrorMessage(createAppointment, inDate, inReqTime, inPropertyKey);
            }
        });
    }

    /**
     * Fills in only TRAN_TYPE and TESTBL, leaving any DONBR placeholder untouched, and expects the
     * given property key in the response.
     */
    private void submitAppointment(Long inTestKey, final Date inDate, final String inReqTime, final String inTestSampleId, final PropertyKey inPropertyKey, final String inTranType, final String inBlNbr) {
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                String createAppointment = getMessageXml(inTestKey, inTestSampleId);
                createAppointment = createAppointment.replace("TRAN_TYPE", inTranType);
                createAppointment = createAppointment.replace("TESTBL", inBlNbr);
                submitAppointmentWithErrorMessage(createAppointment, inDate, inReqTime, inPropertyKey);
            }
        });
    }

    /**
     * Links a new breakbulk unit to the service order. It creates the unit, a cargo lot for it on
     * the bill's first item with quantity 2000, and an order item for that lot with quantity 1.0.
     * The single-element arrays carry the non-final parameters into the callback.
     */
    private void createDoItemWithCargoLot(CargoServiceOrder inCargoServiceOrder, Serializable inBillOfLadingGkey, final String inUnitId) {
        final Serializable[] blGkey = new Serializable[1];
        final CargoServiceOrder[] cargoServiceOrder = new CargoServiceOrder[1];
        cargoServiceOrder[0] = inCargoServiceOrder;
        blGkey[0] = inBillOfLadingGkey;
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                BillOfLading bl = BillOfLading.hydrate(blGkey[0]);
                // Takes whichever item the collection iterates first; next() throws
                // NoSuchElementException if the bill has no items.
                BlItem blItem = (BlItem) bl.getBlItems().iterator().next();
                // createBkbUnit makes its own invoke call from inside this callback.
                Unit unit = createBkbUnit(inUnitId);
                CargoLotIdentified cargoLotIdentified = CargoLotIdentified.findOrCreateCargoLot(blItem, blItem, unit.getUnitId());
                // The lot quantity matches the 2000.0 item quantity set in createBlAndBlItem.
                cargoLotIdentified.updateLotQuantity(2000.0);
                final CargoServiceOrderItem crgSoItem = CargoServiceOrderItem.createCargoServiceOrderItem(cargoLotIdentified, cargoServiceOrder[0], 1.0);
                crgSoItem.setFieldValue(OrdersField.CRGSOI_QTY_ORDERED, 1.0);
                assertNotNull(crgSoItem);
            }
        });
    }

    /**
     * The array lets the callback hand the unit back to the caller; it stays null if the callback
     * never assigns it.
     */
    private Unit createBkbUnit(final String inUnitId) {

        final Unit[] unit = new Unit[1];
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // The unit is placed on the complex's generic vessel visit, with "DB90" passed as
                // both yard position arguments.
                CarrierVisit carrierVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
                String yardPos = "DB90";
                try {
                    unit[0] = _umgr.createBreakbulkUnitInYard(ContextHelper.getThreadFacility(), carrierVisit, inUnitId, yardPos, yardPos);
                } catch (Exception ex) {
                    fail("Exception encountered Unit Creation: " + ex.getMessage());
                }
            }
        });
        return unit[0];
    }

    /**
     * Purges only when an active breakbulk unit with this id is found, so a missing unit is not an
     * error.
     */
    private void purgeBbkUnit(final String inUnitId) {

        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    Unit unitOld = _unitFinder.findActiveBreakbulkUnit(ContextHelper.getThreadComplex(), inUnitId);
                    if (unitOld != null) {
                        _umgr.purgeBreakbulkUnit(inUnitId, ContextHelper.getThreadComplex());
                    }
                } catch (Exception ex) {
                    fail("Exception encountered Unit purge: " + ex.getMessage());
                }
            }
        });
    }

    /**
     * Finds or creates the bill for this number and line, always adds a new APPLE item with
     * product type FRUITS, and sets its quantity to 2000, weight to 2000 kg and package volume to
     * 1.0. Returns the bill's primary key, which createDoItemWithCargoLot later rehydrates.
     */
    private Serializable createBlAndBlItem(final String inBlNbr, final String inLineId) {
        final Serializable[] blGkey = new Serializable[1];
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                BillOfLading bl = null;
                CarrierVisit carrierVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
                assertNotNull(carrierVisit);
                final ScopedBizUnit scopedBizUnit = createLineOperator(inLineId);
                assertNotNull(scopedBizUnit);
                String srvoNotes = "Test CrgLotDeliveryOrder";
                Long lotGkey = null;
                final ProductType prdt = ProductType.findOrCreateProductType("FRUITS", "Fruits", "FRUITS");
                bl = BillOfLading.findOrCreateBillOfLading(inBlNbr, scopedBizUnit, UnitCategoryEnum.IMPORT, carrierVisit, DataSourceEnum.TESTING);
                FieldChanges fc = new FieldChanges();
                fc.setFieldChange(InventoryCargoField.BLITEM_PRODUCT_TYPE, prdt);
                BlItem blItem = BlItem.createBlItem(bl, Commodity.findOrCreateCommodity("APPLE"), PackageType.findOrCreatePackageType("PALATTE", "Palette Package"), false, fc);
                blItem.setFieldValue(InventoryCargoField.BLITEM_QUANTITY, 2000.0);
                blItem.setFieldValue(InventoryCargoField.BLITEM_PACKAGE_VOLUME_CM3, 1.0);
                blItem.setFieldValue(InventoryCargoField.BLITEM_WEIGHT_TOTAL_KG, 2000.0);

                blGkey[0] = bl.getPrimaryKey();
            }
        });
        return blGkey[0];
    }

    /**
     * Creates an order for the MSC line with location type TRUCK and nulls for its other
     * arguments. It then reloads the order through hydrate by primary key and returns it.
     */
    private CargoServiceOrder createCargoServiceOrder() {
        final CargoServiceOrder[] cargoServiceOrder = new CargoServiceOrder[1];
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                final ScopedBizUnit scopedBizUnit = createLineOperator(MSC_LINE_ID);
                final Serializable cargoServiceOrderGkey = CargoServiceOrder.createCargoServiceOrder(scopedBizUnit, null, LocTypeEnum.TRUCK, null, null, null).getPrimaryKey();
                cargoServiceOrder[0] = CargoServiceOrder.hydrate(cargoServiceOrderGkey);
            }
        });
        return cargoServiceOrder[0];
    }

    @Nullable
    private ScopedBizUnit createLineOperator(String inLineOperator) {
        return findOrCreateTestScopedBizUnit(inLineOperator, BizRoleEnum.LINEOP);
    }

    @Override
    public void createGate() throws BizViolation {
        LOGGER.info("Create Appointment Stages and Gate");
        final RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        _gate = rtm.findOrCreateGateWithDefaultStages(APPT_GATE_ID, APPT_GATE_CONFIGURATION);
        final AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
        _gate.updateGateApptRuleSet(ruleSet);
        assertNotNull(_gate);
    }

    @Override
    protected void configSettings() {
    }
}
