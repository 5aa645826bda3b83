// Stand-in for the host platform's com.talbero.framework.presentation.ui.IFormUiProcessor: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

public interface IFormUiProcessor {

    static void setStatusBarMessage(com.talbero.framework.util.internationalization.PropertyKey a0) {}
}
