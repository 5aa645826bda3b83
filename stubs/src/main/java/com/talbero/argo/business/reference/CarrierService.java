// Stand-in for the host platform's com.talbero.argo.business.reference.CarrierService: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class CarrierService {

    public static com.talbero.argo.business.reference.CarrierService createCarrierService(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.atoms.LocTypeEnum a2, com.talbero.argo.business.reference.CarrierItinerary a3) { return null; }

    public static com.talbero.argo.business.reference.CarrierService findCarrierService(java.lang.String a0) { return null; }

    public static com.talbero.argo.business.reference.CarrierService findOrCreateCarrierService(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.atoms.LocTypeEnum a2, com.talbero.argo.business.reference.CarrierItinerary a3) { return null; }

    public java.lang.Long getSrvcGkey() { return null; }

    public java.lang.Object getSrvcId() { return null; }

    public static com.talbero.argo.business.reference.CarrierService hydrate(java.io.Serializable a0) { return (CarrierService) com.talbero.framework.persistence.HibernateApi.getInstance().get(CarrierService.class, a0); }
}
