// Stand-in for the host platform's AllOtherFrameworkPropertyKeys constants: the message and label keys (property keys) that the road module names.
package com.talbero.framework;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/**
 * Message and label keys, each named by its constant.
 */
public interface AllOtherFrameworkPropertyKeys {

    PropertyKey FAILURE__SYSTEM = PropertyKeyFactory.valueOf("FAILURE__SYSTEM");
    PropertyKey VALIDATION__ERROR = PropertyKeyFactory.valueOf("VALIDATION__ERROR");
    PropertyKey VALIDATION__STRING_TOO_LONG = PropertyKeyFactory.valueOf("VALIDATION__STRING_TOO_LONG");
}
