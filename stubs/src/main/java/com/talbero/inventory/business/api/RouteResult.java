// Stand-in for the host platform's com.talbero.inventory.business.api.RouteResult: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.api;

public class RouteResult {

    public com.talbero.argo.business.model.CarrierVisit getCarrierVisit() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getPod() { return null; }
}
