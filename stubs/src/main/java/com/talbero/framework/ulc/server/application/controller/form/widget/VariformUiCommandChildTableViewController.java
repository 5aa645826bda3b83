// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.form.widget.VariformUiCommandChildTableViewController: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.form.widget;

public class VariformUiCommandChildTableViewController {
}
