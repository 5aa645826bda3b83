package com.talbero.road.business.appointment.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckingCompany;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * AppointmentPriorityGroup holds information for early and late tolerance,
 * and window open and close times for creating an Appointment.
 *
 */
public class AppointmentPriorityGroup extends AppointmentPriorityGroupHbr {
    /**
     * Find the Appointment Priority Group for the given Gate and TruckingCompany.
     *
     * @param inGate       The Gate
     * @param inTruckCo    The TruckingCompany
     * @return AppointmentPriorityGroup that is associated with the Gate and TruckingCompany
     */
    @Nullable
    public static AppointmentPriorityGroup findPriorityGroup(@NotNull Gate inGate, @NotNull TruckingCompany inTruckCo) {
        AppointmentPriorityGroup apg = null;
        DomainQuery dq = QueryUtils.createDomainQuery("TruckCoGatePriorityGroup")
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.TGPGRP_GATE, inGate.getGateGkey()))
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.TGPGRP_TRUCKING_COMPANY, inTruckCo.getBzuGkey()));

        // A company with no link row for this gate yields null, and no group is looked up.
        TruckCoGatePriorityGroup tpg = (TruckCoGatePriorityGroup) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);

        if (tpg != null) {
            apg = tpg.getTgpgrpPriorityGroup();
        }

        return apg;
    }

    /**
     * Find the Appointment Priority Groups for the given Gate.
     *
     * @param inGate       The Gate
     * @return Set<AppointmentPriorityGroup> that is associated with the Gate, or null if there is none
     */
    @Nullable
    public static Set<AppointmentPriorityGroup> findPriorityGroupsByGate(@NotNull Gate inGate) {
        DomainQuery dq = QueryUtils.createDomainQuery("TruckCoGatePriorityGroup")
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.TGPGRP_GATE, inGate.getGateGkey()));
        List<TruckCoGatePriorityGroup> list = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        if(list != null && !list.isEmpty()) {
            // A group can be linked to several trucking companies at this gate. The Set keeps each
            // group once, using the gkey-based equals and hashCode.
            Set<AppointmentPriorityGroup> apgSet = new HashSet ();
            for (TruckCoGatePriorityGroup tcgpg : list) {
               apgSet.add(tcgpg.getTgpgrpPriorityGroup());
            }

            return apgSet;
        }

        // When the gate has no links, this returns null rather than an empty set, so callers must
        // check for null.
        return null;
    }
    
    /**
     * Check if the trucking company is assigned to the priority group.
     *
     * @param inGate     The Gate
     * @param inTruckCo  The TruckingCompany
     * @return True the Trucking Company is assigned to the PriorityGroup, else false.
     */
    public static boolean isTruckingCompanyOnPriorityGroup(@NotNull Gate inGate, @NotNull TruckingCompany inTruckCo) {
        DomainQuery dq = QueryUtils.createDomainQuery("TruckCoGatePriorityGroup")
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.TGPGRP_GATE, inGate.getGateGkey()))
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.TGPGRP_TRUCKING_COMPANY, inTruckCo.getBzuGkey()));

        return HibernateApi.getInstance().existsByDomainQuery(dq);
    }

    /**
     * Is the guarantee expired for an appointment slot starting at the given date?
     *
     * @return isGuaranteeExpired If the guarantee has expired
     */
    public boolean isGuaranteeExpired(Date inSlotStartDate){
          //Get the guarantee expiration is hrs
          Long guaranteeExpHr = getApgrpGuaranteeExpiration();
          // A null expiration counts as 0 hours, so the guarantee expires at the slot start
          // itself.
          guaranteeExpHr = guaranteeExpHr == null ? 0L : guaranteeExpHr;

          //Calculate the absolute guarantee expire time
          Calendar cal = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
          cal.setTime(inSlotStartDate);
          // Calendar is lenient, so a negative hour rolls back into the previous day. For example,
          // a 02:00 slot with an expiration of 5 sets the hour to -3, which gives 21:00 the day
          // before. The arithmetic runs in the thread user's time zone, and the long is truncated
          // to int.
          cal.set(Calendar.HOUR_OF_DAY,cal.get(Calendar.HOUR_OF_DAY) - guaranteeExpHr.intValue());
          long guaranteeExpirTimeInMillis = cal.getTimeInMillis();

          // The comparison is >=, so the guarantee already counts as expired at the exact
          // expiration instant.
          return ArgoUtils.timeNowMillis() >= guaranteeExpirTimeInMillis;
    }

    /**
     * Find or create an Appointment Priority Group
     *
     * @param inPgId      The String with Priority Group ID
     */
    public static AppointmentPriorityGroup findOrCreatePriorityGroup(String inPgId) {
        AppointmentPriorityGroup apg = findPriorityGroup(inPgId);
        if (apg == null) {
            // A group created here has zero tolerances and a zero close hour. Its guarantee,
            // guarantee expiration and window open hour stay null.
            apg = createPriorityGroup(inPgId, null, null, null);
        }
        return apg;
    }

    /**
     * Find the AppointmentPriorityGroup for the given PriorityGroupId String.
     *
     * @param inPgId      The String with Priority Group ID
     */
    @Nullable
    public static AppointmentPriorityGroup findPriorityGroup(String inPgId) {
        // Trimming here matches the trimming in createPriorityGroup, so " A1 " finds the group
        // stored as "A1".
        inPgId = (inPgId != null) ? inPgId.trim() : null;

        DomainQuery dq = QueryUtils.createDomainQuery("AppointmentPriorityGroup")
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.APGRP_ID, inPgId));
        return (AppointmentPriorityGroup) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }

    public static AppointmentPriorityGroup createPriorityGroup(String inPgId, Long inEarlyTolerance, Long inLateTolerance, Long inWindowClose) {
        inPgId = (inPgId != null) ? inPgId.trim() : null;

        AppointmentPriorityGroup apg = new AppointmentPriorityGroup();
        apg.setApgrpId(inPgId);

        // A null tolerance or close hour is stored as 0, never as null.
        inEarlyTolerance = (inEarlyTolerance == null) ? 0L : inEarlyTolerance;
        apg.setApgrpEarlyTolerance(inEarlyTolerance);

        inLateTolerance = (inLateTolerance == null) ? 0L : inLateTolerance;
        apg.setApgrpLateTolerance(inLateTolerance);

        inWindowClose = (inWindowClose == null) ? 0L : inWindowClose;
        apg.setApgrpApptWindowCloseHour(inWindowClose);

        // The new group is saved before it is returned, so a later find in the same session can
        // see it.
        HibernateApi.getInstance().save(apg);
        return apg;
    }

    public static AppointmentPriorityGroup hydrate(@NotNull Serializable inPgGkey) {
        return (AppointmentPriorityGroup) HibernateApi.getInstance().load(AppointmentPriorityGroup.class, inPgGkey);
    }


    /**
     * Overridden to ensure entity's natural key integrity.
     * Only allows valid field changes and includes valid cross-field edits.
     */
    @Override
    public BizViolation validateChanges(FieldChanges inChanges){
        BizViolation bv = super.validateChanges(inChanges);
        // The uniqueness check runs after the superclass validation.
        bv = validateUniqueness(bv);

        return bv;
    }

    /**
     * This method is to validate that no other entity exists
     * whose natural key fields are equivalent to this one.
     *
     * @param inBv; the ongoing list of BizViolations
     * @return the given list of BizViolations, potentially with a new one added
     */
    private BizViolation validateUniqueness(BizViolation inBv){

        //Is there another entity with this one's natural key field values?
        DomainQuery dq = QueryUtils.createDomainQuery("AppointmentPriorityGroup")
            .addDqPredicate(PredicateFactory.eq(RoadApptsField.APGRP_ID, getApgrpId()));

        //Exclude itself, of course.
        if(getPrimaryKey() != null) {
            // An unsaved entity has no primary key, so any stored row with the same id counts as a
            // duplicate.
            dq.addDqPredicate(PredicateFactoryBase.not(PredicateFactoryBase.pkEq(getPrimaryKey())));
        }

        //It is only potentially flagrant if the primary keys differ.  Search excluding itself
        if (Roastery.getHibernateApi().existsByDomainQuery(dq)){
            // When a duplicate exists, the value returned is this duplicate-key violation.
            inBv = BizViolation.createFieldViolation(FrameworkPropertyKeys.CRUD__DUPLICATE_NATURAL_KEY, null,
                RoadApptsField.APGRP_ID, getApgrpId());
        }
        return inBv;
    }

    /**
     * Returns total guarantee percentage of Gate for given appointment start Date
     * @param inGate; the Gate for the appts
     * @param inAppointmentStartDate; the appts start date
     * @return total guarantee percentage
     * @throws BizViolation if the total guarantee exceeds 100
     */
    public static long getGuaranteePct(Gate inGate, Date inAppointmentStartDate) throws BizViolation {
        // Only groups whose guarantee has not expired for this start date are added up. For
        // example, unexpired groups of 60 and 50 total 110, which throws, but if the 50 has
        // expired the result is 60. A gate with no groups gives 0.
        long totalGuarantee = 0L;
        Set<AppointmentPriorityGroup> apgSet = AppointmentPriorityGroup.findPriorityGroupsByGate(inGate);
        if (apgSet != null && !apgSet.isEmpty()) {
            for (AppointmentPriorityGroup apg : apgSet) {
                //If the guarantee is not expired
                if (!apg.isGuaranteeExpired(inAppointmentStartDate)) {
                    totalGuarantee += apg.getApgrpGuarantee() == null ? 0 : apg.getApgrpGuarantee();
                }
            }

            // The 100 limit applies to the sum after expired groups are skipped, and the error
            // names the gate id.
            if(totalGuarantee > 100 ){
                throw BizViolation.create(RoadApptsPropertyKeys.GUARANTEE_EXCEEDED, null, inGate.getGateId());
            }

            return totalGuarantee;
        }

        return totalGuarantee;
    }

    /**
     * Find the guarantee of the Appointment Priority Group for the given Gate and TruckingCompany.
     *
     * @param inGate       The Gate
     * @param inTruckCo    The TruckingCompany
     * @return the guarantee of the associated AppointmentPriorityGroup, or 0 if there is none
     */
    public static long findTruckingCompanyGurantee(Gate inGate, Date inAppointmentStartDate, TruckingCompany inTruckCo) throws BizViolation {

        // This returns the group's stored guarantee without checking expiry. It is 0 when there is
        // no group or the guarantee is null.
        long totalGuarantee = 0L;
        AppointmentPriorityGroup apg = AppointmentPriorityGroup.findPriorityGroup(inGate, inTruckCo);
        if (apg != null) {
                totalGuarantee = apg.getApgrpGuarantee() == null ? 0 : apg.getApgrpGuarantee();
        }

        return totalGuarantee;
    }
}
