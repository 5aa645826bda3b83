// Stand-in for the host platform's CargoBizMetafield constants: the field ids (metafield ids) that the road module names.
package com.talbero.cargo;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface CargoBizMetafield {

    MetafieldId CARGO_LOT_EVNT_TYPE_ARRAY = MetafieldIdFactory.valueOf("cargoLotEvntTypeArray");
    MetafieldId IS_TRUCK_COMPLETE = MetafieldIdFactory.valueOf("isTruckComplete");
    MetafieldId LOT_MANIFEST_TO_VESSEL_ID = MetafieldIdFactory.valueOf("lotManifestToVesselId");
    MetafieldId LOT_MANIFEST_TO_VESSEL_SLOT = MetafieldIdFactory.valueOf("lotManifestToVesselSlot");
    MetafieldId LOT_MOVE_QUANTITY = MetafieldIdFactory.valueOf("lotMoveQuantity");
    MetafieldId LOT_TO_TRUCK_VISIT = MetafieldIdFactory.valueOf("lotToTruckVisit");
    MetafieldId LOT_TO_VESSEL_POS_NAME = MetafieldIdFactory.valueOf("lotToVesselPosName");
    MetafieldId LOT_TO_VESSEL_VISIT = MetafieldIdFactory.valueOf("lotToVesselVisit");
    MetafieldId LOT_TO_YARD_POS_NAME = MetafieldIdFactory.valueOf("lotToYardPosName");
    MetafieldId LOT_TRAN_GKEY = MetafieldIdFactory.valueOf("lotTranGkey");
    MetafieldId LOT_TV_GKEY = MetafieldIdFactory.valueOf("lotTvGkey");
    MetafieldId MC_BL_ITEM_LABEL = MetafieldIdFactory.valueOf("mcBlItemLabel");
    MetafieldId MC_BL_ITEM_NBR = MetafieldIdFactory.valueOf("mcBlItemNbr");
    MetafieldId MC_BL_LABEL = MetafieldIdFactory.valueOf("mcBlLabel");
    MetafieldId MC_BL_NBR = MetafieldIdFactory.valueOf("mcBlNbr");
    MetafieldId MC_CARGO_LOT_ID = MetafieldIdFactory.valueOf("mcCargoLotId");
    MetafieldId MC_CARGO_LOT_QUANTITY = MetafieldIdFactory.valueOf("mcCargoLotQuantity");
    MetafieldId MC_DAMAGE_SEVERITY1 = MetafieldIdFactory.valueOf("mcDamageSeverity1");
    MetafieldId MC_DAMAGE_TYPE1 = MetafieldIdFactory.valueOf("mcDamageType1");
    MetafieldId MC_DELIVERY_ORDER = MetafieldIdFactory.valueOf("mcDeliveryOrder");
    MetafieldId MC_LBL_BL_ITEM_NBR = MetafieldIdFactory.valueOf("mcLblBlItemNbr");
    MetafieldId MC_LBL_BL_NBR = MetafieldIdFactory.valueOf("mcLblBlNbr");
    MetafieldId MC_LBL_DELIVERY_ORDER = MetafieldIdFactory.valueOf("mcLblDeliveryOrder");
    MetafieldId MC_LBL_TRAN_IS_DIRECT = MetafieldIdFactory.valueOf("mcLblTranIsDirect");
    MetafieldId MC_LBL_TRUCK_LICENSE = MetafieldIdFactory.valueOf("mcLblTruckLicense");
    MetafieldId MC_POS_ON_TRUCK = MetafieldIdFactory.valueOf("mcPosOnTruck");
    MetafieldId MC_REPAIR_REMARKS1 = MetafieldIdFactory.valueOf("mcRepairRemarks1");
    MetafieldId MC_STR_TRAN_IS_DIRECT = MetafieldIdFactory.valueOf("mcStrTranIsDirect");
    MetafieldId MC_TRUCK_LICENSE = MetafieldIdFactory.valueOf("mcTruckLicense");
    MetafieldId MC_VESSEL_VISIT_REF = MetafieldIdFactory.valueOf("mcVesselVisitRef");
}
