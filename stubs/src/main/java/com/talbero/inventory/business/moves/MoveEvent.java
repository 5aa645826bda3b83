// Stand-in for the host platform's com.talbero.inventory.business.moves.MoveEvent: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.moves;

public class MoveEvent {

    public static com.talbero.inventory.business.moves.MoveEvent getLastMoveEvent(com.talbero.inventory.business.units.UnitFacilityVisit a0, com.talbero.services.business.rules.EventType a1) { return null; }

    public java.util.Date getMveTimeCarryCheDispatch() { return null; }

    public java.util.Date getMveTimeCarryCheFetchReady() { return null; }

    public java.util.Date getMveTimeCarryComplete() { return null; }

    public java.util.Date getMveTimeDispatch() { return null; }

    public java.util.Date getMveTimePut() { return null; }
}
