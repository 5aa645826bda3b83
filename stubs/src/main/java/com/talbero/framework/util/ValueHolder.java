// Stand-in for the host platform's value holder: field values of one entity (or of a form), read and written by metafield id.
package com.talbero.framework.util;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;

import java.io.Serializable;

public interface ValueHolder extends Serializable {

    Object getFieldValue(MetafieldId inFieldId);

    void setFieldValue(MetafieldId inFieldId, Object inValue);

    boolean isFieldPresent(MetafieldId inFieldId);

    /**
     * @return the ids of the fields present, in the order they were first set
     */
    MetafieldIdList getFields();

    Long getFieldLong(MetafieldId inFieldId);

    String getFieldString(MetafieldId inFieldId);

    /**
     * @return the primary key of the entity the values are of, or null
     */
    Serializable getEntityPrimaryKey();
}
