package com.talbero.road.presentation.controller;

import com.talbero.framework.FrameworkLabelPropertyKeys;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.event.listener.DefaultCreateAndUpdateListener;
import com.talbero.framework.util.message.MessageLevel;

/**
 * Submit listener for the quota rule form. A create closes the form, while an update leaves it
 * open.
 */
public class AppointmentQuotaRuleFormListener extends DefaultCreateAndUpdateListener {

    /**
     * Closes the window after a successful create
     *
     * @param inSource the form controller
     * @param inResponse the response
     * @see com.talbero.framework.presentation.ui.event.listener.DefaultCreateAndUpdateListener#createSuccessful(com.talbero.framework.presentation.ui.IFormController, com.talbero.framework.portal.BizResponse)
     */
    @Override
    public void createSuccessful(IFormController inSource, BizResponse inResponse) {
        super.createSuccessful(inSource, inResponse);
		// The window is hidden only after the default create handling has run.
		inSource.getFormUiProcessor().hideWindow(inSource);
    }
    
    /**
     * Don't close the window on update
     *
     * @param inSource the form controller
     * @param inResponse the response
     * @see com.talbero.framework.presentation.ui.event.listener.DefaultCreateAndUpdateListener#updateSuccessful(IFormController, com.talbero.framework.portal.BizResponse)
     */
    @Override
    public void updateSuccessful(IFormController inSource, BizResponse inResponse) {
    	// Warning-level messages from the response are shown before the default update handling,
    	// while the form stays open.
    	FrameworkPresentationUtils.displayMessagesIfNeeded(inResponse, MessageLevel.WARNING,
				null, FrameworkLabelPropertyKeys.LABEL_FRAME_WARNING);
        super.updateSuccessful(inSource, inResponse);
    }
}
