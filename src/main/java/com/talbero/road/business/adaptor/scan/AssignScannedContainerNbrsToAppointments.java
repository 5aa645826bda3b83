/*
 * Assigns scanned container ids from the visit's scan set to its inbound gate appointments and
 * records each pairing on the context. The matching stages share appointmentScanMap and
 * outstandingAppointments. Exact container-id matching runs first. Next comes order-item or
 * equipment-type matching, using a holder built for each scanned container. Random assignment runs
 * last, and only when the context value "matchRandomlyForUnmatchedCtrs" reads true. Finally each
 * mapped appointment is loaded by gkey and passed to mapScanToAppointment.
 */
package com.talbero.road.business.adaptor.scan;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.model.ScanContainer;
import com.talbero.road.business.model.ScanSet;
import com.talbero.road.business.model.UnitOrIdHolder;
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

import org.springframework.util.StringUtils;

/**
 * This CodeExtension will assign scanned container ids, from a scanset, to appointments of a truck visit.
 * One container id will only be applied to one appointment and vice versa.
 */
public class AssignScannedContainerNbrsToAppointments extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {
    public static final String BEAN_ID = "assignScannedContainerNbrsToAppointments";

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(TransactionAndVisitHolder inWfCtx) throws BizViolation {
        // The value is read as a String. Null or empty disables random matching, and the check
        // upper-cases it first, so "true", "True" and "TRUE" all enable it.
        String matchRandomlyForUnmatchedCtrs = (String)inWfCtx.get("matchRandomlyForUnmatchedCtrs");
        Map<String, ScanContainer> scannedCtrsToAssign = new HashMap<String, ScanContainer>();
        // convenient to have all the valid scanset contents here too: used for random assignment
        ScanSet scanset = ScanSet.findById(inWfCtx.getScanSetKey());
        if (scanset != null) {
            if (scanset.hasContainers()) {
                for (ScanContainer scanctr : (Set<ScanContainer>) scanset.getScanContainers()) {
                    scannedCtrsToAssign.put(scanctr.getScanctrId(), scanctr);
                }
            }
        }

        // Only inbound appointments are candidates for container assignment in this task.
        Set<GateAppointment> ibAppointments = inWfCtx.getAppointmentsInbound();

        List<GateAppointment> outstandingAppointments = new ArrayList<GateAppointment>();
        Map<Long, String> appointmentScanMap = new HashMap<Long, String>();

        // outstandingAppointments starts empty and is handed to each later pass, so whatever this
        // call puts in it is what those passes work on.
        AppointmentScannedEquipmentMatcher.matchByContainerId(appointmentScanMap, ibAppointments, scannedCtrsToAssign, outstandingAppointments);

        UnitFinder uf = (UnitFinder)Roastery.getBean("unitFinder");

        Set<UnitOrIdHolder> unitsScanned = new HashSet<UnitOrIdHolder>();
        // Each scanned container gets one holder. Known equipment with a preadvised unit at the
        // thread's facility gives a unit holder. Known equipment without such a unit gives an
        // equipment holder. An unknown id gives a holder built from the scanned id and type id.
        for (ScanContainer scanctr : scannedCtrsToAssign.values()) {
            Equipment eq = Equipment.findEquipment(scanctr.getScanctrId());
            UnitOrIdHolder unitOrIdHolder;
            if (eq != null) {
                UnitFacilityVisit ufv = uf.findPreadvisedUnit(ContextHelper.getThreadFacility(), eq);
                if (ufv != null) {
                    unitOrIdHolder = new UnitOrIdHolder( ufv.getUfvUnit() );
                } else {
                    unitOrIdHolder = new UnitOrIdHolder( eq );
                }
            } else {
                unitOrIdHolder = new UnitOrIdHolder( scanctr.getScanctrId(), scanctr.getScanctrTypeId() );
            }
            unitsScanned.add( unitOrIdHolder );
        }
        AppointmentScannedEquipmentMatcher.matchByOrderItemOrEquipType(appointmentScanMap, unitsScanned, outstandingAppointments);
        if (StringUtils.hasLength(matchRandomlyForUnmatchedCtrs) && "TRUE".equals(matchRandomlyForUnmatchedCtrs.toUpperCase())) {
            AppointmentScannedEquipmentMatcher.matchRandomlyForUnmatchedContainers(appointmentScanMap, unitsScanned, outstandingAppointments);
        }

        // Each key is an appointment gkey; the appointment is loaded through Hibernate and mapped
        // to its single container id.
        Iterator apptScanMapKeyItr = appointmentScanMap.keySet().iterator();
        while (apptScanMapKeyItr.hasNext()) {
            Long apptGkey = (Long) apptScanMapKeyItr.next();
            GateAppointment gappt = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, apptGkey);
            String ctrId = appointmentScanMap.get(apptGkey);
            inWfCtx.mapScanToAppointment(ctrId, gappt);
        }
    }
}
