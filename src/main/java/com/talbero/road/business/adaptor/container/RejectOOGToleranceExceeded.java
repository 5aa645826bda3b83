/*
 * Compares the out-of-gauge extents entered on a transaction against limits built from recorded
 * extents, widened by the percentage in the task parameter oogTolerance%. The recorded extents
 * come from the unit, or else from the equipment order item. The holder entry point unwraps the
 * truck transaction and calls the IUnitBean overload. That overload computes five limits with
 * maxOog and passes them to checkOog, which adds one severe message per side that goes over its
 * limit. Without a tolerance parameter, nothing is checked.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IBizTaskParm;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import org.springframework.util.StringUtils;

public class RejectOOGToleranceExceeded extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor, GateConfigurationParameterConstants {

    public static final String BEAN_ID = "rejectOOGToleranceExceeded";

    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
        TruckTransaction tran = inOutDao.getTran();
        if (tran != null) {
            execute(tran);
        }
    }

    public void execute(IUnitBean inTran) throws BizViolation {
        // The bean must be non-null and must carry task parameters. The tolerance is read as a
        // string and parsed only once it is known to be non-empty.
        IBizTaskParm param = inTran.getBizTaskParm();
        String oogTolerancePcStr = (String) param.get("oogTolerance%");

        // An absent or empty tolerance turns off the whole check. A non-numeric value makes
        // Double.valueOf throw NumberFormatException.
        if (StringUtils.hasLength(oogTolerancePcStr)) {
            Double oogTolerancePc = Double.valueOf(oogTolerancePcStr);

            // The unit's extents take priority. The equipment order item is used only when there
            // is no unit, or when the unit's OOG flag is not Boolean.TRUE; a null flag counts as
            // not OOG.
            if (inTran.getTranUnit() != null && Boolean.TRUE.equals(inTran.getTranUnit().getUnitIsOog())) {
                Double maxOogLeftCm = maxOog(inTran.getTranUnit().getUnitOogLeftCm(), oogTolerancePc);
                Double maxOogRightCm = maxOog(inTran.getTranUnit().getUnitOogRightCm(), oogTolerancePc);
                Double maxOogFrontCm = maxOog(inTran.getTranUnit().getUnitOogFrontCm(), oogTolerancePc);
                Double maxOogBackCm = maxOog(inTran.getTranUnit().getUnitOogBackCm(), oogTolerancePc);
                Double maxOogTopCm = maxOog(inTran.getTranUnit().getUnitOogTopCm(), oogTolerancePc);
                // The tolerance string is passed on as entered, not the parsed number, so the
                // messages show it in its original form.
                checkOog(inTran, oogTolerancePcStr, maxOogLeftCm, maxOogRightCm, maxOogFrontCm, maxOogBackCm, maxOogTopCm);
            } else if (inTran.getTranEqoItem() != null && Boolean.TRUE.equals(inTran.getTranEqoItem().getEqoiIsOog())) {
                Double maxOogLeftCm = maxOog(inTran.getTranEqoItem().getEqoiOogLeftCm(), oogTolerancePc);
                Double maxOogRightCm = maxOog(inTran.getTranEqoItem().getEqoiOogRightCm(), oogTolerancePc);
                Double maxOogFrontCm = maxOog(inTran.getTranEqoItem().getEqoiOogFrontCm(), oogTolerancePc);
                Double maxOogBackCm = maxOog(inTran.getTranEqoItem().getEqoiOogBackCm(), oogTolerancePc);
                Double maxOogTopCm = maxOog(inTran.getTranEqoItem().getEqoiOogTopCm(), oogTolerancePc);
                checkOog(inTran, oogTolerancePcStr, maxOogLeftCm, maxOogRightCm, maxOogFrontCm, maxOogBackCm, maxOogTopCm);
            }
        }
    }

    private void checkOog(IUnitBean inTran, String inOogTolerancePcStr, Double inMaxOogLeftCm, Double inMaxOogRightCm
            , Double inMaxOogFrontCm, Double inMaxOogBackCm, Double inMaxOogTopCm) {

        // Each side is checked on its own, so one transaction can collect several messages. A side
        // with no entered value is skipped. The entered value must be strictly greater than the
        // limit, so a value equal to the limit passes.
        if (inTran.getTranOogLeft() != null && Double.valueOf(inTran.getTranOogLeft()).compareTo(inMaxOogLeftCm) > 0 ) {
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CONTAINER_OOG_LEFT_OVER_BOOKING_TOLERANCE, null
                    , new Object[]{inTran.getTranOogLeft(), inOogTolerancePcStr, inMaxOogLeftCm});
        }
        if (inTran.getTranOogRight() != null && Double.valueOf(inTran.getTranOogRight()).compareTo(inMaxOogRightCm) > 0) {
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CONTAINER_OOG_RIGHT_OVER_BOOKING_TOLERANCE, null
                    , new Object[]{inTran.getTranOogRight(), inOogTolerancePcStr, inMaxOogRightCm});
        }
        if (inTran.getTranOogFront() != null && Double.valueOf(inTran.getTranOogFront()).compareTo(inMaxOogFrontCm) > 0) {
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CONTAINER_OOG_FRONT_OVER_BOOKING_TOLERANCE, null
                    , new Object[]{inTran.getTranOogFront(), inOogTolerancePcStr, inMaxOogFrontCm});
        }
        if (inTran.getTranOogBack() != null && Double.valueOf(inTran.getTranOogBack()).compareTo(inMaxOogBackCm) > 0) {
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CONTAINER_OOG_BACK_OVER_BOOKING_TOLERANCE, null
                    , new Object[]{inTran.getTranOogBack(), inOogTolerancePcStr, inMaxOogBackCm});
        }
        if (inTran.getTranOogTop() != null && Double.valueOf(inTran.getTranOogTop()).compareTo(inMaxOogTopCm) > 0) {
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CONTAINER_OOG_TOP_OVER_BOOKING_TOLERANCE, null
                    , new Object[]{inTran.getTranOogTop(), inOogTolerancePcStr, inMaxOogTopCm});
        }
    }

    /**
     * Multiplies the recorded size by (1 + tolerance/100), treating a null size as 0. For example,
     * a recorded 20 cm with tolerance 50 gives 20 × 1.5 = 30.0, so an entered 30 passes and 31 is
     * reported. With a null size the limit is 0, so any positive entry is reported.
     */
    private double maxOog(Long inSize, Double inTolerancePc) {
        Double oogToleranceFactorMax = 1d + inTolerancePc / 100d;
        return (double) (inSize != null ? inSize : 0L) * oogToleranceFactorMax;
    }


}
