package com.talbero.road.extension.callup;

/**
 * Invokes send truck callup message extensions; the bean is "sendTruckCallupMsgInterceptionHandler".
 */
public interface ISendTruckCallupMsgInterceptionHandler {

    /**
     * Runs the extension named in the context and returns its response.
     */
    SendTruckCallupMsgExtensionResponse invoke(SendTruckCallupMsgExtensionContext inContext);
}
