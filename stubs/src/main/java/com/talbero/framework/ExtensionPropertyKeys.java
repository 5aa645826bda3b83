// Stand-in for the host platform's ExtensionPropertyKeys constants: the message and label keys (property keys) that the road module names.
package com.talbero.framework;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/**
 * Message and label keys, each named by its constant.
 */
public interface ExtensionPropertyKeys {

    PropertyKey ERROR_CODE_EXTENSION_GENERATED_VALIDATION_ENTITY_LC = PropertyKeyFactory.valueOf("ERROR_CODE_EXTENSION_GENERATED_VALIDATION_ENTITY_LC");
}
