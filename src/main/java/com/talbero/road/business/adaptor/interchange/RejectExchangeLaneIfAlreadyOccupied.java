package com.talbero.road.business.adaptor.interchange;

import com.talbero.argo.business.atoms.LaneStatusEnum;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

/**
 * Raises a severe error when the truck's exchange lane is open, active and held by a different
 * truck visit.
 */
public class RejectExchangeLaneIfAlreadyOccupied extends BaseGateTaskAdaptor
        implements GateConfigurationParameterConstants {

    public static final String BEAN_ID = "rejectExchangeLaneIfAlreadyOccupied";

    public void execute(final TransactionAndVisitHolder inOutDao) {

        final TruckVisitDetails tvdtls = inOutDao.getTv();
        final ExchangeLane exchangeLane = tvdtls.getTvdtlsExchangeLane();
        // A null override flag also skips the check, because only an explicit FALSE runs it.
        if (Boolean.FALSE.equals(tvdtls.getOverrideErrors()) && exchangeLane != null) {
            if (isLaneOccupiedAlready(tvdtls, exchangeLane)) {
                // Only records the error. The holder is not marked aborted here.
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                                                RoadPropertyKeys.GATE__EXCHANGE_LANE_ALREADY_OCCUPIED,
                                                                null, new Object[]{tvdtls.getCvdCv().getCvId(),
                                                                exchangeLane.getLaneId()}
                                                               );
            }
        }
    }

    /**
     * Return true if the given exchange lane is occupied currently
     * If current truck owns this exchange lane, method returns false
     */
    private static boolean isLaneOccupiedAlready(final TruckVisitDetails inTruckVisitDetails,
                                                 final ExchangeLane inExchangeLane) {

        // A lane with no carrier visit is not the current truck's, but it is free, so an open active
        // lane with no carrier does not count as occupied.
        boolean isSameTruck = inExchangeLane.getLaneCarrierVisit() != null
                              && inExchangeLane.getLaneCarrierVisit().equals(inTruckVisitDetails.getCvdCv());

        return  inExchangeLane.getLaneCarrierVisit() != null
                && !isSameTruck
                && LaneStatusEnum.OPEN.equals(inExchangeLane.getLaneStatus())
                && LifeCycleStateEnum.ACTIVE.equals(inExchangeLane.getLaneLifeCycleState());

    }


}
