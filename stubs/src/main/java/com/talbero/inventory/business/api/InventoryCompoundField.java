// Stand-in for the host platform's InventoryCompoundField constants: the field ids (metafield ids) that the road module names.
package com.talbero.inventory.business.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.inventory.InventoryField;

/**
 * Compound field ids; an id's name is the path of entity properties it follows.
 */
public interface InventoryCompoundField {

    MetafieldId UFV_UNIT = MetafieldIdFactory.valueOf("ufvUnit");
    MetafieldId UNIT_GOODS_BL_NBR = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_GOODS, InventoryField.GDS_BL_NBR);
    MetafieldId UNIT_GOODS_CMDY = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_GOODS, InventoryField.GDS_COMMODITY);
    MetafieldId UNIT_LAST_KNOWN_POSITION_NAME = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_LAST_KNOWN_POSITION, InventoryField.POS_NAME));
    MetafieldId UNIT_PAID_THRU_DAY = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_PAID_THRU_DAY);
}
