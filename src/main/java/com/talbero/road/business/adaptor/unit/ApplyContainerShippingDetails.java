/*
 * Copies the transaction's shipper, consignee, origin and destination onto the unit found for its
 * container in the thread's complex. When the holder has no transaction, or no unit is found,
 * nothing is changed.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class ApplyContainerShippingDetails
    extends BaseGateTaskAdaptor
    implements IGateTaskUnitAdaptor {

    /**
     * The Spring bean id.
     */
    public static final String BEAN_ID = "applyContainerShippingDetails";

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
        TruckTransaction tran = inOutDao.getTran();
        if (tran != null) {
            execute(tran);
        }
    }


    @Override
    public void execute(IUnitBean inTran) throws BizViolation {
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        Container ctr = inTran.getTranContainer();
        Unit unit;
        // For RI transactions the container's attached unit is looked up. For every other subtype
        // the active unit is used.
        if (TranSubTypeEnum.RI.equals(inTran.getTranSubType())) {
            unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
        }
        else {
            unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        }
        // With no matching unit the goods details are silently left unapplied, and no violation is
        // raised.
        if (unit != null) {
            //We know there is only one container associated with this transaction.
            unit.modifyGoodsDetails(inTran.getTranShipper(), inTran.getTranConsignee(), inTran.getTranOrigin(), inTran.getTranDestination());
        }
    }

}
