// Stand-in for the host platform's equipment control handler (bean "ecHandler"): the stand-in has no equipment control system (XPS) to talk to, so it keeps the requests sent to it and answers none.
package com.talbero.inventory.business.moves;

import com.talbero.argo.business.model.Yard;
import com.talbero.community.message.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every request is kept, in the order sent, as "message id: request text" (the Bento node the message
 * carries), for the launcher to print what a job or task sent. A request that expects an answer gets none
 * (null): there is no system to give one.
 */
public class XpsEcHandler implements IEcHandler {

    private static final List<String> SENT = new ArrayList<String>();

    /**
     * @return the requests sent so far, oldest first
     */
    public static List<String> getSentRequests() {
        synchronized (SENT) {
            return Collections.unmodifiableList(new ArrayList<String>(SENT));
        }
    }

    private static Message keep(Message inRequest) {
        synchronized (SENT) {
            SENT.add(inRequest.getMessageID() + ": " + inRequest.getData());
        }
        return null;
    }

    @Override
    public Message adviseUnit(Message a0, Yard a1) {
        return keep(a0);
    }

    @Override
    public Message assignPosition(Message a0, Yard a1) {
        return keep(a0);
    }

    @Override
    public void exchangeLaneUpdate(Message a0, Yard a1) {
        keep(a0);
    }

    @Override
    public Message planDelivery(Message a0, Yard a1) {
        return keep(a0);
    }

    @Override
    public Message planIFTUnitToYard(Message a0, Yard a1) {
        return keep(a0);
    }

    @Override
    public Message processNotifyEquipmentDelivery(Message a0, Yard a1) {
        return keep(a0);
    }

    @Override
    public Message selectEquipmentForDelivery(Message a0, Yard a1) {
        return keep(a0);
    }

    @Override
    public Message workInstructionUpdate(Message a0, Yard a1) {
        return keep(a0);
    }

    @Override
    public Message xdAdviseUnit(Message a0, Yard a1) {
        return keep(a0);
    }
}
