/*
 * Chooses the chassis profile for a truck visit and records the candidate profiles in the workflow
 * holder. A profile already on the visit becomes the only candidate. Otherwise, when no profiles
 * exist at all, the found-or-created default profile is the only candidate. Else profiles are
 * looked up by chassis count, a length window around the overall chassis length, and total and
 * per-chassis TEU. The profile is assigned only when exactly one candidate results. Several
 * candidates are only logged and none leaves the visit without a profile.
 */
package com.talbero.road.business.adaptor.chassisprofile;

import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SelectChassisProfile extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {

    public static final String BEAN_ID = "selectChassisProfile";
    
    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {
        final TruckVisitDetails tvdtls = inOutDao.getTv();
        if (tvdtls.getTvdtlsChassisProfile() != null) {
            List<ChassisProfile> matchingProfiles = new ArrayList<ChassisProfile>();
            matchingProfiles.add(tvdtls.getTvdtlsChassisProfile());
            inOutDao.setChassisProfiles(matchingProfiles);
        } else {
            // The bounds stay null when the visit has no overall chassis length.
            Double minLength = null;
            Double maxLength = null;
            if (tvdtls.getTvdtlsChassisLengthOverall() != null) {
                // Match profiles within +/- this tolerance of the overall chassis length.
                Double lengthTolerance = 2.0;
                minLength = tvdtls.getTvdtlsChassisLengthOverall() - lengthTolerance;
                maxLength = tvdtls.getTvdtlsChassisLengthOverall() + lengthTolerance;
            }

            List<ChassisProfile> matchingProfiles;
            // With no profiles defined, the default profile stands in so that there is always one
            // candidate.
            if (!ChassisProfile.anyExist()) {
                ChassisProfile chproDefault = ChassisProfile.findOrCreateDefaultChassisProfile();
                matchingProfiles = new ArrayList<ChassisProfile>();
                matchingProfiles.add(chproDefault);
            } else {
                matchingProfiles = ChassisProfile.findMatching(
                        tvdtls.getTvdtlsChassisCount(), minLength, maxLength, tvdtls.getTvdtlsChassisTotalTeu(),
                        tvdtls.getTvdtlsChassis1Teu(), tvdtls.getTvdtlsChassis2Teu(), tvdtls.getTvdtlsChassis3Teu(),
                        tvdtls.getTvdtlsChassis4Teu(), tvdtls.getTvdtlsChassis5Teu());
            }

            // The candidate list is stored even when it is empty or has several entries, so later
            // tasks can count it.
            inOutDao.setChassisProfiles(matchingProfiles);
            if (matchingProfiles.size() == 1) {
                tvdtls.setTvdtlsChassisProfile(matchingProfiles.get(0));
            } else if (matchingProfiles.size() > 1) {
                LOGGER.warn("Multiple chassis profile matching truck visit details");
                LOGGER.warn("Specify chassis TEU/count in Truck visit details to filter or configure the chassis profile correctly");
            }
        }
    }

    private static final Logger LOGGER = Logger.getLogger(SelectChassisProfile.class);
}
