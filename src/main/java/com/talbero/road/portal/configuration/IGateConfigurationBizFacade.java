package com.talbero.road.portal.configuration;

import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;

import java.io.Serializable;

/**
 * Validates changes to a gate configuration.
 */
public interface IGateConfigurationBizFacade {

    /**
     * Only the entity name "GateConfiguration" runs validation. For any other name the context's
     * collector was never set, so null is returned. The incoming collector is never written to;
     * results go to a new collector.
     */
    MessageCollector validate(UserContext inUserContext, MessageCollector inOutMsgCollector, Serializable inGateConfigGkey, String inEntityName, FieldChanges inFcs);
}
