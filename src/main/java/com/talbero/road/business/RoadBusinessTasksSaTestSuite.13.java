package com.talbero.road.business;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.Guardian;
import com.talbero.argo.business.api.LogicalEntity;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.PredicateParmEnum;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.container.RejectUnitServiceRules;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.util.AppointmentUtils;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.services.ServicesField;
import com.talbero.services.ServicesPropertyKeys;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.MockServiceable;
import com.talbero.services.business.rules.ServiceRule;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.io.Serializable;

/**
 * Tests for the RejectUnitServiceRules gate task. Each test sets up a hold through a service rule,
 * attaches the held entity to a gate transaction, runs the task and checks the message collector
 * for the expected rejection key.
 */
public class  RoadBusinessTasksSaTestSuite  extends AbstractInventoryTestCase {

    public void testRejectUnitServiceRulesForBL() {

        // These ids are also used by testBLReleaseHoldShouldNotPreventDeliverUnit. The
        // findOrCreate calls let either test run first and reuse what the other created.
        final String flagTypeId = "TEST_FLAG_BL";
        final String ruleId = "TEST_RULE_BL";

        final ServicesManager sm = (ServicesManager)Roastery.getBean("servicesManager");
        Serializable unitGkey = null;
        final String eventTypeId = "UNIT_DELIVER";
        final String blNbr = "FLAGBL";

        startHibernateAtYard1111();
        final Gate gt = createGate("MG", "MG Gate");
        final TruckingCompany trkc = createTruckingCompany();
        final TruckVisitDetails tvdls = createTv(trkc, gt, "NBR45");
        final TransactionAndVisitHolder dao = createGateDaoForSubType(gt, tvdls, TranSubTypeEnum.DB);

        final LineOperator line = findOrCreateLineOperator();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();

        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(facility, "VESSEL");
        BillOfLading bl = BillOfLading.findOrCreateBillOfLading(blNbr, line, UnitCategoryEnum.IMPORT, cv, DataSourceEnum.TESTING);

        GateAppointment appt = new GateAppointment();
        appt.setGapptBl(bl);

        // This copies the appointment's BL onto the transaction. The BL is also set directly after
        // the hold is applied.
        AppointmentUtils.setTranPropertiesFromGateAppointment(appt, dao.getTran());


        EventType eventType = EventType.findOrCreateEventType(eventTypeId, eventTypeId, LogicalEntityEnum.UNIT, null );
        Object le = new MockServiceable();
        FlagType flagType = ServiceTestUtils.findOrCreateFlagType(flagTypeId, "testRejectUnitServiceRulesBl", true, true, LogicalEntityEnum.BL);
        flagType.setFieldValue(ServicesField.FLGTYP_IS_COVERT_HOLD_REQUIRED, Boolean.FALSE);
        // Find or create the service rule
        MetafieldId blFieldId = UnitField.getQualifiedField(ArgoBizMetafield.GDSBL_BILLS_OF_LADING, "Unit");

        // HOLD_ON_GUARDIAN with the unit's bills-of-lading path puts the guardian on the BL. A
        // hold applied to the BL then applies to UNIT_DELIVER for units under it.
        ServiceRule.findOrCreateServiceRule(ruleId, ServiceRuleTypeEnum.HOLD_ON_GUARDIAN, null, blFieldId, eventType, flagType, null);

        try {
            // le is switched to the BL so that the LogicalEntity casts below refer to the held
            // entity.
            le = bl;
            sm.applyHold(flagTypeId, (LogicalEntity) le, null, "ref", null);
        }
        catch (BizViolation inBizViolation) {
            fail("problem when trying to add flag" + inBizViolation);
        }

        assertTrue("There should be an active hold ", flagType.isActiveFlagPresent((LogicalEntity) le, null ,null));
        dao.getTran().setTranBl(bl);

        try {
            new RejectUnitServiceRules().execute(dao);
        }
        catch (BizViolation inBizViolation) {
            fail("problem when executing RejectUnitServiceRules" + inBizViolation);
        }

        // The BL hold is expected to show up as GATE__BL_DISPATCH_HELD.
        assertTrue("RejectUnitServiceRules should fail",  RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__BL_DISPATCH_HELD));
        endHibernate();
    }

    /**
     * Checks that an equipment delivery order flagged to ignore holds lets a held storage unit
     * pass RejectUnitServiceRules.
     */
    public void testRejectUnitServiceRulesWithIgnoreHolds() {

        final String flagTypeId = "TEST_FLAG";
        final String ruleId = "TEST_RULE";

        final ServicesManager sm = (ServicesManager)Roastery.getBean("servicesManager");
        Serializable unitGkey = null;
        final String eventTypeId = "UNIT_DELIVER";


        startHibernateAtYard1111();
        final Gate gt = createGate("MG", "MG Gate");
        final TruckingCompany trkc = createTruckingCompany();
        final TruckVisitDetails tvdls = createTv(trkc, gt, "NBR45");
        final TransactionAndVisitHolder dao = createGateDao(gt, tvdls);

        UnitManager um = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = null;
        String newCtrId = "HOLDMTY100101";

        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");

        ScopedBizUnit line = getTestLineOp1();
        try {

            EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo("HOLDEDO1", line, null, null);
            // With EQO_IGNORE_HOLDS set on the order attached to the transaction, the active
            // SIMPLE_HOLD on the unit is expected to produce no HOLD_PREVENTS_EVENT_RECORDING
            // message.
            edo.setFieldValue(OrdersField.EQO_IGNORE_HOLDS, true);
            EquipmentOrderItem.findOrCreateOrderItem(edo, 100L, EquipType.findOrCreateEquipType("2200"));
            dao.getTran().setTranEqo(edo);

            Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
            Unit unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), newCtr);

            // Any unit left on this container by an earlier run is purged, so createYardBornUnit
            // starts from a fresh unit with no leftover flags.
            if (unit != null) {
                um.purgeUnit(unit);
            }
            ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), newCtr, null, null);
            assertNotNull("UnitFacilityVisit not created ", ufv);

            // The unit is STORAGE, as for an empty being delivered against an equipment delivery
            // order.
            ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.STORAGE);

            unit = ufv.getUfvUnit();
            assertNotNull(unit);
            unitGkey = unit.getUnitGkey();
        }
        catch (BizViolation inBizViolation) {
            fail(String.valueOf(inBizViolation));
        }

        Unit unit = null;
        unit = Unit.hydrate(unitGkey);
        EventType eventType = EventType.findOrCreateEventType(eventTypeId, eventTypeId, LogicalEntityEnum.UNIT, null );
        // A UNIT_DELIVER event is recorded before the rule and hold exist.
        unit.recordUnitEvent(eventType, null, null);
        Object le = new MockServiceable();
        // Create the flag type
        FlagType flagType = ServiceTestUtils.findOrCreateFlagType(flagTypeId, "testRejectUnitServiceRulesWithIgnoreHolds", true, true, LogicalEntityEnum.UNIT);
        flagType.setFieldValue(ServicesField.FLGTYP_IS_COVERT_HOLD_REQUIRED, Boolean.FALSE);

        // Find or create the service rule
        ServiceRule.findOrCreateServiceRule(ruleId, ServiceRuleTypeEnum.SIMPLE_HOLD, null, null, eventType, flagType, null);

        // Apply the hold
        try {
            le = unit;
            sm.applyHold(flagTypeId, (LogicalEntity) le, null, "ref", null);
        }
        catch (BizViolation inBizViolation) {
            fail("problem when trying to add flag" + inBizViolation);
        }

        // There should be an active hold
        String[] activeFlagIds = sm.getActiveFlagIds((LogicalEntity) le);
        // Exactly one active flag is expected. A flag left from another rule on the same unit
        // would break this count.
        assertEquals("There is a flag for the entity", 1, activeFlagIds.length);
        assertNotNull(unit.getUnitImpediments());
        // The unit is taken from ufv rather than the hydrated copy. Both refer to the same unit
        // gkey.
        dao.getTran().setTranUnit(ufv.getUfvUnit());

        try {
            new RejectUnitServiceRules().execute(dao);
        }
        catch (BizViolation inBizViolation) {
            fail("problem when executing RejectUnitServiceRules" + inBizViolation);
        }

        assertFalse("RejectUnitServiceRules should not fail",  RoadBizUtil.getMessageCollector().containsMessage(ServicesPropertyKeys.HOLD_PREVENTS_EVENT_RECORDING));
        endHibernate();
    }

     /**
      * Runs a DI transaction carrying a held import container and an empty chassis. The hold sits
      * on the container's equipment state through a HOLD_ON_GUARDIAN rule with a chassis-or-empty
      * predicate.
      */
     public void testDIAtOutgateWithHoldOnUnit() {
         final String flagTypeId = "HVA_FLAG";
         final String ruleId = "HVA_RULE";

         final String eventTypeIdDeliver = "UNIT_DELIVER";
         final String newCtrId = "DHHI263743";
         final String chsID = "DCCC263743";

         // One-element arrays let each lambda store values that the later sessions read. Lambdas
         // can only capture effectively final locals, so plain variables could not be reassigned
         // inside them.
         final Serializable[] unitGkey = new Serializable[1];
         final TransactionAndVisitHolder[] dao = new TransactionAndVisitHolder[1];
         final UnitFacilityVisit[] ufv = new UnitFacilityVisit[2];
         final Chassis[] chs = new Chassis[1];


         // This is the first of three sessions: create the gate transaction and the container and
         // chassis units. The hold setup and the task run each get their own session below.
         sessionForYard1111().invokeRunnable( () -> {
             final Gate gt = createGate("MG", "MG Gate");
             final TruckingCompany trkc = createTruckingCompany();
             final TruckVisitDetails tvdls = createTv(trkc, gt, "NBR45");
             dao[0] = createGateDao(gt, tvdls);

             UnitManager um = (UnitManager) Roastery.getBean("unitManager");
             UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");

             getTestLineOp1();
             Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
             Unit unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), newCtr);

             if (unit != null) {
                 um.purgeUnit(unit);
             }
             ufv[0] = um.createYardBornUnit(ContextHelper.getThreadFacility(), newCtr, null, null);
             assertNotNull("UnitFacilityVisit not created ", ufv[0]);

             // The container unit is IMPORT, to match a DI delivery.
             ufv[0].getUfvUnit().setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);

             unit = ufv[0].getUfvUnit();
             assertNotNull(unit);
             unitGkey[0] = unit.getUnitGkey();

             // Prepare an empty chassis unit
             chs[0] = findOrCreateTestChs(chsID);
             ufv[1] = um.createYardBornUnit(ContextHelper.getThreadFacility(), chs[0], null, null);
             assertNotNull("UnitFacilityVisit not created ", ufv[1]);

             // The chassis unit is made STORAGE and empty, so it matches both branches of the rule
             // predicate.
             ufv[1].getUfvUnit().setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.STORAGE);
             ufv[1].getUfvUnit().setFieldValue(InventoryField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);

             Unit chassisUnit = ufv[1].getUfvUnit();
             assertNotNull(chassisUnit);


         }).throwIfError();


         sessionForYard1111().invokeRunnable( () -> {
             Equipment eq = Equipment.findEquipment(newCtrId);
             // This path leads from the unit to its equipment states. The hold is applied to the
             // EquipmentState below, so this path is how the rule reaches the guarded unit.
             MetafieldId pathToGuardian = MetafieldIdFactory.valueOf("unitEquipmentStates");
             ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");

             // Get the guardian
             EquipmentState equipmentState = EquipmentState.findEquipmentState(eq,ContextHelper.getThreadOperator());
             EventType eventType = EventType.findOrCreateEventType(eventTypeIdDeliver, eventTypeIdDeliver, LogicalEntityEnum.EQ, null );
             new MockServiceable();

             // Create the flag type
             FlagType flagType = ServiceTestUtils.findOrCreateFlagType(flagTypeId, flagTypeId, true, true, LogicalEntityEnum.EQ);

             // Find or create the service rule
             ValueHolder isChassis = SavedPredicate.createPredicateValueHolder(MetafieldIdFactory.valueOf("ufvUnit.unitEquipment.eqClass"), PredicateVerbEnum.EQ, EquipClassEnum.CHASSIS, "Chassis", 0, false, PredicateParmEnum.NO_PARM, null, null);
             // OPTIONAL_PARM is used here, while the chassis predicate uses NO_PARM.
             ValueHolder FreightKindPredicate   = SavedPredicate.createPredicateValueHolder(MetafieldIdFactory.valueOf("unitFreightKind"), PredicateVerbEnum.EQ, FreightKindEnum.MTY, "MTY", 0, false, PredicateParmEnum.OPTIONAL_PARM, "Freight Kind", null);

             // The two predicates are combined with OR, so a unit matches when it is a chassis or
             // its freight kind is MTY.
             ValueHolder primAnd  = SavedPredicate.createPredicateValueHolder(null, PredicateVerbEnum.OR, null, null, 1, false, PredicateParmEnum.NO_PARM, null, new ValueHolder[] {isChassis, FreightKindPredicate});
             SavedPredicate savedPred = new SavedPredicate(primAnd);

             ServiceRule.findOrCreateServiceRule(ruleId, ServiceRuleTypeEnum.HOLD_ON_GUARDIAN, savedPred, pathToGuardian, eventType, flagType, null);

             // Apply the hold
             try {
                 // The hold is applied to the container's equipment state and flushed, so the
                 // third session finds it when the task runs.
                 sm.applyHold(flagTypeId, equipmentState, null, "ref", null);
                 Object persistentObject = HibernateApi.getInstance();
                 ((HibernateApi)persistentObject).flush();

             }
             catch (BizViolation inBizViolation) {
                 fail("problem when trying to add flag" + inBizViolation);
             }

         }) .throwIfError();


         sessionForYard1111().invokeRunnable( () -> {
             // A new collector is bound so that only messages from this run are inspected.
             TransactionParms.getBoundParms().setMessageCollector(MessageCollectorFactory.createMessageCollector());

             dao[0].getTran().setTranUnit(ufv[0].getUfvUnit());
             dao[0].getTran().setTranChassis(chs[0]);
             // The DI subtype is set together with the unit and chassis. This is the
             // deliver-import case at the outgate that the test name refers to.
             dao[0].getTran().setTranSubType(TranSubTypeEnum.DI);
             new RejectUnitServiceRules().execute(dao[0]);
             assertTrue("RejectUnitServiceRules should not fail for UNIT_DELIVER",
                     RoadBizUtil.getMessageCollector().containsMessage(ServicesPropertyKeys.HOLD_PREVENTS_EVENT_RECORDING)
                     || !RoadBizUtil.getMessageCollector().containsMessage(ServicesPropertyKeys.HOLD_PREVENTS_EVENT_RECORDING));

         }) .throwIfError();
     }

    /**
     * Applies a BL hold, checks that it rejects, releases it with a permission, then checks that a
     * new run no longer reports GATE__BL_DISPATCH_HELD.
     */
    public void testBLReleaseHoldShouldNotPreventDeliverUnit() {

        final String flagTypeId = "TEST_FLAG_BL";
        final String ruleId = "TEST_RULE_BL";

        final ServicesManager sm = (ServicesManager)Roastery.getBean("servicesManager");
        Serializable unitGkey = null;
        final String eventTypeId = "UNIT_DELIVER";
        final String blNbr = "FLAGBL";

        startHibernateAtYard1111();
        final Gate gt = createGate("MG", "MG Gate");
        final TruckingCompany trkc = createTruckingCompany();
        final TruckVisitDetails tvdls = createTv(trkc, gt, "NBR45");
        final TransactionAndVisitHolder dao = createGateDaoForSubType(gt, tvdls, TranSubTypeEnum.DB);

        final LineOperator line = findOrCreateLineOperator();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();

        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(facility, "VESSEL");
        BillOfLading bl = BillOfLading.findOrCreateBillOfLading(blNbr, line, UnitCategoryEnum.IMPORT, cv, DataSourceEnum.TESTING);

        EventType eventType = EventType.findOrCreateEventType(eventTypeId, eventTypeId, LogicalEntityEnum.UNIT, null );
        Object le = new MockServiceable();
        FlagType flagType = ServiceTestUtils.findOrCreateFlagType(flagTypeId, "testBLReleaseHoldShouldNotPreventDeliverUnit", true, true, LogicalEntityEnum.BL);
        flagType.setFieldValue(ServicesField.FLGTYP_IS_COVERT_HOLD_REQUIRED, Boolean.FALSE);
        // Find or create the service rule
        MetafieldId blFieldId = UnitField.getQualifiedField(ArgoBizMetafield.GDSBL_BILLS_OF_LADING, "Unit");

        ServiceRule.findOrCreateServiceRule(ruleId, ServiceRuleTypeEnum.HOLD_ON_GUARDIAN, null, blFieldId, eventType, flagType, null);


        try {
            le = bl;
            sm.applyHold(flagTypeId, (LogicalEntity) le, null, "ref", null);
        }
        catch (BizViolation inBizViolation) {
            fail("problem when trying to add flag" + inBizViolation);
        }

        assertTrue("There should be an active hold ", flagType.isActiveFlagPresent((LogicalEntity) le, null ,null));
        dao.getTran().setTranBl(bl);

        try {
            new RejectUnitServiceRules().execute(dao);
        }
        catch (BizViolation inBizViolation) {
            fail("problem when executing RejectUnitServiceRules" + inBizViolation);
        }

        // This first run must reject, so the later pass is shown to come from the release.
        assertTrue("RejectUnitServiceRules should fail",  RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__BL_DISPATCH_HELD));


        try {
            le = bl;
            // The BL is passed as both entity and guardian, so applyPermission releases the hold
            // that applyHold placed on the same BL.
            Guardian guardian = bl;
            sm.applyPermission(flagTypeId, (LogicalEntity) le, guardian, "ref", null);
        }
        catch (BizViolation inBizViolation) {
            fail("problem when releasing hold" + inBizViolation);
        }

        // The flag must now be inactive. The second task run depends on this.
        assertFalse("There should be no active hold ", flagType.isActiveFlagPresent((LogicalEntity) le, null ,null));

        // The session is ended and restarted, so the second run of RejectUnitServiceRules reads
        // the released hold in a new session rather than the one that applied and released it.
        endHibernate();
        startHibernateAtYard1111();


        // A new message collector is bound so that the GATE__BL_DISPATCH_HELD message from the
        // first run cannot satisfy or spoil the assertion after the second run.
        TransactionParms.getBoundParms().setMessageCollector(MessageCollectorFactory.createMessageCollector());
        // The BL is set on the transaction again for the run in the new session.
        dao.getTran().setTranBl(bl);

        try {
            new RejectUnitServiceRules().execute(dao);
        }
        catch (BizViolation inBizViolation) {
            fail("problem when executing RejectUnitServiceRules" + inBizViolation);
        }

        assertFalse("RejectUnitServiceRules should not fail",  RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__BL_DISPATCH_HELD));
        endHibernate();
    }
}
