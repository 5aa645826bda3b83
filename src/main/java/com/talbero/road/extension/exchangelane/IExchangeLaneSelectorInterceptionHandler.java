package com.talbero.road.extension.exchangelane;

/**
 * Invokes exchange lane selector extensions; the bean is "transactionExchangeLaneSelectorInterceptionHandler".
 */
public interface IExchangeLaneSelectorInterceptionHandler {

    /**
     * Runs the extension named in the context and returns its response.
     */
    ExchangeLaneSelectorExtensionResponse invoke(ExchangeLaneSelectorExtensionContext inContext);
}
