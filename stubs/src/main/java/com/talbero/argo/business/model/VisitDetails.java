// Stand-in for the host platform's com.talbero.argo.business.model.VisitDetails: a plain shell holding only the members the module calls.
package com.talbero.argo.business.model;

public class VisitDetails extends com.talbero.framework.persistence.HibernatingEntity {

    private java.lang.Long cvdGkey;
    private com.talbero.argo.business.model.CarrierVisit cvdCv;
    private java.util.Date cvdETA;
    private java.util.Date cvdETD;
    private com.talbero.argo.business.atoms.DataSourceEnum cvdDataSource;

    public java.io.Serializable getPrimaryKey() { return cvdGkey; }

    public <T extends com.talbero.argo.business.model.VisitDetails> java.util.List<T> findNextVisitsForService() { return null; }

    public java.lang.Long getBzuGkey() { return null; }

    public java.lang.Object getCarrierIbVoyNbrOrTrainId() { return null; }

    public java.lang.Object getCarrierObVoyNbrOrTrainId() { return null; }

    public java.lang.Object getCarrierVehicleName() { return null; }

    public com.talbero.argo.business.model.CarrierVisit getCvdCv() { return cvdCv; }

    public java.util.Date getCvdETA() { return cvdETA; }

    public java.util.Date getCvdETD() { return cvdETD; }

    public java.lang.Long getCvdGkey() { return cvdGkey; }

    /**
     * @return the carrier visit the visit details arrive with: the visit's own carrier visit
     */
    public com.talbero.argo.business.model.CarrierVisit getInboundCv() { return cvdCv; }

    protected void setCvdGkey(java.lang.Long inCvdGkey) { cvdGkey = inCvdGkey; }

    public java.lang.Object getCvdService() { return null; }

    private java.util.Date cvdTimeFirstAvailability;

    public java.util.Date getCvdTimeFirstAvailability() { return cvdTimeFirstAvailability; }

    public void setCvdTimeFirstAvailability(java.util.Date a0) { cvdTimeFirstAvailability = a0; }

    public void setCvdCv(com.talbero.argo.business.model.CarrierVisit a0) { cvdCv = a0; }

    public void setCvdDataSource(com.talbero.argo.business.atoms.DataSourceEnum a0) { cvdDataSource = a0; }

    public void setCvdETA(java.util.Date a0) { cvdETA = a0; }

    private com.talbero.argo.business.reference.CarrierItinerary cvdItinerary;

    public com.talbero.argo.business.reference.CarrierItinerary getCvdItinerary() { return cvdItinerary; }

    public void setCvdItinerary(com.talbero.argo.business.reference.CarrierItinerary a0) { cvdItinerary = a0; }
}
