// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.table.DefaultTableActionDescriptions: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.table;

/** The descriptions of the usual table actions. */
public class DefaultTableActionDescriptions {

    public static final TableActionDescription REFRESH_DESCRIPTION = new TableActionDescription();

    static {
        REFRESH_DESCRIPTION.setName("refresh");
        REFRESH_DESCRIPTION.setText(com.talbero.framework.util.internationalization.PropertyKeyFactory.valueOf("LABEL_ACTION_REFRESH"));
    }
}
