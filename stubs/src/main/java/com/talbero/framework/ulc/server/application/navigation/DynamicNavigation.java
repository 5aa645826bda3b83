// Stand-in for the host platform's com.talbero.framework.ulc.server.application.navigation.DynamicNavigation: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.navigation;

/** A navigation node held in memory: a command (made by its factory when asked) or a controller, and its children. */
public class DynamicNavigation implements com.talbero.framework.ulc.server.application.navigation.INavigation {

    public static com.talbero.framework.ulc.server.application.navigation.INavigation create(
            com.talbero.framework.ulc.server.application.navigation.NavigationId a0, java.lang.String a1, java.lang.Object a2) {
        DynamicNavigation node = new DynamicNavigation(a0, a1, null);
        node._controller = a2;
        return node;
    }

    public DynamicNavigation(com.talbero.framework.ulc.server.application.navigation.NavigationId inId, java.lang.String inText,
                             com.talbero.framework.ulc.server.application.navigation.ICommandFactory inCommandFactory) {
        _id = inId;
        _text = inText;
        _commandFactory = inCommandFactory;
    }

    public DynamicNavigation(com.talbero.framework.ulc.server.application.navigation.IDynamicNavigationTemplate inTemplate) {
        this(inTemplate.getId(), inTemplate.getText(), inTemplate.getCommandFactory());
    }

    public com.talbero.framework.ulc.server.application.navigation.INavigation find(com.talbero.framework.ulc.server.application.navigation.NavigationId inId) {
        if (_id != null && _id.equals(inId)) {
            return this;
        }
        for (INavigation child : _children) {
            INavigation found = child.find(inId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public java.util.List<com.talbero.framework.ulc.server.application.navigation.INavigation> getChildren() { return _children; }

    public com.talbero.framework.presentation.command.ICommand getCommand() {
        return _commandFactory == null ? null : _commandFactory.createCommand();
    }

    public java.lang.Object getController() { return _controller; }

    public com.talbero.framework.ulc.server.application.navigation.NavigationId getId() { return _id; }

    public com.talbero.framework.ulc.server.application.navigation.INavigation getParent() { return _parent; }

    public java.lang.String getText() { return _text; }

    /** Adds the child at that place among the children (at the end for a negative place). */
    public void addChild(com.talbero.framework.ulc.server.application.navigation.INavigation inChild, int inIndex) {
        if (inChild instanceof DynamicNavigation) {
            ((DynamicNavigation) inChild)._parent = this;
        }
        if (inIndex < 0 || inIndex > _children.size()) {
            _children.add(inChild);
        } else {
            _children.add(inIndex, inChild);
        }
    }

    private final com.talbero.framework.ulc.server.application.navigation.NavigationId _id;
    private final java.lang.String _text;
    private final com.talbero.framework.ulc.server.application.navigation.ICommandFactory _commandFactory;
    private final java.util.List<com.talbero.framework.ulc.server.application.navigation.INavigation> _children =
            new java.util.ArrayList<com.talbero.framework.ulc.server.application.navigation.INavigation>();
    private java.lang.Object _controller;
    private com.talbero.framework.ulc.server.application.navigation.INavigation _parent;
}
