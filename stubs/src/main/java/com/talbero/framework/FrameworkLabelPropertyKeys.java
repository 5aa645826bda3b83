// Stand-in for the host platform's FrameworkLabelPropertyKeys constants: the message and label keys (property keys) that the road module names.
package com.talbero.framework;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/**
 * Message and label keys, each named by its constant.
 */
public interface FrameworkLabelPropertyKeys {

    PropertyKey LABEL_ACTION_CLEAR = PropertyKeyFactory.valueOf("LABEL_ACTION_CLEAR");
    PropertyKey LABEL_ACTION_CREATE = PropertyKeyFactory.valueOf("LABEL_ACTION_CREATE");
    PropertyKey LABEL_ACTION_OK = PropertyKeyFactory.valueOf("LABEL_ACTION_OK");
    PropertyKey LABEL_ACTION_SUBMIT = PropertyKeyFactory.valueOf("LABEL_ACTION_SUBMIT");
    PropertyKey LABEL_FRAME_ERROR = PropertyKeyFactory.valueOf("LABEL_FRAME_ERROR");
    PropertyKey LABEL_FRAME_WARNING = PropertyKeyFactory.valueOf("LABEL_FRAME_WARNING");
}
