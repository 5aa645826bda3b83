/*
 * Drives the process-truck webservice message end to end and checks how the chassis is-owners flag
 * ends up on the truck transactions it creates. Most tests write the DEFAULT_CHS_IS_OWNERS setting
 * as true at the user's highest scope level, build a line operator, yard units, gate appointments
 * and a truck visit appointment in separate Hibernate sessions, send the message stored for the
 * test key, then read the result from the database by gkey or straight from the response XML. A
 * finally block writes the setting back to false so the next test starts from the same state.
 * Overridden base-class hooks supply the message file, prefix, gate, quota rules and cleanup of
 * transactions tied to a test key.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.appointment.BaseAppointmentWebserviceTestCase;
import com.talbero.road.business.atoms.AppointmentTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Element;

public class ProcessTruckWithChassisIsOwnerSaTestSuite extends BaseAppointmentWebserviceTestCase {

	/**
	 * Gate id given to findOrCreateGateWithDefaultStages in createGate, together with the
	 * configuration file below; the resulting gate is the _gate passed to every appointment this
	 * suite creates.
	 */
	private static final String APPT_GATE_ID = "APPT GATE1";
	private static final String APPT_GATE_CONFIGURATION = "AppointmentChassisCfg.xml";
	/**
	 * Handed to the base class through getApiMessagesFilename; getMessageXml picks the
	 * process-truck message for a test key out of this set, so a test's chassis and flag content
	 * lives there, not in this class.
	 */
	private static final String API_MESSAGES = "ProcessTruckWithChassis-messages.xml";
	/**
	 * Returned by getPrefix and also used to build the rule set description in
	 * createAppointmentTimeSlots.
	 */
	private static final String PREFIX = "PTRK";
	private static final String RULE_SET_ID = "BASEAPPTRULESET";
	/**
	 * Serves both as the quota rule set id and as the gate appointment rule id; createGate looks
	 * the rule set up by this id and createAppointment is given it for every gate appointment.
	 */
	private static final String RULE_ID = "BASEAPPTRULE1";
	/**
	 * Id of the truck visit quota rule made in createAppointmentTimeSlots and given to
	 * createTVAppointment in the tests.
	 */
	private static final String TVRULE_ID = "TruckVisitApptRule";
	/**
	 * Stage ids passed to the config handler factories at the end of the class: INSTAGE to the two
	 * in-stage ones, OutStage to the out-stage one.
	 */
	private static final String INSTAGE = "InStage";
	private static final String OutStage = "OutStage";
	private static final String TVAPPT_RULE_ID = "PTRK-M_TVAPPT_RULE";
	/**
	 * Line operator set on every yard unit the tests create, with its use-PIN-number flag switched
	 * on first.
	 */
	private static final String MSC_LINE_ID = "MSC";
	private static final String GAPPT_DAY_RULE_ID = "PTRK_DAY_GAPPT_RULE";
	private static final String TVAPPT_DAY_RULE_ID = "PTRK_DAY_TVAPPT_RULE";


	/**
	 * JUnit 3 passes the test method name here; the base class stores it.
	 */
	public ProcessTruckWithChassisIsOwnerSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * The five document types are found or created inside a session opened with the test user, and
	 * that session is closed before the log level change, so every test starts with no session
	 * open.
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		startHibernateWithUser(getUserContext());
		DocumentType.findOrCreateDocumentType("TROUBLE", "Trouble Ticket", DocTypeUsageEnum.TROUBLE);
		DocumentType.findOrCreateDocumentType("DROPOFF", "Dropoff Ticket", DocTypeUsageEnum.ANY);
		DocumentType.findOrCreateDocumentType("PICKUP", "Pickup Ticket", DocTypeUsageEnum.ANY);
		DocumentType.findOrCreateDocumentType("INFO", "Info Ticket", DocTypeUsageEnum.ANY);
		DocumentType.findOrCreateDocumentType("EIR", "EIR", DocTypeUsageEnum.ANY);
		endHibernate();
		LogUtils.setLogLevel(BaseAppointmentWebserviceTestCase.class, Level.DEBUG);
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * JUnit 3 builds the suite by reflection from each public void method of this class whose name
	 * starts with test.
	 */
	public static Test suite() {
		return new TestSuite(ProcessTruckWithChassisIsOwnerSaTestSuite.class);
	}


	/**
	 * Returns the gkey of the single truck transaction in the process-truck response. With a
	 * container number it first prepares three sessions of data: reference data and a yard unit,
	 * then a PUI gate appointment and a truck visit appointment, then their association. With a
	 * null container nothing is prepared and the message is sent as stored. Callers must reload
	 * the transaction by gkey in a session of their own.
	 */
	private Long createTransactionUsingProcessTruck(Long inTestKey, String inCtr1Nbr, String inChsNbr) throws Exception {
		String testId = String.valueOf(inTestKey);
		// Derived from the test key through ArgoTestUtil.getUniqueId with index 4; the same key is
		// given to both the gate and the truck visit appointment.
		Long testApptKey = Long.valueOf(ArgoTestUtil.getUniqueId(testId, 4));
		Date now = ArgoUtils.timeNow();

		Long tvApptNbr = null;
		TruckTransaction tran = null;
		TruckingCompany truckingCompany = null;

		// Only this branch sets tvApptNbr, so the placeholder substitution further down is guarded
		// by the same null check to avoid dereferencing a null number.
		if (inCtr1Nbr != null) {
			startHibernateWithUser(getUserContext());
			// The trucking company is keyed by the test id and later attached to the truck visit
			// appointment.
			truckingCompany = TruckingCompany.findOrCreateTruckingCompany(testId);
			try {
				LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);
				line.setFieldValue(ArgoRefField.LINEOP_USE_PIN_NBR, Boolean.TRUE);
				Container ctr = Container.findOrCreateContainer(inCtr1Nbr, DataSourceEnum.TESTING);
				createYardUnit("testPUFUpdateApptForPUI", null, inCtr1Nbr, "2200", UnitCategoryEnum.IMPORT,
						FreightKindEnum.FCL);
				// The unit is found through the unitFinder bean for the thread's complex and the
				// container just created, so the line operator lands on the unit that
				// createYardUnit made for that container.
				UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
				Unit unit = uf.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
				unit.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, line);
			} catch (BizViolation e) {
				fail("Exception:" + e.getMessage());
			} catch (Exception ex) {
				fail("Exception:" + ex.getMessage());
			}
			endHibernate();

			startHibernateWithUser(getUserContext());
			// Ids and keys are copied out before endHibernate because the next session reloads
			// both appointments by gkey rather than reusing these instances.
			GateAppointment gateAppointment =
					createAppointment(testApptKey, RULE_ID, TruckerFriendlyTranSubTypeEnum.PUI, inCtr1Nbr, null, _gate, now, null);
			Long gApptTCGkey = gateAppointment.getGapptGkey();

			TruckVisitAppointment truckVisitAppointment = createTVAppointment(testApptKey, TVRULE_ID, null, _gate, now,  testId, null, truckingCompany);
			Long tvApptGkey = truckVisitAppointment.getTvapptGkey();
			tvApptNbr = truckVisitAppointment.getTvapptNbr();
			endHibernate();

			startHibernateWithUser(getUserContext());
			// The association is made on instances hydrated in the current session, not on the
			// ones created in the session that just ended.
			truckVisitAppointment = TruckVisitAppointment.hydrate(tvApptGkey);
			gateAppointment = GateAppointment.hydrate(gApptTCGkey);
			associateAppointments(truckVisitAppointment, new GateAppointment[]{gateAppointment});
			endHibernate();
		}

		String processTruckMessage = null;
		// With an appointment the message gets the truck visit appointment number filled in
		if (inCtr1Nbr != null) {
			// The stored message holds the literal %apptNbr%; every occurrence is replaced with
			// the truck visit appointment number so the message refers to the appointment created
			// above.
			processTruckMessage =
					getMessageXml(inTestKey, "process-truck").replace("%apptNbr%", tvApptNbr.toString());
		}
		else {
			processTruckMessage = getMessageXml(inTestKey, "process-truck");
		}
		// TruckVisitStatusEnum.OK is passed as the expected visit status for the returned ingate
		// element.
		Element eProcessTruckIngate = processTruck(processTruckMessage, TruckVisitStatusEnum.OK);

		Element eTransactions = eProcessTruckIngate.getChild("truck-transactions");
		List<Element> transactionElements = eTransactions.getChildren("truck-transaction");
		// Exactly one transaction element is required; getChild below then returns that same
		// element, since it yields the first child of that name.
		assertEquals("Transaction element count", 1, transactionElements.size());
		Element eTransaction = eTransactions.getChild("truck-transaction");
		return getTranGkey(eTransaction);
	}

	/**
	 * Tests the chassis is-owners flag for a chassis element when no container is scanned.
	 * A DI truck transaction is created.
	 * Expected chassis is-owners = True
	 * @throws Exception
	 */
	public void testProcessTruckNoContainerHaveChassisElementWithOwnerFlagTrue() throws Exception {
		// Test key 1001 selects the message and, through getCtrId and getChsId, the container and
		// chassis ids; these helpers take the key and an index, here 1.
		Long testKey = 1001L;
		String ctrId = getCtrId(testKey, 1);
		String chsId = getChsId(testKey, 1);
		startHibernateWithUser(getUserContext());
		// The setting is written at the deepest scope level of the thread's user context:
		// getMaxScopeLevel gives the level and getScopeLevelCoord gives that level's gkey, with
		// the cast because that method takes an int.
		ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
		UserContext userContext = ContextHelper.getThreadUserContext();
		ScopeCoordinates scopeCoordinates = userContext.getScopeCoordinate();
		long scope = scopeCoordinates.getMaxScopeLevel();
		Serializable scopeGkey = scopeCoordinates.getScopeLevelCoord((int) scope);
		cp.persistConfigSetting(userContext, RoadConfig.DEFAULT_CHS_IS_OWNERS, true, scope, scopeGkey);
		endHibernate();
		// The try with finally makes sure the setting is written back to false even when an
		// assertion or the helper fails.
		try {
			Long tranGkey = createTransactionUsingProcessTruck(testKey, ctrId, chsId);
			startHibernateWithUser(getUserContext());
			// The helper returns only a gkey, so the transaction is loaded in a fresh session
			// before its fields are checked.
			TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);

			assertEquals("Container Requested is not updated", ctrId, tran.getCtrNbrOrRequested());
			assertEquals("Tran Type should be DI", TranSubTypeEnum.DI, tran.getTranSubType());
			assertEquals("Chassis Nbr is not updated ", chsId, tran.getTranChsNbr());
			assertEquals("is-Owner Should be True", Boolean.TRUE, tran.getTranChsIsOwners());
			// Cleanup runs inside the same session as the reads, since clearExistingTransactions
			// works on loaded entities and needs an open session.
			clearExistingTransactions(testKey);
			endHibernate();
		} finally {
			// Bean and scope are fetched again in a new session and false is written at the same
			// deepest scope level used when the test began.
			startHibernateWithUser(getUserContext());
			cp = (ConfigProvider) Roastery.getBean("configProvider");
			userContext = ContextHelper.getThreadUserContext();
			scopeCoordinates = userContext.getScopeCoordinate();
			scope = scopeCoordinates.getMaxScopeLevel();
			scopeGkey = scopeCoordinates.getScopeLevelCoord((int) scope);
			cp.persistConfigSetting(userContext, RoadConfig.DEFAULT_CHS_IS_OWNERS, false, scope, scopeGkey);
			endHibernate();
		}
	}

	/**
	 * Tests the chassis is-owners flag for a chassis element when no container is scanned.
	 * A DI truck transaction is created.
	 * Expected chassis is-owners = False
	 * @throws Exception
	 */
	public void testProcessTruckNoContainerHaveChassisElementWithOwnerFlagFalse() throws Exception {
		// Same flow as key 1001 with the setting also written as true; only the test key, and so
		// the message and ids, differs.
		Long testKey = 1002L;
		String ctrId = getCtrId(testKey, 1);
		String chsId = getChsId(testKey, 1);
		startHibernateWithUser(getUserContext());
		ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
		UserContext userContext = ContextHelper.getThreadUserContext();
		ScopeCoordinates scopeCoordinates = userContext.getScopeCoordinate();
		long scope = scopeCoordinates.getMaxScopeLevel();
		Serializable scopeGkey = scopeCoordinates.getScopeLevelCoord((int) scope);
		cp.persistConfigSetting(userContext, RoadConfig.DEFAULT_CHS_IS_OWNERS, true, scope, scopeGkey);
		endHibernate();
		try {
			Long tranGkey = createTransactionUsingProcessTruck(testKey, ctrId, chsId);
			startHibernateWithUser(getUserContext());
			TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);

			assertEquals("Container Requested is not updated", ctrId, tran.getCtrNbrOrRequested());
			assertEquals("Tran Type should be DI", TranSubTypeEnum.DI, tran.getTranSubType());
			assertEquals("Chassis Nbr is not updated ", chsId, tran.getTranChsNbr());
			// False is expected here even though the setting written above is true; the only input
			// that differs from the true variant is the test key and hence the message chosen by
			// it.
			assertEquals("is-Owner Should be False", Boolean.FALSE, tran.getTranChsIsOwners());
			clearExistingTransactions(testKey);
			endHibernate();
		} finally {
			startHibernateWithUser(getUserContext());
			cp = (ConfigProvider) Roastery.getBean("configProvider");
			userContext = ContextHelper.getThreadUserContext();
			scopeCoordinates = userContext.getScopeCoordinate();
			scope = scopeCoordinates.getMaxScopeLevel();
			scopeGkey = scopeCoordinates.getScopeLevelCoord((int) scope);
			cp.persistConfigSetting(userContext, RoadConfig.DEFAULT_CHS_IS_OWNERS, false, scope, scopeGkey);
			endHibernate();
		}
	}

	/**
	 * Tests the chassis is-owners flag for a chassis element when no container is scanned.
	 * A DI truck transaction is created.
	 * The chassis element has no is-owners flag; expected chassis is-owners = True
	 * @throws Exception
	 */
	public void testProcessTruckNoContainerHaveChassisElementWithNoOwnerFlag() throws Exception {
		// Key 1003 is the variant whose message carries no is-owners flag; with the setting true,
		// true is expected.
		Long testKey = 1003L;
		String ctrId = getCtrId(testKey, 1);
		String chsId = getChsId(testKey, 1);
		startHibernateWithUser(getUserContext());
		ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
		UserContext userContext = ContextHelper.getThreadUserContext();
		ScopeCoordinates scopeCoordinates = userContext.getScopeCoordinate();
		long scope = scopeCoordinates.getMaxScopeLevel();
		Serializable scopeGkey = scopeCoordinates.getScopeLevelCoord((int) scope);
		cp.persistConfigSetting(userContext, RoadConfig.DEFAULT_CHS_IS_OWNERS, true, scope, scopeGkey);
		endHibernate();
		try {
			Long tranGkey = createTransactionUsingProcessTruck(testKey, ctrId, chsId);
			startHibernateWithUser(getUserContext());
			TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);

			assertEquals("Container Requested is not updated", ctrId, tran.getCtrNbrOrRequested());
			assertEquals("Tran Type should be DI", TranSubTypeEnum.DI, tran.getTranSubType());
			assertEquals("Chassis Nbr is not updated ", chsId, tran.getTranChsNbr());
			assertEquals("is-Owner Should be True", Boolean.TRUE, tran.getTranChsIsOwners());
			clearExistingTransactions(testKey);
			endHibernate();
		} finally {
			startHibernateWithUser(getUserContext());
			cp = (ConfigProvider) Roastery.getBean("configProvider");
			userContext = ContextHelper.getThreadUserContext();
			scopeCoordinates = userContext.getScopeCoordinate();
			scope = scopeCoordinates.getMaxScopeLevel();
			scopeGkey = scopeCoordinates.getScopeLevelCoord((int) scope);
			cp.persistConfigSetting(userContext, RoadConfig.DEFAULT_CHS_IS_OWNERS, false, scope, scopeGkey);
			endHibernate();
		}
	}


	/**
	 * Tests the chassis is-owners flag when both container and chassis element are present. The TruckTransaction is created
	 * based on the appointment container and has the chassis attached to it.
	 * Expected chassis is-owners = True
	 * @throws Exception
	 */
	public void testProcessTruckHaveContainerAndChassisElementWithOwnerFlagTrue() throws Exception {
		// Keys 1004 to 1006 follow the same Java flow as 1001 to 1003, including a container id
		// passed to the helper; the split between no container and container plus chassis comes
		// from the messages stored for these keys.
		Long testKey = 1004L;
		String ctrId = getCtrId(testKey, 1);
		String chsId = getChsId(testKey, 1);
		startHibernateWithUser(getUserContext());
		ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
		UserContext userContext = ContextHelper.getThreadUserContext();
		ScopeCoordinates scopeCoordinates = userContext.getScopeCoordinate();
		long scope = scopeCoordinates.getMaxScopeLevel();
		Serializable scopeGkey = scopeCoordinates.getScopeLevelCoord((int) scope);
		cp.persistConfigSetting(userContext, RoadConfig.DEFAULT_CHS_IS_OWNERS, true, scope, scopeGkey);
		endHibernate();
		try {
			Long tranGkey = createTransactionUsingProcessTruck(testKey, ctrId, chsId);
			startHibernateWithUser(getUserContext());
			TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);

			assertEquals("Container Requested is not updated", ctrId, tran.getCtrNbrOrRequested());
			assertEquals("Tran Type should be DI", TranSubTypeEnum.DI, tran.getTranSubType());
			assertEquals("Chassis Nbr is not updated ", chsId, tran.getTranChsNbr());
			assertEquals("is-Owner Should be True", Boolean.TRUE, tran.getTranChsIsOwners());
			clearExistingTransactions(testKey);
			endHibernate();
		} finally {
			startHibernateWithUser(getUserContext());
			cp = (ConfigProvider) Roastery.getBean("configProvider");
			userContext = ContextHelper.getThreadUserContext();
			scopeCoordinates = userContext.getScopeCoordinate();
			scope = scopeCoordinates.getMaxScopeLevel();
			scopeGkey = scopeCoordinates.getScopeLevelCoord((int) scope);
			cp.persistConfigSetting(userContext, RoadConfig.DEFAULT_CHS_IS_OWNERS, false, scope, scopeGkey);
			endHibernate();
		}
	}


	/**
	 * Tests the chassis is-owners flag when both container and chassis element are present. The TruckTransaction is created
	 * based on the appointment container and has the chassis attached to it.
	 * Expected chassis is-owners = False
	 * @throws Exception
	 */
	public void testProcessTruckHaveContainerAndChassisElementWithOwnerFlagFalse() throws Exception {
		Long testKey = 1005L;
		String ctrId = getCtrId(testKey, 1);
		String chsId = getChsId(testKey, 1);
		startHibernateWithUser(getUserContext());
		ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
		UserContext userContext = ContextHelper.getThreadUserContext();
		ScopeCoordinates scopeCoordinates = userContext.getScopeCoordinate();
		long scope = scopeCoordinates.getMaxScopeLevel();
		Serializable scopeGkey = scopeCoordinates.getScopeLevelCoord((int) scope);
		cp.persistConfigSetting(userContext, RoadConfig.DEFAULT_CHS_IS_OWNERS, true, scope, scopeGkey);
		endHibernate();
		try {
			Long tranGkey = createTransactionUsingProcessTruck(testKey, ctrId, chsId);
			startHibernateWithUser(getUserContext());
			TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);

			assertEquals("Container Requested is not updated", ctrId, tran.getCtrNbrOrRequested());
			assertEquals("Tran Type should be DI", TranSubTypeEnum.DI, tran.getTranSubType());
			assertEquals("Chassis Nbr is not updated ", chsId, tran.getTranChsNbr());
			// As with key 1002, false is expected while the setting is true, so only the
			// key-selected message sets this test apart from the true variant.
			assertEquals("is-Owner Should be False", Boolean.FALSE, tran.getTranChsIsOwners());
			clearExistingTransactions(testKey);
			endHibernate();
		} finally {
			startHibernateWithUser(getUserContext());
			cp = (ConfigProvider) Roastery.getBean("configProvider");
			userContext = ContextHelper.getThreadUserContext();
			scopeCoordinates = userContext.getScopeCoordinate();
			scope = scopeCoordinates.getMaxScopeLevel();
			scopeGkey = scopeCoordinates.getScopeLevelCoord((int) scope);
			cp.persistConfigSetting(userContext, RoadConfig.DEFAULT_CHS_IS_OWNERS, false, scope, scopeGkey);
			endHibernate();
		}
	}

	/**
	 * Tests the chassis is-owners flag when both container and chassis element are present. The TruckTransaction is created
	 * based on the appointment container and has the chassis attached to it.
	 * The chassis element has no is-owners flag; expected chassis is-owners = True
	 * @throws Exception
	 */
	public void testProcessTruckHaveContainerAndChassisElementWithNoOwnerFlag() throws Exception {
		Long testKey = 1006L;
		String ctrId = getCtrId(testKey, 1);
		String chsId = getChsId(testKey, 1);
		startHibernateWithUser(getUserContext());
		ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
		UserContext userContext = ContextHelper.getThreadUserContext();
		ScopeCoordinates scopeCoordinates = userContext.getScopeCoordinate();
		long scope = scopeCoordinates.getMaxScopeLevel();
		Serializable scopeGkey = scopeCoordinates.getScopeLevelCoord((int) scope);
		cp.persistConfigSetting(userContext, RoadConfig.DEFAULT_CHS_IS_OWNERS, true, scope, scopeGkey);
		endHibernate();
		try {
			Long tranGkey = createTransactionUsingProcessTruck(testKey, ctrId, chsId);
			startHibernateWithUser(getUserContext());
			TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);

			assertEquals("Container Requested is not updated", ctrId, tran.getCtrNbrOrRequested());
			assertEquals("Tran Type should be DI", TranSubTypeEnum.DI, tran.getTranSubType());
			assertEquals("Chassis Nbr is not updated ", chsId, tran.getTranChsNbr());
			// The no-flag case again yields true with the setting true, matching the no-container
			// variant.
			assertEquals("is-Owner Should be True", Boolean.TRUE, tran.getTranChsIsOwners());
			clearExistingTransactions(testKey);
			endHibernate();
		} finally {
			startHibernateWithUser(getUserContext());
			cp = (ConfigProvider) Roastery.getBean("configProvider");
			userContext = ContextHelper.getThreadUserContext();
			scopeCoordinates = userContext.getScopeCoordinate();
			scope = scopeCoordinates.getMaxScopeLevel();
			scopeGkey = scopeCoordinates.getScopeLevelCoord((int) scope);
			cp.persistConfigSetting(userContext, RoadConfig.DEFAULT_CHS_IS_OWNERS, false, scope, scopeGkey);
			endHibernate();
		}
	}


	/**
	 * Tests the chassis is-owners flag for a chassis element without appointment and without container.
	 * An RC truck transaction is created for the chassis.
	 * The chassis element has no is-owners flag; expected chassis is-owners = True
	 * @throws Exception
	 */
	public void testProcessTruckNoAppointmentNoContainerHaveChassisElementWithNoOwnerFlag() throws Exception {
		// No container id is made, so the helper gets null, creates no appointment, and sends the
		// message unchanged.
		Long testKey = 1007L;
		String chsId = getChsId(testKey, 1);
		startHibernateWithUser(getUserContext());
		ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
		UserContext userContext = ContextHelper.getThreadUserContext();
		ScopeCoordinates scopeCoordinates = userContext.getScopeCoordinate();
		long scope = scopeCoordinates.getMaxScopeLevel();
		Serializable scopeGkey = scopeCoordinates.getScopeLevelCoord((int) scope);
		cp.persistConfigSetting(userContext, RoadConfig.DEFAULT_CHS_IS_OWNERS, true, scope, scopeGkey);
		endHibernate();

		try {
			Long tranGkey = createTransactionUsingProcessTruck(testKey, null, chsId);
			startHibernateWithUser(getUserContext());
			TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);

			// Without an appointment the transaction is expected to be RC rather than DI, and the
			// flag still follows the setting.
			assertEquals("Tran Type should be RC", TranSubTypeEnum.RC, tran.getTranSubType());
			assertEquals("Chassis Nbr is should be updated ", chsId, tran.getTranChsNbr());
			assertEquals("is-Owner Should be True", Boolean.TRUE, tran.getTranChsIsOwners());
			// The RC transaction is cleared with the chassis variant, which finds transactions
			// through findChassisTransactionsForTestKey instead of findTransactionsForTestKey.
			clearExistingChassisTransactions(testKey);
			endHibernate();
		} finally {
			startHibernateWithUser(getUserContext());
			cp = (ConfigProvider) Roastery.getBean("configProvider");
			userContext = ContextHelper.getThreadUserContext();
			scopeCoordinates = userContext.getScopeCoordinate();
			scope = scopeCoordinates.getMaxScopeLevel();
			scopeGkey = scopeCoordinates.getScopeLevelCoord((int) scope);
			cp.persistConfigSetting(userContext, RoadConfig.DEFAULT_CHS_IS_OWNERS, false, scope, scopeGkey);
			endHibernate();
		}
	}


	/**
	 * Tests the chassis is-owners flag for a chassis element when a truck visit appointment holds two PUI appointments.
	 * Both truck transactions get the chassis.
	 * The chassis element has no is-owners flag; expected chassis is-owners = True
	 * @throws Exception
	 */
	public void testTVAPPHaveTwoDIWithProcessTruckNoContainerHaveChassisElementWithNoOwnerFlag() throws Exception {
		// Setup is written out here instead of using createTransactionUsingProcessTruck, because
		// that helper accepts exactly one transaction while this truck visit carries two gate
		// appointments.
		Long testKey = 1008L;
		String ctrId1 = getCtrId(testKey, 1);
		String ctrId2 = getCtrId(testKey, 2);
		String chsId = getChsId(testKey, 1);
		String testId = String.valueOf(testKey);
		// Indexes 4 and 5 keep the two gate appointment keys distinct; the truck visit appointment
		// reuses the first key, as in the helper.
		Long testApptKey1 = Long.valueOf(ArgoTestUtil.getUniqueId(testId, 4));
		Long testApptKey2 = Long.valueOf(ArgoTestUtil.getUniqueId(testId, 5));
		Date now = ArgoUtils.timeNow();
		TruckingCompany truckingCompany = null;

		startHibernateWithUser(getUserContext());
		ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
		UserContext userContext = ContextHelper.getThreadUserContext();
		ScopeCoordinates scopeCoordinates = userContext.getScopeCoordinate();
		long scope = scopeCoordinates.getMaxScopeLevel();
		Serializable scopeGkey = scopeCoordinates.getScopeLevelCoord((int) scope);
		cp.persistConfigSetting(userContext, RoadConfig.DEFAULT_CHS_IS_OWNERS, true, scope, scopeGkey);
		endHibernate();

		try {
			startHibernateWithUser(getUserContext());
			truckingCompany = TruckingCompany.findOrCreateTruckingCompany(testId);
			try {
				LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);
				line.setFieldValue(ArgoRefField.LINEOP_USE_PIN_NBR, Boolean.TRUE);
				Container ctr1 = Container.findOrCreateContainer(ctrId1, DataSourceEnum.TESTING);
				Container ctr2 = Container.findOrCreateContainer(ctrId2, DataSourceEnum.TESTING);
				// Both containers get an import full yard unit tied to the same line operator so
				// both PUI appointments can be made.
				createYardUnit("testPUFUpdateApptForPUI", null, ctrId1, "2200", UnitCategoryEnum.IMPORT,
						FreightKindEnum.FCL);
				createYardUnit("testPUFUpdateApptForPUI", null, ctrId2, "2200", UnitCategoryEnum.IMPORT,
						FreightKindEnum.FCL);
				UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
				Unit unit1 = uf.findAttachedUnit(ContextHelper.getThreadComplex(), ctr1);
				Unit unit2 = uf.findAttachedUnit(ContextHelper.getThreadComplex(), ctr2);

				unit1.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, line);
				unit2.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, line);
			} catch (BizViolation e) {
				fail("Exception:" + e.getMessage());
			} catch (Exception ex) {
				fail("Exception:" + ex.getMessage());
			}
			endHibernate();

			startHibernateWithUser(getUserContext());
			GateAppointment gateAppointment1 =
					createAppointment(testApptKey1, RULE_ID, TruckerFriendlyTranSubTypeEnum.PUI, ctrId1, null, _gate, now, null);
			Long gApptTCGkey1 = gateAppointment1.getGapptGkey();

			GateAppointment gateAppointment2 =
					createAppointment(testApptKey2, RULE_ID, TruckerFriendlyTranSubTypeEnum.PUI, ctrId2, null, _gate, now, null);
			Long gApptTCGkey2 = gateAppointment2.getGapptGkey();

			TruckVisitAppointment truckVisitAppointment = createTVAppointment(testApptKey1, TVRULE_ID, null, _gate, now, testId, null, truckingCompany);
			Long tvApptGkey = truckVisitAppointment.getTvapptGkey();
			Long tvApptNbr = truckVisitAppointment.getTvapptNbr();
			endHibernate();

			startHibernateWithUser(getUserContext());
			truckVisitAppointment = TruckVisitAppointment.hydrate(tvApptGkey);
			gateAppointment1 = GateAppointment.hydrate(gApptTCGkey1);
			gateAppointment2 = GateAppointment.hydrate(gApptTCGkey2);

			// Both gate appointments are attached in one call, which is what makes the ingate
			// return two transactions.
			associateAppointments(truckVisitAppointment, new GateAppointment[]{gateAppointment1, gateAppointment2});
			endHibernate();

			String processTruckMessage = getMessageXml(testKey, "process-truck").replace("%apptNbr%", tvApptNbr.toString());
			Element eProcessTruckIngate = processTruck(processTruckMessage, TruckVisitStatusEnum.OK);
			eProcessTruckIngate.getChild("truck-transactions").getChild("truck-transaction");

			Element eTransactions = eProcessTruckIngate.getChild("truck-transactions");
			List<Element> transactionElements = eTransactions.getChildren("truck-transaction");
			// Two elements are required, and the checks below index them 0 and 1 without matching
			// them to containers.
			assertEquals("Transaction element count", 2, transactionElements.size());
			Element eTransaction1 = transactionElements.get(0);
			Element eTransaction2 = transactionElements.get(1);

			// These checks read the response XML instead of the database, so the flag is compared
			// as the string true from the chassis element.
			assertEquals("Tran Type should be PUI", "PUI", eTransaction1.getAttributeValue("tran-type"));
			assertEquals("Tran Type should be PUI", "PUI", eTransaction2.getAttributeValue("tran-type"));
			assertEquals("Chassis Nbr is not updated ", chsId, eTransaction1.getChild("chassis").getAttributeValue("eqid"));
			assertEquals("Chassis Nbr is not updated ", chsId, eTransaction2.getChild("chassis").getAttributeValue("eqid"));
			assertEquals("is-Owner Should be True", "true", eTransaction1.getChild("chassis").getAttributeValue("is-owners"));
			assertEquals("is-Owner Should be True", "true", eTransaction2.getChild("chassis").getAttributeValue("is-owners"));
			// A new session is opened for cleanup because none is open after the association
			// session ended.
			startHibernateWithUser(getUserContext());
			clearExistingTransactions(testKey);
			endHibernate();
		} finally {
			startHibernateWithUser(getUserContext());
			cp = (ConfigProvider) Roastery.getBean("configProvider");
			userContext = ContextHelper.getThreadUserContext();
			scopeCoordinates = userContext.getScopeCoordinate();
			scope = scopeCoordinates.getMaxScopeLevel();
			scopeGkey = scopeCoordinates.getScopeLevelCoord((int) scope);
			cp.persistConfigSetting(userContext, RoadConfig.DEFAULT_CHS_IS_OWNERS, false, scope, scopeGkey);
			endHibernate();
		}
	}


	/**
	 * Tests the chassis is-owners flag for a chassis element when a truck visit appointment holds one PUI and one DOM appointment.
	 * Both truck transactions get the chassis.
	 * The chassis element has no is-owners flag; expected chassis is-owners = True
	 * @throws Exception
	 */
	public void testTVAPPHaveOneDIAndOneRMWithProcessTruckNoContainerHaveChassisElementWithNoOwnerFlag() throws Exception {
		// Like key 1008, but the second gate appointment is DOM, and only the first container gets
		// a yard unit and line operator; the second container id is used only as the DOM
		// appointment's container.
		Long testKey = 1009L;
		String ctrId1 = getCtrId(testKey, 1);
		String ctrId2 = getCtrId(testKey, 2);
		String chsId = getChsId(testKey, 1);
		String testId = String.valueOf(testKey);
		Long testApptKey1 = Long.valueOf(ArgoTestUtil.getUniqueId(testId, 4));
		Long testApptKey2 = Long.valueOf(ArgoTestUtil.getUniqueId(testId, 5));
		Date now = ArgoUtils.timeNow();
		TruckingCompany truckingCompany = null;

		startHibernateWithUser(getUserContext());
		ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
		UserContext userContext = ContextHelper.getThreadUserContext();
		ScopeCoordinates scopeCoordinates = userContext.getScopeCoordinate();
		long scope = scopeCoordinates.getMaxScopeLevel();
		Serializable scopeGkey = scopeCoordinates.getScopeLevelCoord((int) scope);
		cp.persistConfigSetting(userContext, RoadConfig.DEFAULT_CHS_IS_OWNERS, true, scope, scopeGkey);
		endHibernate();

		try {
			startHibernateWithUser(getUserContext());
			truckingCompany = TruckingCompany.findOrCreateTruckingCompany(testId);
			try {
				LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);
				line.setFieldValue(ArgoRefField.LINEOP_USE_PIN_NBR, Boolean.TRUE);
				Container ctr1 = Container.findOrCreateContainer(ctrId1, DataSourceEnum.TESTING);
				createYardUnit("testPUFUpdateApptForPUI", null, ctrId1, "2200", UnitCategoryEnum.IMPORT,
						FreightKindEnum.FCL);
				UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
				Unit unit1 = uf.findAttachedUnit(ContextHelper.getThreadComplex(), ctr1);

				unit1.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, line);
			} catch (BizViolation e) {
				fail("Exception:" + e.getMessage());
			} catch (Exception ex) {
				fail("Exception:" + ex.getMessage());
			}
			endHibernate();

			startHibernateWithUser(getUserContext());
			GateAppointment gateAppointment1 =
					createAppointment(testApptKey1, RULE_ID, TruckerFriendlyTranSubTypeEnum.PUI, ctrId1, null, _gate, now, null);
			Long gApptTCGkey1 = gateAppointment1.getGapptGkey();

			GateAppointment gateAppointment2 =
					createAppointment(testApptKey2, RULE_ID, TruckerFriendlyTranSubTypeEnum.DOM, ctrId2, null, _gate, now, null);
			Long gApptTCGkey2 = gateAppointment2.getGapptGkey();

			TruckVisitAppointment truckVisitAppointment = createTVAppointment(testApptKey1, TVRULE_ID, null, _gate, now, testId, null, truckingCompany);
			Long tvApptGkey = truckVisitAppointment.getTvapptGkey();
			Long tvApptNbr = truckVisitAppointment.getTvapptNbr();
			endHibernate();

			startHibernateWithUser(getUserContext());
			truckVisitAppointment = TruckVisitAppointment.hydrate(tvApptGkey);
			gateAppointment1 = GateAppointment.hydrate(gApptTCGkey1);
			gateAppointment2 = GateAppointment.hydrate(gApptTCGkey2);

			associateAppointments(truckVisitAppointment, new GateAppointment[]{gateAppointment1, gateAppointment2});
			endHibernate();

			String processTruckMessage = getMessageXml(testKey, "process-truck").replace("%apptNbr%", tvApptNbr.toString());
			Element eProcessTruckIngate = processTruck(processTruckMessage, TruckVisitStatusEnum.OK);
			eProcessTruckIngate.getChild("truck-transactions").getChild("truck-transaction");

			Element eTransactions = eProcessTruckIngate.getChild("truck-transactions");
			List<Element> transactionElements = eTransactions.getChildren("truck-transaction");
			assertEquals("Transaction element count", 2, transactionElements.size());
			Element eTransaction1 = transactionElements.get(0);
			Element eTransaction2 = transactionElements.get(1);

			assertEquals("Chassis Nbr is not updated ", chsId, eTransaction1.getChild("chassis").getAttributeValue("eqid"));
			assertEquals("Chassis Nbr is not updated ", chsId, eTransaction2.getChild("chassis").getAttributeValue("eqid"));
			assertEquals("is-Owner Should be True", "true", eTransaction1.getChild("chassis").getAttributeValue("is-owners"));
			assertEquals("is-Owner Should be True", "true", eTransaction2.getChild("chassis").getAttributeValue("is-owners"));
			startHibernateWithUser(getUserContext());
			clearExistingTransactions(testKey);
			endHibernate();
		} finally {
			startHibernateWithUser(getUserContext());
			cp = (ConfigProvider) Roastery.getBean("configProvider");
			userContext = ContextHelper.getThreadUserContext();
			scopeCoordinates = userContext.getScopeCoordinate();
			scope = scopeCoordinates.getMaxScopeLevel();
			scopeGkey = scopeCoordinates.getScopeLevelCoord((int) scope);
			cp.persistConfigSetting(userContext, RoadConfig.DEFAULT_CHS_IS_OWNERS, false, scope, scopeGkey);
			endHibernate();
		}
	}


	/**
	 * Tests a chassis element without appointment and without container.
	 * No truck transaction is expected; exceptions are ignored.
	 * @throws Exception
	 */
	public void testProcessTruckNoAppointmentNoContainerHaveChassisElementWithOwnerFlagIsTrue() throws Exception {
		// This test leaves the setting untouched and creates no data, sending the key 1010 message
		// with no placeholder substitution.
		Long testKey = 1010L;
		try {
			String processTruckMessage = getMessageXml(testKey, "process-truck");
			Element eProcessTruckIngate = processTruck(processTruckMessage, TruckVisitStatusEnum.OK);
			Element eTransactions = eProcessTruckIngate.getChild("truck-transactions");
			eProcessTruckIngate.getChild("truck-transactions").getChild("truck-transaction");
			List<Element> transactionElements = eTransactions.getChildren("truck-transaction");
			assertEquals("Transaction element count should be ZERO", 0, transactionElements.size());

		} catch (Exception bv) {
		}
	}

	@Override
	protected List<String> getExpectedStageIds() {
		return null;
	}


	/**
	 * Left empty, so this suite adds no settings through this hook; the chassis setting is written
	 * inside each test instead.
	 */
	@Override
	protected void configSettings() throws BizViolation {
	}

	/**
	 * Writes the same setting at OPERATOR scope for getOpr1's gkey through the _cp field, unlike
	 * the tests, which use the deepest scope of the user context; any exception fails the test
	 * with its full stack trace.
	 */
	protected void updateSetting(boolean inIsOwner) {
		startHibernateWithUser(getUserContext());
		try {
			_cp.persistConfigSetting(getUserContext(), RoadConfig.DEFAULT_CHS_IS_OWNERS, inIsOwner,
					ArgoScope.OPERATOR, getOpr1().getOprGkey());
		} catch (Exception e) {
			fail(ExceptionUtils.getStackTrace(e));
		}
		endHibernate();
	}

	@Override
	protected String getPrefix() {
		return PREFIX;
	}

	@Override
	protected String getApiMessagesFilename() {
		return API_MESSAGES;
	}


	@Override
	protected void createAppointmentTimeSlots() {
		// Index 0 is used as today, 1 as the first applicable date and 2 as the last applicable
		// date of the rules.
		Date[] startAndEndTimes = getRuleStartAndEndTimes();
		// Found or created by RULE_ID, so repeated setup reuses one rule set that holds both the
		// gate and the truck visit rule.
		AppointmentQuotaRuleSet quotaRuleSet =
				AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_ID, "Rule set for " + getPrefix());
		//Created one rule for gate appointment
		Date ruleApplicableFrom = startAndEndTimes[1];
		Date ruleApplicableTo = startAndEndTimes[2];
		Date today = startAndEndTimes[0];
		// Creating the start and end times from the time zone defined for the facility.
		Calendar calTimeOnly = new GregorianCalendar(ContextHelper.getThreadFacility().getTimeZone());
		calTimeOnly.clear();
		Calendar calRuleTime = new GregorianCalendar(ContextHelper.getThreadFacility().getTimeZone());
		calRuleTime.setTime(startAndEndTimes[1]);
		calTimeOnly.set(Calendar.HOUR_OF_DAY, calRuleTime.get(Calendar.HOUR_OF_DAY));
		calTimeOnly.set(Calendar.MINUTE, calRuleTime.get(Calendar.MINUTE));
		Date ruleStarts = calTimeOnly.getTime();
		// The end is the start plus 23 hours 59 minutes; a rule starting at 08:30 ends at 08:29 on
		// the following day of the cleared calendar, covering the whole day but one minute.
		calTimeOnly.add(Calendar.HOUR_OF_DAY, 23);
		calTimeOnly.add(Calendar.MINUTE, 59);
		calTimeOnly.add(Calendar.SECOND, 0);
		Date ruleEnds = calTimeOnly.getTime();
		// One true per day of the week, given to both rules.
		boolean[] allDays = new boolean[]{true, true, true, true, true, true, true};
		AppointmentQuotaRule appointmentQuotaRuleRule = createAppointmentQuotaRule(quotaRuleSet, RULE_ID, ruleApplicableFrom, ruleApplicableTo, allDays, ruleStarts, ruleEnds, today);
		// Weekend days and daily times are set again on the created rule, so they hold even when
		// createAppointmentQuotaRule found an existing rule.
		appointmentQuotaRuleRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SATURDAY, true);
		appointmentQuotaRuleRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SUNDAY, true);
		appointmentQuotaRuleRule.setFieldValue(RoadApptsField.ARULE_DAILY_START_TIME, ruleStarts);
		appointmentQuotaRuleRule.setFieldValue(RoadApptsField.ARULE_DAILY_END_TIME, ruleEnds);

		//Creating the rule for truck visit appointment
		TruckVisitAppointmentQuotaRule tvApptRule = createTVAppointmentQuotaRule(quotaRuleSet, TVRULE_ID, ruleApplicableFrom, ruleApplicableTo, allDays, ruleStarts, ruleEnds, today);
		// The truck visit rule receives the same allDays array as the gate rule, and like the
		// gate appointment rule above keeps both weekend days on.
		tvApptRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SATURDAY, true);
		tvApptRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SUNDAY, true);
		tvApptRule.setFieldValue(RoadApptsField.ARULE_DAILY_START_TIME, ruleStarts);
		tvApptRule.setFieldValue(RoadApptsField.ARULE_DAILY_END_TIME, ruleEnds);
	}

	/**
	 * Found or created, so a call after createAppointmentTimeSlots reuses the same rule set rather
	 * than adding a second one with RULE_ID.
	 */
	protected void createAppointmentQuotaRuleSet() {
		AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_ID, "BaseApptSaTestSuite");
	}

	/**
	 * Builds or refreshes the gate appointment rule under RULE_ID: effective from ten days before
	 * now to twenty days after, open every day from midnight to 23:59 in the user's time zone, in
	 * 30-minute slots with 15 minutes of slack at each end.
	 */
	protected void createAppointmentQuotaRule() {
		Date currentDate = ArgoUtils.timeNow();

		Date effectiveStartDate = DateUtils.addDays(currentDate, -10);
		Date effectiveEndDate = DateUtils.addDays(currentDate, 20);
		// set the start and end times
		Calendar calendar = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		Date startTime = calendar.getTime();
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		Date endTime = calendar.getTime();
		AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_ID);
		AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, RULE_ID, "AppointmentWebserviceSaTestSuite",
				startTime, endTime, 15L, 30L, 0L, null, AppointmentTypeEnum.CTR_APPT);
		// Daily start and end are filled in only when missing, so a rule that already existed
		// keeps its daily times.
		if (rule.getAruleDailyStartTime() == null) {
			rule.setFieldValue(RoadApptsField.ARULE_DAILY_START_TIME, startTime);
		}
		if (rule.getAruleDailyEndTime() == null) {
			rule.setFieldValue(RoadApptsField.ARULE_DAILY_END_TIME, endTime);
		}

		//Set the 30 minute slot time for all days
		rule.setFieldValue(RoadApptsField.ARULE_START_SLACK_TIME_MIN, 15L);
		rule.setFieldValue(RoadApptsField.ARULE_END_SLACK_TIME_MIN, 15L);
		rule.setFieldValue(RoadApptsField.ARULE_SLOT_DURATION_MIN, 30L);
		rule.setFieldValue(RoadApptsField.ARULE_APPT_WINDOW_CLOSE_HOUR, 0L);
		rule.setFieldValue(RoadApptsField.ARULE_APPT_WINDOW_OPEN_HOUR, null);
		// Only the start date is kept when present; the end date is always pushed to twenty days
		// from now.
		if (rule.getAruleEffectStartDate() == null) {
			rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectiveStartDate);
		}
		rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectiveEndDate);
		rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(30));
		rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(30));
		rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, new Long(30));
		rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(30));
		// Set the days of the week that are included
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_MONDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_TUESDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_WEDNESDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_THURSDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_FRIDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SATURDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SUNDAY, true);
		// Per-size, hazardous and out-of-gauge delivery quotas are cleared, leaving the 30 per
		// receive and deliver kind and the total of 200 as the limits set here.
		rule.setAruleDlv20Quota(null);
		rule.setAruleDlv40Quota(null);
		rule.setAruleDlvHazQuota(null);
		rule.setAruleDlvOogQuota(null);
		rule.setAruleTotalQuota(200L);

		((GateAppointmentQuotaRule) rule).setGaruleUseEntireDuration(false);
		((GateAppointmentQuotaRule) rule).setGarulePriorityGroupMaxValue(false);

		// Saved through the Hibernate API, so this method has to run inside an open session.
		Roastery.getHibernateApi().update(rule);

	}

	/**
	 * Creates the gate with default stages from the appointment configuration file and links it to
	 * the rule set found by RULE_ID; the lookup does not create the rule set, so it has to exist
	 * before this runs.
	 */
	@Override
	public void createGate() throws BizViolation {
		LOGGER.info("Create Appointment Stages and Gate");
		RoadTestDataManager rtm = RoadTestDataManager.getInstance();
		_gate = rtm.findOrCreateGateWithDefaultStages(APPT_GATE_ID, APPT_GATE_CONFIGURATION);
		AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_ID);
		assertNotNull(_gate);
		_gate.updateGateApptRuleSet(ruleSet);
	}

	/**
	 * Builds the config handler for the in-stage with no subtype; the next two factories add a
	 * transaction subtype for the in-stage or the out-stage.
	 */
	protected TestGateAppoinmentConfigHandler getGateConfigHandler() {

		return new TestGateAppoinmentConfigHandler(INSTAGE);
	}

	protected TestGateAppoinmentConfigHandler getGateConfigHandlerForInstage(TranSubTypeEnum inSubTypeEnum) {
		return new TestGateAppoinmentConfigHandler(INSTAGE, inSubTypeEnum);
	}

	/**
	 * Cancels every transaction found for the test key and then unlinks its equipment order item
	 * and equipment order. A BizViolation on cancel is ignored so the unlinking still runs for
	 * that transaction and the loop moves on. It needs an open session, which the tests supply.
	 */
	@Override
	protected void clearExistingTransactions(final Long inTestKey) {
		List<TruckTransaction> duplicates = findTransactionsForTestKey(inTestKey);
		for (TruckTransaction dup : duplicates) {
			try {
				dup.cancelTransaction();
			} catch (BizViolation bv) {
				// nothing
			}
			dup.setTranEqoItem(null);
			dup.setTranEqo(null);
		}
	}

	/**
	 * Same steps as clearExistingTransactions, applied to the transactions from
	 * findChassisTransactionsForTestKey, as used for the RC chassis transaction.
	 */
	@Override
	protected void clearExistingChassisTransactions(final Long inTestKey) {
		List<TruckTransaction> duplicates = findChassisTransactionsForTestKey(inTestKey);
		for (TruckTransaction dup : duplicates) {
			try {
				dup.cancelTransaction();
			} catch (BizViolation bv) {
				// nothing
			}
			dup.setTranEqoItem(null);
			dup.setTranEqo(null);
		}

	}

	protected TestGateAppoinmentConfigHandler getGateConfigHandlerForOutstage(TranSubTypeEnum inSubTypeEnum) {
		return new TestGateAppoinmentConfigHandler(OutStage, inSubTypeEnum);
	}


	/**
	 * Used by createGate to log gate creation.
	 */
	private static final Logger LOGGER = Logger.getLogger(ProcessTruckWithChassisIsOwnerSaTestSuite.class);

}
