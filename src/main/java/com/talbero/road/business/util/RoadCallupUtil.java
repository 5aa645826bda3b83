/*
 * Collects the truck visits waiting at call-up stages across a facility's gates, orders them for
 * release, and drives the release of one visit. getCandidateTruckVisits reads each gate's cached
 * call-up stages, queries the visits active at each gate and stage, then passes the list to
 * sortCandidateTruckVisits, which splits it by priority and appends each group through
 * sortAndMergeAllPriorityTruckVist. executeReleaseAction submits a visit to its next stage; on
 * severe errors it deletes that stage's documents for the visit and hands the errors to the
 * trouble-task handling. The message collector reached through RoadBizUtil is shared state, so the
 * reset before submission matters. trucksWaitingAtStagingArea tests for a competing visit bound
 * for the same exchange area, and sendMessage sends a truck-callup XML element to GosAdaptor when
 * outbound messaging is on.
 */
package com.talbero.road.business.util;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.model.Facility;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.business.adaptor.thirdparty.gos.GosAdaptor;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.apihandler.GateApiXmlUtil;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.PriorityStatusEnum;
import com.talbero.road.business.model.Document;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jetbrains.annotations.Nullable;

public final class RoadCallupUtil implements GateConfigurationParameterConstants, GateApiConstants {



    /**
     * Only static members are used, so the class is not instantiated.
     */
    private RoadCallupUtil() {

    }

    /**
     * Returns an empty list when the key is null, the facility is not found, or no gate has a
     * configuration; otherwise the visits are in release order.
     */
    @Nullable
    public static List<TruckVisitDetails> getCandidateTruckVisits(Serializable inFacilityGkey) {

        // Keyed by gate, with every call-up stage from getCallupStages kept for each gate.
        Map<Gate, List<CachedGateStage>> stageGateMap = new HashMap<Gate, List<CachedGateStage>>();
        List<TruckVisitDetails> candidateTruckVisits = new ArrayList<TruckVisitDetails>();

        if (inFacilityGkey != null) {
            Facility userFacility = Facility.loadByGkey(inFacilityGkey);
            if (userFacility != null) {
                List<Gate> activeGates = Gate.findAllGatesForFacility(userFacility);
                if (activeGates != null && !activeGates.isEmpty()) {
                    for (Gate gate :activeGates) {
                        // The cached configuration is looked up by gate id only when the gate has
                        // a configuration attached.
                        CachedGateConfiguration gateConfig = (gate.getGateConfig() != null) ? GateConfigFactory.getGateConfiguration(gate.getGateId()) : null;
                        if (gateConfig != null) {
                            List<CachedGateStage> gateStages = new ArrayList<CachedGateStage>();
                            // The stages go into a new list so the map holds its own list.
                            for (CachedGateStage stage: gateConfig.getCallupStages()){
                                gateStages.add(stage);
                            }
                            stageGateMap.put(gate, gateStages);
                        }
                    }
                }

                if (!stageGateMap.isEmpty()) {
                    // HashMap iteration order over gates is unspecified, but the later sort sets
                    // the final order.
                    for (Gate gate: stageGateMap.keySet()) {
                        for (CachedGateStage stage : stageGateMap.get(gate)) {
                            List<TruckVisitDetails> visitsForStage = TruckVisitDetails.findTVActiveAtStageAtGate(gate, stage.getId());
                            if (visitsForStage != null && !visitsForStage.isEmpty()) {
                                for (TruckVisitDetails visitForStage : visitsForStage){
                                    candidateTruckVisits.add(visitForStage);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The sort is skipped for an empty list.
        if (!candidateTruckVisits.isEmpty()) {
            candidateTruckVisits =  sortCandidateTruckVisits(candidateTruckVisits);
        }
        return candidateTruckVisits;
    }

    /**
     * Orders CRITICAL visits first, then HIGH, then all others, each group by last move time from
     * oldest to newest. Each visit is keyed by its own Date instance, so visits in one group with
     * the same timestamp are all returned.
     */
    private static List<TruckVisitDetails> sortCandidateTruckVisits(List<TruckVisitDetails> inCandidateTruckVisits) {

        List<TruckVisitDetails> sortedTruckVisits = new ArrayList<TruckVisitDetails>();
        Map<Date, TruckVisitDetails> criticalTruckVisitLastMoveDateMap = new IdentityHashMap<Date, TruckVisitDetails>();
        Map<Date, TruckVisitDetails> highTruckVisitLastMoveDateMap = new IdentityHashMap<Date, TruckVisitDetails>();
        Map<Date, TruckVisitDetails> truckVisitLastMoveDateMap = new IdentityHashMap<Date, TruckVisitDetails>();

        for (TruckVisitDetails tvdtls : inCandidateTruckVisits) {
            Date lastMoveEndDateTime = tvdtls.getLastMoveDateTime();
             // A visit with no last move is sorted as if it moved now, which puts it after every
             // visit in its group whose last move is earlier.
             if (lastMoveEndDateTime == null) {
                lastMoveEndDateTime = ArgoUtils.timeNow();
             }
             // The copy gives each visit a distinct key instance, so if two visits returned the
             // same Date object, the identity map would still keep both instead of the second put
             // replacing the first.
             lastMoveEndDateTime = new Date(lastMoveEndDateTime.getTime());

            // A null priority matches neither test and falls into the last group.
            if (PriorityStatusEnum.CRITICAL.equals(tvdtls.getTvdtlsPriority())) {
                criticalTruckVisitLastMoveDateMap.put(lastMoveEndDateTime, tvdtls);
            } else if (PriorityStatusEnum.HIGH.equals(tvdtls.getTvdtlsPriority())) {
                highTruckVisitLastMoveDateMap.put(lastMoveEndDateTime, tvdtls);
            } else {
                truckVisitLastMoveDateMap.put(lastMoveEndDateTime, tvdtls);
            }
        }

        // The call order fixes the group order. For example, a HIGH visit at 08:00, a CRITICAL
        // visit at 09:00 and a normal visit at 07:00 come out as CRITICAL, HIGH, normal.
        sortedTruckVisits = sortAndMergeAllPriorityTruckVist(criticalTruckVisitLastMoveDateMap, sortedTruckVisits);
        sortedTruckVisits = sortAndMergeAllPriorityTruckVist(highTruckVisitLastMoveDateMap, sortedTruckVisits);
        sortedTruckVisits = sortAndMergeAllPriorityTruckVist(truckVisitLastMoveDateMap, sortedTruckVisits);

        return sortedTruckVisits;
    }

    public static void executeReleaseAction(UserContext inUserContext, TruckVisitDetails inTruckVisitDetails) {

        boolean forceStage = true;
        PrintRequestList printRequests = new PrintRequestList();

        try {
            // The reset makes hasSevereErrorOccured reflect only messages raised by this
            // submission.
            RoadBizUtil.resetMessageCollector();
            RoadManager manager = (RoadManager) Roastery.getBean("roadManager");

            LOGGER.debug("Submit Truck Visit:");
                // Forces the visit to its next stage at its gate as an AUTOGATE client, collecting
                // print requests into printRequests.
                manager.submitTruckVisit(
                        inUserContext, inTruckVisitDetails.getCvdGkey(), forceStage,
                        inTruckVisitDetails.getTvdtlsGate().getGateId(), inTruckVisitDetails.getTvdtlsNextStageId(), null,
                        GateClientTypeEnum.AUTOGATE, printRequests, false, null);

            // Printing runs before the severe-error check.
            manager.printAllDocuments(printRequests);
            MessageCollector mc = RoadBizUtil.getMessageCollector();
            LOGGER.debug("Message Collector =  " + mc);
            if (RoadBizUtil.hasSevereErrorOccured()) {
                // Documents are found by the visit key and its next stage id, the stage just
                // attempted.
                deleteTruckVisitDocumentsForCallupStage(inTruckVisitDetails);
                IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
                // mc was taken before the reset, and its SEVERE messages are stored under
                // truckVisitErrorMessages for the trouble-task call.
                RoadBizUtil.resetMessageCollector();
                mc.setAttribute("truckVisitErrorMessages",mc.getMessages(MessageLevel.SEVERE));
                roadBizFacade.executeTruckVisitTroubleTasks(inUserContext, mc, inTruckVisitDetails.getTvdtlsGate().getGateId(), inTruckVisitDetails.getCvdGkey(),
                        inTruckVisitDetails.getTvdtlsNextStageId(), GateClientTypeEnum.AUTOGATE);
            }
        } catch (BizViolation bv) {
            // The checked BizViolation is rethrown wrapped in BizFailure.
            throw BizFailure.wrap(bv);
        }
    }

    /**
     * Returns true when the visit has no next exchange area. Otherwise, for each call-up stage in
     * turn, the first active visit at the same gate bound for the same area decides: another visit
     * means true, and the visit itself means false for that stage before the scan moves on.
     */
    public static boolean trucksWaitingAtStagingArea(TruckVisitDetails inTvdtls) {
        String exchangeAreaId = inTvdtls.getTvdtlsNextExchangeAreaId();
        Gate gate = inTvdtls.getTvdtlsGate();

        if (exchangeAreaId == null) {
            return true;
        }

        CachedGateConfiguration gateConfig = (gate.getGateConfig() != null) ? GateConfigFactory.getGateConfiguration(gate.getGateId()) : null;
        List<CachedGateStage> stagingStages = new ArrayList<CachedGateStage>();

        if (gateConfig != null) {
            stagingStages.addAll(gateConfig.getCallupStages());
        }

        boolean trucksWaiting = false;
        if (stagingStages != null && !stagingStages.isEmpty()) {
            List<TruckVisitDetails> truckVisits  = new ArrayList<TruckVisitDetails>();

            for (CachedGateStage stage : stagingStages) {
                // Visits are looked up by stage only, so the gate test below narrows them to this
                // gate.
                truckVisits = TruckVisitDetails.findTVActiveAtStage(stage.getId());
                if (truckVisits != null && !truckVisits.isEmpty()) {
                    if (exchangeAreaId != null) {
                        for (TruckVisitDetails tv : truckVisits) {
                            // Example: if stage A's first match is the visit itself, that stage
                            // gives false; if stage B's first match is another visit, the result
                            // is true.
                            if (tv.getTvdtlsNextExchangeAreaId() != null && tv.getTvdtlsNextExchangeAreaId().equals(exchangeAreaId) && tv.getTvdtlsGate().equals(gate)) {
                                if (!tv.equals(inTvdtls)) {
                                    trucksWaiting = true;
                                    break;
                                } else {
                                    trucksWaiting = false;
                                    break;
                                }
                            }
                        }
                    } else {
                        trucksWaiting = true;
                        break;
                    }
                }
                if (trucksWaiting) {
                    break;
                }
            }
        }
        return trucksWaiting;
    }


    public static void sendMessage(TransactionAndVisitHolder inDao) {
        // Nothing is built or sent for a null holder or when outbound messaging is off.
        if (inDao != null && gosIsEnabled()) {
            Element eCallup = getMessageContent(inDao);
            GosAdaptor.callGos(eCallup);
        }
    }

    public static Element getMessageContent(TransactionAndVisitHolder inDao) {
        TruckVisitDetails tvdtls = inDao.getTv();

        CachedGateConfiguration config = tvdtls.getGateConfiguration();
        // The stage range ends at the stage with id "yard", or at the first "out" stage when there
        // is none.
        CachedGateStage stageTo = config.getStage("yard");
        if (stageTo == null) {
            stageTo = config.getFirstStage("out");
        }
        // Only pending transactions for the stages from the visit's next stage to stageTo, and for
        // its next exchange area, go into the message.
        List<CachedGateStage> stages = config.getStages(tvdtls.getTvdtlsNextStageId(), stageTo.getId());
        Set<TruckTransaction> transactionsToBeHandled = tvdtls.getPendingJobsForStages(stages, tvdtls.getTvdtlsNextExchangeAreaId());
        Element eCallup = new Element("truck-callup");

        // The stage id comes from the holder, not from the visit's next stage, and there is no
        // actions holder.
        GateApiXmlUtil.addVisitAndTransactionElements(eCallup, inDao.getStage().getId(),
           tvdtls, transactionsToBeHandled, new ArrayList<>(), (TruckActionsHolder)null,
                GateApiXmlUtil.getDefaultContentFilter(), false, null);
        return eCallup;
    }

    private static boolean gosIsEnabled() {
        // The setting is read for the user context of the current thread.
        return RoadConfig.GOS_OUTBOUND_ENABLED.isOn(ContextHelper.getThreadUserContext());
    }

    private static List<Document> findTruckVisitDocumentsForStage(Long inTvGkey, String inStageId) {

        // Matches on both visit key and stage id, newest batch first, then newest created first
        // within a batch.
        DomainQuery dq = QueryUtils.createDomainQuery("Document").addDqPredicate(PredicateFactory.eq(RoadField.DOC_TRUCK_VISIT, inTvGkey))
                .addDqPredicate(PredicateFactory.eq(RoadField.DOC_STAGE_ID, inStageId))
                .addDqOrdering(Ordering.desc(RoadField.DOC_BATCH_NBR))
                .addDqOrdering(Ordering.desc(RoadField.DOC_CREATED));

        return (List<Document>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

    private static void deleteTruckVisitDocumentsForCallupStage(TruckVisitDetails inTvdtls) {
        List<Document> documents = findTruckVisitDocumentsForStage(inTvdtls.getCvdGkey(), inTvdtls.getTvdtlsNextStageId());

        if (!documents.isEmpty()) {
            for (Iterator<Document> docItr = documents.iterator(); docItr.hasNext(); ) {
                Document tvDoc = docItr.next();

                // Each delete is flushed at once, before the next document is deleted.
                HibernateApi.getInstance().delete(tvDoc);
                HibernateApi.getInstance().flush();
            }
        }
    }

    /**
     * Sorts the date keys in ascending order, oldest first, and appends the matching visits to the
     * given list, which is changed in place and returned; an empty map leaves the list as it was.
     */
    private static List<TruckVisitDetails> sortAndMergeAllPriorityTruckVist(Map<Date, TruckVisitDetails> inTruckVisitLastMoveDateMap, List<TruckVisitDetails> inSortedTruckVisits) {
        if (!inTruckVisitLastMoveDateMap.isEmpty()) {
            List<Date> lastMoveDateList = new ArrayList<Date>(inTruckVisitLastMoveDateMap.keySet());
            Collections.sort(lastMoveDateList);
            for (Date sortedDate : lastMoveDateList) {
               inSortedTruckVisits.add(inTruckVisitLastMoveDateMap.get(sortedDate));
            }
        }
         return inSortedTruckVisits;
    }



    /**
     * Used for debug output in executeReleaseAction.
     */
    private static final Logger LOGGER = Logger.getLogger(RoadCallupUtil.class);


}
