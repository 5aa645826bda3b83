package com.talbero.road;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.RoadManagerPea;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;

import java.io.Serializable;

/**
 * Each test opens and closes its own Hibernate sessions around each step. Data committed in one
 * step is reloaded by gkey in the next rather than reused from the earlier session.
 */
public class RoadTransactionsSaTestSuite extends RoadBaseTestCase {


	private RoadFacade _roadFacade;
	private UserContext _user;

	/**
	 * Creates a DI transaction at the office stage for the given container, truck and driver.
	 * @return transaction gkey created.
	 */
	private Long createDITruckTransactionAtOfficeStage(String inCtrId, String inTruckId, String inDrvLic) {

		//create truck, truck company and truck driver
		final String truck = "ACME";
		createTruck(inTruckId);
		TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(truck);

		String drvLic = inDrvLic;
		TruckDriver driver =TruckDriver.findOrCreate(drvLic, drvLic, drvLic
		                                            , trkc, null, null);

		//delete any existing data for the same container id, then create new data
		purgeUnit(inCtrId);
		// Data left from an earlier run under the same container id is removed first. Later
		// lookups then find only what this method creates.
		cancelTransaction(inCtrId, TranSubTypeEnum.DI);


		//find truck visit and cancel it
		TruckVisitDetails cancelTvd = TruckVisitDetails.findTruckVisitByTruckIdAndTruckingCompany(inTruckId,
		                                                                                          trkc.getBzuGkey(),
		                                                                                          1);
		// A visit already found for this truck and trucking company is cancelled before a new one
		// is created for the same truck.
		if (cancelTvd != null) {
			cancelTrkVisit(cancelTvd);
		}
		startHibernateAtYard1111();


		//build truck visit details using build pattern.
		TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
		trVisit01.setDriverLicense(inDrvLic);

		//set some truck & driver and create the visit.
		TestTruckVisitHandler tvh = trVisit01.setTruckId(inTruckId)
			.setTruckingCompany(trkc.getBzuGkey()).setTruckDriver(driver.getDriverGkey())
			.setNextStageId("office");
		// The session is closed before the visit is created. The visit's gkey is read back only in
		// a new session.
		endHibernate();
		tvh.createTruckVisit();

		startHibernateAtYard1111();

		Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
		assertNotNull(truckVisitGkey);
		endHibernate();

		//create an import unit in the yard for the container

		startHibernateAtYard1111();
		try {
			TruckVisitDetails tvd = TruckVisitDetails.findTruckVisitByGkey(truckVisitGkey);
			CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			EquipType eqType = EquipType.findOrCreateEquipType("2200");

			Container ctr = findOrCreateTestContainer(inCtrId, eqType.getEqtypId());
			Unit unit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", someVessel, tvd.getCvdCv());
			// Marking the unit IMPORT makes it match the DI transaction submitted below for the
			// same container.
			unit.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);

		} catch (BizViolation e) {
			fail("Exception encountered while reservation: " + e.getMessage());
		} catch (Exception ex) {
			fail("Exception encountered while reservation: " + ex.getMessage());
		}
		endHibernate();

		startHibernateAtYard1111();
	
		//build DI tran using build pattern.
		TestTruckTransactionHandler diTran = getTestDITruckTransaction();
		// Excluding these tasks keeps the driver, unit service rule and delivery confirmation
		// checks out of this submission. The DI is then left at the office stage.
		diTran.excludeTask("RejectDriverUnknown")
		          .excludeTask("RejectDriverNotProvided")
		          .excludeTask("RejectUnitServiceRules")
		          .excludeTask("ConfirmDelivery");


		//set the attributes and submit the transaction.
		diTran.setTruckVisitDetails(truckVisitGkey)
		      .setTranSubType(TranSubTypeEnum.DI)
		      .setContainer(inCtrId)
		      .setContainerAssigned(inCtrId)
		      .setNotes("QACTR#" + inCtrId)
		      .submitTransaction();
		Long tranGkey = diTran.getTranGkey();
		assertNotNull(tranGkey);
		endHibernate();

		startHibernateAtYard1111();
		// The transaction is reloaded by gkey in a fresh session. A non-null unit shows the
		// submission linked the container to the yard unit created above.
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		Unit tranUnit = tran.getTranUnit();
		assertNotNull(tranUnit);
			// Only the gkey is returned because the session is closed here. Callers must load the
			// transaction in their own session.
			endHibernate();
		return tranGkey;
	}




	/**
	 * Insp notes should be updated after insp is performed
	 * @throws Exception
	 */
	 public void testRoadInspectionNotesUpdate() throws Exception {
	
		String truckLic="T106251";
		final String truckingCo="T106251";
	
		final String ingateStageId = "ingate";
		final String laneId = "LN1";
		final String ctrNbr = "CTR106251";
		final String eqType = "2200";
		final String lineId = "APL";
		final String drvLic = "DRV1";
		final String drvCardId = "DRV1";
		final String drvName = "DRV1";
		final String inspNotes = "NOTES FROM INSP";
	
		Long tranGkey = null;
	
	
		startHibernateWithUser(_user);
		Gate gate = RoadTestUtils.findOrCreateTestGate();
		GateLane lane = GateLane.findOrCreateLane(laneId, GateLaneClassEnum.IN , gate);
		// The final assertion depends on these two tasks running for RM at the ingate stage.
		// Without them the inspection notes are not applied to the transaction.
		includeTask(TranSubTypeEnum.RM, ingateStageId, "WaitForContainerInspection");
		includeTask(TranSubTypeEnum.RM, ingateStageId, "ApplyInspectionPhysicalDetails");
	
		// The inspection is looked up by the same container number the transaction uses later. Its
		// notes are saved and the session is closed before the transaction is created.
		RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrNbr, lane, 60L);
		inspection.setFieldValue(RoadField.INSP_NOTES, inspNotes);
		HibernateApi.getInstance().saveOrUpdate(inspection);
		endHibernate();
	
		startHibernateWithUser(_user);
	
	
	
	
		FieldChanges visitFieldChanges = new FieldChanges();
		visitFieldChanges.setFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID, ingateStageId);
		visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, drvLic);
		visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, drvName);
		visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, drvCardId);
	
		TruckVisitDetails tv = RoadTestUtils.createTruckVisit(truckLic, truckingCo, visitFieldChanges);
	
		FieldChanges tranFieldChangesRcv = new FieldChanges();
		tranFieldChangesRcv.setFieldChange(RoadField.TRAN_CTR_NBR, ctrNbr);
		tranFieldChangesRcv.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, eqType);
		tranFieldChangesRcv.setFieldChange(RoadField.TRAN_STAGE_ID, ingateStageId);
		tranFieldChangesRcv.setFieldChange(RoadField.TRAN_LINE_ID, lineId);
	
		TruckTransaction tran = RoadTestUtils.createReceiveEmptyTruckTransaction(tv, tranFieldChangesRcv);
	
		tranGkey = tran.getTranGkey();
		
		endHibernate();
	
	
	
	
	
		// If no gkey came back, the check below is skipped and the test ends without asserting
		// anything.
		if (tranGkey != null) {
			startHibernateWithUser(_user);
			TruckTransaction transaction = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			String tranNotes = transaction.getTranNotes();
			// A null from getTranNotes ends the test with a NullPointerException rather than with
			// the assertion message.
			boolean hasInspNotes = tranNotes.contains(inspNotes);
			assertTrue("Tran Notes Should have Inespection Notes in it", hasInspNotes);
			endHibernate();
		}
	}




	/**
	 * Confirm behavior for the failed empty delivery swap.
	 */
	 public void testEmptyDeliverySwap() {
		String trkLic = "TV010411";
		final String trkCompany = "TRKCO10401";
		
		String ctr1Id = "TST0104050";
		String ctr1slot = "A12.1";
		
	
		String ctr2Id = "TST0104060";
		String ctr2Slot = "A14.1";
		
		final String eqtp = "2200";
		final String edoNbr = "MTY010401";
		final String ingateStageId = "ingate";
		
		startHibernateAtYard1111();
	
		// Clean up context before proceeding.
		purgeUnitsByEqId("TST0104050");
		purgeUnitsByEqId("TST0104060");
	
		purgeCarrierVisit(trkLic);
		endHibernate();
	
	
		// Setup data, load a single container in the yard.
		Serializable ufv1Gkey = null;
		Serializable tranGkey = null;
	
		try {
			startHibernateAtYard1111();
			Yard yrd = getYrd1111();
			Complex cpx = getCpx11();
	
			CarrierVisit genVisit = CarrierVisit.getGenericTruckVisit(cpx);
	
			// Only the second container is created in the yard. The first is brought in through
			// the delivery transaction at slot A12.1.
			Equipment eq2 = Container.findOrCreateContainer(ctr2Id, eqtp, DataSourceEnum.TESTING);
			Unit unit2 = createYardUnit(eq2, yrd, ctr2Slot, genVisit, genVisit);
	
			RoadTestUtils.findOrCreateTestGate();
	
			FieldChanges visitFieldChanges = new FieldChanges();
			visitFieldChanges.setFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID, ingateStageId);
	
			final TruckVisitDetails tv = RoadTestUtils.createTruckVisit(trkLic, trkCompany, visitFieldChanges);
	
			ScopedBizUnit lo = getTestLineOp1();
			FieldChanges tranFieldChangesDlv = new FieldChanges();
			tranFieldChangesDlv.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctr1Id);
			tranFieldChangesDlv.setFieldChange(RoadField.TRAN_EQO_NBR, "EDO-555");
			tranFieldChangesDlv.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, eqtp);
			tranFieldChangesDlv.setFieldChange(RoadField.TRAN_LINE_ID, lo.getBzuId());
			tranFieldChangesDlv.setFieldChange(RoadField.TRAN_STAGE_ID, ingateStageId);
	
			final TruckTransaction dlvTran = RoadTestUtils.createDeliverEmptyTruckTransaction(tv, ctr1slot, tranFieldChangesDlv);
	
			assertNotNull(dlvTran);
			tranGkey = dlvTran.getTranGkey();
	
			UnitFacilityVisit ufv1 = dlvTran.getTranUfv();
			assertNotNull(ufv1);
	
			ufv1Gkey = ufv1.getUfvGkey();
	
			// Rectifying the delivery's visit to S50_ECOUT makes the assigned container look as if
			// it already left through the gate. The final check expects the swap check to move it
			// back to S40_YARD.
			RectifyParms rp = new RectifyParms();
			rp.setUfvTransitState(UfvTransitStateEnum.S50_ECOUT);
			ufv1.rectify(rp);
	
			UnitFacilityVisit ufv2 = unit2.getUnitActiveUfvNowActive();
			assertNotNull(ufv2);
			// The swap target must already be in the yard when the swap is checked. Otherwise the
			// check would run against a container that could not be delivered.
			assertTrue(UfvTransitStateEnum.S40_YARD.equals(ufv2.getUfvTransitState()));
	
			endHibernate();
		} catch (Exception e) {
			failOnException("Exception while creating test data in testEmptyDeliverySwap ", e);
		}
	
		// Both gkeys are kept as Serializable so the entities can be reloaded in the later
		// sessions. Null means data setup did not finish.
		assertNotNull(ufv1Gkey);
		assertNotNull(tranGkey);
	
		startHibernateAtYard1111();
	
		// Check delivery swaps of the transaction against the second container.
		RoadManager roadManager = (RoadManager)Roastery.getBean("roadManager");
		// checkDeliverySwaps is called on RoadManagerPea, not on the RoadManager interface. Any
		// other bean behind "roadManager" fails the test here.
		if (roadManager instanceof RoadManagerPea) {
			RoadManagerPea rmp = (RoadManagerPea)roadManager;
	
			TruckTransaction tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			// The swap is checked against the second container, not the one assigned on the
			// transaction. The assertions after this block cover only the first container's visit.
			rmp.checkDeliverySwaps(tran, "TST0104060");
	
		} else {
			fail("Excepted to downcast roadManager to roadManagerPea.");
		}
	
		endHibernate();
	
	
		startHibernateAtYard1111();
	
		// Load ufv by gkey and confirm expected ctr (A12.1) has been moved to 'in yard' state.
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufv1Gkey);
		assertNotNull(ufv);
		assertTrue(UfvTransitStateEnum.S40_YARD.equals(ufv.getUfvTransitState()));
	
		endHibernate();
	}





	/**
	 * Test that the unit's dray status matches the booking's dray status after a receive transaction.
	 * @throws Exception
	 */

	public void testUpdateDrayStatus() throws Exception {
	
	   String drvLic = "BALADR";
	   String trkLic = "BALATRK";
	   String vcId = "VAN";
	   String lineId = "VAN204";
	   Booking bkg = null;
	   EquipmentOrderItem eqoi = null;
	   String trkId = "TK100";
	   String ctrId = "CTRBALA2043";
	   Serializable tranGkey = null;
	
		try{
			purgeUnit(ctrId);
			
			startHibernateAtYard1111();
			
			//create line operator if not present
		    LineOperator lineOp = LineOperator.findOrCreateLineOperator(lineId);
		    assertNotNull("Line Operator Not Found", lineOp);
		    
		    //create vessel visit
		    VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
		    CarrierItinerary itinerary = getCarrierItinerary("GAT-T");
			CarrierService service = getVslService("GAT-T", "GAT-T", itinerary);
		    
		    //create a truck company and truck driver
		    TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(trkId);
		    TruckDriver driver = TruckDriver.findOrCreate(drvLic, drvLic, drvLic, tc, null, null);
		    EquipType txnCtrType = EquipType.findOrCreateEquipType("2200");
			Commodity comm = Commodity.findOrCreateCommodity("GE");
			
			CarrierVisit cv = vvf.createTestVesselVisit(ContextHelper.getThreadFacility()
			, vcId
			, service.getSrvcId()
			, lineId
			, "VE-100"
			, "VE-100"
			, "G-TES"
			, "LE-100"
			, "CE-100"
			, "20"
			, "20"
			, null);
		    assertNotNull("CarrierVisit not found", cv);
		    
		    final Truck trk = Truck.findOrCreate(trkLic, trkLic, null, null, null, tc);
		    assertNotNull("Truck not found", trk);
		    
		    RoutingPoint rp1 = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
		    RoutingPoint rp2 = RoutingPoint.findOrCreateRoutingPoint("DUR", "ZADUR");
	
		    bkg = Booking.findOrCreateBooking("BKG2043", lineOp, cv, FreightKindEnum.FCL, rp1, rp2, null);
			// The final assertion compares the unit's dray status with this FORWARD value. The
			// receive submission must copy the booking's dray status onto the unit it creates.
			bkg.setDrayOff(DrayStatusEnum.FORWARD);

		    assertNotNull("Booking not found", bkg);
		    
		    eqoi = findOrCreateEquipmentOrderItem(bkg, 99L, txnCtrType);
		    eqoi.setFieldValue(OrdersField.EQOI_COMMODITY, comm);
		    
		    assertNotNull("Equipment Order not found", eqoi);
		    // The session is closed before the visit is created, as in the DI helper. A new one
		    // starts before the transaction is built.
		    endHibernate();
			
		    
		    //build truck visit details using build pattern.
			TestTruckVisitHandler trVisit = getTestTruckVisitDetails();
		    String trkcId = tc.getBzuGkey().toString();
		    //set some truck & driver and create the visit.
		    trVisit.setTruckId(trkcId)
		    	   .setTruckDriver(driver.getDriverGkey()).setTruckLicNbr(trkLic)
				   .setTruckingCompany(tc.getBzuGkey())
				   .setNextStageId("office")
				   .createTruckVisit();
				   
			Long truckVisitGkey = trVisit.getTruckVisitDetailsGkey();
			assertNotNull(truckVisitGkey);
		    
		    
			startHibernateAtYard1111();
		    
		    FieldChanges fields = new FieldChanges();
		    fields.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId);
		    fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
		    fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
		    fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
		    fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, txnCtrType.getEqtypId());
		    // The booking and its item are linked by key. That link is how the received unit can
		    // take its dray status from the booking.
		    fields.setFieldChange(RoadField.TRAN_EQO, bkg.getEqboGkey());
		    fields.setFieldChange(RoadField.TRAN_EQO_ITEM, eqoi.getPrimaryKey());
		    fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
		    fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
		    fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, trVisit.getTruckVisitDetailsGkey());
		    fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
		    fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
		    fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm.getCmdyId());
		    fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
		    fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
		    BizRequest req = new BizRequest(_user);
		    CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
		    req.addCrudOperation(crud);
		    // Stage and gate are passed as request parameters, not as transaction field changes.
		    req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
		    req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");
		    BizResponse response = new BizResponse();
		    _roadFacade.submitTransaction(req, response);
	
		    // The unit was purged at the start, so an active unit here can only come from the
		    // receive submission above.
		    Container ctr = Container.findContainer(ctrId);
		    Unit unit = getUnitFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr);
		    assertNotNull("Unit not found with CtrId " + ctrId, unit);
	
		    // Both dray statuses must be non-null and equal. A unit without a dray status fails
		    // here even if the booking's is set.
		    DrayStatusEnum ds1 = bkg.getEqoDrayOff();
		    assertNotNull("Dray Status not found with Booking ", ds1);
		    
		    DrayStatusEnum ds = unit.getUnitDrayStatus();
		    assertNotNull("Dray Status not found with Unit ", ds);
		    
		    assertEquals("Both Dray Status are not Equal", ds, ds1);
		
		    endHibernate();
		}catch (Exception ez){
			failOnException ("Error Due to ", ez);
		}
	}




	/**
	 * Looking up a truck visit with a null gkey must return null. Any exception fails the test.
	 */
	public void testFindTruckVisitByNullGkey() {
		
		startHibernateAtYard1111();
		try {
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(null);
			assertNull("TruckVisitDetails", tvdtls);
			
		} catch (Exception e) {
			failOnException("testFindTruckVisitByNullGkey", e);
		}
		endHibernate();		
	}




}
