// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.form.DefaultFormExecutionListener: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.portal.BizResponse;

/** Closes the form window after a successful create or update; shows the messages otherwise. */
public class DefaultFormExecutionListener implements UpdateFormDataCommand.IUpdateListener, CreateFormDataCommand.ICreateListener {

    public void updateSuccessful(UpdateFormDataCommand inSource, BizResponse inResponse) {
        if (inSource.getFormWindow() != null) {
            inSource.getFormWindow().dispose();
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
