/*
 * Persists and manages a gate appointment: a booked truck transaction at a gate in a time slot,
 * moving through the states CREATED, LATE, USED, USEDLATE, CANCEL, CLOSED and EXPIRED. Static
 * finders locate appointments by number, external reference, container, truck visit or truck visit
 * appointment, always through domain queries. Persistence hooks draw the appointment number on
 * insert and move the "reused" mark among canceled appointments in the same slot when appointments
 * are created, reassigned or aborted. Validations chain quota, priority-group and uniqueness
 * checks, and cargo checks compare summed quantity, weight and volume against bill of lading or
 * delivery order items. Submission saves the appointment, builds a temporary truck visit and
 * transaction, and runs the gate workflow on them.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.api.IEventType;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LockTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.extract.ChargeableAppointmentEvent;
import com.talbero.argo.business.extract.billing.IChargeableAppointment;
import com.talbero.argo.business.model.ArgoLockProvider;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.security.BizFieldList;
import com.talbero.argo.business.security.ISecurable;
import com.talbero.argo.business.util.QueryUtil;
import com.talbero.argo.util.BatchResult;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplatePropagationRequired;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.AggregateFunctionType;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.internationalization.IMessageTranslatorProvider;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.internationalization.MessageTranslatorUtils;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.units.EqBaseOrder;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.AbstractBooking;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.appointment.api.TimeSlotBean;
import com.talbero.road.business.appointment.util.AppointmentUtils;
import com.talbero.road.business.atoms.AppointmentActionEnum;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.IContainerOnTruck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.RoadManagerUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.WFTransactionManager;
import com.talbero.road.portal.configuration.CachedGateTask;
import com.talbero.road.portal.configuration.GateTasksMasterConfiguration;
import com.talbero.road.util.RoadFlexFieldMap;
import com.talbero.road.util.appointment.AppointmentIdProvider;
import com.talbero.services.business.event.Event;
import com.talbero.vessel.business.schedule.VesselVisitDetails;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.hibernate.CallbackException;
import org.hibernate.Session;
import org.hibernate.classic.Lifecycle;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import static com.talbero.road.RoadApptsField.*;
import static com.talbero.road.RoadApptsPropertyKeys.*;

/**
 * Gate appointment entity; adds the Lifecycle interface implementation on top of GateAppointmentHbr
 */
public class GateAppointment extends GateAppointmentHbr implements ISecurable, IAppointment, Serviceable, Cloneable, IChargeableAppointment, IContainerOnTruck, IArchiveable, Lifecycle {
    /**
     * Enumeration for appointment states, which may or may not be used.
     */
    public static enum AppointmentStateGroupEnum {
        /** Indicates used appointment states */
        ACTIVE,
        /** Indicates available (for use) states */
        AVAILABLE
    }

    /**
     * Bit flags with values 1 and 2, so both groups combined with a bitwise OR give 3 and each can
     * be tested on its own with AND.
     */
    public static final int ACTIVE_STATES = 1;
    public static final int AVAILABLE_STATES = 1 << 1;

    /**
     * Every appointment built through this constructor starts in CREATED, the only state from
     * which cancelAppointment and closeAppointment proceed, and with the chassis-is-owners flag
     * explicitly false rather than null.
     */
    public GateAppointment() {
        setGapptState(AppointmentStateEnum.CREATED);
        setGapptChsIsOwners(Boolean.FALSE);
    }

    /**
     * Return GateAppointment archive class
     *
     * @return ArchiveGateAppointment
     */
    public Class getArchiveClass() {
        // Names the entity class that receives this appointment's data when it is archived before
        // a purge.
        return ArchiveGateAppointment.class;
    }

    /**
     * Checks if the gate appointment should be archived
     *
     * @return boolean
     */
    public boolean doArchive() {
        // The result equals the archive-before-purge setting as seen by the current thread's user
        // context; when the setting is off this returns false, otherwise true.
        UserContext userContext = ContextHelper.getThreadUserContext();
        boolean doArchive = ArgoConfig.ARCHIVE_GATE_APPOINTMENTS_PRIOR_TO_PURGE.isOn(userContext);
        if (!doArchive) {
            return doArchive;
        }
        return true;
    }


    /**
     * @param inAppointmentId - if not null, then appointment number
     * @param inGate
     * @param inRequestedDate
     * @param inTimeSlot
     * @param inTransType
     * @return
     */
    public static GateAppointment createGateAppointment(Long inAppointmentId, Gate inGate, Date inRequestedDate, AppointmentTimeSlot inTimeSlot, TruckerFriendlyTranSubTypeEnum inTransType) {
        // Builds the unsaved appointment, then persists it through saveAppointment, which saves
        // only while the gkey is still null and records the APPT_CREATE event; if no number was
        // passed, preProcessInsert draws one during the insert.
        GateAppointment appt = createTransientGateAppointment(inAppointmentId, inGate, inRequestedDate, inTimeSlot, inTransType);
        appt.saveAppointment();
        return appt;
    }

    public static GateAppointment findOrCreateGateAppointment(Long inAppointmentId, Gate inGate, Date inRequestedDate, AppointmentTimeSlot inTimeSlot, TruckerFriendlyTranSubTypeEnum inTransType) {
        // A null number makes the lookup return null at once, so a null inAppointmentId always
        // leads to a new appointment rather than a search.
        GateAppointment appt = findGateAppointment(inAppointmentId);
        if (appt == null) {
            appt = createGateAppointment(inAppointmentId, inGate, inRequestedDate, inTimeSlot, inTransType);
        }
        return appt;
    }

    /**
     * Nothing is saved here; the caller must call saveAppointment (or submit) to persist it. The
     * number is set only when given, leaving null so generateAppointmentNbr can assign one later.
     */
    public static GateAppointment createTransientGateAppointment(Long inAppointmentId, Gate inGate, Date inRequestedDate, AppointmentTimeSlot inTimeSlot, TruckerFriendlyTranSubTypeEnum inTransType) {
        GateAppointment appt = new GateAppointment();
        if (inAppointmentId != null) {
            appt.setGapptNbr(inAppointmentId);
        }
        appt.setGapptGate(inGate);
        appt.setGapptRequestedDate(inRequestedDate);
        appt.setGapptTimeSlot(inTimeSlot);
        appt.setGapptTranType(inTransType);
        return appt;
    }

    @Nullable
    public static GateAppointment findGateAppointment(final Long inApptNbr, final Boolean inRequired) throws BizViolation {
        // Delegates the lookup to the thread facility, then turns a miss into a BizViolation
        // carrying the number when inRequired is true; when not required a miss simply returns
        // null.
        GateAppointment gateAppointment = findGateAppointment(inApptNbr);
        if (inRequired && gateAppointment == null) {
            throw BizViolation.create(ERROR_APPOINTMENT_FOR_ID_DOES_NOT_EXIST, null, new Object[]{inApptNbr});
        }
        return gateAppointment;
    }

    @Nullable
    public static GateAppointment findGateAppointment(Long inApptNbr) {
        // Searches by appointment number inside the facility bound to the current thread.
        return findGateAppointment(inApptNbr, null, ContextHelper.getThreadFacilityKey());
    }

    @Nullable
    public static GateAppointment findGateAppointmentByExternalNbr(final String inExternalRefNbr) {
        // Searches by the external reference number inside the current thread's facility; the
        // appointment number is passed as null so the reference branch of the query is used.
        return findGateAppointment(null, inExternalRefNbr, ContextHelper.getThreadFacilityKey());
    }

    @Nullable
    public static GateAppointment findGateAppointment(Long inApptNbr, String inExternalRefNbr, Serializable inFacilityGkey) {
        // With neither key given there is nothing to match on, so no query runs and null is
        // returned.
        if (inApptNbr == null && inExternalRefNbr == null) {
            return null;
        }
        // An appointment has no direct facility column; the facility is reached through time slot,
        // quota rule and rule set, so an appointment whose slot chain does not lead to
        // inFacilityGkey is never found here.
        MetafieldId ruleField = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_TIME_SLOT, RoadApptsField.ATSLOT_QUOTA_RULE);
        MetafieldId ruleSetField = MetafieldIdFactory.getCompoundMetafieldId(ruleField, RoadApptsField.ARULE_QUOTA_RULE_SET);
        MetafieldId facilityField = MetafieldIdFactory.getCompoundMetafieldId(ruleSetField, RoadApptsField.ARULESET_FACILITY);

        DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
                .addDqPredicate(PredicateFactory.eq(facilityField, inFacilityGkey));
        // The appointment number wins when both keys are supplied; the external reference is used
        // only when the number is null.
        if (inApptNbr != null) {
            dq.addDqPredicate(PredicateFactory.eq(GAPPT_NBR, inApptNbr));
        } else {
            dq.addDqPredicate(PredicateFactory.eq(GAPPT_REFERENCE_NBR, inExternalRefNbr));
        }
        // Expects at most one match for the facility and key combination and returns the entity
        // itself, or null when none matches.
        return (GateAppointment) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
    }

    public static GateAppointment findOldestCanceledGateAppointment(AppointmentTimeSlot inTimeSlot, TruckingCompany inTrkCo) {
        // Fetches only gkey and trucking company of canceled appointments in the slot that have
        // not yet been reused (flag null or false), oldest cancel date first, so row 0 is always
        // the oldest candidate.
        DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
                .addDqField(GAPPT_GKEY)
                .addDqField(GAPPT_TRUCKING_COMPANY)
                .addDqPredicate(PredicateFactory.eq(GAPPT_TIME_SLOT, inTimeSlot != null ? inTimeSlot.getPrimaryKey() : null))
                .addDqPredicate(PredicateFactory.eq(GAPPT_STATE, AppointmentStateEnum.CANCEL))
                .addDqPredicate(PredicateFactory.disjunction()
                        .add(PredicateFactory.isNull(GAPPT_IS_REUSED))
                        .add(PredicateFactory.eq(GAPPT_IS_REUSED, Boolean.FALSE)))
                .addDqOrdering(Ordering.asc(GAPPT_CANCEL_DATE));

        QueryResult result = HibernateApi.getInstance().findValuesByDomainQuery(dq);
        // Every canceled appointment in the slot is already reused, or none exists, so there is
        // nothing to hand back.
        if (result.getTotalResultCount() == 0) {
            // No Canceled, Previously unmarked appointments.
            return null;
        }

        // Defaults to the oldest candidate regardless of trucking company.
        Serializable gapptGkey = (Serializable) result.getValue(0, GAPPT_GKEY);
        // With several candidates the oldest one belonging to inTrkCo is preferred; if none
        // matches, or inTrkCo is null, the overall oldest stays. Example: rows A (company X), B
        // (company Y) in cancel order; inTrkCo Y gives B, inTrkCo Z gives A.
        if (result.getTotalResultCount() > 1) {
            Serializable gapptTrkcoGkey = inTrkCo == null ? null: inTrkCo.getBzuGkey();
            for (int i = 0; i < result.getTotalResultCount(); i++) {
                Serializable trkCoGkey = (Serializable) result.getValue(i, GAPPT_TRUCKING_COMPANY);
                if (gapptTrkcoGkey != null && gapptTrkcoGkey.equals(trkCoGkey)) {
                    gapptGkey = (Serializable) result.getValue(i, GAPPT_GKEY);
                    break;
                }
            }
        }
        // Only values were queried, so the chosen row is loaded as a full entity by its gkey.
        return (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, gapptGkey);
    }

    /**
     * Returns CREATED appointments matching the given driver and truck criteria; every non-empty
     * criterion is combined with AND, and an empty list comes back when all four inputs are empty.
     */
    public static List<GateAppointment> findGateAppointmentsForTruckVisit(String inDriverCardId, String inDriverLicNbr, String inTruckLicNbr, String inTruckId) {
        List gappts = new ArrayList();
        if (!StringUtils.hasLength(inDriverCardId) && !StringUtils.hasLength(inDriverLicNbr) && !StringUtils.hasLength(inTruckLicNbr) && !StringUtils.hasLength(inTruckId)) {
            return gappts;
        }
        DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment");
        // The driver is resolved from card id or license; if found, its gkey narrows the query. If
        // no driver is found the driver criteria are dropped, and the search goes on with the
        // truck criteria alone when there are any, else returns empty.
        if (StringUtils.hasLength(inDriverCardId) || StringUtils.hasLength(inDriverLicNbr)) {
            TruckDriver trkDriver = TruckDriver.findDriverByCardIdOrLicenseNbr(inDriverCardId, inDriverLicNbr);
            if (trkDriver != null) {
                dq.addDqPredicate(PredicateFactory.eq(GAPPT_TRUCK_DRIVER, trkDriver.getDriverGkey()));
            } else if (!StringUtils.hasLength(inTruckLicNbr) && !StringUtils.hasLength(inTruckId)) {
                return gappts;
            }
        }
        if (StringUtils.hasLength(inTruckLicNbr)) {
            dq.addDqPredicate(PredicateFactory.eq(GAPPT_TRUCK_LICENSE_NBR, inTruckLicNbr));
        }
        if (StringUtils.hasLength(inTruckId)) {
            dq.addDqPredicate(PredicateFactory.eq(GAPPT_TRUCK_ID, inTruckId));
        }
        // Only appointments still waiting to be used are relevant to an arriving truck visit.
        dq.addDqPredicate(PredicateFactory.eq(GAPPT_STATE, AppointmentStateEnum.CREATED));
        gappts = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        return gappts;
    }

    public static List<GateAppointment> findInboundGateAppointmentsForTruckVisit(String inDriverCardId, String inDriverLicNbr, String inTruckLicNbr, String inTruckId) {
        // Filters the truck visit appointments down to receivals and throughs, the transaction
        // types that bring equipment into the facility.
        List<GateAppointment> ibGappts = new ArrayList<GateAppointment>();
        List<GateAppointment> allGappts = findGateAppointmentsForTruckVisit(inDriverCardId, inDriverLicNbr, inTruckLicNbr, inTruckId);
        Iterator<GateAppointment> allApptsItr = allGappts.iterator();
        while (allApptsItr.hasNext()) {
            GateAppointment gappt = allApptsItr.next();
            if (gappt.isReceival() || gappt.isThrough()) {
                ibGappts.add(gappt);
            }
        }
        return ibGappts;
    }

    /**
     * Find a gate Appointment based on container number
     *
     * @param inCtrNbr
     * @return GateAppointment
     */
    public static GateAppointment findGateAppointmentByCtrNbr(String inCtrNbr) {
        // Matches the container id in the current facility without any state filter, so the query
        // expects a single appointment for that container across all states.
        MetafieldId ruleField = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_TIME_SLOT, RoadApptsField.ATSLOT_QUOTA_RULE);
        MetafieldId ruleSetField = MetafieldIdFactory.getCompoundMetafieldId(ruleField, RoadApptsField.ARULE_QUOTA_RULE_SET);
        MetafieldId facilityField = MetafieldIdFactory.getCompoundMetafieldId(ruleSetField, RoadApptsField.ARULESET_FACILITY);

        DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
                .addDqPredicate(PredicateFactory.eq(GAPPT_CTR_ID, inCtrNbr))
                .addDqPredicate(PredicateFactory.eq(facilityField, ContextHelper.getThreadFacility().getFcyGkey()));
        return (GateAppointment) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
    }

    /**
     * Find the number of the only created gate appointment for a container number
     *
     * @param inCtrNbr
     * @return the appointment number, or null if there is not exactly one
     */
    @Nullable
    public static Long findGateAppointmentByCtr(String inCtrNbr) {
        // Unlike findGateAppointmentByCtrNbr, this considers only CREATED appointments and fetches
        // just the number.
        MetafieldId ruleField = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_TIME_SLOT, RoadApptsField.ATSLOT_QUOTA_RULE);
        MetafieldId ruleSetField = MetafieldIdFactory.getCompoundMetafieldId(ruleField, RoadApptsField.ARULE_QUOTA_RULE_SET);
        MetafieldId facilityField = MetafieldIdFactory.getCompoundMetafieldId(ruleSetField, RoadApptsField.ARULESET_FACILITY);

        DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment").addDqField(GAPPT_NBR)
                .addDqPredicate(PredicateFactory.eq(GAPPT_CTR_ID, inCtrNbr))
                .addDqPredicate(PredicateFactory.eq(facilityField, ContextHelper.getThreadFacility().getFcyGkey()))
                .addDqPredicate(PredicateFactory.eq(GAPPT_STATE, AppointmentStateEnum.CREATED));

        QueryResult gapptList = Roastery.getHibernateApi().findValuesByDomainQuery(dq);
        // Column 0 is GAPPT_NBR, the only field requested; zero matches or more than one both give
        // null.
        return gapptList != null && gapptList.getTotalResultCount() == 1 ? (Long) gapptList.getValue(0, 0) : null;
    }

    /**
     * Get Qty Sum cargo appointments for blItem
     *
     * @return quantity
     */
    public Double getGpptQtySumForBlItem() {
        // Sums the quantity of every other appointment in ALLOWED_STATUSES on the same bill of
        // lading and item; this one is excluded by gkey so the caller can add its current,
        // possibly unsaved, quantity without counting it twice.
        DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
                .addDqAggregateField(AggregateFunctionType.SUM, GAPPT_QTY)
                .addDqPredicate(PredicateFactory.in(GAPPT_STATE, ALLOWED_STATUSES))
                .addDqPredicate(PredicateFactory.ne(GAPPT_GKEY, getPrimaryKey()));

        // Each link present narrows the sum; with neither the bill nor its item set, the sum runs
        // over all appointments in the allowed states.
        if (getGapptBl() != null) {
            dq.addDqPredicate(PredicateFactory.eq(GAPPT_BL, getGapptBl().getPrimaryKey()));
        }
        if (getGapptBlItem() != null) {
            dq.addDqPredicate(PredicateFactory.eq(GAPPT_BL_ITEM, getGapptBlItem().getPrimaryKey()));
        }
        return QueryUtil.getQuerySum(dq);
    }

    /**
     * Get gross weight sum cargo appointments for blItem
     *
     * @return
     */
    public Double getGpptCtrGrossWeightSumForBlItem() {
        // Same shape as the quantity sum, summing container gross weight of the other appointments
        // in allowed states for the same bill of lading and item.
        DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
                .addDqAggregateField(AggregateFunctionType.SUM, GAPPT_CTR_GROSS_WEIGHT)
                .addDqPredicate(PredicateFactory.in(GAPPT_STATE, ALLOWED_STATUSES))
                .addDqPredicate(PredicateFactory.ne(GAPPT_GKEY, getPrimaryKey()));

        if (getGapptBl() != null) {
            dq.addDqPredicate(PredicateFactory.eq(GAPPT_BL, getGapptBl().getPrimaryKey()));
        }
        if (getGapptBlItem() != null) {
            dq.addDqPredicate(PredicateFactory.eq(GAPPT_BL_ITEM, getGapptBlItem().getPrimaryKey()));
        }
        return QueryUtil.getQuerySum(dq);
    }

    /**
     * Get total volume sum cargo appointments for blItem
     *
     * @return
     */
    public Double getGpptTotalVolumeSumForBlItem() {
        // Same shape again, summing total volume in cubic centimetres of the other appointments
        // for the same bill of lading and item.
        DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
                .addDqAggregateField(AggregateFunctionType.SUM, GAPPT_TOTAL_VOLUME_CM3)
                .addDqPredicate(PredicateFactory.in(GAPPT_STATE, ALLOWED_STATUSES))
                .addDqPredicate(PredicateFactory.ne(GAPPT_GKEY, getPrimaryKey()));

        if (getGapptBl() != null) {
            dq.addDqPredicate(PredicateFactory.eq(GAPPT_BL, getGapptBl().getPrimaryKey()));
        }
        if (getGapptBlItem() != null) {
            dq.addDqPredicate(PredicateFactory.eq(GAPPT_BL_ITEM, getGapptBlItem().getPrimaryKey()));
        }
        return QueryUtil.getQuerySum(dq);
    }

    /**
     * Get Qty Sum cargo appointments for DoItem
     *
     * @return quantity
     */
    public Double getGapptQtySumForDoItem() {
        // Sums the quantity of the other appointments in allowed states that share this
        // appointment's cargo service order and its item.
        DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
                .addDqAggregateField(AggregateFunctionType.SUM, GAPPT_QTY)
                .addDqPredicate(PredicateFactory.in(GAPPT_STATE, ALLOWED_STATUSES))
                .addDqPredicate(PredicateFactory.ne(GAPPT_GKEY, getPrimaryKey()));

        if (getGapptCargoServiceOrder() != null) {
            dq.addDqPredicate(PredicateFactory.eq(GAPPT_CARGO_SERVICE_ORDER, getGapptCargoServiceOrder().getPrimaryKey()));
        }
        if (getGapptCargoServiceOrderItem() != null) {
            dq.addDqPredicate(PredicateFactory.eq(GAPPT_CARGO_SERVICE_ORDER_ITEM, getGapptCargoServiceOrderItem().getPrimaryKey()));
        }
        return QueryUtil.getQuerySum(dq);
    }

    /**
     * Unset quantity counts as zero so the validators below can add it to a sum without a null
     * check.
     */
    public Double getNullSafeGapptQty() {
        return getGapptQty() == null ? 0.0 : getGapptQty();
    }

    public Double getNullSafeGapptCtrGrossWeight() {
        return getGapptCtrGrossWeight() == null ? 0.0 : getGapptCtrGrossWeight();
    }

    public Double getNullSafeGapptVolume() {
        return getGapptTotalVolumeCm3() == null ? 0.0 : getGapptTotalVolumeCm3();
    }

    /**
     * Validate Appointment Qty for a BlItem
     *
     * @throws BizViolation
     */
    public void validateAppointmentQtyForBlItem() throws BizViolation {
        // Adds this appointment's quantity to the others' sum and compares with the item's
        // quantity; an excess is appended as a SEVERE message carrying the overage, not thrown.
        // Example: item 100, others 70, this 40 gives 110, so 10 is reported; a total of exactly
        // 100 passes.
        if (getGapptBlItem() != null) {
            Double gapptBlItemQty = getGapptBlItem().getNullSafeBlitemQuantity();
            Double sumApptQty = getGpptQtySumForBlItem();
            sumApptQty = sumApptQty + getNullSafeGapptQty();

            if (sumApptQty > gapptBlItemQty) {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, ERROR_BLITEM_CARGO_QTY_EXCEEDS, null, new Object[]{sumApptQty - gapptBlItemQty});
            }
        }
    }

    /**
     * Validate Appointment Qty for a DoItem
     *
     * @throws BizViolation
     */
    public void validateAppointmentQtyForDoItem() throws BizViolation {
        // Same rule against the delivery order item's ordered quantity. Example: ordered 50,
        // others 30, this 25 totals 55 and reports an excess of 5; with no order item linked
        // nothing is checked.
        if (getGapptCargoServiceOrderItem() != null) {
            Double gapptCrgSoiQty = getGapptCargoServiceOrderItem().getNullSafeCrgsoiQtyOrdered();
            Double sumApptQty = getGapptQtySumForDoItem();
            sumApptQty = sumApptQty + getNullSafeGapptQty();

            if (sumApptQty > gapptCrgSoiQty) {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, ERROR_DOITEM_CARGO_QTY_EXCEEDS, null, new Object[]{sumApptQty - gapptCrgSoiQty});
            }
        }
    }

    /**
     * Validate Appointment gross weight for a BlItem
     *
     * @throws BizViolation
     */
    public void validateAppointmentCtrGrossWeightForBlItem() throws BizViolation {
        // Weight check against the bill of lading item. Example: item weight 20000, others 15000,
        // this 6000 totals 21000, so 1000 is reported in the SEVERE message.
        if (getGapptBlItem() != null) {
            Double gapptBlItemWeight = getGapptBlItem().getNullSafeBlitemWeight();
            Double sumApptWeight = getGpptCtrGrossWeightSumForBlItem();
            sumApptWeight = sumApptWeight + getNullSafeGapptCtrGrossWeight();
            if (sumApptWeight > gapptBlItemWeight) {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, ERROR_BLITEM_CARGO_WEIGHT_EXCEEDS, null, new Object[]{sumApptWeight - gapptBlItemWeight});
            }
        }
    }

    /**
     * Validate Appointment volume for a BlItem
     *
     * @throws BizViolation
     */
    public void validateAppointmentVolumeForBlItem() throws BizViolation {
        // Volume check against the bill of lading item, reporting the amount by which the summed
        // volume exceeds the item volume.
        if (getGapptBlItem() != null) {
            Double gapptBlItemVolume = getGapptBlItem().getNullSafeBlitemVolume();
            Double sumApptVolume = getGpptTotalVolumeSumForBlItem();
            sumApptVolume = sumApptVolume + getNullSafeGapptVolume();
            if (sumApptVolume > gapptBlItemVolume) {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, ERROR_BLITEM_CARGO_VOLUME_EXCEEDS, null, new Object[]{sumApptVolume - gapptBlItemVolume});
            }
        }
    }

    /**
     * @see ISecurable#getBizFieldList()
     */
    public synchronized BizFieldList getBizFieldList() {
        // Builds a new list on each call that ties each business-unit field to the role it stands
        // for (line operator, haulier, agent), which instance security uses to decide which
        // parties may see the appointment.
        BizFieldList bizFields = new BizFieldList();
        bizFields.add(RoadApptsField.GAPPT_LINE_OPERATOR, BizRoleEnum.LINEOP);
        bizFields.add(RoadApptsField.GAPPT_TRUCKING_COMPANY, BizRoleEnum.HAULIER);
        bizFields.add(RoadApptsField.GAPPT_AGENT1, BizRoleEnum.AGENT);
        return bizFields;
    }

    @Override
    public void preProcessInsertOrUpdate(FieldChanges inOutMoreChanges) {
        // Sets the peak-hour flag when the slot's quota rule is a peak-hour rule; it only ever
        // sets true, so moving to a non-peak rule leaves the flag as it was.
        GateAppointmentQuotaRule garule = getQuotaRule();
        if (garule != null && Boolean.TRUE.equals(garule.getAruleIsPeakHour())) {
            setSelfAndFieldChange(RoadApptsField.GAPPT_IS_PEAK_HOUR, true, inOutMoreChanges);
        }
    }

    @Override
    public void preProcessInsert(FieldChanges inOutMoreChanges) {
        // The parent's insert processing runs first; then the number is drawn and recorded as a
        // field change so it is written with the insert itself.
        super.preProcessInsert(inOutMoreChanges);
        // the appointment number is generated when the appointment is inserted
        generateAppointmentNbr();
        setSelfAndFieldChange(GAPPT_NBR, getGapptNbr(), inOutMoreChanges);
        // In a transaction that joins the current one, the oldest canceled, not-yet-reused
        // appointment in the same slot (preferring one of the same trucking company) is marked
        // reused, and the session is flushed so that mark is written right away.
        new PersistenceTemplatePropagationRequired(ContextHelper.getThreadUserContext()).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {

                final TruckingCompany trkCo = getGapptTruckingCompany();
                final GateAppointment oldestCanceledAppt = GateAppointment.findOldestCanceledGateAppointment(getGapptTimeSlot(), trkCo);

                if (oldestCanceledAppt !=  null) {
                    oldestCanceledAppt.setGapptIsReused(true);

                    final HibernateApi hibernateApi = HibernateApi.getInstance();
                    hibernateApi.flush();
                }
            }
        });
    }

    public void preProcessUpdate(FieldChanges inChanges, FieldChanges inOutMoreChanges) {
        // When the slot changes, the slot that was left is asked to delete itself through
        // deleteSlotIfNonStandardAndNotUsed; nothing happens if the prior value was null or equals
        // the new slot.
        if (inChanges.hasFieldChange(GAPPT_TIME_SLOT)) {
            AppointmentTimeSlot previousSlot = (AppointmentTimeSlot) inChanges.getFieldChange(GAPPT_TIME_SLOT).getPriorValue();
            if (previousSlot != null && !previousSlot.equals(getGapptTimeSlot())) {
                previousSlot.deleteSlotIfNonStandardAndNotUsed();
            }
        }

        // Runs on a trucking company change, or on a state change into CANCEL, CLOSED or EXPIRED,
        // to keep the reused marks of canceled appointments in this slot in step with the
        // companies that now hold bookings.
        if (inChanges.hasFieldChange(GAPPT_TRUCKING_COMPANY) || (inChanges.hasFieldChange(GAPPT_STATE) && isAborted())) {

            ScopedBizUnit oldTrckCoSbu;
            TruckingCompany oldTrckCo = null;

            if (inChanges.hasFieldChange(GAPPT_TRUCKING_COMPANY)) {
                oldTrckCoSbu = (ScopedBizUnit) inChanges.getFieldChange(GAPPT_TRUCKING_COMPANY).getPriorValue();
                oldTrckCo = resolveTruckCoFromScopedBizUnit(oldTrckCoSbu);
            }

            // The previous company is the prior field value when the company changed; otherwise,
            // or when that prior value is null or not a haulier, it falls back to the current
            // company.
            final TruckingCompany previousTrckCo = oldTrckCo == null ? getGapptTruckingCompany() : oldTrckCo;
            PersistenceTemplatePropagationRequired pt = new PersistenceTemplatePropagationRequired(ContextHelper.getThreadUserContext());
            pt.invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    boolean isFlushRequired = false;

                    // First releases one reused mark held for the previous company in this slot;
                    // this needs the appointment to have a time slot.
                    GateAppointment oldestCanceledReusedAppt = getGapptTimeSlot().findOldestCanceledReusedAppointment(previousTrckCo);
                    if (oldestCanceledReusedAppt != null) {
                        oldestCanceledReusedAppt.setGapptIsReused(false);
                        isFlushRequired = true;
                    }

                    final TruckingCompany trckCo = getGapptTruckingCompany();
                    // Only on a real switch to another company is that company's oldest canceled
                    // appointment claimed; an abort without a company change therefore only
                    // releases a mark.
                    if (trckCo != null && !trckCo.equals(previousTrckCo)) {
                        final GateAppointment oldestCanceledAppt = (GateAppointment) getGapptTimeSlot().findOldestCanceledAppointment(trckCo);
                        if (oldestCanceledAppt != null) {
                            oldestCanceledAppt.setGapptIsReused(true);
                            isFlushRequired = true;
                        }
                    }

                    // The flush writes both mark changes inside the joined transaction and is
                    // skipped when neither mark moved.
                    if (isFlushRequired) {
                        HibernateApi.getInstance().flush();
                    }

                }
            });
        }


        // Clearing the container id also clears the unit link, since the unit no longer matches
        // any container on the appointment.
        if (inChanges.hasFieldChange(GAPPT_CTR_ID) && getGapptCtrId() == null) {
            setSelfAndFieldChange(GAPPT_UNIT, null, inOutMoreChanges);
        }

    }

    /**
     * Added to allow physical deletes of appointments not in USED state
     *
     * @see VesselVisitDetails#validateDeletion()
     */
    @Override
    @Nullable
    public BizViolation validateDeletion() {
        // Starts from the parent's result and chains one more violation for USED or USEDLATE
        // appointments, unless the thread's data source is the purge job, which may delete them.
        BizViolation bv = super.validateDeletion();

        if ((AppointmentStateEnum.USED.equals(this.getApptState()) || AppointmentStateEnum.USEDLATE.equals(this.getApptState())) && !DataSourceEnum.PURGE_JOB.equals(ContextHelper.getThreadDataSource())) {
            bv = BizViolation.create(ERROR_GATE_APPOINTMENT_IN_USED_STATE_CANNOT_BE_DELETED, bv, null);
        }

        return bv;
    }

    /**
     * Added to facilitate validation.
     *
     * @see VesselVisitDetails#validateChanges(FieldChanges)
     */
    @Override
    public BizViolation validateChanges(FieldChanges inChanges) {
        BizViolation bv = super.validateChanges(inChanges);
        // The purge job skips every check below; other sources collect all failures into one chain
        // rather than stopping at the first.
        DataSourceEnum src = ContextHelper.getThreadDataSource();
        if (!DataSourceEnum.PURGE_JOB.equals(src)) {


            // The slot's transaction quota is rechecked when the slot changes or a unit is newly
            // linked (the new unit value is non-null); the check needs a slot to run.
            if (inChanges.hasFieldChange(GAPPT_TIME_SLOT) || (inChanges.hasFieldChange(GAPPT_UNIT) && inChanges.getFieldChange(GAPPT_UNIT).getNewValue() != null)) {
                try {
                    if (getGapptTimeSlot() != null) {
                        getGapptTimeSlot().validateTransactionQuota(this);
                    }
                } catch (BizViolation inBizViolation) {
                    bv = inBizViolation.appendToChain(bv);
                }
            }


            // Priority group quota depends on both slot and trucking company, so a change to
            // either triggers it.
            if (inChanges.hasFieldChange(GAPPT_TIME_SLOT) || inChanges.hasFieldChange(GAPPT_TRUCKING_COMPANY)) {
                try {
                    if (getGapptTimeSlot() != null) {
                        getGapptTimeSlot().validatePriorityGroupQuota(this);
                    }
                } catch (BizViolation inBizViolation) {
                    bv = inBizViolation.appendToChain(bv);
                }
            }

            // A change of number is checked by a query for any appointment already holding that
            // number; a hit adds a duplicate natural key violation.
            if (inChanges.hasFieldChange(GAPPT_NBR)) {
                try {
                    validateUniqueness();
                } catch (BizViolation inBizViolation) {
                    bv = inBizViolation.appendToChain(bv);
                }
            }

            // A non-null external reference must not be held by exactly one other CREATED
            // appointment; if it is, the violation names that appointment's number and the
            // reference.
            if (inChanges.hasFieldChange(GAPPT_REFERENCE_NBR) && getGapptReferenceNbr() != null) {
                Long appNbr = getAppRefNbrAlreadyUsed();

                if (appNbr != null) {
                    bv = BizViolation.create(GATE__APPOINTMENT_EXIST_FOR_EXTERNAL_REF_NBR, bv, appNbr, getGapptReferenceNbr());
                }
            }

        }
        return bv;
    }

    /**
     * Added to change gate appointments time slots if changed using api call
     *
     * @see VesselVisitDetails#applyFieldChanges(FieldChanges)
     */
    @Override
    public void applyFieldChanges(FieldChanges inFieldChanges) {
        // Applies the normal field changes first, then, when all three slot-defining business
        // fields arrive together (start, end and rule gkey), finds or creates the matching slot
        // and moves the appointment into it; if any one is missing the slot is left unchanged.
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

        if (slotStartDate != null && slotEndDate != null && ruleGkey != null) {
            AppointmentQuotaRule rule = (AppointmentQuotaRule) HibernateApi.getInstance().load(AppointmentQuotaRule.class, ruleGkey);
            // The trucker-facing type is turned into the internal sub type and then into its
            // general type, which together with the rule and both dates identifies the slot.
            GeneralTransactionTypeEnum generalTT = TransactionTypeUtil.getGeneralTranTypeEnum(TransactionTypeUtil.getTranSubTypeEnum(getGapptTranType()));
            AppointmentTimeSlot slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(
                    rule,
                    slotStartDate,
                    generalTT,
                    slotEndDate);
            setGapptTimeSlot(slot);
        }
    }

    @Override
    public Object getField(MetafieldId inMetafieldId) {
        //If it's a compound field, map compound field with corresponding compoud field id for storing flex field in the configurable string table.
        MetafieldId newId = RoadFlexFieldMap.GATE_APPOINTMENT_FLEX_FIELDS_MAP.get(inMetafieldId);
        return super.getField(newId != null ? newId : inMetafieldId);
    }

    @Override
    public void setFieldValue(MetafieldId inFieldId, Object inFieldValue) {
        //Only bizFields that are valid can be set. RoadApptsBizMetafield.* fields many not be valid.
        if (inFieldId.equals(RoadApptsBizMetafield.GAPPT_RULE_GKEY) ||
                inFieldId.equals(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE) ||
                inFieldId.equals(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE) ||
                inFieldId.equals(RoadApptsBizMetafield.GAPPT_TIME_SLOT_OPENINGS) ||
                inFieldId.equals(RoadApptsBizMetafield.GAPPT_LOT_QTY) ||
                inFieldId.equals(RoadApptsBizMetafield.GAPPT_DO_ITEM_QTY) ||
                ((getGapptUnit() == null) && (inFieldId.equals(RoadCompoundField.GAPPT_UNIT_RTG_DECLARED_OB_CV) || inFieldId.equals(RoadCompoundField.GAPPT_UNIT_GOODS_BL_NBR)))

                ) {
            //Do not set anything
        } else {
            //If it's a compound field, map compound field with corresponding compoud field id for storing flex field in the configurable string table.
            MetafieldId newId = RoadFlexFieldMap.GATE_APPOINTMENT_FLEX_FIELDS_MAP.get(inFieldId);
            // Every other field is written, through its mapped flex-field id when the map has one.
            super.setFieldValue((newId != null) ? newId : inFieldId, inFieldValue);

        }
    }

    @Override
    @Nullable
    public Date getSlotStartDate() {
        // Null when no slot is assigned.
        AppointmentTimeSlot slot = getGapptTimeSlot();
        return slot != null ? slot.getAtslotStartDate() : null;
    }

    @Override
    @Nullable
    public Date getSlotEndDate() {
        // Null when no slot is assigned.
        AppointmentTimeSlot slot = getGapptTimeSlot();
        return slot != null ? slot.getAtslotEndDate() : null;
    }

    @Override
    public void markUsed() throws BizViolation {
        // The plain form always cancels other CREATED appointments for the same equipment once
        // this one is used.
        markUsed(Boolean.TRUE);
    }

    @Override
    public void markUsed(Boolean inCancelApptsForSameEquipment) throws BizViolation {
        // Already USED or USEDLATE means nothing changes and no events are recorded, so repeated
        // calls are harmless.
        if (isUsed()) {
            return;
        }

        // A late slot yields USEDLATE and its event, otherwise USED; this assumes a time slot is
        // assigned.
        if (getTimeSlot().isLate()) {
            setGapptState(AppointmentStateEnum.USEDLATE);
            recordEvent(EventEnum.APPT_USED_LATE, null, null, null);
        } else {
            setGapptState(AppointmentStateEnum.USED);
            recordEvent(EventEnum.APPT_USED, null, null, null);
        }

        // A peak-hour appointment gets an extra event on top of the used event.
        if (isPeakHr()) {
            recordEvent(EventEnum.APPT_USED_PEAK_HRS, null, null, null);
        }

        // Cancellation of the others happens after this appointment's state has changed, so it is
        // no longer CREATED and is not matched as one of them.
        if (inCancelApptsForSameEquipment) {
            cancelOtherAppointmentsForSameEq();
        }
        // The truck visit appointment this belongs to is marked used as well.
        TruckVisitAppointment tva = getGapptTruckVisitAppointment();
        if (tva != null) {
            tva.markUsed();
        }
    }

    public void reviveUsedAppointment() {
        // Only USED or USEDLATE go back to CREATED; any other state is left unchanged, and no
        // event is recorded.
        if (this.isUsed()) {
            this.setGapptState(AppointmentStateEnum.CREATED);
        }
    }

    /**
     * Cancels this appointment and creates a new one, via AppointmentUtils.
     *
     * @return the new appointment
     * @throws BizViolation
     */
    @Override
    public IAppointment cancelCreateNewAppt() throws BizViolation {
        return AppointmentUtils.cancelCreateNewAppt(this);
    }

    @Override
    public void cancelAppointment(String inCancelNotes) throws BizViolation {
        // Only CREATED appointments can be canceled; the check comes first so nothing is touched
        // on refusal.
        if (!AppointmentStateEnum.CREATED.equals(getApptState())) {
            throw BizViolation.create(GATE__CANNOT_CANCEL_APPOINTMENT_STATUS, null, new Object[]{getGapptNbr()}, getApptState());
        }
        // An appointment still tied to a truck visit appointment is refused; callers such as
        // cancelOtherAppointmentsForSameEq detach it first through disassociateTva.
        if (getGapptTruckVisitAppointment() != null) {
            throw BizViolation.create(CANNOT_CANCEL_APPT_ASSOCIATED_TO_TVAPPT, null, new Object[]{getGapptNbr()}, new Object[]{getGapptTruckVisitAppointment().getTvapptNbr()});
        }
        // Unit cleanup runs before the state change, so a violation from it (for example a
        // departed unit) leaves the appointment in CREATED.
        cleanUpUnit();
        setGapptState(AppointmentStateEnum.CANCEL);
        // One timestamp feeds both the event and the cancel date; the cancel date is what
        // findOldestCanceledGateAppointment orders on.
        Date cancelTime = ArgoUtils.timeNow();
        recordEvent(EventEnum.APPT_CANCEL, null, inCancelNotes, cancelTime);
        setGapptCancelDate(cancelTime);
    }

    @Override
    public void closeAppointment(String inCloseNotes) throws BizViolation {

        // Same guards as cancelling, but no unit cleanup and no close date; only the state changes
        // and the close event is recorded with the notes.
        if (!AppointmentStateEnum.CREATED.equals(getApptState())) {
            throw BizViolation.create(GATE__CANNOT_CLOSE_APPOINTMENT_STATUS, null, new Object[]{getGapptNbr()}, getApptState());
        }
        if (getGapptTruckVisitAppointment() != null) {
            throw BizViolation.create(CANNOT_CLOSE_APPT_ASSOCIATED_TO_TVAPPT, null, new Object[]{getGapptNbr()}, new Object[]{getGapptTruckVisitAppointment().getTvapptNbr()});
        }
        setGapptState(AppointmentStateEnum.CLOSED);
        recordEvent(EventEnum.APPT_CLOSE, null, inCloseNotes, null);
    }

    public Boolean isWithinLateTolerance() {
        // True while the slot does not yet count as too late; the slot itself decides the
        // tolerance.
        final AppointmentTimeSlot slot = getGapptTimeSlot();
        return !slot.isTooLate();
    }


    @Nullable
    public Boolean getGapptCutOffTimeOk() {

        // Stays false unless a unit is linked and the appointment is not a delivery; the unit's
        // declared carrier must also resolve to a vessel visit.
        boolean isOk = false;
        if (getGapptUnit() != null && !isDelivery()) {
            Unit unit = getGapptUnit();
            // The unit's routing supplies the declared carrier visit that the receival cut-off is
            // judged against.
            CarrierVisit cv = unit.getUnitRouting().getRtgDeclaredCv();
            VesselVisitDetails vvd = VesselVisitDetails.resolveVvdFromCv(cv);
            if (vvd == null) {
                LOGGER.info("VesselVisitDetails is null");
                return isOk;
            }
            String unitId = unit.getUnitId();
            LineOperator line = LineOperator.resolveLineOprFromScopedBizUnit(getGapptLineOperator());

            LOGGER.info("Vessel Visit :" + cv.getCvId());
            LOGGER.info("Line Operator :" + (line != null ? line.getBzuId() : null));
            LOGGER.info("Unit Id :" + unitId);
            LOGGER.info("Is Hazardous :" + unit.getUnitIsHazard());
            LOGGER.info("Is LiveReefer :" + unit.isReefer());

            // The vessel visit decides whether this line, unit id, hazard flag and reefer flag are
            // still acceptable for receivals.
            isOk = vvd.isValidForReceivals(cv, line, unitId, unit.getUnitIsHazard(), unit.isReefer());
        } else {
            LOGGER.info("Unit is either null or appointment is a pickup appointment");
        }

        return isOk;
    }

    public static GateAppointment hydrate(Serializable inPrimaryKey) {
        // Loads the appointment by primary key through the session.
        return (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, inPrimaryKey);
    }

    public boolean allowCtrNotification() {
        // Notification needs a container id and a CREATED appointment; receivals additionally need
        // the container to be known and a preadvised or advised unit for it, while all other types
        // pass.
        final String ctrId = getGapptCtrId();
        if (ctrId == null) {
            return false;
        }
        if (!AppointmentStateEnum.CREATED.equals(getApptState())) {
            return false;
        }
        if (isReceival()) {
            Container ctr = Container.findContainer(ctrId);
            return ctr != null && isPreadvisedUnitFound(ctr);
        }
        return true;
    }

    @Nullable
    public Date getGapptSlotStartDate() {
        return getSlotStartDate();
    }

    public GeneralTransactionTypeEnum getGeneralTransactionTypeEnum() {
        // Maps the trucker-facing type to its internal sub type, then to the general type.
        return TransactionTypeUtil.getGeneralTranTypeEnum(getTranSubTypeEnum());
    }

    public TranSubTypeEnum getTranSubTypeEnum() {
        return getGapptTranType().getInternalTranSubTypeEnum();
    }

    @SuppressWarnings({"ConstantConditions"})
    @Nullable
    public IEvent recordEvent(IEventType inEventType, FieldChanges inAlreadyUpdatedFields, String inEventNote) {
        // Records the event without an explicit event time.
        return recordEvent(inEventType, inAlreadyUpdatedFields, inEventNote, null);
    }

    public GateAppointmentQuotaRule getQuotaRule() {
        // The rule comes from the slot; without a slot, null is handed to the resolver.
        AppointmentQuotaRule apptRule = getTimeSlot() != null ? getTimeSlot().getAtslotQuotaRule() : null;
        return GateAppointmentQuotaRule.resolveGapptQuotaRuleFromApptQuotaRule(apptRule);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Copies the fields through the parent clone, then clears gkey and number and draws a
        // fresh number, so the copy saves as a separate row with its own appointment number.
        GateAppointment gappt = (GateAppointment) super.clone();
        gappt.setGapptGkey(null);
        gappt.setGapptNbr(null);
        gappt.generateAppointmentNbr();
        return gappt;
    }

    public static MetafieldIdList getUpdateFields(LogicalEntityEnum inEntity) {
        // The entity argument is not consulted; the same update field list is returned for every
        // entity.
        return UPDATE_FIELD_IDS;
    }

    public static MetafieldIdList getPredicateFields(LogicalEntityEnum inEntity) {
        // The entity argument is not consulted; the same predicate field list is returned for
        // every entity.
        return PREDICATE_FIELD_IDS;
    }

    /**
     * Sets the external reference number unless it is unchanged.
     *
     * @param inExternalRefNbr
     * @throws BizViolation
     */
    public void updateReferenceNumber(String inExternalRefNbr) throws BizViolation {
        // An unchanged non-null reference is skipped; null is always written, which clears the
        // reference.
        if (inExternalRefNbr != null && inExternalRefNbr.equals(getGapptReferenceNbr())) {
            return;
        }
        super.setGapptReferenceNbr(inExternalRefNbr);
    }

    /**
     * Updates the container id, renumbering the unit if it was created by this appointment.
     *
     * @param inContainerId
     * @throws BizViolation
     */
    public void updateGapptContainerId(String inContainerId) throws BizViolation {
        Unit unit = getGapptUnit();
        // Only a receival with a linked unit and a non-empty new id can affect the unit.
        if (unit != null && isReceival() && org.apache.commons.lang.StringUtils.isNotEmpty(inContainerId)) {
            String id = unit.getUnitId();
            // The unit's primary equipment is renumbered only when the id really changes and the
            // unit was created together with this appointment; units created any other way are
            // never renumbered here.
            if (!inContainerId.equals(id) && wasUnitCreatedInAppointment()) {
                UnitEquipment ue = unit.getUnitPrimaryUe();
                UnitManager unitManager = (UnitManager) Roastery.getBean("unitManager");
                unitManager.renumberUnitEquipment(ue, org.apache.commons.lang.StringUtils.upperCase(inContainerId));
            }
        }
        // The id is stored upper-cased, so "abc" becomes "ABC", and the unit link is then cleared
        // in every case.
        super.setGapptCtrId(org.apache.commons.lang.StringUtils.upperCase(inContainerId));
        // clear references to the Unit so as to not confuse the state machine
        clearReferenceToUnit();
    }

    /**
     * Determines if the unit was created during the appointment process.
     *
     * @return true is the unit was created during the appointment process
     */
    public boolean wasUnitCreatedInAppointment() {
        // Treats the unit as created with the appointment when both creation times exist and lie
        // less than 10 seconds apart in either direction. Example: appointment at 12:00:00, unit
        // at 12:00:07 gives 7000 ms and true; at 12:00:10 the gap of 10000 ms gives false.
        boolean wasCreated = false;

        Unit unit = getGapptUnit();
        Date unitCreated = unit == null ? null : unit.getUnitCreateTime();
        Date apptCreated = getGapptCreated();

        if (unitCreated != null && apptCreated != null) {
            long diffMillis = Math.abs(unitCreated.getTime() - apptCreated.getTime());
            wasCreated = diffMillis < (10 * 1000);
        }

        return wasCreated;
    }


    @Override
    @Nullable
    public AppointmentPriorityGroup findPriorityGroup() {
        // Priority groups are keyed by gate and trucking company, so without a company there is no
        // group.
        if (getGapptTruckingCompany() == null) {
            return null;
        }
        return AppointmentPriorityGroup.findPriorityGroup(getGapptGate(), getGapptTruckingCompany());
    }

    /**
     * Retrieves the Guarantee percentage value.
     *
     * @return
     */
    @Override
    public Long getGuaranteePct() throws BizViolation {
        // Sums the guarantee percentage of every priority group on the gate whose guarantee has
        // not expired at this slot's start, counting a null guarantee as zero.
        Long totalGuarantee = 0L;
        Set<AppointmentPriorityGroup> apgSet = AppointmentPriorityGroup.findPriorityGroupsByGate(getGapptGate());

        if (apgSet == null || apgSet.isEmpty()) {
            return totalGuarantee;
        } else {
            for (AppointmentPriorityGroup apg : apgSet) {
                if (!apg.isGuaranteeExpired(getSlotStartDate())) {
                    totalGuarantee += apg.getApgrpGuarantee() == null ? 0l : apg.getApgrpGuarantee();
                }
            }
            // A total above 100 is rejected. Example: groups at 60 and 50 give 110 and raise the
            // violation naming the gate; 60 and 40 give exactly 100 and pass.
            if (totalGuarantee > 100) {
                throw BizViolation.create(GUARANTEE_EXCEEDED, null, getGapptGate().getGateId());
            }
            return totalGuarantee;
        }
    }

    public void populateChargeableAppointmentEvent(ChargeableAppointmentEvent inCae, Map inBillingExtractMap) {
        // Copies appointment data into the billing extract record; every optional part (unit,
        // goods, routing, carrier visit, equipment types, driver, gate, order, slot, company,
        // truck visit appointment) is skipped when null.
        final Unit unit = getGapptUnit();
        if (unit != null) {
            inCae.setBexaUnitId(unit.getUnitId());
            GoodsBase goods = (GoodsBase) unit.getGoods();
            if (goods != null) {
                inCae.setBexaBlNbr(goods.getGdsBlNbr());
            }

            Routing rtg = unit.getUnitRouting();
            if (rtg != null) {
                CarrierVisit cv = rtg.getRtgDeclaredCv();
                if (cv != null) {
                    inCae.setBexaVvId(cv.getCvId());
                }
            }
        }

        inCae.setBexaApptDate(this.getGapptRequestedDate());
        // The state and transaction type are read directly and must be set.
        inCae.setBexaApptState(getGapptState().getKey());
        inCae.setBexaChassisId(getGapptChassisId());
        EquipType chassisEqType = getGapptChassisEquipType();
        if (chassisEqType != null) {
            inCae.setBexaChsIsoCode(chassisEqType.getEqtypId());
        }
        EquipType ctrEquipType = getGapptCtrEquipType();
        if (ctrEquipType != null) {
            inCae.setBexaCtrIsoCode(ctrEquipType.getEqtypId());
        }
        TruckDriver truckDriver = getGapptTruckDriver();
        if (truckDriver != null) {
            inCae.setBexaDriverCardId(truckDriver.getDriverCardId());
            inCae.setBexaDriverName(truckDriver.getDriverName());
        }

        Gate gapptGate = getGapptGate();
        if (gapptGate != null) {
            inCae.setBexaGateId(gapptGate.getGateId());
        }

        inCae.setBexaImportReleaseNbr(getGapptImportReleaseNbr());


        ScopedBizUnit lineOp = getGapptLineOperator();
        if (lineOp != null) {
            inCae.setBexaLineOperatorId(lineOp.getBzuId());

        }

        EqBaseOrder order = getGapptOrder();
        if (order != null) {
            inCae.setBexaOrderNbr(order.getEqboNbr());
        }

        AppointmentTimeSlot gapptTimeSlot = getGapptTimeSlot();
        if (gapptTimeSlot != null) {
            inCae.setBexaTimeEndSlot(gapptTimeSlot.getAtslotEndDate());
            inCae.setBexaTimeStartSlot(gapptTimeSlot.getAtslotStartDate());
            // The slot's start slack time in minutes is recorded as the slot tolerance.
            inCae.setBexaTimeSlotTolerance(gapptTimeSlot.getStartSlackTimeMin());
        }
        inCae.setBexaTransactionType(getGapptTranType().getKey());
        inCae.setBexaTruckId(getGapptTruckId());

        TruckingCompany trkco = getGapptTruckingCompany();
        if (trkco != null) {
            inCae.setBexaTruckingCompanyId(trkco.getBzuId());
            inCae.setBexaTruckingCompanyName(trkco.getBzuName());
        }
        inCae.setBexaTruckLicenseNbr(getGapptTruckLicenseNbr());

        final TruckVisitAppointment tvAppt = getGapptTruckVisitAppointment();
        if (tvAppt != null) {
            inCae.setBexaTruckVisitApptNbr(tvAppt.getApptNbr());
        }

        // User flex fields are written last, from the billing extract map.
        AppointmentUtils.setUserFlexFieldValues(inCae, inBillingExtractMap, this);
    }

    public boolean isTruckingCompanyOnPriorityGroup() {
        // Asks whether this trucking company belongs to any priority group at this gate.
        return AppointmentPriorityGroup.isTruckingCompanyOnPriorityGroup(this.getGapptGate(), this.getGapptTruckingCompany());
    }

    @Override
    public BatchResult extractChargeableEvents(final Map inBillingExtractMap, final Long inBatchId) {
        // Extracts this appointment's chargeable events first.
        BatchResult result = AppointmentUtils.extractChargeableEvents(this, inBillingExtractMap, inBatchId);

        TruckVisitAppointment tva = getGapptTruckVisitAppointment();

        if (tva != null) {
            // The truck visit appointment's events are extracted into the same batch by reusing
            // the batch id from the first result, the two results are merged, and the session is
            // flushed only in this branch.
            BatchResult result2 = AppointmentUtils.extractChargeableEvents(tva, inBillingExtractMap, result.getBatchId());
            result.addResult(result2);
            HibernateApi.getInstance().flush();
        }
        return result;
    }

    public void submit(GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData) throws BizViolation {
        // Full submission, not validation only.
        submit(inClientType, inExtensionData, false);
    }

    public void submit(GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData, Boolean inIsValidationOnly) throws BizViolation {
        Hazards hazards = null;
        EquipmentOrder eqo = null;

        // Hazards come from a booking: the linked order's booking when an order entity is set,
        // otherwise one found by the stored order number and line operator.
        if (getGapptOrder() != null) {
            eqo = EquipmentOrder.resolveEqoFromEqbo(getGapptOrder());
        } else {
            // The line operator is reloaded by its id for the order search; without one the search
            // runs with no line.
            LineOperator line = getGapptLineOperator() != null ? LineOperator.findLineOperatorById(getGapptLineOperator().getBzuId()) : null;
            List<EquipmentOrder> orders = RoadManagerUtil.findEquipmentOrders(
                    _gapptOrderNbr,
                    null,
                    null,
                    line,
                    null,
                    null,
                    null,
                    false
            );
            // A single match is used directly; otherwise the first booking or rail order in the
            // list is taken, and with no match no hazards are passed.
            if (orders.size() != 1) {
                for (EquipmentOrder eqOrder : orders) {
                    if (EquipmentOrderSubTypeEnum.BOOK.equals(eqOrder.getEqboSubType()) ||
                            EquipmentOrderSubTypeEnum.RAIL.equals(eqOrder.getEqboSubType())) {
                        eqo = eqOrder;
                        break;
                    }
                }
            } else {
                eqo = orders.get(0);
            }
        }
        if (eqo != null) {
            final AbstractBooking bkg = AbstractBooking.resolveAbstractBookingFromEqo(eqo);
            // The booking's hazards are cloned, so the workflow gets its own copy; executeTasks
            // deletes that copy when it finishes.
            if (bkg != null && bkg.getEqoHazards() != null) {
                hazards = bkg.getEqoHazards().cloneHazards();
            }
        }

        submit(hazards, inClientType, inExtensionData, inIsValidationOnly);
    }

    public void submit(Hazards inHazards, GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData) throws BizViolation {
        this.submit(inHazards, inClientType, inExtensionData, false);
    }

    public void submit(Hazards inHazards, GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData, boolean inValidationOnly) throws BizViolation {
        // Validation-only runs leave the appointment unsaved; the tasks still run and receive the
        // flag.
        if (!inValidationOnly) {
            saveAppointment();
        }
        executeTasks(inHazards, inClientType, inExtensionData, inValidationOnly);
    }

    @Override
    public final LogicalEntityEnum getLogicalEntityEnum() {
        return LogicalEntityEnum.GAPPT;
    }

    @Override
    public DomainQuery getDqChargeableEvents() {
        return AppointmentUtils.getDqChargeableEvents(this);
    }

    public TimeSlotBean getTimeSlotBean() {
        // Delegates to the slot, which must be set.
        return getTimeSlot().getTimeSlotBean();
    }

    public Date getConsecutiveSlotStartDate() {
        // The next slot starts one minute after this slot's end. Example: end 10:59 gives 11:00.
        return new Date(getSlotEndDate().getTime() + AppointmentUtils.MILLIS_PER_MIN);
    }

    public GateAppointment findOldestCanceledAppointment() {
        // Oldest canceled appointment in this slot, preferring this appointment's trucking
        // company.
        return (GateAppointment) getGapptTimeSlot().findOldestCanceledAppointment(getGapptTruckingCompany());
    }

    public void clearReferenceToUnit() {
        // Only the reference is dropped; the unit itself is not changed or deleted.
        setGapptUnit(null);
    }

    /**
     * Provides the implementation for the getter method of apptNbr
     *
     * @return Long
     */
    @Override
    public Long getApptNbr() {
        return getGapptNbr();
    }

    /**
     * Provide the implementation for the getter method of appointment state
     *
     * @return AppointmentStateEnum
     */
    @Override
    public AppointmentStateEnum getApptState() {
        return getGapptState();
    }

    /**
     * Provide the implementation for the getter method of  Appointment time slot
     *
     * @return AppointmentTimeSlot
     */
    @Override
    public AppointmentTimeSlot getTimeSlot() {
        return getGapptTimeSlot();
    }

    @Override
    public void setTruckingCompany(TruckingCompany inTruckingCompany) {
        super.setGapptTruckingCompany(inTruckingCompany);
    }

    /**
     * Provide the implementation for the getter method of  Appointment trucking company
     *
     * @return TruckingCompany
     */
    @Override
    public TruckingCompany getTruckingCompany() {
        return getGapptTruckingCompany();
    }

    @Override
    public void setTruckLicenseNbr(String inTruckLicenseNbr) {
        super.setGapptTruckLicenseNbr(inTruckLicenseNbr);
    }

    /**
     * Provide the implementation for the getter method of  Appointment Truck License number
     *
     * @return String
     */
    @Override
    public String getTruckLicenseNbr() {
        return getGapptTruckLicenseNbr();
    }

    /**
     * Provide the implementation for the getter method of  Appointment gate
     *
     * @return Gate
     */
    @Override
    public Gate getGate() {
        return getGapptGate();
    }

    @Override
    public void setTruckDriver(TruckDriver inTruckDriver) {
        super.setGapptTruckDriver(inTruckDriver);
    }

    /**
     * Provide the implementation for the getter method of  Appointment Truck driver
     *
     * @return TruckDriver
     */
    @Override
    public TruckDriver getTruckDriver() {
        return getGapptTruckDriver();
    }

    @Override
    public void setTruckId(String inTruckId) {
        super.setGapptTruckId(inTruckId);
    }

    /**
     * Provide the implementation for the getter method of  on Appointment Driver card id
     *
     * @return String
     */
    @Override
    public String getDriverCardId() {
        return getGapptDriverCardId();
    }

    @Override
    public void setDriverCardId(String inDriverCardId) {
        setGapptDriverCardId(inDriverCardId);
    }

    /**
     * Provide the implementation for the getter method of  on Appointment Truck Id
     *
     * @return String
     */
    @Override
    public String getTruckId() {
        return getGapptTruckId();
    }

    /**
     * Provide the implementation for the getter method of  on Appointment Gkey
     *
     * @return Long
     */
    @Override
    public Long getApptGkey() {
        return getGapptGkey();
    }

    /**
     * Provide the implementation for the getter method of  Appointment Reference number
     *
     * @return String
     */
    @Override
    public String getApptRefNbr() {
        return getGapptReferenceNbr();
    }

    /**
     * Explicit override of base method to downcast the haulier to a TruckingCompany
     *
     * @see GateAppointmentHbr#getGapptTruckingCompany()
     */
    @Override
    public TruckingCompany getGapptTruckingCompany() {
        // The stored haulier is narrowed to a trucking company; a null value or a business unit in
        // another role gives null.
        ScopedBizUnit truckCo = super.getGapptTruckingCompany();
        return resolveTruckCoFromScopedBizUnit(truckCo);
    }

    public List getGuardians() {
        // Appointments have no guardian entities for flags.
        return Collections.emptyList();
    }

    public String getLovKeyNameForPathToGuardian(String inPathToGuardian) {
        return null;
    }

    public String getLovKeyNameForLogicalEntityType(LogicalEntityEnum inLogicalEntityType) {
        return null;
    }

    public Boolean skipEventRecording() {
        // Events for appointments are always recorded.
        return false;
    }

    public void postEventCreation(IEvent inEventCreated) {
    }

    public LogicalEntityEnum getLogicalEntityType() {
        return LogicalEntityEnum.GAPPT;
    }

    public String getLogEntityId() {
        // The appointment number as text; an unnumbered appointment gives "null".
        return String.valueOf(getGapptNbr());
    }

    public String getLogEntityParentId() {
        final TruckVisitAppointment tva = getGapptTruckVisitAppointment();
        // Events are grouped under the truck visit appointment's number when there is one,
        // otherwise under this appointment's own number.
        return tva == null ? String.valueOf(getGapptNbr()) : String.valueOf(tva.getTvapptNbr());
    }

    public void calculateFlags() {
    }

    public BizViolation verifyApplyFlagToEntityAllowed() {
        return null;
    }

    public Complex getLogEntityComplex() {
        // The gate is loaded by gkey and its facility supplies the complex; a gate must be set.
        final Gate gate = (Gate) HibernateApi.getInstance().load(Gate.class, getGapptGate().getGateGkey());
        return gate.getGateFacility().getFcyComplex();
    }

    /**
     * Checks if the appointment is in an active state
     *
     * @return
     */
    public boolean isInProcess() {
        // CREATED or LATE, the two states still waiting for the truck to arrive.
        return AppointmentStateEnum.CREATED.equals(getGapptState()) || AppointmentStateEnum.LATE.equals(getGapptState());
    }

    /**
     * Checks if the appointment is aborted
     *
     * @return
     */
    public boolean isAborted() {
        // The three end states reached without the truck arriving; preProcessUpdate releases
        // reused marks on entering them.
        return AppointmentStateEnum.CANCEL.equals(getGapptState())
                || AppointmentStateEnum.CLOSED.equals(getGapptState())
                || AppointmentStateEnum.EXPIRED.equals(getGapptState());
    }

    /**
     * Checks if the appointment state is used
     *
     * @return
     */
    @Override
    public boolean isUsed() {
        // USED and USEDLATE both count as used.
        return AppointmentStateEnum.USED.equals(getGapptState()) ||
                AppointmentStateEnum.USEDLATE.equals(getGapptState());
    }

    /**
     * Checks if the appointment state is expired
     *
     * @return
     */
    @Override
    public boolean isExpired() {
        return AppointmentStateEnum.EXPIRED.equals(getGapptState());
    }

    @Override
    public boolean isCanceled() {
        return AppointmentStateEnum.CANCEL.equals(getGapptState());
    }

    public boolean isReused() {
        // A null flag counts as not reused.
        return getGapptIsReused() != null && getGapptIsReused().booleanValue();
    }

    @Override
    public boolean isClosed() {
        return AppointmentStateEnum.CLOSED.equals(getGapptState());
    }

    /**
     * Indicates if the transaction type is a receival
     *
     * @return boolean
     */
    public boolean isReceival() {
        // Each transaction-type test maps the trucker-facing type to the internal sub type before
        // asking the utility.
        return TransactionTypeUtil.isReceival(TransactionTypeUtil.getTranSubTypeEnum(getGapptTranType()));
    }

    /**
     * Indicates if the appointment is a through
     *
     * @return boolean
     */
    public boolean isThrough() {
        return TransactionTypeUtil.isThrough(TransactionTypeUtil.getTranSubTypeEnum(getGapptTranType()));
    }

    /**
     * Indicates if the appointment is a delivery
     *
     * @return
     */
    public boolean isDelivery() {
        return TransactionTypeUtil.isDelivery(TransactionTypeUtil.getTranSubTypeEnum(getGapptTranType()));
    }

    /**
     * Provides the implementation of isCtrDelivery
     *
     * @return
     */
    public boolean isCtrDelivery() {
        return TransactionTypeUtil.isCtrDelivery(TransactionTypeUtil.getTranSubTypeEnum(getGapptTranType()));
    }

    /**
     * Checks if the appointment is a container appointment
     *
     * @return
     */
    public boolean isContainer() {
        return TransactionTypeUtil.isContainer(TransactionTypeUtil.getTranSubTypeEnum(getGapptTranType()));
    }

    /**
     * Checks if the equipment type is 40ft container
     *
     * @return
     */
    public boolean is40ft() {
        // False when no container equipment type is set.
        return getGapptCtrEquipType() != null && EquipBasicLengthEnum.BASIC40.equals(getGapptCtrEquipType().getEqtypBasicLength());
    }

    /**
     * Checks if the equipment type is 20ft container
     *
     * @return
     */
    public boolean is20ft() {
        return getGapptCtrEquipType() != null && EquipBasicLengthEnum.BASIC20.equals(getGapptCtrEquipType().getEqtypBasicLength());

    }

    /**
     * Checks if the appointment is for a hazardous container
     *
     * @return
     */
    public boolean isHazardous() {
        // With a unit linked, only the unit's goods decide, and missing goods or a null flag mean
        // not hazardous; the order is not consulted in that case.
        Unit unit = getGapptUnit();
        if (unit != null) {
            GoodsBase gds = (GoodsBase) unit.getUnitGoods();
            return gds == null || gds.getGdsIsHazardous() == null ? false : gds.getGdsIsHazardous();
        } else {
            boolean isHazardous = false;
            // Without a unit, the order's booking is asked first; only when it does not report
            // hazards is the order item consulted.
            EqBaseOrder ebo = getGapptOrder();
            if (ebo != null) {
                EquipmentOrder eqo = EquipmentOrder.resolveEqoFromEqbo(ebo);
                AbstractBooking bkg = AbstractBooking.resolveAbstractBookingFromEqo(eqo);
                if (bkg != null) {
                    isHazardous = bkg.isHazardous();
                }
            }

            if (isHazardous) {
                return true;
            }

            EqBaseOrderItem eboi = getGapptOrderItem();
            if (eboi != null) {
                EquipmentOrderItem eqoi = EquipmentOrderItem.resolveEqoiFromEqboi(eboi);
                if (eqoi != null) {
                    return eqoi.isHazardous();
                }
            }
        }
        return false;
    }

    /**
     * Checks if the appointment is for an out of gauge container
     *
     * @return
     */
    public boolean isOog() {
        // The equipment type's out-of-gauge flag decides first; if that is not set, a linked unit
        // decides alone, and only without a unit is the order item checked.
        EquipType eqtyp = getGapptCtrEquipType();
        boolean isOog = false;

        if (eqtyp != null) {
            isOog = eqtyp.isOogOk();
        }

        if (isOog) {
            return true;
        }

        final Unit unit = getGapptUnit();
        if (unit != null) {
            return unit.getUnitIsOog() == null ? false : unit.getUnitIsOog();
        }

        EqBaseOrderItem eboi = getGapptOrderItem();
        if (eboi != null) {
            EquipmentOrderItem eqoi = EquipmentOrderItem.resolveEqoiFromEqboi(eboi);
            if (eqoi != null) {
                return eqoi.getEqoiIsOog() == null ? false : eqoi.getEqoiIsOog();
            }

        }
        return false;
    }

    /**
     * Checks if the appointment is for a reefer container
     *
     * @return
     */
    public boolean isReefer() {
        // A temperature-controlled equipment type decides first; then a linked unit's power
        // requirement; otherwise an order item with any required temperature set counts as reefer.
        EquipType eqtyp = getGapptCtrEquipType();
        boolean isReefer = false;

        if (eqtyp != null) {
            isReefer = eqtyp.isTemperatureControlled();
        }

        if (isReefer) {
            return true;
        }

        final Unit unit = getGapptUnit();
        if (unit != null) {
            return unit.getUnitRequiresPower() == null ? false : unit.getUnitRequiresPower();
        }

        EqBaseOrderItem eboi = getGapptOrderItem();
        if (eboi != null) {
            EquipmentOrderItem eqoi = EquipmentOrderItem.resolveEqoiFromEqboi(eboi);
            return eqoi != null && eqoi.getEqoiTempRequired() != null;
        }

        return false;
    }

    /**
     * Indicates if the appointment has been made for a physical equipment.
     * For example, in case of a pick-up by an owner of a container or a chassis, these may not have an ID at the time
     * of appointment. So equipment for them would not be required for appointment creation and this method would return false.
     * In case of an appointment where an equipment ID is provided, this method would return true.
     *
     * @return True if an equipment ID is provided for the appointment during creation, False otherwise.
     */
    public boolean hasEquipmentId() {
        // Bare chassis appointments look at the chassis id, all others at the container id; an
        // empty string counts as missing.
        return isBareChassis() ? StringUtils.hasLength(getGapptChassisId()) : StringUtils.hasLength(getGapptCtrId());
    }

    /**
     * Indicates if the truck transaction is a bare chassis appointment
     *
     * @return boolean
     */
    public boolean isBareChassis() {
        // The DOC and PUC transaction types are the bare chassis ones.
        return TruckerFriendlyTranSubTypeEnum.DOC.equals(getGapptTranType()) || TruckerFriendlyTranSubTypeEnum.PUC.equals(getGapptTranType());
    }

    /**
     * Checks if it is a peak hour appointment
     *
     * @return
     */
    public boolean isPeakHr() {
        // A null flag counts as not peak.
        return getGapptIsPeakHour() != null ? getGapptIsPeakHour().booleanValue() : false;
    }

    /**
     * Throws when there is no truck visit appointment; otherwise both slot starts are compared as
     * calendar days in the user's time zone. Example: 23:30 and 00:30 next day are an hour apart
     * but give false.
     */
    public boolean isOnSameDayAsTva() {
        final TruckVisitAppointment tva = getGapptTruckVisitAppointment();
        if (tva == null) {
            throw BizFailure.create("Not associated to a truck visit appointment");
        }
        Date startDate = tva.getSlotStartDate();
        TimeZone userTimeZone = ContextHelper.getThreadUserTimezone();
        Calendar c1 = new GregorianCalendar(userTimeZone);
        c1.setTime(startDate);
        Calendar c2 = new GregorianCalendar(userTimeZone);
        c2.setTime(getSlotStartDate());

        return DateUtils.isSameDay(c1, c2);

    }

    public boolean isSameRule(GateAppointmentQuotaRule inQuotaRule) {
        // Compares this appointment's quota rule to the given one; it needs a rule to be
        // resolvable here.
        return this.getQuotaRule().equals(inQuotaRule);
    }

    /**
     * True when this slot's start lies within the truck visit appointment's start plus or minus
     * the rule's tolerance minutes, both ends included. Example: visit at 10:00 with 30 minutes
     * accepts 09:30 to 10:30; a null tolerance accepts only exactly 10:00.
     */
    public boolean isStartTimeWithinTvaToleranceLimit() {
        final TruckVisitAppointment tva = getGapptTruckVisitAppointment();
        if (tva == null) {
            throw BizFailure.create("Not associated to a truck visit appointment");
        }
        final TruckVisitAppointmentQuotaRule tvaQuotaRule = tva.getQuotaRule();
        Long toleranceMins = tvaQuotaRule.getTvaruleToleranceMin() == null ? 0L : tvaQuotaRule.getTvaruleToleranceMin();

        Date startDate = getGapptTruckVisitAppointment().getSlotStartDate();
        Calendar tvStartCal = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
        // Lenient parsing is off and the DST-safe helper is used so both instants are taken the
        // same way around clock changes.
        tvStartCal.setLenient(false);
        tvStartCal.setTime(startDate);
        Date tvStartDate = DateUtil.getDSTSafeCalendarTime(tvStartCal);

        Date from = DateUtils.addMinutes(tvStartDate, -toleranceMins.intValue());
        Date to = DateUtils.addMinutes(tvStartDate, toleranceMins.intValue());
        Calendar gappStartCal = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
        gappStartCal.setTime(getSlotStartDate());
        gappStartCal.setLenient(false);

        Date gappStart = DateUtil.getDSTSafeCalendarTime(gappStartCal);
        if (gappStart.equals(from) || gappStart.equals(to)) {
            return true;
        }
        return gappStart.after(from) && gappStart.before(to);
    }

    public boolean disassociateTva() throws BizViolation {

        // Returns false without changes when there is no truck visit appointment or its set is
        // null or empty.
        TruckVisitAppointment tva = getGapptTruckVisitAppointment();
        if (tva == null) {
            return false;
        }

        Set<GateAppointment> gateApptSet = tva.getTvapptGateApptSet();
        if (gateApptSet == null || gateApptSet.isEmpty()) {
            return false;
        }

        // The link is removed on both sides: from the visit's set and from this appointment.
        gateApptSet.remove(this);
        setGapptTruckVisitAppointment(null);

        // A slot saved on association is restored, and passing false also clears the saved
        // original.
        if (getGapptOriginalTimeSlot() != null) {
            updateTimeSlot(getGapptOriginalTimeSlot(), false);
        }
        return true;
    }

    /**
     * Moves the appointment to another slot and keeps the requested date equal to the new slot's
     * date, flushing at the end; the same slot is a no-op.
     */
    void updateTimeSlot(AppointmentTimeSlot inNewTimeSlot, boolean inSaveOriginalSlot) throws BizViolation {
        AppointmentTimeSlot previousSlot = getGapptTimeSlot();

        if (previousSlot.equals(inNewTimeSlot)) {
            return;
        }

        // The original slot is saved only the first time, so a chain of moves still remembers the
        // very first slot; without saving, any remembered slot is cleared.
        if (inSaveOriginalSlot) {
            if (getGapptOriginalTimeSlot() == null) {
                setGapptOriginalTimeSlot(previousSlot);
            }
        } else {
            setGapptOriginalTimeSlot(null);
        }

        setGapptTimeSlot(inNewTimeSlot);
        setGapptRequestedDate(inNewTimeSlot.getAtslotDate());

        HibernateApi.getInstance().flush();
    }

    void markLateIfAfterEndDate() {
        // CREATED appointments whose slot is late become LATE and get the late event; other states
        // are untouched.
        if (AppointmentStateEnum.CREATED.equals(getApptState()) &&
                this.getTimeSlot().isLate()) {

            setGapptState(AppointmentStateEnum.LATE);
            recordEvent(EventEnum.APPT_LATE, null, null, null);
        }
    }

    void markCanceledNotReusedIfAfterLateTolerance() {
        // Applies only to canceled appointments in a late slot that are not reused; the flag is
        // set to an explicit false and the not-reused event is recorded.
        if (AppointmentStateEnum.CANCEL.equals(getApptState()) &&
                this.getTimeSlot().isLate() && !this.isReused()) {
            setGapptIsReused(Boolean.FALSE);

            recordEvent(EventEnum.APPT_CANCELED_NOT_REUSED, null, null, null);
        }
    }

    void expire() {
        AppointmentPriorityGroup apg = findPriorityGroup();
        // CREATED or LATE appointments past the slot's too-late limit, judged with the priority
        // group, become EXPIRED.
        if ((AppointmentStateEnum.CREATED.equals(getApptState()) || AppointmentStateEnum.LATE.equals(getApptState())) &&
                this.getTimeSlot().isTooLate(apg)) {
            setGapptState(AppointmentStateEnum.EXPIRED);

            // The state change is flushed before the expire event is recorded.
            HibernateApi.getInstance().flush();

            recordEvent(EventEnum.APPT_EXPIRE, null, null, null);
        }
    }

    void executeDispatchTasks(TruckVisitDetails inTvdtls, GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData) throws BizViolation {
        // A temporary transaction built from the appointment is added to the truck visit's
        // transactions only for the dispatch workflow call, then removed again.
        TruckTransaction tran = AppointmentUtils.createTruckTransaction(this, getGapptTranType().getInternalTranSubTypeEnum());
        Set transactions = inTvdtls.getTvdtlsTruckTrans() != null ? inTvdtls.getTvdtlsTruckTrans() : new HashSet();
        transactions.add(tran);

        WFTransactionManager wfMgr = WFTransactionManager.getAppointmentWFManager(getGapptGate(), getGapptTranType(), inClientType, inExtensionData);
        wfMgr.submitAppointment(this, inTvdtls, tran, getGapptGate(), AppointmentActionEnum.DISPATCH);

        transactions.remove(tran);
    }

    private void executeTasks(Hazards inHazards, GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData, Boolean inIsValidationOnly) throws BizViolation {

        // Builds a truck visit and a transaction from the appointment so the gate workflow can run
        // its appointment tasks against them.
        TruckVisitDetails tv = AppointmentUtils.createTruckVisit(this);
        Set transactions = tv.getTvdtlsTruckTrans() != null ? tv.getTvdtlsTruckTrans() : new HashSet();
        TruckTransaction tran = null;
        try {
            tran = AppointmentUtils.createTruckTransaction(this, getGapptTranType().getInternalTranSubTypeEnum());
            // Hazards are attached only when the hazard flag is null or true; a false flag leaves
            // the transaction without them.
            if (getGapptIsHaz() == null || Boolean.TRUE.equals(getGapptIsHaz())) {
                tran.setTranHaz(inHazards);
                tran.setTranIsHazard(getGapptIsHaz());
            }
            // Values held on this instance fill gaps: pin always when set, order and bill numbers
            // only when the transaction lacks them, the unit id always (even null), and VGM weight
            // only when absent.
            if (_pinNbr != null) {
                tran.setTranPinNbr(_pinNbr);
            }
            if (tran.getTranEqoNbr() == null) {
                tran.setTranEqoNbr(_gapptOrderNbr);
            }
            if (tran.getTranBlNbr() == null) {
                tran.setTranBlNbr(_gapptBlNbr);
            }
            tran.setTranUnitId(_gapptUnitId);
            if (tran.getTranCtrVGMWeight() == null) {
                tran.setTranCtrVGMWeight(getGapptCtrVGMWeight());
            }
            transactions.add(tran);
            WFTransactionManager wfMgr = WFTransactionManager.getAppointmentWFManager(getGapptGate(), getGapptTranType(), inClientType, inExtensionData);
            // The workflow runs with the EDIT action and the validation-only flag.
            wfMgr.submitAppointment(this, tv, tran, getGapptGate(), AppointmentActionEnum.EDIT, inIsValidationOnly);
        } finally {
            // Runs even when the workflow throws: the cloned hazards are deleted and the temporary
            // transaction is taken back out of the truck visit.
            if (inHazards != null) {
                HibernateApi.getInstance().delete(inHazards);
            }
            transactions.remove(tran);
        }
    }

    public void saveAppointment() {
        // Only an unsaved appointment is persisted; later calls on a saved one do nothing and
        // record no event.
        if (this.getGapptGkey() == null) {
            // try acquiring lock only for create scenario when Gate Appt Task from API is included in configuration
            if (rejectDuplicateTaskIncluded()) {
                // The lock is taken before saving so that concurrent creations for the same gate,
                // hour and type are serialised while the duplicate check runs.
                tryAcquiringLock();
            }
            HibernateApi.getInstance().save(this);
            recordEvent(EventEnum.APPT_CREATE, null, null, null);
        }
    }

    private boolean rejectDuplicateTaskIncluded() {
        // No gate or no transaction type means the duplicate-rejection task cannot be configured
        // for it.
        if (getGapptGate() == null) {
            return false;
        }

        if (getGapptTranType() == null || getTranSubTypeEnum() == null) {
            return false;
        }

        // Looks up the task by the internal sub type key and the name with its first letter
        // upper-cased, "RejectDuplicateTranAppointment", then asks whether it is included for this
        // gate, sub type and the EDIT action.
        CachedGateTask rejectDuplicateApptTask = GateTasksMasterConfiguration.getTaskById(getTranSubTypeEnum().getKey(),
                StringUtils.capitalize("rejectDuplicateTranAppointment"),
                1,
                true);

        if (rejectDuplicateApptTask == null) {
            return false;
        }

        AppointmentActionEnum appointmentActionEnum = AppointmentActionEnum.EDIT;
        return WFTransactionManager.apptTaskIncluded(rejectDuplicateApptTask,
                getGapptGate(),
                getTranSubTypeEnum(),
                appointmentActionEnum);
    }

    private void tryAcquiringLock() {
        // Nothing is locked without a slot, gate or transaction type.
        AppointmentTimeSlot appointmentTimeSlot = getTimeSlot();
        if (appointmentTimeSlot == null) {
            return;
        }

        if (getGapptGate() == null) {
            return;
        }

        if (getGapptTranType() == null) {
            return;
        }

        // The lock key joins gate primary key, the hour of the slot date in the JVM default time
        // zone, and the type name. Example: gate key 5, hour 14, type name X gives "5_14_X".
        Calendar instance = Calendar.getInstance();
        instance.setTime(appointmentTimeSlot.getAtslotDate());
        int hours = instance.get(Calendar.HOUR_OF_DAY);
        String lockQualifier = getGapptGate().getPrimaryKey() + "_" + hours + "_" + getGapptTranType().getName();

        LOGGER.debug("Trying to acquire Lock to check duplicate gate appointment for  [" + lockQualifier + "]");
        int lockAttempt = 0;
        boolean lockAcquired = false;

        // At most two attempts (0 and 1); each failure is logged and counted rather than rethrown.
        while (lockAttempt <= 1 && !lockAcquired) {
            try {
                Serializable threadFacilityKey = ContextHelper.getThreadFacilityKey();
                // fall back to the facility of the EDI posting context
                if (threadFacilityKey == null) {
                    final EdiPostingContext threadEdiPostingContext = ContextHelper.getThreadEdiPostingContext();
                    if (threadEdiPostingContext != null && threadEdiPostingContext.getFacility() != null) {
                        threadFacilityKey = threadEdiPostingContext.getFacility().getFcyGkey();
                    }

                }
                if (threadFacilityKey != null) {
                    ArgoLockProvider.setLock(LockTypeEnum.GATE_APPT, lockQualifier, (Long) threadFacilityKey);
                } else {
                    ArgoLockProvider.setLock(LockTypeEnum.GATE_APPT, lockQualifier);
                }
                lockAcquired = true;
            } catch (Exception e) {
                LOGGER.error("Error while trying to acquire lock to check duplicate gate appointment : " + lockQualifier, e);
                lockAttempt++;
            }
        }

        LOGGER.debug("Acquired Lock to check duplicate gate appointment for [" + lockQualifier + "]");
    }


    /**
     * Downcasts only business units in the haulier role; anything else, including null, gives
     * null.
     */
    private static TruckingCompany resolveTruckCoFromScopedBizUnit(ScopedBizUnit inScopedBizUnit) {
        TruckingCompany truckCo = null;
        if (inScopedBizUnit != null && BizRoleEnum.HAULIER.equals(inScopedBizUnit.getBzuRole())) {
            truckCo = (TruckingCompany) HibernateApi.getInstance().downcast(inScopedBizUnit, TruckingCompany.class);
        }
        return truckCo;
    }

    /**
     * True when the facility has a preadvised visit for the container or the complex has any
     * advised unit using it.
     */
    private static boolean isPreadvisedUnitFound(Container inCtr) {
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        UnitFacilityVisit ufv = unitFinder.findPreadvisedUnit(ContextHelper.getThreadFacility(), inCtr);
        Collection<Unit> unitCol = unitFinder.findAdvisedUnitsUsingEq(ContextHelper.getThreadComplex(), inCtr);
        return (ufv != null || !unitCol.isEmpty());
    }

    /**
     * A number already set, such as one passed at creation, is kept; otherwise the next id is
     * drawn from the provider.
     */
    private String generateAppointmentNbr() {
        if (getGapptNbr() == null) {
            AppointmentIdProvider idProvider = new AppointmentIdProvider();
            Long id = idProvider.getNextAppointmentId();
            setGapptNbr(id);
        }

        return String.valueOf(getGapptNbr());
    }

    private void cancelOtherAppointmentsForSameEq() throws BizViolation {

        // Only appointments with an equipment id can share equipment with others.
        if (hasEquipmentId()) {
            // Other CREATED appointments of the same type at the same gate for the same chassis or
            // container id are the ones cancelled.
            DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
                    .addDqPredicate(PredicateFactory.eq(GAPPT_TRAN_TYPE, getGapptTranType()))
                    .addDqPredicate(PredicateFactory.eq(GAPPT_STATE, AppointmentStateEnum.CREATED))
                    .addDqPredicate(PredicateFactory.eq(GAPPT_GATE, getGapptGate().getGateGkey()));

            String eqId = null;
            if (isBareChassis()) {
                eqId = getGapptChassisId();
                dq.addDqPredicate(PredicateFactory.eq(GAPPT_CHASSIS_ID, eqId));
            } else {
                eqId = getGapptCtrId();
                dq.addDqPredicate(PredicateFactory.eq(GAPPT_CTR_ID, eqId));
            }

            // The cancel note is translated in the user's locale and names this appointment's
            // number and the equipment id.
            IMessageTranslatorProvider translatorProvider = (IMessageTranslatorProvider) PortalApplicationContext.getBean("messageTranslatorProvider");
            MessageTranslator mt = translatorProvider.getMessageTranslator(ContextHelper.getThreadUserContext().getUserLocale());
            String cancelNotes = MessageTranslatorUtils.getMessage(mt, APPT_FOR_SAME_EQUIPMENT_USED, String.valueOf(this.getApptNbr()), eqId);
            for (GateAppointment appt : (List<GateAppointment>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
                // This appointment is skipped by gkey; each other one is detached from its truck
                // visit appointment first, because cancelAppointment refuses attached ones.
                if (!appt.getGapptGkey().equals(getGapptGkey())) {
                    TruckVisitAppointment tva = appt.getGapptTruckVisitAppointment();
                    if (tva != null) {
                        appt.disassociateTva();
                    }
                    appt.cancelAppointment(cancelNotes);
                }
            }
        }
    }


    private void validateUniqueness() throws BizViolation {
        // Any stored appointment holding this number raises a duplicate natural key violation on
        // the number field.
        DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
                .addDqPredicate(PredicateFactory.eq(GAPPT_NBR, getGapptNbr()));
        if (Roastery.getHibernateApi().existsByDomainQuery(dq)) {
            throw BizViolation.createFieldViolation(FrameworkPropertyKeys.CRUD__DUPLICATE_NATURAL_KEY, null, GAPPT_NBR, new Object[]{getGapptNbr()});
        }
    }

    private void cleanUpUnit() throws BizViolation {
        ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
        Unit unit = getGapptUnit();
        //If an actual unit was advised as part of this appointment, delete it to have clean state
        if (isReceival() && unit != null) {

            UnitManager um = (UnitManager) Roastery.getBean("unitManager");
            // The unit is purged only when the retain-on-cancel setting is off and the unit was
            // created together with this appointment.
            boolean isApptUnitPurge = !RoadConfig.RETAIN_UNIT_ON_CANCEL_APPOINTMENT.isOn(ContextHelper.getThreadUserContext());
            if (isApptUnitPurge && wasUnitCreatedInAppointment()) {
                LOGGER.warn("cancelAppointment: purging unit that was created during appointment: ");

                //Cannot cancel a departed unit
                if (UnitVisitStateEnum.DEPARTED.equals(unit.getUnitVisitState())) {
                    throw BizViolation.create(InventoryPropertyKeys.UNITS__WRONG_UNIT_STATE, null, unit.getUnitId() + "[" + unit.getUnitVisitState() + "]", "cancelTransaction");
                }

                //Precaution against deleting Unit that already been processed for loading and/or ediCreated.
                if (!(srvcMgr.hasEventTypeBeenRecorded(EventEnum.UNIT_LOADLIST_EDI_CREATED, unit) || srvcMgr.hasEventTypeBeenRecorded(EventEnum.UNIT_LOADLIST_EDI_UPDATED, unit)) &&
                        (unit.getUnitActiveUfvNowActive() == null || !unit.getUnitActiveUfvNowActive().isTransitStateBeyond(UfvTransitStateEnum.S20_INBOUND))) {
                    um.purgeUnit(unit);
                }
            }
            setGapptUnit(null);
        }
    }

    private Long getAppRefNbrAlreadyUsed() {

        // Finds CREATED appointments with the same external reference, leaving out this one when
        // it already has a primary key.
        DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
                .addDqField(GAPPT_NBR)
                .addDqPredicate(PredicateFactory.eq(GAPPT_STATE, AppointmentStateEnum.CREATED))
                .addDqPredicate(PredicateFactory.eq(GAPPT_REFERENCE_NBR, getGapptReferenceNbr()));

        Object pkValue = getPrimaryKey();
        if (pkValue != null) {
            dq.addDqPredicate(PredicateFactory.not(PredicateFactory.pkEq(pkValue)));
        }

        QueryResult queryResult = HibernateApi.getInstance().findValuesByDomainQuery(dq);
        // Exactly one other holder yields its number; zero or several yield null.
        if (queryResult.getCurrentResultCount() == 1) {
            return (Long) queryResult.getValue(0, GAPPT_NBR);

        }
        return null;
    }


    public void setPinNumber(String inPinNbr) {
        // A null pin is ignored so an earlier pin is kept; executeTasks copies the pin onto the
        // transaction.
        if (inPinNbr != null) {
            _pinNbr = inPinNbr;
        }
    }

    public void setGapptOrderNbr(String inOrderNbr) {
        // The order number is held only while no order entity is linked; submit uses it to search
        // for the order and executeTasks as the transaction's fallback.
        if (getGapptOrder() == null && inOrderNbr != null) {
            _gapptOrderNbr = inOrderNbr;
        }
    }

    public void setGapptBlNbr(String inGapptBlNbr) {
        // The bill number is held only while no bill entity is linked and serves as the
        // transaction's fallback.
        if (getGapptBl() == null && inGapptBlNbr != null) {
            _gapptBlNbr = inGapptBlNbr;
        }
    }

    public void setGapptUnitId(String inGapptUnitId) {
        // Stored as given, null included; executeTasks always copies it onto the transaction.
        _gapptUnitId = inGapptUnitId;
    }

    /**
     * Reports a SEVERE duplicate message when CREATED appointments of the same type at the gate
     * already hold the equipment id, unless the only match is inAppt itself; two matches including
     * inAppt are still reported.
     */
    public static void checkDuplicate(String inEqId, TranSubTypeEnum inTranSubType, final Gate inGate, GateAppointment inAppt) {
        TruckerFriendlyTranSubTypeEnum truckerFriendlyTranType = TransactionTypeUtil.getTruckerFriendlyTranSubTypeEnum(inTranSubType);
        DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
                .addDqPredicate(PredicateFactory.eq(GAPPT_TRAN_TYPE, truckerFriendlyTranType))
                .addDqPredicate(PredicateFactory.eq(GAPPT_STATE, AppointmentStateEnum.CREATED))
                .addDqPredicate(PredicateFactory.eq(GAPPT_GATE, inGate.getGateGkey()));

        // The chassis id is matched only for a bare chassis inAppt; otherwise, including a null
        // inAppt, the container id is matched.
        if (inAppt != null && inAppt.isBareChassis()) {
            dq.addDqPredicate(PredicateFactory.eq(GAPPT_CHASSIS_ID, inEqId));
        } else {
            dq.addDqPredicate(PredicateFactory.eq(GAPPT_CTR_ID, inEqId));
        }

        // Instance security is bypassed so appointments of other parties count as duplicates too.
        dq.setBypassInstanceSecurity(true);
        List<GateAppointment> appointments = (List<GateAppointment>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
        if (!appointments.isEmpty()) {
            Boolean logError = true;
            if (appointments.size() == 1) {
                GateAppointment queryAppt = appointments.get(0);
                if (queryAppt != null && inAppt != null && queryAppt.getGapptGkey().equals(inAppt.getGapptGkey())) {
                    logError = false;
                }
            }
            if (logError) {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadApptsPropertyKeys.DUPLICATE_APPT, null, inEqId, inTranSubType.getKey(), inGate.getGateId());
            }
        }
    }

    /**
     * @param inTvaGkeys
     * @return
     */
    public static List<GateAppointment> findGateAppointmentsForTruckVisitAppointments(Serializable[] inTvaGkeys) {
        // Returns every appointment linked to any of the given truck visit appointment gkeys.
        DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
                .addDqPredicate(PredicateFactory.in(GAPPT_TRUCK_VISIT_APPOINTMENT, inTvaGkeys));
        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

    @Override
    public String getEqNbr() {
        // Container appointments report the container id, bare chassis ones the chassis id, and
        // any other type its own type key.
        if (isContainer()) {
            return getGapptCtrId();
        }
        if (isBareChassis()) {
            return getGapptChassisId();
        }
        return getGapptTranType().getKey();
    }

    @Override
    public Integer getPositionOnTruck() {
        return getGapptCtrTruckPosition();
    }

    @Override
    public void setPositionOnTruck(Integer inPos) {
        setGapptCtrTruckPosition(inPos);
    }

    @Override
    public EquipBasicLengthEnum getEqLength(EquipBasicLengthEnum inDefaultLength) {

        // Uses the equipment type on the appointment, or else the type of the container or chassis
        // found by id; the default length is returned when no type or length is known.
        EquipType eqType;
        if (isContainer()) {
            eqType = getGapptCtrEquipType();
            if (eqType == null) {
                Container ctr = Container.findContainer(getGapptCtrId());
                if (ctr != null) {
                    eqType = ctr.getEqEquipType();
                }
            }
        } else if (isBareChassis()) {
            eqType = getGapptChassisEquipType();
            if (eqType == null) {
                Chassis chs = Chassis.findChassis(getGapptChassisId());
                if (chs != null) {
                    eqType = chs.getEqEquipType();
                }
            }

        } else {
            eqType = null;
        }

        EquipBasicLengthEnum eqLength = eqType != null ? eqType.getEqtypBasicLength() : null;
        return eqLength != null ? eqLength : inDefaultLength;
    }

    public static Set<GateAppointment> exclude(GateAppointment inGappt, final Set<GateAppointment> inAppointments) {
        // Keeps the input order and drops entries whose gkey equals inGappt's; a null inGappt
        // keeps all of them. Every entry must have a gkey.
        final Set<GateAppointment> remainingAppointments = new LinkedHashSet<GateAppointment>();
        final Long excludeGkey = inGappt != null ? inGappt.getGapptGkey() : null;
        for (GateAppointment gappt : inAppointments) {
            if (!gappt.getGapptGkey().equals(excludeGkey)) {
                remainingAppointments.add(gappt);
            }
        }
        return remainingAppointments;
    }

    public void extactPrePayEvent(IEvent inEvent) {
        // Extracts the prepay event for this appointment and, when present, its truck visit
        // appointment.
        final Event event = Event.resolveIEvent(inEvent);
        AppointmentUtils.extractChargeableAppointmentEvent(this, event, ContextHelper.getThreadUserContext());
        TruckVisitAppointment tva = getGapptTruckVisitAppointment();
        if (tva != null) {
            AppointmentUtils.extractChargeableAppointmentEvent(tva, event, ContextHelper.getThreadUserContext());
        }
    }

    public void extactPrePayEvent(Long inEventGkey) {
        // Hydrates the event by gkey and extracts it for this appointment only, not for a truck
        // visit appointment.
        final Event event = Event.hydrate(inEventGkey);
        AppointmentUtils.extractChargeableAppointmentEvent(this, event, ContextHelper.getThreadUserContext());
    }

    public boolean onSave(Session inSession) throws CallbackException {
        // Returning false lets the save go ahead; Hibernate treats true as a veto.
        return false;
    }

    public boolean onUpdate(Session inSession) throws CallbackException {
        return false;
    }

    public boolean onDelete(Session inSession) throws CallbackException {
        // Event and flag history of the appointment are purged before the row is deleted; false
        // lets the delete proceed.
        final ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
        sm.purgeEventAndFlagHistory(this);
        return false;
    }

    public void onLoad(Session inSession, Serializable inSerializableId) {
    }

    public static void updateMergedUnitAppt(Serializable inMeaselyUnitGkey, Serializable inMergedUnitGkey) {
        // Points every appointment of the first unit to the merged unit, flushing only when at
        // least one was moved.
        Unit measelyUnit = Unit.hydrate(inMeaselyUnitGkey);
        Unit mergedUnit = Unit.hydrate(inMergedUnitGkey);
        AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
        List<GateAppointment> measelyUnitAppt = af.findAppointmentsByUnit(measelyUnit);
        if (!measelyUnitAppt.isEmpty()) {
            for (GateAppointment appointment : measelyUnitAppt) {
                appointment.setGapptUnit(mergedUnit);
            }
            HibernateApi.getInstance().flush();
        }

    }

    @Override
    public String getApptTrkcoId() {
        return _apptTrkcoId;
    }

    @Override
    public void setApptTrkcoId(String inApptTrkcoId) {
        _apptTrkcoId = inApptTrkcoId;
    }

    /**
     * Values held on this instance for submission: pin, order and bill numbers used when no entity
     * is linked, unit id, and trucking company id.
     */
    private String _pinNbr;
    private String _gapptOrderNbr;
    private String _gapptBlNbr;
    private String _gapptUnitId;
    private String _apptTrkcoId;
    private static final Logger LOGGER = Logger.getLogger(GateAppointment.class);

    private static final MetafieldIdList PREDICATE_FIELD_IDS = new MetafieldIdList();

    private static final MetafieldIdList UPDATE_FIELD_IDS = new MetafieldIdList();

    /**
     * States whose quantities, weights and volumes count toward the cargo sums; CANCEL and EXPIRED
     * are left out.
     */
    private static Object[] ALLOWED_STATUSES = new Object[]{AppointmentStateEnum.CREATED, AppointmentStateEnum.CLOSED, AppointmentStateEnum.LATE, AppointmentStateEnum.USED, AppointmentStateEnum.USEDLATE};

    static {
        // Sixteen fields usable as query predicates, including gate and two unit compound fields.
        PREDICATE_FIELD_IDS.add(GAPPT_NBR);
        PREDICATE_FIELD_IDS.add(GAPPT_REQUESTED_DATE);
        PREDICATE_FIELD_IDS.add(GAPPT_GATE);
        PREDICATE_FIELD_IDS.add(GAPPT_STATE);
        PREDICATE_FIELD_IDS.add(GAPPT_TRAN_TYPE);
        PREDICATE_FIELD_IDS.add(GAPPT_TRUCKING_COMPANY);
        PREDICATE_FIELD_IDS.add(GAPPT_TRUCK_ID);
        PREDICATE_FIELD_IDS.add(GAPPT_TRUCK_LICENSE_NBR);
        PREDICATE_FIELD_IDS.add(GAPPT_TRUCK_DRIVER);
        PREDICATE_FIELD_IDS.add(GAPPT_CTR_ID);
        PREDICATE_FIELD_IDS.add(GAPPT_CHASSIS_ID);
        PREDICATE_FIELD_IDS.add(GAPPT_CHS_IS_OWNERS);
        PREDICATE_FIELD_IDS.add(GAPPT_ORDER);
        PREDICATE_FIELD_IDS.add(GAPPT_LINE_OPERATOR);
        PREDICATE_FIELD_IDS.add(RoadCompoundField.GAPPT_UNIT_RTG_DECLARED_OB_CV);
        PREDICATE_FIELD_IDS.add(RoadCompoundField.GAPPT_UNIT_GOODS_BL_NBR);

        // The same fields as the predicate list except gate, fifteen in all.
        UPDATE_FIELD_IDS.add(GAPPT_NBR);
        UPDATE_FIELD_IDS.add(GAPPT_REQUESTED_DATE);
        UPDATE_FIELD_IDS.add(GAPPT_STATE);
        UPDATE_FIELD_IDS.add(GAPPT_TRAN_TYPE);
        UPDATE_FIELD_IDS.add(GAPPT_TRUCKING_COMPANY);
        UPDATE_FIELD_IDS.add(GAPPT_TRUCK_ID);
        UPDATE_FIELD_IDS.add(GAPPT_TRUCK_LICENSE_NBR);
        UPDATE_FIELD_IDS.add(GAPPT_TRUCK_DRIVER);
        UPDATE_FIELD_IDS.add(GAPPT_CTR_ID);
        UPDATE_FIELD_IDS.add(GAPPT_CHASSIS_ID);
        UPDATE_FIELD_IDS.add(GAPPT_CHS_IS_OWNERS);
        UPDATE_FIELD_IDS.add(GAPPT_ORDER);
        UPDATE_FIELD_IDS.add(GAPPT_LINE_OPERATOR);
        UPDATE_FIELD_IDS.add(RoadCompoundField.GAPPT_UNIT_RTG_DECLARED_OB_CV);
        UPDATE_FIELD_IDS.add(RoadCompoundField.GAPPT_UNIT_GOODS_BL_NBR);
    }

}
