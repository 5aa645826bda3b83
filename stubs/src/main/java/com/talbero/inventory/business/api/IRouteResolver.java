// Stand-in for the host platform's com.talbero.inventory.business.api.IRouteResolver: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.api;

public interface IRouteResolver {

    default com.talbero.inventory.business.api.RouteResult resolveRoute(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.model.CarrierVisit a1, com.talbero.argo.business.reference.LineOperator a2, com.talbero.argo.business.reference.RoutingPoint a3, com.talbero.argo.business.atoms.FreightKindEnum a4, boolean a5, boolean a6, boolean a7) { return null; }
}
