/*
 * Sets a truck visit's next stage around a staging stage, using the "stagingId" and "performCheck"
 * values read from the holder. EVALUATE holds the visit at staging or lets it pass, based on
 * exchange area capacity, whether an active transaction heads to an unprotected yard position, and
 * whether trucks are already waiting at staging. ALWAYS holds the visit at staging unless every
 * transaction is already past it, and NEVER moves it to the stage after staging. The only effect
 * is the visit's next stage id, which stays unchanged when the chosen stage is not in the
 * configuration.
 */
package com.talbero.road.business.adaptor.staging;

import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.business.Roastery;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.api.LaneManager;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadCallupUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;

public class SetStagingIfRequired extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {

  public static final String BEAN_ID = "setStagingIfRequired";

  /**
   * Constructs a SetStagingIfRequired instance
   */
  public SetStagingIfRequired() {
    super();
  }

  /**
   * @see com.talbero.road.business.adaptor.BaseGateTaskAdaptor#execute(com.talbero.road.business.workflow.TransactionAndVisitHolder)
   * 
   * @param inDao the data access object
   */
  @Override
  public void execute(TransactionAndVisitHolder inDao) {
    TruckVisitDetails tvdtls = inDao.getTv();
    String stagingId = (String)inDao.get("stagingId");
    String performCheck = (String)inDao.get("performCheck");

    if (tvdtls != null) {
      CachedGateConfiguration config = tvdtls.getGateConfiguration();

      // The mode match is case-sensitive, and a null or unrecognised performCheck leaves the next
      // stage id untouched.
      if (performCheck != null) {
        if (_performEvaluate.equals(performCheck)) {
          this.evaluate(tvdtls, stagingId);
        } else if (_perform_Always.equals(performCheck)) {
          // Send to staging if necessary
          if (!tvdtls.areAllTransactionsPastStage(stagingId)) {
            // A staging id that is not in the visit's gate configuration yields null, so the visit
            // keeps its current next stage.
            CachedGateStage stagingStage = config.getStage(stagingId);
            if (stagingStage != null) {
              tvdtls.setTvdtlsNextStageId(stagingStage.getId());
            }
          }
        } else if (_performNever.equals(performCheck)) {
          // Never send to staging... fake the next stage
          CachedGateStage nextStage = config.getNextStage(stagingId);
          // Null when there is no stage after staging, in which case nothing is changed.
          if (nextStage != null) {
            tvdtls.setTvdtlsNextStageId(nextStage.getId());
          }
        }
      } // if perform check
    }
  }

  /**
   * Evaluates if truck visit should proceed to next stage based on capacity of the exchange area
   * 
   * @param inTruckVisitDetails the truck visit being processed
   * @param inStagingId the staging stage id
   */
  private void evaluate(TruckVisitDetails inTruckVisitDetails, String inStagingId) {
    if (inTruckVisitDetails != null) {
      CachedGateConfiguration config = inTruckVisitDetails.getGateConfiguration();
      // Starting as true lets a visit with no next exchange area or no gate pass the capacity
      // check.
      boolean evaluate = true; // By default truck visit may skip staging

      // Assess the current capacity for the exchange area
      String exchangeAreaId = inTruckVisitDetails.getTvdtlsNextExchangeAreaId();
      Gate visitGate = inTruckVisitDetails.getTvdtlsGate();

      if ((exchangeAreaId != null) && (visitGate != null)) {
        ExchangeArea exchangeArea = ExchangeArea.findById(exchangeAreaId);

        // Transtainer transfer zones are measured by the transtainers available for this visit,
        // other areas by plain area capacity; in both cases a result of zero or less holds the
        // visit.
        Boolean isTranstainerTransferZone = exchangeArea.isTransferZoneTranstainerBlock();
        if (isTranstainerTransferZone) {
          long numAvailTranstainers = getLaneManager().transtainerExchangeAreaCapacity(exchangeArea, inTruckVisitDetails);
          if (numAvailTranstainers <= 0) {
            evaluate = false;
          }
        } else {
          if (getLaneManager().exchangeAreaCapacity(exchangeArea) <= 0) {
            evaluate = false;
          }
        }
      }

      // The visit moves on only if capacity allows and either this is true or no trucks wait at
      // staging; for example, with capacity 2, only protected positions and trucks waiting, it is
      // held at staging.
      Boolean truckGoingtoNonAscBlock = isTruckGoingToNonAscBlock(inTruckVisitDetails);

      // We are fine to go to the next stage
      if (evaluate && (truckGoingtoNonAscBlock || !RoadCallupUtil.trucksWaitingAtStagingArea(inTruckVisitDetails))) {
        // Send visit to next stage
        CachedGateStage nextStage = config.getNextStage(inStagingId);

        if (nextStage != null) {
          inTruckVisitDetails.setTvdtlsNextStageId(nextStage.getId());
        }
      } else {
        // Hold visit at current stage
        CachedGateStage stagingStage = config.getStage(inStagingId);

        if (stagingStage != null) {
          inTruckVisitDetails.setTvdtlsNextStageId(stagingStage.getId());
        }
      }
    }
  }

  /**
   * Stops at the first active transaction with a container position that is not a protected yard
   * position; null positions are skipped, so a visit with no such transaction returns false.
   */
  private boolean isTruckGoingToNonAscBlock(TruckVisitDetails inTruckVisitDetails) {
    boolean isGoingToNonAscBlock = false;
    for (TruckTransaction tran : inTruckVisitDetails.getActiveTransactions()) {
      LocPosition tranCtrPosition = tran.getTranCtrPosition();
      if (tranCtrPosition != null) {
        if (!tranCtrPosition.isProtectedYardPosition()) {
          isGoingToNonAscBlock = true;
          break;
        }
      }
    } // end of for Loop
    return isGoingToNonAscBlock;
  }

  /**
   * The lane manager is looked up by bean id on every call rather than held in a field.
   */
  private static LaneManager getLaneManager() {
    return ((LaneManager)Roastery.getBean("laneManager"));
  }

  //------------------------------------------------------------------------------------------------------
  // PRIVATE FINAL DATA MEMBERS
  //------------------------------------------------------------------------------------------------------
  private final String _performEvaluate = "EVALUATE";
  /**
   * These three strings are compared against the performCheck value in execute.
   */
  private final String _perform_Always = "ALWAYS";
  private final String _performNever = "NEVER";
}
