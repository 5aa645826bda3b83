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
}
