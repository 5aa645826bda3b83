/*
 * Assigns the truck visit the chassis profile whose id is stored under "defaultChassisProfileId"
 * in the workflow holder. This happens only when the visit has no profile yet and that id is not
 * blank.
 */
package com.talbero.road.business.adaptor.chassisprofile;

import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import org.apache.commons.lang.StringUtils;

public class SetDefaultChassisProfile extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {

    public static final String BEAN_ID = "setDefaultChassisProfile";

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {
        final TruckVisitDetails tvdtls = inOutDao.getTv();
        // A profile already set is never replaced.
        if (tvdtls.getTvdtlsChassisProfile() == null) {
            String defaultChassisProfileId = (String) inOutDao.get("defaultChassisProfileId");
            if (StringUtils.isNotBlank(defaultChassisProfileId)) {
                ChassisProfile chpro = ChassisProfile.findById(defaultChassisProfileId);
                // If no profile has that id, the lookup result is assigned as returned.
                tvdtls.setTvdtlsChassisProfile(chpro);
            }
        }
    }
}
