/*
 * Assigns an exchange lane through the laneManager bean, either to the holder's current
 * transaction or to its whole truck visit. Any custom code configured for the task runs first, and
 * the default assignment happens only if that code left no response. When the
 * checkReefersUnplugged parameter is set, a warning is added if any delivery reefer of the truck
 * visit is still plugged in. Only the two-argument execute is usable.
 */
package com.talbero.road.business.adaptor.interchange;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.ICustomizableGateTaskAdaptor;
import com.talbero.road.business.api.LaneManager;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

public class AssignExchangeLane extends BaseGateTaskAdaptor implements ICustomizableGateTaskAdaptor,
        GateConfigurationParameterConstants {

    public final static String BEAN_ID = "assignExchangeLane";

    /**
     * ASSIGNMENT_SEQUENCE_ASCENDING = if value is '1'
     */
    public final static byte ASSIGNMENT_SEQUENCE_ASCENDING = 1;

    /**
     * ASSIGNMENT_SEQUENCE_RANDOM = if value is '0'
     */
    public final static byte ASSIGNMENT_SEQUENCE_RANDOM = 0;

    /**
     * ASSIGNMENT_SEQUENCE_DESCENDING = if value is '-1'
     */
    public final static byte ASSIGNMENT_SEQUENCE_DESCENDING = -1;


    public void execute(TransactionAndVisitHolder inDao, String inCustomCode) {
        //First check to see if we have a custom code, if so execute it and use the return values instead of doing any default
        RoadBizUtil.callCustomCode(inDao, inCustomCode, BEAN_ID);

        //If no custom code call default behavior
        if (inDao.getCustomCodeResponse().isEmpty()) {
            // Boolean.TRUE.equals makes an absent or null parameter behave like false.
            Boolean checkReefersUnplugged = RoadBizUtil.getBooleanParam(inDao, "checkReefersUnplugged");

            LaneManager laneMgr = (LaneManager) Roastery.getBean("laneManager");
            // With a current transaction, only that transaction is assigned; otherwise the truck
            // visit as a whole is handed to the lane manager. Both calls report problems at SEVERE
            // level.
            if (inDao.hasTransaction()) {
                laneMgr.assignExchangeLane(inDao.getTran(), MessageLevel.SEVERE);
            } else {
                laneMgr.assignExchangeLane(inDao.getTv(), MessageLevel.SEVERE);
            }

            if (Boolean.TRUE.equals(checkReefersUnplugged) && !inDao.getTv().allDeliveryReefersUnplugged()) {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.WARNING, RoadPropertyKeys.GATE__REEFER_NOT_UNPLUGGED, null, null);
            }
        }
    }

    /**
     * The task must be called with the custom code argument, so this form always fails with a
     * BizFailure.
     */
    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {
        throw BizFailure.create("Wrong execute method called on ICustomizableGateTaskAdaptor AssignExchangeLane");
    }
}
