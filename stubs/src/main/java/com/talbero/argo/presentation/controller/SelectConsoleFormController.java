// Stand-in for the host platform's com.talbero.argo.presentation.controller.SelectConsoleFormController: a plain shell holding only the members the module calls.
package com.talbero.argo.presentation.controller;

/** The form on which the user picks the console to work at. */
public class SelectConsoleFormController extends com.talbero.framework.presentation.ui.FormController {

    /** @return the field holding the chosen console, none here */
    protected com.talbero.framework.metafields.MetafieldId getConsoleId() { return null; }

    /**
     * Its submit makes the chosen console the user's console (its key as text, as the console's readers parse it); once
     * one is chosen, the command given as "actionCommand" runs.
     */
    public com.talbero.framework.presentation.ui.command.ISubmitFormCommand getCreateUpdateDataCommand() {
        return new com.talbero.framework.presentation.ui.command.SubmitFormCommand(this, createSubmitFormListener()) {
            public com.talbero.framework.portal.BizResponse submit(java.lang.String inEntityName, java.io.Serializable inEntityGkey,
                                                                   com.talbero.framework.portal.FieldChanges inChanges) {
                com.talbero.framework.presentation.ui.ICarinaWidget widget = getConsoleId() == null ? null : getFormWidget(getConsoleId());
                java.lang.Object console = widget == null ? null : widget.getValue();
                ((com.talbero.argo.portal.context.ArgoUserContext) com.talbero.framework.presentation.FrameworkPresentationUtils.getUserContext())
                        .setConsoleGkey(console == null ? null : java.lang.String.valueOf(console));
                java.lang.Object action = SelectConsoleFormController.this.getAttribute("actionCommand");
                if (console != null && action instanceof com.talbero.framework.presentation.command.IEntityCommand) {
                    ((com.talbero.framework.presentation.command.IEntityCommand) action).execute(inEntityName, new java.io.Serializable[0]);
                }
                return new com.talbero.framework.portal.BizResponse();
            }
        };
    }
}
