/*
 * Requests equipment selection for an export delivery from the equipment-control handler and
 * parses the reply onto the transaction. It keys the request by the container number assigned to
 * the transaction, not the one entered. When severe errors are already collected it does nothing
 * except mark the holder as having skipped the call. A non-null reply also tags the holder
 * PLANNED=TRUE for later steps.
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

public class SelectExportContainerFromXps extends XpsAdaptor {

	public static final String BEAN_ID = "selectExportContainer";

	private static final String PLANNED_TAG = "PLANNED";
	private static final String PLANNED = "TRUE";

	public SelectExportContainerFromXps() {
	}

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {
        if (RoadBizUtil.haveNoSevereErrors()) {

            final TruckTransaction tran = inOutDao.getTran();
            if (tran == null) {
                return;
            }

            // The assigned number may be null. The request is still sent if an order number or a
            // group id is present, and ctr is then passed on as null.
            String ctr = tran.getTranCtrNbrAssigned();
            String groupId = tran.getTranGroupId();
            if ((tran.getTranEqo() != null && StringUtils.hasLength(tran.getTranEqo().getEqboNbr()))
                    || ctr != null || groupId != null) {

                // A transaction without a gkey is saved first, so it is persisted before the
                // handler sees it.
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

                    // Runs only after the handler call has returned.
                    markXpsTPCErrorAsSevere();
                    if (responseMsg != null) {
                        XpsMsgParser.parseSelectEquipmentResponse(responseMsg, tran);
                        inOutDao.put(PLANNED_TAG, PLANNED);
                    }

                } catch(BizViolation bizViolation) {
                    // Any BizViolation thrown in the try block ends here: it is only logged, no
                    // message is added to the collector, PLANNED is not set and execute returns
                    // normally.
                    LOGGER.error("Error occured while calling xps for selectExportContainer" + bizViolation);
                }
            }
        } else {
            // Lets later steps tell that selection was not attempted because severe errors were
            // present.
            inOutDao.setXpsCallSkipped(true);
        }
    }

	private static final Logger LOGGER = Logger.getLogger(SelectExportContainerFromXps.class.getName());
}
