// Stand-in for the host platform's CargoPropertyKeys constants: the message and label keys (property keys) that the road module names.
package com.talbero.cargo;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/**
 * Message and label keys, each named by its constant.
 */
public interface CargoPropertyKeys {

    PropertyKey ACTIVE_DELIVERY_ORDER_NOT_FOUND = PropertyKeyFactory.valueOf("ACTIVE_DELIVERY_ORDER_NOT_FOUND");
    PropertyKey BL_ITEM_NOT_FOUND = PropertyKeyFactory.valueOf("BL_ITEM_NOT_FOUND");
    PropertyKey BL_NOT_ASSOCIATED_TO_TRUCK_VISIT = PropertyKeyFactory.valueOf("BL_NOT_ASSOCIATED_TO_TRUCK_VISIT");
    PropertyKey BL_NOT_FOUND = PropertyKeyFactory.valueOf("BL_NOT_FOUND");
    PropertyKey DELIVERY_ORDER_NOT_ASSOCIATED_TO_TRUCK_VISIT = PropertyKeyFactory.valueOf("DELIVERY_ORDER_NOT_ASSOCIATED_TO_TRUCK_VISIT");
    PropertyKey INVALID_TRUCK_VISIT = PropertyKeyFactory.valueOf("INVALID_TRUCK_VISIT");
    PropertyKey MISSING_PARAMETERS = PropertyKeyFactory.valueOf("MISSING_PARAMETERS");
    PropertyKey MULTIPLE_BLS_FOUND = PropertyKeyFactory.valueOf("MULTIPLE_BLS_FOUND");
    PropertyKey MULTIPLE_BL_ITEMS_FOUND = PropertyKeyFactory.valueOf("MULTIPLE_BL_ITEMS_FOUND");
    PropertyKey MULTIPLE_CARGO_SERVICE_ORDERS_FOUND = PropertyKeyFactory.valueOf("MULTIPLE_CARGO_SERVICE_ORDERS_FOUND");
    PropertyKey MULTIPLE_SERVICE_ORDER_ITEMS_FOUND = PropertyKeyFactory.valueOf("MULTIPLE_SERVICE_ORDER_ITEMS_FOUND");
    PropertyKey NO_LOTS_FOUND = PropertyKeyFactory.valueOf("NO_LOTS_FOUND");
    PropertyKey POSITION_REQUIRED = PropertyKeyFactory.valueOf("POSITION_REQUIRED");
    PropertyKey QTY_INSUFFICIENT = PropertyKeyFactory.valueOf("QTY_INSUFFICIENT");
    PropertyKey SEQUENCE_OR_NUMBER_IS_REQUIRED_TO_IDENTIFY_BL_ITEM = PropertyKeyFactory.valueOf("SEQUENCE_OR_NUMBER_IS_REQUIRED_TO_IDENTIFY_BL_ITEM");
}
