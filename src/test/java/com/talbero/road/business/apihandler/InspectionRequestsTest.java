/*
 * Runs the gate API's inspection requests through a HostLauncher and checks the stored
 * RoadInspection and the read-back XML. Each test starts its own launcher, records an inspection
 * from an example file or from an inline request built by request, then reads the entity and the
 * responses. The last test builds two truck visits to check that a read by truck picks the visit
 * of the named trucking company.
 */
package com.talbero.road.business.apihandler;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.model.RoadInspection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.List;

import junit.framework.TestCase;
import org.jdom.input.SAXBuilder;

/**
 * record-inspection stores an inspection of the container at lane L1 and answers its key;
 * read-inspection reads it back by the container's id, or by the truck of its visit.
 */
public class InspectionRequestsTest extends TestCase {

    public void testARecordedInspectionIsReadBack() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();

        String recorded = launcher.runRequestFile(new File("examples/gate/06-record-inspection.xml"));
        // Recording creates exactly one inspection.
        List<Object> inspections = HibernateApi.getInstance().findEntitiesByName("RoadInspection");
        assertEquals(1, inspections.size());
        RoadInspection inspection = (RoadInspection) inspections.get(0);
        // The response's key is the gkey of the stored inspection.
        assertTrue(recorded, recorded.contains("<inspection key=\"" + inspection.getInspGkey() + "\" />"));
        assertEquals("TCLU1000001", inspection.getInspEqId());
        assertEquals("TRK001", inspection.getInspLicense());
        assertEquals("2200", inspection.getInspEqtypId());
        assertEquals("LINE1", inspection.getInspLineOp());
        assertEquals("L1", inspection.getInspLane().getLaneId());

        String read = launcher.runRequestFile(new File("examples/gate/07-read-inspection.xml"));
        assertTrue(read, read.contains("<lane-id>L1</lane-id>"));
        assertTrue(read, read.contains("<equipment eqid=\"TCLU1000001\" type=\"2200\" line-id=\"LINE1\">"));
        assertTrue(read, read.contains("<truck license-nbr=\"TRK001\" />"));
        // The captured log must hold no SEVERE line.
        assertFalse(out.toString(), out.toString().contains("SEVERE"));
    }

    public void testAReeferIsDryFlagIsStoredAsABoolean() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();

        // The reefer-details element carries is-dry as the text "true".
        request(launcher, "<record-inspection>"
                + "<gate-id>GATE1</gate-id><stage-id>ingate</stage-id><lane-id>L1</lane-id><truck license-nbr=\"TRK001\"/>"
                + "<equipment eqid=\"TCLU1000001\" type=\"2200\" line-id=\"LINE1\"><reefer-details is-dry=\"true\"/></equipment>"
                + "</record-inspection>");
        List<Object> inspections = HibernateApi.getInstance().findEntitiesByName("RoadInspection");
        assertEquals(out.toString(), 1, inspections.size());
        // Compared with Boolean.TRUE, so the text must have been stored as a Boolean.
        assertEquals(Boolean.TRUE, ((RoadInspection) inspections.get(0)).getInspIsDry());
    }

    public void testRecordedDamagesAreReadBack() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream(), true));
        launcher.start();

        launcher.runRequestFile(new File("examples/gate/29-record-inspection-damages.xml"));
        RoadInspection inspection = (RoadInspection) HibernateApi.getInstance().findEntitiesByName("RoadInspection").get(0);
        // Two damage items are stored. The inspection's severity is MAJOR, while its items are one
        // MINOR and one MAJOR.
        assertEquals(2, inspection.getInspDamages().getDmgsItems().size());
        assertEquals("MAJOR", inspection.getInspDamageSeverity().getKey());

        String read = launcher.runRequestFile(new File("examples/gate/07-read-inspection.xml"));
        assertTrue(read, read.contains("<damage severity=\"MINOR\" type=\"DENT\" component-id=\"DOOR\" />"));
        assertTrue(read, read.contains("<damage severity=\"MAJOR\" type=\"HOLE\" component-id=\"ROOF\" />"));
    }

    public void testReadByTruckFindsTheVisitOfTheGivenTruckingCompany() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream(), true));
        launcher.start();
        // The line operator and both trucking companies must exist before the visits name them.
        launcher.importSnxFile(new File("examples/snx/line-operators.xml"));
        launcher.importSnxFile(new File("examples/snx/trucking-companies.xml"));

        // Truck T1 of each company brings in its own empty, which is inspected; the TRKC2 visit is the newer.
        for (int i = 1; i <= 2; i++) {
            // Both trucks have id T1. Pass 1 gives TRK001 of TRKC1, and pass 2 gives TRK002 of
            // TRKC2.
            String truck = "<truck id=\"T1\" license-nbr=\"TRK00" + i + "\" trucking-co-id=\"TRKC" + i + "\"/>";
            String visit = "<gate-id>GATE1</gate-id><stage-id>ingate</stage-id><lane-id>L1</lane-id>" + truck
                    + "<truck-visit gos-tv-key=\"100" + i + "\"/>";
            request(launcher, "<create-truck-visit>" + visit + "</create-truck-visit>");
            // Each truck receives its own empty, TCLU1000001 or TCLU1000002, before it is
            // inspected.
            request(launcher, "<submit-transaction>" + visit + "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\">"
                    + "<container eqid=\"TCLU100000" + i + "\" type=\"2200\"/></truck-transaction></submit-transaction>");
            request(launcher, "<record-inspection><gate-id>GATE1</gate-id><stage-id>ingate</stage-id><lane-id>L1</lane-id>" + truck
                    + "<equipment eqid=\"TCLU100000" + i + "\" type=\"2200\" line-id=\"LINE1\"/></record-inspection>");
        }

        // The read names truck T1 with TRKC1's license and company.
        String read = request(launcher, "<read-inspection>"
                + "<truck id=\"T1\" tag-id=\"TAG1\" license-nbr=\"TRK001\" trucking-co-id=\"TRKC1\"/></read-inspection>");
        assertTrue(read, read.contains("<equipment eqid=\"TCLU1000001\""));
        // The newer visit of TRKC2 must not be chosen.
        assertFalse(read, read.contains("TCLU1000002"));
    }

    /**
     * Wraps the action in a gate element with validate="false" and returns the response text.
     */
    private static String request(HostLauncher inLauncher, String inAction) throws Exception {
        return inLauncher.runRequest(new SAXBuilder().build(new StringReader("<gate validate=\"false\">" + inAction + "</gate>")).getRootElement());
    }
}
