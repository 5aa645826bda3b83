/*
 * Pairs chassis ids from the truck visit's scan set with the visit's gate appointments and records
 * each pair on the workflow context. Scanned containers and chassis are indexed by id and all
 * appointments are collected. Three matcher passes then run in order: by chassis id, by on-chassis
 * id or owners, and by on-chassis id from the appointment scan map. The passes share
 * appointmentScanChassisMap and outstandingAppointments. The resulting map, keyed by appointment
 * gkey, is applied one entry at a time.
 */
package com.talbero.road.business.adaptor.scan;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.model.ScanChassis;
import com.talbero.road.business.model.ScanContainer;
import com.talbero.road.business.model.ScanSet;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.road.util.appointment.AppointmentScannedEquipmentMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AssignScannedChassisNbrsToAppointments extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {
    public static final String BEAN_ID = "assignScannedChassisNbrsToAppointments";

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(TransactionAndVisitHolder inWfCtx) throws BizViolation {
        // Both maps are keyed by scanned id, so two scans with the same id keep only the last one
        // put.
        Map<String, ScanContainer> scannedCtrsToAssign = new HashMap<String, ScanContainer>();
        Map<String, ScanChassis> scannedChsToAssign = new HashMap<String, ScanChassis>();
        Set<GateAppointment> allTvGateAppointments = new HashSet<GateAppointment>();

        // A missing scan set leaves both maps empty, but the matcher passes still run over the
        // appointments.
        ScanSet scanset = ScanSet.findById(inWfCtx.getScanSetKey());
        if (scanset != null) {
            if (scanset.hasContainers()) {
                for (ScanContainer scanctr : (Set<ScanContainer>) scanset.getScanContainers()) {
                    scannedCtrsToAssign.put(scanctr.getScanctrId(), scanctr);
                }
            }
            if (scanset.hasChassis()) {
                for (ScanChassis scanchs : (Set<ScanChassis>) scanset.getScanChassis()) {
                    scannedChsToAssign.put(scanchs.getScanchsId(), scanchs);
                }
            }
        }

        for (GateAppointment gappt : inWfCtx.getAppointments()) {
            allTvGateAppointments.add(gappt);
        }

        List<GateAppointment> outstandingAppointments = new ArrayList<GateAppointment>();
        // Maps appointment gkey to chassis id, so each appointment can end up with at most one
        // chassis.
        Map<Long, String> appointmentScanChassisMap = new HashMap<Long, String>();

        AppointmentScannedEquipmentMatcher.matchByChassisId(appointmentScanChassisMap, allTvGateAppointments, scannedChsToAssign,
                outstandingAppointments);
        AppointmentScannedEquipmentMatcher.matchByOnChassisIdOrIsOwners(appointmentScanChassisMap, scannedChsToAssign, scannedCtrsToAssign,
                outstandingAppointments);

        // Unlike the two earlier passes, this one gets the whole workflow context as well as the
        // shared maps and list.
        AppointmentScannedEquipmentMatcher.matchByOnChassisIdFromAppointmentScanMap(inWfCtx, appointmentScanChassisMap, scannedChsToAssign,
                scannedCtrsToAssign, outstandingAppointments);

        Iterator apptScanChassisMapKeyItr = appointmentScanChassisMap.keySet().iterator();
        while (apptScanChassisMapKeyItr.hasNext()) {
            Long apptGkey = (Long) apptScanChassisMapKeyItr.next();
            // Each appointment is loaded by gkey through Hibernate so that the entity, not the
            // key, is passed to mapScanChassisToAppointment.
            GateAppointment gappt = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, apptGkey);
            String chsId = appointmentScanChassisMap.get(apptGkey);
            inWfCtx.mapScanChassisToAppointment(chsId, gappt);
        }
    }
}
