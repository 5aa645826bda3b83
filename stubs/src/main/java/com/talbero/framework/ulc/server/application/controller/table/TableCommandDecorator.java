// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.table.TableCommandDecorator: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.table;

public class TableCommandDecorator {

    public TableCommandDecorator(java.lang.Object a0, com.talbero.framework.presentation.command.IEntityCommand a1) {
        }

    public void execute() {}
}
