/*
 * Flags a truck transaction whose unit category differs from the category of the booking behind
 * its equipment order. The holder entry point passes the transaction to the IUnitBean entry point,
 * which does the check and reports a mismatch as a severe message rather than throwing.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.orders.business.eqorders.AbstractBooking;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * The Class RejectCategoryNotMatchingBooking.
 */
public class RejectCategoryNotMatchingBooking extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {

    /**
     * Executes the Adaptor
     *
     * @param inDao the tran and visit holder
     * @throws BizViolation the biz violation
     */
    @Override
    public void execute(final TransactionAndVisitHolder inDao) throws BizViolation {
        // A holder without a transaction is passed over silently.
        TruckTransaction tran = inDao.getTran();
        if (tran != null) {
            execute(tran);
        }
    }

    @Override
    public void execute(final IUnitBean inTran) throws BizViolation {

        UnitCategoryEnum tranCategory = inTran.getTranUnitCategory();
        // With no category on the transaction there is nothing to compare, so the check is
        // skipped.
        if (tranCategory == null) {
                        return;
        }
        EquipmentOrder eqo = inTran.getTranEqo();

        if (eqo != null) {
            // Only BOOK and RAIL orders are checked; for any other order sub type, or no order,
            // nothing is reported.
            if (EquipmentOrderSubTypeEnum.BOOK.equals(eqo.getEqboSubType()) || EquipmentOrderSubTypeEnum.RAIL.equals(eqo.getEqboSubType())) {
                AbstractBooking bkg = AbstractBooking.resolveAbstractBookingFromEqo(eqo);
                if (bkg != null) {
                    UnitCategoryEnum bkgCategory = bkg.getEqoCategory();
                    if (!bkgCategory.equals(tranCategory)) {
                        // A mismatch, such as an EXPRT transaction against an IMPRT booking, adds
                        // a SEVERE message to the collector and the method returns normally.
                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.ROAD_TRAN_CATEGORY_DOES_NOT_MATCH_BOOKING_CATEGORY, null, null);
                    }
                }
            }
        }
    }

    public static final String BEAN_ID = "RejectCategoryNotMatchingBooking";
}
