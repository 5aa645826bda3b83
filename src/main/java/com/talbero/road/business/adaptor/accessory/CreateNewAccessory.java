/*
 * For each of the chassis and container slots on the truck transaction, links an accessory when
 * none is linked yet. It looks the entered accessory number up, and if no accessory has that
 * number it creates one marked as sourced from the in-gate, gives it an owner and operator, and
 * stores the result on the transaction. The two slots run the same steps independently. A
 * BizViolation in the chassis slot is recorded on the exception chain and the container slot still
 * runs. Nothing is done when the holder has no transaction or a slot has no number.
 */
package com.talbero.road.business.adaptor.accessory;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Creates new Accessories for this transaction
 */

public class CreateNewAccessory extends BaseGateTaskAdaptor {


    public static final String BEAN_ID = "createNewAccessory";

    public CreateNewAccessory() {

    }

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {

        //Get the transaction
        TruckTransaction tran = inOutDao.getTran();

        if (tran != null) {

            // == Chassis Accessory ==

            // First look for an existing accessory
            Accessory chsAcc = tran.getTranChsAccessory();

            // If there is already an accessory, we're done.
            if (chsAcc == null) {

                // Get transaction field values
                String chsAccNbr = tran.getTranChsAccNbr();
                ScopedBizUnit chsAccOperator = tran.getTranChsAccOperator();
                ScopedBizUnit chsAccOwner = tran.getTranChsAccOwner();

                // Get field changes
                String chsAccTypeId = (String) inOutDao.get(RoadBizMetafield.T_TRAN_CHS_ACC_TYPE_ID);
                // A type id already on the transaction wins over the holder's field change. For
                // example, holder "X" with transaction null gives "X", and holder "X" with
                // transaction "Y" gives "Y".
                if (tran.getTranChsAccTypeId() != null) {
                    chsAccTypeId = tran.getTranChsAccTypeId();
                }
                // This owner id from the field changes is only used for a newly created accessory,
                // and only when the transaction carries no owner.
                String chsAccOwnerId = (String) inOutDao.get(RoadField.TRAN_CHS_ACC_OWNER_ID);

                if (chsAccNbr != null) {
                    try {
                        chsAcc = Accessory.findAccessory(chsAccNbr);
                        // An accessory found by number is linked as it is; its owner and operator
                        // are left untouched.
                        if (chsAcc == null) {

                            chsAcc = Accessory.createAccessory(chsAccNbr, chsAccTypeId, DataSourceEnum.IN_GATE);
                            // An owner set on the transaction takes precedence; the owner id is
                            // looked up only as a fallback.
                            if ((chsAccOwnerId != null) && (chsAccOwner == null)) {
                                chsAccOwner = ScopedBizUnit.findEquipmentOwner(chsAccOwnerId);
                            }
                            if (chsAccOwner != null) {
                                EquipmentState.upgradeEqOwner(chsAcc,chsAccOwner, DataSourceEnum.IN_GATE);
                            }
                            if (chsAccOperator != null) {
                                EquipmentState.upgradeEqOperator(chsAcc, chsAccOperator, DataSourceEnum.IN_GATE);
                            }
                        }

                        // Runs for both the found and the created case, so the slot is linked
                        // either way.
                        tran.setTranChsAccessory(chsAcc);
                    } catch (BizViolation bizViolation) {
                        // The violation is collected rather than thrown, so the container slot is
                        // still processed; this slot stays unlinked if the failure came before the
                        // link was set.
                        RoadBizUtil.appendExceptionChain(bizViolation);
                    }
                }
            }

            // == Container Accessory ==

            // First look for an existing accessory
            Accessory ctrAcc = tran.getTranCtrAccessory();

            // If there is already an accessory, we're done.
            if (ctrAcc == null) {

                // Get transaction field values
                String ctrAccNbr = tran.getTranCtrAccNbr();
                ScopedBizUnit ctrAccOperator = tran.getTranCtrAccOperator();
                ScopedBizUnit ctrAccOwner = tran.getTranCtrAccOwner();
                // Get field changes
                String ctrAccTypeId = (String) inOutDao.get(RoadBizMetafield.T_TRAN_CTR_ACC_TYPE_ID);
                // Same precedence as the chassis type id: the transaction value overrides the
                // holder's field change.
                if (tran.getTranCtrAccTypeId() != null) {
                    ctrAccTypeId = tran.getTranCtrAccTypeId();
                }
                String ctrAccOwnerId = (String) inOutDao.get(RoadField.TRAN_CTR_ACC_OWNER_ID);

                // Get ready to save transaction fields
                if (ctrAccNbr != null) {
                    try {
                        ctrAcc = Accessory.findAccessory(ctrAccNbr);
                        if (ctrAcc == null) {
                            ctrAcc = Accessory.createAccessory(ctrAccNbr, ctrAccTypeId, DataSourceEnum.IN_GATE);
                            // As for the chassis, the owner id lookup is only a fallback when the
                            // transaction has no container accessory owner.
                            if ((ctrAccOwnerId != null) && (ctrAccOwner == null)) {
                                ctrAccOwner = ScopedBizUnit.findEquipmentOwner(ctrAccOwnerId);
                            }
                            if (ctrAccOwner != null) {
                                EquipmentState.upgradeEqOwner(ctrAcc, ctrAccOwner, DataSourceEnum.IN_GATE);
                            }
                            if (ctrAccOperator != null) {
                                EquipmentState.upgradeEqOperator(ctrAcc, ctrAccOperator, DataSourceEnum.IN_GATE);
                            }
                        }

                        tran.setTranCtrAccessory(ctrAcc);
                    } catch (BizViolation bizViolation) {
                        // A container failure is collected the same way and leaves the chassis
                        // result in place.
                        RoadBizUtil.appendExceptionChain(bizViolation);
                    }
                }
            }
        }
    }
}
