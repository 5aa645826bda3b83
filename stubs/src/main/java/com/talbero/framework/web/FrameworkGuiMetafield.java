// Stand-in for the host platform's FrameworkGuiMetafield constants: the field ids (metafield ids) that the road module names.
package com.talbero.framework.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface FrameworkGuiMetafield {

    MetafieldId MOBILE_BUTTON_BACK = MetafieldIdFactory.valueOf("mobileButtonBack");
    MetafieldId MOBILE_BUTTON_COMMIT = MetafieldIdFactory.valueOf("mobileButtonCommit");
    MetafieldId MOBILE_BUTTON_COMMIT_NO_VALIDATE = MetafieldIdFactory.valueOf("mobileButtonCommitNoValidate");
    MetafieldId MOBILE_BUTTON_GO = MetafieldIdFactory.valueOf("mobileButtonGo");
    MetafieldId MOBILE_BUTTON_SEND = MetafieldIdFactory.valueOf("mobileButtonSend");
    MetafieldId MOBILE_BUTTON_SEND_NO_VALIDATE = MetafieldIdFactory.valueOf("mobileButtonSendNoValidate");
    MetafieldId USER_SAVED_QUERIES = MetafieldIdFactory.valueOf("userSavedQueries");
}
