// Stand-in for the host platform's ArgoPropertyKeys constants: the message and label keys (property keys) that the road module names.
package com.talbero.argo;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/**
 * Message and label keys, each named by its constant.
 */
public interface ArgoPropertyKeys {

    PropertyKey AGENT_TITLE = PropertyKeyFactory.valueOf("AGENT_TITLE");
    PropertyKey ARG_EXPORT_SNX = PropertyKeyFactory.valueOf("ARG_EXPORT_SNX");
    PropertyKey CNTR_NOTIFICATION_NOT_ALLOWED = PropertyKeyFactory.valueOf("CNTR_NOTIFICATION_NOT_ALLOWED");
    PropertyKey CONSOLES = PropertyKeyFactory.valueOf("CONSOLES");
    PropertyKey CONTAINER_ID_REQUIRED = PropertyKeyFactory.valueOf("CONTAINER_ID_REQUIRED");
    PropertyKey DETAILS = PropertyKeyFactory.valueOf("DETAILS");
    PropertyKey EQID_INVALID_CHECK_DIGIT = PropertyKeyFactory.valueOf("EQID_INVALID_CHECK_DIGIT");
    PropertyKey EQUIPMENT_NOT_FOUND = PropertyKeyFactory.valueOf("EQUIPMENT_NOT_FOUND");
    PropertyKey EQUIPTYPE_IS_OBSOLETE = PropertyKeyFactory.valueOf("EQUIPTYPE_IS_OBSOLETE");
    PropertyKey ERRKEY__TRYING_TO_DELETE_CONSOLE_WITH_CREDIT_CARD_READERS = PropertyKeyFactory.valueOf("ERRKEY__TRYING_TO_DELETE_CONSOLE_WITH_CREDIT_CARD_READERS");
    PropertyKey ERROR_IN_GENERIC_WS_INVOKE_USER_INVALID = PropertyKeyFactory.valueOf("ERROR_IN_GENERIC_WS_INVOKE_USER_INVALID");
    PropertyKey ERROR_VALID_GATE_TRANSACTION_EXISTS = PropertyKeyFactory.valueOf("ERROR_VALID_GATE_TRANSACTION_EXISTS");
    PropertyKey ERROR_VESSEL_VISIT_LOCKED_GATE = PropertyKeyFactory.valueOf("ERROR_VESSEL_VISIT_LOCKED_GATE");
    PropertyKey FIELDS = PropertyKeyFactory.valueOf("FIELDS");
    PropertyKey FIELD_GROUP_TRANSACTION = PropertyKeyFactory.valueOf("FIELD_GROUP_TRANSACTION");
    PropertyKey GATE_LANE_PRINTERS = PropertyKeyFactory.valueOf("GATE_LANE_PRINTERS");
    PropertyKey GATE_YARD_BLOCKS = PropertyKeyFactory.valueOf("GATE_YARD_BLOCKS");
    PropertyKey GENERAL = PropertyKeyFactory.valueOf("GENERAL");
    PropertyKey GROOVY_EXECUTION_FAILURE = PropertyKeyFactory.valueOf("GROOVY_EXECUTION_FAILURE");
    PropertyKey GROUP_TITLE = PropertyKeyFactory.valueOf("GROUP_TITLE");
    PropertyKey INBOUND_TRUCK_VISIT_REQUIRED = PropertyKeyFactory.valueOf("INBOUND_TRUCK_VISIT_REQUIRED");
    PropertyKey INFO_NOTIFICATIONS_NOT_CREATED = PropertyKeyFactory.valueOf("INFO_NOTIFICATIONS_NOT_CREATED");
    PropertyKey INSTANCE_SECURITY_NOT_VISIBLE = PropertyKeyFactory.valueOf("INSTANCE_SECURITY_NOT_VISIBLE");
    PropertyKey INVALID_CONAINTER_NUMBER = PropertyKeyFactory.valueOf("INVALID_CONAINTER_NUMBER");
    PropertyKey INVALID_FACILITY_ID = PropertyKeyFactory.valueOf("INVALID_FACILITY_ID");
    PropertyKey INVALID_OPERATOR_ID = PropertyKeyFactory.valueOf("INVALID_OPERATOR_ID");
    PropertyKey LANES = PropertyKeyFactory.valueOf("LANES");
    PropertyKey LANE_NON_UNIQUE_ID = PropertyKeyFactory.valueOf("LANE_NON_UNIQUE_ID");
    PropertyKey LANE_STATUS_NOT_AVAILABLE = PropertyKeyFactory.valueOf("LANE_STATUS_NOT_AVAILABLE");
    PropertyKey MANDATORY_ATTRIBUTE_FOR_API = PropertyKeyFactory.valueOf("MANDATORY_ATTRIBUTE_FOR_API");
    PropertyKey MISSING_REQD_PARM = PropertyKeyFactory.valueOf("MISSING_REQD_PARM");
    PropertyKey NO_ACTIVE_EQUIPMENT = PropertyKeyFactory.valueOf("NO_ACTIVE_EQUIPMENT");
    PropertyKey NO_EXPORTER = PropertyKeyFactory.valueOf("NO_EXPORTER");
    PropertyKey NO_IMPLEMENTATION = PropertyKeyFactory.valueOf("NO_IMPLEMENTATION");
    PropertyKey NO_TRUCK_VISIT_FOR_TRUCK = PropertyKeyFactory.valueOf("NO_TRUCK_VISIT_FOR_TRUCK");
    PropertyKey OUTBOUND_TRUCK_VISIT_REQUIRED = PropertyKeyFactory.valueOf("OUTBOUND_TRUCK_VISIT_REQUIRED");
    PropertyKey PODRULE_IN_RANGE = PropertyKeyFactory.valueOf("PODRULE_IN_RANGE");
    PropertyKey PODRULE_NOT_IN_RANGE = PropertyKeyFactory.valueOf("PODRULE_NOT_IN_RANGE");
    PropertyKey PRINTERS = PropertyKeyFactory.valueOf("PRINTERS");
    PropertyKey PRINTER_NO_ADDRESS_OR_QUEUE_NAME = PropertyKeyFactory.valueOf("PRINTER_NO_ADDRESS_OR_QUEUE_NAME");
    PropertyKey PRIORITY_GROUP_TITLE = PropertyKeyFactory.valueOf("PRIORITY_GROUP_TITLE");
    PropertyKey RECORD_SERVICE_EVENT = PropertyKeyFactory.valueOf("RECORD_SERVICE_EVENT");
    PropertyKey REPORT_INVALID_FIELD = PropertyKeyFactory.valueOf("REPORT_INVALID_FIELD");
    PropertyKey ROUTING_POINT_NOT_FOUND = PropertyKeyFactory.valueOf("ROUTING_POINT_NOT_FOUND");
    PropertyKey SCHEMA_NOT_FOUND = PropertyKeyFactory.valueOf("SCHEMA_NOT_FOUND");
    PropertyKey TEMP_NOT_IDEAL_TEMP_FOR_COMMODITY = PropertyKeyFactory.valueOf("TEMP_NOT_IDEAL_TEMP_FOR_COMMODITY");
    PropertyKey TEMP_NOT_REQUIRED_FOR_COMMODITY = PropertyKeyFactory.valueOf("TEMP_NOT_REQUIRED_FOR_COMMODITY");
    PropertyKey TEMP_REQUIRED_FOR_COMMODITY = PropertyKeyFactory.valueOf("TEMP_REQUIRED_FOR_COMMODITY");
    PropertyKey TEMP_TOO_HIGH_FOR_COMMODITY = PropertyKeyFactory.valueOf("TEMP_TOO_HIGH_FOR_COMMODITY");
    PropertyKey TEMP_TOO_LOW_FOR_COMMODITY = PropertyKeyFactory.valueOf("TEMP_TOO_LOW_FOR_COMMODITY");
    PropertyKey TRANSACTION_TYPES = PropertyKeyFactory.valueOf("TRANSACTION_TYPES");
    PropertyKey TRUCKING_COMPANY = PropertyKeyFactory.valueOf("TRUCKING_COMPANY");
    PropertyKey UNKNOWN_EQTYPE = PropertyKeyFactory.valueOf("UNKNOWN_EQTYPE");
    PropertyKey XCHAREA_UNKNOWN = PropertyKeyFactory.valueOf("XCHAREA_UNKNOWN");
    PropertyKey XPS_NULL_TBD_UNIT = PropertyKeyFactory.valueOf("XPS_NULL_TBD_UNIT");
    PropertyKey XPS_TPC_ERROR = PropertyKeyFactory.valueOf("XPS_TPC_ERROR");
    PropertyKey XPS_TPC_ERROR_POSITION = PropertyKeyFactory.valueOf("XPS_TPC_ERROR_POSITION");
    PropertyKey YARDS = PropertyKeyFactory.valueOf("YARDS");
    PropertyKey YARD_SCOPE_REQUIRED = PropertyKeyFactory.valueOf("YARD_SCOPE_REQUIRED");
}
