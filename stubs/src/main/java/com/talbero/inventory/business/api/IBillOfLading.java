// Stand-in for the host platform's com.talbero.inventory.business.api.IBillOfLading: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.api;

public interface IBillOfLading {

    default java.lang.String getNbr() { return null; }
}
