/*
 * Gate task that checks the container number against line-port rules for the transaction's line
 * and first discharge point. Any rule violation is added as messages. Nothing is checked when the
 * discharge point, the line or the chosen container number is missing.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.model.LinePortRule;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectContainerNotAllowedForPort
	extends BaseGateTaskAdaptor
	implements IGateTaskUnitAdaptor
{

	public final static String BEAN_ID = "rejectContainerNotAllowedForPort";

	@Override
	public void execute(TransactionAndVisitHolder inDao)
	{
		TruckTransaction tran = inDao.getTran();
		if (tran != null)
		{
			execute(tran);
		}
	}

	@Override
	public void execute(IUnitBean inTran)
	{
		RoutingPoint pod = inTran.getTranDischargePoint1();
		ScopedBizUnit line = inTran.getTranLine();
		if (pod != null && line != null)
		{
			String ctrNbr;
			// For delivery use the assigned container number.
			if (inTran.isDelivery() && (inTran.getConfig().isInStage(inTran.getTranStageId())))
			{
				// The assigned number is used only when this is a delivery and the configuration
				// reports the transaction's stage as in-stage.
				ctrNbr = inTran.getTranCtrNbrAssigned();
			}
			else
			{
				// Also reached by deliveries outside that stage, which then use the transaction's
				// own number.
				ctrNbr = inTran.getTranCtrNbr();
			}
			if (ctrNbr != null)
			{
				try
				{
					// A disallowed combination surfaces as a BizViolation, and its whole chain
					// becomes messages.
					LinePortRule.validateEqId(line, pod, ctrNbr);
				}
				catch (BizViolation bv)
				{
					RoadBizUtil.appendExceptionChain(bv);
				}
			}
		}

	}

}
