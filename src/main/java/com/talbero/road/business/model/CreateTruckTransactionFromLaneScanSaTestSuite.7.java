package com.talbero.road.business.model;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.webservice.BaseGateWebservice2TestCase;
import java.util.List;
import java.util.Set;

/**
 * Each test uses its own numeric key as the scan set id and to pick its message XML, so tests
 * never share a scan set. Each deletes that set before recording, so reruns start from an empty
 * state.
 */
public class CreateTruckTransactionFromLaneScanSaTestSuite extends BaseGateWebservice2TestCase{

    /**
     * Record two existing placards on container
     * @throws Exception
     */
    public void testRecordScanWithMultiplePlacards() throws Exception {

        // The key 55545 is both the scan set id and part of the message lookup.
        Long testKey = 55545L;

        startHibernateAtYard1111();
        // The placard is found or created, so repeated runs reuse the same row. The message can
        // then refer to it by its IMDG class key.
        Placard placard1 = Placard.findPlacard(ImdgClass.IMDG_41.getKey());
        if (placard1 == null){
            placard1 = Placard.createPlacard(ImdgClass.IMDG_41.getKey(),ImdgClass.IMDG_41.getKey(),0.0);
        }
        Placard placard2 = Placard.findPlacard(ImdgClass.IMDG_42.getKey());
        if (placard2 == null){
            placard2 = Placard.createPlacard(ImdgClass.IMDG_42.getKey(),ImdgClass.IMDG_42.getKey(),0.0);
        }
        // The setup session is ended before the web service call, and a new one is opened after
        // it. The assertions then read what the record scan stored.
        endHibernate();

        // This removes any scan set left by an earlier run. Otherwise the record scan would act on
        // an existing set, and the placard count could differ.
        deleteScanSet(testKey);

        String recordScanXml = getMessageXml(testKey, "record-scan");
        recordScan(recordScanXml);

        startHibernateAtYard1111();
        ScanSet scanSet = ScanSet.findById(testKey);
        //assert values on test Scan Set
        assertNotNull("ScanSet should be created",scanSet);

        ScanContainer scanCtr = scanSet.getScanContainer(1);
        Set<Placard> scannedPlacards = scanCtr.getScanctrPlacards();
        assertTrue("ScanContainer should have the placards set",!scannedPlacards.isEmpty());
        assertEquals("ScanContainer should have two placards",2,scannedPlacards.size());
        // placard1 and placard2 were loaded in the setup session, which has ended. This check
        // therefore depends on Placard equality, not object identity.
        assertTrue("Scanned Placard does not contain ", scannedPlacards.contains(placard1));
        assertTrue("Scanned Placard does not contain ", scannedPlacards.contains(placard2));

        endHibernate();
    }

    /**
     * Record without placards and update placards using subsequent record scans
     * @throws Exception
     */
    public void testRecordScanUpdatePlacards() throws Exception {

        Long testKey = 55546L;

        startHibernateAtYard1111();
        Placard placard1 = Placard.findPlacard(ImdgClass.IMDG_41.getKey());
        if (placard1 == null){
            placard1 = Placard.createPlacard(ImdgClass.IMDG_41.getKey(),ImdgClass.IMDG_41.getKey(),0.0);
        }
        Placard placard2 = Placard.findPlacard(ImdgClass.IMDG_42.getKey());
        if (placard2 == null){
            placard2 = Placard.createPlacard(ImdgClass.IMDG_42.getKey(),ImdgClass.IMDG_42.getKey(),0.0);
        }
        endHibernate();
        deleteScanSet(testKey);

        String recordScanXml = getMessageXml(testKey, "record-scan-without-placards");
        recordScan(recordScanXml);

        startHibernateAtYard1111();
        ScanSet scanSet = ScanSet.findById(testKey);
        //assert values on test Scan Set
        assertNotNull("ScanSet should be created",scanSet);

        ScanContainer scanCtr = scanSet.getScanContainer(1);
        Set<Placard> scannedPlacards = scanCtr.getScanctrPlacards();
        assertTrue("ScanContainer should not have placards",scannedPlacards.isEmpty());

        endHibernate();

        // A later record scan replaces the placard set rather than adding to it. After placard1
        // the set holds one entry, and after placard2 it again holds one entry, placard2 alone.
        recordScanXml = getMessageXml(testKey, "record-scan-with-placard1");
        recordScan(recordScanXml);
        startHibernateAtYard1111();
        scanSet = ScanSet.findById(testKey);
        scanCtr = scanSet.getScanContainer(1);
        scannedPlacards = scanCtr.getScanctrPlacards();
        assertTrue("ScanContainer should have the placards set",!scannedPlacards.isEmpty());
        assertEquals("ScanContainer should have one placards",1,scannedPlacards.size());
        assertTrue("Scanned Placard does not contain ", scannedPlacards.contains(placard1));

        endHibernate();

        recordScanXml = getMessageXml(testKey, "record-scan-with-placard2");
        recordScan(recordScanXml);
        startHibernateAtYard1111();
        scanSet = ScanSet.findById(testKey);
        scanCtr = scanSet.getScanContainer(1);
        scannedPlacards = scanCtr.getScanctrPlacards();
        assertTrue("ScanContainer should have the placards set",!scannedPlacards.isEmpty());
        assertEquals("ScanContainer should have one placards",1,scannedPlacards.size());
        assertTrue("Scanned Placard does not contain ", scannedPlacards.contains(placard2));

        endHibernate();
    }

    /**
     * Record Damages on Container using Record scan
     * @throws Exception
     */
    public void testRecordScanWithContainerDamages() throws Exception {

        Long testKey = 55547L;
        String testId = String.valueOf(testKey);

        startHibernateAtYard1111();
        // The type and component use the test id, 55547, as their key, so the damage entry in the
        // message can refer to them by that string.
        EquipDamageType testDmgType = EquipDamageType.findOrCreateEquipDamageType(testId,testId, EquipClassEnum.CONTAINER);
        EqComponent testDmgComp = EqComponent.findOrCreateEqComponent(testId,testId,EquipClassEnum.CONTAINER);
        assertNotNull(testDmgType);
        assertNotNull(testDmgComp);
        endHibernate();

        deleteScanSet(testKey);

        String recordScanXml = getMessageXml(testKey, "record-scan-with-ctr-damages");
        recordScan(recordScanXml);

        startHibernateAtYard1111();
        ScanSet scanSet = ScanSet.findById(testKey);
        //assert values on test Scan Set
        assertNotNull("ScanSet should be created",scanSet);

        ScanContainer scanCtr = scanSet.getScanContainer(1);
        UnitEquipDamages damages = scanCtr.getScanctrDamage();
        assertNotNull("Damages should be set for the scanContainer",damages);

        List<UnitEquipDamageItem> dmgsItems = damages.getDmgsItems();
        assertEquals("One damage item should be in the damages",1,dmgsItems.size());
        UnitEquipDamageItem item = dmgsItems.get(0);
        assertEquals("Damage component should be ",testDmgComp,item.getDmgitemComponent());
        assertEquals("Damage type should be ",testDmgType,item.getDmgitemType());
        // new Long(1) is compared with equals, so it matches any Long with value 1.
        assertEquals("Damage quantity should be ", new Long(1), item.getDmgitemQuantity());
        assertEquals("Damage Severity should be ",EqDamageSeverityEnum.MAJOR,item.getDmgitemSeverity());
        endHibernate();
    }

    /**
     * Record Damages on chassis with record scan after creating the needed entities in system
     * @throws Exception
     */
    public void testRecordScanWithChassisDamages() throws Exception {

        Long testKey = 55548L;
        String testId = String.valueOf(testKey);

        startHibernateAtYard1111();
        // These are created for the CHASSIS class, matching the scanned chassis rather than a
        // container.
        EquipDamageType testDmgType = EquipDamageType.findOrCreateEquipDamageType(testId,testId, EquipClassEnum.CHASSIS);
        EqComponent testDmgComp = EqComponent.findOrCreateEqComponent(testId,testId,EquipClassEnum.CHASSIS);
        assertNotNull(testDmgType);
        assertNotNull(testDmgComp);
        endHibernate();

        deleteScanSet(testKey);

        String recordScanXml = getMessageXml(testKey, "record-scan-with-chs-damages");
        recordScan(recordScanXml);

        startHibernateAtYard1111();
        ScanSet scanSet = ScanSet.findById(testKey);
        //assert values on test Scan Set
        assertNotNull("ScanSet should be created",scanSet);

        // Chassis damage is read from the scanned chassis, and its severity is expected to be
        // MINOR, unlike the container tests.
        ScanChassis scanChs= scanSet.getScanChassis(1);
        UnitEquipDamages damages = scanChs.getScanchsDamage();
        assertNotNull("Damages should be set for the scanContainer",damages);

        List<UnitEquipDamageItem> dmgsItems = damages.getDmgsItems();
        assertEquals("One damage item should be in the damages",1,dmgsItems.size());
        UnitEquipDamageItem item = dmgsItems.get(0);
        assertEquals("Damage component should be ",testDmgComp,item.getDmgitemComponent());
        assertEquals("Damage type should be ",testDmgType,item.getDmgitemType());
        assertEquals("Damage quantity should be ", new Long(1), item.getDmgitemQuantity());
        assertEquals("Damage Severity should be ",EqDamageSeverityEnum.MINOR,item.getDmgitemSeverity());
        endHibernate();
    }

    /**
     * Update damages on container whose damages were previously set with record scans.
     * @throws Exception
     */
    public void testRecordScanUpdateContainerDamages() throws Exception {

        Long testKey = 55549L;
        // The second key is the first with a 1 appended, 55549 becomes 555491. This gives the
        // replacement type and component ids distinct from the originals.
        Long anotherTestKey = 555491L;
        String testId = String.valueOf(testKey);
        String anotherTestId = String.valueOf(anotherTestKey);

        startHibernateAtYard1111();
        EquipDamageType testDmgType = EquipDamageType.findOrCreateEquipDamageType(testId,testId, EquipClassEnum.CONTAINER);
        EqComponent testDmgComp = EqComponent.findOrCreateEqComponent(testId,testId,EquipClassEnum.CONTAINER);
        EquipDamageType anotherTestDmgType = EquipDamageType.findOrCreateEquipDamageType(anotherTestId,testId, EquipClassEnum.CONTAINER);
        EqComponent anotherTestDmgComp = EqComponent.findOrCreateEqComponent(anotherTestId,testId,EquipClassEnum.CONTAINER);
        assertNotNull(testDmgType);
        assertNotNull(testDmgComp);
        assertNotNull(anotherTestDmgType);
        assertNotNull(anotherTestDmgComp);
        endHibernate();

        //delete existing test if any
        deleteScanSet(testKey);

        //first record with one set of damages
        String recordScanXml = getMessageXml(testKey, "record-scan-with-ctr-damages");
        recordScan(recordScanXml);


        startHibernateAtYard1111();
        ScanSet scanSet = ScanSet.findById(testKey);
        //assert values on test Scan Set
        assertNotNull("ScanSet should be created",scanSet);

        ScanContainer scanCtr = scanSet.getScanContainer(1);
        UnitEquipDamages damages = scanCtr.getScanctrDamage();
        assertNotNull("Damages should be set for the scanContainer",damages);

        List<UnitEquipDamageItem> dmgsItems = damages.getDmgsItems();
        assertEquals("One damage item should be in the damages",1,dmgsItems.size());
        UnitEquipDamageItem item = dmgsItems.get(0);
        assertEquals("Damage component should be ",testDmgComp,item.getDmgitemComponent());
        assertEquals("Damage type should be ",testDmgType,item.getDmgitemType());
        assertEquals("Damage quantity should be ", new Long(1), item.getDmgitemQuantity());
        assertEquals("Damage Severity should be ",EqDamageSeverityEnum.MAJOR,item.getDmgitemSeverity());
        endHibernate();

        // After this update, item 0 should carry the second component and type, quantity 4, MINOR
        // severity, and length, width and depth of 1, 2 and 3.
        recordScanXml = getMessageXml(testKey, "record-scan-update-ctr-damages");
        recordScan(recordScanXml);

        startHibernateAtYard1111();
        scanSet = ScanSet.findById(testKey);
        assertNotNull("ScanSet should be created",scanSet);

        scanCtr = scanSet.getScanContainer(1);
        damages = scanCtr.getScanctrDamage();
        assertNotNull("Damages should be set for the scanContainer",damages);

        dmgsItems = damages.getDmgsItems();
        // Only the first item is checked here. The item count after the update is not asserted.
        item = dmgsItems.get(0);
        assertEquals("Damage component should be ",anotherTestDmgComp,item.getDmgitemComponent());
        assertEquals("Damage type should be ",anotherTestDmgType,item.getDmgitemType());
        assertEquals("Damage quantity should be ", new Long(4), item.getDmgitemQuantity());
        assertEquals("Damage Severity should be ",EqDamageSeverityEnum.MINOR,item.getDmgitemSeverity());
        assertEquals("Damage Length should be ", Double.valueOf(1),item.getDmgitemLength());
        assertEquals("Damage Width should be ",Double.valueOf(2),item.getDmgitemWidth());
        assertEquals("Damage Depth should be ",Double.valueOf(3),item.getDmgitemDepth());

        endHibernate();

    }

    /**
     * Update existing damages and add new ones
     * @throws Exception
     */
    public void testRecordScanAddAdditionalContainerDamages() throws Exception {

        Long testKey = 55550L;
        // The second key is 55550 with a 1 appended, 555501, so the ids do not clash with the
        // first type and component.
        Long anotherTestKey = 555501L;
        String testId = String.valueOf(testKey);
        String anotherTestId = String.valueOf(anotherTestKey);

        startHibernateAtYard1111();

        EquipDamageType dmgType1 = EquipDamageType.findOrCreateEquipDamageType(testId,testId, EquipClassEnum.CONTAINER);
        EqComponent dmgComp1 = EqComponent.findOrCreateEqComponent(testId,testId,EquipClassEnum.CONTAINER);
        EquipDamageType dmgType2 = EquipDamageType.findOrCreateEquipDamageType(anotherTestId,testId, EquipClassEnum.CONTAINER);
        EqComponent dmgComp2 = EqComponent.findOrCreateEqComponent(anotherTestId,testId,EquipClassEnum.CONTAINER);
        assertNotNull(dmgType1);
        assertNotNull(dmgComp1);
        assertNotNull(dmgType2);
        assertNotNull(dmgComp2);
        endHibernate();

        //delete existing test if any
        deleteScanSet(testKey);

        //first record with one set of damages
        String recordScanXml = getMessageXml(testKey, "record-scan-with-ctr-damages");
        // This first scan stores one MAJOR item with quantity 1. The later update is checked
        // against it.
        recordScan(recordScanXml);


        startHibernateAtYard1111();
        ScanSet scanSet = ScanSet.findById(testKey);
        //assert values on test Scan Set
        assertNotNull("ScanSet should be created",scanSet);

        ScanContainer scanCtr = scanSet.getScanContainer(1);
        UnitEquipDamages damages = scanCtr.getScanctrDamage();
        assertNotNull("Damages should be set for the scanContainer",damages);

        List<UnitEquipDamageItem> dmgsItems = damages.getDmgsItems();
        assertEquals("One damage item should be in the damages",1,dmgsItems.size());
        UnitEquipDamageItem item = dmgsItems.get(0);
        assertEquals("Damage component should be ",dmgComp1,item.getDmgitemComponent());
        assertEquals("Damage type should be ",dmgType1,item.getDmgitemType());
        assertEquals("Damage quantity should be ", new Long(1), item.getDmgitemQuantity());
        assertEquals("Damage Severity should be ",EqDamageSeverityEnum.MAJOR,item.getDmgitemSeverity());
        endHibernate();

        recordScanXml = getMessageXml(testKey, "record-scan-update-ctr-damages");
        recordScan(recordScanXml);

        startHibernateAtYard1111();
        scanSet = ScanSet.findById(testKey);
        assertNotNull("ScanSet should be created",scanSet);

        scanCtr = scanSet.getScanContainer(1);
        damages = scanCtr.getScanctrDamage();
        assertNotNull("Damages should be set for the scanContainer",damages);

        dmgsItems = damages.getDmgsItems();
        // The update keeps the original item at index 0 and appends the new one at index 1. The
        // checks below depend on that order.
        assertEquals("Two damage items should be in the damages",2,dmgsItems.size());

        item = dmgsItems.get(0);
        assertEquals("Damage component should be ",dmgComp1,item.getDmgitemComponent());
        assertEquals("Damage type should be ",dmgType1,item.getDmgitemType());
        assertEquals("Damage quantity should be ", new Long(1), item.getDmgitemQuantity());
        assertEquals("Damage Severity should be ",EqDamageSeverityEnum.MAJOR,item.getDmgitemSeverity());
        item = dmgsItems.get(1);
        assertEquals("Damage component should be ",dmgComp2,item.getDmgitemComponent());
        assertEquals("Damage type should be ",dmgType2,item.getDmgitemType());
        assertEquals("Damage quantity should be ", new Long(4), item.getDmgitemQuantity());
        assertEquals("Damage Severity should be ",EqDamageSeverityEnum.MINOR,item.getDmgitemSeverity());
        assertEquals("Damage Length should be ", Double.valueOf(1),item.getDmgitemLength());
        assertEquals("Damage Width should be ",Double.valueOf(2),item.getDmgitemWidth());
        assertEquals("Damage Depth should be ",Double.valueOf(3),item.getDmgitemDepth());
        endHibernate();
    }

    /**
     * Record scans with an unknown damage type, damage component or severity
     * each fail with the matching error.
     * @throws Exception
     */
    public void testRecordScanWithUnknownContainerDamages() throws Exception {

        Long testKey = 55551L;
        String testId = String.valueOf(testKey);

        startHibernateAtYard1111();

        // Valid type and component rows exist, so the unknown-component and unknown-severity
        // messages fail only on the field they change.
        EquipDamageType testDmgType = EquipDamageType.findOrCreateEquipDamageType(testId,testId, EquipClassEnum.CONTAINER);
        EqComponent testDmgComp = EqComponent.findOrCreateEqComponent(testId,testId,EquipClassEnum.CONTAINER);
        assertNotNull(testDmgType);
        assertNotNull(testDmgComp);
        endHibernate();

        deleteScanSet(testKey);

        String recordScanXml = getMessageXml(testKey, "record-scan-with-unknown-damageType");
        // Each message should fail with the listed property key. The type and component were
        // created above so that only the one field named by each message is unknown. No scan set
        // is read back afterwards.
        recordScan(recordScanXml,new PropertyKey[]{InventoryPropertyKeys.INVALID_DAMAGE_TYPE});

        recordScanXml = getMessageXml(testKey, "record-scan-with-unknown-damageComp");
        recordScan(recordScanXml,new PropertyKey[]{InventoryPropertyKeys.DAMAGE_ITEM_UNKNOWN_COMPONENT});

        recordScanXml = getMessageXml(testKey, "record-scan-with-unknown-severity");
        recordScan(recordScanXml,new PropertyKey[]{InventoryPropertyKeys.DAMAGE_ITEM_UNKNOWN_SEVERITY});
    }

    /**
     * Record Scan with isSealed field set to true
     * @throws Exception
     */
    public void testRecordScanWithCtrIsSealed() throws Exception {

        // No placard or damage setup is made here. The checks depend only on seal data in the
        // record-scan message for this key.
        Long testKey = 55552L;

        deleteScanSet(testKey);

        String recordScanXml = getMessageXml(testKey, "record-scan");
        recordScan(recordScanXml);

        startHibernateAtYard1111();
        ScanSet scanSet = ScanSet.findById(testKey);
        //assert values on test Scan Set
        assertNotNull("ScanSet should be created",scanSet);

        ScanContainer scanCtr = scanSet.getScanContainer(1);
        assertTrue("Scan Container's IsSealed is not set to true", scanCtr.getScanctrIsSealed());
        // The expected seal number is the test key 55552 followed by ".1".
        assertEquals("Scan Container Seal-1 is not set to 55552.1","55552.1",scanCtr.getScanctrSealNbr1());

        endHibernate();
    }

}
