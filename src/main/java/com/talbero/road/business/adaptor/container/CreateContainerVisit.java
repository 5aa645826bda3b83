/*
 * Gate task that, for an in-gate truck transaction with a container or break-bulk cargo, chooses
 * an outbound carrier visit and then finds, creates or re-advises the unit and its facility visit,
 * copying transaction data onto them. execute returns at once if a SEVERE message was already
 * collected. Otherwise it upgrades container and chassis details from gate data, picks the
 * outbound visit by transaction subtype, and calls retireAdviseUfv before createUfv. createUfv
 * writes the resolved unit back into the transaction and fills unit fields such as category, goods
 * parties, OOG, special stows, grade and statuses. flushUnit flushes the Hibernate session between
 * steps so later finder queries see pending changes.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.SpecialStow;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.AbstractBooking;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.GateTaskHelper;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.vessel.business.schedule.LateArrival;

import org.apache.log4j.Logger;

public class CreateContainerVisit extends BaseGateTaskAdaptor {
    public static final String BEAN_ID = "createContainerVisit";

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
        // An earlier SEVERE error in the shared message collector stops this task, so no unit or
        // visit is built from a transaction already known to be bad.
        if (RoadBizUtil.getMessageCollector().getMessageCount(MessageLevel.SEVERE) > 0) {
            return;
        }

        TruckTransaction tran = inOutDao.getTran();
        // Break-bulk transactions go on without a container; any other transaction needs a
        // resolved container to continue.
        if (tran.getTranContainer() == null && !tran.isBreakBulk()) {
            return;
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Executing CreateContainerVisit with transaction: " + tran.toString() + " unit: " + tran.getTranUnit() + " orderitem: " + tran.getTranEqoItem() + " transaction subtype: " + tran.getTranSubType());
        }

        // Equipment upgrades apply only to container transactions and are tagged with the IN_GATE
        // data source. The operator is upgraded only when one was entered. The chassis type is
        // upgraded only when both the chassis and its type id are present.
        if (!tran.isBreakBulk()) {
            //Upgrade Equipment Type
            tran.getTranContainer().upgradeEqType(tran.getTranCtrTypeId(), DataSourceEnum.IN_GATE);
            if (tran.getTranCtrOperator() != null) {
                EquipmentState.upgradeEqOperator(tran.getTranContainer(), tran.getTranCtrOperator(), DataSourceEnum.IN_GATE);
            }
            if ((tran.getTranChassis() != null) && (tran.getTranChsTypeId() != null)) {
                tran.getTranChassis().upgradeEqType(tran.getTranChsTypeId(), DataSourceEnum.IN_GATE);
            }
        }
        final TruckVisitDetails tv = inOutDao.getTv();
        Unit unit = tran.getTranUnit();
        CarrierVisit obCv;
        // Choosing the outbound visit: RI with an existing unit keeps the unit routing's declared
        // visit; RE, RM with an explicit carrier visit, or break bulk use the transaction's visit;
        // through transactions use the truck visit's carrier visit; everything else falls back to
        // the complex's generic visit. For example, RM with no carrier visit that is not through
        // gets the generic visit. RI without a unit matches neither of the first two branches.
        if (TranSubTypeEnum.RI.equals(tran.getTranSubType()) && unit != null) {
            obCv = unit.getUnitRouting().getRtgDeclaredCv();
        } else if (TranSubTypeEnum.RE.equals(tran.getTranSubType()) ||
                (TranSubTypeEnum.RM.equals(tran.getTranSubType()) && tran.getTranCarrierVisit() != null) || tran.isBreakBulk()) {
            obCv = tran.getTranCarrierVisit();
        } else if (tran.isThrough()) {
            obCv = tv.getCvdCv();
        } else {
            final Facility facility = ContextHelper.getThreadFacility();
            final Complex complex = facility.getFcyComplex();
            obCv = CarrierVisit.getGenericCarrierVisit(complex);
        }

        // A null outbound visit records GATE__CARRIER_NOT_PROVIDED and creates nothing. This
        // happens, for example, for RE with no carrier visit on the transaction. retireAdviseUfv
        // runs first, so any retired import preadvise is already flushed before createUfv queries
        // for preadvised and active units.
        if (obCv != null) {
            retireAdviseUfv(tran);
            createUfv(inOutDao, tv, tran, obCv);
        } else {
            RoadBizUtil.getMessageCollector()
                    .appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CARRIER_NOT_PROVIDED, null, new String[0]);
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Done executing createContainerVisit for transaction: " + tran);
        }
    }

    /**
     * Resolves the unit along one of three paths: a new break-bulk unit, a found-or-created
     * container road unit, or an existing transaction unit that is re-advised. It then applies
     * common updates. If the container path catches a BizViolation, the method returns before any
     * of the later updates run.
     */
    public void createUfv(TransactionAndVisitHolder inOutDao, TruckVisitDetails inTvdtls, TruckTransaction inTran, CarrierVisit inOutboundCv)
            throws BizViolation {
        Unit unit = inTran.getTranUnit();
        Chassis chs = inTran.getTranChassis();
        UnitFacilityVisit ufv;
        Facility facility = ContextHelper.getThreadFacility();
        Complex complex = facility.getFcyComplex();
        if (unit == null) {
            UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
            UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
            if (inTran.isBreakBulk()) {
                // The break-bulk unit is keyed by the transaction's unit id and the truck visit's
                // carrier visit. It is flushed, then advised to the facility, positioned on that
                // carrier visit with the outbound visit, and saved.
                unit = unitMgr.findOrCreateIncomingBreakbulkUnit(complex, inTran.getTranUnitId(), inTvdtls.getCvdCv());
                flushUnit(unit);
                ufv = unit.adviseToFacility(facility, LocPosition.createLocPosition(inTvdtls.getCvdCv(), null, null),
                                            inOutboundCv);
                HibernateApi.getInstance().saveOrUpdate(ufv);
            } else {
                Container ctr = inTran.getTranContainer();
                try {
                    // The category is THROUGH for through transactions and STORAGE for RM, which
                    // is also written back to the transaction. In every other case it is null, and
                    // null is passed to the preadvise lookup.
                    UnitCategoryEnum category = inTran.isThrough() ? UnitCategoryEnum.THROUGH : null;

                    if(category == null) {
                        TranSubTypeEnum tranSubType = inTran.getTranSubType();
                        if (TranSubTypeEnum.RM.equals(tranSubType)) {
                            category = UnitCategoryEnum.STORAGE;
                            inTran.setTranUnitCategory(category);
                        }
                    }
                    UnitFacilityVisit advisedUfv =  unitFinder.findPreadvisedUnitByCategory(ContextHelper.getThreadFacility(), ctr,category);
                    // When a preadvised visit exists for this container and category, the overload
                    // without a category is used. Otherwise the transaction's unit category is
                    // given for the new unit.
                    if(advisedUfv!= null){
                        ufv = unitMgr.findOrCreateIncomingRoadUnit(facility, inTvdtls.getCvdCv(), ctr );
                    }
                    else {
                        ufv = unitMgr.findOrCreateIncomingRoadUnit(facility, inTvdtls.getCvdCv(), ctr ,inTran.getTranUnitCategory());
                    }
                    unit = ufv.getUfvUnit();

                    // This applies to a storage receive whose visit is still ADVISED. Another
                    // active unit for the same container in the complex, if its active visit is at
                    // most S20_INBOUND, is reverted to advised and its visit is marked not visible
                    // via updateUfvVisibleInSparcs(FALSE).
                    boolean isMakeActive = UnitVisitStateEnum.ADVISED.equals(ufv.getUfvVisitState());
                    if (isMakeActive && UnitCategoryEnum.STORAGE.equals(category)) {
                        Unit unitActive = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
                        if (unitActive != null) {
                            UnitFacilityVisit ufvActive = unitActive.getUnitActiveUfvNowActive();
                            if (ufvActive != null) {
                                if (ufvActive.isTransitStateAtMost(UfvTransitStateEnum.S20_INBOUND)) {
                                    ufvActive.revertInboundToAdvised();
                                    ufvActive.updateUfvVisibleInSparcs(Boolean.FALSE);
                                    unitActive.revertActiveToAdvised();
                                }
                            }
                        }
                    }

                    // Freight kind is overwritten only when it is entered and differs from the
                    // unit's. VGM weight is applied only when it is positive, so 0.0 leaves the
                    // unit's value alone.
                    if (inTran.getTranCtrFreightKind() != null && inTran.getTranCtrFreightKind() != unit.getUnitFreightKind()) {
                        unit.updateFreightKind(inTran.getTranCtrFreightKind());
                    }
                    if (inTran.getTranCtrVGMWeight() != null && inTran.getTranCtrVGMWeight() > 0.0) {
                        unit.updateVerifiedGrossMassWtKg(inTran.getTranCtrVGMWeight());
                    }
                    if (inTran.getTranCtrVGMEntity() != null) {
                        unit.updateVerifiedEntity(inTran.getTranCtrVGMEntity());
                    }

                    flushUnit(unit);

                    // The unit is re-read from the saved visit, so later steps work on the unit
                    // the visit refers to.
                    ufv.updateObCv(inOutboundCv);
                    HibernateApi.getInstance().saveOrUpdate(ufv);
                    unit = ufv.getUfvUnit();
                } catch (BizViolation bizViolation) {
                    // A violation here is recorded rather than thrown. The early return also skips
                    // writing the unit into the transaction.
                    RoadBizUtil.appendExceptionChain(bizViolation);
                    return;
                }
                if (chs != null) {
                    GateTaskHelper.attachEquipmentToUnit(unit, chs, EqUnitRoleEnum.CARRIAGE);
                }
            }
        } else {
            // The transaction already carries a unit, so it is flushed and advised to this
            // facility again instead of being created.
            flushUnit(unit);

            CarrierVisit obCv = null;
            Routing routing =unit.getUnitRouting();
            // When booking routing updates are stopped for this unit and the transaction's carrier
            // visit differs from the routing's declared visit, the routing wins: the transaction's
            // visit is overwritten and used as the outbound visit. Otherwise the passed-in
            // outbound visit is used.
            Boolean isStopBkgRoutingUpdate = unit.stopBookingRtgDetailsUpdate(unit.getUnitGkey());
            if(isStopBkgRoutingUpdate && routing != null && inTran.getTranCarrierVisit() != null && !inTran.getTranCarrierVisit().equals(routing.getRtgDeclaredCv())){
                inTran.setTranCarrierVisit(routing.getRtgDeclaredCv());
                obCv = routing.getRtgDeclaredCv();
            }
            else {
                obCv = inOutboundCv;
            }

            ufv = unit.adviseToFacility(facility, LocPosition.createLocPosition(inTvdtls.getCvdCv(), null, null), obCv);
            // A chassis on the transaction is attached only if it is not already attached. A
            // transaction with no chassis detaches whatever carriage the unit had.
            if (chs != null) {
                if (!GateTaskHelper.isEquipmentAlreadyAttached(unit, chs)) {
                    GateTaskHelper.attachEquipmentToUnit(unit, chs, EqUnitRoleEnum.CARRIAGE);
                }
            } else {
                unit.detachCarriage("Detached by CreateContainerVisit.");
            }
        }

        if (unit != null) {
            // The line operator prefers the transaction's line and falls back to the container
            // operator. Writing the unit back lets later reads of the transaction see the resolved
            // unit.
            unit.updateLineOperator(inTran.getTranLine() == null ? inTran.getTranCtrOperator() : inTran.getTranLine());
            inTran.setTranUnit(unit);
        }
        // The chassis is looked up by number. Its attached unit gets the chassis operator as line
        // operator only when an operator, the unit and the chassis are all present.
        Chassis attachedChassis = Chassis.findChassis(inTran.getTranChsNbr());

        if (inTran.getTranChsOperator() != null && unit != null && attachedChassis != null) {
            Unit attachedUnit = unit.getAttachedUnit(attachedChassis);
            if (attachedUnit != null) {
                attachedUnit.updateLineOperator(inTran.getTranChsOperator());
            }
        }

        // Existing accessories on the chassis are detached first. The transaction's chassis
        // accessory then goes onto the carriage unit, if there is one and the accessory is not
        // already attached. The container accessory is handled the same way on the unit itself.
        unit.detachAccessoriesOnChassis("Detached by CreateContainerVisit.");
        if(unit.getUnitCarriageUnit() != null && !GateTaskHelper.isEquipmentAlreadyAttached(unit.getUnitCarriageUnit(), inTran.getTranChsAccessory())){
            GateTaskHelper.attachEquipmentToUnit(unit.getUnitCarriageUnit(), inTran.getTranChsAccessory(), EqUnitRoleEnum.ACCESSORY_ON_CHS);
        }

        if (!GateTaskHelper.isEquipmentAlreadyAttached(unit, inTran.getTranCtrAccessory())) {
            GateTaskHelper.attachEquipmentToUnit(unit, inTran.getTranCtrAccessory(), EqUnitRoleEnum.ACCESSORY);
        }

        //after transaction initialization to overwrite values from preadvise goods
        if (unit.getUnitGoods() != null && inTran.getTranConsignee() != null) {
            // When the consignee resolves to a business unit, the transaction's consignee is
            // replaced by that unit's id so transaction and goods agree.
            unit.getUnitGoods().updateConsignee(inTran.getTranConsignee());
            if (unit.getUnitGoods().getGdsConsigneeBzu() != null) {
                inTran.setTranConsignee(unit.getUnitGoods().getGdsConsigneeBzu().getBzuId());
            }
        }

        //after transaction initialization to overwrite values from preadvise goods
        if (unit.getUnitGoods() != null && inTran.getTranShipper() != null) {
            // Same resolution as for the consignee, applied to the shipper.
            unit.getUnitGoods().updateShipper(inTran.getTranShipper());
            if (unit.getUnitGoods().getGdsShipperBzu() != null) {
                inTran.setTranShipper(unit.getUnitGoods().getGdsShipperBzu().getBzuId());
            }
        }

        // Among non-RE container transactions, only RM gets extra work here: STORAGE category, MTY
        // freight kind, order assignment with an EQ_RECEIVE_ERO event, freight kind copied back to
        // the transaction when blank, origin, and seals. Other subtypes skip the block.
        if (!inTran.getTranSubType().equals(TranSubTypeEnum.RE) && !inTran.isBreakBulk()) {
            if (inTran.getTranSubType().equals(TranSubTypeEnum.RM)) {
                unit.updateCategory(UnitCategoryEnum.STORAGE);
                unit.updateFreightKind(FreightKindEnum.MTY);
                if (inTran.getTranEqoItem() != null) {
                    unit.assignToOrder(inTran.getTranEqoItem(), inTran.getTranContainer());
                    inTran.getTranEqoItem().getEqboiOrder().recordOrderEvent(EventEnum.EQ_RECEIVE_ERO, null, unit.getUnitId());
                }
                if (inTran.getTranCtrFreightKind() == null) {
                    inTran.setTranCtrFreightKind(unit.getUnitFreightKind());
                }
                if (inTran.getTranOrigin() != null && unit.getUnitGoods() != null) {
                    unit.getUnitGoods().setOrigin(inTran.getTranOrigin());
                }
                //Update the seals for 'RM'
                unit.updateSeals(inTran.getTranSealNbr1(), inTran.getTranSealNbr2(), inTran.getTranSealNbr3(), inTran.getTranSealNbr4(), inTran.getTranCtrIsSealed());
            }
        } else {
            // RE or break bulk
            if (inTran.getTranCtrOperator() != null) {
                // Repeats the line-operator update only when a container operator was entered,
                // before the export goods are applied.
                unit.updateLineOperator(inTran.getTranLine() == null ? inTran.getTranCtrOperator() : inTran.getTranLine());
            }
            // RE and break-bulk units get export goods, order assignment with an EQ_RECEIVE_BKG
            // event, and late-arrival assignment. Release redirection applies to containers only.
            applyContainerExportGoods(inOutDao, unit);
            if (inTran.getTranEqoItem() != null) {
                unit.assignToOrder(inTran.getTranEqoItem(), inTran.getTranContainer());
                inTran.getTranEqoItem().getEqboiOrder().recordOrderEvent(EventEnum.EQ_RECEIVE_BKG, null, unit.getUnitId());
            }
            if (!inTran.isBreakBulk()) {
                redirectReleasesIfReturningExport(inTran.getTranEqo(), unit);
            }
            final UnitCategoryEnum category = inTran.getTranUnitCategory();
            // From the transaction's category, only DOMESTIC is applied here. RE categories in
            // general are handled just below.
            if (category != null && category.equals(UnitCategoryEnum.DOMESTIC)) {
                unit.updateCategory(category);
            }
            LateArrival.assignLateArrivalUfv(inTran.getTranCarrierVisit(), inTran.getTranCtrNbr(), ufv);
        }
        // For RE with no transaction category, a DOMESTIC unit category is copied to the
        // transaction. Otherwise the transaction's category overwrites the unit's; for example,
        // EXPORT on the transaction sets the unit to EXPORT.
        if (inTran.getTranSubType().equals(TranSubTypeEnum.RE)) {
            if (inTran.getTranUnitCategory() == null) {
                if (unit.getUnitCategory() != null && unit.getUnitCategory().equals(UnitCategoryEnum.DOMESTIC)) {
                    inTran.setTranUnitCategory(UnitCategoryEnum.DOMESTIC);
                }
            } else {
                unit.updateCategory(inTran.getTranUnitCategory());
            }
        }

        if (inTran.getTranCommodity() != null) {
            unit.updateCommodity(inTran.getTranCommodity());
        }

        // All five OOG values are passed, nulls included, as soon as any one of them is entered.
        if ((inTran.getTranOogBack() != null) || (inTran.getTranOogFront() != null) || (inTran.getTranOogLeft() != null) || (inTran.getTranOogRight() != null) || (inTran.getTranOogTop() != null)) {
            unit.updateOog(inTran.getTranOogBack(), inTran.getTranOogFront(), inTran.getTranOogLeft(), inTran.getTranOogRight(), inTran.getTranOogTop());
        }
        // Each of the three special stow ids is resolved. On a match, the unit is updated and the
        // transaction id is replaced by the stow's own id. Unknown ids leave both unchanged.
        String tranShandId = inTran.getTranShandId();
        if (tranShandId != null) {
            SpecialStow specialStow = SpecialStow.findSpecialStow(tranShandId);
            if (specialStow != null) {
                unit.updateSpecialStow(specialStow);
                inTran.setTranShandId(specialStow.getStwId());
            }
        }
        String tranShandId2 = inTran.getTranShandId2();
        if (tranShandId2 != null) {
            SpecialStow specialStow = SpecialStow.findSpecialStow(tranShandId2);
            if (specialStow != null) {
                unit.updateSpecialStow2(specialStow);
                inTran.setTranShandId2(specialStow.getStwId());
            }
        }
        String tranShandId3 = inTran.getTranShandId3();
        if (tranShandId3 != null) {
            SpecialStow specialStow = SpecialStow.findSpecialStow(tranShandId3);
            if (specialStow != null) {
                unit.updateSpecialStow3(specialStow);
                inTran.setTranShandId3(specialStow.getStwId());
            }
        }

        if (inTran.getTranEqGrade() != null) {
            unit.updateGradeID(inTran.getTranEqGrade());
        }

        if (inTran.getTranEqo() != null) {
            EquipmentOrder eqo = inTran.getTranEqo();
            if (eqo instanceof AbstractBooking) {
                // Dray status comes from the booking's dray-off value and only applies when the
                // order is an AbstractBooking.
                unit.setFieldValue(UnitField.UNIT_DRAY_STATUS, ((AbstractBooking) eqo).getEqoDrayOff());
            }
        }

        // MNR status and condition are set through generic field updates only when the transaction
        // supplies them.
        if (inTran.getTranCtrMnrStatus() != null) {
            unit.setFieldValue(UnitField.UNIT_MNR_STATUS, inTran.getTranCtrMnrStatus());
        }

        if (inTran.getTranCtrCondition() != null) {
            unit.setFieldValue(UnitField.UNIT_CONDITION_I_D, inTran.getTranCtrCondition());
        }
    }

    /**
     * Delegates goods handling to the bean registered as applyContainerExportGoods, then applies
     * the transaction's seals. If the bean throws, the violation is recorded and the seals are not
     * updated.
     */
    protected void applyContainerExportGoods(TransactionAndVisitHolder inDao, Unit inUnit) {
        TruckTransaction tran = inDao.getTran();
        try {
            IGateTaskUnitAdaptor applyContainerExportGoods = (IGateTaskUnitAdaptor) Roastery.getBean("applyContainerExportGoods");
            applyContainerExportGoods.execute(inDao.getTran());
            inUnit.updateSeals(tran.getTranSealNbr1(), tran.getTranSealNbr2(), tran.getTranSealNbr3(), tran.getTranSealNbr4(), tran.getTranCtrIsSealed());
        } catch (BizViolation bizViolation) {
            RoadBizUtil.appendExceptionChain(bizViolation);
        }
    }

    /**
     * Finds the newest earlier unit for the same primary equipment. If that unit was EXPORT with
     * dray status RETURN and its departure order has the same gkey as the transaction's order, the
     * services manager redirects its flags to the new unit.
     */
    private void redirectReleasesIfReturningExport(EquipmentOrder inEqo, Unit inUnit) {
        final UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        Unit unit = unitFinder.findNewestPreviousUnit(inUnit.getPrimaryEq(), inUnit);
        if (unit != null &&
                UnitCategoryEnum.EXPORT.equals(unit.getUnitCategory()) &&
                DrayStatusEnum.RETURN.equals(unit.getUnitDrayStatus())) {
            UnitEquipment ue = unit.getUnitPrimaryUe();
            if (ue.getUeDepartureOrderItem() != null) {
                Long ctrEqoGkey = ue.getUeDepartureOrderItem().getEqboiOrder().getEqboGkey();
                if (inEqo != null && inEqo.getEqboGkey().equals(ctrEqoGkey)) {
                    ServicesManager servicesMgr = (ServicesManager) Roastery.getBean("servicesManager");
                    servicesMgr.redirectFlags(unit, inUnit, true);
                }
            }
        }
    }

    /**
     * Touching the unit and flushing writes pending changes, so finder queries made afterwards see
     * them.
     */
    private void flushUnit(Unit inUnit) {
        inUnit.touch();
        Roastery.getHibernateApi().flush();
    }

    /**
     * Retires an IMPORT unit preadvised for this container with dray status OFFSITE when the
     * transaction's current category is EXPORT or STORAGE, for example an import returned offsite
     * and now received as an export. A violation is recorded, not thrown.
     */
    private void retireAdviseUfv(TruckTransaction inTran) {
        final UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        UnitFacilityVisit advisedUfv;
        try {
            Container ctr = inTran.getTranContainer();
            advisedUfv = unitFinder.findPreadvisedUnit(ContextHelper.getThreadFacility(), ctr);
            if (advisedUfv != null) {
                Unit advisedUnit = advisedUfv.getUfvUnit();
                if (advisedUnit != null &&
                        UnitCategoryEnum.IMPORT.equals(advisedUnit.getUnitCategory()) &&
                        DrayStatusEnum.OFFSITE.equals(advisedUnit.getUnitDrayStatus()) &&
                        (UnitCategoryEnum.EXPORT.equals(inTran.getTranUnitCategory()) ||
                                UnitCategoryEnum.STORAGE.equals(inTran.getTranUnitCategory()))) {
                    advisedUnit.makeRetired();
                    flushUnit(advisedUnit);
                }
            }
        } catch (BizViolation bizViolation) {
            RoadBizUtil.appendExceptionChain(bizViolation);
        }
    }

    private static final Logger LOGGER = Logger.getLogger(CreateContainerVisit.class);
}
