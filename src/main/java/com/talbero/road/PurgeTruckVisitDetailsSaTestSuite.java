/*
 * Tests purging a truck visit whose transaction carries placards and documents, under the purge
 * settings ARGOARCHIVE007 and ARGOARCHIVE006. The test method runs a receive-export gate
 * transaction through the TestRE helper and stores the visit and transaction gkeys in fields. It
 * then adds three documents to that transaction. prepareForPurge reads those gkeys to backdate
 * both created dates, and tearDown runs the purge bean for the stored visit gkey before the parent
 * teardown.
 */
package com.talbero.road;

import com.talbero.argo.ArgoArchiveField;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.test.IArchiveTestCase;
import com.talbero.argo.test.annotation.PurgeEntity;
import com.talbero.argo.test.annotation.PurgeSettings;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.BaseMatsonTaskTestCase;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.model.Document;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Test suite for purging a truck visit together with its transaction, the transaction placards
 * and the transaction documents.
 */
@PurgeSettings({ @PurgeEntity("ARGOARCHIVE007"), @PurgeEntity("ARGOARCHIVE006") })
public class PurgeTruckVisitDetailsSaTestSuite extends BaseMatsonTaskTestCase implements IArchiveTestCase {

  private TranStatusEnum _tranStatus;
  /**
   * Gkey of the truck transaction created by the test.
   */
  private Long _tranGkey;

  /**
   * Gkey of the truck visit details created by the test.
   */
  private Long _tvdtlsGkey;

  public PurgeTruckVisitDetailsSaTestSuite(String inTestName) {
    super(inTestName);
  }

  @Override
  public void tearDown() throws Exception {
    // The visit is purged by its gkey, matched against the archive field that holds the original
    // visit gkey. The parent teardown runs only after this purge.
    invokePurgeBean(getTestUserContextAtCpx11(),
            TruckVisitDetails.class,
            ArgoArchiveField.AR_CVD_ORIGINAL_GKEY,
            new Serializable[]{_tvdtlsGkey});
    super.tearDown();
  }

  /**
   * Tests purging of a TruckVisitDetails entity whose transaction has placards.
   */
  public void testPurgeTruckVisitDetailsWithTranPlacards() {
    // Unique ids with prefixes keep repeated runs from clashing with data that earlier runs left
    // behind.
    final String ctrId = ArgoTestUtil.getUniqueId("TVTU");
    final String chsId = ArgoTestUtil.getUniqueId("CHSU");
    final String eqoNbr = ArgoTestUtil.getUniqueId("TVB", 5);
    final String trkcId = ArgoTestUtil.getUniqueId("TPVP", 4);
    final String visitId = ArgoTestUtil.getUniqueId("CVN", 5);
    receiveExportToArchive(ctrId, chsId, eqoNbr, visitId, trkcId);
    // Without a visit gkey, the document setup and the purge in tearDown have nothing to work on.
    assertNotNull("Entity creation failed, cannot continue...", _tvdtlsGkey);
    createDocumentForTransaction();
  }

  private void receiveExportToArchive(final String inCtrId, final String inChsId, final String inBkgNbr, final String inVvId, final String inTrkId) {
    final String driverLicenseNbr = "LGKLICENSE0123456789";
    String drvName = getUniqueId("VND", 5);
    String drvLNbr = getUniqueId("BVL", 5);
    // The return value is ignored; only drvName, drvLNbr and batNbr are used below.
    getUniqueId("AVL", 5);
    String batNbr = getUniqueId("VA", 2);
    String flexVal = "Y (YES) (OPTION NO LONGER EXISTS) (OPTION NO LONGER EXISTS) (OPTION NO LONGER EXISTS) (OPTION NO LONGER EXISTS) (OPTION NO LONGER EXISTS) " +
            "(OPTION NO LONGER EXISTS) (OPTION NO LONGER EXISTS) (OPTION NO LONGER EXISTS) (OPTION NO LONGER EXISTS)";

    // The reference data is created in its own session, which is closed before the gate flow opens
    // its own.
    startHibernateAtYard1111();
    findOrCreateTestCtr(inCtrId, "2200", "MAT");
    findOrCreateTestChs(inChsId);
    com.talbero.argo.business.reference.EquipType eqType = EquipType.findOrCreateEquipType("2200");
    Booking bkg = getBooking(inBkgNbr, inVvId);
    EquipmentOrderItem.findOrCreateOrderItem(bkg, 99L, eqType);
    // Each value object carries the gkey of a newly created placard. Both are passed to the gate
    // transaction through setPlacardVao, so the transaction ends up with two placards.
    ValueObject pcVao1 = new ValueObject("FORM_TRAN_PLACARDS_VHC");
    Placard placard = Placard.createPlacard(ArgoTestUtil.getUniqueId("PC", 4), "Test PC", 5D);
    pcVao1.setFieldValue(InventoryField.PLACARD_GKEY, placard.getPlacardGkey());
    ValueObject pcVao2 = new ValueObject("FORM_TRAN_PLACARDS_VHC");
    Placard placard2 = Placard.createPlacard(ArgoTestUtil.getUniqueId("PC2", 4), "Test PC2", 25D);
    pcVao2.setFieldValue(InventoryField.PLACARD_GKEY, placard2.getPlacardGkey());
    endHibernate();

    BaseMatsonTaskTestCase.TestRE re = getRE(drvLNbr, batNbr, drvName, inTrkId);
    re.includeTask("rejectCommodityRequired");
    // Builds the transaction with the container, own chassis, weight, seal, booking, rail tank,
    // placards and a long flex value. It then saves it and advances it one stage.
    re.setCtrNbr(inCtrId).setOwnChassis().setGrossWt(GROSS_WEIGHT).setVgmWt(null).setSealValues("S IN", null, null, null).setBkg(bkg).setRailTank(TankRailTypeEnum.BOTH).setPlacardVao(new ValueHolder[]{pcVao1, pcVao2}).setTranFlexFields(RoadField.TRAN_UFV_FLEX_STRING09, flexVal).save().proceedToNextStage();
    assertTrueResponseSuccess(re.getResponse());
    TestUtils.assertTrueResponseSuccess(re.getResponse());
    // The gkeys are kept in fields because the later methods and tearDown run in separate sessions
    // and look the entities up again by key.
    _tvdtlsGkey = re.getTvdtlsGkey();
    _tranGkey = re.getTranGkey(0);
    startHibernateAtYard1111();
    TruckTransaction tran = TruckTransaction.hydrate(_tranGkey);
    assertNotNull(tran);
    LOGGER.error("Preparing tran for purge..." + tran.getTranNbr());

    TruckVisitDetails tvdtls = TruckVisitDetails.hydrate(_tvdtlsGkey);
    tvdtls.setFieldValue(RoadField.TVDTLS_TRUCK_LICENSE_NBR, "123456789012345");
    tvdtls.setFieldValue(RoadField.TVDTLS_DRIVER_LICENSE_NBR, driverLicenseNbr);
    LOGGER.error("Preparing visit for purge..." + tvdtls.getTvdtlsTruckId());
    endHibernate();
  }

  private void createDocumentForTransaction() {
    // One document per type. Each type is found or created with usage ANY.
    final String[] docTypeIds = {"ARCHIVE_V1", "ARCHIVE_V2", "ARCHIVE_V3"};
    startHibernateAtYard1111();
    TruckTransaction tran = TruckTransaction.hydrate(_tranGkey);
    Set<Document> docSet = new HashSet<Document>();
    for (String docId : docTypeIds) {
      DocumentType docType = DocumentType.findOrCreateDocumentType(docId, "TEST DOC ARCHIVE", DocTypeUsageEnum.ANY);
      Document doc = Document.createDocument(docType, null, null, tran, "DUMMY DOC DATA ONE");
      docSet.add(doc);
      // The same set is assigned on every pass as it grows, so after the last pass the transaction
      // holds all three documents.
      tran.setTranDocuments(docSet);
    }
    endHibernate();
  }

  /**
   * Backdates the created time of the truck transaction and the truck visit so that both qualify for purging.
   */
  public void prepareForPurge () {
    // The transaction and the visit are backdated separately, each using the date returned for its
    // own days-to-retain setting.
    Date newDateForTruckTran = getValidDateForPurging(ArgoConfig.PURGE_TRUCK_TRANSACTION_DAYS_TO_RETAIN);
    startHibernateAtYard1111();
    TruckTransaction tran = TruckTransaction.hydrate(_tranGkey);
    assertNotNull(tran);
    LOGGER.error("Preparing tran for purge..." + tran.getTranNbr());
    tran.setTranNextStageId(null);
    tran.setFieldValue(RoadField.TRAN_CREATED, newDateForTruckTran);
    endHibernate();

    Date newDateForTvdtls = getValidDateForPurging(ArgoConfig.PURGE_TRUCK_VISITS_DAYS_TO_RETAIN);
    startHibernateAtYard1111();
    TruckVisitDetails tvdtls = TruckVisitDetails.hydrate(_tvdtlsGkey);

    tvdtls.setFieldValue(RoadField.TVDTLS_CREATED, newDateForTvdtls);
    LOGGER.error("Preparing visit for purge..." + tvdtls.getTvdtlsTruckId());
    endHibernate();
  }

  // Adds no checks of its own.
  @Override
  public void doCustomValidation(HibernatingEntity inEntity) {
  }

}
