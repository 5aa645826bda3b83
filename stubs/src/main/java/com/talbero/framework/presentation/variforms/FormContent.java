// Stand-in for the host platform's content of a variform for one action: its field items, in order.
package com.talbero.framework.presentation.variforms;

public class FormContent {

    private final java.util.List<com.talbero.framework.presentation.variforms.api.FormFieldItem> _items =
            new java.util.ArrayList<com.talbero.framework.presentation.variforms.api.FormFieldItem>();

    /** The field items; changes to the list change the form. */
    public java.util.List<com.talbero.framework.presentation.variforms.api.FormFieldItem> getItems() { return _items; }
}
