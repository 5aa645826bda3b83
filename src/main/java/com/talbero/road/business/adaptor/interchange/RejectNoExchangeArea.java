/*
 * Adds a SEVERE message when XPS was called but the transaction came back with no exchange area
 * id, null or empty. It does not abort the holder.
 */
package com.talbero.road.business.adaptor.interchange;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import org.springframework.util.StringUtils;

/**
 * Rejects the transaction when XPS was called but no exchange area was assigned.
 */
public class RejectNoExchangeArea extends BaseGateTaskAdaptor
        implements GateConfigurationParameterConstants {

    public static final String BEAN_ID = "rejectNoExchangeArea";

    public void execute(final TransactionAndVisitHolder inDao) {

        // Short-circuiting means `getTran()` is read only when the XPS call was not skipped.
        // Spring's `hasLength` treats both null and "" as missing.
        if (!inDao.wasXpsCallSkipped() && !StringUtils.hasLength(inDao.getTran().getTranExchangeAreaId())) {
            RoadBizUtil.getMessageCollector().appendMessage(
                    MessageLevel.SEVERE,
                    RoadPropertyKeys.GATE__NO_EXCHANGE_AREA, null, null);
        }
    }

}
