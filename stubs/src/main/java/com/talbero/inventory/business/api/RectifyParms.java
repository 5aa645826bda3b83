// Stand-in for the host platform's com.talbero.inventory.business.api.RectifyParms: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.api;

/**
 * Each setter here drops its argument; the host class records it for rectifying.
 */
public class RectifyParms {

    public void setEraseHistory(boolean a0) {}

    public void setEventNote(java.lang.String a0) {}

    public void setEventToRecord(com.talbero.argo.business.atoms.EventEnum a0) {}

    public void setExplicitDetach(java.lang.Boolean a0) {}

    public void setIbCv(com.talbero.argo.business.model.CarrierVisit a0) {}

    public void setObCv(java.lang.Object a0) {}

    public void setPosition(com.talbero.argo.business.model.LocPosition a0) {}

    public void setSlot(java.lang.String a0) {}

    public void setUfvTransitState(com.talbero.inventory.business.atoms.UfvTransitStateEnum a0) {}

    public void setUnitVisitState(com.talbero.inventory.business.atoms.UnitVisitStateEnum a0) {}
}
