// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.form.DefaultFormExecutionListener: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.portal.BizResponse;

/** Closes the form window after a successful create or update (showing the update's success text, if any); shows the messages otherwise. */
public class DefaultFormExecutionListener implements UpdateFormDataCommand.IUpdateListener, CreateFormDataCommand.ICreateListener {

    public void updateSuccessful(UpdateFormDataCommand inSource, BizResponse inResponse) {
        if (inSource.getFormWindow() != null) {
            inSource.getFormWindow().dispose();
        }
        // the command's own success text, where it sets one, is shown to the user
        if (inSource.getUpdateSuccessfulMessage() != null) {
            com.talbero.framework.presentation.ui.message.OptionDialog.showInformation(inSource.getUpdateSuccessfulMessage(), null, null);
        }
    }

    public void updateFailed(UpdateFormDataCommand inSource, BizResponse inResponse) {
        com.talbero.framework.ulc.server.application.view.ViewHelper.displayMessagesIfNeeded(inResponse,
                com.talbero.framework.util.message.MessageLevel.SEVERE, inSource.getUpdateFailedMessage(), null);
    }

    public void createSuccessful(CreateFormDataCommand inSource, BizResponse inResponse) {
        if (inSource.getFormWindow() != null) {
            inSource.getFormWindow().dispose();
        }
    }

    public void createFailed(CreateFormDataCommand inSource, BizResponse inResponse) {
        com.talbero.framework.ulc.server.application.view.ViewHelper.displayMessagesIfNeeded(inResponse,
                com.talbero.framework.util.message.MessageLevel.SEVERE, null, null);
    }
}
