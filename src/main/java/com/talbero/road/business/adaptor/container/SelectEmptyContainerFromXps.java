/*
 * Asks XPS for an empty container for delivery, but only while no severe errors have been
 * collected. A request built from the holder and the transaction's assigned container number goes
 * through the transaction's EC handler for the holder's yard. A non-null reply is parsed into the
 * transaction, and then the readContainer, readUnitActive and readContainerPosition gate tasks run
 * on the holder. BizViolations are appended to the message chain rather than thrown. If severe
 * errors exist or the request cannot be built, the holder's XPS call is flagged as skipped.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.community.message.Message;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.road.business.adaptor.IGateTaskAdaptor;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.xps.XpsMsgFactory;
import com.talbero.road.business.xps.XpsMsgParser;

import org.apache.log4j.Logger;

/**
 * Asks XPS to select an empty container for delivery and reads the selected container and unit.
 */
public class SelectEmptyContainerFromXps extends XpsAdaptor {

    public static final String BEAN_ID = "selectEmptyContainer";
    private static final String PLANNED_TAG = "PLANNED";
    private static final String PLANNED = "TRUE";

    public void execute(TransactionAndVisitHolder inOutDao) {
        TruckTransaction tran = inOutDao.getTran();
        if(RoadBizUtil.haveNoSevereErrors()){
            String ctrId = tran.getTranCtrNbrAssigned();
            Message requestMsg = null;
            try {
            	requestMsg = XpsMsgFactory.selectEmptyRequest(inOutDao, ctrId);
            }catch (BizViolation bve) {
            	// When the request cannot be built, requestMsg stays null, so the handler is never
            	// called.
            	inOutDao.setXpsCallSkipped(true);
                RoadBizUtil.appendExceptionChain(bve);
            }

            if(requestMsg != null){
				IEcHandler ec = getEcHandler(tran);
				Message responseMsg = ec.selectEquipmentForDelivery(requestMsg, inOutDao.getYard());
                // Runs right after the handler call, whether or not a response came back.
                markXpsTPCErrorAsSevere();
                if (responseMsg != null) {
				    try {
                    	// The reads run only if the parse throws no BizViolation, and PLANNED is
                    	// set only when the parse and all three reads finish.
                    	XpsMsgParser.parseSelectEquipmentResponse(responseMsg, tran);
                    	readContainerAndUnit(inOutDao);
                        //And the booleans are used as water marks to avoid future replans.
                        inOutDao.put(PLANNED_TAG, PLANNED);
                    }catch (BizViolation bve) {
                        RoadBizUtil.appendExceptionChain(bve);
					}
                }
            }
        }else{
            // With severe errors already collected, no request is built or sent.
            inOutDao.setXpsCallSkipped(true);
        }
    }

    /**
     * Calls specialized gate tasks which can read container, unit and its position
     * @param inDao the tran and visit holder
     */
    private void readContainerAndUnit(TransactionAndVisitHolder inDao) throws BizViolation {
        ((IGateTaskAdaptor) Roastery.getBean("readContainer")).execute(inDao);
        ((IGateTaskAdaptor) Roastery.getBean("readUnitActive")).execute(inDao);
        ((IGateTaskAdaptor) Roastery.getBean("readContainerPosition")).execute(inDao);
    }

    private static final Logger LOGGER = Logger.getLogger(SelectEmptyContainerFromXps.class.getName());
}
