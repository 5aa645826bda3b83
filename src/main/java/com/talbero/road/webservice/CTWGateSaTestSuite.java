/*
 * Runs JUnit scenarios against a gate web service and checks what comes back in gate replies and
 * in stored entities: hazards, bundles, inspections, seals, exchange areas and chassis profiles.
 * Setup hooks first create the AUA saved filter and then the gate, with its default stages, lanes,
 * document types, chassis profile, work queue and exchange area; they also build a quota rule with
 * hourly appointment slots. Most tests follow one pattern: clean their data, create a truck visit
 * and units, send messages that getMessageXml looks up by key, reopen a session to check state,
 * and clean again in finally. Entity work runs either between startHibernateWithUser and
 * endHibernate or inside runnables passed to sessionForYard1111().invokeRunnable.
 */
package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.security.ArgoSecRole;
import com.talbero.framework.SimpleSavedQueryField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.PredicateParmEnum;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.query.business.SimpleSavedQuery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.moves.MockEcHandler;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.adaptor.unit.ConfirmDelivery;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.security.business.user.BaseUser;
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

public class CTWGateSaTestSuite extends BaseGateWebservice2TestCase
{
	public CTWGateSaTestSuite(String inS)
	{
		super(inS);
	}

	/**
	 * JUnit 3's TestSuite(Class) collects every public method whose name starts with test, so each
	 * test below runs as its own case.
	 */
	public static Test suite()
	{
		return new TestSuite(CTWGateSaTestSuite.class);
	}

	/**
	 * Runs the whole suite with the JUnit text runner when the class is started directly.
	 */
	public static void main(String[] inArgs)
	{
		TestRunner.run(suite());
	}

	/**
	 * Holds the gkey of the quota rule from the latest createAppointmentTimeSlots call.
	 */
	private Long _ruleGkey;

	/**
	 * Both names are passed to findOrCreateGateWithDefaultStages in createGate; the gate id is
	 * also written literally as CTW_GATE in the XML of testVerifyChsProfileUpdate, so a change
	 * here must be made there too.
	 */
	private static final String GATE_CONFIG				= "CTW.xml";
	private static final String GATE_ID					= "CTW_GATE";
	/**
	 * Returned by getApiMessagesFilename to name the message file for this suite.
	 */
	private static final String API_MESSAGES			= "CTW-messages.xml";

	// ----- Must match Stage IDs in the Gate Configuration----
	private static final String INBOUND = "inbound";
	private static final String INSPECTION = "inspection";
	private static final String INGATE = "ingate";
	private static final String YARD = "yard";
	private static final String OUTGATE = "outgate";
	/**
	 * Returned by getPrefix.
	 */
	private static final String PREFIX = "CTW";
	/**
	 * Used by createAppointmentTimeSlots as the id of both the rule set and the rule, and by
	 * createGate to find that rule set again.
	 */
	private static final String RULE_SET_ID = "CTW_RULE_SET";

	/**
	 * Opens a session as the test user, stores the setting and closes the session, so the setting
	 * is saved before any test sends a message.
	 */
	protected void configSettings()
	{
		//Add any testcase specific configuration changes, i.e. ConfigParms
		startHibernateWithUser(getUserContext());
		try
		{

			// Stores 360 for ACTIVE_TRUCK_VISIT at operator scope, keyed by the gkey of getOpr1().
			_cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.ACTIVE_TRUCK_VISIT, 360,
					ArgoScope.OPERATOR, getOpr1().getOprGkey());

		}
		catch (Exception e)
		{
			// Puts the full stack trace into the failure message so the cause is visible in the
			// test report.
			fail(ExceptionUtils.getStackTrace(e));
		}

		endHibernate();
	}
	public void testConfiguration()
	{
		try
		{
			basicConfigurationValidation();
		}
		catch (Exception e)
		{
			fail(ExceptionUtils.getStackTrace(e));
		}
	}

	/**
	 * Lists the five stage ids, with the same values and order as the stage constants above.
	 */
	protected List<String> getExpectedStageIds()
	{
		List<String> expectedStageIds = new ArrayList<String>();
		expectedStageIds.add("inbound");
		expectedStageIds.add("inspection");
		expectedStageIds.add("ingate");
		expectedStageIds.add("yard");
		expectedStageIds.add("outgate");
		return expectedStageIds;
	}

	/**
	 * Gives a yard import two hazard items, picks it up, and checks that request-visit-details
	 * reports both hazards on the container.
	 */
	public void testCheckHazardsInReponse() throws BizViolation {
		Long testKey = getTestKey(1);
		String prefix = String.valueOf(testKey);

		// One container id for this test key; clearTransactionsAndUnits runs before the try and
		// again in finally, so the same cleanup runs before the test and after it, pass or fail.
		String[] ctrIds = getCtrIds(testKey, 1);

		clearTransactionsAndUnits(testKey, ctrIds);

		try {

			Date now = new Date();
			// Start at midnight today
			Date today = DateUtils.truncate(now, Calendar.DATE);
			Date yesterday = new Date(today.getTime() - 24L * 3600L * 1000L);
			Date threeDaysAhead = new Date(today.getTime() + 7L * 24L * 3600L
					* 1000L);


			// Create and submit a truck visit
			createTruckVisit(testKey);

			// Alternate way to create a yard container, with hazards
			startHibernateWithUser(getUserContext());
			UnitFacilityVisit ufv = createYardImport(ctrIds[0], "2200", "");
			// The hazards are built and attached inside the session that created the unit, before
			// endHibernate.
			Hazards hazards = Hazards.createHazardsEntity();
			hazards.addHazardItem(ImdgClass.IMDG_3, "1203");
			hazards.addHazardItem(ImdgClass.IMDG_61, "3302");
			ufv.getUfvUnit().attachHazards(hazards);
			endHibernate();

			// The part of each message key after @ matches one of the stage ids in
			// getExpectedStageIds.
			Element response = submitTransaction(getMessageXml(testKey, "submit-pickup@inbound"), testKey);
			Element reply = requestVisitDetails(getMessageXml(testKey, "request-visit-details"), null, null);
			Element truckTransactions = assertHasElement(reply, "truck-transactions");
			Element truckTransaction = assertHasElement(truckTransactions, "truck-transaction");

			Element container01 = assertHasElement(truckTransaction, "container");
			Element hazardsEl = assertHasElement(container01, "hazards");

			// The index argument picks the nth hazard element, so the order in the reply must
			// match the order in which the items were added.
			Element hazard01 = assertHasElement(hazardsEl, "hazard", 0);
			Element hazard02 = assertHasElement(hazardsEl, "hazard", 1);

			assertAttributeEquals(hazard01, "imdg-class", "3");
			assertAttributeEquals(hazard01, "un-nbr", "1203");

			// IMDG_61 must come back as the text 6.1 in the imdg-class attribute.
			assertAttributeEquals(hazard02, "imdg-class", "6.1");
			assertAttributeEquals(hazard02, "un-nbr", "3302");

		} finally {
			clearTransactionsAndUnits(testKey, ctrIds);
		}

	}

	/**
	 * Drops off a preadvised container but creates no RoadInspection for it, then expects the
	 * inspection stage to end in TROUBLE.
	 */
	public void testContainerREInspectionMissing() throws BizViolation
	{
		Long testKey = getTestKey(2);
		String prefix = String.valueOf(testKey);

		String[] ctrIds = getCtrIds(testKey, 1);

		clearTransactionsAndUnits(testKey, ctrIds);

		try
		{

			// Create and submit a truck visit
			createTruckVisit(testKey);

			// Booking on vessel
			startHibernateWithUser(getUserContext());
			// The booking and the road container share the equipment type, the line and the
			// carrier visit of this vessel visit.
			VesselVisitDetails vvd = createVesselVisit(testKey);
			createBookingForEquipmentType(testKey, "2200",
					getLineId(testKey), vvd.getCvdCv());
			// Create a RoadContainer, to be dropped off at Gate.
			Unit reUnit = findOrCreatePreadvisedRoadContainer(ctrIds[0],
					"2200", getLineId(testKey), vvd.getCvdCv());
			// Sets the first unit flex string on the container before the session closes.
			reUnit.setFieldValue(InventoryField.UNIT_FLEX_STRING01, "AUA-2102");

			endHibernate();

			Element rc = submitTransaction(getMessageXml(testKey, "submit-dropoff@inbound"), testKey);

			// The inbound stage must finish OK; only the inspection stage below is expected to
			// fail.
			Element reply = stageDone(getMessageXml(
					testKey, "stage-done@inbound"), TruckVisitStatusEnum.OK);

			// Stage Done for RE Inspection
			Element reply2 = stageDone(getMessageXml(
					testKey, "stage-done@inspection"), TruckVisitStatusEnum.TROUBLE);

			// Uses getChild rather than assertHasElement, so a reply without these elements
			// surfaces as a NullPointerException instead of an assertion message.
			Element truckTransactions = reply2.getChild("truck-transactions");
			Element transactionEl = truckTransactions.getChild("truck-transaction");

			// The transaction must carry the severe inspection-not-found message, and
			// assertMessageCount requires it to be the only message.
			assertHasMessage(transactionEl,
					RoadPropertyKeys.GATE__INSPECTION_NOT_FOUND,
					MessageLevel.SEVERE);

			assertMessageCount(transactionEl, 1);

		} finally
		{
			clearTransactionsAndUnits(testKey, ctrIds);
		}

	}

	/**
	 * Picks up two containers, creates an inspection for only the second one, and checks after
	 * outgate that only the second unit received the inspection's seal.
	 */
	public void testOutgateOptionalInspection() throws BizViolation
	{
		Long testKey = getTestKey(3);
		String prefix = String.valueOf(testKey);

		String[] ctrIds = getCtrIds(testKey, 2);

		clearTransactionsAndUnits(testKey, ctrIds);

		try
		{

			// Create and submit a truck visit
			createTruckVisit(testKey);

			startHibernateWithUser(getUserContext());
			UnitFacilityVisit ufv1 = createYardImport(ctrIds[0], "2200", "");
			UnitFacilityVisit ufv2 = createYardImport(ctrIds[1], "2200", "");

			// Test that these containers land on the truck correctly.
			Long ufv1Gkey = ufv1.getUfvGkey();
			Long ufv2Gkey = ufv2.getUfvGkey();
			Unit unit1 = ufv1.getUfvUnit();
			Unit unit2 = ufv2.getUfvUnit();
			// Both seals start empty, so a seal seen after outgate can only come from the gate
			// processing.
			assertNull("Seal on CTWU2103.1", unit1.getUnitSealNbr1());
			assertNull("Seal on CTWU2103.2", unit2.getUnitSealNbr1());
			Long unit1Gkey = unit1.getUnitGkey();
			Long unit2Gkey = unit2.getUnitGkey();

			// Both units are made active before the session closes and before the pickups are
			// submitted.
			unit1.makeActive();
			unit2.makeActive();
			endHibernate();

			// Do two pickups
			Element rc1 = submitTransaction(getMessageXml(testKey, "submit-pickup#1@inbound"), testKey);
			// Each pickup's transaction gkey is kept so the yard-stage submit and the truck move
			// can target that transaction.
			Long tranGkey1 = getTranGkey(rc1);
			Element rc2 = submitTransaction(getMessageXml(testKey, "submit-pickup#2@inbound"), testKey);
			Long tranGkey2 = getTranGkey(rc2);

			stageDone(getMessageXml(testKey, "stage-done@inbound"), TruckVisitStatusEnum.OK);
			processTruck(getMessageXml(testKey, "process-truck@ingate"), TruckVisitStatusEnum.OK);

			// FAKE: True call in secondary process:
			submitTransaction(getMessageXml(testKey, "submit-transaction@yard"), tranGkey1);
			// The yard submit and the move run for the first transaction and then for the second;
			// the second argument to moveUnitToTruck is 1 and 2 respectively.
			moveUnitToTruck(tranGkey1, 1);

			// FAKE: True call in secondary process:
			submitTransaction(getMessageXml(testKey, "submit-transaction@yard"), tranGkey2);
			moveUnitToTruck(tranGkey2, 2);

			// Re-load UFVs
			startHibernateWithUser(getUserContext());
			// The visits are loaded by gkey in a fresh session rather than reusing the objects
			// from the earlier session.
			UnitFacilityVisit ufv11 = (UnitFacilityVisit) Roastery.getHibernateApi()
					.load(UnitFacilityVisit.class,
							ufv1Gkey);
			UnitFacilityVisit ufv21 = (UnitFacilityVisit) Roastery.getHibernateApi()
					.load(UnitFacilityVisit.class,
							ufv2Gkey);
			// refresh re-reads the rows from the database, so positions written by the web-service
			// calls in other sessions are seen instead of stale values.
			Roastery.getHibernateApi().refresh(ufv11);
			Roastery.getHibernateApi().refresh(ufv21);

			LocPosition unit1Pos = ufv11.getUfvLastKnownPosition();
			LocPosition unit2Pos = ufv21.getUfvLastKnownPosition();

			// Both containers must now be positioned on the truck before the outgate runs.
			assertEquals("Unit 1 Position", LocTypeEnum.TRUCK,
					unit1Pos.getPosLocType());
			assertEquals("Unit 2 Position", LocTypeEnum.TRUCK,
					unit2Pos.getPosLocType());
			endHibernate();

			// Add a seal # to Container # 2
			// Seal can be set by the inspector, even including that an
			// inspection is needed
			startHibernateWithUser(getUserContext());
			String ctr2Seal1 = "SEAL#2103.2.1";
			// The inspection is created for the second container only, with null as the second
			// argument.
			RoadInspection inspection = RoadInspection.createInspection(ctrIds[1],
					null);
			inspection.setFieldValue(RoadField.INSP_SEAL_NBR1, ctr2Seal1);
			endHibernate();

			// The outgate must complete the visit; the seal check below depends on this step.
			processTruck(getMessageXml(testKey, "process-truck@outgate"), TruckVisitStatusEnum.COMPLETE);

			// Re-load container and make sure the seal got saved on the unit
			startHibernateWithUser(getUserContext());
			Unit unit11 = (Unit) Roastery.getHibernateApi().load(Unit.class,
					unit1Gkey);
			Unit unit21 = (Unit) Roastery.getHibernateApi().load(Unit.class,
					unit2Gkey);
			// The first unit, which had no inspection, stays without a seal, while the second gets
			// exactly the seal set on its inspection.
			assertNull("Seal on CTWU2103.1", unit11.getUnitSealNbr1());
			assertEquals("Seal on CTWU2103.2", ctr2Seal1,
					unit21.getUnitSealNbr1());
			endHibernate();

		} finally
		{
			clearTransactionsAndUnits(testKey, ctrIds);
		}

	}


	/*
	* Create a pickup transaction and check whether or nt there is a exchange area field
	* populated on the confirmDelivery.
	* */

	public void testCheckExchangeAreaAfterConfirmDelivery() throws BizViolation
	{
		// Calls ConfirmDelivery directly on a pickup whose exchange area was set by hand, and
		// checks that the area is still set afterwards.
		Long testKey = getTestKey(4);
		String prefix = String.valueOf(testKey);

		String[] ctrIds = getCtrIds(testKey, 1);

		clearTransactionsAndUnits(testKey, ctrIds);

		try
		{
			createTruckVisit(testKey);

			startHibernateWithUser(getUserContext());
			createYardImport(ctrIds[0], "2200", "");

			endHibernate();

			Element response = submitTransaction(getMessageXml(testKey, "submit-pickup@inbound"), testKey);
			Long tranGkey = getTranGkey(response);

			startHibernateWithUser(getUserContext());
			TruckTransaction tran = TruckTransaction.loadByGkey(tranGkey);

			// CH1 is the exchange area that createGate creates.
			tran.setTranExchangeAreaId("CH1");

			assertEquals("Exchange Area ID", "CH1", tran.getTranExchangeAreaId());
			// The holder ties the gate, the inbound stage, the visit and the transaction together;
			// ConfirmDelivery.execute takes it as its only argument.
			TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(_gate, INBOUND, tran.getTranTruckVisit(), tran);

			ConfirmDelivery confirmDelivery = new ConfirmDelivery();
			confirmDelivery.execute(tvTran);
			endHibernate();
			// Runs after endHibernate on the in-memory transaction, and checks only that the id is
			// not null, not its value.
			assertNotNull("Exchange Area ID", tran.getTranExchangeAreaId());

		}
		finally
		{
			clearTransactionsAndUnits(testKey,ctrIds);
		}
	}

	/*
	* Create a pickup transaction and check whether or nt there is a exchange area field
	* populated on the confirmDelivery.
	* */

	public void testCheckDefaultExchangeAreaAfterConfirmDelivery() throws BizViolation
	{
		// Sends a pickup without setting any exchange area and expects CH1 both in the reply and
		// on the stored transaction.
		Long testKey = getTestKey(5);
		String prefix = String.valueOf(testKey);

		String[] ctrIds = getCtrIds(testKey, 1);

		clearTransactionsAndUnits(testKey, ctrIds);

		try
		{
			createTruckVisit(testKey);

			startHibernateWithUser(getUserContext());
			createYardImport(ctrIds[0], "2200", "");

			endHibernate();

			Element response = submitTransaction(getMessageXml(testKey, "submit-pickup@inbound"), testKey);
			// No code in this test sets an exchange area; CH1 is the only one created in
			// createGate.
			assertAttributeEquals(response,"exchange-area-id","CH1");

			startHibernateWithUser(getUserContext());
			Long tranGkey = getTranGkey(response);
			TruckTransaction tran = TruckTransaction.loadByGkey(tranGkey);

			// The same value must also be stored on the transaction reloaded by its gkey.
			assertEquals("Exchange Area ID", "CH1", tran.getTranExchangeAreaId());

			endHibernate();
		}
		finally
		{
			clearTransactionsAndUnits(testKey,ctrIds);
		}
	}


	/*
	* Create a pickup transaction and check whether or nt there is a exchange area field
	* populated on the confirmDelivery and there is no exchange area returned from the confirm delivery
	* */

	public void testCheckExchangeAreaAfterConfirmDeliveryReturnsBlank() throws BizViolation
	{
		// Feeds the mock EC handler a blank exchange area, once empty and once as three spaces,
		// and checks that ConfirmDelivery keeps the CH1 already on the transaction.
		Long testKey = getTestKey(6);
		String prefix = String.valueOf(testKey);

		String[] ctrIds = getCtrIds(testKey, 1);

		clearTransactionsAndUnits(testKey, ctrIds);

		try
		{
			createTruckVisit(testKey);

			startHibernateWithUser(getUserContext());
			createYardImport(ctrIds[0], "2200", "");

			endHibernate();

			Element response = submitTransaction(getMessageXml(testKey, "submit-pickup@inbound"), testKey);
			Long tranGkey = getTranGkey(response);

			startHibernateWithUser(getUserContext());
			TruckTransaction tran = TruckTransaction.loadByGkey(tranGkey);

			tran.setTranExchangeAreaId("CH1");

			assertEquals("Exchange Area ID", "CH1", tran.getTranExchangeAreaId());
			// The notes come from the submitted message and hold the container id after QACTR#.
			assertEquals("Notes", "QACTR#CTWU2106.1", tran.getTranNotes());
			TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(_gate, INBOUND, tran.getTranTruckVisit(),
																			 tran);
			// Appends an empty QAXAREA# entry to the notes; the assertion below shows the mock
			// handler then reports an empty test exchange area.
			tran.setTranNotes("QACTR#CTWU2106.1;QAXAREA#;");
			
			// The cast succeeds only if XpsAdaptor returns a MockEcHandler for this transaction;
			// any other handler causes a ClassCastException.
			MockEcHandler mockHandler = (MockEcHandler)XpsAdaptor.getEcHandler(tran);
			assertEquals("Test Exchange Area", "", mockHandler.getTestExchangeArea());

			ConfirmDelivery confirmDelivery = new ConfirmDelivery();
			confirmDelivery.execute(tvTran);
			
			endHibernate();

			// An empty area from the handler leaves CH1 in place.
			assertEquals("Exchange Area ID", "CH1", tran.getTranExchangeAreaId());

			// The second round reloads the transaction in a new session and uses three spaces, so
			// whitespace-only input is checked separately from empty input.
			startHibernateWithUser(getUserContext());
			TruckTransaction tran1 = TruckTransaction.loadByGkey(tranGkey);
			TransactionAndVisitHolder tvTran1 = new TransactionAndVisitHolder(_gate, INBOUND, tran1.getTranTruckVisit(),
																			 tran1);
			tran1.setTranNotes("QACTR#CTWU2106.1;QAXAREA#   ;");
			MockEcHandler mockHandler1 = (MockEcHandler)XpsAdaptor.getEcHandler(tran1);
			assertEquals("Test Exchange Area", "   ", mockHandler1.getTestExchangeArea());
			
			ConfirmDelivery confirmDelivery1 = new ConfirmDelivery();
			confirmDelivery1.execute(tvTran1);
			
			endHibernate();

			// Whitespace-only input must also leave CH1.
			assertEquals("Exchange Area ID", "CH1", tran1.getTranExchangeAreaId());
		}
		finally
		{
			clearTransactionsAndUnits(testKey,ctrIds);
		}
	}
	/**
	 * Creates three yard imports, sends one pickup, and expects the first container in the reply
	 * with the other two listed as bundles.
	 */
	public void testCheckBundlesInReponse() throws BizViolation {
		Long testKey = getTestKey(7);
		String prefix = String.valueOf(testKey);

		String[] ctrIds = getCtrIds(testKey, 3);

		clearTransactionsAndUnits(testKey, ctrIds);

		try {

			Date now = new Date();
			// Start at midnight today
			Date today = DateUtils.truncate(now, Calendar.DATE);
			Date yesterday = new Date(today.getTime() - 24L * 3600L * 1000L);
			Date threeDaysAhead = new Date(today.getTime() + 7L * 24L * 3600L
					* 1000L);


			// Create and submit a truck visit
			createTruckVisit(testKey);

			// Alternate way to create yard containers
			startHibernateWithUser(getUserContext());
			UnitFacilityVisit ufv = createYardImport(ctrIds[0], "2200", "");
			UnitFacilityVisit ufv2 = createYardImport(ctrIds[1], "2200", "");
			UnitFacilityVisit ufv3 = createYardImport(ctrIds[2], "2200", "");
			endHibernate();

			Element response = submitTransaction(getMessageXml(testKey, "submit-pickup@inbound"), testKey);
			Element reply = requestVisitDetails(getMessageXml(testKey, "request-visit-details"), null, null);
			Element truckTransactions = assertHasElement(reply, "truck-transactions");
			Element truckTransaction = assertHasElement(truckTransactions, "truck-transaction");
			Element container01 = assertHasElement(truckTransaction, "container");

			// The container element must hold the first of the three ids.
			assertAttributeEquals(container01, "eqid", "CTWU2107.1");
			Element bundlesEl = assertHasElement(truckTransaction, "bundles");

			// The two bundle elements must hold the second and third ids, in that order.
			Element bundle01 = assertHasElement(bundlesEl, "bundle", 0);
			Element bundle02 = assertHasElement(bundlesEl, "bundle", 1);
			assertAttributeEquals(bundle01, "bundle-nbr", "CTWU2107.2");
			assertAttributeEquals(bundle02, "bundle-nbr", "CTWU2107.3");

		} finally {
			clearTransactionsAndUnits(testKey, ctrIds);
		}

	}


	/**
	 * Builds an unsaved saved query on GateAppointment with the given predicate; the caller sets
	 * the role and saves it.
	 */
	private SimpleSavedQuery createSimpleSavedQuery(String inQueryName, ValueHolder inTestPredicate)
	{
		SavedPredicate pred = new SavedPredicate(inTestPredicate);

		SimpleSavedQuery savedQuery = new SimpleSavedQuery();
		savedQuery.setName(inQueryName);
		savedQuery.setQueryPredicate(pred);
		savedQuery.setQueryEntityName("GateAppointment");
		// Needs an open session and a thread user context whose user id exists as a BaseUser,
		// because the query's owner is looked up from it.
		BaseUser user = BaseUser.findBaseUser(ContextHelper.getThreadUserContext().getUserId());
		savedQuery.setQueryBuserGkey(user);
		return savedQuery;
	}

	/**
	 * Builds the gate and the reference data that the tests rely on; filters come first, as the
	 * existing comment requires.
	 */
	@Override
	public void createGate()
	{
		// Filters must be created before the gate, or they are not hooked
		// automatically
		createFilters();

		RoadTestDataManager rtm = RoadTestDataManager.getInstance();
		// Sets the _gate field that the tests later pass to TransactionAndVisitHolder.
		_gate = rtm.findOrCreateGateWithDefaultStages(GATE_ID, GATE_CONFIG);
		// For now, this test will use the default stages
		AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
		// Only finds the rule set; it is created under the same RULE_SET_ID in
		// createAppointmentTimeSlots.
		_gate.setFieldValue(RoadField.GATE_APPT_RULE_SET, ruleSet);

		// Creates the TROUBLE, MISSION and DROP_F document types if they are missing.
		DocumentType.findOrCreateDocumentType("TROUBLE", "Trouble Ticket",
				DocTypeUsageEnum.TROUBLE);
		DocumentType.findOrCreateDocumentType("MISSION", "Mission Ticket",
				DocTypeUsageEnum.ANY);
		rtm.findOrCreateGateLane(_gate, "1", GateLaneClassEnum.IN);

		// Create DropOff Document
		DocumentType.findOrCreateDocumentType("DROP_F", "Dropoff Ticket",
				DocTypeUsageEnum.ANY);

		// Chassis profile 60 is created with 3 as its second argument and marked as having center
		// pins.
		ChassisProfile chpro60 = ChassisProfile.findOrCreate("60", 3, null, null, null, null);
		chpro60.setChproHasCenterPins(true);

		// Create WorkQueue where EC-handler is creating MOVE
		WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYard()
				.getYrdGkey(), 1l);
		// CH1 is the exchange area that the three exchange-area tests expect.
		ExchangeArea.findOrCreate("CH1");
		createLanes();

	}
	/**
	 * Lane IB.05 accepts trucks without an appointment; it is the lane named in the XML of
	 * testVerifyChsProfileUpdate.
	 */
	private void createLanes()
	{
		RoadTestDataManager rtm = RoadTestDataManager.getInstance();
		GateLane ib05 =  rtm.findOrCreateGateLane(_gate, "IB.05", GateLaneClassEnum.IN);
		ib05.setGatelnNeedsAppointment(false);

		rtm.findOrCreateGateLane(_gate, "IN.01", GateLaneClassEnum.IN);
		rtm.findOrCreateGateLane(_gate, "OUT.01", GateLaneClassEnum.OUT);
		rtm.findOrCreateGateLane(_gate, "OUT.02", GateLaneClassEnum.OUT);
	}

	private void createFilters()
	{
		createAuaFilter();
	}

	/*
	 * This is called from createGate
	 */
	private void createAuaFilter()
	{
		// The filter is bound to the gate configuration role, and the uniqueness check below also
		// matches on that role.
		ArgoSecRole gateConfigRole = GateConfiguration.findOrCreateGateConfigurationRole();

		String queryName = "AUA";

		//Check if Unique by Filter Name and Role
		DomainQuery dq = QueryUtils.createDomainQuery("SimpleSavedQuery").addDqPredicate(
				PredicateFactory.eq(SimpleSavedQueryField.QUERY_NAME, "AUA")).addDqPredicate(
				PredicateFactory.eq(SimpleSavedQueryField.QUERY_ENTITY_NAME, "GateAppointment")).addDqPredicate(
				PredicateFactory.eq(SimpleSavedQueryField.QUERY_ROLE_GKEY, gateConfigRole.getRoleGkey()));
		// Removes any earlier AUA filter for this entity and role, so re-running the setup leaves
		// a single filter; getUniqueEntityByDomainQuery expects at most one match.
		SimpleSavedQuery query = (SimpleSavedQuery)Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);

		if (query != null)
		{
			Roastery.getHibernateApi().delete(query);
			// Flushes so the delete reaches the database before the new filter with the same name
			// is saved.
			Roastery.getHibernateApi().flush();
		}

		// Verb is NULL
		ValueHolder auaNotNullPredicate = SavedPredicate.createPredicateValueHolder(MetafieldIdFactory.valueOf("tranUnitFlexString01"),
				PredicateVerbEnum.NULL, null, null, 1, false,
				PredicateParmEnum.NO_PARM, null, null);

		// The predicate tests tranUnitFlexString01 with the NULL verb and no parameter.
		SimpleSavedQuery auaFilter = createSimpleSavedQuery("AUA",
				auaNotNullPredicate);
		auaFilter.setQueryRoleGkey(gateConfigRole);
		HibernateApi.getInstance().save(auaFilter);

	}

	/**
	 * Creates or reuses the quota rule set and rule, then prepares one-hour slots for the two
	 * transaction types.
	 */
	protected void createAppointmentTimeSlots()
	{

		Date now = new Date();
		// Start at midnight today
		Date today = DateUtils.truncate(now, Calendar.DATE);
		Date yesterday = new Date(today.getTime() - 24L * 3600L * 1000L);
		Date threeDaysAhead = new Date(today.getTime() + 7L * 24L * 3600L
				* 1000L);

		// Find-or-create, so repeated setups reuse the same rule set.
		AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID,"Rule set for PBT");

		// The rule starts at the epoch, new Date(0), so every slot below falls after its start.
		Date ruleStartTime = new Date(0);

		// The rule is effective until a week from today
		Date ruleEndTime = threeDaysAhead;

		// The rule's end is seven days after today's midnight: 7 × 24 × 3600 × 1000 = 604,800,000
		// ms.
		AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet,RULE_SET_ID,
				this.getClass().getSimpleName(),
				ruleStartTime,
				ruleEndTime,
				ONE_WEEK_MINS, //Number of minutes the quotas refer to i.e. 1 week
				ONE_DAY_MINS,
				-24L,
				336L);



		_ruleGkey = rule.getAruleGkey();
		rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE,ruleStartTime);

		rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE,ruleEndTime);
		// 2880 minutes of start slack is 48 hours.
		rule.setFieldValue(RoadApptsField.ARULE_START_SLACK_TIME_MIN, 2880L);
		// A 60-minute slot length matches the one-hour slots that the loop below builds.
		rule.setFieldValue(RoadApptsField.ARULE_SLOT_DURATION_MIN, 60L);
		rule.setFieldValue(RoadApptsField.ARULE_APPT_WINDOW_CLOSE_HOUR, -1L); // disabled
		// Very large quotas keep earlier test appointments from filling a slot.
		rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(999999999L));
		rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, new Long(999999999L));
		// Writes the field changes made above back through Hibernate.
		Roastery.getHibernateApi().update(rule);

		// Lets prepare time slots
		for (long i = -24L; i < 24L; i++)
		{
			// i runs from -24 to 23, giving 48 hourly slots from yesterday's midnight up to
			// tonight's midnight; for example, i = -24 gives an offset of -86,400,000 ms.
			long offset = i * 3600L * 1000L;
			Date slotStart = new Date(today.getTime() + offset);
			Date slotEnd = new Date(today.getTime() + offset + 3600L * 1000L);

			// Each hour gets one DF slot and one RM slot, so 96 slots are prepared in all.
			prepareSlot(rule, slotStart, slotEnd, GeneralTransactionTypeEnum.DF);
			prepareSlot(rule, slotStart, slotEnd, GeneralTransactionTypeEnum.RM);
		}

	}

	/**
	 * Reuses an existing slot after emptying it of appointments, or creates a new slot.
	 */
	private void prepareSlot(AppointmentQuotaRule inRule, Date inSlotStart,
							 Date inSlotEnd, GeneralTransactionTypeEnum inTranType)
	{
		AppointmentTimeSlot slot = AppointmentTimeSlot.findAppointmentTimeSlot(inRule.getAruleGkey(),
				inSlotStart, inSlotEnd, inTranType);

		if (slot != null)
		{
			// Remove existing appointments (of the test data) from the slot.
			// Arrived appointments for instance may block a given slot
			// by using up all the quota units.
			clearAppointmentsInSlot(slot);
		} else
		{
			slot = AppointmentTimeSlot.createAppointmentTimeSlot(inRule,
					inSlotStart, inTranType, inSlotEnd);
			// Start and end are set explicitly as field values after creation.
			slot.setFieldValue(RoadApptsField.ATSLOT_START_DATE, inSlotStart);
			slot.setFieldValue(RoadApptsField.ATSLOT_END_DATE, inSlotEnd);

		}
	}

	// Verify that Updating a truck visit goes in timely manner doesn't either
	// blows up or triggers errors
	public void testVerifyChsProfileUpdate()
			throws BizViolation {
		// Single-element final arrays let each anonymous Runnable store results that later
		// runnables read, because captured locals must be final.
		final TruckVisitDetails[] tvdtls = { null };
		final Long[] tvdtlsGkey = { null };
		final ChassisProfile[] chpro20 = { null };
		final ChassisProfile[] chpro40 = { null };

		// Profile 20 is created with 1, 1 and profile 40 with 2, 2 as their second and third
		// arguments; the assertions below pair them with teu values 1 and 2.
		sessionForYard1111().invokeRunnable(new Runnable() {
			public void run() {

				chpro20[0] = ChassisProfile.findOrCreate("20", 1, 1, null, null, null);
				chpro40[0] = ChassisProfile.findOrCreate("40", 2, 2, null, null, null);

			}
		});

		// Create TruckVisit
		sessionForYard1111().invokeRunnable(new Runnable()
		{
			public void run()
			{

				// Creates a visit on lane IB.05 with one TEU on each chassis; the gos-tv-key lets
				// the update below refer to the same visit.
				String xml = "<gate>" + "<create-truck-visit>"
						+ "<gate-id>CTW_GATE</gate-id>"
						+ "<stage-id>inbound</stage-id>"
						+ "<lane-id>IB.05</lane-id>"
						+ "<truck license-nbr=\"2108\" />"
						+ "<driver card-id=\"D2108\" driver-name=\"Driver 2108\" />"
						+ "<chassis-profile chassis1-teu=\"1\" chassis2-teu=\"1\" />"
						+ "<truck-visit gos-tv-key=\"21010008\" />"
						+ "<timestamp>2007-10-01T17:49:22</timestamp>"
						+ "</create-truck-visit>" + "</gate>";
				Element eResponse = invokeArgoWS(xml, true);
				assertEquals("gate-response", eResponse.getName());

				// Verify truck was created, and chassis profile set correctly
				tvdtlsGkey[0] = getTvKey(getTruckVisitElement(eResponse.getChild("create-truck-visit-response")));
				// Rereads the visit by the gkey taken from the response, and keeps the gkey for
				// the next session.
				tvdtls[0] = TruckVisitDetails.hydrate(tvdtlsGkey[0]);
				
				String proId = tvdtls[0].getTvdtlsChassisProfile().getChproId();

				// With one TEU per chassis, the visit must get profile 20.
				assertEquals(chpro20[0].getChproId(), proId);

			}
			});



		sessionForYard1111().invokeRunnable(new Runnable()
				{
					public void run()
					{

						// The same truck, driver and gos-tv-key with two TEU per chassis must move
						// the visit to profile 40.
						String xml = "<gate>" + "<update-truck-visit>"
								+ "<gate-id>CTW_GATE</gate-id>"
								+ "<stage-id>inbound</stage-id>"
								+ "<lane-id>IB.05</lane-id>"
								+ "<truck license-nbr=\"2108\" />"
								+ "<driver card-id=\"D2108\" driver-name=\"Driver 2108\" />"
								+ "<chassis-profile chassis1-teu=\"2\" chassis2-teu=\"2\" />"
								+ "<truck-visit gos-tv-key=\"21010008\" />"
								+ "<timestamp>2007-10-01T17:49:22</timestamp>"
								+ "</update-truck-visit>" + "</gate>";

						Element eResponse = invokeArgoWS(xml, true);
						assertEquals("gate-response", eResponse.getName());

						// Verify truck was updated, and chassis profile set correctly

						tvdtls[0] = TruckVisitDetails.hydrate(tvdtlsGkey[0]);

						String proId = tvdtls[0].getTvdtlsChassisProfile().getChproId();

						assertEquals(chpro40[0].getChproId(), proId);
					}
				});
	}


	/*
	* Removes all appointments in the slot
	*/
	private static void clearAppointmentsInSlot(AppointmentTimeSlot inSlot)
	{
		// Finds the slot's appointments by the slot gkey through the appointmentFinder bean,
		// deletes each one, and flushes once at the end; an empty list just flushes.
		Map<MetafieldId, Object> timeSlotHolder = new HashMap<MetafieldId, Object>();
		timeSlotHolder.put(RoadApptsField.GAPPT_TIME_SLOT, inSlot.getAtslotGkey());
		AppointmentFinder af = (AppointmentFinder)Roastery.getBean("appointmentFinder");
		List<GateAppointment> appts = af.findGateAppointmentsByFields(timeSlotHolder, null, null);

		for (GateAppointment appt : appts)
		{
			Roastery.getHibernateApi().delete(appt);
		}

		Roastery.getHibernateApi().flush();
	}

	/**
	 * getMessageXml keys such as submit-pickup@inbound refer to messages in the file named here.
	 */
	protected String getApiMessagesFilename()
	{
		return API_MESSAGES;
	}

	@Override
	protected String getPrefix() {
		return PREFIX;
	}

	private static final Logger LOGGER = Logger.getLogger(CTWGateSaTestSuite.class);

}
