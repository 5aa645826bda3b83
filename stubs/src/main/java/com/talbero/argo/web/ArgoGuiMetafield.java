// Stand-in for the host platform's ArgoGuiMetafield constants: the field ids (metafield ids) that the road module names.
package com.talbero.argo.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface ArgoGuiMetafield {

    MetafieldId EQTYP_IS_TEMPERATURE_CONTROLLED = MetafieldIdFactory.valueOf("eqtypIsTemperatureControlled");
    MetafieldId EQ_CSC_EXPIRATION = MetafieldIdFactory.valueOf("eqCscExpiration");
    MetafieldId HWCONSOLE_ID_EXTERNAL = MetafieldIdFactory.valueOf("hwconsoleIdExternal");
    MetafieldId HWCONSOLE_MAC_ADDRESS = MetafieldIdFactory.valueOf("hwconsoleMacAddress");
    MetafieldId HW_ID = MetafieldIdFactory.valueOf("hwId");
    MetafieldId HW_LOCATION = MetafieldIdFactory.valueOf("hwLocation");
    MetafieldId LANE_DESCRIPTION = MetafieldIdFactory.valueOf("laneDescription");
    MetafieldId LANE_ID = MetafieldIdFactory.valueOf("laneId");
    MetafieldId LANE_PEDESTAL_ID = MetafieldIdFactory.valueOf("lanePedestalId");
    MetafieldId LINEOP_BKG_ADHOC = MetafieldIdFactory.valueOf("lineopBkgAdhoc");
}
