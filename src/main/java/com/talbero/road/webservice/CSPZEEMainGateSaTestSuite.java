/*
 * Runs integration tests of gate appointment and gate transaction handling against the gate
 * CSP_GATE_ID, which setUp builds from the CSPZEEMAIN.xml configuration and binds to the
 * CSP_RULE_SET quota rule set. One test drives XML web-service messages through a chain of steps:
 * appointment, truck-visit appointment, truck visit, in-gate transaction, stage-done and
 * inspection transaction. Those messages come from the sample sets of the messages file and are
 * patched by string replacement, and the test then checks the unit's equipment grade. The other
 * tests purge earlier data and add appointment tasks to the gate. They then create quota time
 * slots and an order with two order items of quantity 1, and submit GateAppointment CRUD requests
 * until an order-quantity error key is expected. Keys pass from short yard-scoped sessions back to
 * the test body through one-element arrays, and a finally block deletes every appointment key that
 * was recorded.
 */
package com.talbero.road.webservice;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.N4EntityScoper;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.road.BaseRoadTestCase;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.security.test.AuthenticationUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

public class CSPZEEMainGateSaTestSuite extends BaseGateWebservice2TestCase {    
    /**
     * Gate configuration fetched from GateConfigFactory for _cspGate, once the gate and its
     * rule-set field are in place; setUp replaces it on every run with the flags false and true.
     */
    private CachedGateConfiguration _cspConfig;
    /**
     * Gate found or created in setUp with default stages. Each appointment test copies its key
     * into the appointment field changes and adds or excludes appointment tasks on it inside a
     * yard session.
     */
    private Gate                    _cspGate;
    protected ConfigProvider        _cspCp;
    /**
     * Admin context returned by getAdminUserContextAtYrd1111 during setUp; it opens the setup
     * session and is the source of _cspScopeIds.
     */
    protected UserContext           _cspUser;
    /**
     * Scope coordinate ids derived from _cspUser; every web-service call in this class sends them
     * alongside the user context.
     */
    protected String                _cspScopeIds;
    /**
     * Gate configuration file handed to findOrCreateGateWithDefaultStages together with
     * CSP_GATE_ID.
     */
    private static final String     CSP_GATE_CONFIG = "CSPZEEMAIN.xml";
    private static final String     CSP_GATE_ID     = "CSP";
    /**
     * Returned by getPrefix so the base class can build its own names from it.
     */
    private static final String     PREFIX          = "CSP";
    /**
     * Messages file returned by getApiMessagesFilename; setUp loads it and keeps the sample-set
     * children of its root.
     */
    private static final String     API_MESSAGES    = "AGW-M-GCS-messages.xml";    
    /**
     * Quota rule set id with three uses: setUp binds the set to the gate, each appointment test
     * finds or creates it, and createAppointmentTimeSlots passes it to the base helper.
     */
    private static final String     RULE_SET_ID     = "CSP_RULE_SET";    
    /**
     * Rule id each appointment test looks up inside the RULE_SET_ID set; the rule found is the one
     * the time slots are created for.
     */
    private static final String     GAPPT_RULE_ID   = "CSP_GAPPT_RULE";     
    /**
     * Passed only to createDefaultAppointmentTimeSlots, next to the gate appointment rule id.
     */
    private static final String     TVAPPT_RULE_ID  = "CSP_TVAPPT_RULE";    
    /**
     * Sample-set elements from the messages root, rebuilt as a new list in every setUp so entries
     * never accumulate across test methods.
     */
    private List<Element>           _messageSetList;
    /**
     * Passes the test name straight to the base case; all other state is prepared in setUp.
     */
    public CSPZEEMainGateSaTestSuite(String inS) {
        super(inS);        
    }

    /**
     * Prepares shared state before each test in a fixed order. The base setup runs first, then the
     * sample sets are read from the messages file, then the admin context is built. Only then does
     * a session under that context create the gate, bind the rule set, register document types and
     * load the gate configuration. Any exception inside that session becomes a test failure
     * carrying the full stack trace, so a setup problem shows where it arose rather than as a bare
     * message.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // Singleton test-data helper; here it is used only to find or create the gate.
        RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        Document dMessages = XmlUtil.load(getApiMessagesFilename());
        Element eRoot = dMessages.getRootElement();
        _messageSetList = new ArrayList<Element>();        
        // getChildren returns only the direct children named sample-set; any other root children
        // are not kept.
        _messageSetList.addAll(eRoot.getChildren("sample-set"));
        // This overridden call opens and ends its own global-user session. It runs before
        // startHibernateWithUser, so the two sessions do not overlap.
        _cspUser = getAdminUserContextAtYrd1111();
        startHibernateWithUser(_cspUser);        
        try {
            // Derived from the user just authenticated at yard scope; later web-service calls
            // reuse this string instead of recomputing it.
            _cspScopeIds = BaseRoadTestCase.getScopeCoordinateIds(_cspUser);
            // Reuses the gate if one with this id exists, otherwise builds it from the
            // configuration file with default stages.
            _cspGate = rtm.findOrCreateGateWithDefaultStages(CSP_GATE_ID, CSP_GATE_CONFIG);
            // The rule set is only looked up by id here; nothing in setUp creates it. The tests
            // and createAppointmentTimeSlots work with the same id.
            AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
            // Stores the looked-up set in the gate's appointment rule-set field before the
            // configuration is read below.
            _cspGate.setFieldValue(RoadField.GATE_APPT_RULE_SET, ruleSet);
            // Makes sure five document types exist. TROUBLE is registered with the TROUBLE usage,
            // and DROPOFF, PICKUP, INFO and EIR are registered with ANY.
            DocumentType.findOrCreateDocumentType("TROUBLE", "Trouble Ticket", DocTypeUsageEnum.TROUBLE);
            DocumentType.findOrCreateDocumentType("DROPOFF", "Dropoff Ticket", DocTypeUsageEnum.ANY);
            DocumentType.findOrCreateDocumentType("PICKUP", "Pickup Ticket", DocTypeUsageEnum.ANY);
            DocumentType.findOrCreateDocumentType("INFO", "Info Ticket", DocTypeUsageEnum.ANY);
            DocumentType.findOrCreateDocumentType("EIR", "EIR", DocTypeUsageEnum.ANY);
            // Loaded last, after the gate and its rule-set field are set, so the configuration is
            // read from the gate in its final state.
            _cspConfig = GateConfigFactory.getGateConfiguration(_cspGate, false, true);
        } catch (Exception e) {
            // getStackTrace renders the whole exception chain as text, so the failure message
            // shows the root cause.
            BaseRoadTestCase.fail(ExceptionUtils.getStackTrace(e));
        }        
        // Closes the session opened by startHibernateWithUser.
        endHibernate();
    }  
    
    /**
     * Follows one empty container through the web-service gate flow and checks that an inspection
     * grade reaches its unit. The create-appointment response gives the appointment number, which
     * fills %apptNbr% in the truck-visit appointment message. That response's appointment-nbr
     * fills %tvApptNbr% in create-truck-visit, and the returned tv-key fills %truckVisit_key% for
     * stage-done. The first appointment number also goes into the in-gate and inspection
     * transactions. Since every message needs a key from an earlier response, the steps cannot be
     * reordered.
     */
    public void testProcessApptNbrAndApplyInspValuesToUnit() {
        // The key selects this test's messages through getMessageXml. As the string "837" it also
        // serves as the id of the trucking company, driver and truck created below.
        final Long testKey = 837L;
        final String testId = String.valueOf(testKey);

        // Container id built by the base helper from the test key and index 1. The same id is
        // cleared, created, preadvised and inspected, and its unit is checked at the end.
        final String ctrId = getCtrId(testKey, 1);   
        final String gradeId = "GONE";
        // One-element array so the lambda below can hand the unit key back to the test body;
        // locals captured by a lambda must be effectively final.
        final Serializable[] unitGkey = new Serializable[]{null};
        //appointment date three days ahead
        final Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        // The pattern yields year, month and day joined by hyphens. That string replaces every
        // %date% token in the two appointment messages, so both ask for the same day three days
        // ahead.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        final String daysAhead3ddmmyyyy = df.format(daysAhead3);
        // Stays null if creating the appointment throws; the assertNotNull after the try then
        // fails the test at that point.
        Long appointmentNbr = null;

        // Runs in its own session and must finish before any data is created. A rerun with the
        // same key therefore starts with no earlier transactions for key 837 and no active unit
        // for the container.
        sessionForYard1111().invokeRunnable(()->{
            clearExistingTransactions(testKey);
            clearActiveUnit(ctrId);
        }).throwIfError();
        
        sessionForYard1111().invokeRunnable( () -> {
            // Type 2200 is used both for the container record and for the preadvised unit.
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            LineOperator lineOp = LineOperator.findOrCreateLineOperator("APL");
            // The unit is preadvised to arrive on the complex's generic truck visit and to leave
            // on its generic vessel visit.
            CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
            Facility fcy = ContextHelper.getThreadFacility();
            // The returned visit is discarded; the call only makes sure a generic truck carrier
            // visit exists for the thread's complex.
            CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(),LocTypeEnum.TRUCK);

            // Trucking company, driver and truck all take the test id as their identifiers; the
            // truck and driver are attached to this trucking company.
            TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(testId);
            TruckDriver.findOrCreate(testId,testId,testId,tc,null,null);
            Truck.findOrCreate(testId,testId,null,null,null,tc);
            // Creates the container equipment record, with TESTING as its data source, before a
            // unit is preadvised on it.
            Container.findOrCreateContainer(ctrId,"2200", DataSourceEnum.TESTING);

            //preadvise.
            UnitManager um = (UnitManager)Roastery.getBean("unitManager");
            // Preadvises a storage, empty unit for the container with the line operator and the
            // two carrier visits above; the trailing nulls and false leave the remaining options
            // unset.
            UnitFacilityVisit ufv = um.findOrCreatePreadvisedUnit(fcy, ctrId, type2200, UnitCategoryEnum.STORAGE,
                    FreightKindEnum.MTY, lineOp, ibCv, obCv, DataSourceEnum.USER_LCL, null, null, null, null, null,
                    false);


            // Saved so the final check can reload the unit by key in a later session.
            unitGkey[0] = ufv.getUfvUnit().getUnitGkey();
        }).throwIfError();


        //create an appointment.
        try {
            // %date% is replaced before sending, and invokeBasicWSOk returns the response root for
            // the element checks that follow.
            Element eResponseAppt = invokeBasicWSOk(getUserContext(), _cspScopeIds, getMessageXml(testKey, "create-appointment").replace("%date%", daysAhead3ddmmyyyy));
            assertNotNull(eResponseAppt);
            Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
            assertNotNull(eAppointmentResponse);
            // assertAppointmentNbr checks the response and returns the number that every later
            // message needs.
            appointmentNbr =  assertAppointmentNbr(eAppointmentResponse);
        } catch (Exception inException) {
            // The exception is logged and not rethrown; the null check right after the try is what
            // fails the test.
            LOGGER.warn("Exception occurred while creating Appointment:" + inException);
        }
        assertNotNull(appointmentNbr);

        //create a truck visit appointment using the appointment nbr
        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment").replace("%date%", daysAhead3ddmmyyyy).replace("%apptNbr%", appointmentNbr.toString());
        // Sent with the same user context and scope ids as the first appointment, carrying both
        // the date and the first appointment number.
        Element eResponseAppt = invokeBasicWSOk(getUserContext(), _cspScopeIds, createTruckVisitAppointment);
        // Each assertHasElement call returns the named child, and that child is the starting point
        // for the next lookup.
        Element eCreateTVAppointmentResponse = assertHasElement(eResponseAppt, "create-truck-visit-appointment-response");
        Element eAppointmentNbr = assertHasElement(eCreateTVAppointmentResponse,"appointment-nbr");
        // The appointment-nbr text is read as a Long; it becomes %tvApptNbr% in the truck visit
        // message.
        Long tvapptNbr = XmlUtil.getElementLongValue(eAppointmentNbr);
        assert tvapptNbr != null;

        //create and associate a truck visit and the tv appt.
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit").replace("%tvApptNbr%",tvapptNbr.toString());
        // Creates the truck visit tied to the truck-visit appointment number substituted into the
        // message.
        Element eRespTruckVisit = invokeBasicWSOk(getUserContext(), _cspScopeIds, createTruckVisit);
        Element eCreateTruckVisitResp = assertHasElement(eRespTruckVisit,"create-truck-visit-response");
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResp);
        // Long.valueOf parses the tv-key attribute. If the attribute is missing, this raises
        // NumberFormatException rather than an assertion failure.
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));

        //submit in gate transaction
        String submitTran = getMessageXml(testKey, "submittransaction@ingate").replace("%apptNbr%",appointmentNbr.toString());
        // Sends the in-gate transaction for the first appointment number; submitTransaction
        // asserts that exactly one truck transaction came back.
        Long tranGkey = submitTransaction(testKey, submitTran);

        //call stage done.
        this.stageDone(getMessageXml(testKey,"stage-done").replace("%truckVisit_key%",tvGkey.toString()), TruckVisitStatusEnum.OK);

        //create a gate inspection for the unit.
        sessionForYard1111().invokeRunnable(() -> {

            // The grade id here is the same literal that the last assertion compares with.
            EquipGrade grade = EquipGrade.findOrCreateEquipGrade("GONE");

            // Finds a recent inspection for the container or creates one, passing null and 5L as
            // the remaining arguments.
            RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrId, null, 5L);
            // The inspection stores the grade's key, not the grade object. The final check reads
            // the grade back from the unit after the inspection transaction has run.
            inspection.setFieldValue(RoadField.INSP_EQ_GRADE, grade.getEqgrdGkey());
        });



        //submit the inspection transaction
        String submitTranInspection = getMessageXml(testKey, "submittransaction@insp").replace("%apptNbr%",appointmentNbr.toString());
        // Second transaction, at the inspection stage, reusing the first appointment number; its
        // returned key replaces the in-gate one.
        tranGkey = submitTransaction(testKey, submitTranInspection);


        //confirm that the unit's Equip Grade has been set
        sessionForYard1111().throwIfError().invokeRunnable(() -> {
            // Reloads the unit by the key saved during preadvise, in a fresh session after all
            // transactions.
            Unit unit = Unit.hydrate(unitGkey[0]);
            assertNotNull(unit.getEqsGradeID());
            // Compares the id of the grade the unit refers to with the literal that was set on the
            // inspection.
            assertEquals("GONE",unit.getUnitGradeID().getEqgrdId());
        });
    }

    //purge the unit.
    public void purgeUnit(String inEqId, Complex inComplex) {
        // Needs an open session: every test wraps calls between startHibernateAtYard1111 and
        // endHibernate. An unknown equipment id makes this a no-op. Otherwise every unit the
        // complex holds for that equipment is purged, so reused container ids start each run
        // without units.
        Equipment equip = Equipment.findEquipment(inEqId);
        if (equip != null) {
            // Both beans are fetched on each call rather than kept in fields.
            UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
            UnitManager unitMgr = (UnitManager)Roastery.getBean("unitManager");

            // Limited to the complex passed in; the tests always pass the thread's complex.
            Collection<Unit> units = unitFinder.findAllUnitsUsingEq(inComplex, equip);
            for (Unit unit:units) {
                unitMgr.purgeUnit(unit);
            }
        }
    }

    //delete the specified booking.
    private void purgeBooking(String inEqoNbr, String inLineId) {
        // An unknown line id makes the method do nothing. Otherwise every booking matching the
        // number and line is deleted through carefulDelete, so more than one match is handled as
        // well.
        LineOperator line = LineOperator.findLineOperatorById(inLineId);
        if (line != null) {
            // Uses the finder held in _ordersFinder, which was looked up when this test object was
            // constructed.
            List<Booking> bkglst = _ordersFinder.findBookingByNbrAndLine(inEqoNbr, line);
            for (Booking bkg : bkglst) {
                // Each entry is null-checked before deletion.
                if (bkg != null) {
                    ArgoUtils.carefulDelete(bkg);
                }
            }
        }
    }



    //This tests picking the correct booking-item when creating the appointment.
    public void testAppointmentPickCorrectBookingItem() {
        // Builds a domestic empty booking with two order items of quantity 1, at sequence numbers
        // 1 and 3, and submits three DOM appointments for it, each with its own container and slot
        // key. Two items of quantity 1 give 1 + 1 = 2, so the first two submissions must succeed
        // and the third must be rejected with GATE__BKG_QTY_EXCEEDED. The domestic-booking
        // drop-off setting is switched on in a session and switched back to false in the finally
        // block, whatever the outcome.
        final Serializable[] gateGkey = new Serializable[]{null};
        // Only year, month and day are read from this calendar; they feed the slot bounds built in
        // a later session.
        final Calendar currentDate = getDate(0, 0, 0, 0);
        final int year = currentDate.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, with January as 0, and the value is passed to getDate in
        // that form.
        final int month = currentDate.get(Calendar.MONTH);
        final int day = currentDate.get(Calendar.DAY_OF_MONTH);
        // Built from the same day value and the figures 22 and 30, while the slots below use hour
        // 22 with minutes 0 and 59.
        final Date requestedDate = (getDate(day, 22, 30, 0, 0)).getTime();
        // One entry per submission. An entry whose submission is rejected stays null, and the
        // cleanup loop still visits it.
        final Serializable[] apptGkey = new Serializable[]{null, null, null};
        // These single-element arrays let the session lambdas and the callback pass the rule, slot
        // keys, order key and type key back to the test body.
        final AppointmentQuotaRule[] rules = {null};
        final Long[] slotGkey = {null, null, null};
        final Serializable[] bkgGkey = new Serializable[]{null};
        final Long[] eqTypeGkey = new Long[]{null};
        // Vessel visit id the booking is created on.
        final String cvId = "LAK095";
        final String bkgNbr = "LAKBKG06";
        final String eqTypId = "2200";
        // Three distinct container ids, one per submission, all purged before the test. Each test
        // uses its own ids and order number, so one test's purge does not remove another test's
        // data.
        final String ctrId1 = "LAKDOP9011";
        final String ctrId2 = "LAKDOP9021";
        final String ctrId3 = "LAKDOP9031";
        final String lineop = "LAK";
        //purge existing unit, if exist
        startHibernateAtYard1111();
        purgeUnit(ctrId1, ContextHelper.getThreadComplex());
        purgeUnit(ctrId2, ContextHelper.getThreadComplex());
        purgeUnit(ctrId3, ContextHelper.getThreadComplex());
        endHibernate();
        //purge existing Booking, if exist
        startHibernateAtYard1111();
        // Removes a booking left by an earlier run, so the order items below are created on a new
        // booking with quantity 1.
        purgeBooking(bkgNbr, lineop);
        endHibernate();

        // Everything after the purge sits inside try, so the finally block always deletes recorded
        // appointments and resets the setting.
        try {
            //create appt rule
            sessionForYard1111().invokeRunnable(() -> {
                // The rule set is found or created with a description; the rule is then only
                // looked up inside it by GAPPT_RULE_ID.
                AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Created in GateAppointmentSaTestSuite");
                AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(quotaRuleSet.getArulesetGkey(), GAPPT_RULE_ID);
                rules[0] = rule;
            }).throwIfError();

            // configure task
            sessionForYard1111().invokeRunnable(()->{
                // Switched on for this test only; the cleanup session in the finally block sets it
                // back to false.
                setSetting(ArgoConfig.DROPOFF_EMPTY_APPT_ALLOW_DOMESTIC_BKG, true);
                // The gate key is copied out so that the appointment field changes, built outside
                // any session, can name the gate.
                gateGkey[0] = _cspGate.getGateGkey();
                // Five RM appointment tasks run on submit, none with parameters here. The later
                // tests pass a checkAvailableQtyForAppt parameter to SelectOrderItem instead of
                // null.
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RM, "SelectOrderItem", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RM, "OrderQtyCheckIncludesPreadvice", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RM, "RejectAppointmentOrderItemQtyExceeded", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RM, "CreateContainerPreadvisedVisit", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RM, "CreateNewContainer", null, GateTaskTimingEnum.ON_SUBMIT);
            }).throwIfError();

            //create appt time slots
            sessionForYard1111().invokeRunnable(() -> {
                // Slot bounds use the day taken from currentDate with hour 22 and minutes 0 and
                // 59; the requested date above uses the same day.
                Date expectedStartDate = getDate(year, month, day, 22, 0, 0);
                Date expectedEndDate = getDate(year, month, day, 22, 59, 0);
                // Three lookups with identical rule, start, transaction type and end. Each
                // result's key goes into its own array entry, and each entry is paired with one
                // submission.
                AppointmentTimeSlot slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.RM, expectedEndDate);
                slotGkey[0] = slot.getAtslotGkey();
                slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.RM, expectedEndDate);
                slotGkey[1] = slot.getAtslotGkey();
                slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.RM, expectedEndDate);
                slotGkey[2] = slot.getAtslotGkey();
            }).throwIfError();



            //create vessel visit, Booking & booking-item
            MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        //create equip type
                        EquipType eqType = EquipType.findOrCreateEquipType(eqTypId);
                        // Type key captured for the GAPPT_CTR_EQUIP_TYPE field of every
                        // submission.
                        eqTypeGkey[0] = eqType.getEqtypGkey();
                        //create vessel visit
                        Facility fcy = ContextHelper.getThreadFacility();
                        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(fcy, cvId);
                        // The vessel visit is moved to the WORKING phase before the booking refers
                        // to it.
                        cv.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);
                        //create booking
                        ScopedBizUnit lop = LineOperator.findOrCreateLineOperator(lineop);
                        // The scoped business unit is resolved to a LineOperator so that its order
                        // flags can be updated.
                        LineOperator lineOperator = LineOperator.resolveLineOprFromScopedBizUnit(lop);
                        // Sets the order-item-not-unique and order-number-unique flags of the line
                        // operator to true before any order is created for it.
                        lineOperator.updateLineopOrderItemNotUnique(true);
                        lineOperator.updateLineopIsOrderNbrUnique(true);
                        

                        // Domestic empty booking on the vessel visit, using the facility's routing
                        // point and getRoutingPoint3(); its key becomes GAPPT_ORDER.
                        Booking bkg = Booking.findOrCreateBooking(bkgNbr, lop, cv, FreightKindEnum.MTY, cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), null, UnitCategoryEnum.DOMESTIC);
                        bkgGkey[0] = bkg.getEqboGkey();
                        // Quantity 1 at sequence 1 and quantity 1 at sequence 3, 2 units in all;
                        // the third appointment exceeds that total.
                        findOrCreateEquipmentOrderItemUsingSeqNo(bkg, 1l, eqType, 1l);
                        findOrCreateEquipmentOrderItemUsingSeqNo(bkg, 1l, eqType, 3l);
                        assertNotNull("Booking not found", bkg);
                    } catch (BizViolation inBizViolation) {
                        // failOnException turns the violation into a test failure that carries
                        // this context text.
                        failOnException("While creating Booking", inBizViolation);
                    }
                }
            });
            // Fails the test if the callback recorded any error message.
            assertTrueResponseSuccess(mc);

            //TEST THAT IT FAILS ON THE DOMESTIC APPT
            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(RoadApptsField.GAPPT_GATE, gateGkey[0]);
            changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.DOM);
            changes.setFieldChange(RoadApptsField.GAPPT_ORDER, bkgGkey[0]);
            changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId1);
            changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, eqTypeGkey[0]);
            changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, requestedDate);
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[0]);

            // Each submission is one GateAppointment CRUD operation sent through the
            // rodApptSubmitGateAppointment request under the test user context at the yard.
            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
            CrudOperation crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            BizResponse br = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            assertTrueResponseSuccess("No exception expected", br);
            // Key of the created appointment, recorded for cleanup.
            apptGkey[0] = br.getCreatedPrimaryKey();


            // Second container and second slot; every other field carries over from the first
            // submission.
            changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId2);
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[1]);

            // A fresh request and operation are built for every submission.
            request = new BizRequest(getTestUserContextAtYrd1111());
            crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            br = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            assertTrueResponseSuccess("No exception expected", br);
            apptGkey[1] = br.getCreatedPrimaryKey();


            //this one should fail because of the booking quantity exceeded.
            changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId3);
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[2]);

            request = new BizRequest(getTestUserContextAtYrd1111());
            crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            // The rejected response is read as a MessageCollector. assertResponseFailed requires
            // the GATE__BKG_QTY_EXCEEDED key specifically, not just any error.
            MessageCollector mc1 = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            assertResponseFailed("No Validation error thrown for Booking Item Quantity Exceeded", mc1, RoadPropertyKeys.GATE__BKG_QTY_EXCEEDED);

        } finally {
            //cleanup
            sessionForYard1111().invokeRunnable(() -> {
                // Loads each recorded appointment key and deletes any appointment found. The third
                // entry is never set, because that submission is expected to be rejected.
                for (Serializable gkey : apptGkey) {
                    GateAppointment gAppt = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, gkey);
                    if (gAppt != null) {
                        _hibernateApi.delete(gAppt, true);
                    }
                }
                // Restores the setting in the same cleanup session as the deletions.
                setSetting(ArgoConfig.DROPOFF_EMPTY_APPT_ALLOW_DOMESTIC_BKG, false);
            }).throwIfError();

        }
    }


    //DOMESTIC APPOINTMENTS ON AN ERO WITHOUT A CTR NUMBER, AVAILABLE QTY CHECK ON
    public void testDOMApptWithoutCtrNumberChecked() {
        // Same flow against an equipment receive order instead of a booking, with no container id
        // on any appointment, so no units are purged. SelectOrderItem receives
        // checkAvailableQtyForAppt set to True, and RejectContainerRequired is excluded for RM.
        // The order holds two items of quantity 1, at sequences 1 and 2, so two DOM appointments
        // succeed and the third must fail with GATE__BKG_QTY_EXCEEDED. Unlike the booking test,
        // the drop-off setting is left alone.
        final Serializable[] gateGkey = new Serializable[]{null};
        final Calendar currentDate = getDate(0, 0, 0, 0);
        final int year = currentDate.get(Calendar.YEAR);
        final int month = currentDate.get(Calendar.MONTH);
        final int day = currentDate.get(Calendar.DAY_OF_MONTH);
        // Requested date built the same way as in the booking test, so it shares the slots' day.
        final Date requestedDate = (getDate(day, 22, 30, 0, 0)).getTime();
        final Serializable[] apptGkey = new Serializable[]{null, null, null};
        final AppointmentQuotaRule[] rules = {null};
        final Long[] slotGkey = {null, null, null};
        final Serializable[] bkgGkey = new Serializable[]{null};
        final Long[] eqTypeGkey = new Long[]{null};
        final String bkgNbr = "LAKERO20";
        final String eqTypId = "2200";
        final String lineop = "LAK";
        //purge existing Booking, if exist
        startHibernateAtYard1111();
        // Only the order is purged, since this test names no containers.
        purgeBooking(bkgNbr, lineop);
        endHibernate();

        try {
            //create appt rule
            sessionForYard1111().invokeRunnable(() -> {
                // Rule set found or created under the shared id, then the gate appointment rule
                // looked up inside it.
                AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Created in GateAppointmentSaTestSuite");
                AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(quotaRuleSet.getArulesetGkey(), GAPPT_RULE_ID);
                rules[0] = rule;

            }).throwIfError();

            // configure task
            sessionForYard1111().invokeRunnable(()->{
                // Each inner pair is a parameter name and its value, handed to the SelectOrderItem
                // task.
                String[][] params = {{"checkAvailableQtyForAppt","True"}};
                gateGkey[0] = _cspGate.getGateGkey();
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RM, "SelectOrderItem", params, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RM, "OrderQtyCheckIncludesPreadvice", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RM, "RejectAppointmentOrderItemQtyExceeded", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RM, "CreateContainerPreadvisedVisit", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RM, "CreateNewContainer", null, GateTaskTimingEnum.ON_SUBMIT);
                // The RM appointments here carry no container id, and this call removes
                // RejectContainerRequired from the RM appointment tasks.
                RoadTestUtils.excludeTask(_cspGate, false, "appointment", TranSubTypeEnum.RM, "RejectContainerRequired");
            }).throwIfError();

            //create appt time slots
            sessionForYard1111().invokeRunnable(() -> {
                Date expectedStartDate = getDate(year, month, day, 22, 0, 0);
                Date expectedEndDate = getDate(year, month, day, 22, 59, 0);
                // Three slot lookups with identical arguments, as in the booking test; each key
                // pairs with one submission.
                AppointmentTimeSlot slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.RM, expectedEndDate);
                slotGkey[0] = slot.getAtslotGkey();
                slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.RM, expectedEndDate);
                slotGkey[1] = slot.getAtslotGkey();
                slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.RM, expectedEndDate);
                slotGkey[2] = slot.getAtslotGkey();
            }).throwIfError();



            //create ERO & order items
            MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        //create equip type
                        EquipType eqType = EquipType.findOrCreateEquipType(eqTypId);
                        eqTypeGkey[0] = eqType.getEqtypGkey();
                        Facility fcy = ContextHelper.getThreadFacility();
                        //create ERO
                        ScopedBizUnit lop = LineOperator.findOrCreateLineOperator(lineop);
                        LineOperator lineOperator = LineOperator.resolveLineOprFromScopedBizUnit(lop);
                        lineOperator.updateLineopOrderItemNotUnique(true);
                        lineOperator.updateLineopIsOrderNbrUnique(true);
                        // Empty receive order with no carrier visit; its key fills GAPPT_ORDER.
                        EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(bkgNbr, lop, FreightKindEnum.MTY);
                        bkgGkey[0] = ero.getEqboGkey();
                        // Quantity 1 at sequences 1 and 2, so the order covers 1 + 1 = 2
                        // appointments.
                        findOrCreateEquipmentOrderItemUsingSeqNo(ero, 1l, eqType, 1l);
                        findOrCreateEquipmentOrderItemUsingSeqNo(ero, 1l, eqType, 2l);
                        assertNotNull("ERO not found", ero);
                    } catch (BizViolation inBizViolation) {
                        failOnException("While creating ERO", inBizViolation);
                    }
                }
            });
            assertTrueResponseSuccess(mc);

            //TEST THAT IT FAILS ON THE DOMESTIC APPT
            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(RoadApptsField.GAPPT_GATE, gateGkey[0]);
            changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.DOM);
            changes.setFieldChange(RoadApptsField.GAPPT_ORDER, bkgGkey[0]);
            // No GAPPT_CTR_ID is set for any of the three submissions.
            changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, eqTypeGkey[0]);
            changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, requestedDate);
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[0]);

            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
            CrudOperation crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            BizResponse br = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            assertTrueResponseSuccess("No exception expected", br);
            apptGkey[0] = br.getCreatedPrimaryKey();


            // Only the slot changes between submissions here.
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[1]);
            request = new BizRequest(getTestUserContextAtYrd1111());
            crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            br = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            assertTrueResponseSuccess("No exception expected", br);
            apptGkey[1] = br.getCreatedPrimaryKey();


            //this one should fail because of the booking quantity exceeded.
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[2]);
            request = new BizRequest(getTestUserContextAtYrd1111());
            crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            // Third submission; with two already recorded against the 2-unit order, the quantity
            // key must be reported.
            MessageCollector mc1 = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            assertResponseFailed("No Validation error thrown for Booking Item Quantity Exceeded", mc1, RoadPropertyKeys.GATE__BKG_QTY_EXCEEDED);

        } finally {
            //cleanup
            sessionForYard1111().invokeRunnable(() -> {
                for (Serializable gkey : apptGkey) {
                    GateAppointment gAppt = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, gkey);
                    if (gAppt != null) {
                        _hibernateApi.delete(gAppt, true);
                    }
                }
            }).throwIfError();

        }
    }


    //DOMESTIC APPOINTMENTS ON AN ERO WITHOUT A CTR NUMBER, AVAILABLE QTY CHECK OFF
    public void testDOMApptWithoutCtrNumberUnChecked() {
        // Same receive-order flow without container ids, but with checkAvailableQtyForAppt set to
        // False and its own order number. Only one appointment is expected to succeed. The second
        // submission, which uses the third slot key, must already fail with
        // GATE__BKG_QTY_EXCEEDED.
        final Serializable[] gateGkey = new Serializable[]{null};
        final Calendar currentDate = getDate(0, 0, 0, 0);
        final int year = currentDate.get(Calendar.YEAR);
        final int month = currentDate.get(Calendar.MONTH);
        final int day = currentDate.get(Calendar.DAY_OF_MONTH);
        final Date requestedDate = (getDate(day, 22, 30, 0, 0)).getTime();
        final Serializable[] apptGkey = new Serializable[]{null, null, null};
        final AppointmentQuotaRule[] rules = {null};
        final Long[] slotGkey = {null, null, null};
        final Serializable[] bkgGkey = new Serializable[]{null};
        final Long[] eqTypeGkey = new Long[]{null};
        final String bkgNbr = "LAKERO21";
        final String eqTypId = "2200";
        final String lineop = "LAK";
        //purge existing Booking, if exist
        startHibernateAtYard1111();
        // Order number differs from the checked variant, so the two tests purge and create
        // separate orders.
        purgeBooking(bkgNbr, lineop);
        endHibernate();

        try {
            //create appt rule
            sessionForYard1111().invokeRunnable(() -> {
                AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Created in GateAppointmentSaTestSuite");
                AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(quotaRuleSet.getArulesetGkey(), GAPPT_RULE_ID);
                rules[0] = rule;
            }).throwIfError();

            // configure task
            sessionForYard1111().invokeRunnable(()->{
                // False is the only difference in task setup from the checked variant without
                // container ids.
                String[][] params = {{"checkAvailableQtyForAppt","False"}};
                gateGkey[0] = _cspGate.getGateGkey();
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RM, "SelectOrderItem", params, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RM, "OrderQtyCheckIncludesPreadvice", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RM, "RejectAppointmentOrderItemQtyExceeded", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RM, "CreateContainerPreadvisedVisit", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RM, "CreateNewContainer", null, GateTaskTimingEnum.ON_SUBMIT);
                // RejectContainerRequired is excluded here too, matching appointments that carry
                // no container id.
                RoadTestUtils.excludeTask(_cspGate, false, "appointment", TranSubTypeEnum.RM, "RejectContainerRequired");
            }).throwIfError();

            //create appt time slots
            sessionForYard1111().invokeRunnable(() -> {
                Date expectedStartDate = getDate(year, month, day, 22, 0, 0);
                Date expectedEndDate = getDate(year, month, day, 22, 59, 0);
                AppointmentTimeSlot slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.RM, expectedEndDate);
                slotGkey[0] = slot.getAtslotGkey();
                slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.RM, expectedEndDate);
                slotGkey[1] = slot.getAtslotGkey();
                slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.RM, expectedEndDate);
                slotGkey[2] = slot.getAtslotGkey();
            }).throwIfError();



            //create ERO & order items
            MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        //create equip type
                        EquipType eqType = EquipType.findOrCreateEquipType(eqTypId);
                        eqTypeGkey[0] = eqType.getEqtypGkey();
                        Facility fcy = ContextHelper.getThreadFacility();
                        //create ERO
                        ScopedBizUnit lop = LineOperator.findOrCreateLineOperator(lineop);
                        LineOperator lineOperator = LineOperator.resolveLineOprFromScopedBizUnit(lop);
                        lineOperator.updateLineopOrderItemNotUnique(true);
                        lineOperator.updateLineopIsOrderNbrUnique(true);
                        // Receive order with the same two items of quantity 1 as the checked
                        // variant.
                        EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(bkgNbr, lop, FreightKindEnum.MTY);
                        bkgGkey[0] = ero.getEqboGkey();
                        findOrCreateEquipmentOrderItemUsingSeqNo(ero, 1l, eqType, 1l);
                        findOrCreateEquipmentOrderItemUsingSeqNo(ero, 1l, eqType, 2l);
                        assertNotNull("ERO not found", ero);
                    } catch (BizViolation inBizViolation) {
                        failOnException("While creating ERO", inBizViolation);
                    }
                }
            });
            assertTrueResponseSuccess(mc);

            //TEST THAT IT FAILS ON THE DOMESTIC APPT
            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(RoadApptsField.GAPPT_GATE, gateGkey[0]);
            changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.DOM);
            changes.setFieldChange(RoadApptsField.GAPPT_ORDER, bkgGkey[0]);
            changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, eqTypeGkey[0]);
            changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, requestedDate);
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[0]);

            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
            CrudOperation crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            BizResponse br = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            assertTrueResponseSuccess("No exception expected", br);
            // The first appointment key is recorded. The second entry stays null because the next
            // submission is expected to be rejected.
            apptGkey[0] = br.getCreatedPrimaryKey();


            //this one should fail because of the booking quantity exceeded.
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[2]);
            request = new BizRequest(getTestUserContextAtYrd1111());
            crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            // Rejection is expected on the second submission, one submission earlier than in the
            // checked variant.
            MessageCollector mc1 = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            assertResponseFailed("No Validation error thrown for Booking Item Quantity Exceeded", mc1, RoadPropertyKeys.GATE__BKG_QTY_EXCEEDED);

        } finally {
            //cleanup
            sessionForYard1111().invokeRunnable(() -> {
                for (Serializable gkey : apptGkey) {
                    GateAppointment gAppt = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, gkey);
                    if (gAppt != null) {
                        _hibernateApi.delete(gAppt, true);
                    }
                }
            }).throwIfError();

        }
    }




    //DOMESTIC APPOINTMENTS ON AN ERO WITH A CTR NUMBER, AVAILABLE QTY CHECK ON
    public void testDOMApptWithCtrNumberChecked() {
        // Receive-order variant with container ids: three units are purged first, each appointment
        // names its own container, and RejectContainerRequired stays in the RM task set. With the
        // quantity check on and two items of quantity 1, the first two appointments succeed and
        // the third must fail with GATE__BKG_QTY_EXCEEDED.
        final Serializable[] gateGkey = new Serializable[]{null};
        final Calendar currentDate = getDate(0, 0, 0, 0);
        final int year = currentDate.get(Calendar.YEAR);
        final int month = currentDate.get(Calendar.MONTH);
        final int day = currentDate.get(Calendar.DAY_OF_MONTH);
        final Date requestedDate = (getDate(day, 22, 30, 0, 0)).getTime();
        final Serializable[] apptGkey = new Serializable[]{null, null, null};
        final AppointmentQuotaRule[] rules = {null};
        final Long[] slotGkey = {null, null, null};
        final Serializable[] bkgGkey = new Serializable[]{null};
        final Long[] eqTypeGkey = new Long[]{null};
        final String bkgNbr = "LAKERO22";
        final String eqTypId = "2200";
        final String ctrId1 = "LAKERO9311";
        final String ctrId2 = "LAKERO9321";
        final String ctrId3 = "LAKERO9331";
        final String lineop = "LAK";
        //purge existing unit, if exist
        startHibernateAtYard1111();
        // Clears any units a previous run left on these three container ids before the order is
        // purged.
        purgeUnit(ctrId1, ContextHelper.getThreadComplex());
        purgeUnit(ctrId2, ContextHelper.getThreadComplex());
        purgeUnit(ctrId3, ContextHelper.getThreadComplex());
        endHibernate();
        //purge existing Booking, if exist
        startHibernateAtYard1111();
        purgeBooking(bkgNbr, lineop);
        endHibernate();

        try {
            //create appt rule
            sessionForYard1111().invokeRunnable(() -> {
                AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Created in GateAppointmentSaTestSuite");
                AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(quotaRuleSet.getArulesetGkey(), GAPPT_RULE_ID);
                rules[0] = rule;
            }).throwIfError();

            // configure task
            sessionForYard1111().invokeRunnable(()->{
                // Quantity check on for SelectOrderItem; no task is excluded in this variant.
                String[][] params={{"checkAvailableQtyForAppt","True"}};
                gateGkey[0] = _cspGate.getGateGkey();
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RM, "SelectOrderItem",params, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RM, "OrderQtyCheckIncludesPreadvice", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RM, "RejectAppointmentOrderItemQtyExceeded", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RM, "CreateContainerPreadvisedVisit", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RM, "CreateNewContainer", null, GateTaskTimingEnum.ON_SUBMIT);
            }).throwIfError();

            //create appt time slots
            sessionForYard1111().invokeRunnable(() -> {
                Date expectedStartDate = getDate(year, month, day, 22, 0, 0);
                Date expectedEndDate = getDate(year, month, day, 22, 59, 0);
                AppointmentTimeSlot slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.RM, expectedEndDate);
                slotGkey[0] = slot.getAtslotGkey();
                slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.RM, expectedEndDate);
                slotGkey[1] = slot.getAtslotGkey();
                slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.RM, expectedEndDate);
                slotGkey[2] = slot.getAtslotGkey();
            }).throwIfError();



            //create ERO & order items
            MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        //create equip type
                        EquipType eqType = EquipType.findOrCreateEquipType(eqTypId);
                        eqTypeGkey[0] = eqType.getEqtypGkey();
                        Facility fcy = ContextHelper.getThreadFacility();
                        //create ERO
                        ScopedBizUnit lop = LineOperator.findOrCreateLineOperator(lineop);
                        LineOperator lineOperator = LineOperator.resolveLineOprFromScopedBizUnit(lop);
                        lineOperator.updateLineopOrderItemNotUnique(true);
                        lineOperator.updateLineopIsOrderNbrUnique(true);
                        // Empty receive order under its own number, with two items of quantity 1
                        // following.
                        EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(bkgNbr, lop, FreightKindEnum.MTY);
                        bkgGkey[0] = ero.getEqboGkey();
                        findOrCreateEquipmentOrderItemUsingSeqNo(ero, 1l, eqType, 1l);
                        findOrCreateEquipmentOrderItemUsingSeqNo(ero, 1l, eqType, 2l);
                        assertNotNull("ERO not found", ero);
                    } catch (BizViolation inBizViolation) {
                        failOnException("While creating ERO", inBizViolation);
                    }
                }
            });
            assertTrueResponseSuccess(mc);

            //TEST THAT IT FAILS ON THE DOMESTIC APPT
            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(RoadApptsField.GAPPT_GATE, gateGkey[0]);
            changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.DOM);
            changes.setFieldChange(RoadApptsField.GAPPT_ORDER, bkgGkey[0]);
            // Container for the first submission; the next two replace it with the second and
            // third ids.
            changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId1);
            changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, eqTypeGkey[0]);
            changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, requestedDate);
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[0]);

            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
            CrudOperation crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            BizResponse br = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            assertTrueResponseSuccess("No exception expected", br);
            apptGkey[0] = br.getCreatedPrimaryKey();


            changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId2);
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[1]);

            request = new BizRequest(getTestUserContextAtYrd1111());
            crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            br = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            assertTrueResponseSuccess("No exception expected", br);
            apptGkey[1] = br.getCreatedPrimaryKey();


            //this one should fail because of the booking quantity exceeded.
            changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId3);
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[2]);

            request = new BizRequest(getTestUserContextAtYrd1111());
            crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            MessageCollector mc1 = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            // Third container, third slot: the order's two units are already taken by the first
            // two appointments.
            assertResponseFailed("No Validation error thrown for Booking Item Quantity Exceeded", mc1, RoadPropertyKeys.GATE__BKG_QTY_EXCEEDED);

        } finally {
            //cleanup
            sessionForYard1111().invokeRunnable(() -> {
                for (Serializable gkey : apptGkey) {
                    GateAppointment gAppt = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, gkey);
                    if (gAppt != null) {
                        _hibernateApi.delete(gAppt, true);
                    }
                }
            }).throwIfError();

        }
    }



    //DOMESTIC APPOINTMENTS ON AN ERO WITH A CTR NUMBER, AVAILABLE QTY CHECK OFF
    public void testDOMApptWithCtrNumberUnChecked() {
        // Same as the checked container variant except that checkAvailableQtyForAppt is False and
        // the order and container ids differ. Here too the first two appointments must succeed and
        // only the third must fail with GATE__BKG_QTY_EXCEEDED.
        final Serializable[] gateGkey = new Serializable[]{null};
        final Calendar currentDate = getDate(0, 0, 0, 0);
        final int year = currentDate.get(Calendar.YEAR);
        final int month = currentDate.get(Calendar.MONTH);
        final int day = currentDate.get(Calendar.DAY_OF_MONTH);
        final Date requestedDate = (getDate(day, 22, 30, 0, 0)).getTime();
        final Serializable[] apptGkey = new Serializable[]{null, null, null};
        final AppointmentQuotaRule[] rules = {null};
        final Long[] slotGkey = {null, null, null};
        final Serializable[] bkgGkey = new Serializable[]{null};
        final Long[] eqTypeGkey = new Long[]{null};
        final String bkgNbr = "LAKERO23";
        final String eqTypId = "2200";
        final String ctrId1 = "LAKERO9341";
        final String ctrId2 = "LAKERO9351";
        final String ctrId3 = "LAKERO9361";
        final String lineop = "LAK";
        //purge existing unit, if exist
        startHibernateAtYard1111();
        purgeUnit(ctrId1, ContextHelper.getThreadComplex());
        purgeUnit(ctrId2, ContextHelper.getThreadComplex());
        purgeUnit(ctrId3, ContextHelper.getThreadComplex());
        endHibernate();
        //purge existing Booking, if exist
        startHibernateAtYard1111();
        purgeBooking(bkgNbr, lineop);
        endHibernate();

        try {
            //create appt rule
            sessionForYard1111().invokeRunnable(() -> {
                AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Created in GateAppointmentSaTestSuite");
                AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(quotaRuleSet.getArulesetGkey(), GAPPT_RULE_ID);
                rules[0] = rule;
            }).throwIfError();

            // configure task
            sessionForYard1111().invokeRunnable(()->{
                // Quantity check off; the rest of the RM task set matches the checked container
                // variant.
                String[][] params={{"checkAvailableQtyForAppt","False"}};
                gateGkey[0] = _cspGate.getGateGkey();
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RM, "SelectOrderItem",params, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RM, "OrderQtyCheckIncludesPreadvice", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RM, "RejectAppointmentOrderItemQtyExceeded", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RM, "CreateContainerPreadvisedVisit", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RM, "CreateNewContainer", null, GateTaskTimingEnum.ON_SUBMIT);
            }).throwIfError();

            //create appt time slots
            sessionForYard1111().invokeRunnable(() -> {
                Date expectedStartDate = getDate(year, month, day, 22, 0, 0);
                Date expectedEndDate = getDate(year, month, day, 22, 59, 0);
                AppointmentTimeSlot slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.RM, expectedEndDate);
                slotGkey[0] = slot.getAtslotGkey();
                slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.RM, expectedEndDate);
                slotGkey[1] = slot.getAtslotGkey();
                slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.RM, expectedEndDate);
                slotGkey[2] = slot.getAtslotGkey();
            }).throwIfError();



            //create ERO & order items
            MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        //create equip type
                        EquipType eqType = EquipType.findOrCreateEquipType(eqTypId);
                        eqTypeGkey[0] = eqType.getEqtypGkey();
                        Facility fcy = ContextHelper.getThreadFacility();
                        //create ERO
                        ScopedBizUnit lop = LineOperator.findOrCreateLineOperator(lineop);
                        LineOperator lineOperator = LineOperator.resolveLineOprFromScopedBizUnit(lop);
                        lineOperator.updateLineopOrderItemNotUnique(true);
                        lineOperator.updateLineopIsOrderNbrUnique(true);
                        // Receive order under its own number, so it does not collide with the
                        // checked variant's order.
                        EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(bkgNbr, lop, FreightKindEnum.MTY);
                        bkgGkey[0] = ero.getEqboGkey();
                        findOrCreateEquipmentOrderItemUsingSeqNo(ero, 1l, eqType, 1l);
                        findOrCreateEquipmentOrderItemUsingSeqNo(ero, 1l, eqType, 2l);
                        assertNotNull("ERO not found", ero);
                    } catch (BizViolation inBizViolation) {
                        failOnException("While creating ERO", inBizViolation);
                    }
                }
            });
            assertTrueResponseSuccess(mc);

            //TEST THAT IT FAILS ON THE DOMESTIC APPT
            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(RoadApptsField.GAPPT_GATE, gateGkey[0]);
            changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.DOM);
            changes.setFieldChange(RoadApptsField.GAPPT_ORDER, bkgGkey[0]);
            changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId1);
            changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, eqTypeGkey[0]);
            changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, requestedDate);
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[0]);

            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
            CrudOperation crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            BizResponse br = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            assertTrueResponseSuccess("No exception expected", br);
            apptGkey[0] = br.getCreatedPrimaryKey();


            changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId2);
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[1]);

            request = new BizRequest(getTestUserContextAtYrd1111());
            crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            br = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            assertTrueResponseSuccess("No exception expected", br);
            // Second appointment key recorded; only the third entry stays null.
            apptGkey[1] = br.getCreatedPrimaryKey();


            //this one should fail because of the booking quantity exceeded.
            changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId3);
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[2]);

            request = new BizRequest(getTestUserContextAtYrd1111());
            crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            MessageCollector mc1 = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            assertResponseFailed("No Validation error thrown for Booking Item Quantity Exceeded", mc1, RoadPropertyKeys.GATE__BKG_QTY_EXCEEDED);

        } finally {
            //cleanup
            sessionForYard1111().invokeRunnable(() -> {
                for (Serializable gkey : apptGkey) {
                    GateAppointment gAppt = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, gkey);
                    if (gAppt != null) {
                        _hibernateApi.delete(gAppt, true);
                    }
                }
            }).throwIfError();

        }
    }



    //EXPORT APPOINTMENTS ON A BOOKING WITHOUT A CTR NUMBER, AVAILABLE QTY CHECK ON
    public void testDOEApptWithoutCtrNumberChecked() {
        // Export counterpart: an FCL export booking on a working vessel visit, with RE appointment
        // tasks, RF time slots and DOE appointments that carry no container id. With two items of
        // quantity 1, two submissions succeed and the third must fail with GATE__BKG_QTY_EXCEEDED.
        final Serializable[] gateGkey = new Serializable[]{null};
        final Calendar currentDate = getDate(0, 0, 0, 0);
        final int year = currentDate.get(Calendar.YEAR);
        final int month = currentDate.get(Calendar.MONTH);
        final int day = currentDate.get(Calendar.DAY_OF_MONTH);
        final Date requestedDate = (getDate(day, 22, 30, 0, 0)).getTime();
        final Serializable[] apptGkey = new Serializable[]{null, null, null};
        final AppointmentQuotaRule[] rules = {null};
        final Long[] slotGkey = {null, null, null};
        final Serializable[] bkgGkey = new Serializable[]{null};
        final Long[] eqTypeGkey = new Long[]{null};
        final String cvId = "LAK095";
        final String bkgNbr = "LAKBKG20";
        final String eqTypId = "2200";
        final String lineop = "LAK";
        //purge existing Booking, if exist
        startHibernateAtYard1111();
        purgeBooking(bkgNbr, lineop);
        endHibernate();

        try {
            //create appt rule
            sessionForYard1111().invokeRunnable(() -> {
                AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Created in GateAppointmentSaTestSuite");
                AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(quotaRuleSet.getArulesetGkey(), GAPPT_RULE_ID);
                rules[0] = rule;
            }).throwIfError();

            // configure task
            sessionForYard1111().invokeRunnable(()->{
                String[][] params={{"checkAvailableQtyForAppt","True"}};
                gateGkey[0] = _cspGate.getGateGkey();
                // RE appointment tasks, with checkAvailableQtyForAppt set to True on
                // SelectOrderItem.
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RE, "SelectOrderItem",params, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RE, "OrderQtyCheckIncludesPreadvice", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RE, "RejectAppointmentOrderItemQtyExceeded", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RE, "CreateContainerPreadvisedVisit", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RE, "CreateNewContainer", null, GateTaskTimingEnum.ON_SUBMIT);
                // RejectContainerRequired is removed from the RE appointment tasks, since these
                // DOE appointments name no container.
                RoadTestUtils.excludeTask(_cspGate, false, "appointment", TranSubTypeEnum.RE, "RejectContainerRequired");
            }).throwIfError();

            //create appt time slots
            sessionForYard1111().invokeRunnable(() -> {
                Date expectedStartDate = getDate(year, month, day, 22, 0, 0);
                Date expectedEndDate = getDate(year, month, day, 22, 59, 0);
                // The slots use the RF transaction type while the tasks are registered under the
                // RE sub-type.
                AppointmentTimeSlot slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.RF, expectedEndDate);
                slotGkey[0] = slot.getAtslotGkey();
                slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.RF, expectedEndDate);
                slotGkey[1] = slot.getAtslotGkey();
                slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.RF, expectedEndDate);
                slotGkey[2] = slot.getAtslotGkey();
            }).throwIfError();



            //create vessel visit, Booking & booking-item
            MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        //create equip type
                        EquipType eqType = EquipType.findOrCreateEquipType(eqTypId);
                        eqTypeGkey[0] = eqType.getEqtypGkey();
                        //create vessel visit
                        Facility fcy = ContextHelper.getThreadFacility();
                        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(fcy, cvId);
                        cv.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);
                        //create booking
                        ScopedBizUnit lop = LineOperator.findOrCreateLineOperator(lineop);
                        LineOperator lineOperator = LineOperator.resolveLineOprFromScopedBizUnit(lop);
                        lineOperator.updateLineopOrderItemNotUnique(true);
                        lineOperator.updateLineopIsOrderNbrUnique(true);
                        // Export booking: FCL and UnitCategoryEnum.EXPORT replace the empty and
                        // domestic values of the first booking test.
                        Booking bkg = Booking.findOrCreateBooking(bkgNbr, lop, cv, FreightKindEnum.FCL, cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), null, UnitCategoryEnum.EXPORT);
                        bkgGkey[0] = bkg.getEqboGkey();
                        // Quantity 1 at sequences 1 and 2, 2 units in all.
                        findOrCreateEquipmentOrderItemUsingSeqNo(bkg, 1l, eqType, 1l);
                        findOrCreateEquipmentOrderItemUsingSeqNo(bkg, 1l, eqType, 2l);
                        assertNotNull("Booking not found", bkg);
                    } catch (BizViolation inBizViolation) {
                        failOnException("While creating Booking", inBizViolation);
                    }
                }
            });
            assertTrueResponseSuccess(mc);

            //TEST THAT IT FAILS ON THE EXPORT APPT
            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(RoadApptsField.GAPPT_GATE, gateGkey[0]);
            // DOE replaces the DOM type used in the receive-order tests.
            changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.DOE);
            changes.setFieldChange(RoadApptsField.GAPPT_ORDER, bkgGkey[0]);            
            changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, eqTypeGkey[0]);
            changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, requestedDate);
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[0]);

            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
            CrudOperation crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            BizResponse br = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            assertTrueResponseSuccess("No exception expected", br);
            apptGkey[0] = br.getCreatedPrimaryKey();


            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[1]);
            request = new BizRequest(getTestUserContextAtYrd1111());
            crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            br = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            assertTrueResponseSuccess("No exception expected", br);
            apptGkey[1] = br.getCreatedPrimaryKey();


            //this one should fail because of the booking quantity exceeded.
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[2]);
            request = new BizRequest(getTestUserContextAtYrd1111());
            crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            MessageCollector mc1 = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            // Third DOE submission against the 2-unit booking; the quantity key must be reported.
            assertResponseFailed("No Validation error thrown for Booking Item Quantity Exceeded", mc1, RoadPropertyKeys.GATE__BKG_QTY_EXCEEDED);

        } finally {
            //cleanup
            sessionForYard1111().invokeRunnable(() -> {
                for (Serializable gkey : apptGkey) {
                    GateAppointment gAppt = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, gkey);
                    if (gAppt != null) {
                        _hibernateApi.delete(gAppt, true);
                    }
                }
            }).throwIfError();

        }
    }


    //EXPORT APPOINTMENTS ON A BOOKING WITHOUT A CTR NUMBER, AVAILABLE QTY CHECK OFF
    public void testDOEApptWithoutCtrNumberUnChecked() {
        // Unchecked export variant without container ids. Only the first DOE appointment succeeds,
        // and the second, on the second slot key, must fail with GATE__BKG_QTY_EXCEEDED.
        final Serializable[] gateGkey = new Serializable[]{null};
        final Calendar currentDate = getDate(0, 0, 0, 0);
        final int year = currentDate.get(Calendar.YEAR);
        final int month = currentDate.get(Calendar.MONTH);
        final int day = currentDate.get(Calendar.DAY_OF_MONTH);
        final Date requestedDate = (getDate(day, 22, 30, 0, 0)).getTime();
        final Serializable[] apptGkey = new Serializable[]{null, null, null};
        final AppointmentQuotaRule[] rules = {null};
        final Long[] slotGkey = {null, null, null};
        final Serializable[] bkgGkey = new Serializable[]{null};
        final Long[] eqTypeGkey = new Long[]{null};
        final String cvId = "LAK095";
        final String bkgNbr = "LAKBKG21";
        final String eqTypId = "2200";
        final String lineop = "LAK";
        //purge existing Booking, if exist
        startHibernateAtYard1111();
        purgeBooking(bkgNbr, lineop);
        endHibernate();

        try {
            //create appt rule
            sessionForYard1111().invokeRunnable(() -> {
                AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Created in GateAppointmentSaTestSuite");
                AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(quotaRuleSet.getArulesetGkey(), GAPPT_RULE_ID);
                rules[0] = rule;
            }).throwIfError();

            // configure task
            sessionForYard1111().invokeRunnable(()->{
                // Quantity check off, with RejectContainerRequired still excluded for RE.
                String[][] params={{"checkAvailableQtyForAppt","False"}};
                gateGkey[0] = _cspGate.getGateGkey();
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RE, "SelectOrderItem",params, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RE, "OrderQtyCheckIncludesPreadvice", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RE, "RejectAppointmentOrderItemQtyExceeded", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RE, "CreateContainerPreadvisedVisit", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RE, "CreateNewContainer", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.excludeTask(_cspGate, false, "appointment", TranSubTypeEnum.RE, "RejectContainerRequired");
            }).throwIfError();

            //create appt time slots
            sessionForYard1111().invokeRunnable(() -> {
                Date expectedStartDate = getDate(year, month, day, 22, 0, 0);
                Date expectedEndDate = getDate(year, month, day, 22, 59, 0);
                AppointmentTimeSlot slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.RF, expectedEndDate);
                slotGkey[0] = slot.getAtslotGkey();
                slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.RF, expectedEndDate);
                slotGkey[1] = slot.getAtslotGkey();
                slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.RF, expectedEndDate);
                slotGkey[2] = slot.getAtslotGkey();
            }).throwIfError();



            //create vessel visit, Booking & booking-item
            MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        //create equip type
                        EquipType eqType = EquipType.findOrCreateEquipType(eqTypId);
                        eqTypeGkey[0] = eqType.getEqtypGkey();
                        //create vessel visit
                        Facility fcy = ContextHelper.getThreadFacility();
                        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(fcy, cvId);
                        cv.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);
                        //create booking
                        ScopedBizUnit lop = LineOperator.findOrCreateLineOperator(lineop);
                        LineOperator lineOperator = LineOperator.resolveLineOprFromScopedBizUnit(lop);
                        lineOperator.updateLineopOrderItemNotUnique(true);
                        lineOperator.updateLineopIsOrderNbrUnique(true);
                        // Export booking under its own number, with the same two items of quantity
                        // 1.
                        Booking bkg = Booking.findOrCreateBooking(bkgNbr, lop, cv, FreightKindEnum.FCL, cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), null, UnitCategoryEnum.EXPORT);
                        bkgGkey[0] = bkg.getEqboGkey();
                        findOrCreateEquipmentOrderItemUsingSeqNo(bkg, 1l, eqType, 1l);
                        findOrCreateEquipmentOrderItemUsingSeqNo(bkg, 1l, eqType, 2l);
                        assertNotNull("Booking not found", bkg);
                    } catch (BizViolation inBizViolation) {
                        failOnException("While creating Booking", inBizViolation);
                    }
                }
            });
            assertTrueResponseSuccess(mc);

            //TEST THAT IT FAILS ON THE EXPORT APPT
            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(RoadApptsField.GAPPT_GATE, gateGkey[0]);
            changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.DOE);
            changes.setFieldChange(RoadApptsField.GAPPT_ORDER, bkgGkey[0]);            
            changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, eqTypeGkey[0]);
            changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, requestedDate);
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[0]);

            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
            CrudOperation crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            BizResponse br = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            assertTrueResponseSuccess("No exception expected", br);
            apptGkey[0] = br.getCreatedPrimaryKey();


            //this one should fail because of the booking quantity exceeded.
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[1]);
            request = new BizRequest(getTestUserContextAtYrd1111());
            crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            MessageCollector mc1 = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            assertResponseFailed("No Validation error thrown for Booking Item Quantity Exceeded", mc1, RoadPropertyKeys.GATE__BKG_QTY_EXCEEDED);

        } finally {
            //cleanup
            sessionForYard1111().invokeRunnable(() -> {
                for (Serializable gkey : apptGkey) {
                    GateAppointment gAppt = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, gkey);
                    if (gAppt != null) {
                        _hibernateApi.delete(gAppt, true);
                    }
                }
            }).throwIfError();

        }
    }




    //EXPORT APPOINTMENTS ON A BOOKING WITH A CTR NUMBER, AVAILABLE QTY CHECK ON, GROSS WEIGHT FROM ORDER ITEM
    public void testDOEApptWithCtrNumberChecked() {
        // Export variant with container ids that also checks weights. SelectOrderItem receives
        // updateGrossWtFromOrderItem as well as the quantity check, ReadContainerAdvisedWeights
        // joins the RE tasks, and every order item gets a gross weight of 3200 before submission.
        // After two successful appointments and a rejected third, each active unit found for the
        // first two containers must weigh 3200.0 kg.
        final Serializable[] gateGkey = new Serializable[]{null};
        final Calendar currentDate = getDate(0, 0, 0, 0);
        final int year = currentDate.get(Calendar.YEAR);
        final int month = currentDate.get(Calendar.MONTH);
        final int day = currentDate.get(Calendar.DAY_OF_MONTH);
        final Date requestedDate = (getDate(day, 22, 30, 0, 0)).getTime();
        final Serializable[] apptGkey = new Serializable[]{null, null, null};
        final AppointmentQuotaRule[] rules = {null};
        final Long[] slotGkey = {null, null, null};
        final Serializable[] bkgGkey = new Serializable[]{null};
        final Long[] eqTypeGkey = new Long[]{null};
        final String cvId = "LAK095";
        final String bkgNbr = "LAKBKG22";
        final String eqTypId = "2200";
        final String ctrId1 = "LAKDOE9311";
        final String ctrId2 = "LAKDOE9321";
        final String ctrId3 = "LAKDOE9331";
        final String lineop = "LAK";
        //purge existing unit, if exist
        startHibernateAtYard1111();
        purgeUnit(ctrId1, ContextHelper.getThreadComplex());
        purgeUnit(ctrId2, ContextHelper.getThreadComplex());
        purgeUnit(ctrId3, ContextHelper.getThreadComplex());
        endHibernate();
        //purge existing Booking, if exist
        startHibernateAtYard1111();
        purgeBooking(bkgNbr, lineop);
        endHibernate();

        try {
            //create appt rule
            sessionForYard1111().invokeRunnable(() -> {
                AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Created in GateAppointmentSaTestSuite");
                AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(quotaRuleSet.getArulesetGkey(), GAPPT_RULE_ID);
                rules[0] = rule;
            }).throwIfError();

            // configure task
            sessionForYard1111().invokeRunnable(()->{
                // Two parameters for SelectOrderItem, both set to True.
                String[][] params={{"checkAvailableQtyForAppt","True"},{"updateGrossWtFromOrderItem","True"}};
                gateGkey[0] = _cspGate.getGateGkey();
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RE, "SelectOrderItem",params, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RE, "OrderQtyCheckIncludesPreadvice", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RE, "RejectAppointmentOrderItemQtyExceeded", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RE, "CreateContainerPreadvisedVisit", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RE, "CreateNewContainer", null, GateTaskTimingEnum.ON_SUBMIT);
                // Sixth RE task, added only in this test.
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RE, "ReadContainerAdvisedWeights", null, GateTaskTimingEnum.ON_SUBMIT);
            }).throwIfError();

            //create appt time slots
            sessionForYard1111().invokeRunnable(() -> {
                Date expectedStartDate = getDate(year, month, day, 22, 0, 0);
                Date expectedEndDate = getDate(year, month, day, 22, 59, 0);
                AppointmentTimeSlot slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.RF, expectedEndDate);
                slotGkey[0] = slot.getAtslotGkey();
                slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.RF, expectedEndDate);
                slotGkey[1] = slot.getAtslotGkey();
                slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.RF, expectedEndDate);
                slotGkey[2] = slot.getAtslotGkey();
            }).throwIfError();



            //create vessel visit, Booking & booking-item
            MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        //create equip type
                        EquipType eqType = EquipType.findOrCreateEquipType(eqTypId);
                        eqTypeGkey[0] = eqType.getEqtypGkey();
                        //create vessel visit
                        Facility fcy = ContextHelper.getThreadFacility();
                        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(fcy, cvId);
                        cv.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);
                        //create booking
                        ScopedBizUnit lop = LineOperator.findOrCreateLineOperator(lineop);
                        LineOperator lineOperator = LineOperator.resolveLineOprFromScopedBizUnit(lop);
                        lineOperator.updateLineopOrderItemNotUnique(true);
                        lineOperator.updateLineopIsOrderNbrUnique(true);
                        Booking bkg = Booking.findOrCreateBooking(bkgNbr, lop, cv, FreightKindEnum.FCL, cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), null, UnitCategoryEnum.EXPORT);
                        bkgGkey[0] = bkg.getEqboGkey();
                        findOrCreateEquipmentOrderItemUsingSeqNo(bkg, 1l, eqType, 1l);
                        findOrCreateEquipmentOrderItemUsingSeqNo(bkg, 1l, eqType, 2l);
                        assertNotNull("Booking not found", bkg);
                    } catch (BizViolation inBizViolation) {
                        failOnException("While creating Booking", inBizViolation);
                    }
                }
            });
            assertTrueResponseSuccess(mc);

            //set gross weight
            sessionForYard1111().invokeRunnable(()->{
                // The booking is reloaded by key in a new session, after the session that created
                // it has finished.
                Booking bkg = Booking.hydrate(bkgGkey[0]);
                Set<EquipmentOrderItem> orderItems = bkg.getEqboOrderItems();
                // Raw iterator with a cast; the loop visits every order item of the booking, both
                // sequences.
                for (Iterator iterator = orderItems.iterator(); iterator.hasNext(); ) {
                    EquipmentOrderItem item = (EquipmentOrderItem) iterator.next();
                    // 3200 is the value the final check expects to find as each unit's
                    // goods-and-container weight.
                    item.updateGrossWeight(3200d);
                }
            }).throwIfError();


            //TEST THAT IT FAILS ON THE EXPORT APPT
            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(RoadApptsField.GAPPT_GATE, gateGkey[0]);
            changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.DOE);
            changes.setFieldChange(RoadApptsField.GAPPT_ORDER, bkgGkey[0]);
            changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId1);
            changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, eqTypeGkey[0]);
            changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, requestedDate);
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[0]);

            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
            CrudOperation crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            BizResponse br = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            assertTrueResponseSuccess("No exception expected", br);
            apptGkey[0] = br.getCreatedPrimaryKey();


            changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId2);
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[1]);

            request = new BizRequest(getTestUserContextAtYrd1111());
            crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            br = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            assertTrueResponseSuccess("No exception expected", br);
            apptGkey[1] = br.getCreatedPrimaryKey();


            //this one should fail because of the booking quantity exceeded.
            changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId3);
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[2]);

            request = new BizRequest(getTestUserContextAtYrd1111());
            crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            MessageCollector mc1 = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            assertResponseFailed("No Validation error thrown for Booking Item Quantity Exceeded", mc1, RoadPropertyKeys.GATE__BKG_QTY_EXCEEDED);

            //confirm that the gross weight was updated
            sessionForYard1111().invokeRunnable(()->{
                // Units are looked up by container id. If no active unit exists for an id, its
                // assertion is skipped, so weight is asserted only for units that exist.
                Unit unit1 = findActiveUnit(ctrId1);
                if (unit1 != null) {
                    // Compared as Double objects, so the stored weight must be exactly 3200.0.
                    assertEquals(Double.valueOf(3200.0),unit1.getUnitGoodsAndCtrWtKg());
                }

                Unit unit2 = findActiveUnit(ctrId2);
                if (unit2 != null) {
                    assertEquals(Double.valueOf(3200.0),unit2.getUnitGoodsAndCtrWtKg());
                }
            }).throwIfError();

        } finally {
            //cleanup
            sessionForYard1111().invokeRunnable(() -> {
                for (Serializable gkey : apptGkey) {
                    GateAppointment gAppt = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, gkey);
                    if (gAppt != null) {
                        _hibernateApi.delete(gAppt, true);
                    }
                }
            }).throwIfError();

        }
    }




    //EXPORT APPOINTMENTS ON A BOOKING WITH A CTR NUMBER, AVAILABLE QTY CHECK OFF
    public void testDOEApptWithCtrNumberUnChecked() {
        // Unchecked export variant with container ids and no weight parameters or weight task. As
        // with the checked one, the first two appointments succeed and the third must fail with
        // GATE__BKG_QTY_EXCEEDED.
        final Serializable[] gateGkey = new Serializable[]{null};
        final Calendar currentDate = getDate(0, 0, 0, 0);
        final int year = currentDate.get(Calendar.YEAR);
        final int month = currentDate.get(Calendar.MONTH);
        final int day = currentDate.get(Calendar.DAY_OF_MONTH);
        final Date requestedDate = (getDate(day, 22, 30, 0, 0)).getTime();
        final Serializable[] apptGkey = new Serializable[]{null, null, null};
        final AppointmentQuotaRule[] rules = {null};
        final Long[] slotGkey = {null, null, null};
        final Serializable[] bkgGkey = new Serializable[]{null};
        final Long[] eqTypeGkey = new Long[]{null};
        final String cvId = "LAK095";
        final String bkgNbr = "LAKBKG23";
        final String eqTypId = "2200";
        final String ctrId1 = "LAKDOE9371";
        final String ctrId2 = "LAKDOE9381";
        final String ctrId3 = "LAKDOE9391";
        final String lineop = "LAK";
        //purge existing unit, if exist
        startHibernateAtYard1111();
        purgeUnit(ctrId1, ContextHelper.getThreadComplex());
        purgeUnit(ctrId2, ContextHelper.getThreadComplex());
        purgeUnit(ctrId3, ContextHelper.getThreadComplex());
        endHibernate();
        //purge existing Booking, if exist
        startHibernateAtYard1111();
        purgeBooking(bkgNbr, lineop);
        endHibernate();

        try {
            //create appt rule
            sessionForYard1111().invokeRunnable(() -> {
                AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Created in GateAppointmentSaTestSuite");
                AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(quotaRuleSet.getArulesetGkey(), GAPPT_RULE_ID);
                rules[0] = rule;
            }).throwIfError();

            // configure task
            sessionForYard1111().invokeRunnable(()->{
                // Quantity check off; no task is excluded in this variant.
                String[][] params={{"checkAvailableQtyForAppt","False"}};
                gateGkey[0] = _cspGate.getGateGkey();
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RE, "SelectOrderItem",params, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RE, "OrderQtyCheckIncludesPreadvice", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RE, "RejectAppointmentOrderItemQtyExceeded", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RE, "CreateContainerPreadvisedVisit", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.RE, "CreateNewContainer", null, GateTaskTimingEnum.ON_SUBMIT);
            }).throwIfError();

            //create appt time slots
            sessionForYard1111().invokeRunnable(() -> {
                Date expectedStartDate = getDate(year, month, day, 22, 0, 0);
                Date expectedEndDate = getDate(year, month, day, 22, 59, 0);
                AppointmentTimeSlot slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.RF, expectedEndDate);
                slotGkey[0] = slot.getAtslotGkey();
                slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.RF, expectedEndDate);
                slotGkey[1] = slot.getAtslotGkey();
                slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.RF, expectedEndDate);
                slotGkey[2] = slot.getAtslotGkey();
            }).throwIfError();



            //create vessel visit, Booking & booking-item
            MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        //create equip type
                        EquipType eqType = EquipType.findOrCreateEquipType(eqTypId);
                        eqTypeGkey[0] = eqType.getEqtypGkey();
                        //create vessel visit
                        Facility fcy = ContextHelper.getThreadFacility();
                        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(fcy, cvId);
                        cv.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);
                        //create booking
                        ScopedBizUnit lop = LineOperator.findOrCreateLineOperator(lineop);
                        LineOperator lineOperator = LineOperator.resolveLineOprFromScopedBizUnit(lop);
                        lineOperator.updateLineopOrderItemNotUnique(true);
                        lineOperator.updateLineopIsOrderNbrUnique(true);
                        // Export booking under its own number with two items of quantity 1.
                        Booking bkg = Booking.findOrCreateBooking(bkgNbr, lop, cv, FreightKindEnum.FCL, cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), null, UnitCategoryEnum.EXPORT);
                        bkgGkey[0] = bkg.getEqboGkey();
                        findOrCreateEquipmentOrderItemUsingSeqNo(bkg, 1l, eqType, 1l);
                        findOrCreateEquipmentOrderItemUsingSeqNo(bkg, 1l, eqType, 2l);
                        assertNotNull("Booking not found", bkg);
                    } catch (BizViolation inBizViolation) {
                        failOnException("While creating Booking", inBizViolation);
                    }
                }
            });
            assertTrueResponseSuccess(mc);

            //TEST THAT IT FAILS ON THE EXPORT APPT
            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(RoadApptsField.GAPPT_GATE, gateGkey[0]);
            changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.DOE);
            changes.setFieldChange(RoadApptsField.GAPPT_ORDER, bkgGkey[0]);
            changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId1);
            changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, eqTypeGkey[0]);
            changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, requestedDate);
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[0]);

            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
            CrudOperation crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            BizResponse br = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            assertTrueResponseSuccess("No exception expected", br);
            apptGkey[0] = br.getCreatedPrimaryKey();


            changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId2);
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[1]);

            request = new BizRequest(getTestUserContextAtYrd1111());
            crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            br = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            assertTrueResponseSuccess("No exception expected", br);
            apptGkey[1] = br.getCreatedPrimaryKey();


            //this one should fail because of the booking quantity exceeded.
            changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId3);
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[2]);

            request = new BizRequest(getTestUserContextAtYrd1111());
            crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            MessageCollector mc1 = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            assertResponseFailed("No Validation error thrown for Booking Item Quantity Exceeded", mc1, RoadPropertyKeys.GATE__BKG_QTY_EXCEEDED);

        } finally {
            //cleanup
            sessionForYard1111().invokeRunnable(() -> {
                for (Serializable gkey : apptGkey) {
                    GateAppointment gAppt = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, gkey);
                    if (gAppt != null) {
                        _hibernateApi.delete(gAppt, true);
                    }
                }
            }).throwIfError();

        }
    }


    //PICKUP EMPTY APPOINTMENTS ON AN EDO WITHOUT A CTR NUMBER, AVAILABLE QTY CHECK ON
    public void testPUMApptWithoutCtrNumberChecked() {
        // Pickup counterpart on an equipment delivery order: DM tasks, DM time slots and PUM
        // appointments without container ids. The DM task set adds OrderQtyCheckIncludesReserved
        // and RejectAppointmentOrderItemTallyExceeded and excludes
        // RejectOrderItemRequiredForDispatch. After two successful submissions, the third must be
        // rejected with ERRKEY__CANNOT_DELIVER_CONTAINERS_BOOKING_QTY_MET from OrdersPropertyKeys.
        final Serializable[] gateGkey = new Serializable[]{null};
        final Calendar currentDate = getDate(0, 0, 0, 0);
        final int year = currentDate.get(Calendar.YEAR);
        final int month = currentDate.get(Calendar.MONTH);
        final int day = currentDate.get(Calendar.DAY_OF_MONTH);
        final Date requestedDate = (getDate(day, 22, 30, 0, 0)).getTime();
        final Serializable[] apptGkey = new Serializable[]{null, null, null};
        final AppointmentQuotaRule[] rules = {null};
        final Long[] slotGkey = {null, null, null};
        final Serializable[] bkgGkey = new Serializable[]{null};
        final Long[] eqTypeGkey = new Long[]{null};
        final String cvId = "LAK095";
        final String bkgNbr = "LAKEDO20";
        final String eqTypId = "2200";
        final String lineop = "LAK";
        //purge existing Booking, if exist
        startHibernateAtYard1111();
        purgeBooking(bkgNbr, lineop);
        endHibernate();

        try {
            //create appt rule
            sessionForYard1111().invokeRunnable(() -> {
                AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Created in GateAppointmentSaTestSuite");
                AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(quotaRuleSet.getArulesetGkey(), GAPPT_RULE_ID);
                rules[0] = rule;
            }).throwIfError();

            // configure task
            sessionForYard1111().invokeRunnable(()->{
                // Quantity check on for the DM SelectOrderItem task.
                String[][] params={{"checkAvailableQtyForAppt","True"}};
                gateGkey[0] = _cspGate.getGateGkey();
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.DM, "SelectOrderItem",params, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.DM, "OrderQtyCheckIncludesPreadvice", null, GateTaskTimingEnum.ON_SUBMIT);
                // Counts reserved quantity as well as preadvised quantity toward the order check.
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.DM, "OrderQtyCheckIncludesReserved", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.DM, "RejectAppointmentOrderItemTallyExceeded", null, GateTaskTimingEnum.ON_SUBMIT);
                // Removed from the DM appointment tasks for this test.
                RoadTestUtils.excludeTask(_cspGate, false, "appointment", TranSubTypeEnum.DM, "RejectOrderItemRequiredForDispatch");
            }).throwIfError();

            //create appt time slots
            sessionForYard1111().invokeRunnable(() -> {
                Date expectedStartDate = getDate(year, month, day, 22, 0, 0);
                Date expectedEndDate = getDate(year, month, day, 22, 59, 0);
                // Slots use the DM transaction type, matching the task sub-type.
                AppointmentTimeSlot slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.DM, expectedEndDate);
                slotGkey[0] = slot.getAtslotGkey();
                slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.DM, expectedEndDate);
                slotGkey[1] = slot.getAtslotGkey();
                slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.DM, expectedEndDate);
                slotGkey[2] = slot.getAtslotGkey();
            }).throwIfError();



            //create vessel visit, EDO & order items
            MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        //create equip type
                        EquipType eqType = EquipType.findOrCreateEquipType(eqTypId);
                        eqTypeGkey[0] = eqType.getEqtypGkey();
                        //create vessel visit
                        Facility fcy = ContextHelper.getThreadFacility();
                        // A vessel visit is set to WORKING here, but the delivery order below is
                        // created without any visit.
                        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(fcy, cvId);
                        cv.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);
                        //create EDO
                        ScopedBizUnit lop = LineOperator.findOrCreateLineOperator(lineop);
                        LineOperator lineOperator = LineOperator.resolveLineOprFromScopedBizUnit(lop);
                        lineOperator.updateLineopOrderItemNotUnique(true);
                        lineOperator.updateLineopIsOrderNbrUnique(true);
                        // Delivery order created from the number and line only; the last two
                        // arguments are null.
                        EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo(bkgNbr, lop, null, null);
                        bkgGkey[0] = edo.getEqboGkey();
                        // Quantity 1 at sequences 1 and 2, 2 units in all.
                        findOrCreateEquipmentOrderItemUsingSeqNo(edo, 1l, eqType, 1l);
                        findOrCreateEquipmentOrderItemUsingSeqNo(edo, 1l, eqType, 2l);
                        assertNotNull("EDO not found", edo);
                    } catch (BizViolation inBizViolation) {
                        failOnException("While creating EDO", inBizViolation);
                    }
                }
            });
            assertTrueResponseSuccess(mc);

            //TEST THAT IT FAILS ON THE PICKUP APPT
            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(RoadApptsField.GAPPT_GATE, gateGkey[0]);
            // PUM appointments, all without container ids.
            changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.PUM);
            changes.setFieldChange(RoadApptsField.GAPPT_ORDER, bkgGkey[0]);            
            changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, eqTypeGkey[0]);
            changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, requestedDate);
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[0]);

            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
            CrudOperation crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            BizResponse br = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            assertTrueResponseSuccess("No exception expected", br);
            apptGkey[0] = br.getCreatedPrimaryKey();


            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[1]);
            request = new BizRequest(getTestUserContextAtYrd1111());
            crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            br = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            assertTrueResponseSuccess("No exception expected", br);
            apptGkey[1] = br.getCreatedPrimaryKey();


            //this one should fail because of the booking quantity exceeded.
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[2]);
            request = new BizRequest(getTestUserContextAtYrd1111());
            crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            MessageCollector mc1 = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            // Expected key comes from the orders module, not the road module keys used by the
            // receive and export tests.
            assertResponseFailed("No Validation error thrown for Booking Item Quantity Exceeded", mc1, OrdersPropertyKeys.ERRKEY__CANNOT_DELIVER_CONTAINERS_BOOKING_QTY_MET);

        } finally {
            //cleanup
            sessionForYard1111().invokeRunnable(() -> {
                for (Serializable gkey : apptGkey) {
                    GateAppointment gAppt = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, gkey);
                    if (gAppt != null) {
                        _hibernateApi.delete(gAppt, true);
                    }
                }
            }).throwIfError();

        }
    }


    //PICKUP EMPTY APPOINTMENTS ON AN EDO WITHOUT A CTR NUMBER, AVAILABLE QTY CHECK OFF
    public void testPUMApptWithoutCtrNumberUnChecked() {
        // Unchecked pickup without container ids: one PUM appointment succeeds and the second, on
        // the second slot key, must be rejected with the orders quantity key.
        final Serializable[] gateGkey = new Serializable[]{null};
        final Calendar currentDate = getDate(0, 0, 0, 0);
        final int year = currentDate.get(Calendar.YEAR);
        final int month = currentDate.get(Calendar.MONTH);
        final int day = currentDate.get(Calendar.DAY_OF_MONTH);
        final Date requestedDate = (getDate(day, 22, 30, 0, 0)).getTime();
        final Serializable[] apptGkey = new Serializable[]{null, null, null};
        final AppointmentQuotaRule[] rules = {null};
        final Long[] slotGkey = {null, null, null};
        final Serializable[] bkgGkey = new Serializable[]{null};
        final Long[] eqTypeGkey = new Long[]{null};
        final String cvId = "LAK095";
        final String bkgNbr = "LAKEDO21";
        final String eqTypId = "2200";
        final String lineop = "LAK";
        //purge existing Booking, if exist
        startHibernateAtYard1111();
        purgeBooking(bkgNbr, lineop);
        endHibernate();

        try {
            //create appt rule
            sessionForYard1111().invokeRunnable(() -> {
                AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Created in GateAppointmentSaTestSuite");
                AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(quotaRuleSet.getArulesetGkey(), GAPPT_RULE_ID);
                rules[0] = rule;
            }).throwIfError();

            // configure task
            sessionForYard1111().invokeRunnable(()->{
                // Quantity check off; the reserved check, tally task and exclusion stay as in the
                // checked variant.
                String[][] params={{"checkAvailableQtyForAppt","False"}};
                gateGkey[0] = _cspGate.getGateGkey();
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.DM, "SelectOrderItem",params, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.DM, "OrderQtyCheckIncludesPreadvice", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.DM, "OrderQtyCheckIncludesReserved", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.DM, "RejectAppointmentOrderItemTallyExceeded", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.excludeTask(_cspGate, false, "appointment", TranSubTypeEnum.DM, "RejectOrderItemRequiredForDispatch");
            }).throwIfError();

            //create appt time slots
            sessionForYard1111().invokeRunnable(() -> {
                Date expectedStartDate = getDate(year, month, day, 22, 0, 0);
                Date expectedEndDate = getDate(year, month, day, 22, 59, 0);
                AppointmentTimeSlot slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.DM, expectedEndDate);
                slotGkey[0] = slot.getAtslotGkey();
                slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.DM, expectedEndDate);
                slotGkey[1] = slot.getAtslotGkey();
                slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.DM, expectedEndDate);
                slotGkey[2] = slot.getAtslotGkey();
            }).throwIfError();



            //create EDO & order items
            MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        //create equip type
                        EquipType eqType = EquipType.findOrCreateEquipType(eqTypId);
                        eqTypeGkey[0] = eqType.getEqtypGkey();
                        Facility fcy = ContextHelper.getThreadFacility();                        
                        //create EDO
                        ScopedBizUnit lop = LineOperator.findOrCreateLineOperator(lineop);
                        LineOperator lineOperator = LineOperator.resolveLineOprFromScopedBizUnit(lop);
                        lineOperator.updateLineopOrderItemNotUnique(true);
                        lineOperator.updateLineopIsOrderNbrUnique(true);
                        // Delivery order under its own number with two items of quantity 1.
                        EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo(bkgNbr, lop, null,  null);
                        bkgGkey[0] = edo.getEqboGkey();
                        findOrCreateEquipmentOrderItemUsingSeqNo(edo, 1l, eqType, 1l);
                        findOrCreateEquipmentOrderItemUsingSeqNo(edo, 1l, eqType, 2l);
                        assertNotNull("EDO not found", edo);
                    } catch (BizViolation inBizViolation) {
                        failOnException("While creating EDO", inBizViolation);
                    }
                }
            });            

            assertTrueResponseSuccess(mc);


            //TEST THAT IT FAILS ON THE PICKUP APPT
            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(RoadApptsField.GAPPT_GATE, gateGkey[0]);
            changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.PUM);
            changes.setFieldChange(RoadApptsField.GAPPT_ORDER, bkgGkey[0]);            
            changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, eqTypeGkey[0]);
            changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, requestedDate);
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[0]);

            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
            CrudOperation crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            BizResponse br = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            assertTrueResponseSuccess("No exception expected", br);
            apptGkey[0] = br.getCreatedPrimaryKey();


            //this one should fail because of the booking quantity exceeded.
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[1]);
            request = new BizRequest(getTestUserContextAtYrd1111());
            crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            MessageCollector mc1 = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            // Rejection is expected on the second submission.
            assertResponseFailed("No Validation error thrown for Booking Item Quantity Exceeded", mc1, OrdersPropertyKeys.ERRKEY__CANNOT_DELIVER_CONTAINERS_BOOKING_QTY_MET);

        } finally {
            //cleanup
            sessionForYard1111().invokeRunnable(() -> {
                for (Serializable gkey : apptGkey) {
                    GateAppointment gAppt = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, gkey);
                    if (gAppt != null) {
                        _hibernateApi.delete(gAppt, true);
                    }
                }
            }).throwIfError();

        }
    }





    //PICKUP EMPTY APPOINTMENTS ON AN EDO WITH A CTR NUMBER, AVAILABLE QTY CHECK ON
    public void testPUMApptWithCtrNumberChecked() {
        // Pickup with container ids. Besides the delivery order, three empty storage units are
        // preadvised, one per container, and rectified to the S40_YARD transit state, so each
        // appointment names a container with a unit. With the quantity check on, two appointments
        // succeed and the third must fail with the orders quantity key.
        final Serializable[] gateGkey = new Serializable[]{null};
        final Calendar currentDate = getDate(0, 0, 0, 0);
        final int year = currentDate.get(Calendar.YEAR);
        final int month = currentDate.get(Calendar.MONTH);
        final int day = currentDate.get(Calendar.DAY_OF_MONTH);
        final Date requestedDate = (getDate(day, 22, 30, 0, 0)).getTime();
        final Serializable[] apptGkey = new Serializable[]{null, null, null};
        final AppointmentQuotaRule[] rules = {null};
        final Long[] slotGkey = {null, null, null};
        final Serializable[] bkgGkey = new Serializable[]{null};
        final Long[] eqTypeGkey = new Long[]{null};
        final String cvId = "LAK095";
        final String bkgNbr = "LAKEDO22";
        final String eqTypId = "2200";
        final String ctrId1 = "LAKEDO9311";
        final String ctrId2 = "LAKEDO9321";
        final String ctrId3 = "LAKEDO9331";
        final Serializable[] unitGkey = new Serializable[]{null,null,null};
        final String lineop = "LAK";
        //purge existing unit, if exist
        startHibernateAtYard1111();
        // Units for the three ids are purged first, so the preadvise calls below start from no
        // existing unit.
        purgeUnit(ctrId1, ContextHelper.getThreadComplex());
        purgeUnit(ctrId2, ContextHelper.getThreadComplex());
        purgeUnit(ctrId3, ContextHelper.getThreadComplex());
        endHibernate();
        //purge existing Booking, if exist
        startHibernateAtYard1111();
        purgeBooking(bkgNbr, lineop);
        endHibernate();

        try {
            //create appt rule
            sessionForYard1111().invokeRunnable(() -> {
                AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Created in GateAppointmentSaTestSuite");
                AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(quotaRuleSet.getArulesetGkey(), GAPPT_RULE_ID);
                rules[0] = rule;
            }).throwIfError();

            // configure task
            sessionForYard1111().invokeRunnable(()->{
                String[][] params={{"checkAvailableQtyForAppt","True"}};
                gateGkey[0] = _cspGate.getGateGkey();
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.DM, "SelectOrderItem",params, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.DM, "OrderQtyCheckIncludesPreadvice", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.DM, "OrderQtyCheckIncludesReserved", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.DM, "RejectAppointmentOrderItemTallyExceeded", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.excludeTask(_cspGate, false, "appointment", TranSubTypeEnum.DM, "RejectOrderItemRequiredForDispatch");
            }).throwIfError();

            //create appt time slots
            sessionForYard1111().invokeRunnable(() -> {
                Date expectedStartDate = getDate(year, month, day, 22, 0, 0);
                Date expectedEndDate = getDate(year, month, day, 22, 59, 0);
                AppointmentTimeSlot slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.DM, expectedEndDate);
                slotGkey[0] = slot.getAtslotGkey();
                slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.DM, expectedEndDate);
                slotGkey[1] = slot.getAtslotGkey();
                slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.DM, expectedEndDate);
                slotGkey[2] = slot.getAtslotGkey();
            }).throwIfError();



            //create EDO, order items & yard units
            MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        //create equip type
                        EquipType eqType = EquipType.findOrCreateEquipType(eqTypId);
                        eqTypeGkey[0] = eqType.getEqtypGkey();
                        //generic truck visits
                        Facility fcy = ContextHelper.getThreadFacility();
                        // Both carrier visits are the complex's generic truck visit.
                        CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
                        CarrierVisit obCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
                        //create EDO
                        ScopedBizUnit lop = LineOperator.findOrCreateLineOperator(lineop);
                        LineOperator lineOperator = LineOperator.resolveLineOprFromScopedBizUnit(lop);
                        lineOperator.updateLineopOrderItemNotUnique(true);
                        lineOperator.updateLineopIsOrderNbrUnique(true);
                        EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo(bkgNbr, lop, null, null);
                        bkgGkey[0] = edo.getEqboGkey();
                        findOrCreateEquipmentOrderItemUsingSeqNo(edo, 1l, eqType, 1l);
                        findOrCreateEquipmentOrderItemUsingSeqNo(edo, 1l, eqType, 2l);
                        assertNotNull("EDO not found", edo);

                        // The unit manager bean creates the three preadvised units inside this
                        // same transaction.
                        UnitManager um = (UnitManager)Roastery.getBean("unitManager");
                        UnitFacilityVisit ufv1 = um.findOrCreatePreadvisedUnit(fcy, ctrId1, eqType, UnitCategoryEnum.STORAGE,
                                FreightKindEnum.MTY, lineOperator, ibCv, obCv, DataSourceEnum.USER_LCL, null, null, null, null, null,
                                false);

                        // One RectifyParms set to S40_YARD is reused for all three units.
                        RectifyParms param = new RectifyParms();
                        param.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
                        ufv1.rectify(param);
                        // Unit keys are collected per container in the same order as the ids.
                        unitGkey[0] = ufv1.getUfvUnit().getUnitGkey();

                        UnitFacilityVisit ufv2 = um.findOrCreatePreadvisedUnit(fcy, ctrId2, eqType, UnitCategoryEnum.STORAGE,
                                FreightKindEnum.MTY, lineOperator, ibCv, obCv, DataSourceEnum.USER_LCL, null, null, null, null, null,
                                false);
                        ufv2.rectify(param);                        
                        unitGkey[1] = ufv2.getUfvUnit().getUnitGkey();

                        UnitFacilityVisit ufv3 = um.findOrCreatePreadvisedUnit(fcy, ctrId3, eqType, UnitCategoryEnum.STORAGE,
                                FreightKindEnum.MTY, lineOperator, ibCv, obCv, DataSourceEnum.USER_LCL, null, null, null, null, null,
                                false);
                        ufv3.rectify(param);
                        unitGkey[2] = ufv3.getUfvUnit().getUnitGkey();

                    } catch (BizViolation inBizViolation) {
                        failOnException("While creating EDO and creating unit", inBizViolation);
                    }
                }
            });
            assertTrueResponseSuccess(mc);


            //TEST THAT IT FAILS ON THE Tally EXCEEDED APPT
            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(RoadApptsField.GAPPT_GATE, gateGkey[0]);
            changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.PUM);
            changes.setFieldChange(RoadApptsField.GAPPT_ORDER, bkgGkey[0]);
            // First container; the second and third submissions swap in the other two ids with the
            // matching slot keys.
            changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId1);
            changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, eqTypeGkey[0]);
            changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, requestedDate);
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[0]);

            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
            CrudOperation crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            BizResponse br = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            assertTrueResponseSuccess("No exception expected", br);
            apptGkey[0] = br.getCreatedPrimaryKey();


            changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId2);
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[1]);

            request = new BizRequest(getTestUserContextAtYrd1111());
            crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            br = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            assertTrueResponseSuccess("No exception expected", br);
            apptGkey[1] = br.getCreatedPrimaryKey();


            //this one should fail because of the booking quantity exceeded.
            changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId3);
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[2]);

            request = new BizRequest(getTestUserContextAtYrd1111());
            crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            MessageCollector mc1 = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            // Third container, third slot: the 2-unit order is already covered by the first two
            // appointments.
            assertResponseFailed("No Validation error thrown for Booking Item Quantity Exceeded", mc1, OrdersPropertyKeys.ERRKEY__CANNOT_DELIVER_CONTAINERS_BOOKING_QTY_MET);

        } finally {
            //cleanup
            sessionForYard1111().invokeRunnable(() -> {
                for (Serializable gkey : apptGkey) {
                    GateAppointment gAppt = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, gkey);
                    if (gAppt != null) {
                        _hibernateApi.delete(gAppt, true);
                    }
                }
            }).throwIfError();

        }
    }

    //PICKUP EMPTY APPOINTMENTS ON AN EDO WITH A CTR NUMBER, AVAILABLE QTY CHECK OFF
    public void testPUMApptWithCtrNumberUnchecked() {
        // Unchecked pickup with yard units, built from the same kind of data as the checked
        // variant. Only the first appointment succeeds, and the second, for the second container,
        // must fail with the orders quantity key. The third unit is created but never named in a
        // submission.
        final Serializable[] gateGkey = new Serializable[]{null};
        final Calendar currentDate = getDate(0, 0, 0, 0);
        final int year = currentDate.get(Calendar.YEAR);
        final int month = currentDate.get(Calendar.MONTH);
        final int day = currentDate.get(Calendar.DAY_OF_MONTH);
        final Date requestedDate = (getDate(day, 22, 30, 0, 0)).getTime();
        final Serializable[] apptGkey = new Serializable[]{null, null, null};
        final AppointmentQuotaRule[] rules = {null};
        final Long[] slotGkey = {null, null, null};
        final Serializable[] bkgGkey = new Serializable[]{null};
        final Long[] eqTypeGkey = new Long[]{null};
        final String cvId = "LAK095";
        final String bkgNbr = "LAKEDO23";
        final String eqTypId = "2200";
        final String ctrId1 = "LAKEDO9341";
        final String ctrId2 = "LAKEDO9351";
        final String ctrId3 = "LAKEDO9361";
        final Serializable[] unitGkey = new Serializable[]{null,null,null};
        final String lineop = "LAK";
        //purge existing unit, if exist
        startHibernateAtYard1111();
        purgeUnit(ctrId1, ContextHelper.getThreadComplex());
        purgeUnit(ctrId2, ContextHelper.getThreadComplex());
        purgeUnit(ctrId3, ContextHelper.getThreadComplex());
        endHibernate();
        //purge existing Booking, if exist
        startHibernateAtYard1111();
        purgeBooking(bkgNbr, lineop);
        endHibernate();

        try {
            //create appt rule
            sessionForYard1111().invokeRunnable(() -> {
                AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Created in GateAppointmentSaTestSuite");
                AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(quotaRuleSet.getArulesetGkey(), GAPPT_RULE_ID);
                rules[0] = rule;
            }).throwIfError();

            // configure task
            sessionForYard1111().invokeRunnable(()->{
                // Quantity check off for the DM SelectOrderItem task.
                String[][] params={{"checkAvailableQtyForAppt","False"}};
                gateGkey[0] = _cspGate.getGateGkey();
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.DM, "SelectOrderItem",params, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.DM, "OrderQtyCheckIncludesPreadvice", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.DM, "OrderQtyCheckIncludesReserved", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.includeApptTask(_cspGate, false, "appointment", TranSubTypeEnum.DM, "RejectAppointmentOrderItemTallyExceeded", null, GateTaskTimingEnum.ON_SUBMIT);
                RoadTestUtils.excludeTask(_cspGate, false, "appointment", TranSubTypeEnum.DM, "RejectOrderItemRequiredForDispatch");
            }).throwIfError();

            //create appt time slots
            sessionForYard1111().invokeRunnable(() -> {
                Date expectedStartDate = getDate(year, month, day, 22, 0, 0);
                Date expectedEndDate = getDate(year, month, day, 22, 59, 0);
                AppointmentTimeSlot slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.DM, expectedEndDate);
                slotGkey[0] = slot.getAtslotGkey();
                slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.DM, expectedEndDate);
                slotGkey[1] = slot.getAtslotGkey();
                slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rules[0], expectedStartDate, GeneralTransactionTypeEnum.DM, expectedEndDate);
                slotGkey[2] = slot.getAtslotGkey();
            }).throwIfError();



            //create EDO, order items & yard units
            MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        //create equip type
                        EquipType eqType = EquipType.findOrCreateEquipType(eqTypId);
                        eqTypeGkey[0] = eqType.getEqtypGkey();
                        //generic truck visits
                        Facility fcy = ContextHelper.getThreadFacility();
                        CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
                        CarrierVisit obCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
                        //create EDO
                        ScopedBizUnit lop = LineOperator.findOrCreateLineOperator(lineop);
                        LineOperator lineOperator = LineOperator.resolveLineOprFromScopedBizUnit(lop);
                        lineOperator.updateLineopOrderItemNotUnique(true);
                        lineOperator.updateLineopIsOrderNbrUnique(true);
                        EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo(bkgNbr, lop, null, null);
                        bkgGkey[0] = edo.getEqboGkey();
                        findOrCreateEquipmentOrderItemUsingSeqNo(edo, 1l, eqType, 1l);
                        findOrCreateEquipmentOrderItemUsingSeqNo(edo, 1l, eqType, 2l);
                        assertNotNull("EDO not found", edo);

                        UnitManager um = (UnitManager)Roastery.getBean("unitManager");
                        UnitFacilityVisit ufv1 = um.findOrCreatePreadvisedUnit(fcy, ctrId1, eqType, UnitCategoryEnum.STORAGE,
                                FreightKindEnum.MTY, lineOperator, ibCv, obCv, DataSourceEnum.USER_LCL, null, null, null, null, null,
                                false);

                        // Same single S40_YARD rectify parameter set applied to each of the three
                        // units.
                        RectifyParms param = new RectifyParms();
                        param.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
                        ufv1.rectify(param);
                        unitGkey[0] = ufv1.getUfvUnit().getUnitGkey();

                        UnitFacilityVisit ufv2 = um.findOrCreatePreadvisedUnit(fcy, ctrId2, eqType, UnitCategoryEnum.STORAGE,
                                FreightKindEnum.MTY, lineOperator, ibCv, obCv, DataSourceEnum.USER_LCL, null, null, null, null, null,
                                false);
                        ufv2.rectify(param);                        
                        unitGkey[1] = ufv2.getUfvUnit().getUnitGkey();

                        UnitFacilityVisit ufv3 = um.findOrCreatePreadvisedUnit(fcy, ctrId3, eqType, UnitCategoryEnum.STORAGE,
                                FreightKindEnum.MTY, lineOperator, ibCv, obCv, DataSourceEnum.USER_LCL, null, null, null, null, null,
                                false);
                        ufv3.rectify(param);
                        unitGkey[2] = ufv3.getUfvUnit().getUnitGkey();

                    } catch (BizViolation inBizViolation) {
                        failOnException("While creating EDO and creating unit", inBizViolation);
                    }
                }
            });
            assertTrueResponseSuccess(mc);

            //TEST THAT IT FAILS ON THE PICKUP APPT
            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(RoadApptsField.GAPPT_GATE, gateGkey[0]);
            changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.PUM);
            changes.setFieldChange(RoadApptsField.GAPPT_ORDER, bkgGkey[0]);
            changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId1);
            changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, eqTypeGkey[0]);
            changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, requestedDate);
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[0]);

            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
            CrudOperation crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            BizResponse br = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            assertTrueResponseSuccess("No exception expected", br);
            apptGkey[0] = br.getCreatedPrimaryKey();


            //this one should fail because of the booking quantity exceeded.
            changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId2);
            changes.setFieldChange(RoadApptsField.GAPPT_TIME_SLOT, slotGkey[1]);

            request = new BizRequest(getTestUserContextAtYrd1111());
            crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
            request.addCrudOperation(crud);
            // Rejection is expected on the second container's submission.
            MessageCollector mc1 = CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
            assertResponseFailed("No Validation error thrown for Booking Item Quantity Exceeded", mc1, OrdersPropertyKeys.ERRKEY__CANNOT_DELIVER_CONTAINERS_BOOKING_QTY_MET);

        } finally {
            //cleanup
            sessionForYard1111().invokeRunnable(() -> {
                for (Serializable gkey : apptGkey) {
                    GateAppointment gAppt = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, gkey);
                    if (gAppt != null) {
                        _hibernateApi.delete(gAppt, true);
                    }
                }
            }).throwIfError();

        }
    }


    /**
     * Looks the item up by sequence number on the order first and creates it only when none
     * exists. An existing item is returned unchanged, so the quantity and type arguments apply
     * only on creation. For example, a second call with sequence 1 and quantity 5 on the same
     * order would still return the item created with quantity 1.
     */
    private EquipmentOrderItem findOrCreateEquipmentOrderItemUsingSeqNo(Booking inBooking, Long inQuantity, EquipType inEqType, Long inSequenceNbr) {
        EquipmentOrderItem eqoi = getOrdersFndr().findEqoItemBySequenceNbr(inBooking, inSequenceNbr);
        if (eqoi == null) {
            eqoi = EquipmentOrderItem.createOrderItem(inBooking, inQuantity, inEqType, inSequenceNbr);
        }
        return eqoi;
    }

    /**
     * Receive-order overload, chosen by Java from the static type of the first argument; it
     * applies the same find-then-create rule.
     */
    private EquipmentOrderItem findOrCreateEquipmentOrderItemUsingSeqNo(EquipmentReceiveOrder inEro, Long inQuantity, EquipType inEqType, Long inSequenceNbr) {
        EquipmentOrderItem eqoi = getOrdersFndr().findEqoItemBySequenceNbr(inEro, inSequenceNbr);
        if (eqoi == null) {
            eqoi = EquipmentOrderItem.createOrderItem(inEro, inQuantity, inEqType, inSequenceNbr);
        }
        return eqoi;
    }

    /**
     * Delivery-order overload with the same find-then-create rule.
     */
    private EquipmentOrderItem findOrCreateEquipmentOrderItemUsingSeqNo(EquipmentDeliveryOrder inEdo, Long inQuantity, EquipType inEqType, Long inSequenceNbr) {
        EquipmentOrderItem eqoi = getOrdersFndr().findEqoItemBySequenceNbr(inEdo, inSequenceNbr);
        if (eqoi == null) {
            eqoi = EquipmentOrderItem.createOrderItem(inEdo, inQuantity, inEqType, inSequenceNbr);
        }
        return eqoi;
    }

    /**
     * Fetches the finder bean on every call, while purgeBooking uses the _ordersFinder field set
     * at construction.
     */
    private OrdersFinder getOrdersFndr() {
        Object bean = Roastery.getBean("ordersFinder");
        return (OrdersFinder) bean;
    }

    /**
     * Sends one submit-transaction message, whose XML text the callers pass in, and returns the
     * tran-key of the single truck transaction in the reply. The root must be gate-response and
     * must have a submit-transaction-response child. The truck-transactions list inside it must
     * hold exactly one entry. The unchecked suppression covers the raw list that JDOM's
     * getChildren returns.
     */
    @SuppressWarnings("unchecked")
    private Long submitTransaction(Long inTestKey, String inMessageId) {
        Element eResponse = invokeBasicWSOk(getUserContext(), _cspScopeIds, inMessageId);
        assertEquals("gate-response", eResponse.getName());

        Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
        assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);

        Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        // getChildren returns only truck-transaction elements directly under truck-transactions.
        List<Element> transactions = eTransactions.getChildren("truck-transaction");
        assertEquals("Transaction count", 1, transactions.size());
        Element eTransaction = transactions.get(0);
        // The attribute is read in the transaction element's own namespace, so tran-key still
        // resolves when the reply is namespaced.
        Namespace ns = eTransaction.getNamespace();
        return XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
    }                


    /**
     * Returns null, so this suite supplies no expected stage ids to the base class.
     */
    @Override
    protected List<String> getExpectedStageIds() {
        return null;
    }

    /**
     * Empty: this suite adds no settings through the base hook. The booking test switches its one
     * setting on and off inside its own sessions.
     */
    @Override
    protected void configSettings() throws BizViolation {
                
    }

    /**
     * Empty: the gate is found or created in setUp instead.
     */
    @Override
    public void createGate() throws BizViolation {
        
    }
    

    /**
     * Points the base class and setUp at the messages file named by API_MESSAGES.
     */
    @Override
    protected String getApiMessagesFilename() {
        return API_MESSAGES;
    }

    /**
     * Hands the rule set id, the gate appointment rule id and the truck-visit appointment rule id
     * to the base helper.
     */
    @Override
    protected void createAppointmentTimeSlots() {
        createDefaultAppointmentTimeSlots(RULE_SET_ID, GAPPT_RULE_ID, TVAPPT_RULE_ID);
    }

    /**
     * Builds an authenticated context for a dedicated user at yard 1111 scope. It initializes test
     * scopes, opens a global-user session and finds or creates the user. It then gets the yard's
     * scope coordinates from the entity scoper and authenticates with them. The session is ended
     * before the context is returned.
     */
    @Override
    public UserContext getAdminUserContextAtYrd1111() {
        initializeTestScopes();
        startHibernateWithGlobalUser();
        ArgoUser.findOrCreateArgoUser("cspuser", "cspuser", "csp", "main");
        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider)PortalApplicationContext.getBean("userContextProvider");

        N4EntityScoper scoper = (N4EntityScoper)Roastery.getBeanFactory().getBean("entityScoper");
        // Coordinates come from the YARD scope level and the yard's gkey.
        ScopeCoordinates scopeCoordinates = scoper.getScopeCoordinates(ScopeEnum.YARD, getYrd1111().getYrdGkey());
        // Authenticates with the same name and password given to findOrCreateArgoUser, at the yard
        // coordinates just computed.
        UserContext userContext = AuthenticationUtils.getAuthenticatedUserContext("cspuser", "cspuser", scopeCoordinates);
        endHibernate();
        return userContext;
    }

    @Override
    protected String getPrefix() {
        return PREFIX;
    }
    /**
     * Used only to log the exception when appointment creation fails; being static, it is ready
     * before any test runs.
     */
    private static Logger LOGGER = Logger.getLogger(CSPZEEMainGateSaTestSuite.class);
    /**
     * Looked up when the test object is constructed, so the bean must be obtainable before setUp
     * runs; purgeBooking reads it.
     */
    protected OrdersFinder _ordersFinder = (OrdersFinder)Roastery.getBean("ordersFinder");

}
