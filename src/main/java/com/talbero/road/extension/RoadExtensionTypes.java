/*
 * Holds the extension type identifiers for the road module as static constants. Each one is
 * obtained once, when the class is initialized, by passing ExtensionTypeIdFactory.valueOf a key
 * string identical to the constant's own name. The class keeps no other state.
 */
package com.talbero.road.extension;

import com.talbero.extension.type.ExtensionTypeIdFactory;
import com.talbero.extension.type.IExtensionTypeId;

/**
 * <p> Road Extension Types.</p>
 *
 */
public class RoadExtensionTypes {
	
  /**
   * The private constructor keeps the class from being instantiated, so the identifiers are
   * reached only through the static fields.
   */
  private RoadExtensionTypes(){}

  /**
   * Each key string here spells its field name exactly; keep the two in step when adding or
   * renaming a type.
   */
  public static final IExtensionTypeId TRUCK_VISIT_ACTION_INTERCEPTOR = ExtensionTypeIdFactory.valueOf("TRUCK_VISIT_ACTION_INTERCEPTOR");
  public static final IExtensionTypeId TRANSACTION_ACTION_INTERCEPTOR = ExtensionTypeIdFactory.valueOf("TRANSACTION_ACTION_INTERCEPTOR");
  public static final IExtensionTypeId GATE_TASK_INTERCEPTOR = ExtensionTypeIdFactory.valueOf("GATE_TASK_INTERCEPTOR");
  public static final IExtensionTypeId GATE_WORKFLOW_INTERCEPTOR = ExtensionTypeIdFactory.valueOf("GATE_WORKFLOW_INTERCEPTOR");
  public static final IExtensionTypeId GATE_API_HANDLER_INTERCEPTOR = ExtensionTypeIdFactory.valueOf("GATE_API_HANDLER_INTERCEPTOR");
  public static final IExtensionTypeId TRUCK_CALLUP_INTERCEPTOR = ExtensionTypeIdFactory.valueOf("TRUCK_CALLUP_INTERCEPTOR");
  public static final IExtensionTypeId SEND_TRUCK_CALLUP_MSG_INTERCEPTOR = ExtensionTypeIdFactory.valueOf("SEND_TRUCK_CALLUP_MSG_INTERCEPTOR");
  public static final IExtensionTypeId GOS_ADAPTOR_INTERCEPTOR = ExtensionTypeIdFactory.valueOf("GOS_ADAPTOR_INTERCEPTOR");
  public static final IExtensionTypeId TRANSACTION_EXCHANGE_LANE_SELECTOR_INTERCEPTOR = ExtensionTypeIdFactory.valueOf("TRANSACTION_EXCHANGE_LANE_SELECTOR_INTERCEPTOR");
  public static final IExtensionTypeId GATE_UI_FIELD_INTERCEPTOR = ExtensionTypeIdFactory.valueOf("GATE_UI_FIELD_INTERCEPTOR");
  public static final IExtensionTypeId GATE_APPOINTMENT_INTERCEPTOR = ExtensionTypeIdFactory.valueOf("GATE_APPOINTMENT_INTERCEPTOR");
  /**
   * This is the only key ending in EXTENSION rather than INTERCEPTOR, but its string still matches
   * the field name.
   */
  public static final IExtensionTypeId APPT_QUOTA_RULE_EXTENSION = ExtensionTypeIdFactory.valueOf("APPT_QUOTA_RULE_EXTENSION");
}
