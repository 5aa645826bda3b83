// Stand-in for the host platform's com.ulcjava.base.application.event.ITableModelListener: a plain shell holding only the members the module calls.
package com.ulcjava.base.application.event;

public class ITableModelListener {

    public void tableChanged(com.ulcjava.base.application.event.TableModelEvent a0) {}
}
