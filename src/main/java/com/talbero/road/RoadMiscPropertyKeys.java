/*
 * Declares five label keys, each made by PropertyKeyFactory.valueOf from a string identical to its
 * constant name. The factory receives the string, so editing the string, not renaming the
 * constant, changes which key is used.
 */
package com.talbero.road;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/**
 * Message and label keys, each named by its constant.
 */
public interface RoadMiscPropertyKeys {

    PropertyKey LABEL_CANCEL_TRUCK_VISIT = PropertyKeyFactory.valueOf("LABEL_CANCEL_TRUCK_VISIT");
    PropertyKey LABEL_CLOSE_TRUCK_VISIT = PropertyKeyFactory.valueOf("LABEL_CLOSE_TRUCK_VISIT");
    PropertyKey LABEL_EXPORT_TRANSACTION_DOCUMENTS = PropertyKeyFactory.valueOf("LABEL_EXPORT_TRANSACTION_DOCUMENTS");
    PropertyKey LABEL_REPRINT_MOST_RECENT_DOCUMENT = PropertyKeyFactory.valueOf("LABEL_REPRINT_MOST_RECENT_DOCUMENT");
    PropertyKey LABEL_REPRINT_TRANSACTIONS = PropertyKeyFactory.valueOf("LABEL_REPRINT_TRANSACTIONS");
}
