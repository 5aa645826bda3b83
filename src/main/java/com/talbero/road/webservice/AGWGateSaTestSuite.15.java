package com.talbero.road.webservice;

import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.OrderPurpose;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.units.EqBaseOrder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang.time.DateUtils;
import org.jdom.Element;

public class AGWGateSaTestSuite extends BaseGateWebservice2TestCase {

    /**
     * Two EDOs for the same test key are set up under different line operators, and they differ
     * only in order purpose. A create-appointment request that names no order purpose cannot
     * choose between them, so it must be rejected at SEVERE with TOO_MANY_EQOS_NBR.
     */
    public void testEDOSelectionTooManyOrders() {

        Long testKey = getTestKey(73);
        String.valueOf(testKey);
        String[] ctrIds = new String[] {getCtrId(testKey, 1)};

        Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String daysAhead3ddmmyyyy = df.format(daysAhead3);

        // The orders must be in place, and this session ended, before the web service call is
        // made.
        startHibernateWithUser(getUserContext());
        OrderPurpose special = OrderPurpose.findOrCreateOrderPurpose("SPECIAL", "Special Purpose");
        OrderPurpose barge = OrderPurpose.findOrCreateOrderPurpose("BARGE", "Barge");
        LineOperator line = LineOperator.findOrCreateLineOperator(getLineId(testKey) + "#1");
        LineOperator line2 = LineOperator.findOrCreateLineOperator(getLineId(testKey)+"#2");
        EquipmentDeliveryOrder edo1 = createEquipmentDeliveryOrder(testKey, line);
        edo1.setFieldValue(OrdersField.EQO_ORDER_PURPOSE, barge.getOrderpurposeGkey());
        EquipmentDeliveryOrder edo2 = createEquipmentDeliveryOrder(testKey, line2);
        edo2.setFieldValue(OrdersField.EQO_ORDER_PURPOSE, special.getOrderpurposeGkey());
        endHibernate();

        // The template's %date% placeholder becomes the date three days ahead, in yyyy-MM-dd form.
        String createAppointmentWithoutOrderPurpose = getMessageXml(testKey, "create-appointment#wo-order-purpose")
                .replace("%date%", daysAhead3ddmmyyyy);
        invokeBasicWS(getUserContext(), _scopeIds, createAppointmentWithoutOrderPurpose, MessageLevel.SEVERE, new PropertyKey[]{OrdersPropertyKeys.ERRKEY__TOO_MANY_EQOS_NBR});
    }

    public void testEDOSelectionOrderPurposeMatch() {

        Long testKey = getTestKey(74);
        String.valueOf(testKey);
        String[] ctrIds = new String[]{getCtrId(testKey, 1)};

        Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String daysAhead3ddmmyyyy = df.format(daysAhead3);

        AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");

        startHibernateWithUser(getUserContext());
        // The order number is the prefix, a dash and the test key. For key K this gives
        // "<prefix>-K", and it matches every EDO this test creates.
        String edoNbr = getPrefix() + "-" + String.valueOf(testKey);
        DomainQuery dq = QueryUtils.createDomainQuery("EquipmentDeliveryOrder")
                .addDqPredicate(PredicateFactory.eq(InventoryField.EQBO_NBR, edoNbr));
        Roastery.getHibernateApi();
        for (EquipmentDeliveryOrder edo : (List< EquipmentDeliveryOrder >) HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
            Map< MetafieldId, Object > gapptFields = new HashMap< MetafieldId, Object >();
            gapptFields.put(RoadApptsField.GAPPT_ORDER, edo.getEqboGkey());
            // Only PUM appointments in CREATED state on this EDO are looked up. Any of them not in
            // USED state is deleted, so a rerun does not start with appointments left from an
            // earlier run.
            List<GateAppointment> gappts = af.findGateAppointmentsByFields(
                    gapptFields, new TruckerFriendlyTranSubTypeEnum[] {TruckerFriendlyTranSubTypeEnum.PUM}, AppointmentStateEnum.CREATED);
            for (GateAppointment gappt : gappts) {
                if (!AppointmentStateEnum.USED.equals(gappt.getApptState()))
                    Roastery.getHibernateApi().delete(gappt);
            }
        }
        endHibernate();
        try {
            startHibernateWithUser(getUserContext());
            LineOperator line = LineOperator.findOrCreateLineOperator(getLineId(testKey)+"#1");
            LineOperator line2 = LineOperator.findOrCreateLineOperator(getLineId(testKey)+"#2");
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            OrderPurpose special = OrderPurpose.findOrCreateOrderPurpose("SPECIAL", "Special Purpose");
            OrderPurpose barge = OrderPurpose.findOrCreateOrderPurpose("BARGE", "Barge");

            EquipmentDeliveryOrder edo1 = createEquipmentDeliveryOrder(testKey, line);
            edo1.setFieldValue(OrdersField.EQO_ORDER_PURPOSE, barge.getOrderpurposeGkey());
            EquipmentDeliveryOrder edo2 = createEquipmentDeliveryOrder(testKey, line2);
            edo2.setFieldValue(OrdersField.EQO_ORDER_PURPOSE, special.getOrderpurposeGkey());
            // Only edo2, the SPECIAL-purpose order, gets an order item of equipment type 2200.
            EquipmentOrderItem eoi3 = EquipmentOrderItem.findOrCreateOrderItem(edo2, 10000L, EquipType.findOrCreateEquipType("2200"));
            endHibernate();

            String createAppointmentWithOrderPurpose = getMessageXml(testKey, "create-appointment#w-order-purpose")
                    .replace("%date%", daysAhead3ddmmyyyy);
            invokeBasicWSOk(getUserContext(), _scopeIds, createAppointmentWithOrderPurpose);

        } finally {
            startHibernateWithUser(getUserContext());
            String edoNbr1 = getPrefix() + "-" + String.valueOf(testKey);
            DomainQuery dq1 = QueryUtils.createDomainQuery("EquipmentDeliveryOrder")
                    .addDqPredicate(PredicateFactory.eq(InventoryField.EQBO_NBR, edoNbr1));
            Roastery.getHibernateApi();
            for (EquipmentDeliveryOrder edo : (List< EquipmentDeliveryOrder >) HibernateApi.getInstance().findEntitiesByDomainQuery(dq1)) {
                Map< MetafieldId, Object > gapptFields = new HashMap< MetafieldId, Object >();
                gapptFields.put(RoadApptsField.GAPPT_ORDER, edo.getEqboGkey());
                    List<GateAppointment> gappts = af.findGateAppointmentsByFields(
                            gapptFields, new TruckerFriendlyTranSubTypeEnum[] {TruckerFriendlyTranSubTypeEnum.PUM}, AppointmentStateEnum.CREATED);
                    for (GateAppointment gappt : gappts) {
                        if (!AppointmentStateEnum.USED.equals(gappt.getApptState()))
                            Roastery.getHibernateApi().delete(gappt);
                    }
            }
            endHibernate();
        }
    }

    /**
     * A pickup for a container id with no unit must end in trouble with
     * GATE__UNSUPPORTED_TRANSACTION_TYPE. Any active unit with that id is purged first, so a
     * leftover unit cannot turn this into a valid pickup.
     */
    public void testPUFUnknownCtr() throws BizViolation {

        Long testKey = getTestKey(75);
        String.valueOf(testKey);
        String[] ctrIds = new String[] {"NON-EXISTENT"};

        // Transactions and units are cleared before the test and again in finally, so a failed run
        // does not affect the next one.
        clearTransactionsAndUnits(testKey, ctrIds);
        try {

            startHibernateWithUser(getUserContext());
            for (String ctrId : ctrIds) {
                Unit unit = findActiveUnit(ctrId);
                if (unit != null)
                    unit.purge();
            }
            endHibernate();

            // The truck visit has to exist before a transaction is submitted against it.
            createTruckVisit(testKey);
            Element eTran = submitTransactionWithTrouble(getMessageXml(testKey, "submit-pickup"), null);
            assertHasMessage(eTran, RoadPropertyKeys.GATE__UNSUPPORTED_TRANSACTION_TYPE, MessageLevel.SEVERE);
            Long tranGkey = getTranGkey(eTran);
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     * Test appointment differentiation by equipment order type (EDO vs BKG).
     */
    public void testOrderDifferentiationByTypeWithAppointment() {

        Long testKey = getTestKey(77);
        String.valueOf(testKey);
        String[] ctrIds = new String[] {getCtrId(testKey, 1)};

        Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String daysAhead3ddmmyyyy = df.format(daysAhead3);
        Date now = new Date();

        String driverId = getDriverId(testKey);
        // The TV appointment number is the test key itself, and the TAN is "AGWTAN" followed by
        // the key. Both are cleared before and after the test, and the TAN is later checked on the
        // truck visit.
        Long tvapptNbr = testKey;
        String tan = "AGWTAN" + testKey;

        clearTransactionsAndUnits(testKey, ctrIds);
        clearTVAppointment(tvapptNbr, tan);

        // This stays null until the create call returns a number, so the cleanup in finally can
        // receive a null entry.
        Long appointmentNbr = null;
        try {
            Long edoGkey = null;

            startHibernateWithUser(getUserContext());

            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));

            String lineIdEdo = getLineId(testKey) + "#1";
            String lineIdBkg = getLineId(testKey) + "#2";

            EquipmentOrderItem edoi = createEDOForEquipmentType(testKey, "2200", lineIdEdo);
            EquipmentOrderItem bkgi = createBookingForEquipmentType(testKey, "2200", lineIdBkg);

            // Setting the booking to MTY makes it match the empty 2200 yard unit just like the
            // EDO. Without this, the first create-appointment call would not hit the
            // too-many-orders error.
            EquipmentOrder bkgEqo = EquipmentOrder.resolveEqoFromEqbo(bkgi.getEqboiOrder());
            // Give the booking an empty freight kind, so that it competes with the EDO
            bkgEqo.setFieldValue(OrdersField.EQO_EQ_STATUS, FreightKindEnum.MTY);

            edoGkey = edoi.getEqboiOrder().getEqboGkey();

            // The yard unit is a storage empty of type 2200, which both the EDO and the booking
            // can serve.
            createYardUnit("testOrderDifferentiationByTypeWithAppointment", testKey, ctrIds[0],
                    "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);

            createVesselVisit(testKey);
            TruckDriver driver = TruckDriver.findOrCreate(getDriverName(testKey), null, driverId, null, null, null);
            Truck truck = Truck.findOrCreate(getTruckLicenseNbr(testKey), getTruckId(testKey), trkc,
                    getTruckTagId(testKey), false);
            // The TV appointment uses the AGW_TVAPPT_RULE rule and the current time, with the same
            // trucking company and driver id as the truck visit below.
            TruckVisitAppointment tvappt = createTVAppointment(testKey, "AGW_TVAPPT_RULE", tan, _gate, now, driverId, null, trkc);
            Long tvapptGkey = tvappt.getTvapptGkey();

            endHibernate();

            // Create appointment - this should fail, as there are too many orders
            Element eResponse = invokeBasicWS(getUserContext(), _scopeIds,
                    (getMessageXml(testKey, "create-appointment#wo-order-type").replace("%date%", daysAhead3ddmmyyyy)),
                    MessageLevel.SEVERE, new PropertyKey[]{OrdersPropertyKeys.ERRKEY__TOO_MANY_EQOS_NBR});
            // Create appointment - this should succeed, as the order type is given
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds,
                    (getMessageXml(testKey, "create-appointment#w-order-type").replace("%date%", daysAhead3ddmmyyyy)));

            // Extract the new appointment number
            Element eAppointmentResponse = eResponse.getChild("create-appointment-response");
            // The appointment number is taken from the create-appointment-response child, and the
            // finally block uses it for cleanup.
            appointmentNbr = assertAppointmentNbr(eAppointmentResponse);

            startHibernateWithUser(getUserContext());

            // Check the appointment's order
            GateAppointment gappt = GateAppointment.findGateAppointment(appointmentNbr);
            EqBaseOrder eqbo = gappt.getGapptOrder();
            assertEquals("Equipment Order Type", EquipmentOrderSubTypeEnum.EDO, eqbo.getEqboSubType());
            EquipmentOrder eqo = EquipmentOrder.resolveEqoFromEqbo(eqbo);
            EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.resolveEdoFromEqo(eqo);
            // Order must be the EDO created above
            assertEquals("EDO gkey", edoGkey, edo.getEqboGkey());

            // Associate TV Appointment with Gate Appointment
            TruckVisitAppointment tvappt1 = TruckVisitAppointment.hydrate(tvapptGkey);
            // The association is made in one session and read back in a fresh one. This checks
            // that it was stored, not just held in memory.
            associateAppointments(tvappt1, new GateAppointment[]{gappt});

            endHibernate();

            startHibernateWithUser(getUserContext());

            TruckVisitAppointment tvappt2 = TruckVisitAppointment.hydrate(tvapptGkey);
            assertEquals("Associated Appointments", 1, tvappt2.getActiveAppointments().size());

            endHibernate();

            // Arrive at the gate
            Long tvGkey = createTruckVisit(testKey);

            startHibernateWithUser(getUserContext());

            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
            TruckVisitAppointment tvappt3 = tvdtls.getTvdtlsTruckVisitAppointment();
            assertNotNull("TV Appointment", tvappt3);
            assertEquals("TV Appointment External Nbr", tan, tvappt3.getApptRefNbr());

            endHibernate();

            // Submit PUF transaction
            Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-pickup"));
        } catch (BizViolation bve) {
            // A BizViolation from setup or submission is reported as a test failure rather than
            // propagated.
            failOnException("", bve);
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
            clearAppointments(new Long[] { appointmentNbr });
            clearTVAppointment(tvapptNbr, tan);
        }
    }

    /**
     * An EDO that belongs to another facility must be rejected on appointment creation.
     */
    public void testEdoForWrongFacility() {

        Long testKey = getTestKey(78);
        String.valueOf(testKey);
        String[] ctrIds = new String[] {getCtrId(testKey, 1)};

        Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String daysAhead3ddmmyyyy = df.format(daysAhead3);

        // The EDO's facility is set to facility 112 while the request goes through the gate. The
        // create-appointment call must then fail with GATE__EDO_FOR_ANOTHER_FACILITY.
        startHibernateAtCpx11();
        TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
        String lineId = getLineId(testKey);

        EquipmentOrderItem edoi = createEDOForEquipmentType(testKey, "2200", lineId);
        Long edoGkey = edoi.getEqboiOrder().getEqboGkey();
        EqBaseOrder eqbo = edoi.getEqboiOrder();
        EquipmentOrder eqo = EquipmentOrder.resolveEqoFromEqbo(eqbo);

        // EQO belongs to facility 112
        eqo.setFieldValue(OrdersField.EQO_FACILITY, getFcy112().getFcyGkey());

        // The expected rejection depends on this task being included for DM on submit. It is set
        // up in the same session as the order, before the call.
        RoadTestUtils.includeTask(_gate, false, "Appointment", TranSubTypeEnum.DM, "RejectEdoNotForFacility", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        invokeBasicWS(getUserContext(), _scopeIds,
                (getMessageXml(testKey, "create-appointment").replace("%date%", daysAhead3ddmmyyyy)),
                MessageLevel.SEVERE, new PropertyKey[]{RoadPropertyKeys.GATE__EDO_FOR_ANOTHER_FACILITY});
    }

    /**
     * The booking is switched to MTY so that both orders match the empty 2200 unit. A pickup
     * without an order type must go to the trouble desk with TOO_MANY_EQOS_NBR. The same pickup
     * with the order type must succeed and bind the transaction to the EDO.
     */
    public void testOrderDifferentiationByTypeWithoutAppointment() {

        Long testKey = getTestKey(79);
        String.valueOf(testKey);
        String[] ctrIds = new String[] {getCtrId(testKey, 1)};

        clearTransactionsAndUnits(testKey, ctrIds);
        try {
            Long edoGkey = null;

            startHibernateWithUser(getUserContext());

            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));

            String lineIdEdo = getLineId(testKey) + "#1";
            String lineIdBkg = getLineId(testKey) + "#2";

            EquipmentOrderItem edoi = createEDOForEquipmentType(testKey, "2200", lineIdEdo);
            EquipmentOrderItem bkgi = createBookingForEquipmentType(testKey, "2200", lineIdBkg);
            EquipmentOrder bkgEqo = EquipmentOrder.resolveEqoFromEqbo(bkgi.getEqboiOrder());
            // Give the booking an empty freight kind, so that it competes with the EDO
            bkgEqo.setFieldValue(OrdersField.EQO_EQ_STATUS, FreightKindEnum.MTY);

            edoGkey = edoi.getEqboiOrder().getEqboGkey();

            createYardUnit("testOrderDifferentiationByTypeWithoutAppointment", testKey, ctrIds[0],
                    "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);

            endHibernate();

            createTruckVisit(testKey);

            // Submit PUF transaction based on EDO's equipment type only
            Element eTransaction = submitTransactionWithTrouble(
                    getMessageXml(testKey, "submit-pickup#wo-order-type"), null);
            // This should fail, as there are too many orders
            assertHasMessage(eTransaction, OrdersPropertyKeys.ERRKEY__TOO_MANY_EQOS_NBR, MessageLevel.SEVERE);
            // The pickup is expected to be routed to the trouble desk, not rejected outright.
            assertAttributeEquals(eTransaction, "action", "TROUBLE_DESK");

            // This should succeed, as the order type is given
            Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-pickup#w-order-type"));

            startHibernateWithUser(getUserContext());
            // Read the transaction & make sure that it was associated with specific order
            TruckTransaction tran = TruckTransaction.hydrate(tranGkey);
            EquipmentOrder eqo = tran.getTranEqo();
            assertNotNull("Transaction EQO is null", eqo);
            assertEquals("Equipment Order Type", EquipmentOrderSubTypeEnum.EDO, eqo.getEqboSubType());
            // Order must be the EDO created above
            assertEquals("EDO gkey", edoGkey, eqo.getEqboGkey());
            endHibernate();

        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     * Test transaction order differentiation by transaction class and order freight kind.
     */
    public void testOrderDifferentiationByTransactionClassAndOrderFreightKind() {

        // The booking keeps its FCL freight kind here, unlike the other order-type tests. Both
        // empty pickups, one storage and one import, are submitted without an order type and must
        // still resolve to the EDO.
        Long testKey = getTestKey(80);
        String.valueOf(testKey);
        // Two containers are used: index 0 becomes the storage empty and index 1 the import empty.
        String[] ctrIds = getCtrIds(testKey, 2);

        clearTransactionsAndUnits(testKey, ctrIds);
        try {
            Long edoGkey = null;

            startHibernateWithUser(getUserContext());

            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));

            String lineIdEdo = getLineId(testKey) + "#1";
            String lineIdBkg = getLineId(testKey) + "#2";

            EquipmentOrderItem edoi = createEDOForEquipmentType(testKey, "2200", lineIdEdo);
            EquipmentOrderItem bkgi = createBookingForEquipmentType(testKey, "2200", lineIdBkg);

            EquipmentOrder bkgEqo = EquipmentOrder.resolveEqoFromEqbo(bkgi.getEqboiOrder());
            // The booking keeps its full freight kind
            assertEquals("Booking Freight Kind", FreightKindEnum.FCL, bkgEqo.getEqoEqStatus());

            edoGkey = edoi.getEqboiOrder().getEqboGkey();

            createYardUnit("testOrderDifferentiationByTransactionClassAndOrderFreightKind", testKey, ctrIds[0], "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
            createYardUnit("testOrderDifferentiationByTransactionClassAndOrderFreightKind", testKey, ctrIds[1], "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.MTY);

            endHibernate();

            createTruckVisit(testKey);

            // Both pickups - one storage empty, one import empty - should succeed and select the EDO
            Long tranGkey1 = submitTransaction(getMessageXml(testKey, "submit-pickup-storageempty#wo-order-type"));
            Long tranGkey2 = submitTransaction(getMessageXml(testKey, "submit-pickup-importempty#wo-order-type"));

            startHibernateWithUser(getUserContext());

            // Read the transaction of the storage empty
            {
                TruckTransaction tran1 = TruckTransaction.hydrate(tranGkey1);
                // The storage empty pickup resolves to subtype DM, with the unit and the
                // transaction both in the STORAGE category.
                assertEquals(ctrIds[0] + " transaction type", TranSubTypeEnum.DM, tran1.getTranSubType());
                assertEquals(ctrIds[0] + " unit freight kind", FreightKindEnum.MTY, tran1.getTranUnit().getUnitFreightKind());
                assertEquals(ctrIds[0] + " unit category", UnitCategoryEnum.STORAGE, tran1.getTranUnit().getUnitCategory());
                assertEquals(ctrIds[0] + " transaction unit category", UnitCategoryEnum.STORAGE, tran1.getTranUnitCategory());

                assertNotNull("Storage Empty Transaction EQO is null", tran1.getTranEqo());
                assertEquals("Storage Empty Equipment Order Type", EquipmentOrderSubTypeEnum.EDO, tran1.getTranEqo().getEqboSubType());
                assertEquals("Storage Empty EDO gkey", edoGkey, tran1.getTranEqo().getEqboGkey());
            }

            // Read the transaction of the import empty
            {
                TruckTransaction tran2 = TruckTransaction.hydrate(tranGkey2);
                // The import empty pickup resolves to subtype DI, with the unit and the
                // transaction both in the IMPORT category.
                assertEquals(ctrIds[1] + " transaction type", TranSubTypeEnum.DI, tran2.getTranSubType());
                assertEquals(ctrIds[1] + " unit freight kind", FreightKindEnum.MTY, tran2.getTranUnit().getUnitFreightKind());
                assertEquals(ctrIds[1] + " unit category", UnitCategoryEnum.IMPORT, tran2.getTranUnit().getUnitCategory());
                assertEquals(ctrIds[1] + " transaction unit category", UnitCategoryEnum.IMPORT, tran2.getTranUnitCategory());

                assertNotNull("Import Empty Transaction EQO is null", tran2.getTranEqo());
                assertEquals("Import Empty Equipment Order Type", EquipmentOrderSubTypeEnum.EDO, tran2.getTranEqo().getEqboSubType());
                assertEquals("Import Empty EDO gkey", edoGkey, tran2.getTranEqo().getEqboGkey());
            }

            endHibernate();
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

}
