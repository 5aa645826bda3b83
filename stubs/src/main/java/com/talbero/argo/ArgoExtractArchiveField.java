// Stand-in for the host platform's ArgoExtractArchiveField constants: the field ids (metafield ids) that the road module names.
package com.talbero.argo;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface ArgoExtractArchiveField {

    MetafieldId AR_BEXA_ARCHIVE_DATE = MetafieldIdFactory.valueOf("arBexaArchiveDate");
    MetafieldId AR_BEXA_CREATED = MetafieldIdFactory.valueOf("arBexaCreated");
}
