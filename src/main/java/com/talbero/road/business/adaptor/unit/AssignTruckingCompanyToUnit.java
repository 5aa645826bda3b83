/*
 * Stamps the transaction's trucking company onto its unit's routing, creating the routing when the
 * unit has none, and does no work once any severe message has been collected. At appointment
 * stages it also records a trucking company update event on a created appointment that names a
 * trucking company, at most once per appointment.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.configuration.CachedGateStage;

public class AssignTruckingCompanyToUnit extends BaseGateTaskAdaptor{

    public static final String BEAN_ID = "assignTruckingCompanyToUnit";

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {

        /// No severe errors yet from last call so let's continue
        if (RoadBizUtil.getMessageCollector().getMessageCount(MessageLevel.SEVERE) > 0)
        {
            return;
        }
        TruckTransaction tran = inOutDao.getTran();
        Unit unit = tran.getTranUnit();
        if (unit != null) {
            Routing route = unit.getUnitRouting();
            if(route == null) {
                route = new Routing();
                unit.setUnitRouting(route);
            }
            // The company is copied even when the transaction has none, which sets it to null on
            // the routing.
            route.setRtgTruckingCompany(tran.getTranTruckingCompany());
            CachedGateStage stage = tran.getStage();
            //Generate an appointment update event if there is an appointment and its an appointment stage.
            if (stage != null && stage.isAppointmentStage()) {
                GateAppointment appt = inOutDao.getAppt();
                if (appt != null) {
                    ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
                    if (AppointmentStateEnum.CREATED.equals(appt.getApptState()) && appt.getTruckingCompany() !=null) {

                        // The services manager check keeps a repeat run of this task from
                        // recording the same event twice on the appointment.
                        if (!sm.hasEventTypeBeenRecorded(EventEnum.UNIT_TRK_CO_APPT_UPDATE, appt)) {
                            appt.recordEvent(EventEnum.UNIT_TRK_CO_APPT_UPDATE, null, null, null);
                        }
                    }
                }
            }


        }

    }
}
