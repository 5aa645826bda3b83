// Stand-in for the host platform's com.ulcjava.base.application.event.TableModelEvent: a plain shell holding only the members the module calls.
package com.ulcjava.base.application.event;

public class TableModelEvent {

    public java.lang.Object getSource() { return null; }
}
