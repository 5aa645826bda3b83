package com.talbero.road.webservice;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.services.ServicesPropertyKeys;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.MockServiceable;
import com.talbero.services.business.rules.ServiceRule;
import com.talbero.services.business.rules.ServiceTestUtils;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Gate web-service scenarios run against the AGW gate, checking transaction and truck visit status
 * after each message is posted.
 */
public class AGWandGCSGateSaTestSuite extends BaseGateWebservice2TestCase {

    private Gate _agwGate;
    private static final Logger LOGGER = Logger.getLogger(AGWandGCSGateSaTestSuite.class);

    /**
     * One truck visit brings in ctrIds[0] (receive, RE) and picks up ctrIds[1] (delivery, DM). A
     * hold on the second unit first puts the visit in TROUBLE. After a permission is granted,
     * posting the same process-truck message again must bring both transactions to OK.
     */
    public void testVerifyRePostProcessTruckForReceive(){
        Long testKey = 836L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 2);
        // Appointments are dated three days ahead; the value replaces %date% in the messages in
        // yyyy-MM-dd form.
        Date daysAhead3 = DateUtils.addDays( new Date(), 3 );
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String daysAhead3ddmmyyyy = sdf.format(daysAhead3);
        Long appointmentNbr1 = null;
        Long appointmentNbr2 = null;
        String flagTypeId = "TEST_FLAG";
        String ruleId = "TEST_RULE";
        // One-element array so the lambda below can hand the unit gkey out to later sessions.
        Long[] unitGkey = new Long[1];
        String eventTypeId = "UNIT_DELIVER";
        // Clears data left from an earlier run, since all ids derive from testKey and would
        // otherwise be found again by the findOrCreate calls.
        cleanupData(testKey, ctrIds);
        try {
            ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
            sessionForYard1111().invokeRunnable(() -> {
                // A SIMPLE_HOLD rule links the flag to UNIT_DELIVER, so a unit carrying the flag
                // cannot record that event until permission is given.
                EventType eventType = EventType.findOrCreateEventType(eventTypeId, eventTypeId, LogicalEntityEnum.UNIT, null);
                FlagType flagType = ServiceTestUtils.findOrCreateFlagType(flagTypeId, "testRejectUnitServiceRulesBl",
                        true, true, LogicalEntityEnum.UNIT);
                ServiceRule.findOrCreateServiceRule(ruleId, ServiceRuleTypeEnum.SIMPLE_HOLD, null, null, eventType, flagType, null);
            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                final EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                LineOperator lineOp = LineOperator.findOrCreateLineOperator("LGK");

                CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
                CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
                final Facility fcy = ContextHelper.getThreadFacility();
                assertNotNull(fcy);

                ChassisProfile.findOrCreate("20-40", 1, 2, null, null, null);
                CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.TRUCK);

                assertNotNull(ContextHelper.getThreadFacility());
                CarrierVisit.findOrCreateVesselVisit(fcy, "CVSID");
                RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
                CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(Objects.requireNonNull(ContextHelper.getThreadFacility()), "VV-" + testId);
                Booking bkg = Booking.findOrCreateBooking("AGW-" + testId, lineOp, vv, FreightKindEnum.FCL, rp, null, null, UnitCategoryEnum.EXPORT);
                EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

                createDriver(testId, testId, testId, testId);
                createTruck(testId, testId, testId);

                Container.findOrCreateContainer(ctrIds[0], "2200", DataSourceEnum.TESTING);
                Container ctr2 = Container.findOrCreateContainer(ctrIds[1], "2200", DataSourceEnum.TESTING);

                Yard yrd= ContextHelper.getThreadYard();
                assertNotNull(yrd);
                final Equipment eq = Equipment.findEquipment(ctrIds[0]);
                CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(fcy, testId);
                // ctrIds[0] is preadvised on the truck visit, so it is the unit being received.
                InventoryTestUtils.findOrCreatePreadvisedRoadUnit(truckVisit, eq, null, null, null);
                // ctrIds[1] sits in the yard as an empty storage unit, so it is the unit being
                // delivered.
                Unit unit2 = InventoryTestUtils.createYardUnit(ctr2, yrd, "B1235.1", ibCv, obCv);
                unit2.updateCategory(UnitCategoryEnum.STORAGE);
                unit2.updateFreightKind(FreightKindEnum.MTY);
                unit2.updateRemarks("QACTR#AGWU" + testId + ".2");

                assertNotNull(unit2);
                // The pin must equal testId, because create-appointment2 fills %pinNbr% with that
                // value.
                unit2.getUnitRouting().setRtgPinNbr(testId);
                unitGkey[0] = unit2.getUnitGkey();
                new MockServiceable();
                try {
                    Serviceable serviceable1 = unit2;
                    // The hold goes on now so the first process-truck runs into the rule.
                    sm.applyHold(flagTypeId, serviceable1, null, "ref", null);
                } catch (BizViolation inBizViolation) {
                    fail("problem when trying to add flag" + inBizViolation);
                }

                // Hold checks are skipped at the Appointment stage so both appointments can be
                // created. RejectUnitServiceRules is then included at pregate so the hold shows up
                // only when the truck is processed.
                RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectUnitServiceRules");
                RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectEmptyContainerDepartingByVessel");
                RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DM, "CreateDocument (on-trouble)");
                RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DM, "CreateDocument");
                RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.DM, "RejectUnitServiceRules", (String[][]) null);
            }).throwIfError();

            try {
                // Failures here are only logged; the null checks below and the
                // create-truck-visit-appointment call catch a missing appointment number.
                Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment1").replace("%date%", daysAhead3ddmmyyyy));
                assertNotNull(eResponseAppt);
                Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
                assertNotNull(eAppointmentResponse);
                appointmentNbr1 = assertAppointmentNbr(eAppointmentResponse);
                assertNotNull(appointmentNbr1);
            } catch (Exception inException) {
                LOGGER.warn("Exception occurred while creating Appointment:" + inException);
            }
            try {
                Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment2").replace("%date%", daysAhead3ddmmyyyy).replace("%pinNbr%", testId));
                assertNotNull(eResponseAppt);
                Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
                assertNotNull(eAppointmentResponse);
                appointmentNbr2 = assertAppointmentNbr(eAppointmentResponse);
                assertNotNull(appointmentNbr2);
            } catch (Exception inException) {
                LOGGER.warn("Exception occurred while creating Appointment:" + inException);
            }
            assert appointmentNbr1 != null;
            assert appointmentNbr2 != null;

            // Links both appointments to one truck visit appointment; its number is what
            // process-truck refers to.
            String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment")
                    .replace("%date%", daysAhead3ddmmyyyy)
                    .replace("%apptNbr1%", appointmentNbr1.toString())
                    .replace("%apptNbr2%",appointmentNbr2.toString());
            Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisitAppointment);
            Element eCreateTVAppointmentResponse = assertHasElement(eResponseAppt, "create-truck-visit-appointment-response");
            Element eAppointmentNbr = assertHasElement(eCreateTVAppointmentResponse, "appointment-nbr");
            Long tvapptNbr = XmlUtil.getElementLongValue(eAppointmentNbr);
            assert (tvapptNbr != null);
            String processTruck = getMessageXml(testKey, "process-truck").replace("%tvApptNbr%",tvapptNbr.toString());
            PropertyKey[] errMsg = {ServicesPropertyKeys.HOLD_PREVENTS_EVENT_RECORDING};
            // The first pass must end with the visit in TROUBLE and a SEVERE message, because the
            // hold blocks the delivery.
            Element eProcessTruckResponse = processTruck(processTruck, TruckVisitStatusEnum.TROUBLE, MessageLevel.SEVERE, null);
            assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
            eProcessTruckResponse.getNamespace();
            Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit");
            String tvGkey = eTruckVisit.getAttribute("tv-key").getValue();
            assertNotNull(tvGkey);

            // Only the delivery fails: RE stays OK and DM is TROUBLE. Other subtypes are not
            // checked.
            sessionForYard1111().invokeRunnable(() -> {
                TruckVisitDetails tv = TruckVisitDetails.hydrate(tvGkey);
                for (TruckTransaction tran : tv.getActiveTransactions()) {
                    if (TranSubTypeEnum.RE.equals(tran.getTranSubType())) {
                        assertEquals(tran.getTranStatus(), TranStatusEnum.OK);
                    } else if (TranSubTypeEnum.DM.equals(tran.getTranSubType())) {
                        assertEquals(tran.getTranStatus(), TranStatusEnum.TROUBLE);
                    }
                }
            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                try {
                    Unit unit = Unit.hydrate(unitGkey[0]);
                    // Granting permission for the same flag type lifts the hold, so UNIT_DELIVER
                    // can now be recorded.
                    sm.applyPermission(flagTypeId, unit, null, "ref", null);
                } catch (BizViolation inBizViolation) {
                    fail("problem when trying to veto flag");
                }
            }).throwIfError();

            // The same process-truck message is posted again. Nothing else changed between passes,
            // so DM turning OK shows that the re-post re-ran the pregate rules.
            eProcessTruckResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
            assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
            sessionForYard1111().invokeRunnable(() -> {
                TruckVisitDetails tv = TruckVisitDetails.hydrate(tvGkey);
                for (TruckTransaction tran : tv.getActiveTransactions()) {
                    if (TranSubTypeEnum.RE.equals(tran.getTranSubType())) {
                        assertEquals(tran.getTranStatus(), TranStatusEnum.OK);
                    } else if (TranSubTypeEnum.DM.equals(tran.getTranSubType())) {
                        assertEquals(tran.getTranStatus(), TranStatusEnum.OK);
                    }
                }
            }).throwIfError();

            // Submitting must keep both transactions OK; a regression back to TROUBLE would fail
            // here.
            String submitTran = getMessageXml(testKey, "submit-transaction");
            postTransaction(testKey, submitTran, false, null);
            sessionForYard1111().invokeRunnable(() -> {
                TruckVisitDetails tv = TruckVisitDetails.hydrate(tvGkey);
                for (TruckTransaction tran : tv.getActiveTransactions()) {
                    if (TranSubTypeEnum.RE.equals(tran.getTranSubType())) {
                        assertEquals(tran.getTranStatus(), TranStatusEnum.OK);
                    } else if (TranSubTypeEnum.DM.equals(tran.getTranSubType())) {
                        assertEquals(tran.getTranStatus(), TranStatusEnum.OK);
                    }
                }
            }).throwIfError();
            // Completing the stage must leave the truck visit itself OK, not only its
            // transactions.
            postStageDone(testKey, "stage-done");
            sessionForYard1111().invokeRunnable(() -> {
                TruckVisitDetails tv = TruckVisitDetails.hydrate(tvGkey);
                assertEquals(tv.getTvdtlsStatus(), TruckVisitStatusEnum.OK);
            }).throwIfError();
        } finally {
            // Runs even after a failed assertion. Either appointment number may still be null if
            // its creation failed.
            cleanupData(testKey, ctrIds);
            clearAppointments(new Long[]{appointmentNbr1, appointmentNbr2});
        }
    }
}
