/*
 * Gate check that adds a severe message when a temperature-controlled container type carries a
 * commodity that is not temperature controlled. The holder-based execute passes its transaction to
 * the unit-bean execute, so both entry points apply the same rule.
 */
package com.talbero.road.business.adaptor.goods;

import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectCommodityDryCargoInReefer extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor{
    public static final String BEAN_ID = "rejectCommodityDryCargoInReefer";

    public void execute(TransactionAndVisitHolder inOutDao)
    {
        TruckTransaction tran = inOutDao.getTran();
        execute(tran);
    }

    public void execute(IUnitBean inTran)
    {
        Equipment ctr = inTran.getTranContainer();
        Commodity commodity = inTran.getTranCommodity();


        
        // A missing container, commodity or container type leaves nothing to compare, so no
        // message is added; when one is added it carries the type id and the commodity id.
        if ((ctr != null ) && (commodity != null )) {
            EquipType ctrType = ctr.getEqEquipType();
            if ((ctrType != null) && ctrType.isTemperatureControlled() && !commodity.isTemperatureControlled()) {
                    RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__REEFER_WITH_DRY_CARGO, ctrType.getEqtypId(), commodity.getCmdyId());
            }
       }
   }
}
