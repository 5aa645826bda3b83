/*
 * Reports a SEVERE GATE__PIN_NBR_NOT_ENTERED message, with no arguments, when the transaction has
 * no entered PIN. Breakbulk deliveries always require one. Other transactions require one only
 * when the line operator's use-PIN flag is true. Only null counts as missing, so an empty string
 * passes.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectPinNbrNotEntered extends BaseGateTaskAdaptor {

    public static final String BEAN_ID        = "rejectPinNbrNotEntered";

    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        if(tran != null) {
            String tranPinNbr = tran.getTranPinNbr();
            LineOperator line = tran.getTranLine();
            // Breakbulk is tested first, so a breakbulk delivery is checked even when it has no
            // line operator.
            if(tran.isBreakbulkDelivery()){ // For Breakbulk Delivery
                if(tranPinNbr == null) {
                    RoadBizUtil.getMessageCollector().appendMessage(
                            MessageLevel.SEVERE,
                            RoadPropertyKeys.GATE__PIN_NBR_NOT_ENTERED,
                            null,
                            null);
                }
            } else if(line != null) {  // For regular unit delivery
                // A non-breakbulk transaction without a line operator is never checked.
                if(checkLineOperatorForPinBasedDelevery(line) && tranPinNbr == null) {
                    RoadBizUtil.getMessageCollector().appendMessage(
                            MessageLevel.SEVERE,
                            RoadPropertyKeys.GATE__PIN_NBR_NOT_ENTERED,
                            null,
                            null);
                }
            }
        }
    }

    /**
     * A null use-PIN flag is read as false.
     */
    private boolean checkLineOperatorForPinBasedDelevery(LineOperator inLineOperator) {
        if(inLineOperator != null && inLineOperator.getLineopUsePinNbr() != null) {
            return inLineOperator.getLineopUsePinNbr();
        }
        return false;
    }

}
