/*
 * Handles a gate API request that submits one truck transaction. It finds the truck visit from the
 * request XML unless a visit gkey is given, submits the transaction through a persistence
 * callback, and then updates the truck visit and writes the response. Each step runs in its own
 * PersistenceTemplateSessionProhibited, and single-element arrays carry the gate position, stage,
 * visit gkey and failure action between callbacks, so lookup, submit and visit update must run in
 * that order. When submission reports non-fatal errors, a trouble transaction is created from the
 * same field changes, and requested documents are printed afterwards. The transaction is submitted
 * by appointment number, by a matching appointment, or by the transaction fields in the XML.
 */
package com.talbero.road.business.apihandler;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.persistence.PersistenceTemplateSessionProhibited;
import com.talbero.argo.util.XmlContentFilter;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.ITransactionType;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.atoms.TruckActionEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckVisitStatusGroupEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TransactionPlacard;
import com.talbero.road.business.model.TruckAction;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.model.TvTranPersistenceCallback;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.portal.PrintRequestEntry;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.portal.configuration.CachedGateStageVisitConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

/**
 * SubmitTransactionHandler is used to handle submit transactions.
 *
 */
public class SubmitTransactionHandler extends BaseGateApiHandler {

  /**
   * submitTransaction dto:tran
   * <p/>
   * {@inheritDoc}
   *
   * @param inUserContext
   * @param inMessageCollector
   * @param inESubmitTransaction
   * @param inOutEResponse
   * @param inOutAdditionalResponses
   * @param inWslogGkey
   * @throws BizViolation
   * @see com.talbero.road.business.apihandler.BaseGateApiHandler#executeInternal(UserContext,
   * com.talbero.framework.util.message.MessageCollector, org.jdom.Element, org.jdom.Element, java.util.List, java.lang.Long)
   */
  @Override
  public void executeInternal(UserContext inUserContext,
                              MessageCollector inMessageCollector,
                              Element inESubmitTransaction,
                              Element inOutEResponse,
                              List<Element> inOutAdditionalResponses,
                              Long inWslogGkey)
      throws BizViolation {

    // Entry point from the API base class: runs as an AUTOGATE client with no known visit details
    // and passes the web-service log gkey through.
    execute(inUserContext,
            inMessageCollector,
            inESubmitTransaction,
            inOutEResponse,
            inOutAdditionalResponses,
            GateClientTypeEnum.AUTOGATE,
            null,
            inWslogGkey);
  }

  /**
   * Submits the transaction as an AUTOGATE client, looking up the truck visit from the xml.
   *
   * @param inUserContext
   * @param inMessageCollector
   * @param inESubmitTransaction
   * @param inOutEResponse
   * @param inOutAdditionalResponses
   * @param inClientType
   * @param inTvdtls
   * @param inWslogGkey
   * @throws BizViolation
   */
  public void execute(UserContext inUserContext,
                      MessageCollector inMessageCollector,
                      Element inESubmitTransaction,
                      Element inOutEResponse,
                      List<Element> inOutAdditionalResponses,
                      GateClientTypeEnum inClientType,
                      TruckVisitDetails inTvdtls,
                      Long inWslogGkey)
      throws BizViolation {
    // Delegates to the full overload with AUTOGATE and no visit gkey, so the visit is looked up
    // from the XML. The request is not flagged as part of a multi-transaction request, it is
    // flagged as the single or first transaction so pre-stage visit tasks may run, and there is no
    // caller print list.
    execute(inUserContext, inMessageCollector, inESubmitTransaction, inOutEResponse, inOutAdditionalResponses, GateClientTypeEnum.AUTOGATE, null, false, true, null, inWslogGkey);
  }

  /**
   * Submits the transaction in the xml, or a trouble transaction if it has errors, and updates the truck visit.
   *
   * @param inUserContext             UserContext
   * @param inMessageCollector        MessageCollector to populate with user facing messages
   * @param inESubmitTransaction      Root XML Element for submitting the Transaction
   * @param inOutEResponse            XML Element to append responses to for individual transactions
   * @param inOutAdditionalResponses  List of XML Elements to append responses to for visits and other independent transactions
   * @param inClientType              The Client Type
   * @param inTvGkey                  GKEY of the TV, if already found
   * @param inIsSubMultiTransaction   Boolean indicating whether the element being sent to this method represents multiple transactions
   * @param inIsSingleOrFirstTransaction Boolean indicating whether xml represents a single transaction, or the first of several. This param
   *                                     is used to submit non-tran tasks only once.
   * @param inPrintRequestList        Collects the print request entries of this transaction, if not null.
   * @param inWslogGkey               Long representing the active gate sequence in the wslog, if it is known by the caller.
   * @throws BizViolation
   */
  public void execute(UserContext inUserContext,
                      MessageCollector inMessageCollector,
                      Element inESubmitTransaction,
                      Element inOutEResponse,
                      List<Element> inOutAdditionalResponses,
                      GateClientTypeEnum inClientType,
                      Long inTvGkey,
                      Boolean inIsSubMultiTransaction,
                      Boolean inIsSingleOrFirstTransaction,
                      PrintRequestList inPrintRequestList,
                      Long inWslogGkey)
      throws BizViolation {
    Namespace ns = inESubmitTransaction.getNamespace();
    // Single-element arrays let the anonymous callbacks write back the stage and gate position
    // they read from the XML, because captured locals must be effectively final; the submit and
    // update callbacks read what an earlier callback stored here.
    final CachedGateStage[] stage = new CachedGateStage[1];
    final TruckGatePosition[] trkGatePos = new TruckGatePosition[1];

    // Hold the truck visit gkey as we search for it & submit transactions.
    final Long[] tvGkey = new Long[]{inTvGkey};
    // Pass the request xml into the callbacks so that they can access it as needed.
    List<Element> extensionData = new ArrayList<Element>();
    // The request root is the only extension data entry, handed to the workflow and submit calls
    // so they can read any part of the request.
    extensionData.add(inESubmitTransaction);
    // Truck actions encountered while processing prerequisites and submitting transactions.
    TruckActionsHolder actions = new TruckActionsHolder();
    // If no truck visit gkey is passed in, look for the truck visit in the xml
    if (inTvGkey == null) {
      // The lookup runs in its own persistence template before anything is submitted; its messages
      // are forwarded to the caller only when no visit was found, so a successful lookup adds no
      // messages.
      TvTranPersistenceCallback findTvCallback = getFindTvCallback(inESubmitTransaction, trkGatePos, stage);
      PersistenceTemplate pt = new PersistenceTemplateSessionProhibited(inUserContext);
      MessageCollector mc = pt.invoke(findTvCallback);
      // The gkey stays null when the lookup found no visit, which skips every later step including
      // the response update.
      tvGkey[0] = findTvCallback.getTvdtlsGkey();
      if (tvGkey[0] == null) {
        MessageCollectorUtils.appendMessages(inMessageCollector, mc);
      }
    }

    if (tvGkey[0] != null) {
      Map<Long, List<UserMessage>> allTranMessages = new LinkedHashMap<Long, List<UserMessage>>(); // must contain per-transaction messages in same order as submitted!
      // Receives the gkey of the saved transaction or trouble transaction;
      // submitTransactionOrTrouble adds at most one gkey per call and none when the callback was
      // fatal.
      Set<Long> transactionsSubmitted = new HashSet<>();
      // Store the visit failure action in a String; it is used only if errors occur.
      String[] visitFailureAction = new String[1];
      // visitFailureAction is filled by the submit callback with the visit's truck action id once
      // the visit details are updated, and read by the trouble callback if submission fails.
      TvTranPersistenceCallback submitTransactionCb = getSubmitTransactionCallback(inESubmitTransaction, trkGatePos, stage, tvGkey[0], visitFailureAction, actions, inClientType, extensionData, inIsSingleOrFirstTransaction);
      // stage[0] is written only by the lookup callback, so a caller that passes a visit gkey
      // reaches here with a null stage and no API stage id is passed on.
      if (stage.length > 0) {
        CachedGateStage apiGateStage = stage[0];
        if (apiGateStage != null) {
          // Pass the API stage id to the callback as a non-tran field change
          submitTransactionCb.getNonTranChanges().setFieldChange(RoadBizMetafield.GATE_API_STAGE_ID, apiGateStage.getId());
        }
      }
      // 1. execute tran, or create a trouble transaction if it has errors
      Boolean transactionHadErrors = submitTransactionOrTrouble(inUserContext, inMessageCollector, allTranMessages, submitTransactionCb, transactionsSubmitted, null, visitFailureAction, extensionData);
      // 2. accumulate prn from local callback into a local prn, and also accumulate to the
      //    prn passed by the caller, if any, so that all transactions' print entries make it to the response.
      // 3. Execute the TV update.
      PrintRequestList printRequestList = new PrintRequestList();
      // The local list collects the callback's print entries for the response built by the update
      // callback; the same entries are appended to the caller's list, so a multi-transaction
      // caller gathers the entries of all its transactions.
      printRequestList.getPrintRequestEntries().addAll(submitTransactionCb.getPrintRequestList().getEntries());
      if (inPrintRequestList != null) {
        inPrintRequestList.getPrintRequestEntries().addAll(printRequestList.getEntries());
      }
      // The visit update runs only when a transaction gkey was recorded; after a fatal error the
      // set is empty, so neither the visit nor the response is updated here.
      Iterator<Long> itr = transactionsSubmitted.iterator();
      if (itr.hasNext()) {
        // The update uses this gkey to load the transaction that is written into the response.
        Long tranGkey = itr.next();
        TvTranPersistenceCallback tvUpdateCb = getUpdateTvCallback(inUserContext, stage[0], inESubmitTransaction, inOutEResponse, trkGatePos, tvGkey[0], tranGkey, actions, inIsSubMultiTransaction, transactionHadErrors, printRequestList);
        new PersistenceTemplateSessionProhibited(inUserContext).invoke(tvUpdateCb);
      }
    }
  }

  /**
   * Builds the lookup callback. It is constructed with a null visit gkey, so _tvdtls starts empty
   * and the visit is searched in the XML. The gate position and its stage go into the caller's
   * arrays for the later steps. Visits are searched in the IN_PROGRESS status group, widened to
   * ACTIVE_COMPLETE where the stage allows editing transactions, so a completed visit can still be
   * found there.
   */
  private static TvTranPersistenceCallback getFindTvCallback(final Element inESubmitTransaction, final TruckGatePosition[] inTrkGatePos, final CachedGateStage[] inStage) {
    TvTranPersistenceCallback tvCb = new TvTranPersistenceCallback((Long)null) {

      @Override
      protected void doInTransactionWithBizViolation() {
        // The gate id is null because no visit is known yet, so the position is read from the
        // request alone.
        inTrkGatePos[0] = TruckGatePosition.extractFromXml(inESubmitTransaction, null);
        // Truck visit details must exist before calling submit methods.
        TruckVisitStatusGroupEnum tvsgrp = TruckVisitStatusGroupEnum.IN_PROGRESS;
        // Without a gate position in the XML the stage stays null and the default IN_PROGRESS
        // group is used.
        if (inTrkGatePos[0] != null) {
          inStage[0] = inTrkGatePos[0].getStage();
          if (inStage[0].isTransactionEditAllowed()) {
            // At stages where editing transactions is allowed, look for active or complete truck visits.
            tvsgrp = TruckVisitStatusGroupEnum.ACTIVE_COMPLETE;
          }
        }
        if (_tvdtls == null) {
          setTvdtls(GateApiXmlUtil.findTruckVisit(inESubmitTransaction, tvsgrp, Boolean.TRUE));
        }
      }
    };
    return tvCb;
  }

  /**
   * Builds the callback that submits the single truck-transaction element for the visit with
   * inTvGkey. In order it reads the gate position, may run pre-stage visit tasks, updates the
   * visit details from the XML, then submits by appointment or by transaction fields and leaves
   * the result in _tran. When the pre-stage tasks fail it only marks the callback fatal, so that
   * if errors were collected, submitTransactionOrTrouble forwards them instead of building a
   * trouble transaction.
   */
  private static TvTranPersistenceCallback getSubmitTransactionCallback(final Element inESubmitTransaction,
                                                                        final TruckGatePosition[] inTrkgatepos,
                                                                        final CachedGateStage[] inStage,
                                                                        final Long inTvGkey,
                                                                        final String[] inVisitFailureAction,
                                                                        final TruckActionsHolder inActions,
                                                                        final GateClientTypeEnum inClientType,
                                                                        final List<? extends Serializable> inExtensionData,
                                                                        final Boolean inIsSingleOrFirstTransaction) {
    final Namespace ns = inESubmitTransaction.getNamespace();
    TvTranPersistenceCallback tranCb = new TvTranPersistenceCallback(inTvGkey) {
      @Override
      protected void doInTransactionWithBizViolation()
          throws BizViolation {
        // Here the gate position is resolved against the visit's own gate id, unlike the lookup
        // step. It is shared back through inTrkgatepos for the execute method and the update
        // callback.
        _trkGatePos = TruckGatePosition.extractFromXml(inESubmitTransaction, _tvdtls.getTvdtlsGate().getGateId());
        inTrkgatepos[0] = _trkGatePos;   //For getting Truck Gate Position & stage info in execute method.
        // The shared holder collects truck actions from both the workflow tasks and the submit
        // call, so the update callback can report them in the response.
        setTruckActionsHolder(inActions);
        // 0.  should have only one tran for this SubmitTransactionHandler
        Element eTran = inESubmitTransaction.getChild("truck-transaction", inESubmitTransaction.getNamespace());
        // Preprocess 
        // 0.1. always run workflow tasks prior to transaction handling. If transaction or truck visit creation
        // did not advance the stage, these task(s) do not need to be run. 
        // 0.2 If the transaction is resolving trouble at a past stage, running the prerequisites again is 
        // not possible and it is unnecessary.
        // 0.3 If transaction is already in the transaction pool & has already crossed its stage, it is illegal to execute its pre-requisites again. 
        //Check for override errors and set to truckVisitDetails
        Boolean overrideErrors = XmlUtil.getAttributeBooleanValue( inESubmitTransaction, "override-errors", false, ns);
        // override-errors defaults to false. It is stored on the visit and later passed as
        // IGNORE_OVERRIDABLE_ERRORS on both submit paths.
        _tvdtls.setOverrideErrors(overrideErrors);
        // The existing transaction is looked up only to decide about prerequisites; it is null for
        // a new transaction or one already in a final state.
        TruckTransaction tran = getTransactionFromElement(_tvdtls, eTran);
        // checkPrerequisites is false when the transaction has trouble at this stage that lets it
        // proceed. hasStageAdvanced holds true when the transaction is null or has not yet passed
        // the stage.
        boolean checkPrerequisites = !isResolvingTroubleAtPastStage(_trkGatePos.getStageId(), tran);
        boolean hasStageAdvanced = !isStageAdvancedAlready(_trkGatePos.getStageId(), tran);
        boolean prerequisitesOk;
        // Run pre-requisite steps if this is the first transaction being submitted; OR if the transaction being submitted has not already advanced the stage.
        if ((checkPrerequisites) && (inIsSingleOrFirstTransaction || hasStageAdvanced)) {
          // Runs the PRE_STAGE visit tasks as AUTOGATE with the request as extension data, then
          // merges the truck actions they produced into the shared holder.
          TransactionAndVisitHolder wfCtx = ((RoadManager)Roastery.getBean("roadManager")).submitVisitTasks(_tvdtls, _trkGatePos.getGate(), _trkGatePos.getStageId(),
              _trkGatePos.getExchangeAreaId(), null, null, false, GateClientTypeEnum.AUTOGATE, GateTaskTimingEnum.PRE_STAGE, inExtensionData);
          // prerequisitesOk follows the workflow result; a failed task list stops the submission
          // below.
          prerequisitesOk = wfCtx.isOk();
          TruckActionsHolder.setActionsFromWorkflowContext(getTruckActionsHolder(), wfCtx);
        } else {
          prerequisitesOk = true;
        }        
        if (prerequisitesOk) { 
          // Update tvdtls
          updateTruckVisitDetails(_tvdtls, inStage[0], inESubmitTransaction, eTran);
          // Read after the visit update, so a later trouble transaction uses the visit's current
          // truck action as the visit failure action.
          inVisitFailureAction[0] = _tvdtls.getTruckActionId();
          // Tran attr appointment-nbr is optional, but if it exists proceed by appointment.  Otherwise use tran fields for processing.
          if (XmlUtil.hasAttribute(eTran, "appointment-nbr", ns)) {
            // An explicit appointment-nbr takes precedence over both the read-appointment search
            // and the transaction fields.
            _tran = submitByAppointment(_trkGatePos, _tvdtls, XmlUtil.getAttributeLongValue(eTran, "appointment-nbr", ns), eTran);
          } else if (isReadAppointmentsConfigured(_tvdtls.getGateConfiguration(), _trkGatePos.getStage())) {
            // Appointment nbr was not specified in the xml, but Read Appointments is configured.  So let's see
            // if there is a matching appointment and if so submit the Transaction by it.
            GateAppointment gappt = findAppointmentForTransaction(inESubmitTransaction, eTran, _tvdtls.getTvdtlsTruckVisitAppointment());
            // Without a matching appointment the transaction falls back to the XML fields, as if
            // reading appointments were not configured.
            if (gappt != null) {
              _tran = submitByAppointment(_trkGatePos, _tvdtls, gappt.getGapptNbr(), eTran);
            } else {
              _tran = submitByTranFields(_trkGatePos, _tvdtls, eTran);
            }
          } else {
            _tran = submitByTranFields(_trkGatePos, _tvdtls, eTran);
          }
        } else { // if prerequisites were not ok
          // No transaction is submitted; the fatal flag makes submitTransactionOrTrouble forward
          // the messages rather than create a trouble transaction.
          setFatalError(true);
        }
      }

      /**
       * Finds an available appointment matching the transaction.
       *
       * @param inESubmitTransactions
       * @return
       */
      private GateAppointment findAppointmentForTransaction(Element inESubmitTransactions, Element inETran, TruckVisitAppointment inTvappt) {
        // Works on the visit appointment's AVAILABLE gate appointments and stops at the first
        // match. The subtype must equal the requested one when known, otherwise the transaction
        // class must match when known. Then an equal equipment id selects the appointment, or else
        // a matching order number without a conflicting line does. Without a visit appointment,
        // the search uses the truck and driver in the request instead.
        GateAppointment gapptSelected = null;
        Set<GateAppointment> appointmentsFromTvappt = null;
        if (inTvappt != null) {
          // A null set means no appointment is selected, and the truck/driver search is not tried
          // in that case.
          appointmentsFromTvappt = inTvappt.getAppointments(GateAppointment.AppointmentStateGroupEnum.AVAILABLE);
          if (appointmentsFromTvappt != null) {

            // Gather data possibly available in Transaction XML, in order to filter the appointments
            ITransactionType tranType = TransactionTypeUtil.getTransactionType(XmlUtil.getAttributeStringValue(inETran, "tran-type", ns));
            TranSubTypeEnum subType = null;
            TransactionClassEnum tranClass = null;
            // A TranSubTypeEnum is used directly, a trucker-friendly type is mapped to its
            // subtype, and any other type only yields a class from its key prefix. The "R"/"DO"
            // test runs before the "D"/"PU" test, so a key like "DOX" gives DROPOFF even though it
            // starts with "D"; a key matching neither leaves both filters off.
            if (tranType != null) {
              if (tranType instanceof TranSubTypeEnum) {
                subType = (TranSubTypeEnum)tranType;
                tranClass = TransactionTypeUtil.getTransactionClass(subType);
              } else if (tranType instanceof TruckerFriendlyTranSubTypeEnum) {
                subType = TransactionTypeUtil.getTranSubTypeEnum((TruckerFriendlyTranSubTypeEnum)tranType);
                tranClass = TransactionTypeUtil.getTransactionClass(subType);
              } else {
                // Derive the transaction class from the key prefix
                if (tranType.getKey().startsWith("R") || tranType.getKey().startsWith("DO")) {
                  tranClass = TransactionClassEnum.DROPOFF;
                } else if (tranType.getKey().startsWith("D") || tranType.getKey().startsWith("PU")) {
                  tranClass = TransactionClassEnum.PICKUP;
                }
              }
            }
            // The equipment id comes from the transaction's eqid, else from its container child,
            // else from its chassis child. The chassis child is consulted only when there is no
            // container element at all.
            String eqId = XmlUtil.getAttributeStringValue(inETran, "eqid", ns);
            if (eqId == null) {
              // check the child elements
              Element eCtr = inETran.getChild("container", ns);
              if (eCtr != null) {
                eqId = XmlUtil.getAttributeStringValue(eCtr, "eqid", ns);
              } else {
                Element eChs = inETran.getChild("chassis", ns);
                if (eChs != null) {
                  eqId = XmlUtil.getAttributeStringValue(eChs, "eqid", ns);
                }
              }
            }
            String orderNbr = XmlUtil.getAttributeStringValue(inETran, "order-nbr", ns);
            String lineId = XmlUtil.getAttributeStringValue(inETran, "line-id", ns);

            Iterator<GateAppointment> itr = appointmentsFromTvappt.iterator();
            // The loop ends at the first selected appointment, so iteration order decides among
            // several matches.
            while (itr.hasNext() && gapptSelected == null) {
              GateAppointment gappt = itr.next();
              TranSubTypeEnum gapptSubType = TransactionTypeUtil.getTranSubTypeEnum(gappt.getGapptTranType());
              EquipmentOrder gapptEqo = EquipmentOrder.resolveEqoFromEqbo(gappt.getGapptOrder());
              // The line comes from the appointment's order when it resolves to an equipment
              // order, else from the appointment's own line operator.
              ScopedBizUnit gapptLine = (gapptEqo != null ? gapptEqo.getEqoLine() : gappt.getGapptLineOperator());
              // Only container and bare-chassis appointments have an equipment number to compare;
              // others can only be chosen by order number.
              String gapptEqNbr = (gappt.isContainer() ? gappt.getGapptCtrId() : (gappt.isBareChassis() ? gappt.getGapptChassisId() : null));
              // Example: order-nbr "B1" against an appointment order "B1" with no line-id matches.
              // With line-id "L1" against appointment line "L2" it is rejected. A missing line on
              // either side never counts as a mismatch.
              boolean orderNbrMatched = orderNbr != null && gapptEqo != null && orderNbr.equals(gapptEqo.getEqboNbr());
              boolean lineMismatch = lineId != null && gapptLine != null && !lineId.equals(gapptLine.getBzuId());

              // A known requested subtype must match exactly; the class check only decides when no
              // subtype was derived, since an equal subtype also gives an equal class.
              if (subType != null && !subType.equals(gapptSubType)) {
                continue;
              } else if (tranClass != null && !tranClass.equals(TransactionTypeUtil.getTransactionClass(gapptSubType))) {
                continue;
              }

              if (eqId != null && eqId.equals(gapptEqNbr)) {
                // We don't want to check other rule factors if there is an eqid match.
                gapptSelected = gappt;
              } else if (orderNbrMatched && !lineMismatch) {
                gapptSelected = gappt;
              }
            }
          }
        } else {
          // No truck visit appointment: search the appointments for the truck/driver in the request.
          gapptSelected = findGateAppointmentForTransaction(inESubmitTransaction);
        }
        return gapptSelected;
      }


      // True only when the stage has a truck-visit configuration that contains the
      // readGateAppointment task at PRE_STAGE timing; a stage without a visit configuration reads
      // as not configured.
      private boolean isReadAppointmentsConfigured(CachedGateConfiguration inConfig, CachedGateStage inStage) {
        CachedGateStageVisitConfiguration stageTv = inConfig.getStageTruckVisitConfig(inStage.getId());
        return (stageTv != null && stageTv.containsTask("readGateAppointment", GateTaskTimingEnum.PRE_STAGE));
      }

      /**
       * Submits the transaction by the given appointment number.
       *
       * @return
       * @throws BizViolation
       */
      private TruckTransaction submitByAppointment(TruckGatePosition inGatePos, TruckVisitDetails inTvdtls, Long inApptNbr, Element inETran) throws BizViolation {
        // Sets into _tranChanges only the attributes present in the XML, since setIfNotNull skips
        // nulls. It then hands the changes, the pin, the optional scan map, the print list and the
        // truck action holder to the road manager.
        final Namespace ns = inETran.getNamespace();

        String pin = XmlUtil.getAttributeStringValue(inETran, "pin", ns);
        // 1. set optional fields
        // TranChanges
        RoadBizUtil.setIfNotNull(_tranChanges, RoadField.TRAN_NOTES, XmlUtil.getAttributeStringValue(inETran, "notes", ns));
        RoadBizUtil.setIfNotNull(_tranChanges, RoadField.TRAN_IS_HAZARD_CHECKED, XmlUtil.getAttributeBooleanValue(inETran, "is-hazard-checked", ns));
        updateFlexFieldValuesToTranFieldChanges(inETran, _tranChanges, ns);
        //Update container details to TranFieldChanges.
        updateContainerValuesToTranFieldChanges(inETran, _tranChanges, ns);
        // Truck position and door direction are optional; the door-direction string is passed
        // through DoorDirectionEnum.getEnum.
        RoadBizUtil.setIfNotNull(_tranChanges, RoadField.TRAN_CTR_TRUCK_POSITION, XmlUtil.getAttributeIntegerValue(inETran, "truck-position", ns));
        RoadBizUtil.setIfNotNull(_tranChanges, RoadField.TRAN_CTR_DOOR_DIRECTION,
                                       DoorDirectionEnum.getEnum(XmlUtil.getAttributeStringValue(inETran, "door-direction", ns)));

        // Find Appointment Details Map using Container information from XML
        Map<Long, String> appointmentScanMap = null;
        // The scan map links this appointment's gkey to the container eqid from the XML. It stays
        // null when the appointment is not found, there is no container element, or the eqid is
        // empty.
        GateAppointment appt = GateAppointment.findGateAppointment(inApptNbr);
        if (appt != null) {
          Element eCtr = inETran.getChild("container", ns);
          if (eCtr != null) {
            String ctrId = XmlUtil.getAttributeStringValue(eCtr, "eqid", ns); // possibly scanned
            if (StringUtils.hasLength(ctrId)) {
              appointmentScanMap = new HashMap<>();
              appointmentScanMap.put(appt.getApptGkey(), ctrId);
            }
          }
          Element eChs = inETran.getChild("chassis", ns);
          if (eChs != null) {
            // The transaction class comes from the appointment's tran type rather than the XML,
            // and no existing transaction is passed to the chassis extraction.
            TransactionClassEnum tranClass = TransactionTypeUtil.getTransactionClass(TransactionTypeUtil.getTranSubTypeEnum(appt.getGapptTranType()));
            GateApiXmlUtil.extractChassis(inETran, tranClass, _tranChanges, inTvdtls, null);
          }
        }

        // Update the override errors field changes to be used while submitting the tran by appointment
        RoadBizUtil.setIfNotNull(_nonTranChanges, RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS, _tvdtls.getOverrideErrors());

        // submitByAppointment
        TruckTransaction tran = ((RoadManager)Roastery.getBean("roadManager")).submitTransactionByAppointment(inGatePos.getGate(),
                                                                                                               inGatePos.getStage(),
                                                                                                               inTvdtls,
                                                                                                               _tranChanges,
                                                                                                               _nonTranChanges,
                                                                                                               inApptNbr,
                                                                                                               appointmentScanMap,
                                                                                                               null,
                                                                                                               null,
                                                                                                               pin,
                                                                                                               getPrintRequestList(),
                                                                                                               getTruckActionsHolder(),
                                                                                                               inClientType,
                                                                                                               inExtensionData);
        return tran;
      }

      /**
       * Submit a transaction that did not already have an appointment.
       *
       * @param inGatePos
       * @param inTvdtls
       * @param inETran
       * @return
       * @throws BizViolation
       */
      private TruckTransaction submitByTranFields(TruckGatePosition inGatePos, TruckVisitDetails inTvdtls, Element inETran) throws BizViolation {
        // Resolves an existing transaction by tran-key or by equipment number, works out the
        // subtype and order, and fills _tranChanges and _nonTranChanges from the XML. It submits
        // through the road manager unless a severe error has been recorded. It returns the
        // submitted transaction, or, when submission is skipped, the existing transaction found or
        // null.
        TruckTransaction tran = null;
        final Namespace ns = inETran.getNamespace();
        // The stage id is set first, so both a new and an existing transaction are submitted at
        // the current stage.
        _tranChanges.setFieldChange(RoadField.TRAN_STAGE_ID, inGatePos.getStage().getId());

        // Use tran-key to look for existing transaction, or use eq-nbr
        Long tranGkey = XmlUtil.getAttributeLongValue(inETran, "tran-key", ns);
        String eqNbr = GateApiXmlUtil.extractEqNbr(inETran);
        if (tranGkey != null) {
          tran = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
          // Unlike getTransactionFromElement, an inactive transaction found by tran-key is
          // returned as is, and nothing is submitted for it.
          if (!tran.isActive()) {
            // Don't process transactions already in a final state.
            return tran;
          }
        } else if (eqNbr != null) {
          // Without a tran-key, the loop keeps the last active transaction whose equipment number
          // matches, because it never breaks.
          for (TruckTransaction activeTran : inTvdtls.getActiveTransactions()) {
            if (eqNbr.equals(activeTran.getEqNbr())) {
              tran = activeTran;
            }
          }
        }
        String tranTypeId = null;
        TranSubTypeEnum existingTranSubType = null;
        // For an existing transaction, its gkey goes into the changes and its own equipment number
        // replaces the extracted one. tran-type is optional because the stored subtype is passed
        // on. A new transaction has no stored subtype, so tran-type is read with the
        // required-attribute accessor.
        if (tran != null) {
          _tranChanges.setFieldChange(RoadField.TRAN_GKEY, tran.getTranGkey());
          eqNbr = tran.getEqNbr();
          tranTypeId = XmlUtil.getAttributeStringValue(inETran, "tran-type", ns);
          existingTranSubType = tran.getTranSubType();
        } else {
          tranTypeId = XmlUtil.getRequiredAttributeStringValue(inETran, "tran-type", ns);
        }
        EquipmentOrder[] eqoHldr = new EquipmentOrder[1];
        TranSubTypeEnum[] subTypeHldr = new TranSubTypeEnum[1];
        
        // Results come back through the single-element holders: the equipment order and the
        // subtype.
        GateApiXmlUtil.getOrderAndSubType(inETran, tranTypeId, existingTranSubType, false, subTypeHldr, eqoHldr);
        EquipmentOrder eqo = eqoHldr[0];
        TranSubTypeEnum subType = subTypeHldr[0];
        
        // When a severe error is already recorded, a reject action is attached before anything is
        // inserted. The action is the truck action of the configured rejectOrderNotFound ON_SUBMIT
        // task for the subtype if there is one; otherwise it is the default failure action for
        // whether the stage opens the barrier on trouble.
        if (RoadBizUtil.hasSevereErrorOccured()) {
          // Assign reject-transaction Truck Action if errors present before insert.
          CachedGateConfiguration config = inTvdtls.getGateConfiguration();
          // Get reject-transaction task for the tran subtype from the cached configuration
          CachedGateTask taskRejectOrderNotFound = config.findTranTypeTask(subType,
                                                                           "rejectOrderNotFound",
                                                                           GateTaskTimingEnum.ON_SUBMIT,
                                                                           0, false);
          Long trkactGkey = taskRejectOrderNotFound != null ? taskRejectOrderNotFound.getTruckActionGkey() : null;
          TruckAction trkact = null;
          if (trkactGkey != null) {
            trkact = TruckAction.load(trkactGkey);
          }
          if (trkact == null) {
            // compute default errror action
            trkact = TruckAction.getDefaultFailureAction(inTrkgatepos[0].getStage().openBarrierOnTrouble());
          }
          // The reject action is recorded both as a transaction action and as the overall
          // transaction action, with a null transaction gkey.
          getTruckActionsHolder().addTranAction(null, trkact);
          getTruckActionsHolder().setOverallTranAction(null, trkact); //Set the Overall tran action of the new Tran
        }
        
        // Process containers, chassis & bundles
        _tranChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, subType);
        // Every extractor below uses the class derived from the resolved subtype; bundles go into
        // the non-transaction changes.
        TransactionClassEnum transactionClass = TransactionTypeUtil.getTransactionClass(subType);
        // Process tran-fields first, and then the eq fields
        GateApiXmlUtil.extractTransactionDetails(inETran, transactionClass, _tranChanges, inTvdtls, tran);
        if (eqo != null) {
          _tranChanges.setFieldChange(RoadField.TRAN_EQO, eqo.getEqboGkey());
        }
        GateApiXmlUtil.extractContainer(inETran, transactionClass, _tranChanges, inTvdtls, tran);
        GateApiXmlUtil.extractChassis(inETran, transactionClass, _tranChanges, inTvdtls, tran);
        GateApiXmlUtil.extractBundles(inETran, transactionClass, _nonTranChanges);

        Equipment eq = null;
        // The container number is read back from the changes that the extractors just filled.
        String ctrNbr = (String)getFieldChangeValue(_tranChanges, RoadField.TRAN_CTR_NBR);
        if (ctrNbr != null) {
          eq = Equipment.findEquipment(ctrNbr);
        }

        // Only for a booking order, the carrier visit is chosen again, starting from the order's
        // vessel visit. The choice uses the booking line, the unit id, whether the booking has
        // hazard items and whether the matching receive item needs a temperature. A null result
        // leaves the carrier visit unset.
        Booking bkg = Booking.resolveBkgFromEqo(eqo);
        if (bkg != null) {
          if (ctrNbr != null) {
            eq = Equipment.findEquipment(ctrNbr);
          }
          // get carrier visit, based on line and possibly other fields?
          LineOperator lineOp = LineOperator.resolveLineOprFromScopedBizUnit(bkg.getEqoLine());
          String unitId = (eq == null ? null : eq.getEqIdFull());
          Object hazItemsVao = bkg.getEqoHazardsHazItemsVao();
          // Any hazard items value object on the booking counts as hazardous.
          boolean isHazardous = hazItemsVao != null;
          boolean isLiveReefer = false;

          EquipType eqType = (eq == null ? null : eq.getEqEquipType());
          if (eqType != null) {
            try {
              // Live reefer comes from scanning the item's reefer fields: it is true when
              // EQOI_TEMP_REQUIRED has a non-null value.
              EquipmentOrderItem eqoItem = bkg.findMatchingItemRcv(eqType, false, false);
              if (eqoItem != null) {
                ValueHolder eqoiRfrVao = eqoItem.getEqoiReeferVao();
                Iterator itr = eqoiRfrVao.getFields().iterator();
                while (itr.hasNext()) {
                  MetafieldId eqoiField = (MetafieldId)itr.next();
                  if (OrdersField.EQOI_TEMP_REQUIRED.equals(eqoiField)) {
                    Object tempRequired = eqoiRfrVao.getFieldValue(eqoiField);
                    isLiveReefer = (tempRequired != null);
                  }
                }
              }
            } catch (BizViolation violation) {
              //If we do not find the item, the unit is not treated as a live reefer.
            }
          }

          if (eqo != null) {
            CarrierVisit cv = eqo.getEqoVesselVisit();
            // Find the next Carrier visit.
            cv = ((RoadManager)Roastery.getBean("roadManager")).findNextValidCarrierVisit(cv, lineOp, unitId, isHazardous, isLiveReefer);
            if (cv != null) {
              _tranChanges.setFieldChange(RoadField.TRAN_CARRIER_VISIT, cv);
            }
          }
        }
        // Handle release nbr for D tran subvtypes
        TranSubTypeEnum tranSubType = (TranSubTypeEnum) getFieldChangeValue(_tranChanges, RoadField.TRAN_SUB_TYPE);
        // The generic release number is copied to the export field for DE and to the import field
        // for DI; other subtypes leave it unused.
        if (TranSubTypeEnum.DE.equals(tranSubType)) {
          String exportReleaseNbr = (String) getFieldChangeValue(_tranChanges, RoadBizMetafield.T_TRAN_RELEASE_NBR);
          if (exportReleaseNbr != null) {
            _tranChanges.setFieldChange(RoadField.TRAN_EXPORT_RELEASE_NBR, exportReleaseNbr);
          }
        } else if (TranSubTypeEnum.DI.equals(tranSubType)) {
          String importReleaseNbr = (String) getFieldChangeValue(_tranChanges, RoadBizMetafield.T_TRAN_RELEASE_NBR);
          if (importReleaseNbr != null) {
            _tranChanges.setFieldChange(RoadField.TRAN_IMPORT_RELEASE_NBR, importReleaseNbr);
          }
        }
        // Update the override errors field changes
        _nonTranChanges.setFieldChange(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS, _tvdtls.getOverrideErrors());
        // Checked again after extraction, so no submission follows a severe error recorded at any
        // point so far; tran then keeps the existing transaction or null.
        if (!RoadBizUtil.hasSevereErrorOccured()) {
          // SubmitTransaction
          tran = ((RoadManager)Roastery.getBean("roadManager")).submitTransaction(inGatePos.getGate(),
                                                                                   inGatePos.getStage(),
                                                                                   inTvdtls,
                                                                                   Boolean.FALSE,
                                                                                   _tranChanges,
                                                                                   _nonTranChanges,
                                                                                   getPrintRequestList(),
                                                                                   getTruckActionsHolder(),
                                                                                   inClientType,
                                                                                   inExtensionData);
        }
        return tran;
      } // submitByTranFields()
    };
    return tranCb;
  }

  /**
   * Copies the container child's eqid, type, seals, sealed and placarded flags, gross weight and
   * placards into the changes. The eqid goes to TRAN_CTR_NBR for RE and RM, to
   * TRAN_CTR_NBR_ASSIGNED for DI and DM, and nowhere for other or missing tran types. The weight
   * is converted only when a non-empty unit is given; without a unit it is stored as sent.
   */
  private static void updateContainerValuesToTranFieldChanges(Element inETran, FieldChanges inTranChanges, Namespace inNamespace) {
    Element eTran = inETran.getChild("container", inETran.getNamespace());
    if (eTran != null) {
      String ctrId = XmlUtil.getAttributeStringValue(eTran, "eqid", inNamespace); // possibly scanned
      if (ctrId != null) {
        String ttTranType = XmlUtil.getAttributeStringValue(inETran, "tran-type", inNamespace);
        if( ttTranType != null ) {
          TranSubTypeEnum tranType = TransactionTypeUtil.getTranSubTypeEnum(ttTranType);
          if(TranSubTypeEnum.RE.equals(tranType) || TranSubTypeEnum.RM.equals(tranType) ) {
            RoadBizUtil.setIfNotNull(inTranChanges, RoadField.TRAN_CTR_NBR, ctrId);
          } else if(TranSubTypeEnum.DI.equals(tranType) || TranSubTypeEnum.DM.equals(tranType) ){
            RoadBizUtil.setIfNotNull(inTranChanges, RoadField.TRAN_CTR_NBR_ASSIGNED, ctrId);
          }
        }
      }

      RoadBizUtil.setIfNotNull(inTranChanges, RoadField.TRAN_CTR_TYPE_ID, XmlUtil.getAttributeStringValue(eTran, "type", inNamespace));
      RoadBizUtil.setIfNotNull(inTranChanges, RoadField.TRAN_SEAL_NBR1, XmlUtil.getAttributeStringValue(eTran, "seal-1", inNamespace));
      RoadBizUtil.setIfNotNull(inTranChanges, RoadField.TRAN_SEAL_NBR2, XmlUtil.getAttributeStringValue(eTran, "seal-2", inNamespace));
      RoadBizUtil.setIfNotNull(inTranChanges, RoadField.TRAN_SEAL_NBR3, XmlUtil.getAttributeStringValue(eTran, "seal-3", inNamespace));
      RoadBizUtil.setIfNotNull(inTranChanges, RoadField.TRAN_SEAL_NBR4, XmlUtil.getAttributeStringValue(eTran, "seal-4", inNamespace));
      RoadBizUtil.setIfNotNull(inTranChanges, RoadField.TRAN_CTR_IS_SEALED, XmlUtil.getAttributeStringValue(eTran, "is-sealed", inNamespace));
      RoadBizUtil.setIfNotNull(inTranChanges, RoadField.TRAN_IS_PLACARDED, XmlUtil.getAttributeBooleanValue(eTran, "is-placarded", inNamespace));
      //Gross Wt conversion from xml unit to user unit.
      String ctrGrossWtUnit = XmlUtil.getAttributeStringValue(eTran, "gross-weight-unit", inNamespace);
      Double ctrGrossWt = XmlUtil.getAttributeDoubleValue(eTran, "gross-weight", inNamespace);
      if(ctrGrossWt != null && ctrGrossWtUnit != null && !ctrGrossWtUnit.isEmpty()) {
        ctrGrossWt = GateApiXmlUtil.convertToUserUnit(RoadField.TRAN_CTR_GROSS_WEIGHT, ctrGrossWtUnit, ctrGrossWt);
      }
      RoadBizUtil.setIfNotNull(inTranChanges, RoadField.TRAN_CTR_GROSS_WEIGHT, ctrGrossWt);
      //Set Placards from XML to FieldChanges
      GateApiXmlUtil.extractPlacardsDetails(eTran.getChild("placards"), inTranChanges);
    }
  }

  /**
   * Copies the eight flex strings and four flex dates from the transaction element, parsing the
   * dates in the thread user's timezone; absent attributes leave the changes untouched.
   */
  private static void updateFlexFieldValuesToTranFieldChanges(Element inETran, FieldChanges inTranChanges, Namespace inNamespace) {
    RoadBizUtil.setIfNotNull(inTranChanges, RoadField.TRAN_FLEX_STRING01, XmlUtil.getAttributeStringValue(inETran, "tran-flex-string01", inNamespace));
    RoadBizUtil.setIfNotNull(inTranChanges, RoadField.TRAN_FLEX_STRING02, XmlUtil.getAttributeStringValue(inETran, "tran-flex-string02", inNamespace));
    RoadBizUtil.setIfNotNull(inTranChanges, RoadField.TRAN_FLEX_STRING03, XmlUtil.getAttributeStringValue(inETran, "tran-flex-string03", inNamespace));
    RoadBizUtil.setIfNotNull(inTranChanges, RoadField.TRAN_FLEX_STRING04, XmlUtil.getAttributeStringValue(inETran, "tran-flex-string04", inNamespace));
    RoadBizUtil.setIfNotNull(inTranChanges, RoadField.TRAN_FLEX_STRING05, XmlUtil.getAttributeStringValue(inETran, "tran-flex-string05", inNamespace));
    RoadBizUtil.setIfNotNull(inTranChanges, RoadField.TRAN_FLEX_STRING06, XmlUtil.getAttributeStringValue(inETran, "tran-flex-string06", inNamespace));
    RoadBizUtil.setIfNotNull(inTranChanges, RoadField.TRAN_FLEX_STRING07, XmlUtil.getAttributeStringValue(inETran, "tran-flex-string07", inNamespace));
    RoadBizUtil.setIfNotNull(inTranChanges, RoadField.TRAN_FLEX_STRING08, XmlUtil.getAttributeStringValue(inETran, "tran-flex-string08", inNamespace));
    RoadBizUtil.setIfNotNull(inTranChanges, RoadField.TRAN_FLEX_DATE01, XmlUtil.getAttributeDateValue(inETran, "tran-flex-date01", inNamespace, ContextHelper.getThreadUserTimezone()));
    RoadBizUtil.setIfNotNull(inTranChanges, RoadField.TRAN_FLEX_DATE02, XmlUtil.getAttributeDateValue(inETran, "tran-flex-date02", inNamespace, ContextHelper.getThreadUserTimezone()));
    RoadBizUtil.setIfNotNull(inTranChanges, RoadField.TRAN_FLEX_DATE03, XmlUtil.getAttributeDateValue(inETran, "tran-flex-date03", inNamespace, ContextHelper.getThreadUserTimezone()));
    RoadBizUtil.setIfNotNull(inTranChanges, RoadField.TRAN_FLEX_DATE04, XmlUtil.getAttributeDateValue(inETran, "tran-flex-date04", inNamespace, ContextHelper.getThreadUserTimezone()));
  }

  /**
   * Builds the callback that finishes the visit after submission. Request flags are read before
   * the callback, with defaults no-content false, retry true, send-to-trouble false and
   * list-appointments false. Inside, it maintains the visit status, turns an OK visit with errors
   * into TROUBLE, and gives a trouble visit its retry or trouble-desk action. It then updates the
   * visit fields from the XML and writes the visit, the transaction and an optional appointment
   * list to the response.
   */
  private static TvTranPersistenceCallback getUpdateTvCallback(final UserContext inUserContext,
                                                               final CachedGateStage inStage,
                                                               final Element inESubmitTransaction,
                                                               final Element inOutEResponse,
                                                               final TruckGatePosition[] inTrkGatePos,
                                                               final Long inTvGkey,
                                                               final Long inTranGkey,
                                                               final TruckActionsHolder inActions,
                                                               final Boolean inIsSubMultiTransaction,
                                                               final Boolean inTransactionHasErrors,
                                                               final PrintRequestList inPrintRequestList) {
    final Namespace ns = inESubmitTransaction.getNamespace();
    final Namespace outNs = inOutEResponse.getNamespace();
    final boolean noContent = XmlUtil.getAttributeBooleanValue(inESubmitTransaction, "no-content", false, ns);
    final boolean retry = XmlUtil.getAttributeBooleanValue(inESubmitTransaction, "retry", true, ns);
    final boolean sendToTrouble = XmlUtil.getAttributeBooleanValue(inESubmitTransaction, "send-to-trouble", false, ns);
    final boolean listAppointments = XmlUtil.getAttributeBooleanValue(inESubmitTransaction, "list-appointments", false, ns);
    final Date appointmentDate = GateApiXmlUtil.extractAppointmentDate(inESubmitTransaction);
    TvTranPersistenceCallback tvUpdateCb = new TvTranPersistenceCallback(inTvGkey) {
      @Override
      protected void doInTransactionWithBizViolation()
          throws BizViolation {

        XmlContentFilter responseFilter = GateApiXmlUtil.getContentFilter(XmlUtil.getAttributeStringValue(inESubmitTransaction, "content", ns));
        Element eTran = inESubmitTransaction.getChild("truck-transaction", inESubmitTransaction.getNamespace());
        //Checking if truck visit has any completed transaction and if not maintaining status. 
        if (!_tvdtls.hasCompletedTransaction()) {
          _tvdtls.maintainStatus();
        }
        //If the submitted transaction had errors, set an OK truck-visit status to trouble
        if (_tvdtls.hasStatus(TruckVisitStatusEnum.OK) && inTransactionHasErrors) {
          _tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.TROUBLE);
        }
        // Update retry / trouble fields and failure action.
        if (_tvdtls.hasStatus(TruckVisitStatusEnum.TROUBLE)) {
          // RETRY is only a starting action; the adjust call then applies the retry and
          // send-to-trouble flags and whether the stage opens the barrier on trouble.
          if (_tvdtls.getTvdtlsTruckAction() == null) {
            // If no trkact, we still need to apply retry / trouble desk options and trkact.
            _tvdtls.setTruckAction(TruckActionEnum.RETRY);
          }
          // adjust retry & trouble desk options and trkact
          _tvdtls.adjustFailureActionForRetryOrTroubleDesk(retry, sendToTrouble, inTrkGatePos[0].getStage().openBarrierOnTrouble());
        }
        // The visit fields from the XML are applied again inside this update's own persistence
        // template, after the status changes above.
        updateTruckVisitDetails(_tvdtls, inStage, inESubmitTransaction, eTran);
        List<UserMessage> visitMessages = new ArrayList<UserMessage>();
        // In a multi-transaction request no visit or transaction element is added here, so the
        // response element is left as it was.
        if (!inIsSubMultiTransaction) {
          GateApiXmlUtil.addVisitAndTransactionElements(inOutEResponse, inTrkGatePos[0].getStageId(), _tvdtls, (Long) null, TruckTransaction.loadByGkey(inTranGkey), visitMessages, inActions, responseFilter, noContent, inPrintRequestList);
        }
        // Example: two active transactions of 1 TEU each give 2. With a chassis TEU of 2 no
        // appointments are listed, while a null chassis TEU allows the list whenever it is
        // requested.
        int teusAssigned = 0;
        for (TruckTransaction visitTran : _tvdtls.getActiveTransactions()) {
          teusAssigned +=  visitTran.getTeu();
        }
        if (_tvdtls.getChassisTeu() == null || teusAssigned < _tvdtls.getChassisTeu()) {
          if (listAppointments) {
            Element eAppointments = GateApiXmlUtil.createPickupAppointmentsElement(inUserContext, inTrkGatePos[0].getGate(), _tvdtls, appointmentDate, responseFilter, outNs);
            inOutEResponse.addContent(eAppointments);
          }
        }
      } // doInTransactionWithBizViolation
    };
    return tvUpdateCb;
  }

  // Return true if inTransaction needs to resolve trouble at a past stage.
  private static boolean isResolvingTroubleAtPastStage(String inStageId, TruckTransaction inTransaction) {
    // Example: a transaction that had trouble at stage S and may proceed past it gives true for S,
    // which turns off the pre-stage tasks in the submit callback; a null transaction gives false.
    Boolean resolvingTroubleAtPastStage = false;
    if (inTransaction != null) {
      // handle the case where trouble was resolved and it will need
      // to advance past the stage where the trouble occurred.
      if (inTransaction.hasTroubleAtStage(inStageId) && inTransaction.canProceedToNextStageIfTrouble(inStageId)) {
        resolvingTroubleAtPastStage = true;
      }
    }
    return resolvingTroubleAtPastStage;
  }

  // Return true if inTransaction is already in the transaction pool & has already crossed the inStageId
  private static boolean isStageAdvancedAlready(String inStageId, TruckTransaction inTransaction) {
    // A null transaction counts as not advanced, so the submit callback may still run the
    // pre-stage tasks for it.
    Boolean stageAdvanced = false;
    if (inTransaction != null) {
      stageAdvanced = inTransaction.hasPassedStage(inStageId);
    }
    return stageAdvanced;
  }

  /**
   * Finds the existing transaction the same way submitByTranFields does: by tran-key first,
   * otherwise the last active transaction of the visit with the same equipment number. Unlike
   * submitByTranFields, it returns null for an inactive transaction.
   */
  private static TruckTransaction getTransactionFromElement(TruckVisitDetails inTvdtls, Element inETran) {
    Namespace ns = inETran.getNamespace();
    Long tranGkey = XmlUtil.getAttributeLongValue(inETran, "tran-key", ns);
    String eqNbr = GateApiXmlUtil.extractEqNbr(inETran);
    TruckTransaction tran = null;
    if (tranGkey != null) {
      tran = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
      if (!tran.isActive()) {
        // Don't process transactions already in a final state.
        return null;
      }
    } else if (eqNbr != null) {
      for (TruckTransaction activeTran : inTvdtls.getActiveTransactions()) {
        if (eqNbr.equals(activeTran.getEqNbr())) {
          tran = activeTran;
        }
      }
    }
    return tran;
  }

  // Update truck-visit fields
  private static void updateTruckVisitDetails(TruckVisitDetails inTvdtls, CachedGateStage inStage, Element inETruckDetailsHolder, Element inETran) throws BizViolation {
    // Gathers truck, driver, lane and truck-visit attributes from the request root and passes them
    // to RoadManager.updateTruckVisit with the visit's gate and the given stage; only values
    // present in the XML become field changes. The lane is the lane-id text, else entry-lane-id,
    // else exit-lane-id. Scale weight is converted only when a non-empty unit is given.
    Namespace ns = inETruckDetailsHolder.getNamespace();
    Element eTruck = inETruckDetailsHolder.getChild("truck", ns);
    String truckId = XmlUtil.getAttributeStringValue(eTruck, "id", ns);
    String truckLicenseNbr = XmlUtil.getAttributeStringValue(eTruck, "license-nbr", ns);
    String truckTrkcId = XmlUtil.getAttributeStringValue(eTruck, "trucking-co-id", ns);
    Element eDriver = inETruckDetailsHolder.getChild("driver", ns);
    String driverCardId = XmlUtil.getAttributeStringValue(eDriver, "card-id", ns);
    String driverLicenseNbr = XmlUtil.getAttributeStringValue(eDriver, "license-nbr", ns);
    String driverName = XmlUtil.getAttributeStringValue(eDriver, "driver-name", ns);
    String laneId = XmlUtil.getText(inETruckDetailsHolder.getChild("lane-id"));
    Element eTruckVisit = inETruckDetailsHolder.getChild("truck-visit");
    String batNbr = XmlUtil.getAttributeStringValue(eTruckVisit, "bat-nbr", ns);
    String outBatNbr = XmlUtil.getAttributeStringValue(eTruckVisit, "out-bat-nbr", ns);
    Double scaleWeight = XmlUtil.getAttributeDoubleValue(eTruckVisit, "scale-weight", ns);
    String scaleWeightUnit = XmlUtil.getAttributeStringValue(eTruckVisit, "scale-weight-unit", ns);
    if(scaleWeight != null && scaleWeightUnit != null && !scaleWeightUnit.isEmpty()) {
      scaleWeight = GateApiXmlUtil.convertToUserUnit(RoadField.TVDTLS_SCALE_WEIGHT, scaleWeightUnit, scaleWeight);
    }
    String entryLaneId = XmlUtil.getAttributeStringValue(eTruckVisit, "entry-lane-id", ns);
    String exitLaneId = XmlUtil.getAttributeStringValue(eTruckVisit, "exit-lane-id", ns);
    String flexString01 = XmlUtil.getAttributeStringValue(eTruckVisit, "tvdtls-flex-string01", ns);
    String flexString02 = XmlUtil.getAttributeStringValue(eTruckVisit, "tvdtls-flex-string02", ns);
    String flexString03 = XmlUtil.getAttributeStringValue(eTruckVisit, "tvdtls-flex-string03", ns);
    String flexString04 = XmlUtil.getAttributeStringValue(eTruckVisit, "tvdtls-flex-string04", ns);
    String flexString05 = XmlUtil.getAttributeStringValue(eTruckVisit, "tvdtls-flex-string05", ns);
    String flexString06 = XmlUtil.getAttributeStringValue(eTruckVisit, "tvdtls-flex-string06", ns);
    String flexString07 = XmlUtil.getAttributeStringValue(eTruckVisit, "tvdtls-flex-string07", ns);
    String flexString08 = XmlUtil.getAttributeStringValue(eTruckVisit, "tvdtls-flex-string08", ns);
    Date flexDate01 = XmlUtil.getAttributeDateValue(eTruckVisit, "tvdtls-flex-date01", ns, ContextHelper.getThreadUserTimezone()); 
    Date flexDate02 = XmlUtil.getAttributeDateValue(eTruckVisit, "tvdtls-flex-date02", ns, ContextHelper.getThreadUserTimezone());
    Gate gate = null;
    if (inTvdtls.getTvdtlsGate() != null) {
      gate = inTvdtls.getTvdtlsGate();
    }
    if (laneId == null) {
      laneId = (entryLaneId != null ? entryLaneId : exitLaneId);
    }
    TruckingCompany trkc = null;
    TruckingCompany tvTrkc = inTvdtls.getTvdtlsTrkCompany();
    // The truck element's company is looked up only when it differs from the visit's company. The
    // transaction's non-empty trucking-co-id replaces it only when the visit has no company.
    // Example: visit X, truck Y, transaction Z gives Y; no visit company, truck Y, transaction Z
    // gives Z.
    if (truckTrkcId != null && (tvTrkc == null || !truckTrkcId.equals(tvTrkc.getBzuId()))) {
      trkc = TruckingCompany.findTruckingCompany(truckTrkcId);
    }
    String tranTrkcId = XmlUtil.getAttributeStringValue(inETran, "trucking-co-id", ns);
    if (StringUtils.hasLength(tranTrkcId) && tvTrkc == null) {
      trkc = TruckingCompany.findTruckingCompany(tranTrkcId);
    }
    // Update fields on TruckVisitDetails
    FieldChanges fcs = new FieldChanges();
    RoadBizUtil.setIfNotNull(fcs, RoadField.TVDTLS_TRUCK_LICENSE_NBR, truckLicenseNbr);
    // A company that is not found leaves the visit's company unchanged.
    if (trkc != null) {
      RoadBizUtil.setIfNotNull(fcs, RoadField.TVDTLS_TRK_COMPANY, trkc.getBzuGkey());
    }
    RoadBizUtil.setIfNotNull(fcs, RoadField.TVDTLS_TRUCK_ID, truckId);
    RoadBizUtil.setIfNotNull(fcs, RoadField.TVDTLS_DRIVER_CARD_ID, driverCardId);
    RoadBizUtil.setIfNotNull(fcs, RoadField.TVDTLS_DRIVER_LICENSE_NBR, driverLicenseNbr);
    RoadBizUtil.setIfNotNull(fcs, RoadField.TVDTLS_DRIVER_NAME, driverName);
    RoadBizUtil.setIfNotNull(fcs, RoadField.TVDTLS_BAT_NBR, batNbr);
    RoadBizUtil.setIfNotNull(fcs, RoadField.TVDTLS_OUT_BAT_NBR, outBatNbr);
    RoadBizUtil.setIfNotNull(fcs, RoadField.TVDTLS_SCALE_WEIGHT, scaleWeight);
    RoadBizUtil.setIfNotNull(fcs, RoadField.TVDTLS_FLEX_STRING01, flexString01);
    RoadBizUtil.setIfNotNull(fcs, RoadField.TVDTLS_FLEX_STRING02, flexString02);
    RoadBizUtil.setIfNotNull(fcs, RoadField.TVDTLS_FLEX_STRING03, flexString03);
    RoadBizUtil.setIfNotNull(fcs, RoadField.TVDTLS_FLEX_STRING04, flexString04);
    RoadBizUtil.setIfNotNull(fcs, RoadField.TVDTLS_FLEX_STRING05, flexString05);
    RoadBizUtil.setIfNotNull(fcs, RoadField.TVDTLS_FLEX_STRING06, flexString06);
    RoadBizUtil.setIfNotNull(fcs, RoadField.TVDTLS_FLEX_STRING07, flexString07);
    RoadBizUtil.setIfNotNull(fcs, RoadField.TVDTLS_FLEX_STRING08, flexString08);
    RoadBizUtil.setIfNotNull(fcs, RoadField.TVDTLS_FLEX_DATE01, flexDate01);
    RoadBizUtil.setIfNotNull(fcs, RoadField.TVDTLS_FLEX_DATE02, flexDate02);
    RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
    rm.updateTruckVisit(inTvdtls, gate, inStage, laneId, fcs);
  }


  /**
   * Convenience overload that turns the visit failure action into a one-element array holding its
   * id, or null when no action is given.
   */
  public static boolean submitTransactionOrTrouble(final UserContext inUserContext,
                                                   MessageCollector inMainMessageCollector,
                                                   Map<Long, List<UserMessage>> inAllMessages,
                                                   final TvTranPersistenceCallback inTranCb,
                                                   Set<Long> inTransactionsSubmitted,
                                                   Map<Long, TruckTransaction> inTransactions,
                                                   final TruckAction inVisitFailureAction,
                                                   final List<? extends Serializable> inExtensionData)
      throws BizViolation {
    return submitTransactionOrTrouble(inUserContext, inMainMessageCollector, inAllMessages, inTranCb, inTransactionsSubmitted, inTransactions,
                                      new String[]{inVisitFailureAction != null ? inVisitFailureAction.getTrkactId() : null}, inExtensionData);
  }
  
  /**
   * submitTransactionOrTrouble() submits a transaction OR, if there are errors that are not fatal, creates a trouble transaction having the same fields.
   * Afterwards the documents requested by the transaction callback are printed.
   *
   * @param inUserContext
   * @param inTranCb
   * @return true if the transaction had errors
   * @throws BizViolation - if BizViolation occurs when creating Trouble Transaction
   */
  public static boolean submitTransactionOrTrouble(final UserContext inUserContext,
                                                   MessageCollector inMainMessageCollector,
                                                   Map<Long, List<UserMessage>> inAllMessages,
                                                   final TvTranPersistenceCallback inTranCb,
                                                   Set<Long> inTransactionsSubmitted,
                                                   Map<Long, TruckTransaction> inTransactions,
                                                   final String[] inVisitFailureAction,
                                                   final List<? extends Serializable> inExtensionData)
      throws BizViolation {
    // Runs the transaction callback in its own persistence template and records its gkey when the
    // collector has no error. With errors, a fatal callback only forwards its messages. Otherwise
    // a second template builds a trouble transaction from the same field changes and records that
    // gkey. A third template then prints the requested documents in every case, and the return
    // value tells whether the first run had errors.
    final PersistenceTemplate ptTran = new PersistenceTemplateSessionProhibited(inUserContext);
    MessageCollector tranMsgCollector = ptTran.invoke(inTranCb);    // generate messages at a transaction level
    boolean hasErrors = false;
    final Long tranGkey = inTranCb.getTranGkey();
    final RoadManager roadMgr = (RoadManager)Roastery.getBean("roadManager");
    // 1. execute tran
    if (!tranMsgCollector.hasError()) {
      inTransactionsSubmitted.add(inTranCb.getTranGkey());  // inside Set<Gkey>
    } else { // if transaction had errors
      hasErrors = true;
      if (inTranCb.hasFatalError()) {
        MessageCollectorUtils.appendMessages(inMainMessageCollector, tranMsgCollector);
      } else {// else NOT fatal
        TvTranPersistenceCallback troubleCb = new TvTranPersistenceCallback(inTranCb.getTvdtlsGkey()) {
          @Override
          protected void doInTransactionWithBizViolation() throws BizViolation {
            // so that we can view the transaction in trouble desk and fix the issue
            _tvdtls.setTvdtlsTruckAction(TruckAction.findById(inVisitFailureAction[0]));
            // The visit first gets the failure action found by the id captured during submission,
            // then the transaction's own action only if it is worse.
            _tvdtls.setTruckActionIfWorse(TruckAction.findById(inTranCb.getTranTruckActionId()));
            // 2. create trouble tran
            FieldChanges tranChanges = inTranCb.getTranChanges();
            FieldChanges nonTranChanges = new FieldChanges();
            // Hazards, placards and damages are copied into new objects, saved where the code
            // saves them, and swapped into the changes, so the trouble transaction gets its own
            // instances rather than those of the failed attempt.
            if(tranChanges.hasFieldChange(RoadField.TRAN_IS_HAZARD) &&
                Boolean.TRUE.equals(tranChanges.getFieldChange(RoadField.TRAN_IS_HAZARD).getNewValue())) {
              // Clone the hazards of the unit or order for the trouble transaction
              String ctrNbr = (String) getFieldChangeValue(tranChanges, RoadField.TRAN_CTR_NBR);
              // Hazards are cloned from the unit or order found by the container number, or by the
              // assigned container number when none is set, along with order number, line and
              // subtype.
              if (ctrNbr == null) {
                ctrNbr = (String)getFieldChangeValue(tranChanges, RoadField.TRAN_CTR_NBR_ASSIGNED);
              }
              String eqoNbr = (String) getFieldChangeValue(tranChanges, RoadField.TRAN_EQO_NBR);
              String lineId = (String)getFieldChangeValue(tranChanges, RoadField.TRAN_LINE_ID);
              TranSubTypeEnum subType = (TranSubTypeEnum)getFieldChangeValue(tranChanges, RoadField.TRAN_SUB_TYPE);
              Hazards hazards = RoadBizUtil.getClonedHazardsFromUnitOrEqo(ctrNbr, eqoNbr, lineId, subType);
              if (hazards != null) {
                HibernateApi.getInstance().save(hazards);
                tranChanges.setFieldChange(RoadField.TRAN_HAZ, hazards.getHzrdGkey());
              }
            }
            if (tranChanges.hasFieldChange(RoadField.TRAN_PLACARDS)) {
              Set<TransactionPlacard> transactionPlacards =
                                                      (Set<TransactionPlacard>)getFieldChangeValue(tranChanges, RoadField.TRAN_PLACARDS);
              Set<TransactionPlacard> clonedTranPlacards = new HashSet<>();
              for ( TransactionPlacard placard:transactionPlacards ) {
                TransactionPlacard tranPlacard = TransactionPlacard.create(_tran, placard.getTranplacardPlacard());
                clonedTranPlacards.add(tranPlacard);
              }
              //Setting cloned placards so that the TransactionPlacard instances created for the trouble tran are used.
              tranChanges.setFieldChange(RoadField.TRAN_PLACARDS, clonedTranPlacards);
            }
            
            if (tranChanges.hasFieldChange(RoadField.TRAN_CTR_IS_DAMAGED) &&
                Boolean.TRUE.equals(tranChanges.getFieldChange(RoadField.TRAN_CTR_IS_DAMAGED).getNewValue())) {
              UnitEquipDamages damages = (UnitEquipDamages) getFieldChangeValue(tranChanges, RoadField.TRAN_CTR_DMG);
              if (damages != null) {
                UnitEquipDamages dmg = damages.cloneDamages();
                HibernateApi.getInstance().save(dmg);
                tranChanges.setFieldChange(RoadField.TRAN_CTR_DMG, dmg);
              }
            }
            if (tranChanges.hasFieldChange(RoadField.TRAN_CHS_IS_DAMAGED) &&
                Boolean.TRUE.equals(tranChanges.getFieldChange(RoadField.TRAN_CHS_IS_DAMAGED).getNewValue())) {
              UnitEquipDamages damages = (UnitEquipDamages) getFieldChangeValue(tranChanges, RoadField.TRAN_CHS_DMG);
              if (damages != null) {
                UnitEquipDamages dmg = damages.cloneDamages();
                HibernateApi.getInstance().save(dmg);
                tranChanges.setFieldChange(RoadField.TRAN_CHS_DMG, dmg);
              }
            }
            // The failed attempt's non-transaction changes, such as the override flag and API
            // stage id set earlier, are reused when present.
            if(inTranCb.getNonTranChanges() != null) {
              nonTranChanges = inTranCb.getNonTranChanges();
            }
            // The road manager gets the failed attempt's gkey, its inspections and messages, both
            // collectors, the per-transaction message map and the callback's print list.
            _tran = roadMgr.submitTroubleTransaction(null,
                                                     tranGkey,
                                                     tranChanges,
                                                     nonTranChanges,
                                                     inTranCb.getCtrInspectionGkey(),
                                                     inTranCb.getChsInspectionGkey(),
                                                     tranMsgCollector,
                                                     inMainMessageCollector,
                                                     inAllMessages,
                                                     inTranCb.getPrintRequestList(),
                                                     GateClientTypeEnum.AUTOGATE,
                                                     inExtensionData);
            if ((_tran != null) && (inTranCb.getTruckActionsHolder() != null)) {
              // Replace the initial transaction gkey with the trouble transaction gkey, in the trkact holder.
              inTranCb.getTruckActionsHolder().replaceTranGkey(tranGkey, _tran.getTranGkey());
              // Set result trkact for tran, in case an overriding action remainins "hidden" in the TruckActionsHolder.
              Long tranTrkactGkey = inTranCb.getTruckActionsHolder().getOverallTranAction(_tran.getTranGkey());
              if (tranTrkactGkey != null) {
                _tran.setTruckActionIfWorse(TruckAction.load(tranTrkactGkey));
              }
            }
          } // run in doInTransactionWithBizViolation
        };
        MessageCollector mcTrouble = new PersistenceTemplateSessionProhibited(inUserContext).invoke(troubleCb);
        MessageCollectorUtils.appendMessages(inMainMessageCollector, mcTrouble);
        // The trouble transaction's gkey is the one the caller later uses for the visit update.
        inTransactionsSubmitted.add(troubleCb.getTranGkey());
      }
    }
    // Print the documents requested by the transaction callback.
    final PersistenceTemplate ptPrint = new PersistenceTemplateSessionProhibited(inUserContext);
    // Printing runs whether or not submission failed, in its own template, and its messages go to
    // the main collector.
    TvTranPersistenceCallback printCb = new TvTranPersistenceCallback(inTranCb.getTvdtlsGkey()) {
      @Override
      protected void doInTransactionWithBizViolation()
      {
        if(!inTranCb.getPrintRequestList().isEmpty()) {//If it is not empty, then only initiate processing
          for(PrintRequestEntry request: inTranCb.getPrintRequestList().getEntries()) {
            DocumentType docType = DocumentType.findDocumentType(request.getDocTypeId());
            // Each entry prints its own number of copies on its printer with the document type
            // found for its id.
            roadMgr.printDocument(request.getDocGkey(), request.getPrinterGkey(), docType, request.getPrintNoOfCopies().intValue());
          }
        }
      }
    };
    MessageCollector mcPrint = ptPrint.invoke(printCb);
    ArgoUtils.appendMessagesToCollector(inMainMessageCollector, mcPrint.getMessages());
    return hasErrors;
  }

  /**
   * Returns the new value recorded for the field, or null when the field has no change; a change
   * to null reads the same.
   */
  @Nullable
  private static Object getFieldChangeValue(FieldChanges inChanges, MetafieldId inFieldId) {
    Object value = null;
    if (inChanges.hasFieldChange(inFieldId)) {
      value = inChanges.getFieldChange(inFieldId).getNewValue();
    }
    return value;
  }

  /**
   * Sets the field change only when a routing point with that id exists; an unknown id leaves the
   * changes untouched.
   */
  private static void setRoutingPointFieldChange(FieldChanges inChanges, String inPointId, MetafieldId inFieldId) {
    RoutingPoint point = RoutingPoint.findRoutingPoint(inPointId);
    if (point != null) {
      inChanges.setFieldChange(inFieldId, point);
    }
  }


  /**
   * Find Gate appointment for the transaction on XML.
   *
   * @param inESubmitTransaction The Root element for Submit Transaction
   * @return GateAppointment : Gate Appointment instance if exists, otherwise null.
   */
  private static GateAppointment findGateAppointmentForTransaction(Element inESubmitTransaction) {
    // Matches by the driver and truck identifiers in the request root. Among the appointments
    // found for them, the first whose container id equals the request's container eqid wins, and
    // none wins if no container id matches. Only when no appointment exists for the truck or
    // driver does it try discovery by container id.
    GateAppointment tranGappt = null;
    String driverCardId = null;
    String driverLicNbr = null;
    String truckLicenseNbr = null;
    String truckId = null;

    String ctrNbr = null;

    final Namespace ns = inESubmitTransaction.getNamespace();
    Element eDriver = inESubmitTransaction.getChild("driver", ns);
    if (eDriver != null) {
      driverCardId = XmlUtil.getAttributeStringValue(eDriver, "card-id", ns);
      driverLicNbr = XmlUtil.getAttributeStringValue(eDriver, "license-nbr", ns);
    }

    Element eTruck = inESubmitTransaction.getChild("truck", ns);
    if (eTruck != null) {
      truckLicenseNbr = XmlUtil.getAttributeStringValue(eTruck, "license-nbr", ns);
      truckId = XmlUtil.getAttributeStringValue(eTruck, "id", ns);
    }

    Element eTran = inESubmitTransaction.getChild("truck-transaction");
    if (eTran != null) {
      Element eContainer = eTran.getChild("container");
      if (eContainer != null) {
        ctrNbr = XmlUtil.getAttributeStringValue(eContainer, "eqid", ns);
      }
    }

    List<GateAppointment> gappts = GateAppointment.findGateAppointmentsForTruckVisit(driverCardId, driverLicNbr, truckLicenseNbr, truckId);
    if (!gappts.isEmpty()) {
      for (GateAppointment gappt : gappts) {
        String gapptCtrNbr = gappt.getGapptCtrId();
        if (StringUtils.hasLength(gapptCtrNbr) && StringUtils.hasLength(ctrNbr) && gapptCtrNbr.equals(ctrNbr)) {

           tranGappt = gappt;
           break;
        }
      }
    } else {
      // No appointments for the driver / truck: fall back to matching by the container id only.
      boolean noTruckInfo =  driverCardId == null && driverLicNbr == null && truckLicenseNbr == null && truckId == null;

      // Proceed to id discovery logic if ctr-nbr is provided and there is no truck/driver info given, if configuration allows it.
      if (ctrNbr != null && noTruckInfo && RoadConfig.APPT_DISCOVERY.isOn(ContextHelper.getThreadUserContext())) {
        // Discovery searches CREATED appointments of the types in TRAN_TYPES for the container id.
        // It needs a container id, no driver or truck identifiers at all, and APPT_DISCOVERY
        // switched on for the thread user.
        AppointmentFinder af = (AppointmentFinder)Roastery.getBean("appointmentFinder");
        GateAppointment appt = af.findAppointmentByContainerId(ctrNbr, TRAN_TYPES, AppointmentStateEnum.CREATED);
        if (appt != null) {
          tranGappt = appt;
        }
      }
    }
    return tranGappt;
  }

  /**
   * The seven trucker-friendly types passed to appointment discovery; an appointment of any other
   * type is not found by container id.
   */
  private static final TruckerFriendlyTranSubTypeEnum[] TRAN_TYPES = {
      TruckerFriendlyTranSubTypeEnum.DOE,
      TruckerFriendlyTranSubTypeEnum.DOI,
      TruckerFriendlyTranSubTypeEnum.DOM,
      TruckerFriendlyTranSubTypeEnum.TC,
      TruckerFriendlyTranSubTypeEnum.PUM,
      TruckerFriendlyTranSubTypeEnum.PUI,
      TruckerFriendlyTranSubTypeEnum.PUE
  };

  /**
   * {@inheritDoc}
   *
   * @see BaseGateApiHandler#isSelfManagedTransactionHandler()
   */
  @Override
  public boolean isSelfManagedTransactionHandler() {
    // This handler MUST manage its own transaction.
    return true;
  }


}
