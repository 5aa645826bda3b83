package com.talbero.road.business.adaptor.bundle;

import com.talbero.argo.business.reference.Equipment;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionBundle;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Cancels the transactions for the inbound equipment appearing in a bundle if a new bundle is submitting which
 * contains some or all of the equipment in one or more of those existing transactions.
 */

public class CancelTransactionsForBundledEquipment extends BaseGateTaskAdaptor {

  public static final String BEAN_ID = "cancelTransactionsForBundledEquipment";

  public void execute(TransactionAndVisitHolder inOutDao) {
    TruckTransaction tran = inOutDao.getTran();
    Gate gate = inOutDao.getGate();

    // Only a transaction that has both a bundle and a unit is processed. Otherwise no existing
    // transaction is cancelled.
    if ((tran.getTranBundle() != null) && (tran.getTranUnit() != null)) {
      for (TruckTransactionBundle tranBundledEq : (Set<TruckTransactionBundle>) tran.getTranBundle()) {
        // Bundle rows without a number are skipped, so no equipment lookup is made for them.
        if (tranBundledEq.getTranbundleNbr() != null) {
          Equipment eq = Equipment.findEquipment(tranBundledEq.getTranbundleNbr());
          cancelTransactionsForBundledEquipment(inOutDao.getTv(), eq, gate);
        }
      }
    }
  }

  /**
   * Cancel 'in' transactions
   *
   * @param inTvdtls
   * @param inBundledEq
   */
  private void cancelTransactionsForBundledEquipment(TruckVisitDetails inTvdtls, Equipment inBundledEq, Gate inGate) {
    // Get all the active 'in' transactions
    for (TruckTransaction tran : inTvdtls.getActiveTransactions(INBOUND_CLASSES)) {
      // The container check and the bare-chassis check run independently. A transaction is matched
      // on the equipment of its own kind only.
      if (tran.isContainer()) {
        if (tran.getTranContainer() != null && tran.getTranContainer().equals(inBundledEq)) {
          cancelTransactionInBundle(tran, inGate);
        }
      }
      if (tran.isBareChassis()) {
        if (tran.getTranChassis() != null && tran.getTranChassis().equals(inBundledEq)) {
          cancelTransactionInBundle(tran, inGate);
        }
      }
    }
  }

  /**
   * Cancel the transaction- set the transaction as cancel
   *
   * @param inTran
   * @param inGate
   */
  private void cancelTransactionInBundle(TruckTransaction inTran, Gate inGate) {
    // The work instruction is cancelled before the status changes to CANCEL.
    XpsAdaptor.cancelWorkInstructionForTransaction(inTran, inGate);
    inTran.setTranStatus(TranStatusEnum.CANCEL);
  }

  // Gate Transaction classes used to find transactions
  private static final List<TransactionClassEnum> INBOUND_CLASSES = new ArrayList<TransactionClassEnum>();

  static {
    // Only drop-off and through transactions on the visit are searched. Transactions of other
    // classes are never cancelled here.
    INBOUND_CLASSES.add(TransactionClassEnum.DROPOFF);
    INBOUND_CLASSES.add(TransactionClassEnum.THROUGH);
  }
}
