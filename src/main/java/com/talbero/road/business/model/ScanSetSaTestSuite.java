/*
 * Integration tests for scan records at yard 1111. Each test builds a scan set and adds a scan
 * container or scan chassis. It changes that record in one Hibernate session, then hydrates it
 * again by gkey in a later session and checks what was read back. The cases cover out-of-gauge
 * dimensions and the isOog flag they produce, attaching placards and equipment damages, damages
 * being removed when the scan set is deleted, and licence numbers stored on the scan set itself.
 * Every test uses its own numeric key, 6011 to 6021, both as the scan set key and inside the
 * equipment id.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.RoadField;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;

public class ScanSetSaTestSuite extends BaseScanSetTestCase {
  /**
   * Starts every equipment id built by getEqId, so key 6011, index 1 and suffix 78 give
   * RMCU1601178.
   */
  public static final String PREFIX = "RMCU";

  public ScanSetSaTestSuite(String inName) {
    super(inName);
  }

  public void testScanContainerIsOogShouldBeNullByDefault() {
    final long testkey = 6011;
    String ctrId = getEqId(testkey, 1);

    // deleteScanSet runs before createScanSet with the same key, so a scan set left by an earlier
    // run of this test does not clash with the new one.
    deleteScanSet(testkey);
    createScanSet(testkey);
    Serializable scanCtrGkey = createScanContainer(testkey, ctrId);

    // Reads the container back in a separate session with no OOG field set, and expects
    // getScanctrIsOog to be null rather than false.
    startHibernateAtYard1111();
    ScanContainer scanContainer = ScanContainer.hydrate(scanCtrGkey);
    assertNotNull(scanContainer);
    assertNull("ScanContainer isOog should be null by default", scanContainer.getScanctrIsOog());
    endHibernate();
  }

  public void testScanContainerWithZeroOOGDetails() {
    final long testkey = 6012;
    String ctrId = getEqId(testkey, 1);

    deleteScanSet(testkey);
    createScanSet(testkey);
    Serializable scanCtrGkey = createScanContainer(testkey, ctrId);

    startHibernateAtYard1111();
    ScanContainer scanContainer = ScanContainer.hydrate(scanCtrGkey);
    assertNotNull(scanContainer);
    // All five dimensions are set to zero in this session and are checked only after the session
    // ends and the container is hydrated again.
    scanContainer.setFieldValue(RoadField.SCANCTR_OOG_BACK, 0d);
    scanContainer.setFieldValue(RoadField.SCANCTR_OOG_FRONT, 0d);
    scanContainer.setFieldValue(RoadField.SCANCTR_OOG_LEFT, 0d);
    scanContainer.setFieldValue(RoadField.SCANCTR_OOG_RIGHT, 0d);
    scanContainer.setFieldValue(RoadField.SCANCTR_OOG_TOP, 0d);
    endHibernate();

    startHibernateAtYard1111();
    scanContainer = ScanContainer.hydrate(scanCtrGkey);
    assertNotNull(scanContainer);
    // The test expects zero dimensions to read back as null and isOog to stay null, the same
    // result as if no dimension had been given.
    assertNull("ScanContainer isOog should be null", scanContainer.getScanctrIsOog());
    assertNull("OogBack should be null", scanContainer.getScanctrOogBack());
    assertNull("OogFront should be null", scanContainer.getScanctrOogFront());
    assertNull("OogLeft should be null", scanContainer.getScanctrOogLeft());
    assertNull("OogRight should be null", scanContainer.getScanctrOogRight());
    assertNull("OogTop should be null", scanContainer.getScanctrOogTop());
    endHibernate();
  }

  public void testScanContainerWithOOGDetails() {
    final long testkey = 6013;
    String ctrId = getEqId(testkey, 1);

    deleteScanSet(testkey);
    createScanSet(testkey);
    Serializable scanCtrGkey = createScanContainer(testkey, ctrId);

    startHibernateAtYard1111();
    ScanContainer scanContainer = ScanContainer.hydrate(scanCtrGkey);
    assertNotNull(scanContainer);
    // Distinct values 1 to 5 let each assertion below prove that a dimension landed in its own
    // field and not in a neighbouring one.
    scanContainer.setFieldValue(RoadField.SCANCTR_OOG_BACK, 1d);
    scanContainer.setFieldValue(RoadField.SCANCTR_OOG_FRONT, 2d);
    scanContainer.setFieldValue(RoadField.SCANCTR_OOG_LEFT, 3d);
    scanContainer.setFieldValue(RoadField.SCANCTR_OOG_RIGHT, 4d);
    scanContainer.setFieldValue(RoadField.SCANCTR_OOG_TOP, 5d);
    endHibernate();

    startHibernateAtYard1111();
    scanContainer = ScanContainer.hydrate(scanCtrGkey);
    assertNotNull(scanContainer);
    // getScanctrIsOog returns an object (the tests above pass it to assertNull), so assertTrue
    // unboxes it and would throw rather than fail cleanly if it were null.
    assertTrue("ScanContainer isOog should be true", scanContainer.getScanctrIsOog());
    assertEquals(1d, scanContainer.getScanctrOogBack());
    assertEquals(2d, scanContainer.getScanctrOogFront());
    assertEquals(3d, scanContainer.getScanctrOogLeft());
    assertEquals(4d, scanContainer.getScanctrOogRight());
    assertEquals(5d, scanContainer.getScanctrOogTop());
    endHibernate();
  }

  public void testScanContainerWithOOGFront() {
    final long testkey = 6014;
    String ctrId = getEqId(testkey, 1);

    deleteScanSet(testkey);
    createScanSet(testkey);
    Serializable scanCtrGkey = createScanContainer(testkey, ctrId);

    startHibernateAtYard1111();
    ScanContainer scanContainer = ScanContainer.hydrate(scanCtrGkey);
    assertNotNull(scanContainer);
    // Only the front dimension is set, so this case checks that one non-zero side on its own is
    // enough for isOog to be true.
    scanContainer.setFieldValue(RoadField.SCANCTR_OOG_FRONT, 2d);
    endHibernate();

    startHibernateAtYard1111();
    scanContainer = ScanContainer.hydrate(scanCtrGkey);
    assertNotNull(scanContainer);
    assertTrue("ScanContainer isOog should be true", scanContainer.getScanctrIsOog());
    assertEquals(2d, scanContainer.getScanctrOogFront());
    endHibernate();
  }

  public void testAddPlacardsToScanContainer(){
    final long testKey = 6015;
    String ctrId = getEqId(testKey, 1);

    deleteScanSet(testKey);
    createScanSet(testKey);

    startHibernateAtYard1111();
    // The placard for IMDG class 1 is created only when the lookup finds none, so the test does
    // not depend on that reference row already existing.
    Placard placard1 = Placard.findPlacard(ImdgClass.IMDG_1.getKey());
    if (placard1 == null) {
      placard1 = Placard.createPlacard(ImdgClass.IMDG_1.getKey(), ImdgClass.IMDG_1.getKey(), 0);
    }
    // The set is filled in this session but handed to attachPlacards in a later one, after the
    // scan container has been created.
    Collection<Placard> placards = new HashSet<Placard>();
    placards.add(placard1);
    endHibernate();

    Long scanCtrGkey = createScanContainer(testKey, ctrId);
    startHibernateAtYard1111();
    ScanContainer scanContainer = ScanContainer.hydrate(scanCtrGkey);
    assertNotNull(scanContainer);
    // A new container must report no placards before the attach, so the true result read later can
    // come only from attachPlacards.
    assertFalse("ScanContainer\'s hasPlacards should be false", scanContainer.hasPlacards());

    scanContainer.attachPlacards(placards);
    endHibernate();

    startHibernateAtYard1111();
    scanContainer = ScanContainer.hydrate(scanCtrGkey);
    assertNotNull("ScanContainer not found", scanContainer);
    assertTrue("ScanContainer\'s hasPlacards should be true", scanContainer.hasPlacards());
    // One placard was attached, so exactly one must be read back.
    assertEquals("Placards should be attached to the ScanContainer", 1, scanContainer.getScanctrPlacards().size());
    endHibernate();
  }

  public void testAttachDamagesToScanContainer() {
    final long testKey = 6016;
    String ctrId = getEqId(testKey, 1);
    String testId = String.valueOf(testKey);

    deleteScanSet(testKey);

    startHibernateAtYard1111();
    // The damage type and component use find-or-create lookups keyed by the test id, so reruns
    // reuse the same reference rows.
    EquipDamageType testDmgType = EquipDamageType.findOrCreateEquipDamageType(testId, testId, EquipClassEnum.CONTAINER);
    EqComponent testDmgComp = EqComponent.findOrCreateEqComponent(testId, testId, EquipClassEnum.CONTAINER);
    assertNotNull(testDmgType);
    assertNotNull(testDmgComp);

    // The damages object is built before the scan set and container exist and is kept in a local,
    // so the assertions at the end can inspect this same instance.
    UnitEquipDamages damages = new UnitEquipDamages();
    damages.addDamageItem(testDmgType, testDmgComp, EqDamageSeverityEnum.MAJOR, ArgoUtils.timeNow(), null);
    endHibernate();

    createScanSet(testKey);
    Serializable scanCtrGkey = createScanContainer(testKey, ctrId);
    startHibernateAtYard1111();
    ScanContainer scanCtr = ScanContainer.hydrate(scanCtrGkey);
    assertNotNull(scanCtr);
    // No damage is present before the attach, so the non-null value read later can come only from
    // attachDamages.
    assertNull(scanCtr.getScanctrDamage());
    scanCtr.attachDamages(damages);
    endHibernate();

    startHibernateAtYard1111();
    scanCtr = ScanContainer.hydrate(scanCtrGkey);
    assertNotNull(scanCtr);
    assertNotNull(scanCtr.getScanctrDamage());
    assertEquals(damages, scanCtr.getScanctrDamage());
    // These two checks read the local instance, so attachDamages is expected to set the owner
    // entity name ScanContainer and the container's gkey on the object it was given.
    assertEquals("ScanContainer", damages.getDmgsOwnerEntityName());
    assertEquals(scanCtrGkey, damages.getDmgsOwnerEntityGkey());
    endHibernate();
  }

  public void testDeleteScanContainerShouldRemoveAssociatedDamages() {
    final long testKey = 6017;
    String ctrId = getEqId(testKey, 1);
    String testId = String.valueOf(testKey);

    deleteScanSet(testKey);

    startHibernateAtYard1111();
    EquipDamageType testDmgType = EquipDamageType.findOrCreateEquipDamageType(testId, testId, EquipClassEnum.CONTAINER);
    EqComponent testDmgComp = EqComponent.findOrCreateEqComponent(testId, testId, EquipClassEnum.CONTAINER);
    assertNotNull(testDmgType);
    assertNotNull(testDmgComp);

    UnitEquipDamages damages = new UnitEquipDamages();
    damages.addDamageItem(testDmgType, testDmgComp, EqDamageSeverityEnum.MAJOR, ArgoUtils.timeNow(), null);
    endHibernate();

    createScanSet(testKey);
    Serializable scanCtrGkey = createScanContainer(testKey, ctrId);
    startHibernateAtYard1111();
    ScanContainer scanCtr = ScanContainer.hydrate(scanCtrGkey);
    scanCtr.attachDamages(damages);
    endHibernate();

    // Deleting the whole scan set is expected to remove the container's damages as well. The count
    // query looks for damages by owner name and gkey rather than through the container, which no
    // longer exists.
    deleteScanSet(testKey);
    startHibernateAtYard1111();
    DomainQuery dq = QueryUtils.createDomainQuery("UnitEquipDamages");
    dq.addDqPredicate(PredicateFactory.eq(InventoryField.DMGS_OWNER_ENTITY_NAME, "ScanContainer"));
    dq.addDqPredicate(PredicateFactory.eq(InventoryField.DMGS_OWNER_ENTITY_GKEY, scanCtrGkey));
    assertEquals("No row should be returned", 0, HibernateApi.getInstance().findCountByDomainQuery(dq));
    endHibernate();
  }

  public void testAttachDamagesToScanChassis() {
    final long testKey = 6018;
    String chsId = getEqId(testKey, 1);
    String testId = String.valueOf(testKey);

    deleteScanSet(testKey);

    startHibernateAtYard1111();
    // Same flow as the container damage test, but with a chassis-class damage type and component
    // and a ScanChassis as the owner.
    EquipDamageType testDmgType = EquipDamageType.findOrCreateEquipDamageType(testId, testId, EquipClassEnum.CHASSIS);
    EqComponent testDmgComp = EqComponent.findOrCreateEqComponent(testId, testId, EquipClassEnum.CHASSIS);
    assertNotNull(testDmgType);
    assertNotNull(testDmgComp);

    UnitEquipDamages damages = new UnitEquipDamages();
    damages.addDamageItem(testDmgType, testDmgComp, EqDamageSeverityEnum.MAJOR, ArgoUtils.timeNow(), null);
    endHibernate();

    createScanSet(testKey);
    Serializable scanChsGkey = createScanChassis(testKey, chsId);
    startHibernateAtYard1111();
    ScanChassis scanChassis = ScanChassis.hydrate(scanChsGkey);
    assertNotNull(scanChassis);
    assertNull(scanChassis.getScanchsDamage());
    scanChassis.attachDamages(damages);
    endHibernate();

    startHibernateAtYard1111();
    scanChassis = ScanChassis.hydrate(scanChsGkey);
    assertNotNull(scanChassis);
    assertNotNull(scanChassis.getScanchsDamage());
    assertEquals(damages, scanChassis.getScanchsDamage());
    // Owner entity name must be ScanChassis here, and the owner gkey must be the chassis gkey.
    assertEquals("ScanChassis", damages.getDmgsOwnerEntityName());
    assertEquals(scanChsGkey, damages.getDmgsOwnerEntityGkey());
    endHibernate();
  }

  public void testDeleteScanChassisShouldRemoveAssociatedDamages() {
    final long testKey = 6019;
    String chsId = getEqId(testKey, 1);
    String testId = String.valueOf(testKey);

    deleteScanSet(testKey);

    startHibernateAtYard1111();
    EquipDamageType testDmgType = EquipDamageType.findOrCreateEquipDamageType(testId, testId, EquipClassEnum.CHASSIS);
    EqComponent testDmgComp = EqComponent.findOrCreateEqComponent(testId, testId, EquipClassEnum.CHASSIS);
    assertNotNull(testDmgType);
    assertNotNull(testDmgComp);

    UnitEquipDamages damages = new UnitEquipDamages();
    damages.addDamageItem(testDmgType, testDmgComp, EqDamageSeverityEnum.MAJOR, ArgoUtils.timeNow(), null);
    endHibernate();

    createScanSet(testKey);
    Serializable scanChsGkey = createScanChassis(testKey, chsId);
    startHibernateAtYard1111();
    ScanChassis scanChs = ScanChassis.hydrate(scanChsGkey);
    scanChs.attachDamages(damages);
    endHibernate();

    // As with the container, removing the scan set is expected to leave no damages owned by this
    // chassis gkey.
    deleteScanSet(testKey);
    startHibernateAtYard1111();
    DomainQuery dq = QueryUtils.createDomainQuery("UnitEquipDamages");
    dq.addDqPredicate(PredicateFactory.eq(InventoryField.DMGS_OWNER_ENTITY_NAME, "ScanChassis"));
    dq.addDqPredicate(PredicateFactory.eq(InventoryField.DMGS_OWNER_ENTITY_GKEY, scanChsGkey));
    assertEquals("No row should be returned", 0, HibernateApi.getInstance().findCountByDomainQuery(dq));
    endHibernate();
  }

  public void testScanSetForLicenseNbr() {
    final long testKey = 6020;
    String testId = String.valueOf(testKey);

    // Uses a session runner instead of the start and end pair. throwIfError is chained onto each
    // run, so an error from inside the lambda, including a failed assertion, surfaces in the test.
    sessionForYard1111().
                invokeRunnable(() -> {
                  // testKey is both the key given to create and the id used by findById in the
                  // second session.
                  ScanSet scan = ScanSet.create(testKey);
                  scan.setFieldValue(RoadField.SCAN_BAT_NBR, testId);
                  scan.setFieldValue(RoadField.SCAN_TRUCK_ID, testId);
                  // The truck licence number has 15 characters. The second session checks only
                  // that the scan set saved with it can be found again.
                  scan.setFieldValue(RoadField.SCAN_TRUCK_LICENSE_NBR, "123456789012345");
                  scan.setFieldValue(RoadField.SCAN_DRIVER_CARD_ID, testId);
                  Roastery.getHibernateApi().saveOrUpdate(scan);
                }).throwIfError();

    sessionForYard1111().
                invokeRunnable(() -> {
                  ScanSet scan = ScanSet.findById(testKey);
                  assertNotNull(scan);
                }).throwIfError();
  }

  public void testScanSetForDriverLicenseNbr() {
    // The driver licence value has 20 characters. Unlike the truck licence test, this one checks
    // that the value reads back unchanged.
    final String driverLicenseNbr = "LGKLICENSE0123456789";
    final long testKey = 6021;
    String testId = String.valueOf(testKey);

    sessionForYard1111().
                invokeRunnable(() -> {
                  ScanSet scan = ScanSet.create(testKey);
                  scan.setFieldValue(RoadField.SCAN_BAT_NBR, testId);
                  scan.setFieldValue(RoadField.SCAN_TRUCK_ID, testId);
                  scan.setFieldValue(RoadField.SCAN_DRIVER_LICENSE_NBR, driverLicenseNbr);
                  scan.setFieldValue(RoadField.SCAN_DRIVER_CARD_ID, testId);
                  Roastery.getHibernateApi().saveOrUpdate(scan);
                }).throwIfError();

    sessionForYard1111().
                invokeRunnable(() -> {
                  ScanSet scan = ScanSet.findById(testKey);
                  assertNotNull(scan);
                  assertEquals(driverLicenseNbr, scan.getScanDriverLicenseNbr());
                }).throwIfError();
  }

  private static String getEqId(long inTestKey, int inIndex) {
    // Concatenates PREFIX, the index, the test key and a two-character time suffix, in that order.
    return PREFIX + inIndex + inTestKey + getUniqueString();
  }

  private static String getUniqueString() {
    // substring(length - 3, length - 1) keeps the hundreds and tens digits of the nanosecond count
    // and drops the last digit: for 987654321 it returns 32. That allows at most 100 distinct
    // suffixes.
    Long time = System.nanoTime();
    String timeStr = String.valueOf(time);
    return timeStr.substring(timeStr.length() - 3, timeStr.length() - 1);
  }
}
