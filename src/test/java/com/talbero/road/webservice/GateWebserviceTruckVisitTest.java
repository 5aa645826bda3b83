package com.talbero.road.webservice;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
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
 * cancel a visit, and the module's answers to an unknown element and to an empty required field.
 */
public class GateWebserviceTruckVisitTest extends TestCase {

    private ByteArrayOutputStream _out;
    private HostLauncher _launcher;

    @Override
    protected void setUp() throws Exception {
        _out = new ByteArrayOutputStream();
        _launcher = new HostLauncher(new PrintStream(_out, true));
        _launcher.start();
    }

    public void testCreateTruckVisitStoresTheVisit() throws Exception {
        Element visit = run("01-create-truck-visit.xml").getChild("create-truck-visit-response").getChild("truck-visit");
        assertEquals("1001", visit.getAttributeValue("gos-tv-key"));
        assertEquals("OK", visit.getAttributeValue("status"));
        assertEquals("ingate", visit.getAttributeValue("next-stage-id"));
        assertEquals("TRK001", visit.getChild("truck").getAttributeValue("license-nbr"));

        TruckVisitDetails tvdtls = onlyVisit();
        assertEquals(visit.getAttributeValue("tv-key"), String.valueOf(tvdtls.getCvdGkey()));
        assertEquals(Long.valueOf(1001), tvdtls.getTvdtlsGosTvKey());
        assertEquals("TRK001", tvdtls.getTvdtlsTruckLicenseNbr());
        assertEquals("GATE1", tvdtls.getTvdtlsGate().getGateId());
        assertEquals(TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
    }

    public void testUpdateTruckVisitChangesTheCreatedVisit() throws Exception {
        run("01-create-truck-visit.xml");
        Element visit = run("02-update-truck-visit.xml").getChild("update-truck-visit-response").getChild("truck-visit");
        TruckVisitDetails tvdtls = onlyVisit();
        assertEquals(String.valueOf(tvdtls.getCvdGkey()), visit.getAttributeValue("tv-key"));
        assertEquals("Driver One", tvdtls.getTvdtlsDriverName());
        assertEquals("DRV001", tvdtls.getTvdtlsDriverCardId());
    }

    public void testCancelTruckVisitCancelsTheVisit() throws Exception {
        run("01-create-truck-visit.xml");
        Element visit = run("27-cancel-truck-visit.xml").getChild("cancel-truck-visit-response").getChild("truck-visit");
        assertEquals("CANCEL", visit.getAttributeValue("status"));
        assertEquals(TruckVisitStatusEnum.CANCEL, onlyVisit().getTvdtlsStatus());
    }

    public void testAnUnknownElementAnswersTheModulesMessage() throws Exception {
        Element response = run("28-unknown-element.xml");
        assertEquals("gate-response", response.getName());
        assertTrue(_out.toString(), _out.toString().contains(
                "SEVERE GATE__NO_HANDLER_FOR_ELEMENT [openTheGatePleaseFacade, open-the-gate-please]"));
    }

    public void testAnEmptyTruckVisitKeyAnswersTheModulesMessage() throws Exception {
        run("01-create-truck-visit.xml");
        _launcher.runRequest(new SAXBuilder().build(new StringReader(
                "<gate validate=\"false\"><cancel-truck-visit><truck-visit gos-tv-key=\"\"/></cancel-truck-visit></gate>")).getRootElement());
        assertTrue(_out.toString(), _out.toString().contains("SEVERE GATE__NO_VALUES_TO_FIND_TRUCK_VISIT"));
        assertEquals(TruckVisitStatusEnum.OK, onlyVisit().getTvdtlsStatus());
    }

    private Element run(String inExample) throws Exception {
        String answer = _launcher.runRequestFile(new File("examples/gate", inExample));
        return new SAXBuilder().build(new StringReader(answer)).getRootElement();
    }

    private static TruckVisitDetails onlyVisit() {
        List<Object> visits = HibernateApi.getInstance().findEntitiesByName("TruckVisitDetails");
        assertEquals(1, visits.size());
        return (TruckVisitDetails) visits.get(0);
    }
}
