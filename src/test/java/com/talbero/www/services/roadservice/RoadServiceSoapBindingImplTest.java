/*
 * Exercises each operation of the road SOAP port through HostLauncher.runServiceCall with
 * "--soap", reading typed responses and the entities stored through HibernateApi. setUp gives
 * every test a new started launcher that prints into _out, and tearDown stops its services. The
 * soap helper sends an operation name followed by string arguments and returns the response
 * object, or null for an unknown operation. The tests expect status "0" for accepted calls and "3"
 * with a message in the collector for refused ones. importReferenceData stores the companies,
 * drivers and trucks that creating a visit needs.
 */
package com.talbero.www.services.roadservice;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.webservice.types.v1_0.CallupServiceResponseWSType;
import com.talbero.road.webservice.types.v1_0.ContainerResponseWSType;
import com.talbero.road.webservice.types.v1_0.DeliveryOrderItemLovResponseWSType;
import com.talbero.road.webservice.types.v1_0.DeliveryOrderLovResponseWSType;
import com.talbero.road.webservice.types.v1_0.CreateTruckVisitResponseWSType;
import com.talbero.road.webservice.types.v1_0.ReadTruckVisitResponseWSType;
import com.talbero.road.webservice.types.v1_0.ResponseType;
import com.talbero.road.webservice.types.v1_0.SubmitTransactionResponseWSType;
import com.talbero.road.webservice.types.v1_0.TruckingCompanyLovResponseWSType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

/**
 * The road SOAP port's operations, called through the launcher's "--soap" entry (the module's client, over HTTP to the
 * launcher's Axis server) on the data the launcher
 * made (the shipped gate configuration, the SNX examples, gate requests).
 */
public class RoadServiceSoapBindingImplTest extends TestCase {

    /**
     * Made new for each test in setUp and stopped in tearDown.
     */
    private HostLauncher _launcher;
    /**
     * Holds everything the launcher prints; some tests search it for printed fields or a SOAP
     * fault.
     */
    private ByteArrayOutputStream _out;

    @Override
    protected void setUp() throws Exception {
        _out = new ByteArrayOutputStream();
        _launcher = new HostLauncher(new PrintStream(_out, true));
        _launcher.start();
    }

    @Override
    protected void tearDown() throws Exception {
        // Stops the services started with the launcher, also after a failed test.
        _launcher.stopServices();
    }

    public void testTruckVisitOperationsWorkOnTheVisitTheyCreate() throws Exception {
        importReferenceData();
        // The arguments after the operation name are the gate, the driver licence and the truck
        // licence, all as strings.
        CreateTruckVisitResponseWSType created = (CreateTruckVisitResponseWSType) soap("createTruckVisit", "GATE1", "DL001", "TRK001");
        assertEquals("0", created.getCommonResponse().getStatus());
        assertEquals("Dana Driver", created.getDriverName());
        // Later operations take the visit id as a string argument.
        String tvId = String.valueOf(created.getTruckVisitId());
        TruckVisitDetails tv = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, created.getTruckVisitId());
        assertEquals("TRK001", tv.getTvdtlsTruckLicenseNbr());

        ReadTruckVisitResponseWSType read = (ReadTruckVisitResponseWSType) soap("readTruckVisit", tvId);
        assertEquals("0", read.getCommonResponse().getStatus());
        assertEquals(0, read.getArrayOfTruckTransactions().getTransactionResponse().length);
        // Stage done at ingate is accepted on the new visit before the cancels below.
        assertEquals("0", ((ResponseType) soap("submitStageDone", tvId, "GATE1", "ingate")).getStatus());
        // a transaction id that is a visit's leaves the visit alone
        assertEquals("3", ((ResponseType) soap("cancelTruckTransaction", tvId)).getStatus());
        assertFalse(TruckVisitStatusEnum.CANCEL.equals(tv.getTvdtlsStatus()));
        // tv is not reloaded; the assertion after the cancel reads the instance loaded before it.
        assertEquals("0", ((ResponseType) soap("cancelTruckVisit", tvId)).getStatus());
        assertEquals(TruckVisitStatusEnum.CANCEL, tv.getTvdtlsStatus());

        ReadTruckVisitResponseWSType unknown = (ReadTruckVisitResponseWSType) soap("readTruckVisit", "999");
        assertEquals("GATE__INVALID_TRUCK_VISIT_ID 999", unknown.getCommonResponse().getMessageCollector().getMessages()[0].getMessage());
    }

    public void testCreateTruckVisitRefusesAnUnknownGateAndFindsTheTrucksActiveVisit() throws Exception {
        importReferenceData();
        CreateTruckVisitResponseWSType unknown = (CreateTruckVisitResponseWSType) soap("createTruckVisit", "NOGATE", "DL001", "TRK001");
        // The unknown gate is refused with status "3" and a message that names the gate.
        assertEquals("3", unknown.getCommonResponse().getStatus());
        assertEquals("GATE__GATE_UNKNOWN NOGATE", unknown.getCommonResponse().getMessageCollector().getMessages()[0].getMessage());
        // The refused create stores no visit at all.
        assertTrue(HibernateApi.getInstance().findEntitiesByName("TruckVisitDetails").isEmpty());

        CreateTruckVisitResponseWSType created = (CreateTruckVisitResponseWSType) soap("createTruckVisit", "GATE1", "DL001", "TRK001");
        // A second create for the same truck returns the existing visit with isTruckVisitExists
        // TRUE; the first answer leaves that flag null, and only one visit is stored.
        CreateTruckVisitResponseWSType again = (CreateTruckVisitResponseWSType) soap("createTruckVisit", "GATE1", "DL001", "TRK001");
        assertNull(created.getIsTruckVisitExists());
        assertEquals(Boolean.TRUE, again.getIsTruckVisitExists());
        assertEquals(created.getTruckVisitId(), again.getTruckVisitId());
        assertEquals(1, HibernateApi.getInstance().findEntitiesByName("TruckVisitDetails").size());
    }

    public void testTransactionOperationsWorkOnTheVisitsTransactions() throws Exception {
        importReferenceData();
        soap("createTruckVisit", "GATE1", "DL001", "TRK001");
        // The arguments here are name=value pairs naming the request's fields, with dotted names
        // for the nested truck transaction.
        SubmitTransactionResponseWSType submitted = (SubmitTransactionResponseWSType) soap("submitTransaction", "gateId=GATE1",
                "stageId=ingate", "truckVisitId=@truckVisitId", "tranWSType=RM", "truckTransaction.ctrNbr=TCLU1000001",
                "truckTransaction.ctrTypeId=2200", "truckTransaction.lineId=LINE1");
        assertEquals("0", submitted.getCommonResponse().getStatus());
        assertEquals("TCLU1000001", submitted.getTruckTransactionWSType().getCtrNbr());
        assertEquals("RM", submitted.getTruckTransactionWSType().getTranSubType());
        Long tranId = submitted.getTruckTransactionWSType().getTranId();
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().get(TruckTransaction.class, tranId);
        assertEquals("TCLU1000001", tran.getTranCtrNbr());

        // Resolving the container just submitted answers its type 2200.
        ContainerResponseWSType ctr = (ContainerResponseWSType) soap("resolveContainer", "RM", "TCLU1000001");
        assertEquals("0", ctr.getCommonResponse().getStatus());
        assertEquals("2200", ctr.getArrayOfContainers().getContainers()[0].getCtrTypeId());

        // Cancelling the transaction cancels only that transaction; the visit's status must stay
        // other than CANCEL.
        assertEquals("0", ((ResponseType) soap("cancelTruckTransaction", String.valueOf(tranId))).getStatus());
        assertEquals(TranStatusEnum.CANCEL, tran.getTranStatus());
        assertFalse(TruckVisitStatusEnum.CANCEL.equals(tran.getTranTruckVisit().getTvdtlsStatus()));

        // an unknown transaction type fails the submit and stores no transaction
        List<Object> stored = HibernateApi.getInstance().findEntitiesByName("TruckTransaction");
        SubmitTransactionResponseWSType unknown = (SubmitTransactionResponseWSType) soap("submitTransaction", "gateId=GATE1",
                "stageId=ingate", "truckVisitId=@truckVisitId", "tranWSType=XX", "truckTransaction.ctrNbr=TCLU1000002");
        assertEquals("3", unknown.getCommonResponse().getStatus());
        // Only the FAILURE__SYSTEM prefix of the message is checked.
        assertTrue(unknown.getCommonResponse().getMessageCollector().getMessages()[0].getMessage().startsWith("FAILURE__SYSTEM"));
        assertNull(unknown.getTruckTransactionWSType());
        // The snapshot taken before the submit is compared with a fresh query, so the failed
        // submit must leave the stored transactions unchanged.
        assertEquals(stored, HibernateApi.getInstance().findEntitiesByName("TruckTransaction"));
    }

    /**
     * A transaction whose messages hold a severe one is rolled back: the SOAP submit of an RM without its container
     * leaves neither a transaction nor the visit's trouble, while the gate API answers the same refusal with a TROUBLE
     * transaction, which it stores in a transaction of its own.
     */
    public void testARefusedSubmitLeavesNothingWhileTheGateApiKeepsItsTroubleTransaction() throws Exception {
        importReferenceData();
        _launcher.importSnxFile(new File("examples/snx/line-operators.xml"));
        soap("createTruckVisit", "GATE1", "DL002", "TRK001");
        // No ctrNbr is sent, so the RM carries only a type and a line, which draws
        // GATE__CTR_REQUIRED.
        SubmitTransactionResponseWSType refused = (SubmitTransactionResponseWSType) soap("submitTransaction", "gateId=GATE1",
                "stageId=ingate", "truckVisitId=@truckVisitId", "tranWSType=RM", "truckTransaction.ctrTypeId=4500", "truckTransaction.lineId=LINE1");
        assertEquals("GATE__CTR_REQUIRED", refused.getCommonResponse().getMessageCollector().getMessages()[0].getMessage());
        assertTrue(HibernateApi.getInstance().findEntitiesByName("TruckTransaction").isEmpty());
        TruckVisitDetails tv = (TruckVisitDetails) HibernateApi.getInstance().findEntitiesByName("TruckVisitDetails").get(0);
        // The visit is read back from the store and must not be in TROUBLE after the refused
        // submit.
        assertFalse(TruckVisitStatusEnum.TROUBLE.equals(tv.getTvdtlsStatus()));

        // The same RM goes to the gate API with validate="false" and no container, naming the
        // truck by licence instead of by visit id.
        String trouble = _launcher.runRequest(new org.jdom.input.SAXBuilder().build(new java.io.StringReader("<gate validate=\"false\">"
                + "<submit-transaction><gate-id>GATE1</gate-id><stage-id>ingate</stage-id><lane-id>L1</lane-id><truck license-nbr=\"TRK001\"/>"
                + "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\"/></submit-transaction></gate>")).getRootElement());
        assertTrue(trouble, trouble.contains("status=\"TROUBLE\"") && trouble.contains("message-id=\"GATE__CTR_REQUIRED\""));
        List<Object> stored = HibernateApi.getInstance().findEntitiesByName("TruckTransaction");
        // Only the gate API's TROUBLE transaction is stored, since the SOAP submit left none.
        assertEquals(1, stored.size());
        assertEquals(TranStatusEnum.TROUBLE, ((TruckTransaction) stored.get(0)).getTranStatus());
    }

    public void testTheDriverLovListsEachOfTheDriversCompanies() throws Exception {
        importReferenceData();
        // Driver DRV007 has trucking-co-id TRKC1 and a list of TRKC2 and TRKC3; the LOV must
        // answer the two listed companies in that order, not TRKC1.
        _launcher.importSnx(new org.jdom.input.SAXBuilder().build(new java.io.StringReader("<snx><trucking-company id=\"TRKC3\" name=\"Third\"/>"
                + "<truck-driver card-id=\"DRV007\" license-nbr=\"DL007\" trucking-co-id=\"TRKC1\"><trucking-companies>"
                + "<trucking-company id=\"TRKC2\"/><trucking-company id=\"TRKC3\"/></trucking-companies></truck-driver></snx>")).getRootElement());

        TruckingCompanyLovResponseWSType companies = (TruckingCompanyLovResponseWSType) soap("truckingCompanyLov", "DL007");
        assertEquals("0", companies.getCommonResponse().getStatus());
        assertEquals(2, companies.getArrayOfTruckingCompanies().getTruckingCompaniesWSType().length);
        assertEquals("TRKC2", companies.getArrayOfTruckingCompanies().getTruckingCompaniesWSType()[0].getTruckingCompanyId());
        assertEquals("TRKC3", companies.getArrayOfTruckingCompanies().getTruckingCompaniesWSType()[1].getTruckingCompanyId());
    }

    public void testLovOperationsAnswerFromTheStoredCompanies() throws Exception {
        // Only companies are imported, so the order lookups for TRKC1 succeed with empty arrays.
        _launcher.importSnxFile(new File("examples/snx/trucking-companies.xml"));

        DeliveryOrderLovResponseWSType orders = (DeliveryOrderLovResponseWSType) soap("deliveryOrderLov", "TRKC1");
        assertEquals("0", orders.getCommonResponse().getStatus());
        assertEquals(0, orders.getArrayOfDeliveryOrders().getDeliveryOrdersWSType().length);
        DeliveryOrderItemLovResponseWSType items = (DeliveryOrderItemLovResponseWSType) soap("deliveryOrderItemLov", "TRKC1", "NOM40");
        assertEquals("0", items.getCommonResponse().getStatus());
        assertEquals(0, items.getArrayOfDeliveryOrderItems().getDeliveryOrderItemWSType().length);
        // An unknown company is refused with status "3" and a message that names it.
        DeliveryOrderLovResponseWSType unknown = (DeliveryOrderLovResponseWSType) soap("deliveryOrderLov", "NOPE");
        assertEquals("3", unknown.getCommonResponse().getStatus());
        assertEquals("ERRKEY__EQO_TRKC_INVALID NOPE", unknown.getCommonResponse().getMessageCollector().getMessages()[0].getMessage());

        TruckingCompanyLovResponseWSType nobody = (TruckingCompanyLovResponseWSType) soap("truckingCompanyLov", "NOBODY");
        assertEquals("3", nobody.getCommonResponse().getStatus());
        assertEquals("GATE__NO_TRUCKING_COMPANY_FOR_DRIVER_LICENSE NOBODY", nobody.getCommonResponse().getMessageCollector().getMessages()[0].getMessage());
        // With no argument, the LOV lists both stored companies with TRKC1 first, and a company
        // name must appear in the printed output.
        TruckingCompanyLovResponseWSType companies = (TruckingCompanyLovResponseWSType) soap("truckingCompanyLov");
        assertEquals("0", companies.getCommonResponse().getStatus());
        assertEquals(2, companies.getArrayOfTruckingCompanies().getTruckingCompaniesWSType().length);
        assertEquals("TRKC1", companies.getArrayOfTruckingCompanies().getTruckingCompaniesWSType()[0].getTruckingCompanyId());
        assertTrue(_out.toString(), _out.toString().contains("truckingCompanyName: First Trucking"));
    }

    public void testDeliveryOrderLovsListTheCompanysImportedOrdersAndItems() throws Exception {
        // Line operators and companies are imported before the delivery orders file.
        for (String name : new String[]{"line-operators", "trucking-companies", "delivery-orders"}) {
            _launcher.importSnxFile(new File("examples/snx/" + name + ".xml"));
        }

        DeliveryOrderLovResponseWSType orders = (DeliveryOrderLovResponseWSType) soap("deliveryOrderLov", "TRKC1");
        assertEquals(2, orders.getArrayOfDeliveryOrders().getDeliveryOrdersWSType().length);
        assertEquals("BKG-TRK1", orders.getArrayOfDeliveryOrders().getDeliveryOrdersWSType()[0].getEdoNbr());
        assertEquals("LINE1", orders.getArrayOfDeliveryOrders().getDeliveryOrdersWSType()[0].getShippingLine());
        DeliveryOrderItemLovResponseWSType items = (DeliveryOrderItemLovResponseWSType) soap("deliveryOrderItemLov", "TRKC1", "NOM40");
        assertEquals(2, items.getArrayOfDeliveryOrderItems().getDeliveryOrderItemWSType().length);
        assertEquals("BKG-TRK2", items.getArrayOfDeliveryOrderItems().getDeliveryOrderItemWSType()[1].getEdoNbr());
        // The second item holds 2 as its maximum number of units and an equipment length given as
        // the decimal string 12192.0.
        assertEquals(Long.valueOf(2), items.getArrayOfDeliveryOrderItems().getDeliveryOrderItemWSType()[1].getMaxUnitsAllowed());
        assertEquals("12192.0", items.getArrayOfDeliveryOrderItems().getDeliveryOrderItemWSType()[1].getEqLength());
    }

    public void testResolveOperationsAnswerFromTheStoredEquipment() throws Exception {
        // Nothing is imported in this test, so the container is not found.
        ContainerResponseWSType ctr = (ContainerResponseWSType) soap("resolveContainer", "RM", "ABCU1234567");
        assertEquals("3", ctr.getCommonResponse().getStatus());
        assertEquals("EQUIPMENT_NOT_FOUND ABCU1234567", ctr.getCommonResponse().getMessageCollector().getMessages()[0].getMessage());
        // Without a container number the request is refused as invalid rather than as not found.
        ContainerResponseWSType noNbr = (ContainerResponseWSType) soap("resolveContainer", "RM");
        assertEquals("WS__INVALID_REQUEST", noNbr.getCommonResponse().getMessageCollector().getMessages()[0].getMessage());
        // Chassis and booking resolution are checked only for returning a response.
        assertNotNull(soap("resolveChassis", "DI", "CH1"));
        assertNotNull(soap("resolveBooking", "BKG1"));
    }

    public void testResolveContainerActiveOnlyFindsTheYardsContainerWithItsSizes() throws Exception {
        _launcher.importSnxFile(new File("examples/snx/line-operators.xml"));
        _launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));
        _launcher.runRequestFile(new File("examples/gate/10-submit-transaction.xml"));

        // The third argument "true" asks for active containers only; TCLU1000001 is the container
        // that the submitted transaction brought in.
        ContainerResponseWSType active = (ContainerResponseWSType) soap("resolveContainer", "DM", "TCLU1000001", "true");
        assertEquals("0", active.getCommonResponse().getStatus());
        assertEquals("TCLU1000001", active.getArrayOfContainers().getContainers()[0].getCtrNbr());
        assertEquals("6096", active.getArrayOfContainers().getContainers()[0].getCtrNominalLength());
        assertEquals("2591", active.getArrayOfContainers().getContainers()[0].getCtrNominalHeight());
    }

    public void testCallupOperationsAnswerFromTheStoredGate() throws Exception {
        CallupServiceResponseWSType lanes = (CallupServiceResponseWSType) soap("callupService", "GATE1");
        assertEquals("0", lanes.getCommonResponse().getStatus());
        // GATE1 is known but has no lanes, so the callup answers status "0" with an empty lane
        // array.
        assertEquals(0, lanes.getArrayOfGateLanes().getGateLanes().length);
        CallupServiceResponseWSType unknown = (CallupServiceResponseWSType) soap("callupService", "NOGATE");
        assertEquals("GATE__INVALID_GATE_CONFIG_FILE NOGATE", unknown.getCommonResponse().getMessageCollector().getMessages()[0].getMessage());
        assertNotNull((ResponseType) soap("callupServiceClient"));
        // An unknown operation returns null and prints a SOAP fault into _out.
        assertNull(soap("noSuchOperation"));
        assertTrue(_out.toString(), _out.toString().contains("SOAP fault: the port has no operation noSuchOperation"));
    }

    /**
     * Two trucks bound for exchange area XA1 (examples/callup): the callup lists the lanes of the class asked for, and the
     * gate configuration's AssignExchangeLane has given each truck its own lane at ingate, the truck held there.
     */
    public void testCallupListsTheLanesOfAClassAndEachTruckHoldsItsExchangeLane() throws Exception {
        // Line operators and the exchange lane gate are imported before the two transactions that
        // each take a lane.
        for (String snx : new String[]{"examples/snx/line-operators.xml", "examples/callup/exchange-lane-gate.xml"}) {
            _launcher.importSnxFile(new File(snx));
        }
        _launcher.runRequestFile(new File("examples/callup/03-submit-exchange-transaction-1.xml"));
        _launcher.runRequestFile(new File("examples/callup/04-submit-exchange-transaction-2.xml"));

        // Only STRADDLE lanes are listed: there are two, the first being XA1-L01, while
        // TRANSTAINER lanes number none.
        CallupServiceResponseWSType straddle = (CallupServiceResponseWSType) soap("callupService", "GXA", "STRADDLE");
        assertEquals(2, straddle.getArrayOfGateLanes().getGateLanes().length);
        assertEquals("XA1-L01", straddle.getArrayOfGateLanes().getGateLanes()[0].getLaneId());
        assertEquals(0, ((CallupServiceResponseWSType) soap("callupService", "GXA", "TRANSTAINER")).getArrayOfGateLanes().getGateLanes().length);

        // A second callup reads the lanes again and finds each truck on its own lane, in the order
        // the lanes are returned.
        CallupServiceResponseWSType held = (CallupServiceResponseWSType) soap("callupService", "GXA", "STRADDLE");
        assertEquals("TRK-XA1", held.getArrayOfGateLanes().getGateLanes()[0].getTruckLicenseNbr());
        assertEquals("TRK-XA2", held.getArrayOfGateLanes().getGateLanes()[1].getTruckLicenseNbr());
    }

    private void importReferenceData() throws Exception {
        // Companies, drivers and trucks are imported in this order.
        for (String name : new String[]{"trucking-companies", "truck-drivers", "trucks"}) {
            _launcher.importSnxFile(new File("examples/snx/" + name + ".xml"));
        }
    }

    /**
     * Varargs: the first string names the operation and the rest are its arguments, passed on as a
     * list. The result is whatever runServiceCall returns, so callers cast it to the response type
     * they expect, and an unknown operation gives null.
     */
    private Object soap(String... inOperationAndArgs) {
        return _launcher.runServiceCall("--soap", Arrays.asList(inOperationAndArgs));
    }
}
