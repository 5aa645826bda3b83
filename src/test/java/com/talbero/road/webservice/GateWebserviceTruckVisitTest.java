/*
 * Tests drive gate requests through a `HostLauncher` whose log is written into an in-memory
 * buffer. Each request goes in either as an example file (`run`) or as inline XML (`request`), and
 * the answer string is parsed with JDOM so its attributes can be checked. Tests then read the
 * stored `TruckVisitDetails` through `HibernateApi`, or search the log buffer for the module's
 * SEVERE message lines. `onlyVisit` fails unless exactly one visit is stored, so several checks
 * double as proof that a request stored no second visit.
 */
package com.talbero.road.webservice;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.GateTaskTestSupport;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.TruckVisitDetails;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.List;

import junit.framework.TestCase;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The truck visit requests of the gate API (examples/gate), run through the launcher: create, update and
 * cancel a visit (an update with a scale weight scales the units on the truck to it, less the truck's tare),
 * and the module's answers to an unknown element (the request schema's, with validation on), to an empty required field, to an unknown
 * gate, stage, lane or visit key, and to a second create for the same truck.
 */
public class GateWebserviceTruckVisitTest extends TestCase {

    /**
     * Collects everything the launcher prints, so tests can look for message ids and schema errors
     * in `_out.toString()` and attach that text to failing asserts.
     */
    private ByteArrayOutputStream _out;
    private HostLauncher _launcher;

    /**
     * JUnit runs this before each test, so every test gets a new buffer and a newly started
     * launcher.
     */
    @Override
    protected void setUp() throws Exception {
        _out = new ByteArrayOutputStream();
        // The print stream flushes automatically, so the log text is in the buffer when an assert
        // reads it.
        _launcher = new HostLauncher(new PrintStream(_out, true));
        _launcher.start();
    }

    public void testCreateTruckVisitStoresTheVisit() throws Exception {
        // The answer nests `create-truck-visit-response`, then `truck-visit`; `gos-tv-key` echoes
        // the key sent in the example.
        Element visit = run("01-create-truck-visit.xml").getChild("create-truck-visit-response").getChild("truck-visit");
        assertEquals("1001", visit.getAttributeValue("gos-tv-key"));
        assertEquals("OK", visit.getAttributeValue("status"));
        assertEquals("ingate", visit.getAttributeValue("next-stage-id"));
        assertEquals("TRK001", visit.getChild("truck").getAttributeValue("license-nbr"));

        TruckVisitDetails tvdtls = onlyVisit();
        // `tv-key` in the answer is the stored visit's gkey as text, while `gos-tv-key` 1001 is
        // stored as a `Long`.
        assertEquals(visit.getAttributeValue("tv-key"), String.valueOf(tvdtls.getCvdGkey()));
        assertEquals(Long.valueOf(1001), tvdtls.getTvdtlsGosTvKey());
        assertEquals("TRK001", tvdtls.getTvdtlsTruckLicenseNbr());
        assertEquals("GATE1", tvdtls.getTvdtlsGate().getGateId());
        assertEquals(TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
    }

    public void testUpdateTruckVisitChangesTheCreatedVisit() throws Exception {
        // The update example names the visit by its key, so the create must run first.
        run("01-create-truck-visit.xml");
        Element visit = run("02-update-truck-visit.xml").getChild("update-truck-visit-response").getChild("truck-visit");
        TruckVisitDetails tvdtls = onlyVisit();
        assertEquals(String.valueOf(tvdtls.getCvdGkey()), visit.getAttributeValue("tv-key"));
        assertEquals("Driver One", tvdtls.getTvdtlsDriverName());
        assertEquals("DRV001", tvdtls.getTvdtlsDriverCardId());
    }

    /**
     * Worked case: the truck's tare is 15000 and the delivery sets the unit to 10000; an update
     * with scale weight 40000 gives 40000 - 15000 = 25000.
     */
    public void testUpdateTruckVisitScalesTheUnitOnTheTruckToTheScaleWeightLessTheTare() throws Exception {
        // a gate whose delivery takes the container's gross weight and puts the unit on the truck at ingate
        GateTaskTestSupport gate = new GateTaskTestSupport();
        // Stores truck TRK-W with its tare weight, which the scale update subtracts later.
        gate.importSnx("<snx><truck license-nbr=\"TRK-W\" tare-weight=\"15000\"/></snx>");
        // Gate GW handles DI transactions with these tasks, the last of which puts the unit on the
        // truck.
        gate.importGate("GW", "DI", "ReadContainer ReadUnitActive ApplyContainerGrossWeight PlaceUnitOnTruck", null);
        // A receive on another truck at GATE1 first brings the container in, so GW's delivery can
        // read it as an active unit.
        gate.createVisit("GATE1", "TRK-R", "41");
        gate.submit("GATE1", "ingate", "TRK-R", "41",
                "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\"><container eqid=\"CAIU2000001\" type=\"2200\"/></truck-transaction>");
        gate.createVisit("GW", "TRK-W", "42");
        gate.submit("GW", "ingate", "TRK-W", "42",
                "<truck-transaction tran-type=\"DI\"><container eqid=\"CAIU2000001\" gross-weight=\"10000\"/></truck-transaction>");
        Unit unit = GateTaskTestSupport.unit("CAIU2000001");
        // Before the update, the unit carries the delivery's gross weight.
        assertEquals(10000.0, unit.getUnitGoodsAndCtrWtKg(), 0.001);

        // `validate="false"` skips the request schema, as in the other inline requests;
        // `scale-weight` on the visit is what triggers the scaling.
        gate.request("<gate validate=\"false\"><update-truck-visit><gate-id>GW</gate-id><stage-id>ingate</stage-id><lane-id>L1</lane-id>"
                + "<truck license-nbr=\"TRK-W\" trucking-co-id=\"TRKC1\"/><truck-visit gos-tv-key=\"42\" scale-weight=\"40000\"/>"
                + "</update-truck-visit></gate>");
        // scale 40000 less tare 15000: the only unit on the truck weighs 25000
        assertEquals(gate.output(), 25000.0, unit.getUnitGoodsAndCtrWtKg(), 0.001);
    }

    /**
     * Cancelling needs the visit from the create example, so the create runs first.
     */
    public void testCancelTruckVisitCancelsTheVisit() throws Exception {
        run("01-create-truck-visit.xml");
        Element visit = run("27-cancel-truck-visit.xml").getChild("cancel-truck-visit-response").getChild("truck-visit");
        // The cancelled status shows in both the answer and the stored visit.
        assertEquals("CANCEL", visit.getAttributeValue("status"));
        assertEquals(TruckVisitStatusEnum.CANCEL, onlyVisit().getTvdtlsStatus());
    }

    public void testAnUnknownElementAnswersTheModulesMessage() throws Exception {
        Element response = run("28-unknown-element.xml");
        // An unhandled element still yields a `gate-response` root; the log line carries the
        // message id with its two arguments.
        assertEquals("gate-response", response.getName());
        assertTrue(_out.toString(), _out.toString().contains(
                "SEVERE GATE__NO_HANDLER_FOR_ELEMENT [openTheGatePleaseFacade, open-the-gate-please]"));
    }

    public void testAnEmptyTruckVisitKeyAnswersTheModulesMessage() throws Exception {
        run("01-create-truck-visit.xml");
        // The answer is ignored here; only the log and the stored visit are checked.
        _launcher.runRequest(new SAXBuilder().build(new StringReader(
                "<gate validate=\"false\"><cancel-truck-visit><truck-visit gos-tv-key=\"\"/></cancel-truck-visit></gate>")).getRootElement());
        assertTrue(_out.toString(), _out.toString().contains("SEVERE GATE__NO_VALUES_TO_FIND_TRUCK_VISIT"));
        // An empty key finds nothing, so the visit made above stays OK.
        assertEquals(TruckVisitStatusEnum.OK, onlyVisit().getTvdtlsStatus());
    }

    public void testAnUnknownGateStageOrLaneIsAnsweredAndNoVisitStored() throws Exception {
        // Each row gets one field wrong, then gives the message id expected for it.
        String[][] cases = {{"NOGATE", "ingate", "L1", "GATE__GATE_UNKNOWN"}, {"GATE1", "nostage", "L1", "GATE__STAGE_UNKNOWN"},
                {"GATE1", "ingate", "L9", "GATE__LANE_UNKNOWN"}};
        for (String[] c : cases) {
            Element visit = request("<gate validate=\"false\"><create-truck-visit><gate-id>" + c[0] + "</gate-id><stage-id>" + c[1]
                    + "</stage-id><lane-id>" + c[2] + "</lane-id><truck license-nbr=\"TRK009\"/><truck-visit gos-tv-key=\"9\"/>"
                    + "</create-truck-visit></gate>").getChild("create-truck-visit-response").getChild("truck-visit");
            // A rejected create still answers with a `truck-visit` element, marked TROUBLE and
            // holding a `messages` list whose first `message` names the cause.
            assertEquals("TROUBLE", visit.getAttributeValue("status"));
            assertEquals(c[3], visit.getChild("messages").getChild("message").getAttributeValue("message-id"));
        }
        // None of the three rejected creates may leave a stored visit.
        assertTrue(HibernateApi.getInstance().findEntitiesByName("TruckVisitDetails").isEmpty());
    }

    public void testTheRequestSchemaRefusesAnUnknownActionAndPassesAValidRequest() throws Exception {
        Element refused = run("30-unknown-element-validated.xml");
        // A request that fails the schema gets an empty root answer.
        assertEquals(0, refused.getChildren().size());
        assertTrue(_out.toString(), _out.toString().contains("cvc-complex-type.2.4.a: Invalid content was found starting with element 'open-the-gate-please'"));
        // The schema error must stop the request before any element handler runs.
        assertFalse(_out.toString(), _out.toString().contains("GATE__NO_HANDLER_FOR_ELEMENT"));

        // Without a `validate` attribute the schema applies, so this valid request also shows the
        // schema file was found.
        Element response = request("<gate><create-truck-visit><gate-id>GATE1</gate-id><stage-id>ingate</stage-id>"
                + "<lane-id>L1</lane-id><truck license-nbr=\"TRK001\"/><truck-visit gos-tv-key=\"1001\"/></create-truck-visit></gate>");
        assertFalse(_out.toString(), _out.toString().contains("SCHEMA_NOT_FOUND"));
        assertEquals(String.valueOf(onlyVisit().getCvdGkey()),
                response.getChild("create-truck-visit-response").getChild("truck-visit").getAttributeValue("tv-key"));
    }

    public void testCreateTruckVisitTakesTheScannedPoundsScaleWeightInKilograms() throws Exception {
        request("<gate validate=\"false\"><create-truck-visit><gate-id>GATE1</gate-id><stage-id>ingate</stage-id><lane-id>L1</lane-id>"
                + "<scale-weight-lb>22046.2</scale-weight-lb><truck license-nbr=\"TRK-LB\" trucking-co-id=\"TRKC1\"/>"
                + "<truck-visit gos-tv-key=\"43\"/></create-truck-visit></gate>");
        // 22046.2 lb × 0.45359237 ≈ 9999.99 kg, within 0.1 of 10000.
        assertEquals(_out.toString(), 10000.0, onlyVisit().getTvdtlsScaleWeight(), 0.1);
    }

    public void testASecondCreateFindsTheTrucksVisitAndAnUnknownKeyCancelsNothing() throws Exception {
        run("01-create-truck-visit.xml");
        // The second create for the same truck returns the first visit's gkey, and `onlyVisit`
        // confirms no second visit was stored.
        Element again = run("01-create-truck-visit.xml").getChild("create-truck-visit-response").getChild("truck-visit");
        assertEquals(String.valueOf(onlyVisit().getCvdGkey()), again.getAttributeValue("tv-key"));

        request("<gate validate=\"false\"><cancel-truck-visit><truck-visit gos-tv-key=\"4444\"/></cancel-truck-visit></gate>");
        // An unknown key logs this message and leaves the existing visit's status at OK.
        assertTrue(_out.toString(), _out.toString().contains("SEVERE GATE__NO_ACTIVE_TRUCK_VISIT_FOR_KEY [null, 4444]"));
        assertEquals(TruckVisitStatusEnum.OK, onlyVisit().getTvdtlsStatus());
    }

    /**
     * Parses the inline XML, runs it and parses the answer string back into an element.
     */
    private Element request(String inXml) throws Exception {
        String answer = _launcher.runRequest(new SAXBuilder().build(new StringReader(inXml)).getRootElement());
        return new SAXBuilder().build(new StringReader(answer)).getRootElement();
    }

    /**
     * Reads an example request from `examples/gate`, relative to the working directory.
     */
    private Element run(String inExample) throws Exception {
        String answer = _launcher.runRequestFile(new File("examples/gate", inExample));
        return new SAXBuilder().build(new StringReader(answer)).getRootElement();
    }

    /**
     * Asserts that exactly one truck visit is stored and returns it.
     */
    private static TruckVisitDetails onlyVisit() {
        List<Object> visits = HibernateApi.getInstance().findEntitiesByName("TruckVisitDetails");
        assertEquals(1, visits.size());
        return (TruckVisitDetails) visits.get(0);
    }
}
