/*
 * Runs a gate task against one transaction-and-visit holder. Before execution it clears the
 * holder's custom code response, and execution goes to the task's tv-tran entry point. On failure
 * it marks the visit, and the transaction if there is one, as in trouble, and records the action
 * chosen for that failure.
 */
package com.talbero.road.business.workflow;

import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TruckActionEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.TruckAction;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.portal.configuration.CachedGateTask;

public class TvTranBizTask extends AbstractBizTaskTemplate {
 
    public TvTranBizTask(TransactionAndVisitHolder inTvTranHolder) {
        super(inTvTranHolder);
        _tvTranHolder = inTvTranHolder;
    }
 
    @Override
    protected void preTaskExecution(CachedGateTask inTask) {
        _tvTranHolder.resetCustomCodeResponse();
    }
 
    @Override
    protected void execute(CachedGateTask inTask) {
        inTask.executeTvTranTask(_tvTranHolder);
    }
 
    public String toStringExtended() {
        StringBuilder sb = new StringBuilder();
 
        sb.append(toString() + " - ");
        sb.append("TransactionAndVisitHolder:" + _tvTranHolder.toStringExtended());
 
        return sb.toString();
    }
 
    @Override
    protected void onTaskFailure(CachedGateTask inTask) {
        markTranStatusToTrouble(inTask);
    }
 
    private void markTranStatusToTrouble(CachedGateTask inTask) {
        TruckVisitDetails tvdtls = _tvTranHolder.getTv();
        TruckTransaction tran = _tvTranHolder.getTran();
 
        // Boolean.TRUE.equals treats a null appointment flag as false.
        if (Boolean.TRUE.equals(inTask.isAppointmentTask())) {
            _tvTranHolder.setAppointmentFailure(true);
        }
 
        // Check if Task defined an Action to record
        TruckAction trkact = TruckAction.findById(inTask.getTruckActionId());
        // The action is chosen in order: the one configured on the task, then the adaptor's
        // default, then the default failure action, which depends on whether the stage opens the
        // barrier on trouble.
        if (trkact == null) {
            trkact = inTask.getAdaptor().getDefaultAction();
            if (trkact == null) {
                trkact = TruckAction.getDefaultFailureAction(_tvTranHolder.getStage().openBarrierOnTrouble());
            }
        }
 
        // For a trouble clerk, send a truck that stays at the stage to the TROUBLE_DESK instead.
        if (GateClientTypeEnum.CLERK.equals(_tvTranHolder.getGateClientType()) && _tvTranHolder.isTroubleClerk()) {
          // Only an action that keeps the truck at the stage is swapped for the built-in trouble
          // desk action; other actions pass through unchanged.
          if (TruckAction.truckStaysAtStage(trkact)) {
              trkact = TruckAction.findBuiltInAction(TruckActionEnum.TROUBLE_DESK);
          }
        }
 
        // Set the Status and Truck Action, if Worse
        tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.TROUBLE);
        // The visit status is set to TROUBLE regardless, but its stored action changes only if the
        // new one is worse.
        tvdtls.setTruckActionIfWorse(trkact);
        // Transaction status and action are touched only when the holder has a transaction.
        if (_tvTranHolder.hasTransaction()) {
            tran.setTranStatus(TranStatusEnum.TROUBLE);
            tran.setTruckActionIfWorse(trkact);
        }
 
        // Record the Truck Action
        _tvTranHolder.recordTruckAction(trkact);
    }
 
    private TransactionAndVisitHolder _tvTranHolder;
}
