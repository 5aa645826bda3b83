// Stand-in for the host platform's com.talbero.inventory.business.units.UnitFacilityVisit: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class UnitFacilityVisit implements com.talbero.framework.metafields.ValueSource {

    public void depart(com.talbero.argo.business.model.CarrierVisit a0) {}

    public com.talbero.xpscache.business.atoms.EquipBasicLengthEnum getBasicLength() { return null; }

    public java.lang.Object getEntityName() { return null; }

    public java.lang.Object getFieldValue(com.talbero.framework.metafields.MetafieldId a0) { return null; }

    public boolean getInboundCarrierVisit() { return false; }

    public java.lang.String getPrimaryEqId() { return null; }

    public java.lang.Object getPrimaryKey() { return null; }

    public static int getTransitStateValue(com.talbero.inventory.business.atoms.UfvTransitStateEnum a0) { return 0; }

    public com.talbero.argo.business.model.LocPosition getTruckPositionIfAvailable() { return null; }

    public com.talbero.argo.business.model.Facility getUfvFacility() { return null; }

    public java.lang.Object getUfvFlexDate01() { return null; }

    public java.lang.Object getUfvFlexDate02() { return null; }

    public java.lang.Object getUfvFlexDate03() { return null; }

    public java.lang.Object getUfvFlexDate04() { return null; }

    public java.lang.Object getUfvFlexString01() { return null; }

    public java.lang.Object getUfvFlexString02() { return null; }

    public java.lang.Object getUfvFlexString03() { return null; }

    public java.lang.Object getUfvFlexString04() { return null; }

    public java.lang.Object getUfvFlexString05() { return null; }

    public java.lang.Object getUfvFlexString06() { return null; }

    public java.lang.Object getUfvFlexString07() { return null; }

    public java.lang.Object getUfvFlexString08() { return null; }

    public java.lang.Object getUfvFlexString09() { return null; }

    public java.lang.Object getUfvFlexString10() { return null; }

    public java.lang.Object getUfvGkey() { return null; }

    public java.lang.Object getUfvIntendedObCv() { return null; }

    public com.talbero.argo.business.model.LocPosition getUfvLastKnownPosition() { return null; }

    public com.talbero.inventory.business.atoms.UfvTransitStateEnum getUfvTransitState() { return null; }

    public com.talbero.inventory.business.units.Unit getUfvUnit() { return null; }

    public java.lang.Object getUfvVisitState() { return null; }

    public com.talbero.inventory.business.units.UnitYardVisit getUyvForYard(com.talbero.argo.business.model.Yard a0) { return null; }

    public static com.talbero.inventory.business.units.UnitFacilityVisit hydrate(java.io.Serializable a0) { return null; }

    public java.lang.Object isNewlyCreated() { return null; }

    public boolean isTransitStateAtMost(com.talbero.inventory.business.atoms.UfvTransitStateEnum a0) { return false; }

    public boolean isTransitStateBeyond(com.talbero.inventory.business.atoms.UfvTransitStateEnum a0) { return false; }

    public void makeActive() {}

    public void rectify(com.talbero.inventory.business.api.RectifyParms a0) {}

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.util.Date a1) {}

    public void updateArrivePosition(com.talbero.argo.business.model.LocPosition a0) {}

    public void updateLastKnownPositionOnTruck(com.talbero.argo.business.model.LocPosition a0) {}

    public void updateObCv(com.talbero.argo.business.model.CarrierVisit a0) {}

    public void updateObCv(java.lang.Object a0) {}
}
