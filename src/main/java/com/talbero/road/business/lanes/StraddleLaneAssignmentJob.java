/*
 * Quartz job that calls up trucks for one facility in two transactions. The first runs under a
 * facility-scoped system context and finds the gkey of the facility's active yard. The second runs
 * under a yard-scoped context and does one of two things. If an enabled truck-callup interceptor
 * extension exists, it hands the callup to that extension. Otherwise it releases candidate truck
 * visits, with each visit counted against the capacity of its next exchange area. The two
 * anonymous callbacks share results through one-element arrays. If no active yard is found, the
 * run logs a message and ends without any callup.
 */
package com.talbero.road.business.lanes;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.extension.business.Extension;
import com.talbero.framework.ExtensionField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.quartz.InterruptableQuartzJobBean;
import com.talbero.framework.quartz.QuartzHelper;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.road.business.api.LaneManager;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadCallupUtil;
import com.talbero.road.extension.RoadExtensionTypes;
import com.talbero.road.extension.callup.TruckCallupExtensionContext;
import com.talbero.road.extension.callup.TruckCallupInterceptionHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * This Job calls up trucks into the yard. Truck visits are released according to the capacity of their next exchange
 * area, unless an enabled truck callup interceptor extension is present, in which case the callup is delegated to it.
 *
 */
public class StraddleLaneAssignmentJob extends InterruptableQuartzJobBean implements org.quartz.Job {

    public static final String JOB_NAME = "roadCallUp";
    /**
     * Key in the job data map under which the facility primary key is stored; executeInternal
     * reads it and passes the value on unchanged.
     */
    public static final String FACILITY_KEY = "FACILITY_KEY";

    /**
     * The interrupt is honoured only by the single QuartzHelper.isInterrupted check before the
     * callup starts, not inside the release loop.
     */
    @Override
    public boolean isInterruptable() {
        return true;
    }

    /**
     * Execute the job internal as Quartz jobs dictate.  The job data map is extracted to initialize this instance.
     *
     * @param inJobExecutionContext The executing job's execution context.
     * @throws JobExecutionException If exception occurs while executing the callup task.
     */
    public void executeInternal(JobExecutionContext inJobExecutionContext) throws JobExecutionException {
        // Map.get returns null when the key is absent, so a job scheduled without FACILITY_KEY
        // reaches innerExecute with a null facility key.
        Map jobDataMap = inJobExecutionContext.getJobDetail().getJobDataMap();
        Serializable facilityPrimaryKey = (Serializable) jobDataMap.get(FACILITY_KEY);
        innerExecute(facilityPrimaryKey, inJobExecutionContext);
    }

    /**
     * Runs the same callup with a facility key given by the caller instead of one read from the
     * job data map; the context is still used for the interruption check.
     */
    public void testExecute(Serializable inFacilityGkey, JobExecutionContext inJobExecutionContext) {
        innerExecute(inFacilityGkey, inJobExecutionContext);
    }

    /**
     * Runs the truck callup in the scope of the facility's active yard
     */
    private void innerExecute(final Serializable inFacilityGkey, final JobExecutionContext inJobExecutionContext) {

        LOGGER.debug("execute: running StraddleLaneAssignmentJob");

        // The facility-scoped context is what makes ContextHelper.getThreadFacility inside the
        // first transaction return this facility.
        UserContext facilityUserContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.FACILITY, inFacilityGkey);

        // Anonymous callbacks can only capture final locals, so these one-element arrays carry the
        // yard gkey and facility out of the first transaction.
        final Serializable[] yardGkeys = new Serializable[1];
        final Facility[] fcys = new Facility[1];
        PersistenceTemplate pt1 = new PersistenceTemplate(facilityUserContext);
        pt1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                Facility fcy = ContextHelper.getThreadFacility();
                fcys[0] = fcy;

                Yard activeYard = null;
                try {
                    // A BizViolation from getActiveYard is logged at info and swallowed, which
                    // leaves yardGkeys[0] null so that the check after the transaction ends the
                    // run.
                    activeYard = fcy.getActiveYard();
                    yardGkeys[0] = activeYard.getYrdGkey();
                } catch (BizViolation bv) {
                    LogUtils.forceLogAtInfo(LOGGER, bv.getLocalizedMessage());
                }

            }
        });

        // Without a yard gkey no yard-scoped context can be built, so the run logs the
        // YARD_SCOPE_REQUIRED message with the facility id and returns.
        if (yardGkeys[0] == null) {
            BizViolation bv = BizViolation.create(ArgoPropertyKeys.YARD_SCOPE_REQUIRED, null);
            LogUtils.forceLogAtInfo(LOGGER, bv.getLocalizedMessage() + "for facility " + fcys[0].getId());
            return;
        }

        // The yard-scoped context is passed on both to the extension context and to every release
        // action, so all callup work runs in yard scope.
        final UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, yardGkeys[0]);
        PersistenceTemplate pt2;
        pt2 = new PersistenceTemplate(userContext);
        pt2.invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                if (!QuartzHelper.isInterrupted(inJobExecutionContext)) {
                    Extension codeExtension = getCodeExtension();
                    // When an interceptor extension is found, the built-in capacity logic in
                    // executeCallup is skipped entirely.
                    if (codeExtension != null) {
                        TruckCallupExtensionContext extCtx = TruckCallupExtensionContext.createExtensionContext(userContext, codeExtension, inFacilityGkey);
                        TruckCallupInterceptionHandler.getTruckCallupInterceptionHandler().invoke(extCtx);
                    } else {
                        executeCallup(userContext, inFacilityGkey);
                    }
                }
            }
        });
    }

    /**
     * Finds Extension entities whose type is TRUCK_CALLUP_INTERCEPTOR and that are enabled, and
     * returns the first one. It returns null when the result is null or empty. No ordering is
     * applied, so when several match, the query's result order decides which one is used.
     */
    @Nullable
    private Extension getCodeExtension() {
        DomainQuery dq = QueryUtils.createDomainQuery("Extension")
                .addDqPredicate(PredicateFactory.eq(ExtensionField.EXT_TYPE
                        , RoadExtensionTypes.TRUCK_CALLUP_INTERCEPTOR.getTypeId()))
                .addDqPredicate(PredicateFactory.eq(ExtensionField.EXT_ENABLED, true));
        // Scoping is turned off so the extension query is not filtered by the yard scope of the
        // current user context.
        dq.setScopingEnabled(false);

        List<Extension> extensions = (List<Extension>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

        if (extensions != null && !extensions.isEmpty()) {
            return extensions.get(0);
        }

        return null;
    }

    /**
     * Works in two passes. The first pass decides which candidates to release, counting them per
     * exchange area in candidateExchangeAreaMap. The second pass runs the release action on each
     * chosen visit.
     */
    private void executeCallup(UserContext inUserContext, Serializable inFacilityGkey) {

        List<TruckVisitDetails> candidateTruckVisits = RoadCallupUtil.getCandidateTruckVisits(inFacilityGkey);
        List<TruckVisitDetails> releaseTruckVisitList = new ArrayList<TruckVisitDetails>();
        Map<ExchangeArea, Integer> candidateExchangeAreaMap = new HashMap<ExchangeArea, Integer>();

        // A null or empty candidate list releases nothing.
        if ((candidateTruckVisits != null) && (!candidateTruckVisits.isEmpty())) {
            for (TruckVisitDetails candidateTruckVisit : candidateTruckVisits) {

                boolean okToRelease = false;
                String exchangeAreaId = candidateTruckVisit.getTvdtlsNextExchangeAreaId();
                Gate visitGate = candidateTruckVisit.getTvdtlsGate();

                // A visit with no next exchange area or no gate skips the capacity check and is
                // always released.
                if ((exchangeAreaId != null) && (visitGate != null)) {

                    ExchangeArea exchangeArea = ExchangeArea.findById(exchangeAreaId);
                    Boolean isTranstainerTransferZone = exchangeArea.isTransferZoneTranstainerBlock();
                    Long exchangeAreaCapacity = 0L;
                    // For transtainer-block transfer zones the capacity is computed per truck
                    // visit, so two visits to the same area can get different limits; other areas
                    // use one capacity for the area.
                    if (isTranstainerTransferZone) {
                        exchangeAreaCapacity = getLaneManager().transtainerExchangeAreaCapacity(exchangeArea, candidateTruckVisit);
                    } else {
                        exchangeAreaCapacity = getLaneManager().exchangeAreaCapacity(exchangeArea);
                    }
                    // Holds the number of candidates already counted for this area, starting at 0.
                    // It is incremented before the comparison, so the nth candidate is released
                    // only if capacity >= n. For example, with capacity 2 and three candidates,
                    // the counts are 1, 2 and 3, so the first two are released and the third is
                    // held.
                    Integer processedCandidateTrucks = candidateExchangeAreaMap.containsKey(exchangeArea) ? candidateExchangeAreaMap.get(exchangeArea) : Integer.valueOf(0);

                    processedCandidateTrucks++;
                    okToRelease = (exchangeAreaCapacity >= processedCandidateTrucks);

                    // The count is stored even when the visit is not released. A held visit
                    // therefore still uses a slot, and a later visit passes only if its own
                    // capacity reaches the higher count.
                    candidateExchangeAreaMap.put(exchangeArea, processedCandidateTrucks);

                } else {
                    okToRelease = true;
                }

                if (okToRelease) {
                    releaseTruckVisitList.add(candidateTruckVisit);
                }
            }
        }

        // Release actions run only after every candidate has been counted, so all capacity lookups
        // in a run happen before any visit is released.
        if (!releaseTruckVisitList.isEmpty()) {
            for (TruckVisitDetails truckVisitDetail : releaseTruckVisitList) {
                RoadCallupUtil.executeReleaseAction(inUserContext, truckVisitDetail);
            }
        }
    }

    /**
     * The lane manager bean is looked up from Roastery on every call rather than cached.
     */
    private static LaneManager getLaneManager() {
        return (LaneManager) Roastery.getBean("laneManager");
    }

    private static final Logger LOGGER = Logger.getLogger(StraddleLaneAssignmentJob.class);
}
