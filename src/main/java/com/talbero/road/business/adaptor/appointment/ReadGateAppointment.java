/*
 * Fills in a truck visit's license number from the gate appointments listed in the holder, but
 * only when every listed appointment can be found and they all carry the same license number.
 * execute loads the appointments through getGateAppointments, then asks getTruckLicNbrFromAppt for
 * one agreed number. It writes that number only when the visit has none yet.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.ArrayList;
import java.util.List;

public class ReadGateAppointment extends BaseGateTaskAdaptor implements IGateAppointmentTask {

    public static final String BEAN_ID = "readGateAppointment";

    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
        List<Long> apptNbrs = inOutDao.getApptNbrs();
        TruckVisitDetails tvdtls = inOutDao.getTv();

        if(apptNbrs != null && tvdtls != null) {
            List<GateAppointment> apptLst = getGateAppointments(apptNbrs);

            if(apptLst != null) {
                String licNbr = getTruckLicNbrFromAppt(apptLst);

                if (licNbr != null && tvdtls.getTvdtlsTruckLicenseNbr() == null) {
                    tvdtls.setTvdtlsTruckLicenseNbr(licNbr);
                }
            }
        }
    }

    /**
     * Looks up each appointment number in order and returns the appointments in that order. If any
     * number has no appointment, the whole result is null. An empty input list also yields null,
     * because the list is only created on the first hit.
     */
    private List<GateAppointment> getGateAppointments(List<Long> inApptNbrs) {

        List<GateAppointment> gateAppts = null;

        for(Long apptNbr : inApptNbrs) {
            GateAppointment ga = GateAppointment.findGateAppointment(apptNbr);
            if (ga != null) {
                if(gateAppts == null) {
                    gateAppts = new ArrayList<GateAppointment>();
                }
                gateAppts.add(ga);
            } else {
                return null;
            }
        }
        return gateAppts;
    }

    /**
     * Returns the license number shared by every appointment, or null if any appointment lacks one
     * or two of them differ. Example: licenses A, A, B return null at the third appointment, while
     * A, A return A.
     */
    private String getTruckLicNbrFromAppt(List<GateAppointment> inGApptLst) {
        String trkLicNbr = null;

        if(inGApptLst != null) {
            for (GateAppointment appt : inGApptLst) {
                if (appt.getGapptTruckLicenseNbr() == null) {
                    return null;
                }
                if (null == trkLicNbr) {
                    trkLicNbr = appt.getGapptTruckLicenseNbr();
                }
                if (!trkLicNbr.equals(appt.getGapptTruckLicenseNbr())) {
                    return null;
                }
            }
        }
        return trkLicNbr;
    }
}
