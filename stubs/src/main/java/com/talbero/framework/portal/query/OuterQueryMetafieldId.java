// Stand-in for the host platform's outer-query field id: in a subquery, names a field of the entity the enclosing query is testing.
package com.talbero.framework.portal.query;

import com.talbero.framework.metafields.MetafieldId;

public class OuterQueryMetafieldId extends MetafieldId {

    protected OuterQueryMetafieldId(String inFieldId) {
        super(inFieldId);
    }

    public static OuterQueryMetafieldId valueOf(MetafieldId inFieldId) {
        return new OuterQueryMetafieldId(inFieldId.getFieldId());
    }
}
