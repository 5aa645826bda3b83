// Stand-in for the host platform's com.talbero.inventory.business.units.Routing: a unit's routing (declared carrier visit, group, load, discharge and transit points, trucking company, PIN, notes), holding only the members the module calls.
package com.talbero.inventory.business.units;

public class Routing {

    private com.talbero.argo.business.model.CarrierVisit rtgDeclaredCv;
    private com.talbero.argo.business.reference.Group rtgGroup;
    private com.talbero.argo.business.reference.RoutingPoint rtgPOL;
    private com.talbero.argo.business.reference.RoutingPoint rtgPOD1;
    private com.talbero.argo.business.reference.RoutingPoint rtgPOD2;
    private com.talbero.argo.business.reference.RoutingPoint rtgOPL;
    private com.talbero.argo.business.reference.RoutingPoint rtgOPT1;
    private java.lang.Object rtgTruckingCompany;
    private java.lang.Object rtgCarrierService;
    private java.lang.String rtgDescription;
    private java.lang.String rtgPinNbr;

    /** @return a new routing with nothing set (a unit's routing when it is created) */
    public static com.talbero.inventory.business.units.Routing createEmptyRouting() { return new Routing(); }

    public com.talbero.argo.business.reference.ScopedBizUnit getRtgBondTruckingCompany() { return null; }

    public com.talbero.argo.business.model.CarrierVisit getRtgDeclaredCv() { return rtgDeclaredCv; }

    public com.talbero.argo.business.reference.Group getRtgGroup() { return rtgGroup; }

    public java.lang.Object getRtgOPL() { return rtgOPL; }

    public com.talbero.argo.business.reference.RoutingPoint getRtgOPT1() { return rtgOPT1; }

    public com.talbero.argo.business.reference.RoutingPoint getRtgOPT2() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getRtgPOD1() { return rtgPOD1; }

    public com.talbero.argo.business.reference.RoutingPoint getRtgPOD2() { return rtgPOD2; }

    public com.talbero.argo.business.reference.RoutingPoint getRtgPOL() { return rtgPOL; }

    public java.lang.String getRtgPinNbr() { return rtgPinNbr; }

    public com.talbero.argo.business.reference.ScopedBizUnit getRtgTruckingCompany() {
        return rtgTruckingCompany instanceof com.talbero.argo.business.reference.ScopedBizUnit ? (com.talbero.argo.business.reference.ScopedBizUnit) rtgTruckingCompany : null;
    }

    public void setRtgCarrierService(java.lang.Object a0) { rtgCarrierService = a0; }

    public void setRtgDeclaredCv(com.talbero.argo.business.model.CarrierVisit a0) { rtgDeclaredCv = a0; }

    public void setRtgDescription(java.lang.String a0) { rtgDescription = a0; }

    public void setRtgGroup(com.talbero.argo.business.reference.Group a0) { rtgGroup = a0; }

    public void setRtgOPL(com.talbero.argo.business.reference.RoutingPoint a0) { rtgOPL = a0; }

    public void setRtgOPT1(com.talbero.argo.business.reference.RoutingPoint a0) { rtgOPT1 = a0; }

    public void setRtgPOD1(com.talbero.argo.business.reference.RoutingPoint a0) { rtgPOD1 = a0; }

    public void setRtgPOD2(com.talbero.argo.business.reference.RoutingPoint a0) { rtgPOD2 = a0; }

    public void setRtgPOL(com.talbero.argo.business.reference.RoutingPoint a0) { rtgPOL = a0; }

    public void setRtgTruckingCompany(java.lang.Object a0) { rtgTruckingCompany = a0; }

    public java.lang.Object getRtgDescription() { return rtgDescription; }

    public void setRtgPinNbr(java.lang.String a0) { rtgPinNbr = a0; }
}
