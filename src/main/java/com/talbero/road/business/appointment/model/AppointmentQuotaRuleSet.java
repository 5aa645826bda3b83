/*
 * Persistent set of appointment quota rules for a facility, with lookups for the rules that apply
 * on a given day. A new set starts ACTIVE and takes the thread's facility during insert
 * processing. Changing the id runs a uniqueness check whose violation is chained onto the base
 * class's validation result. findQuotaRulesForDay looks first for date-type rules starting on the
 * requested day in the user's timezone. Only when there are none does it fall back to weekday-type
 * rules whose range covers the date and whose flag for that weekday is set. Static helpers find a
 * set by id within the thread's facility, create one, or refresh the description of an existing
 * one.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Facility;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateUtil;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.appointment.api.IAppointmentManager;
import com.talbero.road.business.atoms.QuotaRuleTypeEnum;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class AppointmentQuotaRuleSet extends AppointmentQuotaRuleSetHbr {

  private final static Logger LOGGER = Logger.getLogger (AppointmentQuotaRuleSet.class);

  public AppointmentQuotaRuleSet() {

    // New instances default to ACTIVE before any field is set or the entity is saved.
    setArulesetLifeCycleState(LifeCycleStateEnum.ACTIVE);
  }

  @Override
  public void preProcessInsert(FieldChanges inOutMoreChanges) {
    super.preProcessInsert(inOutMoreChanges);
    // assign the thread's facility to the new ruleset
    Facility facility = ContextHelper.getThreadFacility();
    // Records the facility both on this entity and in the outgoing change set, so the insert
    // carries it along with the caller's changes.
    setSelfAndFieldChange(RoadApptsField.ARULESET_FACILITY, facility, inOutMoreChanges);
  }

  // =================================================
  //      api methods
  // =================================================

  public Object getArulesetRulesTableKey() {
    // Both table keys return the same gkey, so the gate rules table and the truck-visit rules
    // table are keyed on the same ruleset identity.
    return getArulesetGkey();
  }

  public Object getArulesetTvRulesTableKey() {
    return getArulesetGkey();
  }

  /**
  * Checks if source id for this ruleset already exists - should be unique.
  */
  @Override
  public BizViolation validateChanges(FieldChanges inChanges) {
    BizViolation bv = super.validateChanges(inChanges);
    // The uniqueness query runs only when the id is among the changes, so other edits skip the
    // database lookup.
    if (inChanges.hasFieldChange(RoadApptsField.ARULESET_ID)) {
      try {
        validateUniqueness();
      } catch (BizViolation inBizViolation) {
        // Chains the uniqueness violation onto any violation from the base validation, so the
        // caller receives both.
        bv = inBizViolation.appendToChain(bv);
      }
    }
    return bv;
  }

  /**
  * Checks if source id for this ruleset already exists - should be unique.
  */
  private void validateUniqueness() throws BizViolation {
    DomainQuery dq = QueryUtils.createDomainQuery("AppointmentQuotaRuleSet")
        .addDqPredicate(PredicateFactory.eq(RoadApptsField.ARULESET_ID, getArulesetId()));
    // The query matches on the id alone.
    if (Roastery.getHibernateApi().existsByDomainQuery(dq)) {
      throw BizViolation.createFieldViolation(
          FrameworkPropertyKeys.CRUD__DUPLICATE_NATURAL_KEY, null, RoadApptsField.ARULESET_ID,
          new Object[]{getArulesetId()}
      );
    }
  }

  // ==========================================================
  // Find ruleset

  /**
  * Looks up ruleset associated with given gate gkey. Might be null.
  */
  public static AppointmentQuotaRuleSet findRulesetForGate(final Serializable inGateGkey) {
    IAppointmentManager appMgr = (IAppointmentManager) Roastery.getBean("appointmentManager");
    // Delegates the gate-to-ruleset mapping to the appointment manager bean; callers must handle a
    // null result.
    return appMgr.getAppointmentQuotaRuleSetByGate(inGateGkey);
  }

  // ==========================================================
  // Find the rules contained in this set

  /**
   * Finds possible gate appt quota rules for the given date. If an event rules is defined either the
   * dow ranged nor the dow only rules are used.
   * @param inRequestedDateTime
   * @return
   * @roadPkgApi
   */
  public List findGateApptQuotaRulesForDay(Date inRequestedDateTime) {
    return  findQuotaRulesForDay(inRequestedDateTime, "GateAppointmentQuotaRule");
  }

  public List findTvApptQuotaRulesForDay(Date inRequestedDateTime) {
    return  findQuotaRulesForDay(inRequestedDateTime, "TruckVisitAppointmentQuotaRule");
  }
  /**
   * Finds possible quota rules for the given date. If an event rules is defined either the
   * dow ranged nor the dow only rules are used.
   * @param inRequestedDateTime
   * @param inEntityName
   * @return
   */
  public List<AppointmentQuotaRule> findQuotaRulesForDay(Date inRequestedDateTime, String inEntityName) {
    List<AppointmentQuotaRule> rules;
    // Truncates the request to midnight in the thread user's timezone, e.g. Tuesday 14:30 becomes
    // Tuesday 00:00, so it can be compared for equality with stored rule start dates.
    Calendar cal = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
    cal.setTime(inRequestedDateTime);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    // Make DST safe version of this requested date.
    Date requestedDateDay = DateUtil.getDSTSafeCalendarTime(cal);

    // Query for date rules starting on the requested day.
    DomainQuery dq = QueryUtils.createDomainQuery(inEntityName)
        .addDqPredicate(PredicateFactory.eq(RoadApptsField.ARULE_QUOTA_RULE_SET, getArulesetGkey()))
        .addDqPredicate(PredicateFactory.eq(RoadApptsField.ARULE_EFFECT_START_DATE, requestedDateDay))
        .addDqPredicate(PredicateFactory.eq(RoadApptsField.ARULE_RULE_TYPE, QuotaRuleTypeEnum.DATE));

    // Date rules take precedence: if any date rule starts on this day, weekday rules are never
    // queried.
    rules = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    if (rules == null || rules.isEmpty()) {
      // A null end date means the rule is open-ended. The end date is compared with the full
      // requested time, not midnight: a rule ending at 00:00 on the requested day does not match a
      // 14:30 request that same day.
      final Disjunction endDateBiggerOrNull = (Disjunction) PredicateFactory.disjunction()
          .add(PredicateFactory.isNull(RoadApptsField.ARULE_EFFECT_END_DATE))
          .add(PredicateFactory.ge(RoadApptsField.ARULE_EFFECT_END_DATE, inRequestedDateTime));

      dq = QueryUtils.createDomainQuery(inEntityName)
          .addDqPredicate(PredicateFactory.eq(RoadApptsField.ARULE_QUOTA_RULE_SET, getArulesetGkey()))
          .addDqPredicate(PredicateFactory.le(RoadApptsField.ARULE_EFFECT_START_DATE, requestedDateDay))
          .addDqPredicate(PredicateFactory.eq(RoadApptsField.ARULE_RULE_TYPE, QuotaRuleTypeEnum.WEEKDAY))
          .addDqPredicate(endDateBiggerOrNull)
          .addDqPredicate(getWeekdayPredicate(inRequestedDateTime));

      rules = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }
    return rules;
  }

  protected static PredicateIntf getWeekdayPredicate(Date inRequestedDateTime) {
    Calendar cal = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
    cal.setTime(inRequestedDateTime);
    // Sunday-based weekday
    int weekdayInt = cal.get(Calendar.DAY_OF_WEEK);
    MetafieldId weekdayId = null;
    switch (weekdayInt) {
      case Calendar.SUNDAY:
        weekdayId = RoadApptsField.ARULE_INCLUDES_SUNDAY;
        break;
      case Calendar.MONDAY:
        weekdayId = RoadApptsField.ARULE_INCLUDES_MONDAY;
        break;
      case Calendar.TUESDAY:
        weekdayId = RoadApptsField.ARULE_INCLUDES_TUESDAY;
        break;
      case Calendar.WEDNESDAY:
        weekdayId = RoadApptsField.ARULE_INCLUDES_WEDNESDAY;
        break;
      case Calendar.THURSDAY:
        weekdayId = RoadApptsField.ARULE_INCLUDES_THURSDAY;
        break;
      case Calendar.FRIDAY:
        weekdayId = RoadApptsField.ARULE_INCLUDES_FRIDAY;
        break;
      case Calendar.SATURDAY:
        weekdayId = RoadApptsField.ARULE_INCLUDES_SATURDAY;
        break;
    }
    // Reached only if DAY_OF_WEEK falls outside the seven Calendar constants; the error is logged
    // and null is returned instead of a predicate.
    if (weekdayId == null) {
      LOGGER.error("Could not map weekday of date to 'includes xxx' weekday field. Weekday int is: " + weekdayInt);
      return null;
    }
    // Matches only rules whose include flag for this weekday is TRUE.
    return PredicateFactory.eq(weekdayId, Boolean.TRUE);
  }

  public static AppointmentQuotaRuleSet findOrCreateAppointmentQuotaRuleSet(String inRuleSetId, String inDescription) {
    // The lookup is scoped to the thread's facility. An existing set has its description
    // overwritten and is updated; otherwise a new set is created and saved.
    AppointmentQuotaRuleSet ruleSet = findAppointmentQuotaRuleSetById(inRuleSetId);
    if (ruleSet == null) {
      ruleSet = createAppointmentQuotaRuleSet(inRuleSetId, inDescription);
    } else {
      ruleSet.setArulesetDescription(inDescription);
      Roastery.getHibernateApi().update(ruleSet);
    }
    return ruleSet;
  }

  public static AppointmentQuotaRuleSet createAppointmentQuotaRuleSet(String inRuleSetId, String inDescription) {
    // The constructor sets the ACTIVE state; the facility is left unset here because
    // preProcessInsert is where this class assigns it.
    AppointmentQuotaRuleSet ruleSet = new AppointmentQuotaRuleSet();
    ruleSet.setArulesetId(inRuleSetId);
    ruleSet.setArulesetDescription(inDescription);
    Roastery.getHibernateApi().save(ruleSet);
    return ruleSet;
  }

  public static AppointmentQuotaRuleSet findAppointmentQuotaRuleSetById(String inRuleSetId) {
    DomainQuery dq = QueryUtils.createDomainQuery("AppointmentQuotaRuleSet")
        .addDqPredicate(PredicateFactory.eq(RoadApptsField.ARULESET_ID, inRuleSetId))
        .addDqPredicate(PredicateFactory.eq(RoadApptsField.ARULESET_FACILITY,
                                            ContextHelper.getThreadFacilityKey()));

    // A null result means no set with this id exists in the current facility;
    // findOrCreateAppointmentQuotaRuleSet relies on that to decide whether to create one.
    return (AppointmentQuotaRuleSet) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
  }

  // Validations
  public Boolean hasTruckVisitAppointmentQuotaRule() {
    final Set<AppointmentQuotaRule> rules = this.getArulesetQuotaRules();
    // A null rule collection is treated as having no rules.
    if (rules == null) {
      return false;
    }
    for (AppointmentQuotaRule rule : rules) {
      // Returns on the first truck-visit rule found; the other rules are not examined.
      if (rule.isTvRule()) {
        return true;
      }
    }
    return false;
  }

  // Used to hydrate from HBR Implementation class.
  public static AppointmentQuotaRuleSet hydrate(Serializable inPrimaryKey) {
    // Loads the entity by primary key through the shared HibernateApi instance.
    return (AppointmentQuotaRuleSet) HibernateApi.getInstance().load(AppointmentQuotaRuleSet.class, inPrimaryKey);
  }
}
