// Stand-in for the host platform's com.talbero.framework.presentation.ui.IDialogCallback: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

public interface IDialogCallback<T0> {

    default void process(java.util.Map<java.lang.String, java.lang.Object> a0) {}
}
