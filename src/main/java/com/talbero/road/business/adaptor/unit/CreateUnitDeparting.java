package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.Persister;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.units.Goods;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.ReeferRqmnts;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersConfig;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionBundle;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * <p>The Class CreateUnitDeparting resolves the Unit entities for delivery transactions at the out stage.
 * The active unit using the transaction's primary equipment is looked up and then its equipment is
 * confirmed through the {@link UnitManager}.</p>
 */
public class CreateUnitDeparting extends BaseGateTaskAdaptor {

    /**
     * Custom bean ID for hook registration.
     */
    public static final String BEAN_ID = "createUnitDeparting";

    /**
     * Runs only for delivery transactions at the out stage. A container delivery resolves and
     * confirms the container's unit and may also preadvise an export unit for a booking. A
     * delivery without a container confirms the chassis unit instead. Business violations become
     * messages and are never thrown to the caller.
     */
    @Override
    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
    	// Any SEVERE message already collected ends the task silently, so it adds no message of
    	// its own on top.
    	if (RoadBizUtil.getMessageCollector().getMessageCount(MessageLevel.SEVERE) > 0) {
            //No point in proceeding since unresolved error conditions exist to the unit creation process.
            return;
        }

        TruckTransaction tran = inOutDao.getTran();
        // Any other transaction type or stage is reported once as GATE__INVALID_TASK with this
        // bean id.
        if (!tran.isDelivery() || !inOutDao.getConfig().isOutStage(tran.getTranStageId())) {
            RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__INVALID_TASK, BEAN_ID);
            return;
        }

        try {
            // Kept in a field because constructUnit calls the manager through _unitMgr.
            _unitMgr = (UnitManager) Roastery.getBean("unitManager");
            if (tran.isCtrDelivery()) {
                // A container delivery with no container ends quietly, with no message.
                if (tran.getTranContainer() == null) {
                    return;
                }

                Unit unit = constructUnit(tran, tran.getTranContainer());
                // Transaction shipper and origin overwrite the goods values. A unit without goods
                // gets base goods attached first, so the values have somewhere to go. A unit left
                // in its combo (null) is neither updated nor confirmed.
                if (unit != null && (tran.getTranShipper() != null || tran.getTranOrigin() != null)) {
                    Goods unitGoods = unit.getGoods();
                    if (unitGoods != null) {
                        if (tran.getTranShipper() != null)
                            unitGoods.updateShipper(tran.getTranShipper());
                        if (tran.getTranOrigin() != null)
                            unitGoods.setOrigin(tran.getTranOrigin());
                    } else {
                        unit.attachNewBaseGoods();
                        if (tran.getTranShipper() != null)

                            unit.getGoods().updateShipper(tran.getTranShipper());
                        if (tran.getTranOrigin() != null)
                            unit.getGoods().setOrigin(tran.getTranOrigin());
                    }
                }

                // Stays true when there is no chassis, so confirmation then always allows several
                // units.
                boolean isMultiallowed = true;
                if (unit != null && tran.getTranChassis() != null) {
                    isMultiallowed = verifyChassisAlreadyAttachedToAnotherUnit(tran, unit);
                }

             // The chassis, bundle and both accessories are confirmed in one call. isMultiallowed
             // is false only when the chassis already carries another primary unit.
             if (unit != null) {
                 _unitMgr.confirmUnitEquipment(unit, tran.getTranChassis(), constructBundle(tran), tran.getTranCtrAccessory(), tran.getTranChsAccessory(), isMultiallowed);
             }
              //Preadvise an export unit for the booking when export auto preadvise is on
                if(OrdersConfig.BKNG_EXPORT_AUTO_PREADVISE.isOn(ContextHelper.getThreadUserContext())) {
                    // Preadvise needs an order item whose order resolves to a booking; any other
                    // order subtype skips it.
                    if (tran.getTranEqoItem() != null) {
                        EquipmentOrder eqo = EquipmentOrder.resolveEqoFromEqbo(tran.getTranEqoItem().getEqboiOrder());
                        if(eqo != null && EquipmentOrderSubTypeEnum.BOOK.equals(eqo.getEqboSubType())) { //Booking only.
                            UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
                            EquipType eqType = null;
                            // The type id typed on the transaction wins over the container's own
                            // equipment type.
                            if(tran.getTranCtrTypeId() != null) {
                                eqType = EquipType.findOrCreateEquipType(tran.getTranCtrTypeId());
                            } else if(tran.getTranContainer() != null) {
                                eqType = tran.getTranContainer().getEqEquipType(); //use the tran container equip type to populate the eq type
                            }
                            CarrierVisit inboundCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
                            CarrierVisit outboundCv = CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex());
                            // The preadvised unit is EXPORT and FCL, with source IN_GATE and the
                            // generic carrier visit as outbound.
                            UnitFacilityVisit ufv = unitMgr.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), tran.getTranCtrNbr(), eqType,
                                                UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, tran.getTranLine(), tran.getTranIbCarrier(), outboundCv, DataSourceEnum.IN_GATE, tran.getTranNotes());
                            // From here on, every update targets this preadvised unit, not the
                            // unit confirmed above.
                            unit = ufv.getUfvUnit(); //after creating unit, we need to get from newly created ufv
                            // The actual inbound visit is the generic truck visit of the complex.
                            ufv.updateActualIbCv(inboundCv);
                            if (tran.getTranShipper() != null) {
                                ufv.updateGoodsShipper(tran.getTranShipper());
                            }
                            if (tran.getTranConsignee() != null) {
                                ufv.updateGoodsConsignee(tran.getTranConsignee());
                            }
                            // Routing is only changed when the unit has routing. POL is taken from
                            // the order only when the order has one.
                            if (unit.getUnitRouting() != null) {
                                unit.getUnitRouting().setRtgPOD1(tran.getTranDischargePoint1());
                            }
                            if (unit.getUnitRouting() != null && eqo.getEqoPol() != null) {
                                unit.getUnitRouting().setRtgPOL(eqo.getEqoPol());
                            }

                            if (eqo.getEqoVesselVisit() != null && ufv.getUfvUnit().getUnitRouting() != null) {
                                    //put the declared cv in the unit preadvised
                                ufv.getUfvUnit().getUnitRouting().setRtgDeclaredCv(eqo.getEqoVesselVisit());
                            }
                            EquipmentOrderItem eqoItem = tran.getTranEqoItem();
                            //add the hazards to the unit if exist at bkg level
                            ValueHolder[] hazardsVaoArray = null;
                            Booking bkg = Booking.resolveBkgFromEqo(eqo);

                            // Add the hazards
                            unit.ensureGoods();
                            // Booking-level and item-level hazard items are merged into this one
                            // entity. Example: two booking items and one item-level item give
                            // three.
                            Hazards hazards = new Hazards();
                            if (bkg.isHazardous() && bkg.getEqoHazards() != null) {
                                hazardsVaoArray = bkg.getEqoHazards().getHazardsHazItemsVao();
                                hazards.addHazardsHazItemsVao(hazardsVaoArray);
                            }
                            // attach hazards to unit from equipment order items
                            if (eqoItem.isHazardous() && eqoItem.getEqoiHazards() != null) {
                                hazardsVaoArray = eqoItem.getEqoiHazards().getHazardsHazItemsVao();
                                hazards.addHazardsHazItemsVao(hazardsVaoArray);
                            }
                            // An entity with no items is never attached, so a non-hazardous
                            // booking leaves the unit's hazards untouched.
                            if (hazards != null && hazards.getHzrdItems() != null && !hazards.getHzrdItems().isEmpty()) {
                                // Attach Hazards
                                unit.attachHazards(hazards);
                            }

                            //OOG measurements
                            if (Boolean.TRUE.equals(eqoItem.getEqoiIsOog())) {
                                // All five out-of-gauge dimensions are in centimetres and come
                                // from the same order item.
                                unit.updateOog(
                                        tran.getTranEqoItem().getEqoiOogBackCm(),
                                        tran.getTranEqoItem().getEqoiOogFrontCm(),
                                        tran.getTranEqoItem().getEqoiOogLeftCm(),
                                        tran.getTranEqoItem().getEqoiOogRightCm(),
                                        tran.getTranEqoItem().getEqoiOogTopCm());
                            }
                            //Reefer requirements
                            if (eqoItem != null && eqoItem.hasReeferRequirements()) {
                                // Power is required only when a requirements object is actually
                                // present, not merely flagged.
                                ReeferRqmnts reefer = tran.getTranEqoItem().getReeferRqmnts();
                                if (reefer != null) {
                                    unit.getUnitGoods().setGdsReeferRqmnts(reefer);
                                    unit.updateRequiresPower(true);
                                }
                            }
                            // Called after goods, hazards, OOG and reefer data are on the unit.
                            tran.getTranEqoItem().preadviseUnit(unit);

                            //Record a UNIT_PREADVISE event for a newly created unit
                            ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
                            // A unit that was found rather than created gets no UNIT_PREADVISE
                            // event.
                            if (unit.isNewlyCreatedUnit()) {
                                srvcMgr.recordEvent(EventEnum.UNIT_PREADVISE, null, null, null, unit);
                            }
                        }
                    }
                }
            } else if (tran.getTranChassis() != null) {
                // A chassis-only delivery confirms with no second chassis and no container
                // accessory, and always allows several units.
                Unit unit = constructUnit(tran, tran.getTranChassis());
                if (unit != null) {
                    _unitMgr.confirmUnitEquipment(unit, null, constructBundle(tran), null, tran.getTranChsAccessory(), true);
                }
            }
        } catch (BizViolation bv) {
            // Appending instead of rethrowing lets the gate workflow carry on and report the chain
            // as messages.
            RoadBizUtil.appendExceptionChain(bv);
        }
    }

    /**
     * A null or empty array detaches the hazards and deletes the existing entity; a failed delete
     * becomes a BizFailure. Otherwise the existing entity is reused after its items are cleared,
     * or a new one is created.
     */
    private void attachUnitHazards(Unit inUnit, ValueHolder[] inHazardItemsVao) {
        GoodsBase goods = inUnit.ensureGoods();
        Hazards hazards = goods.getGdsHazards();
        if (inHazardItemsVao == null || inHazardItemsVao.length == 0) {
            inUnit.attachHazards(null);
            if (hazards != null) {
                try {
                    _persister.deleteEntity(hazards);
                } catch (BizViolation bv) {
                    throw BizFailure.create("Method setBkgHazards(), unable to delete the hazard entity while detach hazards.");
                }
            }
        } else {
            if (hazards == null) {
                hazards = Hazards.createHazardsEntity();
            } else {
                hazards.deleteAllHazardItems();
            }
            hazards.setHazardsHazItemsVao(inHazardItemsVao);
            inUnit.attachHazards(hazards);
        }
    }

    /**
     * Resolves the Unit for the specified tran and primary equipment.
     * If the active unit using the primary Equipment holds it in the primary role, that unit is returned.
     * Otherwise the equipment is detached into a new Unit, which is set on the inTran and returned,
     * unless this is a DC transaction whose unit shares the unit combo of the equipment's live visit.
     *
     * @param inTran         the in tran
     * @param inPrimaryEq the in primary eq
     * @return the unit
     * @throws BizViolation if no active unit uses the primary equipment
     */
    private Unit constructUnit(TruckTransaction inTran, Equipment inPrimaryEq) throws BizViolation {
        UnitEquipment ue = getActiveUeUsingEquipment(inPrimaryEq);
        Unit unit = null;
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        UnitFacilityVisit ufv = unitFinder.findLiveUfvByEquipment(ContextHelper.getThreadFacility(), inPrimaryEq);
        // By default, equipment held in a secondary role is split off into its own unit.
        boolean isDetachAndCreateNewUnit = true;
        // Verifying with ucs are tied to detach and create new unit , if its same should not be detach and create new unit

        if (TranSubTypeEnum.DC.equals(inTran.getTranSubType()) && ufv != null
                && (ufv.getUfvUnit().getUnitCombo() != null && inTran.getTranUnit() != null && inTran.getTranUnit().getUnitCombo() != null)
                && ufv.getUfvUnit().getUnitCombo().equals(inTran.getTranUnit().getUnitCombo())) {
            // For a DC transaction whose unit shares the combo of the live visit, the equipment
            // stays in its current unit. A non-primary holder then leaves the result null.
            isDetachAndCreateNewUnit = false;
        }
        if (ue != null) {
                // Equipment already primary keeps its unit unchanged, and the transaction's unit
                // is not reset.
                if (EqUnitRoleEnum.PRIMARY.equals(ue.getUeEqRole())) {
                    unit = ue.getUeUnit();
                } else if (isDetachAndCreateNewUnit) {
                    ufv = _unitMgr.detachAndCreateNewUnit(ue);
                    unit = ufv.getUfvUnit();
                    // The transaction now points at the new unit, so later tasks act on it.
                    inTran.setTranUnit(unit);
                }
            return unit;
        } else {
            // Only reached when no active unit holds the equipment in any role; the message
            // carries the full equipment id.
            throw BizViolation.create(InventoryPropertyKeys.FULL_ID_FOUND_NONE, null, inPrimaryEq.getEqIdFull());
        }
    }

    /**
     * Construct a set of Equipment based on truck transaction bundled equipment.  The resulting set is returned
     * and used when confirming the Unit entity as a bundle.  While the set can reference any equipment type, it
     * has generally been used to supported chassis bundles.
     *
     * @param inTran the truck transaction.
     * @return the resulting set or NULL if none.
     */
    @Nullable
    private Set constructBundle(TruckTransaction inTran) {
        // The result is null when the transaction has no bundle. It is empty when no bundled entry
        // resolves to equipment.
        Collection bundle = inTran.getTranBundle();
        HashSet bundleSet = null;
        if (bundle != null) {

            bundleSet = new HashSet();
            for (Iterator itr = bundle.iterator(); itr.hasNext(); ) {

                TruckTransactionBundle bundledEq = (TruckTransactionBundle) itr.next();
                Equipment eq = resolveBundledEq(bundledEq);

                // For DC bundled chassis, take the bundled payload unit off the chassis unit combo
                if (TranSubTypeEnum.DC.equals(inTran.getTranSubType()) && bundledEq.getTranbundleEquipType() != null
                         && EquipClassEnum.CHASSIS.equals(bundledEq.getTranbundleEquipType().getEqtypClass())) {

                    UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");

                    Unit unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
                    // The role stays CHS unless the matching combo member is a container.
                    String role = _chsFlag;
                    Unit unitToRemove = null;
                    String payloadId = bundledEq.getTranbundleNbr();
                    if (unit != null && unit.getUnitCombo() != null) {
                        Set<Unit> units = unit.getUnitCombo().getUcUnits();
                        for (Unit comUnit : units) {
                            // Matching is by unit id against the bundle number; if several units
                            // match, the last one wins.
                            if (payloadId.equals(comUnit.getUnitId())) {
                                if (comUnit.isContainer()) {
                                    role = _ctrFlag;
                                }
                                unitToRemove = comUnit;
                            }
                        }
                        if (unitToRemove != null) {
                            // A container payload is dismounted and any other payload is detached.
                            // Failures are only logged, and the bundle is still built.
                            if (_ctrFlag.equals(role)) {
                                try {
                                    unitToRemove.dismount();
                                } catch (BizViolation inBizViolation) {
                                    LOGGER.error("Payload Container Unit dismount() provides exception");

                                }
                            } else {
                                try {
                                    unitToRemove.detach();
                                } catch (BizViolation inBizViolation) {
                                    LOGGER.error("Payload Chassis Unit detach() provides exception");
                                }
                            }
                        }
                    }
                }
                // Unresolved equipment is left out of the set.
                if (eq != null) {
                    bundleSet.add(eq);
                }
            }
        }
        return bundleSet;
    }

    /**
     * Attempts to resolve bundled equipment based on class specific criteria.
     *
     * @param inEq the equipment record containing the equipment number with class designation.
     * @return the matching equipment or NULL if not found.
     */
    @Nullable
    private Equipment resolveBundledEq(TruckTransactionBundle inEq) {
        // The class-specific finders run only after the general lookup fails. Any other equipment
        // class returns null.
        Equipment eq = Equipment.findEquipment(inEq.getTranbundleNbr());
        if (eq == null) {
            if (EquipClassEnum.CHASSIS.equals(inEq.getTranbundleEquipType().getEqtypClass())) {
                eq = Chassis.findChassis(inEq.getTranbundleNbr());
            } else if (EquipClassEnum.CONTAINER.equals(inEq.getTranbundleEquipType().getEqtypClass())) {
                eq = Container.findContainer(inEq.getTranbundleNbr());
            } else if (EquipClassEnum.ACCESSORY.equals(inEq.getTranbundleEquipType().getEqtypClass())) {
                eq = Accessory.findAccessory(inEq.getTranbundleNbr());
            }
        }
        return eq;
    }

    /**
     * Checks if the transaction's Chassis is already attached to another primary unit.
     * Returns false if the chassis unit combo holds two units, the truck visit has fewer than two transactions
     * and a unit other than inUnit holds the primary role; otherwise returns true.
     *
     * @param inTran the truck transaction
     * @param inUnit the unit being delivered
     * @return whether multiple units are allowed on the chassis
     */
    @Nullable
    private boolean verifyChassisAlreadyAttachedToAnotherUnit(TruckTransaction inTran, Unit inUnit) {

        boolean isMultiAllowed = true;
        // A bundled transaction always allows several units.
        if (!inTran.getTranIsBundled()) {
            UnitEquipment chsEquipment = getActiveUeUsingEquipment(inTran.getTranChassis());
            if (chsEquipment != null && chsEquipment.thisUnit() != null && chsEquipment.thisUnit().getUnitCombo() != null) {
                Set<Unit> unitsAttachedToChs = chsEquipment.thisUnit().getUnitCombo().getUcUnits();
                // Example: the chassis combo holds A as primary plus B, and B is delivered on a
                // one-transaction visit; the result is false. With three units in the combo, or
                // two transactions on the visit, it stays true.
                if (unitsAttachedToChs.size() == 2 && inTran.getTranTruckVisit().getTransactionCount() < 2) {
                    for (Unit unit : unitsAttachedToChs) {
                        if (!unit.getUnitId().equals(inUnit.getUnitId()) && EqUnitRoleEnum.PRIMARY.equals(unit.getUnitEqRole())) {
                            isMultiAllowed = false;
                        }
                    }
                }
            }
        }
        return isMultiAllowed;
    }

    /**
     * Retrieves the Inventory Unit Finder.
     *
     * @return the finder.
     */
    private UnitFinder getFinder() {
        return (UnitFinder) Roastery.getBean("unitFinder");
    }

    /**
     * Gets active unit using equipment where equipment can be in a primary or secondary role.
     *
     * @param inEquipment the equipment within the unit.
     * @return the active unit equipment using the equipment or null if not found.
     */
    private UnitEquipment getActiveUeUsingEquipment(Equipment inEquipment) {
        // Matches the equipment in a primary or secondary role, within the thread operator and
        // complex.
        return getFinder().findActiveUeUsingEqInAnyRole(ContextHelper.getThreadOperator(), ContextHelper.getThreadComplex(), inEquipment);
    }

    private static final Logger LOGGER = Logger.getLogger(CreateUnitDeparting.class);
    UnitManager _unitMgr;
    /**
     * Role markers are only compared inside constructBundle.
     */
    private String _ctrFlag = "CTR";
    private String _chsFlag = "CHS";
	private Persister _persister;
}
