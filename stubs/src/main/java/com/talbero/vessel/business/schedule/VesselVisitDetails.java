// Stand-in for the host platform's com.talbero.vessel.business.schedule.VesselVisitDetails: a plain shell holding only the members the module calls.
package com.talbero.vessel.business.schedule;

public class VesselVisitDetails {

    public com.talbero.inventory.business.units.Unit getCvdCv() { return null; }

    public boolean isValidForReceivals(com.talbero.argo.business.model.CarrierVisit a0, com.talbero.argo.business.reference.LineOperator a1, java.lang.String a2, java.lang.Boolean a3, boolean a4) { return false; }

    public static com.talbero.vessel.business.schedule.VesselVisitDetails resolveVvdFromCv(com.talbero.argo.business.model.CarrierVisit a0) { return null; }

    public static com.talbero.vessel.business.schedule.VesselVisitDetails findOrCreateVesselVisitDetails(com.talbero.argo.business.model.Facility a0, java.lang.String a1, com.talbero.vessel.business.operation.Vessel a2, com.talbero.argo.business.reference.CarrierService a3, com.talbero.argo.business.reference.CarrierItinerary a4, java.lang.String a5, java.lang.String a6, java.lang.String a7) { return null; }

    public void setCvdCv(com.talbero.argo.business.model.CarrierVisit a0) {}

    public java.lang.Object getVvFlexDate01() { return null; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.util.Date a1) {}

    public java.lang.Object hydrate(java.lang.Long a0) { return null; }

    public void updateBerthingDetails(java.util.Date a0, java.util.Date a1, java.lang.Object a2) {}

    public java.lang.Object getCvdGkey() { return null; }
}
