package com.talbero.external.road;

import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.external.framework.AbstractExtensionCallback;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.business.api.LaneManager;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadCallupUtil;
import com.talbero.road.extension.callup.TruckCallupExtensionContext;
import com.talbero.road.extension.callup.TruckCallupExtensionResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The AbstractTruckCallupInterceptor is the truck callup extension.
 * <p/>
 * The policy for executing the 'call' to the visit is to determine the list of available visits that are
 * eligible for callup, then determine if it is 'ok' to execute the call, (determined at the Exchange Area level),
 * and execute that call for that XA.
 */
public class AbstractTruckCallupInterceptor extends AbstractExtensionCallback implements ETruckCallupInterceptor {

  /**
   * Determine the candidate truck visits, determine if the exchange area has capacity for each visit,
   * and execute the release action for the visits that may be released.
   *
   * @param inTruckCallupExtensionContext
   * @param inTruckCallupExtensionResponse
   */
  public void executeCallup(TruckCallupExtensionContext inTruckCallupExtensionContext,
                            TruckCallupExtensionResponse inTruckCallupExtensionResponse) {
    // Find candidate visits of the callup facility
    List<TruckVisitDetails> candidateTruckVisits = getCandidateTruckVisits(inTruckCallupExtensionContext.getFacilityGkey());

    // if there are no trucks to release there is no more work to do inside this iteration.
    List<TruckVisitDetails> releaseTruckVisitList = getTrucksToRelease(candidateTruckVisits);

    // Releases run under the context's user context, in the order getTrucksToRelease returned
    // them.
    if (!releaseTruckVisitList.isEmpty()) {
      for (TruckVisitDetails truckVisitDetail : releaseTruckVisitList) {
        executeReleaseAction(inTruckCallupExtensionContext.getUserContext(), truckVisitDetail);
      }
    }
  }

  /**
   * getCandidateTruckVisits - returns the truck visits of the facility that are candidates for callup.
   *
   * @param inFacilityGkey
   * @return - List of {@link TruckVisitDetails} instances
   */
  public List<TruckVisitDetails> getCandidateTruckVisits(Serializable inFacilityGkey) {

    return RoadCallupUtil.getCandidateTruckVisits(inFacilityGkey);
  }

  /**
   * Determine if the exchange area of the truck visit detail instance has capacity.
   *
   * @param inTruckVisitDetails - {@link TruckVisitDetails}
   * @return boolean
   */
  public boolean exchangeAreaHasCapacity(TruckVisitDetails inTruckVisitDetails) {

    // Returns false when the visit has no next exchange area or no gate. Otherwise it returns true
    // only when the capacity is above zero.
    boolean ok = false;

    String exchangeAreaId = inTruckVisitDetails.getTvdtlsNextExchangeAreaId();
    Gate visitGate = inTruckVisitDetails.getTvdtlsGate();

    if (exchangeAreaId != null && visitGate != null) {

      ExchangeArea exchangeArea = ExchangeArea.findById(exchangeAreaId);

      // This capacity depends only on the area. The transtainer variant also takes the visit.
      Long capacity = getLaneManager().exchangeAreaCapacity(exchangeArea);
      ok = capacity > 0;
    }
    return ok;
  }

  /**
   * Checks the capacity of the transtainer positions, or lanes, within the exchange area of the
   * truck visit.  If the queried capacity is not positive, then the method returns false.
   *
   * @param inTruckVisitDetails 		The {@link TruckVisitDetails} object whose
   * 			exchange area capacity is checked.
   *
   * @return boolean True if the TRANSTAINER exchange area has capacity for the callup.
   */
  public boolean transtainerExchangeAreaHasCapacity(TruckVisitDetails inTruckVisitDetails) {

    boolean ok = false;

    String exchangeAreaId = inTruckVisitDetails.getTvdtlsNextExchangeAreaId();
    Gate visitGate = inTruckVisitDetails.getTvdtlsGate();

    if (exchangeAreaId != null && visitGate != null) {

      ExchangeArea exchangeArea = ExchangeArea.findById(exchangeAreaId);

      // The visit is passed along, so two visits to the same area can get different figures.
      Long capacity = getLaneManager().transtainerExchangeAreaCapacity(exchangeArea, inTruckVisitDetails);
      ok = capacity > 0;
    }
    return ok;
  }


  /**
   * getTrucksToRelease - releases candidates as long as the capacity of their next exchange area
   * is not exceeded by the candidates already counted for that area.
   *
   * @param inCandidateTruckVisits - List of {@link TruckVisitDetails} instances.
   * @return List of {@link TruckVisitDetails} instances.
   */
  public List<TruckVisitDetails> getTrucksToRelease(List<TruckVisitDetails> inCandidateTruckVisits) {
    List<TruckVisitDetails> releaseTruckVisitList = new ArrayList<TruckVisitDetails>();
    // Counts the candidates seen per exchange area within this one call. Nothing carries over
    // between calls.
    Map<ExchangeArea, Integer> candidateExchangeAreaMap = new HashMap<ExchangeArea, Integer>();
    if (inCandidateTruckVisits != null && !inCandidateTruckVisits.isEmpty()) {
      for (TruckVisitDetails candidateTruckVisit : inCandidateTruckVisits) {
        boolean okToRelease = false;
        // Visits without a next exchange area or a gate are never released and do not count
        // against any area.
        if (candidateTruckVisit.getTvdtlsNextExchangeAreaId() != null) {
          String exchangeAreaId = candidateTruckVisit.getTvdtlsNextExchangeAreaId();
          Gate visitGate = candidateTruckVisit.getTvdtlsGate();
          if (exchangeAreaId != null && visitGate != null) {
            ExchangeArea exchangeArea = ExchangeArea.findById(exchangeAreaId);
            //Determine if the location is transtainer zone
           Boolean isTranstainerTransferZone=exchangeArea.isTransferZoneTranstainerBlock();
            // Capacity is queried again for every candidate rather than once per area.
            Long exchangeAreaCapacity=0l;
            /*
              * If the transfer zone is a transtainer block, use the transtainer capacity for this visit,
              * otherwise use the capacity of the exchange area.
             */
            if(isTranstainerTransferZone) {
               exchangeAreaCapacity = getLaneManager().transtainerExchangeAreaCapacity(exchangeArea, candidateTruckVisit);
            }else{
              exchangeAreaCapacity = getLaneManager().exchangeAreaCapacity(exchangeArea);
            }


            // Every candidate for the area is counted, including refused ones. Example: with
            // capacity 2 and three candidates for one area, the first two are released and the
            // third is not.
            Integer processedCandidateTrucks = candidateExchangeAreaMap.containsKey(exchangeArea) ? candidateExchangeAreaMap.get(exchangeArea) : 0;
            processedCandidateTrucks++;
            // Release needs capacity at least equal to the running count, so a capacity of 0
            // refuses every candidate for that area.
            okToRelease = (exchangeAreaCapacity >= processedCandidateTrucks);
            candidateExchangeAreaMap.put(exchangeArea, processedCandidateTrucks);
          }

        }
        if (okToRelease) {
          releaseTruckVisitList.add(candidateTruckVisit);
        }
      }
    }
    return releaseTruckVisitList;
  }

  /**
   * executeReleaseAction - releases the truck visit.
   *
   * @param inUserContext - {@link UserContext}
   * @param inTruckVisitDetails - {@link TruckVisitDetails}
   */
  public void executeReleaseAction(UserContext inUserContext, TruckVisitDetails inTruckVisitDetails) {
    RoadCallupUtil.executeReleaseAction(inUserContext, inTruckVisitDetails);
  }

  /**
   * Accumulates the [UserMessage] objects produced during the execution of the
   * Sample Task.
   *
   * @param inMessages List of {@link UserMessage}s to be accumulated.
   */
  public void addMessages(List<UserMessage> inMessages) {
    _messages.addAll(inMessages);
    for (int i = 0; i < inMessages.size() && !_hasError; i++) {
      UserMessage expMsg = inMessages.get(i);
      // Stops at the first SEVERE message. _hasError then stays true for the life of the instance.
      _hasError = MessageLevel.SEVERE.equals(expMsg.getSeverity());
    }
  }

  /**
   * Returns the accumulated messages as [UserMessage] objects.
   *
   * @return {@link java.util.List} of {@link UserMessage}s
   *         associated with the Sample Task.
   */
  public List<UserMessage> getMessages() {
    return _messages;
  }

  /**
   * Returns true if any of the messages associated with the Sample Task
   * object have been designated as being severe.
   *
   * @return True if severe messages, False otherwise.
   */
  public boolean hasError() {
    return _hasError;
  }

  List<UserMessage> _messages = new ArrayList<UserMessage>();
  boolean _hasError = false;

  protected LaneManager getLaneManager() {
    // Looks up the lane manager bean on every call instead of keeping a reference.
    return (LaneManager) Roastery.getBean("laneManager");
  }

}
