/*
 * Validates, for RE and RB transactions, that the carrier visit is allowed to receive exports for
 * the transaction's line at an effective date. Any violation is recorded through the road message
 * chain. The holder form picks the date by stage and passes it to the private three-step check.
 * The unit-bean form always checks against the current time.
 */
package com.talbero.road.business.adaptor.carrier;

import com.talbero.argo.business.api.ArgoUtils;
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

import java.util.Date;

/**
 * This adaptor rejects receipt of containers if the carrier visit is not ready to begin receiving them.
 * <p/>
 * <p>At an appointment stage the appointment's requested date is checked, otherwise the current time.</p>
 */
public class RejectCarrierVisitBeforeBeginReceive extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
  public static final String BEAN_ID = "rejectCarrierVisitBeforeBeginReceive";

  /**
   * {@inheritDoc}
   */
  @Override
  public void execute(TransactionAndVisitHolder inDao) throws BizViolation
  {
    TruckTransaction tran = inDao.getTran();

    if (tran != null) {
      // At an appointment stage the appointment's requested date is used, so a future booking is
      // judged for the day it asks for. For example, an appointment for next Tuesday passes only
      // if receiving is open on that date. At any other stage the current time is used.
      Date effectiveDate = (inDao.getStage().isAppointmentStage())
          ? inDao.getAppt().getGapptRequestedDate()
          : ArgoUtils.timeNow();

      execute(tran, effectiveDate);
    }
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void execute(IUnitBean inTran) throws BizViolation
  {
    // No stage or appointment is available on this path, so the current time is always the
    // effective date.
    execute(inTran, ArgoUtils.timeNow());
  }

  private void execute(IUnitBean inTran, Date inEffectiveDate) throws BizViolation
  {
    // Only RE and RB are checked. Any other subtype returns without a message.
    if (TranSubTypeEnum.RE.equals(inTran.getTranSubType()) || TranSubTypeEnum.RB.equals(inTran.getTranSubType())) {
      CarrierVisit cv = inTran.getCarrierVisit();
      ScopedBizUnit line = inTran.getTranLine();

      // When no carrier visit is present, the check is skipped without a message.
      if (cv != null) {
        try {
          cv.validateExportReceiveAllowed(line, inEffectiveDate);
        }
        catch (BizViolation bizViolation) {
          RoadBizUtil.appendExceptionChain(bizViolation);
        }
      }
    }
  }
}
