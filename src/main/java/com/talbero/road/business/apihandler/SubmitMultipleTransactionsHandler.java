/*
 * Splits one request carrying several truck transactions into one submit-transaction request per
 * transaction and runs each through a single SubmitTransactionHandler. The first persistence
 * callback resolves the gate position and truck visit. If it reports errors, they are copied to
 * the caller's collector and nothing is submitted or added to the response. Otherwise each child
 * of truck-transactions is wrapped with copies of the shared gate, stage, lane, visit, truck and
 * driver elements. The handler instance, the print request list and the first-transaction flag are
 * shared across iterations. A second callback then updates the visit status and writes the visit
 * and transaction elements into the response.
 */
package com.talbero.road.business.apihandler;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.persistence.PersistenceTemplateSessionProhibited;
import com.talbero.argo.util.XmlContentFilter;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusGroupEnum;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TvTranPersistenceCallback;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateStage;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;

public class SubmitMultipleTransactionsHandler extends BaseGateApiHandler implements GateApiConstants {
    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public void executeInternal(UserContext inUserContext,
                                MessageCollector inMessageCollector,
                                Element inESubmitMultipleTransactions,
                                Element inOutEResponse,
                                List<Element> inOutAdditionalResponses,
                                Long inWslogGkey) throws BizViolation {
        // Fixes the client type to AUTOGATE; callers that need another client type call execute
        // directly.
        execute(inUserContext, inMessageCollector,
                inESubmitMultipleTransactions, inOutEResponse, inOutAdditionalResponses,
                GateClientTypeEnum.AUTOGATE, inWslogGkey);
    }

    /**
     * Handle <submit-multiple-transactions> webservice.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inESubmitMultipleTransactions
     * @param inOutEResponse
     * @param inClientType
     * @param inOutAdditionalResponses
     */
    @SuppressWarnings("unchecked")
    public void execute(UserContext inUserContext,
                        final MessageCollector inMessageCollector,
                        final Element inESubmitMultipleTransactions,
                        final Element inOutEResponse,
                        List<Element> inOutAdditionalResponses,
                        GateClientTypeEnum inClientType,
                        Long inWslogGkey) throws BizViolation {

        Namespace ns = inESubmitMultipleTransactions.getNamespace();

        // The content filter and the no-content flag are read once here and used only when the
        // second callback builds the response.
        final XmlContentFilter responseFilter = GateApiXmlUtil.getContentFilter(XmlUtil.getAttributeStringValue(inESubmitMultipleTransactions, "content", ns));
        final boolean noContent = XmlUtil.getAttributeBooleanValue(inESubmitMultipleTransactions, "no-content", false, ns);
        // Each child of this element becomes exactly one submit-transaction request in the loop
        // below, in document order.
        Element eTrans = inESubmitMultipleTransactions.getChild("truck-transactions");


         /*
                The TvTranPersistenceCallback is used to find the truck visit details
                and the gate position based on the truck-visit and gate information
                in the request.
         */
        TvTranPersistenceCallback findTvCb = new TvTranPersistenceCallback((Long) null) {

            // Runs inside the transaction opened by PersistenceTemplateSessionProhibited.invoke.
            // It fills the callback's gate position and visit details, which are read back later
            // through getTruckGatePosition and getTvdtlsGkey.
            @SuppressWarnings("synthetic-access")
            @Override
            protected void doInTransactionWithBizViolation()
                    throws BizViolation {


                /*
                The caller gate and gate stage IDs are extracted from the web service request.
                They decide which truck visit status group is searched.
                 */
                CachedGateStage stage = null;
                // The first extraction has no default gate; if the request names no gate it yields
                // null, and the search stays on IN_PROGRESS visits.
                _trkGatePos = TruckGatePosition.extractFromXml(inESubmitMultipleTransactions, null);
                TruckVisitStatusGroupEnum tvsgrp = TruckVisitStatusGroupEnum.IN_PROGRESS;
                if (_trkGatePos != null) {
                    stage = _trkGatePos.getStage();
                    // Stages that allow transaction edits widen the search to ACTIVE_COMPLETE, so
                    // a visit that has already completed can still be found and changed.
                    if (stage.isTransactionEditAllowed()) {
                        tvsgrp = TruckVisitStatusGroupEnum.ACTIVE_COMPLETE;
                    }
                }
                TruckVisitDetails tvdtls = GateApiXmlUtil.findTruckVisit(
                        inESubmitMultipleTransactions, tvsgrp, Boolean.TRUE);
                if (tvdtls != null) {
                    setTvdtls(tvdtls);
                    String defaultGateId = null;
                    if (_tvdtls.getTvdtlsGate() != null) {
                        // The found visit's gate becomes the fallback gate id for the
                        // re-extraction below, so a request without gate-id still gets a position
                        // once a visit is known.
                        defaultGateId = _tvdtls.getTvdtlsGate().getGateId();
                    }

                    // Update the gate and stage id in case they changed.
                    _trkGatePos = TruckGatePosition.extractFromXml(inESubmitMultipleTransactions, defaultGateId);
                }
            }
        };

            /*
             The persistence template invokes the transaction callback and
             finds the truck visit based on the information in the request.
              */

        MessageCollector mcFindTv = new PersistenceTemplateSessionProhibited(inUserContext).invoke(findTvCb);

        // On error the messages are forwarded and the method ends without submitting anything or
        // writing visit elements to the response.
        if (mcFindTv.hasError()) {
            ArgoUtils.appendMessagesToCollector(inMessageCollector, mcFindTv.getMessages());
        } else {
            SubmitTransactionHandler submitTransactionHandler = new SubmitTransactionHandler();
            PrintRequestList printRequestList = new PrintRequestList();
            // Set only for the first call to SubmitTransactionHandler.execute and cleared right
            // after it, so later transactions are submitted with false.
            Boolean isFirstTransaction = true;
            // jdom returns a raw list, hence the unchecked cast; an empty truck-transactions
            // element means no submits but still a status update.
            for (Element eTran : (List<Element>) eTrans.getChildren()) {

                // Create <submit-transaction> element to pass for processing in SubmitTransactionHandler
                Element eSubmitTransaction = new Element("submit-transaction");
                Element eGateId = new Element("gate-id");
                Element eStageId = new Element("stage-id");
                Element eLaneId = new Element("lane-id");
                Element eTruckVisit = new Element("truck-visit");
                Element eTruck = new Element("truck");
                Element eDriver = new Element("driver");

                // Get <gate-id>, <stage-id>, <lane-id>, <truck-visit>, <truck>, <driver> elements from the main request
                eGateId = inESubmitMultipleTransactions.getChild("gate-id");
                eStageId = inESubmitMultipleTransactions.getChild("stage-id");
                eLaneId = inESubmitMultipleTransactions.getChild("lane-id");
                eTruckVisit = inESubmitMultipleTransactions.getChild("truck-visit");
                eTruck = inESubmitMultipleTransactions.getChild("truck");
                eDriver = inESubmitMultipleTransactions.getChild("driver");

                // Add child elements to submit-transaction element
                if (eGateId != null) {
                    // jdom rejects content that already has a parent, so a detached copy is added;
                    // the original must stay in the request because every iteration copies it
                    // again.
                    eSubmitTransaction.addContent(((Content) eGateId.clone()).detach());
                }

                if (eStageId != null) {
                    eSubmitTransaction.addContent(((Content) eStageId.clone()).detach());
                }

                if (eLaneId != null) {
                    eSubmitTransaction.addContent(((Content) eLaneId.clone()).detach());
                }

                if (eTruckVisit != null) {
                    eSubmitTransaction.addContent(((Content) eTruckVisit.clone()).detach());
                }

                if (eTruck != null) {
                    eSubmitTransaction.addContent(((Content) eTruck.clone()).detach());
                }

                if (eDriver != null) {
                    eSubmitTransaction.addContent(((Content) eDriver.clone()).detach());
                }

                if (eTran != null) {
                    eSubmitTransaction.addContent(((Content) eTran.clone()).detach());
                }

                // Read from the outer request on each pass and copied onto every generated
                // request, so all transactions share one override setting, default false.
                Boolean overrideErrors = XmlUtil.getAttributeBooleanValue(inESubmitMultipleTransactions, "override-errors", false, inESubmitMultipleTransactions.getNamespace());
                XmlUtil.setAttribute(eSubmitTransaction, "override-errors", overrideErrors, eSubmitTransaction.getNamespace());

                // processing of a single submit-transaction element
                submitTransactionHandler.execute(inUserContext, inMessageCollector,
                        eSubmitTransaction,
                        inOutEResponse,
                        inOutAdditionalResponses,
                        inClientType,
                        null, true, isFirstTransaction, printRequestList, inWslogGkey);
                isFirstTransaction = false;
            }

            /*
              After all transactions are submitted, the truck visit status is maintained and
              the visit details and the list of transactions are added to the web service response.
            */

            TvTranPersistenceCallback tvStatusCb = new TvTranPersistenceCallback(findTvCb.getTvdtlsGkey()) {

                // Runs in a second, separate transaction after all submits. It works on the visit
                // whose gkey the first callback found, so it sees the state those submits left
                // behind.
                @SuppressWarnings("synthetic-access")
                @Override
                protected void doInTransactionWithBizViolation()
                        throws BizViolation {

                    // Recalculate status unless a transaction has already completed
                    if (!_tvdtls.hasCompletedTransaction()) {
                        // The status is recalculated only while no transaction of the visit has
                        // completed.
                        _tvdtls.maintainStatus();
                    }

                    List<UserMessage> visitMessages = new ArrayList<UserMessage>();
                    // A copy of every message collected so far, including those from each
                    // submitted transaction, is attached to the visit in the response.
                    visitMessages.addAll(inMessageCollector.getMessages());

                    // The visit is kept when it or one of its transactions is in trouble, or when
                    // no error was collected. For example, if one transaction failed and nothing
                    // is in trouble, the visit details are dropped and only the messages are
                    // written.
                    if (_tvdtls.hasTrouble() || _tvdtls.hasTroubleTransaction() || !inMessageCollector.hasError()) {
                        /*
                        The visit stays in the response while it is in trouble or no error was reported.
                        */
                    } else {
                        _tvdtls = null;
                    }


                    // The stage id comes from the gate position resolved by the first callback,
                    // not from any submitted transaction.
                    GateApiXmlUtil.addVisitAndTransactionElements(inOutEResponse,
                            findTvCb.getTruckGatePosition().getStageId(),
                            _tvdtls, visitMessages, (TruckActionsHolder) null, responseFilter, noContent, printRequestList);
                }
            };

            // Messages from the status callback are appended whether or not they contain errors.
            MessageCollector mcTvStatus = new PersistenceTemplateSessionProhibited(inUserContext).invoke(tvStatusCb);
            ArgoUtils.appendMessagesToCollector(inMessageCollector, mcTvStatus.getMessages());
        }
    }

    @Override
    public boolean isSelfManagedTransactionHandler() {
        // Returns true; this handler opens its own transactions through the two persistence
        // template calls above.
        return true;
    }
}
