package com.talbero.road.business.adaptor.interchange;

import java.util.List;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.road.RoadField;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Recalculates the stats associated with exchange areas, either for a single truck visit's gate, or all gates.
 * For each exchange area it maintains a count of trucks
 * <li> staged for the exchange area
 * <li> queued for the exchange area
 * based on the next stage of each active truck visit relative to the yard/outgate stage and the last staging
 * (callup) stage before it.
 */
public class MaintainAreaStats extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {
  /**
   * Bean id under which getAdaptor looks this adaptor up.
   */
  public static final String BEAN_ID = "maintainAreaStats";

  public static MaintainAreaStats getAdaptor() {
    return (MaintainAreaStats) getAdaptor(BEAN_ID);
  }

  @Override
  public void execute(TransactionAndVisitHolder inDao) {
    execute(inDao.getConfig(), inDao.getTv());
  }

  public void execute(CachedGateConfiguration inConfig) {
    // With no truck visit, no visit is excluded from the query, and only visits found there are
    // counted.
    execute(inConfig,  null);
  }

  public void execute(TruckVisitDetails inTvdtls) {
    // A null visit leaves all exchange area stats unchanged.
    if (inTvdtls != null) {
      execute(inTvdtls.getGateConfiguration(), inTvdtls);
    }
  }

  /**
   * Recalculate xcharea_trucks_staged and xcharea_trucks_queued for all exchange areas.
   * @param inConfig the gate config used for the given truck visit.
   * @param inTvdtls the truck visit to count in addition to the other active ones, may be null.
   */
  public void execute(CachedGateConfiguration inConfig, TruckVisitDetails inTvdtls) {
    // Counts are keyed by exchange area; an area gets an entry only once a truck is counted for
    // it.
    Map<ExchangeArea, Integer> trucksInStaging = new HashMap<ExchangeArea, Integer>();
    Map<ExchangeArea, Integer> trucksInQueue = new HashMap<ExchangeArea, Integer>();

    // get all active truck-visits besides ourself
    for (Map.Entry<Gate, Set<TruckVisitDetails>> otherTrucksEntry : getOtherTrucksInYard(inTvdtls).entrySet()) {
      Gate gate = otherTrucksEntry.getKey();

      // Each gate's visits are classified against that gate's own stage order.
      CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(gate, false, false);

      // Visits of a gate without configuration are logged once per gate and counted nowhere.
      if (config == null) {
        LOGGER.error(gate + " " + gate.getGateId() + " referenced by active truck visits, has no configuration");
      } else {
        // The area stage and the last staging stage are worked out once per gate, not once per
        // visit.
        CachedGateStage xchareaStage = getXchareaStage(config);
        CachedGateStage lastStagingBeforeArea = getLastStagingStageBeforeXcharea(config, xchareaStage);

        // iterate over these truck-visits & increment the counters
        Set<TruckVisitDetails> otherTrucksInYard = otherTrucksEntry.getValue();
        for (TruckVisitDetails tvdtls : otherTrucksInYard) {
          incrementCountForTruckVisit(trucksInStaging, trucksInQueue, tvdtls, config, xchareaStage,
                  lastStagingBeforeArea);
        }
      }
    }

    // add truck visit argument
    if (inTvdtls != null) {
      CachedGateStage xchareaStage = getXchareaStage(inConfig);
      CachedGateStage lastStagingBeforeArea = getLastStagingStageBeforeXcharea(inConfig, xchareaStage);
      incrementCountForTruckVisit(trucksInStaging, trucksInQueue, inTvdtls, inConfig, xchareaStage, lastStagingBeforeArea);
    }

    // set values on xcharea beans
    for (ExchangeArea xcharea : ExchangeArea.findAllExchangeAreas()) {
      // Areas with no counted truck get null from the maps and are set to null, not 0; every area
      // returned is overwritten on each run.
      Integer trucksInStagingCount = trucksInStaging.get(xcharea);
      Integer trucksInQueueCount = trucksInQueue.get(xcharea);
      xcharea.setXchareaTrucksStaged(trucksInStagingCount);
      xcharea.setXchareaTrucksQueued(trucksInQueueCount);
    }
  }

  /**
   * Query for all gates, for all active truck visits besides inTvdtls.
   * @param inTvdtls truck-visit, not returned in result set.
   */
  public Map<Gate, Set<TruckVisitDetails>> getOtherTrucksInYard(TruckVisitDetails inTvdtls) {
    Map<Gate, Set<TruckVisitDetails>> otherTrucksInYard = new HashMap<Gate, Set<TruckVisitDetails>>();

    DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitDetails").
            addDqOrdering(Ordering.desc(RoadField.TVDTLS_CREATED));

    // Only visits with status OK
    dq.addDqPredicate(PredicateFactory.eq(RoadField.TVDTLS_STATUS, TruckVisitStatusEnum.OK));
    // only visits at the current facility
    dq.addDqPredicate(PredicateFactory.eq(RoadCompoundField.TVDTLS_CV_FACILITY, ContextHelper.getThreadFacility().getFcyGkey()));
    // excludes the given tvdtls
    if (inTvdtls != null) {
      // Exclusion is by the visit's CVD_GKEY, so the given visit is not also among the queried
      // ones.
      dq.addDqPredicate(PredicateFactory.ne(ArgoField.CVD_GKEY, inTvdtls.getCvdGkey()));
    }

    for (TruckVisitDetails tvdtls : (List<TruckVisitDetails>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
      // Expiry is checked per entity after the query, not in the query, so expired visits with
      // status OK are dropped here.
      if (!tvdtls.hasExpired()) {
        Set<TruckVisitDetails> gateVisits = otherTrucksInYard.get(tvdtls.getTvdtlsGate());
        if (gateVisits == null) {
          gateVisits = new HashSet<TruckVisitDetails>();
          otherTrucksInYard.put(tvdtls.getTvdtlsGate(), gateVisits);
        }
        gateVisits.add(tvdtls);
      }
    }
    return otherTrucksInYard;
  }


  /** Determine the stage that leads to the exchange area.
   * @param inConfig the gate configuration to inspect.
   * @return yard stage, or else the first outgate stage
   */
  protected CachedGateStage getXchareaStage(CachedGateConfiguration inConfig) {
    // The yard stage is preferred; only gates without one fall back to their first "out" stage.
    CachedGateStage xchareaStage = inConfig.getYardStage();
    if (xchareaStage == null) {
      xchareaStage = inConfig.getFirstStage("out");
    }
    return xchareaStage;
  }


  /**
   * Returns the callup stage closest before the exchange area stage, or null when none precedes
   * it. Example: callup stages C1 and C2 before the yard and C3 after it give C2.
   */
  protected CachedGateStage getLastStagingStageBeforeXcharea(CachedGateConfiguration inConfig, CachedGateStage inXchareaStage) {
    CachedGateStage lastStagingBeforeArea = null;
    for (CachedGateStage stagingStage : inConfig.getCallupStages()) {
      if (inConfig.isStageBefore(stagingStage.getId(), inXchareaStage.getId())) {
        if (lastStagingBeforeArea == null ||
                inConfig.isStageAfter(stagingStage.getId(), lastStagingBeforeArea.getId())) {
          lastStagingBeforeArea = stagingStage;
        }
      }
    }
    return lastStagingBeforeArea;
  }

  /** Increment either staged count or queued count for this tvdtls
   *
   * @param inTrucksInStaging cumulative map, exchange area to count of trucks staging for that area
   * @param inTrucksInQueue cumulative map, exchange area to count of trucks queued for that area
   * @param inTvdtls the truck visit to count
   * @param inGateConfig the gate configuration the truck visit's stages belong to
   * @param inXchareaStage yard or outgate for the active exchange area
   * @param inLastStagingBeforeArea last staging stage before the exchange area stage
   */
  private static void incrementCountForTruckVisit(Map<ExchangeArea, Integer> inTrucksInStaging, Map<ExchangeArea, Integer> inTrucksInQueue,
                                     TruckVisitDetails inTvdtls, CachedGateConfiguration inGateConfig, CachedGateStage inXchareaStage,
                                                  CachedGateStage inLastStagingBeforeArea) {
    if (inTvdtls != null) {
      // Visits without a next exchange area or a next stage are counted in neither map.
      ExchangeArea nextArea = inTvdtls.getTvdtlsNextExchangeArea();
      if (nextArea != null) {
        String nextStageId = inTvdtls.getTvdtlsNextStageId();
        if (nextStageId != null) {
          // Example with stages ingate, callup, lane, yard, outgate, yard as area stage and callup
          // as last staging stage: a next stage of ingate counts as staged, lane as queued, and
          // outgate is not counted.
          CachedGateStage stage = inGateConfig.getStage(nextStageId);
          if (stage == null) {
            LOGGER.error("Stage ID " + nextStageId + " doesn't exist in configuration " + inGateConfig.getId());
          } else if (inXchareaStage != null && inGateConfig.isStageAfter(nextStageId, inXchareaStage.getId())) {
            // trucks already past the exchange area stage are not counted
          }
          else if (inLastStagingBeforeArea != null && !inGateConfig.isStageAfter(nextStageId, inLastStagingBeforeArea.getId())) {
            incrementAreaCount(inTrucksInStaging, nextArea);
          } else {
            // Also reached when no staging stage precedes the area stage; then every counted truck
            // is queued.
            incrementAreaCount(inTrucksInQueue, nextArea);
          }
        }
      }
    }
  }

  private static void incrementAreaCount(Map<ExchangeArea, Integer> inCountHolder, ExchangeArea inXcharea) {
    // The first truck for an area starts its count at 1.
    Integer count = inCountHolder.get(inXcharea);
    if (count == null) {
      count = 1;
    } else {
      count += 1;
    }
    inCountHolder.put(inXcharea, count);
  }

  private static final Logger LOGGER = Logger.getLogger(MaintainAreaStats.class);
}
