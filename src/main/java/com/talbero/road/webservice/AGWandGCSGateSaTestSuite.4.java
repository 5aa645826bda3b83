package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import org.apache.commons.lang.time.DateUtils;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Gate web service tests against _agwGate. Each test derives its container ids, trucking company,
 * driver, truck and message templates from its own testKey.
 */
public class AGWandGCSGateSaTestSuite extends BaseGateWebservice2TestCase {

    private Gate _agwGate;

    /*
    Verify transaction status after truck visit auto close
    */
    public void testVerifyTranStatusWithTruckAutoCloseLogic() {
        // This key seeds every id and template name below. The second test uses a different key so
        // neither test's cleanup touches the other's data.
        Long testKey = 807L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 2);
        // One-element array so the lambda below can assign the booking; lambdas can only capture
        // effectively final locals.
        Booking[] bkg = new Booking[1];

        //Clear data
        sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> clearActiveUnits(ctrIds)).throwIfError();

        // Create Truck & Truck Company, Driver
        sessionForYard1111().invokeRunnable(() -> {
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
            Truck.findOrCreate(testId, testId, null, null, null, null);

            assertNotNull("Gate Not found", _agwGate);

            // prepare auto-create container loading
            RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RM, "CreateNewContainer", (String[][]) null);
            RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RM, "CreateContainerVisit", (String[][]) null);
            RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RM, "PlanUnitIntoYard", (String[][]) null);
            RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.RM, "RejectUnitNotPreadvised");
            RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.RM, "SelectGate");

            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            // prepare booking
            bkg[0] = createBooking(testKey, LineOperator.findOrCreateLineOperator("MSK"));
            EquipmentOrderItem.findOrCreateOrderItem(bkg[0], 100L, type2200);
        }).throwIfError();

        // create truck visit by submit pre-advice
        String createTruckVisit1 = getMessageXml(testKey, "create-truck-visit1@pregate");
        Element eResponse1 = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit1);

        assertEquals("gate-response", eResponse1.getName());
        Element eCreateTruckVisitResponse = eResponse1.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);

        // verify truck visit
        Long tvGkey1 = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey1);

        // submit transaction request
        String submitTran1 = getMessageXml(testKey, "submit-transaction1@pregate");
        // String.replace swaps every occurrence; a placeholder the template lacks is silently left
        // unchanged.
        submitTran1 = submitTran1.replace("%tv-key%", tvGkey1.toString());
        submitTran1 = submitTran1.replace("%EQBKG_NBR%", bkg[0].getEqboNbr());
        eResponse1 = invokeBasicWSOk(getUserContext(), _scopeIds, submitTran1);

        assertEquals("gate-response", eResponse1.getName());
        Element eSubmitTransactionResponse1 = eResponse1.getChild("submit-transaction-response");
        assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse1);

        Element eTransactions = eSubmitTransactionResponse1.getChild("truck-transactions");
        @SuppressWarnings("unchecked")
        List<Element> transactions = eTransactions.getChildren("truck-transaction");
        // Exactly one transaction is expected; get(0) below relies on it.
        assertEquals("Transaction count", 1, transactions.size());

        Element eTransaction = transactions.get(0);
        Namespace ns = eTransaction.getNamespace();
        // The attribute is read in the transaction element's own namespace.
        Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

        // make transaction available by manually rectify unit
        final Long finalTranGkey1 = tranGkey;
        sessionForYard1111().invokeRunnable(() -> {
            TruckTransaction tran1 = TruckTransaction.hydrate(finalTranGkey1);
            assertNotNull(tran1);
            assertTrue("Transaction status is not OK", TranStatusEnum.OK.equals(tran1.getTranStatus()));

            // rectify unit visit
            UnitFacilityVisit ufv1 = tran1.getTranUfv();
            assertNotNull(ufv1);

            UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
            RectifyParms parms = new RectifyParms();
            // Moving the unit visit to S40_YARD is the only step the second visit skips; with it,
            // autoClose below is expected to close the transaction.
            parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
            unitMgr.rectifyUfv(ufv1, parms);
        }).throwIfError();

        // call truck visit auto close logic
        sessionForYard1111().invokeRunnable(() -> {
            TruckVisitDetails tv = TruckVisitDetails.hydrate(tvGkey1);
            assertNotNull(tv);
            // autoClose and the status check share one session, so the check sees the result
            // within the same unit of work.
            tv.autoClose();

            // check status
            TruckTransaction tran = TruckTransaction.hydrate(finalTranGkey1);
            assertNotNull(tran);
            assertTrue("Transaction status is not CLOSED", TranStatusEnum.CLOSED.equals(tran.getTranStatus()));
        }).throwIfError();
        
        // create truck visit by submit pre-advice
        String createTruckVisit2 = getMessageXml(testKey, "create-truck-visit2@pregate");
        Element eResponse2 = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit2);

        assertEquals("gate-response", eResponse2.getName());
        Element eCreateTruckVisitResponse2 = eResponse2.getChild("create-truck-visit-response");
       assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse2);
        Element eTruckVisit2 = getTruckVisitElement(eCreateTruckVisitResponse2);
       
       // verify truck visit
        Long tvGkey2 = Long.valueOf(eTruckVisit2.getAttributeValue("tv-key"));
       assertNotNull("tv-key is missing", tvGkey2);
        
        // submit transaction request
        String submitTran2 = getMessageXml(testKey, "submit-transaction2@pregate");
        submitTran2 = submitTran2.replace("%tv-key%", tvGkey2.toString());
        submitTran2 = submitTran2.replace("%EQBKG_NBR%", bkg[0].getEqboNbr());
        eResponse2 = invokeBasicWSOk(getUserContext(), _scopeIds, submitTran2);
        
        assertEquals("gate-response", eResponse2.getName());
       Element eSubmitTransactionResponse2 = eResponse2.getChild("submit-transaction-response");
      assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse2);
        
        // The second submit response has the same shape as the first, so the earlier variables are
        // reused.
        eTransactions = eSubmitTransactionResponse2.getChild("truck-transactions");
        transactions = eTransactions.getChildren("truck-transaction");
       assertEquals("Transaction count", 1, transactions.size());
        
       eTransaction = transactions.get(0);
        ns = eTransaction.getNamespace();
       tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

       // don't rectify unit now to make transaction available
       // check status
        final Long finalTranGkey2 = tranGkey;
        // Still OK before autoClose, which proves the CANCEL below comes from autoClose and not
        // from submission.
        sessionForYard1111().invokeRunnable(() -> {
                TruckTransaction tran = TruckTransaction.hydrate(finalTranGkey2);
                assertNotNull(tran);
                assertTrue("Transaction status is not OK", TranStatusEnum.OK.equals(tran.getTranStatus()));
            }).throwIfError();

        // call truck visit auto close and cancel transaction, truck visit
        sessionForYard1111().invokeRunnable(() -> {
            TruckVisitDetails tv = TruckVisitDetails.hydrate(tvGkey2);
            assertNotNull(tv);
            tv.autoClose();

            // check status
            TruckTransaction tran = TruckTransaction.hydrate(finalTranGkey2);
            assertNotNull(tran);
            // Without the rectify step, autoClose is expected to cancel the transaction instead of
            // closing it.
            assertTrue("Transaction status is not CANCEL", TranStatusEnum.CANCEL.equals(tran.getTranStatus()));
        }).throwIfError();
    }

    /*
    Verify hazards from appointment is added to the transaction
     */
    public void testVerifyHazardsForTrouleTran() {
        Long testKey = 808L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 2);
        Booking[] bkg = new Booking[1];

        // Fills %date% in the appointment templates, three days after the current date, formatted
        // as four-digit year, month and day joined by dashes.
        Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String daysAhead3ddmmyyyy = df.format(daysAhead3);
        // Declared before the try blocks so the finally clauses can pass them to cleanup; a
        // failure before assignment leaves them null.
        Element eResponseAppt = null;
        String tranGkey = null;
        Long tranGkey1 = null;
        Long apptNbr1 = null;
        Long apptNbr2 = null;
        Long tvapptNbr = null;
        Element eAppointmentResponse = null;

        //Clear data
        sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> clearActiveUnits(ctrIds)).throwIfError();

        // Create Truck & Truck Company, Driver
        sessionForYard1111().invokeRunnable(() -> {
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
            Truck.findOrCreate(testId, testId, null, null, null, null);

            assertNotNull("Gate Not found", _agwGate);

            // Appointment delivery tasks that would reject these empty units or the unknown
            // trucking company are excluded, at the delivery type and also at submit timing.
            RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectEmptyContainerDepartingByVessel");
            RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectEmptyContainerDepartingByRail");
            RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectTvaIfNotAssociatedToTransactions");
            RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectTruckingCompanyUnknown");
            RoadTestUtils.excludeTask(_agwGate, false, "Appointment", "RejectTruckingCompanyUnknown", GateTaskTimingEnum.ON_SUBMIT);
	    // Chassis-required is enabled at pregate so processing the truck ends in TROUBLE with a
	    // severe message, which the first block expects.
	    RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.DM, "RejectChassisRequired", (String[][]) null);
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            // prepare booking
            bkg[0] = createBooking(testKey, LineOperator.findOrCreateLineOperator("MSK"));
            EquipmentOrderItem.findOrCreateOrderItem(bkg[0], 100L, type2200);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            // Units arrive on the generic truck visit and depart on the generic vessel visit; the
            // empty-departing-by-vessel rejection is excluded above for this reason.
            CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
            assertNotNull(ContextHelper.getThreadYard());

            // One hazard set per unit, each with a different IMDG class, so each transaction has a
            // hazardous unit behind it.
            Hazards hzrds1 = new Hazards();
            hzrds1.addHazardItem(ImdgClass.IMDG_1, "A");
            Hazards hzrds2 = new Hazards();
            hzrds2.addHazardItem(ImdgClass.IMDG_2, "B");

            Container ctr1 = findOrCreateTestContainer(ctrIds[0], "2200");
            Container ctr2 = findOrCreateTestContainer(ctrIds[1], "2200");

            // create unit with hazards
            Unit unit1 = InventoryTestUtils.createYardUnit(ctr1, ContextHelper.getThreadYard(), "B1234.1", ibCv, obCv);
            assertNotNull(unit1);
            // Units are made empty before hazards are attached, matching the empty-container
            // appointment setup.
            unit1.updateFreightKind(FreightKindEnum.MTY);
            unit1.attachHazards(hzrds1);

            Unit unit2 = InventoryTestUtils.createYardUnit(ctr2, ContextHelper.getThreadYard(), "B1234.3", ibCv, obCv);
            assertNotNull(unit2);
            unit2.updateFreightKind(FreightKindEnum.MTY);
            unit2.attachHazards(hzrds2);
        }).throwIfError();

        // First block: appointment, then truck visit appointment, then process-truck. The finally
        // clause clears its data even on failure so the second block starts clean.
        try {
            // create appointment 1
            eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment1").replace("%date%", daysAhead3ddmmyyyy));
            assertNotNull(eResponseAppt);
            eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
            apptNbr1 = assertAppointmentNbr(eAppointmentResponse);

            // create truck visit appointment for appointment1
            String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment").replace("%date%", daysAhead3ddmmyyyy).replace("%apptNbr%", apptNbr1.toString());
            eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisitAppointment);
            Element eCreateTVAppointmentResponse = assertHasElement(eResponseAppt, "create-truck-visit-appointment-response");
            Element eAppointmentNbr = assertHasElement(eCreateTVAppointmentResponse, "appointment-nbr");
            tvapptNbr = XmlUtil.getElementLongValue(eAppointmentNbr);

            // process appointment
            assert tvapptNbr != null;
            String processTruck1 = getMessageXml(testKey, "process-truck").replace("%apptNbr%", tvapptNbr.toString());
            PropertyKey[] errMsg = {RoadPropertyKeys.GATE__CHS_REQUIRED};
            // The visit must come back in TROUBLE with a SEVERE message because of the
            // chassis-required task.
            Element eProcessTruckResponse = processTruck(processTruck1, TruckVisitStatusEnum.TROUBLE, MessageLevel.SEVERE, null);
            assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

            // read truck visit key
            Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit");
            eTruckVisit.getAttribute("tv-key").getValue();

            // get truck transaction status
            Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
            assertNotNull("truck-transactions", eTruckTransactions);
            Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
            assertNotNull("truck-transaction", eTruckTransaction);
            String tranStatus = eTruckTransaction.getAttribute("status").getValue();
            // The transaction itself must also be in TROUBLE, not only the visit.
            assertEquals("TROUBLE", tranStatus);

            // load truck tran
            tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();
            final String finalTranGkey = tranGkey;
            sessionForYard1111()
                    .invokeRunnable(() -> {
                        assertNotNull(finalTranGkey);

                        // The key comes back as attribute text and must be converted to Long for
                        // the load.
                        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(finalTranGkey));
                        assertNotNull(tran);
                        // Hazards are expected on the transaction even though it stopped in
                        // TROUBLE.
                        assertNotNull(tran.getTranHaz());
                    })
                    .throwIfError();
        } finally {
            // clear data
            sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
            sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
            // Appointments are cleared by number outside a yard session, after the transactions
            // and visits that reference them.
            clearAppointments(new Long[]{apptNbr1});
            clearTVAppointment(tvapptNbr, null);
        }

        // Second block: a plain truck visit with the appointment number passed at submit, with no
        // truck visit appointment.
        try {
            // create appointment 2
            eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment2").replace("%date%", daysAhead3ddmmyyyy));
            assertNotNull(eResponseAppt);
            eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
            apptNbr2 = assertAppointmentNbr(eAppointmentResponse);

            // create truck visit
            String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

            assertEquals("gate-response", eResponse.getName());
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);

            // verify truck visit
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            // submit transaction
            String submitTransaction = getMessageXml(testKey, "submit-transaction").replace("%tv-key%", tvGkey.toString()).replace("%appNbr%", apptNbr2.toString());
            // This submit is expected to report a SEVERE message yet still return the transaction.
            eResponse = invokeBasicWS(getUserContext(), _scopeIds, submitTransaction, MessageLevel.SEVERE, null);

            assertEquals("gate-response", eResponse.getName());
            Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
            assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);

            // get truck transaction status
            Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
            @SuppressWarnings("unchecked")
            List<Element> transactions = eTransactions.getChildren("truck-transaction");
            assertEquals("Transaction count", 1, transactions.size());

            Element eTransaction = transactions.get(0);
            Namespace ns = eTransaction.getNamespace();
            tranGkey1 = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

            // check hazards added from container in the transaction
            final Long finalTranGkey1 = tranGkey1;
            sessionForYard1111().
                    invokeRunnable(() -> {
                        assertNotNull(finalTranGkey1);

                        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, finalTranGkey1);
                        assertNotNull(tran);
                        assertNotNull(tran.getTranHaz());
                    }).
                    throwIfError();
        } finally {
            // clear data
            sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
            sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
            // No truck visit appointment was created in this block, so only the appointment is
            // cleared.
            clearAppointments(new Long[]{apptNbr2});
        }
    }
}
