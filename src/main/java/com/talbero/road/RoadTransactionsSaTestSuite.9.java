package com.talbero.road;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.adaptor.order.RejectAppointmentOrderItemQtyExceeded;
import com.talbero.road.business.appointment.AppointmentTestUtils;
import com.talbero.road.business.appointment.IAppointmentFacade;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateStageTranType;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class RoadTransactionsSaTestSuite extends RoadBaseTestCase {

    private UserContext _user;

    /**
     * Sends a DI tran to trouble upon submit, proceeds it to callup and checks that the tran
     * and the truck visit keep the trouble status.
     */
    public void testIfTroubleStatusMaintained() {

        String ctrId = "CTRU8101A";
        String truckId = "TRAN8101A";
        String truck = "ACME";
        String currentStageId = "office";
        String nextStageId = "callup";

        // Ids are fixed strings, so leftovers from earlier runs are removed before the test
        // creates them again.
        purgeUnit(ctrId);
        cancelTransaction(ctrId, TranSubTypeEnum.DI);
        cancelTruckVisitByTruckId(truckId);

        createTruck(truckId);
        TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(truck);
        startHibernateAtYard1111();
        RoadTestUtils.excludeTask(getGate(), false, currentStageId, "RejectDriverUnknown",
                GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        startHibernateAtYard1111();
        //create visit
        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        TestTruckVisitHandler tvh = trVisit01.setTruckId(truckId).setTruckingCompany(trkc.getBzuGkey()).setNextStageId(
                currentStageId);
        endHibernate();

        tvh.createTruckVisit();
        startHibernateAtYard1111();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey); //Make sure that visit is created

        TruckVisitDetails tvd01 = TruckVisitDetails.findTruckVisitByGkey(truckVisitGkey);

        Gate gate = tvd01.getTvdtlsGate();
        if (gate != null) {
            GateConfiguration gateConfig = gate.getGateConfig();
            sleep(60);
            if (gateConfig != null) {
                GateConfigStage gateConfigStage = gateConfig.getStageById(currentStageId);
                if (gateConfigStage != null) {
                    GateStageTranType tranType = gateConfigStage.getTranTypeById(TranSubTypeEnum.DI.getKey());
                    if (tranType != null) {
                        nextStageId = tranType.getTrantypeNextStageId();
                        // The callup step below depends on this flag. A DI tran sent to trouble
                        // has to be allowed to proceed to callup. saveOrUpdate below writes the
                        // change before the session ends.
                        tranType.setTrantypeProceedIfTrouble(true);  // for call up condition
                    }
                }
                HibernateApi.getInstance().saveOrUpdate(gateConfig);
            }
        }
        endHibernate();

        startHibernateAtYard1111();
        try {

            TruckVisitDetails tvd = TruckVisitDetails.findTruckVisitByGkey(truckVisitGkey);
            CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

            EquipType eqType = EquipType.findOrCreateEquipType("4230");
            // The type is marked temperature controlled to match setTempRequired(10.0) in the gate
            // checks below.
            eqType.setFieldValue(ArgoRefField.EQTYP_IS_TEMPERATURE_CONTROLLED, true);

            Container ctr = findOrCreateTestContainer(ctrId, eqType.getEqtypId());
            // The unit's outbound carrier is the truck visit's carrier visit, so it is tied to
            // this truck visit.
            Unit unit1 = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", someVessel, tvd.getCvdCv());
            // The unit is made an IMPORT so it can be the subject of the DI tran.
            unit1.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
        } catch (BizViolation e) {
            fail("Exception encountered while reservation: " + e.getMessage());
        }
        catch (Exception ex) {
            fail("Exception encountered while reservation: " + ex.getMessage());
        }
        endHibernate();

        startHibernateAtYard1111();
        TestTruckTransactionHandler diTran = getTestDITruckTransaction();
        // The stage setup above excluded RejectDriverUnknown on submit. It is turned back on for
        // this tran only, so that the submit sends the tran to trouble.
        diTran.includeTask("RejectDriverUnknown");
        diTran.setTruckVisitDetails(truckVisitGkey).
                setTranSubType(TranSubTypeEnum.DI).
                setContainer(ctrId).
                setTempRequired(10.0). // for gate check
                setContainerAssigned(ctrId). // for gate check
                setNotes().
                submitTransactionSendToTrouble().
                proceedToCallup();
        Long tranGkey1 = diTran.getTranGkey(); // save for callup
        assertNotNull(tranGkey1);

        // The callup handler is built from the saved gkey, so it acts on the same tran that went
        // to trouble, not on a new one.
        TestTruckTransactionHandler diTranCallup = getTestDITruckTransactionCallup(tranGkey1);
        // The driver and exchange lane tasks are excluded so this submit and proceed run without
        // those tasks. The trouble state is then the only thing the asserts below test.
        diTranCallup.
                excludeTask("RejectDriverUnknown").
                excludeTask("RejectDriverNotProvided").
                excludeTask("AssignExchangeLane").
                excludeTask("NotifyXpsOfExchangeLane");
        diTranCallup.setTruckVisitDetails(truckVisitGkey).
                setTranSubType(TranSubTypeEnum.DI).
                setContainer(ctrId).
                setTempRequired(10.0). // for gate check
                setContainerAssigned(ctrId). // for gate check
                setNotes().
                submitTransaction().proceedToYard();


        endHibernate();
        //Test that trouble status got maintained on the tran and TV when appear into trouble stage
        startHibernateAtYard1111();
        // The tran is loaded in a fresh session, so the status comes from what was persisted, not
        // from the handler's objects.
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);
        assertNotNull(tran);

        // tran status shld be Trouble here
        assertEquals("Tran Status:", TranStatusEnum.TROUBLE, tran.getTranStatus());

        TruckVisitDetails tvd = TruckVisitDetails.findTruckVisitByGkey(truckVisitGkey);
        assertEquals("Visit Status:", TruckVisitStatusEnum.TROUBLE, tvd.getTvdtlsStatus());


        endHibernate();
    }
    /**
     * Sends a DI tran to trouble upon submit and checks that the tran has the flag
     * TranHadTrouble set.
     */
    public void testTranHadTroubleRecorded() {

        String ctrId = "CTRU9101A";
        String truckId = "TRAN9101A";
        String truck = "ACME";
        String currentStageId = "office";
        purgeUnit(ctrId);
        cancelTransaction(ctrId, TranSubTypeEnum.DI);
        cancelTruckVisitByTruckId(truckId);

        startHibernateAtYard1111();
        // The same stage setup as in the first test. The tran re-includes the task so that submit
        // goes to trouble.
        RoadTestUtils.excludeTask(getGate(), false, currentStageId, "RejectDriverUnknown", GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        createTruck(truckId);
        startHibernateAtYard1111();
        TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(truck);
        endHibernate();

        startHibernateAtYard1111();
        //create visit
        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        TestTruckVisitHandler tvh = trVisit01.setTruckId(truckId).setTruckingCompany(trkc.getBzuGkey()).setNextStageId(
                currentStageId);
        endHibernate();

        tvh.createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey); //Make sure that visit is created

        startHibernateAtYard1111();
        try {

            TruckVisitDetails tvd = TruckVisitDetails.findTruckVisitByGkey(truckVisitGkey);
            CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

            EquipType eqType = EquipType.findOrCreateEquipType("4230");
            eqType.setFieldValue(ArgoRefField.EQTYP_IS_TEMPERATURE_CONTROLLED, true);

            Container ctr = findOrCreateTestContainer(ctrId, eqType.getEqtypId());
            Unit unit1 = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", someVessel, tvd.getCvdCv());
            unit1.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
        } catch (BizViolation e) {
            fail("Exception encountered while reservation: " + e.getMessage());
        }
        catch (Exception ex) {
            fail("Exception encountered while reservation: " + ex.getMessage());
        }
        endHibernate();

        startHibernateAtYard1111();
        TestTruckTransactionHandler diTran = getTestDITruckTransaction();
        diTran.includeTask("RejectDriverUnknown");
        diTran.setTruckVisitDetails(truckVisitGkey).
                setTranSubType(TranSubTypeEnum.DI).
                setContainer(ctrId).
                setTempRequired(10.0). // for gate check
                setContainerAssigned(ctrId). // for gate check
                setNotes().
                submitTransactionSendToTrouble();
        // Only the gkey outlives this session, and the flag is read after reloading.
        Long tranGkey1 = diTran.getTranGkey();
        assertNotNull(tranGkey1);
        endHibernate();

        startHibernateAtYard1111();
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);
        assertNotNull(tran);

        // tran Had Trouble shld be TRUE
        assertEquals("Tran Had Trouble:", Boolean.TRUE, tran.getTranHadTrouble());
  
        endHibernate();
    }

    /**
     * Books an appointment against an order item, then checks that RejectAppointmentOrderItemQtyExceeded
     * rejects a container that is not the appointed one and accepts the appointed container.
     */
    public void testRejectAppointmentOrderItemQtyExceeded() {
        String ctrId1 = "VEVU1231234";
        String ctrId2 = "KEKU7657654";
        String ctrId3 = "GEGU4564567";

        final String trkId = "TETU01";
        final String trkCmpyId = "ACME";
        final String bkgNbr = "BKGMUM1";
        final String vslId = "VSVL01";
        purgeUnit(ctrId1);
        purgeUnit(ctrId2);
        purgeUnit(ctrId3);
        cancelTransaction(ctrId1, TranSubTypeEnum.RE);
        createTruck(trkId);
        createContainer(ctrId1);


        startHibernateAtYard1111();
        Container ctr = Container.findContainer(ctrId1);
        assertNotNull(ctr);
        EquipType eqType = EquipType.findOrCreateEquipType("2200");
        TruckingCompany trkCmpy = TruckingCompany.findTruckingCompany(trkCmpyId);
        assertNotNull(trkCmpy);
        Booking bkg = getBooking(bkgNbr, vslId);
        assertNotNull(bkg);
        // The order item is for 2 units of type 2200, which is the quantity the rejection check
        // later counts against.
        EquipmentOrderItem eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 2l, eqType);
        bkg.getEqboGkey();
        // The gkey is kept so the order item can be reloaded in each later session.
        Long eoiGkey = eoi.getEqboiGkey();
        endHibernate();

//create truck visit
        TestTruckVisitHandler trVisit = getTestTruckVisitDetails();
        trVisit.setTruckId(trkId).setTruckingCompany(trkCmpy.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey); //Make sure that visit is created
//create receive tran
        TestTruckTransactionHandler reTran = getTestRETruckTransaction();
        reTran.excludeTask("RejectDriverNotProvided").
                excludeTask("RejectDriverUnknown").
                excludeTask("RejectGrossWeightRequired").
                excludeTask("RejectCommodityRequired").
                excludeTask("AdjustTally");
        reTran.setTruckVisitDetails(truckVisitGkey).
                setTranSubType(TranSubTypeEnum.RE).
                setContainer(ctrId1).
                setSeal("SEAL1").
                setBooking(bkg.getEqboNbr()).
                setOrderItem(eoi.getEqboiGkey()).
                setNotes().
                submitTransaction();
        // This RE tran for ctrId1 is the first use of the order item. It must end with status OK
        // for the quantity count below to hold.
        Long tranGkey = reTran.getTranGkey();
        assertNotNull(tranGkey); //Make sure that tran is created
        //Check the tran status
        startHibernateAtYard1111();
        // The assert message is shown when the status is not OK.
        TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        //Tran status should be ok
        assertEquals("Transaction is in Trouble", TranStatusEnum.OK, tran.getTranStatus());
        endHibernate();

        //######create appt quota

        String ruleSetId = "MRRLSET002";
        String ruleId = "MRRLEID002";

//                Create AppointmentQuotaRuleSet and AppointmentQuotaRule

        java.util.Calendar calendar = new java.util.GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        calendar.set(Calendar.YEAR, 2009);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        Date effectStartDate = calendar.getTime();
        // The effect window runs from 2009-01-01 00:00 to 2009-01-29 00:00, and the requested day,
        // Jan 15, falls inside it.
        calendar.set(Calendar.DAY_OF_MONTH, 29);
        Date effectEndDate = calendar.getTime();
        Calendar time = new java.util.GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        // Only the time of day matters for the rule window. The date is pinned to 1970-01-01 and
        // the hours are 09:00 and 11:00.
        time.set(Calendar.YEAR, 1970);
        time.set(Calendar.MONTH, Calendar.JANUARY);
        time.set(Calendar.DAY_OF_MONTH, 1);
        time.set(Calendar.HOUR_OF_DAY, 9);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.MILLISECOND, 0);
        time.set(Calendar.SECOND, 0);
        Date startTimeDate = time.getTime();
        time.set(Calendar.HOUR_OF_DAY, 11);
        Date endTimeDate = time.getTime();
        Calendar requestedDate = new java.util.GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        requestedDate.set(Calendar.YEAR, 2009);
        requestedDate.set(Calendar.MONTH, Calendar.JANUARY);
        requestedDate.set(Calendar.DAY_OF_MONTH, 15);
        requestedDate.set(Calendar.HOUR_OF_DAY, 14);
        requestedDate.set(Calendar.MINUTE, 30);
        requestedDate.set(Calendar.MILLISECOND, 0);
        requestedDate.set(Calendar.SECOND, 0);

        //======================for booking the first appt====================//

        Calendar expectedDate = new java.util.GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        expectedDate.set(Calendar.YEAR, 2009);
        expectedDate.set(Calendar.MONTH, Calendar.JANUARY);
        expectedDate.set(Calendar.DAY_OF_MONTH, 15);
        expectedDate.set(Calendar.HOUR_OF_DAY, 9);
        expectedDate.set(Calendar.MINUTE, 0);
        expectedDate.set(Calendar.MILLISECOND, 0);
        expectedDate.set(Calendar.SECOND, 0);

        Date expectedStartDate = expectedDate.getTime();

        // The slot end is 09:59:00, one minute before the next hour.
        expectedDate.set(Calendar.MINUTE, 59);

        Date expectedEndDate = expectedDate.getTime();

        startHibernateAtYard1111();

        AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(ruleSetId, "RuleSetId created");
        AppointmentQuotaRule rule = AppointmentQuotaRule.
                findOrCreateAppointmentQuotaRule(quotaRuleSet, ruleId, "RuleSetQuota created",
                        startTimeDate, endTimeDate, 15L, 60L, 0L, null);

        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectStartDate);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectEndDate);
        // Receive and deliver full quotas are both 10, so one appointment stays well within the
        // quota.
        rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(10));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(10));

        // The field values set above are persisted here before the session ends.
        Roastery.getHibernateApi().update(rule);
        // Only the gkey is kept, because the rule entity is not reused in later sessions.
        Serializable ruleGkey = rule.getAruleGkey();
        endHibernate();

        // Find the quota rule set and a gate with that quota rule set
        startHibernateAtYard1111();
        String gateQuotaRuleSetId = "APPT_CTR_RULE";

        quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(gateQuotaRuleSetId);
        // Create gate appt if it doesn't exist
        Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, "MG", "APPOINTMENT",
                "AppointmentGateConfig");

        Long gateGkey = gate.getGateGkey();
        endHibernate();
        //find or create line operator

        startHibernateAtYard1111();
        ScopedBizUnit lop = findOrcreateLineOperator();

        //appt1

        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(RoadApptsField.GAPPT_GATE, gateGkey);
        // This appointment reserves ctrId2 against the same booking and order item that the RE
        // tran for ctrId1 used.
        changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.DOE);
        changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, requestedDate.getTime());
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId2);
        changes.setFieldChange(RoadApptsField.GAPPT_LINE_OPERATOR, lop.getBzuGkey());

        changes.setFieldChange(RoadApptsField.GAPPT_ORDER, bkg.getEqboGkey());
        changes.setFieldChange(RoadApptsField.GAPPT_ORDER_ITEM, eoi.getEqboiGkey());
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, eqType.getEqtypGkey());

        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, ruleGkey);
        // The slot is given explicitly as 09:00 to 09:59 on Jan 15. It lies inside the rule's
        // 09:00 to 11:00 window, not around the requested 14:30.
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, expectedStartDate);
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, expectedEndDate);

        BizRequest req = new BizRequest(_user);
        CrudOperation crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
        req.addCrudOperation(crud);

        BizResponse res = new BizResponse();

        try {
            IAppointmentFacade apptFacade = (IAppointmentFacade) Roastery.getBean("appointmentFacade");
            apptFacade.submitGateAppointment(req, res);
        } catch (BizViolation inBizViolation) {
            failOnException("failed on exception", inBizViolation);
        }

        // The facade can report errors in the response without throwing, so the response is
        // checked separately from the catch.
        assertTrueResponseSuccess("No exception expected", res);
        endHibernate();
        //================================== select the same order and order item
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG");
        TruckingCompany trkc = createTruckingCompany("ACR");
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TruckTransaction tran2 = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
        tran2.setTranStageId("office");
        assertNotNull(tran2);
        TransactionAndVisitHolder tvTran2 = new TransactionAndVisitHolder(tvdtls, tran2);
        // The order item is reloaded in this session instead of using the instance from the
        // earlier one.
        eoi = (EquipmentOrderItem)
                _hibernateApi.load(EquipmentOrderItem.class, eoiGkey);
        tvTran2.getTran().setTranEqoItem(eoi);
        tvTran2.getTran().setTranSubType(TranSubTypeEnum.RE);
        tvTran2.getTran().setTranCtrNbr(ctrId3);
        // The stage is set from the gate config, because the task is run directly on the holder
        // and not through a submit.
        tvTran2.setStage(tvTran2.getConfig().getStage(tran2.getTranStageId()));
        // The appointment number is cleared, so the task cannot match an appointment by number and
        // has to decide from the order item quantity and the container id.
        tvTran2.getTran().setTranAppointmentNbr(null);
        try {
            // The order item allows 2 units. The RE tran for ctrId1 already uses one and the
            // appointment reserves the other for ctrId2, so 2 - 1 - 1 = 0 remain and ctrId3 must
            // be rejected.
            new RejectAppointmentOrderItemQtyExceeded().execute(tvTran2);
            // The task reports the rejection through the message collector and does not throw, so
            // the test checks for the message key instead of an exception.
            assertTrue("RejectAppointmentOrderItemQtyExceeded should fail here",
                    RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__BKG_QTY_EXCEEDED));
        } catch (Exception e) {
            failOnException("failed on exception", e);
        }

        endHibernate();

        // use the container booked by appointment1
        startHibernateAtYard1111();
        TruckTransaction tran3 = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
        tran3.setTranStageId("office");

        TransactionAndVisitHolder tvTran3 = new TransactionAndVisitHolder(tvdtls, tran3);
        eoi = (EquipmentOrderItem)
                _hibernateApi.load(EquipmentOrderItem.class, eoiGkey);

        tvTran3.getTran().setTranEqoItem(eoi);
        tvTran3.getTran().setTranSubType(TranSubTypeEnum.RE);
        // ctrId2 is the container reserved by the first appointment, so it fits the reserved unit
        // even though the tran carries no appointment number.
        tvTran3.getTran().setTranCtrNbr(ctrId2);
        tvTran3.setStage(tvTran3.getConfig().getStage(tran3.getTranStageId()));
        tvTran3.getTran().setTranAppointmentNbr(null);

        try {
            RejectAppointmentOrderItemQtyExceeded task = new RejectAppointmentOrderItemQtyExceeded();

            task.execute(tvTran3);
            // This check expects no GATE__BKG_QTY_EXCEEDED message from tran2 to remain in the
            // collector used in this new session.
            assertFalse("RejectAppointmentOrderItemQtyExceeded should NOT fail here",
                    RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__BKG_QTY_EXCEEDED));
        } catch (Exception e) {
            failOnException("failed on exception", e);
        }

        endHibernate();
        // Cleanup removes all three containers so the fixed ids can be reused on the next run.
        purgeUnit(ctrId1);
        purgeUnit(ctrId2);
        purgeUnit(ctrId3);


        startHibernateAtYard1111();
        // The first RE tran is reloaded by gkey, cancelled and then deleted so it no longer counts
        // against the booking.
        tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, tranGkey);
        cancelTransaction(tran);
        HibernateApi.getInstance().delete(tran, true);
        endHibernate();
    }

}
