/*
 * Flags a gate transaction whose order resolves to an equipment delivery order for a different
 * facility than the gate's. The holder entry point delegates to the unit-bean one, which appends a
 * severe message rather than throwing.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.argo.business.model.Facility;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * RejectEdoNotForFacility : Reject delivery transaction for a unit with an EDO for a diff facility.
 *
 */
public class RejectEdoNotForFacility extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {

	public static final String BEAN_ID = "rejectEdoNotForFacility";

	/* (non-Javadoc)
	 * @see com.talbero.road.business.adaptor.BaseGateTaskAdaptor#execute(com.talbero.road.business.workflow.TransactionAndVisitHolder)
	 */
	@Override
	public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
		this.execute(inDao.getTran());
	}

	/* (non-Javadoc)
	 * @see com.talbero.road.business.adaptor.IGateTaskUnitAdaptor#execute(com.talbero.road.business.workflow.IUnitBean)
	 */
	@Override
	public void execute(IUnitBean inUnitBean) throws BizViolation {
		String eqoNbr = inUnitBean.getTranEqoNbr();
		// A null result from resolveEdoFromEqo skips the check entirely.
		EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.resolveEdoFromEqo(inUnitBean.getTranEqo());
		if (edo != null) {
			Facility edoFcy = edo.getEqoFacility();
			Facility curFcy = inUnitBean.getGate().getGateFacility();
			// Facilities are compared only when both are known; the message carries the order
			// number and the EDO's facility id.
			if ((curFcy != null) && (edoFcy != null) && (!(curFcy.equals(edoFcy)))) {
				RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__EDO_FOR_ANOTHER_FACILITY,
																null, new String[]{eqoNbr, edoFcy.getFcyId()});
			}
		}

	}

}
