/*
 * Checks that purging gate appointments, with archiving turned on first, moves them and their
 * shared time slot into the archive entities. The test runs in four steps, each in its own
 * Hibernate session. First it clears the live and archive tables. Then it creates five
 * appointments and changes three purge settings. After invoking the purge bean it counts the
 * archive rows. The settings are restored to fixed values in a finally block.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.ArgoConfig;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;

import java.io.Serializable;

/**
 * A test suite for testing AppointmentTimeSlot Purge SA.
 */
public class AppointmentTimeSlotPurgeSaTestSuite extends BaseTruckVisitAppointmentTestCase {

    public AppointmentTimeSlotPurgeSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * If any cleanup delete throws, the error is only logged and every later step is skipped, so
     * no assertion runs.
     */
    public void testArchiveGateAppointmentWithTimeSlot() {
        //1. Cleanup
        boolean exceptionWhileDeletion = false;
        try {
            startHibernateAtYard1111();
            batchDelete("GateAppointment");
            batchDelete("TruckVisitAppointment");
            batchDelete("AppointmentTimeSlot");
            batchDelete("ArchiveGateAppointment");
            batchDelete("ArchiveTruckVisitAppointment");
            batchDelete("ArchiveAppointmentTimeSlot");
        } catch (Exception inEx) {
            LOGGER.error(inEx);
            exceptionWhileDeletion = true;
        } finally {
            endHibernate();
        }

        if (!exceptionWhileDeletion) {
            try {
                //2.create 5 Gate Appointments
                Serializable[] gateApptGkey = new Serializable[5];
                for (int i = 0; i < gateApptGkey.length; i++) {
                    // All five appointments are built from identical arguments, which is what lets
                    // the later check expect exactly one archived time slot shared by all of them.
                    gateApptGkey[i] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM, getDate(4, 10, 30, 0, 0).getTime()));
                }
                //3. set the ARCHIVE_GATE_APPOINTMENTS_PRIOR_TO_PURGE to true, PURGE_GATE_APPOINTMENTS to -5, and PURGE_MAX_SIZE_IN_RETURN_QUERY to 5
                startHibernateAtCpx11();
                setSetting(ArgoConfig.ARCHIVE_GATE_APPOINTMENTS_PRIOR_TO_PURGE, Boolean.TRUE);
                // The finally block puts this back to 30, so the value -5 is only in force while
                // this test runs.
                setSetting(ArgoConfig.PURGE_GATE_APPOINTMENTS, -5);
                // The limit of 5 equals the number of appointments created above.
                setSetting(ArgoConfig.PURGE_MAX_SIZE_IN_RETURN_QUERY, 5);
                endHibernate();

                // Invoke Purge Gate Appointment here
                invokePurgeBean();

                // All the Gate Appointments should be Archived here and their corresponding Appt slot should be Archived too
                startHibernateAtYard1111();
                // Five archived appointments but one archived slot: the slot count does not grow
                // with the number of appointments that used it.
                assertEquals(5, getEntityCount("ArchiveGateAppointment"));
                assertEquals(1, getEntityCount("ArchiveAppointmentTimeSlot"));
                endHibernate();
            } finally {
                //4. Set the properties to default state
                startHibernateAtCpx11();
                // These are restored to fixed values rather than the values read before the test,
                // and they are restored even when an assertion above fails.
                setSetting(ArgoConfig.ARCHIVE_GATE_APPOINTMENTS_PRIOR_TO_PURGE, Boolean.FALSE);
                setSetting(ArgoConfig.PURGE_GATE_APPOINTMENTS, 30);
                setSetting(ArgoConfig.PURGE_MAX_SIZE_IN_RETURN_QUERY, 1000);
                endHibernate();
            }
        }
    }

    /**
     * Loads the primary keys of every row of the entity through an unfiltered domain query, and
     * skips the delete call when the table is already empty.
     */
    private static void batchDelete(String inEntityName) {
        DomainQuery dq = QueryUtils.createDomainQuery(inEntityName);
        Serializable[] gkeys = Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
        if (gkeys.length > 0) {
            Roastery.getHibernateApi().batchDelete(inEntityName, gkeys);
        }
    }

    /**
     * Counts rows by loading every primary key and taking the array length, so the cost grows with
     * table size.
     */
    private static int getEntityCount(String inEntityName) {
        //Get the count of <inEntityName> by domain query for easiness
        DomainQuery dq = QueryUtils.createDomainQuery(inEntityName);
        return Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq).length;
    }
}
