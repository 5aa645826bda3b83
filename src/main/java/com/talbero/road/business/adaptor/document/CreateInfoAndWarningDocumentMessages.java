/*
 * Gathers every INFO and WARNING message held by the shared message collector and turns them into
 * document messages on the current truck transaction, so they can be printed on the gate document.
 */
package com.talbero.road.business.adaptor.document;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.DocumentMessage;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.util.ArrayList;
import java.util.List;

public class CreateInfoAndWarningDocumentMessages extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {

    public static final String BEAN_ID = "createInfoAndWarningDocumentMessages";

    /**
     * Collects all info and warning messages from the message collector and creates document messages on the transaction,
     * so that they can be printed on the gate document.
     */
    @Override
    public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
        TruckTransaction tran = inDao.getTran();

        List<UserMessage> msgs = new ArrayList<UserMessage>();
        // INFO messages are added before WARNING ones, and that is the order passed to
        // createDocumentMessages.
        msgs.addAll(RoadBizUtil.getMessageCollector().getMessages(MessageLevel.INFO));
        msgs.addAll(RoadBizUtil.getMessageCollector().getMessages(MessageLevel.WARNING));

        // Both lists are read before this check. With no transaction or no collected messages,
        // nothing is written.
        if (tran == null || msgs.isEmpty()) return;

        DocumentMessage.createDocumentMessages(tran, msgs);
    }

}
