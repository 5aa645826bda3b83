/*
 * Gate task that records a SEVERE message when the transaction's container already has an attached
 * unit at a yard position. The holder entry point decides whether a yard position at another
 * facility is reported. At the APPT stage, with dontShowErrorIfFacilityMismatch true, it is
 * suppressed. The IUnitBean entry point always reports it. Both entry points delegate to the
 * private execute.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

public class RejectContainerInYard
	extends BaseGateTaskAdaptor
	implements IGateTaskUnitAdaptor, GateConfigurationParameterConstants
{
	public static final String BEAN_ID = "rejectContainerInYard";

	@Override
	public void execute(TransactionAndVisitHolder inDao)
	{
		boolean showErrorForDiffFacility = true;
		// Suppression needs both the APPT stage and the flag. At any other stage the flag is
		// ignored.
		if (GateStageTypeEnum.APPT.equals(inDao.getStageType()) && inDao.isTrue("dontShowErrorIfFacilityMismatch"))
		{
			showErrorForDiffFacility = false;
		}
		TruckTransaction tran = inDao.getTran();
		if (tran != null)
		{
			execute(tran, showErrorForDiffFacility);
		}
	}

	@Override
	public void execute(IUnitBean inTran)
	{
		execute(inTran, true);
	}

	private void execute(IUnitBean inTruckTransaction, boolean inShowErrorForDiffFacility)
	{
		// A transaction without a container produces no message.
		Container ctr = inTruckTransaction.getTranContainer();
		if (ctr != null)
		{
			UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
			// The attached unit is looked up within the current thread's complex, using the
			// unitFinder bean.
			Unit unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
			if (unit != null)
			{
				LocPosition pos = unit.findCurrentPosition();
				// Non-yard positions, for example on a truck or vessel, produce no message here.
				if (pos.isYardPosition())
				{
					Facility unitFacility = pos.resolveFacility();
					Facility currentFacility = ContextHelper.getThreadFacility();

					// A yard position whose facility resolves to null is treated as another
					// facility. It then falls into the "not delivered" branch when that branch is
					// enabled.
					if (unitFacility != null && unitFacility.equals(currentFacility))
					{
						RoadBizUtil.getMessageCollector().appendMessage(
								MessageLevel.SEVERE,
								RoadPropertyKeys.GATE__CTR_IN_YARD,
								null,
								new String[]{ctr.getEqIdFull(), pos.toString()});

					}
					else if (inShowErrorForDiffFacility)
					{
						// Yard position at another facility
						RoadBizUtil.getMessageCollector().appendMessage(
								MessageLevel.SEVERE,
								RoadPropertyKeys.GATE__CTR_IS_NOT_DELIVERED,
								null,
								new String[]{ctr.getEqIdFull(), pos.toString()});
					}

				}
			}
		}
	}
}
