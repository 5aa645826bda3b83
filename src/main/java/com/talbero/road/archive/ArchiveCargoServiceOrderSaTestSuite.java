/*
 * Runs JUnit tests that check how cargo service orders are archived when they are purged, and how
 * the archive records are purged later. Each test turns on
 * ARCHIVE_CARGO_SERVICE_ORDER_PRIOR_TO_PURGE, builds a bill of lading, a BL item and a delivery
 * order, and drives the order to COMPLETED (through a gate truck transaction and a cargo lot load)
 * or to CANCELLED. It then moves the relevant dates back, runs the purge, finds the
 * ArchiveCargoServiceOrder by order number, and checks whether that record is created or purged.
 * The private helpers each run their work in their own sessionForYard1111() session and pass
 * results out through one-element arrays, because a lambda can only capture effectively final
 * locals. Every test resets the settings it changed as its last step.
 */
package com.talbero.road.archive;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.ArgoPurgeBeanExecutor;
import com.talbero.argo.business.atoms.CargoServiceOrderAddressTypeEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.ServiceOrderStatusEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.ContactInfo;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.cargo.CargoBizMetafield;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.cargo.business.api.CargoManager;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.orders.OrdersArchiveField;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.serviceorders.ArchiveCargoServiceOrder;
import com.talbero.orders.business.serviceorders.ArchiveServiceOrder;
import com.talbero.orders.business.serviceorders.CargoServiceOrder;
import com.talbero.orders.business.serviceorders.CargoServiceOrderAddress;
import com.talbero.orders.business.serviceorders.CargoServiceOrderItem;
import com.talbero.orders.presentation.OrdersDelegate;
import com.talbero.road.RoadField;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionCargoLot;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.web.RoadGuiMetafield;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Logger;

/**
 * Many helpers called here without qualification (sessionForYard1111, setSetting, clearSetting,
 * getValidDateForPurging, invokePurgeBean, getUniqueId, createTestVesselVisit, getFcy111,
 * loadFileAsStringFromClasspath) are not declared in this class, so they come from
 * RoadBaseTestCase or one of its ancestors.
 */
public class ArchiveCargoServiceOrderSaTestSuite extends RoadBaseTestCase {


  /**
   * JUnit 3 builds one instance of the class per test method and passes the method name in through
   * this String constructor.
   */
  public ArchiveCargoServiceOrderSaTestSuite(final String inS) {
    super(inS);
  }

  /**
   * TestSuite finds every public void test* method by reflection, so a new test method is picked
   * up without being registered here.
   */
  public static Test suite() {
    return new TestSuite(ArchiveCargoServiceOrderSaTestSuite.class);
  }


  /**
   * Fills _user after the base fixture is ready; _user is the context for every BizRequest this
   * class builds and for the TRAN_CREATOR value.
   */
  @Override
  protected void setUp() throws Exception {
    super.setUp();
    _user = getTestUserContextAtYrd1111();
  }

  /**
   * Covers the full path for a completed delivery order: gate, truck visit, direct BBK transaction
   * and cargo lot load, then a purge of the visit, the transaction and the order, and at the end a
   * purge of the archive record that the order purge created.
   */
  public void testCreateArchivedCargoServiceOrder() throws BizViolation {
    // Holds the archive primary key so the later lambda that purges the archive record can use the
    // key found in an earlier lambda.
    final Serializable[] arSrvoGkey = new Serializable[1];
    // Turned on before any order exists; the order purge further down is expected to leave an
    // ArchiveCargoServiceOrder behind only because of this flag.
    sessionForCpx11().invokeRunnable(() -> setSetting(ArgoConfig.ARCHIVE_CARGO_SERVICE_ORDER_PRIOR_TO_PURGE, Boolean.TRUE)).throwIfError();
    BillOfLading bl = createBl(UnitCategoryEnum.IMPORT);
    BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100.0D);
    // The gate has to exist before createCargoTruckVisit and setBizTaskForBBK, since both look it
    // up by GEN_CARGO_ID.
    createGateGenCargo(GEN_CARGO_ID, GEN_CARGO_CONFIG);
    // Manifests the BL item's default lot on the vessel and keeps the manifested lot's key; that
    // key is the lot used in the direct-move query below.
    Serializable manifestedCargoLotGkey = manifestCargoLot(blItem.getPrimaryKey());
    TruckVisitDetails truckVisitDetails = createCargoTruckVisit(GEN_CARGO_ID, "yard");
    CargoServiceOrder crgso = createDeliveryOrder();
    CargoServiceOrderItem crgsoi = createdeliveryOrderItem(crgso, blItem);
    createDeliveryOrderAddress(crgso);
    // The CreateDocument task is set on all three stages for DB transactions before the
    // transaction is submitted, so the submit runs with the changed task set.
    setBizTaskForBBK(TranSubTypeEnum.DB, GEN_CARGO_ID);
    // Submits a direct DB transaction for the full 100.0 of the BL item and links it to the
    // delivery order and its item. This link is what later lets the load complete the order.
    createTruckTransactionBBK(
        blItem.getPrimaryKey(),
        bl.getPrimaryKey(),
        truckVisitDetails.getPrimaryKey(),
        100.0D,
        truckVisitDetails.getTvdtlsTruckId(),
        TranSubTypeEnum.DB,
        Boolean.TRUE,
        "Ingate",
        "Ingate",
        GEN_CARGO_ID,
        crgso,
        crgsoi
    );
    // The parameter names are taken from the field ids; cargoLotVan reads them back out of the
    // same request, so the two must stay in step.
    String vdGkey = InventoryCargoField.POS_LOC_GKEY != null ? InventoryCargoField.POS_LOC_GKEY.getFieldId() : null;
    String lotField = InventoryCargoField.LOT_GKEY != null ? InventoryCargoField.LOT_GKEY.getFieldId() : null;
    BizRequest req = new BizRequest(_user);
    req.setParameter(lotField, manifestedCargoLotGkey);
    req.setParameter(vdGkey, truckVisitDetails.getPrimaryKey());
    // The return value is unboxed straight to boolean, so the test fails with a
    // NullPointerException if the server returns no value.
    BizResponse bizres = CrudDelegate.executeBizRequest(req, "isTruckTranDirect");
    boolean isMoveDirect = (Boolean) bizres.getReturnValue();
    assertTrue(isMoveDirect);
    // Reuses req, which carries the manifested lot key and the truck visit key, and moves the
    // whole 100.0 onto the truck.
    TestUtils.assertTrueResponseSuccess(this.cargoLotVan(req, 100.0));
    // Sums the lot quantities over all transactions of the visit; with one transaction and one lot
    // this is 100.0.
    checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 100.0);
    checkLoadedCargoLot(truckVisitDetails.getPrimaryKey(), blItem.getPrimaryKey());
    final Serializable tranGkey = getFirstTranGkeyForTv(truckVisitDetails.getPrimaryKey());
    // Looks up the lot again from the transaction's unit id and puts it into req, replacing the
    // manifested lot key.
    Serializable cargoLotGkey = getFirstTransLotGkeyForTran(tranGkey);
    req.setParameter(InventoryCargoField.LOT_GKEY.getFieldId(), cargoLotGkey);
    // A second load of the same lot has to be rejected; the check matches only the text "is
    // already on truck" in the response's string form.
    BizResponse responseLocTypeCheck = cargoLotVan(req, 100.0);
    assertTrue(responseLocTypeCheck.toString().contains("is already on truck"));
    // The load of the full quantity is expected to move the order to COMPLETED, which the order
    // purge needs before it will archive the order.
    sessionForYard1111().invokeRunnable(() -> {
      CargoServiceOrder cargoSo = CargoServiceOrder.findCargoServiceOrder(crgso.getSrvoNbr());
      assertEquals("The service Order status is not complete ", ServiceOrderStatusEnum.COMPLETED, cargoSo.getSrvoStatus());
    }).throwIfError();
    // The date from the transaction retention setting becomes the transaction's created date, so
    // the transaction counts as old enough for the purge.
    Date cutoff = getValidDateForPurging(ArgoConfig.PURGE_TRUCK_TRANSACTION_DAYS_TO_RETAIN);
    sessionForYard1111().invokeRunnable(() -> {
      TruckTransaction truckTransaction = TruckTransaction.hydrate(tranGkey);
      assertNotNull(truckTransaction);
      truckTransaction.setTranNextStageId(null);
      truckTransaction.setFieldValue(RoadField.TRAN_CREATED, cutoff);
    }).throwIfError();
    // The truck visit's created date is moved back in the same way, using the truck visit
    // retention setting.
    final Date newDateForTvdtls = getValidDateForPurging(ArgoConfig.PURGE_TRUCK_VISITS_DAYS_TO_RETAIN);
    sessionForYard1111().invokeRunnable(() -> {
      TruckVisitDetails tvdtls = TruckVisitDetails.hydrate(truckVisitDetails.getPrimaryKey());
      tvdtls.setFieldValue(RoadField.TVDTLS_CREATED, newDateForTvdtls);
    }).throwIfError();
    // The visit and the transaction are purged before the order. Each executor gets one primary
    // key and a failure map, and an empty map after call() counts as success.
    sessionForCpx11().invokeRunnable(() -> {
      HashMap<String, Long> failuresMap = new HashMap<>();
      ArgoPurgeBeanExecutor purgeExecutor
          = new ArgoPurgeBeanExecutor("TruckVisitDetails", ContextHelper.getThreadUserContext(), null, truckVisitDetails.getPrimaryKey(), failuresMap);
      purgeExecutor.call();
      assertEquals(0, failuresMap.size());
    }).throwIfError();
    sessionForCpx11().invokeRunnable(() -> {
      HashMap<String, Long> failuresMap = new HashMap<>();
      ArgoPurgeBeanExecutor purgeExecutor
          = new ArgoPurgeBeanExecutor("TruckTransaction", ContextHelper.getThreadUserContext(), null, tranGkey, failuresMap);
      purgeExecutor.call();
      assertEquals(0, failuresMap.size());
    }).throwIfError();
    // The order's created date is moved back inside a PersistenceTemplate transaction under the
    // Cpx11 context, and the MessageCollector is checked for success.
    final Date newDate = getValidDateForPurging(ArgoConfig.PURGE_CARGO_SERVICE_ORDER_DAYS_TO_RETAIN);
    PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtCpx11());
    MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CargoServiceOrder cargoSo = (CargoServiceOrder) HibernateApi.getInstance().load(CargoServiceOrder.class, crgso.getSrvoGkey());
        cargoSo.setFieldValue(OrdersField.SRVO_CREATED, newDate);
        cargoSo.setFieldValue(OrdersField.SRVO_CREATOR, "admin");
      }
    });
    TestUtils.assertTrueResponseSuccess(mc);
    // With the archive flag on, this order purge is expected to create an ArchiveCargoServiceOrder
    // with the same order number.
    sessionForCpx11().invokeRunnable(() -> {
      HashMap<String, Long> failuresMap = new HashMap<>();
      ArgoPurgeBeanExecutor purgeExecutor
          = new ArgoPurgeBeanExecutor("CargoServiceOrder", ContextHelper.getThreadUserContext(), null, crgso.getSrvoGkey(), failuresMap);
      purgeExecutor.call();
      assertEquals(0, failuresMap.size());
    }).throwIfError();
    // The unique lookup by AR_SRVO_NBR expects one archive row per order number. The archive date
    // is moved back so the record can be purged.
    sessionForYard1111().invokeRunnable(() -> {
      Date archivedDate = getValidDateForPurging(ArgoConfig.PURGE_ARCHIVED_CARGO_SERVICE_ORDER_DAYS_TO_RETAIN);
      DomainQuery dq = QueryUtils.createDomainQuery("ArchiveCargoServiceOrder")
          .addDqPredicate(PredicateFactory.eq(OrdersArchiveField.AR_SRVO_NBR, crgso.getSrvoNbr()));
      ArchiveCargoServiceOrder arCrgso = (ArchiveCargoServiceOrder) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
      assertNotNull("Archived servce order is not created  ", arCrgso);
      arSrvoGkey[0] = arCrgso.getArSrvoGkey();
      arCrgso.setArSrvoArchiveDate(archivedDate);
    }).throwIfError();
    // Purges the archive record by the key saved in arSrvoGkey.
    sessionForCpx11().invokeRunnable(() -> {
      HashMap<String, Long> failuresMap = new HashMap<>();
      ArgoPurgeBeanExecutor purgeExecutor
          = new ArgoPurgeBeanExecutor("ArchiveCargoServiceOrder", ContextHelper.getThreadUserContext(), null, arSrvoGkey[0], failuresMap);
      purgeExecutor.call();
      assertEquals(0, failuresMap.size());
    }).throwIfError();
    // The same lookup now has to find nothing, which shows the archive record itself was purged.
    sessionForYard1111().invokeRunnable(() -> {
      DomainQuery dq = QueryUtils.createDomainQuery("ArchiveCargoServiceOrder")
          .addDqPredicate(PredicateFactory.eq(OrdersArchiveField.AR_SRVO_NBR, crgso.getSrvoNbr()));
      ArchiveCargoServiceOrder arCrgso = (ArchiveCargoServiceOrder) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
      assertNull("Archived Cargo servce order is not purged ", arCrgso);
    }).throwIfError();
    sessionForCpx11().invokeRunnable(() -> setSetting(ArgoConfig.ARCHIVE_CARGO_SERVICE_ORDER_PRIOR_TO_PURGE, Boolean.FALSE)).throwIfError();

  }

  /**
   * Covers a cancelled order that is never loaded. It uses invokePurgeBean, a general purge run,
   * instead of an executor aimed at one key, and checks that a fresh cancel date keeps the order.
   */
  public void testCreateArchivedCancelledCargoServiceOrder() throws BizViolation {
    sessionForCpx11().invokeRunnable(() -> setSetting(ArgoConfig.ARCHIVE_CARGO_SERVICE_ORDER_PRIOR_TO_PURGE, Boolean.TRUE)).throwIfError();
    BillOfLading bl = createBl(UnitCategoryEnum.IMPORT);
    final BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100.0D);
    final CargoServiceOrder crgso = createDeliveryOrder();
    createdeliveryOrderItem(crgso, blItem);
    sessionForYard1111().invokeRunnable(() -> {
      CargoServiceOrder cargoSo = CargoServiceOrder.findCargoServiceOrder(crgso.getSrvoNbr());
      assertEquals("The Cargo service Order status is not new ", ServiceOrderStatusEnum.NEW, cargoSo.getSrvoStatus());
    }).throwIfError();
    // The cancel notes name the order number; cancelServiceOrder runs under the Yard1111 context
    // and has to move the status from NEW to CANCELLED.
    FieldChanges cancelledFc = new FieldChanges();
    cancelledFc.setFieldChange(OrdersField.SRVO_CANCEL_NOTES, crgso.getSrvoNbr() + " is Cancelled");
    BizResponse rsp = OrdersDelegate.cancelServiceOrder(getTestUserContextAtYrd1111(), crgso.getSrvoGkey(), cancelledFc);
    assertTrueResponseSuccess("Unable to record Cargo service event with Service Order", rsp);
    sessionForYard1111().invokeRunnable(() -> {
      CargoServiceOrder cargoSo = CargoServiceOrder.findCargoServiceOrder(crgso.getSrvoNbr());
      assertEquals("The Cargo service Order status is not CANCELLED ", ServiceOrderStatusEnum.CANCELLED, cargoSo.getSrvoStatus());
    }).throwIfError();
    // The cancel date is set to now, so the first purge run finds an order cancelled too recently
    // to remove.
    PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtCpx11());
    MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CargoServiceOrder cargoSo = (CargoServiceOrder) HibernateApi.getInstance().load(CargoServiceOrder.class, crgso.getSrvoGkey());
        cargoSo.setFieldValue(OrdersField.SRVO_CANCEL_DATE, new Date());
        cargoSo.setFieldValue(OrdersField.SRVO_CREATOR, "admin");
      }
    });
    TestUtils.assertTrueResponseSuccess(mc);
    // First purge run, while the cancel date is still current.
    invokePurgeBean();
    // The cancel date moves back to the retention date only after confirming the order still
    // loads, so the next purge run is the one that archives and removes it.
    sessionForYard1111().invokeRunnable(() -> {
      Date newDate = getValidDateForPurging(ArgoConfig.PURGE_CARGO_SERVICE_ORDER_DAYS_TO_RETAIN);
      CargoServiceOrder so = (CargoServiceOrder) HibernateApi.getInstance().load(CargoServiceOrder.class, crgso.getSrvoGkey());
      assertNotNull("Cargo Service order purged though the cancelled date is not matcing ", so);
      so.setFieldValue(OrdersField.SRVO_CANCEL_DATE, newDate);
      so.setFieldValue(OrdersField.SRVO_CREATOR, "admin");
    }).throwIfError();
    invokePurgeBean();
    sessionForYard1111().invokeRunnable(() -> {
      // Both the archive date and the created date go back to the archive retention date.
      // ARCHIVE_PURGE_BASED_ON_DATE is not set in this test, so the case does not depend on which
      // of the two dates the purge compares.
      Date archivedDate = getValidDateForPurging(ArgoConfig.PURGE_ARCHIVED_CARGO_SERVICE_ORDER_DAYS_TO_RETAIN);
      DomainQuery dq = QueryUtils.createDomainQuery("ArchiveCargoServiceOrder")
          .addDqPredicate(PredicateFactory.eq(OrdersArchiveField.AR_SRVO_NBR, crgso.getSrvoNbr()));
      ArchiveCargoServiceOrder arCrgso = (ArchiveCargoServiceOrder) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
      assertNotNull("Archived Cargo servce order is not created  ", arCrgso);
      arCrgso.setArSrvoArchiveDate(archivedDate);
      arCrgso.setArSrvoCreated(archivedDate);
    }).throwIfError();
    // Third purge run, expected to remove the archive record whose dates were just moved back.
    invokePurgeBean();
    sessionForYard1111().invokeRunnable(() -> {
      getValidDateForPurging(ArgoConfig.PURGE_ARCHIVED_CARGO_SERVICE_ORDER_DAYS_TO_RETAIN);
      DomainQuery dq = QueryUtils.createDomainQuery("ArchiveCargoServiceOrder")
          .addDqPredicate(PredicateFactory.eq(OrdersArchiveField.AR_SRVO_NBR, crgso.getSrvoNbr()));
      ArchiveCargoServiceOrder arCrgso = (ArchiveCargoServiceOrder) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
      assertNull("Archived Cargo servce order is not purged ", arCrgso);
    }).throwIfError();
    sessionForCpx11().invokeRunnable(() -> setSetting(ArgoConfig.ARCHIVE_CARGO_SERVICE_ORDER_PRIOR_TO_PURGE, Boolean.FALSE)).throwIfError();


  }

  /**
   * Sets ARCHIVE_PURGE_BASED_ON_DATE to PURGE_ARCHIVED_DATE and then tries three date combinations
   * on the archive record. With both dates at now the record stays. With the archive date at now
   * and the created date old it still stays. With the archive date old and the created date at now
   * it is purged. So only the archive date decides.
   */
  public void testPurgeArchivedCargoServiceOrderBasedOnArchivedDate() throws BizViolation {
    sessionForCpx11().invokeRunnable(() -> {
      setSetting(ArgoConfig.ARCHIVE_CARGO_SERVICE_ORDER_PRIOR_TO_PURGE, Boolean.TRUE);
      setSetting(ArgoConfig.ARCHIVE_PURGE_BASED_ON_DATE, "PURGE_ARCHIVED_DATE");
    }).throwIfError();
    BillOfLading bl = createBl(UnitCategoryEnum.IMPORT);
    final BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100.0D);
    final CargoServiceOrder crgso = createDeliveryOrder();
    createdeliveryOrderItem(crgso, blItem);
    sessionForYard1111().invokeRunnable(() -> {
      CargoServiceOrder cargoSo = CargoServiceOrder.findCargoServiceOrder(crgso.getSrvoNbr());
      assertEquals("The Cargo service Order status is not new ", ServiceOrderStatusEnum.NEW, cargoSo.getSrvoStatus());
    }).throwIfError();
    FieldChanges cancelledFc = new FieldChanges();
    cancelledFc.setFieldChange(OrdersField.SRVO_CANCEL_NOTES, crgso.getSrvoNbr() + " is Cancelled");
    BizResponse rsp = OrdersDelegate.cancelServiceOrder(getTestUserContextAtYrd1111(), crgso.getSrvoGkey(), cancelledFc);
    assertTrueResponseSuccess("Unable to record Cargo service event with Service Order", rsp);
    sessionForYard1111().invokeRunnable(() -> {
      CargoServiceOrder cargoSo = CargoServiceOrder.findCargoServiceOrder(crgso.getSrvoNbr());
      assertEquals("The Cargo service Order status is not CANCELLED ", ServiceOrderStatusEnum.CANCELLED, cargoSo.getSrvoStatus());
    }).throwIfError();
    PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtCpx11());
    MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CargoServiceOrder cargoSo = (CargoServiceOrder) HibernateApi.getInstance().load(CargoServiceOrder.class, crgso.getSrvoGkey());
        cargoSo.setFieldValue(OrdersField.SRVO_CANCEL_DATE, new Date());
        cargoSo.setFieldValue(OrdersField.SRVO_CREATOR, "admin");
      }
    });
    TestUtils.assertTrueResponseSuccess(mc);
    // Moves the cancel date back before the targeted purge, so this single purge call already
    // archives the cancelled order.
    sessionForYard1111().invokeRunnable(() -> {
      Date newDate = getValidDateForPurging(ArgoConfig.PURGE_CARGO_SERVICE_ORDER_DAYS_TO_RETAIN);
      CargoServiceOrder crgSo = (CargoServiceOrder) HibernateApi.getInstance().load(CargoServiceOrder.class, crgso.getSrvoGkey());
      assertNotNull("Cargo Service order purged though the cancelled date is not matcing ", crgSo);
      crgSo.setFieldValue(OrdersField.SRVO_CANCEL_DATE, newDate);
      crgSo.setFieldValue(OrdersField.SRVO_CREATOR, "admin");
    }).throwIfError();
    sessionForCpx11().invokeRunnable(() -> {
      HashMap<String, Long> failuresMap = new HashMap<>();

      ArgoPurgeBeanExecutor purgeExecutor
          = new ArgoPurgeBeanExecutor("CargoServiceOrder", ContextHelper.getThreadUserContext(), null, crgso.getSrvoGkey(), failuresMap);
      purgeExecutor.call();
      assertEquals(0, failuresMap.size());
    }).throwIfError();
    // First combination: both dates are now, so the next purge run must keep the record.
    sessionForYard1111().invokeRunnable(() -> {
      getValidDateForPurging(ArgoConfig.PURGE_ARCHIVED_CARGO_SERVICE_ORDER_DAYS_TO_RETAIN);
      DomainQuery dq = QueryUtils.createDomainQuery("ArchiveCargoServiceOrder")
          .addDqPredicate(PredicateFactory.eq(OrdersArchiveField.AR_SRVO_NBR, crgso.getSrvoNbr()));
      ArchiveCargoServiceOrder arCrgso = (ArchiveCargoServiceOrder) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
      assertNotNull("Archived Cargo service order is not created  ", arCrgso);
      arCrgso.setArSrvoArchiveDate(new Date());
      arCrgso.setArSrvoCreated(new Date());
    }).throwIfError();
    invokePurgeBean();
    sessionForYard1111().invokeRunnable(() -> {
      getValidDateForPurging(ArgoConfig.PURGE_ARCHIVED_CARGO_SERVICE_ORDER_DAYS_TO_RETAIN);
      DomainQuery dq = QueryUtils.createDomainQuery("ArchiveCargoServiceOrder")
          .addDqPredicate(PredicateFactory.eq(OrdersArchiveField.AR_SRVO_NBR, crgso.getSrvoNbr()));
      ArchiveCargoServiceOrder arCrgso = (ArchiveCargoServiceOrder) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
      assertNotNull("Archived Cargo service order is purged ", arCrgso);
    }).throwIfError();
    // Second combination: only the created date is old. The record must survive, because this mode
    // compares the archive date.
    sessionForYard1111().invokeRunnable(() -> {
      Date archivedDate = getValidDateForPurging(ArgoConfig.PURGE_ARCHIVED_CARGO_SERVICE_ORDER_DAYS_TO_RETAIN);
      DomainQuery dq = QueryUtils.createDomainQuery("ArchiveCargoServiceOrder")
          .addDqPredicate(PredicateFactory.eq(OrdersArchiveField.AR_SRVO_NBR, crgso.getSrvoNbr()));
      ArchiveCargoServiceOrder arCrgso = (ArchiveCargoServiceOrder) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
      assertNotNull("Archived Cargo servce order is not created  ", arCrgso);
      arCrgso.setArSrvoArchiveDate(new Date());
      arCrgso.setArSrvoCreated(archivedDate);
    }).throwIfError();
    invokePurgeBean();
    sessionForYard1111().invokeRunnable(() -> {
      getValidDateForPurging(ArgoConfig.PURGE_ARCHIVED_CARGO_SERVICE_ORDER_DAYS_TO_RETAIN);
      DomainQuery dq = QueryUtils.createDomainQuery("ArchiveCargoServiceOrder")
          .addDqPredicate(PredicateFactory.eq(OrdersArchiveField.AR_SRVO_NBR, crgso.getSrvoNbr()));
      ArchiveCargoServiceOrder arCrgso = (ArchiveCargoServiceOrder) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
      assertNotNull("Archived Cargo service order is purged ", arCrgso);
    }).throwIfError();
    // Third combination: only the archive date is old, so the following purge run must remove the
    // record.
    sessionForYard1111().invokeRunnable(() -> {
      Date archivedDate = getValidDateForPurging(ArgoConfig.PURGE_ARCHIVED_CARGO_SERVICE_ORDER_DAYS_TO_RETAIN);
      DomainQuery dq = QueryUtils.createDomainQuery("ArchiveCargoServiceOrder")
          .addDqPredicate(PredicateFactory.eq(OrdersArchiveField.AR_SRVO_NBR, crgso.getSrvoNbr()));
      ArchiveCargoServiceOrder arCrgso = (ArchiveCargoServiceOrder) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
      assertNotNull("Archived Cargo service order is not created  ", arCrgso);
      arCrgso.setArSrvoArchiveDate(archivedDate);
      arCrgso.setArSrvoCreated(new Date());
    }).throwIfError();
    invokePurgeBean();
    sessionForYard1111().invokeRunnable(() -> {
      getValidDateForPurging(ArgoConfig.PURGE_ARCHIVED_CARGO_SERVICE_ORDER_DAYS_TO_RETAIN);
      DomainQuery dq = QueryUtils.createDomainQuery("ArchiveCargoServiceOrder")
          .addDqPredicate(PredicateFactory.eq(OrdersArchiveField.AR_SRVO_NBR, crgso.getSrvoNbr()));
      ArchiveCargoServiceOrder arCrgso = (ArchiveCargoServiceOrder) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
      assertNull("Archived cargo service order is not purged ", arCrgso);
    }).throwIfError();
    // Both settings go back to their defaults, so other tests start with archiving off and no date
    // mode.
    sessionForCpx11().invokeRunnable(() -> {
      setSetting(ArgoConfig.ARCHIVE_CARGO_SERVICE_ORDER_PRIOR_TO_PURGE, Boolean.FALSE);
      clearSetting(ArgoConfig.ARCHIVE_PURGE_BASED_ON_DATE);
    }).throwIfError();
  }

  /**
   * The same three combinations as the archived-date test, but with PURGE_CREATED_DATE. Here an
   * old archive date with a current created date must keep the record, and an old created date
   * with a current archive date leads to the purge.
   */
  public void testPurgeArchivedServiceOrderBasedOnCreatedDate() throws BizViolation {
    sessionForCpx11().invokeRunnable(() -> {
      setSetting(ArgoConfig.ARCHIVE_CARGO_SERVICE_ORDER_PRIOR_TO_PURGE, Boolean.TRUE);
      setSetting(ArgoConfig.ARCHIVE_PURGE_BASED_ON_DATE, "PURGE_CREATED_DATE");
    }).throwIfError();
    BillOfLading bl = createBl(UnitCategoryEnum.IMPORT);
    final BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100.0D);
    final CargoServiceOrder crgso = createDeliveryOrder();
    createdeliveryOrderItem(crgso, blItem);
    sessionForYard1111().invokeRunnable(() -> {
      CargoServiceOrder cargoSo = CargoServiceOrder.findCargoServiceOrder(crgso.getSrvoNbr());
      assertEquals("The Cargo service Order status is not new ", ServiceOrderStatusEnum.NEW, cargoSo.getSrvoStatus());
    }).throwIfError();
    FieldChanges cancelledFc = new FieldChanges();
    cancelledFc.setFieldChange(OrdersField.SRVO_CANCEL_NOTES, crgso.getSrvoNbr() + " is Cancelled");
    BizResponse rsp = OrdersDelegate.cancelServiceOrder(getTestUserContextAtYrd1111(), crgso.getSrvoGkey(), cancelledFc);
    assertTrueResponseSuccess("Unable to record Cargo service event with Service Order", rsp);
    sessionForYard1111().invokeRunnable(() -> {
      CargoServiceOrder cargoSo = CargoServiceOrder.findCargoServiceOrder(crgso.getSrvoNbr());
      assertEquals("The Cargo service Order status is not CANCELLED ", ServiceOrderStatusEnum.CANCELLED, cargoSo.getSrvoStatus());
    }).throwIfError();
    PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtCpx11());
    MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CargoServiceOrder cargoSo = (CargoServiceOrder) HibernateApi.getInstance().load(CargoServiceOrder.class, crgso.getSrvoGkey());
        cargoSo.setFieldValue(OrdersField.SRVO_CANCEL_DATE, new Date());
        cargoSo.setFieldValue(OrdersField.SRVO_CREATOR, "admin");
      }
    });
    TestUtils.assertTrueResponseSuccess(mc);
    sessionForYard1111().invokeRunnable(() -> {
      Date newDate = getValidDateForPurging(ArgoConfig.PURGE_CARGO_SERVICE_ORDER_DAYS_TO_RETAIN);
      CargoServiceOrder crgSo = (CargoServiceOrder) HibernateApi.getInstance().load(CargoServiceOrder.class, crgso.getSrvoGkey());
      assertNotNull("Cargo Service order purged though the cancelled date is not matcing ", crgSo);
      crgSo.setFieldValue(OrdersField.SRVO_CANCEL_DATE, newDate);
      crgSo.setFieldValue(OrdersField.SRVO_CREATOR, "admin");
    }).throwIfError();
    sessionForCpx11().invokeRunnable(() -> {
      HashMap<String, Long> failuresMap = new HashMap<>();

      ArgoPurgeBeanExecutor purgeExecutor
          = new ArgoPurgeBeanExecutor("CargoServiceOrder", ContextHelper.getThreadUserContext(), null, crgso.getSrvoGkey(), failuresMap);
      purgeExecutor.call();
      assertEquals(0, failuresMap.size());
    }).throwIfError();
    // The archive record has to exist after the targeted purge of the order. Both dates are set to
    // now so the next run keeps it.
    sessionForYard1111().invokeRunnable(() -> {
      DomainQuery dq = QueryUtils.createDomainQuery("ArchiveCargoServiceOrder")
          .addDqPredicate(PredicateFactory.eq(OrdersArchiveField.AR_SRVO_NBR, crgso.getSrvoNbr()));
      ArchiveCargoServiceOrder arcrgso = (ArchiveCargoServiceOrder) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
      assertNotNull("Archived Cargo service order is not created  ", arcrgso);
      arcrgso.setArSrvoArchiveDate(new Date());
      arcrgso.setArSrvoCreated(new Date());
    }).throwIfError();
    invokePurgeBean();
    sessionForYard1111().invokeRunnable(() -> {
      getValidDateForPurging(ArgoConfig.PURGE_ARCHIVED_CARGO_SERVICE_ORDER_DAYS_TO_RETAIN);
      DomainQuery dq = QueryUtils.createDomainQuery("ArchiveCargoServiceOrder")
          .addDqPredicate(PredicateFactory.eq(OrdersArchiveField.AR_SRVO_NBR, crgso.getSrvoNbr()));
      ArchiveCargoServiceOrder arCrgso = (ArchiveCargoServiceOrder) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
      assertNotNull("Archived Cargo service order is purged ", arCrgso);
    }).throwIfError();
    // Only the archive date is old; in created-date mode the record must survive.
    sessionForYard1111().invokeRunnable(() -> {
      Date archivedDate = getValidDateForPurging(ArgoConfig.PURGE_ARCHIVED_CARGO_SERVICE_ORDER_DAYS_TO_RETAIN);
      DomainQuery dq = QueryUtils.createDomainQuery("ArchiveCargoServiceOrder")
          .addDqPredicate(PredicateFactory.eq(OrdersArchiveField.AR_SRVO_NBR, crgso.getSrvoNbr()));
      ArchiveCargoServiceOrder arCrgso = (ArchiveCargoServiceOrder) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
      assertNotNull("Archived Cargo service order is not created  ", arCrgso);
      arCrgso.setArSrvoArchiveDate(archivedDate);
      arCrgso.setArSrvoCreated(new Date());
    }).throwIfError();
    invokePurgeBean();
    sessionForYard1111().invokeRunnable(() -> {
      getValidDateForPurging(ArgoConfig.PURGE_ARCHIVED_CARGO_SERVICE_ORDER_DAYS_TO_RETAIN);
      DomainQuery dq = QueryUtils.createDomainQuery("ArchiveCargoServiceOrder")
          .addDqPredicate(PredicateFactory.eq(OrdersArchiveField.AR_SRVO_NBR, crgso.getSrvoNbr()));
      ArchiveCargoServiceOrder arCrgso = (ArchiveCargoServiceOrder) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
      assertNotNull("Archived Cargo service order is purged ", arCrgso);
    }).throwIfError();
    // Only the created date is old, which in this mode makes the record eligible for the next
    // purge run.
    sessionForYard1111().invokeRunnable(() -> {
      Date archivedDate = getValidDateForPurging(ArgoConfig.PURGE_ARCHIVED_CARGO_SERVICE_ORDER_DAYS_TO_RETAIN);
      DomainQuery dq = QueryUtils.createDomainQuery("ArchiveCargoServiceOrder")
          .addDqPredicate(PredicateFactory.eq(OrdersArchiveField.AR_SRVO_NBR, crgso.getSrvoNbr()));
      ArchiveCargoServiceOrder arCrgso = (ArchiveCargoServiceOrder) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
      assertNotNull("Archived Cargo service order is not created  ", arCrgso);
      arCrgso.setArSrvoArchiveDate(new Date());
      arCrgso.setArSrvoCreated(archivedDate);
    }).throwIfError();
    invokePurgeBean();
    // This last check queries the ArchiveServiceOrder entity and its own retention setting by the
    // same order number, and expects no row.
    sessionForYard1111().invokeRunnable(() -> {
      getValidDateForPurging(ArgoConfig.PURGE_ARCHIVED_SERVICE_ORDER_DAYS_TO_RETAIN);
      DomainQuery dq = QueryUtils.createDomainQuery("ArchiveServiceOrder")
          .addDqPredicate(PredicateFactory.eq(OrdersArchiveField.AR_SRVO_NBR, crgso.getSrvoNbr()));
      ArchiveServiceOrder arSO = (ArchiveServiceOrder) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
      assertNull("Archived servce order is not purged ", arSO);
    }).throwIfError();
    sessionForCpx11().invokeRunnable(() -> {
      setSetting(ArgoConfig.ARCHIVE_CARGO_SERVICE_ORDER_PRIOR_TO_PURGE, Boolean.FALSE);
      clearSetting(ArgoConfig.ARCHIVE_PURGE_BASED_ON_DATE);
    }).throwIfError();
  }


  /**
   * Fills the order, its address parties and its item with known values, cancels and archives the
   * order, then checks that the archive row carries each value before the archive record is
   * purged.
   */
  public void testAttributeValueOfArchivedCargoServiceOrder() throws BizViolation {
    // All four address parties and the billing party use this same line operator, so each party id
    // on the archive row is expected to equal "ADHOC".
    final String lineOpId = "ADHOC";
    final Date[] completionDate = new Date[1];
    final String srvoNote = "DHI Test Note";
    final String flexString1 = "DHI Flex String";
    final Double flexDouble1 = 30.4;
    final String ref = "REF123";
    final String pin = "123";
    final Date[] flexDate1 = new Date[1];
    final CargoServiceOrder[] cargoSo = new CargoServiceOrder[1];
    final LineOperator[] lineOp = new LineOperator[1];
    // Creates or finds the line operator first, so the same instance can be set as the billing
    // party in a later session.
    sessionForYard1111().invokeRunnable(() -> lineOp[0] = LineOperator.findOrCreateLineOperator(lineOpId)).throwIfError();
    sessionForCpx11().invokeRunnable(() -> {
      setSetting(ArgoConfig.ARCHIVE_CARGO_SERVICE_ORDER_PRIOR_TO_PURGE, Boolean.TRUE);
      setSetting(ArgoConfig.ARCHIVE_PURGE_BASED_ON_DATE, "PURGE_ARCHIVED_DATE");
    }).throwIfError();
    BillOfLading bl = createBl(UnitCategoryEnum.IMPORT);
    final BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100.0D);
    final CargoServiceOrder crgso = createDeliveryOrder();
    createdeliveryOrderItem(crgso, blItem);
    // Adds the BILL_TO, DELIVERY_TO, FORWARDING_AGENT and NOTIFY_PARTY addresses; the next session
    // checks that each derived party getter is non-null.
    createDeliveryOrderAddress(crgso);
    sessionForYard1111().invokeRunnable(() -> {
      CargoServiceOrder cargSo = CargoServiceOrder.findCargoServiceOrder(crgso.getSrvoNbr());
      assertNotNull(cargSo.getCrgsoBillToParty());
      assertNotNull(cargSo.getCrgsoDeliveryToPartyId());
      assertNotNull(cargSo.getCrgsoForwardingAgentId());
      assertNotNull(cargSo.getCrgsoNotifyToPartyId());
    }).throwIfError();
    sessionForYard1111().invokeRunnable(() -> {
      // 345600000 ms is 4 days and 259200000 ms is 3 days, so the flex date is four days before
      // now and the completion date three days before now.
      flexDate1[0] = new Date(new Date().getTime() - 345600000);
      completionDate[0] = new Date(new Date().getTime() - 259200000);
      cargoSo[0] = CargoServiceOrder.findCargoServiceOrder(crgso.getSrvoNbr());
      assertNotNull(cargoSo[0]);
      cargoSo[0].setFieldValue(InventoryBizMetafield.SRVO_COMPLETION_DATE, completionDate[0]);
      cargoSo[0].setFieldValue(OrdersField.SRVO_FLEX_STRING01, flexString1);
      cargoSo[0].setFieldValue(OrdersField.SRVO_FLEX_DATE01, flexDate1[0]);
      cargoSo[0].setFieldValue(OrdersField.SRVO_FLEX_DOUBLE01, flexDouble1);
      cargoSo[0].setFieldValue(OrdersField.SRVO_NOTES, srvoNote);
      cargoSo[0].setFieldValue(OrdersField.CRGSO_CUST_REF, ref);
      cargoSo[0].setFieldValue(OrdersField.CRGSO_PIN, pin);
      cargoSo[0].setFieldValue(OrdersField.SRVO_START_DATE, new Date());
      cargoSo[0].setFieldValue(OrdersField.SRVO_BILLING_PARTY, lineOp[0]);
      // The order has one item, created by createdeliveryOrderItem, so the first element of the
      // set is that item.
      Set items = cargoSo[0].getCrgsoItems();
      assertNotNull(items);
      CargoServiceOrderItem serviceOrderItem = (CargoServiceOrderItem) items.iterator().next();
      serviceOrderItem.setFieldValue(OrdersField.CRGSOI_NOTES, srvoNote);
      // Links the item to the BL item's first cargo lot; the item is updated and the session
      // flushed explicitly so the change is written before the cancel request runs.
      serviceOrderItem.setFieldValue(OrdersField.CRGSOI_LOT, blItem.getCargoLotsForBlItem().get(0));
      HibernateApi.getInstance().update(serviceOrderItem);
      HibernateApi.getInstance().flush();
    }).throwIfError();
    FieldChanges cancelledFc = new FieldChanges();
    cancelledFc.setFieldChange(OrdersField.SRVO_CANCEL_NOTES, crgso.getSrvoNbr() + " is Cancelled");
    BizResponse rsp = OrdersDelegate.cancelServiceOrder(getTestUserContextAtYrd1111(), crgso.getSrvoGkey(), cancelledFc);
    assertTrueResponseSuccess("Unable to record Cargo service event with Service Order", rsp);
    sessionForYard1111().invokeRunnable(() -> {
      CargoServiceOrder carSo = CargoServiceOrder.findCargoServiceOrder(crgso.getSrvoNbr());
      assertEquals("The Cargo service Order status is not CANCELLED ", ServiceOrderStatusEnum.CANCELLED, carSo.getSrvoStatus());
    }).throwIfError();
    PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtCpx11());
    MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CargoServiceOrder cargoSo = (CargoServiceOrder) HibernateApi.getInstance().load(CargoServiceOrder.class, crgso.getSrvoGkey());
        cargoSo.setFieldValue(OrdersField.SRVO_CANCEL_DATE, new Date());
        cargoSo.setFieldValue(OrdersField.SRVO_CREATOR, "admin");
      }
    });
    TestUtils.assertTrueResponseSuccess(mc);
    // Moves the cancel date back so the targeted purge below archives the order.
    sessionForYard1111().invokeRunnable(() -> {
      Date newDate = getValidDateForPurging(ArgoConfig.PURGE_CARGO_SERVICE_ORDER_DAYS_TO_RETAIN);
      CargoServiceOrder crgSo = (CargoServiceOrder) HibernateApi.getInstance().load(CargoServiceOrder.class, crgso.getSrvoGkey());
      assertNotNull("Cargo Service order purged though the cancelled date is not matcing ", crgSo);
      crgSo.setFieldValue(OrdersField.SRVO_CANCEL_DATE, newDate);
      crgSo.setFieldValue(OrdersField.SRVO_CREATOR, "admin");
    }).throwIfError();
    sessionForCpx11().invokeRunnable(() -> {
      HashMap<String, Long> failuresMap = new HashMap<>();

      ArgoPurgeBeanExecutor purgeExecutor
          = new ArgoPurgeBeanExecutor("CargoServiceOrder", ContextHelper.getThreadUserContext(), null, crgso.getSrvoGkey(), failuresMap);
      purgeExecutor.call();
      assertEquals(0, failuresMap.size());
    }).throwIfError();
    // The archive date is moved back first so the purge after the assertions can remove the
    // record. Each value set before the cancel is then compared with its archived copy.
    sessionForYard1111().invokeRunnable(() -> {
      Date archivedDate = getValidDateForPurging(ArgoConfig.PURGE_ARCHIVED_CARGO_SERVICE_ORDER_DAYS_TO_RETAIN);
      DomainQuery dq = QueryUtils.createDomainQuery("ArchiveCargoServiceOrder")
          .addDqPredicate(PredicateFactory.eq(OrdersArchiveField.AR_SRVO_NBR, crgso.getSrvoNbr()));
      ArchiveCargoServiceOrder crgSO = (ArchiveCargoServiceOrder) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
      assertNotNull("Archived Cargo servce order is not created  ", crgSO);
      crgSO.setArSrvoArchiveDate(archivedDate);
      assertEquals(" crgSO Billing party is not updated ", lineOpId, crgSO.getArSrvoBillingPartyId());
      assertEquals(" crgSO DeliveryToParty is not updated ", lineOpId, crgSO.getArCrgsoDeliveryToPartyId());
      assertEquals(" crgSO ForwardingAgent is not updated ", lineOpId, crgSO.getArCrgsoForwardingAgentId());
      assertEquals(" crgSO NotifyToParty is not updated ", lineOpId, crgSO.getArCrgsoNotifyToPartyId());
      assertEquals(" crgSO Flex Double is not updated ", flexDouble1, crgSO.getArSrvoFlexDouble01());
      assertEquals(" crgSO Flex String is not updated ", flexString1, crgSO.getArSrvoFlexString01());
      assertEquals(" crgSO Notes field is not updated ", srvoNote, crgSO.getArSrvoNotes());
      assertEquals(" Ref field is not updated ", ref, crgSO.getArCrgsoCustRef());
      assertEquals(" Pin field is not updated ", pin, crgSO.getArCrgsoPin());
    }).throwIfError();
    // General purge run, expected to remove the archive record whose archive date was moved back,
    // since the mode is PURGE_ARCHIVED_DATE.
    invokePurgeBean();
    sessionForYard1111().invokeRunnable(() -> {
      getValidDateForPurging(ArgoConfig.PURGE_ARCHIVED_CARGO_SERVICE_ORDER_DAYS_TO_RETAIN);
      DomainQuery dq = QueryUtils.createDomainQuery("ArchiveCargoServiceOrder")
          .addDqPredicate(PredicateFactory.eq(OrdersArchiveField.AR_SRVO_NBR, crgso.getSrvoNbr()));
      ArchiveCargoServiceOrder cargSO = (ArchiveCargoServiceOrder) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
      assertNull("Archived Cargo servce order is not purged ", cargSO);
    }).throwIfError();
    sessionForCpx11().invokeRunnable(() -> {
      setSetting(ArgoConfig.ARCHIVE_CARGO_SERVICE_ORDER_PRIOR_TO_PURGE, Boolean.FALSE);
      clearSetting(ArgoConfig.ARCHIVE_PURGE_BASED_ON_DATE);
    }).throwIfError();
  }

  /**
   * Attaches four addresses, one for each address type, to the order. All of them point to the
   * "ADHOC" line operator, and only the BILL_TO contact has a full set of contact fields.
   */
  private void createDeliveryOrderAddress(final CargoServiceOrder inCrgso) {

    final LineOperator[] lineOp = new LineOperator[1];
    final String lineOpId = "ADHOC";
    // The line operator is created in its own session before the one that builds the addresses.
    sessionForYard1111().invokeRunnable(() -> lineOp[0] = LineOperator.findOrCreateLineOperator(lineOpId)).throwIfError();
    sessionForYard1111().invokeRunnable(() -> {
      ContactInfo cnt1 = new ContactInfo();
      ContactInfo cnt2 = new ContactInfo();
      ContactInfo cnt3 = new ContactInfo();
      ContactInfo cnt4 = new ContactInfo();
      new ArrayList<String>();
      cnt1.setCtctName("ABC");
      cnt1.setCtctAddressLine1("Address1");
      cnt1.setCtctAddressLine2("Address2");
      cnt1.setCtctAddressLine3("Address3");
      cnt1.setCtctCity("Chennai");
      cnt1.setCtctEmailAddress("contact@mail.example");
      cnt1.setCtctFax("F123");
      cnt1.setCtctFtpAddress("ftpAddress");
      cnt1.setCtctMailCode("Code1");
      cnt1.setCtctSms("Hii");
      cnt1.setCtctTel("5550100000");
      cnt1.setCtctWebSiteURL("http://www.google.com");
      cnt2.setCtctName("BCA");
      cnt3.setCtctName("CAB");
      cnt4.setCtctName("ACB");

      // Each address is created for the given order; its contact, its line operator and its type
      // are set afterwards.
      CargoServiceOrderAddress crgsoAddress1 = CargoServiceOrderAddress.createCargoServiceOrderAddress(inCrgso, null);
      crgsoAddress1.setCrgsoaddrCtct(cnt1);
      crgsoAddress1.setFieldValue(OrdersField.CRGSOADDR_BZU, lineOp[0]);
      crgsoAddress1.setFieldValue(OrdersField.CRGSOADDR_TYPE, CargoServiceOrderAddressTypeEnum.BILL_TO);


      CargoServiceOrderAddress crgsoAddress2 = CargoServiceOrderAddress.createCargoServiceOrderAddress(inCrgso, null);
      crgsoAddress2.setCrgsoaddrCtct(cnt2);
      crgsoAddress2.setFieldValue(OrdersField.CRGSOADDR_BZU, lineOp[0]);
      crgsoAddress2.setFieldValue(OrdersField.CRGSOADDR_TYPE, CargoServiceOrderAddressTypeEnum.DELIVERY_TO);

      CargoServiceOrderAddress crgsoAddress3 = CargoServiceOrderAddress.createCargoServiceOrderAddress(inCrgso, null);
      crgsoAddress3.setCrgsoaddrCtct(cnt3);
      crgsoAddress3.setFieldValue(OrdersField.CRGSOADDR_BZU, lineOp[0]);
      crgsoAddress3.setFieldValue(OrdersField.CRGSOADDR_TYPE, CargoServiceOrderAddressTypeEnum.FORWARDING_AGENT);

      CargoServiceOrderAddress crgsoAddress4 = CargoServiceOrderAddress.createCargoServiceOrderAddress(inCrgso, null);
      crgsoAddress4.setCrgsoaddrCtct(cnt4);
      crgsoAddress4.setFieldValue(OrdersField.CRGSOADDR_BZU, lineOp[0]);
      crgsoAddress4.setFieldValue(OrdersField.CRGSOADDR_TYPE, CargoServiceOrderAddressTypeEnum.NOTIFY_PARTY);

      // The order's CRGSO_ADDRESSES field is set to this four-element set, which holds each of the
      // four address types once.
      Set crgAddressess = new HashSet();
      crgAddressess.add(crgsoAddress1);
      crgAddressess.add(crgsoAddress2);
      crgAddressess.add(crgsoAddress3);
      crgAddressess.add(crgsoAddress4);
      inCrgso.setFieldValue(OrdersField.CRGSO_ADDRESSES, crgAddressess);
    }).throwIfError();

  }

  /**
   * Finds the cargo lot whose id equals the transaction's unit id and returns that lot's primary
   * key; the test fails if either the transaction or the lot is missing.
   */
  private Serializable getFirstTransLotGkeyForTran(final Serializable inTranGkey) {
    final Serializable[] transLotGkey = new Serializable[1];
    sessionForYard1111().invokeRunnable(() -> {
      TruckTransaction tran = TruckTransaction.hydrate(inTranGkey);
      assertNotNull(tran);
      CargoLot cargoLot = CargoLot.findCargoLotById(tran.getTranUnitId());
      assertNotNull(cargoLot);
      transLotGkey[0] = cargoLot.getPrimaryKey();
    }).throwIfError();
    return transLotGkey[0];
  }

  /**
   * The loop overwrites the key on each pass, so the method returns the key of the last
   * transaction the iterator yields. With a single transaction on the visit that is the only one,
   * and with none it returns null.
   */
  private Serializable getFirstTranGkeyForTv(final Serializable inTruckVisitGkey) {
    final Serializable[] tranGkey = new Serializable[1];
    sessionForYard1111().invokeRunnable(() -> {
      TruckVisitDetails tvdtls = TruckVisitDetails.hydrate(inTruckVisitGkey);
      Iterator tvTransitr = tvdtls.getTvdtlsTruckTrans().iterator();
      TruckTransaction tran;
      while (tvTransitr.hasNext()) {
        tran = (TruckTransaction) tvTransitr.next();
        tranGkey[0] = tran.getPrimaryKey();
      }
    }).throwIfError();
    return tranGkey[0];
  }

  /**
   * Checks that the loaded lot's quantity equals the BL item quantity. The lot is looked up in a
   * different place for import and non-import BLs.
   */
  private void checkLoadedCargoLot(final Serializable inTruckVisitGkey, final Serializable inBlItemGkey) {
    sessionForYard1111().invokeRunnable(() -> {
      TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, inTruckVisitGkey);
      CarrierVisit cv = tvdtls.getCvdCv();
      BlItem blItem = BlItem.hydrate(inBlItemGkey);
      assertNotNull(blItem);
      BillOfLading bl = blItem.getBlitemBl();
      assertNotNull(bl);
      LocPosition locPos = null;
      CargoLot cargoLot = null;
      // For an import BL the lot is expected on the truck position of the visit's carrier visit.
      // The first lot in the list is taken, so an empty list ends the test with a
      // NoSuchElementException.
      if (UnitCategoryEnum.IMPORT.equals(bl.getBlCategory())) {
        locPos = LocPosition.createTruckPosition(cv, null, null);
        List<CargoLot> cargoLots = CargoLot.findCargoLotsOnTruck(locPos, blItem);
        assertNotNull("Error getting the Loaded CargoLot", cargoLots);
        CargoLot lot = cargoLots.iterator().next();
        assertNotNull(lot);
        cargoLot = (CargoLot) HibernateApi.getInstance().load(CargoLot.class, lot.getPrimaryKey());
      } else {
        // For other BLs the lot is matched at vessel position VES_POS on the BL's carrier visit,
        // using the default lot's entity name and its inbound and outbound BL items.
        CargoLot genericLot = CargoLot.findDefaultCargoLot(blItem);
        BlItem ibItem = genericLot.getLotBlitemInbound();
        BlItem obItem = genericLot.getLotBlitemOutbound();
        locPos = LocPosition.createVesselPosition(bl.getBlCarrierVisit(), VES_POS, null);
        cargoLot = CargoLot.findCargoLot(genericLot.getEntityName(), ibItem, obItem, locPos);
      }

      assertNotNull(cargoLot);
      // The two Doubles are compared exactly through equals, so 100.0 against a loaded 100.0
      // passes, while any rounding difference fails.
      assertEquals("Loaded Qty MisMimatch", blItem.getBlitemQuantity(), Double.valueOf(cargoLot.getQuantity()));
    }).throwIfError();
  }

  /**
   * Adds up the quantity of every transaction cargo lot over all transactions of the visit and
   * compares the total with inQty. Null transactions in the set are skipped.
   */
  private void checkTransCargoLot(final Serializable inTruckVisitGkey, final Double inQty) {
    sessionForYard1111().invokeRunnable(() -> {
      TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, inTruckVisitGkey);
      Iterator tvTransitr = tvdtls.getTvdtlsTruckTrans().iterator();
      TruckTransaction tran;
      Double sum = 0.0;
      while (tvTransitr.hasNext()) {
        tran = (TruckTransaction) tvTransitr.next();

        if (tran != null) {
          Iterator transLotItr = tran.getTranCargoLots().iterator();

          while (transLotItr.hasNext()) {
            TruckTransactionCargoLot transLot = (TruckTransactionCargoLot) transLotItr.next();
            sum = sum + transLot.getTrancargolotQuantity();
          }
        }
      }
      // Both sides are Doubles, so this is an exact equals comparison without a tolerance.
      assertEquals("Tran Lot Qty Mismatch", inQty, sum);
    }).throwIfError();
  }

  /**
   * Builds the field changes for one new TruckTransaction and submits it through
   * "rodSubmitTransaction". The stage, the next stage and the gate go in as request parameters,
   * not as fields.
   */
  private BizResponse createTruckTransactionBBK(
      Serializable inBlItemGkey,
      Serializable inBlGkey,
      Serializable inTruckVisitGkey,
      Double inQty,
      String inTruckId,
      TranSubTypeEnum inTranSubTypeEnum,
      Boolean inIsDirect,
      String inStageId,
      String inNextStageId,
      String inGateId,
      CargoServiceOrder inCrgso,
      CargoServiceOrderItem inCrgsoi) {
    FieldChanges fields = new FieldChanges();
    fields.setFieldChange(RoadField.TRAN_SUB_TYPE, inTranSubTypeEnum);
    fields.setFieldChange(RoadField.TRAN_BL, inBlGkey);
    fields.setFieldChange(RoadField.TRAN_BL_ITEM, inBlItemGkey);
    fields.setFieldChange(RoadField.TRAN_BL_ITEM_QTY, inQty);
    fields.setFieldChange(RoadField.TRAN_TRKC_ID, inTruckId);
    fields.setFieldChange(RoadField.TRAN_CARGO_SERVICE_ORDER, inCrgso.getSrvoGkey());
    fields.setFieldChange(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM, inCrgsoi.getCrgsoiGkey());
    fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, inTruckVisitGkey);
    fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
    // The creator comes from _user, so setUp must have run before this method is called.
    fields.setFieldChange(RoadField.TRAN_CREATOR, this._user.getUserId());
    fields.setFieldChange(RoadField.TRAN_IS_DIRECT, inIsDirect);
    BizRequest req = new BizRequest(_user);
    CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
    req.addCrudOperation(crud);
    req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), inStageId);
    req.setParameter(RoadField.TRAN_NEXT_STAGE_ID.getFieldId(), inNextStageId);
    req.setParameter(RoadField.GATE_ID.getFieldId(), inGateId);
    // The whole response is logged. Only SEVERE messages fail the test, so warnings and
    // informational messages still pass.
    BizResponse response = CrudDelegate.executeBizRequest(req, "rodSubmitTransaction");
    displayResponse(response);
    assertFalse("Failed to create BBK transaction--severe messages encountered.", response.containsMessageLevel(MessageLevel.SEVERE));
    return response;
  }

  /**
   * Returns the current time from a default Calendar; it is used as TRAN_CREATED when the
   * transaction is created.
   */
  public static Date getDate() {
    Calendar cal = Calendar.getInstance();
    return cal.getTime();
  }

  /**
   * Writes the whole response text at warn level.
   */
  private void displayResponse(BizResponse inResponse) {
    LOGGER.warn(inResponse.toString());
  }

  /**
   * Reads the lot key and the truck visit key from the given request and builds a separate request
   * with one CargoLot operation on that single lot. That operation moves inQty onto the truck
   * visit and marks the truck complete.
   */
  private BizResponse cargoLotVan(BizRequest inBizRequest, Double inQty) throws BizViolation {
    Serializable cargoLotGkey = inBizRequest.getParameterValue(InventoryCargoField.LOT_GKEY.getFieldId());
    Serializable inPosLocGkey = inBizRequest.getParameterValue(InventoryCargoField.POS_LOC_GKEY.getFieldId());
    FieldChanges fieldChanges = new FieldChanges();
    // Both quantity fields get the same inQty; in the first test that is 100.0, the whole lot.
    fieldChanges.setFieldChange(CargoBizMetafield.LOT_MOVE_QUANTITY, inQty);
    fieldChanges.setFieldChange(CargoBizMetafield.MC_CARGO_LOT_QUANTITY, inQty);
    fieldChanges.setFieldChange(CargoBizMetafield.IS_TRUCK_COMPLETE, Boolean.valueOf(true));
    // YARD_POS ("G") is sent as the lot's target yard position along with the target truck visit.
    fieldChanges.setFieldChange(CargoBizMetafield.LOT_TO_YARD_POS_NAME, YARD_POS);
    fieldChanges.setFieldChange(CargoBizMetafield.LOT_TO_TRUCK_VISIT, inPosLocGkey);
    BizRequest loadRequest = new BizRequest(this._user);
    Serializable[] cargoLotGkeyArray = new Serializable[1];
    cargoLotGkeyArray[0] = cargoLotGkey;
    CrudOperation crudOperation = new CrudOperation(null, 2, "CargoLot", fieldChanges, cargoLotGkeyArray);
    loadRequest.addCrudOperation(crudOperation);
    return CrudDelegate.executeBizRequest(loadRequest, "cargoLotVan");
  }

  /**
   * Calls RoadTestUtils.excludeTask with false for the CreateDocument task on the Ingate, yard and
   * Outgate stages of the gate, for the given transaction subtype.
   */
  private void setBizTaskForBBK(TranSubTypeEnum inTranSubTypeEnum, final String inGateId) {
    sessionForYard1111().invokeRunnable(() -> {
      Gate gate = Gate.findGateById(inGateId);
      RoadTestUtils.excludeTask(gate, false, "Ingate", inTranSubTypeEnum, "CreateDocument");
      RoadTestUtils.excludeTask(gate, false, "yard", inTranSubTypeEnum, "CreateDocument");
      RoadTestUtils.excludeTask(gate, false, "Outgate", inTranSubTypeEnum, "CreateDocument");
    }).throwIfError();

  }

  /**
   * Each call makes a new BL number from getUniqueId, but reuses vessel visit ADHOCVV1 and line
   * operator ADHOC through their find-or-create lookups. The visit is put into the WORKING phase
   * each time.
   */
  private BillOfLading createBl(final UnitCategoryEnum inUnitCategoryEnum) throws BizViolation {
    final BillOfLading[] bl = new BillOfLading[1];
    sessionForYard1111().invokeRunnable(() -> {
      String vvId = "ADHOCVV1";
      String lineOpId = "ADHOC";
      String blNbr = getUniqueId("ADHOCBL", 3);
      LineOperator lineOp = LineOperator.findOrCreateLineOperator(lineOpId);
      CarrierVisit cv = createTestVesselVisit(vvId, lineOpId, getFcy111());
      cv.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);
      UnitCategoryEnum categoryEnum = UnitCategoryEnum.IMPORT;
      // The BL category comes from inUnitCategoryEnum; checkLoadedCargoLot later chooses its
      // branch from this category.
      bl[0] = BillOfLading.findOrCreateBillOfLading(blNbr, lineOp, inUnitCategoryEnum, cv, DataSourceEnum.TESTING);

    }).throwIfError();

    return bl[0];
  }

  /**
   * Creates a uniquely named commodity in one session and looks it up again by id in a second
   * session, where the BL item is created with the given number and quantity and a total weight of
   * 15000 kg.
   */
  private BlItem createBlItem(final Serializable inBlGkey, final String inBlItemNbr, final Double inItemQty) throws BizViolation {
    final BlItem[] blItem = new BlItem[1];
    final String[] commodityId = new String[1];
    sessionForYard1111().invokeRunnable(() -> {
      commodityId[0] = getUniqueId("COMM", 3);
      Commodity.findOrCreateCommodity(commodityId[0]);
    }).throwIfError();
    sessionForYard1111().invokeRunnable(() -> {
      FieldChanges fcs = new FieldChanges();
      fcs.setFieldChange(InventoryCargoField.BLITEM_NBR, inBlItemNbr);
      fcs.setFieldChange(InventoryCargoField.BLITEM_QUANTITY, inItemQty);
      fcs.setFieldChange(InventoryCargoField.BLITEM_WEIGHT_TOTAL_KG, 15000.0D);
      BillOfLading bl = BillOfLading.hydrate(inBlGkey);
      Commodity commodity = Commodity.findOrCreateCommodity(commodityId[0]);
      // Creating the BL item is expected to create its default cargo lot;
      // getDefaultCargoLotForBlItem fails the test if the BL item has no lots.
      blItem[0] = getCargoMngr().createBlItem(bl, commodity, null, false, fcs);
    }).throwIfError();
    return blItem[0];
  }

  /**
   * Reads the gate configuration XML from the classpath, finds or creates a configuration under
   * the gate id, then finds or creates the gate in a second session that uses that configuration.
   */
  private Gate createGateGenCargo(final String inGateId, final String inConfigFile) {
    final GateConfiguration[] gateConfig = new GateConfiguration[1];
    final Gate[] gate = new Gate[1];
    sessionForYard1111().invokeRunnable(() -> {
      String gateConfigFile = inConfigFile;
      String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
      // This is a Java assert statement, so it is checked only when the JVM runs with assertions
      // enabled (-ea).
      assert xmlStr != null;

      gateConfig[0] = GateConfiguration.findOrCreateGateConfigById(inGateId, xmlStr);
      assertNotNull("GateConfiguration not found", gateConfig);
    }).throwIfError();
    sessionForYard1111().invokeRunnable(() -> {
      gate[0] = Gate.findOrCreateGateById(inGateId, inGateId, gateConfig[0]);
      assertNotNull("Gate not found", gate[0]);
    }).throwIfError();
    return gate[0];
  }

  /**
   * Finds the BL item's default lot and manifests its full BL item quantity on the BL's vessel
   * visit at position "123456". It returns the key of the manifested lot, which can differ from
   * the default lot's key.
   */
  private Serializable manifestCargoLot(final Serializable inBlItemGkey) {
    final Serializable[] manifestedCargoLotGkey = new Serializable[1];
    sessionForYard1111().invokeRunnable(() -> {

      BlItem blItem = BlItem.hydrate(inBlItemGkey);
      assertNotNull(blItem);
      BillOfLading bl = blItem.getBlitemBl();
      Serializable defaultCargoLotGkey = getDefaultCargoLotForBlItem(blItem.getPrimaryKey());
      Serializable[] gkey = manifestCargoLotOnVessel(bl.getBlCarrierVisit().getCvId(), "123456", defaultCargoLotGkey, blItem.getBlitemQuantity());
      manifestedCargoLotGkey[0] = gkey[0];
    }).throwIfError();

    return manifestedCargoLotGkey[0];
  }

  /**
   * Returns the key of the lot flagged as default. If more than one lot is flagged the last one
   * wins, and if none is flagged the result is null.
   */
  private Serializable getDefaultCargoLotForBlItem(final Serializable inBlItemGkey) {
    final Serializable[] defaultCargoLotGkey = new Serializable[1];
    sessionForYard1111().invokeRunnable(() -> {
      BlItem blItem = BlItem.hydrate(inBlItemGkey);
      List<CargoLot> cargoLots = blItem.getCargoLotsForBlItem();
      assertTrue("Default cargo lot is not created for" + blItem.getBlitemBl().getBlNbr(), !cargoLots.isEmpty());

      for (CargoLot cargoLot : cargoLots) {
        if (cargoLot.isDefaultLot()) {
          defaultCargoLotGkey[0] = cargoLot.getPrimaryKey();
        }
      }

    }).throwIfError();
    return defaultCargoLotGkey[0];
  }

  /**
   * Returns the one-element array itself; callers read element 0 to get the manifested lot's key.
   */
  private Serializable[] manifestCargoLotOnVessel(
      final String inVvId,
      final String inLocPosition,
      final Serializable inLotGkey,
      final Double inQuantity
  ) {
    final Serializable[] manifestedLotGkey = new Serializable[1];
    sessionForYard1111().invokeRunnable(() -> {
      CargoLot cargoLot = CargoLot.hydrate(inLotGkey);
      CargoLot cargoLotManifested = getCargoMngr().manifestCargoLotOnVessel(inVvId, inLocPosition, cargoLot, inQuantity);
      manifestedLotGkey[0] = cargoLotManifested.getLotGkey();

    }).throwIfError();
    return manifestedLotGkey;
  }

  /**
   * Uses one unique id as the truck id and the trucking company id, and in several other id
   * arguments of createTruckVisit. The visit is created at the "Ingate" stage by a CLERK client,
   * and its next stage is set from inNextStageId.
   */
  private TruckVisitDetails createCargoTruckVisit(final String inGateId, final String inNextStageId) throws BizViolation {
    final TruckVisitDetails[] truckVisitDetails = new TruckVisitDetails[1];
    sessionForYard1111().invokeRunnable(() -> {
      String trkId = getUniqueId("ADHOC", 3);
      TruckingCompany.findOrCreateTruckingCompany(trkId);
      Gate gate = Gate.findGateById(inGateId);
      RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
      TruckVisitDetails visit = roadMgr.createTruckVisit(gate.getGateId(), "Ingate", null, null, (Long) null, trkId, (String) null, trkId, trkId, null, trkId, trkId, null, trkId, null, GateClientTypeEnum.CLERK, null);
      visit.setFieldValue(RoadGuiMetafield.TVDTLS_NEXT_STAGE_ID, inNextStageId);
      truckVisitDetails[0] = visit;

    }).throwIfError();
    return truckVisitDetails[0];
  }

  /**
   * The item quantity is fixed at 100.0 whatever the BL item quantity is; the tests create BL
   * items of 100.0, so the two match.
   */
  private CargoServiceOrderItem createdeliveryOrderItem(final CargoServiceOrder inCrgso, final BlItem inBlItem) {
    final CargoServiceOrderItem[] crgSoItem = new CargoServiceOrderItem[1];
    sessionForYard1111().invokeRunnable(() -> {
      crgSoItem[0] = CargoServiceOrderItem.createCargoServiceOrderItem(inCrgso, inBlItem, 100.0D);
    }).throwIfError();
    return crgSoItem[0];
  }

  /**
   * Creates the order for line operator ADHOC against the active truck visit "LICU7809" at the
   * facility from getFcy111(), with location type TRUCK.
   */
  private CargoServiceOrder createDeliveryOrder() {
    final CargoServiceOrder[] crgSo = new CargoServiceOrder[1];
    sessionForYard1111().invokeRunnable(() -> {
      String lineOpId = "ADHOC";
      LineOperator lineOp = LineOperator.findOrCreateLineOperator(lineOpId);
      CarrierVisit cv = CarrierVisit.findOrCreateActiveTruckVisit(getFcy111(), "LICU7809");
      crgSo[0] = CargoServiceOrder.createCargoServiceOrder(lineOp, null, LocTypeEnum.TRUCK, cv, null, null);
    }).throwIfError();
    return crgSo[0];
  }

  /**
   * Fetches the "cargoManager" bean from Roastery on every call instead of storing it.
   */
  private CargoManager getCargoMngr() {
    return (CargoManager) Roastery.getBean("cargoManager");
  }

  /**
   * Lets the suite run from the command line with JUnit's text runner.
   */
  public static void main(String[] inArgs) {
    TestRunner.run(suite());
  }

  /**
   * Vessel position used by checkLoadedCargoLot for non-import BLs.
   */
  private static String VES_POS = "112233";
  /**
   * Target yard position sent in every cargoLotVan request.
   */
  private static String YARD_POS = "G";
  private UserContext _user;
  /**
   * Used both as the gate id and in the truck visits created at that gate.
   */
  private static String GEN_CARGO_ID = "GENCARGO";
  /**
   * Classpath resource read by createGateGenCargo to build the gate configuration.
   */
  private static String GEN_CARGO_CONFIG = "GenCargoGateConfiguration.xml";
  private static final Logger LOGGER = Logger.getLogger(ArchiveCargoServiceOrderSaTestSuite.class);

}
