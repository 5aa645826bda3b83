// Stand-in for the host platform's ExtensionField constants: the field ids (metafield ids) that the road module names.
package com.talbero.framework;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface ExtensionField {

    MetafieldId EXT_ENABLED = MetafieldIdFactory.valueOf("extEnabled");
    MetafieldId EXT_NAME = MetafieldIdFactory.valueOf("extName");
    MetafieldId EXT_SCOPE_GKEY = MetafieldIdFactory.valueOf("extScopeGkey");
    MetafieldId EXT_SCOPE_LEVEL = MetafieldIdFactory.valueOf("extScopeLevel");
    MetafieldId EXT_TYPE = MetafieldIdFactory.valueOf("extType");
    MetafieldId IS_EXTENSION_DEPRECATED = MetafieldIdFactory.valueOf("isExtensionDeprecated");
}
