/*
 * Builds the lists of values for appointment screens and returns the list that matches a given
 * key. fetchLov checks the incoming key against the static key constants in order and returns a
 * list for the first match, or null when no constant matches. Most branches build a DomainQuery
 * and wrap it in a query-backed list. The field-id and transaction-type branches instead assemble
 * their entries in memory, using server calls made through CrudDelegate. The class holds no
 * instance state, and every key it recognises is a static constant compared with equals.
 */
package com.talbero.road.presentation.appointment;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoFormsField;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.framework.ExtensionField;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.metafields.entity.EntityIdFactory;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.Conjunction;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.JoinType;
import com.talbero.framework.portal.query.OuterQueryMetafieldId;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovFactory;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.presentation.lovs.factory.ParentDependentLovKey;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.lovs.list.AtomizedEnumSubsetLov;
import com.talbero.framework.presentation.lovs.list.BasicLov;
import com.talbero.framework.presentation.lovs.list.DomainQueryLov;
import com.talbero.framework.presentation.lovs.list.ObsoleteFilteredDomainQueryLov;
import com.talbero.framework.presentation.lovs.list.QueryLovUtils;
import com.talbero.framework.presentation.lovs.value.LocalizedLovValue;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.inventory.InventoryField;
import com.talbero.orders.BookingField;
import com.talbero.orders.EquipmentOrderField;
import com.talbero.orders.OrdersBizMetafield;
import com.talbero.orders.OrdersField;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.extension.RoadExtensionTypes;
import com.talbero.road.presentation.preadvise.GateAppointmentLovKey;
import com.talbero.road.presentation.preadvise.TruckVisitAppointmentLovKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang.ObjectUtils;

public class AppointmentLovFactory implements LovFactory {
    /**
     * Plain string keys matched by equals in fetchLov; APPOINTMENT_TV_FIELD_IDS,
     * APPOINTMENT_TV_TYPES, PRIORITY_GROUPS and APPT_QUOTA_RULE_EXTENSIONS are public so other
     * code can request those lists by the same key.
     */
    private static final LovKey APPOINTMENT_FIELD_IDS = LovKeyFactory.valueOf("appointmentsLov.appointmentFieldIds");
    private static final LovKey APPOINTMENT_QUOTA_RULE_SETS = LovKeyFactory.valueOf("appointmentsLov.appointmentQuotaRuleSets");
    private static final LovKey APPOINTMENT_GATES = LovKeyFactory.valueOf("appointmentsLov.appointmentGates");
    private static final LovKey TV_APPOINTMENT_GATES = LovKeyFactory.valueOf("appointmentsLov.tvAppointmentGates");
    /**
     * Parent-dependent keys are built here with a null parent and serve only as the template for
     * the equals match; the caller's key carries the real parent gkey, which the branch reads back
     * after casting.
     */
    private static final LovKey GATE_APPT_TRANSACTION_TYPES = new ParentDependentLovKey("appointmentsLov.gateApptTransactionTypes", null);
    private static final LovKey APPOINTMENT_SUPPORTED_TRANSACTION_TYPES = new ParentDependentLovKey("appointmentsLov.appointmentSupportedTransactionTypes", null);
    /**
     * Template for the order list; the incoming DependentEqOrderLovKey supplies the transaction
     * subtype and line operator gkey read by createDependentEqOrderQuery.
     */
    private static final LovKey GATE_APPT_ORDERS = new DependentEqOrderLovKey(null, null);
    public static final LovKey APPOINTMENT_TV_FIELD_IDS = LovKeyFactory.valueOf("appointmentsLov.appointmentTvFieldIds");
    /**
     * Template built with a null gate; the matching branch also checks instanceof before casting
     * so it can read the caller's gate gkey.
     */
    private static final LovKey GATE_APPPOINTMENTS = new GateAppointmentLovKey(null);
    public static final LovKey APPOINTMENT_TV_TYPES = LovKeyFactory.valueOf("appointmentsLov.appointmentTvTypes");
    public static final LovKey PRIORITY_GROUPS = LovKeyFactory.valueOf("appointmentsLov.priorityGroups");
    /**
     * Same pattern as GATE_APPPOINTMENTS, but for truck visit appointments keyed by gate.
     */
    private static final LovKey TRUCK_VISIT_APPPOINTMENTS = new TruckVisitAppointmentLovKey(null);
    public static final LovKey APPT_QUOTA_RULE_EXTENSIONS = LovKeyFactory.valueOf("appointmentsLov.apptQuotaRuleExtensions");

    /**
     * Each branch returns a fresh list; an unknown key falls through to the final null, so callers
     * must handle a missing list.
     */
    @Override
    public Lov fetchLov(LovKey inLovKey, RequestContext inRequestContext) {
        if (APPOINTMENT_FIELD_IDS.equals(inLovKey)) {
            //TreeMap is used to sort LOVs contents by locale specific short labels.
            Map lovEntries = new TreeMap();
            // Asks the server for the configurable appointment stage fields, then turns each field
            // id into a localized entry through addToLOV.
            MetafieldIdList supportedMfIds = getConfigurableApptstageFields(inRequestContext);
            IMetafieldDictionary dictionary = inRequestContext.getIMetafieldDictionary();
            for (int i = 0; i < supportedMfIds.getSize(); i++) {
                MetafieldId metafieldId = supportedMfIds.get(i);
                Metafield metafield = dictionary.findMetafield(metafieldId);
                addToLOV(metafield, metafieldId.getQualifiedId(), lovEntries);
            }
            BasicLov basicLov = new BasicLov();
            basicLov.setStyle(Style.LABEL_ONLY);
            // The TreeMap values are stored already in sort-string order; an entry whose sort
            // string repeats an earlier one replaces it.
            basicLov.setCollection(lovEntries.values());

            return basicLov;

        } else if (APPOINTMENT_QUOTA_RULE_SETS.equals(inLovKey)) {

            // Lists quota rule set ids in ascending order; the key's filter is passed to the list
            // along with the query.
            DomainQuery dq = QueryUtils.createDomainQuery("AppointmentQuotaRuleSet")
                    .addDqField(RoadApptsField.ARULESET_ID)
                    .addDqOrdering(Ordering.asc(RoadApptsField.ARULESET_ID));

            return new ObsoleteFilteredDomainQueryLov(dq, Style.LABEL_ONLY, inLovKey.getFilter());

        } else if(APPOINTMENT_GATES.equals(inLovKey) || TV_APPOINTMENT_GATES.equals(inLovKey)) {

            // These three values select the entity names and the stage reference field, so the two
            // gate keys can share one query shape: transaction-type stages and quota rules for
            // gate appointments, truck-visit-type stages and quota rules for truck visit
            // appointments.
            String inStageTypeEntity;
            MetafieldId inStageTypeStageRefFieldId;
            String inQuotaRuleEntity;
            if (APPOINTMENT_GATES.equals(inLovKey)) {
                inStageTypeEntity = "GateStageTranType";
                inStageTypeStageRefFieldId = RoadField.TRANTYPE_STAGE;
                inQuotaRuleEntity = "GateAppointmentQuotaRule";
            }
            else {
                inStageTypeEntity = "GateStageTruckVisitType";
                inStageTypeStageRefFieldId = RoadField.TVTYPE_STAGE;
                inQuotaRuleEntity = "TruckVisitAppointmentQuotaRule";
            }

            // {select * from GateStageTranType where STAGE.GKEY = OuterQueryGkey}
            DomainQuery subqueryStageType = QueryUtils.createDomainQuery(inStageTypeEntity).addDqPredicate(PredicateFactory.eq(
					 inStageTypeStageRefFieldId, OuterQueryMetafieldId.valueOf(RoadField.STAGE_GKEY)));

            // {select * from GateConfigAppointmentStage where GATE_CONFIG = OuterQuery.gate_config
            //      and LIFE_CYCLE_STATE = 'ACTIVE'
            //      and {select * from GateStageTranType where STAGE.GKEY = OuterQueryGkey} >= 1}
            DomainQuery subqueryAppointmentStage = QueryUtils.createDomainQuery("GateConfigAppointmentStage")
                    .addDqPredicate(PredicateFactory.eqProperty(RoadField.STAGE_GATE_CONFIG, OuterQueryMetafieldId.valueOf(RoadField.GATE_CONFIG)))
                    .addDqPredicate(PredicateFactory.subQueryCountGt(subqueryStageType, 0L))
                    .addDqPredicate(PredicateFactory.eq(RoadField.STAGE_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));

            // Correlates quota rules to the outer gate's rule set; the gate is kept only if at
            // least one rule of the chosen kind exists in that set.
            DomainQuery subqueryQuotaRule = QueryUtils.createDomainQuery(inQuotaRuleEntity);
            subqueryQuotaRule.addDqPredicate(PredicateFactory.eqProperty(RoadApptsField.ARULE_QUOTA_RULE_SET, OuterQueryMetafieldId.valueOf(RoadField.GATE_APPT_RULE_SET)));

            // A gate is listed only when all four conditions hold: it has a rule set, its gate
            // config has an active appointment stage with at least one stage type row of the
            // chosen kind, its rule set has at least one quota rule of the chosen kind, and the
            // gate itself is active.
            DomainQuery dq = QueryUtils.createDomainQuery("Gate")
                    .addDqField(RoadField.GATE_ID)
                    .addDqField(RoadField.GATE_DESCRIPTION)
                    .addDqPredicate(PredicateFactory.isNotNull(RoadField.GATE_APPT_RULE_SET))
                    .addDqPredicate(PredicateFactory.subQueryCountGt(subqueryAppointmentStage, 0L))
                    .addDqPredicate(PredicateFactory.subQueryCountGt(subqueryQuotaRule, 0L))
                    .addDqPredicate(PredicateFactory.eq(RoadField.GATE_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
                    .addDqOrdering(Ordering.asc(RoadField.GATE_ID));

            return new ObsoleteFilteredDomainQueryLov(dq, Style.LABEL1_PAREN_LABEL2, inLovKey.getFilter());

        } else if (GATE_APPT_TRANSACTION_TYPES.equals(inLovKey)) {
            //check if parent gate present
            AtomizedEnum[] enums = new AtomizedEnum[0];
            // Only a ParentDependentLovKey can carry a gate gkey; any other key object that passes
            // the equals test falls through to the default list below.
            if(inLovKey instanceof ParentDependentLovKey) {
                Serializable gateGkey = ((ParentDependentLovKey) inLovKey).getParentGkey();
                if (gateGkey != null)
                    enums = getGateTransTypes(gateGkey, inRequestContext);
            }
            // Falls back to nine fixed subtypes, mapped to their trucker friendly forms, when
            // there is no gate or the gate's stages yield no mappable types.
            if(enums.length == 0) {
                enums = new AtomizedEnum[]{getApptSupportedTransType(TranSubTypeEnum.DC), getApptSupportedTransType(TranSubTypeEnum.DE), getApptSupportedTransType(TranSubTypeEnum.DI),
                                            getApptSupportedTransType(TranSubTypeEnum.DM), getApptSupportedTransType(TranSubTypeEnum.RC), getApptSupportedTransType(TranSubTypeEnum.RE),
                                            getApptSupportedTransType(TranSubTypeEnum.RI), getApptSupportedTransType(TranSubTypeEnum.RM), getApptSupportedTransType(TranSubTypeEnum.TC)};
            }
            return new AtomizedEnumSubsetLov(Style.LABEL_ONLY, enums);
        } else if (APPOINTMENT_SUPPORTED_TRANSACTION_TYPES.equals(inLovKey)) {
            // Unlike the gate fallback, this list uses the raw TranSubTypeEnum values and adds RB
            // and DB, giving eleven entries.
            AtomizedEnum[] enums = { TranSubTypeEnum.DC, TranSubTypeEnum.DE, TranSubTypeEnum.DI, TranSubTypeEnum.DM,
                    TranSubTypeEnum.RC, TranSubTypeEnum.RE, TranSubTypeEnum.RI , TranSubTypeEnum.RM, TranSubTypeEnum.TC,TranSubTypeEnum.RB,TranSubTypeEnum.DB};

            return new AtomizedEnumSubsetLov(Style.LABEL_ONLY,enums );
        } else if (GATE_APPT_ORDERS.equals(inLovKey)) {
            // The order list depends on the transaction subtype and line operator carried by the
            // key; see createDependentEqOrderQuery.
            DomainQuery dq = createDependentEqOrderQuery(inLovKey, inRequestContext);

            return QueryLovUtils.getLargeLov(dq, Style.LABEL1_PAREN_LABEL2);

        } else if (APPOINTMENT_TV_FIELD_IDS.equals(inLovKey)) {
            //TreeMap is used to sort LOVs contents by locale specific short labels.
            Map lovEntries = new TreeMap();
            MetafieldIdList supportedMfIds = getConfigurableApptstageTvFields(inRequestContext);
            IMetafieldDictionary dictionary = inRequestContext.getIMetafieldDictionary();
            for (int i = 0; i < supportedMfIds.getSize(); i++) {
                MetafieldId metafieldId = supportedMfIds.get(i);
                Metafield metafield = dictionary.findMetafield(metafieldId);
                addToLOV(metafield, metafieldId.getQualifiedId(), lovEntries);
            }
            BasicLov basicLov = new BasicLov();
            basicLov.setStyle(Style.LABEL_ONLY);
            basicLov.setCollection(lovEntries.values());

            return basicLov;

        } else if (ObjectUtils.equals(GATE_APPPOINTMENTS, inLovKey) && inLovKey instanceof GateAppointmentLovKey){
            Serializable gateGkey = ((GateAppointmentLovKey)inLovKey).getGateGkey(); // get the gate from listed field.
            // Lists appointments at the given gate that are CREATED or LATE and not yet attached
            // to a truck visit appointment, ordered by appointment number.
            DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
                    .addDqField(RoadApptsField.GAPPT_NBR)
                    .addDqField(RoadApptsField.GAPPT_CTR_ID)
                    .addDqField(RoadApptsField.GAPPT_TRAN_TYPE)
                    .addDqField(RoadCompoundField.GAPPT_APPT_TRKC_ID)

                    .addDqPredicate(PredicateFactory.in(RoadApptsField.GAPPT_STATE, new AppointmentStateEnum[]{AppointmentStateEnum.CREATED,AppointmentStateEnum.LATE}))
                    .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_GATE, gateGkey))
                    .addDqPredicate(PredicateFactory.isNull(RoadApptsField.GAPPT_TRUCK_VISIT_APPOINTMENT))

                    .addDqOrdering(Ordering.asc(RoadApptsField.GAPPT_NBR));
            // The same setting is applied at the end of createDependentEqOrderQuery.
            dq.setFullLeftOuterJoin(true);

            return new ObsoleteFilteredDomainQueryLov(dq, Style.LABEL1_PAREN_LABEL2, inLovKey.getFilter());

        } else if (APPOINTMENT_TV_TYPES.equals(inLovKey)) {
            BasicLov basicLov = new BasicLov();
            basicLov.setStyle(Style.LABEL_PAREN_KEY);
            List list = new ArrayList();
            // The enum key is used both as the localized label and as the value, so the single
            // entry shows the label followed by the key in parentheses.
            list.add(new LocalizedLovValue(GateStageTypeEnum.APPTTV.getKey(), GateStageTypeEnum.APPTTV.getKey()));
            basicLov.setCollection(list);

            return basicLov;

        } else if (PRIORITY_GROUPS.equals(inLovKey)) {

            // Priority group ids in ascending order, with the key's filter applied the same way as
            // for quota rule sets.
            DomainQuery dq = QueryUtils.createDomainQuery("AppointmentPriorityGroup")
                    .addDqField(RoadApptsField.APGRP_ID)
                    .addDqOrdering(Ordering.asc(RoadApptsField.APGRP_ID));

            return new ObsoleteFilteredDomainQueryLov(dq, Style.LABEL_ONLY, inLovKey.getFilter());

        } else if (ObjectUtils.equals(TRUCK_VISIT_APPPOINTMENTS, inLovKey) && inLovKey instanceof TruckVisitAppointmentLovKey){
            // As with gate appointments, only CREATED or LATE appointments at the given gate are
            // offered; there is no truck visit link condition here.
            Serializable gateGkey = ((TruckVisitAppointmentLovKey)inLovKey).getGateGkey(); // get the gate from listed field.
            AppointmentStateEnum[] includeStates = {AppointmentStateEnum.CREATED,AppointmentStateEnum.LATE};
            DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitAppointment")
                    .addDqField(RoadApptsField.TVAPPT_NBR)
                    .addDqPredicate(PredicateFactory.in(RoadApptsField.TVAPPT_STATE, includeStates))
                    .addDqPredicate(PredicateFactory.eq(RoadApptsField.TVAPPT_GATE, gateGkey))

                    .addDqOrdering(Ordering.asc(RoadApptsField.TVAPPT_NBR));

            return new ObsoleteFilteredDomainQueryLov(dq, Style.LABEL1_PAREN_LABEL2, inLovKey.getFilter());

        } else if (ObjectUtils.equals(APPT_QUOTA_RULE_EXTENSIONS, inLovKey)) {
            // Lists the names of non-deprecated extensions of the appointment quota rule extension
            // type; this branch passes no filter from the key.
            DomainQuery dq = QueryUtils.createDomainQuery("Extension")
                    .addDqField(ExtensionField.EXT_NAME)
                    .addDqPredicate(PredicateFactory.eq(ExtensionField.IS_EXTENSION_DEPRECATED, Boolean.FALSE))
                    .addDqPredicate(PredicateFactory.eq(ExtensionField.EXT_TYPE, RoadExtensionTypes.APPT_QUOTA_RULE_EXTENSION.getTypeId()))
                    .addDqOrdering(Ordering.asc(ExtensionField.EXT_NAME));

            return new DomainQueryLov(dq, Style.LABEL_ONLY);
        }


        // Reached when no constant matched, including when a matching constant's instanceof check
        // failed.
        return null;
    }

    /**
     * Chooses the order entity and subtype predicates from the key's transaction subtype, adds the
     * line operator filter, then applies the date window and display fields shared by every case.
     */
    private static DomainQuery createDependentEqOrderQuery(LovKey inLovKey, RequestContext inRequestContext) {
        UserContext userContext = inRequestContext.getUserContext();
        DomainQuery dq = null;
        // A key of any other class gets an unfiltered EquipmentOrder query, though the date window
        // and fields below are still added.
        if (inLovKey instanceof DependentEqOrderLovKey) {

            TranSubTypeEnum transType = ((DependentEqOrderLovKey) inLovKey).getTranSubType();
            // A null subtype means no transaction type has been chosen yet, so every equipment
            // order is eligible.
            if (transType == null) {
                dq = QueryUtils.createDomainQuery("EquipmentOrder");
            } else if (TranSubTypeEnum.RE.equals(transType)) {
                dq = QueryUtils.createDomainQuery("AbstractBooking");

                // The two phase arrays hold the same four phases, so vessel and train visits are
                // filtered alike.
                Object[] allowedCvPhases = {CarrierVisitPhaseEnum.CREATED, CarrierVisitPhaseEnum.INBOUND, CarrierVisitPhaseEnum.ARRIVED, CarrierVisitPhaseEnum.WORKING};
                Object[] allowedTvPhases = {CarrierVisitPhaseEnum.CREATED, CarrierVisitPhaseEnum.INBOUND, CarrierVisitPhaseEnum.ARRIVED, CarrierVisitPhaseEnum.WORKING};
                // Aliases name the joined CarrierVisit rows so the phase field can be addressed
                // separately on the vessel visit and on the train visit.
                final String outVv = "vv";
                final String outTv = "tv";

                // Left outer joins keep bookings that have no vessel or train visit, which the
                // first disjunction branch then accepts.
                dq.addDqJoin(PredicateFactory.createJoin(JoinType.LEFT_OUTER_JOIN, OrdersField.EQO_VESSEL_VISIT, outVv));
                EntityId cvEntityId = EntityIdFactory.valueOf("CarrierVisit", outVv);
                MetafieldId entityAwareCv = MetafieldIdFactory.getEntityAwareMetafieldId(cvEntityId, ArgoField.CV_VISIT_PHASE);
                dq.addDqJoin(PredicateFactory.createJoin(JoinType.LEFT_OUTER_JOIN, OrdersField.EQO_TRAIN_VISIT, outTv));
                EntityId tvEntityId = EntityIdFactory.valueOf("CarrierVisit", outTv);
                MetafieldId entityAwareTv = MetafieldIdFactory.getEntityAwareMetafieldId(tvEntityId, ArgoField.CV_VISIT_PHASE);

                Conjunction trainAndVesselNull = (Conjunction) PredicateFactory.conjunction()
                        .add(PredicateFactory.isNull(OrdersField.EQO_VESSEL_VISIT))
                        .add(PredicateFactory.isNull(OrdersField.EQO_TRAIN_VISIT));
                // Worked case: a booking with a vessel visit in ARRIVED passes through the third
                // branch; one with neither visit passes through the first; one whose only visit is
                // in a phase outside the four listed is dropped.
                Disjunction vesselOrTrainVisit = (Disjunction) PredicateFactory.disjunction()
                        .add(trainAndVesselNull)
                        .add(PredicateFactory.in(entityAwareTv, allowedTvPhases))
                        .add(PredicateFactory.in(entityAwareCv, allowedCvPhases));

                dq.addDqPredicate(vesselOrTrainVisit);

            } else if (TranSubTypeEnum.DC.equals(transType)) {
                dq = QueryUtils.createDomainQuery("EquipmentDeliveryOrder");

            } else if (TranSubTypeEnum.DM.equals(transType)) {
                // DM accepts only BOOK and EDO orders.
                Object[] subtypes = {EquipmentOrderSubTypeEnum.BOOK, EquipmentOrderSubTypeEnum.EDO};
                dq = QueryUtils.createDomainQuery("EquipmentOrder");
                dq.addDqPredicate(PredicateFactory.in(InventoryField.EQBO_SUB_TYPE, subtypes));
            } else if (TranSubTypeEnum.RM.equals(transType)) {
                dq = QueryUtils.createDomainQuery("EquipmentOrder");
                // The config flag decides whether RM also accepts domestic empty bookings or only
                // ERO orders.
                if(ArgoConfig.DROPOFF_EMPTY_APPT_ALLOW_DOMESTIC_BKG.isOn(userContext)){
                    dq.addDqPredicate(getDomesticEmptyBookingAndEro());
                }
                else {
                    dq.addDqPredicate(PredicateFactory.eq(InventoryField.EQBO_SUB_TYPE, EquipmentOrderSubTypeEnum.ERO));
                }
            } else {
                // Every other subtype, such as DE, DI, RC, RI or TC, accepts any order whose
                // subtype is neither ELO nor ERO.
                dq = QueryUtils.createDomainQuery("EquipmentOrder");
                Object[] subtypes = {EquipmentOrderSubTypeEnum.ELO, EquipmentOrderSubTypeEnum.ERO};

                dq.addDqPredicate(PredicateFactory.not(PredicateFactory.in(InventoryField.EQBO_SUB_TYPE, subtypes)));
            }

            // The line operator filter applies to every subtype branch whenever the key supplies a
            // gkey.
            Serializable lineOpGkey = ((DependentEqOrderLovKey) inLovKey).getLineOperatorGkey();
            if (lineOpGkey != null) {
                dq.addDqPredicate(PredicateFactory.eq(OrdersField.EQO_LINE, lineOpGkey));
            }
        } else {
            dq = QueryUtils.createDomainQuery("EquipmentOrder");
        }

        // Calendar.set changes only year, month and day, so the cutoff keeps the current time of
        // day. Lenient day arithmetic rolls across months: on March 5 of a non-leap year, day -15
        // resolves to February 13.
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE) - 20);

        // Orders stay listed if their latest date is after the cutoff or they have no latest date
        // at all.
        Disjunction latestDateDisj = new Disjunction();
        latestDateDisj.add(PredicateFactory.gt(OrdersField.EQO_LATEST_DATE, c.getTime()));
        latestDateDisj.add(PredicateFactory.isNull(OrdersField.EQO_LATEST_DATE));

           dq.addDqPredicate(latestDateDisj);
           // Display fields are added after the predicates; the order number comes first, giving
           // the first label of the two-label style.
           dq.addDqField(InventoryField.EQBO_NBR);
           dq.addDqField(BookingField.EQO_LINE_ID);
           dq.addDqField(BookingField.EQO_VESSEL_VISIT_ID);
           dq.addDqField(EquipmentOrderField.EQO_FACILITY_ID);
           // Horizon scoping and the full left outer join are set on every query this method
           // returns.
           dq.setEnforceHorizonScoping(true);
           dq.setFullLeftOuterJoin(true);
           return dq;
}

/**
 * Accepts either a BOOK order that is empty (MTY) and domestic, or any ERO order, for the RM case
 * when the domestic booking flag is on.
 */
private static Disjunction getDomesticEmptyBookingAndEro() {
        Conjunction domesticEmptyBooking = (Conjunction) PredicateFactory.conjunction()
                .add(PredicateFactory.eq(InventoryField.EQBO_SUB_TYPE, EquipmentOrderSubTypeEnum.BOOK))
                .add(PredicateFactory.eq(OrdersField.EQO_EQ_STATUS, FreightKindEnum.MTY))
                .add(PredicateFactory.eq(OrdersBizMetafield.EQO_CATEGORY, UnitCategoryEnum.DOMESTIC));

        Disjunction domesticEmptyBookingAndEro = (Disjunction) PredicateFactory.disjunction()
                .add(domesticEmptyBooking)
                .add(PredicateFactory.eq(InventoryField.EQBO_SUB_TYPE, EquipmentOrderSubTypeEnum.ERO));

        return domesticEmptyBookingAndEro;
    }

    /**
	 * Gets the trucker friendly transaction types from the forms of the gate's active appointment stage transaction types.
	 */
	private static AtomizedEnum[] getGateTransTypes(Serializable inGateGkey, RequestContext inRequestContext) {
		// The alias names the gate reached through the path stage, gate config, gates, so the gkey
		// predicate applies to that joined gate rather than to the stage type row.
		final String alias = "gate";
		MetafieldId ttGateConfigFieldId = MetafieldIdFactory.getCompoundMetafieldId(RoadField.TRANTYPE_STAGE, RoadField.STAGE_GATE_CONFIG);
		MetafieldId gatesFieldId = MetafieldIdFactory.getCompoundMetafieldId(ttGateConfigFieldId, RoadField.GATE_CONFIG_GATES);
		EntityId gatesEntityId = EntityIdFactory.valueOf("Gate", alias);
		MetafieldId entityAwareGateKey = MetafieldIdFactory.getEntityAwareMetafieldId(gatesEntityId, RoadField.GATE_GKEY);
		MetafieldId stageLifeCycle = MetafieldIdFactory.getCompoundMetafieldId(RoadField.TRANTYPE_STAGE, RoadField.STAGE_LIFE_CYCLE_STATE);
		// The discriminator restricts rows to appointment stages, matching GateStageTypeEnum.APPT.
		MetafieldId apptStageDiscriminator = MetafieldIdFactory.getCompoundMetafieldId(RoadField.TRANTYPE_STAGE, RoadApptsField.APPTSTAGE_DISCRIMINATOR);
		MetafieldId formId = MetafieldIdFactory.getCompoundMetafieldId(RoadField.BASETYPE_FORM, ArgoFormsField.DFORM_ID);

		// Only the form id is selected; each returned id is then read as a transaction subtype
		// key.
		DomainQuery dq = QueryUtils.createDomainQuery("GateStageTranType")
				.addDqJoin(PredicateFactory.createJoin(JoinType.INNER_JOIN, gatesFieldId, alias))
				.addDqPredicate(PredicateFactory.eq(entityAwareGateKey, inGateGkey))
				.addDqPredicate(PredicateFactory.eq(stageLifeCycle, LifeCycleStateEnum.ACTIVE))
				.addDqPredicate(PredicateFactory.eq(apptStageDiscriminator, GateStageTypeEnum.APPT.getKey()))
				.addDqField(formId);

		// The query runs at once under the caller's user context; a null result leaves the set
		// empty, so fetchLov uses its fallback list.
		BizResponse br = CrudDelegate.doDomainQuery(inRequestContext.getUserContext(), dq);
		QueryResult queryResult = br.getQueryResult();
		Set types = new HashSet();

		if (queryResult != null)  {
			// Rows run from first to last result inclusive.
			for (int row = queryResult.getFirstResult(); row <= queryResult.getLastResult(); row++) {
				String fieldIdString = (String) queryResult.getValue(row, formId);
				// Form ids that do not map to a trucker friendly type come back as null and are
				// skipped.
				final TruckerFriendlyTranSubTypeEnum type = TransactionTypeUtil.getTruckerFriendlyTranSubTypeEnum(TranSubTypeEnum.getEnum(fieldIdString));
				if (type != null) {
					types.add(type);
				}
			}
		}

		// The HashSet removes repeated types across stages, and sorting by natural order gives a
		// stable list regardless of set iteration order.
		AtomizedEnum[] typesEnum = (AtomizedEnum[]) types.toArray(new AtomizedEnum[0]);
		Arrays.sort(typesEnum);
		return typesEnum;


	}

    /**
     * Runs the named server request under the caller's user context and casts its return value to
     * a field id list.
     */
    private static MetafieldIdList getConfigurableApptstageFields(RequestContext inRequestContext) {
        BizRequest req = new BizRequest(inRequestContext.getUserContext());

        BizResponse br = CrudDelegate.executeBizRequest(req, "rodApptGetConfigurableAppointmentFields");
        return (MetafieldIdList) br.getReturnValue();
    }

    /**
     * Same as getConfigurableApptstageFields but for truck visit appointment stage fields.
     */
    private static MetafieldIdList getConfigurableApptstageTvFields(RequestContext inRequestContext) {
        BizRequest req = new BizRequest(inRequestContext.getUserContext());

        BizResponse br = CrudDelegate.executeBizRequest(req, "rodApptGetConfigurableAppointmentTvFields");
        return (MetafieldIdList) br.getReturnValue();
    }

    /**
     * Adds an entry with the field's translated long label to the lov map, keyed by its sort string.
     */
    private void addToLOV(Metafield inField, String inMetaFieldId, Map inMap) {
        // The label is the translation of the field's long label key, and the qualified field id
        // is the stored value.
        LovValue lovEntry = new LocalizedLovValue(FrameworkPresentationUtils.getTranslation(inField.getLongLabelKey()), inMetaFieldId);
        // The entry's sort string is the map key, so the TreeMap orders entries by it, and a
        // repeated sort string overwrites the earlier entry.
        inMap.put(lovEntry.getSortString(), lovEntry);
    }

    /**
     * Wraps TransactionTypeUtil so the fallback gate list in fetchLov reads as a flat array of
     * mapped subtypes.
     */
    private static TruckerFriendlyTranSubTypeEnum getApptSupportedTransType(TranSubTypeEnum inTranSubTypeEnum) {

        return TransactionTypeUtil.getTruckerFriendlyTranSubTypeEnum(inTranSubTypeEnum);
    }

}
