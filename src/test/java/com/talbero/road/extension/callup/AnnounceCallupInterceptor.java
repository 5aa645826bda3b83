/*
 * Replaces the callup message sending with an INFO message, TERMINAL_TRUCK_CALLED_UP, that carries
 * the truck's license; the response object is left untouched.
 */
package com.talbero.road.extension.callup;

import com.talbero.external.road.AbstractSendTruckCallupMsgInterceptor;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.business.util.RoadBizUtil;

/**
 * A terminal's send-callup-message interceptor: instead of a GOS message, the truck's callup is announced to the
 * gate clerk as a message naming the truck.
 */
public class AnnounceCallupInterceptor extends AbstractSendTruckCallupMsgInterceptor {

    @Override
    public void sendMessage(SendTruckCallupMsgExtensionContext inContext, SendTruckCallupMsgExtensionResponse inResponse) {
        // The license is the message parameter, so the stage-done response shows, for example,
        // TERMINAL_TRUCK_CALLED_UP TRK-9.
        RoadBizUtil.appendMessage(MessageLevel.INFO, PropertyKeyFactory.valueOf("TERMINAL_TRUCK_CALLED_UP"),
                inContext.getDao().getTv().getTvdtlsTruckLicenseNbr());
    }
}
