package com.talbero.road.webservice;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.ScanSet;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import java.util.List;
import org.jdom.Element;

/**
 * Gate webservice tests. Each test takes its messages and ids from getTestKey(n), and clears data
 * under that key both before it starts and in finally. A rerun after a failed run therefore starts
 * from the same state.
 */
public class AGWGateSaTestSuite extends BaseGateWebservice2TestCase {

    /**
     * Out lane used by the loop detector test. That test always sets its loop detector flag back
     * to true in finally, so later tests see a lane with a loop detector.
     */
    private GateLane _outLane1;

    /**
     * Sends nine record-scan messages to one ScanSet. Each step checks that the values set by
     * earlier messages are kept while one more field gets filled in, ending with the chassis
     * profile id.
     */
    public void testChassisProfileRecordScan() throws BizViolation {
        final Long testKey = getTestKey(57);
        final String testId = String.valueOf(testKey);
        final String[] ctrIds = getCtrIds(testKey, 1);

        final String chassisProfileId = "2200";

        // Removes transactions, units and chassis profiles left by an earlier run, so the profile
        // lookup at the end can only match the profile created below.
        clearTransactionsAndUnits(testKey, ctrIds);
        startHibernateWithUser(getUserContext());
        clearChassisProfiles();
        endHibernate();

        try {
            startHibernateWithUser(getUserContext());
            // Define a new chassis profile.
            ChassisProfile.findOrCreate("40", 2, null, null, null, null);
            endHibernate();

            // RecordChassisProfileScan#1
            recordScan(getMessageXml(testKey, "record-scan-chpro#1"));

            startHibernateWithUser(getUserContext());

            // The ScanSet is keyed by the test key, so every recordScan call below must update
            // this same row.
            ScanSet scans = ScanSet.findById(testKey);
            assertNotNull("Missing scanSet " + testKey, scans);
            assertEquals("scanned length", 12.2, scans.getScanChassisLengthOverall());
            endHibernate();

            // RecordChassisProfileScan#2
            recordScan(getMessageXml(testKey, "record-scan-chpro#2"));

            startHibernateWithUser(getUserContext());
            // The entity was loaded in an earlier session. Without a refresh the assertions would
            // check the values loaded before the latest recordScan call.
            Roastery.getHibernateApi().refresh(scans);

            assertEquals("scanned length", 12.2, scans.getScanChassisLengthOverall());
            assertEquals("chassis count", Integer.valueOf(5), scans.getScanChassisCount());
            endHibernate();

            // RecordChassisProfileScan#3
            recordScan(getMessageXml(testKey, "record-scan-chpro#3"));

            startHibernateWithUser(getUserContext());
            Roastery.getHibernateApi().refresh(scans);

            assertEquals("scanned length", 12.2, scans.getScanChassisLengthOverall());
            assertEquals("chassis count", Integer.valueOf(5), scans.getScanChassisCount());
            // The total must equal the sum of the per-chassis TEU checked in later steps: 2 + 1 +
            // 2 + 3 + 2 = 10 over the 5 chassis counted.
            assertEquals("total TEU", Integer.valueOf(10), scans.getScanChassisTotalTeu());
            endHibernate();

            // RecordChassisProfileScan#4
            recordScan(getMessageXml(testKey, "record-scan-chpro#4"));

            startHibernateWithUser(getUserContext());
            Roastery.getHibernateApi().refresh(scans);

            assertEquals("scanned length", 12.2, scans.getScanChassisLengthOverall());
            assertEquals("chassis count", Integer.valueOf(5), scans.getScanChassisCount());
            assertEquals("total TEU", Integer.valueOf(10), scans.getScanChassisTotalTeu());
            assertEquals("chassis 1 TEU", Integer.valueOf(2), scans.getScanChassis1Teu());
            endHibernate();

            // RecordChassisProfileScan#5
            recordScan(getMessageXml(testKey, "record-scan-chpro#5"));

            startHibernateWithUser(getUserContext());
            Roastery.getHibernateApi().refresh(scans);

            assertEquals("scanned length", 12.2, scans.getScanChassisLengthOverall());
            assertEquals("chassis count", Integer.valueOf(5), scans.getScanChassisCount());
            assertEquals("total TEU", Integer.valueOf(10), scans.getScanChassisTotalTeu());
            assertEquals("chassis 1 TEU", Integer.valueOf(2), scans.getScanChassis1Teu());
            assertEquals("chassis 2 TEU", Integer.valueOf(1), scans.getScanChassis2Teu());
            endHibernate();

            // RecordChassisProfileScan#6
            recordScan(getMessageXml(testKey, "record-scan-chpro#6"));

            startHibernateWithUser(getUserContext());
            Roastery.getHibernateApi().refresh(scans);

            assertEquals("scanned length", 12.2, scans.getScanChassisLengthOverall());
            assertEquals("chassis count", Integer.valueOf(5), scans.getScanChassisCount());
            assertEquals("total TEU", Integer.valueOf(10), scans.getScanChassisTotalTeu());
            assertEquals("chassis 1 TEU", Integer.valueOf(2), scans.getScanChassis1Teu());
            assertEquals("chassis 2 TEU", Integer.valueOf(1), scans.getScanChassis2Teu());
            assertEquals("chassis 3 TEU", Integer.valueOf(2), scans.getScanChassis3Teu());
            endHibernate();

            // RecordChassisProfileScan#7
            recordScan(getMessageXml(testKey, "record-scan-chpro#7"));

            startHibernateWithUser(getUserContext());
            Roastery.getHibernateApi().refresh(scans);

            assertEquals("scanned length", 12.2, scans.getScanChassisLengthOverall());
            assertEquals("chassis count", Integer.valueOf(5), scans.getScanChassisCount());
            assertEquals("total TEU", Integer.valueOf(10), scans.getScanChassisTotalTeu());
            assertEquals("chassis 1 TEU", Integer.valueOf(2), scans.getScanChassis1Teu());
            assertEquals("chassis 2 TEU", Integer.valueOf(1), scans.getScanChassis2Teu());
            assertEquals("chassis 3 TEU", Integer.valueOf(2), scans.getScanChassis3Teu());
            assertEquals("chassis 4 TEU", Integer.valueOf(3), scans.getScanChassis4Teu());
            endHibernate();

            // RecordChassisProfileScan#8
            recordScan(getMessageXml(testKey, "record-scan-chpro#8"));

            startHibernateWithUser(getUserContext());
            Roastery.getHibernateApi().refresh(scans);

            assertEquals("scanned length", 12.2, scans.getScanChassisLengthOverall());
            assertEquals("chassis count", Integer.valueOf(5), scans.getScanChassisCount());
            assertEquals("total TEU", Integer.valueOf(10), scans.getScanChassisTotalTeu());
            assertEquals("chassis 1 TEU", Integer.valueOf(2), scans.getScanChassis1Teu());
            assertEquals("chassis 2 TEU", Integer.valueOf(1), scans.getScanChassis2Teu());
            assertEquals("chassis 3 TEU", Integer.valueOf(2), scans.getScanChassis3Teu());
            assertEquals("chassis 4 TEU", Integer.valueOf(3), scans.getScanChassis4Teu());
            // All five per-chassis values are now set, and they add up to the total TEU of 10
            // asserted above.
            assertEquals("chassis 5 TEU", Integer.valueOf(2), scans.getScanChassis5Teu());
            endHibernate();

            // RecordChassisProfileScan#9
            recordScan(getMessageXml(testKey, "record-scan-chpro#9"));

            startHibernateWithUser(getUserContext());
            Roastery.getHibernateApi().refresh(scans);

            assertEquals("scanned length", 12.2, scans.getScanChassisLengthOverall());
            assertEquals("chassis count", Integer.valueOf(5), scans.getScanChassisCount());
            assertEquals("total TEU", Integer.valueOf(10), scans.getScanChassisTotalTeu());
            assertEquals("chassis 1 TEU", Integer.valueOf(2), scans.getScanChassis1Teu());
            assertEquals("chassis 2 TEU", Integer.valueOf(1), scans.getScanChassis2Teu());
            assertEquals("chassis 3 TEU", Integer.valueOf(2), scans.getScanChassis3Teu());
            assertEquals("chassis 4 TEU", Integer.valueOf(3), scans.getScanChassis4Teu());
            assertEquals("chassis 5 TEU", Integer.valueOf(2), scans.getScanChassis5Teu());
            assertEquals("chassis profile id", "40", scans.getScanChassisProfileId());
            endHibernate();

        } finally {
            // Runs even when an assertion fails, so the chassis profile created above never leaks
            // into other tests.
            clearTransactionsAndUnits(testKey, ctrIds);
            startHibernateWithUser(getUserContext());
            clearChassisProfiles();
            endHibernate();
        }
    }

    /**
     * No chassis profile is created here, so creating the truck visit must be rejected with
     * GATE__CHASSIS_PROFILE_UNKNOWN.
     */
    public void testNonExistentChassisProfile() throws BizViolation {

        final Long testKey = getTestKey(58);
        final String testId = String.valueOf(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        endHibernate();

        // The first message for this key must be the create-truck-visit request. An empty list
        // makes get(0) throw.
        List<Element> msgs = getMessages(testId);

        // CreateTruckVisit
        String createTruckVisit = msgs.get(0).getText();

        invokeBasicWS(getUserContext(), _scopeIds, createTruckVisit, false, RoadPropertyKeys.GATE__CHASSIS_PROFILE_UNKNOWN);
    }

    /**
     * Queries visit details with each status filter while the visit is in progress, then complete,
     * then canceled. The expectations amount to this rule: a query succeeds only when its status
     * is at or after the visit's status in the order IN PROGRESS, COMPLETE, CANCELED. Otherwise it
     * fails with GATE__NO_ACTIVE_TRUCK_VISIT_FOR_KEY.
     */
    public void testRequestVisitDetails() throws BizViolation {
        final Long testKey = getTestKey(60);

        startHibernateWithUser(getUserContext());
        // Cancels visits left under this key, so the queries below find only the visit created in
        // this run.
        cancelTruckVisits(testKey);
        endHibernate();

        try {
            // Create Truck Visit
            Long tvGkey = createTruckVisit(testKey);

            // Status IN PROGRESS
            requestVisitDetails(getMessageXml(testKey, "request-visit-details:inprogress"), null, null);
            // Status COMPLETE
            requestVisitDetails(getMessageXml(testKey, "request-visit-details:complete"), null, null);
            // Status CANCELED
            requestVisitDetails(getMessageXml(testKey, "request-visit-details:canceled"), null, null);

            // Set truck visit status to COMPLETE

            startHibernateWithUser(getUserContext());

            // The status is set directly on the entity rather than through a gate message. It
            // takes effect when the session ends, before the next queries run.
            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
            tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.COMPLETE);
            endHibernate();

            // Status IN PROGRESS with truck visit COMPLETE
            requestVisitDetails(getMessageXml(testKey, "request-visit-details:inprogress"), MessageLevel.SEVERE, new PropertyKey[] {RoadPropertyKeys.GATE__NO_ACTIVE_TRUCK_VISIT_FOR_KEY});

            // Status COMPLETE with truck visit COMPLETE
            requestVisitDetails(getMessageXml(testKey, "request-visit-details:complete"), null, null);

            // Status CANCELED with truck visit COMPLETE
            requestVisitDetails(getMessageXml(testKey, "request-visit-details:canceled"), null, null);

            startHibernateWithUser(getUserContext());

            TruckVisitDetails tvdtls_cancel = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
            tvdtls_cancel.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);
            endHibernate();

            // Status IN PROGRESS with truck visit CANCEL
            requestVisitDetails(getMessageXml(testKey, "request-visit-details:inprogress"), MessageLevel.SEVERE, new PropertyKey[] {RoadPropertyKeys.GATE__NO_ACTIVE_TRUCK_VISIT_FOR_KEY});

            // Status COMPLETE with truck visit CANCEL
            requestVisitDetails(getMessageXml(testKey, "request-visit-details:complete"), MessageLevel.SEVERE, new PropertyKey[] {RoadPropertyKeys.GATE__NO_ACTIVE_TRUCK_VISIT_FOR_KEY});

            // Status CANCELED with truck visit CANCEL
            requestVisitDetails(getMessageXml(testKey, "request-visit-details:canceled"), null, null);

        } finally {
            startHibernateWithUser(getUserContext());
            cancelTruckVisits(testKey);
            endHibernate();
        }
    }

    /**
     * When the out lane has a loop detector, a truck rejected at confirmation stays in the lane with
     * {@link LaneTruckStatusEnum#CHECKS_FAILED}; without a loop detector the lane is cleared to
     * {@link LaneTruckStatusEnum#EMPTY}.
     */
    public void testTruckStaysInLaneWhileTroubleAndOnlyWhenLaneHasALoopDetector() throws BizViolation {
        final Long testKey = getTestKey(61);
        final String testId = String.valueOf(testKey);
        final String[] ctrIds = { getCtrId(testKey, 1) };

        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        clearActiveUnits(ctrIds);
        endHibernate();

        try {

            startHibernateWithUser(getUserContext());

            // Seeds an empty receive order with one 22P1 item and a recent inspection for the
            // single container. This happens before any gate message is sent, because the messages
            // below refer to that container.
            LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");
            EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(
                    "AGW-" + testId, msk, FreightKindEnum.MTY);

            EquipType type22P1 = EquipType.findOrCreateEquipType("22P1");
            EquipmentOrderItem.findOrCreateOrderItem(ero, 1000L, type22P1);

            RoadInspection inspection1 = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
            inspection1.setFieldValue(RoadField.INSP_EQTYP_ID, "22P1");
            inspection1.setFieldValue(RoadField.INSP_NOTES, "QAPOS#615.1;QAXAREA#L24;");
            inspection1.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 2);

            endHibernate();

            List<Element> msgs = getMessages(testId);

            // CreateTruckVisit

            String createTruckVisit = msgs.get(0).getText();

            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);
            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
            assertNotNull("No truck visit found with key " + tvGkey, tvdtls);

            endHibernate();

            // Submit@Pregate

            // writes the transaction first then invoked later on...
            Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction@pregate"));

            // StageDone@Pregate

            String stageDone = getMessageXml(testKey, "stage-done@pregate");

            Element eResponse1 = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);
            assertEquals("gate-response", eResponse1.getName());
            Element eStageDoneResponse = eResponse1.getChild("stage-done-response");
            assertNotNull("<stage-done-response>", eStageDoneResponse);
            Element eTruckVisit1 = eStageDoneResponse.getChild("truck-visit");
            assertNotNull("<truck-visit>", eTruckVisit1);
            assertAttributeEquals(eTruckVisit1, "status", "OK");

            // Submit@Inspection

            String submitTransactionAtInspection = getMessageXml(testKey, "submit-transaction@inspection");

            // Passing the gkey from pregate makes the inspection stage update the same transaction
            // instead of adding another one.
            submitTransaction(submitTransactionAtInspection, tranGkey);

            // StageDone@Inspection

            String stageDone1 = getMessageXml(testKey, "stage-done@inspection");

            Element eResponse2 = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone1);
            assertEquals("gate-response", eResponse2.getName());
            Element eStageDoneResponse1 = eResponse2.getChild("stage-done-response");
            assertNotNull("<stage-done-response>", eStageDoneResponse1);
            Element eTruckVisit2 = eStageDoneResponse1.getChild("truck-visit");
            assertNotNull("<truck-visit>", eTruckVisit2);
            assertAttributeEquals(eTruckVisit2, "status", "OK");

            // Verify, after the Stage Done that the transaction has yard.
            startHibernateWithUser(getUserContext());
            // These checks fix the stage order pregate, inspection, yard, outgate. The
            // confirmation message below is rejected because the transaction is expected at
            // outgate.
            TruckTransaction tran = TruckTransaction.loadByGkey(tranGkey);
            assertEquals("transaction next stage", "yard", tran.getTranNextStageId());
            endHibernate();

            // Submit@Yard
            submitYardStage(tranGkey, "1");

            // Verify, after the yard stage that the transaction has outgate.
            startHibernateWithUser(getUserContext());
            TruckTransaction tran1 = TruckTransaction.loadByGkey(tranGkey);
            assertEquals("transaction next stage", "outgate", tran1.getTranNextStageId());
            endHibernate();

            // Force the outlane to have a loop detector
            startHibernateWithUser(getUserContext());
            // _outLane1 is held across sessions, so it is refreshed first. Otherwise the flag
            // would be set on stale state.
            HibernateApi.getInstance().refresh(_outLane1);
            _outLane1.setLaneHasLoopDetector(true);
            endHibernate();

            // Process the truck at confirmation, where it is not expected.
            String processTruck = getMessageXml(testKey, "process-truck@confirmation");
            // The rejection itself is expected. The test is about what happens to the lane
            // afterwards.
            Element eResponse3 = invokeBasicWS(getUserContext(), _scopeIds, processTruck, MessageLevel.SEVERE, new PropertyKey[]{RoadPropertyKeys.GATE__TRUCK_NOT_EXPECTED_AT_STAGE});
            assertEquals("gate-response", eResponse3.getName());
            Element eProcessTruckResponse = eResponse3.getChild("process-truck-response");
            assertNotNull("<process-truck-response>", eProcessTruckResponse);

            // The loop detector is on, so the lane does not get cleared.
            startHibernateWithUser(getUserContext());
            HibernateApi.getInstance().refresh(_outLane1);
            assertNotNull("Truck visit should be in the lane", _outLane1.getLaneCarrierVisit());
            // Maps the lane's carrier visit back to a truck visit to confirm it is the visit
            // created in this test, not some other truck.
            assertEquals("Truck visit should be in the lane", tvGkey, TruckVisitDetails.resolveFromCv(_outLane1.getLaneCarrierVisit()).getCvdGkey());
            assertEquals("Lane status should be ", LaneTruckStatusEnum.CHECKS_FAILED, _outLane1.getLaneTruckStatus());
            endHibernate();

            startHibernateWithUser(getUserContext());
            HibernateApi.getInstance().refresh(_outLane1);
            _outLane1.setLaneHasLoopDetector(false);
            endHibernate();

            // Sends the same confirmation message again with the detector off. The same rejection
            // is expected, but now the lane must be cleared. This step relies on the truck still
            // being in the lane from the step before.
            eResponse3 = invokeBasicWS(getUserContext(), _scopeIds, processTruck, MessageLevel.SEVERE, new PropertyKey[]{RoadPropertyKeys.GATE__TRUCK_NOT_EXPECTED_AT_STAGE});
            assertEquals("gate-response", eResponse3.getName());
            eProcessTruckResponse = eResponse3.getChild("process-truck-response");
            assertNotNull("<process-truck-response>", eProcessTruckResponse);

            // The loop detector is off, so the lane get cleared.
            startHibernateWithUser(getUserContext());
            HibernateApi.getInstance().refresh(_outLane1);
            assertNull("Truck visit should not be in the lane", _outLane1.getLaneCarrierVisit());

            assertEquals("Lane status should be ", LaneTruckStatusEnum.EMPTY, _outLane1.getLaneTruckStatus());
            endHibernate();


        } finally {
            startHibernateWithUser(getUserContext());
            clearExistingTruckVisit(testKey);
            clearExistingTransactions(testKey);
            clearActiveUnits(ctrIds);
            // Runs even if an assertion failed, so the lane is always left with a loop detector.
            HibernateApi.getInstance().refresh(_outLane1);
            _outLane1.setLaneHasLoopDetector(true);
            endHibernate();
        }
    }


    /**
     * Once the truck visit is closed, both submitting a transaction and submitting a stage done
     * are rejected with {@link RoadPropertyKeys#GATE__TV_STATUS_ALREADY}.
     */
    public void testContinueWithInactiveTruckVisit() throws BizViolation {
        final Long testKey = getTestKey(63);
        final String testId = String.valueOf(testKey);
        final String[] ctrIds = {getCtrId(testKey, 1)};

        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        clearActiveUnits(ctrIds);
        endHibernate();

        try {

            startHibernateWithUser(getUserContext());

            LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");
            EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(
                    "AGW-" + testId, msk, FreightKindEnum.MTY);

            EquipType type22P1 = EquipType.findOrCreateEquipType("22P1");
            EquipmentOrderItem.findOrCreateOrderItem(ero, 1000L, type22P1);

            RoadInspection inspection1 = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
            inspection1.setFieldValue(RoadField.INSP_EQTYP_ID, "22P1");
            inspection1.setFieldValue(RoadField.INSP_NOTES, "QAPOS#615.1;QAXAREA#L24;");
            inspection1.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 2);

            endHibernate();

            List<Element> msgs = getMessages(testId);

            // CreateTruckVisit

            String createTruckVisit = msgs.get(0).getText();

            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);
            startHibernateWithUser(getUserContext());
            // Closing the visit here is what makes both submissions below fail with
            // GATE__TV_STATUS_ALREADY.
            TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
            assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
            // Forces the tv to be inactive;
            tvdtls.close();

            endHibernate();

            // Submitting a transaction to the closed truck visit must fail.
            PropertyKey msgKey = null;
            // The assertion sits in finally so it runs even when no violation is thrown. A null
            // key there means the submission was accepted.
            try {
                startHibernateWithUser(getUserContext());

                CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(_gate, false, true);
                CachedGateStage stage = config.getStage("pregate", true);

                RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");

                FieldChanges tranChanges = new FieldChanges();
                FieldChanges nonTranChanges = new FieldChanges();

                tranChanges.setFieldChange(RoadField.TRAN_CTR_NBR, "AGWU663.1");

                // Uses the visit loaded in the earlier session, which was closed before that
                // session ended.
                roadMgr.submitTransaction(_gate, stage, tvdtls, Boolean.FALSE, tranChanges, nonTranChanges, new PrintRequestList(), (TruckActionsHolder) null, GateClientTypeEnum.CLERK, null);
            } catch (BizViolation bve) {
                msgKey = bve.getMessageKey();
            } finally {
                assertEquals("Expected Message", RoadPropertyKeys.GATE__TV_STATUS_ALREADY, msgKey);
                endHibernate();
            }

            PropertyKey msgKey1 = null;
            try {
                startHibernateWithUser(getUserContext());

                // Reloads the visit in this session, so the stage-done call sees the closed status
                // already written.
                TruckVisitDetails tvdtls1 = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);

                CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(_gate, false, true);
                RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");

                // Same rule as the submission above, applied to stage done at pregate for the
                // closed visit.
                roadMgr.submitStageDone(tvdtls1, _gate, "pregate", null, false, GateClientTypeEnum.CLERK, new PrintRequestList(), null);

            } catch (BizViolation bve) {
                msgKey1 = bve.getMessageKey();
            } finally {
                assertEquals("Expected Message", RoadPropertyKeys.GATE__TV_STATUS_ALREADY, msgKey1);
                endHibernate();
            }

        } finally {
            // Removes the closed visit, its transactions and units whatever the outcome, so the
            // same test key can be reused.
            startHibernateWithUser(getUserContext());
            clearExistingTruckVisit(testKey);
            clearExistingTransactions(testKey);
            clearActiveUnits(ctrIds);
            endHibernate();

        }

    }
}
