// Stand-in for the host platform's VesselField constants: the field ids (metafield ids) that the road module names.
package com.talbero.vessel;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface VesselField {

    MetafieldId VVD_IB_VYG_NBR = MetafieldIdFactory.valueOf("vvdIbVygNbr");
    MetafieldId VVD_IS_COMMON_CARRIER = MetafieldIdFactory.valueOf("vvdIsCommonCarrier");
    MetafieldId VVD_OB_VYG_NBR = MetafieldIdFactory.valueOf("vvdObVygNbr");
    MetafieldId VVD_TIME_BEGIN_RECEIVE = MetafieldIdFactory.valueOf("vvdTimeBeginReceive");
    MetafieldId VVD_TIME_CARGO_CUTOFF = MetafieldIdFactory.valueOf("vvdTimeCargoCutoff");
    MetafieldId VVD_TIME_HAZ_CUTOFF = MetafieldIdFactory.valueOf("vvdTimeHazCutoff");
    MetafieldId VVD_TIME_REEFER_CUTOFF = MetafieldIdFactory.valueOf("vvdTimeReeferCutoff");
    MetafieldId VVD_VESSEL = MetafieldIdFactory.valueOf("vvdVessel");
    MetafieldId VV_FLEX_DATE01 = MetafieldIdFactory.valueOf("vvFlexDate01");
}
