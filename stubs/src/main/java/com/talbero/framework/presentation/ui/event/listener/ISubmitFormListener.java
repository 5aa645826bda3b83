// Stand-in for the host platform's com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.event.listener;

/** Told how a form's submit ended. */
public interface ISubmitFormListener {

    void createSuccessful(com.talbero.framework.presentation.ui.IFormController inSource, com.talbero.framework.portal.BizResponse inResponse);

    void updateSuccessful(com.talbero.framework.presentation.ui.IFormController inSource, com.talbero.framework.portal.BizResponse inResponse);

    void updateNotRequired(com.talbero.framework.presentation.ui.IFormController inSource);
}
