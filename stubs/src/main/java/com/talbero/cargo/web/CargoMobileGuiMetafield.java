// Stand-in for the host platform's CargoMobileGuiMetafield constants: the field ids (metafield ids) that the road module names.
package com.talbero.cargo.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface CargoMobileGuiMetafield {

    MetafieldId MC_BL_ITEM_NBR = MetafieldIdFactory.valueOf("mcBlItemNbr");
    MetafieldId MC_BL_NBR = MetafieldIdFactory.valueOf("mcBlNbr");
    MetafieldId MC_B_A_C_K_UN_LOAD = MetafieldIdFactory.valueOf("mcBACKUnLoad");
    MetafieldId MC_CARGO_LOT_ID = MetafieldIdFactory.valueOf("mcCargoLotId");
    MetafieldId MC_CARGO_LOT_POSITION = MetafieldIdFactory.valueOf("mcCargoLotPosition");
    MetafieldId MC_CARGO_LOT_QUANTITY = MetafieldIdFactory.valueOf("mcCargoLotQuantity");
    MetafieldId MC_DAMAGE_TYPE1 = MetafieldIdFactory.valueOf("mcDamageType1");
    MetafieldId MC_DELIVERY_ORDER = MetafieldIdFactory.valueOf("mcDeliveryOrder");
    MetafieldId MC_RECORD_DAMAGE_CARGO_BUTTON = MetafieldIdFactory.valueOf("mcRecordDamageCargoButton");
    MetafieldId MC_REPAIR_DAMAGE_CARGO_BUTTON = MetafieldIdFactory.valueOf("mcRepairDamageCargoButton");
    MetafieldId MC_TRUCK_LICENSE = MetafieldIdFactory.valueOf("mcTruckLicense");
    MetafieldId MC_TRUCK_LOAD_BUTTON = MetafieldIdFactory.valueOf("mcTruckLoadButton");
    MetafieldId MC_TRUCK_UN_LOAD_BUTTON = MetafieldIdFactory.valueOf("mcTruckUnLoadButton");
}
