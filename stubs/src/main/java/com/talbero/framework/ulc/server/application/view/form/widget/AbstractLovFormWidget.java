// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form.widget;

/** A widget choosing its value from a list of values (lov), named by a lov key. */
public abstract class AbstractLovFormWidget extends AbstractFormWidget {

    private Object _lovKey;
    private Object _lovExtraEntry;

    protected AbstractLovFormWidget(com.talbero.framework.presentation.metafields.FieldUsage inFieldUsage) {
        super(inFieldUsage);
    }

    protected AbstractLovFormWidget(com.talbero.framework.metafields.MetafieldId inMetafieldId) {
        super(inMetafieldId);
    }

    public Object getLovKey() { return _lovKey; }

    /** A stored entity given as the value is held as its key, as the list's entries give it. */
    protected void internalSetValue(Object inValue) throws com.talbero.framework.util.BizViolation {
        super.internalSetValue(inValue instanceof com.talbero.framework.persistence.Entity
                ? ((com.talbero.framework.persistence.Entity) inValue).getPrimaryKey() : inValue);
    }

    /** The key of the list: a lov key of any kind. */
    public void setLovKey(Object inLovKey) { _lovKey = inLovKey; }

    public Object getLovExtraEntry() { return _lovExtraEntry; }

    public void setLovExtraEntry(Object inExtraEntry) { _lovExtraEntry = inExtraEntry; }

    /** The list; none is loaded here. */
    public com.talbero.framework.presentation.lovs.Lov getLov() { return null; }

    /** With a single choice in the list, that choice is taken. */
    public void selectSingleChoiceElement() {}

    public void accept(IFormWidgetVisitor inVisitor) { inVisitor.visit(this); }
}
