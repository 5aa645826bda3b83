// Stand-in for the host platform's FrameworkConfig constants: the configuration settings that the road module names.
package com.talbero.framework;

import com.talbero.framework.configuration.BooleanConfig;
import com.talbero.framework.configuration.StringConfig;

/**
 * The FrameworkConfig settings; each is read from the settings store, falling back to its default.
 */
public final class FrameworkConfig {

    private FrameworkConfig() {
    }

    public static final StringConfig DATE_TIME_DISPLAY_FORMAT = new StringConfig("DATE_TIME_DISPLAY_FORMAT", null);
    public static final BooleanConfig ENABLE_EXTENSION_CACHING = new BooleanConfig("ENABLE_EXTENSION_CACHING", false);
}
