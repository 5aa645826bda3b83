// Stand-in for the host platform's ReferenceField constants: the field ids (metafield ids) that the road module names.
package com.talbero.reference;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface ReferenceField {

    MetafieldId STATE_CODE = MetafieldIdFactory.valueOf("stateCode");
    MetafieldId STATE_NAME = MetafieldIdFactory.valueOf("stateName");
}
