// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.table.ULCMetafieldTable: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.table;

public class ULCMetafieldTable {
}
