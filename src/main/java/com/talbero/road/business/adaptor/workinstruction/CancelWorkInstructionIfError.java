/*
 * When a severe error has been recorded, sends a "cancel" work-instruction update for the holder's
 * single transaction to its equipment-control handler at the gate's default yard. A failed cancel
 * is not propagated; it becomes a warning that names the chassis number for bare-chassis
 * transactions and the container number otherwise.
 */
package com.talbero.road.business.adaptor.workinstruction;

import com.talbero.community.message.Message;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.xps.XpsMsgFactory;

/** Cancels the WI of the transaction when a severe error has occurred. */
public class CancelWorkInstructionIfError extends XpsAdaptor {

    public static final String BEAN_ID = "cancelWorkInstructionIfError";

    public void execute(TransactionAndVisitHolder inDao) {
        // Without a severe error the method returns at once and leaves the WI untouched.
        if(RoadBizUtil.hasSevereErrorOccured()) {
            TruckTransaction tran = inDao.getTran();
            try {
                Message msg = XpsMsgFactory.workInstructionUpdateRequest(tran.getTranGkey(), "cancel");
                IEcHandler ec = getEcHandler(tran);
                ec.workInstructionUpdate(msg, inDao.getGate().getDefaultYard());
            }
            catch(BizViolation bv) {
                // Bare-chassis transactions are identified by chassis number and all others by
                // container number, with the violation passed as the second argument.
                if(tran.isBareChassis()) {
                    RoadBizUtil.appendMessage(MessageLevel.WARNING, RoadPropertyKeys.GATE__WI_CANCEL_FAILED, tran.getTranChsNbr(), bv);
                }
                else {
                    RoadBizUtil.appendMessage(MessageLevel.WARNING, RoadPropertyKeys.GATE__WI_CANCEL_FAILED, tran.getTranCtrNbr(), bv);
                }
            }
        }
    }
}
