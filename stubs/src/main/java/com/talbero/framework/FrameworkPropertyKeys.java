// Stand-in for the host platform's FrameworkPropertyKeys constants: the message and label keys (property keys) that the road module names.
package com.talbero.framework;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/**
 * Message and label keys, each named by its constant.
 */
public interface FrameworkPropertyKeys {

    PropertyKey CRUD__DUPLICATE_NATURAL_KEY = PropertyKeyFactory.valueOf("CRUD__DUPLICATE_NATURAL_KEY");
    PropertyKey CRUD__FIELD_REQUIRED = PropertyKeyFactory.valueOf("CRUD__FIELD_REQUIRED");
    PropertyKey ERROR__NULL_MESSAGE = PropertyKeyFactory.valueOf("ERROR__NULL_MESSAGE");
    PropertyKey FAILURE__NAVIS = PropertyKeyFactory.valueOf("FAILURE__NAVIS");
    PropertyKey FAILURE__SYSTEM = PropertyKeyFactory.valueOf("FAILURE__SYSTEM");
    PropertyKey FRAMEWORK__NON_UNIQUE_RESULT = PropertyKeyFactory.valueOf("FRAMEWORK__NON_UNIQUE_RESULT");
    PropertyKey LABEL_ACTION_CANCEL = PropertyKeyFactory.valueOf("LABEL_ACTION_CANCEL");
    PropertyKey LABEL_ACTION_CLEAR = PropertyKeyFactory.valueOf("LABEL_ACTION_CLEAR");
    PropertyKey LABEL_ACTION_CREATE = PropertyKeyFactory.valueOf("LABEL_ACTION_CREATE");
    PropertyKey LABEL_ACTION_DELETE = PropertyKeyFactory.valueOf("LABEL_ACTION_DELETE");
    PropertyKey LABEL_ACTION_EDIT = PropertyKeyFactory.valueOf("LABEL_ACTION_EDIT");
    PropertyKey LABEL_ACTION_INFO = PropertyKeyFactory.valueOf("LABEL_ACTION_INFO");
    PropertyKey LABEL_ACTION_PRINT = PropertyKeyFactory.valueOf("LABEL_ACTION_PRINT");
    PropertyKey LABEL_FRAME_WARNING = PropertyKeyFactory.valueOf("LABEL_FRAME_WARNING");
    PropertyKey LABEL_NO = PropertyKeyFactory.valueOf("LABEL_NO");
    PropertyKey LABEL_YES = PropertyKeyFactory.valueOf("LABEL_YES");
    PropertyKey VALIDATION__DUPLICATE = PropertyKeyFactory.valueOf("VALIDATION__DUPLICATE");
    PropertyKey VALIDATION__INVALID_DATE_STRING = PropertyKeyFactory.valueOf("VALIDATION__INVALID_DATE_STRING");
    PropertyKey VALIDATION__INVALID_XML = PropertyKeyFactory.valueOf("VALIDATION__INVALID_XML");
    PropertyKey VALIDATION__REQUIRED_FIELD = PropertyKeyFactory.valueOf("VALIDATION__REQUIRED_FIELD");
    PropertyKey VALIDATION__SUBCEEDS_MINVALUE = PropertyKeyFactory.valueOf("VALIDATION__SUBCEEDS_MINVALUE");
}
