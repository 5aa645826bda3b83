// Stand-in for the host platform's com.talbero.inventory.business.units.BaseUnitEdiPosterPea: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class BaseUnitEdiPosterPea {

    public com.talbero.argo.business.reference.RoutingPoint extractRoutingPoint(com.talbero.argo.business.model.EdiPostingContext a0, java.lang.Object a1, com.talbero.framework.metafields.MetafieldId a2) { return null; }

    public void finalizePosting(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.inventory.business.units.Unit a1) {}

    public com.talbero.inventory.business.api.UnitFinder getUnitFinder() { return null; }

    public void postAgent1(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.inventory.business.units.Unit a1, java.lang.Object a2) {}

    public void postAgent2(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.inventory.business.units.Unit a1, java.lang.Object a2) {}

    public void postGoodsBase(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.inventory.business.units.Unit a1, com.talbero.argo.EdiCommodity a2) {}

    public void postHazards(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.inventory.business.units.Unit a1, java.lang.Object a2) {}

    public void postOog(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.inventory.business.units.Unit a1, java.lang.Object a2) throws com.talbero.framework.util.BizViolation {}

    public void postReeferRequirements(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.inventory.business.units.Unit a1, java.lang.Object a2, com.talbero.argo.EdiCommodity a3) {}

    public com.talbero.framework.persistence.HibernatingEntity postToDomainModel(com.talbero.argo.business.model.EdiPostingContext a0, org.apache.xmlbeans.XmlObject a1) throws com.talbero.framework.util.BizViolation { return null; }

    protected void postFlexFields(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.inventory.business.units.Unit a1, com.talbero.argo.EdiFlexFields a2) {}

    protected void postFlexFields(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.inventory.business.units.UnitFacilityVisit a1, com.talbero.argo.EdiFlexFields a2) {}

    protected com.talbero.argo.business.api.ArgoEdiFacade getArgoEdiFacade() { return new com.talbero.argo.business.api.ArgoEdiFacade(); }

    protected com.talbero.argo.business.reference.ScopedBizUnit resolveScopedBizUnit(java.lang.String a0, java.lang.String a1, java.lang.String a2, java.lang.String a3, com.talbero.argo.business.atoms.BizRoleEnum a4, java.lang.Object a5) { return null; }

    protected java.lang.Double convertWtToKg(java.lang.String a0, java.lang.String a1, com.talbero.framework.metafields.MetafieldId a2) { return null; }

    protected com.talbero.argo.business.reference.ScopedBizUnit resolveAgent(com.talbero.argo.EdiAgent a0) { return null; }

    protected static boolean isNotEmpty(java.lang.String a0) { return a0 != null && a0.length() > 0; }

    protected com.talbero.framework.util.ValueObject ediHazard2ValueObject(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.argo.EdiHazard a1) { return null; }

    public void postVesselVisitFlexFields(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.argo.business.model.CarrierVisit a1, java.lang.Object a2) {}

    public void setPostingRuleAttributesToPostingContext(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.inventory.business.units.Unit a1, com.talbero.inventory.business.units.UnitFacilityVisit a2) {}

    public void setRoutingInfo(com.talbero.inventory.business.units.Routing a0, com.talbero.argo.business.reference.RoutingPoint a1, com.talbero.argo.business.reference.RoutingPoint a2, com.talbero.argo.business.reference.RoutingPoint a3, com.talbero.argo.business.reference.RoutingPoint a4, com.talbero.argo.business.reference.RoutingPoint a5, com.talbero.argo.business.reference.RoutingPoint a6, com.talbero.argo.business.reference.RoutingPoint a7) {}
}
