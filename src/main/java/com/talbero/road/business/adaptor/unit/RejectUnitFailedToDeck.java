/*
 * Rejects a received unit or bare chassis whose position lies on the slot configured as the
 * failed-to-deck slot. The holder entry unwraps the transaction and runs the bean entry. That
 * entry reads the "failedToDeckSlot" task parameter from the transaction, compares it with the
 * position's slot after trimming whitespace, and appends a SEVERE message on a match. A missing
 * parameter or a non-receival transaction produces its own SEVERE message instead.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IBizTaskParm;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import org.springframework.util.StringUtils;

public class RejectUnitFailedToDeck extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor, GateConfigurationParameterConstants {

    public static final String BEAN_ID        = "rejectUnitFailedToDeck";

    /**
     * Execute the business logic
     * @param inDao        Input/Output data access object.
     */
    public void execute(TransactionAndVisitHolder inDao) throws BizViolation {

        // A null transaction ends the task silently, without even the invalid-task message.
        TruckTransaction tran =  inDao.getTran();
        if (tran != null) {
            execute(tran);
        }
    }

    public void execute(IUnitBean inTran) throws BizViolation {

        if (inTran.isReceival()) { // Receival

            String eqNbr;
            LocPosition pos;
            // For a bare chassis, the chassis number and position are checked; otherwise, the
            // container number and position are.
            if (inTran.isBareChassis()) { // Chassis
                eqNbr = inTran.getTranChsNbr();
                pos = inTran.getTranChsPosition();
            } else { // Container
                eqNbr = inTran.getTranCtrNbr();
                pos = inTran.getTranCtrPosition();
            }

            // Without a position, nothing is checked and no missing-parameter message is raised.
            if (pos != null) {
                IBizTaskParm param = inTran.getBizTaskParm();
                String fldSlotId = null;
                if (param != null) {
                    // The parameter is cast to String, so a value of another type would throw
                    // ClassCastException here.
                    fldSlotId = (String) param.get("failedToDeckSlot");
                }
                if (fldSlotId == null) {
                    RoadBizUtil.getMessageCollector().appendMessage(
                                MessageLevel.SEVERE,
                                RoadPropertyKeys.GATE__TASK_MISSING_PARAMETER,
                                null,
                                new Object[] {"failedToDeckSlot", BEAN_ID});
                } else { // Check the slot
                    // Both sides are trimmed, so " B1 " matches "B1"; a null slot stays null under
                    // Spring's trimWhitespace, equals returns false, and no message is raised.
                    if (StringUtils.trimWhitespace(fldSlotId).equals(StringUtils.trimWhitespace(pos.getPosSlot()))) {
                        // On specified failed to deck slot
                        RoadBizUtil.getMessageCollector().appendMessage(
                                MessageLevel.SEVERE,
                                RoadPropertyKeys.GATE__UNIT_FAILED_TO_DECK,
                                null,
                                new String[] {eqNbr});
                    }
                }
            }
        } else { // Not receival
            // This task applies only to receivals; running it on any other transaction reports a
            // misconfigured task.
            RoadBizUtil.getMessageCollector().appendMessage(
                MessageLevel.SEVERE,
                RoadPropertyKeys.GATE__INVALID_TASK,
                null,
                new Object[] {BEAN_ID});

        }
    }
}
