// Stand-in for the host platform's InventoryArchiveField constants: the field ids (metafield ids) that the road module names.
package com.talbero.inventory;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface InventoryArchiveField {

    MetafieldId AR_DMGITEM_DMGS = MetafieldIdFactory.valueOf("arDmgitemDmgs");
    MetafieldId AR_HZRDI_HAZARDS = MetafieldIdFactory.valueOf("arHzrdiHazards");
    MetafieldId AR_HZRD_GKEY = MetafieldIdFactory.valueOf("arHzrdGkey");
    MetafieldId AR_HZRD_OWNER_ENTITY_GKEY = MetafieldIdFactory.valueOf("arHzrdOwnerEntityGkey");
    MetafieldId AR_HZRD_OWNER_ENTITY_NAME = MetafieldIdFactory.valueOf("arHzrdOwnerEntityName");
}
