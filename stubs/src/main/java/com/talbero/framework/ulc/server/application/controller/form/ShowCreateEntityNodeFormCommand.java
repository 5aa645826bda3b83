// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.form.ShowCreateEntityNodeFormCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.form;

public class ShowCreateEntityNodeFormCommand implements com.talbero.framework.presentation.command.IEntityCommand {

    public ShowCreateEntityNodeFormCommand(java.lang.String a0, java.io.Serializable a1, com.talbero.framework.metafields.MetafieldId a2) {
        }
}
