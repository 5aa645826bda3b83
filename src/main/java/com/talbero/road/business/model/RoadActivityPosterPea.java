/*
 * Posts road EDI activity transactions onto inventory units, handling only deliver and receive
 * events and recording any other event type as unsupported. Both paths resolve the facility into
 * the shared EdiPostingContext, find or create the container, and collect violations in that
 * context, checking them at set points before anything is moved. Delivery finds an existing active
 * or advised unit, validates it, and carries it out on a truck visit built from the outbound
 * visit. Receive finds or preadvises a unit, writes the EDI attributes onto it, and places it in
 * the yard from the inbound truck visit. Each path stamps the truck visit's arrival, completion
 * and departure with the activity date.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ActivityTransactionDocument;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.EdiActivityContainer;
import com.talbero.argo.EdiBooking;
import com.talbero.argo.EdiCarrierVisit;
import com.talbero.argo.EdiContainer;
import com.talbero.argo.EdiOperator;
import com.talbero.argo.EdiTruckVisit;
import com.talbero.argo.EdiVesselVisit;
import com.talbero.argo.business.api.ArgoEdiUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.OrderPurpose;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.ActivityPosterPea;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Adds the road-specific deliver and receive paths on top of the inherited helpers called below,
 * such as getEventTypeId, getEdiFacility, findOrCreateContainer and the post methods.
 */
public class RoadActivityPosterPea extends ActivityPosterPea {

    /**
     * Compares the event type id against the keys of UNIT_DELIVER and UNIT_RECEIVE. Because the
     * key is the receiver of equals, a null id falls through to the unsupported branch. That
     * branch records a violation without throwing here and returns null.
     */
    @Nullable
    @Override
    protected Unit postOne(EdiPostingContext inEdiPostingContext, ActivityTransactionDocument.ActivityTransaction inEdiActivity) throws BizViolation {
        String eventTypeId = getEventTypeId(inEdiActivity);
        Unit unit = null;
        if (EventEnum.UNIT_DELIVER.getKey().equals(eventTypeId)) {
            unit = postDeliver(inEdiPostingContext, inEdiActivity);

        } else if (EventEnum.UNIT_RECEIVE.getKey().equals(eventTypeId)) {
            unit = postReceive(inEdiPostingContext, inEdiActivity);

        } else {
            inEdiPostingContext.addViolation(BizViolation.create(InventoryPropertyKeys.EDI__ACTIVITY_NOT_SUPPORTED, null, eventTypeId));
        }
        return unit;
    }

    /**
     * Unit delivery
     */
    @Nullable
    private Unit postDeliver(EdiPostingContext inEdiPostingContext, ActivityTransactionDocument.ActivityTransaction inEdiActivity) throws BizViolation {

        // The facility and its time zone go onto the context only when one is found. A null
        // facility with no recorded violation passes the check below, and later steps accept it;
        // for example, the unit search passes a null complex.
        Facility fcy = getEdiFacility(inEdiPostingContext);
        if (fcy != null) {
            inEdiPostingContext.setFacility(fcy);
            inEdiPostingContext.setTimeZone(fcy.getTimeZone());
        }// Get out, if there are any violations while retrieving the fcy
        inEdiPostingContext.throwIfAnyViolations();

        // The truck visit is built before the container lookup. A missing outbound truck visit, or
        // one with neither license nor truck id, is recorded here and stops processing at the
        // check after the container lookup.
        CarrierVisit tv = createDeliveryTruckVisit(inEdiPostingContext, fcy, inEdiActivity.getEdiOutboundVisit());

        EdiActivityContainer ediContainer = inEdiActivity.getEdiContainer();
        // The returned freight kind is discarded, so on delivery this call only adds to the
        // context's violations.
        validateEdiFreightKind(inEdiPostingContext, ediContainer);

        Container ctr = findOrCreateContainer(inEdiPostingContext, ediContainer);
        // Get out, if there are any violations while exploring the unit.
        inEdiPostingContext.throwIfAnyViolations();

        // Prefers an active unit in the facility's complex. Otherwise it takes the first advised
        // unit the finder returns for TRAIN or VESSEL location types.
        Unit unit = findActiveOrAdvisedUnitForDelivery(fcy, ctr);
        if (unit == null) {
            // The violation carries the container number from the EDI message, because no unit id
            // exists to report.
            BizViolation bv = BizViolation.create(InventoryPropertyKeys.FULL_ID_FOUND_NONE, null,
                    ediContainer.getContainerNbr());
            inEdiPostingContext.addViolation(bv);
            // Get out, immediately.
            inEdiPostingContext.throwIfAnyViolations();
        } else {
            // Flags units still sitting on a vessel, train or railcar, so they cannot be delivered
            // by truck before discharge.
            validateUnitInJourney(inEdiPostingContext, unit);
            // Get out, if the unit is not discharged from the CV
            inEdiPostingContext.throwIfAnyViolations();

            // The in-yard, category, freight kind and line operator checks all add to the context
            // before the single check below. One failed message can therefore report several
            // problems at once.
            validateInYard(inEdiPostingContext, fcy, unit);
            validateCategory(inEdiPostingContext, ediContainer, unit);

            // Not updating these for deliver, but we still want validation in place.
            validateUnitFreightKind(inEdiPostingContext, ediContainer, unit);
            validateLineOperatorForDelivery(inEdiPostingContext, unit, ediContainer.getContainerOperator());
            // Get out, if there are any violations while exploring the unit.
            inEdiPostingContext.throwIfAnyViolations();

            // The unit is moved only when a truck visit exists. Without one, the unit is validated
            // and its seals posted, but nothing moves.
            if (tv != null) {
                // The date is resolved only after every validation has passed, so date problems
                // are reported alone.
                Date activityDate = getActivityDate(inEdiActivity, inEdiPostingContext);
                // Get out, if there are any violations while factoring the DateTime
                inEdiPostingContext.throwIfAnyViolations();

                // Follows a fixed sequence: arrive the truck, load the unit's active facility
                // visit onto it, complete and depart the truck, deliver the unit out of the
                // facility, then stamp the time out.
                tv.arriveToFacility(activityDate);
                // The unit manager is looked up by bean name from Roastery on each delivery.
                UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
                UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
                if (ufv == null) {
                    // Reports the full equipment id, or an empty string when no container was
                    // resolved.
                    BizViolation bv = BizViolation.create(InventoryPropertyKeys.FULL_ID_FOUND_NONE, null,
                            ctr == null ? "" : ctr.getEqIdFull());
                    inEdiPostingContext.addViolation(bv);
                    // Get out, immediately.
                    inEdiPostingContext.throwIfAnyViolations();
                } else {
                    // The three trailing nulls leave the manager's optional load arguments unset.
                    unitMgr.loadUnitToOutboundVisit(unit.getUnitActiveUfvNowActive(), tv, null, null, null);
                    tv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.COMPLETE);
                    tv.departFromFacility(activityDate);
                    unit.deliverOutOfFacility(fcy);
                    // The time out is written only when a date was resolved. A null date leaves
                    // whatever the preceding steps set.
                    if (activityDate != null) {
                        ufv.setFieldValue(InventoryField.UFV_TIME_OUT, activityDate);
                    }
                }
            }
        }

        // Seals from the EDI container are posted after the delivery steps, on the unit found
        // above.
        postUnitSeals(inEdiPostingContext, unit, ediContainer);

        return unit;
    }

    /**
     * Uses the truck license number when present, otherwise the truck id. For example, an empty
     * license with id T1 creates the visit from T1. When both are empty, it records
     * TRUCK_ID_OR_LICENSE_REQUIRED and returns null. The trucking company, resolved in the HAULIER
     * role, becomes the visit operator only when a visit was created.
     */
    @Nullable
    private CarrierVisit createActiveTruckVisit(EdiPostingContext inEdiPostingContext, Facility inFcy, EdiTruckVisit inEdiTruckVisit) {
        CarrierVisit truckVisit = null;
        ScopedBizUnit truckingCmp = null;
        if (!isEmpty(inEdiTruckVisit.getTruckLicenseNbr())) {
            truckVisit = CarrierVisit.createActiveTruckVisit(inFcy, inEdiTruckVisit.getTruckLicenseNbr());
        } else if (!isEmpty(inEdiTruckVisit.getTruckId())) {
            truckVisit = CarrierVisit.createActiveTruckVisit(inFcy, inEdiTruckVisit.getTruckId());
        } else {
            inEdiPostingContext.addViolation(BizViolation.create(RoadPropertyKeys.TRUCK_ID_OR_LICENSE_REQUIRED, null));
        }
        com.talbero.argo.TruckingCompany truckingCompany = inEdiTruckVisit.getTruckingCompany();
        if ((truckVisit != null) && (truckingCompany != null)) {
            String truckCmpId = truckingCompany.getTruckingCompanyCode();
            String truckCmpIdAgency = truckingCompany.getTruckingCompanyCodeAgency();
            truckingCmp = ScopedBizUnit.resolveScopedBizUnit(truckCmpId, truckCmpIdAgency, BizRoleEnum.HAULIER);
            truckVisit.updateCvOperator(truckingCmp);
        }
        return truckVisit;
    }

    /**
     * Requires an outbound visit that carries a truck visit. Otherwise it records
     * OUTBOUND_TRUCK_VISIT_REQUIRED and returns null.
     */
    @Nullable
    private CarrierVisit createDeliveryTruckVisit(EdiPostingContext inEdiPostingContext, Facility inFcy, EdiCarrierVisit inEdiOutboundVisit) {
        CarrierVisit truckVisit = null;
        if ((inEdiOutboundVisit != null) && (inEdiOutboundVisit.getEdiTruckVisit() != null)) {
            truckVisit = createActiveTruckVisit(inEdiPostingContext, inFcy, inEdiOutboundVisit.getEdiTruckVisit());
        } else {
            inEdiPostingContext.addViolation(BizViolation.create(ArgoPropertyKeys.OUTBOUND_TRUCK_VISIT_REQUIRED, null));
        }

        return truckVisit;
    }

    /**
     * Builds an active truck visit the same way as the outbound case, but from the inbound visit.
     * It records INBOUND_TRUCK_VISIT_REQUIRED when that visit or its truck part is absent.
     */
    @Nullable
    private CarrierVisit validateInboundTruckVisit(EdiPostingContext inEdiPostingContext, Facility inFcy, EdiCarrierVisit inEdiInboundVisit) {
        CarrierVisit truckVisit = null;
        if ((inEdiInboundVisit != null) && (inEdiInboundVisit.getEdiTruckVisit() != null)) {
            truckVisit = createActiveTruckVisit(inEdiPostingContext, inFcy, inEdiInboundVisit.getEdiTruckVisit());
        } else {
            inEdiPostingContext.addViolation(BizViolation.create(ArgoPropertyKeys.INBOUND_TRUCK_VISIT_REQUIRED, null));
        }

        return truckVisit;
    }

    /**
     * Picks the receive's outbound carrier visit. With no outbound visit in the message, it uses
     * the generic visit for the container's intended outbound mode, or the generic vessel visit if
     * no mode is given. An outbound vessel visit is looked up for the resolved line, falling back
     * to the generic vessel visit when not found. Any other kind of outbound visit also falls back
     * to the generic vessel visit.
     */
    @Nullable
    protected CarrierVisit validateEdiOutboundVisitForReceive(EdiPostingContext inEdiPostingContext, ScopedBizUnit inLine, EdiCarrierVisit inEdiOutboundVisit, EdiContainer inEdiContainer) {

        CarrierVisit outboundVisit;

        if (inEdiOutboundVisit == null) {
            if (!isEmpty(inEdiContainer.getContainerIntendedOutboundMode())) {
                LocTypeEnum outboundMode = LocTypeEnum.getEnum(inEdiContainer.getContainerIntendedOutboundMode());
                outboundVisit = CarrierVisit.getGenericCarrierVisitForMode(ContextHelper.getThreadComplex(), outboundMode);
            } else {
                outboundVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
            }
        } else {
            EdiVesselVisit ediVesselVisit = inEdiOutboundVisit.getEdiVesselVisit();
            if (ediVesselVisit != null) {
                // The vessel visit lookup is scoped to the line operator resolved from the EDI
                // container.
                LineOperator line = LineOperator.resolveLineOprFromScopedBizUnit(inLine);
                outboundVisit = findVesselVisit(inEdiPostingContext, ediVesselVisit, line);
                if (outboundVisit == null) {
                    outboundVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
                }
            } else {
                outboundVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
            }
        }
        return outboundVisit;
    }

    /**
     * We're trying to deliver the unit. Is it actually in the journey?
     */
    private void validateUnitInJourney(EdiPostingContext inEdiContext, Unit inUnit) {
        // Raises UNIT_NOT_DISCHARGED only when both conditions hold: the position is on a vessel,
        // train or railcar, and the unit is active or advised. For example, an active unit on a
        // railcar is flagged, while the same unit in the yard is not.
        LocPosition pos = inUnit.findCurrentPosition();
        LocTypeEnum locType = pos.getPosLocType();

        if ((LocTypeEnum.VESSEL.equals(locType)
                || LocTypeEnum.TRAIN.equals(locType)
                || LocTypeEnum.RAILCAR.equals(locType))
                && (UnitVisitStateEnum.ACTIVE.equals(inUnit.getUnitVisitState())
                || UnitVisitStateEnum.ADVISED.equals(inUnit.getUnitVisitState()))) {
            inEdiContext.addViolation(BizViolation.create(RoadPropertyKeys.UNIT_NOT_DISCHARGED, null, inUnit.getUnitId()));
        }
    }

    /**
     * Looks up an active unit in the facility's complex and returns its live visit for this
     * facility. Only when no active unit exists does it fall back to a preadvised visit at the
     * facility. An active unit with no live visit here therefore yields null. The facility must be
     * non-null, since it is dereferenced.
     */
    @Nullable
    protected UnitFacilityVisit findActiveOrAdvisedUnit(Facility inFacility, Equipment inEq) {
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        // First, look for an ACTIVE unit.
        Unit unit = unitFinder.findActiveUnit(inFacility.getFcyComplex(), inEq);

        UnitFacilityVisit ufv;
        if (unit != null) {
            ufv = unit.getUfvForFacilityLiveOnly(inFacility);
        } else {
            // Did not find an Active unit. Look for an ADVISED unit.
            ufv = unitFinder.findPreadvisedUnit(inFacility, inEq);
        }
        return ufv;

    }

    @Nullable
    private Unit findActiveOrAdvisedUnitForDelivery(Facility inFacility, Equipment inEq) {
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        // First, look for an ACTIVE unit.
        Complex complex = inFacility != null ? inFacility.getFcyComplex() : null;
        Unit unit = unitFinder.findActiveUnit(complex, inEq);
        if(unit == null) {
            // Only advised units on TRAIN or VESSEL location types are considered, and the
            // finder's first result is taken.
            List unitList = unitFinder.findAdvisedUnits(complex, inEq,new LocTypeEnum[]{LocTypeEnum.TRAIN, LocTypeEnum.VESSEL});
            if(!unitList.isEmpty()) {
                unit = (Unit) unitList.get(0);
            }
        }
        return unit;
    }

    /**
     * Adds at most one violation. A missing operator gives CONTAINER_OPERATOR_REQUIRED. An id and
     * agency that do not resolve to a line operator give UNKNOWN_CONTAINER_OPERATOR_AGENCY. A
     * resolved operator that differs from the unit's line gives EDI_LINE_OPERATOR_MISMATCH.
     */
    private void validateLineOperatorForDelivery(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiOperator inEdiOperator) {

        if (inEdiOperator == null) {
            BizViolation bv = BizViolation.create(InventoryPropertyKeys.CONTAINER_OPERATOR_REQUIRED, null);
            inEdiPostingContext.addViolation(bv);
            return;
        }

        String lineOperatorId = inEdiOperator.getOperator();
        String lineOperatorIdAgency = inEdiOperator.getOperatorCodeAgency();
        ScopedBizUnit lineOperator = ScopedBizUnit.resolveScopedBizUnit(lineOperatorId, lineOperatorIdAgency,
                BizRoleEnum.LINEOP);
        ScopedBizUnit unitLine = inUnit.getUnitLineOperator();

        if (lineOperator == null) {
            BizViolation bv = BizViolation.create(InventoryPropertyKeys.UNKNOWN_CONTAINER_OPERATOR_AGENCY, null,
                    lineOperatorId, lineOperatorIdAgency);
            inEdiPostingContext.addViolation(bv);
            return;
        }

        // A unit without a line operator always mismatches, and is reported with an empty unit
        // line id.
        if (!lineOperator.equals(unitLine)) {
            BizViolation bv = BizViolation.create(
                    RoadPropertyKeys.EDI_LINE_OPERATOR_MISMATCH, null, lineOperator.getBzuId(), inUnit.getUnitId(),
                    unitLine != null ? unitLine.getBzuId() : ""
            );
            inEdiPostingContext.addViolation(bv);
        }
    }

    /**
     * Specific to RECEIVE activity
     */
    @Nullable
    private Unit postReceive(EdiPostingContext inEdiPostingContext,
                             ActivityTransactionDocument.ActivityTransaction inEdiActivity) throws BizViolation {

        // The thread's data source is read once and used only when posting attached equipment.
        boolean isEdiDataSource = DataSourceEnum.EDI_ACTIVITY.equals(ContextHelper.getThreadDataSource());

        Facility facility = getEdiFacility(inEdiPostingContext);
        if (facility != null) {
            inEdiPostingContext.setFacility(facility);
            inEdiPostingContext.setTimeZone(facility.getTimeZone());
        }

        // Get out, if there are any violations while retrieving the fcy
        inEdiPostingContext.throwIfAnyViolations();

        EdiActivityContainer ediContainer = inEdiActivity.getEdiContainer();
        String eqId = ediContainer.getContainerNbr();

        // The validated equipment type is kept for creating a preadvised unit below.
        EquipType equipType = validateEqType(inEdiPostingContext, ediContainer);
        Container ctr = findOrCreateContainer(inEdiPostingContext, ediContainer);
        // Get out, if there are any violations while finding or creating the container.
        inEdiPostingContext.throwIfAnyViolations();

        // These results are not checked here. Violations from them, and from the visits below,
        // stop processing together at the next check.
        FreightKindEnum freightKindEnum = validateEdiFreightKind(inEdiPostingContext, ediContainer);
        UnitCategoryEnum categoryEnum = validateEdiCategory(inEdiPostingContext, ediContainer);
        ScopedBizUnit line = validateEdiLineOperator(inEdiPostingContext, ediContainer);

        // Evaluate inbound carrier visit
        EdiCarrierVisit ediInboundVisit = inEdiActivity.getEdiInboundVisit();
        EdiCarrierVisit ediOutboundVisit = inEdiActivity.getEdiOutboundVisit();

        // Creates the inbound truck visit from the message, whatever its name suggests, so it
        // exists before any unit lookup.
        CarrierVisit truckVisit = validateInboundTruckVisit(inEdiPostingContext, facility, ediInboundVisit);
        CarrierVisit outboundVisit = validateEdiOutboundVisitForReceive(inEdiPostingContext, line, ediOutboundVisit, ediContainer);

        // Get out, immediately.
        inEdiPostingContext.throwIfAnyViolations();

        UnitFacilityVisit ufv = null;
        // A non-empty determination mode other than SELECT_BY_CARRIER_MODE searches for an
        // existing active or advised unit first. An empty or absent mode, or
        // SELECT_BY_CARRIER_MODE, leaves ufv null and goes straight to find-or-create below.
        String determinebyMode = (String) ArgoEdiUtils.getConfigValue(inEdiPostingContext,ArgoConfig.UNIT_DETERMINATION_FOR_INBOUND_ACTIVITY);
        if (isNotEmpty(determinebyMode) && ! "SELECT_BY_CARRIER_MODE".equals(determinebyMode)) {
                ufv = findActiveOrAdvisedUnit(facility, ctr);
        }
        Unit unit;

        // If there is no active unit, create a new unit for further processing
        if (ufv != null) {
            // An existing unit found this way is only checked as not yet in the yard. None of the
            // EDI attributes below are written to it before the general rule check and yard
            // placement.
            unit = ufv.getUfvUnit();
            // Get out if the unit is already in the yard
            validateNotInYard(inEdiPostingContext, unit);
            inEdiPostingContext.throwIfAnyViolations();

        } else {
            // All resolved values, including both carrier visits, feed the preadvise lookup or
            // creation. A null result is recorded as EDI__ACTIVITY_NO_UFV and checked at once.
            ufv = findOrCreatePreadvisedUnit(inEdiPostingContext, facility, eqId, ctr,
                    equipType, categoryEnum, freightKindEnum, line, truckVisit, outboundVisit, null);
            if (ufv == null) {
                inEdiPostingContext.addViolation(BizViolation.create(InventoryPropertyKeys.EDI__ACTIVITY_NO_UFV, null));
                inEdiPostingContext.throwIfAnyViolations();
                return null;
            }

            // An early RECEIVE message might otherwise update the unit freight kind too soon
            if (UnitVisitStateEnum.ADVISED.equals(ufv.getUfvVisitState())) {
                // The revert runs only when an advised visit's unit also has an active visit in
                // S20_INBOUND and the two units' freight kinds differ. The advised visit is then
                // made active in place of the reverted one.
                UnitFacilityVisit activeUfv = ufv.getUfvUnit().getActiveUfvNowActiveInAnyUnit();
                if (activeUfv != null) {
                    if (UfvTransitStateEnum.S20_INBOUND.equals(activeUfv.getUfvTransitState())) {
                        if (!ufv.getUfvUnit().getUnitFreightKind().equals(activeUfv.getUfvUnit().getUnitFreightKind())) {
                            // This revertExistingUnits prevents Unit's freight kind from changing while ufv state is ADVISED
                            revertExistingUnits(inEdiPostingContext, activeUfv, ufv);
                            ufv.makeActive();
                        }
                    }
                }
            }

            unit = ufv.getUfvUnit();

            // Whether the unit and the visit were newly created is recorded before any attribute
            // is written, along with the unit's current states below.
            inEdiPostingContext.setPostingToNewlyCreatedUnit(unit.isNewlyCreatedUnit());
            // Was it a new UFV that we created, or located?
            inEdiPostingContext.setPostingToNewlyCreatedUfv(ufv.isNewlyCreated());

            // Stuff from the unit to the posting context, for general rules access.
            inEdiPostingContext.setUnitVisitState(unit.getUnitVisitState());
            inEdiPostingContext.setUfvTransitState(ufv.getUfvTransitState());
            inEdiPostingContext.setUnitCategory(unit.getUnitCategory());
            inEdiPostingContext.setInBoundCvPostingContext(unit.getInboundCv());
            inEdiPostingContext.setOutBoundCvPostingContext(unit.getOutboundCv());

            // Now write all the attributes.
            if(ctr.isTareWeightUpdateAllowed()) postTareWeight(inEdiPostingContext, ctr, ediContainer);
            if(ctr.isSafeWeightUpdateAllowed()) postSafeWeight(inEdiPostingContext, ctr, ediContainer);
            postEqMaterial(inEdiPostingContext, ctr, ediContainer);
            // Owner, operator and previous operator are written to the equipment state of the
            // unit's primary equipment, not to the unit.
            EquipmentState eqs = unit.getUnitPrimaryUe().getUeEquipmentState();
            postEqsOwner(inEdiPostingContext, eqs, ediContainer.getContainerOwner());
            // The equipment operator is set from the thread's data source, the same value used for
            // isEdiDataSource.
            postEquipmentOperator(ContextHelper.getThreadDataSource(), eqs.getEqsEquipment(), line);
            postEqsPrevOperator(inEdiPostingContext, eqs, ediContainer.getContainerPreviousOperator());
            postGoodsBase(inEdiPostingContext, unit, inEdiActivity.getEdiCommodity());
            postReeferRequirements(inEdiPostingContext, unit, ediContainer.getTemperature(), inEdiActivity.getEdiCommodity());

            postLineOperator(inEdiPostingContext, unit, ediContainer.getContainerOperator());
            postGrossWeight(inEdiPostingContext, unit, ediContainer, true);
            postVerifiedGrossMass(inEdiPostingContext, unit, ediContainer, true);
            postUnitSeals(inEdiPostingContext, unit, ediContainer);
            postOog(inEdiPostingContext, unit, ediContainer.getDimension());
            postDamage(inEdiPostingContext, unit.getUnitPrimaryUe(), ediContainer.getDamageArray());
            postHazards(inEdiPostingContext, unit, inEdiActivity.getEdiHazardArray());
            postAttachedEquipment(inEdiPostingContext, unit, ediContainer.getEdiAttachedEquipmentArray(), isEdiDataSource);
            postFlexFields(inEdiPostingContext, unit, inEdiActivity.getEdiFlexFields());

            // The same EDI flex fields are posted to both the unit and its facility visit.
            postFlexFields(inEdiPostingContext, ufv, inEdiActivity.getEdiFlexFields());
            postBooking(inEdiPostingContext, unit, inEdiActivity.getEdiBooking());
            // The declared inbound visit becomes the message's truck visit, and routing uses the
            // outbound visit chosen above. The freight kind is written only after the revert
            // check.
            inEdiPostingContext.updateField(unit, UnitField.UNIT_DECLARED_IB_CV, truckVisit);
            postRouting(inEdiPostingContext, ufv, ediContainer, outboundVisit);
            inEdiPostingContext.updateField(unit, InventoryField.UNIT_FREIGHT_KIND, freightKindEnum);

            // Vessel visit flex fields are posted only when the message's outbound visit includes
            // a vessel visit. They go onto the resolved outbound visit, which may be a generic
            // one.
            if (ediOutboundVisit != null) {
                EdiVesselVisit ediVesselVisit = ediOutboundVisit.getEdiVesselVisit();
                if (ediVesselVisit != null) {
                    postVesselVisitFlexFields(inEdiPostingContext, outboundVisit, ediVesselVisit.getVesselVisitFlexFields());
                }
            }
        }

        // Get out if there are any violations.
        inEdiPostingContext.throwIfAnyViolations();
        // When the general rules reject the unit, it is returned with its attributes already
        // written, but it is not placed in the yard and the explicit Hibernate update at the end
        // is skipped.
        if (!inEdiPostingContext.isOkToPostPerGeneralRule(unit)) {
            return unit;
        }

        // For RECEIVE, the inbound carrier visit is the truck visit from the message
        if (truckVisit != null) {
            // For a receive, the actual inbound visit is set to the truck visit before the unit is
            // placed.
            inEdiPostingContext.updateField(ufv, InventoryField.UFV_ACTUAL_IB_CV, truckVisit);
            Date activityDate = getActivityDate(inEdiActivity, inEdiPostingContext);
            // Get out, if there are any violations while factoring the DateTime
            inEdiPostingContext.throwIfAnyViolations();

            truckVisit.arriveToFacility(activityDate);
            // When the facility visit was found rather than created and the outbound visit is
            // generic, yard placement gets a null outbound visit. Otherwise it gets the outbound
            // visit chosen above.
            if (!ufv.isNewlyCreated() && outboundVisit.isGenericCv()) {
                placeUnitInYard(unit, facility, truckVisit, null, inEdiActivity);
            } else {
                placeUnitInYard(unit, facility, truckVisit, outboundVisit, inEdiActivity);
            }
            truckVisit.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.COMPLETE);
            truckVisit.departFromFacility(activityDate);
            if (activityDate != null) {
                // Time in is stamped only when an activity date was resolved.
                ufv.setFieldValue(InventoryField.UFV_TIME_IN, activityDate);
            }
        }

        // The unit is explicitly updated through Hibernate only on paths that pass the general
        // rule check.
        HibernateApi.getInstance().update(unit);
        return unit;
    }

    /**
     * Does nothing without a booking. Otherwise it looks up bookings by number and by the unit's
     * line operator. Exactly one match assigns the unit to the booking item matching its equipment
     * type, honouring the equivalence setting, and adds the order purpose. A failed match is
     * recorded as a violation instead of thrown. No match or several matches record only a
     * warning.
     */
    private void postBooking(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiBooking inEdiBooking) {
        if (inEdiBooking == null) {
            return;
        }

        Boolean ischeckEquipTypeEquiv = (Boolean) ArgoEdiUtils.getConfigValue(inEdiPostingContext,
                ArgoConfig.CHECK_EQUIPMENTTYPE_EQUIVALENT);

        String bkgNbr = inEdiBooking.getBookingNbr();
        ScopedBizUnit bzu = inUnit.getUnitLineOperator();
        LineOperator line = LineOperator.resolveLineOprFromScopedBizUnit(bzu);
        OrdersFinder ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");

        // find by bkgNbr and Line
        List bkgs = ordersFinder.findBookingByNbrAndLine(bkgNbr, line);

        if (bkgs.size() == 1) {
            EquipmentOrder bkg = (EquipmentOrder) bkgs.get(0);

            // Check container availability to the booking order
            Equipment eq = inUnit.getUnitPrimaryUe().getUeEquipment();
            EquipType ctrType = eq.getEqEquipType();

            try {
                // Any BizViolation from matching or assignment is added to the context, so the
                // receive continues to the next violation check.
                EquipmentOrderItem eqoItem = bkg.findMatchingItemRcv(ctrType, false, false, ischeckEquipTypeEquiv);
                inUnit.assignToOrder(eqoItem, eq);
                addOrderPurpose(bkg, inEdiBooking);
            } catch (BizViolation bv) {
                inEdiPostingContext.addViolation(bv);
            }

        } else {
            if (bkgs.isEmpty()) {
                inEdiPostingContext.addWarning(BizWarning.create(OrdersPropertyKeys.NO_ORDER_ID_AND_LINE, null, bkgNbr, line.getBzuId()));
            } else {
                // Several bookings sharing the number and line are reported as DUPLICATE_BKG, a
                // warning, so no order is assigned.
                BizViolation bv = BizWarning.create(OrdersPropertyKeys.DUPLICATE_BKG, null, bkgNbr, line.getBzuId());
                inEdiPostingContext.addWarning(bv);
            }
        }
    }

    /**
     * Get or create order Purpose from Edi file and add to Bkg
     */
    public void addOrderPurpose(EquipmentOrder inEquipmentOrder, EdiBooking inEdiBooking) {
        // Acts only when the booking carries an order purpose, which is found or created from its
        // id and description. A non-blank description overwrites the stored one, while a blank or
        // whitespace-only description leaves it unchanged. The order is then saved or updated with
        // that purpose.
        if (inEdiBooking.getEqoOrderPurpose() != null) {
            String orderPurposeId = inEdiBooking.getEqoOrderPurpose().getOrderPurposeId();
            String orderPurposeDesc = inEdiBooking.getEqoOrderPurpose().getOrderPurposeDescription();
            OrderPurpose orderPurpose = OrderPurpose.findOrCreateOrderPurpose(orderPurposeId, orderPurposeDesc);
            if (StringUtils.isNotBlank(orderPurposeDesc))
                orderPurpose.setFieldValue(ArgoRefField.ORDERPURPOSE_DESCRIPTION, orderPurposeDesc);

            inEquipmentOrder.setFieldValue(OrdersField.EQO_ORDER_PURPOSE, orderPurpose);
            HibernateApi.getInstance().saveOrUpdate(inEquipmentOrder);
        }
    }
}
