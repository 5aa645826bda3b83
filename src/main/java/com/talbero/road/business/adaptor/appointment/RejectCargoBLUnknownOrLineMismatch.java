/*
 * Checks a truck transaction's bill of lading against the line operator on its appointment and
 * appends severe messages to the shared message collector rather than throwing. execute runs two
 * checks in order: first on the BL entity attached to the appointment, then on the BL number typed
 * on the transaction. The second check reports a line mismatch only when the appointment carries
 * no BL entity, so any one mismatch is reported by at most one of the two checks.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class RejectCargoBLUnknownOrLineMismatch extends BaseGateTaskAdaptor implements IGateAppointmentTask {

    public static final String BEAN_ID = "rejectCargoBLUnknownOrLineMismatch";

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
        // A null transaction skips both checks and adds no messages.
        TruckTransaction tran = inOutDao.getTran();
        if (tran != null) {
            validateBlLov(tran);
            validateBlString(tran);
        }
    }

    /**
     * Skipped unless the appointment, its line operator and its BL entity are all present. equals
     * is called on the appointment's operator, so a BL with a null line operator counts as a
     * mismatch.
     */
    private void validateBlLov(TruckTransaction inTran) {
        /**
         * Bl is captured thru lov
         */
        if (inTran.getTranAppointment() != null
                && inTran.getTranAppointment().getGapptLineOperator() != null
                && inTran.getTranAppointment().getGapptBl() != null) {
            if (!inTran.getTranAppointment().getGapptLineOperator().equals(inTran.getTranAppointment().getGapptBl().getBlLineOperator())) {
                // The message argument is the id of the appointment's line operator, not the BL's.
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                        RoadApptsPropertyKeys.BL_NBR_NOT_MATCH_WITH_LINE, null,
                        new Object[]{inTran.getTranAppointment().getGapptLineOperator().getBzuId()});
            }
        }
    }

    /**
     * A null or empty BL number skips the whole check, including the unknown-BL message.
     */
    private void validateBlString(TruckTransaction inTran) {
        if (StringUtils.isNotEmpty(inTran.getTranBlNbr())) {
            List<BillOfLading> bls = BillOfLading.findAllBillsOfLading(inTran.getTranBlNbr());
            // No BL with this number exists at all, so the number is reported as unknown and no
            // line comparison is made.
            if (bls.isEmpty()) {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                        RoadApptsPropertyKeys.UNKNOWN_BL, null, null);
            } else {
                // Without an appointment or an appointment line operator there is nothing to
                // compare, and no mismatch is reported.
                ScopedBizUnit sbu = inTran.getTranAppointment() == null ? null : inTran.getTranAppointment().getGapptLineOperator();
                if (sbu != null) {
                    Boolean blPresent = false;
                    // Several BLs can share one number; any one owned by the appointment's line is
                    // enough. For example, if the number matches BLs of lines A and B and the
                    // appointment line is B, the loop stops at B and nothing is reported.
                    for (BillOfLading selectedBl : bls) {
                        blPresent = sbu.equals(selectedBl.getBlLineOperator());
                        if (blPresent) {
                            break;
                        }
                    }
                    // When the appointment has a BL entity, validateBlLov has already compared
                    // lines, so this message is held back.
                    if (!blPresent && inTran.getTranAppointment() != null && inTran.getTranAppointment().getGapptBl() == null) {
                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                RoadApptsPropertyKeys.BL_NBR_NOT_MATCH_WITH_LINE, null,
                                new Object[]{sbu.getBzuId()});
                    }
                }
            }
        }
    }
}
