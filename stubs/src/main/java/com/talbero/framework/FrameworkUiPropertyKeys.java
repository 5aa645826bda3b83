// Stand-in for the host platform's FrameworkUiPropertyKeys constants: the message and label keys (property keys) that the road module names.
package com.talbero.framework;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/**
 * Message and label keys, each named by its constant.
 */
public interface FrameworkUiPropertyKeys {

    PropertyKey DIALOG__TABLE_INFO = PropertyKeyFactory.valueOf("DIALOG__TABLE_INFO");
    PropertyKey ERROR__APPLICATION_ERROR = PropertyKeyFactory.valueOf("ERROR__APPLICATION_ERROR");
    PropertyKey ERROR__SYSTEM_ERROR = PropertyKeyFactory.valueOf("ERROR__SYSTEM_ERROR");
    PropertyKey ERROR__VALIDATION_ERROR = PropertyKeyFactory.valueOf("ERROR__VALIDATION_ERROR");
    PropertyKey FAILURE__REQUEST = PropertyKeyFactory.valueOf("FAILURE__REQUEST");
    PropertyKey FAILURE__UPDATE_VERBOSE = PropertyKeyFactory.valueOf("FAILURE__UPDATE_VERBOSE");
    PropertyKey LABEL__NOTHING_DELETED = PropertyKeyFactory.valueOf("LABEL__NOTHING_DELETED");
    PropertyKey PROMPT__DELETE_ITEMS = PropertyKeyFactory.valueOf("PROMPT__DELETE_ITEMS");
}
