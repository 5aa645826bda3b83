// Stand-in for the host platform's VesselVisitField constants: the field ids (metafield ids) that the road module names.
package com.talbero.vessel.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface VesselVisitField {

    MetafieldId VVD_IS_COMMON_CARRIER = MetafieldIdFactory.valueOf("vvdIsCommonCarrier");
    MetafieldId VVD_TIME_END_WORK = MetafieldIdFactory.valueOf("vvdTimeEndWork");
    MetafieldId VVD_TIME_START_WORK = MetafieldIdFactory.valueOf("vvdTimeStartWork");
}
