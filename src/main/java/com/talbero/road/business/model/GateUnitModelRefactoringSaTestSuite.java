/*
 * Drives gate web-service scenarios end to end and checks how the units a truck brings or takes
 * are grouped into a UnitCombo of role-tagged UnitNodes. Each test derives equipment ids from its
 * own numeric key and purges leftovers in one persistence session. It then sends templated XML
 * messages (create-truck-visit, then submit-transaction and stage-done per stage), with
 * placeholders replaced by those ids. Finally it reloads the resulting TruckTransaction by the
 * returned tran-key in a fresh session and asserts the combo's presence, node count and roles. The
 * gate, lanes and document types come from createGate and the operator settings from setUp, while
 * gate tasks are switched per test through helpers that look the gate up by UMR_GATE_ID.
 */
package com.talbero.road.business.model;

import com.google.common.collect.Lists;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.LogUtils;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitCombo;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitNode;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.webservice.BaseGateWebservice2TestCase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Scenario suite over one dedicated gate. The test methods share the lane and exchange-area fields
 * that createGate fills, and the task helpers at the bottom reach that same gate again by its id.
 * The overrides near the end (getExpectedStageIds, createGate, getPrefix, configSettings,
 * createAppointmentTimeSlots) supply this suite's values to BaseGateWebservice2TestCase;
 * configSettings and createAppointmentTimeSlots have empty bodies.
 */
@SuppressWarnings({"unchecked"})
public class GateUnitModelRefactoringSaTestSuite extends BaseGateWebservice2TestCase {

    // The same id is used by createGate to build the gate and by each task helper to find it with
    // Gate.findGateById. Task changes a test makes therefore act on the gate this suite set up,
    // and renaming the id in only one of those places would separate them.
    private static final String UMR_GATE_ID = "UMR-GATE";
    // Configuration name passed together with the gate id to findOrCreateGateWithDefaultStages in
    // createGate.
    private static final String UMR_GATE_CONFIGURATION = "UMR-GATE.xml";
    // Returned unchanged by getPrefix.
    private static final String CTR_PREFIX = "UMR";
    private static final String API_MESSAGES = "UMR-messages.xml";
    private List<Element> _messageSetList;

    // Entry lanes IGL1 and IGL2, found or created in createGate with the IN lane class and set to
    // need no appointment. The exit and trouble lane fields below follow the same pattern with the
    // OUT and TROUBLE classes.
    private GateLane _entryLane1;
    private GateLane _entryLane2;

    // Exchange area XCHA and its lanes XL1 and XL2, found or created in createGate; unlike the
    // gate lanes, they get no appointment setting.
    private ExchangeArea _xcharea;
    private ExchangeLane _exchangeLane1;
    private ExchangeLane _exchangeLane2;

    private GateLane _exitLane1;
    private GateLane _exitLane2;

    private GateLane _troubleLane1;
    private GateLane _troubleLane2;

    // Yard positions passed to createYardBornUnit in the delivery tests. POS1 holds the single or
    // first container, POS2 is used only for the second container of
    // testUMRTwoContainerDeliveriesOnChassis, and CHS_YARD_POS1 holds every chassis.
    private static final String CTR_YARD_POS1 = "B221G.1";
    private static final String CTR_YARD_POS2 = "B221G.2";
    private static final String CHS_YARD_POS1 = "C221G.1";

    // The test name is handed to the base constructor unchanged.
    public GateUnitModelRefactoringSaTestSuite(String inS) {
        super(inS);
    }

    @Override
    protected void setUp() throws Exception {
        // The base setUp runs first, then a user-context session is opened only for the three
        // operator-scope settings written below.
        super.setUp();
        startHibernateWithUser(getUserContext());

        try {
            // Each persistConfigSetting call takes the thread user context, the setting, its
            // value, the scope, and the key of the entity at that scope. Here the value 1440 is
            // stored at OPERATOR scope under getOpr1's key.
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(),
                    RoadConfig.ACTIVE_TRUCK_VISIT,
                    1440, ArgoScope.OPERATOR,
                    getOpr1().getOprGkey());

            // Stored as boolean false at the same scope and under the same operator key as the
            // setting above.
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(),
                    RoadConfig.AUTO_CANCEL_TRUCK_VISIT,
                    false, ArgoScope.OPERATOR,
                    getOpr1().getOprGkey());

            // The response-attachment setting stores the string RESPONSE and is keyed with
            // ContextHelper.getThreadOperatorKey(), whereas the two calls above use
            // getOpr1().getOprGkey(). The three settings share one operator only while those two
            // keys are equal.
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(),
                    RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT,
                    "RESPONSE", ArgoScope.OPERATOR,
                    ContextHelper.getThreadOperatorKey());
        } catch (Exception e) {
            // fail throws, so on any exception from the three writes the test stops here with the
            // full stack trace as its message, and the endHibernate below is not reached.
            fail(ExceptionUtils.getStackTrace(e));
        }

        // Closes the session opened above. The tests follow the same pairing, so each of their
        // web-service calls is made while no session opened in this class is active.
        endHibernate();
    }

    @Override
    protected void tearDown() throws Exception {
        // Base teardown runs before the framework log level is set to ERROR, so the level is
        // changed only after the base class has done its own cleanup.
        super.tearDown();
        LogUtils.setFrameworkLogLevel(Level.ERROR);
    }
    /**
     * Create 1 ctr receival transaction without chassis
     *
     * @throws Exception
     */
    public void testUMRSingleContainerReceivalNoChassisSpecified() throws Exception {
        // The key 19001 is a long literal boxed to Long. It seeds this test's equipment ids and is
        // passed to getMessageXml to select this test's messages and to the clear calls. Each test
        // in the class uses a different key: 19001 to 19006, 19008 to 19016, and 19030.
        Long testKey = 19001l;
        String ctrNbr = getCtrId(testKey, 1);
        String inGateStageId = "ingate";

        //======================================
        // Prepare
        //======================================
        startHibernateWithUser(getUserContext());
        // Transactions and the truck visit for this key are cleared first, in the same session
        // that then purges the unit.
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        // The null check means purge runs only when findActiveUnit finds a unit for the id, so a
        // first run with nothing left over passes straight through.
        Unit unitCtr = findActiveUnit(ctrNbr);
        if (unitCtr != null) unitCtr.purge();

        endHibernate();

        //======================================
        // Create truck visit (without units)
        //======================================
        //------ create-truck-visit --------------------------
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        // invokeBasicWSOk sends the XML under the user context and _scopeIds and returns the
        // parsed response root. The name check confirms the root is gate-response before any child
        // element is read.
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        //------ submit-transaction for ingate -------------------------------------
        String submitTransaction = getMessageXml(testKey, "submit-transaction@ingate")
                .replace("%ctrNbr%", ctrNbr);
        // The ingate template for this key carries a %ctrNbr% placeholder. String.replace swaps
        // every occurrence for the derived container id, and if the placeholder were missing from
        // the template the text would be sent unchanged.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
        assertEquals("gate-response", eGateResponse.getName());

        Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        // JDOM's getAttribute returns null for a missing attribute, so a response without status
        // fails here with a NullPointerException rather than with the assertion below.
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);
        // tran-key is kept as text and parsed with Long.valueOf only when the transaction is
        // loaded; a non-numeric value would throw NumberFormatException at that point.
        String tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();

        //------ Verify Unit Combo should be empty -------------------------------------
        startHibernateWithUser(getUserContext());
        // The transaction is reloaded by primary key in a fresh session, because the session used
        // for preparation was closed before the web-service calls.
        TruckTransaction tran = (TruckTransaction)
                HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
        // getTranSubType is compared with equals on the returned value, so a null sub type would
        // throw NullPointerException before the assertion could report its message.
        assertTrue("Receive empty transaction created.", tran.getTranSubType().equals(TranSubTypeEnum.RM));
        Unit unit = tran.getTranUnit();
        UnitCombo uc = unit.getUnitCombo();
      


        // With only a container and no chassis, the expected outcome is no combo at all:
        // getUnitCombo must return null, not an empty combo.
        assertNull("No unit combo is created", uc);

        endHibernate();
    }

    /**
     * Create 1 ctr receival transaction on chassis
     *
     * @throws Exception
     */
    public void testUMRSingleContainerReceivalOnChassis() throws Exception {
        // Container and chassis ids both come from key 19002 with index 1, through the separate
        // helpers getCtrId and getChsId.
        Long testKey = 19002l;
        String ctrNbr = getCtrId(testKey, 1);
        String chsNbr = getChsId(testKey, 1);
        String inGateStageId = "ingate";

        //======================================
        // Prepare
        //======================================
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        Unit unitCtr = findActiveUnit(ctrNbr);
        if (unitCtr != null) unitCtr.purge();
        // Chassis leftovers are looked up with findActiveChassisUnit rather than findActiveUnit,
        // and are purged in the same session as the container.
        Unit unitChs = findActiveChassisUnit(chsNbr);
        if (unitChs != null) unitChs.purge();

        endHibernate();

        // Equipment types are handled in a separate startHibernateAtYard1111 session, not the
        // user-context session used for clearing. The type codes are looked up or created before
        // the first gate message of the test is sent.
        startHibernateAtYard1111();
        EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");
        endHibernate();

        //======================================
        // Create truck visit (without units)
        //======================================
        //------ create-truck-visit --------------------------
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        //------ submit-transaction for ingate -------------------------------------
        String submitTransaction = getMessageXml(testKey, "submit-transaction@ingate")
                .replace("%ctrNbr%", ctrNbr).replace("%chsNbr%", chsNbr);
        // Both %ctrNbr% and %chsNbr% are filled. The replace calls chain left to right, each
        // working on the result of the previous one.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
        assertEquals("gate-response", eGateResponse.getName());

        Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);
        String tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();

        //------ Verify Unit Combo should not be empty -------------------------------------
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction)
                HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
        assertTrue("Receive empty transaction created.", tran.getTranSubType().equals(TranSubTypeEnum.RM));
        Unit unit = tran.getTranUnit();
        UnitCombo uc = unit.getUnitCombo();
        assertNotNull("Unit combo is created", uc);
        // Count and roles are checked separately: the size fixes the node count at 2, and
        // unitComoboMatchesRoleList confirms the roles. Traced, the PRIMARY node removes PRIMARY
        // from the list and the CARRIAGE node removes CARRIAGE, leaving the list empty, so the
        // method returns true.
        assertEquals("Unit combo contains 2 unit nodes", 2, uc.size());
        assertTrue("Unit Combo has nodes with PRIMARY and CARRIAGE roles",
                unitComoboMatchesRoleList(uc, Lists.newArrayList(EqUnitRoleEnum.PRIMARY, EqUnitRoleEnum.CARRIAGE)));

        endHibernate();
    }

    /**
     * Create 1 ctr, 1 acc receival transaction on chassis
     *
     * @throws Exception
     */
    public void testUMRSingleCtrWithAccReceivalOnChassis() throws Exception {
        Long testKey = 19003l;
        String ctrNbr = getCtrId(testKey, 1);
        String chsNbr = getChsId(testKey, 1);
        // The accessory id uses getAccId with the same key 19003 and index 1 as the container and
        // chassis.
        String accNbr = getAccId(testKey, 1);
        String inGateStageId = "ingate";

        //======================================
        // Prepare
        //======================================
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        Unit unitCtr = findActiveUnit(ctrNbr);
        if (unitCtr != null) unitCtr.purge();
        Unit unitChs = findActiveChassisUnit(chsNbr);
        if (unitChs != null) unitChs.purge();
        // Accessory leftovers have their own lookup, findActiveAccessoryUnit, and are purged
        // together with the container and chassis.
        Unit unitAcc = findActiveAccessoryUnit(accNbr);
        if (unitAcc != null) unitAcc.purge();

        endHibernate();

        startHibernateAtYard1111();
        EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");
        // A01 is added to the three types registered in the chassis-only receival test.
        EquipType.findOrCreateEquipType("A01");
        endHibernate();

        //======================================
        // Create truck visit (without units)
        //======================================
        //------ create-truck-visit --------------------------
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        //------ submit-transaction for ingate -------------------------------------
        String submitTransaction = getMessageXml(testKey, "submit-transaction@ingate")
                .replace("%ctrNbr%", ctrNbr).replace("%chsNbr%", chsNbr)
                .replace("%accNbr%", accNbr);
        // Three placeholders are filled for this key: container, chassis and accessory.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
        assertEquals("gate-response", eGateResponse.getName());

        Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);
        String tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();

        //------ Verify Unit Combo should not be empty -------------------------------------
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction)
                HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
        assertTrue("Receive empty transaction created.", tran.getTranSubType().equals(TranSubTypeEnum.RM));
        Unit unit = tran.getTranUnit();
        UnitCombo uc = unit.getUnitCombo();
        assertNotNull("Unit combo is created", uc);
        // Three nodes are expected. The role list is a fresh mutable ArrayList from Guava's
        // Lists.newArrayList; this matters because the matcher removes entries from the list it is
        // given.
        assertEquals("Unit combo contains 3 unit nodes", 3, uc.size());
        assertTrue("Unit Combo has nodes with PRIMARY, CARRIAGE and ACCESSORY roles",
                unitComoboMatchesRoleList(uc, Lists.newArrayList(
                        EqUnitRoleEnum.PRIMARY, EqUnitRoleEnum.CARRIAGE, EqUnitRoleEnum.ACCESSORY)));

        endHibernate();
    }

    /**
     * Create 1 ctr, 1 acc, 1 payload receival transaction on chassis
     *
     * @throws Exception
     */
    public void testUMRSingleCtrWithAccAnd1BndlReceivalOnChassis() throws Exception {
        Long testKey = 19004l;
        String ctrNbr = getCtrId(testKey, 1);
        String chsNbr = getChsId(testKey, 1);
        String accNbr = getAccId(testKey, 1);
        // Payload ids come from getPayloadId with the same key and index as the other ids.
        String payloadNbr = getPayloadId(testKey, 1);
        String inGateStageId = "ingate";

        //======================================
        // Prepare
        //======================================
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        Unit unitCtr = findActiveUnit(ctrNbr);
        if (unitCtr != null) unitCtr.purge();
        Unit unitChs = findActiveChassisUnit(chsNbr);
        if (unitChs != null) unitChs.purge();
        Unit unitAcc = findActiveAccessoryUnit(accNbr);
        if (unitAcc != null) unitAcc.purge();
        // Payload leftovers are looked up with the general findActiveUnit, the same call used for
        // containers, rather than a dedicated finder.
        Unit unitPayload = findActiveUnit(payloadNbr);
        if (unitPayload != null) unitPayload.purge();

        endHibernate();

        startHibernateAtYard1111();
        EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");
        EquipType.findOrCreateEquipType("A01");
        endHibernate();

        //======================================
        // Create truck visit (without units)
        //======================================
        //------ create-truck-visit --------------------------
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        //------ submit-transaction for ingate -------------------------------------
        String submitTransaction = getMessageXml(testKey, "submit-transaction@ingate")
                .replace("%ctrNbr%", ctrNbr).replace("%chsNbr%", chsNbr)
                .replace("%accNbr%", accNbr).replace("%payloadNbr%", payloadNbr);
        // Four placeholders are filled; this template's payload placeholder is %payloadNbr%, with
        // no index suffix.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
        assertEquals("gate-response", eGateResponse.getName());

        Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);
        String tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();

        //------ Verify Unit Combo should not be empty -------------------------------------
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction)
                HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
        assertTrue("Receive empty transaction created.", tran.getTranSubType().equals(TranSubTypeEnum.RM));
        Unit unit = tran.getTranUnit();
        UnitCombo uc = unit.getUnitCombo();
        assertNotNull("Unit combo is created", uc);
        // Four nodes, one for each role in the list. If the payload node were missing, the size
        // assertion would fail first, expecting 4 and finding 3.
        assertEquals("Unit combo contains 4 unit nodes", 4, uc.size());
        assertTrue("Unit Combo has nodes with PRIMARY, CARRIAGE, ACCESSORY and 1 PAYLOAD roles",
                unitComoboMatchesRoleList(uc, Lists.newArrayList(
                        EqUnitRoleEnum.PRIMARY, EqUnitRoleEnum.CARRIAGE, EqUnitRoleEnum.ACCESSORY,
                        EqUnitRoleEnum.PAYLOAD)));

        endHibernate();
    }

    /**
     * Create 1 ctr, 1 acc, 2 payloads receival transaction on chassis
     *
     * @throws Exception
     */
    public void testUMRSingleCtrWithAccAnd2BndlReceivalOnChassis() throws Exception {
        Long testKey = 19005l;
        String ctrNbr = getCtrId(testKey, 1);
        String chsNbr = getChsId(testKey, 1);
        String accNbr = getAccId(testKey, 1);
        // The two payload ids share key 19005 and differ only by index, 1 and 2.
        String payloadNbr1 = getPayloadId(testKey, 1);
        String payloadNbr2 = getPayloadId(testKey, 2);
        String inGateStageId = "ingate";

        //======================================
        // Prepare
        //======================================
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        Unit unitCtr = findActiveUnit(ctrNbr);
        if (unitCtr != null) unitCtr.purge();
        Unit unitChs = findActiveChassisUnit(chsNbr);
        if (unitChs != null) unitChs.purge();
        Unit unitAcc = findActiveAccessoryUnit(accNbr);
        if (unitAcc != null) unitAcc.purge();
        Unit unitPayload1 = findActiveUnit(payloadNbr1);
        if (unitPayload1 != null) unitPayload1.purge();
        Unit unitPayload2 = findActiveUnit(payloadNbr2);
        if (unitPayload2 != null) unitPayload2.purge();

        endHibernate();

        startHibernateAtYard1111();
        EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");
        EquipType.findOrCreateEquipType("A01");
        endHibernate();

        //======================================
        // Create truck visit (without units)
        //======================================
        //------ create-truck-visit --------------------------
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        //------ submit-transaction for ingate -------------------------------------
        String submitTransaction = getMessageXml(testKey, "submit-transaction@ingate")
                .replace("%ctrNbr%", ctrNbr).replace("%chsNbr%", chsNbr)
                .replace("%accNbr%", accNbr).replace("%payloadNbr1%", payloadNbr1)
                .replace("%payloadNbr2%", payloadNbr2);
        // In this template the payload placeholders carry indexes, %payloadNbr1% and
        // %payloadNbr2%, alongside container, chassis and accessory.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
        assertEquals("gate-response", eGateResponse.getName());

        Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);
        String tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();

        //------ Verify Unit Combo should not be empty -------------------------------------
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction)
                HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
        assertTrue("Receive empty transaction created.", tran.getTranSubType().equals(TranSubTypeEnum.RM));
        Unit unit = tran.getTranUnit();
        UnitCombo uc = unit.getUnitCombo();
        assertNotNull("Unit combo is creted", uc);
        assertEquals("Unit combo contains 5 unit nodes", 5, uc.size());
        // PAYLOAD appears twice in the list, and List.remove takes out only the first equal entry
        // per call, so each PAYLOAD node removes one. With only one PAYLOAD node, one PAYLOAD
        // entry would remain and the method would return false.
        assertTrue("Unit Combo has nodes with PRIMARY, CARRIAGE, ACCESSORY and 2 PAYLOAD roles",
                unitComoboMatchesRoleList(uc, Lists.newArrayList(
                        EqUnitRoleEnum.PRIMARY, EqUnitRoleEnum.CARRIAGE, EqUnitRoleEnum.ACCESSORY,
                        EqUnitRoleEnum.PAYLOAD, EqUnitRoleEnum.PAYLOAD)));

        endHibernate();
    }

    /**
     * Create 2 ctr receival transactions without chassis
     *
     * @throws Exception
     */
    public void testUMRTwoContainersReceivalNoChassis() throws Exception {
        Long testKey = 19006l;
        // For two containers the key gets an extra digit before ids are derived: the text 19006
        // plus 1 parses as 190061 with index 1, and the second id comes from 190062 with index 2.
        // The clear calls and getMessageXml still use the plain key 19006.
        String ctrNbr1 = getCtrId(Long.valueOf(testKey.toString() + "1"), 1);
        String ctrNbr2 = getCtrId(Long.valueOf(testKey.toString() + "2"), 2);
        String inGateStageId = "ingate";

        //======================================
        // Prepare
        //======================================
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        Unit unitCtr1 = findActiveUnit(ctrNbr1);
        if (unitCtr1 != null) unitCtr1.purge();
        Unit unitCtr2 = findActiveUnit(ctrNbr2);
        if (unitCtr2 != null) unitCtr2.purge();

        endHibernate();

        //======================================
        // Create truck visit (without units)
        //======================================
        //------ create-truck-visit --------------------------
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        // Unlike the single-container receival, container records of type 2200 are created here,
        // after the visit exists and before either transaction is submitted.
        startHibernateAtYard1111();

        findOrCreateTestContainer(ctrNbr1, "2200");
        findOrCreateTestContainer(ctrNbr2, "2200");

        endHibernate();
        //------ submit-transaction1 for ingate -------------------------------------
        String submitTransaction1 = getMessageXml(testKey, "submit-transaction1@ingate")
                .replace("%ctrNbr1%", ctrNbr1);
        // The first transaction uses the template submit-transaction1@ingate and fills only
        // %ctrNbr1%.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction1);
        assertEquals("gate-response", eGateResponse.getName());

        Element eSubmitTransactionResponse1 = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse1", eSubmitTransactionResponse1);
        Element eTruckTransactions1 = eSubmitTransactionResponse1.getChild("truck-transactions");
        assertNotNull("truck-transactions1", eTruckTransactions1);
        Element eTruckTransaction1 = eTruckTransactions1.getChild("truck-transaction");
        assertNotNull("truck-transaction1", eTruckTransaction1);
        String tranStatus1 = eTruckTransaction1.getAttribute("status").getValue();
        assertEquals("OK", tranStatus1);
        String tranGkey1 = eTruckTransaction1.getAttribute("tran-key").getValue();

        //------ submit-transaction2 for ingate -------------------------------------
        String submitTransaction2 = getMessageXml(testKey, "submit-transaction2@ingate")
                .replace("%ctrNbr2%", ctrNbr2);
        // The second transaction is sent through its own template and placeholder, %ctrNbr2%; its
        // response is checked the same way and its key is kept separately in tranGkey2.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction2);
        assertEquals("gate-response", eGateResponse.getName());

        Element eSubmitTransactionResponse2 = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse2", eSubmitTransactionResponse2);
        Element eTruckTransactions2 = eSubmitTransactionResponse2.getChild("truck-transactions");
        assertNotNull("truck-transactions2", eTruckTransactions2);
        Element eTruckTransaction2 = eTruckTransactions2.getChild("truck-transaction");
        assertNotNull("truck-transaction2", eTruckTransaction2);
        String tranStatus2 = eTruckTransaction2.getAttribute("status").getValue();
        assertEquals("OK", tranStatus2);
        String tranGkey2 = eTruckTransaction2.getAttribute("tran-key").getValue();

        //------ Verify Unit Combo should be empty -------------------------------------
        startHibernateWithUser(getUserContext());
        TruckTransaction tran1 = (TruckTransaction)
                HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey1));
        assertTrue("Receive empty transaction 1 created.", tran1.getTranSubType().equals(TranSubTypeEnum.RM));
        Unit unit1 = tran1.getTranUnit();
        UnitCombo uc1 = unit1.getUnitCombo();
        // Each container arrives without a chassis, so each transaction must leave its unit with
        // no combo; two containers sent through this visit do not by themselves produce one.
        assertNull("No unit combo is created", uc1);

        TruckTransaction tran2 = (TruckTransaction)
                HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey2));
        assertTrue("Receive empty transaction 2 created.", tran2.getTranSubType().equals(TranSubTypeEnum.RM));
        Unit unit2 = tran2.getTranUnit();
        UnitCombo uc2 = unit2.getUnitCombo();
        assertNull("No unit combo is created", uc2);

        endHibernate();

    }

    /**
     * Create 2 ctr, 2 acc receival transaction on chassis
     *
     * @throws Exception
     */
    public void testUMRTwoContainersReceivalWithTwoAccsOnChassis() throws Exception {
        Long testKey = 19008l;
        String ctrNbr1 = getCtrId(Long.valueOf(testKey.toString() + "1"), 1);
        String ctrNbr2 = getCtrId(Long.valueOf(testKey.toString() + "2"), 2);
        // One chassis id serves both transactions, while each container and accessory gets its own
        // extended key and index, as in the two-container receival.
        String chsNbr = getChsId(testKey, 1);
        String accNbr1 = getAccId(Long.valueOf(testKey.toString() + "1"), 1);
        String accNbr2 = getAccId(Long.valueOf(testKey.toString() + "2"), 2);
        String inGateStageId = "ingate";

        //======================================
        // Prepare
        //======================================
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        Unit unitCtr1 = findActiveUnit(ctrNbr1);
        if (unitCtr1 != null) unitCtr1.purge();
        Unit unitCtr2 = findActiveUnit(ctrNbr2);
        if (unitCtr2 != null) unitCtr2.purge();
        Unit unitChs = findActiveChassisUnit(chsNbr);
        if (unitChs != null) unitChs.purge();
        Unit unitAcc1 = findActiveAccessoryUnit(accNbr1);
        if (unitAcc1 != null) unitAcc1.purge();
        Unit unitAcc2 = findActiveAccessoryUnit(accNbr2);
        if (unitAcc2 != null) unitAcc2.purge();

        endHibernate();

        //======================================
        // Create truck visit (without units)
        //======================================
        //------ create-truck-visit --------------------------
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        startHibernateAtYard1111();

        findOrCreateTestContainer(ctrNbr1, "2200");
        findOrCreateTestContainer(ctrNbr2, "2200");

        endHibernate();
        //------ submit-transaction1 for ingate -------------------------------------
        String submitTransaction1 = getMessageXml(testKey, "submit-transaction1@ingate")
                .replace("%ctrNbr1%", ctrNbr1)
                .replace("%chsNbr%", chsNbr)
                .replace("%accNbr1%", accNbr1);
        // The first transaction names container 1, the shared chassis and accessory 1.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction1);
        assertEquals("gate-response", eGateResponse.getName());

        Element eSubmitTransactionResponse1 = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse1", eSubmitTransactionResponse1);
        Element eTruckTransactions1 = eSubmitTransactionResponse1.getChild("truck-transactions");
        assertNotNull("truck-transactions1", eTruckTransactions1);
        Element eTruckTransaction1 = eTruckTransactions1.getChild("truck-transaction");
        assertNotNull("truck-transaction1", eTruckTransaction1);
        String tranStatus1 = eTruckTransaction1.getAttribute("status").getValue();
        assertEquals("OK", tranStatus1);
        String tranGkey1 = eTruckTransaction1.getAttribute("tran-key").getValue();

        //------ submit-transaction2 for ingate -------------------------------------
        String submitTransaction2 = getMessageXml(testKey, "submit-transaction2@ingate")
                .replace("%ctrNbr2%", ctrNbr2).replace("%chsNbr%", chsNbr)
                .replace("%accNbr2%", accNbr2);
        // The second transaction names the same chassis, with container 2 and accessory 2.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction2);
        assertEquals("gate-response", eGateResponse.getName());

        Element eSubmitTransactionResponse2 = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse2", eSubmitTransactionResponse2);
        Element eTruckTransactions2 = eSubmitTransactionResponse2.getChild("truck-transactions");
        assertNotNull("truck-transactions2", eTruckTransactions2);
        Element eTruckTransaction2 = eTruckTransactions2.getChild("truck-transaction");
        assertNotNull("truck-transaction2", eTruckTransaction2);
        String tranStatus2 = eTruckTransaction2.getAttribute("status").getValue();
        assertEquals("OK", tranStatus2);
        String tranGkey2 = eTruckTransaction2.getAttribute("tran-key").getValue();

        //------ Verify Unit Combo should not be empty -------------------------------------
        startHibernateWithUser(getUserContext());
        TruckTransaction tran1 = (TruckTransaction)
                HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey1));
        assertTrue("Receive empty transaction 1 created.", tran1.getTranSubType().equals(TranSubTypeEnum.RM));
        Unit unit1 = tran1.getTranUnit();
        UnitCombo uc1 = unit1.getUnitCombo();
        assertNotNull("Unit combo is created", uc1);

        TruckTransaction tran2 = (TruckTransaction)
                HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey2));
        assertTrue("Receive empty transaction 2 created.", tran2.getTranSubType().equals(TranSubTypeEnum.RM));
        Unit unit2 = tran2.getTranUnit();
        UnitCombo uc2 = unit2.getUnitCombo();
        assertNotNull("Unit combo is created", uc2);

        // assertEquals compares the two combos with equals, so this passes when both transactions'
        // units resolve to the same combo.
        assertEquals("Both unit combos reefer to same object", uc1, uc2);
        // Five nodes: two containers, one chassis and two accessories. The list order differs from
        // the text of the assertion message, but the matcher ignores order, since it only takes
        // out one matching entry per node.
        assertEquals("Unit combo contains 5 unit nodes", 5, uc1.size());
        assertTrue("Unit Combo has nodes with PRIMARY, CARRIAGE, PRIMARY, ACCESORY and ACCESSORY roles",
                unitComoboMatchesRoleList(uc1, Lists.newArrayList(
                        EqUnitRoleEnum.PRIMARY, EqUnitRoleEnum.CARRIAGE, EqUnitRoleEnum.ACCESSORY,
                        EqUnitRoleEnum.PRIMARY, EqUnitRoleEnum.ACCESSORY)));


        endHibernate();

    }

    /**
     * Create 2 ctr, 2 acc, 2 payloads receival transaction on chassis
     *
     * @throws Exception
     */
    public void testUMRTwoContainersReceivalWithTwoAccsAndTwoBndlsOnChassis() throws Exception {
        Long testKey = 19009l;

        String ctrNbr1 = getCtrId(Long.valueOf(testKey.toString() + "1"), 1);
        String ctrNbr2 = getCtrId(Long.valueOf(testKey.toString() + "2"), 2);
        String chsNbr = getChsId(testKey, 1);
        String accNbr1 = getAccId(Long.valueOf(testKey.toString() + "1"), 1);
        String accNbr2 = getAccId(Long.valueOf(testKey.toString() + "2"), 2);
        // Each payload id is derived from the same extended key and index as its container and
        // accessory.
        String payloadNbr1 = getPayloadId(Long.valueOf(testKey.toString() + "1"), 1);
        String payloadNbr2 = getPayloadId(Long.valueOf(testKey.toString() + "2"), 2);
        String inGateStageId = "ingate";

        //======================================
        // Prepare
        //======================================
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        Unit unitCtr1 = findActiveUnit(ctrNbr1);
        if (unitCtr1 != null) unitCtr1.purge();
        Unit unitCtr2 = findActiveUnit(ctrNbr2);
        if (unitCtr2 != null) unitCtr2.purge();
        Unit unitChs = findActiveChassisUnit(chsNbr);
        if (unitChs != null) unitChs.purge();
        Unit unitAcc1 = findActiveAccessoryUnit(accNbr1);
        if (unitAcc1 != null) unitAcc1.purge();
        Unit unitAcc2 = findActiveAccessoryUnit(accNbr2);
        if (unitAcc2 != null) unitAcc2.purge();
        Unit unitPayloadCtr1 = findActiveUnit(payloadNbr1);
        if (unitPayloadCtr1 != null) unitPayloadCtr1.purge();
        Unit unitPayloadCtr2 = findActiveUnit(payloadNbr2);
        if (unitPayloadCtr2 != null) unitPayloadCtr2.purge();

        endHibernate();

        //======================================
        // Create truck visit (without units)
        //======================================
        //------ create-truck-visit --------------------------
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        startHibernateAtYard1111();

        findOrCreateTestContainer(ctrNbr1, "2200");
        findOrCreateTestContainer(ctrNbr2, "2200");

        endHibernate();
        //------ submit-transaction1 for ingate -------------------------------------
        String submitTransaction1 = getMessageXml(testKey, "submit-transaction1@ingate")
                .replace("%ctrNbr1%", ctrNbr1)
                .replace("%chsNbr%", chsNbr)
                .replace("%accNbr1%", accNbr1)
                .replace("%payloadNbr1%", payloadNbr1);
        // The first transaction carries container 1, the shared chassis, accessory 1 and payload
        // 1; the second carries the matching index-2 ids.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction1);
        assertEquals("gate-response", eGateResponse.getName());

        Element eSubmitTransactionResponse1 = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse1", eSubmitTransactionResponse1);
        Element eTruckTransactions1 = eSubmitTransactionResponse1.getChild("truck-transactions");
        assertNotNull("truck-transactions1", eTruckTransactions1);
        Element eTruckTransaction1 = eTruckTransactions1.getChild("truck-transaction");
        assertNotNull("truck-transaction1", eTruckTransaction1);
        String tranStatus1 = eTruckTransaction1.getAttribute("status").getValue();
        assertEquals("OK", tranStatus1);
        String tranGkey1 = eTruckTransaction1.getAttribute("tran-key").getValue();

        //------ submit-transaction2 for ingate -------------------------------------
        String submitTransaction2 = getMessageXml(testKey, "submit-transaction2@ingate")
                .replace("%ctrNbr2%", ctrNbr2).replace("%chsNbr%", chsNbr)
                .replace("%accNbr2%", accNbr2).replace("%payloadNbr2%", payloadNbr2);
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction2);
        assertEquals("gate-response", eGateResponse.getName());

        Element eSubmitTransactionResponse2 = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse2", eSubmitTransactionResponse2);
        Element eTruckTransactions2 = eSubmitTransactionResponse2.getChild("truck-transactions");
        assertNotNull("truck-transactions2", eTruckTransactions2);
        Element eTruckTransaction2 = eTruckTransactions2.getChild("truck-transaction");
        assertNotNull("truck-transaction2", eTruckTransaction2);
        String tranStatus2 = eTruckTransaction2.getAttribute("status").getValue();
        assertEquals("OK", tranStatus2);
        String tranGkey2 = eTruckTransaction2.getAttribute("tran-key").getValue();

        //------ Verify Unit Combo should not be empty -------------------------------------
        startHibernateWithUser(getUserContext());
        TruckTransaction tran1 = (TruckTransaction)
                HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey1));
        assertTrue("Receive empty transaction 1 created.", tran1.getTranSubType().equals(TranSubTypeEnum.RM));
        Unit unit1 = tran1.getTranUnit();
        UnitCombo uc1 = unit1.getUnitCombo();
        assertNotNull("Unit combo is created", uc1);

        TruckTransaction tran2 = (TruckTransaction)
                HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey2));
        assertTrue("Receive empty transaction 2 created.", tran2.getTranSubType().equals(TranSubTypeEnum.RM));
        Unit unit2 = tran2.getTranUnit();
        UnitCombo uc2 = unit2.getUnitCombo();
        assertNotNull("Unit combo is created", uc2);

        // One combo for both transactions. The expected list holds PRIMARY, ACCESSORY and PAYLOAD
        // twice each plus one CARRIAGE: 2 + 2 + 2 + 1 = 7, which matches the size assertion.
        assertEquals("Both unit combos reefer to same object", uc1, uc2);
        assertEquals("Unit combo contains 7 unit nodes", 7, uc1.size());
        assertTrue("Unit Combo has nodes with PRIMARY, CARRIAGE, PRIMARY, ACCESSORY, ACCESSORY, PAYLOAD and PAYLOAD roles",
                unitComoboMatchesRoleList(uc1, Lists.newArrayList(
                        EqUnitRoleEnum.PRIMARY, EqUnitRoleEnum.CARRIAGE, EqUnitRoleEnum.ACCESSORY,
                        EqUnitRoleEnum.PAYLOAD,
						EqUnitRoleEnum.PRIMARY, EqUnitRoleEnum.ACCESSORY,
                        EqUnitRoleEnum.PAYLOAD)));

        endHibernate();
    }

    /**
     * Create 1 ctr delivery transaction for chassis
     *
     * @throws Exception
     */
    public void testUMRSingleContainerDeliveryOnChassis() throws Exception {
        Long testKey = 19010l;
        String ctrNbr = getCtrId(testKey, 1);
        String chsNbr = getChsId(testKey, 1);
        String inGateStageId = "ingate";

        //======================================
        // Prepare
        //======================================
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        Unit unitCtr = findActiveUnit(ctrNbr);
        if (unitCtr != null) unitCtr.purge();
        Unit unitChs = findActiveChassisUnit(chsNbr);
        if (unitChs != null) unitChs.purge();

        endHibernate();

        startHibernateAtYard1111();
        EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");
        endHibernate();

        //======================================
        // Create Ingate transactions
        //======================================
        //------ create-truck-visit --------------------------
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        //----- Create Units in Yard -------
        startHibernateAtYard1111();
        // For a delivery, the container must already be in the yard. It is created as a yard-born
        // unit at CTR_YARD_POS1 through the unitManager bean, then set to STORAGE category and MTY
        // freight kind before the ingate submit.
        Container ctr = findOrCreateTestContainer(ctrNbr, "2200");
        UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
        // createYardBornUnit takes the thread facility, the equipment and a position, and returns
        // a facility visit whose unit is read back with getUfvUnit.
        UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, CTR_YARD_POS1, null);
        unitCtr = ufv.getUfvUnit();
        unitCtr.updateCategory(UnitCategoryEnum.STORAGE);
        unitCtr.updateFreightKind(FreightKindEnum.MTY);

        // The chassis, of type C20, gets its own yard-born unit at CHS_YARD_POS1 in the same
        // session as the container.
        Chassis chs = findOrCreateTestChassis(chsNbr, "C20");
        umgr = (UnitManager)Roastery.getBean("unitManager");
        UnitFacilityVisit ufv1 = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), chs, CHS_YARD_POS1, null);
        unitChs = ufv1.getUfvUnit();
        endHibernate();

        //------ Exclude Ingate Select task --------------------------
        startHibernateWithUser(getUserContext());
        // The DM ingate task SelectEmptyContainer is excluded on the suite's gate in its own user
        // session, before the ingate transaction is submitted.
        excludeTranTask(TranSubTypeEnum.DM, "ingate", "SelectEmptyContainer");
        endHibernate();

        //------ submit-transaction for ingate -------------------------------------
        String submitTransactionIngate = getMessageXml(testKey, "submit-transaction@ingate")
                .replace("%ctrNbr%", ctrNbr).replace("%chsNbr%", chsNbr);
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionIngate);
        assertEquals("gate-response", eGateResponse.getName());

        Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);
        String tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();

        //---- Stage done for ingate ------
        String stageDoneIngate = getMessageXml(testKey, "stage-done@ingate");
        // stage-done for ingate is sent from the plain template with no placeholders, and the
        // element it returns is discarded.
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneIngate);

        //------ Enable Yard place unit on truck task --------------------------
        startHibernateWithUser(getUserContext());
        // Before the yard stage, PlaceUnitOnTruck is included for DM at the yard stage with
        // ON_SUBMIT timing and no parameters; this is done after ingate has finished and before
        // the yard submit.
        includeTranTask(TranSubTypeEnum.DM, "yard", "PlaceUnitOnTruck", null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        //------ submit-transaction for yard -------------------------------------
        String submitTransactionYard = getMessageXml(testKey, "submit-transaction@yard")
                .replace("%tranGkey%", tranGkey);
        // The yard and later stages address the existing transaction through %tranGkey%, the key
        // captured from the ingate response.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionYard);
        assertEquals("gate-response", eGateResponse.getName());

        eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);

        //---- Stage done for yard ------
        String stageDoneYard = getMessageXml(testKey, "stage-done@yard");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneYard);

        //------ submit-transaction for outgate insp task -------------------------------------
        String submitTransactionOutgateInsp = getMessageXml(testKey, "submit-transaction@outgate_insp")
                .replace("%tranGkey%", tranGkey);
        // The outgate_insp stage is submitted and then closed with its own stage-done, in the same
        // submit-then-stage-done order used for ingate and yard.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionOutgateInsp);
        assertEquals("gate-response", eGateResponse.getName());

        eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);

        //---- Stage done for Outgate Insp task ------
        String stageDoneOutgateInsp = getMessageXml(testKey, "stage-done@outgate_insp");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneOutgateInsp);

        //------ submit-transaction for outgate -------------------------------------
        String submitTransactionOutgate = getMessageXml(testKey, "submit-transaction@outgate")
                .replace("%tranGkey%", tranGkey);
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionOutgate);
        assertEquals("gate-response", eGateResponse.getName());

        eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        tranStatus = eTruckTransaction.getAttribute("status").getValue();
        // At outgate the expected status changes from OK to COMPLETE.
        assertEquals("COMPLETE", tranStatus);

        //------ Verify Unit Combo should not be empty -------------------------------------
        startHibernateAtYard1111();
        TruckTransaction tran = (TruckTransaction)
                HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
        Unit unit = tran.getTranUnit();
        UnitCombo uc = unit.getUnitCombo();
        assertNotNull("Unit combo is created", uc);
        // Delivery on a chassis is expected to give the same two-node PRIMARY and CARRIAGE combo
        // as receival on a chassis.
        assertEquals("Unit combo contains 2 unit nodes", 2, uc.size());
        assertTrue("Unit Combo has nodes with PRIMARY and CARRIAGE roles",
                unitComoboMatchesRoleList(uc, Lists.newArrayList(
                        EqUnitRoleEnum.PRIMARY, EqUnitRoleEnum.CARRIAGE)));

        endHibernate();

        //------ stage-done for outgate to end the visit -------------------------------------
        pauseTruck(Short.parseShort("2000"));
        // Short.parseShort("2000") gives 2000, so pauseTruck sleeps 2000 milliseconds before this
        // final stage-done ends the visit.
        String stageDoneOutgate = getMessageXml(testKey, "stage-done@outgate");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneOutgate);

    }

    /**
     * Create 1 ctr, 1 acc delivery transaction for chassis
     *
     * @throws Exception
     */
    public void testUMRSingleContainerWithAccDeliveryOnChassis() throws Exception {
        Long testKey = 19011l;
        String ctrNbr = getCtrId(testKey, 1);
        String chsNbr = getChsId(testKey, 1);
        String accNbr = getAccId(testKey, 1);
        String inGateStageId = "ingate";

        //======================================
        // Prepare
        //======================================
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        Unit unitCtr = findActiveUnit(ctrNbr);
        if (unitCtr != null) unitCtr.purge();
        Unit unitChs = findActiveChassisUnit(chsNbr);
        if (unitChs != null) unitChs.purge();
        Unit unitAcc = findActiveAccessoryUnit(accNbr);
        if (unitAcc != null) unitAcc.purge();

        endHibernate();

        startHibernateAtYard1111();
        EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");
        // A01 is kept in typeA01 because its id is needed below to create the accessory.
        EquipType typeA01 = EquipType.findOrCreateEquipType("A01");
        endHibernate();

        //======================================
        // Create Ingate transactions
        //======================================
        //------ create-truck-visit --------------------------
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        //----- Create Units in Yard -------
        startHibernateAtYard1111();

        Container ctr = findOrCreateTestContainer(ctrNbr, "2200");
        UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, CTR_YARD_POS1, null);
        unitCtr = ufv.getUfvUnit();
        unitCtr.updateCategory(UnitCategoryEnum.STORAGE);
        unitCtr.updateFreightKind(FreightKindEnum.MTY);

        Chassis chs = findOrCreateTestChassis(chsNbr, "C20");
        umgr = (UnitManager)Roastery.getBean("unitManager");
        UnitFacilityVisit ufv1 = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), chs, CHS_YARD_POS1, null);
        unitChs = ufv1.getUfvUnit();

        // The accessory is created only as equipment, with type A01's id and TESTING as data
        // source. No yard-born unit is made for it, unlike the container and chassis.
        Accessory.findOrCreateAccessory(accNbr, typeA01.getEqtypId(), DataSourceEnum.TESTING);

        endHibernate();

        //------ Exclude Ingate Select task --------------------------
        startHibernateWithUser(getUserContext());
        excludeTranTask(TranSubTypeEnum.DM, "ingate", "SelectEmptyContainer");
        endHibernate();

        //------ submit-transaction for ingate -------------------------------------
        String submitTransactionIngate = getMessageXml(testKey, "submit-transaction@ingate")
                .replace("%ctrNbr%", ctrNbr).replace("%chsNbr%", chsNbr);
        // The ingate message fills only the container and chassis ids; the accessory id is not
        // substituted until outgate_insp.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionIngate);
        assertEquals("gate-response", eGateResponse.getName());

        Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);
        String tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();

        //---- Stage done for ingate ------
        String stageDoneIngate = getMessageXml(testKey, "stage-done@ingate");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneIngate);
        
        //------ Enable Yard place unit on truck task --------------------------
        startHibernateWithUser(getUserContext());
        includeTranTask(TranSubTypeEnum.DM, "yard", "PlaceUnitOnTruck", null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        //------ submit-transaction for yard -------------------------------------
        String submitTransactionYard = getMessageXml(testKey, "submit-transaction@yard")
                .replace("%tranGkey%", tranGkey);
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionYard);
        assertEquals("gate-response", eGateResponse.getName());

        eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);

        //---- Stage done for yard ------
        String stageDoneYard = getMessageXml(testKey, "stage-done@yard");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneYard);

        //------ submit-transaction for outgate insp task -------------------------------------
        String submitTransactionOutgateInsp = getMessageXml(testKey, "submit-transaction@outgate_insp")
                .replace("%ctrNbr%", ctrNbr).replace("%chsNbr%", chsNbr).replace("%accNbr%", accNbr);
        // This inspection call fills the container, chassis and accessory placeholders and does no
        // %tranGkey% replacement, unlike the yard and outgate calls around it.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionOutgateInsp);
        assertEquals("gate-response", eGateResponse.getName());

        eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);

        //---- Stage done for Outgate Insp task ------
        String stageDoneOutgateInsp = getMessageXml(testKey, "stage-done@outgate_insp");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneOutgateInsp);

        //------ submit-transaction for outgate -------------------------------------
        String submitTransactionOutgate = getMessageXml(testKey, "submit-transaction@outgate")
                .replace("%tranGkey%", tranGkey);
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionOutgate);
        assertEquals("gate-response", eGateResponse.getName());

        eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("COMPLETE", tranStatus);

        //------ Verify Unit Combo should not be empty -------------------------------------
        startHibernateAtYard1111();
        TruckTransaction tran = (TruckTransaction)
                HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
        Unit unit = tran.getTranUnit();
        UnitCombo uc = unit.getUnitCombo();
        assertNotNull("Unit combo is created", uc);
        // Three nodes after outgate: the accessory named at inspection joins the combo alongside
        // PRIMARY and CARRIAGE.
        assertEquals("Unit combo contains 3 unit nodes", 3, uc.size());
        assertTrue("Unit Combo has nodes with PRIMARY, CARRIAGE and ACCESSORY roles",
                unitComoboMatchesRoleList(uc, Lists.newArrayList(
                        EqUnitRoleEnum.PRIMARY, EqUnitRoleEnum.CARRIAGE, EqUnitRoleEnum.ACCESSORY)));

        endHibernate();

        //------ stage-done for outgate to end the visit -------------------------------------
        pauseTruck(Short.parseShort("2000"));
        String stageDoneOutgate = getMessageXml(testKey, "stage-done@outgate");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneOutgate);

    }

    /**
     * Create 1 ctr, 1 acc delivery transaction for chassis with acc
     *
     * @throws Exception
     */
    public void testUMRSingleContainerWithAccDeliveryOnChassisWithAcc() throws Exception {
        Long testKey = 19012l;
        String ctrNbr = getCtrId(testKey, 1);
        String chsNbr = getChsId(testKey, 1);
        // Two accessory ids come from key 19012 with indexes 1 and 2. Index 1 fills the
        // container-accessory placeholder and index 2 the chassis-accessory placeholder.
        String ctrAccNbr = getAccId(testKey, 1);
        String chsAccNbr = getAccId(testKey, 2);
        String inGateStageId = "ingate";

        //======================================
        // Prepare
        //======================================
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        Unit unitCtr = findActiveUnit(ctrNbr);
        if (unitCtr != null) unitCtr.purge();
        Unit unitChs = findActiveChassisUnit(chsNbr);
        if (unitChs != null) unitChs.purge();
        Unit unitCtrAcc = findActiveAccessoryUnit(ctrAccNbr);
        if (unitCtrAcc != null) unitCtrAcc.purge();
        Unit unitChsAcc = findActiveAccessoryUnit(chsAccNbr);
        if (unitChsAcc != null) unitChsAcc.purge();

        endHibernate();

        startHibernateAtYard1111();
        EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");
        EquipType typeA01 = EquipType.findOrCreateEquipType("A01");
        // A02 is kept for the chassis accessory and A01 for the container accessory.
        EquipType typeA02 = EquipType.findOrCreateEquipType("A02");
        endHibernate();

        //======================================
        // Create Ingate transactions
        //======================================
        //------ create-truck-visit --------------------------
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        //----- Create Units in Yard -------
        startHibernateAtYard1111();

        Container ctr = findOrCreateTestContainer(ctrNbr, "2200");
        UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, CTR_YARD_POS1, null);
        unitCtr = ufv.getUfvUnit();
        unitCtr.updateCategory(UnitCategoryEnum.STORAGE);
        unitCtr.updateFreightKind(FreightKindEnum.MTY);

        Chassis chs = findOrCreateTestChassis(chsNbr, "C20");
        umgr = (UnitManager)Roastery.getBean("unitManager");
        UnitFacilityVisit ufv1 = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), chs, CHS_YARD_POS1, null);
        unitChs = ufv1.getUfvUnit();

        Accessory.findOrCreateAccessory(ctrAccNbr, typeA01.getEqtypId(), DataSourceEnum.TESTING);
        // Both accessories are created only as equipment, one for each type, with TESTING as data
        // source.
        Accessory.findOrCreateAccessory(chsAccNbr, typeA02.getEqtypId(), DataSourceEnum.TESTING);

        endHibernate();

        //------ Exclude Ingate Select task --------------------------
        startHibernateWithUser(getUserContext());
        excludeTranTask(TranSubTypeEnum.DM, "ingate", "SelectEmptyContainer");
        endHibernate();

        //------ submit-transaction for ingate -------------------------------------
        String submitTransactionIngate = getMessageXml(testKey, "submit-transaction@ingate")
                .replace("%ctrNbr%", ctrNbr).replace("%chsNbr%", chsNbr);
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionIngate);
        assertEquals("gate-response", eGateResponse.getName());

        Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);
        String tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();

        //---- Stage done for ingate ------
        String stageDoneIngate = getMessageXml(testKey, "stage-done@ingate");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneIngate);

        //------ Enable Yard place unit on truck task --------------------------
        startHibernateWithUser(getUserContext());
        includeTranTask(TranSubTypeEnum.DM, "yard", "PlaceUnitOnTruck", null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        //------ submit-transaction for yard -------------------------------------
        String submitTransactionYard = getMessageXml(testKey, "submit-transaction@yard")
                .replace("%tranGkey%", tranGkey);
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionYard);
        assertEquals("gate-response", eGateResponse.getName());

        eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);

        //---- Stage done for yard ------
        String stageDoneYard = getMessageXml(testKey, "stage-done@yard");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneYard);

        //------ submit-transaction for outgate insp task -------------------------------------
        String submitTransactionOutgateInsp = getMessageXml(testKey, "submit-transaction@outgate_insp")
                .replace("%ctrNbr%", ctrNbr).replace("%chsNbr%", chsNbr)
                .replace("%ctrAccNbr%", ctrAccNbr).replace("%chsAccNbr%", chsAccNbr);
        // Inspection fills %ctrAccNbr% and %chsAccNbr% separately, along with the container and
        // chassis ids.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionOutgateInsp);
        assertEquals("gate-response", eGateResponse.getName());

        eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);

        //---- Stage done for Outgate Insp task ------
        String stageDoneOutgateInsp = getMessageXml(testKey, "stage-done@outgate_insp");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneOutgateInsp);

        //------ submit-transaction for outgate -------------------------------------
        String submitTransactionOutgate = getMessageXml(testKey, "submit-transaction@outgate")
                .replace("%tranGkey%", tranGkey);
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionOutgate);
        assertEquals("gate-response", eGateResponse.getName());

        eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("COMPLETE", tranStatus);

        //------ Verify Unit Combo should not be empty -------------------------------------
        startHibernateAtYard1111();
        TruckTransaction tran = (TruckTransaction)
                HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
        Unit unit = tran.getTranUnit();
        UnitCombo uc = unit.getUnitCombo();
        assertNotNull("Unit combo is created", uc);
        // Four nodes, with the two accessories under different roles: ACCESSORY and
        // ACCESSORY_ON_CHS. The assertion message names ACCESSORY twice, but the list requires one
        // node of each role.
        assertEquals("Unit combo contains 4 unit nodes", 4, uc.size());
        assertTrue("Unit Combo has nodes with PRIMARY, CARRIAGE, ACCESSORY and ACCESSORY roles",
                unitComoboMatchesRoleList(uc, Lists.newArrayList(
                        EqUnitRoleEnum.PRIMARY, EqUnitRoleEnum.CARRIAGE, EqUnitRoleEnum.ACCESSORY,
                        EqUnitRoleEnum.ACCESSORY_ON_CHS)));

        endHibernate();

        //------ stage-done for outgate to end the visit -------------------------------------
        pauseTruck(Short.parseShort("2000"));
        String stageDoneOutgate = getMessageXml(testKey, "stage-done@outgate");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneOutgate);

    }

    /**
     * Create 1 ctr, 1 acc, 1 bndl delivery transaction for chassis
     *
     * @throws Exception
     */
    public void testUMRSingleContainerWithAccAndBndlDeliveryOnChassis() throws Exception {
        Long testKey = 19013l;
        String ctrNbr = getCtrId(testKey, 1);
        String chsNbr = getChsId(testKey, 1);
        String accNbr = getAccId(testKey, 1);
        // The payload id is derived like the others, but unlike the accessory, no equipment record
        // or yard unit is created for it during setup.
        String payloadNbr = getPayloadId(testKey, 1);
        String inGateStageId = "ingate";

        //======================================
        // Prepare
        //======================================
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        Unit unitCtr = findActiveUnit(ctrNbr);
        if (unitCtr != null) unitCtr.purge();
        Unit unitChs = findActiveChassisUnit(chsNbr);
        if (unitChs != null) unitChs.purge();
        Unit unitAcc = findActiveAccessoryUnit(accNbr);
        if (unitAcc != null) unitAcc.purge();
        Unit unitPayload = findActiveUnit(payloadNbr);
        if (unitPayload != null) unitPayload.purge();

        endHibernate();

        startHibernateAtYard1111();
        EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");
        EquipType typeA01 = EquipType.findOrCreateEquipType("A01");
        endHibernate();

        //======================================
        // Create Ingate transactions
        //======================================
        //------ create-truck-visit --------------------------
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        //----- Create Units in Yard -------
        startHibernateAtYard1111();

        Container ctr = findOrCreateTestContainer(ctrNbr, "2200");
        UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, CTR_YARD_POS1, null);
        unitCtr = ufv.getUfvUnit();
        unitCtr.updateCategory(UnitCategoryEnum.STORAGE);
        unitCtr.updateFreightKind(FreightKindEnum.MTY);

        Chassis chs = findOrCreateTestChassis(chsNbr, "C20");
        umgr = (UnitManager)Roastery.getBean("unitManager");
        UnitFacilityVisit ufv1 = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), chs, CHS_YARD_POS1, null);
        unitChs = ufv1.getUfvUnit();

        Accessory.findOrCreateAccessory(accNbr, typeA01.getEqtypId(), DataSourceEnum.TESTING);

        endHibernate();

        //------ Exclude Ingate Select task --------------------------
        startHibernateWithUser(getUserContext());
        excludeTranTask(TranSubTypeEnum.DM, "ingate", "SelectEmptyContainer");
        endHibernate();

        //------ submit-transaction for ingate -------------------------------------
        String submitTransactionIngate = getMessageXml(testKey, "submit-transaction@ingate")
                .replace("%ctrNbr%", ctrNbr).replace("%chsNbr%", chsNbr);
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionIngate);
        assertEquals("gate-response", eGateResponse.getName());

        Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);
        String tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();

        //---- Stage done for ingate ------
        String stageDoneIngate = getMessageXml(testKey, "stage-done@ingate");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneIngate);

        //------ Enable Yard place unit on truck task --------------------------
        startHibernateWithUser(getUserContext());
        includeTranTask(TranSubTypeEnum.DM, "yard", "PlaceUnitOnTruck", null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        //------ submit-transaction for yard -------------------------------------
        String submitTransactionYard = getMessageXml(testKey, "submit-transaction@yard")
                .replace("%tranGkey%", tranGkey);
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionYard);
        assertEquals("gate-response", eGateResponse.getName());

        eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);

        //---- Stage done for yard ------
        String stageDoneYard = getMessageXml(testKey, "stage-done@yard");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneYard);

        //------ submit-transaction for outgate insp task -------------------------------------
        String submitTransactionOutgateInsp = getMessageXml(testKey, "submit-transaction@outgate_insp")
                .replace("%ctrNbr%", ctrNbr).replace("%chsNbr%", chsNbr)
                .replace("%accNbr%", accNbr).replace("%payloadNbr%", payloadNbr);
        // Inspection fills the container, chassis, accessory and payload placeholders; the payload
        // id appears in no earlier message of this test.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionOutgateInsp);
        assertEquals("gate-response", eGateResponse.getName());

        eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);

        //---- Stage done for Outgate Insp task ------
        String stageDoneOutgateInsp = getMessageXml(testKey, "stage-done@outgate_insp");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneOutgateInsp);

        //------ submit-transaction for outgate -------------------------------------
        String submitTransactionOutgate = getMessageXml(testKey, "submit-transaction@outgate")
                .replace("%tranGkey%", tranGkey);
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionOutgate);
        assertEquals("gate-response", eGateResponse.getName());

        eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("COMPLETE", tranStatus);

        //------ Verify Unit Combo should not be empty -------------------------------------
        startHibernateAtYard1111();
        TruckTransaction tran = (TruckTransaction)
                HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
        Unit unit = tran.getTranUnit();
        UnitCombo uc = unit.getUnitCombo();
        assertNotNull("Unit combo is created", uc);
        // Four nodes, one per role: PRIMARY, CARRIAGE, ACCESSORY and PAYLOAD.
        assertEquals("Unit combo contains 4 unit nodes", 4, uc.size());
        assertTrue("Unit Combo has nodes with PRIMARY, CARRIAGE, ACCESSORY and PAYLOAD roles",
                unitComoboMatchesRoleList(uc, Lists.newArrayList(
                        EqUnitRoleEnum.PRIMARY, EqUnitRoleEnum.CARRIAGE
                        ,EqUnitRoleEnum.ACCESSORY
                        ,EqUnitRoleEnum.PAYLOAD
                )));

        endHibernate();

        //------ stage-done for outgate to end the visit -------------------------------------
        pauseTruck(Short.parseShort("2000"));
        String stageDoneOutgate = getMessageXml(testKey, "stage-done@outgate");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneOutgate);

    }

    /**
     * Create 1 chassis bare receival transaction
     *
     * @throws Exception
     */
    public void testUMRBareChassisReceival() throws Exception {
        Long testKey = 19014l;
        // Only a chassis id is derived, because this test involves no container.
        String chsNbr = getChsId(testKey, 1);
        String inGateStageId = "ingate";

        //======================================
        // Prepare
        //======================================
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        Unit unitChs = findActiveChassisUnit(chsNbr);
        if (unitChs != null) unitChs.purge();

        endHibernate();

        startHibernateAtYard1111();
        EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");
        endHibernate();

        //======================================
        // Create bare chassis receival visit
        //======================================
        //------ create-truck-visit --------------------------
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        //------ submit-transaction for ingate -------------------------------------
        String submitTransaction = getMessageXml(testKey, "submit-transaction@ingate")
                .replace("%chsNbr%", chsNbr);
        // The ingate template fills only %chsNbr%.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
        assertEquals("gate-response", eGateResponse.getName());

        Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);
        String tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();

        //------ Verify Unit Combo should be empty-------------------------------------
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction)
                HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
        // The expected sub type here is RC, not RM. The transaction's unit is the chassis, and
        // with nothing else named, it must have no combo.
        assertTrue("Receive bare chassis transaction created.", tran.getTranSubType().equals(TranSubTypeEnum.RC));
        Unit unit = tran.getTranUnit();
        UnitCombo uc = unit.getUnitCombo();
        assertNull("No unit combo is created", uc);

        endHibernate();
    }

    /**
     * Create 1 chassis bare receival transaction with acc
     *
     * @throws Exception
     */
    public void testUMRBareChsWithReceivalWithAcc() throws Exception {
        Long testKey = 19015l;
        String chsNbr = getChsId(testKey, 1);
        String accNbr = getAccId(testKey, 1);
        String inGateStageId = "ingate";

        //======================================
        // Prepare
        //======================================
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        Unit unitChs = findActiveChassisUnit(chsNbr);
        if (unitChs != null) unitChs.purge();
        Unit unitAcc = findActiveAccessoryUnit(accNbr);
        if (unitAcc != null) unitAcc.purge();

        endHibernate();

        startHibernateAtYard1111();
        EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");
        // A02 is the only accessory type registered here; it is the type the delivery test uses
        // for the chassis accessory.
        EquipType.findOrCreateEquipType("A02");
        endHibernate();

        //======================================
        // Create bare chassis receival visit with Acc
        //======================================
        //------ create-truck-visit --------------------------
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        //------ Enable Create New Acc task ------
        startHibernateWithUser(getUserContext());
        // CreateNewAccessory is included for RC at ingate with ON_SUBMIT timing, in its own
        // session, before the transaction is submitted, so the change is in place for that submit.
        includeTranTask(TranSubTypeEnum.RC, "ingate", "CreateNewAccessory", null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        //------ submit-transaction for ingate -------------------------------------
        String submitTransaction = getMessageXml(testKey, "submit-transaction@ingate")
                .replace("%chsNbr%", chsNbr).replace("%accNbr%", accNbr);
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
        assertEquals("gate-response", eGateResponse.getName());

        Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);
        String tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();

        //------ Verify Unit Combo should contain 2 nodes-------------------------------------
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction)
                HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
        assertTrue("Receive bare chassis transaction created.", tran.getTranSubType().equals(TranSubTypeEnum.RC));
        Unit unit = tran.getTranUnit();
        UnitCombo uc = unit.getUnitCombo();
        assertNotNull("Unit combo is created", uc);
        // Here the bare chassis is the PRIMARY node, and its accessory carries ACCESSORY_ON_CHS,
        // giving two nodes and no CARRIAGE.
        assertEquals("Unit combo contains 2 unit nodes", 2, uc.size());
        assertTrue("Unit Combo has nodes with PRIMARY and ACCESSORY roles",
                unitComoboMatchesRoleList(uc, Lists.newArrayList(
                        EqUnitRoleEnum.PRIMARY, EqUnitRoleEnum.ACCESSORY_ON_CHS)));

        endHibernate();
    }

    /**
     * Create 1 chassis bare receival transaction with acc and payload
     *
     * @throws Exception
     */
    public void testUMRBareChassisReceivalWithAccAndBndl() throws Exception {
        Long testKey = 19016l;
        String chsNbr = getChsId(testKey, 1);
        String accNbr = getAccId(testKey, 1);
        String payloadNbr = getPayloadId(testKey, 1);
        String inGateStageId = "ingate";

        //======================================
        // Prepare
        //======================================
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        Unit unitChs = findActiveChassisUnit(chsNbr);
        if (unitChs != null) unitChs.purge();
        Unit unitAcc = findActiveAccessoryUnit(accNbr);
        if (unitAcc != null) unitAcc.purge();
        Unit unitPayload = findActiveUnit(payloadNbr);
        if (unitPayload != null) unitPayload.purge();

        endHibernate();

        startHibernateAtYard1111();
        EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");
        EquipType.findOrCreateEquipType("A02");
        endHibernate();

        //======================================
        // Create bare chassis receival visit with Acc
        //======================================
        //------ create-truck-visit --------------------------
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        //------ Enable Create New Acc task ------
        startHibernateWithUser(getUserContext());
        // The same include as in the previous test is repeated here, so this test sets the task
        // state itself regardless of which tests ran before.
        includeTranTask(TranSubTypeEnum.RC, "ingate", "CreateNewAccessory", null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        //------ submit-transaction for ingate -------------------------------------
        String submitTransaction = getMessageXml(testKey, "submit-transaction@ingate")
                .replace("%chsNbr%", chsNbr).replace("%accNbr%", accNbr)
                .replace("%payloadNbr%", payloadNbr);
        // The chassis, accessory and payload ids are filled in one ingate message.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
        assertEquals("gate-response", eGateResponse.getName());

        Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);
        String tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();

        //------ Verify Unit Combo should contain 3 nodes-------------------------------------
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction)
                HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
        assertTrue("Receive bare chassis transaction created.", tran.getTranSubType().equals(TranSubTypeEnum.RC));
        Unit unit = tran.getTranUnit();
        UnitCombo uc = unit.getUnitCombo();
        assertNotNull("Unit combo is created", uc);
        // 3 nodes: chassis, accessory and payload. The list expects PRIMARY, ACCESSORY_ON_CHS and
        // PAYLOAD.
        assertEquals("Unit combo contains 3 unit nodes", 3, uc.size());
        // Traced through the matcher, the PRIMARY, ACCESSORY_ON_CHS and PAYLOAD nodes each remove
        // their one entry, leaving the list empty.
        assertTrue("Unit Combo has nodes with PRIMARY, ACCESSORY and 1 PAYLOAD roles",
                unitComoboMatchesRoleList(uc, Lists.newArrayList(
                        EqUnitRoleEnum.PRIMARY, EqUnitRoleEnum.ACCESSORY_ON_CHS, EqUnitRoleEnum.PAYLOAD)));

        endHibernate();
    }

    /**
     * Create 2 ctr delivery transactions on 1 chassis
     *
     * @throws Exception
     */
    public void testUMRTwoContainerDeliveriesOnChassis() throws Exception {
        Long testKey = 19030l;
        String ctrNbr1 = getCtrId(Long.valueOf(testKey.toString() + "1"), 1);
        String ctrNbr2 = getCtrId(Long.valueOf(testKey.toString() + "2"), 2);
        String chsNbr = getChsId(testKey, 1);
        String inGateStageId = "ingate";

        // params1 is a one-row parameter table mapping docTypeId to TROUBLE. It is passed later to
        // includeTranTask for the outgate CreateDocument task, and TROUBLE is one of the document
        // types createGate registers.
        String[][] params1 =
        {
            {"docTypeId", "TROUBLE"}
        };
        //======================================
        // Prepare
        //======================================
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        Unit unitCtr1 = findActiveUnit(ctrNbr1);
        if (unitCtr1 != null) unitCtr1.purge();
        Unit unitCtr2 = findActiveUnit(ctrNbr2);
        if (unitCtr2 != null) unitCtr2.purge();
        Unit unitChs = findActiveChassisUnit(chsNbr);
        if (unitChs != null) unitChs.purge();
        endHibernate();

        startHibernateAtYard1111();
        EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");
        endHibernate();

        //======================================
        // Create Ingate transactions
        //======================================
        //------ create-truck-visit --------------------------
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        //----- Create Units in Yard -------
        startHibernateAtYard1111();
        // Two containers and a C40 chassis are made yard-born. The first container goes to
        // CTR_YARD_POS1, and both containers are set to STORAGE and MTY.
        Container ctr1 = findOrCreateTestContainer(ctrNbr1, "2200");
        UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
        UnitFacilityVisit ufv1 = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr1, CTR_YARD_POS1, null);
        unitCtr1 = ufv1.getUfvUnit();
        unitCtr1.updateCategory(UnitCategoryEnum.STORAGE);
        unitCtr1.updateFreightKind(FreightKindEnum.MTY);

        Container ctr2 = findOrCreateTestContainer(ctrNbr2, "2200");
        // The second container reuses the same UnitManager reference and is placed at
        // CTR_YARD_POS2, so the two containers have distinct positions.
        UnitFacilityVisit ufv2 = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr2, CTR_YARD_POS2, null);
        unitCtr2 = ufv2.getUfvUnit();
        unitCtr2.updateCategory(UnitCategoryEnum.STORAGE);
        unitCtr2.updateFreightKind(FreightKindEnum.MTY);

        Chassis chs = findOrCreateTestChassis(chsNbr, "C40");
        umgr = (UnitManager)Roastery.getBean("unitManager");
        UnitFacilityVisit ufv3 = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), chs, CHS_YARD_POS1, null);
        unitChs = ufv3.getUfvUnit();
        endHibernate();

        //------ Exclude Ingate Select task --------------------------
        startHibernateWithUser(getUserContext());
        excludeTranTask(TranSubTypeEnum.DM, "ingate", "SelectEmptyContainer");
        endHibernate();

        //------ submit-transaction1 for ingate -------------------------------------
        String submitTransaction1Ingate = getMessageXml(testKey, "submit-transaction1@ingate")
                .replace("%ctrNbr1%", ctrNbr1).replace("%chsNbr%", chsNbr);
        // Two ingate submits go through one visit, each naming its own container and the shared
        // chassis, and each transaction key is kept for the later stages.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction1Ingate);
        assertEquals("gate-response", eGateResponse.getName());

        Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);
        String tranGkey1 = eTruckTransaction.getAttribute("tran-key").getValue();

        //------ submit-transaction2 for ingate -------------------------------------
        String submitTransaction2Ingate = getMessageXml(testKey, "submit-transaction2@ingate")
                .replace("%ctrNbr2%", ctrNbr2).replace("%chsNbr%", chsNbr);
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction2Ingate);
        assertEquals("gate-response", eGateResponse.getName());

        eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);
        String tranGkey2 = eTruckTransaction.getAttribute("tran-key").getValue();

        //---- Stage done for ingate ------
        String stageDoneIngate = getMessageXml(testKey, "stage-done@ingate");
        // A single stage-done closes ingate for both transactions.
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneIngate);

        //------ Enable Yard place unit on truck task --------------------------
        startHibernateWithUser(getUserContext());
        includeTranTask(TranSubTypeEnum.DM, "yard", "PlaceUnitOnTruck", null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        //------ submit-transaction1 for yard -------------------------------------
        String submitTransaction1Yard = getMessageXml(testKey, "submit-transaction1@yard")
                .replace("%tranGkey1%", tranGkey1);
        // Each yard submit addresses its transaction through its own placeholder, %tranGkey1% or
        // %tranGkey2%.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction1Yard);
        assertEquals("gate-response", eGateResponse.getName());

        eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);

        //------ submit-transaction2 for yard -------------------------------------
        String submitTransaction2Yard = getMessageXml(testKey, "submit-transaction2@yard")
                .replace("%tranGkey2%", tranGkey2);
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction2Yard);
        assertEquals("gate-response", eGateResponse.getName());

        eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);

        //---- Stage done for Yard ------
        String stageDoneYard = getMessageXml(testKey, "stage-done@yard");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneYard);

        //------ submit-transaction1 for outgate insp task ------------------------
        String submitTransaction1OutgateInsp = getMessageXml(testKey, "submit-transaction1@outgate_insp")
                .replace("%tranGkey1%", tranGkey1);
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction1OutgateInsp);
        assertEquals("gate-response", eGateResponse.getName());

        eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);

        //------ submit-transaction2 for outgate insp task ------------------------
        String submitTransaction2OutgateInsp = getMessageXml(testKey, "submit-transaction2@outgate_insp")
                .replace("%tranGkey2%", tranGkey2);
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction2OutgateInsp);
        assertEquals("gate-response", eGateResponse.getName());

        eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);

        //---- Stage done for outgate Insp task ------
        String stageDoneOutgateInsp = getMessageXml(testKey, "stage-done@outgate_insp");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneOutgateInsp);

        //------ Enable Outgate Create New Doc task ------
        startHibernateWithUser(getUserContext());
        // Before outgate, CreateDocument is included for DM at the outgate stage with ON_TROUBLE
        // timing and the docTypeId parameter table.
        includeTranTask(TranSubTypeEnum.DM, "outgate", "CreateDocument", params1, GateTaskTimingEnum.ON_TROUBLE);
        endHibernate();

        //------ submit-transaction1 for outgate -------------------------------------
        String submitTransaction1Outgate = getMessageXml(testKey, "submit-transaction1@outgate")
                .replace("%ctrNbr1%", ctrNbr1).replace("%chsNbr%", chsNbr);
        // The outgate templates fill container and chassis ids rather than transaction keys, and
        // each of the two submits must return COMPLETE.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction1Outgate);
        assertEquals("gate-response", eGateResponse.getName());

        eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("COMPLETE", tranStatus);

        //------ submit-transaction2 for outgate  -------------------------------------
        String submitTransaction2Outgate = getMessageXml(testKey, "submit-transaction2@outgate")
                .replace("%ctrNbr2%", ctrNbr2).replace("%chsNbr%", chsNbr);
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction2Outgate);
        assertEquals("gate-response", eGateResponse.getName());

        eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("COMPLETE", tranStatus);

        //------ Verify Unit Combo should contain 3 nodes-------------------------------------
        startHibernateAtYard1111();
        TruckTransaction tran1 = (TruckTransaction)
                HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey1));
        Unit unit1 = tran1.getTranUnit();
        UnitCombo uc1 = unit1.getUnitCombo();
        assertNotNull("Unit combo is created", uc1);

        TruckTransaction tran2 = (TruckTransaction)
                HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey2));
        Unit unit2 = tran2.getTranUnit();
        UnitCombo uc2 = unit2.getUnitCombo();
        assertNotNull("Unit combo is created", uc2);

        // Both units share one combo of three nodes: two PRIMARY containers and one CARRIAGE
        // chassis. Walking the nodes removes PRIMARY twice and CARRIAGE once, which empties the
        // list.
        assertEquals("Both unit combos are same", uc1, uc2);
        assertEquals("Unit combo contains 3 unit nodes", 3, uc1.size());
        assertTrue("Unit Combo has nodes with PRIMARY, PRIMARY and CARRIAGE roles",
                unitComoboMatchesRoleList(uc1, Lists.newArrayList(
                        EqUnitRoleEnum.PRIMARY, EqUnitRoleEnum.PRIMARY, EqUnitRoleEnum.CARRIAGE)));
        endHibernate();

        //------ stage-done for outgate to end the visit -------------------------------------
        pauseTruck(Short.parseShort("2000"));
        // Sent after the pause, once both transactions are COMPLETE and the combo has been
        // checked, to end the visit.
        String stageDoneOutgate = getMessageXml(testKey, "stage-done@outgate");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneOutgate);

    }

    @Override
    protected List<String> getExpectedStageIds() {

        // Returns a new empty list on each call, so this suite declares no expected stage ids.
        return new ArrayList<String>();
    }

    @Override
    public void createGate() {
        LOGGER.info("Create UMR Gate");
        RoadTestDataManager rtm = RoadTestDataManager.getInstance();

        // _gate is assigned first because every lane call below takes it as an argument; lanes
        // come from the RoadTestDataManager instance.
        _gate = rtm.findOrCreateGateWithDefaultStages(UMR_GATE_ID, UMR_GATE_CONFIGURATION);
        _entryLane1 = rtm.findOrCreateGateLane(_gate, "IGL1", GateLaneClassEnum.IN);
        // Each gate lane is set to need no appointment right after it is found or created.
        _entryLane1.setGatelnNeedsAppointment(false);
        _entryLane2 = rtm.findOrCreateGateLane(_gate, "IGL2", GateLaneClassEnum.IN);
        _entryLane2.setGatelnNeedsAppointment(false);

        // The exchange area and its two lanes are found or created by name, independently of the
        // gate.
        _xcharea = ExchangeArea.findOrCreate("XCHA");
        _exchangeLane1 = ExchangeLane.findOrCreate("XL1", _xcharea);
        _exchangeLane2 = ExchangeLane.findOrCreate("XL2", _xcharea);

        _exitLane1 = rtm.findOrCreateGateLane(_gate, "OGL1", GateLaneClassEnum.OUT);
        _exitLane1.setGatelnNeedsAppointment(false);
        _exitLane2 = rtm.findOrCreateGateLane(_gate, "OGL2", GateLaneClassEnum.OUT);
        _exitLane2.setGatelnNeedsAppointment(false);

        _troubleLane1 = rtm.findOrCreateGateLane(_gate, "TR1", GateLaneClassEnum.TROUBLE);
        _troubleLane1.setGatelnNeedsAppointment(false);

        _troubleLane2 = rtm.findOrCreateGateLane(_gate, "TR2", GateLaneClassEnum.TROUBLE);
        _troubleLane2.setGatelnNeedsAppointment(false);


        // TROUBLE is registered with TROUBLE usage, and the other four types with ANY usage.
        // TROUBLE is the document type that params1 names in
        // testUMRTwoContainerDeliveriesOnChassis.
        DocumentType.findOrCreateDocumentType("TROUBLE", "Trouble Ticket", DocTypeUsageEnum.TROUBLE);
        DocumentType.findOrCreateDocumentType("DROPOFF", "Dropoff Ticket", DocTypeUsageEnum.ANY);
        DocumentType.findOrCreateDocumentType("PICKUP", "Pickup Ticket", DocTypeUsageEnum.ANY);
        DocumentType.findOrCreateDocumentType("INFO", "Info Ticket", DocTypeUsageEnum.ANY);
        DocumentType.findOrCreateDocumentType("EIR", "EIR", DocTypeUsageEnum.ANY);
        assertNotNull(_gate);
    }

    @Override
    protected String getPrefix() {
        // Returns the constant UMR.
        return CTR_PREFIX;
    }

    // Empty body: the settings this suite writes are stored in setUp instead.
    @Override
    protected void configSettings() {

    }

    /**
     * Check if the Unit Combo contains UNIT NOdes with all the roles in the list
     *
     * @param inUc           - Unit Combo to be inspected
     * @param inEqRoleList - List of roles which the combo must contain
     * @return <code>true</code> if the above is valid, <code>false</code> otherise
     */
    private boolean unitComoboMatchesRoleList(UnitCombo inUc, List<EqUnitRoleEnum> inEqRoleList) {
        // Walks each node of the combo and removes one list entry equal to the node's role; a node
        // whose role is no longer in the list removes nothing. Extra nodes never make the result
        // false, which is why each caller also asserts the combo size.
        Iterator<UnitNode> unitNodeItr = inUc.iterator();
        while (unitNodeItr.hasNext()) {
            UnitNode un = unitNodeItr.next();
            // List.remove(Object) drops only the first equal entry, so a role listed twice needs
            // two nodes with that role. The caller's list is modified in place, which is why each
            // call site builds a new list.
            inEqRoleList.remove(un.getRole());
        }
        // True only when every listed role was matched by a distinct node. For example, nodes
        // PRIMARY, PRIMARY, CARRIAGE checked against [PRIMARY, PRIMARY, CARRIAGE] empty the list
        // and return true; checked against [PRIMARY, CARRIAGE, ACCESSORY], ACCESSORY remains and
        // the method returns false.
        return inEqRoleList.isEmpty();
    }

    // Empty body: no appointment time slots are created for this suite, matching the gate lanes
    // that are set to need no appointment.
    @Override
    protected void createAppointmentTimeSlots() {
    }

    private static void excludeTranTask(TranSubTypeEnum inTranType, String inStageId, String inTaskId) {
        // Looks the suite's gate up by UMR_GATE_ID, then passes it with the stage, sub type and
        // task id to RoadTestUtils.excludeTask.
        Gate gate = Gate.findGateById(UMR_GATE_ID, true);
        RoadTestUtils.excludeTask(gate, false, inStageId, inTranType, inTaskId);
    }

    private static void excludeVisitTask(String inStageId, String inTaskId, GateTaskTimingEnum inGateTaskTiming) {
        Gate gate = Gate.findGateById(UMR_GATE_ID, true);
        RoadTestUtils.excludeTask(gate, false, inStageId, inTaskId, inGateTaskTiming);
    }

    private static void includeTranTask(TranSubTypeEnum inTranType, String inStageId, String inTaskId, String[][] params, GateTaskTimingEnum inGateTaskTimingEnum) {
        Gate gate = Gate.findGateById(UMR_GATE_ID, true);
        // excludeTask is called on the same gate, stage, sub type and task id before includeTask,
        // so each include starts from an exclude for that task, whatever an earlier test left.
        RoadTestUtils.excludeTask(gate, false, inStageId, inTranType, inTaskId);
        // includeTask receives the parameter table and timing from the caller; callers pass null
        // when the task takes no parameters.
        RoadTestUtils.includeTask(gate, false, inStageId, inTranType, inTaskId, params, inGateTaskTimingEnum);
    }

    private static void includeVisitTask(String inStageId, String inTaskId, GateTaskTimingEnum inGateTaskTiming, String[][] params) {
        Gate gate = Gate.findGateById(UMR_GATE_ID, true);
        RoadTestUtils.excludeTask(gate, false, inStageId, inTaskId, inGateTaskTiming);
        RoadTestUtils.includeTask(gate, false, inStageId, inTaskId, params, inGateTaskTiming);
    }

    // Static logger used by createGate.
    private static final Logger LOGGER = Logger.getLogger(GateUnitModelRefactoringSaTestSuite.class);

    private static void pauseTruck(Short inPauseDuration) {
        try {
            // The Short is unboxed and widened to long for Thread.sleep, which takes milliseconds;
            // 2000 gives a two-second pause.
            Thread.sleep(inPauseDuration);
        } catch (InterruptedException ex) {
            // On interrupt, the thread's interrupt flag is set again and the method returns early
            // instead of throwing, so the caller continues after a shorter pause.
            Thread.currentThread().interrupt();
        }
    }

}
