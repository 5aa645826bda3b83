package com.talbero.road;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.cargo.CargoPropertyKeys;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEventExtractManager;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.presentation.RoadDelegate;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;

@SuppressWarnings("unchecked")
public class RoadCargoTransactionsSaTestSuite extends RoadBaseTestCase {
  /**
   * This is used as a truck license that matches no truck visit.
   */
  private static String VES_POS = "112233";
  private static String GEN_CARGO_ID = "GENCARGO";
  private static String GEN_CARGO_CONFIG = "GenCargoGateConfiguration.xml";

  private UserContext _user;
  private static final Logger LOGGER = Logger.getLogger(RoadCargoTransactionsSaTestSuite.class.getName());

/*
* Helper methods
*/
  private TruckVisitDetails createTruckVisit(final String inTruckLicNbr, final String inBatNbr, final String inDriverCardId,
                                             final String inDriverLicNbr) {
    Gate gate = findGate();
    // A visit left over under the same license is purged before the new one is created.
    purgeCarrierVisit(inTruckLicNbr);
    TruckVisitDetails visit = TruckVisitDetails.createTestVisit(inTruckLicNbr, gate);
    visit.setTvdtlsStatus(TruckVisitStatusEnum.OK);
    visit.setTvdtlsCreated(ArgoUtils.timeNow());
    visit.setTvdtlsBatNbr(inBatNbr);
    visit.setTvdtlsDriverCardId(inDriverCardId);
    visit.setTvdtlsDriverLicenseNbr(inDriverLicNbr);
    return visit;
  }

  @SuppressWarnings({"OverlyLongMethod", "CallToThreadRun"})
  private void purgeBreakBulkUnitById(final String inUnitId) {
    if (inUnitId != null) {
      final UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
      final UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");

      // Only an active breakbulk unit with this id is purged. A null id or no active unit leaves
      // everything untouched.
      Unit unit = unitFinder.findActiveBreakbulkUnit(ContextHelper.getThreadComplex(), inUnitId);
      if (unit != null) {
        // The transactions that point at the unit are cleared in their own session first. The
        // purge then runs in a later session, against a unit that no truck transaction references
        // any more.
        sessionForYard1111().invokeRunnable(() -> updateBreakBulkTransactionsForPurge(inUnitId));
        sessionForYard1111().invokeRunnable(() -> unitMgr.purgeBreakbulkUnit(inUnitId, ContextHelper.getThreadComplex()));
      }
    }
  }

  private void updateBreakBulkTransactionsForPurge(final String inUnitId) {
    DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction").
            addDqPredicate(PredicateFactory.eq(RoadField.TRAN_UNIT_ID, inUnitId));

    //noinspection unchecked
    List<TruckTransaction> results = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);

    if (!results.isEmpty()) {
      for (TruckTransaction tran: results) {
        tran.setTranUnit(null);
      }
    }
  }

  @SuppressWarnings("CallToThreadRun")
  private void proceedToNextStage(final Long inTranGkey, final String inStageId, final String inGateId) {
    // This is a one-element holder because the lambda can only capture effectively final locals.
    // The session fills it, and the request below reads it after the session ends.
    final Serializable[] truckVisitGkey = new Serializable[1];

    // The transaction is loaded inside the session only to reach its truck visit gkey, which is
    // all the request carries.
    sessionForYard1111().invokeRunnable(() -> {
      TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, inTranGkey);
      truckVisitGkey[0] = tran.getTranTruckVisit().getCvdGkey();
    });

    BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
    FieldChanges fcs = new FieldChanges();
    fcs.setFieldChange(ArgoField.CVD_GKEY, truckVisitGkey[0]);
    req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), inStageId);
    req.setParameter(RoadField.GATE_ID.getFieldId(), inGateId);

    // The field changes hold only the truck visit gkey. The target stage and gate travel as
    // request parameters.
    CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
    req.addCrudOperation(crud);

    BizResponse response = RoadDelegate.executeBizRequest(req, "rodSubmitTruckVisit");
    // Severe messages are logged before the assertion, so a failed submit shows its cause.
    if (response.containsMessageLevel(MessageLevel.SEVERE)) {
      displayResponse(response);
      LOGGER.warn(response.getMessages());
    }
    assertFalse("Error in submit stage transaction", response.containsMessageLevel(MessageLevel.SEVERE));
  }

  /**
   * This does the same as proceedToNextStage for a caller that already holds the truck visit gkey,
   * so no transaction lookup is done.
   */
  private void proceedToNextStageforAdhoc(final Long inTruckVisitGkey, final String inStageId, final String inGateId) {

    BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
    FieldChanges fcs = new FieldChanges();
    fcs.setFieldChange(ArgoField.CVD_GKEY, inTruckVisitGkey);
    req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), inStageId);
    req.setParameter(RoadField.GATE_ID.getFieldId(), inGateId);

    CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
    req.addCrudOperation(crud);

    BizResponse response = RoadDelegate.executeBizRequest(req, "rodSubmitTruckVisit");
    if (response.containsMessageLevel(MessageLevel.SEVERE)) {
      displayResponse(response);
      LOGGER.warn(response.getMessages());
    }
    assertFalse("Error in submit stage transaction", response.containsMessageLevel(MessageLevel.SEVERE));
  }

  /**
   * This builds one breakbulk transaction through rodSubmitTransaction under _user, with the
   * stage, next stage and gate as request parameters. Any severe message fails the test.
   */
  private BizResponse createTruckTransactionBBK(Serializable inBlItemGkey, Serializable inBlGkey,
                                                Serializable inTruckVisitGkey, Double inQty, String inTruckId,
                                                TranSubTypeEnum inTranSubTypeEnum, Boolean inIsDirect,
                                                String inStageId, String inNextStageId, String inGateId) throws BizViolation {
    FieldChanges fields = new FieldChanges();
    fields.setFieldChange(RoadField.TRAN_SUB_TYPE, inTranSubTypeEnum);
    fields.setFieldChange(RoadField.TRAN_BL, inBlGkey);
    fields.setFieldChange(RoadField.TRAN_BL_ITEM, inBlItemGkey);
    fields.setFieldChange(RoadField.TRAN_BL_ITEM_QTY, inQty);
    fields.setFieldChange(RoadField.TRAN_TRKC_ID, inTruckId);
    fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, inTruckVisitGkey);
    fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
    fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
    fields.setFieldChange(RoadField.TRAN_IS_DIRECT, inIsDirect);
    BizRequest req = new BizRequest(_user);
    CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
    req.addCrudOperation(crud);
    req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), inStageId);
    req.setParameter(RoadField.TRAN_NEXT_STAGE_ID.getFieldId(), inNextStageId);
    req.setParameter(RoadField.GATE_ID.getFieldId(), inGateId);
    BizResponse response = CrudDelegate.executeBizRequest(req, "rodSubmitTransaction");
    displayResponse(response);
    assertFalse("Failed to create BBK transaction--severe messages encountered.", response.containsMessageLevel(MessageLevel.SEVERE));
    return response;
  }

  /**
   * Every bill of lading with this number is deleted, not just the first. If none is found,
   * nothing happens.
   */
  private void purgeBl(String inBlNbr) {
    List blList = BillOfLading.findAllBillsOfLading(inBlNbr);
    for (Object aBlList : blList) {
      BillOfLading bl = (BillOfLading) aBlList;
      BillOfLading.deleteBl(bl.getGkey());
    }
  }

/*
* Testing methods
*/
  public void testMobileLoadTruckFullQty() throws BizViolation {
    BillOfLading bl = createBl(UnitCategoryEnum.IMPORT);
    assertNotNull(bl);

    BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100.0);
    assertNotNull(blItem);

    Gate gate = createGateGenCargo(GEN_CARGO_ID, GEN_CARGO_CONFIG);
    setBizTaskForBBK(TranSubTypeEnum.DB, GEN_CARGO_ID);
    Serializable manifestedCargoLotGkey = manifestCargoLot(blItem.getPrimaryKey());

    assertNotNull(manifestedCargoLotGkey);

    TruckVisitDetails truckVisitDetails = createCargoTruckVisit(GEN_CARGO_ID, "yard");

    assertNotNull(truckVisitDetails);

    String dischargedCargoLotId = dischargeCargoLot(manifestedCargoLotGkey, "G", 100.0);
    assertNotNull(dischargedCargoLotId);
    
    //InvalTruckVisit
    BizResponse findTruckToLoadRespErr = testMobileFindTruckToLoad(VES_POS, null, null);
    // VES_POS is not a truck license, so the lookup must be rejected as an invalid truck visit.
    TestUtils.assertResponseFailed(findTruckToLoadRespErr, CargoPropertyKeys.INVALID_TRUCK_VISIT);


    BizResponse findTruckToLoadResponse = testMobileFindTruckToLoad(truckVisitDetails.getTruckLicenseNbr(), null, null);
    assertNotNull(findTruckToLoadResponse);

    BizResponse findLotResponse = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse,
                                                                   dischargedCargoLotId, null, null);

    assertNotNull(findLotResponse);

    // 101 exceeds the 100 discharged. The load must fail with insufficient quantity, leaving the
    // full 100 for the load below.
    TestUtils.assertResponseFailed(mobileVanCargoLot(findLotResponse, 101d),
                                   CargoPropertyKeys.QTY_INSUFFICIENT);


    TestUtils.assertTrueResponseSuccess(mobileVanCargoLot(findLotResponse, 100d));
    // The truck's transactions must total the full 100 after the single load.
    checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 100d);
    checkLoadedCargoLot(truckVisitDetails.getPrimaryKey(), blItem.getPrimaryKey());
    sessionForYard1111().invokeRunnable(() -> RoadTestUtils.includeTask(gate, false, "yard", "CheckTruckOKAtStage",
                (String[][]) null, GateTaskTimingEnum.PRE_STAGE)).throwIfError();
  }

  public void testMobileLoadTruckPartialQty() throws BizViolation {
    // The checks below require an open STORAGE event on each breakbulk unit. This turns on storage
    // creation for the complex.
    setStorageCueCpx("PRIMARY", new Config[]{InventoryConfig.BILLING_CREATE_STORAGE});
    BillOfLading bl = createBl(UnitCategoryEnum.IMPORT);
    assertNotNull(bl);

    BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100.0);
    assertNotNull(blItem);

    createGateGenCargo(GEN_CARGO_ID, GEN_CARGO_CONFIG);
    Serializable manifestedCargoLotGkey = manifestCargoLot(blItem.getPrimaryKey());
    assertNotNull(manifestedCargoLotGkey);

    TruckVisitDetails truckVisitDetails = createCargoTruckVisit(GEN_CARGO_ID, "yard");

    assertNotNull("Truck Visit Null", truckVisitDetails);

    String dischargedCargoLotId = dischargeCargoLot(manifestedCargoLotGkey, "G", 100.0);
    assertNotNull(dischargedCargoLotId);

    BizResponse findTruckToLoadResponse = testMobileFindTruckToLoad(truckVisitDetails.getTruckLicenseNbr(), null, null);
    assertNotNull(findTruckToLoadResponse);

    BizResponse findLotResponse = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse,
                                                                   dischargedCargoLotId, null, null);

    assertNotNull(findLotResponse);


    // Load 60 of the 100 discharged, which leaves 40 on the ground lot.
    TestUtils.assertTrueResponseSuccess(mobileVanCargoLot(findLotResponse, 60d));
    // The find is repeated after the load so the next load works from a current response.
    findLotResponse = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse,
                                                                   dischargedCargoLotId, null, null);
    checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 60d);

    // After a partial load, both the 40 left on the ground lot and the 60 on the truck lot need
    // their own unit with a matching quantity.
    checkStartTimeAndUnitQty(dischargedCargoLotId);
    checkStartTimeAndUnitQty(getLoadedCargoLotId(truckVisitDetails.getPrimaryKey(), blItem));

    findTruckToLoadResponse = testMobileFindTruckToLoad(truckVisitDetails.getTvdtlsTruckLicenseNbr(), null, null);
    assertNotNull(findTruckToLoadResponse);
    // the query result must be present; its content is not checked
    QueryResult queryResult = findLotResponse.getQueryResult();
    assertNotNull(queryResult);

    // The remaining 40 brings the truck total to 60 + 40 = 100.
    TestUtils.assertTrueResponseSuccess(mobileVanCargoLot(findLotResponse, 40d));
    checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 100d);
    checkLoadedCargoLot(truckVisitDetails.getPrimaryKey(), blItem.getPrimaryKey());
  }

  /**
   * This follows testMobileLoadTruckPartialQty up to the first 60 load. It only checks the units
   * and storage events of the split lots.
   */
  public void testStartTimeAndUnitQtyPartialLoad() throws BizViolation {
    setStorageCueCpx("PRIMARY", new Config[]{InventoryConfig.BILLING_CREATE_STORAGE});
    BillOfLading bl = createBl(UnitCategoryEnum.IMPORT);
    assertNotNull(bl);

    BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100.0);
    assertNotNull(blItem);

    createGateGenCargo(GEN_CARGO_ID, GEN_CARGO_CONFIG);
    Serializable manifestedCargoLotGkey = manifestCargoLot(blItem.getPrimaryKey());
    assertNotNull(manifestedCargoLotGkey);

    TruckVisitDetails truckVisitDetails = createCargoTruckVisit(GEN_CARGO_ID, "yard");

    assertNotNull("Truck Visit Null", truckVisitDetails);

    String dischargedCargoLotId = dischargeCargoLot(manifestedCargoLotGkey, "G", 100.0);
    assertNotNull(dischargedCargoLotId);

    BizResponse findTruckToLoadResponse = testMobileFindTruckToLoad(truckVisitDetails.getTruckLicenseNbr(), null, null);
    assertNotNull(findTruckToLoadResponse);

    BizResponse findLotResponse = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse,
                                                                   dischargedCargoLotId, null, null);

    assertNotNull(findLotResponse);


    TestUtils.assertTrueResponseSuccess(mobileVanCargoLot(findLotResponse, 60d));
    findLotResponse = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse,
                                                                   dischargedCargoLotId, null, null);
    checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 60d);

    checkStartTimeAndUnitQty(dischargedCargoLotId);
    checkStartTimeAndUnitQty(getLoadedCargoLotId(truckVisitDetails.getPrimaryKey(), blItem));
  }

  @SuppressWarnings("CallToThreadRun")
  private String getLoadedCargoLotId(Serializable inTruckVisitGkey, BlItem inBlItem) {
    // This holder lets the lot loaded inside the session be returned after it.
    final CargoLot[] cargoLot = new CargoLot[1];
    sessionForYard1111().invokeRunnable(() -> {
      TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class,
                                                                                                  inTruckVisitGkey);
        CarrierVisit cv = tvdtls.getCvdCv();
      inBlItem.getBlitemBl();
          LocPosition locPos = null;
          locPos = LocPosition.createTruckPosition(cv, null, null);
      List<CargoLot> cargoLots = CargoLot.findCargoLotsOnTruck(locPos, inBlItem);
      assertNotNull("Error getting the Loaded CargoLot",cargoLots);
      CargoLot lot = cargoLots.iterator().next();
      // The lot is reloaded by primary key. Only its id is read once the session has ended.
      cargoLot[0] = (CargoLot) HibernateApi.getInstance().load(CargoLot.class, lot.getPrimaryKey());
    }).throwIfError();
    return cargoLot[0].getLotId();
  }
  
  /**
   * The active breakbulk unit carries the same id as the lot. It must have an active facility
   * visit and a STORAGE event with no end time, and its cargo quantity must equal the lot's.
   */
  private void checkStartTimeAndUnitQty(String inCargoLotId) {
    sessionForYard1111().invokeRunnable(() -> {
      CargoLot cargoLot = CargoLot.findCargoLotById(inCargoLotId);
      UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
      Unit unit = unitFinder.findActiveBreakbulkUnit(ContextHelper.getThreadComplex(), inCargoLotId);
      assertNotNull(unit);
      UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
      assertNotNull(ufv);
      ChargeableUnitEvent cue = UnitEventExtractManager.findExistingChargeableUnitStorageEventEndTimeIsNull(
              unit.getLocFacility(), ufv, ChargeableUnitEventTypeEnum.STORAGE);
      assertNotNull(cue);
      // The lot quantity is boxed so both sides compare as Double objects.
      assertEquals(unit.getUnitCargoQuantity(), Double.valueOf(cargoLot.getQuantity()));
      // Only a lot on a truck must have its storage start equal to the unit's complex entry time.
      // Ground lots skip this check.
      if (LocTypeEnum.TRUCK.equals(cargoLot.getLocType()))
        assertEquals(cue.getBexuEventStartTime(), unit.getComplexEntryTime());
    }).throwIfError();
  }

  /**
   * One manifested lot is discharged as two lots, 60 at G and 40 at CFS, together matching the
   * item's 100. Loading both onto one truck must total 100.
   */
  public void testMobileLoadTruckMultipleCargoLot() throws BizViolation {
    createGateGenCargo(GEN_CARGO_ID, GEN_CARGO_CONFIG);
    BillOfLading bl = createBl(UnitCategoryEnum.IMPORT);

    BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100.0);

    Serializable manifestedCargoLotGkey = manifestCargoLot(blItem.getPrimaryKey());
    TruckVisitDetails truckVisitDetails = createCargoTruckVisit(GEN_CARGO_ID, "yard");

    String dischargedCargoLotId1 = dischargeCargoLot(manifestedCargoLotGkey, "G", 60d);
    String dischargedCargoLotId2 = dischargeCargoLot(manifestedCargoLotGkey, "CFS", 40d);

    BizResponse findTruckToLoadResponse = testMobileFindTruckToLoad(truckVisitDetails.getTruckLicenseNbr(), null, null);
    BizResponse findLotResponse = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse,
                                                                   dischargedCargoLotId1, null, null);
    //Load QTY1

    TestUtils.assertTrueResponseSuccess(mobileVanCargoLot(findLotResponse, 60d));
    checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 60d);

    //Load QTY2
    findLotResponse = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse,
                                                                   dischargedCargoLotId2, null, null);

    TestUtils.assertTrueResponseSuccess(mobileVanCargoLot(findLotResponse, 40d));
    checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 100d);
    checkLoadedCargoLot(truckVisitDetails.getPrimaryKey(), blItem.getPrimaryKey());
  }
}
