package com.talbero.road.webservice;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.HazardPackingGroupEnum;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.atoms.PickupAssignmentEnum;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.portal.configuration.CachedGateStage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.jdom.Element;
import com.talbero.argo.util.XmlUtil;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.road.business.model.TruckTransactionBundle;
import com.talbero.road.business.model.TruckTransactionStage;
import java.util.Iterator;
import java.util.Set;
import com.talbero.inventory.business.pools.Pool;
import com.talbero.inventory.business.pools.PoolMember;
import com.talbero.inventory.business.pools.PoolMemberEqClass;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranStageTypeEnum;
import com.talbero.vessel.utils.GenericUtils;
import java.util.Date;
import java.util.TimeZone;
import org.jdom.Namespace;
import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.webservice.ArgoWebServicesFacade;
import com.talbero.argo.webservice.IArgoWebService;
import com.talbero.argo.webservice.types.v1_0.GenericInvokeResponseWsType;
import com.talbero.argo.webservice.types.v1_0.ResponseType;
import com.talbero.road.BaseRoadTestCase;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Equipment;
import java.util.Map;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.framework.business.atoms.MassUnitEnum;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.TruckingCompanyLine;
import java.util.HashMap;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.web.ArgoGuiMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.imdg.ObservedPlacard;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.ReeferRqmnts;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.TransactionPlacard;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageVisitConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;
import com.talbero.road.portal.configuration.GateTasksMasterConfiguration;

/**
 * Tests for the gate web service against the MaherGate.xml configuration. Each test seeds
 * reference data in one transaction, then sends messages selected by its test key, then reads the
 * results back in a separate session.
 */
public class MAHERGateSaTestSuite extends BaseGateWebservice2TestCase {

    //files names
    private  static final String MAHER_GATE_CONFIG = "MaherGate.xml";
    private static final String MAHER_GATE_ID = "MAHER-MAIN";
    private static final String API_MESSAGES = "MAHER-messages.xml";

    //Stage IDs
    private static final String PREGATE = "Pregate";
    private static final String INGATEINSP = "IngateInsp";
    private static final String INGATE = "Ingate";
    private static final String CHSVERIFY = "ChsVerify";
    private static final String INMTYVERIFY = "InMtyVerify";
    private static final String INRFRINSP = "InRfrInsp";
    private static final String INSEALINSP = "InSealInsp";
    private static final String INMANINSP = "InManInsp";
    private static final String SCALEWEIGHT = "ScaleWeight";
    private static final String SLOTBOOTH = "SlotBooth";
    private static final String OUTGATEINSP = "OutgateInsp";
    private static final String OUTRFRINSP = "OutRfrInsp";
    private static final String OUTSEALINSP = "OutSealInsp";
    private static final String OUTGATE = "Outgate";
    private static final String OUTMANINSP = "OutManInsp";
    private static final String ROADABILITY = "Roadability";
    private static final String CUSTOMINSP = "CustomInsp";
    private static final String OUTMTYVERIFY = "OutMtyVerify";
    private static final String SECURITY = "Security";

    private static final String CTR_PREFIX            = "MHR";
    private  static final int MAX_REC_TEST_TRANS = 2;
    private  static final int MAX_DEL_TEST_TRANS = 2;

    private static final String CTR_YARD_POS1         = "B221G.1";
    private static final String CTR_YARD_POS2         = "B221G.2";


    private GateLane _entryLane1;
    private GateLane _entryLane2;
    private ExchangeArea _xcharea;
      private ExchangeLane _exchangeLane1;
    private ExchangeLane _exchangeLane2;
   private GateLane _exitLane1;
    private GateLane _exitLane2;
    private GateLane _troubleLane1;
    private GateLane _troubleLane2;


    public MAHERGateSaTestSuite(String s) {
        super(s);
        
    }

    public static Test suite() {
    	return new TestSuite(MAHERGateSaTestSuite.class);
    }

    protected void setUp() throws Exception {
        super.setUp();
        startHibernateWithUser(getUserContext());
        try {
            // The three operator-scoped settings written here are reset to null in tearDown. Any
            // setting added here needs a matching reset there.
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.ACTIVE_TRUCK_VISIT,
                    1440, ArgoScope.OPERATOR, getOpr1().getOprGkey());
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT,
                    false, ArgoScope.OPERATOR, getOpr1().getOprGkey());
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT,
                    "RESPONSE", ArgoScope.OPERATOR, ContextHelper.getThreadOperatorKey());
        } catch (Exception ex) {
            // fail sits inside try so the finally block still ends the session when a setting
            // cannot be stored.
            fail(ExceptionUtils.getStackTrace(ex));
        } finally {
            // The session opened for setup is always closed, so each test opens its own.
            endHibernate();
        }
    }

    protected void tearDown() throws Exception {
        // tearDown opens its own session because the test has already closed the last one.
        startHibernateWithUser(getUserContext());
        try {
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.ACTIVE_TRUCK_VISIT,
                    null, ArgoScope.OPERATOR, getOpr1().getOprGkey());
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT,
                    null, ArgoScope.OPERATOR, getOpr1().getOprGkey());
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT,
                    null, ArgoScope.OPERATOR, ContextHelper.getThreadOperatorKey());
        } catch (Exception ex) {
            fail(ExceptionUtils.getStackTrace(ex));
        } finally {
            endHibernate();
        }
        // The base teardown runs only after the settings are reset, while a session can still be
        // started.
        super.tearDown();
    }

    public void testConfiguration() {
        try {
            boolean autoStage = false;
            boolean openBarrierOnTrouble = false;
            boolean allowAnyStage = false;
            boolean checkIfAllDone = false;
            boolean appointmentStage = false;
            boolean detectMoveCompletion = false;
            String legIn = "in";
             basicConfigurationValidation();
             List<CachedGateStage> stages = _config.getAllStages();
            CachedGateStage pregate = stages.get(0);
            // The first stage returned by the configuration must be Pregate; the expected stage
            // list starts with the same id.
            validateStage(pregate, PREGATE, false, legIn, 1L, PickupAssignmentEnum.NONE, false, false, "", false, false, false);
        } catch (Exception ex) {
            fail(ExceptionUtils.getStackTrace(ex));
        }
    }

    @Override
    protected List<String> getExpectedStageIds() {
        List<String> expectedStageIds = new ArrayList<String>();
        expectedStageIds.add(PREGATE);
        expectedStageIds.add(INGATEINSP);
        expectedStageIds.add(INGATE);
        expectedStageIds.add(CHSVERIFY);
        expectedStageIds.add(INMTYVERIFY);
        expectedStageIds.add(INRFRINSP);
        expectedStageIds.add(INSEALINSP);
        expectedStageIds.add(INMANINSP);
        expectedStageIds.add(SCALEWEIGHT);
        expectedStageIds.add(SLOTBOOTH);
        expectedStageIds.add(OUTGATEINSP);
        expectedStageIds.add(OUTRFRINSP);
        expectedStageIds.add(OUTSEALINSP);
        expectedStageIds.add(OUTGATE);
        expectedStageIds.add(OUTMANINSP);
        expectedStageIds.add(ROADABILITY);
        expectedStageIds.add(CUSTOMINSP);
        expectedStageIds.add(OUTMTYVERIFY);
        expectedStageIds.add(SECURITY);
        return expectedStageIds;
    }

    public void testTruckVisitUpdate() throws BizViolation {
        // The test key feeds the container id, the trucking company name and the message lookup.
        // Each test uses its own key (501, 502, 503) so their data never overlaps.
        final Long testKey = 501L;
        final String ctrId = getCtrId(testKey, 1);
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
                // Transactions, truck visit and any active unit left by an earlier run of the same
                // key are removed before the unit is recreated, so reruns start from the same
                // state.
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
                Unit unit = findActiveUnit(ctrId);
                if (unit != null) {
                    unit.purge();
                }
                try {
                    // The container is created with type 2200, the same type used for the booking
                    // item below.
                    Container ctr = findOrCreateTestContainer(ctrId, "2200");
                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                    UnitFacilityVisit ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testTruckDetailsUpdate",
                                                                        ContextHelper.getThreadFacility(),
                                                                        CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                                                                        CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                                                                        ctr, "", "", mol);
                    unit = ufv.getUfvUnit();
                    // The new unit is set to export and FCL before any gate message is sent for
                    // it.
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);

                } catch (BizViolation bve) {
                    // doInTransaction cannot throw the checked BizViolation, so it is rethrown as
                    // the unchecked BizFailure and surfaces from pt.invoke.
                    throw BizFailure.wrap(bve);
                }
                EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                // Each test creates a booking for its own key, with one order item of the
                // container's type.
                Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                EquipmentOrderItem.findOrCreateOrderItem(bkg, new Long(1000), type2200);
            }
        };
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);
      
        // Create Truck Visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        // The truck visit is created through the web service. The tv-key in its response
        // identifies the visit that later reads load.
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = new Long(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // Make sure tv-details saved on truck visit
        startHibernateWithUser(getUserContext());
        // get returns null when no row exists, which is what the assertNotNull below relies on.
        // load in later reads returns a proxy instead.
        TruckVisitDetails tvdtls = (TruckVisitDetails)Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
        assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
        assertEquals("driver name", "DR5011", tvdtls.getTvdtlsDriverName());
        assertEquals("bat nbr", "1111", tvdtls.getTvdtlsBatNbr());
        assertEquals("out bat nbr", "1111", tvdtls.getTvdtlsOutBatNbr());
        assertEquals("scale weight", new Double(20000), tvdtls.getTvdtlsScaleWeight());
        endHibernate();

        // submit transaction
        submitTransaction(getMessageXml(testKey, "submit-transaction#1"));
        startHibernateWithUser(getUserContext());
        // A fresh session is needed after submitTransaction. The expected values differ from the
        // ones checked after creation, which shows the submitted transaction overwrote the truck
        // visit details.
        TruckVisitDetails tvdtls1 =(TruckVisitDetails)Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);

        assertEquals("driver name", "DR5012", tvdtls1.getTvdtlsDriverName());
        assertEquals("bat nbr", "2222", tvdtls1.getTvdtlsBatNbr());
        assertEquals("out bat nbr", "2222", tvdtls1.getTvdtlsOutBatNbr());
        assertEquals("scale weight", new Double(25000), tvdtls1.getTvdtlsScaleWeight());
        endHibernate();
    }

    public void testSubmitTransactionHazards() throws BizViolation {
        final Long testKey = 502L;
        final String ctrId = getCtrId(testKey, 1);
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
                Unit unit = findActiveUnit(ctrId);
                if (unit != null) {
                    unit.purge();
                }
                try {
                    Container ctr = findOrCreateTestContainer(ctrId, "2200");
                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                    UnitFacilityVisit ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionHazards",
                                                                          ContextHelper.getThreadFacility(),
                                                                          CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                                                                          CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                                                                          ctr, "", "", mol);
                    unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                   unit.updateFreightKind(FreightKindEnum.FCL);
                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }
                EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                EquipmentOrderItem.findOrCreateOrderItem(bkg, new Long(1000), type2200);

            }
        };
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        // Create Truck Visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = new Long(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // submit transaction with hazards
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));

        // verify hazards entered
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        // Both the hazard flag and the hazard-checked flag must be set by the submitted message.
        assertEquals("is-hazard", Boolean.TRUE, tran.getTranIsHazard());
        assertEquals("is-hazard-checked", Boolean.TRUE, tran.getTranIsHazardChecked());
        Hazards haz = tran.getTranHaz();

        // Only the first hazard item is checked; get(0) throws if the transaction stored none.
        HazardItem hazItem = (HazardItem)haz.getHzrdItems().get(0);

        assertEquals("imdg-class", ImdgClass.IMDG_11, hazItem.getHzrdiImdgClass());
        assertEquals("un-nbr", "1.1", hazItem.getHzrdiUNnum());
        assertEquals("package-type", "I", hazItem.getHzrdiPackageType());
        assertEquals("inhalation-zone", "I", hazItem.getHzrdiInhalationZone());
        assertEquals("imdg-code", ImdgClass.IMDG_11, hazItem.getHzrdiImdgCode());
        assertEquals("explosive-class", "1", hazItem.getHzrdiExplosiveClass());
        assertEquals("page-nbr", "2", hazItem.getHzrdiPageNumber());
        // Numeric fields are compared through toString, so a Double written as 10 in the message
        // must read back as "10.0".
        assertEquals("flash-point", "10.0", hazItem.getHzrdiFlashPoint().toString());
        assertEquals("tech-name", "t", hazItem.getHzrdiTechName());
        assertEquals("proper-name", "proper", hazItem.getHzrdiProperName());
        assertEquals("ems-nbr", "ems", hazItem.getHzrdiEMSNumber());
        assertEquals("ems-res-guide-nbr", "ergn", hazItem.getHzrdiERGNumber());
        assertEquals("mfag", "m", hazItem.getHzrdiMFAG());
        assertEquals("packing-group", HazardPackingGroupEnum.I, hazItem.getHzrdiPackingGroup());
        assertEquals("haz-id-upper", "11", hazItem.getHzrdiHazIdUpper());
        assertEquals("substance-lower", "sl", hazItem.getHzrdiSubstanceLower());
        assertEquals("weight", "20.0", hazItem.getHzrdiWeight().toString());
        assertEquals("planner-ref", "pref", hazItem.getHzrdiPlannerRef());
        assertEquals("qty", "2", hazItem.getHzrdiQuantity().toString());
        assertEquals("move-method", "move", hazItem.getHzrdiMoveMethod());
        assertEquals("secondary-imo-1", ImdgClass.IMDG_12, hazItem.getHzrdiSecondaryIMO1());
        assertEquals("secondary-imo-2", ImdgClass.IMDG_13, hazItem.getHzrdiSecondaryIMO2());
        assertEquals("deck-restrictions", "d", hazItem.getHzrdiDeckRestrictions());
        assertEquals("dc-lg-ref", "d", hazItem.getHzrdiDcLgRef());
        assertEquals("emergency-telephone", "none", hazItem.getHzrdiEmergencyTelephone());
        assertEquals("notes", "notes", hazItem.getHzrdiNotes());
        assertEquals("ltd-qty", Boolean.TRUE, hazItem.getHzrdiLtdQty());
        assertEquals("marine-pollutants", Boolean.TRUE, hazItem.getHzrdiMarinePollutants());

        endHibernate();
    }

    public void testSubmitTransactionDamages() throws BizViolation {
        final Long testKey = 503L;
        final String ctrId = getCtrId(testKey, 1);
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // The damage type and component must exist before the submitted message names
                // them. The assertions on the damage item read these same ids back.
                EquipDamageType.findOrCreateEquipDamageType("T1", "Test Damage", EquipClassEnum.CONTAINER);
                EqComponent.findOrCreateEqComponent("DC1", "Test Comp", EquipClassEnum.CONTAINER);
                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
                Unit unit = findActiveUnit(ctrId);
                if (unit != null) {
                    unit.purge();
                }
                try {
                    Container ctr = findOrCreateTestContainer(ctrId, "2200");
                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                    UnitFacilityVisit ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionDamages",
                                                                          ContextHelper.getThreadFacility(),
                                                                          CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                                                                          CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                                                                          ctr, "", "", mol);
                    unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                   unit.updateFreightKind(FreightKindEnum.FCL);
                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }
                EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                EquipmentOrderItem.findOrCreateOrderItem(bkg, new Long(1000), type2200);
            }
        };
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        // Create Truck Visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = new Long(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // submit transaction with gate damages
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));

        // verify damages entered
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        // The damage item is read from the transaction's container damages, not from the unit.
        UnitEquipDamages damages = tran.getTranCtrDmg();
        // get(0) throws if the transaction stored no damage item.
        UnitEquipDamageItem damageItem = (UnitEquipDamageItem)damages.getDmgsItems().get(0);

        assertEquals("type", "T1", damageItem.getDmgitemType().getEqdmgtypId());
        assertEquals("component-id", "DC1", damageItem.getDmgitemComponent().getEqcmpId());
        assertEquals("location", "TOP", damageItem.getDmgitemLocation());
        assertEquals("quantity", "1", damageItem.getDmgitemQuantity().toString());
        assertEquals("length", "1.0", damageItem.getDmgitemLength().toString());
        assertEquals("width", "1.0", damageItem.getDmgitemWidth().toString());
        assertEquals("depth", "1.0", damageItem.getDmgitemDepth().toString());
        assertEquals("severity", EqDamageSeverityEnum.MINOR, damageItem.getDmgitemSeverity());
        // The expected time is built in the facility time zone, so the fields set below are read
        // as facility-local wall-clock time.
        Calendar cal = new GregorianCalendar(ContextHelper.getThreadFacility().getTimeZone());
        // clear() zeroes every field, milliseconds included. Without it the instant would keep the
        // current milliseconds and never equal the stored timestamps.
        cal.clear();
        // Calendar months are zero-based, so 0 is the first month of the year.
        cal.set(2009, 0, 18, 23, 49, 22);
        assertEquals("reported", cal.getTime(), damageItem.getDmgitemReported());
        // Reported and repaired are both expected to hold the same instant.
        assertEquals("repaired", cal.getTime(), damageItem.getDmgitemRepaired());
        assertEquals("description", "Minor Damage", damageItem.getDmgitemDescription());

        endHibernate();
    }

    /**
     * Submits one transaction against a fresh export unit and booking, then checks that it got a
     * bundle numbered BNDL1 with equipment type 2200.
     */
    public void testSubmitTransactionBundles() throws BizViolation {
        final Long testKey = 504L;
        // The container id is derived from testKey and a sequence number, so a rerun reuses the
        // same container.
        final String ctrId = getCtrId(testKey, 1);

        // pre-create line operator, trucking company, unit and booking
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            // All setup runs in one transaction through the PersistenceTemplate below. Earlier
            // transactions, truck visits and units are removed first so the test can run more than
            // once.
            protected void doInTransaction() {
                // pre-create trucking company
                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);

                // clear existing truck transactions
                clearExistingTransactions(testKey);

                // clear existing truck visit
                clearExistingTruckVisit(testKey);

                // remove units if exist
                Unit unit = findActiveUnit(ctrId);
                if (unit != null) {
                    // Purging any active unit for this container lets the unit below be created on
                    // a container that may already have one from an earlier run.
                    unit.purge();
                }

                // create unit
                try {
                    Container ctr = findOrCreateTestContainer(ctrId, "2200");
                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    // create unit associated with line operator
                    final LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                    UnitFacilityVisit ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionDamages",
                        ContextHelper.getThreadFacility(),
                        CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                        CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                        ctr,
                        "", "",
                        mol);
                    unit = ufv.getUfvUnit();
                    // Category and freight kind are set after creation because
                    // createContainerizedUnit takes neither.
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);
                } catch (BizViolation bve) {
                    // doInTransaction declares no checked exceptions, so the checked BizViolation
                    // has to leave as an unchecked BizFailure. That ends the setup transaction
                    // with an exception.
                    throw BizFailure.wrap(bve);
                }

                // create booking
                EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                // The booking uses the same MOL line operator as the unit. It gets one order item:
                // quantity 1000 of type 2200.
                final Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1000), type2200);
            }

        };

        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        // The callback runs and completes here, before any web service call, so the setup data
        // exists when the gate requests are processed.
        pt.invoke(cb);

        // create truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // Submitting single transactions
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));

        // Reading the transaction and its collections below needs an open Hibernate session. Every
        // startHibernateWithUser here is matched by endHibernate.
        startHibernateWithUser(getUserContext());

        // Verify result
        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        TruckTransactionBundle bundle = null;
        // The loop leaves bundle holding the last element the set yields. The assertions below
        // expect that to be the BNDL1 bundle.
        if (tran.getTranBundle() != null) {
            for (TruckTransactionBundle tranBundledEq : (Set<TruckTransactionBundle>) tran.getTranBundle()) {
                bundle = tranBundledEq;
            }
        }
        assertEquals("bundle-nbr", "BNDL1", bundle.getTranbundleNbr());
        assertEquals("eq-type", "2200", bundle.getTranbundleEquipType().getEqtypId());
        endHibernate();
    }

    /**
     * Same setup as testSubmitTransactionBundles under its own testKey. The request is expected to
     * carry out-of-gauge details, and all five must come back as 11.
     */
    public void testSubmitTransactionOogDetails() throws BizViolation {
        final Long testKey = 505L;
        final String ctrId = getCtrId(testKey, 1);

        // pre-create line operator, trucking company, unit and booking
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // pre-create trucking company
                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);

                // clear existing truck transactions
                clearExistingTransactions(testKey);

                // clear existing truck visit
                clearExistingTruckVisit(testKey);

                // remove units if exist
                Unit unit = findActiveUnit(ctrId);
                if (unit != null) {
                    unit.purge();
                }

                // create unit
                try {
                    Container ctr = findOrCreateTestContainer(ctrId, "2200");
                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    // create unit associated with line operator
                    final LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                    UnitFacilityVisit ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionDamages",
                        ContextHelper.getThreadFacility(),
                        CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                        CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                        ctr,
                        "", "",
                        mol);
                    unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);
                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }

                // create booking
                EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                final Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1000), type2200);
            }

        };

        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        // create truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // Submitting single transactions
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));

        startHibernateWithUser(getUserContext());

        // Verify result
        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        assertEquals("is-oog", Boolean.TRUE, tran.getTranIsOog());
        // Comparing through toString checks the number without depending on the getter's numeric
        // type.
        assertEquals("oog-front", "11", tran.getTranOogFront().toString());
        assertEquals("oog-back", "11", tran.getTranOogBack().toString());
        assertEquals("oog-right", "11", tran.getTranOogRight().toString());
        assertEquals("oog-left", "11", tran.getTranOogLeft().toString());
        assertEquals("oog-top", "11", tran.getTranOogTop().toString());
        endHibernate();
    }

    /**
     * Same setup again under its own testKey. Checks that the submitted transaction recorded an
     * IngateInsp stage.
     */
    public void testTruckTransactionStageCreated() throws BizViolation {
        final Long testKey = 506L;
        final String ctrId = getCtrId(testKey, 1);

        // pre-create line operator, trucking company, unit and booking
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // pre-create trucking company
                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);

                // clear existing truck transactions
                clearExistingTransactions(testKey);

                // clear existing truck visit
                clearExistingTruckVisit(testKey);

                // remove units if exist
                Unit unit = findActiveUnit(ctrId);
                if (unit != null) {
                    unit.purge();
                }

                // create unit
                try {
                    Container ctr = findOrCreateTestContainer(ctrId, "2200");
                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    // create unit associated with line operator
                    final LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                    UnitFacilityVisit ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionDamages",
                        ContextHelper.getThreadFacility(),
                        CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                        CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                        ctr,
                        "", "",
                        mol);
                    unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);
                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }

                // create booking
                EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                final Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1000), type2200);
            }

        };

        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        // create truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // Submitting single transactions
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));

        startHibernateWithUser(getUserContext());

        // Verify result

        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        Set stages = tran.getTranStages();
        assertNotNull("Truck Transaction Stages", stages);
        // Stays false unless some stage id matches IngateInsp, ignoring case. The loop stops at
        // the first match.
        Boolean ingateInspRecorded = false;
        for (Object ttStageObj : stages) {
            TruckTransactionStage ttStage = (TruckTransactionStage) ttStageObj;
            if (ttStage.getTtstageId().equalsIgnoreCase("IngateInsp")) {
                ingateInspRecorded = true;
                break;

            }
        }
        assertEquals("Ingate Inspection Recored", Boolean.TRUE, ingateInspRecorded);
        endHibernate();
    }

    /**
     * Two empty storage units are submitted in one multi-transaction request. Each resulting
     * transaction must come back with status OK, sub type RM and unit category STRGE.
     */
    public void testSubmitMultipleRecTransactions() throws BizViolation {
        final Long testKey = 508L;
        final String ctrId1 = getCtrId(testKey, 1);
        final String ctrId2 = getCtrId(testKey, 2);
        // Sized for exactly two transactions in the response. A third tran element would overflow
        // the array, and fewer than two would leave a null slot that fails on unboxing below.
        final Long trangkey[] = new Long[2];

        // pre-create line operator, trucking company and two units
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // pre-create trucking company
                TruckingCompany.findOrCreateTruckingCompany("TC" + testKey);

                // clear existing truck transactions
                clearExistingTransactions(testKey);

                // clear existing truck visit
                clearExistingTruckVisit(testKey);

                // remove units if exist
                Unit unit1 = findActiveUnit(ctrId1);
                if (unit1 != null) {
                    unit1.purge();
                }

                // Both containers are cleared, since the multi-transaction request involves two
                // units.
                Unit unit2 = findActiveUnit(ctrId2);
                if (unit2 != null) {
                    unit2.purge();
                }

                // create unit
                try {
                    Container ctr1 = findOrCreateTestContainer(ctrId1, "2200");
                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    // create unit associated with line operator
                    final LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                    UnitFacilityVisit ufv1 = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionDamages",
                        ContextHelper.getThreadFacility(),
                        CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                        CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                        ctr1,
                        "", "",
                        mol);
                    unit1 = ufv1.getUfvUnit();
                    // STORAGE and MTY here are what the loop at the end checks as category STRGE.
                    unit1.updateCategory(UnitCategoryEnum.STORAGE);
                    unit1.updateFreightKind(FreightKindEnum.MTY);

                    // create unit 2
                    Container ctr2 = findOrCreateTestContainer(ctrId2, "2200");
                    UnitFacilityVisit ufv2 = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionDamages",
                        ContextHelper.getThreadFacility(),
                        CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                        CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                        ctr2,
                        "", "",
                        mol);
                    unit2 = ufv2.getUfvUnit();
                    unit2.updateCategory(UnitCategoryEnum.STORAGE);
                    unit2.updateFreightKind(FreightKindEnum.MTY);

                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }
            }
        };

        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        // create truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // Submitting multiple transactions

        Element eTrans = submitMultipleTransactions(getMessageXml(testKey, "submit-multi-transaction#1"), false);

        List<Element> transactions = eTrans.getChildren();
        assertFalse("Multiple submit Response is Empty", transactions.isEmpty());

        // The iterator and the index advance together, so trangkey[i] holds the key of the i-th
        // tran element in response order.
        Iterator itrTranList = transactions.iterator();
        for (int i = 0; i < transactions.size(); i++) {
            Element tranElement = (Element) itrTranList.next();
            // The attribute is read in the tran element's own namespace.
            trangkey[i] = XmlUtil.getAttributeLongValue(tranElement, "tran-key", tranElement.getNamespace());
        }

        for (int i = 0; i < trangkey.length; i++) {

            // Each transaction is checked in a session of its own, opened and closed on every
            // pass.
            startHibernateWithUser(getUserContext());
            // Verify result
            Long tranGkey = trangkey[i].longValue();
            TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
            if (tran != null) {
                assertEquals("Tran " + i + "Status OK", "OK", tran.getTranStatus().getName());
                assertEquals("Tran " + i + "Sub Type", "RM", tran.getTranSubType().getName());
                assertEquals("Tran " + i + "Unit category", "STRGE", tran.getTranUfv().getUfvUnit().getUnitCategory().getName());
            }

            endHibernate();
        }

    }

    /**
     * Two yard-born empty units are delivered against an equipment delivery order in one request.
     * Each transaction must come back with status OK and sub type DM.
     */
    public void testSubmitMultipleDelTransactions() throws BizViolation {
        final Long testKey = 510L;
        final String ctrId1 = getCtrId(testKey, 1);
        final String ctrId2 = getCtrId(testKey, 2);
        final Long tranGkey[] = new Long[2];

        // remove existing units
        CarinaPersistenceCallback cb1 = new CarinaPersistenceCallback() {
            // Purging happens in a transaction of its own, so the old units are gone and committed
            // before the units below are created for the same container ids.
            protected void doInTransaction() {
                // remove units if exist
                Unit unit1 = findActiveUnit(ctrId1);
                if (unit1 != null) {
                    unit1.purge();
                }

                Unit unit2 = findActiveUnit(ctrId2);
                if (unit2 != null) {
                    unit2.purge();
                }
            }
        };

        PersistenceTemplate pt1 = new PersistenceTemplate(getUserContext());
        pt1.invoke(cb1);

        // pre-create line operator, trucking company, units and delivery order
        CarinaPersistenceCallback cb2 = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // pre-create line operator and trucking company with a line agreement
                final LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                // The trucking company gets a line agreement with MOL, the line operator the
                // delivery order below is created for.
                final TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("TC" + testKey);
                trkc.addLineAgreement(mol, false);

                // clear existing truck transactions
                deleteExistingTransactions(testKey);

                // clear existing truck visit
                deleteExistingTruckVisit(testKey);

                // create unit
                try {
                    Container ctr1 = findOrCreateTestContainer(ctrId1, "2200");
                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    // create yard-born units
                    UnitFacilityVisit ufv1 = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr1, "B221G.1", null);
                    Unit unit1 = ufv1.getUfvUnit();
                    unit1.updateCategory(UnitCategoryEnum.STORAGE);
                    unit1.updateFreightKind(FreightKindEnum.MTY);

                    Container ctr2 = findOrCreateTestContainer(ctrId2, "2200");
                    UnitFacilityVisit ufv2 = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr2, "B221G.2", null);
                    Unit unit2 = ufv2.getUfvUnit();
                    unit2.updateCategory(UnitCategoryEnum.STORAGE);
                    unit2.updateFreightKind(FreightKindEnum.MTY);

                    // create order item
                    EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                    // The delivery order has one item: quantity 1000 of type 2200, the same type
                    // as both containers.
                    EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                    EquipmentOrderItem.findOrCreateOrderItem(edo, Long.valueOf(1000), type2200);

                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }
            }

        };

        // Runs only after cb1 has been invoked, so unit creation always follows the purge.
        PersistenceTemplate pt2 = new PersistenceTemplate(getUserContext());
        pt2.invoke(cb2);

        // create truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // Submitting multiple transactions
        Element eTrans = submitMultipleTransactions(getMessageXml(testKey, "submit-multi-transaction#1"), false);

        List<Element> transactions = eTrans.getChildren();
        assertTrue("Multiple submit Response is not Empty", !transactions.isEmpty());

        Iterator itrTranList = transactions.iterator();
        // Same positional fill as in the receive test: the array has room for two tran elements.
        for (int i = 0; i < transactions.size(); i++) {
            Element tranElement = (Element) itrTranList.next();
            tranGkey[i] = XmlUtil.getAttributeLongValue(tranElement, "tran-key", tranElement.getNamespace());
        }

        for (int i = 0; i < tranGkey.length; i++) {

            startHibernateWithUser(getUserContext());
            // Verify result
            Long transactionGkey = tranGkey[i].longValue();
            TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, transactionGkey);
            if (tran != null) {
                assertEquals("Tran " + i + "Status OK", "OK", tran.getTranStatus().getName());
                assertEquals("Tran " + i + "Sub Type", "DM", tran.getTranSubType().getName());
            }

            endHibernate();
        }

    }
	/**
	 * Checks that resubmitting a transaction picks its next stage from the types set on its
	 * stages.
	 */
	public void testNextStageAssignedFromTranStages()
			throws BizViolation
		{
		// The test key picks this test's message files through getMessageXml and names its test
		// data. Each test in this class uses a different key.
		final Long testKey = 512L;
		final String ctrId = getCtrId(testKey, 1);
		// add some data for us to use
		CarinaPersistenceCallback cb = new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);

				// Removes transactions and the truck visit left from an earlier run under the same
				// test key, so each run starts from the same state.
				clearExistingTransactions(testKey);
				clearExistingTruckVisit(testKey);
				// Ensure Unit Does Not Exists
				Unit unit = findActiveUnit(ctrId);
				// Purges any active unit left under this container id, so a fresh export FCL unit
				// can be created below.
				if (unit != null)
					unit.purge();
				try
				{
					// Create test container
					Container ctr = findOrCreateTestContainer(ctrId, "2200");

					UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
					LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
					LineOperator unk = LineOperator.findOrCreateLineOperator("UNK");
					UnitFacilityVisit ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionDamages",
							ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
							CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
							ctr, "", "", mol);
					unit = ufv.getUfvUnit();
					unit.updateCategory(UnitCategoryEnum.EXPORT);
					unit.updateFreightKind(FreightKindEnum.FCL);

					// Create a pool with pool members
					Pool pool = Pool.findOrCreatePool(testKey.toString(), testKey.toString());
					// The pool gets MOL and UNK as members, each allowed the container equipment
					// class.
					PoolMember poolMember1 = PoolMember.findOrCreatePoolMember(pool, mol, null);
					PoolMemberEqClass.findOrCreatePoolMemberEqClass(poolMember1, EquipClassEnum.CONTAINER);
					PoolMember poolMember2 = PoolMember.findOrCreatePoolMember(pool, unk, null);
					PoolMemberEqClass.findOrCreatePoolMemberEqClass(poolMember2, EquipClassEnum.CONTAINER);

					EquipType type2200 = EquipType.findOrCreateEquipType("2200");
					Booking bkg = createBooking(testKey, LineOperator
							.findOrCreateLineOperator("MOL"));
					// A MOL booking with an order item of quantity 1000 for equipment type 2200,
					// matching the container created above.
					EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
					}
				catch (BizViolation bve)
				{
					// doInTransaction declares no checked exceptions, so the BizViolation is
					// wrapped to fail the setup transaction.
					throw BizFailure.wrap(bve);
				}
			}
		};

		// The setup callback runs in its own transaction before any web service call, so the calls
		// below see the setup data.
		PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
		pt.invoke(cb);
		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		Element eResponse = invokeBasicWSOk(getUserContext(),
	     _scopeIds,
	     createTruckVisit);
		assertEquals("gate-response", eResponse.getName());

  	// locate the truck visit response
  	Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
  	assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
  	Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
  	// Long.valueOf throws NumberFormatException when the attribute is absent, so a missing tv-key
  	// shows up here rather than in the assertion below.
  	Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
  	assertNotNull("tv-key is missing", tvGkey);

  	Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));

  	String stageDone = getMessageXml(testKey, "stage-done");
  	invokeBasicWSOk(getUserContext(),
	     _scopeIds,
	     stageDone);

  	// set the stage types
  	startHibernateWithUser(getUserContext());
  	TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);

  	// The stage is created if the transaction does not have it yet. Ingate is marked STANDARD and
  	// InMtyVerify EXCEPTION, and the assertion after the resubmit expects InMtyVerify as the next
  	// stage.
  	TruckTransactionStage testStage = tran.findOrCreateStageById("Ingate");
  	testStage.setFieldValue(RoadField.TTSTAGE_TYPE, TranStageTypeEnum.STANDARD.getKey());
	TruckTransactionStage testStage2 = tran.findOrCreateStageById("InMtyVerify");
  	testStage2.setFieldValue(RoadField.TTSTAGE_TYPE, TranStageTypeEnum.EXCEPTION.getKey());

  	// The session is closed before the resubmit, so the stage types set above are in place when
  	// the service reads the transaction again.
  	endHibernate();

  	// Submit the transaction again
  	String submitTran2 = getMessageXml(testKey, "submit-transaction#2");
  	// The second message has a %tranGkey% placeholder; putting the first transaction's key there
  	// makes the resubmit act on the same transaction instead of creating a new one.
  	submitTran2 = submitTran2.replace("%tranGkey%", String.valueOf(tranGkey));
  	submitTransaction(submitTran2);

  	// Load Transaction & Validate next stage
  	startHibernateWithUser(getUserContext());
  	TruckTransaction tran2 = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
 	// This is the only check of the test: the next stage must come from the stage types set above.
 	assertEquals("Transaction Next Stage ID", "InMtyVerify", tran2.getTranNextStageId());
 	
 	endHibernate();

		}
	
	/**
	 * Test flex field implementation for truck visit details and transactions.
	 */
	public void testFlexFieldsImplementation() 
		throws BizViolation
		{
		final Long testKey = 511L;
		final String ctrId = getCtrId(testKey, 1);
		GenericUtils.parseDate("2009-10-07 21:49:22", "yyyy-MM-dd hh:mm:ss");
		String testDateStr = "2009-10-07"; 
		// add some data for us to use
		CarinaPersistenceCallback cb = new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);

				clearExistingTransactions(testKey);
				clearExistingTruckVisit(testKey);
				// Ensure Unit Does Not Exists
				Unit unit = findActiveUnit(ctrId);
				if (unit != null)
					unit.purge();
				try
				{
					// Create test container
					Container ctr = findOrCreateTestContainer(ctrId, "2200");

					UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
					LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
					LineOperator unk = LineOperator.findOrCreateLineOperator("UNK");
					UnitFacilityVisit ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionDamages",
							ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
							CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
							ctr, "", "", mol);
					unit = ufv.getUfvUnit();
					unit.updateCategory(UnitCategoryEnum.EXPORT);
					unit.updateFreightKind(FreightKindEnum.FCL);

					// Create a pool with pool members
					Pool pool = Pool.findOrCreatePool(testKey.toString(), testKey.toString());
					PoolMember poolMember1 = PoolMember.findOrCreatePoolMember(pool, mol, null);
					PoolMemberEqClass.findOrCreatePoolMemberEqClass(poolMember1, EquipClassEnum.CONTAINER);
					PoolMember poolMember2 = PoolMember.findOrCreatePoolMember(pool, unk, null);
					PoolMemberEqClass.findOrCreatePoolMemberEqClass(poolMember2, EquipClassEnum.CONTAINER);

					EquipType type2200 = EquipType.findOrCreateEquipType("2200");
					Booking bkg = createBooking(testKey, LineOperator
							.findOrCreateLineOperator("MOL"));
					EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
				}
				catch (BizViolation bve)
				{
					throw BizFailure.wrap(bve);
				}
			}
		};

		PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
		pt.invoke(cb);
		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		Element eResponse = invokeBasicWSOk(getUserContext(),
			     _scopeIds,
			     createTruckVisit);
			assertEquals("gate-response", eResponse.getName());
	
		// locate the truck visit response
		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		final Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		assertNotNull("tv-key is missing", tvGkey);
		// The truck visit flex strings are checked twice: once in the response here and once on
		// the stored entity below.
		assertEquals("Response tvdtlsFlexStr01", "TVSTR5111", eTruckVisit.getAttributeValue("tvdtls-flex-string01"));
		assertEquals("Response tvdtlsFlexStr02", "TVSTR5112", eTruckVisit.getAttributeValue("tvdtls-flex-string02"));
		assertEquals("Response tvdtlsFlexStr03", "TVSTR5113", eTruckVisit.getAttributeValue("tvdtls-flex-string03"));
	
		startHibernateWithUser(getUserContext());
		TimeZone tz = ContextHelper.getThreadUserTimezone();
		Calendar cal = new GregorianCalendar(tz);
		cal.clear();
		// Calendar months are zero-based, so 9 is October. The calendar is built in the thread
		// user's time zone, and clear() above zeroes the milliseconds so that Date equality, which
		// compares exact milliseconds, can hold against the stored and returned values.
		cal.set(2009, 9, 7, 23, 49, 22);
		TruckVisitDetails tvd = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
		assertEquals("TruckVisit tvdtlsFlexStr01", "TVSTR5111", tvd.getTvdtlsFlexString01());
		assertEquals("TruckVisit tvdtlsFlexStr02", "TVSTR5112", tvd.getTvdtlsFlexString02());
		assertEquals("TruckVisit tvdtlsFlexStr03", "TVSTR5113", tvd.getTvdtlsFlexString03());
		// The same instant is expected on the truck visit, in the response and on all four
		// transaction flex dates.
		assertEquals("TruckVisit tvdtlsFlexDate01", cal.getTime(), tvd.getTvdtlsFlexDate01());
		endHibernate();
		
		// The response attribute is parsed with the JVM default time zone, while the expected
		// value was built in the thread user's zone.
		Date responseDate = XmlUtil.getAttributeDateValue(eTruckVisit,
				"tvdtls-flex-date01", eTruckVisit.getNamespace(), TimeZone.getDefault());
		assertEquals("Response tvdtlsFlexDate01", cal.getTime(), responseDate);
		
		/*Now validate flex fields at TRAN level*/
		String submitTransaction = getMessageXml(testKey, "submit-transaction#1");
		Element eTranResponse = invokeBasicWSOk(getUserContext(),
			     _scopeIds,
			     submitTransaction);
		
		Element eSubmitTransactionResponse = eTranResponse.getChild("submit-transaction-response");
		// The children are namespaced, so they are looked up in the response element's namespace;
		// a lookup without it would return null.
		Namespace ns = eSubmitTransactionResponse.getNamespace();

		Element eTruckTrans = eSubmitTransactionResponse.getChild("truck-transactions", ns);

		Element eTruckTran = eTruckTrans.getChild("truck-transaction", ns);
		
		// parseLong throws if the transaction element has no tran-key attribute.
		Long tranGkey = Long.parseLong(eTruckTran.getAttributeValue("tran-key"));
		
		startHibernateWithUser(getUserContext());
		TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
		// The transaction carries eight flex strings and four flex dates, all checked against the
		// stored entity and then against the response.
		assertEquals("Transaction ttdtlsFlexStr01", "TTSTR5111",  tran.getTranFlexString01());
		assertEquals("Transaction ttdtlsFlexStr02", "TTSTR5112",  tran.getTranFlexString02());
		assertEquals("Transaction ttdtlsFlexStr03", "TTSTR5113",  tran.getTranFlexString03());
		assertEquals("Transaction ttdtlsFlexStr04", "TTSTR5114",  tran.getTranFlexString04());
		assertEquals("Transaction ttdtlsFlexStr05", "TTSTR5115",  tran.getTranFlexString05());
		assertEquals("Transaction ttdtlsFlexStr06", "TTSTR5116",  tran.getTranFlexString06());
		assertEquals("Transaction ttdtlsFlexStr07", "TTSTR5117",  tran.getTranFlexString07());
		assertEquals("Transaction ttdtlsFlexStr08", "TTSTR5118",  tran.getTranFlexString08());
		
		assertEquals("Transaction ttdtlsFlexDate01", cal.getTime(),  tran.getTranFlexDate01());
		assertEquals("Transaction ttdtlsFlexDate02", cal.getTime(),  tran.getTranFlexDate02());
		assertEquals("Transaction ttdtlsFlexDate03", cal.getTime(),  tran.getTranFlexDate03());
		assertEquals("Transaction ttdtlsFlexDate04", cal.getTime(),  tran.getTranFlexDate04());
		
		endHibernate();
		
		assertEquals("Response ttdtlsFlexStr01", "TTSTR5111", eTruckTran.getAttributeValue("tran-flex-string01"));
		assertEquals("Response ttdtlsFlexStr02", "TTSTR5112", eTruckTran.getAttributeValue("tran-flex-string02"));
		assertEquals("Response ttdtlsFlexStr03", "TTSTR5113", eTruckTran.getAttributeValue("tran-flex-string03"));
		assertEquals("Response ttdtlsFlexStr04", "TTSTR5114", eTruckTran.getAttributeValue("tran-flex-string04"));
		assertEquals("Response ttdtlsFlexStr05", "TTSTR5115", eTruckTran.getAttributeValue("tran-flex-string05"));
		assertEquals("Response ttdtlsFlexStr06", "TTSTR5116", eTruckTran.getAttributeValue("tran-flex-string06"));
		assertEquals("Response ttdtlsFlexStr07", "TTSTR5117", eTruckTran.getAttributeValue("tran-flex-string07"));
		assertEquals("Response ttdtlsFlexStr08", "TTSTR5118", eTruckTran.getAttributeValue("tran-flex-string08"));
		
		Date tranFlexDate01 = 
			XmlUtil.getAttributeDateValue(eTruckTran, "tran-flex-date01", eTruckVisit.getNamespace(), TimeZone.getDefault());
		Date tranFlexDate02 = 
			XmlUtil.getAttributeDateValue(eTruckTran, "tran-flex-date02", eTruckVisit.getNamespace(), TimeZone.getDefault());
		Date tranFlexDate03 = 
			XmlUtil.getAttributeDateValue(eTruckTran, "tran-flex-date03", eTruckVisit.getNamespace(), TimeZone.getDefault());
		Date tranFlexDate04 = 
			XmlUtil.getAttributeDateValue(eTruckTran, "tran-flex-date04", eTruckVisit.getNamespace(), TimeZone.getDefault());
		
		assertEquals("Response ttdtlsFlexDate01", cal.getTime(), tranFlexDate01);
		assertEquals("Response ttdtlsFlexDate02", cal.getTime(), tranFlexDate02);
		assertEquals("Response ttdtlsFlexDate03", cal.getTime(), tranFlexDate03);
		assertEquals("Response ttdtlsFlexDate04", cal.getTime(), tranFlexDate04);
		}
	
	/**
	 * Checks that a truck visit with no transactions can be canceled and that the response reports
	 * status CANCEL.
	 */
	public void testCancelTruckVisitWithNoTransactions()
    throws BizViolation
	  {
	  final Long testKey = 513L;

	  // add some data for us to use
	  CarinaPersistenceCallback cb = new CarinaPersistenceCallback()
	  {
	  	protected void doInTransaction()
	  	{
	  		// create test trucking company
	  		TruckingCompany.findOrCreateTruckingCompany("TC" + testKey);

	  		clearExistingTransactions(testKey);
	  		clearExistingTruckVisit(testKey);
	  	}
	  };

	  PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
	  pt.invoke(cb);

	  // add a truck visit
	  String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
	  Element eResponse = invokeBasicWSOk(getUserContext(),
        _scopeIds,
        createTruckVisit);
	  assertEquals("gate-response", eResponse.getName());
	  // locate the truck visit response
	  Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
	  assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
	  Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
	  final Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
	  assertNotNull("tv-key is missing", tvGkey);

	  // cancel the truck visit
	  String cancelTruckVisit = getMessageXml(testKey, "cancel-truck-visit");
	  eResponse = invokeBasicWSOk(getUserContext(),
        _scopeIds,
        cancelTruckVisit);
	  assertEquals("gate-response", eResponse.getName());
	  // locate the cancel response
	  Element eCancelTruckVisitResponse = eResponse.getChild("cancel-truck-visit-response");
	  assertNotNull("<cancel-truck-visit-response>", eCancelTruckVisitResponse);

	  // Status is read in the namespace of the returned truck visit element.
	  Element eCanceledTruckVisit = getTruckVisitElement(eCancelTruckVisitResponse);
	  Namespace outNs = eCanceledTruckVisit.getNamespace();
	  String tvStatus = XmlUtil.getAttributeStringValue(eCanceledTruckVisit, "status", outNs);
	  assertEquals("Truck visit status", "CANCEL", tvStatus);
	  }


    /* In this test , we want to test :
    		1. Enter, but not complete transactions on a truck visit.
    		2. Cancel the Truck  visit */

    public void testCancelTruckVisitWithActiveTrans() throws BizViolation {

        final Long testKey = 514l;
        String ctrId1 = getCtrId(testKey,1);
        String ctrId2 = getCtrId(testKey,2);

        // Sized for exactly the two containers set up below. The response must hold exactly two
        // transactions. A third would overflow this array in the loop at line 108, and a missing
        // one leaves a null that fails on longValue() at line 117.
        Long[] trangkey = new Long[2];
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany.findOrCreateTruckingCompany("TC"+testKey);
                // Clearing by testKey and purging any active unit for these ids lets a rerun start
                // from the same state. Each test uses its own testKey (514 to 518) so that their
                // cleanups do not touch each other's data.
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
                Unit unit1=findActiveUnit(ctrId1);
                if (unit1!=null) unit1.purge();
                Unit unit2=findActiveUnit(ctrId2);
				if (unit2!=null) unit2.purge();
                try{
                    Container ctr1=findOrCreateTestContainer(ctrId1, "2200");
                    UnitManager umgr=(UnitManager)Roastery.getBean("unitManager");
                    LineOperator mol=LineOperator.findOrCreateLineOperator("MOL");
                    UnitFacilityVisit ufv1=umgr.createContainerizedUnit("MAHERGateSaTestSuite.testCancelTruckVisitWithActiveTrans",
                            ContextHelper.getThreadFacility(),
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                            CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex())
                            , ctr1, "","", mol);
                    unit1=ufv1.getUfvUnit();
                    // Storage category and empty freight kind are what the assertions at lines
                    // 121-122 rely on, with subtype RM and category STRGE.
                    unit1.updateCategory(UnitCategoryEnum.STORAGE);
                    unit1.updateFreightKind(FreightKindEnum.MTY);

                    Container ctr2=findOrCreateTestContainer(ctrId2, "2200");
                    UnitFacilityVisit ufv2=umgr.createContainerizedUnit("MAHERGateSaTestSuite.testCancelTruckVisitWithActiveTrans",
                            ContextHelper.getThreadFacility(),
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                            CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex())
                            , ctr2, "","", mol);
                    unit2=ufv2.getUfvUnit();
                    unit2.updateCategory(UnitCategoryEnum.STORAGE);
                    unit2.updateFreightKind(FreightKindEnum.MTY);

                } catch (BizViolation bve) {
                    // doInTransaction declares no checked exceptions, so BizViolation is wrapped
                    // as the unchecked BizFailure to leave the callback.
                    throw BizFailure.wrap(bve);
                }
            }


        };

        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        // Setup runs and commits in its own transaction before any web-service call, so the gate
        // requests below can find the trucking company and units.
        pt.invoke(cb);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals( "gate-response", eResponse.getName() );
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        String submitTran = getMessageXml(testKey, "submit-multi-transaction#1");
        Element eTrans=submitMultipleTransactions(submitTran, false);

		// One child element per submitted transaction. The iterator and the index advance
		// together, bounded by the list size.
		List<Element> transactions = eTrans.getChildren();
		assertTrue("Multiple submit Response is not Empty", !transactions.isEmpty());
		Iterator itrTranList = transactions.iterator();
        for (int i=0; i<transactions.size();i++){
            Element tranElement = (Element)itrTranList.next();
            trangkey[i]=XmlUtil.getAttributeLongValue(tranElement,"tran-key",tranElement.getNamespace());

        }

        //Check the status of transaction
        for (int i=0; i<trangkey.length;i++){
            // Each check opens and closes its own Hibernate session as the test user, separate
            // from the one the web service used.
            startHibernateWithUser(getUserContext());
            Long tranGkey = trangkey[i].longValue();
            TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
            if (tran != null) {
                assertEquals("Tran "+i+"Status OK","OK",tran.getTranStatus().getName());
                assertEquals("Tran "+i+"Sub Type","RM",tran.getTranSubType().getName());
                assertEquals("Tran "+i+"Unit category","STRGE",tran.getTranUfv().getUfvUnit().getUnitCategory().getName());
            }
            endHibernate();
        }

        //Cancel Truck visit while its transactions are still active; the truck visit status stays OK.

        String cancelTruckVisit = getMessageXml(testKey, "cancel-truck-visit");
        // Unlike the create call, this uses invokeBasicWS instead of invokeBasicWSOk. The test
        // relies only on getting a gate response back and on the visit status that follows.
        eResponse = invokeBasicWS(getUserContext(), _scopeIds, cancelTruckVisit, false, null);
        assertEquals( "gate-response", eResponse.getName());
        Element eCancelTruckVisitResponse = eResponse.getChild("cancel-truck-visit-response");
        assertNotNull("<cancel-truck-visit-response>",eCancelTruckVisitResponse);
        Element eCanceledTruckVisit = getTruckVisitElement(eCancelTruckVisitResponse);
        Namespace outNs = eCanceledTruckVisit.getNamespace();
        String tvStatus = XmlUtil.getAttributeStringValue(eCanceledTruckVisit, "status", outNs);
        // With transactions still active, the cancel must leave the visit at status OK. Compare
        // line 218: once the only transaction has been cancelled, the same request yields CANCEL.
        assertEquals("Truck visit status","OK",tvStatus);
    }


    /* In this test , we want to test :
               1. Enter a transaction on a truck visit and cancel it.
               2. Cancel the Truck visit */


    public void testCancelTruckVisitWithCanceledTrans() throws BizViolation {
        final Long testKey = 515l;
        String ctrId = getCtrId(testKey,1);

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany.findOrCreateTruckingCompany("TC"+testKey);

                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
                Unit unit1=findActiveUnit(ctrId);
                if (unit1!=null) unit1.purge();

                try{
                    Container ctr1=findOrCreateTestContainer(ctrId, "2200");
                    UnitManager umgr=(UnitManager)Roastery.getBean("unitManager");
                    LineOperator mol=LineOperator.findOrCreateLineOperator("MOL");
                    UnitFacilityVisit ufv1=umgr.createContainerizedUnit("MAHERGateSaTestSuite.testCancelTruckVisitWithCanceledTrans",
                            ContextHelper.getThreadFacility(),
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                            CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex())
                            , ctr1, "","", mol);
                    unit1=ufv1.getUfvUnit();
                    unit1.updateCategory(UnitCategoryEnum.STORAGE);
                    unit1.updateFreightKind(FreightKindEnum.MTY);

                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }
            }

        };

        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals( "gate-response", eResponse.getName() );
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        String submitTransaction = getMessageXml(testKey, "submit-transaction#1");
        Long tranGkey = submitTransaction(submitTransaction);

        //Check the status of transaction
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        assertEquals("tran-status", "OK", tran.getTranStatus().getName());
        endHibernate();

        //Cancel Transaction
        String cancelTruckTransaction = getMessageXml(testKey, "cancel-truck-transaction");
        // The cancel template carries a %tranGkey% placeholder. It must be replaced with the key
        // returned by the submit, or the cancel will not target that transaction.
        cancelTruckTransaction = cancelTruckTransaction.replace("%tranGkey%", String.valueOf(tranGkey));
        IArgoWebService ws = new ArgoWebServicesFacade(getUserContext());
        // This goes through the generic Argo facade instead of the gate helpers. A common-response
        // status of "0" is required, and the first message becomes the failure text.
        GenericInvokeResponseWsType wsResponse = ws.genericInvoke(getScopeCoordinates(), cancelTruckTransaction);
        ResponseType commonResponse = wsResponse.getCommonResponse();
        assertEquals(get1stMessage(commonResponse), "0", commonResponse.getStatus());

        //Cancel Truck visit
        String cancelTruckVisit = getMessageXml(testKey, "cancel-truck-visit");
        // This uses invokeBasicWSOk because, with its one transaction cancelled first, the visit
        // cancel is expected to go through.
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, cancelTruckVisit);
        assertEquals( "gate-response", eResponse.getName() );
        Element eCancelTruckVisitResponse = eResponse.getChild("cancel-truck-visit-response");
        assertNotNull("<cancel-truck-visit-response>", eCancelTruckVisitResponse);
        Element eCanceledTruckVisit = getTruckVisitElement(eCancelTruckVisitResponse);
        Namespace outNs = eCanceledTruckVisit.getNamespace();
        String tvStatus = XmlUtil.getAttributeStringValue(eCanceledTruckVisit, "status", outNs);
        assertEquals("Truck visit status","CANCEL",tvStatus);
    }

    // Tests that the line id and container operator are set correctly on a submitted truck transaction.
    public void testSubmitTransactionWithTranLine() throws BizViolation {
        final Long testKey = 516l;
        String ctrId = getCtrId(testKey,1);

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
                EquipType equipType = EquipType.findOrCreateEquipType("2200");
                LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                LineOperator mae = LineOperator.findOrCreateLineOperator("MAE");

                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
                Unit unit=findActiveUnit(ctrId);
                if (unit != null) unit.purge();

                try{
                    Container ctr=findOrCreateTestContainer(ctrId, equipType.getEqtypId());
                    // The container's equipment operator is MAE, while the unit's line and the
                    // booking are MOL. The assertions at lines 281 and 282 expect MOL for both
                    // line id and container operator, so the transaction must take its operator
                    // from the line, not from the container record.
                    ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, mae.getBzuGkey());

                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    UnitFacilityVisit ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionDamages",
                            ContextHelper.getThreadFacility(),
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                            CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex())
                            , ctr, "","", mol);
                    unit = ufv.getUfvUnit();
                    // Export full, plus a booking under testKey, is the setup the submit message
                    // is built against.
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);

                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }

                // Create a booking with an order item for the container's equipment type.
                Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1000), equipType);
            }

        };

        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals( "gate-response", eResponse.getName() );
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        String submitTransaction = getMessageXml(testKey, "submit-transaction#1");
        Long tranGkey = submitTransaction(submitTransaction);

        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        assertEquals("tran line id", "MOL", tran.getTranLineId());
        assertEquals("tran container operator", "MOL", tran.getTranCtrOperator().getBzuId());
        endHibernate();
    }

    // Tests that the reefer fault code and fuel level are stored on a submitted truck transaction.
    public void testSubmitTransactionWithReeferFaultCodeFuelLevel() throws BizViolation {
        final Long testKey = 517l;
        String ctrId = getCtrId(testKey,1);

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
                EquipType equipType = EquipType.findOrCreateEquipType("2200");
                LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");

                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
                Unit unit=findActiveUnit(ctrId);
                if (unit != null) unit.purge();

                try{
                    Container ctr=findOrCreateTestContainer(ctrId, equipType.getEqtypId());
                    ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, mol.getBzuGkey());

                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    UnitFacilityVisit ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionDamages",
                            ContextHelper.getThreadFacility(),
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                            CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex())
                            , ctr, "","", mol);
                    unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);

                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }

                // Create a booking with an order item for the container's equipment type.
                Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1000), equipType);
            }

        };

        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals( "gate-response", eResponse.getName() );
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        String submitTransaction = getMessageXml(testKey, "submit-transaction#1");
        Long tranGkey = submitTransaction(submitTransaction);

        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        assertEquals("tran fault code", "F10", tran.getTranReeferFaultCode());
        // Compared through toString, so a stored level of 10 must print as "10.0".
        assertEquals("tran fuel level", "10.0", tran.getTranReeferFuelLevel().toString());
        endHibernate();
    }

    // Tests that the chassis safe and tare weights are stored on a submitted truck transaction.
    public void testSubmitTransactionWithChsWeightsNoMaster() throws BizViolation {
        final Long testKey = 518l;
        String ctrId = getCtrId(testKey,1);
        // The chassis id is fixed, not derived from getCtrId, and no chassis is created in setup.
        // The asserted weights are therefore not taken from an equipment record made here.
        String chsId = "MHCU518.1";

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
                EquipType equipType = EquipType.findOrCreateEquipType("2200");
                LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");

                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
                // This clears every unit for the container id, where the other tests purge only
                // the active one.
                BaseRoadTestCase.clearAllUnits(ctrId);

                try{
                    Container ctr=findOrCreateTestContainer(ctrId, equipType.getEqtypId());
                    ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, mol.getBzuGkey());

                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    UnitFacilityVisit ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionDamages",
                            ContextHelper.getThreadFacility(),
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                            CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex())
                            , ctr, "","", mol);
                    Unit unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);
                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }

                // Create a booking with an order item for the container's equipment type.
                Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1000), equipType);
            }

        };

        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals( "gate-response", eResponse.getName() );
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        String submitTransaction = getMessageXml(testKey, "submit-transaction#1");
        Long tranGkey = submitTransaction(submitTransaction);

        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        // Both weights are compared as strings: 30000 must print as "30000.0" and 1000 as
        // "1000.0".
        assertEquals("tran chs safe weight", "30000.0", tran.getTranChsSafeWeight().toString());
        assertEquals("tran chs tare weight", "1000.0", tran.getTranChsTareWeight().toString());
        endHibernate();
    }

    /**
     * Tests the chassis weights recorded on the transaction and on the chassis master record
     * when the chassis master has its own tare/safe weights.
     *
     * Uses test-key 519.
     */
    public void testSubmitTransactionWithChsWeightsFromMaster() throws BizViolation {
        final Long testKey = 519L;
        final String ctrId = getCtrId(testKey, 1);
        // For key 519 this gives "MHCU519.1"; the asserts at the end look the chassis up again by
        // this id.
        final String chsId = "MHCU" + testKey + ".1";

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
                EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                EquipType.findOrCreateEquipType("4230");
                LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");

                // Clear existing transactions, truck visit and units
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
                BaseRoadTestCase.clearAllUnits(ctrId);

                // Create/get the container and set the operator
                try {
                    Container ctr = findOrCreateTestContainer(ctrId, type2200.getEqtypId());
                    // The container operator is MOL, the same line used for the booking below.
                    ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, mol.getBzuGkey());

                    // Create/get the chassis and set its master weights
                    Chassis chs = findOrCreateTestChs(chsId);
                    Equipment chsEq = Equipment.findEquipment(chs.getEqIdFull());
                    // These master weights are what the asserts compare against: the master's tare
                    // is expected to end at 1000.0 instead of 2000.0, while its safe weight is
                    // expected to keep 35000.0.
                    chsEq.updateEqTareWtKg(2000.0);
                    chsEq.updateEqSafeWtKg(35000.0);

                    // Create the unit on the container
                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    // The unit is created as an export FCL container, set on the next lines,
                    // before the gate transaction is submitted.
                    UnitFacilityVisit ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionDamages",
                            ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                            CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), ctr, "", "", mol);
                    Unit unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);
                } catch (BizViolation bve) {
                    // Callback code cannot throw the checked BizViolation, so it is rethrown
                    // wrapped and aborts the setup transaction.
                    throw BizFailure.wrap(bve);
                }

                // Create booking
                Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                // Order item for 1000 of type 2200, the same type as the test container.
                EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
            }
        };

        // Run the setup in a transaction
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        // All setup above runs in one transaction here, before any web-service call is made.
        pt.invoke(cb);

        // Create the truck-visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        // Long.valueOf throws NumberFormatException if tv-key is missing, so that case fails here
        // rather than at the assert below.
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // Submit the transaction
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));

        // Check the chassis weights on the transaction and on the chassis
        startHibernateWithUser(getUserContext());
        // The loads and getters run between startHibernateWithUser and endHibernate, so every
        // assert reads within that open session.
        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        // The transaction is expected to hold 30000.0 and 1000.0, unlike the 35000.0 and 2000.0
        // written to the master in setup.
        assertEquals("tran chs safe weight", "30000.0", tran.getTranChsSafeWeight().toString());
        assertEquals("tran chs tare weight", "1000.0", tran.getTranChsTareWeight().toString());
        Equipment chsEq = Equipment.findEquipment(chsId);
        assertEquals(" chs safe weight", "35000.0", chsEq.getEqSafeWeightKg().toString());
        assertEquals(" chs tare weight", "1000.0", chsEq.getEqTareWeightKg().toString());
        endHibernate();
    }

    /**
     * Tests that the submitted transaction records the chassis as owner's.
     *
     * Uses test-key 520.
     */
    public void testSubmitTransactionWithChsIsOwner() throws BizViolation {
        final Long testKey = 520L;
        final String ctrId = getCtrId(testKey, 1);

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
                EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");

                // Clear existing transactions, truck visit and unit
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
                // Only the active unit for the container is purged here; the previous test clears
                // all units for its id instead.
                Unit unit = findActiveUnit(ctrId);
                if (unit != null) {
                    unit.purge();
                }

                // Create/get the container and set the operator
                try {
                    Container ctr = findOrCreateTestContainer(ctrId, type2200.getEqtypId());
                    ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, mol.getBzuGkey());

                    // Create the unit on the container
                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    UnitFacilityVisit ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionDamages",
                            ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                            CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), ctr, "", "", mol);
                    unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);
                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }

                // Create booking
                Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
            }
        };

        // Run the setup in a transaction
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        // Create the truck-visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // Submit the transaction
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));

        // Check the chassis-is-owner flag on the transaction
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        assertEquals("tran chs is owner", Boolean.TRUE, tran.getTranChsIsOwners());
        endHibernate();
    }

    /**
     * Tests the TRUCK_TRANSACTION_RESPONSE_ATTACHMENT can be set to change where the <truck-transactions>
     * should be located.
     *
     * Uses test-key 521.
     */
    public void testTransactionInResponsePlacement() throws BizViolation {
        final Long testKey = 521L;
        final String[] ctrIds = getCtrIds(testKey, 1);

        // Runs before the test as well as in finally, so leftovers from an earlier aborted run
        // cannot change the results.
        clearTransactionsAndUnits(testKey, ctrIds);

        // Run this whole thing in a try/finally to reset the TRUCK_TRANSACTION_RESPONSE_ATTACHMENT to "RESPONSE"
        try {
            startHibernateWithUser(getUserContext());
            TruckingCompany.findOrCreateTruckingCompany("TC" + testKey);
            endHibernate();

            // Create the truck-visit
            createTruckVisit(testKey);

            // Submit the transaction
            submitTransaction(getMessageXml(testKey, "submit-transaction#1"));

            // Set config param to RESPONSE
            startHibernateWithUser(getUserContext());
            // The setting is stored at OPERATOR scope, so other tests under the same operator see
            // it until the finally block resets it.
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT, "RESPONSE",
                    ArgoScope.OPERATOR, ContextHelper.getThreadOperatorKey());
            endHibernate();

            // Check the position is <response><truck-transactions>
            Element eRequestVisitDetailsResponse1 = requestVisitDetails(getMessageXml(testKey, "request-visit-details"), null, null);
            Element eTruckVisit = eRequestVisitDetailsResponse1.getChild("truck-visit");
            // With RESPONSE, <truck-transactions> is a sibling of <truck-visit> under the response
            // and is not nested inside it.
            Element eTransactions = eRequestVisitDetailsResponse1.getChild("truck-transactions");
            Element eTransactionsEmbedded = eTruckVisit.getChild("truck-transactions");
            assertNotNull("<truck-visit>", eTruckVisit);
            assertNotNull("<truck-transactions>", eTransactions);
            assertNull("<truck-transactions> (embedded)", eTransactionsEmbedded);

            // Set config param to TRUCK_VISIT
            startHibernateWithUser(getUserContext());
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT, "TRUCK_VISIT",
                    ArgoScope.OPERATOR, ContextHelper.getThreadOperatorKey());
            endHibernate();

            // Check the position is <truck-visit><truck-transactions>
            Element eRequestVisitDetailsResponse2 = requestVisitDetails(getMessageXml(testKey, "request-visit-details"), null, null);
            Element eTruckVisit1 = eRequestVisitDetailsResponse2.getChild("truck-visit");
            // With TRUCK_VISIT the placement is reversed: it is nested in <truck-visit> and absent
            // at the top level.
            Element eTransactions1 = eRequestVisitDetailsResponse2.getChild("truck-transactions");
            Element eTransactionsEmbedded1 = eTruckVisit1.getChild("truck-transactions");
            assertNotNull("<truck-visit>", eTruckVisit1);
            assertNull("<truck-transactions>", eTransactions1);
            assertNotNull("<truck-transactions> (embedded)", eTransactionsEmbedded1);

        } finally {
            // Runs even when an assert fails, so the next run starts without this key's
            // transactions or units.
            clearTransactionsAndUnits(testKey, ctrIds);

            // Make sure to reset TRUCK_TRANSACTION_RESPONSE_ATTACHMENT to "RESPONSE"
            startHibernateWithUser(getUserContext());
            // Restores RESPONSE, the placement the other tests expect.
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT, "RESPONSE",
                    ArgoScope.OPERATOR, ContextHelper.getThreadOperatorKey());
            endHibernate();
        }
    }

    /**
     * Tests the truck visit and transaction details returned by list-transactions.
     *
     * Uses test-key 522.
     */
    public void testDetailedResponse() throws BizViolation {
        final Long testKey = 522L;
        final String testId = String.valueOf(testKey);
        final String[] ctrIds = getCtrIds(testKey, 2);

        clearTransactionsAndUnits(testKey, ctrIds);

        try {
            // Set config param to TRUCK_VISIT
            startHibernateWithUser(getUserContext());
            // The list-transactions checks below look for <truck-transactions> inside
            // <truck-visit>, which needs this setting.
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT, "TRUCK_VISIT",
                    ArgoScope.OPERATOR, ContextHelper.getThreadOperatorKey());
            endHibernate();

            startHibernateWithUser(getUserContext());
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("TC" + testKey);
            trkc.setBzuName("Trucking Co " + testKey);
            LineOperator line = LineOperator.findOrCreateLineOperator("line" + testKey);
            line.setFieldValue(ArgoRefField.BZU_NAME, "ctr operator " + testKey);

            // The container operator is given a name so that operator-name can be returned on
            // <container>.
            Container ctr = findOrCreateTestContainer(ctrIds[0], "2200");
            ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());
            endHibernate();

            // Create the truck-visit
            createTruckVisit(testKey);

            // Submit two transactions
            Long tranGkey1 = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));
            Long tranGkey2 = submitTransaction(getMessageXml(testKey, "submit-transaction#2"));

            // List the first transaction and check the returned attributes and sub-elements
            Element eTranList = callWS("list-transactions", getMessageXml(testKey, "list-transactions#1").replace("%tranGkey%", String.valueOf(tranGkey1)));
            Element eTruckVisits = eTranList.getChild("truck-visits");
            assertNotNull("truck-visits", eTruckVisits);
            List<Element> truckVisitList = eTruckVisits.getChildren();
            assertEquals("# of truck visits", 1, truckVisitList.size());
            Element eTruckVisit = truckVisitList.get(0);
            Map<String, String> truckVisitAttributeMap = getAttributeMap(eTruckVisit);
            // The attribute counts are exact, so any attribute added to or removed from the
            // response breaks these asserts.
            assertEquals("# of <truck-visit> attributes", 4, truckVisitAttributeMap.size());
            assertTrue("attribute tv-key missing", truckVisitAttributeMap.containsKey("tv-key"));
            assertTrue("attribute gos-tv-key missing", truckVisitAttributeMap.containsKey("gos-tv-key"));
            assertTrue("attribute status missing", truckVisitAttributeMap.containsKey("status"));
            assertTrue("attribute entered missing", truckVisitAttributeMap.containsKey("entered"));
            assertEquals("# of truck-visit sub-elements", 2, eTruckVisit.getChildren().size());

            Element eTruckingCo = eTruckVisit.getChild("trucking-co");
            assertNotNull("<trucking-co>", eTruckingCo);
            Map<String, String> truckingCoAttributeMap = getAttributeMap(eTruckingCo);
            assertEquals("# of <truck-visit> attributes", 2, truckingCoAttributeMap.size());
            assertTrue("attribute id missing", truckingCoAttributeMap.containsKey("id"));
            assertTrue("attribute name missing", truckingCoAttributeMap.containsKey("name"));

            Element eTruckTransactions = eTruckVisit.getChild("truck-transactions");
            List<Element> truckTransactions = eTruckTransactions.getChildren();
            assertEquals("# of transactions", 1, truckTransactions.size());
            Element eTruckTransaction = truckTransactions.get(0);
            assertNotNull("<truck-transaction>", eTruckTransaction);
            Map<String, String> tranAttributeMap = getAttributeMap(eTruckTransaction);
            assertEquals("# of <truck-visit> attributes", 5, tranAttributeMap.size());
            assertTrue("attribute tran-nbr missing", tranAttributeMap.containsKey("tran-nbr"));
            assertTrue("attribute tran-type missing", tranAttributeMap.containsKey("tran-type"));
            assertTrue("attribute status missing", tranAttributeMap.containsKey("status"));

            List<Element> tranChildren = eTruckTransaction.getChildren();
            assertEquals("# of transaction sub-elements", 1, tranChildren.size());
            Element eContainer = eTruckTransaction.getChild("container");
            assertNotNull("<container>", eContainer);
            Map<String, String> ctrAttributeMap = getAttributeMap(eContainer);
            assertEquals("# of <container> attributes", 3, ctrAttributeMap.size());
            assertTrue("attribute eqid missing", ctrAttributeMap.containsKey("eqid"));
            assertTrue("attribute operator-id missing", ctrAttributeMap.containsKey("operator-id"));
            assertTrue("attribute operator-name missing", ctrAttributeMap.containsKey("operator-name"));

            // List with the second message and find this test's OK truck visit
            Element eTranList1 = callWS("list-transactions", getMessageXml(testKey, "list-transactions#2"));
            Element eTruckVisits1 = eTranList1.getChild("truck-visits");
            assertNotNull("truck-visits", eTruckVisits1);
            List<Element> truckVisitList1 = eTruckVisits1.getChildren();
            Element eTruckVisitOK = null;
            // The loop stops at the first visit with status OK and gos-tv-key equal to "522". If
            // none matches, eTruckVisitOK stays null and the getChild call after the loop throws
            // NullPointerException.
            for (Iterator<Element> itr = truckVisitList1.iterator(); itr.hasNext() && eTruckVisitOK == null;) {
                Element eTruckVisit1 = itr.next();
                if ("OK".equals(eTruckVisit1.getAttributeValue("status")) && testId.equals(eTruckVisit1.getAttributeValue("gos-tv-key"))) {
                    eTruckVisitOK = eTruckVisit1;
                }
            }

            // Both submitted transactions are expected under this one visit.
            Element eTruckTransactions1 = eTruckVisitOK.getChild("truck-transactions");
            List<Element> truckTransactions1 = eTruckTransactions1.getChildren();
            assertEquals("# of transactions", 2, truckTransactions1.size());


            // Make tran#2 older than tran#1
            startHibernateWithUser(getUserContext());
            TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey2);
            // This sets the creation time of tran#2 to epoch zero. The rerun below then expects
            // one transaction instead of two, so the list-transactions#2 request must leave out a
            // transaction created that early.
            tran.setTranCreated(new Date(0L)); // The beginning of time
            // Ends the session so the changed creation time is visible to the web-service call.
            endHibernate();

            // rerun the detailed list
            Element eTranList2 = callWS("list-transactions", getMessageXml(testKey, "list-transactions#2"));
            Element eTruckVisits2 = eTranList2.getChild("truck-visits");
            assertNotNull("truck-visits", eTruckVisits2);
            List<Element> truckVisitList2 = eTruckVisits2.getChildren();
            Element eTruckVisitOK1 = null;
            for (Iterator<Element> itr = truckVisitList2.iterator(); itr.hasNext() && eTruckVisitOK1 == null;) {
                Element eTruckVisit1 = itr.next();
                if ("OK".equals(eTruckVisit1.getAttributeValue("status")) && testId.equals(eTruckVisit1.getAttributeValue("gos-tv-key"))) {
                    eTruckVisitOK1 = eTruckVisit1;
                }
            }

            Element eTruckTransactions2 = eTruckVisitOK1.getChild("truck-transactions");
            List<Element> truckTransactions2 = eTruckTransactions2.getChildren();
            assertEquals("# of transactions", 1, truckTransactions2.size());

        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     * Test that if the chassis is not in Carina, it is created with the specified
     * chassis owner and operator.
     *
     * Uses test-key 523.
     */
    public void testCreateNewChassisWithSpecifiedChsOwnerAndOperator() throws BizViolation {
        final Long testKey = 523L;
        final String ctrId = getCtrId(testKey, 1);

        // For key 523 the chassis id is "CHSUM523"; it is purged in setup so the submission has to
        // create it.
        final String chsId = "CHSUM" + testKey;

        final String lineId = "MAH" + testKey;
        final String chsOwner = "MAO" + testKey;
        // Owner and operator use the same id, "MAO523", so the two lookups below resolve to the
        // same line operator.
        final String chsOperator = "MAO" + testKey;

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany.findOrCreateTruckingCompany("TC" + testKey);

                // Clear existing transactions, truck visit, unit and chassis
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
                Unit unit = findActiveUnit(ctrId);
                if (unit != null) {
                    unit.purge();
                }
                // If equipment with this id already existed, the submission would use it instead
                // of creating the chassis with the requested owner and operator.
                Equipment eq = Equipment.findEquipment(chsId);
                if (eq != null) {
                    eq.purge();
                }

                LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
                LineOperator.findOrCreateLineOperator(chsOwner);
                LineOperator.findOrCreateLineOperator(chsOperator);

                EquipType type2200 = EquipType.findOrCreateEquipType("2200");

                // Create booking for the line
                Booking bkg = createBooking(testKey, line);
                EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
            }
        };

        // Run the setup in a transaction
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        // Create the truck-visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // Submit the transaction
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));

        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        // Status must be OK; the chassis checks below only make sense for a completed transaction.
        assertEquals("tran-status", "OK", tran.getTranStatus().getName());

        Unit unit = tran.getTranUnit();
        // The chassis is reached as the carriage unit of the container's unit, so the container
        // unit has to be mounted on it.
        Unit chsUnit = unit.getCarriageUnit();
        assertNotNull(chsUnit);
        Equipment chsEq = chsUnit.getPrimaryEq();
        assertNotNull(chsEq);
        assertNotNull(chsEq.getEquipmentOperator());
        assertEquals(chsOperator, chsEq.getEquipmentOperatorId());
        assertNotNull(chsEq.getEquipmentOwner());
        assertEquals(chsOwner, chsEq.getEquipmentOperatorId());
        endHibernate();
    }

	/**
     * Checks that a new chassis gets the given chassis operator as its operator and owner
     */
    public void testCreateNewChassisWithSpecifiedChsOperator() throws BizViolation {
        final Long testKey = 524L;

        final String ctrId = getCtrId(testKey, 1);
        final String lineId = "MAH" + testKey;
        final String chsId = "CHSUM" + testKey;
        final String chsOperator = "MAO" + testKey;

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany.findOrCreateTruckingCompany("TC" + testKey);
                
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);

                Unit unit1 = findActiveUnit(ctrId);
                if (unit1 != null) {
                    unit1.purge();
                }

                Equipment eq = Equipment.findEquipment(chsId);
                if (eq != null) {
                	eq.purge();
                }
                
                LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
                
                LineOperator.findOrCreateLineOperator(chsOperator);
                
                EquipType  type2200  = EquipType.findOrCreateEquipType("2200");
                
                Booking bkg = createBooking(testKey, line);
                EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
            }
        };
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        // Create truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // Submit transaction
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));
        
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction)
                Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        assertEquals("tran-status", "OK", tran.getTranStatus().getName());
        Unit unit = tran.getTranUnit();
        UnitEquipment chsEq = unit.getUnitCarriageUe();
        assertNotNull(chsEq);
        Equipment eq = chsEq.getUeEquipment();
        assertNotNull(eq);
        assertNotNull(eq.getEquipmentOperator());
        assertEquals(chsOperator, eq.getEquipmentOperator().getBzuId());
        assertNotNull(eq.getEquipmentOwner());
        assertEquals(chsOperator, eq.getEquipmentOwner().getBzuId());
        endHibernate();
    }

    /**
     * Checks that a new chassis gets the transaction's line as its operator and owner
     */
    public void testCreateNewChassisWithTranLine() throws BizViolation {
        final Long testKey = 525L;

        final String ctrId = getCtrId(testKey, 1);
        final String lineId = "MAH" + testKey;
        final String chsId = "CHSUM" + testKey;

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany.findOrCreateTruckingCompany("TC" + testKey);
                
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);

                Unit unit1 = findActiveUnit(ctrId);
                if (unit1 != null) {
                    unit1.purge();
                }

                Equipment eq = Equipment.findEquipment(chsId);
                if (eq != null) {
                	eq.purge();
                }
                
                LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
                
                EquipType  type2200  = EquipType.findOrCreateEquipType("2200");
                
                Booking bkg = createBooking(testKey, line);
                EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
            }
        };
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        // Create truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // Submit transaction
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));
        
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction)
                Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        assertEquals("tran-status", "OK", tran.getTranStatus().getName());
        Unit unit = tran.getTranUnit();
        UnitEquipment chsEq = unit.getUnitCarriageUe();
        assertNotNull(chsEq);
        Equipment eq = chsEq.getUeEquipment();
        assertNotNull(eq);
        assertNotNull(eq.getEquipmentOperator());
        assertEquals(lineId, eq.getEquipmentOperator().getBzuId());
        assertNotNull(eq.getEquipmentOwner());
        assertEquals(lineId, eq.getEquipmentOwner().getBzuId());
        endHibernate();
    }

    /**
     * Checks that a new chassis gets the given chassis owner as its operator and owner
     */
    public void testCreateNewChassisWithSpecifiedChsOwner() throws BizViolation {
        final Long testKey = 526L;

        final String ctrId = getCtrId(testKey, 1);
        final String lineId = "MAH" + testKey;
        final String chsId = "CHSUM" + testKey;
        final String chsOwner = "MAO" + testKey;

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany.findOrCreateTruckingCompany("TC" + testKey);
                
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);

                Unit unit1 = findActiveUnit(ctrId);
                if (unit1 != null) {
                    unit1.purge();
                }

                Equipment eq = Equipment.findEquipment(chsId);
                if (eq != null) {
                	eq.purge();
                }
                
                LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
                
                LineOperator.findOrCreateLineOperator(chsOwner);
                
                EquipType  type2200  = EquipType.findOrCreateEquipType("2200");
                
                Booking bkg = createBooking(testKey, line);
                EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
            }
        };
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        // Create truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // Submit transaction
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));
        
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction)
                Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        assertEquals("tran-status", "OK", tran.getTranStatus().getName());
        Unit unit = tran.getTranUnit();
        UnitEquipment chsEq = unit.getUnitCarriageUe();
        assertNotNull(chsEq);
        Equipment eq = chsEq.getUeEquipment();
        assertNotNull(eq);
        assertNotNull(eq.getEquipmentOperator());
        assertEquals(chsOwner, eq.getEquipmentOperator().getBzuId());
        assertNotNull(eq.getEquipmentOwner());
        assertEquals(chsOwner, eq.getEquipmentOwner().getBzuId());
        endHibernate();
    }

    

    /**
     * Tests response with documents only
     */
    public void testDocumentsOnlyResponse() throws BizViolation {
        final Long testKey = 527L;
        String.valueOf(testKey);

        final String[] ctrIds = getCtrIds(testKey, 2);

        clearTransactionsAndUnits(testKey, ctrIds);

        try {
            startHibernateWithUser(getUserContext());
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), 
                    RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT, 
                    "TRUCK_VISIT", ArgoScope.OPERATOR, ContextHelper.getThreadOperatorKey());
            endHibernate();

            startHibernateWithUser(getUserContext());
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("TC" + testKey);
            trkc.setBzuName("Trucking Co " + testKey);
            LineOperator line = LineOperator.findOrCreateLineOperator("line" + testKey);
            line.setFieldValue(ArgoRefField.BZU_NAME, "ctr operator " + testKey);
            Container ctr = findOrCreateTestContainer(ctrIds[0], "2200");
            ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());
            endHibernate();

            // Create truck visit
            Long tvGkey = createTruckVisit(testKey);

            // Submit transactions
            Long tranGkey1 = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));
            
            Long tranGkey2 = submitTransaction(getMessageXml(testKey, "submit-transaction#2"));

            // Complete Stage OK
            stageDoneOK(getMessageXml(testKey, "stage-done@IngateInsp"));
            
            // Submit transactions at ingate
            submitTransaction(getMessageXml(testKey, "submit-transaction#1@Ingate"), tranGkey1);
            
            submitTransaction(getMessageXml(testKey, "submit-transaction#2@Ingate"), tranGkey2);

            // Invoke list-transactions
            Element eTranList = callWS("list-transactions", 
                    getMessageXml(testKey, "list-transactions#1").
                            replace("%tranGkey%", String.valueOf(tranGkey1)));
            Element eTruckVisits = eTranList.getChild("truck-visits");
            assertNotNull("truck-visits", eTruckVisits);
            List<Element> truckVisitList = eTruckVisits.getChildren();
            assertEquals("# of truck visits", 1, truckVisitList.size());
            Element eTruckVisit = truckVisitList.get(0);
            Map<String, String> truckVisitAttributeMap = getAttributeMap(eTruckVisit);
            assertEquals("# of <truck-visit> attributes", 2, truckVisitAttributeMap.size());
            assertTrue("attribute tv-key missing", truckVisitAttributeMap.containsKey("tv-key"));
            assertTrue("attribute gos-tv-key missing", truckVisitAttributeMap.containsKey("gos-tv-key"));
            assertEquals("# of truck-visit sub-elements", 1, eTruckVisit.getChildren().size());
            Element eTruckTransactions = eTruckVisit.getChild("truck-transactions");
            List<Element> truckTransactions = eTruckTransactions.getChildren();
            assertEquals("# of transactions", 1, truckTransactions.size());
            Element eTruckTransaction = truckTransactions.get(0);
            assertNotNull("<truck-transaction>", eTruckTransaction);
            Map<String, String> tranAttributeMap = getAttributeMap(eTruckTransaction);
            assertEquals("# of <truck-visit> attributes", 4, tranAttributeMap.size());
            assertTrue("attribute tran-nbr missing", tranAttributeMap.containsKey("tran-nbr"));
            List<Element> tranChildren = eTruckTransaction.getChildren();
            assertEquals("# of transaction sub-elements", 1, tranChildren.size());
            Element eDocuments = eTruckTransaction.getChild("documents");
            assertNotNull("<documents>", eDocuments);
            List<Element> docsChildren = eDocuments.getChildren();
            assertEquals("# of documents sub-elements", 1, docsChildren.size());
            Element eDocument = eDocuments.getChild("document");
            assertNotNull("<document>", eDocument);
            List<Element> docChildren = eDocument.getChildren();
            assertEquals("# of document sub-elements", 1, docChildren.size());
            Element eContent = eDocument.getChild("content");
            assertNotNull("<content>", eContent);

            Element eTranList1 = callWS("list-transactions", getMessageXml(testKey, "list-transactions#2"));
            Element eTruckVisits1 = eTranList1.getChild("truck-visits");
            assertNotNull("truck-visits", eTruckVisits1);
            List<Element> truckVisitList1 = eTruckVisits1.getChildren();
            Element eThisTruckVisit = null;
            for (Iterator<Element> itr = truckVisitList1.iterator(); itr.hasNext() && eThisTruckVisit == null; ) {
                Element eTruckVisit1 = itr.next();
                if (String.valueOf(tvGkey).equals(eTruckVisit1.getAttributeValue("tv-key"))) {
                    eThisTruckVisit = eTruckVisit1;
                }
            }
            Element eTruckTransactions1 = eThisTruckVisit.getChild("truck-transactions");
            List<Element> truckTransactions1 = eTruckTransactions1.getChildren();
            assertEquals("# of transactions", 2, truckTransactions1.size());

            startHibernateWithUser(getUserContext());
            TruckTransaction tran = (TruckTransaction)
                    Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey2);    
            tran.setTranCreated(new Date(0));
            endHibernate();

            Element eTranList2 = callWS("list-transactions", getMessageXml(testKey, "list-transactions#2"));
            Element eTruckVisits2 = eTranList2.getChild("truck-visits");
            assertNotNull("truck-visits", eTruckVisits2);
            List<Element> truckVisitList2 = eTruckVisits2.getChildren();
            Element eThisTruckVisit1 = null;
            for (Iterator<Element> itr = truckVisitList2.iterator(); itr.hasNext() && eThisTruckVisit1 == null; ) {
                Element eTruckVisit1 = itr.next();
                if (String.valueOf(tvGkey).equals(eTruckVisit1.getAttributeValue("tv-key"))) {
                    eThisTruckVisit1 = eTruckVisit1;
                }
            }
            Element eTruckTransactions2 = eThisTruckVisit1.getChild("truck-transactions");
            List<Element> truckTransactions2 = eTruckTransactions2.getChildren();
            assertEquals("# of transactions", 1, truckTransactions2.size());

            Element eTranList3 = callWS("list-transactions", getMessageXml(testKey, "list-transactions#3"));
            Element eTruckVisits3 = eTranList3.getChild("truck-visits");
            assertNotNull("truck-visits", eTruckVisits3);
            List<Element> truckVisitList3 = eTruckVisits3.getChildren();
            Element eThisTruckVisit2 = null;
            for (Iterator<Element> itr = truckVisitList3.iterator(); itr.hasNext() && eThisTruckVisit2 == null; ) {
                Element eTruckVisit1 = itr.next();
                if (String.valueOf(tvGkey).equals(eTruckVisit1.getAttributeValue("tv-key"))) {
                    eThisTruckVisit2 = eTruckVisit1;
                }
            }
            Element eTruckTransactions3 = eThisTruckVisit2.getChild("truck-transactions");
            List<Element> truckTransactions3 = eTruckTransactions3.getChildren();
            assertEquals("# of transactions", 2, truckTransactions3.size());

            Element eTranList4 = callWS("list-transactions", 
                    getMessageXml(testKey, "list-transactions#4").
                            replace("%tvGkey%", String.valueOf(tvGkey)));
            Element eTruckVisits4 = eTranList4.getChild("truck-visits");
            assertNotNull("truck-visits", eTruckVisits4);
            List<Element> truckVisitList4 = eTruckVisits4.getChildren();
            assertEquals("# of truck visits", 1, truckVisitList4.size());
            Element eThisTruckVisit3 = truckVisitList4.get(0);
            Element eTruckTransactions4 = eThisTruckVisit3.getChild("truck-transactions");
            List<Element> truckTransactions4 = eTruckTransactions4.getChildren();
            assertEquals("# of transactions", 2, truckTransactions4.size());
            
            Element eTranList5 = callWS("list-transactions", getMessageXml(testKey, "list-transactions#5"));
            Element eTruckVisits5 = eTranList5.getChild("truck-visits");
            assertNotNull("truck-visits", eTruckVisits5);
            List<Element> truckVisitList5 = eTruckVisits5.getChildren();
            Element eThisTruckVisit4 = null;
            for (Iterator<Element> itr = truckVisitList5.iterator(); itr.hasNext() && eThisTruckVisit4 == null; ) {
                Element eTruckVisit1 = itr.next();
                if (String.valueOf(tvGkey).equals(eTruckVisit1.getAttributeValue("tv-key"))) {
                    eThisTruckVisit4 = eTruckVisit1;
                }
            }
            Element eTruckTransactions5 = eThisTruckVisit4.getChild("truck-transactions");
            List<Element> truckTransactions5 = eTruckTransactions5.getChildren();
            assertEquals("# of transactions", 2, truckTransactions5.size());

            Element eTranList6 = callWS("list-transactions", 
                    getMessageXml(testKey, "list-transactions#6").
                            replace("%tranGkey%", String.valueOf(tranGkey1)).
                            replace("%docType%", "DROPOFF"));
            Element eTruckVisits6 = eTranList6.getChild("truck-visits");
            assertNotNull("truck-visits", eTruckVisits6);
            List<Element> truckVisitList6 = eTruckVisits6.getChildren();
            assertEquals("# of truck visits", 1, truckVisitList6.size());
            Element eTruckVisit1 = truckVisitList6.get(0);
            assertEquals("# of truck-visit sub-elements", 1, eTruckVisit1.getChildren().size());
            Element eTruckTransactions6 = eTruckVisit1.getChild("truck-transactions");
            List<Element> truckTransactions6 = eTruckTransactions6.getChildren();
            assertEquals("# of transactions", 1, truckTransactions6.size());
            
            Element eTranList7 = callWS("list-transactions", 
                    getMessageXml(testKey, "list-transactions#6").
                            replace("%tranGkey%", String.valueOf(tranGkey1)).
                            replace("%docType%", "DUMMY123x"));
            Element eTruckVisits7 = eTranList7.getChild("truck-visits");
            assertNotNull("truck-visits", eTruckVisits7);
            List<Element> truckVisitList7 = eTruckVisits7.getChildren();
            assertEquals("# of truck visits", 0, truckVisitList7.size());
    
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     * Check that a transaction with damages provided for a chassis gets a severe message
     *
     * @throws BizViolation
     */
    public void testRejectChassisDamaged() throws BizViolation {
        final Long testKey = 528L;
        final String ctrId = getCtrId(testKey, 1);
        // The chassis id carries the test key, so each test gets its own chassis.
        final String chsId = "MHRCU" + testKey;

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Setup the staff
                EquipDamageType.findOrCreateEquipDamageType("C" + testKey, "Test Chs Damage", EquipClassEnum.CHASSIS);
                EqComponent.findOrCreateEqComponent("CC" + testKey, "Test CHS Comp", EquipClassEnum.CHASSIS);

                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
                // Transactions for this key are cleared before the truck visit, the same order
                // used in every test here, so a rerun starts with no leftovers.
                clearExistingTransactions(testKey); // Purge all transactions and visits related to this test key
                clearExistingTruckVisit(testKey);

                // Verify that no containers exists in the complex with this ctrId;
                Unit unit = findActiveUnit(ctrId);
                // Any active unit left by an earlier run is purged, so the gate sees only the unit
                // this test sets up.
                if (unit != null) {
                    unit.purge();
                }

                try {
                    // Find/create the container and chassis for the test
                    findOrCreateTestContainer(ctrId, "2200");
                    // Find/create the expected chassis
                    findOrCreateTestChs(chsId);

                } catch (BizViolation bve) {
                    // BizViolation is checked and doInTransaction cannot throw it, so it is
                    // wrapped in the unchecked BizFailure, which aborts the callback.
                    throw BizFailure.wrap(bve);
                }

                // Create the booking
                EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                // Add the item for the booking
                EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L /*qty*/, type2200);
            }
        };
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        // Create the truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

        // The root must be gate-response with a create-truck-visit-response child before the visit
        // element is read.
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);

        // If tv-key is absent, Long.valueOf throws NumberFormatException here, before the assert
        // below is reached.
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // This should not fail. Rather it should give a severe message
        Element eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction#1"), null);
        assertNotNull(eTransaction);
        Long tranGkey = getTranGkey(eTransaction);
        // Check for the severe message
        assertHasMessage(eTransaction, RoadPropertyKeys.GATE_CHS_IS_DAMAGED, MessageLevel.SEVERE);
        // Check that the transaction saved the damage details entered even though it rejected the transaction.
        startHibernateWithUser(getUserContext());
        // Hibernate load returns a proxy, so a missing transaction surfaces as an exception on
        // first access rather than as null.
        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        UnitEquipDamages damages = tran.getTranChsDmg();
        assertNotNull(damages);
        // Only the first damage item is checked. An empty list fails here with
        // IndexOutOfBoundsException.
        UnitEquipDamageItem damageItem = (UnitEquipDamageItem) damages.getDmgsItems().get(0);
        assertEquals("type", "C" + testKey, damageItem.getDmgitemType().getEqdmgtypId());
        assertEquals("component-id", "CC" + testKey, damageItem.getDmgitemComponent().getEqcmpId());
        assertEquals("location", "TOP", damageItem.getDmgitemLocation());
        // Values are compared as strings, so quantity must print as "1" and the dimensions as
        // "1.0".
        assertEquals("quantity", "1", damageItem.getDmgitemQuantity().toString());
        assertEquals("length", "1.0", damageItem.getDmgitemLength().toString());
        assertEquals("width", "1.0", damageItem.getDmgitemWidth().toString());
        assertEquals("depth", "1.0", damageItem.getDmgitemDepth().toString());
        assertEquals("severity", EqDamageSeverityEnum.MAJOR, damageItem.getDmgitemSeverity());
        assertEquals("description", "MAJOR Damage", damageItem.getDmgitemDescription());
        endHibernate();
    }

    /**
     * Test an import delivery transaction which removes a container from the complex
     *
     * @throws BizViolation
     */
    public void testDeliverImportOutGateUpdate() throws BizViolation {
        final Long testKey = 529L;
        final String ctrId = getCtrId(testKey, 1);
        final String chsId = "MHCU" + testKey + ".1";

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
                clearExistingTransactions(testKey); // Purge all transactions and visits related to this test key
                clearExistingTruckVisit(testKey);
                // All units for the container are cleared, not only the active one as in the other
                // tests.
                clearAllUnits(ctrId); //verify the previous test units are cleaned up

                try {
                    Container ctr = findOrCreateTestContainer(ctrId, "2200");
                    // Find/create the expected chassis
                    findOrCreateTestChs(chsId);

                    // Create yard born unit
                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    LineOperator.findOrCreateLineOperator("MOL");
                    // A yard-born unit puts the container in the yard, ready to be delivered out
                    // through the gate as an IMPORT FCL unit.
                    UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(),
                            ctr, "B221G.1", null);
                    Unit unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.IMPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);
                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }
            }
        };
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        // Create the truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);

        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // submit the full delivery transaction, which should remove it from the complex
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));
        // Each stage-done moves the visit on before the next transaction is submitted. The fourth
        // submit has no stage-done after it.
        String stageDone = getMessageXml(testKey, "stage-done#1");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);

        submitTransaction(getMessageXml(testKey, "submit-transaction#2"));
        String stageDone2 = getMessageXml(testKey, "stage-done#2");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDone2);

        submitTransaction(getMessageXml(testKey, "submit-transaction#3"));
        String stageDone3 = getMessageXml(testKey, "stage-done#3");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDone3);

        submitTransaction(getMessageXml(testKey, "submit-transaction#4"));

        // Verify the container number on the transaction
        startHibernateWithUser(getUserContext());

        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);

        // Once the later stages are done, transaction #1 must still carry the container number.
        assertEquals("Transaction Ctr Nbr",ctrId, tran.getTranCtrNbr());

        endHibernate();
    }

    /**
     * Test a normal delivery transaction with the grossWeight unit of measure in the transaction different then the
     * grossWeight unit of measure in the yard for the container.
     * Verify that the transaction is updated with the weight value provided converted to the correct units
     */
    public void testWeightUnitUpdate() throws BizViolation {
        final Long testKey = 530L;
        final String ctrId = getCtrId(testKey, 1);

        // gross set on gate transaction
        final double ttGrossWeightInLbs = 35000;
        // Only this converted gate weight is asserted. The transaction is expected to store the
        // weight in kilograms, whatever unit the message uses.
        final double ttGrossWeightInKg = UnitUtils.convertTo(ttGrossWeightInLbs, MassUnitEnum.POUNDS, MassUnitEnum.KILOGRAMS);
        // tare and gross set on the container (both are in pounds)
        final double cntrTareWeightInLbs = 45000;
        final double cntrTareWeightInKg = UnitUtils.convertTo(cntrTareWeightInLbs, MassUnitEnum.POUNDS, MassUnitEnum.KILOGRAMS);
        final double cntrGrossWeightInLbs = 40000;
        final double cntrGrossWeightInKg = UnitUtils.convertTo(cntrGrossWeightInLbs, MassUnitEnum.POUNDS, MassUnitEnum.KILOGRAMS);

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            // Setup the vessel and create the container
            protected void doInTransaction() {
                // These ids use a fixed 1, not the test key, so they give "T1" and "DC1" and are
                // shared by any test that creates them.
                EquipDamageType.findOrCreateEquipDamageType("T" + 1, "Test Damage", EquipClassEnum.CONTAINER);
                EqComponent.findOrCreateEqComponent("DC" + 1, "Test Comp", EquipClassEnum.CONTAINER);
                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
                clearExistingTransactions(testKey); // Purge all transactions and visits related to this test key
                clearExistingTruckVisit(testKey);

                // Verify that no containers exists in the complex with this ctrId;
                Unit unit = findActiveUnit(ctrId);
                if (unit != null) {
                    unit.purge();
                }

                try {
                    // Find/create the container for the test
                    Container ctr = findOrCreateTestContainer(ctrId, "2200");
                    // Create the container
                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                    // The unit is created with the generic truck and vessel visits and then marked
                    // EXPORT FCL. This is the state the messages for this key expect.
                    UnitFacilityVisit ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionDamages", ContextHelper.getThreadFacility(),
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                            ctr, "", "", mol);
                    unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);
                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }

                // Create the booking
                EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L /*qty*/, type2200);
            }
        };
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        // Create the truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);

        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // verify the truck visit exists
        startHibernateWithUser(getUserContext());

        // get returns null for a missing row, which lets the assert report the key.
        TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
        assertNotNull("No truck visit found with key " + tvGkey, tvdtls);

        endHibernate();
        // perform normal transactions for a container received from the yard
        // the transaction sets the ttGrossWeight field
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));

        // Verify the transaction gross weight in kilograms
        startHibernateWithUser(getUserContext());

        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        // Both sides are scaled by 1e10 and rounded, so the weights must agree to ten decimal
        // places. For example, 35000 lb is about 15875.73 kg, and 15875.73 × 1e10 ≈ 1.6e14 still
        // fits in a long.
        assertEquals("transaction gross weight", Math.round(ttGrossWeightInKg * 10000000000d), Math.round(tran.getTranCtrGrossWeight() * 10000000000d));

        endHibernate();
    }

    /**
     * Test to call service to get stage details of a truck transaction
     *
     * @throws BizViolation
     */
    public void testRequestStageDetails() throws BizViolation {
        final Long testKey = 531L;
        final String ctrId = getCtrId(testKey, 1);

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
                clearExistingTransactions(testKey); // Purge all transactions and visits related to this test key
                clearExistingTruckVisit(testKey);

                // Verify that no containers exists in the complex with this ctrId;
                Unit unit = findActiveUnit(ctrId);
                if (unit != null) {
                    unit.purge();
                }

                try {
                    // Find/create the container for the test
                    Container ctr = findOrCreateTestContainer(ctrId, "2200");
                    // Create the container
                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                    UnitFacilityVisit ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testRequestStageDetails", ContextHelper.getThreadFacility(),
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                            ctr, "", "", mol);
                    unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);
                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }

                // Create the booking
                EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L /*qty*/, type2200);
            }
        };
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        // Create the truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);

        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        // Stages are found or created by id and given types here, so the stage-details response
        // can be checked against known STANDARD and EXCEPTION values.
        TruckTransactionStage testStage1 = tran.findOrCreateStageById("Ingate");
        testStage1.setFieldValue(RoadField.TTSTAGE_TYPE,TranStageTypeEnum.STANDARD);
        TruckTransactionStage testStage2 = tran.findOrCreateStageById("ChsVerify");
        testStage2.setFieldValue(RoadField.TTSTAGE_TYPE,TranStageTypeEnum.EXCEPTION);
        TruckTransactionStage testStage3 = tran.findOrCreateStageById("Security");
        testStage3.setFieldValue(RoadField.TTSTAGE_TYPE,TranStageTypeEnum.STANDARD);
        // The stage types are set in their own session, which ends before the stage-details
        // request is sent.
        endHibernate();
        // A fresh session is opened for the stage-details request and closed at the end of the
        // test.
        startHibernateWithUser(getUserContext());
        // request stage details of above transaction
        String requestStageDetails = getMessageXml(testKey, "request-stage-details");
        // The transaction gkey exists only after submit-transaction#1, so the request template
        // carries a %tranGkey% placeholder that is filled in here.
        requestStageDetails = requestStageDetails.replace("%tranGkey%",String.valueOf(tranGkey));
        Element eApiResponse = invokeBasicWSOk(getUserContext(), _scopeIds, requestStageDetails);

        Element eRequestStageDetailsResponse = eApiResponse.getChild("request-stage-details-response");
        assertNotNull("<request-stage-details-response>", eRequestStageDetailsResponse);
        // JDOM getChild(name) without a namespace matches only un-namespaced elements, so the
        // children are looked up in the response's own namespace.
        Namespace ns = eRequestStageDetailsResponse.getNamespace();
        // Verify that we have the lists for both gate and transaction stages
        Element eGateStages = eRequestStageDetailsResponse.getChild("gate-stages",ns);
        assertNotNull(" <gate-stages> is missing", eGateStages);
        Element eTransactionStages = eRequestStageDetailsResponse.getChild("transaction-stages",ns);
        assertNotNull(" <transaction-stages> is missing", eTransactionStages);

        List<Element> transactionStages = eTransactionStages.getChildren();
        Iterator itrTransactionStages = transactionStages.iterator();
        // The loop is bounded by the list size and advances the iterator once per pass, so both
        // walk the same elements.
        for (int i = 0; i < transactionStages.size(); i++) {
            Element transactionStageElement = (Element) itrTransactionStages.next();
            String stageType = XmlUtil.getAttributeStringValue(transactionStageElement,"type", transactionStageElement.getNamespace());
            String stageId = XmlUtil.getAttributeStringValue(transactionStageElement,"id", transactionStageElement.getNamespace());

            assertNotNull(" Stage type is missing",stageType);
            assertNotNull(" Stage id is missing",stageId);

            // Stages with any other id are checked only for a non-null id and type.
            if ("Ingate".equals(stageId) ||
                    "Security".equals(stageId)) {
                assertEquals ("stage type ",TranStageTypeEnum.STANDARD.getKey(), stageType);
            } else if ("ChsVerify".equals(stageId)) {
                assertEquals ("stage type ",TranStageTypeEnum.EXCEPTION.getKey(), stageType);
            }
        }
        
        endHibernate();
    }

    /**
     * Test that if Exchange Lane Assignment is being used on the Slot Booth stage, the transaction
     * ends up routed to the Security stage.
     */
    public void testSlotBoothCheckBox() throws BizViolation {
        final Long testKey = 532L;
        final String ctrId = getCtrId(testKey, 1);
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);

                // Clearing earlier transactions and the truck visit for this key lets the test be
                // rerun on the same data.
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);

                // remove any existing active unit for the container
                Unit unit = findActiveUnit(ctrId);
                // Purging any active unit for the container ensures that the only active unit is
                // the export unit created below.
                if (unit != null) {
                    unit.purge();
                }

                try {
                    Container ctr = findOrCreateTestContainer(ctrId, "2200");
                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                    LineOperator unk = LineOperator.findOrCreateLineOperator("UNK");

                    // create an export unit for the container
                    UnitFacilityVisit ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionDamages", ContextHelper.getThreadFacility(),
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                            CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), ctr, "", "", mol);
                    unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);

                    //Create equipment order and pool
                    Pool pool = Pool.findOrCreatePool(testKey.toString(), testKey.toString());
                    // Both MOL and UNK are pool members for containers.
                    PoolMember poolMember1 = PoolMember.findOrCreatePoolMember(pool, mol, null);
                    PoolMemberEqClass.findOrCreatePoolMemberEqClass(poolMember1, EquipClassEnum.CONTAINER);

                    PoolMember poolMember2 = PoolMember.findOrCreatePoolMember(pool, unk, null);
                    PoolMemberEqClass.findOrCreatePoolMemberEqClass(poolMember2, EquipClassEnum.CONTAINER);

                    EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                    // The booking is for MOL with an order item of type 2200, the same line and
                    // type as the export unit.
                    Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                    EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

                    CachedGateStage slotBoothStage = getCachedGateStage("SlotBooth");
                    // This is the setting under test. The booth flag is set on the cached
                    // SlotBooth stage before any gate messages are sent.
                    slotBoothStage.setExchangeLaneAssignmentBooth(true);
                } catch (BizViolation bve) {
                    // doInTransaction cannot throw the checked BizViolation, so it is wrapped in
                    // BizFailure, which aborts the whole setup.
                    throw BizFailure.wrap(bve);
                }
            }

        };

        // create the entity model data
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        // create the truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

        assertEquals("gate-response", eResponse.getName());

        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        // If the response has no tv-key, Long.valueOf fails here with NumberFormatException before
        // the null check is reached.
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));

        assertNotNull("tv-key is missing", tvGkey);

        // The returned key is used later to reload the transaction and to fill the %tranGkey%
        // placeholder.
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));

        String stageDone = getMessageXml(testKey, "stage-done#1");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);

        startHibernateWithUser(getUserContext());

        TruckTransaction tran = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        TruckTransactionStage testStage = tran.findOrCreateStageById("Ingate");
        testStage.setFieldValue(RoadField.TTSTAGE_TYPE, TranStageTypeEnum.STANDARD.getKey());
        TruckTransactionStage testStage2 = tran.findOrCreateStageById("SlotBooth");
        testStage2.setFieldValue(RoadField.TTSTAGE_TYPE, TranStageTypeEnum.EXCEPTION.getKey());
        TruckTransactionStage testStage3 = tran.findOrCreateStageById("Security");
        testStage3.setFieldValue(RoadField.TTSTAGE_TYPE, TranStageTypeEnum.EXCEPTION.getKey());

        // The session is closed so the stage changes are in place before the next web service
        // call.
        endHibernate();

        String submitTran2 = getMessageXml(testKey, "submit-transaction#2");
        // The second submission names the first transaction by its key, so it reroutes that
        // transaction instead of creating a new one.
        submitTran2 = submitTran2.replace("%tranGkey%", String.valueOf(tranGkey));
        submitTransaction(submitTran2);

        stageDone = getMessageXml(testKey, "stage-done#2");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);

        // the transaction should now be routed to the Security stage
        startHibernateWithUser(getUserContext());
        tran = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        // With exchange lane assignment on SlotBooth, the transaction must come out of SlotBooth
        // routed to Security.
        assertEquals("Transaction Next Stage ID", "Security", tran.getTranNextStageId());
        endHibernate();

        // A third stage-done must leave the next stage at Security.
        stageDone = getMessageXml(testKey, "stage-done#3");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);
        startHibernateWithUser(getUserContext());
        TruckTransaction tran3 = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        assertEquals("Transaction Next Stage ID", "Security", tran.getTranNextStageId());
        endHibernate();
    }
    
    /**
     * Delivers an import container on a chassis named in the request. Checks that
     * CopyChassisAssignedToNbr at Pregate puts the chassis number on the transaction and that
     * list-transactions returns it.
     */
    public void testDeliverImportOwnChassisUpdate() throws BizViolation {
    	final Long testKey = 533L;
    	final String ctrId = getCtrId(testKey, 1);
    	// For key 533 this gives "MHCU533.1", the id asserted on the transaction and in the list
    	// response.
    	final String chsId = "MHCU" + testKey + ".1";
    	CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
            	clearExistingTransactions(testKey);
            	clearExistingTruckVisit(testKey);
            	// All units for the container are cleared, not only the active one, before the
            	// import unit is created.
            	BaseRoadTestCase.clearAllUnits(ctrId);
            	try {
	            	Container ctr = findOrCreateTestContainer(ctrId, "2200");
	            	findOrCreateTestChs(chsId);
	            	UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
	            	LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
	            	// A yard-born unit puts the import container in the yard without a visit, so
	            	// there is something to deliver.
	            	UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "B221G.1", null);
	            	Unit unit = ufv.getUfvUnit();
	            	unit.updateCategory(UnitCategoryEnum.IMPORT);
	            	unit.updateFreightKind(FreightKindEnum.FCL);
            	} catch (BizViolation bve) {
            		throw BizFailure.wrap(bve);
            	}
            }
    	};
    	
    	// create the entity model data
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);
        
        // create the truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);
        
        // copy the chassis assigned-to number at pregate
        includeTask(TranSubTypeEnum.DI, "Pregate", "CopyChassisAssignedToNbr");
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction"));
        
        String stageDone = getMessageXml(testKey, "stage-done");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);
        
        // verify the chassis number on the transaction
        startHibernateWithUser(getUserContext());
        
        TruckTransaction tran = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        assertEquals("Transaction Chs Nbr", "MHCU" + testKey + ".1", tran.getTranChsNbr());
        
        endHibernate();
                
        // get the transaction
        String listTransactions = getMessageXml(testKey, "list-transactions");
        // list-transactions is narrowed to this one transaction by its key, so exactly one
        // truck-transaction is expected.
        listTransactions = listTransactions.replace("%tranGkey%", String.valueOf(tranGkey));
        Element eListResponse = invokeBasicWSOk(getUserContext(), _scopeIds, listTransactions);
        assertEquals("gate-response", eListResponse.getName());
        Element eListTransactionResponse = eListResponse.getChild("list-transactions-response");
        assertNotNull("<list-transactions-response>", eListTransactionResponse);
        eListTransactionResponse.getNamespace();
        Element eTransactions = eListTransactionResponse.getChild("truck-transactions");
        List<Element> transactions = eTransactions.getChildren("truck-transaction");
        assertEquals("Transaction element count", 1, transactions.size());
        Element eTransaction = transactions.get(0);
        List<Element> chassises = eTransaction.getChildren("chassis");
        assertEquals("Chassis element count", 1, chassises.size());
        
        Element eChassis = chassises.get(0);
        assertAttributeEquals(eChassis, "eqid", "MHCU" + testKey + ".1");
    }

    /**
     * No unit is created for the container, only removed. The container number therefore comes
     * only from the submitted message, and must appear both in the submit response and in
     * list-transactions.
     */
    public void testDITranCtrNbrAssignedInResponse() throws BizViolation {
    	final Long testKey = 537L;
    	final String ctrId = getCtrId(testKey, 1);
    	CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
            	LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
                
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
                
                Unit unit = findActiveUnit(ctrId);
                if (unit != null) {
                    unit.purge();
                }
            }
            
		};
        
        
        // create the entity model data
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);
        
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

        assertEquals("gate-response", eResponse.getName());

        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));

        assertNotNull("tv-key is missing", tvGkey);
        
        Element eTruckTran = submitTransaction(getMessageXml(testKey, "submit-transaction"), null, false);
        assertNotNull("<truck-transaction>", eTruckTran);
        // tran-key is read in the namespace of the returned element.
        Long tranGkey = XmlUtil.getAttributeLongValue(eTruckTran, "tran-key", eTruckTran.getNamespace());
        List<Element> eContainers = eTruckTran.getChildren("container");
        assertEquals("Container element count", 1, eContainers.size());
        Element eContainer = eContainers.get(0);
        assertAttributeEquals(eContainer, "eqid", ctrId);
        
        String stageDone = getMessageXml(testKey, "stage-done");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);
        
        // get the transaction
        String listTransactions = getMessageXml(testKey, "list-transactions");
        listTransactions = listTransactions.replace("%tranGkey%", String.valueOf(tranGkey));
        Element eListResponse = invokeBasicWSOk(getUserContext(), _scopeIds, listTransactions);
        assertEquals("gate-response", eListResponse.getName());
        Element eListTransactionResponse = eListResponse.getChild("list-transactions-response");
        assertNotNull("<list-transactions-response>", eListTransactionResponse);
        Element eTransactions = eListTransactionResponse.getChild("truck-transactions");
        List<Element> transactions = eTransactions.getChildren("truck-transaction");
        assertEquals("Transaction element count", 1, transactions.size());
        Element eTransaction = transactions.get(0);
        List<Element> eCtrs = eTransaction.getChildren("container");
        assertEquals("Container element count", 1, eCtrs.size());
        Element eCtr = eCtrs.get(0);
        assertAttributeEquals(eCtr, "eqid", ctrId);
        
    }
    /**
     * Checks that creating a truck visit records its yard entry time.
     */
    public void testTruckVisitYardEntered() throws BizViolation {
        final Long testKey = 538L;
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
                        protected void doInTransaction() {
                            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
                            clearExistingTransactions(testKey);
                            clearExistingTruckVisit(testKey);
                        }
        };
        
        // create the entity model data
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);
        
        // create the truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        
        assertEquals("gate-response", eResponse.getName());
        
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        
        assertNotNull("tv-key is missing", tvGkey);
        startHibernateWithUser(getUserContext());
        
        // ensure that the truck visit got created
        TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
        assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
        // Only the first ten characters of the string form are compared, so the time part does not
        // affect the result.
        String actualDateStr = tvdtls.getTvdtlsEnteredYard().toString();
        assertEquals("Truck Visit Yard Entered. ", "2010-04-11", actualDateStr.substring(0,10));
        endHibernate();
    }
    
    // SubmitTransaction: should update the driver card id of an existing truck visit
    public void testSubmitMultipleTransactionsTruckDriverUpdate() throws BizViolation {
    	
    	// The trucking company and driver are created up front with the ids the second submission
    	// is expected to put on the truck visit.
    	final Long testKey = 539L;
    	final String ctrId1 = getCtrId(testKey, 1);
    	final String driverId = "DRV" + testKey;
        final String trkcId = "TC" + testKey;
        Long tranGkey = null;
        
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(trkcId);
                // The driver's card id is driverId, which is the value asserted on the visit at
                // the end.
                TruckDriver.findOrCreate(driverId, driverId, driverId, trkc, null, null);

                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
                
                // remove any existing active unit for the container
                Unit unit1 = findActiveUnit(ctrId1);
                if (unit1 != null) {
                    unit1.purge();
                }
                
                try {
                	Container ctr1 = findOrCreateTestContainer(ctrId1, "2200");
                    UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
                    LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                    
                    UnitFacilityVisit ufv1 = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitMultipleTransactionsTruckDriverUpdate", ContextHelper.getThreadFacility(),
                                    CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                                    CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), ctr1, "", "", mol);
                    
                    unit1 = ufv1.getUfvUnit();
                    // The unit is an empty storage container.
                    unit1.updateCategory(UnitCategoryEnum.STORAGE);
                    unit1.updateFreightKind(FreightKindEnum.MTY);

                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }
            }
        		
    	};
    	
    	// create the entity model data
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);
        
        // create the truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

        assertEquals("gate-response", eResponse.getName());

        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // submit the transactions twice; the second submission should update the
        // driver and trucking company of the truck visit
        excludeTask(TranSubTypeEnum.RM, "IngateInsp", "RejectTruckingCompanyUnknown");
        Element eTrans = submitMultipleTransactions(getMessageXml(testKey, "submit-multi-transaction#1"), false);
        List<Element> transactions = eTrans.getChildren();	
        assertTrue("Multiple submit Response is not Empty", !transactions.isEmpty());

        Iterator itrTranList = transactions.iterator();
        // Only the key of the last transaction in the response is kept. With several transactions,
        // the second submission targets that last one.
        for(int i = 0; i < transactions.size(); i++) {
        	Element tranElement = (Element) itrTranList.next();
        	tranGkey = XmlUtil.getAttributeLongValue(tranElement, "tran-key", tranElement.getNamespace());
        }
        
        String stageDone = getMessageXml(testKey, "stage-done");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);
        
        String submitMultiTran2 = getMessageXml(testKey, "submit-multi-transaction#2");
        // The placeholder is replaced so the second multi-submission refers to the transaction
        // created by the first.
        submitMultiTran2 = submitMultiTran2.replace("%tranGkey%", String.valueOf(tranGkey));
        Element eTrans2 = submitMultipleTransactions(submitMultiTran2, false);
        
        List<Element> transactions2 = eTrans2.getChildren();	
        assertTrue("Multiple submit Response is not Empty", !transactions2.isEmpty());
        
        startHibernateWithUser(getUserContext());
        
        // ensure that the truck visit got its driver and trucking company updated
        TruckVisitDetails tvdtls2 = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
        if (tvdtls2 != null) {
            assertNotNull("Trucking Company Not Updated", tvdtls2.getTvdtlsTrkCompany());
            assertNotNull("Truck Driver Not Updated", tvdtls2.getTvdtlsDriver());
            assertEquals("Truck Visit Trucking Company ", trkcId, tvdtls2.getTvdtlsTrkCompany().getBzuId());
            assertEquals("Truck Visit Driver Card ", driverId, tvdtls2.getTvdtlsDriver().getDriverCardId());
        }
        endHibernate();
    	
    }


	/**
	 * Checks that list-transactions returns the submitted transaction.
	 *
	 * @throws BizViolation
	 */
	public void testListTransactionForDeliverImport() throws BizViolation {

		final Long testKey = 540L;
		final String ctrId = getCtrId(testKey, 1);
		final String chsId = "MHCU" + testKey + ".1";

		// All fixtures are built in one transaction through PersistenceTemplate. doInTransaction
		// declares no checked exceptions, so a BizViolation must be wrapped in BizFailure to
		// escape.
		CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {

			protected void doInTransaction() {
			TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
			// Clearing runs before creation so a transaction or visit left by an earlier run
			// cannot be listed or matched.
			clearExistingTransactions(testKey);
			clearExistingTruckVisit(testKey);
			BaseRoadTestCase.clearAllUnits(ctrId);

			try {
				Container ctr = findOrCreateTestContainer(ctrId, "2200");

				UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
				LineOperator.findOrCreateLineOperator("MOL");
				// The unit is yard-born so the container is already on the facility for a
				// deliver-import pickup.
				UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "B221G.1", null);
				Unit unit = ufv.getUfvUnit();
				// IMPORT and FCL match a full import delivery.
				unit.updateCategory(UnitCategoryEnum.IMPORT);
				unit.updateFreightKind(FreightKindEnum.FCL);

			} catch (BizViolation bve) {
				throw BizFailure.wrap(bve);
			}
		}

	};
	PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
	pt.invoke(cb);

	String createTruckVisit;
	Element eResponse;
	Element eCreateTruckVisitResponse;
	Element eTruckVisit;
	Long tvGkey;

	createTruckVisit = getMessageXml(testKey, "create-truck-visit");
	eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
	assertEquals("gate-response", eResponse.getName());
	eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
	assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
	eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
	tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
	assertNotNull("tv-key is missing", tvGkey);

	String submitTransaction = getMessageXml(testKey, "submit-transaction");
	submitTransaction(submitTransaction);
	String listTransactions = getMessageXml(testKey, "list-transactions");

	Element eListResponse = invokeBasicWSOk(getUserContext(), _scopeIds,listTransactions);
	assertEquals("gate-response", eListResponse.getName());
	Element eListTransactionResponse  = eListResponse.getChild("list-transactions-response");
	assertNotNull("<list-transactions-response>",eListTransactionResponse);
    eListTransactionResponse.getNamespace();
    Element eTransactions = eListTransactionResponse.getChild("truck-transactions");

	List<Element> transactions = eTransactions.getChildren("truck-transaction");
	// Exactly one is expected because the earlier clear removed any older transactions for this
	// key.
	assertEquals("Transaction element count", 1, transactions.size());
	}

	/**
	 * Test for submitting a transaction whose bundled container carries damages.
	 *
	 * @throws BizViolation
	 */
	public void testSubmitTransactionBundleDamages() throws BizViolation {

		final Long testKey = 541L;
		final String ctrId = getCtrId(testKey, 1);

		CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
				// The FRONT component must exist before the submit that records a FRONT damage on
				// the bundle.
				EqComponent.findOrCreateEqComponent("FRONT", "Front", null);
				clearExistingTransactions(testKey);
				clearExistingTruckVisit(testKey);
				// This purges only the active unit for the container before a fresh unit is
				// created.
				Unit unit = findActiveUnit(ctrId);
				if (unit != null) {
					unit.purge();
				}

				try {
					Container ctr = findOrCreateTestContainer(ctrId, "2200");
					UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
					LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");

					UnitFacilityVisit ufv = umgr.createContainerizedUnit(
                                    MAHERGateSaTestSuite.class.getSimpleName() + ".testSubmitTransactionBundleDamages",
                                    ContextHelper.getThreadFacility(),
                                    CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                                    CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                                    ctr, "", "", mol);
					unit = ufv.getUfvUnit();
					// An empty storage unit is the state the key-541 submit is run against.
					unit.updateCategory(UnitCategoryEnum.STORAGE);
					unit.updateFreightKind(FreightKindEnum.MTY);
				} catch (BizViolation bve) {
					throw BizFailure.wrap(bve);
				}
			}
		}

		;
		PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
		pt.invoke(cb);

		String p0Xml = getMessageXml(testKey, "create-truck-visit");
		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, p0Xml);
		assertEquals("gate-response", eResponse.getName());
		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		assertNotNull("tv-key is missing", tvGkey);

		Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction"));

		// A new session is opened after the web-service calls so the load reads persisted state;
		// it is closed by endHibernate at the end.
		startHibernateWithUser(getUserContext());

		TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
		TruckTransactionBundle bundle = null;

		Unit tranUnit = null;
		UnitEquipment unitPayloadEquipment = null;
		List bundleEqDamageItems = new ArrayList();
		UnitEquipDamageItem ueDmgItem1 = null;
		UnitEquipDamageItem ueDmgItem2 = null;

		// Only the last bundle seen is kept, so this expects exactly one bundled item. With no
		// bundle, bundle stays null and the later getTranbundleNbr call fails the test with an
		// exception.
		if (tran.getTranBundle() != null) {
			for (Iterator tranBundleItr = tran.getTranBundle().iterator(); tranBundleItr.hasNext();) {

				TruckTransactionBundle tranBundledEq = (TruckTransactionBundle) tranBundleItr.next();

				bundle = tranBundledEq;
			}
		}

		tranUnit = tran.getTranUnit();
		// If the transaction has no unit, the damage items stay null and the damage assertions
		// below fail with an exception rather than an assertion message.
		if (tranUnit != null) {
			// The payload equipment is looked up by the bundle number, so the damages checked
			// belong to the bundled equipment, not the transaction's primary container.
			unitPayloadEquipment = tranUnit.getUnitEquipment(bundle.getTranbundleNbr());
			UnitEquipDamages ueDamages = unitPayloadEquipment.getUeDamages();
			Iterator ueDamageItemItr = ueDamages.getDamageItemsIterator();

			while (ueDamageItemItr.hasNext()) {
				UnitEquipDamageItem ueDmgItem = (UnitEquipDamageItem) ueDamageItemItr.next();

				bundleEqDamageItems.add(ueDmgItem);
			}
			//Bundle items
			ueDmgItem1 = (UnitEquipDamageItem) bundleEqDamageItems.get(0);
			ueDmgItem2 = (UnitEquipDamageItem) bundleEqDamageItems.get(1);
		}
		//Assert bundle conditions
		assertEquals("bundle-nbr", "MHRU541.2", bundle.getTranbundleNbr());
		assertEquals("eq-type", "2200", bundle.getTranbundleEquipType().getEqtypId());

		//Assert bundle damages
		//DENT,MAJOR,DOOR
		assertEquals("Bundle damage item1 type", "DENT", ueDmgItem1.getDmgitemType().getEqdmgtypId());
		assertEquals("Bundle damage item1 severity", "MAJOR", ueDmgItem1.getDmgitemSeverity().getKey());
		// The component id is upper-cased so the check ignores the case of the stored id.
		assertEquals("Bundle damage item1 component", "DOOR", ueDmgItem1.getDmgitemComponent().getEqcmpId().toUpperCase());

		//DENT,MINOR,FRONT
		assertEquals("Bundle damage item2 type", "DENT", ueDmgItem2.getDmgitemType().getEqdmgtypId());
		assertEquals("Bundle damage item2 severity", "MINOR", ueDmgItem2.getDmgitemSeverity().getKey());
		assertEquals("Bundle damage item2 component", "FRONT", ueDmgItem2.getDmgitemComponent().getEqcmpId().toUpperCase());


		endHibernate();

	}

    /**
	 * Test damages are retained for an export truck transaction.
	 * 
	 * Expected:
	 * 1. Damages recorded for transaction at Ingate stage
	 * 2. Damages should be retained after the transaction is submitted again
	 * 
	 * @throws BizViolation
	 */
	public void testDamageRetainedAtNextStage() throws BizViolation {

		final Long testKey = 542L;

		final String ctrId = getCtrId(testKey, 1);

		CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				// Damage type D1 and component C1 are ensured to exist before any message records
				// damage.
				EquipDamageType.findOrCreateEquipDamageType("D1", "Test Damage", EquipClassEnum.CONTAINER);
				EqComponent.findOrCreateEqComponent("C1", "Test Comp", EquipClassEnum.CONTAINER);
				TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
				clearExistingTransactions(testKey);
				clearExistingTruckVisit(testKey);
				Unit unit = findActiveUnit(ctrId);
				if (unit != null) {
					unit.purge();
				}

				try {
					Container ctr = findOrCreateTestContainer(ctrId, "2200");
					UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");

					LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
					LineOperator unk = LineOperator.findOrCreateLineOperator("UNK");
					UnitFacilityVisit ufv = umgr.createContainerizedUnit(
                                    MAHERGateSaTestSuite.class.getSimpleName() + ".testSubmitTransactionDamages",
                                    ContextHelper.getThreadFacility(),
                                    CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                                    CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                                    ctr, "", "", mol);
					unit = ufv.getUfvUnit();
					// EXPORT FCL unit under line MOL.
					unit.updateCategory(UnitCategoryEnum.EXPORT);
					unit.updateFreightKind(FreightKindEnum.FCL);

					// The pool is named after the key ("542"); MOL and UNK are both container
					// members. A MOL booking with a 2200 order item is created alongside.
					Pool pool = Pool.findOrCreatePool(testKey.toString(), testKey.toString());
					PoolMember poolMember1 = PoolMember.findOrCreatePoolMember(pool, mol, null);
					PoolMemberEqClass.findOrCreatePoolMemberEqClass(poolMember1, EquipClassEnum.CONTAINER);
					PoolMember poolMember2 = PoolMember.findOrCreatePoolMember(pool, unk, null);
					PoolMemberEqClass.findOrCreatePoolMemberEqClass(poolMember2, EquipClassEnum.CONTAINER);
					EquipType type2200 = EquipType.findOrCreateEquipType("2200");
					Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
					EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
				} catch (BizViolation bve) {
					throw BizFailure.wrap(bve);
				}
			}
		}

		;
		PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
		pt.invoke(cb);

		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		assertEquals("gate-response", eResponse.getName());
		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		assertNotNull("tv-key is missing", tvGkey);

        // The returned gkey is used both to reload the transaction and to fill the second message.
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));       

        // The stage-done call runs before the first check so that damages are read after Ingate
        // completes.
        String stageDone = getMessageXml(testKey, "stage-done");
        // Marked the ingate stage as done.
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);

        // Each check opens and closes its own session, so every load sees the state left by the
        // preceding web-service call.
        startHibernateWithUser(getUserContext());
        TruckTransaction tran2 = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
		assertNotNull("Transaction Damages should be recorded", tran2.getTranCtrDmg());
		endHibernate();		
        
        // Tests 542 and 543 use identical fixtures and force identical stage types: Ingate
        // STANDARD and InMtyVerify EXCEPTION. One expects damages kept and the other expects them
        // cleared, so the difference comes only from each key's submit-transaction#2 message.
        // findOrCreateStageById adds the stage if the transaction lacks it.
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey); 
        TruckTransactionStage testStage =tran.findOrCreateStageById("Ingate");
        testStage.setFieldValue(RoadField.TTSTAGE_TYPE, TranStageTypeEnum.STANDARD.getKey());
        TruckTransactionStage testStage2 =tran.findOrCreateStageById("InMtyVerify");
        testStage2.setFieldValue(RoadField.TTSTAGE_TYPE, TranStageTypeEnum.EXCEPTION.getKey());
        endHibernate();
        
        String submitTran2 = getMessageXml(testKey, "submit-transaction#2");
        // The second message must name the transaction created by the first submit. If the message
        // has no %tranGkey% placeholder, replace leaves it unchanged and the second submit is not
        // tied to this transaction.
        submitTran2 = submitTran2.replace("%tranGkey%", String.valueOf(tranGkey));
                    
		submitTransaction(submitTran2);

        startHibernateWithUser(getUserContext());
        TruckTransaction tran3 = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
		// Damages must survive the second submit against the same transaction.
		assertNotNull("Transaction Damages should be retained", tran3.getTranCtrDmg());
		endHibernate();

	}
    
    /**
	 *
	 * Expected: Damages recorded for transaction at Ingate stage ( STANDARD) Damages should not be
     * retained for the consecutive exception stage
     *
     * @throws BizViolation
	 */
	public void testDamageRemovedAtNextStage() throws BizViolation {

		final Long testKey = 543L;

		final String ctrId = getCtrId(testKey, 1);

		CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				EquipDamageType.findOrCreateEquipDamageType("D1", "Test Damage", EquipClassEnum.CONTAINER);
				EqComponent.findOrCreateEqComponent("C1", "Test Comp", EquipClassEnum.CONTAINER);
				TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
				clearExistingTransactions(testKey);
				clearExistingTruckVisit(testKey);
				Unit unit = findActiveUnit(ctrId);
				if (unit != null) {
					unit.purge();
				}

				try {
					Container ctr = findOrCreateTestContainer(ctrId, "2200");
					UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");

					LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
					LineOperator unk = LineOperator.findOrCreateLineOperator("UNK");
					UnitFacilityVisit ufv = umgr.createContainerizedUnit(
                                    MAHERGateSaTestSuite.class.getSimpleName() + ".testSubmitTransactionDamages",
                                    ContextHelper.getThreadFacility(),
                                    CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                                    CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                                    ctr, "", "", mol);
					unit = ufv.getUfvUnit();
					unit.updateCategory(UnitCategoryEnum.EXPORT);
					unit.updateFreightKind(FreightKindEnum.FCL);

					Pool pool = Pool.findOrCreatePool(testKey.toString(), testKey.toString());
					PoolMember poolMember1 = PoolMember.findOrCreatePoolMember(pool, mol, null);
					PoolMemberEqClass.findOrCreatePoolMemberEqClass(poolMember1, EquipClassEnum.CONTAINER);
					PoolMember poolMember2 = PoolMember.findOrCreatePoolMember(pool, unk, null);
					PoolMemberEqClass.findOrCreatePoolMemberEqClass(poolMember2, EquipClassEnum.CONTAINER);
					EquipType type2200 = EquipType.findOrCreateEquipType("2200");
					Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
					EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
				} catch (BizViolation bve) {
					throw BizFailure.wrap(bve);
				}
			}
		}

		;
		PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
		pt.invoke(cb);

		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		assertEquals("gate-response", eResponse.getName());
		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		assertNotNull("tv-key is missing", tvGkey);

        
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));       

        String stageDone = getMessageXml(testKey, "stage-done");
        // Marked the ingate stage as done.
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);

        startHibernateWithUser(getUserContext());
        TruckTransaction tran2 = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
		assertNotNull("Transaction Damages should be recorded", tran2.getTranCtrDmg());
		endHibernate();		
        
        // Same stage setup as the retained-damage test. Here the second message for key 543 is
        // expected to leave getTranCtrDmg null.
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey); 
        TruckTransactionStage testStage =tran.findOrCreateStageById("Ingate");
        testStage.setFieldValue(RoadField.TTSTAGE_TYPE, TranStageTypeEnum.STANDARD.getKey());
        TruckTransactionStage testStage2 =tran.findOrCreateStageById("InMtyVerify");
        testStage2.setFieldValue(RoadField.TTSTAGE_TYPE, TranStageTypeEnum.EXCEPTION.getKey());
        endHibernate();
        
        String submitTran2 = getMessageXml(testKey, "submit-transaction#2");
        submitTran2 = submitTran2.replace("%tranGkey%", String.valueOf(tranGkey));
                    
		submitTransaction(submitTran2);

        startHibernateWithUser(getUserContext());
        TruckTransaction tran3 = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
		// Damages must be gone after the second submit.
		assertNull("Transaction Damages should be removed", tran3.getTranCtrDmg());
		endHibernate();

	}

    /**
     * The "list transactions" WS call ("list-transactions")
     *
     * Verifies that additional fields are returned in "list-transactions"
     * request for
     *   - reefer fields (mapped to container)
     *   - equipment order fields (mapped to container)
     *   - properties added to container
     *
     * @throws BizViolation
     */
    public void testListTransactionsAdditionalFields() throws BizViolation {
        // Key 544 selects this test's message set. Container and trucking company ids are derived
        // from it.
        Long testKey = 544L;
        final String ctrId = getCtrId(testKey, 1);
        Long tranGkey = null;
        Element eTruckVisit = null;

        // One transaction deletes the leftovers of an earlier run under this key and then builds
        // the data: an EXPORT FCL container unit for MOL, a MOL booking with a 4230 order item
        // (quantity 1000), and grade SEG1.
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
                // A unit still active for this container from an earlier run is purged before a
                // new unit is created for it.
                Unit unit = findActiveUnit(ctrId);
                if (unit != null) {
                    unit.purge();
                }

                try {
                    Container ctr = findOrCreateTestContainer(ctrId, "2200");
                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                    UnitFacilityVisit ufv = umgr.createContainerizedUnit(
                            "MAHERGateSaTestSuite.testListTransactionsAdditionalFields",
                            ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                            CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), ctr, "", "", mol);

                    unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);

                    EquipType type4230 = EquipType.findOrCreateEquipType("4230");

                    Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                    EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1000), type4230);
                    EquipGrade.findOrCreateEquipGrade("SEG1");

                } catch (BizViolation bve) {
                    // doInTransaction declares no checked exceptions, so the BizViolation is
                    // wrapped in an unchecked BizFailure.
                    throw BizFailure.wrap(bve);
                }
            }
        };
        // The setup commits here, before any web service call, so those calls can read the data.
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        try {
            // The attachment setting is written in its own session, which ends before the web
            // service calls.
            startHibernateWithUser(getUserContext());

            // With TRUCK_VISIT the responses should carry the truck visit. The finally block sets
            // "RESPONSE" back whether or not the asserts pass, so later tests do not inherit this
            // value.
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT, "TRUCK_VISIT", ArgoScope.OPERATOR, ContextHelper.getThreadOperatorKey());

            endHibernate();

            // create truck visit
            String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            // do gate check
            tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction"));
            assertNotNull("tran key is missing", tranGkey);

            // callWS runs inside this session, which ends after the asserts.
            startHibernateWithUser(getUserContext());

            // call list transactions ws
            Element eTranList = callWS("list-transactions", getMessageXml(testKey, "list-transactions").replace("%tranGkey%",
                    String.valueOf(tranGkey)));
            Element eTruckVisits = eTranList.getChild("truck-visits");
            assertNotNull("truck-visits", eTruckVisits);
            List<Element> truckVisitList = eTruckVisits.getChildren();
            assertEquals("# of truck visits", 1, truckVisitList.size());
            eTruckVisit = truckVisitList.get(0);

            // get truck transaction
            Element eTruckTransactions = eTruckVisit.getChild("truck-transactions");
            List<Element> truckTransactionList = eTruckTransactions.getChildren();
            assertEquals("# of truck transactions", 1, truckTransactionList.size());
            Element eTruckTransaction = truckTransactionList.get(0);


            // get container
            Element eContainer = eTruckTransaction.getChild("container");
            // Only presence of these attributes is checked, not their values.
            Map<String, String> containerAttributeMap = getAttributeMap(eContainer);
            assertTrue("Container Id is not missing", containerAttributeMap.containsKey("eqid"));
            assertTrue("Equipment Operator id is not missing", containerAttributeMap.containsKey("operator-id"));
            assertTrue("Container grade not missing", containerAttributeMap.containsKey("grade-id"));
            assertTrue("Container unit flex string 5 not missing", containerAttributeMap.containsKey("unit-flex-string-5"));
            assertTrue("Container unit flex string 11 not missing", containerAttributeMap.containsKey("unit-flex-string-11"));
            assertTrue("Container ufv flex string 1 not missing", containerAttributeMap.containsKey("ufv-flex-string-1"));
            assertTrue("Container ufv flex string 9 not missing", containerAttributeMap.containsKey("ufv-flex-string-9"));
            assertTrue("Container ufv flex date 2 not missing", containerAttributeMap.containsKey("ufv-flex-date-2"));
            assertTrue("Container ufv flex date 4 not missing", containerAttributeMap.containsKey("ufv-flex-date-4"));

            Element eReeferDetails = eContainer.getChild("reefer-details");
            Element eTempRequired = eReeferDetails.getChild("temp-required");
            Element eTempObserved = eReeferDetails.getChild("temp-observed");
            Element eTempSetting = eReeferDetails.getChild("temp-setting");
            // Temperatures are compared as text, so a change in number formatting ("1" instead of
            // "1.0") fails the test.
            assertEquals("Temp required is", "1.0", eTempRequired.getText());
            assertEquals("Temp observed is", "2.0", eTempObserved.getText());
            assertEquals("Temp setting is", "3.0", eTempSetting.getText());

            endHibernate();
        } finally {
            // Runs even after a failed assert so the setting goes back to "RESPONSE".
            startHibernateWithUser(getUserContext());
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT, "RESPONSE", ArgoScope.OPERATOR, ContextHelper.getThreadOperatorKey());
            endHibernate();
        }
    }

    /**
     * Check gate processing when lane is invalid
     * @throws BizViolation
     */
    public void testIngateWithBadLaneId() throws BizViolation {
        Long testKey = getTestKey(45);
        // No container ids are involved, so cleanup covers only what is found by the test key.
        final String[] ctrIds = new String[]{};
        clearTransactionsAndUnits(testKey, ctrIds); // get clean environment
        try {
            createTruckVisit(testKey);
            // The lane in this stage-done message must be rejected with a SEVERE
            // GATE__LANE_UNKNOWN message. Any other outcome fails the test.
            callGateApi("stage-done", getMessageXml(testKey, "stage-done@IngateInsp-badLaneId"),
                        MessageLevel.SEVERE, new PropertyKey[]{RoadPropertyKeys.GATE__LANE_UNKNOWN});
        } finally {
            // Cleans up again so a failure does not leave a visit behind for the next run.
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     * Records chassis damage when processing a truck at outgate and verifies
     * the damage stored on the transaction.
     *
     * @throws BizViolation
     */
    public void testProcessTruckWithChassisDamagesAtOutStageTypes() throws BizViolation {

        // These locals are final because the anonymous callback reads them. testId is "546", the
        // id the damage asserts at the end expect.
        final Long testKey = 546L;
        final String testId = String.valueOf(testKey);
        final String chsId = getChsId(testKey, 1);

        // remove chassis transactions, truck visit and unit
        startHibernateWithUser(getUserContext());
        clearExistingChassisTransactions(testKey);
        clearExistingTruckVisit(testKey);
        clearActiveUnit(chsId);
        endHibernate();

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Damage type and component are created for the CHASSIS class under id testId. The
                // final asserts expect both ids on the recorded damage item.
                EquipDamageType.findOrCreateEquipDamageType(testId, testId, EquipClassEnum.CHASSIS);
                EqComponent.findOrCreateEqComponent(testId, testId, EquipClassEnum.CHASSIS);
                TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);

                try {
                    Chassis chs = Chassis.findOrCreateChassis(chsId, "CH40", DataSourceEnum.TESTING);
                    LocPosition yardPos = LocPosition.createYardPosition(getYrd1111(), "DC", null, null, false);
                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");

                    TruckingCompanyLine.findOrCreateTruckingCompanyLineAgreement(mol, tc);

                    // The chassis is made a yard-born unit at a yard position, then set to STORAGE
                    // and operator MOL.
                    UnitFacilityVisit ufv = umgr.createYardBornUnit(
                            chs, yardPos, "MAHERGateSaTestSuite.testProcessTruckWithChassisDamagesAtOutStageTypes");

                    Unit unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.STORAGE);
                    unit.updateLineOperator(mol);
                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }
            }
        };
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        // create truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // prevent ingate from validating chassis not at facility
        excludeTask(TranSubTypeEnum.DC, "Ingate", "RejectChassisNotAtFacility");
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction"));
        // stage truck without reject override
        stageDoneOK(getMessageXml(testKey, "stage-done@Ingate"));

        startHibernateWithUser(getUserContext());
        // After ingate the transaction must still be OK. The visit is only completed at outgate.
        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        assertEquals("Transaction status should be ", TranStatusEnum.OK, tran.getTranStatus());
        endHibernate();

        // prevent outgate from validating chassis not at facility
        excludeTask(TranSubTypeEnum.DC, "Outgate", "RejectChassisNotAtFacility");
        // process-truck must bring the visit to COMPLETE and, as checked below, the transaction
        // too.
        processTruck(getMessageXml(testKey, "process-truck"), TruckVisitStatusEnum.COMPLETE);

        startHibernateWithUser(getUserContext());
        TruckTransaction tran1 = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        assertEquals("Transaction status should be ", TranStatusEnum.COMPLETE, tran1.getTranStatus());

        // check the chassis damages
        UnitEquipDamages damages = tran1.getTranChsDmg();
        // Only the first damage item is checked.
        UnitEquipDamageItem damageItem = (UnitEquipDamageItem) damages.getDmgsItems().get(0);

        assertEquals("type", testId, damageItem.getDmgitemType().getEqdmgtypId());
        assertEquals("component-id", testId, damageItem.getDmgitemComponent().getEqcmpId());
        assertEquals("location", "TOP", damageItem.getDmgitemLocation());
        // Compared through toString: quantity prints as "1", while length, width and depth print
        // with a fraction ("1.0").
        assertEquals("quantity", "1", damageItem.getDmgitemQuantity().toString());
        assertEquals("length", "1.0", damageItem.getDmgitemLength().toString());
        assertEquals("width", "1.0", damageItem.getDmgitemWidth().toString());
        assertEquals("depth", "1.0", damageItem.getDmgitemDepth().toString());
        assertEquals("severity", EqDamageSeverityEnum.MINOR, damageItem.getDmgitemSeverity());
        assertEquals("description", "Minor Damage", damageItem.getDmgitemDescription());

        endHibernate();
    }

    /**
     * The "list transactions" WS call ("list-transactions")
     *
     * Verifies that different types of documents are returned in "list-transactions"
     * request
     *
     * @throws BizViolation
     */
    public void testListTransactionsVisitTranDocumentsResponse() throws BizViolation {
        // Key 547 selects this test's message set and container id.
        Long testKey = 547L;
        final String ctrId = getCtrId(testKey, 1);
        Long tranGkey = null;
        Element eTruckVisit = null;

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
                Unit unit = findActiveUnit(ctrId);
                if (unit != null) {
                    unit.purge();
                }

                try {
                    Container ctr = findOrCreateTestContainer(ctrId, "2200");
                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                    UnitFacilityVisit ufv = umgr.createContainerizedUnit(
                            "MAHERGateSaTestSuite.testListTransactionsVisitTranDocumentsResponse",
                            ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                            CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), ctr, "", "", mol);

                    unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);

                    EquipType type4230 = EquipType.findOrCreateEquipType("4230");

                    Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                    EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1000), type4230);

                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }
            }
        };
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        try {
            startHibernateWithUser(getUserContext());

            // Same switch to TRUCK_VISIT as in the first test. The finally block sets "RESPONSE"
            // back.
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT, "TRUCK_VISIT", ArgoScope.OPERATOR, ContextHelper.getThreadOperatorKey());

            endHibernate();

            // submit visit document during "create-truck-visit" API call
            Map<String, String> paramMap1 = new HashMap<String, String>();
            paramMap1.put("docTypeId", "DROPOFF");
            // The task fires ON_SUBMIT, so it has to be in place before create-truck-visit runs.
            // Otherwise the visit gets no DROPOFF document.
            includeTruckVisitTask("IngateInsp", "CreateTruckVisitDocument", GateTaskTimingEnum.ON_SUBMIT, paramMap1);

            // create truck visit with document
            String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            // submit tran document during "submit-transaction" API call
            Map<String, String> paramMap3 = new HashMap<String, String>();
            paramMap3.put("docTypeId", "DROPOFF");
            // Included for RE at IngateInsp before the IngateInsp submit, so that call creates a
            // DROPOFF document on the transaction.
            includeTask(TranSubTypeEnum.RE, "IngateInsp", "CreateDocument", paramMap3);

            // do gate check
            tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction@IngateInsp"));
            assertNotNull("tran key is missing", tranGkey);

            // "stage-done" API call at IngateInsp
            String stageDoneIngateInsp = getMessageXml(testKey, "stage-done@IngateInsp");
            // Only success is required here. The response is not inspected.
            invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneIngateInsp);

            // The line check is excluded before the ingate submit that would run it.
            excludeTask(TranSubTypeEnum.RE, "Ingate", "RejectContainerCannotBeUsedByLine");
            // tranGkey is replaced by the key from the ingate submit. All three list requests use
            // this key.
            tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction@Ingate"));
            assertNotNull("tran key is missing", tranGkey);

            // "stage-done" API call at Ingate
            String stageDoneIngate = getMessageXml(testKey, "stage-done@Ingate");
            invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneIngate);

            startHibernateWithUser(getUserContext());

            // call list transactions ws - test 1
            Element eTranList = callWS("list-transactions", getMessageXml(testKey, "list-transactions#1").replace("%tranGkey%",
                    String.valueOf(tranGkey)));
            Element eTruckVisits = eTranList.getChild("truck-visits");
            assertNotNull("truck-visits", eTruckVisits);
            List<Element> truckVisitList = eTruckVisits.getChildren();
            assertEquals("# of truck visits", 1, truckVisitList.size());
            eTruckVisit = truckVisitList.get(0);
            Element eTvDocs = eTruckVisit.getChild("documents");
            List<Element> tvDocsList = eTvDocs.getChildren();
            // Request #1 must return exactly one visit document and one transaction document.
            assertEquals("# of truck visit documents", 1, tvDocsList.size());

            // get truck transaction
            Element eTruckTransactions = eTruckVisit.getChild("truck-transactions");
            List<Element> truckTransactionList = eTruckTransactions.getChildren();
            assertEquals("# of truck transactions", 1, truckTransactionList.size());
            Element eTruckTransaction = truckTransactionList.get(0);
            Element eTranDocs = eTruckTransaction.getChild("documents");
            List<Element> tranDocsList = eTranDocs.getChildren();
            assertEquals("# of tran documents", 1, tranDocsList.size());

            // Each list request runs in a fresh session.
            endHibernate();
            startHibernateWithUser(getUserContext());

            // call list transactions ws - test 2
            Element eTranList1 = callWS("list-transactions", getMessageXml(testKey, "list-transactions#2").replace("%tranGkey%",
                    String.valueOf(tranGkey)));
            Element eTruckVisits1 = eTranList1.getChild("truck-visits");
            assertNotNull("truck-visits", eTruckVisits1);
            List<Element> truckVisitList1 = eTruckVisits1.getChildren();
            assertEquals("# of truck visits", 1, truckVisitList1.size());
            eTruckVisit = truckVisitList1.get(0);
            Element eTvDocs1 = eTruckVisit.getChild("documents");
            List<Element> tvDocsList1 = eTvDocs1.getChildren();
            // The visit document count stays at one for requests #2 and #3.
            assertEquals("# of truck visit documents", 1, tvDocsList1.size());

            // get truck transaction
            Element eTruckTransactions1 = eTruckVisit.getChild("truck-transactions");
            List<Element> truckTransactionList1 = eTruckTransactions1.getChildren();
            assertEquals("# of truck transactions", 1, truckTransactionList1.size());
            Element eTruckTransaction1 = truckTransactionList1.get(0);
            Element eTranDocs1 = eTruckTransaction1.getChild("documents");
            List<Element> tranDocsList1 = eTranDocs1.getChildren();
            // Requests #2 and #3 must return three transaction documents, against one for request
            // #1.
            assertEquals("# of tran documents", 3, tranDocsList1.size());

            endHibernate();
            startHibernateWithUser(getUserContext());

            // call list transactions ws - test 3
            Element eTranList2 = callWS("list-transactions", getMessageXml(testKey, "list-transactions#3").replace("%tranGkey%",
                    String.valueOf(tranGkey)));
            Element eTruckVisits2 = eTranList2.getChild("truck-visits");
            assertNotNull("truck-visits", eTruckVisits2);
            List<Element> truckVisitList2 = eTruckVisits2.getChildren();
            assertEquals("# of truck visits", 1, truckVisitList2.size());
            eTruckVisit = truckVisitList2.get(0);
            Element eTvDocs2 = eTruckVisit.getChild("documents");
            List<Element> tvDocsList2 = eTvDocs2.getChildren();
            assertEquals("# of truck visit documents", 1, tvDocsList2.size());

            // get truck transaction
            Element eTruckTransactions2 = eTruckVisit.getChild("truck-transactions");
            List<Element> truckTransactionList2 = eTruckTransactions2.getChildren();
            assertEquals("# of truck transactions", 1, truckTransactionList2.size());
            Element eTruckTransaction2 = truckTransactionList2.get(0);
            Element eTranDocs2 = eTruckTransaction2.getChild("documents");
            List<Element> tranDocsList2 = eTranDocs2.getChildren();
            assertEquals("# of tran documents", 3, tranDocsList2.size());

            endHibernate();
        } finally {
            startHibernateWithUser(getUserContext());
            // Runs even after a failed assert so the setting goes back to "RESPONSE".
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT, "RESPONSE", ArgoScope.OPERATOR, ContextHelper.getThreadOperatorKey());
            endHibernate();
        }
    }

    public void testProcessTruckForReceiveChassis() throws BizViolation {

        Long testKey = 548L;
        final String tkey = String.valueOf(testKey);
        final String chsId = getChsId(testKey, 1);

        // Clear Keys
        startHibernateWithUser(getUserContext());
        // Old transactions, the old truck visit and any active unit for this chassis are removed
        // first. This way process-truck starts from no earlier gate state for key 548.
        clearExistingChassisTransactions(testKey);
        clearExistingTruckVisit(testKey);
        clearActiveUnit(chsId);
        // The clearing session is closed before the callback below runs in its own transaction
        // through PersistenceTemplate.
        endHibernate();

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // The name is built from the test key, giving "BOB-548" here. findOrCreate lets
                // reruns reuse the existing row.
                TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);

                try {
                    Chassis.findOrCreateChassis(chsId, "CH40", DataSourceEnum.TESTING);
                    LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                    // Links the trucking company to line MOL through a trucking company line
                    // agreement.
                    TruckingCompanyLine.findOrCreateTruckingCompanyLineAgreement(mol, tc);

                } catch (BizViolation bve) {
                    // doInTransaction cannot declare the checked BizViolation, so it is rethrown
                    // wrapped as an unchecked BizFailure.
                    throw BizFailure.wrap(bve);
                }
            }
        };

        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        // processTruck is called expecting the truck visit to end in status OK.
        Element eTransactions = processTruck(getMessageXml(testKey, "process-truck"), TruckVisitStatusEnum.OK);

        // The response is read as truck-transactions then truck-transaction. Each step yields null
        // when the parent element is absent.
        Element eTransaction =
                (eTransactions != null) ? eTransactions.getChild("truck-transactions") : null;

        Element eTran =
                (eTransaction != null) ? eTransaction.getChild("truck-transaction") : null;

        String TranType = null;
        if (eTran.getAttribute("tran-type") != null) {
            TranType = eTran.getAttributeValue("tran-type");
        }

        assertNotNull("TranType should not be null in response:", TranType);
        // A receive-chassis transaction is reported with the trucker-friendly key of DOC.
        assertEquals("TranType should be Receive Chassis:", TruckerFriendlyTranSubTypeEnum.DOC.getKey(), TranType);

        String status = "";

    }
    
    // test dray with unknown unit
    public void testDrayInUnknownUnit() throws BizViolation {

        Long testKey = getTestKey(49);
        String[] unitId = getCtrIds(testKey, 1);
        // Clearing runs both before the test and in the finally block below. A failed submit
        // therefore does not leave transactions or units behind for the next run.
        clearTransactionsAndUnits(testKey, unitId);
        
        try {
            startHibernateWithUser(getUserContext());
            TruckingCompany tkrco = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            // Only the container reference is created, with no unit. This makes the dray-in refer
            // to an equipment id the yard has no unit for.
            Container ctr = Container.findOrCreateContainer(unitId[0], "2200", DataSourceEnum.TESTING);   
            // Ends the session opened above before the gate calls run.
            endHibernate();
            
         // Action 1) Create a Dray-in with unknown container
            createTruckVisit(testKey);
            submitTransaction(getMessageXml(testKey, "submit-transaction#DrayIn") );

        } finally {
            clearTransactionsAndUnits(testKey, unitId);
        }         
    }
    
    // Dray - for Placards
    public void testSubmitTransactionPlacards() throws BizViolation {

    	Long testKey = 550L;
    	final String ctrId = getCtrId(testKey, 1);

    	CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
    		protected void doInTransaction() {
    			TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
    			// create a new container with category and freight kind to make booking flow
    			
    			clearExistingTransactions(testKey);
    			clearExistingTruckVisit(testKey);
    			// Any active unit for the container is purged so createContainerizedUnit below
    			// builds a fresh one.
    			Unit unit = findActiveUnit(ctrId);
                if(unit != null){
                    unit.purge();
                }
                
                try {   
                        //Create container with category and freight kind
	    				Container ctr = findOrCreateTestContainer(ctrId, "2200");
	        	        UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");

	        	        LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");    	        
	        	        UnitFacilityVisit ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionPlacards", ContextHelper.getThreadFacility(),
	        	        		CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
	        					CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), ctr, "", "", mol);
	        	        
	        	        unit = ufv.getUfvUnit();        	      
	        	        unit.updateCategory(UnitCategoryEnum.STORAGE);
	        	        unit.updateFreightKind(FreightKindEnum.MTY);
    			} catch (BizViolation bve) {
    				throw BizFailure.wrap(bve);
    			}
    	        // Select 3 Placards in IMDG
    			Placard plc1 = Placard.findPlacard("1.1");
    			if(plc1 == null){
    			Placard.createPlacard("1.1", "Placard 1.1", null);
    			}
    			Placard plc2 = Placard.findPlacard("1.2");
    			if(plc2 == null){
    			Placard.createPlacard("1.2", "Placard 1.2", null);
    			}
    			Placard plc3 = Placard.findPlacard("1.3");
    			if(plc3 == null){
    			Placard.createPlacard("1.3", "Placard 1.3", null);
    			}
    		}
    	};

    	PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
    	pt.invoke(cb);

    	// 1) Create a truck and truck visit details.
    	String createTruckVisit = getMessageXml(testKey, "create-truck-visit");

    	// The root of the response must be gate-response holding a create-truck-visit-response.
    	Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

    	assertEquals("gate-response", eResponse.getName());

    	Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
    	assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

    	Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);

    	Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
    	assertNotNull("tv-key is missing", tvGkey);

    	// Add task For Dray
    	includeTask(TranSubTypeEnum.RM, "IngateInsp", "ApplyObservedPlacardsToUnit");

    	// 2) Dray - Submit transaction
    	Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction"));

        // The session stays open until the placard sets have been iterated, because both
        // collections are read from the loaded entities.
        startHibernateWithUser(getUserContext());
    	TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey); 

    	//Check Transaction Has Placards Selected in the UI//
    	Set tranPlacards = tran.getTranPlacards();
    	// Exactly three placards are expected, so a duplicate or a missing placard fails here.
    	assertEquals("3 Placards applied to transaction",3,tranPlacards.size());
    	
    	Iterator tranPlacrdsItr = tranPlacards.iterator();
    	while(tranPlacrdsItr.hasNext()){
    		TransactionPlacard tranPlacard = (TransactionPlacard)tranPlacrdsItr.next();
    		assertTrue("Transaction Placards applied are 1.1/1.2/1.3",tranPlacard.getTranplacardPlacard().getPlacardText().equals("1.1") || tranPlacard.getTranplacardPlacard().getPlacardText().equals("1.2") || tranPlacard.getTranplacardPlacard().getPlacardText().equals("1.3"));
    	}
    	
    	//Check If the tranPlacards are applied to the unit
    	Unit tranUnit = tran.getTranUnit();
    	assertNotNull("Unit is created",tranUnit);
    	
    	// Each observed placard must be one of 1.1, 1.2 or 1.3. An empty set passes this loop.
    	Set tranUnitPlacards = tranUnit.getUnitObservedPlacards();
    	Iterator tranUnitPlacardsItr = tranUnitPlacards.iterator();
    	while(tranUnitPlacardsItr.hasNext()){
    		ObservedPlacard tranUnitObservedPlacard = (ObservedPlacard)tranUnitPlacardsItr.next();
    		assertTrue("Transaction Unit Observed Placards applied are 1.1/1.2/1.3",tranUnitObservedPlacard.getObsplacardPlacard().getPlacardText().equals("1.1") || tranUnitObservedPlacard.getObsplacardPlacard().getPlacardText().equals("1.2") || tranUnitObservedPlacard.getObsplacardPlacard().getPlacardText().equals("1.3"));
    	}
        endHibernate();

    }
    
  // Dray - for Placards
    public void testSubmitMultipleTransactionsPlacards() throws BizViolation {

    	Long testKey = 551L;
    	final String ctrId1 = getCtrId(testKey, 1);
    	final String ctrId2 = getCtrId(testKey, 2);

    	// There is room for exactly two transaction keys. A response with more than two children
    	// would throw ArrayIndexOutOfBoundsException in the loop below.
    	final Long[] tranGkeys = new Long[2];
    	
    	CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
    		protected void doInTransaction() {
    			TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
    			// create a new container with category and freight kind to make booking flow
    			
    			clearExistingTransactions(testKey);
    			clearExistingTruckVisit(testKey);
    			Unit unit = findActiveUnit(ctrId1);
                if(unit != null){
                    unit.purge();
                }
                // Both containers are purged so each transaction gets a newly created unit.
                Unit unit2 = findActiveUnit(ctrId2);
                if(unit2 != null){
                    unit2.purge();
                }
                
                try {   
                        //Create container with category and freight kind
	    				Container ctr1 = findOrCreateTestContainer(ctrId1, "2200");
	    				Container ctr2 = findOrCreateTestContainer(ctrId2, "2200");
	        	        UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");

	        	        LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");    	        
	        	        UnitFacilityVisit ufv1 = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionPlacards", ContextHelper.getThreadFacility(),
	        	        		CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
	        					CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), ctr1, "", "", mol);
	        	        
	        	        UnitFacilityVisit ufv2 = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionPlacards", ContextHelper.getThreadFacility(),
	        	        		CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
	        					CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), ctr2, "", "", mol);
	        	        
	        	        // Only the second unit is switched to storage and empty. The first keeps
	        	        // what createContainerizedUnit gave it.
	        	        unit2 = ufv2.getUfvUnit();        	      
	        	        unit2.updateCategory(UnitCategoryEnum.STORAGE);
	        	        unit2.updateFreightKind(FreightKindEnum.MTY);
    			} catch (BizViolation bve) {
    				throw BizFailure.wrap(bve);
    			}
    	        // Select 4 Placards in IMDG
    			Placard plc1 = Placard.findPlacard("1.1");
    			if(plc1 == null){
    			Placard.createPlacard("1.1", "Placard 1.1", null);
    			}
    			Placard plc2 = Placard.findPlacard("1.2");
    			if(plc2 == null){
    			Placard.createPlacard("1.2", "Placard 1.2", null);
    			}
    			Placard plc3 = Placard.findPlacard("1.3");
    			if(plc3 == null){
    			Placard.createPlacard("1.3", "Placard 1.3", null);
    			}
    			Placard plc4 = Placard.findPlacard("1.4");
    			if(plc4 == null){
    			Placard.createPlacard("1.4", "Placard 1.4", null);
    			}
    		}
    	};

    	PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
    	pt.invoke(cb);

    	// 1) Create a truck and truck visit details.
    	String createTruckVisit = getMessageXml(testKey, "create-truck-visit");

    	Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

    	assertEquals("gate-response", eResponse.getName());

    	Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
    	assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

    	Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);

    	Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
    	assertNotNull("tv-key is missing", tvGkey);

    	// Add task For Dray
    	includeTask(TranSubTypeEnum.RM, "IngateInsp", "ApplyObservedPlacardsToUnit");

    	// 2) Dray - Submit multiple transactions
    	Element eTrans = submitMultipleTransactions(getMessageXml(testKey, "submit-multiple-transactions"), false);
    	
    	List<Element> transactions = eTrans.getChildren(); 

    	assertFalse("Multiple submit Response is Empty",transactions.isEmpty());
    	
    	// To get the Multiple Transactions Gkeys
        Iterator itrTranList = transactions.iterator();
        // The index and the iterator advance together, so slot i holds the tran-key of the i-th
        // child.
        for (int i = 0; i < transactions.size(); i++) {
        	Element tranElement = (Element) itrTranList.next();
        	tranGkeys[i] = XmlUtil.getAttributeLongValue(tranElement,"tran-key",tranElement.getNamespace());
        }
        for (int i = 0; i < tranGkeys.length; i++) {
            // A new session is opened for each transaction and closed at the end of the same
            // iteration.
            startHibernateWithUser(getUserContext());
            Long tranGkey = tranGkeys[i];

            TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey); 
            if(tran != null){
            	// Placards are checked by container number: the first container expects 1.1/1.2,
            	// and the second expects 1.3/1.4. A transaction matching neither is not checked.
            	if(ctrId1.equals(tran.getTranCtrNbr())){
    				
    		    	//Check Transaction Has Placards Selected in the UI//
    		    	Set tranPlacards = tran.getTranPlacards();
    		    	assertEquals("2 Placards applied to transaction",2,tranPlacards.size());
    		    	
    		    	Iterator tranPlacrdsItr = tranPlacards.iterator();
    		    	while(tranPlacrdsItr.hasNext()){
    		    		TransactionPlacard tranPlacard = (TransactionPlacard)tranPlacrdsItr.next();
    		    		assertTrue("Transaction Placards applied are 1.1/1.2",tranPlacard.getTranplacardPlacard().getPlacardText().equals("1.1") || tranPlacard.getTranplacardPlacard().getPlacardText().equals("1.2"));
    		    	}
    		    	
    		    	//Check If the tranPlacards are applied to the unit
    		    	Unit tranUnit = tran.getTranUnit();
    		    	assertNotNull("Unit is created",tranUnit);
    		    	
    		    	Set tranUnitPlacards = tranUnit.getUnitObservedPlacards();
    		    	Iterator tranUnitPlacardsItr = tranUnitPlacards.iterator();
    		    	while(tranUnitPlacardsItr.hasNext()){
    		    		ObservedPlacard tranUnitObservedPlacard = (ObservedPlacard)tranUnitPlacardsItr.next();
    		    		assertTrue("Transaction Unit Observed Placards applied are 1.1/1.2",tranUnitObservedPlacard.getObsplacardPlacard().getPlacardText().equals("1.1") || tranUnitObservedPlacard.getObsplacardPlacard().getPlacardText().equals("1.2"));
    		    	}
            	}else if(ctrId2.equals(tran.getTranCtrNbr())) {
            		//Check Transaction Has Placards Selected in the UI//
    		    	Set tranPlacards = tran.getTranPlacards();
    		    	assertEquals("2 Placards applied to transaction",2,tranPlacards.size());
    		    	
    		    	Iterator tranPlacrdsItr = tranPlacards.iterator();
    		    	while(tranPlacrdsItr.hasNext()){
    		    		TransactionPlacard tranPlacard = (TransactionPlacard)tranPlacrdsItr.next();
    		    		assertTrue("Transaction Placards applied are 1.3/1.4",tranPlacard.getTranplacardPlacard().getPlacardText().equals("1.3") || tranPlacard.getTranplacardPlacard().getPlacardText().equals("1.4"));
    		    	}
    		    	
    		    	//Check If the tranPlacards are applied to the unit
    		    	Unit tranUnit = tran.getTranUnit();
    		    	assertNotNull("Unit is created",tranUnit);
    		    	
    		    	Set tranUnitPlacards = tranUnit.getUnitObservedPlacards();
    		    	Iterator tranUnitPlacardsItr = tranUnitPlacards.iterator();
    		    	while(tranUnitPlacardsItr.hasNext()){
    		    		ObservedPlacard tranUnitObservedPlacard = (ObservedPlacard)tranUnitPlacardsItr.next();
    		    		assertTrue("Transaction Unit Observed Placards applied are 1.3/1.4",tranUnitObservedPlacard.getObsplacardPlacard().getPlacardText().equals("1.3") || tranUnitObservedPlacard.getObsplacardPlacard().getPlacardText().equals("1.4"));
    		    	}
            		
            	}
            	
            }
            
            endHibernate();

        }
    }
    
    // Receive and dray-in reefer spec details to be retained - verify the added fields in dray-in spec related entities
    public void testVerifyReeferRetainedForDrayInTran() {

        Long testKey = 553L;
        String ctrId1 = getCtrId(testKey, 1);
        // Single-element final arrays let the lambdas hand the created keys back to the test body.
        final Long[] ufvGkey1 = new Long[1];

        final String tkey = String.valueOf(testKey);
        final Long[] tranGkeys = new Long[1];

        // throwIfError rethrows any failure raised inside the session instead of dropping it.
        sessionForYard1111().invokeRunnable(
                () -> {clearExistingTransactions(testKey);
                clearActiveUnit(ctrId1);
                }).throwIfError();

        sessionForYard1111()
                .invokeRunnable(() -> {
                    try {

                        // Create entities for the booking rule to match.
                        TruckingCompany tkrco =
                                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
                        LineOperator line = LineOperator.findOrCreateLineOperator("APL");
                        EquipType type22R1 = EquipType.findOrCreateEquipType("22R1");
                        // Marks type 22R1 as temperature controlled so the unit built on it
                        // carries reefer requirements.
                        type22R1.setFieldValue(ArgoGuiMetafield.EQTYP_IS_TEMPERATURE_CONTROLLED, Boolean.TRUE);

                        CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
                        CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
                        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");

                        CarrierVisit obCv = CarrierVisit.findOrCreateVesselVisit(
                                ContextHelper.getThreadFacility(), "VSLV");


                        // The preadvised import FCL unit arrives on the generic vessel visit, with
                        // VSLV as its outbound visit.
                        UnitFacilityVisit ufv1 = unitMgr.findOrCreatePreadvisedUnit(
                                ContextHelper.getThreadFacility(), ctrId1, type22R1, UnitCategoryEnum.IMPORT,
                                FreightKindEnum.FCL, line, someVessel, obCv, DataSourceEnum.TESTING,
                                null);
                        // The visit state is forced to ADVISED so the unit stays a preadvice until
                        // the gate receives it.
                        ufv1.setFieldValue(InventoryField.UFV_VISIT_STATE, UnitVisitStateEnum.ADVISED);
                        ufv1.getUfvUnit().updateWantPowered(true);
                        ufv1.getUfvUnit().updateRequiresPower(Boolean.TRUE);
                        // The DRAYIN dray status is what the dray-in transaction is expected to
                        // match against.
                        ufv1.getUfvUnit().updateDrayStatus(DrayStatusEnum.DRAYIN);

                        // Set preadvised unit's goods
                        GoodsBase unitGoods = ufv1.getUfvUnit().ensureGoods();
                        ReeferRqmnts rqmnts = new ReeferRqmnts();
                        // 15.0 °C is the value checked after the gate transaction at the end of
                        // the test.
                        rqmnts.setRfreqTempRequiredC(15.0d);
                        unitGoods.setGdsReeferRqmnts(rqmnts);

                        // Only the primary key leaves this session. The unit is hydrated again
                        // later in a fresh one.
                        ufvGkey1[0] = (Long) ufv1.getPrimaryKey();

                    } catch (BizViolation bviv) {

                    }
                }).throwIfError();

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");

        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // Add task For Dray
        includeTask(TranSubTypeEnum.RI, "IngateInsp", "ReadReeferDetails");
        includeTask(TranSubTypeEnum.RI, "IngateInsp", "ApplyReeferDetails");

        // Booking rule matches and assigns preadvised container. This preadvice is supposed to contain GOODS with REEFER RQMNTS
        Element eTrans = submitMultipleTransactions(
                getMessageXml(testKey, "submit-multi-tran"), false);

        sessionForYard1111().invokeRunnable(
                () -> {
                    // The unit is reloaded in a new session after the gate calls. This shows the
                    // stored state, not objects cached from the setup session.
                    UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1[0]);
                    assertNotNull(ufv1);
                    Unit unit = ufv1.getUfvUnit();
                    assertNotNull(unit);
                    GoodsBase goods = unit.ensureGoods();
                    assertNotNull("Unit Goods is null", goods);
                    ReeferRqmnts reeferRqmnts = goods.getGdsReeferRqmnts();
                    assertNotNull("Reefer details is not updated", reeferRqmnts);
                    assertNotNull("Temp requires is null", reeferRqmnts.getRfreqTempRequiredC());
                    // The required temperature must still equal the 15.0 set on the preadvice.
                    assertEquals("Temp requires is not updated", Double.valueOf(15.0d), reeferRqmnts.getRfreqTempRequiredC());
                }).throwIfError();

    }

    /**
     * Prefix returned to the base test case for this suite.
     */
    @Override
    protected String getPrefix() {
        return "MHR";
    }

	/**
	 * Creates the MAHER gate with its lanes, exchange area, document types and work queue.
	 */
	@Override
	public void createGate() {
		RoadTestDataManager rtm = RoadTestDataManager.getInstance();
		// "MAHER-MAIN" must match the gate id that the helpers below pass to GateConfigFactory.
		_gate = rtm.findOrCreateGateWithDefaultStages("MAHER-MAIN", "MaherGate.xml");

		_entryLane1 = rtm.findOrCreateGateLane(_gate, "L1", GateLaneClassEnum.IN);
		// No lane in this gate requires an appointment, which fits the empty
		// createAppointmentTimeSlots override.
		_entryLane1.setGatelnNeedsAppointment(false);
		_entryLane2 = rtm.findOrCreateGateLane(_gate, "L2", GateLaneClassEnum.IN);
		_entryLane2.setGatelnNeedsAppointment(false);

		_xcharea = ExchangeArea.findOrCreate("EX");
		_exchangeLane1 = ExchangeLane.findOrCreate("EX1", _xcharea);
		_exchangeLane2 = ExchangeLane.findOrCreate("EX2", _xcharea);

		_exitLane1 = rtm.findOrCreateGateLane(_gate, "OUT1", GateLaneClassEnum.OUT);
		_exitLane1.setGatelnNeedsAppointment(false);
		_exitLane2 = rtm.findOrCreateGateLane(_gate, "OUT2", GateLaneClassEnum.OUT);
		_exitLane2.setGatelnNeedsAppointment(false);

		_troubleLane1 = rtm.findOrCreateGateLane(_gate, "TR1", GateLaneClassEnum.TROUBLE);
		_troubleLane1.setGatelnNeedsAppointment(false);
		_troubleLane2 = rtm.findOrCreateGateLane(_gate, "TR2", GateLaneClassEnum.TROUBLE);
		_troubleLane2.setGatelnNeedsAppointment(false);

		DocumentType.findOrCreateDocumentType("TROUBLE", "Trouble Ticket", DocTypeUsageEnum.TROUBLE);
		DocumentType.findOrCreateDocumentType("DROPOFF", "Dropoff Ticket", DocTypeUsageEnum.ANY);
		DocumentType.findOrCreateDocumentType("PICKUP", "Pickup Ticket", DocTypeUsageEnum.ANY);
		DocumentType.findOrCreateDocumentType("INFO", "Info Ticket", DocTypeUsageEnum.ANY);
		DocumentType.findOrCreateDocumentType("EIR", "EIR", DocTypeUsageEnum.ANY);
		WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYard().getYrdGkey(), Long.valueOf(1));
	}

	private String getDateString(String inDate) {
		// Keeps characters 0 to 9, the first ten; an input shorter than ten characters throws
		// StringIndexOutOfBoundsException.
		return inDate.substring(0, 10);
	}

	@Override
	protected void configSettings() {
		// Do nothing
	}

	@Override
	protected void createAppointmentTimeSlots() {
	}

	@Override
	protected String getApiMessagesFilename() {
		// API request and response messages for this suite come from this file.
		return "MAHER-messages.xml";
	}

	/**
	 * Returns the gate-level stage for inStageId, not a subtype-specific stage configuration.
	 */
	private CachedGateStage getCachedGateStage(String inStageId) {
		CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration("MAHER-MAIN");
		return gateObj.getStage(inStageId);
	}

	/**
	 * @param inTranType - tran sub type
	 * @param inStageId - Stage ID
	 * @param inBizTask - Task that needs to be included in that particular stage configuration
	 */
	private void includeTask(TranSubTypeEnum inTranType, String inStageId, String inBizTask) {
		Map<String, String> paramMap = new HashMap();
		includeTask(inTranType,inStageId,inBizTask,paramMap);
	}

	/**
	 * @param inTranType - tran sub type
	 * @param inStageId - Stage ID
	 * @param inBizTask - Task that needs to be included in that particular stage configuration
	 * @param inParamMap - Parameter map 
	 */
	private void includeTask(TranSubTypeEnum inTranType, String inStageId, String inBizTask, Map inParamMap) {
		// Each configuration edit runs inside its own session, started here and closed by
		// endHibernate.
		startHibernateAtYard1111();
		CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration("MAHER-MAIN");
		CachedGateStageBaseConfiguration stageConfig = gateObj.getSubTypeStage(inTranType,inStageId);
		List bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);
		// The lookup is keyed by the transaction subtype's key; an id not found for that subtype
		// fails the assertion below.
		CachedGateTask taskToInclude = GateTasksMasterConfiguration.getTaskById(inTranType.getKey(), inBizTask, 1, false);
		assertNotNull(inBizTask + " is not a valid task" ,taskToInclude);
		// Removing first and then adding means a task already in the list is not duplicated and
		// ends up last in ON_SUBMIT order. List.remove drops only the first match, so a task
		// listed twice keeps one copy.
		if(bizTasks.contains(taskToInclude)) {
			bizTasks.remove(taskToInclude);
		}
		if(inParamMap != null && !inParamMap.isEmpty()) {
			Set paramIds = inParamMap.keySet();
			Iterator paramIdsItr = paramIds.iterator();
			while (paramIdsItr.hasNext()) {
				String paramId = (String)paramIdsItr.next();
				if(inParamMap.containsKey(paramId)) {
					String paramValue = (String)inParamMap.get(paramId);
					// Parameters go onto the task object from the master configuration before it
					// is added. A null or empty map leaves its parameters as they are.
					taskToInclude.setParameter(paramId, paramValue);
				}
			}
		}
		bizTasks.add(taskToInclude);
		// The edited list is written back with setTasks, so the change reaches the stage's
		// ON_SUBMIT tasks.
		stageConfig.setTasks(bizTasks, GateTaskTimingEnum.ON_SUBMIT);
		endHibernate();
	}

	/**
	 * @param inStageid - stage id
	 * @param inBizTask - task id
	 * @param inGateTaskTimingEnum - task timing
	 */
	private void includeTruckVisitTask(String inStageid, String inBizTask, GateTaskTimingEnum inGateTaskTimingEnum) {
		Map<String, String> paramMap = new HashMap();
		includeTruckVisitTask(inStageid,inBizTask,inGateTaskTimingEnum,paramMap);
	}

	/**
	 *
	 * @param inStageId - stage ID.
	 * @param inBizTask - Task Id
	 * @param inGateTaskTimingEnum - Timing
	 * @param inParamMap - Parameter Map
	 */
	private void includeTruckVisitTask(String inStageId, String inBizTask, GateTaskTimingEnum inGateTaskTimingEnum, Map inParamMap) {
		startHibernateAtYard1111();
		CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration("MAHER-MAIN");
		CachedGateStageVisitConfiguration stageVisitConfig = gateObj.getStageTruckVisitConfig(inStageId);
		List visitBizTasks = stageVisitConfig.getTasks(inGateTaskTimingEnum);
		// Truck-visit tasks are looked up by the stage's leg, not by a transaction subtype as in
		// includeTask.
		CachedGateTask taskToInclude = GateTasksMasterConfiguration.getTaskById(stageVisitConfig.getStage().getLeg(),
				inBizTask, 1, false);
		assertNotNull(inBizTask + " is not a valid task", taskToInclude);

		// Removing before adding keeps one copy of the task, placed last for the given timing.
		if (visitBizTasks.contains(taskToInclude)) {
			visitBizTasks.remove(taskToInclude);
		}
		if(inParamMap != null && !inParamMap.isEmpty()) {
			Set paramIds = inParamMap.keySet();
			Iterator paramIdsItr = paramIds.iterator();
			while (paramIdsItr.hasNext()) {
				String paramId = (String)paramIdsItr.next();
				if(inParamMap.containsKey(paramId)) {
					String paramValue = (String)inParamMap.get(paramId);
					taskToInclude.setParameter(paramId, paramValue);
				}
			}
		}
		visitBizTasks.add(taskToInclude);
		stageVisitConfig.setTasks(visitBizTasks, inGateTaskTimingEnum);
		endHibernate();
	}

	/**
	 * @param inTranType - tran sub type
	 * @param inStageId - stage id
	 * @param inBizTask - task excluded from stage configuration
	 */
	private void excludeTask(TranSubTypeEnum inTranType, String inStageId, String inBizTask) {
		startHibernateAtYard1111();
		CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration("MAHER-MAIN");
		CachedGateStageBaseConfiguration stageConfig = gateObj.getSubTypeStage(inTranType,inStageId);
		List bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);
		CachedGateTask taskToExclude = GateTasksMasterConfiguration.getTaskById(inTranType.getKey(), inBizTask, 1, false);
		assertNotNull(inBizTask + " is not a valid task" ,taskToExclude);
		if(bizTasks.contains(taskToExclude)) {
			bizTasks.remove(taskToExclude);
		}
		stageConfig.setTasks(bizTasks,GateTaskTimingEnum.ON_SUBMIT);
		endHibernate();
	}

	/**
	 * @param inStageId - stage id
	 * @param inBizTask - task to be excluded
	 * @param inGateTaskTimingEnum - task timing
	 */
	private void excludeTruckVisitTask(String inStageId, String inBizTask, GateTaskTimingEnum inGateTaskTimingEnum) {
		startHibernateAtYard1111();
		CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration("MAHER-MAIN");
		CachedGateStageVisitConfiguration stageVisitConfig = gateObj.getStageTruckVisitConfig(inStageId);
		List visitBizTasks = stageVisitConfig.getTasks(inGateTaskTimingEnum);
		CachedGateTask taskToExclude = GateTasksMasterConfiguration.getTaskById(stageVisitConfig.getStage().getLeg(),
				inBizTask, 1, false);
		assertNotNull(inBizTask + " is not a valid task", taskToExclude);

		if (visitBizTasks.contains(taskToExclude)) {
			visitBizTasks.remove(taskToExclude);
		}
		stageVisitConfig.setTasks(visitBizTasks,inGateTaskTimingEnum);
		endHibernate();
	}
}
