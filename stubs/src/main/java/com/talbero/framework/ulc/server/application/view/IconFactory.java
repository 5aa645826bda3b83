// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.IconFactory: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view;

public class IconFactory {

    public static com.ulcjava.base.application.util.ULCIcon getIcon(java.lang.String a0) { return null; }
}
