/*
 * Tests the gate appointment flow from seeding through to the stored result. Each test first calls
 * purgeUnit on its container ids, then seeds a line operator, trucking company, driver, equipment
 * type and sometimes a booking inside a session at yard 1111. Only the Long gkeys are kept from
 * that session. A TestGateAppointmentHandler then has business tasks switched on or off, its
 * fields set by chained setters, and submitAppointment called, either expecting success or naming
 * an error key. Success cases open a fresh session, reload the GateAppointment by gkey and check
 * its unit, hazards, reference number or category.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;

import java.util.Date;
import java.util.List;

@SuppressWarnings("unchecked")
public class AppointmentTasksSaTestSuite extends BaseAppointmentTestCase {
  /**
   * Passes inS straight up to BaseAppointmentTestCase; this suite adds no fields of its own, so
   * every test builds its own data.
   */
  public AppointmentTasksSaTestSuite(String inS) {
    super(inS);
  }

  /**
   * Covers the plain successful path for the handler from getRMAppointmentHandler. A driver,
   * trucking company, line operator and type are seeded, and the appointment is submitted with the
   * container creation tasks switched on. The stored appointment must then have a unit.
   */
  public void testAppointment() throws BizViolation {
    final String testKey = "APT01";

    // The container id is built by getUniqueId from the prefix. purgeUnit is called on it before
    // any session opens, so the seeding below starts after that cleanup.
    final String ctrId = ArgoTestUtil.getUniqueId("APT01");
    final String ctrType = "2200";
    final String truckingCompanyId = "APPTC";
    final String driverCardId = "APT01DC01";

    // Runs outside a session; the seeding session only begins on the next line.
    purgeUnit(ctrId);

    // Nothing but gkeys leaves this session. The handler takes Long keys, and the appointment is
    // reloaded by gkey in a new session later, so no entity object is reused across sessions.
    startHibernateAtYard1111();
    ScopedBizUnit lineop = createLineOperator();
    assertNotNull(lineop);
    Long lineGkey = lineop.getBzuGkey();
    TruckingCompany truckingCompany = createTruckingCompany(truckingCompanyId);
    assertNotNull(truckingCompany);
    Long trckCmpGkey = truckingCompany.getBzuGkey();
    // driverCardId fills the first three arguments, and the last argument is the same company id
    // given to createTruckingCompany just above.
    TruckDriver driver = createDriver(driverCardId, driverCardId, driverCardId, truckingCompanyId);
    assertNotNull(driver);
    Long driverGkey = driver.getDriverGkey();

    EquipType eqType = EquipType.findOrCreateEquipType(ctrType);
    assertNotNull(eqType);
    Long eqTypeGkey = eqType.getEqtypGkey();
    // The seeding session is closed here, so the handler submits between sessions rather than
    // inside this one.
    endHibernate();

    // getDate supplies the requested slot. The tests pass 1 or 2 for slots, and the licence tests
    // pass -1 and 20 for expiry dates.
    Date reqDate = getDate(2);

    // Task choices are made on the handler before the request fields are set. includeTask and
    // excludeTask return the handler, so they chain like the setters.
    TestGateAppointmentHandler rmAppt = getRMAppointmentHandler();

    //Remove post-gate tasks
    rmAppt.excludeTask("RejectTruckLicenseRequired")
          .includeTask("CreateNewContainer")
          .includeTask("CreateContainerPreadvisedVisit");

    // Each setter returns the handler, so the whole request is one chain ending in
    // submitAppointment. The no-argument form is used where success is expected, and the gkey
    // assertion that follows depends on it.
    rmAppt.setTruckDriver(driverGkey)
          .setTruckingCompany(trckCmpGkey)
          .setContainerId(ctrId)
          .setContainerType(eqTypeGkey)
          .setLineOperatorGkey(lineGkey)
          .setAppointmentTimeSlot(reqDate)
          .submitAppointment();

    // A null gkey would mean the submission stored nothing.
    assertNotNull(rmAppt.getAppointmentGkey());

    //Verify the importer and equipment will be in the Appointment
    startHibernateAtYard1111();

    Long apptGkey = rmAppt.getAppointmentGkey();
    assertNotNull(apptGkey);
    // loadAppointment reads the appointment by gkey in the new session, so the unit check sees
    // stored state rather than objects from the handler.
    GateAppointment appt = loadAppointment(apptGkey);
    assertNotNull(appt);
    // CreateNewContainer and CreateContainerPreadvisedVisit were included for this request, and
    // the test requires the appointment to end up with a unit.
    assertNotNull(appt.getGapptUnit());

    endHibernate();
  }

  /**
   * Tests the RejectContainerNotFound task on three handlers. ctrId1 is purged and never created,
   * while ctrId2 gets a container record. Each handler is therefore submitted twice: with ctrId1
   * the GATE__CTR_NOT_FOUND key is expected (TRUE), and with ctrId2 it is expected to be absent
   * (FALSE).
   */
  public void testRejectContainerNotFound() throws BizViolation {
    final String testKey = "APT01";

    final String ctrId1 = ArgoTestUtil.getUniqueId("APOU");
    final String ctrId2 = ArgoTestUtil.getUniqueId("APTU");
    final String ctrType = "2200";
    final String truckingCompanyId = "APPTC";
    final String driverCardId = "APT01DC01";

    purgeUnit(ctrId1);
    purgeUnit(ctrId2);

    startHibernateAtYard1111();
    ScopedBizUnit lineop = createLineOperator();
    assertNotNull(lineop);
    Long lineGkey = lineop.getBzuGkey();
    TruckingCompany truckingCompany = createTruckingCompany(truckingCompanyId);
    assertNotNull(truckingCompany);
    Long trckCmpGkey = truckingCompany.getBzuGkey();
    TruckDriver driver = createDriver(driverCardId, driverCardId, driverCardId, truckingCompanyId);
    assertNotNull(driver);
    Long driverGkey = driver.getDriverGkey();
    EquipType eqType = EquipType.findOrCreateEquipType(ctrType);
    assertNotNull(eqType);
    Long eqTypeGkey = eqType.getEqtypGkey();

    // Only the container record for ctrId2 is made, with source TESTING, and no unit. That is
    // enough for this id to be found by the task under test.
    Container.findOrCreateContainer(ctrId2, ctrType, DataSourceEnum.TESTING);

    endHibernate();
    Date reqDate = getDate(2);

    //Exports without Booking
    TestGateAppointmentHandler rmAppt = getRMAppointmentHandler();
    //Include the task under test
    rmAppt.includeTask("RejectContainerNotFound");

    // The same handler object handles both submissions. Every setter is called again for the
    // second one, so that request does not depend on values left from this one.
    rmAppt.setTruckDriver(driverGkey)
          .setTruckingCompany(trckCmpGkey)
          .setContainerId(ctrId1)
          .setContainerType(eqTypeGkey)
          .setLineOperatorGkey(lineGkey)
          .setAppointmentTimeSlot(reqDate)
          .submitAppointment(RoadPropertyKeys.GATE__CTR_NOT_FOUND, Boolean.TRUE); //Should throw error

    // Differs from the request above only in the container id. Any change in outcome therefore
    // comes from whether a container record exists.
    rmAppt.setTruckDriver(driverGkey)
          .setTruckingCompany(trckCmpGkey)
          .setContainerId(ctrId2)
          .setContainerType(eqTypeGkey)
          .setLineOperatorGkey(lineGkey)
          .setAppointmentTimeSlot(reqDate)
          .submitAppointment(RoadPropertyKeys.GATE__CTR_NOT_FOUND, Boolean.FALSE);        //Should not throw error

    //Exports with Booking
    TestGateAppointmentHandler reAppt = getREAppointmentHandler();

    //Include the task under test
    reAppt.includeTask("RejectContainerNotFound");

    // The same ctrId1-then-ctrId2 pair, repeated through the handler from getREAppointmentHandler
    // with the same expected outcomes.
    reAppt.setTruckDriver(driverGkey)
          .setTruckingCompany(trckCmpGkey)
          .setContainerId(ctrId1)
          .setContainerType(eqTypeGkey)
          .setLineOperatorGkey(lineGkey)
          .setAppointmentTimeSlot(reqDate)
          .submitAppointment(RoadPropertyKeys.GATE__CTR_NOT_FOUND, Boolean.TRUE);

    reAppt.setTruckDriver(driverGkey)
          .setTruckingCompany(trckCmpGkey)
          .setContainerId(ctrId2)
          .setContainerType(eqTypeGkey)
          .setLineOperatorGkey(lineGkey)
          .setAppointmentTimeSlot(reqDate)
          .submitAppointment(RoadPropertyKeys.GATE__CTR_NOT_FOUND, Boolean.FALSE);


    //Deliveries
    TestGateAppointmentHandler dmAppt = getDMAppointmentHandler();

    //Include the task under test
    dmAppt.includeTask("RejectContainerNotFound");

    // Third repetition of the pair, through getDMAppointmentHandler. The TRUE and FALSE
    // expectations match those of the other two handlers.
    dmAppt.setTruckDriver(driverGkey)
          .setTruckingCompany(trckCmpGkey)
          .setContainerId(ctrId1)
          .setContainerType(eqTypeGkey)
          .setLineOperatorGkey(lineGkey)
          .setAppointmentTimeSlot(reqDate)
          .submitAppointment(RoadPropertyKeys.GATE__CTR_NOT_FOUND, Boolean.TRUE);

    dmAppt.setTruckDriver(driverGkey)
          .setTruckingCompany(trckCmpGkey)
          .setContainerId(ctrId2)
          .setContainerType(eqTypeGkey)
          .setLineOperatorGkey(lineGkey)
          .setAppointmentTimeSlot(reqDate)
          .submitAppointment(RoadPropertyKeys.GATE__CTR_NOT_FOUND, Boolean.FALSE);
  }

  /**
   * Checks that hazards on a booking and on its order item both reach the unit created for the
   * appointment. The booking gets IMDG_1 with BHZ, and the item gets IMDG_12 with OIHZ. After
   * submission the unit must be flagged hazardous, and its goods must hold both items.
   */
  public void testHazardsInAppointment() {

    final String testKey = "APT02";

    final String ctrId = ArgoTestUtil.getUniqueId("APT02");
    final String ctrType = "2200";
    final String truckingCompanyId = "APPTC";
    final String driverCardId = "APT02DC01";
    final String cvId = "APT02VV";
    final ImdgClass orderHazardImdgClass = ImdgClass.IMDG_1;
    final String orderHazardUnNumber = "BHZ";
    final ImdgClass orderItemImdgClass = ImdgClass.IMDG_12;
    final String orderItemHazardUnNumber = "OIHZ";

    purgeUnit(ctrId);

    startHibernateAtYard1111();
    ScopedBizUnit lineop = createLineOperator();
    assertNotNull(lineop);
    Long lineGkey = lineop.getBzuGkey();
    TruckingCompany truckingCompany = createTruckingCompany(truckingCompanyId);
    assertNotNull(truckingCompany);
    Long trckCmpGkey = truckingCompany.getBzuGkey();
    TruckDriver driver = createDriver(driverCardId, driverCardId, driverCardId, truckingCompanyId);
    assertNotNull(driver);
    Long driverGkey = driver.getDriverGkey();

    EquipType eqType = EquipType.findOrCreateEquipType(ctrType);
    assertNotNull(eqType);
    Long eqTypeGkey = eqType.getEqtypGkey();

    // The booking number is "BKG" plus testKey, here BKGAPT02, and the booking is tied to the
    // carrier visit id cvId.
    Booking bkg = getBooking("BKG" + testKey, cvId);
    assertNotNull(bkg);
    Long bkgGkey = bkg.getEqboGkey();
    // A Hazards object is filled with one item and then attached as a whole, so the booking holds
    // just that class and number pair.
    Hazards bkgHazards = new Hazards();
    bkgHazards.addHazardItem(orderHazardImdgClass, orderHazardUnNumber);
    bkg.attachHazards(bkgHazards);

    // findOrCreateOrderItem may return an item that already exists for this booking and type.
    // attachHazards is applied to whichever item comes back, so the later lookup finds OIHZ either
    // way.
    EquipmentOrderItem orderItem = EquipmentOrderItem.findOrCreateOrderItem(bkg, 5L, eqType);
    assertNotNull(orderItem);
    Long orderItemGkey = orderItem.getEqboiGkey();
    Hazards itemHazards = new Hazards();
    itemHazards.addHazardItem(orderItemImdgClass, orderItemHazardUnNumber);
    orderItem.attachHazards(itemHazards);

    // Both hazard attachments happen inside this session, before it closes and before the handler
    // runs.
    endHibernate();

    //Create appt
    Date reqDate = getDate(1);

    // MergeOrderHazards and ApplyContainerHazards join the container creation tasks. The
    // assertions below need the unit to exist and to carry hazards, so they rely on all four.
    TestGateAppointmentHandler reAppt = getREAppointmentHandler();

    //Remove post-gate tasks
    reAppt.excludeTask("RejectTruckLicenseRequired")
          .includeTask("MergeOrderHazards")
          .includeTask("CreateNewContainer")
          .includeTask("CreateContainerPreadvisedVisit")
          .includeTask("ApplyContainerHazards");

    // setOrderGkey and setOrderItemGkey are what link this appointment to the hazard-bearing
    // booking and item seeded above.
    reAppt.setTruckDriver(driverGkey)
          .setTruckingCompany(trckCmpGkey)
          .setContainerId(ctrId)
          .setContainerType(eqTypeGkey)
          .setLineOperatorGkey(lineGkey)
          .setOrderGkey(bkgGkey)
          .setOrderItemGkey(orderItemGkey)
          .setAppointmentTimeSlot(reqDate)
          .submitAppointment();

    //Assert appointment
    assertNotNull(reAppt.getAppointmentGkey());

    //Verify the unit carries the order hazards
    startHibernateAtYard1111();

    Long apptGkey = reAppt.getAppointmentGkey();
    assertNotNull(apptGkey);
    GateAppointment appt = loadAppointment(apptGkey);
    assertNotNull(appt);
    // The unit is read from the reloaded appointment and must exist before its hazard flag and
    // goods can be checked.
    Unit unit = appt.getGapptUnit();
    assertNotNull(unit);
    assertTrue("Unit is not hazardous", unit.getUnitIsHazard());
    GoodsBase unitGoods = unit.getUnitGoods();
    assertNotNull(unitGoods);
    Hazards unitHazards = unitGoods.getGdsHazards();
    assertNotNull(unitHazards);
    // findHazardItem looks items up by class and UN number. Getting a non-null result for both the
    // booking pair and the item pair shows that both sources are present on the unit together.
    assertNotNull(unitHazards.findHazardItem(orderHazardImdgClass, orderHazardUnNumber));
    assertNotNull(unitHazards.findHazardItem(orderItemImdgClass, orderItemHazardUnNumber));

    endHibernate();
  }

  /**
   * Follows testHazardsInAppointment, but the booking has no hazards attached. Only the order
   * item's IMDG_12/OIHZ entry can reach the unit, and the unit must still be flagged hazardous.
   */
  public void testOrderItemHazardsInAppointment() {

    final String testKey = "APT03";

    final String ctrId = ArgoTestUtil.getUniqueId("APT03");
    final String ctrType = "2200";
    final String truckingCompanyId = "APPTC";
    final String driverCardId = "APT03DC01";
    final String cvId = "APT03VV";
    final ImdgClass orderItemImdgClass = ImdgClass.IMDG_12;
    final String orderItemHazardUnNumber = "OIHZ";

    purgeUnit(ctrId);

    startHibernateAtYard1111();
    ScopedBizUnit lineop = createLineOperator();
    assertNotNull(lineop);
    Long lineGkey = lineop.getBzuGkey();
    TruckingCompany truckingCompany = createTruckingCompany(truckingCompanyId);
    assertNotNull(truckingCompany);
    Long trckCmpGkey = truckingCompany.getBzuGkey();
    TruckDriver driver = createDriver(driverCardId, driverCardId, driverCardId, truckingCompanyId);
    assertNotNull(driver);
    Long driverGkey = driver.getDriverGkey();

    EquipType eqType = EquipType.findOrCreateEquipType(ctrType);
    assertNotNull(eqType);
    Long eqTypeGkey = eqType.getEqtypGkey();

    // The booking number BKGAPT03 differs from those of the other hazard tests, so hazards they
    // attach do not land on this booking.
    Booking bkg = getBooking("BKG" + testKey, cvId);
    assertNotNull(bkg);
    Long bkgGkey = bkg.getEqboGkey();

    EquipmentOrderItem orderItem = EquipmentOrderItem.findOrCreateOrderItem(bkg, 5L, eqType);
    assertNotNull(orderItem);
    Long orderItemGkey = orderItem.getEqboiGkey();

    Hazards itemHazards = new Hazards();
    itemHazards.addHazardItem(orderItemImdgClass, orderItemHazardUnNumber);
    orderItem.attachHazards(itemHazards);

    endHibernate();

    //Create appt
    Date reqDate = getDate(1);

    TestGateAppointmentHandler reAppt = getREAppointmentHandler();

    //Remove post-gate tasks
    reAppt.excludeTask("RejectTruckLicenseRequired")
          .includeTask("MergeOrderHazards")
          .includeTask("CreateNewContainer")
          .includeTask("CreateContainerPreadvisedVisit")
          .includeTask("ApplyContainerHazards");

    reAppt.setTruckDriver(driverGkey)
          .setTruckingCompany(trckCmpGkey)
          .setContainerId(ctrId)
          .setContainerType(eqTypeGkey)
          .setLineOperatorGkey(lineGkey)
          .setOrderGkey(bkgGkey)
          .setOrderItemGkey(orderItemGkey)
          .setAppointmentTimeSlot(reqDate)
          .submitAppointment();

    //Assert appointment
    assertNotNull(reAppt.getAppointmentGkey());

    //Verify the unit carries the order item hazards
    startHibernateAtYard1111();

    Long apptGkey = reAppt.getAppointmentGkey();
    assertNotNull(apptGkey);
    GateAppointment appt = loadAppointment(apptGkey);
    assertNotNull(appt);
    Unit unit = appt.getGapptUnit();
    assertNotNull(unit);
    assertTrue("Unit is not hazardous", unit.getUnitIsHazard());
    GoodsBase unitGoods = unit.getUnitGoods();
    assertNotNull(unitGoods);
    Hazards unitHazards = unitGoods.getGdsHazards();
    assertNotNull(unitHazards);
    // Only the item hazard is checked, because this test attached nothing to the booking.
    assertNotNull(unitHazards.findHazardItem(orderItemImdgClass, orderItemHazardUnNumber));

    endHibernate();
  }

  /**
   * A two-step test. First, a driver with the hazard licence number and expiry cleared is rejected
   * with GATE__DRIVER_HAS_NO_HAZARD_LICENSE, and no appointment gkey is produced. Then a licence
   * number and an expiry of getDate(20) are stored, the same request succeeds, and the unit
   * carries both the booking hazard and the item hazard.
   */
  public void testRejectAppointmentNoHazardLicense() {

    final String testKey = "APT04";

    final String ctrId = ArgoTestUtil.getUniqueId("APT04");
    final String ctrType = "2200";
    final String truckingCompanyId = "APPTC";
    final String driverCardId = "APT04DC01";
    final String cvId = "APT04VV";
    final ImdgClass orderImdgClass = ImdgClass.IMDG_1;
    final ImdgClass orderItemImdgClass = ImdgClass.IMDG_12;
    final String orderHazardUnNumber = "BKHZ";
    final String orderItemHazardUnNumber = "OIHZ";

    purgeUnit(ctrId);

    startHibernateAtYard1111();
    ScopedBizUnit lineop = createLineOperator();
    assertNotNull(lineop);
    Long lineGkey = lineop.getBzuGkey();
    TruckingCompany truckingCompany = createTruckingCompany(truckingCompanyId);
    assertNotNull(truckingCompany);
    Long trckCmpGkey = truckingCompany.getBzuGkey();
    TruckDriver driver = createDriver(driverCardId, driverCardId, driverCardId, truckingCompanyId);
    assertNotNull(driver);
    // Clears the licence expiry and number on the new driver, giving RejectDriverNoHazLicense a
    // driver without a licence to check.
    driver.updateDriverHazLicenseExp(null);
    driver.setFieldValue(RoadField.DRIVER_HAZ_LICENSE_NBR, null);
    Long driverGkey = driver.getDriverGkey();

    EquipType eqType = EquipType.findOrCreateEquipType(ctrType);
    assertNotNull(eqType);
    Long eqTypeGkey = eqType.getEqtypGkey();

    Booking bkg = getBooking("BKG" + testKey, cvId);
    assertNotNull(bkg);
    Long bkgGkey = bkg.getEqboGkey();
    Hazards hzrds = new Hazards();
    hzrds.addHazardItem(orderImdgClass, orderHazardUnNumber);
    bkg.attachHazards(hzrds);

    EquipmentOrderItem orderItem = EquipmentOrderItem.findOrCreateOrderItem(bkg, 5L, eqType);
    assertNotNull(orderItem);
    Long orderItemGkey = orderItem.getEqboiGkey();
    Hazards itemHazards = new Hazards();
    itemHazards.addHazardItem(orderItemImdgClass, orderItemHazardUnNumber);
    orderItem.attachHazards(itemHazards);

    endHibernate();

    //Assert driver with no hazard license
    startHibernateAtYard1111();
    // Reloads the driver by gkey in a separate session, to assert on the stored values before any
    // appointment is attempted.
    driver = (TruckDriver)HibernateApi.getInstance().load(TruckDriver.class, driverGkey);
    assertNull(driver.getDriverCardExpiration());
    assertNull(driver.getDriverHazLicenseNbr());
    endHibernate();

    //Create appt
    Date reqDate = getDate(1);

    // RejectDriverNoHazLicense is added to the hazard and container creation tasks, and
    // RejectTruckLicenseRequired stays excluded.
    TestGateAppointmentHandler reAppt = getREAppointmentHandler();

    //Remove post-gate tasks
    reAppt.excludeTask("RejectTruckLicenseRequired")
          .includeTask("RejectDriverNoHazLicense")
          .includeTask("MergeOrderHazards")
          .includeTask("CreateNewContainer")
          .includeTask("CreateContainerPreadvisedVisit")
          .includeTask("ApplyContainerHazards");

    // Passes only the error key. The assertNull right after it requires that this failed
    // submission left the handler without an appointment gkey.
    reAppt.setTruckDriver(driverGkey)
          .setTruckingCompany(trckCmpGkey)
          .setContainerId(ctrId)
          .setContainerType(eqTypeGkey)
          .setLineOperatorGkey(lineGkey)
          .setOrderGkey(bkgGkey)
          .setOrderItemGkey(orderItemGkey)
          .setAppointmentTimeSlot(reqDate)
          .submitAppointment(RoadPropertyKeys.GATE__DRIVER_HAS_NO_HAZARD_LICENSE);

    assertNull(reAppt.getAppointmentGkey());

    //Put a valid hazard license in the driver
    Date expDate = getDate(20);
    startHibernateAtYard1111();
    // The driver is loaded again in its own session. Both licence fields are set through
    // setFieldValue, and update is called before the session ends, so the retry sees a licensed
    // driver.
    TruckDriver driverWithHazLicense = (TruckDriver)HibernateApi.getInstance().load(TruckDriver.class, driverGkey);
    assertNotNull(driverWithHazLicense);
    driverWithHazLicense.setFieldValue(RoadField.DRIVER_HAZ_LICENSE_NBR, "HAZLICAPT04");
    driverWithHazLicense.setFieldValue(RoadField.DRIVER_HAZ_LICENSE_EXP, expDate);
    Roastery.getHibernateApi().update(driverWithHazLicense);
    endHibernate();

    //Second attempt
    reAppt.setTruckDriver(driverGkey)
          .setTruckingCompany(trckCmpGkey)
          .setContainerId(ctrId)
          .setContainerType(eqTypeGkey)
          .setLineOperatorGkey(lineGkey)
          .setOrderGkey(bkgGkey)
          .setOrderItemGkey(orderItemGkey)
          .setAppointmentTimeSlot(reqDate)
          .submitAppointment();

    //Assert appointment
    assertNotNull(reAppt.getAppointmentGkey());

    //Verify the unit carries the order hazards
    startHibernateAtYard1111();

    // These are the same checks as in testHazardsInAppointment. Here they show that the retried
    // request, with the licensed driver, went through the whole hazard flow.
    Long apptGkey = reAppt.getAppointmentGkey();
    assertNotNull(apptGkey);
    GateAppointment appt = loadAppointment(apptGkey);
    assertNotNull(appt);
    Unit unit = appt.getGapptUnit();
    assertNotNull(unit);
    assertTrue("Unit is not hazardous", unit.getUnitIsHazard());
    GoodsBase unitGoods = unit.getUnitGoods();
    assertNotNull(unitGoods);
    Hazards unitHazards = unitGoods.getGdsHazards();
    assertNotNull(unitHazards);
    assertNotNull(unitHazards.findHazardItem(orderImdgClass, orderHazardUnNumber));
    assertNotNull(unitHazards.findHazardItem(orderItemImdgClass, orderItemHazardUnNumber));

    endHibernate();
  }

  /**
   * Like the no-licence test, except the driver has a licence number whose expiry is getDate(-1).
   * RejectDriverHazLicExpired must reject it with GATE__DRIVER_HAZARD_LIC_ALREADY_EXPIRED. Moving
   * the expiry to getDate(20) then lets the identical request create an appointment whose unit
   * holds both hazards.
   */
  public void testRejectAppointmentHazardLicenseExp() {

    final String testKey = "APT05";

    final String ctrId = ArgoTestUtil.getUniqueId("APT05");
    final String ctrType = "2200";
    final String truckingCompanyId = "APPTC";
    final String driverCardId = "APT05DC01";
    final String cvId = "APT05VV";
    final ImdgClass orderImdgClass = ImdgClass.IMDG_1;
    final ImdgClass orderItemImdgClass = ImdgClass.IMDG_12;
    final String orderHazardUnNumber = "BKHZ";
    final String orderItemHazardUnNumber = "OIHZ";

    purgeUnit(ctrId);

    // Computed before seeding so the past date is stored when the driver is created. It is later
    // reassigned to getDate(20) for the retry.
    Date expDate = getDate(-1);

    startHibernateAtYard1111();
    ScopedBizUnit lineop = createLineOperator();
    assertNotNull(lineop);
    Long lineGkey = lineop.getBzuGkey();
    TruckingCompany truckingCompany = createTruckingCompany(truckingCompanyId);
    assertNotNull(truckingCompany);
    Long trckCmpGkey = truckingCompany.getBzuGkey();
    TruckDriver driver = createDriver(driverCardId, driverCardId, driverCardId, truckingCompanyId);
    assertNotNull(driver);
    driver.setFieldValue(RoadField.DRIVER_HAZ_LICENSE_NBR, "HAZLICAPT05");
    driver.setFieldValue(RoadField.DRIVER_HAZ_LICENSE_EXP, expDate);
    // update is called after both setFieldValue calls, within the seeding session.
    Roastery.getHibernateApi().update(driver);

    Long driverGkey = driver.getDriverGkey();

    EquipType eqType = EquipType.findOrCreateEquipType(ctrType);
    assertNotNull(eqType);
    Long eqTypeGkey = eqType.getEqtypGkey();

    Booking bkg = getBooking("BKG" + testKey, cvId);
    assertNotNull(bkg);
    Long bkgGkey = bkg.getEqboGkey();
    Hazards hzrds = new Hazards();
    hzrds.addHazardItem(orderImdgClass, orderHazardUnNumber);
    bkg.attachHazards(hzrds);

    EquipmentOrderItem orderItem = EquipmentOrderItem.findOrCreateOrderItem(bkg, 5L, eqType);
    assertNotNull(orderItem);
    Long orderItemGkey = orderItem.getEqboiGkey();
    Hazards itemHazards = new Hazards();
    itemHazards.addHazardItem(orderItemImdgClass, orderItemHazardUnNumber);
    orderItem.attachHazards(itemHazards);

    endHibernate();

    //Create appt
    Date reqDate = getDate(1);

    // Both licence tasks are included. The driver has a licence number, and the submission below
    // names only the expired-licence key as the expected error.
    TestGateAppointmentHandler reAppt = getREAppointmentHandler();

    //Remove post-gate tasks
    reAppt.excludeTask("RejectTruckLicenseRequired")
          .includeTask("RejectDriverNoHazLicense")
          .includeTask("RejectDriverHazLicExpired")
          .includeTask("MergeOrderHazards")
          .includeTask("CreateNewContainer")
          .includeTask("CreateContainerPreadvisedVisit")
          .includeTask("ApplyContainerHazards");
    reAppt.setTruckDriver(driverGkey)
          .setTruckingCompany(trckCmpGkey)
          .setContainerId(ctrId)
          .setContainerType(eqTypeGkey)
          .setLineOperatorGkey(lineGkey)
          .setOrderGkey(bkgGkey)
          .setOrderItemGkey(orderItemGkey)
          .setAppointmentTimeSlot(reqDate)
          .submitAppointment(RoadPropertyKeys.GATE__DRIVER_HAZARD_LIC_ALREADY_EXPIRED);

    assertNull(reAppt.getAppointmentGkey());

    //Put a valid hazard license exp in the driver
    expDate = getDate(20);
    startHibernateAtYard1111();
    TruckDriver driverWithHazLicense = (TruckDriver)HibernateApi.getInstance().load(TruckDriver.class, driverGkey);
    assertNotNull(driverWithHazLicense);
    // Only the expiry changes. The licence number HAZLICAPT05 set at creation stays in place for
    // the retry.
    driverWithHazLicense.setFieldValue(RoadField.DRIVER_HAZ_LICENSE_EXP, expDate);
    Roastery.getHibernateApi().update(driverWithHazLicense);
    endHibernate();

    //Second attempt
    reAppt.setTruckDriver(driverGkey)
          .setTruckingCompany(trckCmpGkey)
          .setContainerId(ctrId)
          .setContainerType(eqTypeGkey)
          .setLineOperatorGkey(lineGkey)
          .setOrderGkey(bkgGkey)
          .setOrderItemGkey(orderItemGkey)
          .setAppointmentTimeSlot(reqDate)
          .submitAppointment();

    //Assert appointment
    assertNotNull(reAppt.getAppointmentGkey());

    //Verify the unit carries the order hazards
    startHibernateAtYard1111();

    Long apptGkey = reAppt.getAppointmentGkey();
    assertNotNull(apptGkey);
    GateAppointment appt = loadAppointment(apptGkey);
    assertNotNull(appt);
    Unit unit = appt.getGapptUnit();
    assertNotNull(unit);
    assertTrue("Unit is not hazardous", unit.getUnitIsHazard());
    GoodsBase unitGoods = unit.getUnitGoods();
    assertNotNull(unitGoods);
    Hazards unitHazards = unitGoods.getGdsHazards();
    assertNotNull(unitHazards);
    assertNotNull(unitHazards.findHazardItem(orderImdgClass, orderHazardUnNumber));
    assertNotNull(unitHazards.findHazardItem(orderItemImdgClass, orderItemHazardUnNumber));

    endHibernate();
  }

  /**
   * Submits an appointment that carries a truck licence number, then checks that no truck visit
   * can be found for that licence. Before seeding, any visit already found for the licence is
   * cancelled, and a second session confirms that its status is CANCEL.
   */
  public void testAppointmentWithTruckLicense() throws BizViolation {
    final String testKey = "APT06";

    final String ctrId = ArgoTestUtil.getUniqueId("APT06");
    final String ctrType = "2200";
    final String truckingCompanyId = "APPTC";
    // The licence is built from testKey, here APPTLAPT06, so it is not shared with the other
    // tests.
    final String truckLicense = "APPTL" + testKey;
    final String driverCardId = "APT06DC01";

    purgeUnit(ctrId);

    Long tvdtlsGkey = null;
    //Cancel if there is a truck visit with same truck license
    startHibernateAtYard1111();
    List tvdtlsList;
    // Searches visits by truck licence, passing 1 as the last argument. The code then requires the
    // list to hold either no visit or exactly one.
    tvdtlsList = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_LICENSE_NBR, truckLicense, 1);

    // On a hit, the gkey is kept so the next session can reload the visit. On an empty list
    // tvdtlsGkey stays null, and the status check below is skipped.
    if (!tvdtlsList.isEmpty()) {
      assertTrue(tvdtlsList.size() == 1);
      TruckVisitDetails tvdtls = (TruckVisitDetails)tvdtlsList.get(0);
      assertNotNull(tvdtls);
      tvdtlsGkey = tvdtls.getCvdGkey();
      tvdtls.cancelTruckVisit();
    }

    endHibernate();

    // A separate session reads the visit back, so the CANCEL assertion sees the status stored by
    // cancelTruckVisit rather than an object still held in memory.
    startHibernateAtYard1111();

    if (tvdtlsGkey != null) {
      TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvdtlsGkey);
      assertNotNull(tvdtls);
      assertEquals("Truck visit state should be in cancelled", TruckVisitStatusEnum.CANCEL, tvdtls.getTvdtlsStatus());
    }

    endHibernate();

    startHibernateAtYard1111();
    ScopedBizUnit lineop = createLineOperator();
    assertNotNull(lineop);
    Long lineGkey = lineop.getBzuGkey();
    TruckingCompany truckingCompany = createTruckingCompany(truckingCompanyId);
    assertNotNull(truckingCompany);
    Long trckCmpGkey = truckingCompany.getBzuGkey();
    TruckDriver driver = createDriver(driverCardId, driverCardId, driverCardId, truckingCompanyId);
    assertNotNull(driver);
    Long driverGkey = driver.getDriverGkey();

    EquipType eqType = EquipType.findOrCreateEquipType(ctrType);
    assertNotNull(eqType);
    Long eqTypeGkey = eqType.getEqtypGkey();
    endHibernate();

    Date reqDate = getDate(2);

    TestGateAppointmentHandler rmAppt = getRMAppointmentHandler();

    //Remove post-gate tasks
    rmAppt.excludeTask("RejectTruckLicenseRequired")
          .includeTask("CreateNewContainer")
          .includeTask("CreateContainerPreadvisedVisit");

    // setTruckLicNbr is the only addition to the usual request. RejectTruckLicenseRequired is
    // excluded as before.
    rmAppt.setTruckLicNbr(truckLicense)
          .setTruckDriver(driverGkey)
          .setTruckingCompany(trckCmpGkey)
          .setContainerId(ctrId)
          .setContainerType(eqTypeGkey)
          .setLineOperatorGkey(lineGkey)
          .setAppointmentTimeSlot(reqDate)
          .submitAppointment();

    assertNotNull(rmAppt.getAppointmentGkey());

    //Verify the importer and equipment will be in the Appointment
    startHibernateAtYard1111();

    Long apptGkey = rmAppt.getAppointmentGkey();
    assertNotNull(apptGkey);
    GateAppointment appt = loadAppointment(apptGkey);
    assertNotNull(appt);
    assertNotNull(appt.getGapptUnit());

    // Repeats the search used before seeding. An empty list means creating the appointment left no
    // truck visit with this licence.
    tvdtlsList = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_LICENSE_NBR, truckLicense, 1);
    assertTrue(tvdtlsList.isEmpty());// Truck visit details of same truck license no. should be absent

    endHibernate();
  }

  /**
   * Creates an appointment for ctrId and confirms that its unit's primary equipment is that
   * container. It then reopens the appointment with getAppointmentHandler(apptGkey) and resubmits
   * with only the container id changed to ctrId1. Afterwards the same appointment must point at a
   * unit whose primary equipment has ctrId1's full id.
   */
  public void testUpdateCtrIdInAppointment() throws BizViolation {

    final String testKey = "APT07";

    final String ctrId = ArgoTestUtil.getUniqueId("APT07");
    final String ctrId1 = ArgoTestUtil.getUniqueId("APTU");
    final String ctrType = "2200";
    final String truckingCompanyId = "APPTC";
    final String truckLicense = "APPTL" + testKey;
    final String driverCardId = "APT07DC01";

    purgeUnit(ctrId);
    purgeUnit(ctrId1);
    //Create appts with ctr id

    startHibernateAtYard1111();
    ScopedBizUnit lineop = createLineOperator();
    assertNotNull(lineop);
    Long lineGkey = lineop.getBzuGkey();
    TruckingCompany truckingCompany = createTruckingCompany(truckingCompanyId);
    assertNotNull(truckingCompany);
    Long trckCmpGkey = truckingCompany.getBzuGkey();
    TruckDriver driver = createDriver(driverCardId, driverCardId, driverCardId, truckingCompanyId);
    assertNotNull(driver);
    Long driverGkey = driver.getDriverGkey();

    EquipType eqType = EquipType.findOrCreateEquipType(ctrType);
    assertNotNull(eqType);
    Long eqTypeGkey = eqType.getEqtypGkey();
    endHibernate();

    Date reqDate = getDate(2);

    TestGateAppointmentHandler rmAppt = getRMAppointmentHandler();

    //Remove post-gate tasks
    rmAppt.excludeTask("RejectTruckLicenseRequired")
          .includeTask("CreateNewContainer")
          .includeTask("CreateContainerPreadvisedVisit");

    rmAppt.setTruckLicNbr(truckLicense)
          .setTruckDriver(driverGkey)
          .setTruckingCompany(trckCmpGkey)
          .setContainerId(ctrId)
          .setContainerType(eqTypeGkey)
          .setLineOperatorGkey(lineGkey)
          .setAppointmentTimeSlot(reqDate)
          .submitAppointment();

    assertNotNull(rmAppt.getAppointmentGkey());

    //Verify the importer and equipment will be in the Appointment
    startHibernateAtYard1111();

    Long apptGkey = rmAppt.getAppointmentGkey();
    assertNotNull(apptGkey);
    GateAppointment appt = loadAppointment(apptGkey);
    assertNotNull(appt);
    // The container found for ctrId is compared with the primary equipment of the unit, to confirm
    // the unit was built on that container.
    Equipment ctr = Container.findContainer(ctrId);
    Unit unit = appt.getGapptUnit();
    assertNotNull(unit);
    UnitEquipment ue = unit.getUnitPrimaryUe();
    assertNotNull(ue);
    assertEquals(ctr, ue.getUeEquipment());
    endHibernate();

    // rmAppt is replaced by a handler bound to the existing appointment gkey. The task choices are
    // applied again on this new handler before resubmitting.
    rmAppt = getAppointmentHandler(apptGkey);

    //Remove post-gate tasks
    rmAppt.excludeTask("RejectTruckLicenseRequired")
          .includeTask("CreateNewContainer")
          .includeTask("CreateContainerPreadvisedVisit");

    // Only the container id is set before this second submission, so it is the one field that
    // changes.
    rmAppt.setContainerId(ctrId1).
          submitAppointment();

    startHibernateAtYard1111();
    appt = loadAppointment(apptGkey);
    assertNotNull(appt);
    Unit unit1 = appt.getGapptUnit();
    assertNotNull(unit1);
    Equipment ctr1 = Container.findContainer(ctrId1);
    assertNotNull(ctr1);
    UnitEquipment ue1 = unit1.getUnitPrimaryUe();
    assertNotNull(ue1);
    // This check compares the getEqIdFull strings of the found container and of the unit's primary
    // equipment.
    assertEquals(ctr1.getEqIdFull(), ue1.getUeEquipment().getEqIdFull());
    endHibernate();
  }

  /**
   * Creates an appointment with external reference APT08 and checks that the stored reference
   * matches. A second appointment through a new handler, using the same reference but another
   * container, must then fail with GATE__APPOINTMENT_EXIST_FOR_EXTERNAL_REF_NBR.
   */
  public void testAppointmentWithReferenceNbr() throws BizViolation {
    final String testKey = "APT08";

    final String ctrId = ArgoTestUtil.getUniqueId("APT08");
    final String ctrId1 = ArgoTestUtil.getUniqueId("BBBU");
    final String ctrType = "2200";
    final String truckingCompanyId = "APPTC";
    final String driverCardId = "APT08DC01";

    purgeUnit(ctrId);

    startHibernateAtYard1111();
    ScopedBizUnit lineop = createLineOperator();
    assertNotNull(lineop);
    Long lineGkey = lineop.getBzuGkey();
    TruckingCompany truckingCompany = createTruckingCompany(truckingCompanyId);
    assertNotNull(truckingCompany);
    Long trckCmpGkey = truckingCompany.getBzuGkey();
    TruckDriver driver = createDriver(driverCardId, driverCardId, driverCardId, truckingCompanyId);
    assertNotNull(driver);
    Long driverGkey = driver.getDriverGkey();

    EquipType eqType = EquipType.findOrCreateEquipType(ctrType);
    assertNotNull(eqType);
    Long eqTypeGkey = eqType.getEqtypGkey();
    endHibernate();

    Date reqDate = getDate(1);

    //Test for Receive
    TestGateAppointmentHandler rmAppt = getRMAppointmentHandler();

    //Remove post-gate tasks
    rmAppt.excludeTask("RejectTruckLicenseRequired")
          .includeTask("CreateNewContainer")
          .includeTask("CreateContainerPreadvisedVisit");

    // String.valueOf on a String gives the same text, so the stored reference must equal testKey
    // exactly, as the assertion below checks.
    rmAppt.setExternalRefernceNbr(String.valueOf(testKey))
          .setTruckDriver(driverGkey)
          .setTruckingCompany(trckCmpGkey)
          .setContainerId(ctrId)
          .setContainerType(eqTypeGkey)
          .setLineOperatorGkey(lineGkey)
          .setAppointmentTimeSlot(reqDate)
          .submitAppointment();

    assertNotNull(rmAppt.getAppointmentGkey());

    //Verify the importer and equipment will be in the Appointment
    startHibernateAtYard1111();

    Long apptGkey = rmAppt.getAppointmentGkey();
    assertNotNull(apptGkey);
    GateAppointment appt = loadAppointment(apptGkey);
    assertNotNull(appt);
    assertNotNull(appt.getGapptUnit());
    String referenceNbr = appt.getGapptReferenceNbr();
    assertEquals("Reference number should be set", String.valueOf(testKey), referenceNbr);

    endHibernate();

    // Create direct appt using same external reference number and ISO code.

    TestGateAppointmentHandler rmAppt1 = getRMAppointmentHandler();

    //Remove post-gate tasks
    rmAppt1.excludeTask("RejectTruckLicenseRequired")
           .includeTask("CreateNewContainer")
           .includeTask("CreateContainerPreadvisedVisit");

    // A fresh handler is used, with ctrId1 in place of ctrId. The external reference is the value
    // this request shares with the first appointment.
    rmAppt1.setExternalRefernceNbr(String.valueOf(testKey))
           .setTruckDriver(driverGkey)
           .setTruckingCompany(trckCmpGkey)
           .setContainerId(ctrId1)
           .setContainerType(eqTypeGkey)
           .setLineOperatorGkey(lineGkey)
           .setAppointmentTimeSlot(reqDate)
           .submitAppointment(RoadApptsPropertyKeys.GATE__APPOINTMENT_EXIST_FOR_EXTERNAL_REF_NBR);

  }

  /**
   * Seeds an import unit in the yard whose line operator is set to the equipment's operator. It
   * then requests an appointment naming another line operator, which
   * RejectContainerCannotBeUsedByLine must fail with POOL__USER_UNAUTHORIZED.
   */
  public void testAppointmentCreateValidateLineOperator() {
    final String testKey = "APT09";

    final String ctrId = ArgoTestUtil.getUniqueId("APT09");
    final String ctrType = "2200";
    final String truckingCompanyId = "APPTC";
    final String driverCardId = "APT09DC01";

    purgeUnit(ctrId);

    startHibernateAtYard1111();

    // The unit is created inside the session and then found through its equipment, with category
    // IMPORT in the thread's complex.
    createImportUnitInYard(ctrId);

    // find the unit from the equipment
    Equipment eq = Equipment.findEquipment(ctrId);
    assertNotNull(eq);

    ScopedBizUnit eqLineOp = eq.getEquipmentOperator();
    assertNotNull(eqLineOp);

    Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), eq, UnitCategoryEnum.IMPORT);
    assertNotNull(unit);
    // Sets the unit's line operator to the equipment operator, so the request's operator is
    // compared against a known value.
    unit.updateLineOperator(eqLineOp);

    ScopedBizUnit lineop = createLineOperator(); // different line operator
    assertNotNull(lineop);
    Long lineGkey = lineop.getBzuGkey();
    TruckingCompany truckingCompany = createTruckingCompany(truckingCompanyId);
    assertNotNull(truckingCompany);
    Long trckCmpGkey = truckingCompany.getBzuGkey();
    TruckDriver driver = createDriver(driverCardId, driverCardId, driverCardId, truckingCompanyId);
    assertNotNull(driver);
    Long driverGkey = driver.getDriverGkey();

    EquipType eqType = EquipType.findOrCreateEquipType(ctrType);
    assertNotNull(eqType);
    Long eqTypeGkey = eqType.getEqtypGkey();
    endHibernate();

    Date reqDate = getDate(2);

    // The DI handler is used here. RejectImportContainerDepartingByVessel is excluded and
    // RejectContainerCannotBeUsedByLine is included, and the submission names
    // POOL__USER_UNAUTHORIZED as the expected key.
    TestGateAppointmentHandler rmAppt = getDIAppointmentHandler();

    //Remove post-gate tasks
    rmAppt.excludeTask("RejectTruckLicenseRequired")
          .excludeTask("RejectImportContainerDepartingByVessel")
          .includeTask("RejectContainerCannotBeUsedByLine");

    rmAppt.setTruckDriver(driverGkey)
          .setTruckingCompany(trckCmpGkey)
          .setContainerId(ctrId)
          .setContainerType(eqTypeGkey)
          .setLineOperatorGkey(lineGkey)
          .setAppointmentTimeSlot(reqDate)
          .submitAppointment(InventoryPropertyKeys.POOL__USER_UNAUTHORIZED);
  }

  /**
   * No trucking company is created in this session and setTruckingCompany is never called, yet
   * GATE__TRUCKING_COMPANY_UNKNOWN is passed with FALSE, meaning it is expected not to be raised.
   * The handler's task list is left as getRMAppointmentHandler returns it.
   */
  public void testDispatchTaskNotExecutedOnApptCreate() throws BizViolation {
    final String testKey = "APT10";

    // A fixed id is used here rather than one from getUniqueId, and purgeUnit is still run on it
    // before seeding.
    final String ctrId = "APT10CTR.10";
    final String ctrType = "2200";
    final String truckingCompanyId = "APPTC";
    final String driverCardId = "APT10DC01";

    purgeUnit(ctrId);

    startHibernateAtYard1111();
    ScopedBizUnit lineop = createLineOperator();
    assertNotNull(lineop);
    Long lineGkey = lineop.getBzuGkey();
    TruckDriver driver = createDriver(driverCardId, driverCardId, driverCardId, truckingCompanyId);
    assertNotNull(driver);
    Long driverGkey = driver.getDriverGkey();

    EquipType eqType = EquipType.findOrCreateEquipType(ctrType);
    assertNotNull(eqType);
    Long eqTypeGkey = eqType.getEqtypGkey();
    endHibernate();

    Date reqDate = getDate(2);

    TestGateAppointmentHandler rmAppt = getRMAppointmentHandler();

    rmAppt.setTruckDriver(driverGkey)
          .setContainerId(ctrId)
          .setContainerType(eqTypeGkey)
          .setLineOperatorGkey(lineGkey)
          .setAppointmentTimeSlot(reqDate)
          .submitAppointment(RoadPropertyKeys.GATE__TRUCKING_COMPANY_UNKNOWN, Boolean.FALSE);
  }

  /**
   * Seeds an import unit and a trucking company but never creates a driver for driverCardId. It
   * then submits by card id through setDriverCardID, expecting RejectDriverUnknown to raise
   * GATE__DRIVER_UNKNOWN_CARD_ID.
   */
  public void testRejectDriverUnknown() {
    final String testKey = "APT11";

    final String ctrId = ArgoTestUtil.getUniqueId("APT11");
    final String ctrType = "2200";
    final String truckingCompanyId = "APPTC";
    final String driverCardId = "APT11DC01";

    purgeUnit(ctrId);

    startHibernateAtYard1111();

    createImportUnitInYard(ctrId);

    // find the unit from the equipment
    Equipment eq = Equipment.findEquipment(ctrId);
    assertNotNull(eq);

    ScopedBizUnit eqLineOp = eq.getEquipmentOperator();
    assertNotNull(eqLineOp);

    Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), eq, UnitCategoryEnum.IMPORT);
    assertNotNull(unit);
    // The line operator steps copy those of the line operator test, but the line check task is not
    // included for this request.
    unit.updateLineOperator(eqLineOp);

    ScopedBizUnit lineop = createLineOperator(); // different line operator
    assertNotNull(lineop);
    Long lineGkey = lineop.getBzuGkey();
    TruckingCompany truckingCompany = createTruckingCompany(truckingCompanyId);
    assertNotNull(truckingCompany);
    Long trckCmpGkey = truckingCompany.getBzuGkey();

    EquipType eqType = EquipType.findOrCreateEquipType(ctrType);
    assertNotNull(eqType);
    Long eqTypeGkey = eqType.getEqtypGkey();
    endHibernate();

    Date reqDate = getDate(2);

    // The DI handler is used, with the same vessel task excluded as in the line operator test, and
    // RejectDriverUnknown is added.
    TestGateAppointmentHandler rmAppt = getDIAppointmentHandler();

    //Remove post-gate tasks
    rmAppt.excludeTask("RejectTruckLicenseRequired")
          .excludeTask("RejectImportContainerDepartingByVessel")
          .includeTask("RejectDriverUnknown");

    // setDriverCardID passes the raw card id instead of a driver gkey, and no driver record was
    // ever made for that id.
    rmAppt.setDriverCardID(driverCardId)
          .setTruckingCompany(trckCmpGkey)
          .setContainerId(ctrId)
          .setContainerType(eqTypeGkey)
          .setLineOperatorGkey(lineGkey)
          .setAppointmentTimeSlot(reqDate)
          .submitAppointment(RoadPropertyKeys.GATE__DRIVER_UNKNOWN_CARD_ID, Boolean.TRUE);
  }

  /**
   * Uses a licence of four spaces with RejectTruckLicenseRequired included, and expects
   * GATE__TRUCK_LICENSE_REQUIRED. A value made only of whitespace must therefore count as missing.
   * The setup follows testAppointmentWithTruckLicense, but each session is run through an
   * invokeRunnable lambda.
   */
  public void testRejectAppointmentWithBlankValueOfTruckLicense() throws BizViolation {
    final String testKey = "APT12";

    final String ctrId = ArgoTestUtil.getUniqueId("APT12");
    final String ctrType = "2200";
    final String truckingCompanyId = "APPTC";
    final String truckLicense = "    ";
    final String driverCardId = "APT12DC01";

    purgeUnit(ctrId);

    // One-element arrays carry values out of the lambdas. Locals a lambda captures must be
    // effectively final, but an element of a final array can still be written.
    final Long[] tvdtlsGkey = new Long[1];
    final Long[] driverGkey = new Long[1];
    final Long[] trckCmpGkey = new Long[1];
    final Long[] eqTypeGkey = new Long[1];
    final Long[] lineGkey = new Long[1];
    final Date[] reqDate = new Date[1];

    //Cancel if there is a truck visit with blank truck license
    sessionForYard1111().invokeRunnable(() -> {
      List tvdtlsList;
      // Looks for a visit stored under the blank licence. As in the earlier licence test, a visit
      // that is found is cancelled and its gkey kept in tvdtlsGkey[0].
      tvdtlsList = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_LICENSE_NBR, truckLicense, 1);

      if (!tvdtlsList.isEmpty()) {
        assertTrue(tvdtlsList.size() == 1);
        TruckVisitDetails tvdtls = (TruckVisitDetails)tvdtlsList.get(0);
        assertNotNull(tvdtls);
        tvdtlsGkey[0] = tvdtls.getCvdGkey();
        tvdtls.cancelTruckVisit();
      }

    }).throwIfError();

    // A second invokeRunnable reads the cancelled visit back by the captured gkey, or does nothing
    // if none was found.
    sessionForYard1111().invokeRunnable(()-> {
      if (tvdtlsGkey[0] != null) {
        TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvdtlsGkey[0]);
        assertNotNull(tvdtls);
        assertEquals("Truck visit state should be in cancelled", TruckVisitStatusEnum.CANCEL, tvdtls.getTvdtlsStatus());
      }

    }).throwIfError();

    // Seeding matches the other tests, except that each gkey is written into its array slot so the
    // handler chain below can read it.
    sessionForYard1111().invokeRunnable(() -> {
      ScopedBizUnit lineop = createLineOperator();
      assertNotNull(lineop);
      lineGkey[0] = lineop.getBzuGkey();
      TruckingCompany truckingCompany = createTruckingCompany(truckingCompanyId);
      assertNotNull(truckingCompany);
      trckCmpGkey[0] = truckingCompany.getBzuGkey();
      TruckDriver driver = createDriver(driverCardId, driverCardId, driverCardId, truckingCompanyId);
      assertNotNull(driver);
      driverGkey[0] = driver.getDriverGkey();

      EquipType eqType = EquipType.findOrCreateEquipType(ctrType);
      assertNotNull(eqType);
      eqTypeGkey[0] = eqType.getEqtypGkey();
    }).throwIfError();

    reqDate[0] = getDate(2);

    TestGateAppointmentHandler rmAppt = getRMAppointmentHandler();

    //Include the truck license check and container creation tasks
    rmAppt.includeTask("RejectTruckLicenseRequired")
          .includeTask("CreateNewContainer")
          .includeTask("CreateContainerPreadvisedVisit");

    // TRUE marks GATE__TRUCK_LICENSE_REQUIRED as the outcome this request must produce.
    rmAppt.setTruckLicNbr(truckLicense)
          .setTruckDriver(driverGkey[0])
          .setTruckingCompany(trckCmpGkey[0])
          .setContainerId(ctrId)
          .setContainerType(eqTypeGkey[0])
          .setLineOperatorGkey(lineGkey[0])
          .setAppointmentTimeSlot(reqDate[0])
          .submitAppointment(RoadPropertyKeys.GATE__TRUCK_LICENSE_REQUIRED, Boolean.TRUE);
  }

  /**
   * Creates a booking with UnitCategoryEnum.DOMESTIC and an order item for it, then submits
   * through the RM handler with both order gkeys. The created unit must carry the DOMESTIC
   * category.
   */
  public void testCreateUnitWithCategoryOfBooking() throws BizViolation {
    final String testKey = "APT08";

    final String ctrId = ArgoTestUtil.getUniqueId("APT08");
    final String ctrType = "2200";
    final String truckingCompanyId = "APPTC";
    final String driverCardId = "APT08DC01";
    final String cvId = "APT08VV";

    final Long[] driverGkey = new Long[1];
    final Long[] trckCmpGkey = new Long[1];
    final Long[] eqTypeGkey = new Long[1];
    final Long[] lineGkey = new Long[1];
    final Long[] bookingGkey = new Long[1];
    final Long[] bookingItemGkey = new Long[1];

    purgeUnit(ctrId);

    sessionForYard1111().invokeRunnable(() -> {
      ScopedBizUnit lineop = createLineOperator();
      assertNotNull(lineop);
      lineGkey[0] = lineop.getBzuGkey();
      TruckingCompany truckingCompany = createTruckingCompany(truckingCompanyId);
      assertNotNull(truckingCompany);
      trckCmpGkey[0] = truckingCompany.getBzuGkey();
      TruckDriver driver = createDriver(driverCardId, driverCardId, driverCardId, truckingCompanyId);
      assertNotNull(driver);
      driverGkey[0] = driver.getDriverGkey();

      EquipType eqType = EquipType.findOrCreateEquipType(ctrType);
      assertNotNull(eqType);
      eqTypeGkey[0] = eqType.getEqtypGkey();

      // create booking with domestic category
      Booking bkg = null;
      try {
        // The carrier visit supplies the booking's visit and, through its facility, one routing
        // point, while getRoutingPoint3 gives the other. A second createLineOperator call supplies
        // the booking's operator, null goes in the next argument, and DOMESTIC is the category
        // under test.
        CarrierVisit cv = getVesselVisit(cvId);
        ScopedBizUnit lineOperator = createLineOperator();
        bkg = Booking.findOrCreateBooking("BKG" + testKey,
                                          lineOperator, cv, FreightKindEnum.FCL, cv.getCvFacility().getFcyRoutingPoint(),
                                          getRoutingPoint3(), null, UnitCategoryEnum.DOMESTIC);
        assertNotNull(bkg);
        bookingGkey[0] = bkg.getEqboGkey();
      }catch (BizViolation inBizViolation) {
        failOnException("", inBizViolation);
      }
      EquipmentOrderItem orderItem = EquipmentOrderItem.findOrCreateOrderItem(bkg, 5L, eqType);
      assertNotNull(orderItem);
      bookingItemGkey[0] = orderItem.getEqboiGkey();
    }).throwIfError();

    Date reqDate = getDate(1);

    TestGateAppointmentHandler rmAppt = getRMAppointmentHandler();

    //Remove post-gate tasks
    rmAppt.excludeTask("RejectTruckLicenseRequired")
          .includeTask("CreateNewContainer")
          .includeTask("CreateContainerPreadvisedVisit");
    // Both the booking gkey and the item gkey are set, which ties the appointment to the DOMESTIC
    // booking.
    rmAppt.setTruckDriver(driverGkey[0])
          .setTruckingCompany(trckCmpGkey[0])
          .setContainerId(ctrId)
          .setContainerType(eqTypeGkey[0])
          .setLineOperatorGkey(lineGkey[0])
          .setAppointmentTimeSlot(reqDate)
          .setOrderGkey(bookingGkey[0])
          .setOrderItemGkey(bookingItemGkey[0])
          .submitAppointment();

    assertNotNull(rmAppt.getAppointmentGkey());

    //Verify the unit takes the booking's category
    sessionForYard1111().invokeRunnable(() -> {
      // rmAppt is never reassigned in this method, so the lambda can capture it directly.
      Long apptGkey = rmAppt.getAppointmentGkey();
      assertNotNull(apptGkey);
      GateAppointment appt = loadAppointment(apptGkey);
      assertNotNull(appt);
      Unit unit = appt.getGapptUnit();
      assertNotNull(unit);
      // The request itself sets no unit category, and DOMESTIC is the value that was given to the
      // booking.
      assertEquals(UnitCategoryEnum.DOMESTIC, unit.getUnitCategory());
    }).throwIfError();
  }
}
