package com.talbero.road.portal;

/**
 * Constants of the configurable gate form fields. Its implementors spell their names out where they use them, so it declares none.
 */
public interface GateConfigurationUIConstants {
}
