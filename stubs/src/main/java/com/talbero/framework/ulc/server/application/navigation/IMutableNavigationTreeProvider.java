// Stand-in for the host platform's com.talbero.framework.ulc.server.application.navigation.IMutableNavigationTreeProvider: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.navigation;

/** A navigation tree that nodes can be added to and removed from at run time. */
public interface IMutableNavigationTreeProvider extends com.talbero.framework.ulc.server.application.navigation.INavigationTreeProvider {

    void addNavigation(com.talbero.framework.ulc.server.application.navigation.IDynamicNavigationTemplate inTemplate,
                       com.talbero.framework.ulc.server.application.navigation.NavigationId inParentId,
                       com.talbero.framework.ulc.server.application.navigation.AnchorEnum inAnchor,
                       com.talbero.framework.ulc.server.application.navigation.NavigationId inSiblingId);

    void addNavigation(com.talbero.framework.ulc.server.application.navigation.IDynamicNavigationTemplate inTemplate,
                       com.talbero.framework.ulc.server.application.navigation.NavigationId inParentId,
                       com.talbero.framework.ulc.server.application.navigation.AnchorEnum inAnchor,
                       com.talbero.framework.ulc.server.application.navigation.NavigationId inSiblingId, boolean inCheckSecurity);

    void removeNavigation(com.talbero.framework.ulc.server.application.navigation.NavigationId inId,
                          com.talbero.framework.ulc.server.application.navigation.INavigation inParent);
}
