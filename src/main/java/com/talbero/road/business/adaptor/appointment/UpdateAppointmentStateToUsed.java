/*
 * Gate task that marks the appointment in play as used: the transaction's appointment when a
 * transaction is present, otherwise the truck visit appointment. Appointments already closed,
 * expired or canceled are logged as a warning and left as they are. After marking, pending
 * Hibernate changes are flushed. For gate appointments, when the appointment-time-on-TV-attach
 * setting is off, the appointment manager then updates the number and date with state USED.
 * Business violations are registered with the message collector instead of propagating.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.api.IAppointmentManager;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.IAppointment;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import org.apache.log4j.Logger;

public class UpdateAppointmentStateToUsed extends BaseGateTaskAdaptor implements IGateAppointmentTask, GateConfigurationParameterConstants {
    public static final String BEAN_ID = "updateAppointmentStateToUsed";

    public UpdateAppointmentStateToUsed() {
        super();
    }

    /**
     * Set the state of appointment as used
     *
     * @param inDao TransactionAndVisitHolder instance
     */
    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        IAppointmentManager appMgr = (IAppointmentManager) Roastery.getBean("appointmentManager");
        IAppointment appt = null;
        // The transaction's appointment takes precedence; if a transaction is present but has no
        // appointment, the visit appointment is not used as a fallback and nothing is marked.
        if(tran == null){
            appt = inDao.getTruckVisitAppointment();
        }
        else{
            appt = inDao.getTran().getTranAppointment();    
        }
        if (appt != null) {
            try {
                // If the appointment has been marked as closed, expired or canceled,
                // the appointment should not be marked as 'used'
                if (!(appt.isClosed() || appt.isExpired() || appt.isCanceled())) {
                    appt.markUsed(cancelAppointmentForSameEquipment(inDao));
                    // Flushing writes the used state held in the Hibernate session to the database
                    // before the appointment manager is called with the appointment's gkey.
                    HibernateApi.getInstance().flush();
                    // Gate appointments get their number and date updated here only when the
                    // appointment-time-on-TV-attach setting is off.
                    if (!RoadConfig.APPT_TIME_ON_TV_ATTACH.isOn(ContextHelper.getThreadUserContext())
                            && appt instanceof GateAppointment) {
                        appMgr.updateApptNbrAndDate(appt.getApptGkey(), null, false, "USED");
                    }
                } else {
                    LOGGER.warn("appointment nbr " + appt.getApptNbr() + " in " + appt.getApptState() + " state not marked as used");
                }
            } catch (BizViolation inBizViolation) {
                RoadBizUtil.getMessageCollector().registerExceptions(inBizViolation);
            }
        }
    }


    /**
     * Reads the cancelOtherApptsForSameEquip entry from the holder as the flag passed to markUsed:
     * a missing or empty value yields true by default, and any other value is decided by
     * inDao.isTrue.
     */
    private Boolean cancelAppointmentForSameEquipment(TransactionAndVisitHolder inDao){
        String value = (String) inDao.get("cancelOtherApptsForSameEquip");
        LOGGER.debug("Value of parameter is " + value);
        if(value == null || value.isEmpty()){ // parameter not set: cancel by default
            return true;
        }
        else{
            return inDao.isTrue("cancelOtherApptsForSameEquip");
        }
    }
    private static final Logger LOGGER = Logger.getLogger(UpdateAppointmentStateToUsed.class);

}
