/*
 * Copies driver details entered on the visit onto the linked driver record, when one exists.
 */
package com.talbero.road.business.adaptor.truckdriver;

import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class UpdateDriver extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "updateDriver";

    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        if (inDao.getTv().getTvdtlsDriver() != null) {
            TruckDriver driver = inDao.getTv().getTvdtlsDriver();
            // The name is copied even when null, so a blank name on the visit clears the stored
            // one.
            driver.setDriverName(inDao.getTv().getTvdtlsDriverName());

            // License number and card id overwrite only when non-null, so absent values keep the
            // record's existing ones.
            if (inDao.getTv().getTvdtlsDriverLicenseNbr() != null) {
                driver.setDriverLicenseNbr(inDao.getTv().getTvdtlsDriverLicenseNbr());
            }

            if (inDao.getTv().getTvdtlsDriverCardId() != null) {
                driver.setDriverCardId(inDao.getTv().getTvdtlsDriverCardId());
            }
        }
    }
}
