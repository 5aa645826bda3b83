/*
 * Asks the equipment-control handler to choose an import container for delivery, using the
 * container number assigned to the transaction, and parses the reply onto the transaction. If
 * severe errors are already collected, it only marks the holder as having skipped the call. A
 * non-null reply tags the holder PLANNED=TRUE. One specific handler refusal is turned into a
 * severe user message, and every other refusal is just logged.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.community.message.Message;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.xps.XpsMsgFactory;
import com.talbero.road.business.xps.XpsMsgParser;

import org.apache.log4j.Logger;

public class SelectImportContainerFromXps extends XpsAdaptor {

	public static final String BEAN_ID = "selectImportContainer";

	private static final String PLANNED_TAG = "PLANNED";
	private static final String PLANNED = "TRUE";

	public SelectImportContainerFromXps() {
	}

	@Override
	public void execute(TransactionAndVisitHolder inOutDao) {
		if (RoadBizUtil.haveNoSevereErrors()) {

			final TruckTransaction tran = inOutDao.getTran();
			if (tran == null) {
				return;
			}

			// The assigned number, not the entered one, is sent. It may be null when one of the
			// other identifiers triggers the request.
			String ctr = tran.getTranCtrNbrAssigned();
			String blNbr = tran.getTranBlNbr();
			String groupId = tran.getTranGroupId();
			String idoId = tran.getTranIdoId();

			// Any one of the BL number, group id, IDO id or assigned container number is enough to
			// request a selection.
			if (blNbr != null || groupId != null || idoId != null || ctr != null) {

				// An unsaved transaction (no gkey) is persisted before the handler is called.
				if (tran.getTranGkey() == null) {
					HibernateApi.getInstance().saveOrUpdate(tran);
				}

				try {
					Message requestMsg = null;
					// Build selectEquipmentForDelivery Request
					requestMsg = XpsMsgFactory.selectEquipmentRequest(inOutDao, ctr);
					IEcHandler ec = getEcHandler(tran);
					Message responseMsg = ec.selectEquipmentForDelivery(requestMsg, inOutDao.getGate()
							.getDefaultYard());

					markXpsTPCErrorAsSevere();
					if (responseMsg != null) {
						XpsMsgParser.parseSelectEquipmentResponse(responseMsg, tran);
						inOutDao.put(PLANNED_TAG, PLANNED);
					}
				} catch (BizViolation bizViolation) {
					// A refusal for lack of equipment with the desired characteristics is
					// re-raised as a severe message under the same key, with the unit as argument.
					// Other violations are only logged and execute returns normally.
					if (RoadPropertyKeys.GATE__NO_DE_WITH_DESIRED_CHARACTERISTICS.equals(bizViolation
							.getMessageKey())) {
						RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
								RoadPropertyKeys.GATE__NO_DE_WITH_DESIRED_CHARACTERISTICS, null,
								new Object[] { tran.getTranUnit() });
					} else {
					    LOGGER.error("Error occured while calling xps for selectImportContainer" + bizViolation);
					}
				}
			}
		} else {
            // Marks that the handler was not called because severe errors were present.
            inOutDao.setXpsCallSkipped(true);
        }
	}

	private static final Logger LOGGER = Logger.getLogger(SelectImportContainerFromXps.class.getName());
}
