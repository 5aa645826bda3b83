// Stand-in for the host platform's com.talbero.inventory.business.units.Routing: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class Routing {

    public com.talbero.argo.business.model.CarrierVisit getRtgDeclaredCv() { return null; }

    public boolean getRtgGroup() { return false; }

    public java.lang.Object getRtgOPT1() { return null; }

    public boolean getRtgPOD1() { return false; }

    public java.lang.Object getRtgPOD2() { return null; }

    public boolean getRtgPOL() { return false; }

    public boolean getRtgTruckingCompany() { return false; }

    public void setRtgCarrierService(java.lang.Object a0) {}

    public void setRtgDeclaredCv(com.talbero.argo.business.model.CarrierVisit a0) {}

    public void setRtgOPL(com.talbero.argo.business.reference.RoutingPoint a0) {}

    public void setRtgPOD1(com.talbero.argo.business.reference.RoutingPoint a0) {}

    public void setRtgPOD2(com.talbero.argo.business.reference.RoutingPoint a0) {}

    public void setRtgPOL(com.talbero.argo.business.reference.RoutingPoint a0) {}

    public void setRtgTruckingCompany(java.lang.Object a0) {}
}
