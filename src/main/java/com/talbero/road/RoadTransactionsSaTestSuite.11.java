package com.talbero.road;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.appointment.AppointmentTestUtils;
import com.talbero.road.business.appointment.IAppointmentFacade;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import org.apache.log4j.Logger;

@SuppressWarnings("ALL")
public class RoadTransactionsSaTestSuite extends RoadBaseTestCase {

    private UserContext _user;

    private static final Logger LOGGER = Logger.getLogger(RoadTransactionsSaTestSuite.class.getName());

    public void testCancelDuplicateDITroubleTran() {
        String truck = "ACME";
        String ctrId = "DHIV987210";
        String truckId = "TRAN210";
        String drvLic = "DRV210";
        String drvLic2 = "DRV211";
        // One-element arrays let the lambdas and callbacks below assign results that later
        // sessions read. Java forbids assigning to captured locals.
        final Long[] tranGkey = new Long[1];
        final Serializable[] ufvGkey = new Serializable[]{null};
        final Serializable[] gApptGkey = new Serializable[]{null};
        final TruckVisitDetails[] tranTvd = {null};
        // Slot 0 holds the original DI transaction and slot 1 holds the duplicate created after
        // the unit departs.
        final TruckTransaction[] tran = new TruckTransaction[2];
        final GateAppointment[] gateAppointment = new GateAppointment[]{null};
        final AppointmentQuotaRuleSet[] quotaRuleSet = new AppointmentQuotaRuleSet[]{null};
        final Long[] gateGkey = new Long[1];
        final ScopedBizUnit[] lop = new ScopedBizUnit[]{null};
        final Serializable[] ruleGkey = new Serializable[]{null};
        final Gate[] gt = new Gate[]{null};
        final String[] gateId = new String[1];

        // Removes units left for this container so the new transaction starts without them.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId("DHIV987210");
            }
        });

        //Create DI Transaction

        tranGkey[0] = createDITruckTransactionAtOfficeStage(ctrId, truckId, drvLic);

        //Create the default Appointment Setup for the Yard
        String ruleSetId = "DHIVSET002";
        String ruleId = "DHIVID002";
        Calendar calendar = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        calendar.set(Calendar.YEAR, 2019);
        calendar.set(Calendar.MONTH, Calendar.OCTOBER);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);

        Date effectStartDate = calendar.getTime();
        // Only the day changes, so the rule is effective from 2019-10-01 00:00 to 2019-10-31 00:00
        // in the yard's time zone.
        calendar.set(Calendar.DATE, 31);

        Date effectEndDate = calendar.getTime();

        Calendar time = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        time.set(Calendar.YEAR, 1970);
        time.set(Calendar.MONTH, Calendar.OCTOBER);
        time.set(Calendar.DATE, 1);
        time.set(Calendar.HOUR_OF_DAY, 9);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.MILLISECOND, 0);
        time.set(Calendar.SECOND, 0);

        Date startTimeDate = time.getTime();
        // Rule window is 09:00 to 11:00, both on the fixed date 1970-10-01.
        time.set(Calendar.HOUR_OF_DAY, 11);

        Date endTimeDate = time.getTime();

        //Create appointment for truck DI Transaction


        Calendar requestedDate = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        // Requested for 2019-10-15 14:30, inside the rule's effective dates.
        requestedDate.set(Calendar.YEAR, 2019);
        requestedDate.set(Calendar.MONTH, Calendar.OCTOBER);
        requestedDate.set(Calendar.DATE, 15);
        requestedDate.set(Calendar.HOUR_OF_DAY, 14);
        requestedDate.set(Calendar.MINUTE, 30);
        requestedDate.set(Calendar.MILLISECOND, 0);
        requestedDate.set(Calendar.SECOND, 0);

        Calendar expectedDate = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        expectedDate.set(Calendar.YEAR, 2019);
        expectedDate.set(Calendar.MONTH, Calendar.OCTOBER);
        expectedDate.set(Calendar.DATE, 15);
        expectedDate.set(Calendar.HOUR_OF_DAY, 9);
        expectedDate.set(Calendar.MINUTE, 00);
        expectedDate.set(Calendar.MILLISECOND, 0);
        expectedDate.set(Calendar.SECOND, 0);

        Date expectedStartDate = expectedDate.getTime();

        // Only the minute changes, so the slot runs 09:00:00 to 09:59:00 on 2019-10-15.
        expectedDate.set(Calendar.MINUTE, 59);

        Date expectedEndDate = expectedDate.getTime();


        sessionForYard1111().invokeRunnable(() -> {
            quotaRuleSet[0] = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(ruleSetId, "RuleSetId created");
            AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet[0], ruleId, "RuleSetQuota created", startTimeDate, endTimeDate, 15L, 60L, 0L, null);
            rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectStartDate);
            rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectEndDate);
            rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(150));
            rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(150));
            Roastery.getHibernateApi().update(rule);
            ruleGkey[0] = (Serializable) rule.getAruleGkey();
        }).throwIfError();
        //Create appointment gate lane

        sessionForYard1111().invokeRunnable(() -> {
            // The gate config is built on the APPT_CTR_RULE set, which replaces the set created in
            // the previous session.
            quotaRuleSet[0] = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("APPT_CTR_RULE");
            Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet[0], "MG", "APPOINTMENT", "AppointmentGateConfig");
            gateGkey[0] = (Long) gate.getGateGkey();
            lop[0] = findOrcreateLineOperator();
        }).throwIfError();


        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(RoadApptsField.GAPPT_GATE, gateGkey[0]);
        changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.PUI);
        changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, requestedDate.getTime());
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId);
        changes.setFieldChange(RoadApptsField.GAPPT_LINE_OPERATOR, lop[0].getBzuGkey());
        // Ties the appointment to the rule saved above, whose gkey came from the earlier session.
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, ruleGkey[0]);
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, expectedStartDate);
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, expectedEndDate);

        sessionForYard1111().invokeRunnable(() -> {
            BizRequest req = new BizRequest(_user);
            // 1 = insert operation
            CrudOperation crud = new CrudOperation(null, 1,
                    "GateAppointment",
                    changes,
                    null);
            req.addCrudOperation(crud);
            BizResponse res = new BizResponse();
            try {
                IAppointmentFacade apptFacade = (IAppointmentFacade) Roastery.getBean("appointmentFacade");
                apptFacade.submitGateAppointment(req, res);
                // The created key is what the next session loads to read the appointment number.
                gApptGkey[0] = res.getCreatedPrimaryKey();
            } catch (BizViolation inBizViolation) {
                // A violation fails the test here rather than leaving the response to be checked
                // without a key.
                failOnException("failed on exception", inBizViolation);
            }
            assertTrueResponseSuccess("No exception expected", res);
        }).throwIfError();


        sessionForYard1111().invokeRunnable(() -> {
            //Assign appointment to truck transaction

            tran[0] = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, tranGkey[0]);
            assertNotNull(tran[0]);
            gateAppointment[0] = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, gApptGkey[0]);
            tran[0].setFieldValue(RoadField.TRAN_APPOINTMENT_NBR, gateAppointment[0].getApptNbr().toString());
            tran[0].setFieldValue(RoadField.TRAN_STATUS, TranStatusEnum.OK);

            HibernateApi.getInstance().update(tran[0]);
            // Flushes the appointment number and OK status before the truck visit and gate id are
            // read.
            HibernateApi.getInstance().flush();
            tranTvd[0] = tran[0].getTranTruckVisit();
            gateId[0] = tranTvd[0].getTvdtlsGate().getGateId();
        }).throwIfError();

        //proceed to next stage

        proceedToNextStage(tranGkey[0], tran[0].getTranStageId(), gateId[0]);


        TestTruckTransactionHandler diTranCallUp = getTestDITruckTransactionCallup(tranGkey[0]);
        // Driver-rejection and exchange-lane tasks are excluded, and the appointment update task
        // is included, so this callup also drives the appointment that was just assigned.
        diTranCallUp.excludeTask("RejectDriverUnknown")
                .excludeTask("RejectDriverNotProvided")
                .excludeTask("AssignExchangeLane")
                .excludeTask("NotifyXpsOfExchangeLane")
                .includeTask("UpdateAppointmentStateToUsed");

        diTranCallUp.setTruckVisitDetails((Long) tranTvd[0].getPrimaryKey())
                .setTranSubType(TranSubTypeEnum.DI)
                .setContainer(ctrId)
                .setContainerAssigned(ctrId)
                .setNotes()
                .submitTransaction()
                .proceedToYard();

        // Later loads use the gkey returned by the handler rather than the office-stage one.
        tranGkey[0] = diTranCallUp.getTranGkey();
        assertNotNull(tranGkey[0]);

        sessionForYard1111().invokeRunnable(() -> {
            tran[0] = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
            assertNotNull(tran[0]);

            assertTrue(TranStatusEnum.OK.equals(tran[0].getTranStatus()));
            assertNotNull(tran[0].getTranUfv());
            // Keeps the unit visit key so its departure can be checked after the yard stage.
            ufvGkey[0] = (Serializable) tran[0].getTranUfv().getUfvGkey();
        }).throwIfError();

        TestTruckTransactionHandler diTranYard = getTestDITruckTransactionYard(tranGkey[0]);
        diTranYard.excludeTask("RejectDriverUnknown")
                .excludeTask("RejectDriverNotProvided");

        diTranYard.setTruckVisitDetails((Long) tranTvd[0].getPrimaryKey())
                .setTranSubType(TranSubTypeEnum.DI)
                .submitTransaction();

        tranGkey[0] = diTranYard.getTranGkey();
        assertNotNull(tranGkey[0]);

        sessionForYard1111().invokeRunnable(() -> {
            tran[0] = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
            assertNotNull(tran);

            assertTrue(TranStatusEnum.COMPLETE.equals(tran[0].getTranStatus()));
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey[0]);

            assertTrue(UfvTransitStateEnum.S70_DEPARTED.equals(ufv.getUfvTransitState()));
            assertTrue(UnitVisitStateEnum.DEPARTED.equals(ufv.getUfvUnit().getUnitVisitState()));
        }).throwIfError();

        //Create new truck visit with same container in it

        sessionForYard1111().invokeRunnable(() -> {
            // Reuses gate MG and creates and saves it only when it is missing.
            gt[0] = Gate.findGateById("MG");
            if (gt[0] == null) {
                RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
                gt[0] = roadManager.findOrCreateGate("MG");
                _hibernateApi.save(gt[0]);
            }
        }).throwIfError();

        // Builds the duplicate: a second DI transaction on a new truck visit for the same
        // container. It uses a different driver, TROUBLE status, the unit of the completed
        // transaction and the same appointment number.
        sessionForYard1111().invokeRunnable(() -> {
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(truck);
            TruckDriver driver = TruckDriver.findOrCreate(drvLic2, drvLic2, drvLic2, trkc, null, null);
            TruckVisitDetails tvdtls = TruckVisitDetails.create(gt[0], trkc, truckId);
            tvdtls.setTvdtlsDriver(driver);
            tran[1] = TruckTransaction.create(tvdtls, TranSubTypeEnum.DI);
            tran[1].setCtrNbr(ctrId, DataSourceEnum.IN_GATE);
            tran[1].setTranCtrNbrAssigned(ctrId);
            tran[1].setTranNotes("QA" + "CTR#" + ctrId);
            tran[1].setTranStatus(TranStatusEnum.TROUBLE);
            tran[1].setTranUnit(tran[0].getTranUnit());
            tran[1].setFieldValue(RoadField.TRAN_APPOINTMENT_NBR, gateAppointment[0].getApptNbr().toString());
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            final TruckTransaction truckTran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, tran[1].getTranGkey());
            RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
            // The cancel and its assertions run only when the duplicate is not already CANCEL. An
            // already cancelled transaction passes without any check.
            if (!truckTran.getTranStatus().equals(TranStatusEnum.CANCEL)) {
                try {
                    rm.cancelTruckTransaction(truckTran);
                } catch (BizViolation inBizViolation) {
                    // The violation is only printed here, so a refused cancel shows up as a
                    // failure of the status assertion below.
                    inBizViolation.printStackTrace();
                }
                assertEquals("Transaction should be canceled", TranStatusEnum.CANCEL, truckTran.getTranStatus());
                // Cancelling the duplicate must leave the shared unit DEPARTED, as the first
                // transaction left it.
                assertTrue(UnitVisitStateEnum.DEPARTED.equals(truckTran.getTranUnit().getUnitVisitState()));
            }

        }).throwIfError();

    }

    public void testCancelDITranForCompletedUfvHavingAnotherUnitInCpx() {

        String ctrId = "MAHU8735423";
        String truckId = "TRAN423";
        String drvLic = "DRV423";

        // The purge runs at yard 1121, where this test later creates the second visit.
        sessionForYard1121().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId("MAHU8735423");
            }
        });

        //Create DI Transaction

        Long tranGkey = createDITruckTransactionAtOfficeStage(ctrId, truckId, drvLic);

        // Each stage runs in its own session, and each is ended before the next starts, so later
        // loads read the stored state instead of objects cached by an earlier session.
        startHibernateAtYard1111();

        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        TruckVisitDetails tranTvd = tran.getTranTruckVisit();
        assertNotNull(tranTvd);
        assertNotNull(tranTvd.getTvdtlsGate());
        proceedToNextStage(tranGkey, tran.getTranStageId(), tranTvd.getTvdtlsGate().getGateId());

        endHibernate();

        startHibernateAtYard1111();

        TestTruckTransactionHandler diTranCallUp = getTestDITruckTransactionCallup(tranGkey);
        diTranCallUp.excludeTask("RejectDriverUnknown")
                .excludeTask("RejectDriverNotProvided")
                .excludeTask("AssignExchangeLane")
                .excludeTask("NotifyXpsOfExchangeLane");

        diTranCallUp.setTruckVisitDetails((Long) tranTvd.getPrimaryKey())
                .setTranSubType(TranSubTypeEnum.DI)
                .setContainer(ctrId)
                .setContainerAssigned(ctrId)
                .setNotes()
                .submitTransaction()
                .proceedToYard();

        tranGkey = diTranCallUp.getTranGkey();
        assertNotNull(tranGkey);

        endHibernate();
        startHibernateAtYard1111();

        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);

        assertTrue(TranStatusEnum.OK.equals(tran.getTranStatus()));
        assertNotNull(tran.getTranUfv());
        final Serializable ufvGkey = (Serializable) tran.getTranUfv().getUfvGkey();

        endHibernate();
        startHibernateAtYard1111();

        TestTruckTransactionHandler diTranYard = getTestDITruckTransactionYard(tranGkey);
        diTranYard.excludeTask("RejectDriverUnknown")
                .excludeTask("RejectDriverNotProvided");

        diTranYard.setTruckVisitDetails((Long) tranTvd.getPrimaryKey())
                .setTranSubType(TranSubTypeEnum.DI)
                .submitTransaction();

        tranGkey = diTranYard.getTranGkey();
        assertNotNull(tranGkey);

        endHibernate();
        startHibernateAtYard1111();

        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);

        assertTrue(TranStatusEnum.COMPLETE.equals(tran.getTranStatus()));

        // The yard stage must complete the transaction and leave both the visit and its unit
        // departed before the peer-facility visit is added.
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
        assertTrue(UfvTransitStateEnum.S70_DEPARTED.equals(ufv.getUfvTransitState()));
        assertTrue(UnitVisitStateEnum.DEPARTED.equals(ufv.getUfvUnit().getUnitVisitState()));

        endHibernate();
        // Switches to yard 1121 and puts the same equipment into the yard there at A14.3. The
        // container then has a departed visit at 1111 and an active S40_YARD visit at the peer
        // facility when the 1111 transaction is cancelled.
        startHibernateAtYard1121();

        Equipment equipment = Equipment.findEquipment(ctrId);
        assertNotNull(equipment);
        UnitFacilityVisit ufvInPeerFcy = createInYardUfv(equipment, "A14.3");
        assertNotNull(ufvInPeerFcy);
        assertTrue(UfvTransitStateEnum.S40_YARD.equals(ufvInPeerFcy.getUfvTransitState()));

        endHibernate();
        startHibernateAtYard1111();

        // Cancelling either succeeds or throws a BizViolation, which is logged as expected and
        // returns. The finally block runs in both cases, so the departed-state check applies to
        // every outcome. If the transaction is null or already CANCEL, no cancel is attempted and
        // only that check runs.
        try {
            tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
            RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
            if (tran != null && !tran.getTranStatus().equals(TranStatusEnum.CANCEL)) {
                rm.cancelTruckTransaction(tran);
            }
        } catch (BizViolation inBizViolation) {
            LOGGER.info("Expected error- " + inBizViolation.toString());
            return;
        } finally {
            // Ends the session that attempted the cancel and opens a new one, so the visit is
            // re-read instead of taken from that session's objects.
            endHibernate();
            startHibernateAtYard1111();
            ufv = UnitFacilityVisit.hydrate(ufvGkey);
            assertTrue("Unit should not be rectified back to yard", UfvTransitStateEnum.S70_DEPARTED.equals(ufv.getUfvTransitState()));
            endHibernate();
        }
    }

}
