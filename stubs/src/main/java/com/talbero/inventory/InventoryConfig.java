// Stand-in for the host platform's InventoryConfig constants: the configuration settings that the road module names.
package com.talbero.inventory;

import com.talbero.framework.configuration.BooleanConfig;
import com.talbero.framework.configuration.CodedConfig;
import com.talbero.framework.configuration.StringConfig;

/**
 * The InventoryConfig settings; each is read from the settings store, falling back to its default.
 */
public final class InventoryConfig {

    private InventoryConfig() {
    }

    public static final BooleanConfig BILLING_CREATE_REEFER = new BooleanConfig("BILLING_CREATE_REEFER", false);
    public static final BooleanConfig BILLING_CREATE_STORAGE = new BooleanConfig("BILLING_CREATE_STORAGE", false);
    public static final BooleanConfig BILLING_UNIT_EVENTS_RETAIN_PROPERTIES_DEPARTED_UFV = new BooleanConfig("BILLING_UNIT_EVENTS_RETAIN_PROPERTIES_DEPARTED_UFV", false);
    public static final StringConfig CHASSIS_DISMOUNT_SLOT = new StringConfig("CHASSIS_DISMOUNT_SLOT", null);
    public static final CodedConfig DIRECT_DELIVERY_RAIL = new CodedConfig("DIRECT_DELIVERY_RAIL", null);
    public static final BooleanConfig INCLUDE_PAYLOAD_WEIGHT = new BooleanConfig("INCLUDE_PAYLOAD_WEIGHT", false);
    public static final BooleanConfig SECURITY_ENFORCE_EQ_STATE_MODIFY = new BooleanConfig("SECURITY_ENFORCE_EQ_STATE_MODIFY", false);
    public static final BooleanConfig STRIP_CHECK_DIGIT = new BooleanConfig("STRIP_CHECK_DIGIT", false);
}
