// Stand-in for the host platform's com.talbero.argo.business.model.VisitDetails: a plain shell holding only the members the module calls.
package com.talbero.argo.business.model;

public class VisitDetails {

    public java.lang.Long getBzuGkey() { return null; }

    public com.talbero.argo.business.model.CarrierVisit getCvdCv() { return null; }

    public void setCvdCv(com.talbero.argo.business.model.CarrierVisit a0) {}

    public void setCvdDataSource(com.talbero.argo.business.atoms.DataSourceEnum a0) {}

    public void setCvdETA(java.util.Date a0) {}
}
