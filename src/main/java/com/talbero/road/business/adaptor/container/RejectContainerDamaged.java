/*
 * Gate task that records a SEVERE "container is damaged" message when a truck transaction's
 * container damage is severe enough. It does nothing when the delivery order resolved from the
 * transaction's order has its ignore-damages flag set. Three YES/NO parameters read from the
 * holder choose which checks run: the damage recorded on the transaction, the damage on the unit's
 * primary equipment, and whether MINOR damage counts. Each parameter is validated before any check
 * runs. shouldRejectTran turns a damage set's computed severity into a yes/no decision for both
 * sources.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import org.jetbrains.annotations.Nullable;

public class RejectContainerDamaged
	extends BaseGateTaskAdaptor
	implements GateConfigurationParameterConstants
{

	public static final String	BEAN_ID				= "rejectContainerDamaged";
	private static final String	YES					= "YES";
	private static final String	NO					= "NO";

	@Override
	public void execute(TransactionAndVisitHolder inOutDao)
	{
		TruckTransaction tran = inOutDao.getTran();
		// A null order result is not an exemption, so the damage checks still run.
		EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.resolveEdoFromEqo(tran.getTranEqo());
		if (edo != null && edo.getEqoIgnoreDamages())
		{
			return;
		}

		try
		{
			String tranDamageStr = (String) inOutDao.get("checkTransactionDamages");
			String equipDamageStr = (String) inOutDao.get("checkEquipmentDamages");
			String minorDamageStr = (String) inOutDao.get("includeMinorDamage");

			// All three values are validated before any is interpreted, so one bad value stops
			// every check. A null value also fails, because none of the three comparisons matches
			// null.
			checkIfValidParameterValue(tranDamageStr);
			checkIfValidParameterValue(equipDamageStr);
			checkIfValidParameterValue(minorDamageStr);

			// Only NO turns a check off, in any letter case. For example, "" and "yes" both give
			// true and "No" gives false, so an empty parameter means the check runs.
			boolean checkTranDamages = isDamageCheckRequired(tranDamageStr);
			boolean checkEquipmentDamages = isDamageCheckRequired(equipDamageStr);
			boolean includeMinorDamages = isDamageCheckRequired(minorDamageStr);

			boolean tranCtrDamaged = false;
			boolean ctrEquipDamaged = false;

			if (checkTranDamages)
			{
				UnitEquipDamages tranCtrDamages = tran.getTranCtrDmg();
				tranCtrDamaged = shouldRejectTran(tranCtrDamages, includeMinorDamages);
			}

			if (checkEquipmentDamages)
			{
				// With no transaction unit or no primary equipment, this source contributes no
				// damage.
				UnitEquipment ctrUnitEquip = getContainerUnitEquipment(tran);
				if (ctrUnitEquip != null)
				{
					UnitEquipDamages ctrEquipDamages = ctrUnitEquip.getUeDamages();
					ctrEquipDamaged = shouldRejectTran(ctrEquipDamages, includeMinorDamages);
				}
			}

			if (((checkTranDamages && tranCtrDamaged) || (checkEquipmentDamages && ctrEquipDamaged)))
			{
				// The message names the transaction's container number, or the assigned number
				// when the transaction has none.
				String ctrNbr = (tran.getTranCtrNbr() != null) ? tran.getTranCtrNbr() : tran.getTranCtrNbrAssigned();
				RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CTR_IS_DAMAGED, null,
						new String[]{ctrNbr});
			}
		}
		catch (BizViolation bv)
		{
			// A violation here can only come from parameter validation, so it is recorded and no
			// damage message is added.
			RoadBizUtil.getMessageCollector().appendMessage(bv);
		}
	}

	/**
	 * Accepts "", YES or NO in any case. Anything else, including null, throws with the bad value,
	 * the task name and the allowed list "YES,NO".
	 */
	private void checkIfValidParameterValue(String inParameterValue) throws BizViolation
	{
		if (!"".equals(inParameterValue) && !YES.equalsIgnoreCase(inParameterValue) && !NO.equalsIgnoreCase(inParameterValue))
		{
			throw BizViolation.create(RoadPropertyKeys.GATE__TASK_INVALID_PARAMETER, null, inParameterValue, "RejectContainerDamaged",
					"YES,NO");
		}
	}

	/**
	 * @return true if transaction should be rejected
	 */
	private boolean shouldRejectTran(
			final UnitEquipDamages inDamages,
			final Boolean inIncludeMinorDamages)
	{
		boolean shouldReject = false;
		// Having no damage set never leads to rejection.
		if (inDamages == null) {
			return shouldReject;
		}

		// MAJOR always rejects and MINOR rejects only when minor damage is included. For example,
		// MINOR with the flag false gives false. Any other severity gives false.
		final EqDamageSeverityEnum severityEnum = inDamages.calculateDamageSeverity();
		if (inIncludeMinorDamages && severityEnum.equals(EqDamageSeverityEnum.MINOR))
		{
			shouldReject = true;
		}
		else if (severityEnum.equals(EqDamageSeverityEnum.MAJOR))
		{
			shouldReject = true;
		}

		return shouldReject;
	}

	/**
	 * @return true is damage check is required
	 */
	private boolean isDamageCheckRequired(final String inParameterValue)
	{
		boolean isRequired = true;
		if (NO.equalsIgnoreCase(inParameterValue))
		{
			isRequired = false;
		}
		return isRequired;
	}

	/**
	 * @return UnitEquipment for a Unit
	 */
 @Nullable
private UnitEquipment getContainerUnitEquipment(final TruckTransaction inTran)
 {
   // Returns the unit's primary equipment, or null when the transaction has no unit.
   UnitEquipment ue = null;
   Unit unit = inTran.getTranUnit();
   if (unit == null) {
     return ue;
   }
   ue = unit.getUnitPrimaryUe();
   return ue;
 }

}
