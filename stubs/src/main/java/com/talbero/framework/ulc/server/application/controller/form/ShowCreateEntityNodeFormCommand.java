// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.form.ShowCreateEntityNodeFormCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.form;

/** Opens a variform to create a child entity under a parent entity of a tree. */
public class ShowCreateEntityNodeFormCommand extends ShowCreateFormCommand {

    private final java.io.Serializable _parentPrimaryKey;
    private final com.talbero.framework.metafields.MetafieldId _pathToParent;

    public ShowCreateEntityNodeFormCommand(String inFormId, java.io.Serializable inParentPrimaryKey, com.talbero.framework.metafields.MetafieldId inPathToParent) {
        super(inFormId);
        _parentPrimaryKey = inParentPrimaryKey;
        _pathToParent = inPathToParent;
    }

    public java.io.Serializable getParentPrimaryKey() { return _parentPrimaryKey; }

    public com.talbero.framework.metafields.MetafieldId getParentMetafieldId() { return _pathToParent; }
}
