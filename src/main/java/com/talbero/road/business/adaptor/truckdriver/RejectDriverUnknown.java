/*
 * When the visit has no linked driver record, reports each driver identifier that was entered as
 * unknown. A card id and a license number each produce their own severe message carrying the
 * entered value. With no linked driver and neither identifier, nothing is appended.
 */
package com.talbero.road.business.adaptor.truckdriver;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.springframework.util.StringUtils;

public class RejectDriverUnknown extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectDriverUnknown";

    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        // Any linked driver record skips the check entirely.
        if (inDao.getTv().getTvdtlsDriver() == null) {
            checkDriverDetailsProvided(inDao.getTv());
        }
    }

    private static void checkDriverDetailsProvided(TruckVisitDetails inTvdtls) {
        // hasLength rejects both null and empty strings, so "" is treated as not provided.
        if (StringUtils.hasLength(inTvdtls.getTvdtlsDriverCardId())) {
            RoadBizUtil.appendMessage(
                    MessageLevel.SEVERE,
                    RoadPropertyKeys.GATE__DRIVER_UNKNOWN_CARD_ID,
                    inTvdtls.getTvdtlsDriverCardId());
        }

        // This check is independent of the card-id check, so both messages are added when both
        // values are present.
        if (StringUtils.hasLength(inTvdtls.getTvdtlsDriverLicenseNbr())) {
            RoadBizUtil.appendMessage(
                    MessageLevel.SEVERE,
                    RoadPropertyKeys.GATE__DRIVER_UNKNOWN_LICENSE_NBR,
                    inTvdtls.getTvdtlsDriverLicenseNbr());
        }
    }
}
