// Stand-in for the host platform's com.talbero.framework.presentation.metafields.FieldUsageImp: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.metafields;

/** A field usage made on the fly for a field, editable by default. */
public class FieldUsageImp extends com.talbero.framework.presentation.metafields.FieldUsage {

    public FieldUsageImp(com.talbero.framework.metafields.MetafieldId a0, com.talbero.framework.presentation.context.RequestContext a1) {
        super(a0, com.talbero.framework.presentation.util.DisplayMode.EDITABLE);
    }
}
