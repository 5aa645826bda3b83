/*
 * Adds a severe gate message for each of the chassis and container slots where an accessory number
 * was entered but no accessory is linked to the transaction.
 */
package com.talbero.road.business.adaptor.accessory;

import com.talbero.argo.business.reference.Accessory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 *  From looking up the Accessory, if the Accessory is not found in the database,
 *  reject the transaction.
 */
public class RejectAccessoryUnknown extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectAccessoryUnknown";

    public RejectAccessoryUnknown() {
    }

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {
        TruckTransaction tran = inOutDao.getTran();
        if (tran != null) {
            // Do the checks for the accessories
            rejectAccUnknown(tran.getTranChsAccNbr(), tran.getTranChsAccessory());
            rejectAccUnknown(tran.getTranCtrAccNbr(), tran.getTranCtrAccessory());
        }
    }

    private void rejectAccUnknown(String inAccId, Accessory inAcc) {
        // Both conditions matter: without a number no accessory was asked for, so an empty link is
        // no error. With a number and no link, one message carries that number; two failing slots
        // give two messages.
        if (inAccId != null && inAcc == null) {
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__ACC_UNKNOWN, null,
                    new String[]{inAccId});
        }
    }
}
