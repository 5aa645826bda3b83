package com.talbero.road.webservice;

import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Gate web-service tests that drive the pregate stage of _agwGate through XML fixtures looked up
 * by test key, checking transaction status and appointment state. Each test clears leftovers for
 * its key first, so a rerun after a failed run starts from the same state.
 */
public class AGWandGCSGateSaTestSuite extends BaseGateWebservice2TestCase {

   private Gate _agwGate;

   private static final Logger LOGGER = Logger.getLogger(AGWandGCSGateSaTestSuite.class);

   /**
    * Two appointments are made for one booking, then two truck visits each submit one pregate
    * transaction. Each must end OK and leave its own appointment USED. The second submit also runs
    * with APPT_DISCOVERY set to true.
    */
   public void testVerifyAppointmentGetsUsed() {
      Long testKey = 805L;
      String testId = String.valueOf(testKey);
      String[] ctrIds = getCtrIds(testKey, 2);
      // Single-element arrays let the session lambdas hand values back out, because captured
      // locals must be effectively final.
      final Booking[] bkg = new Booking[1];
      Date daysAhead3 = DateUtils.addDays(new Date(), 3);
      DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
      String daysAhead3ddmmyyyy = df.format(daysAhead3);
      // These stay null if creating an appointment throws. That exception is only logged, so the
      // failure shows up later at the assertNotNull on the appointment number.
      Long appointmentNbr1 = null;
      Long appointmentNbr2 = null;
      final Serializable[] ufvGkey = new Serializable[1];

      // Holds the APPT_DISCOVERY value from before the test so the outer finally can put it back.
      final Object[] apptDiscoveryValue = new Object[1];

      // Clean up transactions before the test starts
      sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();

      //Clean Up truck visits and units created.
      sessionForYard1111().invokeRunnable(() -> {
         // Removes truck visits and units left over for these container IDs, so the pregate tasks
         // create fresh ones.
         clearExistingTruckVisit(testKey);
         clearActiveUnits(ctrIds);
      }).throwIfError();

      //Create Booking, order item, driver and truck; set up gate tasks
      sessionForYard1111().invokeRunnable(() -> {
         // The findOrCreate calls reuse existing reference data, so repeated runs do not fail on
         // duplicates.
         EquipType type2200 = EquipType.findOrCreateEquipType("2200");
         LineOperator lineOp = LineOperator.findOrCreateLineOperator("MSK");
         bkg[0] = createBooking(testKey, lineOp);
         EquipmentOrderItem.findOrCreateOrderItem(bkg[0], Long.valueOf(100L), type2200);

         createDriver(testId, testId, testId, testId);
         createTruck(testId, testId, testId);

         // These two tasks are switched on for receive-export appointments, so that making an
         // appointment also creates the container and its preadvised visit.
         RoadTestUtils.includeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "CreateNewContainer", (String[][]) null);
         RoadTestUtils.includeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "CreateContainerPreadvisedVisit", (String[][]) null);

         // PlaceContainerOnTruck is switched off and UpdateAppointmentStateToUsed is switched on.
         // The appointment state is the outcome checked below.
         RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "PlaceContainerOnTruck");
         RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "UpdateAppointmentStateToUsed", (String[][]) null);
         // ReadGateAppointment is registered with PRE_STAGE timing rather than as a plain pregate
         // task.
         RoadTestUtils.includeTask(_agwGate, false, "pregate", "ReadGateAppointment (pre-stage)", (String[][]) null, GateTaskTimingEnum.PRE_STAGE);
      }).throwIfError();

      //Create Appointment1 for booking
      try {
         // The fixture holds a %date% placeholder, filled with a date three days ahead in
         // yyyy-MM-dd form.
         Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment").replace("%date%", daysAhead3ddmmyyyy));
         assertNotNull(eResponseAppt);
         Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
         assertNotNull(eAppointmentResponse);
         appointmentNbr1 = assertAppointmentNbr(eAppointmentResponse);
      } catch (Exception inException) {
         LOGGER.warn("Exception occurred while creating Appointment1:" + inException);
      }

      //Create Appointment2 for booking
      try {
         Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment1").replace("%date%", daysAhead3ddmmyyyy));
         assertNotNull(eResponseAppt);
         Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
         assertNotNull(eAppointmentResponse);
         appointmentNbr2 = assertAppointmentNbr(eAppointmentResponse);
      } catch (Exception inException) {
         LOGGER.warn("Exception occurred while creating Appointment2:" + inException);
      }

      //Create Truck visit
      String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
      Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
      assertEquals("gate-response", eResponse.getName());
      Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
      assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
      Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
      Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
      assertNotNull("tv-key is missing", tvGkey);

      //Submit transaction for Truck visit
      String submitTransaction = getMessageXml(testKey, "submit-transaction@pregate").replace("%truckVisit_key%", tvGkey.toString());
      submitTransaction = submitTransaction.replace("%EQBKG_NBR%", bkg[0].getEqboNbr());
      eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);

      assertEquals("gate-response", eResponse.getName());
      Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
      assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
      Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
      List<Element> transactions = eTransactions.getChildren("truck-transaction");
      // Exactly one transaction is expected per submit; anything else fails here before the key is
      // read.
      assertEquals("Transaction count", 1, transactions.size());
      Element eTransaction = transactions.get(0);

      Namespace ns = eTransaction.getNamespace();
      Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
      final Long finalTranGkey1 = tranGkey;

      //Get the Unit
      sessionForYard1111().invokeRunnable(() -> {
         // The transaction must already carry a unit and a unit facility visit, which the enabled
         // tasks created.
         TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, finalTranGkey1);
         Unit tranUnit = tran.getTranUnit();
         assertNotNull(tranUnit);
         UnitFacilityVisit tranUfv = tran.getTranUfv();
         assertNotNull(tranUfv);
         ufvGkey[0] = tranUfv.getPrimaryKey();
      }).throwIfError();
      // The finally block removes appointment 1 and this visit's transactions even when the
      // asserts fail. The second visit then starts without them.
      try {
         //Verify status of transaction & Gate Appointments
         final Long finalAppointmentNbr1 = appointmentNbr1;
         sessionForYard1111().invokeRunnable(() -> {
            TruckTransaction transaction = TruckTransaction.hydrate(finalTranGkey1);
            assertNotNull(transaction);
            assertTrue("transaction status is not updated properly", TranStatusEnum.OK.equals(transaction.getTranStatus()));
            assertNotNull(finalAppointmentNbr1);
            GateAppointment gappt = GateAppointment.findGateAppointment(finalAppointmentNbr1);
            assertNotNull(gappt);
            assertTrue("GateAppointment status is not updated properly to Used", AppointmentStateEnum.USED.equals(gappt.getApptState()));
         }).throwIfError();
      } finally {
         clearAppointments(new Long[]{appointmentNbr1});

         // Clean up so that subsequent tests don't see these bits
         sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
         // The truck visit is cleared so the second visit below uses a separate fixture and a
         // fresh tv-key.
         sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
      }

      //Create second Truck visit
      createTruckVisit = getMessageXml(testKey, "create-truck-visit1");
      eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
      assertEquals("gate-response", eResponse.getName());
      eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
      assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
      eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
      tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
      assertNotNull("tv-key is missing", tvGkey);

      // The outer finally puts back the APPT_DISCOVERY value saved at the start, even if anything
      // inside fails.
      try {
         //Set APPT_DISCOVERY as true
         sessionForYard1111().invokeRunnable(() -> {
            // The current value is read before it is overwritten. If this session fails first, the
            // value put back is null.
            apptDiscoveryValue[0] = getSetting(RoadConfig.APPT_DISCOVERY);
            setSetting(RoadConfig.APPT_DISCOVERY, Boolean.TRUE);
         }).throwIfError();
         //Submit transaction for Truck visit
         submitTransaction = getMessageXml(testKey, "submit-transaction1@pregate").replace("%truckVisit_key%", tvGkey.toString());
         submitTransaction = submitTransaction.replace("%EQBKG_NBR%", bkg[0].getEqboNbr());
         eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);

         assertEquals("gate-response", eResponse.getName());
         eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
         assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
         eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
         transactions = eTransactions.getChildren("truck-transaction");
         assertEquals("Transaction count", 1, transactions.size());
         eTransaction = transactions.get(0);

         ns = eTransaction.getNamespace();
         tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

         //Get the Unit
         final Long finalTranGkey2 = tranGkey;
         sessionForYard1111().invokeRunnable(() -> {
            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, finalTranGkey2);
            Unit tranUnit = tran.getTranUnit();
            assertNotNull(tranUnit);
            UnitFacilityVisit tranUfv = tran.getTranUfv();
            assertNotNull(tranUfv);
            ufvGkey[0] = tranUfv.getPrimaryKey();
         }).throwIfError();
         try {
            final Long finalAppointmentNbr2 = appointmentNbr2;
            sessionForYard1111().invokeRunnable(() -> {
               TruckTransaction transaction = TruckTransaction.hydrate(finalTranGkey2);
               assertNotNull(transaction);
               assertTrue("transaction status is not updated properly", TranStatusEnum.OK.equals(transaction.getTranStatus()));
               assertNotNull(finalAppointmentNbr2);
               GateAppointment gappt = GateAppointment.findGateAppointment(finalAppointmentNbr2);
               assertNotNull(gappt);
               assertTrue("GateAppointment status is not updated properly to Used", AppointmentStateEnum.USED.equals(gappt.getApptState()));
            }).throwIfError();

         } finally {
            // This cleanup mirrors the first visit's cleanup, now for appointment 2.
            clearAppointments(new Long[]{appointmentNbr2});

            // Clean up so that subsequent tests don't see these bits
            sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
            sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
         }
      } finally {
         sessionForYard1111().invokeRunnable(() -> setSetting(RoadConfig.APPT_DISCOVERY, apptDiscoveryValue[0])).throwIfError();
      }
   }

   /**
    * Submits a pregate transaction for a new container with SelectGate switched off and expects
    * status OK.
    */
   public void testVerifySelectGate() {
      Long testKey = 806L;
      String testId = String.valueOf(testKey);
      // Only one container ID is needed, since this test does no appointment or booking setup.
      String ctrId = getCtrId(testKey, 1);

      // Clean up transactions before the test starts
      sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();

      // Clean up truck visit before the test starts
      sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();

      //Clean up the active unit
      sessionForYard1111().invokeRunnable(() -> clearActiveUnit(ctrId)).throwIfError();

      //Create Necessary Entities and set up gate tasks
      sessionForYard1111().invokeRunnable(() -> {
         TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
         TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
         Truck.findOrCreate(testId, testId, null, null, null, null);

         // A failed assert inside the runnable is raised again by throwIfError.
         assertNotNull("Gate Not found", _agwGate);

         // For this subtype, pregate creates the container and its visit and plans it into the
         // yard. RejectUnitNotPreadvised is switched off, so the unit needs no preadvice.
         RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RM, "CreateNewContainer", (String[][]) null);
         RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RM, "CreateContainerVisit", (String[][]) null);
         RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RM, "PlanUnitIntoYard", (String[][]) null);
         RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.RM, "RejectUnitNotPreadvised");
         RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.RM, "SelectGate");
      }).throwIfError();

      //Create Truck visit
      String createTruckVisit = getMessageXml(testKey, "create-truck-visit@pregate");
      Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
      assertEquals("gate-response", eResponse.getName());
      Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
      assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
      Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
      Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
      assertNotNull("tv-key is missing", tvGkey);

      //Submit transaction for Truck visit
      String submitTran = getMessageXml(testKey, "submit-transaction@pregate");
      // The placeholder in this fixture is %tv-key%, not %truckVisit_key% as in the fixtures of
      // the test above.
      submitTran = submitTran.replace("%tv-key%", tvGkey.toString());
      eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTran);
      assertEquals("gate-response", eResponse.getName());
      Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
      assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
      Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
      List<Element> transactions = eTransactions.getChildren("truck-transaction");
      assertEquals("Transaction count", 1, transactions.size());
      Element eTransaction = transactions.get(0);

      Namespace ns = eTransaction.getNamespace();
      Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
      sessionForYard1111().invokeRunnable(() -> {
         TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
         assertNotNull(tran);
         assertTrue("Transaction status is not OK", TranStatusEnum.OK.equals(tran.getTranStatus()));
      }).throwIfError();
   }
}
