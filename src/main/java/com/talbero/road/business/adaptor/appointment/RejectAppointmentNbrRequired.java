/*
 * Adds a SEVERE appointment-number-required message to the shared collector whenever the holder
 * carries no appointment number.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Performs verification that an appointment number is given.
 *
 */
public class RejectAppointmentNbrRequired extends BaseGateTaskAdaptor
    implements IGateAppointmentTask {

    
    public static final String BEAN_ID = "rejectAppointmentNbrRequired";
 
    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("static-access")
    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        // Unlike the lane check, this one asks for a number on every lane and stage, and it passes
        // no message arguments.
        if (inDao.getAppointmentNbr() == null) {
        	RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
        			RoadPropertyKeys.GATE__APPT_NBR_REQUIRED, null, null);
    	}
    }
}
