package com.talbero.road.business.adaptor.truckvisit;

import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Clears the transaction sequence number of the truck visit's currently
 * active transactions.
 *
 */
public class ClearTransactionSequence extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "clearTransactionSequence";

    @Override
    public void execute(TransactionAndVisitHolder inWfCtx) {

        // For the active transactions, make sure that their TRAN_SEQ_NBR is NULL
        for (TruckTransaction tran : inWfCtx.getTv().getActiveTransactions()) {
            // Only active transactions are cleared. Others keep their sequence number.
            tran.setTranSeqNbr(null);
        }
    }
}
