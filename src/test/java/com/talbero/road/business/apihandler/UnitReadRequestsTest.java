/*
 * Runs read-preadvise and read-order for three containers in turn: one never stored, one received
 * empty through a gate transaction, and one advised through the preadvise screen. Refusals appear
 * only as SEVERE messages in the output while the responses stay empty, so the tests search the
 * output buffer as well as the responses.
 */
package com.talbero.road.business.apihandler;

import com.talbero.framework.launch.HostLauncher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Arrays;

import junit.framework.TestCase;
import org.jdom.input.SAXBuilder;

/**
 * read-preadvise and read-order look the container up among the stored equipment and its unit visits:
 * an unknown container is reported unknown; a container dropped off empty into the yard is known, but
 * has no preadvised unit, so it has no preadvise and no orders.
 */
public class UnitReadRequestsTest extends TestCase {

    public void testContainersWithoutAPreadvisedUnit() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        // The trucking company data and its lines are imported before any gate request.
        launcher.importSnxFile(new File("examples/snx/trucking-companies.xml"));
        launcher.importSnxFile(new File("examples/snx/trucking-company-lines.xml"));
        launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));

        String preadvise = launcher.runRequestFile(new File("examples/gate/08-read-preadvise.xml"));
        assertTrue(preadvise, preadvise.contains("<read-preadvise-response />"));
        // The example's container TCLU1000002 is unknown here: the response is empty and the
        // message names the container.
        assertTrue(out.toString(), out.toString().contains("SEVERE EQ_ID_UNKOWN [TCLU1000002]"));
        String orders = launcher.runRequestFile(new File("examples/gate/09-read-order.xml"));
        assertTrue(orders, orders.contains("<read-order-response>") && orders.contains("<eq-orders />"));
        // read-order answers an empty eq-orders element for the same container and reports it with
        // a different message.
        assertTrue(out.toString(), out.toString().contains("SEVERE GATE__EQUIPMENT_NOT_FOUND_FOR_ID [TCLU1000002]"));

        // the empty container TCLU1000003 of line MSL is received into the yard
        String received = launcher.runRequest(new SAXBuilder().build(new StringReader("<gate><submit-transaction>"
                + "<gate-id>GATE1</gate-id><stage-id>ingate</stage-id><lane-id>L1</lane-id>"
                + "<truck license-nbr=\"TRK001\" trucking-co-id=\"TRKC1\"/><truck-visit gos-tv-key=\"1001\"/>"
                + "<truck-transaction tran-type=\"RM\" line-id=\"MSL\"><container eqid=\"TCLU1000003\" type=\"2200\"/>"
                + "</truck-transaction></submit-transaction></gate>")).getRootElement());
        // The receipt must succeed for the later reads to test a container that is known.
        assertTrue(received, received.contains("<container eqid=\"TCLU1000003\"") && received.contains("status=\"OK\""));

        launcher.runRequest(new SAXBuilder().build(new StringReader(
                "<gate><read-preadvise><container eqid=\"TCLU1000003\"/></read-preadvise></gate>")).getRootElement());
        // Now that the equipment exists, the message changes to NOT_PREADVISED.
        assertTrue(out.toString(), out.toString().contains("SEVERE NOT_PREADVISED [TCLU1000003]"));
        launcher.runRequest(new SAXBuilder().build(new StringReader(
                "<gate><read-order><container eqid=\"TCLU1000003\"/></read-order></gate>")).getRootElement());
        // read-order reports the missing unit rather than missing equipment.
        assertTrue(out.toString(), out.toString().contains("SEVERE GATE__UNIT_NOT_FOUND_FOR_ID [TCLU1000003]"));
    }

    public void testAUnitAdvisedFromThePreadviseFormIsRead() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        // a gate transaction stores the container type 2200
        launcher.importSnxFile(new File("examples/snx/line-operators.xml"));
        launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));
        launcher.runRequestFile(new File("examples/gate/10-submit-transaction.xml"));
        // The screen runs its steps in list order, selections and field values first and the save
        // click last; the unit it saves is the one the read below finds.
        launcher.runScreen("ulc:preadvise", Arrays.asList("GATE1", "preadvise", "PREADVVES", "select:transactionTypeDropdown=1",
                "set:unitPrimaryEqIdFull=TCLU1000002", "set:unitPrimaryEqtype=EquipType:2200", "click:SAVE_TRANSACTION"));

        String preadvise = launcher.runRequestFile(new File("examples/gate/08-read-preadvise.xml"));
        // The unit comes back advised and empty, with the equipment as its primary.
        assertTrue(preadvise, preadvise.contains("<unit id=\"TCLU1000002\" category=\"STRGE\" freight-kind=\"MTY\" visit-state=\"ADVISED\""
                + " facility=\"FCY\" transit-state=\"S10_ADVISED\">"));
        assertTrue(preadvise, preadvise.contains("<equipment eqid=\"TCLU1000002\" type=\"2200\" role=\"PRIMARY\" />"));
        // No step of this test may have reported an error.
        assertFalse(out.toString(), out.toString().contains("SEVERE"));
    }
}
