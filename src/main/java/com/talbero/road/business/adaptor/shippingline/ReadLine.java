/*
 * Fills in the line operator of a truck transaction. A lookup chain chosen by transaction subtype
 * tries order, unit, bill of lading, typed line id or equipment operator sources in a fixed order,
 * each helper returning null when its source is missing. Afterwards the typed line id is a last
 * fallback; the result is stored on the transaction and, if the line id was empty, the id is
 * copied back from the line. Scoped business units are turned into LineOperator through
 * resolveLineOprFromScopedBizUnit.
 */
package com.talbero.road.business.adaptor.shippingline;

import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class ReadLine extends BaseGateTaskAdaptor {
	public static final String BEAN_ID = "readLine";

	@Override
	public void execute(TransactionAndVisitHolder inOutDao) {
		TruckTransaction tran = inOutDao.getTran();

		// Subtype chains: RC tries line id then chassis operator; DC order then chassis; RM order,
		// line id, then container; DM order then container; RI, DI, DB and DE the unit's line; RE
		// only the order; RB only the bill of lading; any other subtype leaves line null here.
		LineOperator line = null;
		if (TranSubTypeEnum.RC.equals(tran.getTranSubType())) {
			line = getLineOperatorFromLineId(tran);
			if (line == null) {
				line = getChassisOperator(tran);
			}
		} else if (TranSubTypeEnum.DC.equals(tran.getTranSubType())) {
			line = getEqoLineOperator(tran);
			if (line == null) {
				line = getChassisOperator(tran);
			}
		} else if (TranSubTypeEnum.RM.equals(tran.getTranSubType())) {
			line = getEqoLineOperator(tran);
			if (line == null) {
				line = getLineOperatorFromLineId(tran);
				if (line == null) {
					line = getContainerOperator(tran);
				}
			}
		} else if (TranSubTypeEnum.DM.equals(tran.getTranSubType())) {
			line = getEqoLineOperator(tran);
			if (line == null) {
				line = getContainerOperator(tran);
			}
		} else if (TranSubTypeEnum.RI.equals(tran.getTranSubType())) {
			line = getUnitLineOperator(tran);
		} else if (TranSubTypeEnum.DI.equals(tran.getTranSubType())) {
			line = getUnitLineOperator(tran);
		} else if (TranSubTypeEnum.DB.equals(tran.getTranSubType())) {
			line = getUnitLineOperator(tran);
		} else if (TranSubTypeEnum.RE.equals(tran.getTranSubType())) {
			line = getEqoLineOperator(tran);
		} else if (TranSubTypeEnum.RB.equals(tran.getTranSubType())) {
			line = getBlLineOperator(tran);
		} else if (TranSubTypeEnum.DE.equals(tran.getTranSubType())) {
			line = getUnitLineOperator(tran);
		}

		// Last fallback for every subtype: e.g. a DE transaction without a unit but with a typed
		// line id still resolves by that id.
		if ((line == null) && (tran.getTranLineId() != null) &&
			(tran.getTranLineId() != null)) {
			line = LineOperator.findLineOperatorById(tran.getTranLineId());
		}
		
		if (line != null) {
			// Set the line when none is set yet or when the line id no longer matches the current line
			if ((tran.getTranLine()==null) || 
					(tran.getTranLineId()!=null && !tran.getTranLineId().equals(tran.getTranLine().getBzuId()))){
				// Example: the current line has id X and the typed id is Y, so the resolved line
				// replaces it; when the typed id is null an existing line is kept even if it
				// differs from the resolved one.
				tran.setTranLine(line);
			}
			// Copies the id from whatever line is now set, either the resolved one or the one that
			// was already there.
			if (tran.getTranLineId() == null) {
				tran.setTranLineId(tran.getTranLine().getBzuId());
			}
		}
	}

    /**
     * An explicit chassis operator on the transaction takes priority over the operator recorded in
     * the chassis's equipment state; returns null when neither is present.
     */
    private LineOperator getChassisOperator(TruckTransaction inTran) {
        ScopedBizUnit eqOperator;
        LineOperator line = null;
        if (inTran.getTranChsOperator() != null) {
                line = LineOperator.resolveLineOprFromScopedBizUnit(inTran.getTranChsOperator());
            } else if (inTran.getTranChassis() != null) {
                eqOperator = EquipmentState.getEqOperator(inTran.getTranChassis());
                line = LineOperator.resolveLineOprFromScopedBizUnit(eqOperator);
            }
            return line;
    }

	
    /**
     * Same precedence as for chassis: explicit container operator first, then the container's
     * equipment-state operator, else null.
     */
    private LineOperator getContainerOperator(TruckTransaction inTran) {
        ScopedBizUnit eqOperator;
        LineOperator line = null;
        if (inTran.getTranCtrOperator() != null) {
            line = LineOperator.resolveLineOprFromScopedBizUnit(inTran.getTranCtrOperator());
        } else if (inTran.getTranContainer() != null) {
            eqOperator = EquipmentState.getEqOperator(inTran.getTranContainer());
            line = LineOperator.resolveLineOprFromScopedBizUnit(eqOperator);
        }
        return line;
    }

	/**
	 * Uses the line operator of the transaction's unit; null when there is no unit.
	 */
	private LineOperator getUnitLineOperator(TruckTransaction inTran) {
		LineOperator line = null;
		Unit unit = inTran.getTranUnit();
		if (unit != null) {
			line = LineOperator.resolveLineOprFromScopedBizUnit(unit.getUnitLineOperator());
		}
		return line;
	}
	
	/**
	 * Uses the line of the transaction's equipment order; null when there is no order.
	 */
	private LineOperator getEqoLineOperator(TruckTransaction inTran) {
		LineOperator line = null;
        EquipmentOrder eqo = inTran.getTranEqo();
		if (eqo != null) {
			line = LineOperator.resolveLineOprFromScopedBizUnit(eqo.getEqoLine());
		}
		return line;
	}

	
	/**
	 * Uses the line operator of the transaction's bill of lading; null when there is none.
	 */
	private LineOperator getBlLineOperator(TruckTransaction inTran) {
		LineOperator line = null;
		BillOfLading bl = inTran.getTranBl();
		if (bl != null) {
			line = LineOperator.resolveLineOprFromScopedBizUnit(bl.getBlLineOperator());
		}
		return line;
	}

	/**
	 * Looks the line up by the typed id; a null transaction or id gives null instead of a lookup.
	 */
	private LineOperator getLineOperatorFromLineId(TruckTransaction inTran) {
		LineOperator line = null;
		if (inTran != null) {
			String tranLineId = inTran.getTranLineId();
			if (tranLineId != null) {
				line = LineOperator.findLineOperatorById(tranLineId);
			} 
		}
		return line;
	}
}
