// Stand-in for the host platform's com.talbero.framework.presentation.variforms.api.FormFieldItem: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.variforms.api;

/** A field of a variform's content, with its display mode. */
public class FormFieldItem extends com.talbero.framework.presentation.metafields.FieldUsage {

    public FormFieldItem(com.talbero.framework.metafields.MetafieldId a0, com.talbero.framework.metafields.IMetafieldDictionary a1,
                         com.talbero.framework.presentation.util.DisplayMode a2) {
        super(a0, a2);
    }
}
