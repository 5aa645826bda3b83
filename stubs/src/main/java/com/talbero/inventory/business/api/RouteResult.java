// Stand-in for the host platform's com.talbero.inventory.business.api.RouteResult: a resolved route (the carrier visit and its discharge point) holding only the members the module calls.
package com.talbero.inventory.business.api;

public class RouteResult {

    private final com.talbero.argo.business.model.CarrierVisit _carrierVisit;
    private final com.talbero.argo.business.reference.RoutingPoint _pod;

    public RouteResult(com.talbero.argo.business.model.CarrierVisit inCarrierVisit, com.talbero.argo.business.reference.RoutingPoint inPod) {
        _carrierVisit = inCarrierVisit;
        _pod = inPod;
    }

    public com.talbero.argo.business.model.CarrierVisit getCarrierVisit() { return _carrierVisit; }

    public com.talbero.argo.business.reference.RoutingPoint getPod() { return _pod; }
}
