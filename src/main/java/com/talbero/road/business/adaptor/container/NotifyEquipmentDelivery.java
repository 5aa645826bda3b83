/*
 * Gate task that builds a notify-equipment-delivery request from the truck visit and hands it to
 * that visit's EC handler, together with the gate's default yard. It runs only when the holder has
 * both a truck visit and a gate and no severe error has been collected yet. A BizViolation is
 * logged and not rethrown, so the gate flow carries on.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.community.message.Message;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.xps.XpsMsgFactory;

import org.apache.log4j.Logger;

/**
 *  Sends a notify-equipment-delivery request for the truck visit to XPS.
 *  
 */
public class NotifyEquipmentDelivery extends XpsAdaptor {
	
	public static final String BEAN_ID = "notifyEquipmentDelivery ";
	
	@Override
	public void execute(TransactionAndVisitHolder inOutDao) {
		final TruckVisitDetails tvdtls = inOutDao.getTv();
		// Any severe message collected earlier by other tasks suppresses the call.
		if (tvdtls  != null && inOutDao.getGate() != null && RoadBizUtil.haveNoSevereErrors()) {
			try {  
				Message requestMsg = XpsMsgFactory.notifyEquipmentDeliveryRequest(tvdtls);
				IEcHandler ec = getEcHandler(tvdtls);
				ec.processNotifyEquipmentDelivery(requestMsg, inOutDao.getGate().getDefaultYard());
				markXpsTPCErrorAsSevere();

			} catch (BizViolation bizViolation) {
				// Only logged: no message is added to the road message collector.
				LOGGER.error("Error occured while calling xps for NotifyEquipmentDelivery" + bizViolation , bizViolation);
			}
		}
	}
	
	private static final Logger LOGGER = Logger.getLogger(NotifyEquipmentDelivery.class.getName());
}
