// Stand-in for the host platform's list of metafield ids: an ordered list of field ids.
package com.talbero.framework.metafields;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class MetafieldIdList extends ArrayList<MetafieldId> {

    public MetafieldIdList() {
    }

    public MetafieldIdList(MetafieldId... inIds) {
        if (inIds != null) {
            addAll(Arrays.asList(inIds));
        }
    }

    public MetafieldIdList(Collection<? extends MetafieldId> inIds) {
        if (inIds != null) {
            addAll(inIds);
        }
    }

    public int getSize() {
        return size();
    }

    /**
     * @return the ids (this list)
     */
    public List<MetafieldId> getFields() {
        return this;
    }

    /**
     * @return the ids' full (dotted) names, in order
     */
    public String[] asQualifiedStringArray() {
        String[] ids = new String[size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = get(i).getQualifiedId();
        }
        return ids;
    }
}
