// Stand-in for the host platform's com.talbero.inventory.business.moves.DeckingHistory: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.moves;

public class DeckingHistory {

    public static void advanceDeckingHistoryPhase(java.lang.Long a0) {}
}
