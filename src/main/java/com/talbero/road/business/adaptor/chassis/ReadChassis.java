/*
 * Resolves the chassis record for a gate truck transaction by its number and fills in weights,
 * owner and operator from that record where they are missing. An owner's chassis is never looked
 * up, and the RC sub-type also has its container fields cleared.
 */
package com.talbero.road.business.adaptor.chassis;

import com.talbero.argo.business.reference.Chassis;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class ReadChassis extends BaseGateTaskAdaptor {
    public static final String BEAN_ID = "readChassis";

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {
        TruckTransaction tran = inOutDao.getTran();
        // An owner's chassis is not looked up as equipment, so any chassis resolved earlier is
        // cleared.
        if (Boolean.TRUE.equals(tran.getTranChsIsOwners())) {
            tran.setTranChassis(null);

            // In the in-stage, an owner's chassis number is taken as the assigned one
            if (tran.getTranChsNbr() != null && inOutDao.getConfig().isInStage(tran.getTranStageId())){
                tran.setTranChsNbrAssigned(tran.getTranChsNbr());
            }
        } else {
            // For a delivery in the in-stage the assigned number is looked up; in every other case
            // the transaction's own chassis number is used.
            String chsNbr = (tran.isDelivery() && inOutDao.getConfig().isInStage(tran.getTranStageId())) ? tran.getTranChsNbrAssigned() : tran.getTranChsNbr();
            if (chsNbr != null) {
                Chassis chs = Chassis.findChassis(chsNbr);
                // This is set even when the lookup returns null, so an unknown number also clears
                // any chassis resolved before.
                tran.setTranChassis(chs);
                if (chs != null) {
                    // Weights already on the transaction are kept; only missing ones are filled
                    // from the chassis record.
                    if (tran.getTranChsSafeWeight() == null) {
                        tran.setTranChsSafeWeight(chs.getEqSafeWeightKg());
                    }
                    if (tran.getTranChsTareWeight() == null) {
                        tran.setTranChsTareWeight(chs.getEqTareWeightKg());
                    }

                    // owner, operator
                    boolean isChsMismatch = (tran.getTranChsNbrAssigned() != null && tran.getTranChsNbr() != null) ?
                            !tran.getTranChsNbrAssigned().equals(tran.getTranChsNbr()) : false;

                    // When the assigned and entered numbers differ, an owner already set is
                    // replaced by the looked-up chassis's owner. If the chassis has no owner, the
                    // transaction is left as it is; the operator below follows the same rule.
                    if ((tran.getTranChsOwner() == null || isChsMismatch) && chs.getEquipmentOwner() != null) {
                        tran.setTranChsOwner(chs.getEquipmentOwner());
                        tran.setTranChsOwnerId(chs.getEquipmentOwner().getBzuId());
                    }
                    if ((tran.getTranChsOperator() == null || isChsMismatch) && chs.getEquipmentOperator() != null) {
                        tran.setTranChsOperator(chs.getEquipmentOperator());
                    }
                }
            }

            TranSubTypeEnum subType = tran.getTranSubType();
            // For the RC sub-type the container number, type, assigned number and entity are all
            // cleared, whether or not a chassis was found.
            if (TranSubTypeEnum.RC.equals(subType)) {
                tran.setTranCtrNbr(null);
                tran.setTranCtrTypeId(null);
                tran.setTranCtrNbrAssigned(null);
                tran.setTranContainer(null);
            }
        }

    }
}
