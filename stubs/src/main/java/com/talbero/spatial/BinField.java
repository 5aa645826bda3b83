// Stand-in for the host platform's BinField constants: the field ids (metafield ids) that the road module names.
package com.talbero.spatial;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface BinField {

    MetafieldId ABN_BIN_ANCESTOR_SET = MetafieldIdFactory.valueOf("abnBinAncestorSet");
    MetafieldId ABN_GKEY = MetafieldIdFactory.valueOf("abnGkey");
    MetafieldId ABN_NAME = MetafieldIdFactory.valueOf("abnName");
    MetafieldId BAN_ANCESTOR_BIN = MetafieldIdFactory.valueOf("banAncestorBin");
}
