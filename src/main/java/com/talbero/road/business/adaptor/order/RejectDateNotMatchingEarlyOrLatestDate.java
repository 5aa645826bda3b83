package com.talbero.road.business.adaptor.order;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Date;

/**
 * If the transaction date is before the earliest date or after the latest date of the order,
 * the transaction is not allowed and stops the driver from progressing.
 */
public class RejectDateNotMatchingEarlyOrLatestDate extends BaseGateTaskAdaptor {
	
	 public static final String BEAN_ID = "rejectDateNotMatchingEarlyOrLatestDate";
	
	 
	 @Override
	 public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
		 TruckTransaction tran = inDao.getTran();
		 if(tran != null){
			EquipmentOrder eqo = inDao.getTran().getTranEqo();
			PropertyKey errorMessageKey1 = null;
			PropertyKey errorMessageKey2 = null;
			// When the parameter is false, the current date is always compared.
			Boolean taskValidateApptReqDate = inDao.isTrue("useAppointmentRequestedDate");
			Date dateToBeCompared = RoadBizUtil.getDate();
			
			// Compare against the 'Appointment Requested Date' when the task parameter asks for it
			if (taskValidateApptReqDate) {
			    // check if appointment requested is availble from trans or else consider current date
                if (tran.getTranAppointment() != null && tran.getTranAppointment().getGapptRequestedDate() != null) {
                    // Without an appointment or a requested date, the current date is kept.
                    dateToBeCompared = tran.getTranAppointment().getGapptRequestedDate();
                }
			}

			// Receivals and other transactions share the same bounds but report different message
			// keys.
			if(tran.isReceival()){
				errorMessageKey1 = RoadPropertyKeys.GATE__RECEIVE_DATE_BEFORE_EARLIEST_DATE;
				errorMessageKey2 = RoadPropertyKeys.GATE__RECEIVE_DATE_AFTER_LATEST_DATE;
			} else {
				errorMessageKey1 = RoadPropertyKeys.GATE__DATE_BEFORE_EARLIEST_DATE;
				errorMessageKey2 = RoadPropertyKeys.GATE__DATE_AFTER_LATEST_DATE;
			}
			
			if(eqo != null){
					if(eqo.getEqoEarliestDate() != null
							&& dateToBeCompared.compareTo(eqo.getEqoEarliestDate()) <  0){
						RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, 
																		errorMessageKey1,
																		null, new Object[]{eqo.getEqoEarliestDate()});
					}
					Date latestDate = eqo.getEqoLatestDate();
					if(latestDate != null){
					    // Extended to the end of that day, so any time on the latest day passes.
					    // For example, a transaction at 18:00 on the latest date is accepted.
					    latestDate = RoadBizUtil.getEndOfTheDay(latestDate);	
						if(dateToBeCompared.compareTo(latestDate) > 0){
							// The two checks are independent, so both messages can be added. They
							// are collected, not thrown.
							RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, 
																		errorMessageKey2,
																		null,
																		new Object[]{ArgoUtils.formatDateWithTimeZone(latestDate)});
					}
				}

			}
		  }
		}
}
