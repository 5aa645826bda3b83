// Stand-in for the host platform's com.talbero.inventory.business.api.UnitFinder: finds the stored units and their visits by equipment, state and facility, holding only the members the module calls.
package com.talbero.inventory.business.api;

public class UnitFinder {

    /**
     * @return the stored units (not their pieces of equipment) that carry that equipment in any role, oldest first
     */
    private static java.util.List<com.talbero.inventory.business.units.Unit> unitsUsing(com.talbero.argo.business.reference.Equipment inEq, boolean inPrimaryOnly) {
        java.util.List<com.talbero.inventory.business.units.Unit> units = new java.util.ArrayList<com.talbero.inventory.business.units.Unit>();
        if (inEq == null) {
            return units;
        }
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("Unit")) {
            if (o instanceof com.talbero.inventory.business.units.UnitEquipment) {
                continue;
            }
            com.talbero.inventory.business.units.Unit unit = (com.talbero.inventory.business.units.Unit) o;
            com.talbero.inventory.business.units.UnitEquipment ue = unit.getCurrentlyAttachedUe(inEq);
            if (ue != null && (!inPrimaryOnly || com.talbero.inventory.business.atoms.EqUnitRoleEnum.PRIMARY.equals(ue.getUeEqRole()))) {
                units.add(unit);
            }
        }
        return units;
    }

    /**
     * @return the unit of that complex (any, for none) in that visit state that carries the equipment, the newest, or null
     */
    private static com.talbero.inventory.business.units.Unit unitInState(com.talbero.argo.business.model.Complex inComplex, com.talbero.argo.business.reference.Equipment inEq,
                                                                         com.talbero.inventory.business.atoms.UnitVisitStateEnum inState, boolean inPrimaryOnly) {
        com.talbero.inventory.business.units.Unit found = null;
        for (com.talbero.inventory.business.units.Unit unit : unitsUsing(inEq, inPrimaryOnly)) {
            if (inState.equals(unit.getUnitVisitState()) && (inComplex == null || unit.getUnitComplex() == null || inComplex.equals(unit.getUnitComplex()))) {
                found = unit;
            }
        }
        return found;
    }

    /**
     * @return the advised visit to the facility (any, for none) of a unit of that category (any, for none) carrying the
     * equipment as its primary equipment, or null
     */
    private static com.talbero.inventory.business.units.UnitFacilityVisit advisedUfv(com.talbero.argo.business.model.Facility inFacility, com.talbero.argo.business.reference.Equipment inEq,
                                                                                      com.talbero.argo.business.atoms.UnitCategoryEnum inCategory) {
        for (com.talbero.inventory.business.units.Unit unit : unitsUsing(inEq, true)) {
            com.talbero.inventory.business.units.UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(inFacility);
            if (ufv != null && com.talbero.inventory.business.atoms.UnitVisitStateEnum.ADVISED.equals(unit.getUnitVisitState())
                    && (inCategory == null || inCategory.equals(unit.getUnitCategory()))) {
                return ufv;
            }
        }
        return null;
    }


    public com.talbero.inventory.business.units.Unit findActiveBreakbulkUnit(com.talbero.argo.business.model.Complex a0, java.lang.String a1) { return null; }

    public com.talbero.inventory.business.units.UnitEquipment findActiveUeUsingEqInAnyRole(com.talbero.argo.business.model.Operator a0, com.talbero.argo.business.model.Complex a1, com.talbero.argo.business.reference.Equipment a2) {
        com.talbero.inventory.business.units.Unit unit = unitInState(a1, a2, com.talbero.inventory.business.atoms.UnitVisitStateEnum.ACTIVE, false);
        return unit == null ? null : unit.getCurrentlyAttachedUe(a2);
    }

    public com.talbero.inventory.business.units.Unit findActiveUnit(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Accessory a1) { return unitInState(a0, a1, com.talbero.inventory.business.atoms.UnitVisitStateEnum.ACTIVE, true); }

    public com.talbero.inventory.business.units.Unit findActiveUnit(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Chassis a1) { return unitInState(a0, a1, com.talbero.inventory.business.atoms.UnitVisitStateEnum.ACTIVE, true); }

    public com.talbero.inventory.business.units.Unit findActiveUnit(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Container a1) { return unitInState(a0, a1, com.talbero.inventory.business.atoms.UnitVisitStateEnum.ACTIVE, true); }

    public com.talbero.inventory.business.units.Unit findActiveUnit(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Equipment a1) { return unitInState(a0, a1, com.talbero.inventory.business.atoms.UnitVisitStateEnum.ACTIVE, true); }

    public com.talbero.inventory.business.units.Unit findActiveUnit(com.talbero.argo.business.model.Complex a0, java.lang.Object a1) { return a1 instanceof com.talbero.argo.business.reference.Equipment ? unitInState(a0, (com.talbero.argo.business.reference.Equipment) a1, com.talbero.inventory.business.atoms.UnitVisitStateEnum.ACTIVE, true) : null; }

    public com.talbero.inventory.business.units.Unit findAdvisedUnitByCarrierBestMatch(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Equipment a1, com.talbero.argo.business.model.CarrierVisit a2) { return null; }

    public com.talbero.inventory.business.units.Unit findAdvisedUnitByLandModes(com.talbero.argo.business.model.Complex a0, java.lang.Object a1, com.talbero.argo.business.atoms.UnitCategoryEnum a2) { return null; }

    public java.util.List<com.talbero.inventory.business.units.Unit> findAdvisedUnits(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Container a1, com.talbero.argo.business.atoms.LocTypeEnum[] a2, com.talbero.argo.business.atoms.UnitCategoryEnum a3) { return null; }

    public java.util.List findAdvisedUnits(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Equipment a1, com.talbero.argo.business.atoms.LocTypeEnum[] a2) { return null; }

    /** @return the advised units of that complex (any, for none) carrying the equipment */
    public java.util.Collection<com.talbero.inventory.business.units.Unit> findAdvisedUnitsUsingEq(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Equipment a1) {
        java.util.List<com.talbero.inventory.business.units.Unit> advised = new java.util.ArrayList<com.talbero.inventory.business.units.Unit>();
        for (com.talbero.inventory.business.units.Unit unit : unitsUsing(a1, false)) {
            if (com.talbero.inventory.business.atoms.UnitVisitStateEnum.ADVISED.equals(unit.getUnitVisitState())
                    && (a0 == null || unit.getUnitComplex() == null || a0.equals(unit.getUnitComplex()))) {
                advised.add(unit);
            }
        }
        return advised;
    }

    public java.util.Collection findAllUnitsUsingEq(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Equipment a1) { return unitsUsing(a1, false); }

    public com.talbero.inventory.business.units.Unit findAttachedUnit(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Accessory a1) { return unitInState(a0, a1, com.talbero.inventory.business.atoms.UnitVisitStateEnum.ACTIVE, false); }

    public com.talbero.inventory.business.units.Unit findAttachedUnit(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Container a1) { return unitInState(a0, a1, com.talbero.inventory.business.atoms.UnitVisitStateEnum.ACTIVE, false); }

    public com.talbero.inventory.business.units.Unit findAttachedUnit(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Equipment a1) { return unitInState(a0, a1, com.talbero.inventory.business.atoms.UnitVisitStateEnum.ACTIVE, false); }

    public com.talbero.inventory.business.units.Unit findDepartedUnit(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Chassis a1) { return unitInState(a0, a1, com.talbero.inventory.business.atoms.UnitVisitStateEnum.DEPARTED, true); }

    public com.talbero.inventory.business.units.Unit findDepartedUnit(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Container a1) { return unitInState(a0, a1, com.talbero.inventory.business.atoms.UnitVisitStateEnum.DEPARTED, true); }

    public com.talbero.inventory.business.units.Unit findDepartedUnit(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Equipment a1) { return unitInState(a0, a1, com.talbero.inventory.business.atoms.UnitVisitStateEnum.DEPARTED, true); }

    public com.talbero.inventory.business.units.UnitFacilityVisit findLiveUfv(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.reference.Equipment a1, java.lang.Object a2, java.lang.Object a3, java.lang.Object a4) { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit findLiveUfvByEquipment(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.reference.Equipment a1) {
        for (com.talbero.inventory.business.units.Unit unit : unitsUsing(a1, true)) {
            com.talbero.inventory.business.units.UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(a0);
            if (ufv != null) {
                return ufv;
            }
        }
        return null;
    }

    /**
     * @return the key of the live visit to the facility of a unit carrying the equipment, else of its newest visit there
     */
    public java.io.Serializable findMostInterestingUfvGkeyUsingEq(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.reference.Equipment a1) {
        com.talbero.inventory.business.units.UnitFacilityVisit ufv = findLiveUfvByEquipment(a0, a1);
        if (ufv == null) {
            for (com.talbero.inventory.business.units.Unit unit : unitsUsing(a1, true)) {
                if (unit.getUfvForFacilityNewest(a0) != null) {
                    ufv = unit.getUfvForFacilityNewest(a0);
                }
            }
        }
        return ufv == null ? null : ufv.getPrimaryKey();
    }

    /**
     * @return the newest other unit that carried that equipment before the given unit, or null
     */
    public com.talbero.inventory.business.units.Unit findNewestPreviousUnit(java.lang.Object a0, com.talbero.inventory.business.units.Unit a1) {
        com.talbero.inventory.business.units.Unit previous = null;
        if (a0 instanceof com.talbero.argo.business.reference.Equipment) {
            for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("Unit")) {
                if (o instanceof com.talbero.inventory.business.units.UnitEquipment || o == a1) {
                    continue;
                }
                com.talbero.inventory.business.units.Unit unit = (com.talbero.inventory.business.units.Unit) o;
                if (a0.equals(unit.getPrimaryEq()) && (a1 == null || a1.getUnitGkey() == null || unit.getUnitGkey() < a1.getUnitGkey())) {
                    previous = unit;
                }
            }
        }
        return previous;
    }

    /**
     * @return the units of that complex (any, for none) the container is attached to, oldest first: the active ones,
     * or with a3 false those not departed
     */
    public java.util.List findNotDetachedUnitEquipment(java.lang.Object a0, com.talbero.argo.business.model.Complex a1, com.talbero.argo.business.reference.Container a2, boolean a3) {
        java.util.List<com.talbero.inventory.business.units.Unit> found = new java.util.ArrayList<com.talbero.inventory.business.units.Unit>();
        for (com.talbero.inventory.business.units.Unit unit : unitsUsing(a2, false)) {
            com.talbero.inventory.business.atoms.UnitVisitStateEnum state = unit.getUnitVisitState();
            if ((a1 == null || unit.getUnitComplex() == null || a1.equals(unit.getUnitComplex()))
                    && (a3 ? com.talbero.inventory.business.atoms.UnitVisitStateEnum.ACTIVE.equals(state) : !com.talbero.inventory.business.atoms.UnitVisitStateEnum.DEPARTED.equals(state))) {
                found.add(unit);
            }
        }
        return found;
    }

    public com.talbero.inventory.business.units.UnitFacilityVisit findPreadvisedUnit(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.reference.Container a1) { return advisedUfv(a0, a1, null); }

    public com.talbero.inventory.business.units.UnitFacilityVisit findPreadvisedUnit(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.reference.Equipment a1) { return advisedUfv(a0, a1, null); }

    public com.talbero.inventory.business.units.UnitFacilityVisit findPreadvisedUnit(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.reference.Equipment a1, com.talbero.argo.business.atoms.UnitCategoryEnum a2) { return advisedUfv(a0, a1, a2); }

    public com.talbero.inventory.business.units.UnitFacilityVisit findPreadvisedUnitByCategory(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.reference.Equipment a1, com.talbero.argo.business.atoms.UnitCategoryEnum a2) { return advisedUfv(a0, a1, a2); }

    public java.util.Collection findUnitsReservedForOrderItem(com.talbero.orders.business.eqorders.EquipmentOrderItem a0) { return null; }

    public java.util.List findUnitsReservedOrDeliveredForOrderItem(com.talbero.orders.business.eqorders.EquipmentOrderItem a0, com.talbero.argo.business.atoms.EquipClassEnum a1) { return null; }

    public com.talbero.inventory.business.units.Unit findAdvisedBreakbulkUnit(com.talbero.argo.business.model.Complex a0, java.lang.String a1, com.talbero.argo.business.atoms.LocTypeEnum a2) { return null; }

    public com.talbero.inventory.business.api.SearchResults findUfvByDigits(java.lang.String a0, boolean a1, boolean a2) { return null; }

    public java.util.Collection<com.talbero.inventory.business.units.Unit> findAdvisedUnitsUsingEq(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Equipment a1, com.talbero.argo.business.atoms.UnitCategoryEnum a2) { return null; }

    public com.talbero.inventory.business.units.Unit findAdvisedUnitByLandModes(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Equipment a1) { return findAdvisedUnitByLandModes(a0, a1, null); }

    /**
     * @return the active unit of the equipment when it is of that category (any category for null)
     */
    public com.talbero.inventory.business.units.Unit findActiveUnit(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Equipment a1, com.talbero.argo.business.atoms.UnitCategoryEnum a2) {
        com.talbero.inventory.business.units.Unit unit = findActiveUnit(a0, a1);
        return unit != null && (a2 == null || a2.equals(unit.getUnitCategory())) ? unit : null;
    }
}
