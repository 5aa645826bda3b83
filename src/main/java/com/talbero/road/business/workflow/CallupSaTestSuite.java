/*
 * Builds a small gate data set, runs the straddle lane assignment job once, then deletes what was
 * created. setUp opens a Hibernate session for a test user at a yard, finds or creates an
 * organization, business unit and trucking company, two gates, three exchange lanes, three truck
 * visits and three transactions, links the third visit to the third lane, then ends the session.
 * An exception during creation only sets _setupFailed, so testCallup refuses to run while tearDown
 * can still remove partial data. tearDown deletes through the CRUD delegate with obsoletable
 * deletes switched off, switching them back on in a finally block.
 */
package com.talbero.road.business.workflow;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.reference.MasterBizUnit;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.road.business.api.LaneManager;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.lanes.StraddleLaneAssignmentJob;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.security.business.organization.Organization;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Tests for the straddle lane callup job.
 */
public class CallupSaTestSuite extends BaseArgoTestCase {

  /**
   * Creates the test case.
   *
   * @param inS the name of test case
   */
  public CallupSaTestSuite(String inS) {
    super(inS);
  }

  /**
   * JUnit 3 builds the suite by reflection, turning each public method whose name starts with
   * "test" into its own test case.
   */
  public static Test suite() {
    return new TestSuite(CallupSaTestSuite.class);
  }


  /**
   * Creates the test data; on failure the tests are skipped.
   *
   * @throws Exception an exception
   */
  @Override
  protected void setUp() throws Exception {
    super.setUp();
    // Go to debug for more trace
    LogUtils.setLogLevel(getClass(), Level.DEBUG);
    LogUtils.setLogLevel("org.hibernate", Level.INFO);

    // Every find-or-create call below needs this user's session open, because the entities take
    // their facility, complex and operator from the thread context.
    _testUser = getTestUserContextAtYrd1111();
    startHibernateWithUser(_testUser);
    try {
      // The same id, _trkcId, keys the organization, the hauler business unit and the trucking
      // company.
      _org = Organization.findOrCreateOrganization(_trkcId, _trkcName, _orgType);
      _bizu = MasterBizUnit.findOrCreateBizUnit(_trkcId, BizRoleEnum.HAULIER, _org);
      _trkc = TruckingCompany.findOrCreateTruckingCompany(_trkcId);
      _trkc.setFieldValue(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);

      _gate1 = createGate(_gateId1, _gateDescription1);
      _gate2 = createGate(_gateId2, _gateDescription2);

      // All three lanes are placed in exchange area "X".
      ExchangeArea xcharea = ExchangeArea.findOrCreate("X");
      _lane1 = ExchangeLane.findOrCreate(_laneId1, xcharea);
      _lane2 = ExchangeLane.findOrCreate(_laneId2, xcharea);
      _lane3 = ExchangeLane.findOrCreate(_laneId3, xcharea);

      // Visits 1 and 2 wait for the callup stage and visit 3 for the yard stage.
      _tv1 = createTv(_trkc, _gate1, _truckLicNbr1, _callupStageId);
      _tv2 = createTv(_trkc, _gate2, _truckLicNbr2, _callupStageId);
      _tv3 = createTv(_trkc, _gate2, _truckLicNbr3, _yardStageId);
      // Each transaction gets a current stage and a next stage; transactions 1 and 2 both lead to
      // callup, transaction 3 leads from callup to yard.
      _tran1 = createTran(_tv1, _gate1, _officeStageId, _callupStageId);
      _tran2 = createTran(_tv2, _gate1, _kioskStageId, _callupStageId);
      _tran3 = createTran(_tv3, _gate2, _callupStageId, _yardStageId);
      // Only visit 3 is tied to a lane before the job runs.
      getLaneManager().maintainLaneTruckVisit(_lane3, _tv3);

    } catch (Exception e) {
      // Swallowing the exception lets setUp return normally, so JUnit still calls tearDown to
      // remove whatever was created before the failure.
      LOGGER.error(e);
      LOGGER.info("Setup failed, tests will be skipped, but tear down run");
      _setupFailed = true;
    }

    endHibernate();
  }


  @Override
  protected void tearDown() throws Exception {
    // The obsoletable-delete switch is turned off for all the deletes and restored in the finally
    // block even if one delete throws.
    super.tearDown();
    HibernateApi.getInstance().setObsoletableDeleteEnabled(false);
    LogUtils.setLogLevel("org.hibernate", Level.WARN);
    try {
      // Transactions are deleted before the visits they point to, and the visits before the
      // trucking company, business unit and organization they depend on.
      deleteTestData("TruckTransaction", _tran1);
      deleteTestData("TruckTransaction", _tran2);
      deleteTestData("TruckTransaction", _tran3);
      deleteTestData("GateLane", _lane1);
      deleteTestData("GateLane", _lane2);
      deleteTestData("GateLane", _lane3);
      deleteTestData("TruckVisitDetails", _tv1);
      deleteTestData("TruckVisitDetails", _tv2);
      deleteTestData("TruckVisitDetails", _tv3);
      deleteTestData("Truck", _truck);
      deleteTestData("TruckingCompany", _trkc);
      deleteTestData("MasterBizUnit", _bizu);
      deleteTestData("Organization", _org);
    } finally {
      HibernateApi.getInstance().setObsoletableDeleteEnabled(true);
    }
  }
  protected Gate createGate(String inGateId, String inGateDescription) {
        LOGGER.info("*****  Create Gate " + inGateId);
        // The gate is looked up or created by id alone through the roadManager bean.
        RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
        return roadManager.findOrCreateGate(inGateId);
      }


  protected TruckTransaction createTran(TruckVisitDetails inTv, Gate inGate, String inStageId, String inNextStageId) {
        LOGGER.info("*****  Create Transaction ");
      // A new remove-type transaction with status OK; facility, complex and operator come from the
      // thread context, so a session must be open when this is called.
      TruckTransaction tran = new TruckTransaction();
      tran.setTranTruckVisit(inTv);
      tran.setTranSubType(TranSubTypeEnum.RM);
      tran.setTranStageId(inStageId);
      tran.setTranNextStageId(inNextStageId);
      tran.setTranStatus(TranStatusEnum.OK);
      tran.setTranFacility(ContextHelper.getThreadFacility());
      tran.setTranComplex(ContextHelper.getThreadComplex());
      tran.setTranOperator(ContextHelper.getThreadOperator());
      // Only the transaction is saved here; createTv does not call save on the visit.
      HibernateApi.getInstance().save(tran);
      return tran;
    }

  protected TruckVisitDetails createTv(TruckingCompany inTrkc, Gate inGate, String inTruckLicenseNbr, String inNextStageId) {
        LOGGER.info("*****  Create Truck Visit");
        // The visit is created for the given gate, trucking company and license number; only its
        // next stage is set afterwards.
        TruckVisitDetails tv = TruckVisitDetails.create(inGate, inTrkc, inTruckLicenseNbr);
        tv.setTvdtlsNextStageId(inNextStageId);
        return tv;
      }


   /**
    * Skips a null entity, or one whose primary key is null (never saved), and logs the skip;
    * otherwise it asks the delegate to delete by entity name and key as the test user.
    */
   private void deleteTestData(String inEntityName, Entity inEntity) {
    if (inEntity == null) {
      LOGGER.info("Entity is null, delete ignored: " + inEntityName);
    } else if (inEntity.getPrimaryKey() == null) {
      LOGGER.info("Key is null, delete ignored: " + inEntityName);
    } else {
      LOGGER.info("Delete " + inEntityName + " with key " + inEntity.getPrimaryKey());
      _delegate.requestDelete(_testUser, inEntityName, inEntity.getPrimaryKey());
    }
  }

  /* ################################
   ##              TESTS           ##
   ################################ */

  public void testCallup() throws BizViolation {
    // Checked first, so a failed setup is reported as a failure instead of running the job against
    // partial data.
    assertFalse("Setup failed, test not attempted", _setupFailed);
    // The job needs its own session because setUp ended the one it opened.
    startHibernateWithUser(_testUser);
    StraddleLaneAssignmentJob callup = new StraddleLaneAssignmentJob();
    // Runs the job once for the current thread facility, with null as the second argument.
    callup.testExecute(ContextHelper.getThreadFacilityKey(), null);
    endHibernate();
  }


  // ################################
  //              STATICS
  // ################################

  /**
   * Runs the suite with the text junit test runner.
   * @param inArgs parameters passed in, none used
   */
  @SuppressWarnings({"UNUSED_SYMBOL"})
  public static void main(String[] inArgs) {
    // Lets the suite run outside an IDE with the text runner.
    TestRunner.run(suite());
  }

    /**
     * Used by setUp to attach visit 3 to lane 3.
     */
    private static LaneManager getLaneManager() {
        return (LaneManager) Roastery.getBean("laneManager");
      }

  // ################################
  //              DATA
  // ################################


  private static final Logger LOGGER = Logger.getLogger(CallupSaTestSuite.class.getName());

  /**
   * The CRUD delegate through which deleteTestData issues every delete.
   */
  CrudBizDelegate _delegate = CrudDelegate.getBizDelegate();
  private UserContext _testUser;
  private boolean _setupFailed = false;
  private Organization _org = null;
  private MasterBizUnit _bizu = null;
  private TruckVisitDetails _tv1 = null;
  private TruckVisitDetails _tv2 = null;
  private TruckVisitDetails _tv3 = null;
  private TruckTransaction _tran1 = null;
  private TruckTransaction _tran2 = null;
  private TruckTransaction _tran3 = null;
  private Truck _truck = null;
  private TruckingCompany _trkc = null;
  private String _trkcId = "TESTTRKC19";
  private String _trkcName = "Test Trucking Company";
  private String _truckLicNbr1 = "TESTTRUC11";
  private String _truckLicNbr2 = "TESTTRUC22";
  private String _truckLicNbr3 = "TESTTRUC33";
  private Gate _gate1 = null;
  private Gate _gate2 = null;
  private String _gateId1 = "MAIN";
  private String _gateId2 = "KIOSK";
  private String _gateDescription1 = "Test Main Gate";
  private String _gateDescription2 = "Test Kiosk Gate";
  private ExchangeLane _lane1 = null;
  private ExchangeLane _lane2= null;
  private ExchangeLane _lane3 = null;
  private String _laneId1 = "XN1";
  private String _laneId2 = "XT1";
  private String _laneId3 = "XT2";
  private String _laneDescription1 = "Test Non-exchange land";
  private String _laneDescription2 = "Test Exchange lane 1";
  private String _laneDescription3 = "Test Exchange lane 2";
  /**
   * These stage ids are the values given to the transactions' current and next stages and to the
   * visits' next stage.
   */
  private String _officeStageId = "office";
  private String _kioskStageId = "kiosk";
  private String _callupStageId = "callup";
  private String _yardStageId = "yard";
  private final String _orgType = "CO";


}
