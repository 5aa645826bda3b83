/*
 * Queues or sends a gate document for printing, but only when no error has been collected. The
 * document type id, copy count and popup flag come from the holder's parameters. The latest
 * document of that type is looked up for the transaction if there is one, otherwise for the truck
 * visit. printDocument turns these into a print request on the holder. When GOS outbound is on, a
 * clerk with manual printer selection gets the request, and every other case sends the document to
 * the lane's gate printer.
 */
package com.talbero.road.business.adaptor.document;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.Lane;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.thirdparty.gos.GosPrintAdaptor;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.model.Document;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import org.springframework.util.StringUtils;

public class PrintDocument extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {

    public static final String BEAN_ID = "printDocument";

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {
        if (!RoadBizUtil.getMessageCollector().hasError()) {

            String doctypeid = (String) inOutDao.get("docTypeId");
            String noOfCopies = (String) inOutDao.get("printNoOfCopies");
            String dispPrintPopup = (String) inOutDao.get("displayPrintPopup");
            DocumentType docType = DocumentType.findDocumentType(doctypeid);
            if (docType != null) {
                if (inOutDao.hasTransaction()) {
                    TruckTransaction tran = inOutDao.getTran();
                    // For a transaction, printing happens only if the document type is required
                    // for its hazard flag, reefer unit and TROUBLE status. A transaction with no
                    // unit counts as non-reefer.
                    if(docType.isDocumentRequired(tran.getTranIsHazard(), (tran.getTranUnit() != null && tran.getTranUnit().isReefer()), (TranStatusEnum.TROUBLE.equals(tran.getTranStatus())))) {
                        Document doc = Document.findLatestDocByType(tran, docType);
                        printDocument(doc, doctypeid, noOfCopies, dispPrintPopup, tran.getTranGkey(), inOutDao);
                    }
                } else {
                    Document doc = Document.findLatestDocByType(inOutDao.getTv(), docType);
                    printDocument(doc, doctypeid, noOfCopies, dispPrintPopup, inOutDao.getTv().getCvdGkey(), inOutDao);
                }
            } else {
                // An unknown type id produces a warning naming the id, and nothing is printed.
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.WARNING, RoadPropertyKeys.GATE__PRINT_INVALID_DOC_TYPE, null, new Object[]{doctypeid});
            }
        }
    }

    public void printDocument(final Document inDocument, final String inDocumentTypeId, final String inNoOfCopies, final String inDisplayPrintPopup, final Long inTvOrTranGkey, final TransactionAndVisitHolder inOutDao) {
        if (inDocument == null) {
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.WARNING, RoadPropertyKeys.GATE__PRINT_DOC_NEVER_CREATED, null, new Object[]{inDocumentTypeId});
        } else {
            try {
                //Processing printing the document.
                final Long noOfCopies = StringUtils.hasLength(inNoOfCopies) ? Long.valueOf(inNoOfCopies).longValue() : 0L;
                boolean displayPrintPopup = false;
                // The popup flag is compared case-insensitively with TRUE, so "true" or "True"
                // turn it on. Any other value leaves it off.
                if (StringUtils.hasLength(inDisplayPrintPopup) && "TRUE".equals(inDisplayPrintPopup.toUpperCase())) {
                    displayPrintPopup = true;
                }
                boolean docAddedToRequest = false;
                // A request is queued only when at least one copy or the popup is wanted.
                // docAddedToRequest records this so the clerk branch below does not queue it
                // twice.
                if (noOfCopies > 0 || displayPrintPopup) {
                    inOutDao.addPrintRequest(inDocument, noOfCopies, displayPrintPopup, inTvOrTranGkey);
                    docAddedToRequest = true;
                }

                // If GOS Outbound has been enabled print the document on the Gate printers.
                if (RoadConfig.GOS_OUTBOUND_ENABLED.isOn(ContextHelper.getThreadUserContext())) {
                    if (RoadConfig.GOS_PRINTER_SELECTION_MANUAL.isOn(ContextHelper.getThreadUserContext())
                            && GateClientTypeEnum.CLERK.equals(inOutDao.getGateClientType())) {
                        if (!docAddedToRequest) {
                            // For a clerk with manual printer selection, the document is always
                            // queued, even with zero copies and no popup.
                            inOutDao.addPrintRequest(inDocument, noOfCopies, displayPrintPopup, inTvOrTranGkey);
                        }
                    } else {
                        Lane lane = inOutDao.getLane();
                        // The lane is reloaded as a GateLane by its key. Without a lane, null is
                        // passed to the printer call.
                        final GateLane gateLane  = (lane != null) ? GateLane.loadLaneByPrimaryKey(lane.getLaneGkey()) : null;
                        // The anonymous subclass's execute prints the captured document on the
                        // holder's gate console and the resolved lane.
                        GosPrintAdaptor printAdaptor = new GosPrintAdaptor() {
                            @Override
                            public void execute(TransactionAndVisitHolder inTvTran) {
                                printDocument(inDocument, inTvTran.getGateConsole(),gateLane);
                             }
                        };

                        printAdaptor.execute(inOutDao);
                    }
                }

            } catch (BizViolation bizViolation) {
                // A BizViolation is appended to the message chain instead of being propagated to
                // the caller.
                RoadBizUtil.appendExceptionChain(bizViolation);
            }
        }
    }
}
