/*
 * Raises a severe gate message when the transaction's commodity has a vent percentage but the
 * transaction has no vent-required setting. The holder-based execute takes the truck transaction
 * from the holder and passes it to the unit-bean execute, so both entry points run the same check.
 */
package com.talbero.road.business.adaptor.goods;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * A task that checks whether a ventRequired flag was set when a commodity has vent data
 *
 */
public class RejectCommodityVentRequired extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {

	public static final String BEAN_ID = "rejectCommodityVentRequired";

    public void execute(TransactionAndVisitHolder inOutDao) {

        TruckTransaction tran = inOutDao.getTran();
        execute(tran);
    }

    @Override
    public void execute(IUnitBean inTran) {
        // All three conditions must hold: a null commodity or a null vent percentage skips the
        // check. The commodity id is passed as the message argument.
        if(inTran.getTranCommodity() != null && inTran.getTranCommodity().getCmdyVentPct() != null && inTran.getTranVentRequired() == null) {
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__COMMODITY_VENT_REQUIRED_SETTING_NULL, null, new Object[]{inTran.getTranCommodity().getCmdyId()});
        }
    }
}
