/*
 * Asks the equipment control handler to pick a replacement chassis for a swap, sending the
 * transaction's entered chassis number in the request. It runs only when no severe errors are
 * pending and the transaction has both an equipment order and an order item. A response is parsed
 * into the holder and marks it PLANNED. A violation reporting no equipment with the desired
 * characteristics becomes a severe message naming the transaction's unit; any other violation is
 * only logged.
 */
package com.talbero.road.business.adaptor.chassis;

import com.talbero.community.message.Message;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.xps.XpsMsgFactory;
import com.talbero.road.business.xps.XpsMsgParser;

import org.apache.log4j.Logger;

public class SelectBareChassisForSwap extends XpsAdaptor {
	public static final String BEAN_ID = "selectBareChassisForSwap";

	/**
	 * This key is stored in the holder with value "TRUE" once a response arrives.
	 */
	private static final String PLANNED_TAG = "PLANNED";
	private static final String PLANNED = "TRUE";
    /**
     * Name of the application parameter bound for the swap-response parser.
     */
    public static final String SET_EXCHANGE_AREA_IF_NOT_NULL = "SET_EXCHANGE_AREA_IF_NOT_NULL";

    public void execute(TransactionAndVisitHolder inOutDao) {
		TruckTransaction tran = inOutDao.getTran();
		if (!RoadBizUtil.haveNoSevereErrors()) {
			return;
		}
		if (tran != null) {
			String chsNbr = tran.getTranChsNbr();
			EquipmentOrder eqo = tran.getTranEqo();
			EquipmentOrderItem eqoItem = tran.getTranEqoItem();
			if (eqo != null && eqoItem != null) {
				// A transaction without a key is saved first, so it is persistent before the
				// request is built.
				if (tran.getTranGkey() == null) {
					HibernateApi.getInstance().saveOrUpdate(tran);
				}
				try {
					Message requestMsg = XpsMsgFactory.selectEmptyRequest(inOutDao, chsNbr);
					IEcHandler ec = getEcHandler(tran);
					Message responseMsg = ec.selectEquipmentForDelivery(requestMsg, inOutDao.getGate().getDefaultYard());
					markXpsTPCErrorAsSevere();
					if (responseMsg != null) {
                        // Only DC transactions with the holder flag "setExchangeAreaIfNotNull"
                        // bind the parameter, and it is set before parsing so the parser can see
                        // it.
                        if (TranSubTypeEnum.DC.equals(tran.getTranSubType()) && inOutDao.isTrue("setExchangeAreaIfNotNull")) {
                            TransactionParms.getBoundParms().putApplicationParm(SET_EXCHANGE_AREA_IF_NOT_NULL, true);
                        }
						XpsMsgParser.parseSelectEquipmentForSwapResponse(responseMsg, inOutDao);
						inOutDao.put(PLANNED_TAG, PLANNED);
					}
				} catch (BizViolation bizViolation) {
					// Any other violation is logged and the transaction continues without a plan.
					if ((RoadPropertyKeys.GATE__NO_DE_WITH_DESIRED_CHARACTERISTICS).equals(bizViolation.getMessageKey())) {
						RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
								RoadPropertyKeys.NO_ALTERNATE_CONTAINER_AVAILABLE, null, new Object[]{tran.getTranUnit()});
					} else {
						LOGGER.error("Error occurred while calling xps for selectEmptyContainerForSwap" + bizViolation);
					}
				}
			}
		}
	}

	private static final Logger LOGGER = Logger.getLogger(SelectBareChassisForSwap.class.getName());
}
