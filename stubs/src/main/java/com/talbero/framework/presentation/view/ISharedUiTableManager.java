// Stand-in for the host platform's com.talbero.framework.presentation.view.ISharedUiTableManager: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.view;

public interface ISharedUiTableManager {

    default java.lang.Object createQuery() { return null; }
}
