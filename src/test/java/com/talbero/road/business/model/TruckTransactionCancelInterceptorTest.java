/*
 * Registers NoCancelOfEmptiesInterceptor under the extension name that the cancel looks up,
 * creates a visit and submits a transaction from the gate examples, then cancels that transaction
 * by its container number. The assertions check that the veto's message appears in the output and
 * that the stored transaction still has status OK. The output buffer is both the evidence of the
 * veto and the failure message.
 */
package com.talbero.road.business.model;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.atoms.TranStatusEnum;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;

import junit.framework.TestCase;

import org.jdom.input.SAXBuilder;

/**
 * Cancelling a transaction (gate API cancel-transaction) first runs the TRANSACTION_ACTION_INTERCEPTOR extension named
 * TruckTransactionCancelInterceptor: the terminal's NoCancelOfEmptiesInterceptor vetoes the cancel of the example's
 * receive-empty transaction, which the built-in cancel would cancel (GateWebserviceTransactionTest).
 */
public class TruckTransactionCancelInterceptorTest extends TestCase {

    public void testCancelRunsTheNamedExtension() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        launcher.importSnxFile(new File("examples/snx/line-operators.xml"));
        launcher.importSnx(new SAXBuilder().build(new StringReader("<snx><extension name=\"TruckTransactionCancelInterceptor\""
                + " type=\"TRANSACTION_ACTION_INTERCEPTOR\" class=\"" + NoCancelOfEmptiesInterceptor.class.getName() + "\"/></snx>")).getRootElement());
        // The visit must exist before the transaction submit that belongs to it, so the request
        // files run in this order.
        launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));
        launcher.runRequestFile(new File("examples/gate/10-submit-transaction.xml"));

        launcher.runRequest(new SAXBuilder().build(new StringReader("<gate validate=\"false\"><cancel-transaction>"
                + "<truck-transaction ctr-nbr=\"TCLU1000001\"/></cancel-transaction></gate>")).getRootElement());
        // The vetoed cancel shows up as this message with the container number in brackets;
        // runRequest itself does not throw.
        assertTrue(out.toString(), out.toString().contains("TERMINAL_EMPTY_MAY_NOT_BE_CANCELLED [TCLU1000001]"));
        // Only one transaction was created, so get(0) is that one; status OK shows the cancel was
        // not applied.
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().findEntitiesByName("TruckTransaction").get(0);
        assertEquals(out.toString(), TranStatusEnum.OK, tran.getTranStatus());
    }
}
