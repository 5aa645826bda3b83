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
import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.inventory.InvField;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranStatusEnum;
import java.io.Serializable;
import java.time.LocalDate;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.framework.business.atoms.PredicateParmEnum;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.orders.OrdersField;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.vessel.business.schedule.VesselVisitDetails;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.atoms.MassUnitEnum;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.model.TransactionPlacard;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.services.ServicesPropertyKeys;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.MockServiceable;
import com.talbero.services.business.rules.ServiceRule;
import com.talbero.services.business.rules.ServiceTestUtils;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.web.InventoryGuiMetafield;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.services.business.event.EventFieldChange;
import java.util.Set;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.inventory.InventoryConfig;
import com.talbero.orders.web.OrdersGuiMetafield;
import com.talbero.argo.ArgoRefField;
import com.talbero.inventory.business.units.Routing;
import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.appointment.IAppointmentFacade;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.N4EntityScoper;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.model.GateConsole;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.security.test.AuthenticationUtils;
import com.talbero.services.ServicesField;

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

	private static final Logger LOGGER = Logger.getLogger( AGWandGCSGateSaTestSuite.class );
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


    /**
     * Troubling a pregate transaction while ClearTruckFromLane runs ON_TROUBLE must leave the
     * console with no lane selected, and the lane with no scan set and no truck visit.
     */
    public void testClearTruckFromLaneAtTrouble() throws BizViolation {
        final Long testKey = 803L;
        String testId = String.valueOf(testKey);
        final String[] ctrIds = getCtrIds(testKey, 2);

        // A one-slot array because the anonymous callback can only capture final locals. The
        // assert callback stores the console here.
        final Console[] cons = new Console[1];

        // ARRANGE
        // -- Pre-clean any data that may no longer be valid
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                clearExistingTruckVisit(testKey);
                clearExistingTransactions(testKey);
                clearActiveUnits(ctrIds);
            }
        });

        // ARRANGE
        // -- Create container and booking
        // -- Create lanes and consoles
        // -- Include ClearTruckFromLane task on trouble
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {

                Container ctr1 = null;
                try {
                    // getCtrIds asked for two ids, and only the second, index 1, is created as a
                    // container here.
                    ctr1 = Container.findOrCreateContainer(ctrIds[1], "4200", DataSourceEnum.TESTING);
                    ctr1.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
                    assertNotNull("contaainer not exist", ctr1);

                } catch (BizViolation inBizViolation) {
                    inBizViolation.printStackTrace();
                }

                EquipType type2200 = EquipType.findOrCreateEquipType("4200");
                Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MSK"));
                EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100L), type2200);

                createLanesAndConsoles(_agwGate);

                // Without this ON_TROUBLE task the lane and console assertions below would not
                // hold.
                RoadTestUtils.includeTask(_agwGate, false, "pregate", "ClearTruckFromLane", (String[][]) null, GateTaskTimingEnum.ON_TROUBLE);
            }
        });


        // ARRANGE
        // -- Create truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // ACT
        // -- Main process-truck request/response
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
        Long truckVisitGkey = new Long(eTruckVisitKey.getValue());

        // -- Point at the first transaction from process truck...
        Element eTransactions = eProcessTruckResponse.getChild("truck-transactions");
        List<Element> transactionElements = eTransactions.getChildren("truck-transaction");
        // get(0) throws if process-truck returned no transactions. Only the first one is troubled.
        Element eTransaction = transactionElements.get(0);
        Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

        // -- Process and trouble the first transaction
        String submitTransaction = getMessageXml(testKey, "submit-transaction@pregate").replace("%truckVisit_key%", tvGkey.toString());
        // Both placeholders in the template must be replaced before submitting, or the raw tokens
        // are sent.
        submitTransaction = submitTransaction.replace("%EQBKG_NBR%", "AGW");

        eResponse = submitTransactionWithTrouble(submitTransaction, null);

        // The transaction must already be submitted with trouble before it is moved to the trouble
        // state.
        proceedToTrouble(tranGkey, tvGkey);


        // ASSERT
        // -- Console has no lane selected and the lane holds no scan set or truck visit
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {

                cons[0] = Console.findConsole(_console1);
                assertNotNull(cons[0]);
                assertNull(cons[0].getHwLaneSelected());

                GateLane lane = GateLane.findGateLane(_pregateLane1.getLaneId(), _agwGate.getGateGkey());
                assertNotNull(lane);
                assertNull(lane.getLaneScanSet());
                assertNull(lane.getGatelnTruckVisit());


            }
        });

    }


    /**
     * Cancelling a transaction whose unit visit was retired before any in-gate event must finish
     * without error and set the visit back to S20_INBOUND.
     */
    public void testVerifyNPEWhenCancelTransaction() {
        final Long testKey = 804L;
        String testId = String.valueOf(testKey);
        String ctrId = getCtrId(testKey, 1);
        // One-slot arrays let the lambdas hand the booking and the visit key on to later sessions.
        final Booking[] bkg = new Booking[1];
        Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // The pattern is four-digit year, two-digit month and two-digit day, whatever the variable
        // name says. The date is three days ahead of now.
        String daysAhead3ddmmyyyy = df.format(daysAhead3);
        final Serializable[] ufvGkey = new Serializable[1];


        // ARRANGE
        sessionForYard1111().invokeRunnable(() -> {
            clearExistingTruckVisit(testKey);
            clearExistingTransactions(testKey);
            clearActiveUnit(ctrId);
        }).throwIfError();

        // ARRANGE
        sessionForYard1111().invokeRunnable(() -> {
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            LineOperator lineOp = LineOperator.findOrCreateLineOperator("MSK");
            bkg[0] = createBooking(testKey, lineOp);
            EquipmentOrderItem.findOrCreateOrderItem(bkg[0], Long.valueOf(100L), type2200);
            createDriver(testId, testId, testId, testId);
            createTruck(testId, testId, testId);
            RoadTestUtils.includeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "CreateNewContainer", (String[][]) null);
            RoadTestUtils.includeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "CreateContainerPreadvisedVisit", (String[][]) null);
            // Appointment creates the container and its preadvised visit. PlaceContainerOnTruck is
            // excluded at pregate for RE transactions.
            RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "PlaceContainerOnTruck");
        }).throwIfError();


        // ARRANGE
        try {
            Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment").replace("%date%", daysAhead3ddmmyyyy));
            assertNotNull(eResponseAppt);
            Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
            assertNotNull(eAppointmentResponse);
            assertAppointmentNbr(eAppointmentResponse);
        } catch (Exception inException) {
            LOGGER.warn("Exception occurred while creating Appointment:" + inException);
        }

        // ARRANGE :
        sessionForYard1111().invokeRunnable(() -> {
            Equipment eq = Equipment.findEquipment(ctrId);
            assertNotNull(eq);
            UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
            Unit unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), eq);
            assertNotNull(unit);

            LocalDate now = LocalDate.now();
            // java.sql.Date.valueOf gives midnight at the start of yesterday, so the unit's create
            // time moves back at least a day.
            Date onedayBefore = java.sql.Date.valueOf(now.minusDays(1));

            unit.setFieldValue(InvField.UNIT_CREATE_TIME, onedayBefore);

        }).throwIfError();


        // ARRANGE
        // -- Create truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // ARRANGE
        // -- Main submit-transaction request/response
        String submitTransaction = getMessageXml(testKey, "submit-transaction@pregate").replace("%truckVisit_key%", tvGkey.toString());
        // The booking number comes from the booking created in the arrange session, so that
        // session must have committed.
        submitTransaction = submitTransaction.replace("%EQBKG_NBR%", bkg[0].getEqboNbr());
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
        assertEquals("gate-response", eResponse.getName());
        Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
        assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);


        // ARRANGE
        // -- Fetch the transaction list and assert correct
        Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        List<Element> transactions = eTransactions.getChildren("truck-transaction");
        // Exactly one transaction is expected, and later steps use the first.
        assertEquals("Transaction count", 1, transactions.size());


        // ACT
        //-- Extract the first tran-key
        Element eTransaction = transactions.get(0);
        Namespace ns = eTransaction.getNamespace();
        final Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

        sessionForYard1111().invokeRunnable(() -> {
            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
            Unit tranUnit = tran.getTranUnit();
            assertNotNull(tranUnit);
            UnitFacilityVisit tranUfv = tran.getTranUfv();
            assertNotNull(tranUfv);
            ufvGkey[0] = tranUfv.getPrimaryKey();
            // The unit has no in-gate event yet; retire its visit
            ServicesManager servicesMgr = (ServicesManager) Roastery.getBean("servicesManager");
            // This is a precondition: the unit has no UNIT_IN_GATE event yet.
            IEvent event = servicesMgr.getMostRecentEvent(EventEnum.UNIT_IN_GATE, tranUnit);
            assertNull(event);

            RectifyParms parms = new RectifyParms();
            // Retiring the visit before the cancel sets up the state the cancel must handle. The
            // final assertion expects the cancel to return the visit to S20_INBOUND.
            parms.setUfvTransitState(UfvTransitStateEnum.S99_RETIRED);
            try {
                tranUfv.rectify(parms);
            } catch (BizViolation inBizViolation) {
                // A rectify failure is only printed. The visit then may not be retired, and the
                // final state check runs anyway.
                inBizViolation.printStackTrace();
            }

        }).throwIfError();


        // ACT - cancel the transaction
        sessionForYard1111().invokeRunnable(() -> {
            // The transaction is reloaded in a new session because the retire was committed in the
            // previous one.
            TruckTransaction transaction = TruckTransaction.hydrate(tranGkey);
            RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
            // throwIfError makes any exception raised by the cancel fail the test.
            roadManager.cancelTruckTransaction(transaction, null, false);

        }).throwIfError();

        // ASSERT - now truck transaction and ufv both should have updated status
        sessionForYard1111().invokeRunnable(() -> {

            TruckTransaction transaction = TruckTransaction.hydrate(tranGkey);
            assertNotNull(transaction);
            assertTrue("transaction status is not updated properly", TranStatusEnum.CANCEL.equals(transaction.getTranStatus()));

            // The key saved before the retire is used, since the transaction is not read back for
            // its visit here.
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            assertNotNull(ufv);
            assertTrue("UnitFacilityVisit status is not updated properly", UfvTransitStateEnum.S20_INBOUND.equals(ufv.getUfvTransitState()));

        }).throwIfError();

    }

   /**
    * Two appointments are made for one booking, then two truck visits each submit one pregate
    * transaction. Each must end OK and leave its own appointment USED. The second submit also runs
    * with APPT_DISCOVERY set to true.
    */
   public void testVerifyAppointmentGetsUsed() {
      Long testKey = 805L;
      String testId = String.valueOf(testKey);
      String[] ctrIds = getCtrIds(testKey, 2);
      // Single-element arrays let the session lambdas hand values back out, because captured
      // locals must be effectively final.
      final Booking[] bkg = new Booking[1];
      Date daysAhead3 = DateUtils.addDays(new Date(), 3);
      DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
      String daysAhead3ddmmyyyy = df.format(daysAhead3);
      // These stay null if creating an appointment throws. That exception is only logged, so the
      // failure shows up later at the assertNotNull on the appointment number.
      Long appointmentNbr1 = null;
      Long appointmentNbr2 = null;
      final Serializable[] ufvGkey = new Serializable[1];

      // Holds the APPT_DISCOVERY value from before the test so the outer finally can put it back.
      final Object[] apptDiscoveryValue = new Object[1];

      // Clean up transactions before the test starts
      sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();

      //Clean Up truck visits and units created.
      sessionForYard1111().invokeRunnable(() -> {
         // Removes truck visits and units left over for these container IDs, so the pregate tasks
         // create fresh ones.
         clearExistingTruckVisit(testKey);
         clearActiveUnits(ctrIds);
      }).throwIfError();

      //Create Booking, order item, driver and truck; set up gate tasks
      sessionForYard1111().invokeRunnable(() -> {
         // The findOrCreate calls reuse existing reference data, so repeated runs do not fail on
         // duplicates.
         EquipType type2200 = EquipType.findOrCreateEquipType("2200");
         LineOperator lineOp = LineOperator.findOrCreateLineOperator("MSK");
         bkg[0] = createBooking(testKey, lineOp);
         EquipmentOrderItem.findOrCreateOrderItem(bkg[0], Long.valueOf(100L), type2200);

         createDriver(testId, testId, testId, testId);
         createTruck(testId, testId, testId);

         // These two tasks are switched on for receive-export appointments, so that making an
         // appointment also creates the container and its preadvised visit.
         RoadTestUtils.includeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "CreateNewContainer", (String[][]) null);
         RoadTestUtils.includeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "CreateContainerPreadvisedVisit", (String[][]) null);

         // PlaceContainerOnTruck is switched off and UpdateAppointmentStateToUsed is switched on.
         // The appointment state is the outcome checked below.
         RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "PlaceContainerOnTruck");
         RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "UpdateAppointmentStateToUsed", (String[][]) null);
         // ReadGateAppointment is registered with PRE_STAGE timing rather than as a plain pregate
         // task.
         RoadTestUtils.includeTask(_agwGate, false, "pregate", "ReadGateAppointment (pre-stage)", (String[][]) null, GateTaskTimingEnum.PRE_STAGE);
      }).throwIfError();

      //Create Appointment1 for booking
      try {
         // The fixture holds a %date% placeholder, filled with a date three days ahead in
         // yyyy-MM-dd form.
         Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment").replace("%date%", daysAhead3ddmmyyyy));
         assertNotNull(eResponseAppt);
         Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
         assertNotNull(eAppointmentResponse);
         appointmentNbr1 = assertAppointmentNbr(eAppointmentResponse);
      } catch (Exception inException) {
         LOGGER.warn("Exception occurred while creating Appointment1:" + inException);
      }

      //Create Appointment2 for booking
      try {
         Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment1").replace("%date%", daysAhead3ddmmyyyy));
         assertNotNull(eResponseAppt);
         Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
         assertNotNull(eAppointmentResponse);
         appointmentNbr2 = assertAppointmentNbr(eAppointmentResponse);
      } catch (Exception inException) {
         LOGGER.warn("Exception occurred while creating Appointment2:" + inException);
      }

      //Create Truck visit
      String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
      Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
      assertEquals("gate-response", eResponse.getName());
      Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
      assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
      Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
      Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
      assertNotNull("tv-key is missing", tvGkey);

      //Submit transaction for Truck visit
      String submitTransaction = getMessageXml(testKey, "submit-transaction@pregate").replace("%truckVisit_key%", tvGkey.toString());
      submitTransaction = submitTransaction.replace("%EQBKG_NBR%", bkg[0].getEqboNbr());
      eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);

      assertEquals("gate-response", eResponse.getName());
      Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
      assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
      Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
      List<Element> transactions = eTransactions.getChildren("truck-transaction");
      // Exactly one transaction is expected per submit; anything else fails here before the key is
      // read.
      assertEquals("Transaction count", 1, transactions.size());
      Element eTransaction = transactions.get(0);

      Namespace ns = eTransaction.getNamespace();
      Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
      final Long finalTranGkey1 = tranGkey;

      //Get the Unit
      sessionForYard1111().invokeRunnable(() -> {
         // The transaction must already carry a unit and a unit facility visit, which the enabled
         // tasks created.
         TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, finalTranGkey1);
         Unit tranUnit = tran.getTranUnit();
         assertNotNull(tranUnit);
         UnitFacilityVisit tranUfv = tran.getTranUfv();
         assertNotNull(tranUfv);
         ufvGkey[0] = tranUfv.getPrimaryKey();
      }).throwIfError();
      // The finally block removes appointment 1 and this visit's transactions even when the
      // asserts fail. The second visit then starts without them.
      try {
         //Verify status of transaction & Gate Appointments
         final Long finalAppointmentNbr1 = appointmentNbr1;
         sessionForYard1111().invokeRunnable(() -> {
            TruckTransaction transaction = TruckTransaction.hydrate(finalTranGkey1);
            assertNotNull(transaction);
            assertTrue("transaction status is not updated properly", TranStatusEnum.OK.equals(transaction.getTranStatus()));
            assertNotNull(finalAppointmentNbr1);
            GateAppointment gappt = GateAppointment.findGateAppointment(finalAppointmentNbr1);
            assertNotNull(gappt);
            assertTrue("GateAppointment status is not updated properly to Used", AppointmentStateEnum.USED.equals(gappt.getApptState()));
         }).throwIfError();
      } finally {
         clearAppointments(new Long[]{appointmentNbr1});

         // Clean up so that subsequent tests don't see these bits
         sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
         // The truck visit is cleared so the second visit below uses a separate fixture and a
         // fresh tv-key.
         sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
      }

      //Create second Truck visit
      createTruckVisit = getMessageXml(testKey, "create-truck-visit1");
      eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
      assertEquals("gate-response", eResponse.getName());
      eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
      assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
      eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
      tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
      assertNotNull("tv-key is missing", tvGkey);

      // The outer finally puts back the APPT_DISCOVERY value saved at the start, even if anything
      // inside fails.
      try {
         //Set APPT_DISCOVERY as true
         sessionForYard1111().invokeRunnable(() -> {
            // The current value is read before it is overwritten. If this session fails first, the
            // value put back is null.
            apptDiscoveryValue[0] = getSetting(RoadConfig.APPT_DISCOVERY);
            setSetting(RoadConfig.APPT_DISCOVERY, Boolean.TRUE);
         }).throwIfError();
         //Submit transaction for Truck visit
         submitTransaction = getMessageXml(testKey, "submit-transaction1@pregate").replace("%truckVisit_key%", tvGkey.toString());
         submitTransaction = submitTransaction.replace("%EQBKG_NBR%", bkg[0].getEqboNbr());
         eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);

         assertEquals("gate-response", eResponse.getName());
         eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
         assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
         eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
         transactions = eTransactions.getChildren("truck-transaction");
         assertEquals("Transaction count", 1, transactions.size());
         eTransaction = transactions.get(0);

         ns = eTransaction.getNamespace();
         tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

         //Get the Unit
         final Long finalTranGkey2 = tranGkey;
         sessionForYard1111().invokeRunnable(() -> {
            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, finalTranGkey2);
            Unit tranUnit = tran.getTranUnit();
            assertNotNull(tranUnit);
            UnitFacilityVisit tranUfv = tran.getTranUfv();
            assertNotNull(tranUfv);
            ufvGkey[0] = tranUfv.getPrimaryKey();
         }).throwIfError();
         try {
            final Long finalAppointmentNbr2 = appointmentNbr2;
            sessionForYard1111().invokeRunnable(() -> {
               TruckTransaction transaction = TruckTransaction.hydrate(finalTranGkey2);
               assertNotNull(transaction);
               assertTrue("transaction status is not updated properly", TranStatusEnum.OK.equals(transaction.getTranStatus()));
               assertNotNull(finalAppointmentNbr2);
               GateAppointment gappt = GateAppointment.findGateAppointment(finalAppointmentNbr2);
               assertNotNull(gappt);
               assertTrue("GateAppointment status is not updated properly to Used", AppointmentStateEnum.USED.equals(gappt.getApptState()));
            }).throwIfError();

         } finally {
            // This cleanup mirrors the first visit's cleanup, now for appointment 2.
            clearAppointments(new Long[]{appointmentNbr2});

            // Clean up so that subsequent tests don't see these bits
            sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
            sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
         }
      } finally {
         sessionForYard1111().invokeRunnable(() -> setSetting(RoadConfig.APPT_DISCOVERY, apptDiscoveryValue[0])).throwIfError();
      }
   }

   /**
    * Submits a pregate transaction for a new container with SelectGate switched off and expects
    * status OK.
    */
   public void testVerifySelectGate() {
      Long testKey = 806L;
      String testId = String.valueOf(testKey);
      // Only one container ID is needed, since this test does no appointment or booking setup.
      String ctrId = getCtrId(testKey, 1);

      // Clean up transactions before the test starts
      sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();

      // Clean up truck visit before the test starts
      sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();

      //Clean up the active unit
      sessionForYard1111().invokeRunnable(() -> clearActiveUnit(ctrId)).throwIfError();

      //Create Necessary Entities and set up gate tasks
      sessionForYard1111().invokeRunnable(() -> {
         TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
         TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
         Truck.findOrCreate(testId, testId, null, null, null, null);

         // A failed assert inside the runnable is raised again by throwIfError.
         assertNotNull("Gate Not found", _agwGate);

         // For this subtype, pregate creates the container and its visit and plans it into the
         // yard. RejectUnitNotPreadvised is switched off, so the unit needs no preadvice.
         RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RM, "CreateNewContainer", (String[][]) null);
         RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RM, "CreateContainerVisit", (String[][]) null);
         RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RM, "PlanUnitIntoYard", (String[][]) null);
         RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.RM, "RejectUnitNotPreadvised");
         RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.RM, "SelectGate");
      }).throwIfError();

      //Create Truck visit
      String createTruckVisit = getMessageXml(testKey, "create-truck-visit@pregate");
      Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
      assertEquals("gate-response", eResponse.getName());
      Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
      assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
      Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
      Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
      assertNotNull("tv-key is missing", tvGkey);

      //Submit transaction for Truck visit
      String submitTran = getMessageXml(testKey, "submit-transaction@pregate");
      // The placeholder in this fixture is %tv-key%, not %truckVisit_key% as in the fixtures of
      // the test above.
      submitTran = submitTran.replace("%tv-key%", tvGkey.toString());
      eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTran);
      assertEquals("gate-response", eResponse.getName());
      Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
      assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
      Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
      List<Element> transactions = eTransactions.getChildren("truck-transaction");
      assertEquals("Transaction count", 1, transactions.size());
      Element eTransaction = transactions.get(0);

      Namespace ns = eTransaction.getNamespace();
      Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
      sessionForYard1111().invokeRunnable(() -> {
         TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
         assertNotNull(tran);
         assertTrue("Transaction status is not OK", TranStatusEnum.OK.equals(tran.getTranStatus()));
      }).throwIfError();
   }

    /*
    Verify transaction status after truck visit auto close
    */
    public void testVerifyTranStatusWithTruckAutoCloseLogic() {
        // This key seeds every id and template name below. The second test uses a different key so
        // neither test's cleanup touches the other's data.
        Long testKey = 807L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 2);
        // One-element array so the lambda below can assign the booking; lambdas can only capture
        // effectively final locals.
        Booking[] bkg = new Booking[1];

        //Clear data
        sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> clearActiveUnits(ctrIds)).throwIfError();

        // Create Truck & Truck Company, Driver
        sessionForYard1111().invokeRunnable(() -> {
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
            Truck.findOrCreate(testId, testId, null, null, null, null);

            assertNotNull("Gate Not found", _agwGate);

            // prepare auto-create container loading
            RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RM, "CreateNewContainer", (String[][]) null);
            RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RM, "CreateContainerVisit", (String[][]) null);
            RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RM, "PlanUnitIntoYard", (String[][]) null);
            RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.RM, "RejectUnitNotPreadvised");
            RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.RM, "SelectGate");

            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            // prepare booking
            bkg[0] = createBooking(testKey, LineOperator.findOrCreateLineOperator("MSK"));
            EquipmentOrderItem.findOrCreateOrderItem(bkg[0], 100L, type2200);
        }).throwIfError();

        // create truck visit by submit pre-advice
        String createTruckVisit1 = getMessageXml(testKey, "create-truck-visit1@pregate");
        Element eResponse1 = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit1);

        assertEquals("gate-response", eResponse1.getName());
        Element eCreateTruckVisitResponse = eResponse1.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);

        // verify truck visit
        Long tvGkey1 = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey1);

        // submit transaction request
        String submitTran1 = getMessageXml(testKey, "submit-transaction1@pregate");
        // String.replace swaps every occurrence; a placeholder the template lacks is silently left
        // unchanged.
        submitTran1 = submitTran1.replace("%tv-key%", tvGkey1.toString());
        submitTran1 = submitTran1.replace("%EQBKG_NBR%", bkg[0].getEqboNbr());
        eResponse1 = invokeBasicWSOk(getUserContext(), _scopeIds, submitTran1);

        assertEquals("gate-response", eResponse1.getName());
        Element eSubmitTransactionResponse1 = eResponse1.getChild("submit-transaction-response");
        assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse1);

        Element eTransactions = eSubmitTransactionResponse1.getChild("truck-transactions");
        @SuppressWarnings("unchecked")
        List<Element> transactions = eTransactions.getChildren("truck-transaction");
        // Exactly one transaction is expected; get(0) below relies on it.
        assertEquals("Transaction count", 1, transactions.size());

        Element eTransaction = transactions.get(0);
        Namespace ns = eTransaction.getNamespace();
        // The attribute is read in the transaction element's own namespace.
        Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

        // make transaction available by manually rectify unit
        final Long finalTranGkey1 = tranGkey;
        sessionForYard1111().invokeRunnable(() -> {
            TruckTransaction tran1 = TruckTransaction.hydrate(finalTranGkey1);
            assertNotNull(tran1);
            assertTrue("Transaction status is not OK", TranStatusEnum.OK.equals(tran1.getTranStatus()));

            // rectify unit visit
            UnitFacilityVisit ufv1 = tran1.getTranUfv();
            assertNotNull(ufv1);

            UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
            RectifyParms parms = new RectifyParms();
            // Moving the unit visit to S40_YARD is the only step the second visit skips; with it,
            // autoClose below is expected to close the transaction.
            parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
            unitMgr.rectifyUfv(ufv1, parms);
        }).throwIfError();

        // call truck visit auto close logic
        sessionForYard1111().invokeRunnable(() -> {
            TruckVisitDetails tv = TruckVisitDetails.hydrate(tvGkey1);
            assertNotNull(tv);
            // autoClose and the status check share one session, so the check sees the result
            // within the same unit of work.
            tv.autoClose();

            // check status
            TruckTransaction tran = TruckTransaction.hydrate(finalTranGkey1);
            assertNotNull(tran);
            assertTrue("Transaction status is not CLOSED", TranStatusEnum.CLOSED.equals(tran.getTranStatus()));
        }).throwIfError();
        
        // create truck visit by submit pre-advice
        String createTruckVisit2 = getMessageXml(testKey, "create-truck-visit2@pregate");
        Element eResponse2 = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit2);

        assertEquals("gate-response", eResponse2.getName());
        Element eCreateTruckVisitResponse2 = eResponse2.getChild("create-truck-visit-response");
       assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse2);
        Element eTruckVisit2 = getTruckVisitElement(eCreateTruckVisitResponse2);
       
       // verify truck visit
        Long tvGkey2 = Long.valueOf(eTruckVisit2.getAttributeValue("tv-key"));
       assertNotNull("tv-key is missing", tvGkey2);
        
        // submit transaction request
        String submitTran2 = getMessageXml(testKey, "submit-transaction2@pregate");
        submitTran2 = submitTran2.replace("%tv-key%", tvGkey2.toString());
        submitTran2 = submitTran2.replace("%EQBKG_NBR%", bkg[0].getEqboNbr());
        eResponse2 = invokeBasicWSOk(getUserContext(), _scopeIds, submitTran2);
        
        assertEquals("gate-response", eResponse2.getName());
       Element eSubmitTransactionResponse2 = eResponse2.getChild("submit-transaction-response");
      assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse2);
        
        // The second submit response has the same shape as the first, so the earlier variables are
        // reused.
        eTransactions = eSubmitTransactionResponse2.getChild("truck-transactions");
        transactions = eTransactions.getChildren("truck-transaction");
       assertEquals("Transaction count", 1, transactions.size());
        
       eTransaction = transactions.get(0);
        ns = eTransaction.getNamespace();
       tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

       // don't rectify unit now to make transaction available
       // check status
        final Long finalTranGkey2 = tranGkey;
        // Still OK before autoClose, which proves the CANCEL below comes from autoClose and not
        // from submission.
        sessionForYard1111().invokeRunnable(() -> {
                TruckTransaction tran = TruckTransaction.hydrate(finalTranGkey2);
                assertNotNull(tran);
                assertTrue("Transaction status is not OK", TranStatusEnum.OK.equals(tran.getTranStatus()));
            }).throwIfError();

        // call truck visit auto close and cancel transaction, truck visit
        sessionForYard1111().invokeRunnable(() -> {
            TruckVisitDetails tv = TruckVisitDetails.hydrate(tvGkey2);
            assertNotNull(tv);
            tv.autoClose();

            // check status
            TruckTransaction tran = TruckTransaction.hydrate(finalTranGkey2);
            assertNotNull(tran);
            // Without the rectify step, autoClose is expected to cancel the transaction instead of
            // closing it.
            assertTrue("Transaction status is not CANCEL", TranStatusEnum.CANCEL.equals(tran.getTranStatus()));
        }).throwIfError();
    }

    /*
    Verify hazards from appointment is added to the transaction
     */
    public void testVerifyHazardsForTrouleTran() {
        Long testKey = 808L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 2);
        Booking[] bkg = new Booking[1];

        // Fills %date% in the appointment templates, three days after the current date, formatted
        // as four-digit year, month and day joined by dashes.
        Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String daysAhead3ddmmyyyy = df.format(daysAhead3);
        // Declared before the try blocks so the finally clauses can pass them to cleanup; a
        // failure before assignment leaves them null.
        Element eResponseAppt = null;
        String tranGkey = null;
        Long tranGkey1 = null;
        Long apptNbr1 = null;
        Long apptNbr2 = null;
        Long tvapptNbr = null;
        Element eAppointmentResponse = null;

        //Clear data
        sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> clearActiveUnits(ctrIds)).throwIfError();

        // Create Truck & Truck Company, Driver
        sessionForYard1111().invokeRunnable(() -> {
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
            Truck.findOrCreate(testId, testId, null, null, null, null);

            assertNotNull("Gate Not found", _agwGate);

            // Appointment delivery tasks that would reject these empty units or the unknown
            // trucking company are excluded, at the delivery type and also at submit timing.
            RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectEmptyContainerDepartingByVessel");
            RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectEmptyContainerDepartingByRail");
            RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectTvaIfNotAssociatedToTransactions");
            RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectTruckingCompanyUnknown");
            RoadTestUtils.excludeTask(_agwGate, false, "Appointment", "RejectTruckingCompanyUnknown", GateTaskTimingEnum.ON_SUBMIT);
	    // Chassis-required is enabled at pregate so processing the truck ends in TROUBLE with a
	    // severe message, which the first block expects.
	    RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.DM, "RejectChassisRequired", (String[][]) null);
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            // prepare booking
            bkg[0] = createBooking(testKey, LineOperator.findOrCreateLineOperator("MSK"));
            EquipmentOrderItem.findOrCreateOrderItem(bkg[0], 100L, type2200);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            // Units arrive on the generic truck visit and depart on the generic vessel visit; the
            // empty-departing-by-vessel rejection is excluded above for this reason.
            CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
            assertNotNull(ContextHelper.getThreadYard());

            // One hazard set per unit, each with a different IMDG class, so each transaction has a
            // hazardous unit behind it.
            Hazards hzrds1 = new Hazards();
            hzrds1.addHazardItem(ImdgClass.IMDG_1, "A");
            Hazards hzrds2 = new Hazards();
            hzrds2.addHazardItem(ImdgClass.IMDG_2, "B");

            Container ctr1 = findOrCreateTestContainer(ctrIds[0], "2200");
            Container ctr2 = findOrCreateTestContainer(ctrIds[1], "2200");

            // create unit with hazards
            Unit unit1 = InventoryTestUtils.createYardUnit(ctr1, ContextHelper.getThreadYard(), "B1234.1", ibCv, obCv);
            assertNotNull(unit1);
            // Units are made empty before hazards are attached, matching the empty-container
            // appointment setup.
            unit1.updateFreightKind(FreightKindEnum.MTY);
            unit1.attachHazards(hzrds1);

            Unit unit2 = InventoryTestUtils.createYardUnit(ctr2, ContextHelper.getThreadYard(), "B1234.3", ibCv, obCv);
            assertNotNull(unit2);
            unit2.updateFreightKind(FreightKindEnum.MTY);
            unit2.attachHazards(hzrds2);
        }).throwIfError();

        // First block: appointment, then truck visit appointment, then process-truck. The finally
        // clause clears its data even on failure so the second block starts clean.
        try {
            // create appointment 1
            eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment1").replace("%date%", daysAhead3ddmmyyyy));
            assertNotNull(eResponseAppt);
            eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
            apptNbr1 = assertAppointmentNbr(eAppointmentResponse);

            // create truck visit appointment for appointment1
            String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment").replace("%date%", daysAhead3ddmmyyyy).replace("%apptNbr%", apptNbr1.toString());
            eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisitAppointment);
            Element eCreateTVAppointmentResponse = assertHasElement(eResponseAppt, "create-truck-visit-appointment-response");
            Element eAppointmentNbr = assertHasElement(eCreateTVAppointmentResponse, "appointment-nbr");
            tvapptNbr = XmlUtil.getElementLongValue(eAppointmentNbr);

            // process appointment
            assert tvapptNbr != null;
            String processTruck1 = getMessageXml(testKey, "process-truck").replace("%apptNbr%", tvapptNbr.toString());
            PropertyKey[] errMsg = {RoadPropertyKeys.GATE__CHS_REQUIRED};
            // The visit must come back in TROUBLE with a SEVERE message because of the
            // chassis-required task.
            Element eProcessTruckResponse = processTruck(processTruck1, TruckVisitStatusEnum.TROUBLE, MessageLevel.SEVERE, null);
            assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

            // read truck visit key
            Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit");
            eTruckVisit.getAttribute("tv-key").getValue();

            // get truck transaction status
            Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
            assertNotNull("truck-transactions", eTruckTransactions);
            Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
            assertNotNull("truck-transaction", eTruckTransaction);
            String tranStatus = eTruckTransaction.getAttribute("status").getValue();
            // The transaction itself must also be in TROUBLE, not only the visit.
            assertEquals("TROUBLE", tranStatus);

            // load truck tran
            tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();
            final String finalTranGkey = tranGkey;
            sessionForYard1111()
                    .invokeRunnable(() -> {
                        assertNotNull(finalTranGkey);

                        // The key comes back as attribute text and must be converted to Long for
                        // the load.
                        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(finalTranGkey));
                        assertNotNull(tran);
                        // Hazards are expected on the transaction even though it stopped in
                        // TROUBLE.
                        assertNotNull(tran.getTranHaz());
                    })
                    .throwIfError();
        } finally {
            // clear data
            sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
            sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
            // Appointments are cleared by number outside a yard session, after the transactions
            // and visits that reference them.
            clearAppointments(new Long[]{apptNbr1});
            clearTVAppointment(tvapptNbr, null);
        }

        // Second block: a plain truck visit with the appointment number passed at submit, with no
        // truck visit appointment.
        try {
            // create appointment 2
            eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment2").replace("%date%", daysAhead3ddmmyyyy));
            assertNotNull(eResponseAppt);
            eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
            apptNbr2 = assertAppointmentNbr(eAppointmentResponse);

            // create truck visit
            String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

            assertEquals("gate-response", eResponse.getName());
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);

            // verify truck visit
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            // submit transaction
            String submitTransaction = getMessageXml(testKey, "submit-transaction").replace("%tv-key%", tvGkey.toString()).replace("%appNbr%", apptNbr2.toString());
            // This submit is expected to report a SEVERE message yet still return the transaction.
            eResponse = invokeBasicWS(getUserContext(), _scopeIds, submitTransaction, MessageLevel.SEVERE, null);

            assertEquals("gate-response", eResponse.getName());
            Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
            assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);

            // get truck transaction status
            Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
            @SuppressWarnings("unchecked")
            List<Element> transactions = eTransactions.getChildren("truck-transaction");
            assertEquals("Transaction count", 1, transactions.size());

            Element eTransaction = transactions.get(0);
            Namespace ns = eTransaction.getNamespace();
            tranGkey1 = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

            // check hazards added from container in the transaction
            final Long finalTranGkey1 = tranGkey1;
            sessionForYard1111().
                    invokeRunnable(() -> {
                        assertNotNull(finalTranGkey1);

                        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, finalTranGkey1);
                        assertNotNull(tran);
                        assertNotNull(tran.getTranHaz());
                    }).
                    throwIfError();
        } finally {
            // clear data
            sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
            sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
            // No truck visit appointment was created in this block, so only the appointment is
            // cleared.
            clearAppointments(new Long[]{apptNbr2});
        }
    }

	/**
	 * Checks that the goods-and-container weight set on a pre-advised export unit, 18000 kg, is
	 * what the gate transaction's unit carries. This holds both after create-truck-visit plus
	 * submit-transaction and after a single process-truck call.
	 */
	public void  doNotTestVerifyGrossWeigtForUnitUfv()
	{
		Long testKey = 809L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 2);
		// Single-element arrays let the lambdas below store a value that a later session reads. A
		// plain local would have to be effectively final.
		final Booking[] bkg = new Booking[1];
		String tranGkey = null;
		Long  tranGkey1 = null;
		Long[] unit1Gkey = new Long[]{null};
		Long[] unit2Gkey = new Long[]{null};
		// Leftovers from an earlier run with the same testKey are removed first, so the
		// find-or-create calls below start from a known state.
		sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
		sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
		sessionForYard1111().invokeRunnable(() -> clearActiveUnits(ctrIds)).throwIfError();
		sessionForYard1111().invokeRunnable(() -> {
			TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
			TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
			Truck.findOrCreate(testId, testId, null, null, null, null);
			assertNotNull("Gate Not found",_agwGate);
			RoadTestUtils.includeTask( _agwGate, false, "pregate", TranSubTypeEnum.DM, "RejectChassisRequired", (String[][])null);

			final EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			bkg[0] = createBooking(testKey, LineOperator.findOrCreateLineOperator("MSK"));
			EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg[0], 100L, type2200);
			eqoi.setFieldValue(OrdersField.EQOI_GROSS_WEIGHT, 12500.0D);
		}).throwIfError();
		sessionForYard1111().invokeRunnable(() -> {
			CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			assertNotNull(ContextHelper.getThreadYard());
			Container ctr1 = findOrCreateTestContainer(ctrIds[0], "2200");
			assertNotNull(ctr1);
			Container ctr2 = findOrCreateTestContainer(ctrIds[1], "2200");
			assertNotNull(ctr2);
			UnitManager um = (UnitManager) Roastery.getBean("unitManager");
			UnitFacilityVisit ufv1 = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), ctr1.getEqIdFull(),
					ctr1.getEqEquipType(), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null, someTruck,
					someVessel, DataSourceEnum.TESTING, null);
			assertNotNull(ufv1);
			Unit unit1 = ufv1.getUfvUnit();
			assertNotNull(unit1);
			unit1Gkey[0] = unit1.getUnitGkey();
			// The safe weight is set in the same session that creates the unit. The gross weight
			// is set in a later session.
			unit1.setFieldValue(UnitField.UNIT_PRIMARY_EQ_SAFE_WEIGHT_KG, 25000.0D);

			UnitFacilityVisit ufv2 = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), ctr2.getEqIdFull(),
					ctr2.getEqEquipType(), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null, someTruck,
					someVessel, DataSourceEnum.TESTING, null);
			assertNotNull(ufv2);
			Unit unit2 = ufv2.getUfvUnit();
			assertNotNull(unit2);
			unit2Gkey[0] = unit2.getUnitGkey();
			unit2.setFieldValue(UnitField.UNIT_PRIMARY_EQ_SAFE_WEIGHT_KG, 25000.0D);
		}).throwIfError();

		// This is a new session, so each unit is reloaded by the gkey saved earlier rather than
		// reused from the previous session.
		sessionForYard1111().invokeRunnable(() -> {
					Unit unit1 = Unit.hydrate(unit1Gkey[0]);
					assertNotNull(unit1);
					unit1.setFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG,18000.0D);
					Unit unit2 = Unit.hydrate(unit2Gkey[0]);
					assertNotNull(unit2);
					unit2.setFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG,18000.0D);
		}).throwIfError();
		try
		{
			String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
			Element eResponse =	invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
			assertEquals("gate-response", eResponse.getName());
			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
			Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			// If tv-key is absent, Long.valueOf(null) throws NumberFormatException before the
			// assertion below is reached.
			Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
			assertNotNull("tv-key is missing", tvGkey);

			// The truck visit key returned by create-truck-visit is put into the %tv-key%
			// placeholder of the submit message. The submit goes through _agwScopeIds, while the
			// truck visit was created through _scopeIds.
			String submitTransaction = getMessageXml(testKey, "submit-transaction").replace("%tv-key%", tvGkey.toString());
			eResponse = invokeBasicWSOk(getUserContext(), _agwScopeIds, submitTransaction);
			assertEquals("gate-response", eResponse.getName());
			Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
			assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
			Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
			List<Element> transactions = eTransactions.getChildren("truck-transaction");
			assertEquals("Transaction count", 1, transactions.size());
			Element eTransaction = transactions.get(0);
			Namespace ns = eTransaction.getNamespace();
			// The attribute is read in the transaction element's own namespace.
			tranGkey1 = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
			// tranGkey1 is assigned above, so it is not effectively final. This copy is what the
			// lambda can capture.
			final Long finalTranGkey1 = tranGkey1;
			sessionForYard1111().invokeRunnable(() -> {
				assertNotNull(finalTranGkey1);
				TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class,finalTranGkey1);
				assertNotNull(tran);
				assertNotNull(tran.getTranUnit());
				// Compares the Double's string form, so 18000.0D must appear here as "18000.0".
				assertEquals("18000.0",tran.getTranUnit().getUnitGoodsAndCtrWtKg().toString());
			}).throwIfError();
			sessionForYard1111().invokeRunnable(() -> {
				Unit unit = Unit.hydrate(unit1Gkey[0]);
				assertNotNull(unit);
				assertNotNull(unit.getUnitGoods());
				assertEquals("Origin is not updated properly","Mundra1",unit.getUnitGoods().getGdsOrigin());
				assertEquals("Destination is not updated properly","Mundra2",unit.getUnitGoods().getGdsDestination());
			}).throwIfError();
		}
		finally
		{
			sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
			sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
		}
		try
		{
			String processTruck = getMessageXml(testKey, "process-truck");
			Element eGateResponse =	invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
			assertEquals("gate-response", eGateResponse.getName());

			Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
			assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
			Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit");
			// The result is unused. The call still fails with NullPointerException if tv-key is
			// absent.
			eTruckVisit.getAttribute("tv-key").getValue();
			Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
			assertNotNull("truck-transactions", eTruckTransactions);
			Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
			assertNotNull("truck-transaction", eTruckTransaction);
			String tranStatus = eTruckTransaction.getAttribute("status").getValue();
			assertEquals("OK", tranStatus);
			tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();
			final String finalTranGkey = tranGkey;
			sessionForYard1111().invokeRunnable(() -> {
				assertNotNull(finalTranGkey);

				TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(finalTranGkey));
				assertNotNull(tran);
				assertNotNull(tran.getTranUnit());
				assertNotNull(tran.getTranUnit().getUnitGoodsAndCtrWtKg());
				assertEquals("18000.0",tran.getTranUnit().getUnitGoodsAndCtrWtKg().toString());
			}).throwIfError();
		}
		finally
		{
			sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
			sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
		}
	}

	/**
	 * A truck visit with no transactions is sent to outgate. The outgate task
	 * RejectTruckHasNoTransactions must then report GATE__TRUCK_HAS_NO_TRANSACTIONS at SEVERE on
	 * the truck-visit element.
	 */
	public void testTvNotransactionInOutgate()
	{
		Long testKey = 859L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 1);
		final Booking[] bkg = new Booking[1];
		String tranGkey = null;
		Long  tranGkey1 = null;
		Long[] unit1Gkey = new Long[]{null};
		Long[] unit2Gkey = new Long[]{null};
		sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
		sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
		sessionForYard1111().invokeRunnable(() -> clearActiveUnits(ctrIds)).throwIfError();
		sessionForYard1111().invokeRunnable(() -> {
			TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
			TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
			Truck.findOrCreate(testId, testId, null, null, null, null);
			assertNotNull("Gate Not found",_agwGate);
			RoadTestUtils.includeTask( _agwGate, false, "pregate", TranSubTypeEnum.DM, "RejectChassisRequired", (String[][])null);

			final EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			bkg[0] = createBooking(testKey, LineOperator.findOrCreateLineOperator("MSK"));
			EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg[0], 100L, type2200);
			eqoi.setFieldValue(OrdersField.EQOI_GROSS_WEIGHT, 12500.0D);
		}).throwIfError();
		sessionForYard1111().invokeRunnable(() -> {
			CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			assertNotNull(ContextHelper.getThreadYard());
			Container ctr1 = findOrCreateTestContainer(ctrIds[0], "2200");
			assertNotNull(ctr1);
			UnitManager um = (UnitManager) Roastery.getBean("unitManager");
			UnitFacilityVisit ufv1 = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), ctr1.getEqIdFull(),
					ctr1.getEqEquipType(), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null, someTruck,
					someVessel, DataSourceEnum.TESTING, null);
			assertNotNull(ufv1);
			Unit unit1 = ufv1.getUfvUnit();
			assertNotNull(unit1);
			unit1Gkey[0] = unit1.getUnitGkey();
		}).throwIfError();
		try
		{
			String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
			Element eResponse =	invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
			assertEquals("gate-response", eResponse.getName());
			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
			Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
			assertNotNull("tv-key is missing", tvGkey);
		}
		finally
		{
			sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
			sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
		}
		// For this check only, the container-number mismatch validation is excluded at outgate and
		// the no-transactions task is included on submit. Otherwise the expected message might not
		// be the one reported.
		sessionForYard1111().invokeRunnable(() -> {
			RoadTestUtils.excludeTask( _agwGate, false, "outgate", "RejectScannedContainerNbrMismatch (validation)", GateTaskTimingEnum.VALIDATION);
			RoadTestUtils.includeTask( _agwGate, false, "outgate", "RejectTruckHasNoTransactions", (String[][])null, GateTaskTimingEnum.ON_SUBMIT);
		}).throwIfError();
		try
		{
			String processTruck = getMessageXml(testKey, "process-truck");
			Element eGateResponse =	invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
			assertEquals("gate-response", eGateResponse.getName());
			Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
			assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
			Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit");
			eTruckVisit.getAttribute("tv-key").getValue();
			assertHasMessage(eTruckVisit, RoadPropertyKeys.GATE__TRUCK_HAS_NO_TRANSACTIONS, MessageLevel.SEVERE);
		}
		finally
		{
			sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
		}
		// Puts the outgate task setup back so later tests see the gate as it was.
		sessionForYard1111().invokeRunnable(() -> {
			RoadTestUtils.includeTask( _agwGate, false, "outgate", "RejectScannedContainerNbrMismatch (validation)", (String[][])null, GateTaskTimingEnum.VALIDATION);
			RoadTestUtils.excludeTask( _agwGate, false, "outgate", "RejectTruckHasNoTransactions",GateTaskTimingEnum.VALIDATION);
		}).throwIfError();
	}

	/**
	 * Each of three containers gets an equipment hold, so each appointment request fails first.
	 * After the holds are released, the same three requests are expected to succeed.
	 */
	public void testValidateEqHoldsWhileAppointment()
	{
		Long testKey = 810L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 3);
		final Booking[] bkg = new Booking[1];
		String eventTypeId1 = "UNIT_RECEIVE";
		String eventTypeId2 = "UNIT_DELIVER";
		String ruleId1 = "TEST_RULE_EQ1";
		String ruleId2 = "TEST_RULE_EQ2";
		String ruleId3 = "TEST_RULE_EQ3";
		String flagTypeId1 = "TEST_FLAG_EQ1";
		String flagTypeId2 = "TEST_FLAG_EQ2";
		String flagTypeId3 = "TEST_FLAG_EQ3";
		final LineOperator[] line = new LineOperator[1];
		sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
		sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
		sessionForYard1111().invokeRunnable(() -> clearActiveUnits(ctrIds)).throwIfError();
		sessionForYard1111().invokeRunnable(() -> {
			TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
			TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
			Truck.findOrCreate(testId, testId, null, null, null, null);
			assertNotNull("Gate Not found", _agwGate);
			line[0] = LineOperator.findOrCreateLineOperator("MSK");
			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			bkg[0] = createBooking(testKey, line[0]);
			EquipmentOrderItem.findOrCreateOrderItem(bkg[0], 100L, type2200);
			// Unit service rules, order holds and the unknown trucking company task are excluded
			// for RE and DM appointments. RejectEqServiceRules, on submit, is the only task left
			// among these to reject the appointments.
			RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "CreateContainerPreadvisedVisit");
			RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "RejectUnitServiceRules");
			RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "RejectOrderHold");
			RoadTestUtils.includeApptTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "RejectEqServiceRules", (String[][])null, GateTaskTimingEnum.ON_SUBMIT);
			RoadTestUtils.includeApptTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectEqServiceRules", (String[][])null, GateTaskTimingEnum.ON_SUBMIT);
			RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectUnitServiceRules");
			RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectUnitServiceRules");
			RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "RejectTruckingCompanyUnknown");
			RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectTruckingCompanyUnknown");
			RoadTestUtils.excludeTask( _agwGate, false, "Appointment", TranSubTypeEnum.RE, "RejectOrderHold");
			RoadTestUtils.excludeTask( _agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectOrderHold");
		}).throwIfError();
		sessionForYard1111().invokeRunnable(() -> {
			CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			// The line operator is looked up again inside this session before its gkey is used as
			// container owner.
			line[0] = LineOperator.findOrCreateLineOperator("MSK");
			Container ctr1 = findOrCreateTestContainer(ctrIds[0], "2200", line[0].getBzuGkey());
			assertNotNull(ctr1);
			Container ctr2 = findOrCreateTestContainer(ctrIds[1], "2200", line[0].getBzuGkey());
			assertNotNull(ctr2);
			Container ctr3 = findOrCreateTestContainer(ctrIds[2], "2200", line[0].getBzuGkey());
			assertNotNull(ctr3);
			// Only the second container is made into a yard unit, as empty storage. Its hold is
			// tied to UNIT_DELIVER, while the other two holds are tied to UNIT_RECEIVE.
			Unit unit2 = InventoryTestUtils.createYardUnit(ctr2, ContextHelper.getThreadYard(), "B1234.1",someVessel, someTruck);
			assertNotNull(unit2);

			unit2.updateCategory(UnitCategoryEnum.STORAGE);
			unit2.updateFreightKind(FreightKindEnum.MTY);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			Equipment eq1 = Equipment.findEquipment(ctrIds[0]);
			assertNotNull(eq1);
			applyHoldOnEq(eq1, eventTypeId1, ruleId1, flagTypeId1, null);
			Equipment eq2 = Equipment.findEquipment(ctrIds[1]);
			assertNotNull(eq2);
			applyHoldOnEq(eq2, eventTypeId2, ruleId2, flagTypeId2, null);
			// The third hold carries a saved predicate on unitFreightKind equal to FCL, passed as
			// an optional parameter. The first two holds carry none.
			ValueHolder freightKindPredicate1 = SavedPredicate.createPredicateValueHolder(
					MetafieldIdFactory.valueOf("unitFreightKind"),
					PredicateVerbEnum.EQ,
					FreightKindEnum.FCL,
					"FCL",
					0,
					false,
					PredicateParmEnum.OPTIONAL_PARM,
					"Freight Kind",
					null);

			SavedPredicate pred1= new SavedPredicate(freightKindPredicate1);
			Equipment eq3 = Equipment.findEquipment(ctrIds[2]);
			assertNotNull(eq3);
			applyHoldOnEq(eq3, eventTypeId1, ruleId3, flagTypeId3, pred1);
		}).throwIfError();
		// Each call expects the appointment to be rejected while its container's hold is active.
		createApptWithError(testKey, "create-appointment1");
		createApptWithError(testKey, "create-appointment2");
		createApptWithError(testKey, "create-appointment3");

		// Releasing the hold
		releaseHoldOnEq(ctrIds[0], flagTypeId1, "ref");
		releaseHoldOnEq(ctrIds[1], flagTypeId2, "ref");
		releaseHoldOnEq(ctrIds[2], flagTypeId3, "ref");

		// The same messages are sent again after the holds are released and are now expected to
		// succeed.
		createAppt(testKey, "create-appointment1", 0);
		createAppt(testKey, "create-appointment2", 0);
		createAppt(testKey, "create-appointment3", 0);
	}

 
	/**
	 * Attempt to create an appointment that should fail with an error.
	 */
	private void createApptWithError(Long inTestKey, String inMessageId){
		//construct a date for tommorow
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// 24*60*60*1000 is 86,400,000 ms, which fits in an int. The result is formatted in the
		// default time zone, so the date is "tomorrow" as seen by this JVM.
		Date thisTimeTommorrow = new Date(System.currentTimeMillis() + (24*60*60*1000));
		
		String appointmentDate = df.format(thisTimeTommorrow);

		// String.replace substitutes every "%date%" in the message, not only the first.
		String createAppointment = getMessageXml(inTestKey, inMessageId).
			replace("%date%",appointmentDate);

		Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, createAppointment, false, null);

		assertEquals("gate-response", eResponse.getName());
		// The gate-response only has a parent when it is wrapped in an argo-response. Without a
		// parent, only the element name has been checked and no error message is asserted.
		Element eParent = eResponse.getParentElement();
		
		//first handle the errors that get returned when the server validation does not pass
		if(eParent!=null){
			assertNotNull( eParent);
			assertEquals("argo-response", eParent.getName());
			assertHasMessage(eParent,RoadPropertyKeys.GATE_HOLD_PREVENTS_EVENT_RECORDING,MessageLevel.SEVERE);
		}
		
		
	}

	/**
	 * Create an appointment on the gate.
	 */
	private Long createAppt(Long inTestKey, String inMessageId, int inHours){

		//construct a date for tommorow
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date thisTimeTommorrow = new Date(System.currentTimeMillis() + (24*60*60*1000));
		// Only the date part is sent, so inHours moves the appointment by whole days only when it
		// crosses midnight. For example, now at 10:00 with inHours 30 gives tomorrow 10:00 plus 30
		// h, which is 16:00 two days after tomorrow. A negative value can move the date back to
		// today.
		Date addHours = DateUtils.addHours(thisTimeTommorrow, inHours);

		String appointmentDate = df.format(addHours);

		String createAppointment = getMessageXml(inTestKey, inMessageId).
				replace("%date%",appointmentDate);

		Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, createAppointment, false, null);
		
		assertNotNull(eResponse);
		// The appointment number is read from the create response, and the method fails unless one
		// is present.
		Element eAppointmentResponse = eResponse.getChild("create-appointment-response");
		assertNotNull(eAppointmentResponse);

		Long apptNbr = assertAppointmentNbr(eAppointmentResponse);
		assertNotNull(apptNbr);

		return apptNbr;
		
	}

	/**
	 * Update an existing appointment for the gate.
	 */
	private Long updateAppt(Long inTestKey, String inMessageId, String inCtrId, int inHours, Long inApptNbr){

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date thisTimeTommorrow = new Date(System.currentTimeMillis() + (24*60*60*1000));
		Date addHours = DateUtils.addHours(thisTimeTommorrow, inHours);

		String appointmentDate = df.format(addHours);
		// Both placeholders are replaced everywhere they occur, and the appointment number must
		// belong to an existing appointment.
		String updateAppointment = getMessageXml(inTestKey, inMessageId).
				replace("%date%",appointmentDate).
				replace("%apptNbr%",inApptNbr.toString());

		Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, updateAppointment, false, null);

		assertNotNull(eResponse);
		Element eAppointmentResponse = eResponse.getChild("update-appointment-response");

		assertNotNull(eAppointmentResponse);

		Long apptNbr = assertAppointmentNbr(eAppointmentResponse);
		assertNotNull(apptNbr);

		return apptNbr;
	}

	/**
	 * Submitting a transaction with an already used appointment.
	 * Not run as a test.
	 */
	public void doNotTestVerifyUsedApptAgain(){
		Long testKey = 811L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 1);
		// One-element arrays let the lambdas below hand values back, since a lambda can only
		// capture effectively final locals; each slot is filled in one session and read in a later
		// one.
		final Booking[] bkg = new Booking[1];

		//construct a date three days ahead
        Date daysAhead3 = DateUtils.addDays(new Date(), 3);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String daysAhead3ddmmyyyy = df.format(daysAhead3);

		Long appointmentNbr = null;

		final Serializable[] ufvGkey= new Serializable[1];
		final Object[] apptDiscoveryValue = new Object[1];
		final String[] troubleDocId = new String[1];

		//clear up any previous data
		sessionForYard1111().invokeRunnable(() -> clearExistingTransactions( testKey )).throwIfError();
		sessionForYard1111().invokeRunnable(() -> {
				clearExistingTruckVisit( testKey );
				clearActiveUnits( ctrIds );
		}).throwIfError();
			
		//create our trouble document types
		sessionForYard1111().invokeRunnable(() -> {
				// The findOrCreate calls let a rerun reuse the CTROUBLE type, the MSK line and the
				// 2200 equipment type instead of duplicating them.
				DocumentType docType = DocumentType.findOrCreateDocumentType("CTROUBLE", "CTROUBLE",
						DocTypeUsageEnum.TROUBLE);
				assertNotNull(docType);
				troubleDocId[0] = docType.getDoctypeId();
		}).throwIfError();
			
		sessionForYard1111().invokeRunnable(() -> {
				EquipType type2200 = EquipType.findOrCreateEquipType("2200");
				
				LineOperator lineOp = LineOperator.findOrCreateLineOperator("MSK");
				
				bkg[0] = createBooking( testKey, lineOp );
				// The booking gets one order item for 100 units of 2200.
				EquipmentOrderItem.findOrCreateOrderItem(bkg[0], Long.valueOf(100), type2200);
				
				createDriver(testId, testId, testId, testId);
				createTruck(testId, testId, testId);
				
				// Appointment tasks create the container and its preadvised visit. Pregate skips
				// placing the container on the truck, and it marks the appointment used and
				// rejects a reused one. ReadGateAppointment runs at PRE_STAGE so the appointment
				// is loaded before those tasks.
				RoadTestUtils.includeTask(_agwGate, false,"Appointment",TranSubTypeEnum.RE,"CreateNewContainer",(String[][]) null);
				RoadTestUtils.includeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "CreateContainerPreadvisedVisit",
					(String[][]) null);
				RoadTestUtils.excludeTask(_agwGate, false,"pregate",TranSubTypeEnum.RE,"PlaceContainerOnTruck");
				RoadTestUtils.excludeTask(_agwGate, false,"pregate",TranSubTypeEnum.RE,"CreateDocument (on-trouble)");
				RoadTestUtils.excludeTask(_agwGate, false,"pregate",TranSubTypeEnum.RE,"CreateDocument");
				RoadTestUtils.excludeTask(_agwGate, false,"pregate",TranSubTypeEnum.RE,"PrintDocument (on-trouble)");
				RoadTestUtils.includeTask(_agwGate, false,"pregate",TranSubTypeEnum.RE,"UpdateAppointmentStateToUsed",(String[][]) null);
				RoadTestUtils.includeTask(_agwGate, false,"pregate",TranSubTypeEnum.RE,"RejectAppointmentAlreadyUsed",(String[][]) null);
				RoadTestUtils.includeTask(_agwGate, false,"pregate","ReadGateAppointment (pre-stage)",(String[][]) null,GateTaskTimingEnum.PRE_STAGE);
			
		}).throwIfError();
			
		// This runs after the session that created CTROUBLE, because its docTypeId parameter is
		// read from troubleDocId[0], which that session filled in. The two on-trouble tasks are
		// excluded above and then included again here with ON_TROUBLE timing.
		sessionForYard1111().invokeRunnable(() -> {
				//include our on trouble tasks
				String[][] params = {{"docTypeId",troubleDocId[0]}};
				RoadTestUtils.includeTask(_agwGate, false,"pregate",TranSubTypeEnum.RE,"CreateDocument (on-trouble)",params,GateTaskTimingEnum.ON_TROUBLE);
				RoadTestUtils.includeTask(_agwGate, false,"pregate",TranSubTypeEnum.RE,"PrintDocument (on-trouble)",params,GateTaskTimingEnum.ON_TROUBLE);
		}).throwIfError();
			
		//create an appt
		try{
			Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds,
				getMessageXml(testKey,"create-appointment").replace("%date%",daysAhead3ddmmyyyy));
			
			assertNotNull(eResponseAppt);
			Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
			assertNotNull(eAppointmentResponse);
			// If creation fails, only a warning is logged and appointmentNbr stays null, so the
			// later assertNotNull stops the test before either submit.
			appointmentNbr = assertAppointmentNbr(eAppointmentResponse);
		}
		catch(Exception inException){

				LOGGER.warn("Exception occurred while creating Appointment:" + inException);

		}

		//create a truck visit
		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");

		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

		assertEquals("gate-response", eResponse.getName());

		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");

		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse); 

		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));

		assertNotNull("tv-key is missing", tvGkey);

		//apply our appointment number to our submit transaction

		assertNotNull(appointmentNbr);
			
		//submit our first transaction
		String submitTransaction = getMessageXml(testKey, "submit-transaction1").
			replace("%tv-key%", tvGkey.toString()).
			replace("%appNbr%", appointmentNbr.toString());

		eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);


		assertEquals("gate-response", eResponse.getName());

		Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");

		assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse); 

		Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		// Exactly one truck-transaction is expected per submit, and its tran-key is read in the
		// element's own namespace.
		List<Element> transactions = eTransactions.getChildren("truck-transaction");
		assertEquals("Transaction count", 1, transactions.size());
		Element eTransaction = transactions.get(0);
		Namespace ns = eTransaction.getNamespace();

		Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

		//validate we have the unit
		final Long finalTranGkey1 = tranGkey;
		sessionForYard1111().invokeRunnable(() -> {
				// The transaction must have produced both a unit and a unit facility visit, and
				// the visit key is kept in ufvGkey.
				TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, finalTranGkey1);
				Unit tranUnit = tran.getTranUnit();
				assertNotNull(tranUnit);
				UnitFacilityVisit tranUfv = tran.getTranUfv();
				assertNotNull(tranUfv);
				ufvGkey[0] = tranUfv.getPrimaryKey();
		}).throwIfError();

		//ensure the appointment state was updated; failures here are ignored
		try{
			final Long finalAppointmentNbr1 = appointmentNbr;
			sessionForYard1111().invokeRunnable(() -> {
					TruckTransaction transaction = TruckTransaction.hydrate(finalTranGkey1);
					assertNotNull(transaction );
					assertTrue("transaction status is not updated properly", TranStatusEnum.OK.equals(transaction.getTranStatus()));
					assertNotNull(finalAppointmentNbr1);
					GateAppointment gappt = GateAppointment.findGateAppointment(finalAppointmentNbr1);
					assertNotNull(gappt);
					assertTrue("GateAppointment status is not updated properly to Used", AppointmentStateEnum.USED.equals(gappt.getApptState()));
			}).throwIfError();
		}
		catch(Exception inException){
		}
	

		//now submit the second transaction
		submitTransaction = getMessageXml(testKey, "submit-transaction2").
			replace("%tv-key%", tvGkey.toString()).
			replace("%appNbr%", appointmentNbr.toString());

		// The plain invokeBasicWS call is used here because this response is expected to carry a
		// SEVERE message. The same truck visit and appointment number as the first transaction are
		// reused.
		eResponse = invokeBasicWS(getUserContext(), _scopeIds, submitTransaction,false,null);


		assertEquals("gate-response", eResponse.getName());

		eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");

		assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse); 

		eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		transactions = eTransactions.getChildren("truck-transaction");
		assertEquals("Transaction count", 1, transactions.size());
		eTransaction = transactions.get(0);

		//the second use of the appointment must be rejected
		assertHasMessage(eTransaction, RoadPropertyKeys.GATE__APPT_ALREADY_USED_BY_TRANSACTION,MessageLevel.SEVERE);
	}


	/**
	 * Verfies that trucking company on the unit is not set
	 * after the appointment is cancelled.
	 */
	public void testVerifyTruckingCompanyForUnitAfterApptCancel(){
		final Long testKey = 812L;
		final String testId = String.valueOf(testKey);

		final LineOperator[] line = new LineOperator[1];
		String ctrId[] = getCtrIds(testKey, 1);

		//construct a date three days ahead
        Date daysAhead3 = DateUtils.addDays(new Date(), 3);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String daysAhead3ddmmyyyy = df.format(daysAhead3);

		Long appointmentNbr = null;
		final Long[] unitGkey = new Long[1];
		final String trkcId = testId;

		//clear up any previous data
		sessionForYard1111().invokeRunnable(() -> clearActiveUnits( ctrId )).throwIfError();
			
		//create the yard unit and configure the gate
		sessionForYard1111().invokeRunnable(() -> {
				TruckingCompany.findOrCreateTruckingCompany(trkcId);
				
				CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
				CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
				
				line[0] = LineOperator.findOrCreateLineOperator("MSK");
				Container ctr = findOrCreateTestContainer( ctrId[0], "2200",line[0].getBzuGkey());
				assertNotNull(ctr);
				// A yard unit is created directly with a generic truck visit inbound and a generic
				// vessel visit outbound, then changed to storage and empty.
				final Unit unit = InventoryTestUtils.createYardUnit( ctr, ContextHelper.getThreadYard(), "B1234.1", ibCv, obCv);
				assertNotNull(unit);
				unitGkey[0] = unit.getUnitGkey();
				unit.updateCategory(UnitCategoryEnum.STORAGE);
				unit.updateFreightKind(FreightKindEnum.MTY);
				
				// The unit is an empty storage unit with a generic vessel as its outbound visit,
				// and this task is excluded for DM so the appointment is not rejected on those
				// grounds.
				RoadTestUtils.excludeTask(_agwGate, false,"Appointment",TranSubTypeEnum.DM,"RejectEmptyContainerDepartingByVessel");
		}).throwIfError();
			
		
		//create an appt
		try{

			Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds,
				getMessageXml(testKey,"create-appointment").replace("%date%",daysAhead3ddmmyyyy).
				replace("%ctrId%",ctrId[0]));

			assertNotNull(eResponseAppt);
			Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
			assertNotNull(eAppointmentResponse);
			appointmentNbr = assertAppointmentNbr(eAppointmentResponse);
		}
		catch(Exception inException){

			LOGGER.warn("Exception occurred while creating Appointment:" + inException);

		}

		//Trucking company is set to updated on the unit
		sessionForYard1111().invokeRunnable(() -> {		
				Unit unit = Unit.hydrate(unitGkey[0]);
				assertNotNull(unit);
				assertNotNull(unit.getUnitRouting());
				assertNotNull(unit.getUnitRouting().getRtgTruckingCompany());
				assertNotNull(unit.getUnitRouting().getRtgTruckingCompany().getBzuId());
				assertEquals("Trucking Company is not updated",trkcId,
					unit.getUnitRouting().getRtgTruckingCompany().getBzuId());

		}).throwIfError();

		//cancel the appointment
		String cancelappointment = getMessageXml(testKey,"cancel-appointment").
			replace("%apptNbr%", String.valueOf(appointmentNbr));

		invokeBasicWSOk(getUserContext(), _scopeIds,cancelappointment);
		
		//Trucking company not set on the unit
		sessionForYard1111().invokeRunnable(() -> {		
				Unit unit = Unit.hydrate(unitGkey[0]);
				assertNotNull(unit);
				assertNotNull(unit.getUnitRouting());
				assertNull("Trucking company is not updated properly", unit.getUnitRouting().getRtgTruckingCompany());
				
		}).throwIfError();

	}

	/**
	 * Verifies that on receival the seal event is recorded only once
	 * ApplyContainerSeals is configured with recordSealEvent.
	 */
	public void testVerifyRecordSealEventWhenGateInForReceival(){
		final Long testKey = 813L;
		final String testId = String.valueOf(testKey);

		final LineOperator[] line = new LineOperator[1];
		final Booking[] bkg = new Booking[1];
		//0 = cntr 1; 1 == cntr2
		String[] ctrIds = getCtrIds(testKey, 2);

		//clear up any previous data
		sessionForYard1111().invokeRunnable(() -> clearExistingTransactions( testKey )).throwIfError();
		sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit( testKey )).throwIfError();
		
		sessionForYard1111().invokeRunnable(() -> clearActiveUnits(ctrIds )).throwIfError();

		//create the appropriate sub config entities.
		sessionForYard1111().invokeRunnable(() -> {	
				//create our trucking company 
				TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
				
				TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
				Truck.findOrCreate(testId, testId, null, null, null, null);
				
				assertNotNull("Gate Not found",_agwGate);
				line[0] = LineOperator.findOrCreateLineOperator("MSK");
				//create our equipment type 2200
				EquipType type2200 = EquipType.findOrCreateEquipType("2200");
				bkg[0] = createBooking(testKey, line[0]);
				EquipmentOrderItem.findOrCreateOrderItem(bkg[0], Long.valueOf(100), type2200);
				RoadTestUtils.includeTask(_agwGate, false,"pregate" ,TranSubTypeEnum.RE , "ApplyContainerSeals", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
		}).throwIfError();
			
		//create a truck visit
		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");

		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit); 

		assertEquals("gate-response", eResponse.getName());

		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");

		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse); 

		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));

		assertNotNull("tv-key is missing", tvGkey);

		//verify that seal is not set event recorded in yard and unit in event table
		String submitTransaction1 = getMessageXml(testKey, "submit-transaction1").
		replace("%tv-key%", tvGkey.toString());

		eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction1);
		
		assertEquals("gate-response", eResponse.getName());
		
		Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
		assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);

		Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		List<Element> transactions = eTransactions.getChildren("truck-transaction");
		assertEquals("Transaction count", 1, transactions.size());
		Element eTransaction = transactions.get(0);
		Namespace ns = eTransaction.getNamespace();

		Long tranGkey1 = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);


		//wire our runner
		final Long finalTranGkey1 = tranGkey1;
		// The services bean is looked up once outside any session and used by both event checks.
		final ServicesManager servicesMgr = (ServicesManager) Roastery.getBean("servicesManager");
		sessionForYard1111().invokeRunnable(() -> {
				TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, finalTranGkey1);
				Unit tranUnit = tran.getTranUnit();
				assertNotNull(tranUnit);
				// The unit has not been through the recordSealEvent configuration yet, so no
				// UNIT_SEAL event may exist for it.
				IEvent event = servicesMgr.getMostRecentEvent(EventEnum.UNIT_SEAL, tranUnit);
				assertNull("Seal event is recorded", event);
		}).throwIfError();

		// The seal task is reconfigured only between the two submits, so the first transaction
		// runs without recordSealEvent and the second runs with it. Swapping the order would
		// invert both event assertions.
		sessionForYard1111().invokeRunnable(() -> {
				String[][] params = { { "recordSealEvent", "yes" } };
				RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "ApplyContainerSeals",
						params, GateTaskTimingEnum.ON_SUBMIT);
		}).throwIfError();

		//verify that seal is set and event recorded in yard and unit in event table
		String submitTransaction2 = getMessageXml(testKey, "submit-transaction2").
		replace("%tv-key%", tvGkey.toString());

		eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction2);

		assertEquals("gate-response", eResponse.getName());

		eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
		assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);

		eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		transactions = eTransactions.getChildren("truck-transaction");
		assertEquals("Transaction count", 1, transactions.size());
		eTransaction = transactions.get(0);
		ns = eTransaction.getNamespace();

		Long tranGkey2 = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

		//wire our runner
		final Long finalTranGkey2 = tranGkey2;
		sessionForYard1111().invokeRunnable(() -> {
				TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, finalTranGkey2);
				Unit tranUnit = tran.getTranUnit();
				assertNotNull(tranUnit);
				// Here the most recent UNIT_SEAL event for the second transaction's unit must
				// exist.
				IEvent event = servicesMgr.getMostRecentEvent(EventEnum.UNIT_SEAL, tranUnit);
				assertNotNull("Seal event is not recorded", event);
		}).throwIfError();
	}

    /**
     * To verify that the Appointment will be created when container is in another facility.
     */
    public  void testCreateAppointmentForCtrInAnotherFacility() {

        Long testKey = 814L;
        String testId = String.valueOf(testKey);
        // Single-element arrays let the session lambdas set values that later blocks read. A
        // lambda may only capture effectively final locals.
        final LineOperator[] line = new LineOperator[1];
        final Booking[] bkg = new Booking[1];
        final String[] ctrId = getCtrIds(testKey, 1);
        Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        // The pattern yields a ten-character year-month-day string. It replaces the %date%
        // placeholder in the request, three days after today.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        final String daysAhead3ddmmyyyy = df.format(daysAhead3);

        // The container is cleared and then created under yard 1112, while the appointment is made
        // from yard 1111. This puts the container in another facility.
        sessionForYard1112().invokeRunnable(() -> clearActiveUnits(ctrId)).throwIfError();

        sessionForYard1112().invokeRunnable(() -> {
            CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
            line[0] = LineOperator.findOrCreateLineOperator("LINE-814");
            Container ctr = findOrCreateTestContainer(ctrId[0], "2200", line[0].getBzuGkey());
            assertNotNull(ctr);
            Unit unit = InventoryTestUtils.createYardUnit(ctr, ContextHelper.getThreadYard(), "B1234.1", someVessel, someTruck);
            assertNotNull(unit);
            unit.updateCategory(UnitCategoryEnum.EXPORT);
            unit.updateFreightKind(FreightKindEnum.FCL);
            String[][] params = new String[][]
                    {
                            {"dontShowErrorIfFacilityMismatch", "yes"}
                    };
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {

            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));

            TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
            Truck.findOrCreate(testId, testId, null, null, null, null);
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            line[0] = LineOperator.findOrCreateLineOperator("LINE-814");
            VesselVisitDetails vvd = createVesselVisit(testKey);
            bkg[0] = createBooking(testKey, line[0], vvd.getCvdCv());
            EquipmentOrderItem.findOrCreateOrderItem(bkg[0], Long.valueOf(100L), type2200);

            String[][] params = new String[][]
                    {
                            {"dontShowErrorIfFacilityMismatch", "yes"}
                    };

            // These rejections are switched off so the receive-export appointment can proceed. The
            // trucking company and container exist only for this run, or sit in the other
            // facility.
            RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "RejectTruckingCompanyUnknown");
            RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "RejectContainerInYard");
            RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "CreateContainerPreadvisedVisit");
        }).throwIfError();

        // Re-include RejectContainerInYard so that it ignores a facility mismatch
        sessionForYard1111().invokeRunnable(() -> {
            // Task parameters are name/value pairs. This one makes the re-included task accept a
            // container held by another facility.
            String[][] params = new String[][] {
                    {"dontShowErrorIfFacilityMismatch", "yes"}
            };
            RoadTestUtils.includeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "RejectContainerInYard", params, GateTaskTimingEnum.ON_SUBMIT);
        }).throwIfError();

        // Any Exception from the call is only logged as a warning. It does not fail the test.
        try {
            Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment").replace("%date%", daysAhead3ddmmyyyy));
            assertNotNull(eResponseAppt);
            Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
            assertNotNull(eAppointmentResponse);
            Long appointmentNbr = assertAppointmentNbr(eAppointmentResponse);
            assertNotNull("Appointemnt not created", appointmentNbr);

        } catch (Exception inException) {
            LOGGER.warn("Exception occurred while creating Appointment:" + inException);
        }
    }

    /**
     * To verify that Unit will be getting Purged if Gate Appointment exists for Outbound inventory.
     */
    public void testVerifyUnitPurgedIfGateAppointmentExists() {
        Long testKey = 815L;
        String testId = String.valueOf(testKey);
        String lineId = "MSK";
        String cvId = "MSKV";
        String vcId = "MVC";
        final Long[] ufvGkey = new Long[1];
        final LineOperator[] line = new LineOperator[1];
        final String[] ctrId = getCtrIds(testKey, 1);
        Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        final String daysAhead3ddmmyyyy = df.format(daysAhead3);
        // This stays null if the appointment call throws. The later assertion then expects the
        // visit to carry no appointment number.
        Long appointmentNbr = null;
        final Long[] unitGkey = new Long[1];
        final String trkcId = testId;
        sessionForYard1111().invokeRunnable(() -> clearActiveUnits(ctrId)).throwIfError();

        // The inbound vessel visit is created outside any session. Only its key is carried into
        // the lambda, where it is hydrated again.
        final Long cvGkey = createCarrierVisit(lineId, cvId, vcId);
        sessionForYard1111().invokeRunnable(() -> {
            TruckingCompany.findOrCreateTruckingCompany(trkcId);
            CarrierVisit ibCv = CarrierVisit.hydrate(cvGkey);
            assertNotNull("Inbound not found", ibCv);
            CarrierVisit obCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            line[0] = LineOperator.findOrCreateLineOperator(lineId);
            Container ctr = findOrCreateTestContainer(ctrId[0], "2200", line[0].getBzuGkey());
            assertNotNull(ctr);
            // The unit arrives by vessel. Its outbound carrier is a generic truck visit, so the
            // delivery appointment below can be made against it.
            UnitFacilityVisit ufv = InventoryTestUtils.findOrCreateUfvIncomingByVessel(ctr, ibCv, "123456", null, ContextHelper.getThreadFacility());
            assertNotNull(ufv);
            ufvGkey[0] = ufv.getUfvGkey();
            Unit unit = ufv.getUfvUnit();
            assertNotNull(unit);
            unitGkey[0] = unit.getUnitGkey();
            unit.updateCategory(UnitCategoryEnum.IMPORT);
            unit.updateFreightKind(FreightKindEnum.MTY);
            ufv.updateObCv(obCv);
            // The visit is made active only while it is still advised. A visit already past that
            // state is left alone.
            if (UfvTransitStateEnum.S10_ADVISED.equals(ufv.getUfvTransitState())) {
                ufv.makeActive();
            }

            // The container is not yet in the yard or manifested, so these delivery rejections
            // would stop the appointment.
            RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectContainerNotInYard");
            RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectContainerNotManifested");
        }).throwIfError();

        try {
            Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment").replace("%date%", daysAhead3ddmmyyyy).replace("%ctrId%", ctrId[0]));
            assertNotNull(eResponseAppt);
            Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
            assertNotNull(eAppointmentResponse);
            appointmentNbr = assertAppointmentNbr(eAppointmentResponse);


        } catch (Exception inException) {
            LOGGER.warn("Exception occurred while creating Appointment:" + inException);
        }
        // An effectively final copy, so the next lambda can capture it.
        final Long finalAppointmentNbr = appointmentNbr;

        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            assertNotNull(ufv);
            // The appointment must be recorded on the unit's facility visit before the purge.
            // Otherwise the purge would not exercise the appointment case.
            assertEquals("Mismatch appointment number", finalAppointmentNbr, ufv.getUfvGapptNbr());
            UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
            unitMgr.purgeUnitAndExtractedQueuedCue(ufv.getUfvUnit(), true);
        }).throwIfError();

        // After the purge, no active unit may remain for the container.
        sessionForYard1111().invokeRunnable(() -> assertNull(findActiveUnit(ctrId[0]))).throwIfError();
    }

    /**
     * First create truck visit and then record inspection
     * checks inspection details such as placard mismatch
     * is updated to unit via record inspection(RI)
     */
    public void testVerifyFlexFieldUpdatedToUnitviaInspection() {
        Long testKey = 816L;
        String testId = String.valueOf(testKey);
        final LineOperator[] line = new LineOperator[1];
        final Booking[] bkg = new Booking[1];
        final String[] ctrIds = getCtrIds(testKey, 1);

        // Transactions, truck visits and units left by an earlier run with the same key are
        // removed first, so the counts below start from zero.
        sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> clearActiveUnits(ctrIds)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
            Truck.findOrCreate(testId, testId, null, null, null, null);

            assertNotNull("Gate Not found", _agwGate);
            line[0] = LineOperator.findOrCreateLineOperator("MSK");
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            bkg[0] = createBooking(testKey, line[0]);
            EquipmentOrderItem.findOrCreateOrderItem(bkg[0], Long.valueOf(100L), type2200);

            // Both flex-field tasks run on submit at the inspection stage. Together they copy
            // inspection data onto the unit.
            RoadTestUtils.includeTask(_agwGate, false, "inspection", TranSubTypeEnum.RE, "ApplyInspectionUnitFlexFields", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
            RoadTestUtils.includeTask(_agwGate, false, "inspection", TranSubTypeEnum.RE, "ApplyFlexFieldsToUnit", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
            // Document creation is switched off at pregate and inspection, including the
            // on-trouble variant.
            RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "CreateDocument (on-trouble)");
            RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "CreateDocument");
            RoadTestUtils.excludeTask(_agwGate, false, "inspection", TranSubTypeEnum.RE, "CreateDocument (on-trouble)");
            RoadTestUtils.excludeTask(_agwGate, false, "inspection", TranSubTypeEnum.RE, "CreateDocument");
        }).throwIfError();

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // The submit request is tied to the visit just created through its tv-key.
        String submitTransaction = getMessageXml(testKey, "submit-transaction").replace("%tv-key%", tvGkey.toString());
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
        assertEquals("gate-response", eResponse.getName());
        Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
        assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
        Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        List<Element> transactions = eTransactions.getChildren("truck-transaction");
        // The submit request must produce exactly one transaction.
        assertEquals("Transaction count", 1, transactions.size());

        // The visit is moved through stage-done with status OK before the inspection is recorded.
        stageDone(getMessageXml(testKey, "stage-done"), TruckVisitStatusEnum.OK);
        String recordInspectonXml = getMessageXml(testKey, "record-inspection");
        // Unlike the other calls, this uses invokeBasicWS. Only the root element name of the reply
        // is checked.
        Element eRecordInspectionResponse = invokeBasicWS(getUserContext(), _scopeIds, recordInspectonXml,
                null, null, false);
        assertEquals("gate-response", eRecordInspectionResponse.getName());
        String processTruckXml = getMessageXml(testKey, "process-truck");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruckXml);

        sessionForYard1111().invokeRunnable(() -> {
            Equipment eq = Equipment.findEquipment(ctrIds[0]);
            assertNotNull(eq);
            UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
            Unit unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), eq);
            assertNotNull(unit);
            // The record-inspection request carries "placard mismatch". The flex tasks must copy
            // it to the unit's second flex string.
            assertEquals("Inspection data is not updated properly to Unit", "placard mismatch", unit.getUnitFlexString02());
        }).throwIfError();
    }

    /**
     * Create a master container bundled with a slave container and carried on a chassis, process the truck
     * through all stages (pregate, inspection, yard, outgate and confirmation) so the truck exits, then
     * rectify the departed slave back into the yard. Verify that only the slave's time out is cleared,
     * the master and chassis stay on the truck, and the bundle is detached.
     */
    public void testVerifyUfvTimeOutForDepartedMasterBundleAndChassis() {
        Long testKey = 817L;
        String testId = String.valueOf(testKey);
        final LineOperator[] line = new LineOperator[1];
        final String[] ctrIds = getCtrIds(testKey, 2);
        final Serializable[] masterGkey = {null};
        final Serializable[] slaveGkey = {null};
        final Serializable[] chsUfvGkey = {null};
        final Serializable[] chsUnitGkey = {null};

        sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> clearActiveUnits(ctrIds)).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
            Truck.findOrCreate(testId, testId, null, null, null, null);

            assertNotNull("Gate Not found", _agwGate);
            line[0] = LineOperator.findOrCreateLineOperator("MSK");
            Equipment masterEquipment = InventoryTestUtils.createContainer(ctrIds[0], "2200");
            Equipment slaveEquipment = InventoryTestUtils.createContainer(ctrIds[1], "2200");
            Chassis.findOrCreateChassis("CHS1", "C20", DataSourceEnum.TESTING);

            UnitFacilityVisit ufvMaster = InventoryTestUtils.createInYardUfv(masterEquipment, "K13.2");
            masterGkey[0] = ufvMaster.getUfvGkey();
            UnitFacilityVisit ufvSlave = InventoryTestUtils.createInYardUfv(slaveEquipment, "K11.2");
            slaveGkey[0] = ufvSlave.getPrimaryKey();

            // Empty-container selection at pregate is switched off so the delivery uses the
            // bundled containers set up here. The confirmation rejection is switched off so the
            // truck can finish.
            RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DM, "SelectEmptyContainer");
            RoadTestUtils.excludeTask(_agwGate, false, "confirmation", TranSubTypeEnum.DM, "RejectTransactionNotConfirmed");
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufvMaster = UnitFacilityVisit.hydrate(masterGkey[0]);
            Unit masterUnit = ufvMaster.getUfvUnit();
            assertNotNull(masterUnit);
            Equipment slave = Container.findContainer(ctrIds[1]);
            // Attaching the slave as payload bundles it with the master unit.
            Unit u2 = masterUnit.attachEquipment(slave, EqUnitRoleEnum.PAYLOAD, Boolean.TRUE);
            assertNotNull(u2);
            Equipment chassis = Chassis.findChassis("CHS1");
            // The chassis goes on as carriage. Its facility visit key is captured at once, because
            // the later checks reach the chassis only through that key.
            Unit chsUnit = masterUnit.attachEquipment(chassis, EqUnitRoleEnum.CARRIAGE, false, true, true, true);
            assertNotNull(chsUnit);
            chsUfvGkey[0] = chsUnit.getUnitActiveUfvNowActive().getPrimaryKey();
        }).throwIfError();

        //truck-visit
        String processTruck = getMessageXml(testKey, "process-truck@pregate");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eResponse.getName());
        Element eProcessTruckResponse = eResponse.getChild("process-truck-response");
        // The response namespace is needed to find the truck-visit child.
        Namespace ns = eProcessTruckResponse.getNamespace();
        assertNotNull("<process-truck-response>", eProcessTruckResponse);
        Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit", ns);
        assertNotNull("<truck-visit> is missing", eTruckVisit);
        Attribute eTruckVisitKey = eTruckVisit.getAttribute("tv-key");
        assertNotNull("<process-truck-response> is missing", eTruckVisitKey);
        // Parsing the key fails the test with NumberFormatException if tv-key is not numeric. The
        // value itself is not kept.
        new Long(eTruckVisitKey.getValue());
        Element eTransactions = eProcessTruckResponse.getChild("truck-transactions");
        List<Element> transactionElements = eTransactions.getChildren("truck-transaction");
        // This throws if the response holds no transaction. The tran-key is read only to check
        // that it parses.
        Element eTransaction = transactionElements.get(0);
        XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

        //inspection
        processTruck = getMessageXml(testKey, "process-truck@inspection");
        // The stages must run in this order: pregate, inspection, yard, outgate, then
        // confirmation. After confirmation the truck has left and every visit has a time out.
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);

        //yard
        processTruck = getMessageXml(testKey, "process-truck@yard");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);

        //outgate
        processTruck = getMessageXml(testKey, "process-truck@outgate");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);

        //confirmation
        processTruck = getMessageXml(testKey, "process-truck@confirmation");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);


        //Verify the UFV's has values in Time out On Unit for which it is completed.
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit masterUfv = UnitFacilityVisit.hydrate(masterGkey[0]);
            assertNotNull(masterUfv);
            assertNotNull("master ufv time out is null", masterUfv.getUfvTimeOut());
            UnitFacilityVisit slaveUfv = UnitFacilityVisit.hydrate(slaveGkey[0]);
            assertNotNull("slave ufv time out is Null", slaveUfv.getUfvTimeOut());
            Unit slaveUnit = slaveUfv.getUfvUnit();
            UnitFacilityVisit chassisUfv = UnitFacilityVisit.hydrate(chsUfvGkey[0]);
            assertNotNull(chassisUfv);
            assertNotNull("chassis ufv time out is null", chassisUfv.getUfvTimeOut());
            // The slave is rectified back to the yard state with an explicit detach. This should
            // break it out of the bundle and clear only its own time out.
            RectifyParms parms = new RectifyParms();
            parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
            parms.setExplicitDetach(Boolean.TRUE);
            try {
                //Rectify the departed slave back into the yard
                slaveUfv.rectify(parms);
            } catch (BizViolation bv) {
                // A BizViolation from the rectify fails the test here instead of escaping the
                // lambda.
                failOnException("", bv);
            }

            //Only the slave's time out is cleared by the rectify
            assertNotNull(masterUfv.getUfvTimeOut());
            assertNull(slaveUfv.getUfvTimeOut());
            assertNotNull(chassisUfv.getUfvTimeOut());

            // The master and chassis stay on the truck position, and only the slave moves to the
            // yard.
            assertEquals(LocTypeEnum.TRUCK, masterUfv.getUfvUnit().findCurrentPosition().getPosLocType());
            assertEquals(LocTypeEnum.YARD, slaveUnit.findCurrentPosition().getPosLocType());
            assertEquals(LocTypeEnum.TRUCK, chassisUfv.getUfvUnit().findCurrentPosition().getPosLocType());

            //Verify Unit Combo(bundle) got detached after rectify
            assertNull(slaveUnit.getUnitCombo());

        }).throwIfError();

    }

    public void testVerifyUfvTimeOutAndRectifyPayloadOutboundVisit() {

        // Each test uses its own key (818, 819, 820). The key names the trucking company, driver,
        // truck and container IDs and selects the stored gate messages, so the tests do not share
        // records.
        final Long testKey = 818l;
        final String testId = String.valueOf(testKey);
        final LineOperator[] line = new LineOperator[1];
        // Two IDs: index 0 becomes the master container and index 1 the payload attached to it.
        final String[] ctrIds = getCtrIds(testKey, 2);
        // Lambdas may only capture effectively final locals, so these one-element arrays carry
        // keys out of one session's runnable into the next. Later sessions hydrate by key instead
        // of reusing entity objects built in an earlier session.
        Serializable[] masterGkey = {null};
        Serializable[] slaveGkey = {null};
        Serializable[] chsUfvGkey = {null};
        Serializable[] chsUnitGkey = {null};
        String vvId = "NVSISVV";


        // Leftovers from an earlier run with the same key are removed first, each step in its own
        // session. throwIfError stops the test at the first cleanup that fails.
        sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> clearActiveUnits(ctrIds)).throwIfError();

        sessionForYard1111().invokeRunnable(() ->
        {
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
            Truck.findOrCreate(testId, testId, null, null, null, null);
            assertNotNull("Gate Not found", _agwGate);
            line[0] = LineOperator.findOrCreateLineOperator("MSK");
            Equipment masterEquipment = InventoryTestUtils.createContainer(ctrIds[0], "2200");
            Equipment slaveEquipment = InventoryTestUtils.createContainer(ctrIds[1], "2200");
            Chassis.findOrCreateChassis("CHS818", "C20", DataSourceEnum.TESTING);
            UnitFacilityVisit ufvMaster = InventoryTestUtils.createInYardUfv(masterEquipment, "K13.2");
            // The master key comes from getUfvGkey and the slave key from getPrimaryKey. Both are
            // later passed to hydrate.
            masterGkey[0] = ufvMaster.getUfvGkey();
            UnitFacilityVisit ufvSlave = InventoryTestUtils.createInYardUfv(slaveEquipment, "K11.2");
            slaveGkey[0] = ufvSlave.getPrimaryKey();
            // The DM task exclusions for pregate and confirmation are set up here, before any gate
            // message is sent.
            RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DM, "SelectEmptyContainer");
            RoadTestUtils.excludeTask(_agwGate, false, "confirmation", TranSubTypeEnum.DM, "RejectTransactionNotConfirmed");
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() ->
        {
            UnitFacilityVisit ufvMaster = UnitFacilityVisit.hydrate(masterGkey[0]);
            Unit masterUnit = ufvMaster.getUfvUnit();
            assertNotNull(masterUnit);
            Equipment slave = Container.findContainer(ctrIds[1]);
            // This attaches the second container as payload of the master. The returned unit
            // belongs to the payload.
            Unit slaveUnit = masterUnit.attachEquipment(slave, EqUnitRoleEnum.PAYLOAD, Boolean.TRUE);
            assertNotNull(slaveUnit);
            Equipment chassis = Chassis.findChassis("CHS818");
            // The chassis is attached as carriage to the same master. Its active visit key is kept
            // so the chassis time-out and position can be checked after the gate flow.
            Unit chsUnit = masterUnit.attachEquipment(chassis, EqUnitRoleEnum.CARRIAGE, false, true, true, true);
            assertNotNull(chsUnit);
            chsUfvGkey[0] = chsUnit.getUnitActiveUfvNowActive().getPrimaryKey();
        }).throwIfError();


        // The five stages are sent in this fixed order, and each must return a successful
        // response. Only the pregate response is examined; the later calls overwrite eResponse.
        String processTruck = getMessageXml(testKey, "process-truck@pregate");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eResponse.getName());
        Element eProcessTruckResponse = eResponse.getChild("process-truck-response");
        Namespace ns = eProcessTruckResponse.getNamespace();
        assertNotNull("<process-truck-response>", eProcessTruckResponse);
        Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit", ns);
        assertNotNull("<truck-visit> is missing", eTruckVisit);
        Attribute eTruckVisitKey = eTruckVisit.getAttribute("tv-key");
        assertNotNull("<process-truck-response> is missing", eTruckVisitKey);
        // The tv-key text is parsed as a Long, so a non-numeric value throws
        // NumberFormatException.
        final Long ptTvKey = new Long(eTruckVisitKey.getValue());
        Element eTransactions = eProcessTruckResponse.getChild("truck-transactions");
        List<Element> transactionElements = eTransactions.getChildren("truck-transaction");
        // This assumes at least one truck transaction. An empty list throws
        // IndexOutOfBoundsException here.
        Element eTransaction = transactionElements.get(0);
        Long tranKey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
        processTruck = getMessageXml(testKey, "process-truck@inspection");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        processTruck = getMessageXml(testKey, "process-truck@yard");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        processTruck = getMessageXml(testKey, "process-truck@outgate");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        processTruck = getMessageXml(testKey, "process-truck@confirmation");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);

        sessionForYard1111().invokeRunnable(() ->
        {
            // The vessel visit is created only after the gate flow and is passed to rectify as the
            // outbound carrier visit. The identifier matches vvId.
            CarrierVisit visit = createTestVesselVisit("NVSISVV", "MSK");
            UnitFacilityVisit masterUfv = UnitFacilityVisit.hydrate(masterGkey[0]);
            assertNotNull(masterUfv);
            // After confirmation all three visits must already have a time-out. This is the
            // starting state the rectify below is measured against.
            assertNotNull("master ufv time out is null", masterUfv.getUfvTimeOut());
            UnitFacilityVisit slaveUfv = UnitFacilityVisit.hydrate(slaveGkey[0]);
            assertNotNull("slave ufv time out is Null", slaveUfv.getUfvTimeOut());
            Unit slaveUnit = slaveUfv.getUfvUnit();
            UnitFacilityVisit chassisUfv = UnitFacilityVisit.hydrate(chsUfvGkey[0]);
            assertNotNull(chassisUfv);
            assertNotNull("chassis ufv time out is null", chassisUfv.getUfvTimeOut());
            final RectifyParms parms = new RectifyParms();
            parms.setUfvTransitState(UfvTransitStateEnum.S70_DEPARTED);
            parms.setObCv(visit);
            parms.setExplicitDetach(Boolean.TRUE);
            try {
                // With S70_DEPARTED and explicit detach, only the payload is expected to move to a
                // vessel position and leave its combo. The master and chassis stay on the truck
                // and keep their time-outs.
                slaveUfv.rectify(parms);
            } catch (BizViolation bv) {
                failOnException("", bv);
            }
            assertNotNull(masterUfv.getUfvTimeOut());
            assertNotNull(slaveUfv.getUfvTimeOut());
            assertNotNull(chassisUfv.getUfvTimeOut());
            assertEquals(LocTypeEnum.TRUCK, masterUfv.getUfvUnit().findCurrentPosition().getPosLocType());
            // slaveUnit was read before rectify, so this checks that same unit after the change.
            assertEquals(LocTypeEnum.VESSEL, slaveUnit.findCurrentPosition().getPosLocType());
            assertEquals(LocTypeEnum.TRUCK, chassisUfv.getUfvUnit().findCurrentPosition().getPosLocType());
            // A null combo means the payload no longer belongs to the master's combo after the
            // explicit detach.
            assertNull(slaveUnit.getUnitCombo());
        }).throwIfError();
    }

    /**
     * This follows the same flow as the departed test, but the payload is rectified back to the
     * yard.
     */
    public void testRectifyPayloadObVisitAndTransitState() {

        final Long testKey = 819l;
        final String testId = String.valueOf(testKey);
        final LineOperator[] line = new LineOperator[1];
        final String[] ctrIds = getCtrIds(testKey, 2);
        Serializable[] masterGkey = {null};
        Serializable[] slaveGkey = {null};
        Serializable[] chsUfvGkey = {null};
        Serializable[] chsUnitGkey = {null};
        String vvId = "VASITYVV";

        sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> clearActiveUnits(ctrIds)).throwIfError();

        sessionForYard1111().invokeRunnable(() ->
        {
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
            Truck.findOrCreate(testId, testId, null, null, null, null);
            assertNotNull("Gate Not found", _agwGate);
            line[0] = LineOperator.findOrCreateLineOperator("MSK");
            Equipment masterEquipment = InventoryTestUtils.createContainer(ctrIds[0], "2200");
            Equipment slaveEquipment = InventoryTestUtils.createContainer(ctrIds[1], "2200");
            Chassis.findOrCreateChassis("CHS819", "C20", DataSourceEnum.TESTING);
            UnitFacilityVisit ufvMaster = InventoryTestUtils.createInYardUfv(masterEquipment, "K14.2");
            masterGkey[0] = ufvMaster.getUfvGkey();
            UnitFacilityVisit ufvSlave = InventoryTestUtils.createInYardUfv(slaveEquipment, "K19.2");
            slaveGkey[0] = ufvSlave.getPrimaryKey();
            RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DM, "SelectEmptyContainer");
            RoadTestUtils.excludeTask(_agwGate, false, "confirmation", TranSubTypeEnum.DM, "RejectTransactionNotConfirmed");
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() ->
        {
            UnitFacilityVisit ufvMaster = UnitFacilityVisit.hydrate(masterGkey[0]);
            Unit masterUnit = ufvMaster.getUfvUnit();
            assertNotNull(masterUnit);
            Equipment slave = Container.findContainer(ctrIds[1]);
            Unit slaveUnit = masterUnit.attachEquipment(slave, EqUnitRoleEnum.PAYLOAD, Boolean.TRUE);
            assertNotNull(slaveUnit);
            Equipment chassis = Chassis.findChassis("CHS819");
            Unit chsUnit = masterUnit.attachEquipment(chassis, EqUnitRoleEnum.CARRIAGE, false, true, true, true);
            assertNotNull(chsUnit);
            chsUfvGkey[0] = chsUnit.getUnitActiveUfvNowActive().getPrimaryKey();
        }).throwIfError();


        String processTruck = getMessageXml(testKey, "process-truck@pregate");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eResponse.getName());
        Element eProcessTruckResponse = eResponse.getChild("process-truck-response");
        Namespace ns = eProcessTruckResponse.getNamespace();
        assertNotNull("<process-truck-response>", eProcessTruckResponse);
        Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit", ns);
        assertNotNull("<truck-visit> is missing", eTruckVisit);
        Attribute eTruckVisitKey = eTruckVisit.getAttribute("tv-key");
        assertNotNull("<process-truck-response> is missing", eTruckVisitKey);
        final Long ptTvKey = new Long(eTruckVisitKey.getValue());
        Element eTransactions = eProcessTruckResponse.getChild("truck-transactions");
        List<Element> transactionElements = eTransactions.getChildren("truck-transaction");
        Element eTransaction = transactionElements.get(0);
        Long tranKey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
        processTruck = getMessageXml(testKey, "process-truck@inspection");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        processTruck = getMessageXml(testKey, "process-truck@yard");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        processTruck = getMessageXml(testKey, "process-truck@outgate");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        processTruck = getMessageXml(testKey, "process-truck@confirmation");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);

        sessionForYard1111().invokeRunnable(() ->
        {
            CarrierVisit visit = createTestVesselVisit("VASITYVV", "MSK");
            UnitFacilityVisit masterUfv = UnitFacilityVisit.hydrate(masterGkey[0]);
            assertNotNull(masterUfv);
            assertNotNull("master ufv time out is null", masterUfv.getUfvTimeOut());
            UnitFacilityVisit slaveUfv = UnitFacilityVisit.hydrate(slaveGkey[0]);
            assertNotNull("slave ufv time out is Null", slaveUfv.getUfvTimeOut());
            Unit slaveUnit = slaveUfv.getUfvUnit();
            UnitFacilityVisit chassisUfv = UnitFacilityVisit.hydrate(chsUfvGkey[0]);
            assertNotNull(chassisUfv);
            assertNotNull("chassis ufv time out is null", chassisUfv.getUfvTimeOut());
            final RectifyParms parms = new RectifyParms();
            parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
            parms.setObCv(visit);
            parms.setExplicitDetach(Boolean.TRUE);
            try {
                // The setup matches the departed case, but with S40_YARD. The payload's time-out
                // is expected to be cleared and its position moved to the yard, while the master
                // and chassis remain timed out on the truck.
                slaveUfv.rectify(parms);
            } catch (BizViolation bv) {
                failOnException("", bv);
            }
            assertNotNull(masterUfv.getUfvTimeOut());
            assertNull(slaveUfv.getUfvTimeOut());
            assertNotNull(chassisUfv.getUfvTimeOut());
            assertEquals(LocTypeEnum.TRUCK, masterUfv.getUfvUnit().findCurrentPosition().getPosLocType());
            assertEquals(LocTypeEnum.YARD, slaveUnit.findCurrentPosition().getPosLocType());
            assertEquals(LocTypeEnum.TRUCK, chassisUfv.getUfvUnit().findCurrentPosition().getPosLocType());
            assertNull(slaveUnit.getUnitCombo());

        }).throwIfError();
    }

    /**
     * This follows the same flow, but the master is rectified to the yard instead of the payload.
     */
    public void testRectifyPrimaryUnitObVisitAndTransitState() {
        final Long testKey = 820l;
        final String testId = String.valueOf(testKey);
        final LineOperator[] line = new LineOperator[1];
        final String[] ctrIds = getCtrIds(testKey, 2);
        Serializable[] masterGkey = {null};
        Serializable[] slaveGkey = {null};
        Serializable[] chsUfvGkey = {null};
        Serializable[] chsUnitGkey = {null};
        String vvId = "TANIYVV";

        sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> clearActiveUnits(ctrIds)).throwIfError();

        sessionForYard1111().invokeRunnable(() ->
        {
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
            Truck.findOrCreate(testId, testId, null, null, null, null);
            assertNotNull("Gate Not found", _agwGate);
            line[0] = LineOperator.findOrCreateLineOperator("MSK");
            Equipment masterEquipment = InventoryTestUtils.createContainer(ctrIds[0], "2200");
            Equipment slaveEquipment = InventoryTestUtils.createContainer(ctrIds[1], "2200");
            Chassis.findOrCreateChassis("CHS820", "C20", DataSourceEnum.TESTING);
            UnitFacilityVisit ufvMaster = InventoryTestUtils.createInYardUfv(masterEquipment, "K17.2");
            masterGkey[0] = ufvMaster.getUfvGkey();
            UnitFacilityVisit ufvSlave = InventoryTestUtils.createInYardUfv(slaveEquipment, "K9.2");
            slaveGkey[0] = ufvSlave.getPrimaryKey();
            RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DM, "SelectEmptyContainer");
            RoadTestUtils.excludeTask(_agwGate, false, "confirmation", TranSubTypeEnum.DM, "RejectTransactionNotConfirmed");
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() ->
        {
            UnitFacilityVisit ufvMaster = UnitFacilityVisit.hydrate(masterGkey[0]);
            Unit masterUnit = ufvMaster.getUfvUnit();
            assertNotNull(masterUnit);
            Equipment slave = Container.findContainer(ctrIds[1]);
            Unit slaveUnit = masterUnit.attachEquipment(slave, EqUnitRoleEnum.PAYLOAD, Boolean.TRUE);
            assertNotNull(slaveUnit);
            Equipment chassis = Chassis.findChassis("CHS820");
            Unit chsUnit = masterUnit.attachEquipment(chassis, EqUnitRoleEnum.CARRIAGE, false, true, true, true);
            assertNotNull(chsUnit);
            chsUfvGkey[0] = chsUnit.getUnitActiveUfvNowActive().getPrimaryKey();
        }).throwIfError();


        String processTruck = getMessageXml(testKey, "process-truck@pregate");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eResponse.getName());
        Element eProcessTruckResponse = eResponse.getChild("process-truck-response");
        Namespace ns = eProcessTruckResponse.getNamespace();
        assertNotNull("<process-truck-response>", eProcessTruckResponse);
        Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit", ns);
        assertNotNull("<truck-visit> is missing", eTruckVisit);
        Attribute eTruckVisitKey = eTruckVisit.getAttribute("tv-key");
        assertNotNull("<process-truck-response> is missing", eTruckVisitKey);
        final Long ptTvKey = new Long(eTruckVisitKey.getValue());
        Element eTransactions = eProcessTruckResponse.getChild("truck-transactions");
        List<Element> transactionElements = eTransactions.getChildren("truck-transaction");
        Element eTransaction = transactionElements.get(0);
        Long tranKey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
        processTruck = getMessageXml(testKey, "process-truck@inspection");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        processTruck = getMessageXml(testKey, "process-truck@yard");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        processTruck = getMessageXml(testKey, "process-truck@outgate");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        processTruck = getMessageXml(testKey, "process-truck@confirmation");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);

        sessionForYard1111().invokeRunnable(() ->
        {
            CarrierVisit visit = createTestVesselVisit("TANIYVV", "MSK");
            UnitFacilityVisit masterUfv = UnitFacilityVisit.hydrate(masterGkey[0]);
            assertNotNull(masterUfv);
            assertNotNull("master ufv time out is null", masterUfv.getUfvTimeOut());
            UnitFacilityVisit slaveUfv = UnitFacilityVisit.hydrate(slaveGkey[0]);
            assertNotNull("slave ufv time out is Null", slaveUfv.getUfvTimeOut());
            Unit slaveUnit = slaveUfv.getUfvUnit();
            UnitFacilityVisit chassisUfv = UnitFacilityVisit.hydrate(chsUfvGkey[0]);
            assertNotNull(chassisUfv);
            assertNotNull("chassis ufv time out is null", chassisUfv.getUfvTimeOut());
            final RectifyParms parms = new RectifyParms();
            parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
            parms.setObCv(visit);
            try {
                // This rectifies the master rather than the payload, and without explicit detach.
                // The assertions below expect every time-out cleared, all three units in the yard,
                // the payload sharing the master's outbound visit, and both units still in one
                // combo.
                masterUfv.rectify(parms);
            } catch (BizViolation bv) {
                failOnException("", bv);
            }
            assertNull(masterUfv.getUfvTimeOut());
            assertNull(slaveUfv.getUfvTimeOut());
            assertNull(chassisUfv.getUfvTimeOut());
            Unit masterUnit = masterUfv.getUfvUnit();
            assertEquals(LocTypeEnum.YARD, masterUnit.findCurrentPosition().getPosLocType());
            assertEquals(LocTypeEnum.YARD, slaveUnit.findCurrentPosition().getPosLocType());
            assertEquals(LocTypeEnum.YARD, chassisUfv.getUfvUnit().findCurrentPosition().getPosLocType());
            // Rectifying the master with an outbound visit is expected to give the payload the
            // same outbound visit.
            assertEquals(masterUnit.getOutboundCv(), slaveUnit.getOutboundCv());
            assertNotNull(masterUnit.getUnitCombo());
            assertNotNull(slaveUnit.getUnitCombo());
            // Matching combo keys show the payload stayed grouped with the master instead of being
            // split off.
            assertEquals(masterUnit.getUnitCombo().getUcGkey(), slaveUnit.getUnitCombo().getUcGkey());
        }).throwIfError();


    }

    public void testVerifyCtrPickBasedOnSizeGroupHeight() {
        final Long testKey = 821L;
        final String testId = String.valueOf(testKey);
        final LineOperator[] line = new LineOperator[1];
        final EquipmentDeliveryOrder[] edo = new EquipmentDeliveryOrder[1];
        final String ctrId = "TEST1231237";
        // Clears any active unit left on this container id so the pick below starts from a single
        // fresh yard unit.
        sessionForYard1111().invokeRunnable(() -> clearActiveUnit("TEST1231237")).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
            Truck.findOrCreate(testId, testId, null, null, null, null);
            assertNotNull("Gate Not found", _agwGate);
            line[0] = LineOperator.findOrCreateLineOperator("MSK");
            EquipType.findOrCreateEquipType("2200");
            edo[0] = createEquipmentDeliveryOrder(testKey, line[0]);
            // Two order items differ only in length (20 and 40, both GP and 86 height). The
            // assertions at the end expect the transaction to get an order item and the 2200
            // container, which is the only container created here.
            EquipmentOrderItem.findOrCreateOrderItem(edo[0], 100L, EquipNominalLengthEnum.NOM20, EquipIsoGroupEnum.GP, EquipNominalHeightEnum.NOM86);
            EquipmentOrderItem.findOrCreateOrderItem(edo[0], 100L, EquipNominalLengthEnum.NOM40, EquipIsoGroupEnum.GP, EquipNominalHeightEnum.NOM86);
            final Equipment ctr1 = InventoryTestUtils.createContainer(ctrId, "2200");
            InventoryTestUtils.createInYardUfv(ctr1, "K13.2");
        }).throwIfError();
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        String submitTransaction = getMessageXml(testKey, "submit-transaction");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
        assertEquals("gate-response", eResponse.getName());
        Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
        assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
        Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        List<Element> transactions = eTransactions.getChildren("truck-transaction");
        // Exactly one transaction is expected; get(0) below relies on that count.
        assertEquals("Transaction count", 1, transactions.size());
        Element eTransaction = transactions.get(0);
        Namespace ns = eTransaction.getNamespace();
        Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
        // Entities are reloaded by key in a new session, because only keys come back from the web
        // service response.
        sessionForYard1111().invokeRunnable(() -> {
            final TruckTransaction transaction = TruckTransaction.hydrate(tranGkey);
            assertNotNull(transaction.getTranEqoItem());
            assertEquals("2200", transaction.getTranCtrTypeId());
        }).throwIfError();
    }

    // Reuses the carrier service named after the line, or creates it, then creates a test vessel
    // visit, marks it arrived and adds a call at OAK. Only the gkey is returned, so callers can
    // hydrate the visit in their own session.
    private Long createCarrierVisit(String inLineId, String inVesId1, String inVcId) {
        // A one-element array lets the lambda hand back the key, since captured locals must be
        // effectively final.
        final Long[] cvGkey = new Long[1];
        //create carrier visit
        sessionForYard1111().invokeRunnable(() -> {
            final CarrierService[] service = {CarrierService.findCarrierService(inLineId)};
            if (service[0] == null) {
                service[0] = CarrierService.createCarrierService(inLineId, inLineId, LocTypeEnum.VESSEL, getCarrierItinerary1());
            }
            //create V1
            final VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
            final CarrierVisit cv = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(),
                    inVcId, service[0].getSrvcId(), inLineId, inVesId1, inVesId1, inVesId1, inVesId1, inVesId1, inLineId + "29", inLineId + "30", null);
            assertNotNull("CarrierVisit not found", cv);
            cv.arriveToFacility(ArgoUtils.timeNow());
            final VisitDetails visitDetails1 = cv.getCvCvd();
            assertNotNull("Vessel visit details is null", visitDetails1);
            visitDetails1.getCvdItinerary().addCarrierCall("OAK", "1", "O", new String[]{"LYT", "LAX", "SIN", "HKG"});
            cvGkey[0] = cv.getCvGkey();
        }).throwIfError();
        return cvGkey[0];
    }

    public void testRejectAppointmentForHazTranWithNoBkgHaz() {
        final Long testKey = 822L;
        final String testId = String.valueOf(testKey);
        final LineOperator[] line = new LineOperator[1];
        final String[] ctrIds = getCtrIds(testKey, 1);
        final Booking[] bkg = new Booking[]{null};
        // The appointment date is three days after the run time, so it stays in the future. The
        // format is yyyy-MM-dd, and it replaces %date% in the request.
        final Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        final String daysAhead3ddmmyyyy = df.format(daysAhead3);

        sessionForYard1111().invokeRunnable(() -> clearActiveUnits(ctrIds)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
            Truck.findOrCreate(testId, testId, null, null, null, null);
            assertNotNull("Gate Not found", _agwGate);
            line[0] = LineOperator.findOrCreateLineOperator("MSK");
            InventoryTestUtils.createContainer(ctrIds[0], "2200");
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            bkg[0] = createBooking(testKey, line[0]);
            EquipmentOrderItem.findOrCreateOrderItem(bkg[0], 100L, type2200);
            //Ensure pregate appt tasks:
            RoadTestUtils.includeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "CreateNewContainer", (String[][]) null);
            RoadTestUtils.includeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "CreateContainerPreadvisedVisit", (String[][]) null);
            RoadTestUtils.includeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "RejectTranNotMatchingNonHazardBooking", (String[][]) null);

        }).throwIfError();
        String createApp = getMessageXml(testKey, "create-appointment")
                .replace("%date%",daysAhead3ddmmyyyy);
        invokeBasicWS(getUserContext(), _scopeIds, createApp, MessageLevel.SEVERE, new PropertyKey[]{RoadPropertyKeys.GATE__NON_HAZARD_BOOKING});
    }

    public void testVerifyApptIsoType() {
        final Long testKey = 823L;
        final String testId = String.valueOf(testKey);
        final String lineId = "MSC";
        final String cvId = "MSKD";
        final String vcId = "MVD";
        final LineOperator[] line = new LineOperator[1];
        // Only ctrIds[0] and ctrIds[2] get container records below. Appointment 2 uses ctrIds[1]
        // and is expected to end up with no equipment type, while appointments 1 and 3 take 2200
        // from their containers.
        final String[] ctrIds = getCtrIds(testKey, 3);
        final Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        final String daysAhead3ddmmyyyy = df.format(daysAhead3);
        Long apptNbr1 = null, apptNbr2 = null, apptNbr3 = null;
        final String trkcId = testId;

        sessionForYard1111().invokeRunnable(() -> clearActiveUnits(ctrIds)).throwIfError();
        try {
            // These literals match lineId and cvId above.
            final Long cvGkey = createCarrierVisit("MSC", "MSKD", vcId);
            sessionForYard1111().invokeRunnable(() -> {
                final TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany(trkcId);
                Truck.findOrCreate(testId, testId, truckingCompany, testId, false);
                final CarrierVisit ibCv = CarrierVisit.hydrate(cvGkey);
                assertNotNull("Inbound not found", ibCv);
                CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
                line[0] = LineOperator.findOrCreateLineOperator("MSC");
                final Container ctr1 = findOrCreateTestContainer(ctrIds[0], "2200", line[0].getBzuGkey());
                assertNotNull(ctr1);
                final Container ctr2 = findOrCreateTestContainer(ctrIds[2], "2200", line[0].getBzuGkey());
                assertNotNull(ctr2);
                EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
                final Booking bkg = Booking.findOrCreateBooking("APPT-823", LineOperator.findOrCreateLineOperator("MSC"), ibCv, FreightKindEnum.FCL, rp, null, null, UnitCategoryEnum.EXPORT);
                EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
                //Exclude these task so our tran doesn't fail
                RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "SelectOrderItem");
                RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "RejectOrderItemRequiredForRcv");
            }).throwIfError();

            apptNbr1 = postAppointment(testKey, "create-appointment1", daysAhead3ddmmyyyy, ctrIds[0]);
            // apptNbr1 is reassigned after its declaration, so the lambda needs an effectively
            // final copy.
            final Long finalAppointmentNbr = apptNbr1;
            sessionForYard1111().invokeRunnable(() -> {
                GateAppointment appt1 = GateAppointment.findGateAppointment(finalAppointmentNbr);
                assertNotNull(appt1);
                assertNotNull(appt1.getGapptCtrEquipType());
                assertEquals("Iso type mismatch", "2200", appt1.getGapptCtrEquipType().getEqtypId());
            }).throwIfError();

            apptNbr2 = postAppointment(testKey, "create-appointment2", daysAhead3ddmmyyyy, ctrIds[1]);
            final Long finalAppointmentNbr2 = apptNbr2;
            sessionForYard1111().invokeRunnable(() -> {
                GateAppointment appt2 = GateAppointment.findGateAppointment(finalAppointmentNbr2);
                assertNotNull(appt2);
                assertNull(appt2.getGapptCtrEquipType());
            }).throwIfError();

            apptNbr3 = postAppointment(testKey, "create-appointment3", daysAhead3ddmmyyyy, ctrIds[2]);
            final Long finalAppointmentNbr3 = apptNbr3;
            sessionForYard1111().invokeRunnable(() -> {
                GateAppointment appt3 = GateAppointment.findGateAppointment(finalAppointmentNbr3);
                assertNotNull(appt3);
                assertNotNull(appt3.getGapptCtrEquipType());
                assertEquals("Iso type mismatch", "2200", appt3.getGapptCtrEquipType().getEqtypId());
            }).throwIfError();
        } finally {
            clearAppointments(new Long[]{apptNbr1});
            clearAppointments(new Long[]{apptNbr2});
            clearAppointments(new Long[]{apptNbr3});
        }
    }

    public void testProcessTroubleTranForUsedAppt() {
        final Long testKey = 824L;
        final String testId = String.valueOf(testKey);
        final LineOperator[] line = new LineOperator[1];
        final String[] ctrIds = getCtrIds(testKey, 1);
        final Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        final String daysAhead3ddmmyyyy = df.format(daysAhead3);
        Long apptNbr1 = null;
        // This holds the primary key as a Serializable, which is what getPrimaryKey returns, so
        // the second submission can reference the first transaction.
        final Serializable[] tranGkey = new Serializable[]{null};
        cleanupData(testKey, ctrIds);
        sessionForYard1111().invokeRunnable(() -> {
            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
            findOrCreateTestContainer(ctrIds[0], "2200");
            CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(Objects.requireNonNull(ContextHelper.getThreadFacility()), "VV-824");
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
            final Booking bkg = Booking.findOrCreateBooking("AGW-824", LineOperator.findOrCreateLineOperator("MSC"), vv, FreightKindEnum.FCL, rp, null, null, UnitCategoryEnum.EXPORT);
            EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
            //create driver and truck
            createDriver(testId, testId, testId, testId);
            createTruck(testId, testId, testId);
            // UpdateAppointmentStateToUsed is included both ON_SUBMIT and ON_TROUBLE. The first
            // submission is expected to end in TROUBLE with the appointment already USED.
            RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "RejectAppointmentAlreadyUsed", (String[][]) null);
            RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "RejectContainerSeal1Required", (String[][]) null);
            RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "UpdateAppointmentStateToUsed", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
            RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "UpdateAppointmentStateToUsed", (String[][]) null, GateTaskTimingEnum.ON_TROUBLE);
            //Exclude these task so our tran doesn't fail
            RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "RejectTruckingCompanyUnknown");
        }).throwIfError();
        // The appointment number and the truck visit key are substituted into the request
        // placeholders, so both must exist before the transaction is submitted.
        apptNbr1 = postAppointment(testKey, "create-appointment", daysAhead3ddmmyyyy, ctrIds[0]);
        final Long tvKey = postCreateTv(testKey, "create-truck-visit");
        String submitTran = getMessageXml(testKey, "submit-transaction1");
        submitTran = submitTran.replace("%tv-key%", tvKey.toString()).replace("%apptNbr%", apptNbr1.toString());
        final Long finalTranGkey = submitTransaction(testKey, submitTran);
        final Long finalApptNbr1 = apptNbr1;
        sessionForYard1111().invokeRunnable(() -> {
            assertNotNull(finalTranGkey);
            final TruckTransaction tran = TruckTransaction.hydrate(finalTranGkey);
            assertNotNull(tran);
            tranGkey[0] = tran.getPrimaryKey();
            // Both the TROUBLE status and the USED state must hold after the same submission.
            assertTrue(TranStatusEnum.TROUBLE.equals(tran.getTranStatus()));
            final GateAppointment gappt = GateAppointment.findGateAppointment(finalApptNbr1);
            assertNotNull(gappt);
            assertTrue(AppointmentStateEnum.USED.equals(gappt.getApptState()));
        }).throwIfError();
        // The second request references the trouble transaction by %tran-key%. It is expected to
        // finish OK even though the appointment is USED and RejectAppointmentAlreadyUsed is
        // included.
        submitTran = getMessageXml(testKey, "submit-transaction2");
        submitTran = submitTran.replace("%tv-key%", tvKey.toString()).replace("%tran-key%", tranGkey[0].toString());
        final Long finalTranGkey1 = submitTransaction(testKey, submitTran);
        sessionForYard1111().invokeRunnable(() -> {
            assertNotNull(finalTranGkey1);
            // The second submission may return a different key, so the transaction is loaded by
            // that returned key.
            final TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, finalTranGkey1);
            assertNotNull(tran);
            assertTrue(TranStatusEnum.OK.equals(tran.getTranStatus()));
        }).throwIfError();
    }

    public void testVerifyDomesticEmptyCtrForDelivery() {
        final Long testKey = 825L;
        final String testId = String.valueOf(testKey);
        final LineOperator[] line = new LineOperator[1];
        final String[] ctrIds = getCtrIds(testKey, 1);
        // Removes data left from earlier runs for this key before the setup recreates it.
        cleanupData(testKey, ctrIds);
        sessionForYard1111().invokeRunnable(() -> {
            final CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            final CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
            final Container ctr1 = findOrCreateTestContainer(ctrIds[0], "2200");
            final Unit unit1 = InventoryTestUtils.createYardUnit(ctr1, ContextHelper.getThreadYard(), "B1234.1", ibCv, obCv);
            assertNotNull(unit1);
            // A yard unit that is DOMESTIC and MTY, paired with an MTY export booking, is what
            // RejectContainerNotEmpty checks on this delivery. The test expects the transaction to
            // pass that check.
            unit1.updateCategory(UnitCategoryEnum.DOMESTIC);
            unit1.updateFreightKind(FreightKindEnum.MTY);

            final CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(Objects.requireNonNull(ContextHelper.getThreadFacility()), "VV-822");
            final EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            final RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
            final Booking bkg = Booking.findOrCreateBooking("AGW-825", LineOperator.findOrCreateLineOperator("LINE-825"), vv, FreightKindEnum.MTY, rp, null, null, UnitCategoryEnum.EXPORT);
            EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000l, type2200);
            //Exclude these task so our tran doesn't fail
            RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DM, "SelectEmptyContainer");
            RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DM, "RejectDriverNotApprovedForHazards");
            //Ensure pregate appt tasks:
            RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.DM, "RejectContainerNotEmpty", (String[][]) null);
        }).throwIfError();
        postCreateTv(testKey, "create-truck-visit");
        String submitTran = getMessageXml(testKey, "submit-transaction");
        final Long finalTranGkey = submitTransaction(testKey, submitTran);
        sessionForYard1111().invokeRunnable(() -> {
            assertNotNull(finalTranGkey);
            final TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, finalTranGkey);
            assertNotNull(tran);
            assertTrue(TranStatusEnum.OK.equals(tran.getTranStatus()));
        }).throwIfError();
    }

	/**
	 * Verify hazards at Out Gate for one hazardous import container.
	 */

	public void testVerifyHazardsAtOutgateForSameContainer() {
		// The key 826 also names this test's vessel visit, booking and line ("VV-826", "AGW-826",
		// "LINE-826"), so they stay apart from the other tests' data.
		Long testKey = 826l;
		String testId = String.valueOf(testKey);
		int numberOfCTRs = 1;
		final LineOperator[] line = new LineOperator[1];
		String[] ctrIds = getCtrIds(testKey, numberOfCTRs);

		// Clears data left by an earlier run for this key and these containers before setup, so
		// reruns start from the same state.
		cleanupData(testKey, ctrIds);

		// Setup runs in its own session. throwIfError rethrows any setup failure, so no gate
		// message is posted against partial data.
		sessionForYard1111().invokeRunnable(() -> {
			CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			assertNotNull(ContextHelper.getThreadYard());

			Hazards hzrds1 = new Hazards();
			hzrds1.addHazardItem(ImdgClass.IMDG_1, "A");
			Container ctr1 = findOrCreateTestContainer(ctrIds[0], "2200");
			Unit unit1 = InventoryTestUtils.createYardUnit(ctr1, ContextHelper.getThreadYard(), "B1234.1", ibCv, obCv);
			assertNotNull(unit1);
			// The unit must be IMPORT and carry hazards before the truck visit is created, because
			// the later hazard verification steps read them.
			unit1.updateCategory(UnitCategoryEnum.IMPORT);
			unit1.attachHazards(hzrds1);

			// requireNonNull fails here with a NullPointerException if the session has no
			// facility, rather than later inside the booking lookup.
			CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(Objects.requireNonNull(ContextHelper.getThreadFacility()), "VV-826");

			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
			Booking bkg = Booking.findOrCreateBooking("AGW-826", LineOperator.findOrCreateLineOperator("LINE-826"), vv, FreightKindEnum.FCL, rp, null, null, UnitCategoryEnum.EXPORT);
			EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

			// Turns off these two pregate DI tasks on _agwGate for this test, so pregate does not
			// stop on container selection or driver hazard approval.
			RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DI, "SelectImportContainer");
			RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DI, "RejectDriverNotApprovedForHazards");
		}).throwIfError();

		Long tvGkey = postCreateTv(testKey, "create-truck-visit");

		String submitTran = getMessageXml(testKey, "submit-transaction1");
		Long tranGkey = postTransaction(testKey, submitTran, true, "A");

		String stageDoneMsg = "stage-done1";
		postStageDone(testKey, stageDoneMsg);

		// Each later step is built from its template by putting the gkey returned by the previous
		// post in place of %tranGkey%. A stage-done message sits between them, so these posts must
		// keep this order.
		String quickCheck = getMessageXml(testKey, "submit-transaction2").replace("%tranGkey%", tranGkey.toString());
		// tranGkey is reassigned after every post, so each next step refers to the latest
		// transaction returned.
		tranGkey = postTransaction(testKey, quickCheck,true,"A");

		postStageDone(testKey, "stage-done2");

		String verifyHazmat = getMessageXml(testKey, "submit-transaction3").replace("%tranGkey%", tranGkey.toString());
		tranGkey = postTransaction(testKey, verifyHazmat, true,"A");

		String validateDriver = getMessageXml(testKey, "submit-transaction4").replace("%tranGkey%", tranGkey.toString());
		tranGkey = postTransaction(testKey, validateDriver, true,"A");
	}

	/**
	 * Verify hazards at Out Gate for two import containers with different hazards.
	 */

	public void testVerifyHazardsAtOutgateForDiffContainerHaveHaz() {
		Long testKey = 827l;
		String testId = String.valueOf(testKey);
		int numberOfCTRs = 2;
		final LineOperator[] line = new LineOperator[1];
		String[] ctrIds = getCtrIds(testKey, numberOfCTRs);

		cleanupData(testKey, ctrIds);
		sessionForYard1111().invokeRunnable(() -> {
			CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			assertNotNull(ContextHelper.getThreadYard());
			Hazards hzrds1 = new Hazards();
			hzrds1.addHazardItem(ImdgClass.IMDG_1, "A");
			Hazards hzrds2 = new Hazards();
			hzrds2.addHazardItem(ImdgClass.IMDG_2, "B");

			Container ctr1 = findOrCreateTestContainer(ctrIds[0], "2200");
			Container ctr2 = findOrCreateTestContainer(ctrIds[1], "2200");
			Unit unit1 = InventoryTestUtils.createYardUnit(ctr1, ContextHelper.getThreadYard(), "B1234.1", ibCv, obCv);
			assertNotNull(unit1);
			unit1.updateCategory(UnitCategoryEnum.IMPORT);
			unit1.attachHazards(hzrds1);
			// Differs from test 826 only by a second IMPORT container whose hazard is IMDG class 2
			// instead of class 1.
			Unit unit2 = InventoryTestUtils.createYardUnit(ctr2, ContextHelper.getThreadYard(), "B1234.3", ibCv, obCv);
			assertNotNull(unit2);
			unit2.updateCategory(UnitCategoryEnum.IMPORT);
			unit2.attachHazards(hzrds2);

			CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(Objects.requireNonNull(ContextHelper.getThreadFacility()), "VV-827");

			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
			Booking bkg = Booking.findOrCreateBooking("AGW-827", LineOperator.findOrCreateLineOperator("LINE-827"), vv, FreightKindEnum.FCL, rp, null, null, UnitCategoryEnum.EXPORT);
			EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

			RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DI, "SelectImportContainer");
			RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DI, "RejectDriverNotApprovedForHazards");
		}).throwIfError();

		Long tvGkey = postCreateTv(testKey, "create-truck-visit");

		String submitTran = getMessageXml(testKey, "submit-transaction1");
		Long tranGkey = postTransaction(testKey, submitTran, true, "A");

		String stageDoneMsg = "stage-done1";
		postStageDone(testKey, stageDoneMsg);

		String quickCheck = getMessageXml(testKey, "submit-transaction2").replace("%tranGkey%", tranGkey.toString());
		tranGkey = postTransaction(testKey, quickCheck,true,"A");

		postStageDone(testKey, "stage-done2");

		String verifyHazmat = getMessageXml(testKey, "submit-transaction3").replace("%tranGkey%", tranGkey.toString());
		tranGkey = postTransaction(testKey, verifyHazmat, true,"A");

		String validateDriver = getMessageXml(testKey, "submit-transaction4").replace("%tranGkey%", tranGkey.toString());
		// Only this final step expects "B". The earlier steps match test 826.
		tranGkey = postTransaction(testKey, validateDriver, true,"B");
	}

	/**
	 * Verify hazards at Out Gate for two import containers where only one has hazards.
	 */

	public void testVerifyHazardsAtOutgateForDiffContainerHaveNoHaz() {
		Long testKey = 828l;
		String testId = String.valueOf(testKey);
		int numberOfCTRs = 2;
		final LineOperator[] line = new LineOperator[1];
		String[] ctrIds = getCtrIds(testKey, numberOfCTRs);

		cleanupData(testKey, ctrIds);
		sessionForYard1111().invokeRunnable(() -> {
			CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			assertNotNull(ContextHelper.getThreadYard());
			Hazards hzrds1 = new Hazards();
			hzrds1.addHazardItem(ImdgClass.IMDG_1, "A");

			Container ctr1 = findOrCreateTestContainer(ctrIds[0], "2200");
			Container ctr2 = findOrCreateTestContainer(ctrIds[1], "2200");

			Unit unit1 = InventoryTestUtils.createYardUnit(ctr1, ContextHelper.getThreadYard(), "B1234.1", ibCv, obCv);
			assertNotNull(unit1);
			unit1.updateCategory(UnitCategoryEnum.IMPORT);
			unit1.attachHazards(hzrds1);
			// The second container gets no hazards, unlike test 827.
			Unit unit2 = InventoryTestUtils.createYardUnit(ctr2, ContextHelper.getThreadYard(), "B1232.1", ibCv, obCv);
			assertNotNull(unit2);
			unit2.updateCategory(UnitCategoryEnum.IMPORT);

			CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(Objects.requireNonNull(ContextHelper.getThreadFacility()), "VV-828");

			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
			Booking bkg = Booking.findOrCreateBooking("AGW-828", LineOperator.findOrCreateLineOperator("LINE-828"), vv, FreightKindEnum.FCL, rp, null, null, UnitCategoryEnum.EXPORT);
			EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

			RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DI, "SelectImportContainer");
			RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DI, "RejectDriverNotApprovedForHazards");
		}).throwIfError();

		Long tvGkey = postCreateTv(testKey, "create-truck-visit");

		String submitTran = getMessageXml(testKey, "submit-transaction1");
		Long tranGkey = postTransaction(testKey, submitTran, true, "A");

		String stageDoneMsg = "stage-done1";
		postStageDone(testKey, stageDoneMsg);

		String quickCheck = getMessageXml(testKey, "submit-transaction2").replace("%tranGkey%", tranGkey.toString());
		tranGkey = postTransaction(testKey, quickCheck,true,"A");

		postStageDone(testKey, "stage-done2");

		String verifyHazmat = getMessageXml(testKey, "submit-transaction3").replace("%tranGkey%", tranGkey.toString());
		tranGkey = postTransaction(testKey, verifyHazmat, true,"A");

		String validateDriver = getMessageXml(testKey, "submit-transaction4").replace("%tranGkey%", tranGkey.toString());
		// Here the final step is posted with false and no expected value, while tests 826 and 827
		// pass true with "A" or "B".
		tranGkey = postTransaction(testKey, validateDriver, false,null);
	}

	/**
	 * Verify the truck visit gets the truck's bat number and tag id.
	 */

	public void testVerifyTruckVisitHaveBatDetails() {
		Long testKey = 829l;
		String testId = String.valueOf(testKey);

		sessionForYard1111().invokeRunnable(() -> {
			// Removes a truck visit left for this key, so the visit created below is the one
			// checked.
			clearExistingTruckVisit(testKey);
		}).throwIfError();

		//Create Trucking Company and Truck with Bat Details
		sessionForYard1111().invokeRunnable(() -> {
			TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
			// The asserts below expect the first value ("200") as the visit's license number and
			// the second ("829") as its truck id. The setters run on every run, so a truck found
			// from an earlier run also gets bat number "300" and tag "400".
			Truck trk = Truck.findOrCreate("200", "829", null, null, null, null);
			trk.setTruckBatNbr("300");
			trk.setTruckAeiTagId("400");
		}).throwIfError();

		Long tvGkey = postCreateTv(testKey, "create-truck-visit");
		sessionForYard1111().invokeRunnable(() -> {
			// Reads the visit in a new session, so the check sees what the webservice call stored,
			// not what this thread set up.
			TruckVisitDetails tv = TruckVisitDetails.hydrate(tvGkey);
			assertNotNull(tv);
			//Verify TV in database.
			assertEquals("TV Truck Id mismatched", "829", tv.getTvdtlsTruckId());
			assertEquals("TV Truck License Nbr mismatched", "200", tv.getTvdtlsTruckLicenseNbr());
			assertEquals("TV Bat Nbr mismatched", "300", tv.getTvdtlsBatNbr());
			assertEquals("TV Tag Id mismatched", "400", tv.getTvdtlsTruckAeiTagId());
		}).throwIfError();
	}

	/**
	 * OOG - a unit preadvised for a booking with OOG order item gets the OOG info after the appointment is made.
	 *
	 * Expected Result:
	 *5, 6, 5, 6, 6
	 */
	public void testVerifyOOGInfoInheritFromBookingToUnit() {
		Long testKey = 830l;
		String testId = String.valueOf(testKey);
		String ctrId = getCtrId(testKey, 1);
		// One-element arrays let the setup lambda hand values out, since a lambda may only capture
		// effectively final locals.
		final Booking[] bkg = new Booking[1];
		final Long[] unitGkey = new Long[1];
		// Three days ahead, formatted as year-month-day. It replaces %date% in the appointment
		// templates.
		Date daysAhead3 = DateUtils.addDays(new Date(), 3);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String daysAhead3ddmmyyyy = df.format(daysAhead3);

		final Serializable[] ufvGkey = new Serializable[1];

		sessionForYard1111().invokeRunnable(() -> {
			clearExistingTransactions(testKey);
			clearActiveUnit(ctrId);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			LineOperator lineOp = LineOperator.findOrCreateLineOperator("MSK");
			Facility fcy = ContextHelper.getThreadFacility();
			CarrierVisit genTruck = CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.TRUCK);
			CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "CVSID");

			bkg[0] = createBooking(
					testKey,
					lineOp
			);

			EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg[0], 100L, type2200);
			eqoi.setEqoiIsOog(true);
			// These five sizes (back 5, front 6, left 5, right 6, top 6) match the expected result
			// in the method comment and the asserts after the appointment. Change all three
			// together.
			eqoi.setFieldValue(OrdersField.EQOI_OOG_BACK_CM, 5L);//5
			eqoi.setFieldValue(OrdersField.EQOI_OOG_FRONT_CM, 6L);//6
			eqoi.setFieldValue(OrdersField.EQOI_OOG_LEFT_CM, 5L);//5
			eqoi.setFieldValue(OrdersField.EQOI_OOG_RIGHT_CM, 6L);//6
			eqoi.setFieldValue(OrdersField.EQOI_OOG_TOP_CM, 6L);//6


			createDriver(testId, testId, testId, testId);
			Truck trk = createTruck(testId, testId, testId);

			UnitManager manager = (UnitManager) Roastery.getBean("unitManager");
			// Preadvised EXPORT unit that arrives by generic truck and leaves on vessel visit
			// "CVSID". Its gkey is kept so the unit can be reloaded after the appointment.
			UnitFacilityVisit ufv = manager.findOrCreatePreadvisedUnit(
					fcy,
					ctrId,
					type2200,
					UnitCategoryEnum.EXPORT,
					FreightKindEnum.FCL,
					lineOp,
					genTruck,
					cv,
					DataSourceEnum.TESTING,
					null,
					null
			);
			unitGkey[0] = ufv.getUfvUnit().getUnitGkey();

			// Turns on CreateContainerPreadvisedVisit for Appointment RE, the appointment step
			// this test relies on to give the preadvised unit the booking's OOG sizes.
			RoadTestUtils.includeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "CreateContainerPreadvisedVisit",
					(String[][]) null);
		}).throwIfError();

		// An exception here is only logged. The test outcome then rests on the OOG asserts below.
		try {
			String createAppt = getMessageXml(testKey, "create-appointment").replace("%date%",daysAhead3ddmmyyyy);
			Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, createAppt);
			assertNotNull(eResponseAppt);
			Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
			assertNotNull(eAppointmentResponse);
			assertAppointmentNbr(eAppointmentResponse);
		}
		catch(Exception inException){
			LOGGER.warn("Exception occurred while creating Appointment:"+ inException);
		}

		sessionForYard1111().invokeRunnable(() -> {
			Unit unit = Unit.hydrate(unitGkey[0]);
			assertEquals(Boolean.TRUE, unit.getUnitIsOog());
			assertEquals(5L, unit.getUnitOogBackCm().longValue());//5
			assertEquals(6L, unit.getUnitOogFrontCm().longValue());//6
			assertEquals(5L, unit.getUnitOogLeftCm().longValue());//5
			assertEquals(6L, unit.getUnitOogRightCm().longValue());//6
			assertEquals(6L, unit.getUnitOogTopCm().longValue());//6
		}).throwIfError();

	}

	/**
	 * Appointment - the pin number of the appointment is carried into the transaction created from it.
	 */
	public void testVerifyPinProcessedForTranFromAppt() {
		Long testKey = 831l;
		String testId = String.valueOf(testKey);
		String ctrId = getCtrId(testKey, 1);
		final Long[] unitGkey = new Long[1];
		Date daysAhead3 = DateUtils.addDays(new Date(), 3);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String daysAhead3ddmmyyyy = df.format(daysAhead3);

		// Stays null if appointment creation throws, since the catch only logs. The assertNotNull
		// below then fails the test.
		Long appointNbr = null;
		sessionForYard1111().invokeRunnable(() -> {
			clearExistingTransactions(testKey);
			clearActiveUnit(ctrId);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			LineOperator lineOp = LineOperator.findOrCreateLineOperator("MSK");
			CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			Facility fcy = ContextHelper.getThreadFacility();
			assertNotNull(fcy);
			CarrierVisit genTruck = CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.TRUCK);
			assertNotNull(ContextHelper.getThreadFacility());
			CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(fcy, "CVSID");

			createDriver(testId, testId, testId, testId);
			Truck trk = createTruck(testId, testId, testId);

			Container ctr = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
			Yard yrd = ContextHelper.getThreadYard();
			assertNotNull(yrd);
			Unit unit = InventoryTestUtils.createYardUnit(ctr, yrd,"B1235.1", ibCv, obCv);
			// An empty STORAGE unit whose outbound carrier is the generic vessel visit. That is
			// why RejectEmptyContainerDepartingByVessel is turned off for Appointment DM below.
			unit.updateCategory(UnitCategoryEnum.STORAGE);
			unit.updateFreightKind(FreightKindEnum.MTY);
			assertNotNull(unit);

			unitGkey[0] = unit.getUnitGkey();

			RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectEmptyContainerDepartingByVessel");
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			Unit unit = Unit.hydrate(unitGkey[0]);
			// The pin is set on the unit only when it already has routing. The messages below
			// still carry the pin either way.
			if (unit.getUnitRouting() != null) {
				unit.getUnitRouting().setRtgPinNbr(testId);
			}
		}).throwIfError();

		try {
			// The pin in the appointment, the unit routing and the transaction is the test id
			// "831". The final assert compares against that value.
			String createAppt = getMessageXml(testKey, "create-appointment").replace("%date%",daysAhead3ddmmyyyy).replace("%pinNbr%", testId);
			Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, createAppt);
			assertNotNull(eResponseAppt);
			Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
			assertNotNull(eAppointmentResponse);
			appointNbr = assertAppointmentNbr(eAppointmentResponse);
		}
		catch(Exception inException){
			LOGGER.warn("Exception occurred while creating Appointment:"+ inException);
		}
		assertNotNull(appointNbr);
		// The truck visit appointment refers to the container appointment number returned above.
		String createTVApp = getMessageXml(testKey, "create-truck-visit-appointment").replace("%date%", daysAhead3ddmmyyyy)
				.replace("%apptNbr%", appointNbr.toString());
		Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, createTVApp);
		Element eCreateTVAppointmentResponse = assertHasElement(eResponseAppt, "create-truck-visit-appointment-response");
		Element eAppointmentNbr = assertHasElement(eCreateTVAppointmentResponse, "appointment-nbr");
		Long tvapptNbr = XmlUtil.getElementLongValue(eAppointmentNbr);
		assert tvapptNbr != null;

		String createTV = getMessageXml(testKey, "create-truck-visit");
		invokeBasicWSOk(getUserContext(), _scopeIds, createTV);

		//Submit the transaction from the appointment
		String submitTran = getMessageXml(testKey, "submit-transaction").replace("%apptNbr%", appointNbr.toString()).replace("%pinNbr%", testId);
		// The transaction names both the appointment and the pin. The asserts then check it ended
		// OK and kept pin "831".
		Long tranGkey = postTransaction(testKey, submitTran, false, null);

		sessionForYard1111().invokeRunnable(() -> {
			TruckTransaction tran = TruckTransaction.hydrate(tranGkey);
            assertEquals("Transaction status is not OK", TranStatusEnum.OK, tran.getTranStatus());
			assertEquals("Pin Mismatched", testId, tran.getTranPinNbr());
		}).throwIfError();


	}

    /**
     * Processes a truck with a truck visit appointment and expects the transaction OK and both appointments USED.
     */
    public void testProcessSuccessTranWithApptViaProcessTruck() {
        // The test key selects the message files. As text, it also serves as the driver and truck
        // ids.
        final Long testKey = 832L;
        final String testId = String.valueOf(testKey);
        final LineOperator[] line = new LineOperator[1];
        final String[] ctrIds = getCtrIds(testKey, 1);
        Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Year-first text used for %date% in the messages, three days ahead so the appointment
        // lies in the future.
        String daysAhead3ddmmyyyy = df.format(daysAhead3);

        Long apptNbr = null;
        Long tvApptNbr = null;

        // Runs before the setup session, so it cannot remove what this test creates below.
        cleanupData(testKey, ctrIds);

        sessionForYard1111().invokeRunnable(() -> {
			CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			findOrCreateTestContainer(ctrIds[0], "2200");
			// Fails at once with NullPointerException if the session has no facility.
			CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(Objects.requireNonNull(ContextHelper.getThreadFacility()), "VV-832");
			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
			Booking bkg = Booking.findOrCreateBooking("AGW-832", LineOperator.findOrCreateLineOperator("MSC"), vv, FreightKindEnum.FCL, rp, null, null, UnitCategoryEnum.EXPORT);
			// Order item for 1000 units of type 2200 on booking AGW-832.
			EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1000), type2200);
			createDriver(testId, testId, testId, testId);
			createTruck(testId, testId, testId);

			// Task configuration for the RE transaction type on the pregate stage. The seal 1
			// check is what can send a transaction to TROUBLE.
			RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "RejectAppointmentAlreadyUsed", (String[][]) null);
			RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "RejectContainerSeal1Required", (String[][]) null);
			RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "UpdateAppointmentStateToUsed", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
			// UpdateAppointmentStateToUsed also runs on trouble. That is why both appointments are
			// USED even after a transaction ends in TROUBLE.
			RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "UpdateAppointmentStateToUsed", (String[][]) null, GateTaskTimingEnum.ON_TROUBLE);

			// Excluded so the appointments posted below are not rejected by this task.
			RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "RejectTruckingCompanyUnknown");
		}).throwIfError()
		;

		apptNbr = postAppointment(testKey, "create-appointment", daysAhead3ddmmyyyy, ctrIds[0]);
		String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment")
				.replace("%date%", daysAhead3ddmmyyyy)
				.replace("%apptNbr%", apptNbr.toString());

		Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisitAppointment);

		Element eCreateTVAppointmentResponse = assertHasElement(eResponseAppt, "create-truck-visit-appointment-response");

		Element eAppointmentNbr = assertHasElement(eCreateTVAppointmentResponse, "appointment-nbr");
		tvApptNbr = XmlUtil.getElementLongValue(eAppointmentNbr);
		// A Java assert only runs when assertions are enabled with -ea. Without it, a null here
		// passes silently and fails later on toString().
		assert(tvApptNbr != null);

        String processTruck = getMessageXml(testKey, "process-truck").replace("%tvApptNbr%", tvApptNbr.toString());

        // The truck visit must end OK. The transaction status is checked again from the response
        // and from the database.
        Element eProcessTruckResponse = processTruck(processTruck, TruckVisitStatusEnum.OK, null, null);

        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

        Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit");
        String tvKey = eTruckVisit.getAttribute("tv-key").getValue();
        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);

        String tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();
        // Copies for the lambda below. apptNbr and tvApptNbr are assigned after being declared, so
        // they are not effectively final and cannot be captured directly.
        Long finalApptNbr = apptNbr;
        Long finalTvApptNbr = tvApptNbr;

        sessionForYard1111().invokeRunnable(() -> {

            assertNotNull(tranGkey);
            TruckTransaction tran = TruckTransaction.hydrate(tranGkey);
            assertNotNull(tran);
            assertTrue(TranStatusEnum.OK.equals(tran.getTranStatus()));

            GateAppointment gappt = GateAppointment.findGateAppointment(finalApptNbr);
            assertNotNull(gappt);
            assertTrue(AppointmentStateEnum.USED.equals(gappt.getApptState()));

            TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(finalTvApptNbr);
            assertNotNull(tvAppt);
            assertTrue(AppointmentStateEnum.USED.equals(tvAppt.getApptState()));

		}).throwIfError();
    }


    /**
     * Processes a truck with the same truck visit appointment twice. The first message is expected
     * to leave the transaction in TROUBLE, and the second must bring that same transaction to OK
     * while both appointments stay USED.
     */
    public void testRectifyTroubleTranForUsedApptViaProcessTruck() {
        final Long testKey = 833L;
        final String testId = String.valueOf(testKey);
        final LineOperator[] line = new LineOperator[1];
        final String[] ctrIds = getCtrIds(testKey, 1);
        Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String daysAhead3ddmmyyyy = df.format(daysAhead3);

        Long apptNbr = null;
        Long tvApptNbr = null;

        cleanupData(testKey, ctrIds);

        sessionForYard1111().invokeRunnable(() -> {

			CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			findOrCreateTestContainer(ctrIds[0], "2200");
			CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(Objects.requireNonNull(ContextHelper.getThreadFacility()), "VV-833");
			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
			Booking bkg = Booking.findOrCreateBooking("AGW-833", LineOperator.findOrCreateLineOperator("MSC"), vv, FreightKindEnum.FCL, rp, null, null, UnitCategoryEnum.EXPORT);
			EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1000), type2200);
			createDriver(testId, testId, testId, testId);
			createTruck(testId, testId, testId);

			RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "RejectAppointmentAlreadyUsed", (String[][]) null);
			RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "RejectContainerSeal1Required", (String[][]) null);
			RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "UpdateAppointmentStateToUsed", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
			RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "UpdateAppointmentStateToUsed", (String[][]) null, GateTaskTimingEnum.ON_TROUBLE);

			RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "RejectTruckingCompanyUnknown");
		}).throwIfError()
		;

		apptNbr = postAppointment(testKey, "create-appointment", daysAhead3ddmmyyyy, ctrIds[0]);
		String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment")
				.replace("%date%", daysAhead3ddmmyyyy)
				.replace("%apptNbr%", apptNbr.toString());

		Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisitAppointment);

		Element eCreateTVAppointmentResponse = assertHasElement(eResponseAppt, "create-truck-visit-appointment-response");

		Element eAppointmentNbr = assertHasElement(eCreateTVAppointmentResponse, "appointment-nbr");
		tvApptNbr = XmlUtil.getElementLongValue(eAppointmentNbr);
		assert(tvApptNbr != null);

        String processTruck = getMessageXml(testKey, "process-truck1").replace("%tvApptNbr%", tvApptNbr.toString());

        PropertyKey[] errMsg = {
                RoadPropertyKeys.GATE__SEAL_1_REQUIRED
		};

        // This time the truck visit is expected to end in TROUBLE with a SEVERE message.
        Element eProcessTruckResponse = processTruck(processTruck, TruckVisitStatusEnum.TROUBLE, MessageLevel.SEVERE, null);

        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

        Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit");
        String tvKey = eTruckVisit.getAttribute("tv-key").getValue();
        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("TROUBLE", tranStatus);

        String tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();
        Long finalApptNbr = apptNbr;
        Long finalTvApptNbr = tvApptNbr;

        // Both appointments are expected to be USED at this point, before the transaction is
        // rectified.
        sessionForYard1111().invokeRunnable(() -> {

            assertNotNull(tranGkey);
            TruckTransaction tran = TruckTransaction.hydrate(tranGkey);
            assertNotNull(tran);
            assertTrue(TranStatusEnum.TROUBLE.equals(tran.getTranStatus()));

            GateAppointment gappt = GateAppointment.findGateAppointment(finalApptNbr);
            assertNotNull(gappt);
            assertTrue(AppointmentStateEnum.USED.equals(gappt.getApptState()));

            TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(finalTvApptNbr);
            assertNotNull(tvAppt);
            assertTrue(AppointmentStateEnum.USED.equals(tvAppt.getApptState()));

		}).throwIfError();

        // The second message must repair the existing transaction, not create a new one. The
        // checks below reuse tranGkey from the first response and expect it to be OK now, even
        // though the appointment was already USED and RejectAppointmentAlreadyUsed is included.
        processTruck = getMessageXml(testKey, "process-truck2").replace("%tvApptNbr%", tvApptNbr.toString());

        // The response is not checked; the result is verified from the database below.
        eProcessTruckResponse = processTruck(processTruck, TruckVisitStatusEnum.OK, null, null);

        sessionForYard1111().invokeRunnable(() -> {

            assertNotNull(tranGkey);
            TruckTransaction tran = TruckTransaction.hydrate(tranGkey);
            assertNotNull(tran);
            assertTrue(TranStatusEnum.OK.equals(tran.getTranStatus()));

            GateAppointment gappt = GateAppointment.findGateAppointment(finalApptNbr);
            assertNotNull(gappt);
            assertTrue(AppointmentStateEnum.USED.equals(gappt.getApptState()));

            TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(finalTvApptNbr);
            assertNotNull(tvAppt);
            assertTrue(AppointmentStateEnum.USED.equals(tvAppt.getApptState()));

		}).throwIfError();
    }

    /**
     * EQ information entered on the appointment does not match the information entered in the transaction
     * Creates an appointment with EQ information and then create a transaction using information different from
     * the appointment.
     */
    public void testVerifyContainerPropertiesForTranFromAppt() {
        final Long testKey = 834L;
        final String testId = String.valueOf(testKey);
        final String ctrId = getCtrId(testKey, 1);
        // Single-element holder so the lambda can pass the unit gkey out. A lambda cannot assign a
        // captured local.
        final Long[] unitGkey = new Long[1];
        String sealNo = "LGKSEAL1";
        String placard = "8";
        String eqType2220 = "2220";
        Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String daysAhead3ddmmyyyy = df.format(daysAhead3);
        Long appointmentNbr = null;
        // 28000 pounds converted to kilograms, about 12700.59 kg. This is the gross weight the
        // transaction is expected to carry.
        double tranGrossWeightInKg = UnitUtils.convertTo(28000.0, MassUnitEnum.POUNDS, MassUnitEnum.KILOGRAMS);

        sessionForYard1111().invokeRunnable(() -> {

			clearExistingTransactions(testKey);
			clearActiveUnit(ctrId);
		}).throwIfError()
		;

        sessionForYard1111().invokeRunnable(() -> {

			EquipType eq2200 = EquipType.findOrCreateEquipType("2200");
			EquipType eq2220 = EquipType.findOrCreateEquipType("2220");
			LineOperator lgk = LineOperator.findOrCreateLineOperator("LGK");
			CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			Placard placard1 = Placard.findPlacard(ImdgClass.IMDG_8.getKey());
			// The placard is created only when absent, so reruns reuse the existing one.
			if (placard1 == null) {
				placard1 = Placard.createPlacard(ImdgClass.IMDG_8.getKey(), "Explosives", 0.0);
			}
			final Facility fcy = ContextHelper.getThreadFacility();
			assertNotNull(fcy);
			CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.TRUCK);
			assertNotNull(ContextHelper.getThreadFacility());
			CarrierVisit.findOrCreateVesselVisit(fcy, "CVSID");
			createDriver(testId, testId, testId, testId);
			createTruck(testId, testId, testId);
			Container ctr = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
			Yard yrd = ContextHelper.getThreadYard();
			assertNotNull(yrd);
			// Storage empty unit in yard slot B1235.1, identified by its gkey in later sessions.
			Unit unit = InventoryTestUtils.createYardUnit(ctr, yrd, "B1235.1", ibCv, obCv);
			unit.updateCategory(UnitCategoryEnum.STORAGE);
			unit.updateFreightKind(FreightKindEnum.MTY);
			assertNotNull(unit);
			unitGkey[0] = unit.getUnitGkey();
			// The unit is empty and routed out on the generic vessel visit. This task is excluded
			// so the appointment for it is not rejected at the Appointment stage.
			RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectEmptyContainerDepartingByVessel");

		}).throwIfError()
		;

        sessionForYard1111().invokeRunnable(() -> {
			Unit unit = Unit.hydrate(unitGkey[0]);
			if (unit.getUnitRouting() != null) {
				// The pin equals testId, the same value put into %pinNbr% in the appointment and
				// transaction messages. It is only set when the unit has a routing.
				unit.getUnitRouting().setRtgPinNbr(testId);
			}
		}).throwIfError()
		;

        try {
            //Invoking Create Appointment WS.
            Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment")
                    .replace("%date%", daysAhead3ddmmyyyy).replace("%pinNbr%", (testId)));
            assertNotNull(eResponseAppt);
            Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
            assertNotNull(eAppointmentResponse);
            appointmentNbr = assertAppointmentNbr(eAppointmentResponse);
        } catch (Exception inException) {
            LOGGER.warn("Exception occurred while creating Appointment:" + inException);
        }
        assertNotNull(appointmentNbr);


        // create a truck visit appointment.
		String createTruckVisitAppointment = getMessageXml(testKey,"create-truck-visit-appointment")
				.replace("%date%", daysAhead3ddmmyyyy)
				.replace("%apptNbr%", appointmentNbr.toString());

		Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisitAppointment);

		Element eCreateTVAppointmentResponse = assertHasElement(eResponseAppt, "create-truck-visit-appointment-response");

		Element eAppointmentNbr = assertHasElement(eCreateTVAppointmentResponse, "appointment-nbr");
		Long tvapptNbr = XmlUtil.getElementLongValue(eAppointmentNbr);
		assert(tvapptNbr != null);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");

		// The truck visit is created before the transaction is submitted. Its response is not
		// examined beyond the OK check.
		invokeBasicWSOk(getUserContext(),_scopeIds, createTruckVisit);

        String submitTran = getMessageXml(testKey, "submit-transaction")
                .replace("%apptNbr%", appointmentNbr.toString()).replace("%pinNbr%", (testId));

        // The transaction key is kept so the stored transaction can be read back in a new session.
        Long tranGkey = postTransaction(testKey, submitTran, false, null);

        sessionForYard1111().invokeRunnable(() -> {

            TruckTransaction tran = TruckTransaction.hydrate(tranGkey);
            assertEquals("Transaction status is not OK", TranStatusEnum.OK, tran.getTranStatus());
            // The container was created as 2200, but the transaction must end up with type 2220.
            // The equipment values checked here must match 2220 and the seal and placard values
            // set above, not the container's 2200 type.
            assertEquals("Eq type Mismatched", eqType2220, tran.getTranEquipType().getEqtypId());
            assertEquals("Seal Mismatched", sealNo, tran.getTranSealNbr1());
            assertNotNull(tran.getTranPlacards());
            assertEquals("Placard not exist in transaction ", 1, tran.getTranPlacards().size());
            assertEquals("Placard Mismatched", ImdgClass.IMDG_8.getKey(), ((TransactionPlacard) tran.getTranPlacards().iterator().next()).getTranplacardPlacard().getNaturalKey());
            // Doubles are compared exactly, so the server must produce the very same value as this
            // conversion. Any rounding difference fails the test.
            assertEquals("Gross weight Mismatched", Double.valueOf(tranGrossWeightInKg), tran.getTranCtrGrossWeight());

		}).throwIfError();
    }

    /**
     * Creates a truck visit, moves its creation time, then cancels it through the web service. It
     * expects the returned visit to have status CANCEL.
     */
    public void testCancelTruckVisitWithoutCheckingSettingConfiguration() {
        final Long testKey = 835L;
        final String testId = String.valueOf(testKey);
        final String[] ctrIds = getCtrIds(testKey, 0);
        // Holder for the setting value read inside the lambda.
        final Object[] setting = new Object[1];

        sessionForYard1111().invokeRunnable(() -> {
			createDriver(testId, testId, testId, testId);
			createTruck(testId, testId, testId);
		}).throwIfError();

        cleanupData(testKey, ctrIds);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");

		Element eResponse = invokeBasicWSOk(getUserContext(),_scopeIds, createTruckVisit);

        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // update the creation time to make it cancelable
        sessionForYard1111().invokeRunnable(() -> {
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
			// Read inside the session so the same value is used for the shift just below.
			setting[0] = getSetting(RoadConfig.ACTIVE_TRUCK_VISIT);
			Date tvCreateddate = tvdtls.getTvdtlsCreated();
			// The setting's text must parse as an int, otherwise NumberFormatException stops the
			// test here.
			tvdtls.setTvdtlsCreated(DateUtils.addMinutes(tvCreateddate, Integer.parseInt(setting[0].toString())));
		}).throwIfError()
		;


        String cancelTruckVisit = getMessageXml(testKey, "cancel-truck-visit")
                .replace("%truckVisit_key%", tvGkey.toString());

		eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, cancelTruckVisit);

        assertEquals("gate-response", eResponse.getName());
        Element eCancelTruckVisitResponse = eResponse.getChild("cancel-truck-visit-response");
        assertNotNull("<cancel-truck-visit-response>", eCancelTruckVisitResponse);
        Element eCanceledTruckVisit = getTruckVisitElement(eCancelTruckVisitResponse);
        Namespace outNs = eCanceledTruckVisit.getNamespace();
        String tvStatus = XmlUtil.getAttributeStringValue(eCanceledTruckVisit, "status", outNs);
        // The status attribute is read in the namespace of the returned truck visit element.
        assertEquals("Truck visit status", "CANCEL", tvStatus);
    }

    /**
     * One truck visit brings in ctrIds[0] (receive, RE) and picks up ctrIds[1] (delivery, DM). A
     * hold on the second unit first puts the visit in TROUBLE. After a permission is granted,
     * posting the same process-truck message again must bring both transactions to OK.
     */
    public void testVerifyRePostProcessTruckForReceive(){
        Long testKey = 836L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 2);
        // Appointments are dated three days ahead; the value replaces %date% in the messages in
        // yyyy-MM-dd form.
        Date daysAhead3 = DateUtils.addDays( new Date(), 3 );
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String daysAhead3ddmmyyyy = sdf.format(daysAhead3);
        Long appointmentNbr1 = null;
        Long appointmentNbr2 = null;
        String flagTypeId = "TEST_FLAG";
        String ruleId = "TEST_RULE";
        // One-element array so the lambda below can hand the unit gkey out to later sessions.
        Long[] unitGkey = new Long[1];
        String eventTypeId = "UNIT_DELIVER";
        // Clears data left from an earlier run, since all ids derive from testKey and would
        // otherwise be found again by the findOrCreate calls.
        cleanupData(testKey, ctrIds);
        try {
            ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
            sessionForYard1111().invokeRunnable(() -> {
                // A SIMPLE_HOLD rule links the flag to UNIT_DELIVER, so a unit carrying the flag
                // cannot record that event until permission is given.
                EventType eventType = EventType.findOrCreateEventType(eventTypeId, eventTypeId, LogicalEntityEnum.UNIT, null);
                FlagType flagType = ServiceTestUtils.findOrCreateFlagType(flagTypeId, "testRejectUnitServiceRulesBl",
                        true, true, LogicalEntityEnum.UNIT);
                ServiceRule.findOrCreateServiceRule(ruleId, ServiceRuleTypeEnum.SIMPLE_HOLD, null, null, eventType, flagType, null);
            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                final EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                LineOperator lineOp = LineOperator.findOrCreateLineOperator("LGK");

                CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
                CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
                final Facility fcy = ContextHelper.getThreadFacility();
                assertNotNull(fcy);

                ChassisProfile.findOrCreate("20-40", 1, 2, null, null, null);
                CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.TRUCK);

                assertNotNull(ContextHelper.getThreadFacility());
                CarrierVisit.findOrCreateVesselVisit(fcy, "CVSID");
                RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
                CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(Objects.requireNonNull(ContextHelper.getThreadFacility()), "VV-" + testId);
                Booking bkg = Booking.findOrCreateBooking("AGW-" + testId, lineOp, vv, FreightKindEnum.FCL, rp, null, null, UnitCategoryEnum.EXPORT);
                EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

                createDriver(testId, testId, testId, testId);
                createTruck(testId, testId, testId);

                Container.findOrCreateContainer(ctrIds[0], "2200", DataSourceEnum.TESTING);
                Container ctr2 = Container.findOrCreateContainer(ctrIds[1], "2200", DataSourceEnum.TESTING);

                Yard yrd= ContextHelper.getThreadYard();
                assertNotNull(yrd);
                final Equipment eq = Equipment.findEquipment(ctrIds[0]);
                CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(fcy, testId);
                // ctrIds[0] is preadvised on the truck visit, so it is the unit being received.
                InventoryTestUtils.findOrCreatePreadvisedRoadUnit(truckVisit, eq, null, null, null);
                // ctrIds[1] sits in the yard as an empty storage unit, so it is the unit being
                // delivered.
                Unit unit2 = InventoryTestUtils.createYardUnit(ctr2, yrd, "B1235.1", ibCv, obCv);
                unit2.updateCategory(UnitCategoryEnum.STORAGE);
                unit2.updateFreightKind(FreightKindEnum.MTY);
                unit2.updateRemarks("QACTR#AGWU" + testId + ".2");

                assertNotNull(unit2);
                // The pin must equal testId, because create-appointment2 fills %pinNbr% with that
                // value.
                unit2.getUnitRouting().setRtgPinNbr(testId);
                unitGkey[0] = unit2.getUnitGkey();
                new MockServiceable();
                try {
                    Serviceable serviceable1 = unit2;
                    // The hold goes on now so the first process-truck runs into the rule.
                    sm.applyHold(flagTypeId, serviceable1, null, "ref", null);
                } catch (BizViolation inBizViolation) {
                    fail("problem when trying to add flag" + inBizViolation);
                }

                // Hold checks are skipped at the Appointment stage so both appointments can be
                // created. RejectUnitServiceRules is then included at pregate so the hold shows up
                // only when the truck is processed.
                RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectUnitServiceRules");
                RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectEmptyContainerDepartingByVessel");
                RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DM, "CreateDocument (on-trouble)");
                RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DM, "CreateDocument");
                RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.DM, "RejectUnitServiceRules", (String[][]) null);
            }).throwIfError();

            try {
                // Failures here are only logged; the null checks below and the
                // create-truck-visit-appointment call catch a missing appointment number.
                Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment1").replace("%date%", daysAhead3ddmmyyyy));
                assertNotNull(eResponseAppt);
                Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
                assertNotNull(eAppointmentResponse);
                appointmentNbr1 = assertAppointmentNbr(eAppointmentResponse);
                assertNotNull(appointmentNbr1);
            } catch (Exception inException) {
                LOGGER.warn("Exception occurred while creating Appointment:" + inException);
            }
            try {
                Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment2").replace("%date%", daysAhead3ddmmyyyy).replace("%pinNbr%", testId));
                assertNotNull(eResponseAppt);
                Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
                assertNotNull(eAppointmentResponse);
                appointmentNbr2 = assertAppointmentNbr(eAppointmentResponse);
                assertNotNull(appointmentNbr2);
            } catch (Exception inException) {
                LOGGER.warn("Exception occurred while creating Appointment:" + inException);
            }
            assert appointmentNbr1 != null;
            assert appointmentNbr2 != null;

            // Links both appointments to one truck visit appointment; its number is what
            // process-truck refers to.
            String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment")
                    .replace("%date%", daysAhead3ddmmyyyy)
                    .replace("%apptNbr1%", appointmentNbr1.toString())
                    .replace("%apptNbr2%",appointmentNbr2.toString());
            Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisitAppointment);
            Element eCreateTVAppointmentResponse = assertHasElement(eResponseAppt, "create-truck-visit-appointment-response");
            Element eAppointmentNbr = assertHasElement(eCreateTVAppointmentResponse, "appointment-nbr");
            Long tvapptNbr = XmlUtil.getElementLongValue(eAppointmentNbr);
            assert (tvapptNbr != null);
            String processTruck = getMessageXml(testKey, "process-truck").replace("%tvApptNbr%",tvapptNbr.toString());
            PropertyKey[] errMsg = {ServicesPropertyKeys.HOLD_PREVENTS_EVENT_RECORDING};
            // The first pass must end with the visit in TROUBLE and a SEVERE message, because the
            // hold blocks the delivery.
            Element eProcessTruckResponse = processTruck(processTruck, TruckVisitStatusEnum.TROUBLE, MessageLevel.SEVERE, null);
            assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
            eProcessTruckResponse.getNamespace();
            Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit");
            Long tvGkey = Long.valueOf(eTruckVisit.getAttribute("tv-key").getValue());
            assertNotNull(tvGkey);

            // Only the delivery fails: RE stays OK and DM is TROUBLE. Other subtypes are not
            // checked.
            sessionForYard1111().invokeRunnable(() -> {
                TruckVisitDetails tv = TruckVisitDetails.hydrate(tvGkey);
                for (TruckTransaction tran : tv.getActiveTransactions()) {
                    if (TranSubTypeEnum.RE.equals(tran.getTranSubType())) {
                        assertEquals(tran.getTranStatus(), TranStatusEnum.OK);
                    } else if (TranSubTypeEnum.DM.equals(tran.getTranSubType())) {
                        assertEquals(tran.getTranStatus(), TranStatusEnum.TROUBLE);
                    }
                }
            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                try {
                    Unit unit = Unit.hydrate(unitGkey[0]);
                    // Granting permission for the same flag type lifts the hold, so UNIT_DELIVER
                    // can now be recorded.
                    sm.applyPermission(flagTypeId, unit, null, "ref", null);
                } catch (BizViolation inBizViolation) {
                    fail("problem when trying to veto flag");
                }
            }).throwIfError();

            // The same process-truck message is posted again. Nothing else changed between passes,
            // so DM turning OK shows that the re-post re-ran the pregate rules.
            eProcessTruckResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
            assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
            sessionForYard1111().invokeRunnable(() -> {
                TruckVisitDetails tv = TruckVisitDetails.hydrate(tvGkey);
                for (TruckTransaction tran : tv.getActiveTransactions()) {
                    if (TranSubTypeEnum.RE.equals(tran.getTranSubType())) {
                        assertEquals(tran.getTranStatus(), TranStatusEnum.OK);
                    } else if (TranSubTypeEnum.DM.equals(tran.getTranSubType())) {
                        assertEquals(tran.getTranStatus(), TranStatusEnum.OK);
                    }
                }
            }).throwIfError();

            // Submitting must keep both transactions OK; a regression back to TROUBLE would fail
            // here.
            String submitTran = getMessageXml(testKey, "submit-transaction");
            postTransaction(testKey, submitTran, false, null);
            sessionForYard1111().invokeRunnable(() -> {
                TruckVisitDetails tv = TruckVisitDetails.hydrate(tvGkey);
                for (TruckTransaction tran : tv.getActiveTransactions()) {
                    if (TranSubTypeEnum.RE.equals(tran.getTranSubType())) {
                        assertEquals(tran.getTranStatus(), TranStatusEnum.OK);
                    } else if (TranSubTypeEnum.DM.equals(tran.getTranSubType())) {
                        assertEquals(tran.getTranStatus(), TranStatusEnum.OK);
                    }
                }
            }).throwIfError();
            // Completing the stage must leave the truck visit itself OK, not only its
            // transactions.
            postStageDone(testKey, "stage-done");
            sessionForYard1111().invokeRunnable(() -> {
                TruckVisitDetails tv = TruckVisitDetails.hydrate(tvGkey);
                assertEquals(tv.getTvdtlsStatus(), TruckVisitStatusEnum.OK);
            }).throwIfError();
        } finally {
            // Runs even after a failed assertion. Either appointment number may still be null if
            // its creation failed.
            cleanupData(testKey, ctrIds);
            clearAppointments(new Long[]{appointmentNbr1, appointmentNbr2});
        }
    }

    /**
     * Checks that cancelling an RE transaction for a bundle returns both units, the primary and
     * the payload, from S30_ECIN to S20_INBOUND.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public void testVerifyBothUnitTStateAfterCancelBundleTran() {

        //################ ARRANGE ################
        final Long testKey = 838L;
        final String testId = String.valueOf(testKey);
        // Two container ids are derived from testKey. Index 0 becomes the primary unit and index 1
        // the payload attached at the "attach slave" step.
        final String[] ctrIds = getCtrIds(testKey, 2);

        // One-element arrays let the lambdas passed to invokeRunnable store values that later
        // steps read. Captured locals must be effectively final, so plain reassignment is not
        // possible.
        final Booking[] bkg = new Booking[1];


        final Long[] unit1Gkey = {null};
        final Long[] unit2Gkey = {null};

        Element eResponseAppt = null;

        String tranGkey = null;

        final Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        df.format(daysAhead3);
        final String driverName = "Bob";
        final String driverLicNbr = "LC1000";
        final String batNbr = "5555";

        final TruckingCompany[] trkc = new TruckingCompany[1];
        final EquipType[] type2200 = new EquipType[1];

        final Unit[] unit1 = new Unit[1];
        final Unit[] unit2 = new Unit[1];


        // Cleanup runs before setup so a rerun with the same testKey starts without leftover
        // transactions, truck visits or active units. throwIfError stops the test at the first
        // failing step.
        sessionForYard1111().invokeRunnable(() -> {
            clearExistingTransactions(testKey);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            clearExistingTruckVisit(testKey);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            clearActiveUnits(ctrIds);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {

            trkc[0] = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));

            TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
            Truck.findOrCreate(testId, testId, null, null, null, null);

            // _agwGate must already be set here, because the truck visit and transaction requests
            // below read its gate id.
            assertNotNull("Gate Not found", _agwGate);

            type2200[0] = EquipType.findOrCreateEquipType("2200");
            bkg[0] = createBooking(testKey, LineOperator.findOrCreateLineOperator("MSK"));

            // Both containers use type 2200, so the booking gets an order item of that type.
            EquipmentOrderItem.findOrCreateOrderItem(bkg[0], 100L, type2200[0]);

        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {

            CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
            assertNotNull(ContextHelper.getThreadYard());

            Container ctr1 = findOrCreateTestContainer(ctrIds[0], "2200");
            assertNotNull(ctr1);

            Container ctr2 = findOrCreateTestContainer(ctrIds[1], "2200");
            assertNotNull(ctr2);

            UnitManager um = (UnitManager) Roastery.getBean("unitManager");

            // create the primary unit
            UnitFacilityVisit ufv1 = um.findOrCreatePreadvisedUnit(
                    ContextHelper.getThreadFacility(), ctr1.getEqIdFull(), ctr1.getEqEquipType(),
                    UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null, someTruck, someVessel, DataSourceEnum.TESTING,
                    null);

            assertNotNull(ufv1);
            unit1[0] = ufv1.getUfvUnit();

            LocalDate now = LocalDate.now();
            Date oneDaysBefore = java.sql.Date.valueOf(now.minusDays(1L));

            assertNotNull(unit1[0]);

            unit1[0].setFieldValue(InventoryField.UNIT_CREATE_TIME, oneDaysBefore);

            unit1Gkey[0] = unit1[0].getUnitGkey();

            unit1[0].setFieldValue(UnitField.UNIT_PRIMARY_EQ_SAFE_WEIGHT_KG, 25000.00);


            UnitFacilityVisit ufv2 = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), ctr2.getEqIdFull(),
                    ctr2.getEqEquipType(), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null, someTruck,
                    someVessel, DataSourceEnum.TESTING, null);

            assertNotNull(ufv2);
            unit2[0] = ufv2.getUfvUnit();
            assertNotNull(unit2[0]);

            unit2[0].setFieldValue(InventoryField.UNIT_CREATE_TIME, oneDaysBefore);

            unit2Gkey[0] = unit2[0].getUnitGkey();

            unit2[0].setFieldValue(UnitField.UNIT_PRIMARY_EQ_SAFE_WEIGHT_KG, 25000.00);

        }).throwIfError();

        // attach slave
        sessionForYard1111().invokeRunnable(() -> {

            // The unit is re-hydrated by gkey instead of reusing the object loaded in the previous
            // session.
            unit1[0] = Unit.hydrate(unit1Gkey[0]);
            Equipment slave = Container.findContainer(ctrIds[1]);
            // Attaching container 2 as PAYLOAD turns unit 1 into a bundle with role PRIMARY, which
            // the next session asserts.
            unit1[0].attachEquipment(slave, EqUnitRoleEnum.PAYLOAD, Boolean.TRUE);

        }).throwIfError();

        // verify bundle attach
        sessionForYard1111().invokeRunnable(() -> {
            unit1[0] = Unit.hydrate(unit1Gkey[0]);
            assertNotNull(unit1);
            assertTrue(unit1[0].getUnitIsBundle());
            assertTrue(EqUnitRoleEnum.PRIMARY.equals(unit1[0].getUnitEqRole()));

            unit2[0] = Unit.hydrate(unit2Gkey[0]);
            assertNotNull(unit2[0]);
            assertTrue(EqUnitRoleEnum.PAYLOAD.equals(unit2[0].getUnitEqRole()));
        }).throwIfError();


        // create Truck Visit

        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TVDTLS_BAT_NBR, testId);
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, testId);
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, testId);
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, testId);
        fields.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, testId);
        fields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, trkc[0].getBzuGkey());

        BizRequest req = new BizRequest(getUserContext());
        CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fields, null);
        req.addCrudOperation(crud);
        // The next stage "pregate" and the gate id send the truck visit to this gate's pregate
        // stage.
        req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), "pregate");
        req.setParameter(RoadField.GATE_ID.getFieldId(), _agwGate.getGateId());


        BizResponse response = RoadDelegate.executeBizRequest(req, "rodCreateTruckVisit");
        // Only SEVERE messages fail the step; lower levels are allowed.
        assertFalse(response.getMessageCount(MessageLevel.SEVERE) > 0);

        // This key links the transaction below to the truck visit through TRAN_TRUCK_VISIT.
        final Long tvdtlsGkey = (Long) response.getCreatedPrimaryKey();
        assertNotNull(tvdtlsGkey);

        // Bundle Transaction
        fields = new FieldChanges();
        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvdtlsGkey);
        // Only the primary unit is named in TRAN_UNIT. The payload is passed as a single bundle
        // entry of container number and type, not as a transaction of its own.
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RE);
        fields.setFieldChange(RoadField.TRAN_UNIT, unit1[0].getUnitGkey());

        ValueObject tranbndlevao = new ValueObject("TruckTransactionBundle");
        tranbndlevao.setFieldValue(RoadField.TRANBUNDLE_EQUIP_TYPE, type2200[0]);
        tranbndlevao.setFieldValue(RoadField.TRANBUNDLE_NBR, ctrIds[1]);
        ValueHolder[] bndlevh = {tranbndlevao};
        fields.setFieldChange(RoadBizMetafield.T_TRAN_BNDLE_VAO, bndlevh);

        req = new BizRequest(getTestUserContextAtYrd1111());
        crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
        req.addCrudOperation(crud);
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "pregate");
        req.setParameter(RoadField.GATE_ID.getFieldId(), _agwGate.getGateId());

        response = RoadDelegate.executeBizRequest(req, "rodSubmitTransaction");
        // The response is not checked for SEVERE messages here; a missing key shows up as the
        // assertion in the cancel session.
        final Serializable tranGkey1 = response.getCreatedPrimaryKey();

        sessionForYard1111().invokeRunnable(() -> {
            unit1[0] = Unit.hydrate(unit1Gkey[0]);
            assertNotNull(unit1[0]);
            assertTrue(unit1[0].getUnitIsBundle());
            assertTrue(EqUnitRoleEnum.PRIMARY.equals(unit1[0].getUnitEqRole()));
            assertNotNull(unit1[0].getUnitActiveUfvNowActive());
            // After pregate submission both units must be S30_ECIN, including the payload, which
            // was given only through the bundle entry.
            assertTrue(UfvTransitStateEnum.S30_ECIN.equals(unit1[0].getUnitActiveUfvNowActive().getUfvTransitState()));

            unit2[0] = Unit.hydrate(unit2Gkey[0]);
            assertNotNull(unit2[0]);
            assertTrue(EqUnitRoleEnum.PAYLOAD.equals(unit2[0].getUnitEqRole()));
            assertNotNull(unit2[0].getUnitActiveUfvNowActive());
            assertTrue(UfvTransitStateEnum.S30_ECIN.equals(unit2[0].getUnitActiveUfvNowActive().getUfvTransitState()));
        }).throwIfError();

        // cancel the bundle transaction
        sessionForYard1111().invokeRunnable(() -> {
            assertNotNull(tranGkey1);
            final TruckTransaction transaction = TruckTransaction.hydrate(tranGkey1);
            RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
            // The cancel runs in its own session, so the following session reads the state it left
            // behind.
            manager.cancelTruckTransaction(transaction, null, false);
        }).throwIfError();

        // validate transit state for both units
        sessionForYard1111().invokeRunnable(() -> {

            unit1[0] = Unit.hydrate(unit1Gkey[0]);

            assertNotNull(unit1[0]);
            assertTrue(unit1[0].getUnitIsBundle());
            assertTrue(EqUnitRoleEnum.PRIMARY.equals(unit1[0].getUnitEqRole()));
            assertNotNull(unit1[0].getUnitActiveUfvNowActive());
            // Cancelling must roll both units back to S20_INBOUND, not just the unit named on the
            // transaction.
            assertTrue(UfvTransitStateEnum.S20_INBOUND.equals(unit1[0].getUnitActiveUfvNowActive().getUfvTransitState()));

            unit2[0] = Unit.hydrate(unit2Gkey[0]);
            assertNotNull(unit2[0]);
            assertTrue(EqUnitRoleEnum.PAYLOAD.equals(unit2[0].getUnitEqRole()));
            assertNotNull(unit2[0].getUnitActiveUfvNowActive());
            assertTrue(UfvTransitStateEnum.S20_INBOUND.equals(unit2[0].getUnitActiveUfvNowActive().getUfvTransitState()));
        }).throwIfError();
    }

    /**
     * Creating a gate appointment for an empty storage unit must record UNIT_TRUCKER_ASSIGNED with
     * the trucking company going from null to a value. Cancelling it must record a later event
     * going from that value back to null.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public void testVerifyTruckingCoEventOnUnitWhenApptCreateOrCancel() {

        //################ ARRANGE ################
        final Long testKey = 839L;
        final String testId = String.valueOf(testKey);
        final String[] ctrIds = getCtrIds(testKey, 1);
        final Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // This is the date three days after the run date in yyyy-MM-dd form. It is substituted for
        // %date% in the create-appointment request XML.
        final String daysAhead3ddmmyyyy = df.format(daysAhead3);
        final Long[] unitGkey = new Long[1];
        final String eventTypeId = "UNIT_TRUCKER_ASSIGNED";
        Element eResponseAppt;
        Long appointmentNbr = null;

        //################ ACT ################
        cleanupData(testKey, ctrIds);

        sessionForYard1111().invokeRunnable(() -> {

            final EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            final LineOperator lineOp = LineOperator.findOrCreateLineOperator("LGK");

            final CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            final CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
            final Facility fcy = ContextHelper.getThreadFacility();

            assertNotNull(fcy);
            assertNotNull(ContextHelper.getThreadFacility());

            CarrierVisit.findOrCreateVesselVisit(fcy, "CVSID");
            final RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
            // requireNonNull fails at once if the thread has no facility, instead of passing null
            // into vessel visit creation.
            final CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(Objects.requireNonNull(ContextHelper.getThreadFacility()), "VV-839");
            final Booking bkg = Booking.findOrCreateBooking("AGW-839", lineOp, vv, FreightKindEnum.FCL,
                    rp, null, null, UnitCategoryEnum.EXPORT);

            EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
            createDriver(testId, testId, testId, testId);
            createTruck(testId, testId, testId);

            final Container ctr = Container.findOrCreateContainer(ctrIds[0], "2200", DataSourceEnum.TESTING);
            final Yard yrd = ContextHelper.getThreadYard();

            assertNotNull(yrd);

            final Unit unit = InventoryTestUtils.createYardUnit(ctr, yrd, "B1235.1", ibCv, obCv);
            unit.updateCategory(UnitCategoryEnum.STORAGE);
            // The unit is made an empty storage unit, which matches the DM transaction type whose
            // Appointment tasks are excluded below.
            unit.updateFreightKind(FreightKindEnum.MTY);
            unit.updateRemarks("QACTR#AGWU839.1");

            assertNotNull(unit);
            unit.getUnitRouting().setRtgPinNbr(testId);

            unitGkey[0] = unit.getUnitGkey();
            // These two tasks are excluded from the Appointment stage for DM at this gate, so
            // their rules cannot reject the appointment for this empty unit.
            RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectUnitServiceRules");
            RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectEmptyContainerDepartingByVessel");

        }).throwIfError();

        // Create Appointment
        try {
            // invokeBasicWSOk sends the request for this testKey with the computed date filled in.
            eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment").replace("%date%", daysAhead3ddmmyyyy));
            assertNotNull(eResponseAppt);
            Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
            assertNotNull(eAppointmentResponse);

            appointmentNbr = assertAppointmentNbr(eAppointmentResponse);
            assertNotNull(appointmentNbr);
        } catch (Exception inException) {
            // A failure here is only logged and appointmentNbr stays null. The test then fails at
            // the appointment lookup rather than here.
            LOGGER.warn("Exception occurred while creating Appointment:" + inException);
        }

        // A final copy is needed so the lambda below can capture the appointment number.
        final Long finalAppointmentNbr = appointmentNbr;

        sessionForYard1111().invokeRunnable(() -> {
            Unit unit = Unit.hydrate(unitGkey[0]);
            assertNotNull(unit);

            ServicesManager servicesMgr = (ServicesManager) Roastery.getBean("servicesManager");
            IEvent event = servicesMgr.getMostRecentEvent(EventEnum.UNIT_TRUCKER_ASSIGNED, unit);
            assertNotNull("Trucking Company assinged event is not recorded", event);

            Set<EventFieldChange> evntFcs = event.getFieldChanges();
            // Only the trucking company field change is checked. If the event has no such change,
            // the loop asserts nothing.
            for (EventFieldChange efc : evntFcs) {
                // Verify there is change in Trucking Company
                if (InventoryGuiMetafield.RTG_TRUCKING_COMPANY.getFieldId().equals(efc.getEvntfcMetafieldId())) {
                    assertNull(efc.getEvntfcPrevVal());
                    assertNotNull(efc.getEvntfcNewVal());
                }
            }

            GateAppointment gateAppointment = GateAppointment.findGateAppointment(finalAppointmentNbr);
            assertNotNull(gateAppointment);

            // Cancel Appointment
            cancelAppointmentBizRequest(gateAppointment);

            unit = Unit.hydrate(unitGkey[0]);
            assertNotNull(unit);

            // The most recent event must now be the one written by the cancel, with a non-null
            // previous value and a null new value.
            event = servicesMgr.getMostRecentEvent(EventEnum.UNIT_TRUCKER_ASSIGNED, unit);
            assertNotNull("Trucking Company assinged event is not recorded", event);

            evntFcs = event.getFieldChanges();
            for (EventFieldChange efc : evntFcs) {
                // Verify the change in Truck Company is recorded and value is set to Null
                if (InventoryGuiMetafield.RTG_TRUCKING_COMPANY.getFieldId().equals(efc.getEvntfcMetafieldId())) {
                    assertNotNull(efc.getEvntfcPrevVal());
                    assertNull(efc.getEvntfcNewVal());
                }
            }

        }).throwIfError();
    }

		/**
	 * Posts a visit request against an existing truck via submit transaction and checks if an updated truck tag id from
	 * visit request is updated during this.
	 */
	
	public void testVerifyTruckTagUpdatedForExistingTruckWithSubmitTranApi() {

		// Define document-specific attributes
		final Long testKey = 840L;
		final String testId = String.valueOf(testKey);
		final String[] ctrIds = getCtrIds(testKey, 1);
		// One-element array so the lambda below can hand the new truck's key back; a captured
		// local must be effectively final.
		final Long[] truckGkey = new Long[1];

		// setup data
		sessionForYard1111().throwIfError().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						// Removes visits, transactions and active units left by an earlier run
						// with the same test key, so each run starts from the same state.
						clearExistingTruckVisit(testKey);
						clearExistingTransactions(testKey);
						clearActiveUnits(ctrIds);
					}
				});

		sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				Container ctr1 = null;
				try {
					ctr1 = Container.findOrCreateContainer(ctrIds[0], "4200", DataSourceEnum.TESTING);
					ctr1.setLifeCycleState(LifeCycleStateEnum.ACTIVE);

					TestCase.assertNotNull("contaainer not exist", ctr1);

				} catch (BizViolation violation) {
					// pass
				}

				EquipType type4200 = EquipType.findOrCreateEquipType("4200");
				Booking bkg = createBooking(testKey,
						LineOperator.findOrCreateLineOperator("MSK"));
				EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg,
						Long.valueOf(100), type4200);

				// The later check that the tag becomes TRG2 depends on UpdateTruck being active in
				// the pregate flow for RE transactions.
				RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "UpdateTruck",
						(String[][]) null);
			}
		});

		sessionForYard1111().invokeRunnable(
				() -> {
					createDriver("DRN1", "DRL1", "DRC1", "TC1");
					Truck truck = createTruck("TRL1", "TRI1", "TC1");
					truckGkey[0] = truck.getTruckGkey();
					// The stored tag TRG1 differs from the TRG2 sent in the visit request, so any
					// update by the gate can be seen.
					truck.setTruckAeiTagId("TRG1");
				}).throwIfError();
        
        

		//Create Truck Visit via AGW
		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		createTruckVisit = createTruckVisit.replace("%truckId%", "TRI1");
		createTruckVisit = createTruckVisit.replace("%truckLicNo%", "TRL1");
		// TRG2 must stay different from the stored TRG1, or the before and after assertions cannot
		// tell an update from no change.
		createTruckVisit = createTruckVisit.replace("%truckTagId%", "TRG2");
		createTruckVisit = createTruckVisit.replace("%drCardId%", "DRC1");
		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		assertEquals("gate-response", eResponse.getName());

		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		// assert tv-key
		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);

		final Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		assertNotNull("agw: tv-key is missing", tvGkey);

		// check the truck still has its existing tag id
		sessionForYard1111().invokeRunnable(
				() -> {
					Truck truck = Truck.hydrate(truckGkey[0]);
					assertNotNull(truck);
					assertEquals("TRG1", truck.getTruckAeiTagId());
				}).throwIfError();

		
        
		String submitTransaction = getMessageXml(testKey, "submit-transaction");
		// The tv-key returned by create-truck-visit ties this transaction to the visit just
		// created.
		submitTransaction = submitTransaction.replace("%truckVisit_key%", tvGkey.toString());
		submitTransaction = submitTransaction.replace("%EQBKG_NBR%", "AGW-840");
		submitTransaction = submitTransaction.replace("%eqIdNotes%", "QACTR#AGWU840.1");
		submitTransaction = submitTransaction.replace("%eqId%", "AGWU840.1");
		eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
		assertEquals("gate-response", eResponse.getName());

		Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
		assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
		Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		List<Element> transactions = eTransactions.getChildren("truck-transaction");
		// Exactly one transaction is expected, so index 0 below is the one just submitted.
		assertEquals("Transaction count", 1, transactions.size());
		Element eTransaction = transactions.get(0);

		Namespace ns = eTransaction.getNamespace();
		// tran-key is read in the transaction element's own namespace.
		Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

		sessionForYard1111().invokeRunnable(
				() -> {
					Truck truck = Truck.hydrate(truckGkey[0]);
					assertNotNull(truck);
					assertEquals("TRG2", truck.getTruckAeiTagId());

					// Cancel truck-transaction
					final TruckTransaction transaction = TruckTransaction.hydrate(tranGkey);
					final RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
					// Cancels the transaction this test created, after the tag has been checked.
					roadManager.cancelTruckTransaction(transaction, null, false);
				}).throwIfError();
	}
	
	/**
	 * Posts a visit request against an existing truck via process-truck and checks if an updated truck tag id from
	 * visit request is updated during this.
	 */
	
	public void testVerifyTruckTagUpdatedForExistingTruckWithProcessTruckApi() {

		// Define document-specific attributes
		final Long testKey = 841L;
		final String testId = String.valueOf(testKey);
		final String[] ctrIds = getCtrIds(testKey, 1);
		// Same one-element holder trick as the previous test, so the lambda can return the truck
		// key.
		final Long[] truckGkey = new Long[1];
		String tranGkeyStr = null;
		sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				clearExistingTruckVisit(testKey);
				clearExistingTransactions(testKey);
				clearActiveUnits(ctrIds);
			}
		});

		// setup data
		sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				EquipType type4200 = EquipType.findOrCreateEquipType("4200");
				Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MSK"));
				EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100), type4200);

				Container ctr1 = null;
				try {
					ctr1 = Container.findOrCreateContainer(ctrIds[0], "4200", DataSourceEnum.TESTING);

					final LineOperator lineOperator = LineOperator.findOrCreateLineOperator("POPEYE");
					final Unit preAdvUnit = InventoryTestUtils.findOrCreatePreadvisedRoadUnit(
							ctr1, lineOperator);

					TestCase.assertNotNull("contaainer not exist", ctr1);

					ctr1.setLifeCycleState(LifeCycleStateEnum.ACTIVE);

					// Gives the pre-advised unit's routing the generic vessel visit as declared
					// carrier, and only when the unit has a routing.
					if (bkg != null && preAdvUnit != null && preAdvUnit.getUnitRouting() != null) {
						assert bkg != null;
						preAdvUnit.getUnitRouting().setRtgDeclaredCv(CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
					}
				} catch (BizViolation violation) {
					// pass
				}

				RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "UpdateTruck",
						(String[][]) null);
			}
		});

		sessionForYard1111().invokeRunnable(
				() -> {
					createDriver("DRN3", "DRL3", "DRC3", "TC3");
					Truck truck = createTruck("TRL3", "TRI3", "TC3");
					truckGkey[0] = truck.getTruckGkey();
					// Stored tag TRG3 differs from the TRG4 sent in the visit request, so the
					// update in process-truck can be detected.
					truck.setTruckAeiTagId("TRG3");
				}).throwIfError();
        
		//Create Truck Visit via AGW
		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		createTruckVisit = createTruckVisit.replace("%truckId%", "TRI3");
		createTruckVisit = createTruckVisit.replace("%truckLicNo%", "TRL3");
		createTruckVisit = createTruckVisit.replace("%truckTagId%", "TRG4");
		createTruckVisit = createTruckVisit.replace("%drCardId%", "DRC3");
		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		assertEquals("gate-response", eResponse.getName());

		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		// assert tv-key
		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		final Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		assertNotNull("agw: tv-key is missing", tvGkey);

		// check the truck still has its existing tag id
		sessionForYard1111().invokeRunnable(
				() -> {
					Truck truck = Truck.hydrate(truckGkey[0]);
					assertNotNull(truck);
					assertEquals("TRG3", truck.getTruckAeiTagId());
				}).throwIfError();

		// Call Process Truck
		try{
			final String processTruck1 = getMessageXml(testKey, "process-truck")
			.replace("%drCardId%", "DRC3")
			.replace("%eqId%", "AGWU841.1");
			Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck1);
			assertEquals("gate-response", eGateResponse.getName());

			Element eProcessTruckResponse = eGateResponse.getChild(
					"process-truck-response");
			assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

			eTruckVisit = eProcessTruckResponse.getChild("truck-visit");

			// assert transaction
			Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
			assertNotNull("truck-transactions", eTruckTransactions);
			Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
			assertNotNull("truck-transaction", eTruckTransaction);
			String tranStatus = eTruckTransaction.getAttribute("status").getValue();
			assertEquals("OK", tranStatus);
			tranGkeyStr = eTruckTransaction.getAttribute("tran-key").getValue();
		} catch (Exception inException) {
			LOGGER.warn("Exception occurred while posting process-truck API:" + inException);
		}

		// tranGkeyStr is assigned inside the try, so it is not effectively final; this copy lets
		// the lambda capture it.
		final String finalTranGkey = tranGkeyStr;
		sessionForYard1111().invokeRunnable(
				() -> {
					Truck truck = Truck.hydrate(truckGkey[0]);
					assertNotNull(truck);
					// Process-truck, unlike create-truck-visit, is expected to have written the
					// request's tag TRG4 onto the truck.
					assertEquals("TRG4", truck.getTruckAeiTagId());
					// Cancel truck-transaction
					final TruckTransaction transaction = TruckTransaction.hydrate(finalTranGkey);
					final RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
					roadManager.cancelTruckTransaction(transaction, null, false);
				}).throwIfError();
    }

	/**
	 * Posts a Single GCS Entry and checks if the vent and humidity required are in tran after process truck API.
	 */
	
	public void testVerifyVentHumidityWithProcessTruckApi() {

		// Define document-specific attributes
		final Long testKey = 842L;
        final String testId = String.valueOf(testKey);
		final String[] ctrIds = getCtrIds(testKey, 1);
		final Long[]  truckGkey= new Long[1];
		Container[] ctr1 = new Container[] {null};
		// Appointment date three days ahead. The pattern gives year-month-day, whatever the
		// variable name below says.
		final Date daysahead3 = DateUtils.addDays(new Date(), 3);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String daysAhead3ddmmyyyy = df.format(daysahead3);
		// Both numbers start as null so the finally block can run even when an early step fails
		// before they are set.
		Long tvapptNbr = null;
		Long apptNbr = null;

		// setup data
		sessionForYard1111().invokeRunnable(
				() -> {
					clearExistingTruckVisit(testKey);
					clearExistingTransactions(testKey);
					clearActiveUnits(ctrIds);

				}).throwIfError();

		sessionForYard1111().invokeRunnable(
				() -> { 
				// The unit's outbound carrier is the generic vessel visit, so these rules would
				// reject the delivery this test posts.
				RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectEmptyContainerDepartingByVessel");
				RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectImportContainerDepartingByVessel");
				RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DM, "RejectEmptyContainerDepartingByVessel");
				RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DM, "RejectImportContainerDepartingByVessel");
				RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DM, "SelectEmptyContainer");
				
			final CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			final CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

			EquipType type22R1 = EquipType.findOrCreateEquipType("22R1");
			Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MSK"));
			EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100), type22R1);
			// 5 percent vent and 15 humidity are the values the transaction must carry over,
			// checked after process-truck.
			eqoi.setFieldValue(OrdersField.EQOI_VENT_REQUIRED, Double.valueOf(5));
			eqoi.setFieldValue(OrdersField.EQOI_VENT_UNIT, VentUnitEnum.PERCENTAGE);
			eqoi.setFieldValue(OrdersField.EQOI_HUMIDITY_REQUIRED, Double.valueOf(15));

			ctr1[0] = Container.findOrCreateContainer(ctrIds[0], "22R1", DataSourceEnum.TESTING);

			final LineOperator lineOperator = LineOperator.findOrCreateLineOperator("POPEYE");
			final Unit unit1 = InventoryTestUtils.createYardUnit(ctr1[0], ContextHelper.getThreadYard(), "B1234.1", ibCv, obCv);
			assertNotNull(unit1);
			// The unit is made empty to match the booking item the delivery is made against.
			unit1.updateFreightKind(FreightKindEnum.MTY);
			}).throwIfError();

		sessionForYard1111().invokeRunnable(
				() -> {
					// The test key string serves as every driver and truck identifier, keeping the
					// data unique to this test.
					createDriver(testId, testId, testId, testId);
					createTruck(testId, testId, testId);

				}).throwIfError();

		try{
			// The create-appointment template gets the three-days-ahead date; its appointment
			// number then feeds the truck visit appointment.
			Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment").replace("%date%", daysAhead3ddmmyyyy));

			assertNotNull(eResponseAppt);
			Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
			apptNbr = assertAppointmentNbr(eAppointmentResponse);
			assert apptNbr != null;

			final String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment")
			.replace("%date%", daysAhead3ddmmyyyy).replace("%apptNbr%", apptNbr.toString());

			// process-create-truck-visit-appointment request
			eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisitAppointment);
			Element eCreateTVAppointmentResponse = assertHasElement(eResponseAppt,
					"create-truck-visit-appointment-response");
			Element eAppointmentNbr = assertHasElement(eCreateTVAppointmentResponse, "appointment-nbr");
			tvapptNbr = XmlUtil.getElementLongValue(eAppointmentNbr);
			assert tvapptNbr != null;
			
			// Call Process Truck

			final String processTruck = getMessageXml(testKey, "process-truck")
			.replace("%tvAppNbr%", tvapptNbr.toString())
			.replace("%eqId%", ctrIds[0]);

			Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
			assertEquals("gate-response", eResponse.getName());

			Element eProcessTruckResponse = eResponse.getChild("process-truck-response");
			Namespace ns = eProcessTruckResponse.getNamespace();
			assertNotNull("<process-truck-response>", eProcessTruckResponse);

			Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit", ns);
			assertNotNull("<truck-visit> is missing", eTruckVisit);
			Attribute eTruckVisitKey = eTruckVisit.getAttribute("tv-key");
			assertNotNull("<process-truck-response> is missing", eTruckVisitKey);
			final Long rTvGkey = new Long(eTruckVisitKey.getValue());

			Element eTransactions = eProcessTruckResponse.getChild("truck-transactions");
			List<Element> transactionElements = eTransactions.getChildren("truck-transaction");

			Element eTransaction = transactionElements.get(0);
			// Reads tran-key in the namespace of process-truck-response.
			final Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

			sessionForYard1111().invokeRunnable(
					() -> {
						// Asserts run inside the session so the transaction can be loaded;
						// throwIfError passes any failure back to the test.
						assertNotNull(tranGkey);
						TruckTransaction tran = (TruckTransaction) HibernateApi
								.getInstance().load(TruckTransaction.class, tranGkey);

						assertNotNull(tran);
						assertEquals("Vent Required not matched",tran.getTranVentRequired(),Double.valueOf(5));
						assertEquals("Vent Unit not matched",tran.getTranVentUnit(),VentUnitEnum.PERCENTAGE);
						assertEquals("Humidity Required not matched",tran.getTranHumidityRequired(),Double.valueOf(15));
					}).throwIfError();


		} finally {
			//CleanUp
			sessionForYard1111().invokeRunnable(
					() -> clearExistingTransactions(testKey)).throwIfError();
			sessionForYard1111().invokeRunnable(
					() -> clearExistingTruckVisit(testKey)).throwIfError();
			clearAppointments(new Long[]{apptNbr});
			clearTVAppointment(tvapptNbr,null);					
		}
	}

	/**
	 * Creates a truck with AEI tag TRG5 and a truck visit that sends tag TRG6.
	 * Checks that the truck's tag is updated to TRG6 after the first stage
	 * and removed once the truck visit is complete.
	 * Cancel the transactions.
	 */
	public void testVerifyTruckTagAfterFinishCycleOfTruck() {

		// The key picks the message templates and the ids used for cleanup. It must agree with the
		// "AGW-843" and "AGWU843.n" values put into the templates below.
		Long testKey = 843L;
		final String testId = String.valueOf(testKey);
		final String[] ctrIds = getCtrIds(testKey, 2);
		// A one-element array lets the lambda hand the truck gkey back out, since a captured local
		// must be effectively final.
		final Long[] truckGkey = new Long[1];
		sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				clearExistingTruckVisit(testKey);
				clearExistingTransactions(testKey);
				clearActiveUnits(ctrIds);
			}
		});

		sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Container ctr1 = null;
				Container ctr2 = null;
				try {
					ctr1 = Container.findOrCreateContainer(ctrIds[0], "4200", DataSourceEnum.TESTING);
					ctr1.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
					TestCase.assertNotNull("contaainer not exist", ctr1);

					ctr2 = Container.findOrCreateContainer(ctrIds[1], "4200", DataSourceEnum.TESTING);
					ctr2.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
					TestCase.assertNotNull("contaainer not exist", ctr2);
				}
				catch (BizViolation violation) {

				}
				EquipType type4200 = EquipType.findOrCreateEquipType("4200");

				Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MSK"));
				EquipmentOrderItem.findOrCreateOrderItem(bkg, 100L, type4200);

				// UpdateTruck runs at pregate for RE transactions and RemoveTruckTag runs when
				// confirmation is submitted. The excluded reject tasks take no part in the stages
				// driven below.
				RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "UpdateTruck", (String[][]) null);
				RoadTestUtils.includeTask(_agwGate, false, "confirmation",
						"RemoveTruckTag", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
				RoadTestUtils.excludeTask(_agwGate, false, "inspection", "RejectBadTruckPosition", GateTaskTimingEnum.ON_SUBMIT);
				RoadTestUtils.excludeTask(_agwGate, false, "confirmation", TranSubTypeEnum.RE, "RejectTransactionNotConfirmed");
				RoadTestUtils.excludeTask(_agwGate, false, "yard", "RejectBadTruckPosition (validation)", GateTaskTimingEnum.VALIDATION);
			}
		});
		sessionForYard1111().invokeRunnable(()->{
			createDriver("DRN5", "DRL5", "DRC5", "TC1");
			Truck truck = createTruck("TRL5", "TRI5", "TC1");
			truckGkey[0] = truck.getTruckGkey();
			// The truck starts with tag TRG5 while create-truck-visit sends TRG6. The tag can only
			// be seen to change because the two differ.
			truck.setTruckAeiTagId("TRG5");
		}).throwIfError();

		// These values must match the driver and truck created above, or the visit will not
		// resolve to them.
		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		createTruckVisit = createTruckVisit
				.replace("%truckId%", "TRI5")
				.replace("%truckLicNo%", "TRL5")
				.replace("%truckTagId%", "TRG6")
				.replace("%drCardId%", "DRC5");

		Element eResponse = invokeBasicWSOk(
				super.getUserContext(), super._scopeIds, createTruckVisit);

		assertEquals("gate-response", eResponse.getName());
		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		assertNotNull("agw: tv-key is missing", tvGkey);

		// Right after the visit is created the tag is still TRG5, so creating the visit alone does
		// not update the truck.
		sessionForYard1111().invokeRunnable(()->{
			Truck truck = Truck.hydrate(truckGkey[0]);
			assertNotNull(truck);
			assertEquals("TRG5", truck.getTruckAeiTagId());
		}).throwIfError();
		String submitTransaction = getMessageXml(testKey, "submit-transactions1");
		submitTransaction = submitTransaction.replace("%truckVisit_key%", tvGkey.toString());
		submitTransaction = submitTransaction
				.replace("%EQBKG_NBR%", "AGW-843")
				.replace("%eqId1Notes%","QACTR#AGWU843.1" )
				.replace("%eqId1%", "AGWU843.1")
				.replace("%eqId2Notes%","QACTR#AGWU843.2" )
				.replace("%eqId2%", "AGWU843.2");

		eResponse = invokeBasicWSOk(
				super.getUserContext(), super._scopeIds, submitTransaction);

		assertEquals("gate-response", eResponse.getName());
		Element eSubmitTransactionResponse = eResponse.getChild("submit-multiple-transactions-response");
		assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
		Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		List<Element> transactions = eTransactions.getChildren("truck-transaction");
		// One transaction per container, AGWU843.1 and AGWU843.2.
		assertEquals("Transaction count", 2, transactions.size());

		// Later templates refer to these keys as %tranGkey1% and %tranGkey2%. The order in the
		// response decides which key is which.
		final Element eTransaction1 = transactions.get(0);
		Namespace ns1 = eTransaction1.getNamespace();
		Long tranGkey1 = XmlUtil.getAttributeLongValue(eTransaction1, "tran-key", ns1);
		final Element eTransaction2 = transactions.get(1);
		Namespace ns2 = eTransaction2.getNamespace();
		Long tranGkey2 = XmlUtil.getAttributeLongValue(eTransaction2, "tran-key", ns2);

		String stageDone = getMessageXml(testKey, "stage-done1");

		eResponse = stageDone(stageDone, TruckVisitStatusEnum.OK);

		// After the first stage-done the truck carries the tag sent with the visit.
		sessionForYard1111().invokeRunnable(()->{
			Truck truck = Truck.hydrate(truckGkey[0]);
			assertNotNull(truck);
			assertEquals("TRG6", truck.getTruckAeiTagId());
		}).throwIfError();
		submitTransaction = getMessageXml(testKey, "submit-transactions2");
		submitTransaction = submitTransaction
				.replace("%tranGkey1%", tranGkey1.toString())
				.replace("%tranGkey2%", tranGkey2.toString())
				.replace("%eqId1Notes%","QACTR#AGWU843.1" )
				.replace("%eqId1%", "AGWU843.1")
				.replace("%eqId2Notes%","QACTR#AGWU843.2" )
				.replace("%eqId2%", "AGWU843.2");
		eResponse = invokeBasicWSOk(
				super.getUserContext(), super._scopeIds, submitTransaction);

		stageDone = getMessageXml(testKey, "stage-done2");


		eResponse = stageDone(stageDone, TruckVisitStatusEnum.OK);

		submitTransaction = getMessageXml(testKey, "submit-transactions3");
		submitTransaction = submitTransaction
				.replace("%tranGkey1%", tranGkey1.toString())
				.replace("%tranGkey2%", tranGkey2.toString())
				.replace("%eqId1Notes%","QACTR#AGWU843.1" )
				.replace("%eqId1%", "AGWU843.1")
				.replace("%eqId2Notes%","QACTR#AGWU843.2" )
				.replace("%eqId2%", "AGWU843.2");
		eResponse = invokeBasicWSOk(
				super.getUserContext(), super._scopeIds, submitTransaction);


		// This submit follows submit-transactions3 with no stage-done between them.
		submitTransaction = getMessageXml(testKey, "submit-transactions4");
		submitTransaction = submitTransaction
				.replace("%tranGkey1%", tranGkey1.toString())
				.replace("%tranGkey2%", tranGkey2.toString())
				.replace("%eqId1Notes%","QACTR#AGWU843.1" )
				.replace("%eqId1%", "AGWU843.1")
				.replace("%eqId2Notes%","QACTR#AGWU843.2" )
				.replace("%eqId2%", "AGWU843.2");
		eResponse = invokeBasicWSOk(
				super.getUserContext(), super._scopeIds, submitTransaction);

		stageDone = getMessageXml(testKey, "stage-done4");

		eResponse = stageDone(stageDone, TruckVisitStatusEnum.OK);

		submitTransaction = getMessageXml(testKey, "submit-transactions5");
		submitTransaction = submitTransaction
				.replace("%tranGkey1%", tranGkey1.toString())
				.replace("%tranGkey2%", tranGkey2.toString())
				.replace("%eqId1Notes%","QACTR#AGWU843.1" )
				.replace("%eqId1%", "AGWU843.1")
				.replace("%eqId2Notes%","QACTR#AGWU843.2" )
				.replace("%eqId2%", "AGWU843.2");
		eResponse = invokeBasicWSOk(
				super.getUserContext(), super._scopeIds, submitTransaction);

		stageDone = getMessageXml(testKey, "stage-done5");
		// The last stage must leave the visit COMPLETE. Only then is the tag expected to be
		// cleared.
		eResponse = stageDone(stageDone, TruckVisitStatusEnum.COMPLETE);

		// The tag is null once the visit has completed. Both transactions are then cancelled in
		// the same session.
		sessionForYard1111().invokeRunnable(()->{
			Truck truck = Truck.hydrate(truckGkey[0]);
			assertNotNull(truck);
			assertNull(truck.getTruckAeiTagId());
			TruckTransaction transaction1 = TruckTransaction.hydrate(tranGkey1);
			((RoadManager)Roastery.getBean("roadManager")).cancelTruckTransaction(transaction1, null, false);
			TruckTransaction transaction2 = TruckTransaction.hydrate(tranGkey2);
			((RoadManager)Roastery.getBean("roadManager")).cancelTruckTransaction(transaction2, null, false);
		}).throwIfError();

	}
	/**
	 * Creates an empty storage unit with three attached payloads, all declared
	 * inbound on GEN_TRUCK, plus a truck driver and truck.
	 * Submits one truck transaction and checks that every unit's actual inbound
	 * visit is the test truck visit while the declared inbound visit stays GEN_TRUCK.
	 */
	public void testVerifyIbVisitAndGrossWtForPayloadsWhileGateIn(){

		// The key also ties to "VV-844", "AGW-844" and "LINE-844" below, and to the templates read
		// for 844.
		Long testKey = 844L;
		final String testId = String.valueOf(testKey);
		// Index 0 becomes the carrier unit and indexes 1 to 3 are attached to it as payloads.
		final String[] ctrIds = getCtrIds(testKey, 4);

		// One-element arrays carry gkeys out of the setup lambda and into the check lambda.
		final Long[] unit1Gkey = { null};
		final Long[] ufv1Gkey = { null};
		final Long[] unit2Gkey = { null};
		final Long[] ufv2Gkey = { null};
		final Long[] unit3Gkey = { null};
		final Long[] ufv3Gkey = { null};
		final Long[] unit4Gkey = { null};
		final Long[] ufv4Gkey = { null};
		// The type is set inside the try and used after it for the order item, so it is kept in an
		// array.
		final EquipType[] type2200 = new EquipType[1];

		sessionForYard1111().invokeRunnable(()->{
			clearExistingTruckVisit(testKey);
			clearExistingTransactions(testKey);
			clearActiveUnits(ctrIds);

		}).throwIfError();
		sessionForYard1111().invokeRunnable(()->{
			Container ctr1 = null;
			Container ctr2 = null;
			Container ctr3 = null;
			Container ctr4 = null;
			try {

				type2200[0] = EquipType.findOrCreateEquipType("2200");
				ctr1 = Container.findOrCreateContainer(ctrIds[0], "2200", DataSourceEnum.TESTING);
				ctr1.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
				assertNotNull("container not exist", ctr1);

				ctr2 = Container.findOrCreateContainer(ctrIds[1], "2200", DataSourceEnum.TESTING);
				ctr2.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
				assertNotNull("container not exist", ctr2);

				ctr3 = Container.findOrCreateContainer(ctrIds[2], "2200", DataSourceEnum.TESTING);
				ctr3.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
				assertNotNull("container not exist", ctr3);

				ctr4 = Container.findOrCreateContainer(ctrIds[3], "2200", DataSourceEnum.TESTING);
				ctr4.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
				assertNotNull("container not exist", ctr4);

				// The unit is preadvised with the generic truck as declared inbound and the
				// generic vessel as outbound. It starts as EXPORT and FCL and is changed to
				// STORAGE and MTY below.
				CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
				CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
				UnitManager um = (UnitManager) Roastery.getBean("unitManager");


				UnitFacilityVisit ufv1 = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), ctr1.getEqIdFull(),
						ctr1.getEqEquipType(), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null, someTruck, someVessel, DataSourceEnum.TESTING, null);
				assertNotNull(ufv1);
				ufv1Gkey[0] = ufv1.getUfvGkey();
				assertNotNull(ufv1.getUfvUnit());
				unit1Gkey[0] = ufv1.getUfvUnit().getUnitGkey();



				Equipment slave1 = Container.findContainer(ctrIds[1]);
				// attachEquipment returns the payload's own unit. Its active facility visit gkey
				// is kept so the visit can be checked after gate-in.
				Unit slaveUnit1 = ufv1.getUfvUnit().attachEquipment(slave1, EqUnitRoleEnum.PAYLOAD, Boolean.FALSE);
				unit2Gkey[0] = slaveUnit1.getUnitGkey();
				ufv2Gkey[0] = slaveUnit1.getUnitActiveUfvNowActive().getUfvGkey();

				Equipment slave2 = Container.findContainer(ctrIds[2]);
				Unit slaveUnit2 = ufv1.getUfvUnit().attachEquipment(slave2, EqUnitRoleEnum.PAYLOAD, Boolean.FALSE);
				unit3Gkey[0] = slaveUnit2.getUnitGkey();
				ufv3Gkey[0] = slaveUnit2.getUnitActiveUfvNowActive().getUfvGkey();

				Equipment slave3 = Container.findContainer(ctrIds[3]);
				Unit slaveUnit3 = ufv1.getUfvUnit().attachEquipment(slave3, EqUnitRoleEnum.PAYLOAD, Boolean.FALSE);
				unit4Gkey[0] = slaveUnit3.getUnitGkey();
				ufv4Gkey[0] = slaveUnit3.getUnitActiveUfvNowActive().getUfvGkey();

				// Each unit is updated on its own, so all four end up STORAGE and MTY.
				ufv1.getUfvUnit().updateCategory(UnitCategoryEnum.STORAGE);
				slaveUnit1.updateCategory(UnitCategoryEnum.STORAGE);
				slaveUnit2.updateCategory(UnitCategoryEnum.STORAGE);
				slaveUnit3.updateCategory(UnitCategoryEnum.STORAGE);

				ufv1.getUfvUnit().updateFreightKind(FreightKindEnum.MTY);
				slaveUnit1.updateFreightKind(FreightKindEnum.MTY);
				slaveUnit2.updateFreightKind(FreightKindEnum.MTY);
				slaveUnit3.updateFreightKind(FreightKindEnum.MTY);

				// This is the baseline before gate-in: every unit declares GEN_TRUCK inbound. The
				// final checks compare against it.
				assertNotNull(ufv1.getUfvUnit().getUnitDeclaredIbCv());
				assertNotNull(slaveUnit1.getUnitDeclaredIbCv());
				assertNotNull(slaveUnit2.getUnitDeclaredIbCv());
				assertNotNull(slaveUnit3.getUnitDeclaredIbCv());
				assertEquals( "GEN_TRUCK", ufv1.getUfvUnit().getUnitDeclaredIbCv().getCvId());
				assertEquals( "GEN_TRUCK", slaveUnit1.getUnitDeclaredIbCv().getCvId());
				assertEquals( "GEN_TRUCK", slaveUnit2.getUnitDeclaredIbCv().getCvId());
				assertEquals( "GEN_TRUCK", slaveUnit3.getUnitDeclaredIbCv().getCvId());


				// Driver and truck use the test key for every id, which the create-truck-visit
				// template must reference.
				createDriver(testId, testId, testId, testId);
				createTruck(testId, testId, testId);

			}
			catch (BizViolation inBizViolation) {

			}
			CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(Objects.requireNonNull(ContextHelper.getThreadFacility()), "VV-844");
			RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");

			Booking bkg = null;
			try {
				bkg = Booking.findOrCreateBooking("AGW-844", LineOperator.findOrCreateLineOperator("LINE-844"), vv, FreightKindEnum.FCL, rp, null, null, UnitCategoryEnum.EXPORT);
			}
			catch (BizViolation inBizViolation) {
				inBizViolation.printStackTrace();
			}
			EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200[0]);

		}).throwIfError();

		// This template is sent unchanged, with no placeholders replaced.
		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");

		Element eResponse = invokeBasicWSOk(
				super.getUserContext(), super._scopeIds, createTruckVisit);

		assertEquals("gate-response", eResponse.getName());
		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		assertNotNull("agw: tv-key is missing", tvGkey);

		String submitTransaction = getMessageXml(testKey, "submit-transactions1");
		// Only the truck visit key is substituted.
		submitTransaction = submitTransaction.replace("%truckVisit_key%", tvGkey.toString());

		eResponse = invokeBasicWSOk(
				super.getUserContext(), super._scopeIds, submitTransaction);

		assertEquals("gate-response", eResponse.getName());
		Element eSubmitTransactionResponse = eResponse.getChild("submit-multiple-transactions-response");
		assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
		Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		List<Element> transactions = eTransactions.getChildren("truck-transaction");
		// A single transaction covers the carrier unit and its payloads.
		assertEquals("Transaction count", 1, transactions.size());

		final Element eTransaction1 = transactions.get(0);
		Namespace ns1 = eTransaction1.getNamespace();
		final Long tranGkey1 = XmlUtil.getAttributeLongValue(eTransaction1, "tran-key", ns1);



		sessionForYard1111().invokeRunnable(()->{
			TruckTransaction transaction1 = TruckTransaction.hydrate(tranGkey1);
			assertNotNull(transaction1);
			assertTrue(TranStatusEnum.OK.equals(transaction1.getTranStatus()));
			UnitFacilityVisit ufv1 = (UnitFacilityVisit) UnitFacilityVisit.hydrate(ufv1Gkey[0]);
			assertNotNull(ufv1);
			UnitFacilityVisit ufv2 = (UnitFacilityVisit) UnitFacilityVisit.hydrate(ufv2Gkey[0]);
			assertNotNull(ufv2);
			UnitFacilityVisit ufv3 = (UnitFacilityVisit) UnitFacilityVisit.hydrate(ufv3Gkey[0]);
			assertNotNull(ufv3);
			UnitFacilityVisit ufv4 = (UnitFacilityVisit) UnitFacilityVisit.hydrate(ufv4Gkey[0]);
			assertNotNull(ufv4);
			// The actual inbound visit id must equal the test key for all four visits, payloads
			// included. Meanwhile the declared inbound visit must stay GEN_TRUCK, so gate-in sets
			// only the actual visit.
			assertEquals(testId, ufv1.getUfvActualIbCv().getCvId());
			assertEquals(testId, ufv2.getUfvActualIbCv().getCvId());
			assertEquals(testId, ufv3.getUfvActualIbCv().getCvId());
			assertEquals(testId, ufv4.getUfvActualIbCv().getCvId());
			assertNotNull(ufv1.getUfvUnit().getUnitDeclaredIbCv());
			assertNotNull(ufv2.getUfvUnit().getUnitDeclaredIbCv());
			assertNotNull(ufv3.getUfvUnit().getUnitDeclaredIbCv());
			assertNotNull(ufv4.getUfvUnit().getUnitDeclaredIbCv());
			assertEquals( "GEN_TRUCK", ufv1.getUfvUnit().getUnitDeclaredIbCv().getCvId());
			assertEquals( "GEN_TRUCK", ufv2.getUfvUnit().getUnitDeclaredIbCv().getCvId());
			assertEquals( "GEN_TRUCK", ufv3.getUfvUnit().getUnitDeclaredIbCv().getCvId());
			assertEquals( "GEN_TRUCK", ufv4.getUfvUnit().getUnitDeclaredIbCv().getCvId());
		}).throwIfError();

	}

    /**
     * To verify if the Sizetype, Grade matches with the order
     */
    public void testVerifyApiContainerGradeMatchWithOrderGrade() {

        Long testKey = 845l;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        EquipType[] type2200 = new EquipType[1];
        // Single-element arrays let the lambda assign values, since locals it captures must be
        // effectively final.
        Booking[] bkg1 = new Booking[]{null};

        // Clears data from previous runs of this key before recreating driver, truck and booking.
        cleanupData(testKey, ctrIds);
        sessionForYard1111().invokeRunnable(() -> {
            createDriver(testId, testId, testId, testId);
            createTruck(testId, testId, testId);
            type2200[0] = EquipType.findOrCreateEquipType("2200");
            EquipGrade grade = EquipGrade.findOrCreateEquipGrade("Grd1");
            CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(Objects.requireNonNull(ContextHelper.getThreadFacility()), "VV-845");
            RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
            try {
                bkg1[0] = Booking.findOrCreateBooking("AGW-845", LineOperator.findOrCreateLineOperator("LINE-845"), vv, FreightKindEnum.FCL, rp, null, null, UnitCategoryEnum.EXPORT);
            } catch (BizViolation inBizViolation) {
                inBizViolation.printStackTrace();
            }
            EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg1[0], 1000L, type2200[0]);
            // The grade set on the order item is what the submitted container is checked against.
            eqoi.setFieldValue(OrdersGuiMetafield.EQOI_EQ_GRADE, grade);

            RoadTestUtils.includeTask(_agwGate, false, "pregate", "RemoveTruckTag", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
            // This rule compares the submitted container against the booking's order item, which
            // carries type 2200 and grade Grd1; the transaction stays OK only when they match.
            RoadTestUtils.includeTask(_agwGate, false, "pregate", "RejectOrderItemRcvUnitMismatch", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
            // The truck-position check is excluded so the transaction status depends on the
            // order-item rules rather than on where the truck stands.
            RoadTestUtils.excludeTask(_agwGate, false, "pregate", "RejectBadTruckPosition", GateTaskTimingEnum.ON_SUBMIT);

        }).throwIfError();
        Long tvGkey = postCreateTv(testKey, "create-truck-visit");
        String submitTransaction = getMessageXml(testKey, "submit-transaction").replace("%truckVisit_key%", tvGkey.toString());
        // The booking number must equal the one created above, or the transaction will not find
        // the order item whose grade is being tested.
        submitTransaction = submitTransaction.replace("%EQBKG_NBR%", "AGW-845").replace("%eqIdNotes%", "QACTR#" + ctrIds[0]).replace("%eqId%", ctrIds[0]);
        Long tranGkey = submitTransaction(testKey, submitTransaction);
        sessionForYard1111().invokeRunnable(() -> {
            TruckTransaction tran = TruckTransaction.hydrate(tranGkey);
            assertNotNull(tran);
            // OK means the mismatch rule accepted the container against the order item.
            assertTrue(TranStatusEnum.OK.equals(tran.getTranStatus()));


        }).throwIfError();
    }

    /**
     * To verify if the Order exists but conatiner grade is null.
     */
    public void testVerifyApiContainerNoGradeReadOrderGrade() {

        Long testKey = 846l;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        EquipType[] type2200 = new EquipType[1];
        Booking[] bkg1 = new Booking[]{null};

        cleanupData(testKey, ctrIds);
        sessionForYard1111().invokeRunnable(() -> {
            createDriver(testId, testId, testId, testId);
            createTruck(testId, testId, testId);
            type2200[0] = EquipType.findOrCreateEquipType("2200");
            EquipGrade grade1 = EquipGrade.findOrCreateEquipGrade("Grd1");
            CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(Objects.requireNonNull(ContextHelper.getThreadFacility()), "VV-846");
            RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
            try {
                bkg1[0] = Booking.findOrCreateBooking("AGW-846-1", LineOperator.findOrCreateLineOperator("LINE-846"), vv, FreightKindEnum.FCL, rp, null, null, UnitCategoryEnum.EXPORT);
            } catch (BizViolation inBizViolation) {
                inBizViolation.printStackTrace();
            }
            EquipmentOrderItem eqoi1 = EquipmentOrderItem.findOrCreateOrderItem(bkg1[0], 1000L, type2200[0]);
            eqoi1.setFieldValue(OrdersGuiMetafield.EQOI_EQ_GRADE, grade1);

            RoadTestUtils.includeTask(_agwGate, false, "pregate", "RemoveTruckTag", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
            RoadTestUtils.includeTask(_agwGate, false, "pregate", "RejectOrderItemRcvUnitMismatch", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
            RoadTestUtils.excludeTask(_agwGate, false, "pregate", "RejectBadTruckPosition", GateTaskTimingEnum.ON_SUBMIT);

        }).throwIfError();

        Long tvGkey = postCreateTv(testKey, "create-truck-visit");
        String submitTransaction = getMessageXml(testKey, "submit-transaction").replace("%truckVisit_key%", tvGkey.toString());
        // Uses booking AGW-846-1 and the message set for key 846; it is set up like the 845 test
        // apart from the booking, vessel visit and line ids.
        submitTransaction = submitTransaction.replace("%EQBKG_NBR%", "AGW-846-1").replace("%eqIdNotes%", "QACTR#" + ctrIds[0]).replace("%eqId%", ctrIds[0]);
        Long tranGkey = submitTransaction(testKey, submitTransaction);
        sessionForYard1111().invokeRunnable(() -> {
            TruckTransaction tran = TruckTransaction.hydrate(tranGkey);
            assertNotNull(tran);
            assertTrue(TranStatusEnum.OK.equals(tran.getTranStatus()));


        }).throwIfError();
    }

    /**
     * Verify that creating an appointment sets the appointment number on the pre-advised unit facility visit.
     */
    public void testVerifyApptApiDetailsForReceiveUnitHaveAdvisedUfv() {
        Long testKey = 847L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        final Long[] ufvGkey = new Long[1];
        final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
        Object[] oldSetting = new Object[1];

        sessionForYard1111().invokeRunnable(() -> {
            // The setting is read before any change so the finally block can put it back, keeping
            // later tests unaffected even if an assertion fails.
            oldSetting[0] = getSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY);
            // Removes active units left by an earlier run of this key, so the appointment attaches
            // to the visit created here and not to a stale one.
            clearActiveUnits(ctrIds);

        }).throwIfError();
        try {
            createBasicData(testId, ctrIds[0]);
            // The unit is pre-advised as an inbound export with FCL freight, so the appointment
            // has an existing visit to update.
            ufvGkey[0] = createPreadvisedUfv(testId, ctrIds[0], UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, UfvTransitStateEnum.S20_INBOUND);
            Long apptNbr = createAppt(testKey, "create-appointment", 0);
            sessionForYard1111().invokeRunnable(() -> {

                ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
                // Creating the appointment must write its number onto the pre-advised visit.
                assertEquals(ufv[0].getUfvGapptNbr(), apptNbr);

            }).throwIfError();
        } finally {
            // Runs even when setup or an assertion throws, restoring the value captured before the
            // test.
            sessionForYard1111().invokeRunnable(() -> {
                setSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY, oldSetting[0]);
            }).throwIfError();
        }
    }

    public void testVerifyApptApiDetailsForReceiveUnitHaveNoAdvisedUfv() {
        Long testKey = 848L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        final Long[] ufvGkey = new Long[1];
        final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
        // The finder bean is fetched once, outside the session, and used inside the lambda.
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        Object[] oldSetting = new Object[1];

        sessionForYard1111().invokeRunnable(() -> {
            oldSetting[0] = getSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY);
            clearActiveUnits(ctrIds);

        }).throwIfError();
        try {
            createBasicData(testId, ctrIds[0]);
            Long apptNbr = createAppt(testKey, "create-appointment", 0);
            sessionForYard1111().invokeRunnable(() -> {

                Equipment eq = Equipment.findEquipment(ctrIds[0]);
                if (eq == null) return;
                // No visit was pre-advised in this test, so the only unit for the container is the
                // one created by the appointment request; it is found through the active unit
                // rather than by gkey.
                Unit unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
                assertNotNull(unit);
                ufv[0] = unit.getUnitActiveUfvNowActive();
                assertNotNull(ufv[0]);
                assertEquals(ufv[0].getUfvGapptNbr(), apptNbr);

            }).throwIfError();
        } finally {
            sessionForYard1111().invokeRunnable(() -> {
                setSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY, oldSetting[0]);
            }).throwIfError();
        }
    }

    public void testVerifyApptApiDetailsAfterCancelAppointmentForReceiveUnitHaveAdvisedUfv() {
        Long testKey = 849L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        final Long[] ufvGkey = new Long[1];
        final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
        Object[] oldSetting = new Object[1];

        sessionForYard1111().invokeRunnable(() -> {
            oldSetting[0] = getSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY);
            clearActiveUnits(ctrIds);

        }).throwIfError();
        try {
            createBasicData(testId, ctrIds[0]);
            ufvGkey[0] = createPreadvisedUfv(testId, ctrIds[0], UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, UfvTransitStateEnum.S20_INBOUND);
            Long apptNbr = createAppt(testKey, "create-appointment", 0);
            sessionForYard1111().invokeRunnable(() -> {

                ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
                // Confirms the number was set before cancelling, so the null checks below show the
                // cancel's effect.
                assertEquals(ufv[0].getUfvGapptNbr(), apptNbr);

            }).throwIfError();
            // The visit was pre-advised before the appointment, so cancelling must keep the visit
            // and only clear the appointment number and delivery time.
            String cancelappointment = getMessageXml(testKey, "cancel-appointment").replace("%apptNbr%", String.valueOf(apptNbr));
            invokeBasicWSOk(getUserContext(), _scopeIds, cancelappointment);

            sessionForYard1111().invokeRunnable(() -> {

                ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
                assertNull("Appointment number is not nullified", ufv[0].getUfvGapptNbr());
                assertNull("Appointment Date is not nullified", ufv[0].getUfvDlvTimeAppntmnt());

            }).throwIfError();
        } finally {
            sessionForYard1111().invokeRunnable(() -> {
                setSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY, oldSetting[0]);
            }).throwIfError();
        }
    }

    public void testVerifyApptApiDetailsAfterCancelAppointmentForReceiveUnitHaveNoAdvisedUfv() {
        Long testKey = 850L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        final Long[] ufvGkey = new Long[1];
        final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        Object[] oldSetting = new Object[1];

        sessionForYard1111().invokeRunnable(() -> {
            oldSetting[0] = getSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY);
            clearActiveUnits(ctrIds);

        }).throwIfError();
        try {
            createBasicData(testId, ctrIds[0]);
            Long apptNbr = createAppt(testKey, "create-appointment", 0);
            sessionForYard1111().invokeRunnable(() -> {

                Equipment eq = Equipment.findEquipment(ctrIds[0]);
                // The appointment is created without a pre-advised visit, and the unit created
                // with it is found through the equipment.
                if (eq == null) return;
                Unit unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
                assertNotNull(unit);
                ufv[0] = unit.getUnitActiveUfvNowActive();
                assertNotNull(ufv[0]);
                // The visit created together with the appointment must already hold its number.
                assertEquals(ufv[0].getUfvGapptNbr(), apptNbr);

            }).throwIfError();


            String cancelappointment = getMessageXml(testKey, "cancel-appointment").replace("%apptNbr%", String.valueOf(apptNbr));
            invokeBasicWSOk(getUserContext(), _scopeIds, cancelappointment);

            sessionForYard1111().invokeRunnable(() -> {

                // With no pre-advised visit, the expectation is that cancelling removes the visit
                // the appointment itself created, so hydrate must return null.
                ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
                assertTrue("unit not purged", ufv[0] == null);

            }).throwIfError();
        } finally {
            sessionForYard1111().invokeRunnable(() -> {
                setSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY, oldSetting[0]);
            }).throwIfError();
        }
    }

    public void testVerifyApptApiDetailsAfterDeleteAppointmentForReceiveUnitHaveAdvisedUfv() {
        Long testKey = 851L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        final Long[] ufvGkey = new Long[1];
        final Long[] apptGkey = new Long[1];
        final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
        Object[] oldSetting = new Object[1];

        sessionForYard1111().invokeRunnable(() -> {
            oldSetting[0] = getSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY);
            clearActiveUnits(ctrIds);

        }).throwIfError();
        try {
            createBasicData(testId, ctrIds[0]);
            ufvGkey[0] = createPreadvisedUfv(testId, ctrIds[0], UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, UfvTransitStateEnum.S20_INBOUND);
            Long apptNbr = createAppt(testKey, "create-appointment", 0);
            sessionForYard1111().invokeRunnable(() -> {

                ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
                // Confirms the number was set before the delete, so the later null checks show the
                // delete's effect.
                assertEquals(ufv[0].getUfvGapptNbr(), apptNbr);

            }).throwIfError();

            // The gkey is looked up inside a session, but the delete request is issued after that
            // session ends, taking only the gkey.
            sessionForYard1111().invokeRunnable(() -> {
                GateAppointment gateAppointment = GateAppointment.findGateAppointment(apptNbr);
                assertNotNull(gateAppointment);
                apptGkey[0] = gateAppointment.getGapptGkey();

            }).throwIfError();

            // Deletion through the business request must clear the visit's appointment fields the
            // same way a web-service cancel does.
            deleteAppointmentBizRequest(apptGkey[0]);

            sessionForYard1111().invokeRunnable(() -> {

                ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
                assertNull("Appointment number is not nullified", ufv[0].getUfvGapptNbr());
                assertNull("Appointment Date is not nullified", ufv[0].getUfvDlvTimeAppntmnt());

            }).throwIfError();
        } finally {
            sessionForYard1111().invokeRunnable(() -> {
                setSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY, oldSetting[0]);
            }).throwIfError();
        }
    }

    public void testVerifyApptApiDetailsonUnitWithMultipleApptsForSameUnit() {
        Long testKey = 852L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        final Long[] ufvGkey = new Long[1];
        final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
        Object[] oldSetting = new Object[1];

        sessionForYard1111().invokeRunnable(() -> {
            oldSetting[0] = getSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY);
            clearActiveUnits(ctrIds);

        }).throwIfError();
        try {
            createBasicData(testId, ctrIds[0]);
            ufvGkey[0] = createPreadvisedUfv(testId, ctrIds[0], UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, UfvTransitStateEnum.S20_INBOUND);
            Long apptNbr1 = createAppt(testKey, "create-appointment", 0);
            sessionForYard1111().invokeRunnable(() -> {

                ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
                assertEquals(ufv[0].getUfvGapptNbr(), apptNbr1);

            }).throwIfError();

            // Each new appointment for the same unit replaces the number on the visit, so the
            // visit always shows the latest one. The third argument to createAppt (0, 1, 2) makes
            // each call a distinct appointment for the same container.
            Long apptNbr2 = createAppt(testKey, "create-appointment", 1);
            sessionForYard1111().invokeRunnable(() -> {

                ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
                assertEquals(ufv[0].getUfvGapptNbr(), apptNbr2);

            }).throwIfError();

            Long apptNbr3 = createAppt(testKey, "create-appointment", 2);
            sessionForYard1111().invokeRunnable(() -> {

                ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
                assertEquals(ufv[0].getUfvGapptNbr(), apptNbr3);

            }).throwIfError();

        } finally {
            sessionForYard1111().invokeRunnable(() -> {
                setSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY, oldSetting[0]);
            }).throwIfError();
        }
    }

    public void testVerifyApptApiDetailsonUnitWithMultipleApptsGetsCancelForSameUnit() {
        Long testKey = 853L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        final Long[] ufvGkey = new Long[1];
        final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
        Object[] oldSetting = new Object[1];

        sessionForYard1111().invokeRunnable(() -> {
            oldSetting[0] = getSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY);
            clearActiveUnits(ctrIds);

        }).throwIfError();
        try {
            createBasicData(testId, ctrIds[0]);
            ufvGkey[0] = createPreadvisedUfv(testId, ctrIds[0], UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, UfvTransitStateEnum.S20_INBOUND);
            Long apptNbr1 = createAppt(testKey, "create-appointment", 0);
            // The first appointment's number is set on the visit before more are added.
            sessionForYard1111().invokeRunnable(() -> {

                ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
                assertEquals(ufv[0].getUfvGapptNbr(), apptNbr1);

            }).throwIfError();

            Long apptNbr2 = createAppt(testKey, "create-appointment", 1);
            sessionForYard1111().invokeRunnable(() -> {

                ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
                assertEquals(ufv[0].getUfvGapptNbr(), apptNbr2);

            }).throwIfError();

            Long apptNbr3 = createAppt(testKey, "create-appointment", 2);
            sessionForYard1111().invokeRunnable(() -> {

                ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
                assertEquals(ufv[0].getUfvGapptNbr(), apptNbr3);

            }).throwIfError();


            // Cancelling the latest appointment (apptNbr3) does not clear the visit. It is
            // expected to fall back to the earliest one still open, apptNbr1, even though apptNbr2
            // is newer.
            String cancelappointment = getMessageXml(testKey, "cancel-appointment").replace("%apptNbr%", String.valueOf(apptNbr3));
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, cancelappointment);

            sessionForYard1111().invokeRunnable(() -> {

                ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
                assertEquals(ufv[0].getUfvGapptNbr(), apptNbr1);

            }).throwIfError();


            // Cancelling apptNbr1 leaves only apptNbr2 open, so the visit is expected to carry
            // apptNbr2 next.
            cancelappointment = getMessageXml(testKey, "cancel-appointment").replace("%apptNbr%", String.valueOf(apptNbr1));
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, cancelappointment);

            sessionForYard1111().invokeRunnable(() -> {

                ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
                assertEquals(ufv[0].getUfvGapptNbr(), apptNbr2);

            }).throwIfError();


            // This cancels the last open appointment, so both the appointment number and the
            // delivery appointment time must end up null.
            cancelappointment = getMessageXml(testKey, "cancel-appointment").replace("%apptNbr%", String.valueOf(apptNbr2));
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, cancelappointment);

            sessionForYard1111().invokeRunnable(() -> {

                ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
                assertNull("Appointment number is not nullified", ufv[0].getUfvGapptNbr());
                assertNull("Appointment Date is not nullified", ufv[0].getUfvDlvTimeAppntmnt());

            }).throwIfError();


        } finally {
            sessionForYard1111().invokeRunnable(() -> {
                setSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY, oldSetting[0]);
            }).throwIfError();
        }
    }

	public void testVerifyApptApiDetailsonUnitWithMultipleApptsGetsDeleteForSameUnit() {

		// Each test uses its own key, which seeds its container ids and selects its message
		// templates, so tests do not share units.
		Long testKey = 854L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 1);

		// Lambdas can only capture effectively final locals, so one-element arrays carry values
		// out of each session call into later steps.
		final Long[] ufvGkey = new Long[1];
		Long[] apptGkey = new Long[1];
		UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];

		final Object[] oldSetting = new Object[1];

		// The setting is read before the try so the finally block always has a value to restore.
		// Clearing the active units first keeps units left by an earlier run from taking the new
		// appointments.
		sessionForYard1111().invokeRunnable(() -> {
			oldSetting[0] = getSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY);
			clearActiveUnits(ctrIds);
		}).throwIfError();

		try {
			createBasicData(testId, ctrIds[0]);
			ufvGkey[0] = createPreadvisedUfv(testId, ctrIds[0], UnitCategoryEnum.EXPORT, FreightKindEnum.FCL,
					UfvTransitStateEnum.S20_INBOUND);

			// Create Appointment
			final Long apptNbr1 = createAppt(testKey, "create-appointment", 0);
			sessionForYard1111().invokeRunnable(() -> {
				ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
				// Each newly created appointment replaces the unit's appointment number, so after
				// three creations the unit holds the third.
				assertEquals(ufv[0].getUfvGapptNbr(), apptNbr1);
			}).throwIfError();

			final Long apptNbr2 = createAppt(testKey, "create-appointment", 1);
			sessionForYard1111().invokeRunnable(() -> {
				ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
				assertEquals(ufv[0].getUfvGapptNbr(), apptNbr2);
			}).throwIfError();

			final Long apptNbr3 = createAppt(testKey, "create-appointment", 2);
			sessionForYard1111().invokeRunnable(() -> {
				ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
				assertEquals(ufv[0].getUfvGapptNbr(), apptNbr3);

			}).throwIfError();

			// The delete request takes the appointment gkey, not its number, so the gkey is looked
			// up by number first.
			sessionForYard1111().invokeRunnable(() -> {
				GateAppointment gateAppointment = GateAppointment.findGateAppointment(apptNbr3);
				assertNotNull(gateAppointment);
				apptGkey[0] = gateAppointment.getGapptGkey();
			}).throwIfError();

			deleteAppointmentBizRequest(apptGkey[0]);

			// Deleting the current appointment falls back to the first one, not the second; the
			// asserts below depend on this order.
			sessionForYard1111().invokeRunnable(() -> {
				ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
				assertEquals(ufv[0].getUfvGapptNbr(), apptNbr1);
			}).throwIfError();
			sessionForYard1111().invokeRunnable(() -> {
				GateAppointment gateAppointment = GateAppointment.findGateAppointment(apptNbr1);
				assertNotNull(gateAppointment);
				apptGkey[0] = gateAppointment.getGapptGkey();
			}).throwIfError();

			deleteAppointmentBizRequest(apptGkey[0]);
			sessionForYard1111().invokeRunnable(() -> {
				ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
				assertEquals(ufv[0].getUfvGapptNbr(), apptNbr2);
			}).throwIfError();
			sessionForYard1111().invokeRunnable(() -> {
				GateAppointment gateAppointment = GateAppointment.findGateAppointment(apptNbr2);
				assertNotNull(gateAppointment);
				apptGkey[0] = gateAppointment.getGapptGkey();
			}).throwIfError();

			deleteAppointmentBizRequest(apptGkey[0]);

			// Once no appointment is left, both the appointment number and the delivery
			// appointment time are expected to be null.
			sessionForYard1111().invokeRunnable(() -> {
				ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
				assertNull("Appointment number is not nullified", ufv[0].getUfvGapptNbr());
				assertNull("Appointment Date is not nullified", ufv[0].getUfvDlvTimeAppntmnt());
			}).throwIfError();

		} finally {
			// Runs even when an assertion fails, so a setting changed during the test does not
			// carry over to later tests.
			sessionForYard1111().invokeRunnable(() -> setSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY, oldSetting[0])).throwIfError();
		}
	}

	public void testVerifyApptApiDetailsForActiveUfv() {

		Long testKey = 855L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 1);

		final Long[] ufvGkey1 = new Long[1];
		final Long[] ufvGkey2 = new Long[1];
		UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];

		final Object[] oldSetting = new Object[1];

		sessionForYard1111().invokeRunnable(() -> {
			oldSetting[0] = getSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY);
			clearActiveUnits(ctrIds);
		}).throwIfError();

		try {
			createBasicData(testId, ctrIds[0]);
			ufvGkey1[0] = createPreadvisedUfv(testId, ctrIds[0], UnitCategoryEnum.EXPORT, FreightKindEnum.FCL,
					UfvTransitStateEnum.S20_INBOUND);

			// Both visits share one container id. Only the export visit in S20_INBOUND is expected
			// to take the appointment, not the storage visit in S10_ADVISED.
			ufvGkey2[0] = createPreadvisedUfv(testId, ctrIds[0], UnitCategoryEnum.STORAGE, FreightKindEnum.MTY,
					UfvTransitStateEnum.S10_ADVISED);

			final Long apptNbr = createAppt(testKey, "create-appointment", 0);
			sessionForYard1111().invokeRunnable(() -> {
				ufv[0] = UnitFacilityVisit.hydrate(ufvGkey1[0]);
				assertEquals(ufv[0].getUfvGapptNbr(), apptNbr);

				ufv[0] = UnitFacilityVisit.hydrate(ufvGkey2[0]);
				assertNull("Appointment number is not nullified", ufv[0].getUfvGapptNbr());
				assertNull("Appointment Date is not nullified", ufv[0].getUfvDlvTimeAppntmnt());
			}).throwIfError();
		} finally {
			sessionForYard1111().invokeRunnable(() -> setSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY, oldSetting[0])).throwIfError();
		}
	}

	public void testVerifyApptApiDetailsByModifyContainerInAppointment() {

		Long testKey = 856L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 2);

		final Long[] ufvGkey1 = new Long[1];
		final Long[] ufvGkey2 = new Long[1];
		UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];

		final Object[] oldSetting = new Object[1];

		sessionForYard1111().invokeRunnable(() -> {
			oldSetting[0] = getSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY);
			clearActiveUnits(ctrIds);
		}).throwIfError();

		try {
			createBasicData(testId, ctrIds[0]);
			ufvGkey1[0] = createPreadvisedUfv(testId, ctrIds[0], UnitCategoryEnum.EXPORT, FreightKindEnum.FCL,
					UfvTransitStateEnum.S20_INBOUND);

			ufvGkey2[0] = createPreadvisedUfv(testId, ctrIds[1], UnitCategoryEnum.EXPORT, FreightKindEnum.FCL,
					UfvTransitStateEnum.S20_INBOUND);

			final Long apptNbr = createAppt(testKey, "create-appointment", 0);
			sessionForYard1111().invokeRunnable(() -> {
				ufv[0] = UnitFacilityVisit.hydrate(ufvGkey1[0]);
				assertEquals(ufv[0].getUfvGapptNbr(), apptNbr);

				ufv[0] = UnitFacilityVisit.hydrate(ufvGkey2[0]);
				assertNull("Appointment number is not nullified", ufv[0].getUfvGapptNbr());
				assertNull("Appointment Date is not nullified", ufv[0].getUfvDlvTimeAppntmnt());
			}).throwIfError();

			// Moving the appointment to the second container should attach it to that container's
			// visit and clear number and time on the first.
			final Long apptNbr2 = updateAppt(testKey, "update-appointment", ctrIds[1], 0, apptNbr);

			sessionForYard1111().invokeRunnable(() -> {
				ufv[0] = UnitFacilityVisit.hydrate(ufvGkey2[0]);
				assertEquals(ufv[0].getUfvGapptNbr(), apptNbr2);

				ufv[0] = UnitFacilityVisit.hydrate(ufvGkey1[0]);
				assertNull("Appointment number is not nullified", ufv[0].getUfvGapptNbr());
				assertNull("Appointment Date is not nullified", ufv[0].getUfvDlvTimeAppntmnt());
			}).throwIfError();

		} finally {
			sessionForYard1111().invokeRunnable(() -> setSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY, oldSetting[0])).throwIfError();
		}
	}

	public void testVerifyApptApiDetailsByModifyDateTimeInAppointment() {

		Long testKey = 857L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 1);

		final Long[] ufvGkey1 = new Long[1];
		UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];

		final Object[] oldSetting = new Object[1];

		sessionForYard1111().invokeRunnable(() -> {
			oldSetting[0] = getSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY);
			clearActiveUnits(ctrIds);
		}).throwIfError();

		try {
			createBasicData(testId, ctrIds[0]);
			ufvGkey1[0] = createPreadvisedUfv(testId, ctrIds[0], UnitCategoryEnum.EXPORT, FreightKindEnum.FCL,
					UfvTransitStateEnum.S20_INBOUND);

			final Long apptNbr = createAppt(testKey, "create-appointment", 0);
			sessionForYard1111().invokeRunnable(() -> {
				ufv[0] = UnitFacilityVisit.hydrate(ufvGkey1[0]);
				assertEquals(ufv[0].getUfvGapptNbr(), apptNbr);
			}).throwIfError();

			// Update appointment with modifying datetime of appointment at same
			// row.
			final Long apptNbr2 = updateAppt(testKey, "update-appointment", ctrIds[0], 24, apptNbr);

			sessionForYard1111().invokeRunnable(() -> {
				ufv[0] = UnitFacilityVisit.hydrate(ufvGkey1[0]);
				assertEquals(ufv[0].getUfvGapptNbr(), apptNbr2);
			}).throwIfError();

		} finally {
			sessionForYard1111().invokeRunnable(() -> setSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY, oldSetting[0])).throwIfError();
		}
	}

	public void testVerifyDifferentEqidOfTransactionApiAndAppt() {

		Long testKey = 858L;
		String testId = String.valueOf(testKey);
		String ctrId = getCtrId(testKey, 1);
		String ctrId2 = getCtrId(testKey, 2);
		final Long[] unitGkey = new Long[1];
		final Long[] unit2Gkey = new Long[1];
		String sealNo = "LGKSEAL1";
		String placard = "8";
		String eqType2220 = "2220";
		// The appointment date is three days ahead, formatted yyyy-MM-dd to fill the %date%
		// placeholders in the templates.
		Date daysAhead3 = DateUtils.addDays(new Date(), 3);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String daysAhead3ddmmyyyy = df.format(daysAhead3);
		// Stays null if creating the appointment throws. The exception is only logged, so the
		// assertNotNull after the catch is what fails the test.
		Long appointmentNbr = null;
		UnitUtils.convertTo(28000.0, MassUnitEnum.POUNDS, MassUnitEnum.KILOGRAMS);

		sessionForYard1111().invokeRunnable(() -> {
			clearExistingTransactions(testKey);
			clearActiveUnit(ctrId);
			clearActiveUnit(ctrId2);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			EquipType.findOrCreateEquipType("2200");
			EquipType.findOrCreateEquipType("2220");

			LineOperator.findOrCreateLineOperator("LGK");

			CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			Facility fcy = ContextHelper.getThreadFacility();
			assertNotNull(fcy);

			CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.TRUCK);
			assertNotNull(ContextHelper.getThreadFacility());
			CarrierVisit.findOrCreateVesselVisit(fcy, "CVSID");

			createDriver(testId, testId, testId, testId);
			createTruck(testId, testId, testId);

			Container ctr = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
			Container ctr2 = Container.findOrCreateContainer(ctrId2, "2200", DataSourceEnum.TESTING);
			Yard yrd = ContextHelper.getThreadYard();
			assertNotNull(yrd);

			Unit unit = InventoryTestUtils.createYardUnit(ctr, yrd, "B1235.1", ibCv, obCv);
			unit.updateCategory(UnitCategoryEnum.STORAGE);
			unit.updateFreightKind(FreightKindEnum.MTY);
			assertNotNull(unit);
			unitGkey[0] = unit.getUnitGkey();

			Unit unit2 = InventoryTestUtils.createYardUnit(ctr2, yrd, "B1235.2", ibCv, obCv);
			unit2.updateCategory(UnitCategoryEnum.STORAGE);
			unit2.updateFreightKind(FreightKindEnum.MTY);
			assertNotNull(unit2);
			unit2Gkey[0] = unit2.getUnitGkey();

			// Both units are empty storage units whose outbound carrier is a vessel visit. The
			// task is excluded for DM so the appointment is not rejected on that rule.
			RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectEmptyContainerDepartingByVessel");

		}).throwIfError();

		// Only the first unit gets the pin, and only when it has a routing. The same testId fills
		// %pinNbr% in the appointment and transaction messages.
		sessionForYard1111().invokeRunnable(() -> {
			Unit unit = Unit.hydrate(unitGkey[0]);
			if (unit.getUnitRouting() != null) {
				unit.getUnitRouting().setRtgPinNbr(testId);
			}
		}).throwIfError();

		// Create Appointment
		try {
			// %date%, %pinNbr%
			Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds,
					getMessageXml(testKey, "create-appointment").replace("%date%", daysAhead3ddmmyyyy).replace("%pinNbr%", testId));

			assertNotNull(eResponseAppt);
			Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
			assertNotNull(eAppointmentResponse);
			appointmentNbr = assertAppointmentNbr(eAppointmentResponse);

		} catch (Exception inException) {
			LOGGER.warn("Exception occurred while creating Appointment:" + inException);

		}
		assertNotNull(appointmentNbr);

		// Create truck visit appointment
		String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment").replace("%date%", daysAhead3ddmmyyyy).
				replace("%apptNbr%", appointmentNbr.toString());

		Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisitAppointment);
		Element eCreateTVAppointmentResponse = assertHasElement(eResponseAppt, "create-truck-visit-appointment-response");
		Element eAppointmentNbr = assertHasElement(eCreateTVAppointmentResponse, "appointment-nbr");

		Long tvapptNbr = XmlUtil.getElementLongValue(eAppointmentNbr);
		// A Java assert only checks when assertions are enabled with -ea. Unlike the JUnit
		// asserts, it does nothing otherwise.
		assert tvapptNbr != null;

		//Create Truck Visit 
		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

		// Create a transaction with Pin Nbr and Appointment
		String submitTran = getMessageXml(testKey, "submit-transaction").
				replace("%apptNbr%", appointmentNbr.toString()).replace("%pinNbr%", testId);
		// This passes the pin of the first unit, yet the check below expects the second container
		// to be assigned to the transaction.
		Long tranGkey = postTransaction(testKey, submitTran, false, null);

		sessionForYard1111().invokeRunnable(() -> {
			TruckTransaction tran = TruckTransaction.hydrate(tranGkey);
			assertEquals("Transaction status is not OK", TranStatusEnum.OK, tran.getTranStatus());
			assertEquals("Transaction Eq Id is not updated ", ctrId2, tran.getTranCtrNbrAssigned());
			assertEquals("Transaction is harzard is not checked ", Boolean.TRUE, tran.getTranIsHazardChecked());
			assertNotNull(tran.getTranPlacards());
			assertEquals("Placard not exist in transaction ", 1, tran.getTranPlacards().size());
			// Exactly one placard is expected, and it is matched by natural key against IMDG class
			// 8.
			assertEquals("Placard Mismatched", ImdgClass.IMDG_8.getKey(),
					((TransactionPlacard) tran.getTranPlacards().iterator().next()).getTranplacardPlacard().getNaturalKey());

		}).throwIfError();
	}

	public void testTransactionWithSameEqo() {
		final Long testKey = 860L;
		final String testId = String.valueOf( testKey );
		final String[] ctrIds = getCtrIds( testKey, 1 );
		// One-element arrays hold values produced inside the session lambdas. Those lambdas can
		// only capture effectively final locals.
		final CarrierVisit[] cvd = new CarrierVisit[2];

		final LineOperator[] line = new LineOperator[1];
		final Booking[] bkg = new Booking[2];
		final Long[] unit1Gkey = {null};
		final Long[] unit2Gkey = {null};
		// Leftover transactions, truck visits and units from an earlier run with the same testKey
		// are removed first. Each step runs in its own session, and throwIfError stops the test on
		// the first failure.
		sessionForYard1111().invokeRunnable(
				() -> clearExistingTransactions( testKey ) ).throwIfError();
		sessionForYard1111().invokeRunnable(
				() -> clearExistingTruckVisit( testKey ) ).throwIfError();
		sessionForYard1111().invokeRunnable(
				() -> clearActiveUnits( ctrIds ) ).throwIfError();
		sessionForYard1111().invokeRunnable(
				() -> {
							TruckingCompany.findOrCreateTruckingCompany( getTrkcId( testKey ) );
							TruckDriver.findOrCreate( testId, testId, testId, null, null, null );
							Truck.findOrCreate( testId, testId, null, null, null, null );

							EquipType type2200 = EquipType.findOrCreateEquipType( "2200" );

							line[0] = LineOperator.findOrCreateLineOperator( "LINE-" + testKey );
							// Both bookings below are created from the same testKey under this one
							// line operator. Booking uniqueness for the line is switched off
							// before either exists, so the second booking can sit beside the
							// first.
							line[0].setFieldValue( ArgoRefField.LINEOP_BKG_UNIQUE, Boolean.FALSE );

							//Create EVV.
							cvd[0] = createTestVesselVisit( "VV-" + testKey, "LINE-" + testKey );
							bkg[0] = createBooking( testKey, line[0], cvd[0] );
							EquipmentOrderItem.findOrCreateOrderItem( bkg[0], Long.valueOf( 100L ), type2200 );
							//Create EVV with CV001.
							cvd[1] = createTestVesselVisit( "CV001", "LINE-" + testKey );
							bkg[1] = createBooking( testKey, line[0], cvd[1] );
							EquipmentOrderItem.findOrCreateOrderItem( bkg[1], Long.valueOf( 100L ), type2200 );
				} ).throwIfError();
		sessionForYard1111().invokeRunnable(
				() -> {
					CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit( ContextHelper.getThreadComplex() );
					assertNotNull( ContextHelper.getThreadYard() );

					Container ctr1 = findOrCreateTestContainer( ctrIds[0], "2200" );
					assertNotNull( ctr1 );

					UnitManager um = (UnitManager) Roastery.getBean( "unitManager" );
					// The unit is preadvised as EXPORT FCL with cvd[0] among its carriers. The
					// gate transaction is later matched against that visit.
					UnitFacilityVisit ufv1 = um.findOrCreatePreadvisedUnit( ContextHelper.getThreadFacility(),
							ctr1.getEqIdFull(),
							ctr1.getEqEquipType(), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL,
							null,
							someTruck, cvd[0], DataSourceEnum.TESTING, null );

					assertNotNull( ufv1 );
					Unit unit1 = ufv1.getUfvUnit();
					assertNotNull( unit1 );
					unit1Gkey[0] = unit1.getUnitGkey();
				} ).throwIfError();

		// Transactions and the truck visit are cleared in the finally block even when an assertion
		// fails. Units are cleared only at the start of the test.
		try {
			// ===== Create truck visit
			String createTruckVisit = getMessageXml( testKey, "create-truck-visit" );

			// Invoke the gate
			Element eResponse = invokeBasicWSOk( getUserContext(), _scopeIds, createTruckVisit );

			assertEquals( "gate-response", eResponse.getName() );
			Element eCreateTruckVisitResponse = eResponse.getChild( "create-truck-visit-response" );
			assertNotNull( "<create-truck-visit-response>", eCreateTruckVisitResponse );

			Element eTruckVisit = getTruckVisitElement( eCreateTruckVisitResponse );

			Long tvGkey = Long.valueOf( eTruckVisit.getAttributeValue( "tv-key" ) );
			assertNotNull( "tv-key is missing", tvGkey );

			// ===== Submit multiple transactions
			String submitTransaction1 = getMessageXml( testKey, "submit-transactions" );
			eResponse = invokeBasicWSOk( getUserContext(), _scopeIds, submitTransaction1 );

			assertEquals( "gate-response", eResponse.getName() );
			Element eSubmitTransactionResponse = eResponse.getChild( "submit-multiple-transactions-response" );
			assertNotNull( "<submit-multiple-transactions-response>", eSubmitTransactionResponse );

			Element eTransactions = eSubmitTransactionResponse.getChild( "truck-transactions" );
			List<Element> transactions = eTransactions.getChildren( "truck-transaction" );
			// The submit message is expected to yield exactly one truck transaction.
			assertEquals( "Transaction count", 1, transactions.size() );

			Element eTransaction = transactions.get( 0 );
			Namespace ns = eTransaction.getNamespace();
			// The tran-key attribute is read in the transaction element's own namespace.
			Long tranGkey = XmlUtil.getAttributeLongValue( eTransaction, "tran-key", ns );
			sessionForYard1111().invokeRunnable(
					() -> {
						TruckTransaction transaction = TruckTransaction.hydrate( tranGkey );
						assertNotNull( transaction.getTranEqo() );
						assertNotNull( transaction.getTranEqo().getEqoVesselVisit() );
						// Two bookings for the same line exist, one on the VV- visit and one on
						// CV001. The transaction must resolve to bkg[0] and its vessel visit
						// cvd[0], the visit the preadvised unit was created against.
						assertEquals( bkg[0].getEqboNbr(), transaction.getTranEqo().getEqboNbr() );
						assertEquals( cvd[0].getCvId(), transaction.getTranEqo().getEqoVesselVisit().getCvId() );

			} ).throwIfError();

		} finally {
			sessionForYard1111().invokeRunnable(
					() -> clearExistingTransactions( testKey ) ).throwIfError();
			sessionForYard1111().invokeRunnable(
					() -> clearExistingTruckVisit( testKey ) ).throwIfError();
		}
	}

	public void testToVerifyTranFlexFields() {
		final Long testKey = 861L;
		final String testId = String.valueOf( testKey );
		final String ctrId = getCtrId( testKey, 1 );
		final Container[] ctr = new Container[1];
		String eqType2200 = "2200";
		// The appointment date is three days ahead of now, formatted as yyyy-MM-dd, and is
		// substituted for every %date% placeholder.
		Date daysAhead3 = DateUtils.addDays( new Date(), 3 );
		DateFormat df = new SimpleDateFormat( "yyyy-MM-dd" );
		String daysAhead3ddmmyyyy = df.format( daysAhead3 );
		Long appointmentNbr = null;

		sessionForYard1111().invokeRunnable(
				() -> {
					clearExistingTransactions( testKey );
					clearActiveUnit( ctrId );
				} ).throwIfError();

		sessionForYard1111().invokeRunnable(
				() -> {
					ctr[0] = Container.findOrCreateContainer( ctrId, "2200", DataSourceEnum.TESTING );
					createDriver( testId, testId, testId, testId );
					createTruck( testId, testId, testId );
					//exclude the CreateContainerVisit task from the pregate stage for RE.
					RoadTestUtils.excludeTask(
							_agwGate,
							false,
							"pregate",
							TranSubTypeEnum.RE,
							"CreateContainerVisit" );

				} ).throwIfError();

		try {
			// =====================================================================================================
			// Step 1: Create appointment with RE transaction type
			// =====================================================================================================
			Element eResponseAppt = invokeBasicWSOk(
					getUserContext(),
					_scopeIds,
					getMessageXml( testKey, "create-appointment" ).replace( "%date%", daysAhead3ddmmyyyy ) );
			assertNotNull( eResponseAppt );
			Element eAppointmentResponse = eResponseAppt.getChild( "create-appointment-response" );
			assertNotNull( eAppointmentResponse );
			appointmentNbr = assertAppointmentNbr( eAppointmentResponse );
		} catch ( Exception inException ) {
			LOGGER.warn( "Exception occurred while creating Appointment:" + inException );
		}

		assertNotNull( appointmentNbr );

		// =========================================================
		// Step 2: Create Truck visit using above driver and truck
		// =========================================================
		// ===== Create truck visit Appointment
		String createTruckVisitAppointment =
				getMessageXml( testKey, "create-truck-visit-appointment" )
						.replace( "%date%", daysAhead3ddmmyyyy ).replace( "%apptNbr%", appointmentNbr.toString() );

		Element eResponseAppt = invokeBasicWSOk( getUserContext(), _scopeIds, createTruckVisitAppointment );

		Element eCreateTVAppointmentResponse = assertHasElement( eResponseAppt, "create-truck-visit-appointment-response" );
		Element eAppointmentNbr = assertHasElement( eCreateTVAppointmentResponse, "appointment-nbr" );
		Long tvapptNbr = XmlUtil.getElementLongValue( eAppointmentNbr );
		// This Java assert is checked only when the JVM runs with assertions enabled.
		assert ( tvapptNbr != null );

		String createTruckVisit = getMessageXml( testKey, "create-truck-visit" );
		invokeBasicWSOk( getUserContext(), _scopeIds, createTruckVisit );

		//Step 3
		String submitTran =
				getMessageXml( testKey, "submit-transaction" ).replace( "%apptNbr%", appointmentNbr.toString() );
		Long tranGkey = postTransaction( testKey, submitTran, false, null );

		sessionForYard1111().invokeRunnable(
				() -> {
					TruckTransaction tran = TruckTransaction.hydrate( tranGkey );
					// After submission, the transaction must be OK and flex string 05 must hold
					// "Yes".
					assertEquals( "Transaction status is not OK", TranStatusEnum.OK, tran.getTranStatus() );
					assertNotNull( tran.getTranFlexString05() );
					assertEquals( "Flex String is not properly updated", "Yes", tran.getTranFlexString05() );
					// Puts back the CreateContainerVisit pregate task excluded during setup. It
					// runs in the same session, after the asserts above.
					RoadTestUtils.includeTask(
							_agwGate,
							false,
							"pregate",
							TranSubTypeEnum.RE,
							"CreateContainerVisit",
							(String[][]) null );
				} ).throwIfError();
	}

	public void testNoAppointmentCreationForContainerInECOutTransitstate() {
		final Long testKey = 863L;
		final String testId = String.valueOf( testKey );
		final String ctrId = getCtrId( testKey, 1 );
		final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
		final String truckVisitId = "OB_TRUCK";
		final Object[] setting = new Object[1];
		Long appointmentNbr = null;
		Date daysAhead3 = DateUtils.addDays( new Date(), 3 );
		DateFormat df = new SimpleDateFormat( "yyyy-MM-dd" );
		String daysAhead3ddmmyyyy = df.format( daysAhead3 );

		sessionForYard1111().invokeRunnable(
				() -> clearExistingTransactions( testKey ) ).throwIfError();
		sessionForYard1111().invokeRunnable(
				() -> clearExistingTruckVisit( testKey ) ).throwIfError();
		sessionForYard1111().invokeRunnable(
				() -> clearAllUnits( ctrId ) ).throwIfError();

		sessionForYard1111().invokeRunnable( () -> {
			EquipType.findOrCreateEquipType( "2200" );
			LineOperator.findOrCreateLineOperator( "MSK" );
			Facility fcy = ContextHelper.getThreadFacility();
			assertNotNull( fcy );
		} ).throwIfError();

		FieldChanges fcs = new FieldChanges();

		fcs.setFieldChange( UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId );

		// Creates a yard unit and moves its visit to the EC-out transit state
		sessionForYard1111().invokeRunnable( () -> {
			EquipType.findOrCreateEquipType( "2200" );

			RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint( "OAK", "USOAK" );
			RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint( "SEA", "USSEA" );

			LineOperator lineOp = LineOperator.findOrCreateLineOperator( "MSK" );

			Facility fcy = ContextHelper.getThreadFacility();
			assertNotNull( fcy );

			CarrierVisit ibCv = CarrierVisit.findOrCreateVesselVisit( fcy, "CVSID" );
			CarrierVisit obCv = CarrierVisit.findOrCreateTruckVisitForEdi( ContextHelper.getThreadFacility(), "OB_TRUCK" );

			assertNotNull( ContextHelper.getThreadFacility() );
			createDriver( testId, testId, testId, testId );
			createTruck( testId, testId, testId );

			Container ctr = Container.findOrCreateContainer( ctrId, "2200", DataSourceEnum.TESTING );
			Yard yrd = ContextHelper.getThreadYard();
			assertNotNull( yrd );

			// The yard unit is made an IMPORT FCL unit for MSK, routed OAK to SEA, with the
			// OB_TRUCK truck visit as its outbound carrier.
			Unit unit = InventoryTestUtils.createYardUnit(
					ctr, yrd, "G", ibCv, obCv );

			unit.updateCategory( UnitCategoryEnum.IMPORT );
			unit.updateFreightKind( FreightKindEnum.FCL );
			unit.updateLineOperator( lineOp );

			Routing routing = unit.getUnitRouting();
			routing.setRtgPOL( pol );
			routing.setRtgPOD1( pod );
			unit.setUnitRouting( routing );

			assertNotNull( unit );

			ufv[0] = unit.getUnitActiveUfvNowActive();

			RectifyParms parms = new RectifyParms();
			parms.setUfvTransitState( UfvTransitStateEnum.S50_ECOUT );
			// Forces the unit's visit into S50_ECOUT. That is the state the
			// RejectContainerNotInYard task checks for once validateTstateECOut is "yes".
			getMngr().rectifyUfv( ufv[0], parms );

			// These two DI appointment tasks are excluded, so the outcome of the appointment rests
			// on the RejectContainerNotInYard task added in the next session.
			RoadTestUtils.excludeTask( _agwGate, false, "Appointment", TranSubTypeEnum.DI, "RejectTruckingCompanyNoLineAgreement" );
			RoadTestUtils.excludeTask( _agwGate, false, "Appointment", TranSubTypeEnum.DI, "RejectContainerNotManifested" );

		} ).throwIfError();

		sessionForYard1111().invokeRunnable(
				() -> {
					// This parameter makes RejectContainerNotInYard also check for the EC-out
					// transit state. The task is attached with ON_SUBMIT timing.
					String[][] params = { { "validateTstateECOut", "yes" } };
					RoadTestUtils.includeTask( _agwGate,
							false,
							"Appointment",
							TranSubTypeEnum.DI,
							"RejectContainerNotInYard",
							params,
							GateTaskTimingEnum.ON_SUBMIT );
				} ).throwIfError();

		// The appointment request must come back at SEVERE level carrying exactly
		// GATE__ANOTHER_TRUCK_PICKING_UP_CTR.
		String createApp = getMessageXml( testKey, "create-appointment" )
				.replace( "%date%", daysAhead3ddmmyyyy );

		// Invoke the gate
		invokeBasicWS(
				getUserContext(),
				_scopeIds,
				createApp, MessageLevel.SEVERE, new PropertyKey[]{ RoadPropertyKeys.GATE__ANOTHER_TRUCK_PICKING_UP_CTR } );
	}

	/**
	 * Two import units on one truck visit appointment are staged OK and then sent to outgate,
	 * where a SEVERE error is expected.
	 */
	public void testVerifyStageErrorWhenSkipGateStageAtOutgate() {
		Long testKey = 864L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 2);
		// One-element arrays let the lambdas below write results back out, since a lambda may
		// capture only effectively final locals.
		Container[] ctr1 = new Container[1];
		Container[] ctr2 = new Container[1];
		Long[] unitGkey = new Long[1];
		Long[] unit2Gkey = new Long[1];

		String eqType2200 = "2200";
		// Formatted year first with two-digit month and day, whatever the variable name says; it
		// fills every %date% placeholder.
		Date daysAhead3 = DateUtils.addDays(new Date(), 3);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String daysAhead3ddmmyyyy = df.format(daysAhead3);
		Long appointmentNbr1 = null;
		Long appointmentNbr2 = null;

		// TO DELETE ANY PREEXISTING DATA WHICH MIGHT BLOCK THE TEST -
		{
			// Cleanup runs in its own session before setup, so leftovers from earlier runs with
			// the same test key and container ids cannot block the new appointments.
			sessionForYard1111().invokeRunnable(() -> {
				clearExistingTransactions(testKey);
				clearActiveUnits(ctrIds);
			}).throwIfError();
		}
		{
			// All actions are inside a Runnable
			sessionForYard1111().invokeRunnable(() -> {
				ctr1[0] = Container.findOrCreateContainer(ctrIds[0], "2200", DataSourceEnum.TESTING);
				ctr2[0] = Container.findOrCreateContainer(ctrIds[1], "2200", DataSourceEnum.TESTING);

				CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
				CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
				Yard yrd = ContextHelper.getThreadYard();
				assertNotNull(yrd);
				//Creating a New First IMPORT UNIT
				Unit unit = InventoryTestUtils.createYardUnit(ctr1[0], yrd, "B1235.1", ibCv, obCv);
				// IMPORT and FCL so the units fit the DI appointments created from the message
				// files.
				unit.updateCategory(UnitCategoryEnum.IMPORT);
				unit.updateFreightKind(FreightKindEnum.FCL);
				assertNotNull(unit);
				unitGkey[0] = unit.getUnitGkey();
				// Creating Second Unit
				Unit unit2 = InventoryTestUtils.createYardUnit(ctr2[0], yrd, "B1235.2", ibCv, obCv);
				unit2.updateCategory(UnitCategoryEnum.IMPORT);
				unit2.updateFreightKind(FreightKindEnum.FCL);
				assertNotNull(unit2);
				unit2Gkey[0] = unit2.getUnitGkey();
				// Excluding Validations
				RoadTestUtils.excludeTask(_agwGate, false,
						"Appointment", TranSubTypeEnum.DI, "RejectImportContainerDepartingByVessel");
				RoadTestUtils.excludeTask(_agwGate, false,
						"Appointment", TranSubTypeEnum.DI, "RejectContainerNotManifested");
				RoadTestUtils.excludeTask(_agwGate, false,
						"Appointment", TranSubTypeEnum.DI, "RejectDuplicateTranAppointment");
				RoadTestUtils.excludeTask(_agwGate, false,
						"pregate", TranSubTypeEnum.DI, "SetDefaultExchangeArea");
				RoadTestUtils.excludeTask(_agwGate, false,"pregate",
						TranSubTypeEnum.DI, "RejectNoExchangeArea");
				// Also exclude the outgate pre-stage truck check, so the outgate result is decided
				// by the staging state alone.
				RoadTestUtils.excludeTask(_agwGate, false,"outgate",
						"CheckTruckOKAtStage", GateTaskTimingEnum.PRE_STAGE);
				//Creating Driver and Truck
				this.createDriver(testId, testId, testId, testId);
				this.createTruck(testId, testId, testId);
			}).throwIfError();
		}
		// Create-appointment-Message
		// create appointment 1
		try {
			Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds,
					getMessageXml(testKey, "create-appointment1").replace("%date%", daysAhead3ddmmyyyy));
			assertNotNull(eResponseAppt);
			Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
			assertNotNull(eAppointmentResponse);
			appointmentNbr1 = assertAppointmentNbr(eAppointmentResponse);
		} catch (Exception inException) {
			LOGGER.warn("Exception occurred while creating Appointment:" + inException);
		}
		// Exceptions above are only logged, so a failed appointment shows up here; this also
		// guards the toString calls on the appointment numbers below.
		assertNotNull(appointmentNbr1);
		// create appointment 2
		try {
			Element eResponseAppt = invokeBasicWSOk(getUserContext(), 
					_scopeIds, getMessageXml(testKey, "create-appointment2").replace("%date%", 
					daysAhead3ddmmyyyy));
			assertNotNull(eResponseAppt);
			Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
			assertNotNull(eAppointmentResponse);
			appointmentNbr2 = assertAppointmentNbr(eAppointmentResponse);

		} catch (Exception inException) {
			LOGGER.warn("Exception occurred while creating Appointment:" + inException);
		}
		assertNotNull(appointmentNbr2);

		//create TruckVisitAppointment with two appointments
		String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment")
				.replace("%date%", daysAhead3ddmmyyyy)
				.replace("%apptNbr1%", appointmentNbr1.toString())
				.replace("%apptNbr2%", appointmentNbr2.toString());
		// Both appointment numbers go into one truck visit appointment, so one visit carries two
		// transactions.
		Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisitAppointment);
		Element eCreateTVAppointmentResponse = assertHasElement(eResponseAppt, "create-truck-visit-appointment-response");
		Element eAppointmentNbr = assertHasElement(eCreateTVAppointmentResponse, "appointment-nbr");
		Long tvapptNbr = XmlUtil.getElementLongValue(eAppointmentNbr);
		// This Java assert is evaluated only when the JVM runs with assertions enabled.
		assert (tvapptNbr != null);
		{
			{
				sessionForYard1111().invokeRunnable( () -> {
					TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvapptNbr);
					assertNotNull(tvAppt);
					assertEquals(testId, tvAppt.getTruckLicenseNbr());

				}).throwIfError();
			}

			String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
			Element eResponse  = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
			assertEquals("gate-response", eResponse.getName());
			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

			Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			Long tvKey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
			assertNotNull("tv-key is missing", tvKey);
			{
				sessionForYard1111().invokeRunnable( () -> {
					TruckVisitDetails tv = TruckVisitDetails.findTruckVisitByGkey(tvKey);
					assertNotNull(tv);
					assertEquals(testId, tv.getTruckLicenseNbr());

				}).throwIfError();
			}

			// submit-transaction for the first appointment
			String submitTran1 = getMessageXml(testKey, "submit-transaction1")
					.replace("%apptNbr1%", appointmentNbr1.toString());

			postTransaction(testKey, submitTran1, false, null);
			// submit-transaction for the second appointment
			String submitTran2 = getMessageXml(testKey, "submit-transaction2")
					.replace("%apptNbr2%", appointmentNbr2.toString());
			postTransaction(testKey, submitTran2, false, null);
			//Stage done
			stageDone(getMessageXml(testKey, "stage-done"), TruckVisitStatusEnum.OK);
			//process-truck -  outgate
			String processTruck1 = getMessageXml(testKey, "process-truck#outgate");
			// The visit has had stage-done with OK before outgate; the response must carry a
			// SEVERE process-all-transactions error on the truck-visit element.
			Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck1);
			assertEquals("gate-response", eGateResponse.getName());
			Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
			assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
			eTruckVisit = eProcessTruckResponse.getChild("truck-visit");
			// The value is discarded, but if the tv-key attribute is missing getAttribute returns
			// null and this line throws, failing the test.
			eTruckVisit.getAttribute("tv-key").getValue();
			// will verify SEVERE Error:;
			assertHasMessage(eTruckVisit, RoadPropertyKeys.GATE__ERROR_PROCESS_ALL_TRANSACTIONS, MessageLevel.SEVERE);

		}

	}

	/**
	 * Bundles two preadvised export units, submits one pre-gate receive for the primary, then
	 * purges the primary and checks the payload unit.
	 */
	public void testVerifyPurgeBundleUnit() {
		Long testKey = 865L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 2);
		Booking[] bkg = new Booking[1];
		final Long[] unit1Gkey = {null};
		final Long[] unit2Gkey = {null};
		Element eResponseAppt = null;
		String tranGkey = null;

		Date daysAhead3 = DateUtils.addDays(new Date(), 3);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String daysAhead3ddmmyyyy = df.format(daysAhead3);
		String driverName = "Bob4";
		String driverLicNbr = "LC1004";
		String batNbr = "5554";
		final TruckingCompany[] trkc = new TruckingCompany[1];
		final EquipType[] type2200 = new EquipType[1];
		final Unit[] unit1 = new Unit[1];
		final Unit[] unit2 = new Unit[1];

		// Each cleanup runs in a separate session: transactions first, then truck visits, then
		// units.
		sessionForYard1111().invokeRunnable( () -> clearExistingTransactions(testKey)).throwIfError();
		sessionForYard1111().invokeRunnable( () -> clearExistingTruckVisit(testKey)).throwIfError();
		sessionForYard1111().invokeRunnable( () -> clearActiveUnits(ctrIds)).throwIfError();

		sessionForYard1111().invokeRunnable( () -> {
			trkc[0] = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
			TruckDriver.findOrCreate(testId, testId, testId, null, null,  null);
			Truck.findOrCreate(testId, testId, null, null, null,  null);

			assertNotNull("Gate Not found", _agwGate);

			type2200[0] = EquipType.findOrCreateEquipType("2200");
			bkg[0] = createBooking(testKey, LineOperator.findOrCreateLineOperator("MSK"));
			EquipmentOrderItem.findOrCreateOrderItem(bkg[0], 100L, type2200[0]);


		}).throwIfError();

		sessionForYard1111().invokeRunnable( () -> {
			CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			assertNotNull(ContextHelper.getThreadYard());

			Container ctr1 = findOrCreateTestContainer(ctrIds[0], "2200");
			assertNotNull(ctr1);

			Container ctr2 = findOrCreateTestContainer(ctrIds[1], "2200");
			assertNotNull(ctr2);

			UnitManager um = (UnitManager) Roastery.getBean("unitManager");
			//Creating the First Unit
			UnitFacilityVisit ufv1 = um.findOrCreatePreadvisedUnit(
							ContextHelper.getThreadFacility(), ctr1.getEqIdFull(),
							ctr1.getEqEquipType(),
							UnitCategoryEnum.EXPORT,
							FreightKindEnum.FCL, null, someTruck, someVessel,
							DataSourceEnum.TESTING, null);
			assertNotNull(ufv1);
			unit1[0] = ufv1.getUfvUnit();
			assertNotNull(unit1[0]);
			unit1Gkey[0] = unit1[0].getUnitGkey();
			//Created the Second unit
			UnitFacilityVisit ufv2 = um.findOrCreatePreadvisedUnit(
					ContextHelper.getThreadFacility(), ctr2.getEqIdFull(),
					ctr2.getEqEquipType(),  UnitCategoryEnum.EXPORT,
							FreightKindEnum.FCL, null, someTruck, someVessel,
							DataSourceEnum.TESTING, null);
			assertNotNull(ufv2);
			unit2[0] = ufv2.getUfvUnit();
			assertNotNull(unit2[0]);
			unit2Gkey[0] = unit2[0].getUnitGkey();

		}).throwIfError();

		sessionForYard1111().invokeRunnable( () -> {
			//CREATING THE BUNDLE UNIT WITH THE TWO UNITS CREATED EARLIER
			unit1[0] = Unit.hydrate(unit1Gkey[0]);
			Equipment slave = Container.findContainer(ctrIds[1]);
			// Attaching the second container as PAYLOAD makes unit1 a bundle with the PRIMARY
			// role; the next session checks exactly these roles.
			unit1[0].attachEquipment(slave, EqUnitRoleEnum.PAYLOAD, Boolean.TRUE.booleanValue());

		}).throwIfError();


		{
			sessionForYard1111().invokeRunnable( () -> {
				//VERIFYING THE BUNDLE UNIT ROLES
				unit1[0] = Unit.hydrate(unit1Gkey[0]);
				assertNotNull(unit1);
				assertTrue(unit1[0].getUnitIsBundle().booleanValue());
				assertTrue(EqUnitRoleEnum.PRIMARY.equals(unit1[0].getUnitEqRole()));


				unit2[0] = Unit.hydrate(unit2Gkey[0]);
				assertNotNull(unit2[0]);
				assertTrue(EqUnitRoleEnum.PAYLOAD.equals(unit2[0].getUnitEqRole()));

			}).throwIfError();
		}

		// Every driver and truck field is testId, matching the driver and truck created in the
		// setup session.
		FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TVDTLS_BAT_NBR, testId);
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, testId );
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, testId);
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, testId);

		fields.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, testId);
		// Only the trucking company gkey is taken from the entity loaded in the earlier session.
		fields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, trkc[0].getBzuGkey());
 		BizRequest req = new BizRequest(getUserContext());
		CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fields, null);
		req.addCrudOperation( crud);
		req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), "pregate");
		req.setParameter(RoadField.GATE_ID.getFieldId(), _agwGate.getGateId());

		// Runs through RoadDelegate with the user context, outside any sessionForYard1111
		// runnable.
		BizResponse response = RoadDelegate.executeBizRequest(req, "rodCreateTruckVisit");

		assertFalse(response.getMessageCount(MessageLevel.SEVERE) > 0);
		Long tvdtlsGkey =  (Long) response.getCreatedPrimaryKey();
		assertNotNull(tvdtlsGkey);

		fields = new FieldChanges();
		fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvdtlsGkey);
		fields.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RE);
		fields.setFieldChange(RoadField.TRAN_UNIT, unit1[0].getUnitGkey());
		// The bundle entry names the second container, so the transaction for unit1 carries its
		// payload with it.
		ValueObject tranbndlevao = new ValueObject("TruckTransactionBundle");

		tranbndlevao.setFieldValue(RoadField.TRANBUNDLE_EQUIP_TYPE, type2200[0]);
		tranbndlevao.setFieldValue(RoadField.TRANBUNDLE_NBR, ctrIds[1]);
		ValueHolder[] bndlevh = {tranbndlevao};
		fields.setFieldChange(RoadBizMetafield.T_TRAN_BNDLE_VAO, bndlevh);
		// This request uses the yard 1111 test user context, not getUserContext as the truck visit
		// request did.
		req = new BizRequest (getTestUserContextAtYrd1111 () );
		crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
		req.addCrudOperation(crud);
		req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "pregate");
		req.setParameter(RoadField.GATE_ID.getFieldId(), _agwGate.getGateId());

		response = RoadDelegate.executeBizRequest(req, "rodSubmitTransaction");
		// The key is discarded; the result is judged by the unit states checked next.
		response.getCreatedPrimaryKey();

		{
			sessionForYard1111().invokeRunnable( () -> {
				unit1[0] = Unit.hydrate(unit1Gkey[0]);
				assertNotNull(unit1[0] );
				assertTrue(unit1[0].getUnitIsBundle().booleanValue());
				assertTrue(EqUnitRoleEnum.PRIMARY.equals(unit1[0].getUnitEqRole()));
				assertNotNull(unit1[0].getUnitActiveUfvNowActive());
				// Both the primary and its payload must reach S30_ECIN from the single RE
				// transaction submitted for unit1 alone.
				assertTrue(UfvTransitStateEnum.S30_ECIN.equals(unit1[0].getUnitActiveUfvNowActive().getUfvTransitState()));


				unit2[0] = Unit.hydrate(unit2Gkey[0]);
				assertNotNull(unit2[0]);
				assertTrue(EqUnitRoleEnum.PAYLOAD.equals(unit2[0].getUnitEqRole()));
				assertNotNull(unit2[0].getUnitActiveUfvNowActive());
				assertTrue(UfvTransitStateEnum.S30_ECIN.equals(unit2[0].getUnitActiveUfvNowActive().getUfvTransitState()));
			}).throwIfError();
		}

		{
			//Purging the First Unit
			sessionForYard1111().invokeRunnable( () -> {
				UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
				unitMgr.purgeUnitAndExtractedQueuedCue(Unit.hydrate(unit1Gkey[0]), true);
			}).throwIfError();
		}

		{
			// Verify that the primary unit is no longer active and the payload unit (Unit2) keeps its role
			sessionForYard1111().invokeRunnable( () -> {
				// After the purge no active unit may remain for the first container, while the
				// payload unit must keep its PAYLOAD role.
				assertNull(findActiveUnit(ctrIds[0]));
				unit2[0] = Unit.hydrate(unit2Gkey[0]);
				assertNotNull(unit2[0]);
				assertTrue(EqUnitRoleEnum.PAYLOAD.equals(unit2[0].getUnitEqRole()));
			}).throwIfError();
		}

	}


	/**
	 * Testcase - 866
	 * Verify Equipment Number Mismatch
	 */
	public void testVerifyEquipmentNumberMismatch()
	{
		// The test key selects this test's message files. It also gives the ids of the container,
		// booking, driver and truck, so each test works on its own data.
		final Long testKey = 866L;
		final String testId = String.valueOf(testKey);
		final String ctrId = getCtrId(testKey, 1);

		// A one-element array, because a lambda may only capture effectively final locals. The
		// booking created inside the session is read later to fill the submit message.
		final Booking[] bkg = new Booking[1];

		Date daysAhead3 = DateUtils.addDays(new Date(), 3);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		df.format(daysAhead3);

		// Filled inside a session lambda with the primary key of the transaction's unit facility
		// visit.
		final Serializable[] ufvGkey = new Serializable[1];

		// Clears the visit, transactions and active unit left by an earlier run of the same key.
		// Without this, the create and submit steps could meet existing records.
		sessionForYard1111().invokeRunnable(() -> {
			clearExistingTruckVisit(testKey);
			clearExistingTransactions(testKey);
			clearActiveUnit(ctrId);
		}).throwIfError();

		// Setup runs in its own session and completes before the web-service calls below use the
		// booking, driver and truck.
		sessionForYard1111().invokeRunnable(() -> {

			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			LineOperator lineOp = LineOperator.findOrCreateLineOperator("MSK");

			bkg[0] = createBooking(testKey, lineOp);
			// Adds an order item of 100 units of type 2200 to the booking. The submitted receive
			// is made against this order item.
			EquipmentOrderItem.findOrCreateOrderItem(bkg[0], Long.valueOf(100L), type2200);

			createDriver(testId, testId, testId, testId);
			createTruck(testId, testId, testId);
		}).throwIfError();

		// preadvise
		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		assertEquals("gate-response", eResponse.getName());
		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		// Throws NumberFormatException if the response has no tv-key attribute.
		Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		assertNotNull("tv-key is missing", tvGkey);

		// submit the transaction
		String submitTransaction = getMessageXml(testKey, "submit-transaction");
		// The booking number is known only after createBooking, so the message file holds a
		// placeholder for it.
		submitTransaction = submitTransaction.replace("%EQBKG_NBR%", bkg[0].getEqboNbr());
		eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
		assertEquals("gate-response", eResponse.getName());

		Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
		assertNotNull("<submit-transaction-response>",	eSubmitTransactionResponse);
		Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		List<Element> transactions = eTransactions.getChildren("truck-transaction");
		// Exactly one transaction is expected. Its key is the one later loaded, cancelled and
		// checked.
		assertEquals("Transaction count", 1, transactions.size());
		Element eTransaction = transactions.get(0);
		// The tran-key attribute is read in the element's own namespace.
		Namespace ns = eTransaction.getNamespace();
		final Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

		// Stage done
		stageDone(getMessageXml(testKey, "stage-done"), TruckVisitStatusEnum.OK);

		// Checks that staging gave the transaction a unit and a unit facility visit.
		sessionForYard1111().invokeRunnable(() -> {
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

			Unit tranUnit = tran.getTranUnit();
			assertNotNull(tranUnit);

			UnitFacilityVisit tranUfv = tran.getTranUfv();
			assertNotNull(tranUfv);

			ufvGkey[0] = tranUfv.getPrimaryKey();
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			// Cancelled in a separate session from the one that loaded the transaction.
			TruckTransaction transaction = TruckTransaction.hydrate(tranGkey);
			RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");

			// The receive is cancelled before the truck is processed. This is the state the
			// mismatch validation sees at the outgate.
			roadManager.cancelTruckTransaction(transaction, null, false);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			// Removes the stage check from the outgate, so processing does not depend on the stage
			// state. Then adds the mismatch validation without parameters.
			RoadTestUtils.excludeTask(_agwGate, false, "outgate", "CheckTruckOKAtStage", GateTaskTimingEnum.PRE_STAGE);
			RoadTestUtils.includeTask(_agwGate, false, "outgate", "RejectScannedContainerNbrMismatch (validation)", (String[][])null, GateTaskTimingEnum.VALIDATION);

		}).throwIfError();
		// Only Exceptions are caught and logged here. Assertion failures are Errors, so a failed
		// assert still fails the test.
		try {
			// process the truck
			String processTruck1 = getMessageXml(testKey, "process-truck");
			// Calls invokeBasicWS rather than invokeBasicWSOk because this response is expected to
			// carry a SEVERE message. The other tests expect the call to go through.
			Element eGateResponse = invokeBasicWS(getUserContext(), _scopeIds, processTruck1, false, null);
			assertEquals("gate-response", eGateResponse.getName());
			Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
			assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
			Element eTruckVisitNoChassis = getTruckVisitElement(eProcessTruckResponse);

			// The outcome of this test: the mismatch validation adds UNEXPECTED_EQUIPMENT_SCANNED
			// at SEVERE level to the truck visit.
			assertHasMessage(eTruckVisitNoChassis, RoadPropertyKeys.UNEXPECTED_EQUIPMENT_SCANNED, MessageLevel.SEVERE);
		} catch (Exception inException) {
			// printing error log
			LOGGER.warn("Exception occurred while posting process-truck API:" + inException);
		}

	}



	/**
	 * Testcase - 867
	 * Verify Equipment Number Not Scanned
	 */

	public void testVerifyEquipmentNumberNotScanned()
	{
		// Same flow as testcase 866.
		final Long testKey = 867L;
		final String testId = String.valueOf(testKey);
		final String ctrId = getCtrId(testKey, 1);

		final Booking[] bkg = new Booking[1];

		Date daysAhead3 = DateUtils.addDays(new Date(), 3);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		df.format(daysAhead3);

		final Serializable[] ufvGkey = new Serializable[1];

		// Clears data left by an earlier run of key 867.
		sessionForYard1111().invokeRunnable(() -> {
			clearExistingTruckVisit(testKey);
			clearExistingTransactions(testKey);
			clearActiveUnit(ctrId);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {

			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			LineOperator lineOp = LineOperator.findOrCreateLineOperator("MSK");

			bkg[0] = createBooking(testKey, lineOp);
			EquipmentOrderItem.findOrCreateOrderItem(bkg[0], Long.valueOf(100L), type2200);

			createDriver(testId, testId, testId, testId);
			createTruck(testId, testId, testId);
		}).throwIfError();

		// preadvise
		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		assertEquals("gate-response", eResponse.getName());
		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		assertNotNull("tv-key is missing", tvGkey);

		// submit the transaction
		String submitTransaction = getMessageXml(testKey, "submit-transaction");
		submitTransaction = submitTransaction.replace("%EQBKG_NBR%", bkg[0].getEqboNbr());
		eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
		assertEquals("gate-response", eResponse.getName());

		Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
		assertNotNull("<submit-transaction-response>",	eSubmitTransactionResponse);
		Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		List<Element> transactions = eTransactions.getChildren("truck-transaction");
		assertEquals("Transaction count", 1, transactions.size());
		Element eTransaction = transactions.get(0);
		Namespace ns = eTransaction.getNamespace();
		final Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

		// Stage done
		stageDone(getMessageXml(testKey, "stage-done"), TruckVisitStatusEnum.OK);

		sessionForYard1111().invokeRunnable(() -> {
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

			Unit tranUnit = tran.getTranUnit();
			assertNotNull(tranUnit);

			UnitFacilityVisit tranUfv = tran.getTranUfv();
			assertNotNull(tranUfv);

			ufvGkey[0] = tranUfv.getPrimaryKey();
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			TruckTransaction transaction = TruckTransaction.hydrate(tranGkey);
			RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");

			roadManager.cancelTruckTransaction(transaction, null, false);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			RoadTestUtils.excludeTask(_agwGate, false, "outgate", "CheckTruckOKAtStage", GateTaskTimingEnum.PRE_STAGE);
			RoadTestUtils.includeTask(_agwGate, false, "outgate", "RejectScannedContainerNbrMismatch (validation)", (String[][])null, GateTaskTimingEnum.VALIDATION);

		}).throwIfError();
		try {
			// process the truck
			String processTruck1 = getMessageXml(testKey, "process-truck");
			// This test only asserts that the call succeeds and returns a process-truck-response.
			// No gate message is checked.
			Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck1);
			assertEquals("gate-response", eGateResponse.getName());
			Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
			assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
		} catch (Exception inException) {
			// printing error log
			LOGGER.warn("Exception occurred while posting process-truck API:" + inException);
		}

	}



	/**
	 * Testcase - 868
	 * Verify Equipment Number Mismatch with parameter
	 */

	public void testVerifyEquipmentNumberMismatchWithParam()
	{
		// Same flow as testcase 866, with a parameter on the validation task.
		final Long testKey = 868L;
		final String testId = String.valueOf(testKey);
		final String ctrId = getCtrId(testKey, 1);

		final Booking[] bkg = new Booking[1];

		Date daysAhead3 = DateUtils.addDays(new Date(), 3);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		df.format(daysAhead3);

		final Serializable[] ufvGkey = new Serializable[1];

		sessionForYard1111().invokeRunnable(() -> {
			clearExistingTruckVisit(testKey);
			clearExistingTransactions(testKey);
			clearActiveUnit(ctrId);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {

			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			LineOperator lineOp = LineOperator.findOrCreateLineOperator("MSK");

			bkg[0] = createBooking(testKey, lineOp);
			EquipmentOrderItem.findOrCreateOrderItem(bkg[0], Long.valueOf(100L), type2200);

			createDriver(testId, testId, testId, testId);
			createTruck(testId, testId, testId);
		}).throwIfError();

		// preadvise
		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		assertEquals("gate-response", eResponse.getName());
		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		assertNotNull("tv-key is missing", tvGkey);

		// submit the transaction
		String submitTransaction = getMessageXml(testKey, "submit-transaction");
		submitTransaction = submitTransaction.replace("%EQBKG_NBR%", bkg[0].getEqboNbr());
		eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
		assertEquals("gate-response", eResponse.getName());

		Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
		assertNotNull("<submit-transaction-response>",	eSubmitTransactionResponse);
		Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		List<Element> transactions = eTransactions.getChildren("truck-transaction");
		assertEquals("Transaction count", 1, transactions.size());
		Element eTransaction = transactions.get(0);
		Namespace ns = eTransaction.getNamespace();
		final Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

		// Stage done
		stageDone(getMessageXml(testKey, "stage-done"), TruckVisitStatusEnum.OK);

		sessionForYard1111().invokeRunnable(() -> {
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

			Unit tranUnit = tran.getTranUnit();
			assertNotNull(tranUnit);

			UnitFacilityVisit tranUfv = tran.getTranUfv();
			assertNotNull(tranUfv);

			ufvGkey[0] = tranUfv.getPrimaryKey();
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			TruckTransaction transaction = TruckTransaction.hydrate(tranGkey);
			RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");

			roadManager.cancelTruckTransaction(transaction, null, false);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			RoadTestUtils.excludeTask(_agwGate, false, "outgate", "CheckTruckOKAtStage", GateTaskTimingEnum.PRE_STAGE);
			// Same setup as the tests without parameters, except that includeCanceledReceives=YES
			// is passed to the validation. The receive cancelled above is then taken into account.
			String[][] params = new String[][]{{"includeCanceledReceives", "YES"}};
			RoadTestUtils.includeTask(_agwGate, false, "outgate", "RejectScannedContainerNbrMismatch (validation)", params, GateTaskTimingEnum.VALIDATION);

		}).throwIfError();
		try {
			// process the truck
			String processTruck1 = getMessageXml(testKey, "process-truck");
			Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck1);
			assertEquals("gate-response", eGateResponse.getName());
			Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
			assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
		} catch (Exception inException) {
			// printing error log
			LOGGER.warn("Exception occurred while posting process-truck API:" + inException);
		}

	}


	/**
	 * Testcase - 869
	 * Verify Equipment Number Not Scanned with parameter
	 */

	public void testVerifyEquipmentNumberNotScannedWithParam()
	{
		// Same flow as testcase 868, with the not-scanned process-truck message.
		final Long testKey = 869L;
		final String testId = String.valueOf(testKey);
		final String ctrId = getCtrId(testKey, 1);

		final Booking[] bkg = new Booking[1];

		Date daysAhead3 = DateUtils.addDays(new Date(), 3);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		df.format(daysAhead3);

		final Serializable[] ufvGkey = new Serializable[1];

		sessionForYard1111().invokeRunnable(() -> {
			clearExistingTruckVisit(testKey);
			clearExistingTransactions(testKey);
			clearActiveUnit(ctrId);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {

			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			LineOperator lineOp = LineOperator.findOrCreateLineOperator("MSK");

			bkg[0] = createBooking(testKey, lineOp);
			EquipmentOrderItem.findOrCreateOrderItem(bkg[0], Long.valueOf(100L), type2200);

			createDriver(testId, testId, testId, testId);
			createTruck(testId, testId, testId);
		}).throwIfError();

		// preadvise
		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		assertEquals("gate-response", eResponse.getName());
		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		assertNotNull("tv-key is missing", tvGkey);

		// submit the transaction
		String submitTransaction = getMessageXml(testKey, "submit-transaction");
		submitTransaction = submitTransaction.replace("%EQBKG_NBR%", bkg[0].getEqboNbr());
		eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
		assertEquals("gate-response", eResponse.getName());

		Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
		assertNotNull("<submit-transaction-response>",	eSubmitTransactionResponse);
		Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		List<Element> transactions = eTransactions.getChildren("truck-transaction");
		assertEquals("Transaction count", 1, transactions.size());
		Element eTransaction = transactions.get(0);
		Namespace ns = eTransaction.getNamespace();
		final Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

		// Stage done
		stageDone(getMessageXml(testKey, "stage-done"), TruckVisitStatusEnum.OK);

		sessionForYard1111().invokeRunnable(() -> {
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

			Unit tranUnit = tran.getTranUnit();
			assertNotNull(tranUnit);

			UnitFacilityVisit tranUfv = tran.getTranUfv();
			assertNotNull(tranUfv);

			ufvGkey[0] = tranUfv.getPrimaryKey();
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			TruckTransaction transaction = TruckTransaction.hydrate(tranGkey);
			RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");

			roadManager.cancelTruckTransaction(transaction, null, false);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			RoadTestUtils.excludeTask(_agwGate, false, "outgate", "CheckTruckOKAtStage", GateTaskTimingEnum.PRE_STAGE);
			// Same parameter as the mismatch-with-parameter test. Only the process-truck message
			// for this test key differs.
			String[][] params = new String[][]{{"includeCanceledReceives", "YES"}};
			RoadTestUtils.includeTask(_agwGate, false, "outgate", "RejectScannedContainerNbrMismatch (validation)", params, GateTaskTimingEnum.VALIDATION);

		}).throwIfError();
		try {
			// process the truck
			String processTruck1 = getMessageXml(testKey, "process-truck");
			Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck1);
			assertEquals("gate-response", eGateResponse.getName());
			Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
			assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
		} catch (Exception inException) {
			// printing error log
			LOGGER.warn("Exception occurred while posting process-truck API:" + inException);
		}

	}

    public void testToVerifyChassisFields(){
        final Long testKey = 870l;
        String testId = String.valueOf(testKey);
        final String ctrId = getCtrId(testKey, 1);

        final Container[] ctr = new Container[1];
        final String eqType2200 = "2200";

        Date daysAhead3 = DateUtils.addDays(new Date(),3);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String daysAhead3ddmmyyyy = df.format(daysAhead3);

        Long appointmentNbr = null;

        // Cleanup runs in its own session before any creation. throwIfError turns any failure into
        // a test failure here.
        sessionForYard1111().invokeRunnable(() -> {
            clearExistingTransactions(testKey);
            clearActiveUnit(ctrId);
        }).throwIfError();


        //creating data before create appointment
        sessionForYard1111().invokeRunnable(()->{

            ctr[0] =Container.findOrCreateContainer(ctrId, eqType2200, DataSourceEnum.TESTING);
            EquipType.findOrCreateEquipType("CHC70");
            createDriver(testId,testId,testId,testId);
            createTruck(testId,testId,testId);

            RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "CreateContainerVisit");

            // Together with the exclusion above, RE pregate on this gate skips
            // CreateContainerVisit and runs CreateNewChassis.
            RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "CreateNewChassis", (String[][])null);

        }).throwIfError();

        // A failure here is only logged. The assertNotNull after the catch is what fails the test
        // when no appointment number came back. Without it, appointmentNbr.toString() below would
        // throw a NullPointerException instead.
        try {
            Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment").replace("%date%", daysAhead3ddmmyyyy));
            assertNotNull(eResponseAppt);

            Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
            assertNotNull(eAppointmentResponse);

            appointmentNbr = assertAppointmentNbr(eAppointmentResponse);
        } catch (Exception inException) {
            LOGGER.warn("Exception occurred while creating Appointment:" + inException);
        }
        assertNotNull(appointmentNbr);

        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment").replace("%date%", daysAhead3ddmmyyyy).replace("%apptNbr%", appointmentNbr.toString());

        Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisitAppointment);
        Element eCreateTVAppointmentResponse = assertHasElement(eResponseAppt, "create-truck-visit-appointment-response");
        Element eAppointmentNbr = assertHasElement(eCreateTVAppointmentResponse, "appointment-nbr");
        Long tvapptNbr = XmlUtil.getElementLongValue(eAppointmentNbr);

        // This is a Java assert statement, so it is checked only when the JVM runs with assertions
        // enabled.
        assert (tvapptNbr != null);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

        // The transaction references the appointment number from create-appointment, not
        // tvapptNbr. The truck visit must already exist, so this has to run after
        // create-truck-visit.
        String submitTran = getMessageXml(testKey, "submit-transaction").replace("%apptNbr%", appointmentNbr.toString());
        Long tranGkey = postTransaction(testKey, submitTran, false,null);

        sessionForYard1111().invokeRunnable(()->{
            TruckTransaction tran =  TruckTransaction.hydrate(tranGkey);
            assertEquals("Transaction status is not OK", TranStatusEnum.OK, tran.getTranStatus());
        }).throwIfError();

    }

    public void testVerifyDeleteForDepartedThrough(){
        final Long testKey = 871l;
        String testId = String.valueOf(testKey);
        final LineOperator[] line = new LineOperator[1];
        final String[] ctrIds = getCtrIds(testKey, 3);
        // Lambdas can only capture effectively final locals. Single-element arrays let one session
        // store keys that later sessions read.
        final Serializable[] masterGkey = new Serializable[1];
        final Serializable[] slaveGkey = new Serializable[1];
        final Serializable[] chsUfvGkey = new Serializable[1];
        final Serializable[] chsUnitGkey = new Serializable[1];
        // Each cleanup step runs and commits in a separate session, in this order.
        sessionForYard1111().invokeRunnable(()->{
            clearExistingTransactions(testKey);
        }).throwIfError();
        sessionForYard1111().invokeRunnable(()->{
            clearExistingTruckVisit(testKey);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(()->{
            clearActiveUnits(ctrIds);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(()->{
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
            Truck.findOrCreate(testId,testId,null,null,null,null);

            assertNotNull("Gate Not found", _agwGate);
            line[0] = LineOperator.findOrCreateLineOperator("MSK");
            Equipment masterEquipment = InventoryTestUtils.createContainer(ctrIds[0],"2200");
            Equipment slaveEquipment = InventoryTestUtils.createContainer(ctrIds[1],"2200");
            InventoryTestUtils.createContainer(ctrIds[2],"2200");

            Chassis.findOrCreateChassis("CHS1", "C20", DataSourceEnum.TESTING);

            UnitFacilityVisit ufvMaster = InventoryTestUtils.createInYardUfv(masterEquipment, "K13.2");
            masterGkey[0] = ufvMaster.getUfvGkey();
            UnitFacilityVisit ufvSlave = InventoryTestUtils.createInYardUfv(slaveEquipment, "K11.2");
            slaveGkey[0] = ufvSlave.getPrimaryKey();
            // For DM, SelectEmptyContainer is skipped at pregate and RejectTransactionNotConfirmed
            // at confirmation. For TC, PlaceContainerOnTruck runs at outgate.
            RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DM, "SelectEmptyContainer");
            RoadTestUtils.excludeTask(_agwGate, false, "confirmation", TranSubTypeEnum.DM, "RejectTransactionNotConfirmed");
            RoadTestUtils.includeTask(_agwGate, false, "outgate", TranSubTypeEnum.TC, "PlaceContainerOnTruck", (String[][]) null);
        }).throwIfError();

        // Attaching runs in its own session, after the session that created the yard visits has
        // committed. The slave box goes on as PAYLOAD and the chassis as CARRIAGE. The chassis
        // visit key is read from the active visit of the unit returned by the attach.
        sessionForYard1111().invokeRunnable(()->{
            UnitFacilityVisit ufvMaster = UnitFacilityVisit.hydrate(masterGkey[0]);
            Unit masterUnit = ufvMaster.getUfvUnit();
            assertNotNull(masterUnit);

            Equipment slave = Container.findContainer(ctrIds[1]);
            Unit slaveUnit = masterUnit.attachEquipment(slave, EqUnitRoleEnum.PAYLOAD,Boolean.TRUE);
            assertNotNull(slaveUnit);

            Equipment chassis = Chassis.findChassis("CHS1");
            Unit chsUnit = masterUnit.attachEquipment(chassis, EqUnitRoleEnum.CARRIAGE, false, true,true, true);
            assertNotNull(chsUnit);
            chsUfvGkey[0] = chsUnit.getUnitActiveUfvNowActive().getPrimaryKey();
        }).throwIfError();

        String processTruck = getMessageXml(testKey, "process-truck@pregate");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eResponse.getName());
        Element eProcessTruckResponse = eResponse.getChild("process-truck-response");
        Namespace ns = eProcessTruckResponse.getNamespace();
        assertNotNull("<process-truck-response>", eProcessTruckResponse);
        Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit", ns);
        assertNotNull("<truck-visit> is missing", eTruckVisit);
        Attribute eTruckVisitKey = eTruckVisit.getAttribute("tv-key");
        assertNotNull("<process-truck-response> is missing", eTruckVisitKey);
        // The parsed value is discarded. The parse still fails the test with NumberFormatException
        // if tv-key is not numeric.
        new Long(eTruckVisitKey.getValue());

        Element eTransactions = eProcessTruckResponse.getChild("truck-transactions");

        List<Element> transactionElements = eTransactions.getChildren("truck-transaction");
        // Index 1 takes the second truck-transaction. The pregate response must list at least two,
        // or get(1) throws IndexOutOfBoundsException.
        Element eTransaction = transactionElements.get(1);

        Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

        // The stages are posted in gate order: inspection, yard, outgate, then confirmation. Each
        // call only has to succeed; the responses are not inspected.
        processTruck = getMessageXml(testKey, "process-truck@inspection");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        processTruck = getMessageXml(testKey, "process-truck@yard");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        processTruck = getMessageXml(testKey, "process-truck@outgate");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        processTruck = getMessageXml(testKey, "process-truck@confirmation");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        final String[] unitId = new String[1];
        sessionForYard1111().invokeRunnable(()->{
            UnitFacilityVisit masterUfv = UnitFacilityVisit.hydrate(masterGkey[0]);
            assertNotNull(masterUfv);

            UnitFacilityVisit slaveUfv = UnitFacilityVisit.hydrate(slaveGkey[0]);
            slaveUfv.getUfvUnit();

            UnitFacilityVisit chassisUfv = UnitFacilityVisit.hydrate(chsUfvGkey[0]);
            assertNotNull(chassisUfv);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(()->{
            TruckTransaction transaction = TruckTransaction.hydrate(tranGkey);
            // The unit id is captured before cancelling so the last session can check that no
            // active unit with that id remains.
            unitId[0] = transaction.getTranUnit().getUnitId();
            RoadManager rodManager = (RoadManager) Roastery.getBean("roadManager");
            rodManager.cancelTruckTransaction(transaction, null, false);
        }).throwIfError();

        // A fresh session hydrates the transaction again, so the status checked is the one stored
        // by the cancel.
        sessionForYard1111().invokeRunnable(()->{
            TruckTransaction transaction = TruckTransaction.hydrate(tranGkey);
            assertNotNull( transaction);
            assertTrue("transaction status is not updated properly", TranStatusEnum.CANCEL.equals(transaction.getTranStatus()));
            assertNull(findActiveUnit(unitId[0]));
        }).throwIfError();
    }

    public void testVerifyTruckClearedFromLaneMonitorAfterOutgate() {
        final Long testKey = 872l;
        String.valueOf(testKey);
        final LineOperator[] line = new LineOperator[1];
        final String[] ctrIds = getCtrIds(testKey, 1);

        cleanupData(testKey, ctrIds);

        sessionForYard1111().invokeRunnable(() -> {
            CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
            assertNotNull(ContextHelper.getThreadYard());
            Container ctr1 = findOrCreateTestContainer(ctrIds[0], "2200");
            // The unit is created in the yard with the generic truck visit inbound and the generic
            // vessel visit outbound. Its category is then set to IMPORT.
            Unit unit1 = InventoryTestUtils.createYardUnit(ctr1, ContextHelper.getThreadYard(), "B1234.1", ibCv, obCv);
            assertNotNull(unit1);
            unit1.updateCategory(UnitCategoryEnum.IMPORT);
            CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(Objects.requireNonNull(ContextHelper.getThreadFacility()), "VV-872");
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
            Booking bkg = Booking.findOrCreateBooking("AGW-872", LineOperator.findOrCreateLineOperator("LINE-872"), vv, FreightKindEnum.FCL, rp, null, null, UnitCategoryEnum.EXPORT);
            EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
            // For DI, SelectImportContainer is skipped at pregate.
            RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DI, "SelectImportContainer");
        }).throwIfError();

        postCreateTv(testKey, "create-truck-visit");

        // From the second submission on, each message carries the gkey returned by the one before.
        // tranGkey is overwritten each time, so these calls must stay in this order. stage-done is
        // posted after submissions 1, 2 and 4 only.
        String submitTran = getMessageXml(testKey, "submit-transaction1");
        Long tranGkey = submitTransaction(testKey, submitTran);
        postStageDone(testKey, "stage-done1");

        submitTran = getMessageXml(testKey, "submit-transaction2").replace("%tranGkey%", tranGkey.toString());
        tranGkey = submitTransaction(testKey, submitTran);
        postStageDone(testKey, "stage-done2");

        submitTran = getMessageXml(testKey, "submit-transaction3").replace("%tranGkey%", tranGkey.toString());
        tranGkey = submitTransaction(testKey, submitTran);

        submitTran = getMessageXml(testKey, "submit-transaction4").replace("%tranGkey%", tranGkey.toString());
        tranGkey = submitTransaction(testKey, submitTran);
        postStageDone(testKey, "stage-done4");

        String recordScan = getMessageXml(testKey, "record-scan@confirmation");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, recordScan);
        assertEquals("gate-response", eResponse.getName());

        Element erecordScanResponse = eResponse.getChild("record-scan-response");
        assertNotNull(erecordScanResponse);

        // _agwGate is reassigned here, and the lane lookup below uses its gkey. The confirmation
        // stage is set to check that all transactions are done before the fifth submission.
        sessionForYard1111().invokeRunnable(() -> {
            RoadTestDataManager rtm = RoadTestDataManager.getInstance();
            _agwGate = rtm.findOrCreateGateWithDefaultStages("AGW-M", "AGW-M.xml");

            for (Object obj : _agwGate.getGateConfig().getGateConfigStages()) {
                GateConfigStage stage = (GateConfigStage) obj;
                if ("confirmation".equals(stage.getStageId())) {
                    stage.setStageCheckIfAllDone(Boolean.TRUE);
                }
            }
            RoadTestUtils.excludeTask(_agwGate, false, "confirmation", TranSubTypeEnum.DI, "RejectTransactionNotConfirmed");
        }).throwIfError();

        submitTran = getMessageXml(testKey, "submit-transaction5").replace("%tranGkey%", tranGkey.toString());
        tranGkey = submitTransaction(testKey, submitTran);

        // After the final submission, lane O1 must hold no truck visit and no carrier visit, and
        // its status must be EMPTY.
        sessionForYard1111().invokeRunnable(() -> {
            GateLane lane = GateLane.findGateLane("O1", _agwGate.getGateGkey());
            assertNotNull(lane);
            assertNull(lane.getGatelnTruckVisit());
            assertEquals("Lane Status", LaneTruckStatusEnum.EMPTY, lane.getLaneTruckStatus());
            assertNull("Truck In Lane", lane.getLaneCarrierVisit());
        }).throwIfError();
    }

    /**
     * Deletes through the rodDeleteGateAppointment request and asserts that the message collector
     * reports success.
     */
    private void deleteAppointmentBizRequest(Long inApptGkey){
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        request.setParameter(RoadApptsField.GAPPT_GKEY.toString(),inApptGkey);
        BizResponse response = CrudDelegate.executeBizRequest(request,"rodDeleteGateAppointment");
        assertTrueResponseSuccess(response.getMessageCollector());
    }


    /**
     * Creates a preadvised unit on the generic truck and vessel visits, backdates it, and moves it
     * to the requested transit state. Returns the visit gkey.
     */
    private Long createPreadvisedUfv(String inTestId, String inCtrIds, UnitCategoryEnum inCategoryEnum, FreightKindEnum inFreightKindEnum, UfvTransitStateEnum inUfvTransitStateEnum){
        final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
        final Long[] ufvGkey = new Long[1];

        sessionForYard1111().invokeRunnable(()->{
            CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            LineOperator line = LineOperator.findOrCreateLineOperator("LINE-" + inTestId);
            UnitManager um = (UnitManager) Roastery.getBean("unitManager");
            ufv[0] = um.findOrCreatePreadvisedUnit(
                    ContextHelper.getThreadFacility(), inCtrIds, type2200, inCategoryEnum, inFreightKindEnum, line, someTruck, someVessel, DataSourceEnum.TESTING, null);
            assertNotNull(ufv[0]);
            Date now = new Date();
            Date twoHrsBefore = DateUtils.addHours(now, -2);
            // The unit's create time is set two hours before now. For example, a call at 10:00
            // stores 08:00.
            ufv[0].getUfvUnit().setFieldValue(InventoryGuiMetafield.UNIT_CREATE_TIME, twoHrsBefore);

            RectifyParms parms = new RectifyParms();
            parms.setUfvTransitState(inUfvTransitStateEnum);
            // A BizViolation from rectify is only printed. The gkey is still returned, even when
            // the transit state was not applied.
            try {
                ufv[0].rectify(parms);
            } catch (BizViolation inBizViolation) {
                inBizViolation.printStackTrace();
            }
            ufvGkey[0] = ufv[0].getUfvGkey();
        }).throwIfError();
        return ufvGkey[0];
    }

    /**
     * Builds the export data for one test id. For id "871" this gives vessel visit "VV-871", line
     * "LINE-871" and booking "AGW-871", with an order item of quantity 1000 for type 2200.
     */
    private void createBasicData(String inTestId, String inCtrId){
        sessionForYard1111().invokeRunnable(()->{
            // This setting is turned off before the container's operator and owner fields are
            // written, in the same session.
            setSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY, Boolean.FALSE);
            CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(Objects.requireNonNull(ContextHelper.getThreadFacility()), "VV-" + inTestId);
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
            LineOperator line = LineOperator.findOrCreateLineOperator("LINE-" + inTestId);
            Container ctr = Container.findOrCreateContainer(inCtrId, "2200", DataSourceEnum.TESTING);
            ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());
            ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OWNER, line.getBzuGkey());

            Booking bkg = Booking.findOrCreateBooking("AGW-" + inTestId, line, vv, FreightKindEnum.FCL, rp, null, null, UnitCategoryEnum.EXPORT);
            EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
            createDriver(inTestId, inTestId, inTestId, inTestId);
            createTruck(inTestId, inTestId, inTestId);

            // These task changes apply to RE transactions in the Appointment stage of this gate.
            RoadTestUtils.includeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "CreateNewContainer", (String[][]) null);
            RoadTestUtils.includeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "CreateContainerPreadvisedVisit", (String[][]) null);
            RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "RejectUnitServiceRules");
        }).throwIfError();
    }

    /**
     * Cancels through the appointment facade with a CRUD operation on GateAppointment. The changes
     * set the container id to null and carry the appointment gkey. A BizViolation fails the test;
     * the response is not inspected.
     */
    private void cancelAppointmentBizRequest( GateAppointment inGateAppointment) {
        Long gapptGkey = inGateAppointment.getGapptGkey();
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, null);

        changes.setFieldChange(RoadApptsField.GAPPT_GKEY, gapptGkey);
        BizRequest req = new BizRequest(ContextHelper.getThreadUserContext());

        // The gkey is passed both in the constructor and as the primary-key array.
        CrudOperation crud = new CrudOperation(gapptGkey, 2, "GateAppointment", changes, null);
        crud.setPrimaryKeys(new Serializable[]{gapptGkey});
        req.addCrudOperation(crud);

        BizResponse response = new BizResponse();
        try {
            IAppointmentFacade apptFacade = (IAppointmentFacade) Roastery.getBean("appointmentFacade");
            apptFacade.cancelAppointment(req, response);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
    }

  /**
   * Asserts on the stored transaction: with inHasHaz, at least one hazard item must exist, and
   * only the first item's UN number is compared. Without it, neither a hazard flag nor a hazard
   * record may be present.
   */
  private Long postTransaction(Long inTestKey, String inSubmitTran, boolean inHasHaz, final String inHazUnVal) {

    final Long finalTranGkey = submitTransaction(inTestKey, inSubmitTran);

    // Assertion failures inside the runnable reach the test only through throwIfError.
    sessionForYard1111().invokeRunnable(new Runnable() {
      public void run() {
        // Assert transaction created
        assertNotNull(finalTranGkey);
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, finalTranGkey);
        assertNotNull(tran);
        if(inHasHaz){
          assertTrue(tran.getTranIsHazard());
          assertNotNull(tran.getTranHaz());
          assertNotNull(tran.getTranHaz().getHzrdItems());
          assertNotNull(tran.getTranHaz().getHzrdItems().get(0));
          List hazItems = tran.getTranHaz().getHzrdItems();
          HazardItem item = (HazardItem) hazItems.get(0);
          assertNotNull(item);
          assertEquals("Hazards mismatch", inHazUnVal, item.getHzrdiUNnum());
        }else{
          assertFalse(tran.getTranIsHazard());
          assertNull(tran.getTranHaz());
        }
      }
    }).throwIfError();

    return finalTranGkey;
  }


  private void postStageDone(Long inTestKey, String inKeyName) {
    stageDone(getMessageXml(inTestKey, inKeyName) , TruckVisitStatusEnum.OK);
  }


  /**
   * The response must hold exactly one truck transaction. Its tran-key attribute is returned, read
   * in that element's own namespace.
   */
  private Long submitTransaction(Long inTestKey, String inMessageId) {
    Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, inMessageId);
    assertEquals("gate-response", eResponse.getName());
    Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
    assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
    Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
    List<Element> transactions = eTransactions.getChildren("truck-transaction");
    assertEquals("Transaction count", 1, transactions.size());

    Element eTransaction = transactions.get(0);
    Namespace ns = eTransaction.getNamespace();
    return XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
  }

  /**
   * Each clean-up step runs in its own session, and throwIfError stops the sequence at the first
   * failure. A failed step leaves the later steps unrun.
   */
  private void cleanupData(Long inTestKey, final String[] inCtrIds) {
    // Clear transactions, truck visits and active units
    sessionForYard1111().invokeRunnable(new Runnable() {
      public void run() {
        clearExistingTransactions(inTestKey);
      }
    }).throwIfError();
    sessionForYard1111().invokeRunnable(new Runnable() {
      public void run() {
        clearExistingTruckVisit(inTestKey);
      }
    }).throwIfError();
    sessionForYard1111().invokeRunnable(new Runnable() {
      public void run() {
        clearActiveUnits(inCtrIds);
      }
    }).throwIfError();
  }

  private Long postCreateTv(Long inTestKey, String inMessageId) {
    String createTruckVisit = getMessageXml(inTestKey, inMessageId);
    Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
    assertEquals("gate-response", eResponse.getName());
    Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
    assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

    Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
    // If the tv-key attribute is missing, Long.valueOf throws NumberFormatException rather than
    // returning null.
    return Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
  }

  private Long postAppointment(Long inTestKey, String inMessageId, String inDate, String inCtrId) {
    Long apptNbr = null;
    try {
      // String.replace swaps every occurrence of the %date% and %ctrId% placeholders, not just the
      // first.
      String appointment = getMessageXml(inTestKey, inMessageId).replace("%date%", inDate).replace("%ctrId%", inCtrId);
      Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, appointment);
      assertNotNull(eResponseAppt);
      Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
      assertNotNull(eAppointmentResponse);
      apptNbr = assertAppointmentNbr(eAppointmentResponse);
    } catch (Exception inException) {
      LOGGER.warn("Exception occurred while creating Appointment:" + inException);
    }
    return apptNbr;
  }

  private void applyHoldOnEq(Equipment inEquipment, String inEventtypeId, String inRule, String inFlagTypeId,
      SavedPredicate inSavedPredicate) {

    MetafieldId pathToGuardian = MetafieldIdFactory.valueOf("unitEquipmentStates");
    ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
    EquipmentState equipmentState = EquipmentState.findEquipmentState(inEquipment, ContextHelper.getThreadOperator());
    EventType eventType = EventType.findOrCreateEventType(inEventtypeId, inEventtypeId, LogicalEntityEnum.EQ, null);
    new MockServiceable();

    FlagType flagType = ServiceTestUtils.findOrCreateFlagType(inFlagTypeId, inFlagTypeId, true, true,
        LogicalEntityEnum.EQ);

    // The saved predicate goes into the rule both here and through SRVRUL_FILTER below. The rule
    // is saved before the hold is applied, so the hold works against a persisted rule.
    ServiceRule serviceRule = ServiceRule.findOrCreateServiceRule(inRule, ServiceRuleTypeEnum.HOLD_ON_GUARDIAN,
        inSavedPredicate, pathToGuardian, eventType, flagType, null);

    serviceRule.setFieldValue(ServicesField.SRVRUL_FILTER, inSavedPredicate);
    _hibernateApi.save(serviceRule);

    try {
      sm.applyHold(inFlagTypeId, equipmentState, null, "ref", null);
    } catch (BizViolation inBizViolation) {
      // A BizViolation from applying the hold fails the test instead of propagating.
      fail("problem when trying to add flag" + inBizViolation);
    }
  }

  private void releaseHoldOnEq(final String inCtrId, final String inFlagTypeId, final String inReference) {

    sessionForYard1111().invokeRunnable(new Runnable() {
      @Override
      public void run() {
        try {
          ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
          Equipment eq1 = Equipment.findEquipment(inCtrId);
          EquipmentState equipmentState = EquipmentState.findEquipmentState(eq1, ContextHelper.getThreadOperator());
          // The hold is lifted by granting a permission on the same flag type against the
          // equipment state. The reference is passed through unchanged.
          sm.applyPermission(inFlagTypeId, equipmentState, null, inReference, null);
        } catch (BizViolation inBizViolation) {
          fail("problem when trying to veto flag");
        }
      }
    }).throwIfError();

  }

  private void createLanesAndConsoles(Gate inGate) {
    GateLane lane = GateLane.findOrCreateLane(_pregateLane1.getLaneId(), GateLaneClassEnum.IN, inGate);
    assertNotNull(lane);

    Console cons = Console.findOrCreateConsole(_console1);
    assertNotNull(cons);
    // The console's lane selection is cleared, so a run starts with no lane chosen.
    cons.updateHwLaneSelected(null);
    cons.updateHwconsoleIdExternal(_console1);
    GateConsole gc = GateConsole.findGateConsole(cons.getHwGkey(), inGate.getGateGkey());
    // The gate-console link is created only when absent, so repeated setup does not add a second
    // link.
    if (gc == null) {
      gc = GateConsole.createGateConsole(cons, inGate);
    }
    ((ArgoUserContext) Objects.requireNonNull(ContextHelper.getThreadUserContext())).setConsoleGkey(cons.getPrimaryKey());
  }

  /**
   * The stage id is read in its own transaction and handed out through a one-element array,
   * because the anonymous callback cannot assign a local variable of this method.
   */
  private void proceedToNextStage(final Serializable inTranGkey, final Long inTvGkey) {
    final String[] stageId = new String[1];
    sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        TruckTransaction tran = TruckTransaction.hydrate(inTranGkey);
        TestCase.assertNotNull(tran.getStage());
        stageId[0] = tran.getStage().getId();
      }
    });

    BizRequest req = new BizRequest(getUserContext());
    FieldChanges fcs = new FieldChanges();
    fcs.setFieldChange(ArgoField.CVD_GKEY, inTvGkey);
    req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), stageId[0]);
    req.setParameter(RoadField.GATE_ID.getFieldId(), "AGW-M");
    CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
    req.addCrudOperation(crud);

    // The request names the stage the transaction is in now, so the read above must finish before
    // this submit.
    RoadDelegate.executeBizRequest(req, "rodSubmitTruckVisit");

  }

  private void proceedToTrouble(final Serializable inTranGkey, final Long inTvGkey) {
    final String[] stageId = new String[1];
    // Unlike proceedToNextStage, the trouble tasks run inside the same transaction that reads the
    // stage.
    sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        TruckTransaction tran = TruckTransaction.hydrate(inTranGkey);
        TestCase.assertNotNull(tran.getStage());
        stageId[0] = tran.getStage().getId();
        IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        roadBizFacade.executeTruckVisitTroubleTasks(AGWandGCSGateSaTestSuite.this.getUserContext(), mc, "AGW-M", inTvGkey, stageId[0], GateClientTypeEnum.CLERK);
      }
    });
  }

  // ////////////////////////////////////////////////////////////////////////////////
  // // Override functions
  // ////////////////////////////////////////////////////////////////////////////////
  // /////////////////////////

  @Override
  protected String getPrefix() {
    return "AGW";
  }

  @Override
  protected List<String> getExpectedStageIds() {
    // Stage ids are listed in the order a transaction moves through them.
    List<String> expectedStageIds = new ArrayList<String>();
    expectedStageIds.add("A-Check-M");
    expectedStageIds.add("Gate Out-M");

    return expectedStageIds;
  }

  protected TruckDriver createDriver(String inDriverName, String inDriverLic, String inDriverCardId,
      String inTruckingCompany) {
    TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(inTruckingCompany);
    return TruckDriver.findOrCreate(inDriverName, inDriverLic, inDriverCardId, tc, null, null);
  }

  protected Truck createTruck(String inTruckLic, String inTruckId, String inTruckingCompany) {
    TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(inTruckingCompany);
    return Truck.findOrCreate(inTruckLic, inTruckId, null, null, null, tc);
  }

  @Override
  public void createGate() {
  }


  @Override
  protected void configSettings() {
  }

  @Override
  protected String getApiMessagesFilename() {
    return "AGW-M-GCS-messages.xml";
  }

  @Override
  protected List<Element> getMessages(String inSetId) {
    // get messages
    Element eMessageSet = null;
    // No break is used, so if several sets share an id, the last one wins.
    for (Element eSet : _messageSetList) {
      if (inSetId.equals(eSet.getAttributeValue("id"))) {
        eMessageSet = eSet;
      }
    }
    // A set id that is not in the loaded messages fails the test here instead of causing a
    // NullPointerException on the next line.
    assertNotNull("Message set " + inSetId + " not found", eMessageSet);
    return eMessageSet.getChildren("sample");
  }

  @Override
  protected void createAppointmentTimeSlots() {
    createDefaultAppointmentTimeSlots("AGW_RULE_SET", "AGW_GAPPT_RULE", "AGW_TVAPPT_RULE");
  }

  @Override
  public UserContext getAdminUserContextAtYrd1111() {
    // Hibernate is opened only long enough to ensure the user exists. The context is authenticated
    // at yard scope and returned after the session ends.
    initializeTestScopes();
    startHibernateWithGlobalUser();
    ArgoUser.findOrCreateArgoUser("admin", "admin", "agw", "test");
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext
        .getBean("userContextProvider");
    N4EntityScoper scoper = (N4EntityScoper) Roastery.getBeanFactory().getBean("entityScoper");
    ScopeCoordinates scopeCoordinates = scoper.getScopeCoordinates(ScopeEnum.YARD, getYrd1111().getYrdGkey());
    UserContext userContext = AuthenticationUtils.getAuthenticatedUserContext("admin", "admin", scopeCoordinates);
    endHibernate();
    
    return userContext;
  }
  
  /**
   * Same as the yard 1111 variant, but with a separate user scoped to yard 1121.
   */
  public UserContext getAdminUserContextAtYrd1121() {
    initializeTestScopes();
    startHibernateWithGlobalUser();
    ArgoUser.findOrCreateArgoUser("gcs2test", "gcs2test", "gcs2", "test");
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext
        .getBean("userContextProvider");
    N4EntityScoper scoper = (N4EntityScoper) Roastery.getBeanFactory().getBean("entityScoper");
    ScopeCoordinates scopeCoordinates = scoper.getScopeCoordinates(ScopeEnum.YARD, getYrd1121().getYrdGkey());
    UserContext userContext = AuthenticationUtils.getAuthenticatedUserContext("gcs2test", "gcs2test", scopeCoordinates);
    endHibernate();
    
    return userContext;
  }
}
