package com.talbero.road;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * Gate transaction tests. Each step runs in its own Hibernate session at yard 1111 or 1121, so the
 * next step reads what the last one committed. Entities carry across only as gkeys.
 */
public class RoadTransactionsSaTestSuite extends RoadBaseTestCase {

	private RoadFacade _roadFacade;

	private UserContext _user;

	public void testFacilitySensitiveTruckVisitSearch() {

		// Constants

		String trkLic = "TRKLIC7"; 
		String trkId = "TRK7";

		String ctctMainGatePreCheckStage = "Pre Check";
		String ctmptMainGatePreCheckStage = "Pre Check";
		
		String ctr1 = "MAHU2051983";
		String ctr2 = "MAHU2382007";

		
		// Clean up before we start testing. Delete Units, TVDs etc from previous test runs.

		purgeUnitsByEqId(ctr1);
		purgeUnitsByEqId(ctr2);

		TruckingCompany trkC = TruckingCompany.findTruckingCompany(trkId);
		// Leftover truck visits are looked up and cancelled once per yard, each in that yard's
		// session, because the same truck may have a visit in both facilities.
		if (trkC != null) {
			startHibernateAtYard1111();
			TruckVisitDetails cancelTvd = TruckVisitDetails.findTruckVisitByTruckIdAndTruckingCompany(trkId,
					trkC.getBzuGkey(), 1);
			if (cancelTvd != null) {
				cancelTvd.cancelTruckVisitAndTransactions();
			}
			endHibernate();

			startHibernateAtYard1121();
			cancelTvd = TruckVisitDetails.findTruckVisitByTruckIdAndTruckingCompany(trkId, trkC.getBzuGkey(), 1);
			if (cancelTvd != null) {
				cancelTvd.cancelTruckVisitAndTransactions();
			}
			endHibernate();
		}


		// Create data that will be needed for testing
		RoadTestDataManager rtm = RoadTestDataManager.getInstance();
		startHibernateAtYard1111();
		Gate ctctGate = rtm.findOrCreateGateWithDefaultStages("CTCT-GATE", "CTCT_MainGate.xml");
		assertNotNull(ctctGate); 
		endHibernate();

		startHibernateAtYard1121();
		Gate ctmptGate = rtm.findOrCreateGateWithDefaultStages("CTMPT-GATE", "CTMPT_Gate.xml");
		assertNotNull(ctmptGate);
		Serializable ctmptGateGkey = ctmptGate.getGateGkey();
		endHibernate();
		
		startHibernateAtYard1111();
		TruckingCompany trkCompany = TruckingCompany.findOrCreateTruckingCompany(trkId);
		Serializable tcGkey = trkCompany.getBzuGkey();

		// Create a truck visit in CTCT facility at CTCT Main Gate. Set status as OK but do nothing else.
		TruckVisitDetails tvdFcy111 = TruckVisitDetails.create(ctctGate, trkCompany, trkLic);
		tvdFcy111.setTvdtlsStatus(TruckVisitStatusEnum.OK);
		tvdFcy111.setTvdtlsNextStageId(ctctMainGatePreCheckStage);
		endHibernate();

		//2. Create Truck visit detail
		
		startHibernateAtYard1121();
		FieldChanges tvFields = new FieldChanges();
		tvFields.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, trkLic);
		tvFields.setFieldChange(RoadField.TVDTLS_GATE, ctmptGateGkey);
		tvFields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, tcGkey);
		tvFields.setFieldChange(ArgoField.CVD_DATA_SOURCE, DataSourceEnum.TESTING);

		BizRequest tvReq = new BizRequest(ContextHelper.getThreadUserContext());
		CrudOperation tvCrud = new CrudOperation(null, 1, "TruckVisitDetails", tvFields, null);
		tvReq.addCrudOperation(tvCrud);
		tvReq.setParameter(RoadField.GATE_ID.getFieldId(), ctmptGate.getGateId());
		tvReq.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), ctmptMainGatePreCheckStage);

	   BizResponse tvResponse = new BizResponse();
	   try
	   {
		   _roadFacade.createTruckVisit(tvReq, tvResponse);
	   }
	   catch (BizViolation inBizViolation) 
	   {
		   failOnException("", inBizViolation);
	   }
	   displayResponse(tvResponse);
	   // The new visit is fetched by the primary key from the response, not from the request
	   // fields.
	   TruckVisitDetails tvdFcy112 = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, tvResponse.getCreatedPrimaryKey());
       assertNotNull(tvdFcy112);
       // Both visits share the truck license and trucking company but belong to different
       // facilities. The lookup at yard 1121 must make a new visit rather than return the yard
       // 1111 one, so the keys must differ.
       assertFalse(tvdFcy112.getPrimaryKey().equals(tvdFcy111.getPrimaryKey()));
  
       
	   // Clean up
	   
	   endHibernate();
	}
	
	
	public void testCancelDITranForActiveUfv() 
	{

		String ctrId = "MAHU1982734";
		String truckId = "TRAN734";
		String drvLic = "DRV734";

		// Creates DI transaction at office stage
		
		Long tranGkey = createDITruckTransactionAtOfficeStage(ctrId, truckId, drvLic);
		
		// Now that we have the transactin gkye above, do following :		
		// Cancel truck transaction.
				
		startHibernateAtYard1111();
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertNotNull(tran.getTranUfv());
		Serializable ufvGkey = tran.getTranUfv().getUfvGkey();
		
		cancelTransaction(tran);
		endHibernate();
		
		
		// Find the transaction just cancelled and verify that it is now in CANCEL status

		startHibernateAtYard1111();
		tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertTrue(TranStatusEnum.CANCEL.equals(tran.getTranStatus()));
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
		// Cancelling a DI at the office stage must leave the UFV in the yard, S40_YARD.
		assertTrue(UfvTransitStateEnum.S40_YARD.equals(ufv.getUfvTransitState()));
		endHibernate();
	
	}

public void testCancelDMTranForECOUTstate() {
	
	String ctrId = "MADU4738291";
	Long tranGkey = null;
	
	UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
	UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");

	try {
		TruckingCompany tc = findOrcreateTruckingCompany();
		TruckVisitDetails tvd = createTruckVisit("MG", "office");
		// The visit is moved to ARRIVED before any transaction is submitted against it.
		tvd.getCvdCv().skipToPhase(CarrierVisitPhaseEnum.ARRIVED);

		Booking booking;
			booking = findBooking();

		Container ctr = findOrCreateTestCtr(ctrId, "2200", "NYK");
		
		//Remove the old unit from database
		Unit existingActiveUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
		if(existingActiveUnit != null){
			unitMgr.purgeUnit(existingActiveUnit);
		}
		
		CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		Unit unit = createYardUnit(ctr, ContextHelper.getThreadYard(), "", someTruck, someTruck);
		unit.setFieldValue(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
	
		FieldChanges fields = new FieldChanges();
		fields.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctrId);
		fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DM");
		fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
		fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
		fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
		fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
		fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
		fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
		fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
		fields.setFieldChange(RoadField.TRAN_NOTES, "QACTR#" + ctrId);
			fields.setFieldChange(RoadField.TRAN_EQO, booking.getPrimaryKey());
			fields.setFieldChange(RoadField.TRAN_EQO_ITEM, findBookingItem().getPrimaryKey());

		BizRequest req = new BizRequest(_user);
		CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
		req.addCrudOperation(crud);
		req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");
		req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");

		BizResponse response = new BizResponse();
		_roadFacade.submitTransaction(req, response);

		// did we succeed?
		tranGkey = (Long) response.getCreatedPrimaryKey();
		assertFalse("Failed to create DM truck transaction--severe messages encountered.",
				response.containsMessageLevel(MessageLevel.SEVERE));

		startHibernateAtYard1111();
		TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, tranGkey);

		RectifyParms parms = new RectifyParms();
		// The UFV is forced to S50_ECOUT, as if already dispatched. The cancel below must bring it
		// back to S40_YARD at the same yard position.
		parms.setUfvTransitState(UfvTransitStateEnum.S50_ECOUT);
		unitMgr.rectifyUfv(tran.getTranUfv(), parms);

		// Verify that UFV is in correct state and corrct position before cancel.
		
		if (tran != null) {
			// Both the current and the last yard position are checked, so a position change by the
			// cancel would show up as a failure.
			assertEquals("UFV Current Position", "Y-YRD1111", tran.getTranUfv().getUfvLastKnownPosition().getPosName());
			assertEquals("UFV Last Yard Position", "Y-YRD1111", tran.getTranUfv().getLastYardPosition().getPosName());
			assertEquals("UFV Transit State (before cancel)", UfvTransitStateEnum.S50_ECOUT, tran.getTranUfv()
					.getUfvTransitState());

			// Cancel Delivery transaction
			cancelTransaction(tran);

			assertEquals("Transaction Status", TranStatusEnum.CANCEL, tran.getTranStatus());
			assertEquals("UFV Transit State (after cancel)", UfvTransitStateEnum.S40_YARD, tran
					.getTranUfv().getUfvTransitState());
			
		}
		endHibernate();
	
	} catch (BizViolation inBizViolation) {
		failOnException("failed on exception ", inBizViolation);
	} catch (Exception e) {
		failOnException("failed on exception ", e);
	} finally {
		startHibernateAtYard1111();
		purgeUnit(ctrId);
		endHibernate();
	}
}
public void testCancelDMTranForLoadedstate() {

	String ctrId = "SRIU1453999";
	// A one-element array holds the key because the lambdas can capture only effectively final
	// locals. The key set in one session is read in the next.
	final Long[] tranGkey = new Long[1];

	UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
	UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");

	// The purge runs in a separate session before the test data is created, so the new unit does
	// not clash with a leftover one.
	sessionForYard1111().invokeRunnable(() -> {
		purgeUnit("SRIU1453999");
	}).throwIfError();

	sessionForYard1111().invokeRunnable(() -> {
		TruckingCompany tc = findOrcreateTruckingCompany();

		TruckVisitDetails tvd = createTruckVisit("MG", "office");
		tvd.setOverrideErrors(true);
		tvd.getCvdCv().skipToPhase(CarrierVisitPhaseEnum.ARRIVED);

		EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo("EDO-555",
				findOrcreateLineOperator(), null, null);

		Container ctr = findOrCreateTestCtr("SRIU1453999", "2016", "NYK");

		CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		Unit unit = createYardUnit(ctr, ContextHelper.getThreadYard(), "", someTruck, someTruck);
		// The unit is tied to the EDO order item. Line 349 then checks that the cancel cleared the
		// reservation.
		unit.setUeOrderItem(findEDOOrderItem());
		unit.setFieldValue(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);

		FieldChanges fields = new FieldChanges();
		fields.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, "SRIU1453999");
		fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DM");
		fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
		fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
		fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2016");
		fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
		fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
		fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
		fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
		fields.setFieldChange(RoadField.TRAN_NOTES, "QACTR#SRIU1453999");
		fields.setFieldChange(RoadField.TRAN_EQO, edo.getEqboGkey());
		fields.setFieldChange(RoadField.TRAN_EQO_ITEM, findEDOOrderItem().getPrimaryKey());

		BizRequest req = new BizRequest(_user);
		CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
		req.addCrudOperation(crud);
		req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");
		req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");

		BizResponse response = new BizResponse();
		_roadFacade.submitTransaction(req, response);

		// did we succeed?
		tranGkey[0] = (Long) response.getCreatedPrimaryKey();
		assertFalse("Failed to create DM truck transaction--severe messages encountered.",
				response.containsMessageLevel(MessageLevel.SEVERE));
			}
	).throwIfError();
	
	sessionForYard1111().invokeRunnable(() -> {
		TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, tranGkey[0]);
				
		RectifyParms parms = new RectifyParms();
		parms.setUfvTransitState(UfvTransitStateEnum.S60_LOADED);
		// The outbound carrier is set to this truck visit, so the UFV counts as loaded on this
		// truck.
		parms.setObCv(tran.getTranTruckVisit().getCvdCv());
		unitMgr.rectifyUfv(tran.getTranUfv(), parms);
		
		assertEquals("UFV Transit State (before cancel)", UfvTransitStateEnum.S60_LOADED, tran.getTranUfv()
				.getUfvTransitState());
		// Cancel Delivery transaction
		RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
		// For a DM whose unit is already loaded, the expected status after the cancel is
		// RETURNING, not CANCEL.
		rm.cancelTruckTransaction(tran, null, true);
		
		assertEquals("Transaction Status", TranStatusEnum.RETURNING, tran.getTranStatus());
		assertFalse("Error: Unit reservation has not been cancelled!", tran.getTranUnit().isReservedForBooking());
	}).throwIfError();
}
	public void testCancelDITranForCompletedUfv() 
	{

		String ctrId = "MAHU2346876";
		String truckId = "TRAN876";
		String drvLic = "DRV876";

		// Create DI transaction at office stage
		
		Long tranGkey = createDITruckTransactionAtOfficeStage(ctrId, truckId, drvLic);
		
		// Now that we have the transactin gkye above, do following :		
		// 1) Proceed to YARD Stage in office role, therefore advancing UFV and completing transction.
		
		startHibernateAtYard1111();
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		TruckVisitDetails tranTvd = tran.getTranTruckVisit();
		assertNotNull(tranTvd);
		assertNotNull(tranTvd.getTvdtlsGate());
		// Moving the first DI past the office stage completes it and advances its UFV.
		proceedToNextStage(tranGkey, tran.getTranStageId(), tranTvd.getTvdtlsGate().getGateId());
		endHibernate();
		
		// 2) Using gate role, Create new DI transaction in office stage to pickup the container 

		startHibernateAtYard1111();
		// The listed tasks are left out of the flow, so the callup needs no driver details and no
		// exchange lane.
		TestTruckTransactionHandler diTranCallUp = getTestDITruckTransactionCallup(tranGkey);
		diTranCallUp.excludeTask("RejectDriverUnknown")
		.excludeTask("RejectDriverNotProvided")
		.excludeTask("AssignExchangeLane")
		.excludeTask("NotifyXpsOfExchangeLane");
		diTranCallUp
			.setTruckVisitDetails((Long) tranTvd.getPrimaryKey())
			.setTranSubType(TranSubTypeEnum.DI)
			.setContainer(ctrId)
			.setContainerAssigned(ctrId)
			.setNotes()
			.submitTransaction()
			.proceedToYard();
		// From here on tranGkey names the second DI transaction. ufvGkey, taken in step 3, still
		// tracks the UFV both transactions share.
		tranGkey =  diTranCallUp.getTranGkey();
		assertNotNull(tranGkey);
		endHibernate();
		
		// 3) Using gate role, Proceed previous delivery transaction through Yard stage and complete the transaction.
		// At this point Ufv is in departed state from where it can be rescued if need be.
		
		startHibernateAtYard1111();
		tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		assertTrue(TranStatusEnum.OK.equals(tran.getTranStatus()));
		assertNotNull(tran.getTranUfv());
		// The UFV gkey is kept so the UFV can be looked up again by hydrate after the transaction
		// moves on.
		Serializable ufvGkey = tran.getTranUfv().getUfvGkey();
		endHibernate();
		
		startHibernateAtYard1111();
		TestTruckTransactionHandler diTranYard = getTestDITruckTransactionYard(tranGkey);
		diTranYard.excludeTask("RejectDriverUnknown")
		.excludeTask("RejectDriverNotProvided");
		// The yard-stage submit completes the second DI, which must leave the UFV and unit
		// departed.
		diTranYard
			.setTruckVisitDetails((Long) tranTvd.getPrimaryKey())
			.setTranSubType(TranSubTypeEnum.DI)
			.submitTransaction();
		tranGkey =  diTranYard.getTranGkey();
		assertNotNull(tranGkey);
		endHibernate();
		
		// 4) Using gate role, Cancel delivery transaction from second stage.
		
		startHibernateAtYard1111();
		tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		assertTrue(TranStatusEnum.COMPLETE.equals(tran.getTranStatus()));
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
		// Before the cancel, both the UFV transit state and the unit visit state must be departed.
		// Otherwise the test does not cover cancelling a completed delivery.
		assertTrue(UfvTransitStateEnum.S70_DEPARTED.equals(ufv.getUfvTransitState()));
		assertTrue(UnitVisitStateEnum.DEPARTED.equals(ufv.getUfvUnit().getUnitVisitState()));
		endHibernate();
		
		// The cancel runs in its own session, so the checks below read the committed result.
		startHibernateAtYard1111();
		tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		cancelTransaction(tran); 
		endHibernate();
		
		// 5) Again using Gate role verify status of transaction and UFV.
		
		startHibernateAtYard1111();
		tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertTrue(TranStatusEnum.CANCEL.equals(tran.getTranStatus()));
		ufv = UnitFacilityVisit.hydrate(ufvGkey);
		assertTrue(UfvTransitStateEnum.S40_YARD.equals(ufv.getUfvTransitState()));
		// Count UNIT_ACTIVATE events in the unit history, stopping at the second. Cancelling from
		// departed may bring the unit back with at most one activate event.
		List srvList = getServiceManager().getEventHistory(ufv.getUfvUnit());
		Iterator itr = srvList.iterator();
		int count = 0;
		while (itr.hasNext()) {
			String event = ((IEvent) itr.next()).getEventTypeId();
			if(EventEnum.UNIT_ACTIVATE.getKey().equals(event)) {
				count++;
				if(count > 1) {
					break;
				}
			}			
		}
		assertFalse("UNIT_ACTIVATE event should not be recorded", count > 1);
		endHibernate();
		
	}


}
