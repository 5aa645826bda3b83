/*
 * Tests that purging a gate truck transaction also deletes the records attached to it. Each test
 * first runs a TestRE or TestRM gate transaction through a helper, which stores the transaction
 * and truck visit keys in fields; prepareForPurge uses both keys to back-date the records, so it
 * can only run after one of those helpers. invokePurgeBean then purges by original transaction
 * key. The damages test additionally attaches damages and documents, captures the damage keys,
 * purges, and checks each damage row is gone.
 */
package com.talbero.road;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.test.IArchiveTestCase;
import com.talbero.argo.test.annotation.PurgeEntity;
import com.talbero.argo.test.annotation.PurgeSettings;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.BaseMatsonTaskTestCase;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.model.Document;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionBundle;
import com.talbero.road.business.model.TruckVisitDetails;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import junit.framework.TestCase;

import org.apache.commons.collections.CollectionUtils;

/**
 * Two archive entities are listed by id for the purge test framework; no code in this class reads
 * them.
 */
@PurgeSettings({
        @PurgeEntity("ARGOARCHIVE007"),
        @PurgeEntity("ARGOARCHIVE006")
})
public class PurgeGateTransactionSaTestSuite extends BaseMatsonTaskTestCase implements IArchiveTestCase {
    // Status that prepareForPurge writes onto the transaction; it stays null until setTranStatus
    // is called.
    private TranStatusEnum _tranStatus;
    // Key of the truck transaction made by the last receive helper; tests assert it is non-null
    // before purging, and both the purge call and prepareForPurge use it.
    private Long _originalEntityGkey;
    // Key of that transaction's truck visit, read only by prepareForPurge to back-date the visit.
    private Long _tvdtlsGkey;

    // JUnit 3 style constructor passing the test name to the base case.
    public PurgeGateTransactionSaTestSuite(String inS) {
        super(inS);
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Test '0'th backup level purge of Gate Truck Transaction.
     *
     * Containers in special condition (damages, accessories...) should be purged.
     */

    public void testPurgeTruckTransaction() {
        // Each id gets a fixed prefix plus a unique part, so every run creates its own container,
        // chassis, booking, trucker and visit instead of finding ones left by earlier runs.
        final String ctrId      = ArgoTestUtil.getUniqueId("TPTU");
        final String chsId      = ArgoTestUtil.getUniqueId("CHSU");
        String eqoNbr   = ArgoTestUtil.getUniqueId("TPB", 5);
        String trkcId   = ArgoTestUtil.getUniqueId("TPTP", 4);
        String visitId   = ArgoTestUtil.getUniqueId("CPN", 5);

        // Fills _originalEntityGkey and _tvdtlsGkey, which the rest of the test depends on.
        receiveExportToArchive(ctrId, chsId, eqoNbr, visitId, trkcId);

        assertNotNull("Entity creation failed, cannot continue...", _originalEntityGkey);
        // First transaction attaches four damage records to the transaction, then creates a bundle
        // for the container with a fifth damage record owned by the bundle.
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckTransaction transaction  = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class,_originalEntityGkey);
                UnitEquipDamages ctrDmg = RoadTestUtils.getDamages();
                // Owner key and entity name tie each damage record to this transaction.
                ctrDmg.setFieldValue(InventoryField.DMGS_OWNER_ENTITY_GKEY,transaction.getPrimaryKey());
                ctrDmg.setFieldValue(InventoryField.DMGS_OWNER_ENTITY_NAME,"TruckTransaction");
                transaction.setTranCtrDmg(ctrDmg);
                UnitEquipDamages chsDmg = RoadTestUtils.getDamages();
                chsDmg.setFieldValue(InventoryField.DMGS_OWNER_ENTITY_GKEY,transaction.getPrimaryKey());
                chsDmg.setFieldValue(InventoryField.DMGS_OWNER_ENTITY_NAME,"TruckTransaction");
                transaction.setTranChsDmg(chsDmg);
                UnitEquipDamages ctrAccDmg = RoadTestUtils.getDamages();
                ctrAccDmg.setFieldValue(InventoryField.DMGS_OWNER_ENTITY_GKEY,transaction.getPrimaryKey());
                ctrAccDmg.setFieldValue(InventoryField.DMGS_OWNER_ENTITY_NAME,"TruckTransaction");
                transaction.setTranCtrAccDamage(ctrAccDmg);
                UnitEquipDamages chsAccDmg = RoadTestUtils.getDamages();
                chsAccDmg.setFieldValue(InventoryField.DMGS_OWNER_ENTITY_GKEY,transaction.getPrimaryKey());
                chsAccDmg.setFieldValue(InventoryField.DMGS_OWNER_ENTITY_NAME,"TruckTransaction");
                transaction.setTranChsAccDamage(chsAccDmg);
                transaction.setTranCtrIsDamaged(true);
                // The bundle damage is owned by the bundle's key and entity name, not the
                // transaction's.
                TruckTransactionBundle bundle = TruckTransactionBundle.create(transaction,ctrId);
                UnitEquipDamages tranBundleDamage = RoadTestUtils.getDamages();
                tranBundleDamage.setFieldValue(InventoryField.DMGS_OWNER_ENTITY_GKEY,bundle.getPrimaryKey());
                tranBundleDamage.setFieldValue(InventoryField.DMGS_OWNER_ENTITY_NAME,"TruckTransactionBundle");
                // Unlike the four transaction damages, which are only set on the loaded
                // transaction, the bundle damage and the bundle are saved explicitly.
                HibernateApi.getInstance().save(tranBundleDamage);
                bundle.setTranbundleDamages(tranBundleDamage);
                HibernateApi.getInstance().save(bundle);
            }
        });
        TestUtils.assertTrueResponseSuccess( mc );
        // Adds three documents to the transaction; the checks after the purge cover damages only.
        createDocumentForTransaction();

        // One-element arrays let the anonymous callback pass keys back out, since it may only
        // capture final locals.
        final Serializable[] ctrDmgGkey = new Serializable[1];
        final Serializable[] chsDmgGkey = new Serializable[1];
        final Serializable[] ctrAccDmgGkey = new Serializable[1];
        final Serializable[] chsAccDmgGkey = new Serializable[1];
        final Serializable[] bundleDmgGkey = new Serializable[1];
        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Second transaction reloads the transaction after the first one committed, so the
                // keys read here belong to persisted rows.
                TruckTransaction transaction  = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class,_originalEntityGkey);
                ctrDmgGkey[0] = transaction.getTranCtrDmg().getDmgsGkey();
                chsDmgGkey[0] = transaction.getTranChsDmg().getDmgsGkey();
                ctrAccDmgGkey[0] = transaction.getTranCtrAccDamage().getDmgsGkey();
                chsAccDmgGkey[0] = transaction.getTranChsAccDamage().getDmgsGkey();
                Set<TruckTransactionBundle> transactionBundleSet = transaction.getTranBundle();
                // Only the first bundle from the set is read; with more than one bundle, which one
                // is taken depends on set iteration order.
                TestCase.assertTrue("Transaction Bundle Set is empty ",CollectionUtils.isNotEmpty(transactionBundleSet));
                UnitEquipDamages bundleDmgs = transactionBundleSet.iterator().next().getTranbundleDmg();
                TestCase.assertNotNull("Transaction Bundle Damage is null ",bundleDmgs);
                bundleDmgGkey[0] = bundleDmgs.getDmgsGkey();
            }
        });
        // The bundle damage key is not asserted here; the bundle damage itself was asserted
        // non-null inside the transaction.
        assertNotNull("Container Damages is not found.", ctrDmgGkey[0]);
        assertNotNull("Chassis Damages is not found.", chsDmgGkey[0]);
        assertNotNull("Container Accessory Damages is not found.", ctrAccDmgGkey[0]);
        assertNotNull("Chassis Accessory Damages is not found.", chsAccDmgGkey[0]);


        // Purges the single transaction selected through its archive original-gkey field, under
        // the test user context.
        invokePurgeBean(getTestUserContextAtCpx11(), TruckTransaction.class, RoadArchiveField.AR_TRAN_ORIGINAL_GKEY, new Serializable[]{_originalEntityGkey});
        // Hibernate get returns null for a missing row, unlike load, so each null confirms a
        // damage record was deleted.
        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitEquipDamages ctrDmgs  = (UnitEquipDamages) HibernateApi.getInstance().get(UnitEquipDamages.class,ctrDmgGkey[0]);
                TestCase.assertNull("Container Damages is not purged and found.",  ctrDmgs );
                UnitEquipDamages chsDmgs  = (UnitEquipDamages) HibernateApi.getInstance().get(UnitEquipDamages.class,chsDmgGkey[0]);
                TestCase.assertNull("Chassis Damages is not purged and found.",  chsDmgs );
                UnitEquipDamages ctrAccDmgs  = (UnitEquipDamages) HibernateApi.getInstance().get(UnitEquipDamages.class,ctrAccDmgGkey[0]);
                TestCase.assertNull("Container Accessory Damages is not purged and found.",  ctrAccDmgs );
                UnitEquipDamages chsAccDmgs  = (UnitEquipDamages) HibernateApi.getInstance().get(UnitEquipDamages.class,chsAccDmgGkey[0]);
                TestCase.assertNull("Chassis Accessory Damages is not purged and found.",  chsAccDmgs );
                UnitEquipDamages bundleDmgs  = (UnitEquipDamages) HibernateApi.getInstance().get(UnitEquipDamages.class,bundleDmgGkey[0]);
                TestCase.assertNull("Bundle Damages is not purged and found.",  bundleDmgs );
            }
        });
        TestUtils.assertTrueResponseSuccess( mc );
    }
    /**
     * Test '0'th backup level purge of Gate Truck Transaction where Delivery Receipt (with placard values) created on que screen.
     *
     * Containers in special condition (damages, accessories...) should be purged.
     */

    public void testPurgeReTruckTransactionWithPlacards() {
        final String ctrId      = ArgoTestUtil.getUniqueId("TPTU");
        final String chsId      = ArgoTestUtil.getUniqueId("CHSU");
        String eqoNbr   = ArgoTestUtil.getUniqueId("TPB", 5);
        String trkcId   = ArgoTestUtil.getUniqueId("TPTP", 4);
        String visitId   = ArgoTestUtil.getUniqueId("CPN", 5);

        // Same set-up as the damages test but with no damages or documents added; the test has no
        // assertions after the purge.
        receiveExportToArchive(ctrId, chsId, eqoNbr, visitId, trkcId);

        assertNotNull("Entity creation failed, cannot continue...", _originalEntityGkey);

        invokePurgeBean(getTestUserContextAtCpx11(), TruckTransaction.class, RoadArchiveField.AR_TRAN_ORIGINAL_GKEY, new Serializable[]{_originalEntityGkey});
    }

    /**
     * Test '0'th backup level purge of Gate Truck Transaction where Receive tran (with placard values) created on que screen.
     *
     * Containers in special condition (damages, accessories...) should be purged.
     */

    public void testPurgeRmTruckTransactionWithPlacards() {
        final String ctrId      = ArgoTestUtil.getUniqueId("TPTU");
        final String chsId      = ArgoTestUtil.getUniqueId("CHSU");
        String eqoNbr   = ArgoTestUtil.getUniqueId("TPB", 5);
        String trkcId   = ArgoTestUtil.getUniqueId("TPTP", 4);
        String visitId   = ArgoTestUtil.getUniqueId("CPN", 5);

        // Uses the receive-empty helper, whose placard row uses a different field key from the
        // export helper.
        receiveEmptyToArchive(ctrId, chsId, eqoNbr, visitId, trkcId);

        assertNotNull("Entity creation failed, cannot continue...", _originalEntityGkey);

        invokePurgeBean(getTestUserContextAtCpx11(), TruckTransaction.class, RoadArchiveField.AR_TRAN_ORIGINAL_GKEY, new Serializable[]{_originalEntityGkey});
    }

    /**
     * receive full export.
     * @param inCtrId
     * @param inChsId
     * @param inBkgNbr
     * @param inVvId
     * @param inTrkId
     */
    private void receiveExportToArchive(String inCtrId, String inChsId, String inBkgNbr, String inVvId, String inTrkId) {

        // drvName, drvLNbr and batNbr are unique per run and go into the TestRE.
        String drvName   	   = getUniqueId("AND", 5);
        String drvLNbr      = getUniqueId("BAL", 5);
        // The returned id is unused; the call only draws another unique id.
        getUniqueId("ANL", 5);
        String batNbr       = getUniqueId("BA", 2);

        // Set-up lookups and creations run in a Hibernate session opened here and closed by
        // endHibernate before the TestRE steps.
        startHibernateAtYard1111();

        // Container with arguments '2200' and 'MAT', plus a chassis, found or created by id.
        findOrCreateTestCtr(inCtrId, "2200", "MAT");
        findOrCreateTestChs(inChsId);

        EquipType eqType = EquipType.findOrCreateEquipType("2200");
        Booking bkg = getBooking(inBkgNbr, inVvId);
        // Adds an order item of type 2200 with quantity 99 to the booking, matching the
        // container's type.
        EquipmentOrderItem.findOrCreateOrderItem(bkg, 99L, eqType);
        // Placard row for the transaction form, carrying only the placard key under
        // InventoryField.PLACARD_GKEY.
        ValueObject placardVao = new ValueObject("FORM_TRAN_PLACARDS_VHC");
        // Placard with a unique id, description 'Test PC' and the value 5; only its key is used
        // afterwards.
        Placard placard = Placard.createPlacard(ArgoTestUtil.getUniqueId("PC", 4), "Test PC", 5d);
        placardVao.setFieldValue(InventoryField.PLACARD_GKEY, placard.getPlacardGkey());
        endHibernate();

        // Sets container, own chassis, weights, one seal, booking, rail tank BOTH and the placard
        // row, saves, then moves to the next stage.
        TestRE re = getRE(drvLNbr, batNbr, drvName, inTrkId);
        re.setCtrNbr(inCtrId).
                setOwnChassis().
                setGrossWt(GROSS_WEIGHT).
                setVgmWt(null).
                setSealValues("S IN", null, null, null).
                setBkg(bkg).
                setRailTank(TankRailTypeEnum.BOTH).
                setPlacardVao(new ValueHolder[]{placardVao}).
                save().
                proceedToNextStage();
        // Both success assertions check the same response.
        assertTrueResponseSuccess(re.getResponse());
        TestUtils.assertTrueResponseSuccess(re.getResponse());
        // Index 0 takes the first transaction of the visit as the one to purge.
        _tvdtlsGkey     = re.getTvdtlsGkey();
        _originalEntityGkey   = re.getTranGkey(0);
    }
    // Same as receiveExportToArchive except it uses TestRM with a chassis number, keys the placard
    // under RoadField.TRANPLACARD_PLACARD and only saves without moving to the next stage.
    private void receiveEmptyToArchive(String inCtrId, String inChsId, String inBkgNbr, String inVvId, String inTrkId) {

        String drvName   	= getUniqueId("AND", 5);
        String drvLNbr      = getUniqueId("BAL", 5);
        getUniqueId("ANL", 5);
        String batNbr       = getUniqueId("BA", 2);

        startHibernateAtYard1111();

        findOrCreateTestCtr(inCtrId, "2200", "MAT");
        findOrCreateTestChs(inChsId);

        EquipType eqType = EquipType.findOrCreateEquipType("2200");
        Booking bkg = getBooking(inBkgNbr, inVvId);
        EquipmentOrderItem.findOrCreateOrderItem(bkg, 99L, eqType);
        ValueObject placardVao = new ValueObject("FORM_TRAN_PLACARDS_VHC");
        Placard placard = Placard.createPlacard(ArgoTestUtil.getUniqueId("PC", 4), "Test PC", 5d);
        placardVao.setFieldValue(RoadField.TRANPLACARD_PLACARD, placard.getPlacardGkey());
        endHibernate();

        TestRM rm = getRM(drvLNbr, batNbr, drvName, inTrkId);
        rm.setCtrNbr(inCtrId).
                setChsNbr(inChsId).
                setBkg(bkg).
                setPlacardVao(new ValueHolder[]{placardVao}).
                save();
        // Fails the test if the save reported errors, before the keys are read.
        TestUtils.assertTrueResponseSuccess(rm.getResponse());
        _tvdtlsGkey     = rm.getTvdtlsGkey();
        _originalEntityGkey = rm.getTranGkey(0);
    }
    // Creates three documents of types ARCHIVE_D1 to ARCHIVE_D3, each type found or created with
    // usage ANY, on the transaction inside its own Hibernate session.
    private void createDocumentForTransaction() {

        String[] docTypeIds = new String[] { "ARCHIVE_D1", "ARCHIVE_D2", "ARCHIVE_D3" };
        startHibernateAtYard1111();
        // Needs _originalEntityGkey from a receive helper.
        TruckTransaction tran	= TruckTransaction.hydrate(_originalEntityGkey);
        Document doc;
        DocumentType docType;
        Set<Document> docSet = new HashSet<Document>();
        for (String docId : docTypeIds) {
            docType = DocumentType.findOrCreateDocumentType(docId, "TEST DOC FOR ARCHIVE", DocTypeUsageEnum.ANY);
            doc = Document.createDocument(docType, null, null, tran, "DUMMY DOC DATA ONE");
            docSet.add(doc);
            // The same growing set is assigned on each pass, so after the loop the transaction
            // holds all three documents.
            tran.setTranDocuments(docSet);
        }
        endHibernate();
    }

    /**
     * Sets the necessary fields on an entity for purging.  Purging may require an
     * entity to be completed or cancelled, or perhaps having its created date changed
     * retroactively for checking against a set number of days to retain it. Each test
     * will know whats needed and do it here.
     */
    public void prepareForPurge() {
        // Because there are 2 entities that need to be purged, both tran and tvdtls purge numbers are checked
        // push the tran back past the backup wait time plus extra so it will be immediately purged
        Date newDateForTruckTran = getValidDateForPurging(ArgoConfig.PURGE_TRUCK_TRANSACTION_DAYS_TO_RETAIN);
        // Transaction changes are made and committed in one session before the visit is changed in
        // a second.
        startHibernateAtYard1111();

        // hydrate needs _originalEntityGkey from a receive helper, so this must run after one of
        // them.
        TruckTransaction tran = TruckTransaction.hydrate(_originalEntityGkey);

        assertNotNull(tran);

        // change the tran next stage to null  (ready to purge)
        tran.setTranNextStageId(null);

        // Status comes from _tranStatus; if setTranStatus was never called, the status is set to
        // null.
        tran.setTranStatus(getTranStatus());
        tran.setFieldValue(RoadField.TRAN_CREATED, newDateForTruckTran);
        endHibernate();

        // The visit date uses the truck-visit retention setting rather than the transaction one.
        Date newDateForTvdtls = getValidDateForPurging(ArgoConfig.PURGE_TRUCK_VISITS_DAYS_TO_RETAIN);
        startHibernateAtYard1111();
        // Needs _tvdtlsGkey, set by the same receive helper as the transaction key.
        TruckVisitDetails tvdtls = TruckVisitDetails.hydrate(_tvdtlsGkey);
        tvdtls.setFieldValue(RoadField.TVDTLS_CREATED, newDateForTvdtls);
        endHibernate();
    }

    // Adds no check on the purged entity; the damages test does its own checks after the purge.
    public void doCustomValidation(HibernatingEntity inEntity) { // Empty custom validation sub class.
    }

    // Getter and setter let a caller choose the status that prepareForPurge applies.
    public TranStatusEnum getTranStatus() {
		return _tranStatus;
	}

    public void setTranStatus( TranStatusEnum inTranStatus ) {
     	_tranStatus = inTranStatus;
    }
}
