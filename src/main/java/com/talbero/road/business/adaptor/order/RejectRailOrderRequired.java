package com.talbero.road.business.adaptor.order;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Rejects a rail gate transaction that has no rail order number.
 */
public class RejectRailOrderRequired extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {

    public static final String BEAN_ID = "rejectRailOrderRequired";

    /**
     * Unit-level check: only a null order number is rejected, and no lookup of the order is made
     * here.
     */
    public void execute(IUnitBean inUnitTran) throws BizViolation {
        String eqoNbr = inUnitTran.getTranEqoNbr();

        if (eqoNbr == null) {
            RoadBizUtil.getMessageCollector().appendMessage(
                    MessageLevel.SEVERE,
                    RoadPropertyKeys.GATE__RAIL_ORDER_REQUIRED, null, null);

        }
    }

	// The check is done per unit only; nothing to do at transaction level
	public void execute(TransactionAndVisitHolder inTran) throws BizViolation {
	}
}
