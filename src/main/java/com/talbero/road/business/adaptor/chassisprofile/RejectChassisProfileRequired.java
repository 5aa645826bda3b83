/*
 * Ensures a truck visit ends up with exactly one chassis profile. When none is assigned, it
 * decides by the number of candidate profiles held in the workflow holder. No candidates gives a
 * "profile required" SEVERE message. Exactly one is accepted. More than one gives a message
 * listing their primary keys.
 */
package com.talbero.road.business.adaptor.chassisprofile;

import com.talbero.framework.persistence.ReferenceEntity;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Collection;
import java.util.HashSet;

public class RejectChassisProfileRequired extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectChassisProfileRequired";
    
    @Override
    public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
        // A visit that already has a profile passes without looking at the candidates.
        if (inDao.getTv().getTvdtlsChassisProfile() == null) {
            switch (inDao.getChassisProfileCount()) {
                case 0:
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                            RoadPropertyKeys.GATE__CHASSIS_PROFILE_REQUIRED, null, null);
                    break;
                case 1:
                    //Ok.
                    break;
                default:
                    // Copying into a HashSet drops duplicate candidates before their keys are
                    // joined with commas.
                    Collection<ReferenceEntity> profiles = new HashSet<ReferenceEntity>();
                    profiles.addAll(inDao.getChassisProfiles());
                    //Multiple profiles match.
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                            RoadPropertyKeys.GATE__MULTIPLE_CHASSIS_PROFILES_MATCH, null,
                            new String[]{RoadBizUtil.getPrimaryKeysCommaSeparated(profiles)});
            }
        }
    }
}
