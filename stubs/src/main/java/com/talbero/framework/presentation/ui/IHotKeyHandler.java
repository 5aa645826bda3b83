// Stand-in for the host platform's com.talbero.framework.presentation.ui.IHotKeyHandler: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

public interface IHotKeyHandler {
}
