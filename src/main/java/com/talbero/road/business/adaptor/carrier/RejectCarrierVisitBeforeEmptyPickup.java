/*
 * Validates that the transaction's carrier visit allows empty pickup for the transaction's line at
 * an effective date, and records any violation through the road message chain. The holder form
 * chooses the date by stage, while the unit-bean form always uses the current time. Both forms
 * feed the same private check.
 */
package com.talbero.road.business.adaptor.carrier;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Date;

/**
 * This adaptor rejects pickup of empty containers when the carrier does not allow it yet.
 * <p/>
 * <p>At an appointment stage the appointment's requested date is checked, otherwise the current time.</p>
 */
public class RejectCarrierVisitBeforeEmptyPickup extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
  public static final String BEAN_ID = "rejectCarrierVisitBeforeEmptyPickup";

  /**
   * {@inheritDoc}
   */
  @Override
  public void execute(TransactionAndVisitHolder inDao) throws BizViolation
  {
    TruckTransaction tran = inDao.getTran();

    if (tran != null) {
      // An appointment stage uses the appointment's requested date, so the check reflects the
      // planned pickup day. Other stages use the current time.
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
    // This path has no stage or appointment, so the check always runs against the current time.
    execute(inTran, ArgoUtils.timeNow());
  }

  private void execute(IUnitBean inTran, Date inEffectiveDate) throws BizViolation
  {
    // Unlike the begin-receive check, no subtype filter applies here. Every transaction with a
    // carrier visit is validated.
    CarrierVisit cv = inTran.getCarrierVisit();
    ScopedBizUnit line = inTran.getTranLine();

    if (cv != null) {
      try {
        cv.validateEmptyPickupAllowed(line, inEffectiveDate);
      }
      catch (BizViolation bizViolation) {
        RoadBizUtil.appendExceptionChain(bizViolation);
      }
    }
  }
}
