// Stand-in for the host platform's com.talbero.argo.business.model.EdiPostingContext: a plain shell holding only the members the module calls.
package com.talbero.argo.business.model;

public class EdiPostingContext {

    public void addViolation(com.talbero.framework.util.BizViolation a0) {}

    public void addWarning(com.talbero.framework.util.BizViolation a0) {}

    public boolean getFacility() { return false; }

    public boolean isOkToPostPerGeneralRule(com.talbero.inventory.business.units.Unit a0) { return false; }

    public void setFacility(com.talbero.argo.business.model.Facility a0) {}

    public void setInBoundCvPostingContext(java.lang.Object a0) {}

    public void setOutBoundCvPostingContext(java.lang.Object a0) {}

    public void setPostingToNewlyCreatedUfv(java.lang.Object a0) {}

    public void setPostingToNewlyCreatedUnit(java.lang.Object a0) {}

    public void setTimeZone(java.util.TimeZone a0) {}

    public void setUfvTransitState(java.lang.Object a0) {}

    public void setUnitCategory(com.talbero.argo.business.atoms.UnitCategoryEnum a0) {}

    public void setUnitVisitState(java.lang.Object a0) {}

    public void throwIfAnyViolations() {}

    public void updateField(com.talbero.inventory.business.units.Unit a0, com.talbero.framework.metafields.MetafieldId a1, com.talbero.argo.business.atoms.FreightKindEnum a2) {}

    public void updateField(com.talbero.inventory.business.units.Unit a0, com.talbero.framework.metafields.MetafieldId a1, com.talbero.argo.business.model.CarrierVisit a2) {}

    public void updateField(com.talbero.inventory.business.units.UnitFacilityVisit a0, com.talbero.framework.metafields.MetafieldId a1, com.talbero.argo.business.model.CarrierVisit a2) {}
}
