package com.talbero.road.business.appointment.model;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.BaseMatsonTaskTestCase;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Tests for gate and truck visit appointments at yard 1111: service events with field effects,
 * daily quotas by transaction type, and the CANCEL and USED states reached through gate
 * transactions.
 */
public class TruckVisitAppointmentSaTestSuite extends BaseTruckVisitAppointmentTestCase {
    private CrudBizDelegate _delegate = CrudDelegate.getBizDelegate();

    public void testRecordSrvcEvntExceptionForGapptWithObcv() {
        String evntId = getUniqueId("RCD_SRVC_EVNT", 4);
        String cvId = getUniqueId("V26434", 2);
        MetafieldId unitRtgObcvField = RoadCompoundField.GAPPT_UNIT_RTG_DECLARED_OB_CV;
        // Sets up an event whose effect writes the given field. The service event recorded below
        // then carries a new value for that field.
        MessageCollector mc = createEventWithEventEffect(evntId, unitRtgObcvField.getQualifiedId());
        assertTrueResponseSuccess(mc);

        // The vessel visit is read inside a session only to get its gkey. The gkey, not the
        // entity, is used after the session ends.
        startHibernateAtYard1111();
        Serializable cvGkey = getVesselVisit(cvId).getCvGkey();
        endHibernate();

        Map<MetafieldId, Object> updateFields = getUpdateFields(unitRtgObcvField, cvGkey);
        GateAppointment gappt = createGateAppointmentViaApi();
        BizResponse rsp = recordServiceEvent(gappt.getGapptGkey(), LogicalEntityEnum.GAPPT, evntId, updateFields);
        assertTrueResponseSuccess(rsp);
    }

    public void testRecordSrvcEvntExceptionForGapptWithBlNbr() {
        String evntId = getUniqueId("RCD_SRVC_EVNT", 4);
        MetafieldId unitGdsBlNbrField = RoadCompoundField.GAPPT_UNIT_GOODS_BL_NBR;
        String blNbr = getUniqueId("SRVX", 4);
        MessageCollector mc = createEventWithEventEffect(evntId, unitGdsBlNbrField.getQualifiedId());
        assertTrueResponseSuccess(mc);

        // The bill of lading number is a plain unique string, while the outbound carrier test
        // passes a gkey. This covers both kinds of value for an event-effect field.
        Map<MetafieldId, Object> updateFields = getUpdateFields(unitGdsBlNbrField, blNbr);
        GateAppointment gappt = createGateAppointmentViaApi();
        BizResponse rsp = recordServiceEvent(gappt.getGapptGkey(), LogicalEntityEnum.GAPPT, evntId, updateFields);
        assertTrueResponseSuccess(rsp);
    }

    public void testDropOffExportWithOneRcvFull() {
        String ctrId = getUniqueId("DOEU", 7);
        String bkgNbr = getUniqueId("BGDOE", 3);
        String cvId = getUniqueId("VVDOE", 3);

        try {
            //setting quota to 1 for drop-off export
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    // The rule is loaded by its gkey inside this transaction, so the change is
                    // made on an entity of this session and is written when the transaction ends.
                    _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, 1L);
                }
            });

            FieldChanges gapptChanges = getUnitSpfGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, ctrId, bkgNbr, cvId);
            BizResponse br = createGateAppointmentViaApi(gapptChanges);
            assertTrueResponseSuccess(br);

            //Creating 2nd appointment user will get an error(This limit for the day has been reached)
            br = createGateAppointmentViaApi(gapptChanges);
            assertResponseFailed(br, RoadApptsPropertyKeys.ERROR_SLOT_QUOTA_REACHED);

        } finally {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                    // Puts receive-full back to 150 even when an assertion above fails. The quota
                    // rule is shared with the other tests in the suite.
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, 150L);
                }
            });
        }
    }

    public void testDropOffExportWithOneTotalApptTenRcvFull() {
        String ctrId = getUniqueId("DEOU", 7);
        String bkgNbr = getUniqueId("BKGOE", 3);
        String cvId = getUniqueId("CVDOE", 3);

        try {
            //setting total/rcv full quota to 1/10 for drop-off export
            sessionForYard1111().invokeRunnable(() -> {
                _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                // Receive-full quota is 10 and the total quota is 1. After the first appointment
                // the receive-full count is 1 of 10 but the total is 1 of 1, so only the
                // total-quota error can explain the second failure.
                _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, 10L);
                _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_TOTAL_QUOTA, 1L);
            }).throwIfError();

            FieldChanges gapptChanges = getUnitSpfGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, ctrId, bkgNbr, cvId);
            // This goes through the CRUD delegate directly as the test user at yard 1111, not
            // through createGateAppointmentViaApi. Both paths must count towards the same daily
            // totals.
            BizResponse br = _delegate.requestCreate(getTestUserContextAtYrd1111(), "GateAppointment", null, gapptChanges);
            assertTrueResponseSuccess(br);

            //Creating 2nd appointment user will get an error(This total appointment quota for the day has been reached)
            br = createGateAppointmentViaApi(gapptChanges);
            assertResponseFailed(br, RoadApptsPropertyKeys.ERROR_TOTAL_APPOINTMENT_QUOTA_REACHED);

        } finally {
            // Restores receive-full to 150 and the total to 200 in finally, so a failed assertion
            // still leaves the shared rule at these values for the other tests.
            sessionForYard1111().invokeRunnable(() -> {
                _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, 150L);
                _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_TOTAL_QUOTA, 200L);
            }).throwIfError();
        }
    }


    //Drop-off Empty
    public void testDropOffEmptyWithOneRcvMty() {
        String ctrId = getUniqueId("DOMU", 7);
        String bkgNbr = getUniqueId("BGDOM", 3);
        String cvId = getUniqueId("VVDOM", 3);

        try {
            //setting quota to 1 for drop-off empty
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, 1L);
                }
            });


            FieldChanges gapptChanges = getUnitSpfGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOM, ctrId, bkgNbr, cvId);
            BizResponse br = createGateAppointmentViaApi(gapptChanges);
            assertTrueResponseSuccess(br);

            //Creating 2nd appointment user will get an error(This limit for the day has been reached)
            br = createGateAppointmentViaApi(gapptChanges);
            assertResponseFailed(br, RoadApptsPropertyKeys.ERROR_SLOT_QUOTA_REACHED);

        } finally {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, 150L);
                }
            });
        }
    }

    public void testDropOffEmptyWithOneTotalApptTenRcvMty() {
        String ctrId = getUniqueId("DOMU", 7);
        String bkgNbr = getUniqueId("BGDOM", 3);
        String cvId = getUniqueId("VVDOM", 3);

        try {
            //setting total/rcv mty quota to 1/10 for drop-off empty
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, 10L);
                    // Receive-empty is 10 and the total is 1, so the second request is stopped by
                    // the total-quota check and not by the empty quota.
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_TOTAL_QUOTA, 1L);
                }
            });


            FieldChanges gapptChanges = getUnitSpfGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOM, ctrId, bkgNbr, cvId);
            BizResponse br = createGateAppointmentViaApi(gapptChanges);
            assertTrueResponseSuccess(br);

            //Creating 2nd appointment user will get an error(This total appointment quota for the day has been reached)
            br = createGateAppointmentViaApi(gapptChanges);
            assertResponseFailed(br, RoadApptsPropertyKeys.ERROR_TOTAL_APPOINTMENT_QUOTA_REACHED);

        } finally {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, 150L);
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_TOTAL_QUOTA, 200L);
                }
            });
        }
    }

    //Drop-off Import
    public void testDropOffImportWithOneRcvFull() {
        String ctrId = getUniqueId("DOIU", 7);
        String bkgNbr = getUniqueId("BGDOI", 3);
        String cvId = getUniqueId("VVDOI", 3);

        try {
            //setting quota to 1 for drop-off import
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, 1L);
                }
            });


            FieldChanges gapptChanges = getUnitSpfGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOI, ctrId, bkgNbr, cvId);
            BizResponse br = createGateAppointmentViaApi(gapptChanges);
            assertTrueResponseSuccess(br);

            //Creating 2nd appointment user will get an error(This limit for the day has been reached)
            br = createGateAppointmentViaApi(gapptChanges);
            assertResponseFailed(br, RoadApptsPropertyKeys.ERROR_SLOT_QUOTA_REACHED);

        } finally {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, 150L);
                }
            });
        }
    }

    public void testDropOffImportWithOneTotalApptTenRcvFull() {
        String ctrId = getUniqueId("DOIU", 7);
        String bkgNbr = getUniqueId("BGDOI", 3);
        String cvId = getUniqueId("VVDOI", 3);

        try {
            //setting total/rcv full quota to 1/10 for drop-off import
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                    // As in the export case: 10 for receive-full and 1 in total, so only the
                    // total-quota error is expected.
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, 10L);
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_TOTAL_QUOTA, 1L);
                }
            });


            FieldChanges gapptChanges = getUnitSpfGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOI, ctrId, bkgNbr, cvId);
            BizResponse br = createGateAppointmentViaApi(gapptChanges);
            assertTrueResponseSuccess(br);

            //Creating 2nd appointment user will get an error(This total appointment quota for the day has been reached)
            br = createGateAppointmentViaApi(gapptChanges);
            assertResponseFailed(br, RoadApptsPropertyKeys.ERROR_TOTAL_APPOINTMENT_QUOTA_REACHED);

        } finally {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, 150L);
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_TOTAL_QUOTA, 200L);
                }
            });
        }
    }

    public void testUpdateApptShouldNotUpdateCanceledApptToReused() {

        GateAppointment gappt1 = createGateAppointmentViaApi();
        GateAppointment gappt2 = createGateAppointmentViaApi();
        GateAppointment gappt3 = createGateAppointmentViaApi();

        BizResponse response = executeAppointmentCancelRequest(false, gappt1.getGapptGkey());
        assertTrueResponseSuccess(response);

        response = executeAppointmentCancelRequest(false, gappt2.getGapptGkey());
        assertTrueResponseSuccess(response);

        startHibernateAtYard1111();
        gappt3 = GateAppointment.hydrate(gappt3.getGapptGkey());
        // Changing an unrelated appointment after the two cancels is the step under test. The
        // canceled ones must keep CANCEL and must not be flagged as reused.
        gappt3.setGapptCtrSealNbr1("TEST_SEAL");
        endHibernate();

        startHibernateAtYard1111();
        // Each appointment is loaded again by gkey because the instances from
        // createGateAppointmentViaApi were read outside this session.
        for (GateAppointment gappt : new GateAppointment[]{gappt1, gappt2}) {
            gappt = GateAppointment.hydrate(gappt.getGapptGkey());
            assertTrue(AppointmentStateEnum.CANCEL.equals(gappt.getGapptState()));
            assertFalse(gappt.isReused());
        }
        endHibernate();
    }

    public void testValidateCancelEvntInAppointment() {
        String ctrId = getUniqueId("CEVU", 7);
        GateAppointment gappt1 = createGateAppointmentViaApi();
        GateAppointment gappt2 = createGateAppointmentViaApi();

        startHibernateAtYard1111();
        gappt1 = GateAppointment.hydrate(gappt1.getGapptGkey());
        Long apptNbrOne = gappt1.getGapptNbr();
        gappt2 = GateAppointment.hydrate(gappt2.getGapptGkey());

        try {
            // The container must exist before an appointment can be pointed at it. A BizViolation
            // ends the test through failOnException, and finally always closes the session.
            findOrCreateTestContainer(ctrId, "2200");
            // Both appointments now name the same container. Using the first one at the gate must
            // then cancel the second.
            gappt1.updateGapptContainerId(ctrId);
            gappt2.updateGapptContainerId(ctrId);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        } finally {
            endHibernate();
        }

        //**************************************** Appointment Usage with same container id ****************************************************

        String driverName = getUniqueId("DRNM", 4);
        String driverLicNumber = getUniqueId("DRLC", 4);
        String batNbr = "143";
        String trkId = getUniqueId("CAE", 4);

        BaseMatsonTaskTestCase.TestRM rm = getRM(driverLicNumber, batNbr, driverName, trkId);
        // The gate transaction only changes the appointment state when this task is included.
        rm.includeTask("UpdateAppointmentStateToUsed");
        // The appointment number is passed as text, so the Long read earlier is converted with
        // String.valueOf.
        rm.setCtrNbr(ctrId).setOwnChassis().setAppointmentNbr(String.valueOf(apptNbrOne)).save().proceedToNextStage();

        assertTrueResponseSuccess(rm.getResponse());
        startHibernateAtYard1111();
        gappt1 = GateAppointment.hydrate(gappt1.getGapptGkey());
        assertTrue("Appointment is not used " + apptNbrOne, AppointmentStateEnum.USED.equals(gappt1.getGapptState()));

        // One more appointment with same container id is canceled
        gappt2 = GateAppointment.hydrate(gappt2.getGapptGkey());
        assertTrue(AppointmentStateEnum.CANCEL.equals(gappt2.getGapptState()));

        //Check new event is recorded
        assertTrue("APPT_CANCEL is not recorded against " + gappt2.getGapptNbr(), sm().hasEventTypeBeenRecorded(EventEnum.APPT_CANCEL, gappt2));
        endHibernate();
    }

    public void testValidateUsedEvntInAppointment() {
        String ctrIdOne = getUniqueId("UEOU", 7);
        String ctrIdTwo = getUniqueId("UETU", 7);

        GateAppointment gappt = createGateAppointmentViaApi();
        startHibernateAtYard1111();
        gappt = GateAppointment.hydrate(gappt.getGapptGkey());
        Long apptNbrOne = gappt.getGapptNbr();

        try {
            findOrCreateTestContainer(ctrIdOne, "2200");
            findOrCreateTestContainer(ctrIdTwo, "2200");
            gappt.updateGapptContainerId(ctrIdOne);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        } finally {
            endHibernate();
        }

        //**************************************** Appointment Usage with same container id ****************************************************

        String driverName = getUniqueId("DRNM", 4);
        String driverLicNumber = getUniqueId("DRLC", 4);
        String batNbr = "143";
        String trkId = getUniqueId("CAE", 4);

        BaseMatsonTaskTestCase.TestRM rm = getRM(driverLicNumber, batNbr, driverName, trkId);
        rm.includeTask("UpdateAppointmentStateToUsed");
        rm.setCtrNbr(ctrIdOne).setOwnChassis().setAppointmentNbr(String.valueOf(apptNbrOne)).save().proceedToNextStage();
        assertTrueResponseSuccess(rm.getResponse());
        startHibernateAtYard1111();
        gappt = GateAppointment.hydrate(gappt.getGapptGkey());
        assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.APPT_USED, gappt));
        endHibernate();

        //**************************************** Appointment Usage with different container ****************************************************

        driverName = getUniqueId("DRNM", 4);
        driverLicNumber = getUniqueId("DRLC", 4);
        batNbr = "143";
        trkId = getUniqueId("CAE", 4);

        rm = getRM(driverLicNumber, batNbr, driverName, trkId);
        rm.includeTask("UpdateAppointmentStateToUsed");

        // A second gate visit uses the same appointment number but a different container. The
        // appointment must stay USED and must not gain a second APPT_USED event.
        rm.setCtrNbr(ctrIdTwo).setOwnChassis().setAppointmentNbr(String.valueOf(apptNbrOne)).save().proceedToNextStage();

        assertTrueResponseSuccess(rm.getResponse());
        startHibernateAtYard1111();
        gappt = GateAppointment.hydrate(gappt.getGapptGkey());
        assertTrue("Appointment is not used " + apptNbrOne, AppointmentStateEnum.USED.equals(gappt.getGapptState()));
        List events = em().getEventHistory(evnttyp(EventEnum.APPT_USED), gappt);

        assertNotNull(events);
        // Exactly one APPT_USED event means the second gate visit did not record the use again.
        assertEquals("There should have been only one APPT_USED event", 1, events.size());
        endHibernate();
    }

    public void testCreateVisitAppointmentsForCap() {
        // Six truck visit appointments are created in a row, and each one must succeed.
        for (int i = 0; i < 6; i++) {
            BizResponse response = createTruckVisitAppointmentViaApi(getTruckVisitApptFcs(null));
            assertTrueResponseSuccess(response);
        }
    }
}
