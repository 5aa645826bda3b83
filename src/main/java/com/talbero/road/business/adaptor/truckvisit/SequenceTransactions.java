package com.talbero.road.business.adaptor.truckvisit;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.ICustomizableGateTaskAdaptor;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.road.portal.configuration.CachedGateStageTranTypeConfiguration;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

/**
 * Sequences the transactions of a truck visit by Gate and Exchange Area.
 * This can be overridden with extensions.
 */
public class SequenceTransactions  extends BaseGateTaskAdaptor implements ICustomizableGateTaskAdaptor , GateConfigurationParameterConstants {

  public static final String BEAN_ID = "sequenceTransactions";

  @Override
  public void execute(TransactionAndVisitHolder inDao, String inCustomCode) {
    RoadBizUtil.callCustomCode(inDao, inCustomCode,BEAN_ID);

    // Any custom code response skips the built-in sequencing. The next stage and exchange area are
    // still maintained below.
    if (inDao.getCustomCodeResponse().isEmpty()) {
      boolean allowLiftOver = inDao.isTrue("allowLiftOver");
      TruckTransaction lastDropoffTran;

      if (allowLiftOver) {
        // A base of -100 keeps every dropoff number negative, so dropoffs sort ahead of the
        // pickups numbered from 1. The returned last dropoff decides which gate and area the
        // pickups start from.
        lastDropoffTran = sequenceTransactionsByGateAndExchangeArea(null, null,
                                                                    inDao.getTv().
                                                                        getTransactionsInProgress(
                                                                            TransactionClassEnum.
                                                                                DROPOFF),
                                                                    -100);
      } else {
        lastDropoffTran = sequenceDropoffsBackToFront(inDao.getTv());
      }

      Gate lastDropoffGate = null;
      ExchangeArea lastDropoffExchangeArea = null;
      
      if (lastDropoffTran != null) {
        lastDropoffGate = lastDropoffTran.getNextGate();
        if (StringUtils.hasLength(lastDropoffTran.getTranExchangeAreaId())) {
          lastDropoffExchangeArea = ExchangeArea.findById(lastDropoffTran.getTranExchangeAreaId());
        }
      }
      
      // Pickups are ordered by gate and exchange area only when lift-over is allowed or some
      // pickup has no requested position. Their order starts from the last dropoff's gate and
      // area.
      if (allowLiftOver || !hasRequestedPickupPositions(inDao.getTv())) {
        sequenceTransactionsByGateAndExchangeArea(lastDropoffGate,lastDropoffExchangeArea, inDao.
                                                      getTv().
                                                      getTransactionsInProgress(TransactionClassEnum
                                                                                    .PICKUP), 0);

        // if the pickup positions have been assigned based on tran sequence nbrs as part of the
        // sequenceTransactionsByGate call, don't call assignPickupPositionsBasedOnSequence
        if (!hasRequestedPickupPositions(inDao.getTv())) {
          // Positions are handed out in pickup iteration order, after the spaces taken by ROTs are
          // reserved. A pickup with no space left keeps a null position and a severe message is
          // added.
          assignPickupPositionsBasedOnSequence(inDao.getTv());
        }
      }

      // Without lift-over, pickup numbers are replaced by position-based ones. This runs after
      // assignment, so it uses the positions just filled in.
      if (!allowLiftOver) {
        sequencePickupsFrontToBack(inDao.getTv());
      }

      // Every number set above is replaced here by consecutive positive numbers. The negative and
      // weighted values only fix the relative order.
      adjustSequenceNbrs(inDao);
    }
    inDao.getTv().setNextStageIdFromTransactions(inDao.getStage());
    inDao.getTv().maintainExchangeArea();
  }

  private void checkTruckFlowSequenceNbrs(Set<TruckTransaction> inTransactionsToCheck) {
    if (inTransactionsToCheck.size() > 1) {

      Set<Gate> gatesUsed = new HashSet<Gate>();
      Map<Gate, Set<ExchangeArea>> areasUsedByGate = new HashMap<Gate, Set<ExchangeArea>>();
      Map<Gate, Set<String>> missingAreasByGate = new HashMap<Gate, Set<String>>();
      Set<Gate> gatesWithNoTruckFlowSeqNbr = new HashSet<Gate>();
      Map<Gate, Set<ExchangeArea>> areasWithNoTruckFlowSeqNbrByGate = new HashMap<Gate, Set<ExchangeArea>>();

      for (TruckTransaction tran : inTransactionsToCheck) {
        Gate gate = tran.getNextGate();

        if (!gatesUsed.contains(gate)) {
          gatesUsed.add(gate);
          areasUsedByGate.put(gate, new HashSet<ExchangeArea>());
          areasWithNoTruckFlowSeqNbrByGate.put(gate, new HashSet<ExchangeArea>());
          missingAreasByGate.put(gate, new HashSet<String>());
        }

        if (gate.getGateTruckFlowSeqNbr() == null) {
          gatesWithNoTruckFlowSeqNbr.add(gate);
        }

        ExchangeArea xcharea = tran.getExchangeArea();
        if (xcharea != null) {
          areasUsedByGate.get(gate).add(xcharea);
          if (xcharea.getXchareaTruckFlowSeqNbr() == null) {
            areasWithNoTruckFlowSeqNbrByGate.get(gate).add(xcharea);
          }
        } else {
          // The area id did not resolve to an exchange area. A non-empty id is reported as
          // undefined. An empty or null id is reported as having no entry for non-exchange-area
          // transactions.
          missingAreasByGate.get(gate).add(tran.getTranExchangeAreaId());
        }
      }

      // A missing gate flow number is reported only when the transactions span more than one gate,
      // since only then is gate order needed.
      if (gatesUsed.size() > 1 && !gatesWithNoTruckFlowSeqNbr.isEmpty()) {
        for (Gate gate : gatesWithNoTruckFlowSeqNbr) {
          RoadBizUtil.appendMessage(MessageLevel.SEVERE,
                                    RoadPropertyKeys.GATE__GATE_TRUCK_FLOW_SEQ_NULL,
                                    gate.getGateId());
        }
      }

      for (Gate gate : gatesUsed) {
        Set<ExchangeArea> areasUsed = areasUsedByGate.get(gate);
        Set<String> missingAreas = missingAreasByGate.get(gate);
        Set<ExchangeArea> areasWithNoTruckFlowSeqNbr = areasWithNoTruckFlowSeqNbrByGate.get(gate);

        // Area problems are reported per gate, and only when that gate has more than one area.
        // Unresolved area ids count towards that total.
        if (areasUsed.size() + missingAreas.size() > 1) {
          if (!missingAreas.isEmpty()) {
            for (String xchareaId : missingAreas) {
              if (StringUtils.hasLength(xchareaId)) {
                RoadBizUtil.appendMessage(MessageLevel.SEVERE,
                                          RoadPropertyKeys.GATE__UNDEFINED_EXCHANGE_AREA_ID,
                                          xchareaId);
              } else {
                RoadBizUtil.appendMessage(MessageLevel.SEVERE,
                                          RoadPropertyKeys.GATE__NO_ENTRY_FOR_NON_EXCHANGE_AREA,
                                          xchareaId);
              }
            }
          }

          if (!areasWithNoTruckFlowSeqNbr.isEmpty()) {
            for (ExchangeArea xcharea : areasWithNoTruckFlowSeqNbr) {
              RoadBizUtil.appendMessage(MessageLevel.SEVERE,
                                        RoadPropertyKeys.GATE__EXCHANGE_AREA_TRUCK_FLOW_SEQ_NULL,
                                        xcharea.getXchareaId());
            }
          }
        }
      }
    }

  }

  private static void sequenceROTsFrontToBack(TruckVisitDetails inTvdtls) {
    for (TruckTransaction tran : inTvdtls.getTransactionsInProgress(TransactionClassEnum.THROUGH)) {
      tran.setTranSeqNbr(0);
    }
  }

  /**
   * Returns the dropoff transaction with the highest negative sequence nbr. only
   * used if lift-over is not allowed.
   */
  @Nullable
  public static TruckTransaction sequenceDropoffsBackToFront(TruckVisitDetails inTvdtls) {
    // Any position result above -100 replaces this starting value. With several dropoffs, the one
    // nearest the front becomes the last dropoff.
    int lastDropoffSeqNbr = -100;
    TruckTransaction lastDropoffTransaction = null;

    Set<TruckTransaction> activeDropoffs =
        inTvdtls.getTransactionsInProgress(TransactionClassEnum.DROPOFF);

    if (activeDropoffs.size() == 1) {
      lastDropoffTransaction = activeDropoffs.iterator().next();
      // Negating the position numbers the rear of the truck first. Positions 1 and 3 give -1 and
      // -3, and -3 sorts first. The last dropoff is therefore the one with the largest number,
      // which is the smallest position.
      int seqNbr = -1 *
          RoadBizUtil.getPositionSeqNbr(lastDropoffTransaction.getTranCtrTruckPosition(),
                                        lastDropoffTransaction.getEqNbr(), false);
      // A zero result becomes -1 so that the single dropoff still sorts before any pickup.
      if (seqNbr == 0) {
        seqNbr = -1;
      }
      lastDropoffTransaction.setTranSeqNbr(seqNbr);
    } else {
      for (TruckTransaction tran : activeDropoffs) {
        int seqNbr = -1 * RoadBizUtil.getPositionSeqNbr(tran.getTranCtrTruckPosition(),
                                                        tran.getEqNbr(), true);
        tran.setTranSeqNbr(seqNbr);

        if (seqNbr > lastDropoffSeqNbr) {
          lastDropoffSeqNbr = seqNbr;
          lastDropoffTransaction = tran;
        }
      }
    }
    return lastDropoffTransaction;
  }

  private static boolean hasRequestedPickupPositions(TruckVisitDetails inTvdtls) {
    // With no pickups in progress this stays true.
    boolean hasRequestedPostions = true;

    for (TruckTransaction tran : inTvdtls.getTransactionsInProgress(TransactionClassEnum.PICKUP)) {
      if (tran.getTranCtrTruckPosition() == null) {
        hasRequestedPostions = false;
      }
    }
    return hasRequestedPostions;
  }

  /**
   * Get preferred exchange area sequence list in truck flow order, starting with the given
   * exchange area if it is known.
   */
  public static List<ExchangeArea> getPreferredExchangeAreaSequence(ExchangeArea inLastTransactionExchangeArea) {
    List<ExchangeArea>  xchareas = ExchangeArea.findAllExchangeAreas();
    ExchangeArea.sortByTruckFlowSequence(xchareas);
    
    if (inLastTransactionExchangeArea != null) {
      int lastDropoffAreaIdx = xchareas.indexOf(inLastTransactionExchangeArea);
      if (lastDropoffAreaIdx >= 0) {
        // The list is rotated so the last area comes first and the areas before it wrap to the
        // end. Areas [A,B,C,D] with last C become [C,D,A,B]. An area not found in the list leaves
        // the truck-flow order unchanged.
        List<ExchangeArea> beforeLastDropoffArea = xchareas.subList(0, lastDropoffAreaIdx);
        List<ExchangeArea> fromLastDropoffAreaOnwards = xchareas.subList(lastDropoffAreaIdx,xchareas.size());
        xchareas = fromLastDropoffAreaOnwards;
        xchareas.addAll(beforeLastDropoffArea); // take the exchange areas before the last dropped container spot and move them after
      }
    }  
    return xchareas;
  }

  /**
   * Get preferred gate sequence list so the IN transactions for a gate are grouped together.
   */
  private static List<Gate> getPreferredGateSequence(Gate inLastTransactionGate) {

    List<Gate> gates = Gate.findAllGatesForFacility(ContextHelper.getThreadFacility());
    Gate.sortByTruckFlowSequence(gates);

    if (inLastTransactionGate != null) {
      Iterator<Gate> itr = gates.iterator();

      while (itr.hasNext()) {
        Gate gate = itr.next();
        if (gate.equals(inLastTransactionGate)) {
          itr.remove();
        }
      }

      // The last gate is removed wherever it appears and is then placed at index 0, so it is first
      // and listed once. It is added even if it is not one of the facility's gates.
      gates.add(0, inLastTransactionGate);  // take the last dropped container spot and move to top of list to make it first
    }
    return gates;
  }

  /**
   * Sequences the given set of tranactions by Gate and Exchange Area, numbering them on from
   * the given base sequence nbr. Returns the last transaction in the sequence.
   */
  private TruckTransaction sequenceTransactionsByGateAndExchangeArea(Gate inLastTransactionGate, ExchangeArea inLastTransactionExchangeArea,
                                                        Set<TruckTransaction> inTransactionsToSequence,
                                                        int inBaseSeqNbr) {
    TruckTransaction lastTransaction = null;
    List<Gate>  preferredGateSequence = getPreferredGateSequence(inLastTransactionGate);
    List<ExchangeArea>  preferredExchangeAreaSequence = getPreferredExchangeAreaSequence(inLastTransactionExchangeArea);

    // make sure all Truck Flow Sequence Nbrs are defined for all gates
    checkTruckFlowSequenceNbrs(inTransactionsToSequence);

    int seqNbrOffset = 0;
    // put the weighted tran sequence numbers in a sorted map and then iterate it to set
    // incremental tran sequence numbers.
    Map<Integer, TruckTransaction> sortedTransactions = new TreeMap<Integer, TruckTransaction>();
    for (TruckTransaction tran : inTransactionsToSequence) {
      seqNbrOffset++;
      setWeightedSeqNbr(preferredGateSequence, preferredExchangeAreaSequence, tran,
                        seqNbrOffset);
      // Keys stay distinct because each transaction gets its own offset. Transactions that share a
      // gate and area keep their iteration order instead of replacing one another in the map.
      sortedTransactions.put(tran.getTranSeqNbr(), tran);
    }
    // The weights only set the order. The transactions are then renumbered one by one from the
    // base. Dropoffs with base -100 become -99, -98, and so on, and pickups with base 0 become 1,
    // 2, and so on.
    int adjSeqNbr = inBaseSeqNbr;
    for (TruckTransaction tran : sortedTransactions.values()) {
      adjSeqNbr++;
      tran.setTranSeqNbr(adjSeqNbr);
      lastTransaction = tran;
    }
    return lastTransaction;
  }

  private static int setWeightedSeqNbr(List<Gate> inGateSequence, List<ExchangeArea> inExchangeAreaSequence, TruckTransaction inTran, int inSeqNbr) {
    int gateSequenceNbr = inGateSequence.indexOf(inTran.getNextGate());
    int xchareaSequenceNbr = inExchangeAreaSequence.indexOf(inTran.getExchangeArea());
    // Weight puts gate order first, exchange area second and arrival order last, so the TreeMap
    // sorts by gate, then area. For example, gate index 1, area index 2 and offset 3 give 10203. A
    // gate or area missing from its list has index -1, so it sorts ahead of index 0 at that level.
    int weightedSeqNbr = gateSequenceNbr * 10000 + xchareaSequenceNbr *100 + inSeqNbr++; // gates go into multiplies of 10000, exchange areas will be multiples of 100
    inTran.setTranSeqNbr(weightedSeqNbr);
    return inSeqNbr;
  }

  /**
   * Sequences pickup transations by their truck position.
   * 
   * @param inTvdtls -
   *          truck visit details
   */
  public static void sequencePickupsFrontToBack(TruckVisitDetails inTvdtls) {
    Set<TruckTransaction> pickupsInProgress = inTvdtls.getTransactionsInProgress(TransactionClassEnum.PICKUP);

    if (pickupsInProgress.size() == 1) {
      TruckTransaction tran = pickupsInProgress.iterator().next();
      int seqNbr = RoadBizUtil.getPositionSeqNbr(tran.getTranCtrTruckPosition(), tran.getEqNbr(),
                                                 false);
      // A zero result becomes 1 so that the single pickup still numbers after the dropoffs.
      if (seqNbr == 0) {
        seqNbr = 1;
      }
      tran.setTranSeqNbr(seqNbr);
    } else {
      for (TruckTransaction tran : 
          inTvdtls.getTransactionsInProgress(TransactionClassEnum.PICKUP)) {
        int seqNbr = 
            RoadBizUtil.getPositionSeqNbr(tran.getTranCtrTruckPosition(), tran.getEqNbr(), true);
        tran.setTranSeqNbr(seqNbr);
      }
    }
  }

  /**
   * Assigns truck positions to pickups based on position of previously assigned. Positions. We
   * keep a list of positions that are already assigned from rots and other pickups and then
   * choose free positions based on the current sequencing.
   * 
   * @param inTvdtls -
   *          the truck visit details
   */
  private static void assignPickupPositionsBasedOnSequence(TruckVisitDetails inTvdtls) {
    List<Integer> usedPositions = new ArrayList<Integer>();
    Set<TruckTransaction> rotsInProgress = inTvdtls.getTransactionsInProgress(TransactionClassEnum.THROUGH);

    // first job is to mark positions that already been used
    if (rotsInProgress.size() == 1) {
      TruckTransaction tran = rotsInProgress.iterator().next();
      int seqNbr = RoadBizUtil.getPositionSeqNbr(tran.getTranCtrTruckPosition(), tran.getEqNbr(),
                                                 false);
      // A zero result for a single ROT falls back to position 2 for a 40-foot unit and 1
      // otherwise.
      if (seqNbr == 0) {
        seqNbr = EquipBasicLengthEnum.BASIC40.
            equals(tran.getTranEqLength(EquipBasicLengthEnum.BASIC40)) ? 2 : 1;
      }
      markUsedPosition(usedPositions, tran, seqNbr);
    } else {
      for (TruckTransaction tran : rotsInProgress) {
        int seqNbr =
            RoadBizUtil.getPositionSeqNbr(tran.getTranCtrTruckPosition(), tran.getEqNbr(), true);
        markUsedPosition(usedPositions, tran, seqNbr);
      }
    }

    // second job is to assign free positions to the pickups and mark them as used
    for (TruckTransaction tran : 
        inTvdtls.getTransactionsInProgress(TransactionClassEnum.PICKUP)) {
      Integer nextFreePosition =
          getNextFreePosition(inTvdtls.getTvdtlsChassisProfile(),
                              tran.getTranEqLength(EquipBasicLengthEnum.BASIC40),
                              usedPositions);
      if (nextFreePosition != null) {
        tran.setTranCtrTruckPosition(nextFreePosition);
      } else {
        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                                        RoadPropertyKeys.GATE__NO_SPACE_ON_TRUCK_FOR_CTR,
                                                        null, new Object[]{tran.getEqNbr()});
      }
    }
  }

  private static void markUsedPosition(List<Integer> inUsedPositions, TruckTransaction inTran,
                                       int inPos) {
    inUsedPositions.add(inPos);
    
    // A 40-foot unit also blocks the positions on either side. At position 2 it marks 1, 2 and 3.
    // At position 1 it marks only 1 and 2.
    if (EquipBasicLengthEnum.BASIC40.equals(inTran.getTranEqLength(EquipBasicLengthEnum.BASIC40))) {
      if (inPos > 1) {
        inUsedPositions.add(inPos - 1);
      }
      inUsedPositions.add(inPos + 1);
    }
  }

  /**
   * Returns the next free position for the given equip length and marks it as used, or null if
   * the chassis profile has no free position left.
   */
  @Nullable
  private static Integer getNextFreePosition(ChassisProfile inChpro, EquipBasicLengthEnum inEqLength,
                                             List<Integer> inOutUsedPositions) {
    Integer pos = null;
    // 40-foot units are tried only at even positions 2, 4, 6 and so on, and other lengths at every
    // position. A null chassis profile puts no upper limit on the search. A profile without a
    // maximum for this length yields null.
    int startPos = EquipBasicLengthEnum.BASIC40.equals(inEqLength) ? 2 : 1;
    int increment = EquipBasicLengthEnum.BASIC40.equals(inEqLength) ? 2 : 1;

    for (int i = startPos; (pos == null)
        && ((inChpro == null) || ((inChpro != null)
            && (inChpro.getMaxPosition(inEqLength) != null)
        && (i <= inChpro.getMaxPosition(inEqLength)))); i +=
          increment) {
      // A slot is free only if its neighbours are unused too, two on each side for a 40-foot unit.
      // With a 40 at 2 (used 1, 2, 3), a 20-foot unit is placed at 5, because 4 is next to 3.
      List<Integer> neededPositions = new ArrayList<Integer>();
      neededPositions.add(i);
      neededPositions.add(i - 1);
      neededPositions.add(i + 1);
      if (EquipBasicLengthEnum.BASIC40.equals(inEqLength)) {
        neededPositions.add(i - 2);
        neededPositions.add(i + 2);
      }

      boolean allNeededAreAvailable = true;
      for (int n = 0;
           n < neededPositions.size() && allNeededAreAvailable; n++) {
        if (neededPositions.get(n) != null) {
          if (!inOutUsedPositions.isEmpty() &&
              inOutUsedPositions.contains(neededPositions.get(n))) {
            allNeededAreAvailable = false;
          }
        }
      }
      if (allNeededAreAvailable) {
        pos = i;
        // Only the chosen position is recorded, not its neighbours.
        inOutUsedPositions.add(pos);
      }
    }
    return pos;
  }

  /**
   * Renumbers the transactions of the visit: completed interchange transactions first, then
   * the interchange transactions in progress, with the ROTs placed before the first underway
   * one. Without interchange transactions in progress the ROTs follow the completed ones.
   */
  public static void adjustSequenceNbrs(TransactionAndVisitHolder inDao) {
    TruckVisitDetails tvdtls = inDao.getTv();
    boolean rotsIncluded = false;
    int seqNbr = 0;
    CachedGateStageTranTypeConfiguration gateStageTypeConfig = null;

    for (TruckTransaction tran : 
        tvdtls.getActiveTransactions(TransactionTypeUtil.INTERCHANGE_CLASSES)) {
      
      // Completed interchange transactions take the lowest numbers, starting from 1.
      if (tran.isComplete()) {
        seqNbr++;
        tran.setTranSeqNbr(seqNbr);
      }
    }

    Set<TruckTransaction> rotTransactions =
        tvdtls.getActiveTransactions(TransactionClassEnum.THROUGH);

    Set<TruckTransaction> interchangeTransactionsInProgress = 
        tvdtls.getTransactionsInProgress(TransactionTypeUtil.INTERCHANGE_CLASSES);

    if (!interchangeTransactionsInProgress.isEmpty()) {
      for (TruckTransaction tran : interchangeTransactionsInProgress) {
        // The ROTs are numbered just before the first underway interchange transaction and take
        // over its next gate. If none is underway, the ROTs keep their existing numbers.
        if (tran.isUnderway() && !rotsIncluded) {

          for (TruckTransaction rotTran : rotTransactions) {
            seqNbr++;
            rotTran.setTranSeqNbr(seqNbr);
            rotTran.setTranNextGate(tran.getNextGate());

            // set the next stage of the rot tran to that of the interchange transaction if
            // the rot tran's subtype has that stage configured.
            gateStageTypeConfig =
                inDao.getConfig().
                    getSubTypeStage(rotTran.getTranSubType(), tran.getTranNextStageId());
            if (gateStageTypeConfig != null) {
              rotTran.setTranNextStageId(tran.getTranNextStageId());
            }

            // A completed ROT that has a next stage is set back to OK so it is processed at that
            // stage.
            if (rotTran.getTranNextStageId() != null && TranStatusEnum.COMPLETE.equals(
                rotTran.getTranStatus())) {
              rotTran.setTranStatus(TranStatusEnum.OK);
            }
          }
          rotsIncluded = true;
        }
        seqNbr++;

        tran.setTranSeqNbr(seqNbr);

      }
    } else {
      // With no interchange transactions in progress, the ROTs are numbered after the completed
      // ones.
      for (TruckTransaction rotTran : rotTransactions) {
        seqNbr++;
        rotTran.setTranSeqNbr(seqNbr);
      }
    }
  }

  /**
   * Not supported; this task always fails with a system failure when called without custom code.
   * 
   * @param inOutDao -
   *          the object that wraps all parameters to the task
   */
  @Override
  public void execute(TransactionAndVisitHolder inOutDao) {
    // This task always fails unless it is called through the custom-code overload.
    throw BizFailure.create(FrameworkPropertyKeys.FAILURE__SYSTEM, null);
  }
}
