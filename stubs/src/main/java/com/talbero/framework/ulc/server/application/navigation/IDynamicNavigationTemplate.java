// Stand-in for the host platform's com.talbero.framework.ulc.server.application.navigation.IDynamicNavigationTemplate: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.navigation;

/** What a navigation node added at run time is made from. */
public interface IDynamicNavigationTemplate {

    com.talbero.framework.ulc.server.application.navigation.NavigationId getId();

    java.lang.String getText();

    com.talbero.framework.ulc.server.application.navigation.NavigationLevel getLevel();

    com.talbero.framework.ulc.server.application.navigation.ICommandFactory getCommandFactory();
}
