package com.talbero.road.business.model;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.LockTypeEnum;
import com.talbero.argo.business.model.ArgoLockProvider;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.cargo.business.api.CargoManager;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.GateConfigurationTemplateConstants;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class RoadManagerPea extends BaseSessionPea implements RoadManager, GateConfigurationConstants,
                                                            GateConfigurationTemplateConstants, GateApiConstants,
                                                            IRoadGroovyConsts {

    private static final Logger LOGGER = Logger.getLogger(RoadManagerPea.class.getName());

    private static final String StageTroubleStatusOk = "OK";
    private static final String StageTroubleStatusTrouble = "TROUBLE";
    private static final String StageTroubleStatusNone = "NONE";
    private static final String StageTrouble = "TROUBLE";
    private static final int HASH_FACTOR = 23;

    private static CargoManager getCargoManager() {
        return ((CargoManager)Roastery.getBean("cargoManager"));
    }

	/**
	 * Called when a truck load or unload is detected in the yard. Records the event on the truck transaction.
	 *
	 * @param inTranGkey the transaction gkey
	 * @param inEqId the equipment id that was loaded or unloaded
	 * @param inIsUnloadTruck true if the truck was unloaded; ignored for delivery transactions
	 * @param inClientType the client type
	 * @param inExtensionData extension data
	 */
    @Override
    public void truckLoadOrUnloadDetected(Long inTranGkey, String inEqId, boolean inIsUnloadTruck, GateClientTypeEnum inClientType,
                                          List<? extends Serializable> inExtensionData) {
        TruckTransaction tran = TruckTransaction.findTruckTransactionByGkey(inTranGkey);
        if (tran != null) {
            TruckVisitDetails tvdtls = tran.getTranTruckVisit();
            CachedGateConfiguration config = tvdtls.getGateConfiguration();
            CachedGateStage yardStage = config.getYardStage();
            if (yardStage != null) {

                // See if this is a cancel case, where the tran is marked as returning
                // If so, set it to cancel, or if no other active transactions, mark done
                if (TranStatusEnum.RETURNING.equals(tran.getTranStatus())) {
                    tran.setTranStatus(TranStatusEnum.CANCEL);
                    // This transaction was just set to CANCEL, so a count of zero means it was the
                    // last one in progress on the visit. Only then is the visit moved to the yard
                    // stage's next stage and its units departed.
                    if (tvdtls.getTransactionsInProgressCount() == 0) {
                        // Only done for the last transaction in progress on the visit
                        tvdtls.setTvdtlsNextStageId(yardStage.getNextStageIdNoTran());
                        // if all units are done, "depart" them
                        try {
                          // A BizViolation here does not stop the cancel. It is only recorded on
                          // the exception chain so that the truck visit update below still runs.
                          departUnitsIfAllTransDone(tran);
                        } catch (BizViolation inBizViolation) {
                          // Carry on, only recording the violation
                          RoadBizUtil.appendExceptionChain(inBizViolation);
                        }

                       // Truck visit is updated for the cancelled transaction too
                       updateTruckVisitForCancelTransactionWithSetting(tran);
                    } else {
                        // Other transactions are still in progress. The stage done check runs only
                        // when the yard stage is configured to check if all are done, and any
                        // documents it produces are printed right away.
                        if (yardStage.getCheckIfAllDone()) {
                           PrintRequestList tvPrintRequests = new PrintRequestList();
                           doStageDoneIfAllDone(config, yardStage, tvdtls, tvdtls.getTvdtlsGate(), GateClientTypeEnum.XPS, tvPrintRequests, inExtensionData, tran );
                           printAllDocuments(tvPrintRequests);
                        }
                    }
                    // Cancel transactions, just leave.
                } else if (!TranStatusEnum.CANCEL.equals(tran.getTranStatus())){
                    if (!TranStatusEnum.COMPLETE.equals(tran.getTranStatus())) {
                        if(tvdtls.getTvdtlsExchangeLane() != null){
                          // When the visit has an exchange lane, the lane's getLock is used in
                          // place of the per-visit bucket lock.
                          tvdtls.getTvdtlsExchangeLane().getLock();
                        } else if (yardStage.getCheckIfAllDone())  {
                          // A single tran on the visit does not need a lock. With more than one tran,
                          // an event for a different tran could be processed concurrently.
                          Set<TruckTransaction> activeTrans = tvdtls.getActiveTransactions();
                          // With a single active transaction no lock is taken. With more than one,
                          // events for sibling transactions of the visit could run concurrently.
                          // The boolean result of getLock is not checked here, so the submit below
                          // runs even if locking failed.
                          if(activeTrans.size() > 1 ) {
                            getLock(tvdtls, tran.getTranFacility().getFcyGkey());
                          }
                        }
                        submitTruckLoadOrUnload(tran, inEqId, inIsUnloadTruck, inClientType, inExtensionData);
                    }
                }
            }
        }
    }
    
    private boolean getLock(TruckVisitDetails inTruckVisitDetails, Long inFcyGkey) {
      int lockAttempt = 0;
      
      // The visit key is folded into one of 23 lock buckets, 0 to 22. The modulo runs before
      // Math.abs, so the result is always within -22..22 and never overflows. For example, a hash
      // of -50 gives -50 % 23 = -4, which becomes bucket "4". Different visits that land in the
      // same bucket share one lock.
      int lockHash = Math.abs(inTruckVisitDetails.getPrimaryKey().hashCode() % HASH_FACTOR);
      String lockQualifier = String.valueOf(lockHash);
      
      boolean lockAcquired = false;
      
      // At most two attempts are made, for lockAttempt 0 and 1. Each failure is logged, and false
      // is returned after the second failure.
      while (lockAttempt <= 1 && !lockAcquired) {
        try {
          ArgoLockProvider.setLock(LockTypeEnum.AUTO_COMPLETE_LOCK, lockQualifier, inFcyGkey);
          lockAcquired = true;
        } catch (Exception e) {
          lockAttempt += 1;
          LOGGER.error("Error while trying to get lock  : " + lockQualifier, e);
        }
      }

      return lockAcquired;
    }

    /**
     * Submits the transaction at the yard stage for a detected truck load or unload.
     *
     * @param inTran the transaction
     * @param inEqId the equipment id
     * @param inIsUnloadTruck true if the truck was unloaded
     * @param inClientType the client type
     * @param inExtensionData the extension data
     * @return false if the submit failed, otherwise true
     */
    private boolean submitTruckLoadOrUnload(TruckTransaction inTran, String inEqId, boolean inIsUnloadTruck, GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Entered record truck load or unload for eq = " + inEqId);
        }

        Gate gate = inTran.getTranTruckVisit().getTvdtlsGate();

        // Unloads are ignored for delivery transactions
        if (inTran.isDelivery() && inIsUnloadTruck) {
            return true;
        }

        // For receive transactions, if the ctr# does not match during the load/unload, then just leave
        boolean isReceiveTranForCtr = TranSubTypeEnum.RE.equals(inTran.getTranSubType())
                                      || TranSubTypeEnum.RM.equals(inTran.getTranSubType());
        // A receive transaction (RE or RM) whose container number differs from the detected one is
        // skipped as a success. A null container number on the transaction does not skip it, and
        // the detected number is then written to it.
        if (isReceiveTranForCtr && inTran.getTranCtrNbr() != null && !inTran.getTranCtrNbr().equals(inEqId)) {
            return true;
        }

        // This runs before the submit, so a unit released at the ingate is put back to Yard before
        // the yard stage sees the swapped container.
        checkDeliverySwaps(inTran, inEqId);

        FieldChanges fields = new FieldChanges();
        fields.setFieldChange (RoadField.TRAN_TRUCK_VISIT, inTran.getTranTruckVisit().getCvdGkey());
        fields.setFieldChange (RoadField.TRAN_CTR_NBR_PROVIDED, inEqId);
        fields.setFieldChange (RoadField.TRAN_CTR_NBR_ASSIGNED, inEqId);
        CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(gate, inTran.getTranTruckVisit().isInternal(), true);
        // The final container number is set only when yard is the last gate stage. Otherwise only
        // the provided and assigned numbers change.
        if (config.isLastGateStage("yard")) {
            fields.setFieldChange(RoadField.TRAN_CTR_NBR, inEqId);
        }
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, inTran.getTranSubType());
        fields.setFieldChange(RoadField.TRAN_STAGE_ID, "yard");
        fields.setFieldChange(RoadField.TRAN_HANDLED, new Date());

        PrintRequestList tranPrintRequests = new PrintRequestList();

        // Any exception from the submit is logged and turned into a false return instead of being
        // rethrown. Documents are printed only after a successful submit.
        try {
            submitTransaction(inTran, fields, null, gate, inClientType, tranPrintRequests, inExtensionData);
            printAllDocuments(tranPrintRequests);
        } catch (Exception e) {
        	LOGGER.warn(ExceptionUtils.getStackTrace(e));
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Failed with mesages = " + RoadBizUtil.getMessageCollector());
            }
            return false;
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Exiting from truckLoadOrUnloadDetected = " + RoadBizUtil.getMessageCollector());
        }
        return true;

    }

    /**
     * Only DM transactions are checked. When the container assigned at the ingate differs from the
     * one detected, the assigned unit's active visit, if it is in EC/Out, is rectified back to
     * Yard. Each missing lookup ends the check quietly, with an info log.
     */
    public void checkDeliverySwaps (TruckTransaction inTran, String inEqId) {
        boolean isDM = TranSubTypeEnum.DM.equals(inTran.getTranSubType());

        if(!isDM){
            LOGGER.info("checkDeliverySwaps ignored transaction for " + inEqId + " because tranSubType is not DM");
            return;
        }

        String tranEq = inTran.getTranCtrNbrAssigned();

        if(tranEq == null){
            LOGGER.info("Transaction "+inTran.getTranNbr() + " has a null tranCtrNbrAssigned. Not checking for delivery swaps.");
            return;
        }

        /** Do not perform Delivery Swap Checks when We had a match between tranCtrNbrAssigned & inEqId
          * If inEqId is different, a different unit is being delivered: likely a Delivery Swap.
         */
        if(tranEq.equals(inEqId)){
            LOGGER.info("Transaction "+inTran.getTranNbr() + " was assigned "+inEqId+" at ingate. Not a case of delivery swap");
            return;
        }

        UnitFinder finder = getUnitFinder();
        Equipment equipment = Equipment.findEquipment(tranEq);
        if(equipment == null){
            LOGGER.info("Failed to find Equipment using "+tranEq+". Skipping Delivery Swap Checks");
            return;
        }
        Unit activeUnit = finder.findActiveUnit(ContextHelper.getThreadComplex(), equipment);
        if(activeUnit == null){
            LOGGER.info("Failed to find Active unit for "+tranEq+". Skipping Delivery Swap Checks");
            return;
        }
        UnitFacilityVisit ufv = activeUnit.getUnitActiveUfvNowActive();
        if(ufv == null){
            LOGGER.info("Failed to find Active UFV for "+tranEq+". Skipping Delivery Swap Checks");
            return;
        }

        UfvTransitStateEnum tState = ufv.getUfvTransitState();
        if(UfvTransitStateEnum.S50_ECOUT.equals(tState)){
            LOGGER.info("UFV "+tranEq+" has a T-State of EC/Out." +
                    " This was likely done at the ingate. Reversing it to Yard because a different Unit"+inEqId+" will be delivered instead");
            try{
                RectifyParms rectifyParms = new RectifyParms();
                rectifyParms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
                rectifyParms.setEventNote("Gate Delivery Swap T-State Rectification.");
                ufv.rectify(rectifyParms);
            }
            catch(BizViolation bv){
                LOGGER.info("Encountered BizViolation while trying to reverse T-State of  "+tranEq+" while handling delivery swap" + bv);
            }
        }
    }

    @Override
    public void deleteGateLane(Gate inGate) {
        // Each lane is deleted one by one with carefulDelete. The gate's lane set itself is not
        // cleared here.
        Set gatelanes = inGate.getGateLanes();
        Iterator it = gatelanes.iterator();
        while (it.hasNext()) {
            GateLane gl = (GateLane) it.next();
            ArgoUtils.carefulDelete(gl);
        }
    }

    @Override
    public void createDefaultGates() {
        findOrCreateGateWithDefaultStages("MG", "LpcMainGateConfiguration.xml");
        findOrCreateGateWithDefaultStages("EMPTYGATE", "LpcEmptyGateConfiguration.xml");
        findOrCreateGateWithDefaultStages("2StageNoXPS", "2StageNoSparcsGateConfiguration.xml");
    }
    
    @Override
    public Gate findOrCreateGate(String inGateId) {
        return findOrCreateGateWithDefaultStages(inGateId, "LpcMainGateConfiguration.xml");
    }
    
    /**
     * The gate id is also used as the configuration id. Any existing configuration with that id is
     * detached from every gate, its stages and the configuration itself are deleted, and it is
     * then rebuilt from the XML file.
     */
    private Gate findOrCreateGateWithDefaultStages(String inGateId, String inFileName) {
        String configId = inGateId;
        String xmlStr= RoadBizUtil.convertXMLFileToString(inFileName);

        DomainQuery dq = QueryUtils.createDomainQuery(Gate.class.getSimpleName());
        List gates = _hibernateApi.findEntitiesByDomainQuery(dq);

        // Gate keys are collected first and each gate is reloaded by key before its configuration
        // is cleared.
        List keys = new ArrayList();
        for (int i = 0; i < gates.size(); i++){
            Gate gate = (Gate) gates.get(i);
            GateConfiguration gateConfig = gate.getGateConfig();
            if (gateConfig != null) {
                if (gateConfig.getGateConfigId().equals(configId)) {
                    keys.add(gate.getGateGkey());
                }
            }
        }
        for (int i = 0; i < keys.size(); i++){
            Long gkey = (Long) keys.get(i);
            Gate gate = Gate.findGateByGkey(gkey);
            gate.setGateConfig(null);
            _hibernateApi.update(gate);
        }
        GateConfiguration gateConfig = GateConfiguration.findGateConfigurationById(configId);
        if (gateConfig != null) {
            Set stages = gateConfig.getGateConfigStages();
            List stagekeys = new ArrayList();
            Iterator itr = stages.iterator();
            while(itr.hasNext()){
                GateConfigStage stage = (GateConfigStage)itr.next();
                stage.getStageGkey();
                stagekeys.add(stage.getStageGkey());
            }
            GateConfigStage.deleteGateStage((Serializable[]) stagekeys.toArray(new Serializable[stagekeys.size()]));
            _hibernateApi.delete(gateConfig, true);
        }
        // The flush pushes the deletes to the database before a configuration with the same id is
        // created from the XML.
        _hibernateApi.flush();
        gateConfig = GateConfiguration.createOrUpdateGateConfiguration(xmlStr);
        Gate gate = Gate.findOrCreateGateById(inGateId, inGateId, gateConfig);
        return gate;
    }


    @Override
    @Nullable
    public List findUnitsOrContainerByNbr(String inCtrNbr) {
        return findUnitsOrContainerByNbr(inCtrNbr, false);
    }

    @Override
    @Nullable
    public List findUnitsOrContainerByNbr(String inCtrNbr, boolean inShowActiveOnly) {

        // This returns null, with a SEVERE message, only when no container matches. Otherwise a
        // list is returned, which may be empty.
        List entities = Container.getContainersByCtrNbrOnly(inCtrNbr);
        
        if (entities.isEmpty()) {
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                    ArgoPropertyKeys.EQUIPMENT_NOT_FOUND, null, new String[]{inCtrNbr});
            return null;
        }

        Iterator itr = entities.iterator();

        UnitFinder unitFinder = getUnitFinder();
        List list = new ArrayList();
        
        try {

            while (itr.hasNext()) {
                Container ctr = (Container) itr.next();
                Unit unit = null;
                if (inShowActiveOnly) {
                    // In active-only mode, the first not-detached unit found for each container is
                    // used.
                    List ueList = unitFinder.findNotDetachedUnitEquipment(null, ContextHelper.getThreadComplex(), ctr, true );
                    if (ueList != null && !ueList.isEmpty()) {
                        unit = (Unit) ueList.get(0);
                    }
                } else {
                    unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
                }
                if (unit != null) {
                    list.add(unit);
                }
            }

            // The no-active-equipment message is added only in active-only mode. In attached mode
            // an empty list gets no message.
            if (inShowActiveOnly && list.isEmpty()) {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                        ArgoPropertyKeys.NO_ACTIVE_EQUIPMENT, null, new String[]{inCtrNbr});
            }
        } catch (Exception e) {
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                    RoadPropertyKeys.GATE__UNIT_NOT_FOUND, null, new String[]{inCtrNbr, e.getMessage()});
        }
        return list;
    }

    /**
     * Loads the truck visit and the gate and submits the truck visit at the given stage.
     *
     * @param inUserContext user context
     * @param inTruckVisitGkey the truck visit gkey
     * @param inForceStageFlag force the stage
     * @param inGateId the gate id
     * @param inStageId the stage id
     * @param inOutPrintRequests collects the print requests
     * @param inExtensionData    Extension data.
     * @return the transaction and visit holder, or null if submitting the transactions failed
     */
    @Override
    public TransactionAndVisitHolder submitTruckVisit(UserContext inUserContext,
                                                      Long inTruckVisitGkey,
                                                      boolean inForceStageFlag,
                                                      String inGateId,
                                                      String inStageId,
                                                      Long inScanSetKey,
                                                      GateClientTypeEnum inClientType,
                                                      PrintRequestList inOutPrintRequests,
                                                      boolean inForceSubmitAllTransactions,
                                                      List<? extends Serializable> inExtensionData
    ) throws BizViolation {

        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, inTruckVisitGkey);
        Gate gate = Gate.findGateById(inGateId, true);
        return submitTruckVisit(tvdtls, inForceStageFlag, gate, inStageId, inScanSetKey, inClientType, inOutPrintRequests,
                                inForceSubmitAllTransactions, inExtensionData);
    }

    @Override
    public TransactionAndVisitHolder submitTruckVisit(TruckVisitDetails inTvdtls,
                                                      boolean inForceStage,
                                                      Gate inGate,
                                                      String inStageId,
                                                      Long inScanSetKey,
                                                      GateClientTypeEnum inClientType,
                                                      PrintRequestList inOutPrintRequests,
                                                      boolean inForceSubmitAllTransactions,
                                                      List<? extends Serializable> inExtensionData)
            throws BizViolation {

      // This overload always passes true for sending to trouble.
      return submitTruckVisit(inTvdtls, inForceStage, inGate, inStageId, inScanSetKey, inClientType, inOutPrintRequests,
                                inForceSubmitAllTransactions, true, inExtensionData);
    }

  /**
   * Submits the active transactions of the visit when the stage is an auto stage or all transactions are forced,
   * and then marks the stage done.
   *
     * @param inScanSetKey
     * @param inClientType    from whom we are getting the request
     * @param inSendToTrouble
     * @param inExtensionData extension data
     * @return the transaction and visit holder, or null if submitting the transactions failed
     * @throws BizViolation
 */
@Override
public TransactionAndVisitHolder submitTruckVisit(TruckVisitDetails inTvdtls,
                                                      boolean inForceStage,
                                                      Gate inGate,
                                                      String inStageId,
                                                      Long inScanSetKey,
                                                      GateClientTypeEnum inClientType,
                                                      PrintRequestList inOutPrintRequests,
                                                      boolean inForceSubmitAllTransactions,
                                                      boolean inSendToTrouble,
                                                      List<? extends Serializable> inExtensionData) throws BizViolation {

      Gate gate = inGate;
        CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(inGate, inTvdtls.isInternal(), true);

        CachedGateStage stage = config.getStage(inStageId);

        // Check the visit is active for this stage
        inTvdtls.checkActive(stage.isTransactionEditAllowed().booleanValue());

        // See if this is a gate trouble transaction which has a gate on the visit where
        // it should be set back to. If so, use it.
        if (CachedGateStage.isTrouble(inStageId) && inTvdtls.getTvdtlsGate() != null) {
            gate = inTvdtls.getTvdtlsGate();
        }

        // find if it's manual or auto stage
        boolean isAutoStage = stage.isAutoStage();
        boolean ok = true;
        // Documents are keyed by transaction gkey. The insertion order is kept and they are added
        // to the holder in that order.
        Map transactionDocuments = new LinkedHashMap();
        if (isAutoStage || inForceSubmitAllTransactions) {
            // Submit all the active transactions.
            // From the trouble clerk, use the earliest stage of the transactions
            boolean isTroubleClerk = false;
            String stageId;
            // Submitted from the trouble clerk, the transactions go through the earliest stage
            // among them instead of the trouble stage. The stage done below still uses inStageId.
            if (inStageId.equals(TranStatusEnum.TROUBLE.getKey())) {
                stageId = inTvdtls.getEarliestStageFromTransactions(config).getId();
                isTroubleClerk = true;
            } else {
                stageId = inStageId;
            }

            // On a manual stage this is skipped unless all transactions are forced, and ok stays
            // true.
            ok = submitTransactions(inTvdtls, inTvdtls.getActiveTransactions(), gate, stageId, inScanSetKey, inForceStage, inClientType, inOutPrintRequests, transactionDocuments, inExtensionData);
        }


        TransactionAndVisitHolder tvTran;
        // When any transaction submit fails, the stage is not marked done and null is returned.
        if (ok) {
            tvTran = submitStageDone(inTvdtls, gate, inStageId, inScanSetKey, inForceStage, inClientType, inOutPrintRequests, true, inSendToTrouble, inExtensionData);

            // The visit is updated and the documents attached only when the stage done result is
            // ok. Otherwise the holder is returned without them.
            if (TransactionAndVisitHolder.isOk(tvTran)) {
                HibernateApi.getInstance().update(inTvdtls);
                
                Iterator itr = transactionDocuments.entrySet().iterator();
                while (itr.hasNext()) {
                  Map.Entry entry = (Map.Entry) itr.next();
                  tvTran.addDocuments(((Long) entry.getKey()), (List) entry.getValue());
                }
                
            }
        } else {
            tvTran = null;
        }

        return tvTran;
   }

    /**
     * Submits the visit tasks through the full overload, passing null for its additional argument.
     *
     * @param inTiming      can take null values
     * @param inExtensionData extension data
     * @return the transaction and visit holder
     * @throws BizViolation
     */
    @Override
    public TransactionAndVisitHolder submitVisitTasks(TruckVisitDetails inTvdtls,
                                                      Gate inGate,
                                                      String inStageId,
                                                      String inExchangeAreaId,
                                                      Long inScanSetKey,
                                                      List inApptNbrs,
                                                      boolean inIsTroubleClerk,
                                                      GateClientTypeEnum inClientType,
                                                      GateTaskTimingEnum inTiming, List<? extends Serializable> inExtensionData
    ) throws BizViolation {

      // The argument after the exchange area id is always null from this overload.
      return submitVisitTasks(inTvdtls, inGate, inStageId, inExchangeAreaId, null, inScanSetKey, inApptNbrs, inIsTroubleClerk, inClientType, inTiming, inExtensionData);
    }


}
