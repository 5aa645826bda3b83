/*
 * Checks that each container on a truck sits at a truck position its chassis profile supports for
 * that container's length, and that no two containers of the same direction (inbound or outbound)
 * need the same slot. The public execute picks one path from what the holder carries: a gate
 * appointment, a truck visit appointment (reported as unsupported), a single transaction, or the
 * whole truck visit. The appointment and transaction paths first record the slots taken by the
 * other active items of the same direction without messages, then check the current item against
 * them with messages. The visit path checks every active transaction together and moves those on
 * clashing slots into trouble through the workflow manager. The shared state is a set of used
 * slots that grows only when a container fits completely.
 */
package com.talbero.road.business.adaptor.truckvisit;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.internationalization.ITranslationContext;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.IContainerOnTruck;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.workflow.WFTransactionManager;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Gate task that validates truck positions against the chassis profile; it does nothing when no
 * chassis profile is found.
 */
public class RejectBadTruckPosition extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {

  public static final String BEAN_ID = "rejectBadTruckPosition";

  /**
   * The checks are tried in a fixed order: a gate appointment first, then a truck visit
   * appointment, then a transaction, and only then the whole truck visit.
   */
  @Override
  public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
    if (inDao.hasAppointment()) {
      execute(inDao.getAppt());
    } else if (inDao.hasTruckVisitAppointment()) {
      execute(inDao.getTvAppt());
    } else if (inDao.hasTransaction()) {
      execute(inDao.getTran());
    } else {
      execute(inDao.getTv(), inDao.getGate(), inDao.isTroubleClerk(), inDao.getGateClientType());
    }
  }

  /**
   * The chassis profile comes from the truck visit appointment, so a gate appointment without one
   * is skipped with no message.
   */
  private void execute(GateAppointment inGappt) {
    TruckVisitAppointment tvappt = inGappt.getGapptTruckVisitAppointment();
    if (tvappt != null) {
      execute(inGappt, tvappt);
    }
  }

  private void execute(GateAppointment inGappt, TruckVisitAppointment inTvappt) {
    // Both directions are checked even when the inbound check has already reported an error.
    ChassisProfile chpro = inTvappt.getTvapptChassisProfile();
    if (chpro != null) {
      checkInboundAppointment(inGappt, chpro);
      checkOutboundAppointment(inGappt, chpro);
    }
  }

  /**
   * Position checks are not run at truck visit appointment level; a severe "not supported" message
   * names this task's class.
   */
  private void execute(TruckVisitAppointment inTvappt) {
    RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.WF__TASK_NOT_SUPPORTED_AT_LEVEL, getClass().getSimpleName());
  }

  private void execute(TruckTransaction inTran) {
    // The chassis profile is read from the transaction's truck visit.
    ChassisProfile chpro = inTran.getTranTruckVisit().getTvdtlsChassisProfile();
    if (chpro != null) {
      checkInboundTransaction(inTran, chpro);
      checkOutboundTransaction(inTran, chpro);
    }
  }

  private void execute(TruckVisitDetails inTvdtls,
                       Gate inGate,
                       boolean inIsTroubleClerk,
                       GateClientTypeEnum inClientType)
      throws BizViolation {

    // Without a chassis profile there is nothing to check positions against.
    ChassisProfile chpro = inTvdtls.getTvdtlsChassisProfile();
    if (chpro != null) {
      // Inbound and outbound transactions are checked separately, each with its own message keys,
      // because a container leaving and one arriving may use the same slot.
      checkAndRevertTransactions(inTvdtls, inGate, inIsTroubleClerk, TransactionTypeUtil
          .INBOUND_CLASSES, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_INBOUND, RoadPropertyKeys
          .GATE__CHASSIS_PROFILE_WONT_TAKE_CONTAINER_INBOUND, chpro, inClientType);

      checkAndRevertTransactions(inTvdtls, inGate, inIsTroubleClerk, TransactionTypeUtil
          .OUTBOUND_CLASSES, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_OUTBOUND, RoadPropertyKeys
          .GATE__CHASSIS_PROFILE_WONT_TAKE_CONTAINER_OUTBOUND, chpro, inClientType);
    }
  }

  private static void checkInboundTransaction(TruckTransaction inTran, ChassisProfile inChpro) {

    // Only container receivals and through transactions take an inbound position.
    if (inTran.isContainer() && (inTran.isReceival() || inTran.isThrough())) {
      // The current transaction is excluded so that it is not counted as clashing with itself.
      Set<TruckTransaction> otherInboundTransactions = TruckTransaction.exclude(inTran, inTran.getTranTruckVisit().getActiveTransactions
          (TransactionTypeUtil.INBOUND_CLASSES));
      Set<Integer> usedPositions = new HashSet<Integer>();
      Set<Integer> conflictingPositions = new HashSet<Integer>();
      // The null keys mean clashes among the other transactions produce no messages here. This
      // call only fills usedPositions, and the conflict set is thrown away.
      checkActiveTransactionsByClass(inChpro,
                                     (Collection) otherInboundTransactions,
                                     usedPositions,
                                     conflictingPositions,
                                     null, null);

      // The current transaction is then checked against the slots already claimed, with message
      // keys, so that only its own clash or unsupported position is reported.
      checkCurrentTransaction(inChpro, inTran, usedPositions,
                              RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_INBOUND,
                              RoadPropertyKeys.GATE__CHASSIS_PROFILE_WONT_TAKE_CONTAINER_INBOUND);
    }
  }

  private static void checkOutboundTransaction(TruckTransaction inTran, ChassisProfile inChpro) {

    // Only container deliveries and through transactions take an outbound position.
    if (inTran.isContainer() && (inTran.isDelivery() || inTran.isThrough())) {
      Set<TruckTransaction> otherOutboundTransactions = TruckTransaction.exclude(inTran, inTran.getTranTruckVisit().getActiveTransactions
          (TransactionTypeUtil.OUTBOUND_CLASSES));
      Set<Integer> usedPositions = new HashSet<Integer>();
      Set<Integer> conflictingPositions = new HashSet<Integer>();
      checkActiveTransactionsByClass(inChpro,
                                     (Collection) otherOutboundTransactions,
                                     usedPositions,
                                     conflictingPositions,
                                     null, null);

      checkCurrentTransaction(inChpro, inTran, usedPositions, RoadPropertyKeys
          .GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_OUTBOUND, RoadPropertyKeys
                                  .GATE__CHASSIS_PROFILE_WONT_TAKE_CONTAINER_OUTBOUND);
    }
  }

  /**
   * Same check as for inbound transactions, but the other appointments come from the truck visit
   * appointment.
   */
  private static void checkInboundAppointment(GateAppointment inGappt, ChassisProfile inChpro) {

    // The outbound check mirrors this one but applies to deliveries and through appointments.
    if (inGappt.isContainer() && (inGappt.isReceival() || inGappt.isThrough())) {
      Set<Integer> usedPositions = new HashSet<Integer>();

      // The truck visit appointment may be missing; then only the current appointment is checked
      if (inGappt.getGapptTruckVisitAppointment() != null) {

        Set<GateAppointment> otherInboundAppointments =
            GateAppointment.exclude(inGappt, inGappt.getGapptTruckVisitAppointment().getActiveAppointments(TransactionTypeUtil
                .INBOUND_CLASSES));
        Set<Integer> conflictingPositions = new HashSet<Integer>();
        checkActiveTransactionsByClass(inChpro,
                                       (Collection) otherInboundAppointments,
                                       usedPositions,
                                       conflictingPositions,
                                       null, null);
      }
      // When there is no truck visit appointment, usedPositions is empty, so only the chassis
      // profile support test can fail.
      checkCurrentTransaction(inChpro, inGappt, usedPositions,
                              RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_INBOUND,
                              RoadPropertyKeys.GATE__CHASSIS_PROFILE_WONT_TAKE_CONTAINER_INBOUND);
    }
  }

  private static void checkOutboundAppointment(GateAppointment inGappt, ChassisProfile inChpro) {

    if (inGappt.isContainer() && (inGappt.isDelivery() || inGappt.isThrough())) {
      Set<Integer> usedPositions = new HashSet<Integer>();

      // The truck visit appointment may be missing; then only the current appointment is checked
      if (inGappt.getGapptTruckVisitAppointment() != null) {

        Set<GateAppointment> otherOutboundAppointments =
            GateAppointment.exclude(inGappt, inGappt.getGapptTruckVisitAppointment().getActiveAppointments(TransactionTypeUtil
                .OUTBOUND_CLASSES));
        Set<Integer> conflictingPositions = new HashSet<Integer>();
        checkActiveTransactionsByClass(inChpro,
                                       (Collection) otherOutboundAppointments,
                                       usedPositions,
                                       conflictingPositions,
                                       null, null);

      }
      // The current appointment is checked against the slots claimed by the other outbound
      // appointments, and any error is reported with the outbound keys.
      checkCurrentTransaction(inChpro, inGappt, usedPositions,
                              RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_OUTBOUND,
                              RoadPropertyKeys.GATE__CHASSIS_PROFILE_WONT_TAKE_CONTAINER_OUTBOUND);
    }
  }

  /**
   * Checks all active transactions of one direction together, with messages, and puts each
   * transaction whose truck position falls in the conflict set into trouble at its current stage
   * and gate.
   */
  private static void checkAndRevertTransactions(TruckVisitDetails inTvdtls,
                                                 Gate inGate,
                                                 boolean inIsTroubleClerk,
                                                 List<TransactionClassEnum> inTransactionClasses,
                                                 PropertyKey inOverlapErrorKey,
                                                 PropertyKey inChassisProfileErrorKey,
                                                 ChassisProfile inChpro,
                                                 GateClientTypeEnum inClientType)
      throws BizViolation {
    Collection<TruckTransaction> transactions;
    // The TreeMap orders transactions by visit order but puts deliveries last, so earlier
    // non-delivery transactions claim slots first. For example, a receival at sequence 1, a
    // delivery at sequence 2 and a through transaction at sequence 3 are keyed 1, 1002 and 3, and
    // are checked in the order receival, through, delivery.
    Map<Integer, TruckTransaction> sortedTransactions = new TreeMap<Integer, TruckTransaction>();
    int tranSeq = 0;
    for (TruckTransaction tran : inTvdtls.getActiveTransactions(inTransactionClasses)) {
      tranSeq++;
      if (tran.isDelivery()) {
        // Deliveries are sorted after all other transactions
        sortedTransactions.put(tranSeq + 1000, tran);
      } else {
        sortedTransactions.put(tranSeq, tran);
      }
    }
    transactions = sortedTransactions.values();
    Set<Integer> usedPositions = new HashSet<Integer>();
    Set<Integer> conflictingPositions = new HashSet<Integer>();
    // The error messages were already appended during the check, and the loop below runs only when
    // at least one container failed.
    if (!checkActiveTransactionsByClass(inChpro, (Collection) transactions, usedPositions, conflictingPositions, inOverlapErrorKey, inChassisProfileErrorKey)) {
      // The thread's message collector is saved here so that it can be restored in the finally
      // block, even if submitting a trouble transaction throws.
      MessageCollector mainMc = RoadBizUtil.getMessageCollector();
      try {
        for (TruckTransaction tran : transactions) {
          // Transactions without a truck position cannot be matched against the conflict set, so
          // they are left alone.
          if (tran.getTranCtrTruckPosition() != null) {
            // The conflict set also holds the slots next to each clash, so a transaction beside
            // the clashing one can be sent to trouble too.
            if (conflictingPositions.contains(tran.getTranCtrTruckPosition())) {
              // Each trouble submission gets a fresh collector, which keeps its messages out of
              // the main collector.
              TransactionParms.getBoundParms().setMessageCollector(MessageCollectorFactory.createMessageCollector());

              // The next stage and the next gate are set to the current ones, so the transaction
              // stays where it is while it is in trouble.
              tran.setTranStatus(TranStatusEnum.TROUBLE);
              tran.setTranNextStageId(tran.getTranStageId());
              tran.setTranNextGate(tran.getTranGate());

              List<UserMessage> msgs = new ArrayList<UserMessage>();
              // The message uses the overlap key with the transaction's truck position as its only
              // argument.
              MetafieldUserMessageImp msg = new MetafieldUserMessageImp(inOverlapErrorKey, null, new Object[]{tran.getTranCtrTruckPosition()});
              msg.setSeverity(MessageLevel.SEVERE);
              msgs.add(msg);
              // The workflow manager is chosen by gate, current stage, transaction subtype and
              // client type.
              WFTransactionManager wf = WFTransactionManager.getWFManager(inGate, tran.getTranStageId(), tran.getTranSubType(), inClientType, null);
              wf.submitTroubleTransaction(inTvdtls, tran, inGate, null, inIsTroubleClerk, new PrintRequestList(), msgs);
            }
          }
        }
      } finally {
        TransactionParms.getBoundParms().setMessageCollector(mainMc);
      }
    }
  }

  /**
   * Wraps a single item in a one-element set so that it goes through the same check as a group. If
   * it fits, its slots are added to inUsedPositions, and its conflict set is discarded.
   */
  private static void checkCurrentTransaction(ChassisProfile inChpro,
                                              IContainerOnTruck inCtrOnTruck,
                                              Set<Integer> inUsedPositions,
                                              PropertyKey inOverlapErrorKey,
                                              PropertyKey inChassisProfileErrorKey) {

    Set<IContainerOnTruck> ctrsOnTruck = new LinkedHashSet<IContainerOnTruck>();
    ctrsOnTruck.add(inCtrOnTruck);
    Set<Integer> conflictingPositions = new HashSet<Integer>();
    checkActiveTransactionsByClass(inChpro,
                                   ctrsOnTruck,
                                   inUsedPositions,
                                   conflictingPositions,
                                   inOverlapErrorKey,
                                   inChassisProfileErrorKey);
  }

  /**
   * Checks every container even after one fails, so that all errors are reported and every
   * container that fits still claims its slots. It returns true only if all containers pass.
   */
  private static boolean checkActiveTransactionsByClass(ChassisProfile inChpro,
                                                        Collection<IContainerOnTruck> inCtrsOnTruck,
                                                        Set<Integer> inUsedPositions,
                                                        Set<Integer> inOutConflictingPositions,
                                                        PropertyKey inOverlapErrorKey,
                                                        PropertyKey inChassisProfileErrorKey) {
    boolean hasError = false;
    for (IContainerOnTruck ctrOnTruck : inCtrsOnTruck) {
      // A position number of zero or less is skipped by checkPositionAvailable, so such a
      // container always passes.
      int pos = RoadBizUtil.getPositionSeqNbr(ctrOnTruck.getPositionOnTruck(), ctrOnTruck.getEqNbr(), false);
      if (!checkPositionAvailable(inChpro,
                                  ctrOnTruck.getEqNbr(),
                                  ctrOnTruck.getEqLength(EquipBasicLengthEnum.BASIC40),
                                  pos,
                                  inUsedPositions,
                                  inOutConflictingPositions,
                                  inOverlapErrorKey,
                                  inChassisProfileErrorKey)) {
        hasError = true;
      }
    }
    return !hasError;
  }

  /**
   * A positive position must be in the profile's supported set for that length, and none of its
   * required slots may already be used. If a slot is taken, that slot and its neighbours are
   * marked as conflicting and the container claims nothing.
   */
  private static boolean checkPositionAvailable(ChassisProfile inChassisProfile,
                                                String inEqNbr,
                                                EquipBasicLengthEnum inEqLength,
                                                int inPos,
                                                Set<Integer> inOutUsedPositions,
                                                Set<Integer> inOutConflictingPositions,
                                                PropertyKey inOverlapErrorKey,
                                                PropertyKey inChassisProfileErrorKey) {

    // Local set of slots that failed; it also makes sure each slot gets only one overlap message
    // per call.
    Set<Integer> positionErrors = new HashSet<Integer>();

    if (inPos > 0) {
      if (inChassisProfile.getSupportedPositions(inEqLength).contains(inPos)) {

        boolean isInConflict = false;

        Set<Integer> reqdPositions = getRequiredPositions(inEqLength, inPos);
        for (Integer reqdPos : reqdPositions) {
          if (!check20SlotAvailable(reqdPos, inPos, inEqLength, inOutUsedPositions, inOverlapErrorKey, positionErrors)) {
            isInConflict = true;
            inOutConflictingPositions.add(reqdPos);
            // Example: a 40-foot container centred at 3 needs slots {2,3,4,5}. If slot 4 is taken,
            // then 4, 3, 5, 2 and 6 are marked as conflicting. The guards keep marked slots at 1
            // or above.
            if (reqdPos > 1) {
              inOutConflictingPositions.add(reqdPos - 1);
            }
            inOutConflictingPositions.add(reqdPos + 1);

            if (EquipBasicLengthEnum.BASIC40.equals(inEqLength)) {
              if (reqdPos > 2) {
                inOutConflictingPositions.add(reqdPos - 2);
              }
              inOutConflictingPositions.add(reqdPos + 2);
            }
          }
        }
        // Slots are claimed only when all of them are free, so a container that fails does not
        // block the containers checked after it.
        if (!isInConflict) {
          inOutUsedPositions.addAll(reqdPositions);
        }
      } else {
        // With a null key the unsupported position is still counted as an error, but no message is
        // written.
        if (inChassisProfileErrorKey != null) {
          ITranslationContext tranCtx = TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext());
          String eqLengthDesc = tranCtx.getMessageTranslator().getMessage(inEqLength.getDescriptionPropertyKey());
          // The message arguments are the profile id, the equipment number, the translated length
          // description and the position.
          RoadBizUtil.getMessageCollector().
              appendMessage(MessageLevel.SEVERE, inChassisProfileErrorKey, null,
                            new Object[]{inChassisProfile.getChproId(), inEqNbr, eqLengthDesc, inPos});
        }
        positionErrors.add(inPos);
      }

    }
    // An overlap makes this false only when an overlap key was given, because
    // recordPositionNotAvailable adds to positionErrors only in that case. An unsupported position
    // makes it false in every case.
    return positionErrors.isEmpty();
  }


  /**
   * Returns the slots a container occupies around its center position: two for a 20-foot container, four otherwise.
   */
  public static Set<Integer> getRequiredPositions(EquipBasicLengthEnum inEqLength, Integer inCenterPos) {
    Set<Integer> reqdPositions = new HashSet<Integer>();
    reqdPositions.add(inCenterPos);
    reqdPositions.add(inCenterPos + 1);
    if (!EquipBasicLengthEnum.BASIC20.equals(inEqLength)) {
      reqdPositions.add(inCenterPos - 1);
      reqdPositions.add(inCenterPos + 2);
    }
    return reqdPositions;
  }

  private static boolean check20SlotAvailable(Integer inPos, Integer inCtrPos, EquipBasicLengthEnum inEqLength,
                                              Set<Integer> inUsedPositions, PropertyKey inErrorKey, Set<Integer> inPositionErrors) {

    boolean isAvailable;
    // Availability depends only on slots claimed by containers checked earlier; slots marked as
    // conflicting do not count here.
    if (inUsedPositions.contains(inPos)) {
      isAvailable = false;
      recordPositionNotAvailable(inPos, inCtrPos, inEqLength, inErrorKey, inPositionErrors);
    } else {
      isAvailable = true; // need not add to used slots now since caller will add *all* slots for a container successfully checked
    }
    return isAvailable;
  }

  /**
   * Appends at most one message per slot within a single position check, with the slot, the
   * translated length and the centre position as arguments. With a null key it records nothing.
   */
  private static void recordPositionNotAvailable(Integer inPos,
                                                 Integer inCtrPos,
                                                 EquipBasicLengthEnum inEqLength,
                                                 PropertyKey inErrorKey,
                                                 Set<Integer> inPositionErrors) {
    if (inErrorKey != null) {
      if (!inPositionErrors.contains(inPos)) {
        ITranslationContext tranCtx = TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext());
        String eqLengthDesc = tranCtx.getMessageTranslator().getMessage(inEqLength.getDescriptionPropertyKey());
        RoadBizUtil.getMessageCollector().
            appendMessage(MessageLevel.SEVERE, inErrorKey, null, new Object[]{inPos, eqLengthDesc, inCtrPos});
        inPositionErrors.add(inPos);
      }
    }
  }


}
