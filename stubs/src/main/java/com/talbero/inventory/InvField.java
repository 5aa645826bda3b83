// Stand-in for the host platform's InvField constants: the field ids (metafield ids) that the road module names.
package com.talbero.inventory;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface InvField {

    MetafieldId EQBOI_ORDER = MetafieldIdFactory.valueOf("eqboiOrder");
    MetafieldId EQBO_NBR = MetafieldIdFactory.valueOf("eqboNbr");
    MetafieldId EQBO_SUB_TYPE = MetafieldIdFactory.valueOf("eqboSubType");
    MetafieldId UNIT_CREATE_TIME = MetafieldIdFactory.valueOf("unitCreateTime");
    MetafieldId UNIT_IS_OOG = MetafieldIdFactory.valueOf("unitIsOog");
    MetafieldId UNIT_OOG_BACK_CM = MetafieldIdFactory.valueOf("unitOogBackCm");
    MetafieldId UNIT_OOG_FRONT_CM = MetafieldIdFactory.valueOf("unitOogFrontCm");
    MetafieldId UNIT_OOG_LEFT_CM = MetafieldIdFactory.valueOf("unitOogLeftCm");
    MetafieldId UNIT_OOG_RIGHT_CM = MetafieldIdFactory.valueOf("unitOogRightCm");
    MetafieldId UNIT_OOG_TOP_CM = MetafieldIdFactory.valueOf("unitOogTopCm");
}
