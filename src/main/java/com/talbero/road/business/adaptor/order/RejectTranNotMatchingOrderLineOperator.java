/*
 * Gate task that compares the transaction's line operator with the line on its equipment order.
 * When they differ, it appends a SEVERE message carrying both ids and the order number. The
 * holder-based execute just unwraps the transaction and delegates to the IUnitBean overload, which
 * holds the whole check.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectTranNotMatchingOrderLineOperator extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {

    public static final String BEAN_ID = "rejectTranNotMatchingOrderLineOperator";

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
        TruckTransaction tran = inOutDao.getTran();

        if (tran != null) {
            execute(tran);
        }

    }

    @Override
    public void execute(IUnitBean inTran) throws BizViolation {

        LineOperator line = inTran.getTranLine();
        EquipmentOrder eqo = inTran.getTranEqo();

        // No order, or an order with no line, leaves nothing to compare and nothing is reported.
        if (eqo != null && eqo.getEqoLine() != null) {
            // The order's line is first resolved to a LineOperator, so both sides of equals are
            // line operators. A transaction with no line is never reported.
            if (line != null &&
                !line.equals(LineOperator.resolveLineOprFromScopedBizUnit(eqo.getEqoLine()))) {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                                                RoadPropertyKeys.GATE__LINE_NOT_MATCHING_ORDER,
                                                                null,
                                                                new String[]{line.getBzuId(),
                                                                eqo.getEqoLine().getBzuId(),
                                                                eqo.getEqboNbr()});
            }
        }
    }
}
