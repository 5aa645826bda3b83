// Stand-in for the host platform's com.talbero.inventory.presentation.command.DefaultShowUnitDigitSubmitFormCommand: a plain shell holding only the members the module calls.
package com.talbero.inventory.presentation.command;

public class DefaultShowUnitDigitSubmitFormCommand implements com.talbero.framework.presentation.ui.command.ISubmitFormCommand {

    public DefaultShowUnitDigitSubmitFormCommand(java.lang.Object a0, java.lang.String a1) {
        }

    public com.talbero.framework.metafields.MetafieldId extractFailedField(com.talbero.framework.portal.BizResponse a0) { return null; }

    protected void handleResponse(com.talbero.framework.portal.BizResponse a0) {}
}
