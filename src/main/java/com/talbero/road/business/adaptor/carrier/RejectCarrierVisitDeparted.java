/*
 * Records a severe "carrier departed" message for RE and DM gate transactions whose carrier visit
 * has an actual departure time earlier than the date returned by RoadBizUtil.getDate. The message
 * quotes the visit id and the departure time, formatted with a time zone.
 */
package com.talbero.road.business.adaptor.carrier;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * This adaptor rejects RE and DM transactions whose carrier visit has already departed.
 */
public class RejectCarrierVisitDeparted extends BaseGateTaskAdaptor {

  public static final String BEAN_ID = "rejectCarrierVisitDeparted";

  /**
   * {@inheritDoc}
   */
  @Override
  public void execute(TransactionAndVisitHolder inDao)
  {
    TruckTransaction tran = inDao.getTran();
    // A null transaction and any subtype other than RE or DM pass without a check.
    if(tran != null && (TranSubTypeEnum.RE.equals(tran.getTranSubType()) || TranSubTypeEnum.DM.equals(tran.getTranSubType()))){
      CarrierVisit cv = tran.getTranCarrierVisit();
      // A visit with no actual departure time counts as not departed. The comparison is strict, so
      // a departure time equal to the reference date passes, while one a second earlier produces
      // the message.
      if (cv != null && cv.getCvATD() != null && cv.getCvATD().before(RoadBizUtil.getDate())) {
        RoadBizUtil.getMessageCollector().appendMessage(
            MessageLevel.SEVERE,
            RoadPropertyKeys.GATE__CARRIER_DEPARTED,
            null,
            new String[]{
                cv.getCvId(),
                ArgoUtils.formatDateWithTimeZone(cv.getCvATD())
            });
      }
    }
  }
}
