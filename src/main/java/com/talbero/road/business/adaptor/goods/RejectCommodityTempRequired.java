/*
 * Gate check that has the transaction's commodity run validateTempRequired on the transaction's
 * required temperature, recording any violation in the exception chain. The holder-based execute
 * passes its transaction to the unit-bean execute.
 */
package com.talbero.road.business.adaptor.goods;

import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectCommodityTempRequired extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
     public static final String BEAN_ID = "rejectCommodityTempRequired";

     public void execute(TransactionAndVisitHolder inOutDao)
        {
            TruckTransaction tran = inOutDao.getTran();
            execute(tran);
        }

        public void execute(IUnitBean inTran) {
           if(inTran.getTranCommodity() != null) {
               // Catching the violation lets this method return normally after recording it; with
               // no commodity, no validation takes place.
               try
               {
                   inTran.getTranCommodity().validateTempRequired(inTran.getTranTempRequired());
               }
               catch (BizViolation bizViolation)
               {
                   RoadBizUtil.appendExceptionChain(bizViolation);
               }
           }
        }
}
