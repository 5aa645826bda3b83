package com.talbero.road;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipMaterialEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.Shipper;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.HazardItemPlacard;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.vessel.business.atoms.StowageSchemeEnum;
import com.talbero.vessel.business.atoms.VesselTypeEnum;
import com.talbero.vessel.business.operation.Vessel;
import com.talbero.vessel.business.operation.VesselClass;
import com.talbero.vessel.business.schedule.VesselVisitDetails;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import junit.framework.TestCase;
import org.apache.log4j.Logger;

/**
 * Gate transaction tests against yard 1111. Each step runs in its own Hibernate session, so data
 * written in one step is read back fresh in the next.
 */
public class RoadTransactionsSaTestSuite extends RoadBaseTestCase {

  private static final String GATE_ID = "MG";
  private RoadFacade _roadFacade;
  private UserContext _user;

  private static final Logger LOGGER = Logger.getLogger(RoadTransactionsSaTestSuite.class.getName());


  /**
   * Preadvises an RE container and attaches a hazard that requires placard CLASS 1.4. It then
   * records that placard at inspection and submits INGATE twice: once with CLASS 1.5, expecting
   * the missing-placard message, and once with CLASS 1.4, expecting none.
   */
  public void testREWithPlacardsInPreadviseAndInspection() {
    String ctrId = "NEKU1310000";
    String lineId = "NE5";
    String vesselId = "NE5";
    String lloydsId = "NE45";
    String callSign = "NE45";
    String vesClsId = "NE45";
    String shipName = "NE45";
    String license = "NE45";
    String vvId = "NE5";
    String gateConfigFile = "TipsB4GateConfiguration.xml";
    String gateName = "TIPSB4GATE";

    startHibernateAtYard1111();
    // Removes any unit left for this container, so the only active unit found at the later lookup
    // is the one this preadvise creates.
    purgeUnitsByEqId(ctrId);
    endHibernate();

    // Gate configuration and gate are created in their own transaction, so the gate lookup by id
    // in a later session can find them.
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      protected void doInTransaction() {
        String xmlStr = loadFileAsStringFromClasspath("TipsB4GateConfiguration.xml");
        assert (xmlStr != null);

        //Gate Configuration
        GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById("TIPSB4GATE", xmlStr);
        TestCase.assertNotNull("GateConfiguration not found", gateConfig);

        //Create Gate
        Gate myGate = Gate.findOrCreateGateById("TIPSB4GATE", "TIPSB4GATE", gateConfig);
        TestCase.assertNotNull("Gate not found", myGate);

      }
    });

    startHibernateAtYard1111();

    //Create a unit, truck transaction and inspect it..
    //At Inspection, the hazards will be checked and then must be submitted at gate.
    //Pass the value of m.hazards in Units Hazards and value of hzrdi.placard_set in TRUCK_TRANSACTION placard value object..
    //The placard expected is CLASS 1.4,Test Hazard Placard, 10.5

    EquipType eqType = EquipType.findOrCreateEquipType("2200");
    Container ctr = createContainer(ctrId, "2200");
    assertNotNull("creation of Container " + ctrId + " failed!", ctr);

    LineOperator lineOp = LineOperator.findOrCreateLineOperator(lineId);
    RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
    RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");
    Shipper shipper = Shipper.findOrCreateShipperByName(shipName);
    assertNotNull("Shipper not found", shipper);

    VesselClass vslClass = VesselClass.findOrCreateVesselClass(vesClsId, vesClsId, VesselTypeEnum.CELL);
    Vessel vsl = Vessel.findOrCreateVessel(vesselId, lloydsId, callSign, vesselId, vslClass, lineOp, StowageSchemeEnum.UNKNOWN);
    assertNotNull("Vessel not found", vsl);

    VesselVisitDetails vvd = VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(), vvId, vsl, getVslService1(), getCarrierItinerary1(), "77I", "77O", "1");
    assertNotNull("VesselVisitDetails not found", vvd);
    CarrierItinerary cvdItinerary = vvd.getCvdCv().getCvCvd().getCvdItinerary();
    cvdItinerary.addCarrierCall("OAK", "1", "O", new String[]{"LYT", "LAX"});
    cvdItinerary.addCarrierCall("LYT", "1", "L", new String[]{"LYT", "LAX"});
    cvdItinerary.addCarrierCall("LAX", "1", "A", new String[]{"LYT", "LAX"});
    cvdItinerary.addCarrierCall("KHH", "1", "K", new String[]{"LYT", "LAX"});
    cvdItinerary.addCarrierCall("SIN", "1", "S", new String[]{"LYT", "LAX"});

    CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), vvId);
    assertNotNull("CarrierVisit not found", vesselVisit);
    endHibernate();
    // The gate is looked up again in a fresh session after the reference and vessel data above are
    // written.
    startHibernateAtYard1111();

    Gate gate = Gate.findGateById("TIPSB4GATE");
    assertNotNull("Gate not found", gate);

    FieldChanges fcs = new FieldChanges();
    fcs.setFieldChange(ArgoRefField.EQ_ID_FULL, ctrId);
    fcs.setFieldChange(ArgoRefField.EQ_EQUIP_TYPE, eqType.getEqtypGkey());
    fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
    fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, eqType.getEqtypGkey());
    fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
    fcs.setFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG, new Double(12345));
    fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineOp.getBzuGkey());
    fcs.setFieldChange(UnitField.UNIT_FLEX_STRING02, "1234");
    fcs.setFieldChange(UnitField.UNIT_FLEX_STRING01, "CASH");
    fcs.setFieldChange(UnitField.RTG_DECLARED_CV, vesselVisit);
    fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, vesselVisit.getCvGkey());
    fcs.setFieldChange(UnitField.RTG_P_O_L, pol);
    fcs.setFieldChange(UnitField.RTG_P_O_D1, pod);
    fcs.setFieldChange(InventoryBizMetafield.GDS_SHIPPER_AS_STRING, shipName);
    fcs.setFieldChange(ArgoBizMetafield.EQUIPMENT_OPERATOR, lineOp.getBzuGkey());
    fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RE);
    // The field changes carry only ids, gkeys and entities read above. The session ends before the
    // preadvise request is executed.
    endHibernate();

    BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
    request.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "PREADVISE");
    request.setParameter(RoadField.GATE_ID.getFieldId(), "TIPSB4GATE");
    CrudOperation crudPre = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
    request.addCrudOperation(crudPre);
    // The preadvise response is only displayed. Its success is proven later, when an active unit
    // is found for the container.
    BizResponse responsePre = CrudDelegate.executeBizRequest(request, "rodSubmitPreadvise");
    displayResponse(responsePre);

    startHibernateAtYard1111();
    Hazards hazards = Hazards.createHazardsEntity();
    assertNotNull("Hazards not found", hazards);

    HazardItem hzItem = hazards.addHazardItem(ImdgClass.IMDG_14, "UN");
    HibernateApi.getInstance().save(hzItem);
    Placard placard = Placard.findPlacard("CLASS 1.4");

    // Creates the placard only when none exists, so repeated runs reuse the same CLASS 1.4 record
    // with weight 10.5.
    if (placard == null) {
      placard = Placard.createPlacard("CLASS 1.4", "Test Hazard Placard", new Double(10.5));
    }
    // This single-element placard array is used twice: as the placards found at inspection and as
    // the correct placards at gate-in.
    ValueHolder[] placardVaoArray = new ValueHolder[1];
    ValueObject placardVao = placard.getValueObject();
    placardVaoArray[0] = placardVao;

    HazardItemPlacard hzItemPlacard = new HazardItemPlacard();
    hzItemPlacard.setFieldValue(InventoryField.HZRDIP_PLACARD, placard);
    hzItemPlacard.setFieldValue(InventoryField.HZRDIP_HAZARD_ITEM, hzItem);
    HibernateApi.getInstance().saveOrUpdate(hzItemPlacard);

    Set<HazardItemPlacard> hzItemPlacardSet = new HashSet<HazardItemPlacard>();
    hzItemPlacardSet.add(hzItemPlacard);

    // Links the CLASS 1.4 placard to the hazard item. This is the placard the gate treats as
    // required, so CLASS 1.4 must stay in step with the expected message and the inspection
    // placards.
    hzItem.setFieldValue(InventoryField.HZRDI_PLACARD_SET, hzItemPlacardSet);

    HibernateApi.getInstance().saveOrUpdate(hazards);
    // Hazard value holders are captured while the session is open, then reused unchanged by both
    // gate submits.
    ValueHolder[] hazardsVhArray = hazards.getHazardsHazItemsVao();

    endHibernate();

    startHibernateAtYard1111();
    UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
    ctr = Container.findContainer(ctrId);
    assertNotNull("Container is null..", ctr);
    Unit preadvisedUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(),
            ctr);
    assertNotNull("Unit not found", preadvisedUnit);
    // Attaches the hazards to the unit the preadvise created. If the preadvise failed, the unit
    // lookup above finds nothing and the test stops at its assert.
    preadvisedUnit.attachHazards(hazards);
    HibernateApi.getInstance().saveOrUpdate(preadvisedUnit);
    endHibernate();

    //Inspection Steps
    startHibernateAtYard1111();
    FieldChanges inpectionsFields = new FieldChanges();
    inpectionsFields.setFieldChange(RoadField.INSP_EQ_ID, ctrId);
    inpectionsFields.setFieldChange(RoadField.INSP_EQTYP_ID, eqType.getEqtypId());
    inpectionsFields.setFieldChange(RoadField.INSP_IS_PLACARDED, Boolean.TRUE);
    inpectionsFields.setFieldChange(RoadField.INSP_HAD_TROUBLE, Boolean.FALSE);

    // Placards found at inspection.
    inpectionsFields.setFieldChange(RoadBizMetafield.INSP_PLACARDS_VAO, placardVaoArray);
    endHibernate();

    CrudDelegate.requestCreate(getTestUserContextAtYrd1111(), "RoadInspection", null, inpectionsFields);

    startHibernateAtYard1111();

    //Create Truck Visit
    TruckingCompany tc = findOrcreateTruckingCompany();
    FieldChanges fieldsTv = new FieldChanges();
    fieldsTv.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, license);
    fieldsTv.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, license);
    fieldsTv.setFieldChange(RoadField.TVDTLS_GATE, gate.getGateGkey());
    fieldsTv.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, license);
    fieldsTv.setFieldChange(RoadField.TVDTLS_CREATED, getDate());
    fieldsTv.setFieldChange(RoadField.TVDTLS_CREATOR, _user.getUserId());
    fieldsTv.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, tc.getBzuGkey());
    fieldsTv.setFieldChange(ArgoField.CVD_DATA_SOURCE, DataSourceEnum.TESTING);

    BizRequest reqTv = new BizRequest(_user);
    CrudOperation crudTv = new CrudOperation(null, 1, "TruckVisitDetails", fieldsTv, null);
    reqTv.addCrudOperation(crudTv);
    reqTv.setParameter(RoadField.GATE_ID.getFieldId(), "TIPSB4GATE");
    // The truck visit is created with OUTGATE as its next stage.
    reqTv.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), "OUTGATE");

    BizResponse responseTv = new BizResponse();
    try {
      _roadFacade.createTruckVisit(reqTv, responseTv);
    } catch (BizViolation bizv) {
      LOGGER.error("Problem in creating Truck Transaction", bizv);
    }
    assertNotNull("TruckVisitDetails not found", responseTv);

    // The truck visit is read by the key returned in the response. It is passed to both gate
    // submits, which use its primary key.
    TruckVisitDetails tvd = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class,
            responseTv.getCreatedPrimaryKey());

    endHibernate();

    startHibernateAtYard1111();
    UserContext user = ContextHelper.getThreadUserContext();
    ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");

    // The scope key at level 1 of the current user's coordinates is used as the operator-scope key
    // for the setting.
    Serializable scopeGkey = user.getScopeCoordinate().getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_1);

    // Sets the inspection age to 60 minutes at operator scope, keyed by the level-1 scope
    // coordinate read above, before any gate submit reads it.
    cp.persistConfigSetting(user, RoadConfig.INSP_AGE_MINUTES, 60, ArgoScope.OPERATOR, scopeGkey);
    endHibernate();

    startHibernateAtYard1111();
    //Wrong Placard
    Placard wrongPlcrd = Placard.findPlacard("CLASS 1.5");

    if (wrongPlcrd == null) {
      wrongPlcrd = Placard.createPlacard("CLASS 1.5", "Test Wrong Hazard Placard", new Double(10.5));
    }
    ValueHolder[] wrongPlacardVh = new ValueHolder[1];
    ValueObject wrongPlacardVao = wrongPlcrd.getValueObject();
    wrongPlacardVh[0] = wrongPlacardVao;
    endHibernate();

    //Expect failure in gateIn as we are passing wrong placard
    BizResponse gateErResponse = submitRoadTransactionWithInspection(ctrId, "2000", lineOp, shipName,
            vesselVisit, pol, pod, tc, tvd, hazardsVhArray,
            wrongPlacardVh, "TIPSB4GATE", "INGATE");
    assertNotNull(gateErResponse);
    // CLASS 1.5 is not the CLASS 1.4 linked to the hazard item, so the required placard counts as
    // missing.
    assertTrue("Missing Required Placard[s] CLASS 1.4 error message not found",
            gateErResponse.containsMessage(RoadPropertyKeys.GATE__PLACARD_NOT_PRESENT));

    //Pass the gateIn
    BizResponse gateResponse = submitRoadTransactionWithInspection(ctrId, "2000", lineOp, shipName,
            vesselVisit, pol, pod, tc, tvd, hazardsVhArray,
            placardVaoArray, "TIPSB4GATE", "INGATE");
    assertNotNull(gateResponse);
    // Only the absence of the placard message is checked here. Other messages in this response do
    // not fail the test.
    assertFalse("Missing Required Placard[s] CLASS 1.4 error message found",
            gateResponse.containsMessage(RoadPropertyKeys.GATE__PLACARD_NOT_PRESENT));

    //Set the inspection age to 25 minutes
    cp.persistConfigSetting(user, RoadConfig.INSP_AGE_MINUTES, 25, ArgoScope.OPERATOR, scopeGkey);
  }


  /**
   * Builds and submits one RE truck transaction carrying the given hazards and placards at the
   * given gate and stage. The response is returned without checks, and callers assert on its
   * messages.
   */
  private BizResponse submitRoadTransactionWithInspection(String inCtrId,
                                                          String inEqType,
                                                          LineOperator inLineOp,
                                                          String inShpId,
                                                          CarrierVisit inCv,
                                                          RoutingPoint inPOL,
                                                          RoutingPoint inPOD,
                                                          TruckingCompany inTrkCmp,
                                                          TruckVisitDetails inTvd,
                                                          ValueHolder[] inHzdsVhArray,
                                                          ValueHolder[] inPlacardVao,
                                                          String inGateName,
                                                          String inGateStage) {
    // The session is open only while field values are read from the passed entities. It ends
    // before the request is executed.
    startHibernateAtYard1111();
    FieldChanges gateFields = new FieldChanges();
    gateFields.setFieldChange(RoadField.TRAN_CTR_NBR, inCtrId);
    gateFields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, inEqType);
    gateFields.setFieldChange(RoadField.TRAN_CTR_FREIGHT_KIND, FreightKindEnum.FCL);
    gateFields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
    gateFields.setFieldChange(RoadField.TRAN_LINE_ID, inLineOp.getBzuId());
    gateFields.setFieldChange(RoadField.TRAN_SHIPPER, inShpId);
    gateFields.setFieldChange(UnitField.UNIT_FLEX_STRING02, "1233");
    gateFields.setFieldChange(UnitField.UNIT_FLEX_STRING01, "CASH");
    gateFields.setFieldChange(RoadField.TRAN_CARRIER_VISIT, inCv);
    gateFields.setFieldChange(RoadField.TRAN_CTR_TARE_WEIGHT, new Double(1900));
    // Gross weight 12345 matches the 12345 kg declared at preadvise. Tare is 1900.
    gateFields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, new Double(12345));
    // Marks hazards as checked, so the gate compares the hazard items below with the submitted
    // placards.
    gateFields.setFieldChange(RoadField.TRAN_IS_HAZARD_CHECKED, Boolean.TRUE);
    gateFields.setFieldChange(RoadField.TRAN_STATUS, "INGATE");

    gateFields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#44");
    gateFields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
    gateFields.setFieldChange(RoadField.TRAN_UNIT_FLEX_STRING03, "Seal1");
    gateFields.setFieldChange(RoadField.TRAN_MATERIAL, EquipMaterialEnum.STEEL);

    gateFields.setFieldChange(RoadField.TRAN_LOAD_POINT, inPOL);
    gateFields.setFieldChange(RoadField.TRAN_DISCHARGE_POINT1, inPOD);

    gateFields.setFieldChange(RoadField.TRAN_CREATED, getDate());
    gateFields.setFieldChange(RoadField.TRAN_TRKC_ID, inTrkCmp.getBzuId());
    gateFields.setFieldChange(RoadField.TRAN_CTR_OWNER, inTrkCmp);
    // Only the truck visit's primary key is sent, so inTvd must not be null.
    gateFields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, inTvd.getPrimaryKey());

    gateFields.setFieldChange(RoadField.TRAN_CTR_OPERATOR, inLineOp.getBzuGkey());
    gateFields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
    gateFields.setFieldChange(RoadBizMetafield.T_TRAN_HAZ_VAO, inHzdsVhArray);
    // These placards are compared with the placards required by the hazard items in
    // T_TRAN_HAZ_VAO.
    gateFields.setFieldChange(RoadBizMetafield.T_TRAN_PLACARD_VAO, inPlacardVao);

    endHibernate();

    BizRequest gateReq = new BizRequest(_user);
    CrudOperation gateCrud = new CrudOperation(null, 1, "TruckTransaction", gateFields, null);

    gateReq.addCrudOperation(gateCrud);
    gateReq.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), inGateStage);
    gateReq.setParameter(RoadField.GATE_ID.getFieldId(), inGateName);

    return CrudDelegate.executeBizRequest(gateReq, "rodSubmitTransaction");
  }

  /**
   * Submits the truck visit that owns the given transaction to the given stage at the given gate.
   */
  private void proceedToNextStage(Long inTranGkey, String inStageId, String inGateId) {
    startHibernateAtYard1111();
    TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().
            load(TruckTransaction.class, inTranGkey);
    // Only the truck visit gkey is carried past endHibernate. The transaction entity is not used
    // after its session.
    Long truckVisitGkey = tran.getTranTruckVisit().getCvdGkey();

    endHibernate();

    BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
    FieldChanges fcs = new FieldChanges();
    fcs.setFieldChange(ArgoField.CVD_GKEY, truckVisitGkey);
    req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), inStageId);
    req.setParameter(RoadField.GATE_ID.getFieldId(), inGateId);
    CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
    req.addCrudOperation(crud);
    BizResponse response = RoadDelegate.executeBizRequest(req, "rodSubmitTruckVisit");

    // Only SEVERE messages fail the stage move, and warnings pass. The response is displayed
    // first, so its messages appear before the failing assert.
    if (response.containsMessageLevel(MessageLevel.SEVERE)) {
      displayResponse(response);
      assertFalse("Error in submit stage transaction",
              response.containsMessageLevel(MessageLevel.SEVERE));
    }
  }

}
