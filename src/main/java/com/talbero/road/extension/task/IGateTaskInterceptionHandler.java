package com.talbero.road.extension.task;

/**
 * Invokes gate task extensions; the bean is "gateTaskInterceptionHandler".
 */
public interface IGateTaskInterceptionHandler {

    /**
     * Runs the extension named in the context and returns its response.
     */
    GateTaskExtensionResponse invoke(GateTaskExtensionContext inContext);
}
