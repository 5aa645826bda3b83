// Stand-in for the host platform's ArgoFormsField constants: the field ids (metafield ids) that the road module names.
package com.talbero.argo;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface ArgoFormsField {

    MetafieldId DFIELD_DESCRIPTION = MetafieldIdFactory.valueOf("dfieldDescription");
    MetafieldId DFIELD_FORM = MetafieldIdFactory.valueOf("dfieldForm");
    MetafieldId DFIELD_ID = MetafieldIdFactory.valueOf("dfieldId");
    MetafieldId DFIELD_MODE = MetafieldIdFactory.valueOf("dfieldMode");
    MetafieldId DFIELD_REQUIRED = MetafieldIdFactory.valueOf("dfieldRequired");
    MetafieldId DFORM_DESCRIPTION = MetafieldIdFactory.valueOf("dformDescription");
    MetafieldId DFORM_GKEY = MetafieldIdFactory.valueOf("dformGkey");
    MetafieldId DFORM_ID = MetafieldIdFactory.valueOf("dformId");
}
