// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.form.ShowCreateEntityNodeFormCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.form;

/** Opens a variform to create a child entity under a parent entity of a tree: the new entity refers to the parent. */
public class ShowCreateEntityNodeFormCommand extends ShowCreateFormCommand {

    private final java.io.Serializable _parentPrimaryKey;
    private final com.talbero.framework.metafields.MetafieldId _pathToParent;

    public ShowCreateEntityNodeFormCommand(String inFormId, java.io.Serializable inParentPrimaryKey, com.talbero.framework.metafields.MetafieldId inPathToParent) {
        super(inFormId);
        _parentPrimaryKey = inParentPrimaryKey;
        _pathToParent = inPathToParent;
    }

    /** The create submits the form's values and the parent's key as the field naming the parent. */
    @Override
    protected ICreateFormDataCommand createCommand(com.ulcjava.base.application.ULCRootPane inFormWindow,
                                                   com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView inMetafieldFormView) {
        return new CreateFormDataCommand(inMetafieldFormView, inFormWindow) {
            @Override
            protected com.talbero.framework.portal.FieldChanges getFieldChanges() throws com.talbero.framework.util.BizViolation {
                com.talbero.framework.portal.FieldChanges changes = super.getFieldChanges();
                if (_pathToParent != null && _parentPrimaryKey != null) {
                    changes.setFieldChange(_pathToParent, _parentPrimaryKey);
                }
                return changes;
            }
        };
    }

    public java.io.Serializable getParentPrimaryKey() { return _parentPrimaryKey; }

    public com.talbero.framework.metafields.MetafieldId getParentMetafieldId() { return _pathToParent; }
}
