package com.talbero.road.portal;

/**
 * Constants of the gate configuration templates used to set gates up. Its implementors spell their names out where they use them, so it declares none.
 */
public interface GateConfigurationTemplateConstants {
}
