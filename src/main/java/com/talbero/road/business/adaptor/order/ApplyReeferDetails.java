/*
 * Applies reefer details to a truck transaction or unit bean through the road manager. Any
 * business violation is added to the gate's message collector instead of being thrown, so
 * processing goes on. A holder without a transaction does nothing.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class ApplyReeferDetails extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {


    public static final String BEAN_ID = "applyReeferDetails";


    @Override
    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {

        TruckTransaction tran = inOutDao.getTran();
        if (tran != null) {
            execute(tran);
        }

    }


    @Override
    public void execute(IUnitBean inUnitBean) {
        RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
        try{
            roadManager.applyReeferDetails(inUnitBean);
        } catch (BizViolation bv){
            // The exception chain becomes gate messages; the caller sees no exception.
            RoadBizUtil.appendExceptionChain(bv);
        }
    }
}
