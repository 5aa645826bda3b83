package com.talbero.road;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.adaptor.unit.PlaceUnitOnTruck;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.vessel.api.VesselVisitField;
import com.talbero.vessel.business.atoms.StowageSchemeEnum;
import com.talbero.vessel.business.atoms.VesselTypeEnum;
import com.talbero.vessel.business.operation.Vessel;
import com.talbero.vessel.business.operation.VesselClass;
import com.talbero.vessel.business.schedule.VesselVisitDetails;

import java.io.Serializable;
import java.util.Date;

/**
 * Tests for road gate transactions. Each step opens its own session at yard 1111 and ends it
 * before the next, so a later step works in a fresh session.
 */
public class RoadTransactionsSaTestSuite extends RoadBaseTestCase {

	private RoadFacade _roadFacade;
	private UserContext _user;

    /**
     * Moves an import unit onto a truck and then between two positions on that same truck visit.
     */
    public void testTruckToTruckUnitMove() throws Exception {
        // Purges the container's unit first so the yard unit below is created fresh on every run.
        purgeUnit("ESWU1231221");
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG");
        TruckingCompany trkc = createTruckingCompany("ACR");
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
       
        // The unit arrives on the generic vessel visit and leaves on this truck visit, which
        // matches the DI delivery below.
        CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
        Container ctr = findOrCreateTestContainer("ESWU1231221", "2200");
        Unit u = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.4", someVessel, tvdtls.getCvdCv());
        // The category is set to IMPORT after the unit is created, before the delivery transaction
        // is built against it.
        u.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
        UnitFacilityVisit ufv = u.getUnitActiveUfvNowActive();
        Group unitGroup = Group.findOrCreateGroup("ICD");
        assertNotNull("Group not created ", unitGroup);
        u.getUnitRouting().setRtgGroup(unitGroup);
        HibernateApi.getInstance().save(u);
        Container ctnr = Container.findContainer("ESWU1231221");
        assertNotNull("unable to find the container ", ctnr);
        TruckTransaction tranDlv = TruckTransaction.create(tvdtls, TranSubTypeEnum.DI);
        tranDlv.setTranUnit(ufv.getUfvUnit());
        tranDlv.setTranStageId("office");
        assertNotNull(tranDlv);
        // The session is ended and restarted here so that the placement task below runs in a
        // separate session from the setup.
        endHibernate();
        startHibernateAtYard1111();

        TransactionAndVisitHolder tvTran2 = new TransactionAndVisitHolder(tvdtls, tranDlv);
        PlaceUnitOnTruck task = (PlaceUnitOnTruck) Roastery.getBean("placeUnitOnTruck");
        task.execute(tvTran2);
        endHibernate();

        startHibernateAtYard1111();
        // The truck position uses the truck visit's carrier visit, slot "2" and the aft door
        // direction.
        LocPosition pos = LocPosition.createTruckPosition(tvdtls.getCvdCv(), "2", DoorDirectionEnum.AFT.getKey());
        ufv.getUfvUnit().move(pos);
        endHibernate();

        startHibernateAtYard1111();
        // A second move to slot "3" on the same truck visit exercises a move from one truck
        // position to another.
        LocPosition pos1 = LocPosition.createTruckPosition(tvdtls.getCvdCv(), "3", DoorDirectionEnum.AFT.getKey());
        ufv.getUfvUnit().move(pos1);
        endHibernate();
    }

	/**
	 * Checks that the equipment order lookup reports the next vessel visit on the service once the
	 * booking's own visit is complete.
	 */
	public void testPopulateNextVisitForCompletedBooking() throws Exception {
		// set up the test data
        String ctrId = "ESWU0041072";
        String bkgId = "BKGU41072";
        String cvId1 = "4107x";
        String cvId2 = "4107y";
        String lineId = "L41072";
        
        // Both of the first visit's times come before both of the second's, so cv2 is the later
        // call on the same service.
        Date cvETA1 = getDate(3, 2, 30, 0, 0).getTime();
        Date cvETA2 = getDate(4, 2, 30, 0, 0).getTime();
        Date cvETD1 = getDate(3, 18, 30, 0, 0).getTime();
        Date cvETD2 = getDate(4, 18, 30, 0, 0).getTime();
        
        Booking bkg = null;
        EquipmentOrderItem eqoi = null;
        Container ctr = null;
	    
	    startHibernateAtYard1111();
	    // Old units and both visits are purged in their own session, so the visits are created
	    // fresh below.
	    purgeUnitsByEqId(ctrId);
	    purgeCarrierVisit(cvId1);
	    purgeCarrierVisit(cvId2);
	    endHibernate();
	    
	    startHibernateAtYard1111();
	    LineOperator lineOp = LineOperator.findOrCreateLineOperator(lineId);
	    assertNotNull(lineOp);
	    // The line operator has the roll-late-container flag turned on, and the final assertion
	    // expects the lookup to move the booking to cv2.
	    lineOp.setFieldValue(ArgoRefField.LINEOP_ROLL_LATE_CTR, Boolean.TRUE);
	    _hibernateApi.save(lineOp);
	    endHibernate();
	    
	    startHibernateAtYard1111();
	    
	    VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
	    CarrierItinerary itinerary = getCarrierItinerary("41072");
	    CarrierService service = getVslService("41072", "41072", itinerary);

	    CarrierVisit cv1 = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(), cvId1, service.getSrvcId(), lineId
	    ,cvId1,cvId1,cvId1,cvId1,cvId1,"20","20", cvETA1);
	    VisitDetails visitCv1 = cv1.getCvCvd();
	    visitCv1.setFieldValue(ArgoField.CVD_E_T_D, cvETD1);
	    // The actual arrival is set equal to the estimated arrival, and work starts at the same
	    // time.
	    cv1.setCvATA(cvETA1);
	    visitCv1.setFieldValue(VesselVisitField.VVD_TIME_START_WORK, cvETA1);
	    visitCv1.setFieldValue(VesselVisitField.VVD_TIME_END_WORK, cvETA1);

	    // The phase is advanced one step at a time, in order, up to WORKING.
	    cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
	    cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
	    cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);

	    CarrierVisit cv2 = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(), cvId2, service.getSrvcId(), lineId
            ,cvId2,cvId2,cvId2,cvId2,cvId2,"15","15", cvETA2);
	    VisitDetails visitCv2 = cv2.getCvCvd();
	    visitCv2.setFieldValue(ArgoField.CVD_E_T_D, cvETD2);
	    cv2.setCvATA(cvETA2);
	    // No end-of-work time is set, so cv2 stays a working visit when cv1 is completed.
	    visitCv2.setFieldValue(VesselVisitField.VVD_TIME_START_WORK, cvETA2);

	    cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
	    cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
	    cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
	    
        //Create a booking on the first vessel
        RoutingPoint rp1 = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
        RoutingPoint rp2 = RoutingPoint.findOrCreateRoutingPoint("DUR", "ZADUR");
        // The booking is placed on cv1, the visit that gets completed below.
        bkg = Booking.findOrCreateBooking(bkgId, lineOp, cv1, 
                FreightKindEnum.FCL, rp1, rp2, null, UnitCategoryEnum.EXPORT);
        assertNotNull("Booking not found", bkg);
        
        EquipType equipType = EquipType.findOrCreateEquipType("2200");
        // Item quantity 99 with equipment type 2200, the same type as the test container.
        eqoi = findOrCreateEquipmentOrderItem(bkg, 99L, equipType);

        //create a preadvised export unit and assign it to the booking item
        UnitFacilityVisit ufv = null;

		try
		{
			ctr = findOrCreateTestCtr(ctrId, "2200");
			UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
			// The pre-advised unit comes in on the generic truck visit and goes out on the
			// booking's vessel visit.
			ufv = unitMgr.findOrCreatePreadvisedUnit(
                ContextHelper.getThreadFacility(),
				ctr.getEqIdFull(),
				ctr.getEqEquipType(),
				UnitCategoryEnum.EXPORT,
				FreightKindEnum.FCL,
				bkg.getEqoLine(),
				CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
				bkg.getEqoVesselVisit(),
                DataSourceEnum.TESTING,
                null);

            Unit unit = ufv.getUfvUnit();
            Equipment eq = unit.getPrimaryEq();
            unit.assignToOrder(eqoi, eq);
		}
		catch (BizViolation inBizViolation)
		{
			// On failure the test returns at once, so cv1 is never completed.
			failOnException("could not make UFV", inBizViolation);
			return;
		}

        //Complete first vessel
        cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.COMPLETE);
        // The session is ended before the lookup because that call goes through its own request.
        endHibernate();
        
        BizResponse bizres = findEqoByCtrNbr(ctrId, TranSubTypeEnum.RE);
        assertTrueResponseSuccess(bizres);
        displayResponse(bizres);
        
        QueryResult queryResult = bizres.getQueryResult();
        // Only the first result row is checked.
        ValueHolder vao = queryResult.getValueHolder(0);
        
        // Gkeys are compared, because the field holds the visit's key and not the entity.
        assertEquals("Carrier Visit Mismatch: ", cv2.getCvGkey(), vao.getFieldValue(OrdersField.EQO_VESSEL_VISIT));
	}
	
    /**
     * Runs the "findEqoByCtrNbr" auto-populate call through the "rodAutoPopulate" request handler
     * for one container and transaction subtype.
     */
    protected BizResponse findEqoByCtrNbr(String inCtrId, TranSubTypeEnum inTranType) {
        BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
        // The container number is trimmed before use, and a null id throws here.
        req.setParameter(RoadField.TRAN_CTR_NBR.getFieldId(), inCtrId.trim());
        req.setParameter(RoadField.TRAN_SUB_TYPE.getFieldId(), inTranType);

        req.setParameter("autoApiToCall", "findEqoByCtrNbr");
        CrudOperation crudopr = new CrudOperation(null, 5, "TruckTransaction", null, null);
        req.addCrudOperation(crudopr);

        BizResponse bizRes = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
        return bizRes;
    }
    /**
     * A TC transaction at pregate, with the gross-weight task included, should copy both weights
     * and the line onto the unit.
     */
    public void testApplyContainerGrossWeight() throws Exception{

        Long tranGkey = null;
        String ctrId = "CTR0041202";
        String trkLic = "TRK01202";
        Long tvGkey = null;
        Double grossWt = 7777.0;
        Double vgmWt = 7777.0;

        startHibernateAtYard1111();
        purgeUnitsByEqId(ctrId);
        endHibernate();

        startHibernateAtYard1111();
        Container container = Container.findOrCreateContainer(ctrId, DataSourceEnum.TESTING);
        assertNotNull("container is not found", container);
        // A container created fresh after the purge has no operator, so the line assertion at the
        // end shows the value came from the transaction.
        assertNull("conainer operator is not null", container.getEquipmentOperator());
        LineOperator line = LineOperator.findOrCreateLineOperator("NYK");

        RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        Gate gate = rtm.findOrCreateGateWithDefaultStages("TCGATE", "AGW-M.xml");
        // Adds the ApplyContainerGrossWeight task to the pregate stage of TC transactions for this
        // test.
        RoadTestDataManager.includeTask(TranSubTypeEnum.TC, "pregate", "ApplyContainerGrossWeight");
        
        endHibernate();

        // The truck visit and the transaction are created only when the gate was found.
        if(gate!=null){

          startHibernateAtYard1111();
          TruckingCompany tc = findOrcreateTruckingCompany();
          GateLane gateLane = GateLane.findOrCreateLane("INL1", GateLaneClassEnum.IN, gate);

          //create truck visit transaction to include in TC transaction.
          FieldChanges tvFields = new FieldChanges();
          tvFields.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR,trkLic);
          tvFields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR,trkLic);
          tvFields.setFieldChange(RoadField.TVDTLS_ENTRY_LANE, gateLane.getPrimaryKey());
          tvFields.setFieldChange(RoadField.TVDTLS_EXIT_LANE, gateLane.getPrimaryKey());
          tvFields.setFieldChange(RoadField.TVDTLS_GATE, gate.getGateGkey());
          tvFields.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, trkLic);
          tvFields.setFieldChange(RoadField.TVDTLS_CREATED, getDate());
          tvFields.setFieldChange(RoadField.TVDTLS_CREATOR, _user.getUserId());
          tvFields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY,tc.getBzuGkey());
          tvFields.setFieldChange(ArgoField.CVD_DATA_SOURCE, DataSourceEnum.TESTING);

          BizRequest tvReq = new BizRequest(_user);
          CrudOperation tvCrud = new CrudOperation(null, 1, "TruckVisitDetails", tvFields, null);
          tvReq.addCrudOperation(tvCrud);
          tvReq.setParameter(RoadField.GATE_ID.getFieldId(), "TCGATE");
          // The truck visit is created with "DPWACD" as its next stage.
          tvReq.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), "DPWACD");
          BizResponse tvResponse = new BizResponse();
          _roadFacade.createTruckVisit(tvReq, tvResponse);
          displayResponse(tvResponse);
          // The created truck visit's key is used to load it and link the transaction to it.
          tvGkey = (Long)tvResponse.getCreatedPrimaryKey();

          TruckVisitDetails tvd = (TruckVisitDetails)HibernateApi.getInstance().get(TruckVisitDetails.class, tvGkey);

          //create Transaction to register TC well under pregate.
          EquipType txnCtrType = findOrcreateTranCtrType();
          FieldChanges fields = new FieldChanges();
          fields.setFieldChange(RoadField.TRAN_CTR_NBR,ctrId);
          fields.setFieldChange(RoadField.TRAN_LINE, line);
          fields.setFieldChange(RoadField.TRAN_SUB_TYPE,"TC");
          fields.setFieldChange(RoadField.TRAN_TRKC_ID,tc.getBzuId());
          // The container owner is set to the trucking company, while the line comes from
          // TRAN_LINE.
          fields.setFieldChange(RoadField.TRAN_CTR_OWNER,tc);
          fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID,txnCtrType.getEqtypId());
          fields.setFieldChange(RoadField.TRAN_NOTES,"QAPOS#123");
          fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT,tvd.getPrimaryKey());
          fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
          fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
          fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, grossWt);
          fields.setFieldChange(RoadField.TRAN_CTR_V_G_M_WEIGHT, vgmWt);

          BizRequest preReq = new BizRequest(_user);
          CrudOperation inspCrud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
          preReq.addCrudOperation(inspCrud);
          preReq.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "pregate");
          preReq.setParameter(RoadField.GATE_ID.getFieldId(), "TCGATE");
          BizResponse preResponse = new BizResponse();
          _roadFacade.submitTransaction(preReq, preResponse);
          tranGkey = (Long)preResponse.getCreatedPrimaryKey();
          displayResponse(preResponse);
          // Only SEVERE messages fail this step, so lower-level messages are allowed.
          assertFalse("Failed to create TC truck transaction--severe messages encountered.", preResponse.containsMessageLevel(MessageLevel.SEVERE));
          endHibernate();

          // The results are read in a new session, after the pregate submission's session has
          // ended.
          startHibernateAtYard1111();
          TruckTransaction tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
          if(tran!=null){
              Unit tranUnit =tran.getTranUnit();
              assertEquals("GrossWeight should be equal :", grossWt, tranUnit.getUnitGoodsAndCtrWtKg());
              assertEquals("VGMWeight should be equal :", vgmWt, tranUnit.getUnitGoodsAndCtrWtKgVerfiedGross());
              assertEquals("Line operator should get updated :", line, tranUnit.getUnitLineOperator());
          }
          endHibernate();

        }
    }

    /**
     * A unit that is received, set to dray status TRANSFER, delivered and then received again must
     * leave the booking item's tally at 1.
     */
    public void testValidateTallyOutForDrayStatusTransfer() throws Exception {
        String vslId = "JMVSL";
        String lloydsId = "JMYDX";
        String callSign = "JMALL";
        String vslClsId = "JMCLS";
        String vvId = "JMVV";
        String bkgNbr ="JMBK1";
        Booking bkg = null;
        Long qty = 1L;
        Long tallyOut = 1L;
        Serializable bkgGkey = null;

        startHibernateAtYard1111();
        LineOperator line = LineOperator.findOrCreateLineOperator("JMLO");
        TruckingCompany tc = findOrcreateTruckingCompany();
        Commodity comm = Commodity.findOrCreateCommodity("ALUM");

        VesselClass vslClass = VesselClass.findOrCreateVesselClass(vslClsId, vslClsId, VesselTypeEnum.CELL);

        Vessel vsl = Vessel.findOrCreateVessel(vslId, lloydsId, callSign, vslId, vslClass, line, StowageSchemeEnum.UNKNOWN);

        CarrierItinerary crrItnry = CarrierItinerary.findOrCreateCarrierItinerary("testItern", null);
        RoutingPoint rPoint = ContextHelper.getThreadFacility().getFcyRoutingPoint();
        // The itinerary calls first at this facility's own routing point and then at LYT.
        crrItnry.addCarrierCall(rPoint.getPointId(), "1", new String[]{rPoint.getPointId()});
        crrItnry.addCarrierCall("LYT", "2", new String[]{"LYT"});

        VesselVisitDetails vvd =
                VesselVisitDetails.findOrCreateVesselVisitDetails(
                        ContextHelper.getThreadFacility(), vvId, vsl, getVslService1(), crrItnry, "UIB", "UOB", "1");
        RoutingPoint pod1 = getRoutingPoint1();
        RoutingPoint pod2 = getRoutingPoint2();
        Long cvGkey = vvd.getCvdCv().getCvGkey();
        EquipType eqipType = EquipType.findOrCreateEquipType("2200");
        endHibernate();
        // The purge and cancellations run between sessions, to clear units, transactions and truck
        // visits left by earlier runs.
        purgeUnit("CAPC0101011");
        cancelTransaction("CAPC0101011", TranSubTypeEnum.RE);
        cancelTransaction("CAPC0101011", TranSubTypeEnum.DE);
        cancelTruckVisitByTruckId(tc.getBzuId());
        startHibernateAtYard1111();
        CarrierVisit cv = (CarrierVisit) _hibernateApi.load(CarrierVisit.class, cvGkey);
        try{
            bkg = Booking.findOrCreateBooking(bkgNbr, line, cv, FreightKindEnum.FCL, pod1, pod2, null);
            assertNotNull("Booking not found", bkg);
            bkgGkey = bkg.getEqboGkey();
        } catch (BizViolation inBizViolation) {
            failOnException("While creating Booking", inBizViolation);
        }
        // The booking item holds quantity 1, the value checked at the end.
        EquipmentOrderItem eqoi = createBookingItem(bkg, eqipType,1L);
        Serializable orderItemGkey = eqoi.getEqboiGkey();
        TruckVisitDetails tvd1 = createTruckVisit("MG", "office");
        endHibernate();

        // First receival of an export against the booking, with no existing unit passed in.
        Serializable unitGkey = performRE(tc,bkgGkey,tvd1,comm,null);

        startHibernateAtYard1111();
        Unit unit = (Unit)HibernateApi.getInstance().load(Unit.class, unitGkey);
        // Dray status TRANSFER is set in its own session before the delivery is made.
        unit.updateDrayStatus(DrayStatusEnum.TRANSFER);
        HibernateApi.getInstance().saveOrUpdate(unit);
        endHibernate();

        startHibernateAtYard1111();
        TruckVisitDetails tvd2 = createTruckVisit("MG", "office");
        endHibernate();

        // Delivers the unit out on a second truck visit. The returned unit is then received again
        // below.
        unit = performDE(tc,tvd2);

        startHibernateAtYard1111();
        TruckVisitDetails tvd3 = createTruckVisit("MG", "office");
        endHibernate();

        // Second receival, reusing the delivered unit on a third truck visit.
        unitGkey = performRE(tc,bkgGkey,tvd3,comm,unit);

        startHibernateAtYard1111();
        EquipmentOrderItem orderItem = (EquipmentOrderItem)HibernateApi.getInstance().load(EquipmentOrderItem.class, orderItemGkey);
        // Two receivals and one delivery against the item: quantity stays 1, and the tally is
        // expected to be 1, not 2.
        assertEquals("Order Item Qty should be 1", qty, orderItem.getEqoiQty());
        assertEquals("Order Tally Out should be 1", tallyOut, orderItem.getEqoiTally());

        endHibernate();

    }
}
