/*
 * Flags a missing driver identity by checking three sources in turn: the visit's license number,
 * the visit's card id, then the card id of the linked driver record. A severe driver-required
 * message is appended only when all three are null. A null visit is skipped without a message.
 */
package com.talbero.road.business.adaptor.truckdriver;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Appends a severe message when the driver is required but not provided.
 */
public class RejectDriverNotProvided extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectDriverNotProvided";

    /**
     * Catches the case where both the license # and the card id are null.
     */
    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckVisitDetails tv = inDao.getTv();
        if (tv != null) {
            String licenseNbr = tv.getTvdtlsDriverLicenseNbr();
            // Only null counts as missing; an empty string passes these checks.
            if (licenseNbr == null) {
                String cardId = tv.getTvdtlsDriverCardId();
                if (cardId == null) {
                    // Falls back to the linked driver's card id, so a visit tied to a driver
                    // record that has a card passes even when the visit fields are blank.
                    cardId = tv.getTvdtlsDriver() != null ? tv.getTvdtlsDriver().getDriverCardId() : null;
                    if (cardId == null) {
                        // Null is passed for both trailing parameters, so the message gets no
                        // arguments.
                        RoadBizUtil.getMessageCollector().appendMessage(
                                MessageLevel.SEVERE,
                                RoadPropertyKeys.GATE__DRIVER_REQUIRED,
                                null,
                                null);
                    }
                }
            }
        }
    }
}
