/*
 * Runs the road gate's business operations: it creates and loads truck visits, submits their
 * transactions and stages, records trouble, cancels transactions and undoes what they did to
 * units, and prints gate documents. The main path starts at submitTruckVisit or one of the
 * submitTransaction overloads. These write field changes onto TruckTransaction and
 * TruckVisitDetails and then hand off to a WFTransactionManager built for the gate, stage, sub
 * type or timing, and client type. submitStageDone then decides whether the visit may leave the
 * stage and moves its next stage id forward. Yard load and unload events come in through
 * truckLoadOrUnloadDetected and reuse the same submit path at the yard stage. State is shared
 * through the persisted entities and the thread's message collector, where many methods add errors
 * instead of throwing, and Groovy scripts, when configured, run at fixed hook points.
 */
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
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.Lane;
import com.talbero.argo.util.ArgoGroovyUtils;
import com.talbero.argo.util.CustomGroovyInvoker;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.api.RoadStatsManager;
import com.talbero.road.business.atoms.TranStageStatusEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.workflow.WFTransactionManager;
import com.talbero.road.portal.configuration.CachedGateStageTranTypeConfiguration;
import java.util.Collection;
import java.util.HashSet;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.inventory.business.units.Goods;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.util.RoadManagerUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.portal.FieldChange;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.business.api.ITransactionType;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.framework.portal.AttributeUtils;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.util.internationalization.ITranslationContext;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.road.business.adaptor.IGateTaskInspectionAdaptor;
import com.talbero.road.portal.FieldChangesUtil;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.util.PrintUtil;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.business.reference.CancelReason;
import com.talbero.road.business.reference.Printer;
import com.talbero.road.portal.PrintRequestEntry;
import java.util.HashMap;
import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.framework.util.DateUtil;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.imdg.ObservedPlacard;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.orders.business.serviceorders.CargoServiceOrder;
import com.talbero.orders.business.serviceorders.CargoServiceOrderItem;
import com.talbero.road.RoadConfig;
import com.talbero.road.portal.configuration.CachedGateStageVisitConfiguration;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;
import java.util.Calendar;
import com.talbero.argo.business.api.IReleaseDocument;
import com.talbero.argo.business.atoms.ServiceOrderStatusEnum;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.snx.IEntityXmlExporter;
import com.talbero.argo.business.snx.SnxUtil;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.util.BizFailure;
import com.talbero.inventory.business.InventoryFacade;
import com.talbero.inventory.business.units.ImportDeliveryOrder;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.configuration.GateConfigurationValidator;
import com.talbero.road.business.configuration.GateConfigurationValidatorContext;
import java.util.Arrays;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.springframework.util.StringUtils;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.business.atoms.TruckVisitStatusGroupEnum;
import java.text.SimpleDateFormat;
import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.persistence.PersistenceTemplateSessionProhibited;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.units.ReeferRecord;
import com.talbero.inventory.business.units.ReeferRqmnts;
import com.talbero.road.business.adaptor.thirdparty.gos.GosPrintAdaptor;
import com.talbero.road.business.adaptor.thirdparty.gos.ResetPedestal;
import com.talbero.road.business.api.RoadFinder;
import com.talbero.road.business.apihandler.GateApiXmlUtil;
import com.talbero.road.business.apihandler.ProcessTruckHandler;
import com.talbero.road.business.apihandler.StageDoneHandler;
import com.talbero.road.business.lanes.LaneScanUtil;
import com.talbero.road.business.reference.Console;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.vessel.business.schedule.LateArrival;
import java.util.LinkedHashSet;
import com.talbero.argo.business.model.Yard;
import com.talbero.community.message.Message;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.quartz.QuartzJobDetail;
import com.talbero.framework.quartz.triggers.TriggerHelper;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.road.business.adaptor.GateTaskHelper;
import com.talbero.road.business.adaptor.thirdparty.gos.GosAdaptor;
import com.talbero.road.business.api.LaneManager;
import com.talbero.road.business.xps.XpsMsgFactory;

public class RoadManagerPea extends BaseSessionPea implements RoadManager, GateConfigurationConstants,
                                                            GateConfigurationTemplateConstants, GateApiConstants,
                                                            IRoadGroovyConsts {

    private static final Logger LOGGER = Logger.getLogger(RoadManagerPea.class.getName());

    private static final String StageTroubleStatusOk = "OK";
    private static final String StageTroubleStatusTrouble = "TROUBLE";
    private static final String StageTroubleStatusNone = "NONE";
    private static final String StageTrouble = "TROUBLE";
    /**
     * Modulus that getLock uses to map a truck visit onto one of 23 lock qualifiers, "0" through
     * "22". Different visits whose key hashes share a remainder get the same qualifier and so
     * contend for the same lock.
     */
    private static final int HASH_FACTOR = 23;

    /**
     * Fetches the cargo manager bean on every call. Its only callers are in the break bulk part of
     * cancelTruckTransaction.
     */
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
        // If no transaction has this gkey, the whole call does nothing and logs nothing.
        TruckTransaction tran = TruckTransaction.findTruckTransactionByGkey(inTranGkey);
        if (tran != null) {
            TruckVisitDetails tvdtls = tran.getTranTruckVisit();
            // The configuration comes from the visit, so the yard stage below is the one defined
            // for the gate the visit is on, whatever gate the event came from.
            CachedGateConfiguration config = tvdtls.getGateConfiguration();
            CachedGateStage yardStage = config.getYardStage();
            // If the visit's configuration has no yard stage, the event is ignored.
            if (yardStage != null) {

                // See if this is a cancel case, where the tran is marked as returning
                // If so, set it to cancel, or if no other active transactions, mark done
                if (TranStatusEnum.RETURNING.equals(tran.getTranStatus())) {
                    // cancelTruckTransaction sets RETURNING when a delivered unit is planned back
                    // to the yard. The load or unload seen in the yard is what finally turns that
                    // transaction into CANCEL.
                    tran.setTranStatus(TranStatusEnum.CANCEL);
                    if (tvdtls.getTransactionsInProgressCount() == 0) {
                        // Only done for the last transaction in progress on the visit
                        tvdtls.setTvdtlsNextStageId(yardStage.getNextStageIdNoTran());
                        // if all units are done, "depart" them
                        try {
                          // A violation from departing units is chained into the message collector
                          // and not thrown, so the visit-level cancel update below still runs.
                          departUnitsIfAllTransDone(tran);
                        } catch (BizViolation inBizViolation) {
                          // Carry on, only recording the violation
                          RoadBizUtil.appendExceptionChain(inBizViolation);
                        }

                       // Truck visit is updated for the cancelled transaction too
                       updateTruckVisitForCancelTransactionWithSetting(tran);
                    } else {
                        // Other transactions on the visit are still in progress. Only a yard stage
                        // with the check-if-all-done flag tries to close the stage for the visit
                        // at this point.
                        if (yardStage.getCheckIfAllDone()) {
                           // Print requests raised while the stage is closed are collected here
                           // and printed straight after.
                           PrintRequestList tvPrintRequests = new PrintRequestList();
                           // The client type passed here is a fixed constant and not inClientType.
                           // The returning transaction itself is the one handed to
                           // doStageDoneIfAllDone.
                           doStageDoneIfAllDone(config, yardStage, tvdtls, tvdtls.getTvdtlsGate(), GateClientTypeEnum.XPS, tvPrintRequests, inExtensionData, tran );
                           printAllDocuments(tvPrintRequests);
                        }
                    }
                    // Cancel transactions, just leave.
                } else if (!TranStatusEnum.CANCEL.equals(tran.getTranStatus())){
                    if (!TranStatusEnum.COMPLETE.equals(tran.getTranStatus())) {
                        // A visit with an exchange lane uses that lane's getLock call in place of
                        // the visit-hash lock taken below.
                        if(tvdtls.getTvdtlsExchangeLane() != null){
                          tvdtls.getTvdtlsExchangeLane().getLock();
                        } else if (yardStage.getCheckIfAllDone())  {
                          // A single tran on the visit does not need a lock. With more than one tran,
                          // an event for a different tran could be processed concurrently.
                          Set<TruckTransaction> activeTrans = tvdtls.getActiveTransactions();
                          // A visit with a single active transaction takes no lock. With two or
                          // more, the hashed AUTO_COMPLETE_LOCK for the visit's facility is
                          // requested before the submit.
                          if(activeTrans.size() > 1 ) {
                            getLock(tvdtls, tran.getTranFacility().getFcyGkey());
                          }
                        }
                        // The boolean result is not used here. Failures inside the submit are
                        // logged there and do not reach this caller.
                        submitTruckLoadOrUnload(tran, inEqId, inIsUnloadTruck, inClientType, inExtensionData);
                    }
                }
            }
        }
    }
    
    /**
     * Sets the AUTO_COMPLETE_LOCK for a qualifier derived from the visit's primary key, scoped to
     * the facility gkey. Each failed attempt is logged with its exception, and the method returns
     * whether a lock was set.
     */
    private boolean getLock(TruckVisitDetails inTruckVisitDetails, Long inFcyGkey) {
      int lockAttempt = 0;
      
      // Example: a key hash of 50 gives 50 % 23 = 4. A hash of -50 gives -4, and Math.abs turns it
      // into 4. Both visits therefore use qualifier "4".
      int lockHash = Math.abs(inTruckVisitDetails.getPrimaryKey().hashCode() % HASH_FACTOR);
      String lockQualifier = String.valueOf(lockHash);
      
      boolean lockAcquired = false;
      
      // lockAttempt goes up only when setLock throws. The loop therefore runs once when the first
      // attempt works, and at most twice, with attempts 0 and 1, when both fail.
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

        // The gate is the one on the visit, not one given by the caller. The yard-stage
        // configuration below is read for that gate.
        Gate gate = inTran.getTranTruckVisit().getTvdtlsGate();

        // Unloads are ignored for delivery transactions
        if (inTran.isDelivery() && inIsUnloadTruck) {
            // Returns true, meaning the event was handled, without touching the transaction.
            return true;
        }

        // For receive transactions, if the ctr# does not match during the load/unload, then just leave
        boolean isReceiveTranForCtr = TranSubTypeEnum.RE.equals(inTran.getTranSubType())
                                      || TranSubTypeEnum.RM.equals(inTran.getTranSubType());
        // Only a non-null container number on the transaction that differs from the detected
        // equipment stops the submit. A transaction with no container number accepts any
        // equipment.
        if (isReceiveTranForCtr && inTran.getTranCtrNbr() != null && !inTran.getTranCtrNbr().equals(inEqId)) {
            return true;
        }

        // Runs before the field changes are built. For a DM swap, the ingate unit is rectified
        // back to yard state before the detected equipment is written onto the transaction.
        checkDeliverySwaps(inTran, inEqId);

        FieldChanges fields = new FieldChanges();
        // The field changes name the visit by its gkey. The transaction-level submitTransaction
        // reads them against this transaction.
        fields.setFieldChange (RoadField.TRAN_TRUCK_VISIT, inTran.getTranTruckVisit().getCvdGkey());
        // The detected equipment id becomes both the provided and the assigned container number.
        fields.setFieldChange (RoadField.TRAN_CTR_NBR_PROVIDED, inEqId);
        fields.setFieldChange (RoadField.TRAN_CTR_NBR_ASSIGNED, inEqId);
        CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(gate, inTran.getTranTruckVisit().isInternal(), true);
        // The final container number is written only when yard is the last gate stage of this
        // configuration. Otherwise only the provided and assigned numbers change.
        if (config.isLastGateStage("yard")) {
            fields.setFieldChange(RoadField.TRAN_CTR_NBR, inEqId);
        }
        // The current sub type is sent back unchanged. The sub type check in submitTransaction
        // therefore compares equal values and does not throw.
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, inTran.getTranSubType());
        // The stage id yard and the current time record where and when the transaction was
        // handled.
        fields.setFieldChange(RoadField.TRAN_STAGE_ID, "yard");
        fields.setFieldChange(RoadField.TRAN_HANDLED, new Date());

        PrintRequestList tranPrintRequests = new PrintRequestList();

        try {
            // Calls the transaction-level overload with no non-transaction changes, so no trouble
            // marker or stored stage id goes with it.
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
     * Deals with a DM transaction whose detected unit differs from the unit assigned at ingate. If
     * the assigned unit's active facility visit is in S50_ECOUT, it is rectified back to S40_YARD.
     * Every other case logs a line and returns with no change.
     */
    public void checkDeliverySwaps (TruckTransaction inTran, String inEqId) {
        // Only the DM sub type is checked. Every other sub type returns at once.
        boolean isDM = TranSubTypeEnum.DM.equals(inTran.getTranSubType());

        if(!isDM){
            LOGGER.info("checkDeliverySwaps ignored transaction for " + inEqId + " because tranSubType is not DM");
            return;
        }

        // The number assigned at ingate. The comparison further down is an exact String.equals, so
        // a difference in case counts as a swap.
        String tranEq = inTran.getTranCtrNbrAssigned();

        if(tranEq == null){
            LOGGER.info("Transaction "+inTran.getTranNbr() + " has a null tranCtrNbrAssigned. Not checking for delivery swaps.");
            return;
        }

        /** Do not perform Delivery Swap Checks when We had a match between tranCtrNbrAssigned & inEqId
          * If inEqId is different, a different unit is being delivered: likely a Delivery Swap.
         */
        if(tranEq.equals(inEqId)){
            // When the numbers match there is no swap and the method returns before any lookup.
            LOGGER.info("Transaction "+inTran.getTranNbr() + " was assigned "+inEqId+" at ingate. Not a case of delivery swap");
            return;
        }

        UnitFinder finder = getUnitFinder();
        // The lookup chain is equipment, then the active unit in the thread complex, then that
        // unit's active facility visit. A miss at any step ends the check with an info log.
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
        // Only S50_ECOUT is reversed. A unit in any other transit state keeps its state.
        if(UfvTransitStateEnum.S50_ECOUT.equals(tState)){
            LOGGER.info("UFV "+tranEq+" has a T-State of EC/Out." +
                    " This was likely done at the ingate. Reversing it to Yard because a different Unit"+inEqId+" will be delivered instead");
            try{
                // The rectify moves the visit to S40_YARD and records a fixed event note.
                RectifyParms rectifyParms = new RectifyParms();
                rectifyParms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
                rectifyParms.setEventNote("Gate Delivery Swap T-State Rectification.");
                ufv.rectify(rectifyParms);
            }
            catch(BizViolation bv){
                // A failed rectify is logged at info level and not rethrown, so the yard submit
                // that called this goes on.
                LOGGER.info("Encountered BizViolation while trying to reverse T-State of  "+tranEq+" while handling delivery swap" + bv);
            }
        }
    }

    /**
     * Deletes each lane of the gate through ArgoUtils.carefulDelete. The gate itself is not
     * deleted here.
     */
    @Override
    public void deleteGateLane(Gate inGate) {
        Set gatelanes = inGate.getGateLanes();
        Iterator it = gatelanes.iterator();
        while (it.hasNext()) {
            GateLane gl = (GateLane) it.next();
            ArgoUtils.carefulDelete(gl);
        }
    }

    /**
     * Rebuilds three gates, each from its own XML configuration file. For each gate id, any
     * existing configuration with the same id is dropped and replaced (see
     * findOrCreateGateWithDefaultStages).
     */
    @Override
    public void createDefaultGates() {
        findOrCreateGateWithDefaultStages("MG", "LpcMainGateConfiguration.xml");
        findOrCreateGateWithDefaultStages("EMPTYGATE", "LpcEmptyGateConfiguration.xml");
        findOrCreateGateWithDefaultStages("2StageNoXPS", "2StageNoSparcsGateConfiguration.xml");
    }
    
    /**
     * Uses the main gate XML file for any gate id. The configuration id equals inGateId, but its
     * stages come from that one file.
     */
    @Override
    public Gate findOrCreateGate(String inGateId) {
        return findOrCreateGateWithDefaultStages(inGateId, "LpcMainGateConfiguration.xml");
    }
    
    /**
     * Replaces the configuration whose id equals inGateId with one freshly parsed from inFileName,
     * then finds or creates the gate and points it at that configuration. The order is: detach
     * every gate using the configuration, delete its stages and the configuration, flush, then
     * create the new configuration.
     */
    private Gate findOrCreateGateWithDefaultStages(String inGateId, String inFileName) {
        String configId = inGateId;
        String xmlStr= RoadBizUtil.convertXMLFileToString(inFileName);

        // Loads every Gate, so that all gates using this configuration id are found, not only the
        // gate named inGateId.
        DomainQuery dq = QueryUtils.createDomainQuery(Gate.class.getSimpleName());
        List gates = _hibernateApi.findEntitiesByDomainQuery(dq);

        List keys = new ArrayList();
        for (int i = 0; i < gates.size(); i++){
            Gate gate = (Gate) gates.get(i);
            GateConfiguration gateConfig = gate.getGateConfig();
            if (gateConfig != null) {
                // Gates with no configuration are skipped. Those whose configuration id matches
                // are collected by gkey.
                if (gateConfig.getGateConfigId().equals(configId)) {
                    keys.add(gate.getGateGkey());
                }
            }
        }
        // The gate references are cleared and saved before the configuration is deleted, so no
        // gate still points at it when it is removed.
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
            // Stages are deleted in one batch by gkey before the configuration itself is deleted.
            GateConfigStage.deleteGateStage((Serializable[]) stagekeys.toArray(new Serializable[stagekeys.size()]));
            _hibernateApi.delete(gateConfig, true);
        }
        // Flushes the detaches and deletes to the database before a configuration with the same id
        // is created from the XML.
        _hibernateApi.flush();
        gateConfig = GateConfiguration.createOrUpdateGateConfiguration(xmlStr);
        // The gate id is passed for both id arguments. The gate is found or created and linked to
        // the new configuration.
        return Gate.findOrCreateGateById(inGateId, inGateId, gateConfig);
    }


    /**
     * Looks up units for the container number, including units found by findAttachedUnit and not
     * only active ones.
     */
    @Override
    @Nullable
    public List findUnitsOrContainerByNbr(String inCtrNbr) {
        return findUnitsOrContainerByNbr(inCtrNbr, false);
    }

    @Override
    @Nullable
    public List findUnitsOrContainerByNbr(String inCtrNbr, boolean inShowActiveOnly) {

        // Every container with this number is checked, and each can add at most one unit to the
        // result.
        List entities = Container.getContainersByCtrNbrOnly(inCtrNbr);
        
        // With no container found, a SEVERE message is added and null is returned, not an empty
        // list.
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
                // Active-only mode takes the first entry of the not-detached unit equipment list
                // as the unit.
                if (inShowActiveOnly) {
                    List ueList = unitFinder.findNotDetachedUnitEquipment(null, ContextHelper.getThreadComplex(), ctr, true );
                    if (ueList != null && !ueList.isEmpty()) {
                        unit = (Unit) ueList.get(0);
                    }
                } else {
                    // Without active-only mode, the unit attached to the container in the thread
                    // complex is used, if there is one.
                    unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
                }
                if (unit != null) {
                    list.add(unit);
                }
            }

            // When active-only finds nothing, a SEVERE message is added, but the empty list is
            // still returned.
            if (inShowActiveOnly && list.isEmpty()) {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                        ArgoPropertyKeys.NO_ACTIVE_EQUIPMENT, null, new String[]{inCtrNbr});
            }
        } catch (Exception e) {
            // Any exception adds a SEVERE message with the number and the exception text. The
            // units collected up to that point are still returned.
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

        // inUserContext is not read. The visit is loaded by gkey and the gate by id, and both go
        // to the entity overload.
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

      // Passes inSendToTrouble as true.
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

      // gate can be switched to the visit's own gate below, but inGate still decides which
      // configuration and stage are read.
      Gate gate = inGate;
        CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(inGate, inTvdtls.isInternal(), true);

        // The stage is looked up by id in the gate configuration. Its edit flag is then passed to
        // the visit's active check.
        CachedGateStage stage = config.getStage(inStageId);

        // Check the visit is active for this stage
        inTvdtls.checkActive(stage.isTransactionEditAllowed().booleanValue());

        // See if this is a gate trouble transaction which has a gate on the visit where
        // it should be set back to. If so, use it.
        if (CachedGateStage.isTrouble(inStageId) && inTvdtls.getTvdtlsGate() != null) {
            // At a trouble stage, the submit and stage done run against the gate recorded on the
            // visit instead of inGate.
            gate = inTvdtls.getTvdtlsGate();
        }

        // find if it's manual or auto stage
        boolean isAutoStage = stage.isAutoStage();
        // ok stays true when nothing is submitted, so a manual stage without the force flag always
        // goes on to stage done.
        boolean ok = true;
        // Maps each transaction gkey to its documents, in submit order. The entries are copied
        // into the returned holder only when stage done succeeds.
        Map transactionDocuments = new LinkedHashMap();
        // Transactions are submitted here only at an auto stage or when the caller forces all of
        // them. At other stages submitStageDone's own auto-submit still picks those configured for
        // it.
        if (isAutoStage || inForceSubmitAllTransactions) {
            // Submit all the active transactions.
            // From the trouble clerk, use the earliest stage of the transactions
            boolean isTroubleClerk = false;
            String stageId;
            // From the trouble clerk stage, the transactions are submitted at the earliest stage
            // any of them is at, taken from the configuration.
            if (inStageId.equals(TranStatusEnum.TROUBLE.getKey())) {
                stageId = inTvdtls.getEarliestStageFromTransactions(config).getId();
                isTroubleClerk = true;
            } else {
                stageId = inStageId;
            }

            // Submits only those active transactions whose next stage equals stageId (see
            // submitTransactions). ok becomes false if any workflow result reports errors.
            ok = submitTransactions(inTvdtls, inTvdtls.getActiveTransactions(), gate, stageId, inScanSetKey, inForceStage, inClientType, inOutPrintRequests, transactionDocuments, inExtensionData);
        }


        TransactionAndVisitHolder tvTran;
        if (ok) {
            // Stage done runs with inStageId and not the earliest stage. Its auto-submit step runs
            // as well, for any transactions still waiting at this stage.
            tvTran = submitStageDone(inTvdtls, gate, inStageId, inScanSetKey, inForceStage, inClientType, inOutPrintRequests, true, inSendToTrouble, inExtensionData);

            // TransactionAndVisitHolder.isOk is used because stage done can return null.
            if (TransactionAndVisitHolder.isOk(tvTran)) {
                // The visit is saved before documents are added to the holder, which happens only
                // on success.
                HibernateApi.getInstance().update(inTvdtls);
                
                Iterator itr = transactionDocuments.entrySet().iterator();
                while (itr.hasNext()) {
                  Map.Entry entry = (Map.Entry) itr.next();
                  tvTran.addDocuments(((Long) entry.getKey()), (List) entry.getValue());
                }
                
            }
        } else {
            // When a transaction submit fails, null is returned and stage done is not run, so
            // callers must expect null.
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

      // Passes null as the exchange lane id to the full overload.
      return submitVisitTasks(inTvdtls, inGate, inStageId, inExchangeAreaId, null, inScanSetKey, inApptNbrs, inIsTroubleClerk, inClientType, inTiming, inExtensionData);
    }

	@Override
	public TransactionAndVisitHolder submitVisitTasks(TruckVisitDetails inTvdtls, Gate inGate, String inStageId, String inExchangeAreaId, String inExchangeLaneId, Long inScanSetKey,
													  List inApptNbrs, boolean inIsTroubleClerk, GateClientTypeEnum inClientType, GateTaskTimingEnum inTiming, List<? extends Serializable> inExtensionData) throws BizViolation {
		// A workflow manager is built for the gate, stage, timing and client type, and the visit
		// tasks for that timing run through it.
		WFTransactionManager wfManager = WFTransactionManager.getWFManager(inGate, inStageId, inTiming, inClientType, inExtensionData);
		TransactionAndVisitHolder tranTv = wfManager.submitTruckVisitTasks(inTvdtls, inGate, inStageId, inExchangeAreaId, inExchangeLaneId, inScanSetKey, inApptNbrs, inIsTroubleClerk,
				inTiming);
		boolean tvTasksOk = tranTv.isOk();
		RoadStatsManager roadStatsMgr = (RoadStatsManager) Roastery.getBean("roadStatsManager");
		// Stage start is recorded unless PRE_STAGE tasks failed. For any other timing it is
		// recorded even when the tasks fail, so a failing ON_ARRIVAL run still starts the stage.
		if (tvTasksOk || !GateTaskTimingEnum.PRE_STAGE.equals(inTiming)) {
			roadStatsMgr.recordStageStart(inGate, inStageId, inTvdtls);
		}
		// On arrival, every transaction pending for the holder's stage and exchange area gets its
		// stage row, created if missing, and that row's start time is recorded.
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
		// Passes inProcessAutoSubmit as true.
		return submitStageDone(inTvdtls, inGate, inStageId, inScanSetKey, inForceStage, inClientType, inOutPrintRequests, true, inExtensionData);
	}

	/**
	 * @param inForceStage True if the calling action expects that there would be some transactions that were trouble and that we should force completion. False otherwise
	 */
	@Override
	@Nullable
	public TransactionAndVisitHolder submitStageDone(TruckVisitDetails inTvdtls, Gate inGate, String inStageId, Long inScanSetKey,
													 boolean inForceStage, GateClientTypeEnum inClientType, PrintRequestList inOutPrintRequests, boolean inProcessAutoSubmit, List<? extends Serializable> inExtensionData) throws BizViolation {
		// Passes inSendToTrouble as true.
		return submitStageDone(inTvdtls, inGate, inStageId, inScanSetKey, inForceStage, inClientType, inOutPrintRequests, inProcessAutoSubmit, true, inExtensionData);
	}

	@Override
	@Nullable
	public TransactionAndVisitHolder submitStageDone(TruckVisitDetails inTvdtls, Gate inGate, String inStageId, Long inScanSetKey,
													 boolean inForceStage, GateClientTypeEnum inClientType, PrintRequestList inOutPrintRequests, boolean inProcessAutoSubmit, boolean inSendToTrouble, List<? extends Serializable> inExtensionData) throws BizViolation {
		// Configuration for inGate and the visit's internal flag. checkActive on the next lines
		// uses the stage's edit flag to decide which visits it accepts.
		CachedGateConfiguration gateConfig = GateConfigFactory.getGateConfiguration(inGate, inTvdtls.isInternal(), true);
		CachedGateStage stage = gateConfig.getStage(inStageId);
		inTvdtls.checkActive(stage.isTransactionEditAllowed());
		TransactionAndVisitHolder tvTran = null;
		// Documents gathered by the auto-submit, keyed by transaction gkey. They are added to the
		// holder at the end, but only if a holder was built.
		Map transactionDocuments = new LinkedHashMap();
		// These two flags summarise the loop over the active transactions, and their values choose
		// one of the four outcomes after the loop.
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

		// A COMPLETE visit is processed again only at an edit stage or an exchange lane assignment
		// booth. Elsewhere the method skips to the end and returns null, after the postProcess
		// hook runs.
		if (!inTvdtls.hasStatus(TruckVisitStatusEnum.COMPLETE) || (stage != null && (stage.isTransactionEditAllowed() || stage.isExchangeLaneAssignmentBooth()))) {
			//The visit is in trouble but none of its transactions is, so the visit status can be set to OK.
			if(inTvdtls.hasTrouble() && !inTvdtls.hasTroubleTransaction())
				inTvdtls.setTvdtlsStatus(TruckVisitStatusEnum.OK);
			// Auto-submit can be turned off by the caller, for example when submitTruckVisit has
			// already submitted the transactions.
			if (inProcessAutoSubmit) {
				// A transaction qualifies for auto-submit when its next stage is this stage, its
				// next gate is the visit's gate (or the visit has no gate), and its sub type's
				// configuration at this stage is marked auto submit.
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
				// The boolean result is not kept. The loop below judges each transaction by its
				// status after this submit.
				submitTransactions(inTvdtls, autoSubmitTransactions, inGate, inStageId, inScanSetKey, inForceStage, inClientType, inOutPrintRequests, transactionDocuments,
						inExtensionData);
			}
			Set<TruckTransaction> activeTransactions = inTvdtls.getActiveTransactions();
			// When the transactions are not in ascending sequence order, hasGateChanged is reset
			// for every transaction. When they are, once one transaction heads to another gate,
			// every later transaction in the set is treated as gate-changed too.
			boolean transactionsAreSequenced = transactionsAreSequenced(activeTransactions);
			boolean hasGateChanged = false;
			BizViolation bvNotReady = null;
			for (TruckTransaction tran : activeTransactions) {
				if (!transactionsAreSequenced) {
					hasGateChanged = false;
				}
				// Check if the current stage in tvdtls has trouble
				String currentStageTroubleStatus = findCurrentStageTroubleStatus(inTvdtls, inTvdtls.getTvdtlsNextStageId());

				// A transaction whose next gate is not inGate sets hasGateChanged. Unless COMPLETE
				// or trouble matched first, that transaction then counts as OK to move on.
				if(!tran.getNextGate().equals(inGate))
					hasGateChanged = true;
				// The order of the branches matters. COMPLETE counts as OK first. Trouble comes
				// next: the transaction's own trouble while the stage status is TROUBLE or NONE,
				// or any transaction while the stage status is TROUBLE. After that come a gate
				// change, then a next stage after this one, and last a not-ready violation at a
				// non-edit stage, or OK at an edit stage or booth.
				if (TranStatusEnum.COMPLETE.equals(tran.getTranStatus())) {
					hasOkTran = true;
				} else if (tran.hasTrouble() && (currentStageTroubleStatus.equalsIgnoreCase("TROUBLE") || currentStageTroubleStatus.equalsIgnoreCase("NONE"))) {
					// Example: a transaction in trouble while the visit's stage status is OK does
					// not match this branch or the next one. It falls through to the gate and
					// later-stage checks and can still count as OK.
					hasSomeTrouble = true;
				} else if (!tran.hasTrouble() && (currentStageTroubleStatus.equalsIgnoreCase("TROUBLE"))){
					hasSomeTrouble = true;
				} else if(hasGateChanged){
					// Example: with sequenced transactions where the first heads to another gate,
					// the second also lands here even if its own next gate is inGate.
					hasOkTran = true;
				}
				else if (tran.getTranNextStageId() != null && gateConfig.isStageAfter(tran.getTranNextStageId(), inStageId)) {
					// The transaction's next stage is after this one, so it has already passed the
					// stage and counts as ready.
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
				// Thrown before any change to the visit, so nothing after the loop runs.
				throw bvNotReady;
			} else if (!hasOkTran && inTvdtls.getActiveTransactionCount() != 0 && (!hasSomeTrouble || !inForceStage)) {
				// No transaction can go forward. The gate arm task may still run. Example: a
				// single active transaction in trouble with inForceStage false reaches this branch
				// and adds no message, because hasSomeTrouble is true.
				executeOpenGateArmTask(inTvdtls, inStageId, inSendToTrouble);
				if (!hasSomeTrouble) {
					// The none-to-go-forward message is added only when no trouble explains the
					// block.
					RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__TRANS_NONE_TO_GO_FORWARD, null, null);
				}
			} else if (hasSomeTrouble && !inForceStage) {
				// Reached when some transactions are OK but others are in trouble and the caller
				// did not force. Only a message is added, and the clerk gets a different message
				// key from other clients.
				if (GateClientTypeEnum.CLERK.equals(inClientType)) {
					RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__ERROR_TROUBLE_TRANSACTION_EXISTS_PROCEED, null, null);
				} else {
					RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__ERROR_TROUBLE_TRANSACTION_EXISTS, null, null);
				}
			} else {
				boolean isTroubleClerk = false;
				CachedGateStage effectiveStage = null;
				String effectiveStageId;
				// At the trouble stage, the earliest stage among the active transactions is used.
				// With none active, the visit's stored next stage is used and maintainStatus is
				// called on the visit.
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
				// Saved so that the visit's next stage id can be put back if the workflow fails.
				String lastStageId = effectiveStageId;
				// The visit's next stage id is moved forward before the workflow runs. At the
				// trouble stage it is computed from the effective stage, elsewhere from this
				// stage.
				if (stage != null && "TROUBLE".equals(stage.getId()) && effectiveStage != null) {
					inTvdtls.setTvdtlsNextStageId(inTvdtls.getNextStageIdFromTransactions(effectiveStage));
				} else {
					inTvdtls.setTvdtlsNextStageId(inTvdtls.getNextStageIdFromTransactions(stage));
				}
				// A NOTIFIED wait status is cleared when no truck action is pending and at least
				// one transaction may go on.
				if ("NOTIFIED".equals(inTvdtls.getTvdtlsWaitStatus()) && inTvdtls.getTvdtlsTruckAction() == null && hasOkTran) {
					inTvdtls.setTvdtlsWaitStatus(null);
				}

				// Optional hook: preWorkflow gets the same arguments as preProcess, now after the
				// next stage id has been moved.
				String groovyScript1 = ArgoGroovyUtils.getGroovyScript("StageDoneInterceptor");
				if (groovyScript1 != null) {
					CustomGroovyInvoker.invokeCustomGroovy(groovyScript1, new Class[]{ Gate.class, CachedGateStage.class, TruckVisitDetails.class, Long.class },
							new Object[]{ inGate, stage, inTvdtls, inScanSetKey }, "StageDoneInterceptor", "preWorkflow");
				}
				// The workflow for the effective stage at ON_SUBMIT timing does the visit-level
				// submit. The trouble clerk flag, print list and inSendToTrouble are passed
				// through.
				WFTransactionManager wfManager = WFTransactionManager.getWFManager(inGate, effectiveStageId, GateTaskTimingEnum.ON_SUBMIT, inClientType, inExtensionData);
				tvTran = wfManager.submitTruckVisit(inTvdtls, effectiveStageId, inGate, inScanSetKey, isTroubleClerk, inOutPrintRequests, inSendToTrouble);

				// The exchange area is maintained after the workflow and before the postWorkflow
				// hook sees the holder.
				inTvdtls.maintainExchangeArea();
				String groovyScript2 = ArgoGroovyUtils.getGroovyScript("StageDoneInterceptor");
				if (groovyScript2 != null) {
					CustomGroovyInvoker.invokeCustomGroovy(groovyScript2, new Class[]{ TransactionAndVisitHolder.class }, new Object[]{ tvTran },
							"StageDoneInterceptor", "postWorkflow");
				}
				// When the truck action lets the truck go forward, the notifyResume adaptor runs.
				// A failure is chained into the messages and marks the holder as having errors,
				// which makes the isOk check below fail.
				if (TruckAction.truckGoesForward(inTvdtls.getTvdtlsTruckAction())) {
					try {
						BaseGateTaskAdaptor.getAdaptor("notifyResume").execute(tvTran);
					} catch (BizViolation bve) {
						RoadBizUtil.appendExceptionChain(bve);
						tvTran.setErrors(true);
					}
				}
				if (tvTran.isOk()) {
					// When trouble was forced past, only the next stage id is recomputed from this
					// stage. There is no completion, no stage end stat and no gate change.
					if (hasSomeTrouble && inForceStage) {
						inTvdtls.setTvdtlsNextStageId(inTvdtls.getNextStageIdFromTransactions(stage));
					} else {
						// A null next stage after the workflow means the visit has no stages left.
						// The carrier visit is marked COMPLETE and departed, and the visit is
						// stamped COMPLETE with its exit time.
						if (inTvdtls.getTvdtlsNextStageId() == null) {
							inTvdtls.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.COMPLETE);
							inTvdtls.getCvdCv().departFromFacility(null);
							inTvdtls.setTvdtlsChanged(new Date(TimeUtils.getCurrentTimeMillis()));
							inTvdtls.setTvdtlsStatus(TruckVisitStatusEnum.COMPLETE);
							inTvdtls.setTvdtlsExitedYard(new Date(TimeUtils.getCurrentTimeMillis()));
							HibernateApi.getInstance().update(inTvdtls);
						}
						RoadStatsManager statsManager = (RoadStatsManager) Roastery.getBean("roadStatsManager");
						// Stage end is recorded under effectiveStageId, which differs from
						// inStageId only at the trouble stage.
						statsManager.recordStageEnd(inGate.getGateId(), effectiveStageId, inTvdtls.getCvdGkey());
						// The visit's gate becomes the next gate its transactions point to.
						inTvdtls.setTvdtlsGate(inTvdtls.getNextGateFromTransactions());
						// When the visit moves on to the yard stage, its call-up time is stamped.
						if ("yard".equals(inTvdtls.getTvdtlsNextStageId())) {
							inTvdtls.setTvdtlsCallUpTime(new Date(TimeUtils.getCurrentTimeMillis()));
						}
					}
				} else {
					// Workflow failure puts back the stage id saved before, undoing the move made
					// before the workflow.
					inTvdtls.setTvdtlsNextStageId(lastStageId);
				}
			}
		}
		// The auto-submit documents are added to any holder that was built, even one with errors.
		if (tvTran != null) {
			Iterator itr = transactionDocuments.entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry entry = (Map.Entry) itr.next();
				tvTran.addDocuments((Long) entry.getKey(), (List) entry.getValue());
			}
		}
		// Only on success is the scan set deleted and the truck cleared from the holder's lane,
		// when it has one.
		if (TransactionAndVisitHolder.isOk(tvTran)) {
			ScanSet.delete(inScanSetKey);
			Lane lane = tvTran.getLane();
			if (lane != null) {
				getLaneManager().clearTruckInLane(lane, inTvdtls);
			}
		}
		// The postProcess hook runs on every path through the method, including when tvTran is
		// null.
		String groovyScript1 = ArgoGroovyUtils.getGroovyScript("StageDoneInterceptor");
		if (groovyScript1 != null) {
			CustomGroovyInvoker.invokeCustomGroovy(groovyScript1, new Class[]{ TransactionAndVisitHolder.class }, new Object[]{ tvTran }, "StageDoneInterceptor",
					"postProcess");
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Done executing submitStageDone for truck visit " + inTvdtls + " at stage " + stage);
		}
		// Null unless the last branch ran the workflow, that is, when the visit was complete at a
		// non-edit stage or when a message branch stopped processing.
		return tvTran;
	}

	/**
	 * Returns false if any transaction has no sequence number or one below the last sequence number.
	 */
	private boolean transactionsAreSequenced(Collection<TruckTransaction> inTransactions) {
		boolean areSequenced = true;
		// Starts at -1 so that the first non-null number, 0 included, passes the check.
		int lastSeqNbr = -1;
		Iterator<TruckTransaction> itr = inTransactions.iterator();
		while (itr.hasNext() && areSequenced) {
			TruckTransaction tran = itr.next();
			// Example: sequence numbers 1, 2, 2, 5 give true, since equal values are allowed. 3
			// followed by 1 gives false, and any null gives false. An empty set gives true.
			if (tran.getTranSeqNbr() == null || tran.getTranSeqNbr() < lastSeqNbr) {
				areSequenced = false;
			} else {
				lastSeqNbr = tran.getTranSeqNbr().intValue();
			}
		}
		return areSequenced;
	}

	/**
	 * Returns NONE when no active transaction has stage rows, TROUBLE when any transaction's row
	 * for inCurrentStageId (matched ignoring case) has status TROUBLE, and OK otherwise.
	 * submitStageDone compares the result ignoring case.
	 */
	private String findCurrentStageTroubleStatus(TruckVisitDetails inTvdtls, String inCurrentStageId) {
		//Check if visit has trouble
		Boolean stageHasTrouble = false;
		Boolean gateFlowManagementInUse = false;
		for (TruckTransaction tran : inTvdtls.getActiveTransactions()) {
			// Transactions without stage rows are skipped. Any transaction with rows marks the
			// visit as using stage rows at all, which rules out NONE.
			if (tran.getTranStages() == null || tran.getTranStages().isEmpty()) {
				continue;
			}
			gateFlowManagementInUse = true;
			for (Object stageObj : tran.getTranStages()) {
				TruckTransactionStage stage = (TruckTransactionStage) stageObj;
				// The first row whose id matches is the only row looked at for a transaction. The
				// break after it runs whether or not that row was in trouble.
				if (!stage.getTtstageId().equalsIgnoreCase(inCurrentStageId)) {
					continue;
				}
				if (stage.getTtstageStatus() != null && stage.getTtstageStatus().equals(TranStageStatusEnum.TROUBLE)) {
					stageHasTrouble = true;
				}
				break;
			}
			// Scanning of the visit stops at the first transaction found in trouble.
			if (stageHasTrouble) {
				break;
			}
		}
		// Example: two active transactions with no stage rows give NONE. If one of them has a row
		// for the stage with a null status, the result is OK.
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
		// Starts true and turns false at the first transaction at the visit's next stage that had
		// trouble there and is not allowed to proceed. Transactions at other stages are skipped.
		Boolean canProceedIfTrouble = true;
		for (TruckTransaction tran : inTvdtls.getActiveTransactions()) {
			if (!tran.getTranStageId().equals(inTvdtls.getTvdtlsNextStageId())){
				continue;
			}

			TruckTransactionStage stage = TruckTransactionStage.findStageById(tran.getTranStageId(), tran);
			// Uses the stage row's had-trouble flag, not the transaction's current status, so
			// trouble that has since been resolved still counts here.
			if (stage != null && stage.getTtstageHadTrouble() != null && stage.getTtstageHadTrouble()) {   //transaction has trouble

				// Check if transaction can proceed to next stage if trouble
				Boolean canVisitProceedOnTrouble = inGateConfig.canTransactionProceedToNextStageIfTrouble(tran.getTranSubType().getKey(), tran.getTranStageId());
				// A null answer from the configuration counts as not allowed. Example: if one
				// transaction gets true and another gets null, the result is false.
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
		// Works the other way round from the method above. It starts false and becomes true at the
		// first transaction at the next stage that had trouble there, is still in TROUBLE status,
		// and is allowed by the configuration to go on.
		Boolean canProceedIfTrouble = false;
		for (TruckTransaction tran : (inTvdtls.getActiveTransactions())) {
			if (!tran.getTranStageId().equals(inTvdtls.getTvdtlsNextStageId())){
				continue;
			}

			TruckTransactionStage stage = TruckTransactionStage.findStageById(tran.getTranStageId(), tran);
			if (stage != null && stage.getTtstageHadTrouble() != null && stage.getTtstageHadTrouble() && TranStatusEnum.TROUBLE.equals(tran.getTranStatus())) {   //transaction has trouble

				// Check if transaction can proceed to next stage if trouble
				Boolean canVisitProceedOnTrouble = inGateConfig.canTransactionProceedToNextStageIfTrouble(tran.getTranSubType().getKey(), tran.getTranStageId());
				// A null configuration answer counts as not allowed, so that transaction does not
				// make the result true.
				canVisitProceedOnTrouble = canVisitProceedOnTrouble != null ? canVisitProceedOnTrouble.booleanValue() : false;
				if (canVisitProceedOnTrouble){
					canProceedIfTrouble = true;
					break;
				}
			}
		}
		return canProceedIfTrouble;
	}

	/**
	 * Submits each transaction whose next stage equals inStageId through the workflow for its sub
	 * type, and stores its documents in inDocuments by transaction gkey. Returns false if any
	 * workflow result has errors. A null set returns true.
	 */
	private boolean submitTransactions(TruckVisitDetails inTvdtls,
									   Set<TruckTransaction> inTransactions,
									   Gate inGate, String inStageId,
									   Long inScanSetKey,
									   boolean inForceStage,
									   GateClientTypeEnum inClientType,
									   PrintRequestList inOutPrintRequests,
									   Map inDocuments,
									   List<? extends Serializable> inExtensionData) throws BizViolation {

		boolean anyTransactionFailed = false;
		if (inTransactions != null) {
			for (TruckTransaction tran : inTransactions) {
				if (LOGGER.isDebugEnabled()) LOGGER.debug("Submitting transaction: " + tran);

				// Only transactions whose next stage is this stage are submitted.
				if (tran.getTranNextStageId() != null && tran.getTranNextStageId().equals(inStageId)) {
					// The order matters. Stage and gate are set first so that determineNextStage
					// works from this stage, then the status is set OK for it before the workflow
					// runs.
					tran.setTranStageId(inStageId);
					tran.setTranGate(inGate);
					tran.determineNextStage();
					tran.setStatusOkForStage();
					WFTransactionManager wfmanager = WFTransactionManager.getWFManager(
							inGate, inStageId, tran.getTranSubType(), inClientType, inExtensionData);
						
					// No field changes and no non-transaction fields are passed, so the workflow
					// works from the transaction as it now stands with the stage set above.
					TransactionAndVisitHolder tvTran = wfmanager.submitTransaction(
							tran, inGate, new FieldChanges(), null, false, inOutPrintRequests);

					// An entry is added for every submitted transaction, even when its workflow
					// reported errors.
					inDocuments.put(tvTran.getTran().getTranGkey(), tvTran.getDocumentsForTransaction());				
					if (tvTran.hasErrors())
						anyTransactionFailed = true;
				}

				if (LOGGER.isDebugEnabled()) LOGGER.debug("Done submitting transaction " + tran
						+ " anyTransactionFailed? " + anyTransactionFailed);
			}
		}
		return !anyTransactionFailed;
	}


	/**
	 * Builds a transaction from a gate appointment. Appointment, unit and scan data fill only the
	 * fields the caller left empty. The visit takes missing truck and driver details from the
	 * appointment, and the result goes through the stage-level submitTransaction.
	 */
	@Override
	public TruckTransaction submitTransactionByAppointment(Gate inGate,
												   CachedGateStage inStage,
												   TruckVisitDetails inTvdtls,
												   FieldChanges inTranChanges,
												   FieldChanges inNonTranChanges,
												   Long inAppointmentNbr,
												   Map<Long, String> inAppointmentScanMap,
                                                   Map<Long, String> inAppointmentScanChassisMap,
                                                   Long inScanSetkey,
												   String inPin,
												   PrintRequestList inOutPrintRequests,
                                                   TruckActionsHolder inActions,
												   GateClientTypeEnum inClientType,
												   List<? extends Serializable> inExtensionData) throws BizViolation {

		GateAppointment appt = GateAppointment.findGateAppointment(inAppointmentNbr);
		if (appt == null) {
			// An unknown appointment number stops the call before any field or visit is changed.
			throw BizViolation.create(RoadPropertyKeys.GATE__APPT_UNKNOWN, null,
					new String[]{inAppointmentNbr.toString()});
		}
			
		// If no CtrNbr in appt, then take it from the scan map passed in.
		String ctrId = appt.getGapptCtrId();
		// The scan map is keyed by appointment gkey and gives the scanned container number when
		// the appointment has none.
		if (ctrId == null && inAppointmentScanMap != null) {
			ctrId = inAppointmentScanMap.get(appt.getGapptGkey());
		}	

		// The transaction class is derived from the appointment's transaction type and decides how
		// the unit is looked up further down.
		TransactionClassEnum tranClass = TransactionTypeUtil.getTransactionClass(
				TransactionTypeUtil.getTranSubTypeEnum(appt.getGapptTranType()));

		// The appointment notes are copied onto the transaction only when they carry the adaptor's
		// test key.
		if (XpsAdaptor.hasTestKey(appt.getGapptNotes())) {
			setFieldChangeIfNull(inTranChanges, RoadField.TRAN_NOTES, appt.getGapptNotes());
		}
		String apptNbr = String.valueOf(inAppointmentNbr);
		// The appointment number is stored as a string, and the same string is later used in the
		// matching key.
		setFieldChangeIfNull(inTranChanges, RoadField.TRAN_APPOINTMENT_NBR, apptNbr);
		setFieldChangeIfNull(inTranChanges, RoadField.TRAN_UNIT, appt.getGapptUnit());
		setFieldChangeIfNull(inTranChanges, RoadField.TRAN_PIN_NBR, inPin);

		String truckLicNbr = appt.getGapptTruckLicenseNbr();
		if (truckLicNbr != null) {
			// Truck safe and tare weights are filled from the truck with the appointment's license
			// number, if one is found.
			Truck truck = Truck.findTruckByLicNbr(truckLicNbr);
			if (truck != null) {
				setFieldChangeIfNull(inTranChanges, RoadField.TRAN_TRUCK_SAFE_WEIGHT, truck.getTruckSafeWeight());
				setFieldChangeIfNull(inTranChanges, RoadField.TRAN_TRUCK_TARE_WEIGHT, truck.getTruckTareWeight());
			}
		}

		String chassisId = appt.getGapptChassisId();
		Boolean chassisIsOwners = appt.getGapptChsIsOwners();

        // The scanned chassis map is read only when the appointment names no chassis.
        if (chassisId == null && inAppointmentScanChassisMap != null) {
			chassisId = inAppointmentScanChassisMap.get(appt.getApptGkey());

                //SCAN SET
                if (chassisId != null && inScanSetkey != null) {
                    // The owners flag comes from the scanned chassis of the scan set. When several
                    // were scanned, the last one iterated decides.
                    ScanSet.findById(inScanSetkey);
                    Set<ScanChassis> scannedChassis = ScanSet.getScannedChassis(inScanSetkey);
                    Iterator<ScanChassis> scannedChassisItr = scannedChassis.iterator();
                    while (scannedChassisItr.hasNext()) {
                        ScanChassis scanchs = scannedChassisItr.next();
                        chassisIsOwners = scanchs.getScanchsIsChsOwners();
                    }
                }
		}

		if (chassisId != null) {
			// Chassis safe and tare weights in kilograms fill the transaction only where the
			// caller gave none.
			Chassis chassis = Chassis.findChassis(chassisId);
			if (chassis != null) {
				setFieldChangeIfNull(inTranChanges, RoadField.TRAN_CHS_SAFE_WEIGHT, chassis.getEqSafeWeightKg());
				setFieldChangeIfNull(inTranChanges, RoadField.TRAN_CHS_TARE_WEIGHT, chassis.getEqTareWeightKg());
			}
		}

		Equipment eq = Equipment.findEquipment(ctrId);
		Unit unit = appt.getGapptUnit();
		// With no unit on the appointment, pickups take the active unit of the equipment, while
		// other transactions prefer a preadvised facility visit and fall back to the active unit.
		if (unit == null && eq != null) {
			// No unit on the appointment: look it up by the equipment.
			UnitFinder unitFinder = getUnitFinder();
			if (TransactionClassEnum.PICKUP.equals(tranClass)) {
				unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
			} else {
				UnitFacilityVisit ufv = unitFinder.findPreadvisedUnit(ContextHelper.getThreadFacility(), eq);
				unit = ufv != null ? ufv.getUfvUnit() : unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
			}
		}

		if (unit != null) {
			// Container units fill the transaction from the unit's own data. Chassis units take
			// the branch after this one.
			if (EquipClassEnum.CONTAINER.equals(unit.getPrimaryEq().getEqClass())) {

				// The unit fills TRAN_UNIT only if the caller gave none.
				setFieldChangeIfNull(inTranChanges, RoadField.TRAN_UNIT, unit);

				// For a truck change of an export unit the unit is left unset.
				if (inTranChanges.getFieldChange(RoadField.TRAN_SUB_TYPE) != null &&
					TranSubTypeEnum.TC.equals(inTranChanges.getFieldChange(RoadField.TRAN_SUB_TYPE).getNewValue())
						&& UnitCategoryEnum.EXPORT.equals(unit.getUnitCategory())) {
					// Example: sub type TC with an EXPORT unit clears the TRAN_UNIT just set,
					// while the other unit-derived fields below are still filled.
					inTranChanges.setFieldChange(RoadField.TRAN_UNIT, null);
				}

				String ctrNbr = unit.getUnitId();
				UnitEquipment ueCarriage = unit.getUnitCarriageUe();
				Equipment carriage = ueCarriage != null ? ueCarriage.getUeEquipment() : null;
				Goods goods = unit.getUnitGoods();
				Commodity cmdy = goods != null ? goods.getGdsCommodity() : null;
				// Values come from the unit, except the chassis: its carriage if it has one,
				// otherwise the appointment or scanned chassis. The owners flag is kept only when
				// the unit has no carriage, and is false otherwise.
				RoadManagerUtil.populateTransactionFieldsFromAppointment(inTranChanges,
					unit.getUnitFreightKind(), ctrNbr, unit.getUnitAcryId(),
					unit.getUnitGoodsAndCtrWtKg(), unit.getUnitSealNbr1(),
					unit.getUnitSealNbr2(), unit.getUnitSealNbr3(), unit.getUnitSealNbr4(),
					unit.getUnitLineOperator(), unit.getPrimaryEq().getEqEquipType(),
					carriage != null ? carriage.getEqIdFull() : chassisId,
					carriage == null ? chassisIsOwners : false,
				    carriage != null ? unit.getUnitAcryId() : null,
					carriage != null ? carriage.getEqEquipType() : null,
					appt.getGapptOrder(), appt.getGapptOrderItem(),
					appt.getGapptTruckingCompany(), appt.getGapptTranType(),
					appt.getGapptIsXrayRequired(), tranClass,
					cmdy != null ? cmdy.getCmdyId() : null,
					appt.getGapptImportReleaseNbr(), appt.getGapptNotes());

				// Populate custom internal key to match up with the transaction.
				populateKeyForMatchingTransaction(inTranChanges, inTvdtls, ctrNbr, null, apptNbr);

			} else if (EquipClassEnum.CHASSIS.equals(unit.getPrimaryEq().getEqClass())) {

				// A chassis unit fills no container fields. The chassis number is the unit id, and
				// the line operator comes from the appointment.
				String chsNbr = unit.getUnitId();
				RoadManagerUtil.populateTransactionFieldsFromAppointment(inTranChanges,
						unit.getUnitFreightKind(), null, null,
						null, null, null, null, null,
						appt.getGapptLineOperator(), null, chsNbr, chassisIsOwners, unit.getUnitAcryId(),
						unit.getPrimaryEq().getEqEquipType(), appt.getGapptOrder(),
						appt.getGapptOrderItem(), appt.getGapptTruckingCompany(), appt.getGapptTranType(),
						appt.getGapptIsXrayRequired(), tranClass,null,
						appt.getGapptImportReleaseNbr(), appt.getGapptNotes());

				// The matching key is built from the chassis number and appointment number,
				// without a container number.
				populateKeyForMatchingTransaction(inTranChanges, inTvdtls, null, chsNbr, apptNbr);
			}
			//Update routing fields on the transaction from the unit.
			Routing routing = unit.getUnitRouting();
			// Routing values fill only empty fields, so the caller's carrier visit or ports take
			// precedence. A load point is offered only when the routing has one.
			setFieldChangeIfNull(inTranChanges, RoadField.TRAN_CARRIER_VISIT, routing.getRtgDeclaredCv());
			setFieldChangeIfNull(inTranChanges, RoadField.TRAN_DISCHARGE_POINT1, routing.getRtgPOD1());
			setFieldChangeIfNull(inTranChanges, RoadField.TRAN_DISCHARGE_POINT2, routing.getRtgPOD2());
			if (routing.getRtgPOL() != null) {
				setFieldChangeIfNull(inTranChanges, RoadField.TRAN_LOAD_POINT, routing.getRtgPOL());
			}

		} else {
			// With no unit, every value comes from the appointment, with the container and chassis
			// ids taken from the appointment or the scans.
			RoadManagerUtil.populateTransactionFieldsFromAppointment(inTranChanges,
				appt.getGapptFreightKind(), ctrId, appt.getGapptCtrAccessoryId(),
				appt.getGapptCtrGrossWeight(), appt.getGapptCtrSealNbr1(),
				appt.getGapptCtrSealNbr2(), appt.getGapptCtrSealNbr3(), appt.getGapptCtrSealNbr4(),
				appt.getGapptLineOperator(), appt.getGapptCtrEquipType(), chassisId, chassisIsOwners,
				appt.getGapptChassisAccessoryId(),
				appt.getGapptChassisEquipType(), appt.getGapptOrder(),
				appt.getGapptOrderItem(), appt.getGapptTruckingCompany(), appt.getGapptTranType(),
				appt.getGapptIsXrayRequired(), tranClass, null,
				appt.getGapptImportReleaseNbr(), appt.getGapptNotes());
			// The matching key uses the container and chassis ids resolved above together with the
			// appointment number.
			populateKeyForMatchingTransaction(inTranChanges, inTvdtls, ctrId, chassisId, apptNbr);
		}

		// Truck position and door direction come from the appointment only when the changes have
		// no entry at all. An existing entry holding null stays null.
		if (!inTranChanges.hasFieldChange(RoadField.TRAN_CTR_TRUCK_POSITION)) {
			inTranChanges.setFieldChange(RoadField.TRAN_CTR_TRUCK_POSITION, appt.getGapptCtrTruckPosition());
		}

		if (!inTranChanges.hasFieldChange(RoadField.TRAN_CTR_DOOR_DIRECTION)) {
			inTranChanges.setFieldChange(RoadField.TRAN_CTR_DOOR_DIRECTION, appt.getGapptCtrDoorDirection());
		}

		// A recent inspection of the container overwrites all four seal numbers, even ones the
		// caller or the unit supplied, and even with null.
		RoadInspection inspection = RoadInspection.findRecentInspection(ctrId, null);
		if (inspection != null) {
			inTranChanges.setFieldChange(RoadField.TRAN_SEAL_NBR1, inspection.getInspSealNbr1());
			inTranChanges.setFieldChange(RoadField.TRAN_SEAL_NBR2, inspection.getInspSealNbr2());
			inTranChanges.setFieldChange(RoadField.TRAN_SEAL_NBR3, inspection.getInspSealNbr3());
			inTranChanges.setFieldChange(RoadField.TRAN_SEAL_NBR4, inspection.getInspSealNbr4());
		}

		// The appointment's vessel visit and ports fill whatever the caller and the unit routing
		// left empty.
		setFieldChangeIfNull(inTranChanges, RoadField.TRAN_CARRIER_VISIT, appt.getGapptVesselVisit());
		setFieldChangeIfNull(inTranChanges, RoadField.TRAN_LOAD_POINT, appt.getGapptPol());
		setFieldChangeIfNull(inTranChanges, RoadField.TRAN_DISCHARGE_POINT1, appt.getGapptPod1());
		setFieldChangeIfNull(inTranChanges, RoadField.TRAN_DISCHARGE_POINT2, appt.getGapptPod2());
		if (inTvdtls.getTvdtlsTruckId() == null) {
			inTvdtls.setTvdtlsTruckId(appt.getGapptTruckId());
		}
		if (inTvdtls.getTvdtlsTruckLicenseNbr()== null) {
			inTvdtls.setTvdtlsTruckLicenseNbr(appt.getGapptTruckLicenseNbr());
		}
		// The carrier visit id is chosen in this order: truck id, license number, BAT number,
		// driver card id. The first non-null one is used.
		String cvId = inTvdtls.getTvdtlsTruckId();
		if (cvId == null) {
			cvId = inTvdtls.getTvdtlsTruckLicenseNbr();
		}
		if (cvId == null) {
			cvId = inTvdtls.getTvdtlsBatNbr();
		}
		if (cvId == null) {
			cvId = inTvdtls.getTvdtlsDriverCardId();
		}

		boolean isCvIdChanged = false;
		CarrierVisit cv = null;
		if (cvId != null) {
			cv = inTvdtls.getCvdCv();
			// The change is noted before updateCvId runs, so the hydrate-and-commit step below
			// runs only when the id actually differed.
			isCvIdChanged = !cvId.equals(cv.getCvId());
			cv.updateCvId(cvId);
		}

		// Trucking company and driver are copied from the appointment only when the visit has none
		// yet.
		if (inTvdtls.getTvdtlsTrkCompany() == null) {
			inTvdtls.setTvdtlsTrkCompany(appt.getGapptTruckingCompany());
		}
		if (inTvdtls.getTvdtlsDriver() == null && appt.getGapptTruckDriver() != null) {
			inTvdtls.setTvdtlsDriver(appt.getGapptTruckDriver());
			inTvdtls.setTvdtlsDriverCardId(appt.getGapptTruckDriver().getDriverCardId());
			inTvdtls.setTvdtlsDriverLicenseNbr(appt.getGapptTruckDriver().getDriverLicenseNbr());
			inTvdtls.setTvdtlsDriverName(appt.getGapptTruckDriver().getDriverName());
		}
		// The carrier visit is hydrated by gkey, updated again with the new id and committed.
		// Exceptions from this step are ignored and the submit goes on.
		if(isCvIdChanged){
			try {
				Serializable cvGkey = cv.getCvGkey();
				CarrierVisit carrierVisit = CarrierVisit.hydrate(cvGkey);
				carrierVisit.updateCvId(cvId);
				RoadBizUtil.commit();
			} catch (Exception e) {}
		}
		
		// inSlotIsEntered is passed as false, so a position is built only if the changes carry a
		// slot id.
		TruckTransaction tran = submitTransaction(inGate, inStage, inTvdtls, Boolean.FALSE, inTranChanges,
		        inNonTranChanges, inOutPrintRequests, inActions, inClientType, inExtensionData);

		return tran;
	}

	/**
	 * Creates or continues a transaction from field changes at a stage. It resolves the visit and
	 * transaction and rejects completed, cancelled, closed or returning ones. It then decides
	 * whether the transaction belongs to a later stage, fills derived fields and submits through
	 * the transaction-level overload, putting the stage id back at edit stages.
	 */
	@Override
	public TruckTransaction submitTransaction(Gate inGate, CachedGateStage inStage, TruckVisitDetails inTvdtls, Boolean inSlotIsEntered,
											  FieldChanges inTranChanges, FieldChanges inNonTranChanges, PrintRequestList inPrintRequests,
											  TruckActionsHolder inActions, GateClientTypeEnum inClientType,
											  List<? extends Serializable> inExtensionData) throws BizViolation {
		TruckVisitDetails tvdtls = inTvdtls;
		// With no visit given, the visit is loaded from the TRAN_TRUCK_VISIT gkey in the changes.
		if (tvdtls == null) {
			Long tvdtlsGkey = (Long) inTranChanges.getFieldChange(RoadField.TRAN_TRUCK_VISIT).getNewValue();
			tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class,
					tvdtlsGkey);
		}
		tvdtls.checkActive(inStage.isTransactionEditAllowed());

		// A changed trucking company is also written onto the visit.
		if (isFieldChanged(RoadField.TRAN_TRUCKING_COMPANY, inTranChanges)) {
			Long truckCompanyGkey = (Long) inTranChanges.getFieldChange(RoadField.TRAN_TRUCKING_COMPANY).getNewValue();
			TruckingCompany trckCompany = TruckingCompany.load(truckCompanyGkey);
			tvdtls.updateTvdtlsTrkCompany(trckCompany);
		}
		// Reattach the persisted bin to the incoming position
		if (inTranChanges.getFieldChange(RoadField.TRAN_CTR_POSITION) != null) {
			LocPosition loc = (LocPosition)inTranChanges.getFieldChange(RoadField.TRAN_CTR_POSITION).getNewValue();
			// A position whose bin has a gkey gets the bin loaded from the session with that gkey,
			// when one exists.
			if (loc != null && loc.getPosBin() != null && loc.getPosBin().getAbnGkey() != null) {
				Long abnGkey = loc.getPosBin().getAbnGkey();
				AbstractBin bin = (AbstractBin) HibernateApi.getInstance().get(AbstractBin.class, abnGkey);
				if (bin != null) {
					loc.setPosBin(bin);
				}
			}
		}

		// The out BAT number is a visit field. It is written onto the visit and removed, so the
		// transaction never applies it.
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
			// A stage with no editing and no lane booth moves the transaction to itself. Edit
			// stages keep the stored stage id.
			inTranChanges.setFieldChange(RoadField.TRAN_STAGE_ID,inStage.getId());
		}

		TruckTransaction tran;
		// Turns the sub type change into an enum (see convertTranSubType). Null when the changes
		// hold no sub type.
		TranSubTypeEnum subType = convertTranSubType(inTranChanges);
		// No TRAN_GKEY in the changes means a new transaction is created.
		if (inTranChanges.getFieldChange(RoadField.TRAN_GKEY) == null) {
			//This is a create operation only if the transaction can start at this stage (or stage list)
			if (!config.canTransactionStartAtStage(subType != null ? subType.getKey() : null, inStage.getId())) {
				// The transaction's sub type must be allowed to start at this stage. With a null
				// sub type, null is passed as the key to that check.
				throw BizViolation.create(RoadPropertyKeys.GATE__TRANSACTION_CANT_START_HERE, null,
										 (subType != null ? subType.getKey() : null));
			}
			tran = TruckTransaction.create(tvdtls, subType);
			//set the transaction nbr as FieldChange for rest of the entity building
			inTranChanges.setFieldChange(RoadField.TRAN_NBR, tran.getTranNbr());
		} else {
			//continue an existing transaction
			Long tranGkey = (Long) inTranChanges.getFieldChange(RoadField.TRAN_GKEY).getNewValue();
			// The gkey entry is removed so that it is not applied as a field change later.
			inTranChanges.removeFieldChange(RoadField.TRAN_GKEY);
			tran = (TruckTransaction) HibernateApi.getInstance().get(TruckTransaction.class, tranGkey);
			if (subType == null && tran != null) {
				subType = tran.getTranSubType();
			}
			// A gkey that no longer loads leads to a new transaction, using the transaction number
			// from the changes if there is one.
			if (tran == null) {
				Long tranNbr = (Long) getFieldChangeValue(inTranChanges, RoadField.TRAN_NBR);
				tran = TruckTransaction.create(tvdtls, subType, tranNbr);
			}
		}
		// A COMPLETE transaction may be edited only at a stage that allows editing.
		if (TranStatusEnum.COMPLETE.equals(tran.getTranStatus()) && ! inStage.isTransactionEditAllowed()) {
			//We can only edit complete Transactions from a stage that has allowed edits
			throw BizViolation.create(RoadPropertyKeys.GATE_STAGE_CANNOT_PROCESS_COMPLETED_TRANSACTION, null,
					new String[]{inStage.getId()}, tran.getTranNbr());
		}

		// CANCEL, CLOSED and RETURNING transactions cannot be submitted at any stage.
		if (TranStatusEnum.CANCEL.equals(tran.getTranStatus()) || TranStatusEnum.CLOSED.equals(tran.getTranStatus())
				|| TranStatusEnum.RETURNING.equals(tran.getTranStatus())) {
            throw BizViolation.create(RoadPropertyKeys.GATE__CANNOT_SUBMIT_CANCELLED_OR_CLOSED_TRANSACTION, null,
                tran.getTranNbr(), null);
        }
		boolean isExpectedAtLaterStage;
		// The transaction belongs to a later stage when it heads to another gate than the visit,
		// or when its next stage comes after this one in the configuration.
		if (tran.getNextGate() != tvdtls.getTvdtlsGate()) {
			isExpectedAtLaterStage = true;
		} else if (tran.getTranNextStageId() != null) {
			isExpectedAtLaterStage = config.isStageAfter(tran.getTranNextStageId(), inStage.getId());
            } else {
			isExpectedAtLaterStage = false;
		}

		// Break bulk data recorded in the changes means the transaction is processed here even if
		// it is expected later.
		if (tran.isBreakBulk() && RoadManagerUtil.isBreakBulkDataRecorded(inTranChanges)) {
			isExpectedAtLaterStage = false;
		}

		//If the transaction has trouble at this stage and may proceed to the next stage despite it,
		//process it here and keep its current stage.
		if(tran.hasTroubleAtStage(inStage.getId()) && tran.canProceedToNextStageIfTrouble(inStage.getId())){
			// Trouble at this stage that may proceed keeps the transaction here. Its stored stage
			// id is passed on as a non-transaction change for the past-stage checks in the
			// transaction-level submit.
			isExpectedAtLaterStage = false;
			String tranStageId = tran.getTranStageId();
			if(tranStageId != null && tranStageId != inStage.getId()){
				inNonTranChanges.setFieldChange(RoadField.TRAN_STAGE_ID, tranStageId);
		}
		}

        boolean hasCompletedLaterStage = false;
        // hasCompletedLaterStage is true when, on this same gate, the transaction's stage is
        // already after this one.
        if (gate.equals(tran.getTranGate())) {
            hasCompletedLaterStage = tran.getTranStageId() != null
                    && config.isStageAfter(tran.getTranStageId(), inStage.getId());
        }

		// Derived fields are filled before the early return below, so a later-stage transaction
		// still leaves these additions in inTranChanges and inNonTranChanges.
		replaceVisitLevelChanges(inTranChanges);
        populateDependents(inTranChanges, tvdtls);

		RoadManagerUtil.populateReleaseNbrDependents(inTranChanges, inNonTranChanges, subType);
        RoadManagerUtil.populateEqofromDuplicates(inTranChanges, inNonTranChanges);
        RoadManagerUtil.populateEqoDependents(inTranChanges, subType);

		// A transaction expected at a later stage comes back unsubmitted when this stage does not
		// allow its next stage, or when it already passed a later stage on this gate.
		if (isExpectedAtLaterStage && (!inStage.allowsStage(tran.getTranNextStageId()) || hasCompletedLaterStage)) {
			return tran;
		}
        // From here on the transaction belongs to this submit and is tied to the visit.
        tran.setTranTruckVisit(tvdtls);

		RoadManagerUtil.setFieldChangesForTransaction(inTranChanges, tran);

		//Save tran details to tran level if the client is clerk
		if (GateClientTypeEnum.CLERK.equals(inClientType)) {
			// Clerk clients also copy details-widget values onto the transaction changes.
			RoadManagerUtil.setFieldChangesFromDetailsWidgets(inTranChanges, tran);
		}
		// Reefer, equipment, out-of-gauge and placard fields are added in this order, each working
		// on the same changes.
		RoadManagerUtil.setFieldChangesFromReeferDetails(inTranChanges, tran);

		setFieldChangesForEquipmentDtls(inTranChanges, tran);

		setFieldChangesForOog(inTranChanges, tran);

        RoadManagerUtil.setPlacardFieldChanges(inTranChanges, tran);

		// Deliveries drop hazard data that belongs to a different container, through
		// RoadManagerUtil.
		if (tran.isDelivery()) {
			RoadManagerUtil.clearTranHazIfMismatchCtr(inTranChanges, tran);
		}

		// Autogate clients add bundle data to the non-transaction changes, not the transaction
		// changes.
		if (GateClientTypeEnum.AUTOGATE.equals(inClientType)) {
			RoadManagerUtil.setFieldChangesForBundles(inNonTranChanges, tran);
		}

		String slotId = null;
		// A position is built when the caller marked the slot as entered or passed a slot id. A
		// slot id requires a valid bin, while the marker alone builds a position with an empty
		// slot and no bin check.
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
            // The position is built in the gate's default yard, with the transaction's equipment
            // length (BASIC20 is passed as the length argument).
            inTranChanges.setFieldChange(RoadField.TRAN_CTR_POSITION,
                    LocPosition.createYardPosition(posGate != null ? posGate.getDefaultYard() : null,
                            slotId, null,
                            tran.getTranEqLength(EquipBasicLengthEnum.BASIC20), isValidBinRequired));
            // The slot id and release number are helper fields that are removed before the changes
            // are applied to the entity.
            inTranChanges.removeFieldChange(RoadBizMetafield.T_TRAN_POSITION_SLOT_ID);
        }

		if (inTranChanges.getFieldChange(RoadBizMetafield.T_TRAN_RELEASE_NBR) != null){
			inTranChanges.removeFieldChange(RoadBizMetafield.T_TRAN_RELEASE_NBR);
		}

		// At the trouble stage, the workflow runs against the visit's recorded gate.
		if (inStage.isTrouble() && tran.getTranTruckVisit() != null && tran.getTranTruckVisit().getTvdtlsGate() != null) {
			gate = tran.getTranTruckVisit().getTvdtlsGate();
		}

		// Remembered so that edit stages and past-stage trouble resolution can put the stage id
		// back.
		String stageIdBeforeEditingStage = tran.getTranStageId();

		// go to the new stage
		tran.setTranStageId(inStage.getId());
		//If trouble is being resolved at a past stage, keep the previous stage.
		if(WFTransactionManager.isResolvingTroubleAtPastStage(tran, stageIdBeforeEditingStage)){
			// When trouble is being resolved at a past stage, the transaction keeps its earlier
			// stage id during the submit.
			tran.setTranStageId(stageIdBeforeEditingStage);
		}

		// The transaction-level submit applies the changes and runs the workflow.
		TransactionAndVisitHolder wfCtx = submitTransaction(tran, inTranChanges, inNonTranChanges, gate, inClientType, inPrintRequests, inExtensionData);

		// Truck actions raised by the workflow are copied into inActions for the caller.
		TruckActionsHolder.setActionsFromWorkflowContext(inActions, wfCtx);

		//Now set it back in case this transaction gets referenced later and we still need the editing stage.
		//Only do this for editing stage and lane assignment booth
		if (stageIdBeforeEditingStage != null && (inStage.isTransactionEditAllowed()  || inStage.isExchangeLaneAssignmentBooth())) {
			// Edit stages and lane booths only edit the transaction, so its stage id goes back to
			// what it was before this submit.
			tran.setTranStageId(stageIdBeforeEditingStage);
		}

		return tran;
	}

	/**
	 * Rewrites the TRAN_SUB_TYPE change in place as a TranSubTypeEnum, converting from
	 * ITransactionType or String. Any other value type is stored as null.
	 */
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

	/**
	 * Fills derived field changes in a fixed order: trucking company, container damages, bundles,
	 * cargo, then VGM fields.
	 */
	@Override
	public void populateDependents(FieldChanges inFieldChanges, TruckVisitDetails inTvdtls) {
		RoadManagerUtil.populateTruckingCoDependents(inFieldChanges, inTvdtls);
		RoadManagerUtil.populateCtrDamages(inFieldChanges);
		RoadManagerUtil.populateBundles(inFieldChanges);
		RoadManagerUtil.populateCargoDependents(inFieldChanges);
		RoadManagerUtil.populateVGMFields(inFieldChanges);
	}

	/**
	 * When a non-null trucking company gkey is among the changes, adds TRAN_TRKC_ID with that
	 * company's id. The gkey entry itself is kept.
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
		// For receivals, every other transaction is refreshed from the database before its next
		// stage and gate are read, so stored values are used rather than the session's copies.
		boolean isReceival = inTruckTransaction.isReceival();

		Iterator<TruckTransaction> itr = inTvdtls.getTransactionsInProgress().iterator();
		// The loop ends at the first transaction headed to another gate, and the transactions
		// after it are not checked. allDone keeps whatever value it had reached.
		while (itr.hasNext() && !hasGateChanged) {
			TruckTransaction tran = itr.next();
			if (!tran.equals(inTruckTransaction) && isReceival) {
				_hibernateApi.refresh(tran);
			}

			// The check needs a non-null next gate. Transactions with none are judged by their
			// next stage only.
			if (tran.getTranNextGate() != null && !inGate.equals(tran.getTranNextGate())) {
				hasGateChanged = true;
				continue;
			}
			if (tran.getTranNextStageId() != null) {
				// A null next stage leaves allDone unchanged. Example: one transaction whose next
				// stage is after this stage and one with a null next stage give allDone true.
				allDone = allDone && inConfig.isStageAfter(tran.getTranNextStageId(), inStage.getId());
			}
		}
		if (allDone) {
			// Flushes pending changes before stage done reads the visit's transactions.
			Roastery.getHibernateApi().flush();
			try {
				// Runs with no scan set and no force flag. A violation is only logged at warn
				// level.
				submitStageDone(inTvdtls, inGate, inStage.getId(), null, false, inClientType, inOutPrintRequests,
								inExtensionData);
			} catch (BizViolation bizViolation) {
				LOGGER.warn("Couldn't process STAGE DONE");
				LOGGER.warn("Exception=" + bizViolation.toString());
			}
		}
	}

	/**
	 * Copies only the metafield id and new value of each change, dropping prior values. A null
	 * input gives an empty set.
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
	/**
	 * Applies field changes to an existing transaction at its current stage and runs the workflow
	 * for its sub type. On success it maintains the exchange area, runs AREA_DONE visit tasks when
	 * this was the last transaction open for the stage and area, and tries stage done at
	 * check-if-all-done stages.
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
			TranSubTypeEnum newSubType = oNewSubType instanceof TranSubTypeEnum ? (TranSubTypeEnum) oNewSubType
					: TranSubTypeEnum.getEnum((String) oNewSubType);
			// A change of sub type is refused unless the current sub type is UK. The message shows
			// both types translated for the thread's user.
			if (!inTran.getTranSubType().equals(newSubType)
					&& !TranSubTypeEnum.UK.equals(inTran.getTranSubType())) { // an unknown sub type may still be changed
				ITranslationContext tc = TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext());
				MessageTranslator translator = tc.getMessageTranslator();
				String currentTranType = translator.getMessage(inTran.getTranSubType().getDescriptionPropertyKey());
				String newTranType = translator.getMessage(newSubType.getDescriptionPropertyKey());
				throw BizViolation.create(RoadPropertyKeys.GATE__NO_CHANGE_OF_TRANSACTION_TYPE, null, currentTranType, newTranType);
			}
		}

		// The gate is set before the changes are applied, so the gate-dependent steps below see
		// the caller's gate.
		inTran.setTranGate(inGate);

		String dbTranStageId = null;
		// A stage id among the non-transaction changes is the stored stage. It is compared later
		// to tell whether trouble is being resolved at a past stage.
		if (inNonTranChanges != null && inNonTranChanges.hasFieldChange(RoadField.TRAN_STAGE_ID)) {
			dbTranStageId = (String) inNonTranChanges.getFieldChange(RoadField.TRAN_STAGE_ID).getNewValue();
		}
		// Removes the trouble-stage marker from the non-transaction changes and keeps whether the
		// trouble clerk sent it.
		boolean isTroubleClerk = RoadManagerUtil.removeTroubleStageFieldChange(inNonTranChanges);

		// Move the yard position from the transaction changes to the non-transaction changes.
		if (inTranChanges.hasFieldChange(RoadBizMetafield.TRAN_BL_ITEM_YARD_POS) && inNonTranChanges != null) {
			// The BL item yard position is moved from the transaction changes to the
			// non-transaction changes.
			inNonTranChanges.setFieldChange(RoadBizMetafield.TRAN_BL_ITEM_YARD_POS, inTranChanges.getFieldChange(RoadBizMetafield.TRAN_BL_ITEM_YARD_POS));
			inTranChanges.removeFieldChange(RoadBizMetafield.TRAN_BL_ITEM_YARD_POS);
		}
		// A BL item is derived from the cargo service order item only when the transaction has
		// none and the changes set none.
		if(inTran.getTranBlItem() == null &&
				!inTranChanges.hasFieldChange(RoadField.TRAN_BL_ITEM) &&
				inTranChanges.hasFieldChange(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM) &&
				(inTranChanges.getFieldChange(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM).getNewValue() != null)) {
			RoadManagerUtil.populateBlFromSoItem(inTranChanges);
		}
		// Applies only new values. Prior values in the caller's changes are dropped by
		// scrubOriginalValues.
		inTran.applyFieldChanges(scrubOriginalValues(inTranChanges));

		// Find the stage of the transaction and count the transactions still open for it in this exchange area.
		CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(inGate,
				inTran.getTranTruckVisit().isInternal(),
				true);
		// The stage of the transaction's current stage id, which the changes may just have set.
		CachedGateStage stage = config.getStage(inTran.getTranStageId());
		int  outstandingTransactionsForStageAndXcharea = 0;
		// Counted before the workflow runs, so a count of 1 means this transaction was the only
		// one pending for the stage and exchange area.
		outstandingTransactionsForStageAndXcharea = tvdtls.getNextTransactionsForStageAndExchangeArea(stage, inTran.getTranExchangeAreaId()).size();
		// A stage with no editing and no lane booth moves the transaction on to its next stage,
		// except when trouble is being resolved at a past stage.
		if (stage != null && !stage.isTransactionEditAllowed() && !stage.isExchangeLaneAssignmentBooth()) {
			// The stage does not allow editing the transaction, so move on to the next stage automatically,
			// unless the transaction is resolving trouble at a past stage.
			if (!WFTransactionManager.isResolvingTroubleAtPastStage(inTran, dbTranStageId)) {
				inTran.determineNextStage();
			}
			inTran.setStatusOkForStage();

		}

		// Start, end and completion are all recorded for the current stage at the same moment.
		inTran.recordStageStart(inTran.getTranStageId());
		inTran.recordStageEnd(inTran.getTranStageId());
		inTran.recordStageCompleted(inTran.getTranStageId());
		// Facility, complex and operator come from the thread context, not from the changes.
		inTran.setFieldValue(RoadField.TRAN_FACILITY, ContextHelper.getThreadFacility());
		inTran.setFieldValue(RoadField.TRAN_COMPLEX, ContextHelper.getThreadComplex());
		inTran.setFieldValue(RoadField.TRAN_OPERATOR, ContextHelper.getThreadOperator());

		RoadStatsManager statsManager = (RoadStatsManager) Roastery.getBean("roadStatsManager");
		// Stage start stats use the visit's gate, which may differ from inGate.
		statsManager.recordStageStart(inTran.getTranTruckVisit().getTvdtlsGate(), inTran.getTranStageId(), inTran.getTranTruckVisit());

		inTran.setTranNbr();

		// Only clerk and autogate clients get a data source. Any other client passes null.
		DataSourceEnum dataSource=null;
		if (GateClientTypeEnum.CLERK.equals(inClientType)) {
			dataSource=DataSourceEnum.GATE_CLERK;
		} else if(GateClientTypeEnum.AUTOGATE.equals(inClientType)){
			dataSource=DataSourceEnum.AUTO_GATE;
		}

		FieldChangesUtil.getDataSourceAwareFieldChanges(inTranChanges,dataSource);

		Map nonTranFields = convertToMap(inNonTranChanges);
		// The override flag defaults to false and is copied onto the visit only when it is true.
		boolean overrideErrors = AttributeUtils.getAttributeAsBooleanOrDefault(nonTranFields.get(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS), false);

		if (overrideErrors) {
			inTran.getTranTruckVisit().setOverrideErrors(overrideErrors);
		}

		// The failed task map, which may be null, replaces the visit's current map.
		Map<CachedGateTask, Boolean> failedTasks = (Map<CachedGateTask, Boolean>) nonTranFields.get(RoadBizMetafield.FAILED_TASKS);
		inTran.getTranTruckVisit().setFailedTasks(failedTasks);

		WFTransactionManager wfmanager = WFTransactionManager.getWFManager(inGate, inTran.getTranStageId(), inTran.getTranSubType(), inClientType, inExtensionData);
		TransactionAndVisitHolder tvTran = wfmanager.submitTransaction(inTran, inGate, inTranChanges, nonTranFields, isTroubleClerk,
				inOutPrintRequests);
		// The follow-up steps below run only when the workflow result is OK.
		if (tvTran.isOk()) {
			// For past-stage trouble, the stored stage id is restored after the workflow.
			if (WFTransactionManager.isResolvingTroubleAtPastStage(inTran, dbTranStageId)) {
				inTran.setTranStageId(dbTranStageId);
			}
			tvdtls.maintainExchangeArea();
			boolean areaDoneSkippedOrOK = true;
			String thisExchangeAreaId = inTran.getTranExchangeAreaId();
			// The lane position is read before the area-done tasks run, and the area-done record
			// uses that position.
			LocPosition lanePosition = tvdtls.getTvdtlsPosition();
			// Run the area-done tasks when this is the last open transaction for the stage and exchange area,
			// or for autogate when the transaction has no next stage.
			if (outstandingTransactionsForStageAndXcharea == 1 ||
					GateClientTypeEnum.AUTOGATE.equals(inClientType) && (inTran.getTranNextStageId() == null)) {
				// Example: an autogate transaction with no next stage runs area-done even while
				// another transaction is pending for the area. A clerk transaction runs it only
				// when the count was 1. Pending changes are flushed first.
				Roastery.getHibernateApi().flush();
				String stageId = stage != null ? stage.getId() : null;
				TransactionAndVisitHolder wfCtx = submitVisitTasks(tvdtls, inGate, stageId, inTran.getTranExchangeAreaId(),
						null, null, false,
						inClientType, GateTaskTimingEnum.AREA_DONE, inExtensionData);
				// A failed area-done run stops the all-done check below.
				areaDoneSkippedOrOK = wfCtx.isOk();
				// The area-done record needs both an exchange area on the transaction and an
				// exchange lane on the visit.
				if (thisExchangeAreaId != null) {
					// Record the truck visit as done with the area at the lane position seen before submitting.
					if (tvdtls.getTvdtlsExchangeLane() != null) {
						RoadBizUtil.recordTvAreaDone(tvdtls, lanePosition);
					}
				}
			}

			// For a "check if all done" stage, finish the stage once all its transactions are done.
			if (stage != null && stage.getCheckIfAllDone() && areaDoneSkippedOrOK) {
				// Finishes the stage for the visit once every transaction in progress has moved
				// past it (see doStageDoneIfAllDone).
				doStageDoneIfAllDone(config, stage, inTran.getTranTruckVisit(), inGate, inClientType, inOutPrintRequests, inExtensionData, inTran);
			}
		}
		return tvTran;
	}

	/**
	 * Records a transaction in trouble. It marks the visit TROUBLE, finds or creates the
	 * transaction, and applies the changes with status TROUBLE. It then decides whether the
	 * transaction stays at its stage, runs inspection tasks, records trouble on the stage, and
	 * passes everything to the workflow's trouble submit.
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
			// With no existing transaction, the visit gkey must be among the changes.
			Long tvdtlsGkey = (Long) inTranChanges.getFieldChange(RoadField.TRAN_TRUCK_VISIT).getNewValue();
			tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvdtlsGkey);
		}

		// Mark the visit as in trouble.
		tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.TROUBLE);
		// A failure to update the trucking company is logged and ignored, and the trouble submit
		// goes on.
		if (isFieldChanged(RoadField.TRAN_TRUCKING_COMPANY, inTranChanges)) {

			try {
				Long truckCompanyGkey = (Long) inTranChanges.getFieldChange(RoadField.TRAN_TRUCKING_COMPANY).getNewValue();
				TruckingCompany trckCompany = TruckingCompany.load(truckCompanyGkey);
				tvdtls.updateTvdtlsTrkCompany(trckCompany);
			} catch (Exception e) {
				LOGGER.warn("Trucking Co. is not updated");
			}
		}

		// Dependents are filled before the trouble status and the stage id are adjusted on the
		// next lines.
		populateDependents(inTranChanges, tvdtls);
		// The transaction status is trouble.
		inTranChanges.setFieldChange(RoadField.TRAN_STATUS, TranStatusEnum.TROUBLE);
		// A stage id equal to the trouble status key is not a stage; drop it.
		if ((inTranChanges.getFieldChange(RoadField.TRAN_STAGE_ID) != null)
				&& TranStatusEnum.TROUBLE.getKey().equals(inTranChanges.getFieldChange(RoadField.TRAN_STAGE_ID).getNewValue())) {
			// The trouble status key is not a real stage, so a stage id equal to it is dropped.
			inTranChanges.removeFieldChange(RoadField.TRAN_STAGE_ID);
		}

		// Take the sub type from the changes, falling back to the existing transaction.
		Object oSubType = getFieldChangeValue(inTranChanges, RoadField.TRAN_SUB_TYPE);
		// The sub type comes from an enum or string change, then from the existing transaction,
		// and is null otherwise.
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
		// A gkey in the changes wins over the existing transaction and is removed so it is not
		// applied.
		if (inTranChanges.getFieldChange(RoadField.TRAN_GKEY) != null) {
			Long tranGkey = (Long) inTranChanges.getFieldChange(RoadField.TRAN_GKEY).getNewValue();
			inTranChanges.removeFieldChange(RoadField.TRAN_GKEY);

			tran = (TruckTransaction) HibernateApi.getInstance().get(TruckTransaction.class, tranGkey);
			if (tran == null) {
				// No transaction with that gkey exists; create one with the given transaction number.
				tran = TruckTransaction.create(tvdtls, subType, (Long) getFieldChangeValue(inTranChanges, RoadField.TRAN_NBR));
			}
		} else if (inExistingTran != null) {
			// Without a gkey, the given transaction is used as it is, and a new transaction is
			// created only when none was given.
			tran = inExistingTran;
		} else {
			// No gkey and no existing transaction: create a new trouble transaction for the visit.
			tran = TruckTransaction.create(tvdtls, subType);
		}

		// The same field-filling steps as the stage-level submit, in the same order, run before
		// the changes are applied.
		RoadManagerUtil.setFieldChangesForTransaction(inTranChanges, tran);
		if (GateClientTypeEnum.CLERK.equals(inClientType)) {
			RoadManagerUtil.setFieldChangesFromDetailsWidgets(inTranChanges, tran);
		}

		RoadManagerUtil.setFieldChangesFromReeferDetails(inTranChanges, tran);
		setFieldChangesForEquipmentDtls(inTranChanges, tran);
		setFieldChangesForOog(inTranChanges, tran);
		// Placard details of the transaction.
		RoadManagerUtil.setPlacardFieldChanges(inTranChanges, tran);

		// Only new values are applied, the same as in the normal submit.
		tran.applyFieldChanges(scrubOriginalValues(inTranChanges));

		CachedGateConfiguration config = tvdtls.getGateConfiguration();
		CachedGateStage stage = config.getStage(tran.getTranStageId());
		// The active check comes after the changes are applied and uses the edit flag of the
		// transaction's stage.
		tvdtls.checkActive(stage.isTransactionEditAllowed());

		// Configuration for the transaction's sub type at its stage. The inspection tasks are read
		// from it below.
		CachedGateStageBaseConfiguration ttStageConfig = config.getSubTypeStage(tran.getTranSubType(), tran.getTranStageId());
		Boolean isExchangeLaneAssignmentBooth = false;
		String apiGateStageId = null;
		// A stage id sent by the API, when given, tells whether the request came from an exchange
		// lane assignment booth.
		if (inNonTranChanges != null && inNonTranChanges.hasFieldChange(RoadBizMetafield.GATE_API_STAGE_ID)) {
			apiGateStageId = (String) inNonTranChanges.getFieldChange(RoadBizMetafield.GATE_API_STAGE_ID).getNewValue();
			if (apiGateStageId != null) {
				isExchangeLaneAssignmentBooth = config.getStage(apiGateStageId).isExchangeLaneAssignmentBooth();
			}
		}

		//canProceedToNextStageIfTrouble determines if we can keep the tran at current stage or go to the next stage
		if (tran.canProceedToNextStageIfTrouble(tran.getTranStageId())) {
			// When the transaction may proceed despite trouble, its next stage is worked out.
			// Otherwise, outside a booth, the next stage is pinned to the current stage so the
			// truck comes back to it. At a booth it is left as it was.
			tran.determineNextStage();
		} else if (!isExchangeLaneAssignmentBooth) {
			tran.setFieldValue(RoadField.TRAN_NEXT_STAGE_ID, tran.getTranStageId());
		}

		// Facility, complex and operator come from the thread context.
		tran.setTranFacility(ContextHelper.getThreadFacility());
		tran.setTranComplex(ContextHelper.getThreadComplex());
		tran.setTranOperator(ContextHelper.getThreadOperator());

		// Run the stage's inspection tasks for any given chassis or container inspection.
		if (inChsInspectionGkey != null) {
			// Each ON_SUBMIT task that implements the inspection adaptor runs the chassis
			// inspection, and then the container inspection.
			RoadInspection chsInspection = (RoadInspection) Roastery.getHibernateApi().get(RoadInspection.class, inChsInspectionGkey);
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

		// At a booth with an API stage id, start and trouble are recorded on that stage and no
		// stats are written. Otherwise the stats manager and the transaction record trouble at the
		// transaction's stage.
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
		// The workflow is built for the visit's gate, not a caller-given gate.
		WFTransactionManager wfMgr = WFTransactionManager.getWFManager(tvdtls.getTvdtlsGate(), tran.getTranStageId(),
				tran.getTranSubType(), inClientType, inExtensionData);
		TransactionAndVisitHolder tvtran = wfMgr.submitTroubleTransaction(tvdtls, tran, tvdtls.getTvdtlsGate(), nonTranFields, false, inOutPrintRequests, inMessages);
		// Returns the transaction held by the workflow result.
		return tvtran.getTran();
	}
	/**
	 * For submitting a Truck Visit in TROUBLE
	 *
	 * @param inTranChanges : all the Truck Visit Details metafield changes
	 * @param inTruckVisitDetails : TruckVisitDetails (Optional)
	 * @param inGateId : The gate id (optional)
	 * @param inStageId : The stage id (optional)
	 * @param inMessages : The user defined messages which can be expected by a potential API caller
	 * @param inClientType the client type
	 * @return TruckVisitDetails : will contain the loaded/created tvDtls object.
	 * @throws BizViolation BizViolations
	 */
	@Override
	public TruckVisitDetails submitTroubleTruckVisit(FieldChanges inTranChanges, TruckVisitDetails inTruckVisitDetails, String inGateId, String inStageId, List<UserMessage> inMessages, GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData) throws BizViolation {
		TruckVisitDetails tvdtls = inTruckVisitDetails;
		// A CVD_GKEY among the changes takes precedence over the passed visit. If no visit has
		// that gkey, tvdtls becomes null and a new visit is created below.
		if (inTranChanges.hasFieldChange(ArgoField.CVD_GKEY)) {
			Serializable tvdtlsGkey = inTranChanges.getFieldChange(ArgoField.CVD_GKEY).getNewValue();
			tvdtls = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, (Long) tvdtlsGkey);
		}

		String truckLicNbr = null;
		if (inTranChanges.hasFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR)) {
			truckLicNbr = RoadBizUtil.getFieldChangeStringValue(inTranChanges, RoadField.TVDTLS_TRUCK_LICENSE_NBR);
		}
		String truckId = null;
		if (inTranChanges.hasFieldChange(RoadField.TVDTLS_TRUCK_ID)) {
			truckId = RoadBizUtil.getFieldChangeStringValue(inTranChanges, RoadField.TVDTLS_TRUCK_ID);
		}
		if (truckId == null && inTranChanges.hasFieldChange(RoadBizMetafield.TVDTLS_TRUCKING_ID)) {
			// A truck id may also come as TVDTLS_TRUCKING_ID. A numeric value is read as a Truck
			// gkey and replaced by that truck's id, a non-numeric value is used as the truck id
			// itself. Example: "123" with no Truck 123 leaves truckId null, while "ABC" gives
			// "ABC".
			String truckGkeyAsString = RoadBizUtil.getFieldChangeStringValue(inTranChanges, RoadBizMetafield.TVDTLS_TRUCKING_ID);
			if (truckGkeyAsString != null) {
				try {
					Long truckGkey = Long.parseLong(truckGkeyAsString);
					Truck truck = (Truck) HibernateApi.getInstance().get(Truck.class, truckGkey);
					if (truck != null) {
						truckId = truck.getTruckId();
					}
				} catch (NumberFormatException e) {
					truckId = truckGkeyAsString;
				}
			}
		}

		String driverCardId = null;
		if (inTranChanges.hasFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID)) {
			driverCardId = RoadBizUtil.getFieldChangeStringValue(inTranChanges, RoadField.TVDTLS_DRIVER_CARD_ID);
		}

		String driverName = null;
		if (inTranChanges.hasFieldChange(RoadField.TVDTLS_DRIVER_NAME)) {
			driverName = RoadBizUtil.getFieldChangeStringValue(inTranChanges, RoadField.TVDTLS_DRIVER_NAME);
		}

		String driverLicenseNbr = null;
		if (inTranChanges.hasFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR)) {
			driverLicenseNbr = RoadBizUtil.getFieldChangeStringValue(inTranChanges, RoadField.TVDTLS_DRIVER_LICENSE_NBR);
		}

		String batNbr = null;
		if (inTranChanges.hasFieldChange(RoadField.TVDTLS_BAT_NBR)) {
			batNbr = RoadBizUtil.getFieldChangeStringValue(inTranChanges, RoadField.TVDTLS_BAT_NBR);
		}

		String truckTagId = null;
		if (inTranChanges.hasFieldChange(RoadField.TVDTLS_TRUCK_AEI_TAG_ID)) {
			truckTagId = RoadBizUtil.getFieldChangeStringValue(inTranChanges, RoadField.TVDTLS_TRUCK_AEI_TAG_ID);
		}

		String trkcId = null;
		if (inTranChanges.hasFieldChange(RoadField.TVDTLS_TRUCKING_CO_ID)) {
			trkcId = RoadBizUtil.getFieldChangeStringValue(inTranChanges, RoadField.TVDTLS_TRUCKING_CO_ID);
		}

		Long trkcGkey = null;
		if (inTranChanges.hasFieldChange(RoadField.TVDTLS_TRK_COMPANY)) {
			trkcGkey = RoadBizUtil.getFieldChangeLongValue(inTranChanges, RoadField.TVDTLS_TRK_COMPANY);
		}
		Gate gate = Gate.findGateById(inGateId, true);
		Truck.findTruck(truckLicNbr, truckId, TruckingCompany.load(trkcGkey), null, null);

		// With no visit, one is created through createTruckVisit from the identifiers gathered
		// above. It can still come back null when that call collects errors.
		if(tvdtls == null){
			tvdtls = createTruckVisit(
					inGateId, inStageId, null, null, null,
					truckId, truckTagId,
					truckLicNbr, trkcId, trkcGkey,
					driverCardId, driverLicenseNbr, null,
					batNbr, inTranChanges, inClientType, inExtensionData);
		}
		if (tvdtls != null) {
			// The status and visit-trouble flag are set, and a had-trouble stat is recorded under
			// inStageId for the gate found by id.
			tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.TROUBLE);
			tvdtls.setTvdtlsHasVisitTrouble(Boolean.TRUE);

			RoadStatsManager statsManager = (RoadStatsManager)Roastery.getBean("roadStatsManager");
			statsManager.recordStageHadTrouble(gate, inStageId, tvdtls);

		}

		return tvdtls;
	}

	/**
	 * Executed Groovy hook, we then create a Tran with ON_TROUBLE timing point and Groovy config will decide what work flow action to take for for this .
	 *
	 * @param inTvdtls  : TruckVisitDetails
	 * @param inGateId  : The gate id (optional)
	 * @param inStageId : The stage id (optional)
	 * @param inClientType corresponding client that the gate task is running on
	 * @param inErrorMsgs collection of error messages at various stage
	 */
	@Override
	public void executeTruckVisitTroubleTasks(TruckVisitDetails inTvdtls, String inGateId, String inStageId, List<UserMessage> inErrorMsgs, GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData) {
		// Passes no value object, so print requests are not returned to the caller.
		executeTruckVisitTroubleTasks(inTvdtls,inGateId,inStageId,inErrorMsgs,inClientType,inExtensionData,null);
	}
	
	/**
	 * This is an overloaded method to support print requests for visit trouble actions
	 * Executed Groovy hook, we then create a Tran with ON_TROUBLE timing point and Groovy config
	 * will decide what work flow action to take for for this .
	 *
	 * @param inTvdtls  : TruckVisitDetails
	 * @param inGateId  : The gate id (optional)
	 * @param inStageId : The stage id (optional)
	 * @param inClientType corresponding client that the gate task is running on
	 * @param inErrorMsgs collection of error messages at various stage
	 * @param inOutValueObject value object with client's response properties
	 */
	@Override
	public void executeTruckVisitTroubleTasks(final TruckVisitDetails inTvdtls, final String inGateId, final String inStageId, final List<UserMessage> inErrorMsgs, final GateClientTypeEnum inClientType, final List<? extends Serializable> inExtensionData, final ValueObject inOutValueObject) {
		// For submitting the visit in trouble
		Gate gate = Gate.findGateById(inGateId, true);
		// A workflow manager at ON_TROUBLE timing runs the visit trouble tasks.
		WFTransactionManager wfMgr = WFTransactionManager.getWFManager(gate, inStageId, GateTaskTimingEnum.ON_TROUBLE, inClientType, inExtensionData);

		TransactionAndVisitHolder tvHolder;
		tvHolder = wfMgr.submitVisitTrouble(
				inTvdtls, gate, inStageId, null, true, inErrorMsgs);

		// When the caller passes a value object, the print request entries are stored on it under
		// the printRequestEntry metafield.
		if (inOutValueObject != null && tvHolder.getPrintRequests() != null) {
			inOutValueObject.setFieldValue(MetafieldIdFactory.valueOf("printRequestEntry"), tvHolder.getPrintRequests().getEntries());
		}
	}
	
	/**
	 * Finds the chassis profile based either of the keys
	 * @param inTvGkey - TruckVisitDetails.CVD_GKEY
	 * @param inTranGkey - TruckVisitTransaction Gkey
	 * @return - Chassis profile
	 */
	@Override
	public ChassisProfile findChassisProfile(Long inTvGkey, Long inTranGkey) {
		// A positive visit gkey wins. The transaction gkey is used only when the visit gkey is
		// null or not positive. Example: arguments 0 and 55 look up transaction 55 and return its
		// visit's profile.
		ChassisProfile chassisProfile = null;
		if (inTvGkey != null && inTvGkey > 0) {
			TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, inTvGkey);
			if (tvdtls != null) {
				chassisProfile = tvdtls.getTvdtlsChassisProfile();
			}
		} else if (inTranGkey != null && inTranGkey > 0) {
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, inTranGkey);
			if (tran != null && tran.getTranTruckVisit() != null) {
				chassisProfile = tran.getTranTruckVisit().getTvdtlsChassisProfile();
			}
		}
		return chassisProfile;
	}

	/**
	 * Utility to convert fieldChanges to Map
	 * @param inChanges - fieldchanges to be converted
	 * @return - Map object
	 */
	private Map convertToMap(FieldChanges inChanges) {
		// A later change for the same metafield overwrites an earlier one. A null set gives an
		// empty map.
		Map fieldsMap = new HashMap();
		if (inChanges != null) {
			for (Iterator itr = inChanges.getIterator(); itr.hasNext(); ) {
				FieldChange change = (FieldChange) itr.next();
				fieldsMap.put(change.getMetafieldId(), change.getNewValue());
			}
		}
		return fieldsMap;
	}

	/**
	 * Facade to print all documents
	 * @param inPrintRequests
	 */
	@Override
	public void printAllDocuments(final PrintRequestList inPrintRequests){
		// Each entry is printed as one copy through printDocument. A null list does nothing.
		if(inPrintRequests != null){
			for (PrintRequestEntry request : inPrintRequests.getEntries()) {
				DocumentType docType = DocumentType.findDocumentType(request.getDocTypeId());
				this.printDocument(request.getDocGkey(), request.getPrinterGkey(), docType, 1);
			}
		}
	}

	/**
	 * Facade to print document. This method delegate the call directly to {@link PrintUtil} as this has document and printer information business objects.
	 * @param inDocGkey - Document to be printed
	 * @param inPrinterGkey - Printer gkey
	 * @param inDocType - Document type
	 * @param inNumberOfCopies - number of copies
	 */
	@Override
	public void printDocument(Long inDocGkey, Long inPrinterGkey, DocumentType inDocType, int inNumberOfCopies){
		// An unknown printer is skipped without a message.
		Printer printer = Printer.loadPrinterByPrimaryKey(inPrinterGkey);
		if(printer != null){
			if(printer.getHwHostAddress() != null){
				Document doc = Document.loadDocByPrimaryKey(inDocGkey);
				// The document is rendered with the printer's driver, and the bytes go to the
				// printer's host address and queue.
				byte[] printOutput = doc.transformData(printer.getPrinterDriver());
				PrintUtil.print(printOutput, printer.getHwHostAddress(), printer.getPrtrQueueName(),inNumberOfCopies);
			}else{
				// A printer without a host address adds a SEVERE message naming its hardware id.
				RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,RoadPropertyKeys.GATE__ERROR_INVALID_PRINTER_ADDRESS,null,new String[]{printer.getHwId()});
			}
		}
	}

	/**
	 * Handle cancel ufv if the new stage lesser than receival and delivery stage at that time cancel truck transactions
	 * @param inUfv - UnitFacilityVisit
	 * @param inPriorStage - Prior Stage
	 * @param inNewStage - Changed Stage
	 */
	@Override
	public void handleUfvRectify(UnitFacilityVisit inUfv, UfvTransitStateEnum inPriorStage, UfvTransitStateEnum inNewStage) {
		//Handle transit states that need cancellation of truck transactions (numeric transit state values)
		int priorStage = UnitFacilityVisit.getTransitStateValue(inPriorStage);
		// Transit states are compared as numbers. Example: prior 4 and new 1 set both flags. Prior
		// 5 and new 7 set only the delivery flag. Prior 2 and new 3 set neither, because the prior
		// value must be above 3 for deliveries.
		int newStage = UnitFacilityVisit.getTransitStateValue(inNewStage);
		boolean cancelReceivalTransactions = (newStage <= 1) && (priorStage > 1);
		boolean cancelDeliveryTransactions = ((newStage <= 3) || (newStage == 7)) && (priorStage > 3);
		// Every cancel made here carries the facility-visit-rectify reason, which
		// cancelTruckTransaction checks to skip purging units.
		CancelReason reason = CancelReason.ufvRectify();

		if (cancelReceivalTransactions || cancelDeliveryTransactions) {
			for (TruckTransaction tran : RoadManagerUtil.getTruckTransactionsForUfv(inUfv)) {
				try {
					// Receivals are cancelled only under the receival flag and deliveries only
					// under the delivery flag. Other transactions are left alone, and
					// inPlanBackToYard is false.
					if (cancelReceivalTransactions && tran.isReceival()) {
						cancelTruckTransaction(tran, reason, false);
					} else if (cancelDeliveryTransactions && tran.isDelivery()){
						cancelTruckTransaction(tran, reason, false);
					}
				} catch (BizViolation bve) {
					// A failed cancel is logged, and the loop goes on with the next transaction.
					LOGGER.error(bve.getMessage());
				}
			}
		}
	}

	/**
	 * Cancel the truck visit transaction if user has permission
	 *
	 * @deprecated
	 * Use {@link #cancelTruckTransaction(TruckTransaction, CancelReason, boolean)} API instead.
	 *
	 * @param inTruckTransaction transaction to cancel
	 * @throws BizViolation
	 */
	@Override
	@Deprecated
	public void cancelTruckTransaction(TruckTransaction inTruckTransaction) throws BizViolation {
		// Cancels with no reason and without planning the unit back to the yard.
		cancelTruckTransaction(inTruckTransaction, null, false);
	}

	/**
	 * This call does a lot of logic.  First, it checks if the transaction is already canceled or already complete.
	 * If already canceled, throw a BizViolation.
	 * If already complete and canceling completed transactions is not allowed, throw a BizViolation.
	 *
	 * @param inTruckTransaction the transaction to cancel
	 * @throws BizViolation if cancellation is not allowed based on transaction's status or type.
	 */
	@Override
	public void cancelTruckTransaction(TruckTransaction inTruckTransaction, @Nullable CancelReason inCancelReason, boolean inPlanBackToYard) throws BizViolation {

		UnitFacilityVisit ufv = null;
		Unit unit = null;

		TranStatusEnum status = inTruckTransaction.getTranStatus();
		// A second cancel is refused, with the current status in the message.
		if (TranStatusEnum.CANCEL.equals(status)) {
			throw BizViolation.create(RoadPropertyKeys.GATE__STATUS_ALREADY, null, inTruckTransaction.getTranNbr(), status);
		}

		// Completed transactions can be cancelled only when the configuration allows it.
		if (TranStatusEnum.COMPLETE.equals(status) && !RoadManagerUtil.isAllowedCancelCompleted()) {
			throw BizViolation.create(RoadPropertyKeys.GATE__CANNOT_CANCEL_COMPLETED, null, inTruckTransaction.getTranNbr(), status);
		}

		unit = inTruckTransaction.getTranUnit();

		// For a receival in trouble without a unit, look up the active unit by the container number of the transaction
		if (unit == null && TranStatusEnum.TROUBLE.equals(inTruckTransaction.getTranStatus()) &&
				(TranSubTypeEnum.RE.equals(inTruckTransaction.getTranSubType()) ||
						TranSubTypeEnum.RM.equals(inTruckTransaction.getTranSubType())) &&
				inTruckTransaction.getTranCtrNbr() != null) {
			// An RE or RM in TROUBLE without a unit uses the active unit of its container, so that
			// unit's visit can be undone as well.
			Container ctr = Container.findContainer(inTruckTransaction.getTranCtrNbr());
			if (ctr != null) {
				unit = getUnitFinder().findActiveUnit(ContextHelper.getThreadComplex(), ctr);
			}
		}

		Facility fcy = inTruckTransaction.getTranFacility();
		// The newest facility visit of the unit at the transaction's facility. Without a facility
		// or unit, no unit undo runs.
		if (unit != null && fcy != null) {
			ufv = unit.getUfvForFacilityNewest(fcy);
		}
		// A completed RE whose unit is beyond S40_YARD cannot be cancelled.
		if (ufv != null && TranStatusEnum.COMPLETE.equals(status)
				&& ufv.isTransitStateBeyond(UfvTransitStateEnum.S40_YARD)
				&& TranSubTypeEnum.RE.equals(inTruckTransaction.getTranSubType())) {
			throw BizViolation.create(RoadPropertyKeys.GATE__CANNOT_CANCEL_COMPLETED_TRANSACTION, null, inTruckTransaction.getTranNbr(), unit.getUnitId());
		}

		String tranSubType = null;
		if (inTruckTransaction.getTranSubType() != null) {
			tranSubType = inTruckTransaction.getTranSubType().getKey();
		}

		// The reason is set before the pre-cancel hook, so the hook can read it.
		inTruckTransaction.setTranCancelReason(inCancelReason);


		// Example: sub type DI looks for a script named CancelDITransactionInterceptor. A
		// transaction with no sub type looks for CancelnullTransactionInterceptor.
		String groovyClass = "Cancel" + tranSubType + "TransactionInterceptor";
		String groovy = ArgoGroovyUtils.getGroovyScript(groovyClass);
		if (groovy != null) {
			LOGGER.warn("DEPRECATED - use code extension TruckTransactionCancelInterceptor of type TRANSACTION_ACTION_INTERCEPTOR");
			// The hook gets a map holding the transaction and the plan-back-to-yard flag.
			Map args = new HashMap();
			args.put("TruckTransaction", inTruckTransaction);
			args.put(RoadBizMetafield.T_TRAN_PLAN_TO_YARD, inPlanBackToYard);
			CustomGroovyInvoker.invokeCustomGroovy(groovy,
					new Class[]{Map.class},
					new Object[]{args},
					groovyClass, "preProcessCancelTransaction");
		} else {
			LOGGER.info("Could not find groovy " + groovyClass);
		}

		// Order, item and quantities are read before cancelTransaction runs. A null quantity moved
		// counts as 0.0 when the item status is restored below.
		BlItem tranBlItem = inTruckTransaction.getTranBlItem();
		CargoServiceOrder deliveryOrder = inTruckTransaction.getTranCargoServiceOrder();
		CargoServiceOrderItem deliveryOrderItem = inTruckTransaction.getTranCargoServiceOrderItem();

		//have the quantities values ready for use before transaction gets cancel
		Double itemQuantityMoved = (inTruckTransaction.getTranBlItemQtyMoved() == null) ? 0.0 : inTruckTransaction.getTranBlItemQtyMoved().doubleValue();
		Double delieverOrderItemQty = (deliveryOrderItem != null) ? deliveryOrderItem.getCrgsoiQtyOrdered() : null;

		// The status before cancelling. The checks below use it because the transaction has been
		// cancelled by then.
		TranStatusEnum tranStatus = inTruckTransaction.getTranStatus();
		inTruckTransaction.cancelTransaction();

		// for a completed transaction, ensure that this transaction is the most recent for this unit,
		// otherwise do not allow to undo the transaction
		if (unit != null && !inTruckTransaction.isBreakBulk() && TranStatusEnum.COMPLETE.equals(tranStatus)) {
			// For a completed, non break bulk transaction, the cancel is refused when the
			// equipment's attached unit is another unit, or when its most interesting facility
			// visit differs from this one. These checks run after cancelTransaction was called.
			UnitFinder uf = getUnitFinder();
			Equipment eq = unit.getUnitPrimaryUe().getUeEquipment();
			Unit mostRecentUnit = uf.findAttachedUnit(ContextHelper.getThreadComplex(), eq);
			if (!unit.equals(mostRecentUnit)) {
				throw BizViolation.create(RoadPropertyKeys.GATE__CANNOT_CANCEL_TRUCK_TRANSACTION, null, inTruckTransaction.getTranNbr(), unit.getUnitId());
			}

			// if most recent ufv is different than the ufv attached to this transaction
			Serializable mostRecentUfvGkey = uf.findMostInterestingUfvGkeyUsingEq(ContextHelper.getThreadFacility(), eq);
			UnitFacilityVisit mostRecentUfv = UnitFacilityVisit.hydrate(mostRecentUfvGkey);


			if (mostRecentUfv != null && !mostRecentUfv.equals(ufv)) {
				throw BizViolation.create(RoadPropertyKeys.GATE__CANNOT_CANCEL_TRUCK_TRANSACTION, null, inTruckTransaction.getTranNbr(), unit.getUnitId());
			}
		}

		//Cancel the van/devan of any cargo lots for this transaction and collect the units affected by it.
		List<Unit> breakBulkUnitList = new ArrayList();
		// Stays null unless the transaction is break bulk. verifyUnitPurge treats null as no lots.
		List<TruckTransactionCargoLot> tranLots = null;
		if (inTruckTransaction.isBreakBulk()) {

			tranLots = getTransactionCargoLots(inTruckTransaction);
			// The truck's carrier visit, where the vanning and devanning being undone took place.
			CarrierVisit tranCv = inTruckTransaction.getTranTruckVisit().getCvdCv();

			if (tranLots != null && !tranLots.isEmpty()) {
				for (TruckTransactionCargoLot tranLot : tranLots) {

					CargoLot lot = tranLot.getTrancargolotCargoLot();
					Unit lotUnit = null;
					// DB undoes the van for the lot's quantity and keeps the returned unit for
					// purging unless its id equals the lot id. RB undoes the devan and keeps any
					// unit returned.
					if (TranSubTypeEnum.DB.equals(inTruckTransaction.getTranSubType())) {
						lotUnit = getCargoManager().cancelTruckVan(tranCv, lot, tranLot.getTrancargolotQuantity());
						if (lotUnit != null && !lot.getLotId().equals(lotUnit.getUnitId())) {
							breakBulkUnitList.add(lotUnit);
						}
					} else if (TranSubTypeEnum.RB.equals(inTruckTransaction.getTranSubType())) {
						lotUnit = getCargoManager().cancelTruckDevan(tranCv, lot, tranLot.getTrancargolotQuantity());
						if (lotUnit != null) {
							breakBulkUnitList.add(lotUnit);
						}
					}

					if (lot != null) {
						GoodsBase lotGoods = lot.getLotGoods();
						if (lotGoods != null) {
							Unit gdsUnit = lotGoods.getGdsUnit();
							// For BBK goods units, the weight is set to the lot's total, and the
							// cargo quantity is set to the transaction's quantity when it differs
							// from the lot's.
							if (gdsUnit != null && FreightKindEnum.BBK.equals(gdsUnit.getUnitFreightKind())) {
								//synchronize goods and container gross weight
								gdsUnit.updateGoodsAndCtrWtKg(lot.getLotWeightTotalKg());
								//sync container quantity
								if (!lot.getLotQuantity().equals(tranLot.getTrancargolotQuantity())) {
									gdsUnit.updateUnitCargoQuantity(tranLot.getTrancargolotQuantity());
								}
							}
						}
					}
				}
			}

			// for pseudo manifested vessel units (e.g., bulk) that used a generic cargo lot, purge/undo the cargo lot
			if (TranSubTypeEnum.RB.equals(inTruckTransaction.getTranSubType()) && tranBlItem != null) {

				// presuming there is only 1 default cargo lot in the tranBlItem, this will be the one to undo.
				CargoLot genericLot = CargoLot.findDefaultCargoLot(tranBlItem);

				// For RB with a BL item, the default lot's inbound and outbound items plus the
				// truck position locate the manifested lot, which is then cancelled. genericLot is
				// read without a null check.
				BlItem ibItem = genericLot.getLotBlitemInbound();
				BlItem obItem = genericLot.getLotBlitemOutbound();
				LocPosition truckPos = LocPosition.createLocPosition(tranCv, null, null);

				// find the cargo lot by type with/without damages
				CargoLot manifestedLot = CargoLot.findCargoLotWithDamages("CargoLot", ibItem, obItem, truckPos, null);
				if (manifestedLot != null) {
					getCargoManager().cancelManifestCargoLot(manifestedLot);
				}
			}
		}

		UnitManager um = getUnitManager();
		// One parameter set is shared by every rectify in this cancel. The setEraseHistory calls
		// further down therefore change it for the rectify calls that follow them.
		RectifyParms rectifyParms = prepareRectifyParms();
		boolean isTrueNoAction = false;

		// NO_ACTION stops the ECOUT rollback and the in-gate undo below, but not the delivery work
		// for a unit on this truck.
		isTrueNoAction = RoadConfig.UNIT_ACTION_ON_CANCEL.isSetTo("NO_ACTION", ContextHelper.getThreadUserContext());

		// Every unit undo step needs a facility visit. Without one, only the lot, order and visit
		// cleanup after this block runs.
		if (ufv != null) {

			// Decides below whether the in-gate undo purges the unit or rectifies it.
			boolean unitCreatedInTransaction = inTruckTransaction.wasUnitCreatedInTransaction();
			// do Delivery processing
			if (inTruckTransaction.isDelivery()) {

				// if unit positioned on truck.
				boolean unitIsOnThisTruck = LocTypeEnum.TRUCK.equals(ufv.getUfvLastKnownPosition().getPosLocType())
						&& inTruckTransaction.getTranTruckVisit().getCvdCv().getCvId().equals(ufv.getUfvLastKnownPosition().getPosLocId());
				// The unit counts as on this truck when its last known position is a truck
				// position whose location id equals the visit's carrier visit id.
				if (unitIsOnThisTruck) {

					// When planning back to the yard, the transaction becomes RETURNING, and
					// truckLoadOrUnloadDetected later ends it as CANCEL once the yard sees the
					// unit.
					if (inPlanBackToYard) {
						// plan trouble unit to bring back to yard
						inTruckTransaction.setTranStatus(TranStatusEnum.RETURNING);

						CachedGateConfiguration config = inTruckTransaction.getGateConfiguration();
						CachedGateStage yardStage = config.getYardStage();
						// The transaction's next stage becomes the yard stage, when there is one,
						// and the visit's next stage is set from its transactions for that stage.
						if (yardStage != null) {
							inTruckTransaction.setTranNextStageId(yardStage.getId());
						}
						inTruckTransaction.getTranTruckVisit().setNextStageIdFromTransactions(yardStage);

						// A unit that already departed is rectified back to S60_LOADED on the
						// truck, with history erased and a bring-back event recorded.
						if (UfvTransitStateEnum.S70_DEPARTED.equals(ufv.getUfvTransitState())) {
							LocPosition newPos = null;
							LocPosition pos = ufv.getUfvLastKnownPosition();
							CarrierVisit cv = inTruckTransaction.getTranTruckVisit().getCvdCv();

							//Use the truck position configured on the confirmDelivery task as the operational position
							//of the rectified ufv
							String inOperationalPosId = null;
							// The truckPosition parameter of the confirmDelivery ON_SUBMIT task,
							// if set and not empty, becomes the operational position id of the
							// rebuilt truck position.
							CachedGateTask confirmDeliveryTask = config.findTranTypeTask(inTruckTransaction.getTranSubType(), "confirmDelivery", GateTaskTimingEnum.ON_SUBMIT, -1, true);
							String truckPositionParam = confirmDeliveryTask.getParameterValue("truckPosition");
							if (truckPositionParam != null && !truckPositionParam.isEmpty()) {
								inOperationalPosId = truckPositionParam;
							}
							// A new position is built only when the last known position is a truck
							// position. Otherwise the rectify gets a null position.
							if (pos != null && pos.isTruckPosition()) {
								newPos = LocPosition.createTruckPosition(cv, pos.getPosSlot(), pos.getPosOrientation(), inOperationalPosId);
							}
							EventEnum eventToRecord = EventEnum.UNIT_BRING_BACK_INTO_YARD;
							RectifyParms parms = new RectifyParms();
							parms.setUfvTransitState(UfvTransitStateEnum.S60_LOADED);
							parms.setPosition(newPos);
							parms.setEventToRecord(eventToRecord);
							parms.setEraseHistory(true);
							//When erasing history and updating UFV position to truck in Gate stage,
							//(ecout,ibout,trouble), UFV return its original obcv. To negate that we are setting
							//ufv ob cv here explicitly. This is needed only if the tran is delivery both.
							if (TranSubTypeEnum.DB.equals(inTruckTransaction.getTranSubType()))
								parms.setObCv(ufv.getUfvIntendedObCv());

							// The rectify for the departed case goes through the unit manager with
							// the parameters built above.
							um.rectifyUfv(ufv, parms);

							// A holder with the transaction and the visit's gate is passed to
							// adviseUnit, which reports its failures as messages and does not
							// throw.
							TransactionAndVisitHolder dao = new TransactionAndVisitHolder();
							dao.setTran(inTruckTransaction);
							dao.setGate(inTruckTransaction.getTranTruckVisit().getTvdtlsGate());
							adviseUnit(dao);
						}

						// Plans the delivered unit back to the yard whether or not it had
						// departed.
						RoadManagerUtil.planDeliveredUnitToYard(inTruckTransaction, ufv);
					} else if (RoadConfig.UNIT_ACTION_ON_CANCEL.isSetTo("RETURN_CONTAINER", ContextHelper.getThreadUserContext())) {
						//Skip trouble state transactions whose unit has departed
						if (!(TranStatusEnum.TROUBLE.equals(status) && UfvTransitStateEnum.S70_DEPARTED.equals(ufv.getUfvTransitState()))) {

							// DB units are not returned through returnDeliveredUnitToYard, but
							// their outbound visit is still reset below.
							if (!inTruckTransaction.getTranSubType().equals(TranSubTypeEnum.DB)) {
								// if unit returning to yard
								um.returnDeliveredUnitToYard(ufv);
							}
							// check if unit has been brought back into the yard
							EventManager manager = (EventManager) Roastery.getBean("eventManager");
							// The outbound carrier visit is reset only when a bring-back-into-yard
							// event exists for the unit.
							Event bringBackInToYardEvent = manager.getMostRecentEventByType(EventType.resolveIEventType(EventEnum.UNIT_BRING_BACK_INTO_YARD), ufv.getUfvUnit());

							if (bringBackInToYardEvent != null) {

								// set obcv to appt carrier visit if it exists
								if (inTruckTransaction.getTranCarrierVisit() != null && TranSubTypeEnum.DE.equals(inTruckTransaction.getTranSubType())
										&& UnitCategoryEnum.EXPORT.equals(unit.getUnitCategory())) {
									// The resets are: DE export with a carrier visit takes the
									// transaction's visit, DB takes the intended outbound visit,
									// DI the generic truck visit, and DM the generic carrier
									// visit.
									ufv.updateObCv(inTruckTransaction.getTranCarrierVisit());
								}
								if (TranSubTypeEnum.DB.equals(inTruckTransaction.getTranSubType())) {
									ufv.updateObCv(ufv.getUfvIntendedObCv());
								}
								if (inTruckTransaction.getTranSubType().equals(TranSubTypeEnum.DI)) {
									ufv.updateObCv(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
								} else if (inTruckTransaction.getTranSubType().equals(TranSubTypeEnum.DM)) {
									ufv.updateObCv(CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex()));
								}
							}
						}
					}

					// The visit's next exchange area becomes the transaction's, so the returning
					// truck is sent to it.
					if (inTruckTransaction.getExchangeArea() != null) {
						inTruckTransaction.getTranTruckVisit().setTvdtlsNextExchangeArea(inTruckTransaction.getExchangeArea());
					}
				} else if (!isTrueNoAction && UfvTransitStateEnum.S50_ECOUT.equals(ufv.getUfvTransitState())) {
					UfvTransitStateEnum revertToTransitState = null;
					if (ufv.getUfvLastKnownPosition().isYardPosition()) {
						revertToTransitState = UfvTransitStateEnum.S40_YARD;
						//reset the ob visit to the generic truck visit for deliver import and the generic carrier visit for deliver empty
						if (inTruckTransaction.getTranSubType().equals(TranSubTypeEnum.DI)) {
							ufv.updateObCv(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
						} else if (inTruckTransaction.getTranSubType().equals(TranSubTypeEnum.DM)) {
							ufv.updateObCv(CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex()));
						}
					} else if (ufv.getUfvLastKnownPosition().isCarrierPosition() && !ufv.getUfvLastKnownPosition().isTruckPosition()) {
						revertToTransitState = UfvTransitStateEnum.S20_INBOUND;
					}

					if (revertToTransitState != null) {
						RectifyParms parms = new RectifyParms();
						parms.setUfvTransitState(revertToTransitState);
						((UnitManager) Roastery.getBean("unitManager")).rectifyUfv(ufv, parms);
					}
				}

				// cancel the reservation if no reserve event was recorded and no other completed transaction is the latest for the unit
				if (!TranSubTypeEnum.DE.equals(inTruckTransaction.getTranSubType())) {
					// For non-DE deliveries, the reservation is cancelled when no UNIT_RESERVE
					// event was ever recorded and this transaction is the unit's latest completed
					// one, or there is none.
					ServicesManager smgr = (ServicesManager) Roastery.getBean("servicesManager");
					if (!(smgr.hasEventTypeBeenRecorded(EventEnum.UNIT_RESERVE, unit))) {
						TruckTransaction unitTruckTransaction = TruckTransaction.findLatestTruckTransactionByCtrNbr(unit.getUnitId(), null, new TranStatusEnum[]{TranStatusEnum.COMPLETE});
						if (unitTruckTransaction == null || inTruckTransaction.getTranGkey().equals(unitTruckTransaction.getTranGkey())) {
							unit.cancelReservation();
						}
					}
				}

			} else if (!isTrueNoAction) { //cancel in-gate
				// Undo of an in-gate that created the unit. The unit is purged unless the cancel
				// reason is a facility visit rectify.
				if (unitCreatedInTransaction) {
					boolean ufvRectifyIsCancelReason = inCancelReason != null && inCancelReason.isUfvRectify();
					// unit was created by this transaction: destroy the unit.

					LOGGER.warn("undoTruckTransaction: purging unit that was created at in-gate: " + ufv);
					// A departed unit may be purged only for a through transaction.
					if (UnitVisitStateEnum.DEPARTED.equals(unit.getUnitVisitState()) && !inTruckTransaction.isThrough()) {
						throw BizViolation.create(InventoryPropertyKeys.UNITS__WRONG_UNIT_STATE, null, unit.getUnitId() + "[" + unit.getUnitVisitState() + "]", "cancelTransaction");
					}
					// for BB manifest units, we unlink the cargo lots and any reference to the transaction
					purgeCargoLotUnit(inTruckTransaction, unit, breakBulkUnitList);

					// The accessory on the transaction is found through the unit, or else as its
					// own active unit, so it can be purged with it.
					Accessory acc = inTruckTransaction.getTranCtrAccessory();
					Unit accUnit = unit.getAccessoryOnCtr();
					if (acc != null && accUnit == null) {
						accUnit = getUnitFinder().findActiveUnit(ContextHelper.getThreadComplex(), acc);
					}

					// False blocks the purge when a break bulk lot quantity differs from its goods
					// unit (see verifyUnitPurge).
					boolean isUnitNotCargoPurge = verifyUnitPurge(unit, tranLots);

					// Cues are purged unless cargo lots block the purge or the unit is STORAGE.
					if (!isUnitNotCargoPurge && !UnitCategoryEnum.STORAGE.equals(unit.getUnitCategory())) {
						getEventManager().purgeCues(unit);
					}
					// With the rectify reason, nothing is purged here. Otherwise payload units and
					// chassis are handled first, and then the unit, unless it is a chassis.
					if (!ufvRectifyIsCancelReason) {
						if (isUnitNotCargoPurge) {

							payloadUnitsToPurgeOrRectify(um, inTruckTransaction, unit, rectifyParms);

							if (!unit.isChassis())
								um.purgeUnit(unit);
						}
						if (accUnit != null) {
							um.purgeUnit(accUnit);
						}
					}
				} else if (!unitCreatedInTransaction && Boolean.TRUE.equals(inTruckTransaction.getTranIsBundled())) {
					// A bundled unit not created here has its payload units handled, and is then
					// rectified to the inbound generic truck visit.
					payloadUnitsToPurgeOrRectify(um, inTruckTransaction, unit, rectifyParms);
					um.rectifyUfv(ufv, rectifyParms);
				} else if (inTruckTransaction.isReceival()) { //  do not rectify/purge unit if corner case (RE|RM and unit is in YARD and transaction status is TROUBLE)
					boolean receival = TranSubTypeEnum.RE.equals(inTruckTransaction.getTranSubType()) || TranSubTypeEnum.RM.equals(inTruckTransaction.getTranSubType());
					// Example: an RE in TROUBLE with its unit in S40_YARD skips this block. An RE
					// in OK with its unit in S40_YARD is rectified.
					if (!receival || !UfvTransitStateEnum.S40_YARD.equals(ufv.getUfvTransitState()) || !TranStatusEnum.TROUBLE.equals(status)) {
						ServicesManager servicesMgr = (ServicesManager) Roastery.getBean("servicesManager");
						// Dray status check. It applies only when the unit has a completed visit
						// at the facility and its latest in-gate event time equals the
						// transaction's change time.
						UnitFacilityVisit depUfv = unit.getUfvForFacilityCompletedOnly(ContextHelper.getThreadFacility());
						if (depUfv != null) {
							Unit departedUnit = depUfv.getUfvUnit();
							Date tranChangedDate = inTruckTransaction.getTranChanged();
							//getting date on which unit was in gate this eventRecentTime will be date when last record was added
							Date eventRecentTime = servicesMgr.getMostRecentTimeForEvent(EventEnum.UNIT_IN_GATE, departedUnit);
							// check time stamp of transaction and time when unit was in gate
							if (eventRecentTime != null) {
								// Both times have their milliseconds cleared before comparing, so
								// 10:00:00.250 and 10:00:00.900 compare equal.
								Calendar cal = Calendar.getInstance();
								cal.setTime(tranChangedDate);
								cal.set(Calendar.MILLISECOND, 0);
								tranChangedDate = DateUtil.getDSTSafeCalendarTime(cal);
								Calendar cal1 = Calendar.getInstance();
								cal1.setTime(eventRecentTime);
								cal1.set(Calendar.MILLISECOND, 0);
								eventRecentTime = DateUtil.getDSTSafeCalendarTime(cal1);
								if (tranChangedDate.equals(eventRecentTime)) {
									String arrow = "->";
									List events = servicesMgr.getEventHistory(departedUnit);
									Event eventgkey = null;
									for (Iterator itr = events.iterator(); itr.hasNext(); ) {
										IEvent ievent = (IEvent) itr.next();

										eventgkey = (Event) _hibernateApi.load(Event.class, (Serializable) ievent.getEventGKey());

										// A reroute event whose change text, before the first
										// "->", reads "Dray Out and Back" sets the transaction
										// unit's dray status to OFFSITE.
										if (eventgkey.getEventTypeId().equals(EventEnum.UNIT_REROUTE.getId())) {
											String fieldChangeString = eventgkey.getEvntFieldChangesString();
											String[] drayStatus = fieldChangeString.split(arrow);
											if (drayStatus[0].equals("Dray Out and Back")) {
												unit.updateDrayStatus(DrayStatusEnum.OFFSITE);
											}
										}
									}
								}
							}
						}
						//Rectify the chassis which belongs to the transaction, or purge it if the transaction created it
						Unit chsUnit = getTranActiveChassis(inTruckTransaction, unit);
						UnitFacilityVisit chsUfv = null;
						boolean newlyCreated = false;
						// The transaction's chassis, or the unit's carriage, looked up again as an
						// active unit. A chassis created by this transaction is purged. Otherwise
						// it is detached from the unit and rectified with the shared inbound
						// parameters.
						if (chsUnit != null) {
							newlyCreated = inTruckTransaction.wasUnitCreatedInTransaction(chsUnit);
							chsUfv = chsUnit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
							if (chsUfv != null) {
								// destroy the unit
								if (newlyCreated) {
									um.purgeUnit(chsUnit);
								} else {
									// detach the chassis from the unit before rectifying it
									if (ufv != null && ufv.getUfvUnit() != null) {
										ufv.getUfvUnit().detachCarriage("Detached by Cancel Transaction");
									}
									um.rectifyUfv(chsUfv, rectifyParms);
								}
							}
						}
						EventManager em = getEventManager();
						// RI imports purge events after the latest in-gate and keep history. Every
						// other receival erases history in the rectify.
						if (TranSubTypeEnum.RI.equals(inTruckTransaction.getTranSubType()) && UnitCategoryEnum.IMPORT.equals(inTruckTransaction.getTranUnitCategory())) {
							em.purgeEventsLaterToRecentEvent(EventEnum.UNIT_IN_GATE, unit);
							rectifyParms.setEraseHistory(false);
						} else {
							rectifyParms.setEraseHistory(true);
						}
						um.rectifyUfv(ufv, rectifyParms);
						//clearing placards from unit on undo in gate
						Set<ObservedPlacard> obsPlacards = unit.getUnitObservedPlacards();
						// Observed placards are cleared from the unit after the rectify.
						if (obsPlacards != null)
							obsPlacards.clear();
					}
				}
			}
		}

		// purgeCargoLotUnit may already have run in the in-gate purge above, and it runs again
		// here for every cancel. With an empty list or no unit it does nothing.
		purgeCargoLotUnit(inTruckTransaction, unit, breakBulkUnitList);

		// for break bulk - destroy the tbd unit
		TbdUnit tbdUnit = TbdUnit.findByTruckTransaction(inTruckTransaction.getTranGkey());
		// A break bulk TBD unit tied to the transaction is marked for deletion, not deleted here.
		if (tbdUnit != null) {
			tbdUnit.updateIsPendingDelete(Boolean.TRUE);
		}

		// Move the quantity moved to delivery order item (Release IN)
		if (inTruckTransaction.isBreakBulk() && deliveryOrder != null && deliveryOrderItem != null) {
			// Quantity moved and statuses on the delivery order item and order are reverted with
			// the values read before cancelTransaction.
			updateDeliveryOrderItemForCancelTransaction(deliveryOrder, deliveryOrderItem, delieverOrderItemQty, itemQuantityMoved);//move quantity back & change deliveryOrderItem status
			updateDeliveryOrderForCancelTransaction(deliveryOrder);//change deliveryOrder status
		}

		// The visit status is updated after the unit work, so its active transaction count already
		// excludes this transaction.
		updateTruckVisitForCancelTransactionWithSetting(inTruckTransaction);

		// At a check-if-all-done next stage, resume is notified once all the visit's transactions
		// are done, but only when that stage's visit configuration has the notifyResumeOnSuccess
		// ON_SUBMIT task.
		CachedGateConfiguration config = inTruckTransaction.getGateConfiguration();
		if (config != null) {
			CachedGateStage stage = config.getStage(inTruckTransaction.getTranNextStageId());
			if (stage != null && stage.getCheckIfAllDone()) {
				CachedGateStageVisitConfiguration visitStage = config.getStageTruckVisitConfig(stage.getId());
				if (visitStage != null) {
					//Only notify if the task exists within this stage
					Boolean isTaskIncluded = visitStage.containsTask("notifyResumeOnSuccess", GateTaskTimingEnum.ON_SUBMIT);
					if (isTaskIncluded) {
						notifyResumeIfAllTranDone(inTruckTransaction);
					}
				}
			}
		}

		if (inTruckTransaction != null) {
			// Departs completed deliveries once every transaction on the visit is done.
			departUnitsIfAllTransDone(inTruckTransaction);
		}

		// The script is looked up again for the post hook, which gets the same arguments map
		// contents as the pre hook.
		groovy = ArgoGroovyUtils.getGroovyScript(groovyClass);
		if (groovy != null) {
			Map args = new HashMap();
			args.put("TruckTransaction", inTruckTransaction);
			args.put(RoadBizMetafield.T_TRAN_PLAN_TO_YARD, inPlanBackToYard);
			CustomGroovyInvoker.invokeCustomGroovy(groovy,
					new Class[]{Map.class},
					new Object[]{args},
					groovyClass, "postProcessCancelTransaction");
		} else {
			LOGGER.info("Could not find groovy " + groovyClass);
		}
	}

	/**
	 * Runs notifyResumeOnSuccess for the visit only when every transaction is COMPLETE, CANCEL or
	 * CLOSED. A single other status stops it.
	 */
	private void notifyResumeIfAllTranDone(TruckTransaction inTruckTransaction)
			throws BizViolation {
		TruckVisitDetails tvdtls = inTruckTransaction.getTranTruckVisit();
		if (tvdtls != null) {

			Iterator it = tvdtls.getTvdtlsTruckTrans().iterator();
			boolean allTranDone = true;
			while (it.hasNext()) {
				TruckTransaction tran = (TruckTransaction) it.next();
				TranStatusEnum tranStatusEnum = tran.getTranStatus();
				if (!TranStatusEnum.COMPLETE.equals(tranStatusEnum) &&
						!TranStatusEnum.CANCEL.equals(tranStatusEnum) &&
						!TranStatusEnum.CLOSED.equals(tranStatusEnum)) {
					allTranDone = false;
					break;
				}
			}

			if (allTranDone) {
				// The holder names the visit's gate and this transaction's next stage.
				TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls
						.getTvdtlsGate(), inTruckTransaction.getTranNextStageId(), tvdtls,
						inTruckTransaction);
				BaseGateTaskAdaptor.getAdaptor("notifyResumeOnSuccess").execute(dao);
			}

		}
	}


	private void updateDeliveryOrderItemForCancelTransaction(CargoServiceOrder inDeliveryOrder,
															 CargoServiceOrderItem inDeliveryOrderItem,
															 Double inDelieverOrderItemQty,
															 Double inItemQuantityMoved) {

		// The item goes back to NEW when this transaction had moved the whole ordered quantity, or
		// nothing is moved in total any more. Otherwise it goes to INPROGRESS. Example: ordered
		// 10.0 and moved 10.0 gives NEW. Ordered 10.0, moved 4.0, with 6.0 still moved in total,
		// gives INPROGRESS.
		Double totalQtyMoved = RoadManagerUtil.getTotalItemQuantityMoved(inDeliveryOrder.getSrvoGkey(),
				inDeliveryOrderItem.getCrgsoiGkey());
		if (inDelieverOrderItemQty.equals(inItemQuantityMoved) || totalQtyMoved == 0) {
			inDeliveryOrderItem.setFieldValue(OrdersField.CRGSOI_STATUS, ServiceOrderStatusEnum.NEW);
		} else {
			inDeliveryOrderItem.setFieldValue(OrdersField.CRGSOI_STATUS,
					ServiceOrderStatusEnum.INPROGRESS);
		}
	}


	/**
	 * The order goes to NEW only if every item is NEW, and otherwise to INPROGRESS. An order with
	 * no items becomes NEW.
	 */
	private void updateDeliveryOrderForCancelTransaction(CargoServiceOrder inDeliveryOrder) {

		Set<CargoServiceOrderItem> delieveryOrderItems = inDeliveryOrder.getCrgsoItems();

		boolean isAllNew = true;

		for (CargoServiceOrderItem delieveryOrderItem : delieveryOrderItems) {
			if (!ServiceOrderStatusEnum.NEW.equals(delieveryOrderItem.getCrgsoiStatus())) {
				isAllNew = false;
				break;
			}
		}

		if (isAllNew)
			inDeliveryOrder.setFieldValue(OrdersField.SRVO_STATUS, ServiceOrderStatusEnum.NEW);
		else
			inDeliveryOrder.setFieldValue(OrdersField.SRVO_STATUS,
					ServiceOrderStatusEnum.INPROGRESS);
	}



	/**
	 * The transaction's chassis takes precedence over the unit's carriage. Either way the result
	 * is the active unit for that equipment, or null.
	 */
	private Unit getTranActiveChassis(TruckTransaction inTruckTransaction, Unit inUnit) {
		Chassis chs = inTruckTransaction.getTranChassis();
		Unit chsUnit = inUnit.getCarriageUnit();

		if (chs != null) {
			chsUnit = getUnitFinder().findActiveUnit(ContextHelper.getThreadComplex(), chs);
		} else if (chsUnit != null) {
			chsUnit = getUnitFinder().findActiveUnit(ContextHelper.getThreadComplex(),
					chsUnit.getUnitEquipment());
		}

		return chsUnit;
	}



	/**
	 * RB purges the cues and the unit of every break bulk unit whose id differs from the
	 * transaction unit. DB purges only the unit with the same id. An empty list or null unit does
	 * nothing.
	 */
	private void purgeCargoLotUnit(TruckTransaction inTransaction, Unit inUnit,
								   List<Unit> inBreakBulkUnitList) {

		if (!inBreakBulkUnitList.isEmpty() && inUnit != null) {
			for (Unit bbkUnit : inBreakBulkUnitList) {
				String bbkUnitId = bbkUnit.getUnitId();
				if (TranSubTypeEnum.RB.equals(inTransaction.getTranSubType()))
					if (!bbkUnitId.equals(inUnit.getUnitId())) {
						getEventManager().purgeCues(bbkUnit);
						getUnitManager().purgeBreakbulkUnit(bbkUnit);
					}
				if (TranSubTypeEnum.DB.equals(inTransaction.getTranSubType())) {
					if (bbkUnitId.equals(inUnit.getUnitId())) {
						getUnitManager().purgeBreakbulkUnit(bbkUnit);
					}
				}
			}
		}
	}

	/**
	 * With auto cancel on: no active transactions cancels the visit, revives its appointment,
	 * lowers chassis trip counts and clears every lane it occupies. Active transactions with none
	 * pending completes the visit and records the stage end. The transaction's exchange lane is
	 * cleared in all cases.
	 */
	@Override
	public void updateTruckVisitForCancelTransactionWithSetting(TruckTransaction inTruckTransaction) {
		TruckVisitDetails truckVisitDetails = inTruckTransaction.getTranTruckVisit();
		if (RoadConfig.AUTO_CANCEL_TRUCK_VISIT.isOn(ContextHelper.getThreadUserContext())) {
			if (truckVisitDetails.getActiveTransactionCount() == 0) {
				truckVisitDetails.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);

				truckVisitDetails.reviveTvApptIfUsed();

				// decrementChassisTripCount is reached through the roadManager bean rather than
				// called on this instance.
				RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
				manager.decrementChassisTripCount(truckVisitDetails);
				for (Lane lane : Lane
						.findAllLanesByOccupyingCarrier(truckVisitDetails.getCvdCv(), null)) {
					getLaneManager().clearTruckInLane(lane, truckVisitDetails);
				}
			} else if (!truckVisitDetails.hasPendingTransaction()) {
               CarrierVisitPhaseEnum tvVisitPhase = truckVisitDetails.getCvdCv().getCvVisitPhase();
               // The carrier visit skips to DEPARTED unless it is already CLOSED.
               if (!CarrierVisitPhaseEnum.CLOSED.equals(tvVisitPhase)) {
                   truckVisitDetails.getCvdCv().skipToPhase(CarrierVisitPhaseEnum.DEPARTED);
               }
				truckVisitDetails.setTvdtlsStatus(TruckVisitStatusEnum.COMPLETE);
				truckVisitDetails.setTvdtlsNextStageId(null);
				truckVisitDetails.setTvdtlsExitedYard(new Date(TimeUtils.getCurrentTimeMillis()));

				try {
					Gate gate = truckVisitDetails.getTvdtlsGate();
					if (gate != null) {
						RoadStatsManager statsManager = (RoadStatsManager) Roastery.getBean(
								"roadStatsManager");
						statsManager.recordStageEnd(gate.getGateId(),
								inTruckTransaction.getTranNextStageId(),
								truckVisitDetails.getCvdGkey());
					}
				} catch (BizViolation bvFromStats) {
					//ignored
				}
			}
		}

		getLaneManager()
				.clearTruckInLane(inTruckTransaction.getTranExchangeLane(), truckVisitDetails);
	}



	/**
	 * Clears any references to the given array of bins (abnGkeys)
	 * from Truck Transaction and Truck Visit tables.
	 *
	 * @param inAbnGkeys - Array of bin's gkeys
	 */
	@Override
	public void clearTTReferencesForBin(@NotNull Serializable[] inAbnGkeys) {

		// Compound metafields point to the bin of each position, so the query and the update act
		// on the position's bin reference.
		MetafieldId tranCtrPositionBin = MetafieldIdFactory
				.getCompoundMetafieldId(RoadField.TRAN_CTR_POSITION, RoadField.POS_BIN);
		MetafieldId tranChsPositionBin = MetafieldIdFactory
				.getCompoundMetafieldId(RoadField.TRAN_CHS_POSITION, RoadField.POS_BIN);
		MetafieldId visitDetailsPosBin = MetafieldIdFactory
				.getCompoundMetafieldId(RoadField.TVDTLS_POSITION, RoadField.POS_BIN);

		// Transactions with a matching bin in either the container or the chassis position get
		// both bins cleared.
		DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
				.addDqPredicate(PredicateFactoryBase.disjunction()
						.add(PredicateFactory.in(tranCtrPositionBin, inAbnGkeys))
						.add(PredicateFactory.in(tranChsPositionBin, inAbnGkeys)));
		LOGGER.debug("Truck transaction query :" + dq);
		Serializable[] truckTransactionGkeys = HibernateApi.getInstance()
				.findPrimaryKeysByDomainQuery(dq);

		FieldChanges fieldChanges = new FieldChanges();
		fieldChanges.setFieldChange(tranCtrPositionBin, null);
		fieldChanges.setFieldChange(tranChsPositionBin, null);

		LOGGER.debug("Truck transactions : " + Arrays.asList(truckTransactionGkeys));
		// The batch update is skipped when no transactions match.
		if (truckTransactionGkeys.length > 0) {
			HibernateApi.getInstance()
					.batchUpdate("TruckTransaction", truckTransactionGkeys, fieldChanges);
		}
		/*
		**Remove the assigned bin from the TVDTLS
		*/

		dq = QueryUtils.createDomainQuery("TruckVisitDetails")
				.addDqPredicate(PredicateFactory.in(visitDetailsPosBin, inAbnGkeys));

		LOGGER.debug("Truck visit details query :" + dq);

		FieldChanges tvFieldChanges = new FieldChanges();
		tvFieldChanges.setFieldChange(visitDetailsPosBin, null);

		// Visit positions pointing at these bins are cleared in the same way.
		Serializable[] truckVisitGkeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
		if (truckVisitGkeys.length > 0) {
			HibernateApi.getInstance()
					.batchUpdate("TruckVisitDetails", truckVisitGkeys, tvFieldChanges);
		}
		/*
		** Remove the gate appointment yard block quotas of a single given bin
		*/

		LOGGER.debug("Clear Road Apt : " + inAbnGkeys[0]);
		// Appointment yard block quotas are deleted only when exactly one bin is given.
		if (inAbnGkeys.length == 1)
			deleteGateAptYardBlockQuota(inAbnGkeys[0]);
	}

	/**
	 * Deletes every appointment yard block quota whose yard block is the given bin, in one batch.
	 */
	private void deleteGateAptYardBlockQuota(Serializable inAbnGkey) {

		DomainQuery dq = QueryUtils.createDomainQuery("GateApptYardBlockQuota")
				.addDqPredicate(PredicateFactory
						.eq(RoadApptsField.GAPPTYBQ_YRD_BLOCK, inAbnGkey));

		Serializable[] yardBlockQuotaGkeys = HibernateApi.getInstance()
				.findPrimaryKeysByDomainQuery(dq);

		LOGGER.debug("Yard Block Quota :" + yardBlockQuotaGkeys);

		if (yardBlockQuotaGkeys.length > 0)
			HibernateApi.getInstance()
					.batchDelete("GateApptYardBlockQuota", yardBlockQuotaGkeys);

	}

	@Override
	public void closeTruckTransaction(TruckTransaction inTruckTransaction) throws BizViolation {
		inTruckTransaction.close();
	}

	/**
	 * Once every transaction of the visit is COMPLETE, CANCEL or CLOSED, each completed delivery's
	 * facility visit departs to the visit's next visit, found or created.
	 */
	private void departUnitsIfAllTransDone(TruckTransaction inTruckTransaction)
			throws BizViolation {
		TruckVisitDetails tvdtls = inTruckTransaction.getTranTruckVisit();
		if (tvdtls != null) {

			Iterator it = tvdtls.getTvdtlsTruckTrans().iterator();
			boolean allTranDone = true;
			while (it.hasNext()) {
				TruckTransaction tran = (TruckTransaction) it.next();
				TranStatusEnum tranStatusEnum = tran.getTranStatus();
				if (!TranStatusEnum.COMPLETE.equals(tranStatusEnum) &&
						!TranStatusEnum.CANCEL.equals(tranStatusEnum) &&
						!TranStatusEnum.CLOSED.equals(tranStatusEnum)) {
					allTranDone = false;
					break;
				}
			}

			if (allTranDone) {
				// If all the transactions related to the truck visit are done then
				// depart all the unit facility visit for the delivery transaction
				Iterator iter = tvdtls.getTvdtlsTruckTrans().iterator();

				while (iter.hasNext()) {
					TruckTransaction tran = (TruckTransaction) iter.next();

					if (TranStatusEnum.COMPLETE.equals(tran.getTranStatus()) && tran.isDelivery()) {
						UnitFacilityVisit ufvst = tran.getTranUfv();
						if (ufvst != null) {
							ufvst.depart(tvdtls.findOrCreateNextVisit());
						}
					}
				}

			}

		}

	}



	/**
	 * Clears the unit and its damage and hazard references on every transaction that points at the
	 * unit.
	 */
	@Override
	public void clearReferencesToUnit(Unit inUnit) {

		LOGGER.warn("clearReferencesToUnit: Clearing all references to: " + inUnit);

		DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
				.addDqPredicate(PredicateFactory.eq(RoadField.TRAN_UNIT, inUnit.getUnitGkey()));

		List tranList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		Iterator iterator = tranList.iterator();

		while (iterator.hasNext()) {
			TruckTransaction transaction = (TruckTransaction) iterator.next();

			transaction.setTranUnit(null);
			transaction.setTranCtrDmg(null);
			transaction.setTranChsAccDamage(null);
			transaction.setTranCtrAccDamage(null);
			transaction.setTranChsDmg(null);

			if(transaction.getTranHaz() != null){
				transaction.setTranHaz(null);
			}
		}
	}



	/**
	 * Finds an {@link com.talbero.argo.business.api.IReleaseDocument IReleaseDocument} for the given
	 * release number and line, without a container id.
	 *
	 * @param inReleaseNbr Release number to use to query for the document
	 * @param inLine       Line to scope to if possible
	 * @return the release document found, else null
	 */
	@Override
	@Nullable
	public IReleaseDocument findReleaseDocument(String inReleaseNbr, ScopedBizUnit inLine) {
		return findReleaseDocument(inReleaseNbr, inLine, null);
	}

	/**
	 * Finds an {@link com.talbero.argo.business.api.IReleaseDocument IReleaseDocument} for the given
	 * release number. The lookups are tried in this order until one finds a document:
	 * <p/>
	 * - a Group with the release number as id.
	 * - a BillofLading for the release number and inLine.
	 * - a Booking: if inLine is not provided, the first Booking with the release number;
	 * otherwise the Booking matching the release number and inLine.
	 * - if inLine is provided, an Import Delivery Order with the release number scoped to inLine.
	 * - if inLine and inCtrId are provided and the active unit of that container has a line operator
	 * other than inLine, a BillofLading, Booking or Import Delivery Order scoped to that line operator.
	 *
	 * @param inReleaseNbr Release number to use to query for the document
	 * @param inLine       Line to scope to if possible
	 * @param inCtrId      Container id whose unit's line operator is used as a further scope
	 * @return the release document found, else null
	 */
	@Override
	@Nullable
	public IReleaseDocument findReleaseDocument(String inReleaseNbr, ScopedBizUnit inLine,
			@Nullable String inCtrId) {

		Object retVal = null;
		// A null or empty release number returns null without any lookup.
		if (StringUtils.hasLength(inReleaseNbr)) {

			// Each lookup runs only while no document has been found. Violations are chained into
			// the messages and the next lookup still runs.
			retVal = Group.findGroup(inReleaseNbr);

			if (retVal == null) {
				InventoryFacade inventory = (InventoryFacade) Roastery.getBean("inventoryFacade");
				try {
					retVal = inventory.findBillOfLading(inReleaseNbr, inLine, null);
				} catch (BizViolation bizViolation) {
					RoadBizUtil.appendExceptionChain(bizViolation);
				}
			}

			/*
					Check for Booking
				*/
			if (retVal == null) {
				// Without a line, the first booking with the number is taken. With a line, the
				// uniqueness lookup scopes the booking to it.
				if (inLine == null) {
					List bookings = Booking.findBookingsByNbr(inReleaseNbr);

					if (bookings != null && !bookings.isEmpty()) {
						retVal = (IReleaseDocument) bookings.get(0); // first booking found
					}
				} else {
					try {
						retVal = Booking.findBookingByUniquenessCriteria(inReleaseNbr, inLine, null);
					} catch (BizViolation bizViolation) {
						RoadBizUtil.appendExceptionChain(bizViolation);
					}
				}
			}

			/*
					 * Check for IDO
					 */
			if (retVal == null && inLine != null) {
				retVal = ImportDeliveryOrder.findByLineAndId(inLine, inReleaseNbr);
			}

			//Container id based lookup
			if (retVal == null && inCtrId != null && inLine != null) {

				// The container's active unit must have a line operator other than inLine. With
				// the same operator, the lookups above already covered it.
				Container container = Container.findContainer(inCtrId);
				Unit unit = getUnitFinder().findActiveUnit(ContextHelper.getThreadComplex(), container);
				InventoryFacade inventory = (InventoryFacade) Roastery.getBean("inventoryFacade");
				if (unit != null && unit.getUnitLineOperator() != null && !unit.getUnitLineOperator().equals(inLine)) {
					try {
						retVal = inventory.findBillOfLading(inReleaseNbr, unit.getUnitLineOperator(), null);
					} catch (BizViolation bizViolation) {
						RoadBizUtil.appendExceptionChain(bizViolation);
					}

					if (retVal == null) {
						try {
							retVal = Booking.findBookingByUniquenessCriteria(inReleaseNbr, unit.getUnitLineOperator(), null);
						} catch (BizViolation bizViolation) {
							RoadBizUtil.appendExceptionChain(bizViolation);
						}
					}

					if (retVal == null) {
						retVal = ImportDeliveryOrder.findByLineAndId(unit.getUnitLineOperator(), inReleaseNbr);
					}
				}
			}

		}

		return (IReleaseDocument) retVal;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Nullable
	public Element readPreadvisedUnit(String inEqId) throws BizViolation {
		// Exports the preadvised facility visit through its entity exporter bean and returns the
		// first element named unit, or null if there is none.
		Equipment eq = Equipment.findEquipment(inEqId);

		if (eq == null)
			throw BizViolation.create(InventoryPropertyKeys.EQ_ID_UNKOWN, null, inEqId);

		UnitFacilityVisit ufv = getUnitFinder().findPreadvisedUnit(ContextHelper.getThreadFacility(), eq);

		if (ufv == null)
			throw BizViolation.create(InventoryPropertyKeys.NOT_PREADVISED, null, inEqId);

		String exporterBeanId = SnxUtil.getExporterBeanName(ufv.getEntityName());
		IEntityXmlExporter unitExporter = (IEntityXmlExporter) Roastery.getBean(exporterBeanId);

		if (unitExporter == null) {
			throw BizFailure.create(ArgoPropertyKeys.NO_EXPORTER, null, exporterBeanId);
		}

		// The exporter is limited to this one facility visit before its elements are read.
		unitExporter.setPrimaryKeys(new Serializable[]{ufv.getPrimaryKey()});

		Element eUnit = null;
		Iterator<Element> itr = unitExporter.getElementIterator();
		//look for the first Unit element
		while (itr.hasNext() && eUnit == null) {
			Element eEntity = itr.next();
			if ("unit".equals(eEntity.getName())) {
				eUnit = eEntity;
			}
		}

		return eUnit;
	}

	@Override
	public void validateGateConfiguration(GateConfigurationValidatorContext inGateConfigVContext,
										  List<GateConfigurationValidator> inGCValidators) {
		// Every validator gets the same context, in list order.
		for (GateConfigurationValidator validator : inGCValidators) {
			validator.validate(inGateConfigVContext);
		}
	}

	/**
	 * See Javadoc on RoadManager method of same name.
	 */
	@Override
	public TruckVisitDetails createTruckVisit(String inGateId, String inStageId, String inExchangeAreaId,
											  String inLaneId, Long inScanSetKey, String inTruckId,
											  String inTruckTagId, String inTruckLicenseNbr, String inTrkcId,
											  Long inTrkcGkey, String inDriverCardId,
											  String inDriverLicenseNbr, Long inGosTvKey, String inBatNbr,
											  FieldChanges inFieldChanges,
											  GateClientTypeEnum inClientType,
											  List<? extends Serializable> inExtensionData) throws BizViolation {

		// Finds an in-progress visit for the truck or creates one, then fills the driver, company,
		// scale weight, lane and stage and sets the status to OK.
		Truck truck = Truck.findTruck(inTruckLicenseNbr, inTruckId, TruckingCompany.load(inTrkcGkey), null, null);
		TruckDriver driver = TruckDriver.findDriverByCardIdOrLicenseNbr(inDriverCardId, inDriverLicenseNbr);
		boolean internalCarrier = false;

		// A visit counts as internal when its truck is internal or its driver has a CHE logon id,
		// and this choice picks the gate configuration.
		if (truck != null && truck.isInternal()) {
			internalCarrier = true;
		} else if (driver != null && StringUtils.hasLength(driver.getDriverCheLogonId())) {
			internalCarrier = true;
		}

		Gate gate = null;
		CachedGateStage stage = null;
		// isRequired starts true and becomes the stage's truck-visit-required flag only when a
		// gate id is given. An unknown stage makes it false.
		Boolean isRequired = Boolean.TRUE;

		if (StringUtils.hasLength(inGateId)) {
			gate = Gate.findGateById(inGateId, true);
			CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(gate, internalCarrier, true);
			stage = config.getStage(inStageId);
			isRequired = (stage != null && stage.isTruckVisitRequired());
		}

		TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisit(
			null, inGosTvKey, inTruckId, null, inTrkcGkey, inTruckTagId, inTruckLicenseNbr, inBatNbr, inDriverCardId,
			inDriverLicenseNbr, null, null, TruckVisitStatusGroupEnum.IN_PROGRESS,
			isRequired.booleanValue());

		// Errors collected by the lookup end the call, returning whatever it found, possibly null.
		if (RoadBizUtil.getMessageCollector().hasError()) {
			return tvdtls;
		}

		if (tvdtls != null) {
			// Without a gate id, the found visit's own gate supplies the configuration and stage.
			if (gate == null) {
				gate = tvdtls.getTvdtlsGate();
				CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(gate, internalCarrier, true);
				stage = config.getStage(inStageId);
			}

			// At the trouble stage, a visit with no trouble and nothing incomplete only gets a
			// warning.
			if (CachedGateStage.isTrouble(inStageId)) {
				if (!tvdtls.hasTroubleOrIncomplete()) {
					RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.WARNING,
						RoadPropertyKeys.GATE__VISIT_HAS_NO_TROUBLE, null, null);
				}
			} else {
				RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");

				// When ignoring overridable errors is requested, move that flag onto the visit and drop the FieldChange.
				if (inFieldChanges != null && inFieldChanges.hasFieldChange(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS)) {
					// An override-errors flag among the changes is moved onto the visit and
					// removed before the changes are applied.
					tvdtls.setOverrideErrors((Boolean) inFieldChanges.getFieldChange(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS).getNewValue());
					inFieldChanges.removeFieldChange(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS);
				}

				// PRE_STAGE visit tasks run for a found visit. Their outcome reaches the caller
				// through the message collector check below.
				TransactionAndVisitHolder wfCtx = roadMgr.submitVisitTasks(tvdtls, tvdtls.getTvdtlsGate(), inStageId,
						inExchangeAreaId, inLaneId, inScanSetKey, null, false, inClientType,
						GateTaskTimingEnum.PRE_STAGE, inExtensionData);
				wfCtx.isOk();
			}
		}

		if (RoadBizUtil.getMessageCollector().hasError()) {
			return tvdtls;
		}
		// No visit was found, so a new one is built, linked to a new active truck carrier visit
		// and saved.
		if (tvdtls == null) {
			// Create a fresh one
			final UserContext userContext = ContextHelper.getThreadUserContext();
			tvdtls = new TruckVisitDetails();

			Date startTime = new Date();

			tvdtls.setTvdtlsTruckLicenseNbr(inTruckLicenseNbr);
			tvdtls.setTvdtlsTruckAeiTagId(inTruckTagId);
			tvdtls.setTvdtlsTruck(truck);
			tvdtls.setTvdtlsTruckId(inTruckId);
			tvdtls.setTvdtlsBatNbr(inBatNbr);
			tvdtls.setTvdtlsGate(gate);
			tvdtls.setFieldValue(ArgoField.CVD_DATA_SOURCE, DataSourceEnum.IN_GATE);

			tvdtls.setTvdtlsEnteredYard(startTime);
			tvdtls.setTvdtlsCreated(startTime);
			tvdtls.setTvdtlsCreator(userContext.getUserId());


			// The id named by the setting is used if that value has text. Otherwise the first
			// value with text among truck id, driver card id, license and BAT number is used, and
			// failing all of them a 15-character timestamp.
			String cvId = null;
			if (RoadConfig.TRUCK_VISIT_DETAIL_TO_USE_AS_CARRIER_VISIT_ID.isSetTo("TRUCK_ID", userContext)
					&& StringUtils.hasText(inTruckId)) {
				cvId = inTruckId;
			} else if (RoadConfig.TRUCK_VISIT_DETAIL_TO_USE_AS_CARRIER_VISIT_ID.isSetTo("DRIVER_CARD_ID", userContext)
					&& StringUtils.hasText(inDriverCardId)) {
				cvId = inDriverCardId;
			} else if (RoadConfig.TRUCK_VISIT_DETAIL_TO_USE_AS_CARRIER_VISIT_ID.isSetTo("TRUCK_LICENSE", userContext)
					&& StringUtils.hasText(inTruckLicenseNbr)) {
				cvId = inTruckLicenseNbr;
			} else if (RoadConfig.TRUCK_VISIT_DETAIL_TO_USE_AS_CARRIER_VISIT_ID.isSetTo("BAT_NBR", userContext)
					&& StringUtils.hasText(inBatNbr)) {
				cvId = inBatNbr;
			} else if (RoadConfig.TRUCK_VISIT_DETAIL_TO_USE_AS_CARRIER_VISIT_ID.isSetTo("TRUCK_TAG_ID", userContext)
					&& StringUtils.hasText(inTruckTagId)) {
				cvId = inTruckTagId;
			} else if (StringUtils.hasText(inTruckId)) {
				cvId = inTruckId;
			} else if (StringUtils.hasText(inDriverCardId)) {
				cvId = inDriverCardId;
			} else if (StringUtils.hasText(inTruckLicenseNbr)) {
				cvId = inTruckLicenseNbr;
			} else if (StringUtils.hasText(inBatNbr)) {
				cvId = inBatNbr;
			} else {
				cvId = new SimpleDateFormat("yyMMddHHmmssSSS").format(ArgoUtils.timeNow());
				LOGGER.warn("Timestamp set to CarrierVisit id" + cvId);
			}

			// The carrier visit is created at the thread facility with its arrival time set to
			// now.
			CarrierVisit cv = CarrierVisit.createActiveTruckVisit(ContextHelper.getThreadFacility(), cvId);
			cv.setFieldValue(ArgoField.CV_A_T_A, new Date());
			cv.addVisitDetail(tvdtls);
			HibernateApi.getInstance().save(tvdtls);
		}

		// The card id is overwritten only when it has text, whereas the license number on the next
		// line is overwritten every time, with null too.
		if (StringUtils.hasText(inDriverCardId)) {
			tvdtls.setTvdtlsDriverCardId(inDriverCardId);
		}

		//Always use License passed in
		tvdtls.setTvdtlsDriverLicenseNbr(inDriverLicenseNbr);

		//Always use driver if we found one
		if (driver != null) {
			// A found driver is always set, but the name comes from the driver only when the visit
			// has none.
			tvdtls.setTvdtlsDriver(driver);

			if (!StringUtils.hasLength(tvdtls.getTvdtlsDriverName())) {
				tvdtls.setTvdtlsDriverName(driver.getDriverName());
			}
		}

		boolean updateTrkc = false;

		// A company gkey takes precedence over a company id. The id path also stores the id text
		// on the visit.
		if (inTrkcGkey != null) {
			tvdtls.updateTvdtlsTrkCompany(TruckingCompany.load(inTrkcGkey));
		} else if (StringUtils.hasLength(inTrkcId)) {
			TruckingCompany trkc = TruckingCompany.findTruckingCompany(inTrkcId);
			tvdtls.updateTvdtlsTrkCompany(trkc);
			tvdtls.setTvdtlsTruckingCoId(inTrkcId);
		}

		if (inScanSetKey != null) {
			// The scale weight comes from the scan set when it exists.
			ScanSet scanSet = (ScanSet) Roastery.getHibernateApi().get(ScanSet.class, inScanSetKey);
			if (scanSet != null) {
				tvdtls.setTvdtlsScaleWeight(scanSet.getScanScaleWeightKg());
			}
		}

		if (inGosTvKey != null) {
			tvdtls.setTvdtlsGosTvKey(inGosTvKey);
		}

		tvdtls.setTvdtlsNextStageId(inStageId);

		// Example: with stored appointment 77 and a change setting it to null, the change is
		// rewritten to 77, so applyFieldChanges keeps the appointment.
		Long tvApptNbr = tvdtls.getTvdtlsTvAppointmentNbr();


		//If you are setting the new value as null and the old value was not null, we will preserve the new FC with value.
		if (inFieldChanges != null && inFieldChanges.hasFieldChange(RoadField.TVDTLS_TV_APPOINTMENT_NBR)
				&& inFieldChanges.getFieldChange(RoadField.TVDTLS_TV_APPOINTMENT_NBR).getNewValue() == null
				&& tvApptNbr != null) {
			//Remove and add it back with the existing appointment number.
			inFieldChanges.removeFieldChange(RoadField.TVDTLS_TV_APPOINTMENT_NBR);
			inFieldChanges.setFieldChange(RoadField.TVDTLS_TV_APPOINTMENT_NBR, tvApptNbr);
		}

		if (inFieldChanges != null) {
			tvdtls.applyFieldChanges(inFieldChanges);
		}

		// The lane is updated after the changes are applied, using the gate and stage found above.
		tvdtls.updateTvdtlsLane(gate, stage, inLaneId);

		// Status OK is set for found and new visits alike.
		tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.OK);

		tvdtls.getCvdCv().updateCvOperator(tvdtls.getTvdtlsTrkCompany());

		// Stage start is recorded only when a stage id is given.
		if (inStageId != null) {
			RoadStatsManager statsManager = (RoadStatsManager) Roastery.getBean("roadStatsManager");
			statsManager.recordStageStart(gate, inStageId, tvdtls);
		}

		return tvdtls;
	}

	/**
	 * See Javadoc on RoadManager method of same name.
	 */
	@Override
	public void updateTruckVisit(final TruckVisitDetails inTvdtls, final Gate inGate, final CachedGateStage inStage,
								 String inLaneId, final FieldChanges inFieldChanges) throws BizViolation {

		// The lane is updated before any field change is looked at.
		inTvdtls.updateTvdtlsLane(inGate, inStage, inLaneId);

		FieldChanges newFC = new FieldChanges(inFieldChanges);

		//use the stored value as prior value where it differs from the given one.
		Iterator itr = inFieldChanges.getIterator();

		while (itr.hasNext()) {
			FieldChange fc = (FieldChange) itr.next();
			Object dbValue = inTvdtls.getFieldValue(fc.getMetafieldId());
			//if database value is null, keep it no matter what.
			if (dbValue != null && !dbValue.equals(fc.getPriorValue())) {
				// Example: stored BAT "A" with a change from "B" to "C" gives a copy from "A" to
				// "C", so isFieldChanged compares against the stored value. A null stored value
				// keeps the caller's prior value.
				newFC.setFieldChange(fc.getMetafieldId(), dbValue, fc.getNewValue());
			}
		}

		// Each changed visit field goes through its own update method here, and applyFieldChanges
		// at the end applies the whole set again.
		if (isFieldChanged(RoadField.TVDTLS_TRK_COMPANY, newFC)) {
			final FieldChange fieldChange = newFC.getFieldChange(RoadField.TVDTLS_TRK_COMPANY);
			Long trkcGkey = (Long) fieldChange.getNewValue();
			TruckingCompany trckCompany = TruckingCompany.load(trkcGkey);
			inTvdtls.updateTvdtlsTrkCompany(trckCompany);
		}

		if (isFieldChanged(RoadField.TVDTLS_BAT_NBR, newFC)) {
			final FieldChange fieldChange = newFC.getFieldChange(RoadField.TVDTLS_BAT_NBR);
			inTvdtls.updateTvdtlsBatNbr((String) fieldChange.getNewValue());

		}


		if (isFieldChanged(RoadField.TVDTLS_TRUCK_LICENSE_NBR, newFC)) {
			String truckLicNbr = (String) newFC.getFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR).getNewValue();
			inTvdtls.updateTvdtlsTruckLicenseNbr(truckLicNbr);
		}

		if (isFieldChanged(RoadField.TVDTLS_TRUCK_ID, newFC)) {
			String truckId = (String) newFC.getFieldChange(RoadField.TVDTLS_TRUCK_ID).getNewValue();
			inTvdtls.updateTvdtlsTruckId(truckId);
		}

		if (isFieldChanged(RoadField.TVDTLS_DRIVER_CARD_ID, newFC)) {
			String driverCardId = (String) newFC.getFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID).getNewValue();
			inTvdtls.updateTvdtlsDriverCardId(driverCardId);
		}

		if (isFieldChanged(RoadField.TVDTLS_DRIVER_LICENSE_NBR, newFC)) {
			String driverLicNbr = (String) newFC.getFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR).getNewValue();
			inTvdtls.updateTvdtlsDriverLicNbr(driverLicNbr);
		}

		if (isFieldChanged(RoadField.TVDTLS_DRIVER_NAME, newFC)) {
			final FieldChange fieldChange = newFC.getFieldChange(RoadField.TVDTLS_DRIVER_NAME);
			inTvdtls.updateTvdtlsDriverName((String) fieldChange.getNewValue());
		}

		if (isFieldChanged(RoadField.TVDTLS_SCALE_WEIGHT, newFC)) {
			final FieldChange fieldChange = newFC.getFieldChange(RoadField.TVDTLS_SCALE_WEIGHT);
			inTvdtls.updateTvdtlsScaleWeight((Double) fieldChange.getNewValue());
		}

		if (inTvdtls.getTvdtlsTruckTrans() != null) {
			Iterator itr1 = inTvdtls.getTvdtlsTruckTrans().iterator();

			while (itr1.hasNext()) {
				TruckTransaction tran = (TruckTransaction) itr1.next();

				// A changed license or BAT number updates each transaction's work instruction.
				if (isFieldChanged(RoadField.TVDTLS_TRUCK_LICENSE_NBR, newFC)
						|| isFieldChanged(RoadField.TVDTLS_BAT_NBR, newFC)) {
					tran.updateWorkInstruction();
				}
				UnitFacilityVisit ufv = tran.getTranUfv();
				if (ufv == null) {
					continue;
				}

				// Unit positions on the truck are rebuilt against the visit's carrier visit. Units
				// without a truck position, or whose position is unchanged, are skipped.
				LocPosition pos = ufv.getTruckPositionIfAvailable();
				if (pos == null) {
					continue;
				}

				//Build new position.
				LocPosition newPos = LocPosition.createTruckPosition(
						inTvdtls.getCvdCv(), pos.getPosSlot(), pos.getPosOrientation(), pos.getPosOperationalPosId());

				if (pos.isSamePosition(newPos)) {
					continue;
				}

				// Receivals from a non-generic inbound visit also update the arrive position.
				// Deliveries update only the last known position.
				if (tran.isReceival() && pos.resolveInboundCarrierVisit() != null
						&& !pos.resolveInboundCarrierVisit().isGenericCv()) {
					ufv.updateLastKnownPositionOnTruck(newPos);
					ufv.updateArrivePosition(newPos);
				} else if (tran.isDelivery()) {
					ufv.updateLastKnownPositionOnTruck(newPos);
				}
			}
		}

		// The copy with the stored prior values is applied to the visit.
		inTvdtls.applyFieldChanges(newFC);
	}

	private boolean isFieldChanged(MetafieldId inFieldId, FieldChanges inFieldChanges) {
		return ArgoUtils.isFieldChanged(inFieldId, inFieldChanges);
	}

	/**
	 * See Javadoc on RoadManager method of same name.
	 */
	@Override
	@Nullable
	public UnitEquipDamages getDamages(Equipment inEquipment) {
		// The damages of the active unit equipment using this equipment in any role, or null when
		// no such unit equipment exists.
		UnitEquipDamages unitEquipDamages = null;

		// The damages are taken from the active unit equipment that uses this equipment.
		if (inEquipment != null) {
			UnitEquipment ue = getUnitFinder()
					.findActiveUeUsingEqInAnyRole(ContextHelper.getThreadOperator(),
							ContextHelper.getThreadComplex(), inEquipment);

			unitEquipDamages = ue != null ? ue.getUeDamages() : null;
		}

		return unitEquipDamages;
	}

	@Override
	public void setFieldChangesForOog(FieldChanges inFieldChanges, TruckTransaction inTruckTransaction) {
		RoadManagerUtil.setFieldChangesForOog(inFieldChanges, inTruckTransaction);
	}

	@Override
	public void setFieldChangesForEquipmentDtls(FieldChanges inFieldChanges, TruckTransaction inTruckTransaction) {
		RoadManagerUtil.setFieldChangesForEquipmentDtls(inFieldChanges, inTruckTransaction);
	}

	/**
	 * See Javadoc on RoadManager method of same name.
	 */
	@Override
	public void populateTransactionFieldsByCtrNbr(FieldChanges inTranChanges,
												  String inCtrNbr,
												  boolean inIncludeNonTranFields,
												  List<TransactionClassEnum> inIncludeTransactionClasses)
			throws BizViolation {
		RoadManagerUtil.populateTransactionFieldsByCtrNbr(inTranChanges, inCtrNbr, inIncludeNonTranFields, inIncludeTransactionClasses);
	}

	/**
	 * @see RoadManager#populateKeyForMatchingTransaction
	 */
	@Override
	public void populateKeyForMatchingTransaction(FieldChanges inOutChanges, TruckVisitDetails inTvdtls,
												  String inCtrNbr, String inChsNbr, String inAppointmentNbr) {
		RoadManagerUtil.populateKeyForMatchingTransaction(inOutChanges, inTvdtls, inCtrNbr, inChsNbr, inAppointmentNbr);
	}



    @Override
    @Nullable

    public TruckVisitDetails loadTruckVisit(Gate inGate,
                                            String inStageId,
                                            String inTruckLicNbr,
                                            Long inTrkTranNbr,
                                            Long inTranGkey,
                                            String inDriverLicNbr,
                                            Long inGosTvKey, String inTruckId,
                                            String inDriverCardId, String inBatNbr) throws BizViolation {

        Truck truck = Truck.findTruck(inTruckId, inTruckLicNbr);
        TruckDriver driver = TruckDriver.findDriverByCardIdOrLicenseNbr(inDriverCardId,
                                                                        inDriverLicNbr);
        // The filter is 1 by default and 2 when the stage allows editing. It is passed as the
        // status filter argument of findTruckVisit.
        int filter = 1;

        if (inGate != null) {
            CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(inGate,
                                                                                    TruckVisitDetails.isInternal(
                                                                                            truck,
                                                                                            driver), true);
            CachedGateStage stage = config.getStage(inStageId);



            if (stage != null && stage.isTransactionEditAllowed()) {
                filter = 2;
            }
        }
        RoadFinder roadFinder = (RoadFinder) Roastery.getBean("roadFinder");
        TruckVisitDetails tvdtls;

        // The lookup order is transaction number, then transaction gkey, then the visit
        // identifiers.
        if (inTrkTranNbr != null) {

            tvdtls = roadFinder.findTruckVisitByTranNbr(inTrkTranNbr);
        } else if (inTranGkey != null) {
            tvdtls = roadFinder.findTruckVisitByTranGkey(inTranGkey);
        } else {
            tvdtls = TruckVisitDetails.findTruckVisit(null,
                                                      inGosTvKey,
                                                      inTruckId,
                                                      null,
                                                      null,
                                                      inTruckLicNbr,
                                                      inBatNbr,
                                                      inDriverCardId,
                                                      inDriverLicNbr,
                                                      null,
                                                      null,
                                                      filter, true);
        }

        if (tvdtls != null) {
            Gate gate;
            // At a trouble stage, only a visit with trouble or incomplete work is accepted, and
            // its own gate is used.
            if (CachedGateStage.isTrouble(inStageId)) {
                if (!tvdtls.hasTroubleOrIncomplete()) {
                    throw BizViolation.create(RoadPropertyKeys.GATE__ERROR_INVALID_FOR_TROUBLE,
                                              null);
                }
                gate = tvdtls.getTvdtlsGate();
            } else {
                gate = inGate;
            }
            // PRE_STAGE visit tasks run as the clerk client on every found visit, before it is
            // returned.
            WFTransactionManager wf = WFTransactionManager
                    .getWFManager(gate,
                                  inStageId,
                                  GateTaskTimingEnum.PRE_STAGE,
                                  GateClientTypeEnum.CLERK, null);
            wf.submitTruckVisitTasks(tvdtls,
                                     gate,
                                     inStageId,
                                     null,
                                     null,
                                     null,
                                     false,
                                     GateTaskTimingEnum.PRE_STAGE);




        }
        return tvdtls;
    }

    /**
     * True when any transaction at the visit's next stage is on the configuration's first gate
     * stage.
     */
    private boolean anyOfTransAtFirstStage(TruckVisitDetails inTvdtls) {
        boolean tranAt1stStage = false;

        if (inTvdtls != null) {
            CachedGateConfiguration gateConfig = inTvdtls.getGateConfiguration();

            Iterator<TruckTransaction> tranItr = inTvdtls.getTvdtlsTruckTrans()
                    .iterator();

            while (tranItr.hasNext()
                    && !tranAt1stStage) {
                TruckTransaction tran = tranItr.next();
                String tranStageId = tran.getTranStageId();

                if (tranStageId != null
                        && tranStageId.equals(inTvdtls.getTvdtlsNextStageId())) {
                    tranAt1stStage = gateConfig.isFirstGateStage(tranStageId);
                }
            }
        }
        return tranAt1stStage;
    }

    @Override

    @Nullable
    public TruckTransaction submitTroubleTransaction(TruckTransaction inExistingTran,
                                                     Long inTranGkey,
                                                     FieldChanges inTranChanges,
                                                     FieldChanges inNonTranChanges,
                                                     Long inCtrInspectionGkey,
                                                     Long inChsInInspectionGkey,
                                                     MessageCollector inTransactionMessageCollector,
                                                     MessageCollector inMainMessageCollector,
                                                     Map<Long, List<UserMessage>> inAllMessages,
                                                     PrintRequestList inOutPrintRequests,
                                                     GateClientTypeEnum inClientType,
                                                     List<? extends Serializable> inExtensionData) throws BizViolation {

        // Copies the transaction collector's messages into a list registered in inAllMessages
        // under inTranGkey. A trouble transaction is submitted only when that collector holds a
        // SEVERE message, and otherwise null is returned.
        TruckTransaction tran = null;
        List<UserMessage> tranMsgs = new ArrayList<UserMessage>();
        if (inTranGkey != null) {
            inAllMessages.put(inTranGkey, tranMsgs);
        }
        for (Object msg : inTransactionMessageCollector.getMessages()) {
            // Every message is cast to MetafieldUserMessage.
            tranMsgs.add((MetafieldUserMessage) msg);
        }

        if (inTransactionMessageCollector.getMessageCount(MessageLevel.SEVERE) > 0) {
            tran = submitTroubleTransaction(inExistingTran,
                                            inTranChanges,
                                            inNonTranChanges,
                                            inCtrInspectionGkey,
                                            inChsInInspectionGkey,
                                            inOutPrintRequests,
                                            tranMsgs,
                                            inClientType,
                                            inExtensionData);
        }



        return tran;

    }

    @Override
    public String retryAutoGate(final UserContext inUserContext,
                                final List<UserMessage> inMessages,
                                final Serializable inLaneGkey,
                                final boolean inSendToTrouble) throws BizViolation {

        // One-element arrays carry values out of the anonymous callback into the steps that
        // follow.
        final Element[] eProcessTruck = {null};

        final Long[] laneScanSetKey = {null};


        // The first persistence unit reads the lane, fills in missing identifiers from the visit,
        // marks the lane PROCESSING and builds the process-truck XML.
        TvTranPersistenceCallback tvCb = new TvTranPersistenceCallback((Long) null) {
            @Override
            protected void doInTransactionWithBizViolation() throws BizViolation {


                GateLane lane = (GateLane) HibernateApi.getInstance().load(GateLane.class, inLaneGkey);

                setTvdtls(TruckVisitDetails.resolveFromCv(lane.getLaneCarrierVisit()));

                String truckLicenseNbr = LaneScanUtil.getLaneScanTruckLicenseNbr(lane);
                String batNbr = LaneScanUtil.getLaneScanBatNbr(lane);
                Long gosTvKey = lane.getLaneGosTvKey();
                String tagId = LaneScanUtil.getLaneScanTruckTagId(lane);
                String stageId = lane.getGatelnStageId();

                if (_tvdtls != null) {
                    if (truckLicenseNbr == null) {
                        truckLicenseNbr = _tvdtls.getTvdtlsTruckLicenseNbr();
                    }
                    if (batNbr == null) {
                        batNbr = _tvdtls.getTvdtlsBatNbr();
                    }
                    if (gosTvKey == null) {
                        gosTvKey = _tvdtls.getTvdtlsGosTvKey();
                    }
                    if (tagId == null) {
                        tagId = _tvdtls.getTvdtlsTruckAeiTagId();
                    }
                }

                // A license number is required, from the lane scan or from the visit.
                if (truckLicenseNbr == null) {
                    throw BizViolation.create(RoadPropertyKeys.GATE__NO_TRUCK_IN_LANE, null, lane.getLaneId());
                }



                lane.setLaneTruckStatus(LaneTruckStatusEnum.PROCESSING);



                laneScanSetKey[0] = LaneScanUtil.determineScanSetKey(lane);

                eProcessTruck[0] = GateApiXmlUtil.
                        createProcessTruckElement(lane, stageId, truckLicenseNbr,
                                                  tagId, batNbr, gosTvKey, laneScanSetKey[0], inSendToTrouble);

            }
        };
        // Errors from this unit are copied to inMessages, and the process-truck step is skipped.
        MessageCollector mcTv = new PersistenceTemplateSessionProhibited(inUserContext).invoke(tvCb);

        String failureAction = null;

        if (mcTv.hasError()) {
            for (UserMessage msg : mcTv.getMessages()) {
                inMessages.add(msg);
            }
        } else {

            // The response element is named after the request, with "-response" added.
            Element eProcessTruckResponse = new Element(eProcessTruck[0].getName() + "-response");
            List<Element> additionalResponses = new ArrayList<Element>();
            List<UserMessage> messages = new ArrayList<UserMessage>();
            TruckActionsHolder actions = new TruckActionsHolder();
            MessageCollector mcProcessTruck = MessageCollectorFactory.createMessageCollector();

            ProcessTruckHandler handler = (ProcessTruckHandler) Roastery.getBean("processTruckHandler");


            // The process-truck handler runs as the LANEFIX client, outside the persistence unit
            // above.
            handler.execute(inUserContext,
                            mcProcessTruck,
                            eProcessTruck[0],
                            eProcessTruckResponse,
                            additionalResponses,
                            messages,
                            actions,
                            GateClientTypeEnum.LANEFIX,
                            null);

            if (mcProcessTruck.hasError()) {
                inMessages.addAll(mcProcessTruck.getMessages());

            } else {


                // Only after a successful process is the lane's scan set deleted, in its own
                // persistence unit.
                CarinaPersistenceCallback laneCb = new CarinaPersistenceCallback() {



                    protected void doInTransaction() {


                        ScanSet.delete(laneScanSetKey[0]);
                    }
                };
                MessageCollector mcLane = new PersistenceTemplateSessionProhibited(inUserContext).invoke(laneCb);

                for (UserMessage msg : mcLane.getMessages()) {
                    inMessages.add(msg);
                }

                // Handler messages are passed on as warnings.
                for (UserMessage msg : messages) {
                    msg.setSeverity(MessageLevel.WARNING);
                    inMessages.add(msg);
                }
            }
        }

        // The returned action is null on every path.
        return failureAction;
    }

    @Override
    public Element pullTruckForward(final Serializable inLaneGkey) throws BizViolation {


        GateLane lane = (GateLane) HibernateApi.getInstance().load(GateLane.class, inLaneGkey);

        TruckVisitDetails tv =
                TruckVisitDetails.resolveFromCv(lane.getLaneCarrierVisit());

        // A lane with no truck visit is refused before anything changes.
        if (tv == null) {
            throw BizViolation.create(RoadPropertyKeys.GATE__NO_TRUCK_IN_LANE, null, lane.getLaneId());
        }

        tv.checkActive();


        // The lane is marked PROCESSING before the stage done request runs.
        lane.setLaneTruckStatus(LaneTruckStatusEnum.PROCESSING);

        StageDoneHandler handler = (StageDoneHandler) Roastery.getBean("stageDoneHandler");
        // A stage done request built from the visit runs as the LANEFIX client.
        Element eStageDone = GateApiXmlUtil.createStageDoneMessage(tv);
        Element eStageDoneResponse = new Element(eStageDone.getName() + "-response");
        List<Element> additionalResponses = new ArrayList<Element>();
        List<UserMessage> messages = new ArrayList<UserMessage>();
        handler.execute(ContextHelper.getThreadUserContext(),
                        MessageCollectorUtils.getMessageCollector(),
                        eStageDone,
                        eStageDoneResponse,
                        additionalResponses,
                        messages,
                        GateClientTypeEnum.LANEFIX,
                        null);
        // Only metafield messages are kept, and they are added to the collector as warnings.
        List<MetafieldUserMessage> mfMessages = new ArrayList<MetafieldUserMessage>();
        for (UserMessage msg : messages) {
            if (msg instanceof MetafieldUserMessage) {
                mfMessages.add((MetafieldUserMessage) msg);
            }
        }


        ArgoUtils.appendMessagesToCollectorAsWarnings(mfMessages);
        return eStageDoneResponse;
    }

    @Override
    public void clearTruckFromLane(final Serializable inLaneGkey) {
        Lane lane = Lane.hydrate(inLaneGkey);

        // The truck is cleared first, the lane status is recomputed, and then the scans are
        // cleared.
        getLaneManager().clearAnyTruckFromLane(lane);
        getLaneManager().maintainLaneTruckStatus(lane, true, null);
        getLaneManager().clearScans(lane);
    }

    @Override
    public void resetPedestal(Serializable inLaneGkey) throws BizViolation {
        Lane lane = Lane.hydrate(inLaneGkey);

        ResetPedestal resetPedestal = (ResetPedestal) Roastery.getBean("resetPedestal");
        resetPedestal.execute(lane);
    }

    @Override
    public void autoCloseTruckVisits(final Long inThresholdValueMilliSecs) {

        // Two passes. Visits past the threshold are closed first, then active visits whose stage
        // time limit is exceeded. A BizFailure for one visit is logged and the next visit goes on.
        final Collection<TruckVisitDetails> ultimateExpired = TruckVisitDetails.
                findExpiredTruckVisits(inThresholdValueMilliSecs);
        for (TruckVisitDetails tvdtls : ultimateExpired) {
            try {
                tvdtls.autoClose();
            } catch (BizFailure bfe) {
                LOGGER.error("Truck " + tvdtls.getTvdtlsTruckLicenseNbr() + "\n"
                                     + ExceptionUtils.getFullStackTrace(bfe));
            }
        }


        final Collection<TruckVisitDetails> expired =
                TruckVisitDetails.findTVActive();

        for (TruckVisitDetails tvdtls : expired) {
            try {
                if (tvdtls.isStageTimeLimitExceeded()) {
                    tvdtls.autoClose();
                }
            } catch (BizFailure bfe) {
                LOGGER.error("Truck " + tvdtls.getTvdtlsTruckLicenseNbr() + "\n"
                                     + ExceptionUtils.getFullStackTrace(bfe));
            }
        }
    }

    @Override
    public void autoCloseTruckVisits() {
        // A TruckVisitsAutoClose script, when present, takes the place of the default threshold
        // pass, and its violation is wrapped as a BizFailure.
        String groovyScript = ArgoGroovyUtils.getGroovyScript("TruckVisitsAutoClose");
        if (groovyScript != null) {
            try {
                CustomGroovyInvoker.invokeCustomGroovy(groovyScript,
                                                       new Class[]{},
                                                       new Object[]{},
                                                       "TruckVisitsAutoClose",
                                                       "execute");
            } catch (BizViolation bve) {
                throw BizFailure.wrap(bve);
            }
        } else {
            autoCloseTruckVisits((TruckVisitDetails.
                    getActiveTruckVisitSettingInMilliSecs()));
        }
    }

    @Override
    public void reprintDocuments(final Long inDocGkey,
                                 final Long inTranGkey,
                                 final Long inTvGkey,
                                 final Long inConsoleGkey) throws BizViolation {

        TruckTransaction tran = null;
        TruckVisitDetails tv = null;

        // The source order is document, then transaction, then visit. When no visit is found the
        // method returns quietly.
        final Document doc = inDocGkey != null ?
                (Document) HibernateApi.getInstance().load(Document.class, inDocGkey) : null;

        if (doc != null) {
            tran = doc.getDocTransaction();
            tv = doc.getDocTruckVisit();
        } else if (inTranGkey != null) {
            tran = TruckTransaction.findTruckTransactionByGkey(inTranGkey);
            tv = tran.getTranTruckVisit();
        } else if (inTvGkey != null) {
            tv = TruckVisitDetails.findTVActiveByGkey(inTvGkey);
        }

        if (tv == null) {
            return;
        }

        final Console console = Console.loadByPrimaryKey(inConsoleGkey);

        TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tv.getTvdtlsGate(),
                                                                         tv.getTvdtlsNextStageId(),
                                                                         tv, tran);
        tvTran.setGateConsole(console);

        // The anonymous print adaptor prints the single document, or all of the transaction's
        // documents, or all of the visit's documents, to the console.
        GosPrintAdaptor printAdaptor = new GosPrintAdaptor() {
            @Override
            public void execute(TransactionAndVisitHolder inTvTran) {
                if (doc != null) {
                    printDocument(doc, inTvTran.getGateConsole());
                } else if (inTvTran.hasTransaction()) {
                    printTransactionDocuments(inTvTran.getTran(), inTvTran.getGateConsole());
                } else {
                    printAllDocumentsToGos(inTvTran.getTv(), console);
                }
            }
        };
        printAdaptor.execute(tvTran);
    }

    /**
     * Only applies to receival or DI transactions.
     *
     * @throws com.talbero.framework.util.BizViolation
     */
    @Override
    public void applyReeferDetails(IUnitBean inTran) throws BizViolation {

        // Only receivals and DI transactions are handled.
        if (!inTran.isReceival() && !inTran.getTranSubType().equals(TranSubTypeEnum.DI)) {
            return;
        }

        Unit unit = inTran.getTranUnit();
        if (unit == null) {
            return;
        }

        // Goods are created if the unit has none, and reefer requirements likewise.
        GoodsBase goods = unit.ensureGoods();

        ReeferRqmnts reeferRqmnts = goods.getGdsReeferRqmnts();
        if (reeferRqmnts == null) {
            reeferRqmnts = new ReeferRqmnts();
            goods.setGdsReeferRqmnts(reeferRqmnts);
        }
        // Required values are copied even when null, overwriting what the unit had.
        reeferRqmnts.setRfreqCO2Pct(inTran.getTranCo2Required());
        reeferRqmnts.setRfreqO2Pct(inTran.getTranO2Required());
        reeferRqmnts.setRfreqHumidityPct(inTran.getTranHumidityRequired());
        reeferRqmnts.setRfreqTempRequiredC(inTran.getTranTempRequired());
        reeferRqmnts.setRfreqVentRequired(inTran.getTranVentRequired());
        reeferRqmnts.setRfreqVentUnit(inTran.getTranVentUnit());

        Commodity commodity = inTran.getTranCommodity();
        if (commodity != null) {
            reeferRqmnts.setRfreqTempLimitMaxC(commodity.getCmdyTempMax());
            reeferRqmnts.setRfreqTempLimitMinC(commodity.getCmdyTempMin());
        }

        EquipType eqType = null;
        if (unit.getUnitPrimaryUe() != null && unit.getUnitPrimaryUe().getUeEquipment() != null && unit.getUnitPrimaryUe().getUeEquipment().getEqEquipType() != null) {
            eqType = unit.getUnitPrimaryUe().getUeEquipment().getEqEquipType();
        }
        // Power is required and wanted for a temperature-controlled reefer, or when the order item
        // asks for a temperature.
        if ((eqType != null && eqType.isTemperatureControlled() && RoadManagerUtil.isReefer(inTran))
                || (inTran.getTranEqoItem() != null && inTran.getTranEqoItem().getEqoiTempRequired() != null)) {
            unit.updateRequiresPower(Boolean.TRUE);
            unit.updateWantPowered(Boolean.TRUE);
        }

        // A reefer record is created only when at least one reading or requirement is present.
        // Each reading is then set only when non-null.
        if (inTran.getTranTempSetting() != null ||
                inTran.getTranReeferHours() != null ||
                inTran.getTranVentSetting() != null ||
                inTran.getTranTempObserved() != null ||
                inTran.getTranReeferFaultCode() != null ||
                inTran.getTranReeferFuelLevel() != null ||
                inTran.getTranVentRequired() != null ||
                inTran.getTranHumidityRequired() != null) {

            ReeferRecord rfrec = ReeferRecord.createReeferRecord(unit);

            if (inTran.getTranTempSetting() != null) {
                rfrec.updateSetPointTmp(inTran.getTranTempSetting());
            }
            if (inTran.getTranReeferHours() != null) {
                rfrec.updateReeferHours(inTran.getTranReeferHours());
            }
            if (inTran.getTranVentSetting() != null) {
                rfrec.setVentSettingAndUnit(inTran.getTranVentSetting(), inTran.getTranVentUnit());
            } else if (inTran.getTranVentRequired() != null) {
                // The vent setting is taken first, and the vent required value is used when there
                // is no setting.
                rfrec.setVentSettingAndUnit(inTran.getTranVentRequired(), inTran.getTranVentUnit());
            }
            if (inTran.getTranTempObserved() != null) {
                rfrec.updateReturnTmp(inTran.getTranTempObserved());
            }
            if (inTran.getTranReeferFaultCode() != null) {
                rfrec.setFieldValue(InventoryField.RFREC_FAULT_CODE,
                                    inTran.getTranReeferFaultCode());
            }
            if (inTran.getTranReeferFuelLevel() != null) {
                rfrec.setFieldValue(InventoryField.RFREC_FUEL_LEVEL,
                                    inTran.getTranReeferFuelLevel());
            }

            if (inTran.getTranHumidityRequired() != null) {
                rfrec.setHumidityRequired(inTran.getTranHumidityRequired());
            }
            if (inTran.getTranCo2Required() != null) {
                rfrec.setUpdateRfrecCO2(inTran.getTranCo2Required());
            }
            if (inTran.getTranO2Required() != null) {
                rfrec.setUpdateRfrecO2(inTran.getTranO2Required());
            }

            HibernateApi.getInstance().saveOrUpdate(rfrec);
        }
    }



    @Override
    public void decrementChassisTripCount(TruckVisitDetails inTvDtls) {
        // Pooled chassis of all the visit's transactions, each counted once, get their trip count
        // decremented once, provided the visit's trip count had been incremented.
        if (RoadManagerUtil.isTripCountIncremented(inTvDtls)
                && inTvDtls.getTvdtlsTruckTrans() != null) {
            Iterator itCancelledTrans = inTvDtls.getTvdtlsTruckTrans().iterator();
            List<Chassis> chassisList = new ArrayList<>();
            while (itCancelledTrans.hasNext()) {
                TruckTransaction cancelledTran = (TruckTransaction) itCancelledTrans.next();
                Chassis tranChassis = cancelledTran.getTranChassis();
                // A transaction without a chassis entity is matched by its chassis number.
                if (tranChassis == null && cancelledTran.getTranChsNbr() != null) {
                    tranChassis = Chassis.findChassis(cancelledTran.getTranChsNbr());
                }
                if (tranChassis != null && RoadManagerUtil.isChassisPooled(tranChassis)) {
                    if (!chassisList.contains(tranChassis)) {
                        chassisList.add(tranChassis);
                    }
                }
            }
            Iterator itChsList = chassisList.iterator();
            while (itChsList.hasNext()) {
                Chassis chassis = (Chassis) itChsList.next();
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
        // True only when the cut-off check fails and the late arrival check also fails.
        boolean pastCutOffsAndNotOnLateArrival = false;
        try {
            inCv.validatePastCutOff(inLineOp, inIsHazardous, inIsLiveReefer);
        } catch (BizViolation bv1) {
            try {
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
        // Example: the line rolls late containers, the visit is past cut-off and the unit is not
        // on late arrival. The first next visit for the service that is active and not past
        // cut-off is returned, and the original visit if there is none.
        CarrierVisit nextCv = inCv;
        if (inLineOp.isLateCtrRolled()) {
            if (isPastCutOffsAndNotOnLateArrival(inCv, inLineOp, inUnitId, inIsHazardous, inIsLiveReefer)
                    || !inCv.isVisitPhaseActive()) {
                List<? extends VisitDetails> nextCvds = inCv.getCvCvd().findNextVisitsForService();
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
        // An unknown document returns without printing.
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
        // The anonymous print adaptor prints this one document to the given printer.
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
        // An unknown transaction gkey is a BizFailure, not a violation.
        if (tran == null) {
            throw BizFailure.create(RoadPropertyKeys.GATE__NO_TRUCK_TRANSACTION_EXIST_WITH_THIS_TRAN_KEY, null, inTranGkey);
        }

        TruckVisitDetails tvd = tran.getTranTruckVisit();
        tvd.getTvdtlsGate();
        ExchangeLane exchangeLane = ExchangeLane.findByIdRequired(inLaneId);
        ExchangeLane previousLane = tvd.getExchangeLaneAssigned();
        // sameExLane is true only when both lanes and both gkeys exist and the gkeys are equal.
        boolean sameExLane = exchangeLane == null || previousLane == null || exchangeLane.getLaneGkey() == null || previousLane.getLaneGkey() == null ? false : exchangeLane.getLaneGkey().equals(previousLane.getLaneGkey());

        //Set the exchange lane to tran and visit
        tvd.setTvdtlsExchangeLane(exchangeLane);
        tran.setTranExchangeLane(exchangeLane);
        // A different previous lane has the truck cleared from it before the new lane's truck
        // visit is maintained.
        if (previousLane != null && !sameExLane) {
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
        // A gkey of 0 is refused at once, while a null gkey moves on to the other keys.
        if (inTranGkey != null && inTranGkey == 0) {
            throw BizViolation.create(RoadPropertyKeys.GATE__INVALID_TRANSACTION_KEY, null, inTranGkey);
        }
        // A null query mode defaults to true, so the check runs without submitting.
        Boolean queryMode = inQueryMode != null ? inQueryMode : Boolean.TRUE;
        TruckTransaction tran = null;
        if (inTranGkey != null) {
            //simple case -- call the backend and thats it!!. 
            tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, inTranGkey);
            // A gkey must name an existing delivery transaction in TROUBLE, OK or COMPLETE.
            if (tran == null) {
                throw BizViolation.create(RoadPropertyKeys.GATE__NO_TRUCK_TRANSACTION_EXIST_WITH_THIS_TRAN_KEY, null, inTranGkey);
            }
            if (!tran.isDelivery()) {
                throw BizViolation.create(RoadPropertyKeys.GATE__TRANSACTION_NOT_DELIVERY_TRAN, null, inTranGkey);
            }
            if (!(tran.getTranStatus().equals(TranStatusEnum.TROUBLE) || tran.getTranStatus().equals(TranStatusEnum.OK) || tran.getTranStatus().equals(TranStatusEnum.COMPLETE))) {
                throw BizViolation.create(RoadPropertyKeys.GATE__TRANSACTION_NOT_ACTIVE_TRAN, null, inTranGkey);
            }
        } else if (inCtrId != null) {
            // Container lookups take the latest active transaction of an active visit. A miss is
            // only logged.
            tran = TruckTransaction.findLatestTruckTransactionByCtrNbr(inCtrId, TruckVisitDetails.ACTIVE_STATUSES, TruckTransaction.ACTIVE_STATUSES);
            if (tran == null) {
                LOGGER.warn(" Could not find Truck Transaction for Container Number =" + inCtrId);
            }
        } else if (inUyvGkey != null) {
            //get ctrId from UnitFacility
            UnitYardVisit uyv = (UnitYardVisit) _hibernateApi.load(UnitYardVisit.class, inUyvGkey);
            // The unit yard visit leads to its facility visit's primary equipment id, which is
            // then looked up like a container id.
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
                // The work instruction's transaction gkey loads the transaction directly.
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
        // A container id alone still reaches the check, with a null transaction.
        if (tran != null || inCtrId != null) {
            if (queryMode) {
                if (tran != null) {
                    LOGGER.info("RoadManagerPea: calling checkDelivery with Tran Gkey =" + tran.getTranGkey() + " ,Tran Nbr =" + tran.getTranNbr() + " and CtrId=" + inCtrId);
                }
                MessageCollector messageCollector = checkDelivery(tran, inCtrId, inClientType, inExtensionData);
                // Success is reported with the success message key at SEVERE level, and failures
                // by copying the check's messages.
                if (!messageCollector.hasError()) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CHECK_DELIVERY_SUCCESS, null, null);
                } else {
                    ArgoUtils.appendMessagesToCollector(messageCollector.getMessages());
                }
            } else {
                if (tran != null) {
                    LOGGER.info("RoadManagerPea: calling submitCheckDelivery with Tran Gkey =" + tran.getTranGkey() + " ,Tran Nbr =" + tran.getTranNbr() + " and CtrId=" + inCtrId);
                }
                // Submit mode stops with a violation when the transaction is null.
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
        // The check runs inside a PersistenceTemplate invocation, and its messages come back in a
        // separate collector.
        PersistenceTemplate pt = new PersistenceTemplate(ContextHelper.getThreadUserContext());
        MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                MessageCollector threadMessageCollector = ContextHelper.getThreadMessageCollector();
                try {
                    if (finalTran != null) {
                        LOGGER.info("RoadManagerPea: calling executeBizTasksForDeliveryCheck with Tran Gkey =" + finalTran.getTranGkey() + " ,Tran Nbr =" + finalTran.getTranNbr() + " and CtrId=" + finalCtrId);
                    }
                    // A violation is registered on the thread collector, and the success message
                    // is added only when there are no errors.
                    executeBizTasksForDeliveryCheck(finalTran, finalCtrId, inClientType, inExtensionData);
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
            // A collector holding the success message is replaced by an empty one, so callers
            // treat an empty collector as success.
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
        // A gate id from the settings gives the default gate when there is no visit.
        Gate defaultGate = Gate.findGateById(RoadConfig.CHECK_DELIVERY_GATE_ID.getSetting(ContextHelper.getThreadUserContext()));
        if (defaultGate != null) {
            LOGGER.debug("RoadManagerPea: defaultGate =" + defaultGate.getGateId());
        }
        // A container id is required in every case.
        if (inEqId == null) {
            throw BizViolation.create(RoadPropertyKeys.GATE__CTR_REQUIRED, null, null);
        }
        if (inTran != null) {
            tvdtls = inTran.getTranTruckVisit();
        }
        if (tvdtls != null) {
            if (tvdtls.getTvdtlsGate() != null) {
                LOGGER.debug("RoadManagerPea: reading configuration from truck visit gate =" + tvdtls.getTvdtlsGate().getGateId());
            }
            // The configuration comes from the visit's gate when there is a visit, and otherwise
            // from the default gate as non-internal.
            config = tvdtls.getGateConfiguration();
        } else if (defaultGate != null) {
            LOGGER.debug("RoadManagerPea: reading configuration from default gate =" + defaultGate.getGateId());
            config = GateConfigFactory.getGateConfiguration(defaultGate, false, true);
        }
        if (config != null) {
            Gate gate = tvdtls != null ? tvdtls.getTvdtlsGate() : defaultGate;
            // The configuration must have a CheckDelivery stage.
            CachedGateStage validateDelivryStage = config.getStage("CheckDelivery");
            if (validateDelivryStage == null) {
                throw BizViolation.create(RoadPropertyKeys.GATE__NO_STAGE_EXIST_WITH_THIS_ID, null, null, "CheckDelivery", gate.getGateId());
            }
            Container newContainer = Container.findContainer(inEqId);
            if (newContainer == null) {
                LOGGER.warn("RoadManagerPea: Could not find a valid container for container nbr =" + inEqId);
            }
            // The unit is looked up even when no container was found. A missing unit is only
            // logged.
            Unit unit = getUnitFinder().findActiveUnit(ContextHelper.getThreadComplex(), newContainer);
            if (newContainer != null && unit == null) {
                LOGGER.warn("RoadManagerPea: Could not find a valid and active unit for container =" + newContainer);
            }

            TruckTransaction tran = null;
            // An existing transaction is changed in place: container, operator, number and stage
            // id are set to the checked container and the CheckDelivery stage.
            if (inTran != null) {
                tran = inTran;
                tvdtls = inTran.getTranTruckVisit();
                tranSubType = inTran.getTranSubType();
                tran.setTranContainer(newContainer);
                tran.setTranCtrOperator(newContainer != null ? newContainer.getEquipmentOperator() : null);
                tran.setTranCtrNbr(inEqId);
                tran.setTranStageId(validateDelivryStage.getId());
            } else {
                // Without a transaction, an unsaved transaction and visit are built in memory. The
                // sub type follows the unit category: IMPORT gives DI, EXPORT gives DE, STORAGE
                // gives DM, and anything else gives null.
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
                Set<TruckTransaction> trans = new LinkedHashSet<TruckTransaction>();
                trans.add(tran);
                tvdtls = new TruckVisitDetails();
                tvdtls.setTvdtlsTruckTrans(trans);
            }
            String tranSubTypeId = tranSubType != null ? tranSubType.getKey() : null;
            // Without a sub type configuration at the stage, no tasks run and the check finds
            // nothing wrong.
            CachedGateStageTranTypeConfiguration tranTypeConfiguration = config.getSubTypeStage(tranSubTypeId, validateDelivryStage.getId());
            if (tranTypeConfiguration == null) {
                LOGGER.warn("Could not find Validate Delivery Tran Type configuration for tran sub type=" + tranSubTypeId + " and stage id =" + validateDelivryStage.getId());
            }
            TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gate, validateDelivryStage.getId(), tvdtls, tran);
            LOGGER.warn("Could not build TransactionAndVisitHolder for gate =" + gate.getGateId() + " stage =" + validateDelivryStage.getId() + "  truck visit = " + tvdtls + " and transaction =" + tran);
            if (tranTypeConfiguration != null) { //Start processing WFL tasks
                WFTransactionManager wfmanager = WFTransactionManager.getWFManager(gate, validateDelivryStage.getId(), tranSubType, inClientType, inExtensionData);
                LOGGER.debug("Calling WFTransactionManager.executeTasks with tasks = " + tranTypeConfiguration.getAllTasks(GateTaskTimingEnum.ON_SUBMIT) + " dao = " + dao + " and stage = " + validateDelivryStage);
                // The ON_SUBMIT tasks of the CheckDelivery stage run against the holder.
                wfmanager.executeTasks(tranTypeConfiguration.getAllTasks(GateTaskTimingEnum.ON_SUBMIT), dao, validateDelivryStage);
            }
        }
    }

	private void submitCheckDelivery(TruckTransaction inTran, String inEqId, GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData) throws BizViolation {
		MessageCollector threadMessageCollector = ContextHelper.getThreadMessageCollector();

		if (inTran != null) {
			// LogSupport at entering
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Entered submitCheckDelivery for transaction number: " + inTran.getTranNbr());
			}
		}

		if (inEqId == null) {
			throw BizViolation.create(RoadPropertyKeys.GATE__CTR_REQUIRED, null, null);
		}

		// Submit mode needs a transaction. Non-delivery transactions return without doing
		// anything.
		if (inTran == null) {
			throw BizViolation.create(RoadPropertyKeys.GATE__TRUCK_TRANSACTION_REQUIRED, null, null);
		}

		Gate gate = (inTran.getTranTruckVisit() != null) ? inTran.getTranTruckVisit().getTvdtlsGate() : null;
		if (!inTran.isDelivery()) {
			return;
		}

		if (gate != null && inTran.getTranTruckVisit() != null) {
			// Create carrier visit truck transaction for given container ID.

			FieldChanges tranChanges = new FieldChanges();
			// set values from objects.
			tranChanges.setFieldChange(RoadField.TRAN_GKEY, inTran.getTranGkey());
			// The transaction is sent to the CheckDelivery stage with the given container number,
			// through the transaction-level submit.
			tranChanges.setFieldChange(RoadField.TRAN_TRUCK_VISIT, inTran.getTranTruckVisit().getCvdGkey());
			tranChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, inTran.getTranSubType());
			tranChanges.setFieldChange(RoadField.TRAN_STAGE_ID, "CheckDelivery");
			tranChanges.setFieldChange(RoadField.TRAN_CTR_NBR, inEqId);

			PrintRequestList tranPrintRequests = new PrintRequestList();

			try {
				submitTransaction(inTran, tranChanges, null, gate, inClientType, tranPrintRequests, inExtensionData);
				printAllDocuments(tranPrintRequests);
			} catch (BizViolation bv) {
				// Violations are registered on the thread collector and not thrown.
				threadMessageCollector.registerExceptions(bv);
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Exiting from submitCheckDelivery = " + RoadBizUtil.getMessageCollector());
			}
		}
	}

	@Override
	public void scheduleWorkInstruction(Long inTranGkey, String inWiAction, String inTruckPosition, long inDelayInSeconds) throws BizViolation {
		Facility facility = ContextHelper.getThreadFacility();
		// Example: transaction gkey 42 gives the job name ActivateWorkInstructionJob_42.
		String fullJobName = "ActivateWorkInstructionJob_" + inTranGkey;
		QuartzJobDetail qj = new QuartzJobDetail(fullJobName, com.talbero.road.business.model.ActivateWorkInstructionJob.class);

		// The job gets the facility, transaction, action and truck position as parameters.
		qj.setJobParm("facilityKey", facility.getFcyGkey());
		qj.setJobParm("tranGkey", inTranGkey);
		qj.setJobParm("wiAction", inWiAction);
		qj.setJobParm("truckPosition", inTruckPosition);

		// converting the delay to milliseconds
		long delayInMillis = inDelayInSeconds * 1000;
		// The delay in seconds is turned into milliseconds, so 45 becomes 45000, and the job fires
		// once after that delay.
		qj.setTrigger(TriggerHelper.makeTriggerWithInitialDelay(delayInMillis));
		qj.fire();
	}

	@Override
	public void updateWorkInstruction(Long inTranGkey, String inWiAction, String inTruckPosition) throws BizViolation {
		// Passes false for the chassis-owned flag.
		updateWorkInstruction(inTranGkey, inWiAction, inTruckPosition, false);
	}

	public void updateWorkInstruction(Long inTranGkey, String inWiAction, String inTruckPosition, boolean inChsIsOwned) throws BizViolation {
		TruckTransaction tran = TruckTransaction.findTruckTransactionByGkey(inTranGkey);

		// The update request goes through the transaction's handler, with the gate's default yard.
		// The operational position id is updated after that.
		Message msg = XpsMsgFactory.workInstructionUpdateRequest(inTranGkey, inWiAction, inTruckPosition, null, inChsIsOwned);
		XpsAdaptor.getEcHandler(tran).workInstructionUpdate(msg, tran.getGate().getDefaultYard());
		GateTaskHelper.updateOperationalPosId(tran, inTruckPosition);
	}

	@Override
	public void activateWorkInstructionWithDelay(TruckTransaction inTransaction, String inTruckPosition, GateExchangeAreaDelay inDelay) throws BizViolation {
		Long tranGkey = inTransaction.getTranGkey();
		// A null or zero delay activates at once, while a positive delay schedules the activation
		// job.
		if (inDelay == null || inDelay.getGatexchdlyDelay() == null || inDelay.getGatexchdlyDelay() == 0) {
			updateWorkInstruction(tranGkey, "activate", inTruckPosition, inTransaction.isOwnerChassis());
		} else {
			long delay = inDelay.getGatexchdlyDelay().longValue(); // in seconds
			scheduleWorkInstruction(tranGkey, "activate", inTruckPosition, delay);
		}
	}

	@Override
	public void executeTruckVisitTimingCheck() {
		try {
			final String groovyClass = "TruckVisitTimingCheckGroovyImpl";
			String groovy = ArgoGroovyUtils.getGroovyScript(groovyClass);
			if (groovy != null) {
				// The timing check script gets the string "NONE" as its only argument. A violation
				// becomes a message.
				CustomGroovyInvoker.invokeCustomGroovy(groovy, new Class[]{String.class}, new Object[]{"NONE"}, groovyClass, "execute");
			} else {
				LOGGER.info("Could not find groovy " + groovyClass);
			}
		} catch (BizViolation bv) {
			RoadBizUtil.getMessageCollector().appendMessage(bv);
		}
	}

	@Override
	public void stageDonePostCommit() {
		try {
			// A postCommit hook on the StageDoneInterceptor script, with no arguments.
			String groovyScript = ArgoGroovyUtils.getGroovyScript("StageDoneInterceptor");
			if (groovyScript != null) {
				CustomGroovyInvoker.invokeCustomGroovy(groovyScript, new Class[]{}, new Object[]{}, "StageDoneInterceptor", "postCommit");
			}
		} catch (BizViolation bv) {
			RoadBizUtil.getMessageCollector().appendMessage(bv);
		}
	}

	@Override
	public TruckTransactionStage loadFirstTruckTransactionStageInTrouble(Long inTranGkey, Long inTranNbr) {
		TranStatusEnum[] activeTranStatus = new TranStatusEnum[]{TranStatusEnum.OK, TranStatusEnum.TROUBLE};
		// Given only a transaction number, the newest OK or TROUBLE transaction with that number
		// is used. With no match, null is returned.
		if(inTranGkey == null && inTranNbr != null) {
			DomainQuery dqTran = QueryUtils.createDomainQuery(TruckTransaction.class.getSimpleName())
					.addDqPredicate(PredicateFactory.eq(RoadField.TRAN_NBR, inTranNbr))
					.addDqPredicate(PredicateFactory.in(RoadField.TRAN_STATUS, activeTranStatus))
					.addDqOrdering(Ordering.desc(RoadField.TRAN_GKEY));
			List<TruckTransaction> tranList = (List<TruckTransaction>) _hibernateApi.findEntitiesByDomainQuery(dqTran);
			//results are ordered by descending tran_gkey so that the last occurring tran with given order number will be picked
			if (tranList.isEmpty()) {
				return null;
			}
			TruckTransaction lastTran = tranList.get(0);
			inTranGkey = lastTran.getTranGkey();
		}
		// Returns the earliest TROUBLE stage row, by stage order, or null.
		DomainQuery dq = QueryUtils.createDomainQuery(TruckTransactionStage.class.getSimpleName())
				.addDqPredicate(PredicateFactory.eq(RoadField.STAGE_TRANSACTION, inTranGkey))
				.addDqPredicate(PredicateFactory.eq(RoadField.TTSTAGE_STATUS, TranStageStatusEnum.TROUBLE)).addDqOrdering(Ordering.asc(RoadField.TTSTAGE_ORDER));
		List<TruckTransactionStage> tranStageList = (List<TruckTransactionStage>) _hibernateApi.findEntitiesByDomainQuery(dq);
		if (tranStageList != null && !tranStageList.isEmpty()) {
			return tranStageList.get(0);
		}
		return null;
	}

	@Override
	public List<MetafieldUserMessage> loadTranStageTroubleMessages(Long inTranGkey, String inStageId) {
		List<MetafieldUserMessage> messages = new ArrayList<MetafieldUserMessage>();

		if (inTranGkey != null && inStageId != null) {
			// Messages are rebuilt from the documents stored at the given stage, each with nine
			// parameters.
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().get(TruckTransaction.class, inTranGkey);
			Set<Document> docs = tran.getTranDocuments();

			if (docs != null) {
				for (Document doc : docs) {
					if (doc.getDocStageId().equals(inStageId)) {
						Set<DocumentMessage> docMessages = doc.getDocMessages();
						if (docMessages != null) {
							for (DocumentMessage msg : docMessages) {
								String params[];
								params = new String[9];
								params[0] = msg.getDocmsgParam1();
								params[1] = msg.getDocmsgParam2();
								params[2] = msg.getDocmsgParam3();
								params[3] = msg.getDocmsgParam4();
								params[4] = msg.getDocmsgParam5();
								params[5] = msg.getDocmsgParam6();
								params[6] = msg.getDocmsgParam7();
								params[7] = msg.getDocmsgParam8();
								params[8] = msg.getDocmsgParam9();
								MetafieldUserMessageImp mfMsg = new MetafieldUserMessageImp(PropertyKeyFactory.valueOf(msg.getDocmsgMsgId()), null, params);
								messages.add(mfMsg);
							}
						}
					}
				}
			}
		}
		return messages;
	}

	@Override
	public void executeOpenGateArmTask(TruckVisitDetails inTvdtls, String inStageId, Boolean inSendToTrouble) throws BizViolation {
		// Null inputs and the TROUBLE stage do nothing.
		if (inTvdtls == null || inStageId == null || "TROUBLE".equals(inStageId)) {
			return;
		}
		final String taskId = "OpenGateArm";
		CachedGateConfiguration config = inTvdtls.getGateConfiguration();
		CachedGateStageVisitConfiguration stageVisitConfig = config.getStageTruckVisitConfig(inStageId);
		// The gate arm adaptor runs only when the stage's visit configuration includes OpenGateArm
		// at ON_SUBMIT.
		Boolean taskIncludedAtStage = stageVisitConfig.containsTask(taskId, GateTaskTimingEnum.ON_SUBMIT);
		if (taskIncludedAtStage) {
			GosAdaptor openGateArm = (GosAdaptor) Roastery.getBean("openGateArm");
			TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(inTvdtls.getTvdtlsGate(), inStageId, inTvdtls, null);
			// The send-to-trouble flag is carried on the holder to the adaptor.
			tvTran.setSendToTrouble(inSendToTrouble);
			openGateArm.execute(tvTran);
		}
	}

	@Override
	public void executeNotifyLaneSelection(Console inConsole, GateLane inLane) throws BizViolation {
		if (inLane == null) {
			return;
		}
		// The visit occupying the lane supplies the gate and stage for the lane selection notice.
		TruckVisitDetails tvdtls = TruckVisitDetails.resolveFromCv(inLane.getLaneCarrierVisit());
		TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls.getTvdtlsGate(), tvdtls.getTvdtlsNextStageId(), tvdtls, null);
		dao.setGateConsole(inConsole);
		dao.setLane(inLane);

		GosAdaptor notifyLaneSelection = (GosAdaptor) Roastery.getBean("notifyLaneSelection");
		notifyLaneSelection.execute(dao);
	}

	@Override
	public Map<Long, String> executeAssignScannedContainerNbrsToAppointments(TruckVisitDetails inTvdtls, List inApptNbrs, ScanSet inScanSet) throws BizViolation {
		Map<Long, String> appointmentScanMap = new HashMap<Long, String>();
		TransactionAndVisitHolder dao = new TransactionAndVisitHolder(inTvdtls.getTvdtlsGate(), inTvdtls.getTvdtlsNextStageId(), inTvdtls, null);
		dao.setApptNbrs(inApptNbrs);
		dao.setScanSetKey(inScanSet != null ? inScanSet.getScanSetId() : null);
		// Random matching of unmatched containers is turned off. The map returned is keyed by
		// appointment gkey.
		dao.put("matchRandomlyForUnmatchedCtrs", "FALSE");

		BaseGateTaskAdaptor assignScannedContainerNbrsToAppointments = (BaseGateTaskAdaptor) Roastery.getBean("assignScannedContainerNbrsToAppointments");
		assignScannedContainerNbrsToAppointments.execute(dao);
		appointmentScanMap = dao.getAppointmentScanMap();

		return appointmentScanMap;
	}

	/**
	 * Fills a field when it has no change or a change with a null new value. A non-null value that
	 * is already there stays. Example: a notes change of "x" stays "x".
	 */
	private void setFieldChangeIfNull(FieldChanges inChanges, MetafieldId inFieldId, Object inValue) {
		FieldChange change = inChanges.getFieldChange(inFieldId);
		if (change == null || change.getNewValue() == null) {
			inChanges.setFieldChange(inFieldId, inValue);
		}
	}

	/**
	 * Null when the changes are null or hold no entry for the field.
	 */
	private Object getFieldChangeValue(FieldChanges inChanges, MetafieldId inFieldId) {
		Object value = null;
		if (inChanges != null && inChanges.hasFieldChange(inFieldId)) {
			value = inChanges.getFieldChange(inFieldId).getNewValue();
		}
		return value;
	}

	private LaneManager getLaneManager() {
		return (LaneManager) Roastery.getBean("laneManager");
	}

	protected UnitManager getUnitManager() {
		return (UnitManager) Roastery.getBean("unitManager");
	}

	protected EventManager getEventManager() {
		return (EventManager) Roastery.getBean("eventManager");
	}

	/**
	 * Sends a unit advice for the holder's transaction to the gate's default yard. Violations are
	 * chained, one framework failure key is replaced by a fixed message key, and other failures
	 * are chained as they are.
	 */
	private void adviseUnit(TransactionAndVisitHolder inDao) {
		try {
			IEcHandler ec = XpsAdaptor.getEcHandler(inDao.getTran());
			Yard yrd = inDao.getGate().getDefaultYard();
			Message adviseUnitMsg = XpsMsgFactory.adviseUnitRequest(inDao);
			ec.adviseUnit(adviseUnitMsg, yrd);
		} catch (BizViolation bve) {
			RoadBizUtil.appendExceptionChain(bve);
		} catch (BizFailure bfe) {
			// Good enough messages for XPS failures
			if (FrameworkPropertyKeys.FAILURE__NAVIS.equals(bfe.getMessageKey())) {
				RoadBizUtil.appendMessage(MessageLevel.SEVERE, ArgoPropertyKeys.XPS_TPC_ERROR, null);
			} else {
				RoadBizUtil.appendExceptionChain(bfe);
			}
		}
	}

	private RectifyParms prepareRectifyParms() {
		/*
		 * Prepare RectifyParms for rectifying UFV transit state. UFV transit
		 * state will be S20_INBOUND and UFV position will be a truck position; EVENT recorded
		 * will be UNIT_BRING_TO_COMMUNITY
		 */
		CarrierVisit cv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		// An empty slot and orientation on the generic truck visit.
		final LocPosition pos = LocPosition.createTruckPosition(cv, "", "");
		RectifyParms parms = new RectifyParms();
		parms.setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
		parms.setIbCv(cv); // bring into truck visit
		parms.setPosition(pos);
		parms.setEventToRecord(EventEnum.UNIT_BRING_TO_COMMUNITY);
		return parms;
	}

	/**
	 * Purge payload units or rectify UFV
	 *
	 * @param inUnitManager
	 * @param inTruckTransaction
	 * @param inTranUnit
	 * @param inParms
	 *
	 * @throws BizViolation
	 */
	private void payloadUnitsToPurgeOrRectify(UnitManager inUnitManager, TruckTransaction inTruckTransaction, Unit inTranUnit, RectifyParms inParms) throws BizViolation {
		// Payload units created by this transaction are purged, and the others are rectified with
		// inParms.
		Collection<Unit> payloadUnits = null;
		if (inTranUnit.getUnitHasPayloadEquipment()) {
			payloadUnits = inTranUnit.getPayloadUnits();
		}

		if (payloadUnits != null && !payloadUnits.isEmpty()) {
			Iterator<Unit> payloadUnitsItr = payloadUnits.iterator();
			while (payloadUnitsItr.hasNext()) {
				Unit payloadUnit = payloadUnitsItr.next();
				if (inTruckTransaction.wasUnitCreatedInTransaction(payloadUnit)) {
					inUnitManager.purgeUnit(payloadUnit);
				} else {
					inUnitManager.rectifyUfv(payloadUnit.getActiveUfvNowActiveInAnyUnit(), inParms);
				}
			}
		}

		// And finally the chassis
		// Try to get the chassis from the transaction; else, look it up.
		// getTranActiveChassis() will return the equipment on the transaction (so if it was swapped out and not back again,
		// we'll start with that).
		Unit chsUnit = getTranActiveChassis(inTruckTransaction, inTranUnit);
		// Without a chassis on the transaction or carriage, an advised chassis for the unit's
		// equipment and category is looked up.
		if (chsUnit == null && inTranUnit.getUnitEquipment() != null) {
			chsUnit = getUnitFinder().findAdvisedUnitByLandModes(ContextHelper.getThreadComplex(), inTranUnit.getUnitEquipment(), inTruckTransaction.getTranUnitCategory());
		}

		// No purging of chassis which are not created by road
		// If there's a chassis associated and road created the unit( internally chassis is UFV as well so should not gets there for NON road equipment)
		// then purge it.
		if (chsUnit != null && (inTruckTransaction.wasUnitCreatedInTransaction(chsUnit) && chsUnit.isChassis())) {
			// Only a chassis created by this transaction is purged.
			inUnitManager.purgeUnit(chsUnit);
		}
	}

	/**
	 * Verify if the unit be purged or not.
	 * Purge is not allowed in case of break bulk cargo lots (CVCY Unit revisit)
	 *
	 * @param inUnit
	 * @param inTransactionCargoLots
	 *
	 * @return verify result
	 */
	private boolean verifyUnitPurge(Unit inUnit, @Nullable List<TruckTransactionCargoLot> inTransactionCargoLots) {
		// Returns false only when, for a break bulk unit, a lot's goods unit holds a quantity
		// different from the transaction lot and the unit is not RETIRED. The first lot that
		// differs decides, and its goods quantity is first changed by minus the lot quantity.
		// Example: lot 5 and goods 8 update the goods by -5 and return false.
		if (inUnit.isBreakBulk() && (inTransactionCargoLots != null && !(inTransactionCargoLots.isEmpty()))) {
			for (TruckTransactionCargoLot tranLot : inTransactionCargoLots) {
				CargoLot lot = tranLot.getTrancargolotCargoLot();
				if (lot != null) {
					GoodsBase lotGoods = lot.getLotGoods();
					if (lotGoods != null) {
						Unit gdsUnit = lotGoods.getGdsUnit();
						if (gdsUnit != null) {
							// this is a CV of single tran
							if (!tranLot.getTrancargolotQuantity().equals(gdsUnit.getUnitCargoQuantity())) {
								gdsUnit.updateUnitCargoQuantity(-tranLot.getTrancargolotQuantity());
								if (UnitVisitStateEnum.RETIRED.equals(inUnit.getUnitVisitState())) {
									return true;
								} else {
									return false;
								}
							}
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * List of transaction cargo lots in sorted order
	 *
	 * @param inTruckTransaction
	 *
	 * @return a list of sorted transaction cargo lots
	 */
	private List<TruckTransactionCargoLot> getTransactionCargoLots(TruckTransaction inTruckTransaction) {
		// Transaction lots in the order returned by getSortedTranLots.
		return RoadManagerUtil.getSortedTranLots(inTruckTransaction.getTranGkey());
	}

	protected UnitFinder getUnitFinder() {
		return (UnitFinder) Roastery.getBean("unitFinder");
	}
}
