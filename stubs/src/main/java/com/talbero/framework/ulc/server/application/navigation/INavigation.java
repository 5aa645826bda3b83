// Stand-in for the host platform's com.talbero.framework.ulc.server.application.navigation.INavigation: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.navigation;

/** A node of the navigation (menu) tree: its id, text, command or controller, parent and children. */
public interface INavigation {

    /** @return the node of that id in this node's subtree (this node included), or null */
    com.talbero.framework.ulc.server.application.navigation.INavigation find(com.talbero.framework.ulc.server.application.navigation.NavigationId inId);

    java.util.List<com.talbero.framework.ulc.server.application.navigation.INavigation> getChildren();

    com.talbero.framework.presentation.command.ICommand getCommand();

    java.lang.Object getController();

    com.talbero.framework.ulc.server.application.navigation.NavigationId getId();

    com.talbero.framework.ulc.server.application.navigation.INavigation getParent();

    java.lang.String getText();
}
