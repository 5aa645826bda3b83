package com.talbero.road.webservice;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.BaseRoadTestCase;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.reference.Console;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Gate web-service tests across two yards: the AGW-M gate is set up with appointment support and
 * the GCS gate without it. The AGW yard is reached through the Yrd1111 admin context and the GCS
 * yard through Yrd1121.
 */
public class AGWandGCSGateSaTestSuite  extends BaseGateWebservice2TestCase {

    public AGWandGCSGateSaTestSuite(String inS) {
        super(inS);
    }

    public static Test suite() {
        return new TestSuite(AGWandGCSGateSaTestSuite.class);
    }

    public static void main(String[] inArgs) {
        TestRunner.run(suite());
    }

    /**
     * The tests expect this console to have a lane selected after process-truck at pregate, and to
     * have none after submit.
     */
    private String _console1 = "CON01";
    private GateLane _pregateLane1;

    private static final Logger LOGGER   = Logger.getLogger(AGWandGCSGateSaTestSuite.class);
    private CachedGateConfiguration _agwConfig;
    private Gate _agwGate;

    private CachedGateConfiguration _gcsConfig;
    private Gate _gcsGate;

    // Config providers of both yards
    protected ConfigProvider _agwCp;
    protected ConfigProvider _gcsCp;

    // Config and other IDs used in tests
    private static final String GCS_GATE_CONFIG = "GCS.xml";
    private static final String GCS_GATE_ID     = "GCS";

    private static final String AGW_GATE_CONFIG = "AGW-M.xml";
    private static final String AGW_GATE_ID     = "AGW-M";

    private static final String API_MESSAGES         = "AGW-M-GCS-messages.xml";

    private static final String PREFIX = "AGW";

    private static final String RULE_SET_ID ="AGW_RULE_SET";
    private static final String GAPPT_RULE_ID = "AGW_GAPPT_RULE";
    private static final String TVAPPT_RULE_ID = "AGW_TVAPPT_RULE";

    private static final String TVAPPT_REF_PREFIX = "AGWTAN";
    private static final String A_CHECK = "A-Check-M";
    private static final String GATE_OUT = "Gate Out-M";

    protected UserContext _agwUser;
    protected UserContext _gcsUser;
    protected String                 _agwScopeIds;
    protected String 				 _gcsScopeIds;
    private List<Element> _messageSetList;

    // Initialize the gates, lane and document types at AGW and GCS gate
    @Override
    protected void setUp() throws Exception {
        // The base class setUp must run first, because the user contexts and Hibernate sessions
        // used below come from it.
        super.setUp();
        RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        Document dMessages = XmlUtil.load(getApiMessagesFilename());
        Element eRoot = dMessages.getRootElement();
        _messageSetList = new ArrayList<Element>();
        // Every "sample-set" element from the API messages file is kept, and
        // getMessages/getMessageXml later pick them by test key.
        _messageSetList.addAll(eRoot.getChildren("sample-set"));

        // Setup AGW gate with APPT support
        _agwUser = getAdminUserContextAtYrd1111();
        // Each yard is set up in its own session opened with that yard's user. This way the gate,
        // lane and document types are found or created under that user's context.
        startHibernateWithUser(_agwUser);
        try {
            _agwScopeIds = BaseRoadTestCase.getScopeCoordinateIds(_agwUser);
            _agwGate = rtm.findOrCreateGateWithDefaultStages(AGW_GATE_ID, AGW_GATE_CONFIG);
            // The rule set is looked up, not created. If it is not found, whatever the finder
            // returns is stored on the gate as is.
            AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
            _agwGate.setFieldValue(RoadField.GATE_APPT_RULE_SET, ruleSet);

            _pregateLane1 = GateLane.findOrCreateLane("P1", GateLaneClassEnum.IN, _agwGate);
            _pregateLane1.setLaneDescription("Test Lane P1");

            // The same document types are created again later in the GCS session. GCS gets no INFO
            // type.
            DocumentType.findOrCreateDocumentType("TROUBLE", "Trouble Ticket", DocTypeUsageEnum.TROUBLE);
            DocumentType.findOrCreateDocumentType("DROPOFF", "Dropoff Ticket", DocTypeUsageEnum.ANY);
            DocumentType.findOrCreateDocumentType("PICKUP", "Pickup Ticket", DocTypeUsageEnum.ANY);
            DocumentType.findOrCreateDocumentType("INFO", "Info Ticket", DocTypeUsageEnum.ANY);
            DocumentType.findOrCreateDocumentType("EIR", "EIR", DocTypeUsageEnum.ANY);
            // The gate configuration is read only after the lane and document types exist in this
            // session.
            _agwConfig = GateConfigFactory.getGateConfiguration(_agwGate, false, true);

            _agwCp = (ConfigProvider)Roastery.getBean("configProvider");

        } catch (Exception e) {
            fail(ExceptionUtils.getStackTrace(e));
        }
        // The AGW session must be ended before the GCS session is started with a different user.
        endHibernate();

        // Setup GCS gate without APPT support
        _gcsUser = getAdminUserContextAtYrd1121();
        startHibernateWithUser(_gcsUser);
        try {
            _gcsScopeIds = BaseRoadTestCase.getScopeCoordinateIds(_gcsUser);
            _gcsGate = rtm.findOrCreateGateWithDefaultStages(GCS_GATE_ID, GCS_GATE_CONFIG);

            DocumentType.findOrCreateDocumentType("TROUBLE", "Trouble Ticket", DocTypeUsageEnum.TROUBLE);
            DocumentType.findOrCreateDocumentType("DROPOFF", "Dropoff Ticket", DocTypeUsageEnum.ANY);
            DocumentType.findOrCreateDocumentType("PICKUP", "Pickup Ticket", DocTypeUsageEnum.ANY);
            DocumentType.findOrCreateDocumentType("EIR", "EIR", DocTypeUsageEnum.ANY);
            _gcsConfig = GateConfigFactory.getGateConfiguration(_gcsGate, false, true);

            _gcsCp = (ConfigProvider)Roastery.getBean("configProvider");

        } catch (Exception e) {
            fail(ExceptionUtils.getStackTrace(e));
        }
        endHibernate();
    }

//----------------------------------------------------------------------------
//------------ Test cases
//----------------------------------------------------------------------------

    /**
     * A truck visit created at one yard is only matched by its key at that yard.
     */
    public void testTruckVisitScope() throws BizViolation {
        // 801 is both the truck visit key sent in the messages and the id used to select this
        // test's sample set.
        final Long testKey = 801L;
        final String testId = String.valueOf(testKey);

        try {
        	// Insure no tv at AGW yard
            startHibernateWithUser(getAdminUserContextAtYrd1111());
            List<TruckVisitDetails> tvdtlsList = null;

            tvdtlsList = (List<TruckVisitDetails>) TruckVisitDetails.findTVActiveByGosTvKey(testKey);
            for (TruckVisitDetails tvdtls : tvdtlsList) {
                tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);
            }
            endHibernate();

            // Insure no tv at GCS yard
            startHibernateWithUser(getAdminUserContextAtYrd1121());
            tvdtlsList = (List<TruckVisitDetails>) TruckVisitDetails.findTVActiveByGosTvKey(testKey);
            for (TruckVisitDetails tvdtls : tvdtlsList) {
                tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);
            }
            endHibernate();

            // The order of the messages matters: index 0 is sent to AGW and index 1 to GCS.
            List<Element> msgs = getMessages(testId);

            // AGW
            String createTruckVisit = msgs.get(0).getText();
            Element eResponse = invokeBasicWSOk(getAdminUserContextAtYrd1111(), _agwScopeIds, createTruckVisit);

            assertEquals("gate-response", eResponse.getName());
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            Element eTruckVisit = BaseGateWebservice2TestCase.getTruckVisitElement(eCreateTruckVisitResponse);

            Long agwTvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("agw: tv-key is missing", agwTvGkey);

            // GCS
            String createTruckVisit1 = msgs.get(1).getText();
            Element eResponse1 = invokeBasicWSOk(getAdminUserContextAtYrd1121(), _gcsScopeIds, createTruckVisit1);

            assertEquals("gate-response", eResponse1.getName());
            Element eCreateTruckVisitResponse1 = eResponse1.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse1);
            Element eTruckVisit1 = BaseGateWebservice2TestCase.getTruckVisitElement(eCreateTruckVisitResponse1);

            Long gcsTvGkey = Long.valueOf(eTruckVisit1.getAttributeValue("tv-key"));
            assertNotNull("gcs: tv-key is missing", gcsTvGkey);
            // Both yards are given the same truck visit key, and each must return its own visit
            // gkey.
            assertNotSame("AGW visit matched at GCS", agwTvGkey, gcsTvGkey);

            // The lookup is repeated in each yard's session. The same key 801 must resolve to
            // exactly one visit, the one created in that yard.
            startHibernateWithUser(getAdminUserContextAtYrd1111());
            // AGW tv key only maps to AGW tv gkey
            List<TruckVisitDetails> agwTvList = TruckVisitDetails
                    .findTVActiveByGosTvKey(testKey);
            assertEquals("Visit count at AGW", 1, agwTvList.size());
            assertEquals("Incorrect visit matched at AGW", agwTvGkey, agwTvList.get(0).getCvdGkey());
            endHibernate();

            // GCS tv key only maps to GCS tv gkey
            startHibernateWithUser(getAdminUserContextAtYrd1121());
            List<TruckVisitDetails> gcsTvList = TruckVisitDetails
                    .findTVActiveByGosTvKey(testKey);
            assertEquals("Visit count at GCS", 1, gcsTvList.size());
            assertEquals("Incorrect visit matched at GCS", gcsTvGkey, gcsTvList.get(0).getCvdGkey());
            endHibernate();


        } catch (Exception e) {
            failOnException("testTruckVisitScope", e);
        }
    }

    /*
     * When a gate process-truck command matches an appointment, the created transaction
     * should have a unit facility visit.
     */
    public void testUpdateVesselVisitFromAppt() {
        // Enable (and restore) Appt Discovery for this test.
        final Object[] apptDiscoveryValue = new Object[1];
        final Long testKey = 802L;
        final String testId = String.valueOf(testKey);
        final String[] ctrId = getCtrIds(testKey, 1);
        final Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        // The date three days ahead is formatted with the pattern yyyy-MM-dd and replaces %date%
        // in the create-appointment message.
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        final String daysAhead3ddmmyyyy = df.format(daysAhead3);
        Element eResponseAppt = null;
        String tranGkey = null;
        try {
            // Cleanup data, CTR, Transaction
            clearTransactionsAndUnits(testKey, ctrId);

            // Set up data
            sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        // The current value is read before it is overwritten, so the finally block
                        // below can put it back.
                        apptDiscoveryValue[0] = getSetting(RoadConfig.APPT_DISCOVERY);
                        setSetting(RoadConfig.APPT_DISCOVERY, Boolean.TRUE);
                        final CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(Objects.requireNonNull(ContextHelper.getThreadFacility()), "VV-802");
                        String trkcId = "TRKC-" + testId;

                        EquipType type2200 = EquipType.findOrCreateEquipType("2200");

                        RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
                        // Booking AGW-802 with line LINE-802 on vessel visit VV-802 is an FCL
                        // export booking. Line 283 gives it one order item of 1000 units of type
                        // 2200.
                        Booking bkg = Booking.findOrCreateBooking("AGW-802", LineOperator.findOrCreateLineOperator("LINE-802"), vv, FreightKindEnum.FCL, rp, null, null, UnitCategoryEnum.EXPORT);
                        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
                        createDriver(testId, testId, testId, testId);
                        createTruck(testId, testId, testId);

                        //Doing exclude task as we are testing process-truck which is for pre-gate task.
                        RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "CreateContainerPreadvisedVisit");
                    } catch (Exception inException) {
                        // Setup errors are only logged here, so a failure tends to show up later
                        // as a null appointment response.
                        LOGGER.warn("Exception occurred while initiate data:" + inException);
                    }
                }
            });


            // Create Appointment
            try {
                eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment").replace("%date%", daysAhead3ddmmyyyy));
            } catch (Exception inException) {
                LOGGER.warn(("Exception occurred while creating Appointment:" + inException));
            }
            assertNotNull(eResponseAppt);
            Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
            // The appointment number is kept so the finally block can delete the appointment.
            final Long appointmentNbr = assertAppointmentNbr(eAppointmentResponse);


            // Process the truck against the appointment and keep the transaction key.
            try {
                String processTruck1 = getMessageXml(testKey, "process-truck");

                Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck1);

                assertEquals("gate-response", eGateResponse.getName());
                Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
                assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

                Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit");
                eTruckVisit.getAttribute("tv-key").getValue();

                Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
                assertNotNull("truck-transactions", eTruckTransactions);

                Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
                assertNotNull("truck-transaction", eTruckTransaction);
                final String tranStatus = eTruckTransaction.getAttribute("status").getValue();
                assertEquals("OK", tranStatus);
                // The transaction key is read from the response and checked against the database
                // in a separate session.
                tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();
            } catch (Exception inException) {
                LOGGER.warn("Exception occurred while posting process-truck API:" + inException);
            }

            // This final copy is needed because the anonymous callback can only capture
            // effectively final locals.
            final String finalTranGkey = tranGkey;
            try {
                // Check that the transaction has a unit facility visit
                sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
                    protected void doInTransaction() {

                        assertNotNull(finalTranGkey);
                        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(finalTranGkey));
                        assertNotNull(tran);

                        // The unit facility visit must be set on the transaction itself, because
                        // the appointment matched during process-truck.
                        UnitFacilityVisit ufv = tran.getTranUfv();
                        assertNotNull(ufv);
                    }
                });
            } catch (Exception inException) {
                LOGGER.warn("Exception occurred while loading tran and find Ufv" + inException);
            } finally {
                // restore
                clearAppointments(new Long[]{appointmentNbr});
                sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        setSetting(RoadConfig.APPT_DISCOVERY, apptDiscoveryValue[0]);
                    }
                });
            }
        } catch (Exception inException) {
            LOGGER.warn("Exception occurred while running test case testUpdateVesselVisitFromAppt:" + inException);
        }
    }

    /**
     * Clear truck's console after truck is cancelled or exited.
     */
    public void testClearTruckFromLane() throws BizViolation {
        final Long testKey = 803L;
        final String testId = String.valueOf(testKey);
        final String[] ctrIds = getCtrIds(testKey, 1);
        // One-element arrays carry the booking and the console out of the callbacks and into the
        // later steps.
        final Booking[] bkg = new Booking[1];
        final Console[] cons = new Console[1];
        try {
            // Cleanup data
            sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
                // The visit, transactions and active units for key 803 are removed before new data
                // is built, so a rerun starts clean.
                protected void doInTransaction() {
                    clearExistingTruckVisit(testKey);
                    clearExistingTransactions(testKey);
                    clearActiveUnits(ctrIds);
                }
            });
        } catch (Exception inException) {
            LOGGER.warn("Exception occurred while loading tran and find Ufv" + inException);
        }

        try {
            // Initialize data
            sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {

                    Container ctr1 = null;
                    try {
                        // The container is created ACTIVE with type 4200. The order item on line
                        // 400 uses the same type, 100 units, on the booking.
                        ctr1 = Container.findOrCreateContainer(ctrIds[0], "4200", DataSourceEnum.TESTING);
                        ctr1.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
                        TestCase.assertNotNull("contaainer not exist", ctr1);
                    } catch (BizViolation inBizViolation) {
                        inBizViolation.printStackTrace();
                    }
                    EquipType type2200 = EquipType.findOrCreateEquipType("4200");
                    bkg[0] = createBooking(testKey, LineOperator.findOrCreateLineOperator("MSK"));

                    EquipmentOrderItem.findOrCreateOrderItem(bkg[0], 100L, type2200);

                    // Initialize terminal
                    createLanesAndConsoles(_agwGate);
                    RoadTestUtils.includeTask(_agwGate, false, "pregate", "ClearTruckFromLane", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
                }
            });
        } catch (Exception inException) {
            LOGGER.warn("Exception occurred while loading tran and find Ufv" + inException);
        }

        // Create truck visit.
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);

        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        //Initialize truck visit process
        String processTruck = getMessageXml(testKey, "process-truck@pregate");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eResponse.getName());
        Element eProcessTruckResponse = eResponse.getChild("process-truck-response");
        Namespace ns = eProcessTruckResponse.getNamespace();
        assertNotNull("<process-truck-response>", eProcessTruckResponse);
        eTruckVisit = eProcessTruckResponse.getChild("truck-visit", ns);
        assertNotNull("<truck-visit> is missing", eTruckVisit);
        Attribute eTruckVisitKey = eTruckVisit.getAttribute("tv-key");
        assertNotNull("<process-truck-response> is missing", eTruckVisitKey);
        Long truckVisitKey = new Long(eTruckVisitKey.getValue());
        Element eTransactions = eProcessTruckResponse.getChild("truck-transactions");
        List<Element> transactionElements = eTransactions.getChildren("truck-transaction");
        Element eTransaction = transactionElements.get(0);
        // The first transaction's key is read with the response namespace. It is used at line 458
        // to move to the next stage.
        Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

        // At this point the console must have a lane selected. Without that, the null check after
        // submit would prove nothing.
        try {
            sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    cons[0] = Console.findConsole(_console1);
                    TestCase.assertNotNull(cons[0]);
                    TestCase.assertNotNull(cons[0].getHwLaneSelected());
                }
            });
        } catch (Exception inException) {
            LOGGER.warn("Exception occurred while loading tran and find Ufv" + inException);
        }

        //Invoke submit-transaction and truck get assign to lane,
        //then clear it.
        String submitTransaction = getMessageXml(testKey, "submit-transaction@pregate").replace("%truckVisit_key%", tvGkey.toString());
        submitTransaction = submitTransaction.replace("%EQBKG_NBR%", bkg[0].getEqboNbr());
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);

        proceedToNextStage(tranGkey, tvGkey);

        // After the submit and the stage move, ClearTruckFromLane must have cleared the console's
        // lane selection and the lane's scan set and truck visit.
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                cons[0] = Console.findConsole(_console1);
                TestCase.assertNotNull(cons[0]);
                TestCase.assertNull(cons[0].getHwLaneSelected());
                //Validating that assign truck get remove from lane
                GateLane lane = GateLane.findGateLane(_pregateLane1.getLaneId(), _agwGate.getGateGkey());
                TestCase.assertNotNull(lane);
                TestCase.assertNull(lane.getLaneScanSet());
                TestCase.assertNull(lane.getGatelnTruckVisit());
            }
        });
    }

}
