/*
 * Adds hazards from the transaction's equipment order to the transaction's hazards, only for
 * autogate clients or when an appointment is present. The hazards of the booking resolved from the
 * order are merged first, then those of the order item. So an item-level hazard of an IMDG class
 * already taken, by the transaction or by the booking, is not added. mergeHazards either clones
 * the whole incoming Hazards when the transaction has none, or adds deep clones of the items whose
 * class is missing.
 */
package com.talbero.road.business.adaptor.hazards;

import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.orders.business.eqorders.AbstractBooking;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Iterator;

/**
 * A task to read order hazards and merge hazard items of classes not yet present into the existing TRAN_HAZARDS
 *
 */
public class MergeOrderHazards extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "mergeOrderHazards";

    public void execute(TransactionAndVisitHolder inTvHolder) throws BizViolation {

        if (GateClientTypeEnum.AUTOGATE.equals(inTvHolder.getGateClientType())
                || inTvHolder.getAppt() != null) {

            TruckTransaction tran = inTvHolder.getTran();
            if (tran.getTranEqo() != null) {

                // A null result means no booking was resolved from the order, and nothing is
                // merged.
                AbstractBooking bkg = AbstractBooking.resolveAbstractBookingFromEqo(tran.getTranEqo());
                if (bkg != null) {
                    mergeHazards(tran, bkg.getEqoHazards());
                    if (tran.getTranEqoItem() != null) {
                        mergeHazards(tran, tran.getTranEqoItem().getEqoiHazards());
                    }
                }
            }
        }
    }

    private void mergeHazards(TruckTransaction inTran, Hazards inHazardsToMerge) {

        if (inHazardsToMerge != null) {
            // When the transaction has no hazards, a clone is set rather than the order's own
            // Hazards instance.
            if (inTran.getTranHaz() == null) {
                Hazards hazardsCopy = inHazardsToMerge.cloneHazards();
                inTran.setTranHaz(hazardsCopy);
            } else {
                Iterator<HazardItem> itr = inHazardsToMerge.getHazardItemsIterator();
                while (itr.hasNext()) {
                    HazardItem hzrdi = itr.next();

                    // Items match by IMDG class alone. If the transaction already holds a class 3
                    // item, an incoming class 3 item is skipped even when its other details
                    // differ, while an incoming class 8 item is deep-cloned and added.
                    if (inTran.getTranHaz().findHazardItem(hzrdi.getHzrdiImdgClass()) == null) {
                        inTran.getTranHaz().addHazardItem(hzrdi.deepClone());
                    }
                }
            }
        }
    }
}
