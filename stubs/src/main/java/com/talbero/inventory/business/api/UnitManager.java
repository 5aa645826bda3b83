// Stand-in for the host platform's com.talbero.inventory.business.api.UnitManager: creates and changes the stored units, holding only the members the module calls.
package com.talbero.inventory.business.api;

public class UnitManager {

    /**
     * @return the visit to the facility of the unit that comes in on that truck visit with that primary equipment: the
     * equipment's active unit, else its advised one, else a new unit of that category (and empty for a chassis); the
     * unit is received at the truck position, inbound and active
     */
    private static com.talbero.inventory.business.units.UnitFacilityVisit incomingRoadUnit(com.talbero.argo.business.model.Facility inFacility,
                                                                                            com.talbero.argo.business.model.CarrierVisit inTruckCv,
                                                                                            com.talbero.argo.business.reference.Equipment inEq,
                                                                                            com.talbero.argo.business.atoms.UnitCategoryEnum inCategory)
            throws com.talbero.framework.util.BizViolation {
        if (inEq == null) {
            throw com.talbero.framework.util.BizViolation.create(com.talbero.framework.util.internationalization.PropertyKeyFactory.valueOf("NO_EQUIPMENT_GIVEN"), null);
        }
        com.talbero.argo.business.model.Complex complex = inFacility == null ? null : inFacility.getFcyComplex();
        UnitFinder finder = new UnitFinder();
        com.talbero.inventory.business.units.Unit unit = finder.findActiveUnit(complex, inEq);
        if (unit == null) {
            com.talbero.inventory.business.units.UnitFacilityVisit advised = finder.findPreadvisedUnit(inFacility, inEq);
            unit = advised == null ? null : advised.getUfvUnit();
        }
        if (unit == null) {
            unit = com.talbero.inventory.business.units.Unit.create(complex, null, inEq, inCategory,
                    inEq instanceof com.talbero.argo.business.reference.Chassis ? com.talbero.argo.business.atoms.FreightKindEnum.MTY : null);
        }
        unit.receiveIntoFacility(inFacility, com.talbero.argo.business.model.LocPosition.createTruckPosition(inTruckCv, null, null));
        return unit.getUfvForFacilityLiveOnly(inFacility);
    }


    public void confirmUnitEquipment(com.talbero.inventory.business.units.Unit a0, com.talbero.argo.business.reference.Chassis a1, java.util.Set a2, com.talbero.argo.business.reference.Accessory a3, com.talbero.argo.business.reference.Accessory a4, boolean a5) {}

    public void confirmUnitEquipment(com.talbero.inventory.business.units.Unit a0, java.lang.Object a1, java.util.Set a2, java.lang.Object a3, com.talbero.argo.business.reference.Accessory a4, boolean a5) {}

    public com.talbero.inventory.business.units.UnitFacilityVisit detachAndCreateNewUnit(com.talbero.inventory.business.units.UnitEquipment a0) { return null; }

    public com.talbero.inventory.business.units.Unit findOrCreateIncomingBreakbulkUnit(com.talbero.argo.business.model.Complex a0, java.lang.String a1, com.talbero.argo.business.model.CarrierVisit a2) throws com.talbero.framework.util.BizViolation { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit findOrCreateIncomingRoadUnit(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.model.CarrierVisit a1, com.talbero.argo.business.reference.Chassis a2) throws com.talbero.framework.util.BizViolation { return incomingRoadUnit(a0, a1, a2, com.talbero.argo.business.atoms.UnitCategoryEnum.STORAGE); }

    public com.talbero.inventory.business.units.UnitFacilityVisit findOrCreateIncomingRoadUnit(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.model.CarrierVisit a1, com.talbero.argo.business.reference.Container a2) throws com.talbero.framework.util.BizViolation { return incomingRoadUnit(a0, a1, a2, null); }

    public com.talbero.inventory.business.units.UnitFacilityVisit findOrCreateIncomingRoadUnit(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.model.CarrierVisit a1, com.talbero.argo.business.reference.Container a2, com.talbero.argo.business.atoms.UnitCategoryEnum a3) throws com.talbero.framework.util.BizViolation { return incomingRoadUnit(a0, a1, a2, a3); }

    public com.talbero.inventory.business.units.UnitFacilityVisit findOrCreatePreadvisedUnit(com.talbero.argo.business.model.Facility a0, java.lang.String a1, com.talbero.argo.business.reference.EquipType a2, com.talbero.argo.business.atoms.UnitCategoryEnum a3, com.talbero.argo.business.atoms.FreightKindEnum a4, com.talbero.argo.business.reference.ScopedBizUnit a5, com.talbero.argo.business.model.CarrierVisit a6, com.talbero.argo.business.model.CarrierVisit a7, com.talbero.argo.business.atoms.DataSourceEnum a8, java.lang.String a9, com.talbero.argo.business.reference.RoutingPoint a10) throws com.talbero.framework.util.BizViolation { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit findOrCreatePreadvisedUnit(com.talbero.argo.business.model.Facility a0, java.lang.String a1, com.talbero.argo.business.reference.EquipType a2, com.talbero.argo.business.atoms.UnitCategoryEnum a3, com.talbero.argo.business.atoms.FreightKindEnum a4, com.talbero.argo.business.reference.ScopedBizUnit a5, com.talbero.argo.business.model.CarrierVisit a6, com.talbero.argo.business.model.CarrierVisit a7, com.talbero.argo.business.atoms.DataSourceEnum a8, java.lang.String a9, com.talbero.argo.business.reference.RoutingPoint a10, com.talbero.argo.business.reference.ScopedBizUnit a11, java.lang.Object a12, com.talbero.argo.business.reference.ScopedBizUnit a13, boolean a14) throws com.talbero.framework.util.BizViolation { return null; }

    /**
     * @return the facility's advised visit of the container with that number (created of that type when unknown), else
     * the visit of a new unit of that category and freight kind advised to the facility, arriving on the inbound and
     * leaving on the outbound carrier visit; the line operator, where given, is the unit's
     */
    public com.talbero.inventory.business.units.UnitFacilityVisit findOrCreatePreadvisedUnit(com.talbero.argo.business.model.Facility a0, java.lang.String a1, com.talbero.argo.business.reference.EquipType a2, com.talbero.argo.business.atoms.UnitCategoryEnum a3, com.talbero.argo.business.atoms.FreightKindEnum a4, com.talbero.argo.business.reference.ScopedBizUnit a5, com.talbero.argo.business.model.CarrierVisit a6, com.talbero.argo.business.model.CarrierVisit a7, com.talbero.argo.business.atoms.DataSourceEnum a8, java.lang.String a9) throws com.talbero.framework.util.BizViolation {
        com.talbero.argo.business.reference.Container ctr = com.talbero.argo.business.reference.Container.findOrCreateContainer(a1, a2 == null ? null : a2.getEqtypId(), a8);
        com.talbero.inventory.business.units.UnitFacilityVisit ufv = new UnitFinder().findPreadvisedUnit(a0, ctr);
        if (ufv == null) {
            com.talbero.inventory.business.units.Unit unit = com.talbero.inventory.business.units.Unit.create(a0 == null ? null : a0.getFcyComplex(), null, ctr, a3, a4);
            ufv = unit.adviseToFacility(a0, a6 == null ? null : com.talbero.argo.business.model.LocPosition.createLocPosition(a6, null, null), a7);
        }
        if (a5 != null) {
            ufv.getUfvUnit().updateLineOperator(a5);
        }
        return ufv;
    }

    public com.talbero.inventory.business.units.UnitFacilityVisit findOrCreatePreadvisedUnit(com.talbero.argo.business.model.Facility a0, java.lang.String a1, com.talbero.argo.business.reference.EquipType a2, com.talbero.argo.business.atoms.UnitCategoryEnum a3, com.talbero.argo.business.atoms.FreightKindEnum a4, com.talbero.argo.business.reference.ScopedBizUnit a5, com.talbero.argo.business.model.CarrierVisit a6, com.talbero.argo.business.model.CarrierVisit a7, com.talbero.argo.business.atoms.DataSourceEnum a8, java.lang.String a9, com.talbero.argo.business.reference.RoutingPoint a10, com.talbero.argo.business.reference.ScopedBizUnit a11, java.lang.Object a12, com.talbero.argo.business.reference.ScopedBizUnit a13, boolean a14, java.lang.Object a15, java.lang.Object a16) throws com.talbero.framework.util.BizViolation { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit findOrCreatePreadvisedUnitEdi(com.talbero.argo.business.model.Facility a0, java.lang.String a1, com.talbero.argo.business.reference.EquipType a2, com.talbero.argo.business.reference.Container a3, com.talbero.argo.business.atoms.UnitCategoryEnum a4, com.talbero.argo.business.reference.ScopedBizUnit a5, com.talbero.argo.business.model.CarrierVisit a6, com.talbero.argo.business.model.CarrierVisit a7, com.talbero.argo.business.atoms.DataSourceEnum a8, java.lang.Object a9, com.talbero.argo.business.atoms.EquipClassEnum a10) throws com.talbero.framework.util.BizViolation { return null; }

    public java.lang.Object findOrCreatePreadvisedUnitEdi(com.talbero.argo.business.model.Facility a0, java.lang.String a1, com.talbero.argo.business.reference.EquipType a2, java.lang.Object a3, com.talbero.argo.business.atoms.UnitCategoryEnum a4, com.talbero.argo.business.reference.ScopedBizUnit a5, com.talbero.argo.business.model.CarrierVisit a6, com.talbero.argo.business.model.CarrierVisit a7, com.talbero.argo.business.atoms.DataSourceEnum a8, java.lang.Object a9, com.talbero.argo.business.atoms.EquipClassEnum a10) throws com.talbero.framework.util.BizViolation { return null; }

    /**
     * @return whether a stored unit routed with that group is in the yard of that facility
     */
    public boolean isAnyUnitInYardForGroupId(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.reference.Group a1) {
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("Unit")) {
            com.talbero.inventory.business.units.Unit unit = (com.talbero.inventory.business.units.Unit) o;
            com.talbero.inventory.business.units.UnitFacilityVisit ufv = unit.getUnitActiveUfv();
            if (a1 != null && unit.getUnitRouting() != null && a1.equals(unit.getUnitRouting().getRtgGroup()) && unit.isUnitInYard()
                    && (a0 == null || a0.equals(ufv.getUfvFacility()))) {
                return true;
            }
        }
        return false;
    }

    public void loadUnitToOutboundVisit(java.lang.Object a0, com.talbero.argo.business.model.CarrierVisit a1, java.lang.Object a2, java.lang.Object a3, java.lang.Object a4) {}

    public void purgeBreakbulkUnit(java.lang.String a0, com.talbero.argo.business.model.Complex a1) {}

    public void purgeBreakbulkUnit(com.talbero.inventory.business.units.Unit a0) {}

    /**
     * Removes the unit from the store with its facility visits and its equipment's unit records.
     */
    public void purgeUnit(com.talbero.inventory.business.units.Unit a0) {
        if (a0 == null) {
            return;
        }
        com.talbero.framework.persistence.HibernateApi api = com.talbero.framework.persistence.HibernateApi.getInstance();
        for (Object ufv : new java.util.ArrayList<Object>(a0.getUnitUfvSet())) {
            api.delete(ufv);
        }
        for (Object ue : new java.util.ArrayList<Object>(a0.getUnitUeSet())) {
            api.delete(ue);
        }
        api.delete(a0);
    }

    public void rectifyUfv(com.talbero.inventory.business.units.UnitFacilityVisit a0, com.talbero.inventory.business.api.RectifyParms a1) throws com.talbero.framework.util.BizViolation {}

    public void rectifyUfv(java.lang.Object a0, com.talbero.inventory.business.api.RectifyParms a1) throws com.talbero.framework.util.BizViolation {}

    public void renumberUnitEquipment(com.talbero.inventory.business.units.UnitEquipment a0, java.lang.String a1) {}

    public void returnDeliveredUnitToYard(com.talbero.inventory.business.units.UnitFacilityVisit a0) {}

    public com.talbero.inventory.business.units.UnitFacilityVisit createYardBornUnit(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.reference.Equipment a1, java.lang.String a2, java.lang.String a3) throws com.talbero.framework.util.BizViolation { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit createYardBornUnit(com.talbero.argo.business.reference.Equipment a0, com.talbero.argo.business.model.LocPosition a1, java.lang.Object a2) throws com.talbero.framework.util.BizViolation { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit findActiveUfvForUnitDigits(java.lang.String a0) throws com.talbero.framework.util.BizViolation { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit findOrCreateOutgoingUnit(com.talbero.argo.business.reference.Container a0, com.talbero.argo.business.reference.Chassis a1, java.lang.Object a2, java.lang.Object a3, java.lang.Object a4) { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit createContainerizedUnit(java.lang.String a0, com.talbero.argo.business.model.Facility a1, com.talbero.argo.business.model.CarrierVisit a2, com.talbero.argo.business.model.CarrierVisit a3, com.talbero.argo.business.reference.Container a4, java.lang.String a5, java.lang.String a6, com.talbero.argo.business.reference.LineOperator a7) { return null; }

    public com.talbero.inventory.business.units.Unit createBreakbulkUnitInYard(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.model.CarrierVisit a1, java.lang.String a2, java.lang.String a3, java.lang.String a4) throws com.talbero.framework.util.BizViolation { return null; }

    public void updatePinNbr(com.talbero.inventory.business.units.Unit a0, java.lang.String a1) {}

    public void purgeUnitAndExtractedQueuedCue(com.talbero.inventory.business.units.Unit a0, boolean a1) {}

    public void updateTruckingCo(com.talbero.inventory.business.units.Unit a0, java.lang.Long a1) {}

    public void dischargeUnitFromInboundVisit(com.talbero.inventory.business.units.UnitFacilityVisit a0, com.talbero.argo.business.model.VisitDetails a1, com.talbero.inventory.business.units.MoveInfoBean a2, java.lang.String a3, java.lang.Object a4) throws com.talbero.framework.util.BizViolation {}
    public void hatchClerkAttachEquipment(com.talbero.inventory.business.units.Unit a0, java.lang.String a1, com.talbero.inventory.business.atoms.EqUnitRoleEnum a2, java.lang.Object a3) throws com.talbero.framework.util.BizViolation {}
}
