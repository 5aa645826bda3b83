// Stand-in for the host platform's com.talbero.framework.presentation.ui.IFormUiProcessor: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

public interface IFormUiProcessor {

    void configureHotKey(java.lang.String inHotKey);

    void hideWindow(com.talbero.framework.presentation.ui.IFormController inFormController);

    void redrawForm();

    void setStatusBarMessage(com.talbero.framework.util.internationalization.PropertyKey inMessage);

    void updateModels(com.talbero.framework.portal.BizResponse inResponse, java.lang.String inEntityName, java.io.Serializable[] inPrimaryKeys, java.lang.Object inOther);
}
