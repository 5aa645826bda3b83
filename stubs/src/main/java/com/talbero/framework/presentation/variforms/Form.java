// Stand-in for the host platform's com.talbero.framework.presentation.variforms.Form: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.variforms;

public class Form {

    private com.talbero.framework.metafields.entity.EntityId _entityId;

    /** The entity the form shows. */
    public com.talbero.framework.metafields.entity.EntityId getEntityId() { return _entityId; }

    public void setEntityId(com.talbero.framework.metafields.entity.EntityId inEntityId) { _entityId = inEntityId; }

    private final java.util.Map<com.talbero.framework.presentation.variforms.FormAction, FormContent> _contents = new java.util.HashMap<com.talbero.framework.presentation.variforms.FormAction, FormContent>();

    private String _id;

    /** The form's id, e.g. "ROD032". */
    public java.lang.String getId() { return _id; }

    public void setId(java.lang.String inId) { _id = inId; }

    /** The field items shown for an action (an empty content when none were given). */
    public FormContent getFormContent(com.talbero.framework.presentation.variforms.FormAction a0) {
        FormContent content = _contents.get(a0);
        if (content == null) {
            content = new FormContent();
            _contents.put(a0, content);
        }
        return content;
    }

    /** The ids of the fields shown for an action. */
    public com.talbero.framework.metafields.MetafieldIdList getMetafieldIdList(com.talbero.framework.presentation.variforms.FormAction a0) {
        com.talbero.framework.metafields.MetafieldIdList ids = new com.talbero.framework.metafields.MetafieldIdList();
        for (com.talbero.framework.presentation.variforms.api.FormFieldItem item : getFormContent(a0).getItems()) {
            ids.add(item.getMetafieldId());
        }
        return ids;
    }

    public java.lang.Object getFormContent(java.lang.Object a0) { return null; }

    private String _title;

    /** The form's title (a resource key, e.g. "GATE_CONFIGURATION"). */
    public java.lang.String getTitle() { return _title; }

    public void setTitle(java.lang.String inTitle) { _title = inTitle; }

    public com.talbero.framework.metafields.MetafieldId getTitleField() { return null; }

    public java.lang.String getVariformId() { return getId(); }

    private String _controllerClass;
    private String _submitCommandClass;

    /** The class of the form's controller, as the variform names it (null: a plain FormController). */
    public java.lang.String getControllerClass() { return _controllerClass; }

    public void setControllerClass(java.lang.String inControllerClass) { _controllerClass = inControllerClass; }

    /** The class of the form's submit command, as the variform names it (null: the controller's own). */
    public java.lang.String getSubmitCommandClass() { return _submitCommandClass; }

    public void setSubmitCommandClass(java.lang.String inSubmitCommandClass) { _submitCommandClass = inSubmitCommandClass; }
}
