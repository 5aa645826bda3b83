// Stand-in for the host platform's com.talbero.services.ulc.server.application.controller.table.EventHistoryChildTableViewController: a plain shell holding only the members the module calls.
package com.talbero.services.ulc.server.application.controller.table;

public class EventHistoryChildTableViewController {

    public EventHistoryChildTableViewController(java.lang.String a0, java.lang.String a1, java.lang.String a2) {
        }
}
