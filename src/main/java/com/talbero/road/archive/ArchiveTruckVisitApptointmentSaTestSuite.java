/*
 * Creates three gate appointments and one truck visit appointment, links them, then moves all
 * their dates back to the purge cutoff. The purge runs in tearDown, keyed on the visit
 * appointment's original gkey. _originalEntityGkey is set by the test and read by prepareForPurge
 * and tearDown. Each block of entity work sits between startHibernateAtYard1111 and endHibernate.
 */
package com.talbero.road.archive;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.test.IArchiveTestCase;
import com.talbero.argo.test.annotation.PurgeEntity;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadArchiveApptsField;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.BaseTruckVisitAppointmentTestCase;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

@PurgeEntity(value = "ARGOARCHIVE014")
public class ArchiveTruckVisitApptointmentSaTestSuite extends BaseTruckVisitAppointmentTestCase implements IArchiveTestCase {

    /**
     * Gkey of the truck visit appointment, used to hydrate it and as the purge key.
     */
    private Long _originalEntityGkey;

    public ArchiveTruckVisitApptointmentSaTestSuite(String s) {
        super(s);
    }

    public static Test suite() {
        return new TestSuite(ArchiveTruckVisitApptointmentSaTestSuite.class);
    }

    @Override
    public void tearDown() throws Exception {
        // The purge runs after every test and before the base tearDown, using the key the test
        // stored.
        invokePurgeBean(getTestUserContextAtCpx11(), TruckVisitAppointment.class, RoadArchiveApptsField.AR_TVAPPT_ORIGINAL_GKEY, new Serializable[]{_originalEntityGkey});
        super.tearDown();
    }

    public void testArchiveGateAppointmentTruckVisitAppt() {

        Serializable[] gateApptGkey = new Serializable[3];
        // The three appointments differ in sub-type (PUM, DOM, PUC) and in the second getDate
        // argument (14, 15, 16).
        gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM, getDate(3, 14, 30, 0, 0).getTime()));
        gateApptGkey[1] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOM, getDate(3, 15, 30, 0, 0).getTime()));
        gateApptGkey[2] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUC, getDate(3, 16, 30, 0, 0).getTime()));

        _originalEntityGkey = (Long) createTruckVisitAppointment(getTruckVisitApptFcs(null));
        // A new session is opened because the appointments were created outside it, so each one is
        // loaded by its key.
        startHibernateAtYard1111();
        GateAppointment gappt1 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkey[0]);
        GateAppointment gappt2 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkey[1]);
        GateAppointment gappt3 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkey[2]);
        TruckVisitAppointment tva = TruckVisitAppointment.hydrate(_originalEntityGkey);
        GateAppointment[] gappts = new GateAppointment[]{gappt1, gappt2, gappt3};
        try {
            // Links all three gate appointments as a clerk. A BizViolation fails the test with an
            // empty message.
            tva.associateGateAppointments(gappts, GateClientTypeEnum.CLERK, null);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        // The session is closed first because prepareForPurge opens its own session.
        endHibernate();
        prepareForPurge();
    }

    public void prepareForPurge() {
        // Move the appointment dates to be beyond the limit for the purge.
        Date cutoff = getValidDateForPurging(ArgoConfig.PURGE_GATE_APPOINTMENTS);
        startHibernateAtYard1111();
        TruckVisitAppointment tva = TruckVisitAppointment.hydrate(_originalEntityGkey);
        // Both the time slot end date and the requested date are moved, on the visit appointment
        // here and on each gate appointment in the loop.
        tva.getTvapptTimeSlot().setFieldValue(RoadApptsField.ATSLOT_END_DATE, cutoff);
        tva.setFieldValue(RoadApptsField.TVAPPT_REQUESTED_DATE, cutoff);
        // This set holds the gate appointments linked in the test, so each of them is back-dated.
        Set<GateAppointment> gapptSet = tva.getTvapptGateApptSet();

        for (GateAppointment gappt : gapptSet) {
            AppointmentTimeSlot timeSlot = gappt.getTimeSlot();
            timeSlot.setFieldValue(RoadApptsField.ATSLOT_END_DATE, cutoff);
            gappt.setFieldValue(RoadApptsField.GAPPT_REQUESTED_DATE, cutoff);
        }
        endHibernate();

    }

    @Override
    public void doCustomValidation(HibernatingEntity inEntity) {

    }
}
