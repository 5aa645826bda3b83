/*
 * Runs the base gate webservice tests against the AUTOGATE gate built from Pier1.xml, with its two
 * stages, INGATE and OUTGATE. The base class drives the run through the overridden hooks:
 * configSettings stores operator-scope settings, createGate builds the gate, its lanes and a
 * document type, and the getters name the messages file and prefix.
 * testTransactionRollbackWhenRequired creates a truck and an import container, then submits
 * numbered messages from that file for key 1001. After each rejected message it reloads the truck
 * visit to check that it stayed OK with one active transaction.
 */
package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.portal.configuration.CachedGateStage;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;

public class Pier1GateSaTestSuite extends BaseGateWebservice2TestCase {

  public Pier1GateSaTestSuite(String inS) {
    super(inS);
  }

  public static Test suite() {
    return new TestSuite(Pier1GateSaTestSuite.class);
  }

  public static void main(String[] inArgs) {
    TestRunner.run(suite());
  }

  @Override
  protected void configSettings() {
    // Opens a session as the test user and stores three settings at operator scope for operator
    // 1's gkey: ACTIVE_TRUCK_VISIT 360, AUTO_CANCEL_TRUCK_VISIT false and TRUCK_ID_IS_UNIQUE true.
    // If any of them throws, fail() throws in turn, so endHibernate is skipped on that path.
    startHibernateWithUser(getUserContext());
    try {
      _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.ACTIVE_TRUCK_VISIT, 360, ArgoScope.OPERATOR, getOpr1().getOprGkey());
      _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT, false, ArgoScope.OPERATOR, getOpr1().getOprGkey());
      _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_ID_IS_UNIQUE, true, ArgoScope.OPERATOR, getOpr1().getOprGkey());
    } catch (Exception e) {
      fail(ExceptionUtils.getStackTrace(e));
    }
    endHibernate();
  }

  /**
   * Tests the gate configuration validation and the first stage's settings.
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
      String legIn = "in";
      String legOut = "out";

      // The base class checks the gate as a whole first; then only the first configured stage is
      // checked in detail, and it must be INGATE.
      basicConfigurationValidation();
      List<CachedGateStage> stages = _config.getAllStages();
      CachedGateStage acheck = stages.get(0);
      // Expects a stage that is not an auto stage, has leg "in" and the value 1L, and does not
      // detect move completion; the other arguments are passed as literals.
      validateStage(acheck, INGATE, autoStageFalse, legIn, 1L, null,
              openBarrierOnTroubleFalse, true, "", false,
              false, detectMoveCompletionFalse);
    } catch (Exception e) {
      fail(ExceptionUtils.getStackTrace(e));
    }
  }

  @Override
  protected List<String> getExpectedStageIds() {
    // The stage ids in configured order, INGATE then OUTGATE, handed to the base class through
    // this override.
    List<String> expectedStageIds = new ArrayList<>();
    expectedStageIds.add(INGATE);
    expectedStageIds.add(OUTGATE);
    return expectedStageIds;
  }


  public void testTransactionRollbackWhenRequired() throws BizViolation {

    // One key derives every id in the test: testId "1001", truck id "Z01001", trucking company
    // "TRKC-1001" and three container ids from getCtrIds(1001, 3). Message numbers such as "113"
    // are looked up under this same key.
    Long testKey = 1001L;
    Date testStart = new Date();
    String testId = String.valueOf(testKey);
    String[] ctrIds = getCtrIds(testKey, 3);

    // Best to ensure pristine environment when investigating issues !!
    clearTransactionsAndUnits(testKey, ctrIds, testStart);

    try {

      // Now make sure first unit exists and is import
      startHibernateWithUser(getUserContext());

      // Set up a truck
      String truckId = "Z0" + testId;
      TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);
      Truck.findOrCreate(testId, truckId, null, null, null, trkc);

      // Find unit or create it
      Container ctr = findOrCreateTestContainer(ctrIds[0], "2200");
      UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
      // Creates the unit in the thread's facility for container ctrIds[0] of type 2200, then makes
      // it an import FCL unit owned by the new trucking company. This gives the later ASSIGN
      // messages a container they can pick up.
      UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, testId, "Pier1GateSaTestSuite.testTransactionRollbackWhenRequired");
      Unit unit = ufv.getUfvUnit();
      unit.updateCategory(UnitCategoryEnum.IMPORT);
      unit.updateFreightKind(FreightKindEnum.FCL);
      umgr.updateTruckingCo(unit, trkc.getBzuGkey());
      // Set the last free day five days from now
      ufv.setFieldValue(InventoryField.UFV_LAST_FREE_DAY, new Date(System.currentTimeMillis() + 432000000L));

      // The session is closed before any message goes through the submit helpers, which run
      // outside it.
      endHibernate();

      // CREATE == create the truck visit
      Long tvGkey = createTruckVisit(testKey, "111");

      // IN == will start a new truck transaction
      submitTransaction(getMessageXml(testKey, "113"));

      // stageDone here to put transaction into OK status
      submitStageDone(getMessageXml(testKey, "115"), true, false);

      // ASSIGN == assign the container to the transaction that was created by the IN message
      submitTransaction(getMessageXml(testKey, "213"), null, true);

      // ASSIGN == assign the same container again; this is rejected because the transaction can't start here
      submitTransactionWithErrorMessage(getMessageXml(testKey, "215"), null, RoadPropertyKeys.GATE__TRANSACTION_CANT_START_HERE);

      startHibernateWithUser(getUserContext());
      // Loads the visit again in a new session and checks it after the rejected 215 message:
      // status OK and still exactly one active transaction, the one from the IN message.
      TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
      assertEquals("tvdtls.status", TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
      assertEquals("# of transactions", 1, tvdtls.getActiveTransactionCount());
      endHibernate();

	  // ADHOC == this is rejected because the transaction is already completed
      submitTransactionWithErrorMessage(getMessageXml(testKey, "217"), null, RoadPropertyKeys.GATE_STAGE_CANNOT_PROCESS_COMPLETED_TRANSACTION);

      // this message is rejected because the transaction can't start here
      submitTransactionWithErrorMessage(getMessageXml(testKey, "219"), null, RoadPropertyKeys.GATE__TRANSACTION_CANT_START_HERE);

      startHibernateWithUser(getUserContext());
      // Same check after the 217 and 219 rejections: neither may change the status or add a
      // transaction.
      TruckVisitDetails tvdtls1 = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
      assertEquals("tvdtls.status", TruckVisitStatusEnum.OK, tvdtls1.getTvdtlsStatus());
      assertEquals("# of transactions", 1, tvdtls1.getActiveTransactionCount());
      endHibernate();

    } finally {
      // Runs even when an assertion fails, so the lanes, transactions and units for key 1001 are
      // cleared and a rerun starts from the same state.
      clearExchangeLanes();
      clearTransactionsAndUnits(testKey, ctrIds, testStart);
    }
  }

	@Override
	public void createGate() {
		RoadTestDataManager rtm = RoadTestDataManager.getInstance();
		// Uses find-or-create throughout, so repeated runs reuse the gate, the in lanes IGK1–IGK3,
		// the out lanes OGK1–OGK2 and the EIRPICKUP document type instead of duplicating them.
		_gate = rtm.findOrCreateGateWithDefaultStages(GATE_ID, GATE_CONFIG);

		GateLane.findOrCreateLane("IGK1", GateLaneClassEnum.IN, _gate);
		GateLane.findOrCreateLane("IGK2", GateLaneClassEnum.IN, _gate);
		GateLane.findOrCreateLane("IGK3", GateLaneClassEnum.IN, _gate);

		GateLane.findOrCreateLane("OGK1", GateLaneClassEnum.OUT, _gate);
		GateLane.findOrCreateLane("OGK2", GateLaneClassEnum.OUT, _gate);

		DocumentType.findOrCreateDocumentType("EIRPICKUP", "Pier1 EIR Pickup", DocTypeUsageEnum.ANY);
	}

	public void printClasspath() {

		ClassLoader sysClassLoader = ClassLoader.getSystemClassLoader();

		// Requires the system class loader to be a URLClassLoader; any other loader makes this
		// cast throw ClassCastException.
		URL[] urls = ((URLClassLoader) sysClassLoader).getURLs();

		for (int i = 0; i < urls.length; i++) {
			LogUtils.forceLogAtInfo(LOGGER, urls[i].getFile());
		}

	}

  @Override
  protected void createAppointmentTimeSlots() {

  }

  @Override
  protected String getApiMessagesFilename() {
    return API_MESSAGES;
  }

  @Override
  protected String getPrefix() {
    return PREFIX;
  }


  private static final Logger LOGGER = Logger.getLogger(Pier1GateSaTestSuite.class);
  private static final String GATE_CONFIG = "Pier1.xml";
  private static final String GATE_ID = "AUTOGATE";
  private static final String API_MESSAGES = "Pier1-messages.xml";
  private static final String INGATE = "INGATE";
  private static final String OUTGATE = "OUTGATE";
  private static final String PREFIX = "PR1";
  private static final String RULE_SET_ID = "PR1_RULE_SET";
}
