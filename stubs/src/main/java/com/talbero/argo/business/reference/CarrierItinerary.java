// Stand-in for the host platform's com.talbero.argo.business.reference.CarrierItinerary: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class CarrierItinerary {

    public void addCarrierCall(java.lang.String a0, java.lang.String a1, java.lang.String a2, java.lang.String[] a3) {}

    public void addCarrierCall(java.lang.String a0, java.lang.String a1, java.lang.String[] a2) {}

    public static com.talbero.argo.business.reference.CarrierItinerary createCarrierItinerary(java.lang.String a0, java.lang.Object a1) { return null; }

    public static com.talbero.argo.business.reference.CarrierItinerary createCarrierItinerary(java.lang.String a0, java.util.ArrayList a1) { return null; }

    public static com.talbero.argo.business.reference.CarrierItinerary findCarrierItinerary(java.lang.Object a0) { return null; }

    public static com.talbero.argo.business.reference.CarrierItinerary findCarrierItinerary(java.lang.String a0) { return null; }

    public static com.talbero.argo.business.reference.CarrierItinerary findOrCreateCarrierItinerary(java.lang.String a0, java.lang.Object a1) { return null; }

    public java.lang.Long getItinGkey() { return null; }

    public java.lang.Object getItinId() { return null; }

    public java.util.List getItinPoints() { return null; }

    public static com.talbero.argo.business.reference.CarrierItinerary hydrate(java.io.Serializable a0) { return (CarrierItinerary) com.talbero.framework.persistence.HibernateApi.getInstance().get(CarrierItinerary.class, a0); }
}
