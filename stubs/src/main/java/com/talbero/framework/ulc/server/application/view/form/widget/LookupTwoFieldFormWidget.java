// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.widget.LookupTwoFieldFormWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form.widget;

/** A lookup showing a key field and a description field. */
public class LookupTwoFieldFormWidget extends AbstractLovFormWidget {

    public LookupTwoFieldFormWidget(com.talbero.framework.presentation.metafields.FieldUsage inFieldUsage) {
        super(inFieldUsage);
    }

    protected com.ulcjava.base.application.ULCComponent createComponent() {
        return new com.canoo.ulc.community.lookup.application.ULCLookupTextField();
    }

    public void accept(IFormWidgetVisitor inVisitor) { inVisitor.visit(this); }
}
