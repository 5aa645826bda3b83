/*
 * Gate task that asks the unit storage manager whether line storage is owed for the unit's active
 * facility visit as of a pickup date. It adds any resulting violation chain as messages. Units
 * without a currently active facility visit are skipped. The pickup date is now, moved back by an
 * optional graceHours task parameter.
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

public class RejectContainerLineStorageOwed
	extends BaseGateTaskAdaptor
	implements IGateTaskUnitAdaptor, GateConfigurationParameterConstants
{
	public static final String  BEAN_ID                        = "rejectContainerLineStorageOwed";

	@Override
	public void execute(TransactionAndVisitHolder inDao) throws BizViolation
	{
		TruckTransaction tran = inDao.getTran();
		if (tran != null)
		{
			execute(tran);
		}
	}

	@Override
	public void execute(IUnitBean inBean) throws BizViolation{

		Unit unit = inBean.getTranUnit();
		// Both the unit and its active visit are needed, because the validation works on that
		// visit.
		if (unit == null || (unit.getUnitActiveUfvNowActive() == null)) 
		{
			return;
		}
		// The date is computed before validation. A bad grace value only adds a warning, and the
		// current time is then used.
		Date pickupDate = computePickupDate(inBean);
		try {
			UnitStorageManager usm = (UnitStorageManager) Roastery.getBean("unitStorageManager");
			// Any BizViolation raised by this validation is caught and added as a chain of
			// messages, so execution never propagates it.
			usm.validateIsLineStorageOwed(unit.getUnitActiveUfvNowActive(), pickupDate);
			} catch (BizViolation bizViolation) {
				RoadBizUtil.appendExceptionChain(bizViolation);
			}
	}

	/**
	 * Compute date for which validation needs to be done. If grace hours is given, then consider this time by subtracting the hours specified.
	 */
	private Date computePickupDate(IUnitBean inDao) {
		Date pickupDate = ArgoUtils.timeNow();

		IBizTaskParm param = inDao.getBizTaskParm();
		// For example, "6" moves the date six hours back in the user's timezone and "-2" moves it
		// two hours forward. Non-numeric or decimal text such as "2.5" throws
		// NumberFormatException: a WARNING is added and the date stays now. An empty or null value
		// skips the adjustment.
		String graceHoursString = (String) param.get("graceHours");
		if(!StringUtils.isEmpty(graceHoursString)){
			Long graceHours;
			try {
				graceHours = new Long(graceHoursString);
				Calendar calendar = Calendar.getInstance(ContextHelper.getThreadUserTimezone());
				calendar.add(Calendar.HOUR, -graceHours.intValue());
				pickupDate = DateUtil.getDSTSafeCalendarTime(calendar);
			} catch (NumberFormatException e) {
				RoadBizUtil.appendMessage(MessageLevel.WARNING, RoadPropertyKeys.GATE__STORAGE_GRACE_PERIOD, graceHoursString);
			}
		}
		return pickupDate;
	}

}
