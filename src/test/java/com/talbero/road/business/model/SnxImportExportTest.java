/*
 * Each test gets a newly started launcher whose printed output is kept in a buffer. A test feeds
 * it example files from examples/snx or inline SNX fragments, then parses the launcher's export of
 * one entity name back into a JDOM tree and checks its elements and attributes. A refused import
 * is checked by the message found in the buffer and, in the truck case, by the empty export. The
 * gate tests count on GATE1 with lane L1 being there after start alone, so a gate a test imports
 * is looked up at index 1 of the export.
 */
package com.talbero.road.business.model;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.road.portal.configuration.IgnoreSequenceDifferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.List;

import junit.framework.TestCase;
import org.jdom.Element;
import org.custommonkey.xmlunit.DetailedDiff;
import org.custommonkey.xmlunit.Diff;
import org.custommonkey.xmlunit.ElementNameAndAttributeQualifier;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * The SNX examples go in through the launcher's import and come back out through its export; an unknown
 * reference is refused.
 */
public class SnxImportExportTest extends TestCase {

    /**
     * Started afresh by setUp for each test; every helper below goes through it.
     */
    private HostLauncher _launcher;
    /**
     * Collects everything the launcher prints; testUnknownReferencesAreRefused searches it for the
     * refusal messages.
     */
    private ByteArrayOutputStream _out;

    /**
     * JUnit 3 calls this before each test method, so each test has its own launcher and starts
     * with an empty buffer.
     */
    @Override
    protected void setUp() throws Exception {
        _out = new ByteArrayOutputStream();
        _launcher = new HostLauncher(new PrintStream(_out, true));
        _launcher.start();
    }

    public void testTrucksDriversAndCompaniesComeBackAsImported() throws Exception {
        // importFile returns the lines the import reports; the first must say a TruckingCompany
        // was created.
        List<String> created = importFile("trucking-companies.xml");
        assertTrue(created.toString(), created.get(0).startsWith("created TruckingCompany"));
        // Companies go in first because drivers and trucks name them by id (TRKC1 here), and
        // testUnknownReferencesAreRefused shows that a truck naming an unknown company is refused.
        importFile("truck-drivers.xml");
        importFile("trucks.xml");

        // The trucks' export also holds the drivers they refer to, ahead of the trucks.
        Element snx = export("Truck");
        // the drivers the trucks refer to come first
        assertEquals("truck-driver", ((Element) snx.getChildren().get(0)).getName());
        // Trucks are picked by license number rather than by position in the export.
        Element truck = child(snx, "truck", "TRK001");
        assertEquals("T1", truck.getAttributeValue("id"));
        assertEquals("2030-06-30", truck.getAttributeValue("license-expiration"));
        assertEquals("TRKC1", truck.getAttributeValue("trucking-co-id"));
        assertEquals("DL001", truck.getAttributeValue("driver-id"));
        // The tare weight comes back in decimal text form, 8000.0, and not as it may be written in
        // the file.
        assertEquals("8000.0", truck.getAttributeValue("tare-weight"));

        Element driver = child(export("TruckDriver"), "truck-driver", "DL001");
        assertEquals("Dana Driver", driver.getAttributeValue("name"));
        // A driver lists its trucking companies nested under it, and a company lists its drivers
        // by license number.
        assertEquals("TRKC1", driver.getChild("trucking-companies").getChild("trucking-company").getAttributeValue("id"));

        Element company = (Element) export("TruckingCompany").getChildren().get(0);
        assertEquals("TRKC1", company.getAttributeValue("id"));
        assertEquals("FTRK", company.getAttributeValue("scac"));
        assertEquals("DL001", company.getChild("drivers").getChild("driver").getAttributeValue("license-nbr"));
    }

    public void testTruckingCompanyLinesComeBackWithTheirLineOperator() throws Exception {
        importFile("trucking-companies.xml");
        importFile("trucking-company-lines.xml");

        // The line operator's export nests the trucking-company lines imported for it; two come
        // from the file.
        Element line = (Element) export("LineOperator").getChildren().get(0);
        assertEquals("MSL", line.getAttributeValue("id"));
        List lines = line.getChild("trucking-company-lines").getChildren("trucking-company-line");
        assertEquals(2, lines.size());
        Element first = (Element) lines.get(0);
        assertEquals("TRKC1", first.getAttributeValue("trucking-company"));
        assertEquals("true", first.getAttributeValue("is-house-trucker"));
        assertEquals("DI", first.getChild("restrictions").getChild("restriction").getAttributeValue("sub-type"));

        // a company's own line agreement keeps the restrictions imported with it
        importSnx("<trucking-company id=\"TRKC7\" name=\"Seventh\"><line-agreements><line-agreement shipping-line=\"MSL\">"
                + "<restrictions><restriction sub-type=\"RM\"/></restrictions></line-agreement></line-agreements></trucking-company>");
        // The third exported company is expected to be TRKC7, the one imported just above, after
        // those from the file.
        Element company = (Element) export("TruckingCompany").getChildren().get(2);
        assertEquals("TRKC7", company.getAttributeValue("id"));
        Element agreement = company.getChild("line-agreements").getChild("line-agreement");
        // The RM restriction nested in the company's own line agreement must survive the round
        // trip.
        assertEquals("RM", agreement.getChild("restrictions").getChild("restriction").getAttributeValue("sub-type"));
    }

    public void testAppointmentPriorityGroupsComeBackAsImported() throws Exception {
        importFile("appointment-priority-groups.xml");

        // Tolerances and the window close come back as plain whole numbers in text form.
        Element group = (Element) export("AppointmentPriorityGroup").getChildren().get(0);
        assertEquals("PRIO", group.getAttributeValue("id"));
        assertEquals("30", group.getAttributeValue("start-time-tolerance"));
        assertEquals("60", group.getAttributeValue("end-time-tolerance"));
        assertEquals("22", group.getAttributeValue("appointment-window-close"));
    }

    public void testConsolesComeBackWithTheirLaneAndPrinters() throws Exception {
        List<String> created = importFile("consoles-printers.xml");
        // The whole list is searched because the ConsolePrinter line need not come first.
        assertTrue(created.toString(), created.toString().contains("created ConsolePrinter"));

        Element printer = (Element) export("Printer").getChildren().get(0);
        assertEquals("PRT1", printer.getAttributeValue("id"));
        assertEquals("localhost", printer.getAttributeValue("host-address"));

        Element console = (Element) export("Console").getChildren().get(0);
        assertEquals("CON1", console.getAttributeValue("hardware-id"));
        assertEquals("00:1A:2B:3C:4D:5E", console.getAttributeValue("mac-address"));
        assertEquals("KIOSK-01", console.getAttributeValue("external-console-id"));
        // The console's selected lane is given by both lane id and gate id, L1 at GATE1.
        assertEquals("L1", console.getChild("gate-lane-selected").getAttributeValue("gate-lane-id"));
        assertEquals("GATE1", console.getChild("gate-lane-selected").getAttributeValue("gate-id"));
        Element consolePrinter = console.getChild("console-printers").getChild("console-printer");
        assertEquals("PRT1", consolePrinter.getAttributeValue("console-printer-id"));
        // The console's printer link keeps both the printer id and its document type.
        assertEquals("TROUBLE", consolePrinter.getAttributeValue("doc-type-id"));
    }

    public void testTheShippedGateComesBack() throws Exception {
        // Nothing is imported here, so GATE1 and its BASIC configuration come from start alone.
        Element gate = (Element) export("Gate").getChildren().get(0);
        assertEquals("GATE1", gate.getAttributeValue("id"));
        assertEquals("BASIC", gate.getAttributeValue("gate-config-id"));
    }

    public void testAGateComesBackWithTheLanesImportedWithIt() throws Exception {
        // A second gate, GATE5, with two lanes of different classes.
        importSnx("<gate id=\"GATE5\" description=\"Side gate\" gate-config-id=\"BASIC\"><gate-lanes>"
                + "<gate-lane id=\"S1\" class=\"IN\" status=\"OPEN\"/><gate-lane id=\"S2\" class=\"OUT\" status=\"CLOSED\"/>"
                + "</gate-lanes></gate>");

        Element snx = export("Gate");
        // Index 0 is GATE1, whose lane L1 must be unchanged by this import.
        assertEquals("L1", ((Element) snx.getChildren("gate").get(0)).getChild("gate-lanes").getChild("gate-lane").getAttributeValue("id"));
        // A sorted set makes the check independent of lane order in the export, e.g. "S1 IN" and
        // "S2 OUT" print as "[S1 IN, S2 OUT]".
        java.util.Set<String> lanes = new java.util.TreeSet<String>();
        for (Object lane : ((Element) snx.getChildren("gate").get(1)).getChild("gate-lanes").getChildren("gate-lane")) {
            lanes.add(((Element) lane).getAttributeValue("id") + " " + ((Element) lane).getAttributeValue("class"));
        }
        assertEquals("[S1 IN, S2 OUT]", lanes.toString());
    }

    public void testAGateImportedInReplaceModeKeepsOnlyTheExchangeAreasItLists() throws Exception {
        // The first import creates two exchange areas and links GATE6 to both.
        importSnx("<exchange-area xchareaId=\"XA8\" xchareaTransferZoneTranstainerBlock=\"false\"/>"
                + "<exchange-area xchareaId=\"XA9\" xchareaTransferZoneTranstainerBlock=\"false\"/>"
                + "<gate id=\"GATE6\" description=\"Gate 6\" gate-config-id=\"BASIC\"><gate-exchange-areas>"
                + "<gate-exchange-area id=\"XA8\"/><gate-exchange-area id=\"XA9\"/></gate-exchange-areas></gate>");
        // update-mode="replace" lists only XA8, so XA9's link must go rather than stay alongside
        // it.
        importSnx("<gate id=\"GATE6\" description=\"Gate 6\" gate-config-id=\"BASIC\"><gate-exchange-areas update-mode=\"replace\">"
                + "<gate-exchange-area id=\"XA8\"/></gate-exchange-areas></gate>");

        // Index 1 is GATE6, after GATE1.
        Element areas = ((Element) export("Gate").getChildren("gate").get(1)).getChild("gate-exchange-areas");
        assertEquals(1, areas.getChildren("gate-exchange-area").size());
        assertEquals("XA8", areas.getChild("gate-exchange-area").getAttributeValue("id"));
    }

    public void testAGateImportedTwiceKeepsOneLinkPerLanePrinter() throws Exception {
        // The printer is declared in the same fragment ahead of the gate whose lane refers to it
        // by hardware id.
        String gate = "<printer id=\"PRT7\"/><gate id=\"GATE7\" description=\"Gate 7\" gate-config-id=\"BASIC\"><gate-lanes>"
                + "<gate-lane id=\"L1\" class=\"INOUT\" status=\"OPEN\"><gate-lane-printers>"
                + "<gate-lane-printer hardware-id=\"PRT7\" document-type-id=\"TROUBLE\"/></gate-lane-printers></gate-lane></gate-lanes></gate>";
        importSnx(gate);
        // The same fragment imported a second time must not add a second lane-printer link.
        importSnx(gate);

        Element lane = ((Element) export("Gate").getChildren("gate").get(1)).getChild("gate-lanes").getChild("gate-lane");
        assertEquals(1, lane.getChild("gate-lane-printers").getChildren("gate-lane-printer").size());
    }

    public void testTheShippedGateConfigurationComesBackAsExportedAfterReimport() throws Exception {
        Element exported = export("GateConfiguration");
        // A clone goes in, so the tree compared below stays exactly as exported, whatever the
        // import does with the element it gets.
        _launcher.importSnx((Element) exported.clone());
        Element again = export("GateConfiguration");
        XMLOutputter out = new XMLOutputter();
        // stages are matched by id; their order in a section may differ
        Diff diff = new Diff(out.outputString(exported), out.outputString(again));
        // Elements are paired by name and id attribute, so a stage is compared with the stage of
        // the same id wherever it sits.
        diff.overrideElementQualifier(new ElementNameAndAttributeQualifier("id"));
        DetailedDiff detailedDiff = new DetailedDiff(diff);
        detailedDiff.overrideDifferenceListener(new IgnoreSequenceDifferences());
        // similar() rather than identical() lets differences XMLUnit counts as recoverable pass;
        // on failure the message lists each difference the detailed diff found.
        assertTrue(String.valueOf(detailedDiff), diff.similar());
    }

    public void testUnknownReferencesAreRefused() throws Exception {
        importFile("trucking-companies.xml");
        // NOPE is no known company; the refusal is checked in the printed output, and the empty
        // truck export shows nothing was stored.
        importSnx("<truck license-nbr=\"TRK009\" trucking-co-id=\"NOPE\"/>");
        assertTrue(_out.toString(), _out.toString().contains("SNX attribute trucking-co-id: invalid value NOPE"));
        assertTrue(export("Truck").getChildren("truck").isEmpty());

        importSnx("<line-operator id=\"L7\"><trucking-company-lines><trucking-company-line trucking-company=\"NOTRKC\"/>"
                + "</trucking-company-lines></line-operator>");
        assertTrue(_out.toString(), _out.toString().contains("SNX attribute trucking-company: invalid value NOTRKC"));
        // TRKC1 exists after the file import, so only the QQ restriction sub-type is at fault
        // here.
        importSnx("<line-operator id=\"L8\"><trucking-company-lines><trucking-company-line trucking-company=\"TRKC1\"><restrictions>"
                + "<restriction sub-type=\"QQ\"/></restrictions></trucking-company-line></trucking-company-lines></line-operator>");
        assertTrue(_out.toString(), _out.toString().contains("SNX attribute sub-type: invalid value QQ"));

        importSnx("<console hardware-id=\"C9\" external-console-id=\"K9\"><console-printers>"
                + "<console-printer console-printer-id=\"NOPRT\"/></console-printers></console>");
        // Console printer references are refused with the "no such entity as" wording, not
        // "invalid value".
        assertTrue(_out.toString(), _out.toString().contains("SNX attribute console-printer-id: no such entity as NOPRT"));
        // PRT9 is created in the same fragment, so only the unknown document type NODOC is
        // refused.
        importSnx("<printer id=\"PRT9\"/><console hardware-id=\"C8\" external-console-id=\"K8\"><console-printers>"
                + "<console-printer console-printer-id=\"PRT9\" doc-type-id=\"NODOC\"/></console-printers></console>");
        assertTrue(_out.toString(), _out.toString().contains("SNX attribute doc-type-id: no such entity as NODOC"));
    }

    private void importSnx(String inChildren) throws Exception {
        // The snx root lets several sibling elements, e.g. a printer and a console, go in as one
        // import.
        _launcher.importSnx(new SAXBuilder().build(new StringReader("<snx>" + inChildren + "</snx>")).getRootElement());
    }

    private List<String> importFile(String inName) throws Exception {
        // The path is relative to the working directory the tests run in.
        return _launcher.importSnxFile(new File("examples/snx/" + inName));
    }

    private Element export(String inEntityName) throws Exception {
        // The export is returned as a string; parsing it gives its snx root element.
        return new SAXBuilder().build(new StringReader(_launcher.exportSnx(inEntityName))).getRootElement();
    }

    /**
     * Returns the first element named inName whose license-nbr attribute matches; fail throws, so
     * the null after it is never returned.
     */
    private static Element child(Element inSnx, String inName, String inLicenseNbr) {
        for (Object o : inSnx.getChildren(inName)) {
            if (inLicenseNbr.equals(((Element) o).getAttributeValue("license-nbr"))) {
                return (Element) o;
            }
        }
        fail("no " + inName + " " + inLicenseNbr);
        return null;
    }
}
