// Stand-in for the host platform's com.talbero.vessel.business.schedule.VesselVisitDetails: a plain shell holding only the members the module calls.
package com.talbero.vessel.business.schedule;

public class VesselVisitDetails extends com.talbero.argo.business.model.VisitDetails {


    public boolean isValidForReceivals(com.talbero.argo.business.model.CarrierVisit a0, com.talbero.argo.business.reference.LineOperator a1, java.lang.String a2, java.lang.Boolean a3, boolean a4) { return false; }

    public static com.talbero.vessel.business.schedule.VesselVisitDetails resolveVvdFromCv(com.talbero.argo.business.model.CarrierVisit a0) { return null; }

    /**
     * @return the details of the facility's vessel visit of that id (the visit found or created), new and stored
     * (with that itinerary) if the visit has none
     */
    public static com.talbero.vessel.business.schedule.VesselVisitDetails findOrCreateVesselVisitDetails(com.talbero.argo.business.model.Facility a0, java.lang.String a1, com.talbero.vessel.business.operation.Vessel a2, com.talbero.argo.business.reference.CarrierService a3, com.talbero.argo.business.reference.CarrierItinerary a4, java.lang.String a5, java.lang.String a6, java.lang.String a7) {
        com.talbero.argo.business.model.CarrierVisit cv = com.talbero.argo.business.model.CarrierVisit.findOrCreateVesselVisit(a0, a1);
        if (cv.getCvCvd() instanceof VesselVisitDetails) {
            return (VesselVisitDetails) cv.getCvCvd();
        }
        VesselVisitDetails vvd = new VesselVisitDetails();
        vvd.setCvdItinerary(a4);
        com.talbero.framework.persistence.HibernateApi.getInstance().save(vvd);
        cv.addVisitDetail(vvd);
        return vvd;
    }


    public java.util.Date getVvFlexDate01() { return null; }


    public static VesselVisitDetails hydrate(java.io.Serializable a0) { return (VesselVisitDetails) com.talbero.framework.persistence.HibernateApi.getInstance().get(VesselVisitDetails.class, a0); }

    public void updateBerthingDetails(java.util.Date a0, java.util.Date a1, java.lang.Object a2) {}

}
