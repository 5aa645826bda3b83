// Stand-in for the host platform's SecurityBizMetafield constants: the field ids (metafield ids) that the road module names.
package com.talbero.framework;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface SecurityBizMetafield {

    MetafieldId ROLE_PRIVILEGES = MetafieldIdFactory.valueOf("rolePrivileges");
}
