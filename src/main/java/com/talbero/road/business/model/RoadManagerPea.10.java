package com.talbero.road.business.model;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.argo.business.model.Lane;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.persistence.PersistenceTemplateSessionProhibited;
import com.talbero.argo.util.ArgoGroovyUtils;
import com.talbero.argo.util.CustomGroovyInvoker;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.ReeferRecord;
import com.talbero.inventory.business.units.ReeferRqmnts;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.thirdparty.gos.GosPrintAdaptor;
import com.talbero.road.business.adaptor.thirdparty.gos.ResetPedestal;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.api.RoadFinder;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.apihandler.GateApiXmlUtil;
import com.talbero.road.business.apihandler.ProcessTruckHandler;
import com.talbero.road.business.apihandler.StageDoneHandler;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.lanes.LaneScanUtil;
import com.talbero.road.business.reference.Console;
import com.talbero.road.business.util.RoadManagerUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.business.workflow.WFTransactionManager;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.GateConfigurationTemplateConstants;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jetbrains.annotations.Nullable;

public class RoadManagerPea extends BaseSessionPea implements RoadManager, GateConfigurationConstants, GateConfigurationTemplateConstants, GateApiConstants, IRoadGroovyConsts {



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
        // The filter stays 1 unless a gate is given and its stage allows transaction edits, in
        // which case it is 2. It only reaches the identifier search below, not the lookups by
        // transaction number or gkey.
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

        // The lookup order is: transaction number first, then transaction gkey, then truck, driver
        // and pedestal identifiers. The first non-null key wins, and the rest are ignored.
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

        // Pre-stage tasks run only when a visit is found. Otherwise null is returned and nothing
        // is submitted.
        if (tvdtls != null) {
            Gate gate;
            // A trouble stage accepts only a visit that already has trouble or incomplete work.
            // The tasks then run against the visit's own gate, not inGate, so inGate may differ
            // here.
            if (CachedGateStage.isTrouble(inStageId)) {
                if (!tvdtls.hasTroubleOrIncomplete()) {
                    throw BizViolation.create(RoadPropertyKeys.GATE__ERROR_INVALID_FOR_TROUBLE,
                                              null);
                }
                gate = tvdtls.getTvdtlsGate();
            } else {
                gate = inGate;
            }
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

        TruckTransaction tran = null;
        List<UserMessage> tranMsgs = new ArrayList<UserMessage>();
        // The list is registered before it is filled, so the map sees every message added below.
        // With a null gkey, messages are collected but never put in the map.
        if (inTranGkey != null) {
            inAllMessages.put(inTranGkey, tranMsgs);
        }
        // Every message in the collector must be a MetafieldUserMessage, or the cast fails.
        for (Object msg : inTransactionMessageCollector.getMessages()) {
            tranMsgs.add((MetafieldUserMessage) msg);
        }

        // Only severe messages send the transaction to trouble. Otherwise null is returned and the
        // messages are still recorded.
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

        // These are one-element arrays because the anonymous callback cannot assign to outer
        // locals. They carry the built element and scan set key out of its transaction.
        final Element[] eProcessTruck = {null};

        final Long[] laneScanSetKey = {null};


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

                // Values scanned at the lane take precedence. The visit only fills in fields the
                // scan left null.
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

                // A license number is required to build the process-truck request, whether it
                // comes from the scan or the visit.
                if (truckLicenseNbr == null) {
                    throw BizViolation.create(RoadPropertyKeys.GATE__NO_TRUCK_IN_LANE, null, lane.getLaneId());
                }



                // The lane is marked as processing in the same transaction that builds the
                // request. A violation above leaves its status unchanged.
                lane.setLaneTruckStatus(LaneTruckStatusEnum.PROCESSING);



                laneScanSetKey[0] = LaneScanUtil.determineScanSetKey(lane);

                eProcessTruck[0] = GateApiXmlUtil.
                        createProcessTruckElement(lane, stageId, truckLicenseNbr,
                                                  tagId, batNbr, gosTvKey, laneScanSetKey[0], inSendToTrouble);

            }
        };
        MessageCollector mcTv = new PersistenceTemplateSessionProhibited(inUserContext).invoke(tvCb);

        String failureAction = null;

        // The else branch reads eProcessTruck[0], which is set only when the first transaction
        // completes without error.
        if (mcTv.hasError()) {
            for (UserMessage msg : mcTv.getMessages()) {
                inMessages.add(msg);
            }
        } else {

            Element eProcessTruckResponse = new Element(eProcessTruck[0].getName() + "-response");
            List<Element> additionalResponses = new ArrayList<Element>();
            List<UserMessage> messages = new ArrayList<UserMessage>();
            TruckActionsHolder actions = new TruckActionsHolder();
            MessageCollector mcProcessTruck = MessageCollectorFactory.createMessageCollector();

            ProcessTruckHandler handler = (ProcessTruckHandler) Roastery.getBean("processTruckHandler");


            handler.execute(inUserContext,
                            mcProcessTruck,
                            eProcessTruck[0],
                            eProcessTruckResponse,
                            additionalResponses,
                            messages,
                            actions,
                            GateClientTypeEnum.LANEFIX,
                            null);

            // The scan set is deleted only after the handler succeeds. On failure it stays in
            // place and the handler's errors are returned.
            if (mcProcessTruck.hasError()) {
                inMessages.addAll(mcProcessTruck.getMessages());

            } else {


                CarinaPersistenceCallback laneCb = new CarinaPersistenceCallback() {



                    protected void doInTransaction() {


                        ScanSet.delete(laneScanSetKey[0]);
                    }
                };
                MessageCollector mcLane = new PersistenceTemplateSessionProhibited(inUserContext).invoke(laneCb);

                for (UserMessage msg : mcLane.getMessages()) {
                    inMessages.add(msg);
                }

                // Handler messages from a successful run are downgraded to warnings so they are
                // not reported as failures.
                for (UserMessage msg : messages) {
                    msg.setSeverity(MessageLevel.WARNING);
                    inMessages.add(msg);
                }
            }
        }

        // This is always null. The outcome is reported only through inMessages.
        return failureAction;
    }

    @Override
    public Element pullTruckForward(final Serializable inLaneGkey) throws BizViolation {


        GateLane lane = (GateLane) HibernateApi.getInstance().load(GateLane.class, inLaneGkey);

        TruckVisitDetails tv =
                TruckVisitDetails.resolveFromCv(lane.getLaneCarrierVisit());

        // A lane with no resolvable visit cannot be pulled forward. checkActive then rejects a
        // visit that is no longer active before the lane status changes.
        if (tv == null) {
            throw BizViolation.create(RoadPropertyKeys.GATE__NO_TRUCK_IN_LANE, null, lane.getLaneId());
        }

        tv.checkActive();


        lane.setLaneTruckStatus(LaneTruckStatusEnum.PROCESSING);

        StageDoneHandler handler = (StageDoneHandler) Roastery.getBean("stageDoneHandler");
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
        // Only MetafieldUserMessage instances are kept. They are added to the thread's collector
        // as warnings, and other message types are dropped.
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
        // The order matters: the truck is removed first, so the status recomputed next reflects an
        // empty lane, and the scans are cleared last.
        Lane lane = Lane.hydrate(inLaneGkey);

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

    private static final Logger LOGGER = Logger.getLogger(RoadManagerPea.class.getName());

    @Override
    public void autoCloseTruckVisits(final Long inThresholdValueMilliSecs) {

        // First pass: visits past the given threshold are closed.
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


        // Second pass: every active visit is checked against its stage time limit. A BizFailure on
        // one visit is logged, and the loop continues with the rest.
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
        // A TruckVisitsAutoClose script, when present, fully replaces the built-in threshold
        // logic. Its BizViolation is rethrown as an unchecked BizFailure.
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

        // The source is chosen in this order: a document gkey first, then a transaction gkey, then
        // an active visit gkey.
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

        // With no visit found, nothing is printed and no error is raised.
        if (tv == null) {
            return;
        }

        final Console console = Console.loadByPrimaryKey(inConsoleGkey);

        TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tv.getTvdtlsGate(),
                                                                         tv.getTvdtlsNextStageId(),
                                                                         tv, tran);
        tvTran.setGateConsole(console);

        // This prints the single document if one was given, else all documents of the transaction,
        // else all documents of the visit.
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

        // Only receival and DI transactions carry reefer details. Anything else returns without
        // changes.
        if (!inTran.isReceival() && !inTran.getTranSubType().equals(TranSubTypeEnum.DI)) {
            return;
        }

        Unit unit = inTran.getTranUnit();
        if (unit == null) {
            return;
        }

        // ensureGoods is used so the requirements below always have goods to attach to.
        GoodsBase goods = unit.ensureGoods();

        ReeferRqmnts reeferRqmnts = goods.getGdsReeferRqmnts();
        if (reeferRqmnts == null) {
            reeferRqmnts = new ReeferRqmnts();
            goods.setGdsReeferRqmnts(reeferRqmnts);
        }
        // The requirements are overwritten on every call, so a null value on the transaction
        // clears an earlier value.
        reeferRqmnts.setRfreqCO2Pct(inTran.getTranCo2Required());
        reeferRqmnts.setRfreqO2Pct(inTran.getTranO2Required());
        reeferRqmnts.setRfreqHumidityPct(inTran.getTranHumidityRequired());
        reeferRqmnts.setRfreqTempRequiredC(inTran.getTranTempRequired());
        reeferRqmnts.setRfreqVentRequired(inTran.getTranVentRequired());
        reeferRqmnts.setRfreqVentUnit(inTran.getTranVentUnit());

        Commodity commodity = inTran.getTranCommodity();
        // Temperature limits come only from the commodity. Without one, any existing limits stay
        // as they are.
        if (commodity != null) {
            reeferRqmnts.setRfreqTempLimitMaxC(commodity.getCmdyTempMax());
            reeferRqmnts.setRfreqTempLimitMinC(commodity.getCmdyTempMin());
        }

        EquipType eqType = null;
        if (unit.getUnitPrimaryUe() != null && unit.getUnitPrimaryUe().getUeEquipment() != null && unit.getUnitPrimaryUe().getUeEquipment().getEqEquipType() != null) {
            eqType = unit.getUnitPrimaryUe().getUeEquipment().getEqEquipType();
        }
        // Power is required if the equipment type is temperature controlled and the transaction is
        // a reefer, or if the order item asks for a temperature. These flags are only ever set to
        // true here, never cleared.
        if ((eqType != null && eqType.isTemperatureControlled() && RoadManagerUtil.isReefer(inTran))
                || (inTran.getTranEqoItem() != null && inTran.getTranEqoItem().getEqoiTempRequired() != null)) {
            unit.updateRequiresPower(Boolean.TRUE);
            unit.updateWantPowered(Boolean.TRUE);
        }

        // A reefer record is created only if at least one of these readings is present. CO2 or O2
        // alone is copied into a record but does not cause one to be created.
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
                // An observed vent setting takes precedence over the required vent. Both use the
                // transaction's vent unit.
                rfrec.setVentSettingAndUnit(inTran.getTranVentSetting(), inTran.getTranVentUnit());
            } else if (inTran.getTranVentRequired() != null) {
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

            // The record is saved only when it was created above.
            HibernateApi.getInstance().saveOrUpdate(rfrec);
        }
    }

}
