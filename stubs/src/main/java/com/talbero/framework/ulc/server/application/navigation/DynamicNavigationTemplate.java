// Stand-in for the host platform's com.talbero.framework.ulc.server.application.navigation.DynamicNavigationTemplate: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.navigation;

public class DynamicNavigationTemplate implements com.talbero.framework.ulc.server.application.navigation.IDynamicNavigationTemplate {

    public DynamicNavigationTemplate(com.talbero.framework.ulc.server.application.navigation.NavigationId a0, java.lang.String a1, java.lang.Object a2, java.lang.Object a3, java.lang.Object a4, java.lang.Object a5, java.lang.Object a6, com.talbero.framework.ulc.server.application.navigation.ICommandFactory a7) {
        }

    public DynamicNavigationTemplate(com.talbero.framework.ulc.server.application.navigation.NavigationId a0, java.lang.String a1, java.lang.Object a2, java.lang.Object a3, java.lang.Object a4, java.lang.Object a5, java.lang.Object a6, java.lang.Object a7) {
        }

    public DynamicNavigationTemplate(com.talbero.framework.ulc.server.application.navigation.NavigationId a0, java.lang.String a1, java.lang.Object a2, java.lang.Object a3, java.lang.Object a4, java.lang.Object a5, java.lang.Object a6, java.lang.Object a7, java.lang.Object a8) {
        }
}
