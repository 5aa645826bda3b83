/*
 * Adds a SEVERE gate message naming the profile when the truck visit's chassis profile is marked
 * as prohibited. A visit without a chassis profile is not checked.
 */
package com.talbero.road.business.adaptor.chassisprofile;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectChassisProfileNotSupported extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectChassisProfileNotSupported";

    @Override
    public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
        ChassisProfile chpro = inDao.getTv().getTvdtlsChassisProfile();
        if (chpro != null && chpro.isProhibited()) {
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                    RoadPropertyKeys.GATE__CHASSIS_PROFILE_NOT_SUPPORTED, null, new String[]{chpro.getChproId()});
        }
    }
}
