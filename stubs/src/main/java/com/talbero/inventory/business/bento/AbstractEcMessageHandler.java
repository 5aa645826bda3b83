// Stand-in for the host platform's com.talbero.inventory.business.bento.AbstractEcMessageHandler: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.bento;

public class AbstractEcMessageHandler {

    public static com.talbero.inventory.business.api.UnitFinder getUnitFinder() { return null; }
}
