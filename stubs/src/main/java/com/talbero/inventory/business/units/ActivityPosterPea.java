// Stand-in for the host platform's com.talbero.inventory.business.units.ActivityPosterPea: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class ActivityPosterPea {

    public com.talbero.argo.business.reference.Container findOrCreateContainer(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.argo.EdiActivityContainer a1) { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit findOrCreatePreadvisedUnit(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.argo.business.model.Facility a1, java.lang.String a2, com.talbero.argo.business.reference.Container a3, com.talbero.argo.business.reference.EquipType a4, com.talbero.argo.business.atoms.UnitCategoryEnum a5, com.talbero.argo.business.atoms.FreightKindEnum a6, com.talbero.argo.business.reference.ScopedBizUnit a7, com.talbero.argo.business.model.CarrierVisit a8, com.talbero.argo.business.model.CarrierVisit a9, java.lang.Object a10) { return null; }

    public com.talbero.argo.business.model.CarrierVisit findVesselVisit(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.argo.EdiVesselVisit a1, com.talbero.argo.business.reference.LineOperator a2) { return null; }

    public java.util.Date getActivityDate(com.talbero.argo.ActivityTransactionDocument.ActivityTransaction a0, com.talbero.argo.business.model.EdiPostingContext a1) { return null; }

    public com.talbero.argo.business.model.Facility getEdiFacility(com.talbero.argo.business.model.EdiPostingContext a0) { return null; }

    public java.lang.String getEventTypeId(com.talbero.argo.ActivityTransactionDocument.ActivityTransaction a0) { return null; }

    public boolean isEmpty(java.lang.Object a0) { return false; }

    public static boolean isNotEmpty(java.lang.String a0) { return false; }

    public void placeUnitInYard(com.talbero.inventory.business.units.Unit a0, com.talbero.argo.business.model.Facility a1, com.talbero.argo.business.model.CarrierVisit a2, com.talbero.argo.business.model.CarrierVisit a3, com.talbero.argo.ActivityTransactionDocument.ActivityTransaction a4) {}

    public void placeUnitInYard(com.talbero.inventory.business.units.Unit a0, com.talbero.argo.business.model.Facility a1, com.talbero.argo.business.model.CarrierVisit a2, java.lang.Object a3, com.talbero.argo.ActivityTransactionDocument.ActivityTransaction a4) {}

    public void postAttachedEquipment(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.inventory.business.units.Unit a1, java.lang.Object a2, boolean a3) {}

    public void postDamage(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.inventory.business.units.UnitEquipment a1, java.lang.Object a2) {}

    public void postEqMaterial(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.argo.business.reference.Container a1, com.talbero.argo.EdiActivityContainer a2) {}

    public void postEqsOwner(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.inventory.business.units.EquipmentState a1, java.lang.Object a2) {}

    public void postEqsPrevOperator(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.inventory.business.units.EquipmentState a1, java.lang.Object a2) {}

    public void postEquipmentOperator(com.talbero.argo.business.atoms.DataSourceEnum a0, java.lang.Object a1, com.talbero.argo.business.reference.ScopedBizUnit a2) {}

    public void postFlexFields(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.inventory.business.units.Unit a1, java.lang.Object a2) {}

    public void postFlexFields(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.inventory.business.units.UnitFacilityVisit a1, java.lang.Object a2) {}

    public void postGoodsBase(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.inventory.business.units.Unit a1, java.lang.Object a2) {}

    public void postGrossWeight(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.inventory.business.units.Unit a1, com.talbero.argo.EdiActivityContainer a2, boolean a3) {}

    public void postHazards(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.inventory.business.units.Unit a1, java.lang.Object a2) {}

    public void postLineOperator(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.inventory.business.units.Unit a1, java.lang.Object a2) {}

    protected com.talbero.inventory.business.units.Unit postOne(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.argo.ActivityTransactionDocument.ActivityTransaction a1) throws com.talbero.framework.util.BizViolation { return null; }

    public void postOog(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.inventory.business.units.Unit a1, java.lang.Object a2) {}

    public void postReeferRequirements(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.inventory.business.units.Unit a1, java.lang.Object a2, java.lang.Object a3) {}

    public void postRouting(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.inventory.business.units.UnitFacilityVisit a1, com.talbero.argo.EdiActivityContainer a2, com.talbero.argo.business.model.CarrierVisit a3) {}

    public java.lang.Object postSafeWeight(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.argo.business.reference.Container a1, com.talbero.argo.EdiActivityContainer a2) { return null; }

    public java.lang.Object postTareWeight(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.argo.business.reference.Container a1, com.talbero.argo.EdiActivityContainer a2) { return null; }

    public void postUnitSeals(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.inventory.business.units.Unit a1, com.talbero.argo.EdiActivityContainer a2) {}

    public void postVerifiedGrossMass(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.inventory.business.units.Unit a1, com.talbero.argo.EdiActivityContainer a2, boolean a3) {}

    public void postVesselVisitFlexFields(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.argo.business.model.CarrierVisit a1, java.lang.Object a2) {}

    public void revertExistingUnits(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.inventory.business.units.UnitFacilityVisit a1, com.talbero.inventory.business.units.UnitFacilityVisit a2) {}

    public void validateCategory(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.argo.EdiActivityContainer a1, com.talbero.inventory.business.units.Unit a2) {}

    public com.talbero.argo.business.atoms.UnitCategoryEnum validateEdiCategory(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.argo.EdiActivityContainer a1) { return null; }

    public com.talbero.argo.business.atoms.FreightKindEnum validateEdiFreightKind(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.argo.EdiActivityContainer a1) { return null; }

    public com.talbero.argo.business.reference.ScopedBizUnit validateEdiLineOperator(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.argo.EdiActivityContainer a1) { return null; }

    public com.talbero.argo.business.reference.EquipType validateEqType(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.argo.EdiActivityContainer a1) { return null; }

    public void validateInYard(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.argo.business.model.Facility a1, com.talbero.inventory.business.units.Unit a2) {}

    public void validateNotInYard(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.inventory.business.units.Unit a1) {}

    public void validateUnitFreightKind(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.argo.EdiActivityContainer a1, com.talbero.inventory.business.units.Unit a2) {}
}
