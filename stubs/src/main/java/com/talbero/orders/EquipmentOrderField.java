// Stand-in for the host platform's EquipmentOrderField constants: the field ids (metafield ids) that the road module names.
package com.talbero.orders;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface EquipmentOrderField {

    MetafieldId EQOI_EQO_LINE = MetafieldIdFactory.valueOf("eqoiEqoLine");
    MetafieldId EQOI_EQO_NBR = MetafieldIdFactory.valueOf("eqoiEqoNbr");
    MetafieldId EQO_FACILITY_ID = MetafieldIdFactory.valueOf("eqoFacilityId");
    MetafieldId EQO_POL_ID = MetafieldIdFactory.valueOf("eqoPolId");
}
