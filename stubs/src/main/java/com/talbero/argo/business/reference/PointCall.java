// Stand-in for the host platform's com.talbero.argo.business.reference.PointCall: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class PointCall {

    public com.talbero.argo.business.reference.RoutingPoint getCallPoint() { return null; }
}
