// Stand-in for the host platform's CargoConfig constants: the configuration settings that the road module names.
package com.talbero.cargo;

import com.talbero.framework.configuration.CodedConfig;

/**
 * The CargoConfig settings; each is read from the settings store, falling back to its default.
 */
public final class CargoConfig {

    private CargoConfig() {
    }

    public static final CodedConfig GENERATE_BARCODE_CARGO = new CodedConfig("GENERATE_BARCODE_CARGO", null);
}
