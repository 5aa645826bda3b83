/*
 * Validates, for RE transactions only, that the transaction's carrier visit accepts the
 * transaction's line, and records any violation through the road message chain. The holder form
 * forwards a non-null transaction to the unit-bean form, which does the check.
 */
package com.talbero.road.business.adaptor.carrier;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * This adaptor rejects receipt of containers if the carrier visit is not allowed to receive them for the shipping line.
 */
public class RejectCarrierVisitLineNotAllowed extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
  public static final String BEAN_ID = "rejectCarrierVisitLineNotAllowed";


  /**
   * {@inheritDoc}
   */
  @Override
  public void execute(TransactionAndVisitHolder inDao) throws BizViolation
  {
    TruckTransaction tran = inDao.getTran();

    if (tran != null) {
      execute(tran);
    }
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void execute(IUnitBean inTran) throws BizViolation
  {
    // Every subtype except RE returns without validation.
    if (TranSubTypeEnum.RE.equals(inTran.getTranSubType())) {
      CarrierVisit cv = inTran.getTranCarrierVisit();
      ScopedBizUnit line = inTran.getTranLine();

      // Both a visit and a line are needed. If either is missing, nothing is checked and no
      // message is added.
      if (cv != null && line != null) {
        try {
          cv.validateLineAllowed(line);
        }
        catch (BizViolation bizViolation) {
          RoadBizUtil.appendExceptionChain(bizViolation);
        }
      }
    }
  }
}
