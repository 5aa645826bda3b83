package com.talbero.road;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.Shipper;
import com.talbero.argo.business.reference.SpecialStow;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.api.RoadStatistics;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;
import org.apache.log4j.Logger;

public class RoadTransactionsSaTestSuite
    extends RoadBaseTestCase {

    private RoadFacade _roadFacade;
    private UserContext _user;
    private ConfigProvider _cp;
    private static final Logger LOGGER = Logger.getLogger(RoadTransactionsSaTestSuite.class.getName());

    public RoadTransactionsSaTestSuite(String inS) {
        super(inS);
    }

    public static Test suite() {
        return new TestSuite(RoadTransactionsSaTestSuite.class);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        _roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
        _user = getTestUserContextAtYrd1111();

        startHibernateWithUser(_user);
        _cp = (ConfigProvider) Roastery.getBean("configProvider");
        // Cancelling a unit action at facility 111 is configured to return the container. This is
        // saved in its own session before any test data is created.
        _cp.persistConfigSetting(_user, RoadConfig.UNIT_ACTION_ON_CANCEL,
            "RETURN_CONTAINER", ArgoScope.FACILITY, getFcy111().getFcyGkey());
        endHibernate();

        // Vessel data and the test gate are created in separate sessions, each ended before the
        // next step starts.
        startHibernateWithUser(_user);
        RoadTestDataManager.getInstance().createTestVesselData();
        endHibernate();

        startHibernateWithUser(_user);
        RoadTestDataManager.getInstance().createTestGate();
        endHibernate();

        startHibernateWithUser(_user);
        final UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
        final UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        // Purge any unit attached to the first test container
        Container container = findOrCreateTestContainer("APLU0011", "2200");
        if(container != null) {
            Unit unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), container);
            if(unit != null) {
                unitMgr.purgeUnit(unit);
            }
        }

        //Purge any unit attached to the second test container
        container = findOrCreateTestContainer("NAVD1231221", "2200");
        if(container != null) {
            Unit unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), container);
            if(unit != null) {
                unitMgr.purgeUnit(unit);
            }
        }

        //Cancel any active truck visits for LICNBR111
        List<TruckVisitDetails> tvdList = TruckVisitDetails.findTVActiveByTruckLicenseNbr("LICNBR111"); 
        if (!tvdList.isEmpty())	{ 
        	for (TruckVisitDetails tvd :  tvdList) {
               tvd.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);
        	}
        }
        
        //Cancel any active truck visits for driver L01
        tvdList = TruckVisitDetails.findTVActiveByDriver("L01");
        if (!tvdList.isEmpty())	{ 
        	for (TruckVisitDetails tvd :  tvdList) {
        		tvd.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);
        	}
        }
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    private TruckingCompany findOrcreateTruckingCompany() {
    	TruckingCompany tc =TruckingCompany.findOrCreateTruckingCompany("ACME");
    	return tc;
    }

    private LineOperator findOrcreateLineOperator() {
    	LineOperator lo =LineOperator.findOrCreateLineOperator("NYK");
    	return lo;
    }

    private Gate findGate() {
    	Gate gate = Gate.findGateById("MG");
    	return gate;
    }

    private GateLane findOrCreateGateLane() {
    	GateLane gateLane = GateLane.findOrCreateLane("INL1",GateLaneClassEnum.INOUT,findGate());
    	return gateLane;
    }

    private Booking findBooking() {
    	// If no booking has this number, get(0) throws IndexOutOfBoundsException.
    	List bookings = Booking.findBookingsByNbr(RoadTestDataManager.BOOKING_NBR);
    	return  (Booking) bookings.get(0);
    }

    private EquipmentOrderItem findBookingItem() {
    	List bookings = Booking.findBookingsByNbr(RoadTestDataManager.BOOKING_NBR);
    	Booking booking = (Booking) bookings.get(0);
    	EquipmentOrderItem orderItem = null;
    	// get(0) has already thrown if the list was empty, so this check only covers a null
    	// element in the list.
    	if(booking != null) {
    	orderItem = (EquipmentOrderItem)booking.getEqboOrderItems().iterator().next();
    	}
    	return orderItem;
    }

    /**
     * Quantity, height, length and ISO group are written onto the item whether it was found or
     * newly created, and then the item is updated. Any exception fails the test, so the null
     * return is only reached to satisfy the compiler.
     */
    protected
    EquipmentOrderItem createBookingItem( EquipmentOrder inBooking, EquipType inEquipType, Long inQty ) {
        try {
            EquipmentOrderItem eoi =
                EquipmentOrderItem.findOrCreateOrderItem( inBooking, inQty, inEquipType );
            eoi.setFieldValue( OrdersField.EQOI_QTY, inQty );
            eoi.setFieldValue( OrdersField.EQOI_EQ_HEIGHT, inEquipType.getEqtypNominalHeight() );
            eoi.setFieldValue( OrdersField.EQOI_EQ_SIZE, inEquipType.getEqtypNominalLength() );
            eoi.setFieldValue( OrdersField.EQOI_EQ_ISO_GROUP, inEquipType.getEqtypIsoGroup() );
            _hibernateApi.update( eoi );
            return eoi;
        } catch( Exception e ) {
            fail( "could not create order item: " + e );
            return null;
        }
    }

    /**
     * The checked BizViolation is rewrapped as an unchecked BizFailure, so callers need no throws
     * clause.
     */
    private EquipmentDeliveryOrder createEDO(String inEDONbr) {
        LOGGER.info("*****  Create EDO " + inEDONbr );
    	LineOperator lineOp = findOrcreateLineOperator();
    	Shipper shpr = Shipper.findOrCreateShipperByName("SHIPPER");
    	EquipmentDeliveryOrder edo;
        try {
            edo = EquipmentDeliveryOrder.findOrCreateEdo(inEDONbr, lineOp, null, shpr.getBzuId());
        } catch (BizViolation bizv) {
            throw BizFailure.wrap(bizv);
        }
        return edo;
    }

    /**
     * Finds EDO "EDO-555" for line operator NYK and returns its order item for equipment type
     * "2016", created with quantity 100 if it is missing.
     */
    private EquipmentOrderItem findEDOOrderItem() throws BizViolation {
    	LineOperator lineOp = findOrcreateLineOperator();
    	EquipType eqTyp = findOrcreateTranCtrType();
    	EquipmentDeliveryOrder edo;
        try {
           edo = EquipmentDeliveryOrder.findEquipmentDeliveryOrder("EDO-555", lineOp);
        } catch (BizViolation bizv) {
            throw BizFailure.wrap(bizv);
        }
        EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(edo, new Long("100"), eqTyp);
    	return eqoi;
    }

    private EquipType findOrcreateTranBundleEquipType() {
    	EquipType equipType = EquipType.findOrCreateEquipType("TDR20");
    	return equipType;
    }

    private EquipType findOrcreateTranCtrType() {
    	EquipType equipType = EquipType.findOrCreateEquipType("2016");
    	return equipType;
    }

    private SpecialStow findOrcreateSpecialStow() {
    	SpecialStow splStow = SpecialStow.findOrCreateSpecialStow("LTD");
    	return splStow;
    }

    /**
     * Creates the shared test data and then makes sure the trucking company, equipment types, gate
     * and lane exist. The returned objects are discarded.
     */
    public void populateNecessaryData() {
    	populateTestData();
    	findOrcreateTruckingCompany();
    	findOrcreateTranBundleEquipType();
    	findOrcreateTranCtrType();
    	findGate();
    	findOrCreateGateLane();
    }

    public void populateTestData() {
        RoadTestDataManager.getInstance().createTestData();
    }

    private EquipDamageType findOrCreateDamageType(String inDamageTypeId, String inDamageTypeDescription ) {
        EquipDamageType damageType = EquipDamageType.findOrCreateEquipDamageType(inDamageTypeId, inDamageTypeDescription, null);
    	return damageType;
    }

    private EqComponent findOrCreateComponent(String inComponentId, String inComponentDescription ) {
        EqComponent component = EqComponent.findOrCreateEqComponent(inComponentId, inComponentDescription, null);
    	return component;
    }

    /**
     * All steps share one transaction. Errors it reports fail the test through the collector check
     * at the end.
     */
    public void testCancelTruckVisitMinutesInYard() throws Exception {
    	MessageCollector messageCollector = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {

            	TruckVisitDetails tvd = null;
            	//The first part of set up - create truck visit and check if truck visit is created
        		try {

        	        tvd = createTruckVisit("MG", "office");
        	        assertNotNull("Could not create Truck Visit for Internal Truck without separate Gate Config for Internal truck", tvd);

        			Calendar calendar=Calendar.getInstance();
        			// Entry time is moved one hour into the past so the visit has a nonzero age in
        			// the yard before it is cancelled.
        			calendar.add(Calendar.HOUR, -1);
        			tvd.setTvdtlsEnteredYard(calendar.getTime());
        			HibernateApi.getInstance().save(tvd);
        			assertTrue(tvd.getTvdtlsAgeInYard()!=0);

        			// Set status to CANCEL
        			tvd.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);
        			HibernateApi.getInstance().save(tvd);
        			// Age in Yard should be 0
        			assertTrue(tvd.getTvdtlsAgeInYard()==0);

        		} catch (Exception inEx) {
            		LOGGER.error("Exception occured: " + inEx.getMessage());
            	}

            }
        });
        assertTrueResponseSuccess("testCancelTruckVisitMinutesInYard failed ", messageCollector);
    }

    public void testVerifyDefaultPositionForRMWhenXpsDown() {

        Long testKey = 998873L;
        String testId = String.valueOf(testKey);
        String ctrId = "DHI" + testId;
        String chsId = "CHI" + testId;
        // A one-element array carries the created transaction key from the submit session to the
        // checking session, because the lambdas can only capture effectively final locals.
        Serializable[] tranGkey = new Serializable[1];

        // Leftovers from an earlier run are cleared before the equipment is recreated: units for
        // both ids, open RM transactions for the container, and truck visits for the id. With
        // testKey 998873 the ids are "DHI998873" and "CHI998873".
        purgeUnit(ctrId);
        purgeUnit(chsId);
        cancelTransaction(ctrId, TranSubTypeEnum.RM);
        cancelTruckVisitByTruckId(testId);

        createContainer(ctrId);
        createChassis(chsId);

        sessionForYard1111().invokeRunnable(() -> {}).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            //Exclude the reject and place tasks; plan the unit and the dismounted chassis into the yard
            Gate gate = findGate();
            // Every included plan task receives defaultPositionId = "TIP", the slot the later
            // assertions expect.
            final String[][] parameters = {{"defaultPositionId", "TIP"}};
            RoadTestUtils.excludeTask(gate, false, "office", TranSubTypeEnum.RM, "RejectDriverNotProvided");
            RoadTestUtils.excludeTask(gate, false, "office", TranSubTypeEnum.RM, "RejectDriverUnknown");
            RoadTestUtils.excludeTask(gate, false, "office", TranSubTypeEnum.RM, "RejectGrossWeightRequired");
            RoadTestUtils.excludeTask(gate, false, "office", TranSubTypeEnum.RM, "RejectCommodityRequired");
            RoadTestUtils.excludeTask(gate, false, "office", TranSubTypeEnum.RM, "PlaceUnitIntoYard");
            RoadTestUtils.excludeTask(gate, false, "office", TranSubTypeEnum.RM, "PlaceTestUnitIntoYard");
            RoadTestUtils.excludeTask(gate, false, "office", TranSubTypeEnum.RM, "PlaceDismountedChassisIntoYard");

            RoadTestUtils.includeTask(gate, false, "office", TranSubTypeEnum.RM, "PlanUnitIntoYard", parameters );
            RoadTestUtils.includeTask(gate, false, "office", TranSubTypeEnum.RM, "PlanDismountedChassisIntoYard", parameters );
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {

            // create a Truck Visit Details for the test gate id
            final TruckVisitDetails tvd = createTruckVisit("MG", "office");
            TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany(testId);
            assertNotNull(truckingCompany);

            FieldChanges fields = new FieldChanges();
            fields.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId);
            fields.setFieldChange(RoadField.TRAN_CHS_NBR, chsId);
            fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RM");
            // The trucking company id is passed as its gkey in string form, while the owner field
            // takes the company object itself.
            String trkcId = truckingCompany.getBzuGkey().toString();
            fields.setFieldChange(RoadField.TRAN_TRKC_ID, trkcId);
            fields.setFieldChange(RoadField.TRAN_CTR_OWNER, truckingCompany);
            fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
            fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());

            BizRequest req = new BizRequest(_user);
            CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields,	null);
            req.addCrudOperation(crud);
            // Stage "office" and gate "MG" must match the stage and gate whose RM tasks were
            // excluded or included above. Otherwise the plan tasks under test would not run for
            // this request.
            req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
            req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");
            BizResponse response = new BizResponse();
            _roadFacade.submitTransaction(req, response);
            displayResponse(response);
            tranGkey[0] = (Long)response.getCreatedPrimaryKey();
            assertFalse("Failed to create RM truck transaction--severe messages encountered.", response.containsMessageLevel(MessageLevel.SEVERE));
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {

            // The position checks below run only when the message collector holds a warning; if
            // there is no warning, this session passes without asserting anything.
            if (RoadBizUtil.getMessageCollector().containsMessageLevel(MessageLevel.WARNING)) {
                assertTrue("XPS down -- warning messages encountered.", RoadBizUtil.getMessageCollector()
                        .containsMessage(RoadPropertyKeys.GATE__UNIT_ASSIGNED_TO_DEFAULT_POSITION));
                TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
                assertNotNull(tran);
                assertEquals(TranStatusEnum.OK, tran.getTranStatus());
                assertNotNull("Container Position should not be null", tran.getTranCtrPosition());
                assertNotNull("Chassis Position should not be null", tran.getTranChsPosition());
                assertEquals("TIP", tran.getTranCtrPosition().getPosSlot());
                assertEquals("TIP", tran.getTranChsPosition().getPosSlot());
                Equipment chsEq = Chassis.findChassis(chsId);
                Unit chsUnit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), chsEq);
                assertNotNull(chsUnit);
                UnitFacilityVisit chsUfv = chsUnit.getUnitActiveUfvNowActive();
                assertNotNull(chsUfv);
                assertEquals("Chassis should be in ECIN location", UfvTransitStateEnum.S30_ECIN, chsUfv.getUfvTransitState());
                // The dismounted chassis is only planned into the yard, not placed, so it stays
                // inbound (S30_ECIN) with its last known position still on the truck.
                assertEquals("Chassis should be in Truck as only PlanDismountedChassisToYard", LocTypeEnum.TRUCK, chsUfv.getUfvLastKnownPosition().getPosLocType());
            }

        }).throwIfError();

    }

    public void testVerifyTruckPositionForRM() {

        Long testKey = 9876543L;
        String testId = String.valueOf(testKey);
        String ctrId = "DHI" + testId;
        String chsId = "CHI" + testId;
        Serializable[] tranGkey = new Serializable[1];

        // The same cleanup runs here with its own key, 9876543, so this test and the
        // default-position test never share equipment.
        purgeUnit(ctrId);
        purgeUnit(chsId);
        cancelTransaction(ctrId, TranSubTypeEnum.RM);
        cancelTruckVisitByTruckId(testId);

        createContainer(ctrId);
        createChassis(chsId);

        sessionForYard1111().invokeRunnable(() -> {}).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            //Exclude the reject and place tasks; plan the unit and the dismounted chassis into the yard
            Gate gate = findGate();
            // Unlike the default-position test, the plan tasks here receive truckPosition = "TIP".
            // The chassis operational position id is then expected to read "TIP".
            final String[][] parameters = {{"truckPosition", "TIP"}};
            RoadTestUtils.excludeTask(gate, false, "office", TranSubTypeEnum.RM, "RejectDriverNotProvided");
            RoadTestUtils.excludeTask(gate, false, "office", TranSubTypeEnum.RM, "RejectDriverUnknown");
            RoadTestUtils.excludeTask(gate, false, "office", TranSubTypeEnum.RM, "RejectGrossWeightRequired");
            RoadTestUtils.excludeTask(gate, false, "office", TranSubTypeEnum.RM, "RejectCommodityRequired");
            RoadTestUtils.excludeTask(gate, false, "office", TranSubTypeEnum.RM, "PlaceUnitIntoYard");
            RoadTestUtils.excludeTask(gate, false, "office", TranSubTypeEnum.RM, "PlaceTestUnitIntoYard");
            RoadTestUtils.excludeTask(gate, false, "office", TranSubTypeEnum.RM, "PlaceDismountedChassisIntoYard");
            RoadTestUtils.includeTask(gate, false, "office", TranSubTypeEnum.RM, "PlanUnitIntoYard", parameters );
            RoadTestUtils.includeTask(gate, false, "office", TranSubTypeEnum.RM, "PlanDismountedChassisIntoYard", parameters );
        }).throwIfError();


        sessionForYard1111().invokeRunnable(() -> {

            // create a Truck Visit Details for the test gate id
            final TruckVisitDetails tvd = createTruckVisit("MG", "office");
            TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany(testId);
            assertNotNull(truckingCompany);

            FieldChanges fields = new FieldChanges();
            fields.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId);
            fields.setFieldChange(RoadField.TRAN_CHS_NBR, chsId);
            fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RM");
            String trkcId = truckingCompany.getBzuGkey().toString();
            fields.setFieldChange(RoadField.TRAN_TRKC_ID, trkcId);
            fields.setFieldChange(RoadField.TRAN_CTR_OWNER, truckingCompany);
            fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
            fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
            fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());

            BizRequest req = new BizRequest(_user);
            CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields,	null);
            req.addCrudOperation(crud);
            req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
            req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");
            BizResponse response = new BizResponse();
            _roadFacade.submitTransaction(req, response);
            displayResponse(response);
            tranGkey[0] = (Long)response.getCreatedPrimaryKey();
            assertFalse("Failed to create RM truck transaction--severe messages encountered.", response.containsMessageLevel(MessageLevel.SEVERE));

        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {

            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
            assertNotNull(tran);
            assertEquals(TranStatusEnum.OK, tran.getTranStatus());
            assertNotNull("Container Position should not be null", tran.getTranCtrPosition());
            assertNotNull("Chassis Position should not be null", tran.getTranChsPosition());
            Equipment chsEq = Chassis.findChassis(chsId);
            Unit chsUnit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), chsEq);
            assertNotNull(chsUnit);
            UnitFacilityVisit chsUfv = chsUnit.getUnitActiveUfvNowActive();
            assertNotNull(chsUfv);
            // The truckPosition parameter shows up as the chassis operational position id, while
            // the location type stays TRUCK.
            assertEquals("TIP", chsUfv.getUfvLastKnownPosition().getPosOperationalPosId());
            assertEquals("Chassis should be in ECIN location", UfvTransitStateEnum.S30_ECIN, chsUfv.getUfvTransitState());
            assertEquals("Chassis should be in Truck as only PlanDismountedChassisToYard", LocTypeEnum.TRUCK, chsUfv.getUfvLastKnownPosition().getPosLocType());

        }).throwIfError();


    }

    /**
	 * This method would test truck turn time performance.
	 */
    public void testTruckTurnTime() throws Exception {

        // Processing a visit to stage done first leaves a completed transaction for the turn-time
        // statistics to count.
        testCallStageDoneForYard();

        startHibernateWithUser(_user);

        RoadStatistics roadStat = (RoadStatistics) Roastery.getBean("roadStatistics");

        // Keys are time buckets as strings. Only the "0-10" bucket is asserted, and its count must
        // be above 0. All buckets are logged.
        Map map = roadStat.calcTruckTurnTimes();
        Iterator keys = map.keySet().iterator();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			LOGGER.warn(new StringBuffer(key).append(" ==> ").append(map.get(key)));
			if (key.equals("0-10")) {
				assertTrue("There is no transaction completed within 10 minutes",
						(Integer.parseInt(map.get(key).toString()) > 0));
			}
		}

		endHibernate();

    }

}
