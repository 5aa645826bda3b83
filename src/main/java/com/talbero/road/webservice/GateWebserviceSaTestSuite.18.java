package com.talbero.road.webservice;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestConstants;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import java.util.ArrayList;
import java.util.List;
import org.jdom.Element;
import org.jdom.Namespace;

public class GateWebserviceSaTestSuite extends BaseGateWebservice2TestCase implements RoadTestConstants, IGateWebserviceTestHelper {

    public void testCancelPendingTransctionForDepartedUnit() throws BizViolation {

        String gateConfigId = "VCT_TRUCK";
        String gateId = "VCT_TRUCK";
        String gateConfigFile = "VCT_TRUCK_gate_configuration.xml";


        Long testKey = getTestKey(76);
        final String[] ctrIds = getCtrIds(testKey, 2);
        String testId = String.valueOf(testKey);
        // Slots are the test key followed by a two-digit suffix. For a test key of 1234, slot1 is
        // "123401" and slot2 is "123402".
        final String slot1 = testId + "01";
        final String slot2 = testId + "02";

        Long ufvGkey1 = null;
        Long ufvGkey2 = null;

        // Leftovers from earlier runs that use the same container numbers and truck licenses are
        // removed in their own session before any test data is created. Open transactions are
        // cancelled before the units are cleared.
        startHibernateAtYard1111();
        cancelTransactionsByCtrNbr(ctrIds[0]);
        cancelTransactionsByCtrNbr(ctrIds[1]);
        clearAllUnits(ctrIds);
        clearExistingTruckVisit("1234");
        clearExistingTruckVisit("5678");
        endHibernate();

        startHibernateAtYard1111();
        LineOperator line = LineOperator.findOrCreateLineOperator(getLineId(testKey));
        EquipType type2200 = EquipType.findOrCreateEquipType("2200");

        EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(testKey, line);
        // Both DM transactions use this one order, and its item quantity of 10 for type 2200
        // covers both.
        EquipmentOrderItem.findOrCreateOrderItem(edo, 10L, type2200);

        endHibernate();


        //Gate Configuration
        startHibernateAtYard1111();
        String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
        // A Java assert only runs when assertions are enabled, so the assertNotNull on the
        // configuration below is the check that always applies.
        assert xmlStr != null;
        GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(gateConfigId, xmlStr);
        assertNotNull("GateConfiguration not found", gateConfig);

        Gate gate = Gate.findOrCreateGateById(gateId, gateId, gateConfig);

        GateLane.findOrCreateLane(gateId, GateLaneClassEnum.INOUT, gate);

        TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("ACME");
        Truck.findOrCreate("1234", "1234", tc, null, false);
        Truck.findOrCreate("5678", "5678", tc, null, false);
        endHibernate();


        // create empty units in the yard
        startHibernateAtYard1111();
        UnitFacilityVisit ufv1 = createYardEmpty(ctrIds[0], "2200", slot1);
        // This confirms each empty unit was placed in its own slot before any truck transaction
        // refers to it.
        assertEquals("Last Yard Position", slot1, ufv1.getLastYardPosition().getPosSlot());
        ufvGkey1 = ufv1.getUfvGkey();

        UnitFacilityVisit ufv2 = createYardEmpty(ctrIds[1], "2200", slot2);
        assertEquals("Last Yard Position", slot2, ufv2.getLastYardPosition().getPosSlot());
        ufvGkey2 = ufv2.getUfvGkey();


        endHibernate();


        // The gos-tv-key "100" is how the later stage-done message finds this truck visit, since
        // that message carries no tv-key.
        String xmlCreateTruckVisit1234 = "<gate>\n" +
                "  <create-truck-visit>\n" +
                "    <gate-id>" + gateId + "</gate-id>\n" +
                "    <stage-id>a-check</stage-id>\n" +
                "    <truck license-nbr=\"1234\"/>\n" +
                "    <truck-visit gos-tv-key=\"100\" />\n" +
                "    <timestamp>2017-08-06T23:57:46</timestamp>\n" +
                "  </create-truck-visit>\n" +
                "</gate>";

        Long tvGkey1 = createTruckVisit(xmlCreateTruckVisit1234);

        String xmlSubmitTransOcrread1 = "<gate>\n" +
                "  <submit-multiple-transactions>\n" +
                "    <gate-id>" + gateId + "</gate-id>\n" +
                "    <stage-id>a-check</stage-id>\n" +
                "    <truck-visit gos-tv-key=\"100\" tv-key=\"" + tvGkey1 + "\" />\n" +
                "    <truck-transactions>\n" +
                "\t<truck-transaction tran-type=\"DM\"  notes=\"QACTR#" + ctrIds[0] + "\">\n" +
                "        <eq-order  order-nbr=\"" + edo.getEqboNbr() + "\" order-type=\"EDO\"/>" +
                "        <container eqid=\"" + ctrIds[0] + "\" type=\"2200\">\n" +
                "        </container>\n" +
                "      </truck-transaction>\n" +
                "    </truck-transactions>\n" +
                "  </submit-multiple-transactions>\n" +
                "</gate>";

        org.jdom.Element eTrans1 = submitMultipleTransactions(xmlSubmitTransOcrread1, false);
        org.jdom.Namespace ns = eTrans1.getNamespace();
        org.jdom.Element eTruckTransaction = eTrans1.getChild("truck-transaction", ns);
        // Truck 1's transaction key is kept so it can be cancelled and reloaded at the end.
        Long tranGkeyForTruck1 = Long.valueOf(eTruckTransaction.getAttributeValue("tran-key"));
        // do stage done

        String xml = "<gate><stage-done><gate-id>" + gateId + "</gate-id>" +
                "    <stage-id>a-check</stage-id>\n" +
                "    <truck-visit gos-tv-key=\"100\" />\n" +
                "</stage-done></gate>";

        // Truck 1 only finishes a-check and goes no further, which keeps its transaction pending
        // until the cancel below.
        org.jdom.Element eResponse = invokeArgoWS(xml, true);
        assertEquals("gate-response", eResponse.getName());
        org.jdom.Element eStageDoneResponse = eResponse.getChild("stage-done-response");
        ns = eStageDoneResponse.getNamespace();
        assertNotNull("<stage-done-response>", eStageDoneResponse);


        String xmlCreateTruckVisit5678 = "<gate>\n" +
                "  <create-truck-visit>\n" +
                "    <gate-id>" + gateId + "</gate-id>\n" +
                "    <stage-id>a-check</stage-id>\n" +
                "    <truck license-nbr=\"5678\"/>\n" +
                "    <truck-visit gos-tv-key=\"200\" />\n" +
                "    <timestamp>2017-08-06T23:57:46</timestamp>\n" +
                "  </create-truck-visit>\n" +
                "</gate>";

        Long tvGkey2 = createTruckVisit(xmlCreateTruckVisit5678);

        String xmlSubmitTransOcrread2 = "<gate>\n" +
                "  <submit-multiple-transactions>\n" +
                "    <gate-id>" + gateId + "</gate-id>\n" +
                "    <stage-id>a-check</stage-id>\n" +
                "    <truck-visit gos-tv-key=\"200\" tv-key=\"" + tvGkey2 + "\" />\n" +
                "    <truck-transactions>\n" +
                "\t<truck-transaction tran-type=\"DM\"  notes=\"QACTR#" + ctrIds[1] + "\">\n" +
                "        <eq-order  order-nbr=\"" + edo.getEqboNbr() + "\" order-type=\"EDO\"/>" +
                "        <container eqid=\"" + ctrIds[1] + "\" type=\"2200\">\n" +
                "        </container>\n" +
                "      </truck-transaction>\n" +
                "    </truck-transactions>\n" +
                "  </submit-multiple-transactions>\n" +
                "</gate>";

        org.jdom.Element eTrans2 = submitMultipleTransactions(xmlSubmitTransOcrread2, false);
        ns = eTrans2.getNamespace();
        eTruckTransaction = eTrans2.getChild("truck-transaction", ns);
        Long tranGkeyForTruck2 = Long.valueOf(eTruckTransaction.getAttributeValue("tran-key"));

        xml = "<gate><stage-done><gate-id>" + gateId + "</gate-id>" +
                "    <stage-id>a-check</stage-id>\n" +
                "    <truck-visit gos-tv-key=\"200\" />\n" +
                "</stage-done></gate>";

        eResponse = invokeArgoWS(xml, true);
        assertEquals("gate-response", eResponse.getName());
        eStageDoneResponse = eResponse.getChild("stage-done-response");
        ns = eStageDoneResponse.getNamespace();
        assertNotNull("<stage-done-response>", eStageDoneResponse);

        // From p-check on, truck 2's transaction is named only by its tran-key, and no container
        // is resent until gate-out.
        xmlSubmitTransOcrread2 = "<gate>\n" +
                "  <submit-multiple-transactions>\n" +
                "    <gate-id>" + gateId + "</gate-id>\n" +
                "    <stage-id>p-check</stage-id>\n" +
                "    <truck-visit gos-tv-key=\"200\" tv-key=\"" + tvGkey2 + "\" />\n" +
                "    <truck-transactions>\n" +
                "\t<truck-transaction tran-key=\"" + tranGkeyForTruck2 + "\" />\n" +
                "    </truck-transactions>\n" +
                "  </submit-multiple-transactions>\n" +
                "</gate>";

        eTrans2 = submitMultipleTransactions(xmlSubmitTransOcrread2, false);

        // do stage done

        xml = "<gate><stage-done><gate-id>" + gateId + "</gate-id>" +
                "    <stage-id>p-check</stage-id>\n" +
                "    <truck-visit gos-tv-key=\"200\" />\n" +
                "</stage-done></gate>";

        eResponse = invokeArgoWS(xml, true);
        assertEquals("gate-response", eResponse.getName());
        eStageDoneResponse = eResponse.getChild("stage-done-response");
        ns = eStageDoneResponse.getNamespace();
        assertNotNull("<stage-done-response>", eStageDoneResponse);

        xmlSubmitTransOcrread2 = "<gate>\n" +
                "  <submit-multiple-transactions>\n" +
                "    <gate-id>" + gateId + "</gate-id>\n" +
                "    <stage-id>yard</stage-id>\n" +
                "    <truck-visit gos-tv-key=\"200\" tv-key=\"" + tvGkey2 + "\" />\n" +
                "    <truck-transactions>\n" +
                "\t<truck-transaction tran-key=\"" + tranGkeyForTruck2 + "\" />\n" +
                "    </truck-transactions>\n" +
                "  </submit-multiple-transactions>\n" +
                "</gate>";

        eTrans2 = submitMultipleTransactions(xmlSubmitTransOcrread2, false);

        // do stage done

        xml = "<gate><stage-done><gate-id>" + gateId + "</gate-id>" +
                "    <stage-id>yard</stage-id>\n" +
                "    <truck-visit gos-tv-key=\"200\" />\n" +
                "</stage-done></gate>";

        eResponse = invokeArgoWS(xml, true);
        assertEquals("gate-response", eResponse.getName());
        eStageDoneResponse = eResponse.getChild("stage-done-response");
        ns = eStageDoneResponse.getNamespace();
        assertNotNull("<stage-done-response>", eStageDoneResponse);

        // second truck leaves the gate with ctrIds[0]
        xmlSubmitTransOcrread2 = "<gate>\n" +
                "  <submit-multiple-transactions>\n" +
                "    <gate-id>" + gateId + "</gate-id>\n" +
                "    <stage-id>gate-out</stage-id>\n" +
                "    <truck-visit gos-tv-key=\"200\" tv-key=\"" + tvGkey2 + "\" />\n" +
                "    <truck-transactions>\n" +
                "\t<truck-transaction tran-key=\"" + tranGkeyForTruck2 + "\">\n" +
                "        <container eqid=\"" + ctrIds[0] + "\" type=\"2200\"/>\n" +
                "    </truck-transaction>\n" +
                "    </truck-transactions>\n" +
                "  </submit-multiple-transactions>\n" +
                "</gate>";

        eTrans2 = submitMultipleTransactions(xmlSubmitTransOcrread2, false);

        // do stage done

        xml = "<gate><stage-done><gate-id>" + gateId + "</gate-id>" +
                "    <stage-id>gate-out</stage-id>\n" +
                "    <truck-visit gos-tv-key=\"200\" />\n" +
                "</stage-done></gate>";

        eResponse = invokeArgoWS(xml, true);
        assertEquals("gate-response", eResponse.getName());
        eStageDoneResponse = eResponse.getChild("stage-done-response");
        ns = eStageDoneResponse.getNamespace();
        assertNotNull("<stage-done-response>", eStageDoneResponse);


        // preadvise a new export unit for the departed container
        startHibernateWithUser(getUserContext());
        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
        RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");
        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "NEKVESID");
        assertNotNull("CarrierVisit not found", cv);
        unitMgr.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), ctrIds[0],
                type2200,
                UnitCategoryEnum.EXPORT,
                FreightKindEnum.FCL,
                line,
                CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                cv,
                DataSourceEnum.TESTING,
                "test gate webservice",
                pod);
        endHibernate();

        // do cancel Transaction
        xml = "<gate><cancel-transaction><truck-transaction tran-key=\"" + tranGkeyForTruck1 + "\"/></cancel-transaction></gate>";
        eResponse = invokeArgoWS(xml, true);
        assertEquals("gate-response", eResponse.getName());
        eStageDoneResponse = eResponse.getChild("cancel-transaction-response");
        ns = eStageDoneResponse.getNamespace();
        assertNotNull("<cancel-transaction-response>", eStageDoneResponse);

        // the pending transaction of the first truck must now be cancelled
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkeyForTruck1);
        // The enum keys are compared, not the enum instances.
        assertEquals("Transaction Status", TranStatusEnum.CANCEL.getKey(), tran.getTranStatus().getKey());
        endHibernate();
    }


    /**
     * This deletes every transaction carrying the appointment number and does nothing when none
     * match.
     */
    private void deleteTransactionsForAppointment(String inAppNbr) {
        DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
                .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_APPOINTMENT_NBR, inAppNbr));
        List tranList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        for (final Object transaction : tranList) {
            HibernateApi.getInstance().delete(transaction, true);
        }
    }

    /**
     * An appointment number that is not found is ignored.
     */
    private void deleteAppointment(Long inAppNbr) {
        GateAppointment appt = GateAppointment.findGateAppointment(inAppNbr);
        if (appt != null) {
            HibernateApi.getInstance().delete(appt, true);
        }
    }
    // clean up previous transactions if any
    private void cancelTransactionsByCtrNbr(String inCtrNbr) {
        // A BizViolation on one transaction is ignored so cleanup goes on with the rest. Any
        // transaction that refuses cancellation stays as it is.
        for (final TruckTransaction tran : findTransactionsByCtrNbr(inCtrNbr)) {
            try {
                tran.cancelTransaction();
            } catch (BizViolation e) {
                // ignore the errors
            }
        }
    }

    /**
     * This matches a transaction when either its container number or its assigned container number
     * matches the given id.
     */
    private List<TruckTransaction> findTransactionsByCtrNbr(String inCtrNbr) {
        Disjunction ctrNbrOrRequested = (Disjunction) PredicateFactory.disjunction()
                .add(PredicateFactory.like(RoadField.TRAN_CTR_NBR, inCtrNbr))
                .add(PredicateFactory.like(RoadField.TRAN_CTR_NBR_ASSIGNED, inCtrNbr));
        DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
                .addDqPredicate(ctrNbrOrRequested);
        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

    protected String getPrefix() {
        return "GWS";
    }

    /**
     * The shared gate "GWS" is built with the default stages from GWS.xml, and the Groovy used by
     * this suite is loaded.
     */
    public void createGate() {
        _gate = RoadTestDataManager.getInstance().findOrCreateGateWithDefaultStages(
                "GWS", "GWS.xml"
        );

        RoadTestUtils.loadTestGroovy("GateCustomApiTest");


    }

    /**
     * This returns a new, empty list on every call.
     */
    protected List<String> getExpectedStageIds() {
        List<String> expectedStageIds = new ArrayList<String>();
        return expectedStageIds;
    }

    protected void configSettings() {
        startHibernateAtCpx11();
        // The TRUCK_ID_IS_UNIQUE setting is cleared at complex scope in a session of its own.
        _cp.clearConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_ID_IS_UNIQUE);
        endHibernate();
    }

    protected void createAppointmentTimeSlots() {

    }

    @Override
    protected String getApiMessagesFilename() {
        return "GWS-messages.xml";
    }

    /**
     * A null array does nothing. Otherwise every appointment with one of the given numbers is
     * deleted and the session is flushed.
     */
    public static void clearAppointmentsByIds(final Long[] inApptNbrs) {
        if (inApptNbrs != null) {
            try {
                DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
                        .addDqPredicate(PredicateFactory.in(RoadApptsField.GAPPT_NBR, inApptNbrs));
                // Entity scoping is turned off so that appointments outside the current scope are
                // also found. The finally block turns it back on even if the query or a delete
                // throws.
                Roastery.getHibernateApi().setEntityScoping(false);
                for (final GateAppointment gappt : (List<GateAppointment>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq)) {
                    Roastery.getHibernateApi().delete(gappt);
                }
            } finally {
                Roastery.getHibernateApi().setEntityScoping(true);
            }
            // The flush comes after scoping has been restored and only runs when an array was
            // given.
            Roastery.getHibernateApi().flush();
        }
    }

    /**
     * This submits a DI transaction with an owner's chassis and checks that the chassis number is
     * stored on the transaction. The transaction is then cancelled and the truck visit removed.
     */
    public void testCheckIfChassisNbrSaved() {

        String gateConfigFile = "NOLA_GATE.xml";
        String gateName = "NOLAGATE";
        String laneId = "L1";
        String stageId = "ocrread";
        String truckLicenseNbr = "MFE590P";
        Gate gate;
        String createTrkVstXml;
        String submitTxnXml;
        Element eResponse;
        Element eTransactionResponse;
        Namespace ns;

        startHibernateAtYard1111();
        LineOperator lineOp = LineOperator.findOrCreateLineOperator("MAT");
        gate = null;
        TruckDriver.findOrCreate("NOLADRVR", "NOLADRVL", "NOLADRVRCRD", null, null, null);
        endHibernate();

        String tvKey;
        String chsId = "CHASTC10";
        Long gosTvKey = 5000L;

        startHibernateAtYard1111();
        // Transactions for this chassis from earlier runs are cleared first, so the transaction
        // loaded later is the one created here.
        clearExistingTransactions(chsId);
        endHibernate();

        startHibernateAtYard1111();
        clearExchangeLanes();
        endHibernate();

        startHibernateAtYard1111();
        clearExistingTruckVisit("1234");
        endHibernate();

        // The NOLAGATE configuration, gate and lane L1 are created in one transaction before the
        // truck visit refers to them.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                String xmlStr = loadFileAsStringFromClasspath("NOLA_GATE.xml");
                assert xmlStr != null;
                GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById("NOLAGATE", xmlStr);
                assertNotNull("GateConfiguration not found", gateConfig);
                Gate gate = Gate.findOrCreateGateById("NOLAGATE", "NOLAGATE", gateConfig);
                GateLane.findOrCreateLane("L1", GateLaneClassEnum.INOUT, gate);
            }
        });


        createTrkVstXml = "<gate>\n" +
                "  <create-truck-visit>\n" +
                "    <gate-id>" + gateName + "</gate-id>\n" +
                "    <stage-id>" + stageId + "</stage-id>\n" +
                "    <lane-id>" + laneId + "</lane-id>\n" +
                "<truck id=\"1234\"  trucking-co-id=\"ACME\"/>" +
                "    <truck-visit gos-tv-key=\"" + gosTvKey + "\" tvdtls-flex-string02=\"ME3170756082\" />\n" +
                "    <timestamp>2017-10-16T11:19:47</timestamp>\n" +
                "  </create-truck-visit>\n" +
                "</gate>";

        eResponse = invokeBasicWS(getUserContext(), getScopeCoordinateIds(), createTrkVstXml, false, null);
        eTransactionResponse = eResponse.getChild("create-truck-visit-response");
        ns = eTransactionResponse.getNamespace();
        Element eTransactions = eTransactionResponse.getChild("truck-visit", ns);
        // The tv-key returned for the new visit is sent together with gosTvKey when the
        // transaction is submitted.
        tvKey = XmlUtil.getAttributeStringValue(eTransactions, "tv-key", ns);

        submitTxnXml = "<gate>\n" +
                "  <submit-multiple-transactions>\n" +
                "    <gate-id>" + gateName + "</gate-id>\n" +
                "    <stage-id>" + stageId + "</stage-id>\n" +
                "    <lane-id>" + laneId + "</lane-id>\n" +
                "    <truck-visit gos-tv-key=\"" + gosTvKey + "\" tv-key=\"" + tvKey + "\" />\n" +
                "    <truck-transactions>\n" +
                "      <truck-transaction tran-type=\"DI\" release-nbr=\"ME3170756082\" pin=\"ME3170756082\">\n" +
                "        <container carrier-visit-id=\"Test\" type=\"2200\" owner-id=\"" + lineOp.getBzuId() + "\">\n" +
                "          <accessory />\n" +
                "        </container>\n" +
                "         <chassis eqid=\"" + chsId + "\" is-owners=\"true\" owner-id=\"" + lineOp.getBzuId() + "\">\n" +
                "          <accessory />\n" +
                "        </chassis>\n" +
                "      </truck-transaction>\n" +
                "    </truck-transactions>\n" +
                "  </submit-multiple-transactions>\n" +
                "</gate>";
        eResponse = invokeBasicWS(getUserContext(), getScopeCoordinateIds(), submitTxnXml, false, null);

        eTransactionResponse = eResponse.getChild("submit-multiple-transactions-response");
        ns = eTransactionResponse.getNamespace();

        org.jdom.Element eTruckTransactions = eTransactionResponse.getChild("truck-transactions", ns);
        org.jdom.Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction", ns);
        // The tran-key is taken from the first truck-transaction in the response, because only one
        // is submitted.
        Long tranGkey = Long.valueOf(eTruckTransaction.getAttributeValue("tran-key"));

        startHibernateAtYard1111();
        clearExchangeLanes();
        endHibernate();

        startHibernateAtYard1111();
        TruckTransaction tTran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        // The chassis number sent in the request must come back unchanged from the stored
        // transaction.
        assertEquals("Chassis Nbr not found", chsId, tTran.getTranChsNbr());
        RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
        try {
            // Only a transaction that is not already cancelled is passed to
            // cancelTruckTransaction. Any exception fails the test and shows the full stack trace.
            if ((tTran != null) && !tTran.getTranStatus().equals(TranStatusEnum.CANCEL)) {
                rm.cancelTruckTransaction(tTran);
            }
        } catch (Exception e) {
            fail(org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(e));
        }
        endHibernate();

        startHibernateAtYard1111();
        // The truck visit is removed by its gos-tv-key (5000), the same key used when it was
        // created.
        clearExistingTruckVisit(gosTvKey);
        endHibernate();
    }

}
