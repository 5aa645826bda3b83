// Stand-in for the host platform's com.talbero.framework.presentation.ui.event.listener.DefaultCreateAndUpdateListener: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.event.listener;

/** Does nothing more after a submit: the form stays as it is. */
public class DefaultCreateAndUpdateListener implements com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener {

    public void createSuccessful(com.talbero.framework.presentation.ui.IFormController a0, com.talbero.framework.portal.BizResponse a1) {}

    public void updateSuccessful(com.talbero.framework.presentation.ui.IFormController a0, com.talbero.framework.portal.BizResponse a1) {}

    public void updateNotRequired(com.talbero.framework.presentation.ui.IFormController a0) {}
}
