/*
 * Runs optional custom code for a gate transaction, then appends one user message whose level and
 * property key RoadBizUtil reads from the holder. Custom code can suppress the message by putting
 * Boolean.FALSE first in the holder's response list. If the first response is not a Boolean, a
 * severe type-mismatch message is logged and the user message is still appended. A BizViolation is
 * added to the message collector rather than propagated.
 */
package com.talbero.road.business.adaptor;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

/**
 * Bean responsible for logging a {@link com.talbero.framework.util.message.UserMessage}
 * for a particular message level and {@link PropertyKey} determined by custom code.
 *
 */
public class LogUserMessage extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants,
        ICustomizableGateTaskAdaptor {


    /**
     * Also passed to callCustomCode to say which adaptor is running the custom code.
     */
    public static final String BEAN_ID = "logUserMessage";

    @Override
    public void execute(TransactionAndVisitHolder inDao, String inCustomCode) {
        try {
            RoadBizUtil.callCustomCode(inDao, inCustomCode, BEAN_ID);

            // See if we even need to continue (custom code may 'disable' it)
            Boolean isEnabled = Boolean.TRUE;
            // Only the first response entry is examined, and an empty list leaves logging enabled.
            boolean isResponse = !inDao.getCustomCodeResponse().isEmpty();

            if (isResponse) {
                Object response = inDao.getCustomCodeResponse().get(0);
                if (response instanceof Boolean) {
                    isEnabled = (Boolean)response;
                } else {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                            RoadPropertyKeys.GATE__UNEXPECTED_TYPE_CUSTOM_CODE_RESPONSE, null,
                            new Object[] { response.getClass().getName(), Boolean.class.getName()} );
                }
            }

            if (isEnabled) {
                // Both the severity and the key are taken from the holder, which custom code may
                // have set during the call above.
                MessageLevel msgLevel = RoadBizUtil.getSeverity(inDao);
                PropertyKey msgKey = RoadBizUtil.getUserMessageKey(inDao);

                RoadBizUtil.getMessageCollector().appendMessage(msgLevel, msgKey, null, new Object[0]);
            }
        } catch (BizViolation bve) {
            RoadBizUtil.getMessageCollector().appendMessage(bve);
        }
    }

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {
        // Delegates with a null custom code name, so the enabled check and logging follow the same
        // path as a customized call.
        execute(inOutDao, null);
    }
}
