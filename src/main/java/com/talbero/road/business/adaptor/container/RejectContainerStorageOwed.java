/*
 * Asks the unit storage manager whether storage is owed on the unit's active facility visit as of
 * an effective pickup date. Both entry points compute that date and then share the private check;
 * only the holder path can use an appointment's requested date. The date starts at now, may become
 * the appointment date, and is then moved earlier by an optional graceHours task parameter.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitStorageManager;
import com.talbero.inventory.business.units.Unit;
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
 * Verifies if there is any storage owed for that container
 */
public class RejectContainerStorageOwed extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor, GateConfigurationParameterConstants {

	public static final String BEAN_ID = "rejectContainerStorageOwed";

	@Override
	public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
		TruckTransaction tran = inDao.getTran();
		if (tran != null) {
			Date pickupDate = computePickupDate(tran, inDao);
			execute(tran, pickupDate);
		}
	}

    @Override
    public void execute(IUnitBean inBean) throws BizViolation {
		Date pickupDate = computePickupDate(inBean);
		execute(inBean, pickupDate);
    }
    private void execute(IUnitBean inBean, Date inEffectiveDate) throws BizViolation {
        Unit unit = inBean.getTranUnit();
        // Units with no currently active visit, or whose visit is a direct delivery, are not
        // checked at all.
        if (unit != null && unit.getUnitActiveUfvNowActive() != null && !unit.getUnitActiveUfvNowActive().isDirectDelivery()) {
            try {
                UnitStorageManager usm = (UnitStorageManager) Roastery.getBean("unitStorageManager");
                usm.validateIsStorageOwed(unit.getUnitActiveUfvNowActive(), inEffectiveDate);
            } catch (BizViolation bizViolation) {
                // A storage violation is caught rather than propagated out of execute, and is
                // recorded through appendExceptionChain.
                RoadBizUtil.appendExceptionChain(bizViolation);
            }
        }
    }

    private Date computePickupDate(IUnitBean inDao) {
        return computePickupDate(inDao, null);
    }

    private Date computePickupDate(IUnitBean inUnitBean, TransactionAndVisitHolder inDao) {
        Date pickupDate = ArgoUtils.timeNow();
        // The appointment date replaces now only when a holder is supplied and its stage is an
        // appointment stage. The unit-bean path always starts from now.
        if (inDao != null && inDao.getStage() != null && inDao.getStage().isAppointmentStage()) {
            pickupDate = inDao.getAppt().getGapptRequestedDate();
        }
        IBizTaskParm param = inUnitBean.getBizTaskParm();
        String graceHoursString = (String)param.get("graceHours");
        // A missing or empty graceHours leaves the date unchanged.
        if (!StringUtils.isEmpty(graceHoursString)) {
            try {
                Long graceHours = new Long(graceHoursString);
                // Example: a pickup at 10:00 with graceHours "3" gives 07:00, so storage is judged
                // three hours earlier. A value of "-2" would instead move it to 12:00.
                Calendar calendar = Calendar.getInstance(ContextHelper.getThreadUserTimezone());
                calendar.setTime(pickupDate);
                //Grace period is in hours so adding '-1*graceHours'
                calendar.add(Calendar.HOUR, -1*graceHours.intValue());
                pickupDate = DateUtil.getDSTSafeCalendarTime(calendar);
            }
            catch(NumberFormatException e) {
                // A non-numeric value such as "abc" only adds a warning, and the unshifted date is
                // used.
                RoadBizUtil.appendMessage(MessageLevel.WARNING, RoadPropertyKeys.GATE__STORAGE_GRACE_PERIOD, graceHoursString);
            }
        }
        return pickupDate;
    }

}
