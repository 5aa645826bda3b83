// Stand-in for the host platform's com.talbero.argo.business.reference.CarrierItinerary: a stored itinerary (id, its calls in order) holding only the members the module calls.
package com.talbero.argo.business.reference;

public class CarrierItinerary extends com.talbero.framework.persistence.HibernatingEntity {

    private java.lang.Long itinGkey;
    private java.lang.String itinId;
    private java.util.List<com.talbero.argo.business.reference.PointCall> itinPoints = new java.util.ArrayList<com.talbero.argo.business.reference.PointCall>();


    public void addCarrierCall(java.lang.String a0, java.lang.String a1, java.lang.String a2, java.lang.String[] a3) { addCarrierCall(a0, a1, a3); }

    /**
     * Adds a call at the point of that id (found or created) after the itinerary's other calls.
     */
    public void addCarrierCall(java.lang.String a0, java.lang.String a1, java.lang.String[] a2) {
        itinPoints.add(new com.talbero.argo.business.reference.PointCall(com.talbero.argo.business.reference.RoutingPoint.findOrCreateRoutingPoint(a0, null)));
    }

    /**
     * @return a new, stored itinerary of that id, with no calls yet
     */
    public static com.talbero.argo.business.reference.CarrierItinerary createCarrierItinerary(java.lang.String a0, java.lang.Object a1) {
        CarrierItinerary itin = new CarrierItinerary();
        itin.itinId = a0;
        com.talbero.framework.persistence.HibernateApi.getInstance().save(itin);
        return itin;
    }

    public static com.talbero.argo.business.reference.CarrierItinerary createCarrierItinerary(java.lang.String a0, java.util.ArrayList a1) { return createCarrierItinerary(a0, (java.lang.Object) a1); }

    public static com.talbero.argo.business.reference.CarrierItinerary findCarrierItinerary(java.lang.Object a0) { return a0 == null ? null : findCarrierItinerary(a0.toString()); }

    /**
     * @return the stored itinerary of that id, or null
     */
    public static com.talbero.argo.business.reference.CarrierItinerary findCarrierItinerary(java.lang.String a0) {
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("CarrierItinerary")) {
            if (a0 != null && a0.equals(((CarrierItinerary) o).itinId)) {
                return (CarrierItinerary) o;
            }
        }
        return null;
    }

    public static com.talbero.argo.business.reference.CarrierItinerary findOrCreateCarrierItinerary(java.lang.String a0, java.lang.Object a1) {
        CarrierItinerary itin = findCarrierItinerary(a0);
        return itin != null ? itin : createCarrierItinerary(a0, a1);
    }

    public java.lang.Long getItinGkey() { return itinGkey; }

    public void setItinGkey(java.lang.Long a0) { itinGkey = a0; }

    public java.io.Serializable getPrimaryKey() { return itinGkey; }

    public java.lang.Object getItinId() { return itinId; }

    /**
     * @return the itinerary's calls (PointCall), in order
     */
    public java.util.List getItinPoints() { return itinPoints; }

    public static com.talbero.argo.business.reference.CarrierItinerary hydrate(java.io.Serializable a0) { return (CarrierItinerary) com.talbero.framework.persistence.HibernateApi.getInstance().get(CarrierItinerary.class, a0); }
}
