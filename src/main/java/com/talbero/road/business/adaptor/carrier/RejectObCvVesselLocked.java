/*
 * Registers a violation when the carrier visit is locked and the transaction's unit is not
 * preadvised. There is no subtype filter, so every transaction that has a visit is checked. The
 * holder entry point passes its truck transaction to the per-unit entry point.
 */
package com.talbero.road.business.adaptor.carrier;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Reject a gate transaction if a VV is locked and the unit is not preadvised
 */
public class RejectObCvVesselLocked extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {

    public static final String BEAN_ID = "rejectObCvVesselLocked";

    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        if (tran != null) {
            execute(tran);
        }
    }

    @Override
    public void execute(IUnitBean inTran) {
        // The visit comes from getCarrierVisit, not from getTranCarrierVisit, which the sibling
        // tasks use.
        CarrierVisit cv = inTran.getCarrierVisit();
        Unit tranUnit = inTran.getTranUnit();
        // A transaction with no unit counts as not preadvised, so a locked visit still rejects it.
        Boolean isTranUnitPreadvised = (tranUnit!= null)?  tranUnit.isUnitPreadvised():false ;
        // Because of short-circuit evaluation, isLocked is only called when a visit is present and
        // the unit is not preadvised.
        if (cv != null && !isTranUnitPreadvised && cv.isLocked()) {
            // The violation is registered through registerExceptions instead of appendMessage, and
            // it carries no parameters.
            RoadBizUtil.getMessageCollector().registerExceptions(BizViolation.create(ArgoPropertyKeys.ERROR_VESSEL_VISIT_LOCKED_GATE, null, null));
        }
    }
}
