/*
 * Copies export-side data from a truck transaction onto its unit: goods parties and places,
 * routing, category, freight kind, gross and verified weights, and out-of-gauge dimensions. The
 * holder entry point only unwraps the transaction and delegates to the IUnitBean entry point. That
 * entry point does all the work in one try block, so a BizViolation from any step is appended to
 * the exception chain and the steps after it are skipped. buildRoute sets routing fields outright
 * for a new unit, and for an existing unit records a reroute event with the changes. It may also
 * write a default carrier visit back onto the transaction.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.GrossWeightSourceEnum;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Adapt Fields from the Truck Transaction (TT) to the unit's goods, routing and weight fields
 *
 */
public class ApplyContainerExportGoods extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
    public static final String BEAN_ID = "applyContainerExportGoods";

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
        TruckTransaction tran = inOutDao.getTran();
        // A holder without a transaction is a no-op; the TruckTransaction is passed on as the
        // IUnitBean of the overload below.
        if (tran != null) {
            execute(tran);
        }
    }

    @Override
    public void execute(IUnitBean inTran) throws BizViolation {
        Unit unit = inTran.getTranUnit();
        // Without a unit nothing is applied, and the transaction itself is not touched either.
        if (unit != null) {
            try {
                unit.modifyGoodsDetails(inTran.getTranShipper(), inTran.getTranConsignee(), inTran.getTranOrigin(), inTran.getTranDestination());
                // buildRoute returns the unit's existing Routing edited in place, a fresh Routing,
                // or for RI the current routing unchanged, which can be null.
                unit.setUnitRouting(buildRoute(inTran));
                unit.updateCategory(inTran.getTranUnitCategory());
                // The FCL default is written back to the transaction, so later tasks see it too.
                // It comes before the RB check, so the transaction is defaulted even when the
                // unit's freight kind is left alone.
                if (inTran.getTranCtrFreightKind() == null) {
                    inTran.setTranCtrFreightKind(FreightKindEnum.FCL);
                }
                if (!TranSubTypeEnum.RB.equals(inTran.getTranSubType())) {
                    unit.updateFreightKind(inTran.getTranCtrFreightKind());
                }
                // Bundled units keep their weights. Otherwise the gross weight is skipped only
                // when the unit already has a verified gross weight whose source is VGM. For
                // example, a unit with verified gross set and source VGM keeps its weight, while
                // one with a null or different source takes the transaction's value.
                if (inTran.getTranCtrGrossWeight() != null && !unit.isUnitBundled()) {
                    if (unit.getUnitGoodsAndCtrWtKgVerfiedGross() == null || unit.getUnitGrossWeightSource() == null ||
                            !GrossWeightSourceEnum.VGM.equals(unit.getUnitGrossWeightSource())) {
                        unit.updateGoodsAndCtrWtKg(inTran.getTranCtrGrossWeight());
                    }

                }
                // Unlike ApplyContainerGrossWeight, the VGM weight and VGM entity are also
                // withheld from bundled units.
                if (inTran.getTranCtrVGMWeight() != null && !unit.isUnitBundled()) {
                    unit.updateVerifiedGrossMassWtKg(inTran.getTranCtrVGMWeight());
                }
                if (inTran.getTranCtrVGMEntity() != null && !unit.isUnitBundled()) {
                    unit.updateVerifiedEntity(inTran.getTranCtrVGMEntity());
                }
                // Runs last, so a violation earlier in the block leaves the OOG dimensions
                // unchanged.
                unit.updateOog(inTran.getTranOogBack(), inTran.getTranOogFront(), inTran.getTranOogLeft(), inTran.getTranOogRight(), inTran.getTranOogTop());
            } catch (BizViolation bizViolation) {
                RoadBizUtil.appendExceptionChain(bizViolation);
            }
        }
    }

    /**
     * Build the routing from the TT
     *
     * @param inTran Truck Transaction
     * @return Routing
     */
    private Routing buildRoute(IUnitBean inTran) {
        // RI returns before the carrier visit default below, so an RI transaction keeps a null
        // carrier visit and the unit's routing is not edited.
        if (TranSubTypeEnum.RI.equals(inTran.getTranSubType())) {
            return inTran.getTranUnit().getUnitRouting();
        }
        // The generic carrier visit of the thread's complex is stored on the transaction itself,
        // and the non-RB branch for existing units relies on it being non-null when it calls
        // equals.
        if (inTran.getTranCarrierVisit() == null) {
            inTran.setTranCarrierVisit(CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex()));
        }

        Unit unit = inTran.getTranUnit();
        boolean newlyCreatedUnit = unit.isNewlyCreatedUnit();
        // When true for an existing unit, no routing field or declared visit changes and no
        // reroute event is recorded; only the carrier service below can still be set.
        Boolean isStopRoutingUpdate = unit.stopRoutingUpdate(unit.getUnitGkey());
        Routing route = unit.getUnitRouting();
        // A unit without routing gets a new Routing, which reaches the unit only through the
        // setUnitRouting call in execute.
        if (route == null) {
            route = new Routing();
        }
        // a new unit takes the routing as given; an existing one is rerouted and the changes are recorded
        if (newlyCreatedUnit) {
            // New units take each value even when it is null, so a missing load point leaves POL
            // null.
            route.setRtgPOL(inTran.getTranLoadPoint());
            route.setRtgPOD1(inTran.getTranDischargePoint1());
            route.setRtgPOD2(inTran.getTranDischargePoint2());
            route.setRtgOPT1(inTran.getTranOptionalPod1());
            // For RB the declared outbound visit becomes the generic visit only when the bill of
            // lading is an import. Otherwise it stays as the routing had it, which is null on a
            // new Routing.
            if (TranSubTypeEnum.RB.equals(inTran.getTranSubType())) {
                BillOfLading tranBl = inTran.getTranBl();
                if (tranBl != null && UnitCategoryEnum.IMPORT.equals(tranBl.getBlCategory())) {
                    CarrierVisit obCv = CarrierVisit
                            .getGenericCarrierVisit(ContextHelper.getThreadComplex());
                    route.setRtgDeclaredCv(obCv);
                }
            } else {
                route.setRtgDeclaredCv(inTran.getTranCarrierVisit());
            }
        } else if (!isStopRoutingUpdate) {
            FieldChanges fcs = new FieldChanges();
            // Each field changes only when the transaction value is non-null and differs, and the
            // old and new values are recorded. For example, POL A on the routing and B on the
            // transaction gives one change from A to B, while a null load point keeps A.
            if (inTran.getTranLoadPoint() != null && !inTran.getTranLoadPoint().equals(route.getRtgPOL())) {
                fcs.setFieldChange(UnitField.UNIT_RTG_POL, route.getRtgPOL(), inTran.getTranLoadPoint());
                route.setRtgPOL(inTran.getTranLoadPoint());

            }
            if (inTran.getTranDischargePoint1() != null && !inTran.getTranDischargePoint1().equals(route.getRtgPOD1())) {
                fcs.setFieldChange(UnitField.UNIT_RTG_POD1, route.getRtgPOD1(), inTran.getTranDischargePoint1());
                route.setRtgPOD1(inTran.getTranDischargePoint1());
            }
            if (inTran.getTranDischargePoint2() != null && !inTran.getTranDischargePoint2().equals(route.getRtgPOD2())) {
                fcs.setFieldChange(UnitField.UNIT_RTG_POD2, route.getRtgPOD2(), inTran.getTranDischargePoint2());
                route.setRtgPOD2(inTran.getTranDischargePoint2());
            }
            if (inTran.getTranOptionalPod1() != null && !inTran.getTranOptionalPod1().equals(route.getRtgOPT1())) {
                fcs.setFieldChange(UnitField.UNIT_RTG_OPT1, route.getRtgOPT1(), inTran.getTranOptionalPod1());
                route.setRtgOPT1(inTran.getTranOptionalPod1());
            }
            if (TranSubTypeEnum.RB.equals(inTran.getTranSubType())) {
                BillOfLading tranBl = inTran.getTranBl();
                if (tranBl != null && UnitCategoryEnum.IMPORT.equals(tranBl.getBlCategory())) {
                    CarrierVisit obCv = CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex());
                    if (!obCv.equals(route.getRtgDeclaredCv())) {
                        fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, route.getRtgDeclaredCv(), obCv);
                        route.setRtgDeclaredCv(obCv);
                    }
                }

            } else {
                // The transaction's carrier visit is non-null here because of the default applied
                // at the top.
                if (!inTran.getTranCarrierVisit().equals(route.getRtgDeclaredCv())) {
                    fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, route.getRtgDeclaredCv(), inTran.getTranCarrierVisit());
                    route.setRtgDeclaredCv(inTran.getTranCarrierVisit());
                }
            }

            // The reroute event is recorded only when at least one field changed, so a transaction
            // that matches the routing adds no event.
            if (fcs.getFieldChangeCount() > 0) {
                unit.recordUnitEvent(EventEnum.UNIT_REROUTE, fcs, null);
            }
        }
        // The carrier service comes from the descriptor of getCarrierVisit, a separate getter from
        // the getTranCarrierVisit used above. It is set for new and existing units alike.
        if (inTran.getCarrierVisit() != null && inTran.getCarrierVisit().getCvCvd() != null) {
            route.setRtgCarrierService(inTran.getCarrierVisit().getCvCvd().getCvdService());
        }
        return route;
    }
}
