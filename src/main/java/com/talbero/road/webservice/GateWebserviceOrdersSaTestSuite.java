/*
 * Drives the gate web service end to end from JUnit. Each test builds reference data (lines,
 * equipment, orders, gates, lanes, consoles, trucks) in short sessions that are closed before any
 * request is sent. It then sends gate XML requests such as create-truck-visit,
 * submit-multiple-transactions, record-scan, stage-done and process-truck, and reopens a session
 * to check the transactions, truck visits, units and order tallies those requests left behind.
 * Keys that must pass from one request or session to the next, such as the truck visit key and the
 * transaction key, are carried in locals or in one-element arrays that lambdas capture. Most tests
 * first clear records left by earlier runs under their own test key, so they can be rerun against
 * the same database.
 */
package com.talbero.road.webservice;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.ArgoWebserviceLogEntry;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.N4EntityScoper;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.ArgoWebServicesFacade;
import com.talbero.argo.webservice.IArgoWebService;
import com.talbero.argo.webservice.types.v1_0.GenericInvokeResponseWsType;
import com.talbero.argo.webservice.types.v1_0.MessageType;
import com.talbero.argo.webservice.types.v1_0.ResponseType;
import com.talbero.argo.webservice.types.v1_0.ScopeCoordinateIdsWsType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.AppointmentTypeEnum;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckVisitStatusGroupEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateBizTask;
import com.talbero.road.business.model.GateBizTaskParam;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateConsole;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestConstants;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.reference.Console;
import com.talbero.vessel.business.atoms.StowageSchemeEnum;
import com.talbero.vessel.business.atoms.VesselTypeEnum;
import com.talbero.vessel.business.operation.Vessel;
import com.talbero.vessel.business.operation.VesselClass;
import com.talbero.vessel.business.schedule.VesselVisitDetails;
import com.talbero.vessel.business.schedule.VesselVisitLine;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang.time.DateUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.Nullable;

/**
 * Most tests work at yard 1111 through sessionForYard1111; the FLIP test works at yard 1121 and
 * sends its requests with the scope string from getScopeofYrd1121. The overrides near the end of
 * the class fill in the hooks of the base web service test case: prefix, gate, expected stages,
 * config settings, time slots and message file.
 */
public class GateWebserviceOrdersSaTestSuite extends BaseGateWebservice2TestCase implements RoadTestConstants, IGateWebserviceTestHelper {

    /**
     * Under JUnit 3 the name passed to TestCase picks the single test method this instance runs,
     * so suite() builds one instance per test method.
     */
    public GateWebserviceOrdersSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Runs before every test method, so the vessel data, the MG and EMPTYGATE gates and gate ONE
     * are found or created once per test rather than once per class.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();

        // Vessel data is created and committed in its own session before the gate test data, which
        // is built in the next session.
        startHibernateWithUser(getUserContext());
        RoadTestDataManager.getInstance().createTestVesselData();
        endHibernate();

        // Builds the main gate MG and the EMPTYGATE gate from their XML configuration files; the
        // null first argument is passed through unchanged.
        startHibernateWithUser(getUserContext());
        RoadTestDataManager.getInstance().createTestData(null, "MG", "LpcMainGateConfiguration.xml", "EMPTYGATE", "LpcEmptyGateConfiguration.xml");
        endHibernate();
        // Gate ONE is created in a third session, after the other gates have been committed.
        startHibernateWithUser(getUserContext());
        RoadTestDataManager.getInstance().createGateONE();
        endHibernate();

    }

    /**
     * Has no body, so it passes exactly when setUp succeeds; this lets a setup failure be seen
     * apart from the failure of any real test.
     */
    public void testSetupOnly() {
    }
    /**
     * Short form used by the equipment type tests; it always checks the response through
     * parseResponse.
     */
    private Element invokeBasicWS(String inRequestXml) {
        return invokeBasicWS(inRequestXml,true);
    }

/**
 * Calls basicInvoke with the scope coordinates joined into one slash-separated string and unwraps
 * the gate-response element from the ARGO namespace of the returned document. When
 * inValidateResponse is true, that element is printed to a string and passed through
 * parseResponse, and the element returned is the one parseResponse builds. When it is false, the
 * raw child of the response document is returned.
 */
private Element invokeBasicWS(String inRequestXml, boolean inValidateResponse) {
        IArgoWebService ws = new ArgoWebServicesFacade(getUserContext());
        // basicInvoke takes the scope as a single string, unlike genericInvoke in
        // testUnsupportedActions, which takes the coordinate object.
        String xmlResponse = ws.basicInvoke(getScopeCoordinateIds(), inRequestXml);
        Document dResponse = XmlUtil.parse(xmlResponse);
        assertNotNull(dResponse);
        Element eResponseRoot = dResponse.getRootElement();
        // The gate-response element is looked up in the ARGO namespace; a lookup without a
        // namespace would not find it under the root element.
        Element eGateResponse = eResponseRoot.getChild("gate-response", XmlUtil.ARGO_NAMESPACE);
        // Callers that only need the element, or that expect an error payload, pass false and skip
        // the extra parse.
        if (inValidateResponse) {
            eGateResponse = parseResponse(XmlUtil.toString(eGateResponse, true));
        }
        return eGateResponse;
    }

    /**
     * Tests generic gate invocations for unsupported gate action and message.
     */
    public void testUnsupportedActions() {
        try {
            // A gate request whose only child names an action the gate does not handle; the test
            // expects a failed common response, not an exception.
            String xml = "<gate><unsupported-action></unsupported-action></gate>";
            IArgoWebService ws = new ArgoWebServicesFacade(getUserContext());
            // genericInvoke returns a typed response object rather than XML, so status and
            // messages are read straight from its common response.
            GenericInvokeResponseWsType response = ws.genericInvoke(getScopeCoordinates(), xml);
            ResponseType commonResponse = response.getCommonResponse();
            // The status is compared as the literal string "3", and exactly one message at SEVERE
            // level must come back.
            assertEquals("3", commonResponse.getStatus());
            MessageType[] msgs = response.getCommonResponse().getMessageCollector().getMessages();
            assertEquals(1, msgs.length);
            assertEquals("SEVERE", msgs[0].getSeverityLevel());
        } catch (Exception e) {
            fail(ExceptionUtils.getFullStackTrace(e));
        }
    }

    /*
    Verify EDO tally out count when out-gating using a given container nbr number.
     */
    public void testCheckEquipmentOrderWithCtrNbr() {
        // Every value the test sends or checks comes from these locals and the ones below: the
        // gate configuration file, gate id CTW_GATE, lane INB3 and stage inbound.
        final String gateConfigFile = "CTW_GATE.xml";
        final String gateName = "CTW_GATE";
        final String laneId = "INB3";
        final String stageId = "inbound";

        Gate gate = null;

        // EDO CTWEDO is created under line APL, and the three containers below are assigned to the
        // same operator, so the order number and the equipment both resolve to APL.
        String lineOp = "APL";
        String edoId = "CTWEDO";
        startHibernateAtYard1111();
        TruckDriver truckDriver = TruckDriver.findOrCreate("CTWDRVR", "CTWDRVL", "CTWDRVRCRD", null, null, null);
        LineOperator line = LineOperator.findOrCreateLineOperator(lineOp);
        // Set on the line before three order items of the same equipment type are added to one EDO
        // further down.
        line.updateLineopOrderItemNotUnique(Boolean.TRUE);
        line.getBzuGkey();

        EquipmentDeliveryOrder edo = null;
        EquipmentOrderItem eqoi = null;
        Serializable eqoiGkey1 = null;
        Serializable eqoiGkey2 = null;
        Serializable eqoiGkey3 = null;
        String ctr1 = "CTWU1711110";
        String ctr2 = "CTWU1711120";
        String ctr3 = "CTWU1711130";

        // testId doubles as the gos-tv-key of the truck visit and as the key under which earlier
        // visits and transactions are cleared; the lowercase l makes the literal a long.
        Long testId = 8000l;
        String[] ctrIds = {ctr1, ctr2, ctr3};

        // Cleanup runs before anything is created, so units, lanes and visits left by an earlier
        // failed run cannot collide with the new ones.
        clearExchangeLanes();
        clearTransactionsAndUnits(testId, ctrIds);
        endHibernate();

        startHibernateAtYard1111();

        //Delete Transactions with same number as our cntr.
        TruckTransaction truckTransaction = TruckTransaction.findLatestTruckTransactionByCtrNbr(ctr3,
                TruckVisitDetails.ACTIVE_STATUSES, TruckTransaction.ACTIVE_STATUSES);
        // No transaction exists on a first run, so the delete is skipped when the finder returns
        // null.
        if (truckTransaction != null) {
            _hibernateApi.delete(truckTransaction, true);
        }
        endHibernate();

        // Transactions and units are cleared a second time after the transaction delete, in a
        // separate session, before the old truck visit is cleared.
        startHibernateAtYard1111();
        clearTransactionsAndUnits(testId, ctrIds);
        endHibernate();

        startHibernateAtYard1111();
        clearExistingTruckVisit(testId);
        endHibernate();

        startHibernateAtYard1111();
        // Any earlier CTWEDO for the line is purged, together with its order items, before a fresh
        // one is created under the same number.
        purgeEDO("CTWEDO", line);
        //Create EDO and OrderItem
        edo = EquipmentDeliveryOrder.create("CTWEDO", line, null, null);
        EquipType eqType = EquipType.findOrCreateEquipType("2200");
        // Each item has quantity 10 and type 2200, and each gets its own sequence number (1, 2,
        // 3); that sequence number is how the tally is looked up at the end.
        EquipmentOrderItem eqoitem1 = EquipmentOrderItem.createOrderItem(edo, Long.valueOf(10), eqType);
        eqoitem1.setFieldValue(OrdersField.EQOI_SEQ_NBR,new Long(1));
     endHibernate();

        // Items two and three are each created and committed in their own session, after the EDO
        // and the first item have been committed.
        startHibernateAtYard1111();
        EquipmentOrderItem eqoitem2 = EquipmentOrderItem.createOrderItem(edo, Long.valueOf(10), eqType);
        eqoitem2.setFieldValue(OrdersField.EQOI_SEQ_NBR,new Long(2));
        endHibernate();

        startHibernateAtYard1111();

        EquipmentOrderItem eqoitem3 = EquipmentOrderItem.createOrderItem(edo, Long.valueOf(10), eqType);
        eqoitem3.setFieldValue(OrdersField.EQOI_SEQ_NBR,new Long(3));
        endHibernate();

        startHibernateAtYard1111();

        // The primary keys are read in a new session after all three items are committed.
        eqoiGkey1 = eqoitem1.getPrimaryKey();
        eqoiGkey2 = eqoitem2.getPrimaryKey();
        eqoiGkey3 = eqoitem3.getPrimaryKey();

        try {
            // reserve equipment. If not done we will have trouble on the out gate.

            Container ctrMty1 = findOrCreateTestCtr(ctr1, "2200", "APL");
            // All three containers are type 2200 and belong to APL, matching the order items, so
            // each can be reserved against its item.
            Container ctrMty2 = findOrCreateTestCtr(ctr2, "2200", "APL");
            Container ctrMty3 = findOrCreateTestCtr(ctr3, "2200", "APL");

            // Each container becomes a yard unit at its own slot (A12.1, A12.2, A12.3), with the
            // generic truck visit as both inbound and outbound carrier.
            Unit unit1 = InventoryTestUtils.createYardUnit(ctrMty1, ContextHelper.getThreadYard(), "A12.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
            Unit unit2 = InventoryTestUtils.createYardUnit(ctrMty2, ContextHelper.getThreadYard(), "A12.2", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
            Unit unit3 = InventoryTestUtils.createYardUnit(ctrMty3, ContextHelper.getThreadYard(), "A12.3", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));

            // Units are marked empty, since a PUM transaction picks up an empty container against
            // the order.
            unit1.setFieldValue(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
            unit2.setFieldValue(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
            unit3.setFieldValue(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);

            // Container n is reserved against item n, so pulling out ctr3 must count against item
            // 3 only; the existing note says the out-gate runs into trouble without these
            // reservations.
            eqoitem1.reserveEq(ctrMty1);
            eqoitem2.reserveEq(ctrMty2);
            eqoitem3.reserveEq(ctrMty3);

        } catch (BizViolation bizv) {
            fail(ExceptionUtils.getStackTrace(bizv));
        }

        endHibernate();

        eqoitem3.getEqoiTally();

        // create the gate configuration, gate and lane
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            // Loads the gate configuration XML from the classpath and finds or creates the gate
            // and its INOUT lane inside one transaction, so the lane exists before the first web
            // service call names it.
            protected void doInTransaction() {
                String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
                assert xmlStr != null;
                GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(gateName, xmlStr);
                TestCase.assertNotNull("GateConfiguration not found", gateConfig);
                Gate gate = Gate.findOrCreateGateById(gateName, gateName, gateConfig);
                GateLane laneIb = GateLane.findOrCreateLane(laneId, GateLaneClassEnum.INOUT, gate);
            }
        });

        // The truck is identified by license number and the driver by card id, both taken from the
        // driver created at the start; gos-tv-key ties this visit to testId.
        String createTrkVstXml = "<gate locale=\"en\">" +
                "<create-truck-visit>" +
                "<gate-id>" + gateName + "</gate-id>" +
                "<stage-id>inbound</stage-id>" +
                "<lane-id>" + laneId + "</lane-id>" +
                "<truck license-nbr=\"" + truckDriver.getDriverLicenseNbr() + "\" />" +
                "<driver card-id=\"" + truckDriver.getDriverCardId() + "\" driver-name=\"\" />" +
                "<truck-visit gos-tv-key=\"" + testId + "\" />" +
                "<timestamp>2017-09-14T09:56:43</timestamp>" +
                "</create-truck-visit></gate>\n";
        // The response is not validated here; the test checks the result only through the order
        // item tally.
        invokeBasicWS(getUserContext(), getScopeCoordinateIds(), createTrkVstXml, false, null);

        // Submit transaction with notes; transaction 3 is out-gated.
        String submitTxnXml = "<gate locale=\"en\">" +
                "<submit-transaction>" +
                "<gate-id>" + gateName + "</gate-id>" +
                "<stage-id>" + stageId + "</stage-id>" +
                "<lane-id>" + laneId + "</lane-id>" +
                "<truck license-nbr=\"" + truckDriver.getDriverLicenseNbr() + "\" />" +
                "<driver card-id=\"" + truckDriver.getDriverCardId() + "\" />" +
                "<truck-transaction order-nbr=\"" + edoId + "\" notes=\"QACTR#" + ctr3 + "\" tran-type=\"PUM\" truck-position=\"2\">" +
                "<container eqid=\"" + ctr3 + "\" />" +
                "</truck-transaction>" +
                "</submit-transaction></gate>";
        // A PUM pick-up of ctr3 against order CTWEDO at truck position 2; if the gate task
        // succeeds, it increments the tally of the item ctr3 is reserved to.
        invokeBasicWS(getUserContext(), getScopeCoordinateIds(), submitTxnXml, false, null);

        startHibernateAtYard1111();
        // The orders finder bean is fetched inside the new session and the session is flushed
        // before the lookup, so the query reads the current rows.
        OrdersFinder ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");
        Roastery.getHibernateApi().flush();

        // The item is looked up again by EDO and sequence number 3 rather than read from eqoitem3,
        // which was loaded in an earlier session.
        EquipmentOrderItem eqoItem = ordersFinder.findEqoItemBySequenceNbr(edo,eqoitem3.getEqoiSeqNbr());
        // Worked example: three items of 10 each, one PUM of ctr3 reserved to item 3, so item 3
        // must show a tally of exactly 1.
        assertEquals("Wrong Tally out Count", new Long(1), eqoItem.getEqoiTally());


        // The cleanup at the end mirrors the one at the start: lanes, the ctr3 transaction, units
        // and transactions, and finally the EDO.
        clearExchangeLanes();
        //Delete Transactions with same number as our cntr.
        endHibernate();
        startHibernateAtYard1111();
        truckTransaction = TruckTransaction.findLatestTruckTransactionByCtrNbr(ctr3,
                TruckVisitDetails.ACTIVE_STATUSES, TruckTransaction.ACTIVE_STATUSES);
        if (truckTransaction != null) {
            _hibernateApi.delete(truckTransaction, true);
        }
        endHibernate();

        // Lanes, transactions and units are cleared again before the EDO is purged in its own
        // session.
        startHibernateAtYard1111();
        clearExchangeLanes();
        clearTransactionsAndUnits(testId, ctrIds);
        startHibernateAtYard1111();
        endHibernate();

        startHibernateAtYard1111();
        // The EDO and its items are purged last, after the transactions that referred to them have
        // been removed.
        purgeEDO("CTWEDO", line);
        endHibernate();

    }

    /**
     * Finds or creates the container with a TESTING data source and forces its operator to the
     * given line. The result is null only when the lookup throws and failOnException returns
     * without throwing.
     */
    @Nullable
    private Container findOrCreateTestCtr(String inCtrNbr,String inEqTypeId, String inLineOpId) {
        Container ctr = null;
        try {
            // Equipment state is kept per operator, so it is fetched for the thread operator
            // before the line is applied.
            ctr = Container.findOrCreateContainer(inCtrNbr, inEqTypeId, DataSourceEnum.TESTING);
            EquipmentState eqs = EquipmentState.findOrCreateEquipmentState(ctr, ContextHelper.getThreadOperator());
            // The operator is upgraded with source USER_LCL, not TESTING, unlike the chassis setup
            // in the other tests.
            eqs.upgradeEquipmentOperator(LineOperator.findOrCreateLineOperator(inLineOpId), DataSourceEnum.USER_LCL);
        } catch (BizViolation bv) {
            // The empty message leaves only the violation to explain the failure.
            failOnException("", bv);
        }
        return ctr;
    }

    /**
     * Fetched once when the test instance is built, so it is only valid while the Spring context
     * that owns the bean is running.
     */
    protected OrdersFinder _ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");
    private Serializable _vvGkey;
    /**
     * Set by createAppointmentInfrastructure to the requested appointment time, so a test can
     * compare an appointment against it after the session has closed.
     */
    private Calendar _appointmentTime;

    /**
     * Deletes every EDO with the given number and line; the finder returns a list because more
     * than one can match after repeated runs.
     */
    private void purgeEDO(String inEdoId, ScopedBizUnit inLine) {
        // Despite the name bkglst, the list is cast to EquipmentDeliveryOrder, so it only holds
        // delivery orders.
        List bkglst = _ordersFinder.findEquipmentOrderByNbrAndLine(inEdoId, inLine);
        Iterator itr = bkglst.iterator();
        while (itr.hasNext()) {
            EquipmentDeliveryOrder edo = (EquipmentDeliveryOrder) itr.next();
            // Null entries in the result are skipped rather than stopping the purge.
            if (edo != null) {
                // Delete order items
                purgeOrderItems(edo.getEqboOrderItems());
                // Items are purged before the order itself is deleted.
                ArgoUtils.carefulDelete(edo);
            }
        }
    }

    /**
     * Deletes each order item in the set and removes it from the set as it goes; a null set is
     * left alone.
     */
    private void purgeOrderItems(Set inEqoiSet) {
        if (inEqoiSet != null) {
            Iterator eqoiItr = inEqoiSet.iterator();
            while (eqoiItr.hasNext()) {
                EqBaseOrderItem eqboi = (EqBaseOrderItem) eqoiItr.next();
                // The set holds the base item type, so each entry is downcast through Hibernate to
                // EquipmentOrderItem before it is deleted.
                EquipmentOrderItem eqoi = (EquipmentOrderItem) _hibernateApi.downcast(eqboi, EquipmentOrderItem.class);
                _hibernateApi.delete(eqoi);
                // Removing through the iterator keeps the owning set in step with the deleted rows
                // and avoids a ConcurrentModificationException.
                eqoiItr.remove();
                // A flush after each item pushes every delete to the database before the next item
                // is processed.
                _hibernateApi.flush();
            }
        }
    }

    /**
     * Clears a named quota rule together with its time slots and their appointments, plus the
     * appointments listed by number, inside one transaction. The deletes run from the leaves up:
     * appointments, then slots, then the rule.
     */
    private void deleteOldAppointments(String inRuleId, Gate inGate, Long[] inApptIds) {
        //Need to delete rule and timeslots if exist
        PersistenceTemplate pt = new PersistenceTemplate(ContextHelper.getThreadUserContext());
        // Everything runs in one persistence callback under the thread user context, so a failure
        // leaves none of the deletes committed.
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Appointments are removed by number first, so these appointments are gone even
                // when the rule itself no longer exists.
                clearAppointmentsByIds(inApptIds);
                // The rule is looked up within the gate's own appointment rule set, so a rule with
                // the same id in another set is not touched.
                AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(inGate.getGateApptRuleSet().getArulesetGkey(), inRuleId);

                if (rule != null) {
                    // Slots are found by their quota rule gkey rather than through the rule
                    // object.
                    DomainQuery qrySlot = QueryUtils.createDomainQuery("AppointmentTimeSlot")
                            .addDqPredicate(PredicateFactory.eq(RoadApptsField.ATSLOT_QUOTA_RULE, rule.getAruleGkey()));
                    for (AppointmentTimeSlot slot : (List<AppointmentTimeSlot>) Roastery.getHibernateApi().findEntitiesByDomainQuery(qrySlot)) {
                        //delete any appointments
                        DomainQuery qryAppt = QueryUtils.createDomainQuery("GateAppointment")
                                .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_TIME_SLOT, slot.getAtslotGkey()));
                        // Appointments are found by slot gkey and deleted one by one, each
                        // followed by a flush, before their slot is deleted.
                        for (GateAppointment appt : (List<GateAppointment>) Roastery.getHibernateApi().findEntitiesByDomainQuery(qryAppt)) {
                            Roastery.getHibernateApi().delete(appt);
                            Roastery.getHibernateApi().flush();
                        }
                        //now delete slot
                        Roastery.getHibernateApi().delete(slot);
                        Roastery.getHibernateApi().flush();
                    }
                    // The rule is deleted only after all of its slots are gone.
                    Roastery.getHibernateApi().delete(rule);
                    Roastery.getHibernateApi().flush();
                }
            }
        };
        // The callback runs here; nothing above this line touches the database.
        pt.invoke(cb);
    }

    /**
     * Builds the MG appointment stage, a quota rule covering one day, 24 one-hour DF slots, one
     * full and one empty container in the yard, and a pick-up appointment for each container in
     * the slot that holds the appointment time. Appointments already stored under either number
     * are reused and overwritten.
     */
    private void createAppointmentListData(Long inTestKey, Long inDmApptNbr, Long inDfApptNbr) {
        // The appointment stage is created on gate MG under the given test key, and the returned
        // gate is the one both appointments are attached to.
        Gate gate = RoadTestDataManager.getInstance().createAppointmentStage("MG", inTestKey);
        String ruleId = "TEST_RULE_REQ_PICKUP_APPTS";

        //delete any appointments for this rule that have already been created
        deleteOldAppointments("TEST_RULE_REQ_PICKUP_APPTS", gate, new Long[]{inDmApptNbr, inDfApptNbr});

        // The appointment time is parsed in the thread user's time zone, and the slot calendars
        // below use the same zone, so slot hours line up with it.
        Date appointmentTime = XmlUtil.toDate("2007-10-16T13:00:00", ContextHelper.getThreadUserTimezone());
        // Filled inside the callback and read after it, so the slot search below works on the same
        // slot objects the callback created.
        final List<AppointmentTimeSlot> slots = new ArrayList<AppointmentTimeSlot>();

        //create appointment request rule and time slots
        PersistenceTemplate pt = new PersistenceTemplate(ContextHelper.getThreadUserContext());
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // The rule starts four hours before the appointment: 13:00 minus 4 hours gives
                // 09:00 on the same day.
                long ruleStartMillis = appointmentTime.getTime() - DateUtils.MILLIS_PER_HOUR * 4;
                final Date ruleStartDate = new Date(ruleStartMillis);
                // The rule ends exactly one day after it starts, so it covers 09:00 to 09:00 on
                // the next day.
                final Date ruleEndDate = new Date(ruleStartMillis + DateUtils.MILLIS_PER_DAY);

                //create a rule to cover the appointment time
                AppointmentQuotaRule rule = AppointmentQuotaRule.createAppointmentQuotaRule(gate.getGateApptRuleSet(), "TEST_RULE_REQ_PICKUP_APPTS", "Created in GateWebserviceSaTestSuite", ruleStartDate, ruleEndDate, 15L, 60L, 0L, null,
                        AppointmentTypeEnum.CTR_APPT);
                //allow all container types to be delivered
                rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(100));
                // Full and empty delivery quotas are both set to 100 on the rule created above.
                rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(100));

                //create appt time slots
                Calendar appointmentSlotStart = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
                Calendar appointmentSlotEnd = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
                // Seeding with the rule start fixes the calendar day and leaves minutes and
                // seconds at zero, because the appointment time is on the hour.
                appointmentSlotStart.setTime(ruleStartDate);

                // Builds 24 slots, one per hour of the rule start day, regardless of the rule
                // window.
                for (int i = 0; i < 24; i++) {
                    // Only the hour field changes on each pass, so slot i starts at i:00 on the
                    // rule start day.
                    appointmentSlotStart.set(Calendar.HOUR_OF_DAY, i);

                    // The end is computed from the start in milliseconds, so each slot lasts
                    // exactly one hour, for example 13:00 to 14:00 for i = 13.
                    appointmentSlotEnd.setTimeInMillis(appointmentSlotStart.getTimeInMillis() + DateUtils.MILLIS_PER_HOUR);
                    // findOrCreate returns a slot that already exists for the same rule and start,
                    // so reruns do not add duplicate slots.
                    AppointmentTimeSlot slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rule, appointmentSlotStart.getTime(), GeneralTransactionTypeEnum.DF, appointmentSlotEnd.getTime());
                    slots.add(slot);
                }
            }
        };
        pt.invoke(cb);

        //Outside the CarinaPersistenceCallback, create the containers and appointments
        //create a full container and create a gate appointment for it
        try {

            // Both beans are looked up outside the callback; the container and appointment work
            // below runs in the caller's own session.
            UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
            UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
            String ctrIdFull = "NAVU4200110";
            String ctrIdMty = "NAVU2200110";

            // Container NAVU4200110 is type 4200 and gets a full unit; NAVU2200110 is type 2200
            // and gets an empty unit.
            Container ctrFull = findOrCreateTestContainer(ctrIdFull, "4200");
            Container ctrMty = findOrCreateTestContainer(ctrIdMty, "2200");
            Unit unitFull = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctrFull);
            // A yard-born unit at 3B06C is only created when the container has no active unit, so
            // an active unit from an earlier run is reused as it is.
            if (unitFull == null) {
                UnitFacilityVisit ufvFull = unitMgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctrFull, "3B06C", "GateTest");
                ufvFull.getUfvUnit().updateFreightKind(FreightKindEnum.FCL);
            }
            Unit unitMty = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctrMty);
            if (unitMty == null) {
                UnitFacilityVisit ufvMty = unitMgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctrMty, "3B06C", "GateTest");
                ufvMty.getUfvUnit().updateFreightKind(FreightKindEnum.MTY);
            }
            // The trucking company ACME is put on both appointments below by its gkey.
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("ACME");

            //find the timeslot requested to be used information
            AppointmentTimeSlot appointmentSlot = null;

            // Finds the first slot whose half-open range [start, end) holds the appointment time.
            // With slots at each hour and a 13:00 appointment, slot 13 (13:00 to 14:00) is chosen
            // and the loop stops.
            long appointmentMillis = appointmentTime.getTime();
            // The loop ends as soon as a slot is found, so only the first match is used.
            for (int i = 0; i < slots.size() && appointmentSlot == null; i++) {
                AppointmentTimeSlot checkSlot = slots.get(i);
                long slotStartMillis = checkSlot.getAtslotStartDate().getTime();
                long slotEndMillis = checkSlot.getAtslotEndDate().getTime();

                // The end is exclusive, so a 14:00 appointment would fall into slot 14, not slot
                // 13.
                if (slotStartMillis <= appointmentMillis && appointmentMillis < slotEndMillis) {
                    appointmentSlot = checkSlot;
                }
            }

            //truncate the requested gate appointment time to the day, to be used when creating appointments
            Date appointmentDate = DateUtils.truncate(appointmentTime, Calendar.DATE);

            //Create gate appointment for full container
            GateAppointment appt = GateAppointment.findGateAppointment(inDfApptNbr);
            // An appointment already stored under the DF number is reused, and every field below
            // is overwritten.
            if (appt == null) {
                appt = GateAppointment.createGateAppointment(inDfApptNbr, gate, appointmentDate, appointmentSlot, TruckerFriendlyTranSubTypeEnum.PUI);
            }
            appt.setFieldValue(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR, "APT001P");
            appt.setFieldValue(RoadApptsField.GAPPT_TRUCKING_COMPANY, trkc.getBzuGkey());
            appt.setFieldValue(RoadApptsField.GAPPT_CTR_ID, ctrIdFull);
            // The slot is set again even on reused appointments, so an appointment from an earlier
            // run moves to the new slot.
            appt.setGapptTimeSlot(appointmentSlot);
            // The unit is looked up again, so the appointment gets the unit created above when
            // none was active before.
            unitFull = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctrFull);
            appt.setFieldValue(RoadApptsField.GAPPT_UNIT, unitFull);
            Roastery.getHibernateApi().update(appt);

            //Create gate appointment for mty container
            GateAppointment appt1 = GateAppointment.findGateAppointment(inDmApptNbr);
            if (appt1 == null) {
                // The empty container's appointment is also created with PUI, the same
                // trucker-friendly type as the full one.
                appt1 = GateAppointment.createGateAppointment(inDmApptNbr, gate, appointmentDate, appointmentSlot, TruckerFriendlyTranSubTypeEnum.PUI);
            }
            appt1.setFieldValue(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR, "APT001P");
            appt1.setFieldValue(RoadApptsField.GAPPT_TRUCKING_COMPANY, trkc.getBzuGkey());
            appt1.setFieldValue(RoadApptsField.GAPPT_CTR_ID, ctrIdMty);
            appt1.setGapptTimeSlot(appointmentSlot);
            unitMty = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctrMty);
            appt1.setFieldValue(RoadApptsField.GAPPT_UNIT, unitMty);
            Roastery.getHibernateApi().update(appt1);

        } catch (BizViolation bizv) {
            // A business violation from any of the create or find calls fails the test with its
            // stack trace.
            fail(ExceptionUtils.getStackTrace(bizv));
        }
    }

    /** Creates a trouble transaction and a trouble truck visit for the given trucking company.
     *
     * @param inTrkCo - trucking company
     * @param inTrkcLic - truck license number
     * @param inLINEID - Line Id
     * @return Any errors found
     */
    private MessageCollector createTroubleTransaction(TruckingCompany inTrkCo,final String inTrkcLic,final String inLINEID){
        // Runs in a yard 1111 session and returns that session's message collector, so callers can
        // check for errors without catching exceptions.
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Gate might be saved in previous call
                Gate gt = Gate.findGateById("MG");
                // When gate MG is missing, it is created through the road manager bean and saved
                // in the same transaction before the visit refers to it.
                if (gt ==null) {
                    RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
                    gt = roadManager.findOrCreateGate("MG");
                    _hibernateApi.save(gt);
                }
                // The visit belongs to the given trucking company and truck license; a single RM
                // transaction is added to it.
                TruckVisitDetails tvdtls = TruckVisitDetails.create(gt, inTrkCo,inTrkcLic);
               TruckTransaction trkTran = TruckTransaction.create(tvdtls,TranSubTypeEnum.RM);
                // Both the transaction and its visit are forced to TROUBLE, so they appear as a
                // troubled visit without any gate task running.
                trkTran.setTranStatus(TranStatusEnum.TROUBLE);
                trkTran.setTranTrkcId(inTrkCo.getBzuId());
                trkTran.setTranTruckingCompany(inTrkCo);
                LineOperator tranLine = LineOperator.findOrCreateLineOperator(inLINEID);
                trkTran.setTranLine(tranLine);
                trkTran.setTranLineId(tranLine.getBzuId());
                // The visit status is set last, after the transaction has been linked to the
                // company and the line.
                tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.TROUBLE);
            }
        });
        return mc;
    }


    // -------------------------------------------------------------------------
    protected List<ArgoWebserviceLogEntry> findWslogEntries(String inServiceId) {
        // Reads web service log entries through a domain query; with a null service id, entries
        // for every service are returned.
        DomainQuery dqLogEntries = QueryUtils.createDomainQuery("ArgoWebserviceLogEntry");
        // The service id filter is added only when one is given.
        if (inServiceId != null) {
            dqLogEntries.addDqPredicate(PredicateFactory.eq(ArgoField.WSLOG_SERVICE_ID, inServiceId));
        }
        return (List<ArgoWebserviceLogEntry>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dqLogEntries);
    }

    /**
     * Opens and closes its own session, so it must not be called while another session is open on
     * the thread.
     */
    protected void clearWslogEntries() {
        startHibernateWithUser(getUserContext());
        DomainQuery dqLogEntries = QueryUtils.createDomainQuery("ArgoWebserviceLogEntry");
        // Deletes through the query in one bulk call, without loading the entries.
        Roastery.getHibernateApi().deleteByDomainQuery(dqLogEntries);
        endHibernate();
    }

    // -------------------------------------------------------------------------
    private String getEndDateAsString() {
        // Returns today plus two days as yyyy-MM-dd, in the test user's locale and the default
        // time zone of the Calendar instance.
        Calendar cal = Calendar.getInstance(getTestUserContext().getUserLocale());
        cal.setTime(ArgoUtils.timeNow());
        // The calendar adds two days, so month and year roll over at month ends.
        cal.add(Calendar.DATE, 2);
        // The pattern uses only numeric fields, so the output stays in yyyy-MM-dd form whatever
        // the locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", getTestUserContext().getUserLocale());
        return sdf.format(cal.getTime());
    }

    // -------------------------------------------------------------------------
    private static Element checkElement(Element inParentElement, String inName) {
        // The child is looked up in the parent's namespace, and the assertion message names the
        // tag in angle brackets, so a missing element is named in the failure.
        Element eElement = inParentElement.getChild(inName, inParentElement.getNamespace());
        assertNotNull("<" + inName + ">", eElement);
        return eElement;
    }

    /**
     * Purges every unit in the thread complex that ever used the container, not only the active
     * one; an unknown container id does nothing.
     */
    private void deleteUnitsForContainer(String inCtrId) {
        Container ctr = Container.findContainer(inCtrId);
        if (ctr != null) {
            UnitFinder ufinder = (UnitFinder) Roastery.getBean("unitFinder");
            // The finder returns all units using the equipment within the thread complex, so units
            // in other complexes stay.
            Collection<Unit> units = ufinder.findAllUnitsUsingEq(ContextHelper.getThreadComplex(), ctr);


            // Each unit is purged on its own, with no further check of its state.
            for (Unit unit : units) {
                unit.purge();
            }
        }
    }

    /**
     * Deletes each truck visit after its transactions, and each transaction after its unit and its
     * documents.
     */
    private void deleteTruckVisits(List inTvisits) {
        Iterator itr = inTvisits.iterator();
        while (itr.hasNext()) {
            TruckVisitDetails tvdtls = (TruckVisitDetails) itr.next();
            // A visit with no transaction collection goes straight to its own delete.
            if (tvdtls.getTvdtlsTruckTrans() != null) {
                Iterator ttitr = tvdtls.getTvdtlsTruckTrans().iterator();
                while (ttitr.hasNext()) {
                    TruckTransaction tran = (TruckTransaction) ttitr.next();
                    // The unit of a transaction is purged before the transaction itself is
                    // deleted.
                    if (tran.getTranUnit() != null) {
                        tran.getTranUnit().purge();
                    }
                    // The model Document class is fully qualified because the JDOM Document is
                    // imported into this class.
                    List docs = com.talbero.road.business.model.Document.findByTransaction(tran.getTranGkey());
                    if (docs != null) {
                        Iterator docItr = docs.iterator();
                        while (docItr.hasNext()) {
                            HibernateApi.getInstance().delete(docItr.next());
                        }
                    }
                    // The transaction is deleted only after its unit and documents are gone.
                    HibernateApi.getInstance().delete(tran);
                }
            }
            //get rid of the tv
            HibernateApi.getInstance().delete(tvdtls);
        }
    }

// -------------------------------------------------------------------------
    public static Test suite() {
        // Collects every public test method of this class through reflection.
        return (new TestSuite(GateWebserviceOrdersSaTestSuite.class));
    }

    /**
     * Runs the suite in the text runner outside an IDE or build tool.
     */
    public static void main(String[] inArgs) {
        TestRunner.run(suite());
    }

    /**
     * Builds a user context for the gatetest user scoped to yard 1111; the session is opened and
     * closed here, so the context outlives it.
     */
    @Override
    public UserContext getAdminUserContextAtYrd1111() {
        // Test scopes are set up before the global session opens, so the yard lookup below can
        // succeed.
        initializeTestScopes();
        startHibernateWithGlobalUser();
        // The user is found or created with fixed names, so repeated calls reuse one user.
        ArgoUser user = ArgoUser.findOrCreateArgoUser("gatetest", "gatetest", "gate", "test");
        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        N4EntityScoper scoper = (N4EntityScoper) Roastery.getBeanFactory().getBean("entityScoper");
        // The scoper turns the yard gkey into full scope coordinates at YARD level.
        ScopeCoordinates scopeCoordinates = scoper.getScopeCoordinates(ScopeEnum.YARD, getYrd1111().getYrdGkey());
        // The context is created from the user gkey, the string admin and the yard scope.
        UserContext userContext = contextProvider.createUserContext(user.getBuserGkey(), "admin", scopeCoordinates);
        // The session is ended before the context is returned to the caller.
        endHibernate();
        return userContext;
    }

    /**
     * Joins operator, complex, facility and yard ids with slashes, the form basicInvoke takes for
     * its scope argument.
     */
    public String getScopeCoordinateIds() {

        ScopeCoordinateIdsWsType coords = getScopeCoordinates();
        // Same layout as getScopeofYrd1121, which yields OPR1/CPX11/FCY112/YRD1121.
        return coords.getOperatorId() + "/" + coords.getComplexId() + "/" + coords.getFacilityId() + "/" + coords.getYardId();
    }

    /**
     * Builds the scope string for yard 1121 from fixed ids; the FLIP test sends every request with
     * it so the gate runs at that yard.
     */
    public String getScopeofYrd1121() {
        ScopeCoordinateIdsWsType scopeCoordinates = new ScopeCoordinateIdsWsType();
        scopeCoordinates.setOperatorId("OPR1");
        scopeCoordinates.setComplexId("CPX11");
        scopeCoordinates.setFacilityId("FCY112");
        scopeCoordinates.setYardId("YRD1121");
        return scopeCoordinates.getOperatorId() + "/" + scopeCoordinates.getComplexId() + "/" + scopeCoordinates.getFacilityId() + "/" + scopeCoordinates.getYardId();
    }

    // --------------------------------------------------------------------------
    // Helper function to verify the gate measured weight, gross weight updates on the unit
    private void verifyGateMeasuredWt(Serializable inUnitGkey, long inExpectedWt) {
        // Verify the Unit's gate measured weight & gross weight

        startHibernateWithUser(getUserContext());
        // Loads the unit by gkey in a fresh session, so the weights checked are the ones stored.
        Unit u = (Unit) _hibernateApi.load(Unit.class, inUnitGkey);

        // IS THE INPUT SCALE VALUE in unit gate measured weight?
        assertEquals("Gate Measured weight for unit " + u.getUnitId() + " is not matching", inExpectedWt,
                u.getUnitGoodsAndCtrWtKgGateMeasured().longValue());

        // Is the input scale value a part of unit gross weight?
        assertEquals("Gate Measured weight didn't update unit " + u.getUnitId() + " gross wt",
                u.getUnitGoodsAndCtrWtKgGateMeasured(), u.getUnitGoodsAndCtrWtKg());

        // IS THE FLOW TRACKED ON UNIT?
        assertEquals("Gate Measured weight didn't update unit " + u.getUnitId() + " wt flag", "true", u.getUnitFlexString06());

        // Every check above runs in one session that is ended here, so a failed assertion leaves
        // the session open.
        endHibernate();
    }

    /**
     * Asserts that a process-truck response carries a TROUBLE truck visit whose first message has
     * the expected message id.
     */
    private void checkForErrorMsgInTruckVisit(Element inEResponse, String inErrorMsg) {
        assertEquals("gate-response", inEResponse.getName());
        // The child is read without a namespace, so it only matches when process-truck-response
        // has no namespace of its own.
        Element eProcessTrkResponse = inEResponse.getChild("process-truck-response");
        Namespace ns = eProcessTrkResponse.getNamespace();
        assertNotNull("<process-truck-response>", eProcessTrkResponse);
        Element eTrkVisit = eProcessTrkResponse.getChild("truck-visit");
        assertNotNull("<truck-visit>", eTrkVisit);
        // Status and message id are read with the namespace of process-truck-response.
        assertEquals("No Sacle wt - Truck visit should be trouble", "TROUBLE", XmlUtil.getAttributeStringValue(eTrkVisit, "status", ns));
        Element eTrkMsgs = eTrkVisit.getChild("messages");
        assertNotNull("<messages> tag is missing", eTrkMsgs);
        // Only the first message is compared, so the expected error must come first in the list.
        Element eTrkMsg = eTrkMsgs.getChild("message");
        assertNotNull("<message> tag is missing", eTrkMsg);
        assertEquals(inErrorMsg, XmlUtil.getAttributeStringValue(eTrkMsg, "message-id", ns));
    }

    /**
     * Purges any active unit for the container, then pre-advises an export full unit on line NYK.
     * It returns the unit gkey only when inUpdateAdvWt is true; otherwise it returns null.
     */
    private Serializable createPreAdvisedUnit(String inCtrId, boolean inUpdateAdvWt, Double inAdvWt) {
        startHibernateWithUser(getUserContext());
        Serializable unitGkey = null;
        try {
            // The container is found or created with type 2000.
            Container ctr = findOrCreateTestContainer(inCtrId, "2000");
            LineOperator line = LineOperator.findOrCreateLineOperator("NYK");
            UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
            UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
            // An active unit must be purged first, so the pre-advised unit is a new one.
            Unit activeUnit = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
            if (activeUnit != null) {
                // purge the unit so that we can pre-advise it
                activeUnit.purge();
            }
            // The unit arrives on the generic truck visit and leaves on the generic vessel visit
            // of the thread complex.
            UnitFacilityVisit ufv = unitMgr.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), inCtrId, ctr.getEqEquipType(), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL,
                    line, CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), DataSourceEnum.TESTING, "gatewebsrv unit test data");
            // The advised weight is written only on request; without it the unit keeps whatever
            // advised weight the pre-advise set.
            if (inUpdateAdvWt) {
                Unit u = ufv.getUfvUnit();

                u.setFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG_ADVISED, inAdvWt);
                _hibernateApi.update(u);
                // The gkey is captured inside this branch, so a caller who needs the unit key must
                // ask for the weight update.
                unitGkey = u.getUnitGkey();
            }

        } catch (BizViolation inBizViolation) {
            failOnException("Problem occured during pre-advise ", inBizViolation);
        }
        // The session closes even after a violation, as long as failOnException returns.
        endHibernate();
        return unitGkey;
    }

    /**
     * Creates, or refreshes, a drop-off appointment for a container in the given slot and returns
     * its number. An existing CREATED drop-off appointment for the container only gets its driver
     * replaced.
     */
    private Long createAppointmentsForDropOff(String inCtrId, String inChsId, String inGateId, Serializable inSlotGkey, String inTrkLicNbr, String inDriverCardId, Double inChsTareWt) {

        Long apptNbr = null;
        startHibernateWithUser(getUserContext());
        try {
            // The gate is looked up by id with the extra true argument; the returned gate is the
            // one attached to a new appointment.
            Gate gate = Gate.findGateById(inGateId, true);
            Chassis chs = null;
            // The chassis is optional; with a null id no chassis is put on the appointment.
            if (inChsId != null) {
                chs = findOrCreateTestChs(inChsId);
                // Chassis is created with nominal tare and safe weights. Set it to what the doc expects.
                chs.updateEqTareWtKg(inChsTareWt);
                // Tare comes from the caller and the safe weight is fixed at 6000, per the
                // existing note.
                chs.updateEqSafeWtKg(6000d);

            }

            // find the time slot requested to be used information
            AppointmentTimeSlot slot = (AppointmentTimeSlot) _hibernateApi.load(AppointmentTimeSlot.class, inSlotGkey);
            // The truck is found or created with weights 5000 and 6000, and its license number
            // goes on a new appointment.
            Truck trk = Truck.findOrCreate(inTrkLicNbr, null, 5000d, 6000d, null, null);
            TruckDriver drv = TruckDriver.findOrCreate(inDriverCardId, inDriverCardId, inDriverCardId, null, null, null);
            AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
            // Only appointments of type DOE in CREATED state count as existing; any other
            // appointment for the container leads to a new one.
            GateAppointment appointment = af.findAppointmentByContainerId(inCtrId, new TruckerFriendlyTranSubTypeEnum[]{TruckerFriendlyTranSubTypeEnum.DOE}, AppointmentStateEnum.CREATED);
            // A new appointment takes the current date and the loaded slot, with no number given.
            if (appointment == null) {
                appointment = GateAppointment.createGateAppointment(null, gate, new Date(), slot, TruckerFriendlyTranSubTypeEnum.DOE);
                appointment.setFieldValue(RoadApptsField.GAPPT_CTR_ID, inCtrId);
                if (chs != null) {
                    appointment.setFieldValue(RoadApptsField.GAPPT_CHASSIS_ID, chs.getEqIdFull());
                }
                appointment.setFieldValue(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR, trk.getTruckLicenseNbr());
                appointment.setFieldValue(RoadApptsField.GAPPT_TRUCK_DRIVER, drv.getDriverGkey());
                Roastery.getHibernateApi().update(appointment);
            } else {
                //update the driver information
                appointment.setFieldValue(RoadApptsField.GAPPT_TRUCK_DRIVER, drv.getDriverGkey());
                Roastery.getHibernateApi().update(appointment);
            }
            // The number is read after the update, so the caller gets it for both new and reused
            // appointments.
            apptNbr = appointment.getGapptNbr();


        } catch (Exception inException) {
            failOnException("Problem occured while creating appointment for testing ", inException);
        }
        // Ends the session opened at the start, after the appointment has been updated.
        endHibernate();
        return apptNbr;
    }

    /**
     * Sets a parameter on a gate business task, creating it when no parameter with that id exists
     * yet. An empty parameter set is created on the task first.
     */
    private void addOrUpdateBizTaskParam(GateBizTask inTask, String inParamId, String inParamValue) {
        Set params = inTask.getBiztaskParams();
        // A task without a parameter set gets an empty one.
        if (params == null) {
            params = new HashSet();
            inTask.setBiztaskParams(params);
        }

        // Lookup is by exact parameter id, so ids that differ only in case count as different
        // parameters.
        GateBizTaskParam bizTaskParam = findBizTaskParam(inTask, inParamId);
        if (bizTaskParam == null) {
            bizTaskParam = new GateBizTaskParam();
            bizTaskParam.setBiztaskparamId(inParamId);
            bizTaskParam.setBiztaskparamBiztask(inTask);
        }
        // The value is overwritten for both found and new parameters.
        bizTaskParam.setBiztaskparamValue(inParamValue);
        // saveOrUpdate covers both cases: an insert for a new parameter and an update for an
        // existing one.
        HibernateApi.getInstance().saveOrUpdate(bizTaskParam);
    }

    /**
     * Linear search of the task's parameters by id; returns null when the task has no parameters
     * or none matches.
     */
    private GateBizTaskParam findBizTaskParam(GateBizTask inTask, String inParamId) {
        GateBizTaskParam param = null;
        Set params = inTask.getBiztaskParams();
        if (params != null) {
            Iterator itr = params.iterator();
            // The loop stops at the first match, so if two parameters share an id, the first one
            // the set yields wins.
            while (itr.hasNext() && param == null) {
                GateBizTaskParam bizTaskParam = (GateBizTaskParam) itr.next();
                if (bizTaskParam.getBiztaskparamId().equals(inParamId)) {
                    param = bizTaskParam;
                }
            }
        }

        return param;

    }

    /**
     * Builds a quota rule set and rule in a yard 1111 session, plus one RF time slot, and returns
     * the slot gkey. It also saves the requested appointment time in _appointmentTime.
     */
    private Serializable createAppointmentInfrastructure(String inRuleSetId) {
        startHibernateAtYard1111();
        // All calendars use the test user's time zone, so the hours set below are local hours for
        // that user.
        Calendar calendar = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());

        //Create appointment request rule set covering 4/1/2008 to 4/29/2008
        calendar.set(Calendar.YEAR, 2008);
        // Calendar months count from zero, so 3 is April. The effect period runs from the 1st to
        // the 29th of that month.
        calendar.set(Calendar.MONTH, 3);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A new GregorianCalendar starts at the current instant, so every field down to
        // milliseconds is set; otherwise the current minutes and seconds would leak into the date.
        calendar.set(Calendar.SECOND, 0);
        Date effectStartDate = calendar.getTime();

        // Only the day changes, so the end date keeps the same month and midnight time.
        calendar.set(Calendar.DAY_OF_MONTH, 29);
        Date effectEndDate = calendar.getTime();

        //create request rule starting at 9 and ending at 11
        Calendar time = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        // The rule's start and end times sit on the epoch day, so only their time of day matters:
        // 09:00 to 11:00.
        time.set(Calendar.YEAR, 1970);
        time.set(Calendar.MONTH, Calendar.JANUARY);
        time.set(Calendar.DAY_OF_MONTH, 1);
        time.set(Calendar.HOUR_OF_DAY, 9);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.MILLISECOND, 0);
        time.set(Calendar.SECOND, 0);
        // The first read gives 09:00; the hour is then moved to 11:00 for the end time.
        Date startTimeDate = time.getTime();
        time.set(Calendar.HOUR_OF_DAY, 11);

        Date endTimeDate = time.getTime();

        //create appointment at 2008/04/15 14:30:00
        Calendar requestedDate = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        // The requested time is 14:30 on the 15th, which lies outside both the 09:00 to 11:00 rule
        // window and the 09:00 slot built below.
        requestedDate.set(Calendar.YEAR, 2008);
        requestedDate.set(Calendar.MONTH, Calendar.APRIL);
        requestedDate.set(Calendar.DAY_OF_MONTH, 15);
        requestedDate.set(Calendar.HOUR_OF_DAY, 14);
        requestedDate.set(Calendar.MINUTE, 30);
        requestedDate.set(Calendar.MILLISECOND, 0);
        requestedDate.set(Calendar.SECOND, 0);

        // Kept in the field after the session ends, for tests that compare against the requested
        // time.
        _appointmentTime = requestedDate;

        //Create appointment quota rule set and persist
        AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(inRuleSetId, "gatewebservice.");
        // Slot length 15 and the values 60 and 0 are passed to the rule as given; findOrCreate
        // reuses a rule with the same set and id.
        AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, inRuleSetId, "Created in gatewebservice-test", startTimeDate, endTimeDate, new Long(15), new Long(60), new Long(0), null);
        // The effect dates limit the days on which the 09:00 to 11:00 window applies.
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectStartDate);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectEndDate);
        // Only the receive-full quota is set, at 10; the RF slot below uses the same transaction
        // type.
        rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(10)); //set quota for receiving full containers
        Roastery.getHibernateApi().update(rule);

        //Create time slot on 4/15/2008 from 9:00 to 9:59
        Calendar expectedDate = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        expectedDate.set(Calendar.YEAR, 2008);
        expectedDate.set(Calendar.MONTH, Calendar.APRIL);
        expectedDate.set(Calendar.DAY_OF_MONTH, 15);
        expectedDate.set(Calendar.HOUR_OF_DAY, 9);
        expectedDate.set(Calendar.MINUTE, 0);
        expectedDate.set(Calendar.MILLISECOND, 0);
        expectedDate.set(Calendar.SECOND, 0);

        // The slot starts at 09:00 on the 15th, with seconds and milliseconds cleared.
        Date expectedStartDate = expectedDate.getTime();

        // The end is 09:59, a minute short of the hour, with the same seconds and milliseconds.
        expectedDate.set(Calendar.MINUTE, 59);
        Date expectedEndDate = expectedDate.getTime();
        // createAppointmentTimeSlot is used rather than findOrCreate, so each call adds a new
        // slot.
        AppointmentTimeSlot persistedSlot = AppointmentTimeSlot.createAppointmentTimeSlot(rule, expectedStartDate, GeneralTransactionTypeEnum.RF, expectedEndDate);
        // The gkey is read after the session ends, from the slot object created in it.
        endHibernate();
        return persistedSlot.getAtslotGkey();

    }

    /**
     * Testing Tran Swap of empty containers at Outgate. Inspection is mandatory
     */

    public void testSwapThirdEmptyCtrAtOutgate() throws BizViolation {

        // Uses the NOLAGT gate, lane NOLA, console CONSOLE1 with external id CON1, truck TG30 and
        // trucking company TCIO, all created below.
        String gateConfigId = "NOLAGT";
        String gateId = "NOLAGT";
        final String gateConfigFile = "NOLA_Configuration.xml";
        // Container ids, yard slots and the line id are all derived from this test key, so cleanup
        // from earlier runs can find them again.
        final Long testKey = getTestKey(74);

        // Three empty containers: the first two are swapped in at the inspection stage and the
        // third leaves at the outgate.
        final String[] ctrIds = getCtrIds(testKey, 3);
        String testId = String.valueOf(testKey);
        // Yard slots are the test id plus 01, 02 and 03, one per container.
        final String slot1 = testId + "01";
        final String slot2 = testId + "02";
        final String slot3 = testId + "03";

        // Holds one key, matching the single DM transaction each submit sends; every response loop
        // below stores into it in order.
        final Long[] tranGkeys = new Long[1];
        String consoleId = "CONSOLE1";
        String externalConsoleId = "CON1";

        // arrays so the lambdas can set values
        final Long [] tranGkey = {null};
        final TruckTransaction [] tran = {null};
        final String [] tranNbr = {null};

        // initialize equipment
        final EquipmentDeliveryOrder[] edo = new EquipmentDeliveryOrder[1];
        final LineOperator[] line = new LineOperator[1];

        // empty containers in the yard
        final UnitFacilityVisit [] ufv1 = new UnitFacilityVisit[1];
        final UnitFacilityVisit [] ufv2 = new UnitFacilityVisit[1];
        final UnitFacilityVisit [] ufv3 = new UnitFacilityVisit[1];
        final Console[] console = new Console[1];

        // CLEAN UP BEFORE TEST
        sessionForYard1111().invokeRunnable(() -> {
            // Transactions are cleared in their own session before the units they may point at.
            clearExistingTransactions(testKey);
        }).throwIfError();

        // Units for all three containers are cleared, so createYardEmpty starts from nothing.
        sessionForYard1111().invokeRunnable(() -> {
            clearAllUnits(ctrIds);
        }).throwIfError();

        // set up equipment manually
        sessionForYard1111().invokeRunnable(() -> {
            // initialize list of lines and equipment types
            line[0] = LineOperator.findOrCreateLineOperator(getLineId(testKey));
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");

            // The EDO for this test's line gets one item of 10 type 2200 containers, which the DM
            // transactions draw from.
            edo[0] = createEquipmentDeliveryOrder(testKey, line[0]);

            // findOrCreate keeps reruns from adding a second item of the same type.
            EquipmentOrderItem.findOrCreateOrderItem(edo[0], Long.valueOf(10), type2200);

            // Damage type H and components RIGHT and CFR must exist before the inspection request
            // reports damages with those codes.
            EquipDamageType.findOrCreateEquipDamageType("H", "H", EquipClassEnum.CONTAINER);
            EqComponent.findOrCreateEqComponent("RIGHT", "RIGHT", EquipClassEnum.CONTAINER);
            EqComponent.findOrCreateEqComponent("CFR", "CFR", EquipClassEnum.CONTAINER);
        }).throwIfError();

        // set up gate
        sessionForYard1111().invokeRunnable(() -> {
            // The configuration file name is repeated here as a literal instead of reading
            // gateConfigFile.
            String xmlStr = loadFileAsStringFromClasspath("NOLA_Configuration.xml");
            assert xmlStr != null;
            GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById("NOLAGT", xmlStr);
            assertNotNull("GateConfiguration not found", gateConfig);
            Gate gate = Gate.findOrCreateGateById("NOLAGT", "NOLAGT", gateConfig);
            // An INOUT lane, so the same lane NOLA serves the ocrread, pregate and outgate
            // requests.
            GateLane.findOrCreateLane("NOLA", GateLaneClassEnum.INOUT, gate);

            TruckingCompany.findOrCreateTruckingCompany("TCIO");

            // Truck TG30 is created here because the later requests name the truck only by id.
            Truck.findOrCreate("TG30", "TG30", null, null, true);

            // The external id CON1 is what the record-scan requests send as external-console-id.
            console[0] = Console.findOrCreateConsole("CONSOLE1");
            console[0].updateHwconsoleIdExternal("CON1");

        }).throwIfError();

        // Links the console to the gate only when no link exists yet, so reruns do not add a
        // second one.
        sessionForYard1111().invokeRunnable(() -> {
            //assign the console to the gate
            Console con = Console.findConsoleByExternalId("CON1");
            assertEquals(console[0], con);

            // The link is looked up by hardware gkey and gate gkey.
            GateConsole gateConsole = GateConsole.findGateConsole(console[0].getHwGkey(), Gate.findGateById("NOLAGT").getGateGkey());
            if (gateConsole == null) {
                gateConsole = GateConsole.createGateConsole(console[0], Gate.findGateById("NOLAGT"));
            }
        }).throwIfError();

/*
 *	3 empty containers are created in the yard as the pre-condition prior to executing the test
 */
        sessionForYard1111().invokeRunnable(() -> {

            // Each empty is placed at its own slot, and the slot is checked, so later asserts know
            // where each container started.
            ufv1[0] = createYardEmpty(ctrIds[0], "2200", slot1);
            assertEquals("Last Yard Position", slot1, ufv1[0].getLastYardPosition().getPosSlot());

            ufv2[0]  = createYardEmpty(ctrIds[1], "2200", slot2);
            assertEquals("Last Yard Position", slot2, ufv2[0].getLastYardPosition().getPosSlot());

            ufv3[0]  = createYardEmpty(ctrIds[2], "2200", slot3);
            assertEquals("Last Yard Position", slot3, ufv3[0].getLastYardPosition().getPosSlot());
        }).throwIfError();

 /*
 * 	Calling  create-truck-visit for OCR read for Outgate
 */

        String xmlCreateTruckVisit = "<gate>\n" +
                "  <create-truck-visit>\n" +
                "    <gate-id>NOLAGT</gate-id>\n" +
                "    <stage-id>ocrread</stage-id>\n" +
                "    <lane-id>NOLA</lane-id>\n" +
                "    <truck id=\"TG30\" trucking-co-id=\"TCIO\" />\n" +
                "    <truck-visit gos-tv-key=\"1218\" scale-weight=\"76200\" scale-weight-unit=\"lb\" />\n" +
                "    <timestamp>2018-06-28T11:24:52</timestamp>\n" +
                "  </create-truck-visit>\n" +
                "</gate>\n";

        // The returned truck visit gkey is sent as tv-key in every later request for this visit.
        Long tvGkey = createTruckVisit(xmlCreateTruckVisit);

/*
* 	Calling submit-multiple-transactions for OCR read for Outgate
 */

        String xmlSubmitTransOcrreadGate = "<gate>\n" +
                "  <submit-multiple-transactions>\n" +
                "    <gate-id>NOLAGT</gate-id>\n" +
                "    <stage-id>ocrread</stage-id>\n" +
                "    <lane-id>NOLA</lane-id>\n" +
                "    <truck-visit gos-tv-key=\"1218\" scale-weight=\"76200\"\n" +
                "      scale-weight-unit=\"lb\" tv-key=\""+ tvGkey +"\"/>\n" +
                "    <truck-transactions>\n" +
                "      <truck-transaction order-nbr=\""+ edo[0].getEqboNbr() +"\" tran-type=\"DM\">\n" +
                "        <container operator-id=\""+ line[0].getBzuId() +"\" type=\"2200\">\n" +
                "        </container>\n" +
                "      </truck-transaction>\n" +
                "    </truck-transactions>\n" +
                "  </submit-multiple-transactions>\n" +
                "</gate>\n";

        // At ocrread the DM transaction names only the order, the line and the type 2200; no
        // container id is given yet.
        Element eTrans = submitMultipleTransactions(xmlSubmitTransOcrreadGate, false);
        List<Element> tranOcrreadgate = eTrans.getChildren();
        // An empty response would leave tranGkeys unset and the later loops would fail on null.
        assertFalse("Multiple submit Response is Empty", tranOcrreadgate.isEmpty());

        // Each child of the returned element carries a tran-key attribute, read with the child's
        // own namespace.
        Iterator itrTranListOcrreadgate = tranOcrreadgate.iterator();
        for (int i = 0; i < tranOcrreadgate.size(); i++) {
            Element tranElement = (Element) itrTranListOcrreadgate.next();
            // Stored in response order, so tranGkeys[0] is the DM transaction submitted above.
            tranGkeys[i] = XmlUtil.getAttributeLongValue(tranElement, "tran-key", tranElement.getNamespace());
        }

        // VERIFY THE TRANSACTIONs
        sessionForYard1111().invokeRunnable(() -> {
            // Runs in a new session, after the web service call has completed.
            for (int i = 0; i < tranGkeys.length; i++) {
                // After the loop, tranGkey[0] and tranNbr[0] hold the last transaction's key and
                // number; the inspection XML below is built from them, so this session must run
                // before that XML is built.
                tranGkey[0] = tranGkeys[i].longValue();
                tran[0] = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey[0]);
                // The transaction number is kept as a string, ready to be placed into the tran-nbr
                // attribute.
                tranNbr[0] = tran[0].getTranNbr().toString();
                assertNotNull("Transaction is not found at ", tran[0]);

                if (tran[0] != null) {
                    // TransactionStatus
                    assertEquals("Tran " + i + "Status OK", "OK", tran[0].getTranStatus().getName());
                    assertEquals("Tran " + i + "Sub Type", "DM", tran[0].getTranSubType().getName());
                }
            }
        }).throwIfError();
		/*
		* 	Calling WS with Stage Done for OCRread Gate
		 */

        String xmlOcrreadStageDone = "<gate>\n" +
                "  <stage-done no-content=\"true\">\n" +
                "    <gate-id>NOLAGT</gate-id>\n" +
                "    <stage-id>ocrread</stage-id>\n" +
                "    <lane-id>NOLA</lane-id>\n" +
                "    <truck-visit tv-key=\""+ tvGkey +"\" />\n" +
                "  </stage-done>\n" +
                "</gate>\n";

        // Ends the ocrread stage for the visit; the stage-done is sent with the validate flag
        // true.
        Element eResponse = invokeArgoWS(xmlOcrreadStageDone, true);
        assertEquals("gate-response", eResponse.getName());

        /*
		* 	Calling WS with Record Scan for pregate for gate NOLA
		 */

        String recordScanPregate = "<gate>\n" +
                "  <record-scan scan-set-id=\"102533330316\">\n" +
                "    <gate-id>NOLAGT</gate-id>\n" +
                "    <stage-id>pregate</stage-id>\n" +
                "    <lane-id>NOLA</lane-id>\n" +
                "    <external-console-id>CON1</external-console-id>\n" +
                "    <truck id=\"TG30\" />\n" +
                "    <timestamp>2018-06-04T15:19:03</timestamp>\n" +
                "  </record-scan>\n" +
                "</gate>";

        // A pregate scan from console CON1 that names only the truck; no equipment is scanned at
        // this stage.
        eResponse = invokeArgoWS(recordScanPregate, true);
        assertEquals("gate-response", eResponse.getName());

        /*
		 *	Calling WS with submit-multiple-transactions for Inspection Gate
		 */
        String xmlSubmitTransInspectionGate = "<gate>\n" +
                "  <submit-multiple-transactions>\n" +
                "    <gate-id>NOLAGT</gate-id>\n" +
                "    <stage-id>inspection</stage-id>\n" +
                "    <truck-visit gos-tv-key=\"1218\" tv-key=\"" + tvGkey + "\" scale-weight=\"0\" scale-weight-unit=\"lb\" />\n" +
                "    <truck-transactions>\n" +
                "      <truck-transaction tran-key=\"" + tranGkey[0] +  "\" tran-nbr=\"" + tranNbr[0] +  "\" tran-type=\"DM\">\n" +
                "        <container eqid=\""+ ctrIds[0] +"\" type=\"2200\" owner-id=\"CMA\">\n" +
                "          <accessory />\n" +
                "          <damages>\n" +
                "            <damage type=\"H\" severity=\"MAJOR\" component-id=\"RIGHT\" reported=\"2018-06-28T23:55:25\" />\n" +
                "            <damage type=\"H\" severity=\"MAJOR\" component-id=\"CFR\" reported=\"2018-06-28T23:55:25\" />\n" +
                "          </damages>\n" +
                "        </container>\n" +
                "        <chassis eqid=\"CHTG30\" is-owners=\"true\">\n" +
                "          <accessory />\n" +
                "          <damages />\n" +
                "        </chassis>\n" +
                "      </truck-transaction>\n" +
                "    </truck-transactions>\n" +
                "  </submit-multiple-transactions>\n" +
                "</gate>";

        // The first inspection submit names container 0 on chassis CHTG30 and reports two MAJOR H
        // damages, on RIGHT and CFR.
        eTrans = submitMultipleTransactions(xmlSubmitTransInspectionGate, false);
        tranOcrreadgate = eTrans.getChildren();
        assertFalse("Multiple submit Response is Empty", tranOcrreadgate.isEmpty());

        // The loop overwrites tranGkeys with the keys from the inspection response.
        Iterator itrTranListInspectiongate = tranOcrreadgate.iterator();
        for(int i=0; i<tranOcrreadgate.size(); i++){
            Element tranElement = (Element) itrTranListInspectiongate.next();
            tranGkeys[i] = XmlUtil.getAttributeLongValue(tranElement, "tran-key", tranElement.getNamespace());
        }

        // VERIFY THE TRANSACTIONS
        sessionForYard1111().invokeRunnable(() -> {
            // Verifies the transaction now points at a unit facility visit for container 0.
            for (int i = 0; i < tranGkeys.length; i++) {
                tranGkey[0] = tranGkeys[i].longValue();
                tran[0] = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey[0]);
                if (tran[0] != null) {
                    // TransactionStatus
                    assertEquals("Tran " + i + "Status OK", "OK", tran[0].getTranStatus().getName());
                    assertEquals("Tran " + i + "Sub Type", "DM", tran[0].getTranSubType().getName());
                    // The unit category must be STRGE, the name of the storage category.
                    assertEquals("Tran " + i + "Unit category", "STRGE", tran[0].getTranUfv().getUfvUnit().getUnitCategory().getName());
                    // Confirms that the DM transaction, which had no container at ocrread, now
                    // carries the first yard empty.
                    assertEquals("Tran " + i + "Unit number", ufv1[0].getPrimaryEqId(), tran[0].getTranUfv().getPrimaryEqId());
                }
            }

        }).throwIfError();

        /*
		 * 	Calling Stage Done for Inspection Gate
		 */

        String xmlOutgateStageDone = "<gate>\n" +
                "  <stage-done no-content=\"true\">\n" +
                "    <gate-id>NOLAGT</gate-id>\n" +
                "    <stage-id>inspection</stage-id>\n" +
                "    <truck-visit gos-tv-key=\"1218\" tv-key=\""+ tvGkey +"\" />\n" +
                "  </stage-done>\n" +
                "</gate>";
        // Ends the first inspection pass before a second inspection submit is sent.
        eResponse = invokeArgoWS(xmlOutgateStageDone, true);
        assertEquals("gate-response", eResponse.getName());

        /*
		 *	Validation tasks in Inspection Gate
		 */

        xmlSubmitTransInspectionGate = "<gate>\n" +
                "  <submit-multiple-transactions>\n" +
                "    <gate-id>NOLAGT</gate-id>\n" +
                "    <stage-id>inspection</stage-id>\n" +
                "    <truck-visit gos-tv-key=\"1218\" tv-key=\"" + tvGkey + "\" scale-weight=\"0\" scale-weight-unit=\"lb\" />\n" +
                "    <truck-transactions>\n" +
                "      <truck-transaction tran-key=\"" + tranGkey[0] +  "\" tran-nbr=\"" + tranNbr[0] +  "\" tran-type=\"DM\">\n" +
                "        <container eqid=\""+ ctrIds[1] +"\" type=\"2200\" owner-id=\"CMA\">\n" +
                "        </container>\n" +
                "        <chassis eqid=\"CHTG30\" is-owners=\"true\">\n" +
                "          <accessory />\n" +
                "          <damages />\n" +
                "        </chassis>\n" +
                "      </truck-transaction>\n" +
                "    </truck-transactions>\n" +
                "  </submit-multiple-transactions>\n" +
                "</gate>";

        // A second inspection submit for the same tran key names container 1 and no damages,
        // swapping it in for container 0.
        eTrans = submitMultipleTransactions(xmlSubmitTransInspectionGate, false);
        tranOcrreadgate = eTrans.getChildren();
        assertFalse("Multiple submit Response is Empty", tranOcrreadgate.isEmpty());

        itrTranListInspectiongate = tranOcrreadgate.iterator();
        for(int i=0; i<tranOcrreadgate.size(); i++){
            Element tranElement = (Element) itrTranListInspectiongate.next();
            tranGkeys[i] = XmlUtil.getAttributeLongValue(tranElement, "tran-key", tranElement.getNamespace());
        }
        // VERIFY THE TRANSACTIONS
        sessionForYard1111().invokeRunnable(() -> {
            for (int i = 0; i < tranGkeys.length; i++) {
                tranGkey[0] = tranGkeys[i].longValue();
                tran[0] = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey[0]);
                if (tran[0] != null) {
                    // TransactionStatus
                    assertEquals("Tran " + i + "Status OK", "OK", tran[0].getTranStatus().getName());
                    assertEquals("Tran " + i + "Sub Type", "DM", tran[0].getTranSubType().getName());
                    assertEquals("Tran " + i + "Unit category", "STRGE", tran[0].getTranUfv().getUfvUnit().getUnitCategory().getName());
                    // After the swap, the transaction's unit facility visit must be container 1.
                    assertEquals("Tran " + i + "Unit number", ufv2[0].getPrimaryEqId(), tran[0].getTranUfv().getPrimaryEqId());

                }
            }

        }).throwIfError();

        /*
		 * 	Calling Stage Done for Inspection Gate
		 */
        xmlOutgateStageDone = "<gate>\n" +
                "  <stage-done no-content=\"true\">\n" +
                "    <gate-id>NOLAGT</gate-id>\n" +
                "    <stage-id>inspection</stage-id>\n" +
                "    <truck-visit gos-tv-key=\"1218\" tv-key=\""+ tvGkey +"\" />\n" +
                "  </stage-done>\n" +
                "</gate>";
        // Ends the second inspection pass; the outgate steps follow.
        eResponse = invokeArgoWS(xmlOutgateStageDone, true);
        assertEquals("gate-response", eResponse.getName());

        /*
        * Scanning the search Equipment for outgate pre-check
        *
        */
        String xmlRecordScanOutgate = "<gate>\n" +
                "  <record-scan scan-set-id=\"102521339400\">\n" +
                "    <gate-id>NOLAGT</gate-id>\n" +
                "    <stage-id>outgate</stage-id>\n" +
                "    <lane-id>NOLA</lane-id>\n" +
                "    <external-console-id>CON1</external-console-id>\n" +
                "    <truck id=\"TG30\" />\n" +
                "    <equipment>\n" +
                "      <container eqid=\""+ ctrIds[1] +"\" />\n" +
                "    </equipment>\n" +
                "    <timestamp>2018-06-02T10:23:21</timestamp>\n" +
                "  </record-scan>\n" +
                "</gate>";

        // The outgate scan reports container 1 on the truck from console CON1.
        eResponse = invokeArgoWS(xmlRecordScanOutgate, true);
           assertEquals("gate-response", eResponse.getName());

        /*
		 *	Submit Transaction with Tran Swap of 3rd Empty Container Outgate. Inspection is mandatory
		 */

        String xmlSubmitTransOutgate1 = "<gate>\n" +
                "  <submit-multiple-transactions>\n" +
                "    <gate-id>NOLAGT</gate-id>\n" +
                "    <stage-id>outgate</stage-id>\n" +
                "    <lane-id>NOLA</lane-id>\n" +
                "    <truck-visit gos-tv-key=\"1218\" tv-key=\"" + tvGkey + "\" />\n" +
                "    <truck-transactions>\n" +
                "      <truck-transaction tran-key=\"" + tranGkeys[0] + "\" tran-type=\"DM\" order-nbr=\"" + edo[0].getEqboNbr() + "\" line-id=\"" + line[0].getBzuId() + "\" notes=\"QACTR#" + ctrIds[2] + "\">\n" +
                "        <container eqid=\"" + ctrIds[2] + "\" type=\"2200\">\n" +
                "          <accessory />\n" +
                "        </container>\n" +
                "      </truck-transaction>\n" +
                "    </truck-transactions>\n" +
                "  </submit-multiple-transactions>\n" +
                "</gate>";
        // The outgate submit names container 2, so the transaction is swapped a third time.
        Element eTransOutgate1 = submitMultipleTransactions(xmlSubmitTransOutgate1, true);
        List<Element> transactionsOutgate1 = eTransOutgate1.getChildren();
        assertFalse("Multiple submit Response is Empty", transactionsOutgate1.isEmpty());

        // The outgate keys replace the inspection keys; the final verification reads these.
        Iterator itrTranListOutgate1 = transactionsOutgate1.iterator();
        for (int i = 0; i < transactionsOutgate1.size(); i++) {
            Element tranElementOutgate1 = (Element) itrTranListOutgate1.next();
            tranGkeys[i] = XmlUtil.getAttributeLongValue(tranElementOutgate1, "tran-key", tranElementOutgate1.getNamespace());
        }

        /*
		 * 	Calling Stage Done for Outgate after Tran complete
		 */

        xmlOutgateStageDone = "<gate>\n" +
                "  <stage-done no-content=\"true\">\n" +
                "    <gate-id>NOLAGT</gate-id>\n" +
                "    <stage-id>outgate</stage-id>\n" +
                "    <truck-visit gos-tv-key=\"1218\" tv-key=\""+ tvGkey +"\" />\n" +
                "  </stage-done>\n" +
                "</gate>";
        // After the outgate stage ends, the transaction is expected to be COMPLETE.
        eResponse = invokeArgoWS(xmlOutgateStageDone, true);
        assertEquals("gate-response", eResponse.getName());

        // VERIFY The TRANSACTION Status should be complete.
        sessionForYard1111().invokeRunnable(() -> {
            // Checks the completed transaction through its unit, not its unit facility visit.
            for (int i = 0; i < tranGkeys.length; i++) {
                tranGkey[0] = tranGkeys[i].longValue();
                tran[0] = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey[0]);
                if (tran[0] != null) {
                    // TransactionStatus
                    assertEquals("Tran " + i + "Status OK", "COMPLETE", tran[0].getTranStatus().getName());
                    assertEquals("Tran " + i + "Sub Type", "DM", tran[0].getTranSubType().getName());
                    assertEquals("Tran " + i + "Unit category", "STRGE", tran[0].getTranUnit().getUnitCategory().getName());
                    // The transaction's container number must be the third container, the last one
                    // swapped in at the outgate.
                    assertEquals("Tran " + i + "Unit number", ufv3[0].getPrimaryEqId(), tran[0].getTranCtrNbr());
                }
            }
        }).throwIfError();

        // The third container has departed; the first two are back in the yard
        sessionForYard1111().invokeRunnable(() -> {
            // The departed unit is found with findDepartedUnit, because an active-unit lookup
            // would not return a unit that has left.
            UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
            Unit departedUnit = uf.findDepartedUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(ctrIds[2]));
            assertEquals("Unit " + ctrIds[2] + " is not departed", UnitVisitStateEnum.DEPARTED, departedUnit.getUnitVisitState());
            Unit yardUnit1 = uf.findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(ctrIds[1]));
            // Containers 1 and 0, swapped out at the outgate and at inspection, must be back at
            // yard state S40_YARD in the thread facility.
            assertEquals("Unit " + ctrIds[1] + " is not back to yard", UfvTransitStateEnum.S40_YARD, yardUnit1.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility()).getUfvTransitState());
            Unit yardUnit = uf.findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(ctrIds[0]));
            assertEquals("Unit " + ctrIds[0] + " is not back to yard", UfvTransitStateEnum.S40_YARD, yardUnit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility()).getUfvTransitState());
        }).throwIfError();

    }

    /**
     * Verify the tran scale weight on truck transaction when the scale weight is supplied on create-truck-visit
     * and record-scan.
     */
    public void testVerifyTranScaleWeight() throws BizViolation{

        // Key 75 gives this test its own container, chassis and line ids, apart from the other
        // tests.
        final Long testKey = getTestKey(75);
        String testId = String.valueOf(testKey);
        final String ctrId = getCtrId(testKey, 1);
        final String chsId = getChsId(testKey, 1);
        final LineOperator[] line = new LineOperator[1];
        final EquipmentDeliveryOrder[] edo = new EquipmentDeliveryOrder[1];

        final String gateConfigFile = "NOLA_Configuration.xml";
        final String gateConfigId = "NOLAGT";
        String gateId = "NOLAGT";
        final String consoleId = "CONSOLE1";
        String externalConsoleId = "CON1";
        final Console[] console = new Console[1];
        final EquipType[] type2200 = new EquipType[1];
        final Booking[] bkg = new Booking[1];
        // A Double, because assertEquals compares it as an object with the Double the transaction
        // returns; a plain long 46000 would not be equal.
        final Double tranScaleWeight = 46000D;

        //Initial Clean up
        sessionForYard1111().invokeRunnable(() -> {
            // Transactions, truck visits and units are cleared in three separate sessions, in that
            // order.
            clearExistingTransactions(testKey);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            clearExistingTruckVisit(testKey);
        }).throwIfError();

        // The container and the chassis ids are both cleared, since the record scan reports the
        // container on the chassis.
        sessionForYard1111().invokeRunnable(() -> {
            clearAllUnits(ctrId);
            clearAllUnits(chsId);
        }).throwIfError();

        // Setup Equipments, line, bookings, truck etc.
        sessionForYard1111().invokeRunnable(() -> {
            // Line
            line[0] = LineOperator.findOrCreateLineOperator(getLineId(testKey));
            // Type 2200 must exist before the booking item below refers to it.
            type2200[0] = EquipType.findOrCreateEquipType("2200");

            // The chassis uses type C20; the container uses 2200.
            Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
            Chassis.findOrCreateChassis(chsId, "C20", DataSourceEnum.TESTING);
        }).throwIfError();

        // An RE transaction needs a booking, and a booking needs a vessel visit of the line, so
        // the whole chain is built here.
        sessionForYard1111().invokeRunnable(() -> {
            // Vessel Space setup as pre-condition for Outgate operations
            try {
                // The itinerary gets five calls, each with the same two ports, LYT and LAX, as its
                // last argument.
                CarrierItinerary itinerary = CarrierItinerary.findOrCreateCarrierItinerary("itr", null);
                itinerary.addCarrierCall("OAK", "1", "O", new String[]{"LYT", "LAX"});
                itinerary.addCarrierCall("LYT", "1", "L", new String[]{"LYT", "LAX"});
                itinerary.addCarrierCall("LAX", "1", "A", new String[]{"LYT", "LAX"});
                itinerary.addCarrierCall("KHH", "1", "K", new String[]{"LYT", "LAX"});
                itinerary.addCarrierCall("SIN", "1", "S", new String[]{"LYT", "LAX"});

                // The service uses the itinerary above and LocTypeEnum.VESSEL.
                CarrierService service = CarrierService.findOrCreateCarrierService("srv10", "srv10", LocTypeEnum.VESSEL, itinerary);
                VesselClass vesselClass = VesselClass.findOrCreateVesselClass("VCLS", "VCLS", VesselTypeEnum.CELL);
                // The vessel belongs to the test line, so the booking's line and the vessel visit
                // line agree.
                Vessel vessel1 = Vessel.findOrCreateVessel("VV100", "VV100", "VV100", "VV100", vesselClass, line[0], StowageSchemeEnum.UNKNOWN);
                // The facility's vessel visit uses id cvId and the values 175, 175 and 1 as given.
                VesselVisitDetails cvd1 = VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(), "cvId", vessel1, service, itinerary, "175", "175", "1");

                VesselVisitLine.findOrCreate(cvd1, line[0]);
                RoutingPoint tpod = RoutingPoint.resolveRoutingPointFromPortCode("OAK");

                // Booking BKG0010 is full, from the facility's routing point to OAK, on the vessel
                // visit's carrier visit.
                bkg[0] = Booking.findOrCreateBooking("BKG0010", line[0], cvd1.getCvdCv(), FreightKindEnum.FCL, ContextHelper.getThreadFacility().getFcyRoutingPoint(), tpod, tpod);
                assertNotNull("Booking is Null", bkg[0]);
                // 100 type 2200 containers may be received against the booking.
                EquipmentOrderItem.findOrCreateOrderItem(bkg[0], Long.valueOf(100), type2200[0]);

            } catch (Exception e) {
                fail(ExceptionUtils.getFullStackTrace(e));
            }
        }).throwIfError();

        // Gate configuration, lane, trucking company, truck and console are set up in one session.
        sessionForYard1111().invokeRunnable(() -> {
            // Create Gate config
            String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
            assert xmlStr != null;
            GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(gateConfigId, xmlStr);
            assertNotNull("GateConfiguration not found", gateConfig);
            Gate gate = Gate.findOrCreateGateById(gateId, gateId, gateConfig);
            GateLane laneIb = GateLane.findOrCreateLane("NOLA", GateLaneClassEnum.INOUT, gate);

            TruckingCompany.findOrCreateTruckingCompany("TCIO");
            // The truck id and license are both the test id, matching the truck element in the
            // requests.
            Truck.findOrCreate(testId, testId, null, null, true);

            // COnsole
            console[0] = Console.findOrCreateConsole(consoleId);
            console[0].updateHwconsoleIdExternal(externalConsoleId);

            // These four pregate tasks are switched off for RE, so none of those checks turns the
            // transaction to TROUBLE.
            RoadTestUtils.excludeTask(gate, false, "pregate", TranSubTypeEnum.RE, "RejectTruckingCompanyNoLineAgreement");
            RoadTestUtils.excludeTask(gate, false, "pregate", TranSubTypeEnum.RE, "RejectContainerSeal1Required");

            // Both overweight checks are excluded, since the container is submitted with a gross
            // weight of 8888.
            RoadTestUtils.excludeTask(gate, false, "pregate", TranSubTypeEnum.RE, "RejectContainerOverWeightFull");
            RoadTestUtils.excludeTask(gate, false, "pregate", TranSubTypeEnum.RE, "RejectContainerVGMOverWeightFull");



        }).throwIfError();

        // The console is linked to the gate only when no link exists yet.
        sessionForYard1111().invokeRunnable(() -> {
            //assign the console to the gate
            Console con = Console.findConsoleByExternalId(externalConsoleId);
            assertEquals(console[0], con);

            GateConsole gateConsole = GateConsole.findGateConsole(console[0].getHwGkey(), Gate.findGateById(gateId).getGateGkey());
            if (gateConsole == null) {
                gateConsole = GateConsole.createGateConsole(console[0], Gate.findGateById(gateId));
            }

        }).throwIfError();

        /*
		 * STEP 1: create truck visit with scale weight 46000 kg.
		 */
        String xmlCreateTruckVisit = "<gate>\n" +
                "  <create-truck-visit>\n" +
                "    <gate-id>NOLAGT</gate-id>\n" +
                "    <stage-id>ocrread</stage-id>\n" +
                "    <lane-id>NOLA</lane-id>\n" +
                "    <truck id=\"" + testKey + "\" license-nbr=\""+ testKey +  "\" trucking-co-id=\"TCIO\" />\n" +
                "    <truck-visit gos-tv-key=\"123999307\" scale-weight=\"46000\" scale-weight-unit=\"kg\" />\n" +
                "    <timestamp>2018-06-28T11:24:52</timestamp>\n" +
                "  </create-truck-visit>\n" +
                "</gate>\n";

        // The visit is created with a scale weight of 46000 in kg.
        Long tvGkey = createTruckVisit(xmlCreateTruckVisit);
        String recordScanPregate = "<gate>\n"
                + "  <record-scan scan-set-id=\"123999307\">\n"
                + "    <gate-id>NOLAGT</gate-id>\n"
                + "    <stage-id>pregate</stage-id>\n"
                + "    <lane-id>NOLA</lane-id>\n"
                + "    <truck id=\"" + testKey + "\" license-nbr=\""+ testKey +  "\" trucking-co-id=\"TCIO\"> \n"
                + "    <tare-weight unit=\"lb\">16999.9</tare-weight> \n"
                + "    </truck> \n"
                + "    <truck-visit bat-nbr=\"1885\" gos-tv-key=\"123999307\"/> \n"
                + "    <scale-weight-lb>46000</scale-weight-lb> \n"
                + "    <equipment> \n"
                + "    <container eqid=\"" + ctrId +"\" on-chassis-id=\"" + chsId + "\" /> \n"
                + "    <chassis eqid=\"" + chsId + "\"/> \n"
                + "    </equipment> \n"
                + "    <timestamp>2018-06-04T15:19:03</timestamp>\n"
                + "  </record-scan>\n"
                + "</gate>";
        // The record scan sends a lb tare and a 46000 lb scale weight for the same visit.
        Element eResponse = invokeArgoWS(recordScanPregate, true);
        assertEquals("gate-response", eResponse.getName());



 /*
		 *	Calling WS with submit-multiple-transactions for Pregate
		 */
        String xmlSubmitTransInspectionGate = "<gate>\n"
                + "  <submit-multiple-transactions>\n"
                + "    <gate-id>NOLAGT</gate-id>\n"
                + "    <stage-id>pregate</stage-id>\n"
                + "    <truck-visit gos-tv-key=\"123999307\" tv-key=\"" + tvGkey + "\" />\n"
                + "    <truck-transactions>\n"
                + "    <truck-transaction tran-type=\"RE\" order-nbr=\"BKG0010\" line-id=\"" + line[0].getBzuId() + "\">\n"
                + "    <container eqid=\"" + ctrId + "\" gross-weight=\"8888\" on-chassis-id=\"" + chsId + "\" /> \n"
                + "    <chassis eqid=\"" + chsId + "\"/> \n"
                + "    </truck-transaction>\n"
                + "    </truck-transactions>\n"
                + "  </submit-multiple-transactions>\n"
                + "</gate>";

        // An RE transaction on BKG0010, with the container on the chassis and a gross weight of
        // 8888.
        Element eTrans = submitMultipleTransactions(xmlSubmitTransInspectionGate, false);
        // Exactly one transaction element must come back for the single RE submitted.
        List<Element> transactionElements = eTrans.getChildren("truck-transaction");
        assertEquals("Transaction element count", 1, transactionElements.size());

        Element eTransaction = transactionElements.get(0);
        eTransaction.getAttribute("tran-key");
        Namespace ns = eTransaction.getNamespace();
        // The tran-key attribute is read with the transaction element's own namespace.
        Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key",ns);

        // Copied into a new local so the lambda below captures it.
        Long finalTranGkey = tranGkey;
        sessionForYard1111().invokeRunnable(() -> {
            // hydrate loads the transaction by gkey in the new session.
            TruckTransaction tran = TruckTransaction.hydrate(finalTranGkey);

            assertNotNull("transaction is null", tran);
            // The transaction must hold 46000.0, the kg value sent on create-truck-visit, not the
            // lb figure from the record scan.
            assertEquals("transactoin scale weight is not properly updated", tranScaleWeight, tran.getTranScaleWeight());

        }).throwIfError();



    }

    /**
     * Validate the Equipment type of the Container when RE Transaction happens using API.
     */


    public void testValidateEqTypeOnContainerUsingApiForRETransaction() {

        // Fixed ids shared with the RI test: trucking company, container and license are the same
        // there, but the equipment type differs (1909 here, 1509 there).
        final String tc = "testCmpy";
        final String ctr = "test98092018";
        // The container is stored with type 1909, while the requests send type 0310.
        final String eq = "1909";
        final String gTvKey = "234";
        final String trkLicenseNbr = "test996";

        // Removes transactions for the container and every truck visit for the license in any
        // status, then the container and its equipment type.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // The container id, not a test key, is passed to the clear method here.
                clearExistingTransactions(ctr);
                // ALL returns visits in every status group, so completed visits from earlier runs
                // are cleared too.
                List<TruckVisitDetails> tvs = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_LICENSE_NBR, trkLicenseNbr, TruckVisitStatusGroupEnum.ALL);
                for (TruckVisitDetails tvdtls : tvs) {
                    clearTruckVisit(tvdtls);
                }
                // The container is purged before its type, so the type is no longer referenced by
                // it.
                InventoryTestUtils.purgeEquipment(ctr);
                // The type is purged here and recreated after the SNX import.
                InventoryTestUtils.purgeEqType(eq);
            }
        });

        // The gate configuration file is imported before the gate file, which names the GWS gate
        // and its Ingate stage.
        importSnxFromFile("Gwsgateconfig.xml", getTestUserContextAtYrd1111());
        importSnxFromFile("gwsgate.xml", getTestUserContextAtYrd1111());

        // The type is recreated in its own session before the container is built on it.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // The container below depends on this equipment type existing.
                EquipType.findOrCreateEquipType(eq);
            }
        });

        // Container and trucking company are created together in a third session.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    // The container is created with type 1909.
                    Container ctrOb = Container.findOrCreateContainer(ctr, eq, DataSourceEnum.TESTING);
                } catch (BizViolation inBizViolation) {
                    // A violation is printed and the test carries on, so the requests still run
                    // even if the container could not be created.
                    inBizViolation.printStackTrace();
                }
                TruckingCompany trkv = TruckingCompany.findOrCreateTruckingCompany(tc);
            }
        });


        /*
         * STEP 1: create truck visit using Create truck visit.
         */
        String xmlCreateTruckVisit = "<gate>\n" +
                "  <create-truck-visit>\n" +
                "    <gate-id>GWS</gate-id>\n" +
                "    <stage-id>Ingate</stage-id>\n" +
                "    <lane-id></lane-id>\n" +
                "    <truck trucking-co-id=\"" + tc + "\" license-nbr=\"" + trkLicenseNbr + "\"/>\n" +
                "    <truck-visit gos-tv-key=\"" + gTvKey + "\" />\n" +
                "    <timestamp>2017-01-14T23:57:46</timestamp>\n" +
                "  </create-truck-visit>\n" +
                "</gate>";
        // The visit has an empty lane id; the gos-tv-key links the submit below to it.
        Long tvGkey = createTruckVisit(xmlCreateTruckVisit);
        assertNotNull(tvGkey);

        String xmlSubmitTransIngate="<gate> \n" +
                "<submit-multiple-transactions> \n" +
                "<gate-id>GWS</gate-id> \n" +
                "<stage-id>Ingate</stage-id> \n" +
                "<truck-visit gos-tv-key=\""+ gTvKey  +"\" /> \n" +
                "<truck-transactions> \n" +
                "<truck-transaction tran-type=\"RE\"> \n" +
                "<container eqid=\"" + ctr + "\" type=\"0310\" /> \n" +
                "</truck-transaction> \n" +
                "</truck-transactions> \n" +
                "</submit-multiple-transactions> \n" +
                "</gate> ";

        // The single-argument invokeBasicWS always runs the response through parseResponse.
        Element eTrans = invokeBasicWS(xmlSubmitTransIngate);
        Element eSubmitTransactionResponse = eTrans.getChild("submit-multiple-transactions-response");
        assertNotNull("submit-multiple-transactions-response", eSubmitTransactionResponse);
        Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        // Exactly one transaction must come back for the single RE submitted.
        List<Element> transactions = eTransactions.getChildren("truck-transaction");
        assertEquals("Transaction count", 1, transactions.size());

        Element eTransaction = transactions.get(0);
        // Sending type 0310 must put the transaction in TROUBLE.
        assertAttributeEquals(eTransaction, "status", "TROUBLE");
        Element eMsgs = eTransaction.getChild("messages");
        assertNotNull("<messages>", eMsgs);
        List<Element> errmsgs = eMsgs.getChildren("message");

        // Set when any message id equals the unknown equipment type key; the other messages in the
        // list are allowed.
        boolean invalidPlacardsPresent = false;
        for (Element errMsg : errmsgs) {
            if (ArgoPropertyKeys.UNKNOWN_EQTYPE.getKey().equals(errMsg.getAttributeValue("message-id"))) {
                invalidPlacardsPresent = true;
            }
        }
        // The check passes only when the unknown type key is among the messages.
        assertTrue("Expected message " + ArgoPropertyKeys.UNKNOWN_EQTYPE.getKey(), invalidPlacardsPresent);
        /*
         *	Calling WS with ProcessTruck at Ingate
         */
        String processTruckXML = "<gate><process-truck>" +
                "<gate-id>GWS</gate-id><stage-id>Ingate</stage-id>" +
                "<truck license-nbr=\"" + trkLicenseNbr + "\"/>" +
                "<equipment><container eqid=\"" + ctr + "\" type=\"0310\" /></equipment>" +
                "<timestamp>2011-01-25T10:25:12</timestamp></process-truck></gate>";

        // process-truck with the same license, container and type must give the same TROUBLE
        // result and message as the submit did.
        Element eResponse = invokeBasicWS(processTruckXML);
        Element eProcessTruckResponse = eResponse.getChild("process-truck-response");
        assertNotNull("process-truck-response", eProcessTruckResponse);
        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        List<Element> truckTransactions = eTruckTransactions.getChildren("truck-transaction");
        assertEquals("Transaction count", 1, truckTransactions.size());
        Element eTruckTransaction = truckTransactions.get(0);
        // The single transaction must again be in TROUBLE.
        assertAttributeEquals(eTruckTransaction, "status", "TROUBLE");
        Element eMessage = eTruckTransaction.getChild("messages");
        assertNotNull("<messages>", eMessage);
        List<Element> errMessages = eMessage.getChildren("message");
        boolean invalidPlacardsPresents = false;
        for (Element errMsg : errMessages) {
            if (ArgoPropertyKeys.UNKNOWN_EQTYPE.getKey().equals(errMsg.getAttributeValue("message-id"))) {
                invalidPlacardsPresents = true;
            }
        }
        assertTrue("Expected message " + ArgoPropertyKeys.UNKNOWN_EQTYPE.getKey(), invalidPlacardsPresents);

    }

    /**
     * Validate the Equipment type of a new Container when RE Transaction happens using API.
     */

    public void testValidateEqTypeOnContainerUsingApiNewContainerForRETransaction() {
        // Unlike the RE test above, no container record is created, so the RE names a container
        // the system does not know yet.
        final String tc = "testCo";
        final String ctr = "test7778018";
        final String gTvKey = "534";
        final String trkLicenseNbr = "test896";

        // Clears transactions and visits for the license, then purges the container so it is new
        // to the system.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                clearExistingTransactions(ctr);
                clearExistingTruckVisit(trkLicenseNbr);
                // Purging the equipment means the RE below must create the container from the
                // request.
                InventoryTestUtils.purgeEquipment(ctr);
            }
        });

        // The same GWS gate files are imported here as in the other equipment type tests.
        importSnxFromFile("Gwsgateconfig.xml", getTestUserContextAtYrd1111());
        importSnxFromFile("gwsgate.xml", getTestUserContextAtYrd1111());

        // Only the trucking company is created; no equipment type or container is set up.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany trkv = TruckingCompany.findOrCreateTruckingCompany(tc);
            }
        });

        /*
         * STEP 1: create truck visit using Create truck visit.
         */
        String xmlCreateTruckVisit = "<gate>\n" +
                "  <create-truck-visit>\n" +
                "    <gate-id>GWS</gate-id>\n" +
                "    <stage-id>Ingate</stage-id>\n" +
                "    <lane-id></lane-id>\n" +
                "    <truck trucking-co-id=\"" + tc + "\" license-nbr=\"" + trkLicenseNbr + "\"/>\n" +
                "    <truck-visit gos-tv-key=\"" + gTvKey + "\" />\n" +
                "    <timestamp>2017-01-14T23:57:46</timestamp>\n" +
                "  </create-truck-visit>\n" +
                "</gate>";
        // This license and gos-tv-key are shared with the chassis RC test, whose cleanup clears
        // this visit.
        Long tvGkey = createTruckVisit(xmlCreateTruckVisit);
        assertNotNull(tvGkey);

       String xmlSubmitTransIngate="<gate> \n" +
                "<submit-multiple-transactions> \n" +
                "<gate-id>GWS</gate-id> \n" +
                "<stage-id>Ingate</stage-id> \n" +
                "<truck-visit gos-tv-key=\""+ gTvKey  +"\" /> \n" +
                "<truck-transactions> \n" +
                "<truck-transaction tran-type=\"RE\"> \n" +
                "<container eqid=\"" + ctr + "\" type=\"0310\" /> \n" +
                "</truck-transaction> \n" +
                "</truck-transactions> \n" +
                "</submit-multiple-transactions> \n" +
                "</gate> ";

        // A new container with type 0310 must still end in TROUBLE with the unknown type message.
        Element eTrans = invokeBasicWS(xmlSubmitTransIngate);
        Element eSubmitTransactionResponse = eTrans.getChild("submit-multiple-transactions-response");
        assertNotNull("submit-multiple-transactions-response", eSubmitTransactionResponse);
        Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        List<Element> transactions = eTransactions.getChildren("truck-transaction");
        assertEquals("Transaction count", 1, transactions.size());
        Element eTransaction = transactions.get(0);
        // The single transaction must be in TROUBLE.
        assertAttributeEquals(eTransaction, "status", "TROUBLE");
        Element eMsgs = eTransaction.getChild("messages");
        assertNotNull("<messages>", eMsgs);
        List<Element> errmsgs = eMsgs.getChildren("message");

        boolean invalidPlacardsPresent = false;
        for (Element errMsg : errmsgs) {
            if (ArgoPropertyKeys.UNKNOWN_EQTYPE.getKey().equals(errMsg.getAttributeValue("message-id"))) {
                invalidPlacardsPresent = true;
            }
        }
        assertTrue("Expected message " + ArgoPropertyKeys.UNKNOWN_EQTYPE.getKey(), invalidPlacardsPresent);
      String processTruckXML = "<gate><process-truck>" +
                "<gate-id>GWS</gate-id><stage-id>Ingate</stage-id>" +
                "<truck license-nbr=\"" + trkLicenseNbr + "\"/>" +
                "<equipment><container eqid=\"" + ctr + "\" type=\"0310\" /></equipment>" +
                "<timestamp>2011-01-25T10:25:12</timestamp></process-truck></gate>";

        // process-truck with the same container and type must also report the unknown type.
        Element eResponse = invokeBasicWS(processTruckXML);
        Element eProcessTruckResponse = eResponse.getChild("process-truck-response");
        assertNotNull("process-truck-response", eProcessTruckResponse);
        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        List<Element> truckTransactions = eTruckTransactions.getChildren("truck-transaction");
        assertEquals("Transaction count", 1, truckTransactions.size());
        Element eTruckTransaction = truckTransactions.get(0);
        assertAttributeEquals(eTruckTransaction, "status", "TROUBLE");
        Element eMessage = eTruckTransaction.getChild("messages");
        assertNotNull("<messages>", eMessage);
        List<Element> errMessages = eMessage.getChildren("message");
        boolean invalidPlacardsPresents = false;
        for (Element errMsg : errMessages) {
            if (ArgoPropertyKeys.UNKNOWN_EQTYPE.getKey().equals(errMsg.getAttributeValue("message-id"))) {
                invalidPlacardsPresents = true;
            }
        }
        assertTrue("Expected message " + ArgoPropertyKeys.UNKNOWN_EQTYPE.getKey(), invalidPlacardsPresents);

    }

    /**
     * Validate the Equipment type of a new Chassis when RC Transaction happens using API.
     */

    public void testValidateEqTypeOnContainerUsingApiNewChassisForRCTransaction() {

        // Same trucking company, license and gos-tv-key as the new-container RE test, but the
        // equipment here is a chassis.
        final String truckingCo = "testCo";
        final String chs = "testCHS778018";
        final String gTvKey = "534";
        final String trkLicenseNbr = "test896";

        // Clears transactions and visits for the license, then purges the chassis.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                clearExistingTransactions(chs);
                clearExistingTruckVisit(trkLicenseNbr);
                // The chassis is purged, so the RC below receives a chassis the system does not
                // know.
                InventoryTestUtils.purgeEquipment(chs);
            }
        });

        importSnxFromFile("Gwsgateconfig.xml", getTestUserContextAtYrd1111());
        importSnxFromFile("gwsgate.xml", getTestUserContextAtYrd1111());

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany trkv = TruckingCompany.findOrCreateTruckingCompany(truckingCo);
            }
        });

        // The visit is created with an empty lane id at the Ingate stage of gate GWS.
        String xmlCreateTruckVisit = "<gate>\n" +
                "  <create-truck-visit>\n" +
                "    <gate-id>GWS</gate-id>\n" +
                "    <stage-id>Ingate</stage-id>\n" +
                "    <lane-id></lane-id>\n" +
                "    <truck trucking-co-id=\"" + truckingCo + "\" license-nbr=\"" + trkLicenseNbr + "\"/>\n" +
                "    <truck-visit gos-tv-key=\"" + gTvKey + "\" />\n" +
                "    <timestamp>2017-01-14T23:57:46</timestamp>\n" +
                "  </create-truck-visit>\n" +
                "</gate>";
        Long tvGkey = createTruckVisit(xmlCreateTruckVisit);
        assertNotNull(tvGkey);

       String xmlSubmitTransIngate="<gate> \n" +
                "<submit-multiple-transactions> \n" +
                "<gate-id>GWS</gate-id> \n" +
                "<stage-id>Ingate</stage-id> \n" +
                "<truck-visit gos-tv-key=\"" + gTvKey + "\" /> \n" +
                "<truck-transactions> \n" +
                "<truck-transaction tran-type=\"RC\"> \n" +
                "<chassis eqid=\"" + chs + "\" type=\"0310\" /> \n" +
                "</truck-transaction> \n" +
                "</truck-transactions> \n" +
                "</submit-multiple-transactions> \n" +
                "</gate> ";
        // An RC naming only a chassis of type 0310 must be put in TROUBLE with the unknown type
        // message.
        Element eTrans = invokeBasicWS(xmlSubmitTransIngate  );
        Element eSubmitTransactionResponse = eTrans.getChild("submit-multiple-transactions-response");
        assertNotNull("submit-multiple-transactions-response", eSubmitTransactionResponse);
        Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        List<Element> transactions = eTransactions.getChildren("truck-transaction");
        assertEquals("Transaction count", 1, transactions.size());
        Element eTransaction = transactions.get(0);
        // The chassis RC must end in TROUBLE, like the container cases.
        assertAttributeEquals(eTransaction, "status", "TROUBLE");
        Element eMsgs = eTransaction.getChild("messages");
        assertNotNull("<messages>", eMsgs);
        List<Element> errmsgs = eMsgs.getChildren("message");

        boolean invalidPlacardsPresent = false;
        for (Element errMsg : errmsgs) {
            if (ArgoPropertyKeys.UNKNOWN_EQTYPE.getKey().equals(errMsg.getAttributeValue("message-id"))) {
                invalidPlacardsPresent = true;
            }
        }
        assertTrue("Expected message " + ArgoPropertyKeys.UNKNOWN_EQTYPE.getKey(), invalidPlacardsPresent);


        /*
         *	Calling WS with ProcessTruck at Ingate
         */
        String processTruckXML = "<gate><process-truck>" +
                "<gate-id>GWS</gate-id><stage-id>Ingate</stage-id>" +
                "<truck license-nbr=\"" + trkLicenseNbr + "\"/>" +
                "<equipment><chassis eqid=\"" + chs + "\" type=\"0310\" /></equipment>" +
                "<timestamp>2011-01-25T10:25:12</timestamp></process-truck></gate>";

        // process-truck is sent with the chassis in the equipment element instead of a container.
        Element eResponse = invokeBasicWS(processTruckXML);
        Element eProcessTruckResponse = eResponse.getChild("process-truck-response");
        assertNotNull("process-truck-response", eProcessTruckResponse);

        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        List<Element> truckTransactions = eTruckTransactions.getChildren("truck-transaction");
        assertEquals("Transaction count",1, truckTransactions.size());
        Element eTruckTransaction = truckTransactions.get(0);
        assertAttributeEquals(eTruckTransaction, "status", "TROUBLE");
        Element eMessage = eTruckTransaction.getChild("messages");
        assertNotNull("<messages>",eMessage);
        List<Element> errMessages = eMessage.getChildren("message");
        boolean invalidPlacardsPresents = false;
        for(Element errMsg: errMessages){
            if(ArgoPropertyKeys.UNKNOWN_EQTYPE.getKey().equals(errMsg.getAttributeValue("message-id"))){
                invalidPlacardsPresents = true;
            }
        }
        assertTrue("Expected message "+ArgoPropertyKeys.UNKNOWN_EQTYPE.getKey(), invalidPlacardsPresents);

    }

    /**
     * Validate the Equipment type of the Container when RI Transaction happens using API.
     */

    public void testValidateEqTypeOnContainerUsingApiForRITransaction() {

        // Container id matches the RE test but with type 1509 and its own license and gos-tv-key,
        // so the two tests clear different visits.
        final String tc = "testCmpy";
        final String ctr = "test98092018";
        // Type 1509 is purged and recreated for this test only.
        final String eq = "1509";
        final String gTvKey = "498";
        final String trkLicenseNbr = "test336";

        // Transactions for the container and all visits for this license are cleared, then the
        // container and type 1509 are purged.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                clearExistingTransactions(ctr);
                List<TruckVisitDetails> tvs = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_LICENSE_NBR, trkLicenseNbr, TruckVisitStatusGroupEnum.ALL);
                for (TruckVisitDetails tvdtls : tvs) {
                    clearTruckVisit(tvdtls);
                }
                InventoryTestUtils.purgeEquipment(ctr);
                InventoryTestUtils.purgeEqType(eq);
            }
        });

        importSnxFromFile("Gwsgateconfig.xml", getTestUserContextAtYrd1111());
        importSnxFromFile("gwsgate.xml", getTestUserContextAtYrd1111());

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                EquipType.findOrCreateEquipType(eq);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    Container ctrOb = Container.findOrCreateContainer(ctr, eq, DataSourceEnum.TESTING);
                } catch (BizViolation inBizViolation) {
                    inBizViolation.printStackTrace();
                }
                TruckingCompany trkv = TruckingCompany.findOrCreateTruckingCompany(tc);
            }
        });


        /*
         * STEP 1: create truck visit using Create truck visit.
         */
        String xmlCreateTruckVisit = "<gate>\n" +
                "  <create-truck-visit>\n" +
                "    <gate-id>GWS</gate-id>\n" +
                "    <stage-id>Ingate</stage-id>\n" +
                "    <lane-id></lane-id>\n" +
                "    <truck trucking-co-id=\"" + tc + "\" license-nbr=\"" + trkLicenseNbr + "\"/>\n" +
                "    <truck-visit gos-tv-key=\"" + gTvKey + "\" />\n" +
                "    <timestamp>2017-01-14T23:57:46</timestamp>\n" +
                "  </create-truck-visit>\n" +
                "</gate>";
        Long tvGkey = createTruckVisit(xmlCreateTruckVisit);
        assertNotNull(tvGkey);

         String xmlSubmitTransIngate="<gate> \n" +
                "<submit-multiple-transactions> \n" +
                "<gate-id>GWS</gate-id> \n" +
                "<stage-id>Ingate</stage-id> \n" +
                "<truck-visit gos-tv-key=\""+ gTvKey  +"\" /> \n" +
                "<truck-transactions> \n" +
                "<truck-transaction tran-type=\"RI\"> \n" +
                "<container eqid=\"" + ctr + "\" type=\"0310\" /> \n" +
                "</truck-transaction> \n" +
                "</truck-transactions> \n" +
                "</submit-multiple-transactions> \n" +
                "</gate> ";
        // An RI transaction with type 0310 must fail the same way as RE.
        Element eTrans = invokeBasicWS(xmlSubmitTransIngate);
        Element eSubmitTransactionResponse = eTrans.getChild("submit-multiple-transactions-response");
        assertNotNull("submit-multiple-transactions-response", eSubmitTransactionResponse);
        Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        List<Element> transactions = eTransactions.getChildren("truck-transaction");
        assertEquals("Transaction count", 1, transactions.size());
        Element eTransaction = transactions.get(0);
        // The single RI transaction must be in TROUBLE.
        assertAttributeEquals(eTransaction, "status", "TROUBLE");
        Element eMsgs = eTransaction.getChild("messages");
        assertNotNull("<messages>", eMsgs);
        List<Element> errmsgs = eMsgs.getChildren("message");

        boolean invalidPlacardsPresent = false;
        for (Element errMsg : errmsgs) {
            if (ArgoPropertyKeys.UNKNOWN_EQTYPE.getKey().equals(errMsg.getAttributeValue("message-id"))) {
                invalidPlacardsPresent = true;
            }
        }
        assertTrue("Expected message " + ArgoPropertyKeys.UNKNOWN_EQTYPE.getKey(), invalidPlacardsPresent);

        /*
         *	Calling WS with ProcessTruck
         */

        String processTruckXML = "<gate><process-truck>" +
                "<gate-id>GWS</gate-id><stage-id>Ingate</stage-id>" +
                "<truck license-nbr=\"" + trkLicenseNbr + "\"/>" +
                "<equipment><container eqid=\"" + ctr + "\" type=\"0310\" /></equipment>" +
                "<timestamp>2011-01-25T10:25:12</timestamp></process-truck></gate>";

        // The process-truck path is checked for RI as well.
        Element eResponse = invokeBasicWS(processTruckXML);
        Element eProcessTruckResponse = eResponse.getChild("process-truck-response");
        assertNotNull("process-truck-response", eProcessTruckResponse);
        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        List<Element> truckTransactions = eTruckTransactions.getChildren("truck-transaction");
        assertEquals("Transaction count", 1, truckTransactions.size());
        Element eTruckTransaction = truckTransactions.get(0);
        assertAttributeEquals(eTruckTransaction, "status", "TROUBLE");
        Element eMessage = eTruckTransaction.getChild("messages");
        assertNotNull("<messages>", eMessage);
        List<Element> errMessages = eMessage.getChildren("message");
        boolean invalidPlacardsPresents = false;
        for (Element errMsg : errMessages) {
            if (ArgoPropertyKeys.UNKNOWN_EQTYPE.getKey().equals(errMsg.getAttributeValue("message-id"))) {
                invalidPlacardsPresents = true;
            }
        }
        assertTrue("Expected message " + ArgoPropertyKeys.UNKNOWN_EQTYPE.getKey(), invalidPlacardsPresents);

    }

    /**
     * Verify receive chassis transactions are OK when the payload chassis has already departed.
     */
    public void testVerifyReceiveChassisForAlreadyDepartedPayloadChassis() {

        // Key 77 gives two chassis ids; the same ids are read again one by one below.
        final Long testKey = getTestKey(77);
        String testId = String.valueOf(testKey);
        // chsIds[0] and chsIds[1] are the same ids as chsId1 and chsId2; both forms appear in the
        // request XML.
        String[] chsIds = getChsIds(testKey, 2);
        final LineOperator[] line = new LineOperator[1];
        final String gateConfigFile = "GPA_Configuration.xml";
        final String gateConfigId = "GPAGT";
        String gateId = "GPAGT";
        final String chsId1 = getChsId(testKey, 1);
        final String chsId2 = getChsId(testKey, 2);

        final Booking[] bkg = new Booking[1];
        final EquipType[] equipType = new EquipType[1];
        final Unit[] unit1 = new Unit[1];
        final Unit[] unit2 = new Unit[1];
        final Serializable[] unit1Gkey = new Serializable[1];
        final Serializable[] unit2Gkey = new Serializable[1];

        //Initial Clean up
        sessionForYard1111().invokeRunnable(() -> {
            // Transactions, truck visits and active units are cleared in separate sessions before
            // setup.
            clearExistingTransactions(testKey);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            clearExistingTruckVisit(testKey);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            // Only active units are cleared; departed units from earlier runs stay.
            clearActiveUnits(chsIds);
        }).throwIfError();

        // Setup Equipments, line, bookings, truck etc.
        sessionForYard1111().invokeRunnable(() -> {
            // Line
            line[0] = LineOperator.findOrCreateLineOperator(getLineId(testKey));
            equipType[0] = EquipType.findOrCreateEquipType("C20");

            // Each chassis gets the test line as both operator and owner before it becomes a yard
            // unit.
            Chassis chs1 = Chassis.findOrCreateChassis(chsId1, "C20", DataSourceEnum.TESTING);
            EquipmentState eqs1 = EquipmentState.findOrCreateEquipmentState(chs1, ContextHelper.getThreadOperator());
            assertNotNull(eqs1);
            // The source is TESTING here, unlike findOrCreateTestCtr, which uses USER_LCL.
            eqs1.upgradeEquipmentOperator(line[0], DataSourceEnum.TESTING);
            eqs1.upgradeEquipmentOwner(line[0], DataSourceEnum.TESTING);

            Chassis chs2 = Chassis.findOrCreateChassis(chsId2, "C20", DataSourceEnum.TESTING);
            EquipmentState eqs2 = EquipmentState.findOrCreateEquipmentState(chs2, ContextHelper.getThreadOperator());
            assertNotNull(eqs2);
            eqs2.upgradeEquipmentOperator(line[0], DataSourceEnum.TESTING);
            eqs2.upgradeEquipmentOwner(line[0], DataSourceEnum.TESTING);

            // The vessel chain and booking BKG0010 are built as in the scale weight test, this
            // time with a C20 order item.
            try {
                CarrierItinerary itinerary = CarrierItinerary.findOrCreateCarrierItinerary("itr", null);
                itinerary.addCarrierCall("OAK", "1", "O", new String[]{"LYT", "LAX"});
                itinerary.addCarrierCall("LYT", "1", "L", new String[]{"LYT", "LAX"});
                itinerary.addCarrierCall("LAX", "1", "A", new String[]{"LYT", "LAX"});
                itinerary.addCarrierCall("KHH", "1", "K", new String[]{"LYT", "LAX"});
                itinerary.addCarrierCall("SIN", "1", "S", new String[]{"LYT", "LAX"});

                CarrierService service = CarrierService.findOrCreateCarrierService("srv10", "srv10", LocTypeEnum.VESSEL, itinerary);
                VesselClass vesselClass = VesselClass.findOrCreateVesselClass("VCLS", "VCLS", VesselTypeEnum.CELL);
                Vessel vessel1 = Vessel.findOrCreateVessel("VV100", "VV100", "VV100", "VV100", vesselClass, line[0], StowageSchemeEnum.UNKNOWN);
                VesselVisitDetails cvd1 = VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(), "cvId", vessel1, service, itinerary, "175", "175", "1");

                RoutingPoint tpod = RoutingPoint.resolveRoutingPointFromPortCode("OAK");

                bkg[0] = Booking.findOrCreateBooking("BKG0010", line[0], cvd1.getCvdCv(), FreightKindEnum.FCL, ContextHelper.getThreadFacility().getFcyRoutingPoint(), tpod, tpod);

                assertNotNull("Booking is Null", bkg[0]);
                // The booking item is of type C20, so chassis can be moved against the booking.
                EquipmentOrderItem.findOrCreateOrderItem(bkg[0], Long.valueOf(100), equipType[0]);

                // Chassis arrive on the VV100 vessel visit and leave on the generic truck visit.
                CarrierVisit ibCv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "VV100");
                CarrierVisit obCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());

                // Both chassis are placed at yard position G and must start as PRIMARY and ACTIVE.
                unit1[0] = InventoryTestUtils.createYardUnit(chs1, ContextHelper.getThreadYard(), "G", ibCv, obCv);
                assertNotNull(unit1[0]);
                assertEquals(unit1[0].getUnitEqRole(), EqUnitRoleEnum.PRIMARY);
                assertEquals(UnitVisitStateEnum.ACTIVE, unit1[0].getUnitVisitState());
                // Each unit is set to storage and empty after it is created.
                unit1[0].updateCategory(UnitCategoryEnum.STORAGE);
                unit1[0].updateFreightKind(FreightKindEnum.MTY);

                unit2[0] = InventoryTestUtils.createYardUnit(chs2, ContextHelper.getThreadYard(), "G", ibCv, obCv);
                assertNotNull(unit2[0]);
                assertEquals(unit2[0].getUnitEqRole(), EqUnitRoleEnum.PRIMARY);
                assertEquals(UnitVisitStateEnum.ACTIVE, unit2[0].getUnitVisitState());
                unit2[0].updateCategory(UnitCategoryEnum.STORAGE);
                unit2[0].updateFreightKind(FreightKindEnum.MTY);

                // Gkeys are kept so later sessions can hydrate the units again.
                unit1Gkey[0] = unit1[0].getUnitGkey();
                unit2Gkey[0] = unit2[0].getUnitGkey();
            } catch (Exception e) {
                fail(ExceptionUtils.getFullStackTrace(e));
            }
        }).throwIfError();

        // Attaches chassis 2 to chassis 1's unit through the invAttachEquipment CRUD operation,
        // with role PAYLOAD.
        try {
            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
            FieldChanges changes = new FieldChanges();
            // The field changes name the equipment to attach, the unit to attach it to, and the
            // role it takes.
            changes.setFieldChange(UnitField.UE_EQ_ID_FULL, chsId2);
            changes.setFieldChange(UnitField.UE_UNIT, unit1Gkey[0]);
            changes.setFieldChange(InventoryBizMetafield.UE_NON_PRIMARY_ROLE, EqUnitRoleEnum.PAYLOAD);
            // The operation is built on entity Unit with the integer 2 as its second argument.
            CrudOperation crudoperation = new CrudOperation(null, 2, "Unit", changes, null);
            request.addCrudOperation(crudoperation);
            // A failed response fails the test through assertTrueResponseSuccess.
            BizResponse response = CrudDelegate.executeBizRequest(request, "invAttachEquipment");
            assertTrueResponseSuccess(response);
        } catch (Exception inBizViolation) {
            failOnException("Cannot attach the chs to the ctrUnit ", inBizViolation);
        }

        // verify units attached
        sessionForYard1111().invokeRunnable(() -> {
            // The units are hydrated again in a new session to read the roles the attach set.
            unit1[0] = Unit.hydrate(unit1Gkey[0]);
            assertNotNull(unit1[0]);

            unit2[0] = Unit.hydrate(unit2Gkey[0]);
            assertNotNull(unit2[0]);

            // After the attach, unit 1 carries the other chassis (CARRIAGE) and unit 2 is its
            // PAYLOAD.
            assertEquals(unit1[0].getUnitEqRole(), EqUnitRoleEnum.CARRIAGE);
            assertEquals(unit2[0].getUnitEqRole(), EqUnitRoleEnum.PAYLOAD);

            // The GPA gate and its INOUT lane GPAIO are created after the attach, in the same
            // session as the role check.
            String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
            assert xmlStr != null;
            GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(gateConfigId, xmlStr);
            assertNotNull("GateConfiguration not found", gateConfig);
            Gate gate = Gate.findOrCreateGateById(gateId, gateId, gateConfig);
            GateLane laneIb = GateLane.findOrCreateLane("GPAIO", GateLaneClassEnum.INOUT, gate);

            TruckingCompany.findOrCreateTruckingCompany("TCIO");
            Truck.findOrCreate(testId, testId, null, null, true);

        }).throwIfError();

        /*
         * STEP 1: Call create truck visit for the receive chassis with QA chassis.
         */
        String xmlCreateTruckVisit = "<gate>\n" +
                "  <create-truck-visit>\n" +
                "    <gate-id>GPAGT</gate-id>\n" +
                "    <stage-id>precheck</stage-id>\n" +
                "    <lane-id>GPAIO</lane-id>\n" +
                "    <truck id=\"" + testKey + "\" license-nbr=\"" + testKey + "\" trucking-co-id=\"TCIO\" />\n" +
                "    <truck-visit gos-tv-key=\"123999357\" scale-weight=\"76200\" scale-weight-unit=\"lb\" />\n" +
                "    <timestamp>2018-06-28T11:24:52</timestamp>\n" +
                "  </create-truck-visit>\n" +
                "</gate>\n";

        // The first visit, under gos-tv-key 123999357, delivers chassis 1, which carries chassis
        // 2.
        Long tvGkey = createTruckVisit(xmlCreateTruckVisit);

        // A DC of chassis 1 against BKG0010 at precheck.
        String xmlSubmitTrans = "<gate>\n"
                + "  <submit-multiple-transactions>\n"
                + "    <gate-id>GPAGT</gate-id>\n"
                + "    <stage-id>precheck</stage-id>\n"
                + "    <truck-visit gos-tv-key=\"123999357\" tv-key=\"" + tvGkey + "\" />\n"
                + "    <truck-transactions>\n"
                + "    <truck-transaction tran-type=\"DC\" order-nbr=\"BKG0010\" line-id=\"" + line[0]
                .getBzuId() + "\" notes=\"QACHS#" + chsIds[0] + "\">\n"
                + "    <chassis eqid=\"" + chsId1 + "\"/> \n"
                + "    </truck-transaction>\n"
                + "    </truck-transactions> \n"
                + "  </submit-multiple-transactions>\n"
                + "</gate>";

        // Exactly one transaction must come back, and its key is kept for the outgate submit.
        Element eTrans = submitMultipleTransactions(xmlSubmitTrans, false);
        List<Element> transactionElements = eTrans.getChildren("truck-transaction");
        assertEquals("Transaction element count", 1, transactionElements.size());
        Element eTransaction = transactionElements.get(0);
        eTransaction.getAttribute("tran-key");
        Namespace ns = eTransaction.getNamespace();
        // The precheck tran-key is sent back at the outgate so the same transaction is completed.
        Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

        String xmlStageDone = "<gate>\n"
                + "  <stage-done no-content=\"true\">\n"
                + "    <gate-id>GPAGT</gate-id>\n"
                + "    <stage-id>precheck</stage-id>\n"
                + "    <lane-id>GPAIO</lane-id>\n"
                + "    <truck-visit tv-key=\"" + tvGkey + "\" />\n"
                + "    </stage-done>\n"
                + "  </gate>\n";

        // Ends precheck so the outgate stage can take the visit.
        Element eResponse = invokeArgoWS(xmlStageDone, true);
        assertEquals("gate-response", eResponse.getName());

        // The outgate submit names the same DC transaction and chassis.
        String xmlSubmitTransOutgate = "<gate>\n"
                + "  <submit-multiple-transactions>\n"
                + "    <gate-id>GPAGT</gate-id>\n"
                + "    <stage-id>outgate</stage-id>\n"
                + "    <lane-id>GPAIO</lane-id>\n"
                + "    <truck-visit gos-tv-key=\"123999357\" tv-key=\"" + tvGkey + "\" />\n"
                + "    <truck-transactions>\n"
                + "      <truck-transaction tran-key=\"" + tranGkey + "\" tran-type=\"DC\" notes=\"QACHS#" + chsIds[0] + "\">\n"
                + "    <chassis eqid=\"" + chsId1 + "\"/> \n"
                + "      </truck-transaction>\n"
                + "    </truck-transactions>\n"
                + "  </submit-multiple-transactions>\n"
                + "</gate>";


        // Only checked for a non-empty response; the departure is checked after the stage ends.
        Element eTransOutgate = submitMultipleTransactions(xmlSubmitTransOutgate, true);
        List<Element> transactionsOutgate = eTransOutgate.getChildren();
        assertFalse("Multiple submit Response is Empty", transactionsOutgate.isEmpty());

        String xmlOutgateStageDone = "<gate>\n" +
                "  <stage-done no-content=\"true\">\n" +
                "    <gate-id>GPAGT</gate-id>\n" +
                "    <stage-id>outgate</stage-id>\n" +
                "    <truck-visit gos-tv-key=\"123999357\" tv-key=\"" + tvGkey + "\" />\n" +
                "  </stage-done>\n" +
                "</gate>";

        // Ends the outgate stage, after which both chassis units must have departed.
        eResponse = invokeArgoWS(xmlOutgateStageDone, true);
        assertEquals("gate-response", eResponse.getName());

        // verify units are departed already
        sessionForYard1111().invokeRunnable(() -> {
            // Both units are hydrated again in a new session.
            unit1[0] = Unit.hydrate(unit1Gkey[0]);
            assertNotNull(unit1[0]);

            unit2[0] = Unit.hydrate(unit2Gkey[0]);
            assertNotNull(unit2[0]);

            // The payload chassis must depart with the chassis that carries it, so both are
            // DEPARTED.
            assertEquals(UnitVisitStateEnum.DEPARTED, unit1[0].getUnitVisitState());
            assertEquals(UnitVisitStateEnum.DEPARTED, unit2[0].getUnitVisitState());
        }).throwIfError();

         /* STEP 2: create truck visit for Receive chassis with already departed payload chassis.
         */

        String xmlCreateTruckVisit1 = "<gate>\n" +
                "  <create-truck-visit>\n" +
                "    <gate-id>GPAGT</gate-id>\n" +
                "    <stage-id>precheck</stage-id>\n" +
                "    <lane-id>GPAIO</lane-id>\n" +
                "    <truck id=\"" + testKey + "\" license-nbr=\"" + testKey + "\" trucking-co-id=\"TCIO\" />\n" +
                "    <truck-visit gos-tv-key=\"123999358\" scale-weight=\"76200\" scale-weight-unit=\"lb\" />\n" +
                "    <timestamp>2018-06-28T11:24:52</timestamp>\n" +
                "  </create-truck-visit>\n" +
                "</gate>\n";

        // The second visit, under gos-tv-key 123999358, receives both chassis back.
        tvGkey = createTruckVisit(xmlCreateTruckVisit1);

        // Two RC transactions: chassis 2, the departed payload, first, then chassis 1.
        String xmlSubmitTrans1 = "<gate>\n"
                + "  <submit-multiple-transactions>\n"
                + "    <gate-id>GPAGT</gate-id>\n"
                + "    <stage-id>precheck</stage-id>\n"
                + "    <truck-visit gos-tv-key=\"123999358\" tv-key=\"" + tvGkey + "\" />\n"
                + "    <truck-transactions>\n"
                + "    <truck-transaction tran-type=\"RC\" order-nbr=\"BKG0010\" line-id=\"" + line[0]
                .getBzuId() + "\" notes=\"QACHS#" + chsIds[1] + "\">\n"
                + "    <chassis eqid=\"" + chsId2 + "\"/> \n"
                + "    </truck-transaction>\n"
                + "    <truck-transaction tran-type=\"RC\" order-nbr=\"BKG0010\" line-id=\"" + line[0]
                .getBzuId() + "\" notes=\"QACHS#" + chsIds[0] + "\">\n"
                + "    <chassis eqid=\"" + chsId1 + "\"/> \n"
                + "    </truck-transaction>\n"
                + "    </truck-transactions> \n"
                + "  </submit-multiple-transactions>\n"
                + "</gate>";

        // Two transaction elements must come back, one for each RC.
        eTrans = submitMultipleTransactions(xmlSubmitTrans1, false);
        transactionElements = eTrans.getChildren("truck-transaction");
        // Two elements, in the order the RCs were submitted.
        assertEquals("Transaction element count", 2, transactionElements.size());

        Element eTransaction1 = transactionElements.get(0);
        eTransaction1.getAttribute("tran-key");
        Namespace ns1 = eTransaction1.getNamespace();
        XmlUtil.getAttributeLongValue(eTransaction1, "tran-key", ns1);
        // The payload chassis RC must be OK even though that chassis departed as payload.
        assertEquals("OK", XmlUtil.getAttributeStringValue(eTransaction1, "status", ns1));

        Element eTransaction2 = transactionElements.get(1);
        eTransaction.getAttribute("tran-key");
        Namespace ns2 = eTransaction2.getNamespace();
        XmlUtil.getAttributeLongValue(eTransaction2, "tran-key", ns2);
        // The carriage chassis RC must be OK as well.
        assertEquals("OK", XmlUtil.getAttributeStringValue(eTransaction2, "status", ns2));


    }

    /**
     * Verify the is-owners flag of the TruckTransaction is set from the chassis sent in record-scan.
     */

    public void testVerifyChassisIsOwnerInTranWithRecordScanApi() {
        // Key 78 is used for cleanup and for the truck and driver ids; the container and chassis
        // ids are fixed strings.
        final Long testKey = getTestKey(78);
        String testId = String.valueOf(testKey);
        final LineOperator[] line = new LineOperator[1];

        final String gateConfigFile = "GctGateConfiguration.xml";
        final String gctGateId = "GCT GATE";

        final String consoleId = "CON2";
        String externalConsoleId = "CON2";
        final Console[] console = new Console[1];

        final String[] ctrIds = {"GWSU17778.1"};  //only need this to do clean-up

        // Taken before cleanup and passed to getScanGkeysToClear.
        Date testStart = new Date();

        //Initial Clean up
        sessionForYard1111().invokeRunnable(() -> {
            clearExistingTransactions(testKey);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            clearExistingTruckVisit(testKey);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            clearActiveUnits(ctrIds);
            // Clears the lane scans for the gkeys that getScanGkeysToClear returns for the test
            // start time.
            Serializable[] scanGkeys = getScanGkeysToClear(testStart);
            clearScansFromLanes(scanGkeys);
        }).throwIfError();


        // Setup Equipments, line, bookings, truck etc.
        sessionForYard1111().invokeRunnable(() -> {
            // An empty storage unit for the container, created under the test name and key.
            UnitFacilityVisit unit1 = createYardUnit("testVerifyChassisIsOwnerInTranWithRecordScanApi", testKey, "GWSU17778.1", "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
            Chassis chs1 = Chassis.findOrCreateChassis("GWSZ17778.1", "CH20", DataSourceEnum.TESTING);

            // find or create gates.
            RoadTestDataManager rtm = RoadTestDataManager.getInstance();
            // The gate is kept in the _gate field and reused to find the lane and the console
            // link.
            _gate = rtm.findOrCreateGateWithDefaultStages("GCT GATE", "GctGateConfiguration.xml");
            // Lane 4 is an IN lane, matching the lane id in the requests.
            GateLane gateInLane = rtm.findOrCreateGateLane(_gate, "4", GateLaneClassEnum.IN);

            // find or create truck
            Truck trk = Truck.findOrCreate(testId, testId, 5000d, 6000d, null, null);
            // The driver is created with truck trk.
            TruckDriver drv = TruckDriver.findOrCreate(testId, testId, testId, null, trk, null);

            EquipType eq2200 = EquipType.findOrCreateEquipType("2200");
            EquipType eqC20 = EquipType.findOrCreateEquipType("CH20");

            // creating the console for the gate
            console[0] = Console.findOrCreateConsole("CON2");
            // The external id CON2 is what the record scan names as external-console-id.
            console[0].updateHwconsoleIdExternal("CON2");
            GateConsole gc1 = GateConsole.findGateConsole(console[0].getHwGkey(), _gate.getGateGkey());
            // The console is linked to the gate only when no link exists yet.
            if (gc1 == null) gc1 = GateConsole.createGateConsole(console[0], _gate);

        }).throwIfError();

        // STEP 1 - Call createTruckVisit

        String createTv = "<gate>\n" +
                "  <create-truck-visit>\n" +
                "    <gate-id>GCT GATE</gate-id>\n" +
                "    <stage-id>INGATE2</stage-id>\n" +
                "    <lane-id>4</lane-id>\n" +
                "    <truck license-nbr=\"17778\" tag-id=\"17778\"/>\n" +
                "    <truck-visit gos-tv-key=\"17778\" scale-weight=\"76200\" scale-weight-unit=\"lb\" />\n" +
                "    <timestamp>2018-06-28T11:24:52</timestamp>\n" +
                "  </create-truck-visit>\n" +
                "</gate>\n";

        // The truck visit is created at stage INGATE2 on lane 4.
        Long tvGkey = createTruckVisit(createTv);

        // STEP 2 - record scan with container, on-chassis and chassis

        String recordScan = "<gate>\n" +
                "<record-scan scan-set-id=\"2010420219223\" scan-status=\"0\" content=\"default\">\n" +
                "<gate-id>GCT GATE</gate-id>\n" +
                "<stage-id>INGATE2</stage-id>\n" +
                "<lane-id>4</lane-id>\n" +
                "<external-console-id>CON2</external-console-id>\n" +
                "<truck license-nbr=\"17778\" tag-id=\"17778\"/>\n" +
                "<scale-weight unit=\"lb\">43100</scale-weight>\n" +
                "<equipment>\n" +
                "<container eqid=\"GWSU17778.1\" on-chassis-id=\"GWSZ17778.1\"/>\n" +
                "<chassis eqid=\"GWSZ17778.1\" is-owners=\"true\"/>\n" +
                "</equipment>\n" +
                "<timestamp>2020-01-10T08:44:45</timestamp>\n" +
                "</record-scan>\n" +
                "</gate>";

        // The scan reports the container on chassis GWSZ17778.1 with is-owners true on the chassis
        // element.
        Element eResponse = invokeArgoWS(recordScan, true);
        assertEquals("gate-response", eResponse.getName());

        // Builds the visit and transactions from the scans in a new session, by calling the road
        // facade directly rather than the web service.
        sessionForYard1111().invokeRunnable(() -> {
            // The console is looked up by id and its selected lane gkey is passed as the lane
            // parameter.
            Console cons = Console.findConsole("CON2");
            BizRequest req = new BizRequest(getUserContext());
            BizResponse res = new BizResponse();
            req.setParameter(ArgoField.LANE_GKEY.getFieldId(), cons.getHwLaneSelected().getLaneGkey());
            req.setParameter(RoadField.STAGE_ID.getFieldId(), "INGATE2");
            // The truck id parameter is set to null explicitly.
            req.setParameter(RoadField.TVDTLS_TRUCK_ID.getFieldId(), null);

            // The facade writes a TruckVisitDetails value object into the response.
            _roadFacade.createVisitAndTransactionsFromScans(req, res);

            ValueObject tvdtlsVao = res.getValueObject("TruckVisitDetails");
            assertNotNull(tvdtlsVao);
            // The value object holds the transaction gkey as a Long under the truck transactions
            // field.
            Long tranGkey = (Long) tvdtlsVao.getFieldValue(RoadField.TVDTLS_TRUCK_TRANS);
            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
            assertNotNull(tran);
            // is-owners from the record scan must reach the transaction as Boolean TRUE.
            assertEquals("is-Owner Should be True", Boolean.TRUE, tran.getTranChsIsOwners());
        }).throwIfError();
    }

    /**
     * Yard pick-up and drop-off at gate completes the transactions and the truck visit, and stage outgate
     * does not report "gate.stage_unknown" in the response.
     */
    public void testVerifyStageUnknownErrorAfterTruckVisitComplete() {

        // A fixed key of 79, not taken from getTestKey.
        final Long testKey = 79L;
        String testId = String.valueOf(testKey);
        final LineOperator[] line = new LineOperator[1];
        // Two containers: ctr 0 is received empty by RM, ctr 1 is delivered from the yard by DM.
        final String[] ctrIds = getCtrIds(testKey, 2);
        final String[] chsIds = getChsIds(testKey, 1);
        final String gateConfigFile = "GctNyGateConfiguration.xml";
        final String gateId = "NYCT GATE";
        final String[] tc = new String[1];
        final EquipmentDeliveryOrder[] edo = new EquipmentDeliveryOrder[1];
        final String edoId = "GWS-79";
        // Container 1 is placed at yard slot 7901.
        final String slot1 = testId + "01";
        final UnitFacilityVisit[] ufv1 = new UnitFacilityVisit[1];

        //Initial Clean up
        sessionForYard1111().invokeRunnable(() -> {
            clearExistingTransactions(testKey);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            clearExistingTruckVisit(testKey);
        }).throwIfError();

        // Units for both containers and the chassis are cleared before setup.
        sessionForYard1111().invokeRunnable(() -> {
            clearAllUnits(ctrIds);
            clearAllUnits(chsIds);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            // Initialize lookups
            EquipType ctrType = EquipType.findOrCreateEquipType("2200");
            EquipType.findOrCreateEquipType("CH20");
            // The line MAT is found or created here; the requests send it as the line and owner
            // id.
            line[0] = LineOperator.findOrCreateLineOperator("MAT");

            Container.findOrCreateContainer(ctrIds[0], DataSourceEnum.TESTING);
            Container.findOrCreateContainer(ctrIds[1], DataSourceEnum.TESTING);
            Chassis.findOrCreateChassis(chsIds[0], "CH20", DataSourceEnum.TESTING);


            // Container 1 becomes a yard empty at slot 7901, available for the DM delivery.
            ufv1[0] = createYardEmpty(ctrIds[1], "2200", slot1);
            assertEquals("Last Yard Position", slot1, ufv1[0].getLastYardPosition().getPosSlot());

            // create EDO

            edo[0] = createEquipmentDeliveryOrder(testKey, line[0]);
            // The EDO gets one item of 10 type 2200.
            EquipmentOrderItem.findOrCreateOrderItem(edo[0], Long.valueOf(10), ctrType);

            // find or create gates.
            RoadTestDataManager rtm = RoadTestDataManager.getInstance();
            // The gate is kept in _gate, with lane 03 for IN and lane 15 for OUT.
            _gate = rtm.findOrCreateGateWithDefaultStages("NYCT GATE", "GctNyGateConfiguration.xml");
            rtm.findOrCreateGateLane(_gate, "03", GateLaneClassEnum.IN);
            // The outgate process-truck below uses lane 15.
            rtm.findOrCreateGateLane(_gate, "15", GateLaneClassEnum.OUT);
            Truck trk = Truck.findOrCreate(testId, testId, 5000d, 6000d, null, null);
            TruckDriver drv = TruckDriver.findOrCreate(testId, testId, testId, null, trk, null);
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("ACME");
            // The trucking company id is read from the entity and used in the create-truck-visit
            // request.
            tc[0] = trkc.getBzuId();
        }).throwIfError();

        String xmlTruckVisit = "<gate>\n" +
                "  <create-truck-visit>\n" +
                "   <gate-id>NYCT GATE</gate-id>\n" +
                "   <stage-id>ingate</stage-id>\n" +
                "   <lane-id>03</lane-id>\n" +
                "    <truck trucking-co-id=\""+ tc[0] +"\" license-nbr=\""+ testId +"\"/>\n" +
                "    <driver card-id=\"17779\" />\n" +
                "    <truck-visit gos-tv-key=\"17779\" />\n" +
                "    <timestamp>2020-05-19T14:51:18</timestamp>\n" +
                "  </create-truck-visit>\n" +
                "</gate>";

        // The returned gkey is sent as tv-key in every later request.
        Long tvGkey = createTruckVisit(xmlTruckVisit);
        assertNotNull(tvGkey);

        // RM receives container 0 on chassis chsIds[0]; DM delivers container 1 against the EDO
        // number in edoId.
        String xmlMultiTrans = "<gate>\n" +
                "  <submit-multiple-transactions>\n" +
                "    <gate-id>NYCT GATE</gate-id>\n" +
                "    <stage-id>ingate</stage-id>\n" +
                "    <lane-id>03</lane-id>\n" +
                "    <truck-visit gos-tv-key=\"17779\" tv-key=\"" + tvGkey + "\" scale-weight=\"0\" scale-weight-unit=\"lb\" />\n" +
                "    <truck-transactions>\n" +
                "      <truck-transaction tran-type=\"RM\" line-id=\"MAT\" notes=\"QACTR#" + ctrIds[0] + "\">\n" +
                "        <container eqid=\""+ ctrIds[0] +"\" type=\""+ 2200 +"\" gross-weight=\"0\" gross-weight-unit=\"kg\" truck-position=\"1\" owner-id=\"MAT\" is-sealed=\"false\">\n" +
                "          <accessory />\n" +
                "          <damages />\n" +
                "        </container>\n" +
                "        <chassis eqid=\""+ chsIds[0] +"\" is-owners=\"false\">\n" +
                "          <accessory />\n" +
                "          <damages />\n" +
                "        </chassis>\n" +
                "      </truck-transaction>\n" +
                "      <truck-transaction tran-type=\"DM\" order-nbr=\""+ edoId+"\" line-id=\"MAT\" notes=\"QACTR#" + ctrIds[1] + "\">\n" +
                "      <container eqid=\""+ ctrIds[1] + "\" type=\"" + 2200 + "\" /> \n" +
                "      </truck-transaction>\n" +
                "    </truck-transactions>\n" +
                "  </submit-multiple-transactions>\n" +
                "</gate>\n";


        // Both transactions must come back from the ingate submit.
        Element eTrans = invokeBasicWS(xmlMultiTrans);
        Element eSubmitTransactionResponse = eTrans.getChild("submit-multiple-transactions-response");
        assertNotNull("submit-multiple-transactions-response", eSubmitTransactionResponse);
        Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        List<Element> transactions = eTransactions.getChildren("truck-transaction");
        // Two elements, one per transaction submitted.
        assertEquals("Transaction count", 2, transactions.size());

        // call stageDone for "ingate" stage
        String xmlStageDone = "<gate>\n" +
                "  <stage-done no-content=\"true\">\n" +
                "    <gate-id>NYCT GATE</gate-id>\n" +
                "    <stage-id>ingate</stage-id>\n" +
                "    <lane-id>03</lane-id>\n" +
                "    <truck-visit gos-tv-key=\"17779\" tv-key=\"" + tvGkey + "\"/>\n" +
                "  </stage-done>\n" +
                "</gate>";

        // Ends the ingate stage before the outgate process-truck.
        Element eResponse = invokeArgoWS(xmlStageDone, true);
        assertEquals("gate-response", eResponse.getName());


        // The outgate process-truck sends the DM container on the chassis, an empty truck element
        // and a zero lb scale weight.
        String xmlProcessTruck = "<gate>\n" +
                "  <process-truck no-content=\"false\">\n" +
                "    <gate-id>NYCT GATE</gate-id>\n" +
                "    <stage-id>outgate</stage-id>\n" +
                "    <lane-id>15</lane-id>\n" +
                "    <truck />\n" +
                "    <truck-visit gos-tv-key=\"17779\" tv-key=\"" + tvGkey + "\"/>\n" +
                "    <scale-weight unit=\"lb\">0</scale-weight>\n" +
                "    <equipment>\n" +
                "    <container eqid=\""+ ctrIds[1] +"\" on-chassis-id=\""+ chsIds[0] +"\" /> \n" +
                "      <chassis eqid=\""+ chsIds[0] +"\"/> \n" +
                "    </equipment>\n" +
                "  </process-truck>\n" +
                "</gate>\n";


        // Called directly so the raw XML can be searched before any parsing.
        IArgoWebService ws = new ArgoWebServicesFacade(getUserContext());
        String xmlResponse = ws.basicInvoke(getScopeCoordinateIds(), xmlProcessTruck);
        // The raw response must not contain the stage unknown key anywhere.
        assertFalse("No exception occurred",xmlResponse.contains("gate.stage_unknown"));

        // The same gate-response unwrapping as invokeBasicWS, done by hand on the response already
        // fetched.
        Document dResponse = XmlUtil.parse(xmlResponse);
        assertNotNull(dResponse);
        Element eResponseRoot = dResponse.getRootElement();
        Element eGateResponse = eResponseRoot.getChild("gate-response", XmlUtil.ARGO_NAMESPACE);
        // The parsed element must contain a process-truck-response.
        eResponse = parseResponse(XmlUtil.toString(eGateResponse, true));

        Element eProcessTruckResponse = eResponse.getChild("process-truck-response");
        assertNotNull("process-truck-response", eProcessTruckResponse);

        Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        List<Element> truckTransactions = eTruckTransactions.getChildren("truck-transaction");
        assertEquals("Transaction count", 2, truckTransactions.size());

        Element eTransaction1 = truckTransactions.get(0);
        Namespace ns = eTransaction1.getNamespace();
        Long tranGkey1 = XmlUtil.getAttributeLongValue(eTransaction1, "tran-key", ns);

        Element eTransaction2 = truckTransactions.get(1);
        ns = eTransaction2.getNamespace();
        Long tranGkey2 = XmlUtil.getAttributeLongValue(eTransaction2, "tran-key", ns);

        // Both transactions and the truck visit are checked in a new session.
        sessionForYard1111().invokeRunnable(() -> {
            TruckTransaction tran1 = TruckTransaction.hydrate(tranGkey1);
            assertTrue(TranStatusEnum.COMPLETE.equals(tran1.getTranStatus()));
            TruckTransaction tran2 = TruckTransaction.hydrate(tranGkey2);
            assertTrue(TranStatusEnum.COMPLETE.equals(tran2.getTranStatus()));
            TruckVisitDetails tv = TruckVisitDetails.hydrate(tvGkey);
            // The visit must be COMPLETE, not only its transactions.
            assertTrue(TruckVisitStatusEnum.COMPLETE.equals(tv.getTvdtlsStatus()));
        }).throwIfError();
    }

    /**
     * Hazard present on the unit. Scanning the load at stage outgate must not give "gate.equipment_not_found_for_id".
     */
    public void testVerifyNoEquipmentErrorAfterTruckVisitComplete() {
        // A fixed key of 80; one container is imported and carries a hazard.
        final Long testKey = 80L;
        String testId = String.valueOf(testKey);

        final LineOperator[] line = new LineOperator[1];
        final String[] ctrIds = getCtrIds(testKey, 1);
        final String gateConfigFile = "GctNyGateConfiguration.xml";
        final String gateId = "NYCT GATE";
        final String[] tc = new String[1];
        final EquipmentDeliveryOrder[] edo = new EquipmentDeliveryOrder[1];
        final String edoId = "GWS-80";
        final String slot1 = testId + "01";
        final UnitFacilityVisit[] ufv1 = new UnitFacilityVisit[1];

        //Initial Clean up
        sessionForYard1111().invokeRunnable(() -> {
            clearExistingTransactions(testKey);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            clearExistingTruckVisit(testKey);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            // Units for the single container are cleared before setup.
            clearAllUnits(ctrIds[0]);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            // Initialize lookups
            EquipType ctrType = EquipType.findOrCreateEquipType("2200");
            EquipType.findOrCreateEquipType("CH20");
            line[0] = LineOperator.findOrCreateLineOperator("MAT");

            Container.findOrCreateContainer(ctrIds[0], DataSourceEnum.TESTING);

            // Container 0 is created as a yard import at slot 8001.
            ufv1[0] = createYardImport(ctrIds[0], "2200", slot1);
            assertEquals("Last Yard Position", slot1, ufv1[0].getLastYardPosition().getPosSlot());

            // One hazard item of IMDG class 1 with the second argument A.
            Hazards hzrds1 = new Hazards();
            hzrds1.addHazardItem(ImdgClass.IMDG_1, "A");

            // The hazard is attached to the unit of the yard import before the DI transaction
            // refers to it.
            ufv1[0].getUfvUnit().attachHazards(hzrds1);


            // create EDO

            edo[0] = createEquipmentDeliveryOrder(testKey, line[0]);
            EquipmentOrderItem.findOrCreateOrderItem(edo[0], Long.valueOf(10), ctrType);

            // find or create gates.
            RoadTestDataManager rtm = RoadTestDataManager.getInstance();
            // The same NYCT gate and lanes 03 and 15 as the stage unknown test.
            _gate = rtm.findOrCreateGateWithDefaultStages("NYCT GATE", "GctNyGateConfiguration.xml");
            rtm.findOrCreateGateLane(_gate, "03", GateLaneClassEnum.IN);
            rtm.findOrCreateGateLane(_gate, "15", GateLaneClassEnum.OUT);
            Truck trk = Truck.findOrCreate(testId, testId, 5000d, 6000d, null, null);
            TruckDriver drv = TruckDriver.findOrCreate(testId, testId, testId, null, trk, null);
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("ACME");
            tc[0] = trkc.getBzuId();
        }).throwIfError();

        String xmlTruckVisit = "<gate>\n" +
                "  <create-truck-visit>\n" +
                "   <gate-id>NYCT GATE</gate-id>\n" +
                "   <stage-id>ingate</stage-id>\n" +
                "   <lane-id>03</lane-id>\n" +
                "    <truck trucking-co-id=\""+ tc[0] +"\" license-nbr=\""+ testId +"\"/>\n" +
                "    <driver card-id=\"17779\" />\n" +
                "    <truck-visit gos-tv-key=\"184018\" />\n" +
                "    <timestamp>2020-05-19T14:51:18</timestamp>\n" +
                "  </create-truck-visit>\n" +
                "</gate>";

        Long tvGkey = createTruckVisit(xmlTruckVisit);
        assertNotNull(tvGkey);

       String xmlSubmitTransOcrread = "<gate>\n" +
                "  <submit-multiple-transactions>\n" +
                "    <gate-id>NYCT GATE</gate-id>\n" +
                "    <stage-id>ingate</stage-id>\n" +
                "    <lane-id>03</lane-id>\n" +
                "    <truck-visit gos-tv-key=\"184018\" tv-key=\"" + tvGkey + "\" />\n" +
                "    <truck-transactions>\n" +
                "	<truck-transaction tran-type=\"DI\" order-nbr=\"" + edo[0].getEqboNbr() + "\" line-id=\"" + line[0].getBzuId() + "\" notes=\"QACTR#" + ctrIds[0] + "\">\n" +
                "        <container eqid=\"" + ctrIds[0] + "\" type=\"2200\">\n" +
                "        </container>\n" +
                "      </truck-transaction>\n" +
                "    </truck-transactions>\n" +
                "  </submit-multiple-transactions>\n" +
                "</gate>";
        // A DI for the hazardous container against the EDO at ingate; the response is not checked.
        Element eTrans = submitMultipleTransactions(xmlSubmitTransOcrread, false);


        // call stageDone for "ingate" stage
        String xml = "<gate><stage-done><gate-id>NYCT GATE</gate-id>    <stage-id>ingate</stage-id>\n" +
                "    <lane-id>03</lane-id>\n" +
                "    <driver card-id=\"17779\" />\n" +
                "</stage-done></gate>";
        // This stage-done names the driver card instead of the truck visit.
        Element eResponse = invokeArgoWS(xml, true);
        assertEquals("gate-response", eResponse.getName());
        // The namespace is read from stage-done-response for any later lookups.
        Element eStageDoneResponse = eResponse.getChild("stage-done-response");
        Namespace ns = eStageDoneResponse.getNamespace();
        assertNotNull("<stage-done-response>", eStageDoneResponse);

        // The outgate process-truck sends do-stage-done true and scans the container.
        String processTruckXML = "<gate>\n" +
                "<process-truck scan-status=\"0\" scan-set-id=\"9234\" do-stage-done=\"true\" >\n" +
                "    <gate-id>NYCT GATE</gate-id>\n" +
                "    <stage-id>outgate</stage-id>\n" +
                "    <lane-id>15</lane-id>\n" +
                "    <truck id=\"12324\" />\n" +
                "    <truck-visit gos-tv-key=\"184018\" tv-key=\"" + tvGkey + "\" />\n" +
                "    <equipment>" +
                "       <container eqid=\"" + ctrIds[0] + "\"/>" +
                "    </equipment>" +
                "<timestamp>2011-06-10T22:50:22</timestamp>\n" +
                "</process-truck>\n" +
                "</gate>";

        // Called directly so the raw XML can be searched for the error key.
        IArgoWebService ws = new ArgoWebServicesFacade(getUserContext());
        String xmlResponse = ws.basicInvoke(getScopeCoordinateIds(), processTruckXML);
        // The raw response must not contain the equipment not found key.
        assertFalse("No exception occurred",xmlResponse.contains("gate.equipment_not_found_for_id"));
    }

    /**
     * Verify the Flip and To-Position is assigned to RM tran Unit/UFV as per tran position configuration in RM tran
     */
    public void testVerifyToPositionFLIPForRMUnitUfv() {
        // A fixed key of 81; the test runs at yard 1121 throughout.
        final Long testKey = 81L;
        String testId = String.valueOf(testKey);

        final LineOperator[] line = new LineOperator[1];
        final String gateConfigFile = "GPA_Configuration.xml";
        final String gateConfigId = "GPAGT";
        String gateId = "GPAGT";
        final String ctrId = getCtrId(testKey, 1);
        final String chsId = getChsId(testKey, 1);
        final EquipType[] equipType = new EquipType[1];
        final Unit[] unit = new Unit[1];
        final Serializable[] unitGkey = new Serializable[1];
        final LocPosition[] pos = new LocPosition[1];
        final WorkQueue[] wq = new WorkQueue[1];

        //Initial Clean up
        sessionForYard1121().invokeRunnable(() -> {
            // Every session below is opened through sessionForYard1121, so records are cleared and
            // created at yard 1121.
            clearExistingTransactions(testKey);
        }).throwIfError();

        sessionForYard1121().invokeRunnable(() -> {
            clearExistingTruckVisit(testKey);
        }).throwIfError();

        sessionForYard1121().invokeRunnable(() -> {
            // Only the container's active unit is cleared.
            clearActiveUnit(ctrId);
        }).throwIfError();

        sessionForYard1121().invokeRunnable(() -> {
            // Initialize lookups
            line[0] = LineOperator.findOrCreateLineOperator(getLineId(testKey));

            // Chassis type CHS20, with the test line as operator and owner.
            Chassis chs = Chassis.findOrCreateChassis(chsId, "CHS20", DataSourceEnum.TESTING);
            EquipmentState eqs1 = EquipmentState.findOrCreateEquipmentState(chs, ContextHelper.getThreadOperator());
            assertNotNull(eqs1);
            eqs1.upgradeEquipmentOperator(line[0], DataSourceEnum.TESTING);
            eqs1.upgradeEquipmentOwner(line[0], DataSourceEnum.TESTING);

            Container ctr = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
            EquipmentState eqs2 = EquipmentState.findOrCreateEquipmentState(ctr, ContextHelper.getThreadOperator());
            assertNotNull(eqs2);
            eqs2.upgradeEquipmentOperator(line[0], DataSourceEnum.TESTING);
            eqs2.upgradeEquipmentOwner(line[0], DataSourceEnum.TESTING);

        }).throwIfError();

        // STEP 1 - setup
        sessionForYard1121().invokeRunnable(() -> {

            // The GPA gate and lane GPAIO are created at yard 1121.
            String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
            assert xmlStr != null;
            GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(gateConfigId, xmlStr);
            assertNotNull("GateConfiguration not found", gateConfig);
            Gate gate = Gate.findOrCreateGateById(gateId, gateId, gateConfig);
            GateLane laneIb = GateLane.findOrCreateLane("GPAIO", GateLaneClassEnum.INOUT, gate);

            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("TCIO");
            Truck.findOrCreate(testId, testId, null, null, true);

            // Passed to ActivateAllWorkInstruction: truck position TIP and a required flip.
            String[][] params = {
                    {"truckPosition", "TIP"},
                    {"isFlipRequired", "yes"}
            };

            // RejectTruckingCompanyNoLineAgreement is switched off for RM at precheck and at
            // inspection.
            RoadTestUtils.excludeTask(gate, false, "precheck", TranSubTypeEnum.RM, "RejectTruckingCompanyNoLineAgreement");
            RoadTestUtils.excludeTask(gate, false, "inspection", TranSubTypeEnum.RM, "RejectTruckingCompanyNoLineAgreement");
            // CreateDocument is excluded at precheck, and CreateNewContainer is added there.
            RoadTestUtils.excludeTask(gate, false, "precheck", TranSubTypeEnum.RM, "CreateDocument");
            // CreateNewContainer is added for RM at precheck, so the RM can take a container
            // without a prior unit.
            RoadTestUtils.includeTask(gate, false, "precheck", TranSubTypeEnum.RM, "CreateNewContainer", (String[][]) null);
            // ActivateAllWorkInstruction runs on submit at inspection with the TIP and flip
            // parameters.
            RoadTestUtils.includeTask(gate, false, "inspection", "ActivateAllWorkInstruction", params, GateTaskTimingEnum.ON_SUBMIT);


            // PositionTruckVisit is excluded on submit at inspection.
            RoadTestUtils.excludeTask(gate, false, "inspection", "PositionTruckVisit", GateTaskTimingEnum.ON_SUBMIT);

            // A 20-foot yard position named 800.
            pos[0] = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "800", null, EquipBasicLengthEnum.BASIC20, false);
            // The FLIP work queue is created at yard 1121.
            wq[0] = WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYard().getYrdGkey(), "FLIP");

        }).throwIfError();

        // STEP 2 - create trk visit
        String xmlCreateTruckVisit = "<gate>\n" +
                "  <create-truck-visit>\n" +
                "    <gate-id>GPAGT</gate-id>\n" +
                "    <stage-id>precheck</stage-id>\n" +
                "    <lane-id>GPAIO</lane-id>\n" +
                "    <truck id=\"" + testKey + "\" license-nbr=\"" + testKey + "\" trucking-co-id=\"TCIO\" />\n" +
                "    <truck-visit gos-tv-key=\"877888\" scale-weight=\"76200\" scale-weight-unit=\"lb\" />\n" +
                "    <timestamp>2018-06-28T11:24:52</timestamp>\n" +
                "  </create-truck-visit>\n" +
                "</gate>\n";

        // Every request is sent with the yard 1121 scope string, so the gate runs at the same yard
        // the data was built in.
        Element eResponse = invokeBasicWS(getUserContext(), getScopeofYrd1121(), xmlCreateTruckVisit, false, null);
        assertEquals("gate-response", eResponse.getName());

        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        // The visit key is read from the create-truck-visit response.
        Long tvGkey = getTvKey(eTruckVisit);

        // STEP 3 - submit trans RM
        String xmlSubmitTrans = "<gate>\n" +
                "  <submit-multiple-transactions>\n" +
                "    <gate-id>GPAGT</gate-id>\n" +
                "    <stage-id>precheck</stage-id>\n" +
                "    <truck-visit gos-tv-key=\"877888\" tv-key=\"" + tvGkey + "\" />\n" +
                "    <truck-transactions>\n" +
                "    <truck-transaction tran-type=\"RM\" line-id=\"" + line[0].getBzuId() + "\" notes=\"QACTR#" + ctrId + "\">\n" +
                "    <container eqid=\"" + ctrId + "\" gross-weight=\"8888\" on-chassis-id=\"" + chsId + "\" /> \n" +
                "        <chassis eqid=\"" + chsId + "\" is-owners=\"true\"/> \n" +
                "    </truck-transaction>\n" +
                "    </truck-transactions>\n" +
                "  </submit-multiple-transactions>\n" +
                "</gate>";

        // The RM submit at precheck names the container on the chassis, with is-owners true on the
        // chassis.
        eResponse = invokeBasicWS(getUserContext(), getScopeofYrd1121(), xmlSubmitTrans, false, null );
        assertEquals("gate-response", eResponse.getName());

        Element eSubmitMultipleTransactionResponse = eResponse.getChild("submit-multiple-transactions-response");
        assertNotNull("<submit-multiple-transactions-response>", eSubmitMultipleTransactionResponse);
        Element eTransactions = eSubmitMultipleTransactionResponse.getChild("truck-transactions");
        List<Element> transactionElements = eTransactions.getChildren("truck-transaction");
        assertEquals("Transaction element count", 1, transactionElements.size());
        Element eTransaction = transactionElements.get(0);
        eTransaction.getAttribute("tran-key");
        Namespace ns = eTransaction.getNamespace();
        // The precheck tran-key is sent back at inspection and used to move the container.
        Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

        // STEP 4 - call stage done

        String xmlStageDone = "<gate>\n" +
                "  <stage-done no-content=\"true\">\n" +
                "    <gate-id>GPAGT</gate-id>\n" +
                "    <stage-id>precheck</stage-id>\n" +
                "    <lane-id>GPAIO</lane-id>\n" +
                "    <truck-visit tv-key=\"" + tvGkey + "\" />\n" +
                "    </stage-done>\n" +
                "  </gate>\n";

        // Ends precheck before the inspection submit.
        eResponse = invokeBasicWS(getUserContext(), getScopeofYrd1121(), xmlStageDone, false, null );
        assertEquals("gate-response", eResponse.getName());

        String xmlSubmitTransOutgate = "<gate>\n" +
                "  <submit-multiple-transactions>\n" +
                "    <gate-id>GPAGT</gate-id>\n" +
                "    <stage-id>inspection</stage-id>\n" +
                "    <lane-id>GPAIO</lane-id>\n" +
                "    <truck-visit gos-tv-key=\"877888\" tv-key=\"" + tvGkey + "\" />\n" +
                "    <truck-transactions>\n" +
                "      <truck-transaction tran-key=\"" + tranGkey + "\" tran-type=\"RM\" notes=\"QACTR#" + ctrId + "\">\n" +
                "    <chassis eqid=\"" + chsId + "\"/> \n" +
                "      </truck-transaction>\n" +
                "    </truck-transactions>\n" +
                "  </submit-multiple-transactions>\n" +
                "</gate>";


        // The inspection submit names the transaction by key; its response is not checked.
        eResponse = invokeBasicWS(getUserContext(), getScopeofYrd1121(), xmlSubmitTransOutgate, false, null);
        // nothing to check here

        // STEP - Move unit to yard random location

        sessionForYard1121().invokeRunnable(() -> {
            // The transaction's container is moved to yard position 800 before the inspection
            // stage ends.
            TruckTransaction tran = TruckTransaction.hydrate(tranGkey);
            // The position from setup is set on the transaction before stage-done is sent.
            tran.updateCtrPosition(pos[0]);
        }).throwIfError();

        // STEP - stage done for inspection
        String xmlOutgateStageDone = "<gate>\n" +
                "  <stage-done no-content=\"true\">\n" +
                "    <gate-id>GPAGT</gate-id>\n" +
                "    <stage-id>inspection</stage-id>\n" +
                "    <truck-visit gos-tv-key=\"877888\" tv-key=\"" + tvGkey + "\" />\n" +
                "  </stage-done>\n" +
                "</gate>";
        // Ends inspection; the unit's position is checked in the session after this one.
        eResponse = invokeBasicWS(getUserContext(), getScopeofYrd1121(), xmlOutgateStageDone, false, null);

        assertEquals("gate-response", eResponse.getName());

        // validate the unit's last known position

        sessionForYard1121().invokeRunnable(() -> {
            // The transaction is hydrated again to read its unit facility visit.
            TruckTransaction tran = TruckTransaction.hydrate(tranGkey);
            assertNotNull(tran);

            assertNotNull(tran.getTranUfv());
            UnitFacilityVisit ufv = tran.getTranUfv();

            // The expected position name is a literal holding the key 81 and FLIP; it must be kept
            // in step if testKey or the work queue name changes.
            assertEquals("T-81 (FLIP)", ufv.getUfvLastKnownPosition().getPosName());

        }).throwIfError();
    }


    /**
     * Deletes every transaction whose appointment number equals the given string.
     */
    private void deleteTransactionsForAppointment(String inAppNbr) {
        // The appointment number is compared with eq, not like, so only exact matches are deleted.
        DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction").addDqPredicate(PredicateFactory.eq(RoadField.TRAN_APPOINTMENT_NBR, inAppNbr));
        List tranList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        for (Object transaction : tranList) {
            // Each transaction is deleted separately, with true as the second argument.
            HibernateApi.getInstance().delete(transaction, true);
        }
    }

    /**
     * A missing appointment is skipped.
     */
    private void deleteAppointment(Long inAppNbr) {
        GateAppointment appt = GateAppointment.findGateAppointment(inAppNbr);
        if (appt != null) {
            HibernateApi.getInstance().delete(appt, true);
        }
    }


    /**
     * Cancels every transaction found for the container number, either as given or as assigned.
     */
    private void cancelTransactionsByCtrNbr(String inCtrNbr) {
        for (TruckTransaction tran : findTransactionsByCtrNbr(inCtrNbr)) {
            // A violation on one transaction is swallowed, so the remaining transactions are still
            // cancelled.
            try {
                tran.cancelTransaction();
            } catch (BizViolation violation) {
                //drop it
            }
        }
    }

    /**
     * Finds transactions where either the container number or the assigned container number
     * matches the pattern.
     */
    private List<TruckTransaction> findTransactionsByCtrNbr(String inCtrNbr) {
        // The two like predicates are joined with OR.
        Disjunction ctrNbrOrRequested = PredicateFactory.disjunction();
        ctrNbrOrRequested.add(PredicateFactory.like(RoadField.TRAN_CTR_NBR, inCtrNbr));
        ctrNbrOrRequested.add(PredicateFactory.like(RoadField.TRAN_CTR_NBR_ASSIGNED, inCtrNbr));
        DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction").addDqPredicate(ctrNbrOrRequested);
        return (List<TruckTransaction>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

    /**
     * The prefix GWS is returned to the base test case.
     */
    @Override
    protected String getPrefix() {
        return "GWS";
    }

    /**
     * Creates the GWS gate with default stages from GWS.xml, then loads the GateCustomApiTest
     * groovy.
     */
    @Override
    public void createGate() {
        // The gate is kept in _gate, where tests read it.
        _gate = RoadTestDataManager.getInstance().findOrCreateGateWithDefaultStages("GWS", "GWS.xml");
        // Loaded after the gate has been created.
        RoadTestUtils.loadTestGroovy("GateCustomApiTest");
    }

    /**
     * Returns an empty list of expected stage ids.
     */
    @Override
    protected List<String> getExpectedStageIds() {
        return new ArrayList<String>();
    }

    /**
     * Clears TRUCK_ID_IS_UNIQUE at complex 11 in its own session.
     */
    @Override
    protected void configSettings() {
        startHibernateAtCpx11();
        // Clearing the setting drops the complex-level value for the current user context.
        _cp.clearConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_ID_IS_UNIQUE);
        endHibernate();
    }

    /**
     * No time slots are created here; the tests that need slots build their own.
     */
    @Override
    protected void createAppointmentTimeSlots() {
    }

    /**
     * Messages are read from GWS-messages.xml.
     */
    @Override
    protected String getApiMessagesFilename() {
        return "GWS-messages.xml";
    }

    /**
     * Deletes gate appointments whose numbers are in the array; a null array does nothing.
     */
    public static void clearAppointmentsByIds(Long[] inApptNbrs) {
        if (inApptNbrs != null) {
            try {
                DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
                        .addDqPredicate(PredicateFactory.in(RoadApptsField.GAPPT_NBR, inApptNbrs));
                // Entity scoping is switched off so appointments in any scope match the query.
                Roastery.getHibernateApi().setEntityScoping(false);
                for (GateAppointment gappt : (List<GateAppointment>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq)) {
                    Roastery.getHibernateApi().delete(gappt);
                }
            } finally {
                // Scoping is switched back on in finally, so an exception cannot leave it off.
                Roastery.getHibernateApi().setEntityScoping(true);
            }
            // The flush comes after scoping is restored, so the deletes are written before the
            // caller goes on.
            Roastery.getHibernateApi().flush();
        }
    }


    /**
     * Fetched once when the test instance is built; the chassis owner test uses it to build a
     * visit from scans.
     */
    RoadFacade _roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
}
