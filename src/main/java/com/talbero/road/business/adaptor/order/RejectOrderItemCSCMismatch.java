/*
 * Gate task that raises a severe message when the container's CSC expiry, held as a month-year
 * string, falls earlier than six months after the transaction was created. Both the container's
 * date and the order item's date must be present and pass EquipmentOrderItem.isCSCDateValid before
 * any comparison is made. Only the container's date enters the comparison itself, after conversion
 * by convertCSCDate. Nothing is thrown; the outcome is only a message in the road message
 * collector.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RejectOrderItemCSCMismatch extends BaseGateTaskAdaptor {

    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        // No transaction or no order item means there is nothing to compare, so the task silently
        // passes.
        if (tran != null && tran.getTranEqoItem() != null) {
            String ctrCSCDate = tran.getTranCscDate();
            String eqoiCSCDate = tran.getTranEqoItem().getEqoiCscExpiration();

            // Any missing or invalid date on either side skips the check rather than rejecting.
            // For example, a container value of "ACEP" or "09T10" never reaches the comparison.
            if (ctrCSCDate != null && eqoiCSCDate != null && EquipmentOrderItem.isCSCDateValid(eqoiCSCDate) &&
                    EquipmentOrderItem.isCSCDateValid(ctrCSCDate)) {

                Calendar ctrCscCal = Calendar.getInstance(ContextHelper.getThreadUserTimezone());
                ctrCscCal.setTime(convertCSCDate(ctrCSCDate));

                Calendar cal = Calendar.getInstance(ContextHelper.getThreadUserTimezone());
                cal.setTime(tran.getTranCreated());
                // The threshold is the creation time plus six months; for a transaction created
                // 2008-08-21 it is 2009-02-21.
                cal.add(Calendar.MONTH, CSC_EXPIRY_MONTHS_TO_ADD);

                // Container "1008" converts to the start of October 2008, which is before
                // 2009-02-21 and so is reported. Container "0409" (start of April 2009) is not
                // earlier and passes.
                if (ctrCscCal.compareTo(cal) < 0) {
                    RoadBizUtil.getMessageCollector().appendMessage(
                            MessageLevel.SEVERE, RoadPropertyKeys.GATE__CTR_CSC_EXPIRY_MISMATCH, null,
                            new Object[]{ctrCSCDate, tran.getTranCreated()});
                }
            }
        }
    }

    /**
     * Turns an "MMyy" string into a Date for the first day of that month by parsing it, formatting
     * it as yyyy-MM-dd, and reading it back through DateUtil.xmlDateStringToDate. It returns null
     * when the input is null or cannot be parsed.
     */
    private Date convertCSCDate(String inCSCDate) {
        if (inCSCDate != null) {
            DateFormat df = new SimpleDateFormat("MMyy");
            DateFormat cf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = df.parse(inCSCDate);
                return DateUtil.xmlDateStringToDate(cf.format(date));
            } catch (ParseException e) {
            }
        }
        return null;
    }

    public static final String BEAN_ID = "rejectOrderItemCSCMismatch";

    /**
     * Number of calendar months added to the transaction creation time to get the earliest
     * acceptable container CSC expiry.
     */
    private static int CSC_EXPIRY_MONTHS_TO_ADD = 6;

}
