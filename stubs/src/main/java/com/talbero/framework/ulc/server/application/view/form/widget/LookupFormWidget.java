// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.widget.LookupFormWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form.widget;

/** A lookup text field. */
public class LookupFormWidget extends AbstractLovFormWidget {

    private Object _caseSensitivity;

    public LookupFormWidget(com.talbero.framework.presentation.metafields.FieldUsage inFieldUsage) {
        super(inFieldUsage);
    }

    public LookupFormWidget(com.talbero.framework.metafields.MetafieldId inMetafieldId) {
        super(inMetafieldId);
    }

    protected com.ulcjava.base.application.ULCComponent createComponent() {
        return new com.canoo.ulc.community.lookup.application.ULCLookupTextField();
    }

    public void setCaseSensitivity(Object inCaseSensitivity) { _caseSensitivity = inCaseSensitivity; }
}
