/*
 * Each constant joins two metafield ids into one compound id through MetafieldIdFactory: first a
 * relation of the archived transaction, then a field of the related entity.
 */
package com.talbero.road.business.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.inventory.InventoryField;
import com.talbero.road.RoadArchiveField;

/**
 * Compound field ids; an id's name is the path of entity properties it follows.
 */
public interface RoadArchiveCompoundField {

    /**
     * The two damage ids differ only in the relation, chassis damage here and container damage
     * next; both end in the damage gkey.
     */
    MetafieldId AR_TRAN_CHS_DMG_GKEY = MetafieldIdFactory.getCompoundMetafieldId(RoadArchiveField.AR_TRAN_CHS_DMG, InventoryField.DMGS_GKEY);
    MetafieldId AR_TRAN_CTR_DMG_GKEY = MetafieldIdFactory.getCompoundMetafieldId(RoadArchiveField.AR_TRAN_CTR_DMG, InventoryField.DMGS_GKEY);
    /**
     * Gate id and truck license number are both reached through the archived truck visit relation.
     */
    MetafieldId AR_TRAN_TVDTLS_GATE_ID = MetafieldIdFactory.getCompoundMetafieldId(RoadArchiveField.AR_TRAN_AR_TRUCK_VISIT, RoadArchiveField.AR_TVDTLS_GATE_ID);
    MetafieldId AR_TRAN_TVDTLS_TRUCK_LICENSE_NBR = MetafieldIdFactory.getCompoundMetafieldId(RoadArchiveField.AR_TRAN_AR_TRUCK_VISIT, RoadArchiveField.AR_TVDTLS_TRUCK_LICENSE_NBR);
}
