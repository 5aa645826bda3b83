// Stand-in for the host platform's com.talbero.framework.presentation.view.AbstractSharedUiTableManager: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.view;

public class AbstractSharedUiTableManager {

    public com.talbero.framework.portal.query.DataQuery createQuery() { return null; }

    public java.lang.Object getAttribute(java.lang.String a0) { return null; }
}
