// Stand-in for the host platform's com.talbero.framework.metafields.Metafield: a plain shell holding only the members the module calls.
package com.talbero.framework.metafields;

public class Metafield {

    public void findMetafield(com.talbero.framework.metafields.MetafieldId a0) {}

    public int getDbSize() { return 0; }

    public java.lang.Object getImportance() { return null; }

    public com.talbero.framework.util.internationalization.PropertyKey getLongLabelKey() { return null; }

    public com.talbero.framework.metafields.Measured getMeasured() { return null; }

    public com.talbero.framework.metafields.MetafieldId getMetafieldId() { return null; }

    public java.lang.Object getShortLabelKey() { return null; }

    public boolean isSyntheticField() { return false; }
}
