// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.table.TableActionDescription: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.table;

/** The label and name of a table action. */
public class TableActionDescription {

    private String _name;
    private com.talbero.framework.util.internationalization.PropertyKey _text;

    public String getName() { return _name; }

    public void setName(String inName) { _name = inName; }

    public com.talbero.framework.util.internationalization.PropertyKey getText() { return _text; }

    public void setText(com.talbero.framework.util.internationalization.PropertyKey inText) { _text = inText; }
}
