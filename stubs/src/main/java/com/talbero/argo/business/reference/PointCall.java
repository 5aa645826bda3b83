// Stand-in for the host platform's com.talbero.argo.business.reference.PointCall: an itinerary's call at a routing point, holding only the members the module calls.
package com.talbero.argo.business.reference;

public class PointCall {

    private final com.talbero.argo.business.reference.RoutingPoint callPoint;

    public PointCall(com.talbero.argo.business.reference.RoutingPoint a0) { callPoint = a0; }

    public com.talbero.argo.business.reference.RoutingPoint getCallPoint() { return callPoint; }
}
