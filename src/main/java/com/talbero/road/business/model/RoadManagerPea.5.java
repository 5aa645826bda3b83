package com.talbero.road.business.model;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.AttributeUtils;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.ITranslationContext;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.IGateTaskInspectionAdaptor;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.api.RoadStatsManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.RoadManagerUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.workflow.WFTransactionManager;
import com.talbero.road.portal.FieldChangesUtil;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.GateConfigurationTemplateConstants;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;

public class RoadManagerPea extends BaseSessionPea implements RoadManager, GateConfigurationConstants, GateConfigurationTemplateConstants, GateApiConstants, IRoadGroovyConsts {
	private static final Logger LOGGER = Logger.getLogger(RoadManagerPea.class.getName());
	/**
	 * Applies a submitted transaction at its gate stage, runs the stage workflow, and, when this
	 * closes the stage and exchange area, runs the area-done tasks and the all-done check.
	 */
	@Override
	public TransactionAndVisitHolder submitTransaction(TruckTransaction inTran,
													   FieldChanges inTranChanges,
													   FieldChanges inNonTranChanges,
													   Gate inGate,
													   GateClientTypeEnum inClientType,
													   PrintRequestList inOutPrintRequests,
													   List<? extends Serializable> inExtensionData)
			throws BizViolation {

		TruckVisitDetails tvdtls = inTran.getTranTruckVisit();
		if (inTranChanges.hasFieldChange(RoadField.TRAN_SUB_TYPE)) {
			Object oNewSubType = inTranChanges.getFieldChange(RoadField.TRAN_SUB_TYPE).getNewValue();
			// The new sub type can arrive either as the enum or as its string key.
			TranSubTypeEnum newSubType = oNewSubType instanceof TranSubTypeEnum ? (TranSubTypeEnum) oNewSubType
					: TranSubTypeEnum.getEnum((String) oNewSubType);
			// Rejecting here happens before the gate or any field change is applied, so a refused
			// sub-type change leaves the transaction untouched.
			if (!inTran.getTranSubType().equals(newSubType)
					&& !TranSubTypeEnum.UK.equals(inTran.getTranSubType())) { // an unknown sub type may still be changed
				ITranslationContext tc = TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext());
				MessageTranslator translator = tc.getMessageTranslator();
				String currentTranType = translator.getMessage(inTran.getTranSubType().getDescriptionPropertyKey());
				String newTranType = translator.getMessage(newSubType.getDescriptionPropertyKey());
				throw BizViolation.create(RoadPropertyKeys.GATE__NO_CHANGE_OF_TRANSACTION_TYPE, null, currentTranType, newTranType);
			}
		}

		inTran.setTranGate(inGate);

		// The stage id is read before the trouble-stage change is stripped from the
		// non-transaction changes. If trouble is being resolved at a past stage, this id is
		// restored after a successful submit.
		String dbTranStageId = null;
		if (inNonTranChanges != null && inNonTranChanges.hasFieldChange(RoadField.TRAN_STAGE_ID)) {
			dbTranStageId = (String) inNonTranChanges.getFieldChange(RoadField.TRAN_STAGE_ID).getNewValue();
		}
		boolean isTroubleClerk = RoadManagerUtil.removeTroubleStageFieldChange(inNonTranChanges);

		// Move the yard position from the transaction changes to the non-transaction changes.
		if (inTranChanges.hasFieldChange(RoadBizMetafield.TRAN_BL_ITEM_YARD_POS) && inNonTranChanges != null) {
			// Moving this before the changes are applied at the next steps keeps it off the
			// transaction. It reaches the workflow only through the non-transaction field map.
			inNonTranChanges.setFieldChange(RoadBizMetafield.TRAN_BL_ITEM_YARD_POS, inTranChanges.getFieldChange(RoadBizMetafield.TRAN_BL_ITEM_YARD_POS));
			inTranChanges.removeFieldChange(RoadBizMetafield.TRAN_BL_ITEM_YARD_POS);
		}
		// The BL is filled from the service order item only when the transaction has no BL, no BL
		// is being set, and the item is being set to a non-null value.
		if(inTran.getTranBlItem() == null &&
				!inTranChanges.hasFieldChange(RoadField.TRAN_BL_ITEM) &&
				inTranChanges.hasFieldChange(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM) &&
				(inTranChanges.getFieldChange(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM).getNewValue() != null)) {
			RoadManagerUtil.populateBlFromSoItem(inTranChanges);
		}
		inTran.applyFieldChanges(scrubOriginalValues(inTranChanges));

		// Find the stage of the transaction and count the transactions still open for it in this exchange area.
		CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(inGate,
				inTran.getTranTruckVisit().isInternal(),
				true);
		CachedGateStage stage = config.getStage(inTran.getTranStageId());
		int  outstandingTransactionsForStageAndXcharea = 0;
		// The count is taken before the stage can advance below and before the workflow runs, so a
		// value of 1 later means this was the last open transaction for its stage and exchange
		// area when submission began.
		outstandingTransactionsForStageAndXcharea = tvdtls.getNextTransactionsForStageAndExchangeArea(stage, inTran.getTranExchangeAreaId()).size();
		if (stage != null && !stage.isTransactionEditAllowed() && !stage.isExchangeLaneAssignmentBooth()) {
			// The stage does not allow editing the transaction, so move on to the next stage automatically,
			// unless the transaction is resolving trouble at a past stage.
			if (!WFTransactionManager.isResolvingTroubleAtPastStage(inTran, dbTranStageId)) {
				inTran.determineNextStage();
			}
			inTran.setStatusOkForStage();

		}

		// Start, end and completion are all recorded for the stage id as it stands after any
		// automatic advance above.
		inTran.recordStageStart(inTran.getTranStageId());
		inTran.recordStageEnd(inTran.getTranStageId());
		inTran.recordStageCompleted(inTran.getTranStageId());
		inTran.setFieldValue(RoadField.TRAN_FACILITY, ContextHelper.getThreadFacility());
		inTran.setFieldValue(RoadField.TRAN_COMPLEX, ContextHelper.getThreadComplex());
		inTran.setFieldValue(RoadField.TRAN_OPERATOR, ContextHelper.getThreadOperator());

		RoadStatsManager statsManager = (RoadStatsManager) Roastery.getBean("roadStatsManager");
		statsManager.recordStageStart(inTran.getTranTruckVisit().getTvdtlsGate(), inTran.getTranStageId(), inTran.getTranTruckVisit());

		inTran.setTranNbr();

		// Client types other than clerk and autogate leave the data source null.
		DataSourceEnum dataSource=null;
		if (GateClientTypeEnum.CLERK.equals(inClientType)) {
			dataSource=DataSourceEnum.GATE_CLERK;
		} else if(GateClientTypeEnum.AUTOGATE.equals(inClientType)){
			dataSource=DataSourceEnum.AUTO_GATE;
		}

		FieldChangesUtil.getDataSourceAwareFieldChanges(inTranChanges,dataSource);

		Map nonTranFields = convertToMap(inNonTranChanges);
		// A missing flag counts as false.
		boolean overrideErrors = AttributeUtils.getAttributeAsBooleanOrDefault(nonTranFields.get(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS), false);

		// Only a true value is pushed to the visit, so an earlier override on the visit is never
		// cleared here.
		if (overrideErrors) {
			inTran.getTranTruckVisit().setOverrideErrors(overrideErrors);
		}

		// This is null when the non-transaction changes carry no failed tasks, and it is passed on
		// as is.
		Map<CachedGateTask, Boolean> failedTasks = (Map<CachedGateTask, Boolean>) nonTranFields.get(RoadBizMetafield.FAILED_TASKS);
		inTran.getTranTruckVisit().setFailedTasks(failedTasks);

		WFTransactionManager wfmanager = WFTransactionManager.getWFManager(inGate, inTran.getTranStageId(), inTran.getTranSubType(), inClientType, inExtensionData);
		TransactionAndVisitHolder tvTran = wfmanager.submitTransaction(inTran, inGate, inTranChanges, nonTranFields, isTroubleClerk,
				inOutPrintRequests);
		if (tvTran.isOk()) {
			// The workflow may have moved the stage on. For trouble resolved at a past stage, the
			// transaction goes back to the stage it was read with.
			if (WFTransactionManager.isResolvingTroubleAtPastStage(inTran, dbTranStageId)) {
				inTran.setTranStageId(dbTranStageId);
			}
			tvdtls.maintainExchangeArea();
			// This stays true when no area-done tasks run, so the check-if-all-done step still
			// runs for the stage.
			boolean areaDoneSkippedOrOK = true;
			String thisExchangeAreaId = inTran.getTranExchangeAreaId();
			// The lane position is captured before the area-done tasks run.
			LocPosition lanePosition = tvdtls.getTvdtlsPosition();
			// Run the area-done tasks when this is the last open transaction for the stage and exchange area,
			// or for autogate when the transaction has no next stage.
			if (outstandingTransactionsForStageAndXcharea == 1 ||
					GateClientTypeEnum.AUTOGATE.equals(inClientType) && (inTran.getTranNextStageId() == null)) {
				// Flushing first lets the area-done tasks' queries see the changes made so far in
				// this session.
				Roastery.getHibernateApi().flush();
				String stageId = stage != null ? stage.getId() : null;
				TransactionAndVisitHolder wfCtx = submitVisitTasks(tvdtls, inGate, stageId, inTran.getTranExchangeAreaId(),
						null, null, false,
						inClientType, GateTaskTimingEnum.AREA_DONE, inExtensionData);
				areaDoneSkippedOrOK = wfCtx.isOk();
				if (thisExchangeAreaId != null) {
					// Record the truck visit as done with the area at the lane position seen before submitting.
					if (tvdtls.getTvdtlsExchangeLane() != null) {
						RoadBizUtil.recordTvAreaDone(tvdtls, lanePosition);
					}
				}
			}

			// For a "check if all done" stage, finish the stage once all its transactions are done.
			if (stage != null && stage.getCheckIfAllDone() && areaDoneSkippedOrOK) {
				doStageDoneIfAllDone(config, stage, inTran.getTranTruckVisit(), inGate, inClientType, inOutPrintRequests, inExtensionData, inTran);
			}
		}
		return tvTran;
	}

	/**
	 * Puts the visit and a transaction into trouble. It reuses, looks up or creates the
	 * transaction, runs any inspection tasks, records the trouble, and returns the transaction
	 * from the trouble workflow.
	 */
	@Override
	public TruckTransaction submitTroubleTransaction(TruckTransaction inExistingTran,
													 FieldChanges inTranChanges,
													 FieldChanges inNonTranChanges,
													 Long inCtrInspectionGkey,
													 Long inChsInspectionGkey,
													 PrintRequestList inOutPrintRequests,
													 List<UserMessage> inMessages,
													 GateClientTypeEnum inClientType,
													 List<? extends Serializable> inExtensionData) throws BizViolation {
		// Take the visit from the existing transaction, or load it by the gkey in the changes.
		TruckVisitDetails tvdtls;

		if (inExistingTran != null) {
			tvdtls = inExistingTran.getTranTruckVisit();
		} else {
			// Without an existing transaction, the changes must carry the truck visit gkey.
			Long tvdtlsGkey = (Long) inTranChanges.getFieldChange(RoadField.TRAN_TRUCK_VISIT).getNewValue();
			tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvdtlsGkey);
		}

		// Mark the visit as in trouble.
		tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.TROUBLE);
		if (isFieldChanged(RoadField.TRAN_TRUCKING_COMPANY, inTranChanges)) {

			// A failed trucking company update is only logged, and the trouble submission carries
			// on.
			try {
				Long truckCompanyGkey = (Long) inTranChanges.getFieldChange(RoadField.TRAN_TRUCKING_COMPANY).getNewValue();
				TruckingCompany trckCompany = TruckingCompany.load(truckCompanyGkey);
				tvdtls.updateTvdtlsTrkCompany(trckCompany);
			} catch (Exception e) {
				LOGGER.warn("Trucking Co. is not updated");
			}
		}

		populateDependents(inTranChanges, tvdtls);
		// The transaction status is trouble.
		inTranChanges.setFieldChange(RoadField.TRAN_STATUS, TranStatusEnum.TROUBLE);
		// A stage id equal to the trouble status key is not a stage; drop it.
		if ((inTranChanges.getFieldChange(RoadField.TRAN_STAGE_ID) != null)
				&& TranStatusEnum.TROUBLE.getKey().equals(inTranChanges.getFieldChange(RoadField.TRAN_STAGE_ID).getNewValue())) {
			inTranChanges.removeFieldChange(RoadField.TRAN_STAGE_ID);
		}

		// Take the sub type from the changes, falling back to the existing transaction.
		Object oSubType = getFieldChangeValue(inTranChanges, RoadField.TRAN_SUB_TYPE);
		TranSubTypeEnum subType;
		if (oSubType instanceof TranSubTypeEnum) {
			subType = (TranSubTypeEnum) oSubType;
		} else if (oSubType instanceof String) {
			subType = TranSubTypeEnum.getEnum((String) oSubType);
		} else if (inExistingTran != null) {
			subType = inExistingTran.getTranSubType();
		} else {
			subType = null;
		}

		TruckTransaction tran;
		if (inTranChanges.getFieldChange(RoadField.TRAN_GKEY) != null) {
			Long tranGkey = (Long) inTranChanges.getFieldChange(RoadField.TRAN_GKEY).getNewValue();
			// The gkey is removed so it is not applied as a field change to the transaction.
			inTranChanges.removeFieldChange(RoadField.TRAN_GKEY);

			tran = (TruckTransaction) HibernateApi.getInstance().get(TruckTransaction.class, tranGkey);
			if (tran == null) {
				// No transaction with that gkey exists; create one with the given transaction number.
				tran = TruckTransaction.create(tvdtls, subType, (Long) getFieldChangeValue(inTranChanges, RoadField.TRAN_NBR));
			}
		} else if (inExistingTran != null) {
			tran = inExistingTran;
		} else {
			// No gkey and no existing transaction: create a new trouble transaction for the visit.
			tran = TruckTransaction.create(tvdtls, subType);
		}

		RoadManagerUtil.setFieldChangesForTransaction(inTranChanges, tran);
		// Details widgets are read only for clerk clients.
		if (GateClientTypeEnum.CLERK.equals(inClientType)) {
			RoadManagerUtil.setFieldChangesFromDetailsWidgets(inTranChanges, tran);
		}

		RoadManagerUtil.setFieldChangesFromReeferDetails(inTranChanges, tran);
		setFieldChangesForEquipmentDtls(inTranChanges, tran);
		setFieldChangesForOog(inTranChanges, tran);
		// Placard details of the transaction.
		RoadManagerUtil.setPlacardFieldChanges(inTranChanges, tran);

		// The changes are applied only after all the helpers above have added theirs.
		tran.applyFieldChanges(scrubOriginalValues(inTranChanges));

		CachedGateConfiguration config = tvdtls.getGateConfiguration();
		CachedGateStage stage = config.getStage(tran.getTranStageId());
		tvdtls.checkActive(stage.isTransactionEditAllowed());

		CachedGateStageBaseConfiguration ttStageConfig = config.getSubTypeStage(tran.getTranSubType(), tran.getTranStageId());
		Boolean isExchangeLaneAssignmentBooth = false;
		String apiGateStageId = null;
		if (inNonTranChanges != null && inNonTranChanges.hasFieldChange(RoadBizMetafield.GATE_API_STAGE_ID)) {
			apiGateStageId = (String) inNonTranChanges.getFieldChange(RoadBizMetafield.GATE_API_STAGE_ID).getNewValue();
			if (apiGateStageId != null) {
				// The booth check uses the stage named by the API, not the transaction's stage.
				isExchangeLaneAssignmentBooth = config.getStage(apiGateStageId).isExchangeLaneAssignmentBooth();
			}
		}

		//canProceedToNextStageIfTrouble determines if we can keep the tran at current stage or go to the next stage
		if (tran.canProceedToNextStageIfTrouble(tran.getTranStageId())) {
			tran.determineNextStage();
		} else if (!isExchangeLaneAssignmentBooth) {
			// Setting the next stage to the current one keeps the transaction where it is. At an
			// exchange lane assignment booth, the next stage is left unchanged.
			tran.setFieldValue(RoadField.TRAN_NEXT_STAGE_ID, tran.getTranStageId());
		}

		tran.setTranFacility(ContextHelper.getThreadFacility());
		tran.setTranComplex(ContextHelper.getThreadComplex());
		tran.setTranOperator(ContextHelper.getThreadOperator());

		// Run the stage's inspection tasks for any given chassis or container inspection.
		if (inChsInspectionGkey != null) {
			RoadInspection chsInspection = (RoadInspection) Roastery.getHibernateApi().get(RoadInspection.class, inChsInspectionGkey);
			// Only the subtype stage's on-submit tasks with an inspection adaptor run. The chassis
			// inspection is run before the container inspection.
			for (CachedGateTask inspectionTask : ttStageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT, IGateTaskInspectionAdaptor.class)) {
				((IGateTaskInspectionAdaptor) inspectionTask.getAdaptor()).executeChsInspection(tran, chsInspection);
			}
		}
		if (inCtrInspectionGkey != null) {
			RoadInspection ctrInspection = (RoadInspection) Roastery.getHibernateApi().get(RoadInspection.class, inCtrInspectionGkey);
			for (CachedGateTask inspectionTask : ttStageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT, IGateTaskInspectionAdaptor.class)) {
				((IGateTaskInspectionAdaptor) inspectionTask.getAdaptor()).executeCtrInspection(tran, ctrInspection);
			}
		}

		// At a booth, stage start and trouble are recorded against the API stage and the stats
		// manager is not called.
		if (isExchangeLaneAssignmentBooth && apiGateStageId != null) {
			tran.recordStageStart(apiGateStageId);
			tran.recordStageHadTrouble(apiGateStageId);
		} else {
			RoadStatsManager statsManager = (RoadStatsManager) Roastery.getBean("roadStatsManager");
			statsManager.recordStageHadTrouble(tran.getTranTruckVisit().getTvdtlsGate(), tran.getTranStageId(),
					tran.getTranTruckVisit());
			tran.recordStageStart(tran.getTranStageId());
			tran.recordStageHadTrouble(tran.getTranStageId());
		}

		Map nonTranFields = convertToMap(inNonTranChanges);
		WFTransactionManager wfMgr = WFTransactionManager.getWFManager(tvdtls.getTvdtlsGate(), tran.getTranStageId(),
				tran.getTranSubType(), inClientType, inExtensionData);
		TransactionAndVisitHolder tvtran = wfMgr.submitTroubleTransaction(tvdtls, tran, tvdtls.getTvdtlsGate(), nonTranFields, false, inOutPrintRequests, inMessages);
		// Only the transaction is returned from the workflow holder.
		return tvtran.getTran();
	}


}
