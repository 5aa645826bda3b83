package com.talbero.road.business.model;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.thirdparty.gos.GosPrintAdaptor;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.reference.Printer;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.RoadManagerUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.workflow.WFTransactionManager;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.GateConfigurationTemplateConstants;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.portal.configuration.CachedGateStageTranTypeConfiguration;
import com.talbero.vessel.business.schedule.LateArrival;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.apache.log4j.Logger;

/**
 * RoadManagerPea implements all API for Road Entity, mostly for TruckVisitDetails
 *
 */
public class RoadManagerPea extends BaseSessionPea implements RoadManager, GateConfigurationConstants, GateConfigurationTemplateConstants, GateApiConstants, IRoadGroovyConsts {

    private static final Logger          LOGGER                                                    = Logger.getLogger(RoadManagerPea.class.getName());



    /**
     * Decrements the trip count only when it was counted up for this visit. Each pooled chassis is
     * decremented once, even when several of the visit's transactions use it.
     */
    @Override
    public void decrementChassisTripCount(TruckVisitDetails inTvDtls) {
        if (RoadManagerUtil.isTripCountIncremented(inTvDtls)
                && inTvDtls.getTvdtlsTruckTrans() != null) {
            Iterator itCancelledTrans = inTvDtls.getTvdtlsTruckTrans().iterator();
            List<Chassis> chassisList = new ArrayList<>();
            while (itCancelledTrans.hasNext()) {
                TruckTransaction cancelledTran = (TruckTransaction) itCancelledTrans.next();
                Chassis tranChassis = cancelledTran.getTranChassis();
                // A transaction without a linked chassis is matched by its chassis number.
                if (tranChassis == null && cancelledTran.getTranChsNbr() != null) {
                    tranChassis = Chassis.findChassis(cancelledTran.getTranChsNbr());
                }
                if (tranChassis != null && RoadManagerUtil.isChassisPooled(tranChassis)) {
                    // The list guards against decrementing the same chassis twice.
                    if (!chassisList.contains(tranChassis)) {
                        chassisList.add(tranChassis);
                    }
                }
            }
            Iterator itChsList = chassisList.iterator();
            while (itChsList.hasNext()) {
                Chassis chassis = (Chassis) itChsList.next();
                // The trip count is kept per chassis in the equipment state of the complex
                // operator.
                EquipmentState eqState = EquipmentState.findEquipmentState(chassis, ContextHelper.getThreadComplex().getCpxOperator());
                eqState.decrementTripCount();
            }
        }
    }



    /**
     * Checks if we are past cutoffs and the late rolled container is not on late arrival.
     *
     * @param inCv
     * @param inLineOp
     * @param inUnitId
     * @param inIsHazardous
     * @param inIsLiveReefer
     * @return true if BizViolation thrown for pastCutOffs and false for late arrival
     */
    boolean isPastCutOffsAndNotOnLateArrival(CarrierVisit inCv,
                                             LineOperator inLineOp,
                                             String inUnitId,
                                             boolean inIsHazardous,
                                             boolean inIsLiveReefer) {
        // Returns true only when both checks throw. If the cutoff check passes, the late arrival
        // check is not made.
        boolean pastCutOffsAndNotOnLateArrival = false;
        try {
            inCv.validatePastCutOff(inLineOp, inIsHazardous, inIsLiveReefer);
        } catch (BizViolation bv1) {
            try {
                // The cutoff violation is handed on to the late arrival check.
                LateArrival.validateLateArrival(inCv, inUnitId, bv1);
            } catch (BizViolation bv2) {
                pastCutOffsAndNotOnLateArrival = true;
            }
        }
        return pastCutOffsAndNotOnLateArrival;
    }

    @Override
    public CarrierVisit findNextValidCarrierVisit(CarrierVisit inCv,
                                                  LineOperator inLineOp,
                                                  String inUnitId,
                                                  boolean inIsHazardous,
                                                  boolean inIsLiveReefer) {
        CarrierVisit nextCv = inCv;
        // Only lines that roll late containers are moved to another visit. Otherwise the given
        // visit is returned as it is.
        if (inLineOp.isLateCtrRolled()) {
            if (isPastCutOffsAndNotOnLateArrival(inCv, inLineOp, inUnitId, inIsHazardous, inIsLiveReefer)
                    || !inCv.isVisitPhaseActive()) {
                List<? extends VisitDetails> nextCvds = inCv.getCvCvd().findNextVisitsForService();
                // Takes the first next visit for the service, in the order returned, that is
                // active and within cutoffs or on late arrival. If none qualifies, the original
                // visit is returned.
                for (VisitDetails cvd : nextCvds) {
                    CarrierVisit cv = cvd.getCvdCv();
                    if (!isPastCutOffsAndNotOnLateArrival(cv, inLineOp, inUnitId, inIsHazardous, inIsLiveReefer)
                            && cv.isVisitPhaseActive()) {
                        nextCv = cv;
                        break;
                    }
                }
            }
        }
        return nextCv;
    }

    @Override
    public void printToGOS(final Long inDocGkey, Long inPrinterGkey) throws BizViolation {
        // The printer is loaded before the document check. A missing document ends the call
        // without printing.
        Document doc = Document.loadDocByPrimaryKey(inDocGkey);
        Printer printer = Printer.loadPrinterByPrimaryKey(inPrinterGkey);
        if (doc == null) {
            return;
        }

        TruckTransaction tran = doc.getDocTransaction();
        TruckVisitDetails tv = doc.getDocTruckVisit();
        TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tv.getTvdtlsGate(),
                tv.getTvdtlsNextStageId(),
                tv,
                tran);
        // The adaptor is run with a holder built from the visit's gate and next stage; its execute
        // prints the loaded document to the loaded printer.
        GosPrintAdaptor gosAdaptor = new GosPrintAdaptor() {
            @Override
            public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
                printDocument(doc, printer);
            }
        };
        gosAdaptor.execute(tvTran);
    }

    @Override
    public void updateExchangeLane(Long inTranGkey, String inLaneId) {
        TruckTransaction tran = TruckTransaction.findTruckTransactionByGkey(inTranGkey);
        if (tran == null) {
            // An unknown transaction key is a BizFailure here, not a BizViolation as in
            // validateDelivery.
            throw BizFailure.create(RoadPropertyKeys.GATE__NO_TRUCK_TRANSACTION_EXIST_WITH_THIS_TRAN_KEY, null, inTranGkey);
        }

        TruckVisitDetails tvd = tran.getTranTruckVisit();
        tvd.getTvdtlsGate();
        ExchangeLane exchangeLane = ExchangeLane.findByIdRequired(inLaneId);
        ExchangeLane previousLane = tvd.getExchangeLaneAssigned();
        // Lanes match only when both lanes and both keys are present and the keys are equal. For
        // example, keys 5 and 5 match, while a missing previous lane never matches.
        boolean sameExLane = exchangeLane == null || previousLane == null || exchangeLane.getLaneGkey() == null || previousLane.getLaneGkey() == null ? false : exchangeLane.getLaneGkey().equals(previousLane.getLaneGkey());

        //Set the exchange lane to tran and visit
        tvd.setTvdtlsExchangeLane(exchangeLane);
        tran.setTranExchangeLane(exchangeLane);
        // The old lane is cleared only after the new lane is set on the visit and transaction, and
        // only when the lane really changed.
        if (previousLane != null && sameExLane == false) {
            //If the lanes are not same, then remove the truck from the last lane
            getLaneManager().clearTruckInLane(previousLane, tvd);
        }

        //We will check again if there is truck in the lane
        getLaneManager().maintainLaneTruckVisit(exchangeLane, tvd);
    }
    /**
     * API for the 'Check Delivery' business case. The truck transaction is looked up from the first of
     * [inTranGkey, inCtrId, inUyvGkey, inWiGkey] that is given. In query mode (the default) the delivery is only
     * checked and the result is reported through the message collector; otherwise submitCheckDelivery is called.
     *
     * @param inTranGkey       truck transaction key; it must name an active delivery transaction
     * @param inCtrId          container id, used to find the latest active truck transaction for the container
     * @param inUyvGkey        unit yard visit key, whose primary equipment id is used to find the truck transaction
     * @param inWiGkey         work instruction key, whose transaction key is used to find the truck transaction
     * @param inQueryMode      true to only check the delivery, false to submit it
     * @param inClientType     gate client type
     * @param inExtensionData  extension data passed on to the workflow
     */
    @Override
    public void validateDelivery(Long inTranGkey, String inCtrId, Long inUyvGkey, Long inWiGkey, Boolean inQueryMode,
                                 GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData) throws BizViolation {
        LOGGER.warn("RoadManagerPea: called with truckGkey=" + inTranGkey + " CtrId=" + inCtrId + " UyvGkey= " + inUyvGkey + " WorkInstructionGkey= " + inWiGkey);
        // A key of zero is rejected before any lookup, and so is a transaction that is not a
        // delivery or not active.
        if (inTranGkey != null && inTranGkey == 0) {
            throw BizViolation.create(RoadPropertyKeys.GATE__INVALID_TRANSACTION_KEY, null, inTranGkey);
        }
        // A null query mode means query only.
        Boolean queryMode = inQueryMode != null ? inQueryMode : Boolean.TRUE;
        TruckTransaction tran = null;
        if (inTranGkey != null) {
            //simple case -- call the backend and thats it!!. 
            tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, inTranGkey);
            if (tran == null) {
                throw BizViolation.create(RoadPropertyKeys.GATE__NO_TRUCK_TRANSACTION_EXIST_WITH_THIS_TRAN_KEY, null, inTranGkey);
            }
            if (!tran.isDelivery()) {
                throw BizViolation.create(RoadPropertyKeys.GATE__TRANSACTION_NOT_DELIVERY_TRAN, null, inTranGkey);
            }
            // Only TROUBLE, OK and COMPLETE count as active.
            if (!(tran.getTranStatus().equals(TranStatusEnum.TROUBLE) || tran.getTranStatus().equals(TranStatusEnum.OK) || tran.getTranStatus().equals(TranStatusEnum.COMPLETE))) {
                throw BizViolation.create(RoadPropertyKeys.GATE__TRANSACTION_NOT_ACTIVE_TRAN, null, inTranGkey);
            }
        } else if (inCtrId != null) {
            // The lookup is limited to active truck visits and active transactions. A miss is only
            // logged.
            tran = TruckTransaction.findLatestTruckTransactionByCtrNbr(inCtrId, TruckVisitDetails.ACTIVE_STATUSES, TruckTransaction.ACTIVE_STATUSES);
            if (tran == null) {
                LOGGER.warn(" Could not find Truck Transaction for Container Number =" + inCtrId);
            }
        } else if (inUyvGkey != null) {
            //get ctrId from UnitFacility
            UnitYardVisit uyv = (UnitYardVisit) _hibernateApi.load(UnitYardVisit.class, inUyvGkey);
            // The yard visit is resolved to its primary equipment id, which is then looked up as a
            // container number.
            if (uyv != null) {
                UnitFacilityVisit ufv = uyv.getUyvUfv();
                if (ufv != null) {
                    String eqId = ufv.getPrimaryEqId();
                    tran = TruckTransaction.findLatestTruckTransactionByCtrNbr(eqId, TruckVisitDetails.ACTIVE_STATUSES, TruckTransaction.ACTIVE_STATUSES);
                }
            }
            if (uyv == null) {
                LOGGER.warn(" Could not find Unit Yard Visit for Key =" + inUyvGkey);
            }
            if (tran == null) {
                LOGGER.warn(" Could not find Truck Transaction for Unit Yard Visit Key  =" + inUyvGkey);
            }
        } else if (inWiGkey != null) {
            WorkInstruction wi = (WorkInstruction) _hibernateApi.load(WorkInstruction.class, inWiGkey);
            if (wi != null) {
                Long wiTranGkey = wi.getWiTranGkey();
                if (wiTranGkey != null) {
                    tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, wiTranGkey);
                }
            }
            if (wi == null) {
                LOGGER.warn(" Could not find Work Instruction for Key =" + inWiGkey);
            }
            if (tran == null) {
                LOGGER.warn(" Could not find Truck Transaction for Work Instruction Key  =" + inWiGkey);
            }
        }
        // The check goes ahead when a transaction was found or a container id was given. A
        // container id with no matching transaction is checked without one. If only a key was
        // given and nothing was found, the call ends after the warnings, with no message.
        if (tran != null || inCtrId != null) {
            if (queryMode) {
                if (tran != null) {
                    LOGGER.info("RoadManagerPea: calling checkDelivery with Tran Gkey =" + tran.getTranGkey() + " ,Tran Nbr =" + tran.getTranNbr() + " and CtrId=" + inCtrId);
                }
                MessageCollector messageCollector = checkDelivery(tran, inCtrId, inClientType, inExtensionData);
                // On success the success message is added to the thread collector. Otherwise the
                // collected errors are copied there.
                if (!messageCollector.hasError()) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CHECK_DELIVERY_SUCCESS, null, null);
                } else {
                    ArgoUtils.appendMessagesToCollector(messageCollector.getMessages());
                }
            } else {
                if (tran != null) {
                    LOGGER.info("RoadManagerPea: calling submitCheckDelivery with Tran Gkey =" + tran.getTranGkey() + " ,Tran Nbr =" + tran.getTranNbr() + " and CtrId=" + inCtrId);
                }
                submitCheckDelivery(tran, inCtrId, inClientType, inExtensionData);
            }
        }
    }

    @Override
    public MessageCollector checkDelivery(final TruckTransaction inTran,
                                          final String inEqId,
                                          final GateClientTypeEnum inClientType,
                                          final List<? extends Serializable> inExtensionData) throws BizViolation {
        if (inTran != null) {
            LOGGER.debug("RoadManagerPea: calling submitCheckDelivery with Tran Gkey =" + inTran.getTranGkey() + " ,Tran Nbr =" + inTran.getTranNbr() + " and CtrId=" + inEqId);
        }
        final TruckTransaction finalTran = inTran;
        final String finalCtrId = inEqId;
        PersistenceTemplate pt = new PersistenceTemplate(ContextHelper.getThreadUserContext());
        // The tasks run in their own persistence transaction under the thread user context. A
        // BizViolation from them is registered in the thread message collector rather than thrown,
        // so the caller reads the outcome from the returned collector.
        MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                MessageCollector threadMessageCollector = ContextHelper.getThreadMessageCollector();
                try {
                    if (finalTran != null) {
                        LOGGER.info("RoadManagerPea: calling executeBizTasksForDeliveryCheck with Tran Gkey =" + finalTran.getTranGkey() + " ,Tran Nbr =" + finalTran.getTranNbr() + " and CtrId=" + finalCtrId);
                    }
                    executeBizTasksForDeliveryCheck(finalTran, finalCtrId, inClientType, inExtensionData);
                    // This success message is the marker that checkDelivery looks for afterwards
                    // to swap in an empty collector.
                    if (!threadMessageCollector.hasError()) {
                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CHECK_DELIVERY_SUCCESS, null, null);
                    }
                } catch (BizViolation bv) {
                    threadMessageCollector.registerExceptions(bv);
                }
            }
        });
        //A successful check returns an empty message collector
        if (mc.containsMessage(RoadPropertyKeys.GATE__CHECK_DELIVERY_SUCCESS)) {
            MessageCollector newMc = MessageCollectorFactory.createMessageCollector();
            mc = newMc;
        }
        return mc;
    }

    private void executeBizTasksForDeliveryCheck(TruckTransaction inTran,
                                                 String inEqId,
                                                 GateClientTypeEnum inClientType,
                                                 List<? extends Serializable> inExtensionData) throws BizViolation {
        if (inTran != null) {
            LOGGER.debug("RoadManagerPea: called executeBizTasksForDeliveryCheck with Tran Gkey =" + inTran.getTranGkey() + " ,Tran Nbr =" + inTran.getTranNbr() + " and CtrId=" + inEqId);
        }
        TranSubTypeEnum tranSubType = null;
        TruckVisitDetails tvdtls = null;
        CachedGateConfiguration config = null;
        Gate defaultGate = Gate.findGateById(RoadConfig.CHECK_DELIVERY_GATE_ID.getSetting(ContextHelper.getThreadUserContext()));
        if (defaultGate != null) {
            LOGGER.debug("RoadManagerPea: defaultGate =" + defaultGate.getGateId());
        }
        // A container id is required even when a transaction is given. When validateDelivery finds
        // the transaction by transaction, yard visit or work instruction key, it passes a null id
        // here, so this violation is raised.
        if (inEqId == null) {
            throw BizViolation.create(RoadPropertyKeys.GATE__CTR_REQUIRED, null, null);
        }
        if (inTran != null) {
            tvdtls = inTran.getTranTruckVisit();
        }
        // The configuration comes from the truck visit's gate when the transaction has a visit.
        // Otherwise it comes from the gate named by the CHECK_DELIVERY_GATE_ID setting. If neither
        // is available, nothing is checked and no error is raised.
        if (tvdtls != null) {
            if (tvdtls.getTvdtlsGate() != null) {
                LOGGER.debug("RoadManagerPea: reading configuration from truck visit gate =" + tvdtls.getTvdtlsGate().getGateId());
            }
            config = tvdtls.getGateConfiguration();
        } else if (defaultGate != null) {
            LOGGER.debug("RoadManagerPea: reading configuration from default gate =" + defaultGate.getGateId());
            config = GateConfigFactory.getGateConfiguration(defaultGate, false, true);
        }
        if (config != null) {
            Gate gate = tvdtls != null ? tvdtls.getTvdtlsGate() : defaultGate;
            // Every gate configuration used for this check must have a stage with the id
            // CheckDelivery.
            CachedGateStage validateDelivryStage = config.getStage("CheckDelivery");
            if (validateDelivryStage == null) {
                throw BizViolation.create(RoadPropertyKeys.GATE__NO_STAGE_EXIST_WITH_THIS_ID, null, null, "CheckDelivery", gate.getGateId());
            }
            // A container that is not found is only logged. The check still runs, with a null
            // container on the transaction.
            Container newContainer = Container.findContainer(inEqId);
            if (newContainer == null) {
                LOGGER.warn("RoadManagerPea: Could not find a valid container for container nbr =" + inEqId);
            }
            Unit unit = getUnitFinder().findActiveUnit(ContextHelper.getThreadComplex(), newContainer);
            if (newContainer != null && unit == null) {
                LOGGER.warn("RoadManagerPea: Could not find a valid and active unit for container =" + newContainer);
            }

            TruckTransaction tran = null;
            // The given transaction is changed in place: its container, container operator and
            // container number are set from inEqId, and its stage becomes CheckDelivery.
            if (inTran != null) {
                tran = inTran;
                tvdtls = inTran.getTranTruckVisit();
                tranSubType = inTran.getTranSubType();
                tran.setTranContainer(newContainer);
                tran.setTranCtrOperator(newContainer != null ? newContainer.getEquipmentOperator() : null);
                tran.setTranCtrNbr(inEqId);
                tran.setTranStageId(validateDelivryStage.getId());
            } else {
                // With no transaction, a new transaction and visit are built for the check. The
                // sub-type follows the unit category: IMPORT gives DI, EXPORT gives DE, STORAGE
                // gives DM. Any other category, or no active unit, leaves the sub-type null.
                if (unit != null) {
                    UnitCategoryEnum unitCategory = unit.getUnitCategory();
                    if (unitCategory == UnitCategoryEnum.IMPORT) {
                        tranSubType = TranSubTypeEnum.DI;
                    } else if (unitCategory == UnitCategoryEnum.EXPORT) {
                        tranSubType = TranSubTypeEnum.DE;
                    } else if (unitCategory == UnitCategoryEnum.STORAGE) {
                        tranSubType = TranSubTypeEnum.DM;
                    }
                }
                tran = new TruckTransaction();
                tran.setTranContainer(newContainer);
                tran.setTranCtrNbr(inEqId);
                tran.setTranCtrNbrAssigned(inEqId);
                tran.setTranSubType(tranSubType);
                // The built visit holds only this one transaction.
                Set<TruckTransaction> trans = new LinkedHashSet<TruckTransaction>();
                trans.add(tran);
                tvdtls = new TruckVisitDetails();
                tvdtls.setTvdtlsTruckTrans(trans);
            }
            String tranSubTypeId = tranSubType != null ? tranSubType.getKey() : null;
            // A null sub-type is passed on as a null key.
            CachedGateStageTranTypeConfiguration tranTypeConfiguration = config.getSubTypeStage(tranSubTypeId, validateDelivryStage.getId());
            if (tranTypeConfiguration == null) {
                LOGGER.warn("Could not find Validate Delivery Tran Type configuration for tran sub type=" + tranSubTypeId + " and stage id =" + validateDelivryStage.getId());
            }
            TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gate, validateDelivryStage.getId(), tvdtls, tran);
            LOGGER.warn("Could not build TransactionAndVisitHolder for gate =" + gate.getGateId() + " stage =" + validateDelivryStage.getId() + "  truck visit = " + tvdtls + " and transaction =" + tran);
            // Only the ON_SUBMIT tasks of the sub-type stage run. When no sub-type configuration
            // is found, no task runs and no error is raised, so checkDelivery reports the check as
            // a success.
            if (tranTypeConfiguration != null) { //Start processing WFL tasks
                WFTransactionManager wfmanager = WFTransactionManager.getWFManager(gate, validateDelivryStage.getId(), tranSubType, inClientType, inExtensionData);
                LOGGER.debug("Calling WFTransactionManager.executeTasks with tasks = " + tranTypeConfiguration.getAllTasks(GateTaskTimingEnum.ON_SUBMIT) + " dao = " + dao + " and stage = " + validateDelivryStage);
                wfmanager.executeTasks(tranTypeConfiguration.getAllTasks(GateTaskTimingEnum.ON_SUBMIT), dao, validateDelivryStage);
            }
        }
    }

}
