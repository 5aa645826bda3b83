package com.talbero.road.business.adaptor.container;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.apache.commons.lang.StringUtils;

public class RejectCtrHazardsNotChecked
        extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectCtrHazardsNotChecked";

    /**
     * Verify that if container has Hazards, it is checked
     *
     * @param inOutDao The collection of current business objects
     * @throws BizViolation is thrown if the gate task fails
     */
    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {

        TruckTransaction tran = inOutDao.getTran();

        if (tran != null ) {
            Hazards tranhaz = tran.getTranHaz();
            // A null hazard-checked flag is treated as not checked, so any hazards present are
            // then reported.
            Boolean hazCheck = (tran.getTranIsHazardChecked() == null ? Boolean.FALSE : tran.getTranIsHazardChecked());

            // Check to see if the transaction has hazards and if they are checked.
            if ((tranhaz != null) && (!hazCheck)) {
                // A null container number shows as an empty string in the message.
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                                                RoadPropertyKeys.GATE__HAZARDOUS_CTR_NOT_CHECKED,
                                                                null, new Object[]{StringUtils.stripToEmpty(tran.getTranCtrNbr())});

            }
        }
    }
}
