// Stand-in for the host platform's OrdersBizMetafield constants: the field ids (metafield ids) that the road module names.
package com.talbero.orders;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface OrdersBizMetafield {

    MetafieldId EDO_FACILITY = MetafieldIdFactory.valueOf("edoFacility");
    MetafieldId EDO_NEXT_FACILITY = MetafieldIdFactory.valueOf("edoNextFacility");
    MetafieldId EDO_ORDER_PURPOSE = MetafieldIdFactory.valueOf("edoOrderPurpose");
    MetafieldId EQOI_HAZARDS_HAZ_ITEMS_VAO = MetafieldIdFactory.valueOf("eqoiHazardsHazItemsVao");
    MetafieldId EQOI_SERIAL_RANGES = MetafieldIdFactory.valueOf("eqoiSerialRanges");
    MetafieldId EQO_CATEGORY = MetafieldIdFactory.valueOf("eqoCategory");
    MetafieldId EQO_CONSIGNEE_AS_STRING = MetafieldIdFactory.valueOf("eqoConsigneeAsString");
    MetafieldId EQO_HAZARDS_HAZ_ITEMS_VAO = MetafieldIdFactory.valueOf("eqoHazardsHazItemsVao");
    MetafieldId EQO_RAIL_ROAD = MetafieldIdFactory.valueOf("eqoRailRoad");
    MetafieldId EQO_SHIPPER_AS_STRING = MetafieldIdFactory.valueOf("eqoShipperAsString");
    MetafieldId E_RO_NUMBER = MetafieldIdFactory.valueOf("eRoNumber");
    MetafieldId UNIT_EQO_VESSEL_VISIT = MetafieldIdFactory.valueOf("unitEqoVesselVisit");
}
