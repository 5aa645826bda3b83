/*
 * For RI truck transactions, copies the transaction's discharge point into the unit routing as
 * POD1 and its destination into the unit goods. Each value is written only when the transaction
 * holds one, so blank fields keep the unit's current values.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * For RI transactions, copies the discharge point to the unit routing POD1 and the destination to the unit goods.
 */
public class ApplyPodDestinationToRouting extends BaseGateTaskAdaptor {
    public static final String BEAN_ID = "applyPodDestinationToRouting";

    @Override
    public void execute(TransactionAndVisitHolder inTvHolder) throws BizViolation {
        TruckTransaction tran = inTvHolder.getTran();
        // The subtype is read directly, so the holder must carry a transaction; every other
        // subtype returns before the unit is touched.
        if(!TranSubTypeEnum.RI.equals(tran.getTranSubType())){
            return;
        }
        Unit unit = tran.getTranUnit();
        if(unit != null){
            Routing routing = unit.getUnitRouting();
            if(tran.getTranDischargePoint1() != null){
                routing.setRtgPOD1(tran.getTranDischargePoint1());
            }
            if(tran.getTranDestination() != null){
                GoodsBase gds = unit.getUnitGoods();
                // The destination is applied only when the unit has goods; otherwise it is dropped
                // without error.
                if(gds != null){
                    gds.setDestination(tran.getTranDestination());
                }
            }
        }
    }


}
