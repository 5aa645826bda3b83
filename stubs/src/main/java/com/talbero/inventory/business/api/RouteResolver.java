// Stand-in for the host platform's route resolver bean (routeResolver): finds the vessel visit that takes an export to its final port of discharge.
package com.talbero.inventory.business.api;

public class RouteResolver implements IRouteResolver {

    /**
     * @return the given carrier visit, else the first stored vessel visit of the facility, not departed, whose
     * itinerary calls at the final port of discharge; and that port as the discharge point
     */
    @Override
    public com.talbero.inventory.business.api.RouteResult resolveRoute(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.model.CarrierVisit a1, com.talbero.argo.business.reference.LineOperator a2, com.talbero.argo.business.reference.RoutingPoint a3, com.talbero.argo.business.atoms.FreightKindEnum a4, boolean a5, boolean a6, boolean a7) {
        com.talbero.argo.business.model.CarrierVisit cv = a1;
        if (cv == null && a3 != null) {
            for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("CarrierVisit")) {
                com.talbero.argo.business.model.CarrierVisit candidate = (com.talbero.argo.business.model.CarrierVisit) o;
                if (com.talbero.argo.business.atoms.LocTypeEnum.VESSEL.equals(candidate.getCvCarrierMode()) && (a0 == null || a0.equals(candidate.getCvFacility()))
                        && !com.talbero.argo.business.atoms.CarrierVisitPhaseEnum.DEPARTED.equals(candidate.getCvVisitPhase()) && candidate.isPointInItinerary(a3)) {
                    cv = candidate;
                    break;
                }
            }
        }
        return new RouteResult(cv, a3);
    }
}
