/*
 * Appends a SEVERE message without arguments when a transaction carries no order number; the
 * holder entry point simply forwards its transaction to the unit-bean version.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.apache.commons.lang.StringUtils;

/**
 * Reports a severe message if the ERO number for the tran is empty
 */
public class RejectIfERORequired extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor
{

	public static final String BEAN_ID = "rejectIfERORequired";

	public void execute(TransactionAndVisitHolder inDao) throws BizViolation
	{
		execute(inDao.getTran());
	}	
	public void execute(IUnitBean inUnitBean) throws BizViolation
	{
		// Both null and a zero-length string count as missing here, while whitespace-only text
		// counts as present and passes.
		if(StringUtils.isEmpty(inUnitBean.getTranEqoNbr()))
		{
			RoadBizUtil.getMessageCollector().appendMessage(
					MessageLevel.SEVERE,
					RoadPropertyKeys.GATE__ERO_REQUIRED,
					null,
					null);
		}
	}
}
