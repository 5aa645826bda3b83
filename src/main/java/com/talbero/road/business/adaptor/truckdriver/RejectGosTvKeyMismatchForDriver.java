/*
 * Compares the gos tv key stored on the truck visit with the one on the scan set attached to the
 * gate lane, and appends a severe message when both exist and differ. The visit also supplies an
 * identifier for the message text: its driver card id, else its truck license number, else its
 * truck id. A missing visit, lane, scan set or either key skips the check.
 */
package com.talbero.road.business.adaptor.truckdriver;

import com.talbero.argo.business.model.Lane;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.ScanSet;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Checks if the gos_tv_key on the scanset matches the gos_tv_key of the TV
 */
public class RejectGosTvKeyMismatchForDriver extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectGosTvKeyMismatchForDriver";

    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckVisitDetails tvd = inDao.getTv();
        String truckVisitIdentifier = null;
        Long gosTvGkey = null;
        if (tvd != null) {
            gosTvGkey = tvd.getTvdtlsGosTvKey();
            // This is the priority order for the message identifier; if all three are null, the
            // text shows "null".
            if (tvd.getTvdtlsDriverCardId() != null) {
                truckVisitIdentifier = tvd.getTvdtlsDriverCardId();
            } else if (tvd.getTruckLicenseNbr() != null) {
                truckVisitIdentifier = tvd.getTruckLicenseNbr();
            } else if (tvd.getTvdtlsTruckId() != null) {
                truckVisitIdentifier = tvd.getTvdtlsTruckId();
            }
        }

        Lane gateLane = inDao.getLane();
        Long scanSetGosTvGkey = null;

        if (gateLane != null && gateLane.getLaneScanSet() != null) {
            Long scanSetId = gateLane.getLaneScanSet().getScanSetId();
            // Looks the scan set up by the lane's scan set id; a failed lookup leaves the key
            // null, so no message is added.
            ScanSet scanSet = ScanSet.findById(scanSetId);
            scanSetGosTvGkey = scanSet != null ? scanSet.getScanGosTvKey() : null;
        }

        // Example: visit key 5 and scan set key 7 produce the message; 5 and 5, or either key
        // null, produce none. The text reports the scan set's key, not the visit's.
        if ((scanSetGosTvGkey != null && gosTvGkey != null) && !(gosTvGkey.equals(scanSetGosTvGkey))) {
            RoadBizUtil.getMessageCollector().appendMessage(
                    MessageLevel.SEVERE,
                    RoadPropertyKeys.GATE__ACTIVE_TV_EXISTS_FOR_ID,
                    null,
                    new String[]{"Truck Visit Identifier: " + truckVisitIdentifier + " and Gos-tv-key: " + scanSetGosTvGkey});
        }
    }
}
