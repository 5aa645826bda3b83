// Stand-in for the host platform's com.talbero.inventory.business.units.Routing: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class Routing {

    public static com.talbero.inventory.business.units.Routing createEmptyRouting() { return null; }

    public com.talbero.argo.business.reference.ScopedBizUnit getRtgBondTruckingCompany() { return null; }

    public com.talbero.argo.business.model.CarrierVisit getRtgDeclaredCv() { return null; }

    public com.talbero.argo.business.reference.Group getRtgGroup() { return null; }

    public java.lang.Object getRtgOPL() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getRtgOPT1() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getRtgOPT2() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getRtgPOD1() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getRtgPOD2() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getRtgPOL() { return null; }

    public java.lang.String getRtgPinNbr() { return null; }

    public com.talbero.argo.business.reference.ScopedBizUnit getRtgTruckingCompany() { return null; }

    public void setRtgCarrierService(java.lang.Object a0) {}

    public void setRtgDeclaredCv(com.talbero.argo.business.model.CarrierVisit a0) {}

    public void setRtgDescription(java.lang.String a0) {}

    public void setRtgGroup(com.talbero.argo.business.reference.Group a0) {}

    public void setRtgOPL(com.talbero.argo.business.reference.RoutingPoint a0) {}

    public void setRtgOPT1(com.talbero.argo.business.reference.RoutingPoint a0) {}

    public void setRtgPOD1(com.talbero.argo.business.reference.RoutingPoint a0) {}

    public void setRtgPOD2(com.talbero.argo.business.reference.RoutingPoint a0) {}

    public void setRtgPOL(com.talbero.argo.business.reference.RoutingPoint a0) {}

    public void setRtgTruckingCompany(java.lang.Object a0) {}

    public java.lang.Object getRtgDescription() { return null; }

    public void setRtgPinNbr(java.lang.String a0) {}
}
