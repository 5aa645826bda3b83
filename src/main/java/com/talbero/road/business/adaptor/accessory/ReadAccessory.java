/*
 * Links the chassis and container accessories named on the transaction to the records found by
 * number, without creating any. Each found accessory's tare weight fills the transaction's tare
 * weight for that slot when none was entered.
 */
package com.talbero.road.business.adaptor.accessory;

import com.talbero.argo.business.reference.Accessory;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Finds an existing Accessory in the db and links it to this transaction.
 */

public class ReadAccessory extends BaseGateTaskAdaptor {


    public static final String BEAN_ID = "readAccessory";

    public ReadAccessory() {

    }

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {

        //Get the transaction
        TruckTransaction tran = inOutDao.getTran();

        //Get Chassis Accessory
        String chsAccNbr = tran.getTranChsAccNbr();
        if (chsAccNbr != null) {
            Accessory acc = Accessory.findAccessory(chsAccNbr);
            // Set even when the lookup finds nothing, so a null replaces any accessory previously
            // linked to this slot.
            tran.setTranChsAccessory(acc);
            // An entered tare weight is kept; the stored weight only fills an empty value.
            if (acc != null && tran.getTranChsAccTareWeight() == null) {
                tran.setTranChsAccTareWeight(acc.getEqTareWeightKg());
            }
        }

        //Get Container Accessory
        String ctrAccNbr = tran.getTranCtrAccNbr();
        if (ctrAccNbr != null) {
            Accessory acc = Accessory.findAccessory(ctrAccNbr);
            tran.setTranCtrAccessory(acc);
            if (acc != null && tran.getTranCtrAccTareWeight() == null) {
                tran.setTranCtrAccTareWeight(acc.getEqTareWeightKg());
            }
        }

    }

}
