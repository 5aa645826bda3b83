package com.talbero.road.business.appointment.model;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.adaptor.appointment.UpdateAppointmentStateToUsed;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.GateClientTypeEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import junit.framework.TestCase;

/**
 * Each step runs in its own yard 1111 session callback, so each step reads what the previous one
 * wrote.
 */
public class TruckVisitAppointmentSaTestSuite extends BaseTruckVisitAppointmentTestCase {

    public void testCancelCreateGateAppointment() {
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
                //Delete all prev appts of the user
                List<GateAppointment> gapptList = af.findGateAppointmentsForUser();
                for (GateAppointment ga : gapptList) {
                    ArgoUtils.carefulDelete(ga);
                }
            }
        });

        GateAppointment gappt = createGateAppointmentViaApi();
        // This is a one-element array because the callback can only capture final locals, and it
        // still has to hand the computed date back out.
        final Date[] newDt = new Date[1];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Re-load inside this transaction; gappt comes from a separate API call.
                GateAppointment appt = GateAppointment.hydrate(gappt.getGapptGkey());

                //Move the slot start one day ahead
                Date dt = appt.getGapptTimeSlot().getAtslotStartDate();
                // 86400000 ms is 24 × 60 × 60 × 1000, one day. The shifted start is only computed
                // here; it is applied through the API call below.
                long newDateTime = dt.getTime() + 86400000;
                newDt[0] = new Date(newDateTime);
            }
        });

        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, newDt[0]);

        BizResponse response = updateAppointmentViaApi(false, gappt.getGapptGkey(), fcs);
        assertTrueResponseSuccess(response);

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                GateAppointment appt = GateAppointment.hydrate(gappt.getGapptGkey());
                // Changing the slot start does not move the appointment. The original ends in
                // CANCEL and a new one is created in its place.
                assertTrue(AppointmentStateEnum.CANCEL.equals(appt.getGapptState()));
                assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.APPT_CANCEL, appt));

                //Verify whether appointment is created properly with process seq #
                GateAppointment newappt = GateAppointment.findGateAppointment(new Long(appt.getGapptNbr().longValue() + 1));
                assert (newappt != null) : "New GateAppointment not created when timeslot for existing appointment is updated";
                assertTrue(AppointmentStateEnum.CREATED.equals(newappt.getGapptState()));
                assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.APPT_CREATE, newappt));
            }
        });
    }

    public void testGetOldestCanceledAppointment() {
        GateAppointment gappt1 = createGateAppointmentViaApi();
        GateAppointment gappt2 = createGateAppointmentViaApi();
        GateAppointment gappt3 = createGateAppointmentViaApi();

        BizResponse response = executeAppointmentCancelRequest(false, gappt3.getGapptGkey());
        assertTrueResponseSuccess(response);
        // Pausing between cancels gives each one a distinct cancel time, so "oldest" is well
        // defined. The cancel order 3, 2, 1 is the reverse of creation order.
        sleep(1);
        response = executeAppointmentCancelRequest(false, gappt2.getGapptGkey());
        assertTrueResponseSuccess(response);
        sleep(1);
        response = executeAppointmentCancelRequest(false, gappt1.getGapptGkey());
        assertTrueResponseSuccess(response);
        sleep(1);

        startHibernateAtYard1111();
        GateAppointment appt1 = GateAppointment.hydrate(gappt1.getGapptGkey());
        // Straight after the cancels, no canceled appointment in this slot has been reused yet.
        GateAppointment gappt = (GateAppointment) appt1.getGapptTimeSlot().findOldestCanceledAppointment(null);
        assertNotNull(gappt);
        assertFalse(gappt.isReused());
        endHibernate();

        // A new appointment in the same slot is expected to reuse the oldest canceled one, and the
        // reload below checks that.
        createGateAppointmentViaApi();
        startHibernateAtYard1111();
        // Reload in a fresh session so the state written by the API call is seen.
        gappt = GateAppointment.hydrate(gappt.getPrimaryKey());
        assertTrue(gappt.isReused());
        endHibernate();
    }

    public void testCancelAndCloseTvaWithGappts() {
        GateAppointment gappt = createGateAppointmentViaApi();
        BizResponse response = createTruckVisitAppointmentViaApi(getTruckVisitApptFcs(new Serializable[]{gappt.getGapptGkey()}));
        Long tvaNbr = (Long) response.getReturnValue();

        startHibernateAtYard1111();
        TruckVisitAppointment tva = TruckVisitAppointment.findTruckVisitAppointment(tvaNbr);
        // Java assert statements are checked only when the JVM runs with assertions enabled.
        assert (tva != null) : "Unfortunately TruckVisitAppointment with " + tvaNbr + " not found";
        endHibernate();

        // true marks the key as a truck visit appointment key, as in the other cancel, close and
        // update calls; false goes with gate appointment keys.
        response = executeAppointmentCancelRequest(true, tva.getTvapptGkey());
        // A truck visit appointment that still has gate appointments attached can be neither
        // canceled nor closed.
        assertResponseFailed(response, RoadApptsPropertyKeys.CANNOT_CANCEL_TVAPPT_HAS_APPTS);
        response = executeAppointmentCloseRequest(true, tva.getTvapptGkey());
        assertResponseFailed(response, RoadApptsPropertyKeys.CANNOT_CLOSE_TVAPPT_HAS_APPTS);
    }

    public void testUpdateTimeSlotShouldCreateNewTva() {

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //Delete all prev appts of the user
                List<TruckVisitAppointment> tvaList = TruckVisitAppointment.findTruckVisitAppointmentsForUser();
                for (TruckVisitAppointment ga : tvaList) {
                    ArgoUtils.carefulDelete(ga);
                }
            }
        });

        BizResponse response = createTruckVisitAppointmentViaApi(getTruckVisitApptFcs(null));
        Long tvaNbr = (Long) response.getReturnValue();

        startHibernateAtYard1111();
        final TruckVisitAppointment tva = TruckVisitAppointment.findTruckVisitAppointment(tvaNbr);
        assert (tva != null) : "Unfortunately TruckVisitAppointment with " + tvaNbr + " not found";
        endHibernate();


        final Date[] newDt = new Date[1];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckVisitAppointment appt = TruckVisitAppointment.hydrate(tva.getTvapptGkey());

                //Move the slot start one day ahead
                Date dt = appt.getTvapptTimeSlot().getAtslotStartDate();
                long newDateTime = dt.getTime() + 86400000;
                newDt[0] = new Date(newDateTime);
            }
        });


        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, newDt[0]);
        response = updateAppointmentViaApi(true, tva.getTvapptGkey(), fcs);
        assertTrueResponseSuccess(response);


        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckVisitAppointment appt = TruckVisitAppointment.hydrate(tva.getTvapptGkey());
                // Moving a truck visit appointment's slot likewise cancels it and creates a
                // replacement.
                assertTrue(AppointmentStateEnum.CANCEL.equals(appt.getTvapptState()));
                assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.TVAPPT_CANCEL, appt));

                //Verify whether appointment is created properly with process seq #
                TruckVisitAppointment newappt = TruckVisitAppointment.findTruckVisitAppointment(new Long(appt.getTvapptNbr().longValue() + 1));
                assert (newappt != null) : "New GateAppointment not created when timeslot for existing appointment is updated";
                assertTrue(AppointmentStateEnum.CREATED.equals(newappt.getTvapptState()));
                assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.TVAPPT_CREATE, newappt));
            }

        });
    }

    public void testAppointmentPeakHour() {
        GateAppointment gappt = createGateAppointmentViaApi();
        TruckVisitAppointment tvappt = createTruckVisitAppointmentViaApi();

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                GateAppointment appt = GateAppointment.hydrate(gappt.getGapptGkey());
                //Update gate appointment as isPeakHour true
                appt.setGapptIsPeakHour(Boolean.TRUE);

                TruckVisitAppointment tva = TruckVisitAppointment.hydrate(tvappt.getTvapptGkey());
                //Update Truck visit appointment as isPeakHour true
                tva.setTvapptIsPeakHour(Boolean.TRUE);
                try {
                    // Linking the gate appointment is what lets marking it used below also move
                    // the truck visit appointment to USED.
                    tva.associateGateAppointments(new GateAppointment[]{appt}, GateClientTypeEnum.CLERK, null);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                GateAppointment appt = GateAppointment.hydrate(gappt.getGapptGkey());
                assertTrue(appt.getGapptIsPeakHour().booleanValue());

                TruckVisitAppointment tva = TruckVisitAppointment.hydrate(tvappt.getTvapptGkey());
                assertTrue(tva.getTvapptIsPeakHour().booleanValue());

                // Only the gate appointment is passed in; the truck visit appointment is expected
                // to follow through the association set up above.
                UpdateAppointmentStateToUsed adapter = (UpdateAppointmentStateToUsed) Roastery.getBean("updateAppointmentStateToUsed");
                adapter.execute(getDao(appt, getUniqueId("UPHU", 7)));
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                GateAppointment appt = GateAppointment.hydrate(gappt.getGapptGkey());
                assertTrue(AppointmentStateEnum.USED.equals(appt.getGapptState()));
                assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.APPT_USED, appt));
                assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.APPT_USED, appt));
                assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.APPT_USED_PEAK_HRS, appt));
            }
        });
        sleep(1);
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckVisitAppointment tva = TruckVisitAppointment.hydrate(tvappt.getTvapptGkey());
                assertTrue(AppointmentStateEnum.USED.equals(tva.getTvapptState()));
                assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.TVAPPT_USED, tva));
                assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.TVAPPT_USED_PEAK_HRS, tva));
            }
        });
    }

    public void testGateAppointmentPeakHourByQuotaRule() {
        try {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    // Re-hydrate in this transaction and keep the shared field pointing at the
                    // current instance.
                    _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                    _gapptQuotaDayRule.setAruleIsPeakHour(Boolean.TRUE);
                }
            });
            // This appointment is created after the flag is set, so it should take its peak-hour
            // value from the quota rule rather than from a setter.
            GateAppointment gappt = createGateAppointmentViaApi();
            startHibernateAtYard1111();
            GateAppointment appt = GateAppointment.hydrate(gappt.getGapptGkey());
            assertTrue(appt.getGapptIsPeakHour().booleanValue());
            endHibernate();

            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    GateAppointment appt = GateAppointment.hydrate(gappt.getGapptGkey());
                    UpdateAppointmentStateToUsed adapter = (UpdateAppointmentStateToUsed) Roastery.getBean("updateAppointmentStateToUsed");
                    adapter.execute(getDao(appt, getUniqueId("UPHU", 7)));
                }
            });
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    GateAppointment appt = GateAppointment.hydrate(gappt.getGapptGkey());
                    assertTrue("Appointment state has not been updated", AppointmentStateEnum.USED.equals(appt.getGapptState()));
                    assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.APPT_USED, appt));
                    assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.APPT_USED_PEAK_HRS, appt));
                }
            });
        } finally {
            // Restores the shared quota rule even when an assertion fails, so later tests see peak
            // hour switched off.
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                    _gapptQuotaDayRule.setAruleIsPeakHour(Boolean.FALSE);
                }
            });
        }
    }

    public void testTruckVisitAppointmentPeakHourByQuotaRule() {
        try {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setAruleIsPeakHour(Boolean.TRUE);
                }
            });
            GateAppointment gappt = createGateAppointmentViaApi();

            Date requestedDate = getDate(3, 9, 30, 0, 0).getTime();
            FieldChanges changes = getTruckVisitApptFcs(new Serializable[]{gappt.getGapptGkey()}, requestedDate);
            // The requested date is set on the field changes explicitly, in addition to being
            // passed to the builder.
            changes.setFieldChange(RoadApptsField.TVAPPT_REQUESTED_DATE, requestedDate);
            createTruckVisitAppointmentViaApi(changes);

            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    GateAppointment appt = GateAppointment.hydrate(gappt.getGapptGkey());
                    UpdateAppointmentStateToUsed adapter = (UpdateAppointmentStateToUsed) Roastery.getBean("updateAppointmentStateToUsed");
                    adapter.execute(getDao(appt, getUniqueId("UPHU", 7)));
                }
            });
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    GateAppointment appt = GateAppointment.hydrate(gappt.getGapptGkey());
                    // The truck visit appointment is reached through the gate appointment, because
                    // the create result above is not kept.
                    TruckVisitAppointment tva = appt.getGapptTruckVisitAppointment();
                    assertTrue(AppointmentStateEnum.USED.equals(tva.getTvapptState()));
                    assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.TVAPPT_USED, tva));
                    assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.TVAPPT_USED_PEAK_HRS, tva));
                }
            });
        } finally {
            // Restores the shared truck visit quota rule even when an assertion fails.
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setAruleIsPeakHour(Boolean.FALSE);
                }
            });
        }
    }
}
