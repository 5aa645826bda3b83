/*
 * Adds a severe gate message when the truck visit's driver has no agreement with the visit's
 * trucking company. Only the existence of the company-driver link is checked, not its expiry.
 * Without a visit, a company or a driver, nothing is reported.
 */
package com.talbero.road.business.adaptor.truckingcompany;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckCompanyDriver;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectTruckingCompanyNoDriverAgreement extends BaseGateTaskAdaptor {

    public static final String  BEAN_ID     = "rejectTruckingCompanyNoDriverAgreement";

    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckVisitDetails tv = inDao.getTv();
        // The company and the driver are both read from the visit, so without a visit the check is
        // skipped.
        if (tv != null) {
            TruckingCompany trkc = tv.getTvdtlsTrkCompany();
            TruckDriver driver = tv.getTvdtlsDriver();

            if (trkc != null && driver != null) {
                TruckCompanyDriver trkcDriver = TruckCompanyDriver.findTruckCompanyDriver(trkc, driver);
                // A null lookup result means no link exists for this company and driver pair.
                if(trkcDriver == null) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__TRKC_DRIVER_NO_AGREEMENT, null,
                            new String[] {trkc.getBzuId(),driver.getDriverName()});
                }
            }
        }
    }

}
