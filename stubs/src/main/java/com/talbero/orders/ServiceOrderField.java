// Stand-in for the host platform's ServiceOrderField constants: the field ids (metafield ids) that the road module names.
package com.talbero.orders;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface ServiceOrderField {

    MetafieldId CRGSOI_BL_ITEM = MetafieldIdFactory.valueOf("crgsoiBlItem");
    MetafieldId CRGSOI_CARGO_SERVICE_ORDER = MetafieldIdFactory.valueOf("crgsoiCargoServiceOrder");
    MetafieldId CRGSOI_CARGO_SERVICE_ORDER_NBR = MetafieldIdFactory.valueOf("crgsoiCargoServiceOrderNbr");
    MetafieldId CRGSO_CV_ID = MetafieldIdFactory.valueOf("crgsoCvId");
    MetafieldId CRGWOI_BL_ITEM = MetafieldIdFactory.valueOf("crgwoiBlItem");
    MetafieldId CRGWOI_CREATED = MetafieldIdFactory.valueOf("crgwoiCreated");
    MetafieldId CRGWOI_EVNT_TYP = MetafieldIdFactory.valueOf("crgwoiEvntTyp");
    MetafieldId CRGWOI_LOT = MetafieldIdFactory.valueOf("crgwoiLot");
    MetafieldId CRGWOI_ORDER = MetafieldIdFactory.valueOf("crgwoiOrder");
}
