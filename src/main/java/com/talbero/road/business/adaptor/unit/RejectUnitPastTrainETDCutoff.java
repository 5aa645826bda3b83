package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.RailOrder;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.util.Calendar;
import java.util.Date;

/**
 * Reject the unit if now time is after train ETD cutoff time.
 * <p/>
 * validation would be done for only booked transactions.
 * </p>
 */
public class RejectUnitPastTrainETDCutoff extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {

    public static final String     BEAN_ID        = "rejectUnitPastTrainETDCutoff";

/**
     * Execute the business logic
     * @param inHolder        Input/Output data access object.
     */
    public void execute(TransactionAndVisitHolder inHolder) {
        // A missing or non-numeric "minutesBefore" switches the check off entirely instead of
        // raising an error.
        Integer minutesBefore = getIntegerParam(inHolder, "minutesBefore");

        // Must have configuration specifying the number of minutes.
        if (minutesBefore == null) {
            return;
        }

        TruckTransaction tran = inHolder.getTran();

        // Must trace back to booked transaction
        EquipmentOrder eqo = tran.getTranEqo();
        // Each missing link in the chain (order, rail order, train visit, visit details, ETD) ends
        // the check silently with no error.
        if (eqo == null) {
            return;
        }

        // Must be rail transaction
        RailOrder ro = (RailOrder) HibernateApi.getInstance().downcast(eqo, RailOrder.class);
        if (ro == null) {
            return;
        }

        // Must have carrier visit (train)
        CarrierVisit cv = ro.getEqoTrainVisit();
        if (cv == null) {
            return;
        }

        VisitDetails cvd = cv.getCvCvd();
        if (cvd == null) {
            return;
        }

        Date etd = cvd.getCvdETD();
        if (etd == null) {
            return;
        }

        // Calculate the corresponding train ETD cutoff time
        // 'minutesBefore' specifies the number of minute before train ETD time which is considered as cutoff time.
        // for example - if minutesBefore is 90, then cutoff time would be 90 minutes before the ETD time.
        Calendar cal = Calendar.getInstance();
        cal.setTime(etd);
        // A negative value moves the cutoff past the ETD: -30 with ETD 14:00 gives a 14:30 cutoff.
        cal.add(Calendar.MINUTE, -minutesBefore);
        Date cutoff = DateUtil.getDSTSafeCalendarTime(cal);

        Date now = new Date();
        // Arriving exactly at the cutoff is still allowed, since only a strictly later time is
        // rejected.
        if (now.after(cutoff)) {
            // Cutoff time already past
            String formattedDate = ContextHelper.formatTimestamp(etd);
            String cvId = cv.getCvId();
            RoadBizUtil.getMessageCollector().appendMessage(
                MessageLevel.SEVERE,
                RoadPropertyKeys.GATE__UNIT_PAST_TRAIN_ETD_CUTOFF,
                null,
                new Object[] {minutesBefore, formattedDate, cvId});
        }
    }

    private Integer getIntegerParam(TransactionAndVisitHolder inHolder, String inParamName) {
        Integer intValue = null;
        try {
            // Any failure, including a null value, a non-string value or a non-numeric string such
            // as "abc", yields null.
            intValue = Integer.valueOf((String) inHolder.get(inParamName));
        } catch (Exception e) {
            ; // Ignore all exception
        }
        return intValue;
    }

}
