// Stand-in for the host platform's MovesField constants: the field ids (metafield ids) that the road module names.
package com.talbero.inventory;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface MovesField {

    MetafieldId WI_CARRIER_LOC_ID = MetafieldIdFactory.valueOf("wiCarrierLocId");
    MetafieldId WI_CARRIER_LOC_TYPE = MetafieldIdFactory.valueOf("wiCarrierLocType");
    MetafieldId WI_FACILITY = MetafieldIdFactory.valueOf("wiFacility");
    MetafieldId WI_GKEY = MetafieldIdFactory.valueOf("wiGkey");
    MetafieldId WI_MOVE_KIND = MetafieldIdFactory.valueOf("wiMoveKind");
    MetafieldId WI_MOVE_NUMBER = MetafieldIdFactory.valueOf("wiMoveNumber");
    MetafieldId WI_MOVE_STAGE = MetafieldIdFactory.valueOf("wiMoveStage");
    MetafieldId WI_PKEY = MetafieldIdFactory.valueOf("wiPkey");
    MetafieldId WI_POSITION = MetafieldIdFactory.valueOf("wiPosition");
    MetafieldId WI_TRAN_GKEY = MetafieldIdFactory.valueOf("wiTranGkey");
    MetafieldId WI_UYV = MetafieldIdFactory.valueOf("wiUyv");
    MetafieldId WQ_NAME = MetafieldIdFactory.valueOf("wqName");
    MetafieldId WQ_POS_LOC_ID = MetafieldIdFactory.valueOf("wqPosLocId");
    MetafieldId WQ_POS_LOC_TYPE = MetafieldIdFactory.valueOf("wqPosLocType");
    MetafieldId WQ_TYPE = MetafieldIdFactory.valueOf("wqType");
}
