/*
 * Asks the equipment-control handler to select equipment for a swap delivery by the container
 * number entered on the transaction, then parses the reply onto that transaction. It runs only
 * while no severe errors are collected. Otherwise it flags the holder that the call was skipped. A
 * non-null reply also tags the holder PLANNED=TRUE.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.community.message.Message;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.xps.XpsMsgFactory;
import com.talbero.road.business.xps.XpsMsgParser;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

public class SelectExportContainerForSwap extends XpsAdaptor {

    public static final String BEAN_ID = "selectExportContainerForSwap";

    /**
     * Key and value put into the holder only after a reply has been parsed.
     */
    private static final String PLANNED_TAG = "PLANNED";
    private static final String PLANNED = "TRUE";

    public SelectExportContainerForSwap() {
	}

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {
        if (RoadBizUtil.haveNoSevereErrors()) {

            final TruckTransaction tran = inOutDao.getTran();
            if (tran == null) {
                return;
            }

            String ctr = tran.getTranCtrNbr();
            String groupId = tran.getTranGroupId();
            // A selection is requested only when there is an order with a non-empty number, a
            // container number or a group id. With none of these, execute changes nothing.
            if ((tran.getTranEqo() != null && StringUtils.hasLength(tran.getTranEqo()
                    .getEqboNbr())) || ctr != null || groupId != null) {

                // A transaction without a gkey is saved before the request is built from the
                // holder.
                if (tran.getTranGkey() == null) {
                    HibernateApi.getInstance().saveOrUpdate(tran);
                }

                try {
                    // Build selectEquipmentForDelivery Request
                    Message requestMsg = XpsMsgFactory.selectEquipmentRequest(inOutDao, ctr);

                    IEcHandler ec = getEcHandler(tran);
                    Message responseMsg = ec.selectEquipmentForDelivery(requestMsg, inOutDao.getGate()
                            .getDefaultYard());

                    markXpsTPCErrorAsSevere();
                    if (responseMsg != null) {
                        XpsMsgParser.parseSelectEquipmentResponse(responseMsg, tran);
                        inOutDao.put(PLANNED_TAG, PLANNED);
                    }

                } catch(BizViolation bizViolation) {
                    LOGGER.error("Error occured while calling xps for selectExportContainerForSwap" + bizViolation);
               }
            }
        } else {
            inOutDao.setXpsCallSkipped(true);
        }
	}

	private static final Logger LOGGER = Logger.getLogger(SelectExportContainerForSwap.class.getName());
}
