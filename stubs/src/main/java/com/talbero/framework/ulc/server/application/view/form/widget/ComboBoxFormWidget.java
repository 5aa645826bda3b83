// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.widget.ComboBoxFormWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form.widget;

/** A combo box over a list of values. */
public class ComboBoxFormWidget extends AbstractLovFormWidget {

    public ComboBoxFormWidget(com.talbero.framework.presentation.metafields.FieldUsage inFieldUsage) {
        super(inFieldUsage);
    }

    private java.util.List<?> _trailingEntries;

    /** Entries offered after those of the list of values; none when null. */
    public void setTrailingEntries(java.util.List<?> inTrailingEntries) { _trailingEntries = inTrailingEntries; }

    public java.util.List<?> getTrailingEntries() { return _trailingEntries; }

    protected com.ulcjava.base.application.ULCComponent createComponent() {
        return new com.ulcjava.base.application.ULCComboBox();
    }
}
