/*
 * Records an INFO reefer mission message for the current transaction once any of its reefer
 * settings has been entered.
 */
package com.talbero.road.business.adaptor.document;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class LogReeferMission extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "logReeferMission";

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {
        TruckTransaction tran = inOutDao.getTran();
        if(tran != null && isReeferDetailsEntered(tran)) {

         // Only five values are passed: temperature required, temperature observed, O2, CO2 and
         // humidity. A transaction with only vent or temperature-setting data still logs the
         // message, and these five may then be null.
         RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.INFO, RoadPropertyKeys.GATE__MISSION_REEFER,
                 null,new Object[]{tran.getTranTempRequired(), tran.getTranTempObserved(), tran.getTranO2Required(),
                         tran.getTranCo2Required(), tran.getTranHumidityRequired()});
        }
    }

    /**
     * Returns false only when all nine reefer fields are null. Any single non-null value, such as
     * the vent unit alone, makes it true.
     */
    private boolean isReeferDetailsEntered(final TruckTransaction inTran) {
      if(inTran.getTranCo2Required() == null && inTran.getTranO2Required() == null && inTran.getTranTempObserved() == null
              && inTran.getTranTempRequired() == null && inTran.getTranTempSetting() == null
              && inTran.getTranHumidityRequired() == null && inTran.getTranVentRequired() == null &&
              inTran.getTranVentSetting() == null && inTran.getTranVentUnit() == null) {
        return false;
      }

      return true;

    }
}
