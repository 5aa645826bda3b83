package com.talbero.road.business.adaptor.bundle;

import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionBundle;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Set;

/**
 * Purpose: Reject the gate transaction if the equipment to be bundled up cannot be used by the line.
 */

public class RejectBundleCannotBeUsedByLine extends BaseGateTaskAdaptor {

    /**
     * The line operator is taken from the chassis first and falls back to the container. It stays
     * null when the transaction has neither.
     */
    public void execute(TransactionAndVisitHolder inDao) {

        TruckTransaction tran = inDao.getTran();
        if (tran != null) {
            Equipment ctr = tran.getTranContainer();
            TruckingCompany inTrkc = tran.getTranTruckingCompany();
            ScopedBizUnit lineOperator = null;
            Equipment chs = tran.getTranChassis();

            if (chs != null) {
                lineOperator = chs.getEquipmentOperator();
            } else if (ctr != null) {
                lineOperator = ctr.getEquipmentOperator();
            }

            // Check that each bundled equipment can be used by the line of the inbound ctr/chs.
            checkBundleLineWithEquipLine(tran, lineOperator, inTrkc);
        }
    }

    /**
     * Check that each bundled equipment can be used by the line of the inbound ctr/chs.
     */
    private void checkBundleLineWithEquipLine(TruckTransaction inTran, ScopedBizUnit inLineOperator, TruckingCompany inTrkc) {
        Set<TruckTransactionBundle> tranBundles;
        // With no bundle or an empty bundle, nothing is checked.
        if (inTran.getTranBundle() != null && !inTran.getTranBundle().isEmpty()) {
            tranBundles = inTran.getTranBundle();
            for (TruckTransactionBundle bundle : tranBundles) {
                Equipment equipment = Equipment.findEquipment(bundle.getTranbundleNbr());
                // Every bundled equipment is checked against the same line operator and trucking
                // company taken from the inbound equipment.
                RoadBizUtil.rejectCannotBeUsedByLine(inLineOperator, inTrkc, equipment);
            }
        }

    }

    public static final String BEAN_ID = "rejectBundleCannotBeUsedByLine";
}
