// Stand-in for the host platform's BiBizMetafield constants: the field ids (metafield ids) that the road module names.
package com.talbero.argo;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface BiBizMetafield {

    MetafieldId BENTO_CRITERIA = MetafieldIdFactory.valueOf("bentoCriteria");
    MetafieldId GADGET_TRUCK_ONE_TRANSACTION_BAD_THRESHOLD = MetafieldIdFactory.valueOf("gadgetTruckOneTransactionBadThreshold");
    MetafieldId GADGET_TRUCK_ONE_TRANSACTION_OK_THRESHOLD = MetafieldIdFactory.valueOf("gadgetTruckOneTransactionOkThreshold");
    MetafieldId GADGET_TRUCK_OTHER_BAD_THRESHOLD = MetafieldIdFactory.valueOf("gadgetTruckOtherBadThreshold");
    MetafieldId GADGET_TRUCK_OTHER_OK_THRESHOLD = MetafieldIdFactory.valueOf("gadgetTruckOtherOkThreshold");
    MetafieldId GADGET_TRUCK_TWO_TRANSACTION_BAD_THRESHOLD = MetafieldIdFactory.valueOf("gadgetTruckTwoTransactionBadThreshold");
    MetafieldId GADGET_TRUCK_TWO_TRANSACTION_OK_THRESHOLD = MetafieldIdFactory.valueOf("gadgetTruckTwoTransactionOkThreshold");
}
