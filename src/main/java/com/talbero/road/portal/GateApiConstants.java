package com.talbero.road.portal;

/**
 * Constants of the gate API (the XML requests and responses of the gate web service). The handlers and helpers implement it to share them; they spell the element and attribute names out where they use them, so it declares none.
 */
public interface GateApiConstants {
}
