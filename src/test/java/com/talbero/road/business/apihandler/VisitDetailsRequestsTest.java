/*
 * Creates a visit with one deliver-import transaction and checks four read requests against it.
 * The expected openings of the visit and transaction elements are built from the stored keys,
 * since those keys are generated, and are reused in each check.
 */
package com.talbero.road.business.apihandler;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import junit.framework.TestCase;

/**
 * The visit's detail requests through the launcher, after the visit got a deliver-import transaction:
 * its details (directly and through the custom request naming the details handler), its stages and
 * the pickup appointments still open for its truck (none are stored).
 */
public class VisitDetailsRequestsTest extends TestCase {

    public void testTheVisitsDetailsStagesAndAppointments() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));
        launcher.runRequestFile(new File("examples/gate/11-submit-multiple-transactions.xml"));
        TruckVisitDetails tv = (TruckVisitDetails) HibernateApi.getInstance().findEntitiesByName("TruckVisitDetails").get(0);
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().findEntitiesByName("TruckTransaction").get(0);
        // Only the start of each element is built, so the checks ignore any attributes written
        // after these.
        String visit = "<truck-visit tv-key=\"" + tv.getCvdGkey() + "\" gos-tv-key=\"1001\"";
        String transaction = "<truck-transaction tran-key=\"" + tran.getTranGkey() + "\" tran-nbr=\"" + tran.getTranNbr() + "\"";

        String details = launcher.runRequestFile(new File("examples/gate/13-request-visit-details.xml"));
        assertTrue(details, details.contains("<request-visit-details-response>") && details.contains(visit));
        assertTrue(details, details.contains(transaction) && details.contains("<container eqid=\"TCLU1000002\""));

        // The custom request answers with the same visit and transaction as the direct details
        // request.
        String custom = launcher.runRequestFile(new File("examples/gate/26-custom.xml"));
        assertTrue(custom, custom.contains("<custom-response>") && custom.contains(visit) && custom.contains(transaction));

        String stages = launcher.runRequestFile(new File("examples/gate/14-request-stage-details.xml"));
        assertTrue(stages, stages.contains("<gate-stage stage-id=\"ingate\" stage-order=\"1\""));
        // The transaction's ingate stage shows the TROUBLE status.
        assertTrue(stages, stages.contains("<transaction-stage seq=\"1\" order=\"1\" id=\"ingate\" status=\"TROUBLE\""));

        String appointments = launcher.runRequestFile(new File("examples/gate/15-request-pickup-appointments.xml"));
        // The visit element closes with no children, and the appointments element is empty.
        assertTrue(appointments, appointments.contains(visit + " />") && appointments.contains("<appointments />"));
        // This test checks the output for FAILURE lines, not for SEVERE ones.
        assertFalse(out.toString(), out.toString().contains("FAILURE"));
    }
}
