/*
 * Links truck visit details to a truck visit appointment when the holder has no appointment number
 * yet. It tries the visit's driver card id, truck id and license number in an order set by
 * configuration values in the holder. execute turns those order values into a sorted map of field
 * ids. readTruckVisitAppointmentByFields then walks the fields in that order and stores the number
 * of the first appointment it finds on the visit.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

/**
 * This looks for a TV Appointment that best matches the
 * key fields obtained from the TV Details.  The field search
 * order is taken from the search order values held in the DAO.
 * Also, the TV appointment must have a time-in range of today
 * plus or minus seven days.
 */

public class ReadTruckVisitAppointmentByDetails extends BaseGateTaskAdaptor implements IGateAppointmentTask, GateConfigurationParameterConstants {

    public static final String BEAN_ID = "readTruckVisitAppointmentByDetails";

    public void execute(TransactionAndVisitHolder inDao) {

        String tvapptNbr = inDao.getTVAppointmentNbr();
        inDao.getTruckVisitAppointment();
        // The search runs only when no appointment number is set; any nonblank number leaves the
        // visit untouched.
        if (StringUtils.isBlank(tvapptNbr)) {
            String driverCardSearchOrderStr = (String) inDao.get("driverCardSearchOrder");
            String truckIdSearchOrderStr = (String) inDao.get("truckIdSearchOrder");
            String truckLicenseSearchOrderStr = (String) inDao.get("truckLicenseSearchOrder");

            // A blank or missing order value leaves that field out of the search. A nonblank value
            // that is not a whole number makes Integer.valueOf throw NumberFormatException.
            Integer driverCardSearchOrder = StringUtils.isNotBlank(driverCardSearchOrderStr) ? Integer.valueOf(driverCardSearchOrderStr) : null;
            Integer truckIdSearchOrder = StringUtils.isNotBlank(truckIdSearchOrderStr) ? Integer.valueOf(truckIdSearchOrderStr) : null;
            Integer truckLicenseSearchOrder = StringUtils.isNotBlank(truckLicenseSearchOrderStr) ? Integer.valueOf(truckLicenseSearchOrderStr) : null;

            // TreeMap keeps its keys in ascending order, so lower order values are tried first. If
            // two fields share an order value, the later put wins and the earlier field is
            // dropped. Example: driver card 2, truck id 1 and license 2 give truck id first, then
            // license.
            Map<Integer, MetafieldId> searchOrderMap = new TreeMap<Integer, MetafieldId>();
            if (driverCardSearchOrder != null) {
                searchOrderMap.put(driverCardSearchOrder, RoadApptsField.TVAPPT_DRIVER_CARD_ID);
            }
            if (truckIdSearchOrder != null) {
                searchOrderMap.put(truckIdSearchOrder, RoadApptsField.TVAPPT_TRUCK_ID);
            }
            if (truckLicenseSearchOrder != null) {
                searchOrderMap.put(truckLicenseSearchOrder, RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR);
            }
            // The map's values view iterates in key order, which carries the configured priority
            // into the search.
            readTruckVisitAppointmentByFields(inDao.getTv(), searchOrderMap.values());
        }
    }

    /**
     * Accepts an ordered collection of MetafieldId search values and attempts to find a valid truck visit appointment
     * using them in that order.
     */
    public void readTruckVisitAppointmentByFields(TruckVisitDetails inTvdtls, Collection<MetafieldId> inFieldIds) {

        TruckVisitAppointment tvappt = null;

        Iterator<MetafieldId> itr = inFieldIds.iterator();
        // The loop stops at the first match, so later fields are never queried.
        while (itr.hasNext() && tvappt == null) {
            MetafieldId fieldId = itr.next();
            Serializable value = null;
            if (RoadApptsField.TVAPPT_DRIVER_CARD_ID.equals(fieldId)) {
                value = inTvdtls.getTvdtlsDriverCardId();
            } else if (RoadApptsField.TVAPPT_TRUCK_ID.equals(fieldId)) {
                value = inTvdtls.getTvdtlsTruckId();
            } else if (RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR.equals(fieldId)) {
                value = inTvdtls.getTvdtlsTruckLicenseNbr();
            }
            // Fields whose visit value is null are skipped without a lookup.
            if (value != null) {
                // Each lookup matches only the current field and value, using the current time
                // with offsets of -7 and 7.
                tvappt = TruckVisitAppointment.findTruckVisitAppointmentByFields(new MetafieldId[]{fieldId}, new Object[]{value}, new Date(), -7, 7);
            }
        }

        // Only the appointment number is written to the visit; when nothing matches, the visit is
        // left as it was.
        if (tvappt != null) {
            inTvdtls.setTvdtlsTvAppointmentNbr(tvappt.getApptNbr());
        }
    }


}
