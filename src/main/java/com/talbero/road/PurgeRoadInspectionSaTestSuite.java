/*
 * Tests that purging road inspections with archiving switched on removes an old inspection and
 * copies it, and its related rows, into archive entities. Each test first deletes leftovers keyed
 * by fixed ids, then turns on archive-before-purge with one day of retention. It then saves an
 * inspection backdated by 120 hours, runs the purge bean, and queries the results in a fresh
 * transaction. The first test also attaches a bundle, damages and a placard and checks their
 * archive rows. The second checks that the archived inspection gets an archive date. Settings are
 * switched back in finally blocks whatever the outcome.
 */
package com.talbero.road;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.model.Facility;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.model.ArchiveInspectionBundle;
import com.talbero.road.business.model.ArchiveInspectionPlacard;
import com.talbero.road.business.model.ArchiveRoadInspection;
import com.talbero.road.business.model.Bundle;
import com.talbero.road.business.model.RoadInspection;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Contains test cases for archiving and purging RoadInspection entities.
 * <br>
 * With archiving enabled, a purged road inspection, its bundle and its placards are expected to be found
 * in the archive tables, while the inspection and the bundle themselves are deleted.
 */
public class PurgeRoadInspectionSaTestSuite extends BaseRoadTestCase {

    private static final String PREFIX = "PurgeRoadInspection";

    public PurgeRoadInspectionSaTestSuite(String inS) {
        super(inS);
    }

    public void testPurgeArchiveRoadInspection() {
        try {
            // Fixed ids are shared by the cleanup queries, the setup and the final lookups, so all
            // three steps must use the same values.
            String ctrNbr = "INSPCTR1";
            String bndlCtr = "INSPBNDL";
            String placard = "PL1";

            //Clean all entitites
            MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    // The literal matches ctrNbr, so equipment left by an earlier run under this
                    // id is removed before the inspection is created again.
                    InventoryTestUtils.purgeEqType("INSPCTR1");
                }
            });
            assertTrueResponseSuccess(mc);

            // Live and archive rows from earlier runs are deleted so that the unique lookups at
            // the end see only what this run creates. Placard rows are not deleted here, which is
            // why setup reuses an existing placard.
            DomainQuery dq = QueryUtils.createDomainQuery("RoadInspection")
                    .addDqPredicate(PredicateFactory.eq(RoadField.INSP_EQ_ID, ctrNbr));
            deleteEntities(dq);

            dq = QueryUtils.createDomainQuery("ArchiveInspectionBundle")
                    .addDqPredicate(PredicateFactory.eq(RoadArchiveField.AR_BNDL_EQ_ID, bndlCtr));
            deleteEntities(dq);

            dq = QueryUtils.createDomainQuery("ArchiveInspectionPlacard")
                    .addDqPredicate(PredicateFactory.eq(RoadArchiveField.AR_INSPPLACARD_PLACARD_TEXT, placard));
            deleteEntities(dq);

            dq = QueryUtils.createDomainQuery("ArchiveRoadInspection")
                    .addDqPredicate(PredicateFactory.eq(RoadArchiveField.AR_INSP_EQ_ID, ctrNbr));
            deleteEntities(dq);

            dq = QueryUtils.createDomainQuery("Bundle")
                    .addDqPredicate(PredicateFactory.eq(RoadField.BNDL_EQ_ID, bndlCtr));
            deleteEntities(dq);

            // archive special setting
            mc = sessionForCpx11().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    setSetting(ArgoConfig.ARCHIVE_ROAD_INSPECTION_PRIOR_TO_PURGE, Boolean.TRUE);
                    // One day of retention means an inspection created more than 24 hours ago
                    // qualifies for the purge.
                    setSetting(ArgoConfig.PURGE_ROAD_INSPECTION_DAYS_TO_RETAIN, 1);
                }
            });

            getTestUserContextAtYrd1111();

            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    RoadInspection inspection = new RoadInspection();
                    inspection.setFieldValue(RoadField.INSP_EQ_ID, ctrNbr);
                    Facility fcy = Facility.findFacility("FCY111");
                    inspection.setFieldValue(RoadField.INSP_FACILITY, fcy);
                    // This first save gives the inspection its primary key, which the bundle and
                    // the damages record below need.
                    HibernateApi.getInstance().save(inspection);

                    Calendar cal = Calendar.getInstance();
                    // Going back 120 hours puts the created date 5 days in the past, beyond the
                    // one-day retention set above, so the purge selects this inspection.
                    cal.add(Calendar.HOUR, -120);
                    Date oldDate = cal.getTime();

                    inspection.setFieldValue(RoadField.INSP_CREATED, oldDate);
                    HibernateApi.getInstance().save(inspection);

                    Bundle bundle = Bundle.findOrCreateBundle(bndlCtr, inspection, null);
                    HibernateApi.getInstance().save(bundle);

                    // The damages record points to its owner by gkey and entity name, and the
                    // bundle points back through BNDL_DMG. The bundle must already be saved so
                    // that getPrimaryKey returns a key.
                    UnitEquipDamages bundleDmgs = RoadTestUtils.getDamages();
                    bundleDmgs.setFieldValue(InventoryField.DMGS_OWNER_ENTITY_GKEY, bundle.getPrimaryKey());
                    bundleDmgs.setFieldValue(InventoryField.DMGS_OWNER_ENTITY_NAME, "Bundle");
                    HibernateApi.getInstance().save(bundleDmgs);
                    bundle.setFieldValue(RoadField.BNDL_DMG, bundleDmgs.getDmgsGkey());

                    // Reuses the placard with this text if one exists from an earlier run;
                    // otherwise it creates one. This keeps repeated runs from failing on the
                    // placard.
                    final Placard plcard1 = Placard.findPlacard(placard) != null ? Placard.findPlacard(placard)
                            : Placard.createPlacard(placard, null, 454.0d);

                    Set<Placard> plcrdSet = new HashSet<Placard>();
                    plcrdSet.add(plcard1);
                    inspection.attachPlacards(plcrdSet);

                    // The same two-way link as for the bundle, this time with "RoadInspection" as
                    // the owner entity name.
                    UnitEquipDamages inspectionDmgs = RoadTestUtils.getDamages();
                    inspectionDmgs.setFieldValue(InventoryField.DMGS_OWNER_ENTITY_GKEY, inspection.getPrimaryKey());
                    inspectionDmgs.setFieldValue(InventoryField.DMGS_OWNER_ENTITY_NAME, "RoadInspection");
                    HibernateApi.getInstance().save(inspectionDmgs);
                    inspection.setFieldValue(RoadField.INSP_DAMAGES, inspectionDmgs.getDmgsGkey());

                    // The final save stores the attached placards and the damages link on the
                    // inspection.
                    HibernateApi.getInstance().save(inspection);
                }
            });
            assertTrueResponseSuccess(mc);

            // Runs after the setup transaction has finished, so the purge sees the committed,
            // backdated inspection.
            invokePurgeBean();

            // The check runs in a new transaction at facility scope. The live inspection and
            // bundle must be gone, and one archive row each must exist for the inspection, the
            // bundle and the placard.
            mc = sessionForFacility111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    DomainQuery dq = QueryUtils.createDomainQuery("RoadInspection")
                            .addDqPredicate(PredicateFactory.eq(RoadField.INSP_EQ_ID, ctrNbr));
                    RoadInspection inspection = (RoadInspection) HibernateApi.getInstance()
                            .getUniqueEntityByDomainQuery(dq);
                    assertNull(inspection);

                    dq = QueryUtils.createDomainQuery("Bundle")
                            .addDqPredicate(PredicateFactory.eq(RoadField.BNDL_EQ_ID, bndlCtr));
                    Bundle bndl = (Bundle) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
                    assertNull(bndl);

                    dq = QueryUtils.createDomainQuery("ArchiveRoadInspection")
                            .addDqPredicate(PredicateFactory.eq(RoadArchiveField.AR_INSP_EQ_ID, ctrNbr));
                    ArchiveRoadInspection archiveInspection = (ArchiveRoadInspection) HibernateApi.getInstance()
                            .getUniqueEntityByDomainQuery(dq);
                    assertNotNull(archiveInspection);

                    dq = QueryUtils.createDomainQuery("ArchiveInspectionBundle").addDqPredicate(PredicateFactory
                            .eq(RoadArchiveField.AR_BNDL_EQ_ID, bndlCtr));
                    ArchiveInspectionBundle archiveBundle = (ArchiveInspectionBundle) HibernateApi.getInstance()
                            .getUniqueEntityByDomainQuery(dq);
                    assertNotNull(archiveBundle);

                    dq = QueryUtils.createDomainQuery("ArchiveInspectionPlacard").addDqPredicate(PredicateFactory
                            .eq(RoadArchiveField.AR_INSPPLACARD_PLACARD_TEXT, placard));
                    ArchiveInspectionPlacard archivePlacard = (ArchiveInspectionPlacard) HibernateApi.getInstance()
                            .getUniqueEntityByDomainQuery(dq);
                    assertNotNull(archivePlacard);
                }
            });
            // Failed assertions inside the callback are reported through the message collector, so
            // this assertion is what makes the test fail.
            assertTrueResponseSuccess("Purge is failed with errors: ", mc);
        } finally {
            //Reset to default settings
            sessionForCpx11().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    // Only the archive flag is switched back here. Days-to-retain stays at 1 until
                    // the second test resets it to 3000.
                    setSetting(ArgoConfig.ARCHIVE_ROAD_INSPECTION_PRIOR_TO_PURGE, Boolean.FALSE);
                }
            });
        }
    }


    public void testArchivedDateForInspection() {
        try {
            String ctrNrbr = "INSPCTR5";

            // This test uses invokeRunnable with throwIfError, so any error in a session raises an
            // exception instead of being checked through a message collector.
            sessionForYard1111().invokeRunnable(() -> InventoryTestUtils.purgeEqType("INSPCTR5")).throwIfError();

            DomainQuery dq = QueryUtils.createDomainQuery("RoadInspection")
                    .addDqPredicate(PredicateFactory.eq(RoadField.INSP_EQ_ID, ctrNrbr));
            // Only the live and archived inspection rows are cleaned, because this test creates no
            // bundle or placard.
            deleteEntities(dq);

            dq = QueryUtils.createDomainQuery("ArchiveRoadInspection")
                    .addDqPredicate(PredicateFactory.eq(RoadArchiveField.AR_INSP_EQ_ID, ctrNrbr));
            deleteEntities(dq);

            sessionForCpx11().invokeRunnable(() -> {
                        setSetting(ArgoConfig.ARCHIVE_ROAD_INSPECTION_PRIOR_TO_PURGE, Boolean.TRUE);
                        setSetting(ArgoConfig.PURGE_ROAD_INSPECTION_DAYS_TO_RETAIN, 1);
                    }
            ).throwIfError();


            sessionForYard1111().invokeRunnable(() -> {
                            RoadInspection inspection = new RoadInspection();
                            inspection.setFieldValue(RoadField.INSP_EQ_ID, ctrNrbr);
                            Facility fcy = Facility.findFacility("FCY111");
                            inspection.setFieldValue(RoadField.INSP_FACILITY, fcy);
                            HibernateApi.getInstance().save(inspection);

                            Calendar cal = Calendar.getInstance();
                            // The same 120-hour backdating as the first test, well past the
                            // one-day retention.
                            cal.add(Calendar.HOUR, -120);
                            Date oldDate = cal.getTime();

                            inspection.setFieldValue(RoadField.INSP_CREATED, oldDate);
                            HibernateApi.getInstance().save(inspection);
                        }
            ).throwIfError();

            invokePurgeBean();

            sessionForFacility111().invokeRunnable(() -> {
                        DomainQuery dqry = QueryUtils.createDomainQuery("RoadInspection")
                                .addDqPredicate(PredicateFactory.eq(RoadField.INSP_EQ_ID, ctrNrbr));
                        RoadInspection inspection = (RoadInspection) HibernateApi.getInstance()
                                .getUniqueEntityByDomainQuery(dqry);
                        assertNull(inspection);

                        dqry = QueryUtils.createDomainQuery("ArchiveRoadInspection")
                                .addDqPredicate(PredicateFactory.eq(RoadArchiveField.AR_INSP_EQ_ID, ctrNrbr));
                        ArchiveRoadInspection archiveInspection = (ArchiveRoadInspection) HibernateApi.getInstance()
                                .getUniqueEntityByDomainQuery(dqry);
                        assertNotNull(archiveInspection);
                        // Checks that archiving stamps the archive date on the archived row, not
                        // just that the row exists.
                        assertNotNull(archiveInspection.getArInspArchiveDate());
                    }
            ).throwIfError();
        } finally {
            //Reset to default settings
            sessionForCpx11().invokeRunnable(() -> {
                        setSetting(ArgoConfig.ARCHIVE_ROAD_INSPECTION_PRIOR_TO_PURGE, Boolean.FALSE);
                        // Both settings are reset, with a 3000-day retention so that other suites
                        // do not purge recent inspections.
                        setSetting(ArgoConfig.PURGE_ROAD_INSPECTION_DAYS_TO_RETAIN, 3000);
                    }
            ).throwIfError();
        }
    }

    /**
     * Get the test prefix.
     */
    @Override
    protected String getPrefix() {
        return PREFIX;
    }

}
