package com.talbero.road.extension.callup;

/**
 * Invokes truck callup extensions; the bean is "truckCallupInterceptionHandler".
 */
public interface ITruckCallupInterceptionHandler {

    /**
     * Runs the extension named in the context and returns its response.
     */
    TruckCallupExtensionResponse invoke(TruckCallupExtensionContext inContext);
}
