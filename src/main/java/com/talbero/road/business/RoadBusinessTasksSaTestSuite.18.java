package com.talbero.road.business;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.orders.OrdersField;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.orders.business.atoms.EqTypeGroupKindEnum;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EqTypeGroup;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.adaptor.order.OrderQtyCheckIncludesReserved;
import com.talbero.road.business.adaptor.order.RejectOrderItemTallyExceeded;
import com.talbero.road.business.adaptor.order.SelectOrderItem;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

/**
 * These tests cover the road gate tasks SelectOrderItem, RejectOrderItemTallyExceeded and
 * OrderQtyCheckIncludesReserved. Each test runs inside a session opened by
 * startHibernateAtYard1111 and closed by endHibernate.
 */
public class RoadBusinessTasksSaTestSuite extends AbstractInventoryTestCase {

    /**
     * A DC transaction asking for a chassis type of the same length as the EDO's item gets an order item.
     */
    public void testSelectOrderItemForDCSameType() throws Exception {
        // C22 is set up below with the same basic length, BASIC20, as C20. That shared length is
        // what lets a C22 request match the C20 item.
        final String chsType20 = "C20";
        final String chsType22 = "C22";

        final String edoNbr = "CHSEDO2";

        // Data is cleared before the yard session starts, so existing order items under the same
        // EDO number do not change the result.
        cleanUpData();
        startHibernateAtYard1111();
        final Gate gt = createGate("MG", "MG Gate");

        final TruckingCompany trkc = createTruckingCompany();

        // Create the visit details
        final TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

        // Retrieve eqo common attributes
        final ScopedBizUnit line = getTestLineOp1();
        // Create the chassis equipment types
        EquipType chsEqType = EquipType.findOrCreateEquipType(chsType20);
        assertNotNull(chsEqType);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.CH);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_BASIC_LENGTH, EquipBasicLengthEnum.BASIC20);

        EquipType chsEqType2 = EquipType.findOrCreateEquipType(chsType22);
        assertNotNull(chsEqType2);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_BASIC_LENGTH, EquipBasicLengthEnum.BASIC20);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.CH);


        EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo(edoNbr, line, null, null);

        // The only item is for C20. A C22 request can only get this item through the length match,
        // never by exact type.
        EquipmentOrderItem.findOrCreateOrderItem(edo, Long.valueOf(100), chsEqType);

        TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
        // DC with stage "office" is the transaction setup the DC selection tests share. Only the
        // order, line, chassis type and holder flags change between them.
        iHolder.getTran().setTranSubType(TranSubTypeEnum.DC);
        iHolder.getTran().setTranStageId("office");
        iHolder.getTran().setTranEqo(edo);
        // This asks for a type that has no item of its own. The assertion below holds only if the
        // selection falls back to matching basic length.
        iHolder.getTran().setTranChsTypeId(chsType22);
        new SelectOrderItem().execute(iHolder, null);

        final TruckTransaction daoTran = iHolder.getTran();
        assertNotNull("Transaction Equipment Order Item should Not be null", daoTran.getTranEqoItem());

        endHibernate();
    }
    /**
     * A DC transaction asking for a chassis type of a different length than the EDO's item gets no order item.
     */
    public void testSelectOrderItemForDCDiffType() throws Exception {
        final String chsType20 = "C20";
        final String chsType40 = "C40";

        final String edoNbr = "CHSEDO3";

        cleanUpData();
        startHibernateAtYard1111();
        final Gate gt = createGate("MG", "MG Gate");

        final TruckingCompany trkc = createTruckingCompany();

        // Create the visit details
        final TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

        // Retrieve eqo common attributes
        final ScopedBizUnit line = getTestLineOp1();
        // Create the chassis equipment types
        EquipType chsEqType = EquipType.findOrCreateEquipType(chsType20);
        assertNotNull(chsEqType);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.CH);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_BASIC_LENGTH, EquipBasicLengthEnum.BASIC20);

        EquipType chsEqType2 = EquipType.findOrCreateEquipType(chsType40);
        assertNotNull(chsEqType2);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_FITS40, true);
        // Setting FITS40 and BASIC40 here, instead of the 20-foot values, is what makes this type
        // a different length from the item.
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_BASIC_LENGTH, EquipBasicLengthEnum.BASIC40);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.CH);


        EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo(edoNbr, line, null, null);

        EquipmentOrderItem.findOrCreateOrderItem(edo, Long.valueOf(100), chsEqType);

        TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
        iHolder.getTran().setTranSubType(TranSubTypeEnum.DC);
        iHolder.getTran().setTranStageId("office");
        iHolder.getTran().setTranEqo(edo);
        // C40 has basic length BASIC40, and the only item is BASIC20. Nothing matches, so the item
        // must stay null.
        iHolder.getTran().setTranChsTypeId(chsType40);
        new SelectOrderItem().execute(iHolder, null);

        final TruckTransaction daoTran = iHolder.getTran();
        assertNull("Transaction Equipment Order Item should be null", daoTran.getTranEqoItem());

        endHibernate();
    }
    /**
     * With the line's order items marked unique, a DC transaction asking for a chassis type
     * that does not exactly match an item gets no order item.
     */
    public void testSelectOrderItemForDCUnique() throws Exception {
        final String chsType20 = "C20";
        final String chsType22 = "C22";

        final String edoNbr = "CHSEDO4";

        cleanUpData();
        startHibernateAtYard1111();
        final Gate gt = createGate("MG", "MG Gate");

        final TruckingCompany trkc = createTruckingCompany();


        // Create the visit details
        final TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

        // Retrieve eqo common attributes
        final LineOperator line = findOrCreateLineOperator();
        // Create the chassis equipment types
        EquipType chsEqType = EquipType.findEquipType(chsType20);
        // An existing type is reused and is created only when absent. Every field is set after
        // this, so the type ends up the same either way.
        if (chsEqType == null) {
            chsEqType = EquipType.createEquipType(chsType20, EquipClassEnum.CHASSIS);
        }
        assertNotNull(chsEqType);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.CH);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_BASIC_LENGTH, EquipBasicLengthEnum.BASIC20);
        // Nominal length and height are set on both types, so no field other than the id tells
        // them apart.
        chsEqType.setFieldValue(ArgoRefField.EQTYP_NOMINAL_LENGTH, EquipNominalLengthEnum.NOM20);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_NOMINAL_HEIGHT, EquipNominalHeightEnum.NOMNA);

        EquipType chsEqType2 = EquipType.findEquipType(chsType22);
        if (chsEqType2 == null) {
            chsEqType2 = EquipType.createEquipType(chsType22, EquipClassEnum.CHASSIS);
        }
        assertNotNull(chsEqType2);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_BASIC_LENGTH, EquipBasicLengthEnum.BASIC20);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.CH);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_NOMINAL_LENGTH, EquipNominalLengthEnum.NOM20);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_NOMINAL_HEIGHT, EquipNominalHeightEnum.NOMNA);


        EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo(edoNbr, line, null, null);
        // The EDO gets two items of 100 each, one for C20 and one for C22. Both types share every
        // length and height field, so they differ only by id.
        EquipmentOrderItem.createOrderItem(edo, Long.valueOf(100), chsEqType, Long.valueOf(1));
        EquipmentOrderItem.createOrderItem(edo, Long.valueOf(100), chsEqType2, Long.valueOf(2));

        // The line is set to treat order items as unique. The session then ends and a new one
        // starts, and the EDO is fetched again as edo2, so selection runs on the order as looked
        // up, not on the objects built above.
        line.updateLineopOrderItemNotUnique(false);
        endHibernate();

        startHibernateAtYard1111();
        EquipmentDeliveryOrder edo2 = EquipmentDeliveryOrder.findEquipmentDeliveryOrder(edoNbr, line);
        // Process transaction
        TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
        iHolder.getTran().setTranSubType(TranSubTypeEnum.DC);
        iHolder.getTran().setTranStageId("office");
        iHolder.getTran().setTranEqo(edo2);
        iHolder.getTran().setTranLine(line);
        // The request is for C22. Both items are nominal and basic length 20, so the request
        // matches both on length. With unique items, the test expects no item to be chosen.
        iHolder.getTran().setTranChsTypeId(chsType22);

        // Check the results
        new SelectOrderItem().execute(iHolder, null);
        final TruckTransaction daoTran = iHolder.getTran();
        assertNull("Transaction Equipment Order Item should be null", daoTran.getTranEqoItem());

        endHibernate();
    }

    /**
     * With the line's order items marked not unique, a DC transaction asking for one of the
     * item chassis types gets an order item.
     */
    public void testSelectOrderItemForDCNonUnique() throws Exception {
        final String chsType20 = "C20";
        final String chsType22 = "C22";

        final String edoNbr = "CHSEDO5";

        cleanUpData();
        startHibernateAtYard1111();
        final Gate gt = createGate("MG", "MG Gate");

        final TruckingCompany trkc = createTruckingCompany();

        // Create the visit details
        final TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

        // Retrieve eqo common attributes
        final LineOperator line = findOrCreateLineOperator();
        // Create the chassis equipment types
        EquipType chsEqType = EquipType.findEquipType(chsType20);
        if (chsEqType == null) {
            chsEqType = EquipType.createEquipType(chsType20, EquipClassEnum.CHASSIS);
        }
        assertNotNull(chsEqType);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.CH);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_BASIC_LENGTH, EquipBasicLengthEnum.BASIC20);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_NOMINAL_LENGTH, EquipNominalLengthEnum.NOM20);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_NOMINAL_HEIGHT, EquipNominalHeightEnum.NOMNA);

        EquipType chsEqType2 = EquipType.findEquipType(chsType22);
        if (chsEqType2 == null) {
            chsEqType2 = EquipType.createEquipType(chsType22, EquipClassEnum.CHASSIS);
        }
        assertNotNull(chsEqType2);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_BASIC_LENGTH, EquipBasicLengthEnum.BASIC20);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.CH);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_NOMINAL_LENGTH, EquipNominalLengthEnum.NOM20);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_NOMINAL_HEIGHT, EquipNominalHeightEnum.NOMNA);


        EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo(edoNbr, line, null, null);
        EquipmentOrderItem.createOrderItem(edo, Long.valueOf(100), chsEqType, Long.valueOf(1));
        EquipmentOrderItem.createOrderItem(edo, Long.valueOf(100), chsEqType2, Long.valueOf(2));

        // Same setup as the unique case, except the line is set to treat order items as not
        // unique. This flag is the only difference in the data, and it turns the expected result
        // from no item into an item.
        line.updateLineopOrderItemNotUnique(true);
        endHibernate();

        startHibernateAtYard1111();
        EquipmentDeliveryOrder edo2 = EquipmentDeliveryOrder.findEquipmentDeliveryOrder(edoNbr, line);
        // Process transaction
        TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
        iHolder.getTran().setTranSubType(TranSubTypeEnum.DC);
        iHolder.getTran().setTranStageId("office");
        iHolder.getTran().setTranEqo(edo2);
        iHolder.getTran().setTranLine(line);
        // Same C22 request as the unique case. With not-unique items, one of the two length-20
        // items is expected to be chosen.
        iHolder.getTran().setTranChsTypeId(chsType22);

        // Check the results
        new SelectOrderItem().execute(iHolder, null);
        final TruckTransaction daoTran = iHolder.getTran();
        assertNotNull("Transaction Equipment Order Item should Not be null", daoTran.getTranEqoItem());

        endHibernate();
    }

    /**
     * A DC transaction whose order quantity check includes reserved units still gets an order item.
     */
    public void testSelectOrderItemForDCIncludeReserved() throws Exception {
        final String chsType20 = "C20";
        final String edoNbr = "CHSEDO6";

        cleanUpData();
        startHibernateAtYard1111();

        // Retrieve eqo common attributes
        final ScopedBizUnit line = getTestLineOp1();
        // Create the chassis equipment type
        EquipType chsEqType = EquipType.findOrCreateEquipType(chsType20);
        assertNotNull(chsEqType);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_BASIC_LENGTH, EquipBasicLengthEnum.BASIC20);

        // The order and its item are created in one session. The gate, visit and transaction are
        // built in the next one.
        EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo(edoNbr, line, null, null);

        EquipmentOrderItem.findOrCreateOrderItem(edo, Long.valueOf(100), chsEqType);
        endHibernate();

        startHibernateAtYard1111();
        final Gate gt = createGate("MG", "MG Gate");

        final TruckingCompany trkc = createTruckingCompany();

        // Create the visit details
        final TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

        // Each test builds its own gate, trucking company and truck visit, and gets the
        // transaction holder from createGateDao.
        TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
        iHolder.getTran().setTranSubType(TranSubTypeEnum.DC);
        iHolder.getTran().setTranStageId("office");
        iHolder.getTran().setTranEqo(edo);
        iHolder.getTran().setTranChsTypeId(chsType20);
        // The flag is set on the holder before the selection runs. The test expects an item to be
        // chosen even with reserved units counted in the quantity check.
        iHolder.setOrderQtyCheckIncludesReserved(true);
        new SelectOrderItem().execute(iHolder, null);

        final TruckTransaction daoTran = iHolder.getTran();
        assertNotNull("Transaction Equipment Order Item should Not be null", daoTran.getTranEqoItem());

        endHibernate();
    }

    /**
     * Selecting an order item whose tally has reached its limit keeps the item and raises no booking quantity error.
     */
    public void testSelectOrderItemWhenTallyExceeds() throws BizViolation {

        // The vessel visit id is generated rather than fixed, unlike the order and line ids.
        final String  cvId = ArgoTestUtil.getUniqueId("TST",5);
        final String orderID = "ARGO113552";
        final String LineID = "POPEYE";

        startHibernateAtYard1111();

        LineOperator line = LineOperator.findOrCreateLineOperator(LineID);
        // The line just created is looked up again as a ScopedBizUnit to serve as the scope of the
        // type group.
        ScopedBizUnit scopeOper = LineOperator.findLineOperatorById(LineID);
        CarrierVisit vv = createTestVesselVisit(cvId, LineID);
        EquipmentOrder order = Booking.create(orderID, getTestLineOp1(), vv,
                                              FreightKindEnum.LCL, getRoutingPoint1(),
                                              getRoutingPoint2(), getRoutingPoint3());

        EquipType eqType = EquipType.findOrCreateEquipType("45G1");
        EquipType eqType1 = EquipType.findOrCreateEquipType("42G1");
        // Both items have quantity 1. Only the 45G1 item gets the tally fields and is put on the
        // transaction.
        EquipmentOrderItem item = EquipmentOrderItem.findOrCreateOrderItem(order,new Long(1L),eqType);
        EquipmentOrderItem.findOrCreateOrderItem(order,new Long(1L),eqType1);
        // Tally 1 and tally limit 1 put this item exactly at its limit before the gate transaction
        // runs.
        item.setFieldValue(OrdersField.EQOI_TALLY,new Long(1));
        item.setFieldValue(OrdersField.EQOI_TALLY_LIMIT,new Long(1));
        item.setFieldValue(OrdersField.EQOI_SAMPLE_EQUIP_TYPE,eqType);

        // The dispatch group holds 45G1 by type and also a rule for nominal length 40, GP, 86. It
        // is scoped to the line found by id above.
        EqTypeGroup grp40GP = EqTypeGroup.findOrCreateEqTypeGroup("40GP", EqTypeGroupKindEnum.DISPATCH, scopeOper);
        grp40GP.addGroupItem(eqType);
        grp40GP.addGroupItem(EquipNominalLengthEnum.NOM40, EquipIsoGroupEnum.GP, EquipNominalHeightEnum.NOM86);


        final Gate gt = createGate("MG", "MG Gate");

        final TruckingCompany trkc = createTruckingCompany();

        // Create the visit details
        final TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");
        TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
        iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
        iHolder.getTran().setTranStageId("office");
        iHolder.getTran().setTranEqo(order);
        // The item is put on the transaction before SelectOrderItem runs, so the selection starts
        // from an item already chosen.
        iHolder.getTran().setTranEqoItem(item);
        iHolder.getTran().setTranCtrTypeId("45G1");
        iHolder.getTran().setTranLine(line);
        new SelectOrderItem().execute(iHolder, null);
        final TruckTransaction daoTran = iHolder.getTran();
        // The tally check runs after selection and on the same holder, so it sees whatever item
        // the selection left.
        new RejectOrderItemTallyExceeded().execute(iHolder);
        assertNotNull("Transaction Equipment Order Item should Not be null", daoTran.getTranEqoItem());
        // An item at its limit, with the tally equal to the limit, must not raise the booking
        // quantity met error.
        assertFalse("SelectOrderItem Failed When Tally Exceeds", RoadBizUtil.getMessageCollector().containsMessage(OrdersPropertyKeys.ERRKEY__CANNOT_DELIVER_CONTAINERS_BOOKING_QTY_MET));
        endHibernate();
    }

        /**
         * OrderQtyCheckIncludesReserved sets the holder's order quantity check to include reserved units.
         */
        public void testOrderQtyCheckIncludesReserved() throws Exception {

            startHibernateAtYard1111();

            final Gate gt = createGate("MG", "MG Gate");

            final TruckingCompany trkc = createTruckingCompany();

            // Create the visit details
            final TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

            TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
            // The flag is forced to false first, so the assertion can pass only if the task itself
            // sets it to true.
            iHolder.setOrderQtyCheckIncludesReserved(false);
            new OrderQtyCheckIncludesReserved().execute(iHolder);
            assertTrue("OrderQtyCheckIncludesReserved should be true" , iHolder.orderQtyCheckIncludesReserved());
            endHibernate();
        }

}
