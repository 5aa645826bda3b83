package com.talbero.road.business.adaptor.order;

import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.RoadManagerUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Checks for an equipment order && equipment order item is available on the
 * transaction AND tally limit has NOT been reached.
 *
 */
public class RejectAppointmentOrderItemQtyExceeded extends BaseGateTaskAdaptor {
    public static final String BEAN_ID = "rejectAppointmentOrderItemQtyExceeded";

    @Override
    public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
        TruckTransaction tran = inDao.getTran();
        String ctr = tran.getTranCtrNbr();
    // check other available information on the equip order item
        EquipmentOrderItem eqoItem = tran.getTranEqoItem();
        TranSubTypeEnum tranType = tran.getTranSubType();
        String apptNbr = tran.getTranAppointmentNbr();
        Unit unit = tran.getTranUnit();
        DrayStatusEnum drayStatus = null;
        if (unit != null) {
            drayStatus = unit.getUnitDrayStatus();
        }
        
        // Without an order item there is no tally to check, and the task passes silently.
        if (eqoItem != null) {
          // We do not want to check if transaction is from APPOINTMENT STAGE & has ctr number for booking  
        	if (GateStageTypeEnum.APPT.equals(inDao.getStageType())) {
        		// The container number is cleared, so the tally check below receives null for it.
        		ctr = null;
            }
            
            //checking the tally of container and eqoi and also for booking
            if (!(DrayStatusEnum.OFFSITE.equals(drayStatus) || (DrayStatusEnum.TRANSFER.equals(drayStatus)))) {
               // Units that are OFFSITE or TRANSFER skip the check. A missing unit or a null dray
               // status is still checked.
               if (RoadManagerUtil.isTallyLimitReached(eqoItem, tranType,ctr,apptNbr)) {
                   // The SEVERE message is collected, not thrown, so the remaining tasks still
                   // run. Its arguments are order number, size, ISO group and height.
                   RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__BKG_QTY_EXCEEDED,
                        null, new Object[]{tran.getTranEqoNbr(),eqoItem.getEqoiEqSize(),eqoItem.getEqoiEqIsoGroup(),eqoItem.getEqoiEqHeight()});
                                       
                }
            }
        }
    }
}
