package com.talbero.road.business.model;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.api.ITransactionType;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.util.RoadManagerUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.business.workflow.WFTransactionManager;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.GateConfigurationTemplateConstants;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class RoadManagerPea extends BaseSessionPea implements RoadManager, GateConfigurationConstants,
		GateConfigurationTemplateConstants, GateApiConstants, IRoadGroovyConsts {

	private static final Logger LOGGER = Logger.getLogger(RoadManagerPea.class.getName());

	@Override
	public TruckTransaction submitTransaction(Gate inGate, CachedGateStage inStage, TruckVisitDetails inTvdtls, Boolean inSlotIsEntered,
											  FieldChanges inTranChanges, FieldChanges inNonTranChanges, PrintRequestList inPrintRequests,
											  TruckActionsHolder inActions, GateClientTypeEnum inClientType,
											  List<? extends Serializable> inExtensionData) throws BizViolation {
		TruckVisitDetails tvdtls = inTvdtls;
		// When no visit is passed, the changes must carry TRAN_TRUCK_VISIT.
		if (tvdtls == null) {
			Long tvdtlsGkey = (Long) inTranChanges.getFieldChange(RoadField.TRAN_TRUCK_VISIT).getNewValue();
			tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class,
					tvdtlsGkey);
		}
		// The visit is checked before any change is applied to it.
		tvdtls.checkActive(inStage.isTransactionEditAllowed());

		if (isFieldChanged(RoadField.TRAN_TRUCKING_COMPANY, inTranChanges)) {
			Long truckCompanyGkey = (Long) inTranChanges.getFieldChange(RoadField.TRAN_TRUCKING_COMPANY).getNewValue();
			TruckingCompany trckCompany = TruckingCompany.load(truckCompanyGkey);
			tvdtls.updateTvdtlsTrkCompany(trckCompany);
		}
		// Reattach the persisted bin to the incoming position
		if (inTranChanges.getFieldChange(RoadField.TRAN_CTR_POSITION) != null) {
			LocPosition loc = (LocPosition)inTranChanges.getFieldChange(RoadField.TRAN_CTR_POSITION).getNewValue();
			if (loc != null && loc.getPosBin() != null && loc.getPosBin().getAbnGkey() != null) {
				Long abnGkey = loc.getPosBin().getAbnGkey();
				AbstractBin bin = (AbstractBin) HibernateApi.getInstance().get(AbstractBin.class, abnGkey);
				if (bin != null) {
					loc.setPosBin(bin);
				}
			}
		}

		// The batch number belongs to the visit. It is removed so it is not applied again as a
		// transaction field.
		if (inTranChanges.getFieldChange(RoadField.TVDTLS_OUT_BAT_NBR) != null) {
			String outBatNbr = (String)inTranChanges.getFieldChange(RoadField.TVDTLS_OUT_BAT_NBR).getNewValue();
			tvdtls.setTvdtlsOutBatNbr(outBatNbr);
			inTranChanges.removeFieldChange(RoadField.TVDTLS_OUT_BAT_NBR);
		}
		
		Gate gate = inGate;
		CachedGateConfiguration config = tvdtls.getGateConfiguration();

		// If the stage doesn't allow editing of a transaction and is not an exchange lane assignment booth,
		// the transaction is moved to this stage.
		if (!inStage.isTransactionEditAllowed() && !inStage.isExchangeLaneAssignmentBooth()) {
			inTranChanges.setFieldChange(RoadField.TRAN_STAGE_ID,inStage.getId());
		}

		TruckTransaction tran;
		// This also rewrites TRAN_SUB_TYPE in the changes to the enum value.
		TranSubTypeEnum subType = convertTranSubType(inTranChanges);
		if (inTranChanges.getFieldChange(RoadField.TRAN_GKEY) == null) {
			//This is a create operation only if the transaction can start at this stage (or stage list)
			if (!config.canTransactionStartAtStage(subType != null ? subType.getKey() : null, inStage.getId())) {
				throw BizViolation.create(RoadPropertyKeys.GATE__TRANSACTION_CANT_START_HERE, null,
										 (subType != null ? subType.getKey() : null));
			}
			tran = TruckTransaction.create(tvdtls, subType);
			//set the transaction nbr as FieldChange for rest of the entity building
			inTranChanges.setFieldChange(RoadField.TRAN_NBR, tran.getTranNbr());
		} else {
			//continue an existing transaction
			Long tranGkey = (Long) inTranChanges.getFieldChange(RoadField.TRAN_GKEY).getNewValue();
			// Removed so the gkey is never applied as a field change.
			inTranChanges.removeFieldChange(RoadField.TRAN_GKEY);
			tran = (TruckTransaction) HibernateApi.getInstance().get(TruckTransaction.class, tranGkey);
			if (subType == null && tran != null) {
				subType = tran.getTranSubType();
			}
			// The gkey matched no stored transaction, so one is created with the supplied
			// TRAN_NBR. The subtype may still be null here.
			if (tran == null) {
				Long tranNbr = (Long) getFieldChangeValue(inTranChanges, RoadField.TRAN_NBR);
				tran = TruckTransaction.create(tvdtls, subType, tranNbr);
			}
		}
		if (TranStatusEnum.COMPLETE.equals(tran.getTranStatus()) && ! inStage.isTransactionEditAllowed()) {
			//We can only edit complete Transactions from a stage that has allowed edits
			throw BizViolation.create(RoadPropertyKeys.GATE_STAGE_CANNOT_PROCESS_COMPLETED_TRANSACTION, null,
					new String[]{inStage.getId()}, tran.getTranNbr());
		}

		// Cancelled, closed and returning transactions are rejected at every stage.
		if (TranStatusEnum.CANCEL.equals(tran.getTranStatus()) || TranStatusEnum.CLOSED.equals(tran.getTranStatus())
				|| TranStatusEnum.RETURNING.equals(tran.getTranStatus())) {
            throw BizViolation.create(RoadPropertyKeys.GATE__CANNOT_SUBMIT_CANCELLED_OR_CLOSED_TRANSACTION, null,
                tran.getTranNbr(), null);
        }
		boolean isExpectedAtLaterStage;
		// A transaction bound for a different gate than the visit is treated as expected at a
		// later stage.
		if (tran.getNextGate() != tvdtls.getTvdtlsGate()) {
			isExpectedAtLaterStage = true;
		} else if (tran.getTranNextStageId() != null) {
			isExpectedAtLaterStage = config.isStageAfter(tran.getTranNextStageId(), inStage.getId());
            } else {
			isExpectedAtLaterStage = false;
		}

		// Break-bulk data recorded here forces processing at this stage.
		if (tran.isBreakBulk() && RoadManagerUtil.isBreakBulkDataRecorded(inTranChanges)) {
			isExpectedAtLaterStage = false;
		}

		//If the transaction has trouble at this stage and may proceed to the next stage despite it,
		//process it here and keep its current stage.
		if(tran.hasTroubleAtStage(inStage.getId()) && tran.canProceedToNextStageIfTrouble(inStage.getId())){
			isExpectedAtLaterStage = false;
			String tranStageId = tran.getTranStageId();
			// Keep the transaction's current stage by passing it in the non-transaction changes.
			if(tranStageId != null && tranStageId != inStage.getId()){
				inNonTranChanges.setFieldChange(RoadField.TRAN_STAGE_ID, tranStageId);
		}
		}

        boolean hasCompletedLaterStage = false;
        // A later completed stage only counts when the transaction is at this gate.
        if (gate.equals(tran.getTranGate())) {
            hasCompletedLaterStage = tran.getTranStageId() != null
                    && config.isStageAfter(tran.getTranStageId(), inStage.getId());
        }

		// Order matters. TRAN_TRKC_ID and the dependent fields must be in the changes before they
		// are applied to the transaction below.
		replaceVisitLevelChanges(inTranChanges);
        populateDependents(inTranChanges, tvdtls);

		RoadManagerUtil.populateReleaseNbrDependents(inTranChanges, inNonTranChanges, subType);
        RoadManagerUtil.populateEqofromDuplicates(inTranChanges, inNonTranChanges);
        RoadManagerUtil.populateEqoDependents(inTranChanges, subType);

		// Early return when the transaction belongs to a later stage that this stage cannot take,
		// or it has already passed a later stage at this gate. The visit is not attached and no
		// workflow runs, but the dependent field changes above have already been added to
		// inTranChanges.
		if (isExpectedAtLaterStage && (!inStage.allowsStage(tran.getTranNextStageId()) || hasCompletedLaterStage)) {
			return tran;
		}
        tran.setTranTruckVisit(tvdtls);

		RoadManagerUtil.setFieldChangesForTransaction(inTranChanges, tran);

		//Save tran details to tran level if the client is clerk
		if (GateClientTypeEnum.CLERK.equals(inClientType)) {
			RoadManagerUtil.setFieldChangesFromDetailsWidgets(inTranChanges, tran);
		}
		RoadManagerUtil.setFieldChangesFromReeferDetails(inTranChanges, tran);

		setFieldChangesForEquipmentDtls(inTranChanges, tran);

		setFieldChangesForOog(inTranChanges, tran);

        RoadManagerUtil.setPlacardFieldChanges(inTranChanges, tran);

		if (tran.isDelivery()) {
			RoadManagerUtil.clearTranHazIfMismatchCtr(inTranChanges, tran);
		}

		if (GateClientTypeEnum.AUTOGATE.equals(inClientType)) {
			RoadManagerUtil.setFieldChangesForBundles(inNonTranChanges, tran);
		}

		String slotId = null;
		// A position is built when the slot is flagged as entered or a slot change is present.
		if (Boolean.TRUE.equals(inSlotIsEntered) || inTranChanges.hasFieldChange(RoadBizMetafield.T_TRAN_POSITION_SLOT_ID)) {
            boolean isValidBinRequired;
            if (inTranChanges.getFieldChange(RoadBizMetafield.T_TRAN_POSITION_SLOT_ID) != null) {
                    slotId = (String) inTranChanges.getFieldChange(RoadBizMetafield.T_TRAN_POSITION_SLOT_ID).getNewValue();
                    isValidBinRequired = true;
            } else {
                // creates a position but does NOT require a valid bin
                    slotId = "";
                    isValidBinRequired = false;
			}

            Gate posGate = gate == null ? null : gate;
            inTranChanges.setFieldChange(RoadField.TRAN_CTR_POSITION,
                    LocPosition.createYardPosition(posGate != null ? posGate.getDefaultYard() : null,
                            slotId, null,
                            tran.getTranEqLength(EquipBasicLengthEnum.BASIC20), isValidBinRequired));
            // Only the built position is applied, not the raw slot id.
            inTranChanges.removeFieldChange(RoadBizMetafield.T_TRAN_POSITION_SLOT_ID);
        }

		// The release number was already used to populate dependents above.
		if (inTranChanges.getFieldChange(RoadBizMetafield.T_TRAN_RELEASE_NBR) != null){
			inTranChanges.removeFieldChange(RoadBizMetafield.T_TRAN_RELEASE_NBR);
		}

		// At a trouble stage, workflow runs against the visit's gate.
		if (inStage.isTrouble() && tran.getTranTruckVisit() != null && tran.getTranTruckVisit().getTvdtlsGate() != null) {
			gate = tran.getTranTruckVisit().getTvdtlsGate();
		}

		// Keep the stage from before this submit. Workflow runs with this stage set, and the old
		// stage is restored below for editing stages and lane assignment booths.
		String stageIdBeforeEditingStage = tran.getTranStageId();

		// go to the new stage
		tran.setTranStageId(inStage.getId());
		//If trouble is being resolved at a past stage, keep the previous stage.
		if(WFTransactionManager.isResolvingTroubleAtPastStage(tran, stageIdBeforeEditingStage)){
			tran.setTranStageId(stageIdBeforeEditingStage);
		}

		TransactionAndVisitHolder wfCtx = submitTransaction(tran, inTranChanges, inNonTranChanges, gate, inClientType, inPrintRequests, inExtensionData);

		TruckActionsHolder.setActionsFromWorkflowContext(inActions, wfCtx);

		//Now set it back in case this transaction gets referenced later and we still need the editing stage.
		//Only do this for editing stage and lane assignment booth
		if (stageIdBeforeEditingStage != null && (inStage.isTransactionEditAllowed()  || inStage.isExchangeLaneAssignmentBooth())) {
			tran.setTranStageId(stageIdBeforeEditingStage);
		}

		return tran;
	}

	@Nullable
	private TranSubTypeEnum convertTranSubType(FieldChanges inChanges) throws BizViolation {
		TranSubTypeEnum subType = null;
		FieldChange change = inChanges.getFieldChange(RoadField.TRAN_SUB_TYPE);
		if (change != null) {
			if (change.getNewValue() instanceof ITransactionType) {
				subType = TransactionTypeUtil.getTranSubTypeEnum((ITransactionType)change.getNewValue());
			} else if (change.getNewValue() instanceof String) {
				subType = TransactionTypeUtil.getTranSubTypeEnum((String)change.getNewValue());
			}
			inChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, subType);
		}
		return subType;
	}

	@Override
	public void populateDependents(FieldChanges inFieldChanges, TruckVisitDetails inTvdtls) {
		RoadManagerUtil.populateTruckingCoDependents(inFieldChanges, inTvdtls);
		RoadManagerUtil.populateCtrDamages(inFieldChanges);
		RoadManagerUtil.populateBundles(inFieldChanges);
		RoadManagerUtil.populateCargoDependents(inFieldChanges);
		RoadManagerUtil.populateVGMFields(inFieldChanges);
	}

	/**
	 * Adds TRAN_TRKC_ID from the trucking company gkey. A null value or an unknown company leaves
	 * the changes untouched.
	 */
	public void replaceVisitLevelChanges(FieldChanges inFieldChanges) {
	        if (inFieldChanges.hasFieldChange(RoadField.TRAN_TRUCKING_COMPANY) &&
                    inFieldChanges.getFieldChange(RoadField.TRAN_TRUCKING_COMPANY).getNewValue() != null){
                Long trkcGkey = (Long)inFieldChanges.getFieldChange(RoadField.TRAN_TRUCKING_COMPANY).getNewValue();
                TruckingCompany trkc = TruckingCompany.load(trkcGkey);
                if (trkc != null){
                    inFieldChanges.setFieldChange(RoadField.TRAN_TRKC_ID, trkc.getBzuId());
                }
            }
    }

	/**
	 * Submits stage done for the visit when every transaction in progress has moved past this stage,
	 * unless a transaction is headed to another gate.
	 */
	private void doStageDoneIfAllDone(CachedGateConfiguration inConfig, CachedGateStage inStage,
									  TruckVisitDetails inTvdtls, Gate inGate, GateClientTypeEnum inClientType,
									  PrintRequestList inOutPrintRequests, List<? extends Serializable> inExtensionData,
									  TruckTransaction inTruckTransaction) {
		boolean allDone = true;
		boolean hasGateChanged = false;
		boolean isReceival = inTruckTransaction.isReceival();

		Iterator<TruckTransaction> itr = inTvdtls.getTransactionsInProgress().iterator();
		// Scanning stops at the first transaction bound for another gate, so transactions after it
		// are not checked.
		while (itr.hasNext() && !hasGateChanged) {
			TruckTransaction tran = itr.next();
			// For a receival, the visit's other transactions are reloaded so their latest next
			// gate and next stage are read.
			if (!tran.equals(inTruckTransaction) && isReceival) {
				_hibernateApi.refresh(tran);
			}

			if (tran.getTranNextGate() != null && !inGate.equals(tran.getTranNextGate())) {
				hasGateChanged = true;
				continue;
			}
			// A transaction with no next stage does not hold back stage done.
			if (tran.getTranNextStageId() != null) {
				allDone = allDone && inConfig.isStageAfter(tran.getTranNextStageId(), inStage.getId());
			}
		}
		if (allDone) {
			// Flush so stage done sees the changes made so far.
			Roastery.getHibernateApi().flush();
			try {
				// A failed stage done is only logged and does not reach the caller.
				submitStageDone(inTvdtls, inGate, inStage.getId(), null, false, inClientType, inOutPrintRequests,
								inExtensionData);
			} catch (BizViolation bizViolation) {
				LOGGER.warn("Couldn't process STAGE DONE");
				LOGGER.warn("Exception=" + bizViolation.toString());
			}
		}
	}

	/**
	 * Copies only the new values, dropping any original values. Null input gives an empty set.
	 */
	private FieldChanges scrubOriginalValues(FieldChanges inFieldChanges) {
		FieldChanges scrubedFieldChanges = new FieldChanges();
		if (inFieldChanges != null) {
			Iterator it = inFieldChanges.getIterator();
			while (it.hasNext()) {
				FieldChange fc = (FieldChange)it.next();
				scrubedFieldChanges.setFieldChange(fc.getMetafieldId(), fc.getNewValue());
			}
		}
		return scrubedFieldChanges;
	}
}
