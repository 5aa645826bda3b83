/*
 * Adds a severe message when a transaction is not out of gauge but what was advised for it is. The
 * holder entry point passes the transaction and the holder's parameters to the second execute.
 * That method checks the transaction's unit when there is one and otherwise its equipment order
 * item.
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

/**
 * <p>Rejects a transaction that is not out of gauge when its preadvised unit or order item is.</p>
 *
 */
public class RejectNonOOGIfOOGAdvised extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {


    @Override
    public void execute ( TransactionAndVisitHolder inOutDao ) {
        execute( inOutDao.getTran(), inOutDao.getParameters() );
    }

    public void execute ( IUnitBean inTran, Map<String, Object> inParams ) {
        Unit preadvice = inTran.getTranUnit() != null ? inTran.getTranUnit() : null;
        if(preadvice != null ){
            // The transaction counts as not OOG when its flag is FALSE or isTranReallyOog is
            // false. For an OOG unit, flag FALSE reports an error even if isTranReallyOog is true,
            // while flag null with isTranReallyOog true reports none.
            if (Boolean.TRUE.equals(preadvice.getUnitIsOog()) && (Boolean.FALSE.equals(inTran.getTranIsOog()) || !inTran.isTranReallyOog())) {
              //Present Error
              RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__OOG_PREADVICE, null,  new String[]{ preadvice.getUnitId() });
            }
        }else{
            // The order item is consulted only when the transaction has no unit; the same OOG test
            // applies and the message names the order number instead of a unit id.
            EquipmentOrderItem eqoi = inTran.getTranEqoItem();
            if (eqoi != null && Boolean.TRUE.equals(eqoi.getEqoiIsOog()) && (Boolean.FALSE.equals(inTran.getTranIsOog()) || !inTran.isTranReallyOog())) {
                //Present Error
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__OOG_ORDER, null,  new String[]{ eqoi.getEqboiOrder().getEqboNbr() });
            }
        }

    }

    public static final String BEAN_ID  = "rejectNonOOGIfOOGAdvised";
}
