package com.talbero.road.extension.gos;

/**
 * Invokes gate operating system (GOS) adaptor extensions.
 */
public interface IGosAdaptorInterceptionHandler {

    /**
     * Runs the extension named in the context and returns its response.
     */
    GosAdaptorExtensionResponse invoke(GosAdaptorExtensionContext inContext);
}
