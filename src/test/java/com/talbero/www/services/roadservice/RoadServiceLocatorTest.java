/*
 * Calls the road SOAP service as an outside client would. RoadServiceLocator builds a port on the
 * launcher's SOAP address, and the test creates a truck visit, reads it back, and reads an unknown
 * visit over HTTP. The scope helper builds the scope ids that every call takes. The launcher's
 * services are stopped in finally, so they end even when an assertion fails.
 */
package com.talbero.www.services.roadservice;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.webservice.types.v1_0.CreateTruckVisitResponseWSType;
import com.talbero.road.webservice.types.v1_0.ReadTruckVisitResponseWSType;
import com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;

import javax.xml.rpc.Stub;

import junit.framework.TestCase;

/**
 * The SOAP client (RoadServiceLocator and its binding stub) calls the road service over HTTP: the launcher's
 * loopback Axis server serves RoadServiceSoapBindingImpl, deployed by the module's descriptor, on the launcher's data.
 */
public class RoadServiceLocatorTest extends TestCase {

    public void testClientCreatesAndReadsTruckVisitThroughAxisServer() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream(), true));
        launcher.start();
        // Companies, drivers and trucks are stored first, since the visit is created for driver
        // DL001 and truck TRK001.
        for (String name : new String[]{"trucking-companies", "truck-drivers", "trucks"}) {
            launcher.importSnxFile(new File("examples/snx/" + name + ".xml"));
        }
        try {
            URL url = launcher.getServiceEndpoints().getSoapAddress();
            // The port is cast to the JAX-RPC Stub on the next line to set the standard username
            // property.
            RoadServicePort port = new RoadServiceLocator().getRoadServicePort(url);
            ((Stub) port)._setProperty("javax.xml.rpc.security.auth.username", "admin");

            // The last three arguments are passed as null.
            CreateTruckVisitResponseWSType created = port.createTruckVisit(scope(), "GATE1", "DL001", "TRK001", null, null, null);
            // Status "0" marks an accepted call in the common response.
            assertEquals("0", created.getCommonResponse().getStatus());
            assertEquals("Dana Driver", created.getDriverName());
            // The returned visit id is the stored TruckVisitDetails key, used to load the visit
            // directly and check its licence.
            TruckVisitDetails tv = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, created.getTruckVisitId());
            assertEquals("TRK001", tv.getTvdtlsTruckLicenseNbr());

            ReadTruckVisitResponseWSType read = port.readTruckVisit(scope(), created.getTruckVisitId());
            assertEquals("0", read.getCommonResponse().getStatus());
            assertEquals(0, read.getArrayOfTruckTransactions().getTransactionResponse().length);
            // 999 is not a stored visit id; the read still returns a response whose first message
            // names the invalid id.
            ReadTruckVisitResponseWSType unknown = port.readTruckVisit(scope(), 999L);
            assertEquals("GATE__INVALID_TRUCK_VISIT_ID 999", unknown.getCommonResponse().getMessageCollector().getMessages()[0].getMessage());
        } finally {
            // Stops the launcher's services whether or not the assertions passed.
            launcher.stopServices();
        }
    }

    /** The launcher's scope. */
    private static ScopeCoordinateIdsWsType scope() {
        // A new scope object for each call, holding fixed ids.
        ScopeCoordinateIdsWsType scope = new ScopeCoordinateIdsWsType();
        scope.setOperatorId("OPR");
        scope.setComplexId("CPX");
        scope.setFacilityId("FCY");
        scope.setYardId("YRD");
        return scope;
    }
}
