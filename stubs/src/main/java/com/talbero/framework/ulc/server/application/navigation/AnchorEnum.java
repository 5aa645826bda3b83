// Stand-in for the host platform's com.talbero.framework.ulc.server.application.navigation.AnchorEnum: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.navigation;

public class AnchorEnum {

    public static java.lang.Object AFTER;
}
