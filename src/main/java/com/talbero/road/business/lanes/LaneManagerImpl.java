/*
 * Assigns, records and clears trucks in gate and exchange lanes for a truck visit, and estimates
 * how many more trucks an exchange area can take. Assignment runs from either assignExchangeLane
 * overload through selectAndReserveExchangeLane, which picks an available lane from the area's
 * ordered lanes and locks it, retrying when another assignment wins the lane.
 * maintainLaneTruckVisit is the shared step that fills a lane from a visit, or resets it when the
 * visit is null; clearTruckInLane, clearAnyTruckFromLane and cleanupLanesForTruckVisit all end in
 * that reset. recordTruckInLane cleans up stray lanes before it updates the visit position, the
 * lane scan set, the stage and the truck status. Both capacity methods add a buffer size to the
 * available lanes and subtract yard-stage trucks still bound for the area without a lane.
 */
package com.talbero.road.business.lanes;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.atoms.LaneAssignmentSequenceEnum;
import com.talbero.argo.business.atoms.LaneStatusEnum;
import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.Lane;
import com.talbero.argo.business.model.ScanSetBase;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.LaneManager;
import com.talbero.road.business.apihandler.TruckGatePosition;
import com.talbero.road.business.atoms.TruckActionEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.ScanImage;
import com.talbero.road.business.model.ScanSet;
import com.talbero.road.business.model.TruckAction;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckVisitImage;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.spatial.business.model.AbstractBin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 *  Business responsibilities:
 *  Assign an exchange lane to a truck (visit)
 */
public class LaneManagerImpl implements LaneManager {

  /**
   * {@inheritDoc}
   */
  @Override
  public void assignExchangeLane(final TruckTransaction inTran, final MessageLevel inNoLaneMessageLevel) {
    // Runs only while the transaction has no lane, so a repeated call keeps the lane it already
    // holds.
    if (inTran.getTranExchangeLane() == null) {
      final ChassisProfile chpro = inTran.getTranTruckVisit().getTvdtlsChassisProfile();
      // With no chassis profile the TEU stays null and is passed to lane selection as is.
      final Integer chassisTeu = chpro != null ? chpro.getTotalTeu() : null;

      String exchangeAreaId = inTran.getTranExchangeAreaId(); // leave it at the single transaction basis (ignore other transactions)
      // A null or empty area id means no lane and no message.
      if (StringUtils.isNotEmpty(exchangeAreaId)) {
        ExchangeArea xcharea = ExchangeArea.findById(exchangeAreaId);
        if (xcharea != null) {
          Boolean isTranstainerTransferZone = xcharea.isTransferZoneTranstainerBlock();
          // Transfer-zone transtainer areas get no lane from this method and raise no message.
          if (isTranstainerTransferZone) return;
          // An area without lanes is skipped silently; the "unavailable" message below is only
          // raised when lanes exist but none could be reserved.
          if (xcharea.hasLanes()) {
            // Only this transaction's own move kind is used to filter lanes.
            WiMoveKindEnum[] moveKinds = new WiMoveKindEnum[]{inTran.getMoveKind()};
            ExchangeLane selectedLane = selectAndReserveExchangeLane(exchangeAreaId, moveKinds, chassisTeu);
            if (selectedLane != null) {
              // Unlike the visit-level overload, this path does not call maintainLaneTruckVisit,
              // so no scan fields or gate stage are copied onto the lane, only the carrier visit
              // and the ALLOCATED status.
              inTran.setTranExchangeLane(selectedLane);
              selectedLane.setLaneClearedTime(null); // reset
              selectedLane.setLaneCarrierVisit(inTran.getTranTruckVisit().getCvdCv());
              selectedLane.setLaneTruckStatus(LaneTruckStatusEnum.ALLOCATED);
            } else if (inNoLaneMessageLevel != null){

                // A non-null level turns this message on, and the message is appended at that
                // level.
                RoadBizUtil.getMessageCollector().appendMessage(inNoLaneMessageLevel,
                        RoadPropertyKeys.GATE__EXCHANGE_LANE_UNAVAILABLE,
                        null,
                        new Object[]{inTran.getTranNbr()});
            }
          }
        } else {
          // An unknown area id is always reported at SEVERE, whatever inNoLaneMessageLevel is.
          RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__UNDEFINED_EXCHANGE_AREA_ID, exchangeAreaId);
        }
      }
    }
  }

  /**
   * Assigns one lane for the visit's next exchange area and attaches it to the leading run of
   * transactions bound for that area; nothing happens unless the transactions to be handled pass
   * checkSequenced.
   */
  @Override
  public void assignExchangeLane(final TruckVisitDetails inTvdtls, final MessageLevel inNoLaneMessageLevel) {
    Collection<TruckTransaction> transactionsToBeHandled = inTvdtls.getTransactionsToBeHandled();
    if (TruckTransaction.checkSequenced(transactionsToBeHandled)) {
      String nextExchangeAreaId = inTvdtls.getTvdtlsNextExchangeAreaId();
      ExchangeArea xcharea = (nextExchangeAreaId != null ? ExchangeArea.findById(nextExchangeAreaId) : null);
      if (xcharea != null) {
        Boolean isTranstainerTransferZone = xcharea.isTransferZoneTranstainerBlock();
        if (isTranstainerTransferZone) return;
      }
      // A null next area skips all lookups and clears the visit's exchange lane in the final else;
      // the lane the truck may occupy is left as it is.
      if (nextExchangeAreaId != null) {
        // Only an OPEN lane held by this visit's carrier counts as the current lane.
        ExchangeLane currentLane = ExchangeLane.findLaneByOccupyingCarrier(inTvdtls.getCvdCv(), new LaneStatusEnum[]{LaneStatusEnum.OPEN});
        String currentExchangeAreaId = (currentLane != null && currentLane.getXchlnXcharea() != null ? currentLane.getXchlnXcharea().getXchareaId() : null);
        // Calling equals on the non-null next id gives false when there is no current lane, so a
        // truck without a lane always goes through selection, while a truck already in a lane of
        // the next area keeps it without a new reservation.
        boolean isSameExchangeArea = nextExchangeAreaId.equals(currentExchangeAreaId); // to handle null exchange gate positions
        boolean isAreaWithNoLanes = false;
        ExchangeArea nextExchangeArea = ExchangeArea.findById(nextExchangeAreaId);
        if(nextExchangeArea != null){
          // When the area is unknown, isAreaWithNoLanes stays false, so the "unassigned" message
          // below can follow the "undefined area" message.
          isAreaWithNoLanes = !nextExchangeArea.hasLanes();
        } else {
          RoadBizUtil.getMessageCollector().appendMessage(inNoLaneMessageLevel, RoadPropertyKeys.GATE__UNDEFINED_EXCHANGE_AREA_ID,null,new Object[]{nextExchangeAreaId});
        }
        ExchangeLane selectedLane;
        if (isSameExchangeArea) selectedLane = currentLane;
        else {
          final ChassisProfile chpro = inTvdtls.getTvdtlsChassisProfile();
          final Integer chassisTeu = chpro != null ? chpro.getTotalTeu() : null;
          CachedGateConfiguration config = inTvdtls.getGateConfiguration();
          CachedGateStage stage = config.getStage(inTvdtls.getTvdtlsNextStageId());
          // Move kinds come from the visit's pending jobs for its next stage in that area, not
          // from every transaction.
          Set<TruckTransaction> transactionsForArea = inTvdtls.getPendingJobsForStage(stage, nextExchangeAreaId);
          selectedLane = selectAndReserveExchangeLane(nextExchangeAreaId, TruckTransaction.getMoveKindsForTransactions(transactionsForArea), chassisTeu);
        }
        // maintainLaneTruckVisit sets WAITING, so ALLOCATED must be set after it to survive; when
        // no lane is found, the "unassigned" message is raised only for a non-null level and an
        // area that is not known to lack lanes.
        if (selectedLane != null) {
          maintainLaneTruckVisit(selectedLane, inTvdtls);
          selectedLane.setLaneInLaneTime(null);
          selectedLane.setLaneClearedTime(null); // reset
          selectedLane.setLaneTruckStatus(LaneTruckStatusEnum.ALLOCATED);
          inTvdtls.setTvdtlsExchangeLane(selectedLane);
          // Transactions get the lane only until the first one bound for another area; with areas
          // A, A, B, A and next area A, the first two get the lane, the loop stops at B and the
          // fourth keeps its old lane.
          boolean isNextExchangeArea = true;
          Iterator<TruckTransaction> tranItr = transactionsToBeHandled.iterator();
          while (tranItr.hasNext() && isNextExchangeArea) {
            TruckTransaction tran = tranItr.next();
            if (! nextExchangeAreaId.equals(tran.getTranExchangeAreaId())) isNextExchangeArea = false;
            if (isNextExchangeArea) {
              tran.setTranExchangeLane(selectedLane);
            }
          }
        } else if (inNoLaneMessageLevel != null && ! isAreaWithNoLanes)
          RoadBizUtil.getMessageCollector().appendMessage(inNoLaneMessageLevel,
                                                          RoadPropertyKeys.GATE__EXCHANGE_LANE_UNASSIGNED,
                                                          null, new Object[0]);
      } else inTvdtls.setTvdtlsExchangeLane(null);
    }
  }

  /**
   * Select and reserve an exchange lane for a move kind in an exchange area. Try up to 3 times before giving up.
   *
   * @param inExchangeAreaId
   * @param inMoveKinds
   * @return exchange lane selected and reserved
   */
  private static ExchangeLane selectAndReserveExchangeLane(String inExchangeAreaId, WiMoveKindEnum[] inMoveKinds, Integer inChassisTeu) {
    ExchangeLane reservedLane = null;
    // Three attempts in all; attempts also count when no lane is selected, so a fully busy area
    // ends with null after three selections.
    for (int attempts = 0; reservedLane == null && attempts < 3; attempts++ ) {
      ExchangeLane selectedLane = selectExchangeLane(inExchangeAreaId, inMoveKinds, inChassisTeu);
      if (selectedLane != null) {
        // A null result means another assignment locked the lane first; refreshing reloads its
        // state so the next selection sees it as taken.
        reservedLane = ExchangeLane.lockEmptyExchangeLane(selectedLane);
        if (reservedLane == null) {
          // concurrent assignment of same lane
          Roastery.getHibernateApi().refresh(selectedLane);
        }
      }
    }
    return reservedLane;
  }

  @Nullable
  private static ExchangeLane selectExchangeLane(String inExchangeAreaId, WiMoveKindEnum[] inMoveKinds, Integer inChassisTeu) {
    ExchangeArea xcharea = null;
    // A null or empty id, or an id with no area, leaves the lane list null, and that null list is
    // passed on to selectAvailableLane.
    if (StringUtils.isNotEmpty(inExchangeAreaId)) xcharea = ExchangeArea.findById(inExchangeAreaId);

    List<ExchangeLane> xchlns = null;
    if(xcharea != null) {
      xchlns = xcharea.getOrderedLanes();
    }
    return ExchangeLane.selectAvailableLane(xchlns, inMoveKinds, inChassisTeu);
  }


  /**
   * {@inheritDoc}
   *
   * @see LaneManager#assignTrucks(com.talbero.road.business.model.Gate[], java.lang.String)
   */
  @Override
  public ArrayList<ValueObject> assignTrucks(Gate[] inGates, String inStage) {
    // go through all TV's at the next stage and see if one can be assigned
    ArrayList<ValueObject> tvsAssigned = new ArrayList<ValueObject>();
    // Each result row carries only the carrier visit key, plus the gate id added below.
    MetafieldIdList mfList = new MetafieldIdList(new MetafieldId[]{ArgoField.CVD_GKEY});
    for (int i = 0; i < inGates.length; i++) {
      Iterator<TruckVisitDetails> itr = TruckVisitDetails.findTvQueueByStage(inStage, inGates[i]).iterator();
      while (itr.hasNext()) {
        TruckVisitDetails tvdtls = itr.next();
        // Visits whose delivery reefers are not all unplugged are skipped for this pass.
        if (tvdtls.allDeliveryReefersUnplugged()){
          // The null level suppresses the "no lane" message for queued trucks.
          this.assignExchangeLane(tvdtls, null);
          // Any visit holding an exchange lane after the call is reported, including one that
          // already held a lane; maintainLaneTruckVisit then leaves the lane status at WAITING
          // instead of ALLOCATED.
          if (tvdtls.getTvdtlsExchangeLane() != null) {
            maintainLaneTruckVisit(tvdtls.getTvdtlsExchangeLane(), tvdtls);
            ValueObject vao = tvdtls.getValueObject(mfList);
            vao.setFieldValue(RoadField.GATE_ID, tvdtls.getTvdtlsGate().getGateId());
            tvsAssigned.add(vao);
          }
        }
      }
    }
    return tvsAssigned;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void cleanupLanesForTruckVisit(TruckGatePosition inTrkGatePos, TruckVisitDetails inTvdtls) {
    // make sure we remove stray lanes (if there are multiple lanes and we failed somewhere)
    if (inTvdtls != null) {
      // first check if the stage where we are moving assigns a lane process
      CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(inTrkGatePos.getGate(), inTvdtls.isInternal(), true);
      // Without a truck-visit configuration for the stage, no lanes are cleared at all.
      CachedGateStageBaseConfiguration stageTvConfig = config.getStageTruckVisitConfig(inTrkGatePos.getStageId());
      if (stageTvConfig == null) return;
      // A stage counts as lane-assigning when it holds either named task.
      boolean isLaneAssignmentStage = (stageTvConfig.containsTask("assignExchangeLane", null) ||
              stageTvConfig.containsTask("assignExchangeLaneIfReady", null));
      // Lanes occupied by this visit's carrier, found with the position's own lane passed as the
      // second argument.
      Collection<Lane> occupiedLanes = Lane.findAllLanesByOccupyingCarrier(inTvdtls.getCvdCv(), inTrkGatePos.getLane());
      // Outside lane-assigning and yard stages, lanes are cleared only at out stages; at any other
      // such stage the occupied lanes stay as they are.
      if (! isLaneAssignmentStage && ! inTrkGatePos.getStage().isYard()) {
        if (inTrkGatePos.getStage().isOutStage()) {
            for (Lane lane : occupiedLanes) {
                clearTruckInLane(lane, inTvdtls);
            }
        }
      } else {
          for (Lane lane : occupiedLanes) {
            if ( lane instanceof ExchangeLane) {
                ExchangeLane xchln = (ExchangeLane)lane;
                String laneExchangeAreaId = (xchln.getXchlnXcharea() != null ? xchln.getXchlnXcharea().getXchareaId() : null);
                // Exchange lanes in the position's area are kept, and a null position area matches
                // a lane with no area; for example, at area A a truck holding an exchange lane in
                // A and a gate lane keeps only the exchange lane.
                boolean sameArea = (inTrkGatePos.getExchangeAreaId() != null && inTrkGatePos.getExchangeAreaId().equals(laneExchangeAreaId))
                    || (inTrkGatePos.getExchangeAreaId() == null && xchln.getXchlnXcharea() == null); // last case is when the next stage is null
                if (! sameArea)
                    clearTruckInLane(lane, inTvdtls);
            }
            else clearTruckInLane(lane, inTvdtls);
        }
      }
    }
  }

  @Override
  public void clearTruckFromLanes(TruckVisitDetails inTvdtls, Lane inExcludelane) {
    if (inTvdtls != null) {
      // Clears every lane this visit's carrier occupies, with inExcludelane passed to the lookup.
      for (Lane lane : Lane.findAllLanesByOccupyingCarrier(inTvdtls.getCvdCv(), inExcludelane)) {
        clearTruckInLane(lane, inTvdtls);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void recordTruckInLane(TruckGatePosition inTruckGatePosition, ScanSet inScan, TruckVisitDetails inTvdtls, String inTruckLicenseNbr, String inTruckId, String inBatNbr, Long inGosTvKey, boolean inTvdtlsRequired, boolean inCheckStageFail) {
    // One timestamp is used for the in-lane time of this record.
    Date now = new Date();

    // Stray lanes are cleared first, so the lane recorded below is the one the truck is left in.
    cleanupLanesForTruckVisit(inTruckGatePosition, inTvdtls);
    String exchangePos = null;
    if (inTvdtls != null) {
        // The visit position is updated only when the gate position names an exchange area.
        if (inTruckGatePosition.getExchangeAreaId() != null) {
            updateTruckVisitWithPos(inTvdtls,inTruckGatePosition);
        }
    }

    // record the truck in the lane
    if (inTruckGatePosition.hasLane()) {
        Lane lane = inTruckGatePosition.getLane();
        lane.setLaneInLaneTime(now);
        // Both branches refill or reset the lane; only the second replaces the scan set, after
        // maintenance, because a reset with a null visit clears it.
        if (lane.getLaneScanSet() != null && lane.hasScanSet(inScan)) {
          // the scan set is already in the lane
          maintainLaneTruckVisit(lane, inTvdtls, inTruckGatePosition.getEffectiveStageId()); // if tvdtls is null, the lane is reset
      } else {
        maintainLaneTruckVisit(lane, inTvdtls, inTruckGatePosition.getEffectiveStageId());      // test tvdtls for null, if null then reset
        lane.setLaneScanSet(inScan);

        }
        // A null key leaves the value that maintainLaneTruckVisit copied from the visit or
        // cleared.
        if (inGosTvKey != null) {
            lane.setLaneGosTvKey(inGosTvKey);
        }
        // The gate lane stage is set again here to the effective stage, after
        // maintainLaneTruckVisit.
        GateLane gatln = GateLane.loadLaneByPrimaryKey(lane.getLaneGkey());
        if (gatln != null) gatln.setGatelnStageId(inTruckGatePosition.getEffectiveStageId());
        // Status precedence is scan error, then a required visit that is missing, then failed
        // stage checks, then WAITING; this replaces the WAITING or EMPTY status set by
        // maintainLaneTruckVisit.
        if (inScan != null && inScan.hasError()) lane.setLaneTruckStatus(LaneTruckStatusEnum.FAILURE);
        else if (inTvdtlsRequired && inTvdtls == null) lane.setLaneTruckStatus(LaneTruckStatusEnum.FAILURE);
        else if (inCheckStageFail) lane.setLaneTruckStatus(LaneTruckStatusEnum.CHECKS_FAILED);
        else                  lane.setLaneTruckStatus(LaneTruckStatusEnum.WAITING);
    } // if there is no lane, there is no status either

    // A scan error also puts the visit in TROUBLE and applies the SCAN_FAIL action only if that
    // action is worse than its current one.
    if (inScan != null && inScan.hasError() && inTvdtls !=null) {
      inTvdtls.setTruckActionIfWorse(TruckAction.findBuiltInAction(TruckActionEnum.SCAN_FAIL));
      inTvdtls.setTvdtlsStatus(TruckVisitStatusEnum.TROUBLE);
    }

    // handling truck images
    if (inScan != null && inScan.getScanImages() != null && inTvdtls != null) {
      // Each scan image becomes a visit image located at this gate position.
      for (ScanImage scanimg : (Set<ScanImage>) inScan.getScanImages()) {
        TruckVisitImage tvimg = TruckVisitImage.findOrCreate(scanimg.getScanimgId(), scanimg.getScanimgUrl(), scanimg.getScanimgCaptured(), inTvdtls);
        tvimg.setTvimgLocation(inTruckGatePosition);
        tvimg.setTvimgSubject(scanimg.getScanimgSubject());
        tvimg.setTvimgSetId(scanimg.getScanimgSetId());
      }
    }

  }
  /**
   * Sets the visit position to the lane id for an exchange lane and to the area id otherwise,
   * choosing the matching error key for updateTruckVisitPos.
   */
  void updateTruckVisitWithPos(final TruckVisitDetails inTvdtls, final TruckGatePosition inTruckGatePosition) {
    boolean isTzArrival = false;
    String exchangePos;
    PropertyKey errorKey;
    Lane lane = inTruckGatePosition.getLane();
    if (lane != null && lane.isExchangeLane()) {
        exchangePos = inTruckGatePosition.getLaneId();
        errorKey = RoadPropertyKeys.GATE__FAILED_TO_ASSIGN_EXCHANGELANEPOS_TO_TV;
    } else {
        exchangePos = inTruckGatePosition.getExchangeAreaId();   // exchange area shown at gates, exchange location ID in logs
        errorKey = RoadPropertyKeys.GATE__FAILED_TO_ASSIGN_EXCHANGEAREA_TO_TV;
        // Any position without an exchange lane is treated as a transfer-zone arrival.
        isTzArrival = true;
    }

    RoadBizUtil.updateTruckVisitPos(inTvdtls, exchangePos, errorKey);

    // For an exchange lane, arrival is recorded only if the lane is already WAITING; within
    // recordTruckInLane this runs before the lane status is set, so the status checked is the one
    // left by earlier calls; short-circuiting means lane is non-null here whenever it is read.
    if (isTzArrival || LaneTruckStatusEnum.WAITING.equals(lane.getLaneTruckStatus()))  {
        RoadBizUtil.recordTvLaneArrival(inTvdtls, inTvdtls.getTvdtlsPosition());
    }
  }

  @Override
  public void recordTruckLaneUsage(TruckGatePosition inTruckGatePosition, TruckVisitDetails inTvdtls) {
    if (inTruckGatePosition.hasLane() && inTvdtls != null) {
      Lane lane = inTruckGatePosition.getLane();
      // Exchange lanes go to the visit's exchange lane; other lanes are cast to GateLane and
      // stored as entry or exit lane by stage, and other stages store nothing.
      if (lane instanceof ExchangeLane) {
        inTvdtls.setTvdtlsExchangeLane((ExchangeLane) lane);
      } else {
        if (inTruckGatePosition.getStage().isInStage()) inTvdtls.setTvdtlsEntryLane((GateLane) lane);
        else if (inTruckGatePosition.getStage().isOutStage()) inTvdtls.setTvdtlsExitLane((GateLane) lane);
      }
    }
  }

  @Override
  public void maintainLaneTruckStatus(Lane inLane, boolean inEndOfStage, TruckAction inTruckAction) {
    // A BARRIER status is never changed here.
    if (! LaneTruckStatusEnum.BARRIER.equals(inLane.getLaneTruckStatus())) { // no status change
      if (TruckAction.truckGoesForward(inTruckAction)) {
        // At the end of a stage a forward-moving truck empties the lane only when it has no loop
        // detector; lanes with one keep their status.
        if (inEndOfStage) {
          if (! inLane.hasLoopDetector()) inLane.setLaneTruckStatus(LaneTruckStatusEnum.EMPTY);
        } else {
          // A null action reaching this branch clears the status; any other forward action marks
          // TROUBLE.
          if (inTruckAction == null) inLane.setLaneTruckStatus(null);
          else inLane.setLaneTruckStatus(LaneTruckStatusEnum.TROUBLE);
        }
      } else if (TruckAction.isRetry(inTruckAction)) inLane.setLaneTruckStatus(LaneTruckStatusEnum.PROCESSING);
      else if (TruckAction.isBuiltIn(inTruckAction, TruckActionEnum.SCAN_FAIL)) inLane.setLaneTruckStatus(LaneTruckStatusEnum.FAILURE);
      else if (TruckAction.isBuiltIn(inTruckAction, TruckActionEnum.TROUBLE_LANE)) inLane.setLaneTruckStatus(LaneTruckStatusEnum.TROUBLE);
    } // else stays the same
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void maintainLaneTruckVisit(Lane inLane, TruckVisitDetails inLaneTruckVisit) {
    // The stage recorded on a gate lane defaults to the visit's next stage, or null when
    // resetting.
    String stageId = inLaneTruckVisit != null ? inLaneTruckVisit.getTvdtlsNextStageId() : null;
    maintainLaneTruckVisit(inLane, inLaneTruckVisit, stageId);
  }

  @Override
  public void maintainLaneTruckVisit(Lane inLane, TruckVisitDetails inLaneTruckVisit, String inStageId) {
    if ( inLane != null) {
      ExchangeLane xchln = ExchangeLane.resolveFromLane(inLane);
      GateLane gateln = GateLane.resolveFromLane(inLane);
      String laneStageId;
      if (inLaneTruckVisit != null) { // replace the carrier visit
        // Other lanes held by the same carrier are cleared through clearTruckInLane, which resets
        // them with a null visit, so the loop does not recurse further.
        Collection<Lane> occupiedLanes = Lane.findAllLanesByOccupyingCarrier(inLaneTruckVisit.getCvdCv(), inLane);
        // remove any stray lanes
        for (Lane occupiedLane : occupiedLanes) {
          if (! occupiedLane.equals(inLane)) clearTruckInLane(occupiedLane, inLaneTruckVisit);
        }
        // The lane takes the visit's carrier and scan-style fields, and its status restarts at
        // WAITING with a fresh assignment time.
        inLane.setLaneCarrierVisit(inLaneTruckVisit.getCvdCv());
        LaneScanUtil.setLaneScanTruckLicenseNbr(inLane, inLaneTruckVisit.getTvdtlsTruckLicenseNbr());
        LaneScanUtil.setLaneScanTruckId(inLane, inLaneTruckVisit.getTvdtlsTruckId());
        LaneScanUtil.setLaneScanTruckingCoId(inLane, inLaneTruckVisit.getTvdtlsTruckingCoId());
        LaneScanUtil.setLaneScanDriverLicenseNbr(inLane, inLaneTruckVisit.getTvdtlsDriverLicenseNbr());
        LaneScanUtil.setLaneScanDriverCardId(inLane, inLaneTruckVisit.getTvdtlsDriverCardId());
        LaneScanUtil.setLaneScanBatNbr(inLane, inLaneTruckVisit.getTvdtlsBatNbr());
        LaneScanUtil.setLaneScanScaleWeight(inLane, inLaneTruckVisit.getTvdtlsScaleWeight());
        LaneScanUtil.setLaneScanTvdtlsFlexString01(inLane, inLaneTruckVisit.getTvdtlsFlexString01());
        LaneScanUtil.setLaneScanTvdtlsFlexString02(inLane, inLaneTruckVisit.getTvdtlsFlexString02());
        LaneScanUtil.setLaneScanTvdtlsFlexString03(inLane, inLaneTruckVisit.getTvdtlsFlexString03());
        LaneScanUtil.setLaneScanTvdtlsFlexString04(inLane, inLaneTruckVisit.getTvdtlsFlexString04());
        LaneScanUtil.setLaneScanTvdtlsFlexString05(inLane, inLaneTruckVisit.getTvdtlsFlexString05());
        LaneScanUtil.setLaneScanTvdtlsFlexString06(inLane, inLaneTruckVisit.getTvdtlsFlexString06());
        LaneScanUtil.setLaneScanTvdtlsFlexString07(inLane, inLaneTruckVisit.getTvdtlsFlexString07());
        LaneScanUtil.setLaneScanTvdtlsFlexString08(inLane, inLaneTruckVisit.getTvdtlsFlexString08());
        inLane.setLaneGosTvKey(inLaneTruckVisit.getTvdtlsGosTvKey());
        laneStageId = inStageId;
        inLane.setLaneAssignmentTime(new Date());
        inLane.setLaneClearedTime(null);  // reset
        inLane.setLaneTruckStatus(LaneTruckStatusEnum.WAITING);
      } else {
        // Resetting clears carrier, key, mission, scan set and, for exchange lanes, move counts,
        // and stamps the cleared time; the scan set entity is only detached, not deleted.
        inLane.setLaneCarrierVisit(null);
        inLane.setLaneGosTvKey(null);
        laneStageId = null;
        inLane.setLaneClearedTime(new Date());
        inLane.setLaneMission(null);
          inLane.setLaneScanSet(null);
          if (xchln != null) {
              xchln.setXchlnMoveCount(null);
              xchln.setXchlnMovesToGo(null);
          }
        inLane.setLaneTruckStatus(LaneTruckStatusEnum.EMPTY);
      }
      // Gate lanes record the stage, or null after a reset; exchange lanes have no stage field.
      if (gateln != null) gateln.setGatelnStageId(laneStageId);
    }
  }

  @Override
  public void clearScans(Lane inLane) {
      if (inLane != null && inLane.getLaneScanSet() != null) {
          ScanSetBase scan = inLane.getLaneScanSet();
          // The lane's reference is cleared before the delete so the lane no longer points at the
          // removed scan set.
          inLane.setLaneScanSet(null);
          Roastery.getHibernateApi().delete(scan);
      }
  }

  @Override
  public void clearTruckInLane(Lane inLane, TruckVisitDetails inTvdtls) {
    // Clears the lane only when this visit's carrier is the one in it; lanes held by other trucks
    // are left alone.
    if (inLane != null && inLane.isCarrierInLane(TruckVisitDetails.getCv(inTvdtls))) {
      clearAnyTruckFromLane(inLane);
    }
  }

  @Override
  public void clearAnyTruckFromLane(Lane inLane) {
    // Resets the lane whoever occupies it, through the null-visit path of maintainLaneTruckVisit.
    maintainLaneTruckVisit(inLane, null);
    inLane.setLaneTruckStatus(LaneTruckStatusEnum.EMPTY);
  }

  @Override
  public void updateLaneTruckStatus(Lane inLane, LaneTruckStatusEnum inStatusEnum, TruckVisitDetails inTvdtls) {
      // The status changes only if the lane holds this visit's carrier.
      if (inLane.isCarrierInLane(inTvdtls.getCvdCv())) inLane.setLaneTruckStatus(inStatusEnum);
  }

  @Override
  public Long exchangeAreaCapacity(ExchangeArea inXcharea) {
    // A missing buffer size counts as 0.
    Integer bufferSize = inXcharea.getXchareaBufferSize()!=null?inXcharea.getXchareaBufferSize().intValue():0;
    Long capacity=0L;
    Integer availableExchangeLanes=0;
    if (inXcharea.hasLanes()) {
        Set<ExchangeLane> lanes = inXcharea.getXchareaLanes();
        // count the lanes available for call-up
        for (ExchangeLane lane : lanes) {
            // Only lanes available for call-up count, and only when the area has lanes.
            if (lane.isLaneAvailableForCallup()) {
                availableExchangeLanes ++;
            }
        }
    }
    // Trucks counted as on the drive are active at the stage with id "yard", bound for this area,
    // and not yet holding an exchange lane.
    List<TruckVisitDetails> yardTruckVisits = TruckVisitDetails.findTVActiveAtStage("yard");
    Long trucksOnDrive = 0L;
    if (yardTruckVisits != null && ! yardTruckVisits.isEmpty() && inXcharea.getXchareaId() != null) {
      for (TruckVisitDetails yardTruckVisit : yardTruckVisits) {
          if (yardTruckVisit.getTvdtlsNextExchangeAreaId() != null &&
                  yardTruckVisit.getTvdtlsNextExchangeAreaId().equals(inXcharea.getXchareaId()) &&
                      yardTruckVisit.getTvdtlsExchangeLane() == null) // ignore trucks already in the lane
              trucksOnDrive++;
      }
    }
    // The result can be negative; for example buffer 2, three available lanes and four trucks on
    // the drive give 2 + 3 - 4 = 1.
    capacity = bufferSize+availableExchangeLanes - trucksOnDrive;
    return capacity;
  }

  @Override
  public Long transtainerExchangeAreaCapacity(ExchangeArea inXcharea, TruckVisitDetails inTruckVisitDetails) {
    Long capacity = 0L;
    // No visit, or an area that is not a transfer-zone transtainer block, gives capacity 0.
    if (inTruckVisitDetails == null) return capacity;

    Boolean isTranstainerTransferZone = (inXcharea != null  ? inXcharea.isTransferZoneTranstainerBlock() : false);
    inTruckVisitDetails.getTvdtlsNextExchangeAreaId();
    if (! isTranstainerTransferZone) return capacity;

    String truckNextStage = inTruckVisitDetails.getTvdtlsNextStageId();
    CachedGateConfiguration config = inTruckVisitDetails.getGateConfiguration();
    final CachedGateStage yardStage = config.getYardStage();
    // The call-up stage defaults to the yard stage and is replaced by a call-up stage whose id
    // matches the next stage, ignoring case; if several match, the last one wins.
    CachedGateStage callupStage = config.getYardStage();
    List<CachedGateStage> allCallupStages = config.getCallupStages();
    for(final CachedGateStage stage : allCallupStages) {
        if (truckNextStage.equalsIgnoreCase(stage.getId())) {
            callupStage = stage;
        }
    }
    ExchangeLane appointedExchangeLane = inTruckVisitDetails.getTvdtlsNextTransactionAppointedExchangeLane(yardStage, inXcharea.getXchareaId());
    // With no appointed lane this text stands in for the id compared against other trucks'
    // appointed lanes below.
    String appointedExchangeLaneID = "no appointed exchange lane ID";
    if (appointedExchangeLane != null) {
        appointedExchangeLaneID = appointedExchangeLane.getLaneId();
    }
    final IArgoYardUtils argoYardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");
    AbstractBin exchangeAreaBin = inXcharea.getTranstainerTransferZoneBlock();
    // The block's traffic direction decides whether neighbouring lanes lie below or above the
    // appointed lane in the ascending order.
    String direction = argoYardUtils.getTrafficDirection(exchangeAreaBin);
    ChassisProfile chassisProfile = inTruckVisitDetails.getTvdtlsChassisProfile();
    // Without a chassis profile the TEU is 1 when the next transaction's chassis fits 30, else 0;
    // a value above 0 makes the second neighbour count.
    Integer chassisTotalTEU = 0;
    if(chassisProfile == null){
        Chassis truckChassis = inTruckVisitDetails.getTvdtlsNextTransactionChassis(callupStage, inXcharea.getXchareaId());
        if(truckChassis != null && truckChassis.getEqEquipType().fits30()){
            chassisTotalTEU +=1;
        }
    } else {
        chassisTotalTEU = chassisProfile.getTotalTeu();
    }
    // Only ACTIVE lanes in ascending order take part in the neighbour lookup.
    List<ExchangeLane> orderedExchangeLanes = inXcharea.getOrderedLanes(LaneAssignmentSequenceEnum.ASC);
    List<ExchangeLane> orderedActiveExchangeLanes = new ArrayList<ExchangeLane>();
    for(ExchangeLane aLane : orderedExchangeLanes){
        if( LifeCycleStateEnum.ACTIVE.equals(aLane.getLifeCycleState() ) ){
            orderedActiveExchangeLanes.add(aLane);
        }
    }
    // indexOf gives -1 when the appointed lane is null or not active; for an ascending direction
    // the lookup then yields position 0.
    int appointedLaneIndex = orderedActiveExchangeLanes.indexOf(appointedExchangeLane);
    ExchangeLane firstAdjacentExchangeLane = null;
    try{
        // An out-of-range neighbour becomes null and is logged; for example with five active lanes
        // and the appointed lane at index 4, ascending, index 5 is out of range.
        if(direction.equalsIgnoreCase("DESCENDING")){
            firstAdjacentExchangeLane = orderedActiveExchangeLanes.get(appointedLaneIndex - 1);
        } else{
            firstAdjacentExchangeLane = orderedActiveExchangeLanes.get(appointedLaneIndex + 1);
        }
    } catch(IndexOutOfBoundsException e) {
        firstAdjacentExchangeLane = null;
        LOGGER.warn(e);
    }


    ExchangeLane secondAdjacentExchangeLane = null;
    // The second neighbour is looked up only for a positive chassis TEU.
    if(chassisTotalTEU > 0){
        try{
            if(direction.equalsIgnoreCase("DESCENDING")){
                secondAdjacentExchangeLane = orderedActiveExchangeLanes.get(appointedLaneIndex - 2);
            } else{
                secondAdjacentExchangeLane = orderedActiveExchangeLanes.get(appointedLaneIndex + 2);
            }
        } catch(IndexOutOfBoundsException e) {
            secondAdjacentExchangeLane = null;
            LOGGER.warn(e);
        }
    }

    Integer bufferSize = inXcharea.getXchareaBufferSize()!=null?inXcharea.getXchareaBufferSize().intValue():0;
    Integer laneBufferSize = inXcharea.getXchareaLaneBufferSize()!=null?inXcharea.getXchareaLaneBufferSize().intValue():0;
    Integer availableExchangeLane=0;
    // At most one lane is counted, and only when the appointed lane and every non-null neighbour
    // are available for call-up.
    if(firstAdjacentExchangeLane == null){
        if(appointedExchangeLane != null && appointedExchangeLane.isLaneAvailableForCallup()){
            availableExchangeLane++;
        }
    } else if(secondAdjacentExchangeLane == null) {
        if(firstAdjacentExchangeLane.isLaneAvailableForCallup() && appointedExchangeLane != null && appointedExchangeLane.isLaneAvailableForCallup()){
            availableExchangeLane++;
        }
     } else {
        if(secondAdjacentExchangeLane.isLaneAvailableForCallup() && firstAdjacentExchangeLane.isLaneAvailableForCallup() && appointedExchangeLane != null && appointedExchangeLane.isLaneAvailableForCallup()){
            availableExchangeLane++;
        }
    }

    Long trucksOnDrive = 0L;
    // Trucks on the drive are yard-stage visits appointed to the same lane id and not yet in an
    // exchange lane.
    List<TruckVisitDetails> yardTruckVisits = TruckVisitDetails.findTVActiveAtStage(config.getYardStage().getId());
    if (yardTruckVisits != null && ! yardTruckVisits.isEmpty() && inXcharea.getXchareaId() != null) {
      for (TruckVisitDetails yardTruckVisit : yardTruckVisits) {
          ExchangeLane thisTruckAppointedExchangeLane = yardTruckVisit.getTvdtlsNextTransactionAppointedExchangeLane(config.getYardStage(), inXcharea.getXchareaId());
          if (thisTruckAppointedExchangeLane != null &&
                  thisTruckAppointedExchangeLane.getLaneId().equals(appointedExchangeLaneID) &&
                      yardTruckVisit.getTvdtlsExchangeLane() == null) // ignore trucks already in the lane
              trucksOnDrive++;
      }
    }
    // A positive lane buffer smaller than the area buffer replaces it; for example buffer 5, lane
    // buffer 2, one available lane and one truck on the drive give 2 + 1 - 1 = 2.
    if(laneBufferSize > 0 && laneBufferSize < bufferSize){
        capacity = laneBufferSize+availableExchangeLane-trucksOnDrive;
    } else{
        capacity = bufferSize+availableExchangeLane-trucksOnDrive;
    }
    return capacity;
  }


  @Override
  public boolean isTruckInLane(Lane inLane, TruckVisitDetails inTvdtls) {
      // True when the lane holds this visit's carrier visit.
      return inLane.isCarrierInLane(TruckVisitDetails.getCv(inTvdtls));
  }

    /**
     * Receives the warnings logged when a neighbour lane index is out of range.
     */
    private static final Logger LOGGER = Logger.getLogger(LaneManagerImpl.class);
}
