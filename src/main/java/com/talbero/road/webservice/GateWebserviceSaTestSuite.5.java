package com.talbero.road.webservice;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.snx.ArgoPropertyResolverProvider;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.ArgoWebServicesFacade;
import com.talbero.argo.webservice.IArgoWebService;
import com.talbero.argo.webservice.types.v1_0.GenericInvokeResponseWsType;
import com.talbero.argo.webservice.types.v1_0.ResponseType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadField;
import com.talbero.road.business.appointment.AppointmentTestUtils;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadTestConstants;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.reference.CancelReason;
import com.talbero.road.presentation.RoadDelegate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang.time.DateUtils;

public class GateWebserviceSaTestSuite extends BaseGateWebservice2TestCase implements RoadTestConstants, IGateWebserviceTestHelper {

    private void createAppointmentsForTransactions(final Long inDropoffApptNbr, final Long inPickupApptNbr) {

        Date appointmentDate = XmlUtil.toDate("2007-10-20 15:55", ArgoPropertyResolverProvider.getTimeZone());
        // the rule covers the whole day of the appointment, starting at 00:00
        Date ruleStartDate = DateUtils.truncate(appointmentDate, Calendar.DATE);
        long startMillis = ruleStartDate.getTime();
        // 86400000 ms is 24 hours, so the rule end is 00:00 of the day after the appointment, e.g.
        // a day starting at 00:00 ends at 00:00 next day.
        Date ruleEndDate = new Date(startMillis + 86400000L);

        // setup an AppointmentQuotaRuleSet
        AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet("ROAD_TEST", "Created in GateWebserviceSaTestSuite");

        // now create a quota rule
        AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, "TEST_RULE_SUBMIT_TRANSACTION", "Created in GateWebserviceSaTestSuite",
                                                                appointmentDate, ruleEndDate, new Long(15), new Long(60), new Long(0), null);
        rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(100));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(100));

        // now create some slots for the rule
        Calendar appointmentSlotStart = new GregorianCalendar();
        appointmentSlotStart.setTime(appointmentDate);
        // Zeroing everything below the hour makes every slot start and end on a whole hour.
        appointmentSlotStart.set(Calendar.HOUR_OF_DAY, 0);
        appointmentSlotStart.set(Calendar.MINUTE, 0);
        appointmentSlotStart.set(Calendar.SECOND, 0);
        appointmentSlotStart.set(Calendar.MILLISECOND, 0);

        // Cloned only after zeroing, so the end calendar shares the same day and zero minutes, and
        // the loop only moves its hour.
        Calendar appointmentSlotEnd = (Calendar)appointmentSlotStart.clone();

        List<AppointmentTimeSlot> slots = new ArrayList<AppointmentTimeSlot>();
        // Builds 24 one-hour slots; index i covers i:00 to (i+1):00, so the list index equals the
        // start hour.
        for (int i = 0; i < 24; i++) {
            appointmentSlotStart.set(Calendar.HOUR_OF_DAY, i);
            // On i = 23 this sets hour 24, which a lenient GregorianCalendar rolls over to 00:00
            // of the next day, so the last slot ends at midnight.
            appointmentSlotEnd.set(Calendar.HOUR_OF_DAY, i + 1);

            // Slots are created only for the DF transaction type.
            AppointmentTimeSlot slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rule, appointmentSlotStart.getTime(), GeneralTransactionTypeEnum.DF, appointmentSlotEnd.getTime());

            slots.add(slot);
        }

        // now create a test gate in the quota rule set, with appointments enabled
        Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, "MG", "APPOINTMENT", "GateWebserviceSaTestSuite");

        // clear out any existing appointment we might have before creating this one
        clearAppointmentsByIds(new Long[]{inDropoffApptNbr,  inPickupApptNbr});

        // create a dropoff and a pickup appointment in the 15:00 time slot
        try{
            UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
            UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");

            //Time of appt 15:00
            Container ctrDropoff = findOrCreateTestContainer("NAVU420082","4200");
            Unit unitDropoff = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctrDropoff);
            // The dropoff unit is never created here; it must already exist as a pre-advised unit
            // for this container.
            assertNotNull("Test Pre-advised unit NAVU420082 is missing", unitDropoff);
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("ACME");

            // Time of appt 15:00
                AppointmentTimeSlot slot1500 = slots.get(15);
                GateAppointment appt = GateAppointment.createGateAppointment(inDropoffApptNbr, gate, new Date(), slot1500, TruckerFriendlyTranSubTypeEnum.DOE);

                appt.setFieldValue(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR, "APT001P");
                appt.setFieldValue(RoadApptsField.GAPPT_TRUCKING_COMPANY, trkc);
                appt.setFieldValue(RoadApptsField.GAPPT_CTR_ID, "NAVU420082");
                appt.setGapptTimeSlot(slot1500);
                unitDropoff = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctrDropoff);
                appt.setFieldValue(RoadApptsField.GAPPT_UNIT, unitDropoff);

                // Persists the fields set above; the create call alone does not carry the truck,
                // company, container or unit.
                Roastery.getHibernateApi().update(appt);

            //Time of appt 15:00
            String ctrIdPickup = "NAVU220083";
            Container ctrPickup = findOrCreateTestContainer(ctrIdPickup,"2200");
            Unit unitPickup = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctrPickup);

            // A pickup needs an active unit; when none exists one is born in the yard and marked
            // empty before the appointment refers to it.
            if (unitPickup == null) {
                UnitFacilityVisit ufvMty = unitMgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctrPickup,
                    "3B06C", "GateTest");
                ufvMty.getUfvUnit().updateFreightKind(FreightKindEnum.MTY);
            }

            GateAppointment appt1 = GateAppointment.createGateAppointment(inPickupApptNbr, gate, new Date(), slot1500, TruckerFriendlyTranSubTypeEnum.PUI);
            appt1.setFieldValue(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR, "APT001P");
            appt1.setFieldValue(RoadApptsField.GAPPT_TRUCKING_COMPANY, trkc);
            appt1.setFieldValue(RoadApptsField.GAPPT_CTR_ID, ctrIdPickup);
            appt1.setGapptTimeSlot(slot1500);

            // Looked up again so that a unit created just above is the one attached.
            unitPickup = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctrPickup);
            appt1.setFieldValue(RoadApptsField.GAPPT_UNIT, unitPickup);

            Roastery.getHibernateApi().update(appt1);
        }
        catch (BizViolation bizv) {
            // A BizViolation from any step fails the test with its stack trace instead of
            // propagating.
            fail(ExceptionUtils.getStackTrace(bizv));
        }
    }
    
    /**
     * Try some versions of cancel truck transaction.
     */
    public void testCancelTruckTransaction() {
        final String driverName = "Bob";
        final String driverLicNbr = "LC1000";
        final String batNbr = "5555";
        final String gateId = "MG";
        final String stageId = "office";

        final String ctrNbr = "MATU1000100";
        final String tranNotes = "QAPOS#123";
        final String ctrTypId = "4200";
        final String typReceiveEmpty = "RM";

        //------------------------------
        //  Setup test environment
        //------------------------------
        startHibernateWithUser(getUserContext());
        Gate.findGateById(gateId);
        TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany("ACME");
        endHibernate();

        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TVDTLS_BAT_NBR, batNbr);
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, driverLicNbr);
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, driverName);
        fields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, truckingCompany.getBzuGkey());

        BizRequest req = new BizRequest(getUserContext());
        CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fields, null);
        req.addCrudOperation(crud);
        req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), stageId);
        req.setParameter(RoadField.GATE_ID.getFieldId(), gateId);

        // The created primary key of this request is the truck visit gkey, which the transaction
        // below is attached to.
        BizResponse response = RoadDelegate.executeBizRequest(req, "rodCreateTruckVisit");

        // Any SEVERE message means the visit was not created properly, and the rest of the test
        // would fail for an unrelated reason.
        assertFalse(response.getMessageCount(MessageLevel.SEVERE) > 0);

        Long tvdtlsGkey = (Long) response.getCreatedPrimaryKey();
        assertNotNull(tvdtlsGkey);

        // create a transaction for submitter
        FieldChanges fieldChanges = new FieldChanges();
        fieldChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrNbr);
        fieldChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, ctrTypId);
        fields.setFieldChange(RoadField.TRAN_TRKC_ID, truckingCompany.getBzuId());

        fieldChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, typReceiveEmpty);

        fieldChanges.setFieldChange(RoadField.TRAN_NOTES, tranNotes);

        // Attach to transaction
        fieldChanges.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvdtlsGkey);

        BizRequest request = new BizRequest(getUserContext());
        CrudOperation crudOperation = new CrudOperation(null, 1, "TruckTransaction", fieldChanges, null);
        request.addCrudOperation(crudOperation);
        request.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), stageId);
        request.setParameter(RoadField.GATE_ID.getFieldId(), gateId);

        // Submits the receive-empty transaction at the office stage of gate MG; its created key is
        // the tran-key sent to the web service.
        response = RoadDelegate.executeBizRequest(request, "rodSubmitTransaction");
        assertFalse(response.getMessageCount(MessageLevel.SEVERE) > 0);
        Long tranGkey = (Long) response.getCreatedPrimaryKey();
        assertNotNull("Create Truck Transaction failed", tranGkey);

        String tranKey = String.valueOf(tranGkey);

        //------------------------------
        //  Cancel transaction
        //------------------------------
        String xml = "<gate><cancel-transaction><truck-transaction tran-key=\"" + tranKey + "\"/></cancel-transaction></gate>";
        IArgoWebService ws = new ArgoWebServicesFacade(getUserContext());
        GenericInvokeResponseWsType wsResponse = ws.genericInvoke(getScopeCoordinates(), xml);
        ResponseType commonResponse = wsResponse.getCommonResponse();
        // Status "0" is expected for the first cancel; the first message is shown if it differs.
        assertEquals(get1stMessage(commonResponse), "0", commonResponse.getStatus());

        //------------------------------
        //  Verify transaction is cancelled
        //------------------------------
        startHibernateWithUser(getUserContext());
        // Loaded in a fresh session so the status read is the one the web service stored.
        TruckTransaction truckTransaction = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        assertTrue(TranStatusEnum.CANCEL.equals(truckTransaction.getTranStatus()));
        endHibernate();

        //------------------------------
        //  Verify already cancelled transaction returns error
        //------------------------------
        try {
            wsResponse = ws.genericInvoke(getScopeCoordinates(), xml);
            commonResponse = wsResponse.getCommonResponse();
            // Cancelling the same transaction a second time is expected to answer status "2", not
            // "0".
            assertEquals(get1stMessage(commonResponse), "2", commonResponse.getStatus());
        }
        catch (Exception e) {
            // Always fails, with the full stack trace as the failure message, when the call throws
            // instead of returning a status.
            assertTrue(ExceptionUtils.getFullStackTrace(e), false);
        }

        //------------------------------
        //  Verify non-existing transaction returns error
        //------------------------------
        try {
            // Relies on no truck transaction having this key; if one does, the expected status "3"
            // will not hold.
            String nonExistingTranKey = "100001";
            xml = "<gate><cancel-transaction><truck-transaction tran-key=\"" + nonExistingTranKey + "\"/></cancel-transaction></gate>";
            wsResponse = ws.genericInvoke(getScopeCoordinates(), xml);
            commonResponse = wsResponse.getCommonResponse();
            assertEquals(get1stMessage(commonResponse), "3", commonResponse.getStatus());
        }
        catch (Exception e) {
            assertTrue(ExceptionUtils.getFullStackTrace(e), false);
        }

    }

    public void testCancelTruckTransactionWithCancelReason() {
        final String driverName       = "CTTCR";
        final String driverLicNbr     = "CTTCR050";
        final String batNbr           = "5785";
        final String gateId           = "MG";
        final String stageId          = "office";

        final String ctrNbr           = "CTTCR00100";
        final String tranNotes        = "QAPOS#123";
        final String ctrTypId         = "4200";
        final String typReceiveEmpty  = "RM";

        final String cancelReasonCode = "TESTING";
        final String cancelReasonDesc = "TESTING";
        final String invalidCancelReason = "DOESNOTEXIST";

//------------------------------
//  Clean up existing test data
//------------------------------
        startHibernateWithUser(getUserContext());
        // Removes any active unit left for this container by an earlier run, so the receive-empty
        // submission starts from no unit.
        Container ctr =  Container.findContainer(ctrNbr);
        if(ctr != null) {
            UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
            Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
            if (unit != null) {
                unit.purge();
            }
        }

        // Truck visits left from earlier runs with the same BAT number are cancelled together with
        // their transactions before a new one is created.
        List<TruckVisitDetails> existingTvs = TruckVisitDetails.findTruckVisitsByFields(new MetafieldId[]{RoadField.TVDTLS_BAT_NBR},
                                                                                        new Object[]{batNbr}, 0);
        for (TruckVisitDetails tvdtls : existingTvs) {
            tvdtls.cancelTruckVisitAndTransactions();
        }
        endHibernate();

        //------------------------------
        //  Setup test environment
        //------------------------------
        startHibernateWithUser(getUserContext());
        Gate.findGateById(gateId);
        TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany("ACME");
        // Found or created so the code exists before it is sent; its gkey is kept to reload it
        // after the cancel.
        CancelReason cancelReason = CancelReason.findOrCreate(cancelReasonCode, cancelReasonDesc);
        assertNotNull(cancelReason);
        Long cancelReasonGkey = cancelReason.getCrGkey();
        endHibernate();

        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TVDTLS_BAT_NBR, batNbr);
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, driverLicNbr);
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, driverName);
        fields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, truckingCompany.getBzuGkey());

        BizRequest req = new BizRequest(getUserContext());
        CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fields, null);
        req.addCrudOperation(crud);
        req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), stageId);
        req.setParameter(RoadField.GATE_ID.getFieldId(), gateId);

        BizResponse response = RoadDelegate.executeBizRequest(req, "rodCreateTruckVisit");

        assertFalse(response.getMessageCount(MessageLevel.SEVERE) > 0);
        Long tvdtlsGkey = (Long) response.getCreatedPrimaryKey();
        assertNotNull(tvdtlsGkey);

        // create a transaction for submitter
        FieldChanges fieldChanges = new FieldChanges();
        fieldChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrNbr);
        fieldChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, ctrTypId);
        fields.setFieldChange(RoadField.TRAN_TRKC_ID, truckingCompany.getBzuId());

        fieldChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, typReceiveEmpty);

        fieldChanges.setFieldChange(RoadField.TRAN_NOTES, tranNotes);

        // Attach to transaction
        fieldChanges.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvdtlsGkey);

        BizRequest request = new BizRequest(getUserContext());
        CrudOperation crudOperation = new CrudOperation(null, 1, "TruckTransaction", fieldChanges, null);
        request.addCrudOperation(crudOperation);
        request.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), stageId);
        request.setParameter(RoadField.GATE_ID.getFieldId(), gateId);

        response = RoadDelegate.executeBizRequest(request, "rodSubmitTransaction");
        assertFalse(response.getMessageCount(MessageLevel.SEVERE) > 0);
        Long tranGkey = (Long) response.getCreatedPrimaryKey();
        assertNotNull("Create Truck Transaction failed", tranGkey);

        String tranKey = String.valueOf(tranGkey);

        //------------------------------
        //  Cancel transaction with a bogus cancel reason
        //------------------------------
        String xml = "<gate><cancel-transaction><truck-transaction tran-key=\"" + tranKey + "\" cancel-reason=\"" + invalidCancelReason + "\"/></cancel-transaction></gate>";
        IArgoWebService ws = new ArgoWebServicesFacade(getUserContext());
        GenericInvokeResponseWsType wsResponse = ws.genericInvoke(getScopeCoordinates(), xml);
        ResponseType commonResponse = wsResponse.getCommonResponse();
        // An unknown cancel reason is expected to answer status "3" and leave the transaction
        // uncancelled; the valid cancel below would not return "0" otherwise.
        assertEquals(get1stMessage(commonResponse), "3", commonResponse.getStatus());

        //------------------------------
        //  Cancel transaction with a valid cancel reason
        //------------------------------
        xml = "<gate><cancel-transaction><truck-transaction tran-key=\"" + tranKey + "\" cancel-reason=\"" + cancelReasonCode + "\"/></cancel-transaction></gate>";
        ws = new ArgoWebServicesFacade(getUserContext());
        wsResponse = ws.genericInvoke(getScopeCoordinates(), xml);
        commonResponse = wsResponse.getCommonResponse();
        assertEquals(get1stMessage(commonResponse), "0", commonResponse.getStatus());

        //------------------------------
        //  Verify transaction is cancelled and with correct cancel reason
        //------------------------------
        startHibernateWithUser(getUserContext());
        TruckTransaction truckTransaction = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        // Reloaded in the same session as the transaction so the equality check below compares
        // entities from one session.
        cancelReason = (CancelReason) Roastery.getHibernateApi().load(CancelReason.class, cancelReasonGkey);
        assertNotNull(cancelReason);
        assertTrue(TranStatusEnum.CANCEL.equals(truckTransaction.getTranStatus()));
        // The transaction must carry exactly the reason whose code was sent, not only a cancel
        // status.
        assertEquals(cancelReason, truckTransaction.getTranCancelReason());
        endHibernate();
    }
}
