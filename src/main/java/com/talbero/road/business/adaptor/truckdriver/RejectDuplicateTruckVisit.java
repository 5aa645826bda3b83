package com.talbero.road.business.adaptor.truckdriver;

import com.talbero.framework.util.BizFailure;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TruckVisitStatusGroupEnum;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Rejects if an existing active truck visit is found with a matching identifying field,
 * excluding the truck visit being checked.
 */
public class RejectDuplicateTruckVisit extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectDuplicateTruckVisitDetail";

    /**
     * Looks for visits with a specified field that equals a certain value and that are active and throws a failure
     * if such a visit exists.  The value for match depends on what information is present for the visit, and is
     * set based on whether driver card id, driver license nbr, truck id or truck license is non-null.
     */
    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        List<TruckVisitDetails> visits = null;
        String tvSearchFieldId = null;
        String duplicateId = null;



        // Only the first non-null identifier is searched, in this order: card id, license number,
        // truck id, truck license. The lower ones are never checked when a higher one is set.
        if (inDao.getTv().getTvdtlsDriverCardId() != null) {
            tvSearchFieldId = "DriverCardId";
            visits = checkForDuplicateTruckVisit(tvSearchFieldId, inDao);
            if (visits != null) {
                duplicateId = inDao.getTv().getTvdtlsDriverCardId();
            }

        } else if (inDao.getTv().getTvdtlsDriverLicenseNbr() != null) {
            tvSearchFieldId = "DriverLicenseNbr";
            visits = checkForDuplicateTruckVisit(tvSearchFieldId, inDao);
            if (visits != null) {
                duplicateId = inDao.getTv().getTvdtlsDriverLicenseNbr();
            }

        } else if (inDao.getTv().getTvdtlsTruckId() != null) {
            tvSearchFieldId = "TruckId";
            visits = checkForDuplicateTruckVisit(tvSearchFieldId, inDao);
            if (visits != null) {
                duplicateId = inDao.getTv().getTvdtlsTruckId();
            }

        } else if (inDao.getTv().getTvdtlsTruckLicenseNbr() != null) {
            tvSearchFieldId = "TruckLicenseNbr";
            visits = checkForDuplicateTruckVisit(tvSearchFieldId, inDao);
            if (visits != null) {
                duplicateId = inDao.getTv().getTvdtlsTruckLicenseNbr();
            }
        }

        // With no identifier set, visits stays null and the task passes.
        boolean duplicate = false;
        String startTime = null;
        // Loop through the visits, checking whether the gkey of the current visit is the same as the gkey of any
        // matching visit.  If the current visit includes data that characterizes the visit (tvdtls_driver_card_id, etc..),
        // then the current visit itself will turn up as a match.
        if (visits != null) {
            for (TruckVisitDetails tvdtls : visits) {
                // The current visit matches its own identifier, so it is excluded by comparing
                // gkeys.
                if (!inDao.getTv().getCvdGkey().equals(tvdtls.getCvdGkey())) {
                    duplicate = true;
                    DateFormat df = new SimpleDateFormat("MM/dd HH:mm");
                    // The format is month/day and 24-hour time, with no year. When several visits
                    // match, startTime holds the creation time of the last non-current match in
                    // list order.
                    startTime = df.format(tvdtls.getTvdtlsCreated());
                }
            }
        }
        // If we found another visit other than the current one, the identity of the driver/truck is a duplicate,
        // since only one visit can be in progress at a time
        if (duplicate) {
            // Unlike the other driver tasks, this one throws instead of appending a message, so
            // execution stops here. The arguments are the field id string, the matching value and
            // the start time.
            throw BizFailure.create(RoadPropertyKeys.GATE__DUPLICATE_TRUCK_VISIT_DETAILS, null, tvSearchFieldId, duplicateId, startTime);
        }
    }


    /**
     *
     * Queries to see if the proposed field value already exists across any active truck visits.
     *
     * @return list of matching active truck visits by field
     */
    private List checkForDuplicateTruckVisit(String inTvSearchFieldId, TransactionAndVisitHolder inDao) {
        // The field id must be one of the four strings passed by execute. Any other value returns
        // null. Only IN_PROGRESS visits are searched.
        List<TruckVisitDetails> visits = null;
        if (inTvSearchFieldId.equals("DriverCardId")) {
            visits = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_DRIVER_CARD_ID,
                    inDao.getTv().getTvdtlsDriverCardId(),
                    TruckVisitStatusGroupEnum.IN_PROGRESS);

        } else if (inTvSearchFieldId.equals("DriverLicenseNbr")) {
            visits = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_DRIVER_LICENSE_NBR,
                    inDao.getTv().getTvdtlsDriverLicenseNbr(),
                    TruckVisitStatusGroupEnum.IN_PROGRESS);

        } else if (inTvSearchFieldId.equals("TruckId")) {
            visits = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_ID,
                    inDao.getTv().getTvdtlsTruckId(),
                    TruckVisitStatusGroupEnum.IN_PROGRESS);


        } else if (inTvSearchFieldId.equals("TruckLicenseNbr")) {
            visits = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_LICENSE_NBR,
                    inDao.getTv().getTvdtlsTruckLicenseNbr(), TruckVisitStatusGroupEnum.IN_PROGRESS);
        }

        return visits;
    }
}
