/*
 * Loads a test copy of the gate task master configuration into GateTasksMasterConfiguration before
 * each test, then checks what its lookups return. The lookups cover business task maps by
 * transaction sub-type or gate stage, single tasks by id and occurrence, and default and system
 * task counts. These are checked for truck transactions, truck visits, appointments, vessel and
 * rail preadvises, and appointment truck visits. setUp opens Hibernate, clears earlier master
 * tasks, loads testGateTasksMasterCfg.xml from the classpath and closes Hibernate; tearDown
 * unloads the tasks again. Every expected count and id is tied to that XML, so editing the file
 * means updating the numbers here.
 */
package com.talbero.road.portal.configuration;

import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;

import java.util.Map;

/**
 * Test cases run against master tasks held by GateTasksMasterConfiguration's static methods. They
 * only read through its getters and never change the loaded tasks.
 */
public class GateTasksMasterConfigurationSaTestSuite extends BaseArgoTestCase {

	//------------------------------------------------------------------------------
	//
	// Constructors
	//
	//------------------------------------------------------------------------------

	public GateTasksMasterConfigurationSaTestSuite(final String inS) {
		// The name is handed unchanged to BaseArgoTestCase, which decides how it is used.
		super(inS);
	}

	/**
	 * Guards the unload in setUp. It is an instance field, so it only prevents a second unload for
	 * the same suite object. tearDown unloads anyway, whatever this flag says.
	 */
	private boolean _exisitingTasksUnloaded = false;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// The test XML is loaded between this call and endHibernate, so the load runs inside the
		// Hibernate scope the base class opens here.
		startHibernateAtYard1111();

		if (!_exisitingTasksUnloaded) {
			// Clears master tasks left by earlier loads, so the map sizes asserted below come from
			// the test XML alone.
			GateTasksMasterConfiguration.unloadTestMasterTasks();
			_exisitingTasksUnloaded = true;
		}

		// load master configuration xml for testing
		GateTasksMasterConfiguration.loadTestMasterTasks(loadDocumentFromClasspath("testGateTasksMasterCfg.xml"));
		// Closes the scope opened above, after loading is done, so each test method starts with
		// the tasks loaded and this Hibernate scope closed.
		endHibernate();
	}

	/**
	 * Each sub-type's map must be non-null and hold exactly the number of truck transaction tasks
	 * the XML defines for it. Counts range from 1 for RI to 5 for RM.
	 */
	public void testGetTruckTranBizTasksByTranType() {
		// all RE
		Map bizTasksMap = GateTasksMasterConfiguration.getBizTasksByTranType(TranSubTypeEnum.RE);
		assertNotNull(bizTasksMap);
		assertEquals("count of RE tasks", 3, bizTasksMap.size());

		// all RM
		bizTasksMap = GateTasksMasterConfiguration.getBizTasksByTranType(TranSubTypeEnum.RM);
		assertNotNull(bizTasksMap);
		assertEquals("count of RM tasks", 5, bizTasksMap.size());

		// all RI
		bizTasksMap = GateTasksMasterConfiguration.getBizTasksByTranType(TranSubTypeEnum.RI);
		assertNotNull(bizTasksMap);
		assertEquals("count of RI tasks", 1, bizTasksMap.size());

		// all RC
		bizTasksMap = GateTasksMasterConfiguration.getBizTasksByTranType(TranSubTypeEnum.RC);
		assertNotNull(bizTasksMap);
		assertEquals("count of RC tasks", 2, bizTasksMap.size());

		// all DI
		bizTasksMap = GateTasksMasterConfiguration.getBizTasksByTranType(TranSubTypeEnum.DI);
		assertNotNull(bizTasksMap);
		assertEquals("count of DI tasks", 3, bizTasksMap.size());

		// all DM
		bizTasksMap = GateTasksMasterConfiguration.getBizTasksByTranType(TranSubTypeEnum.DM);
		assertNotNull(bizTasksMap);
		assertEquals("count of DM tasks", 2, bizTasksMap.size());

		// all DE
		bizTasksMap = GateTasksMasterConfiguration.getBizTasksByTranType(TranSubTypeEnum.DE);
		assertNotNull(bizTasksMap);
		assertEquals("count of DE tasks", 2, bizTasksMap.size());

		// all DC
		bizTasksMap = GateTasksMasterConfiguration.getBizTasksByTranType(TranSubTypeEnum.DC);
		assertNotNull(bizTasksMap);
		assertEquals("count of DC tasks", 2, bizTasksMap.size());

		// all TC
		bizTasksMap = GateTasksMasterConfiguration.getBizTasksByTranType(TranSubTypeEnum.TC);
		assertNotNull(bizTasksMap);
		assertEquals("count of TC tasks", 3, bizTasksMap.size());

		// all UK
		bizTasksMap = GateTasksMasterConfiguration.getBizTasksByTranType(TranSubTypeEnum.UK);
		assertNotNull(bizTasksMap);
		assertEquals("count of UK tasks", 2, bizTasksMap.size());

		// all RB
		bizTasksMap = GateTasksMasterConfiguration.getBizTasksByTranType(TranSubTypeEnum.RB);
		assertNotNull(bizTasksMap);
		assertEquals("count of RB tasks", 2, bizTasksMap.size());


    // all DB
		bizTasksMap = GateTasksMasterConfiguration.getBizTasksByTranType(TranSubTypeEnum.DB);
		assertNotNull(bizTasksMap);
		assertEquals("count of DB tasks", 2, bizTasksMap.size());
	}

	/**
	 * The truck visit lookup takes the stage's key rather than the enum. IN expects 3 tasks and
	 * OUT expects 2.
	 */
	public void testGetTruckVisitBizTasksByTranType() {
		// all IN
		Map bizTasksMap = GateTasksMasterConfiguration.getBizTasksForTVByStageType(GateStageTypeEnum.IN.getKey());
		assertNotNull(bizTasksMap);
		assertEquals("count of IN tasks", 3, bizTasksMap.size());

		// all OUT
		bizTasksMap = GateTasksMasterConfiguration.getBizTasksForTVByStageType(GateStageTypeEnum.OUT.getKey());
		assertNotNull(bizTasksMap);
		assertEquals("count of OUT tasks", 2, bizTasksMap.size());
	}

	/**
	 * Appointment tasks are counted apart from truck transaction tasks for the same sub-type. RM
	 * expects 4 here against 5 above, and RI expects 3 against 1.
	 */
	public void testGetAppointmentBizTasksByTranType() {
		// all RE
		Map bizTasksMap = GateTasksMasterConfiguration.getBizTasksForAppointmentByTranType(TranSubTypeEnum.RE);
		assertNotNull(bizTasksMap);
		assertEquals("count of RE tasks", 3, bizTasksMap.size());

		// all RM
		bizTasksMap = GateTasksMasterConfiguration.getBizTasksForAppointmentByTranType(TranSubTypeEnum.RM);
		assertNotNull(bizTasksMap);
		assertEquals("count of RM tasks", 4, bizTasksMap.size());

		// all RI
		bizTasksMap = GateTasksMasterConfiguration.getBizTasksForAppointmentByTranType(TranSubTypeEnum.RI);
		assertNotNull(bizTasksMap);
		assertEquals("count of RI tasks", 3, bizTasksMap.size());

		// all RC
		bizTasksMap = GateTasksMasterConfiguration.getBizTasksForAppointmentByTranType(TranSubTypeEnum.RC);
		assertNotNull(bizTasksMap);
		assertEquals("count of RC tasks", 2, bizTasksMap.size());

		// all DI
		bizTasksMap = GateTasksMasterConfiguration.getBizTasksForAppointmentByTranType(TranSubTypeEnum.DI);
		assertNotNull(bizTasksMap);
		assertEquals("count of DI tasks", 3, bizTasksMap.size());

		// all DM
		bizTasksMap = GateTasksMasterConfiguration.getBizTasksForAppointmentByTranType(TranSubTypeEnum.DM);
		assertNotNull(bizTasksMap);
		assertEquals("count of DM tasks", 2, bizTasksMap.size());

		// all DE
		bizTasksMap = GateTasksMasterConfiguration.getBizTasksForAppointmentByTranType(TranSubTypeEnum.DE);
		assertNotNull(bizTasksMap);
		assertEquals("count of DE tasks", 2, bizTasksMap.size());

		// all DC
		bizTasksMap = GateTasksMasterConfiguration.getBizTasksForAppointmentByTranType(TranSubTypeEnum.DC);
		assertNotNull(bizTasksMap);
		assertEquals("count of DC tasks", 2, bizTasksMap.size());

		// all TC
		bizTasksMap = GateTasksMasterConfiguration.getBizTasksForAppointmentByTranType(TranSubTypeEnum.TC);
		assertNotNull(bizTasksMap);
		assertEquals("count of TC tasks", 2, bizTasksMap.size());

    // all RB
		bizTasksMap = GateTasksMasterConfiguration.getBizTasksForAppointmentByTranType(TranSubTypeEnum.RB);
		assertNotNull(bizTasksMap);
		assertEquals("count of RB tasks", 2, bizTasksMap.size());
	}

	/**
	 * Only RE, RM and RI are checked for vessel preadvise, with 3, 4 and 5 tasks.
	 */
	public void testGetPreadviseVesselBizTasksByTranType() {
		// all RE
		Map bizTasksMap = GateTasksMasterConfiguration.getBizTasksForPreadviseVesByTranType(TranSubTypeEnum.RE);
		assertNotNull(bizTasksMap);
		assertEquals("count of RE tasks", 3, bizTasksMap.size());

		// all RM
		bizTasksMap = GateTasksMasterConfiguration.getBizTasksForPreadviseVesByTranType(TranSubTypeEnum.RM);
		assertNotNull(bizTasksMap);
		assertEquals("count of RM tasks", 4, bizTasksMap.size());

		// all RI
		bizTasksMap = GateTasksMasterConfiguration.getBizTasksForPreadviseVesByTranType(TranSubTypeEnum.RI);
		assertNotNull(bizTasksMap);
		assertEquals("count of RI tasks", 5, bizTasksMap.size());
	}

	/**
	 * The rail preadvise counts differ from the vessel ones only for RM, which expects 2 here
	 * against 4 for vessel.
	 */
	public void testGetPreadviseRailBizTasksByTranType() {
		// all RE
		Map bizTasksMap = GateTasksMasterConfiguration.getBizTasksForPreadviseRailByTranType(TranSubTypeEnum.RE);
		assertNotNull(bizTasksMap);
		assertEquals("count of RE tasks", 3, bizTasksMap.size());

		// all RM
		bizTasksMap = GateTasksMasterConfiguration.getBizTasksForPreadviseRailByTranType(TranSubTypeEnum.RM);
		assertNotNull(bizTasksMap);
		assertEquals("count of RM tasks", 2, bizTasksMap.size());

		// all RI
		bizTasksMap = GateTasksMasterConfiguration.getBizTasksForPreadviseRailByTranType(TranSubTypeEnum.RI);
		assertNotNull(bizTasksMap);
		assertEquals("count of RI tasks", 5, bizTasksMap.size());
	}

	/**
	 * Passes a null stage for truck transactions. The seven ids checked equal the 3 RE tasks
	 * counted by getBizTasksByTranType plus the 4 RE defaults asserted in
	 * testGetDefaultTruckTranBizTasksByTranType. That includes the DEF_ ids and "common".
	 */
	public void testGetTruckTranTaskById() {
		assertTaskExists("TRAN_RE1", TranSubTypeEnum.RE, null);
		assertTaskExists("TRAN_DEF_RE2", TranSubTypeEnum.RE, null);
		assertTaskExists("TRAN_RE3", TranSubTypeEnum.RE, null);
		assertTaskExists("TRAN_DEF_RE4", TranSubTypeEnum.RE, null);
		assertTaskExists("TRAN_DEF_RE5", TranSubTypeEnum.RE, null);
		assertTaskExists("TRAN_DEF_RE6", TranSubTypeEnum.RE, null);
		assertTaskExists("common", TranSubTypeEnum.RE, null);
	}

	/**
	 * Uses the two-argument overload, which passes the stage key where a transaction type key
	 * goes. IN has 4 ids: 3 counted tasks plus 1 default.
	 */
	public void testGetTruckVisitTaskById() {
		assertTaskExists("TV_IN1", GateStageTypeEnum.IN);
		assertTaskExists("common", GateStageTypeEnum.IN);
		assertTaskExists("TV_IN2", GateStageTypeEnum.IN);
		assertTaskExists("TV_IN3", GateStageTypeEnum.IN);
		// OUT expects 2 counted tasks and 0 defaults, so TV_OUT1 and "common" are its only ids.
		assertTaskExists("TV_OUT1", GateStageTypeEnum.OUT);
		assertTaskExists("common", GateStageTypeEnum.OUT);
	}

	public void testGetAppointmentTaskById() {
		// Like the truck transaction check but under the APPT stage. Again it checks 3 counted
		// tasks plus 4 defaults, giving 7 ids.
		assertTaskExists("APP_RE1", TranSubTypeEnum.RE, GateStageTypeEnum.APPT);
		assertTaskExists("APP_DEF_RE2", TranSubTypeEnum.RE, GateStageTypeEnum.APPT);
		assertTaskExists("APP_RE3", TranSubTypeEnum.RE, GateStageTypeEnum.APPT);
		assertTaskExists("APP_DEF_RE4", TranSubTypeEnum.RE, GateStageTypeEnum.APPT);
		assertTaskExists("APP_DEF_RE5", TranSubTypeEnum.RE, GateStageTypeEnum.APPT);
		assertTaskExists("APP_DEF_RE6", TranSubTypeEnum.RE, GateStageTypeEnum.APPT);
		assertTaskExists("common", TranSubTypeEnum.RE, GateStageTypeEnum.APPT);
	}

  public void testGetPreadviseVesselTaskById() {
		// RE under vessel preadvise: 3 counted tasks plus 4 defaults give these 7 ids.
		assertTaskExists("PREV_RE1", TranSubTypeEnum.RE, GateStageTypeEnum.PREADVVES);
		assertTaskExists("PREV_DEF_RE2", TranSubTypeEnum.RE, GateStageTypeEnum.PREADVVES);
		assertTaskExists("PREV_RE3", TranSubTypeEnum.RE, GateStageTypeEnum.PREADVVES);
		assertTaskExists("PREV_DEF_RE4", TranSubTypeEnum.RE, GateStageTypeEnum.PREADVVES);
		assertTaskExists("PREV_DEF_RE5", TranSubTypeEnum.RE, GateStageTypeEnum.PREADVVES);
		assertTaskExists("PREV_DEF_RE6", TranSubTypeEnum.RE, GateStageTypeEnum.PREADVVES);
		assertTaskExists("common", TranSubTypeEnum.RE, GateStageTypeEnum.PREADVVES);

		// RM: 4 counted tasks plus 2 defaults give 6 lookups, with "common" checked twice.
		assertTaskExists("PREV_RM1", TranSubTypeEnum.RM, GateStageTypeEnum.PREADVVES);
		assertTaskExists("PREV_DEF_RM2", TranSubTypeEnum.RM, GateStageTypeEnum.PREADVVES);
		assertTaskExists("PREV_RM3", TranSubTypeEnum.RM, GateStageTypeEnum.PREADVVES);
		assertTaskExists("PREV_DEF_RM4", TranSubTypeEnum.RM, GateStageTypeEnum.PREADVVES);
		assertTaskExists("common", TranSubTypeEnum.RM, GateStageTypeEnum.PREADVVES); // 1st occurrence...
		// Occurrence numbers start at 1, as every other overload passes 1 for the first match.
		assertTaskExists("common", TranSubTypeEnum.RM, GateStageTypeEnum.PREADVVES, 2); // ...and 2nd occurrence

		// RI: 5 counted tasks plus 2 defaults give these 7 ids.
		assertTaskExists("PREV_RI1", TranSubTypeEnum.RI, GateStageTypeEnum.PREADVVES);
		assertTaskExists("PREV_RI2", TranSubTypeEnum.RI, GateStageTypeEnum.PREADVVES);
		assertTaskExists("PREV_DEF_RI3", TranSubTypeEnum.RI, GateStageTypeEnum.PREADVVES);
		assertTaskExists("PREV_DEF_RI4", TranSubTypeEnum.RI, GateStageTypeEnum.PREADVVES);
		assertTaskExists("common", TranSubTypeEnum.RI, GateStageTypeEnum.PREADVVES);
		assertTaskExists("PREV_RI5", TranSubTypeEnum.RI, GateStageTypeEnum.PREADVVES);
		assertTaskExists("PREV_RI6", TranSubTypeEnum.RI, GateStageTypeEnum.PREADVVES);
	}

  public void testGetPreadviseRailTaskById() {
		// Rail preadvise follows the same pattern, for example RM with 2 counted tasks plus 2
		// defaults giving 4 ids.
		assertTaskExists("PRER_RE1", TranSubTypeEnum.RE, GateStageTypeEnum.PREADVRAIL);
		assertTaskExists("PRER_DEF_RE2", TranSubTypeEnum.RE, GateStageTypeEnum.PREADVRAIL);
		assertTaskExists("PRER_RE3", TranSubTypeEnum.RE, GateStageTypeEnum.PREADVRAIL);
		assertTaskExists("PRER_DEF_RE4", TranSubTypeEnum.RE, GateStageTypeEnum.PREADVRAIL);
		assertTaskExists("PRER_DEF_RE5", TranSubTypeEnum.RE, GateStageTypeEnum.PREADVRAIL);
		assertTaskExists("PRER_DEF_RE6", TranSubTypeEnum.RE, GateStageTypeEnum.PREADVRAIL);
		assertTaskExists("common", TranSubTypeEnum.RE, GateStageTypeEnum.PREADVRAIL);

		assertTaskExists("PRER_RM1", TranSubTypeEnum.RM, GateStageTypeEnum.PREADVRAIL);
		assertTaskExists("PRER_DEF_RM2", TranSubTypeEnum.RM, GateStageTypeEnum.PREADVRAIL);
		assertTaskExists("PRER_DEF_RM3", TranSubTypeEnum.RM, GateStageTypeEnum.PREADVRAIL);
		assertTaskExists("common", TranSubTypeEnum.RM, GateStageTypeEnum.PREADVRAIL);

		assertTaskExists("PRER_RI1", TranSubTypeEnum.RI, GateStageTypeEnum.PREADVRAIL);
		assertTaskExists("PRER_RI2", TranSubTypeEnum.RI, GateStageTypeEnum.PREADVRAIL);
		assertTaskExists("PRER_DEF_RI3", TranSubTypeEnum.RI, GateStageTypeEnum.PREADVRAIL);
		assertTaskExists("PRER_DEF_RI4", TranSubTypeEnum.RI, GateStageTypeEnum.PREADVRAIL);
		assertTaskExists("PRER_RI5", TranSubTypeEnum.RI, GateStageTypeEnum.PREADVRAIL);
		assertTaskExists("PRER_RI6", TranSubTypeEnum.RI, GateStageTypeEnum.PREADVRAIL);

		// "common" exists for each of the three rail sub-types and is found at occurrence 1 for
		// each.
		assertTaskExists("common", TranSubTypeEnum.RI, GateStageTypeEnum.PREADVRAIL);
	}

	/**
	 * Defaults for truck transactions are always fetched under the IN stage. A count of 0, as for
	 * RI, still needs a non-null map, because the helper asserts non-null before checking size.
	 */
	public void testGetDefaultTruckTranBizTasksByTranType() {
		assertTruckTranDefaultTasksCount(TranSubTypeEnum.RE, 4);
		assertTruckTranDefaultTasksCount(TranSubTypeEnum.RM, 2);
		assertTruckTranDefaultTasksCount(TranSubTypeEnum.RI, 0);
		assertTruckTranDefaultTasksCount(TranSubTypeEnum.RC, 1);
		assertTruckTranDefaultTasksCount(TranSubTypeEnum.DI, 2);
		assertTruckTranDefaultTasksCount(TranSubTypeEnum.DM, 1);
		assertTruckTranDefaultTasksCount(TranSubTypeEnum.DE, 1);
		assertTruckTranDefaultTasksCount(TranSubTypeEnum.DC, 1);
		assertTruckTranDefaultTasksCount(TranSubTypeEnum.TC, 1);
		assertTruckTranDefaultTasksCount(TranSubTypeEnum.UK, 1);
		assertTruckTranDefaultTasksCount(TranSubTypeEnum.RB, 1);
    assertTruckTranDefaultTasksCount(TranSubTypeEnum.DB, 1);
	}

	/**
	 * OUT expects an empty but non-null system task map.
	 */
	public void testGetDefaultTruckVisitBizTasksByTranType() {
		assertTruckVisitDefaultTasksCount(GateStageTypeEnum.IN, 1);
		assertTruckVisitDefaultTasksCount(GateStageTypeEnum.OUT, 0);
	}

	/**
	 * Appointment defaults are checked for nine sub-types, and DE and UK are not among them.
	 */
	public void testGetDefaultApptBizTasksByTranType() {
		assertApptDefaultTasksCount(TranSubTypeEnum.RE, 4);
		assertApptDefaultTasksCount(TranSubTypeEnum.RM, 2);
		assertApptDefaultTasksCount(TranSubTypeEnum.RI, 2);
		assertApptDefaultTasksCount(TranSubTypeEnum.RC, 1);
		assertApptDefaultTasksCount(TranSubTypeEnum.DI, 1);
		assertApptDefaultTasksCount(TranSubTypeEnum.DM, 1);
		assertApptDefaultTasksCount(TranSubTypeEnum.DC, 1);
		assertApptDefaultTasksCount(TranSubTypeEnum.TC, 1);
		assertApptDefaultTasksCount(TranSubTypeEnum.RB, 1);
	}

  public void testGetDefaultPreadvVesselBizTasksByTranType() {
		assertPreadvVesselDefaultTasksCount(TranSubTypeEnum.RE, 4);
		assertPreadvVesselDefaultTasksCount(TranSubTypeEnum.RM, 2);
		assertPreadvVesselDefaultTasksCount(TranSubTypeEnum.RI, 2);
	}

  public void testGetDefaultPreadvRailBizTasksByTranType() {
		assertPreadvRailDefaultTasksCount(TranSubTypeEnum.RE, 4);
		assertPreadvRailDefaultTasksCount(TranSubTypeEnum.RM, 2);
		assertPreadvRailDefaultTasksCount(TranSubTypeEnum.RI, 2);
	}


	/**
	 * One map holds all eleven appointment truck visit tasks for the APPTTV stage key.
	 */
	public void testGetApptTruckVisitBizTasksByStageType() {
		// all APPTTV
		Map bizTasksMap = GateTasksMasterConfiguration.getBizTasksForApptTVByStageType(GateStageTypeEnum.APPTTV.getKey());
		assertNotNull(bizTasksMap);
		assertEquals("count of APPTTV tasks", 11, bizTasksMap.size());
	}

	/**
	 * Looks up the first occurrence of the id under the sub-type's key. The stage may be null, as
	 * in the truck transaction test.
	 */
	private void assertTaskExists(final String inTaskId, final TranSubTypeEnum inTranType, final GateStageTypeEnum inStageType) {
		final CachedGateTask task1 = GateTasksMasterConfiguration.getTaskById(inTranType.getKey(), inTaskId, 1, inStageType);
		assertTaskNotNull(inTaskId, task1);
		assertTaskId(inTaskId, task1);
	}

	/**
	 * Used for truck visits: the stage key fills both the type key argument and the stage
	 * argument.
	 */
	private void assertTaskExists(final String inTaskId, final GateStageTypeEnum inStageType) {
		final CachedGateTask task = GateTasksMasterConfiguration.getTaskById(inStageType.getKey(), inTaskId, 1, inStageType);
		assertTaskNotNull(inTaskId, task);
		assertTaskId(inTaskId, task);
	}

	/**
	 * Same as the three-argument form but with a chosen occurrence, so ids repeated under one type
	 * can each be checked.
	 */
	private void assertTaskExists(final String inTaskId, final TranSubTypeEnum inTranType, final GateStageTypeEnum inStageType, final int inOccurrence) {
		final CachedGateTask task1 = GateTasksMasterConfiguration.getTaskById(inTranType.getKey(), inTaskId, inOccurrence, inStageType);
		assertTaskNotNull(inTaskId, task1);
		assertTaskId(inTaskId, task1);
	}

	/**
	 * Stage-keyed lookup with a chosen occurrence, mirroring the two-argument form.
	 */
	private void assertTaskExists(final String inTaskId, final GateStageTypeEnum inStageType, final int inOccurrence) {
		final CachedGateTask task1 = GateTasksMasterConfiguration.getTaskById(inStageType.getKey(), inTaskId, inOccurrence, inStageType);
		assertTaskNotNull(inTaskId, task1);
		assertTaskId(inTaskId, task1);
	}

	/**
	 * Fixes the stage to IN and varies only the sub-type. The failure message names the sub-type
	 * through its string form.
	 */
	private void assertTruckTranDefaultTasksCount(TranSubTypeEnum inSubType, int inCount) {
		final Map bizTasksMap = GateTasksMasterConfiguration.getDefaultBizTasksByStageAndTranType(GateStageTypeEnum.IN, inSubType);
		assertNotNull(bizTasksMap);
		assertEquals("count of " + inSubType + " tasks", inCount, bizTasksMap.size());
	}

	/**
	 * Passes the stage's key and the stage itself, so the system tasks are scoped to that one
	 * stage.
	 */
	private void assertTruckVisitDefaultTasksCount(GateStageTypeEnum inStage, int inCount) {
		final Map bizTasksMap = GateTasksMasterConfiguration.getSystemTasks(inStage.getKey(), inStage);
		assertNotNull(bizTasksMap);
		assertEquals("count of " + inStage + " tasks", inCount, bizTasksMap.size());
	}

	/**
	 * System tasks for a sub-type under the fixed APPT stage.
	 */
	private void assertApptDefaultTasksCount(TranSubTypeEnum inTranSubType, int inCount) {
		final Map bizTasksMap = GateTasksMasterConfiguration.getSystemTasks(inTranSubType.getKey(), GateStageTypeEnum.APPT);
		assertNotNull(bizTasksMap);
		assertEquals("count of " + inTranSubType + " tasks", inCount, bizTasksMap.size());
	}

	/**
	 * Same check under the PREADVVES stage.
	 */
	private void assertPreadvVesselDefaultTasksCount(TranSubTypeEnum inTranSubType, int inCount) {
		final Map bizTasksMap = GateTasksMasterConfiguration.getSystemTasks(inTranSubType.getKey(), GateStageTypeEnum.PREADVVES);
		assertNotNull(bizTasksMap);
		assertEquals("count of " + inTranSubType + " tasks", inCount, bizTasksMap.size());
	}

  /**
   * Same check under the PREADVRAIL stage.
   */
  private void assertPreadvRailDefaultTasksCount(TranSubTypeEnum inTranSubType, int inCount) {
		final Map bizTasksMap = GateTasksMasterConfiguration.getSystemTasks(inTranSubType.getKey(), GateStageTypeEnum.PREADVRAIL);
		assertNotNull(bizTasksMap);
		assertEquals("count of " + inTranSubType + " tasks", inCount, bizTasksMap.size());
	}


	/**
	 * Runs before assertTaskId, so a missing task fails with its id in the message instead of a
	 * NullPointerException from getId.
	 */
	private void assertTaskNotNull(final String inTaskId, final CachedGateTask inTask) {
		assertNotNull("task " + inTaskId + " not found", inTask);
	}

	/**
	 * Catches a lookup that returns some other non-null task instead of the one asked for.
	 */
	private void assertTaskId(final String inTaskId, final CachedGateTask inTask) {
		assertEquals("wrong task ID", inTaskId, inTask.getId());
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
		// Unloads the test tasks after every test, so no test reads tasks left by another,
		// whatever the setUp flag holds.
		GateTasksMasterConfiguration.unloadTestMasterTasks();
	}
}
