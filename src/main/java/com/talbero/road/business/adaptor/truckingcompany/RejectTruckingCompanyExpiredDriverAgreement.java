/*
 * Adds a severe gate message when the driver's agreement with the trucking company on the truck
 * visit has lapsed. execute needs the visit, its company and its driver, then looks up their
 * TruckCompanyDriver link. A missing link, or a link with no expiration date, adds no message
 * here. isDriverAgreementExpired decides the lapse and uses isToday to give the whole expiry day
 * as grace.
 */
package com.talbero.road.business.adaptor.truckingcompany;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckCompanyDriver;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Calendar;
import java.util.Date;

public class RejectTruckingCompanyExpiredDriverAgreement extends BaseGateTaskAdaptor {

    public static final String  BEAN_ID     = "rejectTruckingCompanyExpiredDriverAgreement";

    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckVisitDetails tv = inDao.getTv();
        // Without a truck visit, no company or driver can be read, so the check is skipped.
        if (tv != null) {
            TruckingCompany trkc = tv.getTvdtlsTrkCompany();
            TruckDriver driver = tv.getTvdtlsDriver();

            if (trkc != null && driver != null) {
                TruckCompanyDriver trkcDriver = TruckCompanyDriver.findTruckCompanyDriver(trkc, driver);
                // A missing agreement is left to other checks; only an existing agreement with a
                // set expiration can be judged expired.
                if(trkcDriver != null && trkcDriver.getTrkcDriverExpiration() != null){
                    if(isDriverAgreementExpired(trkcDriver.getTrkcDriverExpiration())) {
                        // The message arguments are the company id, the driver name and the
                        // expiration date, in that order.
                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__TRKC_DRIVER_AGREEMENT_EXPIRED, null,
                                new Object[] {trkc.getBzuId(),driver.getDriverName(),trkcDriver.getTrkcDriverExpiration()});
                    }
                }

            }
        }
    }


    /**
     * An expiry date is counted as lapsed only if it is not today and the current time is after
     * it. For example, an expiry of yesterday at 10:00 checked today is expired, while an expiry
     * of today at 08:00 checked at 15:00 is not, because of the same-day rule.
     */
    private boolean isDriverAgreementExpired(Date inTrkcDriverExp) {
        boolean isTrkcDriverExpired = false;
        if(inTrkcDriverExp != null) {
            if(!isToday(inTrkcDriverExp)) {
                // Compares epoch milliseconds, so a date later than now is never expired.
                if (ArgoUtils.timeNowMillis() > inTrkcDriverExp.getTime()) {
                    isTrkcDriverExpired = true;
                }
            }
        }
        return isTrkcDriverExpired;
    }

    /**
     * Matches year, month and day of month from the default Calendar for the current clock time,
     * so times within the same calendar day count as today.
     */
    private boolean isToday(Date inDate){
        Calendar today = Calendar.getInstance();
        today.setTime(new Date());

        Calendar otherday = Calendar.getInstance();
        otherday.setTime(inDate);

        return(otherday.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                otherday.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
                otherday.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH));
    }


}
