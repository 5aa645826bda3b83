/*
 * Rejects a truck whose assigned exchange lane does not support road moves. It adds a SEVERE
 * message naming the lane and the holder's exchange area id, then marks the holder aborted. A
 * truck visit with no exchange lane passes without a message.
 */
package com.talbero.road.business.adaptor.interchange;

import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import org.apache.log4j.Logger;

/**
 * This adaptor rejects a road truck transaction having an exchange lane that points toward an exchange block
 * that does not support road moves.
 *
 */
public class RejectExchangeLaneInvalidForMoveKinds extends BaseGateTaskAdaptor
        implements GateConfigurationParameterConstants {

    public static final String BEAN_ID = "rejectExchangeLaneInvalidForMoveKinds";

    @Override
    public void execute(final TransactionAndVisitHolder inOutDao) {

        // Taken from the holder rather than from the lane, so the message reports the area the
        // gate is working in.
        final String exchangeAreaId = inOutDao.getExchangeAreaId();
        final ExchangeLane exchangeLane = inOutDao.getTv().getTvdtlsExchangeLane();
        
        if (exchangeLane != null) {
            final String exchangeLaneId = exchangeLane.getLaneId();
            if (!exchangeLane.supportsRoad()) {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                                                RoadPropertyKeys.GATE__EXCHANGE_LANE_INVALID_FOR_ROAD_MOVE_KINDS,
                                                                null, new Object[]{exchangeLaneId,
                                                                exchangeAreaId}
                                                               );
                // Besides the message, the holder is flagged aborted, which this task does and
                // `RejectNoExchangeArea` does not.
                inOutDao.setAborted(true);
            }
        }
    }

    private final static Logger LOGGER = Logger.getLogger(RejectExchangeLaneInvalidForMoveKinds.class);
}
