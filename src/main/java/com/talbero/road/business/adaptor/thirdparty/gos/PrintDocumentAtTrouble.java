/*
 * Prints one document for the current transaction, chosen by the docTypeId value in the workflow
 * holder, when GOS is enabled and the caller is a trouble clerk. The type id is looked up and
 * checked against the transaction's hazard, reefer and trouble state. The latest document of that
 * type is then sent to the gate console with printDocument. An unknown type, or a document that
 * was never created, adds a warning message. A missing id, or a type the transaction does not
 * require, is skipped silently.
 */
package com.talbero.road.business.adaptor.thirdparty.gos;

import com.talbero.argo.business.model.DocumentType;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.model.Document;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

public class PrintDocumentAtTrouble extends GosPrintAdaptor implements GateConfigurationParameterConstants {

    public static final String BEAN_ID = "printDocumentAtTrouble";

    @Override
    public void execute(final TransactionAndVisitHolder inOutDao) {
        if (gosIsEnabled() && inOutDao.isTroubleClerk()) {
            String doctypeid = (String) inOutDao.get("docTypeId");
            TruckTransaction tran = inOutDao.getTran();
            if (doctypeid != null) {
                DocumentType docType = DocumentType.findDocumentType(doctypeid);
                if (docType == null) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.WARNING, RoadPropertyKeys.GATE__PRINT_INVALID_DOC_TYPE, null, new Object[]{doctypeid});
                } else if (docType.isDocumentRequired(tran.getTranIsHazard(), (tran.getTranUnit() != null && tran.getTranUnit().isReefer()),
                        TranStatusEnum.TROUBLE.equals(tran.getTranStatus()))) {
                    Document doc = Document.findLatestDocByType(inOutDao.getTran(), docType);
                    if (doc == null) {
                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.WARNING, RoadPropertyKeys.GATE__PRINT_DOC_NEVER_CREATED, null, new Object[]{doctypeid});
                    } else {
                        printDocument(doc, inOutDao.getGateConsole());
                    }
                }
            }
        }
    }

}
