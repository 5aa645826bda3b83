package com.talbero.road;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.pools.Pool;
import com.talbero.inventory.business.pools.PoolEquipment;
import com.talbero.inventory.business.pools.PoolMember;
import com.talbero.inventory.business.pools.PoolMemberEqClass;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.adaptor.container.RejectContainerNotFound;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import java.util.List;
import org.apache.log4j.Logger;

public class RoadTransactionsSaTestSuite extends RoadBaseTestCase {

  private RoadFacade _roadFacade;
  private UserContext _user;


  private static final Logger LOGGER = Logger.getLogger(RoadTransactionsSaTestSuite.class.getName());

  /**
   * Each lookup test uses its own identifiers, so the finder matches this test's visit; get(0)
   * throws if the finder returns nothing, so a missing visit fails with an exception rather than
   * an assertion.
   */
  public void testFindActiveTvByDriverLicNbr() {
    String truckLicenseNbr = "L1";
    String driverLicNbr = "DL1";
    createTruckVisit(truckLicenseNbr,null,null,driverLicNbr);
    startHibernateWithUser(_user);
    List tvdtlsList = TruckVisitDetails.findTVActiveByDriver(driverLicNbr);
    TruckVisitDetails visitDtls = (TruckVisitDetails) (tvdtlsList.get(0));
    assertTrue(visitDtls.getTvdtlsDriverLicenseNbr().equals(driverLicNbr));
    endHibernate();
  }

  public void testFindActiveTvByDriverCardId() {
    String truckLicenseNbr = "L9";
    String driverCardId = "DC9";
    createTruckVisit(truckLicenseNbr,null,driverCardId,null);
    startHibernateWithUser(_user);
    List tvdtlsList = TruckVisitDetails.findTVActiveByDriverCardId(driverCardId);
    TruckVisitDetails visitDtls = (TruckVisitDetails) (tvdtlsList.get(0));
    assertTrue(visitDtls.getTvdtlsDriverCardId().equals(driverCardId));
    endHibernate();
  }

  public void testFindActiveTvByBatNbr() {
    String truckLicenseNbr = "L8";
    String batNbr = "B8";
    createTruckVisit(truckLicenseNbr,batNbr,null,null);
    startHibernateWithUser(_user);
    List tvdtlsList = TruckVisitDetails.findTVActiveByBat(batNbr);
    TruckVisitDetails visitDtls = (TruckVisitDetails) (tvdtlsList.get(0));
    assertTrue(visitDtls.getTvdtlsBatNbr().equals(batNbr));
    endHibernate();
  }

  public void testFindActiveTvByTruckLicenseNbr() {
    String truckLicenseNbr = "L3";
    createTruckVisit(truckLicenseNbr,null,null,null);
    startHibernateWithUser(_user);
    List tvdtlsList = TruckVisitDetails.findTVActiveByTruckLicenseNbr(truckLicenseNbr);
    TruckVisitDetails visitDtls = (TruckVisitDetails) (tvdtlsList.get(0));
    assertTrue(visitDtls.getTvdtlsTruckLicenseNbr().equals(truckLicenseNbr));
    endHibernate();
  }

  /**
   * This test checks that Containers can be substituted at OUT gate, but they should be a valid
   * container, or else errors will be displayed,
   */

  public void testForInvalidCtrSubstitutedAtOutgate() {
    // The task runs inside a transaction callback, so the messages it raises collect in the
    // returned MessageCollector, which the assertion below checks.
    MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        // Neither container number on this transaction is ever created by the test, so the reject
        // task is expected to report GATE__CTR_NOT_FOUND.
        final TransactionAndVisitHolder tvh = getDeliveryTransaction("TRI01", "TLN01");
        RejectContainerNotFound task = (RejectContainerNotFound)Roastery.getBean("rejectContainerNotFound");
        task.execute(tvh);
      }
    });
    assertResponseFailed(mc, RoadPropertyKeys.GATE__CTR_NOT_FOUND);

  }

  /**
   * Builds a DI transaction for a new visit at gate "MG". Only the visit is saved here; the
   * transaction is built in memory and handed back inside the holder.
   */
  private TransactionAndVisitHolder getDeliveryTransaction(String inTrkcId, String inTruckLicenseNbr) {
    LOGGER.info("Create Gate");
    RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
    Gate gt = roadManager.findOrCreateGate("MG");
    LOGGER.info("Create Trucking Company");
    TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(inTrkcId);
    // The company is set to ACTIVE whether it was found or newly created.
    trkc.setFieldValue(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);
    LOGGER.info("Create Truck Visit");
    TruckVisitDetails tvdtls = TruckVisitDetails.create(gt, trkc, inTruckLicenseNbr);
    // The truck id is the licence number plus "T", e.g. "TLN01" gives "TLN01T".
    tvdtls.setTvdtlsTruckId(inTruckLicenseNbr + "T");
    tvdtls.getCvdCv().arriveToFacility(RoadBizUtil.getDate());
    tvdtls.setTvdtlsGate(gt);
    HibernateApi.getInstance().save(tvdtls);
    LOGGER.info("Create DAO");
    TruckTransaction tran = new TruckTransaction();
    // The visit is reloaded by its gkey after the save, and the transaction is linked to the
    // reloaded instance.
    TruckVisitDetails tv = (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class, tvdtls.getCvdGkey());
    tran.setTranTrkcId(tv.getTvdtlsTrkCompany().getBzuId());
    tran.setTranTruckingCompany(tv.getTvdtlsTrkCompany());
    tran.setTranCtrNbr("ABCD"); //required field, were unknown, put some value here
    tran.setTranCtrNbrAssigned("TFIU1234009");
    tran.setTranTruckVisit(tv);
    tran.setTranStageId("yard");
    final TransactionAndVisitHolder gateDao = new TransactionAndVisitHolder(gt, null, tv, tran);
    // The subtype is set through the holder after construction, on the same transaction object
    // built above.
    gateDao.getTran().setTranSubType(TranSubTypeEnum.DI);
    return gateDao;
  }

  /**
   * Submits a DM transaction at stage "office" of gate "MG" for a visit created at that gate and
   * stage. It passes when the response has no SEVERE message; messages at other levels are
   * ignored.
   */
  public void testCallStageDoneForOffice() throws Exception {
    TruckVisitDetails tvd = createTruckVisit("MG", "office");
    BizRequest req = new BizRequest(_user);
    req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");
    req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");

    FieldChanges fcs = new FieldChanges();
    fcs.setFieldChange(RoadField.TRAN_TRUCK_VISIT,
                        tvd.getPrimaryKey());
    fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, "DM");

    CrudOperation crud = new CrudOperation();
    crud.setFieldChanges(fcs);

    req.addCrudOperation(crud);
    BizResponse response = new BizResponse();
    _roadFacade.submitTransaction(req, response);

    displayResponse(response);


    assertFalse("Failed to advance truck to done stage--severe messages encountered.",
                response.containsMessageLevel(MessageLevel.SEVERE));
  }

  /**
   * Puts a chassis in a pool, resets its trip count to zero, and moves an RM transaction through
   * IngateInsp and Ingate. It then expects a trip count of exactly 1.
   */
  public void testIncrementChassisTripCount() throws Exception {

    Long tranGkey = null;
    Long poolGkey = null;
    final String chsId = "CHSU04102I";
    final String ctrId = "CTRU04102I";
    final String trkLic = "TRAN04102I";
    final String poolId = "RCPOOL2I";
    final String poolName = "POOLNAME2I";
    final String lineID = "MAE";
    RoadTestDataManager rtm = RoadTestDataManager.getInstance();
    Gate gate = rtm.findOrCreateGateWithDefaultStages("MAHER-MAIN", "MaherGate.xml");
    // If the gate cannot be found or created, the whole body is skipped and the test passes
    // without asserting anything.
    if (gate != null) {
      startHibernateAtYard1111();

      Pool pool = Pool.findOrCreatePool(poolId, poolName);
      // Only the gkey crosses the session boundary; the pool is reloaded by it in each later
      // session.
      poolGkey = pool.getPoolGkey();
      endHibernate();
      startHibernateAtYard1111();

      ScopedBizUnit scopeEqUser = LineOperator.findOrCreateLineOperator(lineID);
      pool = (Pool) _hibernateApi.load(Pool.class, poolGkey);
      PoolMember poolMember = PoolMember.findOrCreatePoolMember(pool, scopeEqUser, null);
      PoolMemberEqClass.findOrCreatePoolMemberEqClass(poolMember, EquipClassEnum.CHASSIS);

      endHibernate();
      startHibernateAtYard1111();

      Chassis chs = Chassis.findOrCreateChassis(chsId, "C40", DataSourceEnum.TESTING);
      chs.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, scopeEqUser.getBzuGkey());
      _hibernateApi.saveOrUpdate(chs);
      assertNotNull(chs.getEquipmentOperator());
      assertEquals(scopeEqUser.getBzuId(), chs.getEquipmentOperator().getBzuId());

      pool = (Pool) _hibernateApi.load(Pool.class, poolGkey);
      assertNotNull(pool.getPoolMembers());

      PoolEquipment.findOrCreatePoolEquipment(pool, chs);
      EquipmentState.findOrCreateEquipmentState(chs, ContextHelper.getThreadOperator());
      EquipmentState.upgradeEqOperator(chs, scopeEqUser, DataSourceEnum.TESTING);
      // start the chassis from a zero trip count
      EquipmentState chsState = EquipmentState.findEquipmentState(chs, ContextHelper.getThreadOperator());
      // The count is reset only when the state exists and already has a count; a null count stays
      // null.
      if ((chsState != null) && (chsState.getEqsTripCount() != null)) {
        chsState.setTripCount(Long.parseLong("0"));
      }
      // Setup is closed out in its own session before any gate request is made.
      endHibernate();
      startHibernateAtYard1111();

      LineOperator lo = (LineOperator) scopeEqUser;
      TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("AKTR");
      GateLane gateLane = GateLane.findOrCreateLane("INL1", GateLaneClassEnum.IN, gate);

      FieldChanges tvFields = new FieldChanges();
      tvFields.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, trkLic);
      tvFields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, trkLic);
      // The same lane serves as both the entry and the exit lane.
      tvFields.setFieldChange(RoadField.TVDTLS_ENTRY_LANE, gateLane.getPrimaryKey());
      tvFields.setFieldChange(RoadField.TVDTLS_EXIT_LANE, gateLane.getPrimaryKey());
      tvFields.setFieldChange(RoadField.TVDTLS_GATE, gate.getGateGkey());
      tvFields.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, trkLic);
      tvFields.setFieldChange(RoadField.TVDTLS_CREATED, getDate());
      tvFields.setFieldChange(RoadField.TVDTLS_CREATOR, _user.getUserId());
      tvFields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, tc.getBzuGkey());
      tvFields.setFieldChange(ArgoField.CVD_DATA_SOURCE, DataSourceEnum.TESTING);

      BizRequest tvReq = new BizRequest(_user);
      CrudOperation tvCrud = new CrudOperation(null, 1, "TruckVisitDetails", tvFields, null);

      tvReq.addCrudOperation(tvCrud);
      tvReq.setParameter(RoadField.GATE_ID.getFieldId(), "MAHER-MAIN");
      // The next stage matches the stage used for the first transaction submit below.
      tvReq.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), "IngateInsp");

      BizResponse tvResponse = new BizResponse();
      _roadFacade.createTruckVisit(tvReq, tvResponse);

      displayResponse(tvResponse);
      // The visit is read back by the created primary key; its key links the transactions to this
      // visit.
      TruckVisitDetails tvd = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, tvResponse.getCreatedPrimaryKey());

      EquipType txnCtrType = findOrcreateTranCtrType();

      FieldChanges inspFields = new FieldChanges();
      inspFields.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId);
      inspFields.setFieldChange(RoadField.TRAN_CHS_NBR, chsId);
      inspFields.setFieldChange(RoadField.TRAN_LINE, lo);
      inspFields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RM");
      inspFields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
      inspFields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
      inspFields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, txnCtrType.getEqtypId());
      inspFields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
      inspFields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
      inspFields.setFieldChange(RoadField.TRAN_CREATED, getDate());
      inspFields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
      inspFields.setFieldChange(RoadField.TRAN_CTR_BUILD_DATE, "2002-10-10");

      BizRequest inspReq = new BizRequest(_user);
      CrudOperation inspCrud = new CrudOperation(null, 1, "TruckTransaction", inspFields, null);

      inspReq.addCrudOperation(inspCrud);
      inspReq.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "IngateInsp");
      inspReq.setParameter(RoadField.GATE_ID.getFieldId(), "MAHER-MAIN");

      BizResponse inspResponse = new BizResponse();
      _roadFacade.submitTransaction(inspReq, inspResponse);
      // The gkey of the created transaction is kept so that the ingate request names this same
      // transaction through TRAN_GKEY.
      tranGkey = (Long) (inspResponse.getCreatedPrimaryKey());

      displayResponse(inspResponse);
      assertFalse("Failed to create RM truck transaction--severe messages encountered.",
                  inspResponse.containsMessageLevel(MessageLevel.SEVERE));

      FieldChanges ingateFields = new FieldChanges();
      ingateFields.setFieldChange(RoadField.TRAN_STATUS, "INGATE");
      ingateFields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
      ingateFields.setFieldChange(RoadField.TRAN_GKEY, tranGkey);
      ingateFields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
      ingateFields.setFieldChange(ArgoField.CVD_GKEY, tvd.getCvdGkey());

      BizRequest ingateReq = new BizRequest(_user);
      CrudOperation ingateCrud = new CrudOperation(null, 1, "TruckTransaction", ingateFields, null);

      ingateReq.addCrudOperation(ingateCrud);
      ingateReq.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "Ingate");
      ingateReq.setParameter(RoadField.GATE_ID.getFieldId(), "MAHER-MAIN");

      BizResponse ingateResponse = new BizResponse();
      BizResponse visitResponse = new BizResponse();
      // The same request goes to both the transaction and the truck visit submit, each with its
      // own response, and both must be free of SEVERE messages.
      _roadFacade.submitTransaction(ingateReq, ingateResponse);
      _roadFacade.submitTruckVisit(ingateReq, visitResponse);

      assertFalse("Failed to create RM truck transaction--severe messages encountered.",
                  ingateResponse.containsMessageLevel(MessageLevel.SEVERE));
      assertFalse("Error in submit stage transaction",
                  visitResponse.containsMessageLevel(MessageLevel.SEVERE));
      // The trip count is read in a fresh session after the ingate work has ended.
      endHibernate();
      startHibernateAtYard1111();

      String resultCount = "0";
      Chassis chsNow = Chassis.findChassis(chsId);
      EquipmentState eqState = EquipmentState.findEquipmentState(chsNow, ContextHelper.getThreadOperator());
      // A missing state or a null count is reported as "0", so the assertion fails on the value
      // instead of throwing.
      if ((eqState != null) && (eqState.getEqsTripCount() != null)) {
        resultCount = eqState.getEqsTripCount().toString();
      }
      // Starting from zero, the single ingate of the RM transaction carrying this chassis must add
      // one trip. The values are compared as strings.
      assertEquals("Chassis Trip Count. ", "1", resultCount);
      endHibernate();
    }
  }


}
