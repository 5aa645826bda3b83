/*
 * Holds the gate configuration under check and the collector that the checks report into, shared
 * by every validator in one run.
 */
package com.talbero.road.business.configuration;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.business.model.GateConfiguration;

public class GateConfigurationValidatorContext {

    /**
     * Appends at SEVERE level with no field reference. setMessageCollector must have been called
     * first, or this throws NullPointerException.
     */
    public void addErrorMessage(PropertyKey inMsgKey, Object... inParms) {
        _messageCollector.appendMessage(MessageLevel.SEVERE, inMsgKey, null, inParms);
    }

    /**
     * Works like the error variant, but at WARNING level.
     */
    public void addWarningMessage(PropertyKey inMsgKey, Object... inParms) {
        _messageCollector.appendMessage(MessageLevel.WARNING, inMsgKey, null, inParms);
    }

    public GateConfiguration getGateConfiguration() {
        return _gateConfiguration;
    }

    public void setGateConfiguration(GateConfiguration inGateConfiguration) {
        _gateConfiguration = inGateConfiguration;
    }

    public MessageCollector getMessageCollector() {
        return _messageCollector;
    }

    public void setMessageCollector(MessageCollector inMessageCollector) {
        _messageCollector = inMessageCollector;
    }

    /**
     * Both fields start null and are filled only through the setters.
     */
    private GateConfiguration _gateConfiguration;
    private MessageCollector _messageCollector;
}
