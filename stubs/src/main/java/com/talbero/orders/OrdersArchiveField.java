// Stand-in for the host platform's OrdersArchiveField constants: the field ids (metafield ids) that the road module names.
package com.talbero.orders;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface OrdersArchiveField {

    MetafieldId AR_SRVO_NBR = MetafieldIdFactory.valueOf("arSrvoNbr");
}
