// Stand-in for the host platform's com.talbero.framework.presentation.ui.table.TableControllerHelper: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.table;

public class TableControllerHelper {

    public static void refreshTableFromCommand(com.talbero.framework.presentation.command.AbstractBaseCommand a0) {}

    public static void refreshTableFromCommand(com.talbero.framework.presentation.command.IBaseCommand a0) {}

    public static void refreshTableFromCommand(java.lang.Object a0) {}
}
