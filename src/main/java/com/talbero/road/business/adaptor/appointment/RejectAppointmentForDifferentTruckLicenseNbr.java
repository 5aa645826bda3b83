/*
 * Compares the truck license number of the transaction's appointment with the one on the
 * transaction's truck visit, and appends a SEVERE mismatch message to the shared message collector
 * when they differ. Nothing happens without a transaction, without an appointment, or when the
 * appointment has no license number.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.model.IAppointment;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.springframework.util.StringUtils;

/**
 * Rejects an appointment whose truck license nbr differs from the truck license nbr of the truck visit.
 */
public class RejectAppointmentForDifferentTruckLicenseNbr extends BaseGateTaskAdaptor implements IGateAppointmentTask {

    /**
     * Id under which the registry holds this adaptor; the test suite looks it up with it.
     */
    public static final String BEAN_ID = "rejectAppointmentForDifferentTruckLicenseNbr";

    /**
     * {@inheritDoc}
     */
    public void execute(TransactionAndVisitHolder inDao) {

        TruckTransaction tran = inDao.getTran();

        if (tran != null) {
            // Read before the appointment check, through the transaction's own truck visit, so the
            // transaction must have a visit set even when it has no appointment.
            String tranTruckLicenseNbr = tran.getTranTruckVisit().getTvdtlsTruckLicenseNbr();

            IAppointment appt = inDao.getTran().getTranAppointment();

            // No need to validate truck, if there is no appointment
            if (appt == null) {
                return;
            }

            // hasLength is false for null and "", so such appointments never raise a message; a
            // null visit license against "ABC" does, since equals(null) is false.
            if (StringUtils.hasLength(appt.getTruckLicenseNbr()) && !appt.getTruckLicenseNbr().equals(tranTruckLicenseNbr)) {

                // Message arguments, in order: appointment number, appointment license, visit
                // license.
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__APPT_TRUCK_LICENSE_NBR_MISMATCH,
                                                                                                   null,
                                                                                                   new Object[]{appt.getApptNbr(),
                                                                                                                appt.getTruckLicenseNbr(),
                                                                                                                tranTruckLicenseNbr});
            }
        }
    }
}
