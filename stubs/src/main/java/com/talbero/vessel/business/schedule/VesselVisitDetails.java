// Stand-in for the host platform's com.talbero.vessel.business.schedule.VesselVisitDetails: a plain shell holding only the members the module calls.
package com.talbero.vessel.business.schedule;

public class VesselVisitDetails {

    public com.talbero.inventory.business.units.Unit getCvdCv() { return null; }

    public boolean isValidForReceivals(com.talbero.argo.business.model.CarrierVisit a0, com.talbero.argo.business.reference.LineOperator a1, java.lang.String a2, java.lang.Boolean a3, boolean a4) { return false; }

    public static com.talbero.vessel.business.schedule.VesselVisitDetails resolveVvdFromCv(com.talbero.argo.business.model.CarrierVisit a0) { return null; }
}
