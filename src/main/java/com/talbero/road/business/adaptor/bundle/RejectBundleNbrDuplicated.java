/*
 * Flags a gate transaction whose bundle repeats equipment: each bundle number is compared,
 * case-sensitively, with the transaction's container, chassis and accessory numbers and with every
 * later bundle entry. Each match appends a SEVERE message to the collector; nothing is thrown, so
 * all entries are checked and every match is reported.
 */
package com.talbero.road.business.adaptor.bundle;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionBundle;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Collection;
import java.util.Iterator;

/**
 * Purpose: Reject the gate transaction if a bundle number matches the transaction's container, chassis or
 * accessory number, or appears more than once in the bundle.
 */

public class RejectBundleNbrDuplicated extends BaseGateTaskAdaptor {

    public void execute(TransactionAndVisitHolder inOutDao) {

        TruckTransaction tran = inOutDao.getTran();
        if (tran != null && tran.getTranBundle() != null) {
            Collection bundle = tran.getTranBundle();
            // The array snapshot gives indexed access for the pairwise check while the iterator
            // walks the entries; j stays one past the iterator's position.
            Object[] bArray = bundle.toArray();
            Iterator it = bundle.iterator();
            int j = 1;
            while (it.hasNext()) {
                TruckTransactionBundle eq = (TruckTransactionBundle) it.next();

                // Entries with a null bundle number are skipped by every check in this loop.
                if (eq.getTranbundleNbr() != null && eq.getTranbundleNbr().equals(tran.getTranCtrNbr())) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__BUNDLE_NBR_MATCHES_CTR, null, new String[]{eq.getTranbundleNbr()});
                }
                if (eq.getTranbundleNbr() != null && eq.getTranbundleNbr().equals(tran.getTranChsNbr())) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__BUNDLE_NBR_MATCHES_CHS, null, new String[]{eq.getTranbundleNbr()});
                }

                if (eq.getTranbundleNbr() != null && eq.getTranbundleNbr().equals(tran.getTranCtrAccNbr())) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__BUNDLE_NBR_MATCHES_CTR_ACC, null, new String[]{eq.getTranbundleNbr()});
                }
                if (eq.getTranbundleNbr() != null && eq.getTranbundleNbr().equals(tran.getTranChsAccNbr())) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__BUNDLE_NBR_MATCHES_CHS_ACC, null, new String[]{eq.getTranbundleNbr()});
                }

                // Only later slots are checked, so when toArray follows iteration order each pair
                // is reported once: for A, B, A the first A checks slots 1 and 2 and matches slot
                // 2, B checks slot 2 only, giving one duplicate message; A, A, A gives three.
                for (int i = j; i < bArray.length; i++) {
                    TruckTransactionBundle tempBundle = (TruckTransactionBundle) bArray[i];
                    if (tempBundle != null && tempBundle.getTranbundleNbr() != null &&
                            tempBundle.getTranbundleNbr().equals(eq.getTranbundleNbr())) {

                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__BUNDLE_NBR_DUPLICATED, null, new String[]{eq.getTranbundleNbr()});
                    }
                }
                j++;
            }
        }
    }

    public static final String BEAN_ID = "rejectBundleNbrDuplicated";
}
