/*
 * Rejects an appointment whose requested date is after the order's latest date. The check runs
 * only when the transaction, its order, the holder's appointment and the order's latest date are
 * all present. The latest date is first extended to the end of its day, and the message shows that
 * extended limit formatted with its time zone.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Date;

public class RejectOrderPastLatestPickupDate extends BaseGateTaskAdaptor {

	public static final String BEAN_ID = "rejectOrderPastLatestPickupDate";

	/**
	 * Execute the adaptor.
	 * 
	 * @param inDao
	 *            TransactionAndVisitHolder
	 * @throws BizViolation
	 *             in case of rule violation
	 */
	public void execute(TransactionAndVisitHolder inDao) throws BizViolation {

		TruckTransaction tran = inDao.getTran();
		if (tran != null) {
			EquipmentOrder eqo = tran.getTranEqo();
			GateAppointment appt = inDao.getAppt();
			if (eqo != null && appt != null) {
				Date latestDate = eqo.getEqoLatestDate();
				if (latestDate != null) {
					// check the date
					Date apptDate = appt.getGapptRequestedDate();
					// Extending the limit to the end of the day means an appointment later on the
					// latest day itself still passes. Only a requested date on a later day is
					// rejected.
					latestDate = RoadBizUtil.getEndOfTheDay(latestDate);
					// compareTo > 0 rejects only dates strictly after the limit; a date equal to
					// the limit passes.
					if (apptDate.compareTo(latestDate) > 0) {
						RoadBizUtil.getMessageCollector().appendMessage(
								MessageLevel.SEVERE,
								RoadPropertyKeys.GATE__DATE_AFTER_LATEST_DATE,
								null, new Object[] { ArgoUtils
										.formatDateWithTimeZone(latestDate) });
					}
				}
			}
		}
	}

}
