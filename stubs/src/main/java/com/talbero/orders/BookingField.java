// Stand-in for the host platform's BookingField constants: the field ids (metafield ids) that the road module names.
package com.talbero.orders;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface BookingField {

    MetafieldId EQO_LINE_ID = MetafieldIdFactory.valueOf("eqoLineId");
    MetafieldId EQO_POD1_ID = MetafieldIdFactory.valueOf("eqoPod1Id");
    MetafieldId EQO_VESSEL_VISIT_ID = MetafieldIdFactory.valueOf("eqoVesselVisitId");
}
