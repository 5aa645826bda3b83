/*
 * Runs gate web-service tests against the gate with id MAIN, built from pbt-main.xml and answered
 * with the pbt-messages.xml templates, on top of BaseGateWebservice2TestCase. The overridden base
 * hooks do the setup. They persist operator-scope truck-visit settings, create the gate with its
 * appointment rule set, exchange areas and chassis profile, lay out hourly DF time slots, and name
 * the expected stage order. The two dray tests build import or export units and gate appointments
 * in one Hibernate session. They post templated process-truck messages stage by stage, then open
 * fresh sessions to check the units' carriers and their dray and exam status. The other tests call
 * SequenceTransactions and RejectBadTruckPosition directly on a new truck visit and check the
 * resulting order or the messages collected.
 */
package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.ExamEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.ICustomizableGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskAdaptor;
import com.talbero.road.business.adaptor.truckvisit.RejectBadTruckPosition;
import com.talbero.road.business.adaptor.truckvisit.SequenceTransactions;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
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
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Tests the MAIN gate of the PBT gate configuration.
 *
 * @see BaseGateWebservice2TestCase
 */
public class PbtMainGateSaTestSuite extends BaseGateWebservice2TestCase {
	/**
	 * Gate configuration resource handed to RoadTestDataManager in createGate. GATE_ID is both the
	 * id of the gate created there and the id the dray tests look up when they create
	 * appointments.
	 */
	private static final String GATE_CONFIG = "pbt-main.xml";
	private static final String GATE_ID = "MAIN";
	/**
	 * Message file name handed back to the base class through getApiMessagesFilename.
	 */
	private static final String API_MESSAGES = "pbt-messages.xml";
	/**
	 * Stage ids, listed in gate order by getExpectedStageIds. testConfiguration picks the ingate
	 * stage by its position in that order, so reordering these changes which stage it inspects.
	 * APPOINTMENT is the only id containing spaces.
	 */
	private static final String PREADVISE = "preadvise";
	private static final String APPOINTMENT = "Container Appointments";
	private static final String INGATE = "ingate";
	private static final String TO_BOARD = "toboard";
	private static final String TO_YARD = "toyard";
	private static final String YARD = "yard";
	private static final String OUTGATE = "outgate";
	/**
	 * Returned by getPrefix and also written into the description of the appointment rule set.
	 */
	private static final String PREFIX = "PBT";
	/**
	 * Id of the appointment rule set. createAppointmentTimeSlots finds or creates it, while
	 * createGate only looks it up and attaches it to the gate, so the set has to exist by the time
	 * createGate runs.
	 */
	private static final String RULE_SET_ID = "PBT_RULE_SET";
	private static final Logger LOGGER = Logger.getLogger(PbtMainGateSaTestSuite.class);
	private Long _slotDIGkey;
	/**
	 * Key of the appointment rule found or created in createAppointmentTimeSlots, stored as soon
	 * as the rule is obtained.
	 */
	private Long _ruleGkey;

	public PbtMainGateSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * JUnit 3 builds the suite by reflection from every public no-argument method whose name
	 * starts with test, so a new test only needs that naming to be picked up.
	 */
	public static Test suite() {
		return new TestSuite(PbtMainGateSaTestSuite.class);
	}

	/**
	 * The main routine.
	 *
	 * @param inArgs command line arguments, which are ignored
	 */
	public static void main(String[] inArgs) {
		TestRunner.run(suite());
	}

	@Override
	protected void configSettings() {
		// The settings are persisted at operator scope for getOpr1 inside their own Hibernate
		// session. Any exception is turned into a test failure carrying the full stack trace, not
		// rethrown.
		startHibernateWithUser(getUserContext());
		try {
			// ACTIVE_TRUCK_VISIT gets the value 360, automatic cancelling of truck visits is
			// switched off, and truck ids are made unique, all for the same operator key.
			_cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.ACTIVE_TRUCK_VISIT, 360, ArgoScope.OPERATOR, getOpr1().getOprGkey());
			_cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT, false,
					ArgoScope.OPERATOR, getOpr1().getOprGkey());
			_cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_ID_IS_UNIQUE, true,
					ArgoScope.OPERATOR, getOpr1().getOprGkey());
		} catch (Exception e) {
			fail(ExceptionUtils.getStackTrace(e));
		}
		endHibernate();
	}

	/**
	 * Test the basic gate XML configuration.
	 */
	public void testConfiguration() {
		try {
			boolean autoStageTrue = true;
			boolean autoStageFalse = false;
			boolean openBarrierOnTroubleTrue = true;
			boolean openBarrierOnTroubleFalse = false;
			boolean allowAnyStageTrue = true;
			boolean allowAnyStageFalse = false;
			boolean checkIfAllDoneTrue = true;
			boolean checkIfAllDoneFalse = false;
			boolean appointmentStageFalse = false;
			boolean appointmentStageTrue = true;
			boolean detectMoveCompletionFalse = false;
			boolean detectMoveCompletionTrue = true;
			// direction tests
			String legIn = "in";
			String legOut = "out";

      // The checks shared by the base class run first; after that, only the ingate stage gets a
      // detailed field-by-field check.
      basicConfigurationValidation();

      List<CachedGateStage> stages = _config.getAllStages();
			// Index 2 relies on getAllStages returning the stages in the order getExpectedStageIds
			// lists them, where ingate is third (preadvise 0, appointment 1, ingate 2).
			CachedGateStage ingate = stages.get(2);
			// Expected values go through the named flags declared above, so the call reads as
			// autoStageFalse, leg "in", 1L, null, openBarrierOnTroubleFalse, allowAnyStageTrue, an
			// empty string, checkIfAllDoneTrue, detectMoveCompletionFalse and
			// appointmentStageFalse. The unused flags only pair each value with its opposite.
			validateStage(ingate, INGATE, autoStageFalse, legIn, 1L, null, openBarrierOnTroubleFalse,
					allowAnyStageTrue, "", checkIfAllDoneTrue, detectMoveCompletionFalse,
					appointmentStageFalse);
		} catch (Exception e) {
			// Any exception, including one raised while validating, becomes a failure that carries
			// its stack trace.
			fail(ExceptionUtils.getStackTrace(e));
		}
	}

	@Override
	protected List<String> getExpectedStageIds() {
		// Order matters here, because testConfiguration reads stages by index. Inserting or moving
		// an id shifts which stage sits at index 2.
		List<String> expectedStageIds = new ArrayList<String>();
		expectedStageIds.add(PREADVISE);
		expectedStageIds.add(APPOINTMENT);
		expectedStageIds.add(INGATE);
		expectedStageIds.add(TO_BOARD);
		expectedStageIds.add(TO_YARD);
		expectedStageIds.add(YARD);
		expectedStageIds.add(OUTGATE);
		return expectedStageIds;
	}

	/**
	 * Test an import container drayed off and back, and an import container picked up for an offsite exam and returned.
	 */
	public void testDrayOutAndBack() throws BizViolation {
		// Clean up any leftover data first.
		Long testKey = 1501L;
		// testKey 1501 seeds every id below: truck license, trucking company, itinerary, service,
		// vessel class, vessel and vessel visit. This keeps the data apart from the export test's
		// 1502, and repeated runs reuse the same records through the findOrCreate calls.
		String testId = String.valueOf(testKey);
		// Two container ids are used. Index 1 goes through the dray-off case and index 0 through
		// the offsite-exam case.
		String[] ctrIds = getCtrIds(testKey, 2);
		// Cleanup runs here as well as in the finally block. Data left by an earlier run that
		// stopped midway is removed before new units and appointments are made for the same
		// containers.
		clearExchangeLanes();
		clearTransactionsAndUnits(testKey, ctrIds);
		try {
			// Set today's date.
			Date now = new Date();
			// Midnight at the start of today in the default time zone. Appointments are dated
			// today, and the last free day is counted from here: with a day being 86,400,000 ms,
			// weekAhead is today plus 604,800,000 ms.
			Date today = DateUtils.truncate(now, Calendar.DATE);
			// Set a day before today.
			new Date(today.getTime() - (24L * 60L * 60L * 1000L));

			// Set 7 days (a week) after today as 'last free day'.
			Date weekAhead = new Date(today.getTime() + (7L * 24L * 60L * 60L * 1000L));

			// Now create the appropriate model data elements for processing the container.
			startHibernateWithUser(getUserContext());

			// Create the trucking company and truck model entities
			TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);
			// The truck's license is testId. Every appointment below sets the same license and
			// trucking company, so the pickups and the returns are all tied to this one truck.
			Truck.findOrCreate(testId, null, null, null, null, trkc);

			// Create the required vessel info
			LineOperator line = LineOperator.findOrCreateLineOperator("ANL");
			// Reference ids are prefixed with testId, e.g. ITIN-1501 and VV-1501, so the
			// find-or-create calls below return the same records on every run of this test.
			String itineraryId = "ITIN-" + testId;
			String serviceId = "SRV-" + testId;
			String vesselClassId = "VCL-" + testId;
			String vsllId = "V" + testId;
			String cvId = "VV-" + testId;

			CarrierItinerary itinerary = CarrierItinerary.findOrCreateCarrierItinerary(itineraryId, null);
			// Calls are added to the itinerary returned by findOrCreate, which can be one left
			// over from an earlier run. Each call gets the same two-point list.
			itinerary.addCarrierCall("OAK", "1", "O", new String[]{"LYT", "LAX"});
			itinerary.addCarrierCall("LYT", "1", "L", new String[]{"LYT", "LAX"});
			itinerary.addCarrierCall("LAX", "1", "A", new String[]{"LYT", "LAX"});
			itinerary.addCarrierCall("KHH", "1", "K", new String[]{"LYT", "LAX"});
			itinerary.addCarrierCall("SIN", "1", "S", new String[]{"LYT", "LAX"});
			// Service, vessel class, vessel and vessel visit are chained, each taking the objects
			// made before it. The vessel visit's carrier visit then becomes the inbound carrier of
			// both import units.
			CarrierService service = CarrierService.findOrCreateCarrierService(serviceId, serviceId, LocTypeEnum.VESSEL,
					itinerary);
			VesselClass vslClass = VesselClass.findOrCreateVesselClass(vesselClassId, vesselClassId, VesselTypeEnum.CELL);
			Vessel vsl = Vessel
					.findOrCreateVessel(vsllId, "LR-" + testId, "RCS-" + testId, vsllId, vslClass, line, StowageSchemeEnum.ISO);
			VesselVisitDetails vvd = VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(),
					cvId, vsl, service, itinerary, "175", "175", "1");

			// Now make an import unit for the 'dray off' test case:
			String ctrIdDrayOb = ctrIds[1];
			String ctrIdExam = ctrIds[0];
			// Both containers are found or created with type "4200" through the base helper.
			Container ctr = findOrCreateTestContainer(ctrIdDrayOb, "4200");
			UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
			final UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, testId,
					"PbtMainGateSaTestSuite.testDrayOutAndBack");
			Unit unitDrayOb = ufv.getUfvUnit();
			Long unitDrayObGkey = unitDrayOb.getUnitGkey();
			// Set up as an import. The vessel visit is both declared and actual inbound carrier,
			// the complex's generic truck visit is the outbound carrier, and the last free day is
			// a week ahead.
			unitDrayOb.updateCategory(UnitCategoryEnum.IMPORT);
			unitDrayOb.updateFreightKind(FreightKindEnum.FCL);
			unitDrayOb.updateDeclaredIbCv(vvd.getCvdCv());
			ufv.updateObCv(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
			ufv.updateActualIbCv(vvd.getCvdCv());
			ufv.setFieldValue(InventoryField.UFV_LAST_FREE_DAY, weekAhead);
			// Dray status OFFSITE is set directly only for this unit. The exam unit below reaches
			// the same status through its exam setting alone.
			unitDrayOb.updateDrayStatus(DrayStatusEnum.OFFSITE);

			// Flushing writes this unit's changes within the session before the second unit is
			// built from the same unit manager.
			Roastery.getHibernateApi().flush();

			// Now make another import unit for the 'offsite exam and return' test case:
			ctr = findOrCreateTestContainer(ctrIdExam, "4200");
			umgr = (UnitManager) Roastery.getBean("unitManager");
			final UnitFacilityVisit ufv1 = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, testId,
					"PbtMainGateSaTestSuite.testDrayOutAndBack");
			Unit unitExam = ufv1.getUfvUnit();
			Long unitExamGkey = unitExam.getUnitGkey();
			unitExam.updateCategory(UnitCategoryEnum.IMPORT);
			unitExam.updateFreightKind(FreightKindEnum.FCL);
			unitExam.updateDeclaredIbCv(vvd.getCvdCv());
			ufv1.updateObCv(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
			ufv1.updateActualIbCv(vvd.getCvdCv());
			ufv1.setFieldValue(InventoryField.UFV_LAST_FREE_DAY, weekAhead);
			// Only the exam is set here. The assertion after the flush checks that
			// ExamEnum.OFFSITERETURN also gives the unit DrayStatusEnum.OFFSITE.
			unitExam.updateExam(ExamEnum.OFFSITERETURN);

			Roastery.getHibernateApi().flush();

			assertEquals("Dray status set from exam", DrayStatusEnum.OFFSITE, unitExam.getUnitDrayStatus());

			// Now create pickup appointments for both units on the same truck.
			final Gate gate = Gate.findGateById(GATE_ID);

			// Get the slot for the current time.
			final List<AppointmentTimeSlot> slots = AppointmentTimeSlot
					.findSlotsForTransactionTypesAndDay(now, new GeneralTransactionTypeEnum[] {
							GeneralTransactionTypeEnum.DF });
			// Picks the first slot whose span holds now, with the start inclusive and the end
			// exclusive. The hourly slots from createAppointmentTimeSlots cover all of today; e.g.
			// now at today plus 9h30m falls in the slot starting at 9h.
			AppointmentTimeSlot selectedSlot = null;
			for (int i = 0; i < slots.size() && selectedSlot == null; i++) {
				final AppointmentTimeSlot slot = slots.get(i);
				if ((slot.getAtslotStartDate().before(now) || slot.getAtslotStartDate().equals(now))
						&& slot.getAtslotEndDate().after(now)) {
					selectedSlot = slot;
				}
			}

			// Appointment numbers are derived from the current time, cut down to at most 10 digits.
			Long apptNbr = System.currentTimeMillis();
			// Digits are dropped from the right until the value is at most 9999999990, e.g.
			// 1234567890123 becomes 123456789012, then 12345678901, then 1234567890. Stopping at
			// 9999999990 leaves room for the increments: this test takes four consecutive numbers,
			// so the largest possible is 9999999993, still ten digits.
			while(apptNbr > 9999999990L) {
				apptNbr = apptNbr/10L;
			}
			// Post-increment hands this appointment the current value and moves the counter on.
			// Each appointment in the test therefore gets its own number.
			Long apptNbrDrayOb = apptNbr++;
			// Both pickups share gate, day, slot, line operator, trucking company and truck
			// license, so the ingate message can bring them in on one truck visit.
			GateAppointment apptDrayOb = GateAppointment
					.createGateAppointment(apptNbrDrayOb, gate, today, selectedSlot, TruckerFriendlyTranSubTypeEnum.PUI);
			apptDrayOb.setGapptLineOperator(line);
			apptDrayOb.setGapptTruckingCompany(trkc);
			apptDrayOb.setGapptTruckLicenseNbr(testId);
			apptDrayOb.setGapptCtrId(ctrIdDrayOb);
			apptDrayOb.setGapptNotes("QACTR#" + ctrIdDrayOb);
			// Truck position 2 is used for the dray-off container and position 1 for the exam
			// container. The ingate template's %apptNbr2% and %apptNbr1% are filled to match.
			apptDrayOb.setGapptCtrTruckPosition(2);
			apptDrayOb.setGapptIsXrayRequired(true);

			Long apptNbrExamPickup = apptNbr++;
			GateAppointment apptExamPickup = GateAppointment
					.createGateAppointment(apptNbrExamPickup, gate, today, selectedSlot, TruckerFriendlyTranSubTypeEnum.PUI);
			apptExamPickup.setGapptLineOperator(line);
			apptExamPickup.setGapptTruckingCompany(trkc);
			apptExamPickup.setGapptTruckLicenseNbr(testId);
			apptExamPickup.setGapptCtrId(ctrIdExam);
			apptExamPickup.setGapptNotes("QACTR#" + ctrIdExam);
			apptExamPickup.setGapptCtrTruckPosition(1);
			apptExamPickup.setGapptIsXrayRequired(true);

			// All model setup happens in this one session and ends before the web-service calls.
			// Later checks open fresh sessions to read what those calls changed.
			endHibernate();

			// Do dray-off and exam-to-left for the two ctrs at ingate.
			String processTruckAtIngate = this.getMessageXml(testKey, "process-truck@ingate")
							.replace("%apptNbr1%", String.valueOf(apptNbrExamPickup))
							.replace("%apptNbr2%", String.valueOf(apptNbrDrayOb));
			// processTruck posts the message and checks the returned truck-visit status. The
			// truck-visit element of this ingate response gives the visit key used to load
			// TruckVisitDetails afterwards.
			Element eProcessTruckAtIngateResponse = processTruck(processTruckAtIngate, TruckVisitStatusEnum.OK);
			Long tvGkey = getTvKey(eProcessTruckAtIngateResponse.getChild("truck-visit"));
			// The truck then passes toyard and yard and leaves through outgate, where the visit is
			// expected to be COMPLETE. This import flow does not go through the toboard stage.
			processTruck(getMessageXml(testKey, "process-truck@toyard"), TruckVisitStatusEnum.OK);
			processTruck(getMessageXml(testKey, "process-truck@yard"), TruckVisitStatusEnum.OK);
			processTruck(getMessageXml(testKey, "process-truck@outgate"), TruckVisitStatusEnum.COMPLETE);

			// Start a transaction so we can see the updates made through Hibernate.
			startHibernateWithUser(getUserContext());
			// Check status of units assigned to the PUI appointments:
			// Check outbound carrier info for dray/o+b unit.
			UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
			// Loaded by key in the new session, so its carrier visit is the one the completed
			// truck visit ended with.
			TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);

			UnitFacilityVisit ufvDrayObDeparted = null;
			Unit unitDrayOb1 = (Unit) Roastery.getHibernateApi().load(Unit.class, unitDrayObGkey);
			Set<UnitFacilityVisit> ufvSet = unitDrayOb1.getUnitUfvSet();
			// After outgate each unit is expected to have two facility visits: the departed one
			// picked out below, and the preadvised one found afterwards for the return.
			assertEquals("# of ufv's (drayO/b)", 2, ufvSet.size());
			// If more than one visit were departed, the loop would keep the last one the set
			// yields; the assertNotNull only proves that at least one is departed.
			for (UnitFacilityVisit ufv2 : ufvSet) {
				if (UfvTransitStateEnum.S70_DEPARTED.equals(ufv2.getUfvTransitState())) {
					ufvDrayObDeparted = ufv2;
				}
			}
			assertNotNull("No departed unit (drayOb)", ufvDrayObDeparted);
			// On the departed visit, the intended outbound carrier stays the generic truck visit.
			// The actual and current outbound carriers become this truck visit's own carrier
			// visit.
			assertEquals("intended o/b carrier (drayOb departed)",
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					ufvDrayObDeparted.getUfvIntendedObCv());
			assertEquals("actual o/b carrier (drayOb departed)", tvdtls.getCvdCv(), ufvDrayObDeparted.getUfvActualObCv());
			assertEquals("o/b carrier (drayOb departed)", tvdtls.getCvdCv(), ufvDrayObDeparted.getUfvObCv());

			UnitFacilityVisit ufvExamDeparted = null;
			Unit unitExam1 = (Unit) Roastery.getHibernateApi().load(Unit.class, unitExamGkey);
			Set<UnitFacilityVisit> ufvSet1 = unitExam1.getUnitUfvSet();
			assertEquals("# of ufv's (drayO/b)", 2, ufvSet1.size());
			for (UnitFacilityVisit ufv2 : ufvSet1) {
				if (UfvTransitStateEnum.S70_DEPARTED.equals(ufv2.getUfvTransitState())) {
					ufvExamDeparted = ufv2;
				}
			}
			assertNotNull("No departed unit (exam)", ufvExamDeparted);
			assertEquals("intended o/b carrier (exam departed)",
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					ufvExamDeparted.getUfvIntendedObCv());
			assertEquals("actual o/b carrier (exam departed)", tvdtls.getCvdCv(), ufvExamDeparted.getUfvActualObCv());
			assertEquals("o/b carrier (exam departed)", tvdtls.getCvdCv(), ufvExamDeparted.getUfvObCv());

			// Check status of 'dray off' (preadvised) unit assigned to PUI
			final UnitFacilityVisit ufvReturnDrayOb = uf.findPreadvisedUnit(ContextHelper.getThreadFacility(), Container
					.findContainer(ctrIdDrayOb));
			// The preadvised visit is the return leg. The dray-off unit stays OFFSITE with no
			// exam, and all three outbound carriers checked still point to the generic truck
			// visit.
			assertNotNull("No advised unit for return (dray o+b)", ufvReturnDrayOb);
			final Unit unitDrayOb2 = ufvReturnDrayOb.getUfvUnit();
			assertEquals("[DrayOb Unit] Dray Status when out", DrayStatusEnum.OFFSITE, unitDrayOb2.getUnitDrayStatus());
			assertNull("[DrayOb Unit] Exam Status when out: expected null, was " + unitDrayOb2.getUnitExam(), unitDrayOb2
					.getUnitExam());
			assertEquals("[DrayOb Unit] Declared o/b carrier when out",
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					unitDrayOb2.getUnitRouting().getRtgDeclaredCv());
			assertEquals("[DrayOb Unit] Intended o/b carrier when out",
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					ufvReturnDrayOb.getUfvIntendedObCv());
			assertEquals("[DrayOb Unit] Actual o/b carrier when out",
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					ufvReturnDrayOb.getUfvActualObCv());

			// Check statuses of 'exam-to-left' (preadvised) unit assigned to PUI
			final UnitFacilityVisit ufvReturnExam = uf.findPreadvisedUnit(ContextHelper.getThreadFacility(), Container
					.findContainer(ctrIdExam));
			// While out, the exam unit keeps both OFFSITE and OFFSITERETURN. The dray-off unit, by
			// contrast, has a null exam.
			assertNotNull("No advised unit for return (exam)", ufvReturnExam);
			final Unit unitExam2 = ufvReturnExam.getUfvUnit();
			assertEquals("[Exam Unit] Dray Status when out", DrayStatusEnum.OFFSITE, unitExam2.getUnitDrayStatus());
			assertEquals("[Exam Unit] Exam Status when out", ExamEnum.OFFSITERETURN, unitExam2.getUnitExam());
			assertEquals("[Exam Unit] Declared o/b carrier when out",
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					unitExam2.getUnitRouting().getRtgDeclaredCv());
			assertEquals("[Exam Unit] Intended o/b carrier when out",
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					ufvReturnExam.getUfvIntendedObCv());
			assertEquals("[Exam Unit] Actual o/b carrier when out",
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					ufvReturnExam.getUfvActualObCv());

			endHibernate();

			// Start a new transaction used to create the new appointments for returns and show where the
			// containers are located at ingate.
			startHibernateWithUser(getUserContext());

			// Now make DOI appointments for both returns.
			Long apptNbrDrayObReturnDropoff = apptNbr++;
			// Third and fourth numbers from the same counter. The notes hold testId plus the truck
			// position, ".2" here and ".1" for the exam return, matching the position set on each
			// appointment.
			GateAppointment apptDrayObReturnDropoff = GateAppointment
					.createGateAppointment(apptNbrDrayObReturnDropoff, gate, today, selectedSlot, TruckerFriendlyTranSubTypeEnum.DOI);
			apptDrayObReturnDropoff.setGapptLineOperator(line);
			apptDrayObReturnDropoff.setGapptTruckingCompany(trkc);
			apptDrayObReturnDropoff.setGapptTruckLicenseNbr(testId);
			apptDrayObReturnDropoff.setGapptCtrId(ctrIdDrayOb);
			apptDrayObReturnDropoff.setGapptNotes("QAPOS#" + testId + ".2");
			apptDrayObReturnDropoff.setGapptCtrTruckPosition(2);

			Long apptNbrExamReturnDropoff = apptNbr++;
			GateAppointment apptExamReturnDropoff = GateAppointment
					.createGateAppointment(apptNbrExamReturnDropoff, gate, today, selectedSlot, TruckerFriendlyTranSubTypeEnum.DOI);
			apptExamReturnDropoff.setGapptLineOperator(line);
			apptExamReturnDropoff.setGapptTruckingCompany(trkc);
			apptExamReturnDropoff.setGapptTruckLicenseNbr(testId);
			apptExamReturnDropoff.setGapptCtrId(ctrIdExam);
			apptExamReturnDropoff.setGapptNotes("QAPOS#" + testId + ".1");
			apptExamReturnDropoff.setGapptCtrTruckPosition(1);

			endHibernate();

			// Do dray-on and exam-now-here for the two returned ctrs at ingate.
			String processTruckAtIngateReturn = this.getMessageXml(testKey, "process-truck@ingate(return)")
							.replace("%apptNbr1%", String.valueOf(apptNbrExamReturnDropoff))
							.replace("%apptNbr2%", String.valueOf(apptNbrDrayObReturnDropoff));
			// The return ingate template is filled the same way as the pickup: %apptNbr1% with the
			// position-1 exam return and %apptNbr2% with the position-2 dray return. The return
			// uses its own ingate and outgate templates but reuses the toyard and yard ones.
			processTruck(processTruckAtIngateReturn, TruckVisitStatusEnum.OK);
			processTruck(getMessageXml(testKey, "process-truck@toyard"), TruckVisitStatusEnum.OK);
			processTruck(getMessageXml(testKey, "process-truck@yard"), TruckVisitStatusEnum.OK);
			processTruck(getMessageXml(testKey, "process-truck@outgate(return)"), TruckVisitStatusEnum.COMPLETE);

			// Check that the two returned units are active again, with dray and exam status cleared.
			startHibernateWithUser(getUserContext());
			// After the return each container is expected to have an active unit again, found by
			// complex and container. Its now-active facility visit is checked.
			Unit unitDrayOb3 = uf.findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrIdDrayOb));
			UnitFacilityVisit ufvReturnDrayOb1 = unitDrayOb3.getUnitActiveUfvNowActive();
			assertNotNull("No advised unit for return (dray o+b)", ufvReturnDrayOb1);

			// Back at the terminal, the dray status is cleared to null. The routing's declared
			// carrier and both outbound carriers remain the generic truck visit.
			assertEquals("[DrayOb Unit] Dray Status when back", null, unitDrayOb3.getUnitDrayStatus());
			assertNull("[DrayOb Unit] Exam Status when back: expected null, was " + unitDrayOb3.getUnitExam(), unitDrayOb3
					.getUnitExam());
			assertEquals("[DrayOb Unit] Declared o/b carrier when back",
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					unitDrayOb3.getUnitRouting().getRtgDeclaredCv());
			assertEquals("[DrayOb Unit] Intended o/b carrier when back",
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					ufvReturnDrayOb1.getUfvIntendedObCv());
			assertEquals("[DrayOb Unit] Actual o/b carrier when back",
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					ufvReturnDrayOb1.getUfvActualObCv());

			final Unit unitExam3 = uf.findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrIdExam));
			final UnitFacilityVisit ufvReturnExam1 = unitExam3.getUnitActiveUfvNowActive();
			assertNotNull("No active unit for return (exam)", ufvReturnExam1);
			// For the exam unit the return clears OFFSITERETURN as well as OFFSITE, so both are
			// null.
			assertEquals("[Exam Unit] Dray Status when back", null, unitExam3.getUnitDrayStatus());
			assertEquals("[Exam Unit] Exam Status when back", null, unitExam3.getUnitExam());
			assertEquals("[Exam Unit] Declared o/b carrier when back",
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					unitExam3.getUnitRouting().getRtgDeclaredCv());
			assertEquals("[Exam Unit] Intended o/b carrier when back",
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					ufvReturnExam1.getUfvIntendedObCv());
			assertEquals("[Exam Unit] Actual o/b carrier when back",
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					ufvReturnExam1.getUfvActualObCv());

			endHibernate();
		}
		finally {
			// Clean up after.
			clearExchangeLanes();
			// Runs whether the test passes or fails. It removes the exchange lanes, plus the units
			// and transactions for both containers under this test key.
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/**
	 * Test an export container picked up for an offsite exam and returned.
	 */
	public void testDrayOutAndBackExportContainer() throws BizViolation {
		// Clean up any leftover data first.
		Long testKey = 1502L;
		// Start time of this test run, also used when clearing old units, transactions and appointments.
		Date testStart = new Date();
		String testId = String.valueOf(testKey);
		// A single container id, for the one offsite-exam case of this test.
		String[] ctrIds = getCtrIds(testKey, 1);
		clearExchangeLanes();
		// This three-argument overload also receives testStart, the same value passed again to the
		// cleanup in the finally block.
		clearTransactionsAndUnits(testKey, ctrIds, testStart);
		try {
			// Set today's date.
			Date now = new Date();
			Date today = DateUtils.truncate(now, Calendar.DATE);
			// Set a day before today.
			new Date(today.getTime() - (24L * 60L * 60L * 1000L));

			// Set 7 days (a week) after today as 'last free day'.
			Date weekAhead = new Date(today.getTime() + (7L * 24L * 60L * 60L * 1000L));

			// Now create the appropriate model data elements for processing the container.
			startHibernateWithUser(getUserContext());

			// Create the trucking company and truck model entities
			TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);
			// Unlike the import test, testId is passed as the second argument to
			// Truck.findOrCreate as well as the first.
			Truck.findOrCreate(testId, testId, null, null, null, trkc);

			// Create the required vessel info
			LineOperator line = LineOperator.findOrCreateLineOperator("ANL");
			String itineraryId = "ITIN-" + testId;
			String serviceId = "SRV-" + testId;
			String vesselClassId = "VCL-" + testId;
			String vsllId = "V" + testId;
			String cvId = "VV-" + testId;

			CarrierItinerary itinerary = CarrierItinerary.findOrCreateCarrierItinerary(itineraryId, null);
			itinerary.addCarrierCall("OAK", "1", "O", new String[]{"LYT", "LAX"});
			itinerary.addCarrierCall("LYT", "1", "L", new String[]{"LYT", "LAX"});
			itinerary.addCarrierCall("LAX", "1", "A", new String[]{"LYT", "LAX"});
			itinerary.addCarrierCall("KHH", "1", "K", new String[]{"LYT", "LAX"});
			itinerary.addCarrierCall("SIN", "1", "S", new String[]{"LYT", "LAX"});
			CarrierService service = CarrierService.findOrCreateCarrierService(serviceId, serviceId, LocTypeEnum.VESSEL,
					itinerary);
			VesselClass vslClass = VesselClass.findOrCreateVesselClass(vesselClassId, vesselClassId, VesselTypeEnum.CELL);
			Vessel vsl = Vessel
					.findOrCreateVessel(vsllId, "LR-" + testId, "RCS-" + testId, vsllId, vslClass, line, StowageSchemeEnum.ISO);
			VesselVisitDetails vvd = VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(),
					cvId, vsl, service, itinerary, "175", "175", "1");
			// The vessel visit key is kept so the visit can be reloaded in later sessions instead
			// of reusing the object from this session.
			Long vvGkey = vvd.getCvdGkey();

			// Now make an export unit for the 'offsite exam and return' case.
			final String ctrIdExam = ctrIds[0];
			Container ctr = findOrCreateTestContainer(ctrIdExam, "4200");
			UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
			final UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, testId,
					"PbtMainGateSaTestSuite.testDrayOutAndBackExport");
			Unit unitExam = ufv.getUfvUnit();
			Long unitExamGkey = unitExam.getUnitGkey();
			// Set up as an export. The generic truck visit is declared and actual inbound carrier,
			// and the vessel visit is outbound carrier on the facility visit and declared carrier
			// on the routing.
			unitExam.updateCategory(UnitCategoryEnum.EXPORT);
			unitExam.updateFreightKind(FreightKindEnum.FCL);
			unitExam.updateDeclaredIbCv(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
			ufv.updateObCv(vvd.getCvdCv());
			unitExam.getUnitRouting().setRtgDeclaredCv(vvd.getCvdCv());
			ufv.updateActualIbCv(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
			ufv.setFieldValue(InventoryField.UFV_LAST_FREE_DAY, weekAhead);
			// Only the exam is set. The assertion after the flush checks that this alone gives
			// DrayStatusEnum.OFFSITE.
			unitExam.updateExam(ExamEnum.OFFSITERETURN);

			Roastery.getHibernateApi().flush();

			assertEquals("Dray status set from exam", DrayStatusEnum.OFFSITE, unitExam.getUnitDrayStatus());

			// Now create the pickup appointment for the truck.
			final Gate gate = Gate.findGateById(GATE_ID);

			// Get the slot for the current time.
			final List<AppointmentTimeSlot> slots = AppointmentTimeSlot
					.findSlotsForTransactionTypesAndDay(now, new GeneralTransactionTypeEnum[] {
							GeneralTransactionTypeEnum.DF });
			AppointmentTimeSlot selectedSlot = null;
			// Same slot choice as in the import test: the first slot with start at or before now
			// and end after now.
			for (int i = 0; i < slots.size() && selectedSlot == null; i++) {
				final AppointmentTimeSlot slot = slots.get(i);
				if ((slot.getAtslotStartDate().before(now) || slot.getAtslotStartDate().equals(now))
						&& slot.getAtslotEndDate().after(now)) {
					selectedSlot = slot;
				}
			}

			// Appointment numbers are derived from the current time, cut down to at most 10 digits.
			Long apptNbr = System.currentTimeMillis();
			// Same ten-digit cap as the import test. Only two numbers are taken here, one for the
			// pickup and one for the return.
			while(apptNbr > 9999999990L) {
				apptNbr = apptNbr/10L;
			}
			Long apptNbrExamPickup = apptNbr++;
			// The unit is an export with a vessel as outbound carrier, so this is an export pickup.
			GateAppointment apptExamPickup = GateAppointment
					.createGateAppointment(apptNbrExamPickup, gate, today, selectedSlot, TruckerFriendlyTranSubTypeEnum.PUE);
			apptExamPickup.setGapptLineOperator(line);
			apptExamPickup.setGapptTruckingCompany(trkc);
			apptExamPickup.setGapptTruckLicenseNbr(testId);
			apptExamPickup.setGapptCtrId(ctrIdExam);
			apptExamPickup.setGapptNotes("QACTR#" + ctrIdExam);
			apptExamPickup.setGapptCtrTruckPosition(1);
			apptExamPickup.setGapptIsXrayRequired(true);

			endHibernate();

			// Do exam-to-left for the ctr at ingate.
			String processTruckAtIngate = this.getMessageXml(testKey, "process-truck@ingate")
							.replace("%apptNbr1%", String.valueOf(apptNbrExamPickup));
			// Only %apptNbr1% is replaced, since this truck carries a single container at position
			// 1.
			Element eProcessTruckAtIngateResponse = processTruck(processTruckAtIngate, TruckVisitStatusEnum.OK);
			Long tvGkey = getTvKey(eProcessTruckAtIngateResponse.getChild("truck-visit"));
			// Unlike the import flow, the export pickup passes through the toboard stage before
			// toyard, yard and outgate.
			processTruck(getMessageXml(testKey, "process-truck@toboard"), TruckVisitStatusEnum.OK);
			processTruck(getMessageXml(testKey, "process-truck@toyard"), TruckVisitStatusEnum.OK);
			processTruck(getMessageXml(testKey, "process-truck@yard"), TruckVisitStatusEnum.OK);
			processTruck(getMessageXml(testKey, "process-truck@outgate"), TruckVisitStatusEnum.COMPLETE);

			// Start a transaction so we can see the updates made through Hibernate.
			startHibernateWithUser(getUserContext());
			// Check status of the unit assigned to the PUE appointment:
			UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
			// Truck and vessel visits are reloaded by key in this fresh session so their carrier
			// visits can be compared with the unit's.
			TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
			VesselVisitDetails vvdtls = (VesselVisitDetails) Roastery.getHibernateApi()
					.load(VesselVisitDetails.class, vvGkey);

			UnitFacilityVisit ufvExamDeparted = null;
			Unit unitExam1 = (Unit) Roastery.getHibernateApi().load(Unit.class, unitExamGkey);
			Set<UnitFacilityVisit> ufvSet = unitExam1.getUnitUfvSet();
			assertEquals("# of ufv's (drayO/b)", 2, ufvSet.size());
			for (UnitFacilityVisit ufv1 : ufvSet) {
				if (UfvTransitStateEnum.S70_DEPARTED.equals(ufv1.getUfvTransitState())) {
					ufvExamDeparted = ufv1;
				}
			}
			assertNotNull("No departed unit (exam)", ufvExamDeparted);
			// For an export, the departed visit keeps the vessel visit as intended outbound
			// carrier. Its actual and current outbound carriers become the truck visit.
			assertEquals("intended o/b carrier (exam departed)", vvdtls.getCvdCv(), ufvExamDeparted.getUfvIntendedObCv());
			assertEquals("actual o/b carrier (exam departed)", tvdtls.getCvdCv(), ufvExamDeparted.getUfvActualObCv());
			assertEquals("o/b carrier (exam departed)", tvdtls.getCvdCv(), ufvExamDeparted.getUfvObCv());

			// Check statuses of 'exam-to-left' (preadvised) unit assigned to PUE

			final UnitFacilityVisit ufvReturnExam = uf.findPreadvisedUnit(ContextHelper.getThreadFacility(), Container
					.findContainer(ctrIdExam));
			// The preadvised return keeps the vessel visit as intended and actual outbound
			// carrier, where the import case had the generic truck visit.
			assertNotNull("No advised unit for return (exam)", ufvReturnExam);
			final Unit unitExam2 = ufvReturnExam.getUfvUnit();
			assertEquals("[Exam Unit] Dray Status when out", DrayStatusEnum.OFFSITE, unitExam2.getUnitDrayStatus());
			assertEquals("[Exam Unit] Exam Status when out", ExamEnum.OFFSITERETURN, unitExam2.getUnitExam());
			assertEquals("[Exam Unit] Intended o/b carrier when out", vvdtls.getCvdCv(), ufvReturnExam.getUfvIntendedObCv());
			assertEquals("[Exam Unit] Actual o/b carrier when out", vvdtls.getCvdCv(), ufvReturnExam.getUfvActualObCv());

			// Fill in seals, commodity and POD on the advised unit, as for a vessel load.
			RoutingPoint rp = RoutingPoint.findRoutingPoint("LAX");
			assertNotNull(rp);
			// Seal, a commodity keyed by testId and the first port of discharge are set on the
			// advised unit inside this session, before it is ended and the return is processed.
			unitExam2.updateSeals("s1", null, null, null);
			unitExam2.updateCommodity(Commodity.findOrCreateCommodity(testId));
			unitExam2.getUnitRouting().setRtgPOD1(rp);

			// End the transaction so that processTruck runs in a different context.
			endHibernate();
			// A separate session creates the drop-off appointment and is ended again before the
			// return messages are posted.
			startHibernateWithUser(getUserContext());
			// make the dropoff appointment
			Long apptNbrExamReturnDropoff = apptNbr++;
			// Drop-off appointment for the returning export, at truck position 1. Its seal number
			// is "S1" and its notes are testId plus ".1", numbered next after the pickup.
			GateAppointment apptExamReturnDropoff = GateAppointment
					.createGateAppointment(apptNbrExamReturnDropoff, gate, today, selectedSlot, TruckerFriendlyTranSubTypeEnum.DOE);
			apptExamReturnDropoff.setGapptLineOperator(line);
			apptExamReturnDropoff.setGapptTruckingCompany(trkc);
			apptExamReturnDropoff.setGapptTruckLicenseNbr(testId);
			apptExamReturnDropoff.setGapptCtrId(ctrIdExam);
			apptExamReturnDropoff.setGapptNotes("QAPOS#" + testId + ".1");
			apptExamReturnDropoff.setGapptCtrSealNbr1("S1");
			apptExamReturnDropoff.setGapptCtrTruckPosition(1);
			endHibernate();

			// Do exam-now-here for the returned ctr at ingate.
			String processTruckAtIngateReturn = this.getMessageXml(testKey, "process-truck@ingate(return)")
							.replace("%apptNbr1%", String.valueOf(apptNbrExamReturnDropoff));
			// Return pass through ingate, toyard, yard and outgate, without the toboard stage this
			// time.
			processTruck(processTruckAtIngateReturn, TruckVisitStatusEnum.OK);
			processTruck(getMessageXml(testKey, "process-truck@toyard"), TruckVisitStatusEnum.OK);
			processTruck(getMessageXml(testKey, "process-truck@yard"), TruckVisitStatusEnum.OK);
			processTruck(getMessageXml(testKey, "process-truck@outgate(return)"), TruckVisitStatusEnum.COMPLETE);

			// Check that the returned unit is active again with the vessel as outbound carrier.
			// New hiber transaction so as to get fresh data.
			startHibernateWithUser(getUserContext());
			// reget vessel visit details, it may have changed
			vvdtls = (VesselVisitDetails) Roastery.getHibernateApi().load(VesselVisitDetails.class, vvGkey);

			// The returned export's declared, intended and actual outbound carriers are all
			// expected to be the reloaded vessel visit again.
			final Unit unitExam3 = uf.findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrIdExam));
			final UnitFacilityVisit ufvReturnExam1 = unitExam3.getUnitActiveUfvNowActive();
			assertNotNull("No active unit for return (exam)", ufvReturnExam1);
			assertEquals("[Exam Unit] Declared o/b carrier when back", vvdtls.getCvdCv(), unitExam3.getUnitRouting().getRtgDeclaredCv());
			assertEquals("[Exam Unit] Intended o/b carrier when back", vvdtls.getCvdCv(), ufvReturnExam1.getUfvIntendedObCv());
			assertEquals("[Exam Unit] Actual o/b carrier when back", vvdtls.getCvdCv(), ufvReturnExam1.getUfvActualObCv());

			endHibernate();
		}
		finally {
			// Clean up after.
			clearExchangeLanes();
			// Cleanup in finally uses the same testStart as the cleanup before the test.
			clearTransactionsAndUnits(testKey, ctrIds, testStart);
		}
	}

	/**
	 * Test sequence transactions task adaptor for a set of 12 transactions, 6 receives and 6 deliveries, each with its
	 * truck position and exchange area specified.
	 */
	public void testSequenceTransactionsSpecifyPickupPositionForSixContainers() {
		// Clear any truck visit left over from an earlier run
		startHibernateWithUser(getUserContext());
		// Each sequencing test uses its own license, seq.71 to seq.76. It clears any truck visit
		// under that license in a separate session before and after, so earlier runs leave no
		// visit behind to interfere.
		String licNbr = "seq.71";
		clearExistingTruckVisit(licNbr);
		endHibernate();

		startHibernateWithUser(getUserContext());
		try {
			RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
			// A bare truck visit on this gate that carries only the license and the AUTOGATE
			// client type; every other argument is null.
			TruckVisitDetails tv = rm.createTruckVisit(_gate.getGateId(), null, null, null, (Long) null, null,
							(String) null, licNbr, null, null, null, null, null, null, null,
							GateClientTypeEnum.AUTOGATE, null);
			// The holder wraps the visit for the adaptors. Six exchange area ids are put under the
			// keys exchangeArea01Id to exchangeArea06Id.
			TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tv, null);
			// For testing we add the exchange area ids to tvTran.
			tvTran.put("exchangeArea01Id", "XA1");
			tvTran.put("exchangeArea02Id", "XA2");
			tvTran.put("exchangeArea03Id", "XA3");
			tvTran.put("exchangeArea04Id", "XA4");
			tvTran.put("exchangeArea05Id", "XA5");
			tvTran.put("exchangeArea06Id", "XA6");

			// Six DM transactions with sequence numbers 2 to 7 and six RM transactions with 8 to
			// 13. Each has a distinct truck position from 1 to 6 and one of the six exchange
			// areas.
			TruckTransaction tran = TruckTransaction.create(tv, TranSubTypeEnum.DM, 2L);
			tran.setTranCtrNbr("DM1");
			tran.setTranExchangeAreaId("XA3");
			tran.setTranCtrTruckPosition(4);

			TruckTransaction tran1 = TruckTransaction.create(tv, TranSubTypeEnum.DM, 3L);
			tran1.setTranCtrNbr("DM2");
			tran1.setTranExchangeAreaId("XA1");
			tran1.setTranCtrTruckPosition(3);

			TruckTransaction tran2 = TruckTransaction.create(tv, TranSubTypeEnum.DM, 4L);
			tran2.setTranCtrNbr("DM3");
			tran2.setTranExchangeAreaId("XA2");
			tran2.setTranCtrTruckPosition(5);

			TruckTransaction tran3 = TruckTransaction.create(tv, TranSubTypeEnum.DM, 5L);
			tran3.setTranCtrNbr("DM4");
			tran3.setTranExchangeAreaId("XA4");
			tran3.setTranCtrTruckPosition(2);

			TruckTransaction tran4 = TruckTransaction.create(tv, TranSubTypeEnum.DM, 6L);
			tran4.setTranCtrNbr("DM5");
			tran4.setTranExchangeAreaId("XA6");
			tran4.setTranCtrTruckPosition(6);

			TruckTransaction tran5 = TruckTransaction.create(tv, TranSubTypeEnum.DM, 7L);
			tran5.setTranCtrNbr("DM6");
			tran5.setTranExchangeAreaId("XA5");
			tran5.setTranCtrTruckPosition(1);

			TruckTransaction tran6 = TruckTransaction.create(tv, TranSubTypeEnum.RM, 8L);
			tran6.setTranCtrNbr("RM1");
			tran6.setTranCtrTruckPosition(1);
			tran6.setTranExchangeAreaId("XA3");

			TruckTransaction tran7 = TruckTransaction.create(tv, TranSubTypeEnum.RM, 9L);
			tran7.setTranCtrNbr("RM2");
			tran7.setTranCtrTruckPosition(6);
			tran7.setTranExchangeAreaId("XA2");

			TruckTransaction tran8 = TruckTransaction.create(tv, TranSubTypeEnum.RM, 10L);
			tran8.setTranCtrNbr("RM3");
			tran8.setTranCtrTruckPosition(5);
			tran8.setTranExchangeAreaId("XA1");

			TruckTransaction tran9 = TruckTransaction.create(tv, TranSubTypeEnum.RM, 11L);
			tran9.setTranCtrNbr("RM4");
			tran9.setTranCtrTruckPosition(3);
			tran9.setTranExchangeAreaId("XA4");

			TruckTransaction tran10 = TruckTransaction.create(tv, TranSubTypeEnum.RM, 12L);
			tran10.setTranCtrNbr("RM5");
			tran10.setTranCtrTruckPosition(2);
			tran10.setTranExchangeAreaId("XA5");

			TruckTransaction tran11 = TruckTransaction.create(tv, TranSubTypeEnum.RM, 13L);
			tran11.setTranCtrNbr("RM6");
			tran11.setTranCtrTruckPosition(4);
			tran11.setTranExchangeAreaId("XA6");

			// The adaptor runs with a null second argument. Its problems are read from
			// RoadBizUtil's message collector, not from an exception.
			ICustomizableGateTaskAdaptor sequenceTransactions = new SequenceTransactions();
			sequenceTransactions.execute(tvTran, null);

			assertFalse("OK status expected", RoadBizUtil.getMessageCollector().hasError());

			// The index assertions rely on getActiveTransactions iterating in the order
			// SequenceTransactions assigned. Array index 0 is therefore the first transaction in
			// sequence.
			Set<TruckTransaction> activeTransactions = tv.getActiveTransactions();
			TruckTransaction[] transactions = activeTransactions.toArray(new TruckTransaction[activeTransactions.size()]);
			// Logged before asserting, so a failing order can be compared against the printed
			// sequence.
			logTransactions(transactions);
			assertEquals("transaction count", 12, transactions.length);

			// Receives first, by descending truck position
			assertEquals("1st transaction", "RM2", transactions[0].getTranCtrNbr());
			assertEquals("2nd transaction", "RM3", transactions[1].getTranCtrNbr());
			assertEquals("2nd transaction", "RM6", transactions[2].getTranCtrNbr());
			assertEquals("2nd transaction", "RM4", transactions[3].getTranCtrNbr());
			assertEquals("2nd transaction", "RM5", transactions[4].getTranCtrNbr());
			assertEquals("2nd transaction", "RM1", transactions[5].getTranCtrNbr());

			// Then deliveries, by ascending truck position
			assertEquals("3rd transaction", "DM6", transactions[6].getTranCtrNbr());
			assertEquals("4th transaction", "DM4", transactions[7].getTranCtrNbr());
			assertEquals("5th transaction", "DM2", transactions[8].getTranCtrNbr());
			assertEquals("5th transaction", "DM1", transactions[9].getTranCtrNbr());
			assertEquals("5th transaction", "DM3", transactions[10].getTranCtrNbr());
			assertEquals("5th transaction", "DM5", transactions[11].getTranCtrNbr());

			endHibernate();
		} catch (BizViolation bve) {
			failOnException(bve);
		} finally {
			// clean up
			startHibernateWithUser(getUserContext());
			clearExistingTruckVisit(licNbr);
			endHibernate();
		}
	}

	/**
	 * Test sequence transactions task adaptor for a set of 3 delivery transactions without truck positions; only their
	 * exchange areas are given.
	 */
	public void testSequenceTransactionsDefaultPickupPositionsFor3Containers() {
		// Clear any truck visit left over from an earlier run
		startHibernateWithUser(getUserContext());
		String licNbr = "seq.72";
		clearExistingTruckVisit(licNbr);
		endHibernate();

		startHibernateWithUser(getUserContext());
		try {
			RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
			TruckVisitDetails tv = rm.createTruckVisit(_gate.getGateId(), null, null, null, (Long) null, null,
							(String) null, licNbr, null, null, null, null, null, null, null,
							GateClientTypeEnum.AUTOGATE, null);

			// No exchange area keys are put in the holder and no truck positions are set, so only
			// the transactions' exchange areas are available for ordering.
			TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tv, null);

			TruckTransaction tran = TruckTransaction.create(tv, TranSubTypeEnum.DM, 1L);
			tran.setTranCtrNbr("DM1");
			tran.setTranExchangeAreaId("XA3");

			TruckTransaction tran1 = TruckTransaction.create(tv, TranSubTypeEnum.DM, 2L);
			tran1.setTranCtrNbr("DM2");
			tran1.setTranExchangeAreaId("XA1");

			TruckTransaction tran2 = TruckTransaction.create(tv, TranSubTypeEnum.DM, 3L);
			tran2.setTranCtrNbr("DM3");
			tran2.setTranExchangeAreaId("XA2");

			ICustomizableGateTaskAdaptor sequenceTransactions = new SequenceTransactions();
			sequenceTransactions.execute(tvTran, null);

			// Requiring zero messages of any level is stricter than the hasError check used in the
			// other tests.
			assertMessageCount(RoadBizUtil.getMessageCollector(), 0);

			Set<TruckTransaction> activeTransactions = tv.getActiveTransactions();
			TruckTransaction[] transactions = activeTransactions.toArray(new TruckTransaction[activeTransactions.size()]);
			logTransactions(transactions);
			assertEquals("transaction count", 3, transactions.length);

			// As per exchange area sequence
			assertEquals("1st transaction", "DM2", transactions[0].getTranCtrNbr());
			assertEquals("2nd transaction", "DM3", transactions[1].getTranCtrNbr());
			assertEquals("3rd transaction", "DM1", transactions[2].getTranCtrNbr());
			endHibernate();
		} catch (BizViolation bve) {
			failOnException(bve);
		} finally {
			// clean up
			startHibernateWithUser(getUserContext());
			clearExistingTruckVisit(licNbr);
			endHibernate();
		}
	}

	/**
	 * Test sequence transactions task adaptor with more containers than the chassis profile has room for.
	 */
	public void testSequenceTransactionsTooManyPickups() {
		// Clear any truck visit left over from an earlier run
		startHibernateWithUser(getUserContext());
		String licNbr = "seq.73";
		clearExistingTruckVisit(licNbr);
		endHibernate();

		startHibernateWithUser(getUserContext());
		try {
			RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
			TruckVisitDetails tv = rm.createTruckVisit(_gate.getGateId(), null, null, null, (Long) null, null,
							(String) null, licNbr, null, null, null, null, null, null, null,
							GateClientTypeEnum.AUTOGATE, null);
			// The 40x3 chassis profile created in createGate is attached. With it, the seven
			// transactions below are expected not to fit on the truck.
			tv.setTvdtlsChassisProfile(ChassisProfile.findById("40x3"));

			TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tv, null);
			// For testing we add the exchange area ids to tvTran.
			tvTran.put("exchangeArea01Id", "XA1");
			tvTran.put("exchangeArea02Id", "XA2");
			tvTran.put("exchangeArea03Id", "XA3");
			tvTran.put("exchangeArea04Id", "XA4");

			// TC1 is fixed at position 1, four DM transactions have no position, and two RM
			// transactions ask for positions 5 and 3.
			TruckTransaction tran = TruckTransaction.create(tv, TranSubTypeEnum.TC, 1L);
			tran.setTranCtrNbr("TC1");
			tran.setTranCtrTruckPosition(1);

			TruckTransaction tran1 = TruckTransaction.create(tv, TranSubTypeEnum.DM, 2L);
			tran1.setTranCtrNbr("DM1");
			tran1.setTranExchangeAreaId("XA3");

			TruckTransaction tran2 = TruckTransaction.create(tv, TranSubTypeEnum.DM, 3L);
			tran2.setTranCtrNbr("DM2");
			tran2.setTranExchangeAreaId("XA1");

			TruckTransaction tran3 = TruckTransaction.create(tv, TranSubTypeEnum.DM, 4L);
			tran3.setTranCtrNbr("DM3");
			tran3.setTranExchangeAreaId("XA4");

			TruckTransaction tran4 = TruckTransaction.create(tv, TranSubTypeEnum.DM, 5L);
			tran4.setTranCtrNbr("DM4");
			tran4.setTranExchangeAreaId("XA2");

			TruckTransaction tran5 = TruckTransaction.create(tv, TranSubTypeEnum.RM, 6L);
			tran5.setTranCtrNbr("RM1");
			tran5.setTranCtrTruckPosition(5);
			tran5.setTranExchangeAreaId("XA3");

			TruckTransaction tran6 = TruckTransaction.create(tv, TranSubTypeEnum.RM, 7L);
			tran6.setTranCtrNbr("RM2");
			tran6.setTranCtrTruckPosition(3);
			tran6.setTranExchangeAreaId("XA2");

			ICustomizableGateTaskAdaptor sequenceTransactions = new SequenceTransactions();
			sequenceTransactions.execute(tvTran, null);

			// The overflow is reported through the message collector rather than thrown: a SEVERE
			// GATE__NO_SPACE_ON_TRUCK_FOR_CTR message is expected.
			assertTrue("Error status expected", RoadBizUtil.getMessageCollector().hasError());
			assertHasMessage(RoadBizUtil.getMessageCollector(), RoadPropertyKeys.GATE__NO_SPACE_ON_TRUCK_FOR_CTR,
							MessageLevel.SEVERE);

			endHibernate();
		} catch (BizViolation bve) {
			failOnException(bve);
		} finally {
			// clean up
			startHibernateWithUser(getUserContext());
			clearExistingTruckVisit(licNbr);
			endHibernate();
		}
	}

	/**
	 * Only pickup transactions with bad position specified should result in error.
	 */
	public void testRejectBadTruckPositionOnlyPickups() {
		// Clear any truck visit left over from an earlier run
		startHibernateWithUser(getUserContext());
		String licNbr = "seq.74";
		clearExistingTruckVisit(licNbr);
		endHibernate();

		startHibernateWithUser(getUserContext());
		try {
			RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
			TruckVisitDetails tv = rm.createTruckVisit(_gate.getGateId(), null, null, null, (Long) null, null,
							(String) null, licNbr, null, null, null, null, null, null, null,
							GateClientTypeEnum.AUTOGATE, null);
			// Same 40x3 profile as the previous test, and no exchange area keys in the holder.
			tv.setTvdtlsChassisProfile(ChassisProfile.findById("40x3"));

			TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tv, null);

			// Every container here has type "2200". TC1 sits at position 1, and the DM
			// transactions ask for positions 3, 5, 7 and 9 twice.
			TruckTransaction tran = TruckTransaction.create(tv, TranSubTypeEnum.TC, 1L);
			tran.setTranCtrNbr("TC1");
			tran.setTranCtrTypeId("2200");
			tran.setTranCtrTruckPosition(1);

			TruckTransaction tran1 = TruckTransaction.create(tv, TranSubTypeEnum.DM, 2L);
			tran1.setTranCtrNbr("DM1");
			tran1.setTranCtrTypeId("2200");
			tran1.setTranCtrTruckPosition(3);

			TruckTransaction tran2 = TruckTransaction.create(tv, TranSubTypeEnum.DM, 3L);
			tran2.setTranCtrNbr("DM2");
			tran2.setTranCtrTypeId("2200");
			tran2.setTranCtrTruckPosition(5);

			TruckTransaction tran3 = TruckTransaction.create(tv, TranSubTypeEnum.DM, 4L);
			tran3.setTranCtrNbr("DM3");
			tran3.setTranCtrTypeId("2200");
			tran3.setTranCtrTruckPosition(7);

			TruckTransaction tran4 = TruckTransaction.create(tv, TranSubTypeEnum.DM, 5L);
			tran4.setTranCtrNbr("DM4");
			tran4.setTranCtrTypeId("2200");
			tran4.setTranCtrTruckPosition(9);

			TruckTransaction tran5 = TruckTransaction.create(tv, TranSubTypeEnum.DM, 6L);
			tran5.setTranCtrNbr("DM5");
			tran5.setTranCtrTypeId("2200");
			tran5.setTranCtrTruckPosition(9);

			ICustomizableGateTaskAdaptor sequenceTransactions = new SequenceTransactions();
			// SequenceTransactions runs first, so RejectBadTruckPosition sees the sequenced
			// transactions.
			sequenceTransactions.execute(tvTran, null);

			IGateTaskAdaptor rejectBadTruckPosition = new RejectBadTruckPosition();
			// RejectBadTruckPosition must return normally. A BizViolation thrown here fails the
			// test with its stack trace instead of reaching the outer catch.
			try {
				rejectBadTruckPosition.execute(tvTran);
			}
			catch (BizViolation bve) {
				fail(ExceptionUtils.getStackTrace(bve));
			}

			// The bad pickup positions show up only as a SEVERE
			// GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_OUTBOUND message in the collector.
			assertTrue("Error status expected", RoadBizUtil.getMessageCollector().hasError());
			assertHasMessage(RoadBizUtil.getMessageCollector(), RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_OUTBOUND,
							MessageLevel.SEVERE);

			endHibernate();
		} catch (BizViolation bve) {
			failOnException(bve);
		} finally {
			// clean up
			startHibernateWithUser(getUserContext());
			clearExistingTruckVisit(licNbr);
			endHibernate();
		}
	}

	/**
	 * Only dropoff transactions with bad position specified should result in error.
	 */
	public void testRejectBadTruckPositionOnlyDropoffs() {
		// Clear any truck visit left over from an earlier run
		startHibernateWithUser(getUserContext());
		String licNbr = "seq.75";
		clearExistingTruckVisit(licNbr);
		endHibernate();

		startHibernateWithUser(getUserContext());
		try {
			RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
			TruckVisitDetails tv = rm.createTruckVisit(_gate.getGateId(), null, null, null, (Long) null, null,
							(String) null, licNbr, null, null, null, null, null, null, null,
							GateClientTypeEnum.AUTOGATE, null);
			tv.setTvdtlsChassisProfile(ChassisProfile.findById("40x3"));

			TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tv, null);

			// TC1 and RM1 both claim position 1, which the comment below marks as the cause of the
			// error.
			TruckTransaction tran = TruckTransaction.create(tv, TranSubTypeEnum.TC, 1L);
			tran.setTranCtrNbr("TC1");
			tran.setTranCtrTypeId("2200");
			tran.setTranCtrTruckPosition(1);

			TruckTransaction tran1 = TruckTransaction.create(tv, TranSubTypeEnum.RM, 2L);
			tran1.setTranCtrNbr("RM1");
			tran1.setTranCtrTypeId("2200");
			tran1.setTranCtrTruckPosition(1); // will cause error

			TruckTransaction tran2 = TruckTransaction.create(tv, TranSubTypeEnum.RM, 3L);
			tran2.setTranCtrNbr("RM2");
			tran2.setTranCtrTypeId("2200");
			tran2.setTranCtrTruckPosition(3); // not an available one

			ICustomizableGateTaskAdaptor sequenceTransactions = new SequenceTransactions();
			sequenceTransactions.execute(tvTran, null);

			IGateTaskAdaptor rejectBadTruckPosition = new RejectBadTruckPosition();
			try {
				rejectBadTruckPosition.execute(tvTran);
			}
			catch (BizViolation bve) {
				fail(ExceptionUtils.getStackTrace(bve));
			}

			// The inbound counterpart of the pickup test: a SEVERE
			// GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_INBOUND message is expected.
			assertTrue("Error status expected", RoadBizUtil.getMessageCollector().hasError());
			assertHasMessage(RoadBizUtil.getMessageCollector(), RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_INBOUND,
							MessageLevel.SEVERE);

			endHibernate();
		} catch (BizViolation bve) {
			failOnException(bve);
		} finally {
			// clean up
			startHibernateWithUser(getUserContext());
			clearExistingTruckVisit(licNbr);
			endHibernate();
		}
	}

	/**
	 * Pickups and dropoffs at available truck positions should result in no error.
	 */
	public void testRejectBadTruckPositionPickupsAndDropOffsNoError() {
		// Clear any truck visit left over from an earlier run
		startHibernateWithUser(getUserContext());
		String licNbr = "seq.76";
		clearExistingTruckVisit(licNbr);
		endHibernate();

		startHibernateWithUser(getUserContext());
		try {
			RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
			TruckVisitDetails tv = rm.createTruckVisit(_gate.getGateId(), null, null, null, (Long) null, null,
							(String) null, licNbr, null, null, null, null, null, null, null,
							GateClientTypeEnum.AUTOGATE, null);

			TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tv, null);
			tvTran.put("ignoreChassisProfiling", "YES"); // don't specify the chassis profile - we don't care here.
				// Positions 2 and 3 are each shared by one RM and one DM, with TC1 at position 1.
				// This test expects that pairing to pass without error.
				TruckTransaction tran = TruckTransaction.create(tv, TranSubTypeEnum.TC, 1L);
			tran.setTranCtrNbr("TC1");
			tran.setTranCtrTruckPosition(1); // ok

			TruckTransaction tran1 = TruckTransaction.create(tv, TranSubTypeEnum.RM, 2L);
			tran1.setTranCtrNbr("RM1");
			tran1.setTranCtrTruckPosition(2);  // ok

			TruckTransaction tran2 = TruckTransaction.create(tv, TranSubTypeEnum.RM, 3L);
			tran2.setTranCtrNbr("RM2");
			tran2.setTranCtrTruckPosition(3); // ok

			TruckTransaction tran3 = TruckTransaction.create(tv, TranSubTypeEnum.DM, 4L);
			tran3.setTranCtrNbr("DM1");
			tran3.setTranCtrTruckPosition(2); // ok

			TruckTransaction tran4 = TruckTransaction.create(tv, TranSubTypeEnum.DM, 5L);
			tran4.setTranCtrNbr("DM2");
			tran4.setTranCtrTruckPosition(3); // ok

			ICustomizableGateTaskAdaptor sequenceTransactions = new SequenceTransactions();
			sequenceTransactions.execute(tvTran, null);

			IGateTaskAdaptor rejectBadTruckPosition = new RejectBadTruckPosition();
			try {
				rejectBadTruckPosition.execute(tvTran);
			}
			catch (BizViolation bve) {
				fail(ExceptionUtils.getStackTrace(bve));
			}

			// Only error-level messages are ruled out; messages at lower levels are not checked.
			assertFalse("Error status Not expected", RoadBizUtil.getMessageCollector().hasError());

			endHibernate();
		} catch (BizViolation bve) {
			failOnException(bve);
		} finally {
			// clean up
			startHibernateWithUser(getUserContext());
			clearExistingTruckVisit(licNbr);
			endHibernate();
		}
	}

	/**
	 * Logs one line per transaction in array order: sequence number, equipment number, subtype
	 * key, truck position ("?" when unset) and exchange area.
	 */
	private void logTransactions(TruckTransaction[] inTransactions) {
		for (TruckTransaction tran : inTransactions) {
			String truckPos = tran.getTranCtrTruckPosition() != null ? String.valueOf(tran.getTranCtrTruckPosition()) : "?";
			LogUtils.forceLogAtInfo(LOGGER, tran.getTranSeqNbr() + ". " + tran.getEqNbr() + " " + tran.getTranSubType().getKey() + ", pos: "
							+ truckPos + ", xarea: " + tran.getTranExchangeAreaId());

		}
	}

	/**
	 * Creates the gate with its appointment rule set, document types, exchange areas and chassis profile.
	 */
	@Override
	public void createGate() {
		// The gate is found or created from GATE_CONFIG with default stages and kept in _gate. The
		// sequencing tests create their truck visits on it.
		RoadTestDataManager rtm = RoadTestDataManager.getInstance();
		this._gate = rtm.findOrCreateGateWithDefaultStages(GATE_ID, GATE_CONFIG);
		// Only a lookup: the rule set is created in createAppointmentTimeSlots and is attached
		// here through GATE_APPT_RULE_SET.
		AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
		this._gate.setFieldValue(RoadField.GATE_APPT_RULE_SET, ruleSet);
		// Two document types are found or created, one with TROUBLE usage and one with ANY usage.
		DocumentType.findOrCreateDocumentType("TROUBLE", "Trouble Ticket", DocTypeUsageEnum.TROUBLE);
		DocumentType.findOrCreateDocumentType("MISSION", "Mission Ticket", DocTypeUsageEnum.ANY);
		// Truck flow sequence numbers 1, 2 and 3 for XA1 to XA3 give the order expected in
		// testSequenceTransactionsDefaultPickupPositionsFor3Containers. XA4 to XA6 get no sequence
		// number here.
		final ExchangeArea xa1 = ExchangeArea.findOrCreate("XA1");
		xa1.setXchareaTruckFlowSeqNbr(1);
		final ExchangeArea xa2 = ExchangeArea.findOrCreate("XA2");
		xa2.setXchareaTruckFlowSeqNbr(2);
		final ExchangeArea xa3 = ExchangeArea.findOrCreate("XA3");
		xa3.setXchareaTruckFlowSeqNbr(3);

		// Chassis profile 40x3, created with the values 2, 2, 2 and center pins switched on, is
		// the profile the truck-position tests attach.
		ChassisProfile chpro40x3 = ChassisProfile.findOrCreate("40x3", 2, 2, 2, null, null);
		chpro40x3.setChproHasCenterPins(true);


		// A work queue is found or created for the thread's yard key.
		WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYard().getYrdGkey(), 1L);
	}

	/**
	 * Creates the appointment rule and hourly DF slots from a day before to a day after today, clearing the
	 * appointments in slots that already exist.
	 */
	@Override
	protected void createAppointmentTimeSlots() {
		// Set today's date.
		Date now = new Date();
		// Slots are laid out around midnight at the start of today, and weekAhead ends the rule's
		// effective period.
		Date today = DateUtils.truncate(now, Calendar.DATE);
		// Set a day before today.
		new Date(today.getTime() - (24L * 60L * 60L * 1000L));

		// Set 7 days (a week) after today as the rule's end.
		Date weekAhead = new Date(today.getTime() + (7L * 24L * 60L * 60L * 1000L));

		// Rule set RULE_SET_ID, described with the prefix, is found or created here so createGate
		// can attach it.
		AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Rule set for " + PREFIX);
		final Date ruleStartTime = new Date(0); // no date restriction
		final Date ruleEndTime = weekAhead;
		// The rule is effective from the epoch up to a week ahead, with start slack 60 × 48 = 2880
		// minutes. Its slot duration of 60 minutes matches the one-hour slots built below.
		AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, RULE_SET_ID, "Created in pncgate-test",
						ruleStartTime, ruleEndTime, 60L * 48L, 60L, -1L, null);
		_ruleGkey = rule.getAruleGkey(); // remember for later

		// The same values are set again through fields and then saved with update. They therefore
		// apply even when findOrCreate returns a rule made on an earlier run, including the end
		// date that moves with today.
		rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, ruleStartTime);
		rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, ruleEndTime);
		rule.setFieldValue(RoadApptsField.ARULE_START_SLACK_TIME_MIN, 60L * 48L);
		//2d, DIG
		rule.setFieldValue(RoadApptsField.ARULE_SLOT_DURATION_MIN, 60L);
		rule.setFieldValue(RoadApptsField.ARULE_APPT_WINDOW_CLOSE_HOUR, -1L);
        // A delivery full quota of 999999999 is set only here, not through the findOrCreate call.
        rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(999999999L));
		Roastery.getHibernateApi().update(rule);

		// make the slots
		for (long i = -24; i < 24; i++) {
			// i runs from -24 to 23, giving 48 one-hour slots from a day before midnight to the
			// end of today. Because i is a long, the product stays in long arithmetic; e.g. i =
			// -24 gives an offset of -86,400,000 ms.
			final long offset = i * 60 * 60 * 1000;	// 1 hr in ms
			final Date slotStart= new Date(today.getTime() + offset);
			// Each slot ends 3,600,000 ms, one hour, after it starts. Consecutive slots therefore
			// share their boundaries with no gap or overlap.
			final Date slotEnd = new Date(today.getTime() + offset + (60 * 60 * 1000));
			// A DF slot of this rule with the same start and end is reused after its appointments
			// are deleted. Otherwise a new slot is created, and its start and end dates are also
			// set through fields.
			AppointmentTimeSlot slot = AppointmentTimeSlot.findAppointmentTimeSlot(rule.getAruleGkey(), slotStart, slotEnd, GeneralTransactionTypeEnum.DF);
			if (slot != null) {
				// remove any existing appts
				clearAppointmentsInSlot(slot);
			}
			else {
				slot = AppointmentTimeSlot.createAppointmentTimeSlot(rule, slotStart, GeneralTransactionTypeEnum.DF, slotEnd);
				slot.setFieldValue(RoadApptsField.ATSLOT_START_DATE, slotStart);
				slot.setFieldValue(RoadApptsField.ATSLOT_END_DATE, slotEnd);
			}
		}
	}

	/**
	 * Finds the appointments whose GAPPT_TIME_SLOT field holds this slot's key, deletes each one,
	 * and flushes so the deletions are written before the slot is offered again.
	 */
	private void clearAppointmentsInSlot(AppointmentTimeSlot inSlot) {
		Map<MetafieldId, Object> timeSlotHolder = new HashMap<MetafieldId, Object>();
		timeSlotHolder.put(RoadApptsField.GAPPT_TIME_SLOT, inSlot.getAtslotGkey());
		AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
		List<GateAppointment> appts = af.findGateAppointmentsByFields(timeSlotHolder, null, null);
		for (GateAppointment appt : appts) {
			Roastery.getHibernateApi().delete(appt);
		}
		Roastery.getHibernateApi().flush();
	}

	@Override
	protected String getApiMessagesFilename() {
		// The base class receives the message file name through this override.
		return API_MESSAGES;
	}

	@Override
	protected String getPrefix() {
		// The same prefix also appears in the rule set's description.
		return PREFIX;
	}
}
