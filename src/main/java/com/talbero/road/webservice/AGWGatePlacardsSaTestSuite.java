/*
 * Runs JUnit 3 end-to-end tests of placard handling at the AGW-M road gate. Each test seeds
 * bookings with IMDG hazard items, placards and often a road inspection. It then sends XML gate
 * requests, read by test key from AGW-messages.xml, through the web-service API, and checks the
 * status and message ids of the reply. Afterwards it reads truck visits, transactions and units
 * back from the database. Every step that writes data ends its Hibernate session before the next
 * request, and the gate's results are read in fresh sessions. createGate,
 * createAppointmentTimeSlots and the stage list override base-class hooks to describe the gate
 * these tests use.
 */
package com.talbero.road.webservice;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.types.v1_0.ScopeCoordinateIdsWsType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.HazardItemPlacard;
import com.talbero.inventory.business.imdg.HazardousGoods;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.imdg.ObservedPlacard;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.imdg.SubsidiaryRisk;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointmentQuotaRule;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TransactionPlacard;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

public class AGWGatePlacardsSaTestSuite extends BaseGateWebservice2TestCase {

    /**
     * Returned by getApiMessagesFilename; each test reads the request XML it sends from this file
     * by test key, through getMessages or getMessageXml.
     */
    private static final String API_MESSAGES = "AGW-messages.xml";
    private static final String PREFIX = "AGW";
    /**
     * The gate config file and gate id go together in createGate; RULE_SET_ID and TVAPPT_RULE_ID
     * are built from the id, giving "AGW-M_RULE_SET" and "AGW-M_TVAPPT_RULE".
     */
    private static final String AGW_GATE_CONFIG = "AGW-M.xml";
    private static final String AGW_GATE_ID = "AGW-M";

    /**
     * Stage ids of the AGW-M gate. getExpectedStageIds lists them in gate order. INSPECTION is
     * written straight into next-stage fields to jump a truck forward, and YARD is sent as the
     * stage parameter of the confirm-arrival request.
     */
    private static final String PREGATE = "pregate";
    private static final String CUSTOMS = "customs";
    private static final String DPWACD = "DPWACD";
    private static final String INSPECTION = "inspection";
    private static final String YARD = "yard";
    private static final String OUTGATE = "outgate";
    private static final String CONFIRMATION = "confirmation";

    /**
     * Container ids are this prefix plus the test key plus ".1", so key 607 gives AGWU607.1 and
     * its seal number becomes SAGWU607.1.1.
     */
    private static final String CTR_PREFIX = "AGWU";

    // Lane info
    private GateLane _inspectionLane1;
    /**
     * Set by createGate. P1 and P2 (pregate) and I1 and I2 (inspection) are inbound lanes marked
     * as not needing an appointment, and O1 is the outbound lane.
     */
    private GateLane _inspectionLane2;
    private GateLane _pregateLane1;
    private GateLane _pregateLane2;
    private GateLane _outLane1;

    /**
     * Three exchange areas, L21, L24 and L25, each with one lane created in createGate. The gkey
     * of _l24Lane1 is sent as the exchange lane when arrival is confirmed in the yard stage.
     */
    private ExchangeArea _l21;
    private ExchangeArea _l24;
    private ExchangeArea _l25;

    private ExchangeLane _l21Lane1;
    private ExchangeLane _l24Lane1;
    private ExchangeLane _l25Lane1;

    /**
     * The rule set id is used three ways: createAppointmentTimeSlots creates the rule set under
     * it, createGate attaches it to the gate, and the gate appointment in the appointment test is
     * created against it.
     */
    private static final String RULE_SET_ID = AGW_GATE_ID + "_RULE_SET";
    private static final String TVAPPT_RULE_ID = AGW_GATE_ID + "_TVAPPT_RULE";

    /**
     * In JUnit 3 the name passed here selects which test method this instance runs.
     */
    public AGWGatePlacardsSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * JUnit 3 builds the suite from the public void no-argument methods whose names start with
     * test, so doNotTestConfirmArrivalForSplitMove is not collected.
     */
    public static Test suite() {
        return new TestSuite(AGWGatePlacardsSaTestSuite.class);
    }

    /**
     * Allows running the whole suite from the command line with the JUnit text runner.
     */
    public static void main(String[] inArgs) {
        TestRunner.run(suite());
    }

    /**
     * Runs before each test. After the base set-up it opens a session, stores 24 * 60 = 1440 as
     * the operator-scoped active truck visit setting (a day counted in minutes) and clears the
     * response attachment setting. It then ends the session so both settings are committed before
     * the test opens its own sessions. Any exception fails the test with the full stack trace as
     * the failure message.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        startHibernateWithUser(getUserContext()); // starts txn
        //Set Configuration Setting so that the Active Truck Visit is 24 hours
        try {
            _cp = (ConfigProvider) Roastery.getBean("configProvider");
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.ACTIVE_TRUCK_VISIT, 24 * 60, ArgoScope.OPERATOR, getOpr1().getOprGkey()); // Sets the Active Truck Visit time to 24 Hour
            _cp.clearConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT); // Clear the WS Response Attachments
        } catch (Exception e) {
            fail(ExceptionUtils.getStackTrace(e));
        }
        endHibernate(); // Need to end the transaction here
    }

    /**
     *  Test case to verify the placard validation at Inspection
     *
     * @throws BizViolation
     */
    public void testInspectionPlacards() throws BizViolation {

        // Key 607 selects this test's request messages and names its data: container AGWU607.1,
        // booking HAZ-607 and seal SAGWU607.1.1.
        final Long testKey = 607L;
        final String testId = String.valueOf(testKey);
        final String ctrId = CTR_PREFIX + testKey + ".1";

        // Clearing before the test and again in the finally block lets the test rerun over data
        // left by an earlier run that stopped part way.
        clearTransactionsAndUnits(testKey, ctrId);

        try {
            // Reference data is found or created: routing point HKG, line MSC, equipment type 2200
            // and the complex's generic vessel visit. A rerun therefore reuses the same rows
            // instead of adding new ones.
            startHibernateWithUser(getUserContext()); // start a new transaction
            // Vessel
            RoutingPoint hkg = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
            LineOperator msc = LineOperator.findOrCreateLineOperator("MSC");
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            CarrierVisit vslVisit = CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.VESSEL);

            final String bkgNbr = "HAZ-" + testId;
            // An FCL booking from the facility's routing point to HKG, with one order item of type
            // 2200. The hazards attached to this order item are what the gate checks against the
            // placards found at inspection.
            Booking bkg = Booking.findOrCreateBooking(bkgNbr, msc,
                    vslVisit, FreightKindEnum.FCL, ContextHelper.getThreadFacility().getFcyRoutingPoint(), hkg, null);
            EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

            Hazards haz = Hazards.createHazardsEntity();
            eqoi.attachHazards(haz);

            // Two hazard items, IMDG_1 with U01 and IMDG_42 with 26, are saved explicitly so they
            // have rows before placards are added to them.
            HazardItem imdg1 = haz.addHazardItem(ImdgClass.IMDG_1, "U01");
            HazardItem imdg42 = haz.addHazardItem(ImdgClass.IMDG_42, "26");
            Roastery.getHibernateApi().saveOrUpdate(imdg1);
            Roastery.getHibernateApi().saveOrUpdate(imdg42);

            // Placards are looked up by IMDG class key and created only when absent. The same
            // placard rows are therefore shared by every test and survive between runs.
            Placard placard1 = Placard.findPlacard(ImdgClass.IMDG_1.getKey());
            if (placard1 == null) {
                placard1 = Placard.createPlacard(ImdgClass.IMDG_1.getKey(), "Explosives", 0.0);
            }
            Placard placard42 = Placard.findPlacard(ImdgClass.IMDG_42.getKey());
            if (placard42 == null) {
                placard42 = Placard.createPlacard(ImdgClass.IMDG_42.getKey(), "Spontaneously Combustible", 0.0);
            }
            // Hazardous-goods entries tie U01 and 26 to their class and placard. Subsidiary risks
            // are created only when the lookup returns an empty list, so a rerun adds no second
            // set; a null result skips creation too.
            HazardousGoods hazardousGoods = HazardousGoods.createOrUpdateHazardousGoods("NAME", "U01", ImdgClass.IMDG_1, placard1, false);
            List subsidiaryRisksList = SubsidiaryRisk.findSubsidiaryRisk("U01");
            if (subsidiaryRisksList != null && subsidiaryRisksList.isEmpty()) {
                SubsidiaryRisk.createSubsidiaryRisks(ImdgClass.IMDG_1, hazardousGoods, placard1, false);
            }
            hazardousGoods = HazardousGoods.createOrUpdateHazardousGoods("NAME", "26", ImdgClass.IMDG_42, placard42, false);
            subsidiaryRisksList = SubsidiaryRisk.findSubsidiaryRisk("26");
            if (subsidiaryRisksList != null && subsidiaryRisksList.isEmpty()) {
                SubsidiaryRisk.createSubsidiaryRisks(ImdgClass.IMDG_42, hazardousGoods, placard42, false);
            }
            // Each hazard item gets its own HazardItemPlacard naming the placard it calls for.
            // Together the two items call for both the IMDG_1 and the IMDG_42 placards.
            HazardItemPlacard itemPlacard1 = HazardItemPlacard.createHazardItemPlacardEntity(imdg1);
            itemPlacard1.setFieldValue(InventoryField.HZRDIP_DESCRIPTION, "Explosives");
            itemPlacard1.setFieldValue(InventoryField.HZRDIP_PLACARD, placard1);
            imdg1.addPlacard(itemPlacard1);

            HazardItemPlacard itemPlacard42 = HazardItemPlacard.createHazardItemPlacardEntity(imdg42);
            itemPlacard42.setFieldValue(InventoryField.HZRDIP_DESCRIPTION, "Spontaneously Combustible");
            itemPlacard42.setFieldValue(InventoryField.HZRDIP_PLACARD, placard42);
            imdg42.addPlacard(itemPlacard42);
            // Ending the session commits the booking, hazards and placards before the inspection
            // is created in a separate session.
            endHibernate(); // end this transaction

            startHibernateWithUser(getUserContext()); // start a new transaction
            // The inspection is found or created for this container and given a seal number. Only
            // the IMDG_1 placard is attached, so one of the two placards the hazards call for is
            // missing.
            RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrId, null, 0L);
            inspection.setFieldValue(RoadField.INSP_SEAL_NBR1, "S" + ctrId + ".1"); // Updating the Inspection with the container and seal info
            List<Placard> placards = new ArrayList<Placard>();
            Placard plac1 = Placard.findPlacard(ImdgClass.IMDG_1.getKey());
            if (plac1 == null) {
                plac1 = Placard.createPlacard(ImdgClass.IMDG_1.getKey(), "Explosives", 0.0);
            }
            placards.add(plac1);
            inspection.attachPlacards(placards);
            // Commits the inspection before any gate request is sent, so the inspection stage can
            // find it.
            endHibernate();

            // Get the list of messages to send to the web service API.
            List<Element> msgs = getMessages(testId);

            // Message 1: Create truck visit
            String createTruckVisit = msgs.get(0).getText();
            // Invoke the web service API.
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            // Verify the reply
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            // The truck visit gkey comes from the tv-key attribute and is used to reload the visit
            // directly in later sessions.
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            // Reading the visit back in its own session confirms that the create request committed
            // it.
            startHibernateWithUser(getUserContext()); // start a new transaction
            TruckVisitDetails tvdtls = (TruckVisitDetails)
                    Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
            assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
            endHibernate();

            // Message index 1 submits the container's transaction. Its gkey is read from tran-key
            // in the reply element's namespace and later put into the inspection request.
            String submitTransaction = msgs.get(1).getText();
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
            assertEquals("gate-response", eResponse.getName());
            Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
            assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
            Namespace ns = eSubmitTransactionResponse.getNamespace();
            Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
            List<Element> transactions = eTransactions.getChildren("truck-transaction");
            assertEquals("Transaction element count", 1, transactions.size());
            Element eTransaction = transactions.get(0);
            assertAttributeEquals(eTransaction, "status", "OK");
            Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

            // Message index 2 ends the first stage, and the visit must come back OK before the
            // test moves on.
            String stageDone = msgs.get(2).getText();
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);
            assertEquals("gate-response", eResponse.getName());
            Element eStageDoneResponse = eResponse.getChild("stage-done-response");
            assertNotNull("<stage-done-response>", eStageDoneResponse);
            Element eTruckVisit1 = eStageDoneResponse.getChild("truck-visit");
            assertNotNull("<truck-visit>", eTruckVisit1);
            assertAttributeEquals(eTruckVisit1, "status", "OK");

            // The expected stage order puts DPWACD and customs between pregate and inspection. The
            // test therefore writes INSPECTION as the next stage on both the transaction and the
            // visit, skipping those stages. Ending the session commits this jump before the
            // inspection request is sent.
            startHibernateWithUser(getUserContext()); // start a new transaction
            TruckVisitDetails tvdtls1 = (TruckVisitDetails)
                    Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
            assertNotNull("No truck visit found with key " + tvGkey, tvdtls1);

            TruckTransaction tran = (TruckTransaction)
                    Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);
            assertNotNull("No truck transaction found with key " + tranGkey, tran);
            tran.setTranNextStageId(INSPECTION);
            tvdtls1.setTvdtlsNextStageId(INSPECTION);
            endHibernate();

            // Message 4: At Inspection Stage
            String submitTransactionAtInspection = getMessages(testId).get(3).getText();
            // Message index 3 holds a %tranGkey% placeholder, and String.replace swaps every
            // occurrence. For example, a transaction gkey of 5012 turns %tranGkey% into 5012, so
            // the request targets the transaction submitted above.
            submitTransactionAtInspection = submitTransactionAtInspection.replace("%tranGkey%", String.valueOf(tranGkey));
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionAtInspection);
            assertEquals("gate-response", eResponse.getName());
            Element eSubmitTransactionResponse1 = eResponse.getChild("submit-transaction-response");
            assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse1);
            Element eTransactions1 = eSubmitTransactionResponse1.getChild("truck-transactions");
            List<Element> transactions1 = eTransactions1.getChildren("truck-transaction");
            assertEquals("Transaction element count", 1, transactions1.size());
            Element eTransaction1 = transactions1.get(0);
            // messages Count/Status
            assertAttributeEquals(eTransaction1, "status", "TROUBLE");
            // With the IMDG_42 placard not inspected, the transaction is TROUBLE with exactly one
            // message, a severe GATE__PLACARD_NOT_PRESENT. Compare the two-placard case under key
            // 619, which expects OK.
            assertMessageCount(eTransaction1, 1);
            assertHasMessage(eTransaction1, RoadPropertyKeys.GATE__PLACARD_NOT_PRESENT, MessageLevel.SEVERE);

        } finally {
            // Runs even when an assertion fails, so this test's visit, transactions and unit do
            // not carry over into the next run.
            clearTransactionsAndUnits(testKey, ctrId);
        }
    }

    /**
     *  Test case to verify the placard validation at Inspection
     *
     * @throws BizViolation
     */
    public void testTranPlacardsAppliedToUnits() throws BizViolation {

        // Key 619 follows the same flow and data as key 607. The only difference is that the
        // inspection records both placards the hazards call for, so inspection should pass and
        // copy the placards to the unit.
        final Long testKey = 619L;
        final String testId = String.valueOf(testKey);
        final String ctrId = CTR_PREFIX + testKey + ".1";

        clearTransactionsAndUnits(testKey, ctrId);

        try {
            startHibernateWithUser(getUserContext()); // start a new transaction
            // Vessel
            RoutingPoint hkg = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
            LineOperator msc = LineOperator.findOrCreateLineOperator("MSC");
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            CarrierVisit vslVisit = CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.VESSEL);

            final String bkgNbr = "HAZ-" + testId;
            Booking bkg = Booking.findOrCreateBooking(bkgNbr, msc,
                    vslVisit, FreightKindEnum.FCL, ContextHelper.getThreadFacility().getFcyRoutingPoint(), hkg, null);
            EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

            Hazards haz = Hazards.createHazardsEntity();
            eqoi.attachHazards(haz);

            HazardItem imdg1 = haz.addHazardItem(ImdgClass.IMDG_1, "U01");
            HazardItem imdg42 = haz.addHazardItem(ImdgClass.IMDG_42, "26");
            Roastery.getHibernateApi().saveOrUpdate(imdg1);
            Roastery.getHibernateApi().saveOrUpdate(imdg42);

            Placard placard1 = Placard.findPlacard(ImdgClass.IMDG_1.getKey());
            if (placard1 == null) {
                placard1 = Placard.createPlacard(ImdgClass.IMDG_1.getKey(), "Explosives", 0.0);
            }
            Placard placard42 = Placard.findPlacard(ImdgClass.IMDG_42.getKey());
            if (placard42 == null) {
                placard42 = Placard.createPlacard(ImdgClass.IMDG_42.getKey(), "Spontaneously Combustible", 0.0);
            }
            HazardousGoods hazardousGoods = HazardousGoods.createOrUpdateHazardousGoods("NAME", "U01", ImdgClass.IMDG_1, placard1, false);
            List subsidiaryRisksList = SubsidiaryRisk.findSubsidiaryRisk("U01");
            if (subsidiaryRisksList != null && subsidiaryRisksList.isEmpty()) {
                SubsidiaryRisk.createSubsidiaryRisks(ImdgClass.IMDG_1, hazardousGoods, placard1, false);
            }
            hazardousGoods = HazardousGoods.createOrUpdateHazardousGoods("NAME", "26", ImdgClass.IMDG_42, placard42, false);
            subsidiaryRisksList = SubsidiaryRisk.findSubsidiaryRisk("26");
            if (subsidiaryRisksList != null && subsidiaryRisksList.isEmpty()) {
                SubsidiaryRisk.createSubsidiaryRisks(ImdgClass.IMDG_42, hazardousGoods, placard42, false);
            }
            HazardItemPlacard itemPlacard1 = HazardItemPlacard.createHazardItemPlacardEntity(imdg1);
            itemPlacard1.setFieldValue(InventoryField.HZRDIP_DESCRIPTION, "Explosives");
            itemPlacard1.setFieldValue(InventoryField.HZRDIP_PLACARD, placard1);
            imdg1.addPlacard(itemPlacard1);

            HazardItemPlacard itemPlacard42 = HazardItemPlacard.createHazardItemPlacardEntity(imdg42);
            itemPlacard42.setFieldValue(InventoryField.HZRDIP_DESCRIPTION, "Spontaneously Combustible");
            itemPlacard42.setFieldValue(InventoryField.HZRDIP_PLACARD, placard42);
            imdg42.addPlacard(itemPlacard42);
            endHibernate(); // end this transaction

            startHibernateWithUser(getUserContext()); // start a new transaction
            RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrId, null, 0L);
            inspection.setFieldValue(RoadField.INSP_SEAL_NBR1, "S" + ctrId + ".1"); // Updating the Inspection with the container and seal info
            List<Placard> placards = new ArrayList<Placard>();
            Placard plac1 = Placard.findPlacard(ImdgClass.IMDG_1.getKey());
            if (plac1 == null) {
                plac1 = Placard.createPlacard(ImdgClass.IMDG_1.getKey(), "Explosives", 0.0);
            }
            // Here we attach 2 placards to the inspection,so expect that unit observed placards contains 2 placards after inspection finished.
            Placard plac2 = Placard.findPlacard(ImdgClass.IMDG_42.getKey());
            // The IMDG_42 placard is found or created the same way as IMDG_1's. This gives the
            // inspection both placards the two hazard items call for.
            if (plac2 == null) {
                plac2 = Placard.createPlacard(ImdgClass.IMDG_42.getKey(), "Spontaneously Combustible", 0.0);
            }
            placards.add(plac1);
            placards.add(plac2);
            inspection.attachPlacards(placards);
            endHibernate();

            // Get the list of messages to send to the web service API.
            List<Element> msgs = getMessages(testId);

            // Message 1: Create truck visit
            String createTruckVisit = msgs.get(0).getText();
            // Invoke the web service API.
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            // Verify the reply
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            startHibernateWithUser(getUserContext()); // start a new transaction
            TruckVisitDetails tvdtls = (TruckVisitDetails)
                    Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
            assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
            endHibernate();

            String submitTransaction = msgs.get(1).getText();
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
            assertEquals("gate-response", eResponse.getName());
            Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
            assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
            Namespace ns = eSubmitTransactionResponse.getNamespace();
            Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
            List<Element> transactions = eTransactions.getChildren("truck-transaction");
            assertEquals("Transaction element count", 1, transactions.size());
            Element eTransaction = transactions.get(0);
            assertAttributeEquals(eTransaction, "status", "OK");
            Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

            String stageDone = msgs.get(2).getText();
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);
            assertEquals("gate-response", eResponse.getName());
            Element eStageDoneResponse = eResponse.getChild("stage-done-response");
            assertNotNull("<stage-done-response>", eStageDoneResponse);
            Element eTruckVisit1 = eStageDoneResponse.getChild("truck-visit");
            assertNotNull("<truck-visit>", eTruckVisit1);
            assertAttributeEquals(eTruckVisit1, "status", "OK");

            startHibernateWithUser(getUserContext()); // start a new transaction
            TruckVisitDetails tvdtls1 = (TruckVisitDetails)
                    Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
            assertNotNull("No truck visit found with key " + tvGkey, tvdtls1);

            TruckTransaction tran = (TruckTransaction)
                    Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);
            assertNotNull("No truck transaction found with key " + tranGkey, tran);
            tran.setTranNextStageId(INSPECTION);
            tvdtls1.setTvdtlsNextStageId(INSPECTION);
            endHibernate();

            // Message 4: At Inspection Stage
            String submitTransactionAtInspection = getMessages(testId).get(3).getText();
            submitTransactionAtInspection = submitTransactionAtInspection.replace("%tranGkey%", String.valueOf(tranGkey));
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionAtInspection);
            assertEquals("gate-response", eResponse.getName());
            Element eSubmitTransactionResponse1 = eResponse.getChild("submit-transaction-response");
            assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse1);
            Element eTransactions1 = eSubmitTransactionResponse1.getChild("truck-transactions");
            List<Element> transactions1 = eTransactions1.getChildren("truck-transaction");
            assertEquals("Transaction element count", 1, transactions1.size());
            Element eTransaction1 = transactions1.get(0);
            // messages Count/Status
            assertAttributeEquals(eTransaction1, "status", "OK");
            // After the inspection reply is OK, a fresh session reloads the transaction to see
            // what the inspection wrote onto its unit.
            startHibernateWithUser(getUserContext()); // start a new transaction

            TruckTransaction tran1 = (TruckTransaction)
                    Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);
            assertNotNull("No truck transaction found with key " + tranGkey, tran1);

            Unit tranUnit = tran1.getTranUnit();
            // The unit checks run only when the transaction has a unit; with no unit the test ends
            // without them.
            if (tranUnit != null) {
                Set placards1 = tranUnit.getUnitObservedPlacards();
                assertNotNull(placards1);
                assertFalse("Unit observed placards is empty", placards1.isEmpty());
                // Two observed placards, matching the two inspected, and a false mismatch flag
                // show that the unit's placards now agree with its hazards.
                assertEquals("Unit's Observed placard count is not equal to two", 2, placards1.size());
                assertFalse("Wrong value for UNIT_ARE_PLACARDS_MISMATCHED property", tranUnit.getUnitArePlacardsMismatched().booleanValue());
            }
            endHibernate();

        } finally {
            clearTransactionsAndUnits(testKey, ctrId);
        }
    }

    /**
     *  Test case to verify the placard attached to unit at Inspection
     *
     * @throws BizViolation
     */
    public void testPlacardsAppliedToUnitButPlacardAlreadyAttached() throws BizViolation {

        // Key 620 seeds only the IMDG_1 hazard item and its placard. No hazardous-goods or
        // subsidiary-risk rows are created in this test.
        final Long testKey = 620L;
        final String testId = String.valueOf(testKey);
        final String ctrId = CTR_PREFIX + testKey + ".1";
        // Kept outside the sessions: it is read from the placard while the inspection session is
        // open. It is reused after that session ends to put a placard with the same text on the
        // unit.
        String placardText = "";

        clearTransactionsAndUnits(testKey, ctrId);

        try {
            startHibernateWithUser(getUserContext()); // start a new transaction
            // Vessel
            RoutingPoint hkg = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
            LineOperator msc = LineOperator.findOrCreateLineOperator("MSC");
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            CarrierVisit vslVisit = CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.VESSEL);

            final String bkgNbr = "HAZ-" + testId;
            Booking bkg = Booking.findOrCreateBooking(bkgNbr, msc,
                    vslVisit, FreightKindEnum.FCL, ContextHelper.getThreadFacility().getFcyRoutingPoint(), hkg, null);
            EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

            Hazards haz = Hazards.createHazardsEntity();
            eqoi.attachHazards(haz);

            HazardItem imdg1 = haz.addHazardItem(ImdgClass.IMDG_1, "U01");
            Roastery.getHibernateApi().saveOrUpdate(imdg1);

            Placard placard1 = Placard.findPlacard(ImdgClass.IMDG_1.getKey());
            if (placard1 == null) {
                placard1 = Placard.createPlacard(ImdgClass.IMDG_1.getKey(), "Explosives", 0.0);
            }
            HazardItemPlacard itemPlacard1 = HazardItemPlacard.createHazardItemPlacardEntity(imdg1);
            itemPlacard1.setFieldValue(InventoryField.HZRDIP_DESCRIPTION, "Explosives");
            itemPlacard1.setFieldValue(InventoryField.HZRDIP_PLACARD, placard1);
            imdg1.addPlacard(itemPlacard1);
            endHibernate(); // end this transaction

            startHibernateWithUser(getUserContext()); // start a new transaction
            RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrId, null, 0L);
            inspection.setFieldValue(RoadField.INSP_SEAL_NBR1, "S" + ctrId + ".1"); // Updating the Inspection with the container and seal info
            List<Placard> placards = new ArrayList<Placard>();
            Placard plac1 = Placard.findPlacard(ImdgClass.IMDG_1.getKey());
            if (plac1 == null) {
                plac1 = Placard.createPlacard(ImdgClass.IMDG_1.getKey(), "Explosives", 0.0);
            }
            placards.add(plac1);
            inspection.attachPlacards(placards);
            placardText = plac1.getPlacardText(); // To check on unit placards
            endHibernate();

            // Get the list of messages to send to the web service API.
            List<Element> msgs = getMessages(testId);

            // Message 1: Create truck visit
            String createTruckVisit = msgs.get(0).getText();
            // Invoke the web service API.
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            // Verify the reply
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            startHibernateWithUser(getUserContext()); // start a new transaction
            TruckVisitDetails tvdtls = (TruckVisitDetails)
                    Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
            assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
            endHibernate();

            String submitTransaction = msgs.get(1).getText();
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
            assertEquals("gate-response", eResponse.getName());
            Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
            assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
            Namespace ns = eSubmitTransactionResponse.getNamespace();
            Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
            List<Element> transactions = eTransactions.getChildren("truck-transaction");
            assertEquals("Transaction element count", 1, transactions.size());
            Element eTransaction = transactions.get(0);
            assertAttributeEquals(eTransaction, "status", "OK");
            Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

            String stageDone = msgs.get(2).getText();
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);
            assertEquals("gate-response", eResponse.getName());
            Element eStageDoneResponse = eResponse.getChild("stage-done-response");
            assertNotNull("<stage-done-response>", eStageDoneResponse);
            Element eTruckVisit1 = eStageDoneResponse.getChild("truck-visit");
            assertNotNull("<truck-visit>", eTruckVisit1);
            assertAttributeEquals(eTruckVisit1, "status", "OK");

            startHibernateWithUser(getUserContext()); // start a new transaction
            TruckVisitDetails tvdtls1 = (TruckVisitDetails)
                    Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
            assertNotNull("No truck visit found with key " + tvGkey, tvdtls1);

            TruckTransaction tran = (TruckTransaction)
                    Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);
            assertNotNull("No truck transaction found with key " + tranGkey, tran);
            tran.setTranNextStageId(INSPECTION);
            tvdtls1.setTvdtlsNextStageId(INSPECTION);

            // The unit gkey is kept as a plain value so the unit can be reloaded in the next
            // session, after this session's objects are closed off.
            Serializable unitGkey = tran.getTranUnit().getUnitGkey();
            endHibernate();

            startHibernateWithUser(getUserContext());
            // Explicitly attach a placard to the unit
            Unit trUnit = (Unit) Roastery.getHibernateApi().get(Unit.class, unitGkey);
            assertNotNull(trUnit);
            ObservedPlacard.createObservedPlacard(trUnit, placardText);
            assertNotNull("Unit has observed placard", trUnit.getUnitObservedPlacards());
            // Exactly one observed placard is on the unit before inspection, so any second copy
            // added later would be visible.
            assertEquals("Unit has no or more than one observed placard", 1, trUnit.getUnitObservedPlacards().size());
            endHibernate();

            // Message 4: At Inspection Stage
            String submitTransactionAtInspection = getMessages(testId).get(3).getText();
            submitTransactionAtInspection = submitTransactionAtInspection.replace("%tranGkey%", String.valueOf(tranGkey));
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionAtInspection);
            assertEquals("gate-response", eResponse.getName());
            Element eSubmitTransactionResponse1 = eResponse.getChild("submit-transaction-response");
            assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse1);
            Element eTransactions1 = eSubmitTransactionResponse1.getChild("truck-transactions");
            List<Element> transactions1 = eTransactions1.getChildren("truck-transaction");
            assertEquals("Transaction element count", 1, transactions1.size());
            Element eTransaction1 = transactions1.get(0);
            // messages Count/Status
            assertAttributeEquals(eTransaction1, "status", "OK");

            // Assert for Messages which verifies that observed placard had not attached again after truck transaction is completed.
            Element eMsgs = eTransaction1.getChild("messages");
            // The reply has no messages element at all. The inspection therefore raised no
            // ERRKEY_PLACARD_ALREADY_ADDED_WITH_UNIT, or any other message, for the placard the
            // unit already had.
            assertNull("<messages>", eMsgs);
            boolean alreadyAttached = (eMsgs != null);

            assertFalse("No Error message " + InventoryPropertyKeys.ERRKEY_PLACARD_ALREADY_ADDED_WITH_UNIT.getKey(), alreadyAttached);

        } finally {
            clearTransactionsAndUnits(testKey, ctrId);
        }
    }

    /**
     *  Test case to verify the placard validation at Inspection when the booking has hazards but the inspection has no placards
     * @throws BizViolation
     */
    public void testNoPlacardsRemoveHazardsFromBooking() throws BizViolation {

        // Key 639 seeds the same two hazards as key 607, but the inspection gets no placards. The
        // hazards are then deleted and the same inspection request is sent again.
        final Long testKey = 639L;
        final String testId = String.valueOf(testKey);
        final String ctrId = CTR_PREFIX + testKey + ".1";

        clearTransactionsAndUnits(testKey, ctrId);

        try {

            // A one-element array, because the anonymous callback can only read final locals. The
            // callback writes the booking gkey into slot 0, and the later hazard-removal step
            // reads it back.
            final Long[] bkgGkey = new Long[1];
            // Each PersistenceTemplate.invoke runs its callback's doInTransaction as one unit of
            // work. This takes the place of the start and end session pairs used by the other
            // tests.
            PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
            pt.invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        RoutingPoint hkg = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
                        LineOperator msc = LineOperator.findOrCreateLineOperator("MSC");
                        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                        CarrierVisit vslVisit = CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.VESSEL);

                        final String bkgNbr = "HAZ-" + testId;
                        Booking bkg = Booking.findOrCreateBooking(bkgNbr, msc,
                                vslVisit, FreightKindEnum.FCL, ContextHelper.getThreadFacility().getFcyRoutingPoint(), hkg, null);
                        bkgGkey[0] = bkg.getEqboGkey();
                        EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

                        Hazards haz = Hazards.createHazardsEntity();
                        eqoi.attachHazards(haz);

                        HazardItem imdg1 = haz.addHazardItem(ImdgClass.IMDG_1, "U01");
                        HazardItem imdg42 = haz.addHazardItem(ImdgClass.IMDG_42, "26");
                        Roastery.getHibernateApi().saveOrUpdate(imdg1);
                        Roastery.getHibernateApi().saveOrUpdate(imdg42);

                        Placard placard1 = Placard.findPlacard(ImdgClass.IMDG_1.getKey());
                        if (placard1 == null) {
                            placard1 = Placard.createPlacard(ImdgClass.IMDG_1.getKey(), "Explosives", 0.0);
                        }
                        Placard placard42 = Placard.findPlacard(ImdgClass.IMDG_42.getKey());
                        if (placard42 == null) {
                            placard42 = Placard.createPlacard(ImdgClass.IMDG_42.getKey(), "Spontaneously Combustible", 0.0);
                        }
                        HazardousGoods hazardousGoods = HazardousGoods.createOrUpdateHazardousGoods("NAME", "U01", ImdgClass.IMDG_1, placard1, false);
                        List subsidiaryRisksList = SubsidiaryRisk.findSubsidiaryRisk("U01");
                        if (subsidiaryRisksList != null && subsidiaryRisksList.isEmpty()) {
                            SubsidiaryRisk.createSubsidiaryRisks(ImdgClass.IMDG_1, hazardousGoods, placard1, false);
                        }
                        hazardousGoods = HazardousGoods.createOrUpdateHazardousGoods("NAME", "26", ImdgClass.IMDG_42, placard42, false);
                        subsidiaryRisksList = SubsidiaryRisk.findSubsidiaryRisk("26");
                        if (subsidiaryRisksList != null && subsidiaryRisksList.isEmpty()) {
                            SubsidiaryRisk.createSubsidiaryRisks(ImdgClass.IMDG_42, hazardousGoods, placard42, false);
                        }
                        HazardItemPlacard itemPlacard1 = HazardItemPlacard.createHazardItemPlacardEntity(imdg1);
                        itemPlacard1.setFieldValue(InventoryField.HZRDIP_DESCRIPTION, "Explosives");
                        itemPlacard1.setFieldValue(InventoryField.HZRDIP_PLACARD, placard1);
                        imdg1.addPlacard(itemPlacard1);

                        HazardItemPlacard itemPlacard42 = HazardItemPlacard.createHazardItemPlacardEntity(imdg42);
                        itemPlacard42.setFieldValue(InventoryField.HZRDIP_DESCRIPTION, "Spontaneously Combustible");
                        itemPlacard42.setFieldValue(InventoryField.HZRDIP_PLACARD, placard42);
                        imdg42.addPlacard(itemPlacard42);
                    } catch (BizViolation inBizViolation) {
                        failOnException(inBizViolation);
                    }
                }
            });

            PersistenceTemplate pt1 = new PersistenceTemplate(getUserContext());

            // The inspection gets only a seal number, so neither of the two placards the booking's
            // hazards call for is present at inspection.
            MessageCollector mc = pt1.invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrId, null, 0L);
                    inspection.setFieldValue(RoadField.INSP_SEAL_NBR1, "S" + ctrId + ".1"); // Updating the Inspection with the container and seal info
                }
            });

            // Get the list of messages to send to the web service API.
            List<Element> msgs = getMessages(testId);

            // Message 1: Create truck visit
            String createTruckVisit = msgs.get(0).getText();
            // Invoke the web service API.
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            // Verify the reply
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            // Declared final so the later callbacks can read the visit gkey; tranGkey below is
            // final for the same reason.
            final Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            pt1 = new PersistenceTemplate(getUserContext());
            mc = pt1.invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    TruckVisitDetails tvdtls = (TruckVisitDetails)
                            Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
                    assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
                }
            });

            String submitTransaction = msgs.get(1).getText();
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
            assertEquals("gate-response", eResponse.getName());
            Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
            assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
            Namespace ns = eSubmitTransactionResponse.getNamespace();
            Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
            List<Element> transactions = eTransactions.getChildren("truck-transaction");
            assertEquals("Transaction element count", 1, transactions.size());
            Element eTransaction = transactions.get(0);
            assertAttributeEquals(eTransaction, "status", "OK");
            final Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

            String stageDone = msgs.get(2).getText();
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);
            assertEquals("gate-response", eResponse.getName());
            Element eStageDoneResponse = eResponse.getChild("stage-done-response");
            assertNotNull("<stage-done-response>", eStageDoneResponse);
            Element eTruckVisit1 = eStageDoneResponse.getChild("truck-visit");
            assertNotNull("<truck-visit>", eTruckVisit1);
            assertAttributeEquals(eTruckVisit1, "status", "OK");

            pt1 = new PersistenceTemplate(getUserContext());
            // The same jump to the inspection stage as in the other tests, made inside a callback
            // so it is committed before the inspection request.
            mc = pt1.invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    TruckVisitDetails tvdtls = (TruckVisitDetails)
                            Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
                    assertNotNull("No truck visit found with key " + tvGkey, tvdtls);

                    TruckTransaction tran = (TruckTransaction)
                            Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);
                    assertNotNull("No truck transaction found with key " + tranGkey, tran);
                    tran.setTranNextStageId(INSPECTION);
                    tvdtls.setTvdtlsNextStageId(INSPECTION);
                }
            });

            // Message 4: At Inspection Stage
            String submitTransactionAtInspection = getMessages(testId).get(3).getText();
            submitTransactionAtInspection = submitTransactionAtInspection.replace("%tranGkey%", String.valueOf(tranGkey));
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionAtInspection);

            // Verifying message is containing the PlacardNotPresentInUnitPrompt
            assertEquals("gate-response", eResponse.getName());
            Element eSubmitTransactionResponse1 = eResponse.getChild("submit-transaction-response");
            assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse1);
            Element eTransactions1 = eSubmitTransactionResponse1.getChild("truck-transactions");
            List<Element> transactions1 = eTransactions1.getChildren("truck-transaction");
            assertEquals("Transaction element count", 1, transactions1.size());
            Element eTransaction1 = transactions1.get(0);
            // messages Count/Status
            assertAttributeEquals(eTransaction1, "status", "TROUBLE");
            // The first inspection attempt gives the same result as key 607: TROUBLE with a single
            // severe GATE__PLACARD_NOT_PRESENT.
            assertMessageCount(eTransaction1, 1);
            assertHasMessage(eTransaction1, RoadPropertyKeys.GATE__PLACARD_NOT_PRESENT, MessageLevel.SEVERE);

            // Message 5: remove hazards from booking.
            pt1 = new PersistenceTemplate(getUserContext());
            // Loads the booking by the gkey saved in bkgGkey[0]. For each order item it deletes
            // every hazard item and then the hazards entity that held them.
            mc = pt1.invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    Booking bkg = (Booking) Roastery.getHibernateApi().load(Booking.class, bkgGkey[0]);
                    for (EquipmentOrderItem eqoi : bkg.getEqboOrderItems()) {
                        for (HazardItem hzrdi : eqoi.getEqoiHazards().getHzrdItems()) {
                            Roastery.getHibernateApi().delete(hzrdi);
                        }
                        Roastery.getHibernateApi().delete(eqoi.getEqoiHazards());
                    }
                }
            });

            // Remove the hazards that were propagated from the booking to the transaction as well.
            pt1 = new PersistenceTemplate(getUserContext());
            // The transaction holds its own hazards entity, so its items are deleted as well. The
            // transaction's reference is set to null before the hazards are deleted, so the
            // transaction no longer points at the deleted row when the work commits.
            mc = pt1.invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    TruckTransaction tran = (TruckTransaction)
                            Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
                    for (HazardItem hzrdi : tran.getTranHaz().getHzrdItems()) {
                        Roastery.getHibernateApi().delete(hzrdi);
                    }
                    Hazards hazToDel = tran.getTranHaz();
                    tran.setTranHaz(null);
                    Roastery.getHibernateApi().delete(hazToDel);
                }
            });


            // Message 6: At Inspection Stage
            String submitTransactionAtInspection1 = getMessages(testId).get(3).getText();
            // The same inspection request is sent again for the same transaction. With no hazards
            // left on either the booking or the transaction, the reply must be OK with no
            // messages.
            submitTransactionAtInspection1 = submitTransactionAtInspection1.replace("%tranGkey%", String.valueOf(tranGkey));
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionAtInspection1);

            // Verifying message is not containing the PlacardNotPresentInUnitPrompt
            assertEquals("gate-response", eResponse.getName());
            Element eSubmitTransactionResponse2 = eResponse.getChild("submit-transaction-response");
            assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse2);
            Element eTransactions2 = eSubmitTransactionResponse2.getChild("truck-transactions");
            List<Element> transactions2 = eTransactions2.getChildren("truck-transaction");
            assertEquals("Transaction element count", 1, transactions2.size());
            Element eTransaction2 = transactions2.get(0);
            // messages Count/Status
            assertAttributeEquals(eTransaction2, "status", "OK");
            assertMessageCount(eTransaction2, 0);
        }
        finally {
            clearTransactionsAndUnits(testKey, ctrId);
        }
    }


    /**
     * Verifies that unexpected placards sent with a process-truck request for a truck visit appointment
     * are reported, and that they are removed from the transaction when it is resubmitted without them.
     *
     * @throws Exception
     */
    public void testRejectUnexpectedPlacardsPresentForProcessTruckApiWithTvAppt() throws Exception {
        // Key 682 names the container through getCtrId(682, 1) and the truck license SL1-682. The
        // appointment key is built by ArgoTestUtil.getUniqueId from the test id.
        final Long testKey = 682L;
        final String testId = String.valueOf(testKey);
        final String ctrId = getCtrId(testKey, 1);
        final String truckLic = "SL1-" + testId;
        final Long testApptKey = Long.valueOf(ArgoTestUtil.getUniqueId(testId, 4));

        // One timestamp is given to both appointments, so the gate appointment and the truck visit
        // appointment are created for the same moment.
        final Date now = ArgoUtils.timeNow();
        Booking bkg = null;
        LineOperator mol = null;
        Container ctr = null;
        TruckingCompany truckingCompany = null;

        // This test clears its data only at the start and has no finally block. A failed run is
        // therefore cleaned up by the next run's opening step.
        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        // Clear any existing transactions for this test
        clearExistingTransactions(testKey);
        // Clear any active unit
        clearActiveUnit(ctrId);
        endHibernate();

        startHibernateWithUser(getUserContext());

        // The export unit is built directly. It is created at the facility with the generic truck
        // visit inbound and the generic vessel visit outbound, and set to EXPORT and FCL. It is
        // assigned to the booking's order item, then advised to the facility on a truck position
        // of the generic truck visit, bound for the booking's vessel visit.
        try {
            truckingCompany = TruckingCompany.findOrCreateTruckingCompany(testId);
            mol = LineOperator.findOrCreateLineOperator("MOL");

            bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));

            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

            ctr = findOrCreateTestContainer(ctrId, "2200");
            UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
            UnitFacilityVisit ufv = umgr.createContainerizedUnit(
                    "testRejectUnexpectedPlacardsPresentForProcessTruckApiWithTvAppt",
                    ContextHelper.getThreadFacility(),
                    CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                    CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                    ctr,
                    "",
                    "",
                    mol);
            Unit unit = ufv.getUfvUnit();
            unit.updateCategory(UnitCategoryEnum.EXPORT);
            unit.updateFreightKind(FreightKindEnum.FCL);
            unit.assignToOrder(eqoi, ctr);
            CarrierVisit genTv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            unit.adviseToFacility(
                    ContextHelper.getThreadFacility(),
                    LocPosition.createTruckPosition(genTv, null, null),
                    bkg.getEqoVesselVisit());
        } catch (BizViolation bve) {
            // A BizViolation during set-up is rethrown wrapped in BizFailure, so the test stops
            // with the original cause attached.
            throw BizFailure.wrap(bve);
        }
        endHibernate();

        startHibernateWithUser(getUserContext());
        // Create the truck license and driver information
        Truck.findOrCreate(truckLic, null, 5000.0, 6000.0, null, null);
        TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
        endHibernate();

        startHibernateWithUser(getUserContext());
        // A DOE gate appointment for the container under the gate-appointment rule set, and a
        // truck visit appointment for the trucking company under the TV rule. Their gkeys and the
        // TV appointment number are kept as plain values for the following sessions.
        GateAppointment gapptTC = createAppointment(testApptKey, RULE_SET_ID,
                TruckerFriendlyTranSubTypeEnum.DOE, ctrId, null, _gate, now, null);
        final Long gApptTCGkey = gapptTC.getGapptGkey();

        // Create a truck visit appointment
        TruckVisitAppointment tvAppointment =
                createTVAppointment(testApptKey, TVAPPT_RULE_ID, null, _gate, now, testId, null, truckingCompany);
        final Long tvApptGkey = tvAppointment.getTvapptGkey();
        final Long tvApptNbr = tvAppointment.getTvapptNbr();
        endHibernate();

        startHibernateWithUser(getUserContext());
        // Both appointments are reloaded by gkey in a new session before they are linked, because
        // the earlier instances belong to a session that has ended.
        tvAppointment = TruckVisitAppointment.hydrate(tvApptGkey);
        gapptTC = GateAppointment.hydrate(gApptTCGkey);
        associateAppointments(tvAppointment, gapptTC);
        endHibernate();

        // Create the placard and enable the RejectUnexpectedPlacardsPresent task at pregate
        startHibernateWithUser(getUserContext());
        // The IMDG_1 placard must exist, because the transaction placard is compared against it
        // after the first request.
        Placard placard = Placard.findPlacard(ImdgClass.IMDG_1.getKey());
        if (placard == null) {
            placard = Placard.createPlacard(ImdgClass.IMDG_1.getKey(), "Explosives", 0.0);
        }

        Gate agwGate = Gate.findGateById(AGW_GATE_ID);
        // Adds the RejectUnexpectedPlacardsPresent task to the pregate stage of the AGW-M gate for
        // RE transactions. This is the task whose message the first request is expected to
        // produce.
        RoadTestUtils.includeTask(agwGate, false, PREGATE, TranSubTypeEnum.RE, "RejectUnexpectedPlacardsPresent", null);
        endHibernate();

        // Message1: call process truck api with tvApptNbr and with unexpected placards
        // Verify messages
        // Remove placard evicts at tran level since they are unexpected and re-submit
        // Message2: call process truck api with tvApptnbr
        // Verify no placards remain on tran.

        String processTruckReq = getMessageXml(testKey, "process-truck-with-placards@" + PREGATE);
        // replaceFirst swaps only the first %tvApptNbr% and the first %ctrId%, so the request
        // template is expected to hold each placeholder once. This request carries placards along
        // with the appointment number and container.
        processTruckReq = processTruckReq.replaceFirst("%tvApptNbr%", String.valueOf(tvApptNbr));
        processTruckReq = processTruckReq.replaceFirst("%ctrId%", ctrId);
        // processTruck is given the visit status it should see, TROUBLE for the request with
        // placards.
        Element eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.TROUBLE);
        assertNotNull(eProcessTruckResponse);
        Element eTruckVisit = getTruckVisitElement(eProcessTruckResponse);

        Element eTransactions = eProcessTruckResponse.getChild("truck-transactions");
        List<Element> transactions = eTransactions.getChildren("truck-transaction");
        assertEquals("Transaction count", 1, transactions.size());

        // Test that we get a message for the unexpected placard
        Element eTransaction = transactions.get(0);
        Long tranGkey = getTranGkey(eTransaction);

        Element eMsgs = eTransaction.getChild("messages");
        assertNotNull("<messages>", eMsgs);
        List<Element> errmsgs = eMsgs.getChildren("message");
        // Scans every message for GATE__UNEXPECTED_PLACARD_PRESENT instead of requiring it to be
        // the only message in the reply.
        boolean unExpectedPlacardsPresent = false;
        for (Element errMsg : errmsgs) {
            if (RoadPropertyKeys.GATE__UNEXPECTED_PLACARD_PRESENT.getKey()
                    .equals(errMsg.getAttributeValue("message-id"))) {
                unExpectedPlacardsPresent = true;
            }
        }
        assertTrue("Expected message " + RoadPropertyKeys.GATE__UNEXPECTED_PLACARD_PRESENT.getKey(),
                unExpectedPlacardsPresent);

        // Verify the placards attached to tran even they are unexpected placards, will be deleted if resubmit the transaction
        // For testing the transaction placard logic is working or not.
        startHibernateWithUser(getUserContext());
        // Even after the TROUBLE reply, the placard is stored on the transaction: exactly one
        // TransactionPlacard, and it refers to the IMDG_1 placard.
        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);
        Set<TransactionPlacard> tranPlacards = tran.getTranPlacards();
        assertEquals("Placard should be set to the transaction ", 1, tranPlacards.size());
        placard = Placard.findPlacard(ImdgClass.IMDG_1.getKey());
        TransactionPlacard tranPlacard = tranPlacards.iterator().next();
        assertEquals("TransactionPlacard should refer to the placard", placard, tranPlacard.getTranplacardPlacard());
        endHibernate();
        // Re-submit the transaction to see the unexpected placards will be evicted from the tran
        processTruckReq = getMessageXml(testKey, "process-truck@" + PREGATE);
        processTruckReq = processTruckReq.replaceFirst("%tvApptNbr%", String.valueOf(tvApptNbr));
        processTruckReq = processTruckReq.replaceFirst("%ctrId%", ctrId);
        // The same appointment and container are sent again without placards, and the visit must
        // now be OK. The transaction gkey is read again from this reply before the check.
        eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.OK);
        assertNotNull(eProcessTruckResponse);
        eTransactions = eProcessTruckResponse.getChild("truck-transactions");
        transactions = eTransactions.getChildren("truck-transaction");
        assertEquals("Transaction count", 1, transactions.size());

        eTransaction = transactions.get(0);
        tranGkey = getTranGkey(eTransaction);
        // Verify the placards has been evicted from tran.
        startHibernateWithUser(getUserContext());
        // No TransactionPlacard rows remain, so the resubmission took off the placard stored by
        // the first request.
        tran = (TruckTransaction) Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);
        tranPlacards = tran.getTranPlacards();
        assertEquals("Placard should not be set to the transaction ", 0, tranPlacards.size());
        endHibernate();
    }



    /**
     *  Test case to verify the invalid placard validation
     *
     * @throws BizViolation
     */
    public void testInvalidPlacards() throws BizViolation {

        // Key 683 seeds an IMDG_14 hazard. It then sends the same submission twice, first while no
        // IMDG_15 placard exists and then after one is created.
        final Long testKey = 683L;
        final String testId = String.valueOf(testKey);
        final String ctrId = CTR_PREFIX + testKey + ".1";

        // Cleanup runs in a session opened by startHibernateAtYard1111, not by the user-context
        // start used for the seeding below. Like key 682, this test clears only at the start.
        startHibernateAtYard1111();
        clearExistingTruckVisit(testKey);
        // Clear any existing transactions for this test
        clearExistingTransactions(testKey);
        // Clear any active unit
        clearActiveUnit(ctrId);
        // Remove an IMDG_15 placard left by an earlier run, so the first submission sees none. The
        // earlier run's (now cancelled) transaction still refers to it, so its placards go first.
        Placard stalePlacard = Placard.findPlacard(ImdgClass.IMDG_15.getKey());
        if (stalePlacard != null) {
            // Each transaction found for this key has its placards deleted and its set cleared
            // before the placard row itself is deleted.
            for (TruckTransaction staleTran : findTransactionsForTestKey(testKey)) {
                Set staleTranPlacards = staleTran.getTranPlacards();
                if (staleTranPlacards != null) {
                    for (Object staleTranPlacard : staleTranPlacards) {
                        Roastery.getHibernateApi().delete(staleTranPlacard);
                    }
                    staleTranPlacards.clear();
                }
            }
            Roastery.getHibernateApi().delete(stalePlacard);
        }
        endHibernate();

        startHibernateWithUser(getUserContext()); // start a new transaction
        // Vessel
        RoutingPoint hkg = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
        LineOperator msc = LineOperator.findOrCreateLineOperator("MSC");
        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        CarrierVisit vslVisit = CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.VESSEL);

        final String bkgNbr = "HAZ-" + testId;
        Booking bkg = Booking.findOrCreateBooking(bkgNbr, msc,
                vslVisit, FreightKindEnum.FCL, ContextHelper.getThreadFacility().getFcyRoutingPoint(), hkg, null);
        EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

        Hazards haz = Hazards.createHazardsEntity();
        eqoi.attachHazards(haz);

        // Despite the variable name, this hazard item, its placard and its hazardous-goods entry
        // all use IMDG_14 with U01.
        HazardItem imdg1 = haz.addHazardItem(ImdgClass.IMDG_14, "U01");
        Roastery.getHibernateApi().saveOrUpdate(imdg1);

        Placard placard1 = Placard.findPlacard(ImdgClass.IMDG_14.getKey());
        if (placard1 == null) {
            placard1 = Placard.createPlacard(ImdgClass.IMDG_14.getKey(), "Explosives", 0.0);
        }
        // Unlike the other tests, the hazardous-goods entry here is named HAZ.
        HazardousGoods hazardousGoods = HazardousGoods.createOrUpdateHazardousGoods("HAZ", "U01", ImdgClass.IMDG_14, placard1, false);
        List subsidiaryRisksList = SubsidiaryRisk.findSubsidiaryRisk("U01");
        if (subsidiaryRisksList != null && subsidiaryRisksList.isEmpty()) {
            SubsidiaryRisk.createSubsidiaryRisks(ImdgClass.IMDG_14, hazardousGoods, placard1, false);
        }
        HazardItemPlacard itemPlacard1 = HazardItemPlacard.createHazardItemPlacardEntity(imdg1);
        itemPlacard1.setFieldValue(InventoryField.HZRDIP_DESCRIPTION, "Explosives");
        itemPlacard1.setFieldValue(InventoryField.HZRDIP_PLACARD, placard1);
        imdg1.addPlacard(itemPlacard1);
        endHibernate(); // end this transaction

        // Get the list of messages to send to the web service API.
        List<Element> msgs = getMessages(testId);

        // Message 1: Create truck visit
        String createTruckVisit = msgs.get(0).getText();
        // Invoke the web service API.
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        // Verify the reply
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        startHibernateWithUser(getUserContext()); // start a new transaction
        TruckVisitDetails tvdtls = (TruckVisitDetails)
                Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
        assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
        endHibernate();

        String submitTransaction = msgs.get(1).getText();
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
        assertEquals("gate-response", eResponse.getName());
        // For this key, message index 1 is a multiple-transaction submission. The reply element is
        // therefore submit-multiple-transactions-response, and it must hold exactly one
        // transaction.
        Element eSubmitTransactionResponse = eResponse.getChild("submit-multiple-transactions-response");
        assertNotNull("submit-multiple-transactions-response", eSubmitTransactionResponse);
        Namespace ns = eSubmitTransactionResponse.getNamespace();
        Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        List<Element> transactions = eTransactions.getChildren("truck-transaction");
        assertEquals("Transaction count", 1, transactions.size());
        Element eTransaction = transactions.get(0);

        // With no IMDG_15 placard defined, the transaction is TROUBLE with one message, and
        // ERRKEY_INVALID_PLACARD must be among the messages.
        assertMessageCount(eTransaction, 1);
        assertAttributeEquals(eTransaction, "status", "TROUBLE");
        // Assert for Messages which verifies that placard is invalid
        Element eMsgs = eTransaction.getChild("messages");
        assertNotNull("<messages>", eMsgs);
        List<Element> errmsgs = eMsgs.getChildren("message");
        boolean invalidPlacardsPresent = false;
        for (Element errMsg : errmsgs) {
            if (InventoryPropertyKeys.ERRKEY_INVALID_PLACARD.getKey().equals(errMsg.getAttributeValue("message-id"))) {
                invalidPlacardsPresent = true;
            }
        }
        assertTrue("Expected message " + InventoryPropertyKeys.ERRKEY_INVALID_PLACARD.getKey(), invalidPlacardsPresent);
        // Creating the IMDG_15 placard is the only change before the identical request is sent
        // again, and the transaction then comes back OK. This is the placard that the stale
        // clean-up at the start of the test deletes.
        startHibernateAtYard1111();
        Placard placard2 = Placard.findPlacard(ImdgClass.IMDG_15.getKey());
        if (placard2 == null) {
            placard2 = Placard.createPlacard(ImdgClass.IMDG_15.getKey(), "Explosives", 0.0);
        }
        endHibernate();
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
        assertEquals("gate-response", eResponse.getName());
        eSubmitTransactionResponse = eResponse.getChild("submit-multiple-transactions-response");
        assertNotNull("submit-multiple-transactions-response", eSubmitTransactionResponse);
        ns = eSubmitTransactionResponse.getNamespace();
        eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        transactions = eTransactions.getChildren("truck-transaction");
        assertEquals("Transaction count", 1, transactions.size());
        eTransaction = transactions.get(0);
        assertAttributeEquals(eTransaction, "status", "OK");
    }

    

    /**
     * The name does not start with test, so the JUnit 3 suite skips it and it runs only when
     * called by name. It checks that a truck visit whose container has two planned receival work
     * instructions stays in the yard stage until both are complete.
     */
    public void doNotTestConfirmArrivalForSplitMove() throws BizViolation {
    	final Long testKey = 649L;
        final String testId = String.valueOf(testKey);
        // A single-element array, because clearActiveUnits takes an array of container ids.
        final String[] ctrIds = {getCtrId(testKey, 1)};

        // Clear any existing truck visit
        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        // Clear any existing transactions for this test
        clearExistingTransactions(testKey);
        // Clear any active unit
        clearActiveUnits(ctrIds);
        endHibernate();

        try {
            getMessages(testId);

            startHibernateWithUser(getUserContext());
            LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");
            // An MTY receive order for line MSK with an order item of type 22P1, for the container
            // this test receives.
            EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("AGW-" + testId,
                                                                                                msk,
                                                                                                FreightKindEnum.MTY);
            EquipType type22P1 = EquipType.findOrCreateEquipType("22P1");
            EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(ero, 1000L, type22P1);
            endHibernate();

            // Create truck visit
            final Long tvGkey = createTruckVisit(getMessageXml(testKey, "create-truck-visit"));
            assertNotNull(tvGkey);

            // Submit Transaction at Pregate
            Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction@pregate"));
            assertNotNull(tranGkey);

            // Stage done at pregate
            stageDone(getMessageXml(testKey, "stage-done@pregate"), TruckVisitStatusEnum.OK);

            // Submit transaction and stage done at Inspection
            submitTransaction(getMessageXml(testKey, "submit-transaction@inspection"), tranGkey);
            stageDone(getMessageXml(testKey, "stage-done@inspection"), TruckVisitStatusEnum.OK);

            // Create WI
            Serializable firstWiGkey = null;
            Serializable secondWiGkey = null;
            // Two planned receival work instructions for the same unit facility visit: move 1.0 to
            // slot L24A01 and move 2.0 to slot 123.
            startHibernateWithUser(getUserContext());
            Complex cpx = ContextHelper.getThreadComplex();
            UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
            Unit unit = uf.findActiveUnit(cpx, Container.findContainer(ctrIds[0]));
            assertNotNull(unit);
            UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
            assertNotNull(ufv);
            WorkInstruction firstWi = createWiForReceive(getYrd1111(), ufv.getUfvGkey(), "L24A01", 1.0);
            assertNotNull(firstWi);
            firstWiGkey = firstWi.getWiGkey();

            WorkInstruction secondWi = createWiForReceive(getYrd1111(), ufv.getUfvGkey(), "123", 2.0);
            assertNotNull(secondWi);
            secondWiGkey = secondWi.getWiGkey();
            endHibernate();

            // Confirm arrival at yard stage
            FieldChanges fields = new FieldChanges();
            // Confirms arrival through the rodConfirmArrival business request instead of the web
            // service. The request is a TruckVisitDetails update carrying the visit gkey, exchange
            // area AREA1 and the gkey of lane L24A01, with the yard stage id and gate id sent as
            // request parameters.
            fields.setFieldChange(ArgoField.CVD_GKEY, tvGkey);
            fields.setFieldChange(RoadBizMetafield.T_TRAN_EXCHANGE_AREA_ID, "AREA1");
            fields.setFieldChange(RoadField.TVDTLS_EXCHANGE_LANE, _l24Lane1.getLaneGkey());
            BizRequest req = new BizRequest(getUserContext());
            CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fields, null);
            req.addCrudOperation(crud);
            req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), YARD);
            req.setParameter(RoadField.GATE_ID.getFieldId(), _gate.getGateId());
            RoadDelegate.executeBizRequest(req, "rodConfirmArrival");

            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = (TruckVisitDetails)
                    Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
            // Only the first work instruction is completed, in its own session, so the visit can
            // be checked in between the two moves.
            firstWi = WorkInstruction.hydrate(firstWiGkey);
            assertNotNull(firstWi);
            firstWi.updateWiMoveStage(WiMoveStageEnum.COMPLETE);
            endHibernate();

            startHibernateWithUser(getUserContext());
            tvdtls = TruckVisitDetails.hydrate(tvGkey);
            assertNotNull(tvdtls);
            // With move 1 done and move 2 still planned, the visit sits in slot TQ and its next
            // stage is still yard.
            assertEquals("TQ", tvdtls.getTvdtlsPosition().getPosSlot());
            assertEquals("yard", tvdtls.getTvdtlsNextStageId());
            endHibernate();

            startHibernateWithUser(getUserContext());
            secondWi = WorkInstruction.hydrate(secondWiGkey);
            assertNotNull(secondWi);
            secondWi.updateWiMoveStage(WiMoveStageEnum.COMPLETE);
            endHibernate();

            startHibernateWithUser(getUserContext());
            tvdtls = TruckVisitDetails.hydrate(tvGkey);
            assertNotNull(tvdtls);
            // After both moves are complete, the visit is in slot TIP and has moved on to outgate.
            assertEquals("TIP", tvdtls.getTvdtlsPosition().getPosSlot());
            assertEquals("outgate", tvdtls.getTvdtlsNextStageId());
            endHibernate();

        } catch (BizViolation inBizViolation) {
            // A BizViolation from any step becomes a test failure that names the test.
            failOnException("failed testConfirmArrivalForSplitMove()", inBizViolation);
        } finally {
            // Cleanup runs in its own session whether the test passed or failed.
            startHibernateWithUser(getUserContext());
            clearExistingTruckVisit(testKey);
            // Clear any existing transactions for this test
            clearExistingTransactions(testKey);
            // Clear any active unit
            clearActiveUnits(ctrIds);
            endHibernate();
        }
    }

    /**
     * Creates a planned receival WI to the given yard slot.
     *
     * @param inYard
     * @param inUfvGkey
     * @param inYrdSlot
     * @param inMoveNumber
     * @return
     * @throws BizViolation
     */
    private WorkInstruction createWiForReceive(final Yard inYard,
                                               final Serializable inUfvGkey,
                                               final String inYrdSlot,
                                               final Double inMoveNumber) throws BizViolation {
        // Needs an open session, since the unit facility visit is hydrated and the work
        // instruction saved within it. The instruction is a PLANNED Receival to inYrdSlot in
        // inYard with basic length BASIC20, linked to the visit's yard visit for inYard. It
        // carries the given move number and a pkey from ArgoTestUtil.getUniqueId with "123" and 7.
        assertNotNull(inYard);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);

        LocPosition yardPos = LocPosition.createYardPosition(inYard, inYrdSlot, "", EquipBasicLengthEnum.BASIC20, false);
        UnitYardVisit uyvForYard = ufv.getUyvForYard(inYard);
        WorkInstruction wi = new WorkInstruction();
        wi.setFieldValue(MovesField.WI_POSITION, yardPos);
        wi.setFieldValue(MovesField.WI_FACILITY, inYard.getYrdFacility());
        wi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.TRUCK);
        wi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
        wi.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.Receival);
        wi.setFieldValue(MovesField.WI_UYV, uyvForYard);
        wi.setFieldValue(MovesField.WI_MOVE_NUMBER, inMoveNumber);
        wi.setFieldValue(MovesField.WI_PKEY, Long.valueOf(ArgoTestUtil.getUniqueId("123", 7)));

        // The saved instance is returned so the caller can read its gkey and hydrate it again in
        // later sessions.
        _hibernateApi.save(wi);

        return wi;
    }

    /**
     * Joins the four scope ids with slashes, from operator to yard: ids OPR, CPX, FCY and YRD give
     * OPR/CPX/FCY/YRD.
     */
    public String getScopeCoordinateIds() {
        ScopeCoordinateIdsWsType coords = getScopeCoordinates();
        return coords.getOperatorId() + "/" + coords.getComplexId() + "/" + coords.getFacilityId() + "/" + coords.getYardId();
    }

    /**
     * Finds or creates gate AGW-M with default stages from AGW-M.xml and attaches the rule set
     * stored under RULE_SET_ID. It then sets up the lanes, exchange areas, document types and work
     * queue. Every step finds or creates, so calling it again reuses the existing rows.
     */
    @Override
    public void createGate() {
        RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        _gate = rtm.findOrCreateGateWithDefaultStages(AGW_GATE_ID, AGW_GATE_CONFIG);
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
        _gate.setFieldValue(RoadField.GATE_APPT_RULE_SET, ruleSet);
      // Create gate lanes
        _pregateLane1 = rtm.findOrCreateGateLane(_gate, "P1", GateLaneClassEnum.IN);
        // The pregate and inspection lanes are marked as not needing an appointment. This lets the
        // tests without appointments use them.
        _pregateLane1.setGatelnNeedsAppointment(false);

        _pregateLane2 = rtm.findOrCreateGateLane(_gate, "P2", GateLaneClassEnum.IN);
        _pregateLane2.setGatelnNeedsAppointment(false);

        _inspectionLane1 = rtm.findOrCreateGateLane(_gate, "I1", GateLaneClassEnum.IN);
        _inspectionLane1.setGatelnNeedsAppointment(false);
 
        _inspectionLane2 = rtm.findOrCreateGateLane(_gate, "I2", GateLaneClassEnum.IN);
        _inspectionLane2.setGatelnNeedsAppointment(false);

        _l21 = ExchangeArea.findOrCreate("L21");
        _l24 = ExchangeArea.findOrCreate("L24");
        _l25 = ExchangeArea.findOrCreate("L25");

        // One exchange lane per area. L24A01 is also the slot name the split-move test sends its
        // first work instruction to.
        _l21Lane1 = ExchangeLane.findOrCreate("L21A01", _l21);
        _l24Lane1 = ExchangeLane.findOrCreate("L24A01", _l24);
        _l25Lane1 = ExchangeLane.findOrCreate("L25A01", _l25);

        _outLane1 = rtm.findOrCreateGateLane(_gate, "O1", GateLaneClassEnum.OUT);

        // Five document types: TROUBLE is limited to trouble usage, and DROPOFF, PICKUP, INFO and
        // EIR allow any usage.
        DocumentType.findOrCreateDocumentType("TROUBLE", "Trouble Ticket", DocTypeUsageEnum.TROUBLE);
        DocumentType.findOrCreateDocumentType("DROPOFF", "Dropoff Ticket", DocTypeUsageEnum.ANY);
        DocumentType.findOrCreateDocumentType("PICKUP", "Pickup Ticket", DocTypeUsageEnum.ANY);
        DocumentType.findOrCreateDocumentType("INFO", "Info Ticket", DocTypeUsageEnum.ANY);
        DocumentType.findOrCreateDocumentType("EIR", "EIR", DocTypeUsageEnum.ANY);
        
        // Workqueue is needed by gate stage configuration
        WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYard().getYrdGkey(), 1L);

    }

    /**
     * No settings beyond those written in setUp.
     */
    @Override
    protected void configSettings() {}

    @Override
    protected String getApiMessagesFilename() {
        return API_MESSAGES;
    }

    /**
     * Prefix for this suite, also used in the rule-set description "Rule set for AGW".
     */
    @Override
    protected String getPrefix() {
        return PREFIX;
    }

    /**
     * Seven stages in gate order: pregate, DPWACD, customs, inspection, yard, outgate,
     * confirmation. The tests that set the next stage to INSPECTION rely on this order to skip
     * DPWACD and customs.
     */
    @Override
    protected List<String> getExpectedStageIds() {
        List<String> expectedStageIds = new ArrayList<String>();
        expectedStageIds.add(PREGATE);
        expectedStageIds.add(DPWACD);
        expectedStageIds.add(CUSTOMS);
        expectedStageIds.add(INSPECTION);
        expectedStageIds.add(YARD);
        expectedStageIds.add(OUTGATE);
        expectedStageIds.add(CONFIRMATION);
        return expectedStageIds;
    }

    @Override
    protected void createAppointmentTimeSlots() {
        // Index 0 is today, 1 is when the rules apply from and 2 is when they apply to. The time
        // of day in index 1 also becomes the rules' daily start.
        Date[] startAndEndTimes = getRuleStartAndEndTimes();
        AppointmentQuotaRuleSet quotaRuleSet =
                AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Rule set for " + getPrefix());
        Date ruleApplicableFrom = startAndEndTimes[1];
        Date ruleApplicableTo = startAndEndTimes[2];
        Date today = startAndEndTimes[0];
        // After clear, the calendar in the facility's time zone holds its default base day at
        // midnight. Only the hour and minute of the rule start are copied into it, so ruleStarts
        // is a time of day with no meaningful date, for example 08:30.
        Calendar calTimeOnly = new GregorianCalendar(ContextHelper.getThreadFacility().getTimeZone());
        calTimeOnly.clear();
        Calendar calRuleTime = new GregorianCalendar(ContextHelper.getThreadFacility().getTimeZone());
        calRuleTime.setTime(startAndEndTimes[1]);
        calTimeOnly.set(Calendar.HOUR_OF_DAY, calRuleTime.get(Calendar.HOUR_OF_DAY));
        calTimeOnly.set(Calendar.MINUTE, calRuleTime.get(Calendar.MINUTE));
        Date ruleStarts = calTimeOnly.getTime();

        // Adding 23 hours and 59 minutes makes ruleEnds one minute short of a full day after the
        // start, so 08:30 becomes 08:29 on the next day. The zero-second add leaves the time
        // unchanged.
        calTimeOnly.add(Calendar.HOUR_OF_DAY, 23);
        calTimeOnly.add(Calendar.MINUTE, 59);
        calTimeOnly.add(Calendar.SECOND, 0);
        Date ruleEnds = calTimeOnly.getTime();

        // Both rules get all seven days set to true.
        final boolean[] allDays = {true, true, true, true, true, true, true};
        AppointmentQuotaRule appointmentQuotaRuleRule = createAppointmentQuotaRule(
                quotaRuleSet,
                RULE_SET_ID,
                ruleApplicableFrom,
                ruleApplicableTo,
                allDays,
                ruleStarts,
                ruleEnds,
                today);
        // The gate-appointment rule then includes Saturday and Sunday and gets the daily start and
        // end times computed above.
        appointmentQuotaRuleRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SATURDAY, Boolean.TRUE);
        appointmentQuotaRuleRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SUNDAY, Boolean.TRUE);
        appointmentQuotaRuleRule.setFieldValue(RoadApptsField.ARULE_DAILY_START_TIME, ruleStarts);
        appointmentQuotaRuleRule.setFieldValue(RoadApptsField.ARULE_DAILY_END_TIME, ruleEnds);

        TruckVisitAppointmentQuotaRule tvApptRule = createTVAppointmentQuotaRule(
                quotaRuleSet,
                TVAPPT_RULE_ID,
                ruleApplicableFrom,
                ruleApplicableTo,
                allDays,
                ruleStarts,
                ruleEnds,
                today);
        // The truck visit appointment rule gets the same daily times but excludes Saturday and
        // Sunday.
        tvApptRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SATURDAY, Boolean.FALSE);
        tvApptRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SUNDAY, Boolean.FALSE);
        tvApptRule.setFieldValue(RoadApptsField.ARULE_DAILY_START_TIME, ruleStarts);
        tvApptRule.setFieldValue(RoadApptsField.ARULE_DAILY_END_TIME, ruleEnds);
    }

    private static final Logger LOGGER = Logger.getLogger(AGWGatePlacardsSaTestSuite.class);
}
