// Stand-in for the host platform's metafield id factory: makes (and shares) field ids by name and joins two ids into a dotted one.
package com.talbero.framework.metafields;

import com.talbero.framework.metafields.entity.EntityId;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MetafieldIdFactory {

    private static final Map<String, MetafieldId> IDS = new ConcurrentHashMap<String, MetafieldId>();

    private MetafieldIdFactory() {
    }

    /**
     * @param inFieldId a field name ("tranNbr") or a dotted path ("tranUnit.unitId")
     * @return the id of that name, null for null
     */
    public static MetafieldId valueOf(String inFieldId) {
        if (inFieldId == null) {
            return null;
        }
        MetafieldId id = IDS.get(inFieldId);
        if (id == null) {
            id = new MetafieldId(inFieldId);
            MetafieldId known = IDS.putIfAbsent(inFieldId, id);
            if (known != null) {
                id = known;
            }
        }
        return id;
    }

    /**
     * @return the id that follows the reference inLeft, then inRight: "left.right"
     */
    public static MetafieldId getCompoundMetafieldId(MetafieldId inLeft, MetafieldId inRight) {
        if (inLeft == null) {
            return inRight;
        }
        if (inRight == null) {
            return inLeft;
        }
        return valueOf(inLeft.getFieldId() + MetafieldId.DELIMITER + inRight.getFieldId());
    }

    /**
     * @return inMfid read on the given (aliased) query entity rather than on the query's own entity
     */
    public static MetafieldId getEntityAwareMetafieldId(EntityId inEntityId, MetafieldId inMfid) {
        if (inMfid == null || inEntityId == null) {
            return inMfid;
        }
        return new MetafieldId(inMfid.getFieldId(), inEntityId);
    }
}
