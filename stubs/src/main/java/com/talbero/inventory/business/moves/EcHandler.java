// Stand-in for the host platform's com.talbero.inventory.business.moves.EcHandler: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.moves;

public class EcHandler {

    public EcHandler(java.lang.Object a0) {
        }
}
