/*
 * Submits each in-progress transaction of the truck visit that has not passed the current stage,
 * if it is a bare chassis and isChassis is set, or its container position is wheeled and
 * toFromWheeledAreas is set. Nothing runs when the holder is not OK. Each submit goes through
 * RoadManager with the holder's gate, print requests and extension data. A BizViolation only
 * appends its exception chain, so the remaining transactions are still tried.
 */
package com.talbero.road.business.adaptor.truckvisit;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

/*
*
*  Auto Submit Transactions
*   Submits the in-progress transactions that have not passed the current stage,
*   for bare chassis and/or wheeled containers as enabled by the task parameters.
*
*   Anything that would not allow the transaction to be submitted should be blocked prior to running this.
*
*/

public class AutoSubmitTransactions extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {

    public static final String BEAN_ID = "autoSubmitTransactions";

    public void execute(TransactionAndVisitHolder inWfCtx) {


        if (inWfCtx.isOk()) {
            boolean submitTransactionsForChassis = inWfCtx.isTrue("isChassis");
            boolean submitTransactionsForWheeledAreas = inWfCtx.isTrue("toFromWheeledAreas");

            for (TruckTransaction tran : inWfCtx.getTv().getTransactionsInProgress()) {

                if (!tran.hasPassedStage(inWfCtx.getStage().getId())) {
                    boolean doSubmit = false;
                    // Either condition is enough; a transaction matching both is still submitted
                    // only once.
                    if (tran.isBareChassis() && submitTransactionsForChassis) doSubmit = true;
                    if (tran.isCtrPosWheeled() && submitTransactionsForWheeledAreas ) doSubmit = true;
                    if (doSubmit) {
                        RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
                        try {
                            // The transaction's stage is set to the current stage before the
                            // submit and stays set even if the submit throws.
                            tran.setTranStageId(inWfCtx.getStage().getId());
                            // Both field-change sets are empty, so the submit carries no field
                            // edits besides the stage set on the transaction above.
                            roadMgr.submitTransaction(tran, new FieldChanges(), new FieldChanges(), inWfCtx.getGate(), inWfCtx.getGateClientType(),
                                                      inWfCtx.getPrintRequests(), inWfCtx.getExtensionData());
                        } catch (BizViolation bve) {
                            RoadBizUtil.appendExceptionChain(bve);
                        }
                    }
                }
            }
        }
    }

}
