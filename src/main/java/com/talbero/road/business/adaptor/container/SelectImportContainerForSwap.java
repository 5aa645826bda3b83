/*
 * Selects, through the equipment-control handler, an alternative import container for a swap,
 * keyed by the container number entered on the transaction. Unlike the other selectors in this
 * package, it parses the reply into the holder rather than onto the transaction. It also does
 * nothing at all, without flagging a skipped call, when severe errors exist or the holder has no
 * transaction. A non-null reply tags the holder PLANNED=TRUE.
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

public class SelectImportContainerForSwap extends XpsAdaptor {

	public static final String BEAN_ID = "selectImportContainerForSwap";

	private static final String PLANNED_TAG = "PLANNED";
	private static final String PLANNED = "TRUE";

	public SelectImportContainerForSwap() {
	}

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {

        final TruckTransaction tran = inOutDao.getTran();

        if (RoadBizUtil.haveNoSevereErrors() && tran != null) {

            String ctrId = tran.getTranCtrNbr();
            String blNbr = tran.getTranBlNbr();
            String groupId = tran.getTranGroupId();
            String idoId = tran.getTranIdoId();

            // Any one of the BL number, group id, IDO id or container number is enough to ask for
            // a selection. With none of them, nothing happens.
            if (blNbr != null || groupId != null || idoId != null || ctrId != null) {
                // A transaction without a gkey is saved before the request is built.
                if (tran.getTranGkey() == null) {
                    HibernateApi.getInstance().saveOrUpdate(tran);
                }
                try {
                    Message requestMsg = XpsMsgFactory.selectEquipmentRequest(inOutDao, ctrId);
                    IEcHandler ec = getEcHandler(tran);
                    Message responseMsg = ec.selectEquipmentForDelivery(requestMsg, inOutDao.getGate()
                            .getDefaultYard());
                    // Reached only when the handler call returns without a BizViolation.
                    markXpsTPCErrorAsSevere();
                    if (responseMsg != null) {
                        // The swap parser receives the whole holder, not just the transaction.
                        XpsMsgParser.parseSelectEquipmentForSwapResponse(responseMsg, inOutDao);
                        inOutDao.put(PLANNED_TAG, PLANNED);
                    }
                } catch (BizViolation bizViolation) {
                    // When the handler reports no equipment with the desired characteristics, a
                    // severe message is recorded under a different key, the no-alternate-container
                    // one, with the transaction's unit as its argument. Any other violation is
                    // only logged, and execute returns normally.
                    if (RoadPropertyKeys.GATE__NO_DE_WITH_DESIRED_CHARACTERISTICS
                            .equals(bizViolation.getMessageKey())) {
                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                RoadPropertyKeys.NO_ALTERNATE_CONTAINER_AVAILABLE, null,
                                new Object[]{tran.getTranUnit()});
                    } else {
                        LOGGER.error("Error occurred while calling xps for selectEmptyContainerForSwap" +
                                bizViolation);
                    }
                }
            }
        }
    }

	private static final Logger LOGGER = Logger.getLogger(SelectImportContainerForSwap.class.getName());

}
