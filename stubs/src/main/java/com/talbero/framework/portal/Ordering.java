// Stand-in for the host platform's query ordering: a field to sort a domain query's results by, ascending or descending.
package com.talbero.framework.portal;

import com.talbero.framework.metafields.MetafieldId;

import java.io.Serializable;

public class Ordering implements Serializable {

    private final MetafieldId _fieldId;
    private final boolean _ascending;

    protected Ordering(MetafieldId inFieldId, boolean inAscending) {
        _fieldId = inFieldId;
        _ascending = inAscending;
    }

    public static Ordering asc(MetafieldId inFieldId) {
        return new Ordering(inFieldId, true);
    }

    public static Ordering desc(MetafieldId inFieldId) {
        return new Ordering(inFieldId, false);
    }

    public MetafieldId getMetafieldId() {
        return _fieldId;
    }

    public boolean isAscending() {
        return _ascending;
    }

    @Override
    public String toString() {
        return _fieldId + (_ascending ? " ASC" : " DESC");
    }
}
