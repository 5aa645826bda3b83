// Stand-in for the host platform's SimpleSavedQueryField constants: the field ids (metafield ids) that the road module names.
package com.talbero.framework;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface SimpleSavedQueryField {

    MetafieldId PRDCT_METAFIELD = MetafieldIdFactory.valueOf("prdctMetafield");
    MetafieldId PRDCT_PARENT_PREDICATE = MetafieldIdFactory.valueOf("prdctParentPredicate");
    MetafieldId QUERY_DISPLAY_FIELDS = MetafieldIdFactory.valueOf("queryDisplayFields");
    MetafieldId QUERY_ENTITY_NAME = MetafieldIdFactory.valueOf("queryEntityName");
    MetafieldId QUERY_NAME = MetafieldIdFactory.valueOf("queryName");
    MetafieldId QUERY_ORDERING = MetafieldIdFactory.valueOf("queryOrdering");
    MetafieldId QUERY_ROLE_GKEY = MetafieldIdFactory.valueOf("queryRoleGkey");
}
