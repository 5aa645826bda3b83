// Stand-in for the host platform's ArgoArchiveField constants: the field ids (metafield ids) that the road module names.
package com.talbero.argo;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface ArgoArchiveField {

    MetafieldId AR_CVD_ORIGINAL_GKEY = MetafieldIdFactory.valueOf("arCvdOriginalGkey");
}
