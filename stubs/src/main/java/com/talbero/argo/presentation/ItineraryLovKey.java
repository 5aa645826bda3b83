// Stand-in for the host platform's com.talbero.argo.presentation.ItineraryLovKey: a plain shell holding only the members the module calls.
package com.talbero.argo.presentation;

/** The key of the ports of a carrier visit's itinerary, for one use (e.g. "OB_POD"). */
public class ItineraryLovKey extends com.talbero.framework.presentation.lovs.key.AbstractLovKey {

    public ItineraryLovKey(java.io.Serializable a0, java.lang.String a1) {
        _carrierVisitGkey = a0;
        _portUse = a1;
    }

    public java.lang.String getKey() { return "argoLov.itinerary." + _portUse; }

    public java.io.Serializable getCarrierVisitGkey() { return _carrierVisitGkey; }

    public java.lang.String getPortUse() { return _portUse; }

    @Override
    public boolean equals(java.lang.Object inOther) {
        return super.equals(inOther) && java.util.Objects.equals(_carrierVisitGkey, ((ItineraryLovKey) inOther)._carrierVisitGkey);
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(getKey(), _carrierVisitGkey); }

    private final java.io.Serializable _carrierVisitGkey;
    private final java.lang.String _portUse;
}
