/*
 * Flags a gate transaction that turns out to be out of gauge when the record it was advised
 * against says it is not. If the transaction has a unit, that unit's OOG flag is checked.
 * Otherwise the transaction's equipment order item is checked. When the advised record is not OOG,
 * the transaction's OOG flag is set and isTranReallyOog confirms it, a SEVERE message is appended
 * to the shared message collector. Nothing is thrown.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.util.Map;

public class RejectOOGIfNonOOGAdvised extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {

    public static final String BEAN_ID        = "rejectOOGIfNonOOGAdvised";

    /**
     * Execute the business logic
     * @param inOutDao        Input/Output data access object.
     */
    public void execute(TransactionAndVisitHolder inOutDao) {

        // The holder overload unwraps the transaction and parameters and delegates; the map is
        // accepted but not read by the bean overload.
        execute(inOutDao.getTran(), inOutDao.getParameters());
    }

    public void execute(IUnitBean inTran, Map<String, Object> inParams) {

        // Both arms of the conditional yield the same value; a null unit sends control to the
        // equipment order item branch.
        Unit preadvice = inTran.getTranUnit() != null ? inTran.getTranUnit() : null;

        if (preadvice != null) {  // Preadvised

            // A null unit OOG flag counts as not OOG; a null transaction OOG flag skips the check,
            // so isTranReallyOog is consulted only once OOG data was captured.
            if (!Boolean.TRUE.equals(preadvice.getUnitIsOog()) && inTran.getTranIsOog() != null) {
                // Check if Actual OOG
                if (inTran.isTranReallyOog()) {
                    RoadBizUtil.getMessageCollector().appendMessage(
                        MessageLevel.SEVERE,
                        RoadPropertyKeys.GATE__NON_OOG_PREADVICE,
                        null,
                        new String[] {preadvice.getUnitId()});
                }
            }

        } else {

            EquipmentOrderItem eoi = inTran.getTranEqoItem();
            if (eoi != null) {
                // Here too a null or FALSE order item flag is treated as a non-OOG order.
                if ((eoi.getEqoiIsOog() == null || eoi.getEqoiIsOog().equals(Boolean.FALSE)) && inTran.getTranIsOog() != null) {
                    // Check if Actual OOG
                    if (inTran.isTranReallyOog()) {
                        // The message names the order number reached through the item's order
                        // rather than a unit id, since no unit exists in this branch.
                        RoadBizUtil.getMessageCollector().appendMessage(
                            MessageLevel.SEVERE,
                            RoadPropertyKeys.GATE__NON_OOG_ORDER,
                            null,
                            new String[] {eoi.getEqboiOrder().getEqboNbr()});
                    }
                }
            }
        }
    }
}
