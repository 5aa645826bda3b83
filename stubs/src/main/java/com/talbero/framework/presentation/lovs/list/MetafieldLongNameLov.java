// Stand-in for the host platform's com.talbero.framework.presentation.lovs.list.MetafieldLongNameLov: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs.list;

public class MetafieldLongNameLov extends com.talbero.framework.presentation.lovs.Lov {

    public MetafieldLongNameLov(com.talbero.framework.metafields.MetafieldIdList a0, boolean a1) {
        }
}
