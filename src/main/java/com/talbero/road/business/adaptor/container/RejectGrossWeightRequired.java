/*
 * Adds a severe empty-gross-weight message when the container gross weight is null. The holder
 * entry point unwraps the truck transaction and passes it to the IUnitBean overload, which does
 * the check. That overload can also be called directly with any unit bean.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectGrossWeightRequired extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor  {

	public static final String BEAN_ID = "rejectGrossWeightRequired";

	public RejectGrossWeightRequired() {
	}

	public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
		TruckTransaction tran = inDao.getTran();
		if(tran != null) {
			execute(tran);
		}
	}

	/**
     * {@inheritDoc}
	 */
	public void execute(IUnitBean inTran) throws BizViolation {
		if (inTran != null) {
			Double ctrGrossWeight = inTran.getTranCtrGrossWeight() ;           
			// Only null triggers the message, so a zero weight passes. A null bean, or a holder
			// without a transaction, adds nothing.
			if(ctrGrossWeight == null){
				RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__EMPTY_GROSS_WEIGHT, null, null);
			}
		}
	}
}
