/*
 * Builds persisted appointment fixtures for tests: quota rule sets and rules, time slots, gate and
 * truck visit appointments, bookings and the gate configuration stages and forms they run under.
 * Every entity is looked up or created from ids derived from _keyId, so repeated calls in one test
 * reuse the same rows. setUpConfig wires a gate, its configuration stage and a stage base type
 * with an editable form, and returns a Stage whose include and exclude calls attach or remove gate
 * business tasks and then force the gate configuration to reload. submitRM builds a receive
 * transaction on that stage and pushes it through the workflow manager to exercise an appointment
 * at the gate.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.ArgoFormsField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IEventType;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DisplayModeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.variform.DynaForm;
import com.talbero.argo.variform.DynaFormField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadField;
import com.talbero.road.business.appointment.api.IAppointmentManager;
import com.talbero.road.business.appointment.api.TimeSlotBean;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.interfacilitytransfer.GateConfigIFTStage;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateBizTask;
import com.talbero.road.business.model.GateBizTaskParam;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateStageBaseType;
import com.talbero.road.business.model.GateStageTranType;
import com.talbero.road.business.model.GateStageTruckVisitType;
import com.talbero.road.business.model.IGateTaskParameter;
import com.talbero.road.business.model.RoadConfigurableFormFieldProvider;
import com.talbero.road.business.model.TruckAction;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.preadvise.GateConfigPreadviseStage;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.workflow.WFTransactionManager;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateTask;
import com.talbero.road.portal.configuration.GateTasksMasterConfiguration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Provides useful features to support appointment test cases.
 * <p/>
 */
public class AppointmentTestData extends AbstractInventoryTestCase {

    public AppointmentTestData() {
        super("appt_test_data");
    }

    /**
     * Returns the open gate appointment slots for the requested date, merged across every gate
     * appointment quota rule of the rule set for that day. The two getTranRule calls run first
     * only for their side effect of creating the first-half and second-half rules, so
     * findQuotaRulesForDay has rules to return.
     */
    private TimeSlotBean[] slotBeans(TranSubTypeEnum inTranSubType) {
        getTranRule1();
        getTranRule2();

        List<AppointmentQuotaRule> rules = getRuleSet().findQuotaRulesForDay(_requestedDate, "GateAppointmentQuotaRule");

        // A TreeMap keeps the merged slots in ascending key order, so indexes given to slot(int,
        // TranSubTypeEnum) count from the earliest slot; when two rules yield a slot under the
        // same key, putAll keeps the one from the later rule.
        Map<Date, TimeSlotBean> combinedSlots = new TreeMap<>();
        for (AppointmentQuotaRule rule : rules) {
            combinedSlots.putAll(
                    AppointmentQuotaRule.filterAvailableSlotsForDate(
                            rule.getSlotsForDate(inTranSubType, getRequestedDate(), null)
                    )
            );
        }

        Collection<TimeSlotBean> timeSlotBeans = combinedSlots.values();
        return timeSlotBeans.toArray(new TimeSlotBean[timeSlotBeans.size()]);
    }

    /**
     * Same as the overload above but reads only the truck visit quota rule, with a null
     * transaction sub type, so it lists truck visit appointment slots.
     */
    private TimeSlotBean[] slotBeans() {
        Map<Date, TimeSlotBean> slotsByDate = AppointmentQuotaRule.filterAvailableSlotsForDate(getTvRule().getSlotsForDate(null, getRequestedDate(), null));
        Collection<TimeSlotBean> slots = slotsByDate.values();
        return slots.toArray(new TimeSlotBean[slots.size()]);
    }

    /**
     * inIndex is zero based: index 2 needs at least three available slots or the assertion fails
     * the test. The chosen bean is turned into a persisted AppointmentTimeSlot, reusing a matching
     * one if it exists.
     */
    public AppointmentTimeSlot slot(int inIndex, TranSubTypeEnum inTranSubType) {
        TimeSlotBean[] slots = slotBeans(inTranSubType);
        assertTrue(slots.length >= inIndex + 1);
        return AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(slots[inIndex]);
    }

    public AppointmentTimeSlot slot(int inIndex) {
        TimeSlotBean[] slots = slotBeans();
        // This is a Java assert rather than assertTrue, so the length check runs only when
        // assertions are enabled in the JVM; otherwise a short array surfaces as an
        // ArrayIndexOutOfBoundsException on the next line.
        assert (slots.length >= inIndex + 1);
        return AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(slots[inIndex]);
    }

    /**
     * Creates a truck visit appointment in the inIndex-th truck visit slot of the requested date
     * at the test gate, preparing the APPTTV stage and truck visit rule first.
     */
    public TruckVisitAppointment createTva(int inIndex) {
        setUpConfig(GateStageTypeEnum.APPTTV);

        //create the TVA rule
        getTvRule();
        //flush the rules
        HibernateApi.getInstance().flush();
        //select a slot
        AppointmentTimeSlot slot = slot(inIndex);
        // The flush above writes the new rule to the database so the slot lookup in slot(inIndex)
        // can see it. The trucking company is attached only when _trckCo has been set.
        TruckVisitAppointment tva = TruckVisitAppointment.findOrCreateTruckVisitAppointment(null, getGate(), getRequestedDate(), slot);
        TruckingCompany trckCo = getTruckingCompany();
        if (trckCo != null) {
            tva.setTvapptTruckingCompany(trckCo);
        }
        return tva;
    }

    /**
     * Sets up the APPT stage for the sub type, creates both gate appointment rules with raised
     * cargo limits, flushes them, and then finds or creates a gate appointment in the inIndex-th
     * slot; the sub type is mapped to its trucker-friendly form for the appointment.
     */
    GateAppointment createGappt(int inIndex, TranSubTypeEnum inTranSubType) {
        //inialize the test appt trans
        setUpConfig(GateStageTypeEnum.APPT, inTranSubType);

        //create the gate appointment rules
        createRules();
        //flush the rules
        HibernateApi.getInstance().flush();
        //select a slot
        AppointmentTimeSlot slot = slot(inIndex, inTranSubType);
        GateAppointment gappt = GateAppointment.findOrCreateGateAppointment(null, getGate(), getRequestedDate(), slot, TransactionTypeUtil.getTruckerFriendlyTranSubTypeEnum(inTranSubType));
        if (getTruckingCompany() != null) {
            gappt.setGapptTruckingCompany(getTruckingCompany());
        }
        return gappt;
    }
    /**
     * Same sequence as createGappt(int, TranSubTypeEnum), but builds the appointment through
     * createTransientGateAppointment instead of the find-or-create path.
     */
    GateAppointment createTransientGappt(int inIndex, TranSubTypeEnum inTranSubType) {
        //initialize the test appt trans
        setUpConfig(GateStageTypeEnum.APPT, inTranSubType);

        //create the gate appointment rules
        createRules();
        //flush the rules
        HibernateApi.getInstance().flush();
        //select a slot
        AppointmentTimeSlot slot = slot(inIndex, inTranSubType);
        GateAppointment gappt = GateAppointment.createTransientGateAppointment(null, getGate(), getRequestedDate(), slot, TransactionTypeUtil.getTruckerFriendlyTranSubTypeEnum(inTranSubType));
        if (getTruckingCompany() != null) {
            gappt.setGapptTruckingCompany(getTruckingCompany());
        }
        return gappt;
    }

    /**
     * Uses the caller's slot instead of picking one by index, always assigns inTrckCo (even null),
     * and submits the appointment as a clerk; a BizViolation from submit fails the test through
     * failOnException.
     */
    GateAppointment createGappt(AppointmentTimeSlot inSlot, TranSubTypeEnum inTranSubType, TruckingCompany inTrckCo) {
        //inialize the test appt trans
        setUpConfig(GateStageTypeEnum.APPT, inTranSubType);

        //create the gate appointment rules
        createRules();
        //flush the rules
        HibernateApi.getInstance().flush();

        GateAppointment gappt = GateAppointment.createTransientGateAppointment(null, getGate(), getRequestedDate(), inSlot, TransactionTypeUtil.getTruckerFriendlyTranSubTypeEnum(inTranSubType));
        gappt.setGapptTruckingCompany(inTrckCo);
        try {
            gappt.submit(GateClientTypeEnum.CLERK, null);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        return gappt;
    }

    /**
     * Returns the available slots of one named rule for the requested date after createRules has
     * made both gate appointment rules. The six delivery and receive cargo limits (quantity,
     * weight, volume) on the named rule are raised to 2000 first, so cargo quotas do not filter
     * its slots out.
     */
    public TimeSlotBean[] slots(String inRuleId, TranSubTypeEnum inTranSubType) {
        createRules();
        HibernateApi.getInstance().flush();

        AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(getRuleSet().getArulesetGkey(), inRuleId);
        rule.setAruleDlvCargoMaxQty(2000D);
        rule.setAruleDlvCargoMaxWeight(2000D);
        rule.setAruleDlvCargoMaxVolume(2000D);
        rule.setAruleRcvCargoMaxQty(2000D);
        rule.setAruleRcvCargoMaxWeight(2000D);
        rule.setAruleRcvCargoMaxVolume(2000D);

        Map<Date, TimeSlotBean> slotsByDate = AppointmentQuotaRule.filterAvailableSlotsForDate(rule.getSlotsForDate(inTranSubType, getRequestedDate(), null));
        Collection<TimeSlotBean> slots = slotsByDate.values();
        return slots.toArray(new TimeSlotBean[slots.size()]);
    }

    /**
     * Unlike the index-based overloads, this creates no rules and flushes nothing: it only
     * prepares the APPT stage and turns the given bean into a persisted slot, so the caller must
     * already have rules that produced inSlot.
     */
    GateAppointment createGappt(TimeSlotBean inSlot, TranSubTypeEnum inTranSubTypeEnum) {
        //inialize the test appt trans
        setUpConfig(GateStageTypeEnum.APPT, inTranSubTypeEnum);
        AppointmentTimeSlot slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(inSlot);
        TruckerFriendlyTranSubTypeEnum truckerFriendlyTranSubTypeEnum = TransactionTypeUtil.getTruckerFriendlyTranSubTypeEnum(inTranSubTypeEnum);
        return GateAppointment.findOrCreateGateAppointment(null, getGate(), getRequestedDate(), slot, truckerFriendlyTranSubTypeEnum);
    }

    /**
     * Delegates to createGappt(TimeSlotBean, TranSubTypeEnum) and then fills the container id,
     * equipment type "2200" and the test's first line operator.
     */
    GateAppointment createGappt(TimeSlotBean inSlot, String inCtrId, TranSubTypeEnum inTranSubTypeEnum) {
        //inialize the test appt trans
        GateAppointment gappt = createGappt(inSlot, inTranSubTypeEnum);
        gappt.setGapptCtrId(inCtrId);
        gappt.setGapptCtrEquipType(EquipType.findOrCreateEquipType("2200"));
        gappt.setGapptLineOperator(getTestLineOp1());
        return gappt;
    }

    /**
     * Returns the field changes that describe a gate appointment as a client form would send them,
     * built inside a transaction that is rolled back so the appointment itself is not kept. The
     * booking is created before the transaction and its gkey is held in a one-element array so the
     * anonymous callback can read it.
     */
    FieldChanges getGapptFcs(final TimeSlotBean inSlot, final String inCtrId, final TranSubTypeEnum inTranSubTypeEnum) {
        final Serializable[] bkgGkey = new Serializable[1];
        bkgGkey[0] = createBooking().getEqboGkey();
        final FieldChanges[] changes = new FieldChanges[1];
        new PersistenceTemplate(ContextHelper.getThreadUserContext()).invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                GateAppointment gappt = createGappt(inSlot, inCtrId, inTranSubTypeEnum);
                ValueObject vao = gappt.getValueObject();
                // The appointment's own gkey and number are removed, and the slot, gate, equipment
                // type and order fields are replaced by primary keys, so the changes can create a
                // new appointment rather than point at this one.
                changes[0] = new FieldChanges(vao);
                changes[0].removeFieldChange(RoadApptsField.GAPPT_GKEY);
                changes[0].removeFieldChange(RoadApptsField.GAPPT_NBR);
                changes[0].setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, gappt.getGapptTimeSlot().getPrimaryKey());
                changes[0].setFieldChange(RoadApptsField.GAPPT_GATE, gappt.getGapptGate().getPrimaryKey());
                changes[0].setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, gappt.getGapptCtrEquipType().getPrimaryKey());
                changes[0].setFieldChange(RoadApptsField.GAPPT_ORDER, bkgGkey[0]);
                // Roll back
                throw BizFailure.create("rollback");
            }
        });
        return changes[0];
    }

    /**
     * Index-based variant that also sets the container id, equipment type "2200" and line operator
     * "MAT"; note it uses LineOperator "MAT" where the TimeSlotBean variant uses getTestLineOp1().
     */
    public GateAppointment createGappt(int inIndex, String inCtrId, TranSubTypeEnum inTranSubType) {
        //inialize the test appt trans
        GateAppointment gappt = createGappt(inIndex, inTranSubType);
        gappt.setGapptCtrId(inCtrId);
        gappt.setGapptCtrEquipType(EquipType.findOrCreateEquipType("2200"));
        gappt.setGapptLineOperator(LineOperator.findOrCreateLineOperator("MAT"));
        return gappt;
    }

    public TruckVisitAppointment createTva() {
        return createTva(0);
    }

    public GateAppointment createGappt(TranSubTypeEnum inTranSubType) {
        return createGappt(0, inTranSubType);
    }

    GateAppointment createTransientGappt(TranSubTypeEnum inTranSubType) {
        return createTransientGappt(0, inTranSubType);
    }

    /**
     * Finds or creates the test gate by _gateId, used as both id and description, under the test
     * configuration, and rebinds the current rule set on every call so any rule set change is
     * picked up.
     */
    public Gate getGate() {
        Gate gate = Gate.findOrCreateGateById(_gateId, _gateId, getGateCfg());
        gate.updateGateApptRuleSet(getRuleSet());
        return gate;
    }

    /**
     * The date all slot lookups and appointments use; it defaults to the moment the object was
     * built.
     */
    public Date getRequestedDate() {
        return _requestedDate;
    }

    public void setRequestedDate(Date inDate) {
        _requestedDate = inDate;
    }

    /**
     * _ruleSetId serves as both id and description of the rule set, so every call returns the same
     * set.
     */
    public AppointmentQuotaRuleSet getRuleSet() {
        return AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(_ruleSetId, _ruleSetId);
    }

    private GateConfiguration getGateCfg() {
        return GateConfiguration.findOrCreateGateConfigById(_cfgId);
    }

    /**
     * The truck visit rule is found or created with the platform's default settings under the test
     * rule set.
     */
    public TruckVisitAppointmentQuotaRule getTvRule() {
        return AppointmentQuotaRule.findOrCreateDefaultTvapptRule(getRuleSet(), _tvRuleId);
    }

    private GateAppointmentQuotaRule getTranRule1() {
        return AppointmentQuotaRule.findOrCreateDefaultGapptRuleForFirstHalf(getRuleSet(), _tranRuleId1);
    }

    private GateAppointmentQuotaRule getTranRule2() {
        return AppointmentQuotaRule.findOrCreateDefaultGapptRuleForSecondHalf(getRuleSet(), _tranRuleId2);
    }

    /**
     * Ensures both default gate appointment rules exist, then reloads each by id through the rule
     * set gkey and raises all six cargo limits to 2000. The values are set on every call, so any
     * limit a test lowered earlier is reset.
     */
    void createRules() {
        AppointmentQuotaRule.findOrCreateDefaultGapptRuleForFirstHalf(getRuleSet(), _tranRuleId1);
        AppointmentQuotaRule rule1 = AppointmentQuotaRule.findAppointmentQuotaRuleById(getRuleSet().getArulesetGkey(), _tranRuleId1);
        rule1.setAruleDlvCargoMaxQty(2000D);
        rule1.setAruleDlvCargoMaxWeight(2000D);
        rule1.setAruleDlvCargoMaxVolume(2000D);
        rule1.setAruleRcvCargoMaxQty(2000D);
        rule1.setAruleRcvCargoMaxWeight(2000D);
        rule1.setAruleRcvCargoMaxVolume(2000D);

        AppointmentQuotaRule.findOrCreateDefaultGapptRuleForSecondHalf(getRuleSet(), _tranRuleId2);
        AppointmentQuotaRule rule2 = AppointmentQuotaRule.findAppointmentQuotaRuleById(getRuleSet().getArulesetGkey(), _tranRuleId2);
        rule2.setAruleDlvCargoMaxQty(2000D);
        rule2.setAruleDlvCargoMaxWeight(2000D);
        rule2.setAruleDlvCargoMaxVolume(2000D);
        rule2.setAruleRcvCargoMaxQty(2000D);
        rule2.setAruleRcvCargoMaxWeight(2000D);
        rule2.setAruleRcvCargoMaxVolume(2000D);
    }

    /**
     * Returns the first slot, in the ascending order slotBeans gives, whose start is equal to or
     * earlier than inSlotStartDate, or null when every slot starts later. With slots starting at
     * 08:00 and 09:00 and a date of 09:00, the 08:00 slot is returned because it is checked first.
     */
    TimeSlotBean earlySlotTo(Date inSlotStartDate, TranSubTypeEnum inTranSubTypeEnum) {
        Calendar cal = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
        cal.setLenient(false);
        cal.setTime(inSlotStartDate);
        Date slotStartDate = cal.getTime();

        TimeSlotBean[] slotBeans = slotBeans(inTranSubTypeEnum);
        for (TimeSlotBean slotBean : slotBeans) {
            Date tranStartDate = slotBean.getStartDate();
            if (tranStartDate.equals(slotStartDate)) {
                return slotBean;
            }
            if (tranStartDate.before(slotStartDate)) {
                return slotBean;
            }
        }
        return null;
    }

    /**
     * Gives the gap between two slot starts in whole minutes: the hour difference is multiplied by
     * 60 and rounded, so 0.75 hours becomes 45 and 1.5 hours becomes 90.
     */
    long diffInStartTime(TimeSlotBean inSlotBean1, TimeSlotBean inSlotBean2) {
        // round the minutes
        return Math.round(DateUtil.differenceInHours(inSlotBean1.getStartDate(), inSlotBean2.getStartDate()) * 60);
    }

    /**
     * Links the test trucking company to the test priority group at the test gate;
     * setTruckingCompany must have been called first, otherwise a BizFailure is thrown.
     */
    TruckCoGatePriorityGroup createTrckcoPriorityGroup() {
        TruckingCompany trckCo = getTruckingCompany();
        if (trckCo == null) {
            throw BizFailure.create("No trucking company found, set the instance variable");
        }

        AppointmentPriorityGroup priorityGroup = getPriorityGroup();
        return TruckCoGatePriorityGroup.findOrCreateTruckCoGatePriorityGroup(priorityGroup, trckCo, getGate());
    }

    /**
     * Returns null while no trucking company id is set; otherwise finds or creates the company on
     * each call, so callers get the persisted row rather than a cached object.
     */
    public TruckingCompany getTruckingCompany() {
        if (_trckCo == null)
            return null;
        return TruckingCompany.findOrCreateTruckingCompany(_trckCo);
    }

    public void setTruckingCompany(String inTruckingCompany) {
        _trckCo = inTruckingCompany;
    }

    AppointmentPriorityGroup getPriorityGroup() {
        return AppointmentPriorityGroup.findOrCreatePriorityGroup(_pgId);
    }

    /**
     * Prepares the APPT stage for the sub type and includes the comma-separated task ids on its
     * form, forcing a configuration reload.
     */
    void includeGapptTaks(TranSubTypeEnum inTranSubTypeEnum, String inTasks) {
        setUpConfig(GateStageTypeEnum.APPT, inTranSubTypeEnum).include(inTasks);
    }

    /**
     * Finds or creates the test booking under _bkgNbr with the test line operator, a test vessel
     * visit and three routing points. null is returned only if failOnException returns instead of
     * ending the test.
     */
    Booking createBooking() {
        try {
            return Booking.findOrCreateBooking(_bkgNbr, getTestLineOp1(), createTestVesselVisit("TCV", "POPEYE"), FreightKindEnum.FCL, getRoutingPoint1(), getRoutingPoint2(), getRoutingPoint3());
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        return null;
    }




    /**
     * Attaches the gate appointments to the truck visit appointment as a clerk; a BizViolation
     * fails the test.
     */
    void associateGateAppointments(TruckVisitAppointment inTva, GateAppointment[] inGateAppointments) {
        try {
            inTva.associateGateAppointments(inGateAppointments, GateClientTypeEnum.CLERK, null);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
    }

    /**
     * Handle on one configured gate stage: its config stage, its base type, the transaction id
     * used when selecting tasks, and, after submitRM, the truck visit and transaction to submit.
     * Each selection method applies its change to the persisted tasks immediately and returns
     * this, so calls can be chained.
     */
    public class Stage {

        /**
         * inTranId is the form id of the base type when built by setUpConfig; it is the id used by
         * the single-argument include, exclude and includeOnly methods.
         */
        Stage(GateConfigStage inStage, GateStageBaseType inStageBaseType, String inTranId) {
            _stageBaseType = inStageBaseType;
            _includeExcludeTasks = new IncludeExcludeTasks(inStageBaseType);
            _tranId = inTranId;
            _stage = inStage;
        }


        Stage(GateConfigStage inStage, GateStageBaseType inStageBaseType) {
            this(inStage, inStageBaseType, null);
        }

        public TruckTransaction getTran() {
            return _tran;
        }

        Stage include(String inTaskIds) {
            include(_tranId, inTaskIds);
            return this;
        }

        /**
         * Removes every business task of the base type; inTranId is passed on, but the EXCLUDE_ALL
         * path returns before any task ids are read.
         */
        Stage excludeAll(String inTranId) {
            _includeExcludeTasks.now(inTranId, null, TaskSelection.EXCLUDE_ALL);
            return this;
        }

        Stage exclude(String inTaskIds) {
            exclude(_tranId, inTaskIds);
            return this;
        }

        /**
         * Replaces the base type's whole task list with the given comma-separated ids, because
         * INCLUDE_ONLY deletes all existing tasks before adding.
         */
        Stage includeOnly(String inTaskIds) {
            includeOnly(_tranId, inTaskIds);
            return this;
        }

        Stage include(String inTranId, String inTaskIds) {
            _includeExcludeTasks.now(inTranId, inTaskIds, TaskSelection.INCLUDE);
            return this;
        }

        Stage exclude(String inTranId, String inTaskIds) {
            _includeExcludeTasks.now(inTranId, inTaskIds, TaskSelection.EXCLUDE);
            return this;
        }

        Stage includeOnly(String inTranId, String inTaskIds) {
            _includeExcludeTasks.now(inTranId, inTaskIds, TaskSelection.INCLUDE_ONLY);
            return this;
        }

        /**
         * Adds or updates the tasks with the dispatch flag set and the include flag cleared.
         */
        Stage includeDispatch(String inTranId, String inTaskIds) {
            _includeExcludeTasks.now(inTranId, inTaskIds, TaskSelection.INCLUDE_DISPATCH);
            return this;
        }

        Stage excludeDispatch(String inTranId, String inTaskIds) {
            _includeExcludeTasks.now(inTranId, inTaskIds, TaskSelection.EXCLUDE_DISPATCH);
            return this;
        }

        /**
         * Requires _tran to have been set, as submitRM does; the workflow result is kept for
         * isSubmitOk.
         */
        private Stage submit() throws BizViolation {
            _isSubmitOk = submitTran(_tran);
            return this;
        }

        boolean isSubmitOk() {
            return _isSubmitOk;
        }

        /**
         * The configuration stage this handle was built for; submitRM reads its stage id for the
         * transaction.
         */
        private GateConfigStage _stage;
        private GateStageBaseType _stageBaseType;
        /**
         * Performs the task selection against _stageBaseType, created once per Stage.
         */
        private IIncludeExcludeTasks _includeExcludeTasks;
        private boolean _isSubmitOk;
        private String _tranId;
        private TruckVisitDetails _tv;
        private TruckTransaction _tran;
        /**
         * Assigned directly by setUpConfig right after construction.
         */
        private Gate _gate;

        private Gate getGate() {
            return _gate;
        }
    }

    /**
     * Submits the transaction through the workflow manager chosen by the gate, the transaction's
     * stage id and sub type, as a clerk, with empty field changes. When the result holds errors,
     * the severe messages collected so far are logged, and the method returns whether the
     * submission succeeded.
     */
    boolean submitTran(TruckTransaction inTran) throws BizViolation {
        PrintRequestList printRequests = new PrintRequestList();
        WFTransactionManager wfMgr = WFTransactionManager.getWFManager(getGate(), inTran.getTranStageId(), inTran.getTranSubType(), GateClientTypeEnum.CLERK, null);
        TransactionAndVisitHolder tvTran = wfMgr.submitTransaction(inTran, getGate(), new FieldChanges(), null, false, printRequests);
        if (tvTran.hasErrors()) {
            LOGGER.error(RoadBizUtil.getMessageCollector().getMessages(MessageLevel.SEVERE));
        }
        return tvTran.isOk();
    }

    /**
     * Picks the kind of configuration stage from the stage type. APPT and APPTTV share
     * _apptStageId and IN and OUT share _gateStageId, so each pair maps to one stage row; any
     * other type throws a BizFailure.
     */
    private GateConfigStage getGateConfigStage(GateStageTypeEnum inStageType) {
        GateConfiguration cfg = getGateCfg();
        if (GateStageTypeEnum.APPT.equals(inStageType) || GateStageTypeEnum.APPTTV.equals(inStageType)) {
            return GateConfigAppointmentStage.findOrCreateGateConfigAppointmentStage(_apptStageId, cfg, "Created by test");
        } else if (GateStageTypeEnum.IN.equals(inStageType) || GateStageTypeEnum.OUT.equals(inStageType)) {
            return GateConfigStage.findOrCreateGateConfigStage(_gateStageId, cfg, "Created by test", inStageType, getGate());
        } else if (GateStageTypeEnum.PREADVRAIL.equals(inStageType) || GateStageTypeEnum.PREADVVES.equals(inStageType)) {
            // Preadvise stages go through a create call rather than find-or-create.
            return GateConfigPreadviseStage.createGateConfigPreadviseStage(_preadvStageId, cfg, "Created by test", inStageType);
        } else if (GateStageTypeEnum.IFT.equals(inStageType)) {
            return GateConfigIFTStage.findOrCreateGateConfigIFTStage(_iftStageId, cfg, "Created by test");
        } else {
            throw BizFailure.create("not yet supported for " + inStageType);
        }
    }

    /**
     * Finds or creates the base type that holds a stage's form and tasks, gives it a form with
     * editable, optional configurable fields, and links it to the configuration stage.
     */
    private GateStageBaseType getGateStageBaseType(GateStageTypeEnum inStageType, TranSubTypeEnum inTranSubTypeEnum) {
        GateConfigStage gateCfgStage = getGateConfigStage(inStageType);

        // The form id is the stage type key for APPTTV or when no sub type is given, and the sub
        // type key otherwise; for example APPT with RM uses the key of RM, so each sub type gets
        // its own transaction type and form within one stage.
        String formId = (GateStageTypeEnum.APPTTV.equals(inStageType) || inTranSubTypeEnum == null) ? inStageType.getKey() : inTranSubTypeEnum.getKey();
        GateStageBaseType stageBaseType = null;
        GateStageTruckVisitType tvStage = null;
        DynaForm form = null;
        DynaForm tvForm = null;

        MetafieldId stageFormId = MetafieldIdFactory.getCompoundMetafieldId(RoadField.BASETYPE_FORM, ArgoFormsField.DFORM_ID);

        // Transaction-level stage types look up the transaction type by stage gkey and form id. A
        // missing one is built with a new saved form whose id and description are both formId; the
        // new type itself is saved near the end.
        if ((GateStageTypeEnum.APPT.equals(inStageType)) || (GateStageTypeEnum.IN.equals(inStageType)) ||
                (GateStageTypeEnum.OUT.equals(inStageType)) || (GateStageTypeEnum.PREADVRAIL.equals(inStageType)) ||
                (GateStageTypeEnum.PREADVVES.equals(inStageType)) || (GateStageTypeEnum.IFT.equals(inStageType))) {
            final DomainQuery dq0 = QueryUtils.createDomainQuery("GateStageTranType")
                    .addDqPredicate(PredicateFactory.eq(RoadField.TRANTYPE_STAGE, gateCfgStage.getStageGkey()))
                    .addDqPredicate(PredicateFactory.eq(stageFormId, formId));
            GateStageTranType tranType = (GateStageTranType) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq0);
            if (tranType == null) {
                tranType = new GateStageTranType();
                tranType.setTrantypeStage(gateCfgStage);
                form = new DynaForm();
                form.setDformId(formId);
                form.setDformDescription(formId);
                HibernateApi.getInstance().save(form);
            } else {
                form = tranType.getBasetypeForm();
            }
            stageBaseType = tranType;
            // IN and OUT stages also carry one truck visit type per stage, found by stage gkey
            // alone, whose form id is the stage type key rather than the sub type key.
            if (GateStageTypeEnum.IN.equals(inStageType) || GateStageTypeEnum.OUT.equals(inStageType)) {
                //there is a stage truck visit for In/Out
                final DomainQuery dq = QueryUtils.createDomainQuery("GateStageTruckVisitType")
                        .addDqPredicate(PredicateFactory.eq(RoadField.TVTYPE_STAGE, gateCfgStage.getStageGkey()));
                tvStage = (GateStageTruckVisitType) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
                if (tvStage == null) {
                    tvStage = new GateStageTruckVisitType();
                    tvStage.setTvtypeStage(gateCfgStage);
                    tvForm = new DynaForm();
                    tvForm.setDformId(inStageType.getKey());
                    tvForm.setDformDescription(inStageType.getKey());
                    HibernateApi.getInstance().save(tvForm);
                } else {
                    tvForm = tvStage.getBasetypeForm();
                }
            }

        } else if (GateStageTypeEnum.APPTTV.equals(inStageType)) {
            // APPTTV stages have only a truck visit type, found by stage gkey alone, with its form
            // named by the stage type key.
            final DomainQuery dq0 = QueryUtils.createDomainQuery("GateStageTruckVisitType")
                    .addDqPredicate(PredicateFactory.eq(RoadField.TVTYPE_STAGE, gateCfgStage.getStageGkey()));
            GateStageTruckVisitType tvType = (GateStageTruckVisitType) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq0);
            if (tvType == null) {
                tvType = new GateStageTruckVisitType();
                tvType.setTvtypeStage(gateCfgStage);
                form = new DynaForm();
                form.setDformId(formId);
                form.setDformDescription(formId);
                HibernateApi.getInstance().save(form);
            } else {
                form = tvType.getBasetypeForm();
            }
            stageBaseType = tvType;
        }

        IAppointmentManager appMgr = (IAppointmentManager) Roastery.getBean("appointmentManager");
        MetafieldIdList configurableFields = null;
        MetafieldIdList tvConfigurableFields = null;
        // Configurable fields come from the appointment manager for APPT and APPTTV and from the
        // road form field provider for IN and OUT; preadvise and IFT stages leave both lists null,
        // so their forms get no fields here.
        if (GateStageTypeEnum.APPT.equals(inStageType)) {
            configurableFields = appMgr.getConfigurableAppointmentFields();
        } else if (GateStageTypeEnum.APPTTV.equals(inStageType)) {
            configurableFields = appMgr.getConfigurableAppointmentTvFields();
        } else if (GateStageTypeEnum.IN.equals(inStageType) || GateStageTypeEnum.OUT.equals(inStageType)) {
            RoadConfigurableFormFieldProvider roadFormFieldProvider = (RoadConfigurableFormFieldProvider) Roastery.getBean("roadFormFieldProvider");
            configurableFields = roadFormFieldProvider.getGateFormTruckTransactionFields();
            tvConfigurableFields = roadFormFieldProvider.getGateFormTruckVisitFields();
        }

        // Form field sets may be null on a new form, so an empty set is installed before fields
        // are added.
        Set fields = form.getDformFields();
        if (fields == null) {
            fields = new HashSet();
            form.setDformFields(fields);
        }

        // tvConfigurableFields is non-null only for IN and OUT, the same cases in which tvForm was
        // set, so tvForm cannot be null here.
        if (tvConfigurableFields != null) {
            Set tvFields = tvForm.getDformFields();
            if (tvFields == null) {
                tvFields = new HashSet();
                tvForm.setDformFields(tvFields);
            }
        }

        // Limit the number of configurable fields to MAX_FIELD_COUNT.
        int i = 0;
        if (configurableFields != null) {
        // Add fields to the config
        for (Iterator fieldItr = configurableFields.iterator(); fieldItr.hasNext() && (++i != MAX_FIELD_COUNT); ) {
            MetafieldId fieldId = (MetafieldId) fieldItr.next();
            final DomainQuery dq1 = QueryUtils.createDomainQuery("DynaFormField")
                    .addDqPredicate(PredicateFactory.eq(ArgoFormsField.DFIELD_ID, fieldId.getQualifiedId()))
                    .addDqPredicate(PredicateFactory.eq(ArgoFormsField.DFIELD_FORM, form.getDformGkey()));

            // An existing field for the same qualified id on this form is reused, so repeated
            // setUp calls update fields rather than duplicate them; each field ends up editable
            // and not required.
            DynaFormField field = (DynaFormField) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq1);
            if (field == null) {
                field = new DynaFormField();
                field.setDfieldForm(form);
                field.setDfieldId(fieldId.getQualifiedId());
            }
            field.setDfieldMode(DisplayModeEnum.EDITABLE);
            field.setDfieldRequired(false);
            fields.add(field);

            HibernateApi.getInstance().saveOrUpdate(field);
        }
        }
        if (tvConfigurableFields != null) {
            // Add fields to the tv config
            for (Iterator fieldItr = tvConfigurableFields.iterator(); fieldItr.hasNext(); ) {
                MetafieldId fieldId = (MetafieldId) fieldItr.next();
                final DomainQuery dq1 = QueryUtils.createDomainQuery("DynaFormField")
                        .addDqPredicate(PredicateFactory.eq(ArgoFormsField.DFIELD_ID, fieldId.getQualifiedId()))
                        .addDqPredicate(PredicateFactory.eq(ArgoFormsField.DFIELD_FORM, tvForm.getDformGkey()));

                DynaFormField field = (DynaFormField) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq1);
                if (field == null) {
                    field = new DynaFormField();
                    field.setDfieldForm(tvForm);
                    field.setDfieldId(fieldId.getQualifiedId());
                }
                field.setDfieldMode(DisplayModeEnum.EDITABLE);
                field.setDfieldRequired(false);
                tvForm.getDformFields().add(field);

                HibernateApi.getInstance().saveOrUpdate(field);
            }
        }

        // The stage's transaction set is created when null. APPTTV base types are not added to it,
        // since they are truck visit types rather than transactions.
        Set trans = gateCfgStage.getStageTransactions();
        if (trans == null) {
            trans = new HashSet();
            gateCfgStage.setStageTransactions(trans);
        }
        if (!GateStageTypeEnum.APPTTV.equals(inStageType))
            trans.add(stageBaseType);
        stageBaseType.setBasetypeForm(form);
        if (tvStage != null) {
            tvStage.setBasetypeForm(tvForm);
            HibernateApi.getInstance().saveOrUpdate(tvStage);
        }

        // The base type and the stage are saved after the form and truck visit type are attached,
        // so a newly created type is persisted with its form.
        HibernateApi.getInstance().saveOrUpdate(stageBaseType);
        HibernateApi.getInstance().saveOrUpdate(gateCfgStage);
        return stageBaseType;
    }

    Stage setUpConfig(GateStageTypeEnum inStageType) {
        return setUpConfig(inStageType, null);
    }

    /**
     * getGate runs first so the gate and its configuration exist before the stage is made. The
     * returned Stage selects tasks using the base type's form id, which is the sub type key for
     * transaction stages.
     */
    public Stage setUpConfig(GateStageTypeEnum inStageType, TranSubTypeEnum inTranSubTypeEnum) {
        Gate gate = getGate();
        GateConfigStage gateStage = getGateConfigStage(inStageType);
        GateStageBaseType stageBaseType = getGateStageBaseType(inStageType, inTranSubTypeEnum);
        Stage stage = new Stage(gateStage, stageBaseType, stageBaseType.getBasetypeForm().getDformId());
        stage._gate = gate;
        return stage;
    }

    /**
     * Applies a task selection to the business tasks of one stage base type, writing the changes
     * through Hibernate and forcing the gate configuration to reload so the change takes effect.
     */
    private class IncludeExcludeTasks implements IIncludeExcludeTasks {
        IncludeExcludeTasks(GateStageBaseType inStageBaseType) {
            _stageBaseType = inStageBaseType;
        }

        /**
         * inTasks is a comma-separated list of task ids; StringUtils.split drops empty tokens, so
         * "A,,B" yields A and B. For any selection other than EXCLUDE_ALL it must not be null,
         * because split returns null for null input and the loop would fail.
         */
        public void now(String inTranId, String inTasks, TaskSelection inTaskSelection) {
            Set bizTasks = _stageBaseType.getBasetypeBizTasks();
            if (bizTasks == null) {
                bizTasks = new HashSet();
                _stageBaseType.setBasetypeBizTasks(bizTasks);
            } else if (TaskSelection.INCLUDE_ONLY.equals(inTaskSelection) || TaskSelection.EXCLUDE_ALL.equals(inTaskSelection)) {
                for (Iterator itr = bizTasks.iterator(); itr.hasNext(); ) {
                    GateBizTask bizTask = (GateBizTask) itr.next();
                    HibernateApi.getInstance().delete(bizTask);
                    itr.remove();
                }
                HibernateApi.getInstance().flush();
            }


            // EXCLUDE_ALL stops after clearing: the configuration is marked changed and reloaded,
            // and inTasks is ignored.
            if (TaskSelection.EXCLUDE_ALL.equals(inTaskSelection)) {
                getGateCfg().markChanged();
                GateConfigFactory.getGateConfiguration(getGate(), false, true);
                return;
            }

            String[] tasks = StringUtils.split(inTasks, ',');
            List<CachedGateTask> cachedTasksList = new ArrayList<CachedGateTask>();

            // Every id is resolved against the master task configuration before anything is
            // changed, so an unknown id throws a BizFailure with no task added or removed. Tasks
            // count as appointment tasks when the transaction id is the APPTTV key or the base
            // type belongs to an APPT stage.
            for (String taskId : tasks) {
                boolean isApptTask = GateStageTypeEnum.APPTTV.getKey().equals(inTranId) || GateStageTypeEnum.APPT.getKey().equals(_stageBaseType.getConfigStage().getStageType().getKey());
                CachedGateTask cachedTask = GateTasksMasterConfiguration.getTaskById(inTranId, taskId, 1, isApptTask);
                if (cachedTask == null) {
                    throw BizFailure.create("Invalid task ID " + taskId);
                }
                cachedTasksList.add(cachedTask);
            }

            // Sequence numbers are given only to newly created tasks, counting from 1 in list
            // order: with "A,B" where A already exists, only B is created and it gets 1.
            int i = 0;
            for (CachedGateTask cachedGateTask : cachedTasksList) {
                String taskId = cachedGateTask.getId();
                final DomainQuery dq0 = QueryUtils.createDomainQuery("GateBizTask")
                        .addDqPredicate(PredicateFactory.eq(RoadField.BIZTASK_ID, taskId))
                        .addDqPredicate(PredicateFactory.eq(RoadField.BIZ_TASK_BASETYPE, _stageBaseType.getTypeGkey()));
                List taskList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq0);
                GateBizTask bizTask = null;
                if (taskList.size() > 1) {
                    // Multiple of the same task attached to the base type. Keep the first and delete the rest.
                    bizTask = (GateBizTask) taskList.get(0);
                    for (int j = 1; j < taskList.size(); j++) {
                        GateBizTask dupTask = (GateBizTask) taskList.get(j);
                        HibernateApi.getInstance().delete(dupTask, true);
                    }
                }
                // One matching task, or the first of several after the rest are deleted, is
                // reused; with none, bizTask stays null.
                if (taskList.size() == 1) {
                    bizTask = (GateBizTask) taskList.get(0);
                }

                boolean includeTask = TaskSelection.INCLUDE.equals(inTaskSelection) || TaskSelection.INCLUDE_ONLY.equals(inTaskSelection);
                boolean includeDispatchTask = TaskSelection.INCLUDE_DISPATCH.equals(inTaskSelection);

                // A missing task is created only when including; it copies id, custom code, fail
                // action and filter from the cached definition and gets one saved parameter row
                // per cached parameter value.
                if (bizTask == null && (includeTask || includeDispatchTask)) {
                    bizTask = new GateBizTask();
                    bizTask.setBiztaskId(cachedGateTask.getId());
                    bizTask.setBiztaskDescription(cachedGateTask.getId());
                    bizTask.setBiztaskCustomCode(cachedGateTask.getCustomCode());
                    bizTask.setBiztaskSeqNbr(++i);
                    bizTask.setBiztaskTruckActionOnFail(TruckAction.findById(cachedGateTask.getTruckActionId()));
                    bizTask.setBiztaskFilter(cachedGateTask.getFilter());
                    bizTask.setBizTaskBasetype(_stageBaseType);
                    bizTask.setBiztaskIsIncluded(includeTask);
                    bizTask.setBiztaskIsIncludedDispatch(includeDispatchTask);
                    HibernateApi.getInstance().save(bizTask);

                    // Add the task parameters
                    Map parametersMap = cachedGateTask.getIParameterValues();
                    bizTask.setBiztaskParams(new LinkedHashSet<GateBizTaskParam>());
                    for (Iterator parameters = parametersMap.values().iterator(); parameters.hasNext(); ) {
                        IGateTaskParameter parameter = (IGateTaskParameter) parameters.next();
                        GateBizTaskParam taskparam = new GateBizTaskParam();
                        taskparam.setBiztaskparamId(parameter.getId());
                        taskparam.setBiztaskparamValue(parameter.getValue());
                        taskparam.setBiztaskparamBiztask(bizTask);
                        HibernateApi.getInstance().save(taskparam);
                        bizTask.getBiztaskParams().add(taskparam);
                    }
                    bizTasks.add(bizTask);
                } else if (!includeDispatchTask && !includeTask) {
                    HibernateApi.getInstance().delete(bizTask);
                    bizTasks.remove(bizTask);
                } else {
                    bizTask.setBiztaskIsIncluded(includeTask);
                    bizTask.setBiztaskIsIncludedDispatch(includeDispatchTask);
                }
            }
            // EXCLUDE_ALL has already returned, so this block runs for every remaining selection;
            // the reload is what makes the changed tasks visible to later submissions.
            if (TaskSelection.INCLUDE.equals(inTaskSelection) || TaskSelection.INCLUDE_DISPATCH.equals(inTaskSelection)
                    || TaskSelection.INCLUDE_ONLY.equals(inTaskSelection)
                    || TaskSelection.EXCLUDE.equals(inTaskSelection) || TaskSelection.EXCLUDE_DISPATCH.equals(inTaskSelection)) {
                HibernateApi.getInstance().update(_stageBaseType);
                getGateCfg().markChanged();
                // force reload the config from persistence, otherwise the cached config without the included tasks is used
                GateConfigFactory.getGateConfiguration(getGate(), false, true);
            }
        }

        private GateStageBaseType _stageBaseType;

    }

    /**
     * Task selection modes: INCLUDE and INCLUDE_DISPATCH add or flag tasks, INCLUDE_ONLY first
     * deletes all tasks, EXCLUDE and EXCLUDE_DISPATCH delete the named tasks, and EXCLUDE_ALL
     * deletes all tasks.
     */
    private enum TaskSelection {
        INCLUDE, EXCLUDE, INCLUDE_ONLY,
        INCLUDE_DISPATCH, EXCLUDE_DISPATCH,
        EXCLUDE_ALL
    }


    /**
     * Uses the appointment's own container id for the transaction.
     */
    public Stage submitRM(String inTruckLicenseNbr, GateAppointment inGappt) {
        return submitRM(inTruckLicenseNbr, inGappt.getGapptCtrId(), inGappt);
    }

    /**
     * Builds and submits a receive (RM) transaction at the IN stage for one truck, linked to the
     * given gate appointment by its number. The truck visit and transaction are saved before the
     * appointment tasks are included and the stage is submitted; the returned Stage reports the
     * outcome through isSubmitOk.
     */
    public Stage submitRM(String inTruckLicenseNbr, String inCtrId, GateAppointment inGappt) {
        Stage stage = createRMStage();
        TruckingCompany trck = TruckingCompany.findOrCreateTruckingCompany("APPT");

        TruckVisitDetails tv = TruckVisitDetails.create(getGate(), trck, inTruckLicenseNbr);
        tv.setTvdtlsTrkCompany(trck);
        HibernateApi.getInstance().save(tv);

        TruckTransaction tran = TruckTransaction.create(tv, TranSubTypeEnum.RM);
        tran.setTranCtrNbr(inCtrId);
        tran.setTranCtrTypeId("2200");
        tran.setTranLineId("MAT");
        tran.setTranNotes("QAPOS#123");
        // The transaction takes the stage id of the IN stage so submitTran selects the workflow
        // for that stage.
        tran.setTranStageId(stage._stage.getStageId());

        HibernateApi.getInstance().save(tran);
        stage._tran = tran;
        stage._tv = tv;
        // These appointment tasks are added to the container tasks that createRMStage already
        // included, all on the RM form of the IN stage.
        stage.include("UpdateAppointmentStateToUsed,RejectAppointmentNbrRequired,RejectAppointmentAlreadyUsed,RejectAppointmentUnknown");
        stage._tran.setTranAppointmentNbr(inGappt.getGapptNbr().toString());
        try {
            return stage.submit();
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        return null;
    }

    /**
     * Prepares the IN stage for RM transactions, marks the gate configuration changed and includes
     * the container creation and yard placement tasks those receives need.
     */
    Stage createRMStage() {
        Stage stage = setUpConfig(GateStageTypeEnum.IN, TranSubTypeEnum.RM);
        getGate().getGateConfig().markChanged();
        stage.include("CreateNewContainer,CreateContainerVisit,RejectUnitServiceRules,PlaceTestUnitIntoYard");
        return stage;
    }


    /**
     * Delegates to the services manager bean to check whether the event type was recorded for the
     * target.
     */
    public boolean hasEventTypeBeenRecorded(IEventType inEventType, Serviceable inTargetServiceable) {
        return sm().hasEventTypeBeenRecorded(inEventType, inTargetServiceable);
    }

    private ServicesManager sm() {
        return (ServicesManager) Roastery.getBean("servicesManager");
    }

    /**
     * Submits through the appointment manager bean as a clerk; a BizViolation fails the test.
     */
    public void submit(GateAppointment inGateAppointment) {
        IAppointmentManager am = (IAppointmentManager) Roastery.getBean("appointmentManager");
        try {
            am.submitGateAppointment(inGateAppointment, true, null, false/** override Reserved */
                    , GateClientTypeEnum.CLERK);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
    }

    public void submit(TruckVisitAppointment inTruckVisitAppointment) {
        IAppointmentManager am = (IAppointmentManager) Roastery.getBean("appointmentManager");
        try {
            am.submitTruckVisitAppointment(inTruckVisitAppointment, /* user */null, GateClientTypeEnum.CLERK);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
    }


    /**
     * Cancels with a null cancel date, so the date set during cancellation is replaced by null.
     */
    public void cancel(GateAppointment inGateAppointment) {
        cancel(inGateAppointment, null);
    }

    public void use(GateAppointment inGateAppointment) {
        try {
            inGateAppointment.markUsed();
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
    }

    /**
     * The cancel date is written after cancelAppointment, so inCancelDate replaces whatever date
     * the cancellation stored.
     */
    public void cancel(GateAppointment inGateAppointment, Date inCancelDate) {
        try {
            inGateAppointment.cancelAppointment(null);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        inGateAppointment.setGapptCancelDate(inCancelDate);
    }

    private static final Logger LOGGER = Logger.getLogger(AppointmentTestData.class);

    /**
     * Prefix for all fixture ids below. They are computed once from it when the object is built,
     * so _gappt-style ids such as _gateId become "B_GATE", and assigning _keyId later does not
     * change them.
     */
    protected String _keyId = "B";
    protected String _bkgNbr = _keyId + "_BKG";
    protected String _ruleSetId = _keyId + "_ST";
    protected String _gateId = _keyId + "_GATE";
    protected String _tranRuleId1 = _keyId + "_RL1";
    protected String _tranRuleId2 = _keyId + "_RL2";
    protected String _tvRuleId = _keyId + "_TVRL";
    protected String _cfgId = _keyId + "_CFG";
    protected String _apptStageId = _keyId + "_A";
    protected String _gateStageId = _keyId + "_G";
    protected String _iftStageId = _keyId + "_IF";
    protected String _preadvStageId = _keyId + "_P";
    /**
     * Set to the moment the object is built; every rule, slot and appointment lookup uses it until
     * setRequestedDate changes it.
     */
    protected Date _requestedDate = new Date();
    /**
     * Trucking company id; null by default, in which case no trucking company is attached and
     * createTrckcoPriorityGroup throws.
     */
    protected String _trckCo;
    protected String _pgId = _keyId + "_GRP";
    /**
     * Bound on the configurable form field loop in getGateStageBaseType.
     */
    private static final int MAX_FIELD_COUNT = 20;

    /**
     * Strategy for applying one TaskSelection to a stage base type's tasks for a given transaction
     * id and comma-separated task ids.
     */
    private interface IIncludeExcludeTasks {

        void now(String inTranId, String inTasks, TaskSelection inInclude);
    }
}
