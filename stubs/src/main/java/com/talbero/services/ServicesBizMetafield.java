// Stand-in for the host platform's ServicesBizMetafield constants: the field ids (metafield ids) that the road module names.
package com.talbero.services;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface ServicesBizMetafield {

    MetafieldId CNTR_NOTICE_ACTION = MetafieldIdFactory.valueOf("cntrNoticeAction");
    MetafieldId CNTR_NOTICE_DESCRIPTION = MetafieldIdFactory.valueOf("cntrNoticeDescription");
    MetafieldId CNTR_NOTICE_EMAIL_ADDRESS = MetafieldIdFactory.valueOf("cntrNoticeEmailAddress");
    MetafieldId CNTR_NOTICE_EVENT_TYPE = MetafieldIdFactory.valueOf("cntrNoticeEventType");
    MetafieldId CNTR_NOTICE_EVENT_TYPE_LABEL = MetafieldIdFactory.valueOf("cntrNoticeEventTypeLabel");
    MetafieldId CNTR_NOTICE_SMS_ADDRESS = MetafieldIdFactory.valueOf("cntrNoticeSmsAddress");
}
