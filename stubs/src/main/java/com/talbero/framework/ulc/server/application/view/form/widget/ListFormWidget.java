// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.widget.ListFormWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form.widget;

/** A list over a list of values, in a scroll pane. */
public class ListFormWidget extends AbstractLovFormWidget {

    public ListFormWidget(com.talbero.framework.presentation.metafields.FieldUsage inFieldUsage) {
        super(inFieldUsage);
    }

    protected com.ulcjava.base.application.ULCComponent createComponent() {
        return new com.ulcjava.base.application.ULCScrollPane(new com.ulcjava.base.application.ULCList());
    }
}
