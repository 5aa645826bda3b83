// Stand-in for the host platform's AnnouncementField constants: the field ids (metafield ids) that the road module names.
package com.talbero.framework;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface AnnouncementField {

    MetafieldId ANNCMNT_APPLIED_ON = MetafieldIdFactory.valueOf("anncmntAppliedOn");
    MetafieldId ANNCMNT_END_DATE = MetafieldIdFactory.valueOf("anncmntEndDate");
    MetafieldId ANNCMNT_GKEY = MetafieldIdFactory.valueOf("anncmntGkey");
    MetafieldId ANNCMNT_MAPPED_GKEY = MetafieldIdFactory.valueOf("anncmntMappedGkey");
    MetafieldId ANNCMNT_SCOPE_GKEY = MetafieldIdFactory.valueOf("anncmntScopeGkey");
    MetafieldId ANNCMNT_SCOPE_LEVEL = MetafieldIdFactory.valueOf("anncmntScopeLevel");
    MetafieldId ANNCMNT_START_DATE = MetafieldIdFactory.valueOf("anncmntStartDate");
    MetafieldId ANNCMNT_SUBJECT = MetafieldIdFactory.valueOf("anncmntSubject");
}
