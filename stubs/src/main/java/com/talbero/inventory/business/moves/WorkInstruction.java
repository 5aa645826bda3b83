// Stand-in for the host platform's com.talbero.inventory.business.moves.WorkInstruction: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.moves;

public class WorkInstruction {

    public boolean getWiMoveKind() { return false; }

    public java.lang.Long getWiTranGkey() { return null; }

    public boolean isIFTDelivery() { return false; }

    public boolean isYardMove() { return false; }
}
