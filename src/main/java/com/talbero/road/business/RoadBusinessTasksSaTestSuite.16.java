package com.talbero.road.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.container.RejectContainerDamaged;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Tests for the RejectContainerDamaged gate task. Each test builds a gate, a trucking company and
 * a truck visit, runs the task on a DM, RC or yard-stage transaction, and then checks the message
 * collector for the expected gate message.
 */
public class RoadBusinessTasksSaTestSuite extends AbstractInventoryTestCase {

    private UserContext _user;

    @SuppressWarnings("unchecked")
    public void testRejectContainerDamagedOnlyMajorTranDamages() throws Exception {
        cleanUpData();
        startHibernateAtYard1111();

        // Create Gate
        Gate gt = createGate("MG", "MG Gate");
        // Create Trucking Company
        TruckingCompany trkc = createTruckingCompany();
        // Create TV
        TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

        String ctrId = "CTRU10291A";
        UnitManager um = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = null;
        try {
            // Purges any active unit left on this container by an earlier run, so
            // createYardBornUnit starts from a clean state. Each test uses its own container id
            // (suffix A to H) so tests cannot collide.
            Container existingCtr = Container.findContainer(ctrId);
            if (existingCtr != null) {
                UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
                Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), existingCtr);
                if (unit != null) {
                    unit.purge();
                }
            }

            Container ctr = findOrCreateTestContainer(ctrId, "2200");
            EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);

            EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("ROTTING", "Rotting", null);

            UnitEquipDamages damages = new UnitEquipDamages();
            // MAJOR severity counts even though includeMinorDamage is "NO".
            damages.addDamageItem(dmgTypeOne, component, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);

            um.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "TEST", "TESTING");
            ufv = um.findOrCreateOutgoingUnit(ctr, null, null, null, null);

            TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
            iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
            iHolder.getTran().setTranStageId("yard");
            Unit unit = ufv.getUfvUnit();
            iHolder.getTran().setTranUnit(unit);
            // Damage is set on the transaction's container damage, which is the source that
            // checkTransactionDamages reads.
            iHolder.getTran().setTranCtrDmg(damages);
            // Flags are passed as the strings "YES" and "NO". Other spellings are treated as
            // invalid, as the InvalidParamValue test shows.
            iHolder.put("checkTransactionDamages", "YES");
            iHolder.put("checkEquipmentDamages", "NO");
            iHolder.put("includeMinorDamage", "NO");

            new RejectContainerDamaged().execute(iHolder);

            // A rejection is reported through the message collector, not by a thrown exception, so
            // the test looks for the message key.
            assertTrue("RejectContainerDamaged should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_IS_DAMAGED));

        } catch (BizViolation inBizViolation) {
            failOnException("testRejectContainerDamagedOnlyMajorTranDamages failed ", inBizViolation);
        }
        endHibernate();
    }

    @SuppressWarnings("unchecked")
    public void testRejectContainerDamagedOnlyTranDamages() throws Exception {
        cleanUpData();
        startHibernateAtYard1111();

        // Create Gate
        Gate gt = createGate("MG", "MG Gate");
        // Create Trucking Company
        TruckingCompany trkc = createTruckingCompany();
        // Create TV
        TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

        String ctrId = "CTRU10291B";
        UnitManager um = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = null;
        try {
            Container existingCtr = Container.findContainer(ctrId);
            if (existingCtr != null) {
                UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
                Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), existingCtr);
                if (unit != null) {
                    unit.purge();
                }
            }

            Container ctr = findOrCreateTestContainer(ctrId, "2200");
            EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);

            EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("ROTTING", "Rotting", null);

            UnitEquipDamages damages = new UnitEquipDamages();
            damages.addDamageItem(dmgTypeOne, component, EqDamageSeverityEnum.MINOR, TimeUtils.getCurrentTime(), null);

            um.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "TEST", "TESTING");
            ufv = um.findOrCreateOutgoingUnit(ctr, null, null, null, null);

            TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
            iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
            iHolder.getTran().setTranStageId("yard");
            Unit unit = ufv.getUfvUnit();
            iHolder.getTran().setTranUnit(unit);
            iHolder.getTran().setTranCtrDmg(damages);
            iHolder.put("checkTransactionDamages", "YES");
            iHolder.put("checkEquipmentDamages", "NO");
            // Without "YES" here, the single MINOR item would not count as damage.
            iHolder.put("includeMinorDamage", "YES");

            new RejectContainerDamaged().execute(iHolder);

            assertTrue("RejectContainerDamaged should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_IS_DAMAGED));

        } catch (BizViolation inBizViolation) {
            failOnException("testRejectContainerDamagedOnlyMajorTranDamages failed ", inBizViolation);
        }
        endHibernate();
    }

    /**
     * Damage sits on the unit's primary equipment instead of the transaction, and only the
     * equipment check is on.
     */
    public void testRejectContainerDamagedOnlyMajorUnitDamages() throws Exception {
        cleanUpData();
        startHibernateAtYard1111();

        // Create Gate
        Gate gt = createGate("MG", "MG Gate");

        // Create Trucking Company
        TruckingCompany trkc = createTruckingCompany();

        // Create TV
        TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

        String ctrId = "CTRU10291C";
        UnitManager um = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = null;
        try {
            Container existingCtr = Container.findContainer(ctrId);
            if (existingCtr != null) {
                UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
                Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), existingCtr);
                if (unit != null) {
                    unit.purge();
                }
            }

            Container ctr = findOrCreateTestContainer(ctrId, "2200");
            EqComponent dmgComp = EqComponent.findOrCreateEqComponent("TESTCOMP", "TESTCOMP", EquipClassEnum.CONTAINER);
            EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("RCD", "RCD", EquipClassEnum.CONTAINER);

            UnitEquipDamages damages = new UnitEquipDamages();
            damages.addDamageItem(dmgTypeOne, dmgComp, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);

            um.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "TEST", "TESTING");
            ufv = um.findOrCreateOutgoingUnit(ctr, null, null, null, null);

            Unit unit = ufv.getUfvUnit();
            // Damages are attached after the unit exists, because they hang off the unit's primary
            // equipment.
            UnitEquipment ctrUe = unit.getUnitPrimaryUe();
            ctrUe.attachDamages(damages);


            TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
            iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
            iHolder.getTran().setTranStageId("yard");
            iHolder.getTran().setTranUnit(unit);
            iHolder.put("checkEquipmentDamages", "YES");
            // The transaction carries no damage here, so the rejection can only come from the
            // equipment check.
            iHolder.put("checkTransactionDamages", "NO");
            iHolder.put("includeMinorDamage", "NO");

            new RejectContainerDamaged().execute(iHolder);

            assertTrue("RejectContainerDamaged should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_IS_DAMAGED));

        } catch (BizViolation inBizViolation) {
            failOnException("testRejectContainerDamagedOnlyMajorUnitDamages failed ", inBizViolation);
        }
        endHibernate();
    }

    /**
     * Equipment-only check with a single MINOR item. This passes only because includeMinorDamage
     * is "YES".
     */
    public void testRejectContainerDamagedOnlyUnitDamages() throws Exception {
        cleanUpData();
        startHibernateAtYard1111();

        // Create Gate
        Gate gt = createGate("MG", "MG Gate");
        // Create Trucking Company
        TruckingCompany trkc = createTruckingCompany();
        // Create TV
        TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

        String ctrId = "CTRU10291D";
        UnitManager um = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = null;
        try {
            Container existingCtr = Container.findContainer(ctrId);
            if (existingCtr != null) {
                UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
                Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), existingCtr);
                if (unit != null) {
                    unit.purge();
                }
            }
            Container ctr = findOrCreateTestContainer(ctrId, "2200");
            EqComponent dmgComp = EqComponent.findOrCreateEqComponent("TESTCOMP", "TESTCOMP", EquipClassEnum.CONTAINER);
            EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("RCD", "RCD", EquipClassEnum.CONTAINER);
            UnitEquipDamages damages = new UnitEquipDamages();
            damages.addDamageItem(dmgTypeOne, dmgComp, EqDamageSeverityEnum.MINOR, TimeUtils.getCurrentTime(), null);
            um.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "TEST", "TESTING");
            ufv = um.findOrCreateOutgoingUnit(ctr, null, null, null, null);

            Unit unit = ufv.getUfvUnit();
            UnitEquipment ctrUe = unit.getUnitPrimaryUe();
            ctrUe.attachDamages(damages);

            TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
            iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
            iHolder.getTran().setTranStageId("yard");
            iHolder.getTran().setTranUnit(unit);
            iHolder.put("checkEquipmentDamages", "YES");
            iHolder.put("checkTransactionDamages", "NO");
            iHolder.put("includeMinorDamage", "YES");

            new RejectContainerDamaged().execute(iHolder);

            assertTrue("RejectContainerDamaged should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_IS_DAMAGED));

        } catch (BizViolation inBizViolation) {
            failOnException("testRejectContainerDamagedOnlyUnitDamages failed ", inBizViolation);
        }
        endHibernate();
    }

    /**
     * Both check flags are empty strings. The test still expects the damaged message, so empty
     * values must not turn the checks off.
     */
    public void testRejectContainerDamagedNoValuesForParameters() throws Exception {
        cleanUpData();
        startHibernateAtYard1111();

        // Create Gate
        Gate gt = createGate("MG", "MG Gate");
        // Create Trucking Company
        TruckingCompany trkc = createTruckingCompany();
        // Create TV
        TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

        String ctrId = "CTRU10291E";
        UnitManager um = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = null;
        try {
            Container existingCtr = Container.findContainer(ctrId);
            if (existingCtr != null) {
                UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
                Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), existingCtr);
                if (unit != null) {
                    unit.purge();
                }
            }

            Container ctr = findOrCreateTestContainer(ctrId, "2200");
            EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);
            EqComponent dmgComp = EqComponent.findOrCreateEqComponent("TESTCOMP", "TESTCOMP", EquipClassEnum.CONTAINER);

            EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("ROTTING", "Rotting", null);
            EquipDamageType dmgTypeTwo = EquipDamageType.findOrCreateEquipDamageType("RCD", "RCD", EquipClassEnum.CONTAINER);

            UnitEquipDamages damages = new UnitEquipDamages();
            // This MAJOR item goes onto the transaction's chassis damage through setTranChsDmg,
            // not onto the container damage.
            damages.addDamageItem(dmgTypeOne, component, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);

            UnitEquipDamages equipDamages = new UnitEquipDamages();
            equipDamages.addDamageItem(dmgTypeTwo, dmgComp, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);

            um.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "TEST", "TESTING");
            ufv = um.findOrCreateOutgoingUnit(ctr, null, null, null, null);

            Unit unit = ufv.getUfvUnit();
            UnitEquipment ctrEq = unit.getUnitPrimaryUe();
            // Fails here with a clear assertion if the unit has no primary equipment, instead of a
            // NullPointerException on attachDamages.
            assertNotNull(ctrEq);
            ctrEq.attachDamages(equipDamages);

            TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
            iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
            iHolder.getTran().setTranStageId("yard");
            iHolder.getTran().setTranUnit(unit);
            // Chassis damage on the transaction plus MAJOR equipment damage on the unit. Either
            // source could trigger the rejection under the empty flags.
            iHolder.getTran().setTranChsDmg(damages);
            iHolder.put("checkEquipmentDamages", "");
            iHolder.put("checkTransactionDamages", "");
            iHolder.put("includeMinorDamage", "NO");

            new RejectContainerDamaged().execute(iHolder);

            assertTrue("RejectContainerDamaged should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_IS_DAMAGED));

        } catch (BizViolation inBizViolation) {
            failOnException("testRejectContainerDamagedNoValuesForParameters failed ", inBizViolation);
        }
        endHibernate();
    }

    /**
     * Every damage item is MINOR, on both the equipment and the transaction chassis. Rejection is
     * expected because includeMinorDamage is "YES" and the check flags are empty.
     */
    public void testRejectContainerDamagedIncludeMinor() throws Exception {
        cleanUpData();
        startHibernateAtYard1111();

        // Create Gate
        Gate gt = createGate("MG", "MG Gate");
        // Create Trucking Company
        TruckingCompany trkc = createTruckingCompany();
        // Create TV
        TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

        String ctrId = "CTRU10291F";
        UnitManager um = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = null;
        try {
            Container existingCtr = Container.findContainer(ctrId);
            if (existingCtr != null) {
                UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
                Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), existingCtr);
                if (unit != null) {
                    unit.purge();
                }
            }

            Container ctr = findOrCreateTestContainer(ctrId, "2200");
            EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);
            EqComponent dmgComp = EqComponent.findOrCreateEqComponent("TESTCOMP", "TESTCOMP", EquipClassEnum.CONTAINER);

            EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("ROTTING", "Rotting", null);
            EquipDamageType dmgTypeTwo = EquipDamageType.findOrCreateEquipDamageType("RCD", "RCD", EquipClassEnum.CONTAINER);

            UnitEquipDamages damages = new UnitEquipDamages();
            damages.addDamageItem(dmgTypeOne, component, EqDamageSeverityEnum.MINOR, TimeUtils.getCurrentTime(), null);

            UnitEquipDamages equipDamages = new UnitEquipDamages();
            equipDamages.addDamageItem(dmgTypeTwo, dmgComp, EqDamageSeverityEnum.MINOR, TimeUtils.getCurrentTime(), null);

            um.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "TEST", "TESTING");
            ufv = um.findOrCreateOutgoingUnit(ctr, null, null, null, null);

            Unit unit = ufv.getUfvUnit();
            UnitEquipment ctrEq = unit.getUnitPrimaryUe();
            assertNotNull(ctrEq);
            ctrEq.attachDamages(equipDamages);

            TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
            iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
            iHolder.getTran().setTranStageId("yard");
            iHolder.getTran().setTranUnit(unit);
            iHolder.getTran().setTranChsDmg(damages);
            iHolder.put("checkEquipmentDamages", "");
            iHolder.put("checkTransactionDamages", "");
            iHolder.put("includeMinorDamage", "YES");

            new RejectContainerDamaged().execute(iHolder);

            assertTrue("RejectContainerDamaged should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_IS_DAMAGED));

        } catch (BizViolation inBizViolation) {
            failOnException("testRejectContainerDamagedIncludeMinor failed ", inBizViolation);
        }
        endHibernate();
    }

    /**
     * For an RC transaction no unit is created. The container is set directly on the transaction,
     * so there is no active unit to purge first.
     */
    public void testRejectContainerDamagedForRCTran() throws Exception {
        cleanUpData();
        startHibernateAtYard1111();

        // Create Gate
        Gate gt = createGate("MG", "MG Gate");
        // Create Trucking Company
        TruckingCompany trkc = createTruckingCompany();
        // Create TV
        TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

        String ctrId = "CTRU10291G";
        Container ctr = findOrCreateTestContainer(ctrId, "2200");
        EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);

        EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("ROTTING", "Rotting", null);

        UnitEquipDamages damages = new UnitEquipDamages();
        damages.addDamageItem(dmgTypeOne, component, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);

        TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
        iHolder.getTran().setTranSubType(TranSubTypeEnum.RC);
        iHolder.getTran().setTranStageId("yard");
        // With no unit on the transaction, the task must find the container through the
        // transaction itself.
        iHolder.getTran().setTranContainer(ctr);
        iHolder.getTran().setTranCtrDmg(damages);
        iHolder.put("checkTransactionDamages", "YES");
        iHolder.put("checkEquipmentDamages", "NO");
        iHolder.put("includeMinorDamage", "NO");

        new RejectContainerDamaged().execute(iHolder);

        assertTrue("RejectContainerDamaged should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_IS_DAMAGED));

        endHibernate();
    }


    /**
     * A check flag spelled "y" instead of "YES" must be reported as an invalid task parameter
     * rather than as damage.
     */
    public void testRejectContainerDamagedInvalidParamValue() throws Exception {
        cleanUpData();
        startHibernateAtYard1111();

        // Create Gate
        Gate gt = createGate("MG", "MG Gate");
        // Create Trucking Company
        TruckingCompany trkc = createTruckingCompany();
        // Create TV
        TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

        String ctrId = "CTRU10291H";
        Container ctr = findOrCreateTestContainer(ctrId, "2200");
        EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);

        EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("ROTTING", "Rotting", null);

        UnitEquipDamages damages = new UnitEquipDamages();
        damages.addDamageItem(dmgTypeOne, component, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);

        TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
        iHolder.getTran().setTranSubType(TranSubTypeEnum.RC);
        iHolder.getTran().setTranStageId("yard");
        iHolder.getTran().setTranContainer(ctr);
        iHolder.getTran().setTranCtrDmg(damages);

        // Only this flag is set. The expected result is GATE__TASK_INVALID_PARAMETER, even though
        // a MAJOR damage is present.
        iHolder.put("checkTransactionDamages", "y");

        new RejectContainerDamaged().execute(iHolder);

        assertTrue("RejectContainerDamaged should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TASK_INVALID_PARAMETER));

        endHibernate();
    }

    /**
     * The same gate configuration id is created twice through CrudDelegate. The first create must
     * succeed and the second must be refused as a duplicate.
     */
    public void testGateConfigDuplicate(){
        startHibernateAtYard1111();
        // Deletes any "KS" configuration left by an earlier run. Without this, the first create
        // would also fail and the first assertion would break.
        GateConfiguration gt = GateConfiguration.findGateConfigurationById("KS");
        if(gt != null) {
            ArgoUtils.carefulDelete(gt);
        }
        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.GATE_CONFIG_ID, "KS");
        fields.setFieldChange(RoadField.GATE_CONFIG_DESCRIPTION, "Replicate");
        fields.setFieldChange(RoadField.GATE_CONFIG_OPERATOR, ContextHelper.getThreadOperator());

        // The thread session is closed before each CrudDelegate request. It is reopened only to
        // build the field changes, because ContextHelper.getThreadOperator is read while the yard
        // session is open.
        endHibernate();
        BizResponse br = CrudDelegate.requestCreate(_user, "GateConfiguration", null, fields);
        assertTrue(!br.hasRequestFailed());

        startHibernateAtYard1111();
        fields = new FieldChanges();
        fields.setFieldChange(RoadField.GATE_CONFIG_ID, "KS");
        fields.setFieldChange(RoadField.GATE_CONFIG_DESCRIPTION, "Replicate");
        fields.setFieldChange(RoadField.GATE_CONFIG_OPERATOR, ContextHelper.getThreadOperator());
        endHibernate();

        // Same id, description and operator as the first create, so only the id clash can explain
        // the failure.
        br = CrudDelegate.requestCreate(_user, "GateConfiguration", null, fields);
        assertTrue(br.hasRequestFailed());
    }


}
