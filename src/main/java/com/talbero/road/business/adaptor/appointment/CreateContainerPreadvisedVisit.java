/*
 * Preadvises the container of a gate or preadvise transaction and ties the resulting unit to it.
 * Both execute entry points go through preadvise. It stops at once if the thread's message
 * collector already holds a SEVERE message. Otherwise it picks the outbound carrier visit from the
 * subtype, reuses the transaction's unit or gets one from preadviseUnit, copies the transaction
 * data onto it with applyTransactionToUnit, and only then sets it on the transaction. Failures are
 * never thrown: they are appended to the thread's message collector and shown by a null unit, so
 * later tasks see them through the SEVERE count. Complex and facility come from the thread
 * context.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.apache.log4j.Logger;

/**
 * Appointment task that preadvises the container of a receive appointment: it finds the unit
 * preadvised for the container at the facility, or creates one arriving on the complex's generic
 * truck visit, copies the transaction's data onto it and links it to the transaction and to the
 * appointment. On a preadvise stage it does the same for the preadvise form's unit bean.
 */
public class CreateContainerPreadvisedVisit extends BaseGateTaskAdaptor implements IGateAppointmentTask, IGateTaskUnitAdaptor {
    public static final String BEAN_ID = "createContainerPreadvisedVisit";

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
        // preadvise does every check and records its own violations; a null result only means no
        // unit was linked, and the appointment is then left as it was.
        Unit unit = preadvise(inOutDao.getTran());
        if (unit == null) {
            return;
        }

        // The appointment refers to the unit it preadvised, so the visit made at the gate finds it.
        GateAppointment appt = inOutDao.getAppt();
        // A holder without an appointment still has the unit set on its transaction by preadvise.
        if (appt != null) {
            appt.setGapptUnit(unit);
        }
    }

    /**
     * Preadvises the unit of the preadvise form's container (stage of a preadvise gate).
     */
    public void execute(IUnitBean inTran) throws BizViolation {
        // Same path as the holder form, but the result is dropped: the unit reaches the caller
        // only through setTranUnit on the bean, and no appointment is touched.
        preadvise(inTran);
    }

    /**
     * @return the preadvised unit of the transaction's container, linked to the transaction; null when there is no
     * container or a violation was recorded
     */
    private Unit preadvise(IUnitBean tran) {
        // No visit is made for a transaction an earlier step already rejected.
        if (RoadBizUtil.getMessageCollector().getMessageCount(MessageLevel.SEVERE) > 0) {
            return null;
        }

        // No container means nothing to preadvise; this return adds no message, so the transaction
        // is not marked as failed.
        if (tran == null || tran.getTranContainer() == null) {
            return null;
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Executing CreateContainerPreadvisedVisit with transaction: " + tran + " unit: " + tran.getTranUnit()
                    + " transaction subtype: " + tran.getTranSubType());
        }

        // The complex supplies both the generic carrier visit used as the outbound fallback here
        // and the generic truck visit used as the inbound visit in preadviseUnit.
        final Complex complex = ContextHelper.getThreadComplex();
        CarrierVisit obCv;
        // Outbound carrier by subtype, as for the in-gate visit: RE, and RM with a carrier, take the
        // transaction's carrier; anything else the complex's generic carrier visit.
        if (TranSubTypeEnum.RE.equals(tran.getTranSubType()) ||
                (TranSubTypeEnum.RM.equals(tran.getTranSubType()) && tran.getTranCarrierVisit() != null)) {
            obCv = tran.getTranCarrierVisit();
        } else {
            // Example: RM with no carrier visit falls here and leaves on the generic carrier
            // visit, whereas RE with no carrier visit keeps null and fails below.
            obCv = CarrierVisit.getGenericCarrierVisit(complex);
        }

        if (obCv == null) {
            // The SEVERE message makes this task, and any later step that checks the SEVERE count,
            // stop for this transaction.
            RoadBizUtil.getMessageCollector()
                    .appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CARRIER_NOT_PROVIDED, null, new String[0]);
            return null;
        }

        // A transaction that already carries a unit skips lookup and creation; it only gets the
        // transaction's data applied.
        Unit unit = tran.getTranUnit();
        if (unit == null) {
            unit = preadviseUnit(tran, complex, obCv);
            if (unit == null) {
                // preadviseUnit has already appended the violation, so nothing more is reported
                // here.
                return null;
            }
        }

        // Runs on every call, so running the task again on a transaction that has a unit refreshes
        // line, freight kind, order, commodity and OOG from the transaction.
        applyTransactionToUnit(tran, unit);
        tran.setTranUnit(unit);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Done executing CreateContainerPreadvisedVisit for transaction: " + tran);
        }
        return unit;
    }

    /**
     * Finds the visit already preadvised for the container at the facility or creates one. The
     * unit arrives on the generic truck visit and leaves on the given carrier visit. Violations go
     * to the message collector; null is returned then.
     */
    private Unit preadviseUnit(IUnitBean inTran, Complex inComplex, CarrierVisit inOutboundCv) {
        final Facility facility = ContextHelper.getThreadFacility();
        // Finder and manager are fetched from the bean registry on each call rather than held in
        // fields.
        final UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        final UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
        Container ctr = inTran.getTranContainer();
        try {
            // An existing preadvised visit for the container is reused and only its outbound
            // carrier visit changes; line, freight kind and the rest are applied later by
            // applyTransactionToUnit.
            UnitFacilityVisit ufv = unitFinder.findPreadvisedUnit(facility, ctr);
            if (ufv != null) {
                ufv.updateObCv(inOutboundCv);
            } else {
                // The category falls back to the subtype's expected category when the transaction
                // gives none.
                UnitCategoryEnum category = inTran.getTranUnitCategory() != null ? inTran.getTranUnitCategory()
                        : TransactionTypeUtil.getExpectedUnitCategory(inTran.getTranSubType());
                FreightKindEnum freightKind = inTran.getTranCtrFreightKind();
                // Example: with no freight kind on the transaction, a subtype for which
                // TransactionTypeUtil.isEmpty is true gives MTY; any other subtype gives FCL.
                if (freightKind == null) {
                    freightKind = TransactionTypeUtil.isEmpty(inTran.getTranSubType()) ? FreightKindEnum.MTY : FreightKindEnum.FCL;
                }
                CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(inComplex);
                // The operator is the transaction's line if set, else the container operator, the
                // same precedence applyTransactionToUnit uses; the visit is recorded as coming
                // from IN_GATE with the transaction's notes.
                ufv = unitMgr.findOrCreatePreadvisedUnit(facility, inTran.getTranCtrNbr(), inTran.getCtrType(), category, freightKind,
                        inTran.getTranLine() == null ? inTran.getTranCtrOperator() : inTran.getTranLine(), ibCv, inOutboundCv,
                        DataSourceEnum.IN_GATE, inTran.getTranNotes());
            }
            // Saves the visit in both branches, so the changed outbound carrier visit of a found
            // visit is saved too.
            HibernateApi.getInstance().saveOrUpdate(ufv);
            return ufv.getUfvUnit();
        } catch (BizViolation bizViolation) {
            // Any violation from lookup, creation or the carrier update goes to the collector, and
            // the null return makes preadvise stop without linking a unit.
            RoadBizUtil.appendExceptionChain(bizViolation);
            return null;
        }
    }

    /**
     * Copies the line, order item, empty-receive category, commodity and OOG of the transaction
     * onto the preadvised unit. Violations go to the message collector and the remaining steps
     * still run.
     */
    private void applyTransactionToUnit(IUnitBean inTran, Unit inUnit) {
        // The transaction's line wins over the container operator.
        if (inTran.getTranLine() != null || inTran.getTranCtrOperator() != null) {
            // Only reached when at least one of the two is set, so a transaction with neither
            // leaves the unit's operator unchanged.
            inUnit.updateLineOperator(inTran.getTranLine() == null ? inTran.getTranCtrOperator() : inTran.getTranLine());
        }
        // An empty receive is always a storage empty.
        if (TranSubTypeEnum.RM.equals(inTran.getTranSubType())) {
            // RM overrides any freight kind the transaction gives.
            inUnit.updateCategory(UnitCategoryEnum.STORAGE);
            inUnit.updateFreightKind(FreightKindEnum.MTY);
        } else if (inTran.getTranCtrFreightKind() != null && inTran.getTranCtrFreightKind() != inUnit.getUnitFreightKind()) {
            inUnit.updateFreightKind(inTran.getTranCtrFreightKind());
        }
        try {
            // A failed order assignment is recorded, and the commodity and OOG steps still run.
            if (inTran.getTranEqoItem() != null) {
                inUnit.assignToOrder(inTran.getTranEqoItem(), inTran.getTranContainer());
            }
        } catch (BizViolation bizViolation) {
            RoadBizUtil.appendExceptionChain(bizViolation);
        }
        if (inTran.getTranCommodity() != null) {
            inUnit.updateCommodity(inTran.getTranCommodity());
        }
        // Any one of the five dimensions triggers the update; all five are passed, absent ones as
        // null.
        if ((inTran.getTranOogBack() != null) || (inTran.getTranOogFront() != null) || (inTran.getTranOogLeft() != null)
                || (inTran.getTranOogRight() != null) || (inTran.getTranOogTop() != null)) {
            try {
                inUnit.updateOog(inTran.getTranOogBack(), inTran.getTranOogFront(), inTran.getTranOogLeft(), inTran.getTranOogRight(),
                        inTran.getTranOogTop());
            } catch (BizViolation bizViolation) {
                RoadBizUtil.appendExceptionChain(bizViolation);
            }
        }
    }

    /**
     * Used only by the debug traces in preadvise.
     */
    private static final Logger LOGGER = Logger.getLogger(CreateContainerPreadvisedVisit.class);
}
