package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

public class RejectCtrHazardsNotMatchingBookingHazard
        extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
    public static final String BEAN_ID = "rejectCtrHazardsNotMatchingBookingHazard";

    /**
     * Verify that the Hazards on the truck transaction are present on the associated Booking or its order item.
     *
     * @param inOutDao The collection of current business objects
     * @throws BizViolation is thrown if the gate task fails
     */
    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {

        TruckTransaction tran = inOutDao.getTran();

        if (tran != null) {
            execute(tran);
        }
    }


    /**
     * Verify that the Hazards on the truck transaction are present on the associated Booking or its order item.
     *
     * @param inTran The truck transaction to check
     * @throws BizViolation is thrown if the gate task fails
     */
    public void execute(IUnitBean inTran) throws BizViolation {
        // Validation is skipped only when a line is set and that line marks its bookings as not
        // validated. With no line, validation runs.
        LineOperator line = inTran.getTranLine();
        Boolean validate = (line == null || !line.isLineopBkgNotValidated());

        // Without a booking resolved from the transaction's order, no hazard comparison is made.
        Booking bkg = Booking.resolveBkgFromEqo(inTran.getTranEqo());
        if (bkg != null && validate) {
            Hazards tranhaz = inTran.getTranHaz();
            Hazards bkghaz = bkg.getEqoHazards();

            EquipmentOrderItem eqoi = inTran.getTranEqoItem();
            Hazards eqoiHazards = null;

            if (eqoi != null) {
                eqoiHazards = eqoi.getEqoiHazards();
            }

            // Needs transaction hazards plus hazards on at least one of the booking or the order
            // item.
            if (tranhaz != null && (bkghaz != null ||  eqoiHazards != null)) {
                compareTranHazWithBkgAndItemHazard(tranhaz, bkghaz, eqoiHazards);
            }
        }
    }


    /**
     * Adds one SEVERE message per transaction hazard item found in neither the booking nor the
     * item, so several mismatches give several messages.
     */
    private void compareTranHazWithBkgAndItemHazard(Hazards inTranHazard, Hazards inBkgHazard, Hazards inEqoiHazard) {
        // Skip the check when the booking or item hazard class is unknown.
        if (inBkgHazard != null && inBkgHazard.isIMDGClassUnknown()) {
            return;
        }
        if (inEqoiHazard != null && inEqoiHazard.isIMDGClassUnknown()) {
            return;
        }
        Iterator it = inTranHazard.getHazardItemsIterator();
        while (it.hasNext()) {
            HazardItem bkghzrditem = null;

            // Get the next hazard item in the truck transaction.
            HazardItem hzrditem = (HazardItem) it.next();

            //  See if this hazard item exists in the order
            if (inBkgHazard != null) {
                // An item without a UN number matches on IMDG class alone. With a UN number, both
                // class and UN number must match.
                if (StringUtils.isEmpty(hzrditem.getHzrdiUNnum())) {
                    bkghzrditem = inBkgHazard.findHazardItem(hzrditem.getHzrdiImdgClass());
                }
                else {
                    bkghzrditem = inBkgHazard.findHazardItem(hzrditem.getHzrdiImdgClass(), hzrditem.getHzrdiUNnum());
                }
            }

            // Otherwise look for it in the order item hazards
            if (bkghzrditem == null && inEqoiHazard != null ) {
                // Item hazards are searched only when the booking gave no match, so a match on the
                // booking is enough.
                if (StringUtils.isEmpty(hzrditem.getHzrdiUNnum())) {
                    bkghzrditem = inEqoiHazard.findHazardItem(hzrditem.getHzrdiImdgClass());
                }
                else {
                    bkghzrditem = inEqoiHazard.findHazardItem(hzrditem.getHzrdiImdgClass(), hzrditem.getHzrdiUNnum());
                }
            }

            if (bkghzrditem == null) {
                RoadBizUtil
                        .appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__HAZARD_ITEM_MISMATCH,
                                hzrditem.getHzrdiImdgClass());
            }
        }
    }
}
