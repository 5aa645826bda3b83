package com.talbero.road.business.adaptor.container;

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

/**
 * Asks XPS to select an empty container for a swap and sets the exchangeArea flag in transparms.
 */
public class SelectEmptyContainerForSwap extends XpsAdaptor {

	public static final String BEAN_ID = "selectEmptyContainerForSwap";
    private static final String PLANNED_TAG = "PLANNED";
    private static final String PLANNED = "TRUE";

	public static final String SET_EXCHANGE_AREA_IF_NOT_NULL = "SET_EXCHANGE_AREA_IF_NOT_NULL";

	public void execute(TransactionAndVisitHolder inOutDao) {

		TruckTransaction tran = inOutDao.getTran();
		// Once a severe error has been collected, no XPS call is made.
		if (RoadBizUtil.haveNoSevereErrors() && tran != null) {
			String ctrId = tran.getTranCtrNbr();

			// Only perform this operation for transactions with an equipment order item
			EquipmentOrder eqo = tran.getTranEqo();
			EquipmentOrderItem eqoItem = tran.getTranEqoItem();
			if (eqo != null && eqoItem != null) {

				// Make sure tran gkey is not null as it needs to be an input into XPS msg
				if (tran.getTranGkey() == null) {
					HibernateApi.getInstance().saveOrUpdate(tran);
				}

				try {
					Message requestMsg = XpsMsgFactory.selectEmptyRequest(inOutDao, ctrId);
					IEcHandler ec = getEcHandler(tran);
					Message responseMsg = ec.selectEquipmentForDelivery(requestMsg, inOutDao.getGate().getDefaultYard());
					markXpsTPCErrorAsSevere();

					if (responseMsg != null) {
						// Only for DM transactions with the holder flag set. The parm is bound
						// before the response is parsed.
						if (TranSubTypeEnum.DM.equals(tran.getTranSubType()) && inOutDao.isTrue("setExchangeAreaIfNotNull")) {
							TransactionParms.getBoundParms().putApplicationParm(SET_EXCHANGE_AREA_IF_NOT_NULL, true);
						}
						XpsMsgParser.parseSelectEquipmentForSwapResponse(responseMsg, inOutDao);

						// The booleans are used as water marks to avoid future replans.
                        inOutDao.put(PLANNED_TAG, PLANNED);
                    }
				} catch (BizViolation bizViolation) {
					/*if there are no alternative containers with desired characteristics, report an error*/
					if (RoadPropertyKeys.GATE__NO_DE_WITH_DESIRED_CHARACTERISTICS.equals(bizViolation.getMessageKey())) {
						RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.NO_ALTERNATE_CONTAINER_AVAILABLE, null, new Object[]{tran.getTranUnit()});
					}else {
						LOGGER.error("Error occurred while calling xps for selectEmptyContainerForSwap" + bizViolation);
					}
				}
			}
		}
	}

	private static final Logger LOGGER = Logger.getLogger(SelectEmptyContainerForSwap.class.getName());
}
