/*
 * Asks the equipment control handler to choose a chassis for a transaction that has an equipment
 * order and item but no assigned chassis yet. It runs only when no severe errors are pending. The
 * holder is flagged as XPS-selected, and the transaction is saved if it has no key. A
 * select-chassis request is then sent, and any response is parsed into the transaction. After that
 * the readChassis, readUnitActive and readChassisPosition tasks run in order to refresh the holder
 * before it is marked PLANNED. A "no desired characteristics" violation becomes a severe
 * no-chassis message; any other violation is logged with its stack trace.
 */
package com.talbero.road.business.adaptor.chassis;

import com.talbero.community.message.Message;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.IGateTaskAdaptor;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.xps.XpsMsgFactory;
import com.talbero.road.business.xps.XpsMsgParser;

import org.apache.log4j.Logger;

public class SelectBareChassisFromXps extends XpsAdaptor {

	public static final String BEAN_ID = "selectBareChassis";

	private static final String PLANNED_TAG = "PLANNED";
	private static final String PLANNED = "TRUE";

	public void execute(TransactionAndVisitHolder inOutDao) {
		TruckTransaction tran = inOutDao.getTran();
		if (!RoadBizUtil.haveNoSevereErrors()) {
			return;
		}
		if (tran != null) {
			String chsNbr = tran.getTranChsNbrAssigned();
			EquipmentOrder eqo = tran.getTranEqo();
			EquipmentOrderItem eqoItem = tran.getTranEqoItem();
			// if the transaction already has a chassis selected, we have nothing to do.
			if (chsNbr == null && eqo != null && eqoItem != null) {
				// The flag is set before the call, so it stays set even when the call fails or
				// returns nothing.
				inOutDao.setCtrOrChsSelectedByXps(true);
				if (tran.getTranGkey() == null) {
					HibernateApi.getInstance().saveOrUpdate(tran);
				}

				try {
					Message requestMsg = XpsMsgFactory.selectChassisRequest(inOutDao);
					IEcHandler ec = getEcHandler(tran);
					Message responseMsg = ec.selectEquipmentForDelivery(requestMsg, inOutDao.getGate().getDefaultYard());
					markXpsTPCErrorAsSevere();
					if (responseMsg != null) {
						XpsMsgParser.parseSelectEquipmentResponse(responseMsg, tran);
						// Runs only after the response has been parsed into the transaction, and
						// before the holder is marked PLANNED.
						readChassisAndUnit(inOutDao);
						inOutDao.put(PLANNED_TAG, PLANNED);
					}
				} catch (BizViolation bizViolation) {
					if ((RoadPropertyKeys.GATE__NO_DE_WITH_DESIRED_CHARACTERISTICS).equals(bizViolation.getMessageKey())) {
						RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
								RoadPropertyKeys.GATE__NO_CHASSIS_WITH_DESIRED_CHARACTERISTICS, null, null);
					} else {
						LOGGER.error("Error occured while calling xps for selectBareChassisFormXps" + bizViolation, bizViolation);
					}
				}
			}
		}
	}

	/**
	 * Runs three gate tasks looked up as beans on each call; a BizViolation from any of them stops
	 * the rest and reaches execute's catch block.
	 */
	private void readChassisAndUnit(TransactionAndVisitHolder inDao) throws BizViolation {
		((IGateTaskAdaptor) Roastery.getBean("readChassis")).execute(inDao);
		((IGateTaskAdaptor) Roastery.getBean("readUnitActive")).execute(inDao);
		((IGateTaskAdaptor) Roastery.getBean("readChassisPosition")).execute(inDao);
	}

	private static final Logger LOGGER = Logger.getLogger(SelectBareChassisFromXps.class.getName());
}
