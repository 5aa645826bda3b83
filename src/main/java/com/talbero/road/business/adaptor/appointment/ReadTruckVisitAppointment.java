/*
 * Fills empty truck visit fields from the truck visit appointment held alongside it: license
 * number, truck id, trucking company and driver card id. Each field is handled on its own. A value
 * is copied only when the appointment has it and the visit's own field is still null, so values
 * already on the visit are kept.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 *
 * Set the details on Truck Visit Details directly from Truck Visit Appointment
 *
 *
 */
public class ReadTruckVisitAppointment extends BaseGateTaskAdaptor implements IGateAppointmentTask {

    public static final String BEAN_ID = "readTruckVisitAppointment";

    /**
     * Returns without any change unless the holder has both an appointment and visit details.
     * Example: a visit that has a truck id but no license takes the appointment's license and
     * keeps its own truck id.
     */
    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
        TruckVisitAppointment tvAppt = inOutDao.getTruckVisitAppointment();
        TruckVisitDetails tvdtls = inOutDao.getTv();

        if(tvAppt != null && tvdtls != null) {

            String apptLicenseNbr = tvAppt.getTvapptTruckLicenseNbr();

            if (apptLicenseNbr != null && tvdtls.getTvdtlsTruckLicenseNbr() == null) {
                tvdtls.setTvdtlsTruckLicenseNbr(apptLicenseNbr);
            }

            String apptTruckId = tvAppt.getTvapptTruckId();
            if(apptTruckId != null && tvdtls.getTvdtlsTruckId() == null) {
                tvdtls.setTvdtlsTruckId(apptTruckId);
            }

            TruckingCompany apptTruckingComp = tvAppt.getTvapptTruckingCompany();
            if(apptTruckingComp != null && tvdtls.getTvdtlsTrkCompany() == null) {
                tvdtls.setTvdtlsTrkCompany(apptTruckingComp);
            }
            String apptDriverCardId = tvAppt.getTvapptDriverCardId();
            if(apptDriverCardId != null && tvdtls.getTvdtlsDriverCardId() == null) {
                tvdtls.setTvdtlsDriverCardId(apptDriverCardId);
            }
        }
    }
}
