// Stand-in for the host platform's com.talbero.inventory.business.units.UnitFacilityVisit: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class UnitFacilityVisit implements com.talbero.framework.metafields.ValueSource {

    public void applyFieldChanges(com.talbero.framework.portal.FieldChanges a0) {}

    public void correctPosition(com.talbero.argo.business.model.LocPosition a0, boolean a1) {}

    public void depart(com.talbero.argo.business.model.CarrierVisit a0) {}

    public com.talbero.xpscache.business.atoms.EquipBasicLengthEnum getBasicLength() { return null; }

    public com.talbero.inventory.business.moves.WorkInstruction getCompletedWorkInstruction() { return null; }

    public java.lang.Object getEntityName() { return null; }

    public java.lang.Object getFieldValue(com.talbero.framework.metafields.MetafieldId a0) { return null; }

    public com.talbero.argo.business.model.CarrierVisit getInboundCarrierVisit() { return null; }

    public com.talbero.argo.business.model.LocPosition getLastYardPosition() { return null; }

    public java.lang.String getPrimaryEqId() { return null; }

    public java.io.Serializable getPrimaryKey() { return null; }

    public static int getTransitStateValue(com.talbero.inventory.business.atoms.UfvTransitStateEnum a0) { return 0; }

    public com.talbero.argo.business.model.LocPosition getTruckPositionIfAvailable() { return null; }

    public com.talbero.argo.business.model.CarrierVisit getUfvActualIbCv() { return null; }

    public com.talbero.argo.business.model.Facility getUfvFacility() { return null; }

    public java.util.Date getUfvFlexDate01() { return null; }

    public java.util.Date getUfvFlexDate02() { return null; }

    public java.util.Date getUfvFlexDate03() { return null; }

    public java.util.Date getUfvFlexDate04() { return null; }

    public java.lang.String getUfvFlexString01() { return null; }

    public java.lang.String getUfvFlexString02() { return null; }

    public java.lang.String getUfvFlexString03() { return null; }

    public java.lang.String getUfvFlexString04() { return null; }

    public java.lang.String getUfvFlexString05() { return null; }

    public java.lang.String getUfvFlexString06() { return null; }

    public java.lang.String getUfvFlexString07() { return null; }

    public java.lang.String getUfvFlexString08() { return null; }

    public java.lang.String getUfvFlexString09() { return null; }

    public java.lang.String getUfvFlexString10() { return null; }

    public java.lang.Object getUfvGkey() { return null; }

    public com.talbero.argo.business.model.CarrierVisit getUfvIntendedObCv() { return null; }

    public com.talbero.argo.business.model.LocPosition getUfvLastKnownPosition() { return null; }

    public com.talbero.argo.business.model.CarrierVisit getUfvObCv() { return null; }

    public java.util.Date getUfvTimeOut() { return null; }

    public com.talbero.inventory.business.atoms.UfvTransitStateEnum getUfvTransitState() { return null; }

    public com.talbero.inventory.business.units.Unit getUfvUnit() { return null; }

    public java.lang.Object getUfvVisitState() { return null; }

    public com.talbero.inventory.business.units.UnitYardVisit getUyvForYard(com.talbero.argo.business.model.Yard a0) { return null; }

    public static com.talbero.inventory.business.units.UnitFacilityVisit hydrate(java.io.Serializable a0) { return null; }

    public void initiateDeliveryOrLoad() {}

    public boolean isDirectDelivery() { return false; }

    public boolean isFuture() { return false; }

    public boolean isNewlyCreated() { return false; }

    public boolean isTransitStateAtMost(com.talbero.inventory.business.atoms.UfvTransitStateEnum a0) { return false; }

    public boolean isTransitStateBeyond(com.talbero.inventory.business.atoms.UfvTransitStateEnum a0) { return false; }

    public void makeActive() throws com.talbero.framework.util.BizViolation {}

    public void rectify(com.talbero.inventory.business.api.RectifyParms a0) throws com.talbero.framework.util.BizViolation {}

    public void revertInboundToAdvised() {}

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, com.talbero.argo.business.model.CarrierVisit a1) {}

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.String a1) {}

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.util.Date a1) {}

    public void setUfvObCv(java.lang.Long a0) {}

    public void updateActualIbCv(com.talbero.argo.business.model.CarrierVisit a0) {}

    public void updateAppointmentNbr(java.lang.Long a0) {}

    public void updateAppointmentNbr(java.lang.Object a0) {}

    public void updateAppointmentTime(java.lang.Object a0) {}

    public void updateAppointmentTime(java.util.Date a0) {}

    public void updateArrivePosition(com.talbero.argo.business.model.LocPosition a0) {}

    public void updateGoodsConsignee(java.lang.String a0) {}

    public void updateGoodsShipper(java.lang.String a0) {}

    public void updateLastKnownPosition(com.talbero.argo.business.model.LocPosition a0, java.util.Date a1) {}

    public void updateLastKnownPositionOnTruck(com.talbero.argo.business.model.LocPosition a0) {}

    public void updateObCv(com.talbero.argo.business.model.CarrierVisit a0) {}

    public void updateObCv(java.lang.Object a0) {}

    public void updateOtherPrimaryUnitComboUfvTimeOut(com.talbero.inventory.business.atoms.UfvTransitStateEnum a0, java.util.Date a1) {}

    public void updateUfvVisibleInSparcs(java.lang.Boolean a0) {}

    public java.lang.Object getUfvActualObCv() { return null; }

    public java.util.List getUfvUyvList() { return null; }

    public void updateUfvTimeIn(java.util.Date a0) {}

    public java.lang.Object getUfvArrivePosition() { return null; }

    public void adviseBackToFacility() {}

    public java.lang.Object getUfvDlvTimeAppntmnt() { return null; }

    public void updateDeliveryAppointmentTime(java.lang.Object a0) {}

    public java.lang.Object getUfvGapptNbr() { return null; }

    public void updateUfvIsDirectIbToObMove(java.lang.Boolean a0) {}

    public boolean getUfvIsDirectIbToObMove() { return false; }

    public void updateGoodsBl(java.lang.String a0) {}

    public void makeDeparted() {}

    public java.lang.Object getUfvVerifiedForLoad() { return null; }
}
