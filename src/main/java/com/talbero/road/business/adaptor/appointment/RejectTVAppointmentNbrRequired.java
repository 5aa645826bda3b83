/*
 * Rejects the truck with a severe message, which has no arguments, when the holder holds no truck
 * visit appointment number.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 *  Reject the truck if no truck visit appointment number has been provided.
 */
public class RejectTVAppointmentNbrRequired
    extends BaseGateTaskAdaptor
    implements IGateAppointmentTask
{
    public static final String BEAN_ID = "rejectTVAppointmentNbrRequired";

    @Override
    public void execute(TransactionAndVisitHolder inDao)
    {
        // Only null is rejected; any non-null number passes, even if no appointment exists with
        // that number.
        if (inDao.getTVAppointmentNbr() == null)
        {
            RoadBizUtil.getMessageCollector().appendMessage(
                    MessageLevel.SEVERE,
                    RoadPropertyKeys.GATE__TV_APPT_NBR_REQD, null, null);
        }
    }
}
