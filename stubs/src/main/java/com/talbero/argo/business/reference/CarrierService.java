// Stand-in for the host platform's com.talbero.argo.business.reference.CarrierService: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class CarrierService {

    public static com.talbero.argo.business.reference.CarrierService createCarrierService(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.atoms.LocTypeEnum a2, com.talbero.argo.business.reference.CarrierItinerary a3) { return null; }

    public static com.talbero.argo.business.reference.CarrierService findCarrierService(java.lang.String a0) { return null; }

    public static com.talbero.argo.business.reference.CarrierService findOrCreateCarrierService(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.atoms.LocTypeEnum a2, com.talbero.argo.business.reference.CarrierItinerary a3) { return null; }

    public java.lang.Object getSrvcGkey() { return null; }

    public java.lang.Object getSrvcId() { return null; }

    public static com.talbero.inventory.business.moves.WorkInstruction hydrate(java.lang.Object a0) { return null; }
}
