/*
 * Builds a reset command for a lane's pedestal devices as an XML string and sends it to GOS.
 * getMessageContent builds a gos root with one device-cmd holding the lane-id. Each lane console
 * adds a device element, keyed by its hardware id, with a reset child. With no lane, or a lane
 * without consoles, a bare reset goes directly under device-cmd instead. sendMessage is protected
 * and hands the string to callGos along with the gos and device-cmd element names.
 */
package com.talbero.road.business.adaptor.thirdparty.gos;

import java.util.Set;

import com.talbero.argo.business.model.Lane;
import com.talbero.argo.util.XmlUtil;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.reference.Console;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.jdom.Document;
import org.jdom.Element;

public class ResetPedestal extends GosAdaptor implements IRoadGroovyConsts {

    public static final String BEAN_ID = "resetPedestal";

    @Override
    public void execute(final TransactionAndVisitHolder inWfCtx) {
        execute(inWfCtx.getLane());
    }

    public void execute(final Lane inLane) {
        String pedestalMsg = getMessageContent(inLane);
        sendMessage(pedestalMsg);
    }

    public String getMessageContent(final Lane inLane) {
        Element eGosRequest = new Element("gos");
        // The root is wrapped in a Document so the whole request can be serialized at the end.
        Document dGosRequest = new Document(eGosRequest);
        Element eDeviceCmd = new Element("device-cmd");
        eGosRequest.addContent(eDeviceCmd);
        if (inLane != null) {
            Element eLaneId = new Element("lane-id");
            eDeviceCmd.addContent(eLaneId);
            eLaneId.setText(inLane.getLaneId());
            if (inLane.getLaneConsoles() != null && !inLane.getLaneConsoles().isEmpty()) {
                // The consoles come from a raw set and are cast; each console gets its own device
                // element with its own reset.
                for (Console con : (Set<Console>) inLane.getLaneConsoles()) {
                    Element eDevice = new Element("device");
                    eDevice.setAttribute("id", con.getHwId());
                    eDeviceCmd.addContent(eDevice);
                    Element eReset = new Element("reset");
                    eDevice.addContent(eReset);
                }
            } else {
                //reset without a device
                Element eReset = new Element("reset");
                eDeviceCmd.addContent(eReset);
            }
        } else {
            //reset without a device
            Element eReset = new Element("reset");
            eDeviceCmd.addContent(eReset);
        }
        return XmlUtil.toString(dGosRequest, false);
    }

    protected void sendMessage(final String inMsg) {
        callGos(inMsg, "gos", "device-cmd");
    }
}
