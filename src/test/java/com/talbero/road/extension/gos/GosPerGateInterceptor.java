/*
 * Answers a gate request with a GOS client whose URL comes from a system property, with a fixed
 * fallback, and whose user is named from the gate id found in the request.
 */
package com.talbero.road.extension.gos;

import com.talbero.external.road.AbstractGosAdaptorInterceptor;

/**
 * A terminal's GOS adaptor interceptor: the gate operating system is reached at the terminal's address (system
 * property terminal.gos.url, else http://localhost:9010/gos), each gate with its own user ("gate-" and the gate id
 * the request names).
 */
public class GosPerGateInterceptor extends AbstractGosAdaptorInterceptor {

    @Override
    public void getGosAddress(GosAdaptorExtensionContext inContext, GosAdaptorExtensionResponse inExtensionResponse) {
        String request = inContext.getXmlRequest();
        int start = request.indexOf("<gate-id>");
        // Takes the text between the first <gate-id> and the next </gate-id>, so
        // "<gate-id>G2</gate-id>" gives user "gate-G2"; a request without that tag gets the id
        // "ANY".
        String gateId = start < 0 ? "ANY" : request.substring(start + "<gate-id>".length(), request.indexOf("</gate-id>", start));
        GosClient client = new GosClient();
        client.setUrl(System.getProperty("terminal.gos.url", "http://localhost:9010/gos"));
        client.setUserName("gate-" + gateId);
        client.setPassword("gos");
        inExtensionResponse.setGosClient(client);
    }
}
