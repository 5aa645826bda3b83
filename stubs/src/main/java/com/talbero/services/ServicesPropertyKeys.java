// Stand-in for the host platform's ServicesPropertyKeys constants: the message and label keys (property keys) that the road module names.
package com.talbero.services;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/**
 * Message and label keys, each named by its constant.
 */
public interface ServicesPropertyKeys {

    PropertyKey EVENT_TYPE_NOT_FOR_THIS_ENTITY_CLASS = PropertyKeyFactory.valueOf("EVENT_TYPE_NOT_FOR_THIS_ENTITY_CLASS");
    PropertyKey HOLD_PREVENTS_EVENT_RECORDING = PropertyKeyFactory.valueOf("HOLD_PREVENTS_EVENT_RECORDING");
    PropertyKey NOTICE_DUPLICATE = PropertyKeyFactory.valueOf("NOTICE_DUPLICATE");
}
