// Stand-in for the host platform's value source: anything field values can be read from by metafield id (an entity, a holder of gate values).
package com.talbero.framework.metafields;

public interface ValueSource {

    Object getFieldValue(MetafieldId inFieldId);
}
