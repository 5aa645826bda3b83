package com.talbero.road.business.appointment.model;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.extract.ChargeableAppointmentEvent;
import com.talbero.argo.business.extract.billing.IChargeableAppointment;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.security.BizFieldList;
import com.talbero.argo.business.security.ISecurable;
import com.talbero.argo.util.BatchResult;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.apihandler.BaseAppointmentHandler;
import com.talbero.road.business.appointment.api.IAppointmentManager;
import com.talbero.road.business.appointment.api.TimeSlotBean;
import com.talbero.road.business.appointment.util.AppointmentUtils;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.WFTransactionManager;
import com.talbero.road.util.appointment.AppointmentIdProvider;
import com.talbero.services.business.event.Event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.hibernate.CallbackException;
import org.hibernate.Session;
import org.hibernate.classic.Lifecycle;
import org.jdom.Element;
import org.jetbrains.annotations.Nullable;

/**
 * This class is responsible for holding information specific to Truck Visit Appointment
 */
@SuppressWarnings("unchecked")
public class TruckVisitAppointment extends TruckVisitAppointmentHbr implements ISecurable,
        IAppointment, Serviceable, Cloneable,
        IChargeableAppointment, IArchiveable, Lifecycle {

    public TruckVisitAppointment() {
        super();
        // Every new TVA starts in CREATED, the only state in which it can be updated, cancelled or
        // closed.
        setTvapptState(AppointmentStateEnum.CREATED);
    }

    /**
     * implementation of IArchiveable
     */
    @Override
    public Class getArchiveClass() {
        return ArchiveTruckVisitAppointment.class;
    }

    /**
     * implementation of IArchiveable.doArchive()
     *
     * @return boolean
     */
    @Override
    public boolean doArchive() {
        UserContext userContext = ContextHelper.getThreadUserContext();
        // Archiving happens only when the setting is on.
        boolean doArchive = ArgoConfig.ARCHIVE_GATE_APPOINTMENTS_PRIOR_TO_PURGE.isOn(userContext);
        if (!doArchive) {
            return doArchive;
        }

        // A TVA already archived under this key is not archived again.
        return (ArchiveTruckVisitAppointment.findArchiveTruckVisitAppointment(getTvapptGkey()) == null);
    }

    /**
     * Creates the object with the given parameters or updates existing tva.
     * For update, the tva state should be Created.
     *
     * @param inTvaGkey
     * @param inFcs
     * @param inExtensionData
     * @return the tva object
     * @throws BizViolation
     */
    public static TruckVisitAppointment createOrUpdateTruckVisitAppointment(Serializable inTvaGkey, FieldChanges inFcs, GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData)
            throws BizViolation {

        TruckVisitAppointment tva;
        if (inTvaGkey == null) {
            tva = new TruckVisitAppointment();
        } else {
            tva = hydrate(inTvaGkey);
            // Only appointments still in CREATED can be updated.
            if (!AppointmentStateEnum.CREATED.equals(tva.getApptState())) {
                throw BizViolation.create(RoadApptsPropertyKeys.GATE_TVA_CANNOT_UPDATE_APPOINTMENT_STATUS, null, new Object[]{tva.getApptNbr()}, tva.getApptState());
            }

            // A change of slot start does not move this appointment. It is cancelled and replaced
            // by a new one, and the field changes below are applied to the replacement.
            if (inFcs.hasFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE)) {
                tva = (TruckVisitAppointment) tva.cancelCreateNewAppt();
            }
        }

        // The license number is trimmed before it is applied, so the stored value matches later
        // equality lookups such as findEarliestTva.
        if (inFcs.hasFieldChange(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR) && inFcs.getFieldChange(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR).getNewValue() != null) {
            String tvLic = (inFcs.getFieldChange(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR).getNewValue().toString()).trim();
            inFcs.setFieldChange(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR, tvLic);
        }
        tva.applyFieldChanges(inFcs);

        GateAppointment[] gateAppointments = null;
        // Gate appointment keys are ignored by setFieldValue, so attaching happens only through
        // submit. A null or empty key array leaves gateAppointments null, and nothing is attached.
        if (inFcs.hasFieldChange(RoadApptsBizMetafield.TVAPPT_GATE_APPOINTMENT)) {
            Serializable[] gateApptGkeys = (Serializable[]) inFcs.getFieldChange(RoadApptsBizMetafield.TVAPPT_GATE_APPOINTMENT).getNewValue();
            if (gateApptGkeys != null && gateApptGkeys.length > 0) {
                gateAppointments = new GateAppointment[gateApptGkeys.length];
                for (int i = 0; i < gateApptGkeys.length; i++) {
                    gateAppointments[i] = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, gateApptGkeys[i]);
                }
            }
        }

        tva.submit(gateAppointments, inClientType, inExtensionData);
        return tva;
    }


    /**
     * Finds the entity or creates it if it does not exist.
     *
     * @param inAppointmentId
     * @param inGate
     * @param inRequestedDate
     * @param inTimeSlot
     */
    public static TruckVisitAppointment findOrCreateTruckVisitAppointment(Long inAppointmentId, Gate inGate, Date inRequestedDate, AppointmentTimeSlot inTimeSlot) {
        // With a null id nothing is found, and the new appointment gets its number at insert.
        TruckVisitAppointment tvAppt = findTruckVisitAppointment(inAppointmentId);

        if (tvAppt == null) {
            tvAppt = createTruckVisitAppointment(inAppointmentId, inGate, inRequestedDate, inTimeSlot);
        }
        return tvAppt;
    }

    /**
     * Manage biz roles.
     */
    public synchronized BizFieldList getBizFieldList() {
        BizFieldList bizFields = new BizFieldList();
        // Marks the trucking company field as the one carrying the HAULIER role.
        bizFields.add(RoadApptsField.TVAPPT_TRUCKING_COMPANY, BizRoleEnum.HAULIER);
        return bizFields;
    }

    /**
     * Creates a new truck visit appointment.
     *
     * @param inAppointmentId Appointment id
     * @param inGate          The gate
     * @param inRequestedDate The requested date
     * @param inTimeSlot      The time slot
     * @return The new appointment.
     */
    public static TruckVisitAppointment createTruckVisitAppointment(Long inAppointmentId, Gate inGate, Date inRequestedDate, AppointmentTimeSlot inTimeSlot) {
        TruckVisitAppointment tvAppt = new TruckVisitAppointment();
        tvAppt.setTvapptGate(inGate);
        tvAppt.setTvapptRequestedDate(inRequestedDate);
        tvAppt.setTvapptTimeSlot(inTimeSlot);
        tvAppt.setTvapptNbr(inAppointmentId);
        // This variant saves at once. The one without an id leaves saving to the caller, through
        // saveAppointment or submit.
        tvAppt.saveAppointment();
        return tvAppt;
    }

    /**
     * Creates a new truck visit appointment.
     *
     * @param inGate          The gate
     * @param inRequestedDate The requested date
     * @param inTimeSlot      The time slot
     * @return The new appointment.
     */
    public static TruckVisitAppointment createTruckVisitAppointment(Gate inGate, Date inRequestedDate, AppointmentTimeSlot inTimeSlot) {
        TruckVisitAppointment tvAppt = new TruckVisitAppointment();
        tvAppt.setTvapptGate(inGate);
        tvAppt.setTvapptRequestedDate(inRequestedDate);
        tvAppt.setTvapptTimeSlot(inTimeSlot);
        return tvAppt;
    }


    /**
     * Find the appointment with the given appointment id
     *
     * @param inTvApptId The appointment id
     * @param inRequired If true, fail if no appointment is found
     * @return the truck visit appointment or null
     * @throws BizViolation If no appointment is found and isRequired is true
     */
    @Nullable
    public static TruckVisitAppointment findTruckVisitAppointment(Long inTvApptId, Boolean inRequired) throws BizViolation {
        TruckVisitAppointment tvAppt = findTruckVisitAppointment(inTvApptId);
        // inRequired is unboxed, so it must not be null.
        if (inRequired && tvAppt == null) {
            throw BizViolation.create(RoadApptsPropertyKeys.ERROR_APPOINTMENT_FOR_ID_DOES_NOT_EXIST, null, new Object[]{inTvApptId});
        }
        return tvAppt;
    }

    /**
     * Find the appointment with the given appointment id
     *
     * @param inTvApptId The appointment id
     * @return the truck visit appointment or null
     */
    @Nullable
    public static TruckVisitAppointment findTruckVisitAppointment(Long inTvApptId) {
        // A null number returns null without querying.
        if (inTvApptId == null) {
            return null;
        }
        DomainQuery dq =
                QueryUtils.createDomainQuery("TruckVisitAppointment")
                        .addDqPredicate(PredicateFactory.eq(RoadApptsField.TVAPPT_NBR, inTvApptId));
        return (TruckVisitAppointment) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
    }

    /**
     * Find the truck visit appointment based on the given field id and its value. The best candidate
     * will be selected based on the input values.
     *
     * @param inFieldIds      The field ids to use as input
     * @param inValues        The field values to match
     * @param inRequestedTime The requested date/time for the appointment
     * @param inDaysBefore    Number of days to select before the requested date
     * @param inDaysAfter     Number of days to select after requested date
     * @return The best TVA match
     */
    public static TruckVisitAppointment findTruckVisitAppointmentByFields(MetafieldId[] inFieldIds,
                                                                          Object[] inValues,
                                                                          Date inRequestedTime,
                                                                          Integer inDaysBefore,
                                                                          Integer inDaysAfter) {
        // Selection order is as follows. First, the CREATED appointment with the earliest
        // requested date. Then the single appointment on the requested day. Then the
        // next-or-most-recent one on that day. Last, the next-or-most-recent one across the whole
        // window. Returns null only when the query finds nothing.
        TruckVisitAppointment bestTva = null;
        List<TruckVisitAppointment> tvas = findTruckVisitAppointmentsByFields(inFieldIds,
                inValues,
                inRequestedTime,
                inDaysBefore,
                inDaysAfter);
        if (!tvas.isEmpty()) {
            // If any are open, select oldest open appointment based on creation time
            bestTva = filterEarliestCreated(tvas);
            if (bestTva == null) {
                // No oldest created appointment, get matching created date
                List<TruckVisitAppointment> tvasForDate = filterToRequestedDate(tvas, inRequestedTime);
                if (tvasForDate.size() == 1) {
                    // Only one on the requested date, so use it
                    bestTva = tvasForDate.get(0);
                } else {
                    // Select the next or most recent appointment after the requested date and time
                    bestTva = filterNextOrMostRecent(tvasForDate, inRequestedTime);
                }
            }
            if (bestTva == null) {
                // Don't have a matching date, so find the appointment after the requested date
                // or the most recent appointment before the requested date.
                bestTva = filterNextOrMostRecent(tvas, inRequestedTime);
            }
        }
        return bestTva;
    }


    /**
     * For inTvas sorted by most recent to oldest, we find the next one that
     * is after the given time, or the most recent one that is before the
     * given time
     */
    private static TruckVisitAppointment filterNextOrMostRecent(List<TruckVisitAppointment> inTvas,
                                                                Date inRequestedTime) {
        // The list must be ordered newest first, as findTruckVisitAppointmentsByFields returns it.
        // Each entry at or after the requested time overwrites the result, so the last one seen
        // before crossing the requested time is the nearest later appointment. The first entry
        // strictly before the requested time stops the scan, and it is taken only if no later one
        // was seen. For example, with 12:00, 10:00 and 08:00 and a request at 09:00, the result is
        // 10:00; a request at 13:00 gives 12:00. An equal time counts as later because before() is
        // strict. An empty list gives null.
        TruckVisitAppointment nextOrMostRecentTva = null;
        boolean done = false;
        Iterator<TruckVisitAppointment> itr = inTvas.iterator();
        while (itr.hasNext() && !done) {
            TruckVisitAppointment tva = itr.next();
            if (tva.getTvapptRequestedDate().before(inRequestedTime)) {
                if (nextOrMostRecentTva == null) {
                    nextOrMostRecentTva = tva;
                }
                done = true;
            } else {
                nextOrMostRecentTva = tva;
            }
        }

        return nextOrMostRecentTva;
    }


    /**
     * Find appointments with the given date
     */
    private static List<TruckVisitAppointment> filterToRequestedDate(List<TruckVisitAppointment> inTvas, Date inRequestedDate) {
        List<TruckVisitAppointment> tvasForDate = new ArrayList<TruckVisitAppointment>();
        for (TruckVisitAppointment tva : inTvas) {
            // Compares at day granularity in the default time zone, so 09:00 and 23:59 on the same
            // day match.
            if (DateUtils.truncatedCompareTo(inRequestedDate, tva.getTvapptRequestedDate(), Calendar.DATE) == 0) {
                tvasForDate.add(tva);
            }
        }
        return tvasForDate;
    }

    /**
     * Retrieve the TVA that is in open state and oldest. In case there are no open tva's null is returned
     */
    private static TruckVisitAppointment filterEarliestCreated(List<TruckVisitAppointment> inTvas) {
        TruckVisitAppointment earliestCreatedTva = null;

        // Group tvas by status
        Map<AppointmentStateEnum, List<TruckVisitAppointment>> tvaMap = groupByStatus(inTvas);
        List<TruckVisitAppointment> tvasOpen = tvaMap.get(AppointmentStateEnum.CREATED);
        if (tvasOpen != null && !tvasOpen.isEmpty()) {
            // The tva list is order by slot_date desc, so earliest open will be last in list
            earliestCreatedTva = tvasOpen.get(tvasOpen.size() - 1);
        }

        return earliestCreatedTva;
    }


    /**
     * Returns TruckVisitAppointments by appointment state
     */
    private static Map<AppointmentStateEnum, List<TruckVisitAppointment>> groupByStatus(List<TruckVisitAppointment> inTvas) {
        Map<AppointmentStateEnum, List<TruckVisitAppointment>> tvaMap = new HashMap<AppointmentStateEnum, List<TruckVisitAppointment>>();
        for (TruckVisitAppointment tva : inTvas) {
            AppointmentStateEnum status = tva.getTvapptState();

            List<TruckVisitAppointment> tvasForStatus = tvaMap.get(status);
            if (tvasForStatus == null) {
                tvasForStatus = new ArrayList<TruckVisitAppointment>();
                tvaMap.put(status, tvasForStatus);
            }
            tvasForStatus.add(tva);
        }
        return tvaMap;
    }

    /**
     * Find the truck visit appointments with the given field ids and values for the
     * date range. If no date range, returns all matching appointments.
     * The list returned is ordered by the requested date.
     *
     * @param inFieldIds      The fields to search on
     * @param inValues        The values to match.
     * @param inRequestedTime The requested date/time of the appointment
     * @param inDaysBefore    Number of days to select before the requested date
     * @param inDaysAfter     Number of days to select after requested date
     * @return The list of appointments
     */
    @SuppressWarnings("unchecked")
    private static List<TruckVisitAppointment> findTruckVisitAppointmentsByFields(MetafieldId[] inFieldIds,
                                                                                  Object[] inValues,
                                                                                  Date inRequestedTime,
                                                                                  Integer inDaysBefore,
                                                                                  Integer inDaysAfter) {

        DomainQuery dq =
                QueryUtils.createDomainQuery("TruckVisitAppointment")
                        .addDqOrdering(Ordering.desc(RoadApptsField.TVAPPT_REQUESTED_DATE));

        if (inRequestedTime != null) {
            // find appointments for that day
            Date fromDate = ArgoUtils.truncate(inRequestedTime, Calendar.DATE);
            Date toDate = DateUtils.addDays(fromDate, 1);

            if (inDaysBefore != null) {
                // Days before is applied backwards whatever its sign, and days after is applied
                // forwards through Math.abs. For example, a request at 14:30 with 2 days before
                // and 1 after gives midnight two days earlier through midnight two days later.
                if (inDaysBefore > 0) {
                    inDaysBefore = -inDaysBefore;
                }
                fromDate = DateUtils.addDays(fromDate, inDaysBefore);
            }
            if (inDaysAfter != null) {
                toDate = DateUtils.addDays(toDate, Math.abs(inDaysAfter));
            }

            dq.addDqPredicate(PredicateFactory.between(RoadApptsField.TVAPPT_REQUESTED_DATE, fromDate, toDate));
        }

        if (inFieldIds != null) {
            for (int i = 0; i < inFieldIds.length; i++) {
                // A pair is skipped when either its field id or its value is null, so a null never
                // becomes a predicate. inValues must be at least as long as inFieldIds. With no
                // fields and no requested time, every truck visit appointment is returned.
                if (inFieldIds[i] != null && inValues[i] != null) {
                    dq.addDqPredicate(PredicateFactory.eq(inFieldIds[i], inValues[i]));
                }
            }
        }
        return (List<TruckVisitAppointment>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }


    @Override
    public void preProcessInsertOrUpdate(FieldChanges inOutMoreChanges) {
        // Requires a time slot, because the quota rule comes from the slot. The peak-hour flag is
        // only ever written as true here; a non-peak rule leaves the current value as it is.
        TruckVisitAppointmentQuotaRule tvarule = getQuotaRule();
        Boolean isPeakHour = tvarule.getAruleIsPeakHour() != null ? tvarule.getAruleIsPeakHour() : Boolean.FALSE;
        if (isPeakHour) {
            setSelfAndFieldChange(RoadApptsField.TVAPPT_IS_PEAK_HOUR, isPeakHour, inOutMoreChanges);
        }
    }

    @Override
    public void setFieldValue(MetafieldId inFieldId, Object inFieldValue) {

        // The rule key, slot end, openings, time slot and gate appointment keys are never stored
        // directly. The slot start is stored only as the requested date. The actual slot is
        // resolved in applyFieldChanges.
        if (inFieldId.equals(RoadApptsBizMetafield.GAPPT_RULE_GKEY)) {
            return;
        } else if (inFieldId.equals(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE)) {
            Date startDate = (Date) inFieldValue;
            this.setTvapptRequestedDate(startDate);
        } else if (inFieldId.equals(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE)) {
            // ignore
        } else if (inFieldId.equals(RoadApptsBizMetafield.TVAPPT_TIME_SLOT_OPENINGS)) {
            // ignore
        } else if (inFieldId.equals(RoadApptsField.TVAPPT_TIME_SLOT)) {
            // ignore
        } else if (inFieldId.equals(RoadApptsBizMetafield.TVAPPT_GATE_APPOINTMENT)) {
            //skip G appt keys change
        } else {
            super.setFieldValue(inFieldId, inFieldValue);
        }
    }


    @Override
    public void applyFieldChanges(FieldChanges inFieldChanges) {
        super.applyFieldChanges(inFieldChanges);
        Date slotStartDate = null;
        Date slotEndDate = null;
        Serializable ruleGkey = null;

        if (inFieldChanges.hasFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE)) {
            slotStartDate = (Date) inFieldChanges.getFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE).getNewValue();
        }

        if (inFieldChanges.hasFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE)) {
            slotEndDate = (Date) inFieldChanges.getFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE).getNewValue();
        }

        if (inFieldChanges.hasFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY)) {
            ruleGkey = (Serializable) inFieldChanges.getFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY).getNewValue();
        }

        // The slot is resolved only when start, end and rule key arrive together. A start date
        // alone changes the requested date but leaves the time slot as it was.
        if (slotStartDate != null && slotEndDate != null && ruleGkey != null) {
            AppointmentQuotaRule rule =
                    (AppointmentQuotaRule) HibernateApi.getInstance().load(AppointmentQuotaRule.class, ruleGkey);
            AppointmentTimeSlot timeSlot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(
                    rule, slotStartDate, GeneralTransactionTypeEnum.TV, slotEndDate);
            this.setTvapptTimeSlot(timeSlot);

        }

        // The card id is copied from the driver entity. A null driver key clears the card id.
        if (inFieldChanges.hasFieldChange(RoadApptsField.TVAPPT_TRUCK_DRIVER)) {
            Long driverKey = (Long) inFieldChanges.getFieldChange(RoadApptsField.TVAPPT_TRUCK_DRIVER).getNewValue();
            if (driverKey != null) {
                TruckDriver truckDriver = (TruckDriver) HibernateApi.getInstance().load(TruckDriver.class, driverKey);
                if (truckDriver != null) {
                    this.setTvapptDriverCardId(truckDriver.getDriverCardId());
                }
            } else {
                this.setTvapptDriverCardId(null);
            }
        }
    }

    /**
     * This is the implementation of the usual business rule for attaching
     * Gate Appointments.
     *
     * @param inGateAppointments
     * @param inClientType
     * @param inExtensionData
     * @throws BizViolation
     */
    public void associateGateAppointments(GateAppointment[] inGateAppointments, GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData) throws BizViolation {
        if (inGateAppointments == null || inGateAppointments.length == 0) {
            return;
        }
        Set<GateAppointment> gateApptSet = ensureAppointments();

        for (GateAppointment gappt : inGateAppointments) {
            // Any gate appointment whose back reference is set, even to this TVA, is rejected
            // here. forceAssociation and replaceAssociation clear those links first. The warning
            // branch below is therefore reached only when the set holds an appointment whose back
            // reference is null.
            if (gappt.getGapptTruckVisitAppointment() != null) {
                throw BizViolation.create(RoadApptsPropertyKeys.GAPPT_ALREADY_ASSOCIATED_TO_TVAPPT, null, gappt.getApptNbr(), gappt.getGapptTruckVisitAppointment().getApptNbr());
            }
            if (gateApptSet.contains(gappt)) {
                LOGGER.warn("Appointment " + gappt.getApptNbr() + " is already associated to tva " + getTvapptNbr());
            } else {
                // Both sides must be on the same gate. This TVA must already have a gate.
                if (!getTvapptGate().equals(gappt.getGapptGate())) {
                    throw BizViolation.create(RoadApptsPropertyKeys.GATE__ERROR_CANNOT_ASSOCIATE_APPOINTMENT_DIFFERENT_GATE, null, gappt.getApptNbr(), gappt.getGapptGate().getGateId());
                }
                // State is checked only for appointments being newly attached, not for those
                // already in the set.
                if (!isStateOkForAssociation(gappt.getApptState())) {
                    throw BizViolation.create(RoadApptsPropertyKeys.CANNOT_ASSOCIATE_APPT_INVALID_STATE, null, gappt.getApptNbr(), gappt.getApptState());
                }

                gappt.setGapptTruckVisitAppointment(this);
                gateApptSet.add(gappt);
            }
        }

        // Runs after every new appointment is attached, in this order: combine, update times,
        // extend slot end, dispatch. The slot extension reads the last appointment's end time, so
        // it has to follow the time update.
        try {
            applyCombineGapptRule();
            applyUpdateGapptTimesRule();

            extendSlotEndTimeIfNeeded();
            executeDispatchTasks(inClientType, inExtensionData);
        } catch (BizViolation inBv) {
            // On a violation, only the appointments passed in are removed from this TVA's set
            // before the violation is rethrown.
            removeAppointments(inGateAppointments);
            throw inBv;
        }
        // A severe error recorded without an exception gets the same removal, and the number and
        // date sync is skipped.
        if (RoadBizUtil.hasSevereErrorOccured()) {
            removeAppointments(inGateAppointments);
        } else {
            // Update the appointment number and date of the associated gate appointments when
            // APPT_TIME_ON_TV_ATTACH is on.
            boolean isSetApptTimeOnTvAttach = RoadConfig.APPT_TIME_ON_TV_ATTACH.isOn(ContextHelper.getThreadUserContext());
            if (isSetApptTimeOnTvAttach) {
                IAppointmentManager appMgr = (IAppointmentManager) Roastery.getBean("appointmentManager");
                // The sync covers every appointment now on this TVA, not only the ones just
                // attached.
                Set<GateAppointment> tvAssociatedGappts = getTvapptGateApptSet();
                for (GateAppointment gappt : tvAssociatedGappts) {
                    appMgr.updateApptNbrAndDate(gappt.getGapptGkey(), null, false, "TV_ASSOCIATED");
                }
            }
        }
    }

    /**
     * This method is implementation of the business rule for FORCE attaching
     * Gate Appointments. If the gate appointmnets in the list are already
     * associated to other truck visit appointments, those associations are
     * first broken and then the appointments are associated to this tva.
     *
     * @param inGateAppointments Gate appointments to associate
     * @param inClientType       The client type
     * @param inExtensionData    Extension data list
     * @throws BizViolation If there is an error
     */
    public void forceAssociation(GateAppointment[] inGateAppointments, GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData) throws BizViolation {
        // Breaks existing links to any TVA, this one included, so the already-associated check in
        // associateGateAppointments passes.
        disassociateTv(inGateAppointments);
        associateGateAppointments(inGateAppointments, inClientType, inExtensionData);
    }

    private void removeAppointments(GateAppointment[] inGateAppointments) {
        Set<GateAppointment> gateApptSet = ensureAppointments();
        for (GateAppointment gappt : inGateAppointments) {
            gateApptSet.remove(gappt);
        }
    }

    /**
     * If the set is null, replace it with a HashSet.
     */
    private Set<GateAppointment> ensureAppointments() {
        // Creates and stores an empty set on first use, so callers never see null.
        Set<GateAppointment> gateApptSet = getTvapptGateApptSet();
        if (gateApptSet == null) {
            gateApptSet = new HashSet<GateAppointment>();
            setTvapptGateApptSet(gateApptSet);
        }
        return gateApptSet;
    }

    /**
     * Determine if the state is compatible with
     * attaching to a TruckVisitAppointment
     */
    public static boolean isStateOkForAssociation(AppointmentStateEnum inState) {
        // Only EXPIRED, CLOSED, CANCEL, USEDLATE and USED are refused. Any other state, null
        // included, is accepted.
        return !AppointmentStateEnum.EXPIRED.equals(inState)
                && !AppointmentStateEnum.CLOSED.equals(inState)
                && !AppointmentStateEnum.CANCEL.equals(inState)
                && !AppointmentStateEnum.USEDLATE.equals(inState)
                && !AppointmentStateEnum.USED.equals(inState);
    }


    /**
     * combine the gate appointments with the same driver, truck, and role
     * Called after adding new Gate Appointments.
     */
    private void applyCombineGapptRule() throws BizViolation {
        CombineGapptRule rule = new CombineGapptRule(this);
        rule.apply();
    }

    /**
     * Update times for all gappt attached to tva based on the slot capacity and tolerance of
     * the assigned time slot
     */
    private void applyUpdateGapptTimesRule() throws BizViolation {
        UpdateGapptSlotRule rule = new UpdateGapptSlotRule(this);
        rule.apply();
    }

    /**
     * if slot end is less than gappt end time then update the slot end time accordingly
     */
    private void extendSlotEndTimeIfNeeded() throws BizViolation {
        TruckVisitAppointmentQuotaRule tvarule = getQuotaRule();
        // Does nothing unless the quota rule allows extending the slot end and at least one gate
        // appointment is attached.
        if (!tvarule.allowExtendSlotEndTime() || noAppointmentsFound()) {
            return;
        }

        GateAppointment lastAppt = getLastGateAppointment();
        Date gapptEndDate = lastAppt.getSlotEndDate();
        // The slot start is kept and only the end moves. For example, a TVA slot of 08:00 to 09:00
        // whose last gate appointment ends at 09:30 becomes 08:00 to 09:30. "Last" means the
        // latest start date, not the latest end.
        if (gapptEndDate != null && gapptEndDate.after(getSlotEndDate())) {
            AppointmentTimeSlot newSlot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(getQuotaRule(), getSlotStartDate(), GeneralTransactionTypeEnum.TV, gapptEndDate);
            updateTimeSlot(newSlot);
        }
    }


    /**
     * Change the assigned time slot.
     */
    private void updateTimeSlot(AppointmentTimeSlot inNewTimeSlot) {
        AppointmentTimeSlot previousSlot = getTvapptTimeSlot();
        // The same slot means there is nothing to move and nothing to clean up.
        if (previousSlot.equals(inNewTimeSlot)) {
            return;
        }

        // The new slot is set and flushed before the old slot is checked, so a usage check against
        // the database already sees this TVA on the new slot.
        setTvapptTimeSlot(inNewTimeSlot);

        HibernateApi.getInstance().flush();
        previousSlot.deleteSlotIfNonStandardAndNotUsed();
    }


    @Override
    public void preProcessInsert(FieldChanges inOutMoreChanges) {
        super.preProcessInsert(inOutMoreChanges);
        // The number is generated at insert only if none is set yet. It is also added to the field
        // changes so it is part of the recorded change set.
        generateAppointmentNbr();
        setSelfAndFieldChange(RoadApptsField.TVAPPT_NBR, getTvapptNbr(), inOutMoreChanges);
    }

    /**
     * Deletes the previous time slot, if it is non-standard and unused, when the time slot changes.
     */
    public void preProcessUpdate(FieldChanges inChanges, FieldChanges inOutMoreChanges) {
        // Cleans up the previous slot when the slot changes through a plain update. updateTimeSlot
        // does the same after its flush.
        if (inChanges.hasFieldChange(RoadApptsField.TVAPPT_TIME_SLOT)) {
            AppointmentTimeSlot previousSlot =
                    (AppointmentTimeSlot) inChanges.getFieldChange(RoadApptsField.TVAPPT_TIME_SLOT).getPriorValue();
            if (previousSlot != null && !this.getTvapptTimeSlot().equals(previousSlot)) {
                previousSlot.deleteSlotIfNonStandardAndNotUsed();
            }
        }
    }


    public TruckVisitAppointmentQuotaRule getQuotaRule() {
        // Requires a time slot, because the TVA rule is resolved from the slot's quota rule.
        return TruckVisitAppointmentQuotaRule.resolveTvaQuotoRuleFromApptQuotaRule(getTimeSlot().getAtslotQuotaRule());
    }

    /**
     * disassociates the given gate appointments from this truck appointment<br>
     * Ignore gate appts which are already disassociated
     */
    private void disassociateGateAppointments(Collection<GateAppointment> inGateAppointments) throws BizViolation {

        // Both callers build their argument through ensureAppointments, so the set here is never
        // null.
        Set<GateAppointment> gateApptSet = getTvapptGateApptSet();
        if (inGateAppointments == null || inGateAppointments.isEmpty() || gateApptSet.isEmpty()) {
            return;
        }
        // The loop works on an array copy, not on the set passed in, which is the live set when
        // called from disassociateAll.
        disassociateGateAppointments(
                inGateAppointments.toArray(new GateAppointment[inGateAppointments.size()]));
    }

    /**
     * Disassociate all gate appts
     */
    private void disassociateAll() throws BizViolation {
        disassociateGateAppointments(ensureAppointments());
    }

    /**
     * Disassociate all gate appts which are not used.
     */
    public void disassociateUnused() throws BizViolation {
        this.disassociateGateAppointments(getUnusedAppointments());
    }

    /**
     * Disassociates the given appointments from this TVA. Ignores gate appts
     * which are already disassociated.
     *
     * @param inGateAppointments The appointments to disassociate
     * @throws BizViolation If there is an error disassociating an appointment
     */
    public void disassociateGateAppointments(GateAppointment[] inGateAppointments) throws BizViolation {
        if (inGateAppointments == null || inGateAppointments.length == 0) {
            return;
        }

        for (GateAppointment gateAppt : inGateAppointments) {
            // An appointment with no back reference counts as already detached and is skipped. One
            // linked to another TVA raises a BizFailure, not a BizViolation.
            if (gateAppt.getGapptTruckVisitAppointment() != null) {
                if (!this.equals(gateAppt.getGapptTruckVisitAppointment())) {
                    throw BizFailure.create(
                            "Attempt to dissassociate a gate appointment which is associated to " + gateAppt.getGapptTruckVisitAppointment());
                }
                gateAppt.disassociateTva();
            }
        }

        // Times are recomputed for the remaining appointments even when nothing was actually
        // detached.
        applyUpdateGapptTimesRule();

        // Sync appointment number and date on the gate appointments when APPT_TIME_ON_TV_ATTACH is on.
        boolean isSetApptTimeOnTvAttach = RoadConfig.APPT_TIME_ON_TV_ATTACH.isOn(ContextHelper.getThreadUserContext());
        if (isSetApptTimeOnTvAttach) {
            IAppointmentManager appMgr = (IAppointmentManager) Roastery.getBean("appointmentManager");
            // The sync runs for every appointment passed in, including ones skipped as already
            // detached.
            for (GateAppointment gappt : inGateAppointments) {
                appMgr.updateApptNbrAndDate(gappt.getGapptGkey(), null, false, "TV_DISASSOCIATED");
            }
        }
    }

    /**
     * This is to disassociate the appointments from another TV
     *
     * @param inGateAppointments The gate appointments to disassociate
     * @throws BizViolation If there is an error disasssociating an appointment
     */
    public static void disassociateTv(GateAppointment[] inGateAppointments) throws BizViolation {
        if (inGateAppointments == null || inGateAppointments.length == 0) {
            return;
        }

        // group gate appts by truck visit appointment
        Map<TruckVisitAppointment, List<GateAppointment>> tvaGapptMap = new HashMap<TruckVisitAppointment, List<GateAppointment>>();
        for (GateAppointment gappt : inGateAppointments) {
            TruckVisitAppointment tva = gappt.getGapptTruckVisitAppointment();
            if (tva != null) {
                List<GateAppointment> gapptList = tvaGapptMap.get(tva);
                if (gapptList == null) {
                    gapptList = new ArrayList<GateAppointment>();
                    tvaGapptMap.put(tva, gapptList);
                }
                gapptList.add(gappt);
            }
        }

        Iterator<TruckVisitAppointment> itr = tvaGapptMap.keySet().iterator();
        while (itr.hasNext()) {
            TruckVisitAppointment tva = itr.next();

            List<GateAppointment> gapptList = tvaGapptMap.get(tva);
            tva.disassociateGateAppointments(gapptList.toArray(new GateAppointment[gapptList.size()]));
        }
    }

    public Object getTvapptGateAppointmentChildTableKey() {
        return getTvapptGkey();
    }


    /**
     * Executes the WF Tasks associated with the Appointment.
     *
     * @param inExtensionData
     * @throws BizViolation
     */
    private void executeTasks(GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData) throws BizViolation {
        // Builds or refreshes the truck visit, then runs this gate's appointment workflow on it.
        TruckVisitDetails tvdtls = AppointmentUtils.createOrUpdateTruckVisit(this);
        WFTransactionManager wfMgr = WFTransactionManager.getAppointmentWFManager(getTvapptGate(), null, inClientType, inExtensionData);
        wfMgr.submitTruckVisitAppointment(this, tvdtls, getTvapptGate());
    }


    /**
     * Executes the dispatch tasks of the associated gate appointments.
     *
     * @param inExtensionData
     * @throws BizViolation
     */
    private void executeDispatchTasks(GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData) throws BizViolation {
        // Dispatch runs for every attached gate appointment, not only the newly added ones.
        TruckVisitDetails tvdtls = AppointmentUtils.createOrUpdateTruckVisit(this);
        Set<GateAppointment> gateAppointments = getTvapptGateApptSet();
        if (gateAppointments != null) {
            for (GateAppointment gateAppointment : gateAppointments) {
                gateAppointment.executeDispatchTasks(tvdtls, inClientType, inExtensionData);
            }
        }
    }

    /**
     * Find the earliest appointment for a given company/id.
     * Only appointments in Created state are retrieved.
     *
     * @param inTrkCo           The trucking company
     * @param inTruckId         The truck id
     * @param inTruckLicenseNbr The truck license number
     * @param inDriver          The truck driver
     * @return The earliest appointment or null if none is found
     */
    @Nullable
    public static TruckVisitAppointment findEarliestTva(TruckingCompany inTrkCo, String inTruckId, String inTruckLicenseNbr, TruckDriver inDriver) {
        // Only CREATED appointments are searched, ordered by requested date ascending, so the
        // first key is the earliest. Null filters are left out. The gate is not filtered.
        DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitAppointment")
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.TVAPPT_STATE, AppointmentStateEnum.CREATED))
                .addDqOrdering(Ordering.asc(RoadApptsField.TVAPPT_REQUESTED_DATE));

        if (inTrkCo != null) {
            dq.addDqPredicate(PredicateFactory.eq(RoadApptsField.TVAPPT_TRUCKING_COMPANY, inTrkCo.getBzuGkey()));
        }

        if (inTruckId != null) {
            dq.addDqPredicate(PredicateFactory.eq(RoadApptsField.TVAPPT_TRUCK_ID, inTruckId));
        }

        if (inTruckLicenseNbr != null) {
            dq.addDqPredicate(PredicateFactory.eq(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR, inTruckLicenseNbr));
        }
        if (inDriver != null) {
            dq.addDqPredicate(PredicateFactory.eq(RoadApptsField.TVAPPT_TRUCK_DRIVER, inDriver.getDriverGkey()));
        }

        Serializable[] tvaGkeys = Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
        if (tvaGkeys != null && tvaGkeys.length > 0) {
            // Only return the first one.
            return (TruckVisitAppointment) HibernateApi.getInstance().load(TruckVisitAppointment.class, tvaGkeys[0]);
        }

        return null;
    }

    /**
     * Finds a truck visit appointment by appointment id or reference number
     */
    @Nullable
    public static TruckVisitAppointment findTruckVisitAppointmentByIdOrReferenceNumber(Long inApptNbr, String inReferenceNbr, Boolean inIsRequired) throws BizViolation {
        TruckVisitAppointment appointment = null;
        // The appointment number wins. The reference is used only when the number is null. With
        // both null the result is null even when inIsRequired is true.
        if (inApptNbr != null) {
            appointment = TruckVisitAppointment.findTruckVisitAppointment(inApptNbr, inIsRequired);
        } else if (inReferenceNbr != null) {
            appointment = TruckVisitAppointment.findTruckVisitAppointmentByExternalReferenceNbr(inReferenceNbr, inIsRequired);
        }

        return appointment;
    }

    /**
     * Returns Truck visit appointment with given reference number
     */
    @Nullable
    public static TruckVisitAppointment findTruckVisitAppointmentByExternalReferenceNbr(String inExternalReferenceNbr, Boolean inRequired) throws BizViolation {
        TruckVisitAppointment tvAppt = findTruckVisitAppointmentByExternalReferenceNbr(inExternalReferenceNbr);
        if (inRequired && tvAppt == null) {
            throw BizViolation.create(RoadApptsPropertyKeys.ERROR_APPOINTMENT_IN_CREATED_STATE_FOR_REF_NBR_DOES_NOT_EXIST, null, inExternalReferenceNbr);
        }
        return tvAppt;
    }

    /**
     * Returns Truck visit appointment with given reference number
     */
    @Nullable
    public static TruckVisitAppointment findTruckVisitAppointmentByExternalReferenceNbr(String inExternalReferenceNbr) {
        TruckVisitAppointment appt = null;
        if (inExternalReferenceNbr == null) {
            return appt;
        }

        // Only CREATED and LATE appointments are found, so used, closed or cancelled appointments
        // may reuse a reference.
        DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitAppointment")
                .addDqPredicate(PredicateFactory.in(RoadApptsField.TVAPPT_STATE, new AppointmentStateEnum[]{AppointmentStateEnum.CREATED, AppointmentStateEnum.LATE}))
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.TVAPPT_REFERENCE_NBR, inExternalReferenceNbr));

        return (TruckVisitAppointment) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
    }

    private Long getTvAppRefNbrAlreadyUsed() {

        DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitAppointment")
                .addDqField(RoadApptsField.TVAPPT_NBR)
                .addDqPredicate(PredicateFactory.in(RoadApptsField.TVAPPT_STATE, new AppointmentStateEnum[]{AppointmentStateEnum.CREATED, AppointmentStateEnum.LATE}))
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.TVAPPT_REFERENCE_NBR, this.getTvapptReferenceNbr()));

        //If this is not a new entity add a not equal to this entity
        Object pkValue = getPrimaryKey();
        if (pkValue != null) {
            // A persisted TVA must not match itself.
            dq.addDqPredicate(PredicateFactory.not(PredicateFactory.pkEq(pkValue)));
        }

        QueryResult queryResult = HibernateApi.getInstance().findValuesByDomainQuery(dq);

        // Returns the number of the other appointment when exactly one other active appointment
        // holds this reference.
        if (queryResult.getCurrentResultCount() == 1) {
            return (Long) queryResult.getValue(0, RoadApptsField.TVAPPT_NBR);
        }

        return null;
    }


    /**
     * Returns a comma separated string of the gate appointments associated with this truck visit appt.
     * If there are none, returns null.
     */
    @Nullable
    public String getTvapptAssociatedGateApptIds() {
        Set<GateAppointment> gappts = getTvapptGateApptSet();
        if (gappts == null || gappts.isEmpty()) {
            return null;
        }

        StringBuilder result = new StringBuilder();
        Iterator<GateAppointment> iter = gappts.iterator();
        GateAppointment first = iter.next();
        // The order follows the set's iteration order. The output looks like "101, 102".
        result.append(first.getGapptNbr()); // the first element is added without a leading separator
        while (iter.hasNext()) {
            result.append(", ").append(iter.next().getGapptNbr());
        }
        return result.toString();
    }

    /**
     * Hydrate utility.
     */
    public static TruckVisitAppointment hydrate(Serializable inPrimaryKey) {
        return (TruckVisitAppointment) HibernateApi.getInstance().load(TruckVisitAppointment.class, inPrimaryKey);
    }

    public Long getApptNbr() {
        return getTvapptNbr();
    }

    /**
     * Gets the entity state for this truck visit appointment.
     *
     * @return Entity State
     */
    public AppointmentStateEnum getApptState() {
        return getTvapptState();
    }

    /**
     * Gets the time slot for this truck visit appointment.
     *
     * @return Entity Time slot
     */
    public AppointmentTimeSlot getTimeSlot() {
        return getTvapptTimeSlot();
    }


    /**
     * Gets the Trucking Company for this truck visit appointment.
     *
     * @return Entity Trucking company
     */
    public TruckingCompany getTruckingCompany() {
        return getTvapptTruckingCompany();
    }

    /**
     * Gets the truck license number for this truck visit appointment.
     *
     * @return String of Truck license number
     */
    public String getTruckLicenseNbr() {
        return getTvapptTruckLicenseNbr();
    }

    /**
     * Gets the gate for this truck visit appointment.
     *
     * @return Entity Gate
     */
    public Gate getGate() {
        return getTvapptGate();
    }

    /**
     * Gets the truck driver for this truck visit appointment.
     *
     * @return Entity Truck Driver
     */
    public TruckDriver getTruckDriver() {
        return getTvapptTruckDriver();
    }

    /**
     * Gets the truck id for this truck visit appointment.
     *
     * @return Truck id
     */
    public String getTruckId() {
        return getTvapptTruckId();
    }

    /**
     * Overriding generated method for business logic plus.
     *
     * @param inTruckLicenseNbr
     */
    @Override
    public void setTruckLicenseNbr(String inTruckLicenseNbr) {
        super.setTvapptTruckLicenseNbr(inTruckLicenseNbr);
    }

    /**
     * Overriding generated method for business logic plus.
     *
     * @param inTruckId
     */
    @Override
    public void setTruckId(String inTruckId) {
        super.setTvapptTruckId(inTruckId);
    }

    /**
     * Gets the truck driver card id for this truck visit appointment.
     *
     * @return Truck driver card Id
     */
    public String getDriverCardId() {
        return getTvapptDriverCardId();
    }

    /**
     * Setter method for truck driver card id
     *
     * @param inDriverCardId the value of driver card_id
     */
    public void setDriverCardId(String inDriverCardId) {
        setTvapptDriverCardId(inDriverCardId);
    }

    /**
     * Overriding generated method for business logic plus.
     *
     * @param inTvapptTruckDriver
     */
    @Override
    public void setTruckDriver(TruckDriver inTvapptTruckDriver) {
        super.setTvapptTruckDriver(inTvapptTruckDriver);
        if (inTvapptTruckDriver != null) {
            this.setTvapptDriverCardId(inTvapptTruckDriver.getDriverCardId());
        }
    }

    /**
     * Overriding generated method for business logic plus.
     *
     * @param inTruckingCompany
     */
    @Override
    public void setTruckingCompany(TruckingCompany inTruckingCompany) {
        super.setTvapptTruckingCompany(inTruckingCompany);
    }

    /**
     * Gets the slot start date for tva.
     *
     * @return The value of the attribute, if any. May be null. See the class
     * definition for details of the attribute.
     */
    @Override
    @Nullable
    public Date getSlotStartDate() {
        AppointmentTimeSlot slot = getTvapptTimeSlot();
        return slot == null ? null : slot.getAtslotStartDate();
    }


    /**
     * Gets the slot end date for tva.
     *
     * @return The value of the attribute, if any. May be null. See the class
     * definition for details of the attribute.
     */
    @Override
    @Nullable
    public Date getSlotEndDate() {
        AppointmentTimeSlot slot = getTvapptTimeSlot();
        return slot == null ? null : slot.getAtslotEndDate();
    }


    @Override
    public void preProcessDelete(FieldChanges inOutMoreChanges) {
        // Detaches every gate appointment before the row goes. A violation is logged and the
        // deletion continues.
        super.preProcessDelete(inOutMoreChanges);
        try {
            disassociateAll();
        } catch (BizViolation inBizViolation) {
            // log and continue with the deletion
            LOGGER.error(inBizViolation);
        }
    }


    /**
     * Indicate if the truck visit appointment can be deleted
     * Delete not allowed for the used states unless run by the purge job
     */
    @Override
    @Nullable
    public BizViolation validateDeletion() {
        BizViolation bv = super.validateDeletion();
        // A used or used-late TVA can be deleted only by the purge job.
        if ((AppointmentStateEnum.USED.equals(getTvapptState()) || AppointmentStateEnum.USEDLATE.equals(getTvapptState()))
                && !DataSourceEnum.PURGE_JOB.equals(ContextHelper.getThreadDataSource())) {
            bv = BizViolation.create(RoadApptsPropertyKeys.ERROR_TVA_APPOINTMENT_IN_USED_STATE_CANNOT_BE_DELETED, bv, null);
        }

        return bv;
    }


    /**
     * @return gate appt list ordered by start date
     * @see {@link com.talbero.road.business.appointment.model.TruckVisitAppointment.StartTimeSlotComparator}
     */
    public List<GateAppointment> getAppointmentsByStartDateOrder() {
        if (getTvapptGateApptSet() == null) {
            return new ArrayList<GateAppointment>();
        }
        return getAppointmentListByStartDateOrder(getTvapptGateApptSet());
    }

    private List<GateAppointment> getAppointmentListByStartDateOrder(Set<GateAppointment> inGapptSet) {
        List<GateAppointment> gapptList = new ArrayList<GateAppointment>(inGapptSet);
        Collections.sort(gapptList, new StartTimeSlotComparator());
        return gapptList;
    }

    /**
     * Returns the gate appointment with the latest start date, whether or
     * or not the appointment is active. If there are no appointments, null
     * is returned.
     */
    @Nullable
    public GateAppointment getLastGateAppointment() {
        if (noAppointmentsFound()) {
            return null;
        }

        // A single appointment needs no sort.
        if (getTvapptGateApptSet().size() == 1) {
            return getTvapptGateApptSet().iterator().next();
        }

        // The list is sorted ascending by slot start, so the last element has the latest start.
        List<GateAppointment> gapptList = getAppointmentsByStartDateOrder();
        return gapptList.get(gapptList.size() - 1);
    }

    public List getGuardians() {
        return Collections.emptyList();
    }


    @Nullable
    public String getLovKeyNameForPathToGuardian(String inPathToGuardian) {
        return null;
    }

    @Nullable
    public String getLovKeyNameForLogicalEntityType(LogicalEntityEnum inLogicalEntityType) {
        return null;
    }

    public Boolean skipEventRecording() {
        return false;
    }

    public void postEventCreation(IEvent inEventCreated) {
        return;
    }

    public LogicalEntityEnum getLogicalEntityType() {
        return LogicalEntityEnum.TAPPT;
    }

    public String getLogEntityId() {
        // A TVA without a number logs as "null". The parent id is the same number.
        return String.valueOf(getTvapptNbr());
    }

    public String getLogEntityParentId() {
        return String.valueOf(getTvapptNbr());
    }


    public void calculateFlags() {

    }

    @Nullable
    public BizViolation verifyApplyFlagToEntityAllowed() {
        return null;
    }

    public Complex getLogEntityComplex() {
        // The gate is loaded again by key to reach its facility's complex. A gate must be set.
        Gate gate = (Gate) HibernateApi.getInstance().load(Gate.class, getTvapptGate().getGateGkey());
        return gate.getGateFacility().getFcyComplex();
    }

    /**
     * This is to replace the appointments attached to this Truck Visit Appointment.
     * Note that if this tva is attached to a gate appointment which is not in the new list,
     * the tva is detached from that gate appointment.
     *
     * @param inGateAppointments Gate appointments to associate
     * @param inClientType       The client type
     * @param inExtensionData    Extension data list
     * @throws BizViolation If there is an error
     */
    public void replaceAssociation(GateAppointment[] inGateAppointments, GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData) throws BizViolation {
        // Everything currently attached is dropped first, so appointments missing from the new
        // list end up detached.
        disassociateAll();
        forceAssociation(inGateAppointments, inClientType, inExtensionData);
    }

    /**
     * This class provides a comparator which orders the gate appointment objects
     * according to their slot start times.
     */
    private static class StartTimeSlotComparator implements Comparator<GateAppointment> {

        public int compare(GateAppointment inGateAppointment1, GateAppointment inGateAppointment2) {
            Date date1 = inGateAppointment1.getSlotStartDate();
            Date date2 = inGateAppointment2.getSlotStartDate();

            // With either start date null, the first argument sorts before the second.
            if (date1 != null && date2 != null) {
                return date1.compareTo(date2);
            } else {
                return -1;
            }
        }
    }

    /**
     * Comparator to order truck visit appointments by their run numbers
     */
    private static class RunNumberComparator implements Comparator<TruckVisitAppointment> {
        @Override
        public int compare(TruckVisitAppointment inTruckVisitAppointment1, TruckVisitAppointment inTruckVisitAppointment2) {
            Long runNbr1 = inTruckVisitAppointment1.getTvapptRunNbr();
            Long runNbr2 = inTruckVisitAppointment2.getTvapptRunNbr();

            // Sort order is positive run numbers ascending, then zeros, then nulls. For example,
            // 0, null, 3, 1 sorts to 1, 3, 0, null. Because of this, a zero run number is picked
            // only when no positive one exists.
            if (runNbr1 == null && runNbr2 == null) {
                return 0;
            } else if (runNbr1 != null && runNbr2 == null) {
                return -1;
            } else if (runNbr1 == null) {
                return 1;
            } else {
                if (runNbr1 == 0 && runNbr2 == 0) {
                    return 0;
                } else if (runNbr1 == 0 && runNbr2 > 0) {
                    return 1;
                } else if (runNbr1 > 0 && runNbr2 == 0) {
                    return -1;
                } else {
                    return runNbr1.compareTo(runNbr2);
                }
            }
        }
    }

    public Long getApptGkey() {
        return getTvapptGkey();
    }

    /**
     * Gets reference Number of the appointment
     */
    public String getApptRefNbr() {
        return getTvapptReferenceNbr();
    }


    /**
     * Cancels the TVA if state is CREATED and no gate appointments are
     * associated. Otherwise, throws an exception.
     */
    public void cancelAppointment(String inCancelNotes) throws BizViolation {

        // Only a CREATED TVA with no gate appointments can be cancelled.
        if (!AppointmentStateEnum.CREATED.equals(getApptState())) {
            throw BizViolation.create(RoadApptsPropertyKeys.GATE__CANNOT_CANCEL_APPOINTMENT_STATUS, null, new Object[]{getTvapptNbr()}, getTvapptState());
        }

        if (getTvapptGateApptSet() != null && !getTvapptGateApptSet().isEmpty()) {
            throw BizViolation.create(RoadApptsPropertyKeys.CANNOT_CANCEL_TVAPPT_HAS_APPTS, null, new Object[]{getTvapptNbr()});
        }

        setTvapptState(AppointmentStateEnum.CANCEL);
        // The event and the cancel date share one timestamp.
        Date cancelTime = ArgoUtils.timeNow();
        recordEvent(EventEnum.TVAPPT_CANCEL, null, inCancelNotes, cancelTime);
        this.setTvapptCancelDate(cancelTime);
    }


    /**
     * Expires the TVA if its time slot is too late for its priority group.
     */
    public void expire() {

        //Need to use priority group application here for late tolerance definition.
        AppointmentPriorityGroup apg = findPriorityGroup();
        // The priority group is null when there is no trucking company, and it is passed to
        // isTooLate as is.
        if (getTimeSlot().isTooLate(apg)) {
            setTvapptState(AppointmentStateEnum.EXPIRED);
            recordEvent(EventEnum.TVAPPT_EXPIRE, null, null, null);
        }
    }

    /**
     * Closes the TVA if state is CREATED and no gate appointments are
     * associated. Otherwise, throws an exception.
     */
    public void closeAppointment(String inCloseNotes) throws BizViolation {

        // Close has the same rules as cancel, but it records no close date.
        if (!AppointmentStateEnum.CREATED.equals(getApptState())) {
            throw BizViolation.create(RoadApptsPropertyKeys.GATE__CANNOT_CLOSE_APPOINTMENT_STATUS, null, new Object[]{getTvapptNbr()}, getApptState());
        }

        if (getTvapptGateApptSet() != null && !getTvapptGateApptSet().isEmpty()) {
            throw BizViolation.create(RoadApptsPropertyKeys.CANNOT_CLOSE_TVAPPT_HAS_APPTS, null, new Object[]{getTvapptNbr()});
        }

        setTvapptState(AppointmentStateEnum.CLOSED);
        recordEvent(EventEnum.TVAPPT_CLOSE, null, inCloseNotes, null);

    }

    /**
     * Clones the Tva appointment with null gkey and creates a new nbr
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The key is nulled so the clone is saved as a new row. The number is nulled and
        // regenerated so the clone gets its own number. A fresh set keeps the clone from sharing
        // the gate appointment collection.
        TruckVisitAppointment tvappt = (TruckVisitAppointment) super.clone();
        tvappt.setTvapptGkey(null);
        tvappt.setTvapptNbr(null);
        tvappt.setTvapptGateApptSet(new HashSet<GateAppointment>());
        tvappt.generateAppointmentNbr();
        return tvappt;
    }

    void markLateIfAfterEndDate() {
        // Sets LATE whenever the slot reports late, whatever the current state.
        if (getTimeSlot().isLate()) {
            setTvapptState(AppointmentStateEnum.LATE);
            recordEvent(EventEnum.TVAPPT_LATE, null, null, null);
        }
    }

    public IAppointment cancelCreateNewAppt() throws BizViolation {
        return AppointmentUtils.cancelCreateNewAppt(this);
    }


    /**
     * disassociates all the Gate Appointments, then cancels and creates New Appointment
     */
    public TruckVisitAppointment forceCancelCreateNewAppt() throws BizViolation {
        // All gate appointments are detached before the cancel-and-recreate.
        disassociateAll();
        return (TruckVisitAppointment) AppointmentUtils.cancelCreateNewAppt(this);
    }

    /**
     * Forces disassociation of all gate appointments,
     * then cancels itself.
     */
    public void forceCancel() throws BizViolation {
        // cancelAppointment rejects a TVA that still has gate appointments, so they are detached
        // first. A TVA not in CREATED still fails after the detach has happened.
        disassociateAll();
        cancelAppointment(null);
    }


    /**
     * Marks a canceled appointment as not reused once its time slot is too late
     */
    void markCanceledNotReusedIfAfterLateTolerance() {

        // Applies only to a CANCEL appointment whose reused flag is still unset. Once the flag is
        // set to FALSE it is never evaluated again, so the event fires at most once.
        Boolean isReUsed = getTvapptIsReused();
        if (AppointmentStateEnum.CANCEL.equals(getTvapptState())) {
            if (isReUsed == null) {
                // Check to set isReUsed
                if (getTimeSlot().isTooLate()) {
                    setTvapptIsReused(Boolean.FALSE);
                    recordEvent(EventEnum.TVAPPT_CANCELED_NOT_REUSED, null, null, null);
                }
            }
        }

    }

    /**
     * Mark an appointment as used if none of its gate appointments is in process and at least one is used.
     */
    public void markUsed() throws BizViolation {
        // A TVA already in USED or USEDLATE is left alone, so the used events are not recorded
        // twice.
        if (isUsed()) return;

        // With no gate appointments attached this is false, so an empty TVA never becomes used.
        if (allAppointmentsUsed()) {
            if (getTimeSlot().isLate()) {
                setTvapptState(AppointmentStateEnum.USEDLATE);
                recordEvent(EventEnum.TVAPPT_USED_LATE, null, null, null);
            } else {
                setTvapptState(AppointmentStateEnum.USED);
                recordEvent(EventEnum.TVAPPT_USED, null, null, null);
            }

            // The peak-hour event is recorded in addition to the USED or USEDLATE event.
            if (isPeakHr()) {
                recordEvent(EventEnum.TVAPPT_USED_PEAK_HRS, null, null, null);
            }
        }
    }

    /**
     * Mark the appointment as used.
     */
    @Override
    public void markUsed(Boolean inCancelApptForSameEq) throws BizViolation {
        // The argument is ignored.
        markUsed();
    }

    public boolean isUsed() {
        return AppointmentStateEnum.USED.equals(getTvapptState()) || AppointmentStateEnum.USEDLATE.equals(getTvapptState());
    }

    public boolean isExpired() {
        return AppointmentStateEnum.EXPIRED.equals(getTvapptState());
    }

    private boolean isPeakHr() {
        // An unset flag counts as not peak.
        return getTvapptIsPeakHour() != null ? getTvapptIsPeakHour() : false;
    }

    public boolean isCanceled() {
        return AppointmentStateEnum.CANCEL.equals(getTvapptState());
    }

    public boolean isClosed() {
        return AppointmentStateEnum.CLOSED.equals(getTvapptState());
    }

    /**
     * This is to allow 0 or any other positive custom run number
     *
     * @param inRunNumber The run number
     * @throws BizViolation if the run number is negative
     */
    public void updateTvApptRunNumber(Long inRunNumber) throws BizViolation {
        // Zero is allowed and sorts after all positive run numbers. A null argument fails on
        // unboxing.
        if (inRunNumber < 0) {
            throw BizViolation.create(RoadApptsPropertyKeys.GATE__RUN_NUMBER_CANNOT_BE_NEGATIVE, null, inRunNumber);
        }
        super.setTvapptRunNbr(inRunNumber);
    }


    /**
     * This is to allow manually update External reference Number
     *
     * @param inExternalRefNbr The external ref Nbr
     * @throws BizViolation if there is a business validation error
     */
    public void updateReferenceNumber(String inExternalRefNbr) throws BizViolation {
        // No check is made here; reference uniqueness is enforced in validateChanges.
        super.setTvapptReferenceNbr(inExternalRefNbr);
    }

    public static List<TruckVisitAppointment> findTruckVisitAppointmentsForUser() {
        DomainQuery dq =
                QueryUtils.createDomainQuery("TruckVisitAppointment")
                        .addDqPredicate(PredicateFactory.eq(RoadApptsField.TVAPPT_CREATOR, ContextHelper.getThreadUserContext().getUserId())).addDqOrdering(
                        Ordering.desc(RoadApptsField.TVAPPT_CREATED));
        return (List<TruckVisitAppointment>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

    @Nullable
    public Date getGapptSlotStartDate() {
        return getSlotStartDate();
    }

    public static List<TruckVisitAppointment> findTruckVisitAppointmentForProcessing(Gate inGate, TruckingCompany inTrkComp, String inTruckId, String inTruckLicenseNbr, TruckDriver inDriver) {
        List<TruckVisitAppointment> apptsWithSameTimeSlot = new ArrayList<TruckVisitAppointment>();
        List<TruckVisitAppointment> apptToBeProcessed = new ArrayList<TruckVisitAppointment>();
        Long gateGkey = inGate != null ? inGate.getGateGkey() : null;
        Long trkCGkey = inTrkComp != null ? inTrkComp.getBzuGkey() : null;
        Long driverGkey = inDriver != null ? inDriver.getDriverGkey() : null;

        DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitAppointment")
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.TVAPPT_STATE, AppointmentStateEnum.CREATED))
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.TVAPPT_GATE, gateGkey))
                .addDqOrdering(Ordering.asc(RoadApptsField.TVAPPT_REQUESTED_DATE));

        if (trkCGkey != null) {
            dq.addDqPredicate(PredicateFactory.eq(RoadApptsField.TVAPPT_TRUCKING_COMPANY, trkCGkey));
        }

        if (inTruckId != null) {
            dq.addDqPredicate(PredicateFactory.eq(RoadApptsField.TVAPPT_TRUCK_ID, inTruckId));
        }

        if (inTruckLicenseNbr != null) {
            dq.addDqPredicate(PredicateFactory.eq(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR, inTruckLicenseNbr));
        }
        if (driverGkey != null) {
            dq.addDqPredicate(PredicateFactory.eq(RoadApptsField.TVAPPT_TRUCK_DRIVER, driverGkey));
        }
        LOGGER.debug("Domain query :" + dq.toString());
        Serializable[] tvaGkeys = Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);

        LOGGER.debug("Number of appointments matching the domain query :" + tvaGkeys.length);

        AppointmentTimeSlot earliestTimeSlot = null;

        // Walks the CREATED appointments in ascending requested-date order and keeps only those
        // whose slot passes isTimeOk. It collects every such appointment that shares the first
        // time-ok slot. The first time-ok appointment on a different slot ends the scan.
        // Appointments that fail isTimeOk are skipped without ending it.
        for (Serializable tvApptGkey : tvaGkeys) {
            TruckVisitAppointment tvAppt = TruckVisitAppointment.hydrate(tvApptGkey);
            if (tvAppt.getTimeSlot().isTimeOk()) {
                LOGGER.debug("Appointment is after early tolerance and within late tolerance ");
                if (earliestTimeSlot == null || (earliestTimeSlot.equals(tvAppt.getTvapptTimeSlot()))) {
                    apptsWithSameTimeSlot.add(tvAppt);
                    earliestTimeSlot = tvAppt.getTvapptTimeSlot();
                } else {
                    LOGGER.debug("Earliest Time Slot: " + earliestTimeSlot.getAtslotStartDate());
                    LOGGER.debug("New Time Slot: " + tvAppt.getTvapptTimeSlot().getAtslotStartDate());

                    break;
                }
            }
        }

        // One candidate is returned as is. With several on the same slot, only those holding the
        // lowest run number are returned. For example, run numbers 2, null, 1, 1 and 0 sort to 1,
        // 1, 2, 0, null, and the two appointments with run 1 are returned.
        if (apptsWithSameTimeSlot.size() == 1) {
            apptToBeProcessed.addAll(apptsWithSameTimeSlot);
        } else if (apptsWithSameTimeSlot.size() > 1) {
            Collections.sort(apptsWithSameTimeSlot, new RunNumberComparator());
            LOGGER.debug("Sorted list of appointments " + apptsWithSameTimeSlot);
            //All the tv appointments are sorted by run number, lets check if there are two
            //truck visit appointments with the same run numbers
            Long firstRunNbr = apptsWithSameTimeSlot.get(0).getTvapptRunNbr();

            LOGGER.debug("Checking if there are multiple appointments with the same run number " + firstRunNbr);
            for (TruckVisitAppointment tvappt : apptsWithSameTimeSlot) {
                Long runNbr = tvappt.getTvapptRunNbr();
                // Nulls sort last, so a null first run number means every candidate has a null run
                // number, and all of them are returned.
                if (firstRunNbr == null) {
                    apptToBeProcessed.addAll(apptsWithSameTimeSlot);
                    break;
                }

                // The list is sorted, so the first run number that differs means no later entry
                // can match.
                if (!firstRunNbr.equals(runNbr)) {
                    break;
                }

                apptToBeProcessed.add(tvappt);
            }
        }

        LOGGER.debug("List of appointments found " + apptToBeProcessed);
        return apptToBeProcessed;
    }

    /**
     * Validates the priority group quota of the time slot and the uniqueness of the reference number
     */
    @Override
    public BizViolation validateChanges(FieldChanges inChanges) {
        BizViolation bv = super.validateChanges(inChanges);

        // Validate truck Visit appointment Time slot
        if (inChanges.hasFieldChange(RoadApptsField.TVAPPT_TIME_SLOT) ||
                inChanges.hasFieldChange(RoadApptsField.TVAPPT_TRUCKING_COMPANY)) {
            try {
                this.getTvapptTimeSlot().validateTvPriorityGroupQuota(this);
            } catch (BizViolation inBizViolation) {
                // Violations are chained, so quota and reference errors are reported together.
                bv = inBizViolation.appendToChain(bv);
            }
        }

        // The reference must be unique only among CREATED and LATE appointments other than this
        // one.
        if (inChanges.hasFieldChange(RoadApptsField.TVAPPT_REFERENCE_NBR) && getTvapptReferenceNbr() != null) {
            Long tvAppNbr = this.getTvAppRefNbrAlreadyUsed();
            if (tvAppNbr != null) {
                bv = BizViolation.create(RoadApptsPropertyKeys.GATE__APPOINTMENT_EXIST_FOR_EXTERNAL_REF_NBR, bv, tvAppNbr, this.getTvapptReferenceNbr());
            }
        }
        return bv;
    }

    /**
     * This is the main method for submitting a created appointment
     * to the system. It does the following:
     * <ul>
     * <li> Save appointment if it is a new one. </li>
     * <li> Associated gate appointments. </li>
     * </ul>
     * Compliance with required business rules is handled in called methods.
     *
     * @param inGateAppointments Gate appointments to associate to this TVA
     * @param inExtensionData    Extension information
     * @throws BizViolation if there is an error
     */
    public void submit(GateAppointment[] inGateAppointments, GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData) throws BizViolation {
        // Saving first gives this TVA a key before gate appointments reference it and a truck
        // visit is built from it. The appointment workflow runs only after association succeeds.
        saveAppointment();
        associateGateAppointments(inGateAppointments, inClientType, inExtensionData);
        executeTasks(inClientType, inExtensionData);
    }

    /**
     * This is a convenience method which extracts the gate appointments from the XML element,
     * disassociates existing appointments, replaces the gate appointments on this TVA,
     * and submits it.
     *
     * @param inGateAppointmentsElement the XML element containing list of Gate Appointment
     * @param inExtensionData           Extension information
     * @throws BizViolation if the is an error
     */
    public void submit(Element inGateAppointmentsElement, GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData) throws BizViolation {
        GateAppointment[] appointments = BaseAppointmentHandler.
                extractGateAppointments(inGateAppointmentsElement);
        // disassociateAll empties this TVA, and disassociateTv frees the listed appointments from
        // other TVAs, so the association check cannot reject them.
        disassociateAll();
        disassociateTv(appointments);
        submit(appointments, inClientType, inExtensionData);
    }

    /**
     * Gets the total guarantee of the appointment
     */
    @Override
    public Long getGuaranteePct() throws BizViolation {
        // Adds up the guarantees of the gate's priority groups still in force at the slot start,
        // with a null guarantee counting as 0. For example, 60 and 40 give 100, which is accepted;
        // 60 and 50 give 110, which raises GUARANTEE_EXCEEDED.
        Long totalGuarantee = 0L;
        Set<AppointmentPriorityGroup> apgSet = AppointmentPriorityGroup.findPriorityGroupsByGate(this.getTvapptGate());
        if (apgSet != null && !apgSet.isEmpty()) {
            for (AppointmentPriorityGroup apg : apgSet) {
                if (!apg.isGuaranteeExpired(this.getSlotStartDate())) {
                    totalGuarantee = totalGuarantee + (apg.getApgrpGuarantee() == null ? 0L : apg.getApgrpGuarantee().longValue());
                }
            }
            if (totalGuarantee > 100) {
                throw BizViolation.create(RoadApptsPropertyKeys.GUARANTEE_EXCEEDED, null, getTvapptGate().getGateId());
            }

            return totalGuarantee;
        }

        return totalGuarantee;
    }


    /**
     * @return the meta-fields which can be used in the filter for finding
     * truck visit appointments
     */
    public static MetafieldIdList getPredicateFields(LogicalEntityEnum inEntity) {
        MetafieldIdList ids = new MetafieldIdList();
        ids.add(RoadApptsField.TVAPPT_NBR);
        ids.add(RoadApptsField.TVAPPT_REFERENCE_NBR);
        ids.add(RoadApptsField.TVAPPT_REQUESTED_DATE);
        ids.add(RoadApptsField.TVAPPT_STATE);
        ids.add(RoadApptsField.TVAPPT_TRUCKING_COMPANY);
        ids.add(RoadApptsField.TVAPPT_TRUCK_ID);
        ids.add(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR);
        ids.add(RoadApptsField.TVAPPT_TRUCK_DRIVER);
        ids.add(RoadApptsField.TVAPPT_IS_PEAK_HOUR);
        ids.add(RoadApptsField.TVAPPT_IS_REUSED);
        return ids;
    }

    /**
     * Retrieve the fields which can be updated from the inbound XML message
     *
     * @param inEntity
     * @return
     */
    public static MetafieldIdList getUpdateFields(LogicalEntityEnum inEntity) {
        MetafieldIdList ids = new MetafieldIdList();
        ids.add(RoadApptsField.TVAPPT_NBR);
        ids.add(RoadApptsField.TVAPPT_REFERENCE_NBR);
        ids.add(RoadApptsField.TVAPPT_REQUESTED_DATE);
        ids.add(RoadApptsField.TVAPPT_STATE);
        ids.add(RoadApptsField.TVAPPT_TRUCKING_COMPANY);
        ids.add(RoadApptsField.TVAPPT_TRUCK_ID);
        ids.add(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR);
        ids.add(RoadApptsField.TVAPPT_TRUCK_DRIVER);
        ids.add(RoadApptsField.TVAPPT_IS_PEAK_HOUR);
        ids.add(RoadApptsField.TVAPPT_IS_REUSED);

        return ids;
    }


    /**
     * Implementation of the IChargeableAppointment
     *
     * @param inFlexHashMap the hashcode map for extracting user flex field data
     * @param inBatchId     the batch Id of the enclosing extract query
     * @return
     */
    public BatchResult extractChargeableEvents(Map inFlexHashMap, Long inBatchId) {
        // The TVA's own events are extracted even when no gate appointments are attached.
        BatchResult result = AppointmentUtils.extractChargeableEvents(this, inFlexHashMap, inBatchId);
        if (noAppointmentsFound()) {
            return result;
        }
        Set<GateAppointment> gapptset = getTvapptGateApptSet();
        for (GateAppointment gappt : gapptset) {
            // Gate appointment results reuse the batch id from the TVA's own result, so the TVA
            // and its gate appointments fall into one batch.
            BatchResult result2 = AppointmentUtils.extractChargeableEvents(gappt, inFlexHashMap, result.getBatchId());
            result.addResult(result2);
        }
        return result;
    }

    /**
     * Implementation of the IChargeableAppointment
     *
     * @param inCae                   the chargeableAppoitmentEvent to be populated
     * @param inExportFlexFieldHashMap the hashcode map for extracting user flex field data
     */
    public void populateChargeableAppointmentEvent(ChargeableAppointmentEvent inCae, Map inExportFlexFieldHashMap) {
        inCae.setBexaApptDate(getTvapptRequestedDate());
        // The state must be set, because its key is read without a null check.
        inCae.setBexaApptState(getTvapptState().getKey());

        //Get the truck driver information
        TruckDriver truckDriver = this.getTvapptTruckDriver();
        if (truckDriver != null) {
            // The card id sent here comes from the driver entity, not from the card id stored on
            // the TVA.
            inCae.setBexaDriverCardId(truckDriver.getDriverCardId());
            inCae.setBexaDriverName(truckDriver.getDriverName());
        }

        //Get the gate information
        Gate gapptGate = this.getTvapptGate();
        if (gapptGate != null) {
            inCae.setBexaGateId(gapptGate.getGateId());
        }

        //Get the Time Slot information
        AppointmentTimeSlot gapptTimeSlot = this.getTvapptTimeSlot();
        if (gapptTimeSlot != null) {
            inCae.setBexaTimeEndSlot(gapptTimeSlot.getAtslotEndDate());
            inCae.setBexaTimeStartSlot(gapptTimeSlot.getAtslotStartDate());
            inCae.setBexaTimeSlotTolerance(gapptTimeSlot.getStartSlackTimeMin());
        }

        //Get the truck appointment information
        inCae.setBexaTruckId(this.getTvapptTruckId());

        TruckingCompany trkco = this.getTvapptTruckingCompany();
        if (trkco != null) {
            inCae.setBexaTruckingCompanyId(trkco.getBzuId());
            inCae.setBexaTruckingCompanyName(trkco.getBzuName());
        }

        inCae.setBexaTruckLicenseNbr(this.getTvapptTruckLicenseNbr());
        inCae.setBexaTruckVisitApptNbr(this.getApptNbr());

        //Extract the User Flex values
        AppointmentUtils.setUserFlexFieldValues(inCae, inExportFlexFieldHashMap, this);
    }

    public void saveAppointment() {
        // Saves and records the create event only for an unsaved TVA, so repeated calls are
        // harmless.
        if (getTvapptGkey() == null) {
            HibernateApi.getInstance().save(this);
            recordEvent(EventEnum.TVAPPT_CREATE, null, null, null);
        }
    }

    @Override
    public final LogicalEntityEnum getLogicalEntityEnum() {
        return LogicalEntityEnum.TAPPT;
    }

    @Override
    public DomainQuery getDqChargeableEvents() {
        return AppointmentUtils.getDqChargeableEvents(this);
    }


    public TimeSlotBean getTimeSlotBean() {
        return this.getTimeSlot().getTimeSlotBean();
    }

    public boolean isTruckingCompanyOnPriorityGroup() {
        return AppointmentPriorityGroup.isTruckingCompanyOnPriorityGroup(getTvapptGate(), getTvapptTruckingCompany());
    }

    @Override
    public String toString() {
        return "TruckVisitAppointment #" + getTvapptNbr() + " gkey=" + getTvapptGkey();

    }


    /**
     * extract the pre pay event.
     *
     * @param inEvent
     */
    public void extactPrePayEvent(IEvent inEvent) {

        // The TVA's event is extracted first, then the same event for each attached gate
        // appointment.
        Event event = Event.resolveIEvent(inEvent);
        AppointmentUtils.extractChargeableAppointmentEvent(this, event, ContextHelper.getThreadUserContext());
        Set<GateAppointment> gapptset = getTvapptGateApptSet();
        if(gapptset == null || gapptset.isEmpty()){
            return;
        }
        for (GateAppointment gappt : gapptset) {
            AppointmentUtils.extractChargeableAppointmentEvent(gappt, event, ContextHelper.getThreadUserContext());
        }
    }

    public void extactPrePayEvent(Long inEventGkey) {

        // Same as the IEvent variant, with the event loaded by key.
        Event event = Event.hydrate(inEventGkey);
        AppointmentUtils.extractChargeableAppointmentEvent(this, event, ContextHelper.getThreadUserContext());

        Set<GateAppointment> gapptset = getTvapptGateApptSet();
        if(gapptset == null || gapptset.isEmpty()){
            return;
        }
        for (GateAppointment gappt : gapptset) {
            AppointmentUtils.extractChargeableAppointmentEvent(gappt, event, ContextHelper.getThreadUserContext());
        }
    }

    /**
     * Finds the priority group for this appointment.
     *
     * @return Priority Group
     */
    @Nullable
    public AppointmentPriorityGroup findPriorityGroup() {
        if(this.getTvapptTruckingCompany() == null){
            // Without a trucking company there is no priority group to look up.
            return null;
        }
          return AppointmentPriorityGroup.findPriorityGroup(getTvapptGate(), this.getTvapptTruckingCompany());
    }


    private boolean noAppointmentsFound() {
        Set apptSet = getTvapptGateApptSet();
        return (apptSet == null || apptSet.isEmpty());
    }

    // Returns the associated gate appointments which are not used
    private List<GateAppointment> getUnusedAppointments() {
        Set<GateAppointment> gateApptSet = this.ensureAppointments();
        List<GateAppointment> unusedAppointments = new ArrayList<GateAppointment>();
        for (GateAppointment gappt : gateApptSet) {
            if (!gappt.isUsed()) {
                unusedAppointments.add(gappt);
            }
        }
        return unusedAppointments;
    }

    /**
     * Checks if the appointment number is not set then creates a new appointment number using {@link AppointmentIdProvider}
     *
     * @return The appointment number
     */
    private String generateAppointmentNbr() {
        if (getTvapptNbr() == null) {
            AppointmentIdProvider idProvider = new AppointmentIdProvider();
            setTvapptNbr(idProvider.getNextAppointmentId());
        }
        return String.valueOf(getTvapptNbr());
    }


    /**
     * Is no gate appointment in process and at least one used?
     */
    private boolean allAppointmentsUsed() {
        // Any appointment in process gives false at once. Otherwise the result is true only if at
        // least one appointment is used.
        Set<GateAppointment> gapptSet = ensureAppointments();
        boolean isApptUsed = false;

        for (GateAppointment gappt : gapptSet) {
            if (gappt.isInProcess()) {
                return false;
            } else if (!isApptUsed && gappt.isUsed()) {
                isApptUsed = true;
            }
        }
        return isApptUsed;
    }


    /**
     * Returns the gate appointments in the given state group.
     *
     * @param inStates States of interest
     * @return The gate appointments in the given state group. If there are no appointments, an empty set is returned.
     */
    public Set<GateAppointment> getAppointments(GateAppointment.AppointmentStateGroupEnum inStates) {
        return getAppointments(inStates, (List<TransactionClassEnum>) null);
    }

    /**
     * Finds and returns all active gate appointments. Active appointments are those whose status is not aborted.
     *
     * @return the active gate appointments. If there are no active gate appointments, an empty set is returned.
     */
    public Set<GateAppointment> getActiveAppointments() {
        return this.getAppointments(GateAppointment.AppointmentStateGroupEnum.ACTIVE, (List<TransactionClassEnum>) null);
    }

    /**
     * Finds gate appointments in the given state group that are of the given tran class.
     *
     * @param inStates            Requested state of interest
     * @param inTransactionClass  The requested transaction type
     * @return the truck visit's appointments. If there are no appointments, an empty set is returned.
     */
    public Set<GateAppointment> getAppointments(GateAppointment.AppointmentStateGroupEnum inStates, TransactionClassEnum inTransactionClass) {
        List<TransactionClassEnum> classes = new ArrayList<TransactionClassEnum>();
        // A null argument is added as a null element, not treated as "any class".
        classes.add(inTransactionClass);
        return getAppointments(inStates, classes);
    }

    /**
     * Finds active gate appointments that are of the given tran classes.
     *
     * @param inTransactionClasses The requested transaction classes
     * @return the active gate appointments of the given transaction classes. If there are no such appointments, an empty set is returned.
     */
    public Set<GateAppointment> getActiveAppointments(List<TransactionClassEnum> inTransactionClasses) {
        return this.getAppointments(GateAppointment.AppointmentStateGroupEnum.ACTIVE, inTransactionClasses);
    }

    /**
     * Returns the gate appointments in the given state group.
     *
     * @param inStates            States of interest
     * @param inTransactionClasses  Requested transaction classes
     * @return The gate appointments in the given state group and of the given transaction type. If there are no appointments, an empty set is returned.
     */
    public Set<GateAppointment> getAppointments(GateAppointment.AppointmentStateGroupEnum inStates, @Nullable List<TransactionClassEnum> inTransactionClasses) {
        Set<GateAppointment> actives = new HashSet<GateAppointment>();
        if (this.getTvapptGateApptSet() != null) {
            for (GateAppointment gappt : getTvapptGateApptSet()) {
                boolean isStateOfInterest = false;

                // State groups other than ACTIVE and AVAILABLE match nothing, so an empty set
                // comes back.
                switch (inStates) {
                    case ACTIVE:
                        isStateOfInterest = !gappt.isAborted();
                        break;

                    case AVAILABLE:
                        isStateOfInterest = !(gappt.isAborted() || gappt.isUsed());
                        break;
                }

                if (isStateOfInterest) {
                    TransactionClassEnum tranClass = TransactionTypeUtil.getTransactionClass(TransactionTypeUtil.getTranSubTypeEnum(gappt.getGapptTranType()));
                    // A null class list means any class. A list holding a single null class, as
                    // the single-class overload builds from a null argument, matches only
                    // appointments whose class resolves to null.
                    if (inTransactionClasses != null && !inTransactionClasses.contains(tranClass)) {
                        continue;
                    }
                    actives.add(gappt);
                }
            }
        }

        return actives;
    }

    public void reviveUsedTvAppointment() {
        // Only USED and USEDLATE go back to CREATED, and no event is recorded.
        if (isUsed()) {
            setTvapptState(AppointmentStateEnum.CREATED);
        }
    }

    @Override
    public boolean onSave(Session inSession) throws CallbackException {
        // Returning false lets Hibernate carry on with the save.
        return false;
    }

    @Override
    public boolean onUpdate(Session inSession) throws CallbackException {
        // Returning false lets Hibernate carry on with the update.
        return false;
    }

    @Override
    public boolean onDelete(Session inSession) throws CallbackException {
        //purge all events and flags
        ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
        // Event and flag history is purged before the row is deleted. Returning false lets
        // Hibernate carry on with the delete.
        sm.purgeEventAndFlagHistory(this);
        return false;
    }

    @Override
    public void onLoad(Session inSession, Serializable inSerializableId) {

    }

    private static final Logger LOGGER = Logger.getLogger(TruckVisitAppointment.class);

    private String _apptTrkcoId;


    /**
     * Gets APPT_TRKCO_ID.
     *
     */
    @Override
    public String getApptTrkcoId() {
        return _apptTrkcoId;
    }


    /**
     * Sets a new value for APPT_TRKCO_ID.
     *
     */
    @Override
    public void setApptTrkcoId(String inApptTrkcoId) {
        _apptTrkcoId = inApptTrkcoId;
    }
}
