// Stand-in for the host platform's com.talbero.framework.metafields.MetafieldDictionary: a plain shell holding only the members the module calls.
package com.talbero.framework.metafields;

public class MetafieldDictionary implements com.talbero.framework.metafields.IMetafieldDictionary {

    public com.talbero.framework.metafields.Metafield findMetafield(com.talbero.framework.metafields.MetafieldId a0) { return null; }
}
