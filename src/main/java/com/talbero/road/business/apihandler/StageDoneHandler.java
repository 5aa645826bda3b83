package com.talbero.road.business.apihandler;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.argo.persistence.PersistenceTemplateSessionProhibited;
import com.talbero.argo.util.XmlContentFilter;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStageStatusEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckVisitStatusGroupEnum;
import com.talbero.road.business.model.ScanSet;
import com.talbero.road.business.model.TruckAction;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionStage;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TvTranPersistenceCallback;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.business.workflow.WFTransactionManager;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageTranTypeConfiguration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * The Class StageDoneHandler.
 * <p/>
 * <gate-api-request>
 * <stage-done gate-id="gate_1" stage-id="gate_exit" lane-id="exitlane1" content="all|verified" />
 * </gate-api-request>
 */
public class StageDoneHandler extends BaseGateApiHandler implements GateApiConstants {

  /** The bean id within the Spring context defining this object */
  public static final String BEAN_ID = "stageDoneHandler";

  /**
   * Executes the request for the specified Gate and Stage.
   *
   * @param inUserContext user context
   * @param inOutMessageCollector a message collector.
   * @param inEStageDone JDom element for the <stage-done> element in the
   * Gate API request.
   * @param inOutEResponse JDom element used to represent this element in the
   * Gate API response.
   * @param inOutAdditionalResponses list of JDOM Elements used to represent
   * any additional responses that need to be pushed to other fast lanes or
   * push any of the other API messages (like loop events etc.).
   * @param inWslogGkey gkey from web service log entry
   * @throws com.talbero.framework.util.BizViolation if a business violation occurs.
   */
  @Override
  public void executeInternal(UserContext inUserContext, MessageCollector inOutMessageCollector, final Element inEStageDone,
                              Element inOutEResponse, List<Element> inOutAdditionalResponses, Long inWslogGkey) throws BizViolation {

    // Messages collected here are not returned anywhere; only inOutMessageCollector carries them
    // back. The client type is fixed to AUTOGATE.
    List<UserMessage> allMessages = new ArrayList<UserMessage>();
    execute(inUserContext, inOutMessageCollector, inEStageDone, inOutEResponse, inOutAdditionalResponses, allMessages, GateClientTypeEnum.AUTOGATE, inWslogGkey);
  }

  /**
   * Executes the request for the specified Gate and Stage.
   *
   * @param inUserContext user context
   * @param inOutMessageCollector a message collector.
   * @param inEStageDone JDom element for the <stage-done> element in the
   * Gate API request.
   * @param inOutEResponse JDom element used to represent this element in the
   * Gate API response.
   * @param inOutAdditionalResponses list of JDOM Elements used to represent
   * any additional responses that need to be pushed to other fast lanes or
   * push any of the other API messages (like loop events etc.).
   * @param inOutAllMessages messages reported to caller
   * @param inClientType Type of client making the request (e.g. web, autogate,
   * robogate, fast lane).
   * @param inWslogGkey gkey from web service log entry
   * @throws com.talbero.framework.util.BizViolation if a business violation occurs.
   */
  public void execute(UserContext inUserContext, MessageCollector inOutMessageCollector, final Element inEStageDone,
                      Element inOutEResponse, List<Element> inOutAdditionalResponses, List<UserMessage> inOutAllMessages,
                      GateClientTypeEnum inClientType, Long inWslogGkey) throws BizViolation {
    // Attributes are read from, and written to, the request's own namespace.
    Namespace ns = inEStageDone.getNamespace();
    final List<Long> tvGkeys = new ArrayList<Long>();
    // Extension data passed to and set by custom workflows.
    final List<Serializable> extensionData = new ArrayList<Serializable>();

    // If the visit resolution workflow returned any actions, these will be set into a TruckActionsHolder object.
    final TruckActionsHolder actions = new TruckActionsHolder();

    // Content filter to determine which transaction status will be displayed to the driver at the end
    // of this stage.
    final XmlContentFilter responseFilter = GateApiXmlUtil.getContentFilter(XmlUtil.getAttributeStringValue(inEStageDone, "content", ns));

    // Defaults when an attribute is absent: xps and retry are true, while no-content,
    // send-to-trouble and override-errors are false.
    final boolean noContent = XmlUtil.getAttributeBooleanValue(inEStageDone, "no-content", false, ns);
    final boolean xps = XmlUtil.getAttributeBooleanValue(inEStageDone, "xps", true, ns);
    final boolean retry = XmlUtil.getAttributeBooleanValue(inEStageDone, "retry", true, ns);
    final boolean sendToTrouble = XmlUtil.getAttributeBooleanValue(inEStageDone, "send-to-trouble", false, ns);
    final boolean overrideErrors = XmlUtil.getAttributeBooleanValue(inEStageDone, "override-errors", false, ns);
    // Single-element arrays let the anonymous callbacks below set values that execute reads later,
    // since captured locals must be final.
    final Long[] lastTvDocumentBatchNbr = {null};

    final List<Element> eTransactionsToSubmit = new ArrayList<Element>();
    final TruckGatePosition[] trkGatePos = {null};

    final PrintRequestList printRequests = new PrintRequestList();
    TvTranPersistenceCallback tvCb =
        new TvTranPersistenceCallback((Long) null, overrideErrors) {
          protected void doInTransactionWithBizViolation() throws BizViolation {
            // Only visits in the IN_PROGRESS group are matched. With no match the callback ends
            // and tvGkeys stays empty.
            TruckVisitDetails tvdtls = GateApiXmlUtil.findTruckVisit(inEStageDone, TruckVisitStatusGroupEnum.IN_PROGRESS, true);
            if (tvdtls == null) {
              return;
            }
            setTvdtls(tvdtls);
            // The batch number is captured before any submission and later passed as the base
            // batch number when the response is built.
            lastTvDocumentBatchNbr[0] = tvdtls.getLatestDocumentBatchNbr();
            // Populating the truckvisit keys for which checkforComplete hook should be called.
            tvGkeys.add(tvdtls.getCvdGkey());

            // Find the truck visit and determine what to do.  Determine whether the truck is arriving a lane or not.

            String defaultGateId = null;
            if (tvdtls.getTvdtlsGate() != null) {
              defaultGateId = tvdtls.getTvdtlsGate().getGateId();
            }
            // The visit's gate is passed as the default gate id for the position taken from the
            // request.
            _trkGatePos = TruckGatePosition.extractFromXml(inEStageDone, defaultGateId);

            // When the request resolves trouble at a stage the visit has already passed, the
            // pre-stage tasks are skipped and the prerequisites count as met.
            boolean checkPrerequisites = (!isResolvingTroubleAtPastStage(tvdtls, _trkGatePos));
            boolean prerequisitesOk;
            if (checkPrerequisites) {
              TransactionAndVisitHolder wfCtx = ((RoadManager) Roastery.getBean("roadManager"))
                  .submitVisitTasks(this._tvdtls, _trkGatePos.getGate(), _trkGatePos.getStageId(), _trkGatePos.getExchangeAreaId(),
                                    null, null, false, GateClientTypeEnum.AUTOGATE, GateTaskTimingEnum.PRE_STAGE, extensionData);
              prerequisitesOk = wfCtx.isOk();
              // Actions from the pre-stage workflow are kept in actions so they can be returned in
              // the response.
              TruckActionsHolder.setActionsFromWorkflowContext(actions, wfCtx);
            } else {
              prerequisitesOk = true;
            }

            if (prerequisitesOk) {
              // Mark the visit as in trouble if any active transaction has trouble.
              for (TruckTransaction tran : tvdtls.getActiveTransactions()) {
                // Every troubled active transaction marks the visit TROUBLE, and the visit keeps
                // the worst truck action among them.
                if (tran.hasTrouble()) {
                  tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.TROUBLE);
                  tvdtls.setTruckActionIfWorse(tran.getTranTruckAction());
                }
              }
              String lastGateId = null;
              for (TruckTransaction tran : tvdtls.getActiveTransactions()) {
                // Only if the transaction is moving to the next stage should we submit it.
                if (tran.isActive() && _trkGatePos.getStageId().equals(tran.getTranNextStageId())) {
                  // Does the transaction require submission at this stage?  Submit if required.

                  // The gate of the transaction may differ from the truck visit gate.
                  String tranGateId = tran.getGate() != null ? tran.getGate().getGateId() : null;

                  // The first non-null transaction gate becomes the reference. A transaction on
                  // another gate ends the callback early, but requests already queued for earlier
                  // transactions stay in eTransactionsToSubmit and are still submitted.
                  if (lastGateId == null) {
                    lastGateId = tranGateId;
                  } else if (tranGateId != null && !lastGateId.equals(tranGateId)) {
                    // The transactions of this visit belong to different gates; the visit may not
                    // progress through more than one gate.
                    return;
                  }

                  CachedGateStageTranTypeConfiguration subTypeStageConfig =
                      _trkGatePos.getGateConfiguration().getSubTypeStage(tran.getTranSubType(), _trkGatePos.getStageId());

                  // Only transaction subtypes configured to auto-submit at this stage get a
                  // submit-transaction request. A missing subtype stage configuration means no
                  // submission.
                  if (subTypeStageConfig != null && subTypeStageConfig.isAutoSubmit()) {
                    Element eSubmitTransaction = new Element("submit-transaction");
                    Element eGateId = new Element("gate-id");
                    Element eStageId = new Element("stage-id");
                    Element eLaneId = new Element("lane-id");
                    Element eTruckVisit = new Element("truck-visit");
                    Element eTransaction = new Element("truck-transaction");

                    // The stage-done flags are copied onto each submit request so every
                    // transaction is processed with the same settings.
                    XmlUtil.setOptionalAttribute(eSubmitTransaction, "no-content", noContent, ns);
                    XmlUtil.setOptionalAttribute(eSubmitTransaction, "xps", xps, ns);
                    XmlUtil.setOptionalAttribute(eSubmitTransaction, "retry", retry, ns);
                    XmlUtil.setOptionalAttribute(eSubmitTransaction, "send-to-trouble", sendToTrouble, ns);

                    eGateId.setText(_trkGatePos.getGateId());
                    eStageId.setText(_trkGatePos.getStageId());
                    if (_trkGatePos.hasLane()) {
                      eLaneId.setText(_trkGatePos.getLaneId());
                    }

                    XmlUtil.setAttribute(eTruckVisit, "tv-key", tvdtls.getCvdGkey(), ns);
                    XmlUtil.setAttribute(eTransaction, "tran-key", tran.getTranGkey(), ns);

                    eSubmitTransaction.addContent(eGateId);
                    eSubmitTransaction.addContent(eStageId);
                    // The lane-id element is added even when the position has no lane, in which
                    // case it is empty.
                    eSubmitTransaction.addContent(eLaneId);
                    eSubmitTransaction.addContent(eTruckVisit);
                    eSubmitTransaction.addContent(eTransaction);

                    // override-errors is set on the truck-transaction element, not on
                    // submit-transaction.
                    XmlUtil.setAttribute(eTransaction, "override-errors", overrideErrors, ns);

                    eTransactionsToSubmit.add(eSubmitTransaction);
                  }
                }
              }
            }
          }
        };
    MessageCollector mcVisit = new PersistenceTemplateSessionProhibited(inUserContext).invoke(tvCb);
    if (mcVisit.hasError()) {
      // Only the first SEVERE message is rethrown, as a BizFailure; any others are dropped. The
      // cast assumes that message is a MetafieldUserMessage.
      MetafieldUserMessage msg = (MetafieldUserMessage) mcVisit.getMessages(MessageLevel.SEVERE).get(0);
      throw new BizFailure(msg.getMessageKey(), null, msg.getParms());
    }

    trkGatePos[0] = tvCb.getTruckGatePosition();

    // Submit transactions
    for (Element eSubmitTransaction : eTransactionsToSubmit) {
      // Each submission gets its own collector and response element, and both are discarded. Its
      // results reach the caller only through the visit state that the later transactions reload.
      MessageCollector mc = MessageCollectorFactory.createMessageCollector();
      Element eSubmitTransactionResponse = new Element("submit-transaction-response");
      SubmitTransactionHandler submitTransactionHandler = new SubmitTransactionHandler();
      // Unlike the other steps, which hard-code AUTOGATE, the submissions use the caller's client
      // type.
      submitTransactionHandler.execute(inUserContext, mc, eSubmitTransaction, eSubmitTransactionResponse, new ArrayList<Element>(),
                                       inClientType, null, inWslogGkey);
    }

    // Adjust the truck visit's failure action if the retry or send-to-trouble flags are set for this truck visit.
    TvTranPersistenceCallback failureActionCb =
        new TvTranPersistenceCallback(tvCb.getTvdtlsGkey()) {
          @Override
          protected void doInTransactionWithBizViolation() throws BizViolation {
            // Runs in a fresh transaction after the submissions, on the visit found by the first
            // callback.
            _tvdtls.adjustFailureActionForRetryOrTroubleDesk(retry, sendToTrouble, trkGatePos[0].getStage().openBarrierOnTrouble());
          }
        };
    MessageCollector mcFailureAction = new PersistenceTemplateSessionProhibited(inUserContext).invoke(failureActionCb);
    if (mcFailureAction.hasError()) {
      MetafieldUserMessage msg = (MetafieldUserMessage) mcFailureAction.getMessages(MessageLevel.SEVERE).get(0);
      throw new BizFailure(msg.getMessageKey(), null, msg.getParms());
    }

    // If no in-progress visit was found, stage done, the trouble hook and the response are all
    // skipped, and inOutEResponse is left untouched.
    if (tvGkeys.isEmpty()) {
      return;
    }
    
    // The first callback adds at most one gkey, so this is the only visit handled.
    final Long tvGkey = tvGkeys.get(0);
    
    //Visit Messages returned by the visit resolution workflow.
    final List<UserMessage> visitMessages = new ArrayList<UserMessage>();
    // A BizViolation is registered in the bound collector instead of propagating, so stage-done
    // errors come back in stageMc and the response is still built.
    MessageCollector stageMc = new PersistenceTemplateSessionProhibited(inUserContext).invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        try {
          doInTransactionWithBizViolation();
        } catch (BizViolation bve) {
          TransactionParms.getBoundParms().getMessageCollector().registerExceptions(bve);
        }
      }

      protected void doInTransactionWithBizViolation() throws BizViolation {
        MessageCollector okMsgCollector = TransactionParms.getBoundParms().getMessageCollector();

        TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
        try {
          MessageCollector visitMsgCollector = MessageCollectorFactory.createMessageCollector();
          // The bound collector is swapped so that stage-done messages gather apart and can be
          // copied into visitMessages. The finally block restores it even when submitStageDone
          // throws.
          TransactionParms.getBoundParms().setMessageCollector(visitMsgCollector);
          
          // Submit stage done if all transactions are completed or canceled, or if the visit
          // may proceed to the next stage despite a transaction in trouble.
          CachedGateConfiguration gateConfig = tvdtls.getGateConfiguration();
          RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");

          // Stage done is submitted when no transaction is in trouble or incomplete, or when one
          // is in trouble and the gate configuration lets the visit proceed anyway. Otherwise the
          // visit stays at this stage.
          if (!tvdtls.hasTroubleOrIncompleteTransaction()
              || tvdtls.hasTroubleTransaction() && roadMgr.canTruckVisitProceedToNextStageIfTrouble(tvdtls, gateConfig)) {
            //Submit Stage Done, forcefully if a transaction is in trouble, with/without over riding errors and sending the forth coming document requests to printer.
            boolean forceStageIfTrouble = tvdtls.hasTroubleTransaction() && roadMgr.canTruckVisitProceedToNextStageIfTrouble(tvdtls,
                                                                                                                             gateConfig);
            tvdtls.setOverrideErrors(overrideErrors);
            final TransactionAndVisitHolder tvTran = roadMgr.submitStageDone(tvdtls, trkGatePos[0].getGate(),
                                                                             trkGatePos[0].getStage().getId(),
                                                                             null, forceStageIfTrouble, GateClientTypeEnum.AUTOGATE,
                                                                             printRequests, false, sendToTrouble, extensionData);
            visitMessages.addAll(visitMsgCollector.getMessages());
            // A SEVERE stage-done message puts the visit into TROUBLE, which makes
            // submitVisitTroubleIfRequired below run the ON_TROUBLE workflow.
            if (visitMsgCollector.containsMessageLevel(MessageLevel.SEVERE)) {
              tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.TROUBLE);
            }
            
            // If the visit resolution workflow returned any actions, these will be returned back to the caller.
            TransactionParms.getBoundParms().setMessageCollector(okMsgCollector);
            // Actions from the stage-done workflow are added to those from the pre-stage workflow
            // for the response.
            TruckActionsHolder.setActionsFromWorkflowContext(actions, tvTran);
          }

          //Hook call to raise exception or hold/arm gate.
          submitVisitTroubleIfRequired(trkGatePos[0], tvdtls, visitMessages, null, GateClientTypeEnum.AUTOGATE,
                                       printRequests, extensionData);

          // Printing comes after the trouble hook so that documents queued by the trouble workflow
          // are printed as well.
          roadMgr.printAllDocuments(printRequests);
        } finally {
          //Restoring the message collector back to the original one.
          TransactionParms.getBoundParms().setMessageCollector(okMsgCollector);
        }
      }
    });
    
    // Build the response in its own transaction.
    TvTranPersistenceCallback responseCb =
        new TvTranPersistenceCallback(tvGkey) {
          // The response is built in its own transaction on the reloaded visit, so it reflects
          // what stage done committed.
          protected void doInTransactionWithBizViolation() throws BizViolation {
            constructResponse(inOutEResponse, trkGatePos[0], _tvdtls, lastTvDocumentBatchNbr[0], retry, sendToTrouble,
                              visitMessages, actions, responseFilter, noContent, inOutAdditionalResponses, printRequests);
          }
        };
    MessageCollector mcResponse = new PersistenceTemplateSessionProhibited(inUserContext).invoke(responseCb);

    // Only messages from stage done and the response reach the caller. Non-error messages from the
    // first two callbacks are not passed on.
    ArgoUtils.appendMessagesToCollector(inOutMessageCollector, stageMc.getMessages());
    ArgoUtils.appendMessagesToCollector(inOutMessageCollector, mcResponse.getMessages());
    inOutAllMessages.addAll(stageMc.getMessages());
    inOutAllMessages.addAll(mcResponse.getMessages());
  }

  /**
   * Returns true only when the requested stage lies behind the visit and every transaction allowed
   * to proceed despite trouble there no longer has stage status TROUBLE. There must be at least
   * one such transaction. Returns false for a null visit, stage id or visit gate. Example: a visit
   * at later stage B, a request for stage A, and one transaction whose trouble at A allowed it to
   * proceed and whose A stage is no longer TROUBLE gives true.
   */
  private static boolean isResolvingTroubleAtPastStage(TruckVisitDetails inTvdtls, TruckGatePosition inTrkGatePos) {
    String stageId = inTrkGatePos.getStageId();
    Boolean troubleResolvedForAllTranAtStage = true;
    Boolean stageHadTroubls = false;
    if (inTvdtls == null || stageId == null) {
      return false;
    }
    if (inTvdtls.getTvdtlsGate() == null) {
      return false;
    }
    Boolean stageDoneAtPastStage = false;
    CachedGateConfiguration gateConfig =
        GateConfigFactory.getGateConfiguration(inTvdtls.getTvdtlsGate(), false, false);
    // The stage counts as past when the request names a different gate than the visit's, or when
    // isStageAfter(visit next stage, requested stage) holds.
    if (!inTvdtls.getTvdtlsGate().equals(inTrkGatePos.getGate())) {
      stageDoneAtPastStage = true;
    } else if (gateConfig != null && gateConfig.isStageAfter(inTvdtls.getTvdtlsNextStageId(), stageId)) {
      stageDoneAtPastStage = true;
    }
    if (stageDoneAtPastStage) {
      for (TruckTransaction tran : inTvdtls.getActiveTransactions()) {
        if (tran != null && tran.hasTroubleAtStage(stageId) && tran.canProceedToNextStageIfTrouble(stageId)) {
          stageHadTroubls = true;
        }
      }
      if (stageHadTroubls) {
        for (TruckTransaction tran : inTvdtls.getActiveTransactions()) {
          if (tran != null && tran.hasTroubleAtStage(stageId) && tran.canProceedToNextStageIfTrouble(stageId)) {
            TruckTransactionStage stage = TruckTransactionStage.findStageById(stageId, tran);
            if (stage != null && TranStageStatusEnum.TROUBLE.equals(stage.getTtstageStatus())) {
              troubleResolvedForAllTranAtStage = false;
            }
          }
        }
      }
    }
    // With no qualifying troubled transaction, stageHadTroubls stays false and the result is false
    // even if the stage is past.
    return stageHadTroubls && troubleResolvedForAllTranAtStage;
  }


  /**
   * Does nothing unless the visit status is TROUBLE. Print requests produced by the ON_TROUBLE
   * workflow are appended to inPrintRequestList.
   */
  public static void submitVisitTroubleIfRequired(TruckGatePosition inTrkGatePos, TruckVisitDetails inTvdtls,
                                                  List<UserMessage> inErrorMessages, Long inScanGkey,
                                                  GateClientTypeEnum inClientType, PrintRequestList inPrintRequestList,
                                                  final List<? extends java.io.Serializable> inExtensionData) {
    if (TruckVisitStatusEnum.TROUBLE.equals(inTvdtls.getTvdtlsStatus())) {
      WFTransactionManager wf = WFTransactionManager.getWFManager(inTrkGatePos.getGate(), inTrkGatePos.getStageId(), GateTaskTimingEnum.ON_TROUBLE,
                                                                  inClientType, inExtensionData);
      // The scan set id is passed only when inScanGkey resolves to a scan set.
      ScanSet scan = ScanSet.get(inScanGkey);
      TransactionAndVisitHolder dao = wf.submitVisitTrouble(inTvdtls, inTrkGatePos.getGate(), inTrkGatePos.getStageId(),
                                                            scan != null ? scan.getScanSetId() : null, true, inErrorMessages);
      if (dao.getPrintRequests() != null) {
        inPrintRequestList.getPrintRequestEntries().addAll(dao.getPrintRequests().getEntries());
      }
    }
  }

  public void constructResponse(Element inOutEResponse, TruckGatePosition inTrkGatePos, TruckVisitDetails inTvdtls,
                                Long inBaseDocBatchNbr, boolean inAllowRetry, boolean inSendToTrouble, List<UserMessage> inVisitMessages,
                                TruckActionsHolder inTruckActions, XmlContentFilter inFilter, boolean inNoContent,
                                List<Element> inOutAdditionalResponses, PrintRequestList inPrintRequestList) throws BizViolation {

    // With a null visit the response is left unchanged.
    if (inTvdtls != null) {
      CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(inTrkGatePos.getGate(), inTvdtls.isInternal(), true);

      // The failure action is adjusted again here with the same flags, so the response uses it
      // whatever stage done changed.
      inTvdtls.adjustFailureActionForRetryOrTroubleDesk(inAllowRetry, inSendToTrouble, inTrkGatePos.getStage().openBarrierOnTrouble());
      CachedGateConfiguration gateConfig = inTvdtls.getGateConfiguration();
      RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
      // The gate arm task runs only when a transaction is in trouble and the visit may not proceed
      // past it.
      if (gateConfig != null && inTvdtls.hasTroubleTransaction() && (!(roadMgr.canTruckVisitProceedToNextStageIfTrouble(inTvdtls,
                                                                                                                        gateConfig)))) {
        roadMgr.executeOpenGateArmTask(inTvdtls, inTrkGatePos.getStageId(), inSendToTrouble);
      }

      //Add messages collected during the transaction to the visit messages.
      List<MetafieldUserMessage> collectedMessages = RoadBizUtil.getMessageCollector().getMessages();
      for (MetafieldUserMessage collectedMsg : collectedMessages) {
        // Collected messages are merged without adding duplicates already in the visit messages.
        if (!inVisitMessages.contains(collectedMsg)) {
          inVisitMessages.add(collectedMsg);
        }
      }

      //Update visit status to trouble if visit contains message of level error.
      for (UserMessage msg : inVisitMessages) {
        // Any SEVERE message, from either source, leaves the visit in TROUBLE for the response.
        if (MessageLevel.SEVERE.equals(msg.getSeverity())) {
          inTvdtls.setTvdtlsStatus(TruckVisitStatusEnum.TROUBLE);
        }
      }

      // Lane truck status is maintained only when the request named a lane.
      if (inTrkGatePos.hasLane()) {
        if (inTvdtls.getTvdtlsTruckAction() == null) {
          if (!inTvdtls.hasStatus(TruckVisitStatusEnum.COMPLETE) && inTvdtls.getTvdtlsGate().equals(inTrkGatePos.getGate())
              && (inTvdtls.getTvdtlsNextStageId() == null || (!config.isStageAfter(inTvdtls.getTvdtlsNextStageId(),
                                                                                    inTrkGatePos.getStageId())))) {
            // The truck visit is in process and the next stage is after the current stage, it is ready to arrive.
            inTrkGatePos.getLane().setLaneTruckStatus(LaneTruckStatusEnum.KIOSK);
          } else {
            // Our truck is either complete or progressing to the next one, so clear the truck.
            getLaneManager().maintainLaneTruckStatus(inTrkGatePos.getLane(), true, null);
          }
        } else {
          // An action indicated.  Maintain the lane truck status.
          getLaneManager().maintainLaneTruckStatus(inTrkGatePos.getLane(), true, inTvdtls.getTvdtlsTruckAction());
        }
        // With no loop detector, no event will report the truck leaving, so a truck sent forward
        // is cleared from the lane at once.
        if (TruckAction.truckGoesForward(inTvdtls.getTvdtlsTruckAction())) {
          // If the truck action is continue or proceed, clear the lane if we don't have a loop detector to tell us when the truck left
          if (!inTrkGatePos.getLane().hasLoopDetector()) {
            getLaneManager().clearTruckInLane(inTrkGatePos.getLane(), inTvdtls);
          }
        }
      }

      // Adds all error messages, transaction and visit elements to the response.  If there were failure messages,
      // then this will also add truck-messages elements to indicate to the gate what actions should be taken,
      // if any.
      GateApiXmlUtil.addVisitAndTransactionElements(inOutEResponse, inTrkGatePos.getStageId(), inTvdtls, inBaseDocBatchNbr,
                                                    inVisitMessages, inTruckActions, inFilter, inNoContent, inPrintRequestList);

      // The action attribute is written only when the visit has a truck action id.
      XmlUtil.setOptionalAttribute(inOutEResponse, "action", inTvdtls.getTruckActionId(), inOutEResponse.getNamespace());

      GateApiXmlUtil.notifyWaitIfRequired(inOutAdditionalResponses, inTvdtls, inTrkGatePos.getStage(), inTrkGatePos.getLane());
    }
  }

  /**
   * True because execute runs each step in its own persistence callback.
   */
  @Override
  public boolean isSelfManagedTransactionHandler() {
    return true;
  }
}
