package com.talbero.road;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.FacilityRelay;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.vessel.VesselField;
import com.talbero.vessel.VesselPropertyKeys;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Gate receive tests that check a booking-backed transaction is stopped by the vessel visit's
 * timing rules (cutoffs and begin-receive).
 */
public class RoadTransactionsSaTestSuite extends RoadBaseTestCase
{

  private RoadFacade _roadFacade;
  private UserContext _user;


  /**
   * Receives a hazardous reefer container against a booking whose vessel visit is past its reefer
   * and hazard cutoffs, and expects both errors.
   */
  public void testCheckRelayReeferandHazCutOff() throws Exception
  {

    // Each test passes its own number (50 here, 51 in the next test), so the two tests get
    // different test keys.
    Long testKey = BaseRoadTestCase.getTestKey(getClass(), 50);
    String drvLic = "SPDR12";
    String vcId = "VAN11";

    Booking bkg = null;
    EquipmentOrderItem eqoi = null;

    String trkId = "TK1123";
    String ctrId = "GPEU987651";

    Serializable tranGkey = null;
    try
    {
      UserContext user = getTestUserContextAtYrd1121();
      startHibernateWithUser(user);
      RoadTestDataManager.getInstance().createTestData(testKey, "MG", "LpcMainGateConfiguration.xml", "EMPTYGATE", "LpcEmptyGateConfiguration.xml");
      endHibernate();

      startHibernateAtCpx11();
      // The relay is created in the complex-level session, before any yard session opens. Being
      // find-or-create, it reuses an existing relay on reruns.
      FacilityRelay.findOrCreateFacilityRelay(getFcy112(), getFcy111(), LocTypeEnum.TRAIN, new Long("1"), new Long("2"));
      endHibernate();

      // Any unit left with this container number is cleared first, so each run starts without it.
      purgeUnit(ctrId);
      // The vessel visit, booking and order item are built in this yard's session. The gate
      // transaction is submitted later in a different yard's session.
      startHibernateAtYard1111();

      LineOperator lineOp = findOrcreateLineOperator();
      assertNotNull("Line Operator Not Found", lineOp);
      VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");

      CarrierItinerary itinerary = getCarrierItinerary("GAT-E");
      CarrierService service = getVslService("GAT-E", "GAT-E", itinerary);
      TruckingCompany tc = findOrcreateTruckingCompany();

      TruckDriver.findOrCreate(drvLic, drvLic, drvLic, tc, null, null);

      EquipType txnCtrType = EquipType.findOrCreateEquipType("2230");
      Commodity comm = Commodity.findOrCreateCommodity("GE");
      Hazards eqoihaz = Hazards.createHazardsEntity();

      eqoihaz.addHazardItem(ImdgClass.IMDG_11, "1100");

      CarrierVisit cv = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(), vcId, service.getSrvcId(), lineOp.getBzuId(),
                                                  "VE101", "VE101", "GTSE", "LE101", "CE101", "101", "101", null);
      assertNotNull("CarrierVisit not found", cv);

      VisitDetails vvd = cv.getCvCvd();
      // Both cutoffs are set to the current time, so they have already passed when the transaction
      // is submitted later in another session.
      vvd.setFieldValue(VesselField.VVD_TIME_REEFER_CUTOFF, ArgoUtils.timeNow());
      vvd.setFieldValue(VesselField.VVD_TIME_HAZ_CUTOFF, ArgoUtils.timeNow());

      Truck trk = Truck.findOrCreate(trkId, trkId, null, null, null, tc);
      assertNotNull("Truck not found", trk);

      RoutingPoint rp1 = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
      RoutingPoint rp2 = RoutingPoint.findOrCreateRoutingPoint("DUR", "ZADUR");

      bkg = Booking.findOrCreateBooking("BKG2034", lineOp, cv, FreightKindEnum.FCL, rp1, rp2, null);
      assertNotNull("Booking not found", bkg);

      eqoi = findOrCreateEquipmentOrderItem(bkg, 99L, txnCtrType);

      eqoi.setFieldValue(OrdersField.EQOI_COMMODITY, comm);
      eqoi.setFieldValue(OrdersField.EQOI_HAZARDS, eqoihaz);
      // The required temperature and the hazards above give the order item the reefer and hazard
      // traits. Without them the matching cutoff messages are not expected.
      eqoi.setFieldValue(OrdersField.EQOI_TEMP_REQUIRED, Double.valueOf(10.0));

      assertNotNull("Equipment Order not found", eqoi);

      // This setup session is ended before the gate session opens.
      endHibernate();

      startHibernateAtYard1121();
      TruckVisitDetails trVisit = createTruckVisit("MG", "office");

      Long truckVisitGkey = trVisit.getCvdGkey();
      assertNotNull(truckVisitGkey);

      FieldChanges fields = new FieldChanges();

      fields.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId);
      fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
      fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
      fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
      fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, txnCtrType.getEqtypId());
      fields.setFieldChange(RoadField.TRAN_EQO, bkg.getEqboGkey());
      fields.setFieldChange(RoadField.TRAN_EQO_ITEM, eqoi.getPrimaryKey());
      fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
      fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
      fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, truckVisitGkey);
      fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
      fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
      fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm.getCmdyId());
      // The transaction carries the same hazards object as the order item, so it is hazardous on
      // both sides.
      fields.setFieldChange(RoadField.TRAN_HAZ, eqoihaz);
      fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
      fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

      BizRequest req = new BizRequest(_user);
      CrudOperation crud;
      crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
      req.addCrudOperation(crud);

      // Stage and gate must match the truck visit created above ("MG", "office") and the gate
      // loaded by createTestData.
      req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
      req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

      BizResponse response = new BizResponse();

      // Submission may either throw or only record errors. A thrown violation must be the cargo
      // cutoff. Either way the message collector checks below still run.
      try
      {
        _roadFacade.submitTransaction(req, response);

      }
      catch (BizViolation inBizViolation)
      {
        assertException(inBizViolation, VesselPropertyKeys.PAST_CARGO_CUTOFF);
      }

      // This must hold on both paths, whether submitTransaction threw or returned normally.
      assertTrue(RoadBizUtil.getMessageCollector().hasError());
      assertTrue("Should throw VesselPropertyKeys.PAST_REEFER_CUTOFF error",
                 RoadBizUtil.getMessageCollector().containsMessage(VesselPropertyKeys.PAST_REEFER_CUTOFF));
      assertTrue("Should throw VesselPropertyKeys.PAST_HAZARD_CUTOFF error",
                 RoadBizUtil.getMessageCollector().containsMessage(VesselPropertyKeys.PAST_HAZARD_CUTOFF));

      endHibernate();

    }
    catch (Exception ez)
    {
      // Only Exceptions are routed here. Assertion failures are Errors and propagate unchanged.
      failOnException("Error Due to ", ez);
    }

  }

  /**
   * Receives a container against a booking whose vessel visit has not yet begun receiving, and
   * expects the before-export-receive error.
   */
  public void testCheckRelayBeginReceive() throws Exception
  {

    Long testKey = BaseRoadTestCase.getTestKey(getClass(), 51);
    String drvLic = "BSSDR";
    String vcId = "SAN";

    Booking bkg = null;
    EquipmentOrderItem eqoi = null;

    String trkId = "TRK199";
    String ctrId = "BESU183761";

    Serializable tranGkey = null;
    try
    {
      UserContext user = getTestUserContextAtYrd1121();
      startHibernateWithUser(user);
      RoadTestDataManager.getInstance().createTestData(testKey, "MG", "LpcMainGateConfiguration.xml", "EMPTYGATE", "LpcEmptyGateConfiguration.xml");
      endHibernate();

      startHibernateAtCpx11();
      FacilityRelay.findOrCreateFacilityRelay(getFcy112(), getFcy111(), LocTypeEnum.TRAIN, new Long("1"), new Long("2"));
      endHibernate();

      purgeUnit(ctrId);
      startHibernateAtYard1111();

      LineOperator lineOp = findOrcreateLineOperator();
      assertNotNull("Line Operator Not Found", lineOp);
      VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");

      CarrierItinerary itinerary = getCarrierItinerary("GAT-L");
      CarrierService service = getVslService("GAT-L", "GAT-L", itinerary);
      TruckingCompany tc = findOrcreateTruckingCompany();

      TruckDriver.findOrCreate(drvLic, drvLic, drvLic, tc, null, null);

      EquipType txnCtrType = EquipType.findOrCreateEquipType("2200");
      Commodity comm = Commodity.findOrCreateCommodity("GE");

      CarrierVisit cv = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(), vcId, service.getSrvcId(), lineOp.getBzuId(),
                                                  "VL101", "VL101", "GLSE", "LL101", "CL101", "33", "33", null);
      assertNotNull("CarrierVisit not found", cv);

      VisitDetails vvd = cv.getCvCvd();
      Date now = new Date(TimeUtils.getCurrentTimeMillis());
      Calendar cal = Calendar.getInstance();
      cal.setTime(now);
      // Begin-receive is put two days ahead (e.g. now = day D 10:00 gives D+2 10:00), so the gate
      // transaction arrives before export receiving opens.
      cal.add(Calendar.DAY_OF_MONTH, 2);
      Date beginReceive = cal.getTime();

      vvd.setFieldValue(VesselField.VVD_TIME_BEGIN_RECEIVE, beginReceive);

      Truck trk = Truck.findOrCreate(trkId, trkId, null, null, null, tc);
      assertNotNull("Truck not found", trk);

      RoutingPoint rp1 = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
      RoutingPoint rp2 = RoutingPoint.findOrCreateRoutingPoint("DUR", "ZADUR");

      bkg = Booking.findOrCreateBooking("RSB2043", lineOp, cv, FreightKindEnum.FCL, rp1, rp2, null);
      assertNotNull("Booking not found", bkg);

      eqoi = findOrCreateEquipmentOrderItem(bkg, 99L, txnCtrType);

      eqoi.setFieldValue(OrdersField.EQOI_COMMODITY, comm);
      assertNotNull("Equipment Order not found", eqoi);

      endHibernate();

      startHibernateAtYard1121();
      TruckVisitDetails trVisit = createTruckVisit("MG", "office");

      Long truckVisitGkey = trVisit.getCvdGkey();
      assertNotNull(truckVisitGkey);

      FieldChanges fields = new FieldChanges();

      fields.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId);
      fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
      fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
      fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
      fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, txnCtrType.getEqtypId());
      fields.setFieldChange(RoadField.TRAN_EQO, bkg.getEqboGkey());
      fields.setFieldChange(RoadField.TRAN_EQO_ITEM, eqoi.getPrimaryKey());
      fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
      fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
      fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, truckVisitGkey);
      fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
      fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
      fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm.getCmdyId());
      fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
      fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

      BizRequest req = new BizRequest(_user);
      CrudOperation crud;
      crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
      req.addCrudOperation(crud);

      req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
      req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

      BizResponse response = new BizResponse();

      try
      {
        _roadFacade.submitTransaction(req, response);

      }
      catch (BizViolation inBizViolation)
      {
        assertException(inBizViolation, VesselPropertyKeys.PAST_CARGO_CUTOFF);
      }

      // Only the begin-receive message is asserted. This visit has no reefer or hazard cutoff set.
      assertTrue(RoadBizUtil.getMessageCollector().hasError());
      assertTrue("Should throw VesselPropertyKeys.VESSEL_BEFORE_EXPORT_RECEIVE error",
                 RoadBizUtil.getMessageCollector().containsMessage(VesselPropertyKeys.VESSEL_BEFORE_EXPORT_RECEIVE));
      endHibernate();

    }
    catch (Exception ez)
    {
      failOnException("Error Due to ", ez);
    }

  }

}
