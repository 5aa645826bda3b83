// Stand-in for the host platform's InventoryGuiMetafield constants: the field ids (metafield ids) that the road module names.
package com.talbero.inventory.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface InventoryGuiMetafield {

    MetafieldId RTG_TRUCKING_COMPANY = MetafieldIdFactory.valueOf("rtgTruckingCompany");
    MetafieldId TO_FACILITY = MetafieldIdFactory.valueOf("toFacility");
    MetafieldId UFV_INTENDED_OB_CV = MetafieldIdFactory.valueOf("ufvIntendedObCv");
    MetafieldId UNIT_CREATE_TIME = MetafieldIdFactory.valueOf("unitCreateTime");
    MetafieldId UNIT_LINE_OPERATOR = MetafieldIdFactory.valueOf("unitLineOperator");
}
