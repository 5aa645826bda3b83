/*
 * Adds a severe own-chassis-not-allowed message whenever the transaction's own-chassis flag is
 * set. Nothing else about the chassis is checked.
 */
package com.talbero.road.business.adaptor.chassis;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Reject a transaction when the transaction is for it's own chassis.
 */
public class RejectOwnChassisNotAllowed extends BaseGateTaskAdaptor{
    public static final String BEAN_ID = "rejectOwnChassisNotAllowed";

    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        if (tran.getTranChsIsOwners()) {
            // The message takes no parameters, so its text cannot name the chassis. A false flag
            // leaves the transaction untouched.
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE_OWN_CHASSIS_NOT_ALLOWED, null, null);
        }
    }
}
