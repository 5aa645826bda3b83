/*
 * Exercises the gate business tasks that check appointments. Each test builds orders, quota rules,
 * a gate, a truck visit and gate or truck visit appointments, then either runs one adapter
 * directly on a TransactionAndVisitHolder or submits a truck transaction through the road facade
 * with the task added to the cached ON_SUBMIT list. It then asserts which message key the message
 * collector holds. Work is split over sessions opened with startHibernateAtYard1111 and closed
 * with endHibernate, and only gkeys cross those breaks, with entities reloaded by gkey. setUp
 * fills three date fields that every appointment and time slot built here reuses.
 */
package com.talbero.road.business.appointment;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DisplayModeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.variform.DynaForm;
import com.talbero.argo.variform.DynaFormField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.adaptor.appointment.RejectAppointmentForDifferentTranType;
import com.talbero.road.business.adaptor.appointment.RejectAppointmentNotMatchingTVAppointmentDriver;
import com.talbero.road.business.adaptor.appointment.RejectAppointmentNotMatchingTVAppointmentTrkCo;
import com.talbero.road.business.adaptor.appointment.RejectAppointmentNotMatchingTVAppointmentTruck;
import com.talbero.road.business.adaptor.appointment.RejectTVAppointmentNotOnTime;
import com.talbero.road.business.adaptor.order.RejectAppointmentOrderItemTallyExceeded;
import com.talbero.road.business.adaptor.order.RejectDateNotMatchingEarlyOrLatestDate;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.GateConfigAppointmentStage;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointmentQuotaRule;
import com.talbero.road.business.atoms.AppointmentTypeEnum;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.GateStageTranType;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;
import com.talbero.road.portal.configuration.GateTasksMasterConfiguration;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.time.DateUtils;
import org.jetbrains.annotations.Nullable;
import org.testng.annotations.AfterTest;

/*****
 *   Tests for the gate business tasks dealing with appointments.
 */
@SuppressWarnings({"UnusedDeclaration", "JUnitTestMethodWithNoAssertions"})
public class RoadApptBusinessTasksSaTestSuite extends RoadBaseTestCase {


    // Start of the expected time slot: today at 09:00 in the test user's time zone, keeping the
    // seconds and milliseconds of the moment setUp ran. It goes into the slot start metafield of
    // each appointment and into the time slot lookup.
    private Date _expectedStartDate;
    // End of the same slot, 59 minutes after _expectedStartDate, because setUp moves only the
    // minute field of the same calendar.
    private Date _expectedEndDate;
    // Requested appointment time, today at 14:30 in the test user's time zone. It is kept as a
    // Calendar and turned into a Date with getTime whenever a field change needs it.
    private Calendar _requestedDate;

    // Trucking company id that createTruckTrans looks up for the transaction in
    // testRejectAppointmentForDifferentTranType.
    private static final String TRKC_ID = "SCV";
    // Gate id shared by the cached configuration lookup in getStageCfg, the gate parameter of
    // submitTransaction and most gates created by the tests, so changing it moves all of them
    // together.
    private static final String GATE_ID = "MG";
    // Stage id used both for the stage whose ON_SUBMIT tasks are edited and as the stage parameter
    // of submitted transactions.
    private static final String GATE_IN_STAGE = "office";
    private static final String APPT_STAGE_ID = "APPOINTMENT";
    // Used by createAppointmentInfrastructure as the rule set id and also as the id of the rule
    // inside it, and to find the rule set again in a later session.
    private static final String RULE_SET_ID = "APPT_CTR_RULE";


    // Hands the test name to the base test case.
    public RoadApptBusinessTasksSaTestSuite(String inS) {
        super(inS);
    }

    // Computes the shared dates inside a session at yard 1111 and closes that session again, so
    // each test opens its own sessions.
    @Override
    protected void setUp() throws Exception {
        super.setUp();

        startHibernateAtYard1111();

        final Calendar cal = new GregorianCalendar();
        // Only the year is read from this calendar, and day and month come from the fresh calendar
        // getCalendar builds. Example: if setUp runs at 08:15:20.500 user time, the slot runs from
        // 09:00:20.500 to 09:59:20.500 and the request is at 14:30:20.500.
        cal.setTime(ArgoUtils.timeNow());

        _requestedDate = getRequestedDate(cal.get(Calendar.YEAR), 14, 30);

        Calendar expectedDate = getExpectedDate(cal.get(Calendar.YEAR), 9, 0);
        _expectedStartDate = expectedDate.getTime();
        // The start Date is taken before this set because set changes the same calendar, and the
        // end stays on the same day and hour.
        expectedDate.set(Calendar.MINUTE, 59);
        _expectedEndDate = expectedDate.getTime();

        endHibernate();
    }

    @Override
    @AfterTest
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /*****
     *   Tests the RejectAppointmentLaneRequired Adapter to verify
     *   if it is used correctly.
     */
    public void testRejectAppointmentLaneRequired() {
        // Container and carrier visit ids belong to this test alone, so its purge and booking do
        // not touch other tests' data.
        String ctrId = "RALR2683945";
        String cvId = "VVR8394";
        startHibernateAtYard1111();

        //delete unit if it exists. Otherwise it will cause problems
        purgeUnitsByEqId(ctrId, ContextHelper.getThreadComplex());
        // Commits the purge before the booking is built in a fresh session.
        endHibernate();
        startHibernateAtYard1111();

        // Booking for carrier visit cvId. Only its gkey leaves this session, because the entity
        // belongs to the session that is about to close.
        final Booking bkg = getBooking("BKM8394", cvId);
        assertNotNull(bkg);
        Serializable bkgGkey = bkg.getEqboGkey();

        // The order item uses equipment type 2200, the same type getGateTransactionFcs puts on the
        // transaction, so item and submitted container agree on type.
        final EquipmentOrderItem eqoi = EquipmentOrderItem
            .findOrCreateOrderItem(bkg, 100L, EquipType.findOrCreateEquipType("2200"));
        assertNotNull(eqoi);
        Serializable eqoiGkey = eqoi.getEqboiGkey();

        endHibernate();
        startHibernateAtYard1111();

        // The gate id must be GATE_ID so that the submitted transaction and the edited stage
        // configuration refer to this gate.
        final Gate gate = createGate(GATE_ID, "APPT Gate");

        assertNotNull(gate);
        final TruckingCompany trkc = createTruckingCompany("TC456");
        assertNotNull(trkc);


        TruckVisitDetails tvdtls = createTv(trkc, gate, "LIC456");

        // Lane LN01 is flagged as needing an appointment and set as both entry and exit lane of
        // the visit, the condition under which the first submission expects the lane message.
        final GateLane gateLane = GateLane.findOrCreateLane("LN01", GateLaneClassEnum.INOUT, gate);
        gateLane.setGatelnNeedsAppointment(Boolean.TRUE);
        _hibernateApi.update(gateLane);
        tvdtls.setTvdtlsEntryLane(gateLane);
        tvdtls.setTvdtlsExitLane(gateLane);
        _hibernateApi.update(tvdtls);
        // The visit gkey is kept so the visit can be reloaded after this session ends.
        Serializable tvdtlsGkey = tvdtls.getPrimaryKey();

        // The transaction carries no appointment number, so a lane that needs one gives the task
        // something to reject.
        FieldChanges fcs = getGateTransactionFcs(ctrId, bkgGkey, eqoiGkey, tvdtlsGkey);

        // Puts the task once at the end of the cached ON_SUBMIT list of the RE office stage of
        // gate MG. It stays there for both submissions until excludeTask removes it.
        includeTask("RejectAppointmentLaneRequired", GATE_IN_STAGE, TranSubTypeEnum.RE);

        // The response is not inspected; the outcome is read only from the message collector.
        submitTransaction(GATE_IN_STAGE, fcs);
        assertTrue("RejectAppointmentLaneRequired should not fail",
                   RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__LANE_NEEDS_APPT));
        endHibernate();

        // Second case: the lanes are removed from the reloaded visit, so the lane condition no
        // longer holds and the test expects the missing appointment number message instead.
        startHibernateAtYard1111();
        tvdtls = (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class, tvdtlsGkey);
        tvdtls.setTvdtlsEntryLane(null);
        tvdtls.setTvdtlsExitLane(null);
        _hibernateApi.update(tvdtls);

        // Built again in this session, because getGateTransactionFcs loads the booking through the
        // session that is open when it runs.
        fcs = getGateTransactionFcs(ctrId, bkgGkey, eqoiGkey, tvdtlsGkey);

        submitTransaction(GATE_IN_STAGE, fcs);
        assertTrue("RejectAppointmentLaneRequired should not fail",
                   RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__APPT_NBR_REQUIRED));

        // Restores the stage's task list so that later submissions run without this task.
        excludeTask("RejectAppointmentLaneRequired", GATE_IN_STAGE, TranSubTypeEnum.RE);

        endHibernate();
    }

    /*****
     *   Tests the RejectAppointmentNotMatchingTVAppointment* Adapters to verify
     *   if they are used correctly.
     */
    public void testRejectAppointmentNotMatchingTVAppointmentInfo() {

        //DOM gate appointment with RM transaction
        rejectAppointmentNotMatchingTVAppointmentInfo(GeneralTransactionTypeEnum.RM,
                                                      TruckerFriendlyTranSubTypeEnum.DOM,
                                                      TranSubTypeEnum.RM);

        //DOB gate appointment with RB transaction
        rejectAppointmentNotMatchingTVAppointmentInfo(GeneralTransactionTypeEnum.RB,
                                                      TruckerFriendlyTranSubTypeEnum.DOB,
                                                      TranSubTypeEnum.RB);


        //PUB gate appointment with DB transaction
        rejectAppointmentNotMatchingTVAppointmentInfo(GeneralTransactionTypeEnum.DB,
                                                      TruckerFriendlyTranSubTypeEnum.PUB,
                                                      TranSubTypeEnum.DB);

    }


    /**
     * Compares driver, trucking company, truck id and truck license of a gate appointment
     * against those of its truck visit appointment.
     */
    private void rejectAppointmentNotMatchingTVAppointmentInfo(GeneralTransactionTypeEnum inGenTranType,
                                                               TruckerFriendlyTranSubTypeEnum inTruckFriendlyTranSubType,
                                                               TranSubTypeEnum inTranSubTypeEnum) {
        // Paired values: the first of each pair goes on both appointments for the matching case,
        // and the second goes only on the truck visit appointment for the differing case.
        String apptTruckId = "TRKID1";
        String tvApptTruckId = "TRKID2";
        String apptTruckLicenseNbr = "TRKLIC1";
        String tvApptTruckLicenseNbr = "TRKLIC2";
        String gApptDriverId = "DRV8746";
        String tvApptDriverId = "DRV9746";


        startHibernateAtYard1111();
        //clean the appointments from previous run
        AppointmentTestUtils.clearAllAppointmentsForRule("APP1293", "GAP3945");
        AppointmentTestUtils.clearAllTruckVisitAppointmentsForRule("APP1293", "TVAP3945");
        // Rule set APP1293 with gate rule GAP3945 and truck visit rule TVAP3945, the same ids
        // whose appointments were just cleared.
        AppointmentQuotaRuleSet apptQuotaRuleSet = getAppointmentQuotaRuleSet();

        assertNotNull(apptQuotaRuleSet);

        AppointmentQuotaRule apptQuotaRule = getGateApptQuotaRule(apptQuotaRuleSet.getArulesetGkey());

        assertNotNull(apptQuotaRule);

        AppointmentQuotaRule tvApptQuotaRule = getTvApptQuotaRule(apptQuotaRuleSet.getArulesetGkey());
        assertNotNull(tvApptQuotaRule);

        // Only the rule gkeys survive the session break; the gate rule is reloaded in the next
        // session to find its time slot.
        Serializable aRuleGkey = apptQuotaRule.getAruleGkey();
        Serializable tvARuleGkey = tvApptQuotaRule.getAruleGkey();

        endHibernate();
        startHibernateAtYard1111();

        apptQuotaRule = (AppointmentQuotaRule) _hibernateApi.load(AppointmentQuotaRule.class, aRuleGkey);
        // Time slot of the gate rule for this transaction type, from _expectedStartDate to
        // _expectedEndDate. The gate appointment created later names the same rule and slot dates
        // through metafields.
        final AppointmentTimeSlot apptTimeSlot = getAppointmentTimeSlot(apptQuotaRule, inGenTranType);
        assertNotNull(apptTimeSlot);

        // Gate MG with an appointment gate configuration built on this rule set. The rule set is
        // also stored as the gate's appointment rule set and saved.
        final Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(apptQuotaRuleSet, "MG",
                                                                                  "APPOINTMENT",
                                                                                  "RoadApptBusinessTasksSaTestSuite");

        assertNotNull(gate);
        gate.setFieldValue(RoadField.GATE_APPT_RULE_SET, apptQuotaRuleSet);
        _hibernateApi.update(gate);
        Serializable gateGkey = gate.getGateGkey();
        endHibernate();

        // Both appointments are created while no session is open, because getGateApptFcs and
        // getTvApptFcs open and close their own and the create requests go through the CRUD
        // delegate.
        Serializable gApptGkey = createGateAppointment(gateGkey, inTruckFriendlyTranSubType, aRuleGkey);
        Serializable tvApptGkey = createTruckVisitAppt(gateGkey, tvARuleGkey);
        startHibernateAtYard1111();
        // Reloads the new appointments by the primary keys the create responses returned.
        final GateAppointment gateAppt = (GateAppointment) _hibernateApi.load(GateAppointment.class, gApptGkey);
        final TruckVisitAppointment tvAppt = (TruckVisitAppointment) _hibernateApi.load(TruckVisitAppointment.class, tvApptGkey);

        // TRKCO938 goes on the gate appointment. TC456 is the visit's trucking company and, in the
        // differing case, the truck visit appointment's.
        final TruckingCompany gapptTrkc = createTruckingCompany("TRKCO938");
        final TruckingCompany tvApptTrkc = createTruckingCompany("TC456");

        // Both drivers belong to TRKCO938, so the driver check differs only in which driver is
        // set.
        final TruckDriver apptDriver = TruckDriver.findOrCreate(gApptDriverId, "8746", "8746", gapptTrkc, null, "8746");
        final TruckDriver tvApptDriver = TruckDriver.findOrCreate(tvApptDriverId, "9746", "9746", gapptTrkc, null, "9746");

        TruckVisitDetails tvdtls = createTv(tvApptTrkc, gate, "TRKLIC");
        TruckTransaction tran = TruckTransaction.create(tvdtls, inTranSubTypeEnum);
        // One holder is passed to every adapter call below and reused, so later checks see the
        // appointment values left by earlier ones.
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);
        Long gApptNbr = gateAppt.getApptNbr();

        //compare Truck Driver
        gateAppt.setGapptTruckVisitAppointment(tvAppt);
        // Links the transaction to the gate appointment by its number as text, or null when the
        // appointment has no number. The truck visit appointment is handed to the holder directly.
        dao.getTran().setTranAppointmentNbr(gApptNbr != null ? gApptNbr.toString() : null);
        dao.setTvAppt(tvAppt);
        gateAppt.setGapptTruckDriver(apptDriver);
        _hibernateApi.update(gateAppt);
        // Matching case: the same driver is on both appointments, and the test expects no driver
        // mismatch message.
        tvAppt.setFieldValue(RoadApptsField.TVAPPT_TRUCK_DRIVER, apptDriver);
        _hibernateApi.update(tvAppt);
        new RejectAppointmentNotMatchingTVAppointmentDriver().execute(dao);
        assertFalse("RejectAppointmentNotMatchingTVAppointmentDriver should NOT fail",
                    RoadBizUtil.getMessageCollector()
                        .containsMessage(RoadPropertyKeys.GATE__APPT_TRUCK_DRIVER_DIFFERS_FROM_TVAPPT_TRUCK_DRIVER));


        // Differing case: only the truck visit appointment's driver changes, and the test expects
        // the mismatch message.
        tvAppt.setFieldValue(RoadApptsField.TVAPPT_TRUCK_DRIVER, tvApptDriver);
        _hibernateApi.update(tvAppt);
        new RejectAppointmentNotMatchingTVAppointmentDriver().execute(dao);
        assertTrue("RejectAppointmentNotMatchingTVAppointmentDriver should fail",
                   RoadBizUtil.getMessageCollector()
                       .containsMessage(RoadPropertyKeys.GATE__APPT_TRUCK_DRIVER_DIFFERS_FROM_TVAPPT_TRUCK_DRIVER));


        //compare trucking company
        gateAppt.setGapptTruckingCompany(gapptTrkc);
        _hibernateApi.update(gateAppt);
        // The trucking company check follows the same pattern under its own message key, so
        // messages from the driver check do not affect these assertions.
        tvAppt.setTruckingCompany(gapptTrkc);
        _hibernateApi.update(tvAppt);
        new RejectAppointmentNotMatchingTVAppointmentTrkCo().execute(dao);

        assertFalse("RejectAppointmentNotMatchingTVAppointmentTrkCo should NOT fail",
                    RoadBizUtil.getMessageCollector()
                        .containsMessage(RoadPropertyKeys.GATE__APPT_TRUCKING_COMPANY_DIFFERS_FROM_TVAPPT_TRUCKING_COMPANY));

        tvAppt.setTruckingCompany(tvApptTrkc);
        _hibernateApi.update(tvAppt);
        new RejectAppointmentNotMatchingTVAppointmentTrkCo().execute(dao);

        assertTrue("RejectAppointmentNotMatchingTVAppointmentTrkCo should fail",
                   RoadBizUtil.getMessageCollector()
                       .containsMessage(RoadPropertyKeys.GATE__APPT_TRUCKING_COMPANY_DIFFERS_FROM_TVAPPT_TRUCKING_COMPANY));

        //compare Truck ID
        gateAppt.setGapptTruckId(apptTruckId);
        // Truck id and then truck license are both checked by
        // RejectAppointmentNotMatchingTVAppointmentTruck, each against its own key. The license
        // assertions look only at the license key while the truck ids still differ.
        tvAppt.setTruckId(apptTruckId);
        _hibernateApi.update(tvAppt);
        _hibernateApi.update(gateAppt);
        new RejectAppointmentNotMatchingTVAppointmentTruck().execute(dao);

        assertFalse("RejectAppointmentNotMatchingTVAppointmentTruck should NOT fail for Truck ID",
                    RoadBizUtil.getMessageCollector()
                        .containsMessage(RoadPropertyKeys.GATE__APPT_TRUCK_ID_DIFFERS_FROM_TVAPPT_TRUCK_ID));

        tvAppt.setTruckId(tvApptTruckId);
        _hibernateApi.update(tvAppt);
        new RejectAppointmentNotMatchingTVAppointmentTruck().execute(dao);

        assertTrue("RejectAppointmentNotMatchingTVAppointmentTruck should fail Truck ID",
                   RoadBizUtil.getMessageCollector()
                       .containsMessage(RoadPropertyKeys.GATE__APPT_TRUCK_ID_DIFFERS_FROM_TVAPPT_TRUCK_ID));


        //compare Truck License Number
        gateAppt.setGapptTruckLicenseNbr(apptTruckLicenseNbr);
        tvAppt.setTruckLicenseNbr(apptTruckLicenseNbr);
        _hibernateApi.update(tvAppt);
        _hibernateApi.update(gateAppt);
        new RejectAppointmentNotMatchingTVAppointmentTruck().execute(dao);

        assertFalse("RejectAppointmentNotMatchingTVAppointmentTruck should NOT fail for License Nbr",
                    RoadBizUtil.getMessageCollector()
                        .containsMessage(RoadPropertyKeys.GATE__APPT_TRUCK_LICENSE_DIFFERS_FROM_TVAPPT_TRUCK_LICENSE));

        // The differing license is set on the truck visit appointment only.
        tvAppt.setTruckLicenseNbr(tvApptTruckLicenseNbr);
        _hibernateApi.update(tvAppt);
        new RejectAppointmentNotMatchingTVAppointmentTruck().execute(dao);

        assertTrue("RejectAppointmentNotMatchingTVAppointmentTruck should fail for License Nbr",
                   RoadBizUtil.getMessageCollector()
                       .containsMessage(RoadPropertyKeys.GATE__APPT_TRUCK_LICENSE_DIFFERS_FROM_TVAPPT_TRUCK_LICENSE));


        endHibernate();
    }


    public void testRejectAppointmentNotOnTime() {

        // testRejectTVAppointmentNotOnTime uses the same container and carrier visit ids and
        // purges the unit the same way.
        String ctrId = "RANO5836489";
        String cvId = "VVR3648";
        startHibernateAtYard1111();

        //delete unit if it exists. Otherwise it will cause problems
        purgeUnitsByEqId(ctrId, ContextHelper.getThreadComplex());
        // Clears appointments left on the gate and truck visit rules, then commits before the
        // booking session.
        AppointmentTestUtils.clearAllAppointmentsForRule("APP1293", "GAP3945");
        AppointmentTestUtils.clearAllTruckVisitAppointmentsForRule("APP1293", "TVAP3945");
        endHibernate();


        startHibernateAtYard1111();

        final Booking bkg = getBooking("BKM3648", cvId);
        assertNotNull(bkg);
        Serializable bkgGkey = bkg.getEqboGkey();

        final EquipmentOrderItem eqoi = EquipmentOrderItem
            .findOrCreateOrderItem(bkg, 100L, EquipType.findOrCreateEquipType("2200"));
        assertNotNull(eqoi);
        Serializable eqoiGkey = eqoi.getEqboiGkey();

        endHibernate();
        startHibernateAtYard1111();


        AppointmentQuotaRuleSet apptQuotaRuleSet = getAppointmentQuotaRuleSet();

        assertNotNull(apptQuotaRuleSet);

        AppointmentQuotaRule apptQuotaRule = getGateApptQuotaRule(apptQuotaRuleSet.getArulesetGkey());

        assertNotNull(apptQuotaRule);

        // Unlike the comparison test, this gate is made with createGate and then given the rule
        // set as its appointment rule set.
        final Gate gate = createGate(GATE_ID, "APPT Gate");
        assertNotNull(gate);
        gate.setFieldValue(RoadField.GATE_APPT_RULE_SET, apptQuotaRuleSet);
        _hibernateApi.update(gate);
        Serializable gateGkey = gate.getGateGkey();

        Serializable aRuleGkey = apptQuotaRule.getAruleGkey();
        endHibernate();

        // DOE gate appointment created between sessions through the CRUD delegate.
        Serializable gApptGkey = createGateAppointment(gateGkey, TruckerFriendlyTranSubTypeEnum.DOE, aRuleGkey);

        startHibernateAtYard1111();
        final GateAppointment gateAppt = (GateAppointment) _hibernateApi.load(GateAppointment.class, gApptGkey);


        final AppointmentTimeSlot apptTimeSlot = gateAppt.getGapptTimeSlot();
        assertNotNull(apptTimeSlot);

        //update the start and end date of the time slot.
        Date startDate = new Date(ArgoUtils.timeNow().getTime() + 2 * 60 * 60 * 1000L);

        // Moves the appointment's slot so it starts 2 hours and ends 4 hours from now: 2 * 60 * 60
        // * 1000L is 7,200,000 ms and 4 * 60 * 60 * 1000L is 14,400,000 ms, so at submission the
        // slot has not begun.
        apptTimeSlot.setFieldValue(RoadApptsField.ATSLOT_START_DATE, startDate);
        Date endDate = new Date(ArgoUtils.timeNow().getTime() + 4 * 60 * 60 * 1000L);
        apptTimeSlot.setFieldValue(RoadApptsField.ATSLOT_END_DATE, endDate);
        _hibernateApi.update(apptTimeSlot);
        final TruckingCompany trkc = createTruckingCompany("TC6489");
        assertNotNull(trkc);


        TruckVisitDetails tvdtls = createTv(trkc, gate, "LIC6489");
        assertNotNull(tvdtls);

        // RE transaction on the new visit, with the appointment number added so the task can
        // relate it to the appointment whose slot still lies ahead.
        FieldChanges fcs = getGateTransactionFcs(ctrId, bkgGkey, eqoiGkey, tvdtls.getPrimaryKey());
        Long gApptNbr = gateAppt.getApptNbr();
        fcs.setFieldChange(RoadField.TRAN_APPOINTMENT_NBR, (gApptNbr != null ? gApptNbr.toString() : null));
        // The task is in the office stage's ON_SUBMIT list only around this submission.
        includeTask("RejectAppointmentNotOnTime", GATE_IN_STAGE, TranSubTypeEnum.RE);
        submitTransaction(GATE_IN_STAGE, fcs);

        // Removed before the assertion, so the cached stage configuration is restored even when
        // the assertion fails.
        excludeTask("RejectAppointmentNotOnTime", GATE_IN_STAGE, TranSubTypeEnum.RE);
        assertTrue("RejectAppointmentNotOnTime should not fail",
                   RoadBizUtil.getMessageCollector()
                       .containsMessage(RoadApptsPropertyKeys.ERROR_APPOINTMENT_TIME_NOT_YET_REACHED));
        endHibernate();
    }


    public void testRejectTVAppointmentNotOnTime() {

        String ctrId = "RANO5836489";
        String cvId = "VVR3648";

        startHibernateAtYard1111();

        //delete unit if it exists. Otherwise it will cause problems
        purgeUnitsByEqId(ctrId, ContextHelper.getThreadComplex());
        AppointmentTestUtils.clearAllAppointmentsForRule("APP1293", "GAP3945");
        AppointmentTestUtils.clearAllTruckVisitAppointmentsForRule("APP1293", "TVAP3945");
        endHibernate();

        startHibernateAtYard1111();

        final Booking bkg = getBooking("BKM3648", cvId);
        assertNotNull(bkg);
        Serializable bkgGkey = bkg.getEqboGkey();

        final EquipmentOrderItem eqoi = EquipmentOrderItem
            .findOrCreateOrderItem(bkg, 100L, EquipType.findOrCreateEquipType("2200"));
        assertNotNull(eqoi);
        Serializable eqoiGkey = eqoi.getEqboiGkey();

        endHibernate();
        startHibernateAtYard1111();


        AppointmentQuotaRuleSet apptQuotaRuleSet = getAppointmentQuotaRuleSet();

        assertNotNull(apptQuotaRuleSet);

        AppointmentQuotaRule apptQuotaRule = getGateApptQuotaRule(apptQuotaRuleSet.getArulesetGkey());

        assertNotNull(apptQuotaRule);

        // This test also needs the truck visit rule, because the task under test works on a truck
        // visit appointment.
        AppointmentQuotaRule tvApptQuotaRule = getTvApptQuotaRule(apptQuotaRuleSet.getArulesetGkey());

        assertNotNull(tvApptQuotaRule);

        Serializable tvARuleGkey = tvApptQuotaRule.getAruleGkey();


        final Gate gate = createGate(GATE_ID, "APPT Gate");
        assertNotNull(gate);
        gate.setFieldValue(RoadField.GATE_APPT_RULE_SET, apptQuotaRuleSet);
        _hibernateApi.update(gate);
        Serializable gateGkey = gate.getGateGkey();

        Serializable aRuleGkey = apptQuotaRule.getAruleGkey();
        endHibernate();

        // Gate appointment and truck visit appointment are created between sessions and reloaded
        // below.
        Serializable gApptGkey = createGateAppointment(gateGkey, TruckerFriendlyTranSubTypeEnum.DOE, aRuleGkey);
        Serializable tvApptGkey = createTruckVisitAppt(gateGkey, tvARuleGkey);

        startHibernateAtYard1111();
        final GateAppointment gateAppt = (GateAppointment) _hibernateApi.load(GateAppointment.class, gApptGkey);


        AppointmentTimeSlot apptTimeSlot = gateAppt.getGapptTimeSlot();
        assertNotNull(apptTimeSlot);

        //update the start and end date of the time slot.
        Date startDate = new Date(ArgoUtils.timeNow().getTime() + 2 * 60 * 60 * 1000);
        // Same shift as in testRejectAppointmentNotOnTime, here in int arithmetic. 7,200,000 and
        // 14,400,000 ms fit well within int range before being added to the long time.
        apptTimeSlot.setFieldValue(RoadApptsField.ATSLOT_START_DATE, startDate);
        Date endDate = new Date(ArgoUtils.timeNow().getTime() + 4 * 60 * 60 * 1000);
        apptTimeSlot.setFieldValue(RoadApptsField.ATSLOT_END_DATE, endDate);
        _hibernateApi.update(apptTimeSlot);

        final TruckingCompany trkc = createTruckingCompany("TC6489");
        assertNotNull(trkc);

        TruckVisitDetails tvdtls = createTv(trkc, gate, "LIC6489");
        assertNotNull(tvdtls);

        FieldChanges fcs = getGateTransactionFcs(ctrId, bkgGkey, eqoiGkey, tvdtls.getPrimaryKey());


        // TruckVisitAppointment related changes

        final TruckVisitAppointment tvAppt = (TruckVisitAppointment) _hibernateApi.load(TruckVisitAppointment.class, tvApptGkey);


        // apptTimeSlot now refers to the truck visit appointment's own slot, which gets the same
        // future window.
        apptTimeSlot = tvAppt.getTvapptTimeSlot();

        apptTimeSlot.setFieldValue(RoadApptsField.ATSLOT_START_DATE, startDate);


        apptTimeSlot.setFieldValue(RoadApptsField.ATSLOT_END_DATE, endDate);
        _hibernateApi.update(apptTimeSlot);


        Long tvApptNbr = tvAppt.getApptNbr();
        // The adapter runs directly on a holder instead of through a submission, so this test
        // edits no stage configuration.
        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);

        gateAppt.setGapptTruckVisitAppointment(tvAppt);
        _hibernateApi.update(tvAppt);
        _hibernateApi.update(gateAppt);
        // First run: neither the visit's truck visit appointment number nor the holder's truck
        // visit appointment is set, and the test expects no not-on-time message.
        new RejectTVAppointmentNotOnTime().execute(dao);

        assertFalse("RejectTVAppointmentNotOnTime should NOT fail, becuase no appointment",
                    RoadBizUtil.getMessageCollector()
                        .containsMessage(RoadApptsPropertyKeys.ERROR_APPOINTMENT_TIME_NOT_YET_REACHED));

        // Second run: the visit carries the truck visit appointment number and the holder carries
        // the appointment. The test expects the message because the slot starts two hours ahead.
        dao.getTv().setTvdtlsTvAppointmentNbr(tvApptNbr);
        dao.setTvAppt(tvAppt);
        new RejectTVAppointmentNotOnTime().execute(dao);
        assertTrue("RejectTVAppointmentNotOnTime should fail because not appointment time",
                   RoadBizUtil.getMessageCollector()
                       .containsMessage(RoadApptsPropertyKeys.ERROR_APPOINTMENT_TIME_NOT_YET_REACHED));


        endHibernate();
    }


    /**
     * Once the receive tally of the booking order item is reached, a further container can't be received.
     */
    public void testRejectAppointmentOrderItemTallyExceededForReceivalQty() {

        // ctrId1 is received through a real transaction, ctrId2 is named on a gate appointment,
        // and ctrId3 is the container checked against the tally.
        String ctrId1 = "TERU0121234";
        String ctrId2 = "TERU3451234";
        String ctrId3 = "TERU6781234";

        String trkId = "TER01";
        String trkCmpyId = "ACME";


        String bookNbr = "BOOKRETU12";
        String lineId = "MSC";
        String vvId = "TERUVV";

        // Clean up any left over from prior unit test failures.
        purgeUnit(ctrId1);
        purgeUnit(ctrId2);
        // Cancels any RE transaction left for ctrId1 and makes sure truck TER01 exists before the
        // visit is created.
        cancelTransaction(ctrId1, TranSubTypeEnum.RE);
        createTruck(trkId);

        startHibernateAtYard1111();
        AppointmentTestUtils.clearAllAppointmentsForRule("APP1293", "GAP3945");
        AppointmentTestUtils.clearAllTruckVisitAppointmentsForRule("APP1293", "TVAP3945");


        Container ctr1 = null;
        try {
            // The container must exist before the RE transaction names it; a BizViolation fails
            // the test.
            ctr1 = Container.findOrCreateContainer(ctrId1, "4200", DataSourceEnum.TESTING);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        assertNotNull(ctr1);


        EquipType eqType = EquipType.findOrCreateEquipType("4200");

        // Trucking company ACME must already exist; it is only looked up here.
        TruckingCompany trkCmpy = TruckingCompany.findTruckingCompany(trkCmpyId);
        assertNotNull(trkCmpy);


        Booking book = getBooking(bookNbr, vvId);
        assertNotNull(book);

        //get EquipmentOrderItem
        EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(book, 2L, eqType);
        // Order item of type 4200 on booking BOOKRETU12, created with 2L. The test expects the
        // received ctrId1 and the appointment for ctrId2 to reach its receive tally, which makes
        // ctrId3 one container too many.
        Serializable bkgGkey = book.getEqboGkey();

        //get eqoiGkey out
        Long eqoiGkey = eqoi.getEqboiGkey();

        endHibernate();

        //add a truck visit and truck transaction to test the transaction with IN (Receive) mode.
        TestTruckVisitHandler trVisit = getTestTruckVisitDetails();

        // Creates the truck visit through the test handler, outside any session, and points it at
        // the office stage.
        trVisit
            .setTruckId(trkId)
            .setTruckingCompany(trkCmpy.getBzuGkey())
            .setNextStageId(GATE_IN_STAGE)
            .createTruckVisit();

        //assert the Truck Visit
        Long truckVisitGkey = trVisit.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        //add a truck transaction

        TestTruckTransactionHandler reTran = getTestRETruckTransaction();

        //before submit the transaction, exclude some tasks to facilitate transaction (to be excuted) system run.
        reTran
            .excludeTask("RejectDriverNotProvided")
            .excludeTask("RejectDriverUnknown")
            .excludeTask("RejectGrossWeightRequired")
            .excludeTask("RejectCommodityRequired")
            .excludeTask("RejectOrderHold");

        // The excluded tasks cover data such as driver, gross weight and commodity that this
        // transaction does not fill, so they do not stop the receive of ctrId1.
        reTran.setTruckVisitDetails(truckVisitGkey)
            .setTranSubType(TranSubTypeEnum.RE)
            .setContainer(ctrId1)
            .setBooking(book.getEqboNbr())
            .setOrderItem(eqoiGkey)
            .setSeal("S234")
            .setNotes()
            .submitTransaction();

        //assert the Transaction succeeds
        Long tranGkey = reTran.getTranGkey();
        assertNotNull("Submit Transaction not successful.", tranGkey);

        startHibernateAtYard1111();

        TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, tranGkey);

        assertNotNull(tran);
        // Any status other than OK fails the test here, since the tally check later builds on this
        // accepted receive.
        assertEquals("Transaction is in Trouble", TranStatusEnum.OK, tran.getTranStatus());
        endHibernate();

        /** Create an appointment*/
        startHibernateAtYard1111();
        // get the appointment quota rule set and its gate appointment rule
        AppointmentQuotaRuleSet quotaRuleSet = getAppointmentQuotaRuleSet();
        assertNotNull(quotaRuleSet);
        Serializable ruleSetGkey = quotaRuleSet.getArulesetGkey();

        AppointmentQuotaRule rule = getGateApptQuotaRule(ruleSetGkey);
        assertNotNull(rule);
        // Deletes appointments still tied to the gate rule, so appointments from earlier runs do
        // not add to the order item.
        purgeAllAssociatedAppts(rule);
        Serializable ruleGkey = rule.getAruleGkey();

        endHibernate();
        startHibernateAtYard1111();
        //associate setup Appointment Quota Rule Set to the gate.
        quotaRuleSet = (AppointmentQuotaRuleSet) _hibernateApi.load(AppointmentQuotaRuleSet.class, ruleSetGkey);
        // Appointment gate configuration for gate MG, built on the reloaded rule set; only its
        // gkey is kept.
        Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, GATE_ID, "APPOINTMENT",
                                                                            "AppointmentGateConfig");

        Long gateGkey = gate.getGateGkey();
        endHibernate();

        startHibernateAtYard1111();

        ScopedBizUnit lop = LineOperator.findOrCreateLineOperator(lineId);
        FieldChanges changes = new FieldChanges();

        // DOE appointment for ctrId2 against the same order item and type, with line operator MSC.
        // The metafields pick the gate rule and the shared slot dates.
        changes.setFieldChange(RoadApptsField.GAPPT_GATE, gateGkey);
        changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.DOE);
        changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, _requestedDate.getTime());
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId2);
        changes.setFieldChange(RoadApptsField.GAPPT_LINE_OPERATOR, lop.getBzuGkey());
        changes.setFieldChange(RoadApptsField.GAPPT_ORDER_ITEM, eqoiGkey);
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, eqType.getEqtypGkey());
        //metafields
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, ruleGkey);
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, _expectedStartDate);
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, _expectedEndDate);

        UserContext userContext = ContextHelper.getThreadUserContext();
        BizRequest req = new BizRequest(userContext);
        // One create operation on GateAppointment goes through the appointmentFacade bean rather
        // than the CRUD delegate.
        CrudOperation crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
        req.addCrudOperation(crud);
        BizResponse res = new BizResponse();

        try {
            IAppointmentFacade apptFacade = (IAppointmentFacade) Roastery.getBean("appointmentFacade");
            apptFacade.submitGateAppointment(req, res);
        } catch (BizViolation inBizViolation) {

            failOnException("failed on exception", inBizViolation);
        }

        // A failure reported in the response, rather than thrown, also fails the test.
        assertTrueResponseSuccess("No exception expected", res);
        endHibernate();


        startHibernateAtYard1111();
        // A separate visit and transaction for ctrId3 is built in memory. It is never submitted;
        // it is only handed to the adapter.
        Gate gt = createGate(GATE_ID, GATE_ID);
        TruckingCompany trkc = createTruckingCompany("ACR");
        TruckVisitDetails tvdtls = createTv(trkc, gt, "LI8234");
        TruckTransaction tran2 = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
        tran2.setTranStageId(GATE_IN_STAGE);

        assertNotNull(tran2);
        TransactionAndVisitHolder tvTran2 = new TransactionAndVisitHolder(tvdtls, tran2);

        eqoi = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class, eqoiGkey);
        tvTran2.getTran().setTranEqoItem(eqoi);
        tvTran2.getTran().setTranSubType(TranSubTypeEnum.RE);

        //set CTR to be ctrId3
        tvTran2.getTran().setTranCtrNbr(ctrId3);

        // The holder's stage is looked up in its gate configuration by the office stage id set on
        // the transaction.
        tvTran2.setStage(tvTran2.getConfig().getStage(tran2.getTranStageId()));

        // No appointment number is set, so the adapter judges a container that arrives without an
        // appointment.
        tvTran2.getTran().setTranAppointmentNbr(null);
        try {

            // Any exception, not only a BizViolation, fails the test with a message.
            new RejectAppointmentOrderItemTallyExceeded().execute(tvTran2);
            assertTrue("RejectAppointmentOrderItemTallyExceeded should fail here",
                       RoadBizUtil.getMessageCollector()
                           .containsMessage(OrdersPropertyKeys.ERRKEY__CANNOT_DELIVER_CONTAINERS_BOOKING_RECEIVE_QTY_MET));
        } catch (Exception e) {
            failOnException("failed on exception", e);
        }

        endHibernate();

    }


    /**
     * Once the delivery tally of the EDO order item is reached, a further container can't be delivered.
     */
    public void testRejectAppointmentOrderItemTallyExceededForDeliveryQty() {

        // ctrId1 is delivered through a real DM transaction, ctrId2 is named on the appointment,
        // and ctrId3 is checked against the delivery tally.
        String ctrId1 = "RTEU1234012";
        String ctrId2 = "RTEU1234345";
        String ctrId3 = "RTEU1234678";


        String trkId = "RET01";
        String trkCmpyId = "ACME";


        String edoNbr = "EDORETU12";
        String lineId = "MSC";

        // Clean up any left over from prior unit test failures.
        purgeUnit(ctrId1);
        purgeUnit(ctrId2);

        // Cancels any DM transaction left for ctrId1, makes sure the truck exists, and creates the
        // container before a unit is built for it.
        cancelTransaction(ctrId1, TranSubTypeEnum.DM);
        createTruck(trkId);

        //create container on the fly
        createContainer(ctrId1);

        startHibernateAtYard1111();
        AppointmentTestUtils.clearAllAppointmentsForRule("APP1293", "GAP3945");
        AppointmentTestUtils.clearAllTruckVisitAppointmentsForRule("APP1293", "TVAP3945");


        Container ctr1 = Container.findContainer(ctrId1);
        assertNotNull(ctr1);
        EquipType eqType = EquipType.findOrCreateEquipType("4200");

        TruckingCompany trkCmpy = TruckingCompany.findTruckingCompany(trkCmpyId);
        assertNotNull(trkCmpy);


        EquipmentDeliveryOrder edo = getEDO(edoNbr);
        assertNotNull(edo);

        //get EquipmentOrderItem
        EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(edo, 2L, eqType);
        // Order item of type 4200 on EDO EDORETU12, created with 2L.
        Serializable edoGkey = edo.getEqboGkey();
        //get eqoiGkey out
        Long eqoiGkey = eqoi.getEqboiGkey();

        endHibernate();
        startHibernateAtYard1111();

        //create a yard unit reserved for the order item
        try {
            // Builds a yard unit for ctrId1 that arrives and leaves on generic truck visits, marks
            // it empty for line MSC and reserves it for the order item, so the DM transaction has
            // a unit tied to that item.
            Complex complex = ContextHelper.getThreadComplex();
            CarrierVisit obCv = CarrierVisit.findOrCreateGenericCv(complex, LocTypeEnum.TRUCK);
            CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(complex);
            UnitFacilityVisit ufv1 = makeUfv(ctrId1,
                                             UfvTransitStateEnum.S40_YARD,
                                             ibCv,
                                             obCv,
                                             null);
            Unit unit1 = ufv1.getUfvUnit();
            unit1.setFieldValue(InventoryField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
            unit1.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, LineOperator.findOrCreateLineOperator(lineId));
            // Reloaded, because the instance found earlier belongs to the closed session.
            eqoi = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class, eqoiGkey);
            unit1.reserveForOrder(eqoi, unit1.getUnitPrimaryUe());

        } catch (BizViolation bv) {
            failOnException("Cannot create test ufv", bv);
            // Stops the test here if the unit could not be set up, so the delivery steps do not
            // run without it.
            return;
        }

        endHibernate();

        //add a truck visit and truck transaction to test the transaction with Delivery mode.
        TestTruckVisitHandler trVisit = getTestTruckVisitDetails();

        trVisit
            .setTruckId(trkId)
            .setTruckingCompany(trkCmpy.getBzuGkey())
            .setNextStageId(GATE_IN_STAGE)
            .createTruckVisit();

        //assert the Truck Visit
        Long truckVisitGkey = trVisit.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        //add a truck transaction

        TestTruckTransactionHandler dmTran = getTestDMTruckTransaction();

        //before submit the transaction, exclude some tasks to facilitate transaction (to be excuted) system run.
        dmTran
            .excludeTask("RejectDriverNotProvided")
            .excludeTask("RejectDriverUnknown")
            .excludeTask("SelectEmptyContainer")
            .excludeTask("CopyContainerAssignedToNbr");

        // With SelectEmptyContainer and CopyContainerAssignedToNbr excluded, ctrId1 is given
        // directly both as the container and as the assigned container.
        dmTran.setTruckVisitDetails(truckVisitGkey)
            .setTranSubType(TranSubTypeEnum.DM)
            .setContainer(ctrId1)
            .setContainerAssigned(ctrId1)
            .setBooking(edo.getEqboNbr())
            .setOrderItem(eqoiGkey)
            .setNotes()
            .submitTransaction();

        //assert the Transaction succeeds
        Long tranGkey = dmTran.getTranGkey();
        assertNotNull("Submit Transaction not successful.", tranGkey);

        startHibernateAtYard1111();

        TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, tranGkey);

        assertNotNull(tran);
        assertEquals("Transaction is in Trouble", TranStatusEnum.OK, tran.getTranStatus());
        endHibernate();


        /** Create an appointment*/
        startHibernateAtYard1111();
        // get the appointment quota rule set and its gate appointment rule
        AppointmentQuotaRuleSet quotaRuleSet = getAppointmentQuotaRuleSet();
        assertNotNull(quotaRuleSet);
        Serializable ruleSetGkey = quotaRuleSet.getArulesetGkey();

        AppointmentQuotaRule rule = getGateApptQuotaRule(ruleSetGkey);
        assertNotNull(rule);
        purgeAllAssociatedAppts(rule);
        Serializable ruleGkey = rule.getAruleGkey();

        endHibernate();
        startHibernateAtYard1111();
        //associate setup Appointment Quota Rule Set to the gate.
        quotaRuleSet = (AppointmentQuotaRuleSet) _hibernateApi.load(AppointmentQuotaRuleSet.class, ruleSetGkey);
        Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, GATE_ID, "APPOINTMENT",
                                                                            "AppointmentGateConfig");

        Long gateGkey = gate.getGateGkey();
        endHibernate();

        startHibernateAtYard1111();

        ScopedBizUnit lop = LineOperator.findOrCreateLineOperator(lineId);
        FieldChanges changes = new FieldChanges();

        changes.setFieldChange(RoadApptsField.GAPPT_GATE, gateGkey);
        // The appointment again uses DOE, this time for ctrId2 on the EDO item.
        changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.DOE);
        changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, _requestedDate.getTime());
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId2);
        changes.setFieldChange(RoadApptsField.GAPPT_LINE_OPERATOR, lop.getBzuGkey());
        changes.setFieldChange(RoadApptsField.GAPPT_ORDER_ITEM, eqoiGkey);
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, eqType.getEqtypGkey());
        //metafields
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, ruleGkey);
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, _expectedStartDate);
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, _expectedEndDate);


        UserContext userContext = ContextHelper.getThreadUserContext();
        BizRequest req = new BizRequest(userContext);
        CrudOperation crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
        req.addCrudOperation(crud);
        BizResponse res = new BizResponse();
        try {
            IAppointmentFacade apptFacade = (IAppointmentFacade) Roastery.getBean("appointmentFacade");
            apptFacade.submitGateAppointment(req, res);
        } catch (BizViolation inBizViolation) {
            failOnException("failed on exception", inBizViolation);
        }
        assertTrueResponseSuccess("No exception expected", res);
        endHibernate();


        startHibernateAtYard1111();
        Gate gt = createGate(GATE_ID, GATE_ID);

        TruckingCompany trkc = createTruckingCompany("ACR");

        TruckVisitDetails tvdtls = createTv(trkc, gt, "LI8234");

        // The checked transaction is created as RE against the EDO item, and the test expects the
        // booking quantity message from the adapter.
        TruckTransaction tran2 = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
        tran2.setTranStageId(GATE_IN_STAGE);

        assertNotNull(tran2);
        TransactionAndVisitHolder tvTran2 = new TransactionAndVisitHolder(tvdtls, tran2);

        eqoi = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class, eqoiGkey);
        tvTran2.getTran().setTranEqoItem(eqoi);
        tvTran2.getTran().setTranSubType(TranSubTypeEnum.RE);

        //set CTR to be ctrId3
        tvTran2.getTran().setTranCtrNbr(ctrId3);

        tvTran2.setStage(tvTran2.getConfig().getStage(tran2.getTranStageId()));

        tvTran2.getTran().setTranAppointmentNbr(null);
        try {

            new RejectAppointmentOrderItemTallyExceeded().execute(tvTran2);
            assertTrue("RejectAppointmentOrderItemTallyExceeded should fail here",
                       RoadBizUtil.getMessageCollector()
                           .containsMessage(OrdersPropertyKeys.ERRKEY__CANNOT_DELIVER_CONTAINERS_BOOKING_QTY_MET));
        } catch (Exception e) {
            failOnException("failed on exception", e);
        }

        endHibernate();
    }


    public void testRejectAppointmentForDifferentTranType() {


        startHibernateAtYard1111();
        // Removes an appointment left with id 125 by an earlier run, so createAppointmentForSlot
        // can create it again.
        GateAppointment appt = GateAppointment.findGateAppointment(APPT_ID);
        if (appt != null) {
            ArgoUtils.carefulDelete(appt);
        }
        endHibernate();
        // Create an appointment with definition like DOE - domestic empty out
        Serializable slotGkey = createAppointmentInfrastructure();
        // The slot is a DF slot on rule APPT_CTR_RULE. The appointment made on it is DOE and has
        // no container or trucking company.
        createAppointmentForSlot(APPT_ID, slotGkey, null, null);


        final String ctrId = "EMTY261219";

        final String gate2 = "ABC";


        startHibernateAtYard1111();

        // Gate ABC is created here and then looked up by id for the visit.
        final Gate gate2Corn = createGate(gate2, gate2 + " desc");
        final TruckingCompany truckCo = TruckingCompany.findTruckingCompany("SCV");

        // The visit is built in memory with trucking company SCV and status OK; nothing here saves
        // it.
        TruckVisitDetails tv = new TruckVisitDetails();
        tv.setTvdtlsTrkCompany(truckCo);
        tv.setTvdtlsStatus(TruckVisitStatusEnum.OK);

        final Gate gate = Gate.findGateById(gate2);

        tv.setTvdtlsGate(gate);
        // Create a transaction with appointment below and make sure it fails since transaction subtype is different
        //to the appointment definition

        final TruckTransaction trans = createTruckTrans(TRKC_ID, ctrId, APPT_ID.toString());
        // The RM transaction carries APPT_ID as its appointment number, linking it to the DOE
        // appointment, and the test expects the sub type mismatch message.
        trans.setTranTruckVisit(tv);
        final TransactionAndVisitHolder gateDao = new TransactionAndVisitHolder(tv, trans);


        // Taken from the bean container rather than constructed, unlike the adapters in the other
        // tests.
        final RejectAppointmentForDifferentTranType adapter =
            (RejectAppointmentForDifferentTranType) Roastery.getBean("rejectAppointmentForDifferentTranType");

        adapter.execute(gateDao);

        // Reads the collector bound to the current transaction parameters, which must exist and
        // hold some message. The specific sub type key is then checked through RoadBizUtil.
        final TransactionParms parms = TransactionParms.getBoundParms();

        final MessageCollector collector = parms.getMessageCollector();
        assertNotNull(collector);
        assertTrue("Error message is expected here", collector.containsMessage());
        assertTrue("RejectAppointmentForDifferentTranType should NOT fail",
                   RoadBizUtil.getMessageCollector()
                       .containsMessage(RoadPropertyKeys.GATE__APPT_SUB_TYPE_DIFFERS_FROM_TRANS_SUB_TYPE));


        endHibernate();
    }

    // Deletes, one at a time, each appointment the rule reports as associated; an empty result
    // deletes nothing.
    private void purgeAllAssociatedAppts(AppointmentQuotaRule inApptRule) {
        for (Serializable app : inApptRule.findAllAssociatedAppointments()) {
            _hibernateApi.delete(app, Boolean.TRUE.booleanValue());
        }
    }


    // Submits one TruckTransaction create through the road facade with the stage id and GATE_ID as
    // request parameters. A BizViolation fails the test, and callers judge the outcome through the
    // message collector.
    private void submitTransaction(String inStage, FieldChanges inFcs) {

        BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", inFcs, null);
        req.addCrudOperation(crud);
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), inStage);
        req.setParameter(RoadField.GATE_ID.getFieldId(), GATE_ID);

        BizResponse response = new BizResponse();
        try {
            getRoadFacade().submitTransaction(req, response);
        } catch (BizViolation inBizViolation) {
            failOnException("Submit Transaction Failed.", inBizViolation);
        }
    }

    /**
     * get CachedGateStageBaseConfiguration from gateConfig object.
     */
    @Nullable
    private CachedGateStageBaseConfiguration getStageCfg(TranSubTypeEnum inTranSubType,
                                                         String inStageId) {
        // Looks up the stage for the sub type and stage id in the configuration GateConfigFactory
        // returns for GATE_ID. Callers assert that the result is not null.
        CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(GATE_ID);
        CachedGateStageBaseConfiguration stageCfg = gateObj.getSubTypeStage(inTranSubType, inStageId);
        {
            return stageCfg;
        }
    }


    private void excludeTask(String inBizTask,
                             String inStageId,
                             TranSubTypeEnum inTranSubTypeEnum) {
        CachedGateStageBaseConfiguration stageConfig = getStageCfg(inTranSubTypeEnum, inStageId);
        assertNotNull(stageConfig);
        final List<CachedGateTask> bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);
        CachedGateTask taskToExclude = GateTasksMasterConfiguration.getTaskById(inTranSubTypeEnum.getKey(), inBizTask, 1,
                                                                                false);
        // Copying into a LinkedHashSet drops duplicates and keeps list order, so the remaining
        // ON_SUBMIT tasks are handed back in their order. If the task id is unknown,
        // getTaskById's result is removed as a no-op and the stage keeps its other tasks.
        Set<CachedGateTask> bizSet = new LinkedHashSet<>(bizTasks);
        bizSet.remove(taskToExclude);
        // The remaining tasks were copied into bizSet before this clear, so emptying the live list
        // loses nothing that setTasks puts back.
        stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT).clear();
        stageConfig.setTasks(bizSet, GateTaskTimingEnum.ON_SUBMIT);


    }

    private void includeTask(String inBizTask,
                             String inStageId,
                             TranSubTypeEnum inTranSubTypeEnum) {
        CachedGateStageBaseConfiguration stageConfig = getStageCfg(inTranSubTypeEnum, inStageId);
        assertNotNull(stageConfig);
        final List<CachedGateTask> bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);
        CachedGateTask taskToInclude = GateTasksMasterConfiguration.getTaskById(inTranSubTypeEnum.getKey(), inBizTask, 1,
                                                                                false);
        // Unlike excludeTask, an unknown task id fails the test here.
        assertNotNull(inBizTask + " is not a valid task", taskToInclude);
        // Removing an existing copy before appending moves the task to the end of the list instead
        // of adding a second copy on repeated calls.
        if (bizTasks.contains(taskToInclude)) {
            bizTasks.remove(taskToInclude);
        }
        bizTasks.add(taskToInclude);
        stageConfig.setTasks(bizTasks, GateTaskTimingEnum.ON_SUBMIT);

    }


    // Builds field changes for an RE transaction of a 2200 container against the given booking,
    // order item and truck visit. The booking is loaded in the caller's open session and must have
    // a vessel visit, which becomes the transaction's carrier visit.
    private FieldChanges getGateTransactionFcs(String inCtrId, Serializable inBkGkey, Serializable inEqoiGkey,
                                               Serializable inTvGkey) {

        Booking book = (Booking) _hibernateApi.load(Booking.class, inBkGkey);
        assertNotNull(book);
        CarrierVisit cv = book.getEqoVesselVisit();
        assertNotNull(cv);

        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RoadField.TRAN_CTR_NBR, inCtrId);
        fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
        fcs.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
        fcs.setFieldChange(RoadField.TRAN_EQO, inBkGkey);
        fcs.setFieldChange(RoadField.TRAN_EQO_ITEM, inEqoiGkey);
        fcs.setFieldChange(RoadField.TRAN_STATUS, GATE_IN_STAGE);
        fcs.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
        fcs.setFieldChange(RoadField.TRAN_TRUCK_VISIT, inTvGkey);
        fcs.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
        fcs.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, 22222d);
        fcs.setFieldChange(RoadField.TRAN_CARRIER_VISIT, cv);
        return fcs;
    }


    private RoadFacade getRoadFacade() {
        // Road facade bean from the bean container, used by submitTransaction.
        return (RoadFacade) Roastery.getBean("roadFacade");
    }

    private AppointmentQuotaRuleSet getAppointmentQuotaRuleSet() {

        final String ruleSetId = "APP1293";

        // Finds rule set APP1293 or creates it with a null second argument; each test that clears
        // appointments for APP1293 relies on this id.
        AppointmentQuotaRuleSet apptQuotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(ruleSetId, null);

        return (apptQuotaRuleSet);

    }

    private AppointmentQuotaRule getGateApptQuotaRule(Serializable inApptQuotaRuleSetGkey) {

        final String apptRuleId = "GAP3945";

        final Date currentDate = ArgoUtils.timeNow();
        // Effective for 30 days around now, from 10 days ago to 20 days ahead, so slots built on
        // today's dates fall inside it.
        final Date effectiveStartDate = DateUtils.addDays(currentDate, -10);
        final Date effectiveEndDate = DateUtils.addDays(currentDate, 20);
        // The calendar starts at the current time in the user's time zone and only its time fields
        // are replaced, which gives today from 00:00:00.000 to 23:59:00.000.
        final Calendar calendar = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);

        final Date startTime = calendar.getTime();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        final Date endTime = calendar.getTime();


        AppointmentQuotaRuleSet apptQuotaRuleSet =
            (AppointmentQuotaRuleSet) _hibernateApi.load(AppointmentQuotaRuleSet.class, inApptQuotaRuleSetGkey);

        // Found or created as a CTR_APPT rule on the reloaded rule set. The settings below are
        // applied on every call, so a rule left from an earlier run gets the same window, quotas
        // and days.
        AppointmentQuotaRule apptQuotaRule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(
            apptQuotaRuleSet, apptRuleId, null, startTime, endTime, 15L, 30L, 0L,
            null, AppointmentTypeEnum.CTR_APPT);
        apptQuotaRule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectiveStartDate);
        apptQuotaRule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectiveEndDate);

        // Each cargo, full, empty and through-container quota is set to 50, far above the one or
        // two appointments a test creates.
        apptQuotaRule.setFieldValue(RoadApptsField.ARULE_DLV_CARGO_QUOTA, new Long(50));
        apptQuotaRule.setFieldValue(RoadApptsField.ARULE_RCV_CARGO_QUOTA, new Long(50));


        apptQuotaRule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(50));
        apptQuotaRule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(50));
        apptQuotaRule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(50));
        apptQuotaRule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, new Long(50));
        apptQuotaRule.setFieldValue(RoadApptsField.ARULE_THROUGH_CONTAINER_QUOTA, new Long(50));

        // All seven weekdays are included, so the tests behave the same on whatever day they run.
        apptQuotaRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SUNDAY, Boolean.TRUE);
        apptQuotaRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_MONDAY, Boolean.TRUE);
        apptQuotaRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_TUESDAY, Boolean.TRUE);
        apptQuotaRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_WEDNESDAY, Boolean.TRUE);
        apptQuotaRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_THURSDAY, Boolean.TRUE);
        apptQuotaRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_FRIDAY, Boolean.TRUE);
        apptQuotaRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SATURDAY, Boolean.TRUE);

        _hibernateApi.update(apptQuotaRule);

        return (apptQuotaRule);

    }


    private AppointmentQuotaRule getTvApptQuotaRule(Serializable inApptQuotaRuleSetGkey) {

        final String apptRuleId = "TVAP3945";
        final Date currentDate = ArgoUtils.timeNow();
        final Date effectiveStartDate = DateUtils.addDays(currentDate, -10);
        final Date effectiveEndDate = DateUtils.addDays(currentDate, 20);
        final Calendar calendar = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);

        final Date startTime = calendar.getTime();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        final Date endTime = calendar.getTime();

        AppointmentQuotaRuleSet apptQuotaRuleSet =
            (AppointmentQuotaRuleSet) _hibernateApi.load(AppointmentQuotaRuleSet.class, inApptQuotaRuleSetGkey);

        AppointmentQuotaRule apptQuotaRule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(apptQuotaRuleSet,
                                                                                                   apptRuleId, null,
                                                                                                   startTime, endTime,
                                                                                                   15L, 30L, 0L,
                                                                                                   null,
                                                                                                   AppointmentTypeEnum.TRUCK_VISIT_APPT);


        // Swaps the generic rule for its truck visit form, so the fields set below, TVARULE_QUOTA
        // among them, are set on that object and saved with it.
        apptQuotaRule = TruckVisitAppointmentQuotaRule.resolveTvaQuotoRuleFromApptQuotaRule(apptQuotaRule);

        apptQuotaRule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectiveStartDate);
        apptQuotaRule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectiveEndDate);

        // Four full and empty quotas of 30, and a truck visit quota of 1000 further down.
        apptQuotaRule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(30));
        apptQuotaRule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(30));
        apptQuotaRule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, new Long(30));
        apptQuotaRule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(30));

        apptQuotaRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SUNDAY, Boolean.TRUE);
        apptQuotaRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_MONDAY, Boolean.TRUE);
        apptQuotaRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_TUESDAY, Boolean.TRUE);
        apptQuotaRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_WEDNESDAY, Boolean.TRUE);
        apptQuotaRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_THURSDAY, Boolean.TRUE);
        apptQuotaRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_FRIDAY, Boolean.TRUE);
        apptQuotaRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SATURDAY, Boolean.TRUE);

        apptQuotaRule.setFieldValue(RoadApptsField.TVARULE_QUOTA, new Long(1000));
        _hibernateApi.update(apptQuotaRule);


        return (apptQuotaRule);

    }

    private AppointmentTimeSlot getAppointmentTimeSlot(AppointmentQuotaRule inApptQuotaRule,
                                                       GeneralTransactionTypeEnum inTransType
    ) {
        // Finds or creates the slot of the rule for this transaction type, bounded by the shared
        // setUp dates.
        AppointmentTimeSlot appointmentTimeSlot =
            AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(inApptQuotaRule, _expectedStartDate,
                                                                inTransType, _expectedEndDate);

        return appointmentTimeSlot;
    }


    private Calendar getCalendar(int inYear, int inHourOfDay, int inMinute) {
        // Starts from the current instant in the test user's time zone and overwrites only year,
        // hour and minute; day, month, seconds and milliseconds keep their current values.
        final Calendar calendar = new GregorianCalendar(
            getTestUserContextAtYrd1111().getTimeZone());
        calendar.set(Calendar.YEAR, inYear);
        calendar.set(Calendar.HOUR_OF_DAY, inHourOfDay);
        calendar.set(Calendar.MINUTE, inMinute);
        return calendar;
    }

    private Calendar getExpectedDate(int inYear, int inHourOfDay, int inMinute) {
        // Same calendar as getCalendar; the separate name only marks what it is used for.
        final Calendar expectedDate = getCalendar(inYear, inHourOfDay, inMinute);

        return expectedDate;
    }

    private Calendar getRequestedDate(int inYear, int inHourOfDay, int inMinute) {
        // Same calendar as getCalendar, used for the requested date.
        final Calendar requestedDate = getCalendar(inYear, inHourOfDay, inMinute);

        return requestedDate;
    }

    @Nullable
    private Serializable createGateAppointment(Serializable inGateGkey,
                                               TruckerFriendlyTranSubTypeEnum inTranType,
                                               Serializable inApptRuleGkey
    ) {
        // Field changes are gathered first in their own session. One create request for
        // GateAppointment then goes through the CRUD delegate as the test user at yard 1111, and
        // the created primary key is returned after the response is asserted successful.
        FieldChanges changes = getGateApptFcs(inGateGkey, inApptRuleGkey, inTranType);
        CrudBizDelegate delegate = CrudDelegate.getBizDelegate();
        BizResponse res = delegate.requestCreate(getTestUserContextAtYrd1111(), "GateAppointment", null, changes);
        assertTrueResponseSuccess("No exception expected", res);
        return (res.getCreatedPrimaryKey());
    }

    @Nullable
    private Serializable createTruckVisitAppt(Serializable inTvGateGkey,
                                              Serializable inApptRuleGkey
    ) {
        // Same flow as createGateAppointment, for a TruckVisitAppointment.
        FieldChanges changes = getTvApptFcs(inTvGateGkey, inApptRuleGkey);
        CrudBizDelegate delegate = CrudDelegate.getBizDelegate();
        BizResponse res = delegate.requestCreate(getTestUserContextAtYrd1111(), "TruckVisitAppointment", null, changes);
        assertTrueResponseSuccess("No exception expected", res);
        return (res.getCreatedPrimaryKey());
    }


    private FieldChanges getGateApptFcs(Serializable inGateGkey,
                                        Serializable inRuleGkey,
                                        TruckerFriendlyTranSubTypeEnum inTruckerFriendlyTranSubTypeEnum
    ) {
        FieldChanges changes = new FieldChanges();

        // Opens and closes its own session around building the changes, so the callers here invoke
        // it while no session is open.
        startHibernateAtYard1111();
//        Special Fields
        changes.setFieldChange(RoadApptsField.GAPPT_GATE, inGateGkey);
        changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, inTruckerFriendlyTranSubTypeEnum);
        changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, _requestedDate.getTime());
        // Rule and slot dates go in as business metafields. The slot dates are the shared setUp
        // values, the same ones getAppointmentTimeSlot uses.
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, inRuleGkey);
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, _expectedStartDate);
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, _expectedEndDate);
        endHibernate();

        return changes;
    }

    private FieldChanges getTvApptFcs(Serializable inTvGateGkey, Serializable inApptRuleGkey) {
        FieldChanges changes = new FieldChanges();

        startHibernateAtYard1111();
        //        Special Fields
        changes.setFieldChange(RoadApptsField.TVAPPT_GATE, inTvGateGkey);
        changes.setFieldChange(RoadApptsField.TVAPPT_REQUESTED_DATE, _requestedDate.getTime());
        // The truck visit appointment is given the gate appointment metafields for its rule and
        // slot dates.
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, inApptRuleGkey);
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, _expectedStartDate);
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, _expectedEndDate);
        endHibernate();

        return changes;
    }


    private Serializable createAppointmentInfrastructure() {
        startHibernateAtYard1111();
        // Effective window from 1 January 2007 00:00 to 29 January 2007 00:00 in the test user's
        // time zone.
        final Calendar calendar = new GregorianCalendar(
            getTestUserContextAtYrd1111().getTimeZone());
        calendar.set(Calendar.YEAR, 2007);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);

        final Date effectStartDate = calendar.getTime();

        calendar.set(Calendar.DAY_OF_MONTH, 29);

        final Date effectEndDate = calendar.getTime();

        // The daily window uses 1 January 1970 as its date and runs from 09:00 to 11:00.
        final Calendar time = new GregorianCalendar(
            getTestUserContextAtYrd1111().getTimeZone());
        time.set(Calendar.YEAR, 1970);
        time.set(Calendar.MONTH, Calendar.JANUARY);
        time.set(Calendar.DAY_OF_MONTH, 1);

        time.set(Calendar.HOUR_OF_DAY, 9);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.MILLISECOND, 0);
        time.set(Calendar.SECOND, 0);

        final Date startTimeDate = time.getTime();

        time.set(Calendar.HOUR_OF_DAY, 11);
        final Date endTimeDate = time.getTime();

        final Calendar requestedDate = new GregorianCalendar(
            getTestUserContextAtYrd1111().getTimeZone());
        requestedDate.set(Calendar.YEAR, 2007);
        requestedDate.set(Calendar.MONTH, Calendar.JANUARY);
        requestedDate.set(Calendar.DAY_OF_MONTH, 15);

        requestedDate.set(Calendar.HOUR_OF_DAY, 14);
        requestedDate.set(Calendar.MINUTE, 30);
        requestedDate.set(Calendar.MILLISECOND, 0);
        requestedDate.set(Calendar.SECOND, 0);


        AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet
            .findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "RejectAppointmentCtrI...");

        // The rule reuses RULE_SET_ID as its own id inside the rule set of the same id.
        AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, RULE_SET_ID,
                                                                                          "Created in GateAppointmentSaTestSuite",
                                                                                          startTimeDate, endTimeDate,
                                                                                          new Long(15), new Long(60),
                                                                                          new Long(0), null);

        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectStartDate);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectEndDate);
        // Only the delivery full quota is set, to 10.
        rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(10));

        Roastery.getHibernateApi().update(rule);

        Serializable ruleGkey = rule.getAruleGkey();

        final Calendar expectedDate = new GregorianCalendar(
            getTestUserContextAtYrd1111().getTimeZone());
        expectedDate.set(Calendar.YEAR, 2007);
        expectedDate.set(Calendar.MONTH, Calendar.JANUARY);
        expectedDate.set(Calendar.DAY_OF_MONTH, 15);

        expectedDate.set(Calendar.HOUR_OF_DAY, 9);
        expectedDate.set(Calendar.MINUTE, 0);
        expectedDate.set(Calendar.MILLISECOND, 0);
        expectedDate.set(Calendar.SECOND, 0);

        final Date expectedStartDate = expectedDate.getTime();

        expectedDate.set(Calendar.MINUTE, 59);
        final Date expectedEndDate = expectedDate.getTime();

        // DF slot on 15 January 2007 from 09:00:00.000 to 09:59:00.000, created directly; its gkey
        // is the method's result.
        final AppointmentTimeSlot persistedSlot =
            AppointmentTimeSlot.createAppointmentTimeSlot(rule, expectedStartDate,
                                                          GeneralTransactionTypeEnum.DF, expectedEndDate);

        endHibernate();

        startHibernateAtYard1111();

        // The rule set is looked up again by id in the new session before the appointment gate
        // configuration for GATE_ID is built on it.
        quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
        Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, GATE_ID, "APPOINTMENT",
                                                                            "Appt desc");
        Long gateGkey = gate.getGateGkey();

        endHibernate();

        startHibernateAtYard1111();

        // Adds a required, editable field for the appointment container id to the RE form of the
        // gate's appointment stage.
        GateConfiguration gateConfig = Gate.findGateConfigForGateGkey(gateGkey);
        GateConfigAppointmentStage appointmentStage = gateConfig.getGateAppointmentStage();
        GateStageTranType tranType = appointmentStage.getTranTypeById(TranSubTypeEnum.RE.getKey());
        DynaForm dynaForm = tranType.getBasetypeForm();
        DynaFormField tranField = new DynaFormField();
        tranField.setDfieldId(RoadApptsField.GAPPT_CTR_ID.getFieldId());
        tranField.setDfieldMode(DisplayModeEnum.EDITABLE);
        tranField.setDfieldRequired(Boolean.TRUE);
        tranField.setDfieldForm(dynaForm);
        // Saved in this session, which is then closed so the field is stored before the
        // appointment is created.
        _hibernateApi.save(tranField);

        endHibernate();

        // Returned after the session ends; the gkey is what the caller passes on to load the slot
        // in a later session.
        return persistedSlot.getAtslotGkey();

    }
    
    public void testRejectDateNotMatchingEarlyOrLatestDate(){

        String edoNbr = "CTRSEDO5";
        String truckId = "TC456";
        String truckLicenseNbr = "TRKLIC";

        // One-element arrays let the lambdas assign results, since a lambda can only capture
        // effectively final locals, and they carry values from one invokeRunnable session to the
        // next.
        final EquipmentDeliveryOrder[] edo = new EquipmentDeliveryOrder[1];
        sessionForYard1111().invokeRunnable(() -> {
            ScopedBizUnit line = getTestLineOp1();
            edo[0] = EquipmentDeliveryOrder.findOrCreateEdo(edoNbr, line, null, null);
            // Earliest date three days ahead: 3 * 24 * 60 * 60 * 1000 is 259,200,000 ms, computed
            // in int without overflow.
            edo[0] .setFieldValue(OrdersField.EQO_EARLIEST_DATE, new Date(ArgoUtils.timeNow().getTime()+ 3 * 24 * 60 * 60 * 1000));
        }).throwIfError();

        Serializable[] gApptGkey = new Serializable[1];
        Serializable[] tvApptGkey = new Serializable[1];

        final AppointmentQuotaRuleSet[] apptQuotaRuleSet = new AppointmentQuotaRuleSet[1];
        final AppointmentQuotaRule[] apptQuotaRule = new AppointmentQuotaRule[1];
        final Gate[] gate = new Gate[1];
        final AppointmentQuotaRule[] tvApptQuotaRule = new AppointmentQuotaRule[1];
        final Serializable[] aRuleGkey = new Serializable[1];
        final Serializable[] tvARuleGkey = new Serializable[1];
        final Serializable[] gateGkey = new Serializable[1];

        Map<Object, Object> gateParamMap = new HashMap<>();

        sessionForYard1111().invokeRunnable(() -> {
            AppointmentTestUtils.clearAllAppointmentsForRule("APP1293", "GAP3945");
            AppointmentTestUtils.clearAllTruckVisitAppointmentsForRule("APP1293", "TVAP3945");
            apptQuotaRuleSet[0] = getAppointmentQuotaRuleSet();
            assertNotNull(apptQuotaRuleSet[0]);
            apptQuotaRule[0] = getGateApptQuotaRule(apptQuotaRuleSet[0].getArulesetGkey());
            assertNotNull(apptQuotaRule[0]);

            tvApptQuotaRule[0] = getTvApptQuotaRule(apptQuotaRuleSet[0].getArulesetGkey());
            assertNotNull(tvApptQuotaRule[0]);
            aRuleGkey[0] = apptQuotaRule[0].getAruleGkey();
            tvARuleGkey[0] = tvApptQuotaRule[0].getAruleGkey();


        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            gate[0] = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(apptQuotaRuleSet[0], "MG", "APPOINTMENT",
                                                                              "RoadApptBusinessTasksSaTestSuite");

            assertNotNull(gate[0]);
            gate[0].setFieldValue(RoadField.GATE_APPT_RULE_SET, apptQuotaRuleSet[0]);
            gateGkey[0] = gate[0].getGateGkey();
        }).throwIfError();

        // PUM gate appointment and a truck visit appointment, created between sessions.
        gApptGkey[0] = createGateAppointment(gateGkey[0], TruckerFriendlyTranSubTypeEnum.PUM, aRuleGkey[0]);
        tvApptGkey[0] = createTruckVisitAppt(gateGkey[0], tvARuleGkey[0]);

        sessionForYard1111().invokeRunnable(() -> {
            GateAppointment gateAppt = GateAppointment.hydrate(gApptGkey[0]);
            TruckVisitAppointment tvAppt = TruckVisitAppointment.hydrate(tvApptGkey[0]);

            TruckingCompany tvApptTrkc = createTruckingCompany(truckId);
            TruckVisitDetails tvdtls = createTv(tvApptTrkc, gate[0], truckLicenseNbr);
            // DM transaction on a new visit, checked against the EDO set on it further down.
            TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM);
            TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);

            // First run with useAppointmentRequestedDate set to true in the holder's extra fields.
            gateParamMap.put("useAppointmentRequestedDate", "true");
            dao.addOtherFields(gateParamMap);

            Long gApptNbr = gateAppt.getApptNbr();
            gateAppt.setGapptTruckVisitAppointment(tvAppt);
            // Requested date six days ahead, 518,400,000 ms and still within int range. It falls
            // after the earliest date, so with the flag true the test expects no earliest-date
            // message.
            gateAppt.setGapptRequestedDate(new Date(ArgoUtils.timeNow().getTime() + 6 * 24 * 60 * 60 * 1000));
            dao.getTran().setTranAppointmentNbr(gApptNbr != null ? gApptNbr.toString() : null);
            dao.setTvAppt(tvAppt);
            // The EDO becomes the transaction's order, so its earliest date is the one checked.
            dao.getTran().setTranEqo(edo[0]);

            new RejectDateNotMatchingEarlyOrLatestDate().execute(dao);
            assertFalse("testRejectDateNotMatchingEarlyOrLatestDate should NOT fail",
                        RoadBizUtil.getMessageCollector()
                            .containsMessage(RoadPropertyKeys.GATE__DATE_BEFORE_EARLIEST_DATE));

            // With the flag false, the test expects the earliest-date message even though the
            // appointment's requested date is later.
            gateParamMap.put("useAppointmentRequestedDate", "false");
            dao.addOtherFields(gateParamMap);

            new RejectDateNotMatchingEarlyOrLatestDate().execute(dao);

            assertTrue("testRejectDateNotMatchingEarlyOrLatestDate should fail",
                       RoadBizUtil.getMessageCollector()
                           .containsMessage(RoadPropertyKeys.GATE__DATE_BEFORE_EARLIEST_DATE));


        });

    }
    
    // Same two-run check for a receive: an MTY equipment receive order with its earliest date
    // three days ahead, a DOM appointment requested six days ahead, an RM transaction, and the
    // receive earliest-date key.
    public void testRejectDateNotMatchingEarlyOrLatestDateForRM(){

        String eroNbr = "CTRSERO5";
        String truckId = "TC789";
        String truckLicenseNbr = "LICTRK";

        final EquipmentReceiveOrder[] ero = new EquipmentReceiveOrder[1];
        sessionForYard1111().invokeRunnable(() -> {
            ScopedBizUnit line = getTestLineOp1();
            ero[0] = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(eroNbr, line, FreightKindEnum.MTY);
            ero[0] .setFieldValue(OrdersField.EQO_EARLIEST_DATE, new Date(ArgoUtils.timeNow().getTime()+ 3 * 24 * 60 * 60 * 1000));
        }).throwIfError();

        Serializable[] gApptGkey = new Serializable[1];
        Serializable[] tvApptGkey = new Serializable[1];

        final AppointmentQuotaRuleSet[] apptQuotaRuleSet = new AppointmentQuotaRuleSet[1];
        final AppointmentQuotaRule[] apptQuotaRule = new AppointmentQuotaRule[1];
        final Gate[] gate = new Gate[1];
        final AppointmentQuotaRule[] tvApptQuotaRule = new AppointmentQuotaRule[1];
        final Serializable[] aRuleGkey = new Serializable[1];
        final Serializable[] tvARuleGkey = new Serializable[1];
        final Serializable[] gateGkey = new Serializable[1];

        Map<Object, Object> gateParamMap = new HashMap<>();

        sessionForYard1111().invokeRunnable(() -> {
            AppointmentTestUtils.clearAllAppointmentsForRule("APP1293", "GAP3945");
            AppointmentTestUtils.clearAllTruckVisitAppointmentsForRule("APP1293", "TVAP3945");
            apptQuotaRuleSet[0] = getAppointmentQuotaRuleSet();
            assertNotNull(apptQuotaRuleSet[0]);
            apptQuotaRule[0] = getGateApptQuotaRule(apptQuotaRuleSet[0].getArulesetGkey());
            assertNotNull(apptQuotaRule[0]);

            tvApptQuotaRule[0] = getTvApptQuotaRule(apptQuotaRuleSet[0].getArulesetGkey());
            assertNotNull(tvApptQuotaRule[0]);
            aRuleGkey[0] = apptQuotaRule[0].getAruleGkey();
            tvARuleGkey[0] = tvApptQuotaRule[0].getAruleGkey();


        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            gate[0] = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(apptQuotaRuleSet[0], "MG", "APPOINTMENT",
                                                                              "RoadApptBusinessTasksSaTestSuite");

            assertNotNull(gate[0]);
            gate[0].setFieldValue(RoadField.GATE_APPT_RULE_SET, apptQuotaRuleSet[0]);
            gateGkey[0] = gate[0].getGateGkey();
        }).throwIfError();

        gApptGkey[0] = createGateAppointment(gateGkey[0], TruckerFriendlyTranSubTypeEnum.DOM, aRuleGkey[0]);
        tvApptGkey[0] = createTruckVisitAppt(gateGkey[0], tvARuleGkey[0]);

        sessionForYard1111().invokeRunnable(() -> {
            GateAppointment gateAppt = GateAppointment.hydrate(gApptGkey[0]);
            TruckVisitAppointment tvAppt = TruckVisitAppointment.hydrate(tvApptGkey[0]);

            TruckingCompany tvApptTrkc = createTruckingCompany(truckId);
            TruckVisitDetails tvdtls = createTv(tvApptTrkc, gate[0], truckLicenseNbr);
            TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RM);
            TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);

            gateParamMap.put("useAppointmentRequestedDate", "true");
            dao.addOtherFields(gateParamMap);

            Long gApptNbr = gateAppt.getApptNbr();
            gateAppt.setGapptTruckVisitAppointment(tvAppt);
            gateAppt.setGapptRequestedDate(new Date(ArgoUtils.timeNow().getTime() + 6 * 24 * 60 * 60 * 1000));
            dao.getTran().setTranAppointmentNbr(gApptNbr != null ? gApptNbr.toString() : null);
            dao.setTvAppt(tvAppt);
            dao.getTran().setTranEqo(ero[0]);

            new RejectDateNotMatchingEarlyOrLatestDate().execute(dao);
            assertFalse("testRejectDateNotMatchingEarlyOrLatestDate should NOT fail",
                        RoadBizUtil.getMessageCollector()
                            .containsMessage(RoadPropertyKeys.GATE__RECEIVE_DATE_BEFORE_EARLIEST_DATE));

            gateParamMap.put("useAppointmentRequestedDate", "false");
            dao.addOtherFields(gateParamMap);

            new RejectDateNotMatchingEarlyOrLatestDate().execute(dao);

            assertTrue("testRejectDateNotMatchingEarlyOrLatestDate should fail",
                       RoadBizUtil.getMessageCollector()
                           .containsMessage(RoadPropertyKeys.GATE__RECEIVE_DATE_BEFORE_EARLIEST_DATE));

        });

    }

    // Creates a DOE gate appointment with a fixed id on gate GATE_ID for the loaded slot, dated
    // now, and sets the container id and trucking company from the arguments as given.
    private void createAppointmentForSlot(Long inApptId, Serializable inSlotGkey, String inContainerId,
                                          String inTruckingCompanyId) {
        startHibernateAtYard1111();
        Gate gate = Gate.findGateById(GATE_ID);

        AppointmentTimeSlot slot = (AppointmentTimeSlot) _hibernateApi.load(AppointmentTimeSlot.class, inSlotGkey);
        TruckingCompany truckCo = TruckingCompany.findTruckingCompany(inTruckingCompanyId);

        GateAppointment appointment = GateAppointment.createGateAppointment(
            inApptId, gate, new Date(), slot, TruckerFriendlyTranSubTypeEnum.DOE);
        appointment.setFieldValue(RoadApptsField.GAPPT_CTR_ID, inContainerId);
        appointment.setFieldValue(RoadApptsField.GAPPT_TRUCKING_COMPANY, truckCo);
        Roastery.getHibernateApi().update(appointment);
        endHibernate();
    }

    // Builds an unsaved RM transaction with trucking company, container number and appointment
    // number as text; the caller attaches the visit.
    private TruckTransaction createTruckTrans(String inTruckCoId, String inContainerNbr,
                                              String inApptId) {
        final TruckingCompany truckCo = TruckingCompany.findTruckingCompany(inTruckCoId);
        final TruckTransaction tran = new TruckTransaction();
        tran.setFieldValue(RoadField.TRAN_TRUCKING_COMPANY, truckCo);
        tran.setFieldValue(RoadField.TRAN_CTR_NBR, inContainerNbr);
        tran.setFieldValue(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RM);
        tran.setFieldValue(RoadField.TRAN_APPOINTMENT_NBR, inApptId);


        return tran;
    }


    // Appointment id 125, used by testRejectAppointmentForDifferentTranType to create the
    // appointment and, as text, on the transaction.
    private static final Long APPT_ID = new Long(125);


}
