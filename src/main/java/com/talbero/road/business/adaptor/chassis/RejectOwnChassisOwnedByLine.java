/*
 * For own-chassis transactions, looks up the equipment by its chassis number. It adds a severe
 * message naming the chassis and the business unit when the equipment has an operator or an owner.
 */
package com.talbero.road.business.adaptor.chassis;

import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Reject an own-chassis transaction if the chassis is operated or owned by a line.
 */
public class RejectOwnChassisOwnedByLine extends BaseGateTaskAdaptor {
    public static final String BEAN_ID = "rejectOwnChassisOwnedByLine";

    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        if (tran.getTranChsIsOwners()) {
            String chsNbr = tran.getTranChsNbr();
            // If there is no chassis number, or no equipment record matches it, the check ends
            // quietly and adds no message.
            if (chsNbr == null) {
                return;
            }
            Equipment chs = Equipment.findEquipment(chsNbr);
            if (chs == null) {
                return;
            }
            ScopedBizUnit operator = EquipmentState.getEqOperator(chs);
            ScopedBizUnit owner = EquipmentState.getEqOwner(chs);
            // The operator takes precedence over the owner, so when both exist the message reports
            // the operator's id.
            ScopedBizUnit line = operator != null ? operator : owner;
            if (line != null ) {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE_OWN_CHASSIS_OWNED_BY_LINE, null,
                        new Object[]{chsNbr, line.getBzuId()});
            }
        }
    }
}
