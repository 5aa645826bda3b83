/*
 * Handles an autogate notify-arrival request as a chain of separate transactions. It finds or
 * creates the truck visit, then runs the ACCEPT_MSG tasks and stops with a rejection message if
 * that workflow aborts. Next it stores the request's scans and resolves the gate position. Finally
 * it records the truck in the lane and runs the PRE_STAGE and then ON_ARRIVAL tasks, before
 * writing the visit and its pending transactions to the response. Values pass between transactions
 * through single-element arrays and final lists captured by the anonymous callbacks, and each
 * callback's messages are copied into the caller's collector. With no visit, or with the lane
 * already occupied, only an empty response is written.
 */
package com.talbero.road.business.apihandler;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.persistence.PersistenceTemplateSessionProhibited;
import com.talbero.argo.util.XmlContentFilter;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.LaneManager;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TruckVisitStatusGroupEnum;
import com.talbero.road.business.model.ScanSet;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TvTranPersistenceCallback;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.workflow.TruckActionsHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Element;
import org.jdom.Namespace;

public class NotifyArrivalHandler extends BaseScanHandler
{

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void executeInternal(
			final UserContext inUserContext,
			final MessageCollector inOutMessageCollector,
			final Element inENotifyArrival,
			final Element inOutEResponse,
			final List<Element> inOutAdditionalResponses,
			final Long inWslogGkey
			) throws BizViolation
	{
		final Namespace ns = inENotifyArrival.getNamespace();
		inOutEResponse.getNamespace();

		// The "content" attribute picks the response filter; "no-content" and "override-errors"
		// default to false, and "do-arrival" defaults to true, so arrival runs unless the request
		// turns it off.
		String defaultContentPolicy = XmlUtil.getAttributeStringValue(inENotifyArrival, "content", ns);

		final XmlContentFilter RESPONSE_FILTER = GateApiXmlUtil.getContentFilter(defaultContentPolicy);
		final boolean NO_CONTENT = XmlUtil.getAttributeBooleanValue(inENotifyArrival, "no-content", false, ns);
		final boolean ACCEPT_ERRORS = XmlUtil.getAttributeBooleanValue(inENotifyArrival, "override-errors", false, ns);
		boolean doArrival = XmlUtil.getAttributeBooleanValue(inENotifyArrival, "do-arrival", true, ns);

		// Locals captured by anonymous classes must be final, so these one-element arrays and
		// final lists are the only way the callbacks can hand a gate position, lane id or abort
		// flag to later steps and later transactions.
		final TruckGatePosition[] trkGatePos = new TruckGatePosition[1];
		List<Serializable> extensionData = new ArrayList<Serializable>();
		final List<UserMessage> visitMessages = new ArrayList<UserMessage>();
		final TruckActionsHolder actions = new TruckActionsHolder();
		final String[] previousExchangeLane = new String[1];
		final boolean[] isAbortedFlag = {false};


		// The visit is looked up before any callback because every later callback is keyed on
		// tvGkey; trkGatePos, visitMessages, actions and previousExchangeLane are handed to this
		// call as well.
		final Long tvGkey = new CreateTruckVisitHandler().findOrCreateTruckVisit(
                inUserContext, inENotifyArrival, true, true, trkGatePos, visitMessages, GateClientTypeEnum.AUTOGATE, inOutMessageCollector, actions, previousExchangeLane);

		// The caller's current messages are copied into this transaction's collector first, then
		// the tasks are submitted with no scan set and no appointments. It reads trkGatePos[0] as
		// it stands here; the position taken from the XML is stored only by the later scans step.
		TvTranPersistenceCallback acceptMsgCb = new TvTranPersistenceCallback(tvGkey, ACCEPT_ERRORS) {
			@Override
			protected void doInTransactionWithBizViolation() throws BizViolation {
				ArgoUtils.appendMessagesToCollector(inOutMessageCollector.getMessages());
				TransactionAndVisitHolder wfCtx = ((RoadManager) Roastery.getBean("roadManager")).submitVisitTasks(
						_tvdtls, trkGatePos[0].getGate(), trkGatePos[0].getStageId(),
						trkGatePos[0].getExchangeAreaId(),
						null, null, false, GateClientTypeEnum.AUTOGATE, GateTaskTimingEnum.ACCEPT_MSG, extensionData);
				isAbortedFlag[0] = wfCtx.isAborted();
			}
		};

		// The caller's message count is taken before the ACCEPT_MSG transaction, so the
		// copied-back loop below can skip the entries the callback duplicated from the caller.
		int msgCount = inOutMessageCollector.getMessageCount();

		// Run the ACCEPT_MSG step first in a separate transaction to exit if the message has been rejected
		PersistenceTemplate ptAcceptMsg = new PersistenceTemplateSessionProhibited(inUserContext);

		MessageCollector mcAcceptMsg = (MessageCollector) ptAcceptMsg.invoke(acceptMsgCb);

		// Only entries from index msgCount on are new. For example, with 2 caller messages and 5
		// in mcAcceptMsg, indices 2 to 4 are appended.
		if (mcAcceptMsg.getMessageCount() > msgCount) {

			List<MetafieldUserMessage> msgList = mcAcceptMsg.getMessages();
			for (int i = msgCount; i < mcAcceptMsg.getMessageCount(); i++) {
				inOutMessageCollector.appendMessage(msgList.get(i));
			}
		}

		// An aborted ACCEPT_MSG workflow ends the request with a SEVERE rejection message before
		// scans are stored or the lane is touched.
		if (isAbortedFlag[0]) {
			inOutMessageCollector.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__MESSAGE_REJECTED, null, null);
			return;
		}

		final Long[] scanSetKey = new Long[1];
		// Only the scan set id leaves this transaction; later callbacks re-find the ScanSet by
		// that id. The visit is re-read by key so that its gate id can serve as the default gate
		// for extractFromXml.
		CarinaPersistenceCallback scansAndPositionCb = new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				ScanSet scan = storeScans(inUserContext,inENotifyArrival);
				scanSetKey[0] = scan.getScanSetId();

				String defaultGateId = null;
				if (tvGkey != null) {
					TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey); // Get refreshed truck visit
					defaultGateId = tvdtls.getTvdtlsGate() != null ? tvdtls.getTvdtlsGate().getGateId() : null;
				}
				trkGatePos[0] = TruckGatePosition.extractFromXml(inENotifyArrival, defaultGateId);

			}
		};
		PersistenceTemplate ptScansAndPosition = new PersistenceTemplateSessionProhibited(inUserContext);
		ptScansAndPosition.invoke(scansAndPositionCb);

		// Appointment numbers are passed as null to both the PRE_STAGE and the ON_ARRIVAL
		// submission.
		final List<Long> appointmentNbrs = null;

		final Element eTruck = inENotifyArrival.getChild("truck", ns);
		final Element eTruckVisit = inENotifyArrival.getChild("truck-visit", ns);
		final LaneManager laneMgr = (LaneManager) Roastery.getBean("laneManager");


		// Skip processing when there is no truck visit or the exchange lane is already occupied; just return an empty response
		if ((tvGkey != null) && !inOutMessageCollector.containsMessage(RoadPropertyKeys.GATE__EXCHANGE_LANE_ALREADY_OCCUPIED)) {
			// The truck is recorded in the lane with its license number and id and the visit's bat
			// number and gos key, all read from the request. The scan set is re-found by the id
			// stored in the previous transaction.
			TvTranPersistenceCallback recordPresenceInLaneCb = new TvTranPersistenceCallback(tvGkey) {
				@Override
				protected void doInTransactionWithBizViolation() throws BizViolation {
					setScanSet(ScanSet.findById(scanSetKey[0]));
					laneMgr.recordTruckInLane(
							trkGatePos[0], _scanSet, _tvdtls,
							XmlUtil.getAttributeStringValue(eTruck, "license-nbr", ns),
							XmlUtil.getAttributeStringValue(eTruck, "id", ns),
							XmlUtil.getAttributeStringValue(eTruckVisit, "bat-nbr", ns),
							XmlUtil.getAttributeLongValue(eTruckVisit, "gos-tv-key", ns),
							true, false);
				}
			};
			PersistenceTemplate ptRecordPresenceInLane = new PersistenceTemplateSessionProhibited(inUserContext);
			MessageCollector mcRecordPresenceInLane = (MessageCollector) ptRecordPresenceInLane.invoke(recordPresenceInLaneCb);

			for (MetafieldUserMessage msg : mcRecordPresenceInLane.<MetafieldUserMessage>getMessages()) {
				inOutMessageCollector.appendMessage(msg);
			}


			// The PRE_STAGE tasks run with the scan set, and their outcome is stored in _ok. The
			// arrival callback reads that outcome through prerequisitesCb.isOk(), and the
			// workflow's truck actions go into the shared holder used for the response.
			TvTranPersistenceCallback prerequisitesCb = new TvTranPersistenceCallback(tvGkey, ACCEPT_ERRORS) {
				@Override
				protected void doInTransactionWithBizViolation() throws BizViolation {
					TransactionAndVisitHolder wfCtx = ((RoadManager) Roastery.getBean("roadManager")).submitVisitTasks(
							_tvdtls, trkGatePos[0].getGate(), trkGatePos[0].getStageId(),
							trkGatePos[0].getExchangeAreaId(), scanSetKey[0], appointmentNbrs,
							false, GateClientTypeEnum.AUTOGATE, GateTaskTimingEnum.PRE_STAGE, extensionData);
					_ok = wfCtx.isOk();

					TruckActionsHolder.setActionsFromWorkflowContext(actions, wfCtx);
				}
			};

			PersistenceTemplate ptPrerequisites = new PersistenceTemplateSessionProhibited(inUserContext);
			MessageCollector mcPrerequisites = (MessageCollector) ptPrerequisites.invoke(prerequisitesCb);

			for (MetafieldUserMessage msg : mcPrerequisites.<MetafieldUserMessage>getMessages()) {
				inOutMessageCollector.appendMessage(msg);
			}



			TvTranPersistenceCallback arrivalCb = new TvTranPersistenceCallback(tvGkey, ACCEPT_ERRORS) {
				@Override
				protected void doInTransactionWithBizViolation() throws BizViolation {
					// arrivalOk stays false unless ON_ARRIVAL actually runs, so a skipped or
					// failed arrival yields an empty transaction list below.
					boolean arrivalOk = false;
					if (prerequisitesCb.isOk() && doArrival) {

						String atExchangeAreaId = trkGatePos[0].getExchangeAreaId();
						String expectedExchangeAreaId = _tvdtls.getTvdtlsNextExchangeAreaId();

						// Only when errors are overridden and the truck stands at a different
						// exchange area than the visit expects are transactions on the expected
						// area moved to the actual one. The visit's next area follows only if at
						// least one transaction moved; e.g. expected "B", actual "A": a
						// transaction on "b" becomes "A".
						if (atExchangeAreaId != null && expectedExchangeAreaId != null && !atExchangeAreaId.equals(expectedExchangeAreaId) && _overrideTvTaskErrors) {
							Set<TruckTransaction> toBeHandled = _tvdtls.getTransactionsToBeHandled();
							if (!toBeHandled.isEmpty()) {
								boolean isUpdated = updateTransactionsExchangeId(toBeHandled, atExchangeAreaId, expectedExchangeAreaId);
								if (isUpdated) {
									_tvdtls.setTvdtlsNextExchangeArea(ExchangeArea.findById(atExchangeAreaId));
								}
							}
						}


						// Lane usage is recorded in the same transaction, before the ON_ARRIVAL
						// tasks are submitted.
						laneMgr.recordTruckLaneUsage(trkGatePos[0], _tvdtls);

						TransactionAndVisitHolder wfCtx = ((RoadManager) Roastery.getBean("roadManager")).submitVisitTasks(
								_tvdtls, trkGatePos[0].getGate(), trkGatePos[0].getStageId(),
								trkGatePos[0].getExchangeAreaId(), scanSetKey[0], appointmentNbrs,
								false, GateClientTypeEnum.AUTOGATE, GateTaskTimingEnum.ON_ARRIVAL, extensionData
						);

						arrivalOk = wfCtx.isOk();

						TruckActionsHolder.setActionsFromWorkflowContext(actions, wfCtx);
						// Messages from RoadBizUtil's collector join visitMessages, which are then
						// passed to the response builder with the visit.
						visitMessages.addAll(RoadBizUtil.getMessageCollector().getMessages());
					} else if (trkGatePos[0].hasLane()) {
						if(trkGatePos[0].getLane().hasLoopDetector()) {
							trkGatePos[0].getLane().setLaneTruckStatus(LaneTruckStatusEnum.CHECKS_FAILED);
						} else {
							//If lane is present but arrival was not performed, then we need to release the lane
							getLaneManager().clearAnyTruckFromLane(trkGatePos[0].getLane());
						}
					}

					// Find the tasks (in progress or pending) that should be returned
					Set<TruckTransaction> transactions;
					// Pending jobs for the current stage and exchange area are returned only when
					// the visit exists and both PRE_STAGE and ON_ARRIVAL succeeded; otherwise the
					// response lists no transactions.
					if (_tvdtls != null && prerequisitesCb.isOk() && arrivalOk) {
						transactions = _tvdtls.getPendingJobsForStage(trkGatePos[0].getStage(), trkGatePos[0].getExchangeAreaId());
					} else {
						transactions = new LinkedHashSet<TruckTransaction>();
					}
					// Generate response
					GateApiXmlUtil.addVisitAndTransactionElements(
							inOutEResponse,
							trkGatePos[0].getStageId(),
							_tvdtls,
							transactions,
							visitMessages,
							actions,
							RESPONSE_FILTER,
							NO_CONTENT,
							null);
				}
			};

			PersistenceTemplate ptArrival = new PersistenceTemplateSessionProhibited(inUserContext);
			ptArrival.invoke(arrivalCb);
		} else {
			// DO NOT PERFORM ANY PROCESSING. Just return an empty response and leave
			final String stageId = XmlUtil.getText(inENotifyArrival.getChild("stage-id", ns));
			PersistenceTemplate pt = new PersistenceTemplateSessionProhibited(inUserContext);
			pt.invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
					GateApiXmlUtil.addVisitAndTransactionElements(
							inOutEResponse,
							stageId, null, (Collection<TruckTransaction>)null,
							new ArrayList<UserMessage>(),
							actions,
							RESPONSE_FILTER, true, null);

				}
			});
		}

	}

	/**
	 * Finds existing truck visit based on api truck visit element holder
	 *
	 * @param inUserContext      user context
	 * @param inETvHolder		 truck visit api element holder
	 * @param inOutMessageCollector collector that receives the lookup messages
	 * @return the truck visit key, or null if no in-progress truck visit was found
	 */
	public static Long findTruckVisitKey(
			final UserContext inUserContext,
			final Element inETvHolder,
			final MessageCollector inOutMessageCollector
	) {

		// A list serves as the result holder because the callback cannot assign a captured local;
		// it receives at most one key.
		final List<Long> tvGkeyHolder = new ArrayList<Long>();
		CarinaPersistenceCallback tvCb = new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				TruckVisitDetails tvdtls = GateApiXmlUtil.findTruckVisit(inETvHolder, TruckVisitStatusGroupEnum.IN_PROGRESS, true);
				if (tvdtls != null) {
					tvGkeyHolder.add(tvdtls.getCvdGkey());
				}
			}
		};

		// This lookup uses a plain PersistenceTemplate. Its messages are copied to the caller, and
		// the method returns null when no in-progress visit matched.
		PersistenceTemplate ptTvdtls = new PersistenceTemplate(inUserContext);
		MessageCollector mcTvdtls = (MessageCollector) ptTvdtls.invoke(tvCb);
		for (MetafieldUserMessage msg : mcTvdtls.<MetafieldUserMessage>getMessages()) {
			inOutMessageCollector.appendMessage(msg);
		}

		return (!tvGkeyHolder.isEmpty()) ? tvGkeyHolder.get(0) : null;

	}



	/**
	 * Returns true because execute opens its own PersistenceTemplateSessionProhibited for each
	 * step instead of running inside a single transaction.
	 */
	@Override
	public boolean isSelfManagedTransactionHandler() {
		return true;
	}

	/**
	 * Transaction area ids are compared case-insensitively, and a null id on either side never
	 * matches. The method returns true if at least one transaction was moved to inExchangeId.
	 */
	private boolean updateTransactionsExchangeId(Set<TruckTransaction> inActiveTransaction, String inExchangeId, String inTVExchangeId) {
		boolean isUpdate = false;

		for (TruckTransaction tran: inActiveTransaction) {
			if (tran.getTranExchangeAreaId() != null  && inTVExchangeId != null && tran.getTranExchangeAreaId().equalsIgnoreCase(inTVExchangeId)) {
				tran.setTranExchangeAreaId(inExchangeId);
				isUpdate = true;
			}
		}

		return isUpdate;
	}


}
