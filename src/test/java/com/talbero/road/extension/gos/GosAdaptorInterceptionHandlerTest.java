/*
 * Starts a JDK HttpServer on a free loopback port to act as the GOS, points terminal.gos.url at it
 * and enables outbound GOS. It then runs the ingate of gate GNR twice: once before and once after
 * the GOS adaptor extension is imported. The server appends each request's Authorization header
 * and body to _received and always answers with a SOAP envelope holding an error gos-response. The
 * first run must leave the lane ACTIVE and the server untouched; the second must reach the server
 * and leave the lane GOS_FAIL.
 */
package com.talbero.road.extension.gos;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.adaptor.GateTaskTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import junit.framework.TestCase;

/**
 * The ingate task NotifyResumeOnSuccess calls the GOS at the address the stored GOS_ADAPTOR_INTERCEPTOR extension
 * gives: the terminal's GosPerGateInterceptor sends the notify-resume, as user gate-GNR, to the test's GOS (a SOAP end
 * point on the loopback), whose error answer marks the lane GOS_FAIL. Without the extension no GOS address is set:
 * the call is only echoed (OK_TEST), no GOS hears of the truck and the lane is ACTIVE.
 */
public class GosAdaptorInterceptionHandlerTest extends TestCase {

    /**
     * Written by the server's handler and read by the test; each request adds its header, a space,
     * then its body.
     */
    private final StringBuilder _received = new StringBuilder();

    public void testNotifyResumeGoesToTheExtensionsGos() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the URL.
        HttpServer gos = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gos.createContext("/gos", new HttpHandler() {
            public void handle(HttpExchange inExchange) throws java.io.IOException {
                // A request without an Authorization header makes getFirst return null, and the
                // text "null" is appended.
                _received.append(inExchange.getRequestHeaders().getFirst("Authorization")).append(' ').append(read(inExchange.getRequestBody()));
                // The inner gos-response is escaped because it travels as text inside
                // basicInvokeResult; its SEVERE status is the error answer that marks the lane
                // GOS_FAIL.
                byte[] reply = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                        + "<basicInvokeResponse><basicInvokeResult>&lt;gos-response status=\"3\" status-id=\"SEVERE\"/&gt;"
                        + "</basicInvokeResult></basicInvokeResponse></soapenv:Body></soapenv:Envelope>").getBytes("UTF-8");
                // The exact length is declared because the whole reply is known before it is sent.
                inExchange.sendResponseHeaders(200, reply.length);
                OutputStream out = inExchange.getResponseBody();
                out.write(reply);
                // Closing the response body completes the exchange for the client.
                out.close();
            }
        });
        gos.start();
        // The URL must carry the port that the server actually bound.
        System.setProperty("terminal.gos.url", "http://127.0.0.1:" + gos.getAddress().getPort() + "/gos");
        try {
            GateTaskTestSupport gate = new GateTaskTestSupport();
            // Outbound GOS is on for both runs, so the first run's empty _received comes from the
            // missing extension, not from GOS being off.
            launcher(gate).setSetting("GOS_OUTBOUND_ENABLED", "true");
            launcher(gate).importSnxFile(new java.io.File("examples/extensions/gos-gate.xml"));
            gate.createVisit("GNR", "TRK-A", "51");
            gate.stageDone("GNR", "ingate", "TRK-A", "51");
            assertEquals(gate.output(), "ACTIVE", lane("GNR").getLaneGosStatus());
            // The server received nothing while no extension was registered.
            assertEquals("", _received.toString());

            launcher(gate).importSnxFile(new java.io.File("examples/extensions/gos-adaptor-interceptor.xml"));
            gate.createVisit("GNR", "TRK-B", "52");
            gate.stageDone("GNR", "ingate", "TRK-B", "52");
            assertEquals(gate.output(), "GOS_FAIL", lane("GNR").getLaneGosStatus());
            // HTTP basic authentication of gate-GNR:gos
            assertTrue(_received.toString(), _received.toString().startsWith("Basic Z2F0ZS1HTlI6Z29z "));
            // The request body carries the notify-resume XML, escaped inside the SOAP message and
            // naming gate GNR.
            assertTrue(_received.toString(), _received.toString().contains("&lt;notify-resume&gt;&lt;gate-id&gt;GNR&lt;/gate-id&gt;"));
        } finally {
            // Clearing the property and stopping the server in finally keeps them out of later
            // tests, even when an assertion fails.
            System.clearProperty("terminal.gos.url");
            gos.stop(0);
        }
    }

    private static String read(InputStream inIn) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = inIn.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    /**
     * Returns the first stored lane whose gate has that id, or null when there is none.
     */
    private static GateLane lane(String inGateId) {
        for (Object o : HibernateApi.getInstance().findEntitiesByName("GateLane")) {
            GateLane lane = (GateLane) o;
            if (lane.getGatelnGate() != null && inGateId.equals(lane.getGatelnGate().getGateId())) {
                return lane;
            }
        }
        return null;
    }

    /**
     * Reads the private _launcher field by reflection, as GateTaskTestSupport offers no accessor
     * for it.
     */
    private static HostLauncher launcher(GateTaskTestSupport inGate) throws Exception {
        java.lang.reflect.Field field = GateTaskTestSupport.class.getDeclaredField("_launcher");
        field.setAccessible(true);
        return (HostLauncher) field.get(inGate);
    }
}
