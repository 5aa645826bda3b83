package com.talbero.road.business.model;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.Lane;
import com.talbero.argo.util.ArgoGroovyUtils;
import com.talbero.argo.util.CustomGroovyInvoker;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.api.RoadStatsManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStageStatusEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.workflow.WFTransactionManager;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.GateConfigurationTemplateConstants;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.portal.configuration.CachedGateStageTranTypeConfiguration;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class RoadManagerPea extends BaseSessionPea implements RoadManager, GateConfigurationConstants, GateConfigurationTemplateConstants, GateApiConstants, IRoadGroovyConsts {

	private static final Logger LOGGER = Logger.getLogger(RoadManagerPea.class.getName());

	@Override
	public TransactionAndVisitHolder submitVisitTasks(TruckVisitDetails inTvdtls, Gate inGate, String inStageId, String inExchangeAreaId, String inExchangeLaneId, Long inScanSetKey,
													  List inApptNbrs, boolean inIsTroubleClerk, GateClientTypeEnum inClientType, GateTaskTimingEnum inTiming, List<? extends Serializable> inExtensionData) throws BizViolation {
		WFTransactionManager wfManager = WFTransactionManager.getWFManager(inGate, inStageId, inTiming, inClientType, inExtensionData);
		TransactionAndVisitHolder tranTv = wfManager.submitTruckVisitTasks(inTvdtls, inGate, inStageId, inExchangeAreaId, inExchangeLaneId, inScanSetKey, inApptNbrs, inIsTroubleClerk,
				inTiming);
		boolean tvTasksOk = tranTv.isOk();
		RoadStatsManager roadStatsMgr = (RoadStatsManager) Roastery.getBean("roadStatsManager");
		// A stage start is recorded unless the pre-stage tasks failed.
		if (tvTasksOk || !GateTaskTimingEnum.PRE_STAGE.equals(inTiming)) {
			roadStatsMgr.recordStageStart(inGate, inStageId, inTvdtls);
		}
		// On arrival, each transaction pending at this stage gets a stage record with its start
		// time.
		if (GateTaskTimingEnum.ON_ARRIVAL.equals(inTiming)) {
			for (TruckTransaction tran : inTvdtls.getPendingJobsForStage(tranTv.getStage(), tranTv.getExchangeAreaId())) {
				TruckTransactionStage ttStage = tran.findOrCreateStageById(tranTv.getStage().getId());
				ttStage.recordStageStart();
			}
		}
		return tranTv;
	}


	/**
	 * @param inForceStage True if the calling action expects that there would be some transactions that were trouble and that we should force completion. False otherwise
	 */
	@Override
	@Nullable
	public TransactionAndVisitHolder submitStageDone(TruckVisitDetails inTvdtls, Gate inGate, String inStageId, Long inScanSetKey,
													 boolean inForceStage, GateClientTypeEnum inClientType, PrintRequestList inOutPrintRequests, List<? extends Serializable> inExtensionData) throws BizViolation {
		// Defaults both auto-submit processing and sending to trouble to true.
		return submitStageDone(inTvdtls, inGate, inStageId, inScanSetKey, inForceStage, inClientType, inOutPrintRequests, true, inExtensionData);
	}

	/**
	 * @param inForceStage True if the calling action expects that there would be some transactions that were trouble and that we should force completion. False otherwise
	 */
	@Override
	@Nullable
	public TransactionAndVisitHolder submitStageDone(TruckVisitDetails inTvdtls, Gate inGate, String inStageId, Long inScanSetKey,
													 boolean inForceStage, GateClientTypeEnum inClientType, PrintRequestList inOutPrintRequests, boolean inProcessAutoSubmit, List<? extends Serializable> inExtensionData) throws BizViolation {
		// Defaults sending to trouble to true.
		return submitStageDone(inTvdtls, inGate, inStageId, inScanSetKey, inForceStage, inClientType, inOutPrintRequests, inProcessAutoSubmit, true, inExtensionData);
	}

	@Override
	@Nullable
	public TransactionAndVisitHolder submitStageDone(TruckVisitDetails inTvdtls, Gate inGate, String inStageId, Long inScanSetKey,
													 boolean inForceStage, GateClientTypeEnum inClientType, PrintRequestList inOutPrintRequests, boolean inProcessAutoSubmit, boolean inSendToTrouble, List<? extends Serializable> inExtensionData) throws BizViolation {
		CachedGateConfiguration gateConfig = GateConfigFactory.getGateConfiguration(inGate, inTvdtls.isInternal(), true);
		CachedGateStage stage = gateConfig.getStage(inStageId);
		inTvdtls.checkActive(stage.isTransactionEditAllowed());
		TransactionAndVisitHolder tvTran = null;
		Map transactionDocuments = new LinkedHashMap();
		boolean hasSomeTrouble = false;
		boolean hasOkTran = false;
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Executing submitStageDone for truck visit: " + inTvdtls + " at stage " + stage);
		}
		//entry point for custom groovy
		String groovyScript = ArgoGroovyUtils.getGroovyScript("StageDoneInterceptor");
		if (groovyScript != null) {
			CustomGroovyInvoker.invokeCustomGroovy(groovyScript, new Class[]{ Gate.class, CachedGateStage.class, TruckVisitDetails.class, Long.class },
					new Object[]{ inGate, stage, inTvdtls, inScanSetKey }, "StageDoneInterceptor", "preProcess");
		}

		// Work is done only for a visit not yet complete, or at a stage that allows transaction
		// editing or is an exchange-lane assignment booth. Otherwise nothing is submitted and null
		// is returned.
		if (!inTvdtls.hasStatus(TruckVisitStatusEnum.COMPLETE) || (stage != null && (stage.isTransactionEditAllowed() || stage.isExchangeLaneAssignmentBooth()))) {
			//The visit is in trouble but none of its transactions is, so the visit status can be set to OK.
			if(inTvdtls.hasTrouble() && !inTvdtls.hasTroubleTransaction())
				inTvdtls.setTvdtlsStatus(TruckVisitStatusEnum.OK);
			// Auto-submit runs before the active transactions are read again below, so the
			// readiness checks see the submitted transactions' new state.
			if (inProcessAutoSubmit) {
				Set<TruckTransaction> autoSubmitTransactions = new HashSet<>();
				for (TruckTransaction tran : inTvdtls.getActiveTransactions()) {
					//Only select the transactions that are at the stage of transaction
					if (inStageId.equals(tran.getTranNextStageId()) &&
							(inTvdtls.getTvdtlsGate() == null || inTvdtls.getTvdtlsGate().equals(tran.getNextGate()))) {
						CachedGateStageTranTypeConfiguration subTypeStageConfig = gateConfig.getSubTypeStage(tran.getTranSubType(), inStageId);
						//Only transactions whose sub type is auto submitted at this stage are submitted here
						if (subTypeStageConfig != null && subTypeStageConfig.isAutoSubmit()) {
							autoSubmitTransactions.add(tran);
						}
					}
				}
				submitTransactions(inTvdtls, autoSubmitTransactions, inGate, inStageId, inScanSetKey, inForceStage, inClientType, inOutPrintRequests, transactionDocuments,
						inExtensionData);
			}
			Set<TruckTransaction> activeTransactions = inTvdtls.getActiveTransactions();
			boolean transactionsAreSequenced = transactionsAreSequenced(activeTransactions);
			boolean hasGateChanged = false;
			BizViolation bvNotReady = null;
			for (TruckTransaction tran : activeTransactions) {
				// With sequenced transactions, the gate-changed flag is never reset, so once one
				// transaction moves to another gate, every later transaction in the loop also
				// counts as ready. Without sequencing, each transaction is judged on its own gate.
				if (!transactionsAreSequenced) {
					hasGateChanged = false;
				}
				// Check if the current stage in tvdtls has trouble
				String currentStageTroubleStatus = findCurrentStageTroubleStatus(inTvdtls, inTvdtls.getTvdtlsNextStageId());

				if(!tran.getNextGate().equals(inGate))
					hasGateChanged = true;
				if (TranStatusEnum.COMPLETE.equals(tran.getTranStatus())) {
					hasOkTran = true;
				} else if (tran.hasTrouble() && (currentStageTroubleStatus.equalsIgnoreCase("TROUBLE") || currentStageTroubleStatus.equalsIgnoreCase("NONE"))) {
					hasSomeTrouble = true;
				} else if (!tran.hasTrouble() && (currentStageTroubleStatus.equalsIgnoreCase("TROUBLE"))){
					hasSomeTrouble = true;
				} else if(hasGateChanged){
					hasOkTran = true;
				}
				else if (tran.getTranNextStageId() != null && gateConfig.isStageAfter(tran.getTranNextStageId(), inStageId)) {
					hasOkTran = true;
				} else if (!(stage.isTransactionEditAllowed() || stage.isExchangeLaneAssignmentBooth())) {
					//The stage allows no editing, so a transaction that is not ready blocks the stage
					
					bvNotReady = BizViolation.create(RoadPropertyKeys.GATE__ERROR_PROCESS_ALL_TRANSACTIONS, bvNotReady, tran.getTranSubType(), tran.getTranNbr(),
							                                                 tran.getTranNextStageId() != null ? tran.getTranNextStageId() : inTvdtls.getTvdtlsNextStageId());
					
				} else {
					hasOkTran = true;
				}
			}

			if (bvNotReady != null) {
				throw bvNotReady;
			} else if (!hasOkTran && inTvdtls.getActiveTransactionCount() != 0 && (!hasSomeTrouble || !inForceStage)) {
				executeOpenGateArmTask(inTvdtls, inStageId, inSendToTrouble);
				if (!hasSomeTrouble) {
					RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__TRANS_NONE_TO_GO_FORWARD, null, null);
				}
			} else if (hasSomeTrouble && !inForceStage) {
				if (GateClientTypeEnum.CLERK.equals(inClientType)) {
					RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__ERROR_TROUBLE_TRANSACTION_EXISTS_PROCEED, null, null);
				} else {
					RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__ERROR_TROUBLE_TRANSACTION_EXISTS, null, null);
				}
			} else {
				boolean isTroubleClerk = false;
				CachedGateStage effectiveStage = null;
				String effectiveStageId;
				// The trouble clerk resumes from the earliest stage among the active transactions.
				// With none left, it keeps the visit's next stage and refreshes the visit status.
				if (inStageId.equals(TranStatusEnum.TROUBLE.getKey())) {
					isTroubleClerk = true;
					if (inTvdtls.getActiveTransactionCount() > 0) {
						effectiveStage = inTvdtls.getEarliestStageFromTransactions(gateConfig);
						effectiveStageId = effectiveStage != null ? effectiveStage.getId() : null;
					} else {
						effectiveStageId = inTvdtls.getTvdtlsNextStageId();
						inTvdtls.maintainStatus();
					}
				} else {
					effectiveStageId = inStageId;
				}
				// Kept so the visit's next stage can be restored if the workflow result is not OK.
				String lastStageId = effectiveStageId;
				// At the trouble stage, the next stage is derived from the earliest transaction
				// stage rather than from the trouble stage itself.
				if (stage != null && "TROUBLE".equals(stage.getId()) && effectiveStage != null) {
					inTvdtls.setTvdtlsNextStageId(inTvdtls.getNextStageIdFromTransactions(effectiveStage));
				} else {
					inTvdtls.setTvdtlsNextStageId(inTvdtls.getNextStageIdFromTransactions(stage));
				}
				// The NOTIFIED wait status is cleared only when no truck action is set and at
				// least one transaction is ready.
				if ("NOTIFIED".equals(inTvdtls.getTvdtlsWaitStatus()) && inTvdtls.getTvdtlsTruckAction() == null && hasOkTran) {
					inTvdtls.setTvdtlsWaitStatus(null);
				}

				String groovyScript1 = ArgoGroovyUtils.getGroovyScript("StageDoneInterceptor");
				if (groovyScript1 != null) {
					CustomGroovyInvoker.invokeCustomGroovy(groovyScript1, new Class[]{ Gate.class, CachedGateStage.class, TruckVisitDetails.class, Long.class },
							new Object[]{ inGate, stage, inTvdtls, inScanSetKey }, "StageDoneInterceptor", "preWorkflow");
				}
				// The workflow runs on-submit tasks for the effective stage, which for the trouble
				// clerk may differ from the stage passed in.
				WFTransactionManager wfManager = WFTransactionManager.getWFManager(inGate, effectiveStageId, GateTaskTimingEnum.ON_SUBMIT, inClientType, inExtensionData);
				tvTran = wfManager.submitTruckVisit(inTvdtls, effectiveStageId, inGate, inScanSetKey, isTroubleClerk, inOutPrintRequests, inSendToTrouble);

				// The exchange area is refreshed after the workflow, before the post-workflow hook
				// sees the holder.
				inTvdtls.maintainExchangeArea();
				String groovyScript2 = ArgoGroovyUtils.getGroovyScript("StageDoneInterceptor");
				if (groovyScript2 != null) {
					CustomGroovyInvoker.invokeCustomGroovy(groovyScript2, new Class[]{ TransactionAndVisitHolder.class }, new Object[]{ tvTran },
							"StageDoneInterceptor", "postWorkflow");
				}
				// A failed resume notice is not thrown. It is recorded and marks the holder as
				// failed, so the check below restores the previous next stage.
				if (TruckAction.truckGoesForward(inTvdtls.getTvdtlsTruckAction())) {
					try {
						BaseGateTaskAdaptor.getAdaptor("notifyResume").execute(tvTran);
					} catch (BizViolation bve) {
						RoadBizUtil.appendExceptionChain(bve);
						tvTran.setErrors(true);
					}
				}
				if (tvTran.isOk()) {
					// When forced past trouble, only the next stage is recomputed. The visit is
					// not completed and no stage end is recorded.
					if (hasSomeTrouble && inForceStage) {
						inTvdtls.setTvdtlsNextStageId(inTvdtls.getNextStageIdFromTransactions(stage));
					} else {
						// A null next stage means no stage is left. The visit is completed, its
						// carrier visit departs, and the exit time is stamped.
						if (inTvdtls.getTvdtlsNextStageId() == null) {
							inTvdtls.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.COMPLETE);
							inTvdtls.getCvdCv().departFromFacility(null);
							inTvdtls.setTvdtlsChanged(new Date(TimeUtils.getCurrentTimeMillis()));
							inTvdtls.setTvdtlsStatus(TruckVisitStatusEnum.COMPLETE);
							inTvdtls.setTvdtlsExitedYard(new Date(TimeUtils.getCurrentTimeMillis()));
							HibernateApi.getInstance().update(inTvdtls);
						}
						RoadStatsManager statsManager = (RoadStatsManager) Roastery.getBean("roadStatsManager");
						statsManager.recordStageEnd(inGate.getGateId(), effectiveStageId, inTvdtls.getCvdGkey());
						inTvdtls.setTvdtlsGate(inTvdtls.getNextGateFromTransactions());
						// Entering the yard stamps the call-up time.
						if ("yard".equals(inTvdtls.getTvdtlsNextStageId())) {
							inTvdtls.setTvdtlsCallUpTime(new Date(TimeUtils.getCurrentTimeMillis()));
						}
					}
				} else {
					inTvdtls.setTvdtlsNextStageId(lastStageId);
				}
			}
		}
		// Documents collected during auto-submit are attached only when the workflow ran.
		// Otherwise they are dropped. Insertion order is kept.
		if (tvTran != null) {
			Iterator itr = transactionDocuments.entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry entry = (Map.Entry) itr.next();
				tvTran.addDocuments((Long) entry.getKey(), (List) entry.getValue());
			}
		}
		// The scan set is deleted and the truck cleared from its lane only on an OK result.
		if (TransactionAndVisitHolder.isOk(tvTran)) {
			ScanSet.delete(inScanSetKey);
			Lane lane = tvTran.getLane();
			if (lane != null) {
				getLaneManager().clearTruckInLane(lane, inTvdtls);
			}
		}
		String groovyScript1 = ArgoGroovyUtils.getGroovyScript("StageDoneInterceptor");
		if (groovyScript1 != null) {
			CustomGroovyInvoker.invokeCustomGroovy(groovyScript1, new Class[]{ TransactionAndVisitHolder.class }, new Object[]{ tvTran }, "StageDoneInterceptor",
					"postProcess");
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Done executing submitStageDone for truck visit " + inTvdtls + " at stage " + stage);
		}
		return tvTran;
	}

	/**
	 * Returns false if any transaction has no sequence number or one below the last sequence number.
	 */
	private boolean transactionsAreSequenced(Collection<TruckTransaction> inTransactions) {
		// Stops at the first transaction that fails the check. An empty collection counts as
		// sequenced.
		boolean areSequenced = true;
		int lastSeqNbr = -1;
		Iterator<TruckTransaction> itr = inTransactions.iterator();
		while (itr.hasNext() && areSequenced) {
			TruckTransaction tran = itr.next();
			if (tran.getTranSeqNbr() == null || tran.getTranSeqNbr() < lastSeqNbr) {
				areSequenced = false;
			}
		}
		return areSequenced;
	}

	/**
	 * Returns "NONE" when no active transaction has stage records. It returns "TROUBLE" when any
	 * transaction's first stage record with a matching id, compared ignoring case, has trouble
	 * status. Otherwise it returns "OK".
	 */
	private String findCurrentStageTroubleStatus(TruckVisitDetails inTvdtls, String inCurrentStageId) {
		//Check if visit has trouble
		Boolean stageHasTrouble = false;
		Boolean gateFlowManagementInUse = false;
		for (TruckTransaction tran : inTvdtls.getActiveTransactions()) {
			if (tran.getTranStages() == null || tran.getTranStages().isEmpty()) {
				continue;
			}
			gateFlowManagementInUse = true;
			for (Object stageObj : tran.getTranStages()) {
				TruckTransactionStage stage = (TruckTransactionStage) stageObj;
				if (!stage.getTtstageId().equalsIgnoreCase(inCurrentStageId)) {
					continue;
				}
				if (stage.getTtstageStatus() != null && stage.getTtstageStatus().equals(TranStageStatusEnum.TROUBLE)) {
					stageHasTrouble = true;
				}
				// Only the first record matching the stage id is checked per transaction.
				break;
			}
			if (stageHasTrouble) {
				break;
			}
		}
		if (!gateFlowManagementInUse) {
			return "NONE";
		} else if (stageHasTrouble) {
			return "TROUBLE";
		} else {
			return "OK";
		}
	}

	@Override
	/**
	 * Checks if visit can proceed to next stage.
	 * Returns false as soon as a transaction that had trouble in the visit's next stage is not allowed
	 * by the gate configuration to proceed to the next stage with trouble.
	 */
	public boolean canTruckVisitProceedToNextStageIfTrouble(TruckVisitDetails inTvdtls, CachedGateConfiguration inGateConfig) {
		// A null answer from the gate configuration counts as not allowed. A visit with no
		// transaction at its next stage can proceed.
		Boolean canProceedIfTrouble = true;
		for (TruckTransaction tran : inTvdtls.getActiveTransactions()) {
			if (!tran.getTranStageId().equals(inTvdtls.getTvdtlsNextStageId())){
				continue;
			}

			TruckTransactionStage stage = TruckTransactionStage.findStageById(tran.getTranStageId(), tran);
			if (stage != null && stage.getTtstageHadTrouble() != null && stage.getTtstageHadTrouble()) {   //transaction has trouble

				// Check if transaction can proceed to next stage if trouble
				Boolean canVisitProceedOnTrouble = inGateConfig.canTransactionProceedToNextStageIfTrouble(tran.getTranSubType().getKey(), tran.getTranStageId());
				canVisitProceedOnTrouble = canVisitProceedOnTrouble != null ? canVisitProceedOnTrouble.booleanValue() : false;
				if (!canVisitProceedOnTrouble){
					canProceedIfTrouble = false;
					break;
				}
			}
		}
		return canProceedIfTrouble;
	}

	@Override
	/**
	 * Checks if any transaction in trouble at the visit's next stage is allowed by the gate configuration to proceed with trouble.
	 */
	public boolean canTruckProceedIfTrouble(TruckVisitDetails inTvdtls, CachedGateConfiguration inGateConfig) {
		// True only if at least one transaction is both in trouble status and marked as having had
		// trouble at that stage, and the configuration allows it to proceed. A null answer counts
		// as not allowed, and an empty visit gives false.
		Boolean canProceedIfTrouble = false;
		for (TruckTransaction tran : (inTvdtls.getActiveTransactions())) {
			if (!tran.getTranStageId().equals(inTvdtls.getTvdtlsNextStageId())){
				continue;
			}

			TruckTransactionStage stage = TruckTransactionStage.findStageById(tran.getTranStageId(), tran);
			if (stage != null && stage.getTtstageHadTrouble() != null && stage.getTtstageHadTrouble() && TranStatusEnum.TROUBLE.equals(tran.getTranStatus())) {   //transaction has trouble

				// Check if transaction can proceed to next stage if trouble
				Boolean canVisitProceedOnTrouble = inGateConfig.canTransactionProceedToNextStageIfTrouble(tran.getTranSubType().getKey(), tran.getTranStageId());
				canVisitProceedOnTrouble = canVisitProceedOnTrouble != null ? canVisitProceedOnTrouble.booleanValue() : false;
				if (canVisitProceedOnTrouble){
					canProceedIfTrouble = true;
					break;
				}
			}
		}
		return canProceedIfTrouble;
	}
}
