// Stand-in for the host platform's FrameworkBizMetafield constants: the field ids (metafield ids) that the road module names.
package com.talbero.framework;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface FrameworkBizMetafield {

    MetafieldId ENTITY_GKEYS = MetafieldIdFactory.valueOf("entityGkeys");
    MetafieldId ENTITY_NAME = MetafieldIdFactory.valueOf("entityName");
    MetafieldId PREDICATE_PARM_INTERNAL_NAME = MetafieldIdFactory.valueOf("predicateParmInternalName");
    MetafieldId PREDICATE_PARM_LABEL = MetafieldIdFactory.valueOf("predicateParmLabel");
    MetafieldId PREDICATE_PARM_METAFIELD_ID = MetafieldIdFactory.valueOf("predicateParmMetafieldId");
}
