package com.talbero.road.business.appointment.model;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.appointment.BaseAppointmentWebserviceTestCase;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.apache.log4j.Level;
import org.jdom.Element;

/**
 * Each test uses its own numeric test key to name its containers, companies, groups and message
 * files, so leftovers from one test do not clash with another.
 */
public class AppointmentWebserviceSaTestSuite extends BaseAppointmentWebserviceTestCase {

    public  void testTruckCoGuaranteeValidation() throws Exception {

        LogUtils.setLogLevel(BaseAppointmentWebserviceTestCase.class, Level.DEBUG);
        LogUtils.setLogLevel(AppointmentWebserviceSaTestSuite.class, Level.DEBUG);

        final Long testKey = 14057l;

        // The container ids come out as "APPT14057.1" to "APPT14057.3".
        final String ctrId1 = "APPT" + testKey + ".1";
        final String ctrId2 = "APPT" + testKey + ".2";
        final String ctrId3 = "APPT" + testKey + ".3";

        final String testId = String.valueOf(testKey);

        // The company ids come out as "TC114057" to "TC414057".
        final String truckingCompany1 = "TC1" + testId;
        final String truckingCompany2 = "TC2" + testId;
        final String truckingCompany3 = "TC3" + testId;
        final String truckingCompany4 = "TC4" + testId;
        // These are one-element arrays because the session lambdas can only capture effectively
        // final locals. The arrays let values set inside one runnable be read in a later one,
        // including the finally block.
        final Long[] gapptRuleGkey = new Long[1];
        final Long[] originalTotalQuota = new Long[1];
        final Boolean[] originalPriorityGroupMaxValue = new Boolean[1];

        final String apptStageId = "appointment";
        final String taskId1 = "RejectContainerRequired";

        /*** Data initialization */
        sessionForYard1111().invokeRunnable(() -> {
            // Units, appointments, priority groups and the booking are removed first, so a rerun
            // starts from the same state whatever an earlier run left behind.
            clearAllUnits(ctrId1);
            clearAllUnits(ctrId2);
            clearAllUnits(ctrId3);
        }).throwIfError();
        clearGateAppointments(testKey);
        clearAllPriorityGroups();
        sessionForYard1111().invokeRunnable(() -> purgeBooking("APPT-" + testKey, "MSC")).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            caseDataInitialize(testKey);

            // Both priority groups get the same guarantee and expiration. The groups differ only
            // in which trucking companies are attached to them below.
            AppointmentPriorityGroup apg = AppointmentPriorityGroup.findOrCreatePriorityGroup("1" + testId);
            apg.setApgrpGuarantee(50l);
            apg.setApgrpGuaranteeExpiration(5l);
            HibernateApi.getInstance().saveOrUpdate(apg);

            AppointmentPriorityGroup apg1 = AppointmentPriorityGroup.findOrCreatePriorityGroup("2" + testId);
            apg1.setApgrpGuarantee(50l);
            apg1.setApgrpGuaranteeExpiration(5l);
            HibernateApi.getInstance().saveOrUpdate(apg1);

            TruckingCompany tc1 = TruckingCompany.findOrCreateTruckingCompany(truckingCompany1);
            TruckingCompany tc2 = TruckingCompany.findOrCreateTruckingCompany(truckingCompany2);
            TruckingCompany tc3 = TruckingCompany.findOrCreateTruckingCompany(truckingCompany3);
            TruckingCompany tc4 = TruckingCompany.findOrCreateTruckingCompany(truckingCompany4);
            assertNotNull(tc1);
            assertNotNull(tc2);
            assertNotNull(tc3);
            assertNotNull(tc4);
            tc1.getBzuGkey();
            tc2.getBzuGkey();
            tc3.getBzuGkey();
            tc4.getBzuGkey();

            // tc1 and tc2 share the first group and tc3 is in the second group. tc4 is never
            // attached to any group.
            TruckCoGatePriorityGroup tcGpg1 = TruckCoGatePriorityGroup.findOrCreateTruckCoGatePriorityGroup(apg, tc1, _gate);
            assertNotNull(tcGpg1);

            TruckCoGatePriorityGroup tcGpg2 = TruckCoGatePriorityGroup.findOrCreateTruckCoGatePriorityGroup(apg, tc2, _gate);
            assertNotNull(tcGpg2);

            TruckCoGatePriorityGroup tcGpg3 = TruckCoGatePriorityGroup.findOrCreateTruckCoGatePriorityGroup(apg1, tc3, _gate);
            assertNotNull(tcGpg3);

        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            // The rule set and rule are found by fixed ids, not by the test key. Changes made to
            // them are therefore seen by other tests unless they are restored.
            final AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("BASEAPPTRULESET");
            assertNotNull(ruleSet);

            final AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSet.getArulesetGkey(), "BASEAPPTRULE1");
            assertNotNull(rule);
            //Setting quotas
            rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(4));
            rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(4));
            rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, new Long(4));
            rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(4));
            rule.setFieldValue(RoadApptsField.ARULE_RCV_CHASSIS_QUOTA, new Long(4));
            //Enabling the all days to include all delv/rcv
            rule.setAruleIncludesMonday(Boolean.TRUE);
            rule.setAruleIncludesTuesday(Boolean.TRUE);
            rule.setAruleIncludesTuesday(Boolean.TRUE);
            rule.setAruleIncludesWednesday(Boolean.TRUE);
            rule.setAruleIncludesThursday(Boolean.TRUE);
            rule.setAruleIncludesFriday(Boolean.TRUE);
            rule.setAruleIncludesSaturday(Boolean.TRUE);
            rule.setAruleIncludesSunday(Boolean.TRUE);
            gapptRuleGkey[0] = rule.getAruleGkey();

            final GateAppointmentQuotaRule gapptRule = GateAppointmentQuotaRule.hydrate((gapptRuleGkey[0]));
            assertNotNull(gapptRule);

            //backup original values
            originalTotalQuota[0] = gapptRule.getAruleTotalQuota();
            originalPriorityGroupMaxValue[0] = gapptRule.getGarulePriorityGroupMaxValue();

            // The total quota matches the per-type quotas of 4. Together with the priority-group
            // max flag, this is what makes the later submissions in the same slot succeed or be
            // rejected.
            gapptRule.setAruleTotalQuota(4l);
            gapptRule.setGarulePriorityGroupMaxValue(Boolean.TRUE);
            HibernateApi.getInstance().saveOrUpdate(gapptRule);

        }).throwIfError();

        // The first argument is a day offset, as in the named forToday and forTomorrow values in
        // the next test. So this is 09:30 two days ahead.
        final Date dateWithTime = getDate(2, 9, 30, 0, 0).getTime();
        final String dateStr = XmlUtil.format(dateWithTime);
        // This keeps everything from index 11 on. It relies on the formatted string starting with
        // the 11-character date-and-separator prefix, so that only the time of day is left.
        final String reqtime = dateStr.substring(11);
        // The try opens only after the backup runnable succeeded. So when the finally runs, the
        // gkey and the original values have already been captured.
        try {
            sessionForYard1111().invokeRunnable(() -> {
                // All submissions use the same date and time, so each outcome depends on the
                // bookings made before it. Reordering these steps changes which ones are expected
                // to fail.
                String createAppointment;

                //Invalid case: Euipment belonging to other trucking company can't be booked by particular trucking company
                //Booking tc1 in apn group apn1 (guav 50 exp- 5)
                createAppointment = getMessageXml(testKey, ("create-appointment-tc1"));
                submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime, RoadApptsPropertyKeys.ERROR_OTHER_TC_NOT_ALLOWED_TO_BOOK_APPOINTMENT);
                //Enabling trucks for tc2 - auto booking by tc2 within allowed quota for all time slots
                createAppointment = getMessageXml(testKey, ("create-appointment-tc2"));
                Long apptNbr1 = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
                assertNotNull(apptNbr1);

                //Enabling trucks for tc3 - auto booking by tc3 within allowed quota for all time slots
                createAppointment = getMessageXml(testKey, ("create-appointment-tc3"));
                Long apptNbr2 = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
                assertNotNull(apptNbr2);

                //Invalid Case: Other than booked trking company can't book appointment, after full quota of all priority groups
                createAppointment = getMessageXml(testKey, ("create-appointment-tc4"));
                submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime, RoadApptsPropertyKeys.ERROR_PRIORITY_QUOTA_REACHED_TO_TC_REMAING_QUOTA_RESERVED_OTHER_TC);

                //Invalid Case: Other than booked trking company can't book appointment, after full quota of all priority groups
                createAppointment = getMessageXml(testKey, ("create-appointment-tc5"));
                submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime, RoadApptsPropertyKeys.ERROR_PRIORITY_QUOTA_REACHED_TO_TC_REMAING_QUOTA_RESERVED_OTHER_TC);

                //Enabling trucks for tc6 - auto booking by tc6 within allowed quota for all time slots
                createAppointment = getMessageXml(testKey, ("create-appointment-tc6"));
                Long apptNbr3 = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
                assertNotNull(apptNbr3);
            }).throwIfError();
        } finally {
            // The quota and flag are restored even when an assertion above fails, so the shared
            // rule does not stay at the test values.
            sessionForYard1111().invokeRunnable(() -> {
                final GateAppointmentQuotaRule gapptRule = GateAppointmentQuotaRule.hydrate((gapptRuleGkey[0]));
                assertNotNull(gapptRule);

                //Restore original values
                gapptRule.setAruleTotalQuota(originalTotalQuota[0]);
                gapptRule.setGarulePriorityGroupMaxValue(originalPriorityGroupMaxValue[0]);
                HibernateApi.getInstance().saveOrUpdate(gapptRule);
            }).throwIfError();

        }

    }

    /**
     * Verifies that the DI transaction of a truck visit appointment keeps its DI sub type
     * after the yard submission and the outgate record scan.
     */
    public void testVerifyUpdateTranTypeOfDITranInOutgateStage() throws Exception {

        final Long testKey = 14058l;
        final String ctrNbr = getCtrId(testKey, 1);
        final String ctrNbr1 = getCtrId(testKey, 2);

        // These are day offsets passed to the date helpers.
        final int forTomorrow = 1;
        final int forToday = 0;

        final String eqType = "2230";
        final EquipType[] type2200 = new EquipType[1];
        final LineOperator[] apl = new LineOperator[1];
        final String[] testKeyStr = new String[1];
        final Long[] tranGkey = new Long[1];
        final Long[] tranGkey1 = new Long[1];

        //Data Prepration for truck/equipment/squence appointment/rejection
        clearData(testKey, ctrNbr);
        clearData(testKey, ctrNbr1);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        sessionForYard1111().invokeRunnable(() -> {
            clearExistingTransactions(testKey);
            clearExistingTruckVisit(testKey);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            createNITGate();
        }).throwIfError();

        // Create trucks, visits, and some containers
        sessionForYard1111().invokeRunnable(() -> {

            testKeyStr[0] = testKey.toString();
            type2200[0] = EquipType.findOrCreateEquipType(eqType);
            apl[0] = LineOperator.findOrCreateLineOperator("APL");
            TruckDriver driver = createDriver(testKeyStr[0], testKeyStr[0], testKeyStr[0], testKeyStr[0]);
            assertNotNull(driver);

            TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany(testKeyStr[0]);
            truckingCompany.addLineAgreement(apl[0], true);
            assertNotNull(truckingCompany);
            Truck.findOrCreate(testKeyStr[0], null, truckingCompany, null, true);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            //Create Containers at yard
            createYardUnit("testVerifyUpdateTranTypeOfDITranInOutgateStage", testKey, ctrNbr, eqType, UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
            // The second container is only advised, as an empty storage unit. It serves the RM
            // appointment, while the first is an import full unit already in the yard.
            adviseContainer(ctrNbr1, type2200[0], "APL", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
        }).throwIfError();


        final Date dateWithTime = getRequestedDateWithTime(forToday);
        final Date apptDateWithTime = getDate(forToday, 9, 30, 0, 0).getTime();
        final String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        final String apptTime = apptDateWithTimeStr.substring(11);

        final Date dateWithTime1 = getRequestedDateWithTime(forTomorrow);
        final Date apptDateWithTime1 = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        final String apptDateWithTimeStr1 = XmlUtil.format(apptDateWithTime1);
        final String apptTime1 = apptDateWithTimeStr1.substring(11);

        //APPOINTMENTS
        final Long apptNbrDI = createAppointmentWithWarn(testKey, ctrNbr, dateWithTime, apptTime, "create-appointment-DI");

        final Long apptNbrRM = createAppointment(testKey, ctrNbr1, dateWithTime, apptTime, "create-appointment-RM");

        // One truck visit appointment groups the DI and RM appointments. The ingate message is
        // tied to this one through its number.
        final Long tvApptNbr = createTruckVisitAppointment(testKey, apptNbrDI, apptNbrRM, dateWithTime, "create-tv-appointment1");

        // A second RM appointment with no container id is made for the next day under its own
        // truck visit appointment. It is not part of the visit processed below.
        final Long apptNbrRMNextDay = createAppointment(testKey, "", dateWithTime1, apptTime1, "create-appointment1-RM");
        createTruckVisitAppointment(testKey, apptNbrRMNextDay, null, dateWithTime1, "create-tv-appointment2");

        //TRUCK CHECK-IN
        String processTruck = getMessageXml(testKey, "process-truck@Ingate");
        // The message file holds a placeholder that is replaced with the truck visit appointment
        // number created above.
        processTruck = processTruck.replaceFirst("%tvApptNbr%", String.valueOf(tvApptNbr));
        Element eResponse = processTruck(processTruck, TruckVisitStatusEnum.OK);
        final Element tranElement = getTruckTransactionsElement(eResponse);
        final Element eTran1 = getTruckTransactionElement(tranElement, 0);
        final Element eTran2 = getTruckTransactionElement(tranElement, 1);
        final Long getTranGkey = getTranGkey(eTran1);
        final Long getTranGkey1 = getTranGkey(eTran2);
        // If a gkey is missing, its string stays null and Long.valueOf fails here. The test then
        // stops before the yard submission.
        final String tranGkeyStr = (getTranGkey != null) ? getTranGkey.toString() : null;
        final String tranGkeyStr1 = (getTranGkey1 != null) ? getTranGkey1.toString() : null;
        tranGkey[0] = Long.valueOf(tranGkeyStr).longValue();
        tranGkey1[0] = Long.valueOf(tranGkeyStr1).longValue();

        //TRANSACTION SUBMISSION
        String submitTransactionYrad = getMessageXml(testKey, "submit-transaction-yard").replaceFirst("%tranGkey1%", tranGkeyStr);
        submitTransactionYrad = submitTransactionYrad.replaceFirst("%tranGkey2%", tranGkeyStr1);
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionYrad);

        //OUTGATE SCAN -RECORD-SCAN
        final String recordScanXml = getMessageXml(testKey, "record-scan-outgate");
        recordScan(recordScanXml);

        // Verify the transaction type
        sessionForYard1111().invokeRunnable(() -> {
            final TruckTransaction transaction = TruckTransaction.hydrate(tranGkey[0]);
            final TruckTransaction transaction1 = TruckTransaction.hydrate(tranGkey1[0]);
            // Nothing here relies on the order of the transactions in the response. Whichever one
            // has the import container assigned is checked for the DI sub type.
            if (ctrNbr.equalsIgnoreCase(transaction.getTranCtrNbrAssigned())) {
                assertEquals("Transaction type wrongly updated ", TranSubTypeEnum.DI, transaction.getTranSubType());
            } else if (ctrNbr.equalsIgnoreCase(transaction1.getTranCtrNbrAssigned())) {
                assertEquals("Transaction type wrongly updated ", TranSubTypeEnum.DI, transaction1.getTranSubType());
            }
        }).throwIfError();
    }

    public void testRejectUnitNotPreadvisedToEro() {
        final Long testKey = 14060l;

        String.valueOf(testKey);

        final String ctrId = "APPT" + testKey + ".1";
        clearGateAppointments(testKey);

        // The handler sets up the task list for DOM appointments. The included tasks decide which
        // rejection the submission is expected to produce.
        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
        apptHandler.includeTaskForAppointment("CreateNewContainer");
        apptHandler.includeTaskForAppointment("CreateContainerPreadvisedVisit");
        apptHandler.includeTaskForAppointment("RejectIfERORequired");

        final Date date = getDate(1, 9, 0, 0, 0).getTime();

        sessionForYard1111().invokeRunnable(() -> {

            final String createAppointment;

            createAppointment = getMessageXml(testKey, ("create-appointment-1"));
            // No requested time is passed here, unlike the quota test.
            submitAppointmentWithErrorMessage(createAppointment, date, null, RoadPropertyKeys.GATE__ERO_REQUIRED);
        }).throwIfError();

    }

    /**
     * No order is linked to the unit when it is preadvised, and the ERO is created separately.
     * With order details validation turned on, the expected result is the
     * not-preadvised-against-order error rather than an ERO-required one.
     */
    public void testRejectUnitNotPreadvisedToAnyOrderWithParam() {
        final Long testKey = 14061l;

        final String testId = String.valueOf(testKey);

        final String ctrId = "APPT" + testKey + ".1";
        clearGateAppointments(testKey);

        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
        apptHandler.includeTaskForAppointment("CreateNewContainer");
        apptHandler.includeTaskForAppointment("RejectIfERORequired");
        apptHandler.includeTaskForAppointment("ReadUnitPreadvised");
        Map params = new HashMap<>();
        params.put("validateOrderDetails", "YES");
        // The parameter is passed only to this task.
        apptHandler.includeTaskForAppointment("RejectOrderNotMatchingPreadvise", params);

        final Date date = getDate(1, 9, 0, 0, 0).getTime();

        sessionForYard1111().invokeRunnable(() -> {

            UnitFacilityVisit ufv = null;
            Unit unit = null;
            try {
                final Container newCtr1 = findOrCreateTestContainer(ctrId, "2200");

                CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
                CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
                UnitManager um = (UnitManager) Roastery.getBean("unitManager");
                // The unit is preadvised as an empty storage unit through the generic truck and
                // vessel visits, with no order attached.
                ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr1.getEqIdFull(), newCtr1.getEqEquipType(), UnitCategoryEnum.STORAGE, FreightKindEnum.MTY, null, someTruck, someVessel, DataSourceEnum.TESTING, null);
                unit = ufv.getUfvUnit();
            } catch (BizViolation e) {
                fail("Exception encountered while reservation: " + e.getMessage());
            } catch (Exception ex) {
                fail("Exception encountered while reservation: " + ex.getMessage());
            }
        }).throwIfError();

        //Create ERO
        sessionForYard1111().invokeRunnable(() -> {
            LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
            // The ERO is for line MSC, empty freight and type 2200, the same type as the test
            // container. It exists before the appointment is submitted.
            EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("ERO" + testId, line, FreightKindEnum.MTY);
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            EquipmentOrderItem.findOrCreateOrderItem(ero, 1000l, type2200);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {

            final String createAppointment;

            createAppointment = getMessageXml(testKey, ("create-appointment-1"));
            submitAppointmentWithErrorMessage(createAppointment, date, null, RoadPropertyKeys.GATE__UNIT_NOT_PREADVISED_AGAINST_ORDER);
        }).throwIfError();
    }

    /**
     * This uses the same task set and expected error as testRejectUnitNotPreadvisedToEro, under
     * its own test key.
     */
    public void testRejectEroRequiredForEmptyEro() {
        final Long testKey = 14062l;

        String.valueOf(testKey);

        final String ctrId = "APPT" + testKey + ".1";
        clearGateAppointments(testKey);

        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
        apptHandler.includeTaskForAppointment("CreateNewContainer");
        apptHandler.includeTaskForAppointment("CreateContainerPreadvisedVisit");
        apptHandler.includeTaskForAppointment("RejectIfERORequired");

        final Date date = getDate(1, 9, 0, 0, 0).getTime();

        sessionForYard1111().invokeRunnable(() -> {

            final String createAppointment;

            createAppointment = getMessageXml(testKey, ("create-appointment-1"));
            submitAppointmentWithErrorMessage(createAppointment, date, null, RoadPropertyKeys.GATE__ERO_REQUIRED);
        }).throwIfError();

    }


    //Test to verify the appointment is rejected when no order is found for the line
    public void testRejectOrderNotFound() {
        final Long testKey = 14063l;

        String.valueOf(testKey);

        final String ctrId = "APPT" + testKey + ".1";
        clearGateAppointments(testKey);

        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
        apptHandler.includeTaskForAppointment("CreateNewContainer");
        apptHandler.includeTaskForAppointment("CreateContainerPreadvisedVisit");
        apptHandler.includeTaskForAppointment("RejectIfERORequired");
        // With RejectOrderNotFound added to the same tasks as the ERO-required tests, this
        // submission is expected to give the order-not-found-for-line error instead.
        apptHandler.includeTaskForAppointment("RejectOrderNotFound");

        final Date date = getDate(1, 9, 0, 0, 0).getTime();

        sessionForYard1111().invokeRunnable(() -> {

            final String createAppointment;

            createAppointment = getMessageXml(testKey, ("create-appointment-1"));
            submitAppointmentWithErrorMessage(createAppointment, date, null, RoadPropertyKeys.GATE__ORDER_NOT_FOUND_FOR_LINE);
        }).throwIfError();
    }


}
