package com.talbero.road;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;

import java.io.Serializable;
import java.util.Iterator;
import org.apache.log4j.Logger;

/**
 * Each step runs in its own Hibernate session at a given yard, so every step's changes are
 * committed before the next step reads them.
 */
public class RoadTransactionsSaTestSuite extends RoadBaseTestCase {


    private RoadFacade _roadFacade;
    private UserContext _user;

    private static final Logger LOGGER = Logger.getLogger(RoadTransactionsSaTestSuite.class.getName());

    // ----------------------------------------------------
    /**
     * Completes a DI transaction in the main facility, retires the departed UFV and creates a new unit
     * for the same equipment in the peer facility. Then tries to cancel the old DI tran in the main facility.
     * The retired UFV in the main facility should not be rectified back to the yard.
     */
    public void testCancelDITranForCompletedUfvWithNewUnitInCpx() {
        final String ctrId = "MAHU4386024";
        final String truckId = "TRAN024";
        final String drvLic = "DRV024";
        sessionForYard1121().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // This literal must match ctrId; the purge runs at the peer yard so leftover units
                // from earlier runs do not block creating the new unit there.
                purgeUnitsByEqId("MAHU4386024");
            }
        });

        //create a DI tran at the office stage
        Long tranGkey = createDITruckTransactionAtOfficeStage(ctrId, truckId, drvLic);

        //Terminal
        startHibernateAtYard1111();
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        TruckVisitDetails tranTvd = tran.getTranTruckVisit();

        assertNotNull(tranTvd);
        assertNotNull(tranTvd.getTvdtlsGate());
        // Moves the office-stage transaction on to the next stage at its own gate, so the yard
        // callup below can pick it up.
        proceedToNextStage(tranGkey, tran.getTranStageId(), tranTvd.getTvdtlsGate().getGateId());

        endHibernate();

        //yard callup
        startHibernateAtYard1111();
        TestTruckTransactionHandler diTranCallUp = getTestDITruckTransactionCallup(tranGkey);

        // These tasks are skipped for this callup, so the transaction is not rejected over driver
        // data and no exchange lane is assigned.
        diTranCallUp.excludeTask("RejectDriverUnknown").
                excludeTask("RejectDriverNotProvided").
                excludeTask("AssignExchangeLane").
                excludeTask("NotifyXpsOfExchangeLane");

        diTranCallUp.setTruckVisitDetails((Long) tranTvd.getPrimaryKey())
                .setTranSubType(TranSubTypeEnum.DI)
                .setContainer(ctrId)
                .setContainerAssigned(ctrId)
                .setNotes().submitTransaction().proceedToYard();
        // The handler may return a different transaction key, and every later load uses this
        // reassigned key.
        tranGkey = diTranCallUp.getTranGkey();
        assertNotNull(tranGkey);
        endHibernate();

        //Terminal
        startHibernateAtYard1111();
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        assertTrue(TranStatusEnum.OK.equals(tran.getTranStatus()));
        assertNotNull(tran.getTranUfv());
        // The UFV is remembered by its gkey because each step ends its Hibernate session; later
        // steps re-hydrate it in a fresh session.
        Serializable ufvGkey = tran.getTranUfv().getUfvGkey();
        endHibernate();

        //yard
        startHibernateAtYard1111();
        TestTruckTransactionHandler diTranYard = getTestDITruckTransactionYard(tranGkey);

        diTranYard.excludeTask("RejectDriverUnknown").
                excludeTask("RejectDriverNotProvided");

        diTranYard.setTruckVisitDetails((Long) tranTvd.getPrimaryKey())
                .setTranSubType(TranSubTypeEnum.DI)
                .submitTransaction();
        tranGkey = diTranYard.getTranGkey();
        assertNotNull(tranGkey);
        endHibernate();

        // verify Depart status in Main Facility at Terminal.
        startHibernateAtYard1111();
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        assertTrue(TranStatusEnum.COMPLETE.equals(tran.getTranStatus()));
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
        assertTrue(UfvTransitStateEnum.S70_DEPARTED.equals(ufv.getUfvTransitState()));
        assertTrue(UnitVisitStateEnum.DEPARTED.equals(ufv.getUfvUnit().getUnitVisitState()));

        endHibernate();

        //Retire the Departed UFV to allow the creation of new unit with the same container number
        startHibernateAtYard1111();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        RectifyParms rParms = new RectifyParms();
        rParms.setUfvTransitState(UfvTransitStateEnum.S99_RETIRED);
        rParms.setUnitVisitState(UnitVisitStateEnum.RETIRED);
        try {
            // Transit state and visit state are both set to retired in one rectify. A BizViolation
            // fails the test, since every later step depends on this state.
            ufv.rectify(rParms);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        // The old unit's gkey is kept so the peer facility's unit can be shown to be a different
        // one.
        Long oldUnitGkey = ufv.getUfvUnit().getUnitGkey();
        endHibernate();

        //At Peer Facility, create an in-yard UFV for a new unit with the same container number
        startHibernateAtYard1121();
        Equipment equipment = Equipment.findEquipment(ctrId);
        assertNotNull(equipment);

        UnitFacilityVisit ufvInPeerFcy = createInYardUfv(equipment, "A14.3");
        assertNotNull(ufvInPeerFcy);
        assertTrue(UfvTransitStateEnum.S40_YARD.equals(ufvInPeerFcy.getUfvTransitState()));
        Long newUnitGkey = ufvInPeerFcy.getUfvUnit().getUnitGkey();
        // The peer facility must hold a distinct unit for the same equipment; reusing the old unit
        // would not test the conflict the cancel has to respect.
        assertFalse(
                "oldUnitGkey and newUnitGkey should not be equal.", newUnitGkey.equals(oldUnitGkey)
        );
        endHibernate();

        //go back to Terminal, and try to cancel the tran
        startHibernateAtYard1111();
        // Cancelling may either throw BizViolation or succeed; both are accepted outcomes, and the
        // finally block checks the retired UFV on either path.
        try {
            tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

            RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
            // Cancelling is skipped when the transaction is already CANCEL, or when the load
            // returns null.
            if (tran != null && !(tran.getTranStatus().equals(TranStatusEnum.CANCEL))) {
                rm.cancelTruckTransaction(tran);
            }
        } catch (BizViolation inBizViolation) {
            // A rejected cancel is an accepted result here; the return still runs the finally
            // block, so the retired-state assertion is never skipped.
            LOGGER.info("Expected error- " + inBizViolation.toString());
            return;
        } finally {
            endHibernate();

            // ensure that the UFV in main facility "Terminal" stays retired.
            startHibernateAtYard1111();
            ufv = UnitFacilityVisit.hydrate(ufvGkey);
            // This is the real check: whether the cancel succeeded or not, the old UFV must still
            // be S99_RETIRED and not be moved back to the yard.
            assertTrue("Unit should not be rectified back to yard", UfvTransitStateEnum.S99_RETIRED.equals(ufv.getUfvTransitState()));
            endHibernate();
        }

    }

    /**
     * Test Scenario
     * 1. Create a Unit with one damage, repair it, process a DI, i.e. Delivery from office.
     * 2. Post this transaction, we shall observe that the transaction is not marked damaged.
     * 3. Create another Unit with two damages, repair one of them, process a DI, i.e. Delivery from office.
     * 4. Post this transaction, we shall observe that the transaction is marked damaged.
     */
    public void testIncorrectDamageFlagShownAfterTransaction() {
        // Each scenario uses its own container so their units and transactions cannot collide.
        final String ctrId = "MEKU6473829";
        final String ctrIds = "ZPON9182736";
        TruckVisitDetails tvd = null;

        /**
         * A. Clear any past Unit, Cancel any Past Transaction
	     * B. Create an Import Unit in the yard with one major damage
	     * C. Repair the damage and verify the repaired severity
	     * D. Create a Delievery Transaction for the Unit and verify that it is not marked damaged
	     * E. Clear the Data
         */

        startHibernateAtYard1111();
        // Purge and cancel first so that a rerun after a failed run starts with no unit or open DI
        // transaction for this container.
        purgeUnit(ctrId);
        cancelTransaction(ctrId, TranSubTypeEnum.DI);
        endHibernate();
        try {

            startHibernateAtYard1111();
            tvd = createTruckVisit("TRC115", "413", "DVH567", "DLM734");
            CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
            Container ctr = findOrCreateTestContainer(ctrId, "2200");
            Unit unit1 = createYardUnit(ctr, ContextHelper.getThreadYard(), "E34.2", someVessel,tvd.getCvdCv());

            unit1.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);

            EquipDamageType damageType = EquipDamageType.findOrCreateEquipDamageType("BROKED", "BROKED", EquipClassEnum.CONTAINER);
            EqComponent component = EqComponent.findOrCreateEqComponent("DOOR", "DOOR", EquipClassEnum.CONTAINER);

            // A single MAJOR damage item; repairing it later should leave the unit with no
            // unrepaired damage.
            unit1.addDamageItem(ctr, damageType, component, EqDamageSeverityEnum.MAJOR,ArgoUtils.timeNow(),null);

            Serializable unitGkey = unit1.getUnitGkey();
            assertTrue("Damage present in the Unit ", unit1.isDamaged(ctr));
            ServicesManager servicesManager = (ServicesManager) Roastery.getBean("servicesManager");
            assertTrue("Damage Event is not recorded!", servicesManager.hasEventTypeBeenRecorded(EventEnum.UNIT_DAMAGED, unit1));
            endHibernate();

            startHibernateAtYard1111();
            Unit unitLoaded = (Unit) _hibernateApi.load(Unit.class, unitGkey);
            // Java assert statements only run when the JVM has assertions enabled.
            assert unitLoaded != null;
            //Repair the first damage item
            UnitEquipment ue = unitLoaded.getUnitPrimaryUe();
            UnitEquipDamages damages = unitLoaded.getDamages(unitLoaded.getPrimaryEq());
            assert damages != null;
            Iterator<UnitEquipDamageItem> damageItemsIterator = damages.getDamageItemsIterator();
            // The unit has exactly one damage item, so next() returns it; with no items it would
            // throw NoSuchElementException.
            UnitEquipDamageItem item1 = damageItemsIterator.next();
            item1.setFieldValue(InventoryField.DMGITEM_REPAIRED, TimeUtils.getCurrentTime());
            // Re-attaching after marking the only item repaired; the assertion below expects the
            // equipment severity to read REPAIRED.
            ue.attachDamages(damages);
            assertEquals("Repaired Damage severity is not recorded!", EqDamageSeverityEnum.REPAIRED, ue.getUeDamageSeverity());
            endHibernate();

            // Creating Delivery- OFFICE Tran; Should not have Damaged Flag Marked "Yes"
            startHibernateAtYard1111();
            FieldChanges fields = new FieldChanges();
            fields.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctrId);
            fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DI");
            fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
            fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
            fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
            fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
            fields.setFieldChange(RoadField.TRAN_NOTES, "QACTR#" + ctrId);
            BizRequest req = new BizRequest(_user);
            CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
            req.addCrudOperation(crud);
            // Stage and gate are passed as request parameters, not as transaction fields.
            req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
            req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

            BizResponse response = new BizResponse();
            _roadFacade.submitTransaction(req, response);
            // Only SEVERE messages count as failure here; warnings and lower levels still let the
            // test go on.
            assertFalse("Gate Transaction failed for Delievery!", response.containsMessageLevel(MessageLevel.SEVERE));
            Serializable tranGkey = response.getCreatedPrimaryKey();

            assertNotNull(tranGkey);
            endHibernate();


            startHibernateAtYard1111();
            TruckTransaction truckTran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, tranGkey);
            // Transaction shall not be marked damaged for this Unit.
            assertEquals(Boolean.FALSE, truckTran.getTranCtrIsDamaged());
            endHibernate();

        } catch (BizViolation inBizViolation) {
            failOnException("Failed on exception ", inBizViolation);
        } finally {
            // Cleanup runs even when an assertion fails, so the second scenario and later runs do
            // not find this unit or transaction.
            purgeUnit(ctrId);
            cancelTransaction(ctrId, TranSubTypeEnum.DI);
        }


        /**
         * A. Clear any Past Unit
	     * B. Create an Import Unit in the yard with two major damages
	     * C. Repair only the first damage and verify the severity stays major
	     * D. Create a Delievery Transaction for the Unit and verify that it is marked damaged
	     * E. Clear the Data
         */

        purgeUnit(ctrIds);
        try {
            startHibernateAtYard1111();
            tvd = createTruckVisit("VRK205", "862", "KJK112", "GLD634");
            CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

            Container ctr = findOrCreateTestContainer(ctrIds, "2200");
            Unit unit2 = createYardUnit(ctr, ContextHelper.getThreadYard(), "E34.2", someVessel,tvd.getCvdCv());

            unit2.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);

            EquipDamageType damageType = EquipDamageType.findOrCreateEquipDamageType("BROKED", "BROKED", EquipClassEnum.CONTAINER);
            EqComponent component = EqComponent.findOrCreateEqComponent("DOOR", "DOOR", EquipClassEnum.CONTAINER);

            unit2.addDamageItem(ctr, damageType, component, EqDamageSeverityEnum.MAJOR,ArgoUtils.timeNow(),null);

            // A different damage type and component give the unit a second, separate damage item.
            damageType = EquipDamageType.findOrCreateEquipDamageType("CRACKD", "CRACKD", EquipClassEnum.CONTAINER);
            component = EqComponent.findOrCreateEqComponent("FRONT", "FRONT", EquipClassEnum.CONTAINER);

            unit2.addDamageItem(ctr, damageType, component, EqDamageSeverityEnum.MAJOR,ArgoUtils.timeNow(),null);

            Serializable unitGkey = unit2.getUnitGkey();
            assertTrue("Damage present in the Unit ", unit2.isDamaged(ctr));
            ServicesManager servicesManager = (ServicesManager) Roastery.getBean("servicesManager");
            assertTrue("Damage Event is not recorded!", servicesManager.hasEventTypeBeenRecorded(EventEnum.UNIT_DAMAGED, unit2));
            endHibernate();

            startHibernateAtYard1111();
            Unit unitLoaded = (Unit) _hibernateApi.load(Unit.class, unitGkey);

            assert unitLoaded != null;
            //Repair the first damage item only
            UnitEquipment ue = unitLoaded.getUnitPrimaryUe();
            UnitEquipDamages damages = unitLoaded.getDamages(unitLoaded.getPrimaryEq());
            assert damages != null;
            Iterator<UnitEquipDamageItem> damageItemsIterator = damages.getDamageItemsIterator();
            // next() takes whichever item the iterator yields first; only that one is repaired and
            // the other stays open.
            UnitEquipDamageItem item11 = damageItemsIterator.next();
            item11.setFieldValue(InventoryField.DMGITEM_REPAIRED, TimeUtils.getCurrentTime());
            // Re-attaching the damages after the repair timestamp is set; the severity assertion
            // below reads the result from the unit equipment.
            ue.attachDamages(damages);
            // A partial repair must not record UNIT_REPAIRED for the unit.
            assertFalse("Repair Event will not be recorded for single repair!", servicesManager.hasEventTypeBeenRecorded(EventEnum.UNIT_REPAIRED, unitLoaded));
            // One MAJOR item is still unrepaired, so the equipment severity must stay MAJOR and
            // not fall to REPAIRED.
            assertEquals("Major Damage severity is not recorded!", EqDamageSeverityEnum.MAJOR, ue.getUeDamageSeverity());
            endHibernate();

        } catch (BizViolation inBizViolation) {
            failOnException("Failed on exception ", inBizViolation);

        }

        // Creating Delivery- OFFICE Tran; Should have Damaged Flag Marked "Yes"
        try {
            startHibernateAtYard1111();
            FieldChanges fields = new FieldChanges();
            fields.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctrIds);
            fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DI");
            fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
            fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
            fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
            fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
            fields.setFieldChange(RoadField.TRAN_NOTES, "QACTR#" + ctrIds);
            BizRequest req = new BizRequest(_user);
            CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
            req.addCrudOperation(crud);
            req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
            req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

            BizResponse response = new BizResponse();
            _roadFacade.submitTransaction(req, response);
            assertFalse("Gate Transaction failed for Delievery!", response.containsMessageLevel(MessageLevel.SEVERE));
            Serializable tranGkey = response.getCreatedPrimaryKey();

            assertNotNull(tranGkey);
            endHibernate();

            startHibernateAtYard1111();
            TruckTransaction truckTran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, tranGkey);
            // Transaction shall be marked damaged, since one damage item is still unrepaired.
            assertEquals(Boolean.TRUE, truckTran.getTranCtrIsDamaged());
            endHibernate();

        } catch (BizViolation inBizViolation) {
            failOnException("Failed on exception ", inBizViolation);
            return;
        } finally {
            // Cleanup runs whether the delivery step passes or fails.
            purgeUnit(ctrIds);
            cancelTransaction(ctrIds, TranSubTypeEnum.DI);
        }
    }

}
