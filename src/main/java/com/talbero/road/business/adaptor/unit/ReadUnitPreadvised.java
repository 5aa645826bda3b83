/*
 * Fills a gate truck transaction from the unit preadvised for its equipment at the thread's
 * facility. execute finds the unit and its facility visit through the unitFinder bean and drops a
 * non-empty unit for RM. For RI it either advises an attached unit to the facility or copies
 * reefer settings and hazards onto the transaction. populateTransactionFromUnit then sets the unit
 * on the transaction. Only when the unit is compatible with the sub type does it copy order, line,
 * routing, weight, goods, seal and flex data, mostly into fields still null. Last, an appointment,
 * if present, receives the transaction's unit.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.units.EqBaseOrder;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.Goods;
import com.talbero.inventory.business.units.ReeferRqmnts;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.configuration.CachedGateStageTranTypeConfiguration;
import com.talbero.road.portal.xmlconfiguration.CachedDynaFormField;

import java.util.List;

import org.apache.log4j.Logger;

/**
 *
 * <p>This adapter looks up the preadvised unit for the transaction's equipment at the current facility and fills the transaction from it.</p>
 */
public class ReadUnitPreadvised extends BaseGateTaskAdaptor {
    /**
     * Finds the preadvised unit and populates the transaction from it.
     *
      * @param inOutDao TransactionAndVisitHolder.
     * @throws BizViolation BizViolation.
     */
    @Override
    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
        // Nothing to do without a facility in context.
        if (ContextHelper.getThreadFacility() == null) {
            return;
        }

        // A missing transaction ends the task here, so the appointment step at the end is skipped
        // as well.
        TruckTransaction trk = inOutDao.getTran();
        if (trk == null) {
            return;
        }
        // Without equipment the whole lookup is skipped, but the appointment step below still
        // runs.
        Equipment eq = trk.getEquipment();

        if (eq != null) {
            UnitFinder unitMgr = (UnitFinder) Roastery.getBean("unitFinder");
            Unit unit = trk.getTranUnit();
            UnitFacilityVisit ufv;
            // UFV is looked up by equipment and the unit category expected for the transaction
            if (unit == null) {

               // Only a unit not yet on the transaction is searched with the category the sub type
               // expects; ufv and unit both stay null when nothing is preadvised.
               ufv = unitMgr.findPreadvisedUnit(
                        ContextHelper.getThreadFacility(), eq, TransactionTypeUtil.getExpectedUnitCategory(trk.getTranSubType()));

                unit = (ufv == null) ? null : ufv.getUfvUnit();
                if (unit != null) {
                   // An RM transaction only takes an empty unit.
                    if (TranSubTypeEnum.RM.equals(trk.getTranSubType()) && !FreightKindEnum.MTY.equals(unit.getUnitFreightKind())) {
                         // The UFV is kept even though the unit is dropped; with unit null,
                         // populateTransactionFromUnit is not called for this RM transaction.
                         unit = null;
                    }
                }
            } else {
                // Unit already known: look up its UFV by the unit's own category.
                ufv = unitMgr.findPreadvisedUnit(
                        ContextHelper.getThreadFacility(),
                        eq, unit.getUnitCategory());
            }
            // Only RI transactions get the attached-unit fallback or the reefer and hazard copy;
            // other sub types go straight to populating.
            if (TranSubTypeEnum.RI.equals(trk.getTranSubType())) {
                // An attached unit without a live visit at this facility is advised to it.
                if (unit == null) {
                    // Falls back to a unit attached to the equipment anywhere in the complex; ufv
                    // is not looked up again, so it keeps the result of the preadvised lookup
                    // above.
                    unit = unitMgr.findAttachedUnit(
                            ContextHelper.getThreadComplex(),
                            eq);
                    // Advising happens only when the unit has no live visit at this facility, so a
                    // unit already here is not advised again.
                    if (unit != null && unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility()) == null) {
                        LocPosition ctrPos = null;
                        if (trk.getTranCtrPosition() == null) {
                            // With no container position on the transaction, the unit is placed on
                            // the complex's generic truck visit.
                            CarrierVisit genericTruckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
                            ctrPos = LocPosition.createLocPosition(genericTruckVisit, null, null);
                        } else {
                            ctrPos = trk.getTranCtrPosition();
                        }
                        // The declared carrier visit from the unit's routing is passed to
                        // adviseToFacility along with the chosen position.
                        unit.adviseToFacility(ContextHelper.getThreadFacility(), ctrPos, unit.getUnitRouting().getRtgDeclaredCv());
                    }
                } else {
                    // ensureGoods is used here, while hazards below come from getGoods with a null
                    // check. Each reefer value is copied only into a transaction field that is
                    // still null: a transaction already carrying a temperature keeps it, while a
                    // null O2 takes the unit's percentage.
                    ReeferRqmnts reeferRqmnts = unit.ensureGoods().getGdsReeferRqmnts();
                    if (reeferRqmnts != null) {
                        if (trk.getTranCo2Required() == null) {
                            trk.setTranCo2Required(reeferRqmnts.getRfreqCO2Pct());
                        }
                        if (trk.getTranO2Required() == null) {
                            trk.setTranO2Required(reeferRqmnts.getRfreqO2Pct());
                        }
                        if (trk.getTranHumidityRequired() == null) {
                            trk.setTranHumidityRequired(reeferRqmnts.getRfreqHumidityPct());
                        }
                        if (trk.getTranTempRequired() == null) {
                            trk.setTranTempRequired(reeferRqmnts.getRfreqTempRequiredC());
                        }
                        if (trk.getTranVentRequired() == null) {
                            trk.setTranVentRequired(reeferRqmnts.getRfreqVentRequired());
                        }
                        if (trk.getTranVentUnit() == null) {
                            trk.setTranVentUnit(reeferRqmnts.getRfreqVentUnit());
                        }
                    }
                    Goods goods = unit.getGoods();
                    Hazards hazards = (goods != null ? goods.getGdsHazards() : null);
                    if (hazards != null) {
                        // The transaction is given the result of cloneHazards, saved through the
                        // Hibernate API before being set, rather than the unit's own Hazards
                        // object, and is flagged as hazardous.
                        Hazards clonedHazards = hazards.cloneHazards();
                        Roastery.getHibernateApi().save(clonedHazards);
                        trk.setTranHaz(clonedHazards);
                        trk.setTranIsHazard(Boolean.TRUE);
                    }
                }
            }

            if (unit != null) {
                // Population runs for a unit found by any path above; ufv may be null, for example
                // when the unit came from findAttachedUnit.
                populateTransactionFromUnit(trk, unit, ufv, inOutDao);
            }
        }

        //After populating the tran with unit and ufv
        if (inOutDao.getAppt() != null) {
            // Runs even when no equipment or unit was found; the appointment then receives
            // whatever unit the transaction holds, possibly null.
            executeAppointmentTask(inOutDao);
        }


    }

    /**
     * Sets the unit on the transaction, then copies data only when isAdvisedUnitCompatible accepts
     * it for the sub type. A null inUfv skips the active-visit assignment and the departure-order
     * copy.
     */
    private void populateTransactionFromUnit(TruckTransaction inTran, Unit inUnit, UnitFacilityVisit inUfv, TransactionAndVisitHolder inDao) {
        // Tracking starts before this method changes the unit, so the category update and
        // active-UFV assignment below come after it.
        inUnit.startTrackingFieldChanges();
        // Set before the compatibility check, so an incompatible unit is still attached to the
        // transaction even though nothing else is copied.
        inTran.setTranUnit(inUnit);

        //Fill the transaction only when the advised unit is compatible with its sub type.

        if (inTran.isAdvisedUnitCompatible(inTran.getTranSubType(), inUnit)) {

            if (TranSubTypeEnum.RM.equals(inTran.getTranSubType())) {
                // An RM transaction turns the unit into a storage unit.
                inUnit.updateCategory(UnitCategoryEnum.STORAGE);
            }

            // Only a unit with no currently active UFV gets one; an existing active visit is left
            // in place.
            if (inTran.getTranUnit().getUnitActiveUfvNowActive() == null && inUfv != null) {
                //Make the preadvised UFV the unit's active one
                inTran.getTranUnit().setUnitActiveUfv(inUfv);
            }

            if (inTran.getTranCtrFreightKind() == null) {
                inTran.setTranCtrFreightKind(inUnit.getUnitFreightKind());
            }

            // Runs when either the order number or the order object is missing; for example, a
            // number already set with no resolved order is overwritten by the unit's order number.
            if ((inTran.getTranEqoNbr() == null) || (inTran.getTranEqo() == null)) {
                //Take the order from the unit's primary equipment
                if (inUnit.getUnitPrimaryUe() != null) {
                    if (inUnit.getUnitPrimaryUe().getUeDepartureOrderItem() != null && inUnit.getUnitPrimaryUe().getUeDepartureOrderItem().getEqboiOrder() != null) {

                        // The departure order is copied only for a visit not in S50_ECOUT or
                        // S70_DEPARTED. Because this check sits inside the departure branch, a
                        // unit with a departure order whose visit has departed gets no order at
                        // all; the arrival order is not tried.
                        if ((inUfv != null) && !(inUfv.getUfvTransitState().equals(UfvTransitStateEnum.S70_DEPARTED)) && !(inUfv.getUfvTransitState().equals((UfvTransitStateEnum.S50_ECOUT)))) {
                            inTran.setTranEqoNbr( inUnit.getUnitPrimaryUe().getUeDepartureOrderItem().getEqboiOrder().getEqboNbr());
                            EqBaseOrder eqBaseOrder = inUnit.getDepartureOrder();
                            EquipmentOrder eqo = EquipmentOrder.resolveEqoFromEqbo(eqBaseOrder);
                            inTran.setTranEqo(eqo);
                        }

                    } else if (inUnit.getUnitPrimaryUe().getUeArrivalOrderItem() != null && inUnit.getUnitPrimaryUe().getUeArrivalOrderItem().getEqboiOrder() != null) {
                        // Used only when the primary equipment has no departure order; both the
                        // number and the resolved EquipmentOrder come from the arrival order.
                        inTran.setTranEqoNbr( inUnit.getUnitPrimaryUe().getUeArrivalOrderItem().getEqboiOrder().getEqboNbr());
                        EqBaseOrder eqBaseOrder = inUnit.getArrivalOrder();
                        EquipmentOrder eqo = EquipmentOrder.resolveEqoFromEqbo(eqBaseOrder);
                        inTran.setTranEqo(eqo);
                    }
                }

            }

            LineOperator lo = inTran.getTranLine();
            if(lo != null){
                // The order item is filled only when the line operator marks order items as not
                // unique and the transaction has none yet; the Boolean is null-checked before it
                // is unboxed.
                if (lo.getLineopOrderItemNotUnique() != null && inTran.getTranEqoItem() == null && lo.getLineopOrderItemNotUnique() && inUnit.getUnitPrimaryUe() != null) {

                    EqBaseOrderItem deptOrderItem = inUnit.getUnitPrimaryUe().getUeDepartureOrderItem();
                    EqBaseOrderItem arrivalOrderItem = inUnit.getUnitPrimaryUe().getUeArrivalOrderItem();

                    // RE takes the departure order item and RM the arrival item, each only when
                    // its resolved order equals the transaction's order; other sub types get no
                    // item.
                    if (TranSubTypeEnum.RE.equals(inTran.getTranSubType())) {
                        //Check that the order item belongs to the same order.
                        if (deptOrderItem != null && inTran.getTranEqo() != null && inTran.getTranEqo().equals(EquipmentOrderItem.resolveEqoiFromEqboi(deptOrderItem).getEqboiOrder())) {
                            inTran.setTranEqoItem(EquipmentOrderItem.resolveEqoiFromEqboi(deptOrderItem));
                        }
                    } else if (TranSubTypeEnum.RM.equals(inTran.getTranSubType())) {
                        //Check that that the order item belongs to the same order.
                        if ((arrivalOrderItem != null) && (inTran.getTranEqo() != null) && inTran.getTranEqo().equals(EquipmentOrderItem.resolveEqoiFromEqboi(arrivalOrderItem).getEqboiOrder())) {
                            inTran.setTranEqoItem(EquipmentOrderItem.resolveEqoiFromEqboi(arrivalOrderItem));
                        }
                    }
                }

            }else{
                // A transaction without a line takes the unit's line operator; the order-item
                // matching above is not done for it in this call.
                inTran.setTranLine(LineOperator.resolveLineOprFromScopedBizUnit(inUnit.getUnitLineOperator()));
            }

            CachedGateStageTranTypeConfiguration gateStageTypeConfig = null;
            List<CachedDynaFormField> gateFormFields = null;

            if (inTran.getTranSubType() != null && inTran.getTranStageId() != null) {
                gateStageTypeConfig = inDao.getConfig().getSubTypeStage(inTran.getTranSubType(), inTran.getTranStageId());
                if (gateStageTypeConfig != null) {
                    gateFormFields = gateStageTypeConfig.getUIFields();
                }
            }


            // The routing fields below are copied only into null transaction fields, so values
            // already on the transaction are kept.
            if (inTran.getTranCarrierVisit() == null) {
                inTran.setTranCarrierVisit(inUnit.getUnitRouting().getRtgDeclaredCv());
            }

            if (inTran.getTranLoadPoint() == null) {
                inTran.setTranLoadPoint(inUnit.getUnitRouting().getRtgPOL());
            }

            if (inTran.getTranDischargePoint1() == null) {
                inTran.setTranDischargePoint1(inUnit.getUnitRouting().getRtgPOD1());
            }

            if (inTran.getTranDischargePoint2() == null) {
                inTran.setTranDischargePoint2(inUnit.getUnitRouting().getRtgPOD2());
            }

            // Gross weight is taken from the unit's goods-and-container weight in kilograms.
            if (inTran.getTranCtrGrossWeight() == null) {
                inTran.setTranCtrGrossWeight(inUnit.getUnitGoodsAndCtrWtKg());
            }

            if (inTran.getTranCtrVGMWeight() == null) {
                //Verified gross weight is copied for autogate clients only.
                if (GateClientTypeEnum.AUTOGATE.equals(inDao.getGateClientType())) {
                    inTran.setTranCtrVGMWeight(inUnit.getUnitGoodsAndCtrWtKgVerfiedGross());
                }
            }

            // Unlike the VGM weight, the VGM entity is copied for every gate client type.
            if (inTran.getTranCtrVGMEntity() == null) {
                inTran.setTranCtrVGMEntity(inUnit.getUnitVgmEntity());
            }

            if (inTran.getTranCommodity() == null) {
                inTran.setTranCommodity(inUnit.getUnitGoods() != null ? inUnit.getUnitGoods().getGdsCommodity() : null);
            }


            if (inTran.getTranOrigin() == null) {
                inTran.setTranOrigin(inUnit.getUnitGoods() != null ? inUnit.getUnitGoods().getGdsOrigin() : null);
            }

            if (inTran.getTranDestination() == null) {
                inTran.setTranDestination(inUnit.getUnitGoods() != null ? inUnit.getUnitGoods().getGdsDestination() : null);
            }

            // Consignee and shipper are written whenever the unit's goods name them, replacing any
            // value already on the transaction, and are stored as business unit ids.
            if (inUnit.getUnitGoods() != null && inUnit.getUnitGoods().getGdsConsigneeBzu() != null) {
                inTran.setTranConsignee(inUnit.getUnitGoods().getGdsConsigneeBzu().getBzuId());
            }

            if (inUnit.getUnitGoods() != null && inUnit.getUnitGoods().getGdsShipperBzu() != null) {
                inTran.setTranShipper(inUnit.getUnitGoods().getGdsShipperBzu().getBzuId());
            }

            // The group id is copied only when the unit has both a routing and a group on it.
            if (inTran.getTranGroupId() == null && inUnit.getUnitRouting() != null) {
                if (inUnit.getUnitRouting().getRtgGroup() != null) {
                    inTran.setTranGroupId(inUnit.getUnitRouting().getRtgGroup().getGrpId());
                }
            }

            // Each seal is copied only when the transaction slot is empty and the unit has a
            // number for it.
            if (inTran.getTranSealNbr1() == null && inUnit.getUnitSealNbr1() != null) {
                inTran.setTranSealNbr1(inUnit.getUnitSealNbr1());
            }

            if (inTran.getTranSealNbr2() == null && inUnit.getUnitSealNbr2() != null) {
                inTran.setTranSealNbr2(inUnit.getUnitSealNbr2());
            }

            if (inTran.getTranSealNbr3() == null && inUnit.getUnitSealNbr3() != null) {
                inTran.setTranSealNbr3(inUnit.getUnitSealNbr3());
            }

            if (inTran.getTranSealNbr4() == null && inUnit.getUnitSealNbr4() != null) {
                inTran.setTranSealNbr4(inUnit.getUnitSealNbr4());
            }

            // Flex fields are handed over last, with the unit, the possibly null visit and the
            // transaction; RoadBizUtil decides what is copied.
            RoadBizUtil.copyFlexFieldsToTransactionIfNeeded(inUnit, inUfv, inTran);
        }
    }

    /**
     * @param inOutDao TransactionAndVisitHolder.
     */
    private void executeAppointmentTask(TransactionAndVisitHolder inOutDao) {
        // The appointment's unit is replaced by the transaction's current unit, whether or not
        // this task found one.
        GateAppointment gappt = inOutDao.getAppt();
        Unit unit = inOutDao.getTran().getTranUnit();
        gappt.setGapptUnit(unit);
    }


    /** Our logger instance. */
    private static final Logger LOGGER = Logger.getLogger(ReadUnitPreadvised.class);

    // --------------------------------------------------------------------------
    /**	Spring bean id. */
    public static final String BEAN_ID = "readUnitPreadvised";
}
