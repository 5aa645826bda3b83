/*
 * Compares the trucking company on a truck transaction with the trucking company named on its
 * equipment order. When they differ, it appends a SEVERE message carrying both company ids and the
 * order number.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectTranNotMatchingBookingTrkc extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectTranNotMatchingBookingTrkc";

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {

        TruckTransaction tran = inOutDao.getTran();

        if (tran != null) {

            // The transaction's own trucking company is used first; the truck visit details are
            // consulted only when that is null.
            TruckingCompany trkco = tran.getTranTruckingCompany() !=null ? tran.getTranTruckingCompany() : tran.getTranTruckVisit().getTvdtlsTrkCompany();
            EquipmentOrder eqo = tran.getTranEqo();

            // Any missing side skips the check: no order, no company on the order, or no company
            // resolved. Only a definite mismatch between two company objects is reported.
            if (eqo != null && eqo.getEqoTruckCo() != null && trkco != null &&
                !trkco.equals(eqo.getEqoTruckCo())) {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                                                RoadPropertyKeys.GATE__TRKC_NOT_MATCHING_ORDER,
                                                                null,
                                                                new String[]{trkco.getBzuId(),
                                                                eqo.getEqoTruckCo().getBzuId(),
                                                                eqo.getEqboNbr()});
            }
        }
    }
}
