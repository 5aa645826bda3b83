// Stand-in for the host platform's com.talbero.inventory.ulc.server.application.controller.table.UnitBillOfLadingChildTableViewController: a plain shell holding only the members the module calls.
package com.talbero.inventory.ulc.server.application.controller.table;

public class UnitBillOfLadingChildTableViewController {
}
