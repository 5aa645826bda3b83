// Stand-in for the host platform's ServicesArchiveField constants: the field ids (metafield ids) that the road module names.
package com.talbero.services;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface ServicesArchiveField {

    MetafieldId AR_EVNT_APPLIED_TO_CLASS = MetafieldIdFactory.valueOf("arEvntAppliedToClass");
    MetafieldId AR_EVNT_APPLIED_TO_NATURAL_KEY = MetafieldIdFactory.valueOf("arEvntAppliedToNaturalKey");
    MetafieldId AR_EVNT_APPLIED_TO_PRIMARY_KEY = MetafieldIdFactory.valueOf("arEvntAppliedToPrimaryKey");
    MetafieldId AR_EVNT_GKEY = MetafieldIdFactory.valueOf("arEvntGkey");
}
