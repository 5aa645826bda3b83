// Stand-in for the host platform's CargoCompoundField constants: the field ids (metafield ids) that the road module names.
package com.talbero.cargo.business.api;

import com.talbero.cargo.InventoryCargoField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.inventory.InventoryField;

/**
 * Compound field ids; an id's name is the path of entity properties it follows.
 */
public interface CargoCompoundField {

    MetafieldId CRGDMG_DMGS_GKEY = MetafieldIdFactory.getCompoundMetafieldId(InventoryCargoField.CRGDMG_DMGS, InventoryCargoField.CRGDMGTYP_GKEY);
    MetafieldId CRGDMG_DMGS_ID = MetafieldIdFactory.getCompoundMetafieldId(InventoryCargoField.CRGDMG_DMGS, InventoryCargoField.CRGDMGTYP_ID);
    MetafieldId LOT_BLITEM_NBR = MetafieldIdFactory.getCompoundMetafieldId(InventoryCargoField.LOT_BLITEM_INBOUND, InventoryCargoField.BLITEM_NBR);
    MetafieldId LOT_BL_NBR = MetafieldIdFactory.getCompoundMetafieldId(InventoryCargoField.LOT_BLITEM_INBOUND, MetafieldIdFactory.getCompoundMetafieldId(InventoryCargoField.BLITEM_BL, InventoryCargoField.BL_NBR));
    MetafieldId LOT_POSITION_LOC_ID = MetafieldIdFactory.getCompoundMetafieldId(InventoryCargoField.LOT_POSITION, InventoryField.POS_LOC_ID);
    MetafieldId LOT_POSITION_LOC_TYPE = MetafieldIdFactory.getCompoundMetafieldId(InventoryCargoField.LOT_POSITION, InventoryField.POS_LOC_TYPE);
    MetafieldId LOT_POSITION_POS_SLOT = MetafieldIdFactory.getCompoundMetafieldId(InventoryCargoField.LOT_POSITION, InventoryField.POS_SLOT);
}
