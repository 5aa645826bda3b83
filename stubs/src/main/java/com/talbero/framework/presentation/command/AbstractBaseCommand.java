// Stand-in for the host platform's com.talbero.framework.presentation.command.AbstractBaseCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.command;

/**
 * Holds the command's attributes and source keys. execute() runs execute(Map) with the attributes; execute(String,
 * Serializable[]) makes the keys the source and runs execute().
 */
public abstract class AbstractBaseCommand implements com.talbero.framework.presentation.command.IBaseCommand,
        com.talbero.framework.presentation.command.IEntityCommand {

    public void execute() {
        try {
            execute(getAttributes());
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.lang.IllegalStateException(e);
        }
    }

    /** Takes the arguments into the attributes; a subclass does the command's work. */
    public java.lang.Object execute(java.util.Map<java.lang.String, java.lang.Object> inArguments) throws java.lang.Exception {
        setAttributes(inArguments);
        return null;
    }

    /** Runs the command on those entities: they become its source, then execute(Map) runs with the attributes. */
    public void execute(java.lang.String inEntityName, java.io.Serializable[] inPrimaryKeys) {
        setSource(inPrimaryKeys == null ? null : java.util.Arrays.asList(inPrimaryKeys));
        setAttribute(ENTITY_NAME, inEntityName);
        execute();
    }

    public java.lang.Object getAttribute(java.lang.String a0) { return _attributes.get(a0); }

    public java.util.Map<java.lang.String, java.lang.Object> getAttributes() { return _attributes; }

    /** @return the "parent" attribute: the command or controller this command was opened from */
    public java.lang.Object getParent() { return getAttribute(PARENT); }

    public com.talbero.framework.presentation.context.RequestContext getRequestContext() {
        return com.talbero.framework.presentation.context.PresentationContextUtils.getRequestContext();
    }

    public java.util.List<java.io.Serializable> getSource() { return _source; }

    public java.io.Serializable[] getSourceAsArray() {
        java.util.List<java.io.Serializable> source = getSource();
        return source == null ? new java.io.Serializable[0] : source.toArray(new java.io.Serializable[source.size()]);
    }

    public void setAttribute(java.lang.String a0, java.lang.Object a1) { _attributes.put(a0, a1); }

    public void setAttributes(java.util.Map<java.lang.String, java.lang.Object> a0) {
        if (a0 != null && a0 != _attributes) {
            _attributes.putAll(a0);
        }
    }

    public void setDestination(com.talbero.framework.presentation.command.DestinationEnum a0) { setAttribute(DESTINATION, a0); }

    public void setIcon(com.talbero.framework.presentation.view.IconDescriptor inIcon) { setIconId(inIcon == null ? null : inIcon.getName()); }

    public void setIconId(java.lang.String a0) { setAttribute(ICON_ID, a0); }

    public void setId(java.lang.String a0) { setAttribute(ID, a0); }

    public void setLabel(java.lang.String a0) { setAttribute(LABEL, a0); }

    public void setParent(java.lang.Object a0) { setAttribute(PARENT, a0); }

    /** The keys the command runs on; also its "source" attribute, as the commands and forms it opens read them. */
    public void setSource(java.util.List<java.io.Serializable> a0) {
        _source = a0 == null ? null : new java.util.ArrayList<java.io.Serializable>(a0);
        setAttribute("source", _source);
    }

    public void setTitle(java.lang.String a0) { setAttribute(TITLE, a0); }

    public java.lang.String getUserAction() {
        java.lang.Object action = getAttribute(USER_ACTION);
        return action instanceof com.talbero.framework.presentation.util.UserAction
                ? ((com.talbero.framework.presentation.util.UserAction) action).getName() : (java.lang.String) action;
    }

    public void setUserAction(java.lang.String a0) { setAttribute(USER_ACTION, a0); }

    public static final java.lang.String DESTINATION = "destination";
    public static final java.lang.String ENTITY_NAME = "entityname";
    public static final java.lang.String ICON_ID = "iconId";
    public static final java.lang.String ID = "id";
    public static final java.lang.String LABEL = "label";
    public static final java.lang.String PARENT = "parent";
    public static final java.lang.String TITLE = "title";
    public static final java.lang.String USER_ACTION = "userAction";

    private final java.util.Map<java.lang.String, java.lang.Object> _attributes = new java.util.HashMap<java.lang.String, java.lang.Object>();
    private java.util.List<java.io.Serializable> _source;
}
