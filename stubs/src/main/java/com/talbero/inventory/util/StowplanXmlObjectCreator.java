// Stand-in for the host platform's com.talbero.inventory.util.StowplanXmlObjectCreator: a plain shell holding only the members the module calls.
package com.talbero.inventory.util;

public class StowplanXmlObjectCreator {

    public void addStowplan(com.talbero.inventory.util.UiStowplanAccessor a0) {}

    public com.talbero.argo.StowplanTransactionsDocument getXmlObject() { return null; }
}
