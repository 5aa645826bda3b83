// Stand-in for the host platform's com.talbero.argo.business.model.EdiPostingContext: a plain shell holding only the members the module calls.
package com.talbero.argo.business.model;

public class EdiPostingContext {

    public void addViolation(com.talbero.framework.util.BizViolation a0) {}

    public void addViolation(com.talbero.framework.util.internationalization.PropertyKey a0, java.lang.String a1) {}

    public void addViolation(com.talbero.framework.util.internationalization.PropertyKey a0, java.lang.String a1, com.talbero.inventory.business.imdg.ImdgClass a2) {}

    public void addWarning(com.talbero.framework.util.BizViolation a0) {}

    private com.talbero.argo.business.model.Facility _facility;

    public com.talbero.argo.business.model.Facility getFacility() { return _facility; }

    public java.util.TimeZone getTimeZone() { return null; }

    public boolean isOkToPostPerGeneralRule(com.talbero.inventory.business.units.Unit a0) { return false; }

    public boolean isOkToPostPerGeneralRule(com.talbero.inventory.business.units.Unit a0, boolean a1) { return false; }

    public void setFacility(com.talbero.argo.business.model.Facility a0) { _facility = a0; }

    public void setInBoundCvPostingContext(java.lang.Object a0) {}

    public void setOutBoundCvPostingContext(java.lang.Object a0) {}

    public void setPostingToNewlyCreatedUfv(java.lang.Object a0) {}

    public void setPostingToNewlyCreatedUnit(java.lang.Object a0) {}

    public void setTimeZone(java.util.TimeZone a0) {}

    public void setUfvTransitState(java.lang.Object a0) {}

    public void setUnitCategory(com.talbero.argo.business.atoms.UnitCategoryEnum a0) {}

    public void setUnitFreightKind(com.talbero.argo.business.atoms.FreightKindEnum a0) {}

    public void setUnitGrossWeightSource(com.talbero.inventory.business.atoms.GrossWeightSourceEnum a0) {}

    public void setUnitVisitState(java.lang.Object a0) {}

    public void throwIfAnyViolations() {}

    public void updateField(com.talbero.inventory.business.units.GoodsBase a0, com.talbero.framework.metafields.MetafieldId a1, java.lang.String a2) {}

    public void updateField(com.talbero.inventory.business.units.Unit a0, com.talbero.framework.metafields.MetafieldId a1, com.talbero.argo.business.atoms.DrayStatusEnum a2) {}

    public void updateField(com.talbero.inventory.business.units.Unit a0, com.talbero.framework.metafields.MetafieldId a1, com.talbero.argo.business.atoms.FreightKindEnum a2) {}

    public void updateField(com.talbero.inventory.business.units.Unit a0, com.talbero.framework.metafields.MetafieldId a1, com.talbero.argo.business.atoms.UnitCategoryEnum a2) {}

    public void updateField(com.talbero.inventory.business.units.Unit a0, com.talbero.framework.metafields.MetafieldId a1, com.talbero.argo.business.atoms.UnitCategoryEnum a2, boolean a3, java.lang.Object a4) {}

    public void updateField(com.talbero.inventory.business.units.Unit a0, com.talbero.framework.metafields.MetafieldId a1, com.talbero.argo.business.model.CarrierVisit a2) {}

    public void updateField(com.talbero.inventory.business.units.Unit a0, com.talbero.framework.metafields.MetafieldId a1, java.lang.Double a2) {}

    public void updateField(com.talbero.inventory.business.units.Unit a0, com.talbero.framework.metafields.MetafieldId a1, java.lang.String a2) {}

    public java.lang.Object updateField(com.talbero.inventory.business.units.Unit a0, com.talbero.inventory.business.units.UnitFacilityVisit a1, com.talbero.framework.metafields.MetafieldId a2, com.talbero.inventory.business.units.Routing a3, boolean a4, com.talbero.argo.business.model.ICallBack a5) { return null; }

    public void updateField(com.talbero.inventory.business.units.UnitEquipment a0, com.talbero.framework.metafields.MetafieldId a1, com.talbero.inventory.business.units.EqBaseOrderItem a2) {}

    public void updateField(com.talbero.inventory.business.units.UnitFacilityVisit a0, com.talbero.framework.metafields.MetafieldId a1, com.talbero.argo.business.model.CarrierVisit a2) {}

    public java.lang.Object updateField(com.talbero.inventory.business.units.UnitFacilityVisit a0, com.talbero.inventory.business.units.Unit a1, com.talbero.framework.metafields.MetafieldId a2, com.talbero.argo.business.model.CarrierVisit a3, boolean a4, com.talbero.argo.business.model.ICallBack a5) { return null; }

    public void updateField(java.lang.Object a0, com.talbero.framework.metafields.MetafieldId a1, com.talbero.argo.business.atoms.FreightKindEnum a2) {}

    public void updateField(java.lang.Object a0, com.talbero.framework.metafields.MetafieldId a1, com.talbero.argo.business.model.CarrierVisit a2) {}

    public void updateField(java.lang.Object a0, com.talbero.framework.metafields.MetafieldId a1, com.talbero.argo.business.reference.EquipType a2) {}

    public void updateField(java.lang.Object a0, com.talbero.framework.metafields.MetafieldId a1, com.talbero.argo.business.reference.RoutingPoint a2) {}

    public void updateField(java.lang.Object a0, com.talbero.framework.metafields.MetafieldId a1, com.talbero.argo.business.reference.ScopedBizUnit a2) {}

    public void updateField(java.lang.Object a0, com.talbero.framework.metafields.MetafieldId a1, com.talbero.inventory.business.units.Unit a2) {}

    public void updateField(java.lang.Object a0, com.talbero.framework.metafields.MetafieldId a1, com.talbero.orders.business.eqorders.EquipmentOrder a2) {}

    public void updateField(java.lang.Object a0, com.talbero.framework.metafields.MetafieldId a1, com.talbero.orders.business.eqorders.EquipmentOrderItem a2) {}

    public void updateField(java.lang.Object a0, com.talbero.framework.metafields.MetafieldId a1, java.lang.Double a2) {}

    public void updateField(java.lang.Object a0, com.talbero.framework.metafields.MetafieldId a1, java.lang.Object a2) {}

    public void updateField(java.lang.Object a0, com.talbero.framework.metafields.MetafieldId a1, java.lang.String a2) {}

    public void updateField(java.lang.Object a0, com.talbero.framework.metafields.MetafieldId a1, java.util.Date a2) {}

    public void setWarnings(java.util.List a0) {}

    public void setConfigValues(com.talbero.framework.configuration.provider.IConfigValueProvider a0) {}
}
