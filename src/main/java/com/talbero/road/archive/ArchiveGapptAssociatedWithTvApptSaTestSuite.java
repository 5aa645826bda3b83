/*
 * Integration tests for the road purge job, run against the "roadPurgeManager" bean with
 * gate-appointment archiving switched on in setUp. Each test creates gate appointments and links
 * them to a truck visit appointment. It back-dates them so the purge picks them up, runs the
 * purge, and queries the live and archive tables in a fresh session. Every step runs in its own
 * sessionForYard1111 or sessionForCpx11 runnable, so each later step sees what the earlier one
 * committed. Local arrays carry keys and numbers out of the lambdas. Two tests then back-date the
 * archive rows and purge again, checking that archive retention removes them under the
 * created-date and archived-date modes.
 */
package com.talbero.road.archive;

import com.google.common.collect.Lists;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.TestArchiveSetting;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.IArchiveTestUtils;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadArchiveApptsField;
import com.talbero.road.business.appointment.model.ArchiveGateAppointment;
import com.talbero.road.business.appointment.model.ArchiveTruckVisitAppointment;
import com.talbero.road.business.appointment.model.BaseTruckVisitAppointmentTestCase;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.services.ServicesField;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Builds on the base truck visit appointment test case, which supplies the session helpers, the
 * appointment factories, the date helpers and _hibernateApi used by every test here.
 */
public class ArchiveGapptAssociatedWithTvApptSaTestSuite extends BaseTruckVisitAppointmentTestCase {

    public ArchiveGapptAssociatedWithTvApptSaTestSuite(final String inS) {
        super(inS);
    }

    /**
     * JUnit 3 style suite; the reflective TestSuite constructor gathers each public test* method
     * of this class.
     */
    public static Test suite() {
        return new TestSuite(ArchiveGapptAssociatedWithTvApptSaTestSuite.class);
    }

    /**
     * After the base setup, applies ARCHIVE_SETTING_CONFIG_LIST in a sessionForCpx11 runnable, so
     * every test starts with archiving before purge enabled and the purge thread count set.
     */
    protected void setUp() throws Exception {
        super.setUp();
        sessionForCpx11().invokeRunnable(() -> {
            // Collectors.toMap throws IllegalStateException when two entries share a Config, so
            // each setting may appear only once in the list.
            Map<Config, Object> map = ARCHIVE_SETTING_CONFIG_LIST.stream().collect(Collectors.toMap(TestArchiveSetting::getConfig, TestArchiveSetting::getValue));
            map.forEach((inConfig, inValue) -> setSetting(inConfig, inValue));
        });
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Checks that purging gate appointments tied to a truck visit appointment writes one archive
     * row per gate appointment plus an archive row for the visit, even though only the gate
     * appointments were back-dated.
     */
    public void testArchiveGapptWithTvAppt() {
        // Four gate appointments with the same getDate arguments: one PUM, one PUI and two DOM, so
        // the archive count below has to cover mixed subtypes and a repeated subtype.
        Serializable[] gateApptGkeys = new Serializable[4];
        gateApptGkeys[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM, getDate(4, 14, 30, 0, 0).getTime()));
        gateApptGkeys[1] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUI, getDate(4, 14, 30, 0, 0).getTime()));
        gateApptGkeys[2] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOM, getDate(4, 14, 30, 0, 0).getTime()));
        gateApptGkeys[3] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOM, getDate(4, 14, 30, 0, 0).getTime()));

        // The factory result is cast to Long before widening to Serializable, so the visit key
        // must be a Long; the key is reused for hydrate calls and archive lookups in later
        // sessions.
        Serializable tvApptGkey = (Long) createTruckVisitAppointment(getTruckVisitApptFcs(null));
        // Association runs in its own session and ends with throwIfError, so an error raised
        // inside the runnable fails the test here rather than being swallowed by the session
        // wrapper.
        sessionForYard1111().invokeRunnable(() -> {
            GateAppointment gappt1 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkeys[0]);
            GateAppointment gappt2 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkeys[1]);
            GateAppointment gappt3 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkeys[2]);
            GateAppointment gappt4 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkeys[3]);
            TruckVisitAppointment tva = TruckVisitAppointment.hydrate(tvApptGkey);

            GateAppointment[] gappts = new GateAppointment[]{gappt1, gappt2, gappt3, gappt4};
            try{
                // CLERK client type with a null third argument; a BizViolation from the
                // association is turned into a test failure by failOnException instead of escaping
                // the lambda.
                tva.associateGateAppointments(gappts, GateClientTypeEnum.CLERK, null);
            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            // The cutoff comes from the helper that derives a purge-eligible date from
            // PURGE_GATE_APPOINTMENTS; writing it into the requested date is the only aging step,
            // so without it the purge below would leave these appointments alone.
            Date cutoff = getValidDateForPurging(ArgoConfig.PURGE_GATE_APPOINTMENTS);
            TruckVisitAppointment truckVisitAppointment = TruckVisitAppointment.hydrate(tvApptGkey);
            // Only the visit's active appointments are aged, which here are exactly the four
            // linked above; the visit appointment's own requested date stays untouched.
            for (GateAppointment gateAppointment : truckVisitAppointment.getActiveAppointments()) {
                gateAppointment.setGapptRequestedDate(cutoff);
            }
        }).throwIfError();

        // Runs the purge synchronously under the Cpx11 test user context, between the aging
        // session and the verifying session.
        IArchiveTestUtils.invokePurgeBean(getTestUserContextAtCpx11(), "roadPurgeManager");

        sessionForYard1111().invokeRunnable(() -> {
            DomainQuery archiveDq = QueryUtils.createDomainQuery("ArchiveGateAppointment")
                    .addDqPredicate(PredicateFactory.in(RoadArchiveApptsField.AR_GAPPT_ORIGINAL_GKEY, gateApptGkeys));
            // Counts archive rows whose original gkey is one of the four created keys; with four
            // keys the assertion expects 4, one archive row per purged gate appointment.
            int archiveCount = _hibernateApi.findCountByDomainQuery(archiveDq);
            assertEquals(gateApptGkeys.length, archiveCount);

            DomainQuery archiveTvApptDq = QueryUtils.createDomainQuery("ArchiveTruckVisitAppointment")
                    .addDqPredicate(PredicateFactory.eq(RoadArchiveApptsField.AR_TVAPPT_ORIGINAL_GKEY, tvApptGkey));
            // getUniqueEntityByDomainQuery expects at most one archive row per original visit key;
            // a non-null result proves the visit was archived alongside its gate appointments.
            ArchiveTruckVisitAppointment archiveTruckVisitAppointment = (ArchiveTruckVisitAppointment) _hibernateApi.getUniqueEntityByDomainQuery(archiveTvApptDq);
            assertNotNull(archiveTruckVisitAppointment);
        }).throwIfError();
    }

    /**
     * Checks that a single purge pass removing both a gate appointment and its truck visit
     * appointment also removes the service events recorded against each.
     */
    public void testPurgeTVAndAppointmentServiceEvent() {
        // Single-element arrays act as holders, because the lambdas may only capture effectively
        // final locals; the first session fills them and later sessions read them.
        Long[] apptNbr = new Long[1];
        Long[] tvApptNbr = new Long[1];
        Object[] apptEventGkey = new Object[1];
        Object[] tvApptEventGkey = new Object[1];
        Serializable[] gateApptGkeys = new Serializable[1];
        gateApptGkeys[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM, getDate(4, 14, 30, 0, 0).getTime()));

        Serializable tvApptGkey = (Long) createTruckVisitAppointment(getTruckVisitApptFcs(null));
        sessionForYard1111().invokeRunnable(() -> {
            GateAppointment gappt = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkeys[0]);
            TruckVisitAppointment tva = TruckVisitAppointment.hydrate(tvApptGkey);

            GateAppointment[] gappts = new GateAppointment[]{gappt};
            try{
                tva.associateGateAppointments(gappts, GateClientTypeEnum.CLERK, null);
            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }

            // findOrCreateEventType reuses an existing type with this id, so repeated runs do not
            // need to clean up the type; this one is tied to the GAPPT logical entity.
            EventType apptEventType = EventType.findOrCreateEventType("APPT_REC_EVENT", "Transit event", LogicalEntityEnum.GAPPT, null);
            IEvent apptRecEvent = gappt.recordEvent(apptEventType, null, "appt_rec_event_done");
            assertNotNull(apptRecEvent);

            EventType tvApptEventType = EventType.findOrCreateEventType("TVAPPT_REC_EVENT", "Transit event", LogicalEntityEnum.TAPPT, null);
            // The visit appointment's recordEvent takes an explicit time, given here as
            // ArgoUtils.timeNow(), unlike the gate appointment call above.
            IEvent tvApptRecEvent = tva.recordEvent(tvApptEventType, null, "tv_appt_rec_event_done", ArgoUtils.timeNow());
            assertNotNull(tvApptRecEvent);

            // Confirms through the services manager that both events are linked to their entities
            // before the purge, so the later zero count can only come from the purge.
            assertTrue(sm().hasEventTypeBeenRecorded(apptEventType, gappt));
            assertTrue(sm().hasEventTypeBeenRecorded(tvApptEventType, tva));

            // Appointment numbers are kept for lookup after the purge; the event gkeys feed the
            // shared query built below.
            apptNbr[0] = gappt.getApptNbr();
            tvApptNbr[0] = tva.getTvapptNbr();
            apptEventGkey[0] = apptRecEvent.getEventGKey();
            tvApptEventGkey[0] = tvApptRecEvent.getEventGKey();
        }).throwIfError();

        // Built once outside any session and run both before and after the purge, so the two
        // counts compare the same pair of event keys: 2 before, 0 after.
        DomainQuery dq = QueryUtils.createDomainQuery("Event")
                .addDqPredicate(PredicateFactory.in(ServicesField.EVNT_GKEY, new Object[]{apptEventGkey[0], tvApptEventGkey[0]}));
        sessionForYard1111().invokeRunnable(() -> {
            GateAppointment appt = GateAppointment.findGateAppointment(apptNbr[0]);
            assertNotNull(appt);

            TruckVisitAppointment tva = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr[0]);
            assertNotNull(tva);

            List eventList = _hibernateApi.findEntitiesByDomainQuery(dq);
            assertEquals(2, eventList.size());
        }).throwIfError();

        // Here the visit appointment's requested date is aged along with its gate appointment, so
        // one purge pass is expected to take both.
        Date cutoff = getValidDateForPurging(ArgoConfig.PURGE_GATE_APPOINTMENTS);
        sessionForYard1111().invokeRunnable(() -> {
            TruckVisitAppointment truckVisitAppointment = TruckVisitAppointment.hydrate(tvApptGkey);
            truckVisitAppointment.setTvapptRequestedDate(cutoff);
            for (GateAppointment gateAppointment : truckVisitAppointment.getActiveAppointments()) {
                gateAppointment.setGapptRequestedDate(cutoff);
            }
        }).throwIfError();

        IArchiveTestUtils.invokePurgeBean(getTestUserContextAtCpx11(), "roadPurgeManager");

        // After the purge, both finders return null and the event query returns 0, showing that
        // the purge removes the appointments together with their recorded events.
        sessionForYard1111().invokeRunnable(() -> {
            GateAppointment appt = GateAppointment.findGateAppointment(apptNbr[0]);
            assertNull(appt);

            TruckVisitAppointment tva = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr[0]);
            assertNull(tva);

            List eventList = _hibernateApi.findEntitiesByDomainQuery(dq);
            assertEquals(0, eventList.size());
        }).throwIfError();
    }

    /**
     * Purges in two passes: the first ages only the gate appointment, the second ages the visit
     * appointment. The first test shows that the first pass already yields a visit archive row.
     * The final checks require the live visit to be gone while that archive row remains.
     */
    public void testPurgeTvApptWithArchiveExists() {
        Serializable[] gateApptGkeys = new Serializable[1];
        gateApptGkeys[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM, getDate(4, 14, 30, 0, 0).getTime()));
        Serializable tvApptGkey = (Long) createTruckVisitAppointment(getTruckVisitApptFcs(null));
        sessionForYard1111().invokeRunnable(() -> {
            GateAppointment gappt1 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkeys[0]);
            TruckVisitAppointment tva = TruckVisitAppointment.hydrate(tvApptGkey);

            GateAppointment[] gappts = new GateAppointment[]{gappt1};
            try{
                tva.associateGateAppointments(gappts, GateClientTypeEnum.CLERK, null);
            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Date cutoff = getValidDateForPurging(ArgoConfig.PURGE_GATE_APPOINTMENTS);
            TruckVisitAppointment truckVisitAppointment = TruckVisitAppointment.hydrate(tvApptGkey);
            for (GateAppointment gateAppointment : truckVisitAppointment.getActiveAppointments()) {
                gateAppointment.setGapptRequestedDate(cutoff);
            }
        });

        // First pass: only the gate appointment's requested date is past the cutoff at this point.
        invokePurgeBean();

        // The cutoff is derived again in this session from the gate appointment purge setting and
        // applied to the visit's own requested date, making the visit eligible in the next pass.
        sessionForYard1111().invokeRunnable(() -> {
            Date cutoff = getValidDateForPurging(ArgoConfig.PURGE_GATE_APPOINTMENTS);
            TruckVisitAppointment truckVisitAppointment = TruckVisitAppointment.hydrate(tvApptGkey);
            truckVisitAppointment.setTvapptRequestedDate(cutoff);
        });

        invokePurgeBean();

        sessionForYard1111().invokeRunnable(() -> {
            // Queries the live table by gkey; null means the second pass removed the visit
            // appointment.
            DomainQuery tvApptDq = QueryUtils.createDomainQuery("TruckVisitAppointment")
                    .addDqPredicate(PredicateFactory.eq(RoadApptsField.TVAPPT_GKEY, tvApptGkey));
            assertNull(_hibernateApi.getUniqueEntityByDomainQuery(tvApptDq));

            DomainQuery archiveTvApptDq = QueryUtils.createDomainQuery("ArchiveTruckVisitAppointment")
                    .addDqPredicate(PredicateFactory.eq(RoadArchiveApptsField.AR_TVAPPT_ORIGINAL_GKEY, tvApptGkey));
            ArchiveTruckVisitAppointment archiveTruckVisitAppointment = (ArchiveTruckVisitAppointment) _hibernateApi.getUniqueEntityByDomainQuery(archiveTvApptDq);
            assertNotNull(archiveTruckVisitAppointment);
        }).throwIfError();
    }

    /**
     * After a normal purge and archive, switches the archive purge mode to created date,
     * back-dates the archive rows' created fields and purges again, expecting the archive rows to
     * go.
     */
    public void testPurgeArchivedGapptWithTvApptBasedOnCreatedDate() {
        Serializable[] gateApptGkeys = new Serializable[4];
        gateApptGkeys[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM, getDate(4, 14, 30, 0, 0).getTime()));
        gateApptGkeys[1] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUI, getDate(4, 14, 30, 0, 0).getTime()));
        gateApptGkeys[2] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOM, getDate(4, 14, 30, 0, 0).getTime()));
        gateApptGkeys[3] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOM, getDate(4, 14, 30, 0, 0).getTime()));

        Serializable tvApptGkey = (Long) createTruckVisitAppointment(getTruckVisitApptFcs(null));
        sessionForYard1111().invokeRunnable(() -> {
            GateAppointment gappt1 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkeys[0]);
            GateAppointment gappt2 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkeys[1]);
            GateAppointment gappt3 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkeys[2]);
            GateAppointment gappt4 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkeys[3]);
            TruckVisitAppointment tva = TruckVisitAppointment.hydrate(tvApptGkey);

            GateAppointment[] gappts = new GateAppointment[]{gappt1, gappt2, gappt3, gappt4};
            try{
                tva.associateGateAppointments(gappts, GateClientTypeEnum.CLERK, null);
            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Date cutoff = getValidDateForPurging(ArgoConfig.PURGE_GATE_APPOINTMENTS);
            TruckVisitAppointment truckVisitAppointment = TruckVisitAppointment.hydrate(tvApptGkey);
            for (GateAppointment gateAppointment : truckVisitAppointment.getActiveAppointments()) {
                gateAppointment.setGapptRequestedDate(cutoff);
            }
        }).throwIfError();

        // The first purge archives the four gate appointments and the visit; the block below
        // checks the same counts as the first test before archive retention is exercised.
        IArchiveTestUtils.invokePurgeBean(getTestUserContextAtCpx11(), "roadPurgeManager");

        sessionForYard1111().invokeRunnable(() -> {
            DomainQuery archiveDq = QueryUtils.createDomainQuery("ArchiveGateAppointment")
                    .addDqPredicate(PredicateFactory.in(RoadArchiveApptsField.AR_GAPPT_ORIGINAL_GKEY, gateApptGkeys));
            int archiveCount = _hibernateApi.findCountByDomainQuery(archiveDq);
            assertEquals(gateApptGkeys.length, archiveCount);

            DomainQuery archiveTvApptDq = QueryUtils.createDomainQuery("ArchiveTruckVisitAppointment")
                    .addDqPredicate(PredicateFactory.eq(RoadArchiveApptsField.AR_TVAPPT_ORIGINAL_GKEY, tvApptGkey));
            ArchiveTruckVisitAppointment archiveTruckVisitAppointment = (ArchiveTruckVisitAppointment) _hibernateApi.getUniqueEntityByDomainQuery(archiveTvApptDq);
            assertNotNull(archiveTruckVisitAppointment);
        }).throwIfError();

        // Selects PURGE_CREATED_DATE as the date the archive purge compares against; this must be
        // set before the second purge call for the created-date back-dating to take effect.
        sessionForCpx11().invokeRunnable(() -> setSetting(ArgoConfig.ARCHIVE_PURGE_BASED_ON_DATE, "PURGE_CREATED_DATE")).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            // The back-dated value comes from the archived gate appointment retention setting, so
            // it is the date the archive purge should treat as expired.
            Date archivedDate = getValidDateForPurging(ArgoConfig.PURGE_ARCHIVED_GATE_APPOINTMENTS_DAYS_TO_RETAIN);
            DomainQuery archiveDq = QueryUtils.createDomainQuery("ArchiveGateAppointment")
                    .addDqPredicate(PredicateFactory.in(RoadArchiveApptsField.AR_GAPPT_ORIGINAL_GKEY, gateApptGkeys));
            List<ArchiveGateAppointment> archiveGateAppointment = _hibernateApi.findEntitiesByDomainQuery(archiveDq);
            for (ArchiveGateAppointment arGateAppt : archiveGateAppointment) {
                // Only the created field is changed, matching the mode set above; the archive date
                // of each row keeps its value from the first purge.
                arGateAppt.setArGapptCreated(archivedDate);
            }
            DomainQuery archiveTvApptDq = QueryUtils.createDomainQuery("ArchiveTruckVisitAppointment")
                    .addDqPredicate(PredicateFactory.eq(RoadArchiveApptsField.AR_TVAPPT_ORIGINAL_GKEY, tvApptGkey));
            ArchiveTruckVisitAppointment archiveTruckVisitAppointment = (ArchiveTruckVisitAppointment) _hibernateApi.getUniqueEntityByDomainQuery(archiveTvApptDq);
            // The visit archive row is back-dated as well; the assertions after the next purge
            // need it removed.
            archiveTruckVisitAppointment.setArTvapptCreated(archivedDate);
        }).throwIfError();

        IArchiveTestUtils.invokePurgeBean(getTestUserContextAtCpx11(), "roadPurgeManager");

        sessionForYard1111().invokeRunnable(() -> {
            DomainQuery archiveDq = QueryUtils.createDomainQuery("ArchiveGateAppointment")
                    .addDqPredicate(PredicateFactory.in(RoadArchiveApptsField.AR_GAPPT_ORIGINAL_GKEY, gateApptGkeys));
            int archiveCount = _hibernateApi.findCountByDomainQuery(archiveDq);
            // assertNotSame compares boxed Integer references, and Integer.valueOf caches -128 to
            // 127, so with 4 keys this passes only when the count differs from 4, meaning at least
            // one archive row was purged.
            assertNotSame("Archived Gate Appointments are not purged", gateApptGkeys.length, archiveCount);

            DomainQuery archiveTvApptDq = QueryUtils.createDomainQuery("ArchiveTruckVisitAppointment")
                    .addDqPredicate(PredicateFactory.eq(RoadArchiveApptsField.AR_TVAPPT_ORIGINAL_GKEY, tvApptGkey));
            ArchiveTruckVisitAppointment archiveTruckVisitAppointment = (ArchiveTruckVisitAppointment) _hibernateApi.getUniqueEntityByDomainQuery(archiveTvApptDq);
            assertNull("Archived Truck Visit Appointments are not purged", archiveTruckVisitAppointment);
        }).throwIfError();

        // Resets the mode so later tests use the default; this line runs only if every assertion
        // above passed.
        sessionForCpx11().invokeRunnable(() -> clearSetting(ArgoConfig.ARCHIVE_PURGE_BASED_ON_DATE)).throwIfError();
    }

    /**
     * Same flow as the created-date test, but the archive purge is set to the archived date, and
     * the archive-date fields are back-dated instead of the created fields.
     */
    public void testPurgeArchivedGapptWithTvApptBasedOnArchivedDate() {
        Serializable[] gateApptGkeys = new Serializable[4];
        gateApptGkeys[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM, getDate(4, 14, 30, 0, 0).getTime()));
        gateApptGkeys[1] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUI, getDate(4, 14, 30, 0, 0).getTime()));
        gateApptGkeys[2] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOM, getDate(4, 14, 30, 0, 0).getTime()));
        gateApptGkeys[3] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOM, getDate(4, 14, 30, 0, 0).getTime()));

        Serializable tvApptGkey = (Long) createTruckVisitAppointment(getTruckVisitApptFcs(null));
        sessionForYard1111().invokeRunnable(() -> {
            GateAppointment gappt1 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkeys[0]);
            GateAppointment gappt2 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkeys[1]);
            GateAppointment gappt3 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkeys[2]);
            GateAppointment gappt4 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkeys[3]);
            TruckVisitAppointment tva = TruckVisitAppointment.hydrate(tvApptGkey);

            GateAppointment[] gappts = new GateAppointment[]{gappt1, gappt2, gappt3, gappt4};
            try{
                tva.associateGateAppointments(gappts, GateClientTypeEnum.CLERK, null);
            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Date cutoff = getValidDateForPurging(ArgoConfig.PURGE_GATE_APPOINTMENTS);
            TruckVisitAppointment truckVisitAppointment = TruckVisitAppointment.hydrate(tvApptGkey);
            for (GateAppointment gateAppointment : truckVisitAppointment.getActiveAppointments()) {
                gateAppointment.setGapptRequestedDate(cutoff);
            }
        }).throwIfError();

        IArchiveTestUtils.invokePurgeBean(getTestUserContextAtCpx11(), "roadPurgeManager");

        sessionForYard1111().invokeRunnable(() -> {
            DomainQuery archiveDq = QueryUtils.createDomainQuery("ArchiveGateAppointment")
                    .addDqPredicate(PredicateFactory.in(RoadArchiveApptsField.AR_GAPPT_ORIGINAL_GKEY, gateApptGkeys));
            int archiveCount = _hibernateApi.findCountByDomainQuery(archiveDq);
            assertEquals(gateApptGkeys.length, archiveCount);

            DomainQuery archiveTvApptDq = QueryUtils.createDomainQuery("ArchiveTruckVisitAppointment")
                    .addDqPredicate(PredicateFactory.eq(RoadArchiveApptsField.AR_TVAPPT_ORIGINAL_GKEY, tvApptGkey));
            ArchiveTruckVisitAppointment archiveTruckVisitAppointment = (ArchiveTruckVisitAppointment) _hibernateApi.getUniqueEntityByDomainQuery(archiveTvApptDq);
            assertNotNull(archiveTruckVisitAppointment);
        }).throwIfError();

        // PURGE_ARCHIVED_DATE makes the second purge judge archive rows by their archive date,
        // which is the field back-dated in the next session.
        sessionForCpx11().invokeRunnable(() -> setSetting(ArgoConfig.ARCHIVE_PURGE_BASED_ON_DATE, "PURGE_ARCHIVED_DATE")).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Date archivedDate = getValidDateForPurging(ArgoConfig.PURGE_ARCHIVED_GATE_APPOINTMENTS_DAYS_TO_RETAIN);
            DomainQuery archiveDq = QueryUtils.createDomainQuery("ArchiveGateAppointment")
                    .addDqPredicate(PredicateFactory.in(RoadArchiveApptsField.AR_GAPPT_ORIGINAL_GKEY, gateApptGkeys));
            List<ArchiveGateAppointment> archiveGateAppointment = _hibernateApi.findEntitiesByDomainQuery(archiveDq);
            for (ArchiveGateAppointment arGateAppt : archiveGateAppointment) {
                // Only the archive date is changed here; the created fields keep their values from
                // the first purge.
                arGateAppt.setArGapptArchiveDate(archivedDate);
            }
            DomainQuery archiveTvApptDq = QueryUtils.createDomainQuery("ArchiveTruckVisitAppointment")
                    .addDqPredicate(PredicateFactory.eq(RoadArchiveApptsField.AR_TVAPPT_ORIGINAL_GKEY, tvApptGkey));
            ArchiveTruckVisitAppointment archiveTruckVisitAppointment = (ArchiveTruckVisitAppointment) _hibernateApi.getUniqueEntityByDomainQuery(archiveTvApptDq);
            archiveTruckVisitAppointment.setArTvapptArchiveDate(archivedDate);
        }).throwIfError();

        IArchiveTestUtils.invokePurgeBean(getTestUserContextAtCpx11(), "roadPurgeManager");

        sessionForYard1111().invokeRunnable(() -> {
            DomainQuery archiveDq = QueryUtils.createDomainQuery("ArchiveGateAppointment")
                    .addDqPredicate(PredicateFactory.in(RoadArchiveApptsField.AR_GAPPT_ORIGINAL_GKEY, gateApptGkeys));
            int archiveCount = _hibernateApi.findCountByDomainQuery(archiveDq);
            // As in the created-date test, boxed small Integers are cached, so this requires the
            // count to differ from 4.
            assertNotSame("Archived Gate Appointments are not purged", gateApptGkeys.length, archiveCount);

            DomainQuery archiveTvApptDq = QueryUtils.createDomainQuery("ArchiveTruckVisitAppointment")
                    .addDqPredicate(PredicateFactory.eq(RoadArchiveApptsField.AR_TVAPPT_ORIGINAL_GKEY, tvApptGkey));
            ArchiveTruckVisitAppointment archiveTruckVisitAppointment = (ArchiveTruckVisitAppointment) _hibernateApi.getUniqueEntityByDomainQuery(archiveTvApptDq);
            assertNull("Archived Truck Visit Appointments are not purged", archiveTruckVisitAppointment);
        }).throwIfError();

        // Clears the mode so later tests use the default; it is skipped if any assertion above
        // fails.
        sessionForCpx11().invokeRunnable(() -> clearSetting(ArgoConfig.ARCHIVE_PURGE_BASED_ON_DATE)).throwIfError();
    }

    /**
     * Used as the PURGE_EXECUTION_THREADS value in the settings list below, so each purge in these
     * tests runs with that setting at 6.
     */
    private static final Integer CONCURRENT_PURGE_THREADS = 6;

    private static final Integer EXECUTOR_THREAD_COUNT = 4;

    /**
     * Applied by setUp before every test. The first entry enables
     * ARCHIVE_GATE_APPOINTMENTS_PRIOR_TO_PURGE, and the archive-row assertions in each test depend
     * on it. The second sets the purge thread count.
     */
    private static List<TestArchiveSetting> ARCHIVE_SETTING_CONFIG_LIST = Lists.newArrayList(
            new TestArchiveSetting(ArgoConfig.ARCHIVE_GATE_APPOINTMENTS_PRIOR_TO_PURGE, Boolean.TRUE),
            new TestArchiveSetting(ArgoConfig.PURGE_EXECUTION_THREADS, CONCURRENT_PURGE_THREADS));
}
