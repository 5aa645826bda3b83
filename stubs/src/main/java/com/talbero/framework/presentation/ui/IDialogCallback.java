// Stand-in for the host platform's com.talbero.framework.presentation.ui.IDialogCallback: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

/** Receives what a dialog collected. */
public interface IDialogCallback<T0> {

    void process(T0 inData);
}
