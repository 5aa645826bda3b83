// Stand-in for the host platform's com.talbero.inventory.business.moves.MoveHistory: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.moves;

public class MoveHistory {

    public java.lang.Object getMvhsCarryCheId() { return null; }

    public java.lang.String getMvhsPutCheId() { return null; }
}
