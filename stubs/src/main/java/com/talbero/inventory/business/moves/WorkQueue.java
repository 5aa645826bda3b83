// Stand-in for the host platform's com.talbero.inventory.business.moves.WorkQueue: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.moves;

public class WorkQueue {

    public static com.talbero.inventory.business.moves.WorkQueue findWorkQueue(java.lang.String a0) { return null; }
}
