/*
 * Gate task that posts a SEVERE UNITS__IMPORT_HAS_NO_BLS message when the transaction unit's goods
 * are not manifested. The holder entry point delegates with its truck transaction. A missing
 * transaction or unit produces no message.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Reject Container not Manifested descriptor.
 */
public class RejectContainerNotManifested extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
	public static final String BEAN_ID = "rejectContainerNotManifested";

	@Override
	public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
		TruckTransaction tran = inDao.getTran();
		if (tran != null) {
			execute(tran);
		}
	}

	@Override
	public void execute(IUnitBean inTran) throws BizViolation {
		Unit unit = inTran.getTranUnit();
		if (unit != null && !unit.getUnitGoods().isManifested()) {
			// The message arguments are the full equipment id (or an empty string when there is no
			// primary equipment), followed by the unit category and the freight kind.
			RoadBizUtil.appendMessage(MessageLevel.SEVERE,
							InventoryPropertyKeys.UNITS__IMPORT_HAS_NO_BLS,
							unit.getPrimaryEq() != null ? unit.getPrimaryEq().getEqIdFull() : "",
							unit.getUnitCategory(), unit.getUnitFreightKind());
		}
	}
}
