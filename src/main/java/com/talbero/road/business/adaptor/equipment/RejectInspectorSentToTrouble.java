/*
 * Gate task that adds a severe message when the most recent inspection of the transaction's
 * container or chassis was marked as having had trouble. execute checks the container number first
 * and checks the chassis only if the container shows no trouble, so at most one message is added.
 */
package com.talbero.road.business.adaptor.equipment;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import org.springframework.util.StringUtils;

public class RejectInspectorSentToTrouble extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {
    public static final String BEAN_ID = "RejectInspectorSentToTrouble";

    public void execute(TransactionAndVisitHolder inOutDao) {
        TruckTransaction tran = inOutDao.getTran();
        if (eqHasTrouble(tran.getTranCtrNbr()) || eqHasTrouble(tran.getTranChsNbr())) {
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__INSPECTION_SENT_TO_TROUBLE, null, new String[0]);
        }
    }

    /**
     * Returns false when the id is null or empty, when no recent inspection is found, or when that
     * inspection's trouble flag is null or false.
     */
    private boolean eqHasTrouble(String inEqId) {
        boolean hasTrouble = false;
        if (StringUtils.hasLength(inEqId)) {
            RoadInspection inspection = RoadInspection.findRecentInspection(inEqId, null);
            if (inspection != null) {
                hasTrouble = Boolean.TRUE.equals(inspection.getInspHadTrouble());
            }
        }
        return hasTrouble;
    }
}
