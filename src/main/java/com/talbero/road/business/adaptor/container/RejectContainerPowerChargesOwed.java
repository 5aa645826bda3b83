/*
 * Blocks delivery of a reefer unit while power charges are owed, by having the unit storage
 * manager bean validate the unit's active facility visit against a pickup date. Both execute
 * overloads compute that date first and then validate. The holder path uses the appointment's
 * requested date during an appointment stage and the current time otherwise; the unit-bean path
 * always starts from the current time. A graceHours task parameter moves the date earlier before
 * validation, and validation failures become collected messages instead of propagating.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitStorageManagerPea;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IBizTaskParm;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * Validate that the container has actual charges owed for power. If so, gate pickup is not allowed.
 */
public class RejectContainerPowerChargesOwed extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor,
    GateConfigurationParameterConstants {

	public static final String BEAN_ID = "rejectContainerPowerChargesOwed";

	public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
		TruckTransaction tran = inDao.getTran();
		if (tran != null) {
			// The pickup date must be computed before validation because it is the point in time
			// the power check is made against.
			Date pickupDate = computePickupDate(tran, inDao);
			validatePickUpdate(tran, pickupDate);
		}
	}

    /**
     * Execute the business logic using the unit bean abstraction, without a transaction holder.
     * @param inBean
     * @throws BizViolation
     */
    public void execute(IUnitBean inBean) throws BizViolation{
        // Without a holder there is no stage or appointment, so the date starts from the current
        // time.
        Date pickupDate = computePickupDate(inBean, null);
        validatePickUpdate(inBean, pickupDate);
    }

    public void validatePickUpdate(IUnitBean inBean, Date inPickupDate){
        // Only delivery transactions are checked; every other transaction returns without a
        // message.
        if( inBean != null  && inBean.isDelivery()){
            Unit unit = inBean.getTranUnit();
            try {
                // Only reefer units with an active facility visit reach the storage manager.
                if(unit != null && unit.isReefer()) {
                    UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
                    if (ufv != null) {
                        UnitStorageManagerPea storage = (UnitStorageManagerPea) Roastery.getBean("unitStorageManager");
                        // The outcome is read only through exceptions; a normal return means
                        // nothing blocks the pickup.
                        storage.validateIsPowerOwed(ufv, inPickupDate);
                    }
                }
            } catch (BizViolation bizViolation) {
                // A BizViolation and its chain go to the message collector, and any other
                // exception becomes a BizFailure carrying its message, so this method does not
                // throw.
                RoadBizUtil.appendExceptionChain(bizViolation);
            } catch (Exception e){
                RoadBizUtil.getMessageCollector().appendMessage(BizFailure.create(e.getMessage()));
            }
        }
    }

    private Date computePickupDate(IUnitBean inUnitBean, TransactionAndVisitHolder inDao){
        Date pickupDate = ArgoUtils.timeNow();
        // In an appointment stage the holder is expected to carry an appointment, whose requested
        // date replaces the current time.
        if( inDao != null && inDao.getStage() != null && inDao.getStage().isAppointmentStage() ) {
            pickupDate = inDao.getAppt().getGapptRequestedDate();
        }

        IBizTaskParm param = inUnitBean.getBizTaskParm();
        // The task parameter is dereferenced without a null check, so the bean must carry one;
        // graceHours arrives as text.
        String graceHoursString = (String) param.get("graceHours");
        if(!StringUtils.isEmpty(graceHoursString)){
            try{
                Long graceHours = new Long(graceHoursString);
                Calendar calendar = Calendar.getInstance(ContextHelper.getThreadUserTimezone());
                calendar.setTime(pickupDate);
                // Subtracting moves the date earlier: a pickup at 10:00 with graceHours 6 is
                // validated as 04:00.
                calendar.add(Calendar.HOUR, -graceHours.intValue());

                // The calendar uses the thread user's time zone, and its time is read through
                // DateUtil's DST-safe conversion.
                pickupDate = DateUtil.getDSTSafeCalendarTime(calendar);
            } catch (NumberFormatException e){
                // A non-integer graceHours adds a warning carrying the raw text and keeps the
                // unshifted date.
                RoadBizUtil.appendMessage(MessageLevel.WARNING,
                        RoadPropertyKeys.GATE_REEFER_GRACE_PERIOD,
                        graceHoursString);
            }
        }
        return pickupDate;
    }
}
