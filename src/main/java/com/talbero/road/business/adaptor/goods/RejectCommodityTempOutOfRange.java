/*
 * Gate check that asks the transaction's commodity to validate the required temperature against
 * the commodity's range, turning any violation into an entry in the exception chain instead of an
 * error. The holder-based execute passes its transaction to the unit-bean execute.
 */
package com.talbero.road.business.adaptor.goods;

import com.talbero.argo.business.reference.Commodity;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectCommodityTempOutOfRange extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
     public static final String BEAN_ID = "rejectCommodityTempOutOfRange";

     public void execute(TransactionAndVisitHolder inOutDao)
        {
            TruckTransaction tran = inOutDao.getTran();
            execute(tran);
        }

        public void execute(IUnitBean inTran) {
            Commodity cmdy = inTran.getTranCommodity();
            Double temp = inTran.getTranTempRequired();
            // With no commodity nothing is validated; a null required temperature is still passed
            // on, and how it is judged is up to the commodity.
            if(cmdy != null) {
                try
                {
                    cmdy.validateTempOutOfRange(temp);
                }
                catch (BizViolation bizViolation)
                {
                    RoadBizUtil.appendExceptionChain(bizViolation);
                }
            }
        }
}
