/*
 * Gate task that checks that the transaction's container is known and positioned at the gate's
 * facility. The container number is chosen as in the line-port check: the assigned number for an
 * in-stage delivery, otherwise the transaction's own number. With no unit it records CTR_UNKNOWN.
 * With a position whose location resolves at a different facility it records CTR_NOT_AT_FACILITY.
 * When the position or its location is missing it records CTR_POS_UNKNOWN.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.apache.commons.lang.StringUtils;

public class RejectContainerNotAtFacility extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor
{
	public final static String BEAN_ID = "rejectContainerNotAtFacility";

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
	public void execute(IUnitBean inTran) throws BizViolation
	{
		LocPosition pos = inTran.getTranCtrPosition();
		Unit unit = inTran.getTranUnit();
		String ctrNbr;
		// For delivery use the assigned container number.
		if (inTran.isDelivery() && (inTran.getConfig().isInStage(inTran.getTranStageId())))
		{
			ctrNbr = inTran.getTranCtrNbrAssigned();
		}
		else
		{
			ctrNbr = inTran.getTranCtrNbr();
		}
		// Both null and "" skip every check.
		if (StringUtils.isNotEmpty(ctrNbr))
		{

			// The gate facility is read once, and its id appears in each of the three messages.
			Facility gateFcy = inTran.getGate().getGateFacility();
			if (unit == null)
			{
				// unknown equipment
				RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
						RoadPropertyKeys.GATE__CTR_UNKNOWN, null, new String[] {ctrNbr, gateFcy.getFcyId()});
			}
			else if (pos != null && pos.resolveLocation() != null)
			{
				// is equipment location facility same as gate facility?
				Facility unitFcy = pos.resolveFacility();
				// The comparison is called on the gate facility, so a null unit facility counts as
				// a mismatch.
				if (!gateFcy.equals(unitFcy))
				{
					RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
							RoadPropertyKeys.GATE__CTR_NOT_AT_FACILITY, null,
							new String[] {ctrNbr, gateFcy.getFcyId()});
				}
			}
			else
			{
				// Reached when a unit exists but its position is null or its location does not
				// resolve.
				RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
						RoadPropertyKeys.GATE__CTR_POS_UNKNOWN, null, new String[] {ctrNbr, gateFcy.getFcyId()});
			}
		}
	}

}
