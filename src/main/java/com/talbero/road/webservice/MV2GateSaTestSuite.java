/*
 * Drives an MV2 gate through JUnit 3 tests that send named process-truck messages and check the
 * truck visit status, messages and transactions, both in each response and in the stored records.
 * The overridden hooks supply what the base test case needs: configuration settings, a gate with
 * its stages, lane and appointment rule set, hourly quota slots, and the message file name and
 * prefix. Each test follows the same order. It derives ids from its own test key, clears
 * leftovers, creates equipment, orders and appointments in one Hibernate session, and reloads them
 * in a fresh session to confirm they were stored. It then sends messages, verifies the results,
 * and clears again in a finally block.
 */
package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.query.business.SimpleSavedQuery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointmentQuotaRule;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.AppointmentTypeEnum;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.security.business.user.BaseUser;
import com.talbero.services.ServicesPropertyKeys;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.ServiceTestUtils;
import com.talbero.vessel.business.schedule.VesselVisitDetails;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Tests for the MV2 Gate
 *
 */
public class MV2GateSaTestSuite extends BaseGateWebservice2TestCase {

    /**
     * The gate id and its file names. GATE_CONFIG builds the gate in createGate, and
     * getApiMessagesFilename returns API_MESSAGES. GATE_ID names the gate and also appears in the
     * rule-set description.
     */
    private static final String GATE_CONFIG = "MV2.xml";
    private static final String GATE_ID = "MV2";
    private static final String API_MESSAGES = "MV2-messages.xml";

    /**
     * Stage ids, returned by getExpectedStageIds in exactly this declaration order.
     */
    private static final String PREADV_VSL = "Pre_advice_for_Direct_Delivery";
    private static final String APPOINMTMENTS = "MVII Apointments";
    private static final String INGATE = "Gate-In";
    private static final String YARD = "yard";
    private static final String OUTGATE = "Outgate";

    private static final String PREFIX = "MV2";
    /**
     * Ids for the quota rule set and its two rules. createAppointmentTimeSlots creates them, and
     * createGate looks the set up again by RULE_SET_ID. The tests pass the rule ids to
     * createAppointment and createTVAppointment so each appointment falls under the matching rule.
     */
    private static final String RULE_SET_ID = "MV2_RULE_SET";
    private static final String GAPPT_RULE_ID = "MV2_GAPPT_RULE";
    private static final String TVAPPT_RULE_ID = "MV2_TVAPPT_RULE";
    private static final String TVAPPT_REF_PREFIX = "MV2TAN"; // Transportation Appointment Number

    /**
     * JUnit 3 passes the test method name here and builds one instance per test method, so
     * instance fields such as _sm are set up once for each test.
     */
    public MV2GateSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * TestSuite collects every public void method whose name starts with "test", by reflection.
     */
    public static Test suite() {
        return new TestSuite(MV2GateSaTestSuite.class);
    }

    public static void main(String[] inArgs) {
        TestRunner.run(suite());
    }

    /**
     * Writes the two truck-visit settings at operator scope for the first operator, inside its own
     * session. The ACTIVE_TRUCK_VISIT value of 360 is stored against that operator's gkey, so it
     * only applies under that scope.
     */
    @Override
    protected void configSettings() {
        startHibernateWithUser(getUserContext());

        try {
            // Change this for easier testing
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.ACTIVE_TRUCK_VISIT, 360, ArgoScope.OPERATOR, getOpr1().getOprGkey());

            // Clearing this setting means a value left by earlier runs cannot change the responses
            // these tests inspect.
            _cp.clearConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT);
        } catch (Exception e) {
            // Any exception becomes a test failure whose message is the full stack trace, not just
            // the exception text.
            fail(ExceptionUtils.getStackTrace(e));
        }

        endHibernate();
    }

    public void testConfiguration() {
        try {
            // Wrapping the base check turns any thrown exception into a failure that carries the
            // stack trace.
            basicConfigurationValidation();
        } catch (Exception e) {
            fail(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Tests POS On Truck.
     * REE (RE with a Gate Appointment)
     * But, send in an unscheduled REE instead
     * 
     * @throws BizViolation
     */
    public void testIngateREByAppointmentScanMismatch() throws BizViolation {
        // Every id in the test is derived from this key: container ids, driver, line, trucking
        // company, truck and appointment numbers. This keeps the test's data apart from that of
        // the other tests.
        Long testKey = getTestKey(1);
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        Date now = new Date();
        String driverId = getDriverId(testKey);
        Long tvapptNbr = testKey;
        String tan = TVAPPT_REF_PREFIX + testKey;
        // The gate appointment number appends a two-digit suffix to the key: a key of 7 would give
        // 7 * 100 + 1 = 701. The TV appointment uses the bare key, and tan is "MV2TAN" followed by
        // the key.
        Long gapptRENbr = testKey * 100 + 1;

        // Clearing before the try removes anything an earlier run left under the same ids. The
        // finally block repeats the clearing so it also runs when an assertion fails.
        clearTransactionsAndUnits(testKey, ctrIds);
        clearAppointments(new Long[] { gapptRENbr });
        clearTVAppointment(tvapptNbr, tan);

        try {

            startHibernateWithUser(getUserContext());

            // Only the first container id is registered, as type 2200, matching the type of the
            // booking item below.
            Container.findOrCreateContainer(ctrIds[0], "2200", DataSourceEnum.TESTING);
            LineOperator.findOrCreateLineOperator(getLineId(testKey));
            VesselVisitDetails vvd = createVesselVisit(testKey);
            // The booking item is for equipment type 2200 under the test's line, tied to the
            // carrier visit of the vessel visit just created.
            EquipmentOrderItem eqoi = createBookingForEquipmentType(testKey, "2200", getLineId(testKey), vvd.getCvdCv());
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            TruckDriver driver = TruckDriver.findOrCreate(getDriverName(testKey), null, driverId, null, null, null);
            // Trucking company, driver and truck are found or created from ids derived from the
            // key, so the message can refer to them.
            Truck truck = Truck.findOrCreate(getTruckLicenseNbr(testKey), getTruckId(testKey), trkc, getTruckTagId(testKey), false);

            // A DOE appointment for the first container under the booking item, on this gate, at
            // the current time.
            GateAppointment gapptRE = createAppointment(gapptRENbr, GAPPT_RULE_ID, TruckerFriendlyTranSubTypeEnum.DOE, ctrIds[0],
                    eqoi, _gate, now, "QAPOS#ASC01;QAXAREA#ASC01");

            // Make it the EXACT size we're sending
            gapptRE.setGapptCtrSealNbr1(testId);
            gapptRE.setGapptCtrGrossWeight(10001.0);

            // The TV appointment carries the driver id and trucking company, and the tan reference
            // used in clearTVAppointment.
            TruckVisitAppointment tvappt = createTVAppointment(testKey, TVAPPT_RULE_ID, tan, _gate, now, driverId, null, trkc);
            associateAppointments(tvappt, new GateAppointment[] { gapptRE } );
            Long tvapptGkey = tvappt.getTvapptGkey();
            // Ending the session here and hydrating by gkey in a new one confirms the association
            // was stored, not just held in memory.
            endHibernate();

            startHibernateWithUser(getUserContext());
            tvappt = TruckVisitAppointment.hydrate(tvapptGkey);
            assertEquals("Associated Appointments", 1, tvappt.getActiveAppointments().size());
            endHibernate();

            // Now, ingate a truck with a different container
            Element eProcessTruck = processTruck(getMessageXml(testKey, "process-truck@ingate"), TruckVisitStatusEnum.TROUBLE);
            // processTruck is given the status this message is expected to produce. The
            // truck-visit element of the response holds the visit-level messages checked next.
            Element eTruckVisit = getTruckVisitElement(eProcessTruck);

            // We expect the gapptRE to be UNUSED
            assertHasMessage(eTruckVisit, RoadPropertyKeys.EXPECTED_EQUIPMENT_NOT_SCANNED, MessageLevel.SEVERE);

            // We expect the scanned container to be unexpected, as it has no appointment
            assertHasMessage(eTruckVisit, RoadPropertyKeys.UNEXPECTED_EQUIPMENT_SCANNED, MessageLevel.SEVERE);

            // The visit gkey from the response is used to fetch the stored visit in a new session.
            Long tvGkey = getTvKey(getTruckVisitElement(eProcessTruck));

            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = TruckVisitDetails.findTVActiveByGkey(tvGkey);
            assertNotNull("Truck Visit Not Found", tvdtls);

            // Transaction was trouble-rolled-back and should not exist
            assertEquals("Transaction Count", 0, tvdtls.getActiveTransactionCount());
            endHibernate();

        } finally {
            // Cleanup uses the same ids as the opening clear calls, so nothing from this key
            // remains after the test.
            clearTransactionsAndUnits(testKey, ctrIds);
            clearAppointments(new Long[] { gapptRENbr } );
            clearTVAppointment(tvapptNbr, tan);
        }
   }

    /**
     * REE at Position 1
     * TCI at Position 3
     *
     * REE is in appointment, TCI is unscheduled.
     *
     * @throws BizViolation
     */
    public void testIngateREandTC() throws BizViolation {
        Long testKey = getTestKey(2);
        String testId = String.valueOf(testKey);
        // Two container ids are generated. Only the first gets a container record and an
        // appointment; the second is the TC that the messages bring in without one.
        String[] ctrIds = getCtrIds(testKey, 2);
        Date now = new Date();
        String driverId = getDriverId(testKey);
        Long tvapptNbr = testKey;
        String tan = TVAPPT_REF_PREFIX + testKey;
        Long gapptRENbr = testKey * 100 + 1;

        clearTransactionsAndUnits(testKey, ctrIds);
        clearAppointments(new Long[] { gapptRENbr });
        clearTVAppointment(tvapptNbr, tan);

        try {

            startHibernateWithUser(getUserContext());

            Container.findOrCreateContainer(ctrIds[0], "2200", DataSourceEnum.TESTING);
            LineOperator.findOrCreateLineOperator(getLineId(testKey));
            VesselVisitDetails vvd = createVesselVisit(testKey);
            EquipmentOrderItem eqoi = createBookingForEquipmentType(testKey, "2200", getLineId(testKey), vvd.getCvdCv());
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            TruckDriver driver = TruckDriver.findOrCreate(getDriverName(testKey), null, driverId, null, null, null);
            Truck truck = Truck.findOrCreate(getTruckLicenseNbr(testKey), getTruckId(testKey), trkc, getTruckTagId(testKey), false);

            GateAppointment gapptRE = createAppointment(gapptRENbr, GAPPT_RULE_ID, TruckerFriendlyTranSubTypeEnum.DOE, ctrIds[0],
                    eqoi, _gate, now, "QAPOS#ASC01;QAXAREA#ASC01");

            // Make it the EXACT size we're sending
            gapptRE.setGapptCtrSealNbr1(testId);
            gapptRE.setGapptCtrGrossWeight(10001.0);

            TruckVisitAppointment tvappt = createTVAppointment(testKey, TVAPPT_RULE_ID, tan, _gate, now, driverId, null, trkc);
            associateAppointments(tvappt, new GateAppointment[] { gapptRE } );
            Long tvapptGkey = tvappt.getTvapptGkey();
            endHibernate();

            startHibernateWithUser(getUserContext());
            tvappt = TruckVisitAppointment.hydrate(tvapptGkey);
            assertEquals("Associated Appointments", 1, tvappt.getActiveAppointments().size());
            endHibernate();

            // Send the file where they did not scan the TC. The truck visit is created in Trouble
            Element eProcessTruckRE = processTruck(getMessageXml(testKey, "process-truck@ingate"), TruckVisitStatusEnum.TROUBLE);
            Element eTruckVisit = getTruckVisitElement(eProcessTruckRE);
            // The gkey comes from the first response, the one that produced TROUBLE. It is kept so
            // the visit can be checked after the second message.
            Long tvGkey = getTvKey(eTruckVisit);
            assertHasMessage(eTruckVisit, RoadPropertyKeys.UNEXPECTED_EQUIPMENT_SCANNED, MessageLevel.SEVERE);

            // Send the file where they did scan the TC. This attaches to the previous TV in Trouble,
            // and the transactions should be added.
            Element eProcessTruckTC = processTruck(getMessageXml(testKey, "process-truck-with-TC@ingate"), TruckVisitStatusEnum.OK);

            startHibernateWithUser(getUserContext());
            // The lookup uses the gkey from the first response. Finding both transactions on that
            // visit shows the second message was added to the same visit rather than starting a
            // new one.
            TruckVisitDetails tvdtls = TruckVisitDetails.findTVActiveByGkey(tvGkey);
            assertNotNull("Truck Visit Not Found", tvdtls);

            // Make sure both transactions were added
            assertEquals("Transaction Count", 2, tvdtls.getActiveTransactionCount());
            // Transactions are matched by equipment number because their order is not fixed. If
            // neither id matched, the variable would stay null and the assertions below would
            // throw NullPointerException.
            TruckTransaction tranTC = null;
            TruckTransaction tranRE = null;
            for (TruckTransaction tran : tvdtls.getActiveTransactions()) {
                if (ctrIds[0].equals(tran.getEqNbr())) {
                    tranRE = tran;
                } else if (ctrIds[1].equals(tran.getEqNbr())) {
                    tranTC = tran;
                }
            }

            // The stored sub type is RE, although the appointment was made as DOE.
            assertEquals("1st Transaction Type", TranSubTypeEnum.RE.getKey(), tranRE.getTranSubType().getKey());
            assertEquals("2nd Transaction Type", TranSubTypeEnum.TC.getKey(), tranTC.getTranSubType().getKey());

            // The REE should be position 1. The TCI should be position 3
            assertEquals("1st Transaction POT", Integer.valueOf(1), tranRE.getTranCtrTruckPosition());
            // Positions 1 and 3 come from the second message; the RE appointment set no position
            // in this test.
            assertEquals("2nd Transaction POT", Integer.valueOf(3), tranTC.getTranCtrTruckPosition());

            // The distances to chassis are static values in the XML
            assertEquals("1st Transaction mm to chassis back", Long.valueOf(17070), tranRE.getTranCtrCenterToChassisBackMm());
            // Both distances come from the message XML and are compared exactly, as Long values.
            assertEquals("2nd Transaction mm to chassis back", Long.valueOf(9144), tranTC.getTranCtrCenterToChassisBackMm());

            endHibernate();

            // The distances should be in the response XML, too
            Element eTransactions = getTruckTransactionsElement(eProcessTruckTC);
            // The two transaction elements come from the second response. Their order is not
            // relied on; the tran-type attribute decides which is which.
            Element eTran1 = getTruckTransactionElement(eTransactions, 0);
            Element eTran2 = getTruckTransactionElement(eTransactions, 1);
            Element eTranTC;
            Element eTranRE;

            if ("TC".equals(eTran1.getAttributeValue("tran-type"))) {
                eTranTC = eTran1;
                eTranRE = eTran2;
            } else {
                eTranTC = eTran2;
                eTranRE = eTran1;
            }

            Element eContainerRE = eTranRE.getChild("container");
            Element eContainerTC = eTranTC.getChild("container");
            // The response carries the same distances as strings on each transaction's container
            // child.
            assertAttributeEquals(eTranTC.getChild("container"), "center-to-back-mm", "9144");
            assertAttributeEquals(eTranRE.getChild("container"), "center-to-back-mm", "17070");

        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
            clearAppointments(new Long[] { gapptRENbr } );
            clearTVAppointment(tvapptNbr, tan);
        }
    }


    /**
     * Tests POS On Truck.
     * First, sends XML without Truck Position
     * Second, sends XML with the values
     *
     * @throws BizViolation
     */
    public void testIngateREandTCWithTroubleAndResubmit() throws BizViolation {
        Long testKey = getTestKey(3);
        String testId = String.valueOf(testKey);
        // Both container ids are used by the messages, but only the first gets a container record
        // and an appointment.
        String[] ctrIds = getCtrIds(testKey, 2);
        Date now = new Date();
        String driverId = getDriverId(testKey);
        Long tvapptNbr = testKey;
        String tan = TVAPPT_REF_PREFIX + testKey;
        Long gapptRENbr = testKey * 100 + 1;

        clearTransactionsAndUnits(testKey, ctrIds);
        clearAppointments(new Long[] { gapptRENbr });
        clearTVAppointment(tvapptNbr, tan);

        try {

            startHibernateWithUser(getUserContext());

            Container.findOrCreateContainer(ctrIds[0], "2200", DataSourceEnum.TESTING);
            LineOperator.findOrCreateLineOperator(getLineId(testKey));
            VesselVisitDetails vvd = createVesselVisit(testKey);
            EquipmentOrderItem eqoi = createBookingForEquipmentType(testKey, "2200", getLineId(testKey), vvd.getCvdCv());
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            TruckDriver driver = TruckDriver.findOrCreate(getDriverName(testKey), null, driverId, null, null, null);
            Truck truck = Truck.findOrCreate(getTruckLicenseNbr(testKey), getTruckId(testKey), trkc, getTruckTagId(testKey), false);

            GateAppointment gapptRE = createAppointment(gapptRENbr, GAPPT_RULE_ID, TruckerFriendlyTranSubTypeEnum.DOE, ctrIds[0],
                    eqoi, _gate, now, "QAPOS#ASC01;QAXAREA#ASC01");

            // Make it the EXACT size we're sending
            gapptRE.setGapptCtrSealNbr1(testId);
            gapptRE.setGapptCtrGrossWeight(10001.0);

            // Set the right things for validation, but set it so they don't match what the truck clerk sends
            gapptRE.setGapptCtrDoorDirection(DoorDirectionEnum.UNKNOWN);
            // UNKNOWN and position 5 deliberately differ from what the clerk sends. The AFT and
            // position 1 checked later can therefore only come from the resubmitted message, not
            // from the appointment.
            gapptRE.setGapptCtrTruckPosition(5);

            TruckVisitAppointment tvappt = createTVAppointment(testKey, TVAPPT_RULE_ID, tan, _gate, now, driverId, null, trkc);
            associateAppointments(tvappt, new GateAppointment[]{gapptRE});
            Long tvapptGkey = tvappt.getTvapptGkey();
            endHibernate();

            startHibernateWithUser(getUserContext());
            tvappt = TruckVisitAppointment.hydrate(tvapptGkey);
            assertEquals("Associated Appointments", 1, tvappt.getActiveAppointments().size());
            endHibernate();

            // Send the file without position on truck. The truck visit is created in Trouble
            Element eProcessTruck = processTruck(getMessageXml(testKey, "process-truck-nopos@ingate"), TruckVisitStatusEnum.TROUBLE);
            Element eTruckVisit = getTruckVisitElement(eProcessTruck);
            Long tvGkey = getTvKey(eTruckVisit);

            // The no-position message yields two transactions, and either may come first in the
            // response.
            Element eTransactions = getTruckTransactionsElement(eProcessTruck);

            // The first child's tran-type decides the split. If it is "TC", the other child is
            // taken as the RE transaction, and the reverse.
            Element eTransaction = getTruckTransactionElement(eTransactions, 0);

            Element eTransactionTC;
            Element eTransactionRE;

            if ("TC".equals(eTransaction.getAttributeValue("tran-type"))) {
                eTransactionTC = eTransaction;
                eTransactionRE = getTruckTransactionElement(eTransactions, 1);
            } else {
                eTransactionRE = eTransaction;
                eTransactionTC = getTruckTransactionElement(eTransactions, 1);
            }

            // The gkeys are taken from the first response so the same transaction rows can be
            // reloaded after the resubmit.
            Long tranREGkey = getTranGkey(eTransactionRE);
            Long tranTCGkey = getTranGkey(eTransactionTC);

            // In the response the appointment-based transaction reports tran-type "DOE", while the
            // stored record later reports sub type RE.
            assertAttributeEquals(eTransactionRE, "tran-type", "DOE");
            assertAttributeEquals(eTransactionTC, "tran-type", "TC");
            assertAttributeEquals(eTransactionRE, "status", "OK");
            // Only the TC goes to TROUBLE, with the position-on-truck message. The
            // appointment-backed RE stays OK even though the message gave no position.
            assertAttributeEquals(eTransactionTC, "status", "TROUBLE");
            assertHasMessage(eTransactionTC, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_REQUIRED, MessageLevel.SEVERE);

            // Resubmit the now good info, verify the container position and door direction is set
            Element eProcessTruck2 = processTruck(getMessageXml(testKey, "process-truck@ingate"), TruckVisitStatusEnum.OK);

            startHibernateWithUser(getUserContext());
            // Loading by the gkey from the first response shows the resubmit updated that same
            // transaction rather than creating a new one.
            TruckTransaction tranRE = TruckTransaction.loadByGkey(tranREGkey);
            assertEquals("Position of RE on truck", Integer.valueOf(1), tranRE.getTranCtrTruckPosition());
            assertEquals("Door Direction of RE", DoorDirectionEnum.AFT, tranRE.getTranCtrDoorDirection());
            endHibernate();

            // The door direction should be in the XML, too
            Element eContainerRE = assertHasElement(eTransactionRE, "container");
            // eTransactionRE is from the first, no-position response. This checks that the door
            // direction was already reported there, as "A".
            assertAttributeEquals(eContainerRE, "door-direction", "A");

        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
            clearAppointments(new Long[] { gapptRENbr } );
            clearTVAppointment(tvapptNbr, tan);
        }
    }

    /**
     * Test RM/DM by Appointment Order
     * 2 of them of type 2200, one of type 4200
     * 
     * @throws BizViolation
     */
    public void testIngateRMByAppointmentOrderNbrOnly() throws BizViolation {
        Long testKey = getTestKey(4);
        String testId = String.valueOf(testKey);
        // Three container ids: two get type 2200 and the third 4200, one for each appointment
        // below.
        String[] ctrIds = getCtrIds(testKey, 3);
        Date now = new Date();
        String driverId = getDriverId(testKey);
        Long tvapptNbr = testKey;
        String tan = TVAPPT_REF_PREFIX + testKey;
        Long[] gapptNbrs = new Long[3];
        
        for (int i = 0; i < gapptNbrs.length; i++) {
            // Appointment numbers run from key * 100 + 1 upwards: a key of 4 would give 401, 402
            // and 403.
            gapptNbrs[i] = testKey * 100 + i + 1;
        }

        clearTransactionsAndUnits(testKey, ctrIds);
        clearAppointments(gapptNbrs);
        clearTVAppointment(tvapptNbr, tan);

        try {

            startHibernateWithUser(getUserContext());

            Container ctr2200_1 = Container.findOrCreateContainer(ctrIds[0], "2200", DataSourceEnum.TESTING);
            Container ctr2200_2 = Container.findOrCreateContainer(ctrIds[1], "2200", DataSourceEnum.TESTING);
            Container ctr4200 = Container.findOrCreateContainer(ctrIds[2], "4200", DataSourceEnum.TESTING);

            // Create an order with an item for the 2200 and one for the 4200
            EquipmentReceiveOrder ero = createERO(testKey);
            // Both items take their equipment type from an existing container: the 2200 item from
            // the second 2200 container, the 4200 item from the 4200 container. Each has a
            // quantity of 10000.
            EquipmentOrderItem eqoi20 = EquipmentOrderItem.findOrCreateOrderItem(ero, 10000L, ctr2200_2.getEqEquipType());
            EquipmentOrderItem eqoi40 = EquipmentOrderItem.findOrCreateOrderItem(ero, 10000L, ctr4200.getEqEquipType());

            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            TruckDriver driver = TruckDriver.findOrCreate(getDriverName(testKey), null, driverId, null, null, null);
            Truck truck = Truck.findOrCreate(getTruckLicenseNbr(testKey), getTruckId(testKey), trkc, getTruckTagId(testKey), false);

            // Only the first appointment names a container. The other two give just the order
            // item, so the gate must match scanned containers by order and type.
            GateAppointment gapptRM1 = createAppointment(gapptNbrs[0], GAPPT_RULE_ID, TruckerFriendlyTranSubTypeEnum.DOM, ctrIds[0],
                    eqoi20, _gate, now, "QAPOS#ASC01;QAXAREA#ASC01");

            // The second 2200 appointment shares the 2200 item with the first, which is why that
            // item's quantity covers more than one unit.
            GateAppointment gapptRM2 = createAppointment(gapptNbrs[1], GAPPT_RULE_ID, TruckerFriendlyTranSubTypeEnum.DOM, null,
                    eqoi20, _gate, now, "QAPOS#ASC01;QAXAREA#ASC01");

            GateAppointment gapptRM3 = createAppointment(gapptNbrs[2], GAPPT_RULE_ID, TruckerFriendlyTranSubTypeEnum.DOM, null,
                    eqoi40, _gate, now, "QAPOS#ASC01;QAXAREA#ASC01");


            TruckVisitAppointment tvappt = createTVAppointment(testKey, TVAPPT_RULE_ID, tan, _gate, now, driverId, null, trkc);
            associateAppointments(tvappt, new GateAppointment[] { gapptRM1, gapptRM2, gapptRM3 } );
            Long tvapptGkey = tvappt.getTvapptGkey();
            endHibernate();

            startHibernateWithUser(getUserContext());
            tvappt = TruckVisitAppointment.hydrate(tvapptGkey);
            // All three appointments must be active on the TV appointment before any message is
            // sent.
            assertEquals("Associated Appointments", 3, tvappt.getActiveAppointments().size());
            endHibernate();

            // Call with one container. Should be trouble. Three containers are expected
            Element eProcessTruck1 = processTruck(getMessageXml(testKey, "process-truck-1ctr@ingate"), TruckVisitStatusEnum.TROUBLE);
            // The visit gkey from the one-container attempt is kept. The three-container message
            // is then expected to complete this same visit.
            Long tvGkey = getTvKey(getTruckVisitElement(eProcessTruck1));

            Element eTruckVisit = getTruckVisitElement(eProcessTruck1);

            // We expect the other appointments to be UNUSED
            assertHasMessage(eTruckVisit, RoadPropertyKeys.EXPECTED_EQUIPMENT_NOT_SCANNED, MessageLevel.SEVERE);

            // Call with three containers. Should be OK
            Element eProcessTruck3 = processTruck(getMessageXml(testKey, "process-truck-3ctrs@ingate"), TruckVisitStatusEnum.OK);

            eTruckVisit = getTruckVisitElement(eProcessTruck3);
            startHibernateWithUser(getUserContext());
            // The visit from the first, TROUBLE response now holds all three transactions, so the
            // second message filled in the existing visit.
            TruckVisitDetails tvdtls = TruckVisitDetails.findTVActiveByGkey(tvGkey);
            assertNotNull("Truck Visit Not Found", tvdtls);

            // Make sure all three transactions were added
            assertEquals("Transaction Count", 3, tvdtls.getActiveTransactionCount());
            endHibernate();

        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
            clearAppointments(gapptNbrs);
            clearTVAppointment(tvapptNbr, tan);
        }
    }


    /**
     * This test reproduces a scenario where Transactions get trouble-rolled back
     * And then the transaction gets retried.
     *
     * REE at Position 1
     * REE at Position 3
     *
     * REEs are both in appointment, both ingated at same time
     * The second unit fails to post, and gets TROUBLE rolled back
     * The ingate is retried and should validate and complete successfully
     *
     * @throws BizViolation
     */
    public void testIngate2REsWithAppointmentsTroubleAndResubmit() throws BizViolation {
        Long testKey = getTestKey(5);
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 2);
        Date now = new Date();
        // Used both as the flag type id and in applyHold and applyPermission, so the hold and the
        // later permission target the same flag.
        String stopReceiveId = "STOP_RECEIVE";
        String driverId = getDriverId(testKey);
        Long tvapptNbr = testKey;
        String tan = TVAPPT_REF_PREFIX + testKey;
        Long[] gapptNbrs = new Long[2];

        for (int i = 0; i < gapptNbrs.length; i++) {
            gapptNbrs[i] = testKey * 100 + i + 1;
        }

        // Appointment gkeys are stored so the appointments can be reloaded later by primary key.
        Long[] gapptGkeys = new Long[2];

        clearTransactionsAndUnits(testKey, ctrIds);
        clearAppointments(gapptNbrs);
        clearTVAppointment(tvapptNbr, tan);

        try {

            startHibernateWithUser(getUserContext());

            // Create a flag type that holds UNIT_RECEIVE, so a unit with that hold cannot be received
            FlagType stopReceiveType = ServiceTestUtils.findOrCreateFlagType(stopReceiveId, getClass().getSimpleName() + " " + stopReceiveId, true, LogicalEntityEnum.UNIT);
            // A SIMPLE_HOLD service rule linking the UNIT_RECEIVE event to the flag type. While
            // the flag is held on a unit, recording that event for the unit is blocked.
            ServiceTestUtils.findOrCreateServiceRule(getClass().getSimpleName() + " Prevent UNIT_RECEIVE", ServiceRuleTypeEnum.SIMPLE_HOLD, null,
                    null, EventType.findEventType(EventEnum.UNIT_RECEIVE.getKey()), stopReceiveType);

            // The flag type and rule are written in their own session, before the equipment and
            // appointments are created.
            endHibernate();

            startHibernateWithUser(getUserContext());

            Container.findOrCreateContainer(ctrIds[0], "2200", DataSourceEnum.TESTING);
            LineOperator.findOrCreateLineOperator(getLineId(testKey));
            VesselVisitDetails vvd = createVesselVisit(testKey);
            EquipmentOrderItem eqoi = createBookingForEquipmentType(testKey, "2200", getLineId(testKey), vvd.getCvdCv());
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            TruckDriver driver = TruckDriver.findOrCreate(getDriverName(testKey), null, driverId, null, null, null);
            Truck truck = Truck.findOrCreate(getTruckLicenseNbr(testKey), getTruckId(testKey), trkc, getTruckTagId(testKey), false);

            // Both appointments use the same booking item and name their own container. Only the
            // first container is created explicitly.
            GateAppointment gapptRE1 = createAppointment(gapptNbrs[0], GAPPT_RULE_ID, TruckerFriendlyTranSubTypeEnum.DOE, ctrIds[0],
                    eqoi, _gate, now, "QAPOS#ASC01;QAXAREA#ASC01");

            GateAppointment gapptRE2 = createAppointment(gapptNbrs[1], GAPPT_RULE_ID, TruckerFriendlyTranSubTypeEnum.DOE, ctrIds[1],
                    eqoi, _gate, now, "QAPOS#ASC01;QAXAREA#ASC01");

            // Make it the EXACT size we're sending
            gapptRE1.setGapptCtrSealNbr1(testId);
            // The weights differ (11001 and 12002) and the positions are 1 and 3, so each
            // appointment matches only its own container in the message.
            gapptRE1.setGapptCtrGrossWeight(11001.0);
            gapptRE1.setGapptCtrTruckPosition(1);
            gapptRE1.setGapptCtrEquipType(EquipType.findOrCreateEquipType("2200"));

            // Make it the EXACT size we're sending
            gapptRE2.setGapptCtrSealNbr1(testId);
            gapptRE2.setGapptCtrGrossWeight(12002.0);
            gapptRE2.setGapptCtrTruckPosition(3);
            gapptRE2.setGapptCtrEquipType(EquipType.findOrCreateEquipType("2200"));
            
            // Submit the appointments
            gapptRE1.submit(GateClientTypeEnum.CLERK, null);
            // Both appointments are submitted as the clerk client type. The test then expects an
            // active unit for the second container, which the hold is applied to.
            gapptRE2.submit(GateClientTypeEnum.CLERK, null);

            gapptGkeys[0] = gapptRE1.getGapptGkey();
            gapptGkeys[1] = gapptRE2.getGapptGkey();

            TruckVisitAppointment tvappt = createTVAppointment(testKey, TVAPPT_RULE_ID, tan, _gate, now, driverId, null, trkc);
            associateAppointments(tvappt, new GateAppointment[]{gapptRE1, gapptRE2});
            Long tvapptGkey = tvappt.getTvapptGkey();
            endHibernate();

            startHibernateWithUser(getUserContext());
            tvappt = TruckVisitAppointment.hydrate(tvapptGkey);
            assertEquals("Associated Appointments", 2, tvappt.getActiveAppointments().size());
            endHibernate();

            startHibernateWithUser(getUserContext());

            // Get the unit for container 2 and lay down the flag we need
            UnitFinder uf = (UnitFinder)Roastery.getBean("unitFinder");
            // The unit is looked up in the current complex by the second container's equipment.
            // The hold has to go on this unit before the ingate.
            Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(ctrIds[1]));
            assertNotNull("No unit for " + ctrIds[1], unit);

            // Holding the flag on the second unit makes its receive fail during the ingate, while
            // the first unit is unaffected.
            _sm.applyHold(stopReceiveId, unit, null, null, null);

            endHibernate();

            // Now ingate normally
            // The unit for Container 2 will reject, and should get TROUBLE status
            // Container 1 should be fine
            Element eProcessTruck = processTruck(getMessageXml(testKey, "process-truck@ingate"), TruckVisitStatusEnum.TROUBLE);
            // The whole visit ends in TROUBLE because one of its two transactions fails.
            Element eTruckVisit = getTruckVisitElement(eProcessTruck);
            Long tvGkey = getTvKey(eTruckVisit);

            // Index the transactions by appointment so it's easy to check each
            Map<Long, Element> tranMap = new TreeMap<Long, Element>();
            // Transactions are keyed by their appointment-nbr attribute, so each can be checked
            // against its own appointment whatever order the response uses. Two elements with the
            // same number would leave only the last in the map.
            for (Element eTransaction : (List<Element>) getTruckTransactionsElement(eProcessTruck).getChildren()) {
                tranMap.put(Long.valueOf(eTransaction.getAttributeValue("appointment-nbr")), eTransaction);
            }

            Element eTransaction1 = tranMap.get(gapptNbrs[0]);
            Element eTransaction2 = tranMap.get(gapptNbrs[1]);

            Long tranREGkey1 = getTranGkey(eTransaction1);
            Long tranREGkey2 = getTranGkey(eTransaction2);

            assertAttributeEquals(eTransaction1, "status", "OK");
            assertAttributeEquals(eTransaction2, "status", "TROUBLE");
            // The failing transaction carries the service message saying a hold prevents the event
            // from being recorded.
            assertHasMessage(eTransaction2, ServicesPropertyKeys.HOLD_PREVENTS_EVENT_RECORDING, MessageLevel.SEVERE);

            startHibernateWithUser(getUserContext());

            // Verify that the appointment for unit 2 is in CREATED state, unit 1 is in USED state
            GateAppointment gapptRE1a = (GateAppointment) Roastery.getHibernateApi().load(GateAppointment.class, gapptGkeys[0]);
            // The appointments are loaded by primary key in a new session so their states reflect
            // what the ingate stored.
            GateAppointment gapptRE2a = (GateAppointment) Roastery.getHibernateApi().load(GateAppointment.class, gapptGkeys[1]);

            assertTrue("Appointment #1 status " + gapptRE1a.getGapptState().getKey(), gapptRE1a.isUsed());
            // The trouble rollback leaves the failed transaction's appointment in CREATED, so it
            // can be used again on the retry.
            assertEquals("Appointment #2 status", AppointmentStateEnum.CREATED.getKey(), gapptRE2a.getGapptState().getKey());

            endHibernate();

            startHibernateWithUser(getUserContext());

            String[] taskIds = new String[] { "RejectDuplicateTransaction", "RejectAppointmentAlreadyUsed", "PlaceContainerOnTruck" };

            endHibernate();
            startHibernateWithUser(getUserContext());

            // Now grant permission for the flag, unit 2 should post
            UnitFinder uf1 = (UnitFinder)Roastery.getBean("unitFinder");
            Unit unit1 = uf1.findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(ctrIds[1]));
            assertNotNull("No unit for " + ctrIds[1], unit1);

            // Granting permission for the same flag lifts the block on the second unit, so the
            // retried message can receive it.
            _sm.applyPermission(stopReceiveId, unit1, null, null, null);

            endHibernate();

            // Now process the same truck for the container that did not previously post and verify it at least says OK
            Element eProcessTruckReprocess = processTruck(getMessageXml(testKey, "process-truck@ingate"), TruckVisitStatusEnum.OK);

        } finally {
            // Cleanup covers both containers and both appointment numbers, including the unit the
            // submission produced.
            clearTransactionsAndUnits(testKey, ctrIds);
            clearAppointments(gapptNbrs);
            clearTVAppointment(tvapptNbr, tan);
        }
    }


    /**
     * Verify that a container does get the correct eqtyp applied when receiving by gate
     * based on an ERO Item with the same eqsz
     *
     */
    public void testIngateRMUnknownCtrByAppointmentOrderNbrOnly() throws BizViolation {
        Long testKey = getTestKey(6);
        String testId = String.valueOf(testKey);
        // The single container id must be unknown when the test starts, so the gate has to create
        // the container itself.
        String[] ctrIds = getCtrIds(testKey, 1);
        Date now = new Date();
        String eqTypeId = "2200";
        String driverId = getDriverId(testKey);
        Long tvapptNbr = testKey;
        String tan = TVAPPT_REF_PREFIX + testKey;
        Long[] gapptNbrs = new Long[1];

        for (int i = 0; i < gapptNbrs.length; i++) {
            gapptNbrs[i] = testKey * 100 + i + 1;
        }

        clearTransactionsAndUnits(testKey, ctrIds);
        clearAppointments(gapptNbrs);
        clearTVAppointment(tvapptNbr, tan);
        // Containers are cleared as well, so ctrIds[0] does not exist before the ingate. The
        // finally block clears it again.
        clearContainers(ctrIds);

        try {

            startHibernateWithUser(getUserContext());

            // The type is looked up, not created, so the test depends on type 2200 already
            // existing.
            EquipType type2200 = EquipType.findEquipType("2200");

            // Create an order with an item for the 2200
            EquipmentReceiveOrder ero = createERO(testKey);
            EquipmentOrderItem eqoi20 = EquipmentOrderItem.findOrCreateOrderItem(ero, 10000L, type2200);

            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            TruckDriver driver = TruckDriver.findOrCreate(getDriverName(testKey), null, driverId, null, null, null);
            Truck truck = Truck.findOrCreate(getTruckLicenseNbr(testKey), getTruckId(testKey), trkc, getTruckTagId(testKey), false);

            // The appointment gives only the order item and no container number. The container's
            // type can then only come from that item.
            GateAppointment gapptRM1 = createAppointment(gapptNbrs[0], GAPPT_RULE_ID, TruckerFriendlyTranSubTypeEnum.DOM, null,
                    eqoi20, _gate, now, "QAPOS#ASC01;QAXAREA#ASC01");

            TruckVisitAppointment tvappt = createTVAppointment(testKey, TVAPPT_RULE_ID, tan, _gate, now, driverId, null, trkc);
            associateAppointments(tvappt, new GateAppointment[] { gapptRM1 } );
            Long tvapptGkey = tvappt.getTvapptGkey();
            endHibernate();

            startHibernateWithUser(getUserContext());
            tvappt = TruckVisitAppointment.hydrate(tvapptGkey);
            assertEquals("Associated Appointments", 1, tvappt.getActiveAppointments().size());
            endHibernate();

            // Call with one container. Should be OK. This is a truck without a pre-advised container
            Element eProcessTruck1 = processTruck(getMessageXml(testKey, "process-truck@ingate"), TruckVisitStatusEnum.OK);
            // The visit gkey is read from the response even though only the container is checked
            // below.
            Long tvGkey = getTvKey(getTruckVisitElement(eProcessTruck1));

            Element eTruckVisit = getTruckVisitElement(eProcessTruck1);

            startHibernateWithUser(getUserContext());

            Container ctr = Container.findContainer(ctrIds[0]);
            // The container that the ingate created must carry the 2200 type taken from the order
            // item.
            assertEquals("Equip Type", "2200", ctr.getEqEquipType().getEqtypId());

            endHibernate();

        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
            clearAppointments(gapptNbrs);
            clearTVAppointment(tvapptNbr, tan);
            clearContainers(ctrIds);
        }
    }


    /**
     * The list order follows the add calls, from pre-advice through outgate.
     */
    @Override
    protected List<String> getExpectedStageIds() {
        List<String> expectedStageIds = new ArrayList<String>();
        expectedStageIds.add(PREADV_VSL);
        expectedStageIds.add(APPOINMTMENTS);
        expectedStageIds.add(INGATE);
        expectedStageIds.add(YARD);
        expectedStageIds.add(OUTGATE);
        return expectedStageIds;
    }

    /**
     * Creates a SimpleSavedQuery in the system based on a test predicate
     * and logged in User.
     * @param inQueryName
     * @param inTestPredicate
     * @return SimpleSavedQuery
     */
    private SimpleSavedQuery createSimpleSavedQuery(String inQueryName, ValueHolder inTestPredicate) {
        // The predicate is wrapped in a SavedPredicate. The query is set to run against
        // GateAppointment and is owned by the user of the current thread's context. The method
        // builds the query and makes no save call itself.
        SavedPredicate pred = new SavedPredicate(inTestPredicate);
        SimpleSavedQuery savedQuery = new SimpleSavedQuery();
        savedQuery.setName(inQueryName);
        savedQuery.setQueryPredicate(pred);
        savedQuery.setQueryEntityName("GateAppointment");

        BaseUser user = BaseUser.findBaseUser(ContextHelper.getThreadUserContext().getUserId());
        savedQuery.setQueryBuserGkey(user);
        return savedQuery;
    }

    /**
     * Builds the MV2 gate with its default stages from GATE_CONFIG, attaches the appointment rule
     * set, makes the exchange area and adds the lane. createFilters runs first but does nothing.
     */
    @Override
    public void createGate() {
        createFilters();

        RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        _gate = rtm.findOrCreateGateWithDefaultStages(GATE_ID, GATE_CONFIG);

        // Assign a Rule Set to the gate
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
        // The rule set is looked up, not created, so this depends on the set that
        // createAppointmentTimeSlots makes under RULE_SET_ID.
        _gate.setFieldValue(RoadField.GATE_APPT_RULE_SET, ruleSet);

        // Make the Exchange Area used by the appointments
        ExchangeArea.findOrCreate("ASC01");

        createLanes();
    }

    /**
     * Create lanes for different types of trucks.
     */
    private void createLanes() {
        // One inbound lane, IN.01, which requires an appointment for any truck using it.
        RoadTestDataManager rtm = RoadTestDataManager.getInstance();

        // Appointment-Gated Truck Types
        GateLane in01 = rtm.findOrCreateGateLane(_gate, "IN.01", GateLaneClassEnum.IN);
        in01.setGatelnNeedsAppointment(true);
    }

    // No filters are created for this gate
    private void createFilters() {
    }

    /**
     * Create required appointment time slots for ingate transactions.
     */
    @Override
    protected void createAppointmentTimeSlots() {

        // today is midnight at the start of the current date. weekAhead is today plus 7 *
        // 86,400,000 = 604,800,000 ms, which still fits in an int.
        Date now = new Date();
        Date today = DateUtils.truncate(now, Calendar.DATE);
        Date yesterday = new Date(today.getTime() - (1000 * 60 * 60 * 24));
        Date weekAhead = new Date(today.getTime() + (7 * 1000 * 60 * 60 * 24));

        // new Date(0) is the epoch, so each rule is in effect from the epoch up to a week after
        // today.
        Date ruleStartTime = new Date(0);
        Date ruleEndTime = weekAhead;

        // Both rules below go into this one set, the same set that createGate later attaches to
        // the gate.
        AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID,
                "Rule set for " + GATE_ID);

        createAppointmentQuotaRule(quotaRuleSet, ruleStartTime, ruleEndTime, today);
        createTVAppointmentQuotaRule(quotaRuleSet, ruleStartTime, ruleEndTime, today);
    }

    /**
     * Creates the container-appointment rule: 7-day start slack, 24-hour slots, window opening 336
     * hours (14 * 24) ahead and closing at -24 hours. It then prepares hourly slots for the five
     * container transaction types.
     */
    private void createAppointmentQuotaRule(AppointmentQuotaRuleSet inRuleSet,
                                            Date inRuleStartTime,
                                            Date inRuleEndTime,
                                            Date inToday) {

        long tolerance = ONE_WEEK_MINS;   // minutes: 7 days
        long slotDuration = ONE_DAY_MINS;  // minutes: 24 hours
        long windowCloses = -24L; // hours
        long windowOpens = 336L; // hours: 14 days

        // GateAppointment rule (for truck appointments in general)
        AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(inRuleSet, GAPPT_RULE_ID,
                getClass().getSimpleName(), inRuleStartTime, inRuleEndTime, tolerance, slotDuration, windowCloses,
                windowOpens, AppointmentTypeEnum.CTR_APPT);

        // Setting the values again after findOrCreate means the rule carries them whether it was
        // just built or already found.
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, inRuleStartTime);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, inRuleEndTime);
        rule.setFieldValue(RoadApptsField.ARULE_START_SLACK_TIME_MIN, tolerance);
        rule.setFieldValue(RoadApptsField.ARULE_SLOT_DURATION_MIN, slotDuration);
        rule.setFieldValue(RoadApptsField.ARULE_APPT_WINDOW_CLOSE_HOUR, windowCloses);
        rule.setFieldValue(RoadApptsField.ARULE_APPT_WINDOW_OPEN_HOUR, windowOpens);

        // Set the quotas very high
        rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, NO_QUOTA_LIMIT);
        // Every container quota is set to NO_QUOTA_LIMIT so quotas do not limit the test
        // appointments.
        rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, NO_QUOTA_LIMIT);
        rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, NO_QUOTA_LIMIT);
        rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, NO_QUOTA_LIMIT);
        rule.setFieldValue(RoadApptsField.ARULE_THROUGH_CONTAINER_QUOTA, NO_QUOTA_LIMIT);

        // One slot is prepared per hour for each of these five types, so the slot count is five
        // times the number of hours.
        GeneralTransactionTypeEnum[] tranTypes = new GeneralTransactionTypeEnum[] {
                GeneralTransactionTypeEnum.RM,
                GeneralTransactionTypeEnum.RF,
                GeneralTransactionTypeEnum.DM,
                GeneralTransactionTypeEnum.DF,
                GeneralTransactionTypeEnum.TC
        };

        // Hours -24 up to 48 give 72 one-hour periods from midnight yesterday to midnight the day
        // after tomorrow. With five types, that is 360 slots.
        clearSlots(rule, inToday, -24, 48, tranTypes);
    }

    /**
     * Same pattern for the truck-visit rule: 15-minute slack, 60-minute slots, window closing at
     * -1 hour and opening one week ahead. The rule is resolved from a CTR-style appointment rule
     * of type TRUCK_VISIT_APPT.
     */
    private void createTVAppointmentQuotaRule(AppointmentQuotaRuleSet inRuleSet,
                                              Date inRuleStartTime,
                                              Date inRuleEndTime,
                                              Date inToday) {

        long tolerance = 15L;   // minutes: 15 minutes
        long slotDuration = 60L;  // minutes: 60 minutes
        long windowCloses = -1L; // hours
        long windowOpens = ONE_WEEK_HRS; // hours: 7 days

        // Truck visit appointment rule
        TruckVisitAppointmentQuotaRule tvrule = TruckVisitAppointmentQuotaRule.resolveTvaQuotoRuleFromApptQuotaRule(AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(inRuleSet, TVAPPT_RULE_ID,
                RWGGateSaTestSuite.class.getSimpleName(), inRuleStartTime, inRuleEndTime, tolerance, slotDuration, windowCloses,
                windowOpens, AppointmentTypeEnum.TRUCK_VISIT_APPT));

        // Allow 100 truck visits
        tvrule.setFieldValue(RoadApptsField.TVARULE_QUOTA, 100);

        // The effect dates, slack, slot length and window hours are set again so the truck-visit
        // rule carries these values even if it was found rather than created.
        tvrule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, inRuleStartTime);
        tvrule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, inRuleEndTime);
        tvrule.setFieldValue(RoadApptsField.ARULE_START_SLACK_TIME_MIN, tolerance);
        tvrule.setFieldValue(RoadApptsField.ARULE_SLOT_DURATION_MIN, slotDuration);
        tvrule.setFieldValue(RoadApptsField.ARULE_APPT_WINDOW_CLOSE_HOUR, windowCloses);
        tvrule.setFieldValue(RoadApptsField.ARULE_APPT_WINDOW_OPEN_HOUR, windowOpens);

        // Set the quotas very high
        tvrule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, NO_QUOTA_LIMIT);
        tvrule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, NO_QUOTA_LIMIT);
        tvrule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, NO_QUOTA_LIMIT);
        tvrule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, NO_QUOTA_LIMIT);
        tvrule.setFieldValue(RoadApptsField.ARULE_THROUGH_CONTAINER_QUOTA, NO_QUOTA_LIMIT);

        // The truck-visit rule gets 72 hourly slots of type TV only.
        clearSlots(tvrule, inToday, -24, 48, new GeneralTransactionTypeEnum[] { GeneralTransactionTypeEnum.TV });
    }

    /**
     * Despite its name, this walks each hour from inHoursBefore to inHoursAfter - 1 and prepares
     * one slot per transaction type. A slot is created where none exists, and an existing one is
     * emptied.
     */
    private void clearSlots(AppointmentQuotaRule inRule, Date inTime, int inHoursBefore, int inHoursAfter,
                            GeneralTransactionTypeEnum[] inTranTypes) {

        // Create slots for the following times
        for (long i = inHoursBefore; i < inHoursAfter; i += 1) {
            // i is a long, so the product is computed in long arithmetic. For i = -24 the offset
            // is -86,400,000 ms, exactly one day before inTime.
            long offset = i * 60 * 60 * 1000;
            Date slotStart = new Date(inTime.getTime() + offset);
            // Each slot spans exactly one hour from its start.
            Date slotEnd = new Date(inTime.getTime() + offset + (1 * 60 * 60 * 1000));

            // Generate each type of transaction
            for (GeneralTransactionTypeEnum tranType : inTranTypes) {
                prepareSlot(inRule, slotStart, slotEnd, tranType);
            }
        }
    }
    
    /**
     * Looks up the slot by rule gkey, start, end and transaction type. An existing slot has its
     * appointments removed; a missing one is created and has its start and end dates set.
     */
    private void prepareSlot(AppointmentQuotaRule inRule, Date inSlotStart, Date inSlotEnd, GeneralTransactionTypeEnum inTranType) {
        AppointmentTimeSlot slot = AppointmentTimeSlot.findAppointmentTimeSlot(inRule.getAruleGkey(),
                inSlotStart, inSlotEnd, inTranType);
        
        if (slot != null) {
            // Deleting the appointments already in a reused slot keeps appointments from earlier
            // runs in the slot.
            clearAppointmentsInSlot(slot);
        } else {
            slot = AppointmentTimeSlot.createAppointmentTimeSlot(inRule, inSlotStart, inTranType, inSlotEnd);
            slot.setFieldValue(RoadApptsField.ATSLOT_START_DATE, inSlotStart);
            // The start and end dates are set explicitly after creation, so the stored fields
            // match the values used in the lookup above.
            slot.setFieldValue(RoadApptsField.ATSLOT_END_DATE, inSlotEnd);
        }
    }

    private static void clearAppointmentsInSlot(AppointmentTimeSlot inSlot) {
        Map<MetafieldId, Object> timeSlotHolder = new HashMap<MetafieldId, Object>();
        // The search map keys the slot field to the slot's gkey, so the finder returns only
        // appointments in this slot.
        timeSlotHolder.put(RoadApptsField.GAPPT_TIME_SLOT, inSlot.getAtslotGkey());

        AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
        List<GateAppointment> appts = af.findGateAppointmentsByFields(timeSlotHolder, null, null);
        for (GateAppointment appt : appts) {
            Roastery.getHibernateApi().delete(appt);
        }

        // Flushing sends the deletes to the database within the current session, before later
        // steps run in that session.
        Roastery.getHibernateApi().flush();
    }

    @Override
    protected String getApiMessagesFilename() {
        // The MV2 message file that this gate's tests use.
        return API_MESSAGES;
    }

    @Override
    protected String getPrefix() {
        // Returns PREFIX for the base test case.
        return PREFIX;
    }

    private static final Logger LOGGER = Logger.getLogger(MV2GateSaTestSuite.class);

    /**
     * The services manager bean is fetched when each test instance is built. The hold test uses it
     * to apply and lift the flag.
     */
    protected ServicesManager _sm = (ServicesManager)Roastery.getBean("servicesManager");

}
