package com.talbero.road;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckVisitImage;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.presentation.RoadDelegate;

import java.io.Serializable;
import java.util.Date;
import junit.framework.TestCase;
import org.apache.log4j.Logger;

public class RoadTransactionsSaTestSuite extends RoadBaseTestCase {

  private RoadFacade _roadFacade;
  private UserContext _user;
  private static final Logger LOGGER = Logger.getLogger(RoadTransactionsSaTestSuite.class.getName());

  /**
   * Reserves the container against the EDO item, submits a DM transaction against that EDO and
   * item, then cancels it. The unit must still carry the EDO item as its departure order item
   * after the cancel.
   */
  public void notestCreateDMTruckTransactionAgainstEDOWithReserving() throws Exception {
    TruckingCompany tc = findOrcreateTruckingCompany();
    TruckVisitDetails tvd = createTruckVisit("MG", "office");
    EquipmentDeliveryOrder edo = createEDO("EDO-555");
    EquipmentOrderItem eqoi = findEDOOrderItem();
    final Serializable eqoiGkey = eqoi.getEqboiGkey();
    final Container ctr = findOrCreateTestCtr("NAVDM568", "2016", "NYK");
    // Any active unit left for this container by an earlier run is purged, so that createYardUnit
    // starts from a fresh unit.
    final Unit existingActiveUnit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr);
    if(existingActiveUnit != null){
      getMngr().purgeUnit(existingActiveUnit);
    }
     CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
     Unit unit = createYardUnit(ctr, ContextHelper.getThreadYard(), "A14.2",someTruck,someTruck);

    unit.setFieldValue(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);

    // The flush writes the empty unit to the database before the reservation transaction below
    // looks up the container.
    HibernateApi.getInstance().saveOrUpdate(unit);
    HibernateApi.getInstance().flush();
       
    // The reservation runs in its own transaction. The order item is fetched again by gkey inside
    // it rather than reusing eqoi from the outer session. eqoiGkey and ctr are final because the
    // anonymous callback captures them.
    sessionForFacility111().invoke(new CarinaPersistenceCallback() {

      protected void doInTransaction() {
        try {
          EquipmentOrderItem eqoi = (EquipmentOrderItem) HibernateApi.getInstance().get(EquipmentOrderItem.class,eqoiGkey);
          eqoi.reserveEq(ctr);
        }
        catch (BizViolation e) {
          // The overriding doInTransaction declares no checked exceptions, so BizViolation cannot
          // propagate and is turned into a test failure here.
          TestCase.fail("Exception encountered while reservation: " + e.getMessage());
        }
      }
    });
    FieldChanges fields = new FieldChanges();
    fields.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, "NAVDM568");
    fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DM");
    fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
    fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
    fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2016");
    fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
    fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
    fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
    fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
    fields.setFieldChange(RoadField.TRAN_NOTES, "QACTR#NAVDM178");
    fields.setFieldChange(RoadField.TRAN_EQO, edo.getPrimaryKey());
    fields.setFieldChange(RoadField.TRAN_EQO_ITEM, eqoi.getPrimaryKey());
    BizRequest req = new BizRequest(_user);
    // The callup tests pass 2 in this position together with an existing TRAN_GKEY. Here it is 1,
    // with no gkey.
    CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
    req.addCrudOperation(crud);
    // Gate and stage travel as request parameters, not as field changes.
    req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");
    req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
    BizResponse response = new BizResponse();

    _roadFacade.submitTransaction(req, response);
    Long tranGkey = (Long) response.getCreatedPrimaryKey();
    displayResponse(response);
    assertFalse("Failed to create DM truck transaction--severe messages encountered.",
                response.containsMessageLevel(MessageLevel.SEVERE));
    TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
    // Cancelling must not release the reservation. The check only runs when the transaction has a
    // unit with a primary equipment.
    if (tran != null) {
      cancelTransaction(tran);
      if (tran.getTranUnit() != null && tran.getTranUnit().getUnitPrimaryUe() != null) {
        EqBaseOrderItem depOrderItem = tran.getTranUnit().getUnitPrimaryUe().getUeDepartureOrderItem();
        assertNotNull("Unit not reserved against EDO after the transaction is cancelled.", depOrderItem);
      }
    }
  }

  /**
   * With DIRECT_DELIVERY_RAIL forced to ALWAYS, cancelling a DI transaction for a unit taken off
   * an arrived train must record UNIT_RETURN_TO_INBOUND_CARRIER. That event must be absent before
   * the cancel.
   */
  public void testDirectDeliveryCancel() throws Exception {
    String ctr1Id = "TSTU3131313";
    String trainId = "IN3113";
    String carId = "CAR113";
    String carSlot = "CAR113.1B1";
    String trkLicNbr = "NAV131";
    String batNbr = "1313";
    String driverCardNbr = "DC131";
    String driverLicNbr = "B33314";

    startHibernateAtYard1111();
    // The setting is expected as a one-element String array. Its single value is kept so it can be
    // written back near the end.
    String[] configValues = (String[])(String[]) getSetting(InventoryConfig.DIRECT_DELIVERY_RAIL);
    assertNotNull(configValues);
    assertTrue(configValues.length == 1);
    final String directDeliveryConfigAtTestStart = configValues[0];
    setSetting(InventoryConfig.DIRECT_DELIVERY_RAIL, "ALWAYS");
    // The ALWAYS value is saved in its own session, before the session the test body runs in.
    endHibernate();
    assertNotNull(directDeliveryConfigAtTestStart);
    try {
      startHibernateAtYard1111();
      Yard yard = ContextHelper.getThreadYard();
      Facility facility = yard.getYrdFacility();
      Container container = Container.findContainer(ctr1Id);
      // Leftovers from earlier runs are purged: the unit attached to the container and all visits
      // for the railcar id.
      if (container != null) {
        Unit unit = getFndr().findAttachedUnit(ContextHelper.getThreadComplex(), container);
        if (unit != null) {
          getMngr().purgeUnit(unit);
        }
      }
      purgeAllVisits(facility.getFcyComplex(), carId);
      LOGGER.info("Find or create the equipment");
      Equipment ctr = findOrCreateTestContainer(ctr1Id, "2200");

      CarrierVisit trainVisit = CarrierVisit.findOrCreateTrainVisit(facility,trainId);

      TruckVisitDetails tvd = createTruckVisit(trkLicNbr, batNbr,driverCardNbr,driverLicNbr);

      Serializable tvPkey = tvd.getPrimaryKey();
      // The truck visit is moved to ARRIVED before it is used as the unit's outbound carrier.
      tvd.getCvdCv().skipToPhase(CarrierVisitPhaseEnum.ARRIVED);

      // IMPORT FCL unit whose inbound carrier is the train and whose outbound carrier is the truck
      // visit.
      UnitFacilityVisit ufv = getMngr().findOrCreatePreadvisedUnit(facility,ctr.getEqIdFull(), ctr.getEqEquipType(),
               UnitCategoryEnum.IMPORT, FreightKindEnum.FCL, getTestLineOp1(),
               trainVisit, tvd.getCvdCv(), DataSourceEnum.TESTING, null);
      Unit unit = ufv.getUfvUnit();
      Long unitInRailcarGkey = unit.getUnitGkey();
      // The railcar slot position is resolved using the unit's basic length.
      LocPosition railcarPos = LocPosition.resolvePosition(facility, LocTypeEnum.TRAIN, trainId, carSlot, null,
                                                           ufv.getBasicLength());
      unit.adviseToFacility(facility, railcarPos, trainVisit);

      CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
      // The train is moved to ARRIVED and its units are transitioned with it. The unit is then on
      // board the inbound carrier that the cancel should return it to.
      trainVisit.skipToPhase(CarrierVisitPhaseEnum.ARRIVED);
      cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, trainVisit,null,false);

      assertNotNull(tvPkey);
      assertNotNull(unitInRailcarGkey);

      FieldChanges fields = new FieldChanges();
      fields.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctr1Id);
      fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DI");
      // The unit is referenced by gkey, not by container number.
      fields.setFieldChange(RoadField.TRAN_UNIT, unitInRailcarGkey);
      fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
      fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvPkey);
      fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
      fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
      fields.setFieldChange(RoadField.TRAN_NOTES, "QACTR#" + ctr1Id);

      BizRequest req = new BizRequest(_user);
      CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
      req.addCrudOperation(crud);
      req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
      req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");
      BizResponse response = new BizResponse();

      _roadFacade.submitTransaction(req, response);

      displayResponse(response);
      assertFalse("Failed to create truck transaction for direct delivery.",
                  response.containsMessageLevel(MessageLevel.SEVERE));

      Long tranGkey = (Long) response.getCreatedPrimaryKey();
      assertNotNull(tranGkey);

      TruckTransaction tTran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

      if(tTran != null){
        // The transaction is bound to the unit, and the unit is moved onto the truck at position
        // "1". This takes it off the railcar before the cancel.
        tTran.setTranUnit(unit);

        tvd = tTran.getTranTruckVisit();
        CarrierVisit cv = tvd.getCvdCv();
        LocPosition truckPos = LocPosition.createTruckPosition(cv, "1" , null);
        unit.move(truckPos);

        HibernateApi.getInstance().save(tTran);
      }
      ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
      // Precondition: the return event must not already exist. Otherwise the later assertTrue
      // would prove nothing.
      boolean statusDetailsCreated =
          srvcMgr.hasEventTypeBeenRecorded(EventEnum.UNIT_RETURN_TO_INBOUND_CARRIER, unit);
      assertFalse("Unit " + ctr1Id +
                  " already has a UNIT_RETURN_TO_INBOUND_CARRIER event recorded.", statusDetailsCreated);

      RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
      // Cancel is only called when the transaction is not already cancelled.
      if (tTran != null && !TranStatusEnum.CANCEL.equals(tTran.getTranStatus())) {
        rm.cancelTruckTransaction(tTran);
      }

      statusDetailsCreated =
          srvcMgr.hasEventTypeBeenRecorded(EventEnum.UNIT_RETURN_TO_INBOUND_CARRIER, unit);
      assertTrue("Unit " + ctr1Id +
                  " does not have a UNIT_RETURN_TO_INBOUND_CARRIER event recorded.", statusDetailsCreated);

      // Writes back the DIRECT_DELIVERY_RAIL value read at the start of the test.
      setSetting(InventoryConfig.DIRECT_DELIVERY_RAIL, directDeliveryConfigAtTestStart);

      endHibernate();
    }
    catch (Exception e) {
      // Any exception in the body is reported as a test failure with this prefix.
      failOnException("Exception while cancelling the transaction: ", e);
    }
  }

   /**
    * search truck visit/truck transaction  at gate MG and the given stage by tran nbr 
   * @return Whether any  truck visit/truck transaction matches
    */
  private boolean searchForTTOrTV(String inStageId, Long inTranNbr) {
    // Returns true only when the response holds a TruckVisitDetails value object. The license and
    // gkey lookups are sent as null, so only the tran number narrows the search.
    BizRequest req = new BizRequest(_user);
    FieldChanges fcs = new FieldChanges();
    fcs.setFieldChange(RoadField.TRAN_NBR, inTranNbr);
    fcs.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, null);
    fcs.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR , null);
    fcs.setFieldChange(RoadField.TRAN_GKEY,null);
    req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), inStageId);
    req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");
    MetafieldId[] reqFields = {
      RoadField.TVDTLS_TRUCK_LICENSE_NBR,
      RoadField.TVDTLS_TRK_COMPANY,
      RoadField.TVDTLS_DRIVER_LICENSE_NBR,
      RoadField.TVDTLS_DRIVER_NAME
    };
    // The list of visit fields to load travels as a field change keyed "reqFields".
    fcs.setFieldChange(MetafieldIdFactory.valueOf("reqFields"), reqFields);

    CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fcs, null);
    req.addCrudOperation(crud);
    BizResponse response = RoadDelegate.executeBizRequest(req, "rodLoadTruckVisit");
    displayResponse(response);
    ValueObject vao = response.getValueObject("TruckVisitDetails");
    if(vao == null){
      return false;
    }
    return true;
}

  /**
   * Test call stage done for callup
   * @throws Exception
   */
  public void testCallStageDoneForCallup() throws Exception{
    TruckVisitDetails tvd = createTruckVisit("MG","callup");

    BizRequest req = new BizRequest(_user);
    FieldChanges fcs = new FieldChanges();
    fcs.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
    fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, "DM");

    req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "callup");
    req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

    // The transaction is created directly on the visit. The request then refers to it by
    // TRAN_GKEY, with 2 in the operation slot, instead of creating a new one.
    TruckTransaction tran = TruckTransaction.create(tvd, TranSubTypeEnum.DM);

    fcs.setFieldChange(RoadField.TRAN_GKEY, tran.getTranGkey());

    CrudOperation crud = new CrudOperation(null, 2, "TruckTransaction", fcs, null);
    req.addCrudOperation(crud);

    BizResponse response = new BizResponse();
    _roadFacade.submitTransaction(req, response);

    displayResponse(response);
    assertFalse("Failed to advance truck to done stage--severe messages encountered.",
                response.containsMessageLevel(MessageLevel.SEVERE));
  }

  public void testCallStageDoneForYard() throws Exception{
     TruckVisitDetails tvd = createTruckVisit("MG","callup");
     // The visit is created with next stage callup and then switched to yard, the stage this
     // request is submitted at.
     tvd.setTvdtlsNextStageId("yard");
     BizRequest req = new BizRequest(_user);
     FieldChanges fcs = new FieldChanges();
     fcs.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
     fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, "DM");

     req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "yard");
     req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

     TruckTransaction tran = TruckTransaction.create(tvd, TranSubTypeEnum.DM);

     fcs.setFieldChange(RoadField.TRAN_GKEY, tran.getTranGkey());

     CrudOperation crud = new CrudOperation(null, 2, "TruckTransaction", fcs, null);
     req.addCrudOperation(crud);

     BizResponse response = new BizResponse();
     _roadFacade.submitTransaction(req, response);

     displayResponse(response);
     assertFalse("Failed to advance truck to done stage--severe messages encountered.",
                 response.containsMessageLevel(MessageLevel.SEVERE));
   }

  /**
   * Creates a truck visit at the given gate with the given next stage.
   */
  private TruckVisitDetails createTruckVisit(String inGateId,String inNextStageId) throws Exception {
    // Every visit made here has the same truck and driver license values, and uses one lane for
    // both entry and exit.
    LOGGER.info("****************** createTruckVisit() called with gateId=" + inGateId + ", nextStageId=" + inNextStageId);
    TruckingCompany tc = findOrcreateTruckingCompany();
    Gate gate = findGate();
    GateLane gateLane = findOrCreateGateLane();

    FieldChanges fields = new FieldChanges();
    fields.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, "LICNBR111");
    fields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, "D2103546");
    fields.setFieldChange(RoadField.TVDTLS_ENTRY_LANE, gateLane.getPrimaryKey());
    fields.setFieldChange(RoadField.TVDTLS_EXIT_LANE, gateLane.getPrimaryKey());
    fields.setFieldChange(RoadField.TVDTLS_GATE, gate.getGateGkey());
    fields.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, "Bob");
    fields.setFieldChange(RoadField.TVDTLS_CREATED,getDate());
    fields.setFieldChange(RoadField.TVDTLS_CREATOR,_user.getUserId());
    fields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, tc.getBzuGkey());
    fields.setFieldChange(ArgoField.CVD_DATA_SOURCE,DataSourceEnum.TESTING);

    BizRequest req = new BizRequest(_user);
    CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fields,null);
    req.addCrudOperation(crud);
    req.setParameter(RoadField.GATE_ID.getFieldId(), inGateId);
    req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), inNextStageId);

    BizResponse response = new BizResponse();
    _roadFacade.createTruckVisit(req, response);
    displayResponse(response);
    // The new visit is read back by the key reported in the response.
    TruckVisitDetails tvd = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class,response.getCreatedPrimaryKey());
    return tvd;
  }


  /**
   * Test the creation of the truck visit without truck license nbr and bat nbr.
   *
   * @throws Exception
   */
  public void testCreateTruckVisit() throws Exception {
    Gate gate = findGate();
    BizRequest request = new BizRequest(_user);
    FieldChanges fields = new FieldChanges();

    fields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, "L01");
    fields.setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, "C01");
    fields.setFieldChange(RoadField.TVDTLS_TRUCK_AEI_TAG_ID, "T01");
    // Truck license and BAT number are sent explicitly as null. The visit must still get a carrier
    // visit id.
    fields.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, null);
    fields.setFieldChange(RoadField.TVDTLS_BAT_NBR, null);

    CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fields, null);
    request.addCrudOperation(crud);

    request.setParameter(RoadField.GATE_ID.getFieldId(), gate.getGateId());
    BizResponse response = new BizResponse();

    RoadFacade facade = (RoadFacade) Roastery.getBean("roadFacade");
    facade.createTruckVisit(request, response);

    Serializable tvdtlsGkey = response.getCreatedPrimaryKey();
    assertNotNull(tvdtlsGkey);
    TruckVisitDetails tvd = (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class, tvdtlsGkey);
    assertNotNull(tvd);

    assertNotNull("CvId is not null when truck license nbr and bat nbr are null",
                  tvd.getCvdCv().getCvId());

  }

  /**
   * Test the creation of the truck visit Image for CAP
   *
   * @throws Exception
   */
  public void testCreateTruckVisitImageForCap() throws Exception {
    Gate gate = findGate();
    String testId = "TVID01";
    Date now = new Date();
    QueryUtils.createDomainQuery("TruckVisitDetails").addDqPredicate(
        PredicateFactory.eq(RoadField.TVDTLS_TRUCK_LICENSE_NBR, "TVIL01"));
    BizRequest request = new BizRequest(_user);
    FieldChanges fields = new FieldChanges();

    fields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, "TVIL01");
    fields.setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, "TVIC01");
    fields.setFieldChange(RoadField.TVDTLS_TRUCK_AEI_TAG_ID, "TVIT01");
    fields.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, null);
    fields.setFieldChange(RoadField.TVDTLS_BAT_NBR, null);


    CrudOperation crud = new CrudOperation(null, 1,
                                           "TruckVisitDetails", fields, null);
    request.addCrudOperation(crud);

    request.setParameter(RoadField.GATE_ID.getFieldId(), gate.getGateId());
    BizResponse response = new BizResponse();

    RoadFacade facade = (RoadFacade) Roastery.getBean("roadFacade");
    facade.createTruckVisit(request, response);

    Serializable tvdtlsGkey = response.getCreatedPrimaryKey();
    assertNotNull(tvdtlsGkey);
    TruckVisitDetails tvd = (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class,
                                                                  tvdtlsGkey);

    // The image is attached to the visit first. Its set id and subject are set afterwards.
    TruckVisitImage tvimg = TruckVisitImage.create("TVID01",
                                                    " http://localhost:8280//apex//images//truck.xp.gif",
                                                    now);
    tvd.attachImage(tvimg);
    tvimg.setTvimgSetId("INGATE");
    tvimg.setTvimgSubject("License Nbr");

    tvd.getCvdGkey();
    tvimg.getTvimgGkey();

    assertNotNull(tvd);

    assertNotNull("CvId is not null when truck license nbr and bat nbr are null",
                  tvd.getCvdCv().getCvId());

  }
}
