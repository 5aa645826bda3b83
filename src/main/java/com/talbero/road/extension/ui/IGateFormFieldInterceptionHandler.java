package com.talbero.road.extension.ui;

/**
 * Invokes gate form field extensions.
 */
public interface IGateFormFieldInterceptionHandler {

    /**
     * Runs the extension named in the context and returns its response.
     */
    GateFormFieldExtensionResponse invoke(GateFormFieldExtensionContext inContext);
}
