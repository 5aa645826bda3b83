// Stand-in for the host platform's OrdersConfig constants: the configuration settings that the road module names.
package com.talbero.orders;

import com.talbero.framework.configuration.BooleanConfig;

/**
 * The OrdersConfig settings; each is read from the settings store, falling back to its default.
 */
public final class OrdersConfig {

    private OrdersConfig() {
    }

    public static final BooleanConfig BKNG_EXPORT_AUTO_PREADVISE = new BooleanConfig("BKNG_EXPORT_AUTO_PREADVISE", false);
    public static final BooleanConfig PREADVISE_EMPTY_HAZARDOUS_CONTAINER = new BooleanConfig("PREADVISE_EMPTY_HAZARDOUS_CONTAINER", false);
}
