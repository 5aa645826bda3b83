package com.talbero.road.webservice;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.ArgoWebserviceLogEntry;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Group;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TruckActionEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestConstants;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.presentation.RoadDelegate;
import java.util.List;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.jdom.Element;

public class GateWebserviceSaTestSuite extends BaseGateWebservice2TestCase implements RoadTestConstants, IGateWebserviceTestHelper {

	public void testTruckTagIdRequired() {

		// Each test uses its own key for lanes, trucks and containers. Data for that key is
		// cleared before the run and again in finally, so a failed run does not leave state behind
		// for the next one.
		Long testKey = getTestKey(56);
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 0);
		clearTransactionsAndUnits(testKey, ctrIds);
		try {
			startHibernateWithUser(getUserContext());
			// The validation task is enabled only for this test and is excluded again in finally,
			// so it does not leak into other tests that share _gate.
			RoadTestUtils.includeTask(_gate, false, "ingate", "RejectTruckTagIdRequired (validation)", null, GateTaskTimingEnum.VALIDATION);
			endHibernate();
			// The call itself succeeds, but the returned truck visit must carry a SEVERE
			// TRUCK_TAG_ID_REQUIRED message.
			Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-truck-visit:no-tag"));

			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			assertHasMessage(eTruckVisit, RoadPropertyKeys.GATE__TRUCK_TAG_ID_REQUIRED, MessageLevel.SEVERE);

			// The visit from the rejected attempt is cleared first, so the tagged request starts
			// from the same state.
			clearTransactionsAndUnits(testKey, ctrIds);
			invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-truck-visit:with-tag"));
		}
		finally {
			clearTransactionsAndUnits(testKey, ctrIds);
			startHibernateWithUser(getUserContext());
			RoadTestUtils.excludeTask(_gate, false, "ingate", "RejectTruckTagIdRequired (validation)", GateTaskTimingEnum.VALIDATION);
			endHibernate();
		}
	}

	public void testUnknownTruckVariousIdentifiers() {

		Long testKey = getTestKey(57);
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 0);
		clearTransactionsAndUnits(testKey, ctrIds);
		try {
			startHibernateWithUser(getUserContext());
			RoadTestUtils.includeTask(_gate, false, "ingate", "RejectTruckUnknown (pre-stage)", null, GateTaskTimingEnum.PRE_STAGE);
			RoadTestUtils.includeTask(_gate, false, "ingate", "RejectTruckVisitIdentifierRequired", null, GateTaskTimingEnum.PRE_STAGE);
			endHibernate();
			// Each identifier type that names no known truck must produce its own SEVERE message:
			// truck id, RFID tag and license number.
			invokeBasicWS(getUserContext(), _scopeIds, getMessageXml(testKey, "create-truck-visit:truckId"), MessageLevel.SEVERE, new PropertyKey[]{RoadPropertyKeys.GATE__TRUCK_ID_UNKNOWN});
			// Data is cleared between calls so each request is judged on its own identifier.
			clearTransactionsAndUnits(testKey, ctrIds);
			invokeBasicWS(getUserContext(), _scopeIds, getMessageXml(testKey, "create-truck-visit:tagId"), MessageLevel.SEVERE, new PropertyKey[] {RoadPropertyKeys.GATE__TRUCK_RFID_UNKNOWN});
			clearTransactionsAndUnits(testKey, ctrIds);
			invokeBasicWS(getUserContext(), _scopeIds, getMessageXml(testKey, "create-truck-visit:licenseNbr"), MessageLevel.SEVERE, new PropertyKey[] {RoadPropertyKeys.GATE__TRUCK_LICENSE_UNKNOWN});
			clearTransactionsAndUnits(testKey, ctrIds);

			// A visit identified by driver card id must get through both pre-stage tasks.
			invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-truck-visit:driverCardId"));
		}
		finally {
			clearTransactionsAndUnits(testKey, ctrIds);
			startHibernateWithUser(getUserContext());
			RoadTestUtils.excludeTask(_gate, false, "ingate", "RejectTruckUnknown (pre-stage)", GateTaskTimingEnum.PRE_STAGE);
			RoadTestUtils.excludeTask(_gate, false, "ingate", "RejectTruckVisitIdentifierRequired", GateTaskTimingEnum.PRE_STAGE);
			endHibernate();
		}
	}

	/**
	 * Verify that an error message is returned on submit-transaction if the driver submits to a different
	 * gate, and that a successful response is returned if the driver submits to the correct gate.
	 */
	public void testSubmitTransactionWrongGate() {

		Long testKey = getTestKey(58);
		String[] ctrIds = getCtrIds(testKey, 1);
		ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
		clearTransactionsAndUnits(testKey, ctrIds);
		try {
			startHibernateWithUser(getUserContext());
			// The lane id is the test key. Any truck and GOS status left on it by an earlier run
			// are cleared so they cannot affect the stage check.
			GateLane lane = GateLane.findOrCreateLane(String.valueOf(testKey), GateLaneClassEnum.IN, _gate);
			getLaneManager().clearAnyTruckFromLane(lane);
			lane.setLaneGosStatus(null);

			// A second gate gets a lane with the same id, so the wrong-gate submit fails only
			// because of the gate and not because the lane is missing.
			Gate wrongGate = RoadTestDataManager.getInstance().findOrCreateGateWithDefaultStages(getPrefix() + "-" + testKey, "GWS.xml");
			GateLane lane1 = GateLane.findOrCreateLane(String.valueOf(testKey), GateLaneClassEnum.IN, wrongGate);
			getLaneManager().clearAnyTruckFromLane(lane1);
			lane1.setLaneGosStatus(null);

			createYardUnit("testSubmitTransactionWrongGate", testKey, ctrIds[0], "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
			endHibernate();
			createTruckVisit(testKey);
			// A submit aimed at the other gate must be rejected with TRUCK_NOT_EXPECTED_AT_STAGE.
			// The submit that follows to the right gate must then succeed for the same visit.
			submitTransactionWithErrorMessage(getMessageXml(testKey, "submit-transaction-wrong-gate"), null, RoadPropertyKeys.GATE__TRUCK_NOT_EXPECTED_AT_STAGE);
			submitTransaction(getMessageXml(testKey, "submit-transaction"), null);
		}
		finally {
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	public void testSubmitDeliveryTransactionWithReleaseNbr() {

		Long testKey = getTestKey(59);
		String[] ctrIds = getCtrIds(testKey, 1);
		ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
		clearTransactionsAndUnits(testKey, ctrIds);
		String testDelGroupId = null;
		String testBlNbr = null;
		Long tranGkey = null;
		TruckTransaction tran = null;
		try {
			startHibernateWithUser(getUserContext());

			Group testDelGroup = createDeliveryGroup(testKey);
			testDelGroupId = testDelGroup.getGrpId();

			BillOfLading testBl = createBl(testKey);
			testBlNbr = testBl.getBlNbr();

			createYardUnit("testSubmitDeliveryTransactionWithReleaseNbr", testKey, ctrIds[0], "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
			endHibernate();
			createTruckVisit(testKey);

			//With Group Id
			Element eTransaction = submitTransaction(getMessageXml(testKey, "submit-transaction-with-group"), null);
			// The transaction is reloaded by its tran-key in a new session, so the assertion
			// checks the persisted group id and not an in-memory value.
			tranGkey = Long.parseLong(eTransaction.getAttributeValue("tran-key"));
			startHibernateWithUser(getUserContext());
			tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			assertEquals("Group Id is persisted", testDelGroupId, tran.getTranGroupId());
			endHibernate();

			//With BL Nbr
			eTransaction = submitTransaction(getMessageXml(testKey, "submit-transaction-with-bl"), null);
			// The same check is repeated for a second transaction that carries a BL number instead
			// of a group.
			tranGkey = Long.parseLong(eTransaction.getAttributeValue("tran-key"));
			startHibernateWithUser(getUserContext());
			tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			assertEquals("Bl nbr is persisted", testBlNbr, tran.getTranBlNbr());
		}
		finally {
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/**
	 * Tests both the UI and Webservice methods of notify-resume and the stage-done ws call.
	 */
	public void testNotifyResumeUIAndStageDone() {

		// Runs once for each key from getTestKey(60) up to getTestKey(61). Only the first key
		// takes the UI submit path; every later key resumes through the stage-done webservice.
		for (Long testKey = getTestKey(60); testKey <= getTestKey(61); testKey++) {
			// testKey++ boxes a new Long on each pass, so the key is compared with equals rather
			// than ==.
			boolean isUITest = testKey.equals(getTestKey(60));
			String testId = String.valueOf(testKey);
			String[] ctrIds = getCtrIds(testKey, 1);
			clearTransactionsAndUnits(testKey, ctrIds);
			// The GOS log is emptied before each pass so that the count of exactly one entry
			// asserted on the UI path covers only this pass.
			clearWslogEntries();
			ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
			try {
				startHibernateWithUser(getUserContext());
				cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.GOS_OUTBOUND_ENABLED, Boolean.TRUE, ArgoScope.YARD, ContextHelper.getThreadYardKey());
				cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.GOS_WS_URL, "", ArgoScope.YARD, ContextHelper.getThreadYardKey());
				cp.persistConfigSetting(ContextHelper.getThreadUserContext(), ArgoConfig.WS_LOG_GOS, true, ArgoScope.YARD, ContextHelper.getThreadYardKey());
				GateLane lane = GateLane.findOrCreateLane(String.valueOf(testKey), GateLaneClassEnum.IN, _gate);
				getLaneManager().clearAnyTruckFromLane(lane);
				lane.setLaneGosStatus(null);
				endHibernate();
				startHibernateWithUser(getUserContext());
				// An ERROR-level user message logged on submit is what sends the first stage-done
				// below into TROUBLE. The lane status, GOS status and NOTIFIED wait status are
				// asserted against that outcome.
				String[][] parameters = {{"messageLevel", "ERROR"}, {"userMessageNbr", "1"}};
				RoadTestUtils.includeTask(_gate, false, "ingate", "LogUserMessage", parameters, GateTaskTimingEnum.ON_SUBMIT);
				endHibernate();
				String tagId = "tag-" + testKey;
				startHibernateWithUser(getUserContext());
				Truck truck = Truck.findOrCreate("T-" + testId, testId, null, null, false);
				truck.setTruckAeiTagId(tagId);
				endHibernate();
				Long tvGkey = createTruckVisit(testKey);
				Element eStageDone = stageDone(getMessageXml(testKey, "stage-done"), TruckVisitStatusEnum.TROUBLE);
				assertEquals("Action", TruckActionEnum.TROUBLE_LANE.getKey(), eStageDone.getAttributeValue("action"));
				startHibernateWithUser(getUserContext());
				GateLane lane1 = GateLane.findLaneByIdAndGate(String.valueOf(testKey), _gate);
				assertEquals("Lane Status", LaneTruckStatusEnum.TROUBLE, lane1.getLaneTruckStatus());
				assertEquals("GOS Status", "WAIT", lane1.getLaneGosStatus());
				assertNotNull("Truck In Lane", lane1.getLaneCarrierVisit());
				assertEquals("Truck Visit Wait Status", "NOTIFIED", TruckVisitDetails.resolveFromCv(lane1.getLaneCarrierVisit()).getTvdtlsWaitStatus());
				endHibernate();
				startHibernateWithUser(getUserContext());
				// The task is excluded before the truck is resumed, so the resubmit or second
				// stage-done does not raise the same error again. The finally block excludes it
				// again in case an assertion failed first.
				RoadTestUtils.excludeTask(_gate, false, "ingate", "LogUserMessage", GateTaskTimingEnum.ON_SUBMIT);
				endHibernate();
				if (isUITest) {
					BizRequest req = new BizRequest(getUserContext());
					FieldChanges fcs = new FieldChanges();
					fcs.setFieldChange(ArgoField.CVD_GKEY, tvGkey);
					req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "ingate");
					req.setParameter(RoadField.GATE_ID.getFieldId(), "GWS");
					CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
					req.addCrudOperation(crud);
					// Submitting through the UI delegate must produce a single outbound
					// notify-resume GOS message.
					RoadDelegate.executeBizRequest(req, "rodSubmitTruckVisit");
					startHibernateWithUser(getUserContext());
					List<ArgoWebserviceLogEntry> wslogEntries = findWslogEntries("gos");
					assertTrue("GOS messages", !wslogEntries.isEmpty());
					assertEquals("GOS Message Count", 1, wslogEntries.size());
					assertEquals("GOS Message Type", "notify-resume", wslogEntries.get(0).getWslogMessageId());
					endHibernate();
				}
				else {
					// On the webservice path the second stage-done must clear the lane without
					// sending a resume notification.
					stageDoneOK(getMessageXml(testKey, "stage-done"));
				}
				startHibernateWithUser(getUserContext());
				TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
				GateLane lane2 = GateLane.findLaneByIdAndGate(String.valueOf(testKey), _gate, true);
				assertEquals("Lane Status", LaneTruckStatusEnum.EMPTY, lane2.getLaneTruckStatus());
				assertNull("Truck In Lane", lane2.getLaneCarrierVisit());
				// Only the UI resubmit moves the wait status to RESUMED; stage-done leaves it
				// NOTIFIED. Both paths must empty the lane and return GOS status to ACTIVE.
				if (isUITest) {
					assertEquals("Truck Wait Status", "RESUMED", tvdtls.getTvdtlsWaitStatus());
				}
				else {
					assertEquals("Truck Wait Status", "NOTIFIED", tvdtls.getTvdtlsWaitStatus());
				}
				assertEquals("Lane GOS Status", "ACTIVE", lane2.getLaneGosStatus());
				endHibernate();
			}
			finally {
				startHibernateWithUser(getUserContext());
				RoadTestUtils.excludeTask(_gate, false, "ingate", "LogUserMessage", GateTaskTimingEnum.ON_SUBMIT);
				// GOS outbound is switched off again so later tests do not send GOS messages. The
				// other two settings are left as they are.
				cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.GOS_OUTBOUND_ENABLED, Boolean.FALSE, ArgoScope.YARD, ContextHelper.getThreadYardKey());
				endHibernate();

				clearTransactionsAndUnits(testKey, ctrIds);
				clearWslogEntries();
			}
		}
	}

	public void testGateWithNoConfig() throws BizViolation {
	    long testKey = getTestKey(62);
        String testId = String.valueOf(testKey);
        // No units are created here, so there are no container ids to clear.
        String[] ctrIds = new String[0];
        
        // Two separate gates are created so that removing config from one can be checked against a
        // visit on the other.
        String gateId1 = getPrefix() + "-" + testKey + "-1";
        String gateId2 = getPrefix() + "-" + testKey + "-2";
        
        clearTransactionsAndUnits(testKey, ctrIds);
        
        try {
            startHibernateWithUser(getUserContext());
            
            RoadTestDataManager.getInstance().findOrCreateGateWithDefaultStages(gateId1, "GWS.xml", null);
            RoadTestDataManager.getInstance().findOrCreateGateWithDefaultStages(gateId2, "GWS.xml", null);
            
            endHibernate();
            
            String tagId = "tag-" + testKey;
            startHibernateWithUser(getUserContext());
            Truck truck = Truck.findOrCreate("T-" + testId, testId, null, null, false);
            truck.setTruckAeiTagId(tagId);
            endHibernate();
            
            Long tvGkey1 = createTruckVisit(testKey, "create-truck-visit#1"); 
            Long tvGkey2 = createTruckVisit(testKey, "create-truck-visit#2");

            startHibernateWithUser(getUserContext());
            Gate gateNoConfig = Gate.findGateById(gateId1);
            // Only the first gate loses both of its configs. autoClose must still close the visits
            // on either gate without throwing.
            gateNoConfig.setFieldValue(RoadField.GATE_CONFIG, null);
            gateNoConfig.setFieldValue(RoadField.GATE_CONFIG_INTERNAL_TRUCK, null);
            endHibernate();
            
            // should not bork
            startHibernateWithUser(getUserContext());
            
            RoadManager roadMgr = (RoadManager)Roastery.getBean("roadManager");
            
            TruckVisitDetails tvdtls1 = TruckVisitDetails.findTruckVisitByGkey(tvGkey1);
            tvdtls1.autoClose();
            assertEquals("Truck Visit Status", TruckVisitStatusEnum.CLOSED, tvdtls1.getTvdtlsStatus());

            TruckVisitDetails tvdtls2 = TruckVisitDetails.findTruckVisitByGkey(tvGkey2);
            tvdtls2.autoClose();
            assertEquals("Truck Visit Status", TruckVisitStatusEnum.CLOSED, tvdtls2.getTvdtlsStatus());

            endHibernate();
    
        } catch(Exception e) {
            fail("Exception caused exit from auto-close loop\n" + ExceptionUtils.getFullStackTrace(e));
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);            
        }
	}

	public void testTruckWithNoMission() throws BizViolation {
		long testKey = getTestKey(63);
        String testId = String.valueOf(testKey);
        String[] ctrIds = new String[0];
        
        clearTransactionsAndUnits(testKey, ctrIds);

		try {
            startHibernateWithUser(getUserContext());

            GateLane lane = GateLane.findOrCreateLane(String.valueOf(testKey), GateLaneClassEnum.IN, _gate);
            getLaneManager().clearAnyTruckFromLane(lane);
            lane.setLaneGosStatus(null);

			// With this task enabled, a truck that has no transactions must end in TROUBLE with a
			// SEVERE TRUCK_HAS_NO_TRANSACTIONS message.
			RoadTestUtils.includeTask(_gate, false, "ingate", "RejectTruckHasNoTransactions", null, GateTaskTimingEnum.ON_SUBMIT);
			endHibernate();
			Element eProcessTruck = processTruck(getMessageXml(testKey, "process-truck"), TruckVisitStatusEnum.TROUBLE);
            Element eTruckVisit = getTruckVisitElement(eProcessTruck);
            assertHasMessage(eTruckVisit, RoadPropertyKeys.GATE__TRUCK_HAS_NO_TRANSACTIONS, MessageLevel.SEVERE);
		}
		catch (Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}
		finally {
            // The task is excluded in a fresh session even when the test failed, so other tests on
            // the same gate do not see it.
            startHibernateWithUser(getUserContext());
            RoadTestUtils.excludeTask(_gate, false, "ingate", "RejectTruckHasNoTransactions", GateTaskTimingEnum.ON_SUBMIT);
            endHibernate();
			clearTransactionsAndUnits(testKey, ctrIds);            
		}
	}

}
