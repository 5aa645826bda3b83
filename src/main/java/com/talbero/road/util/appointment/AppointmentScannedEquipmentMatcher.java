/*
 * Pairs gate appointments with equipment scanned at the gate, writing appointment gkey to
 * container, unit or chassis id into maps the caller passes in. Every method is static and works
 * only by changing its arguments: matched scans are taken out of the scan maps and sets, and
 * matched appointments out of the lists, so a later pass sees only what earlier passes left. The
 * id passes for containers and chassis also collect appointments that carry no id into an
 * outstanding list. That is the kind of list the type, random, on-chassis and owners passes take
 * as input. The private finders do the case-insensitive lookups those passes need.
 */
package com.talbero.road.util.appointment;

import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.atoms.EqTypeGroupKindEnum;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.model.ScanChassis;
import com.talbero.road.business.model.ScanContainer;
import com.talbero.road.business.model.UnitOrIdHolder;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class AppointmentScannedEquipmentMatcher {

    /**
     * Exact pass for container appointments: an appointment whose container id is among the
     * scanned containers gets that id in the result map. Appointments that are not containers are
     * ignored entirely.
     */
    public static void matchByContainerId(final Map<Long, String> inOutAppointmentScanMap,
                                          final Set<GateAppointment> inAppointmentsToMatch,
                                          final Map<String, ScanContainer> inScannedContainersToAssign,
                                          final List<GateAppointment> inOutOutstandingAppointments) {
        for (GateAppointment gappt : inAppointmentsToMatch) {
            if (gappt.isContainer()) {
                if (StringUtils.isNotEmpty(gappt.getGapptCtrId())) {
                    ScanContainer scanctr = inScannedContainersToAssign.get(gappt.getGapptCtrId());
                    if (scanctr != null) {
                        inOutAppointmentScanMap.put(gappt.getGapptGkey(), gappt.getGapptCtrId());
                    }
                    // Runs whether or not a scan was found, so once an appointment names a
                    // container, no later pass can hand that scanned container to another
                    // appointment; when the id was not scanned, the removal does nothing.
                    inScannedContainersToAssign.remove(gappt.getGapptCtrId());
                } else {
                    // Only appointments with an empty container id become outstanding; one whose
                    // id simply was not scanned is neither mapped nor outstanding.
                    inOutOutstandingAppointments.add(gappt);
                }
            }
        }
    }

    /**
     * Gives each appointment at most one unit or equipment holder, taking the first holder in set
     * iteration order that fits the appointment's order item or container type. Example: with
     * holders [U1, U2] where only U2 fits, U2 is mapped and removed from the set, and U1 stays
     * free for the next appointment.
     */
    public static void matchByOrderItemOrEquipType(final Map<Long, String> inOutAppointmentScanMap,
                                                   final Set<UnitOrIdHolder> inUnitsToMatch,
                                                   final List<GateAppointment> inAppointmentsToMatch) {
        Iterator<GateAppointment> gapptItr = inAppointmentsToMatch.iterator();
        while (gapptItr.hasNext()) {
            GateAppointment gappt = gapptItr.next();
            // An appointment with neither an order item nor a container type has nothing to
            // compare against, so it stays in the list untouched.
            if (gappt.getGapptOrderItem() == null && gappt.getGapptCtrEquipType() == null) {
                continue;
            }
            boolean unitSelected = false;
            Iterator<UnitOrIdHolder> itr = inUnitsToMatch.iterator();
            // The unitSelected flag ends the scan at the first fitting holder, so one appointment
            // never claims two.
            while (itr.hasNext() && !unitSelected) {
                UnitOrIdHolder unitOrId = itr.next();
                if (unitOrId.hasUnit()) {
                    Unit unit = unitOrId.getUnit();
                    if (eqUnitMatchesGapptOrderItemOrGapptCtrEquipType(gappt, unit)) {
                        unitSelected = true;
                        inOutAppointmentScanMap.put(gappt.getGapptGkey(), unit.getUnitId());
                        // Removal goes through both iterators, which avoids a
                        // ConcurrentModificationException; it also keeps the unit from matching
                        // another appointment and stops the appointment from being retried.
                        itr.remove();
                        gapptItr.remove();
                    }
                }
                //See if eqtype is match
                else {
                    // Holders without a unit are judged only by their equipment type, using the
                    // RECEIVE group kind for substitution checks.
                    if (eqMatchesGapptOrderItemOrGapptCtrEquipType(gappt, unitOrId.getEquipType(),EqTypeGroupKindEnum.RECEIVE)) {
                        unitSelected = true;
                        inOutAppointmentScanMap.put(gappt.getGapptGkey(), unitOrId.getEqId());
                        itr.remove();
                        gapptItr.remove();
                    }
                }
            }
        }
    }


    /**
     * The order item takes precedence: if one is set, the unit's primary equipment must pass the
     * order item's RECEIVE validation. Otherwise the unit's equipment type id must equal the
     * appointment's container type id.
     */
    public static boolean eqUnitMatchesGapptOrderItemOrGapptCtrEquipType(GateAppointment inGappt, Unit inUnit) {
        boolean matches = false;
        if (inGappt.getGapptOrderItem() != null) {
            try {
                EquipmentOrderItem eqoi = EquipmentOrderItem.resolveEqoiFromEqboi(inGappt.getGapptOrderItem());
                eqoi.validateUnitEquipmentConformsToOrderItem(inUnit.getUnitPrimaryUe(),EqTypeGroupKindEnum.RECEIVE);
                matches = true;
            } catch (BizViolation bve) {
                matches = false;
            }
        } else if (inGappt.getGapptCtrEquipType() != null && inUnit.getUnitPrimaryUe() != null) {
            UnitEquipment ue = inUnit.getUnitPrimaryUe();
            Equipment eq = ue.getUeEquipment();
            if (eq.getEqEquipType().getEqtypId().equals(inGappt.getGapptCtrEquipType().getEqtypId())) {
                matches = true;
            }
        }
        return matches;
    }

    /**
     * A null equipment type never matches. With an order item, the type matches when its nominal
     * height, nominal length and ISO group fit the order. Failing that, it can still match through
     * a substitution the order's line allows for the given group kind. Without an order item, the
     * type id must equal the appointment's container type id.
     */
    public static boolean eqMatchesGapptOrderItemOrGapptCtrEquipType(GateAppointment inGappt, EquipType inEquipType,EqTypeGroupKindEnum inEqtypGroupKind) {
        boolean matches = false;
        if (inEquipType != null) {
            if (inGappt.getGapptOrderItem() != null) {
                EquipmentOrderItem eqoi = EquipmentOrderItem.resolveEqoiFromEqboi(inGappt.getGapptOrderItem());

                if (eqoi.equipTypeMatchesOrderType(inEquipType.getEqtypNominalHeight(), inEquipType.getEqtypNominalLength(), inEquipType.getEqtypIsoGroup())) {
                    matches = true;
                } else {
                    EquipmentOrder eqo = EquipmentOrder.resolveEqoFromEqbo(eqoi.getEqboiOrder());
                    // A null prevent-substitution flag is treated like false, so substitution is
                    // still tried.
                    if (eqo.getEqoPreventTypeSubst() != null && eqo.getEqoPreventTypeSubst()) {
                        matches = false;
                    } else {
                        // The substitute type is built from the order item's height, ISO group and
                        // size, together with the scanned type's class; when no such type exists,
                        // there is nothing to substitute and the result is false.
                        EquipType subEqType = EquipType.findEquipType(eqoi.getEqoiEqHeight(), eqoi.getEqoiEqIsoGroup(), eqoi.getEqoiEqSize(), inEquipType.getEqtypClass());
                        if (subEqType != null) {
                            OrdersFinder of = (OrdersFinder) Roastery.getBean("ordersFinder");
                            // The orders finder is fetched as the "ordersFinder" bean and asked
                            // whether the order's line permits swapping the scanned type for the
                            // substitute.
                            matches =of.hasSubstitutions(eqo.getEqoLine(), inEquipType,subEqType,inEqtypGroupKind);
                        } else {
                            matches = false;
                        }
                    }
                }
            } else if (inGappt.getGapptCtrEquipType() != null) {
                if (inEquipType.getEqtypId().equals(inGappt.getGapptCtrEquipType().getEqtypId())) {
                    matches = true;
                }
            }
        }
        return matches;
    }

    /**
     * Last-resort pairing by position: the n-th appointment in list order gets the n-th holder in
     * set iteration order. Nothing is removed from either collection. Example: with three
     * appointments and two holders, the third appointment gets a null id and is left out of the
     * map.
     */
    public static void matchRandomlyForUnmatchedContainers(final Map<Long, String> inOutAppointmentScanMap,
                                                           final Set<UnitOrIdHolder> inUnitsToMatch,
                                                           final List<GateAppointment> inAppointmentsToMatch) {
        Iterator<UnitOrIdHolder> scanItr = inUnitsToMatch.iterator();
        for (GateAppointment gappt : inAppointmentsToMatch) {
            // A holder is used up even when its id is blank, so that appointment stays unmapped
            // while the next one moves on to the next holder.
            String ctrId = (scanItr.hasNext() ? scanItr.next().getEqId() : null);
            if (StringUtils.isNotBlank(ctrId)) {
                inOutAppointmentScanMap.put(gappt.getGapptGkey(), ctrId);
            }
        }
    }


    /**
     * Chassis version of the exact id pass; unlike the container pass, it covers every
     * appointment, not just container ones.
     */
    public static void matchByChassisId(final Map<Long, String> inAppointmentScanChassisMap,
                                        final Set<GateAppointment> inAppointmentsToMatch,
                                        final Map<String, ScanChassis> inScannedChassisToAssign,
                                        final List<GateAppointment> inOutstandingAppointments) {
        for (GateAppointment gappt : inAppointmentsToMatch) {
            if (StringUtils.isNotEmpty(gappt.getGapptChassisId())) {
                ScanChassis scanchs = inScannedChassisToAssign.get(gappt.getGapptChassisId());
                if (scanchs != null) {
                    inAppointmentScanChassisMap.put(gappt.getGapptGkey(),gappt.getGapptChassisId());
                }
                // As in the container pass, a named chassis is taken out of the scan map whether
                // or not it was scanned, and only appointments with no chassis id become
                // outstanding.
                inScannedChassisToAssign.remove(gappt.getGapptChassisId());
            } else {
                inOutstandingAppointments.add(gappt);
            }
        }
    }


    /**
     * Two phases over outstanding appointments. First, a scanned chassis carrying a scanned
     * container that an outstanding appointment names is assigned to that appointment. Then the
     * first remaining chassis flagged as owners is assigned to every appointment still
     * outstanding.
     */
    public static void matchByOnChassisIdOrIsOwners(final Map<Long, String> inAppointmentScanChassisMap,
                                                    final Map<String, ScanChassis> inScannedChassisToAssign,
                                                    final Map<String, ScanContainer> inScannedContainersToAssign,
                                                    final List<GateAppointment> inOutstandingAppointments) {

        // The chassis are copied to a separate list because the loop removes entries from the map
        // it would otherwise be iterating.
        Collection<ScanChassis>  scanChassisList = new ArrayList<ScanChassis>();
        GateAppointment gappt;

        for (ScanChassis schs : inScannedChassisToAssign.values()) {
            scanChassisList.add(schs);
        }

        for (ScanChassis scanChs : scanChassisList) {
            String chassisId = scanChs.getScanchsId();

            if (StringUtils.isNotEmpty(chassisId)) {

                // findOnChassisCtrs returns a new list, so removing containers from the scan map
                // inside this loop is allowed. All containers on one chassis are handled, so one
                // chassis id can be mapped to several appointments.
                List<ScanContainer> onChassisScanCtrList = findOnChassisCtrs(chassisId,inScannedContainersToAssign);
                Iterator onChassisScanCtrListItr = onChassisScanCtrList.iterator();

                while(onChassisScanCtrListItr.hasNext()) {
                    ScanContainer onChassisScanCtr = (ScanContainer) onChassisScanCtrListItr.next();
                    String onChassisScanCtrId = onChassisScanCtr.getScanctrId();

                    if (StringUtils.isNotEmpty(onChassisScanCtrId)) {
                        GateAppointment ctrGappt = findScanContainerAppointment(onChassisScanCtrId,inOutstandingAppointments);

                        if (ctrGappt != null) {
                            inAppointmentScanChassisMap.put(ctrGappt.getGapptGkey(), chassisId);
                            inOutstandingAppointments.remove(ctrGappt);
                            inScannedChassisToAssign.remove(scanChs.getScanchsId());
                            inScannedContainersToAssign.remove(onChassisScanCtr.getScanctrId());
                        }
                    }
                }
            }
        }

        // A fresh copy leaves out the chassis the first phase used up.
        scanChassisList = new ArrayList<ScanChassis>();
        for (ScanChassis schs : inScannedChassisToAssign.values()) {
            scanChassisList.add(schs);
        }

        for (ScanChassis scanChs : scanChassisList) {
            // A null owners flag counts as not owners.
            Boolean chsIsOwners = ((scanChs.getScanchsIsChsOwners() != null) ? scanChs.getScanchsIsChsOwners() : false);

            if (!chsIsOwners) {
                continue;
            }

            Iterator<GateAppointment> outstandingApptItr = inOutstandingAppointments.iterator();
            // The outstanding appointments are copied first because the loop removes each one from
            // the original list.
            List<GateAppointment> outstandingGateApptList = new ArrayList<GateAppointment>();

            while (outstandingApptItr.hasNext()) {
                GateAppointment outstandingGateAppt = outstandingApptItr.next();
                outstandingGateApptList.add(outstandingGateAppt);
            }

            Iterator<GateAppointment> outstandingGateApptItr = outstandingGateApptList.iterator();

            while (outstandingGateApptItr.hasNext()) {
                gappt = outstandingGateApptItr.next();
                inAppointmentScanChassisMap.put(gappt.getApptGkey(), scanChs.getScanchsId());
                inOutstandingAppointments.remove(gappt);
                inScannedChassisToAssign.remove(scanChs.getScanchsId());
            }

            // Only the first owners chassis is ever used; the loop ends there even if no
            // appointments were left to assign.
            break;
        }
    }

    /**
     * Same on-chassis pass as the first phase above, but the container's appointment is found
     * through the holder's existing appointment-to-container map instead of the outstanding list,
     * and the owners phase is not run.
     */
    public static void matchByOnChassisIdFromAppointmentScanMap(final TransactionAndVisitHolder inDao,
                                                                final Map<Long, String> inAppointmentScanChassisMap,
                                                                final Map<String, ScanChassis> inScannedChassisToAssign,
                                                                final Map<String, ScanContainer> inScannedContainersToAssign,
                                                                final List<GateAppointment> inOutstandingAppointments) {

        Collection<ScanChassis>  scanChassisList = new ArrayList<ScanChassis>();

        for (ScanChassis schs : inScannedChassisToAssign.values()) {
            scanChassisList.add(schs);
        }

        for (ScanChassis scanChs : scanChassisList) {
            String chassisId = scanChs.getScanchsId();

            if (StringUtils.isNotEmpty(chassisId)) {

                List<ScanContainer> onChassisScanCtrList = findOnChassisCtrs(chassisId,inScannedContainersToAssign);
                Iterator onChassisScanCtrListItr = onChassisScanCtrList.iterator();

                while(onChassisScanCtrListItr.hasNext()) {
                    ScanContainer onChassisScanCtr = (ScanContainer) onChassisScanCtrListItr.next();
                    String onChassisScanCtrId = onChassisScanCtr.getScanctrId();

                    if (StringUtils.isNotEmpty(onChassisScanCtrId)) {
                        GateAppointment ctrGappt = findScanContainerOnChassisApptFromApptScanMap(inDao,onChassisScanCtrId);

                        if (ctrGappt != null) {
                            inAppointmentScanChassisMap.put(ctrGappt.getGapptGkey(), chassisId);
                            inOutstandingAppointments.remove(ctrGappt);
                            inScannedChassisToAssign.remove(scanChs.getScanchsId());
                            inScannedContainersToAssign.remove(onChassisScanCtr.getScanctrId());
                        }
                    }
                }
            }
        }
    }


    /**
     * Collects the scanned containers whose chassis id equals the given id, ignoring case;
     * containers with an empty chassis id are skipped.
     */
    private static List findOnChassisCtrs(String inChassisId, final Map<String, ScanContainer> inScannedContainersToAssign) {
        List<ScanContainer> onChassisScanCtrList = new ArrayList<ScanContainer>();

        for (ScanContainer scanCtr : inScannedContainersToAssign.values()) {
            String onChassisId = scanCtr.getScanctrChsId();

            if (StringUtils.isNotEmpty(onChassisId)) {
                if (onChassisId.equalsIgnoreCase(inChassisId)) {
                    onChassisScanCtrList.add(scanCtr);
                }
            }
        }

        return onChassisScanCtrList;
    }

    /**
     * Walks the whole list, so when several appointments name the same container, ignoring case,
     * the last one wins; returns null when none does.
     */
    private static GateAppointment findScanContainerAppointment(String inOnChassisScanCtrId, List inOutstandingAppointments) {
        Iterator<GateAppointment> outstandingApptItr = inOutstandingAppointments.iterator();
        GateAppointment ctrGateAppt = null;

        while (outstandingApptItr.hasNext()) {
            GateAppointment gappt = outstandingApptItr.next();
            if (inOnChassisScanCtrId.equalsIgnoreCase(gappt.getGapptCtrId())) {
                ctrGateAppt = gappt;
            }
        }

        return ctrGateAppt;
    }


    /**
     * Looks for a gkey whose mapped container id equals the given id, ignoring case, then loads
     * that appointment through Hibernate; if several keys match, the last in map iteration order
     * wins, and null comes back when none does.
     */
    private static GateAppointment findScanContainerOnChassisApptFromApptScanMap(final TransactionAndVisitHolder inDao, String inOnChassisScanCtrId) {
        Map<Long, String> appointmentScanCtrMap = inDao.getAppointmentScanMap();

        Iterator apptScanCtrMapKeyItr = appointmentScanCtrMap.keySet().iterator();
        GateAppointment ctrGateAppt = null;

        while (apptScanCtrMapKeyItr.hasNext()) {

            Long apptGkey = (Long) apptScanCtrMapKeyItr.next();
            String apptCtrId = appointmentScanCtrMap.get(apptGkey);

            if (inOnChassisScanCtrId.equalsIgnoreCase(apptCtrId)) {
                ctrGateAppt = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class,apptGkey);
            }
        }

        return ctrGateAppt;
    }
}
