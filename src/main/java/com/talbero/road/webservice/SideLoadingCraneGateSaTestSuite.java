/*
 * Integration tests for a side-loading gate's web service, covering how a truck's arrival at an
 * exchange area is handled. In one test the arrival is reported through arrival notifications sent
 * to the basic web service; in the other it is confirmed through a direct business request. Each
 * test clears transactions, units and exchange lanes at its start and again in a finally block.
 * Inside a yard session it then creates a truck, trucking company and booking, and creates a truck
 * visit, submits a drop-off, finishes pre-check and processes the truck at ingate, expecting 5Z as
 * the next exchange area. createGate builds the gate, a transfer-zone block, exchange areas, lanes
 * and a work queue, and configSettings persists facility-level road settings.
 */
package com.talbero.road.webservice;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoManager;
import com.talbero.argo.business.api.IArgoControlTestUtils;
import com.talbero.argo.business.api.IArgoYardTestUtils;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.presentation.RoadDelegate;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;

public class SideLoadingCraneGateSaTestSuite extends BaseGateWebservice2TestCase {

	/**
	 * Gate configuration file passed with GATE_ID to findOrCreateGateWithDefaultStages when
	 * createGate builds the gate.
	 */
	private static final String GATE_CONFIG = "SideLoadingGateCfg.xml";
	private static final String GATE_ID = "SLG";
	private static final String API_MESSAGES = "SideLoading-messages.xml";
	private static final String PREFIX = "SLG";
	protected Long _gateGkey;

	public SideLoadingCraneGateSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * No stage ids are expected for this test suite.
	 *
	 * @return an empty list
	 */
	@Override
	protected List<String> getExpectedStageIds() {
		return Collections.emptyList();
	}	

	public void testSwipeAtExchangeArea() {

		// Test key 903 yields truck id "Z0903", trucking company "TRKC-903" and the three
		// container ids from getCtrIds.
		final Long testKey = 903L;
		final String testId = String.valueOf(testKey);

		final String[] ctrIds = getCtrIds(testKey, 3);
		// Cleanup runs before the try as well as in finally, so data left over from an earlier
		// aborted run cannot change this run's results.
		clearTransactionsAndUnits(testKey, ctrIds);

		clearExchangeLanes();

		try {

			// throwIfError rethrows anything raised inside the session lambda, so a failed setup
			// or assertion fails the test.
			sessionForYard1111().invokeRunnable(() -> {
				// Create the unit, truck and booking.
				LineOperator lineOp = LineOperator.findOrCreateLineOperator("MOL");

				Container ctr = findOrCreateTestContainer("SLGU903.1", "2200");

				// Pre-cleanup any existing units
				UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
				// Purges every advised unit already on this container, so the unit created below
				// is the only one for it.
				Collection<Unit> units = uf.findAdvisedUnitsUsingEq(ContextHelper.getThreadComplex(), ctr);
				for (Unit unit : units) {
					unit.purge();
				}

				UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
				// The new unit gets the complex's generic truck visit and generic vessel visit as
				// carriers, and is then set to a full export.
				UnitFacilityVisit ufv = umgr.createContainerizedUnit("SideLoadingCraneGateSaTestSuite.testLocale", ContextHelper.getThreadFacility(),
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), ctr, "", "", lineOp);

				Unit unit = ufv.getUfvUnit();

				unit.updateCategory(UnitCategoryEnum.EXPORT);
				unit.updateFreightKind(FreightKindEnum.FCL);
				String truckId = "Z0" + testId;
				Truck.findOrCreate(testId, truckId, null, null, null, null);
				TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);
				createBookingForEquipmentType(testKey, "2200");
			}).throwIfError();

			// The truck visit must exist before the drop-off is submitted; its gkey is used later
			// to load TruckVisitDetails.
			Long tvGkey = createTruckVisit(testKey);
            Long tranGkey1 = submitTransaction(getMessageXml(testKey, "submit-dropoff#1"));
			submitStageDone(getMessageXml(testKey, "stage-done@pre-check"), true, false);
			
			// Process truck at ingate; next exchange area is 5Z
			Element eProcessTruck = processTruck(getMessageXml(testKey, "process-truck@ingate"), TruckVisitStatusEnum.OK);
			// The ingate response must name 5Z as the next exchange area, because the arrival
			// checks below depend on that assignment.
			assertAttributeEquals(getTruckVisitElement(eProcessTruck), "next-exchange-area-id", "5Z");
			sessionForYard1111().invokeRunnable(() -> {
			   assertTruckVisitOk(testKey, tvGkey);
			}).throwIfError();

			// Truck arrives at 109
			String notifyArrival109 = getMessageXml(testKey, "notify-arrival@109");
			// Arrival reported at 109, which is not the assigned area, must be rejected with
			// GATE__TRUCK_AT_WRONG_EXCHANGE_AREA, and the visit must still be OK afterwards.
			invokeBasicWS(getUserContext(), _scopeIds, notifyArrival109, false, RoadPropertyKeys.GATE__TRUCK_AT_WRONG_EXCHANGE_AREA);
			sessionForYard1111().invokeRunnable(() -> 
			   assertTruckVisitOk(testKey, tvGkey)
			).throwIfError();

			// Truck arrives at 5Z without calling confirm API
			String notifyArrival5z = getMessageXml(testKey, "notify-arrival@5Z");
	        // Captured just before the notification so that assertEvent only looks at events
	        // recorded from this moment on.
	        Date fromTime = new Date();
			invokeBasicWSOk(getUserContext(), _scopeIds, notifyArrival5z);
			sessionForYard1111().invokeRunnable(() -> {
				TruckTransaction tran1 = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey1);
	            final UnitFacilityVisit ufv = tran1.getTranUfv();
	
	            assertNotNull("ufv", ufv);
	            // A successful arrival sets the unit's last known slot to 5Z as well as the truck
	            // visit position checked below.
	            assertEquals("5Z", ufv.getUfvLastKnownPosition().getPosSlot());
				

				TruckVisitDetails tvdtls = assertTruckVisitOk(testKey, tvGkey);
				assertEquals("5Z", tvdtls.getTvdtlsPosition().getPosSlot());
			}).throwIfError();
			
			assertEvent(tvGkey, EventEnum.TV_ITZ_LANE_ARRIVAL.getId(), true, fromTime);
			// Truck arrives at yard 05
			String notifyArrival5ZYard05 = getMessageXml(testKey, "notify-arrival@5Z-yard-05");
			// A further arrival notification for 5Z yard 05 is expected to fail with
			// GATE__TRUCK_NOT_EXPECTED_AT_STAGE.
			invokeBasicWS(getUserContext(), _scopeIds, notifyArrival5ZYard05, false, RoadPropertyKeys.GATE__TRUCK_NOT_EXPECTED_AT_STAGE);
		} finally {
			// Runs even when an assertion fails, so that the next test starts without these lanes,
			// transactions or units.
			clearExchangeLanes();
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}
	
    /**
     * Uses the same test key 903 as testSwipeAtExchangeArea, so it relies on the same cleanup. It
     * creates no unit and reaches 5Z through the rodConfirmArrival request instead of a
     * notification.
     */
    public void testConfirmArrivalAtExchangeArea() {
        final Long testKey = 903L;
        final String testId = String.valueOf(testKey);
        final String[] ctrIds = getCtrIds(testKey, 3);
        clearTransactionsAndUnits(testKey, ctrIds);

        clearExchangeLanes();

        try {

            sessionForYard1111().invokeRunnable(() -> {
                // Create truck and booking.
                final String truckId = "Z0" + testId;
                Truck.findOrCreate(testId, truckId, null, null, null, null);
                TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);
                createBookingForEquipmentType(testKey, "2200");
    			
    			// Changes how the yard-stage task ArriveUfvWiAtExchangeArea, timed ON_ARRIVAL, is
    			// excluded on this gate before the visit is created.
    			RoadTestUtils.excludeTask(_gate, false, "yard", "ArriveUfvWiAtExchangeArea",
    						GateTaskTimingEnum.ON_ARRIVAL);

            }).throwIfError();

            final Long tvGkey = createTruckVisit(testKey);
            Long tranGkey1 = submitTransaction(getMessageXml(testKey, "submit-dropoff#1"));
            submitStageDone(getMessageXml(testKey, "stage-done@pre-check"), true, false);

            // Process truck at ingate; next exchange area is 5Z
            Element eProcessTruck = processTruck(getMessageXml(testKey, "process-truck@ingate"), TruckVisitStatusEnum.OK);
            assertAttributeEquals(getTruckVisitElement(eProcessTruck), "next-exchange-area-id", "5Z");
            sessionForYard1111().invokeRunnable(() -> {
                assertTruckVisitOk(testKey, tvGkey);
            }).throwIfError();
            
			// Builds a single CRUD operation on TruckVisitDetails, keyed by the visit gkey, that
			// carries exchange area 5Z. The stage id "yard", the gate id and the flag not to
			// ignore overridable errors are sent as request parameters.
			FieldChanges fields = new FieldChanges();
			fields.setFieldChange(ArgoField.CVD_GKEY, tvGkey);
			fields.setFieldChange(RoadBizMetafield.T_TRAN_EXCHANGE_AREA_ID, "5Z");
			BizRequest req = new BizRequest(getUserContext());
			CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fields, null);
			req.addCrudOperation(crud);
			req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "yard");
			req.setParameter(RoadField.GATE_ID.getFieldId(), _gate.getGateId());
			req.setParameter(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS.getFieldId(), false);
			// The request's return value is not checked here; the effect is verified through the
			// truck visit position in the next session.
			RoadDelegate.executeBizRequest(req, "rodConfirmArrival");
    	  
			sessionForYard1111().invokeRunnable(() -> {
                TruckTransaction tran1 = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey1);
                TruckVisitDetails tvdtls = assertTruckVisitOk(testKey, tvGkey);
                assertEquals("5Z", tvdtls.getTvdtlsPosition().getPosSlot());
            }).throwIfError();
        } finally {
            clearExchangeLanes();
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }
					
	/**
	 * Loads the visit through Hibernate, so it must run inside a session. It asserts status OK, no
	 * truck action and a GOS truck visit key equal to the test key, then returns the details for
	 * further checks.
	 */
	private static TruckVisitDetails assertTruckVisitOk(Long inTestKey, Long inTvGkey) {
		TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, inTvGkey);
		assertNotNull("tvdtls",tvdtls);
		 assertEquals("tvdtls.status",TruckVisitStatusEnum.OK,tvdtls.getTvdtlsStatus());
		 assertNull("tvdtls.truckAction",tvdtls.getTvdtlsTruckAction());
		 assertEquals("tvdtls.gosTvKey",inTestKey,tvdtls.getTvdtlsGosTvKey());
		return tvdtls;
	}
	

	@Override
	public void createGate() throws BizViolation {
		final RoadTestDataManager rtm = RoadTestDataManager.getInstance();
		// findOrCreate lets repeated runs reuse the same gate rather than create duplicates.
		_gate = rtm.findOrCreateGateWithDefaultStages(GATE_ID, GATE_CONFIG);

		final IArgoYardTestUtils argTestUtils = (IArgoYardTestUtils) Roastery.getBean("argoYardTestUtils");
		// Creates the RTG transfer-zone block with ids 5S and 5Z; 5Z is the exchange area the
		// tests expect.
		argTestUtils.createTestTranstainerTransferZoneBlock("5S", "5Z", "ABC", CheKindEnum.RTG);

		final IArgoControlTestUtils argTstUtilsCntrl = (IArgoControlTestUtils) Roastery.getBean("argoControlTestUtils");
		argTstUtilsCntrl.updateTransferZoneArrivalEnabledForSequencer(true);

		final ArgoManager argMgr = (ArgoManager) Roastery.getBean("argoManager");
		// Runs after the block is created, so the exchange areas loaded from the yard model
		// include it.
		argMgr.loadExchangeAreasFromYardModel((Long) ContextHelper.getThreadYardKey());

		// Pre-check and ingate lanes are all IN lanes with appointments switched off, so trucks
		// can be processed without booking a time slot.
		final GateLane acheckLane1 = GateLane.findOrCreateLane("PRE.01", GateLaneClassEnum.IN, _gate);
		acheckLane1.setGatelnNeedsAppointment(false);

		final GateLane acheckLane2 = GateLane.findOrCreateLane("PRE.02", GateLaneClassEnum.IN, _gate);
		acheckLane2.setGatelnNeedsAppointment(false);

		final GateLane ingateLane1 = GateLane.findOrCreateLane("IN.01", GateLaneClassEnum.IN, _gate);
		ingateLane1.setGatelnNeedsAppointment(false);

		final GateLane ingateLane2 = GateLane.findOrCreateLane("IN.02", GateLaneClassEnum.IN, _gate);
		ingateLane2.setGatelnNeedsAppointment(false);

        WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYard().getYrdGkey(), 1L);
	} 

	@Override
	protected void configSettings() {
		// All four settings are persisted at facility scope for facility 111. Any exception fails
		// the test with its full stack trace instead of propagating.
		sessionForYard1111().invokeRunnable(() -> {
			try { 
				_cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.ACTIVE_TRUCK_VISIT, 
						360, ArgoScope.FACILITY, getFcy111().getFcyGkey());
				_cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT, 
						false, ArgoScope.FACILITY, getFcy111().getFcyGkey());
				// Truck ids are made unique, auto-cancel of truck visits is turned off, and
				// cancelling returns the container.
				_cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_ID_IS_UNIQUE, 
						true, ArgoScope.FACILITY, getFcy111().getFcyGkey());
				_cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.UNIT_ACTION_ON_CANCEL, 
						"RETURN_CONTAINER", ArgoScope.FACILITY, getFcy111().getFcyGkey());
				
			} catch (Exception e) {
				fail(ExceptionUtils.getStackTrace(e));
			}
		}).throwIfError();
	}
	
	@Override
	protected void createAppointmentTimeSlots() {
		// No appointment time slots are needed.
	}

	
	@Override
	protected String getApiMessagesFilename() {
		// Message file that getMessageXml reads the per-test request XML from.
		return API_MESSAGES;
	}

	@Override
	protected String getPrefix() {
		return PREFIX;
	}
	private static final Logger LOGGER = Logger.getLogger(SideLoadingCraneGateSaTestSuite.class);
}
