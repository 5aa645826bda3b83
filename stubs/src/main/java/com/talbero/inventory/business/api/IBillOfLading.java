// Stand-in for the host platform's com.talbero.inventory.business.api.IBillOfLading: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.api;

public interface IBillOfLading extends com.talbero.argo.business.api.IReleaseDocument {

    default java.lang.String getNbr() { return null; }
}
