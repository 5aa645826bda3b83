// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.table.DefaultTableActionDescriptions: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.table;

public class DefaultTableActionDescriptions {

    public static java.lang.Object REFRESH_DESCRIPTION;
}
