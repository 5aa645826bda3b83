/*
 * Stamps the truck visit's yard entry time with the current time from TimeUtils. When the holder
 * has no visit, it instead appends a SEVERE message naming the missing TruckVisitDetails and this
 * task.
 */
package com.talbero.road.business.adaptor.truckvisit;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Date;

public class ArriveTruckVisitAtYard extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "ArriveTruckVisitAtYard";

    public void execute(TransactionAndVisitHolder inOutDao) {

        TruckVisitDetails tv = inOutDao.getTv();

        if (tv == null) {
            RoadBizUtil.getMessageCollector().appendMessage(
                    MessageLevel.SEVERE, RoadPropertyKeys.GATE__INFO_NEEDED_BY_TASK, null,
                    "TruckVisitDetails", "ArriveTruckVisitAtYard");
        } else {
            // Each run overwrites any earlier entry time.
            tv.setTvdtlsEnteredYard(new Date(TimeUtils.getCurrentTimeMillis()));
        }
    }
}
