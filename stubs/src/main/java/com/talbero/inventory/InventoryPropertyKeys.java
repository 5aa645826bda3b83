// Stand-in for the host platform's InventoryPropertyKeys constants: the message and label keys (property keys) that the road module names.
package com.talbero.inventory;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/**
 * Message and label keys, each named by its constant.
 */
public interface InventoryPropertyKeys {

    PropertyKey CANNOT_ATTACH_POS_LOC_TYPE_INVALID = PropertyKeyFactory.valueOf("CANNOT_ATTACH_POS_LOC_TYPE_INVALID");
    PropertyKey CANNOT_ATTACH_UNIT_WILL_EXCEED_EQUIPMENT_DIMENSIONS = PropertyKeyFactory.valueOf("CANNOT_ATTACH_UNIT_WILL_EXCEED_EQUIPMENT_DIMENSIONS");
    PropertyKey CAN_NOT_FIND_EQUIP_TYPE = PropertyKeyFactory.valueOf("CAN_NOT_FIND_EQUIP_TYPE");
    PropertyKey CHASSIS = PropertyKeyFactory.valueOf("CHASSIS");
    PropertyKey CONTAINER = PropertyKeyFactory.valueOf("CONTAINER");
    PropertyKey CONTAINER_OPERATOR_REQUIRED = PropertyKeyFactory.valueOf("CONTAINER_OPERATOR_REQUIRED");
    PropertyKey DAMAGE_CANNOT_BE_ATTACHED_AS_INCOMPATIBLE_DMG_TYPE = PropertyKeyFactory.valueOf("DAMAGE_CANNOT_BE_ATTACHED_AS_INCOMPATIBLE_DMG_TYPE");
    PropertyKey DAMAGE_ITEM_UNKNOWN_COMPONENT = PropertyKeyFactory.valueOf("DAMAGE_ITEM_UNKNOWN_COMPONENT");
    PropertyKey DAMAGE_ITEM_UNKNOWN_SEVERITY = PropertyKeyFactory.valueOf("DAMAGE_ITEM_UNKNOWN_SEVERITY");
    PropertyKey DEMURRAGE_PAST_LFD = PropertyKeyFactory.valueOf("DEMURRAGE_PAST_LFD");
    PropertyKey EDI__ACTIVITY_NOT_SUPPORTED = PropertyKeyFactory.valueOf("EDI__ACTIVITY_NOT_SUPPORTED");
    PropertyKey EDI__ACTIVITY_NO_UFV = PropertyKeyFactory.valueOf("EDI__ACTIVITY_NO_UFV");
    PropertyKey EQ_ID_UNKOWN = PropertyKeyFactory.valueOf("EQ_ID_UNKOWN");
    PropertyKey ERRKEY_INVALID_PLACARD = PropertyKeyFactory.valueOf("ERRKEY_INVALID_PLACARD");
    PropertyKey ERRKEY_PLACARD_ALREADY_ADDED_WITH_UNIT = PropertyKeyFactory.valueOf("ERRKEY_PLACARD_ALREADY_ADDED_WITH_UNIT");
    PropertyKey FULL_ID_FOUND_NONE = PropertyKeyFactory.valueOf("FULL_ID_FOUND_NONE");
    PropertyKey HAZITEM_UNKNOWN_IMDG_CODE = PropertyKeyFactory.valueOf("HAZITEM_UNKNOWN_IMDG_CODE");
    PropertyKey HAZITEM_UNKNOWN_PACKING_GROUP = PropertyKeyFactory.valueOf("HAZITEM_UNKNOWN_PACKING_GROUP");
    PropertyKey IDO_UNIT_IBCV_MISMATCH = PropertyKeyFactory.valueOf("IDO_UNIT_IBCV_MISMATCH");
    PropertyKey IFT_CHANGE_NOT_ALLOWED = PropertyKeyFactory.valueOf("IFT_CHANGE_NOT_ALLOWED");
    PropertyKey IMDG__UNKNOWN_IMDG_CLASS = PropertyKeyFactory.valueOf("IMDG__UNKNOWN_IMDG_CLASS");
    PropertyKey INFO_NOTIFICATIONS_CREATED = PropertyKeyFactory.valueOf("INFO_NOTIFICATIONS_CREATED");
    PropertyKey INFO_NO_NOTIFICATIONS_CREATED = PropertyKeyFactory.valueOf("INFO_NO_NOTIFICATIONS_CREATED");
    PropertyKey INSPECTOR_BILL_OF_LADING = PropertyKeyFactory.valueOf("INSPECTOR_BILL_OF_LADING");
    PropertyKey INSPECTOR_GOODS = PropertyKeyFactory.valueOf("INSPECTOR_GOODS");
    PropertyKey INSPECTOR_ROUTING = PropertyKeyFactory.valueOf("INSPECTOR_ROUTING");
    PropertyKey INVALID_DAMAGE_TYPE = PropertyKeyFactory.valueOf("INVALID_DAMAGE_TYPE");
    PropertyKey INVALID_PRIMARY_EQ = PropertyKeyFactory.valueOf("INVALID_PRIMARY_EQ");
    PropertyKey NOT_PREADVISED = PropertyKeyFactory.valueOf("NOT_PREADVISED");
    PropertyKey POOL__USER_UNAUTHORIZED = PropertyKeyFactory.valueOf("POOL__USER_UNAUTHORIZED");
    PropertyKey REPORTED_AFTER_REPAIRED = PropertyKeyFactory.valueOf("REPORTED_AFTER_REPAIRED");
    PropertyKey SAVE_VIEW = PropertyKeyFactory.valueOf("SAVE_VIEW");
    PropertyKey STOWPLAN_UNKNOWN_MEASUREMENT_UNIT = PropertyKeyFactory.valueOf("STOWPLAN_UNKNOWN_MEASUREMENT_UNIT");
    PropertyKey UFV__PROTECTED_YARD_POSITION_TO_FROM = PropertyKeyFactory.valueOf("UFV__PROTECTED_YARD_POSITION_TO_FROM");
    PropertyKey UNITEQUIPMENT_DOESNT_ALLOW_APPLY_FLAG_TYPE = PropertyKeyFactory.valueOf("UNITEQUIPMENT_DOESNT_ALLOW_APPLY_FLAG_TYPE");
    PropertyKey UNITS__EMPTY_HAS_BLS = PropertyKeyFactory.valueOf("UNITS__EMPTY_HAS_BLS");
    PropertyKey UNITS__EQUIP_ALREADY_ACTIVE = PropertyKeyFactory.valueOf("UNITS__EQUIP_ALREADY_ACTIVE");
    PropertyKey UNITS__IMPORT_HAS_NO_BLS = PropertyKeyFactory.valueOf("UNITS__IMPORT_HAS_NO_BLS");
    PropertyKey UNITS__NOT_DRAYIN = PropertyKeyFactory.valueOf("UNITS__NOT_DRAYIN");
    PropertyKey UNITS__NOT_IMPORT_OR_TRANSSHIP_OR_DOMESTIC = PropertyKeyFactory.valueOf("UNITS__NOT_IMPORT_OR_TRANSSHIP_OR_DOMESTIC");
    PropertyKey UNITS__NOT_STORAGE_EMPTY = PropertyKeyFactory.valueOf("UNITS__NOT_STORAGE_EMPTY");
    PropertyKey UNITS__NO_ADVISE_ALREADY_ACTIVE = PropertyKeyFactory.valueOf("UNITS__NO_ADVISE_ALREADY_ACTIVE");
    PropertyKey UNITS__WRONG_UNIT_STATE = PropertyKeyFactory.valueOf("UNITS__WRONG_UNIT_STATE");
    PropertyKey UNIT_INSPECTOR_FOUND_MANY = PropertyKeyFactory.valueOf("UNIT_INSPECTOR_FOUND_MANY");
    PropertyKey UNIT_NUMBER_FOUND_LESS_CHAR = PropertyKeyFactory.valueOf("UNIT_NUMBER_FOUND_LESS_CHAR");
    PropertyKey UNIT_TRANSFERRED_FROM_FACILITY = PropertyKeyFactory.valueOf("UNIT_TRANSFERRED_FROM_FACILITY");
    PropertyKey UNIT__NOT_IMPORT_OR_DRAYOFF = PropertyKeyFactory.valueOf("UNIT__NOT_IMPORT_OR_DRAYOFF");
    PropertyKey UNKNOWN_CONTAINER_OPERATOR_AGENCY = PropertyKeyFactory.valueOf("UNKNOWN_CONTAINER_OPERATOR_AGENCY");
    PropertyKey VALIDATION_REQUIRED_FIELD = PropertyKeyFactory.valueOf("VALIDATION_REQUIRED_FIELD");
}
