/*
 * JUnit 3 suite that drives a gate webservice configured from the RSGT gate file and message file,
 * and checks how it handles trucks at the in-gate stage. The setup hooks store operator settings,
 * build the gate with its lane, document types and work queue, and create an appointment quota
 * rule with hourly time slots around today. Each test derives its ids from a per-test key, clears
 * leftover data, and seeds reference data, appointments and units in separate Hibernate sessions.
 * It then sends a stored message and checks the returned status and the saved visit and
 * transaction, clearing the data again in finally. Tests that book appointments load the quota
 * rule through _ruleGkey, so createAppointmentTimeSlots must have stored that key first.
 */
package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.PickupAssignmentEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.vessel.business.atoms.StowageSchemeEnum;
import com.talbero.vessel.business.atoms.VesselTypeEnum;
import com.talbero.vessel.business.operation.Vessel;
import com.talbero.vessel.business.operation.VesselClass;
import com.talbero.vessel.business.schedule.VesselVisitDetails;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * RSGT Gate Self Advising Test
 */
public class RsgtGateSaTestSuite extends BaseGateWebservice2TestCase {

	/**
	 * Generated key of the quota rule built in createAppointmentTimeSlots; it stays null until
	 * that method runs, and the appointment tests reload the rule by this key in their own
	 * sessions.
	 */
	private Long		   _ruleGkey;

	/**
	 * Gate configuration file passed to findOrCreateGateWithDefaultStages together with GATE_ID
	 * when createGate builds the gate.
	 */
	private static final String GATE_CONFIG = "RSGT.xml";
	private static final String GATE_ID		= "RSGT";
	/**
	 * Message file handed out by getApiMessagesFilename; the tests pull their request XML from it
	 * by test key and a "command@stage" name.
	 */
	private static final String API_MESSAGES = "RSGT-messages.xml";
	private static final String APPOINTMENT = "appt";
	/**
	 * Stage ids used both as expected stage ids and as the suffix of message names, e.g.
	 * "process-truck@IN_GATE".
	 */
	private static final String IN_GATE							= "IN_GATE";
	private static final String OUT_GATE						= "OUT_GATE";
	/**
	 * Prefix handed out by getPrefix; the container number asserted in
	 * testProcessImportDeliveryByMatchedAppointment, "RSGU1803.1", starts with it.
	 */
	private static final String PREFIX = "RSG";

	/**
	 * Used as the id of both the quota rule set and its single rule; createGate finds the rule set
	 * by this same id.
	 */
	private static final String RULE_SET_ID = "RSG_RULE_SET";

	/**
	 * Takes the name of the test method to run, as JUnit 3 test cases do.
	 */
	public RsgtGateSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * TestSuite built from the class collects every public void method whose name starts with
	 * "test".
	 */
	public static Test suite() {
		return (new TestSuite(RsgtGateSaTestSuite.class));
	}

	/**
	 * Runs the whole suite with the JUnit text runner when the class is started directly.
	 */
	public static void main(String[] inArgs) {
		TestRunner.run(suite());
	}


	/**
	 * Stores three operator-scoped gate settings for getOpr1 in their own Hibernate session; any
	 * exception becomes a test failure that carries the full stack trace.
	 */
	@Override
	protected void configSettings() {
		startHibernateWithUser(getUserContext());
		try {
			_cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.ACTIVE_TRUCK_VISIT, 360, ArgoScope.OPERATOR, getOpr1().getOprGkey());
			_cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT, false, ArgoScope.OPERATOR, getOpr1().getOprGkey());
			_cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_ID_IS_UNIQUE, true, ArgoScope.OPERATOR, getOpr1().getOprGkey());
		}
		catch(Exception e){
			fail(ExceptionUtils.getStackTrace(e));
		}
		endHibernate();
	}
	
	/**
	 * Checks the shared configuration first, then that the gate has exactly three stages and that
	 * the second one carries the expected in-gate settings.
	 */
	public void testConfiguration(){
		try{

			// Each flag gets a named local so the long positional argument list passed to
			// validateStage below shows which setting each value stands for.
			boolean autoStageTrue = true;
			boolean openBarrierOnTroubleFalse = false;
			boolean allowAnyStageFalse = false;
			boolean checkIfAllDoneFalse = false;
			boolean appointmentStageFalse = false;
			boolean detectMoveCompletionFalse = false;

			String legIn = "in";
			
			basicConfigurationValidation();
			
			// The stage list is indexed by position; the expected order is appointment, in-gate,
			// out-gate, so index 1 must be the in-gate stage.
			List<CachedGateStage> stages = _config.getAllStages();
			
			assertEquals("# of stages", 3, stages.size());
			
			CachedGateStage ingate = stages.get(1);
			
			// Expects stage id IN_GATE, leg "in", value 1L, automatic pickup assignment and an
			// empty string argument, with only auto-stage switched on among the flags.
			validateStage(ingate, IN_GATE, openBarrierOnTroubleFalse, legIn, 1L, PickupAssignmentEnum.AUTO,
					appointmentStageFalse, autoStageTrue, "", checkIfAllDoneFalse, allowAnyStageFalse, detectMoveCompletionFalse);

		}
		catch(Exception e){
			fail(ExceptionUtils.getStackTrace(e));
		}
	}
	
    /**
     * Stage ids in the order the gate's stages are listed: appointment, in-gate, out-gate.
     */
    @Override
    protected List<String> getExpectedStageIds(){
        List<String> expectedStageIds = new ArrayList<String>();
        expectedStageIds.add(APPOINTMENT);
        expectedStageIds.add(IN_GATE);
        expectedStageIds.add(OUT_GATE);
        return expectedStageIds;
    }

    /**
     * Pre-advises an empty storage container on the generic truck visit and expects the in-gate
     * process-truck request to finish with status OK.
     */
    @SuppressWarnings("unchecked")
	public void testProcessPreadvised() throws BizViolation {
        // Key 1 keeps this test's ids apart from the other tests; two container ids are reserved
        // and cleared, though only the first is advised.
        Long testKey = getTestKey(1);
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 2);
        // Clears data left by an earlier run before seeding; the finally block clears the same ids
        // again whatever the outcome.
        clearTransactionsAndUnits(testKey, ctrIds);

        try {
            Date now = new Date();
            Date today = DateUtils.truncate(now, Calendar.DAY_OF_MONTH);
            Date yesterday = new Date(today.getTime() - DateUtils.MILLIS_PER_DAY);
            Date nextWeek = new Date(today.getTime() + DateUtils.MILLIS_PER_DAY * 7);

            startHibernateWithUser(getUserContext());

            // All reference ids come from the test key K: "TRKC-K", "ITIN-K", "SRV-K", "VCL-K",
            // "VK" and "VV-K"; the truck id is K itself.
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);
            Truck.findOrCreate(testId, null, null, null, null, trkc);
            LineOperator line = LineOperator.findOrCreateLineOperator("ANL");
            String itineraryId = "ITIN-" + testId;
            String serviceId = "SRV-" + testId;
            String vesselClassId = "VCL-" + testId;
            String vsllId = "V" + testId;
            String cvId = "VV-" + testId;
            CarrierItinerary itinerary = CarrierItinerary.findOrCreateCarrierItinerary(itineraryId, null);
            // The itinerary gets five calls in this order, each given the same two-port array.
            itinerary.addCarrierCall("OAK", "1", "O", new String[] { "LYT", "LAX" });
            itinerary.addCarrierCall("LYT", "1", "L", new String[] { "LYT", "LAX" });
            itinerary.addCarrierCall("LAX", "1", "A", new String[] { "LYT", "LAX" });
            itinerary.addCarrierCall("KHH", "1", "K", new String[] { "LYT", "LAX" });
            itinerary.addCarrierCall("SIN", "1", "S", new String[] { "LYT", "LAX" });
            CarrierService service = CarrierService.findOrCreateCarrierService(serviceId, serviceId, LocTypeEnum.VESSEL,
                    itinerary);
            VesselClass vslClass = VesselClass.findOrCreateVesselClass(vesselClassId, vesselClassId, VesselTypeEnum.CELL);
            Vessel vsl = Vessel.findOrCreateVessel(vsllId, "LR-" + testId, "RCS-" + testId, vsllId, vslClass, line,
                    StowageSchemeEnum.ISO);
            // Vessel visit "VV-K" at the thread's facility ties together the vessel, service and
            // itinerary built above.
            VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(), cvId, vsl, service, itinerary,
                    "175", "175", "1");

            // Ends the session that built the reference data and opens a new one in which the
            // container is advised.
            endHibernate();
            startHibernateWithUser(getUserContext());

            // advise container for pre-advise
            adviseContainer(ctrIds[0], EquipType.findOrCreateEquipType("2200"), "MOL", UnitCategoryEnum.STORAGE,
                    FreightKindEnum.MTY, CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                    CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), DataSourceEnum.TESTING);

            endHibernate();

            // Reads the in-gate process-truck request stored for this key; processTruck sends it
            // and checks that the truck visit comes back as OK.
            String processTruckAtIngate = getMessageXml(testKey, "process-truck@" + IN_GATE);
            processTruck(processTruckAtIngate, TruckVisitStatusEnum.OK);
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }

    }

	/**
	 * Same flow as testProcessPreadvised, but a created appointment for the container is booked
	 * first, in its own session.
	 */
	@SuppressWarnings("unchecked")
	public void testProcessPreadvisedWithAppointment() throws BizViolation {
        Long testKey = getTestKey(2);
        String testId = String.valueOf(testKey);
        // Reserves a single container id; the appointment and the advice both use ctrIds[0].
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);

        try {
            Date now = new Date();
            Date today = DateUtils.truncate(now, Calendar.DAY_OF_MONTH);
            @SuppressWarnings("unused")
			Date yesterday = new Date(today.getTime() - DateUtils.MILLIS_PER_DAY);
            @SuppressWarnings("unused")
			Date nextWeek = new Date(today.getTime() + DateUtils.MILLIS_PER_DAY * 7);

            // have appointment for this container
            startHibernateWithUser(getUserContext());
            // Loads the rule by the key stored during slot setup; with a null key there would be
            // nothing to load.
            AppointmentQuotaRule rule = (AppointmentQuotaRule) Roastery.getHibernateApi().load(AppointmentQuotaRule.class, _ruleGkey);
            // The RM slot containing now exists because setup makes hourly slots from 24 hours
            // before today's midnight to 24 hours after it; at 14:30 the 14:00–15:00 slot matches.
            AppointmentTimeSlot slotRM = AppointmentTimeSlot.findAppointmentTimeSlot(rule, GeneralTransactionTypeEnum.RM, now);
            GateAppointment appt = GateAppointment.findOrCreateGateAppointment(testKey, _gate, now, slotRM, TruckerFriendlyTranSubTypeEnum.DOM);
            appt.setGapptCtrId(ctrIds[0]);
            appt.setGapptNotes("QAPOS#" + testKey + ".1");
            // The licence number is the test key as text, the same id given to the truck created
            // in the next session.
            appt.setGapptTruckLicenseNbr(String.valueOf(testKey));
            appt.setGapptState(AppointmentStateEnum.CREATED);
            endHibernate();

            startHibernateWithUser(getUserContext());
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);
            Truck.findOrCreate(testId, null, null, null, null, trkc);
            LineOperator line = LineOperator.findOrCreateLineOperator("ANL");
            String itineraryId = "ITIN-" + testId;
            String serviceId = "SRV-" + testId;
            String vesselClassId = "VCL-" + testId;
            String vsllId = "V" + testId;
            String cvId = "VV-" + testId;
            CarrierItinerary itinerary = CarrierItinerary.findOrCreateCarrierItinerary(itineraryId, null);
            itinerary.addCarrierCall("OAK", "1", "O", new String[] { "LYT", "LAX" });
            itinerary.addCarrierCall("LYT", "1", "L", new String[] { "LYT", "LAX" });
            itinerary.addCarrierCall("LAX", "1", "A", new String[] { "LYT", "LAX" });
            itinerary.addCarrierCall("KHH", "1", "K", new String[] { "LYT", "LAX" });
            itinerary.addCarrierCall("SIN", "1", "S", new String[] { "LYT", "LAX" });
            CarrierService service = CarrierService.findOrCreateCarrierService(serviceId, serviceId, LocTypeEnum.VESSEL,
                    itinerary);
            VesselClass vslClass = VesselClass.findOrCreateVesselClass(vesselClassId, vesselClassId, VesselTypeEnum.CELL);
            Vessel vsl = Vessel.findOrCreateVessel(vsllId, "LR-" + testId, "RCS-" + testId, vsllId, vslClass, line,
                    StowageSchemeEnum.ISO);
            VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(), cvId, vsl, service, itinerary,
                    "175", "175", "1");

            endHibernate();
            startHibernateWithUser(getUserContext());

            // advise container for pre-advise
            adviseContainer(ctrIds[0], EquipType.findOrCreateEquipType("2200"), "MOL", UnitCategoryEnum.STORAGE,
                    FreightKindEnum.MTY, CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                    CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), DataSourceEnum.TESTING);

            endHibernate();

            String processTruckAtIngate = getMessageXml(testKey, "process-truck@" + IN_GATE);
            processTruck(processTruckAtIngate, TruckVisitStatusEnum.OK);
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }

    }


	/**
	 * Books a matched appointment for an import container already in the yard, then checks the
	 * chassis profile, TEU count and first transaction of the resulting truck visit.
	 */
	@SuppressWarnings("unchecked")
	public void testProcessImportDeliveryByMatchedAppointment() throws BizViolation {
		
        Long testKey = getTestKey(3);
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);

        try {
            Date now = new Date();
            Date today = DateUtils.truncate(now, Calendar.DAY_OF_MONTH);
            @SuppressWarnings("unused")
    		Date yesterday = new Date(today.getTime() - DateUtils.MILLIS_PER_DAY);
            @SuppressWarnings("unused")
    		Date nextWeek = new Date(today.getTime() + DateUtils.MILLIS_PER_DAY * 7);

            // have appointment for this container
            startHibernateWithUser(getUserContext());
            AppointmentQuotaRule rule = (AppointmentQuotaRule) Roastery.getHibernateApi().load(AppointmentQuotaRule.class, _ruleGkey);
            // Import pickups use the DF slot type; setup creates DF slots for the same hours as RM
            // slots.
            AppointmentTimeSlot slot = AppointmentTimeSlot.findAppointmentTimeSlot(rule, GeneralTransactionTypeEnum.DF, now);
            GateAppointment appt = GateAppointment.findOrCreateGateAppointment(testKey, _gate, now, slot, TruckerFriendlyTranSubTypeEnum.PUI);
            appt.setGapptCtrId(ctrIds[0]);
            appt.setGapptNotes("QACTR#" + ctrIds[0]);
            appt.setGapptTruckLicenseNbr(testId);
            appt.setGapptState(AppointmentStateEnum.CREATED);

            endHibernate();

            startHibernateWithUser(getUserContext());

            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);
            Truck.findOrCreate(testId, null, null, null, null, trkc);
            // Only the operator id "LINE-K" is created here; no vessel visit is set up for this
            // test.
            LineOperator.findOrCreateLineOperator("LINE-" + testId);

			endHibernate();
            
			startHibernateWithUser(getUserContext());

        	//mark import in yard
			UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
			// Creates a yard-born unit on a 2200 test container at the thread's facility, then
			// turns it into a full import so the truck has something to pick up.
			UnitFacilityVisit ufv = unitMgr.createYardBornUnit(
					ContextHelper.getThreadFacility(),
					findOrCreateTestContainer(ctrIds[0], "2200"),
    				testId, this.getClass().getSimpleName());

			Unit unit = ufv.getUfvUnit();
			unit.updateCategory(UnitCategoryEnum.IMPORT);
			unit.updateFreightKind(FreightKindEnum.FCL);

			endHibernate();
            
			String processTruckAtIngate = getMessageXml(testKey, "process-truck@" + IN_GATE);
			Element eProcessTruckAtIngateResponse = processTruck(processTruckAtIngate, TruckVisitStatusEnum.OK);
			// The truck visit's gkey is read from the <truck-visit> element of the response and
			// used to load the stored visit in a new session.
			Long tvGkey = getTvKey((eProcessTruckAtIngateResponse.getChild("truck-visit")));

			//To validate Chassis profile and Teu
			startHibernateWithUser(getUserContext());

			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
			assertNotNull("Chassis Profile is null", tvdtls.getTvdtlsChassisProfile());
			// Expects chassis profile "40" and a TEU total of 2 on the truck visit.
			assertEquals("Chassis Profile ID", "40", tvdtls.getTvdtlsChassisProfile().getChproId());
			assertEquals("Total TEU", Integer.valueOf(2), tvdtls.getChassisTeu());
            
			Element eTransactions = eProcessTruckAtIngateResponse.getChild("truck-transactions");
			assertNotNull("Missing <truck-transactions>", eTransactions);
			assertFalse("No <truck-transaction> entries", eTransactions.getChildren("truck-transaction").isEmpty());
			
			// JDOM's getChildren returns a raw list, so the first <truck-transaction> is cast to
			// Element; the assertion above guarantees the list is not empty.
			Element eTransaction = (Element)(eTransactions.getChildren("truck-transaction")).get(0);
			Long tranGkey = getTranGkey(eTransaction);
			TruckTransaction tran = TruckTransaction.findTruckTransactionByGkey(tranGkey);
			// The transaction is expected to have sub-type key "DI" and the container number
			// derived from key 3.
			assertEquals("Transaction sub-type", "DI", tran.getTranSubType().getKey());
			assertEquals("Ctr Nbr", "RSGU1803.1", tran.getTranCtrNbr());

			endHibernate();
            
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }

    }

	/**
	 * Mirrors the import test for a full export unit in the yard, sending the in-gate
	 * "process-dray-off" request and expecting a "DE" transaction.
	 */
	@SuppressWarnings("unchecked")
	public void testProcessDrayOff() throws BizViolation {
		
        Long testKey = getTestKey(4);
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);

        try {
            Date now = new Date();
            Date today = DateUtils.truncate(now, Calendar.DAY_OF_MONTH);
            @SuppressWarnings("unused")
    		Date yesterday = new Date(today.getTime() - DateUtils.MILLIS_PER_DAY);
            @SuppressWarnings("unused")
    		Date nextWeek = new Date(today.getTime() + DateUtils.MILLIS_PER_DAY * 7);

            // have appointment for this container
            startHibernateWithUser(getUserContext());
            AppointmentQuotaRule rule = (AppointmentQuotaRule) Roastery.getHibernateApi().load(AppointmentQuotaRule.class, _ruleGkey);
            AppointmentTimeSlot slot = AppointmentTimeSlot.findAppointmentTimeSlot(rule, GeneralTransactionTypeEnum.DF, now);
            // The appointment uses the DF slot like the import test, but with the PUE trucker
            // sub-type.
            GateAppointment appt = GateAppointment.findOrCreateGateAppointment(testKey, _gate, now, slot, TruckerFriendlyTranSubTypeEnum.PUE);
            appt.setGapptCtrId(ctrIds[0]);
            appt.setGapptNotes("QACTR#" + ctrIds[0]);
            appt.setGapptTruckLicenseNbr(testId);
            appt.setGapptState(AppointmentStateEnum.CREATED);

            endHibernate();

            startHibernateWithUser(getUserContext());

            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);
            Truck.findOrCreate(testId, null, null, null, null, trkc);
            LineOperator.findOrCreateLineOperator("LINE-" + testId);

			endHibernate();
            
			startHibernateWithUser(getUserContext());

        	//mark export in yard
			UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
			UnitFacilityVisit ufv = unitMgr.createYardBornUnit(
					ContextHelper.getThreadFacility(),
					findOrCreateTestContainer(ctrIds[0], "2200"),
    				testId, this.getClass().getSimpleName());

			Unit unit = ufv.getUfvUnit();
			// The unit is made a full export before the dray-off request is sent.
			unit.updateCategory(UnitCategoryEnum.EXPORT);
			unit.updateFreightKind(FreightKindEnum.FCL);

			endHibernate();
            
			// Unlike the other tests, this one reads the "process-dray-off" message rather than
			// "process-truck".
			String processTruckAtIngate = getMessageXml(testKey, "process-dray-off@" + IN_GATE);
			Element eProcessTruckAtIngateResponse = processTruck(processTruckAtIngate, TruckVisitStatusEnum.OK);
			Long tvGkey = getTvKey((eProcessTruckAtIngateResponse.getChild("truck-visit")));

			//To validate Chassis profile and Teu
			startHibernateWithUser(getUserContext());

			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
			assertNotNull("Chassis Profile is null", tvdtls.getTvdtlsChassisProfile());
			assertEquals("Chassis Profile ID", "40", tvdtls.getTvdtlsChassisProfile().getChproId());
			assertEquals("Total TEU", Integer.valueOf(2), tvdtls.getChassisTeu());
            
			Element eTransactions = eProcessTruckAtIngateResponse.getChild("truck-transactions");
			assertNotNull("Missing <truck-transactions>", eTransactions);
			assertFalse("No <truck-transaction> entries", eTransactions.getChildren("truck-transaction").isEmpty());
			
			Element eTransaction = (Element)(eTransactions.getChildren("truck-transaction")).get(0);
			Long tranGkey = getTranGkey(eTransaction);
			TruckTransaction tran = TruckTransaction.findTruckTransactionByGkey(tranGkey);
			assertEquals("Transaction sub-type", "DE", tran.getTranSubType().getKey());
			// Container number derived from key 4, differing only in the key digit from the import
			// test's "RSGU1803.1".
			assertEquals("Ctr Nbr", "RSGU1804.1", tran.getTranCtrNbr());

			endHibernate();
            
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }

    }

    /**
     * Builds the gate from GATE_ID and GATE_CONFIG and gives it the appointment rule set, its
     * document types, one in-lane and a work queue.
     */
    @Override
    public void createGate() {
		RoadTestDataManager rtm = RoadTestDataManager.getInstance();
		_gate = rtm.findOrCreateGateWithDefaultStages(GATE_ID, GATE_CONFIG);
		
		// Finds the rule set only if one already exists under RULE_SET_ID, as
		// createAppointmentTimeSlots creates it; otherwise the gate gets whatever this lookup
		// returns.
		AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
		_gate.setFieldValue(RoadField.GATE_APPT_RULE_SET, ruleSet);
		
    	DocumentType.findOrCreateDocumentType("TROUBLE", "Trouble Ticket", DocTypeUsageEnum.TROUBLE);
    	DocumentType.findOrCreateDocumentType("MISSION", "Mission Ticket", DocTypeUsageEnum.ANY);

		// Registers lane "1" as an in-lane on the gate.
		rtm.findOrCreateGateLane(_gate, "1", GateLaneClassEnum.IN);

		DocumentType.findOrCreateDocumentType("DROP_F", "Dropoff Full Ticket", DocTypeUsageEnum.ANY);
		DocumentType.findOrCreateDocumentType("PICK_F", "Pickup Full Ticket", DocTypeUsageEnum.ANY);

		// Assure no existing chassis profiles exist.
		clearChassisProfiles();

		// create default work queue for TV assign 
		WorkQueue.findOrCreateWorkQueue(
				ContextHelper.getThreadYard().getYrdGkey(), 1L);
    }

    /**
     * Creates or reuses the quota rule set and rule under RULE_SET_ID, fixes the rule's settings,
     * and prepares DF and RM slots for every hour from yesterday's midnight up to tonight's
     * midnight.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void createAppointmentTimeSlots() {
        Date now = new Date();
        Date today = DateUtils.truncate(now, Calendar.DAY_OF_MONTH);

        @SuppressWarnings("unused")
		Date yesterday = new Date(today.getTime() - DateUtils.MILLIS_PER_DAY);
        Date weekAhead = new Date(today.getTime() + DateUtils.MILLIS_PER_DAY * 7);
		
		AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Rule set for PBT");
		// The rule is in effect from the epoch until a week after today's midnight, which covers
		// every slot made below.
		Date ruleStartTime = new Date(0);
		Date ruleEndTime = weekAhead;
		AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(
				quotaRuleSet, RULE_SET_ID, "RsgtGateSaTestSuite", ruleStartTime, ruleEndTime, 
				2880L, 60L, -1L, null);

		_ruleGkey = rule.getAruleGkey();

		// Fields are set again after findOrCreate so that a rule found from an earlier run also
		// ends up with these values.
		rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, ruleStartTime);
		rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE,  ruleEndTime);
		rule.setFieldValue(RoadApptsField.ARULE_START_SLACK_TIME_MIN,  2880L);
		rule.setFieldValue(RoadApptsField.ARULE_SLOT_DURATION_MIN, 60L);
		rule.setFieldValue(RoadApptsField.ARULE_APPT_WINDOW_CLOSE_HOUR, -1L);
		// Very large delivery-full and receive-empty quotas keep repeated runs from filling up a
		// slot.
		rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(999999999));
		rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, new Long(999999999));
		Roastery.getHibernateApi().update(rule);

        // 48 iterations with i from -24 to 23; i = -24 gives yesterday 00:00–01:00 and i = 23
        // gives today 23:00 to midnight, with a DF slot and an RM slot each time.
        for (long i = -24; i < 24; i++) {
            long offset = i * DateUtils.MILLIS_PER_HOUR;
            Date slotStart = new Date(today.getTime() + offset);
            Date slotEnd = new Date(today.getTime() + offset + DateUtils.MILLIS_PER_HOUR);
            prepareSlot(rule, slotStart, slotEnd, GeneralTransactionTypeEnum.DF);
            prepareSlot(rule, slotStart, slotEnd, GeneralTransactionTypeEnum.RM);
        }

    }

    /**
     * Reuses the slot found for this rule, start, end and type after removing its appointments, so
     * each run starts with empty slots; if none exists it creates one.
     */
    private void prepareSlot(AppointmentQuotaRule inRule, Date inSlotStart, Date inSlotEnd, GeneralTransactionTypeEnum inTranType) {
        AppointmentTimeSlot slot = AppointmentTimeSlot.findAppointmentTimeSlot(inRule.getAruleGkey(), inSlotStart, inSlotEnd,
                inTranType);
        if (slot != null) {
            clearAppointmentsInSlot(slot);
        } else {
            // create appointment time slot
            slot = AppointmentTimeSlot.createAppointmentTimeSlot(inRule, inSlotStart, inTranType, inSlotEnd);
            // Start and end dates are set again right after the slot is created.
            slot.setFieldValue(RoadApptsField.ATSLOT_START_DATE, inSlotStart);
            slot.setFieldValue(RoadApptsField.ATSLOT_END_DATE, inSlotEnd);
        }
    }

    
	/**
	 * Finds every appointment whose time-slot field holds this slot's gkey and deletes each one.
	 */
	private static void clearAppointmentsInSlot(AppointmentTimeSlot inSlot) {
		
		Map<MetafieldId,Object> timeSlotHolder = new HashMap<MetafieldId,Object>();
		
		timeSlotHolder.put(RoadApptsField.GAPPT_TIME_SLOT, 
				inSlot.getAtslotGkey());
		AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
		List<GateAppointment> appts = af.findGateAppointmentsByFields(timeSlotHolder, null, null);
		for (GateAppointment appt : appts) {
			Roastery.getHibernateApi().delete(appt);
		}
		// Flush sends the deletes to the database before setup goes on to work with the slot.
		Roastery.getHibernateApi().flush();
	}

    /**
     * Points the base test case at the RSGT message file.
     */
    @Override
    protected String getApiMessagesFilename() {
        return API_MESSAGES;
    }

    /**
     * Supplies the prefix used when building this suite's test ids.
     */
    @Override
    protected String getPrefix() {
        return PREFIX;
    }
    
    private static final Logger LOGGER = Logger.getLogger(RsgtGateSaTestSuite.class);
}
